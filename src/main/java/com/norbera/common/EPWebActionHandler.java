package com.norbera.common;

import android.app.Activity;
import android.util.Log;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Base class for web action hooks. Every method is a default that subclasses override.
 */
public class EPWebActionHandler 
{
	protected String error;
	protected String[] errorList = null;
	
	protected EPWebActivity epWebActivity;
	
	/**
	 * The part before the first ':' of errorString becomes error. split always returns at least
	 * one element, so error is set even when errorString has no ':'. A null errorString throws.
	 */
	EPWebActionHandler(String errorString)
	{
		errorList = errorString.split(":");
		if(errorList.length > 0)
		{
			error = errorList[0];
		}
	}
	
	// Called when cancel is requested; by default finishes the activity and returns false.
	public boolean CancelActionRequested(Activity activity)
    {
    	activity.finish();
    	return false;
    }
    
	// For a long running method, provide UI to get feedback to the user
	public String GetRunningMessage(String urn)
	{
		return "";
	}
	
	
	// User has pressed the cancel button for a running action
	public void OnCancel()
	{
	}
	
	// Hook for subclasses; does nothing by default
	public void Resume()
	{
		
	}
	
	// Caution: This is an override method
    // USAGE: Return a html String for the html page to display.  The argument is the original
    // html page; by default it is returned unchanged.
	public String ReplaceInPage(Activity activity, String htmlPage)
    {
    	return htmlPage;
    }
	
	// Process an action (urn:norbera:...) string.  Return true if the action has been processed.  Note that if
    // an action takes a lot of time to process, that the user be made aware of progress.
	public boolean Action(String urn, EPWebActivity webActivity)
    {
        return false;
    }
    
    // Used by sub classes if they want generic handling from dictionary path
    public boolean ActionSubmitDict(JSONObject jsonObj, EPWebActivity webActivity)
    {
    	String urn = null;
    	
        try {
			urn = jsonObj.getString("urn");
		} catch (JSONException e) {
			if(ApplicationData.EP_DEBUG)
				Log.e("EPWebActionHandler", "JSONException: " + e.getLocalizedMessage());
		}
    	
		if(urn != null)
			return true;
		else
			return false;
    }
}
