package com.norbera.common;

import android.content.Context;

/**
 * Told when TwitterData has new tweets or when fetching them failed.
 */
public interface TwitterDataHandler
{
	/**
	 * Called once a download or stored copy parsed into tweets.
	 */
	public void TwitterDataUpdate( Context context );

	public void TwitterDataUpdateFailed();
}
