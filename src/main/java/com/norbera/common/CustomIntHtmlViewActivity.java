package com.norbera.common;

import android.os.Bundle;

/**
 * Custom in-app HTML page: a row of table "custom" whose description is the HTML template shown
 * (## tokens replaced, base URL define ROOT_DOMAIN).
 */
public class CustomIntHtmlViewActivity extends IntHtmlViewActivity
{
	@Override
	protected boolean BeforeActivityCreated(Bundle savedInstanceState)
	{
		// Set before the parent setup runs, so the row is read from table "custom".
		table = "custom";
		if (!super.BeforeActivityCreated(savedInstanceState))
			return false;
		desc = mediaData.GetDesc();
		// A row without a description shows an empty page.
		if (desc == null)
			desc = "";
		return true;
	}
}
