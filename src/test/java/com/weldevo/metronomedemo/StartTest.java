/*
 * Checks that saved settings reach the metronome screen: a serialized PreferencesData is written
 * to settings.dat in the app's private files, the app is launched as from the launcher, and the
 * tempo and time signature controls must show the stored values.
 */
package com.weldevo.metronomedemo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Context;
import android.widget.Spinner;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.io.ObjectOutputStream;

public class StartTest extends AppTest {

    @Test
    public void startReachesTheMetronomeWithTheStoredSettings() throws Exception {
        PreferencesData stored = new PreferencesData();
        stored.setTempo(100);
        stored.setBarSplit(new int[] { 3 });
        stored.setMetrumNote(8);
        // Written before launch so that the file is already there when the app loads its settings.
        try (ObjectOutputStream out = new ObjectOutputStream(RuntimeEnvironment.getApplication()
                .openFileOutput("settings.dat", Context.MODE_PRIVATE))) {
            out.writeObject(stored);
        }

        Activity screen = StartApp.launch();

        assertTrue(screen instanceof MetronomeActivity);
        assertEquals("100", text(screen, R.id.tempoValueTextView));
        // Selected items are compared with Strings by equals, so the spinners' adapters must hold
        // String entries.
        assertEquals("3", ((Spinner) screen.findViewById(R.id.spinnerMetrumUpper)).getSelectedItem());
        assertEquals("8", ((Spinner) screen.findViewById(R.id.spinnerMetrumLower)).getSelectedItem());
    }
}
