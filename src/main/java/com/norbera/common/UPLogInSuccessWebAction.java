package com.norbera.common;

import android.app.Activity;

import org.apache.commons.lang3.StringEscapeUtils;
import org.apache.commons.lang3.StringUtils;

/**
 * Fills the login success page: who is logged in; its close button returns to the app.
 */
public class UPLogInSuccessWebAction extends EPWebActionHandler {

	UPLogInSuccessWebAction(String error) {
		super(error);
	}

	@Override
	public String ReplaceInPage(Activity activity, String htmlPage) {
		String username = ApplicationData.GetUsername(activity, "urn:norbera:udent:userprofile");
		String onready = "";
		// The error key (e.g. "hide_cancel") becomes a jQuery call that shows the element with that
		// class.
		if (error.length() > 0) onready = "$('." + error + "').show();";
		String[] origArr = { "##EP_APP_NAME##", "##LOGGEDIN##", "##LOGGEDINAS##", "##USERNAME##", "##OK##", "##CLOSE##", "##ONREADY##" };
		String[] replArr = { ApplicationData.GetDefine(activity, "EP_APP_NAME"),
							 EPLocal.GetString(452),
							 EPLocal.GetString(453),
							 StringEscapeUtils.escapeHtml4(username),
							 EPLocal.GetString(82),
							 EPLocal.GetString(412),
							 onready };
		// All markers are replaced in one pass; inserted text is not scanned again.
		return StringUtils.replaceEach(htmlPage, origArr, replArr);
	}
}
