/*
 * Forwards a detail link to the matching screen. The link is parsed before the views exist, and
 * the screen is launched after they are built. The activity then finishes whether or not a screen
 * opened.
 */
package com.norbera.common;

import android.os.Bundle;
import android.util.Log;

import java.util.ArrayList;

/**
 * Opens the detail screen of the record named by "urn:norbera:all:detail:&lt;table&gt;:&lt;id&gt;" (extra
 * "url") and closes itself.
 */
public class DetailActivity extends NorbeRaSimpleActivity {

	private String table = "";
	private String uid = "";

	@Override
	protected boolean BeforeActivityCreated(Bundle savedInstanceState) {
		Bundle extras = getIntent().getExtras();
		String url = (extras != null) ? extras.getString("url") : null;
		String[] activityStr = new String[1];
		String[] typeStr = new String[1];
		ArrayList<String> valueList = new ArrayList<String>();
		// A link such as "urn:x:all:detail:speaker:42" gives type "speaker" and id "42". A link
		// that fails to parse, or that has no value, leaves table empty.
		if (url != null && EPUtility.ParseURNForTypeAndActivity(url, activityStr, typeStr, valueList) && valueList.size() > 0) {
			table = typeStr[0];
			uid = valueList.get(0);
		}
		// The result is true even when the link was not understood, so the screen is still built
		// and the empty table is handled below.
		return true;
	}

	@Override
	protected boolean BuildActivityAfterViewsCreated() {
		boolean bRet = false;
		// "agenda" records open the session view. Any other non-empty table opens the detail view
		// with a one-id list.
		if (table.equals("agenda")) {
			bRet = NorbeRaLaunchFactory.LaunchSessionViewActivity(this, uid);
		} else if (table.length() > 0) {
			ArrayList<String> idList = new ArrayList<String>();
			idList.add(uid);
			bRet = NorbeRaLaunchFactory.LaunchDetailViewActivity(this, this, uid, idList, table);
		}
		if (!bRet && ApplicationData.EP_DEBUG) {
			Log.e("DetailActivity", "No detail screen for table " + table + " id " + uid);
		}
		// The activity only forwards to the detail screen.
		finish();
		return bRet;
	}
}
