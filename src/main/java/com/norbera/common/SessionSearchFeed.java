package com.norbera.common;

import android.app.Activity;
import android.content.Context;
import android.util.Log;
import android.view.View;

import java.util.ArrayList;

/**
 * Search feed for sessions: matches the term against title, description and location and lists
 * the matching sessions after a banner row.
 */
public class SessionSearchFeed extends SessionFeed implements NowFeedInterface, ImageReceivedCallback
{
	private String searchTerm = "";
	protected ArrayList<TableData> agendaDataList = new ArrayList<TableData>();

	SessionSearchFeed(Activity activity, NowFeedHandler handler)
	{
		super(activity, handler);
	}

	@Override
	public void SetSearchTerm(Context context, String searchTerm)
	{
		this.searchTerm = searchTerm;
		GetMatchingSessions(context);
	}

	/**
	 * Ordered by date then start time; at most 30 sessions are listed.
	 */
	@Override
	protected int GetMatchingSessions( Context context )
	{
		if (ApplicationData.EP_DEBUG) Log.i("SessionSearchFeed", "Searching");
		// Cleared even when there is no agenda table, so the feed then lists nothing.
		agendaIdList.clear();
		if (agendaTable != null) {
			agendaDataList.clear();
			// Preallocate the result slots filled by the search
			for (int idx = 0; idx < 30; idx++) {
				agendaDataList.add(new AgendaData());
			}
			String[] fields = {"title", "description", "location"};
			// The same term is used for each field; values pair with fields by position.
			String[] values = {searchTerm, searchTerm, searchTerm};
			String[] order = {"date", "start"};
			// num is how many slots the search filled. Only the first num entries hold results;
			// the rest stay blank.
			int num = agendaTable.GetTableSearch(fields, values, order, agendaDataList);
			for (int idx = 0; idx < num; idx++) {
				// The cast holds because every slot was added as an AgendaData above.
				agendaIdList.add(((AgendaData)agendaDataList.get(idx)).GetId());
			}
		}
		if (ApplicationData.EP_DEBUG) Log.i("SessionSearchFeed", "Matching Sessions: " + agendaIdList.size());
		Notify();
		return agendaIdList.size();
	}

	@Override
	public boolean RespondsToQueryType( NowFeedInterface.NowFeedQueryType qType )
	{
		// Only search queries are answered by this feed.
		return (qType == NowFeedInterface.NowFeedQueryType.NowFeedQuerySearch);
	}

	@Override
	public View GetBannerView(Context context)
	{
		return NorbeRaViewFactory.CreateIconBannerCellView(context, "nav_clock", EPLocal.GetString(107));
	}

	/**
	 * Results change only when SetSearchTerm runs a new search.
	 */
	@Override
	public int GetFirstTimerInterval()
	{
		return 0;
	}

	@Override
	public int GetTimerInterval()
	{
		return 0;
	}

	/**
	 * The banner plus one row per match; nothing when no session matched.
	 */
	@Override
	public int GetNumItems(Context context)
	{
		// For example, 3 matches give 4 rows.
		return (agendaIdList.size() == 0) ? 0 : agendaIdList.size() + 1;
	}
}
