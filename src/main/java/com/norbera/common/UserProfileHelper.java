package com.norbera.common;

import android.content.Context;

import java.util.ArrayList;

/**
 * Counters kept as user-profile items: views (type "viewed") and clicks (type "clicked") of a
 * table row, and alerts already notified (table "alert", type "notified", val = UTC seconds).
 */
public class UserProfileHelper
{
	private static final String NOTIFIED_TABLE = "alert";

	public static boolean HasBeenViewed(UserProfile up, String table, String tid)
	{
		return up.ItemExists(table, "viewed", tid);
	}

	public static void IncrementViewed(UserProfile up, String perm, String table, String tid)
	{
		IncrementCounter(up, perm, table, "viewed", tid);
	}

	public static void IncrementClicked(UserProfile up, String perm, String table, String tid)
	{
		IncrementCounter(up, perm, table, "clicked", tid);
	}

	private static void IncrementCounter(UserProfile up, String perm, String table, String type, String tid)
	{
		// A counter's first call stores "1" and later calls add 1, so three views give val "3".
		if (up.ItemExists(table, type, tid, "")) {
			up.Increment(table, type, tid, "", "1");
		} else {
			// The caller's perm applies only when the item is created.
			up.AddWithPerm(perm, table, type, tid, "", "store", "1");
		}
	}

	public static boolean HasBeenNotified(UserProfile up, String id)
	{
		return up.ItemExists(NOTIFIED_TABLE, "notified", id);
	}

	public static void MarkNotified(UserProfile up, String id)
	{
		// The time is stored as val; NotifiedSecAgo reads it back as UTC seconds.
		String now = UserProfile.GetTime(ApplicationData.GetApplicationContext());
		up.AddWithPerm("priv", NOTIFIED_TABLE, "notified", id, "", "store", now);
	}

	/** HTML list of the notified ids (debug page). */
	public static String NotifiedList(UserProfile up)
	{
		ArrayList<String> ids = new ArrayList<String>();
		up.GetFieldArrayFromType(NOTIFIED_TABLE, "notified", ids);
		StringBuilder sb = new StringBuilder();
		for (String id : ids) {
			sb.append(id).append("<br>");
		}
		return sb.toString();
	}

	/** Seconds since the id was notified; the current UTC seconds when it never was. */
	public static long NotifiedSecAgo(Context context, UserProfile up, String id)
	{
		long now = EPTime.GetTimeSec(context, EPTime.LOC_UTC);
		UserProfileItem item = up.GetItem(NOTIFIED_TABLE, "notified", id, "", false);
		// A never-notified id gives the current seconds, larger than any real age, so it reads as
		// long ago.
		if (item == null) return now;
		try {
			return now - Long.parseLong(item.GetVal().trim());
		} catch (NumberFormatException e) {
			return now;
		}
	}
}
