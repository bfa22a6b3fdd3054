/*
 * Drives a metronome by streaming 16-bit mono PCM at 44100 Hz into an AudioTrack on its own
 * thread. The UI thread sets tempo, bar split, note value, subdivision, accent mode and
 * instrument. Each change either rebuilds soundPlayList, a cyclic pattern of codes 0-3 that pick
 * one of four clicks of the chosen instrument, or recomputes the click and silence lengths. run()
 * loops while active, writing a click, signalling MetronomeActivity's feedbackHandle and then
 * writing a silence. Songs and playlists feed the same setters. An incoming-call listener mutes
 * playback, or saves settings and disposes the singleton when a call is answered.
 */
package com.weldevo.metronomedemo;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;
import android.os.Message;
import android.os.PowerManager;
import android.support.v4.app.NotificationCompat;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.widget.Toast;

import com.weldevo.metronomedemo.Model.Playlist;
import com.weldevo.metronomedemo.Model.Song;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Arrays;

public class TickManager implements Runnable {

	// Parametry dzwieku
	private static final int sampleRate = 44100;
	private static final int tickSamples = 4410;
	/**
	 * Created during field initialisation, so the constructor's loadSounds call finds it ready; it
	 * fills the static arrays shared by every instance.
	 */
	private AudioGenerator audioGenerator = new AudioGenerator(sampleRate);

	private static TickManager _instance = null;
	/**
	 * Read by the playback loop in run(); setting it false ends the loop after the pass in
	 * progress.
	 */
	private Boolean active = false;
	private Thread thread = null;
	private Boolean muted = false;

	/**
	 * Byte counts for one click and the silence after it, set by calcSounds and read by run().
	 * Both are kept even so a write never splits a 16-bit sample.
	 */
	private static int soundLength, silenceLength;
	/**
	 * Beats per minute, kept within 20..240 by SetTempoBpm.
	 */
	private static int tempo = 60;
	// metrum 
	private int note = 16; // uderzenie
	private int metrumNote = 16; // metrum
	private int metrumLength = 2;
	// podmetrum
	private static int subDivision;
	// tablice z zestawami dzwiekow
	private static byte[] silenceSoundArray;
	/**
	 * Beats per group within one bar, e.g. {3,2} for a 5-beat bar; set only through SetBarSplit,
	 * which copies it.
	 */
	private int[] barSplit;
	/**
	 * Cyclic pattern of sound codes: 0 is an accented first beat, 1 a group's first beat, 2 any
	 * other beat and 3 a subdivision click. Each code is the column used in byteTickArray.
	 */
	private int[] soundPlayList;
	private int currentSound;

	/**
	 * Rows are the instruments chosen by instrument; columns are the four sound codes used in
	 * soundPlayList.
	 */
	private static final int[][] soundPack = {
			{ R.raw.beep1d, R.raw.beep2d, R.raw.beep3d, R.raw.beep4d },
			{ R.raw.classic1d, R.raw.classic2d, R.raw.classic3d, R.raw.classic4d },
			{ R.raw.cowbell1d, R.raw.cowbell2d, R.raw.cowbell3d, R.raw.cowbell4d },
			{ R.raw.wood1d, R.raw.wood2d, R.raw.wood3d, R.raw.wood4d } };

	private static byte[][][] byteTickArray = new byte[4][4][];// pack,sound,sample
	private int[] soundsBoard = { -1, -1, -1, -1 };
	/**
	 * Beat number in the bar as shown to the UI, cycling 1..metrumLength once playback has
	 * advanced.
	 */
	private int currentTick = 0;
	private int instrument = 3;

	// wybrane z listy akcentow
	private int accentMode;
	private int flashMode;
	private int flashActive;

	/**
	 * Accent mode 1 gives the first group of the bar code 0 instead of 1; the pattern is rebuilt
	 * at once.
	 */
	public void SetAccentMode(int mode) {
		accentMode = mode;
		refreshPlaylistScheme();
	}

	public int GetAccentMode() {
		return accentMode;
	}

	public Boolean IsActive() {
		return active;
	}

	/**
	 * With a playlist loaded, this also steps to the next song and wraps: with 3 songs, index 2
	 * goes to 0. Clearing the flag lets run() finish its current pass; the thread is joined later
	 * by start() or dispose().
	 */
	public void SetActiv(Boolean aktive) {
		active = aktive;
		if (currentPlaylist != null) {
			currentPlayedSong = (currentPlayedSong + 1)
					% (currentPlaylist.GetSongsList().size());
			currentSong = currentPlaylist.GetSongsList().get(currentPlayedSong);
			Log.d("PLAYLIST", currentSong.GetName() + "  " + currentPlayedSong
					+ "/" + currentPlaylist.GetSongsList().size());

			LoadSongData(currentSong);

		}

	}

	private int currentPlayedSong = 0;

	private Playlist currentPlaylist = null;
	private Song currentSong = null;

	/**
	 * Requires a loaded playlist. The loaded song becomes the played one, so the next SetActiv
	 * advances from it.
	 */
	public void LoadSongFromPlaylist(int songIndex) {
		// An index past the end of the list leaves the current song unchanged.
		if (songIndex < currentPlaylist.GetSongsList().size()) {
			currentPlayedSong = songIndex;
			LoadSongData(currentPlaylist.GetSongsList().get(songIndex));
		}

	}

	private void LoadSongData(Song song) {
		currentSong = song;
		SetTempoBpm(song.GetTempo());

		// Placeholder sized to the song's beat count; SetBarSplit below rebuilds the real pattern.
		soundPlayList = new int[song.GetMetrumUpper()];
		SetBarSplit(song.GetBar());
		// The note value is set before the subdivision because SetMetrumNote resets subdivision to
		// 0 when the value changes.
		SetMetrumNote(song.GetMetrumLower());
		SetSubdivision(song.GetSubdivision());
		// Asks the activity, if one exists, to refresh its playlist display.
		if (MetronomeActivity.GetInstance() != null)
			MetronomeActivity.GetInstance().playlistRefreshHandle
					.sendMessage(new Message());

	}

	/**
	 * Loading a single song drops any playlist, so SetActiv no longer advances songs.
	 */
	public void LoadSongSet(Song song) {
		currentPlaylist = null;
		currentPlayedSong = 0;
		LoadSongData(song);

	}

	public Song GetCurrentSong() {
		return currentSong;

	}

	public void LoadPlaylist(Playlist playlist, Context context) {

		currentPlaylist = playlist;
		if (playlist.GetSongsList().size() > 0) {
			// SetActiv(false) stops playback and advances the index, which the next lines
			// overwrite by loading song 0.
			SetActiv(false);
			LoadSongData(playlist.GetSongsList().get(0));
			currentPlayedSong = 0;
			if (context != null)
				Toast.makeText(context, R.string.toast_playlist_load,
						Toast.LENGTH_LONG).show();
			else if (MetronomeActivity.GetInstance() != null)
				Toast.makeText(MetronomeActivity.GetInstance(),
						R.string.toast_playlist_load, Toast.LENGTH_LONG).show();

		} else {
			if (context != null)
				Toast.makeText(context, R.string.toast_playlist_empty,
						Toast.LENGTH_LONG).show();
			else if (MetronomeActivity.GetInstance() != null)
				Toast.makeText(MetronomeActivity.GetInstance(),
						R.string.toast_playlist_empty, Toast.LENGTH_LONG)
						.show();

			// An empty playlist is not kept, and no song stays selected.
			currentPlaylist = null;
			currentSong = null;
		}
	}

	public Playlist GetCurrentPlaylist() {
		return currentPlaylist;

	}

	/**
	 * Percent value shared as a static; writeSound divides it by 100 for the track gain.
	 */
	private static int volume = 50;

	public void SetVolume(int volume) {
		this.volume = volume;
	}

	public int GetVolume() {
		return volume;
	}

	/**
	 * _instance is assigned before the setup calls, so the nested GetInstance calls return this
	 * object instead of recursing. The stored settings are read through the application's context,
	 * so they are loaded even when no activity is in front.
	 */
	public static TickManager GetInstance() {
		if (_instance == null) {
			_instance = new TickManager();
			try {
				// If loading throws NullPointerException, a new PreferencesData with its defaults
				// is used.
				preferencesData = PreferencesData
						.loadSettings(MetronomeApplication.getAppContext());
			} catch (NullPointerException e) {
				preferencesData = new PreferencesData();
			}
			// The bar split is applied first so that the later SetAccentMode and SetSubdivision
			// calls rebuild the pattern from it.
			TickManager.GetInstance().SetBarSplit(preferencesData.getBarSplit());
			TickManager.GetInstance().SetVibroMode(
					preferencesData.getVibration());
			TickManager.GetInstance().SetInstrument(
					preferencesData.getInstrument());
			TickManager.GetInstance().SetFlashMode(
					preferencesData.getFlashMode());
			TickManager.GetInstance().SetFlashActive(
					preferencesData.getFlashActive());
			TickManager.GetInstance().SetAccentMode(
					preferencesData.getAccentMode());
			TickManager.GetInstance().SetTempoBpm(preferencesData.getTempo());
			TickManager.GetInstance().SetInstrument(
					preferencesData.getInstrument());
			TickManager.GetInstance().SetMetrumNote(
					preferencesData.getMetrumNote());
			TickManager.GetInstance().SetSubdivision(
					preferencesData.getSubdivision());
			TickManager.GetInstance().SetVolume(preferencesData.getVolume());
			_instance.generateSoundsSet();

			// A partial wake lock keeps the CPU running during playback; lock() and unlock() take
			// it and give it back.
			_instance.pm = (PowerManager) MetronomeApplication.getAppContext()
					.getSystemService(Context.POWER_SERVICE);
			_instance.wl = _instance.pm.newWakeLock(
					PowerManager.PARTIAL_WAKE_LOCK, "CPU");
			// The inner listener is bound to this instance; it mutes on ringing or an active call
			// and unmutes when idle.
			_instance.phoneStateListener = _instance.new IncomingCallListener();
			TelephonyManager telephonyManager = (TelephonyManager) MetronomeApplication
					.getAppContext().getSystemService(
							Context.TELEPHONY_SERVICE);
			telephonyManager.listen(_instance.phoneStateListener,
					PhoneStateListener.LISTEN_CALL_STATE);
		}
		return _instance;
	}

	long lastTick;

	/**
	 * Click data is read through MetronomeActivity; if no activity instance exists yet, the
	 * byteTickArray entries stay null.
	 */
	public TickManager() {
		audioGenerator.loadSounds(); // zaladowanie byte[][] z dzwiekami

	}

	public void SetMute(Boolean muted) {
		this.muted = muted;
	}

	// zwraca indeks aktualnego utworu z playlisty
	public int GetCurrentPlayedSong() {
		return currentPlayedSong;
	}

	// zwraca ktora z rzedu bity w metrum
	public int GetCurrentTick() {
		return currentTick;

	}

	PowerManager pm = null;
	PowerManager.WakeLock wl = null;
	private PhoneStateListener phoneStateListener;

	// trzyma procesor aktywny podczas grania
	public void lock() {
		// No timeout is set. The lock is taken once, so one unlock gives it back.
		if (!wl.isHeld()) wl.acquire();
	}

	/**
	 * Any exception from releasing the lock is ignored.
	 */
	public void unlock() {
		try {
			if (wl.isHeld()) {
				wl.release();
			}
		} catch (Exception e) {

		}
	}

	int vibroMode = 0;
	public static PreferencesData preferencesData;

	public void SetVibroMode(int mode) {
		vibroMode = mode;
	}

	public int GetVibroMode() {
		return vibroMode;
	}

	public void SetFlashMode(int mode) {
		flashMode = mode;
	}

	public int GetFlashMode() {
		return flashMode;
	}

	public void SetFlashActive(int fa) {
		flashActive = fa;
	}

	public int GetFlashActive() {
		return flashActive;
	}

	/**
	 * Cancels only NotificationID (1); the call notification uses NOTIFICATION_PHRING (2).
	 * The call listener is unregistered, and clearing _instance makes the next GetInstance rebuild
	 * the manager and register a new one.
	 */
	public void dispose() {
		// Stops the playback thread and waits for it; run() releases its AudioTrack before it
		// ends.
		join();
		NotificationManager nManager = (NotificationManager) MetronomeApplication
				.getAppContext().getSystemService(Context.NOTIFICATION_SERVICE);

		if (nManager != null)
			nManager.cancel(NotificationID);
		this.unlock();
		((TelephonyManager) MetronomeApplication.getAppContext().getSystemService(
				Context.TELEPHONY_SERVICE)).listen(phoneStateListener, PhoneStateListener.LISTEN_NONE);

		_instance = null;

	}

	// usypia w Tick Manager: powstrzymuje ton poczem ubija watek
	private void join() {
		// The flag is cleared first so run() leaves its loop and thread.join() can return; an
		// interrupt leaves thread set.
		active = false;
		try {
			if (thread != null) {
				thread.join();
				thread = null;
			}
		} catch (InterruptedException e) {
		}
	}

	// zwraca liczbe uderzen w takcie
	public int GetMetrumLength() {
		return metrumLength;
	}

	/**
	 * Builds metrumLength*(subDivision+1) codes. Each group in barSplit starts with 1, or 0 for
	 * the first group in accent mode 1, and then has a 2 for each further beat; every beat is
	 * followed by subDivision 3s. Example: barSplit {2,2} with subDivision 1 gives
	 * 1,3,2,3,1,3,2,3. Any exception, such as a null barSplit, keeps the previous pattern and only
	 * resets the counters.
	 */
	private void refreshPlaylistScheme() {
		try {
			int[] playlist = new int[metrumLength * (subDivision + 1)];
			// nalezy wywolac po zakonczeniu ustalania metrum
			int currentField = 0; // aktualnie ustawiane pole tablicy
			for (int i = 0; i < barSplit.length; i++) {
				int hLength = barSplit[i];
				if (currentField >= playlist.length)
					currentField = 0;
				playlist[currentField] = (accentMode == 1 && i == 0) ? 0 : 1;
				currentField++;
				for (int k = 0; k < subDivision; k++) {
					playlist[currentField] = 3;
					currentField++;
				}
				while (hLength > 1) {
					playlist[currentField] = 2;
					currentField++;
					hLength--;
					for (int k = 0; k < subDivision; k++) {
						playlist[currentField] = 3;
						currentField++;
					}

				}
			}
			// With subdivision, run() advances the index before writing, so the pattern is rotated
			// right by one. 1,3,2,3,1,3,2,3 becomes 3,1,3,2,3,1,3,2, and the first click played,
			// at index 1, is still the group start.
			if (subDivision > 0) {
				int[] temp = new int[playlist.length];
				for (int i = 0; i < playlist.length; i++)
					temp[i] = playlist[i];
				playlist[0] = temp[playlist.length - 1];
				for (int i = 1; i < playlist.length; i++) {
					playlist[i] = temp[i - 1];
				}
			}
			currentSound = 0;

			soundPlayList = playlist;
			currentTick = 0;
		} catch (Exception e) {
			currentSound = 0;
			currentTick = 0;
		}

	}

	// zmienia metrum z GUI
	public void SetBarSplit(int[] barSplit) {
		// Copied so later changes to the caller's array do not alter the pattern. metrumLength
		// becomes the sum, e.g. {3,2} gives 5.
		int[] playlist = Arrays.copyOf(barSplit, barSplit.length);
		// przepisze to do nowej tablicy - zeby nie bylo ze popsylam referencje
		// - rzadna nie bedzie zmieniana potem.
		int totalLength = 0;
		for (int i = 0; i < playlist.length; i++) {
			totalLength += playlist[i];

		}
		metrumLength = totalLength;
		this.barSplit = playlist;
		refreshPlaylistScheme();
	}

	public int[] GetBarSplit() {
		return barSplit;
	}

	public void SetInstrument(int index) {
		// Indexes outside 0..3 fall back to 3; generateSoundsSet runs only when the instrument
		// changes.
		if (index < 0 || index > 3)
			index = 3;
		if (index != instrument) {
			instrument = index;
			generateSoundsSet();

		}

	}

	public int GetInstrument() {
		return instrument;

	}

	/**
	 * A changed note value resets subdivision to 0.
	 */
	public void SetMetrumNote(int metrum) {
		if (metrumNote == metrum)
			return;
		metrumNote = metrum;
		SetSubdivision(0);
	}

	public int GetNote() {
		return note;
	}

	public int GetMetrumNote() {
		return metrumNote;
	}

	public int GetSubdivision() {
		return subDivision;
	}

	public void SetSubdivision(int subdivision) {

		// Returns early on the same value, so an unchanged subdivision rebuilds nothing.
		if (TickManager.subDivision == subdivision)
			return;

		TickManager.subDivision = subdivision;
		// note is the value of each played click. Without subdivision it equals metrumNote;
		// otherwise it is halved for 1-2 subdivisions and quartered for more. For example,
		// metrumNote 16 gives 8 with 1 and 4 with 3. metrumNote 4 gives 2, and other values keep
		// metrumNote.
		if (TickManager.subDivision == 0) {
			note = metrumNote;

		} else {
			if (metrumNote == 64) {
				if (TickManager.subDivision <= 2) {
					note = 32;
				} else {
					note = 16;
				}

			} else

			if (metrumNote == 32) {
				if (TickManager.subDivision <= 2) {
					note = 16;
				} else {
					note = 8;
				}

			} else if (metrumNote == 16) {
				if (TickManager.subDivision <= 2) {
					note = 8;
				} else {
					note = 4;
				}

			} else if (metrumNote == 8) {
				if (TickManager.subDivision <= 2) {
					note = 4;
				} else {
					note = 2;
				}

			} else if (metrumNote == 4) {
				note = 2;

			} else
				note = metrumNote;
		}
		refreshPlaylistScheme();
		generateSoundsSet();
	}

	// przelicza dlugosc dzwieku i ciszy (tylko gdy aktywny)
	public void generateSoundsSet() {
		// While stopped nothing is computed; run() calls calcSounds when playback starts.
		if (!active)
			return;
		calcSounds(tempo);

	}

	/**
	 * Tempo 0 is replaced by 60. At tempo 60 with no subdivision the click is 8820 bytes and the
	 * silence 2*(44100*60/60 - 4410) = 79380, a total of 88200 bytes, or 44100 samples, one
	 * second. At tempo 120 with subdivision 1 the click is 4410 and the silence 17640, so two
	 * clicks fill a half-second beat.
	 */
	public static void calcSounds(int tempo) {
		if (tempo == 0) {
			tempo = 60;
			TickManager.GetInstance().SetTempoBpm(60);
		}
		// syn tyle co SubDiv
		soundLength = (int) (8820f / (subDivision + 1));
		soundLength -= soundLength % 2;
		Log.d("sound", "" + soundLength);
		// ciesza 2x za dluga bo rodzialamy na 2 pachy
		silenceLength = (int) (2 * ((float) sampleRate * 60 / tempo
				/ (subDivision + 1) - (float) soundLength / 2));
		silenceLength -= silenceLength % 2;
		Log.d("silenceLength", "" + silenceLength);
	}

	// Start new thread and start incremental playback.
	public void start() {
		// When stopped, any earlier thread is joined first, then the counters reset and a new
		// playback thread starts.
		if (!active) { // Create new thread,
			join(); // a thread stopped by SetActiv may still be writing; it ends first
			active = true;
			currentSound = 0;
			this.generateSoundsSet();

			thread = new Thread(this);
			try {
				thread.start();
			} catch (IllegalThreadStateException ie) {
				Log.d("Thread Error", ie.getMessage());
			}
		} else { // Notice running thread about pattern change,

			// While running, the new lengths take effect on the next write and any mute is lifted.
			this.generateSoundsSet();

			SetMute(false);

		}
	}

	public long getSoundLength() {

		// Integer division: subdivision 2 gives 16.
		return 50 / (subDivision + 1); // 50ms/subdiv

	}

	// real time thread method
	@Override
	public void run() {
		// The track is created on the playback thread; if active is cleared first, createPlayer
		// does not start a track.
		audioGenerator.createPlayer();
		calcSounds(tempo);
		repeats = 0;
		currentSound = 0;
		currentTick = 0;

		while (active) {
			// The UI thread may swap in a shorter pattern at any time: each pass uses the one it read.
			int[] soundPlayList = this.soundPlayList;
			// Keeps the index in range if the pattern has just become shorter.
			currentSound %= soundPlayList.length;
			if (!muted) {
				// With subdivision the index moves before the click, matching the rotated pattern;
				// without it the index moves after. While muted no click is written, but the
				// silence still paces the loop.
				if (subDivision != 0)
					currentSound = (currentSound + 1) % soundPlayList.length;// przejscie
																				// do
																				// nastepnego
																				// dzwieku
				// Cos dzwieczne
				audioGenerator
						.writeSound(byteTickArray[instrument][soundPlayList[currentSound]],
								soundLength);
			}
			// Entries other than 3 count a beat, and currentTick cycles 1..metrumLength: with 4
			// beats, 4 becomes 1. After that the activity's feedbackHandle is signalled and the
			// silence is written.
			if (subDivision == 0)
				currentSound = (currentSound + 1) % soundPlayList.length;// przejscie
																			// do
																			// nastepnego
																			// dzwieku
			if (soundPlayList[currentSound] != 3)
				currentTick = (currentTick % metrumLength) + 1;// przejscie do
																// nastepnego bit
																// sekundy

			if (MetronomeActivity.GetInstance() != null)
				MetronomeActivity.GetInstance().feedbackHandle
						.sendMessage(new Message());

			// cala cisza
			audioGenerator.writeSound(silenceSoundArray, silenceLength);
			// repeats counts how often the pattern has wrapped back to index 0.
			if (currentSound == 0)
				repeats++;

		}
		// Reached after active is cleared; the track is stopped and released on this thread.
		audioGenerator.destroyAudioTrack();

	}

	// powtorzenia do wysylania do metronomu
	private int repeats;

	public int GetRepeatsCount() {
		return repeats;
	}

	/**
	 * Create and load AudioTrack.
	 */
	protected class AudioGenerator {

		int bufferLength;

		public AudioGenerator(int sampleRate) {
			this.sampleRate = sampleRate;
		}

		/**
		 * Drops queued audio by pausing, flushing and restarting an initialized track; otherwise
		 * it does nothing.
		 */
		public void restart() {

			if (audioTrack != null
					&& audioTrack.getState() == AudioTrack.STATE_INITIALIZED) {
				audioTrack.pause();
				audioTrack.flush();
				audioTrack.play();
			}
		}

		public AudioTrack getAudioTrack() {
			return audioTrack;
		}

		public void setAudioTrack(AudioTrack a) {
			audioTrack = a;
		}

		private AudioTrack audioTrack;
		private int sampleRate;

		// loaduje byte[][] z dzwiekami
		public void loadSounds() {
			// A zero-filled silence of 6*44100+1 bytes, longer than the largest silenceLength of
			// 255780 at tempo 20 with no subdivision.
			silenceSoundArray = new byte[6 * sampleRate + 1];

			for (int i = 0; i < silenceSoundArray.length; i++)
				silenceSoundArray[i] = 0;

			for (int pack = 0; pack < 4; pack++) {
				for (int sound = 0; sound < 4; sound++) {
					if (MetronomeActivity.GetInstance() != null) {

						// Each click takes the first 8820 bytes of its raw resource; a shorter
						// resource leaves the rest zero. Read errors are printed, and whatever was
						// read is kept.
						byteTickArray[pack][sound] = new byte[8820];

						InputStream in_s = MetronomeActivity.GetInstance()
								.getResources()
								.openRawResource(soundPack[pack][sound]);

						ByteArrayOutputStream bOut = new ByteArrayOutputStream();
						byte[] buffer = new byte[1024];
						int len;
						try {
							while ((len = in_s.read(buffer, 0, buffer.length)) >= 0)
								bOut.write(buffer, 0, len);
						} catch (IOException e) {
							e.printStackTrace();
						}
						try {
							in_s.close();
						} catch (IOException e) {
							e.printStackTrace();
						}

						byte[] b = bOut.toByteArray();

						for (int i = 0; i < byteTickArray[pack][sound].length
								&& i < b.length; i++) {

							byteTickArray[pack][sound][i] = b[i];

						}
					}
				}
			}

		}

		/**
		 * Any previous track is released before a new one is built.
		 */
		public void createPlayer() {
			if (audioTrack != null)
				destroyAudioTrack();

			// powtarza az AudioTrack sie zainicjalizuje
			// Only while playing, so stopping ends the tries; a track that failed is released.
			while (active) {
				bufferLength = AudioTrack.getMinBufferSize(sampleRate,
						AudioFormat.CHANNEL_OUT_MONO,
						AudioFormat.ENCODING_PCM_16BIT);

				audioTrack = new AudioTrack(
						AudioManager.STREAM_MUSIC, sampleRate,
						AudioFormat.CHANNEL_OUT_MONO,
						AudioFormat.ENCODING_PCM_16BIT, bufferLength,
						AudioTrack.MODE_STREAM);
				if (audioTrack.getState() == AudioTrack.STATE_INITIALIZED) {
					break;
				}
				audioTrack.release();
			}
			if (active)
				audioTrack.play();
		}

		public void writeSound(byte[] soundArray, int length) {

			try {
				// The gain is applied on every write, so SetVolume takes effect on the next click:
				// volume 50 gives 0.5 on both channels. IllegalStateException is ignored.
				audioTrack.setStereoVolume(volume / 100f, volume / 100f);

				// In streaming mode this write blocks until the data is queued, which paces the
				// loop in run().
				audioTrack.write(soundArray, 0, length);

			} catch (IllegalStateException e) {
			}

		}

		public void destroyAudioTrack() {

			if (audioTrack != null
					&& audioTrack.getState() == AudioTrack.STATE_INITIALIZED) {
				audioTrack.stop();

				audioTrack.release();
			}
		}
	}

	/**
	 * Notification ID for the answered-call notice, distinct from NotificationID, which dispose()
	 * cancels.
	 */
	public static final int NOTIFICATION_PHRING = 2;
	private static final int NotificationID = 1;

	public class IncomingCallListener extends PhoneStateListener {
		/**
		 * Each branch checks _instance first so a call after dispose() does not build a new
		 * manager through GetInstance.
		 */
		public void onCallStateChanged(int state, String incomingNumber) {
			switch (state) {
			case TelephonyManager.CALL_STATE_IDLE:
				try {
					if (_instance != null)
						TickManager.GetInstance().SetMute(false);
				} catch (Exception e) {
					e.printStackTrace();
				}
				break;

			case TelephonyManager.CALL_STATE_RINGING:
				try {
					if (_instance != null)
						TickManager.GetInstance().SetMute(true);
				} catch (Exception e) {
					e.printStackTrace();
				}
				break;

			// An answered call posts a notice that reopens MetronomeActivity, saves the settings,
			// disposes the manager and closes the activity.
			case TelephonyManager.CALL_STATE_OFFHOOK:
				try {
					if (_instance != null)
						TickManager.GetInstance().SetMute(true);
				} catch (Exception e) {
					e.printStackTrace();
				}

				String ns = Context.NOTIFICATION_SERVICE;
				NotificationManager nManager = (NotificationManager) MetronomeApplication
						.getAppContext().getSystemService(ns);

				int icon = R.drawable.ic_notification;
				CharSequence tickerText = MetronomeApplication.getAppContext()
						.getString(R.string.app_name);
				long when = System.currentTimeMillis();

				Context context = MetronomeApplication.getAppContext();
				CharSequence contentTitle = MetronomeApplication.getAppContext()
						.getString(R.string.notifCloseHeader);
				CharSequence contentText = MetronomeApplication.getAppContext()
						.getString(R.string.notifCloseDescription);

				Intent notificationIntent = new Intent(
						MetronomeApplication.getAppContext(),
						MetronomeActivity.class);
				notificationIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				PendingIntent contentIntent = PendingIntent.getActivity(
						MetronomeApplication.getAppContext(), 0,
						notificationIntent, 0);

				Notification notification = new NotificationCompat.Builder(
						context).setContentIntent(contentIntent)
						.setSmallIcon(icon).setTicker(tickerText)
						.setWhen(when).setContentTitle(contentTitle)
						.setContentText(contentText).build();

				nManager.notify(NOTIFICATION_PHRING, notification);
				// app zreinicjuje tickmanagera, ale okej dla polaczen
				// przychodzacych
				// The settings in use are stored first, so the next start shows them.
				if (_instance != null) {
					preferencesData.saveSettings(MetronomeApplication.getAppContext());
					TickManager.GetInstance().dispose();
				}
				if (MetronomeActivity.GetInstance() != null)
					MetronomeActivity.GetInstance().finish();
				break;
			default:
				break;
			}
		}
	}

	// ustawienie nowej szyb metronomu w bpm
	public void SetTempoBpm(int tem) {
		// The same value returns early; others are clamped to 20..240, e.g. 300 becomes 240.
		if (tem == tempo)
			return;
		if (tem < 20)
			tem = 20;
		if (tem > 240)
			tem = 240;
		tempo = tem;

		generateSoundsSet();
	}

	public void SetTempoDelay(long tem) {

		// Converts milliseconds per beat to bpm: 500 gives 120. A delay of 0 throws
		// ArithmeticException.
		SetTempoBpm((int) (60000 / tem));
	}

	public int GetTempo() {
		return tempo;
	}

	// ustawia dzwiek w tablicy soundsBoard
	public void SetSound(int index, int levelsInt) {
		// soundsBoard has four entries; an index outside 0..3 throws
		// ArrayIndexOutOfBoundsException.
		soundsBoard[index] = levelsInt;

	}

}
