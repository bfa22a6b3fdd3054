/*
 * Lets the user view and change metronome settings: accent, flash on/off and strength, sound pack,
 * skin, a vibration shift and, when ConstRodo.isIsInEea() holds, a reset button. init attaches the
 * listeners once from onCreate, and onResume calls setValues to copy the current TickManager
 * values into the controls. While redraw is true the listeners return early, so filling the
 * controls from code does not write the same values back or count as a change. Only flash-strength
 * and instrument changes set modified, which onStop reports with a toast and then clears. The
 * vibration shift is kept in default SharedPreferences, not in TickManager.
 */
package com.weldevo.metronomedemo;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.weldevo.metronomedemo.DataSource.MainDS;

import pl.weldevo.rodo.ConstRodo;

public class PreferencesActivity extends Activity {
	MainDS ds;
	Boolean modified=false;
	/**
	 * Starts true so that nothing counts as a change before the first setValues has run.
	 */
	Boolean redraw=true;
	/**
	 * Number of instrument-spinner selection callbacks to swallow. The selection that the first
	 * layout reports after redraw is cleared must not count as a change. It is armed once, in
	 * onCreate: on a return, setValues selects the position already selected, which reports
	 * nothing.
	 */
	int listenersToFire=1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.preferences);
		// The one-shot spinner guard is re-armed and listeners are blocked before init attaches
		// them.
		listenersToFire=1;
		redraw = true;
		init();
	}
	
	/**
	 * Runs on every return to the screen, so the controls always show the current TickManager
	 * values.
	 */
	protected void onResume(){
		ds=MainDS.GetInstance(this);
		redraw = true;
		setValues();
		super.onResume();
		redraw = false;
	}
	@Override
	protected void onStop(){
		super.onStop();
		// Accent, flash on/off, skin and vibration-shift changes never set modified, so they alone
		// never show this toast.
		if(modified)Toast.makeText(this, R.string.toast_setting_saved, Toast.LENGTH_LONG).show();
		modified=false;
	}
	
	private void init(){	

		// The listeners for these views are still attached below, even when the views are hidden.
		if(!MetronomeActivity.isVibro){
			findViewById(R.id.vibro1Layout).setVisibility(View.GONE);
			findViewById(R.id.vibro2Layout).setVisibility(View.GONE);
			findViewById(R.id.preferences_vibrationSeekBar).setVisibility(View.GONE);
		}
		CheckBox chBox = findViewById(R.id.preferences_accent);
		chBox.setOnCheckedChangeListener((buttonView, isChecked) -> {
			if(redraw)return;
				// Checked gives accent mode 1 and unchecked gives 0; setValues shows any value
				// above 0 as checked.
				TickManager.GetInstance().SetAccentMode( isChecked ? 1 : 0 );
		});
		chBox = findViewById(R.id.preferences_flash);
		chBox.setOnCheckedChangeListener((buttonView, isChecked) -> {
			if(redraw)return;
			if( isChecked ){
				TickManager.GetInstance().SetFlashActive(1);
			}
			else{
				TickManager.GetInstance().SetFlashActive(0);
			}
		});
		SeekBar skBar = findViewById(R.id.preferences_flash_power);
		skBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
			
			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
			
			}
			
			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {
				
			}
			
			@Override
			public void onProgressChanged(SeekBar seekBar, int progress,
					boolean fromUser) {
				// setProgress from setValues reports fromUser as false, so only touches by the
				// user reach TickManager. The progress value is passed on unchanged as the flash
				// mode.
				if(fromUser){
					if(redraw)return;
					TickManager.GetInstance().SetFlashMode(progress);
					modified=true;
				}
				
			}
		});
		
		// The vibration shift is stored under vibra_move with a default of 100 ms, and its bar
		// allows 0 to 200.
		final SharedPreferences app_settings = PreferenceManager.getDefaultSharedPreferences(this);

		app_settings.getInt("vibra_move",100);
		//shared preference vibro shift
		((TextView) findViewById(R.id.preferences_vibra_text)).setText(getString(R.string.main_shift_vibro)+ ": "+ app_settings.getInt("vibra_move",100) +" ms");
		
		((SeekBar) findViewById(R.id.preferences_vibrationSeekBar)).setMax(200);
		((SeekBar) findViewById(R.id.preferences_vibrationSeekBar)).setProgress(app_settings.getInt("vibra_move",100));
		((SeekBar) findViewById(R.id.preferences_vibrationSeekBar)).setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {

			}
			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {
			}
			@Override
			public void onProgressChanged(SeekBar seekBar, int progress,
										  boolean fromUser) {
				if(fromUser){
					// Each user move is saved with apply, which writes asynchronously, and the
					// label follows it; dragging to 150 shows "150 ms".
					SharedPreferences.Editor et = app_settings.edit();
					et.putInt("vibra_move",progress);
					et.apply();
					((TextView) findViewById(R.id.preferences_vibra_text)).setText(getString(R.string.main_shift_vibro)+ ": "+progress +" ms");
				}
			}
		});

		// The instrument index is the spinner position, so the order of these entries must match
		// the indices TickManager uses.
		String[] inst = new String[] {
				getText(R.string.soundPack_1).toString(),
				getText(R.string.soundPack_2).toString(),
				getText(R.string.soundPack_3).toString(),
				getText(R.string.soundPack_4).toString()
		};
		// Index 0 is the new skin and 1 the old one, the same mapping used by the skin listener
		// and by setValues.
		String[] skin = new String[] {
				getText(R.string.skin_new).toString(),
				getText(R.string.skin_old).toString()
		};
		
		Spinner select1= findViewById(R.id.preferences_instrument_pack);
		ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, R.layout.spinner_item, inst);
		select1.setAdapter(adapter);
		select1.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> parent, View view,
					int position, long id) {
				if(redraw)return;
				// The first layout's selection is dropped, then later ones are applied.
				if(listenersToFire>0){
					listenersToFire--;
				}else{
					TickManager.GetInstance().SetInstrument(position);
					modified=true;
				}
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
				
				
			}
		});
		
		select1= findViewById(R.id.preferences_skin_pack);
		adapter = new ArrayAdapter<String>(this, R.layout.spinner_item, skin);
		select1.setAdapter(adapter);
		select1.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> parent, View view,
					int position, long id) {
				// This listener has no redraw check. It acts only when the selection differs from
				// the stored skin, so the selection that setValues reports changes nothing.
				if(position==0){
					if(!TickManager.preferencesData.isNewSkin()){
						MetronomeActivity.refreshSkin=true;
						TickManager.preferencesData.setNewSkin(true);
					}
				}
				else{
					if(TickManager.preferencesData.isNewSkin()){
						
						MetronomeActivity.refreshSkin=true;
						TickManager.preferencesData.setNewSkin(false);
						
					}
				}
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
				
				
			}
		});

		View resetBtn = findViewById(R.id.resetAds);

		// Outside that case the reset button is removed from the layout.
		if (ConstRodo.isIsInEea()){
			resetBtn.setOnClickListener(p -> ConstRodo.resetRodoSetings(this, SplashActivity.class));
		}else {
			resetBtn.setVisibility(View.GONE);
		}

	}
	
	private void setValues(){
		// Checkbox listeners fire synchronously on setChecked, so they are blocked here. Spinner
		// selection callbacks arrive after a later layout, when redraw is already false, which is
		// why the instrument spinner also needs listenersToFire.
		redraw = true;
		CheckBox chBox = findViewById(R.id.preferences_accent);
		chBox.setChecked(TickManager.GetInstance().GetAccentMode() > 0 ? true : false);
		chBox = findViewById(R.id.preferences_flash);
		chBox.setChecked(TickManager.GetInstance().GetFlashActive() > 0 ? true : false);
		((SeekBar) findViewById(R.id.preferences_flash_power)).setProgress(TickManager.GetInstance().GetFlashMode());
		((Spinner) findViewById(R.id.preferences_instrument_pack)).setSelection(TickManager.GetInstance().GetInstrument());
		((Spinner) findViewById(R.id.preferences_skin_pack)).setSelection(TickManager.preferencesData.isNewSkin() ? 0 : 1);
		redraw = false;
	}
}
