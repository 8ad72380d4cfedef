package com.norbera.common;

import android.os.Bundle;

/**
 * Settings entry point kept for its launchers: the settings pages are web pages, so this screen
 * forwards to the "settings" URN and closes itself.
 */
public class SettingsActivity extends NorbeRaSimpleActivity {

	@Override
	protected boolean BeforeActivityCreated(Bundle savedInstanceState) {
		// The URN is launched before this screen is built, and the screen finishes once its views
		// exist, so it never stays on screen.
		NorbeRaLaunchFactory.LaunchURN(this, "urn:norbera:all:settings::");
		return true;
	}

	@Override
	protected boolean BuildActivityAfterViewsCreated() {
		finish();
		return true;
	}
}
