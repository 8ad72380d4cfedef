package com.norbera.common;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.util.Log;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

//=====================================================================
// Connect data manager
//=====================================================================
public class EPConnectDataMgr extends EPDataManager implements UserProfileHandler 
{
    /**
     * Alarm id maps to [title, "date start"]. This is used only for the debug listing in
     * PrintCurrentAlarms, and entries are never removed.
     */
    private HashMap<String, ArrayList<String>> activeAlarms = new HashMap<String, ArrayList<String>>();

    public EPConnectDataMgr()
    {
        // Register for user profile changes
        UserProfile up = ApplicationData.GetUserProfile();
        up.Register(this);
    }

    // Run
    @Override 
    public void Run(Context ctx)
    {
        // Sync connect information on a timer
        UserProfile up = ApplicationData.GetUserProfile();
        // The order is the "normal" channel first, then "disc".
        up.Sync(ctx, "normal");
        up.Sync(ctx, "disc");
    }

    // Schedule an alert notification ahead of a session
    public void AgendaAlarm(Context ctx, String id, String date, String fromTime, String title, String desc)
    {
        // Get the number of minutes before a session they wish to be notified
        int minutesUntilSession = Integer.valueOf(ApplicationData.GetDefine(ctx, "EP_SCHEDULE_ITEM_ALERT_MINUTES_BEFORE"));
        
        // Get the start time in minutes
        int startMin = EPUtility.GetTimeInMinutesFromTime(fromTime);
        
        // Subtract the amount of minutes before session to be notified of alert from session start time
        int alarmStartMin = startMin - minutesUntilSession;
        
        // Convert alarm start time back to tsi format
        String alarmStartTime = EPUtility.TsiTo24HourTime(alarmStartMin);
        
        String alarmStartDateTime = date + " " + alarmStartTime;
        
        // If the alert time has already passed, no alarm is made.
        if(EPUtility.InFuture(ctx, alarmStartDateTime))
        {
            // Create an alarm for the alert
            String url = "urn:norbera:all:agenda:id:" + id; 
            long utc = EPUtility.GetTimeMs(ctx, alarmStartDateTime);
            Bundle bundle = new Bundle();
            bundle.putString("title", title);
            bundle.putString("desc", desc);
            bundle.putString("urn", url);
            
            // The alarm's PendingIntent is keyed by the session id, so storing the same session
            // again replaces its earlier alarm.
            CreateAlarm(ctx, id, bundle, utc);
        }//end if session notify time is in future
    }//end AgendaAlarm
    
    // Receive a broadcast
    @Override
    public void OnReceiveBroadcast(Context ctx, Bundle bundle)
    {
    
        AgendaNotificationMgr agNotMgr = ApplicationData.GetAgendaNotificationMgr(ctx);
        agNotMgr.AgendaNotification(ctx, bundle.getString("title"), bundle.getString("desc"), bundle.getString("urn"));
    }
    
    // Handle a user profile change
    @Override
    public void UserProfileUpdate(Context ctx, UserProfileItem itemDetails)
    {
        // Notify on new activity for this application
        if (itemDetails.GetTable().equals("message") && itemDetails.GetOper().equals("store"))
        {
            UserProfile up = ApplicationData.GetUserProfile();
            // The "notified" record, keyed by tid and idx, makes sure each message notifies at
            // most once.
            Boolean bAlreadyNotified = up.ItemExistsWithPerm(
                                "priv", 
                                "message", 
                                "notified", 
                                itemDetails.GetTid(), 
                                itemDetails.GetIdx());
            

            if (itemDetails.GetPerm().equals("nfrom") && !bAlreadyNotified)  
            {
        		
                UserData userData = new UserData();
            
                // Messages from the user's own id never raise a notification.
                if (up.GetUserDataFromId(itemDetails.GetTid(), userData) && !up.IsMyId(userData.GetId()))
                {
                	String title = userData.GetName();
                	
            		// Names that are empty or a single space mean the sender is blocked or
            		// unnamed, so no notification is sent.
            		if(!title.equals("") && !title.equals(" "))
            		{
                    	String body = itemDetails.GetVal();
                        String url = "urn:norbera:all:messaging:id:";
                        url += userData.GetId();
                        String img = userData.GetImage(); 
		                
                        // This can be null while the icon is still downloading. The notification
                        // is still sent.
                        Bitmap bit = GetUserIcon(ctx, img);
                        MessageNotificationMgr msgNotMgr = ApplicationData.GetMessageNotificationMgr(ctx);
                        msgNotMgr.MessageNotification(ctx, title, body, bit, url);
                
		                // Update the local profile so we don't notify again
		                up.AddWithPerm("priv", 
		                                "message", 
		                                "notified", 
		                                itemDetails.GetTid(), 
		                                itemDetails.GetIdx(), 
		                                "store",
		                                "true");
            		}//end
                }//end get user data
            }//end user was notified
        }
        // We may have to load an alarm.  Check if this was an agenda update
        else if (itemDetails.GetTable().equals("agenda") && itemDetails.GetType().equals("schedule"))
        {
            AgendaData ad = new AgendaData();
            
            AgendaTable pAgenda = (AgendaTable)ApplicationData.GetTable(ctx, "agenda");
            // If there is no agenda table or no matching row, nothing happens, including for
            // "remove".
            if (pAgenda != null && pAgenda.GetTableData(itemDetails.GetTid(), ad))
            {
                if (itemDetails.GetOper().equals("store"))
                {
                	// Get the agenda item from the agenda table
                	if(pAgenda.GetTableData(itemDetails.GetTid(), ad) == true)
                	{
	                	// Create an Alarm for the added schedule item
	                	IncrementDebugCount(activeAlarms, ad.GetId(), ad.GetTitle(), ad.GetDate() + " " + ad.GetStart());
	                	AgendaAlarm(ctx, ad.GetId(), ad.GetDate(), ad.GetStart(), ad.GetTitle(), ad.GetDesc());
                	}//end get agenda info
                }//end add
                else if (itemDetails.GetOper().equals("remove"))
                {
                    // Removal uses the tid. That matches the id the alarm was created with only
                    // when ad.GetId() equals the tid.
                    RemoveAlarm(ctx, itemDetails.GetTid());
                }//end remove
            }
        }//end else is agenda update
    }//end UserProfileUpdate

    // User Profile events..
    @Override
    public void UserProfileSyncSuccess()
    {
        if (ApplicationData.EP_DEBUG)
            Log.i("EPConnectDataManager", "An EPConnectMgr background update completed");
    }//end UserProfileSyncSuccess
    @Override
    public void UserProfileSyncFailure(int errcode, String errmsg)
    {
        if (ApplicationData.EP_DEBUG)
            Log.e("EPConnectDataManager", "An EPConnectMgr background update failed");
    }//end UserProfileSyncFailure

    /**
     * Returns null if the image is unknown, not yet stored locally, or fails to decode. If it is
     * not local, a download is started for next time.
     */
    public  Bitmap GetUserIcon(Context ctx, String img)
    {
        Bitmap bit = null;
        ApplicationData appData = ApplicationData.Get(ctx);
        DownloadLibrary imgLib = appData.GetImageLibrary(ctx);

        DownloadLibraryItem item = imgLib.GetItem(img);
        
        // Get the image just downloaded
        if (item != null)
        {
            // Make sure its available locally
            if (item.GetLocal())
            {
            	//create the bitmap
                File image = new File(item.GetFilePath());
                if (image.exists() && !image.isDirectory())
                    bit = BitmapFactory.decodeFile(item.GetFilePath());
            }
	        else
	           //Start a download of the image
	           item.Download(ctx);
	    }
	    return bit;
    }


    /**
     * Despite the name, nothing is counted. Each call overwrites the entry for that id.
     */
    private void IncrementDebugCount(HashMap<String, ArrayList<String>> countMap, String id, String title, String date)
    {
        ArrayList<String> debugData = new ArrayList<String>();
        debugData.add(title);
        debugData.add(date);

        countMap.put(id, debugData);
    }

    public String PrintCurrentAlarms(Context ctx)
    {
        String output = "<br>";
        if (activeAlarms != null)
        {
            output += AlarmCounter(ctx, activeAlarms);
            output += "<br>";
        }

        return output;
    }

    /**
     * Builds an HTML fragment. Each value list must hold at least two entries (title and time).
     */
    public String AlarmCounter(Context ctx, HashMap<String, ArrayList<String>> map)
    {
        String alarmMessage = "";

        if (map.size() == 0)
            alarmMessage += "There are no session alarms.<br>";
        else
        {
            // Determine how many alarms there are
            if (map.size() == 1)
                alarmMessage += "There is one session alarm:<br>";
            else
                alarmMessage += "There are " + map.size() + " session alarms:<br>";

            for(Map.Entry<String,ArrayList<String>> entry : map.entrySet()) 
            {
              String id = entry.getKey();
              ArrayList<String> debugData = entry.getValue();

              alarmMessage += "&nbsp;&nbsp; id:    " + id + "<br>";
              alarmMessage += "&nbsp;&nbsp; title: " + debugData.get(0) + "<br>";
              alarmMessage += "&nbsp;&nbsp; time:  " + debugData.get(1) + "<br>";
              alarmMessage += "<br>";
            }
        }

        return alarmMessage;
    }
}//end the activity
