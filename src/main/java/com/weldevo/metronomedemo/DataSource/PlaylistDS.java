/*
 * Reads playlists through the database that MainDS.open sets up, so both methods need that call
 * first. getAll walks the playlist table by id and builds each playlist with getById. getById
 * joins the link table to the songs table and fills the playlist's song list in play order.
 */
package com.weldevo.metronomedemo.DataSource;

import android.database.Cursor;

import com.weldevo.metronomedemo.DatabaseHelper;
import com.weldevo.metronomedemo.Model.Playlist;
import com.weldevo.metronomedemo.Model.Song;

import java.util.ArrayList;
import java.util.List;

/**
 * The Playlists table, each playlist read with its songs in play order.
 */
public class PlaylistDS {

	public static List<Playlist> getAll() {
		List<Playlist> lists = new ArrayList<Playlist>();
		Cursor cursor = MainDS.database.query(DatabaseHelper.TABLE_PLAYLIST, null, null, null, null, null,
				DatabaseHelper.COL_PLAYLIST_ID);
		// Column 0 is read as the playlist id, and each row costs one more query in getById.
		while (cursor.moveToNext())
			lists.add(getById(cursor.getLong(0)));
		cursor.close();
		return lists;
	}

	public static Playlist getById(long id) {
		Playlist playlist = new Playlist(id);
		Cursor cursor = MainDS.database.rawQuery("select s.*, ps." + DatabaseHelper.COL_PLAYLISTSONG_ORDER
				+ " from " + DatabaseHelper.TABLE_PLAYLISTSONG + " ps join " + DatabaseHelper.TABLE_SONG
				+ " s on s." + DatabaseHelper.COL_SONG_ID + " = ps." + DatabaseHelper.COL_PLAYLISTSONG_SONGID
				+ " where ps." + DatabaseHelper.COL_PLAYLISTSONG_LISTID + " = ? order by ps."
				+ DatabaseHelper.COL_PLAYLISTSONG_ORDER, new String[] { "" + id });
		while (cursor.moveToNext()) {
			Song song = SongDS.cursorToSong(cursor);
			// The order column comes after the song columns in the select, so cursorToSong skips
			// it and it is set here.
			song.SetOrder(cursor.getInt(cursor.getColumnIndexOrThrow(DatabaseHelper.COL_PLAYLISTSONG_ORDER)));
			playlist.GetSongsList().add(song);
		}
		cursor.close();
		return playlist;
	}
}
