package com.norbera.common;

import android.content.Context;

/**
 * Told when AdData has read ad.xml or when no ad data could be read.
 */
public interface AdDataHandler
{
	public void AdDataUpdate( Context context );

	/**
	 * Unlike AdDataUpdate, no context is passed on failure.
	 */
	public void AdDataUpdateFailed();
}
