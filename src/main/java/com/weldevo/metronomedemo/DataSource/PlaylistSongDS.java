/*
 * Writes the links between playlists and songs in the database MainDS opens. create adds one row
 * holding a song's place in a playlist; deleteByPlaylist removes every row of one playlist and
 * leaves the songs themselves in place.
 */
package com.weldevo.metronomedemo.DataSource;

import android.content.ContentValues;

import com.weldevo.metronomedemo.DatabaseHelper;

/**
 * The PlaylistSong table, linking a playlist to its songs with their play order.
 */
public class PlaylistSongDS {

	public static void create(long listId, long songId, int order) {
		ContentValues values = new ContentValues();
		values.put(DatabaseHelper.COL_PLAYLISTSONG_LISTID, listId);
		values.put(DatabaseHelper.COL_PLAYLISTSONG_SONGID, songId);
		values.put(DatabaseHelper.COL_PLAYLISTSONG_ORDER, order);
		MainDS.database.insert(DatabaseHelper.TABLE_PLAYLISTSONG, null, values);
	}

	public static void deleteByPlaylist(long listId) {
		MainDS.database.delete(DatabaseHelper.TABLE_PLAYLISTSONG, DatabaseHelper.COL_PLAYLISTSONG_LISTID + " = ?",
				new String[] { "" + listId });
	}
}
