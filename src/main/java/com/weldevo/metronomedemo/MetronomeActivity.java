/*
 * Runs the main metronome screen: it builds and sizes the controls, passes each user change to the
 * TickManager singleton, and redraws the controls from TickManager state. TickManager state
 * reaches the screen through feedbackHandle, which on each message updates the bar and beat
 * counters and triggers flashing and vibration, and through playlistRefreshHandle, which redraws
 * everything. The static _instance is set by the lifecycle methods and cleared in onPause and
 * onStop, so code going through GetInstance() sees null while the screen is not in front. The
 * redraw flag and the listenersToFire counter together keep spinner callbacks fired by
 * programmatic selection from being written back into TickManager. selfStop marks exits started
 * from this screen's buttons, so onStop neither stops the metronome nor finishes the activity for
 * them.
 */
package com.weldevo.metronomedemo;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.media.AudioManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.os.Vibrator;
import android.preference.PreferenceManager;
import android.support.v4.app.NotificationCompat;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import com.google.android.gms.ads.AdSize;
import com.weldevo.metronomedemo.DataSource.MainDS;

import java.io.File;
import java.util.Calendar;
import java.util.Locale;

import pl.weldevo.netigenapi.BaseBannerActivity;

/**
 * The overrides at the end of the class hand BaseBannerActivity its content layout id, its banner
 * container and its ad identifiers.
 */
public class MetronomeActivity extends BaseBannerActivity{

    public static final String MARKET_DETAILS_ID_PL_WELDEVO_METRONOMEPRO = "market://details?id=pl.weldevo.metronomepro";
    public static final String MARKET_SEARCH_Q_PUB_WELDEVO = "market://search?q=pub:SampleDeveloper";
    /** export - czy aplikacja dziala - 1*/
    public static final int NOTIFICATION_EX = 1;
    /** Plik z ustawieniami.*/
    public static final String SETTINGS_FILE_NAME = "settings.dat";

    /**
     * Current front instance, or null between onPause or onStop and the next onStart, onRestart,
     * onResume or window focus gain. FlashTask and the flash toggle reach the views through
     * GetInstance().
     */
    static MetronomeActivity _instance = null;
    public static MetronomeActivity GetInstance() {
        return _instance;
    }

    /**
     * Starts true and is set to false by init when the device reports no vibrator; feedbackHandle
     * vibrates only while it is true. It is separate from the isVibro() method, which asks the
     * hardware on each call.
     */
    public static boolean isVibro = true;

    @SuppressWarnings("FieldCanBeLocal")
    public static final String SAMSUNGAPPS_SELLER_DETAIL_6BWQ484MZ2 = "samsungapps://SellerDetail/SELLER_ID";
    @SuppressWarnings("FieldCanBeLocal")
    public static final String SAMSUNGAPPS_PRODUCT_DETAIL_PL_WELDEVO_METRONOMEPRO = "samsungapps://ProductDetail/pl.weldevo.metronomepro";

    /**
     * Total relative growth used by scaleAnimation: 0.05 gives a pulse from 0.975 to 1.025 of the
     * view's size.
     */
    static float resizeScale = 0.05f;

    /**
     * Opens the store page picked by openMarketLink. The buy_pro button sets selfStop right after
     * calling it, so the onStop that follows keeps the metronome running.
     */
    public static void openProLink(Activity activityToStart) {
        openMarketLink(SAMSUNGAPPS_PRODUCT_DETAIL_PL_WELDEVO_METRONOMEPRO, MARKET_DETAILS_ID_PL_WELDEVO_METRONOMEPRO, activityToStart);
    }

    /**
     * Builds one ACTION_VIEW intent whose URI depends on Const.isSamsung(). If no installed
     * activity handles the scheme, startActivity throws ActivityNotFoundException; it is logged
     * and turned into a short toast, so the screen stays up.
     */
    private static void openMarketLink(String samsungAddress, String googleAddress, Activity activityToStart) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        if (pl.weldevo.netigenapi.Const.isSamsung()) {
            intent.setData(Uri.parse(samsungAddress));
        } else {
            intent.setData(Uri.parse(googleAddress));
        }

        try {
            activityToStart.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            Log.e("devtag", "MetronomeActivity.openMarketLink", e);
            Toast.makeText(activityToStart, activityToStart.getString(R.string.msg_browsernotfound), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * True while the activity itself is filling controls. The spinner listeners treat a callback
     * that arrives while it is set as programmatic and ignore it. The lifecycle methods and
     * refreshDisplayedData raise it before touching controls and lower it afterwards.
     */
    Boolean redraw = true;
    /**
     * Number of upcoming spinner selection callbacks to swallow. onCreate and onResume set it to 4
     * because setting adapters and selections fires onItemSelected without any user action, and
     * each ignored callback decrements it. Touching either time-signature spinner or the
     * subdivision controls resets it to 0, so the user's own pick is applied.
     */
    int listenersToFire = 4;
    MainDS dataSource = null;
    /**
     * Time of the last opening of the settings panel that came more than 60000 ms after the
     * previously recorded one; onKeyDown is the only place that updates it.
     */
    public long lastTimeShowWeldevoAds;
    /** Ostatnie dotkniecie tempo.*/
    Calendar lastTap = null;
    /** Notification menager. */
    private NotificationManager notificationManager;
    /**
     * When set, the next onResume re-runs init to rebuild the screen for the current skin, then
     * clears the flag.
     */
    public static boolean refreshSkin = false;

    /**
     * Recursively deletes the contents of dir and returns how many entries were removed, counting
     * files and emptied subdirectories; dir itself is kept. A null or non-directory argument
     * returns 0. An exception anywhere in the walk ends it, and the count reached so far is
     * returned.
     */
    int clearCacheFolder (final File dir) {
        int deletedFiles = 0;
        if (dir!= null && dir.isDirectory()) {
            try {
                for (File child:dir.listFiles()) {

                    //first delete subdirectories recursively
                    if (child.isDirectory()) {
                        // Example: for a dir holding a.txt and sub/b.txt the call returns 3,
                        // counting b.txt from the recursive call, then sub, then a.txt.
                        deletedFiles += clearCacheFolder(child);
                    }

                    //then delete the files and subdirectories in this dir
                    //only empty directories can be deleted, so subdirs have been done first
                    if (child.delete()) {
                        deletedFiles++;
                    }
                }
            }
            catch(Exception e) {
            }
        }

        return deletedFiles;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Menu and Back both toggle the slide-in settings panel and are always consumed. Back
        // therefore never reaches super and does not finish the activity from here. All other keys
        // go to the default handling.
        if (keyCode == KeyEvent.KEYCODE_MENU || keyCode == KeyEvent.KEYCODE_BACK){
            LinearLayout layout = findViewById(R.id.settings);
            TranslateAnimation an;
            // Showing: the panel is made visible first, then slides up from an offset equal to its
            // own height to its resting place. Hiding is the reverse slide, and menuListener sets
            // GONE only when the animation ends, so the panel stays drawn while it moves.
            if (layout.getVisibility()!=View.VISIBLE){
                layout.setVisibility(View.VISIBLE);
                an = new TranslateAnimation(0f, 0f,layout.getHeight(),0f);
                // Records the opening time only when more than a minute has passed since the last
                // recorded one. For example, openings at 0 s and 30 s leave 0 s stored, and an
                // opening at 61 s records 61 s.
                if (System.currentTimeMillis() - lastTimeShowWeldevoAds > 60000) {
                    lastTimeShowWeldevoAds=System.currentTimeMillis();
                }
            }else {
                an = new TranslateAnimation(0f, 0f,0f,layout.getHeight());
                an.setAnimationListener(menuListener);
            }
            // Both directions use the same 300 ms accelerating motion as hideSettingsDoesVisible.
            an.setDuration(300);
            an.setInterpolator(new AccelerateInterpolator(1.0f));
            
            layout.startAnimation(an);
            
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
    
    /**
     * Shared by onKeyDown and hideSettingsDoesVisible. It hides the panel once the slide-out ends,
     * so the panel no longer takes touches or layout space.
     */
    Animation.AnimationListener menuListener = new Animation.AnimationListener() {
        public void onAnimationEnd(Animation animation) {
            findViewById(R.id.settings).setVisibility(View.GONE);
        }

        public void onAnimationRepeat(Animation animation) {
        }

        public void onAnimationStart(Animation animation) {
        }
    };
    
    /**
     * Starts the slide-out of the settings panel if it is visible and reports whether it did. Most
     * control handlers call it first, so using the main screen closes the panel. It also reassigns
     * _instance each time it runs.
     */
    private Boolean hideSettingsDoesVisible(){
        _instance = this;
        LinearLayout layout = findViewById(R.id.settings);
        if (layout.getVisibility()==View.VISIBLE){
            TranslateAnimation an = new TranslateAnimation(0f, 0f,0f,layout.getHeight());
            an.setAnimationListener(menuListener);
            an.setDuration(300);
            an.setInterpolator(new AccelerateInterpolator(1.0f));

            layout.startAnimation(an);

            return true;
        }
        return false;
    }

    /**
     * Set to true just before a button on this screen starts another activity or opens a link. The
     * onStop that follows then counts as moving to that screen rather than leaving the app, and
     * onStop resets the flag.
     */
    private boolean selfStop;
	/**
	 * Saves settings first, then takes one of three paths. If the metronome is ticking and the
	 * exit was not self-started, it posts a notification that reopens this activity, locks
	 * TickManager and finishes, leaving the metronome running. If it is not ticking and the exit
	 * was not self-started, it disposes TickManager, removes the notification and empties the
	 * cache directory. On a self-started exit it only clears selfStop, so the next stop is judged
	 * afresh.
	 */
	@Override
    protected void onStop() {
        _instance = null;
        redraw = true;
        //zapisz na dysku biezaca konfiguracje
        TickManager.preferencesData.saveSettings( this);

        super.onStop();
        // notificationManager is assigned in onResume, so both branches below rely on onResume
        // having run before this stop.
        if (TickManager.GetInstance().IsActive()&& !selfStop) {
            {
                int icon = R.drawable.ic_notification;
                CharSequence tickerText = getString(R.string.app_name);
                CharSequence contentTitle = getString(R.string.notifHeader);
                CharSequence contentText = getString(R.string.notifDescription);
                long when = System.currentTimeMillis(); 
                Context context = getApplicationContext(); 
                Intent notificationIntent = new Intent(this, MetronomeActivity.class);
                // Request code 0 and flags 0. The intent targets this activity, so tapping the
                // notification brings the metronome screen back.
                PendingIntent contentIntent = PendingIntent.getActivity(this, 0, notificationIntent, 0);

                Notification notification = new NotificationCompat.Builder(context).setContentIntent(contentIntent)
                        .setSmallIcon(icon).setTicker(tickerText).setWhen(when).setContentTitle(contentTitle)
                        .setContentText(contentText).build();

                // The fixed id NOTIFICATION_EX lets onResume and the full-exit branch below cancel
                // this same notification.
                notificationManager.notify(NOTIFICATION_EX, notification);

            }
            // aplikacja nie konczy dzialania, a tylko jest minimalizowana
            TickManager.GetInstance().lock();
            // The screen closes while TickManager keeps ticking. Coming back through the
            // notification starts the activity again, and its onCreate and onResume redraw the
            // controls from TickManager state.
            finish();
        } else {
            if (!selfStop) {
                // aplikacja konczy dzialania
                TickManager.GetInstance().dispose();
                // wyczysc powiadomienie w pasku
                notificationManager.cancel(NOTIFICATION_EX);
                // Runs only on a real exit, after TickManager has been disposed.
                clearCacheFolder(getCacheDir());
            } else {
                selfStop = false;
            }
        }
    }
    
	/**
	 * Raises redraw during setup so the controls filled here do not feed back into TickManager. It
	 * re-fetches the MainDS singleton, rebuilds through init if refreshSkin was set, and redraws
	 * every control from TickManager. Both notifications are cancelled. Finally, listenersToFire
	 * is reset to 4 to absorb the spinner callbacks the redraw triggers, and any open settings
	 * panel is slid away.
	 */
	@Override
	protected void onResume() {
	    redraw = true;
	    dataSource = MainDS.GetInstance(MetronomeApplication.getAppContext());
		_instance = this;

        if (refreshSkin) {
            init();
            refreshSkin = false;
        }

		refreshDisplayedData();

		// The manager is fetched on every resume, and onStop uses this field.
		notificationManager = (NotificationManager) MetronomeApplication.getAppContext().getSystemService(Context.NOTIFICATION_SERVICE);
		notificationManager.cancel(NOTIFICATION_EX);
		// The notification left by a call that closed the metronome is cleared as well.
		notificationManager.cancel(TickManager.NOTIFICATION_PHRING);

        super.onResume();
        redraw = false;
        listenersToFire = 4;
        hideSettingsDoesVisible();
    }
	/**
	 * Each time the window gains focus, the subdivision currently selected in the spinner is
	 * pushed into TickManager. The compact button replaces the spinner when that choice is 0, and
	 * the spinner shows otherwise. redraw is raised for the duration.
	 */
	@Override
	public void onWindowFocusChanged (boolean hasFocus){
	    super.onWindowFocusChanged(hasFocus);
	    if (hasFocus) {
	        _instance = this;
	        redraw = true;
	        TickManager.GetInstance().SetSubdivision(((Spinner)findViewById(R.id.SubdivisionSpinner)).getSelectedItemPosition());
	        if (TickManager.GetInstance().GetSubdivision() == 0) {
	            findViewById(R.id.SubdivisionSpinner).setVisibility(View.GONE);
	            findViewById(R.id.SubdivisionButton).setVisibility(View.VISIBLE);
	        } else {
	            findViewById(R.id.SubdivisionSpinner).setVisibility(View.VISIBLE);
	            findViewById(R.id.SubdivisionButton).setVisibility(View.GONE);
	        }
	        redraw = false;
	    }
	}
    // \brief funkcja okreslajaca wykonane zadania po ponownym uruchomieniu aktywnosci

    @Override
    protected void onRestart() {
        redraw = true;
        _instance = this;
        super.onRestart();
        redraw = false;
    }

    // \brief funkcja okreslajaca wykonane zadania po wstrzymaniu dzialania aktywnosci
    @Override
    protected void onPause() {
        // Cleared here so FlashTask and the other GetInstance() callers leave this screen's views
        // alone while it is paused.
        _instance = null;
        super.onPause();
    }

    // \brief funkcja okreslajaca wykonane zadania po niszczeniu aktywnosci

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    // \brief funkcja okreslajaca wykonane zadania przy uruchamianiu aktywnosci
    @Override
    protected void onStart() {
        super.onStart();
        _instance = this;
    }

    /**
     * redraw and listenersToFire are set before super.onCreate and init, so callbacks fired while
     * the screen is built are ignored. The MainDS and TickManager singletons are created or
     * fetched before init, which reads tempo, song and playlist from TickManager. The hardware
     * volume keys are bound to the music stream.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        redraw = true;
        _instance = this;
        listenersToFire = 4;
        super.onCreate(savedInstanceState);
        dataSource = MainDS.GetInstance(MetronomeApplication.getAppContext());
        TickManager.GetInstance();
        setVolumeControlStream(AudioManager.STREAM_MUSIC);
        init();
        redraw = false;
    }

    /** Funkcja wywolywana gdy tick zwroci fedback. */
    @SuppressLint("HandlerLeak")
    Handler feedbackHandle = new Handler(){
        // Runs on the UI thread for each message, and the message content is not read. It starts a
        // FlashTask when flashing is on and shows GetRepeatsCount()+1 as the bar number and
        // GetCurrentTick() as the beat. It also vibrates once when vibration mode is above 0 and
        // the static isVibro flag is true.
        @Override
        public void handleMessage(Message msg) {
            if (TickManager.GetInstance().GetFlashActive() > 0) {
                FlashTask ft = new FlashTask();
                ft.execute();
            }
            ((TextView)findViewById (R.id.measureBeatTextView)).setText(String.format("%s", String.valueOf(TickManager.GetInstance().GetRepeatsCount()+1)));
            ((TextView)findViewById (R.id.measureCurrentTextView)).setText(String.format("%d",(TickManager.GetInstance().GetCurrentTick())));
            findViewById (R.id.measureBeatTextView).invalidate();
            findViewById (R.id.measureCurrentTextView).invalidate();

            SharedPreferences app_settings = PreferenceManager.getDefaultSharedPreferences(MetronomeActivity.this);
            // Any exception from the vibrator service is swallowed, so a failed vibration does not
            // stop the counters above from updating.
            if (TickManager.GetInstance().GetVibroMode()>0 && isVibro) {
                try {
                    Vibrator vibrator = (Vibrator)MetronomeApplication.getAppContext().getSystemService(Context.VIBRATOR_SERVICE);

                    // For Vibrator.vibrate(pattern, repeat), the first entry is the wait before
                    // vibrating. Here it is "vibra_move" (default 100 ms) and the second entry is
                    // 40 ms of vibration. Repeat -1 plays the pattern once for this tick.
                    long patern[] = {app_settings.getInt("vibra_move", 100), 40 };

                    vibrator.vibrate(patern, -1);

                } catch(Exception ignore) { }
            }
        }
    };

    /** Odswieza wyswietlane dane po zmianie playlisty. */
    @SuppressLint("HandlerLeak")
    Handler playlistRefreshHandle = new Handler(){
        // Whatever the message, it does a full refreshDisplayedData.
        @Override
        public void handleMessage(Message msg) {
            refreshDisplayedData();
        }
    };

    /**
     * Asks the system vibrator service on each call. It returns true only when the service exists
     * and reports vibration hardware.
     */
    public boolean isVibro() {
        Vibrator vibrator = (Vibrator)this.getSystemService(Context.VIBRATOR_SERVICE);
        return vibrator != null && vibrator.hasVibrator();
    }

    /**
     *  \brief Metoda odswieza wyswietlane synamicznie dane.
     *  Podczas tworzenia gui wprowadzanie wartosci spowoduje wywolanie listenerow, zwlaszcza przy zmianie metrum, dlatego
     *  nalezy blokowac wywolania za pomoca zmiennej redraw.
     *  */
    private void refreshDisplayedData(){
        // redraw stays raised for the whole method, so each setChecked and setSelection below is
        // ignored by the spinner guards; it is lowered at the end.
        redraw=true;//zostawic
        ((ToggleButton)findViewById(R.id.play)).setChecked(TickManager.GetInstance().IsActive());

        refreshTempoDisplay();
        refreshSoundImage();

        ((SeekBar) findViewById(R.id.seekBarVolume)).setProgress(TickManager.preferencesData.getVolume());

        ((Spinner) findViewById(R.id.spinnerMetrumUpper)).setSelection(TickManager.GetInstance().GetMetrumLength()-1);

        // The subdivision adapter is rebuilt for the current note value before its selection is
        // set; see refreshSubdivisionDisplay.
        refreshSubdivisionDisplay();

        // This is the inverse of the lower spinner's listener mapping: note 4 is position 4, 8 is
        // 3, 16 is 2, 32 is 1 and 64 is 0. Any other note value leaves the spinner where it was.
        switch (TickManager.GetInstance().GetMetrumNote()) {
            case 4:
                ((Spinner) findViewById(R.id.spinnerMetrumLower)).setSelection(4);
                break;
            case 8:
                ((Spinner) findViewById(R.id.spinnerMetrumLower)).setSelection(3);
                break;
            case 16:
                ((Spinner) findViewById(R.id.spinnerMetrumLower)).setSelection(2);

                break;
            case 32:
                ((Spinner) findViewById(R.id.spinnerMetrumLower)).setSelection(1);

                break;
            case 64:
                ((Spinner) findViewById(R.id.spinnerMetrumLower)).setSelection(0);
                break;
        }

        ((ToggleButton)findViewById(R.id.main_toggle_flash)).setChecked( TickManager.GetInstance().GetFlashActive()==1);
        ((ToggleButton)findViewById(R.id.main_toggle_vibro)).setChecked(TickManager.GetInstance().GetVibroMode()==1);

        // Song and playlist names fall back to empty text when nothing is loaded.
        if (TickManager.GetInstance().GetCurrentSong()!= null) ((TextView)findViewById( R.id.songNameTextView)).setText(TickManager.GetInstance().GetCurrentSong().GetName());
        else ((TextView)findViewById( R.id.songNameTextView)).setText("");


        if (TickManager.GetInstance().GetCurrentPlaylist() != null)((TextView)findViewById(R.id.playlistNameTextView)).setText(TickManager.GetInstance().GetCurrentPlaylist().toString());
        else ((TextView)findViewById(R.id.playlistNameTextView)).setText("");
        redraw=false;
    }

    @SuppressLint("ClickableViewAccessibility")
    private void init() {
        // Builds the whole screen: it picks the skin, sizes views from the display, wires every
        // handler and fills the controls. With the old skin it sets R.layout.main here. With the
        // new skin it makes no setContentView call, so the view tree must already hold these ids.
        // init can run twice for one instance (from onCreate and from a refreshSkin resume), and
        // each run replaces the listeners.
        boolean newLayout = TickManager.preferencesData.isNewSkin();

        if (!newLayout) {
            setContentView(R.layout.main);
        }

        // On a device without a vibrator, the vibration row is hidden and the static isVibro flag
        // that feedbackHandle checks is cleared.
        if (!isVibro()) {
            findViewById(R.id.vibroLayout).setVisibility(View.GONE);
            isVibro = false;
        }

        DisplayMetrics metrics = getResources().getDisplayMetrics();

        int width = metrics.widthPixels;
        int layout = getResources().getConfiguration().screenLayout;
        layout &= Configuration.SCREENLAYOUT_SIZE_MASK;

        // Space reserved for the banner is the smart-banner height plus 2 dp. For example, a
        // display 1920 px tall with a 150 px banner at density 3 gives 150 + 6 = 156 px, leaving
        // viewHeight = 1764 px for the controls.
        int height = AdSize.SMART_BANNER.getHeightInPixels(this) + dpToPx(2);
        int viewHeight = metrics.heightPixels - height;

        RelativeLayout adsRelative = findViewById(R.id.adsLayout);
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, height);
        adsRelative.setGravity(Gravity.TOP);
        adsRelative.setLayoutParams(lp);

        findViewById(R.id.rootLayout).setBackgroundResource(getResID("background_dark"));

        findViewById(R.id.mainLinearLayout).setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, viewHeight));

        // Text sizes below are fractions of viewHeight in pixels, so they scale with screen
        // height; with viewHeight 1764 the tempo value is 0.045 × 1764 ≈ 79 px.
        redraw = true;

        ((TextView)findViewById (R.id.tempoTitleTextView)).setTextSize(TypedValue.COMPLEX_UNIT_PX, viewHeight * 0.04f);
        ((TextView)findViewById (R.id.bpmTextView)).setTextSize(TypedValue.COMPLEX_UNIT_PX, viewHeight * 0.028f);
        ((TextView)findViewById (R.id.tempoDescriptionTextView)).setTextSize(TypedValue.COMPLEX_UNIT_PX, viewHeight * 0.028f);
        ((TextView)findViewById (R.id.tempoValueTextView)).setTextSize(TypedValue.COMPLEX_UNIT_PX, viewHeight * 0.045f);

        // Language codes containing "en" or "pl" get the larger counter text. All others use the
        // smaller factors; for example, the beat number drops from 0.05 to 0.04 of viewHeight.
        if ( Locale.getDefault().getLanguage().contains("en") ||  Locale.getDefault().getLanguage().contains("pl")) {
            ((TextView)findViewById (R.id.counterTitleTextView)).setTextSize(TypedValue.COMPLEX_UNIT_PX, viewHeight * 0.065f);
            ((TextView)findViewById (R.id.barTitleTextView)).setTextSize(TypedValue.COMPLEX_UNIT_PX, viewHeight * 0.037f);
            ((TextView)findViewById (R.id.beatTitleTextView)).setTextSize(TypedValue.COMPLEX_UNIT_PX, viewHeight * 0.037f);
            ((TextView)findViewById (R.id.measureBeatTextView)).setTextSize(TypedValue.COMPLEX_UNIT_PX, viewHeight * 0.04f);
            ((TextView)findViewById (R.id.measureCurrentTextView)).setTextSize(TypedValue.COMPLEX_UNIT_PX, viewHeight * 0.05f);
        } else {
            ((TextView)findViewById (R.id.counterTitleTextView)).setTextSize(TypedValue.COMPLEX_UNIT_PX, viewHeight * 0.05f);
            ((TextView)findViewById (R.id.barTitleTextView)).setTextSize(TypedValue.COMPLEX_UNIT_PX, viewHeight * 0.03f);
            ((TextView)findViewById (R.id.beatTitleTextView)).setTextSize(TypedValue.COMPLEX_UNIT_PX, viewHeight * 0.03f);
            ((TextView)findViewById (R.id.measureBeatTextView)).setTextSize(TypedValue.COMPLEX_UNIT_PX, viewHeight * 0.035f);
            ((TextView)findViewById (R.id.measureCurrentTextView)).setTextSize(TypedValue.COMPLEX_UNIT_PX, viewHeight * 0.04f);
        }

        ((TextView)findViewById (R.id.timeSignatureTitleTextView)).setTextSize(TypedValue.COMPLEX_UNIT_PX, viewHeight * 0.03f);

        ((TextView)findViewById (R.id.vibrateTextView)).setTextSize(TypedValue.COMPLEX_UNIT_PX, viewHeight * 0.022f);
        ((TextView)findViewById (R.id.soundChangeTextView)).setTextSize(TypedValue.COMPLEX_UNIT_PX, viewHeight * 0.022f);
        ((TextView)findViewById (R.id.flashLedTextView)).setTextSize(TypedValue.COMPLEX_UNIT_PX, viewHeight * 0.022f);

        ((TextView)findViewById (R.id.playlistTitleTextView)).setTextSize(TypedValue.COMPLEX_UNIT_PX, viewHeight * 0.025f);
        ((TextView)findViewById (R.id.playlistNameTextView)).setTextSize(TypedValue.COMPLEX_UNIT_PX, viewHeight * 0.025f);
        ((TextView)findViewById (R.id.songNameTextView)).setTextSize(TypedValue.COMPLEX_UNIT_PX, viewHeight * 0.025f);
        ((TextView)findViewById (R.id.songtTitleTextView)).setTextSize(TypedValue.COMPLEX_UNIT_PX, viewHeight * 0.025f);
        Button play = findViewById(R.id.play);
        play.setBackgroundResource(getResID("togglebutton_background"));
        LinearLayout.LayoutParams lpPlay = (LinearLayout.LayoutParams) play.getLayoutParams();
        // New skin: a square with side 0.34 × viewHeight (1764 gives 599 px). The old skin resizes
        // only when a third of viewHeight exceeds half the width divided by 1.51. With width 1080
        // and viewHeight 1764, 588 > 357.6, so the button becomes 486 × 321 px; otherwise the
        // layout's own size stays.
        if (newLayout) {
            lpPlay.height = lpPlay.width = (int) (viewHeight * 0.34f);
        } else if (viewHeight / 3 > width / 2 / 1.51f) {
            lpPlay.height = (int) (width * 0.45f / 1.51f);
            lpPlay.width = (int) (width * 0.45f);
        }
        play.setLayoutParams(lpPlay);
        // Play/stop handler. The button is disabled for one beat, 60000 / tempo ms (120 bpm gives
        // 500 ms), before it can be tapped again. Stopping also hides the dim overlay and resets
        // its color. Starting calls TickManager.start().
        play.setOnClickListener(v -> {
            v.setClickable(false);
            scaleAnimation(v);
            long delay = 60000 / TickManager.GetInstance().GetTempo();
            new Handler().postDelayed(() -> {
                v.setClickable(true);
            }, delay);

                hideSettingsDoesVisible();
                if (TickManager.GetInstance().IsActive()) {
                    TickManager.GetInstance().SetActiv(false);
                    findViewById(R.id.flasherDim).setVisibility(View.GONE);
                    findViewById(R.id.flasherDim).setBackgroundColor(0x00FFFFFF);
                } else {
                    TickManager.GetInstance().start();
                }
            });
        // Opens the song list of the loaded playlist, or the playlist picker when none is loaded.
        // selfStop keeps the metronome alive across the switch.
        findViewById(R.id.main_playlist_list).setOnClickListener(view -> {
            if (TickManager.GetInstance().GetCurrentPlaylist() == null) {
                hideSettingsDoesVisible();
                startActivity(new Intent(MetronomeActivity.this, PlaylistSelectForEditActivity.class));
                selfStop = true;
            } else {
                hideSettingsDoesVisible();
                startActivity(new Intent(MetronomeActivity.this, PlaylistSongListActivity.class));
                selfStop = true;
            }
        });

        // New-skin adjustments: the dividers are hidden and the rows get weights of 0.35 (top),
        // 0.30 (centre) and 0.35 (bottom). The flash and vibration toggles and the sound button
        // share one size: 12% of the width, by that divided by 1.41. Width 1080 gives 129 × 91 px.
        if (newLayout) {
            findViewById(R.id.line1).setVisibility(View.GONE);
            findViewById(R.id.line2).setVisibility(View.GONE);
            findViewById(R.id.line3).setVisibility(View.GONE);
            ToggleButton tFlash = findViewById(R.id.main_toggle_flash);
            tFlash.setBackgroundResource(R.drawable.toggle_onoff_new);
            tFlash.setGravity(Gravity.TOP);
            tFlash.setTextOn("");
            tFlash.setTextOff("");

            LinearLayout.LayoutParams lp1 = new LinearLayout.LayoutParams((int) (width * 0.12f), (int) (width * 0.12f / 1.41f));
            lp1.setMargins(2, 5, 2, 0);

            tFlash.setLayoutParams(lp1);

            ToggleButton tVibro = findViewById(R.id.main_toggle_vibro);
            tVibro.setBackgroundResource(R.drawable.toggle_onoff_new);
            tVibro.setGravity(Gravity.TOP);
            tVibro.setTextOn("");
            tVibro.setTextOff("");

            tVibro.setLayoutParams(lp1);

            findViewById(R.id.main_sound_change_new).setLayoutParams(lp1);

            findViewById(R.id.tempoLinearLayout).setBackgroundResource(R.drawable.dark_blue_background);
            findViewById(R.id.main_playlist_list).setBackgroundResource(R.drawable.dark_blue_background);
            findViewById(R.id.counterLinearLayout).setBackgroundResource(R.drawable.light_blue_background);

            LinearLayout topLinearLayout = findViewById(R.id.topLinearLayout);
            LinearLayout.LayoutParams tlp = (LinearLayout.LayoutParams) topLinearLayout.getLayoutParams();
            tlp.weight = 0.35f;
            topLinearLayout.setLayoutParams(tlp);
            LinearLayout bottomLinearLayout = findViewById(R.id.bottomLinearLayout);
            tlp = (LinearLayout.LayoutParams) bottomLinearLayout.getLayoutParams();
            tlp.weight = 0.35f;
            bottomLinearLayout.setLayoutParams(tlp);
            LinearLayout centerLinearLayout = findViewById(R.id.centerLinearLayout);
            tlp = (LinearLayout.LayoutParams) centerLinearLayout.getLayoutParams();
            tlp.weight = 0.30f;
            centerLinearLayout.setLayoutParams(tlp);

            RelativeLayout tempo = findViewById(R.id.mainTempoSeekBarRelativeLayout);
            LinearLayout.LayoutParams ltlp = (LinearLayout.LayoutParams) tempo.getLayoutParams();
            // The tempo and volume bars get an outer margin of 3% of viewHeight and 2% of the
            // width at each side, in integer math, so 1764 × 3 / 100 gives 52 px.
            ltlp.topMargin = viewHeight * 3 / 100;
            ltlp.leftMargin = width * 2 / 100;
            ltlp.rightMargin = width * 2 / 100;
            ltlp.bottomMargin = 0;
            tempo.setLayoutParams(ltlp);

            RelativeLayout volume = findViewById(R.id.mainVolunmeSeekBarRelativeLayout);
            ltlp = (LinearLayout.LayoutParams) volume.getLayoutParams();
            ltlp.bottomMargin = viewHeight * 3 / 100;
            ltlp.leftMargin = width * 2 / 100;
            ltlp.rightMargin = width * 2 / 100;
            ltlp.topMargin = 0;
            volume.setLayoutParams(ltlp);
        }

        ((ToggleButton) findViewById(R.id.main_toggle_flash)).setOnCheckedChangeListener((buttonView, isChecked) -> {
            // The listener also fires when setChecked changes the state from code, so the redraw
            // in refreshDisplayedData writes the same value back into TickManager.
            hideSettingsDoesVisible();
            if (isChecked) {
                TickManager.GetInstance().SetFlashActive(1);
            } else {
                // FlashTask shows the dim overlay only while flashing is on, so it is hidden and
                // its color reset here when flashing stops.
                GetInstance().findViewById(R.id.flasherDim).setVisibility(View.GONE);
                findViewById(R.id.flasherDim).setBackgroundColor(0x00FFFFFF);
                TickManager.GetInstance().SetFlashActive(0);
            }
        });

        findViewById(R.id.main_sound_change_new).setOnClickListener(view -> {
               // Cycles through four instruments, with 3 wrapping to 0. The index also picks a
               // column in refreshSoundImage's icon table, which has four entries per skin.
               TickManager.GetInstance().SetInstrument(( TickManager.GetInstance().GetInstrument() + 1) % 4);
            refreshSoundImage();
            scaleAnimation(view);
        });

        // Old-skin sound button: the same cycle, without the press pulse.
        findViewById(R.id.main_sound_change_old).setOnClickListener(view -> {
            TickManager.GetInstance().SetInstrument(( TickManager.GetInstance().GetInstrument() + 1) % 4);
            refreshSoundImage();
        });
        ((ToggleButton)findViewById(R.id.main_toggle_vibro)).setOnCheckedChangeListener((buttonView, isChecked) -> {
            hideSettingsDoesVisible();
            if (isChecked){
                TickManager.GetInstance().SetVibroMode( 1);
            } else{
                TickManager.GetInstance().SetVibroMode( 0);
            }
        });
        // Each menu entry closes the panel, opens its screen and marks the exit as self-started,
        // so onStop neither stops the metronome nor finishes this activity.
        findViewById(R.id.main_menu_playlist_create).setOnClickListener(v -> {
            hideSettingsDoesVisible();
            startActivity(new Intent(MetronomeActivity.this, PlaylistSelectForEditActivity.class));
            selfStop = true;
        });
        findViewById(R.id.main_menu_playlist_load).setOnClickListener(v -> {
            hideSettingsDoesVisible();
            startActivity(new Intent(MetronomeActivity.this, PlaylistLoadActivity.class));
            selfStop = true;
        });
        findViewById(R.id.main_menu_song_save).setOnClickListener(view -> {
            hideSettingsDoesVisible();
            startActivity(new Intent(MetronomeActivity.this, SongSaveActivity.class));
            selfStop = true;
        });
        findViewById(R.id.main_menu_song_load).setOnClickListener(view -> {
            hideSettingsDoesVisible();
            startActivity(new Intent(MetronomeActivity.this, SongLoadActivity.class));
            selfStop = true;
        });

        findViewById(R.id.main_menu_about).setOnClickListener(view -> {
            hideSettingsDoesVisible();
            startActivity(new Intent(MetronomeActivity.this, AboutActivity.class));
            selfStop = true;
        });

        // finish() only requests closing, and the lifecycle callbacks run after this handler
        // returns. Ticking is therefore already switched off when onStop runs, and onStop takes
        // the full-exit path that disposes TickManager.
        findViewById(R.id.close).setOnClickListener(v -> {
            finish();
            hideSettingsDoesVisible();
            if (TickManager.GetInstance().IsActive()) {
                TickManager.GetInstance().SetActiv(false);
                findViewById(R.id.flasherDim).setVisibility(View.GONE);
                findViewById(R.id.flasherDim).setBackgroundColor(0x00FFFFFF);

            }
        });

        findViewById(R.id.main_menu_settings).setOnClickListener(view -> {
            hideSettingsDoesVisible();
            startActivity(new Intent(MetronomeActivity.this, PreferencesActivity.class));
            selfStop = true;
        });

        findViewById(R.id.buy_pro).setOnClickListener(view -> {
            hideSettingsDoesVisible();
            openProLink(MetronomeActivity.this);
            selfStop = true;
        });

        findViewById(R.id.more_apps).setOnClickListener(view -> {
            hideSettingsDoesVisible();
            openMarketLink(SAMSUNGAPPS_SELLER_DETAIL_6BWQ484MZ2, MARKET_SEARCH_Q_PUB_WELDEVO, MetronomeActivity.this);
            selfStop = true;
        });

        // When Const.isSamsung() is true, the shop icon uses the alternate-store image.
        if (pl.weldevo.netigenapi.Const.isSamsung()) {
            ((ImageView) findViewById(R.id.shop_icon)).setImageResource(R.drawable.samsung_icon);
        }

        // Opens a web page in a browser. When no browser handles the intent, it shows the same
        // toast as openMarketLink, without logging.
        findViewById(R.id.facebook).setOnClickListener(view -> {
            hideSettingsDoesVisible();
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setData(Uri.parse("http://www.social.example/sampledeveloper"));

            try {
                startActivity(intent);
            } catch (ActivityNotFoundException e) {
                Toast.makeText(getBaseContext(), getString(R.string.msg_browsernotfound), Toast.LENGTH_SHORT).show();
            }
            selfStop = true;
        });



        // Initial names. Unlike refreshDisplayedData, these lines leave the text untouched when
        // nothing is loaded.
        if ( TickManager.GetInstance().GetCurrentSong()!= null) ((TextView)findViewById( R.id.songNameTextView)).setText( TickManager.GetInstance().GetCurrentSong().GetName());
        if ( TickManager.GetInstance().GetCurrentPlaylist()!= null)((TextView)findViewById( R.id.playlistNameTextView)).setText( TickManager.GetInstance().GetCurrentPlaylist().toString());

        Button tempoTap = findViewById(R.id.TempoTap);
        tempoTap.setBackgroundResource(getResID("tap_background"));
        LinearLayout.LayoutParams lpTap = (LinearLayout.LayoutParams) tempoTap.getLayoutParams();
        // Same sizing rules as the play button, except the old skin uses 0.5 of the width: width
        // 1080 gives 540 × 357 px.
        if (newLayout) {
            lpTap.height = lpTap.width = (int) (viewHeight * 0.34f);
        } else if (viewHeight / 3 > width / 2 / 1.51f) {
            lpTap.height = (int) (width * 0.5f / 1.51f);
            lpTap.width = (int) (width * 0.5f);
        }
        tempoTap.setLayoutParams(lpTap);
        // Tap tempo: the gap between this tap and the previous one becomes the beat interval when
        // it lies strictly between 0 and 5000 ms. For example, taps 500 ms apart pass 500 to
        // SetTempoDelay. The first tap, or a gap of 5 s or more, only records the time, so the
        // next tap starts a new measurement.
        tempoTap.setOnClickListener(v -> {
            hideSettingsDoesVisible();
            scaleAnimation(v);
            if (lastTap != null) {
                long diff = Calendar.getInstance().getTimeInMillis() - lastTap.getTimeInMillis();
                if (diff > 0 && diff < 5000) {
                    // w porzadku i mozna przypisac;
                    TickManager.GetInstance().SetTempoDelay( diff);
                    refreshTempoDisplay();
                }
            }
            lastTap = Calendar.getInstance();
        });

        ((SeekBar) findViewById(R.id.TempoSeekBar)).setMax(220);//ponad 200 bpm
        // The tempo seek bar runs from 0 to 220 and is offset by 20 in both directions, so it
        // covers 20 to 240 bpm; 120 bpm sits at progress 100.
        Button tempoPlus = findViewById(R.id.TempoPlus);

        // Each click steps the tempo up by one; holding the button repeats the step through
        // tempoPlusTask.
        tempoPlus.setOnClickListener(v -> {
            scaleAnimation(v);
            hideSettingsDoesVisible();
            TickManager.GetInstance().SetTempoBpm(TickManager.GetInstance().GetTempo() + 1);
            refreshTempoDisplay();
        });

		// The old skin sizes plus and minus to 19% of the width, by that divided by 1.51 (width
		// 1080 gives 205 × 135 px). The new skin only swaps the background.
		LinearLayout.LayoutParams lpPlus = (LinearLayout.LayoutParams) tempoPlus.getLayoutParams();
		if (newLayout) {
		    tempoPlus.setBackgroundResource(R.drawable.plus_new);
        } else if (viewHeight / 3 > width / 2 / 1.51f) {
            lpPlus.height = (int) (width * 0.19f / 1.51f);
            lpPlus.width = (int) (width * 0.19f);
        }
		tempoPlus.setLayoutParams(lpPlus);
		// Press-and-hold repeat: ACTION_DOWN schedules tempoPlusTask 100 ms later, and the task
		// reposts itself every 100 ms, so a one-second hold adds about 10 steps. Up or cancel
		// removes the pending task. Returning false leaves the view's normal click handling in
		// place.
		tempoPlus.setOnTouchListener((v, event) -> {
            int action = event.getAction();
            int dt = 100;
            if (action == MotionEvent.ACTION_DOWN) {
                tempoPlusHandler.removeCallbacks(tempoPlusTask);
                tempoPlusHandler.postAtTime(tempoPlusTask, SystemClock.uptimeMillis() + dt);
            } else if (action == MotionEvent.ACTION_UP) {
                tempoPlusHandler.removeCallbacks(tempoPlusTask);
            } else if (action == MotionEvent.ACTION_CANCEL) {
                tempoPlusHandler.removeCallbacks(tempoPlusTask);
            }
            return false;
        });
        Button tempoMinus = findViewById(R.id.TempoMinus);
        LinearLayout.LayoutParams lpMinus = (LinearLayout.LayoutParams) tempoMinus.getLayoutParams();

        if (newLayout) {
            tempoMinus.setBackgroundResource(R.drawable.minus_new);
        } else if (viewHeight / 3 > width / 2 / 1.51f) {
            lpMinus.height = (int) (width * 0.19f / 1.51f);
            lpMinus.width = (int) (width * 0.19f);
        }
        tempoMinus.setLayoutParams(lpMinus);
        // Mirror of the plus handling, driving tempoMinusTask.
        tempoMinus.setOnTouchListener((v, event) -> {
            int action = event.getAction();
            int dt = 100;
            if (action == MotionEvent.ACTION_DOWN) {
                tempoMinusHandler.removeCallbacks(tempoMinusTask);
                tempoMinusHandler.postAtTime(tempoMinusTask, SystemClock.uptimeMillis() + dt);
            } else if (action == MotionEvent.ACTION_UP) {
                tempoMinusHandler.removeCallbacks(tempoMinusTask);
            } else if (action == MotionEvent.ACTION_CANCEL) {
                tempoMinusHandler.removeCallbacks(tempoMinusTask);
            }
            return false;
        });


        tempoMinus.setOnClickListener(v -> {
            scaleAnimation(v);
            hideSettingsDoesVisible();
            TickManager.GetInstance().SetTempoBpm(TickManager.GetInstance().GetTempo() - 1);
            refreshTempoDisplay();
        });

        ((SeekBar) findViewById(R.id.TempoSeekBar)).setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {}
            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {}
            // Only user drags are applied. The progress set by refreshTempoDisplay arrives with
            // fromUser false and is ignored, which keeps the two from calling each other in a
            // loop.
            @Override
            public void onProgressChanged(SeekBar seekBar,
                                          int progress, boolean fromUser) {
                if (fromUser){
                    hideSettingsDoesVisible();
                    TickManager.GetInstance().SetTempoBpm(progress + 20);
                    refreshTempoDisplay();
                }
            }
        });
        refreshTempoDisplay();
        //time signature
        String[] values = new String[21];
        // Numerator choices run from 1 to 21; position p means p + 1 beats per bar.
        for (int i=0; i< 21; i++){
            values[i] = "" + (i+1);
        }
        findViewById(R.id.spinnerMetrumUpper).setClickable(true);
        ((Spinner) findViewById(R.id.spinnerMetrumUpper)).setAdapter(new MetrumAdapter( (Spinner) findViewById(R.id.spinnerMetrumUpper), MetronomeActivity.this, android.R.layout.simple_spinner_item, values));
        // A touch marks the next selection as the user's by clearing both guards.
        findViewById(R.id.spinnerMetrumUpper).setOnTouchListener((v, event) -> {
            listenersToFire = 0;
            redraw = false;
            return false;
        });

        ((Spinner) findViewById(R.id.spinnerMetrumUpper)).setOnItemSelectedListener(new Spinner.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parentView, View selectedItemView, int position, long id) {
                // Swallows callbacks caused by adapter setup or programmatic selection. The
                // counter is decremented even when only redraw caused the skip, so it can go below
                // zero, and that still counts as nothing left to swallow.
                if (listenersToFire > 0 || redraw) {
                    listenersToFire--;
                    return;
                }

                hideSettingsDoesVisible();
                // Replaces the bar split with a single group of position + 1 beats; for example,
                // position 6 (label "7") passes {7}.
                TickManager.GetInstance().SetBarSplit(new int[]{position+1});
            }

            @Override
            public void onNothingSelected(AdapterView<?> parentView) {
            }

        });
        // Entries of the lower spinner are matched by position, not by their text; the listener
        // below maps each position to a note value.
        findViewById(R.id.spinnerMetrumLower).setClickable(true);
        ((Spinner) findViewById(R.id.spinnerMetrumLower)).setAdapter(new MetrumAdapter( (Spinner) findViewById(R.id.spinnerMetrumLower), MetronomeActivity.this, android.R.layout.simple_spinner_item, new String[]{"1", "2" , "4", "8", "16" }));
        findViewById(R.id.spinnerMetrumLower).setOnTouchListener((v, event) -> {
            listenersToFire = 0;
            redraw = false;
            return false;
        });

        ((Spinner) findViewById(R.id.spinnerMetrumLower)).setOnItemSelectedListener(new Spinner.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parentView, View selectedItemView, int position, long id) {
                // Same guards as the upper spinner, tested the other way round.
                if (listenersToFire <= 0 && !redraw) {
                    hideSettingsDoesVisible();
                    // Position 0 maps to note 64 and so on down to position 4 for note 4. The
                    // sounds are then regenerated, and the subdivision spinner is rebuilt because
                    // its choices depend on the note value.
                    switch (position) {
                        case 0:
                            TickManager.GetInstance().SetMetrumNote(64);
                            break;
                        case 1:
                            TickManager.GetInstance().SetMetrumNote(32);
                            break;
                        case 2:
                            TickManager.GetInstance().SetMetrumNote(16);
                            break;
                        case 3:
                            TickManager.GetInstance().SetMetrumNote(8);
                            break;
                        case 4:
                            TickManager.GetInstance().SetMetrumNote(4);
                            break;
                    }
                    TickManager.GetInstance().generateSoundsSet();
                    refreshSubdivisionDisplay();
                } else {
                    listenersToFire--;
                }
            }


            @Override
            public void onNothingSelected(AdapterView<?> parentView) {
            }

        });

        findViewById(R.id.barDivision).setOnClickListener(view -> {
            hideSettingsDoesVisible();
            startActivity(new Intent(MetronomeActivity.this, BarSplitBoxesActivity.class));
            selfStop = true;
        });

        final Spinner split = findViewById(R.id.SubdivisionSpinner);
        // Compact subdivision button: it swaps itself for the spinner, resets the choice to 0
        // while redraw is raised, clears the guards and opens the spinner's list at once.
        findViewById(R.id.SubdivisionButton).setOnClickListener(view -> {
            hideSettingsDoesVisible();
            redraw = true;
            findViewById(R.id.SubdivisionSpinner).setVisibility(View.VISIBLE);
            findViewById(R.id.SubdivisionButton).setVisibility(View.GONE);
            split.setSelection(0);
            findViewById(R.id.SubdivisionSpinner).invalidate();
            listenersToFire=0;
            redraw = false;
            findViewById(R.id.SubdivisionSpinner).performClick();
        });
        // Touching the spinner also clears the guards. It returns false so the spinner still
        // handles the touch.
        findViewById(R.id.SubdivisionSpinner).setOnTouchListener((view, motionEvent) -> {
            hideSettingsDoesVisible();
            redraw = true;
            findViewById(R.id.SubdivisionSpinner).setVisibility(View.VISIBLE);
            findViewById(R.id.SubdivisionButton).setVisibility(View.GONE);
            listenersToFire=0;
            redraw = false;
            return false;
        });

        // Not guarded by redraw or listenersToFire: every selection, programmatic ones included,
        // is written to TickManager and regenerates the sound set. Choice 0 collapses the spinner
        // back into the button.
        split.setOnItemSelectedListener(new Spinner.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parentView, View selectedItemView, int position, long id) {

                TickManager.GetInstance().SetSubdivision(position);
                TickManager.GetInstance().generateSoundsSet();
                if (position == 0) {
                    findViewById(R.id.SubdivisionSpinner).setVisibility(View.GONE);
                    findViewById(R.id.SubdivisionButton).setVisibility(View.VISIBLE);
                } else {
                    findViewById(R.id.SubdivisionSpinner).setVisibility(View.VISIBLE);
                    findViewById(R.id.SubdivisionButton).setVisibility(View.GONE);
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parentView) {
            }

        });
// Restore preferences
        SharedPreferences app_settings = PreferenceManager.getDefaultSharedPreferences(this);
        ((SeekBar) findViewById(R.id.seekBarVolume)).setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // User moves store the value under "sound_volume", then pass it to TickManager by
                // reading it back, with 50 as the default. apply() writes to disk later but
                // updates the in-memory preferences at once, so the read-back sees the new value.
                // The setProgress after this listener arrives with fromUser false and writes
                // nothing.
                if (fromUser){
                    hideSettingsDoesVisible();
                    // We need an Editor object to make preference changes.
                    // All objects are from android.context.Context
                    SharedPreferences.Editor editor = app_settings.edit();
                    editor.putInt("sound_volume", progress);
                    editor.apply();
                    TickManager.GetInstance().SetVolume(app_settings.getInt("sound_volume", 50));
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });
        ((SeekBar) findViewById(R.id.seekBarVolume)).setProgress(app_settings.getInt("sound_volume", 50));

        // init ends by claiming _instance again.
        _instance = this;
    }

    /**
     * Resolves a drawable by name, adding the "_new" suffix for the new skin, so "tap_background"
     * becomes "tap_background_new". getIdentifier returns 0 when no drawable of that name exists.
     */
    private int getResID(String name) {
        return TickManager.preferencesData.isNewSkin() ? getResources().getIdentifier(name + "_new", "drawable", getPackageName())
                : getResources().getIdentifier(name, "drawable", getPackageName());
    }

    /**
     * Created with the activity on the UI thread, so the repeat task runs there and may touch
     * views.
     */
    private Handler tempoPlusHandler = new Handler();
    /**
     * Each run steps the tempo up by 1, redraws it and posts itself again 100 ms later, until the
     * touch listener removes it.
     */
    private Runnable tempoPlusTask = new Runnable() {
        @Override
        public void run() {
            TickManager.GetInstance().SetTempoBpm(TickManager.GetInstance().GetTempo() + 1);
            refreshTempoDisplay();
            tempoPlusHandler.postAtTime(this, SystemClock.uptimeMillis() + 100);
        }
    };

    private Handler tempoMinusHandler = new Handler();
    /**
     * Mirror of tempoPlusTask, stepping down by 1 every 100 ms.
     */
    private Runnable tempoMinusTask = new Runnable() {
        @Override
        public void run() {
            TickManager.GetInstance().SetTempoBpm(TickManager.GetInstance().GetTempo() -1);
            refreshTempoDisplay();
            tempoMinusHandler.postAtTime(this, SystemClock.uptimeMillis() + 100);
        }
    };

    /** Odswieza wyswietlacz tempa. */
    private void refreshTempoDisplay(){
        ((TextView)findViewById (R.id.tempoValueTextView)).setText("" + TickManager.GetInstance().GetTempo());
        ((SeekBar)findViewById (R.id.TempoSeekBar)).setProgress(TickManager.GetInstance().GetTempo() -20);
        // Picks one of ten description strings using the upper bounds 40, 60, 66, 76, 108, 120,
        // 132, 168 and 200. For example, 100 bpm falls under 108 and gets tempo5, while 240 passes
        // every bound and gets tempo10.
        if (TickManager.GetInstance().GetTempo() <=40) {
            ((TextView)findViewById (R.id.tempoDescriptionTextView)).setText(R.string.tempo1);
        } else if (TickManager.GetInstance().GetTempo() <=60) {
            ((TextView)findViewById (R.id.tempoDescriptionTextView)).setText(R.string.tempo2);
        } else if (TickManager.GetInstance().GetTempo() <=66) {
            ((TextView)findViewById (R.id.tempoDescriptionTextView)).setText(R.string.tempo3);
        }else if (TickManager.GetInstance().GetTempo() <=76) {
            ((TextView)findViewById (R.id.tempoDescriptionTextView)).setText(R.string.tempo4);
        }else if (TickManager.GetInstance().GetTempo() <=108) {
            ((TextView)findViewById (R.id.tempoDescriptionTextView)).setText(R.string.tempo5);
        }else if (TickManager.GetInstance().GetTempo() <=120) {
            ((TextView)findViewById (R.id.tempoDescriptionTextView)).setText(R.string.tempo6);
        }else if (TickManager.GetInstance().GetTempo() <=132) {
            ((TextView)findViewById (R.id.tempoDescriptionTextView)).setText(R.string.tempo7);
        }else if (TickManager.GetInstance().GetTempo() <=168) {
            ((TextView)findViewById (R.id.tempoDescriptionTextView)).setText(R.string.tempo8);
        }else if (TickManager.GetInstance().GetTempo() <=200) {
            ((TextView)findViewById (R.id.tempoDescriptionTextView)).setText(R.string.tempo9);
        }else {
            ((TextView)findViewById (R.id.tempoDescriptionTextView)).setText(R.string.tempo10);
        }
    }
    /** Ustawia selection w spinerze podzialu i ustawia odpowiednie wartosci. */
    private void refreshSubdivisionDisplay() {

        // The number of subdivision choices depends on the note value: 2 for 4, 4 for 8, and 6 for
        // 16, 32 and 64. The adapter is replaced only when its item count differs, so moving
        // between 16, 32 and 64 keeps it. Its rows still change because SubdivisionAdapter reads
        // the note value whenever it draws. Other note values keep whatever adapter is already
        // set.
        switch (TickManager.GetInstance().GetMetrumNote()) {
            case 4:
                if (((Spinner)findViewById(R.id.SubdivisionSpinner)).getCount() != 2) {
                    ((Spinner) findViewById(R.id.SubdivisionSpinner)).setAdapter(new SubdivisionAdapter(MetronomeActivity.this, R.layout.spinner_subdivison, new String[]{"0", "1" }));
                }
                break;
            case 8:
                if (((Spinner)findViewById(R.id.SubdivisionSpinner)).getCount()!= 4) {
                    ((Spinner) findViewById(R.id.SubdivisionSpinner)).setAdapter(new SubdivisionAdapter(MetronomeActivity.this, R.layout.spinner_subdivison, new String[]{"0", "1" , "2", "3" }));
                }
                break;
            case 16:
                if (((Spinner)findViewById(R.id.SubdivisionSpinner)).getCount() != 6) {
                    ((Spinner) findViewById(R.id.SubdivisionSpinner)).setAdapter(new SubdivisionAdapter(MetronomeActivity.this, R.layout.spinner_subdivison, new String[]{"0", "1" , "2", "3", "4", "5" }));
                }
                break;
            case 32:
                if (((Spinner)findViewById(R.id.SubdivisionSpinner)).getCount() != 6) {
                    ((Spinner) findViewById(R.id.SubdivisionSpinner)).setAdapter(new SubdivisionAdapter(MetronomeActivity.this, R.layout.spinner_subdivison, new String[]{"0", "1" , "2", "3", "4", "5" }));
                }
                break;
            case 64:
                if (((Spinner)findViewById(R.id.SubdivisionSpinner)).getCount() != 6) {
                    ((Spinner) findViewById(R.id.SubdivisionSpinner)).setAdapter(new SubdivisionAdapter(MetronomeActivity.this, R.layout.spinner_subdivison, new String[]{"0", "1" , "2", "3", "4", "5" }));
                }
                break;
        }
        ((Spinner) findViewById(R.id.SubdivisionSpinner)).setSelection(TickManager.GetInstance().GetSubdivision());
        // Subdivision 0 shows the compact button in place of the spinner.
        if (TickManager.GetInstance().GetSubdivision() == 0) {
            findViewById(R.id.SubdivisionSpinner).setVisibility(View.GONE);
            findViewById(R.id.SubdivisionButton).setVisibility(View.VISIBLE);
        } else {
            findViewById(R.id.SubdivisionSpinner).setVisibility(View.VISIBLE);
            findViewById(R.id.SubdivisionButton).setVisibility(View.GONE);
        }
    }

    /**
     * Short press pulse, on the new skin only: the view scales about its centre from 0.975 to
     * 1.025 over 30 ms.
     */
    void scaleAnimation(View v) {
        if (!TickManager.preferencesData.isNewSkin()) return;

        ScaleAnimation a = new ScaleAnimation(1 - resizeScale/2, 1 + resizeScale/2, 1- resizeScale/2, 1 + resizeScale/2, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        a.setDuration(30);
        v.startAnimation(a);
    }

    /**
     * Row 0 of the table holds the old-skin icons and row 1 the new-skin icons. The instrument
     * index picks the column, so it must stay within 0 to 3. Only the image view for the active
     * skin is shown.
     */
    void refreshSoundImage() {
        final int[][] sounds = new int[][]{
                new int[]{R.drawable.ikony_dzwiekow_beep_2, R.drawable.ikony_dzwiekow_metronom_2, R.drawable.ikony_dzwiekow_dzwonek_2, R.drawable.ikony_dzwiekow_drewno_2}, //old_skin
                new int[]{R.drawable.ikony_dzwiekow_beep, R.drawable.ikony_dzwiekow_metronom, R.drawable.ikony_dzwiekow_dzwonek, R.drawable.ikony_dzwiekow_drewno}, //new skin
        };

        ImageView img_new = findViewById(R.id.main_sound_change_new);
        ImageView img_old = findViewById(R.id.main_sound_change_old);
        if (TickManager.preferencesData.isNewSkin()) {
            findViewById(R.id.old_layout).setVisibility(View.GONE);
            img_old.setVisibility(View.GONE);
            img_new.setImageResource(sounds[1][TickManager.GetInstance().GetInstrument()]);
            img_new.setVisibility(View.VISIBLE);
        } else {
            findViewById(R.id.old_layout).setVisibility(View.VISIBLE);
            img_new.setVisibility(View.GONE);
            img_old.setImageResource(sounds[0][TickManager.GetInstance().GetInstrument()]);
            img_old.setVisibility(View.VISIBLE);
        }
    }

    /** \brief asynchroniczne zadanie przy obsludze blysku
     *
     */
    class FlashTask extends AsyncTask <Void, Void, Object> {

        /**
         * Shows the overlays on the UI thread before the background step. doInBackground only
         * sleeps 1 ms, and onPostExecute hides the flasher again, so each flash lasts about that
         * round trip. All view access goes through GetInstance() and is skipped when it returns
         * null.
         */
        @Override
        protected void onPreExecute() {
            if (GetInstance() != null) {
                if (TickManager.GetInstance().GetFlashActive() > 0) {

                    GetInstance().findViewById(R.id.flasherDim).setVisibility(View.VISIBLE);
                    GetInstance().findViewById(R.id.flasher).setVisibility(View.VISIBLE);
                    // Flash modes 0 to 10 each pick one fixed background color for the flasher;
                    // any other mode keeps the previous color.
                    switch (TickManager.GetInstance().GetFlashMode()) {
                        case 0: GetInstance().findViewById(R.id.flasher).setBackgroundColor(0x55555555);  break;
                        case 1: GetInstance().findViewById(R.id.flasher).setBackgroundColor(0x66666666);  break;
                        case 2: GetInstance().findViewById(R.id.flasher).setBackgroundColor(0x77777777);  break;
                        case 3: GetInstance().findViewById(R.id.flasher).setBackgroundColor(0x88888888);  break;
                        case 4: GetInstance().findViewById(R.id.flasher).setBackgroundColor(0x99999999);  break;
                        case 5: GetInstance().findViewById(R.id.flasher).setBackgroundColor(0xAAAAAAAA);  break;
                        case 6: GetInstance().findViewById(R.id.flasher).setBackgroundColor(0xBBBBBBBB);  break;
                        case 7: GetInstance().findViewById(R.id.flasher).setBackgroundColor(0xCCCCCCCC);  break;
                        case 8: GetInstance().findViewById(R.id.flasher).setBackgroundColor(0xDDDDDDDD);  break;
                        case 9: GetInstance().findViewById(R.id.flasher).setBackgroundColor(0xEEEEEEEE);  break;
                        case 10: GetInstance().findViewById(R.id.flasher).setBackgroundColor(0xFFFFFFFF);  break;
                    }
                } else {
                    // If flashing was switched off between the tick and this task, the dim overlay
                    // is hidden instead.
                    GetInstance().findViewById(R.id.flasherDim).setVisibility(View.GONE);
                }
            }
        }

        @Override
        protected void onPostExecute(Object arg) {
            if (GetInstance()!= null)
                GetInstance().findViewById(R.id.flasher).setVisibility(View.GONE);
        }

        @Override
        protected Object doInBackground(Void... params) {
            try {
                Thread.sleep(1);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            return new Object();
        }
    }

    /*spinner helping class*/
    public class MetrumAdapter extends ArrayAdapter<String>{
        /**
         * Labels for the drop-down rows; this is the same array the adapter holds as its data.
         */
        String [] headers;
        /**
         * The spinner whose current selection decides which row's radio button is checked.
         */
        Spinner spinner;

        public MetrumAdapter( Spinner s, Context context, int textViewResourceId, String[] objects) {
            super(context, textViewResourceId, objects);
            spinner =s;
            headers = objects;
        }
        /**
         * Inflates a fresh text-and-radio row on every call, without reusing convertView. The
         * radio is checked only on the row matching the spinner's selected position.
         */
        @Override
        public View getDropDownView(final int position, View convertView,ViewGroup parent) {
            View v = getLayoutInflater().inflate(R.layout.spinner_singletextandradio, parent, false);

            final TextView t = v
                    .findViewById(R.id.spinner_singletextandradio_text);

            t.setText(headers[position]);

            RadioButton rb = v.findViewById(R.id.spinner_singletextandradio_radio);
            rb.setChecked(spinner.getSelectedItemPosition() == position);

            return v;
        }
        /**
         * The closed spinner uses ArrayAdapter's default single-text view.
         */
        @Override
        public View getView(int position, View convertView,ViewGroup parent) {
            return super.getView(position, convertView, parent);
        }
    }

    /*spinner helping class*/
    public class SubdivisionAdapter extends ArrayAdapter<String>{
        public SubdivisionAdapter( Context context, int textViewResourceId, String[] objects) {
            super(context, textViewResourceId, objects);

        }
        /**
         * Drop-down rows pair an icon and a label chosen by the current note value. The array
         * lengths (2, 4, 6, 6 and 6) match the item counts refreshSubdivisionDisplay gives the
         * adapter, so positions stay inside them.
         */
        @Override
        public View getDropDownView(final int position, View convertView,ViewGroup parent) {
            View v = getLayoutInflater().inflate(R.layout.spinner_imagesingletext, parent, false);

            final ImageView img = v
                    .findViewById(R.id.spinner_imagesingletext_image);

            final TextView t = v
                    .findViewById(R.id.spinner_imagesingletext_header);

            int imgs[]=null;
            int txt[]=null;
            switch (TickManager.GetInstance().GetMetrumNote())
            {

                case 4:
                    txt = new int[] { R.string.subDivNone,  R.string.subDiv_4_1};
                    imgs = new int[] { R.drawable.note_none, R.drawable.note_2x32};
                    break;
                case 8:
                    txt = new int[] { R.string.subDivNone,  R.string.subDiv_3_1, R.string.subDiv_3_2, R.string.subDiv_3_3};
                    imgs = new int[] { R.drawable.note_none, R.drawable.note_2x16, R.drawable.note_3x16, R.drawable.note_4x32};
                    break;
                case 16:
                    txt = new int[] { R.string.subDivNone,  R.string.subDiv_2_1, R.string.subDiv_2_2, R.string.subDiv_2_3, R.string.subDiv_2_4, R.string.subDiv_2_5};
                    imgs = new int[] { R.drawable.note_none, R.drawable.note_2x8, R.drawable.note_3x8, R.drawable.note_4x16, R.drawable.note_5x16, R.drawable.note_6x16};
                    break;

                case 32:
                    txt = new int[] { R.string.subDivNone,  R.string.subDiv_1_1, R.string.subDiv_1_2, R.string.subDiv_1_3, R.string.subDiv_1_4, R.string.subDiv_1_5};
                    imgs = new int[] { R.drawable.note_none, R.drawable.note_2x4, R.drawable.note_3x4, R.drawable.note_4x8, R.drawable.note_5x8, R.drawable.note_6x8};
                    break;
                case 64:
                    txt = new int[] { R.string.subDivNone,  R.string.subDiv_0_1, R.string.subDiv_0_2, R.string.subDiv_0_3, R.string.subDiv_0_4, R.string.subDiv_0_5};
                    imgs = new int[] { R.drawable.note_none, R.drawable.note_2x2,R.drawable.note_3x2, R.drawable.note_4x4, R.drawable.note_5x4, R.drawable.note_6x4};
                    break;

            }

            img.setImageResource(imgs[position]);
            t.setText(getText(txt[position]));

            return v;
        }
        /**
         * The closed spinner shows only the icon for the selected subdivision, taken from the same
         * tables as the drop-down.
         */
        @Override
        public View getView(int position, View convertView,ViewGroup parent) {
            View v = getLayoutInflater().inflate(R.layout.spinner_subdivison_pureimage, parent, false);

            final ImageView img = v
                    .findViewById(R.id.spinner_subdivision_image);

            int imgs[]=null;

            switch (TickManager.GetInstance().GetMetrumNote())
            {
                case 4:
                    imgs = new int[] { R.drawable.note_none, R.drawable.note_2x32};
                    break;
                case 8:
                    imgs = new int[] { R.drawable.note_none, R.drawable.note_2x16, R.drawable.note_3x16, R.drawable.note_4x32};
                    break;
                case 16:
                    imgs = new int[] { R.drawable.note_none, R.drawable.note_2x8, R.drawable.note_3x8, R.drawable.note_4x16, R.drawable.note_5x16, R.drawable.note_6x16};
                    break;

                case 32:
                    imgs = new int[] { R.drawable.note_none, R.drawable.note_2x4, R.drawable.note_3x4, R.drawable.note_4x8, R.drawable.note_5x8, R.drawable.note_6x8};
                    break;
                case 64:
                    imgs = new int[] { R.drawable.note_none, R.drawable.note_2x2, R.drawable.note_3x2, R.drawable.note_4x4, R.drawable.note_5x4, R.drawable.note_6x4};
                    break;

            }

            img.setImageResource(imgs[position]);
            return v;
        }
    }

    /**
     * Rounds dp × density; for example, 2 dp at density 2.625 is 5.25, which gives 5 px.
     */
    public int dpToPx(int dp) {
        float density = getApplicationContext().getResources().getDisplayMetrics().density;
        return Math.round(dp * density);
    }

    /**
     * Same layout that init sets for the old skin.
     */
    @Override
    public int getContentViewID() {
        return R.layout.main;
    }

    /**
     * Same container that init sizes to the banner height.
     */
    @Override
    public RelativeLayout getBannerRelativeLayout() {
        return (RelativeLayout) findViewById(R.id.adsLayout);
    }

    @Override
    public String getAdmobAppID() {
        return "YOUR_ADMOB_APP_ID";
    }

    @Override
    public String getBannerId() {
        return "YOUR_BANNER_AD_UNIT_ID";
    }

    @Override
    public String getFullScreenId(){
        return "YOUR_FULLSCREEN_AD_UNIT_ID";
    }

    @Override
    public boolean isMultiFullScreenApp() {
        return true;
    }
}
