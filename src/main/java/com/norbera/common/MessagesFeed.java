package com.norbera.common;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;

/**
 * Now-feed row for new messages: with one sender it opens that conversation, with several it
 * shows the count and opens the network list filtered on new messages.
 */
public class MessagesFeed extends NowFeedClass implements NowFeedInterface, UserProfileHandler {

	private ArrayList<String> idList = new ArrayList<String>();

	MessagesFeed(Activity activity, NowFeedHandler nowFeedHandler) {
		super(activity, nowFeedHandler);
	}

	@Override
	public void Resume() {
		super.Resume();
		ApplicationData.GetUserProfile().Register(this);
	}

	@Override
	public void Pause() {
		super.Pause();
		ApplicationData.GetUserProfile().UnRegister(this);
	}

	@Override
	protected void TimerUpdate(Context context) {
		// does nothing
	}

	@Override
	public boolean RespondsToQueryType(NowFeedQueryType queryType) {
		return (queryType == NowFeedQueryType.NowFeedQueryDateTime);
	}

	/**
	 * Distinct senders of messages received ("nfrom") and not yet read.
	 */
	private void GetSenders() {
		idList.clear();
		ApplicationData.GetUserProfile().GetDistinctFieldArrayFromTypeAndPerm("message", "from", "nfrom", idList);
	}

	@Override
	public int GetNumItems(Context context) {
		GetSenders();
		return (idList.size() > 0) ? 1 : 0;
	}

	@Override
	public void Selected(Activity activity, Context context, int pos, String id) {
		GetSenders();
		if (idList.size() == 1) {
			UserData userData = new UserData();
			ApplicationData.GetUserProfile().GetUserDataFromId(idList.get(0), userData);
			NorbeRaLaunchFactory.LaunchURN(activity, "urn:norbera:all:messaging:id:" + userData.GetId());
		} else if (idList.size() > 1) {
			NorbeRaLaunchFactory.LaunchURN(activity, "urn:norbera:all:network:filter:newmsg");
		}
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
		Bitmap bitmap = ApplicationData.GetBitmapFromAssetImages("images/mini_message", context);
		imageViewIcon.setImageBitmap(bitmap);
		horizontal.addView(imageViewIcon);

		TextView text = new TextView(context);
		text.setPadding(padding, padding, padding, padding);
		text.setBackgroundColor(Color.TRANSPARENT);
		text.setTextSize(TypedValue.COMPLEX_UNIT_PX, 28); // use px
		text.setTextColor(Color.BLACK);
		if (idList.size() > 1) {
			text.setText(idList.size() + " " + EPLocal.GetString(278));
		} else {
			text.setText(EPLocal.GetString(277));
		}
		horizontal.addView(text);

		return horizontal;
	}

	@Override
	public void SetSearchTerm(Context context, String term) {
		// no search term
	}

	// User profile events

	/**
	 * A stored or removed message changes the senders, so the row is redrawn.
	 */
	@Override
	public void UserProfileUpdate(Context ctx, UserProfileItem item) {
		if (item.GetTable().equals("message")) {
			Notify();
		}
	}

	@Override
	public void UserProfileSyncSuccess() {
	}

	@Override
	public void UserProfileSyncFailure(int errcode, String errmsg) {
	}
}
