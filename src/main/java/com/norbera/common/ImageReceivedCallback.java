package com.norbera.common;

import android.app.Activity;

/**
 * Told when an image has been loaded; the ImageDisplayer sets it on its view when run on the UI
 * thread.
 */
public interface ImageReceivedCallback
{
	/**
	 * The activity supplies runOnUiThread, which the displayer needs because it sets a view.
	 */
	public void onImageReceived( Activity activity, ImageDisplayer imageDisplayer );
}
