/*
 * Searches the speakers table for a term and shows the matches in a now-feed as a banner cell
 * followed by one cell per speaker. SetSearchTerm runs the search, which fills speakerDataList and
 * sets numSpeakers. GetNumItems, GetView and Selected then treat index 0 as the banner and index n
 * as list entry n−1. Image and speaker-view updates are passed to the feed handler only while
 * InUse() is false.
 */
package com.norbera.common;

import android.app.Activity;
import android.content.Context;
import android.util.Log;
import android.view.View;

import java.util.ArrayList;

public class SpeakerSearchFeed extends NowFeedClass implements NowFeedInterface, ImageReceivedCallback, DefinesSpeakerViewHandler {
	
	private String searchTerm = "";
	private int timeInterval = 0;
	private int numSpeakers = 0;
 
	protected ArrayList<TableData> speakerDataList = new ArrayList<TableData>();
	protected SpeakerTable speakerTable;
	
	SpeakerSearchFeed( Activity activity, NowFeedHandler handler )
	{
		super( activity, handler );
		speakerTable = ((SpeakerTable)ApplicationData.GetTable(activity, "speakers"));
		// Seed the speaker data list with SpeakerData entries
		for( int i=0; i < 30; i++ ) {
			speakerDataList.add( new SpeakerData() );
		}
	}
	@Override
	public void SetSearchTerm(Context context, String search_term)
	{
		searchTerm = search_term;
		GetMatchingSpeakers(context);
     }

	/**
	 * The same term is matched against last name, first name and description, with results sorted
	 * by last then first name. The returned count also sets how many items the feed reports.
	 */
	protected int GetMatchingSpeakers(Context context)
	{
		if (ApplicationData.EP_DEBUG) Log.i("SpeakerSearchFeed", "Searching");
		final String FIELDS[] = {"lastname", "firstname", "description"};
		String[] values = {searchTerm, searchTerm, searchTerm};
		String[] order = {"lastname", "firstname"};
		numSpeakers = speakerTable.GetTableSearch(FIELDS, values, order, speakerDataList);
		return numSpeakers;
	}
	
	public int GetFirstTimerInterval() { return 0; }

	public int GetTimerInterval()
    {
    	return timeInterval;
    }
    
    @Override
	public boolean RespondsToQueryType( NowFeedQueryType type )
    {
    	return (type == NowFeedQueryType.NowFeedQuerySearch);
    }
    
	public View GetBannerView( Context context )
	{
		ApplicationData.Get(context);
		String title = ApplicationData.GetLayoutTitle( context, "Speakers" );
		// A layout title that is empty, or just the default "Speakers", gives way to the localized
		// caption.
		if (title.length() == 0 || title.equals("Speakers") ) {
			title = EPLocal.GetString(115);
		}

		return NorbeRaViewFactory.CreateIconBannerCellView( context, "nav_speaker", title );
	}

    @Override
	public void setHandler( NowFeedHandler handler )
    {
    	nowFeedHandler = handler;
    }

    @Override
	public int GetNumItems(Context context)
    {
    	// The banner is counted only when there are matches: 3 speakers give 4 items, and none
    	// gives 0, so no banner appears.
    	return (numSpeakers > 0) ? numSpeakers + 1 : 0;
    }
    
    @Override
	public void Selected( Activity activity, Context context, int index, String id)
    {
    	// index 0 is the banner, so subtract 1 from index to index the entries
    	if (index != 0) {
    		SpeakerData speaker = (SpeakerData) (speakerDataList.get(index-1) );
    		NorbeRaLaunchFactory.LaunchSpeakerViewActivity( activity, speaker.GetId() );
    	}
	}
    
    @Override
	public View GetView( NowActivity activity, Context context, int index, String id)
    {
    	View retView;
    	// For example, index 2 shows the speaker stored at speakerDataList position 1.
    	if (index == 0) {
    		retView = GetBannerView( context );
    	} else {
			SpeakerData speaker = (SpeakerData) (speakerDataList.get(index-1) );
			retView = NorbeRaViewFactory.CreateSpeakerCellView( activity, speaker, this);
    	}
		return retView;
    }    
	@Override
	protected void TimerUpdate(Context context) 
    {
 
    }

    @Override
    public void onImageReceived( Activity activity, ImageDisplayer image )
	{
		// Updates are forwarded only while the feed is not in use.
		if (!InUse()) {
			if (ApplicationData.EP_DEBUG) Log.i("SpeakerSearchFeed", "onImageReceived" );
			nowFeedHandler.NowFeedUpdate(this);
		}
	}
    
	@Override
	public void OnDefinesSpeakerViewUpdate(String changedURL)
	{
		if (!InUse()) {
			nowFeedHandler.NowFeedUpdate(this);
		}
	}

	@Override
	public void OnDefinesSpeakerViewUpdateFailed(String changedURL)
	{
		// leave empty
	}	

	@Override
	public void OnDefinesSpeakerImageClick() {
		
	}
}
