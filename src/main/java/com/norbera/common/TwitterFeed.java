package com.norbera.common;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.util.TypedValue;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Now-feed of the latest tweets from TWITTER_SEARCH_URL: a banner row and up to three tweets,
 * fetched again every five minutes while the feed is shown.
 */
public class TwitterFeed extends NowFeedClass implements NowFeedInterface, TwitterDataHandler {

	private static final int MAX_TWEETS = 3;
	/**
	 * In milliseconds: 5 * 60 * 1000 = 300000.
	 */
	private static final int REFRESH_INTERVAL = 5 * 60 * 1000; // 5 min

	private TwitterData twitterData = null;

	TwitterFeed(Activity activity, NowFeedHandler nowFeedHandler) {
		super(activity, nowFeedHandler);
		twitterData = new TwitterData(this);
		// The stored copy fills the feed at once, before the first download started in Resume
		// completes.
		twitterData.ReadTwitterData(activity);
	}

	@Override
	public void Resume() {
		super.Resume();
		// Each resume requests the feed right away and restarts the refresh cycle.
		TimerUpdate(feedActivity);
	}

	/**
	 * Requests the feed again and schedules the next request.
	 */
	@Override
	protected void TimerUpdate(Context context) {
		twitterData.Request(context, ApplicationData.GetDefine(context, "TWITTER_SEARCH_URL"));
		// Each update schedules the next, so requests repeat every REFRESH_INTERVAL while it runs.
		TimerStart(REFRESH_INTERVAL);
	}

	@Override
	public boolean RespondsToQueryType(NowFeedQueryType queryType) {
		return (queryType == NowFeedQueryType.NowFeedQueryDateTime);
	}

	/**
	 * The banner plus up to three tweets; nothing when there is no tweet.
	 */
	@Override
	public int GetNumItems(Context context) {
		int num = Math.min(twitterData.GetNumItems(), MAX_TWEETS);
		// Position 0 is the banner: 3 or more tweets give 4 items, 1 tweet gives 2, and no tweet
		// gives 0.
		return (num > 0) ? num + 1 : 0;
	}

	/**
	 * The banner opens the Twitter screen; a tweet opens its link, or the Twitter screen when it
	 * has none.
	 */
	@Override
	public void Selected(Activity activity, Context context, int pos, String id) {
		String link = "";
		// Positions shift by one for the banner; the banner or an out-of-range position leaves
		// link empty, which opens the Twitter screen.
		if (pos > 0 && pos <= twitterData.GetNumItems()) {
			link = twitterData.GetLink(pos - 1);
		}
		if (EPUtility.IsHTTP(link)) {
			NorbeRaLaunchFactory.LaunchWebActivity(activity, context, link);
		} else {
			NorbeRaLaunchFactory.LaunchURN(activity, "urn:norbera:all:twitter::");
		}
	}

	@Override
	public View GetView(NowActivity nowActivity, Context context, int nPos, String id) {
		// A position beyond the stored tweets also gets the banner instead of failing on the
		// index.
		if (nPos == 0 || nPos > twitterData.GetNumItems()) {
			String title = ApplicationData.GetLayoutTitle(context, "Twitter2");
			if (title.length() == 0) {
				title = "Twitter";
			}
			return NorbeRaViewFactory.CreateIconBannerCellView(context, "nav_twitter", title);
		}

		int padding = EPUtility.DP(5);
		LinearLayout vertical = new LinearLayout(context);
		vertical.setOrientation(LinearLayout.VERTICAL);
		vertical.setPadding(padding, padding, padding, padding);

		TextView author = new TextView(context);
		author.setBackgroundColor(Color.TRANSPARENT);
		// These sizes stay fixed in pixels and do not scale with screen density or font settings.
		author.setTextSize(TypedValue.COMPLEX_UNIT_PX, 24); // use px
		author.setTextColor(Color.BLACK);
		author.setTypeface(Typeface.DEFAULT_BOLD);
		author.setText(twitterData.GetAuthor(nPos - 1));
		vertical.addView(author);

		TextView text = new TextView(context);
		text.setBackgroundColor(Color.TRANSPARENT);
		text.setTextSize(TypedValue.COMPLEX_UNIT_PX, 28); // use px
		text.setTextColor(Color.BLACK);
		text.setText(twitterData.GetText(nPos - 1));
		vertical.addView(text);

		return vertical;
	}

	@Override
	public void SetSearchTerm(Context context, String term) {
		// no search term
	}

	@Override
	public void TwitterDataUpdate(Context context) {
		Notify();
	}

	@Override
	public void TwitterDataUpdateFailed() {
	}
}
