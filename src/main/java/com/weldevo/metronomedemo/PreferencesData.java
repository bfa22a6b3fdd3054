/*
 * Holds one snapshot of metronome settings and stores it in a private app file with Java
 * serialization. loadSettings returns the stored object, or a fresh default one when reading
 * fails. saveSettings first copies the current values from TickManager into the fields and then
 * serializes the whole object. newSkin is not taken from TickManager: it keeps whatever value was
 * last set on this object.
 */
package com.weldevo.metronomedemo;

import android.content.Context;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;

public class PreferencesData implements Serializable{
	int Tempo;
	int Volume;
	boolean newSkin;
	int vibration;
	int flashMode;
	int flashActive;
	int instrument;
	int accentMode;
	int subdivision;
	private int metrumNote;
	private int[] barSplit;

	/**
	 * These defaults are used on first run and whenever loading fails.
	 */
	public PreferencesData(){
		Tempo=60;
		Volume=50;
		newSkin=true;
		vibration=0;
		flashMode=0;
		flashActive=0;
		instrument=3;
        accentMode = 0;
        subdivision = 0;
        metrumNote = 16;
		barSplit = new int[]{2};
	}
	static PreferencesData loadSettings(Context c){
	     PreferencesData pd=null;
		// A missing file throws FileNotFoundException, which is an IOException, so the first run
		// ends with a default object. Errors are only printed, never rethrown.
		try (FileInputStream fis = c.openFileInput(MetronomeActivity.SETTINGS_FILE_NAME);
	         ObjectInputStream is = new ObjectInputStream(fis)) {
	         pd = (PreferencesData) is.readObject();
	      } catch(IOException e) {
	         e.printStackTrace();
	      }catch(ClassNotFoundException e) {
	         e.printStackTrace();
	      }
		// This also covers a file whose stored object is null.
		if(pd!=null)return pd;
		else return new PreferencesData();
	}

	public int getSubdivision() {
		return subdivision;
	}
	public void setSubdivision(int subdivision) {
		this.subdivision = subdivision;
	}

	public int getFlashActive() {
		return flashActive;
	}

	public void setFlashActive(int flashActive) {
		this.flashActive = flashActive;
	}

	public int getFlashMode() {
		return flashMode;
	}

	public void setFlashMode(int flashMode) {
		this.flashMode = flashMode;
	}

	public int getVibration() {
		return vibration;
	}

	public void setVibration(int vibration) {
		this.vibration = vibration;
	}

	public int getTempo() {
		return Tempo;
	}

	public void setTempo(int tempo) {
		Tempo = tempo;
	}

	public int getVolume() {
		return Volume;
	}

	public void setVolume(int volume) {
		Volume = volume;
	}

	public boolean isNewSkin() {
		return newSkin;
	}

	public void setNewSkin(boolean newSkin) {
		this.newSkin = newSkin;
	}

	public int getInstrument() {
		return instrument;
	}

	public void setInstrument(int instrument) {
		this.instrument = instrument;
	}

	public int getAccentMode() { return accentMode; }

	public void setAccentMode( int accentMode ) { this.accentMode = accentMode; }

	void saveSettings(Context c){
		this.setTempo(TickManager.GetInstance().GetTempo());
		this.setVolume(TickManager.GetInstance().GetVolume());
		this.setVibration(TickManager.GetInstance().GetVibroMode());
		this.setFlashMode(TickManager.GetInstance().GetFlashMode());
		this.setFlashActive(TickManager.GetInstance().GetFlashActive());
		this.setInstrument(TickManager.GetInstance().GetInstrument());
		this.setAccentMode(TickManager.GetInstance().GetAccentMode());
		this.setSubdivision(TickManager.GetInstance().GetSubdivision());
		this.setMetrumNote(TickManager.GetInstance().GetMetrumNote());
		this.setBarSplit(TickManager.GetInstance().GetBarSplit());
		// MODE_PRIVATE replaces any earlier file. A write error leaves the settings unsaved and is
		// only printed.
		try (FileOutputStream fos = c.openFileOutput(MetronomeActivity.SETTINGS_FILE_NAME, Context.MODE_PRIVATE);
		         ObjectOutputStream os = new ObjectOutputStream(fos)) {
		         os.writeObject(this);
		      } catch(IOException e) {
		         e.printStackTrace();
		      }
	}

	public int getMetrumNote() {
		return metrumNote;
	}

	public void setMetrumNote(int metrumNote) {
		this.metrumNote = metrumNote;
	}

	/**
	 * Returns the stored array itself, so a caller that changes it also changes this object.
	 */
	public int[] getBarSplit() {
		return barSplit;
	}

	public void setBarSplit(int[] barSplit) {
		this.barSplit = barSplit;
	}
}
