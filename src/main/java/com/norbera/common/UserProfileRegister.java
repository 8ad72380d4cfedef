package com.norbera.common;

import android.app.Activity;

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
		// GAP: J32
		return false;
	}
}
