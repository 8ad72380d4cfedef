/*
 * Handles the "switch user" action. ActionSubmitDict records the activity and the submitted URN,
 * then posts mRunInUI to the UI thread. When the URN matches, the runnable deletes all user data
 * from the profile, resets its timestamps and login entries, and optionally resets the remote
 * schedule manager. It then loads the login page with "display_deleted". ReplaceInPage fills the
 * page's labels and, when error is not empty, adds a script that shows an element.
 */
package com.norbera.common;

import android.app.Activity;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang3.StringUtils;
import org.json.JSONException;
import org.json.JSONObject;

public class UPSwitchUserWebAction extends EPWebActionHandler {

	String user = "";

	UPSwitchUserWebAction(String err)
	{
		super(err);
	}
	
	String urn = null;

    final Runnable mRunInUI = new Runnable()
	{
		public void run() 
		{
			 // Check for the switch user action
		     if ((urn != null)
		    && (urn.equals("urn:norbera:all:webview:action:ep_up_switchuser")))
		     {
		    	 UserProfile up = ApplicationData.GetUserProfile();
		    	 
		    	 // The resets only happen when deletion succeeds. A failure is only logged, and
		    	 // the login page is loaded either way.
		    	 if (up.DeleteAllUserData())
		    	 {		    		 
				    up.SetLastTs("0");
				    up.SetLastTsDisc("0");
				    up.SetLastLocalTs("0");
					
				   	up.AddWithPerm("priv", "system",
						   "uplogin", "user", "0", "store", "");
					
					up.AddWithPerm("priv", "system",
							       "uplogin", "kickoff", "0", "store", "");
					
					// The remote schedule manager is reset only when this define equals "true".
					if (ApplicationData.GetDefine(epWebActivity,  "EP_ONE_SIGN_ON_ENABLED")
						 .equals("true"))
					{
						RemoteScheduleManager remoteScheduleManager = ApplicationData.GetRemoteScheduleManager(epWebActivity, null, false);
						
						remoteScheduleManager.Reset();
					}
		    	 }   
		    	 else {
		    		 if (ApplicationData.EP_DEBUG)
		    		 {
		    			 Log.e("UPSwitchUserWebAction",	"DeleteAllUserData failed");
		    		 }
		    	 }
				    
				epWebActivity.RequestLoadURN("urn:norbera:all:webview:link:login_login.html", 
						       "display_deleted");	        
		     }								
			
			// The indicator is stopped whether or not the URN matched. A non-matching URN loads no
			// page.
			epWebActivity.StopActivityIndicator();			
		}
    };
    
	@Override									
	public String GetRunningMessage(String urn)
	{
		return EPLocal.GetString(385) + " ...";
	}

	   @Override
	    public String ReplaceInPage(Activity context, String data) 
	    {             
	     	List<String> orig = new ArrayList<String> ();
	    	List<String> repl = new ArrayList<String> ();
        	
        	orig.add("##ONREADY##");
        	if (error.length() == 0) {
        		repl.add("");
        	}
        	else {
        		// The error value is used as a CSS class name. For example, "err01" gives
        		// "$('.err01').show();".
        		repl.add("$('." + error + "').show();");        	
        	}

   	    	orig.add("##TITLE##");
        	repl.add(EPLocal.GetString(410));
        	
        	orig.add("##MSG01##");
        	repl.add(EPLocal.GetString(407));   
        	
        	orig.add("##MSG02##");
        	repl.add(EPLocal.GetString(408));            

        	orig.add("##ERROR01##");
        	repl.add(EPLocal.GetString(409));
        	
        	orig.add("##CANCEL##");
        	repl.add(EPLocal.GetString(13));
        	
        	orig.add("##DELETE##");
        	repl.add(EPLocal.GetString(171));
        	        	        	
			// orig and repl are paired by index in this single-pass replacement.
			return StringUtils.replaceEach(data,
        			orig.toArray(new String[0]),
        			repl.toArray(new String[0]));
	    };					

		@Override
		public boolean ActionSubmitDict(JSONObject jsonObj, EPWebActivity activity) 
		{
			epWebActivity = activity;
			
			try {
				// If "urn" is missing, urn keeps its previous value, and run then loads nothing
				// unless that value matches.
				urn = jsonObj.getString("urn");
			} 
			catch (JSONException e) {
				if (ApplicationData.EP_DEBUG)
				{
					Log.e("UPLoginWebAction", "JSONException: " +						
					          e.getLocalizedMessage());												          
				}				
			}

			epWebActivity.runOnUiThread(mRunInUI);
					
			return false;
		}		
}
