/*
 * Feeds the alert items that are currently in their time window into a "now" list. While resumed,
 * it observes the alert data and sets the alert manager's timer to 15 seconds. Each time the data
 * changes, update() rebuilds itemList from the alert XML and requests downloads for uncached "ad"
 * images. GetNumItems, GetView and Selected all read itemList, so a feed position maps to an XML
 * index through it. GetView marks each displayed in-range alert id as viewed once per resume, and
 * Selected counts a click and launches the item. Resume and Pause must be paired, since one adds
 * the observer and download registration and the other removes them.
 */
package com.norbera.common;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.View;

import java.util.ArrayList;
import java.util.List;
import java.util.Observable;
import java.util.Observer;

import org.w3c.dom.Element;

public class AlertFeed extends NowFeedClass implements Observer, NowFeedInterface, DefinesImageViewHandler, DownloadLibraryHandler {

	/**
	 * Alert ids already marked as viewed since the last Resume, so each id is marked at most once
	 * per resume.
	 */
	private ArrayList<String> idList;
	/**
	 * Set by Resume so that the next GetView clears idList before checking it, which restarts the
	 * viewed tracking lazily.
	 */
	private boolean bRestartIdList;
	private Activity activity = null;
	/**
	 * XML indexes of the items that passed the date, time and boundary checks, kept in XML order;
	 * feed position n shows XML item itemList.get(n).
	 */
	private List<Integer> itemList = new ArrayList<Integer>();
	

	AlertFeed(Activity activity, String urn, NowFeedHandler handler) {
		super(activity, handler);

		idList = new ArrayList<String>();
		this.activity = activity;

	} // AlertFeed()

	@Override
	public void Resume() {
		super.Resume();
		bRestartIdList = true;

		// Start our timer and make sure we are up to date
		AlertDataMgr alertMgr = ApplicationData.GetAlertDataManager(activity);


		alertMgr.GetAlertData().addObserver(AlertFeed.this);
		// The 15-second run timer applies only while the feed is resumed; Pause sets it back to 15
		// minutes.
		alertMgr.SetRunTimer(activity, 15 * 1000L);

		DownloadLibrary dlLibrary = ApplicationData.Get(activity).GetImageLibrary(activity);
		// Registration is what routes finished image downloads to DownloadLibraryUpdate, which
		// refreshes the feed.
		dlLibrary.Register(AlertFeed.this);
	}

	@Override
	public void Pause() {
		super.Pause();
		// Stop our timer and stop listening for updates
		AlertDataMgr alertMgr = ApplicationData.GetAlertDataManager(activity);
		
		// Once the observer is removed, update() stops rebuilding itemList, so the list keeps its
		// last contents while paused.
		alertMgr.GetAlertData().deleteObserver(AlertFeed.this);
		alertMgr.SetRunTimer(activity, 15 * 60 * 1000L);
		
		DownloadLibrary dlLibrary = ApplicationData.Get(activity).GetImageLibrary(activity);
		dlLibrary.UnRegister(AlertFeed.this);

	}
	
	@Override
	protected void TimerUpdate(Context cntx) {
		
	}
	
	@Override
	public boolean RespondsToQueryType(NowFeedQueryType qtype) {
		return (qtype == NowFeedQueryType.NowFeedQueryDateTime);
	}

	public View GetView(Context cntx) {
		return null;
	}

	@Override
	public void setHandler(NowFeedHandler nowFeedHandler) {
		this.nowFeedHandler = nowFeedHandler;
	}
	

	@Override
	public int GetNumItems(Context cntx){
		
		return itemList.size();
		
	}	

	@Override
	public void Selected(Activity act, Context cntx, int itemIndex, String id) {
		
		// An index at or past itemList's size does nothing, which covers a rebuild that shrank the
		// list.
		if (itemIndex  < itemList.size()) {
            
		
		// Converts the feed position into the XML item index used by every AlertXml lookup below.
		int index = itemList.get(itemIndex);
		
		AlertDataMgr alertMgr = ApplicationData.GetAlertDataManager(cntx);
		AlertXml xml = alertMgr.GetAlertData().GetAlertXml();

		Element elem = xml.GetElem(index);
		if (elem != null) {
			String alertId = elem.getAttribute("id");
			if (alertId != null && !alertId.equals("")) {
				// A click is recorded only when the element carries a non-empty id.
				UserProfileHelper.IncrementClicked(ApplicationData.GetUserProfile(), "privt", "alert", alertId);
			}
		}
		

		// A missing or empty URL sends the item to the media launcher; otherwise the URN is
		// launched with the item name as its title.
		String urnStr = xml.GetURL(index);
		if ((urnStr == null) || urnStr.equals("")) {
			// Check for media items
			NorbeRaLaunchFactory.LaunchMediaItem(act, xml, index);
		} else {
			// Launch the associated URN string
			Bundle params = new Bundle();
			
			params.putString("title", xml.GetName(index));
			
			NorbeRaLaunchFactory.LaunchURN(act, urnStr,params);
		}
		
		}
	}

	@Override
	public View GetView(NowActivity act, Context cntx, int viewNum, String urn) {
		
		AlertDataMgr alertMgr = ApplicationData.GetAlertDataManager(cntx);
		AlertXml xml = alertMgr.GetAlertData().GetAlertXml();
		
		// viewNum is a feed position, so it goes through itemList to reach the XML index.
		int i = itemList.get(viewNum);
		Element elem = xml.GetElem(i);
		if (elem != null) {
			String id = elem.getAttribute("id");
			if (id != null && !id.equals("")) {
				if (bRestartIdList) {
					idList.clear();
					bRestartIdList = false;
				}
				boolean bFound = false;
				
				// Linear scan over the ids seen this resume; a match suppresses a second
				// MarkAsViewed.
				for (int x = 0; x < idList.size(); x++) {
					if (idList.get(x).equals(id)) {
						bFound = true;
					}
				}
				
				String begDate = elem.getAttribute("start");
				String endDate = elem.getAttribute("stop");
				
				// Reads the clock again at display time, so an item whose window has closed since
				// the last rebuild is shown but not marked as viewed.
				boolean bDateOK = CurrentlyWithinDateRange(cntx, begDate, endDate);
	
				if (!bFound && bDateOK) {
					idList.add(id);
					// Marks the alert as viewed through the notification manager, which records it
					// as notified in the user profile.
					ApplicationData.GetAlertNotificationMgr(cntx).MarkAsViewed(id);
				}
			}
		}

		// Passes this feed as the image handler, so a finished image triggers
		// OnDefinesImageViewUpdate and a feed refresh.
		return(NorbeRaViewFactory.CreateMediaCell(act, xml, i, true, this));
	}

	@Override
	public void SetSearchTerm(Context cntx, String srchterm) {

	}

	@Override public void DownloadLibraryUpdatePercent(String url, int percent) { }
	@Override public void DownloadLibraryAuthenticationError(String url) { }
	@Override public void DownloadLibraryPermissionError(String url) { }
	
	@Override
	public void OnDefinesImageViewUpdate(String url) {
		if (nowFeedHandler != null) {
			nowFeedHandler.NowFeedUpdate(this);
		}
	}


	@Override
	public void OnDefinesImageViewUpdateFailed(String url) {

	}

	@Override
	public void DownloadLibraryUpdateFailed(String url, boolean bNoSpace) {

	}
	
	@Override
	public void DownloadLibraryUpdate(Context cntx, String url) {
		if (nowFeedHandler != null) {
			AlertDataMgr alertMgr = ApplicationData.GetAlertDataManager(cntx);
			AlertXml xml = alertMgr.GetAlertData().GetAlertXml();
			if (xml != null) {
				// Uses the same item count as update(), and refreshes only if the finished URL is
				// the image of an "ad" item. If several ads share that URL, the handler is called
				// once per match.
				int num = xml.GetNumSubItems(0);
				for (int x = 0; x < num; x++) {
					String type = xml.GetType(x);
					if (type.equals("ad")) {
						String imgurl = xml.GetImg(x);
						if (url.equals(imgurl)) {
							nowFeedHandler.NowFeedUpdate(this);
						}
					}
				}
			}
		}
	}
	
	@Override
	public void         update(Observable o, Object arg) {
		
		// Only AlertData changes rebuild the list; any other observable is just logged.
		if(o instanceof AlertData){
		
		
            AlertDataMgr alertMgr = ApplicationData.GetAlertDataManager(activity);
            
            AlertXml xml = alertMgr.GetAlertData().GetAlertXml();

            // The current date and minute of day are read once, so every item in this pass is
            // judged against the same moment.
            String curDate = EPTime.GetDateTime(activity, EPTime.LOC_CONF, EPTime.FORMAT_YYYY_MM_DD);
    		int minute = EPTime.GetMinuteOfDay(activity, EPTime.LOC_CONF);
            
    		if (ApplicationData.EP_DEBUG) {
    			Log.i("AlertFeed", "Current date: " + curDate + " min: " + minute);
            }

            // pre-process any media items for display and check the current date
            itemList.clear();
            // itemList has just been cleared, so an item appears only if it passes the checks
            // below on this pass.
            int num = xml.GetNumSubItems(0);
            for (int i = 0; i < num; i++) {
                String begDate = xml.GetStart(i);
                String endDate = xml.GetStop(i);
                String type    = xml.GetType(i);

                // Check if we need to update image cache...
                if (type.equals("ad")) {
                    String imgurl = xml.GetImg(i);
                    DownloadLibrary dlLibrary = ApplicationData.Get(activity).GetImageLibrary(activity);
                    // Only HTTP image URLs are cached, and one already in the library is not
                    // requested again; a failed AddItem is only logged.
                    if (EPUtility.IsHTTP(imgurl)) {
                        DownloadLibraryItem item = dlLibrary.GetItem(imgurl);
                        if (item == null) {
                            if (ApplicationData.EP_DEBUG) {
                                Log.i("AlertFeed", "Retrieving Image For Cache: " + imgurl);
                            }
                            if(dlLibrary.AddItem(imgurl)) {
                                 dlLibrary.GetItem(imgurl).Download(activity);
                            } else {
                                if (ApplicationData.EP_DEBUG) {
                                    Log.e("AlertFeed", "Failed to add item: " + imgurl);
                                }
                            }
                        }    
                    }
                }
                   
                // An item missing either its start or its stop is never listed.
                if (!begDate.equals("") && !endDate.equals("")) {
                    int begMin     = EPUtility.GetTimeInMinutesFromDateTime(begDate);
                    int endMin     = EPUtility.GetTimeInMinutesFromDateTime(endDate);
                    String begDay  = EPUtility.GetDateFromDateTime(begDate);
                    String endDay  = EPUtility.GetDateFromDateTime(endDate);
                    
                    boolean bAdd = false;
                    
                    // Days are compared first and minutes only on the boundary days. For an alert
                    // that starts at minute 600 on its start day, the item is excluded at minute
                    // 599 of that day and included at minute 600. On the stop day it is excluded
                    // once the minute passes the stop minute; on days strictly between, the minute
                    // is not checked.
                    int dayComparison = EPUtility.CompareDate2(curDate, begDay); 
                    int stopComparison = EPUtility.CompareDate2(curDate, endDay);
                    
                    if ((dayComparison >= 0) && (stopComparison <= 0)) {
                        if ((dayComparison == 0 && minute < begMin) || (stopComparison == 0 && minute > endMin)){
                            //We're not within the time range
                            bAdd = false;
                        } else {
                            bAdd = true;
                        }
                    } else {                   
                        //We're not within the date range
                        bAdd = false;
                    }
                 
                    if (bAdd){
                    	String icon = xml.GetIcon(i).trim();
                    	
                    	// An icon with the location URN prefix defines a geographic boundary, and
                    	// such an item is listed only while that boundary is active.
                    	boolean bUseBoundary = icon.startsWith("urn:norbera:all:location:");
                    	
                    	EPBoundary boundary = null;
                    	
                    	if( bUseBoundary ){
                    		boundary = new EPBoundary( icon , xml.GetId(i) );
                    	}
                    	
                    	if( !bUseBoundary || (boundary!=null && boundary.IsActive(activity)) ){
                    		itemList.add(i);
                    	}
                    }
                    
                }
                else {
                    if (ApplicationData.EP_DEBUG) {
                        Log.d("AlertFeed", "Alert " + i + " missing start/stop time");
                    }
                }
            }

    		// Let our list recalculate its layout
    		if(nowFeedHandler!=null){
    			// Asks the list to lay itself out again after every rebuild, even when itemList
    			// did not change.
    			nowFeedHandler.NowFeedUpdate(this);
    		}
            

			
		} else {
			if (ApplicationData.EP_DEBUG) {
				Log.i("AlertDataManager", "Unexpected observable type: " + 
						o.getClass());
			}
		}
	}
	
	/**
	 * Applies the same window test as update(), but reads the date and minute of day on each call;
	 * both the begin and end minutes are inclusive.
	 */
	public boolean CurrentlyWithinDateRange(Context cntx, String beginDate, String endDate){
		boolean bWithinDateRange = false;

		String beginDateString = EPUtility.GetDateFromDateTime(beginDate);
		
		String endDateString = EPUtility.GetDateFromDateTime(endDate);
		
		String currentDate = EPTime.GetDateTime(cntx, EPTime.LOC_CONF, EPTime.FORMAT_YYYY_MM_DD);
		
		int begDateComparison = EPUtility.CompareDate2(currentDate, beginDateString);
		int endDateComparison = EPUtility.CompareDate2(currentDate, endDateString);
		
		if ((begDateComparison >= 0) && (endDateComparison <= 0)) {
			//We are within the date range
			
            int beginTimeInMinutes = EPUtility.GetTimeInMinutesFromDateTime(beginDate);
            int endTimeInMinutes = EPUtility.GetTimeInMinutesFromDateTime(endDate);
            int currentTimeInMinutes = EPTime.GetMinuteOfDay(cntx, EPTime.LOC_CONF);
            
            if ((begDateComparison == 0) && (currentTimeInMinutes < beginTimeInMinutes)){
            	//We're not within the time range
            	bWithinDateRange = false;
            }
            else if ((endDateComparison == 0) && (currentTimeInMinutes > endTimeInMinutes)){
            	//We're not within the time range
            	bWithinDateRange = false;
            }
            else{
            	bWithinDateRange = true;
            }
		}
		else{
			//We're not within the date range
			bWithinDateRange = false;
		}
		
		return bWithinDateRange;
	}

}
