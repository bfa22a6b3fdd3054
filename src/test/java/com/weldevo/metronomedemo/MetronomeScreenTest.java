/*
 * Works the metronome screen's controls and reads the results from the TickManager singleton and
 * from the screen's texts. It covers the tempo controls, the flash, vibration and sound toggles,
 * the menu with its buttons and outside links, and closing. start builds a fresh screen for each
 * test. touch sends one raw event at the current uptime, for controls that react to press and
 * release rather than to a click.
 */
package com.weldevo.metronomedemo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.SeekBar;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.Calendar;

public class MetronomeScreenTest extends AppTest {

    static MetronomeActivity start() {
        return Robolectric.buildActivity(MetronomeActivity.class).setup().get();
    }

    static void touch(View view, int action) {
        view.dispatchTouchEvent(MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(), action, 1, 1, 0));
    }

    @Test
    public void tempoFollowsPlusMinusHoldSeekBarAndTaps() {
        MetronomeActivity screen = start();
        // One plus step shows 61 with its tempo term, and two minus steps then give 59, so each
        // click moves the tempo by one.
        screen.findViewById(R.id.TempoPlus).performClick();
        assertEquals("61", text(screen, R.id.tempoValueTextView));
        assertEquals("Larghetto", text(screen, R.id.tempoDescriptionTextView));
        screen.findViewById(R.id.TempoMinus).performClick();
        screen.findViewById(R.id.TempoMinus).performClick();
        assertEquals(59, TickManager.GetInstance().GetTempo());

        View plus = screen.findViewById(R.id.TempoPlus);
        // Holding plus for a second keeps stepping, past 65. After release and another idle
        // second, the shown value still equals the tempo read right after release, so the
        // repeating has stopped.
        touch(plus, MotionEvent.ACTION_DOWN);
        idle(1000);
        touch(plus, MotionEvent.ACTION_UP);
        idle(100);
        int held = TickManager.GetInstance().GetTempo();
        assertTrue("held " + held, held > 65);
        idle(1000);
        assertEquals("" + held, text(screen, R.id.tempoValueTextView));

        SeekBar seekBar = screen.findViewById(R.id.TempoSeekBar);
        // Progress 100 gives 120, so the tempo is progress plus 20, which the tap check below
        // confirms in reverse.
        shadowOf(seekBar).getOnSeekBarChangeListener().onProgressChanged(seekBar, 100, true);
        assertEquals("120", text(screen, R.id.tempoValueTextView));
        assertEquals("Moderato", text(screen, R.id.tempoDescriptionTextView));

        screen.findViewById(R.id.TempoTap).performClick();
        // Moving the previous tap back 1500 ms makes the gap at least 1.5 s, so 60 / 1.5 = 40 bpm
        // is the upper bound. The real time spent between the clicks only lowers the result, hence
        // the range down to 30.
        screen.lastTap.add(Calendar.MILLISECOND, -1500);
        screen.findViewById(R.id.TempoTap).performClick();
        int tapped = TickManager.GetInstance().GetTempo();
        assertTrue("tapped " + tapped, tapped <= 40 && tapped >= 30);
        assertEquals(tapped - 20, seekBar.getProgress());
    }

    @Test
    public void flashVibrationAndSoundButtonsSetTheTicks() {
        MetronomeActivity screen = start();
        TickManager ticks = TickManager.GetInstance();
        // Each toggle flips its setting between 0 and 1; with flash off again, the flasher overlay
        // is hidden.
        screen.findViewById(R.id.main_toggle_flash).performClick();
        screen.findViewById(R.id.main_toggle_vibro).performClick();
        assertEquals(1, ticks.GetFlashActive());
        assertEquals(1, ticks.GetVibroMode());
        screen.findViewById(R.id.main_toggle_flash).performClick();
        screen.findViewById(R.id.main_toggle_vibro).performClick();
        assertEquals(0, ticks.GetFlashActive());
        assertEquals(0, ticks.GetVibroMode());
        assertEquals(View.GONE, screen.findViewById(R.id.flasherDim).getVisibility());

        ImageView sound = screen.findViewById(R.id.main_sound_change_new);
        int[] icons = { R.drawable.ikony_dzwiekow_beep, R.drawable.ikony_dzwiekow_metronom,
                R.drawable.ikony_dzwiekow_dzwonek, R.drawable.ikony_dzwiekow_drewno };
        // Each click moves on to the next instrument, giving 0, 1, 2 and 3 across these four
        // clicks, and swaps the icon to match.
        for (int instrument = 0; instrument < 4; instrument++) {
            sound.performClick();
            assertEquals(instrument, ticks.GetInstrument());
            assertEquals(icons[instrument], shadowOf(sound.getDrawable()).getCreatedFromResId());
        }
    }

    @Test
    public void menuSlidesInAndOutAndItsButtonsOpenTheirScreens() throws Exception {
        MetronomeActivity screen = start();
        View menu = screen.findViewById(R.id.settings);
        // The menu key shows the menu at once; back hides it only after its slide-out, hence the
        // idle.
        screen.onKeyDown(KeyEvent.KEYCODE_MENU, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MENU));
        assertEquals(View.VISIBLE, menu.getVisibility());
        screen.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        idle(1000);
        assertEquals(View.GONE, menu.getVisibility());

        int[] buttons = { R.id.main_menu_playlist_create, R.id.main_menu_playlist_load, R.id.main_menu_song_save,
                R.id.main_menu_song_load, R.id.main_menu_settings, R.id.main_menu_about, R.id.barDivision };
        Class<?>[] screens = { PlaylistSelectForEditActivity.class, PlaylistLoadActivity.class, SongSaveActivity.class,
                SongLoadActivity.class, PreferencesActivity.class, AboutActivity.class, BarSplitBoxesActivity.class };
        // Each button starts its own screen, which is then built from that intent and must not
        // finish straight away.
        for (int i = 0; i < buttons.length; i++) {
            screen.findViewById(buttons[i]).performClick();
            Intent next = shadowOf(screen).getNextStartedActivity();
            assertEquals(screens[i].getName(), next.getComponent().getClassName());
            assertFalse(StartApp.start(next).isFinishing());
        }

        String[] links = { "market://details?id=pl.weldevo.metronomepro", "market://search?q=pub:SampleDeveloper",
                "http://www.social.example/sampledeveloper" };
        int[] linkButtons = { R.id.buy_pro, R.id.more_apps, R.id.facebook };
        // Each link button starts a view intent carrying its address. With checkActivities on, no
        // activity can take that intent, so each click shows the browser-not-found toast instead.
        for (int i = 0; i < links.length; i++) {
            screen.findViewById(linkButtons[i]).performClick();
            assertEquals(links[i], shadowOf(screen).getNextStartedActivity().getDataString());
        }
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        for (int button : linkButtons) {
            ShadowToast.reset();
            screen.findViewById(button).performClick();
            assertEquals(screen.getString(R.string.msg_browsernotfound), ShadowToast.getTextOfLatestToast());
        }

        // Close while playing finishes the screen and stops the ticks.
        screen.findViewById(R.id.play).performClick();
        screen.findViewById(R.id.close).performClick();
        assertTrue(screen.isFinishing());
        assertFalse(TickManager.GetInstance().IsActive());
    }
}
