package com.norbera.common;

import android.os.Bundle;

import java.util.ArrayList;

/**
 * Returns to the parent event: "urn:norbera:all:event:parent[:<confid>]" makes the given confid
 * (or the primary one) current, then ends with EP_RESULT_RESTART so the root restarts the app.
 */
public class RestartActivity extends NorbeRaSimpleActivity {

	@Override
	protected boolean BeforeActivityCreated(Bundle savedInstanceState) {
		String url = "";
		Bundle extras = getIntent().getExtras();
		if (extras != null && extras.getString("url") != null) {
			url = extras.getString("url");
		}

		String confid = "";
		ArrayList<String> valueList = new ArrayList<String>();
		// Only the first URN value is used as the confid. An unparseable URN or an empty value
		// falls back to the primary confid.
		if (EPUtility.ParseURN(url, "event", "parent", valueList) && valueList.size() > 0) {
			confid = valueList.get(0);
		}
		if (confid.equals("")) {
			confid = ApplicationData.Get(this).GetPrimaryConfid(this);
		}

		// The confid is stored both as the current one and in the "confid" setting before the
		// screen finishes with the restart result.
		ApplicationData.SetCurrentConfid(confid, this);
		ApplicationData.SetSettingString("confid", confid, this);
		return true;
	}

	@Override
	protected boolean BuildActivityAfterViewsCreated() {
		setResult(NorbeRaActivity.EP_RESULT_RESTART);
		finish();
		return true;
	}
}
