/*
 * Fills the no-internet page's three placeholders with localized text in a single
 * StringUtils.replaceEach pass, relying on EPWebActionHandler for everything else.
 */
package com.norbera.common;

import android.app.Activity;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang3.StringUtils;

public class UPNoInternetWebAction extends EPWebActionHandler {
	UPNoInternetWebAction(String error) {
		super(error);
	}
	
	public String ReplaceInPage(Activity activity, String htmlPage) {
		List<String> orig = new ArrayList<String>();
		List<String> repl = new ArrayList<String>();
		// Each placeholder is added with its replacement so the two arrays stay equal in length
		// and order.
		orig.add("##NOINTERNET##");
		repl.add(EPLocal.GetString(457));
		orig.add("##NOINTERNETTRYLATER##");
		repl.add(EPLocal.GetString(458));
		orig.add("##OK##");
		repl.add(EPLocal.GetString(82));
		String[] origArr = orig.toArray(new String[0]);
		String[] replArr = repl.toArray(new String[0]);
		htmlPage = StringUtils.replaceEach(htmlPage, origArr, replArr);
		return htmlPage;
	}
}
