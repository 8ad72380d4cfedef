package com.norbera.common;

import android.app.Activity;
import android.app.AlertDialog;
import android.util.Log;
import android.view.View;
import android.widget.EditText;

import org.apache.commons.lang3.StringEscapeUtils;
import org.apache.commons.lang3.StringUtils;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Settings page used when one sign-on is off (page_settings.html): shows the user stored for each
 * service and lets the user change the Twitter, schedule (ICS), slide and PDF credentials, or log
 * in / out of the user profile.
 */
public class SettingsWebAction extends EPWebActionHandler implements View.OnClickListener
{
	protected EditText badgeEdit = null;
	protected EditText userEdit = null;
	protected EditText passEdit = null;
	protected AlertDialog.Builder builder;
	protected AlertDialog alertDialog;
	protected String identifier;
	String urn = null;

	SettingsWebAction(String error) {
		super(error);
	}

	@Override
	public String GetRunningMessage(String actionName)
	{
		return EPLocal.GetString(108) + " ...";
	}

	/**
	 * Fills the stored user of each service and the profile button label (log in or log out).
	 */
	@Override
	public String ReplaceInPage(Activity act, String html)
	{
		UserProfile up = ApplicationData.GetUserProfile();
		UserProfileItem upData = up.GetItem("system", "uplogin", "status");
		boolean bLoggedIn = (upData != null) && upData.GetVal().equals("loggedin");

		String[] origArr = { "##TITLE##", "##TWITTER_USER##", "##ICS_USER##", "##SLIDE_USER##", "##PDF_USER##",
							 "##UP_USER##", "##UP_BUTTON_LABEL##" };
		String[] replArr = { EPLocal.GetString(108),
							 StringEscapeUtils.escapeHtml4(ApplicationData.GetUsername(act, "urn:norbera:udent:twitter")),
							 StringEscapeUtils.escapeHtml4(ApplicationData.GetUsername(act, "urn:norbera:udent:ics")),
							 StringEscapeUtils.escapeHtml4(ApplicationData.GetUsername(act, "urn:norbera:udent:xpub")),
							 StringEscapeUtils.escapeHtml4(ApplicationData.GetUsername(act, "urn:norbera:udent:pdf")),
							 bLoggedIn ? StringEscapeUtils.escapeHtml4(ApplicationData.GetUsername(act, "urn:norbera:udent:userprofile")) : "",
							 bLoggedIn ? EPLocal.GetString(346) : EPLocal.GetString(345) };
		return StringUtils.replaceEach(html, origArr, replArr);
	}

	@Override
	public void onClick(View v)
	{
		if (v.getTag().equals("user:ok"))
		{
			// A badge ID with no password is stored as the username; otherwise the username field
			// is used.
			if ((badgeEdit != null) && (badgeEdit.getText().toString().length() > 0) &&
					((passEdit == null) || (passEdit.getText().toString().length() == 0)))
			{
				ApplicationData.SetUsername(epWebActivity, identifier, badgeEdit.getText().toString());
			}
			else
				ApplicationData.SetUsername(epWebActivity, identifier, userEdit.getText().toString());

			if (passEdit != null)
				ApplicationData.SetPassword(epWebActivity, identifier, passEdit.getText().toString());
			else
				ApplicationData.SetPassword(epWebActivity, identifier, "");

			alertDialog.dismiss();
			// Show the new user on the page
			epWebActivity.LoadPage();
		}
		else if (v.getTag().equals("user:cancel"))
		{
			alertDialog.dismiss();
		}
		else if (ApplicationData.EP_DEBUG)	// Should never get here
		{
			Log.e("SettingsWebAction", "Invalid tag");
		}
	}

	/**
	 * Username/password dialog for one credentials identifier.
	 */
	void ShowUsernameDialog(String id, String title)
	{
		identifier = id;
		String user = ApplicationData.GetUsername(epWebActivity, identifier);
		String pass = ApplicationData.GetPassword(epWebActivity, identifier);
		builder = new AlertDialog.Builder(epWebActivity);
		userEdit = new EditText(epWebActivity);
		userEdit.setText(user);
		passEdit = new EditText(epWebActivity);
		passEdit.setText(pass);
		badgeEdit = null;
		View v = NorbeRaViewFactory.CreateUsernameDialogView(epWebActivity, this, "tab_ideafactory_sta_sel", title, "", null, null, userEdit, passEdit);
		builder.setView(v);
		alertDialog = builder.create();
		alertDialog.show();
	}

	/**
	 * Schedule (ICS) credentials: username and password, a badge ID, or both, as EP_ICS_LOGIN_TYPE
	 * says.
	 */
	void ShowScheduleSettings()
	{
		identifier = "urn:norbera:udent:ics";
		String user = ApplicationData.GetUsername(epWebActivity, identifier);
		String pass = ApplicationData.GetPassword(epWebActivity, identifier);
		builder = new AlertDialog.Builder(epWebActivity);
		String badgeHint = ApplicationData.GetDefine(epWebActivity, "EP_ICS_USER_DLG_ID_HINT");
		String subTitle = ApplicationData.GetDefine(epWebActivity, "EP_ICS_USER_DLG_SUBTITLE");
		String loginType = ApplicationData.GetDefine(epWebActivity, "EP_ICS_LOGIN_TYPE");

		if (loginType.contains("Username"))
		{
			userEdit = new EditText(epWebActivity);
			if (user.length() > 0)
				userEdit.setText(user);
			passEdit = new EditText(epWebActivity);
			passEdit.setText(pass);
		}
		else
		{
			userEdit = null;
			passEdit = null;
		}

		if (loginType.contains("ID"))
		{
			badgeEdit = new EditText(epWebActivity);
			// A saved user with no password is a badge ID.
			if (pass.length() == 0)
				badgeEdit.setText(user);
		}
		else
		{
			badgeEdit = null;
		}

		String userMsg = ApplicationData.GetDefine(epWebActivity, "EP_ICS_USER_DLG_MSG");
		View v = NorbeRaViewFactory.CreateUsernameDialogView(epWebActivity, this, "ep_addtoschedule", userMsg, subTitle, badgeHint, badgeEdit, userEdit, passEdit);
		builder.setView(v);
		alertDialog = builder.create();
		alertDialog.show();
	}

	/**
	 * Logged in: the logout page; otherwise the login page, or the no-internet page when offline.
	 */
	void upButtonPressed(Activity activity)
	{
		UserProfile up = ApplicationData.GetUserProfile();
		UserProfileItem upData = up.GetItem("system", "uplogin", "status");

		if ((upData != null) && (upData.GetVal().equals("loggedin")))
		{
			NorbeRaLaunchFactory.LaunchEPWebActivity(activity, "urn:norbera:all:webview:link:login_logout.html", "");
		}
		else
		{
			if (ApplicationData.isOnline(activity))
				NorbeRaLaunchFactory.LaunchEPWebActivity(activity, "urn:norbera:all:webview:link:login_login.html", "");
			else
				NorbeRaLaunchFactory.LaunchEPWebActivity(activity, "urn:norbera:all:webview:link:page_nointernet.html", "");
		}
	}

	/**
	 * Runs one settings action; false for a URN this page does not know.
	 */
	private boolean DoAction(String actionUrn)
	{
		boolean bDone = true;
		if (actionUrn == null)
			bDone = false;
		else if (actionUrn.equals("urn:norbera:all:webview:action:ep_twitter_settings"))
			ShowUsernameDialog("urn:norbera:udent:twitter", EPLocal.GetString(230));
		else if (actionUrn.equals("urn:norbera:all:webview:action:ep_ics_settings"))
			ShowScheduleSettings();
		else if (actionUrn.equals("urn:norbera:all:webview:action:ep_slide_settings"))
			ShowUsernameDialog("urn:norbera:udent:xpub", EPLocal.GetString(230));
		else if (actionUrn.equals("urn:norbera:all:webview:action:ep_pdf_settings"))
			ShowUsernameDialog("urn:norbera:udent:pdf", EPLocal.GetString(230));
		else if (actionUrn.equals("urn:norbera:all:webview:action:ep_up_settings"))
			upButtonPressed(epWebActivity);
		else
			bDone = false;
		// Always stopped, so a running message started for the action goes away.
		epWebActivity.StopActivityIndicator();
		return bDone;
	}

	@Override
	public boolean Action(String actionUrn, EPWebActivity webActivity)
	{
		epWebActivity = webActivity;
		return DoAction(actionUrn);
	}

	@Override
	public boolean ActionSubmitDict(JSONObject obj, EPWebActivity callbackActivity)
	{
		epWebActivity = callbackActivity;
		try
		{
			urn = obj.getString("urn");
		}
		catch (JSONException e)
		{
			if (ApplicationData.EP_DEBUG)
				Log.e("SettingsWebAction", "JSONException: " + e.getLocalizedMessage());
		}
		epWebActivity.runOnUiThread(mRunInUI);
		return false;
	}

	final Runnable mRunInUI = new Runnable()
	{
		@Override
		public void run()
		{
			DoAction(urn);
		}
	};

	@Override
	public void Resume()
	{
		super.Resume();

		// Reloading on resume shows credentials or a login state changed while the page was away.
		if (epWebActivity != null)
			epWebActivity.LoadPage();
	}
}
