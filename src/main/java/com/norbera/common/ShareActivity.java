/*
 * Shares one content item named by a share URN. BeforeActivityCreated reads the URN, fills title,
 * plain-text description and link through GetShareContent, and builds the option list: e-mail,
 * Twitter unless hidden, then other apps. When the item is unknown it shows a toast and returns
 * false. A tap sends the item the chosen way: an HTML e-mail body, the tweet screen given the URN,
 * or an ACTION_SEND chooser with title and link as text.
 */
package com.norbera.common;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.widget.Toast;

import java.util.ArrayList;

/**
 * Shares the item named by "urn:norbera:all:share:<type>:<id>" (session, media, speaker,
 * exhibitor): by e-mail, as a tweet, or with any app that takes text.
 */
public class ShareActivity extends NorbeRaTitledListActivity {

	private static final String OPTION_EMAIL = "email";
	private static final String OPTION_TWEET = "tweet";
	private static final String OPTION_OTHER = "other";

	/**
	 * One-element arrays so the static GetShareContent can fill them as out parameters.
	 */
	private String[] itemTitle = { "" };
	private String[] itemDesc = { "" };
	private String[] itemLink = { "" };
	/**
	 * Order of the list rows; e-mail is always first, at position 0.
	 */
	private ArrayList<String> optionList = new ArrayList<String>();

	@Override
	protected boolean BeforeActivityCreated(Bundle savedInstanceState) {
		// Reset before reading the extra, so a missing extra leaves an empty URN.
		urn = "";
		Bundle extras = getIntent().getExtras();
		if (extras != null && extras.getString("urn") != null) {
			urn = extras.getString("urn");
		}
		ReadTitle(null, "Share");
		if (!GetShareContent(this, urn, itemTitle, itemDesc, itemLink)) {
			Toast.makeText(this, EPLocal.GetString(127), Toast.LENGTH_SHORT).show();
			return false;
		}

		optionList.add(OPTION_EMAIL);
		if (!ApplicationData.Get(this).EP_HIDE_ALL_TWITTER) {
			optionList.add(OPTION_TWEET);
		}
		optionList.add(OPTION_OTHER);
		return true;
	}

	/**
	 * Title, description (plain text) and link of the item a share URN names. Returns false
	 * when the URN names no known item.
	 */
	static boolean GetShareContent(Context context, String urn, String[] title, String[] desc, String[] link) {
		title[0] = "";
		desc[0] = "";
		// Default link for every item type; only a media item with an http URL replaces it.
		link[0] = ApplicationData.GetDefine(context, "ANDROID_DL_LINK");

		String[] activityStr = new String[1];
		String[] typeStr = new String[1];
		ArrayList<String> valueList = new ArrayList<String>();
		// Fails for a null URN, an unparsable one, or one with no id value.
		if (urn == null || !EPUtility.ParseURNForTypeAndActivity(urn, activityStr, typeStr, valueList) || valueList.size() == 0) {
			return false;
		}
		String type = typeStr[0];
		String id = valueList.get(0);
		boolean bFound = false;
		// "session" and "agenda" both read the agenda table.
		if (type.equals("session") || type.equals("agenda")) {
			AgendaTable table = (AgendaTable)ApplicationData.GetTable(context, "agenda");
			AgendaData data = new AgendaData();
			if (table != null && table.GetTableData(id, data)) {
				title[0] = data.GetTitle();
				desc[0] = data.GetDesc();
				bFound = true;
			}
		}
		else if (type.equals("media")) {
			MediaTable table = (MediaTable)ApplicationData.GetTable(context, "media");
			MediaData data = new MediaData();
			if (table != null && table.GetTableData(id, data)) {
				title[0] = data.GetName();
				desc[0] = data.GetDesc();
				if (EPUtility.IsHTTP(data.GetURL())) {
					link[0] = data.GetURL();
				}
				bFound = true;
			}
		}
		else if (type.equals("speakers") || type.equals("members") || type.equals("exhibitors")) {
			title[0] = HistoryActivity.GetItemTitle(context, type, id);
			// For speakers, members and exhibitors only the title is filled; an empty title means
			// the item was not found, and the description stays empty.
			bFound = !title[0].equals("");
		}
		// Guarded before Html.fromHtml, which needs text; a null description becomes empty.
		if (desc[0] == null) desc[0] = "";
		// Markup is stripped to plain text, e.g. "<p>Talk</p>" becomes "Talk" once the trailing
		// line breaks are trimmed.
		desc[0] = Html.fromHtml(desc[0]).toString().trim();
		return bFound;
	}

	@Override
	public int NumDefinesListViewItems() {
		return optionList.size();
	}

	@Override
	public View DefinesListViewItemView(View convertView, int position) {
		String option = optionList.get(position);
		String text;
		if (option.equals(OPTION_EMAIL)) {
			text = EPLocal.GetString(35);
		}
		else if (option.equals(OPTION_TWEET)) {
			text = "Twitter";
		}
		else {
			text = EPLocal.GetString(319);
		}
		// The item's title appears as a subtitle only under the first row.
		return SelectionsActivity.CreateRow(this, text, position == 0 ? itemTitle[0] : "");
	}

	@Override
	public void DefinesListViewOnItemClick(View view, int position) {
		String option = optionList.get(position);
		String text = itemTitle[0];
		// Plain text for the chooser: the title, then the link on its own line when there is one.
		if (itemLink[0].length() > 0) {
			text += "\n" + itemLink[0];
		}
		if (option.equals(OPTION_EMAIL)) {
			// The e-mail body is HTML: bold title, line break, description, then a clickable link
			// when present.
			String body = "<b>" + itemTitle[0] + "</b><br/>" + itemDesc[0];
			if (itemLink[0].length() > 0) {
				body += "<br/><a href=\"" + itemLink[0] + "\">" + itemLink[0] + "</a>";
			}
			NorbeRaLaunchFactory.LaunchEmailActivity(this, this, "", itemTitle[0], body);
		}
		else if (option.equals(OPTION_TWEET)) {
			NorbeRaLaunchFactory.LaunchTweetActivity(this, urn);
		}
		else {
			Intent intent = new Intent(Intent.ACTION_SEND);
			intent.setType("text/plain");
			intent.putExtra(Intent.EXTRA_SUBJECT, itemTitle[0]);
			intent.putExtra(Intent.EXTRA_TEXT, text);
			try {
				// If no app can handle the chooser intent, the exception is only logged, and only
				// in debug builds.
				startActivity(Intent.createChooser(intent, title));
			}
			catch (ActivityNotFoundException e) {
				if (ApplicationData.EP_DEBUG) android.util.Log.e("ShareActivity", e.getLocalizedMessage());
			}
		}
	}
}
