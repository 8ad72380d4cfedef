package com.norbera.common;

import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;

/**
 * The event's Twitter stream (define TWITTER_SEARCH_URL, read through TwitterData) shown as a
 * web page, with a button to write a tweet. Links open in the browser.
 */
public class TwitterWebActivity extends NorbeRaActivity implements TwitterDataHandler, View.OnClickListener {

	private String title = "";
	private TwitterData twitterData = null;
	private DefinesLinearView verLayout = null;
	private WebView webView = null;

	@Override
	protected boolean HasHandler() {
		return true;
	}

	@Override
	public void CallDidYouKnow(Context context, int index) {
	}

	@Override
	protected boolean BeforeActivityCreated(Bundle savedInstanceState) {
		urn = "";
		Bundle extras = getIntent().getExtras();
		if (extras != null) {
			if (extras.getString("urn") != null) urn = extras.getString("urn");
			if (extras.getString("title") != null) title = extras.getString("title");
		}
		if (title.equals("")) {
			title = ApplicationData.GetLayoutTitle(this, "Twitter2");
		}
		if (title.equals("")) {
			title = "Twitter";
		}
		return true;
	}

	@Override
	protected DefinesView SetHandler(DefinesView definesView) {
		verLayout = new DefinesLinearView(this, false);
		verLayout.SetWidthWrap(false);

		resultsHeaderView = new DefinesTitleButtonHeaderView(this, this, IsRoot());
		resultsHeaderView.SetTitle(title);
		verLayout.AddDefinesView(resultsHeaderView, this);

		if (!ApplicationData.Get(this).EP_HIDE_ALL_TWITTER) {
			DefinesLinearView buttonLayout = new DefinesLinearView(this, true);
			buttonLayout.SetWidthWrap(false);
			buttonLayout.SetHeightWrap(true);
			buttonLayout.SetGravity(Gravity.CENTER_HORIZONTAL);
			buttonLayout.AddDefinesView(new DefinesButtonView(this, "Tweet", "twitter:tweet", this), this);
			verLayout.AddDefinesView(buttonLayout, this);
		}
		return verLayout;
	}

	@Override
	protected boolean BuildActivityAfterViewsCreated() {
		webView = new WebView(this);
		webView.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				if (EPUtility.IsURN(url)) {
					NorbeRaLaunchFactory.LaunchURN(TwitterWebActivity.this, url);
				}
				else {
					NorbeRaLaunchFactory.LaunchExternalWebActivity(TwitterWebActivity.this, TwitterWebActivity.this, url);
				}
				return true;
			}
		});

		View root = verLayout != null ? verLayout.GetView() : null;
		if (root instanceof ViewGroup) {
			((ViewGroup)root).addView(webView, 1, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1.0f));
		}
		else {
			setContentView(webView);
		}

		twitterData = new TwitterData(this);
		twitterData.ReadTwitterData(this);
		ShowTweets();
		twitterData.Request(this, ApplicationData.GetDefine(this, "TWITTER_SEARCH_URL"));
		return true;
	}

	private void ShowTweets() {
		String html = twitterData.GetTwitterItemsAsHtml(this, 0, twitterData.GetNumItems());
		if (html == null) {
			html = "";
		}
		webView.loadDataWithBaseURL("file:///android_asset/", "<html><body>" + html + "</body></html>", "text/html", "utf-8", null);
	}

	@Override
	public void TwitterDataUpdate(Context context) {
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
