/*
 * A now-feed that lists the user's scheduled agenda sessions starting within the next 15 minutes.
 * GetMatchingSessions narrows the agenda table to the scheduled ids, runs a time-window search
 * into agendaIdList, restores the table's earlier filter, and notifies. The feed answers only
 * date-time queries, ignores search terms, and refreshes first after 5 seconds and then every 30.
 */
package com.norbera.common;

import android.app.Activity;
import android.content.Context;
import android.view.View;

import java.util.ArrayList;

public class ScheduleFeed extends	SessionFeed	implements	NowFeedInterface, ImageReceivedCallback
{
	ScheduleFeed(Activity activity, NowFeedHandler handler)
	{
		super(activity, handler);
	}
	
	 @Override
     protected int GetMatchingSessions( Context context )
     {     	  
		 // Get scheduled sessions
		 UserProfile userProfile = ApplicationData.GetUserProfile();
		 String date = EPTime.GetDateTime(context, EPTime.LOC_CONF, EPTime.FORMAT_YYYY_MM_DD);
		 // Get 24 hour time from current time
		 int curTimeTSI = EPTime.GetMinuteOfDay(context, EPTime.LOC_CONF);
		 String curTime = EPUtility.TsiTo24HourTime(String.valueOf(curTimeTSI));
		 // Get 24 hour time from now plus 15 minutes
		 String endTime = EPUtility.TsiTo24HourTime(String.valueOf(curTimeTSI + 15));

	 	ArrayList<String> scheduledSessions = new ArrayList<String>();
	 	userProfile.GetFieldArrayFromType("agenda", "schedule", scheduledSessions);
	 	
	 	// With no agenda table or nothing scheduled, agendaIdList is left as it was.
	 	if (agendaTable != null && scheduledSessions.size() > 0) {
	 	 	// Save value of where in
	 		ArrayList<String>	oldWhereInList = new ArrayList<String>();
	 		// The table's where-in list is saved and restored so the narrowing to scheduled ids
	 		// applies to this search only.
	 		agendaTable.GetWhereIn(oldWhereInList);
	 		agendaTable.SetWhereIn(scheduledSessions);
	 	 	
	 		agendaTable.SearchTimeIds(date, curTime, endTime, "start", agendaIdList, false);
	 		
	 		// Re-Set old value of where in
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
	public boolean	RespondsToQueryType( NowFeedInterface.NowFeedQueryType qType )
	{
		return (qType == NowFeedInterface.NowFeedQueryType.NowFeedQueryDateTime);
	}
	  
	@Override
	public View GetBannerView(Context context) {
		return NorbeRaViewFactory.CreateIconBannerCellView(context, "nav_clock", "Scheduled Sessions");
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

	@Override
	public int GetNumItems(Context context) 
    {
		// One row is added beyond the ids when any exist, e.g. 3 ids give 4; none gives 0.
		return (agendaIdList.size() == 0) ? 0 : agendaIdList.size() + 1;
    }
	  
}
