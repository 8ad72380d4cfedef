/*
 * A now-feed entry that offers one email item on the configured stop date. It answers only
 * date-time queries. GetNumItems shows the item while "emailnotes" is unviewed and today matches
 * EP_STOP_DATE. Selecting it records the view, which hides the item, and opens favorites.
 */
package com.norbera.common;

import android.app.Activity;
import android.content.Context;
import android.view.View;

public class EmailFeed extends NowFeedClass implements NowFeedInterface {
	
	EmailFeed(Activity activity, NowFeedHandler nowFeedHandler) {
		super(activity, nowFeedHandler);		
	}
	
	@Override
 	public void Resume() {

		super.Resume();
	}
	
	@Override
	public void Pause() {

		super.Pause();
	}
	
	@Override
	protected void TimerUpdate(Context context) {
			// 	does nothing
 	}
	
	@Override
	public boolean RespondsToQueryType(NowFeedQueryType queryType) {
		boolean rc = false;
		
		if (queryType == NowFeedQueryType.NowFeedQueryDateTime) {
			rc = true;
		}
		
		return(rc);
	}
	
	public View GetView(Context c) {
		// not used
		return(null);
	}
	
	@Override
	public void setHandler(NowFeedHandler nowHandler) {

		this.nowFeedHandler = nowHandler;
	}
	
	@Override
	public int GetNumItems(Context context) {
		// one item on the stop date until it has been viewed
		int nNumItems=0;
		UserProfile userProfile = ApplicationData.GetUserProfile();
		if(!UserProfileHelper.HasBeenViewed(userProfile, "emailnotes", "")) {	
			String stopDate = ApplicationData.GetDefine(context, "EP_STOP_DATE");
			String todayDate = EPTime.GetDateTime(context, EPTime.LOC_CONF, EPTime.FORMAT_YYYY_MM_DD);

			if (stopDate.equals(todayDate)) {
				nNumItems=1;
			}
		} 
		
		return(nNumItems);
	}
	
	@Override
	public void Selected(Activity activity, Context context, int pos, String id) {
		// Records the view, so later GetNumItems calls return 0.
		UserProfileHelper.IncrementViewed(ApplicationData.GetUserProfile(),
				"privt", "emailnotes", "");
		NorbeRaLaunchFactory.LaunchURN(activity, "urn:norbera:all:favorites::");
	}
	
	@Override
	public View GetView(NowActivity nowActivity, Context context, int nPos, String id) {
		View horizontal = IconTextRow(context, "images/mini_email", EPLocal.GetString(37));
		// The row always gets id 1000.
		horizontal.setId(1000);
		return(horizontal);
	}
	
	@Override
	public void SetSearchTerm(Context context, String term) {
		// no search term
	}
}
