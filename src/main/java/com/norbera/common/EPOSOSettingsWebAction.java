/*
 * Handles actions and placeholder filling for a sign-on settings web page. ReplaceInPage swaps
 * tokens in the page HTML depending on whether the user-profile login status is "loggedin", adding
 * a sync-status line colored by connectivity and freshness. ActionSubmitDict stores the calling
 * activity and submitted URN, then posts mRunInUI to the UI thread. That runnable either loads the
 * login page after logout, or opens the profile pages or a schedule-credentials dialog.
 * ShowScheduleSettings builds the dialog fields from the login-type define, and onClick stores
 * what was entered under the same identifier.
 */
package com.norbera.common;

import android.app.Activity;
import android.app.AlertDialog;
import android.util.Log;
import android.view.View;
import android.widget.EditText;

import org.json.JSONException;
import org.json.JSONObject;

public class EPOSOSettingsWebAction extends EPWebActionHandler implements View.OnClickListener
{
	String user="";
	/**
	 * Each field is null when the login type omits it; onClick uses that to decide what to save.
	 */
	protected EditText badgeEdit = null;
	protected EditText userEdit = null;
	protected EditText passEdit = null;
	protected AlertDialog.Builder builder;
	protected AlertDialog alertDialog;
	/**
	 * Storage key set by ShowScheduleSettings and read back by onClick.
	 */
	protected String identifier;
	/**
	 * Written by ActionSubmitDict and read by mRunInUI on the UI thread.
	 */
	String urn = null;

	EPOSOSettingsWebAction(String error) {
		super(error);
		
	}

	@Override
	public String GetRunningMessage(String actionName) 
	{
		return EPLocal.GetString(108) +" ...";
	}

	@Override
	public String ReplaceInPage(Activity act, String html)
	{
		UserProfile up = ApplicationData.GetUserProfile();
		UserProfileItem upData = up.GetItem("system", "uplogin", "status");
		
		String htmlNew = "";

		// Logged-in state comes only from the profile item's value being "loggedin".
		if((upData != null) && (upData.GetVal().equals("loggedin")))
		{
			// One Sign-On enabled and user is logged in.
			htmlNew = html.replace("##EP_ONE_SIGN_ON_DESCRIPTION##", "");
			htmlNew = htmlNew.replace("##EP_ONE_SIGN_ON_BUTTON_LABEL##", EPLocal.GetString(346));
		    String strButtonHtml = "";
	        // Display the personal settings button if commenting or messaging enabled
	        if( ApplicationData.GetDefine(act,  "EP_USERPROFILE_ENABLE_COMMENTING").equals("true") ||
	        	ApplicationData.GetDefine(act,  "EP_USERPROFILE_ENABLE_MESSAGING").equals("true"))
	        {        
	    		strButtonHtml = "<p align=\"center\">" + "<a href=\"urn:norbera:all:userprofile::\" data-role=\"button\" data-theme=\"c\" data-icon=\"gear\" onclick=\"\">";
	    		strButtonHtml += EPLocal.GetString(294);
	    		strButtonHtml += " " + EPLocal.GetString(108);
	    		strButtonHtml += "</a></p>";
	        }	        
	        htmlNew = htmlNew.replace("##EP_PERSONAL_SETTINGS_BUTTON##", strButtonHtml);
	        
			UserData ud = new UserData();
			// Fills ud and reports whether data for the current user id was found.
			boolean bAuthDataReturned = up.GetUserDataFromId(up.GetMyId(), ud);
			String strMsg;
			String strUsername;
			String strProxyStatus;
			if(bAuthDataReturned)
			{
				strUsername = ApplicationData.GetUsername(act, "urn:norbera:udent:userprofile");
		
				strProxyStatus = EPLocal.GetString(455);
				String strProxyStatusColor;
				
				if(ApplicationData.isOnline(act))
				{
					String strTs = up.GetLastLocalTs();
					int nGap = up.GetQueryRate();
					int nLastTs = Integer.parseInt(strTs);
					long nTsNow = EPTime.GetTimeSec( act, EPTime.LOC_UTC);
					
					// Green when the last local timestamp is within five query intervals. With gap
					// 60 and last 1000, now 1250 gives 250 <= 300 (green) while now 1400 gives 400
					// (orange).
					if((nTsNow - nLastTs) <= (5 * nGap))
					{
						strProxyStatusColor = "green";
						strProxyStatus = EPLocal.GetString(455);
					}					
					else
					{
						strProxyStatusColor = "orange";
						
						// A zero error code keeps the generic stale message; otherwise the
						// recorded error text is shown.
						if(up.GetLastErrCode() == 0) // No local errors
							strProxyStatus = EPLocal.GetString(456);
						else
							strProxyStatus = up.GetLastErrMsg();
					}
				}
				else 
				{
					// Offline always shows red whatever the timestamps.
					strProxyStatusColor = "red";
					strProxyStatus = EPLocal.GetString(148);
				}	
				
				// User is authenticated
				strMsg = "";
				// A blank name gets a red heading and omits the name from the message.
				if(ud.GetName().trim().length() == 0)
				{				
					strMsg += "<h1 align='center' style=\"text-align:center;color:red;font-weight:normal;border-bottom:thin #CCC solid;padding-bottom:0.8em;\">"
							+ EPLocal.GetString(451) + "</h1>";
					
					strMsg += EPLocal.GetString(453) + " <b>" + strUsername + "</b>.<p> " + EPLocal.GetString(454) + 
						"<span style=\"color:" + strProxyStatusColor + "\"> " + strProxyStatus + "</span>.</p>";
				}
				else
				{
					strMsg += "<h1 align='center' style=\"text-align:center;color:green;font-weight:normal;border-bottom:thin #CCC solid;padding-bottom:0.8em;\">"
							+ EPLocal.GetString(452) + "</h1>";
					
					strMsg += "<b>" + ud.GetName() + "</b>, " + EPLocal.GetString(453) + 
							"<b> " + strUsername + "</b>.<p> " + EPLocal.GetString(454) + 
							"<span style=\"color:" + strProxyStatusColor + "\"> " + strProxyStatus + "</span>.</p>";
				}
	
				htmlNew = htmlNew.replace("##LOGGEDIN_USER_MESSAGE##", strMsg);
			}
			else
			{
				// Without profile data only a short notice fills the message slot.
				Log.e("EPOSOSettingsWebAction", "Could not load user profile for " + up.GetMyId());

				strMsg = "";
				strMsg += "<h2 align='center' style=\"text-align:center;color:black;font-weight:normal;border-bottom:thin #CCC solid;padding-bottom:0.8em;\">"
						+ EPLocal.GetString(152) + " " + EPLocal.GetString(465) + "</h2>";
				htmlNew = htmlNew.replace("##LOGGEDIN_USER_MESSAGE##", strMsg);
			
			}
		}
		else
		{
			// Logged out: the description comes from the define and the other two placeholders are
			// emptied.
			htmlNew = html.replace("##EP_ONE_SIGN_ON_DESCRIPTION##", ApplicationData.GetDefine(act, "EP_ONE_SIGN_ON_DESCRIPTION"));
			htmlNew = htmlNew.replace("##EP_ONE_SIGN_ON_BUTTON_LABEL##", EPLocal.GetString(394));
			htmlNew = htmlNew.replace("##LOGGEDIN_USER_MESSAGE##", "");
			htmlNew = htmlNew.replace("##EP_PERSONAL_SETTINGS_BUTTON##", "");
		}		

        return htmlNew;
	}

	@Override
	public void onClick(View v)
	{
		if (v.getTag().equals("user:ok"))
		{
			// Entering a badge ID with no password stores the ID as the username, as does the
			// ID-only dialog, which has no username field; otherwise the username field is used.
			if( (badgeEdit != null) && ( (userEdit == null) || ( (badgeEdit.getText().toString().length() > 0) &&
					( (passEdit == null) || (passEdit.getText().toString().length() == 0) ) ) ) )
			{
				// For example, badge "123" with an empty password saves "123"; badge "123" with
				// password "x" saves the username field instead.
				ApplicationData.SetUsername(epWebActivity, identifier, badgeEdit.getText().toString());
			}
			else
				ApplicationData.SetUsername(epWebActivity, identifier, userEdit.getText().toString());
			
			// With no password field the stored password is blanked, so an ID-only login keeps no
			// old password.
			if(passEdit != null)
				ApplicationData.SetPassword(epWebActivity, identifier, passEdit.getText().toString());
			else
				ApplicationData.SetPassword(epWebActivity, identifier, "");


			alertDialog.dismiss();
		}
		else if (v.getTag().equals("user:cancel"))
		{
			alertDialog.dismiss();
		}		
		else if(ApplicationData.EP_DEBUG)	// Should never get here
		{
			Log.e("SettingsActivity", "Invalid tag");
		}
	}
	
	public void ShowScheduleSettings()
	{			
		identifier = "urn:norbera:udent:ics";
		String user = ApplicationData.GetUsername(epWebActivity, identifier);
		String pass = ApplicationData.GetPassword(epWebActivity, identifier);
		builder = new AlertDialog.Builder(epWebActivity);
		String badgeHint = ApplicationData.GetDefine(epWebActivity, "EP_ICS_USER_DLG_ID_HINT");
		String subTitle = ApplicationData.GetDefine(epWebActivity, "EP_ICS_USER_DLG_SUBTITLE");
		String loginType = ApplicationData.GetDefine(epWebActivity, "EP_ICS_LOGIN_TYPE");
				
		// A login type containing both "Username" and "ID" gets all three fields.
		if(loginType.contains("Username"))
		{
			userEdit = new EditText(epWebActivity);
			
			if(user.length() > 0)
				userEdit.setText(user);
			
			passEdit = new EditText(epWebActivity);
			passEdit.setText(pass);
		}
		else
		{
			userEdit = null;
			passEdit = null;
		}
		
		if(loginType.contains("ID"))
		{
			badgeEdit = new EditText(epWebActivity);
			
			// The stored username fills the ID field only when no password is stored, matching the
			// rule onClick uses to save an ID as the username.
			if(pass.length() == 0)
				badgeEdit.setText(user);
		}
		else
		{
			badgeEdit = null;
		}
		
		String userMsg = ApplicationData.GetDefine(epWebActivity, "EP_ICS_USER_DLG_MSG");
		// This handler is passed as the click listener, so the dialog's buttons reach onClick.
		View v = NorbeRaViewFactory.CreateUsernameDialogView(epWebActivity, this, "ep_addtoschedule", userMsg, subTitle, badgeHint, badgeEdit, userEdit, passEdit);		
		builder.setView(v);
		alertDialog = builder.create();
		alertDialog.show();
	}
		
	void upButtonPressed(Activity activity)
	{
		UserProfile up = ApplicationData.GetUserProfile();
		UserProfileItem upData = up.GetItem("system", "uplogin", "status");
		
		// Logged-in users go to the logout page; others go to the login page when online, or to
		// the no-internet page.
		if((upData != null) && (upData.GetVal().equals("loggedin")))
		{
	    	NorbeRaLaunchFactory.LaunchEPWebActivity( activity, "urn:norbera:all:webview:link:login_logout.html", "" );	
		}
		else
		{
			if(ApplicationData.isOnline(activity))
		    	NorbeRaLaunchFactory.LaunchEPWebActivity( activity, "urn:norbera:all:webview:link:login_login.html", "" );
			else
				NorbeRaLaunchFactory.LaunchEPWebActivity( activity, "urn:norbera:all:webview:link:page_nointernet.html", "" );
		}
	}

	void osoButtonPressed(Activity activity)
	{

	}
	
	@Override
	public boolean ActionSubmitDict(JSONObject obj, EPWebActivity callbackActivity) 
	{
		// Set before posting so mRunInUI uses this activity.
		super.epWebActivity = callbackActivity;

		// Get parameters from the submit action
		try 
		{
			// If the JSON lacks a urn, the value from the previous submit is kept.
			urn = obj.getString("urn");
		} 
		catch (JSONException e) 
		{
			if(ApplicationData.EP_DEBUG)
				Log.e("EPOSOSettingsWebAction", "JSONException: " + e.getLocalizedMessage());
		}
		super.epWebActivity.runOnUiThread(mRunInUI);
		
		return false;
	}
	
	final Runnable mRunInUI = new Runnable()
	{
		@Override
		public void run() 
		{
			if(urn != null && urn.equals("urn:norbera:all:webview:action:ep_up_logout"))
				epWebActivity.LoadURN("urn:norbera:all:webview:link:login_login.html", "display_loggedout");
			else if(urn != null && urn.equals("urn:norbera:all:webview:action:ep_oso_settings"))
			{
				if(ApplicationData.GetDefine(epWebActivity, "EP_USERPROFILE_ENABLED").equals("true"))
					upButtonPressed(epWebActivity);
				else
					ShowScheduleSettings();
			}
			// The running indicator stops whatever the URN was.
			epWebActivity.StopActivityIndicator();
		}
	};
	
	
	@Override
	public void Resume()
	{
		super.Resume();
		
		// Skipped while no activity is set; otherwise the page reloads so the shown login state is
		// current.
		if(super.epWebActivity != null)
			super.epWebActivity.LoadPage();
	}

}
