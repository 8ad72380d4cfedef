package com.norbera.common;

import android.graphics.Bitmap;
import android.widget.ImageView;

/**
 * Made on an image-loading thread with a decoded picture and its target view; run on the UI
 * thread (Activity.runOnUiThread) it puts the picture into the view.
 */
public class ImageDisplayer implements Runnable
{
	private Bitmap bitmap = null;
	private ImageView imageView = null;

	public ImageDisplayer(Bitmap bitmap, ImageView imageView)
	{
		this.bitmap = bitmap;
		this.imageView = imageView;
	}

	public ImageView GetCurrentImageView()
	{
		return imageView;
	}

	@Override
	public void run()
	{
		// This touches the view, so run it only on the UI thread. A null bitmap clears the view.
		imageView.setImageBitmap(bitmap);
	}
}
