package com.norbera.common;

import android.content.Context;
import android.util.Log;

/**
 * Starts the app's periodic background work once, when ApplicationData is first created: the
 * user-profile sync (EPConnectDataMgr) and the alert download (AlertDataMgr), each run now and
 * then every 15 minutes by its own repeating alarm.
 */
public class BackgroundManager
{
	/**
	 * The context is not kept; all work starts in Run.
	 */
	public BackgroundManager(Context context)
	{
	}

	/**
	 * RunOnInterval is used rather than SetRunTimer: SetRunTimer's first-call flag and interval
	 * are shared by every data manager, so a second manager would not be started by it.
	 */
	public void Run(Context context)
	{
		// The alarms outlive any one activity, so they are set with the application context.
		Context ctx = context.getApplicationContext();
		if (ApplicationData.EP_DEBUG) Log.i("BackgroundManager", "Starting background managers");

		EPConnectDataMgr epConnectDataMgr = ApplicationData.GetEPConnectDataManager();
		// INTERVAL_LONG is the 15-minute period.
		epConnectDataMgr.RunOnInterval(ctx, EPDataManager.INTERVAL_LONG);

		AlertDataMgr alertDataMgr = ApplicationData.GetAlertDataManager(ctx);
		// Same period, but this manager keeps its own alarm.
		alertDataMgr.RunOnInterval(ctx, EPDataManager.INTERVAL_LONG);
	}
}
