package com.norbera.common;

import android.os.Bundle;

/**
 * Member directory: the speaker list screen run over the "members" table, with the members
 * title fallbacks. Rows open the speaker view with table "members".
 */
public class MemberListViewActivity extends SpeakerListViewActivity {

	@Override
	protected boolean BeforeActivityCreated(Bundle savedInstanceState)
	{
		// Set before the parent call, so everything the parent does from here on runs over the
		// members table.
		table = "members";
		return super.BeforeActivityCreated(savedInstanceState);
	}

	/**
	 * Falls back in order: intent title, layout title for "Members", EP_CAPTION_MEMBER when
	 * captions are enabled, then localized string 60.
	 */
	@Override
	protected String GetTitle()
	{
		// title starts as the intent title; each later step runs only while it is still empty.
		if (title.equals("")) {
			title = ApplicationData.GetLayoutTitle(this, "Members");
		}
		if (title.equals("") && ApplicationData.GetDefine(this, "EP_ENABLE_CAPTIONS").equals("true")) {
			title = ApplicationData.GetDefine(this, "EP_CAPTION_MEMBER");
		}
		if (title.equals("")) {
			title = EPLocal.GetString(60);
		}
		return title;
	}

	@Override
	protected String GetHint()
	{
		// GetTitle may fill title as it goes, so the hint and the header use the same fallback
		// result.
		return EPLocal.GetString(102) + " " + GetTitle().toLowerCase();
	}
}
