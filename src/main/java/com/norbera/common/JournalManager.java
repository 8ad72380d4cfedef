package com.norbera.common;

import android.app.Activity;
import android.database.Cursor;
import android.util.Log;

import java.util.ArrayList;

/**
 * Journal issues and their articles. Articles are rows of the media table given (mediaext); a
 * row's mediaicon names its issue as urn:norbera:all:issue:volissue:<volume>:<issue>, the same
 * URN that opens the issue. Issue files come through the journal download library.
 */
public class JournalManager
{
	private String table = "";
	private Activity activity = null;
	private JournalManagerHandler handler = null;
	private MediaTable mediaTable = null;
	private DownloadLibrary journalLibrary = null;

	public JournalManager(String table)
	{
		this.table = table;
	}

	public void SetActivity(Activity activity)
	{
		this.activity = activity;
	}

	public void SetHandler(JournalManagerHandler handler)
	{
		this.handler = handler;
	}

	/**
	 * Opens the article table and the journal library, then tells the handler, if any.
	 */
	public void OnStartup()
	{
		// SetActivity must be called first; both lookups use the activity.
		mediaTable = (MediaTable)ApplicationData.GetTable(activity, table);
		journalLibrary = ApplicationData.Get(activity).GetJournalLibrary(activity);
		if (ApplicationData.EP_DEBUG) Log.i("JournalManager", "OnStartup table=" + table + " open=" + (mediaTable != null));
		// The handler hears once per call: an update when both the table and the library opened, a
		// failure otherwise.
		if (handler != null) {
			if (mediaTable != null && journalLibrary != null) {
				handler.JournalManagerUpdate();
			} else {
				handler.JournalManagerUpdateFailed();
			}
		}
	}

	/**
	 * Reads volume and issue from an article's mediaicon; false when it names no issue.
	 */
	public boolean FindIssue(String mediaIcon, int[] volume, int[] issue)
	{
		String[] activityStr = new String[1];
		String[] typeStr = new String[1];
		ArrayList<String> valueList = new ArrayList<String>();

		// Per the URN form, urn:norbera:all:issue:volissue:12:3 gives volume 12 and issue 3.
		// Exactly two values are required.
		if (mediaIcon != null && EPUtility.ParseURNForTypeAndActivity(mediaIcon, activityStr, typeStr, valueList)) {
			if (activityStr[0].equals("issue") && typeStr[0].equals("volissue") && valueList.size() == 2) {
				try {
					volume[0] = Integer.parseInt(valueList.get(0));
					issue[0] = Integer.parseInt(valueList.get(1));
					return true;
				} catch (NumberFormatException e) {
					if (ApplicationData.EP_DEBUG) Log.e("JournalManager", "Invalid issue: " + mediaIcon);
				}
			}
		}
		return false;
	}

	/**
	 * Title, URL and cover image of one issue (its row of type "pdf", whose mediaicon names it);
	 * false when the issue is unknown. The issue's file and cover go to the journal library.
	 */
	public boolean GetIssue(int volume, int issue, String[] title, String[] url, String[] img)
	{
		// Before OnStartup no table is open, so every issue reads as unknown.
		if (mediaTable == null)
			return false;
		NorbeRaTable.Query q = mediaTable.Select("a.name, a.mediaurl, a.mediaimg, a.mediaicon");
		q.Arg(" AND a.mediatype = ?", "pdf");
		Cursor curs = mediaTable.GetDatabase().GetCursor(q.Sql(), q.Args());
		boolean found = false;
		if (curs != null) {
			// This scans all pdf rows; the first row naming the issue wins.
			while (!found && curs.moveToNext()) {
				int[] v = new int[1];
				int[] i = new int[1];
				if (FindIssue(curs.getString(3), v, i) && v[0] == volume && i[0] == issue) {
					title[0] = curs.getString(0);
					url[0] = curs.getString(1);
					img[0] = curs.getString(2);
					found = true;
				}
			}
			curs.close();
		}
		// The issue file and cover are queued as read from the row, only when the issue was found.
		if (found && journalLibrary != null) {
			journalLibrary.AddItem(url[0]);
			journalLibrary.AddItem(img[0]);
		}
		return found;
	}
}
