package com.norbera.common;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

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
		activity.startActivityForResult(intent, 0);
	}

	@Override
	public View GetView(NowActivity nowActivity, Context context, int nPos, String id) {
		LinearLayout horizontal = new LinearLayout(context);
		horizontal.setGravity(Gravity.CENTER);

		int padding = EPUtility.DP(5);
		ImageView imageViewIcon = new ImageView(context);
		imageViewIcon.setPadding(padding, padding, padding, padding);
		ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(EPUtility.DP(40), EPUtility.DP(40));
		imageViewIcon.setLayoutParams(layoutParams);
		Bitmap bitmap = ApplicationData.GetBitmapFromAssetImages("images/tab_more_sta_b", context);
		imageViewIcon.setImageBitmap(bitmap);
		horizontal.addView(imageViewIcon);

		TextView text = new TextView(context);
		text.setPadding(padding, padding, padding, padding);
		text.setBackgroundColor(Color.TRANSPARENT);
		text.setTextSize(TypedValue.COMPLEX_UNIT_PX, 28); // use px
		text.setTextColor(Color.BLACK);
		text.setText(EPLocal.GetString(73));
		horizontal.addView(text);

		return horizontal;
	}

	@Override
	public void SetSearchTerm(Context context, String term) {
		// no search term
	}
}
