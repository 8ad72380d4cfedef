package com.norbera.common;

import android.app.Activity;
import android.content.Context;
import android.view.View;

import java.util.ArrayList;

/**
 * Now-feed of all sessions that start within the next 15 minutes, whether scheduled or not. Search
 * term, query type, timers and row count (the banner plus one row per session, nothing when no
 * session starts soon) are those of ScheduleFeed.
 */
public class SessionTimeFeed extends ScheduleFeed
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
		// Example: minute 615 gives a window from 10:15 to 10:30, matched against the session
		// start field.
		String time15 = EPUtility.TsiTo24HourTime(String.valueOf(curTimeTSI + 15));

		if (agendaTable != null) {
			// Every session counts, so a where-in filter left by another screen is lifted for this
			// search and put back afterwards.
			ArrayList<String> oldWhereInList = new ArrayList<String>();
			agendaTable.GetWhereIn(oldWhereInList);
			agendaTable.SetWhereIn(new ArrayList<String>());

			agendaTable.SearchTimeIds(date, curTime, time15, "start", agendaIdList, false);

			// The saved filter is put back right after the search, so other screens keep their
			// filter.
			agendaTable.SetWhereIn(oldWhereInList);
		}

		// Listeners are notified even without an agenda table.
		Notify();
		return agendaIdList.size();
	}

	@Override
	public View GetBannerView(Context context)
	{
		return NorbeRaViewFactory.CreateIconBannerCellView(context, "nav_clock", EPLocal.GetString(107));
	}
}
