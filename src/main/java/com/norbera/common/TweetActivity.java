/*
 * Builds a tweet about the item named by the "urn" extra and posts it through Twitter's web
 * intent. BeforeActivityCreated turns the item's share title, plus its link unless "noHttp" is
 * set, into initialText, trimmed and cut to 140 characters. BuildActivityAfterViewsCreated later
 * puts that text into an editor with a live count of characters left. Send URL-encodes the trimmed
 * text into the intent URL and opens it externally. Send and cancel both end the activity with the
 * normal result.
 */
package com.norbera.common;

import android.graphics.Color;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

/**
 * Composes a tweet (140 characters) about the item named by "urn" (its title and, unless
 * "noHttp", its link) and posts it through Twitter's web intent.
 */
public class TweetActivity extends NorbeRaTitledActivity implements View.OnClickListener {

	/**
	 * One limit serves three places: the cut of the initial text, the editor's length filter and
	 * the countdown.
	 */
	private static final int MAX_CHARS = 140;
	private static final String TWEET_INTENT_URL = "https://twitter.com/intent/tweet?text=";

	private boolean bNoHttp = false;
	private String initialText = "";

	private EditText tweetEdit = null;
	private TextView countView = null;

	@Override
	protected boolean BeforeActivityCreated(Bundle savedInstanceState) {
		title = "Twitter";
		urn = "";
		Bundle extras = getIntent().getExtras();
		if (extras != null) {
			if (extras.getString("urn") != null) urn = extras.getString("urn");
			bNoHttp = extras.getBoolean("noHttp");
		}
		String[] itemTitle = new String[1];
		String[] desc = new String[1];
		String[] link = new String[1];
		// The one-element arrays receive the item's title, description and link as out values.
		ShareActivity.GetShareContent(this, urn, itemTitle, desc, link);
		initialText = itemTitle[0];
		if (!bNoHttp && link[0].length() > 0) {
			initialText += " " + link[0];
		}
		initialText = initialText.trim();
		// Example: a 130-character title plus a space and a 20-character link makes 151
		// characters, which are cut to 140, so the end of the link is lost.
		if (initialText.length() > MAX_CHARS) {
			initialText = initialText.substring(0, MAX_CHARS);
		}
		return true;
	}

	@Override
	protected void AddViews(DefinesView definesView) {
		AddButtonBar(new String[] { EPLocal.GetString(116), EPLocal.GetString(13) }, new String[] { "tweet:send", "tweet:cancel" });
	}

	@Override
	protected boolean BuildActivityAfterViewsCreated() {
		tweetEdit = new EditText(this);
		// The filter holds typed and pasted text to 140 characters, so the count shown stays
		// between 0 and 140.
		tweetEdit.setFilters(new InputFilter[] { new InputFilter.LengthFilter(MAX_CHARS) });
		tweetEdit.setText(initialText);
		tweetEdit.setGravity(Gravity.TOP | Gravity.LEFT);
		tweetEdit.setTextColor(Color.BLACK);
		tweetEdit.setBackgroundColor(Color.WHITE);
		tweetEdit.setMinLines(4);

		countView = new TextView(this);
		countView.setGravity(Gravity.RIGHT);
		countView.setTextColor(Color.GRAY);
		// Shows the count for the initial text before any edit; a 100-character start shows "40".
		UpdateCount();
		tweetEdit.addTextChangedListener(new TextWatcher() {
			public void beforeTextChanged(CharSequence s, int start, int count, int after) { }
			public void onTextChanged(CharSequence s, int start, int before, int count) { }
			public void afterTextChanged(Editable s) {
				UpdateCount();
			}
		});

		// The counter is only placed when the editor was added.
		if (AddToLayout(tweetEdit, 1, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT))) {
			AddToLayout(countView, 2, null);
		}
		return true;
	}

	/** Characters left. */
	private void UpdateCount() {
		countView.setText(String.valueOf(MAX_CHARS - tweetEdit.getText().length()));
	}

	@Override
	public void onClick(View v) {
		if (v.getTag() != null && v.getTag().equals("tweet:send")) {
			// Blank text opens nothing, but the activity still closes.
			String text = tweetEdit.getText().toString().trim();
			if (text.length() > 0) {
				try {
					// URLEncoder writes spaces as "+", so "Hi all" becomes "Hi+all" in the query.
					NorbeRaLaunchFactory.LaunchExternalWebActivity(this, this, TWEET_INTENT_URL + URLEncoder.encode(text, "UTF-8"));
				}
				catch (UnsupportedEncodingException e) {
					// An encoding failure is only logged, and the activity still closes.
					if (ApplicationData.EP_DEBUG) android.util.Log.e("TweetActivity", e.getLocalizedMessage());
				}
			}
			setResult(NorbeRaActivity.EP_RESULT_NORMAL);
			finish();
		}
		else if (v.getTag() != null && v.getTag().equals("tweet:cancel")) {
			setResult(NorbeRaActivity.EP_RESULT_NORMAL);
			finish();
		}
		else {
			// Taps with other tags go to the base activity.
			super.onClick(v);
		}
	}
}
