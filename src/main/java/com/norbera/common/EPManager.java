/*
 * Wraps AlarmManager and LocationManager so that every alarm comes back as a broadcast to the
 * concrete subclass's own receiver class. Each alarm is keyed by its string id, whose hashCode
 * becomes the PendingIntent request code, so creating an alarm with an id already in use replaces
 * it, and RemoveAlarm with the same id finds and cancels it. onReceive routes each delivered
 * broadcast by its "action" extra: ACTION_RUN goes to Run, and anything else goes to
 * OnReceiveBroadcast. The repeating run timer lives under RUN_ALARM_ID, which ClearCurrentAlarms
 * leaves in place.
 */
package com.norbera.common;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;
import android.os.Bundle;
import android.util.Log;

import java.util.HashMap;

//----------------------------------------------------------------
// Base Event Pilot Manager for wrapping broadcast receivers and alarms
//----------------------------------------------------------------
abstract public class EPManager extends BroadcastReceiver
{
    // CONSTANTS --------------------------------------------------
    protected static final String ACTION_RUN = "action:run";
    protected static String       RUN_ALARM_ID = "id:run";
    // END CONSTANTS ----------------------------------------------
    
    protected Context      currContext = null;
    
    
    protected abstract void OnReceiveBroadcast(Context ctx, Bundle bundle);
    protected abstract void Run(Context ctx);
    
    // Create a one shot alarm
    protected void CreateAlarm(Context ctx, String id, Bundle bundle, long utc)
    {
        // The intent is explicit to getClass(), so an alarm set by a subclass is delivered to that
        // same subclass's onReceive, with the bundle as its extras.
        Intent intent = new Intent(ctx, getClass());
        intent.putExtras(bundle);

        // FLAG_UPDATE_CURRENT swaps the new bundle into an existing matching PendingIntent.
        PendingIntent pendingIntent = PendingIntent.getBroadcast(ctx, id.hashCode(), intent, PendingIntent.FLAG_UPDATE_CURRENT);

        AlarmManager alarmManager = (AlarmManager)ctx.getSystemService(Context.ALARM_SERVICE);
        // A one-shot alarm at the absolute wall-clock time utc, in milliseconds; RTC_WAKEUP wakes
        // the device to deliver it.
        alarmManager.set(AlarmManager.RTC_WAKEUP, utc, pendingIntent);
    }//end createAlarm Method

    protected void CreateBeaconAlarm(Context ctx, String id, Bundle bundle, String proximityUUID, String proximitySTR, long duration)
    {
    }//end CreateBeaconAlarm Method

    protected void RemoveAlarm(Context ctx, String id)
    {
        Intent intent = new Intent(ctx, getClass());

        // Extras play no part in PendingIntent matching, so this bare intent with the same class
        // and request code matches the one built by CreateAlarm, CreateRepeatingAlarm or
        // CreateGpsAlarm.
        PendingIntent pendingIntent = PendingIntent.getBroadcast(ctx, id.hashCode(), intent, 0);

        AlarmManager alarmManager = (AlarmManager)ctx.getSystemService(Context.ALARM_SERVICE);
        alarmManager.cancel(pendingIntent);

        // One id may back either a timed alarm or a proximity alert, so both registrations are
        // cancelled.
        LocationManager locationManager = (LocationManager)ctx.getSystemService(Context.LOCATION_SERVICE);
        locationManager.removeProximityAlert(pendingIntent);
    }//end RemoveAlarm Method
    
    /**
     * Only the map's keys are used; the Integer values are ignored.
     */
    protected void ClearCurrentAlarms(Context ctx, HashMap<String, Integer> currentAlarmsMap)
    {
    	// Clone the map of alarms on the stack
    	HashMap<String, Integer> currentAlarmsMapClone = new HashMap<String, Integer>(currentAlarmsMap);

    	// Remove by iterating through all keys in map and removing the alarm,
    	// keeping the run alarm
    	for (String key : currentAlarmsMapClone.keySet())
        {
    	    if (!key.equals(RUN_ALARM_ID))
    	        RemoveAlarm(ctx, key);
        }
    }//end ClearCurrentAlarms Method
    
    protected void CreateRepeatingAlarm(Context ctx, String id, long interval, Bundle bundle)
    {
        Intent intent = new Intent(ctx, getClass());
        intent.putExtras(bundle);

        PendingIntent pendingIntent = PendingIntent.getBroadcast(ctx, id.hashCode(), intent, PendingIntent.FLAG_UPDATE_CURRENT);

        AlarmManager alarmManager = (AlarmManager)ctx.getSystemService(Context.ALARM_SERVICE);
        // The first delivery comes one interval after now, then repeats every interval; for
        // example, 15000 ms fires about 15 s after the call and every 15 s after that.
        alarmManager.setRepeating(AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + interval, interval, pendingIntent);
    }

    protected void CreateGpsAlarm(Context ctx, String id, Bundle bundle, double lat, double lng, float distance, long duration)
    {
        Intent intent = new Intent(ctx, getClass());
        intent.putExtras(bundle);

        PendingIntent pendingIntent = PendingIntent.getBroadcast(ctx, id.hashCode(), intent, PendingIntent.FLAG_UPDATE_CURRENT);

        LocationManager locationManager = (LocationManager)ctx.getSystemService(Context.LOCATION_SERVICE);

        try
        {
            // A rejected argument is caught and only logged in debug builds, so the caller gets no
            // sign that no alert was registered.
            locationManager.addProximityAlert(lat, lng, distance, duration, pendingIntent);
        }
        catch(IllegalArgumentException ex)
        {
            if (ApplicationData.EP_DEBUG)
                Log.e("EPManager", "Error: " + ex.getLocalizedMessage());
        }
    }
    
    // receive a broadcast
    @Override
    public void onReceive(Context ctx, Intent intent)
    {
        // Keeps the context of the latest broadcast for subclass use.
        currContext = ctx;
    
        Bundle bundle = intent.getExtras();
        if (bundle != null)
        {
            // Extract the action
            String action = bundle.getString("action");
            // Bundles from CreateAlarm, such as the title, desc and urn of an agenda alarm, carry
            // no action, so they fall through to OnReceiveBroadcast.
            if (action != null && action.equals(ACTION_RUN))
            {
                Run(ctx);
            }
            else
            {
                OnReceiveBroadcast(ctx, bundle);
            }
        }
        else if (ApplicationData.EP_DEBUG)
        {
            Log.e("EPManager", "Invalid Broadcast received by " + getClass().getSimpleName());
        }
    }//end onReceive
}//end the class
