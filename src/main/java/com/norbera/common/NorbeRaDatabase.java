package com.norbera.common;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.util.Log;

import java.io.File;
import java.util.ArrayList;

/**
 * An SQLite database as a manifest item: the event's read-only course database (course_<version>.jet, copied from
 * the assets or downloaded by ManifestDownload), or a read/write database the app creates itself (norbera.db).
 * Query helpers take their values as selection arguments and catch SQLite errors like BaseDatabase.
 */
public class NorbeRaDatabase extends ManifestItem {
	private static final String TAG = "NorbeRaDatabase";

	private boolean readOnly = true;
	private boolean created = false;
	private String dbConfid = "";
	private SQLiteDatabase db = null;
	private NorbeRaSQLHelper sqlHelper = null;

	public NorbeRaDatabase(String url, String name, boolean readOnly) {
		super(url, name);
		this.readOnly = readOnly;
		this.manifestType = ManifestType.ManifestTypeDb;
		// a database made by the app (no url) is a file of that name
		if (url == null)
			filePath = name;
	}

	/**
	 * The manifest gives the version after construction; the file is <name>_<version>.jet.
	 */
	@Override
	public void SetBuildVersion(int version) {
		super.SetBuildVersion(version);
		// E.g. name "course" and version 12 give course_12.jet; this replaces any earlier
		// filePath.
		filePath = name + "_" + version + ".jet";
	}

	@Override
	public void SetConfid(String confid) {
		super.SetConfid(confid);
		// Kept here as well because GetPath uses it to pick the event's directory.
		dbConfid = confid;
	}

	@Override
	protected boolean UsesIndex() {
		return false;
	}

	/**
	 * A downloaded file is valid when it opens as an SQLite database.
	 */
	@Override
	protected boolean ValidateFile() {
		boolean valid = false;
		try {
			// A separate read-only handle, so a bad file is rejected without touching db.
			SQLiteDatabase tmp = SQLiteDatabase.openDatabase(GetPath(context), null, SQLiteDatabase.OPEN_READONLY);
			Cursor curs = tmp.rawQuery("SELECT count(*) FROM sqlite_master", null);
			// A file that is not an SQLite database throws before this point and stays invalid.
			valid = curs.moveToFirst();
			curs.close();
			tmp.close();
		} catch (Exception e) {
			if (ApplicationData.EP_DEBUG) Log.e(TAG, "ValidateFile: " + e.getLocalizedMessage());
		}
		return valid;
	}

	private String GetPath(Context context) {
		// A path with a slash is used as is; a bare file name goes under the local path for
		// dbConfid.
		if (filePath.contains("/"))
			return filePath;
		return ApplicationData.GetLocalPath(context, filePath, dbConfid);
	}

	/**
	 * Opens the course file read-only from the event directory, or opens (creating when new) the app's own
	 * read/write database.
	 */
	@Override
	public boolean OpenFile(Context context) {
		// Already open: returns at once and keeps the earlier context.
		if (db != null && db.isOpen())
			return true;
		this.context = context;
		try {
			if (readOnly) {
				String path = GetPath(context);
				// A missing course file fails here with a log line instead of an SQLite exception.
				if (!new File(path).isFile()) {
					Log.e(TAG, "OpenFile: no database file at " + path);
					return false;
				}
				db = SQLiteDatabase.openDatabase(path, null, SQLiteDatabase.OPEN_READONLY);
			} else {
				sqlHelper = new NorbeRaSQLHelper(context, filePath);
				db = sqlHelper.getWritableDatabase();
				// Read after getWritableDatabase, which is where SQLiteOpenHelper creates a new
				// file.
				created = sqlHelper.Created();
			}
		} catch (SQLiteException e) {
			Log.e(TAG, "OpenFile: SQLiteException: " + e.getLocalizedMessage());
			// db stays null, so the next OpenFile tries again.
			db = null;
		}
		return db != null;
	}

	public boolean Created() {
		return created;
	}

	public void PrintInfo() {
		if (ApplicationData.EP_DEBUG)
			Log.i(TAG, "Database " + name + " version " + GetVersion() + (readOnly ? " (read-only)" : " (read/write)")
					+ " at " + (db != null ? db.getPath() : filePath));
	}

	public boolean ExecQuery(String query) {
		// Empty args rather than null, since execSQL rejects a null bind array.
		return ExecQuery(query, new String[0]);
	}

	public boolean ExecQuery(String query, String[] args) {
		boolean success = false;
		try {
			// Any failure, a closed or missing db included, is logged and returns false; nothing
			// is thrown.
			db.execSQL(query, args);
			success = true;
		} catch (SQLiteException e) {
			if (ApplicationData.EP_DEBUG) Log.e(TAG, "SQLiteException: " + e.getLocalizedMessage());
		} catch (Exception e) {
			if (ApplicationData.EP_DEBUG) Log.e(TAG, "Exception: " + e.getLocalizedMessage());
		}
		return success;
	}

	public boolean Execute(String query) {
		return ExecQuery(query);
	}

	public String GetValue(String query) {
		return GetValue(query, null);
	}

	/**
	 * First column of the first row, "" when there is none.
	 */
	public String GetValue(String query, String[] args) {
		String val = "";
		Cursor curs = GetCursor(query, args);
		if (curs != null) {
			try {
				// A NULL value also gives "".
				if (curs.moveToFirst() && curs.getString(0) != null)
					val = curs.getString(0);
			} catch (Exception e) {
				if (ApplicationData.EP_DEBUG) Log.e(TAG, "Exception: " + e.getLocalizedMessage());
			}
			curs.close();
		}
		return val;
	}

	/**
	 * Integer in the first column of the first row (a count), 0 when there is none.
	 */
	public int GetNumItems(String query, String[] args) {
		int num = 0;
		Cursor curs = GetCursor(query, args);
		if (curs != null) {
			try {
				if (curs.moveToFirst())
					num = curs.getInt(0);
			} catch (Exception e) {
				if (ApplicationData.EP_DEBUG) Log.e(TAG, "Exception: " + e.getLocalizedMessage());
			}
			curs.close();
		}
		return num;
	}

	int GetList(String query, ArrayList<String> returnList) {
		return GetList(query, null, returnList);
	}

	/**
	 * Replaces returnList with the first column of every row.
	 */
	int GetList(String query, String[] args, ArrayList<String> returnList) {
		// Cleared first, so a failed query leaves it empty; NULL values are added as null.
		returnList.clear();
		Cursor curs = GetCursor(query, args);
		if (curs != null) {
			try {
				while (curs.moveToNext())
					returnList.add(curs.getString(0));
			} catch (Exception e) {
				if (ApplicationData.EP_DEBUG) Log.e(TAG, "Exception: " + e.getLocalizedMessage());
			}
			curs.close();
		}
		return returnList.size();
	}

	boolean GetItem(String query, TableData td) {
		return GetItem(query, null, td);
	}

	/**
	 * Fills td from the first row; false when there is none.
	 */
	boolean GetItem(String query, String[] args, TableData td) {
		boolean found = false;
		Cursor curs = GetCursor(query, args);
		if (curs != null) {
			try {
				if (curs.moveToFirst()) {
					// Only the first row is read; further rows are ignored.
					td.Init(curs);
					found = true;
				}
			} catch (Exception e) {
				if (ApplicationData.EP_DEBUG) Log.e(TAG, "Exception: " + e.getLocalizedMessage());
			}
			curs.close();
		}
		return found;
	}

	/**
	 * Fills the existing entries of tdList, from the first, with the rows of the query; returns the number filled.
	 */
	int GetItemList(String query, String[] args, ArrayList<TableData> tdList) {
		int pos = 0;
		Cursor curs = GetCursor(query, args);
		if (curs != null) {
			try {
				// Never grows tdList: rows past its size are skipped, and unused entries keep
				// their old data. E.g. 5 entries and 3 rows return 3 and leave entries 3 and 4 as
				// they were.
				while (pos < tdList.size() && curs.moveToNext())
					tdList.get(pos++).Init(curs);
			} catch (Exception e) {
				if (ApplicationData.EP_DEBUG) Log.e(TAG, "Exception: " + e.getLocalizedMessage());
			}
			curs.close();
		}
		return pos;
	}

	public Cursor GetCursor(String query, String[] args) {
		Cursor curs = null;
		if (ApplicationData.EP_DEBUG) Log.i(TAG, "GetCursor: " + query);
		// null on a closed database or a failed query; every helper above treats null as no rows.
		if (db == null || !db.isOpen()) {
			Log.e(TAG, "Database not open");
			return null;
		}
		try {
			// The caller owns the returned cursor and closes it.
			curs = db.rawQuery(query, args);
		} catch (SQLiteException e) {
			if (ApplicationData.EP_DEBUG) Log.e(TAG, "SQLiteException: " + e.getLocalizedMessage());
		} catch (Exception e) {
			if (ApplicationData.EP_DEBUG) Log.e(TAG, "Exception: " + e.getLocalizedMessage());
		}
		return curs;
	}
}
