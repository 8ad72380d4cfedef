/*
 * Two-way sync of the user's scheduled agenda sessions with a server. Run checks the time since
 * the last sync against the profile's query rate, then Sync builds XML of the local changes since
 * the stored local timestamp and posts it with this object as the upload handler. The server's
 * reply arrives in HttpPostFileReceived, is parsed on a background thread by
 * ProcessScheduleSyncXml, and is merged into the user profile on the UI thread. Only when the
 * server reports no error are the server and local timestamps stored in settings, keyed by
 * conference id. Upload errors show the login dialog unless the user profile is enabled.
 */
package com.norbera.common;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;
import android.widget.Toast;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.HashMap;

public class ScheduleSyncManager extends RemoteScheduleManager implements HttpPostFileHandler, LoginDialogHandler
{
    //
    // Constants
    //
    final static long TS_2000 = (946706400);		// Timestamps before this are invalid

    //
    // Members
    //
    private static boolean warningMsgDisplayed = false;
	private  Activity		activity = null;	
	LoginDialog icsLoginDialog = null;
	ProgressDialog progressBar = null;
	IcsManagerHandler icsMgrhandler = null;
	private HttpPostFileUpload			scheduleSyncPostUpload = null;
	protected HashMap<String, String>	addMap = new HashMap<String, String>();
	protected HashMap<String, String>	remMap = new HashMap<String, String>();
	/**
	 * In seconds; it is set after a parsed reply and after a receive error, so either one delays
	 * the next Run sync by a full syncRate.
	 */
	long lastTimeSync = 0;	// System time of last successful sync
	/**
	 * Timestamp of the newest local change in the last built XML; it is stored only after the
	 * server accepts.
	 */
	String lastLocalTs;

	
    public ScheduleSyncManager( Activity activity, IcsManagerHandler handle)
    {
    	super(activity);
		this.activity = activity; 

		icsMgrhandler = handle;
		// Login dialog for the "urn:norbera:udent:ics" account, shown from the error and
		// login-request callbacks.
		icsLoginDialog =  new LoginDialog(activity, this,  "urn:norbera:udent:ics",  ApplicationData.GetDefine(activity, "EP_ICS_USER_DLG_MSG"), "ep_addtoschedule");
    }

	@Override
	public void Run() 
    {
    	UserProfile userProfile = ApplicationData.GetUserProfile();
    	long syncRate = userProfile.GetQueryRate();
    	
    	// Both sides are in seconds, e.g. lastTimeSync 1000, rate 300, now 1200: 200 is not above
    	// 300, so no sync.
    	long curTime = System.currentTimeMillis() / 1000;

    	// If past the schedule sync time then sync our local ics file with server version
    	if ((curTime - lastTimeSync) > syncRate)
    	{
    		
    		final String ICS_ENABLED = ApplicationData.GetDefine(activity, "EP_ICS_ENABLED");
    		// Returning here leaves lastTimeSync unchanged, so the next Run tries again.
    		if (ICS_ENABLED.equals("Disabled") || ApplicationData.isOnline(activity) != true) {
    			return;
    		}
    		
			String userId = ApplicationData.GetUsername(activity, "urn:norbera:udent:ics");
    		// Warn once if schedule sync is on but no ICS user is set
    		if (!warningMsgDisplayed) {	    	    	
	    		// With no ICS user name and the user profile not enabled, the warning is shown and
	    		// this round is skipped.
	    		if (  !ICS_ENABLED.equals("Disabled")  &&  
	    		      userId.length() == 0 && !userId.equals("not set")  &&
	    		      !ApplicationData.GetDefine(activity, "EP_USERPROFILE_ENABLED").equals("true")  )
	    		{
	    			Warning(activity, EPLocal.GetString(376));
	    			warningMsgDisplayed = true;
	    			return;
	    		}
    		}

    		Sync();
    	}
    }
	
	@Override
	public void Reset()
	{
		// Both timestamps go back to "0", the same value the getters return when nothing is
		// stored.
		SetLastTs("0");
		SetLastLocalTs("0");
	}

	public void Sync()
	{
		// With the user profile enabled, posting needs a login; otherwise it posts regardless.
		if (ApplicationData.GetDefine(activity, "EP_USERPROFILE_ENABLED").equals("true")) {
			
			// make sure they are logged in and if not, just return and wait for something else to trigger a check in the future
			if (ApplicationData.GetUserProfile().IsLoggedIn()) {
				// get ready to post the data!
				UserProfile up = ApplicationData.GetUserProfile(); 
				String data = BuildOutputXml(activity, up);
				// post the xml obj to the server w/ the callback as this context
				PostXmlData(data);
			}
		}
		else {
			UserProfile up = ApplicationData.GetUserProfile(); 
			String data = BuildOutputXml(activity, up);
			// post the xml obj to the server w/ the callback as this context
			PostXmlData(data);
		}
	}
	
	public String GetLastTs()
	{
	    String confid = ApplicationData.GetCurrentConfid(null);
	    String settingTsStr;
	    // Key per conference, e.g. confid "abc" gives "urn:norbera:abc:schedulesync:ts:val".
	    settingTsStr = ApplicationData.GetSettingString("urn:norbera:" + confid + ":schedulesync:ts:val", activity);
		if (settingTsStr == null || settingTsStr.length() == 0) {
			settingTsStr = "0";
		}
		return settingTsStr;
	}
	
	public String GetLastLocalTs()
	{
	    String confid = ApplicationData.GetCurrentConfid(null);
	    String settingTsStr;
	    settingTsStr = ApplicationData.GetSettingString("urn:norbera:" + confid + ":schedulesync:tslocal:val", activity);
		if (settingTsStr == null || settingTsStr.length() == 0) {
			settingTsStr = "0";
		}
		return settingTsStr;
	}
	
	public void SetLastTs(String lastTS)
	{
		String confid = ApplicationData.GetCurrentConfid(null);
		ApplicationData.SetSettingString("urn:norbera:" + confid + ":schedulesync:ts:val", lastTS, activity);
	}
	
	public void SetLastLocalTs(String lastTS)
	{
		String confid = ApplicationData.GetCurrentConfid(null);
		ApplicationData.SetSettingString("urn:norbera:" + confid + ":schedulesync:tslocal:val", lastTS, activity);
	}

    public String BuildOutputXml(Context context, UserProfile userProfile)
    {
    	String string_lastTS = GetLastTs();
        String filepath;
        // The header carries the project-name define, while the file path uses the current
        // conference id.
        String confid = ApplicationData.GetDefine(activity, "EP_PROJECT_NAME");
        filepath = ApplicationData.GetLocalPath("schedulesync.xml", ApplicationData.GetCurrentConfid(null));
        ScheduleSyncXml output_userProfileXml = new ScheduleSyncXml(filepath);
        output_userProfileXml.Create();
        // get the current time in Universal (GMT) time
        String curTime = String.valueOf(EPTime.GetTimeSec(activity, EPTime.LOC_UTC));
        output_userProfileXml.SetHeader(confid, curTime, string_lastTS);

    	// Get updated/deleted ids for the scheduled session
    	ArrayList<String> ids = new ArrayList<String>();
    	ArrayList<String> opers = new ArrayList<String>();
    	ArrayList<String> tss = new ArrayList<String>();
    	// Fills three parallel lists with the changes made after the last stored local timestamp.
    	int numItems = userProfile.GetFieldArrayFromTypeWithOperAndTs("agenda", "schedule", ids, opers, tss, GetLastLocalTs());
    	
    	// Remember the timestamp of the last item
    	if (numItems > 0) {
    		// The last entry's timestamp is kept for saving once the server accepts the upload.
    		lastLocalTs = tss.get(numItems - 1);
    	}
    	
    	// Add all the items
    	for (int item = 0; item < numItems; ++item) {
    		output_userProfileXml.AddItem(tss.get(item), opers.get(item), ids.get(item));
    	}
        
        // retrieve the xml as a string
        return output_userProfileXml.GetXmlAsString();
    }

	public boolean PostXmlData(String ScheduleXml_data)
	{
		// Kill progress dialog
		if (progressBar != null) {
			progressBar.dismiss();
		}
		
		// Allow for control by string
		final String ICS_ENABLED = ApplicationData.GetDefine(activity, "EP_ICS_ENABLED");
		// Every path returns true, so the result does not signal whether the upload started.
		if (ICS_ENABLED.equals("Disabled")) {
			return true;
		}
		
		if (progressBar != null) {
			progressBar.dismiss();
		}
		
    	// check to make sure that the data is not null or '' (empty string)
		if(ScheduleXml_data == null || ScheduleXml_data.equals(""))
    	{
			if (ApplicationData.EP_DEBUG) Log.e("ScheduleSyncManager", "ScheduleXml data invalid");
    		return true;
    	}

    	// Get the central Web Service Url from defines file
        String url = ApplicationData.GetDefine(activity, "EP_ICS_UPLOAD_URL");
        url = url.replace("localhost", "10.0.2.2");
        
        // check to make sure that the url is not null or '' (empty string)
        if(url == null || url.equals(""))
    	{
    		if (ApplicationData.EP_DEBUG) Log.e("ScheduleSyncManager", "Invalid Upload URL");
    		return true;
    	}
    	
    	scheduleSyncPostUpload = new HttpPostFileUpload(url,  "urn:norbera:udent:ics", ScheduleXml_data, "schedulesync", this);
    	// Timeout of 7000 ms.
    	scheduleSyncPostUpload.SetTimeout(7000);
    	
    	// The request result is only logged; the outcome arrives later through the HttpPostFile
    	// callbacks.
    	if(scheduleSyncPostUpload.Request(url, activity, "urn:norbera:udent:ics")) {
			if (ApplicationData.EP_DEBUG) Log.i("ScheduleSyncManager", "Schedule Updating: " + "\n" + ScheduleXml_data);
    	}
		else {
			if (ApplicationData.EP_DEBUG) Log.i("ScheduleSyncManager", "Unable to update Schedule");
		}
    	return true;
	}

	@Override
	public void HttpPostFileReceived(android.content.Context context, String val)
	{
		String confid = ApplicationData.GetCurrentConfid(null);
		InputStream is = null;
		try {
			is = new ByteArrayInputStream(val.getBytes("UTF-8"));
		} catch (UnsupportedEncodingException e) {
			if (ApplicationData.EP_DEBUG) Log.e("ScheduleSyncManager", "UnsupportedEncodingException: " + e.getLocalizedMessage());
		}
		// The reply is turned into UTF-8 bytes and handed, with the current conference id, to the
		// background parser.
		new ProcessScheduleSyncXml(is, confid).execute();
	}
	
	/**
	 * onPreExecute shows a toast, doInBackground parses the reply into parallel arrays, and
	 * onPostExecute merges them on the UI thread; a null scheduleSyncXml tells onPostExecute to do
	 * nothing.
	 */
	protected class ProcessScheduleSyncXml extends AsyncTask<InputStream, String, Void>
	{
		InputStream is;
		String confid;
		String[] ids = null;
		String[] opers = null;
		String[] tss = null;
		
		ScheduleSyncXml scheduleSyncXml = null;
		
		ProcessScheduleSyncXml(InputStream is, String conf)
		{
			this.is = is;
			this.confid = conf;
		}

        @Override
        protected void onPreExecute(){
            //UI change
            Toast.makeText(activity,  EPLocal.GetString(377) + " ...", Toast.LENGTH_SHORT).show();
        }

        @Override
        protected Void doInBackground(InputStream... is1) {
			scheduleSyncXml = new ScheduleSyncXml("/data/data/" +  activity.getPackageName() + "/files/userprofile.xml");
    		// Parses the stream given to the constructor; execute is called with no arguments.
    		boolean parseSuccess = scheduleSyncXml.parseXmlFileValid(is);
    		
    		if (parseSuccess)
    		{
    			// Any successful parse counts as a sync for the rate check and marks the user
    			// logged in.
    			lastTimeSync = System.currentTimeMillis() / 1000;
    			
    			if (ApplicationData.EP_DEBUG) Log.i("ScheduleSyncManager", "Log: " + scheduleSyncXml.GetComment());
    	        
    	        SetLoggedIn(activity, true);
    	        
    			long tempDate = 0;
    			try{
    				// A timestamp that fails to parse leaves tempDate at 0, which fails the
    				// TS_2000 check below.
    				tempDate = Integer.parseInt(scheduleSyncXml.GetLastTS());
    			} catch(NumberFormatException e) {
    				e.getLocalizedMessage();
    			}
    			
				// make sure its a valid conf_id that came through & a valid timestamp
    			if(confid.equals(scheduleSyncXml.GetConfid()) && tempDate > TS_2000)
    			{
    				// Items come from sub-item group 0 and are copied by index into the three
    				// parallel arrays.
    				int num = scheduleSyncXml.GetNumSubItems(0);
    				if (ApplicationData.EP_DEBUG) Log.i("ScheduleSyncManager", "Number items: " + num);
    				ids = new String[num];
    				opers = new String[num];
    				tss = new String[num];
    				
    				for (int item = 0; item < num; ++item)
    				{
    					String oper			= scheduleSyncXml.GetItemOper(item);
    					String ts			= scheduleSyncXml.GetItemTs(item);
    					String id			= scheduleSyncXml.GetItemId(item);
    					
    					opers[item] = oper;
    					tss[item] = ts;
    					ids[item] = id;
    				}
				}
    			else {
    				scheduleSyncXml = null;
    				if (ApplicationData.EP_DEBUG) Log.e("ScheduleSyncManager", "Invalid ScheduleSync Received");
    			}
				
			}
    		else {
    			scheduleSyncXml = null;
    			if (ApplicationData.EP_DEBUG) Log.i("ScheduleSyncManager", "UserProfileXml Empty");
    		}
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            //UI change
        	if (scheduleSyncXml != null)
        	{
				boolean operationOccurred = false;
				
				long t = System.currentTimeMillis();
				// insert Schedule 
				operationOccurred = ApplicationData.GetUserProfile().MergeItems("", "privt", "agenda", "schedule", ids, "0", tss, opers);
				
				if (!operationOccurred)
				{
					Log.i("ScheduleSyncManager", "***************************************");
					Log.e("ScheduleSyncManager", "Error: Merge Items Failed!");
					Log.i("ScheduleSyncManager", "***************************************");
				}
				else
				{
					String syncedIds = "";
					// Builds a comma-separated list, e.g. ids {"a","b"} give "a,b".
					for (int a = 0; a < ids.length; ++a) {
						if (a != 0)
							syncedIds += "," + ids[a];
						else
							syncedIds += ids[a];
					}
					
					Log.i("Sync", "Syncing: " + syncedIds);
				}
				Log.i("ScheduleSyncManager", "MergeItems Finished: " + (System.currentTimeMillis() - t) + "ms");
				
 				// Timestamps are stored only when the server's error flag is "false", whatever the
 				// merge result; lastLocalTs stays null until a built XML has had items.
 				if(scheduleSyncXml.GetError().equals("false"))
				{
					SetLastTs(scheduleSyncXml.GetLastTS());
					if (lastLocalTs != null) SetLastLocalTs(lastLocalTs);
				}
				
				// Notify the handler of the merge result
				if (icsMgrhandler != null) icsMgrhandler.IcsManagerUpdated(operationOccurred); 
        	}
        }
	}

	@Override
	public void HttpPostFileUsernameCancel()
	{
		// Kill progress dialog
		if (progressBar != null) {
			progressBar.dismiss();
		}
	}
	
	@Override
	public void HttpPostFileDisplayLogin(String xmlDataStr)
	{
		// Asks for ICS login only when the user profile is not enabled.
		if (!ApplicationData.GetDefine(activity, "EP_USERPROFILE_ENABLED").equals("true")) {
			icsLoginDialog.Show();
		}
	}

	@Override
	public void HttpPostFileSent()
	{
		if (ApplicationData.EP_DEBUG) Log.i("ScheduleSyncManager", "Schedule successfully sent");

		// Kill progress dialog
		if (progressBar != null) {
			progressBar.dismiss();
		}
	}
	
	@Override
	public void HttpPostFileSentError(int status)
	{
		// A 401 response gets its own message; every other status gets the general error.
		if (status == HttpURLConnection.HTTP_UNAUTHORIZED) {
			Toast.makeText(activity, EPLocal.GetString(87), Toast.LENGTH_LONG).show();
		}
		else {
			Toast.makeText(activity, EPLocal.GetString(378), Toast.LENGTH_LONG).show();
			if (ApplicationData.EP_DEBUG) Log.e("ScheduleSyncManager", "Schedule error sending");   
		}

		if (!ApplicationData.GetDefine(activity, "EP_USERPROFILE_ENABLED").equals("true")) {
			icsLoginDialog.Show();
		}

		// Kill progress dialog
		if (progressBar != null) {
			progressBar.dismiss();
		}
	}

	@Override
	public void LoginCancel()
	{
		String username = "not set";
		// Storing "not set" records that the user declined to give an ICS name.
		ApplicationData.SetUsername(activity, "urn:norbera:udent:ics", username);
		
	}
	
	@Override
	public void LoginOk(android.content.Context context, String username, String password)
	{
		// A fresh Sync runs right after login, without waiting for the rate check.
		Sync();
	}

	@Override
	public void HttpPostFileReceivedError(int status) 
	{
		// Counting a failed reply as a sync makes Run wait a full syncRate before trying again.
		lastTimeSync = System.currentTimeMillis() / 1000;
		
		if (!ApplicationData.GetDefine(activity, "EP_USERPROFILE_ENABLED").equals("true")) {
			icsLoginDialog.Show();
		}
		
		Toast.makeText(activity, EPLocal.GetString(379), Toast.LENGTH_LONG).show();		
	}
}
