package com.norbera.common;

import android.app.Activity;
import android.util.Log;

import org.apache.commons.lang3.StringUtils;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Kickoff page offered at start-up (login_kickoff.html): log in, later or no thanks. The choice
 * is stored as system/uplogin/kickoff, which NorbeRaLaunchFactory.LaunchUserProfileLogin reads on
 * the next starts; "no thanks" shows login_nothanks.html.
 */
public class UPKickoffWebAction extends EPWebActionHandler {

	String urn = null;

	/**
	 * Runs DoAction with the URN saved by ActionSubmitDict, on the web activity's UI thread.
	 */
	final Runnable mRunInUI = new Runnable() {
		public void run() {
			DoAction(urn, epWebActivity);
		}
	};

	UPKickoffWebAction(String error) {
		super(error);
	}

	/**
	 * "later" stores the choice with a launch counter of 0 and closes the page; "no thanks"
	 * stores the choice and shows the no-thanks page. Returns false for any other URN.
	 */
	private boolean DoAction(String actionUrn, EPWebActivity webActivity) {
		boolean bDone = false;
		UserProfile up = ApplicationData.GetUserProfile();
		if ((actionUrn != null) && actionUrn.equals("urn:norbera:all:webview:action:ep_up_later")) {
			up.AddWithPerm("priv", "system", "uplogin", "kickoff", "0", "store", "later");
			// "later" also restarts later_cnt at "0".
			up.AddWithPerm("priv", "system", "uplogin", "later_cnt", "0", "store", "0");
			webActivity.StopActivityIndicator();
			webActivity.finish();
			bDone = true;
		} else if ((actionUrn != null) && actionUrn.equals("urn:norbera:all:webview:action:ep_up_nothanks")) {
			up.AddWithPerm("priv", "system", "uplogin", "kickoff", "0", "store", "nothanks");
			webActivity.StopActivityIndicator();
			// Unlike "later", the screen stays open and moves to the no-thanks page.
			webActivity.RequestLoadURN("urn:norbera:all:webview:link:login_nothanks.html", "");
			bDone = true;
		}
		// Any other URN returns false, so the caller handles it.
		return bDone;
	}

	@Override
	public boolean Action(String actionUrn, EPWebActivity webActivity) {
		epWebActivity = webActivity;
		return DoAction(actionUrn, webActivity);
	}

	@Override
	public boolean ActionSubmitDict(JSONObject jsonObj, EPWebActivity webActivity) {
		epWebActivity = webActivity;
		try {
			// If "urn" is missing, the earlier urn, possibly null, is kept; DoAction does nothing
			// for null.
			urn = jsonObj.getString("urn");
		} catch (JSONException e) { if (ApplicationData.EP_DEBUG) Log.e("UPKickoffWebAction", "JSONException: " + e.getLocalizedMessage()); }
		epWebActivity.runOnUiThread(mRunInUI);
		// Returns false although the action still runs, later, on the UI thread.
		return false;
	}

	@Override
	public String ReplaceInPage(Activity activity, String htmlPage) {
		String onready = "";
		// A non-empty error key becomes a jQuery call that shows the element with that class.
		if (error.length() > 0) onready = "$('." + error + "').show();";
		String[] origArr = { "##EP_APP_NAME##", "##LOGIN##", "##REGISTER##", "##CLOSE##", "##OK##", "##ONREADY##" };
		String[] replArr = { ApplicationData.GetDefine(activity, "EP_APP_NAME"),
							 EPLocal.GetString(394),
							 EPLocal.GetString(401),
							 EPLocal.GetString(412),
							 EPLocal.GetString(82),
							 onready };
		// replaceEach swaps all markers in one pass, so inserted text that contains a marker is
		// not replaced again.
		return StringUtils.replaceEach(htmlPage, origArr, replArr);
	}
}
