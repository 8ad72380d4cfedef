package com.norbera.common;

import android.app.Activity;
import android.content.Context;
import android.view.View;

import java.util.ArrayList;

/**
 * Now-feed row for new messages: with one sender it opens that conversation, with several it
 * shows the count and opens the network list filtered on new messages.
 */
public class MessagesFeed extends NowFeedClass implements NowFeedInterface, UserProfileHandler {

	/**
	 * Refilled by GetSenders on every count and selection; GetView reads whatever the last refill
	 * left.
	 */
	private ArrayList<String> idList = new ArrayList<String>();

	MessagesFeed(Activity activity, NowFeedHandler nowFeedHandler) {
		super(activity, nowFeedHandler);
	}

	@Override
	public void Resume() {
		super.Resume();
		// Registered only while the Now screen is resumed, so profile updates arriving while
		// paused call no Notify.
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
		// Any number of senders still makes a single row; the count goes into its text.
		return (idList.size() > 0) ? 1 : 0;
	}

	@Override
	public void Selected(Activity activity, Context context, int pos, String id) {
		GetSenders();
		// One sender opens that user's conversation, several open the filtered list, none does
		// nothing.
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
		// Uses idList as left by the last GetNumItems call; nothing is refetched here.
		if (idList.size() > 1) {
			return IconTextRow(context, "images/mini_message", idList.size() + " " + EPLocal.GetString(278));
		}
		return IconTextRow(context, "images/mini_message", EPLocal.GetString(277));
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
