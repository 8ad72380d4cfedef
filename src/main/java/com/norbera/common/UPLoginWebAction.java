/*
 * Handles the login form submitted from a web view page and the login's result. ActionSubmitDict
 * stores the submitted JSON and its urn, then posts mRunInUI to the UI thread. The runnable either
 * sends the user to a switch-user page, when a different user name was stored before, or saves the
 * credentials, registers this object with the user profile and starts the login. The profile then
 * calls UserProfileSyncFailure or UserProfileSyncSuccess, which unregister this object and load
 * the login page with an error key or the success page. ReplaceInPage fills the page's ##...##
 * placeholders and builds its jQuery onready script from the error key, the option and
 * configuration defines.
 */
package com.norbera.common;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang3.StringEscapeUtils;
import org.apache.commons.lang3.StringUtils;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Subclasses can override LoginUrl, LoginUrn, LoginNoThanks and DisplayCancel to change which
 * pages load and whether cancel is shown; the rest of the flow uses these methods rather than
 * literals.
 */
public class UPLoginWebAction extends EPWebActionHandler implements UserProfileHandler {
	/**
	 * Name read from the submitted JSON by mRunInUI and written to the profile by
	 * UserProfileSyncSuccess, so it carries state between the two; a missing "username" key leaves
	 * the previous value.
	 */
	String user = "";
	/**
	 * Only stored and returned through SetResetOnCancel and ResetOnCancel; nothing else in this
	 * class reads it.
	 */
	boolean resetOnCancel = false;
	/**
	 * Set by ActionSubmitDict before mRunInUI is posted, so the runnable always sees the
	 * submission that scheduled it.
	 */
	JSONObject jsonObj = null;
	String urn = null;
	// Keys saved in the user profile as system priv items under "uplogin":
	// kickoff - nothanks, login or empty
	// status - loggedout or loggedin
	// user - user name
	final Runnable mRunInUI = new Runnable () {
		public void run() {
			// When offline, the login page reloads with CreateErrorString(""), which is "" here or
			// "hide_cancel" when a subclass hides cancel.
			if (ApplicationData.isOnline(epWebActivity) == true) {
				// Any urn other than LoginUrn() does nothing while online.
				if ((urn != null) && (urn.equals(LoginUrn()) == true)) {
					String pass = null;
					try {
						// If a key is missing, the exception is logged and pass stays null (and
						// user keeps its old value), which the check further down uses to skip
						// storing credentials.
						user = jsonObj.getString("username");
						pass = jsonObj.getString("password");
					} catch (JSONException e) { if (ApplicationData.EP_DEBUG) Log.e("UPLoginWebAction", "JSONException: " + e.getLocalizedMessage()); }
					UserProfile up = ApplicationData.GetUserProfile();
					UserProfileItem upData = up.GetItem("system", "uplogin", "user");
					// Example: stored "ann" and submitted "bob" takes the switch-user branch; a
					// stored "" or "bob" logs in directly.
					if ((upData != null) && (upData.GetVal().equals("") == false) &&
			    		(upData.GetVal().equals(user) == false)) {
						// No login starts on this branch, so the activity indicator is stopped
						// here rather than by a callback.
						epWebActivity.StopActivityIndicator();
						ApplicationData.SetUsername(epWebActivity, "urn:norbera:udent:userprofile", user);
						ApplicationData.SetPassword(epWebActivity, "urn:norbera:udent:userprofile", pass);
						// The switch page gets the "error_unsaved" key when the profile holds any
						// items, otherwise no key.
						if (up.GetUserProfileItems() > 0) {
							epWebActivity.RequestLoadURN("urn:norbera:all:webview:link:login_switchuser.html", "error_unsaved");
						} else {
							epWebActivity.RequestLoadURN("urn:norbera:all:webview:link:login_switchuser.html", "");
						}
					} else {
						// Stored credentials are only overwritten when both values were read;
						// otherwise the earlier ones stay.
						if (user != null && pass != null) {
							ApplicationData.SetUsername(epWebActivity, "urn:norbera:udent:userprofile", user);
							ApplicationData.SetPassword(epWebActivity, "urn:norbera:udent:userprofile", pass);
						}
						// Registers before starting the login so the UserProfileHandler callbacks
						// below reach this instance; each callback unregisters it.
						up.Register(UPLoginWebAction.this);
						up.Login(epWebActivity);
						epWebActivity.RequestLoadURN("urn:norbera:all:webview:link:login_loggingin.html", "");
					}
				}
			} else {
				epWebActivity.RequestLoadURN(LoginUrl(), CreateErrorString(""));
			}
		}
	};

	/**
	 * Option string passed in by the creator; ReplaceInPage calls equals on it, so it must not be
	 * null.
	 */
	protected String opt = null;

	UPLoginWebAction(String error, String option) {
		super(error);
		opt = option;
	}

    public void UserProfileUpdate(Context ctx, UserProfileItem item) {
    }
	
	/**
	 * Ignores the urn argument and always returns the same localized text followed by " ...".
	 */
	public String GetRunningMessage(String urn) {
		return EPLocal.GetString(382) + " ...";
	}
	
	protected String LoginUrl() {
		return "urn:norbera:all:webview:link:login_login.html";
	}
	
	protected String NoInternetUrl() {
		return "urn:norbera:all:webview:link:page_nointernet.html";
	}
	
	protected String LoginUrn() {
		return "urn:norbera:all:webview:action:ep_up_login";
	}

	protected String LoginNoThanks() {
		return "urn:norbera:all:webview:link:login_nothanks.html";
	}

	public void Resume() {
		if (epWebActivity != null) {
			// Reloads the current page with the handler's error key; nothing happens while
			// epWebActivity is null.
			epWebActivity.LoadURN(epWebActivity.GetUrl(), error);
		}
	}
	
	/**
	 * With external auth enabled, the first cancel records kickoff "nothanks", loads the no-thanks
	 * page and returns false to block the cancel; a second cancel finds "nothanks" and returns
	 * true. The activity must be an EPWebActivity because of the cast.
	 */
	public boolean CancelActionRequested(Activity activity) {
		boolean bNoThanks = false;
		UserProfile up = ApplicationData.GetUserProfile();
		UserProfileItem userProfileItem = up.GetItem("system", "uplogin", "kickoff");
		if ((userProfileItem != null) && (userProfileItem.GetVal().equals("nothanks") == true)) {
			bNoThanks = true;
		}
		boolean allowCancel = true;
		if ((ApplicationData.GetDefine(epWebActivity, "EP_CONNECT_EXTERNAL_AUTH_ENABLED").equals("true") == true) &&
			(bNoThanks == false)) {
			up.AddWithPerm("priv", "system", "uplogin", "kickoff", "0", "store", "nothanks");
			((EPWebActivity)activity).RequestLoadURN(LoginNoThanks(), "");
			allowCancel = false;
		} else {
			allowCancel = true;
		}
		return allowCancel;
	}
	
	protected boolean DisplayCancel() {
		return true;
	}

	public void SetResetOnCancel(boolean val) { resetOnCancel = val; }

	public boolean ResetOnCancel() { return resetOnCancel; }

	/**
	 * Example with DisplayCancel() false: "" becomes "hide_cancel" and "error_server" becomes
	 * "error_server:hide_cancel"; with the base DisplayCancel() the key is returned unchanged.
	 */
	protected String CreateErrorString(String errorKey) {
		if (DisplayCancel() == false) {
			if (errorKey.length() == 0) {
				errorKey = "hide_cancel";
			} else {
				errorKey = errorKey + ":hide_cancel";
			}
		}
		return errorKey;
	}

	public void UserProfileSyncFailure(int errCode,String errMsg) {
		if (ApplicationData.EP_DEBUG) Log.i("UPLoginWebAction", "UserProfileSyncFailure: " + errCode + ", " + errMsg);
		UserProfile up = ApplicationData.GetUserProfile();
		up.UnRegister(this);
		epWebActivity.StopActivityIndicator();
		// Kickoff is set to "login" whatever the error code, then the code selects which error key
		// the login page shows.
		up.AddWithPerm("priv", "system", "uplogin", "kickoff", "0", "store", "login");

		if (errCode == 1035) {
			epWebActivity.RequestLoadURN(LoginUrl(), CreateErrorString("error_server"));
		} else if (errCode == 1001) {
			epWebActivity.RequestLoadURN(LoginUrl(), CreateErrorString("error_invalid_user"));
		} else if (errCode == 1004) {
			// Codes 1004 and 1002 choose their key by the external auth define; for 1002 with
			// external auth, the key also depends on whether external password reset is enabled.
			if (ApplicationData.GetDefine(epWebActivity, "EP_CONNECT_EXTERNAL_AUTH_ENABLED").equals("true")) {
				epWebActivity.RequestLoadURN(LoginUrl(), CreateErrorString("error_inactive_user"));
			} else {
				epWebActivity.RequestLoadURN(LoginUrl(), CreateErrorString("error_inactive_user_resend"));
			}
		} else if (errCode == 1011) {
			epWebActivity.RequestLoadURN(LoginUrl(), CreateErrorString("error_invalid_time"));
		} else if (errCode == 1002) {
			if (ApplicationData.GetDefine(epWebActivity, "EP_CONNECT_EXTERNAL_AUTH_ENABLED").equals("true")) {
				if (ApplicationData.GetDefine(epWebActivity, "EP_EXTERNAL_PASSWORD_RESET_ENABLED").equals("true")) {
					epWebActivity.RequestLoadURN(LoginUrl(), CreateErrorString("error_invalid_pass"));
				} else {
					epWebActivity.RequestLoadURN(LoginUrl(), CreateErrorString("error_invalid_pass_only"));
				}
			} else {
				epWebActivity.RequestLoadURN(LoginUrl(), CreateErrorString("error_invalid_pass"));
			}
		} else if (errCode == 1003) {
			epWebActivity.RequestLoadURN(LoginUrl(), CreateErrorString("error_userpass_not_set"));
		} else if (errCode == 1010) {
			epWebActivity.RequestLoadURN(LoginUrl(), CreateErrorString("error_timeout"));
		} else if (errCode == 1005) {
			epWebActivity.RequestLoadURN(LoginUrl(), CreateErrorString("error_auth"));
		} else {
            // Any other code falls back to the "error_server" key.
            epWebActivity.RequestLoadURN(LoginUrl(), "error_server");
		}
	}
	public void UserProfileSyncSuccess() {
		if (ApplicationData.EP_DEBUG) Log.i("UPLoginWebAction", "UserProfileSyncSuccess");
		UserProfile up = ApplicationData.GetUserProfile();
		up.UnRegister(this);
		// Records status, the user name read in mRunInUI and kickoff "nothanks", then syncs the
		// profile before the success page loads.
		up.AddWithPerm("priv", "system", "uplogin", "status", "0", "store", "loggedin");
		up.AddWithPerm("priv", "system", "uplogin", "user", "0", "store", user);
		up.AddWithPerm("priv", "system", "uplogin", "kickoff", "0", "store", "nothanks");
		up.Sync(epWebActivity, "disc");
		epWebActivity.StopActivityIndicator();

		epWebActivity.RequestLoadURN("urn:norbera:all:webview:link:login_success.html", CreateErrorString(""));
	}
	public String ReplaceInPage(Activity activity, String htmlPage) {
		String username = ApplicationData.GetUsername(activity, "urn:norbera:udent:userprofile");
		String password = ApplicationData.GetPassword(activity, "urn:norbera:udent:userprofile");
		String EP_APP_NAME = ApplicationData.GetDefine(activity, "EP_APP_NAME");
		// orig and repl are parallel lists: each placeholder must be added together with its
		// replacement, in the same order, because replaceEach pairs them by index.
		List<String> orig = new ArrayList<String>();
		List<String> repl = new ArrayList<String>();
		String resetPasswordCaption = EPLocal.GetString(430);
		orig.add("##EP_APP_NAME##"); repl.add(EP_APP_NAME);
		orig.add("##USERNAME##");
		// Only the stored username and password are HTML-escaped; defines and localized strings
		// are inserted as they are.
		repl.add(StringEscapeUtils.escapeHtml4(username));
		orig.add("##PASSWORD##");
		repl.add(StringEscapeUtils.escapeHtml4(password));
		orig.add("##EP_USERPROFILE_USERNAME_HINT##");
		repl.add(ApplicationData.GetDefine(activity, "EP_USERPROFILE_USERNAME_HINT"));
		orig.add("##EP_USERPROFILE_LOGIN_DESCRIPTION##");
		repl.add(ApplicationData.GetDefine(activity, "EP_USERPROFILE_LOGIN_DESCRIPTION"));
		orig.add("##TITLE##");
		repl.add(EPLocal.GetString(394));
		orig.add("##USERNAMELABEL##");
		repl.add(EPLocal.GetString(133));
		orig.add("##PWORDLABEL##");
		repl.add(EPLocal.GetString(85));
		orig.add("##CANCEL##");
		repl.add(EPLocal.GetString(13));
		orig.add("##CLOSE##");
		repl.add(EPLocal.GetString(412));
		orig.add("##YOUMUSTAGREE##");
		repl.add(EPLocal.GetString(413));
		orig.add("##NONETTRYAGAIN##");
		repl.add(EPLocal.GetString(55));
		orig.add("##LOGGEDOUT##");
		repl.add(EPLocal.GetString(414));
		orig.add("##USERDATADELETED##");
		repl.add(EPLocal.GetString(415));
		orig.add("##ACCTNOTYETACTIVE##");
		repl.add(EPLocal.GetString(416));
		orig.add("##RESENDACTIVATION##");
		repl.add(EPLocal.GetString(417));
		orig.add("##INVALIDUSERNAME##");
		repl.add(EPLocal.GetString(418));
		orig.add("##INVALIDPASSWORD##");
		repl.add(EPLocal.GetString(419));
		orig.add("##INVALIDLOGIN##");
		repl.add(EPLocal.GetString(420));
		orig.add("##USERNAMEPWORDNOTSET##");
		repl.add(EPLocal.GetString(421));
		orig.add("##TIMEOUTTRYLATER##");
		repl.add(EPLocal.GetString(422));
		orig.add("##INVALIDDEVICETIME##");
		repl.add(EPLocal.GetString(423));
		orig.add("##SERVERERROR##");
		repl.add(EPLocal.GetString(424));
		orig.add("##AUTHERROR##");
		repl.add(EPLocal.GetString(6));
		orig.add("##EMAILREGISTERED##");
		repl.add(EPLocal.GetString(425));
		orig.add("##LOGINNOTREGISTERED##");
		repl.add(EPLocal.GetString(426));
		orig.add("##ENTERVALID##");
		repl.add(EPLocal.GetString(427));
		orig.add("##REGISTER##");
		repl.add(EPLocal.GetString(401));
		orig.add("##NOW##");
		repl.add(EPLocal.GetString(81));
		orig.add("##FORGOTPASS##");
		repl.add(EPLocal.GetString(429));
		orig.add("##PLEASEACCEPT##");
		repl.add(EPLocal.GetString(431));
		orig.add("##IACCEPT##");
		repl.add(EPLocal.GetString(432));
		orig.add("##SVCAGREEMENT##");
		repl.add(EPLocal.GetString(433));
		orig.add("##AND##");
		repl.add(EPLocal.GetString(370));
		orig.add("##PRIVACYPOLICY##");
		repl.add(EPLocal.GetString(434));
		orig.add("##SUBMIT##");
		repl.add(EPLocal.GetString(116));
		// Collects jQuery statements that are placed into the page at ##ONREADY##.
		String onready = "";
		// The error key is used as a CSS class selector. Of a composite key such as
		// "error_server:hide_cancel" the handler keeps only "error_server" (EPWebActionHandler).
		if (error.length() > 0) onready = "$('." + error + "').show();";
		String authEnabled = ApplicationData.GetDefine(activity, "EP_CONNECT_EXTERNAL_AUTH_ENABLED");
		if (authEnabled.equals("true") == true) {
			String extRegEnabled = ApplicationData.GetDefine(activity, "EP_USERPROFILE_EXTERNAL_REGISTRATION_ENABLED");
			if (extRegEnabled.equals("true") == true) {
				String regUrl = ApplicationData.GetDefine(activity, "EP_USERPROFILE_REGISTRATION_URL");
				// The page's registration link urn is replaced by the configured external
				// registration URL.
				orig.add("urn:norbera:all:webview:link:login_registration.html"); repl.add(regUrl);
				onready = onready + "$('.display_register').show();";
			} else {
				onready = onready + "$('.display_register').hide();";
			}
			String resetPasswordExtAuthEnabled = ApplicationData.GetDefine(activity, "EP_EXTERNAL_PASSWORD_RESET_ENABLED");
			if (resetPasswordExtAuthEnabled.equals("true") == true) {
				String extResetUrl = ApplicationData.GetDefine(activity, "EP_EXTERNAL_PASSWORD_RESET_URL");
				String resetHref = "href=\"";
				resetHref = resetHref + extResetUrl;
				resetHref = resetHref + "\"";
				// This search string must match the page's reset link markup exactly; it is
				// swapped for a plain href to the external reset URL.
				orig.add("href=\"javascript:void(0)\" onclick=\"javascript:return SendResetEmail();\"");
				repl.add(resetHref);
				onready = onready + "$('.display_pass_reset').show();";
				String tempCaption = ApplicationData.GetDefine(activity, "EP_EXTERNAL_PASSWORD_RESET_CAPTION");
				// The configured caption replaces the localized one only when it is non-empty.
				if (tempCaption.length() > 0) resetPasswordCaption = tempCaption;
			} else {
				onready = onready + "$('.display_pass_reset').hide();";
				onready = onready + "$('.error_invalid_pass').hide();";
			}
			onready = onready + "$('.display_acceptpolicy').show();";
		} else {
			// The register link stays hidden for the "display_cancel_reset" and "hide_cancel"
			// options and is shown for any other option.
			if ((opt.equals("display_cancel_reset")) || (opt.equals("hide_cancel"))) {
				/* nop */
			} else {
				onready = onready + "$('.display_register').show();";
			}
			if (error.equals("error_invalid_pass")) {
				onready = onready + "$('.display_pass_reset').show();";
			}
		}
		orig.add("##RESETPASS##");
        // Holds the localized caption unless the external reset branch above replaced it.
        repl.add(resetPasswordCaption);					// EP_EXTERNAL_PASSWORD_RESET_CAPTION
		if (opt.equals("display_cancel_reset") == true) {
			onready = onready + "$('.display_cancel_reset').show();";
			onready = onready + "$('.display_cancel').hide();";
		} else {
			onready = onready + "$('.display_cancel_reset').hide();";
			if (DisplayCancel() == true) {
				onready = onready + "$('.display_cancel').show();";
			} else {
				// With cancel hidden, the page's login action urn is replaced by LoginUrn(), so a
				// subclass's own urn is submitted and matched in mRunInUI.
				orig.add("urn:norbera:all:webview:action:ep_up_login"); repl.add(LoginUrn());
				onready = onready + "$('.display_cancel').hide();";
			}
		}
		orig.add("##CASE_SENSITIVE##");
		// Both placeholders are added before the branch, so each branch must add exactly two
		// replacements in this order.
		orig.add("##CASE_SENSITIVE_BOOLEAN##");
		if (ApplicationData.GetDefine(activity, "EP_CONNECT_LOGIN_CASE_SENSITIVE").equals("true")) {
			repl.add("");
			repl.add("false");
		} else {
			repl.add("style=\"text-transform:lowercase\"");
			repl.add("true");
		}
		// Added last so the onready script holds every statement built above.
		orig.add("##ONREADY##");
		repl.add(onready);
		String[] origArr = orig.toArray(new String[0]);
		String[] replArr = repl.toArray(new String[0]);
		// replaceEach makes one pass and does not search inserted text again, so replacements
		// containing "##" or urns are left as they are.
		htmlPage = StringUtils.replaceEach(htmlPage, origArr, replArr);
		return htmlPage;
	}

	public boolean ActionSubmitDict(JSONObject json, EPWebActivity webActivity) {
		epWebActivity = webActivity;
		// A missing "urn" key is logged and leaves urn unchanged, so the runnable may act on an
		// earlier urn or do nothing while it is null.
		jsonObj = json;
		try {
			urn = jsonObj.getString("urn");
		} catch (JSONException e) { if (ApplicationData.EP_DEBUG) Log.e("UPLoginWebAction", "JSONException: " + e.getLocalizedMessage()); }
		epWebActivity.runOnUiThread(mRunInUI);
		return false;
	}
}
