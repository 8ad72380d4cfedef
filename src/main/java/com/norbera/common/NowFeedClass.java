package com.norbera.common;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Base of the Now and search feeds: keeps the owning activity and handler, runs a one-shot timer
 * that calls TimerUpdate, and tells the handler when the feed's rows change.
 */
public abstract class NowFeedClass
{
	protected NowFeedHandler nowFeedHandler = null;
	protected Activity feedActivity = null;

	/**
	 * Bound to the main looper, so TimerUpdate runs on the UI thread whichever thread started the
	 * timer.
	 */
	private Handler timerHandler = new Handler( Looper.getMainLooper() );
	private int timerInterval = 0;
	private boolean bTimerRunning = false;
	private boolean bTimerPaused = false;
	private boolean bInUse = false;

	// Calls TimerUpdate once; subclasses restart the timer from there when they want to repeat.
	private Runnable timerTask = new Runnable() {
		public void run() {
			// Cleared first, so a TimerStart from inside TimerUpdate leaves the timer marked as
			// running.
			bTimerRunning = false;
			bInUse = true;
			try {
				TimerUpdate( feedActivity );
			} finally {
				// Reset even when TimerUpdate throws.
				bInUse = false;
			}
		}
	};

	NowFeedClass( Activity activity, NowFeedHandler handler )
	{
		feedActivity = activity;
		nowFeedHandler = handler;
	}

	/**
	 * A feed row of one icon (an asset image, such as "images/mini_message") and one line of text.
	 */
	protected static View IconTextRow( Context context, String image, String line )
	{
		LinearLayout horizontal = new LinearLayout(context);
		horizontal.setGravity(Gravity.CENTER);

		int padding = EPUtility.DP(5);
		ImageView imageViewIcon = new ImageView(context);
		imageViewIcon.setPadding(padding, padding, padding, padding);
		ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(EPUtility.DP(40), EPUtility.DP(40));
		imageViewIcon.setLayoutParams(layoutParams);
		Bitmap bitmap = ApplicationData.GetBitmapFromAssetImages(image, context);
		imageViewIcon.setImageBitmap(bitmap);
		horizontal.addView(imageViewIcon);

		TextView text = new TextView(context);
		text.setPadding(padding, padding, padding, padding);
		text.setBackgroundColor(Color.TRANSPARENT);
		// Unlike the DP sizes above, this text size does not scale with screen density.
		text.setTextSize(TypedValue.COMPLEX_UNIT_PX, 28); // use px
		text.setTextColor(Color.BLACK);
		text.setText(line);
		horizontal.addView(text);
		return horizontal;
	}

	/**
	 * NowFeedInterface.setHandler for the feeds that only keep the handler.
	 */
	public void setHandler( NowFeedHandler handler )
	{
		nowFeedHandler = handler;
	}

	/**
	 * Restarts a timer that Pause stopped, with the interval it had.
	 */
	public void Resume()
	{
		// Only a timer stopped by Pause restarts; one that already fired or never started stays
		// off.
		if ( bTimerPaused ) {
			bTimerPaused = false;
			TimerStart( timerInterval );
		}
	}

	/**
	 * Stops a pending timer; Resume starts it again.
	 */
	public void Pause()
	{
		if ( bTimerRunning ) {
			TimerStop();
			bTimerPaused = true;
		}
	}

	protected abstract void TimerUpdate( Context context );

	/**
	 * Calls TimerUpdate once after ms milliseconds, replacing any pending call.
	 */
	protected void TimerStart( int ms )
	{
		timerInterval = ms;
		// At most one call is pending at a time.
		timerHandler.removeCallbacks( timerTask );
		timerHandler.postDelayed( timerTask, ms );
		bTimerRunning = true;
	}

	private void TimerStop()
	{
		timerHandler.removeCallbacks( timerTask );
		bTimerRunning = false;
	}

	/**
	 * Tells the handler, if any, that this feed's rows have changed.
	 */
	protected void Notify()
	{
		if ( nowFeedHandler != null ) {
			// Subclasses must implement NowFeedInterface, or this cast throws ClassCastException.
			nowFeedHandler.NowFeedUpdate( (NowFeedInterface)this );
		}
	}

	/**
	 * True while the feed is refreshing its own rows from the timer; a refresh ends with its own
	 * Notify, so redraw requests in that time can be skipped.
	 */
	protected boolean InUse()
	{
		return bInUse;
	}
}
