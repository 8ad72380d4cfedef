package com.norbera.common;

import android.app.Activity;

import org.apache.commons.lang3.StringUtils;

/**
 * Login page for a login the app requires (forced login at start-up): no cancel button, the form
 * submits to ep_up_login_no_cancel, and cancelling leaves the app. It also fills the
 * no-internet page shown in that case (page_nointernet_nocancel.html).
 */
public class UPLoginNoCancelWebAction extends UPLoginWebAction {

	UPLoginNoCancelWebAction(String error) {
		super(error, "hide_cancel");
	}

	@Override
	protected String LoginUrn() {
		return "urn:norbera:all:webview:action:ep_up_login_no_cancel";
	}

	@Override
	protected boolean DisplayCancel() {
		return false;
	}

	/**
	 * Without a login the app cannot be used, so a cancel exits it (result 10), as the back key
	 * does on this page.
	 */
	@Override
	public boolean CancelActionRequested(Activity activity) {
		activity.setResult(10);
		activity.finish();
		return false;
	}

	@Override
	public String ReplaceInPage(Activity activity, String htmlPage) {
		// The parent fills its markers first; this pass adds the no-internet page's, and ##OK##
		// here only matches if the parent left it in place.
		htmlPage = super.ReplaceInPage(activity, htmlPage);
		String[] origArr = { "##NOINTERNET##", "##NOINTERNETTRYLATER##", "##OK##" };
		String[] replArr = { EPLocal.GetString(457), EPLocal.GetString(458), EPLocal.GetString(82) };
		return StringUtils.replaceEach(htmlPage, origArr, replArr);
	}
}
