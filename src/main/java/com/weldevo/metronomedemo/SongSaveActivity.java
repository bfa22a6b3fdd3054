/*
 * Saves the current TickManager settings as a song, either a new one or over an existing one, and
 * lets the user delete saved songs. The save button builds a new Song named from the text field,
 * inserts it and loads the returned Song into TickManager. Tapping a listed song instead copies
 * the current settings into that song, keeps its stored name and updates it. Both paths then show
 * a toast and finish. The list is read and rebuilt with every database call between ds.open and
 * ds.close.
 */
package com.weldevo.metronomedemo;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.weldevo.metronomedemo.DataSource.MainDS;
import com.weldevo.metronomedemo.DataSource.SongDS;
import com.weldevo.metronomedemo.Model.Song;

import java.util.List;

public class SongSaveActivity extends Activity {
	MainDS ds;

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.song_save);
		
		ds = MainDS.GetInstance(this);
		findViewById(R.id.SongSave_buttonSave).setOnClickListener(new Button.OnClickListener(){
			public void onClick(View v) {
				// The name may be empty, in which case the list shows the song's id. The upper
				// metre value comes from the metrum length and the lower one from the metrum note.
				Song s = new Song();
				s.SetName(((EditText)findViewById(R.id.songSave_editTextName)).getText().toString());
				s.SetTempo(TickManager.GetInstance().GetTempo());
				s.SetMetrumUpper(TickManager.GetInstance().GetMetrumLength());
				s.SetMetrumLower(TickManager.GetInstance().GetMetrumNote());
				s.SetBar(TickManager.GetInstance().GetBarSplit());
				s.SetSubdivision(TickManager.GetInstance().GetSubdivision());
				s.SetVolume(TickManager.GetInstance().GetVolume());
				ds = MainDS.GetInstance(SongSaveActivity.this);
				ds.open();
				// s is replaced by insert's return value, so TickManager loads the Song that
				// SongDS returned.
				s=SongDS.insert(s);
				ds.close();
				TickManager.GetInstance().LoadSongSet(s);
				Toast.makeText(SongSaveActivity.this, R.string.toast_song_saved, Toast.LENGTH_LONG).show();
				finish();
			}
		});
        findViewById(R.id.songSave_buttonBack).setOnClickListener(new Button.OnClickListener(){
			public void onClick(View v) {

				finish();
			}
		});

		// The initial list load follows the same open, read, close order as the save paths.
		ds.open();
		List<Song> songs = SongDS.getAll();
		Song[] s =SongDS.getAll().toArray(new Song[songs.size()]);
		ds.close();
		SongListAdapter adapter = new SongListAdapter(this,s);
		((ListView)findViewById(R.id.songSave_listViewSongs)).setAdapter(adapter);
		
		
	}
	public class SongListAdapter extends ArrayAdapter<Song> {
		private final Context context;
		private final Song[] songs;

		public SongListAdapter(Context context, Song[] songs) {
			super(context, R.layout.song_detail, songs);
			this.context=context;
			this.songs=songs;
		}		

		@Override
		public View getView(final int position, View convertView, ViewGroup parent){
			if (convertView == null) {
				LayoutInflater inflater = (LayoutInflater) context
						.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				convertView= inflater.inflate(R.layout.song_detail, parent,false);
			}
			// recycled rows are bound again so they show the song at this position
			((TextView)convertView.findViewById(R.id.song_detail_textViewTitle)).setText("".equals(songs[position].GetName()) ? ""+songs[position].GetId() : songs[position].GetName());
			((TextView)convertView.findViewById(R.id.song_detail_tempo)).setText(""+songs[position].GetTempo());
			((TextView)convertView.findViewById(R.id.song_detail_metrum)).setText(songs[position].GetMetrumAsFraction());
			((TextView)convertView.findViewById(R.id.song_detail_division)).setText(songs[position].GetSubdivisonText());
			LinearLayout layout = convertView.findViewById(R.id.song_detail_clickableEnclosing);
			// The tag is rewritten on every bind, so a recycled row reports the position it now
			// shows.
			layout.setTag(position);
			layout.setClickable( true );
			layout.setFocusable( true );
			layout.setOnClickListener(new View.OnClickListener() {
				
				public void onClick(View v) {
					// The tapped song's tempo, metre, bar split, subdivision and volume are
					// overwritten with the current TickManager values; its name is left as stored.
					int position = (int) v.getTag(); 
					Song s = (Song) ((ListView)findViewById(R.id.songSave_listViewSongs)).getItemAtPosition(position);
					s.SetTempo(TickManager.GetInstance().GetTempo());
					s.SetMetrumUpper(TickManager.GetInstance().GetMetrumLength());
					s.SetMetrumLower(TickManager.GetInstance().GetMetrumNote());
					s.SetBar(TickManager.GetInstance().GetBarSplit());
					s.SetSubdivision(TickManager.GetInstance().GetSubdivision());
					s.SetVolume(TickManager.GetInstance().GetVolume());
					ds = MainDS.GetInstance(SongSaveActivity.this);
					ds.open();
					SongDS.update(s);
					ds.close();
					TickManager.GetInstance().LoadSongSet(s);
					Toast.makeText(SongSaveActivity.this, R.string.toast_song_saved, Toast.LENGTH_LONG).show();
					finish();
				}
			});
			convertView.findViewById(R.id.song_detail_buttonDelete).setOnClickListener(new View.OnClickListener() {
				
				public void onClick(final View v) {
					// The position is read from the button's parent row at click time, so it
					// matches the row's current content.
					int itemPosition = ((ListView)findViewById(R.id.songSave_listViewSongs)).getPositionForView((View) v.getParent());
					AlertDialog.Builder MyAlertDialog = new AlertDialog.Builder(SongSaveActivity.this);
					DialogInterface.OnClickListener popupHandler = new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							// Only the positive button deletes; the negative one shares this
							// handler and does nothing beyond letting the dialog close.
							if(which == DialogInterface.BUTTON_POSITIVE){
								ds = MainDS.GetInstance(SongSaveActivity.this);
								ds.open();
								SongDS.delete(songs[itemPosition]);
								List<Song> songs1 = SongDS.getAll();
								Song[] s1 =SongDS.getAll().toArray(new Song[songs1.size()]);
								ds.close();
								// A new adapter over the reloaded songs replaces this one, whose
								// array is final.
								SongListAdapter adapter1 = new SongListAdapter(SongSaveActivity.this,s1);
								((ListView)findViewById(R.id.songSave_listViewSongs)).setAdapter(adapter1);
							}
						}
					};
					MyAlertDialog.setMessage(getText(R.string.dialog_song_delete_prompt)+": "+songs[itemPosition].GetName()+"?")
					.setPositiveButton(getText(R.string.dialog_song_delete_yea), popupHandler)
					.setNegativeButton(getText(R.string.dialog_song_delete_nay), popupHandler)
					.show();
					
				}
			});
			return convertView;
		}
	}
}
