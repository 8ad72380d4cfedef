package com.norbera.common;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;

/**
 * First entry of the Now screen (left out when EP_HIDE_MORE_FEED_ON_NOW is set): a row leading
 * to more content.
 */
public class MoreFeed extends NowFeedClass implements NowFeedInterface {

	MoreFeed(Activity activity, NowFeedHandler nowFeedHandler) {
		super(activity, nowFeedHandler);
	}

	@Override
	protected void TimerUpdate(Context context) {
		// does nothing
	}

	@Override
	public boolean RespondsToQueryType(NowFeedQueryType queryType) {
		return (queryType == NowFeedQueryType.NowFeedQueryDateTime);
	}

	@Override
	public int GetNumItems(Context context) {
		// one row: the More list
		return 1;
	}

	@Override
	public void Selected(Activity activity, Context context, int pos, String id) {
		// the layout items past the tab bar, as the More tab lists them
		Intent intent = new Intent(context, MoreActivity.class);
		// Request code 0; the result is not read here.
		activity.startActivityForResult(intent, 0);
	}

	@Override
	public View GetView(NowActivity nowActivity, Context context, int nPos, String id) {
		// Same row for every position, since GetNumItems always reports one.
		return IconTextRow(context, "images/tab_more_sta_b", EPLocal.GetString(73));
	}

	@Override
	public void SetSearchTerm(Context context, String term) {
		// no search term
	}
}
