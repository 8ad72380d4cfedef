/*
 * Fills an HTML template held by the base activity with generated fragments and shows it in one of
 * two web views, refreshing it on a timer while the activity is resumed. DoStringReplacements is
 * the hub: it maps each ##...## token to HTML built from alerts, agenda sessions near the current
 * conference time, the user's schedule, message senders, the Twitter feed and an email-notes
 * prompt. It then swaps them all in with one replaceEach pass. onResume starts the alert and
 * Twitter requests and arms the timer, and onPause cancels it. The session fragments travel
 * through the upcomingSessions and myScheduledSessions fields, so they must be rebuilt before
 * those fields are read.
 */
package com.norbera.common;

import android.content.Context;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.webkit.WebView;

import java.util.ArrayList;

import org.apache.commons.lang3.StringEscapeUtils;
import org.apache.commons.lang3.StringUtils;

public class HomeCustomIntHtmlViewActivity extends CustomIntHtmlViewActivity implements TwitterDataHandler, NowFeedHandler {
	
    /**
     * Created lazily by GetTwitterData and kept for the life of the activity, so the feed is
     * requested only once per instance.
     */
    TwitterData twitterData = null;
    
	/**
	 * Built with no looper argument, so it posts to the thread that creates the activity, and
	 * TimerUpdate runs there.
	 */
	private Handler mHandler = new Handler();
	
	/**
	 * Output of GetUpcomingAndScheduledSessionsAsHtml, reset to empty on each call and left empty
	 * when no session matches.
	 */
	private String upcomingSessions = "";
	private String myScheduledSessions = "";
	
	// Refreshes the page and reschedules itself every 30 seconds
	private Runnable mUpdateTimeTask = new Runnable() {
		public void run() {
			TimerUpdate();
		    // Clearing first keeps at most one pending run, even if TimerStart posted one in the
		    // meantime.
		    mHandler.removeCallbacks(mUpdateTimeTask);
		    mHandler.postDelayed(this, 30000);
		}

	};
	
	@Override
	public void onPause() 
	{
		super.onPause();
		
		// Cancels the pending refresh so the page is not reloaded while the activity is paused.
		TimerStop();
	}
	
	@Override
	public void onResume() 
	{
		super.onResume();
	       
		// The alert URL is the app domain followed by the ALERT_URL define.
		String ALERT_URL = ApplicationData.Get(this).GetDomain(this);
		ALERT_URL += ApplicationData.GetDefine(this, "ALERT_URL");
		
		AlertData alertData = ApplicationData.GetAlertDataManager(this).GetAlertData();
		alertData.Request(this,ALERT_URL);
		
		// Called for its side effect: the first call creates the feed object and starts its
		// request.
		GetTwitterData();
		
		// The first refresh comes after 60 seconds, and later ones come every 30 seconds from the
		// runnable.
		TimerStart(60000);
		
		super.PromptToRateApp();
	}
	
	/**
	 * Rebuilds the page from the template on each tick, so new alerts, tweets and sessions appear
	 * without user action.
	 */
	public void TimerUpdate() 
	{
		
		if (ApplicationData.EP_DEBUG) {
			Log.i("HomeCustomIntHtmlViewActivity", "Timer Update Has Occurred");
		}
		
		desc = mediaData.GetDesc();
		if (desc != null && desc.length() > 0) {
			String str = DoStringReplacements(desc, true);
			// Loads into whichever web view is not visible: webView2 while webView1 shows,
			// otherwise webView1.
			if (webView1.getVisibility() == View.VISIBLE) {
				webView2.loadDataWithBaseURL(ApplicationData.GetDefine(this, "ROOT_DOMAIN"),str,"text/html","utf-8",null);
			}
			else {
				webView1.loadDataWithBaseURL(ApplicationData.GetDefine(this, "ROOT_DOMAIN"),str,"text/html","utf-8",null);
			}
		}
	}

	/**
	 * Replaces any pending refresh with a single run after ms milliseconds.
	 */
	void TimerStart(int ms) {
		mHandler.removeCallbacks(mUpdateTimeTask);
		mHandler.postDelayed(mUpdateTimeTask, ms);
	}
	
	void TimerStop() {
		mHandler.removeCallbacks(mUpdateTimeTask);
	}
	
	/**
	 * Reads the stored alert data into the shared alert object before returning it.
	 */
	public AlertData GetAlertData(Context context)
	{
	    AlertData alertData = ApplicationData.GetAlertDataManager(context).GetAlertData();
        alertData.ReadAlertData(context);
        return(alertData);
    }
	
    /**
     * Left empty, so now-feed updates are not rendered on this page.
     */
    @Override
    public void NowFeedUpdate(final NowFeedInterface nowFeedInterface) {
    }
	
	/**
	 * Single quotes are escaped too because every generated attribute is quoted with single
	 * quotes, so a quote in an id or title cannot end the attribute. A null input gives null.
	 */
	private static String htmlText(String s) {
		if (s == null) {
			return null;
		}
		return StringEscapeUtils.escapeHtml4(s).replace("'", "&#39;");
	}
	
	public String GetAlertsAsHtml(Context context)
	{
		return(GetAlertData(this).GetAlertItemsAsHtmlFragment(context));
	}
	
	/**
	 * Lists agenda sessions that the time search finds for today. A session goes into the upcoming
	 * block when the current minute falls inside its alert window, and into the schedule block
	 * when the user has scheduled it, so it can appear in both. Only sessions returned by the
	 * search can reach either block.
	 */
	public void GetUpcomingAndScheduledSessionsAsHtml() {
		
		upcomingSessions = "";
		myScheduledSessions = "";
		
	    boolean bSessionInUpcoming = false;
	    boolean bSessionInMySchedule = false;
	    String curDate = EPTime.GetDateTime(this, EPTime.LOC_CONF, EPTime.FORMAT_YYYY_MM_DD);
	    int curMin = EPTime.GetMinuteOfDay(this, EPTime.LOC_CONF);
	    // The search window runs from the current minute to 15 minutes later, converted to 24-hour
	    // time.
	    String startTime = EPUtility.TsiTo24HourTime(String.valueOf(curMin));
	    String stopTime = EPUtility.TsiTo24HourTime(String.valueOf(curMin + 15));
	    AgendaTable agendaTable = (AgendaTable) ApplicationData.GetTable(this, "agenda");
	    
	    ArrayList<String> sessionIdList = new ArrayList<String>(30);
	    
	    // Sessions are ordered by start, then by title or session number depending on this define;
	    // any value other than Title sorts by session number first.
	    String subSessionOrdering = ApplicationData.GetDefine(this, "EP_SUBSESSION_ORDERING");
	    if (subSessionOrdering.equals("Title")) {
	    	agendaTable.SearchDateTimeIds(curDate, startTime, stopTime, "start", "title", "sessnum", sessionIdList, false);
	    }
	    else {
	    	agendaTable.SearchDateTimeIds(curDate, startTime, stopTime, "start", "sessnum", "title", sessionIdList, false);
	    }
	    
	    for (int idx = 0; idx < sessionIdList.size(); idx++) {
	        AgendaData agendaData = new AgendaData();
	        String uid = sessionIdList.get(idx);
	        if (agendaTable != null && agendaTable.GetTableData(uid, agendaData))
	        {
	            int startMin = agendaData.GetStartInt();
	            int stopMin = agendaData.GetStopInt();
	        	
	        	// Sessions count as upcoming from this many minutes before their start
	        	int minutesUntilSession = Integer.valueOf(ApplicationData.GetDefine(this, "EP_SCHEDULE_ITEM_ALERT_MINUTES_BEFORE"));
	        	
	            if (curDate.equals(agendaData.GetDate()) ) {
	                // Example with 10 minutes before, start 600 and stop 660: the session counts
	                // as upcoming for minutes 590 through 664, since the end bound is stop plus 5
	                // and is exclusive.
	                if ((curMin >= (startMin - minutesUntilSession)) && (curMin < (stopMin + 5))) {
	                    // The wrapper div opens only with the first match and closes after the
	                    // loop, so no matches leave the string empty.
	                    if (!bSessionInUpcoming) {
	                        upcomingSessions += "<div class='home_sessions'>";
	                        bSessionInUpcoming = true;
	                    }
	                    String dt = EPTime.GetDateTime(this, EPTime.LOC_CONF, EPTime.FORMAT_YYYY_MM_DD_HH_MM_SS);
	                    String date_time;
	                    // With a start time the text reads start-stop followed by the short date;
	                    // otherwise it is the start value followed by the date.
	                    if (!agendaData.GetStart().equals("")) {
	                        date_time = EPUtility.GetLocalizedTime2(this, agendaData.GetStart()) + "-" +
	                                 EPUtility.GetLocalizedTime2(this, agendaData.GetStop()) + " " +
	                                 EPUtility.GetLocalizedShortDate2(this, agendaData.GetDate());
	                    }
	                    else {
	                        date_time = EPUtility.GetLocalizedTime2(this, agendaData.GetStart()) + " " +
	                                 EPUtility.GetLocalizedShortDate2(this, agendaData.GetDate());
	                    }
	                    upcomingSessions += "<a href='urn:norbera:all:agenda:id:";
	                    upcomingSessions += htmlText(agendaData.GetId());
	                    upcomingSessions += "'>"; 
	                    upcomingSessions += "<div class='home_session' data-id='";
	                    upcomingSessions += htmlText(agendaData.GetId());
	                    upcomingSessions += "'>";
	                    upcomingSessions += "<div class='home_session_title'>";
	                    upcomingSessions += htmlText(agendaData.GetTitle());
	                    upcomingSessions += "</div>";
	                    upcomingSessions += "<div class='home_session_date_time'>";
	                    upcomingSessions += htmlText(date_time);
	                    upcomingSessions += "</div>";
	                    upcomingSessions += "<div class='home_session_location'>";
	                    upcomingSessions += htmlText(agendaData.GetLocation());
	                    upcomingSessions += "</div>";
	                    upcomingSessions += "</div>";
	                    upcomingSessions += "</a>";
	                }
	                // Checked independently of the upcoming window, so a scheduled session found
	                // by the search is listed even if it is not yet upcoming.
	                if (ApplicationData.GetUserProfile().ItemExists("agenda", "schedule", agendaData.GetId())) {
	                    if (!bSessionInMySchedule) {
	                        myScheduledSessions += "<div class='home_schedule'>";
	                        bSessionInMySchedule = true;
	                    }
	                    String dt = EPTime.GetDateTime(this, EPTime.LOC_CONF, EPTime.FORMAT_MM_DD_YYYY_HH_MM);
	                    String date_time;
	                    if (!agendaData.GetStart().equals("")) {
	                        date_time = EPUtility.GetLocalizedTime2(this, agendaData.GetStart()) + "-" +
	                                 EPUtility.GetLocalizedTime2(this, agendaData.GetStop()) + " " +
	                                 EPUtility.GetLocalizedShortDate2(this, agendaData.GetDate());
	                    }
	                    else {
	                        date_time = EPUtility.GetLocalizedTime2(this, agendaData.GetStart()) + " " +
	                                 EPUtility.GetLocalizedShortDate2(this, agendaData.GetDate());
	                    }
	                    myScheduledSessions += "<a href='urn:norbera:all:agenda:id:";                   
	                    myScheduledSessions += htmlText(uid);
	                    myScheduledSessions += "'>";
	                    myScheduledSessions += "<div class='home_schedule_item' data-id='";
	                    myScheduledSessions += htmlText(agendaData.GetId());
	                    myScheduledSessions += "'>";
	                    myScheduledSessions += "<div class='home_schedule_item_title'>";
	                    myScheduledSessions += htmlText(agendaData.GetTitle());
	                    myScheduledSessions += "</div>";
	                    myScheduledSessions += "<div class='home_schedule_item_date_time'>";
	                    myScheduledSessions += htmlText(date_time);
	                    myScheduledSessions += "</div>";
	                    myScheduledSessions += "<div class='home_schedule_item_location'>";
	                    myScheduledSessions += htmlText(agendaData.GetLocation());
	                    myScheduledSessions += "</div>";
	                    myScheduledSessions += "</div>";
	                    myScheduledSessions += "</a>";
	                }
	            }
	        }
	    }
	    // Closes the wrapper only if it was opened, which keeps the markup balanced.
	    if (bSessionInUpcoming) {
	        upcomingSessions += "</div>";
	    }
	    if (bSessionInMySchedule) {
	        myScheduledSessions += "</div>";
	    }
	}

	
	/**
	 * Yields a link to the single sender's conversation when one distinct sender is found, a count
	 * linking to the new-message filter when several are found, and an empty string when none are.
	 */
	String GetMessagesAsHtml() {
		
		String html = "";
		
		ArrayList<String> idList = new ArrayList<String>();
		ApplicationData.GetUserProfile().GetDistinctFieldArrayFromTypeAndPerm("message", "from", "nfrom", idList);
		if (idList.size() == 1) {
			UserData userData = new UserData();
			UserProfile up = ApplicationData.GetUserProfile();
			up.GetUserDataFromId(idList.get(0), userData);			
			html += "<div class='message'>";
			html += "<a href='urn:norbera:all:messaging:id:";
			html += htmlText(userData.GetId());
			html += "'>";
			// Localized text looked up by number from EPLocal.
			html += EPLocal.GetString(277);
			html += "</a>";
			html += "</div>";
		}
		else if (idList.size() > 1) {
			html += "<div class='message'>";
			html += "<a href='urn:norbera:all:network:filter:newmsg'>";
			// The int is appended as a decimal count, so 3 senders give "3 " followed by the
			// localized text.
			html += idList.size();
			html += " ";
			html += EPLocal.GetString(278);
			html += "</a>";
			html += "</div>";
		}
		
		return(html);
		
	}
	
	/**
	 * Returns the email-notes link only on the day that matches EP_STOP_DATE in conference time;
	 * WebViewOnClick records a view through IncrementViewed when that link is clicked.
	 */
	public String GetEmailNotesAsHtml() {
		
		String html = "";
			// Offered on the last day of the event until the user has opened it
			if (!UserProfileHelper.HasBeenViewed(ApplicationData.GetUserProfile(), "emailnotes", "") &&
				ApplicationData.GetDefine(this, "EP_STOP_DATE").equals(EPTime.GetDateTime(this, EPTime.LOC_CONF, EPTime.FORMAT_YYYY_MM_DD))) {
				html += "<div class='emailnotes'>";
				html += "<a href='urn:norbera:all:emailnotes::'>";
				html += EPLocal.GetString(37);
				html += "</a>";
				html += "</div>";
			}
		return(html);
	}
	
    public void TwitterDataUpdate(String sender) { }

    /**
     * Reads stored tweets first and then issues the request to TWITTER_SEARCH_URL; both steps
     * happen only on the first call.
     */
    TwitterData GetTwitterData() {
        if (twitterData == null) {
            twitterData = new TwitterData(this);
            twitterData.ReadTwitterData(this);
            twitterData.Request(this, ApplicationData.GetDefine(this, "TWITTER_SEARCH_URL"));
        }
        return(twitterData);
    }
    
    public String GetTwitterAsHtml()
    {
        String pTwitterHtml;
        // A null result becomes an empty string so the token is still removed from the page.
        pTwitterHtml = GetTwitterData().GetTwitterItemsAsHtml(this, 0, 1);
        if (pTwitterHtml != null) {
            if (ApplicationData.EP_DEBUG) {
                Log.i("HomeCustomIntHtmlViewActivity", "Twitter Html =\r\n" + pTwitterHtml);
            }
        }
        else {
           pTwitterHtml = "";
        }
        return(pTwitterHtml);
    }
		
	@Override
	public boolean WebViewOnClick(WebView view, String url) {
    
	    boolean ok;
	    
	    // HTTP links open in a web activity, and all other URLs go to the base class.
	    if (EPUtility.IsHTTP(url)) {
	        ok = NorbeRaLaunchFactory.LaunchWebActivity(thisActivity, getBaseContext(), url);
	    }
	    else {
    		// The view is recorded before the base class handles the link.
    		if (url.equals("urn:norbera:all:emailnotes::")) {	
    	        UserProfileHelper.IncrementViewed(ApplicationData.GetUserProfile(), "privt", "emailnotes", "");
    		}
    		ok = super.WebViewOnClick(view, url);
	    }
	    
	    return(ok);
	}	
	
	
	@Override
    public boolean BuildActivityAfterViewsCreated() 
	{
		// Returns true whatever the base class reports.
		super.BuildActivityAfterViewsCreated();
		
		return(true);
	}
	

	@Override
	protected String DoStringReplacements(String str, boolean doReplace) 
	{
		// These lists belong to the base class and are shared across calls; clearing them first
		// stops pairs from an earlier render from piling up.
		origStrings.clear();
		replStrings.clear();
		
		// The base class is told not to replace, so replacement happens once below with every
		// collected pair.
		str = super.DoStringReplacements(str, false);
		
		// Builds upcomingSessions and myScheduledSessions
		GetUpcomingAndScheduledSessionsAsHtml();
		
		origStrings.add("##ALERTS##");
		// Each token is paired with its HTML at the same index, so both lists must grow together.
		replStrings.add(GetAlertsAsHtml(this));
		
		origStrings.add("##UPCOMING_SESSIONS##");
		replStrings.add(upcomingSessions);
		
		origStrings.add("##SCHEDULED_SESSIONS##");
		replStrings.add(myScheduledSessions);
		
		origStrings.add("##MESSAGES##");
		replStrings.add(GetMessagesAsHtml());
		
		origStrings.add("##TWITTER_FEED##");
		replStrings.add(GetTwitterAsHtml());
		
		origStrings.add("##EMAIL_NOTES##");
		replStrings.add(GetEmailNotesAsHtml());		
		
		if (doReplace) {
			String[] origArr = origStrings.toArray(new String[0]);
			String[] replArr = replStrings.toArray(new String[0]);
			// replaceEach replaces every occurrence in one pass and does not rescan the inserted
			// HTML, so a token inside generated content stays as written. With doReplace false the
			// string comes back unreplaced and the pairs remain in the lists.
			str = StringUtils.replaceEach(str, origArr, replArr);
		}
		
		return(str);
	}

    /**
     * Empty; fresh feed data is picked up by the next timer refresh, which rebuilds the Twitter
     * fragment.
     */
    @Override
    public void TwitterDataUpdate(Context context) { }
    
    @Override
    public void TwitterDataUpdateFailed() { }	
}
