/*
 * Schedules and raises user notifications for alert items held in a shared AlertData source. Run
 * refreshes that data, and when AlertData notifies its observers, update walks the items and hands
 * each unnotified one that has start and stop times to TimedAlert or, for GPS location items, to
 * LocationAlarm. Those methods either notify at once or schedule a timer or GPS alarm whose Bundle
 * comes back through OnReceiveBroadcast, where the bundle's type picks the next step; a
 * timer:location alarm feeds back into LocationAlarm at the start time. Static maps keyed by alert
 * id record scheduled alarms and shown GPS notifications so PrintCurrentAlarms can render them as
 * an HTML fragment.
 */
package com.norbera.common;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.util.Log;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map.Entry;
import java.util.Observable;
import java.util.Observer;

/**
 * Acts as an Observer of the shared AlertData, so update is where new alert items enter; fired
 * alarms arrive separately through OnReceiveBroadcast.
 */
public class AlertDataMgr extends EPDataManager implements Observer
{  
//=========================================================================================
// Data:
//=========================================================================================
	private static boolean bFirstAccess	= true;

	/**
	 * Built lazily by GetAlertUrl; null or empty means it has not been built yet for this
	 * instance.
	 */
	private String ALERT_URL		= "";
	
	/**
	 * Shared by all instances; only the instance that first creates it through GetAlertData is
	 * registered as its observer.
	 */
	private static AlertData alertData = null;
	
	/**
	 * Every immediate alert notification uses this icon, whatever icon the item was scheduled
	 * with.
	 */
	public static final String ALERT_ICON = "ic_notification_warning";
						
	/**
	 * LocationAlarm stores this icon in the bundle, so it reaches a notification only when a gps
	 * broadcast fires; immediate location notifications use ALERT_ICON instead.
	 */
	private static final String LOCATION_ICON = "ic_notification_place";
	
	/**
	 * Must equal the type string LocationAlarm writes for deferred GPS alarms, because
	 * OnReceiveBroadcast compares against this constant.
	 */
	private final String TIMER_TYPE_LOCATION = "timer:location";
	
//=========================================================================================
// Debugging Data/Functions
//=========================================================================================
	private static HashMap<String,ArrayList<String>> activeGpsAlarms	= new HashMap<String,ArrayList<String>>();
	/**
	 * Keyed by alert id, so scheduling the same id again replaces its entry instead of adding one;
	 * the entry is removed when its timer fires.
	 */
	private static HashMap<String,ArrayList<String>> activeTimeAlarms	= new HashMap<String,ArrayList<String>>();
	/**
	 * Holds six strings per id, in the layout written by IncrementViewedNotCount and read by
	 * NotificationCounter.
	 */
	private static HashMap<String,ArrayList<String>> viewedNotifications	= new HashMap<String,ArrayList<String>>();

//=====================================================================
	public AlertData GetAlertData()
	{
		// The observer is added only at creation, so it is registered once for the shared
		// instance.
		if (alertData == null)
		{
			alertData = new AlertData();
			alertData.addObserver(this);
		}
		return alertData;
	}

//=====================================================================
	public String GetAlertUrl(Context context)
	{
		// Concatenates the domain and the ALERT_URL define with no separator and caches the result
		// in this instance.
		if ((ALERT_URL == null) || (ALERT_URL.equals("")))
		{
			ALERT_URL = ApplicationData.Get(context).GetDomain(context);
			ALERT_URL += ApplicationData.GetDefine(context, "ALERT_URL");
		}
		return ALERT_URL;
	}

//=====================================================================
	public AlertDataMgr(Context context)
	{
		// update has no Context parameter of its own and relies on this field.
		currContext = context;
		alertData = GetAlertData();
		// Fills the cached URL up front; later GetAlertUrl calls return it unchanged.
		GetAlertUrl(context);
	}

//=====================================================================
	public AlertDataMgr()
	{
	}
	
//=====================================================================
	protected void TimedAlert(	Context context,
							String id,
							String icon,
							String start,
							String stop,
							String title, 
							String desc, 
							String img, 
							String urn)
	{
		// check if this alarm has been notified already
		UserProfile up = ApplicationData.GetUserProfile();
		// Ids already recorded in the user profile are neither scheduled nor shown again.
		if (UserProfileHelper.HasBeenNotified(up, id) == true) return;
		
		// Three outcomes follow: start in the future schedules an alarm, started but not yet
		// stopped notifies now, and both times in the past do nothing.
		boolean bStartsInFuture = EPUtility.InFuture(context, start);
		boolean bStopsInFuture = EPUtility.InFuture(context, stop);

		// start in future
		if (bStartsInFuture)
		{	
			// alarm is in future...need to set an alarm
			Bundle bundle = new Bundle();
			// The timer type makes OnReceiveBroadcast show the notification directly when the
			// alarm fires.
			bundle.putString("type", "timer");
			bundle.putString("icon", icon);
			bundle.putString("id", id);
			bundle.putString("start", start);
			bundle.putString("stop", stop);
			bundle.putString("title", title);
			bundle.putString("desc", desc);
			bundle.putString("img", img);
			bundle.putString("urn", urn);
	
			// The alarm fires at the start time itself and carries the icon passed in, not
			// ALERT_ICON.
			long nTime = EPUtility.GetTimeMs(context, start);
			CreateAlarm(context, id, bundle, nTime);
			
			IncrementDebugCount(activeTimeAlarms, id, title, urn, start, null);
		}
		
		// started in past, still going.
		else if (bStopsInFuture)
		{
			// alarm already in progress...have notification of event happening
			AlertNotificationMgr alertNotMgr = ApplicationData.GetAlertNotificationMgr(context);
			// Shown immediately with ALERT_ICON; no debug entry is recorded for this case.
			alertNotMgr.AlertNotification(	context,
										id,
										AlertDataMgr.ALERT_ICON,
										title, 
										desc,
										img,
										urn);
		}
	}
	
//=====================================================================
	protected void LocationAlarm(	Context context,
								String id,
								String icon,
								String location,
								String start,
								String stop,
								String title, 
								String desc, 
								String img, 
								String urn)
	{
		// check if this alarm has been notified already
		UserProfile up = ApplicationData.GetUserProfile();
		if (UserProfileHelper.HasBeenNotified(up, id) == true) return;
		
		boolean bStartsInFuture = EPUtility.InFuture(context, start);
		boolean bStopsInFuture = EPUtility.InFuture(context, stop);
		
		// create alarm information
		Bundle bundle = new Bundle();
		// The bundle carries every argument of this method, so a timer:location broadcast can call
		// LocationAlarm again with the same values.
		bundle.putString("id", id);
		bundle.putString("icon", icon);
		bundle.putString("location", location);
		bundle.putString("start", start);
		bundle.putString("stop", stop);
		bundle.putString("title", title);
		bundle.putString("desc", desc);
		bundle.putString("img", img);
		bundle.putString("urn", urn);
		
		// Only GPS location URNs schedule or notify; for any other prefix the bundle is built and
		// then left unused.
		if (location.startsWith("urn:norbera:all:location:gps:"))
		{
			// Set bundle type as GPS
			bundle.putString("type", "gps");
			
			// create boundary
			EPBoundary epBoundary = new EPBoundary(location, id);
			if (epBoundary.GetRadius() == 0)
			{
				epBoundary = new EPBoundary(location, id);
			}
			
			// If event has not started, set a timer alarm for the start time.
			if (bStartsInFuture)
			{
				long startMs = EPUtility.GetTimeMs(context, start);
				
				// A zero start time skips scheduling, so neither an alarm nor a debug entry is
				// made.
				if (startMs != 0)
				{
					// Set bundle type as timer:location, so the location alarm is set up again at start time.
					bundle.putString("type", "timer:location");
					// When this timer fires, OnReceiveBroadcast re-enters LocationAlarm; if start
					// is then in the past, one of the in-progress branches below runs.
					CreateAlarm(context, id, bundle, startMs);
					
					IncrementDebugCount(activeTimeAlarms, id, title, urn, start, location);
				}
			}
			
			// If event is in progress and the user is already in the region, notify now.
			else if ((bStopsInFuture) &&
				 	(!epBoundary.GetInside()) &&
					(epBoundary.InRegion(context)))
			{
				// Reached when the event is in progress, the boundary does not report inside and
				// the current position is in the region; the user is notified now and no GPS alarm
				// is set.
				AlertNotificationMgr alertNotMgr = ApplicationData.GetAlertNotificationMgr(context);
				alertNotMgr.AlertNotification(	context,
										id,
										AlertDataMgr.ALERT_ICON,
										title, 
										desc,
										img,
										urn);
				
				// Recorded as immediate, with entering false.
				IncrementViewedNotCount(id, title, urn, start, location, true, false);
			}
			
			// if event has not ended yet
			else if (bStopsInFuture)
			{
				// Set bundle type as GPS, to show it is a normal timed GPS notification
				bundle.putString("type", "gps");
			
				// The inside flag saved here travels in the bundle and is compared with the
				// entering flag when the boundary broadcast arrives.
				boolean inside = epBoundary.GetInside();
				
				bundle.putBoolean("inside", inside);
								
				// subtract the amount of time user has to confirm from the beginning of the event
				long startMs = EPUtility.GetTimeMs(context, start) - EPTime.GetTimeMs(context, EPTime.LOC_CONF);
				
				// The GPS alarm starts before the event by the confirmation period: a start at
				// 10:00 with a 15-minute LOC_CONF gives 9:45.
				CreateGpsAlarm(context, id, bundle, epBoundary.GetLatitude(), epBoundary.GetLongitude(), epBoundary.GetRadius(), startMs);
				
				// The start is left empty, so this entry holds title, urn, an empty start and
				// location.
				IncrementDebugCount(activeGpsAlarms, id, title, urn, "", location);
			}
		}
		
		else if (location.startsWith("urn:norbera:all:location:uuid:"))
		{
			// UUID boundaries are not handled
		}

	} // LocationAlarm()
	
//=====================================================================
	@Override
	protected void Run(Context context)
	{	
		AlertData alertData = GetAlertData();
		
		// On the first Run, short-circuit evaluation skips Request and reads the data directly;
		// afterwards data is read only when Request returns true. bFirstAccess is static, so this
		// path happens once per process, not once per instance.
		if (bFirstAccess || alertData.Request(context, GetAlertUrl(context)))
		{
			alertData.ReadAlertData(context);
			bFirstAccess = false;
		}
	}

//=================================================================
	@Override
	protected void OnReceiveBroadcast(Context context, Bundle bundle)
	{			
		// A null bundle or a bundle without a type reaches only the error log.
		if (bundle != null && bundle.getString("type") != null)
		{
			// Timer:Location, set up the location alarm again
			if (bundle.getString("type").equals(TIMER_TYPE_LOCATION))
			{				
				// Clearing the time entry before LocationAlarm runs matters: LocationAlarm may
				// record a new entry for the same id, which a later removal would erase.
				activeTimeAlarms.remove(bundle.getString("id"));
				LocationAlarm(	context, bundle.getString("id"), bundle.getString("icon"),
						bundle.getString("location"), bundle.getString("start"),
						bundle.getString("stop"), bundle.getString("title"),
						bundle.getString("desc"), bundle.getString("img"),
						bundle.getString("urn"));
			}
			
			// Timer, GPS and UUID alarms.
			else {
				AlertNotificationMgr alertNotMgr = ApplicationData.GetAlertNotificationMgr(context);
	
				if (bundle.getString("type").equals("timer"))
				{
					// Timer alarms notify with the bundle's icon without rechecking the time
					// window or the user profile.
					alertNotMgr.AlertNotification(	context,
					                              bundle.getString("id"),
					                              bundle.getString("icon"),
					                              bundle.getString("title"), 
					                              bundle.getString("desc"),
					                              bundle.getString("img"),
					                              bundle.getString("urn"));
					
					activeTimeAlarms.remove(bundle.getString("id"));
				}
				else if (bundle.getString("type").equals("gps"))
				{
					if (ApplicationData.EP_DEBUG) Log.i("AlertDataMgr", "GPS Notification Boundary Broadcast Received");
					
					String id = bundle.getString("id");
					String title = bundle.getString("title");
					String urn = bundle.getString("urn");
					String start = bundle.getString("start");
					String location = bundle.getString("location");
					
					boolean inside = bundle.getBoolean("inside");
					// containsKey separates an absent entering key from an explicit false; without
					// the key no notification is shown.
					boolean bEnteringExists = bundle.containsKey("entering");
					boolean entering = bundle.getBoolean("entering", false);
					
					LocationManager lm = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
	
					Location locGPS, locNet, mostRecentLoc;
					locGPS = lm.getLastKnownLocation(LocationManager.GPS_PROVIDER);
					locNet = lm.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
					
					long timeGPS = 0;
					long timeNet = 0;
					float mostRecentAccuracy = 0;
					long mostRecentLocAge = 0;
					
					boolean mostRecentLocIsGPS = false;
					
					if (locGPS != null)
						timeGPS = locGPS.getTime();
					
					if (locNet != null)
						timeNet = locNet.getTime();
					
					// Picks the newer fix; on a tie, including both providers missing with both
					// times 0, the network fix is used, and it may be null.
					if (timeGPS > timeNet)
					{
						mostRecentLoc = locGPS;
						mostRecentLocIsGPS = true;
					}
					else
					{
						mostRecentLoc = locNet;
					}
					
					// With no fix from either provider nothing is logged, no notification is shown
					// and the GPS debug entry stays in place.
					if (mostRecentLoc != null)
					{
						Long currTime = System.currentTimeMillis();
						
						// Age in whole seconds: a fix taken at 940000 ms and read at 1000000 ms is
						// 60 s old.
						mostRecentLocAge = (currTime - mostRecentLoc.getTime()) / 1000; // in seconds
						
						if (mostRecentLoc.hasAccuracy())
							mostRecentAccuracy = mostRecentLoc.getAccuracy();
						
		                if (ApplicationData.EP_DEBUG) Log.i("AlertDataMgr", "Id =               " + id);
		                if (ApplicationData.EP_DEBUG) Log.i("AlertDataMgr", "Title =            " + title);
		                if (ApplicationData.EP_DEBUG) Log.i("AlertDataMgr", "Urn =              " + urn);
		                if (ApplicationData.EP_DEBUG) Log.i("AlertDataMgr", "Start =            " + start);
		                if (ApplicationData.EP_DEBUG) Log.i("AlertDataMgr", "Location =         " + location);
		                if (ApplicationData.EP_DEBUG) Log.i("AlertDataMgr", "Inside =           " + inside);
		                if (ApplicationData.EP_DEBUG) Log.i("AlertDataMgr", "Entering Exists =  " + bEnteringExists);
		                if (ApplicationData.EP_DEBUG) Log.i("AlertDataMgr", "Entering =         " + entering);
		                if (ApplicationData.EP_DEBUG) Log.i("AlertDataMgr", "Current Lat/Long = " + mostRecentLoc.getLatitude() + ", " + mostRecentLoc.getLongitude());
		                if (ApplicationData.EP_DEBUG) Log.i("AlertDataMgr", "Location is GPS =  " + mostRecentLocIsGPS);
		                if (ApplicationData.EP_DEBUG) Log.i("AlertDataMgr", "Accuracy =         " + mostRecentAccuracy + " m");
		                if (ApplicationData.EP_DEBUG) Log.i("AlertDataMgr", "Age =              " + mostRecentLocAge + " s");
					
						// Notify only when the entering flag is present and matches the inside flag.
						if (bEnteringExists && (((entering && inside) || (!entering && !inside))))
						{
							alertNotMgr.AlertNotification(	context,
									bundle.getString("id"),
									bundle.getString("icon"),
									bundle.getString("title"), 
									bundle.getString("desc"),
									bundle.getString("img"),
									bundle.getString("urn"));
							
							// Recorded as not immediate, with the entering value from the
							// broadcast.
							IncrementViewedNotCount(id, title, urn, start, location, false, entering);
						}
						
						// The GPS debug entry is dropped whether or not a notification was shown.
						activeGpsAlarms.remove(bundle.getString("id"));
					}
				}
				else if (bundle.getString("type").equals("uuid"))
				{
				
				}
			}
		} // if (bundle != null && bundle.getString("type") != null)
		else {
			if (ApplicationData.EP_DEBUG) Log.e("AlertDataMgr", "Received empty broadcast.");
		}
	}

//=====================================================================
	@Override
	public void update(Observable o, Object arg)
	{
		if (o instanceof AlertData)
		{
			// Reads the items of the shared instance rather than o, which is the same object when
			// this instance is its registered observer.
			AlertXml alert = GetAlertData().GetAlertXml();
			
			// Each index below the count from GetNumSubItems(0) addresses one alert item through
			// the Get accessors.
			int iSize = alert.GetNumSubItems(0);
			for (int i = 0; i < iSize; ++i)
			{
				// Checked here as well as in TimedAlert and LocationAlarm, so notified items skip
				// the start/stop check and dispatch entirely.
				UserProfile up = ApplicationData.GetUserProfile(currContext);
				if (UserProfileHelper.HasBeenNotified(up, alert.GetId(i))) continue;
				
				// if there is no start/stop time for alarm go to next one.
				if (alert.GetStart(i).equals("") ||
						alert.GetStop(i).equals(""))
				{
					if (ApplicationData.EP_DEBUG) Log.d("AlertDataMgr", "Alert " + i + " missing start/stop time");
					continue;
				}
				
				// Only items of type alert are dispatched; other types are skipped without a log
				// entry.
				if (alert.GetType(i).equals("alert"))
				{
					// The icon field doubles as a location URN: items with the location prefix
					// become location alarms, all others timed alerts, and location items that are
					// not GPS are skipped.
					if (!alert.GetIcon(i).startsWith("urn:norbera:all:location:"))
					{
						// this is a normal alert
						TimedAlert(	currContext,
									alert.GetId(i),
									ALERT_ICON,
									alert.GetStart(i), 
									alert.GetStop(i), 
									alert.GetName(i), 
									alert.GetDesc(i),
									alert.GetImg(i),
									alert.GetURL(i));
					}
					else
					{
						// this is a location based alarm; only GPS boundaries are handled
						if (alert.GetIcon(i).startsWith("urn:norbera:all:location:gps:"))
						LocationAlarm(	currContext,
										alert.GetId(i),
										LOCATION_ICON,
										alert.GetIcon(i),
										alert.GetStart(i), 
										alert.GetStop(i), 
										alert.GetName(i), 
										alert.GetDesc(i),
										alert.GetImg(i),
										alert.GetURL(i));
					}
				}
			}
		}
		else
		{
			// Updates from any other Observable are only logged.
			if (ApplicationData.EP_DEBUG) Log.i("AlertDataMgr", "Unexpected observable type: " + o.getClass());
		}
	}
		
//=====================================================================
	private void IncrementViewedNotCount(String id, String title, String urn, String start, String location, boolean immediate, boolean entering)
	{
		// Keyed by id, so a repeat for the same id replaces the earlier entry; the map grows with
		// distinct ids, not with each notification.
		ArrayList<String> notificationInfo = new ArrayList<String>();
		
		notificationInfo.add(title);
		notificationInfo.add(urn);
		notificationInfo.add(start);
		notificationInfo.add(location);
		
		// Booleans are stored as the strings True or False, which keeps the layout fixed at six
		// items: title, urn, start, location, immediate, entering.
		if (immediate)
			notificationInfo.add("True");
		else
			notificationInfo.add("False");
		
		if (entering)
			notificationInfo.add("True");
		else
			notificationInfo.add("False");
				
		viewedNotifications.put(id, notificationInfo);
	}
		
//=====================================================================
	private void IncrementDebugCount(HashMap<String, ArrayList<String>> alarmHash, String id, String title,
			String urn, String start, String location)
	{
		// Entries hold 3 or 4 items: title, urn and start (empty when not given), then location
		// only when it is non-empty.
		ArrayList<String> alarmInfo = new ArrayList<String>();
		
		alarmInfo.add(title);
		alarmInfo.add(urn);
		// Storing an empty string instead of null lets AlarmCounter call equals on item 2 without
		// a null check.
		alarmInfo.add(start != null ? start : "");

		if (location != null && !location.equals(""))
			alarmInfo.add(location);
		
		alarmHash.put(id, alarmInfo);
	}

//=====================================================================
	// For Debugging
	public String PrintCurrentAlarms(Context context)
	{
		// The result is an HTML fragment of br-separated lines, built from both alarm maps, the
		// viewed-notification map and the profile's notified list.
		StringBuilder output  = new StringBuilder("<br>");
		
		if (activeGpsAlarms != null)
			output.append(AlarmCounter(context, activeGpsAlarms, "active GPS"));
		
		if (activeTimeAlarms != null)
			output.append(AlarmCounter(context, activeTimeAlarms, "active time"));
		
		if (viewedNotifications != null)
			output.append(NotificationCounter(context, "viewed GPS"));
		
		output.append("<br>" + ViewedAlarmIds(context));
				
		output.append("<br>");
		
		return output.toString();
	}
	
//=====================================================================
	// For Debugging
	public String AlarmCounter(Context context, HashMap<String, ArrayList<String>> activeAlarms, String alarmType)
	{
		StringBuilder output = new StringBuilder();
		
		Location currLoc, locGPS = null, locNet = null;

		LocationManager lm = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);

		locGPS = lm.getLastKnownLocation(LocationManager.GPS_PROVIDER);
		locNet = lm.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
		
		long timeGPS = 0;
		long timeNet = 0;
		
		if (locGPS != null)
		{
			timeGPS = locGPS.getTime();
		}
		
		if (locNet != null)
		{
			timeNet = locNet.getTime();
		}
		
		// Same choice as in OnReceiveBroadcast: the GPS fix wins only when it is strictly newer,
		// so a tie uses the network fix.
		if (timeNet < timeGPS)
			currLoc = locGPS;
		else
			currLoc = locNet;
		
		if (currLoc != null)
		{
			double latitudeCurrent	= currLoc.getLatitude();
			double longitudeCurrent	= currLoc.getLongitude();
			
			float accuracy = currLoc.getAccuracy();
			
			output.append("GPS Location: " + latitudeCurrent + ", " + longitudeCurrent + "<br>");
			output.append("GPS Accuracy (&sigma;): " + accuracy + " m<br><br>");
		}
		else
		{
			output.append("GPS Location: unknown <br>");
			output.append("GPS Accuracy (&sigma;): N/A <br><br>");
		}
		
		// A null or empty map gives a single no-alarms line after the location lines.
		if (activeAlarms == null || activeAlarms.size() == 0)
		{
			output.append("There are no " + alarmType + " alarms.<br>");
		}
		else
		{
			if (activeAlarms.size() == 1)
				output.append("There is one " + alarmType + " alarm:<br>");
			else
				output.append("There are " + activeAlarms.size() + " " + alarmType + " alarms:<br>");

			Iterator<Entry<String, ArrayList<String>>> iter = activeAlarms.entrySet().iterator();
			while (iter.hasNext())
			{
				Entry<String, ArrayList<String>> alarm = iter.next();
				
				output.append("&nbsp;&nbsp; id:   " + alarm.getKey() + "<br>");
				output.append("&nbsp;&nbsp; name: " + alarm.getValue().get(0) + "<br>");
				output.append("&nbsp;&nbsp; urn:  " + alarm.getValue().get(1) + "<br>");
				
				// GPS entries store an empty start, so they show no time line.
				if (!alarm.getValue().get(2).equals(""))
					output.append("&nbsp;&nbsp; time: " + alarm.getValue().get(2) + "<br>");
				
				// A fourth item exists only when a location was recorded.
				if (alarm.getValue().size() > 3)
					output.append("&nbsp;&nbsp; loc: " + alarm.getValue().get(3) + "<br>");
				
				output.append("<br>");
			}
		}
		
		return output.toString();
	}

//=====================================================================
	// For Debugging
	public String NotificationCounter(Context context, String alarmType)
	{
		StringBuilder output = new StringBuilder();
		
		if (viewedNotifications == null || viewedNotifications.size() == 0)
		{
			output.append("There are no " + alarmType + " notifications.<br>");
		}
		else
		{
			if (viewedNotifications.size() == 1)
				output.append("There is one " + alarmType + " notifications:<br>");
			else
				output.append("There are " + viewedNotifications.size() + " " + alarmType + " notifications:<br>");

			// Iteration order follows HashMap order, not the order notifications were shown.
			Iterator<Entry<String, ArrayList<String>>> iter = viewedNotifications.entrySet().iterator();
			while (iter.hasNext())
			{
				Entry<String, ArrayList<String>> alarm = iter.next();
				
				output.append("&nbsp;&nbsp; id:        " + alarm.getKey() + "<br>");
				output.append("&nbsp;&nbsp; title:     " + alarm.getValue().get(0) + "<br>");
				output.append("&nbsp;&nbsp; urn:       " + alarm.getValue().get(1) + "<br>");
				output.append("&nbsp;&nbsp; start:     " + alarm.getValue().get(2) + "<br>");
				// Indexes 0 to 5 rely on the six-item layout written by IncrementViewedNotCount.
				output.append("&nbsp;&nbsp; loc:       " + alarm.getValue().get(3) + "<br>");
				output.append("&nbsp;&nbsp; immediate: " + alarm.getValue().get(4) + "<br>");
				output.append("&nbsp;&nbsp; entering:  " + alarm.getValue().get(5) + "<br>");
				
				output.append("<br>");
			}
		}
		
		return output.toString();
	}
		
	//=====================================================================
	private String ViewedAlarmIds(Context context)
	{
		StringBuilder output = new StringBuilder("Viewed ids: ");

		UserProfile up = ApplicationData.GetUserProfile();
		// Appends the profile's notified list as returned by NotifiedList, so the ids that the
		// notified checks in this class skip are shown.
		output.append("<br>" + UserProfileHelper.NotifiedList(up));
		
		return output.toString();
	}

}
