package com.norbera.common;

import android.content.Context;
import android.os.Bundle;
import android.view.View;

import java.util.ArrayList;

/**
 * Recently viewed items: the "viewed" user-profile counters of the detail screens, all tables
 * together, newest first. A tap opens the item again.
 */
public class HistoryActivity extends NorbeRaTitledListActivity {

	/** Tables whose detail screens record views. */
	private static final String[] HISTORY_TABLES = { "agenda", "speakers", "members", "exhibitors", "media", "mediaext" };

	private ArrayList<String> tableList = new ArrayList<String>();
	private ArrayList<String> idList = new ArrayList<String>();
	private ArrayList<Long> tsList = new ArrayList<Long>();

	@Override
	protected boolean BeforeActivityCreated(Bundle savedInstanceState) {
		ReadTitle("HistoryActivity", "History");
		LoadHistory();
		return true;
	}

	/**
	 * Collects (table, id, time) of every viewed item and sorts them newest first.
	 */
	private void LoadHistory() {
		tableList.clear();
		idList.clear();
		tsList.clear();

		UserProfile up = ApplicationData.GetUserProfile();
		for (String table : HISTORY_TABLES) {
			ArrayList<String> ids = new ArrayList<String>();
			ArrayList<String> tss = new ArrayList<String>();
			up.GetDistinctFieldArrayFromTypeOrderedByTs(table, "viewed", ids, tss);
			for (int idx = 0; idx < ids.size(); ++idx) {
				// A missing or unparsable timestamp counts as 0, so that item sorts last.
				long ts = 0;
				if (idx < tss.size()) {
					try {
						ts = Long.parseLong(tss.get(idx).trim());
					}
					catch (NumberFormatException e) {
						ts = 0;
					}
				}
				// Insert keeping the list ordered by time, newest first.
				int pos = 0;
				// Using >= puts an item after existing ones with the same time, so ties keep table
				// order. Example: tsList [30, 20] with ts 20 gives pos 2.
				while (pos < tsList.size() && tsList.get(pos) >= ts) {
					++pos;
				}
				tableList.add(pos, table);
				idList.add(pos, ids.get(idx));
				tsList.add(pos, ts);
			}
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		// Reloaded on resume because detail screens record views while this screen is away.
		LoadHistory();
		GetListViewAdapter().notifyDataSetChanged();
	}

	@Override
	public int NumDefinesListViewItems() {
		return idList.size();
	}

	@Override
	public View DefinesListViewItemView(View convertView, int position) {
		String table = tableList.get(position);
		return SelectionsActivity.CreateRow(this, GetItemTitle(this, table, idList.get(position)), GetTableLabel(this, table));
	}

	@Override
	public void DefinesListViewOnItemClick(View view, int position) {
		OpenItem(this, tableList.get(position), idList.get(position), false);
	}

	/**
	 * Display title of row id in table ("" when the row is not found).
	 */
	static String GetItemTitle(Context context, String table, String id) {
		String title = "";
		NorbeRaTable t = null;
		// "user" is not one of the tables and is looked up in the user profile instead.
		if (!table.equals("user")) {
			t = ApplicationData.GetTable(context, table);
		}
		if (table.equals("agenda") && t != null) {
			AgendaData data = new AgendaData();
			if (((AgendaTable)t).GetTableData(id, data)) title = data.GetTitle();
		}
		else if ((table.equals("speakers") || table.equals("members")) && t != null) {
			SpeakerData data = new SpeakerData();
			if (((SpeakerTable)t).GetTableData(id, data)) title = data.GetName();
		}
		else if (table.equals("exhibitors") && t != null) {
			ExhibitorData data = new ExhibitorData();
			if (((ExhibitorsTable)t).GetTableData(id, data)) title = data.GetTitle();
		}
		else if ((table.equals("media") || table.equals("mediaext")) && t != null) {
			MediaData data = new MediaData();
			if (((MediaTable)t).GetTableData(id, data)) title = data.GetName();
		}
		else if (table.equals("user")) {
			UserData data = new UserData();
			if (ApplicationData.GetUserProfile().GetUserDataFromId(id, data)) title = data.GetName().trim();
		}
		// A null title becomes "".
		return title == null ? "" : title;
	}

	/**
	 * Section name of a table, as the screens showing that table call it.
	 */
	static String GetTableLabel(Context context, String table) {
		if (table.equals("agenda")) return EPUtility.CaptionOverride(context, "EP_CAPTION_SESSION", EPLocal.GetString(105));
		if (table.equals("speakers")) return EPUtility.CaptionOverride(context, "EP_CAPTION_SPEAKER", EPLocal.GetString(115));
		if (table.equals("members")) return EPLocal.GetString(60);
		if (table.equals("exhibitors")) return EPUtility.CaptionOverride(context, "EP_CAPTION_EXHIBITOR", EPLocal.GetString(45));
		if (table.equals("media") || table.equals("mediaext")) return EPLocal.GetString(59);
		// An unknown table has no label.
		return "";
	}

	/**
	 * Opens the detail screen of row id: sessions directly, the other tables through the
	 * factory's table routing.
	 */
	static boolean OpenItem(NorbeRaActivity activity, String table, String id, boolean bPost) {
		if (table.equals("agenda")) {
			return NorbeRaLaunchFactory.LaunchSessionViewActivity(activity, id);
		}
		// A one-id list, so the detail screen gets only this item.
		ArrayList<String> ids = new ArrayList<String>();
		ids.add(id);
		return NorbeRaLaunchFactory.LaunchDetailViewActivity(activity, activity, id, ids, table, bPost);
	}
}
