package com.norbera.common;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;

/**
 * Base of the remote schedule managers (ScheduleSyncManager for EP_ICS_MODE "Sync", IcsManager
 * otherwise): the ICS login state, kept per event in the settings, and the dialogs they share.
 */
public abstract class RemoteScheduleManager
{
	protected Activity activity;

	public RemoteScheduleManager(Activity activity)
	{
		this.activity = activity;
	}

	/** Brings the remote schedule up to date. */
	public abstract void Run();

	/** Forgets the sync state, so the next Run starts over. */
	public abstract void Reset();

	/** Called from the owning activity's onCreate; nothing to prepare in the base. */
	public void onCreate()
	{
	}

	/**
	 * The key includes the current confid, so each event keeps its own login flag. Switching
	 * events reads a different flag.
	 */
	private static String LoggedInKey()
	{
		return "urn:norbera:" + ApplicationData.GetCurrentConfid(null) + ":schedulesync:loggedin";
	}

	/**
	 * Counts as logged in only when the stored flag is set and an ICS user is stored that is
	 * neither empty nor "not set". Clearing the username alone is enough to read as logged out.
	 */
	public boolean IsLoggedIn(Activity activity)
	{
		String user = ApplicationData.GetUsername(activity, ApplicationData.ICS_USERNAME_PASSWORD_IDENTIFIER);
		return ApplicationData.GetSettingBool(LoggedInKey(), activity)
				&& user.length() > 0 && !user.equals("not set");
	}

	protected void SetLoggedIn(Activity activity, boolean loggedIn)
	{
		ApplicationData.SetSettingBool(LoggedInKey(), loggedIn, activity);
	}

	/** Asks before logging out; OK clears the ICS credentials and the sync state. */
	public void ConfirmLogout()
	{
		AlertDialog.Builder builder = new AlertDialog.Builder(activity);
		builder.setTitle(EPLocal.GetString(346));
		builder.setMessage(EPLocal.GetString(346) + "?");
		builder.setPositiveButton(EPLocal.GetString(82), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				// Credentials and the flag are cleared before Reset, so Reset already sees the
				// logged-out state.
				ApplicationData.SetUsername(activity, ApplicationData.ICS_USERNAME_PASSWORD_IDENTIFIER, "");
				ApplicationData.SetPassword(activity, ApplicationData.ICS_USERNAME_PASSWORD_IDENTIFIER, "");
				SetLoggedIn(activity, false);
				Reset();
			}
		});
		builder.setNegativeButton(EPLocal.GetString(13), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		builder.create().show();
	}

	/** An OK dialog with a message; may be called from any thread. */
	protected void Warning(final Activity activity, final String msg)
	{
		// Dialogs have to be built on the UI thread, so sync code on other threads can call this
		// directly.
		activity.runOnUiThread(new Runnable() {
			public void run() {
				AlertDialog.Builder builder = new AlertDialog.Builder(activity);
				builder.setMessage(msg);
				builder.setPositiveButton(EPLocal.GetString(82), new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});
				builder.create().show();
			}
		});
	}
}
