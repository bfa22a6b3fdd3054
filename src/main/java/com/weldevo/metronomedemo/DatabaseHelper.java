/*
 * Creates and versions the app's SQLite database, which holds songs with tempo, metre, bar,
 * subdivision and volume, numbered playlists, a playlist-to-song table with play order, and
 * key/value settings. SQLiteOpenHelper calls onCreate for a new database and onUpgrade when the
 * stored version is older than DATABASE_VERSION. onCreate also seeds five default settings and six
 * empty playlists. onUpgrade drops every table and rebuilds them, so any version increase wipes
 * saved songs, playlist contents and settings.
 */
package com.weldevo.metronomedemo;

import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class DatabaseHelper extends SQLiteOpenHelper {
	
	public DatabaseHelper(Context context) {
	    super(context, DATABASE_NAME, null, DATABASE_VERSION);
	}
	
	private static final String DATABASE_NAME = "data.db";
	/**
	 * Raising this number runs onUpgrade on existing installs, which resets all stored data.
	 */
	private static final int DATABASE_VERSION = 12;
	
	/**
	 * Songs and Playlists both name their key column Id.
	 */
	public static final String COL_SONG_ID = "Id";
	public static final String COL_SONG_NAME = "Name";
	public static final String COL_SONG_TEMPO = "Tempo";
	public static final String COL_SONG_METRUMUPPER = "MetrumUp";
	public static final String COL_SONG_METRUMLOWER = "MetrumLo";
	public static final String COL_SONG_BAR = "Bar";
	public static final String COL_SONG_SUBDIVISION = "SubDivision";
	public static final String COL_SONG_VOLUME = "Volume";
	
	public static final String COL_PLAYLIST_ID = "Id";
	
	public static final String COL_PLAYLISTSONG_LISTID = "IdList";
	public static final String COL_PLAYLISTSONG_SONGID = "IdSong";
	public static final String COL_PLAYLISTSONG_ORDER = "PlayOrder";
	
	public static final String COL_SETTING_KEY = "Key";
	public static final String COL_SETTING_VALUE = "Value";
	
	public static final String TABLE_SONG = "Songs";
	public static final String TABLE_PLAYLIST = "Playlists";
	public static final String TABLE_PLAYLISTSONG = "PlaylistSong";
	public static final String TABLE_SETTING = "Settings";

	@Override
	public void onCreate(SQLiteDatabase db) {
		// Bar is stored as text, while every other song field except Name is an integer.
		String CREATE_SONG_TABLE = "create table " + TABLE_SONG + "( "
	            + COL_SONG_ID
	            + " integer primary key autoincrement, "
	            + COL_SONG_NAME + " text not null, "
	            + COL_SONG_TEMPO + " integer not null, "
	            + COL_SONG_METRUMUPPER + " integer not null, "
	            + COL_SONG_METRUMLOWER + " integer not null, "
	            + COL_SONG_BAR + " text not null, "
	            + COL_SONG_SUBDIVISION + " integer not null, "
	            + COL_SONG_VOLUME + " integer not null );";
	    
	    db.execSQL(CREATE_SONG_TABLE);
	    
	    String CREATE_PLAYLIST_TABLE = "create table " + TABLE_PLAYLIST + "( "
	    		+ COL_PLAYLIST_ID 
	    		+ " integer primary key autoincrement );";
	    
	    db.execSQL(CREATE_PLAYLIST_TABLE);
	    
	    // PlaylistSong pairs playlist ids with song ids plus a play order; no keys or constraints
	    // tie it to the other tables.
	    String CREATE_PLAYLISTSONG_TABLE = "create table " + TABLE_PLAYLISTSONG + "( "
	    		+ COL_PLAYLISTSONG_LISTID + " integer not null, "
	    		+ COL_PLAYLISTSONG_SONGID + " integer not null, "
	    		+ COL_PLAYLISTSONG_ORDER + " integer not null );";
	    
	    db.execSQL(CREATE_PLAYLISTSONG_TABLE);
	    
	    
	    String CREATE_SETTING_TABLE = "create table " + TABLE_SETTING + "( "
	    		+ COL_SETTING_KEY + " text not null, "
	    		+ COL_SETTING_VALUE + " text not null );";
	    
	    db.execSQL(CREATE_SETTING_TABLE);
	    
	    // Setting values are stored as strings, numbers and flags included, such as flashLevel 10
	    // and vibro 1.
	    ContentValues instrument = new ContentValues();
	    instrument.put(COL_SETTING_KEY, "instrument");
	    instrument.put(COL_SETTING_VALUE, "0");
	    db.insert(TABLE_SETTING, null, instrument);
	    
	    ContentValues vibro = new ContentValues();
	    vibro.put(COL_SETTING_KEY, "vibro");
	    vibro.put(COL_SETTING_VALUE, "1");
	    db.insert(TABLE_SETTING, null, vibro);
	    
	    ContentValues flashLevel = new ContentValues();
	    flashLevel.put(COL_SETTING_KEY, "flashLevel");
	    flashLevel.put(COL_SETTING_VALUE, "10");
	    db.insert(TABLE_SETTING, null, flashLevel);
	    
	    ContentValues flash = new ContentValues();
	    flash.put(COL_SETTING_KEY, "flash");
	    flash.put(COL_SETTING_VALUE, "0");
	    db.insert(TABLE_SETTING, null, flash);
	    
	    ContentValues accent = new ContentValues();
	    accent.put(COL_SETTING_KEY, "accent");
	    accent.put(COL_SETTING_VALUE, "1");
	    db.insert(TABLE_SETTING, null, accent);
	    
	    // Playlist ids are given explicitly, so a fresh database gets rows 1 to 6 even though the
	    // column autoincrements.
	    ContentValues playlist1 = new ContentValues();
	    playlist1.put(COL_PLAYLIST_ID, 1);
	    db.insert(TABLE_PLAYLIST, null, playlist1);
 
        ContentValues playlist2 = new ContentValues();
	    playlist2.put(COL_PLAYLIST_ID, 2);
		db.insert(TABLE_PLAYLIST, null, playlist2);
		
		ContentValues playlist3 = new ContentValues();
		playlist3.put(COL_PLAYLIST_ID, 3);
		db.insert(TABLE_PLAYLIST, null, playlist3);
		
		ContentValues playlist4 = new ContentValues();
		playlist4.put(COL_PLAYLIST_ID, 4);
		db.insert(TABLE_PLAYLIST, null, playlist4);
		
		ContentValues playlist5 = new ContentValues();
		playlist5.put(COL_PLAYLIST_ID, 5);
		db.insert(TABLE_PLAYLIST, null, playlist5);
		
		ContentValues playlist6 = new ContentValues();
		playlist6.put(COL_PLAYLIST_ID, 6);
		
		db.insert(TABLE_PLAYLIST, null, playlist6);
	}
	
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion)
	{
		// The link table is dropped first, then the others, and onCreate restores the same seeded
		// defaults as a new install.
		db.execSQL("DROP TABLE IF EXISTS "+TABLE_PLAYLISTSONG);
		db.execSQL("DROP TABLE IF EXISTS "+TABLE_PLAYLIST);
		db.execSQL("DROP TABLE IF EXISTS "+TABLE_SONG);
		db.execSQL("DROP TABLE IF EXISTS "+TABLE_SETTING);
		onCreate(db);
	}
}
