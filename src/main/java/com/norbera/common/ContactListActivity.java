package com.norbera.common;

import android.os.Bundle;

/**
 * The contacts collected on this device: the same list as QRHistoryActivity (cards received by QR
 * code, scan and send buttons, tap for phone/e-mail/web), under the "Contacts" title.
 */
public class ContactListActivity extends QRHistoryActivity {

	@Override
	protected boolean BeforeActivityCreated(Bundle savedInstanceState) {
		// Only a title missing from the intent is filled in; an empty layout title falls back to
		// "Contacts".
		if (getIntent().getStringExtra("title") == null) {
			String title = ApplicationData.GetLayoutTitle(this, "Contacts");
			getIntent().putExtra("title", title.equals("") ? "Contacts" : title);
		}
		return super.BeforeActivityCreated(savedInstanceState);
	}
}
