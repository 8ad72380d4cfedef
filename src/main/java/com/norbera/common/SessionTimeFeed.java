package com.norbera.common;

import android.app.Activity;
import android.content.Context;
import android.view.View;

import java.util.ArrayList;

/**
 * Now-feed of all sessions that start within the next 15 minutes, whether scheduled or not.
 */
public class SessionTimeFeed extends SessionFeed implements NowFeedInterface, ImageReceivedCallback
{
	SessionTimeFeed(Activity activity, NowFeedHandler handler)
	{
		super(activity, handler);
	}

	@Override
	protected int GetMatchingSessions( Context context )
	{
		// Date and minute of day are both in conference local time, as the agenda times are.
		String date = EPTime.GetDateTime(context, EPTime.LOC_CONF, EPTime.FORMAT_YYYY_MM_DD);
		int curTimeTSI = EPTime.GetMinuteOfDay(context, EPTime.LOC_CONF);
		String curTime = EPUtility.TsiTo24HourTime(String.valueOf(curTimeTSI));
		String time15 = EPUtility.TsiTo24HourTime(String.valueOf(curTimeTSI + 15));

		if (agendaTable != null) {
			// Every session counts, so a where-in filter left by another screen is lifted for this
			// search and put back afterwards.
			ArrayList<String> oldWhereInList = new ArrayList<String>();
			agendaTable.GetWhereIn(oldWhereInList);
			agendaTable.SetWhereIn(new ArrayList<String>());

			agendaTable.SearchTimeIds(date, curTime, time15, "start", agendaIdList, false);

			agendaTable.SetWhereIn(oldWhereInList);
		}

		Notify();
		return agendaIdList.size();
	}

	@Override
	public void SetSearchTerm(Context context, String searchTerm)
	{
		// Changing search term does nothing
	}

	@Override
	public boolean RespondsToQueryType( NowFeedInterface.NowFeedQueryType qType )
	{
		return (qType == NowFeedInterface.NowFeedQueryType.NowFeedQueryDateTime);
	}

	@Override
	public View GetBannerView(Context context)
	{
		return NorbeRaViewFactory.CreateIconBannerCellView(context, "nav_clock", EPLocal.GetString(107));
	}

	@Override
	public int GetFirstTimerInterval()
	{
		return (5 * 1000); // 5 sec
	}

	@Override
	public int GetTimerInterval()
	{
		return (30 * 1000); // 30 sec
	}

	/**
	 * The banner plus one row per session; nothing when no session starts soon (the empty
	 * schedule row belongs to ScheduleFeed).
	 */
	@Override
	public int GetNumItems(Context context)
	{
		return (agendaIdList.size() == 0) ? 0 : agendaIdList.size() + 1;
	}
}
