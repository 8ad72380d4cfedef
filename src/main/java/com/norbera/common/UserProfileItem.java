package com.norbera.common;

import android.database.Cursor;

import java.util.HashMap;

/**
 * One user-profile item: perm, user, table, type, tid, idx, oper ("store"/"remove"), val and the
 * time stamp ts (seconds) of its last change. Getters never return null.
 */
public class UserProfileItem extends TableData
{
	/**
	 * Keys in the same order as the parameters of Set; the table is stored under "tbl".
	 */
	static final String[] vals = new String [] {
												"perm",
												"user",
												"tbl",
												"type",
												"tid",
												"idx",
												"oper",
												"val",
												"ts"
											};

	/**
	 * No list fields.
	 */
	private static final String[] listVals = new String [] {
	};

	public UserProfileItem()
	{
	}

	@Override
	public boolean Init(Cursor cursor)
	{
		InitHelper(cursor, vals, listVals);
		// A row without a table counts as not loaded.
		return !Get("tbl").equals("");
	}

	/** Fills the item from its field values (order of vals). */
	void Set(String perm, String user, String table, String type, String tid, String idx, String oper, String val, String ts)
	{
		// An item filled through Set may never have seen a cursor, so the map is created here.
		if (tableMap == null) {
			tableMap = new HashMap<String, String>();
		}
		tableMap.put("perm", perm);
		tableMap.put("user", user);
		tableMap.put("tbl", table);
		tableMap.put("type", type);
		tableMap.put("tid", tid);
		tableMap.put("idx", idx);
		tableMap.put("oper", oper);
		tableMap.put("val", val);
		tableMap.put("ts", ts);
	}

	private String Get(String key)
	{
		// A missing map or key gives "", which keeps the getters from returning null.
		if (tableMap == null) return "";
		String s = tableMap.get(key);
		return (s != null) ? s : "";
	}

	public String GetPerm()  { return Get("perm"); }
	public String GetUser()  { return Get("user"); }
	public String GetTable() { return Get("tbl"); }
	public String GetType()  { return Get("type"); }
	public String GetTid()   { return Get("tid"); }
	public String GetIdx()   { return Get("idx"); }
	public String GetOper()  { return Get("oper"); }
	public String GetVal()   { return Get("val"); }
	public String GetTs()    { return Get("ts"); }
}
