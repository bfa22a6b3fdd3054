package com.weldevo.metronomedemo.DataSource;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.weldevo.metronomedemo.DatabaseHelper;

/**
 * Opens and closes the app's database. The table classes read and write through the database
 * opened here, so they are called between open and close.
 */
public class MainDS {
	private static MainDS _instance = null;
	static SQLiteDatabase database;
	private DatabaseHelper dbHelper;

	private MainDS(Context context) {
		dbHelper = new DatabaseHelper(context.getApplicationContext());
	}

	public static MainDS GetInstance(Context context) {
		if (_instance == null)
			_instance = new MainDS(context);
		return _instance;
	}

	public void open() {
		database = dbHelper.getWritableDatabase();
	}

	public void close() {
		dbHelper.close();
	}
}
