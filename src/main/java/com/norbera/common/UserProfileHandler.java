package com.norbera.common;

import android.content.Context;

/**
 * Listener of the user profile (UserProfile.Register): changed items and the result of a sync.
 */
public interface UserProfileHandler
{
	/**
	 * Called with the profile item that changed.
	 */
	public void UserProfileUpdate(Context context, UserProfileItem item);

	public void UserProfileSyncSuccess();

	/**
	 * Carries the error code and message of the failed sync.
	 */
	public void UserProfileSyncFailure(int errCode, String errMsg);
}
