/*
 * Fills the placeholders of a registration confirmation page. The error field's value is
 * HTML-encoded and inserted both on its own and inside a localized message, next to a localized
 * title and OK label.
 */
package com.norbera.common;

import android.app.Activity;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang3.StringUtils;

public class UPRegConfirmWebAction extends EPWebActionHandler {

	UPRegConfirmWebAction(String err)
	{
		super(err);
	}
	
	@Override
	public String ReplaceInPage(Activity context, String data) 
	{
     	List<String> orig = new ArrayList<String> ();
    	List<String> repl = new ArrayList<String> ();
    	
    	
		String confirmMsg = EPLocal.GetString(448);

		String userText = htmlText(error);

		// The name is put into the message before replaceEach runs, because replaceEach makes a
		// single pass and does not expand placeholders that appear inside replacement text.
		confirmMsg = confirmMsg.replace("##USERNAME##", userText);
    	
    	orig.add("##CONFIRMATION##");
    	repl.add(EPLocal.GetString(447));
    	
    	orig.add("##REGMSG##");
    	repl.add(confirmMsg);

    	orig.add("##OK##");
    	repl.add(EPLocal.GetString(82));
    	
    	orig.add("##USERNAME##");
    	repl.add(userText);
    	
     	// Search and replacement entries are matched by index, so orig and repl must grow in step.
     	return StringUtils.replaceEach(data,
     			orig.toArray(new String[0]),
     			repl.toArray(new String[0]));
	}

	private static String htmlText(String s)
	{
		return (s == null) ? null : TextUtils.htmlEncode(s);
	}
}
