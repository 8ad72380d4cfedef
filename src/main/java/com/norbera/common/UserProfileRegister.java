package com.norbera.common;

import android.app.Activity;
import android.os.AsyncTask;

import java.util.Map;

/**
 * Creates a user-profile account on the profile server; the result reaches the handler
 * (UserProfileRegisterSuccess, or UserProfileRegisterFailure with the server's 50xx code).
 */
public class UserProfileRegister
{
	private Activity activity;

	public UserProfileRegister(Activity activity)
	{
		this.activity = activity;
	}

	/** Sends the registration; true when the request was started. */
	public boolean Register(String email, String pass, String pass2, String first, String last, UserProfileRegisterHandler handler)
	{
		new AsyncTask<Void, Void, Map<String, String>>() {
			@Override
			protected Map<String, String> doInBackground(Void... params)
			{
				// Runs off the UI thread; the fields follow as name and value pairs.
				return UserProfile.Post(activity, "register", "username", email, "password", pass, "password_confirm", pass2,
						"name_first", first, "name_last", last);
			}

			@Override
			protected void onPostExecute(Map<String, String> answer)
			{
				// onPostExecute runs on the UI thread. Code 0 means success; any other code is
				// passed on.
				int code = Integer.parseInt(answer.get("code"));
				if (code == 0) handler.UserProfileRegisterSuccess();
				else handler.UserProfileRegisterFailure(code, answer.containsKey("msg") ? answer.get("msg") : "");
			}
		}.execute();
		// Always true; success or failure reaches only the handler.
		return true;
	}
}
