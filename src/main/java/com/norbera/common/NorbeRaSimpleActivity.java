package com.norbera.common;

import android.content.Context;
import android.os.Bundle;
import android.view.ViewGroup;
import android.widget.Button;

/**
 * Base of the screens that build their own views (BuildView) or none: no define handler, no
 * did-you-know, and nothing to do before or after the views unless a screen overrides it. AddButton
 * helps build the views.
 */
public abstract class NorbeRaSimpleActivity extends NorbeRaActivity {

	@Override
	protected boolean HasHandler() {
		// No define handler is set up, and SetHandler returns the view unchanged.
		return false;
	}

	@Override
	protected DefinesView SetHandler(DefinesView definesView) {
		return definesView;
	}

	@Override
	public void CallDidYouKnow(Context context, int index) {
	}

	@Override
	protected boolean BeforeActivityCreated(Bundle savedInstanceState) {
		return true;
	}

	@Override
	protected boolean BuildActivityAfterViewsCreated() {
		return true;
	}

	/**
	 * Adds a button (label, tag; clicks go to onClick) to parent with params, and returns it.
	 */
	protected Button AddButton(ViewGroup parent, String label, String tag, ViewGroup.LayoutParams params) {
		Button button = new Button(this);
		button.setText(label);
		button.setTag(tag);
		// Clicks go to this activity's onClick, where subclasses match on the tag.
		button.setOnClickListener(this);
		parent.addView(button, params);
		return button;
	}
}
