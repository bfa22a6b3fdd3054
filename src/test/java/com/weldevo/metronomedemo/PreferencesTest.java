/*
 * Robolectric tests cover the settings and about screens and the persisted state of TickManager.
 * open and leave move between the metronome and another screen in the order Android uses: the
 * metronome is paused, the new screen is created and resumed, and then the metronome is stopped.
 * On the way back the screen is paused, the metronome is restarted and resumed, and only then is
 * the screen stopped and destroyed. Tests change controls on the settings screen, leave it, and
 * then check TickManager, the metronome's views, the vibrator pattern or the intent that was
 * started. Process-wide state that a test changes (a system property, the default locale,
 * MetronomeActivity.isVibro) is put back in finally blocks.
 */
package com.weldevo.metronomedemo;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Vibrator;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Spinner;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAudioTrack;
import org.robolectric.shadows.ShadowToast;

import java.util.Locale;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

public class PreferencesTest extends AppTest {

    /**
     * The metronome screen, built fresh before every test; open and leave pause, stop and restart
     * it.
     */
    private ActivityController<MetronomeActivity> metronome;

    @Before
    public void startMetronome() {
        metronome = Robolectric.buildActivity(MetronomeActivity.class).setup();
    }

    /** Clicks a button of the metronome screen and starts, over it, the screen it asked for. */
    private <T extends Activity> ActivityController<T> open(int button, Class<T> cls) {
        metronome.get().findViewById(button).performClick();
        Intent intent = shadowOf(metronome.get()).getNextStartedActivity();
        // Fails at once if the button started a screen other than cls.
        assertEquals(cls.getName(), intent.getComponent().getClassName());
        metronome.pause();
        ActivityController<T> screen = Robolectric.buildActivity(cls, intent).setup();
        metronome.stop();
        idle(0);
        return screen;
    }

    /**
     * Returns from the screen to the metronome in the reverse order of open, so the metronome is
     * resumed before the screen is destroyed.
     */
    private void leave(ActivityController<?> screen) {
        screen.pause();
        metronome.restart().resume();
        screen.stop().destroy();
        idle(0);
    }

    /**
     * Sends one right-arrow key press to a seek bar, moving it up by one key step, as a keypad
     * user would.
     */
    private static void stepRight(Activity screen, int seekBar) {
        screen.findViewById(seekBar).onKeyDown(KeyEvent.KEYCODE_DPAD_RIGHT,
                new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_RIGHT));
    }

    @Test
    public void settingsReachTheMetronome() {
        ActivityController<PreferencesActivity> settings = open(R.id.main_menu_settings, PreferencesActivity.class);
        Activity screen = settings.get();

        screen.findViewById(R.id.preferences_accent).performClick();
        screen.findViewById(R.id.preferences_flash).performClick();
        stepRight(screen, R.id.preferences_flash_power);
        ((Spinner) screen.findViewById(R.id.preferences_instrument_pack)).setSelection(1);
        // Accent and flash are toggled, flash power is stepped once and the second instrument is
        // picked, so each value checked below is 1.
        idle(0);
        leave(settings);

        TickManager ticks = TickManager.GetInstance();
        assertEquals(1, ticks.GetAccentMode());
        assertEquals(1, ticks.GetFlashActive());
        assertEquals(1, ticks.GetFlashMode());
        assertEquals(1, ticks.GetInstrument());
        assertEquals(screen.getString(R.string.toast_setting_saved), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void theFirstInstrumentPickedAfterComingBackCounts() {
        // Robolectric reads this property when spinners select items; it is cleared in finally so
        // that other tests run without it.
        System.setProperty("robolectric.useRealSpinnerSelection", "true");
        try {
            ActivityController<PreferencesActivity> settings = open(R.id.main_menu_settings, PreferencesActivity.class);
            settings.pause().stop();
            settings.restart().resume();
            idle(0);
            ((Spinner) settings.get().findViewById(R.id.preferences_instrument_pack)).setSelection(2);
            idle(0);
            // The first pick made after a pause, stop, restart and resume of the settings screen
            // still reaches TickManager.
            assertEquals(2, TickManager.GetInstance().GetInstrument());
        } finally {
            System.clearProperty("robolectric.useRealSpinnerSelection");
        }
    }

    /**
     * Picks a skin on the settings screen and returns; as the next test checks, this rebuilds the
     * metronome's views.
     */
    private void chooseSkin(int position) {
        ActivityController<PreferencesActivity> settings = open(R.id.main_menu_settings, PreferencesActivity.class);
        ((Spinner) settings.get().findViewById(R.id.preferences_skin_pack)).setSelection(position);
        idle(0);
        leave(settings);
    }

    @Test
    public void otherSkinSetsTheMetronomeScreenUpAgain() {
        // Held so the test can prove that a new skin inflates a new play button instead of reusing
        // this one.
        View newSkinPlay = metronome.get().findViewById(R.id.play);
        chooseSkin(1);
        MetronomeActivity screen = metronome.get();
        assertNotSame(newSkinPlay, screen.findViewById(R.id.play));
        assertEquals(View.VISIBLE, screen.findViewById(R.id.line1).getVisibility());
        assertEquals(View.VISIBLE, screen.findViewById(R.id.main_sound_change_old).getVisibility());

        // Going back to skin 0 hides the old skin's rows again on the same activity.
        chooseSkin(0);
        assertEquals(View.GONE, screen.findViewById(R.id.line1).getVisibility());
        assertEquals(View.VISIBLE, screen.findViewById(R.id.main_sound_change_new).getVisibility());
        assertEquals(View.GONE, screen.findViewById(R.id.old_layout).getVisibility());
    }

    @Test
    public void vibrationShiftIsStoredAndUsedByTheMetronomeVibration() throws Exception {
        ActivityController<PreferencesActivity> settings = open(R.id.main_menu_settings, PreferencesActivity.class);
        // One step right moves the vibration shift to 110 ms, which is shown at the end of the
        // label.
        stepRight(settings.get(), R.id.preferences_vibrationSeekBar);
        assertTrue(text(settings.get(), R.id.preferences_vibra_text).endsWith(": 110 ms"));
        leave(settings);

        MetronomeActivity screen = metronome.get();
        screen.findViewById(R.id.main_toggle_vibro).performClick();
        // The latch counts two audio writes from the playing metronome; the second one stops it
        // with SetActiv(false), and await waits up to ten seconds for that.
        CountDownLatch writes = new CountDownLatch(2);
        ShadowAudioTrack.OnAudioDataWrittenListener listener = (track, data, format) -> {
            writes.countDown();
            if (writes.getCount() == 0) TickManager.GetInstance().SetActiv(false);
        };
        ShadowAudioTrack.addAudioDataListener(listener);
        try {
            screen.findViewById(R.id.play).performClick();
            assertTrue(writes.await(10, TimeUnit.SECONDS));
        } finally {
            ShadowAudioTrack.removeAudioDataListener(listener);
        }
        idle(0);
        Vibrator vibrator = (Vibrator) screen.getSystemService(Context.VIBRATOR_SERVICE);
        // The pattern starts with the 110 ms shift chosen above.
        assertArrayEquals(new long[] { 110, 40 }, shadowOf(vibrator).getPattern());
    }

    @Test
    public void oldSkinHidesTheVibrationToggleWithoutAVibrator() {
        try {
            // With no vibrator reported, the old skin hides the vibration row.
            shadowOf((Vibrator) metronome.get().getSystemService(Context.VIBRATOR_SERVICE)).setHasVibrator(false);
            chooseSkin(1);
            assertEquals(View.VISIBLE, metronome.get().findViewById(R.id.line1).getVisibility());
            assertEquals(View.GONE, metronome.get().findViewById(R.id.vibroLayout).getVisibility());
        } finally {
            // isVibro is static and outlives this test, so it is set back to true for the tests
            // that follow.
            MetronomeActivity.isVibro = true;
        }
    }

    @Test
    public void metronomeSettingsLastUntilTickManagerIsMadeAgain() {
        // Each value is set through TickManager; after the singleton is disposed, GetInstance has
        // to build a new one, which must read the values back.
        TickManager ticks = TickManager.GetInstance();
        ticks.SetTempoBpm(132);
        ticks.SetVolume(30);
        ticks.SetVibroMode(1);
        ticks.SetFlashActive(1);
        ticks.SetFlashMode(7);
        ticks.SetInstrument(1);
        ticks.SetAccentMode(1);
        ticks.SetBarSplit(new int[] { 3, 2 });
        ticks.SetMetrumNote(8);
        ticks.SetSubdivision(2);
        metronome.pause().stop();
        // a new process would start from the defaults
        TickManager.GetInstance().dispose();

        MetronomeActivity screen = Robolectric.buildActivity(MetronomeActivity.class).setup().get();
        TickManager made = TickManager.GetInstance();
        assertNotSame(ticks, made);
        assertEquals(132, made.GetTempo());
        assertEquals(30, made.GetVolume());
        assertEquals(1, made.GetVibroMode());
        assertEquals(1, made.GetFlashActive());
        assertEquals(7, made.GetFlashMode());
        assertEquals(1, made.GetInstrument());
        assertEquals(1, made.GetAccentMode());
        assertArrayEquals(new int[] { 3, 2 }, made.GetBarSplit());
        assertEquals(8, made.GetMetrumNote());
        assertEquals(2, made.GetSubdivision());
        // The rebuilt screen shows the restored tempo.
        assertEquals("132", text(screen, R.id.tempoValueTextView));
    }

    @Test
    public void consentResetIsOfferedInTheEeaAndRestartsAtTheSplash() {
        Locale locale = Locale.getDefault();
        try {
            // Locale.US is outside the EEA, so the consent reset row is hidden; Poland is inside
            // it, so there the row shows and works.
            Locale.setDefault(Locale.US);
            Activity outside = Robolectric.buildActivity(PreferencesActivity.class).setup().get();
            assertEquals(View.GONE, outside.findViewById(R.id.resetAds).getVisibility());

            Locale.setDefault(new Locale("pl", "PL"));
            Activity screen = open(R.id.main_menu_settings, PreferencesActivity.class).get();
            // Resetting consent starts SplashActivity and finishes the settings screen.
            screen.findViewById(R.id.resetAds).performClick();
            Intent restart = shadowOf(screen).getNextStartedActivity();
            assertEquals(SplashActivity.class.getName(), restart.getComponent().getClassName());
            assertTrue(screen.isFinishing());
        } finally {
            Locale.setDefault(locale);
        }
    }

    @Test
    public void aboutShowsTheAppName() {
        Activity about = open(R.id.main_menu_about, AboutActivity.class).get();
        assertEquals(about.getString(R.string.app_name), text(about, R.id.about_app_name));
    }
}
