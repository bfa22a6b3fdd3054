/*
 * Runs the real playback thread under Robolectric and checks what it writes to its AudioTrack.
 * Recorder hooks ShadowAudioTrack so every write waits until the test lets it pass, which makes
 * the output countable write by write. heard turns the recorded buffers into a code string by
 * comparing them with the app's raw sounds. After each test the recorder releases the thread, so
 * nothing stays blocked when AppTest then forgets the singletons.
 */
package com.weldevo.metronomedemo;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.media.AudioFormat;
import android.media.AudioTrack;
import android.os.SystemClock;
import android.os.Vibrator;
import android.preference.PreferenceManager;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.ToggleButton;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAudioTrack;
import org.robolectric.shadows.ShadowPowerManager;
import org.robolectric.util.ReflectionHelpers;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Semaphore;
import java.util.concurrent.TimeUnit;

public class PlaybackTest extends AppTest {

    /** Holds TickManager's thread at each AudioTrack write until the test lets it through. */
    static class Recorder implements ShadowAudioTrack.OnAudioDataWrittenListener {
        /**
         * Appended on the playback thread and read on the test thread, hence synchronized.
         */
        final List<byte[]> writes = Collections.synchronizedList(new ArrayList<>());
        /**
         * allowed holds the permits the test hands the thread, one per write. arrived counts the
         * writes the thread has reached, so the test knows where it is waiting.
         */
        final Semaphore allowed = new Semaphore(0), arrived = new Semaphore(0);
        /**
         * Once set, writes pass at once and are not recorded.
         */
        volatile boolean free;
        /**
         * track and volume are written on the playback thread and read by the test, hence
         * volatile.
         */
        volatile AudioTrack track;
        volatile float volume;
        /**
         * Records whether next has waited once, because the first call must also count the write
         * the thread reaches before any permit exists.
         */
        private boolean started;

        Recorder() { ShadowAudioTrack.addAudioDataListener(this); }

        @Override
        public void onAudioDataWritten(AudioTrack audioTrack, byte[] data, AudioFormat format) {
            // free is checked both before and after the wait, so a write already waiting when stop
            // releases it returns without being recorded.
            if (free) return;
            arrived.release();
            allowed.acquireUninterruptibly();
            if (free) return;
            track = audioTrack;
            // The track's left volume as last set, read from its private field.
            volume = ReflectionHelpers.getField(audioTrack, "mLeftVolume");
            writes.add(data);
        }

        /** Lets n more writes through, waits until the thread holds at the next one, delivers its messages. */
        void next(int n) throws InterruptedException {
            allowed.release(n);
            // The thread records n writes and then holds at the next one, so it reaches n writes.
            // On the first call it had also reached the very first write before any permit, so
            // next(11) waits for 12 arrivals. The 10 s limit fails the test instead of letting it
            // hang.
            assertTrue(arrived.tryAcquire(started ? n : n + 1, 10, TimeUnit.SECONDS));
            started = true;
            // Runs the main-looper messages the thread posted, so screen updates are visible to
            // the asserts.
            idle(0);
        }

        /** Lets the thread run on unrecorded. */
        void stop() {
            free = true;
            // Gives enough permits for every later write, with headroom so that further releases
            // cannot overflow the semaphore's int count.
            allowed.release(Integer.MAX_VALUE / 2);
            ShadowAudioTrack.removeAudioDataListener(this);
        }

        /** The writes as codes: 0..3 for the instrument's sounds, S for silence. */
        String heard(Activity activity, int instrument) throws Exception {
            String[] names = { "beep", "classic", "cowbell", "wood" };
            StringBuilder out = new StringBuilder();
            for (byte[] write : writes) {
                // An all-zero buffer reads as S; any other buffer reads as ? unless it matches a
                // sound.
                char c = allZero(write) ? 'S' : '?';
                for (int n = 0; n < 4; n++)
                    if (Arrays.equals(write, Arrays.copyOf(raw(activity, names[instrument] + (n + 1) + "d"), write.length)))
                        c = (char) ('0' + n);
                out.append(c);
            }
            return out.toString();
        }

        /** Waits for the playback thread to release its track. */
        void awaitReleased() throws InterruptedException {
            // Polls every 50 ms for up to 10 s, because the thread releases the track in its own
            // time.
            for (int i = 0; i < 200 && track.getState() != AudioTrack.STATE_UNINITIALIZED; i++) Thread.sleep(50);
            assertEquals(AudioTrack.STATE_UNINITIALIZED, track.getState());
        }
    }

    static byte[] raw(Activity activity, String name) throws Exception {
        // Finds the raw resource by name at run time and reads all of its bytes.
        int id = activity.getResources().getIdentifier(name, "raw", activity.getPackageName());
        try (InputStream in = activity.getResources().openRawResource(id)) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            in.transferTo(out);
            return out.toByteArray();
        }
    }

    static boolean allZero(byte[] data) {
        for (byte b : data) if (b != 0) return false;
        return true;
    }

    /**
     * JUnit builds a new test object for each test, so each test gets its own Recorder, listening
     * from the start.
     */
    Recorder recorder = new Recorder();

    @After
    public void freeTheThread() {
        recorder.stop();
    }

    /**
     * At 120 bpm with split {2, 1}, accent mode 1 and subdivision 1, a bar is three beats of two
     * ticks each. Every tick is one sound write followed by one silence write.
     */
    @Test
    public void playTicksThePatternWithFlashAndVibrationAndPlayAgainStops() throws Exception {
        Activity screen = Robolectric.buildActivity(MetronomeActivity.class).setup().get();
        TickManager ticks = TickManager.GetInstance();
        ticks.SetTempoBpm(120);
        ticks.SetBarSplit(new int[] { 2, 1 });
        ticks.SetAccentMode(1);
        ticks.SetSubdivision(1);
        screen.findViewById(R.id.main_toggle_flash).performClick();
        screen.findViewById(R.id.main_toggle_vibro).performClick();

        screen.findViewById(R.id.play).performClick();
        // Passes eleven writes and holds the thread at the twelfth.
        recorder.next(11);

        // Sound 0 opens the bar under the accent, 1 opens the second group, 2 is the remaining
        // beat and 3 each subdivision tick, giving 0 3 2 3 1 3 with S after each.
        assertEquals("0S3S2S3S1S3", recorder.heard(screen, ticks.GetInstrument()));
        // Sound plus silence make 22050 bytes per tick, a quarter of the 88200-byte tick at the
        // starting 60 bpm in the next test: the tempo is doubled and there are two ticks a beat.
        assertEquals(4410, recorder.writes.get(0).length);
        assertEquals(17640, recorder.writes.get(1).length);
        // Held inside the bar's sixth tick, the texts read 1 and 3; two writes later they read 2
        // and 1 as the next bar begins.
        assertEquals("1", text(screen, R.id.measureBeatTextView));
        assertEquals("3", text(screen, R.id.measureCurrentTextView));
        assertEquals(View.VISIBLE, screen.findViewById(R.id.flasherDim).getVisibility());
        assertNull(screen.findViewById(R.id.flasherDim).getBackground());
        Vibrator vibrator = (Vibrator) screen.getSystemService(Context.VIBRATOR_SERVICE);
        // The vibration runs as a one-shot pattern, with repeat -1.
        assertArrayEquals(new long[] { 100, 40 }, shadowOf(vibrator).getPattern());
        assertEquals(-1, shadowOf(vibrator).getRepeat());
        recorder.next(2);
        assertEquals("2", text(screen, R.id.measureBeatTextView));
        assertEquals("1", text(screen, R.id.measureCurrentTextView));

        idle(500);
        // Play again stops the ticks. Freeing the recorder lets the held thread reach the stop and
        // release its track.
        screen.findViewById(R.id.play).performClick();
        assertFalse(ticks.IsActive());
        recorder.stop();
        recorder.awaitReleased();
    }

    @Test
    public void withoutAccentOrSubdivisionEachGroupStartsWithItsSound() throws Exception {
        // With no accent and no subdivision, split {3} plays 1 for the bar start, 2 for the other
        // beats, and 1 again as the next bar starts.
        Activity screen = Robolectric.buildActivity(MetronomeActivity.class).setup().get();
        TickManager.GetInstance().SetBarSplit(new int[] { 3 });
        // One click on the sound button selects instrument 0, the one heard compares against.
        screen.findViewById(R.id.main_sound_change_new).performClick();
        screen.findViewById(R.id.play).performClick();
        recorder.next(7);

        assertEquals("1S2S2S1", recorder.heard(screen, 0));
        // One tick at the starting tempo, sound plus silence, is 88200 bytes.
        assertEquals(88200, recorder.writes.get(0).length + recorder.writes.get(1).length);
    }

    @Test
    public void volumeSeekBarIsStoredAndAppliedToTheTicks() throws Exception {
        ActivityController<MetronomeActivity> controller = Robolectric.buildActivity(MetronomeActivity.class).setup();
        Activity screen = controller.get();
        SeekBar volume = screen.findViewById(R.id.seekBarVolume);
        // One step right stores 51, and the track later plays at 51 / 100 = 0.51.
        volume.onKeyDown(KeyEvent.KEYCODE_DPAD_RIGHT, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_RIGHT));
        assertEquals(51, PreferenceManager.getDefaultSharedPreferences(screen).getInt("sound_volume", 0));

        screen.findViewById(R.id.play).performClick();
        recorder.next(1);
        assertEquals(0.51f, recorder.volume, 0.001f);
        idle(1000);
        screen.findViewById(R.id.play).performClick();
        recorder.stop();
        controller.pause().stop().destroy();

        // A fresh screen, built after the old one was destroyed, reads 51 back from the
        // preferences into the seek bar.
        screen = Robolectric.buildActivity(MetronomeActivity.class).setup().get();
        assertEquals(51, ((SeekBar) screen.findViewById(R.id.seekBarVolume)).getProgress());
    }

    @Test
    public void leavingWhileTickingKeepsTickingUnderANotification() throws Exception {
        ActivityController<MetronomeActivity> controller = Robolectric.buildActivity(MetronomeActivity.class).setup();
        controller.get().findViewById(R.id.play).performClick();
        recorder.next(2);
        NotificationManager notifications = (NotificationManager) controller.get().getSystemService(Context.NOTIFICATION_SERVICE);
        for (int i = 0; i < 2; i++) {
            // Leaving while ticking finishes the screen but posts a notification, keeps the
            // manager active and the wake lock held, and the thread goes on writing.
            controller.pause().stop();
            Notification notification = shadowOf(notifications).getNotification(MetronomeActivity.NOTIFICATION_EX);
            assertTrue(controller.get().isFinishing());
            assertTrue(TickManager.GetInstance().IsActive());
            assertTrue(ShadowPowerManager.getLatestWakeLock().isHeld());
            recorder.next(2);

            // The notification's intent reopens the screen, which removes the notification and
            // shows play as on. The loop does this twice to show the cycle repeats.
            Intent back = shadowOf(notification.contentIntent).getSavedIntent();
            controller = Robolectric.buildActivity(MetronomeActivity.class, back).setup();
            assertNull(shadowOf(notifications).getNotification(MetronomeActivity.NOTIFICATION_EX));
            assertTrue(((ToggleButton) controller.get().findViewById(R.id.play)).isChecked());
        }

        idle(1000);
        // Stopping and then leaving releases the track, disposes the manager and lets go of the
        // wake lock.
        controller.get().findViewById(R.id.play).performClick();
        recorder.stop();
        controller.pause().stop();
        recorder.awaitReleased();
        assertNull(ReflectionHelpers.getStaticField(TickManager.class, "_instance"));
        assertFalse(ShadowPowerManager.getLatestWakeLock().isHeld());
    }

    @Test
    public void aCallMutesTheTicksAndOffHookClosesTheScreen() throws Exception {
        ActivityController<MetronomeActivity> controller = Robolectric.buildActivity(MetronomeActivity.class).setup();
        Activity screen = controller.get();
        TelephonyManager telephony = (TelephonyManager) screen.getSystemService(Context.TELEPHONY_SERVICE);
        screen.findViewById(R.id.play).performClick();
        recorder.next(2);

        // While the phone rings, the ticks come out as silence (the run of S in the middle), and
        // the idle state brings the sounds back.
        shadowOf(telephony).setCallState(TelephonyManager.CALL_STATE_RINGING);
        recorder.next(4);
        shadowOf(telephony).setCallState(TelephonyManager.CALL_STATE_IDLE);
        recorder.next(4);
        assertEquals("1S2SSSS2S1", recorder.heard(screen, TickManager.GetInstance().GetInstrument()));

        // The recorder is freed first so the thread is not held when off-hook ends playback. The
        // phone notification is then posted, the track released, the manager disposed and the
        // screen finished.
        recorder.stop();
        shadowOf(telephony).setCallState(TelephonyManager.CALL_STATE_OFFHOOK);
        NotificationManager notifications = (NotificationManager) screen.getSystemService(Context.NOTIFICATION_SERVICE);
        assertNotNull(shadowOf(notifications).getNotification(TickManager.NOTIFICATION_PHRING));
        recorder.awaitReleased();
        assertNull(ReflectionHelpers.getStaticField(TickManager.class, "_instance"));
        assertTrue(screen.isFinishing());
    }

    @Test
    public void theNextStartAfterACallShowsTheSettingsInUseWhenItCame() throws Exception {
        ActivityController<MetronomeActivity> controller = Robolectric.buildActivity(MetronomeActivity.class).setup();
        // These are the settings in use when the call comes; after leaving, StartApp.launch must
        // show them again.
        TickManager.GetInstance().SetTempoBpm(150);
        TickManager.GetInstance().SetBarSplit(new int[] { 3 });
        TickManager.GetInstance().SetMetrumNote(8);
        TelephonyManager telephony = (TelephonyManager) controller.get().getSystemService(Context.TELEPHONY_SERVICE);
        shadowOf(telephony).setCallState(TelephonyManager.CALL_STATE_OFFHOOK);
        // Robolectric tells a new listener the state at once, a device later: the call ends first here.
        shadowOf(telephony).setCallState(TelephonyManager.CALL_STATE_IDLE);
        controller.pause().stop();

        Activity screen = StartApp.launch();
        assertEquals("150", text(screen, R.id.tempoValueTextView));
        assertEquals("3", ((Spinner) screen.findViewById(R.id.spinnerMetrumUpper)).getSelectedItem());
        assertEquals("8", ((Spinner) screen.findViewById(R.id.spinnerMetrumLower)).getSelectedItem());
    }

    @Test
    public void aLaterCallStartsNoNewTickManager() {
        Activity screen = Robolectric.buildActivity(MetronomeActivity.class).setup().get();
        TelephonyManager telephony = (TelephonyManager) screen.getSystemService(Context.TELEPHONY_SERVICE);
        shadowOf(telephony).setCallState(TelephonyManager.CALL_STATE_OFFHOOK);
        shadowOf(telephony).setCallState(TelephonyManager.CALL_STATE_IDLE);

        // The first call disposed the manager, so a second off-hook creates no new one.
        shadowOf(telephony).setCallState(TelephonyManager.CALL_STATE_OFFHOOK);
        assertNull(ReflectionHelpers.getStaticField(TickManager.class, "_instance"));

        // The next start listens for calls once: the disposed manager's listener is gone.
        shadowOf(telephony).setCallState(TelephonyManager.CALL_STATE_IDLE);
        Robolectric.buildActivity(MetronomeActivity.class).setup();
        Iterable<?> listeners = ReflectionHelpers.callInstanceMethod(shadowOf(telephony), "getListenersForFlags",
                ReflectionHelpers.ClassParameter.from(int.class, PhoneStateListener.LISTEN_CALL_STATE));
        int count = 0;
        for (Object listener : listeners) count++;
        assertEquals(1, count);
    }

    @Test
    public void playRightAfterStopTicksOnOneThread() throws Exception {
        Activity screen = Robolectric.buildActivity(MetronomeActivity.class).setup().get();
        View play = screen.findViewById(R.id.play);
        play.performClick();
        recorder.next(2);
        idle(1000);
        play.performClick();
        idle(1000);
        // The stopped thread is still held at a write when play comes again, and goes on a moment later.
        new Thread(() -> { SystemClock.sleep(300); recorder.stop(); }).start();
        play.performClick();

        // Collects every thread that writes during 0.8 s; a single entry means the restarted play
        // did not leave two threads ticking.
        Set<Thread> writers = ConcurrentHashMap.newKeySet();
        ShadowAudioTrack.OnAudioDataWrittenListener writer = (track, data, format) -> writers.add(Thread.currentThread());
        ShadowAudioTrack.addAudioDataListener(writer);
        Thread.sleep(800);
        ShadowAudioTrack.removeAudioDataListener(writer);
        assertEquals(1, writers.size());
    }

    @Test
    public void timeSignatureAndSubdivisionSpinnersSetThePattern() throws Exception {
        Activity screen = Robolectric.buildActivity(MetronomeActivity.class).setup().get();
        Spinner upper = screen.findViewById(R.id.spinnerMetrumUpper);
        Spinner lower = screen.findViewById(R.id.spinnerMetrumLower);
        Spinner subdivision = screen.findViewById(R.id.SubdivisionSpinner);
        // Item 4 of the upper spinner sets 5 beats and item 3 of the lower sets note 8; each
        // spinner is touched before its selection, as a user would.
        MetronomeScreenTest.touch(upper, MotionEvent.ACTION_DOWN);
        upper.setSelection(4);
        MetronomeScreenTest.touch(lower, MotionEvent.ACTION_DOWN);
        lower.setSelection(3);
        assertEquals(5, TickManager.GetInstance().GetMetrumLength());
        assertEquals(8, TickManager.GetInstance().GetMetrumNote());

        // The button opens the subdivision list of four items, the last labelled "4 x 1/32".
        // Choosing item 2 shows the spinner in place of the button.
        screen.findViewById(R.id.SubdivisionButton).performClick();
        assertTrue(subdivision.isPopupShowing());
        assertEquals(4, subdivision.getCount());
        View last = subdivision.getAdapter().getDropDownView(3, null, subdivision);
        assertEquals("4 x 1/32", text(last, R.id.spinner_imagesingletext_header));
        subdivision.setSelection(2);
        assertEquals(View.VISIBLE, subdivision.getVisibility());
        assertEquals(View.GONE, screen.findViewById(R.id.SubdivisionButton).getVisibility());

        screen.findViewById(R.id.play).performClick();
        recorder.next(9);
        // Subdivision 2 gives three ticks a beat: 1, then 3 twice, then the next beat's 2, with S
        // after each.
        assertEquals("1S3S3S2S3", recorder.heard(screen, TickManager.GetInstance().GetInstrument()));
    }

    @Test
    public void openingTheAppsOwnScreenWhileTickingIsNotLeaving() throws Exception {
        ActivityController<MetronomeActivity> controller = Robolectric.buildActivity(MetronomeActivity.class).setup();
        controller.get().findViewById(R.id.play).performClick();
        recorder.next(2);
        // Opening the about screen before leaving counts as staying in the app: there is no
        // notification, no finish, and the ticks go on.
        controller.get().findViewById(R.id.main_menu_about).performClick();
        controller.pause().stop();

        NotificationManager notifications = (NotificationManager) controller.get().getSystemService(Context.NOTIFICATION_SERVICE);
        assertNull(shadowOf(notifications).getNotification(MetronomeActivity.NOTIFICATION_EX));
        assertFalse(controller.get().isFinishing());
        assertTrue(TickManager.GetInstance().IsActive());
    }
}
