/*
 * Shows the event's tweets as HTML in a WebView, with a Tweet button that opens TweetActivity for
 * the same urn. The stored feed is read and shown first, then a fresh download is requested. Each
 * successful read calls TwitterDataUpdate, which renders the page again on the UI thread.
 */
package com.norbera.common;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;

/**
 * The event's Twitter stream (define TWITTER_SEARCH_URL, read through TwitterData) shown as a
 * web page, with a button to write a tweet. Links open in the browser.
 */
public class TwitterWebActivity extends NorbeRaTitledActivity implements TwitterDataHandler, View.OnClickListener {

	private TwitterData twitterData = null;
	private WebView webView = null;

	@Override
	protected boolean BeforeActivityCreated(Bundle savedInstanceState) {
		urn = "";
		Bundle extras = getIntent().getExtras();
		if (extras != null && extras.getString("urn") != null) {
			urn = extras.getString("urn");
		}
		ReadTitle("Twitter2", "Twitter");
		return true;
	}

	@Override
	protected void AddViews(DefinesView definesView) {
		// The bar is left out entirely when all Twitter features are hidden.
		if (!ApplicationData.Get(this).EP_HIDE_ALL_TWITTER) {
			AddButtonBar(new String[] { "Tweet" }, new String[] { "twitter:tweet" });
		}
	}

	@Override
	protected boolean BuildActivityAfterViewsCreated() {
		webView = new WebView(this);
		webView.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// Every link is taken over, and true stops the WebView from loading it: URNs open
				// inside the app, anything else opens externally.
				if (EPUtility.IsURN(url)) {
					NorbeRaLaunchFactory.LaunchURN(TwitterWebActivity.this, url);
				}
				else {
					NorbeRaLaunchFactory.LaunchExternalWebActivity(TwitterWebActivity.this, TwitterWebActivity.this, url);
				}
				return true;
			}
		});

		AddToLayout(webView, 1, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1.0f));

		twitterData = new TwitterData(this);
		// webView must exist before this, since a successful read calls TwitterDataUpdate, which
		// renders into it.
		twitterData.ReadTwitterData(this);
		ShowTweets();
		twitterData.Request(this, ApplicationData.GetDefine(this, "TWITTER_SEARCH_URL"));
		return true;
	}

	private void ShowTweets() {
		// Null means there are no tweets, which gives a blank page.
		String html = twitterData.GetTwitterItemsAsHtml(this, 0, twitterData.GetNumItems());
		if (html == null) {
			html = "";
		}
		webView.loadDataWithBaseURL("file:///android_asset/", "<html><body>" + html + "</body></html>", "text/html", "utf-8", null);
	}

	@Override
	public void TwitterDataUpdate(Context context) {
		// The view is only touched on the UI thread, so the render is posted there.
		runOnUiThread(new Runnable() {
			public void run() {
				ShowTweets();
			}
		});
	}

	@Override
	public void TwitterDataUpdateFailed() {
	}

	@Override
	public void onClick(View v) {
		if (v.getTag() != null && v.getTag().equals("twitter:tweet")) {
			NorbeRaLaunchFactory.LaunchTweetActivity(this, urn);
		}
		else {
			super.onClick(v);
		}
	}
}
