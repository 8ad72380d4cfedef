/*
 * Shows the profile of one user or speaker as a list of label and value rows.
 * BeforeActivityCreated reads the extras and decides whether the profile is the signed-in user's
 * own. If it is and nobody is logged in, it opens the login page and stops; otherwise it loads the
 * rows, and onResume loads them again and refreshes the adapter. Tapping a row opens email for an
 * address-like value or the browser for a web address. Button tags route to sync, settings or
 * messaging.
 */
package com.norbera.common;

import android.os.Bundle;
import android.view.View;

import java.util.ArrayList;

/**
 * Profile of a user ("userid", table "user") or a speaker (table "speakers"). The signed-in
 * user's own profile needs a login (the login page opens otherwise) and offers a sync; another
 * user's profile offers messaging.
 */
public class UserProfileActivity extends NorbeRaTitledListActivity implements View.OnClickListener {

	/**
	 * Empty means no id was given; for the user's own profile it is replaced by the signed-in id
	 * before loading.
	 */
	private String userId = "";
	private String table = "user";
	/**
	 * True only for the "user" table when no id or the user's own id is given, so a speaker table
	 * never counts as the user's own profile.
	 */
	private boolean bMine = false;
	/**
	 * Parallel to valueList: the same index pairs a label with its value, and AddField adds to
	 * both or to neither.
	 */
	private ArrayList<String> labelList = new ArrayList<String>();
	private ArrayList<String> valueList = new ArrayList<String>();

	@Override
	protected boolean BeforeActivityCreated(Bundle savedInstanceState) {
		Bundle extras = getIntent().getExtras();
		if (extras != null) {
			if (extras.getString("userid") != null) userId = extras.getString("userid");
			if (extras.getString("table") != null) table = extras.getString("table");
		}
		UserProfile up = ApplicationData.GetUserProfile();
		// Example: table "speakers" with any id gives false; table "user" with no id gives true.
		bMine = table.equals("user") && (userId.equals("") || up.IsMyId(userId));
		if (bMine && !up.IsLoggedIn()) {
			NorbeRaLaunchFactory.LaunchEPWebActivity(this, "urn:norbera:all:webview:link:login_login.html", "");
			// LoadProfile is skipped here, so nothing is looked up for a signed-out owner.
			return false;
		}
		// Runs only after the login check, so the id lookup below uses the real signed-in id.
		if (bMine && userId.equals("")) {
			userId = up.GetMyId();
		}
		LoadProfile();
		return true;
	}

	private void LoadProfile() {
		// Cleared first because onResume calls this again; otherwise every resume would duplicate
		// the rows.
		labelList.clear();
		valueList.clear();
		if (table.equals("user")) {
			UserData userData = new UserData();
			if (ApplicationData.GetUserProfile().GetUserDataFromId(userId, userData)) {
				AddField(EPLocal.GetString(138), userData.GetFirst());
				AddField(EPLocal.GetString(139), userData.GetLast());
				// The hidden-state note is shown only to the owner, not to other viewers.
				if (bMine && userData.GetState().equals("hide")) {
					AddField("", EPLocal.GetString(459));
				}
			}
		}
		else {
			SpeakerTable speakerTable = (SpeakerTable)ApplicationData.GetTable(this, table);
			SpeakerData speakerData = new SpeakerData();
			// A missing table or row leaves both lists empty, so the screen shows no rows.
			if (speakerTable != null && speakerTable.GetTableData(userId, speakerData)) {
				AddField(EPLocal.GetString(138), speakerData.GetFirstName());
				AddField(EPLocal.GetString(139), speakerData.GetLastName());
				AddField("", speakerData.GetTitle());
				AddField("", speakerData.GetOrg());
				AddField(EPLocal.GetString(35), speakerData.GetEmail());
				AddField("", speakerData.GetURL());
			}
		}
	}

	private void AddField(String label, String value) {
		// Values that are null or blank are skipped and others are trimmed; for example "  " adds
		// nothing, which keeps the labels aligned with their values.
		if (value != null && value.trim().length() > 0) {
			labelList.add(label);
			valueList.add(value.trim());
		}
	}

	@Override
	protected DefinesView SetHandler(DefinesView definesView) {
		title = bMine ? EPLocal.GetString(294) : HistoryActivity.GetItemTitle(this, table, userId);
		return super.SetHandler(definesView);
	}

	@Override
	protected void AddViews(DefinesView definesView) {
		if (table.equals("user") && bMine) {
			// Speaker tables match neither branch and get no button bar.
			AddButtonBar(new String[] { EPLocal.GetString(438), EPLocal.GetString(108) }, new String[] { "profile:sync", "profile:settings" });
		}
		else if (table.equals("user")) {
			AddButtonBar(new String[] { EPLocal.GetString(292) }, new String[] { "profile:message" });
		}
		super.AddViews(definesView);
	}

	@Override
	public void onResume() {
		super.onResume();
		LoadProfile();
		GetListViewAdapter().notifyDataSetChanged();
	}

	@Override
	public int NumDefinesListViewItems() {
		return valueList.size();
	}

	@Override
	public View DefinesListViewItemView(View convertView, int position) {
		return SelectionsActivity.CreateRow(this, valueList.get(position), labelList.get(position));
	}

	@Override
	public void DefinesListViewOnItemClick(View view, int position) {
		String value = valueList.get(position);
		if (value.contains("@") && !value.contains(" ")) {
			NorbeRaLaunchFactory.LaunchEmailActivity(this, this, value, "", "");
		}
		else if (EPUtility.IsHTTP(value)) {
			NorbeRaLaunchFactory.LaunchWebActivity(this, this, value);
		}
	}

	@Override
	public void onClick(View v) {
		// Untagged views and unknown tags fall through to the base class.
		if (v.getTag() != null && v.getTag().equals("profile:sync")) {
			ApplicationData.GetUserProfile().Sync(this, "normal");
		}
		else if (v.getTag() != null && v.getTag().equals("profile:settings")) {
			NorbeRaLaunchFactory.LaunchURN(this, "urn:norbera:all:settings::");
		}
		else if (v.getTag() != null && v.getTag().equals("profile:message")) {
			NorbeRaLaunchFactory.LaunchEPMessagingActivity(this, userId);
		}
		else {
			super.onClick(v);
		}
	}
}
