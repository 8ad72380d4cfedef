/*
 * Supplies exhibitor search results to a now feed: setting a search term runs a table search over
 * title, description and location, and GetNumItems, GetView and Selected then serve those results.
 * Position 0 is a banner row, so each result sits one position after its index in
 * exhibitorDataList. Library downloads ask the handler to refresh the feed, and received images
 * are drawn on the UI thread of the stored activity.
 */
package com.norbera.common;

import android.app.Activity;
import android.content.Context;
import android.util.Log;
import android.view.View;

import java.util.ArrayList;

public class ExhibitorSearchFeed extends NowFeedClass implements NowFeedInterface, ImageReceivedCallback, DownloadLibraryHandler
{
	private  String searchTerm = "";
	private int timeInterval = 0;
	private Activity activity = null;
	int numExhibitors = 0;
	/**
	 * Result records filled by GetMatchingExhibitors; the views read only the first numExhibitors
	 * entries.
	 */
	protected ArrayList<TableData> exhibitorDataList = new ArrayList<TableData>();

	ExhibitorSearchFeed(Activity activity, NowFeedHandler handler)
	{
		super(activity, handler);
		this.activity = activity;
	}
	
	@Override
	public void SetSearchTerm(Context context, String searchTerm)
	{
		// The search runs at once on the calling thread, using the activity given to the
		// constructor or the last one seen by GetView.
		this.searchTerm = searchTerm;
		
		this.GetMatchingExhibitors(activity);
		
	}
	
	protected int GetMatchingExhibitors(Context context)
	{
		if (ApplicationData.EP_DEBUG) Log.i("ExhibitorSearchFeed","Searching");
		// Clearing and refilling the list gives each search fresh empty records instead of the
		// previous search's data.
		exhibitorDataList.clear();
		
		// Preallocate the result slots filled by the search
		for (int idx = 0; idx < 30; idx++)
		{
			exhibitorDataList.add(new ExhibitorData());			
		}
		
		ExhibitorsTable exhibitorsTable = (ExhibitorsTable)ApplicationData.GetTable(context,"exhibitors");
		String[] searchField = {"title","description","location"};
		String[] searchTerms = {searchTerm,searchTerm,searchTerm};
		
		// The same term is matched against all three fields, with results ordered by a.title; the
		// returned count becomes numExhibitors.
		numExhibitors = exhibitorsTable.GetTableSearch(searchField, searchTerms, "a.title", exhibitorDataList );
		if (ApplicationData.EP_DEBUG) Log.i("SessionSearchFeed","Matching Exhibitors: " + numExhibitors);
		return numExhibitors;
	}
	
	public int GetFirstTimerInterval()
	{
		return 0;
	}
	
	public int GetTimerInterval()
	{
		return timeInterval;
	}
	
	@Override
	public boolean RespondsToQueryType(NowFeedQueryType queryType)
	{
		// Answers only search queries.
		if (queryType == NowFeedQueryType.NowFeedQuerySearch)
		{
			return true;
		}
		else
		{
			return false;
		}
	}
	
	public View GetBannerView(Context context)
	{
		String label = ApplicationData.GetActivityTitle(context,"Expo");
		return NorbeRaViewFactory.CreateIconBannerCellView(context,"nav_expo",label);
	}

	@Override
	public void setHandler(NowFeedHandler nowFeedHandler)
	{
		this.nowFeedHandler = nowFeedHandler;
	}
	
	
	@Override
	protected void TimerUpdate(Context context)
	{

	}
	
	///////////////////////////////////////////////////////////////////////////////////
	// Data Methods
	///////////////////////////////////////////////////////////////////////////////////
	
	@Override
	public int GetNumItems(Context context)
	{
		return numExhibitors>0?numExhibitors + 1:0; // Additional record is for the heading
	}
	
	@Override
	public void Selected(Activity activity, Context context, int pos, String id)
	{
		// Position 0 is the banner, so tapping it does nothing. Example: three matches give four
		// rows, and tapping row 2 opens exhibitorDataList entry 1.
		if (pos != 0)
		{
			ExhibitorData data = (ExhibitorData)exhibitorDataList.get(pos - 1);
			String uid = data.GetId();
			NorbeRaLaunchFactory.LaunchExhibitorViewActivity(activity, uid);
		}
	}
		
	@Override
	public View GetView(NowActivity activity, Context context, int position, String id)
	{
		View view = null;
		
		if (position == 0)
		{
			view = GetBannerView(context);
		}
		else
		{
			// Remembers the activity showing the feed, so onImageReceived posts to its UI thread.
			this.activity = activity;
			ExhibitorData data = (ExhibitorData)exhibitorDataList.get(position - 1);
			view = NorbeRaViewFactory.CreateExhibitorPreviewView(activity, data.GetImg(),data.GetTitle(),data.GetLoc(), !NoteGet(data.GetId()).equals(""),LikeExists(data.GetId()));
		}
			
		
		return view;
	}
	
	
	//////////////////////////////////////////////////////////////////////////////////////////
	// Note Methods
	//////////////////////////////////////////////////////////////////////////////////////////
	
	public static boolean NoteAdd(String uid)
	{ 
		return ApplicationData.GetUserProfile().Add("exhibitors", "note", uid, "","store",uid);
	}

	public static boolean NoteRemove(String uid)
	{
		return (ApplicationData.GetUserProfile().Remove("exhibitors", "note", uid));
	}

	public static String NoteGet(String uid)
	{
		UserProfileItem item = ApplicationData.GetUserProfile().GetItem("exhibitors", "note", uid);
		if (item == null)
		{
			return "";
		}
		return item.GetVal();
	}
	
	//////////////////////////////////////////////////////////////////////////////////////////
	// Like Methods
	//////////////////////////////////////////////////////////////////////////////////////////
	
	public static boolean LikeAdd(String uid)
	{ 
		return ApplicationData.GetUserProfile().Add("exhibitors", "like", uid, "0","store",uid);
	}

	public static boolean LikeRemove(String uid)
	{
		return (ApplicationData.GetUserProfile().Remove("exhibitors", "like", uid));
	}

	public static boolean LikeExists(String uid)
	{
		return (ApplicationData.GetUserProfile().ItemExists("exhibitors", "like", uid));
	}
	
	
	/////////////////////////////////////////////////////////////////
    //		Callback Methods
	/////////////////////////////////////////////////////////////////
	
	@Override
	public void onImageReceived(Activity activity, ImageDisplayer imageDisplayer)
	{
		// Posts to the stored activity's UI thread rather than the activity passed in.
		this.activity.runOnUiThread(imageDisplayer);
	}
	
	@Override
	public void DownloadLibraryUpdate(Context context, String url)
	{
		// A finished download asks the handler to redraw this feed.
		nowFeedHandler.NowFeedUpdate(this);
	}

	@Override
	public void DownloadLibraryUpdatePercent(String url, int val) 
	{
		
	}
	
	@Override
	public void DownloadLibraryUpdateFailed(String url,boolean bNoSpace)
	{
		
	}
	
	@Override
	public void DownloadLibraryAuthenticationError(String url)
	{
	}
	
	@Override
	public void DownloadLibraryPermissionError(String url)
	{
	}
}
