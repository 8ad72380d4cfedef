package com.norbera.common;

import android.app.Activity;

import org.apache.commons.lang3.StringUtils;

/**
 * Fills the "logging in" page shown while UPLoginWebAction waits for the login result.
 */
public class UPLoggingInWebAction extends EPWebActionHandler {

	UPLoggingInWebAction(String error) {
		super(error);
	}

	@Override
	public String ReplaceInPage(Activity activity, String htmlPage) {
		String onready = "";
		// A non-empty error key becomes a jQuery call that shows the element with that class.
		if (error.length() > 0) onready = "$('." + error + "').show();";
		String[] origArr = { "##LOGGINGIN##", "##CANCEL##", "##ONREADY##" };
		String[] replArr = { EPLocal.GetString(382), EPLocal.GetString(13), onready };
		// All three markers are replaced in one pass; an empty error key sets ##ONREADY## to "".
		return StringUtils.replaceEach(htmlPage, origArr, replArr);
	}
}
