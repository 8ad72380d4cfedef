/*
 * Run checks EP_ICS_ENABLED, builds the iCal schedule and hands it to an HttpPostFileUpload whose
 * callbacks come back to this object. Upload outcomes drive the logged-in flag and the login
 * dialog, and LoginOk calls Run again to retry with the new credentials. The handler is told
 * IcsManagerUpdated(false) as soon as Run passes the enabled check, before the background upload
 * finishes.
 */
package com.norbera.common;

import android.app.Activity;
import android.content.Context;
import android.util.Log;
import android.widget.Toast;

/**
 * Remote schedule for EP_ICS_MODE other than "Sync": after a schedule change it builds the
 * schedule as iCal text and, when uploading, posts it to EP_ICS_UPLOAD_URL with the ICS
 * credentials (asked for with a LoginDialog). Nothing is merged back, so the handler is told
 * IcsManagerUpdated(false).
 */
public class IcsManager extends RemoteScheduleManager implements HttpPostFileHandler, LoginDialogHandler
{
	private IcsManagerHandler handler;
	private boolean upload;
	private LoginDialog icsLoginDialog;

	public IcsManager(Activity activity, IcsManagerHandler handler, boolean upload)
	{
		super(activity);
		this.handler = handler;
		this.upload = upload;
		icsLoginDialog = new LoginDialog(activity, this, ApplicationData.ICS_USERNAME_PASSWORD_IDENTIFIER,
				ApplicationData.GetDefine(activity, "EP_ICS_USER_DLG_MSG"), "ep_addtoschedule");
	}

	@Override
	public boolean IsLoggedIn(Activity activity)
	{
		String user = ApplicationData.GetUsername(activity, ApplicationData.ICS_USERNAME_PASSWORD_IDENTIFIER);
		// This is the same logged-out test HttpPostFileUpload.Request applies to the ICS
		// identifier.
		return user.length() > 0 && !user.equals("not set");
	}

	@Override
	public void Run()
	{
		if (ApplicationData.GetDefine(activity, "EP_ICS_ENABLED").equals("Disabled")) {
			return;
		}
		if (upload && ApplicationData.isOnline(activity)) {
			String url = ApplicationData.GetDefine(activity, "EP_ICS_UPLOAD_URL").replace("localhost", "10.0.2.2");
			if (!url.equals("")) {
				String user = ApplicationData.GetUsername(activity, ApplicationData.ICS_USERNAME_PASSWORD_IDENTIFIER);
				AgendaTable agendaTable = (AgendaTable) ApplicationData.GetTable(activity, "agenda");
				String ics = ApplicationData.Get(activity).CreateICS_FromSchedule(activity, ApplicationData.GetUserProfile(), agendaTable,
						user, ApplicationData.GetDefine(activity, "EP_ORG_NAME"), ApplicationData.GetDefine(activity, "EP_PROJECT_NAME"), false, true);
				if (ics != null && !ics.equals("")) {
					HttpPostFileUpload post = new HttpPostFileUpload(url, ApplicationData.ICS_USERNAME_PASSWORD_IDENTIFIER, ics, "schedule", this);
					// With no stored user, Request calls HttpPostFileDisplayLogin, which shows the
					// dialog; LoginOk then runs the upload again.
					post.Request(url, activity, ApplicationData.ICS_USERNAME_PASSWORD_IDENTIFIER);
				}
			}
		}
		// Also reached when uploading is off, the device is offline, or the URL or iCal text is
		// empty.
		if (handler != null) handler.IcsManagerUpdated(false);
	}

	@Override
	public void Reset()
	{
		SetLoggedIn(activity, false);
	}

	@Override
	public void HttpPostFileReceived(Context context, String body)
	{
		if (ApplicationData.EP_DEBUG) Log.i("IcsManager", "Schedule uploaded: " + body);
	}

	@Override
	public void HttpPostFileUsernameCancel()
	{
	}

	@Override
	public void HttpPostFileDisplayLogin(String xmlData)
	{
		icsLoginDialog.Show();
	}

	@Override
	public void HttpPostFileSent()
	{
		// A successful send shows the stored credentials work, so the logged-in flag is set.
		SetLoggedIn(activity, true);
	}

	@Override
	public void HttpPostFileSentError(int status)
	{
		// 401 means the credentials were rejected, so the dialog asks again. Other statuses,
		// including -1 and -2, only get a general message.
		if (status == 401) {
			Toast.makeText(activity, EPLocal.GetString(87), Toast.LENGTH_LONG).show();
			icsLoginDialog.Show();
		} else {
			Toast.makeText(activity, EPLocal.GetString(378), Toast.LENGTH_LONG).show();
		}
	}

	@Override
	public void HttpPostFileReceivedError(int status)
	{
		if (ApplicationData.EP_DEBUG) Log.e("IcsManager", "No reply to the schedule upload: " + status);
	}

	@Override
	public void LoginCancel()
	{
		// The "not set" marker makes both IsLoggedIn and HttpPostFileUpload.Request treat the user
		// as logged out.
		ApplicationData.SetUsername(activity, ApplicationData.ICS_USERNAME_PASSWORD_IDENTIFIER, "not set");
	}

	@Override
	public void LoginOk(Context context, String username, String password)
	{
		Run();
	}
}
