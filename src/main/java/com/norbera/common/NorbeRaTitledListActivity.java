package com.norbera.common;

import android.widget.BaseAdapter;

/**
 * Base of the titled list screens: the title header, then a DefinesListView (the define's own
 * one when it has it) whose rows this screen supplies through CustomViewAdapter.
 */
public abstract class NorbeRaTitledListActivity extends NorbeRaTitledActivity implements DefinesListViewHandler {

	protected DefinesListView definesListView = null;
	protected BaseAdapter listViewAdapter = null;

	/** Adds the list; screens with views above it add them first, then call this. */
	@Override
	protected void AddViews(DefinesView definesView) {
		// A define that brings its own list keeps it, with its settings. Any other define gets a
		// plain list.
		if (definesView instanceof DefinesListView) {
			definesListView = (DefinesListView)definesView;
		}
		else {
			definesListView = new DefinesListView(this);
		}
		definesListView.SetHandler(this);
		verLayout.AddDefinesView(definesListView, this);
	}

	@Override
	public BaseAdapter GetListViewAdapter() {
		// Built on first use and kept, so every call returns the same adapter instance.
		if (listViewAdapter == null) {
			listViewAdapter = new CustomViewAdapter(this);
		}
		return listViewAdapter;
	}
}
