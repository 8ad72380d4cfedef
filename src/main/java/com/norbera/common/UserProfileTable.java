package com.norbera.common;

/**
 * The user-profile store seen as a table of items (table, type, id, idx, oper, val); UserProfile implements it.
 */
public interface UserProfileTable {
	boolean Add(String table, String type, String id, String idx, String oper, String val);
	boolean Remove(String table, String type, String id);
	/**
	 * Looks up the item by table, type and id; no idx is given.
	 */
	UserProfileItem GetItem(String table, String type, String id);
	boolean ItemExists(String table, String type, String id);
}
