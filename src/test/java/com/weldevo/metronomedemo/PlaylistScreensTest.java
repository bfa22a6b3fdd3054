/*
 * Robolectric tests drive the playlist screens end to end: picking a playlist to edit, adding
 * songs through the song chooser, reordering, deleting and saving them, loading playlists from the
 * list and from the four boxes, and moving through a loaded playlist from the main screen. Each
 * test seeds songs and playlist links straight into the database with the song and link helpers,
 * builds MetronomeActivity, opens a screen from it, and then checks the views and what TickManager
 * or the database holds afterwards. Opening a screen pauses and stops the main activity, so the
 * main controller is restarted and resumed before it is used again. scrollToLastRow scrolls long
 * lists so that rows shown after recycling are checked too.
 */
package com.weldevo.metronomedemo;

import static com.weldevo.metronomedemo.SongScreensTest.open;
import static com.weldevo.metronomedemo.SongScreensTest.row;
import static com.weldevo.metronomedemo.SongScreensTest.song;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.widget.ListView;
import android.widget.Spinner;

import com.weldevo.metronomedemo.DataSource.MainDS;
import com.weldevo.metronomedemo.DataSource.PlaylistDS;
import com.weldevo.metronomedemo.DataSource.PlaylistSongDS;
import com.weldevo.metronomedemo.Model.Playlist;
import com.weldevo.metronomedemo.Model.Song;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

public class PlaylistScreensTest extends AppTest {

    @Test
    public void editPlaylistAddsMovesAndDeletesSongsAndSavesThatOrder() throws Exception {
        // The loop below picks chooser row i on each round, so the songs are added to the playlist
        // in the order A, B, C.
        song("A", 100, new int[] { 4 }, 16, 0);
        song("B", 110, new int[] { 4 }, 16, 0);
        song("C", 120, new int[] { 4 }, 16, 0);
        ActivityController<MetronomeActivity> main = Robolectric.buildActivity(MetronomeActivity.class).setup();
        // No playlist is loaded yet, so the playlist bar starts the picker of playlists to edit
        // rather than a song list.
        main.get().findViewById(R.id.main_playlist_list).performClick();
        assertEquals(PlaylistSelectForEditActivity.class.getName(),
                shadowOf(main.get()).getNextStartedActivity().getComponent().getClassName());

        Activity select = open(main, R.id.main_menu_playlist_create);
        ListView playlists = select.findViewById(R.id.playlist_load_listView);
        // Row 1 of the picker is the second playlist; it is the one edited and saved below, so
        // stored(2) gets the songs and stored(1) stays empty.
        assertEquals("PLAYLIST 2", text(row(playlists, 1), R.id.playlist_detail_title));
        playlists.performItemClick(row(playlists, 1), 1, 1);
        Activity edit = StartApp.start(shadowOf(select).getNextStartedActivity());
        idle(0);
        // The edit screen's playlist spinner starts on the position of the tapped row.
        assertEquals(1, ((Spinner) edit.findViewById(R.id.playlist_save_choosePlaylist)).getSelectedItemPosition());

        // Each round starts the chooser for a result, taps its row i, and then hands the chooser's
        // result code and intent back to the edit screen by hand, as the framework would on
        // return.
        for (int i = 0; i < 3; i++) {
            edit.findViewById(R.id.playlist_save_buttonAddSong).performClick();
            ShadowActivity.IntentForResult request = shadowOf(edit).getNextStartedActivityForResult();
            Activity chooser = StartApp.start(request.intent);
            row(chooser.findViewById(R.id.song_list_load_listViewSongs), i)
                    .findViewById(R.id.song_detail_clickableEnclosing).performClick();
            assertTrue(chooser.isFinishing());
            shadowOf(edit).receiveResult(request.intent, shadowOf(chooser).getResultCode(),
                    shadowOf(chooser).getResultIntent());
        }
        ListView songs = edit.findViewById(R.id.playlist_save_listViewSongs);
        // Only the last row hides its move-down button.
        assertEquals(View.VISIBLE, row(songs, 1).findViewById(R.id.song_detail_MoveDown).getVisibility());
        assertEquals(View.GONE, row(songs, 2).findViewById(R.id.song_detail_MoveDown).getVisibility());
        // Worked order: A B C; moving C up gives A C B, moving A down gives C A B, and deleting
        // the middle row leaves C B, hence "C" first and a count of 2.
        row(songs, 2).findViewById(R.id.song_detail_MoveUp).performClick();
        row(songs, 0).findViewById(R.id.song_detail_MoveDown).performClick();
        row(songs, 1).findViewById(R.id.song_detail_delete).performClick();
        assertEquals("C", text(row(songs, 0), R.id.song_detail_textViewTitle));
        assertEquals("2", text(edit.getWindow().getDecorView(), R.id.playlist_save_song_count));
        edit.findViewById(R.id.playlist_save_buttonSave).performClick();

        assertTrue(edit.isFinishing());
        assertEquals("Playlist saved", ShadowToast.getTextOfLatestToast());
        // Saving writes the list order, and playlist 1, which was never chosen, has no songs.
        assertEquals("C B", names(stored(2)));
        assertEquals("", names(stored(1)));
    }

    @Test
    public void loadPlaylistLoadsTheTappedOneAndAnEmptyOneGivesItsToast() throws Exception {
        Song a = song("A", 100, new int[] { 4 }, 16, 0);
        Song b = song("B", 110, new int[] { 4 }, 16, 0);
        link(1, a, b);
        ActivityController<MetronomeActivity> main = Robolectric.buildActivity(MetronomeActivity.class).setup();

        // The load list holds six playlists; row 1 is playlist 2, which has no linked songs, so
        // tapping it only shows a toast and loads nothing.
        Activity load = open(main, R.id.main_menu_playlist_load);
        ListView list = load.findViewById(R.id.playlist_load_listView);
        assertEquals(6, list.getAdapter().getCount());
        list.performItemClick(row(list, 1), 1, 1);
        assertEquals("The playlist is empty", ShadowToast.getTextOfLatestToast());
        assertNull(TickManager.GetInstance().GetCurrentPlaylist());

        // open left main paused and stopped, so it is restarted and resumed before its menu is
        // used again.
        main.restart().resume();
        load = open(main, R.id.main_menu_playlist_load);
        list = load.findViewById(R.id.playlist_load_listView);
        assertEquals("PLAYLIST 1", text(row(list, 0), R.id.playlist_detail_title));
        // Tapping playlist 1 finishes the load screen and makes its first song, A, the current
        // one.
        list.performItemClick(row(list, 0), 0, 0);
        assertTrue(load.isFinishing());
        assertEquals("Playlist loaded", ShadowToast.getTextOfLatestToast());
        assertEquals(1, TickManager.GetInstance().GetCurrentPlaylist().GetId());
        assertEquals("A", TickManager.GetInstance().GetCurrentSong().GetName());

        // Back on the main screen, the playlist view shows the id "1", next to the song's name and
        // its tempo.
        main.restart().resume();
        idle(0);
        View screen = main.get().getWindow().getDecorView();
        assertEquals("1", text(screen, R.id.playlistNameTextView));
        assertEquals("A", text(screen, R.id.songNameTextView));
        assertEquals("100", text(screen, R.id.tempoValueTextView));
    }

    @Test
    public void loadBoxesLoadTheFirstFourPlaylists() throws Exception {
        int[] buttons = { R.id.playlist_load_pl_a, R.id.playlist_load_pl_b, R.id.playlist_load_pl_c,
                R.id.playlist_load_pl_d };
        // Playlist i+1 gets a single song, S<i> with tempo 100+i, so the result of each box can be
        // told apart by id and song name.
        for (int i = 0; i < 4; i++)
            link(i + 1, song("S" + i, 100 + i, new int[] { 4 }, 16, 0));
        for (int i = 0; i < 4; i++) {
            // A new boxes screen is built for each button, because a click finishes the screen.
            Activity boxes = Robolectric.buildActivity(PlaylistLoadBoxesActivity.class).setup().get();
            boxes.findViewById(buttons[i]).performClick();
            assertTrue(boxes.isFinishing());
            assertEquals(i + 1, TickManager.GetInstance().GetCurrentPlaylist().GetId());
            assertEquals("S" + i, TickManager.GetInstance().GetCurrentSong().GetName());
        }
        assertEquals("Playlist loaded", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void playlistBarListsTheSongsLoadsATappedOneAndEachStopMovesOn() throws Exception {
        // Playlist 1 holds A, B and C at positions 0 to 2.
        link(1, song("A", 100, new int[] { 4 }, 16, 0), song("B", 110, new int[] { 4 }, 16, 0),
                song("C", 120, new int[] { 4 }, 16, 0));
        ActivityController<MetronomeActivity> main = Robolectric.buildActivity(MetronomeActivity.class).setup();
        TickManager tm = TickManager.GetInstance();
        // Loading through TickManager with song index 1 makes B current before the bar's list is
        // opened.
        tm.LoadPlaylist(stored(1), null);
        tm.LoadSongFromPlaylist(1);

        Activity songList = open(main, R.id.main_playlist_list);
        // The header shows "1", and only the row of the current song, B, shows the note marker.
        assertEquals("1", text(songList.getWindow().getDecorView(), R.id.playlist_list_listenum));
        ListView list = songList.findViewById(R.id.playlist_list_listView);
        assertEquals("B", text(row(list, 1), R.id.song_listed_title));
        assertEquals(View.VISIBLE, row(list, 1).findViewById(R.id.song_listed_note).getVisibility());
        assertEquals(View.GONE, row(list, 0).findViewById(R.id.song_listed_note).getVisibility());

        // The edit button opens PlaylistSaveActivity already filled with the three songs; the song
        // list stays alive, so its rows are still tapped afterwards.
        songList.findViewById(R.id.playlist_list_edit).performClick();
        Activity edit = StartApp.start(shadowOf(songList).getNextStartedActivity());
        idle(0);
        assertTrue(edit instanceof PlaylistSaveActivity);
        assertEquals("3", text(edit.getWindow().getDecorView(), R.id.playlist_save_song_count));

        // Tapping row 2 loads C with its tempo of 120 and finishes the list.
        list.performItemClick(row(list, 2), 2, 2);
        assertTrue(songList.isFinishing());
        assertEquals("Song loaded", ShadowToast.getTextOfLatestToast());
        assertEquals("C", tm.GetCurrentSong().GetName());
        assertEquals(120, tm.GetTempo());

        main.restart().resume();
        idle(0);
        View screen = main.get().getWindow().getDecorView();
        assertEquals("C", text(screen, R.id.songNameTextView));
        // Each start-and-stop pair on play moves to the next song: from C, the last one, it wraps
        // to A with tempo 100, and the next pair moves on to B.
        View play = screen.findViewById(R.id.play);
        play.performClick();
        play.performClick();
        idle(0);
        assertEquals("A", text(screen, R.id.songNameTextView));
        assertEquals(100, tm.GetTempo());
        idle(1000);
        play.performClick();
        play.performClick();
        idle(0);
        assertEquals("B", text(screen, R.id.songNameTextView));
    }

    @Test
    public void longListsShowAndActOnTheSongAtEachRowAfterScrolling() throws Exception {
        Song[] thirty = new Song[30];
        for (int i = 0; i < thirty.length; i++)
            thirty[i] = song(String.format("Song %02d", i + 1), 100, new int[] { 4 }, 16, 0);
        link(1, thirty);
        ActivityController<MetronomeActivity> main = Robolectric.buildActivity(MetronomeActivity.class).setup();
        TickManager.GetInstance().LoadPlaylist(stored(1), null);
        // Index 29 makes the thirtieth song current, so the note marker has to follow it to the
        // last row after scrolling.
        TickManager.GetInstance().LoadSongFromPlaylist(29);

        Activity songList = open(main, R.id.main_playlist_list);
        ListView played = songList.findViewById(R.id.playlist_list_listView);
        // The rows seen after scrolling are recycled views, so these checks fail if a row keeps
        // the data of the song it showed earlier.
        View last = scrollToLastRow(played);
        assertEquals("Song 30", text(last, R.id.song_listed_title));
        assertEquals("30", text(last, R.id.song_listed_number));
        assertEquals(View.VISIBLE, last.findViewById(R.id.song_listed_note).getVisibility());
        // Child 0 is the first visible row, not position 0, and it is not the current song.
        assertEquals(View.GONE, played.getChildAt(0).findViewById(R.id.song_listed_note).getVisibility());

        songList.findViewById(R.id.playlist_list_edit).performClick();
        Activity edit = StartApp.start(shadowOf(songList).getNextStartedActivity());
        last = scrollToLastRow(edit.findViewById(R.id.playlist_save_listViewSongs));
        assertEquals("Song 30", text(last, R.id.song_detail_textViewTitle));
        // Song 30 is deleted and then added back from the chooser's last row, so it must end up
        // last, with Song 01 to Song 29 kept in their places and 30 songs in all.
        last.findViewById(R.id.song_detail_delete).performClick();

        edit.findViewById(R.id.playlist_save_buttonAddSong).performClick();
        ShadowActivity.IntentForResult request = shadowOf(edit).getNextStartedActivityForResult();
        Activity chooser = StartApp.start(request.intent);
        last = scrollToLastRow(chooser.findViewById(R.id.song_list_load_listViewSongs));
        assertEquals("Song 30", text(last, R.id.song_detail_textViewTitle));
        last.findViewById(R.id.song_detail_clickableEnclosing).performClick();
        shadowOf(edit).receiveResult(request.intent, shadowOf(chooser).getResultCode(),
                shadowOf(chooser).getResultIntent());
        edit.findViewById(R.id.playlist_save_buttonSave).performClick();

        List<Song> saved = stored(1).GetSongsList();
        assertEquals(30, saved.size());
        assertEquals("Song 01", saved.get(0).GetName());
        assertEquals("Song 29", saved.get(28).GetName());
        assertEquals("Song 30", saved.get(29).GetName());
    }

    @Test
    @Config(qualifiers = "w480dp-h320dp")
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void playlistsToEditShowTheirOwnNumbersInLargeTextOnASmallScreenAfterScrolling() throws Exception {
        // Double font scale on a 480x320 dp screen, with native graphics mode, makes the rows tall
        // enough that six playlists need scrolling, and the recycled rows must show their own
        // numbers.
        RuntimeEnvironment.setFontScale(2f);
        ActivityController<MetronomeActivity> main = Robolectric.buildActivity(MetronomeActivity.class).setup();
        Activity select = open(main, R.id.main_menu_playlist_create);
        View last = scrollToLastRow(select.findViewById(R.id.playlist_load_listView));
        assertEquals("PLAYLIST 6", text(last, R.id.playlist_detail_title));
    }

    /** Scrolls the list as a finger would, so rows are recycled, until its last row shows. */
    static View scrollToLastRow(ListView list) {
        idle(0);
        // Scrolls half a list height per step, for at most 100 steps, until the last adapter
        // position is visible.
        for (int i = 0; i < 100 && list.getLastVisiblePosition() < list.getCount() - 1; i++)
            list.scrollListBy(list.getHeight() / 2);
        idle(0);
        // A first visible position above 0 proves the list really scrolled and rows have left the
        // top.
        assertTrue(list.getFirstVisiblePosition() > 0);
        // getChildAt counts from the first visible row, so the index is an offset: first visible
        // 25 and last visible 29 gives child 4.
        return list.getChildAt(list.getLastVisiblePosition() - list.getFirstVisiblePosition());
    }

    /**
     * Links the songs to the playlist id in the order given, with position i for the ith song; the
     * database is open only around these writes.
     */
    static void link(long playlist, Song... songs) {
        MainDS ds = MainDS.GetInstance(RuntimeEnvironment.getApplication());
        ds.open();
        for (int i = 0; i < songs.length; i++)
            PlaylistSongDS.create(playlist, songs[i].GetId(), i);
        ds.close();
    }

    /**
     * Reads the playlist back from the database, songs included, between open and close.
     */
    static Playlist stored(long id) {
        MainDS ds = MainDS.GetInstance(RuntimeEnvironment.getApplication());
        ds.open();
        Playlist playlist = PlaylistDS.getById(id);
        ds.close();
        return playlist;
    }

    /**
     * Joins the song names with single spaces, e.g. "C B"; a playlist without songs gives "".
     */
    static String names(Playlist playlist) {
        StringBuilder names = new StringBuilder();
        for (Song s : playlist.GetSongsList())
            names.append(names.length() == 0 ? "" : " ").append(s.GetName());
        return names.toString();
    }
}
