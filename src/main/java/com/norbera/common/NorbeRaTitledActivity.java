package com.norbera.common;

import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;

/**
 * Base of the screens built as a vertical layout: a title header (title), then the views the
 * screen adds in AddViews, with helpers for the title extra, a centred button row and views put
 * into the built layout.
 */
public abstract class NorbeRaTitledActivity extends NorbeRaSimpleActivity {

	/**
	 * Stays "" until ReadTitle sets it. SetHandler copies it into the header once, so ReadTitle
	 * has to run before the layout is built.
	 */
	protected String title = "";
	/**
	 * Null until SetHandler runs. AddButtonBar needs it built; AddToLayout falls back to the
	 * content view while it is null.
	 */
	protected DefinesLinearView verLayout = null;

	@Override
	protected boolean HasHandler() {
		return true;
	}

	@Override
	protected DefinesView SetHandler(DefinesView definesView) {
		verLayout = new DefinesLinearView(this, false);
		verLayout.SetWidthWrap(false);

		resultsHeaderView = new DefinesTitleButtonHeaderView(this, this, IsRoot());
		resultsHeaderView.SetTitle(title);
		verLayout.AddDefinesView(resultsHeaderView, this);

		// Subclass views are added after the header, so the header is always the layout's first
		// child.
		AddViews(definesView);
		return verLayout;
	}

	/**
	 * Adds the views under the header; definesView is the define's own view (null without one).
	 */
	protected void AddViews(DefinesView definesView) {
	}

	/**
	 * Title from the "title" extra, else the layout title of layoutName (when not null), else
	 * defaultTitle.
	 */
	protected void ReadTitle(String layoutName, String defaultTitle) {
		Bundle extras = getIntent().getExtras();
		if (extras != null && extras.getString("title") != null) {
			title = extras.getString("title");
		}
		// An empty "title" extra counts as none and falls through to the layout title.
		if (title.equals("") && layoutName != null) {
			title = ApplicationData.GetLayoutTitle(this, layoutName);
		}
		if (title.equals("")) {
			title = defaultTitle;
		}
	}

	/**
	 * Adds a centred row of buttons (labels[i] with tag tags[i], clicks to onClick) to the layout.
	 */
	protected void AddButtonBar(String[] labels, String[] tags) {
		DefinesLinearView buttonLayout = new DefinesLinearView(this, true);
		buttonLayout.SetWidthWrap(false);
		buttonLayout.SetHeightWrap(true);
		buttonLayout.SetGravity(Gravity.CENTER_HORIZONTAL);
		// tags must be at least as long as labels, or this indexes past its end.
		for (int idx = 0; idx < labels.length; ++idx) {
			buttonLayout.AddDefinesView(new DefinesButtonView(this, labels[idx], tags[idx], this), this);
		}
		verLayout.AddDefinesView(buttonLayout, this);
	}

	/**
	 * Inserts view at index of the built layout (params null: none given). Without a built layout
	 * the view becomes the content view and false is returned.
	 */
	protected boolean AddToLayout(View view, int index, ViewGroup.LayoutParams params) {
		View root = verLayout != null ? verLayout.GetView() : null;
		// Covers both a layout not built yet and a root that is not a ViewGroup.
		if (!(root instanceof ViewGroup)) {
			// This replaces the whole screen content with view.
			setContentView(view);
			return false;
		}
		if (params != null) {
			((ViewGroup)root).addView(view, index, params);
		}
		else {
			((ViewGroup)root).addView(view, index);
		}
		return true;
	}
}
