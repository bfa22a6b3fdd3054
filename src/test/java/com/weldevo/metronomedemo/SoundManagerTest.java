/*
 * Checks SoundManager against Robolectric's shadow SoundPool: sounds registered by id must play
 * with the expected volume and rate, unloading must drop an id, and cleanup must let getInstance
 * build a new instance.
 */
package com.weldevo.metronomedemo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertThrows;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.media.AudioManager;
import android.media.SoundPool;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowSoundPool;

import java.lang.reflect.Field;
import java.util.List;

public class SoundManagerTest extends AppTest {

    /**
     * Reads the private mSoundPool field by reflection to reach its shadow, so renaming that field
     * breaks every assertion here.
     */
    private static ShadowSoundPool pool(SoundManager sounds) throws Exception {
        Field field = SoundManager.class.getDeclaredField("mSoundPool");
        field.setAccessible(true);
        return shadowOf((SoundPool) field.get(sounds));
    }

    @Test
    public void rawSoundsReachTheSoundPoolAndAreReleased() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        AudioManager audio = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        // Sets the music stream to step 3 so that the expected play volume below is a known
        // fraction of the stream maximum.
        audio.setStreamVolume(AudioManager.STREAM_MUSIC, 3, 0);
        SoundManager sounds = SoundManager.getInstance();
        sounds.initSounds(context);
        ShadowSoundPool pool = pool(sounds);

        int first = sounds.autoAddSound(R.raw.beep1d);
        // Taking the id after the auto-assigned one by hand must not clash: the next autoAddSound
        // is expected to skip past it, giving first + 2.
        sounds.addSound(first + 1, R.raw.wood1d);
        int third = sounds.autoAddSound(R.raw.cowbell1d);
        assertEquals(first + 2, third);

        sounds.playSound(first, 1.5f);
        sounds.playSound(first + 1, 0.25f, 1f);
        List<ShadowSoundPool.Playback> played = pool.getResourcePlaybacks(R.raw.beep1d);
        assertEquals(1, played.size());
        // Playback volume is expected to be the current over the maximum stream volume; with a
        // maximum of 15 that would be 3 / 15 = 0.2.
        float volume = 3f / audio.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
        assertEquals(volume, played.get(0).leftVolume, 1e-6);
        assertEquals(1.5f, played.get(0).rate, 1e-6);
        // In the three-argument call the second argument sets the volume, so the wood sound plays
        // at 0.25 instead of the stream fraction.
        assertEquals(0.25f, pool.getResourcePlaybacks(R.raw.wood1d).get(0).leftVolume, 1e-6);
        assertFalse(pool.wasResourcePlayed(R.raw.cowbell1d));

        sounds.unloadSound(third);
        // Once the id is unloaded, playing it is expected to throw a NullPointerException.
        assertThrows(NullPointerException.class, () -> sounds.playSound(third, 1f));
        sounds.cleanup();
        // cleanup is expected to drop the singleton, so the next getInstance returns a new object.
        assertNotSame(sounds, SoundManager.getInstance());
    }
}
