/*
 * Base for a now-feed that lists agenda sessions under a banner. Subclasses supply timer
 * intervals, the banner view and GetMatchingSessions, which the timer calls repeatedly, while this
 * class only reads agendaIdList to build rows: position 0 is the banner and position n is
 * agendaIdList entry n-1. sessionIdList caches the schedule ids from the user profile and is
 * emptied on Pause so it reloads. GetNumItems sets bEmptySchedule, which GetView and Selected
 * read, so it must run before them.
 */
package com.norbera.common;

import android.app.Activity;
import android.content.Context;
import android.view.View;

import java.util.ArrayList;

public abstract class SessionFeed extends NowFeedClass implements
		NowFeedInterface, ImageReceivedCallback {

	protected ArrayList<String> sessionIdList = new ArrayList<String>();
	protected ArrayList<String> agendaIdList = new ArrayList<String>();
	boolean bEmptySchedule = false;

	protected AgendaTable agendaTable;

	/**
	 * The first timer starts only for a positive first interval.
	 */
	SessionFeed(Activity activity,NowFeedHandler handler) {
		super(activity, handler);

		if (GetFirstTimerInterval() > 0) {
			TimerStart(GetFirstTimerInterval());
		}
		
		agendaTable = (AgendaTable) ApplicationData.GetTable(activity,"agenda");
	}

	// Activity Interface

	@Override
	public void Pause() {
		super.Pause();
		
		sessionIdList.clear();
	}
	
	// Timer
	@Override
	protected void TimerUpdate(Context context) {

		// Re-arms only while the interval is positive, so a subclass returning 0 stops the repeats
		// after the current tick.
		if (GetTimerInterval() > 0) {
			GetMatchingSessions(context);
			TimerStart(GetTimerInterval());
		}
	}

	// NowFeedInterface

	@Override
	public abstract boolean RespondsToQueryType(
			NowFeedInterface.NowFeedQueryType queryType);

	public abstract int GetFirstTimerInterval();

	public abstract int GetTimerInterval();

	public abstract View GetBannerView(Context context);

	protected abstract int GetMatchingSessions(Context context);

	@Override
	public void setHandler(NowFeedHandler handler) {
		nowFeedHandler = handler;
	}

	@Override
	public int GetNumItems(Context context) {
		UserProfile userProfile = ApplicationData.GetUserProfile();

		// Loads the schedule ids only while the cache is empty, such as after Pause.
		if (sessionIdList.size() == 0) {
			userProfile.GetFieldArrayFromType("agenda", "schedule",sessionIdList);
		}
		
		// Three agenda ids give four rows, the banner plus sessions; with none, one alert row
		// appears only if the schedule is empty and the EP_SHOW_SCHEDULE_EMPTY_ON_NOW define is
		// "true", else zero.
		bEmptySchedule = false;
		if (agendaIdList.size() > 0) {
			return agendaIdList.size() + 1;
		} else if (sessionIdList.size() == 0 && ApplicationData.GetDefine(context,"EP_SHOW_SCHEDULE_EMPTY_ON_NOW").equals("true")) {
			bEmptySchedule = true;
			return 1;
		} else {
			return 0;
		}
	}

	@Override
	public void Selected(Activity activity, Context context, int position,String idStr) {
		
		// Position 0 acts only in the empty-schedule state, opening the schedule screen; the
		// banner row does nothing.
		if (position == 0) {
			if (bEmptySchedule) {
				NorbeRaLaunchFactory.LaunchScheduleActivity(activity, context);
			}
		} else {
			NorbeRaLaunchFactory.LaunchSessionViewActivity(activity,agendaIdList.get(position - 1));
		}
	}

	@Override
	public View GetView(NowActivity nowActivity, Context context, int position, String idStr) {
		
		// In the empty-schedule state every position shows the alert cell built from localized
		// strings 99 and 10.
		if (bEmptySchedule) {
			DefinesAlertCellView definesAlertCellView = new DefinesAlertCellView(nowActivity);
			definesAlertCellView.SetTitle(EPLocal.GetString(99));
			definesAlertCellView.SetMessage(EPLocal.GetString(10));
			
			return definesAlertCellView.BuildView(nowActivity);
		} else {
			if (position == 0) {
				return GetBannerView(context);
			} else {
				AgendaData agendaData = new AgendaData();
				
				agendaTable.GetTableData(agendaIdList.get(position - 1),agendaData);
				
				return NorbeRaViewFactory.CreateSessionCellView(nowActivity,agendaData);
			}
		}
	}
	
	@Override
	public void onImageReceived(Activity activity, ImageDisplayer displayer) {
	    // Runs the displayer on the UI thread, since Android views must be changed there.
	    activity.runOnUiThread(displayer);
	}
	

}
