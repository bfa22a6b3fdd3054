/*
 * Robolectric tests cover saving, overwriting, deleting and loading songs, and they hold static
 * helpers that PlaylistScreensTest also uses. song stores a song straight in the database,
 * storedSongs reads all of them back, open starts a screen from the metronome, row lays out a list
 * and returns one of its rows, and answerDialog presses a button of the latest alert dialog. The
 * tests check the stored song fields, the list rows, the toasts and the state of TickManager, and
 * after a load they also check the metronome screen's views.
 */
package com.weldevo.metronomedemo;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;

import com.weldevo.metronomedemo.DataSource.MainDS;
import com.weldevo.metronomedemo.DataSource.SongDS;
import com.weldevo.metronomedemo.Model.Song;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

public class SongScreensTest extends AppTest {

    @Test
    public void saveStoresTheCurrentSettingsAndATappedSongIsOverwritten() throws Exception {
        ActivityController<MetronomeActivity> main = Robolectric.buildActivity(MetronomeActivity.class).setup();
        TickManager tm = TickManager.GetInstance();
        // Saving copies these settings into the song: a bar of 3+2 gives an upper metrum of 5,
        // over 8.
        tm.SetTempoBpm(100);
        tm.SetBarSplit(new int[] { 3, 2 });
        tm.SetMetrumNote(8);
        tm.SetSubdivision(1);
        tm.SetVolume(70);

        Activity save = open(main, R.id.main_menu_song_save);
        ((EditText) save.findViewById(R.id.songSave_editTextName)).setText("Waltz");
        save.findViewById(R.id.SongSave_buttonSave).performClick();

        assertTrue(save.isFinishing());
        assertEquals("Song saved", ShadowToast.getTextOfLatestToast());
        Song stored = storedSongs().get(0);
        assertEquals("Waltz", stored.GetName());
        assertEquals(100, stored.GetTempo());
        assertEquals(5, stored.GetMetrumUpper());
        assertEquals(8, stored.GetMetrumLower());
        assertArrayEquals(new int[] { 3, 2 }, stored.GetBar());
        assertEquals(1, stored.GetSubdivision());
        assertEquals(70, stored.GetVolume());

        // open left main stopped, so it is restarted and resumed first.
        main.restart().resume();
        tm.SetTempoBpm(140);
        save = open(main, R.id.main_menu_song_save);
        View first = row(save.findViewById(R.id.songSave_listViewSongs), 0);
        assertEquals("Waltz", text(first, R.id.song_detail_textViewTitle));
        // Tapping an existing row saves over that song: the id is the same, there is still only
        // one song, and the tempo is now 140.
        first.findViewById(R.id.song_detail_clickableEnclosing).performClick();

        assertTrue(save.isFinishing());
        List<Song> songs = storedSongs();
        assertEquals(1, songs.size());
        assertEquals(stored.GetId(), songs.get(0).GetId());
        assertEquals("Waltz", songs.get(0).GetName());
        assertEquals(140, songs.get(0).GetTempo());
    }

    @Test
    public void saveScreenShowsTheIdForAnEmptyNameAndDeletesOnlyAfterConfirming() throws Exception {
        ActivityController<MetronomeActivity> main = Robolectric.buildActivity(MetronomeActivity.class).setup();
        // Saving with no name typed stores an empty name.
        open(main, R.id.main_menu_song_save).findViewById(R.id.SongSave_buttonSave).performClick();
        Song stored = storedSongs().get(0);
        assertEquals("", stored.GetName());

        main.restart().resume();
        ListView list = open(main, R.id.main_menu_song_save).findViewById(R.id.songSave_listViewSongs);
        View first = row(list, 0);
        // A song with an empty name is listed under its id.
        assertEquals("" + stored.GetId(), text(first, R.id.song_detail_textViewTitle));
        first.findViewById(R.id.song_detail_buttonDelete).performClick();
        // Cancelling keeps the song; confirming deletes it and empties the list.
        answerDialog(DialogInterface.BUTTON_NEGATIVE);
        assertEquals(1, storedSongs().size());

        row(list, 0).findViewById(R.id.song_detail_buttonDelete).performClick();
        answerDialog(DialogInterface.BUTTON_POSITIVE);
        assertEquals(0, storedSongs().size());
        assertEquals(0, list.getAdapter().getCount());
    }

    @Test
    public void loadListsTheSongsDeletesAfterConfirmingAndATapShowsTheSongOnTheMetronome() throws Exception {
        song("Waltz", 90, new int[] { 3 }, 8, 0);
        // March has a bar of 2+2 and subdivision 1, shown as "2x"; Waltz's subdivision 0 is shown
        // as "-".
        song("March", 132, new int[] { 2, 2 }, 16, 1);
        ActivityController<MetronomeActivity> main = Robolectric.buildActivity(MetronomeActivity.class).setup();

        Activity load = open(main, R.id.main_menu_song_load);
        ListView list = load.findViewById(R.id.song_load_listViewSongs);
        View second = row(list, 1);
        assertEquals("March", text(second, R.id.song_detail_textViewTitle));
        assertEquals("132", text(second, R.id.song_detail_tempo));
        assertEquals("4/4", text(second, R.id.song_detail_metrum));
        assertEquals("2x", text(second, R.id.song_detail_division));
        assertEquals("3/8", text(row(list, 0), R.id.song_detail_metrum));
        assertEquals("-", text(row(list, 0), R.id.song_detail_division));

        row(list, 0).findViewById(R.id.song_detail_buttonDelete).performClick();
        answerDialog(DialogInterface.BUTTON_NEGATIVE);
        assertEquals(2, storedSongs().size());
        // After the cancelled delete, row 0 is still Waltz; confirming removes it and leaves March
        // at row 0.
        row(list, 0).findViewById(R.id.song_detail_buttonDelete).performClick();
        answerDialog(DialogInterface.BUTTON_POSITIVE);
        assertEquals(1, storedSongs().size());

        // Tapping March loads its tempo, bar, note value and subdivision into TickManager and
        // finishes the load screen.
        row(list, 0).findViewById(R.id.song_detail_clickableEnclosing).performClick();
        assertTrue(load.isFinishing());
        assertEquals("Song loaded", ShadowToast.getTextOfLatestToast());
        TickManager tm = TickManager.GetInstance();
        assertEquals("March", tm.GetCurrentSong().GetName());
        assertEquals(132, tm.GetTempo());
        assertArrayEquals(new int[] { 2, 2 }, tm.GetBarSplit());
        assertEquals(16, tm.GetMetrumNote());
        assertEquals(1, tm.GetSubdivision());

        // The resumed metronome is given window focus before its views and spinners are read.
        main.restart().resume().windowFocusChanged(true);
        idle(0);
        Activity screen = main.get();
        assertEquals("132", text(screen.getWindow().getDecorView(), R.id.tempoValueTextView));
        assertEquals("March", text(screen.getWindow().getDecorView(), R.id.songNameTextView));
        assertEquals("4", ((Spinner) screen.findViewById(R.id.spinnerMetrumUpper)).getSelectedItem());
        assertEquals("4", ((Spinner) screen.findViewById(R.id.spinnerMetrumLower)).getSelectedItem());
        assertEquals(1, ((Spinner) screen.findViewById(R.id.SubdivisionSpinner)).getSelectedItemPosition());
        assertEquals(1, tm.GetSubdivision());
    }

    /**
     * Stores a song with volume 50, whose upper metrum is the sum of the bar's beats ({2, 2} gives
     * 4) and whose lower is note. Returns the song that SongDS.insert gives back, and link uses
     * that song's id.
     */
    static Song song(String name, int tempo, int[] bar, int note, int subdivision) {
        Song s = new Song();
        s.SetName(name);
        s.SetTempo(tempo);
        int beats = 0;
        for (int b : bar) beats += b;
        s.SetMetrumUpper(beats);
        s.SetMetrumLower(note);
        s.SetBar(bar);
        s.SetSubdivision(subdivision);
        s.SetVolume(50);
        MainDS ds = MainDS.GetInstance(RuntimeEnvironment.getApplication());
        ds.open();
        s = SongDS.insert(s);
        ds.close();
        return s;
    }

    /**
     * Reads all stored songs, with the database open only for that call.
     */
    static List<Song> storedSongs() {
        MainDS ds = MainDS.GetInstance(RuntimeEnvironment.getApplication());
        ds.open();
        List<Song> songs = SongDS.getAll();
        ds.close();
        return songs;
    }

    /** Clicks the metronome's button and starts the screen it asks for, the metronome stopped behind it. */
    static Activity open(ActivityController<MetronomeActivity> main, int button) throws Exception {
        idle(0);
        main.get().findViewById(button).performClick();
        Intent next = shadowOf(main.get()).getNextStartedActivity();
        // Main is left stopped, so callers restart and resume it before they click its buttons
        // again.
        main.pause().stop();
        return StartApp.start(next);
    }

    /**
     * populateItems makes the list create its child views; position is a child index, so it
     * matches the adapter position only while the list is at its top.
     */
    static View row(ListView list, int position) {
        idle(0);
        shadowOf(list).populateItems();
        return list.getChildAt(position);
    }

    /**
     * Takes one of DialogInterface's button constants and presses that button on the latest alert
     * dialog, then idles so the click's follow-up work runs.
     */
    static void answerDialog(int button) {
        ((AlertDialog) ShadowAlertDialog.getLatestAlertDialog()).getButton(button).performClick();
        idle(0);
    }
}
