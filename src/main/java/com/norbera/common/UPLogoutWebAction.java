/*
 * Handles two logout actions from web view pages, chosen by the submitted urn. The sync action
 * registers this object with the user profile and starts a sync, and the callbacks then unregister
 * it and load the logout page with a success or error key. The logout action marks the profile
 * logged out, clears the kickoff value, blanks stored credentials when two defines allow it, and
 * loads the login page. ReplaceInPage fills the logout page's placeholders and builds the onready
 * script from the error key.
 */
package com.norbera.common;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang3.StringUtils;
import org.json.JSONException;
import org.json.JSONObject;

public class UPLogoutWebAction extends EPWebActionHandler implements UserProfileHandler {
	String user = "";

	/**
	 * Set by ActionSubmitDict and read by mRunInUI on the UI thread; a null or unknown urn makes
	 * the runnable do nothing.
	 */
	String urn = null;

	final Runnable mRunInUI = new Runnable () {
		public void run() {
			if ((urn != null) && (urn.equals("urn:norbera:all:webview:action:ep_up_logout_sync") == true)) {
				if (ApplicationData.isOnline(epWebActivity) == true) {
					UserProfile up = ApplicationData.GetUserProfile();
					// Registration comes before Sync so the callbacks below reach this instance.
					up.Register(UPLogoutWebAction.this);
					up.Sync(epWebActivity, "normal");
				} else {
					epWebActivity.RequestLoadURN("urn:norbera:all:webview:link:page_nointernet.html", "");
				}
			} else if ((urn != null) && (urn.equals("urn:norbera:all:webview:action:ep_up_logout") == true)) {
				UserProfile up = ApplicationData.GetUserProfile();
				up.AddWithPerm("priv", "system", "uplogin", "status", "0", "store", "loggedout");
				// Kickoff becomes "" rather than "nothanks", so with external auth the login
				// handler's next cancel again redirects to the no-thanks page.
				up.AddWithPerm("priv", "system", "uplogin", "kickoff", "0", "store", "");
				String userprofileEnabled = ApplicationData.GetDefine(epWebActivity, "EP_USERPROFILE_ENABLED");
				String oneSignOnEnabled = ApplicationData.GetDefine(epWebActivity, "EP_ONE_SIGN_ON_ENABLED");
				// Credentials of the five listed identities are cleared only when both defines are
				// "true"; the userprofile identity's credentials are not touched here.
				if ((userprofileEnabled.equals("true") == true) && (oneSignOnEnabled.equals("true") == true)) {
					ApplicationData.SetUsername(epWebActivity, "urn:norbera:udent:ics", "");
					ApplicationData.SetUsername(epWebActivity, "urn:norbera:udent:pdf", "");
					ApplicationData.SetUsername(epWebActivity, "urn:norbera:udent:xpub", "");
					ApplicationData.SetUsername(epWebActivity, "urn:norbera:udent:app", "");
					ApplicationData.SetUsername(epWebActivity, "urn:norbera:udent:oso", "");
					ApplicationData.SetPassword(epWebActivity, "urn:norbera:udent:ics", "");
					ApplicationData.SetPassword(epWebActivity, "urn:norbera:udent:pdf", "");
					ApplicationData.SetPassword(epWebActivity, "urn:norbera:udent:xpub", "");
					ApplicationData.SetPassword(epWebActivity, "urn:norbera:udent:app", "");
					ApplicationData.SetPassword(epWebActivity, "urn:norbera:udent:oso", "");
				}
				epWebActivity.RequestLoadURN("urn:norbera:all:webview:link:login_login.html", "display_loggedout");
			}
		}
	};

	UPLogoutWebAction(String error) {
		super(error);
	}

    public void UserProfileUpdate(Context ctx, UserProfileItem item) {
    }

	public String GetRunningMessage(String urn) {
		if (urn.equals("urn:norbera:all:webview:action:ep_up_logout_sync") == true) {
			return EPLocal.GetString(383) + " ...";
		}
		// The plain logout action shows no running message.
		return "";
	}
	
	/**
	 * The error code and message are only logged; every failure shows the same "error_sync" key.
	 */
	public void UserProfileSyncFailure(int errCode,String errMsg) {
		if (ApplicationData.EP_DEBUG) Log.i("UPLoginWebAction", "UserProfileSyncFailure: " + errCode + ", " + errMsg);
		UserProfile up = ApplicationData.GetUserProfile();
		up.UnRegister(this);
		epWebActivity.StopActivityIndicator();
		epWebActivity.RequestLoadURN("urn:norbera:all:webview:link:login_logout.html", "error_sync");
	}
	public void UserProfileSyncSuccess() {
		if (ApplicationData.EP_DEBUG) Log.i("UPLoginWebAction", "UserProfileSyncSuccess");
		UserProfile up = ApplicationData.GetUserProfile();
		up.UnRegister(this);
		epWebActivity.StopActivityIndicator();
		epWebActivity.RequestLoadURN("urn:norbera:all:webview:link:login_logout.html", "display_sync_success");
	}
	public String ReplaceInPage(Activity activity, String htmlPage) {
		List<String> orig = new ArrayList<String>();
		List<String> repl = new ArrayList<String>();
		orig.add("##ONREADY##");
		// Example: error "error_sync" yields "$('.error_sync').show();"; an empty error gives an
		// empty script.
		if (error.length() == 0) repl.add("");
		else repl.add("$('." + error + "').show();");
		orig.add("##SYNCERROR##");
		repl.add(EPLocal.GetString(435));
		orig.add("##SYNCSUCCESS##");
		repl.add(EPLocal.GetString(436));
		orig.add("##SYNCBEFORELOGOUT##");
		repl.add(EPLocal.GetString(437));
		orig.add("##SYNCHRONIZE##");
		repl.add(EPLocal.GetString(438));
		orig.add("##LOGOUT##");
		repl.add(EPLocal.GetString(346));
		orig.add("##CANCEL##");
		repl.add(EPLocal.GetString(13));
		String[] origArr = orig.toArray(new String[0]);
		String[] replArr = repl.toArray(new String[0]);
		htmlPage = StringUtils.replaceEach(htmlPage, origArr, replArr);
		return htmlPage;
	}
	public boolean ActionSubmitDict(JSONObject jsonObj, EPWebActivity webActivity) {
		epWebActivity = webActivity;
		try {
			// A missing "urn" key is logged and the previous urn is kept.
			urn = jsonObj.getString("urn");
		} catch (JSONException e) { if (ApplicationData.EP_DEBUG) Log.e("UPLoginWebAction", "JSONException: " + e.getLocalizedMessage()); }
		epWebActivity.runOnUiThread(mRunInUI);
		return false;
	}
}
