package com.norbera.common;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.os.AsyncTask;
import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.Map;
import java.util.UUID;

/**
 * The user profile: a local store of per-user items (perm, user, table, type, tid, idx, oper, val,
 * ts) in userprofile.db, the comments received for sessions, and the session with the profile
 * server (login, sync). Removing an item keeps it with oper "remove" so the change can be synced.
 * Handlers registered with Register are told of every changed item.
 * Perms: "priv" stays on the device; "privt", "disc", "oto", "nfrom", "ofrom" are synced.
 * A message row is also told apart by its text (column msg), so messages sent in the same second are all kept.
 */
public class UserProfile extends AsyncTask<URL, Void, Void> implements UserProfileTable
{
	private static final String DB_NAME = "userprofile.db";
	/**
	 * Raising the version only runs CreateTables, which creates missing tables; a table that
	 * already exists keeps its columns.
	 */
	private static final int DB_VERSION = 3;
	private static final String ITEMS = "upitems";
	private static final String COMMENTS = "upcomments";

	private static final String SETTING_UID = "urn:norbera:userprofile:uid";
	private static final String SETTING_TS = "urn:norbera:userprofile:ts";
	private static final String SETTING_TS_DISC = "urn:norbera:userprofile:tsdisc";
	private static final String SETTING_TS_LOCAL = "urn:norbera:userprofile:tslocal";

	/** Path of the profile service under ROOT_DOMAIN; a request goes to USERPROFILE_PATH + op (login, register). */
	public static final String USERPROFILE_PATH = "userprofile/";

	private Context context = null;
	private SQLiteDatabase db = null;
	private LinkedList<UserProfileHandler> handlerList = new LinkedList<UserProfileHandler>();
	private UserTable userTable = null;
	private int queryRate = 60;
	private int lastErrCode = 0;
	private String lastErrMsg = "";

	private static class OpenHelper extends SQLiteOpenHelper
	{
		OpenHelper(Context context)
		{
			super(context, DB_NAME, null, DB_VERSION);
		}

		@Override
		public void onCreate(SQLiteDatabase db)
		{
			CreateTables(db);
		}

		@Override
		public void onOpen(SQLiteDatabase db)
		{
			// Run on every writable open, so both tables exist even in a file already at this
			// version.
			if (!db.isReadOnly()) CreateTables(db);
		}

		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion)
		{
			CreateTables(db);
		}

		private static void CreateTables(SQLiteDatabase db)
		{
			// The key leaves out perm and user, so with CONFLICT_REPLACE a new item with the same
			// table, type, tid, idx and msg replaces the row whatever its perm or owner.
			db.execSQL("CREATE TABLE IF NOT EXISTS " + ITEMS + " (perm TEXT NOT NULL DEFAULT '', user TEXT NOT NULL DEFAULT '', "
					+ "tbl TEXT NOT NULL, type TEXT NOT NULL, tid TEXT NOT NULL, idx TEXT NOT NULL DEFAULT '', "
					+ "oper TEXT NOT NULL DEFAULT 'store', val TEXT NOT NULL DEFAULT '', ts INTEGER NOT NULL DEFAULT 0, "
					+ "msg TEXT NOT NULL DEFAULT '', PRIMARY KEY (tbl, type, tid, idx, msg))");
			// One comment per user, item and ts; a second one with the same key replaces the
			// first.
			db.execSQL("CREATE TABLE IF NOT EXISTS " + COMMENTS + " (userid TEXT NOT NULL, tbl TEXT NOT NULL, tid TEXT NOT NULL, "
					+ "ts TEXT NOT NULL, val TEXT NOT NULL DEFAULT '', PRIMARY KEY (userid, tbl, tid, ts))");
		}
	}

	public UserProfile(Context context)
	{
		this.context = context;
	}

	public void SetContext(Context context)
	{
		this.context = context;
	}

	/** Current UTC time in seconds, as text. */
	public static String GetTime(Context context)
	{
		return String.valueOf(EPTime.GetTimeSec(context, EPTime.LOC_UTC));
	}

	private synchronized SQLiteDatabase Db()
	{
		// Reopened when closed; synchronized so two threads do not open two helpers at once.
		if (db == null || !db.isOpen()) {
			Context ctx = (context != null) ? context : ApplicationData.GetApplicationContext();
			// The application context is used so the open database does not hold on to an
			// Activity.
			db = new OpenHelper(ctx.getApplicationContext() != null ? ctx.getApplicationContext() : ctx).getWritableDatabase();
		}
		return db;
	}

	// ------------------------------------------------------------------ background start

	@Override
	protected Void doInBackground(URL... urls)
	{
		// Opens the store off the UI thread and brings the profile up to date with the server.
		Db();
		if (IsLoggedIn()) {
			Sync(context, "normal");
		}
		return null;
	}

	// ------------------------------------------------------------------ handlers

	public void Register(UserProfileHandler handler)
	{
		synchronized (handlerList) {
			// A handler registered twice is told once.
			if (!handlerList.contains(handler)) handlerList.add(handler);
		}
	}

	public void UnRegister(UserProfileHandler handler)
	{
		synchronized (handlerList) {
			handlerList.remove(handler);
		}
	}

	private void NotifyUpdate(UserProfileItem item)
	{
		ArrayList<UserProfileHandler> copy;
		synchronized (handlerList) {
			// Handlers run on a copy, so one may Register or UnRegister while being told without
			// breaking the loop.
			copy = new ArrayList<UserProfileHandler>(handlerList);
		}
		for (UserProfileHandler h : copy) {
			h.UserProfileUpdate(context, item);
		}
	}

	// ------------------------------------------------------------------ add / remove

	private boolean Store(String user, String perm, String table, String type, String tid, String idx, String oper, String val)
	{
		return Store(user, perm, table, type, tid, idx, oper, val, GetTime(context));
	}

	/** Stores the item as changed at ts (seconds); a message row keeps its text in msg, part of the key. */
	private boolean Store(String user, String perm, String table, String type, String tid, String idx, String oper, String val, String ts)
	{
		if (table == null || type == null || tid == null) return false;
		if (idx == null) idx = "";
		if (val == null) val = "";
		if (oper == null || oper.equals("")) oper = "store";
		if (user == null) user = "";
		ContentValues cv = new ContentValues();
		cv.put("perm", perm);
		cv.put("user", user);
		cv.put("tbl", table);
		cv.put("type", type);
		cv.put("tid", tid);
		cv.put("idx", idx);
		cv.put("oper", oper);
		// A removed item stays as a row with oper "remove" and empty val, so the removal can be
		// synced.
		cv.put("val", oper.equals("remove") ? "" : val);
		// ts must be decimal seconds; this parse is outside the try, so other text throws to the
		// caller.
		cv.put("ts", Long.parseLong(ts));
		// A removal of a message must pass the message text again, or its msg differs and it lands
		// in another row.
		cv.put("msg", table.equals("message") ? val : "");
		try {
			Db().insertWithOnConflict(ITEMS, null, cv, SQLiteDatabase.CONFLICT_REPLACE);
		} catch (Exception e) {
			if (ApplicationData.EP_DEBUG) Log.e("UserProfile", "Store: " + e.getLocalizedMessage());
			return false;
		}
		UserProfileItem item = new UserProfileItem();
		item.Set(perm, user, table, type, tid, idx, oper, oper.equals("remove") ? "" : val, ts);
		NotifyUpdate(item);
		return true;
	}

	public boolean Add(String table, String type, String tid, String idx, String oper, String val)
	{
		return Store(GetMyId(), "privt", table, type, tid, idx, oper, val);
	}

	/** Same as AddWithPerm (perm first); kept for the registration page's call. */
	public boolean Add(String perm, String table, String type, String tid, String idx, String oper, String val)
	{
		return AddWithPerm(perm, table, type, tid, idx, oper, val);
	}

	public boolean AddWithPerm(String perm, String table, String type, String tid, String idx, String oper, String val)
	{
		return Store(GetMyId(), perm, table, type, tid, idx, oper, val);
	}

	public boolean AddWithPermForUser(String user, String perm, String table, String type, String tid, String idx, String oper, String val)
	{
		return Store(user, perm, table, type, tid, idx, oper, val);
	}

	/** A private item that is synced (app statistics). */
	public boolean AddWithPrivate(String table, String type, String tid, String idx, String val)
	{
		return Store(GetMyId(), "privt", table, type, tid, idx, "store", val);
	}

	/** A system item that stays on the device. */
	public boolean AddWithSystem(String table, String type, String tid, String val)
	{
		return Store(GetMyId(), "priv", table, type, tid, "", "store", val);
	}

	/** Adds delta to the numeric value of the item (0 when absent). */
	public boolean Increment(String table, String type, String tid, String idx, String delta)
	{
		// Only a stored item counts; a removed or missing one starts from 0, with perm "privt".
		UserProfileItem item = GetItem(table, type, tid, idx, false);
		long cur = 0;
		String perm = "privt";
		if (item != null) {
			perm = item.GetPerm();
			try {
				// A value or delta that is not a whole number counts as 0: "5" plus "3" gives "8",
				// "abc" plus "2" gives "2".
				cur = Long.parseLong(item.GetVal().trim());
			} catch (NumberFormatException e) {
				cur = 0;
			}
		}
		long add;
		try {
			add = Long.parseLong(delta.trim());
		} catch (NumberFormatException e) {
			add = 0;
		}
		return Store(GetMyId(), perm, table, type, tid, idx, "store", String.valueOf(cur + add));
	}

	private boolean RemoveWhere(String where, String[] args)
	{
		// Items already removed are skipped, so their ts does not move and they are not synced
		// again.
		ArrayList<UserProfileItem> list = Query(where + " AND oper = 'store'", args, null, 0);
		boolean removed = false;
		for (UserProfileItem item : list) {
			// The stored val is passed so a message's msg key matches and the removal replaces
			// that row.
			removed |= Store(item.GetUser(), item.GetPerm(), item.GetTable(), item.GetType(), item.GetTid(), item.GetIdx(), "remove", item.GetVal());
		}
		return removed;
	}

	public boolean Remove(String table, String type, String tid)
	{
		return RemoveWhere("tbl = ? AND type = ? AND tid = ?", new String[] { table, type, tid });
	}

	public boolean Remove(String table, String type, String tid, String idx)
	{
		return RemoveWhere("tbl = ? AND type = ? AND tid = ? AND idx = ?", new String[] { table, type, tid, idx });
	}

	/**
	 * Applies a list of changes (opers "store"/"remove"); true when anything changed.
	 */
	public boolean MergeItems(String user, String perm, String table, String type, String[] tids, String idx, String[] vals, String[] opers)
	{
		boolean changed = false;
		if (tids == null) return false;
		for (int i = 0; i < tids.length; i++) {
			// Missing opers mean "store" and missing vals "", so the arrays may be shorter than
			// tids.
			String oper = (opers != null && i < opers.length) ? opers[i] : "store";
			String val = (vals != null && i < vals.length) ? vals[i] : "";
			// Removed items are included, so a "store" revives a removed item and a "remove" only
			// acts on a stored one.
			UserProfileItem cur = GetItem(table, type, tids[i], idx, true);
			if (oper.equals("remove")) {
				if (cur != null && cur.GetOper().equals("store")) {
					changed |= Store(user, perm, table, type, tids[i], idx, "remove", "");
				}
			} else {
				// An item already stored with the same val is not written, so its ts stays and it
				// is not sent again.
				if (cur == null || !cur.GetOper().equals("store") || !cur.GetVal().equals(val)) {
					changed |= Store(user, perm, table, type, tids[i], idx, "store", val);
				}
			}
		}
		return changed;
	}

	public boolean DeleteAllUserData()
	{
		try {
			// This also deletes the system uplogin items, so afterwards GetMyId is "" and
			// IsLoggedIn is false; the sync times in the settings stay.
			Db().delete(ITEMS, null, null);
			Db().delete(COMMENTS, null, null);
			return true;
		} catch (Exception e) {
			if (ApplicationData.EP_DEBUG) Log.e("UserProfile", "DeleteAllUserData: " + e.getLocalizedMessage());
			return false;
		}
	}

	// ------------------------------------------------------------------ queries

	private ArrayList<UserProfileItem> Query(String where, String[] args, String orderBy, int limit)
	{
		ArrayList<UserProfileItem> list = new ArrayList<UserProfileItem>();
		Cursor c = null;
		try {
			c = Db().query(ITEMS, UserProfileItem.vals, where, args, null, null,
					(orderBy != null) ? orderBy : "ts, rowid", (limit > 0) ? String.valueOf(limit) : null);
			while (c.moveToNext()) {
				UserProfileItem item = new UserProfileItem();
				item.Init(c);
				list.add(item);
			}
		} catch (Exception e) {
			// A failing query gives an empty or partial list, never an exception.
			if (ApplicationData.EP_DEBUG) Log.e("UserProfile", "Query: " + e.getLocalizedMessage());
		} finally {
			if (c != null) c.close();
		}
		return list;
	}

	private int QueryList(String sql, String[] args, ArrayList<String> out1, ArrayList<String> out2)
	{
		Cursor c = null;
		int n = 0;
		try {
			c = Db().rawQuery(sql, args);
			while (c.moveToNext()) {
				if (out1 != null) out1.add(c.getString(0));
				if (out2 != null) out2.add(c.getString(1));
				n++;
			}
		} catch (Exception e) {
			if (ApplicationData.EP_DEBUG) Log.e("UserProfile", "QueryList: " + e.getLocalizedMessage());
		} finally {
			if (c != null) c.close();
		}
		return n;
	}

	/** The latest item, removed ones included (oper "remove"); null when absent. */
	public UserProfileItem GetItem(String table, String type, String tid)
	{
		// Looks across all idx values and returns the newest.
		ArrayList<UserProfileItem> l = Query("tbl = ? AND type = ? AND tid = ?", new String[] { table, type, tid }, "ts DESC, rowid DESC", 1);
		return l.isEmpty() ? null : l.get(0);
	}

	public UserProfileItem GetItem(String table, String type, String tid, String idx)
	{
		return GetItem(table, type, tid, idx, true);
	}

	/** bIncludeRemoved false gives only a stored item. */
	public UserProfileItem GetItem(String table, String type, String tid, String idx, boolean bIncludeRemoved)
	{
		String where = "tbl = ? AND type = ? AND tid = ? AND idx = ?";
		if (!bIncludeRemoved) where += " AND oper = 'store'";
		ArrayList<UserProfileItem> l = Query(where, new String[] { table, type, tid, idx }, null, 1);
		return l.isEmpty() ? null : l.get(0);
	}

	public boolean ItemExists(String table, String type, String tid)
	{
		return !Query("tbl = ? AND type = ? AND tid = ? AND oper = 'store'", new String[] { table, type, tid }, null, 1).isEmpty();
	}

	public boolean ItemExists(String table, String type, String tid, String idx)
	{
		return GetItem(table, type, tid, idx, false) != null;
	}

	/** Any table: an item of this type and id with this perm. */
	public boolean ItemExistsWithPerm(String perm, String type, String tid)
	{
		return !Query("perm = ? AND type = ? AND tid = ? AND oper = 'store'", new String[] { perm, type, tid }, null, 1).isEmpty();
	}

	public boolean ItemExistsWithPerm(String perm, String table, String type, String tid)
	{
		return !Query("perm = ? AND tbl = ? AND type = ? AND tid = ? AND oper = 'store'" + MessageFilter(table),
				MessageArgs(table, new String[] { perm, table, type, tid }), null, 1).isEmpty();
	}

	public boolean ItemExistsWithPerm(String perm, String table, String type, String tid, String idx)
	{
		return !Query("perm = ? AND tbl = ? AND type = ? AND tid = ? AND idx = ? AND oper = 'store'",
				new String[] { perm, table, type, tid, idx }, null, 1).isEmpty();
	}

	/**
	 * Message items kept for another user (AddWithPermForUser) are not this user's messages.
	 */
	private String MessageFilter(String table)
	{
		// An item with an empty user counts as the logged-in user's own.
		return table.equals("message") ? " AND (user = '' OR user = ?)" : "";
	}

	private String[] MessageArgs(String table, String[] args)
	{
		if (!table.equals("message")) return args;
		String[] a = new String[args.length + 1];
		System.arraycopy(args, 0, a, 0, args.length);
		// The id goes last to match the "?" that MessageFilter adds at the end of the where.
		a[args.length] = GetMyId();
		return a;
	}

	public int GetFieldArrayFromType(String table, String type, ArrayList<String> tids)
	{
		tids.clear();
		return QueryList("SELECT tid FROM " + ITEMS + " WHERE tbl = ? AND type = ? AND oper = 'store'" + MessageFilter(table) + " ORDER BY ts, rowid",
				MessageArgs(table, new String[] { table, type }), tids, null);
	}

	public int GetDistinctFieldArrayFromType(String table, String type, ArrayList<String> tids)
	{
		tids.clear();
		return QueryList("SELECT DISTINCT tid FROM " + ITEMS + " WHERE tbl = ? AND type = ? AND oper = 'store'" + MessageFilter(table),
				MessageArgs(table, new String[] { table, type }), tids, null);
	}

	public int GetDistinctFieldArrayFromTypeAndPerm(String table, String type, String perm, ArrayList<String> tids)
	{
		tids.clear();
		return QueryList("SELECT DISTINCT tid FROM " + ITEMS + " WHERE tbl = ? AND type = ? AND perm = ? AND oper = 'store'" + MessageFilter(table),
				MessageArgs(table, new String[] { table, type, perm }), tids, null);
	}

	/** Distinct ids, the most recently changed first, with their time stamps. */
	public int GetDistinctFieldArrayFromTypeOrderedByTs(String table, String type, ArrayList<String> tids, ArrayList<String> tss)
	{
		tids.clear();
		tss.clear();
		// One row per tid with its newest ts; tss gets that ts as text.
		return QueryList("SELECT tid, MAX(ts) AS mts FROM " + ITEMS + " WHERE tbl = ? AND type = ? AND oper = 'store'" + MessageFilter(table)
				+ " GROUP BY tid ORDER BY mts DESC", MessageArgs(table, new String[] { table, type }), tids, tss);
	}

	/** Items changed after sinceTs, removed ones included, oldest first. */
	public int GetFieldArrayFromTypeWithOperAndTs(String table, String type, ArrayList<String> tids, ArrayList<String> opers, ArrayList<String> tss, String sinceTs)
	{
		tids.clear();
		opers.clear();
		tss.clear();
		long since = 0;
		try {
			// A since that is not a number means 0, so every item of the type is returned.
			since = Long.parseLong(sinceTs.trim());
		} catch (Exception e) {
			since = 0;
		}
		ArrayList<UserProfileItem> l = Query("tbl = ? AND type = ? AND ts > ?", new String[] { table, type, String.valueOf(since) }, "ts, rowid", 0);
		for (UserProfileItem item : l) {
			tids.add(item.GetTid());
			opers.add(item.GetOper());
			tss.add(item.GetTs());
		}
		return l.size();
	}

	/** Fills the given (pre-allocated) items with the stored items of a table; at most list size. */
	public int GetItemArrayFromTable(String table, ArrayList<TableData> items)
	{
		// The list must already hold items to fill; an empty or null list returns 0 without a
		// query.
		if (items == null || items.size() == 0) return 0;
		Cursor c = null;
		int n = 0;
		try {
			c = Db().query(ITEMS, UserProfileItem.vals, "tbl = ? AND oper = 'store'", new String[] { table }, null, null, "ts, rowid", String.valueOf(items.size()));
			while (c.moveToNext() && n < items.size()) {
				items.get(n++).Init(c);
			}
		} catch (Exception e) {
			if (ApplicationData.EP_DEBUG) Log.e("UserProfile", "GetItemArrayFromTable: " + e.getLocalizedMessage());
		} finally {
			if (c != null) c.close();
		}
		return n;
	}

	/** Values of one field (perm, user, table, type, idx, oper, val, ts) of the stored items. */
	public int FindItemsByTableTypeAndId(String table, String type, String tid, String field, ArrayList<String> out)
	{
		out.clear();
		// A column name cannot be a "?" argument, so only a name from UserProfileItem.vals is put
		// into the SQL; "table" maps to tbl, anything else unknown gives 0.
		String column = field.equals("table") ? "tbl" : field;
		boolean known = false;
		for (String v : UserProfileItem.vals) {
			if (v.equals(column)) known = true;
		}
		if (!known) return 0;
		return QueryList("SELECT " + column + " FROM " + ITEMS + " WHERE tbl = ? AND type = ? AND tid = ? AND oper = 'store' ORDER BY ts, rowid",
				new String[] { table, type, tid }, out, null);
	}

	/** Number of stored, synced items changed since the last sync (data not yet on the server). */
	public int GetUserProfileItems()
	{
		ArrayList<String> out = new ArrayList<String>();
		// Strictly after the last sync; SyncTask itself sends from that second on (>=).
		return QueryList("SELECT tid FROM " + ITEMS + " WHERE perm <> 'priv' AND oper = 'store' AND ts > ?",
				new String[] { GetLastLocalTs() }, out, null);
	}

	// ------------------------------------------------------------------ people and messages

	/** The logged-in user's id (the login name stored at login); "" when nobody logged in. */
	public String GetMyId()
	{
		// The newest stored login name; "" after DeleteAllUserData or before any login.
		ArrayList<UserProfileItem> l = Query("tbl = 'system' AND type = 'uplogin' AND tid = 'user' AND oper = 'store'", null, "ts DESC, rowid DESC", 1);
		return l.isEmpty() ? "" : l.get(0).GetVal();
	}

	public boolean IsMyId(String id)
	{
		String me = GetMyId();
		// "" never matches, even when id is "".
		return id != null && !me.equals("") && me.equals(id);
	}

	public boolean IsLoggedIn()
	{
		UserProfileItem item = GetItem("system", "uplogin", "status");
		// Logged in only when the newest "status" item is stored with "loggedin"; a removed one
		// means logged out.
		return item != null && item.GetOper().equals("store") && item.GetVal().equals("loggedin");
	}

	/** The attendee directory: table "user" of the app's read/write database, the service's users as the sync brings them. */
	public UserTable GetTable()
	{
		// Made on first use; null while the app has no read/write database, so callers check for
		// null.
		if (userTable == null) {
			NorbeRaDatabase database = ApplicationData.Get(context).GetReadWriteDatabase(context);
			if (database != null) {
				database.ExecQuery("CREATE TABLE IF NOT EXISTS user (confid TEXT, userid TEXT, name TEXT, firstname TEXT, lastname TEXT, "
						+ "image TEXT, state TEXT, PRIMARY KEY (confid, userid))");
				userTable = new UserTable(database, "user");
			}
		} else if (userTable.GetDatabase() == null) {
			userTable.Init(ApplicationData.Get(context).GetReadWriteDatabase(context));
		}
		return userTable;
	}

	public boolean GetUserDataFromId(String id, UserData userData)
	{
		UserTable table = GetTable();
		if (table == null || id == null || id.equals("")) return false;
		return table.GetTableDataMainOnly(ApplicationData.GetCurrentConfid(null), id, userData);
	}

	/** The conversation with theirId, oldest first: vals, types ("to" sent, "from" received), ts, perms. */
	public int GetMessages(String theirId, ArrayList<String> vals, ArrayList<String> types, ArrayList<String> tss, ArrayList<String> perms)
	{
		vals.clear();
		types.clear();
		tss.clear();
		perms.clear();
		ArrayList<UserProfileItem> l = Query("tbl = 'message' AND (type = 'to' OR type = 'from') AND tid = ? AND oper = 'store' AND (user = '' OR user = ?)",
				new String[] { theirId, GetMyId() }, "CAST(idx AS INTEGER), rowid", 0);
		for (UserProfileItem item : l) {
			vals.add(item.GetVal());
			types.add(item.GetType());
			// The time given back is idx, not the ts of the last change.
			tss.add(item.GetIdx());
			perms.add(item.GetPerm());
		}
		return l.size();
	}

	/** New incoming messages from theirId ("nfrom") become read ("ofrom"). */
	public void MarkMessagesAsRead(String theirId, Context context)
	{
		ArrayList<UserProfileItem> l = Query("tbl = 'message' AND type = 'from' AND tid = ? AND perm = 'nfrom' AND oper = 'store' AND (user = '' OR user = ?)",
				new String[] { theirId, GetMyId() }, null, 0);
		for (UserProfileItem item : l) {
			// Same table, type, tid, idx and msg, so the row is replaced: perm becomes "ofrom" and
			// ts becomes now, which syncs the read state.
			Store(item.GetUser(), "ofrom", "message", "from", item.GetTid(), item.GetIdx(), "store", item.GetVal());
		}
	}

	// ------------------------------------------------------------------ comments

	/** Comments on table/tid, oldest first; maps with "userid", "ts", "val". */
	public int GetComments(Context context, String table, String tid, ArrayList<? extends Map<String, String>> out)
	{
		@SuppressWarnings("unchecked")
		ArrayList<Map<String, String>> list = (ArrayList<Map<String, String>>) out;
		list.clear();
		Cursor c = null;
		try {
			c = Db().query(COMMENTS, new String[] { "userid", "ts", "val" }, "tbl = ? AND tid = ?", new String[] { table, tid },
					null, null, "CAST(ts AS INTEGER), rowid");
			while (c.moveToNext()) {
				HashMap<String, String> m = new HashMap<String, String>();
				m.put("userid", c.getString(0));
				m.put("ts", c.getString(1));
				m.put("val", c.getString(2));
				list.add(m);
			}
		} catch (Exception e) {
			if (ApplicationData.EP_DEBUG) Log.e("UserProfile", "GetComments: " + e.getLocalizedMessage());
		} finally {
			if (c != null) c.close();
		}
		return list.size();
	}

	public boolean AddComment(Context context, String userId, String table, String tid, String ts, String text)
	{
		ContentValues cv = new ContentValues();
		cv.put("userid", userId);
		cv.put("tbl", table);
		cv.put("tid", tid);
		cv.put("ts", ts);
		cv.put("val", text);
		try {
			Db().insertWithOnConflict(COMMENTS, null, cv, SQLiteDatabase.CONFLICT_REPLACE);
			return true;
		} catch (Exception e) {
			if (ApplicationData.EP_DEBUG) Log.e("UserProfile", "AddComment: " + e.getLocalizedMessage());
			return false;
		}
	}

	public boolean RemoveComment(Context context, String userId, String table, String tid, String ts)
	{
		try {
			return Db().delete(COMMENTS, "userid = ? AND tbl = ? AND tid = ? AND ts = ?", new String[] { userId, table, tid, ts }) > 0;
		} catch (Exception e) {
			if (ApplicationData.EP_DEBUG) Log.e("UserProfile", "RemoveComment: " + e.getLocalizedMessage());
			return false;
		}
	}

	/**
	 * The user's own contact card: item table "user", type "contact", tid "mecard" (val = MECARD
	 * text); 1 when it exists.
	 */
	public int GetMyContactInfo(Context context, ArrayList<? extends Map<String, String>> out)
	{
		@SuppressWarnings("unchecked")
		ArrayList<Map<String, String>> list = (ArrayList<Map<String, String>>) out;
		list.clear();
		// A card stored with empty val counts as none.
		ArrayList<UserProfileItem> l = Query("tbl = 'user' AND type = 'contact' AND tid = 'mecard' AND oper = 'store' AND val <> ''", null, "ts DESC, rowid DESC", 1);
		for (UserProfileItem item : l) {
			HashMap<String, String> m = new HashMap<String, String>();
			m.put("val", item.GetVal());
			list.add(m);
		}
		return list.size();
	}

	// ------------------------------------------------------------------ server session

	/** The install's own id, made once and kept in the settings. */
	public String GetUID()
	{
		Context ctx = (context != null) ? context : ApplicationData.GetApplicationContext();
		String uid = ApplicationData.GetSettingString(SETTING_UID, ctx);
		if (uid == null || uid.equals("")) {
			// Made on the first call and reused afterwards; clearing the setting makes a new id.
			uid = UUID.randomUUID().toString();
			ApplicationData.SetSettingString(SETTING_UID, uid, ctx);
		}
		return uid;
	}

	/** Seconds between profile syncs. */
	public int GetQueryRate()
	{
		return queryRate;
	}

	private String GetTsSetting(String key)
	{
		Context ctx = (context != null) ? context : ApplicationData.GetApplicationContext();
		String s = ApplicationData.GetSettingString(key, ctx);
		// A missing time means "0", so a first sync sends every synced item and asks the server
		// for everything.
		return (s == null || s.equals("")) ? "0" : s;
	}

	private void SetTsSetting(String key, String val)
	{
		Context ctx = (context != null) ? context : ApplicationData.GetApplicationContext();
		ApplicationData.SetSettingString(key, val, ctx);
	}

	public void SetLastTs(String ts) { SetTsSetting(SETTING_TS, ts); }
	public void SetLastTsDisc(String ts) { SetTsSetting(SETTING_TS_DISC, ts); }
	/** Time (seconds) of the last good sync. */
	public String GetLastLocalTs() { return GetTsSetting(SETTING_TS_LOCAL); }
	public void SetLastLocalTs(String ts) { SetTsSetting(SETTING_TS_LOCAL, ts); }

	public int GetLastErrCode()
	{
		return lastErrCode;
	}

	public String GetLastErrMsg()
	{
		return lastErrMsg;
	}

	/**
	 * Logs in with the credentials stored under urn:norbera:udent:userprofile; the result reaches the
	 * registered handlers (UserProfileSyncSuccess / UserProfileSyncFailure with the 10xx codes).
	 */
	public void Login(Activity activity)
	{
		new LoginTask(activity).execute();
	}

	/** Posts the stored credentials to the service's login off the UI thread and reports the answer on it. */
	private class LoginTask extends AsyncTask<Void, Void, Map<String, String>>
	{
		private final Activity activity;

		LoginTask(Activity activity)
		{
			this.activity = activity;
		}

		@Override
		protected Map<String, String> doInBackground(Void... params)
		{
			return Post(activity, "login",
					"username", ApplicationData.GetUsername(activity, ApplicationData.USERPROFILE_USERNAME_PASSWORD_IDENTIFIER),
					"password", ApplicationData.GetPassword(activity, ApplicationData.USERPROFILE_USERNAME_PASSWORD_IDENTIFIER));
		}

		@Override
		protected void onPostExecute(Map<String, String> answer)
		{
			// Runs on the UI thread; "rate" from the answer replaces the seconds between syncs.
			if (answer.containsKey("rate")) queryRate = Integer.parseInt(answer.get("rate"));
			ReportSync(answer);
		}
	}

	/**
	 * Keeps the answer's code and msg as the last error and tells the registered handlers:
	 * UserProfileSyncSuccess for code 0, else UserProfileSyncFailure(code, msg).
	 */
	private void ReportSync(Map<String, String> answer)
	{
		// Post, and SyncTask when logged out, always put a "code" into the answer, so it is
		// present here.
		lastErrCode = Integer.parseInt(answer.get("code"));
		lastErrMsg = answer.containsKey("msg") ? answer.get("msg") : "";
		ArrayList<UserProfileHandler> copy;
		synchronized (handlerList) {
			copy = new ArrayList<UserProfileHandler>(handlerList);
		}
		for (UserProfileHandler h : copy) {
			if (lastErrCode == 0) h.UserProfileSyncSuccess();
			else h.UserProfileSyncFailure(lastErrCode, lastErrMsg);
		}
	}

	/**
	 * Posts form fields (name, value, name, value...) to the profile service's USERPROFILE_PATH + op and
	 * returns its answer, one key=value a line: "code" (0 success, else the 10xx/50xx error),
	 * "msg", and what the op adds (a key given on several lines, a list: its values one a line).
	 * Unreachable: code 1010; an HTTP error or no code: 1035. Blocking, so called off the UI thread.
	 */
	static Map<String, String> Post(Context context, String op, String... fields)
	{
		Map<String, String> answer = new HashMap<String, String>();
		HttpURLConnection con = null;
		try {
			StringBuilder form = new StringBuilder();
			// Fields go in name/value pairs; an odd last name without a value is dropped.
			for (int i = 0; i + 1 < fields.length; i += 2) {
				if (form.length() > 0) form.append('&');
				// Only values are URL-encoded; names are used as given.
				form.append(fields[i]).append('=').append(URLEncoder.encode(fields[i + 1], "UTF-8"));
			}
			con = NetworkFile.Open(ApplicationData.Get(context).GetDomain(context) + USERPROFILE_PATH + op, null, null, false, 0);
			con.setRequestMethod("POST");
			con.setDoOutput(true);
			con.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
			OutputStream os = con.getOutputStream();
			os.write(form.toString().getBytes("UTF-8"));
			os.close();
			// The body of a non-200 answer is not read, which leads to code 1035 below.
			if (con.getResponseCode() == HttpURLConnection.HTTP_OK) {
				ByteArrayOutputStream bos = new ByteArrayOutputStream();
				EPUtility.CopyAll(con.getInputStream(), bos);
				for (String line : bos.toString("UTF-8").split("\n")) {
					int eq = line.indexOf('=');
					// Lines without "=" or starting with it are skipped; a key seen again gets its
					// values joined by "\n", so two "item=" lines give "first\nsecond"; trim also
					// drops a trailing "\r".
					if (eq > 0) {
						String key = line.substring(0, eq);
						answer.put(key, (answer.containsKey(key) ? answer.get(key) + "\n" : "") + line.substring(eq + 1).trim());
					}
				}
			}
			if (!answer.containsKey("code")) answer.put("code", "1035");
		} catch (IOException e) {
			if (ApplicationData.EP_DEBUG) Log.e("UserProfile", "Post(" + op + "): " + e.getLocalizedMessage());
			answer.put("code", "1010");
		} finally {
			if (con != null) con.disconnect();
		}
		return answer;
	}

	/** Sends this user's changes and receives the server's ("normal" items or "disc" comments). */
	public void Sync(Context context, String channel)
	{
		new SyncTask(context, channel).execute();
	}

	/**
	 * Off the UI thread, posts to the service's sync the synced items (every perm but "priv") of this user
	 * changed since the last sync, one a line, with the stored credentials; on the UI thread, keeps the
	 * service's users in the user table, merges what the service holds for this user since the channel's
	 * last server time ("normal": the user's own items and received messages; "disc": everyone's comments
	 * and spam marks), the newer ts winning, and tells the handlers. A logged-out user is not synced (1003).
	 */
	private class SyncTask extends AsyncTask<Void, Void, Map<String, String>>
	{
		private final Context ctx;
		private final String channel;
		private final String tsSetting; // the setting that keeps the channel's last server time
		private String now = "0";

		SyncTask(Context ctx, String channel)
		{
			this.ctx = ctx;
			this.channel = channel;
			// Any channel but "disc" uses the "normal" server time.
			this.tsSetting = channel.equals("disc") ? SETTING_TS_DISC : SETTING_TS;
		}

		@Override
		protected Map<String, String> doInBackground(Void... params)
		{
			if (!IsLoggedIn()) {
				Map<String, String> answer = new HashMap<String, String>();
				answer.put("code", "1003");
				answer.put("msg", "not logged in");
				return answer;
			}
			// now is taken before the items are read; an item changed during the post has ts >=
			// now and goes with the next sync.
			now = GetTime(ctx);
			StringBuilder items = new StringBuilder();
			// >= sends items of the same second as the last sync again rather than risking their
			// loss, so an item may be sent twice.
			for (UserProfileItem item : Query("perm <> 'priv' AND ts >= ? AND (user = '' OR user = ?)", new String[] { GetLastLocalTs(), GetMyId() }, null, 0)) {
				items.append(Encode(item.GetPerm(), item.GetUser(), item.GetTable(), item.GetType(), item.GetTid(), item.GetIdx(), item.GetOper(), item.GetVal(), item.GetTs())).append('\n');
			}
			return Post(ctx, "sync",
					"username", ApplicationData.GetUsername(ctx, ApplicationData.USERPROFILE_USERNAME_PASSWORD_IDENTIFIER),
					"password", ApplicationData.GetPassword(ctx, ApplicationData.USERPROFILE_USERNAME_PASSWORD_IDENTIFIER),
					"channel", channel, "since", GetTsSetting(tsSetting), "items", items.toString());
		}

		@Override
		protected void onPostExecute(Map<String, String> answer)
		{
			// On any other code no time is moved, so the same changes are sent again next sync.
			if (answer.get("code").equals("0")) {
				UserTable table = GetTable();
				for (String line : answer.containsKey("attendee") ? answer.get("attendee").split("\n") : new String[0]) {
					// Each attendee line holds userid, first name and last name; missing fields
					// are "".
					String[] f = Decode(line, 3);
					UserData known = new UserData();
					// Only new attendees or changed names are written; name is kept as "last
					// first", while the item told to handlers has "first last".
					if (!GetUserDataFromId(f[0], known) || !known.GetFirst().equals(f[1]) || !known.GetLast().equals(f[2])) {
						table.GetDatabase().ExecQuery("INSERT OR REPLACE INTO user (confid, userid, name, firstname, lastname, image, state) VALUES (?, ?, ?, ?, ?, '', '')",
								new String[] { ApplicationData.GetCurrentConfid(null), f[0], f[2] + " " + f[1], f[1], f[2] });
						table.ClearHandle(); // its list is read anew
						UserProfileItem item = new UserProfileItem();
						item.Set("privt", f[0], "user", "attendee", f[0], "", "store", f[1] + " " + f[2], now);
						NotifyUpdate(item);
					}
				}
				for (String line : answer.containsKey("item") ? answer.get("item").split("\n") : new String[0]) {
					// Merged items keep the server's ts, which is before now when the clocks
					// agree, so they are not sent back next sync.
					Merge(ctx, Decode(line, 9));
				}
				SetLastLocalTs(now);
				SetTsSetting(tsSetting, answer.get("time"));
			}
			ReportSync(answer);
		}
	}

	/** A received item (perm, user, table, type, tid, idx, oper, val, ts): a comment goes to the comments, any other item replaces an older one. */
	private void Merge(Context ctx, String[] f)
	{
		// Fields are perm, user, table, type, tid, idx, oper, val, ts; a comment is kept under its
		// user with idx as its time and skips the ts comparison.
		if (f[3].equals("comment")) {
			if (f[6].equals("remove")) RemoveComment(ctx, f[1], f[2], f[4], f[5]);
			else AddComment(ctx, f[1], f[2], f[4], f[5], f[7]);
			UserProfileItem item = new UserProfileItem();
			item.Set(f[0], f[1], f[2], f[3], f[4], f[5], f[6], f[7], f[8]);
			NotifyUpdate(item);
			return;
		}
		// The same key as the table's primary key; for a message, msg is its text.
		ArrayList<UserProfileItem> cur = Query("tbl = ? AND type = ? AND tid = ? AND idx = ? AND msg = ?",
				new String[] { f[2], f[3], f[4], f[5], f[2].equals("message") ? f[7] : "" }, null, 1);
		// Only a strictly newer ts replaces the local item; on equal ts the local one stays.
		if (cur.isEmpty() || Long.parseLong(f[8]) > Long.parseLong(cur.get(0).GetTs())) {
			Store(f[1], f[0], f[2], f[3], f[4], f[5], f[6], f[7], f[8]);
		}
	}

	/** One item a line: its fields URL-encoded, separated by spaces. */
	private static String Encode(String... fields)
	{
		StringBuilder line = new StringBuilder();
		try {
			for (String field : fields) {
				// URL-encoding turns spaces into "+", so a space in the line always separates
				// fields.
				line.append(line.length() > 0 ? " " : "").append(URLEncoder.encode(field, "UTF-8"));
			}
		} catch (IOException e) {
			if (ApplicationData.EP_DEBUG) Log.e("UserProfile", "Encode: " + e.getLocalizedMessage());
		}
		return line.toString();
	}

	private static String[] Decode(String line, int n)
	{
		// -1 keeps trailing empty fields; a line with fewer than n fields gets "" for the rest.
		String[] f = line.split(" ", -1);
		String[] fields = new String[n];
		try {
			for (int i = 0; i < n; i++) {
				fields[i] = (i < f.length) ? URLDecoder.decode(f[i], "UTF-8") : "";
			}
		} catch (IOException e) {
			if (ApplicationData.EP_DEBUG) Log.e("UserProfile", "Decode: " + e.getLocalizedMessage());
		}
		return fields;
	}
}
