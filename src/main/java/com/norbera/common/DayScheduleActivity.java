/*
 * Shows an event's schedule as a gallery of days. Each day is a vertical timeline of hour rows
 * with buttons laid over it for time blocks, scheduled agenda sessions and personal schedule
 * items. On resume and after a sync, DetermineHourOffset rebuilds dateTimeList and
 * personalDateTimeList from the user profile and picks hourOffset, the first hour drawn; the inner
 * DayViewAdp adapter reads those lists and hourOffset whenever it builds a day page. Day changes
 * go through OnHandoutButtonClick, called by the arrow buttons and by flings caught in onTouch,
 * which moves the gallery and updates the date title and arrow visibility. A popover menu launches
 * the session list, the personal item editor, login or ICS sync, and an .ics export.
 * onActivityResult writes editor results into the profile's "pschedule" table and schedules or
 * removes local notifications, using the selectedPersonal* fields set when a personal button was
 * tapped.
 */
package com.norbera.common;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.Display;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.util.ArrayList;

/**
 * Activity class for schedule view of an event
 */
public class DayScheduleActivity extends NorbeRaActivity 
				implements DefinesGalleryViewHandler, DefinesHandoutButtonHandler,
				  	       OnClickListener, UserProfileHandler, PopoverViewHandler,
				  	       IcsManagerHandler, DefinesActionBarViewHandler
{

	// Max number of schedule items per bucket and min block height passed to the bucket algorithm
	private static final int	MAX_BUCKETS_ITEMS 	= 100;
	private static final int	MIN_BLOCK_HEIGHT	= 25;
	// data for the "already exists" alert used for response pass through
	private static String dayScheduleAlreadyExistsTitle;
	private static String dayScheduleAlreadyExistsDate;
	private static String dayScheduleAlreadyExistsStart;
	private static String dayScheduleAlreadyExistsStop;
	// custom views
	DefinesActionBarView actionBar = null;
	/**
	 * Stays null until SetHandler builds it; onResume checks for null before showing it on first
	 * use.
	 */
	private DefinesPopoverView popover = null;
	DefinesScrollView definesScrollView = null;
	/**
	 * Created lazily by GetGalleryViewAdapter so the gallery and every refresh call share one
	 * adapter.
	 */
	private DayViewAdp dayViewAdapter = null;
	private DefinesGalleryView definesGalleryView = null;
	private DefinesTextView definesTitleView = null;
	private DefinesToolbarButton leftButton = null;
	private DefinesToolbarButton rightButton = null;
	
	/**
	 * startDate and stopDate come from defines and are compared as plain strings with
	 * agendaTable.GetDayDate results to hide the left or right arrow, so both must use the same
	 * date format for the arrows to hide.
	 */
	private String startDate = "";
	private String stopDate = "";
	private ScrollView sv = null;			// scroll view of the last created day
	private VelocityTracker velTracker = null;	// to detect and manage swipes in schedule view
	private String title = "";			// layout title, defaults to the localized schedule title
	/**
	 * curIndex is the day index shown, but GetDayView also overwrites it with the position of each
	 * page it builds, so navigation code reloads it from the gallery first; lastCurIndex is the
	 * index the title text was last set for.
	 */
	private int curIndex = 0;
	private int lastCurIndex = 0;
	/**
	 * Set in onCreate and cleared at the end of onResume, so the jump to today's date happens only
	 * on the first resume after creation.
	 */
	private boolean bActivityJustStarted = false;
	
	// time interval in minutes for vertical layout (hour, half hour, etc)
	private int minPerHour = 60;
	// vertical space for minPerHour determined at runtime with respect to resolution
	private int hourHeight = 80;
	// default hour offset
	private int hourOffset = 8;
	// scrolls allowed only once a second
	private long lastTimeMsScrollHoriz = 0;
	
	// selected personal schedule item
	private String selectedPersonalDate = "";
	/**
	 * Empty strings in all three fields mean onActivityResult treats the returned item as new;
	 * non-empty values mean an existing item is being edited and may be replaced.
	 */
	private String selectedPersonalStart = "";
	private String selectedPersonalStop = "";
	// Alert shown if a personal schedule item already exists
    public AlertDialog alertDialog = null;

	// lists to capture schedule and personal schedule
	ArrayList<TableData> agendaArrayList = new ArrayList<TableData>();
	/**
	 * dateTimeList holds scheduled agenda sessions and personalDateTimeList holds personal items;
	 * both are cleared and refilled by DetermineHourOffset and read by the bucket code in
	 * GetDayView, and onClick uses a personal button's view id as an index into
	 * personalDateTimeList.
	 */
	ArrayList<DateTimeItem> dateTimeList = new ArrayList<DateTimeItem>();
	ArrayList<DateTimeItem> personalDateTimeList = new ArrayList<DateTimeItem>();

	// interface to ICS Manager for login, etc
	public RemoteScheduleManager icsManager = null;
	
	/**
	 * Set on entry to onTouch and cleared on exit, so a touch event delivered while one is already
	 * being handled is not processed twice.
	 */
	private boolean bCurrentlySwiping = false;

	/**
	 * Resets hourOffset to 8, rebuilds both item lists from the user profile (each add may lower
	 * hourOffset for items on the current day), then lowers it to the earliest first time-block
	 * hour of any day. Because GetStartHourFromTimeBlock never returns more than 8, the result is
	 * at most 8; for example, a first block at 07:30 on any day gives 7.
	 */
	protected void DetermineHourOffset()
	{
		hourOffset = 8;	// reset to default value
		
		UserProfile userProfile = ApplicationData.GetUserProfile();
	
		dateTimeList.clear();
		personalDateTimeList.clear();
		
		// create array of personal schedule items
		{
			ArrayList<TableData> userProfileItemList = new ArrayList<TableData>();
			// Pre-fills 50 empty items for GetItemArrayFromTable to fill in; the loop below reads
			// only the first numPersonalSched entries, so it assumes the count returned does not
			// exceed the list size.
			for(int idx=0;idx<50;idx++)
				userProfileItemList.add(new UserProfileItem());
			int numPersonalSched = userProfile.GetItemArrayFromTable("pschedule", userProfileItemList);
			for(int idx=0;idx<numPersonalSched;idx++)
			{
				UserProfileItem item = (UserProfileItem)userProfileItemList.get(idx);
				ProcessUserProfileItem(item);
			}   
		}
	
		// Create array of scheduled agenda items
		ArrayList<String> sessionIdList = new ArrayList<String>();
		AgendaTable agendaTable = (AgendaTable)ApplicationData.GetTable(this, "agenda");
	
		sessionIdList.clear();
		// Collects the ids of agenda sessions the user scheduled and joins them as a quoted,
		// comma-separated list for GetListFromIds; for example, ids 12 and 15 give '12','15'. One
		// empty AgendaData is added per id for the query to fill.
		int numScheduled = userProfile.GetFieldArrayFromType("agenda", "schedule", sessionIdList);
		String agendaIdList = "";
		for(int i=0; i<numScheduled; i++)
		{
			if(i!=0)
				agendaIdList += ",";
			agendaIdList += "'";
			agendaIdList += sessionIdList.get(i);
			agendaIdList += "'";
			agendaArrayList.add(new AgendaData());
		}	
		
		int cnt = agendaTable.GetListFromIds(agendaIdList, agendaArrayList, false);
		// A short result is only logged; the loop below still reads numScheduled entries from
		// agendaArrayList.
		if(cnt != numScheduled)
			Log.e("DayScheduleActivity","Not all scheduled items retrieved");
		
		for(int i=0; i<numScheduled; i++)
		{
			AgendaData agendaData = (AgendaData)agendaArrayList.get(i);
			// "store" adds each session once, since ProcessAgendaDataItem skips items already in
			// dateTimeList, and may lower hourOffset when the session falls on the current day.
			ProcessAgendaDataItem(agendaData,"store");		
		}
		
		// use the earliest timeblock start hour over all days
		int numDays = agendaTable.GetNumDays();
		for(int idx=0;idx<numDays;idx++)
		{
			// The returned hour is at most 8, so this loop can only lower hourOffset, never raise
			// it.
			int start = GetStartHourFromTimeBlock(agendaTable.GetDayDate(idx));
	
			if(hourOffset > start)
				hourOffset = start;
		}
		if(ApplicationData.EP_DEBUG) Log.i("DayScheduleActivity","hourOffset:"+hourOffset);
	}
	
	/**
	 * Routes a profile item by table. A "pschedule" item becomes a personal DateTimeItem whose
	 * date, start and stop are the item's type, tid and idx, with personal flag "true". It is
	 * added on "store" or removed on "remove" (removal depends on DateTimeItem equality). An
	 * "agenda" item is loaded by index and passed on with its operation. The method returns true
	 * only when hourOffset was lowered.
	 */
	protected boolean ProcessUserProfileItem(UserProfileItem item)
	{
		if(item.GetTable().equals("pschedule"))
		{
			DateTimeItem dateTime = new DateTimeItem();
			
			// The "PSCHED=" prefix marks personal items: onClick uses it to open the editor, and
			// DrawButtonsFromIdList uses it to leave personal ids out of a collapsed block's id
			// list.
			String idStr = "PSCHED=";
			idStr += item.GetType();
			idStr += item.GetTid();
			idStr += item.GetIdx();
			
			dateTime.Init(item.GetType(),item.GetTid(),item.GetIdx(),item.GetVal(),idStr,"","","true");
			if(item.GetOper().equals("store"))
				personalDateTimeList.add(dateTime);
			else if(item.GetOper().equals("remove"))
				personalDateTimeList.remove(dateTime);
			if(item.GetOper().equals("store"))
			{
				// Converts the start time to minutes after midnight; UpdateHourOffset divides this
				// by 60 to compare whole hours.
				int start = EPUtility.TimeSinceMidnight(item.GetTid());
				return UpdateHourOffset(item.GetType(), start);
			}
		}
		else if(item.GetTable().equals("agenda"))
		{
			AgendaTable agendaTable = (AgendaTable)ApplicationData.GetTable(this, "agenda");
			AgendaData agendaData = new AgendaData();
			agendaTable.GetTableData(item.GetIdx(), agendaData);
			return ProcessAgendaDataItem(agendaData,item.GetOper());
		}	
		return false;
	}
	
	/**
	 * A row without a date is only logged. "store" adds the item if an equal one is not already
	 * listed and reports whether hourOffset dropped; "remove" deletes an equal item; any other
	 * operation changes nothing. Every path except a lowering store returns false.
	 */
	protected boolean ProcessAgendaDataItem(AgendaData agendaData, String oper)
	{
		DateTimeItem dateTime = new DateTimeItem();
		if(agendaData.GetDate() != null)
		{
			dateTime.Init(agendaData.GetDate(),agendaData.GetStart(),agendaData.GetStop(),agendaData.GetTitle(),agendaData.GetId(),
					 	  agendaData.GetLocation(),agendaData.GetCategory(),"");
			
			if(oper.equals("store") && !dateTimeList.contains(dateTime))
			{
				dateTimeList.add(dateTime);
				int start = EPUtility.TimeSinceMidnight(agendaData.GetStart());
				return UpdateHourOffset(agendaData.GetDate(), start);
			}
			else if(oper.equals("remove"))
				dateTimeList.remove(dateTime);
		}
		else
		{
			if(ApplicationData.EP_DEBUG) Log.e("DayScheduleActivity","Invalid schedule item found: "+agendaData.GetId());
		}
		
		return false;
	}
	
	/**
	 * Acts only when date matches the day at curIndex. Integer division drops the minutes: a start
	 * of 450 minutes (07:30) gives hour 7, so an offset of 8 becomes 7 and true is returned. A
	 * later or equal hour leaves the offset unchanged and returns false.
	 */
	protected boolean UpdateHourOffset(String date, int start)
	{
		AgendaTable agendaTable = (AgendaTable)ApplicationData.GetTable(this, "agenda");
		String curDay = agendaTable.GetDayDate(curIndex);
		if(curDay.equals(date))
			if(hourOffset > start/60)
			{
				hourOffset = start/60;
				if(ApplicationData.EP_DEBUG) Log.i("DayScheduleActivity","Changing hour offset to match earliest scheduled item: "+hourOffset + " date: "+curDay);
				return true;
			}
		return false;
	}
	
	@Override	
	protected boolean BeforeActivityCreated(Bundle savedInstanceState)
	{  
		alertDialog = new AlertDialog.Builder(this).create();  
		
		// Must be set here because onCreate and onResume call into the manager without a null
		// check.
		icsManager = ApplicationData.GetRemoteScheduleManager(this, this, false);
		
		// get event start and end days
		startDate = ApplicationData.GetDefine(this,"EP_START_DATE");
		stopDate = ApplicationData.GetDefine(this,"EP_STOP_DATE");
		
		// get layout title, otherwise use the localized default
	    title = ApplicationData.GetLayoutTitle(this, "Schedule");
	    // An empty layout title falls back to localized string 98.
	    if(title.equals(""))
	    	title = EPLocal.GetString(98);
		return true;
	}
	
	@Override	
	protected boolean BuildActivityAfterViewsCreated()
	{  	
		return true;
	}
	
	@Override
	public void CallDidYouKnow(Context context, int index)
	{
        // The index argument is not used; the same "mapDidYouKnow" key and string 344 are shown
        // for every call.
        NorbeRaBaseMain2.DidYouKnow(context,"mapDidYouKnow",EPLocal.GetString(344));		
	}
	
	@Override	
	public void onCreate(Bundle bundle) 
	{
	    super.onCreate(bundle);
	    
	    // Relies on BeforeActivityCreated having set icsManager.
	    icsManager.onCreate();
		bActivityJustStarted = true; 
	}
	
	@Override	
	public void onPause() 
	{
	    super.onPause();
	    
	    // Paired with Register in onResume, so profile callbacks reach this activity only while it
	    // is resumed.
	    ApplicationData.GetUserProfile().UnRegister(this);
	}

	@Override	
	public void onResume() 
	{
	    super.onResume();
	    
		ApplicationData.GetUserProfile().Register(this); 
		// Runs the ICS manager on every resume; IcsManagerUpdated(true) later rebuilds the lists
		// if it reports a change.
		icsManager.Run();
		
		// determine earliest scheduled item
		DetermineHourOffset();
		
		// update schedule list if changed
		if(ApplicationData.EP_DEBUG) Log.i("DayScheduleActivity","OnResume");
		GetGalleryViewAdapter().notifyDataSetChanged();
	    
	    // update action bar
	    actionBar.UpdateActionBar();
	    
	    // force the UserProfile to login if enabled
	    if(ApplicationData.GetDefine(this, "EP_USERPROFILE_ENABLED").equals("true") &&
	       ApplicationData.GetDefine(this, "EP_ONE_SIGN_ON_ENABLED").equals("true"))
		{
	    	NorbeRaLaunchFactory.LaunchUserProfileLogin(this);
		}
	    
	    // show the popover if not already seen 
	    if(!ApplicationData.GetSettingBool("urn:norbera:all:schedule:hide:popover",this))
	    {
	    	Toast.makeText(this, EPLocal.GetString(389), Toast.LENGTH_LONG).show();
			if(popover != null)
		    	popover.GetPopover().Show();
	    	ApplicationData.SetSettingBool("urn:norbera:all:schedule:hide:popover", true, this);
	    }
	    
	    // Move to the current conference day
		if(bActivityJustStarted)
		{
			AgendaTable agendaTable = (AgendaTable)ApplicationData.GetTable(this, "agenda");	
			String currentConfDate = EPTime.GetDateTime(this,EPTime.LOC_CONF,EPTime.FORMAT_YYYY_MM_DD);
			// If several days match, the last match wins; if no agenda day equals today's
			// conference date, curIndex keeps its current value.
			for(int idx=0;idx<agendaTable.GetNumDays();idx++)
			{
				if(agendaTable.GetDayDate(idx).equals(currentConfDate))
				{
					curIndex = idx;
	    		}
	        }
	        definesGalleryView.MoveTo(curIndex);    
	        // update left and right btns if at the end
			String showingDate = agendaTable.GetDayDate(curIndex);
		    // Same arrow rule as OnHandoutButtonClick: no back arrow on the event's first day and
		    // no next arrow on its last.
		    if(showingDate.equals(startDate))
		    	leftButton.SetVisible(false);
		    else
		    	leftButton.SetVisible(true);
		    if(showingDate.equals(stopDate))
		    	rightButton.SetVisible(false);
		    else
		    	rightButton.SetVisible(true);
		}
		bActivityJustStarted = false; 	// only move to the current day on launch
	}
	
	@Override
	protected boolean HasHandler()
	{
		return true;
	}
	
	/**
	 * Builds the screen: a relative root holding a vertical stack of the title header, the action
	 * bar, a row with left and right arrows around the date title, and the gallery passed in, with
	 * the popover menu laid over it. It also sets hourHeight before any day view is built. The
	 * four popover lists are filled in step, one entry per menu item in display order, and passed
	 * together to DefinesPopoverView.
	 */
	@Override
	protected DefinesView SetHandler(DefinesView definesView)
	{
		
		final Context context					= getBaseContext();
		
		// translate from standard dp sizes to resolution dependant sizes
		hourHeight = EPUtility.DP(80);
		
		// Get the screen dimensions
		Display display = getWindowManager().getDefaultDisplay(); 
		// Width in pixels, used only to choose 18 or 14 for the date title size.
		int screenWidth = display.getWidth();  // deprecated
		
	    definesGalleryView = (DefinesGalleryView)definesView;
	    definesGalleryView.SetHandler(this);
	    
		final DefinesRelativeView topRelLayout = new DefinesRelativeView(this);
		
		final DefinesLinearView topVerLayout = new DefinesLinearView(context,false);
		topVerLayout.SetWidthWrap(false);
		topVerLayout.SetHeightWrap(true);
		
		// Title bar
		resultsHeaderView = new DefinesTitleButtonHeaderView(this,this,IsRoot());
		resultsHeaderView.SetTitle(title);
		// The gear button is tagged "results:add", which onClick handles by refreshing and showing
		// the popover.
		resultsHeaderView.SetButtonImg(context, "results:add", "menuab_menu_gear_xml", DefinesTitleButtonHeaderView.BUTTON_RIGHT_1);
		topVerLayout.AddDefinesView(resultsHeaderView, context);

	    // Action bar
	    actionBar = new DefinesActionBarView(context,this);
	    topVerLayout.AddDefinesView(actionBar, context);
	    
		// Toolbar layout	
		DefinesLinearView toolbarLayout = new DefinesLinearView(context,true);
		toolbarLayout.SetGravity(Gravity.CENTER);
		toolbarLayout.SetWidthWrap(false);
		toolbarLayout.SetBackgroundColor(Color.TRANSPARENT);
			
		DefinesRelativeView relLayout = new DefinesRelativeView(context);
		relLayout.SetWidthWrap(false);
		relLayout.SetHeightWrap(true);
		relLayout.SetBackgroundColor(Color.TRANSPARENT);
		
		// Left navigation arrow area
		DefinesLinearView horLayoutLeft = new DefinesLinearView(context,true);
		horLayoutLeft.SetWidthWrap(false);
		horLayoutLeft.SetHeightWrap(true);
		horLayoutLeft.SetGravity(Gravity.LEFT);
		horLayoutLeft.SetBackgroundColor(Color.TRANSPARENT);
    	// An exact match on "#FFFFFF" selects the dark arrow images; any other spelling of white
    	// gets the light set.
    	if(ApplicationData.Get(context).EP_BACKGROUND_COLOR.equals("#FFFFFF")) 
    		leftButton = new DefinesToolbarButton(context,this,true,"back","btn_leftdark","btn_left_selected","btn_left");
    	else
    		leftButton = new DefinesToolbarButton(context,this,true,"back","btn_left","btn_left_selected","btn_left_disabled");
	    horLayoutLeft.AddDefinesView(leftButton,context);
		relLayout.AddDefinesView(horLayoutLeft,context);

		// Toolbar replacement title
		relLayout.AddDefinesView(toolbarLayout,context);
		definesTitleView = new DefinesTextView(context);
		definesTitleView.SetPadding(0, 15, 0, 0);
		definesTitleView.SetBackgroundColor(Color.TRANSPARENT);
		if(screenWidth > 400)
			definesTitleView.SetSize(18);
		else
			definesTitleView.SetSize(14);
		toolbarLayout.AddDefinesView(definesTitleView,context);
		// Needs definesTitleView created just above; it shows the date of the day at curIndex.
		SetTitleText(context);

		// Right navigation arrow area
		DefinesLinearView horLayoutRight = new DefinesLinearView(context,true);
		horLayoutRight.SetWidthWrap(false);
		horLayoutRight.SetHeightWrap(true);
		horLayoutRight.SetGravity(Gravity.RIGHT);
		horLayoutRight.SetBackgroundColor(Color.TRANSPARENT);
    	if(ApplicationData.Get(context).EP_BACKGROUND_COLOR.equals("#FFFFFF")) 
    		rightButton = new DefinesToolbarButton(context,this,true,"next","btn_rightdark","btn_right_selected","btn_right");
    	else
    		rightButton = new DefinesToolbarButton(context,this,true,"next","btn_right","btn_right_selected","btn_right_disabled");
	    horLayoutRight.AddDefinesView(rightButton,context);
		relLayout.AddDefinesView(horLayoutRight,context);

		topVerLayout.AddDefinesView(relLayout,context);
	        

	    topVerLayout.AddDefinesView(definesGalleryView,context);
	    topRelLayout.AddDefinesView(topVerLayout, context);

		// setup popover 
        ArrayList<String> nameList = new ArrayList<String>();
        ArrayList<String> labelList= new ArrayList<String>();
        ArrayList<String> iconList = new ArrayList<String>();
        ArrayList<Boolean> stateList = new ArrayList<Boolean>();
	    // The first menu entry depends on configuration: single sign-on adds "epconnect" with a
	    // log-in or log-out label; otherwise, when ICS is not disabled, the mode is Sync and user
	    // profiles are off, it adds "sync" with an empty label. onClick rewrites these labels
	    // before each showing.
	    if(ApplicationData.GetDefine(this, "EP_USERPROFILE_ENABLED").equals("true") &&
	       ApplicationData.GetDefine(this, "EP_ONE_SIGN_ON_ENABLED").equals("true"))
	    {
        	nameList.add("epconnect");
        	iconList.add("menu_sync");
        	if(ApplicationData.GetUserProfile().IsLoggedIn())
        	{
    			// String 346 is used when logged in and 345 when logged out, the same mapping
    			// onClick uses.
    			String msg = EPLocal.GetString(346); msg += " ...";
        		labelList.add(msg);		
        		stateList.add(true);
        	}
        	else
        	{
    			String msg = EPLocal.GetString(345); msg += " ...";
        		labelList.add(msg);
        		stateList.add(false);
        	}
        }
	    else if(!ApplicationData.GetDefine(this, "EP_ICS_ENABLED").equals("Disabled") &&
	    	    ApplicationData.GetDefine(this, "EP_ICS_MODE").equals("Sync") &&
	    	    !ApplicationData.GetDefine(this, "EP_USERPROFILE_ENABLED").equals("true"))
	    {
	    	// ICS sync button enabled
	        nameList.add("sync");
	        iconList.add("menu_sync");
	    	labelList.add("");
	    	stateList.add(true);
	    }
	    
	    // View sessions
	    nameList.add("sessions");
	    labelList.add(EPLocal.GetString(347));
	    iconList.add("menu_schedule");
	    stateList.add(false);
	    
	    // Personal Schedule 
	    if(ApplicationData.Get(context).EP_ENABLE_PERSONALIZED_SCHEDULE)
	    {
		    nameList.add("pschedule");
		    labelList.add(EPLocal.GetString(348));
		    iconList.add("menu_addpersonal");
		    stateList.add(false);
	    }
	    
	    // Export schedule
	    nameList.add("export");
	    labelList.add(EPLocal.GetString(349));
	    iconList.add("menu_send");
	    stateList.add(false);
        
		// create popover view
		popover = new DefinesPopoverView(this,nameList,labelList,iconList,stateList,"",0,resultsHeaderView.GetHeight(),this);
		topRelLayout.AddDefinesView(popover, context);

		return topRelLayout;
	}
	
	/**
	 * Starts from 480 minutes (08:00) and lowers it to the date's first time-block start when that
	 * is earlier, then converts to whole hours. A first start of 405 minutes (06:45) gives 6; a
	 * missing or empty start, or one after 08:00, gives 8.
	 */
	public int GetStartHourFromTimeBlock(String date)
	{
		int minTime = 480;
		TimeBlockTable timeblockTable = (TimeBlockTable)ApplicationData.GetTable(this, "timeblock");
		String hourStr = timeblockTable.GetFirstStartTime(date);
		if(hourStr != null && !hourStr.equals(""))
		{
			int first = EPUtility.GetTimeInMinutesFromTime(hourStr);
			if(first < minTime)
				minTime = first;
		}
		
		return (int) Math.floor(minTime/60);
	}
	
	public void OnFilterClick()
	{
		// The date selector is cleared before launching the filter screen, and the table data is
		// cleared after the launch call returns.
		AgendaTable agendaTable = (AgendaTable)ApplicationData.GetTable(this, "agenda");
		// Clear any selectors set for date
		agendaTable.ClearSelector("date");	
		
		String urn = ApplicationData.Get(this).EP_SESSION_FILTER_URN;
		NorbeRaLaunchFactory.LaunchURN(this, urn);
		
		agendaTable.ClearTableData();
	}
	

	// -------------------------------------------------------------------------
	// on click for the popover button, Cancel and Done as well as Home
	@Override
	public void onClick(View v)
	{
		// Dispatches on the view's tag, which must be non-null. For "results:add" it refreshes the
		// first popover entry's label and on/off state from the current login status of the
		// profile or the ICS manager, then shows the popover.
		if(v.getTag().equals("results:add"))
        {
        	String msgIn = EPLocal.GetString(345); msgIn += " ...";
			String msgOut = EPLocal.GetString(346); msgOut += " ...";
	    	if(ApplicationData.GetDefine(this, "EP_USERPROFILE_ENABLED").equals("true") &&
	    	   ApplicationData.GetDefine(this, "EP_ONE_SIGN_ON_ENABLED").equals("true"))
	        {
	        	UserProfile up = ApplicationData.GetUserProfile();
	        	if(up.IsLoggedIn())
	        	{
        			popover.GetPopover().SetLabel(this,"epconnect", msgOut);
        			popover.GetPopover().SetState(this,"epconnect", true);
	        	}
	        	else
	        	{
	        		popover.GetPopover().SetLabel(this,"epconnect", msgIn);
	        		popover.GetPopover().SetState(this,"epconnect", false);
	        	}
	        }
	        else if(!ApplicationData.GetDefine(this, "EP_ICS_ENABLED").equals("Disabled") &&
	        		ApplicationData.GetDefine(this, "EP_ICS_MODE").equals("Sync"))
	        {
				if(icsManager.IsLoggedIn(this))
				{
					// show logout menu
        			popover.GetPopover().SetLabel(this,"sync",msgOut);
        			popover.GetPopover().SetState(this,"sync", true);
				}
				else
				{
					// show login menu
        			popover.GetPopover().SetLabel(this,"sync", msgIn);
        			popover.GetPopover().SetState(this,"sync", false);
				}
	        }
        	
        	popover.GetPopover().Show();
        }
		else if(v.getTag().equals("results:done") || v.getTag().equals("results:cancel"))
		{
		}
		else if(v.getTag().equals("HomeButton"))
		{   
			// The home button is handled by the base activity.
			super.onClick(v);
		}
	}
		
	// interface the DefinesGalleryView
	@Override
	public void OnItemSelected(int index)
	{
		// Called by the gallery when a page is selected; the title is rewritten only when the
		// index differs from the one it was last set for.
		curIndex = index;
		
		if(ApplicationData.EP_DEBUG) Log.i("DayScheduleActivity","OnItemSelected("+index+")");
		if(curIndex != lastCurIndex)	// do not update if moved but back to the same page
		{
			SetTitleText(getBaseContext());
		}
	}
	
	// interface for Gallery View
	@Override
	public BaseAdapter GetGalleryViewAdapter()
	{
		if(dayViewAdapter == null)
    		dayViewAdapter = new DayViewAdp(this,getBaseContext());
		return dayViewAdapter;
	}
	
	/**
	 * Writes the long localized date of the day at curIndex and records curIndex in lastCurIndex,
	 * which lets callers skip redundant updates.
	 */
	private void SetTitleText(Context context)
	{
		AgendaTable agendaTable = (AgendaTable)ApplicationData.GetTable(this, "agenda");
    	definesTitleView.SetText(EPUtility.GetLocalizedLongDate2(context, agendaTable.GetDayDate(curIndex)));
		lastCurIndex = curIndex;	// need to keep track for when selected value has not changed
	}
	
	// handler for next and back handout buttons
	@Override
	public int OnHandoutButtonClick(Context context, String name, int index, int itemIndex)
	{
		if(name.equals("back"))
		{
			curIndex = definesGalleryView.GetPos();
			if(ApplicationData.EP_DEBUG) Log.i("SlidesActivity","NEXT: curIndex = "+curIndex);
	    	if(curIndex-1 >= 0)
	    	{
	    		curIndex--;
	    		definesGalleryView.MoveTo(curIndex);
	    		if(lastCurIndex != curIndex)
	    			SetTitleText(context);
	    	}
		}
		else if(name.equals("next"))
		{
			curIndex = definesGalleryView.GetPos();
			if(ApplicationData.EP_DEBUG) Log.i("SlidesActivity","BACK: curIndex = "+curIndex);
	    	// The upper bound comes from the adapter, which counts the agenda days.
	    	if(curIndex+1 < GetGalleryViewAdapter().getCount())
	    	{
	    		curIndex++;
				definesGalleryView.MoveTo(curIndex);
		    	if(lastCurIndex != curIndex)
		    		SetTitleText(context);
	    	}
		}
		
		AgendaTable agendaTable = (AgendaTable)ApplicationData.GetTable(this, "agenda");
		
		// update left and right btns if at the end
		String showingDate = agendaTable.GetDayDate(curIndex);
	    if(showingDate.equals(startDate))
	    	leftButton.SetVisible(false);
	    else
	    	leftButton.SetVisible(true);
	    if(showingDate.equals(stopDate))
	    	rightButton.SetVisible(false);
	    else
	    	rightButton.SetVisible(true);
	    
		return 0;
	}
	
	protected void SetScrollToTime(String time)
	{
	}
	
	/**
	 * Stores the rejected item in static fields so the dialog's button listener can read them when
	 * tapped, then shows the reused dialog. Its single button reopens the date-time editor with
	 * the same values, limited to the first through last agenda day.
	 */
	private void AlertAlreadyExists(String title, String date, String start, String stop)
	{	
		dayScheduleAlreadyExistsTitle = title;	// use as a response pass through
		dayScheduleAlreadyExistsDate = date;
		dayScheduleAlreadyExistsStart = start;
		dayScheduleAlreadyExistsStop = stop;
		alertDialog.setTitle(EPLocal.GetString(168));
		alertDialog.setMessage(EPLocal.GetString(234));
	    alertDialog.setButton(EPLocal.GetString(82),new DialogInterface.OnClickListener() 
	    {
	    	// Launch the modify activity on button click
	    	@Override
    	    public void onClick(DialogInterface dialog, int which) 
    	    {  
    	    	AgendaTable agendaTable = (AgendaTable)ApplicationData.GetTable(DayScheduleActivity.this, "agenda");
    	    	int numDays = agendaTable.GetNumDays();

    	    	// Passes false as the last argument, as PopoverButtonPress does for a new item;
    	    	// onClick passes true when editing an existing one.
    	    	NorbeRaLaunchFactory.LaunchDateTimeActivity(DayScheduleActivity.this,dayScheduleAlreadyExistsDate,
    						                                agendaTable.GetDayDate(0),agendaTable.GetDayDate(numDays-1),
								    					    dayScheduleAlreadyExistsStart,dayScheduleAlreadyExistsStop,dayScheduleAlreadyExistsTitle,false);
    	    } 
    	});
	    
	    alertDialog.show();
	}
	
	
	// -------------------------------------------------------------------------
	// on activity result for personal schedule item edit response
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) 
	{
		String date = "";
		String title = "";
		String start = "";
		String stop = "";
		String type = "";
		String id = "";
		Bundle extras = null;
		Context context = getBaseContext();
		
		if(resultCode == EP_RESULT_NORMAL)
		{
			if(data != null)
				extras = data.getExtras();
			if(extras != null)
			{
				type = extras.getString("type");
				if(type != null && type.equals("datetime"))
				{
					boolean bDelete = extras.getBoolean("delete");
					date = extras.getString("date");
					if(bDelete)
					{
						// The profile entry is removed using the date, start and stop returned by
						// the editor, while the notification id below is built from the selected
						// fields; the selection is cleared afterwards.
						start = extras.getString("start");
						stop = extras.getString("stop");
						ApplicationData.GetUserProfile(context).Remove("pschedule", date, start, stop);
						
						id = selectedPersonalDate;
						// Notification ids are plain concatenations of date, start and stop, the
						// same form used when scheduling one below.
						id += selectedPersonalStart;
						id += selectedPersonalStop;
						ApplicationData.RemoveScheduledLocalNotification(this, id);
						selectedPersonalDate = "";
						selectedPersonalStart = "";
						selectedPersonalStop = "";
					}
					else if(date == null || date.equals(""))
					{
					}
					else 
					{
						title = extras.getString("title");
						start = extras.getString("start");
						stop = extras.getString("stop");
							
						// an edited item replaces the selected original if date, start or stop changed;
						// a new item is rejected with an alert if it already exists
						if(!selectedPersonalDate.equals("") || !selectedPersonalStart.equals("") || !selectedPersonalStop.equals(""))
						{
							// The original entry and its notification are removed only if date,
							// start or stop changed; if none changed, nothing is removed before
							// Add.
							if(!selectedPersonalDate.equals(date) || !selectedPersonalStart.equals(start) || !selectedPersonalStop.equals(stop))
							{
								// note that if a modify, the original gets removed here
								ApplicationData.GetUserProfile(context).Remove("pschedule", selectedPersonalDate, selectedPersonalStart, selectedPersonalStop);
								id = selectedPersonalDate;
								id += selectedPersonalStart;
								id += selectedPersonalStop;
								ApplicationData.RemoveScheduledLocalNotification(this, id);
							}
						}
						else
						{
							// check whether the item already exists
							if(ApplicationData.GetUserProfile(context).ItemExists("pschedule",date,start,stop))
							{
								AlertAlreadyExists(title,date,start,stop);
								return;
							}
						}
						
						// Clearing the selection makes the next editor result count as new unless
						// another personal button is tapped first.
						selectedPersonalDate = "";
						selectedPersonalStart = "";
						selectedPersonalStop = "";
						
						id = date;
						id += start;
						id += stop;
						ApplicationData.GetUserProfile(context).Add("pschedule", date, start, stop, "store", title);

						// add localized notification
						Intent notificationIntent = new Intent(this, DayScheduleActivity.class);
						// The notification is keyed by the same date+start+stop id that the delete
						// and modify paths remove.
						ApplicationData.SetLocationNotification(this, notificationIntent, id);
						
						SetScrollToTime(start);
					}
					// Reached by the delete, empty-date and save paths, but not by the duplicate
					// path, which returned early.
					GetGalleryViewAdapter().notifyDataSetChanged();
				}
			}
		}
	}
	
	@Override
	public void UserProfileUpdate(Context context, UserProfileItem item)
	{
	}
	
	@Override
	public void IcsManagerUpdated(boolean val)
	{
		// Only a true update triggers a rebuild of the lists and hourOffset and a redraw.
		if(val)
		{
			DetermineHourOffset();
			GetGalleryViewAdapter().notifyDataSetChanged();
		}
	}
	
	public String UserProfileType()
	{
		return "schedule";
	}
	
	public String UserProfileTid()
	{
		return "";
	}

	// Alert shown when there is no schedule to export
	public void AlertNoScheduleToExport(Activity activity)
	{	
	    AlertDialog.Builder builder = new AlertDialog.Builder(activity);
	    builder.setMessage(EPLocal.GetString(99))
	           .setCancelable(false)
	           .setPositiveButton(EPLocal.GetString(82),null);
	    AlertDialog alert = builder.create();
	    alert.show();
	}
	
	@Override
	public boolean PopoverButtonPress(String name, boolean state)
	{
		if(name.equals("pschedule"))
		{
			// add a new personal schedule item on the current day
			AgendaTable agendaTable = (AgendaTable)ApplicationData.GetTable(this, "agenda");
			int numDays = agendaTable.GetNumDays();
			// Opens the editor for a new item on the shown day, prefilled with 08:00:00 to
			// 09:00:00, an empty title, and the agenda's first and last days as the allowed range.
			NorbeRaLaunchFactory.LaunchDateTimeActivity(this,agendaTable.GetDayDate(curIndex),
			                                               agendaTable.GetDayDate(0),agendaTable.GetDayDate(numDays-1),
			                                               "08:00:00","09:00:00","",false);
		}
		else if(name.equals("sessions"))
		{
			NorbeRaLaunchFactory.LaunchAgendaDayActivity(this, "");
		}
		else if(name.equals("epconnect"))
		{
			UserProfile up = ApplicationData.GetUserProfile();
			if(up.IsLoggedIn())
				NorbeRaLaunchFactory.LaunchURN(this, "urn:norbera:all:settings::");
			else
				NorbeRaLaunchFactory.LaunchEPWebActivity(this, "urn:norbera:all:webview:link:login_login.html", "");
		}
		else if(name.equals("sync"))
		{
			// When logged in to ICS, asks for logout confirmation; otherwise it blanks the stored
			// ICS username and password and runs the manager again.
			if(icsManager.IsLoggedIn(this))
			{
				icsManager.ConfirmLogout();
			}
			else
			{
				// clear stored ICS credentials and login again
				ApplicationData.SetUsername(this, "urn:norbera:udent:ics", "");
				ApplicationData.SetPassword(this, "urn:norbera:udent:ics", "");
				icsManager.Run();
			}
		}
		else if(name.equals("export"))
		{
			String org = ApplicationData.GetDefine(this, "EP_ORG_NAME");
			String conf = ApplicationData.GetDefine(this, "EP_PROJECT_NAME");
			String username = ApplicationData.GetUsername(this, "urn:norbera:udent:ics");
			// An empty or "not set" username is replaced with "nousername" before it is passed
			// into the export.
			if(username.equals("") || username.equals("not set"))
				username = "nousername";
			AgendaTable agendaTable = (AgendaTable)ApplicationData.GetTable(this, "agenda");
			String data = ApplicationData.Get(this).CreateICS_FromSchedule(this, ApplicationData.GetUserProfile(), agendaTable,
			                                                               username, org, conf, true, true);
			// A null or empty export result shows the no-schedule alert instead of writing a file.
			if(data != null && !data.equals(""))
			{
				// write the schedule to an ics file and send it
				String path = DownloadLibrary.GetExternalPath(conf) + "/schedule_" + conf + ".ics";
				File f = new File(path);
				try
				{
					FileOutputStream fileOut = new FileOutputStream(f);
					OutputStreamWriter osw = new OutputStreamWriter(fileOut);
					osw.write(data);
					osw.flush();
					osw.close();
				} catch(IOException e)
				{
					if(ApplicationData.EP_DEBUG) Log.e("DayScheduleActivity","IOException: "+e.getLocalizedMessage());
				}
				if(f.exists())
				{
					String app_name = ApplicationData.GetDefine(this, "EP_APP_NAME");
					String subject = app_name + " ";
					subject += EPLocal.GetString(396);
					String formatMsg = EPLocal.GetString(395);
					// The app name is passed as both format arguments to localized string 395.
					String msg = String.format(formatMsg, app_name, app_name);
					Uri fileUri = Uri.fromFile(f);
					// Shares the file through the standard send action as text/calendar with
					// subject and body text, letting the user pick an app from the chooser.
					Intent intent = new Intent("android.intent.action.SEND");
					intent.putExtra("android.intent.extra.SUBJECT", subject);
					intent.putExtra("android.intent.extra.TEXT", msg);
					intent.setType("text/calendar");
					intent.putExtra("android.intent.extra.STREAM", fileUri);
					startActivity(Intent.createChooser(intent, "Email:"));
				}
			}
			else
			{
				AlertNoScheduleToExport(this);
			}
		}
		actionBar.UpdateActionBar();
		return true;
	}
	
	@Override
	public void UserProfileSyncSuccess()
	{
		// After a profile sync the lists and hourOffset are rebuilt and all pages redrawn.
		DetermineHourOffset();
		GetGalleryViewAdapter().notifyDataSetChanged();
	}
	
	@Override
	public void UserProfileSyncFailure(int errCode, String errMsg)
	{
	}
	
	@Override
	public void ActionBarButtonPressed()
	{
		UserProfile up = ApplicationData.GetUserProfile();
		// Does nothing when the user is already logged in.
		if(!up.IsLoggedIn())
			NorbeRaLaunchFactory.LaunchEPWebActivity(this, "urn:norbera:all:webview:link:login_login.html", "");
	}
	
	@Override
	public boolean ActionBarHidden()
	{
		return true;
	}
	
	@Override
	public int ActionBarHeight()
	{
		return 45;
	}
	
	@Override
	public String ActionBarIcon()
	{
		return "button_login_xml";
	}
	
	@Override
	public String ActionBarText()
	{
		return EPLocal.GetString(136);
	}
	
	/**
	 * Gallery adapter with one page per agenda day. Each page is built fresh in GetDayView and is
	 * not reused. The adapter is also the touch listener for each page's scroll view, where it
	 * detects swipes, and the click listener for every schedule button, dispatching on the
	 * button's tag.
	 */
	public class DayViewAdp extends BaseAdapter implements OnTouchListener,OnClickListener
	{
		private Activity activity; 
		private Context context;
		/**
		 * buttonXOffset is the left margin in pixels reserved for the hour labels; buttonWidth is
		 * recomputed per page as screen width minus that offset minus 10.
		 */
		private int buttonXOffset = 50;
		private int buttonWidth = 260;
		int GalItemBg;
		
		public DayViewAdp(Activity parentActivity, Context c) 
		{
			activity = parentActivity;
			context = c;
			// buttonXOffset is set in pixels here, while buttonWidth keeps its initial value until
			// GetDayView sets it.
			buttonXOffset = EPUtility.DP(50);
		}
		
		@Override
		public int getCount() 
		{
			// The page count also bounds "next" navigation in OnHandoutButtonClick.
			AgendaTable agendaTable = (AgendaTable)ApplicationData.GetTable(DayScheduleActivity.this, "agenda");
			return agendaTable.GetNumDays();
		}
		
		@Override
		public Object getItem(int position) 
		{
			// Both the item and the id are simply the day index.
			return position;
		}
	        
		@Override
		public long getItemId(int position) 
		{
			return position;
		}
	    
		// -------------------------------------------------------------------------
		// Builds button layout in to final bitmap so that it can be set as background
		public Bitmap BuildButtonBitmap(Context context, int numMin, int width)
		{
	        // numMin is used directly as the bitmap height in pixels.
	        int height = numMin;
	        Bitmap buttonBmp = Bitmap.createBitmap(width,height, Bitmap.Config.ARGB_8888);
	        Canvas btnCanvas = new Canvas();
	        btnCanvas.setBitmap(buttonBmp);
	        Paint btnPaint = new Paint();
	        btnPaint.setAntiAlias(true);
	        btnPaint.setColor(Color.WHITE);
	        btnPaint.setAlpha(170);
	        // Named buttons from default gradient
		    GradientDrawable grd = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM, new int[] {Color.YELLOW, Color.WHITE});
		    grd.setShape(GradientDrawable.RECTANGLE);
		    grd.setCornerRadius(20);
		    grd.draw(btnCanvas);
	        
			return buttonBmp;
		}
		
		// -------------------------------------------------------------------------
	  	// Creates a default gradient drawable based on a single color
	  	public Drawable BuildButtonDrawable(int color)
	  	{
	  		int[] colors  = {color,Color.WHITE};
	  		// Named buttons from default gradient
		    GradientDrawable grd = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM, colors);
		    grd.setShape(GradientDrawable.RECTANGLE);
		    grd.setCornerRadius(5);
	  		return grd;
	  	}
	    
	    // -------------------------------------------------------------------------
	 	// Returns true if any bucket holds the max number of items allowed
	  	public boolean ScheduleExceedsMax(ArrayList<ArrayList<String>> idListList)
	  	{
	  		int bucketNum = idListList.size();
	  		for(int bIdx=0;bIdx<bucketNum;bIdx++)
	  		{
	  			if(idListList.get(bIdx).size() == MAX_BUCKETS_ITEMS)
	  				return true;
	  		}
	  		return false;
	  	}
	    
		// -------------------------------------------------------------------------
		// Creates a button and returns the view
		public View CreateButton(Context context, String name, String sub_name, String file, String id, int index, 
				                 int color, int strSize, int startMin, int numMin, int width, boolean gradient, String personalImg)
		{
			// Sets a minimum height so one line of text fits: with strSize 15 the button is at
			// least the pixel value of 25 dp tall.
			if(numMin < EPUtility.DP(strSize+10))
				numMin = EPUtility.DP(strSize+10);
			
			RelativeLayout absLayout = new RelativeLayout(context);
			// The 2 pixels taken off the height leave a visible gap between buttons that touch in
			// time.
			absLayout.setLayoutParams(new ViewGroup.LayoutParams(width,numMin-2));
			LinearLayout linLayout = new LinearLayout(context);
			linLayout.setOrientation(LinearLayout.VERTICAL);
			LinearLayout buttonLayout = new LinearLayout(context);
			buttonLayout.setOrientation(LinearLayout.VERTICAL);
	    	buttonLayout.setGravity(Gravity.LEFT|Gravity.TOP);
    		buttonLayout.setPadding(0, 0, 0, 0);
    		buttonLayout.setLayoutParams(new ViewGroup.LayoutParams(width,numMin-2));
    		buttonLayout.setOnClickListener(this);
    		// The tag is a URN, a raw "PSCHED=" id or a time-block id, and onClick acts on
    		// whichever it gets; setId stores the index for personal lookups.
    		buttonLayout.setTag(id);
    		buttonLayout.setId(index);
    		
    		// shadow below the button when not using the gradient style
    		View gradientView = null;
    		int[] shadowColors = {color, color};
    		// The flat style gets a shadow strip below the button, fading from translucent gray to
    		// transparent over at least 10 pixels.
    		if(!gradient)
    		{
	    		shadowColors[0] = 0x30333333;
	    		shadowColors[1] = Color.TRANSPARENT;
	    		GradientDrawable grd = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM, shadowColors);
		    	grd.setAlpha(204);
	    		grd.setShape(GradientDrawable.RECTANGLE);
	    		gradientView = new View(context);
	    		gradientView.setMinimumHeight(10);
	    		gradientView.setBackgroundDrawable(grd);
    		}
    		
    		// button background
    		int[] colors = {color, color};
    		if(gradient)
    		{
	    		// The gradient style keeps the RGB and replaces the alpha with 0xb0 and 0x60; for
	    		// example, 0xff3366cc becomes 0xb03366cc and 0x603366cc.
	    		colors[0] = (color & 0xb0ffffff);
	    		colors[1] = (color & 0x60ffffff);
    		}
    		// Diagonal fill from bottom-right to top-left, with a 2-pixel translucent black border
    		// and 8-pixel corners.
    		GradientDrawable grd = new GradientDrawable(GradientDrawable.Orientation.BR_TL, colors);
    		grd.setShape(GradientDrawable.RECTANGLE);
    		grd.setStroke(2,Color.argb(64,0,0,0));
    		grd.setCornerRadius(8);
    		buttonLayout.setBackgroundDrawable(grd);
	    		
    		int personalImgOffset = 0;
    		int smallPad = EPUtility.DP(5);
    		int iconSize = EPUtility.DP(30);
    		ImageView personalImageView = null;
    		// A personal icon takes a 30 dp square at the left, and the title's left padding grows
    		// by the same 30 dp to clear it.
    		if(!personalImg.equals(""))
    		{
    			personalImgOffset = EPUtility.DP(30);
	    		personalImageView = new ImageView(context);
	    		personalImageView.setPadding(smallPad, smallPad, smallPad, smallPad);
	    		personalImageView.setLayoutParams(new ViewGroup.LayoutParams(iconSize,iconSize));
	    		personalImageView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
	    		personalImageView.setImageBitmap(ApplicationData.GetBitmap(personalImg,context));
    		}
    		
    		// create text view for button title
    		TextView tv = new TextView(context);
    		tv.setGravity(Gravity.LEFT|Gravity.TOP);
    		tv.setLayoutParams(new ViewGroup.LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT));
    		tv.setEllipsize(TextUtils.TruncateAt.END);
    		tv.setLines(1);
    		tv.setSingleLine();
    		tv.setTextSize(TypedValue.COMPLEX_UNIT_DIP, strSize);
    		tv.setGravity(Gravity.LEFT|Gravity.TOP);
    		if(gradient)
    			tv.setTextColor(Color.DKGRAY);
    		else
    			tv.setTextColor(Color.WHITE);
    		// Leaves 20 dp at the right for the arrow; longer titles are cut to one line with an
    		// ellipsis.
    		tv.setMaxWidth(width-EPUtility.DP(20));
    		tv.setPadding(smallPad + personalImgOffset, 0, smallPad, smallPad);
    		tv.setText(name);

    		TextView tv2 = null;
    		// A subtitle is shown only when the button is at least half an hour row tall; at
    		// exactly half a row the subtitle text is 5 smaller. Its color is white when the
    		// button color is close to light gray (difference under 40) and light gray otherwise.
    		if(!sub_name.equals("") && numMin >= hourHeight/2)
    		{
        		tv2 = new TextView(context);
	    		if(EPUtility.ColorDifference(Color.LTGRAY, color) < 40.0)
	    			tv2.setTextColor(Color.WHITE);
	    		else
	    			tv2.setTextColor(Color.LTGRAY);
	    		if(numMin == hourHeight/2)
	    			tv2.setTextSize(TypedValue.COMPLEX_UNIT_DIP, strSize-5);
	    		else
	    			tv2.setTextSize(TypedValue.COMPLEX_UNIT_DIP, strSize);
    			int offset = EPUtility.DP(20);
    			// The 20 dp top padding places the subtitle under the title line.
    			tv2.setPadding(smallPad, offset, smallPad, smallPad);
    			tv2.setEllipsize(TextUtils.TruncateAt.END);
    			tv2.setLines(1);
    			tv2.setSingleLine();
    			tv2.setText(sub_name);
        		tv2.setMaxWidth(width-EPUtility.DP(20));
        	}
			
    		linLayout.addView(buttonLayout);
    		
    		if(gradientView != null)
    			linLayout.addView(gradientView);
    		
    		// access indicator
	        ImageView iv_access = new ImageView(context);
	        iv_access.setMaxWidth(EPUtility.DP(15));
	        iv_access.setMaxHeight(EPUtility.DP(15));
	        iv_access.setBackgroundColor(Color.TRANSPARENT);
	        // Padding puts the arrow 20 dp in from the right edge and roughly centers it
	        // vertically, with top padding (numMin - 22 dp) / 2.
	        iv_access.setPadding(width-EPUtility.DP(20),(numMin-EPUtility.DP(22))/2,0,0);
	        if(gradient)	
	        	iv_access.setImageBitmap(ApplicationData.GetBitmap("arrow_w",context));
	        else
	        	iv_access.setImageBitmap(ApplicationData.GetBitmap("arrow_w",context));

			// Children draw in the order they are added, so the text ends up on top of the
			// background and the icon.
			absLayout.addView(linLayout);
	        absLayout.addView(iv_access);
	        
	        if(personalImageView != null)
	        	absLayout.addView(personalImageView);
	        
	        absLayout.addView(tv);
	        
    		if(tv2 != null)
    			absLayout.addView(tv2);
    		

    		return absLayout;
		}
		
		// -------------------------------------------------------------------------
		// Creates a day with time blocks at appropriate location
		public View GetDayView(Context context, View oldView, int position)
		{
	    	int dayIndex = position;
			curIndex = position;
			// The row tint idx*10 has a zero alpha byte, so it draws nothing visible; for example,
			// hour 8 gives 0x00000050.
			final boolean debug = true;

			int minHourTime = hourOffset;	// start at the earliest hour offset
	        int maxHourTime = 24;
			
			int currentTime = EPUtility.TimeSinceMidnight(EPTime.GetDateTime(DayScheduleActivity.this,EPTime.LOC_CONF,EPTime.FORMAT_YYYY_MM_DD_HH_MM_SS));
			// Pixel y of the current time, with the same half-row shift used for buttons. For
			// example, with hourOffset 8 and hourHeight 80 pixels, 10:30 (630 minutes) gives (10.5
			// - 8) * 80 + 40 = 240.
			int currentTimePos = (int)(((currentTime/60.0f)-minHourTime) * hourHeight) + (hourHeight/2);
			
			AgendaTable agendaTable= (AgendaTable)ApplicationData.GetTable(DayScheduleActivity.this, "agenda");
			CategoriesXml categoriesXml = ApplicationData.GetCategoriesXml(context);
		    
		    // Get the screen dimensions
		    Display display = getWindowManager().getDefaultDisplay(); 
		    int screenWidth = display.getWidth();  // deprecated
		    
		    // sv is the global handle to this scrollview
			sv = new ScrollView(context);
			sv.setBackgroundColor(Color.TRANSPARENT);
			sv.setOnTouchListener(this);

			// relative layout holding the hour rows and buttons
			RelativeLayout relLayout = new RelativeLayout(context);
			relLayout.setBackgroundColor(Color.TRANSPARENT);
			relLayout.setLayoutParams(new ViewGroup.LayoutParams(screenWidth,LayoutParams.FILL_PARENT));
			
			// vertical list of hours
			LinearLayout verLayout = new LinearLayout(context);
			verLayout.setBackgroundColor(Color.TRANSPARENT);
			verLayout.setOrientation(LinearLayout.VERTICAL);
			verLayout.setLayoutParams(new ViewGroup.LayoutParams(screenWidth,LayoutParams.FILL_PARENT));
			
			// A day before today's conference date gets a gray overlay covering all rows; its top
			// padding of (24 - hourOffset) * hourHeight is what gives the empty image its height.
			if(EPUtility.CompareDate2(agendaTable.GetDayDate(position), EPTime.GetDateTime(DayScheduleActivity.this,EPTime.LOC_CONF,EPTime.FORMAT_YYYY_MM_DD)) < 0)
			{
				// prior date, cover schedule with gray
				ImageView priorTime = new ImageView(context);
				priorTime.setPadding(50, (24-hourOffset) * hourHeight, 0, 0);
				priorTime.setBackgroundColor(Color.argb(64, 0, 0, 0));
				relLayout.addView(priorTime);
			}
			else if(EPUtility.CompareDate2(agendaTable.GetDayDate(position), EPTime.GetDateTime(DayScheduleActivity.this,EPTime.LOC_CONF,EPTime.FORMAT_YYYY_MM_DD)) == 0)
			{
				// today, cover schedule with gray up to the current time
				ImageView priorTime = new ImageView(context);
				priorTime.setPadding(50, currentTimePos, 0, 0);
				priorTime.setBackgroundColor(Color.argb(64, 0, 0, 0));
				relLayout.addView(priorTime);
			}
			
			// 1 pixel gray line from time text to button portion
			Bitmap lineBmp = Bitmap.createBitmap(screenWidth-50,1, Bitmap.Config.ARGB_8888);
			Canvas cv = new Canvas();
			cv.setBitmap(lineBmp);
	        Paint p = new Paint();
	        p.setColor(Color.GRAY);
	        cv.drawLine(0, 0, screenWidth, 1, p);
			
			// One row per hour, each hourHeight tall, labelled in 12-hour form: 9 gives "9 AM", 12
			// gives "12 PM" and 13 gives "1 PM".
			for(int idx=minHourTime;idx<maxHourTime;idx++)
			{
				LinearLayout linLayout = new LinearLayout(context);
				if(debug)
					linLayout.setBackgroundColor(idx*10+0x00000000);
				linLayout.setOrientation(LinearLayout.HORIZONTAL);
				linLayout.setGravity(Gravity.CENTER_VERTICAL);
				linLayout.setLayoutParams(new ViewGroup.LayoutParams(LayoutParams.FILL_PARENT,hourHeight));
				TextView tv = new TextView(context);
				tv.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12);
				tv.setPadding(5,0,5,0);
				tv.setGravity(Gravity.CENTER_HORIZONTAL);
				tv.setTextColor(Color.parseColor(ApplicationData.Get(context).EP_FOREGROUND_COLOR));
				tv.setBackgroundColor(Color.TRANSPARENT);
				String time;
				if(idx<12)
					time = idx + "\n" + "AM";
				else if(idx==12)
					time = idx + " \n" + "PM";
				else
					time = (idx-12) + " \n" + "PM";
				
				tv.setText(time);

				// add gray line
		        ImageView iv = new ImageView(context);
		        iv.setPadding(3, 0, 0, 0);
				iv.setBackgroundColor(Color.GRAY);
				iv.setImageBitmap(lineBmp);
				
				linLayout.addView(tv);
				linLayout.addView(iv);

				verLayout.addView(linLayout);		
			}
			
			relLayout.addView(verLayout);
			
			// set overall width
			buttonWidth = screenWidth - (buttonXOffset + 10);	
			
			// buttons from timeblocks
			DrawButtonsFromTimeBlocks(context, dayIndex, "button_alt", relLayout);
			
			// buckets for regular agendas
			BucketAlgorithm bucketAlg = new BucketAlgorithm();
			BucketSchedule bucketSchedule = new BucketSchedule(dateTimeList,categoriesXml);
			ArrayList<ArrayList<String>> idListList = new ArrayList<ArrayList<String>>();
			ArrayList<Integer> tsiList = new ArrayList<Integer>();	// top slot
			ArrayList<Integer> teiList = new ArrayList<Integer>();	// bottom slot
			// Groups this day's scheduled sessions into buckets of ids with top and bottom slot
			// values, which DrawButtonsFromIdList reads as minutes after midnight.
			bucketAlg.Run(bucketSchedule, agendaTable.GetDayDate(position), idListList, tsiList, teiList, MAX_BUCKETS_ITEMS, MIN_BLOCK_HEIGHT);
			// Passing true lets oversized session buckets collapse into one summary button; the
			// personal pass below passes false, so every personal item gets its own button.
			DrawButtonsFromIdList(context, idListList, tsiList, teiList, true, bucketSchedule, agendaTable.GetDayDate(position), "button", relLayout);
			
			// buckets for personal agenda
			BucketAlgorithm personalBucketAlg = new BucketAlgorithm();
			BucketSchedule personalBucketSchedule = new BucketSchedule(personalDateTimeList,categoriesXml);
			ArrayList<ArrayList<String>> personalIdListList = new ArrayList<ArrayList<String>>();
			ArrayList<Integer> personalTsiList = new ArrayList<Integer>();	// top slot
			ArrayList<Integer> personalTeiList = new ArrayList<Integer>();	// bottom slot
			personalBucketAlg.Run(personalBucketSchedule, agendaTable.GetDayDate(position), personalIdListList, personalTsiList, personalTeiList, MAX_BUCKETS_ITEMS, MIN_BLOCK_HEIGHT);
			DrawButtonsFromIdList(context, personalIdListList, personalTsiList, personalTeiList, false, personalBucketSchedule, agendaTable.GetDayDate(position), "button", relLayout);
			
			// IF this is for today, add in solid red line to represent current time
			if(agendaTable.GetDayDate(position).equals(EPTime.GetDateTime(DayScheduleActivity.this,EPTime.LOC_CONF,EPTime.FORMAT_YYYY_MM_DD)))
			{
				Bitmap timeLineBmp = Bitmap.createBitmap(screenWidth,4, Bitmap.Config.ARGB_8888);
				Canvas timeLineCanvas = new Canvas();
				timeLineCanvas.setBitmap(timeLineBmp);
		        Paint timeLinePaint = new Paint();
		        timeLinePaint.setColor(Color.RED);
		        timeLinePaint.setStrokeWidth(10);
		        timeLineCanvas.drawLine(0, 0, screenWidth, 0, timeLinePaint);
					
				ImageView iv = new ImageView(context);
				iv.setPadding(50, currentTimePos, 0, 0);
				iv.setBackgroundColor(Color.TRANSPARENT);
				iv.setImageBitmap(timeLineBmp);
				relLayout.addView(iv);
			}
			
			sv.addView(relLayout);
			
			// The scroll view's id is set to the day index.
			sv.setId(position);

			return sv;
		}
		
        /**
         * Adds a button for each time block on the given day. Top and height come from the block's
         * start and end minutes, the left edge from its column among numcol columns, and the color
         * from its category when it has exactly one. Blocks with numcol 0 are skipped. Example:
         * hourHeight 80, hourOffset 8, 09:00 to 10:30 gives startPos 720, top 720 - 640 + 40 = 120
         * and height 840 - 720 = 120; with buttonWidth 300 and 2 columns, column 1 starts at
         * buttonXOffset + 150.
         */
        public void DrawButtonsFromTimeBlocks(Context context, int day, String buttonName, RelativeLayout relLayout)
        {
    		AgendaTable agendaTable = (AgendaTable)ApplicationData.GetTable(DayScheduleActivity.this, "agenda");	
    		TimeBlockTable timeBlockTable = (TimeBlockTable)ApplicationData.GetTable(DayScheduleActivity.this, "timeblock");
    		CategoriesXml categoriesXml = ApplicationData.GetCategoriesXml(context);
			ArrayList<String> timeBlockIds = new ArrayList<String>();
			String date = agendaTable.GetDayDate(day);
			int num = timeBlockTable.GetIdsWithDate(date, timeBlockIds);
			int tsi,tei,idx;
			for(idx=0;idx<num;idx++)
			{
				int startPos, endPos, height, width;

				TimeBlockData timeBlockData = new TimeBlockData();	// we have to create a new object each time
				timeBlockTable.GetItemFromId(timeBlockIds.get(idx), timeBlockData);
				
				tsi = EPUtility.GetTimeInMinutesFromTime(timeBlockData.GetStart());
				startPos = hourHeight * tsi / minPerHour; 
				tei = EPUtility.GetTimeInMinutesFromTime(timeBlockData.GetEnd());
				endPos = hourHeight * tei / minPerHour; 
				String id = timeBlockData.GetId();
				// Light gray is the fallback color when a block has no single category or its
				// color fails to parse.
				int color = 0xff000000 | Color.LTGRAY;	// add default gray color
				if(timeBlockData.GetNumCategories() == 1)
				{
					String colorStr = categoriesXml.GetCategoryColor(timeBlockData.GetCategoryList()[0]);
					try
					{
							color = Color.parseColor(colorStr);
					} catch(Exception e)
					{
							if(ApplicationData.EP_DEBUG) Log.e("DayScheduleActivity","Unable to parse color: "+colorStr);	
					}
				}
				
				String name = timeBlockData.GetName();
			
				int colpos = timeBlockData.GetColPos();
				int numcol = timeBlockData.GetNumCol();
				
				if(numcol != 0)
				{
					height = endPos - startPos;
					width = buttonWidth / numcol;
					
					int start = startPos - hourOffset * hourHeight + ((30 * hourHeight) / minPerHour);
					// The last argument true selects the gradient style, and width - 2 leaves a
					// gap between adjacent columns.
					View v = CreateButton(DayScheduleActivity.this,name,"",buttonName,id,idx,color,15, start,height,width-2,true,"");
					FrameLayout container = new FrameLayout(context);
					// Time blocks are placed with layout margins, while DrawButtonsFromIdList
					// places its buttons with container padding.
					RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(width-2,height);
					params.leftMargin = buttonXOffset + (width * colpos);
					params.topMargin = start;
					container.addView(v);
					relLayout.addView(container, params);
				}
			}
        }
        
		/**
		 * Returns the largest bucket that is drawn item by item, based on screen width in dp: 1024
		 * or more gives 10, 768 gives 7, 480 gives 5, and anything less gives 3. For example, 1080
		 * pixels at density 3 is 360 dp, which gives 3.
		 */
		public int MaxScheduleItemsPerBlock()
        {
			Display display = getWindowManager().getDefaultDisplay();
			DisplayMetrics metrics = new DisplayMetrics();
			display.getMetrics(metrics);	
			
			// Get device screen width in dp for breakup points on number of schedule items to display (for buckets)
			int width = (int)(display.getWidth()/metrics.density);
			
			if(width >= 1024)
				return 10;
			if(width >= 768)
				return 7;
			if(width >= 480)
				return 5;
			
			return 3;
        }
                
        /**
         * Draws each bucket. When it holds more items than MaxScheduleItemsPerBlock and
         * bCreateBlock is true, one gray summary button spans the bucket's slots, with its ids
         * joined by "|" after the agenda URN prefix. Otherwise each item gets its own button, side
         * by side, sharing the width equally. For example, 4 sessions with a limit of 3 collapse
         * into one "4 ..." button.
         */
        public void DrawButtonsFromIdList(Context context, ArrayList<ArrayList<String>> idListList, ArrayList<Integer> tsiList, ArrayList<Integer> teiList, boolean bCreateBlock, BucketObject obj, String date, String buttonName, RelativeLayout relLayout)
        {
        	int maxScheduleItemsPerBlock = MaxScheduleItemsPerBlock();
        	
        	int bucketNum = idListList.size();
        	for(int bIdx=0;bIdx<bucketNum;bIdx++)
        	{
        		ArrayList<String> curList = idListList.get(bIdx);
        		int numId = curList.size();
        		// check for max
        		if(numId > maxScheduleItemsPerBlock && bCreateBlock)	// do not make a block if this is the personal agenda
        		{
        			int tsi = tsiList.get(bIdx);
        			int tei = teiList.get(bIdx);
					int startPos = hourHeight * tsi / minPerHour;
					int endPos = hourHeight * tei / minPerHour;
        			
        			String id_list = "urn:norbera:all:agenda:id:";
        			for(int idx=0;idx<numId;idx++)
        			{
        				// Personal ids are left out of the block's URN, since they are not agenda
        				// ids.
        				if(!curList.get(idx).contains("PSCHED"))	// If this is not a personal schedule item
        				{
        					id_list += curList.get(idx);
        					if(idx != numId-1)
        						id_list += "|";
        				}
        			}
        			
        			int color = Color.parseColor("#808285");
        			
    				String name = numId + " " + EPLocal.GetString(351);
					int height = endPos - startPos;	
					// A collapsed block is at least 30 pixels tall.
					if(height < 30)
						height = 30;
					int width = buttonWidth / 1;
					int offset = width*0 +5;
					// The flat style makes buttons 20 pixels narrower and starts them 15 pixels in
					// instead of 5, the same rule the per-item path below uses.
					if(!obj.Gradient())
					{
						width = (buttonWidth - 20)/1;
						offset = width*0+15;
					}
					int start = startPos - hourOffset * hourHeight + (30 * hourHeight / minPerHour);
					int eventIdx = 0;
		    		View v = CreateButton(DayScheduleActivity.this, name, EPLocal.GetString(352), buttonName, id_list,eventIdx, color, 15, start,height,width-2,obj.Gradient(),"");
		    		FrameLayout container = new FrameLayout(context);
		    		container.setPadding(buttonXOffset + offset, start, 0, 0);
		    		container.addView(v);
		    		relLayout.addView(container);	
        		}
        		else
        		{
        			for(int idx=0;idx<numId;idx++)
        			{
        				// retrieve the index (object) in the list
        				int eventIdx = obj.GetIndex(curList.get(idx));
        				if(eventIdx != -1)
        				{
        					// SetIndex is called with the day's date before the getters below read
        					// start, end, id, color and names for that index.
        					obj.SetIndex(eventIdx, date);
        					int tsi = obj.GetStart(eventIdx);
        					int startPos = hourHeight * tsi / minPerHour;

        					int tei = obj.GetEnd(eventIdx);
        					int endPos = hourHeight * tei / minPerHour;
        					
        					String id = obj.GetId(eventIdx);
        					
        					int color = obj.GetColor(eventIdx);
        					String name = obj.GetName(eventIdx);
        					String sub_name = obj.GetSubName(eventIdx);

        					int height,width,offset,start;
        					height = endPos - startPos;	
        					// Equal shares of the row: buttonWidth 300 and 3 items give width 100
        					// and left offsets 5, 105 and 205.
        					width = buttonWidth / numId;
        					offset = idx*width +5;
        					if(!obj.Gradient())
        					{
        						width = (buttonWidth - 20)/numId;
        						offset = idx*width+15;
        					}
        					start = startPos - hourOffset * hourHeight + (30 * hourHeight / minPerHour);
        					String urn = "urn:norbera:all:agenda:id:"+id;
        					String personalImg = "";
        					// A personal item's tag is its raw "PSCHED=" id rather than an agenda
        					// URN, and it shows the mini_personal icon; eventIdx becomes the view
        					// id that onClick uses to index personalDateTimeList.
        					if(obj.GetPersonal(eventIdx).equals("true"))
        					{
        						personalImg = "mini_personal";
        						urn = id;
        					}
        		    		View v = CreateButton(DayScheduleActivity.this, name, sub_name, buttonName, urn,eventIdx, color, 15, start,height,width-2,obj.Gradient(),personalImg);
        		    		FrameLayout container = new FrameLayout(context);
        		    		container.setPadding(buttonXOffset + offset, start, 0, 0);
        		    		container.addView(v);
        		    		relLayout.addView(container);	
        				}
        				else
        				{
        					if(ApplicationData.EP_DEBUG) Log.e("DayScheduleActivity","Unable to get EventIndex for item "+idx+" from UserProfile(schedule): " + curList.get(idx));
        				}
        			}
        		}
        	}
        }
        
		@Override
		public View getView(int position, View convertView, ViewGroup parent) 
		{
			final Context context = parent.getContext();
			// Each call builds a complete new page from the parent's context.
			return GetDayView(context,convertView,position);
		}

	@Override
	public boolean onTouch(View v, MotionEvent event) 
	{
		boolean result = false;
		
		// check for swipe left or right events to scroll through days
		if(!bCurrentlySwiping)
		{
			bCurrentlySwiping = true;
			if (velTracker == null) 
			{
				velTracker = VelocityTracker.obtain();
			}
			velTracker.addMovement(event);
			velTracker.computeCurrentVelocity(1000);

			float xVel = velTracker.getXVelocity();
			if(xVel<0.0f)
				xVel=-xVel;
			float yVel = velTracker.getYVelocity();
			if(yVel<0.0f)
				yVel=-yVel;
			
			if(xVel > yVel)
			{
				Context context = getBaseContext();
				long time = EPTime.GetTimeMs(context, EPTime.LOC_DEVICE);
				if(time > lastTimeMsScrollHoriz+1000 && xVel > 1500.0f)
				{
					if(ApplicationData.EP_DEBUG) Log.i("DayScheduleActivity","Gallery move in x = "+velTracker.getXVelocity());
					if(velTracker.getXVelocity() > 0.0f)
					{
						OnHandoutButtonClick(context,"back",0,0);
					}
					else
						OnHandoutButtonClick(context,"next",0,0);
					lastTimeMsScrollHoriz = time;
				}
				
				// consume horizontal swipes
				result = true;
			}
		}
		bCurrentlySwiping = false;
		return result;
	}
	
	public void AlertUnableToFind(Activity activity)
	{	
	    // A non-cancelable titled dialog whose single button just closes it.
	    AlertDialog.Builder builder = new AlertDialog.Builder(activity);
	    builder.setMessage(EPLocal.GetString(127))
	           .setCancelable(false)
	           .setTitle(EPLocal.GetString(166))
	           .setPositiveButton(EPLocal.GetString(82),null);
	    AlertDialog alert = builder.create();
	    alert.show();
	}
	
        /**
         * Acts on the tapped button's tag. A "PSCHED=" id opens the editor for that personal item
         * and records it as selected for onActivityResult. An agenda URN is launched directly.
         * Anything else is looked up as a time block, whose sessions in the same time range,
         * filtered by its categories, open directly when there is exactly one or as a time-block
         * list otherwise.
         */
        @Override
        public void onClick(View view) 
        {
			// If the tag is not set, nothing is done
        	String id = (String)view.getTag();
        	if(id != null)
        	{
	        	// personal schedule item
	        	if(id.startsWith("PSCHED="))
	        	{
	        		int dateTimeIndex = view.getId();
	        		// The view id must match the item's position in personalDateTimeList, which
	        		// holds when the personal bucket index follows the list order.
	        		DateTimeItem item = personalDateTimeList.get(dateTimeIndex);
	        		// These values tell onActivityResult which original to remove if the edit
	        		// changes its date or times.
	        		selectedPersonalDate = item.GetDate();
	        		selectedPersonalStart = item.GetStart();
	        		selectedPersonalStop = item.GetStop();
	         		AgendaTable agendaTable = (AgendaTable)ApplicationData.GetTable(DayScheduleActivity.this, "agenda");	
	         		int numDays = agendaTable.GetNumDays();
	        		
	    			// to edit existing
	    	    	NorbeRaLaunchFactory.LaunchDateTimeActivity(DayScheduleActivity.this,item.GetDate(),
	                                                               agendaTable.GetDayDate(0),agendaTable.GetDayDate(numDays-1),
	                                                               item.GetStart(),item.GetStop(),item.GetTitle(),true);
	        	}
	        	// agenda session or session block
	    		else if(id.startsWith("urn:norbera:all:agenda:id:"))
	    		{
			    	NorbeRaLaunchFactory.LaunchURN(DayScheduleActivity.this, id);
	    		}
	    		else
	    		{
		        	TimeBlockTable timeBlockTable = (TimeBlockTable)ApplicationData.GetTable(context, "timeblock");
		        	if(timeBlockTable != null)
		        	{
		        		TimeBlockData timeBlockData = new TimeBlockData();	// must new each time
		        		timeBlockTable.GetItemFromId(id, timeBlockData);
		        		if(timeBlockData != null)
		        		{
		        			// either go to view session or appropriate search list
		        			String day = timeBlockData.GetDate();
		        			String tsi = timeBlockData.GetStart();
		        			String tei = timeBlockData.GetEnd();
		        			String[] categoryList = timeBlockData.GetCategoryList();
		        			
		        			AgendaTable agendaTable = (AgendaTable)ApplicationData.GetTable(DayScheduleActivity.this, "agenda");	
		        			String catSelector = "";
		        			// The categories are joined with trailing semicolons; for example, "3"
		        			// and "7" give "3;7;".
		        			if(categoryList[0] != null)
		        			{
		        				for(String category : categoryList)
		        				{
		        					catSelector += category + ";";
		        				}
		        				agendaTable.AddSelector("categoryid", catSelector);
		        			}
		        			ArrayList<TableData> agendaDataList = new ArrayList<TableData>();
			    			for(int idx=0;idx<2;idx++)
			    				agendaDataList.add(new AgendaData());

		            		ArrayList<String> agendaIdList = new ArrayList<String>();	
		            		// Results are ordered by start, then session number, then title,
		            		// unless EP_SUBSESSION_ORDERING is "Title", which swaps the last two.
		            		String second = "sessnum";
		            		String third = "title";
		            		String subSessionOrdering = ApplicationData.GetDefine(context,"EP_SUBSESSION_ORDERING");
		            		if(subSessionOrdering.equals("Title"))
		            		{
			            		second = "title";
			            		third = "sessnum";
		            		}
		        			agendaTable.SearchTimeIds(day,tsi,tei,"start",second,third,agendaIdList,true);
		        			// The category selector is cleared right after the search so it does
		        			// not filter later agenda queries.
		        			agendaTable.ClearSelector("categoryid");
		        			
		
		        			// Exactly one matching session opens the session view; zero or several
		        			// open the time-block list for the same day, times and categories.
		        			if(agendaIdList.size() == 1)
		        			{
		        				NorbeRaLaunchFactory.LaunchSessionViewActivity(activity,agendaIdList.get(0));
		        			}
		        			else
		        			{
		        				NorbeRaLaunchFactory.LaunchAgendaTimeBlockActivity(activity,context,timeBlockData.GetName(),day,categoryList,tsi,tei);
		        			}
		        		}
		        	}
	    		}
	    	}
	    }
	    
	} // end DayViewAdp class
	
} // end DayScheduleActivity
