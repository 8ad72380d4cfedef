package com.norbera.common;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * Open helper for a database the app creates itself (e.g. norbera.db); remembers whether the file was created by
 * this open.
 */
public class NorbeRaSQLHelper extends SQLiteOpenHelper {

	private static final int DATABASE_VERSION = 1;
	/**
	 * Becomes true only when an open through this helper finds no database file and onCreate runs;
	 * stays false before the first open.
	 */
	private boolean created = false;

	public NorbeRaSQLHelper(Context context, String name) {
		super(context, name, null, DATABASE_VERSION);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		created = true;
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}

	public boolean Created() {
		return created;
	}
}
