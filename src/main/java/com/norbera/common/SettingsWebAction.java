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
 * in / out of the user profile. The schedule dialog, the profile button, the credential fields
 * and Resume are those of EPOSOSettingsWebAction.
 */
public class SettingsWebAction extends EPOSOSettingsWebAction
{
	SettingsWebAction(String error) {
		super(error);
	}

	/**
	 * Fills the stored user of each service and the profile button label (log in or log out).
	 */
	@Override
	public String ReplaceInPage(Activity act, String html)
	{
		UserProfile up = ApplicationData.GetUserProfile();
		UserProfileItem upData = up.GetItem("system", "uplogin", "status");
		// A missing profile item, or any status other than "loggedin", counts as logged out.
		boolean bLoggedIn = (upData != null) && upData.GetVal().equals("loggedin");

		String[] origArr = { "##TITLE##", "##TWITTER_USER##", "##ICS_USER##", "##SLIDE_USER##", "##PDF_USER##",
							 "##UP_USER##", "##UP_BUTTON_LABEL##" };
		// The entries pair with origArr by position, and replaceEach needs both arrays to be the
		// same length. Usernames are HTML-escaped because they are placed in the page markup.
		String[] replArr = { EPLocal.GetString(108),
							 StringEscapeUtils.escapeHtml4(ApplicationData.GetUsername(act, "urn:norbera:udent:twitter")),
							 StringEscapeUtils.escapeHtml4(ApplicationData.GetUsername(act, "urn:norbera:udent:ics")),
							 StringEscapeUtils.escapeHtml4(ApplicationData.GetUsername(act, "urn:norbera:udent:xpub")),
							 StringEscapeUtils.escapeHtml4(ApplicationData.GetUsername(act, "urn:norbera:udent:pdf")),
							 bLoggedIn ? StringEscapeUtils.escapeHtml4(ApplicationData.GetUsername(act, "urn:norbera:udent:userprofile")) : "",
							 bLoggedIn ? EPLocal.GetString(346) : EPLocal.GetString(345) };
		// replaceEach makes one pass, so replacement text that contains a placeholder is left as
		// it is.
		return StringUtils.replaceEach(html, origArr, replArr);
	}

	/**
	 * As the one sign-on page, and after OK the page is reloaded to show the new user.
	 */
	@Override
	public void onClick(View v)
	{
		// Only the dialog's OK and Cancel buttons are handled here.
		if (v.getTag().equals("user:ok") || v.getTag().equals("user:cancel"))
		{
			super.onClick(v);
			// Show the new user on the page
			if (v.getTag().equals("user:ok"))
				epWebActivity.LoadPage();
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
		// identifier and the edit fields are replaced each time a dialog opens. badgeEdit is null
		// because this dialog has no badge field.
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
	 * Runs one settings action; false for a URN this page does not know.
	 */
	private boolean DoAction(String actionUrn)
	{
		// A null URN counts as unknown.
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
		// The dialogs of the action are built on this activity, so it is stored first.
		epWebActivity = webActivity;
		return DoAction(actionUrn);
	}

	@Override
	public boolean ActionSubmitDict(JSONObject obj, EPWebActivity callbackActivity)
	{
		epWebActivity = callbackActivity;
		try
		{
			// If "urn" is missing, urn keeps its previous value.
			urn = obj.getString("urn");
		}
		catch (JSONException e)
		{
			if (ApplicationData.EP_DEBUG)
				Log.e("SettingsWebAction", "JSONException: " + e.getLocalizedMessage());
		}
		// The action shows dialogs, so it runs on the UI thread.
		epWebActivity.runOnUiThread(mRunInUI);
		// Returns false whatever the action does, since it runs later on the UI thread.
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
}
