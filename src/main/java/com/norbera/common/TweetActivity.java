package com.norbera.common;

import android.content.Context;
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
public class TweetActivity extends NorbeRaActivity implements View.OnClickListener {

	private static final int MAX_CHARS = 140;
	private static final String TWEET_INTENT_URL = "https://twitter.com/intent/tweet?text=";

	private boolean bNoHttp = false;
	private String initialText = "";

	private DefinesLinearView verLayout = null;
	private EditText tweetEdit = null;
	private TextView countView = null;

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
			bNoHttp = extras.getBoolean("noHttp");
		}
		String[] title = new String[1];
		String[] desc = new String[1];
		String[] link = new String[1];
		ShareActivity.GetShareContent(this, urn, title, desc, link);
		initialText = title[0];
		if (!bNoHttp && link[0].length() > 0) {
			initialText += " " + link[0];
		}
		initialText = initialText.trim();
		if (initialText.length() > MAX_CHARS) {
			initialText = initialText.substring(0, MAX_CHARS);
		}
		return true;
	}

	@Override
	protected DefinesView SetHandler(DefinesView definesView) {
		verLayout = new DefinesLinearView(this, false);
		verLayout.SetWidthWrap(false);

		resultsHeaderView = new DefinesTitleButtonHeaderView(this, this, IsRoot());
		resultsHeaderView.SetTitle("Twitter");
		verLayout.AddDefinesView(resultsHeaderView, this);

		DefinesLinearView buttonLayout = new DefinesLinearView(this, true);
		buttonLayout.SetWidthWrap(false);
		buttonLayout.SetHeightWrap(true);
		buttonLayout.SetGravity(Gravity.CENTER_HORIZONTAL);
		buttonLayout.AddDefinesView(new DefinesButtonView(this, EPLocal.GetString(116), "tweet:send", this), this);
		buttonLayout.AddDefinesView(new DefinesButtonView(this, EPLocal.GetString(13), "tweet:cancel", this), this);
		verLayout.AddDefinesView(buttonLayout, this);
		return verLayout;
	}

	@Override
	protected boolean BuildActivityAfterViewsCreated() {
		tweetEdit = new EditText(this);
		tweetEdit.setFilters(new InputFilter[] { new InputFilter.LengthFilter(MAX_CHARS) });
		tweetEdit.setText(initialText);
		tweetEdit.setGravity(Gravity.TOP | Gravity.LEFT);
		tweetEdit.setTextColor(Color.BLACK);
		tweetEdit.setBackgroundColor(Color.WHITE);
		tweetEdit.setMinLines(4);

		countView = new TextView(this);
		countView.setGravity(Gravity.RIGHT);
		countView.setTextColor(Color.GRAY);
		UpdateCount();
		tweetEdit.addTextChangedListener(new TextWatcher() {
			public void beforeTextChanged(CharSequence s, int start, int count, int after) { }
			public void onTextChanged(CharSequence s, int start, int before, int count) { }
			public void afterTextChanged(Editable s) {
				UpdateCount();
			}
		});

		View root = verLayout != null ? verLayout.GetView() : null;
		if (root instanceof ViewGroup) {
			ViewGroup group = (ViewGroup)root;
			group.addView(tweetEdit, 1, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
			group.addView(countView, 2);
		}
		else {
			setContentView(tweetEdit);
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
			String text = tweetEdit.getText().toString().trim();
			if (text.length() > 0) {
				try {
					NorbeRaLaunchFactory.LaunchExternalWebActivity(this, this, TWEET_INTENT_URL + URLEncoder.encode(text, "UTF-8"));
				}
				catch (UnsupportedEncodingException e) {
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
			super.onClick(v);
		}
	}
}
