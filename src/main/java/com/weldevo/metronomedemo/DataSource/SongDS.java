/*
 * Maps songs to and from the songs table in the database MainDS opens. toValues flattens a Song
 * into column values, joining its bar split into comma text, and cursorToSong reverses that.
 * PlaylistDS reuses cursorToSong on its joined rows. insert writes a row and reads it back by the
 * new row id, so the Song it returns carries its assigned id.
 */
package com.weldevo.metronomedemo.DataSource;

import android.content.ContentValues;
import android.database.Cursor;

import com.weldevo.metronomedemo.DatabaseHelper;
import com.weldevo.metronomedemo.Model.Song;

import java.util.ArrayList;
import java.util.List;

/**
 * The Songs table. The bar split is kept in the Bar column as text, e.g. "3,2".
 */
public class SongDS {

	public static List<Song> getAll() {
		List<Song> songs = new ArrayList<Song>();
		Cursor cursor = MainDS.database.query(DatabaseHelper.TABLE_SONG, null, null, null, null, null,
				DatabaseHelper.COL_SONG_ID);
		while (cursor.moveToNext())
			songs.add(cursorToSong(cursor));
		cursor.close();
		return songs;
	}

	public static Song getById(long id) {
		Song song = null;
		Cursor cursor = MainDS.database.query(DatabaseHelper.TABLE_SONG, null,
				DatabaseHelper.COL_SONG_ID + " = ?", new String[] { "" + id }, null, null, null);
		// Only the first matching row is read; with no match, null is returned.
		if (cursor.moveToFirst())
			song = cursorToSong(cursor);
		cursor.close();
		return song;
	}

	public static Song insert(Song song) {
		// SQLiteDatabase.insert returns -1 on failure, and getById then looks up that id instead
		// of a new row.
		return getById(MainDS.database.insert(DatabaseHelper.TABLE_SONG, null, toValues(song)));
	}

	public static void update(Song song) {
		MainDS.database.update(DatabaseHelper.TABLE_SONG, toValues(song),
				DatabaseHelper.COL_SONG_ID + " = ?", new String[] { "" + song.GetId() });
	}

	public static void delete(Song song) {
		MainDS.database.delete(DatabaseHelper.TABLE_SONG, DatabaseHelper.COL_SONG_ID + " = ?",
				new String[] { "" + song.GetId() });
	}

	private static ContentValues toValues(Song song) {
		StringBuilder bar = new StringBuilder();
		// Parts are joined with commas and no spaces: {3, 2} gives "3,2", {7} gives "7", and an
		// empty array gives empty text.
		for (int i = 0; i < song.GetBar().length; i++)
			bar.append(i == 0 ? "" : ",").append(song.GetBar()[i]);
		ContentValues values = new ContentValues();
		values.put(DatabaseHelper.COL_SONG_NAME, song.GetName());
		values.put(DatabaseHelper.COL_SONG_TEMPO, song.GetTempo());
		values.put(DatabaseHelper.COL_SONG_METRUMUPPER, song.GetMetrumUpper());
		values.put(DatabaseHelper.COL_SONG_METRUMLOWER, song.GetMetrumLower());
		values.put(DatabaseHelper.COL_SONG_BAR, bar.toString());
		values.put(DatabaseHelper.COL_SONG_SUBDIVISION, song.GetSubdivision());
		values.put(DatabaseHelper.COL_SONG_VOLUME, song.GetVolume());
		return values;
	}

	static Song cursorToSong(Cursor cursor) {
		// Reverses toValues: "3,2" splits into "3" and "2" and parses to {3, 2}. Empty text splits
		// into one empty part, which parseInt rejects with NumberFormatException.
		String[] bar = cursor.getString(cursor.getColumnIndexOrThrow(DatabaseHelper.COL_SONG_BAR)).split(",");
		int[] split = new int[bar.length];
		for (int i = 0; i < bar.length; i++)
			split[i] = Integer.parseInt(bar[i]);
		// Order stays at 0 here; PlaylistDS sets it from its own column after this returns.
		Song song = new Song();
		song.SetId(cursor.getLong(cursor.getColumnIndexOrThrow(DatabaseHelper.COL_SONG_ID)));
		song.SetName(cursor.getString(cursor.getColumnIndexOrThrow(DatabaseHelper.COL_SONG_NAME)));
		song.SetTempo(cursor.getInt(cursor.getColumnIndexOrThrow(DatabaseHelper.COL_SONG_TEMPO)));
		song.SetMetrumUpper(cursor.getInt(cursor.getColumnIndexOrThrow(DatabaseHelper.COL_SONG_METRUMUPPER)));
		song.SetMetrumLower(cursor.getInt(cursor.getColumnIndexOrThrow(DatabaseHelper.COL_SONG_METRUMLOWER)));
		song.SetBar(split);
		song.SetSubdivision(cursor.getInt(cursor.getColumnIndexOrThrow(DatabaseHelper.COL_SONG_SUBDIVISION)));
		song.SetVolume(cursor.getInt(cursor.getColumnIndexOrThrow(DatabaseHelper.COL_SONG_VOLUME)));
		return song;
	}
}
