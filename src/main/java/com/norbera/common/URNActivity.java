package com.norbera.common;

import android.content.Context;
import android.os.Bundle;

/**
 * Launches the URN given in its intent extras and then finishes. BeforeActivityCreated starts the
 * launch only when "urn" is present. BuildActivityAfterViewsCreated then closes the activity, so
 * nothing of it stays on screen.
 */
public class URNActivity extends NorbeRaActivity {

	@Override
	protected boolean HasHandler() {
		return false;
	}

	@Override
	protected DefinesView SetHandler(DefinesView v) {
		return null;
	}

	@Override
	public void CallDidYouKnow(Context context, int layid) {
		// No implementation needed in this activity
	}

	@Override
	protected boolean BeforeActivityCreated(
			Bundle savedInstanceState) {
		Bundle extras = getIntent().getExtras(); 
		
		String urn = extras.getString("urn");
		
		if (urn != null)
		{
			NorbeRaLaunchFactory.LaunchURN(this, urn, null);		
		}
		
		return true;
	}

	@Override
	protected boolean BuildActivityAfterViewsCreated() {
		// finish runs after the launch started in BeforeActivityCreated, so this activity does not
		// remain on the back stack.
		this.finish();
		return true;
	}
}
