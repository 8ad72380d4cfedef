package com.norbera.common;

/**
 * Told when a feed's rows have changed, so the owner can redraw them.
 */
public interface NowFeedHandler
{
	/**
	 * Receives the changed feed itself; NowActivity redraws its whole list in answer.
	 */
	public void NowFeedUpdate( NowFeedInterface nowFeedInterface );
}
