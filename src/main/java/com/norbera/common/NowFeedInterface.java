package com.norbera.common;

import android.app.Activity;
import android.content.Context;
import android.view.View;

/**
 * One source of rows for the Now screen and the search screen. Each feed says which query it
 * answers, how many rows it has, builds each row and handles a tap on it.
 */
public interface NowFeedInterface
{
	/**
	 * NowFeedQueryDateTime: rows for the Now screen (what is on now). NowFeedQuerySearch: rows
	 * matching a search term.
	 */
	public enum NowFeedQueryType
	{
		NowFeedQueryDateTime,
		NowFeedQuerySearch
	}

	public boolean RespondsToQueryType( NowFeedQueryType queryType );

	public void setHandler( NowFeedHandler handler );

	/**
	 * NowActivity joins its feeds' rows in feed order and uses this count to place them.
	 */
	public int GetNumItems( Context context );

	public void Selected( Activity activity, Context context, int position, String id );

	/**
	 * position counts from 0 within this feed; NowActivity passes an empty id.
	 */
	public View GetView( NowActivity nowActivity, Context context, int position, String id );

	public void SetSearchTerm( Context context, String searchTerm );

	public void Resume();

	public void Pause();
}
