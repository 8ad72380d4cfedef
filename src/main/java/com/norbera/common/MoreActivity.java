package com.norbera.common;

import android.os.Bundle;

/**
 * The "More" tab: lists the layout items that do not fit in the tab bar. The list itself is
 * NorbeRaActivity's list mode (CreateList), switched on before the activity is set up.
 */
public class MoreActivity extends NorbeRaSimpleActivity {

	@Override
	protected boolean BeforeActivityCreated(Bundle savedInstanceState) {
		// The tab intent carries only "root"; list mode makes SetupActivity build the item list.
		bList = true;
		// True lets the activity go on to its setup with list mode on.
		return true;
	}
}
