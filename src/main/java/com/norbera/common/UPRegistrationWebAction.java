/*
 * Handles the user registration form in the web view. ActionSubmitDict stores the activity, the
 * submitted JSON and its "urn", then posts mRunInUI to the UI thread. The runnable copies the six
 * form fields into static fields, checks that the user name and password confirmations match, and
 * calls UserProfileRegister.Register with this object as the handler. The result arrives through
 * UserProfileRegisterSuccess, which loads the confirmation page, or UserProfileRegisterFailure,
 * which reloads the registration page with a localized message. ReplaceInPage fills the page from
 * the static name fields, the error field and localized strings.
 */
package com.norbera.common;

import android.app.Activity;
import android.text.TextUtils;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang3.StringUtils;
import org.json.JSONException;
import org.json.JSONObject;

public class UPRegistrationWebAction extends EPWebActionHandler implements 
												UserProfileRegisterHandler {
	
	/**
	 * These fields are static, so every instance shares them and a later instance sees what an
	 * earlier one read. ReplaceInPage reads user, first and last, and pass1/pass2 are cleared
	 * after a successful Register call.
	 */
	private static String user = "";
	private static String user2 = "";
	private static String first = "";
	private static String last = "";
	private static String pass1 = "";
	private static String pass2 = "";

	UPRegistrationWebAction(String err)
	{
		super(err);
	}
	
	protected UserProfileRegister upRegister = null;
	/**
	 * ActionSubmitDict sets urn and jsonObj before mRunInUI is posted, and run reads them.
	 */
	String urn = null;
	JSONObject jsonObj = null;

    final Runnable mRunInUI = new Runnable()
	{
		public void run() 
		{
			upRegister = new UserProfileRegister(epWebActivity);									

			// This entry is written before the URN is checked, so it is stored even when the URN
			// is rejected.
			ApplicationData.GetUserProfile()
				   .AddWithPerm("priv", "system", "uplogin", "kickoff", "0", "store", "registration");																		
			
			// Check for the registration action
				 if ((urn != null)
			     && (urn.equals("urn:norbera:all:webview:action:ep_up_registration")))
				{
					// A missing key throws at that read and ends the sequence. Fields already read
					// hold new values, and the rest keep the values from an earlier submission or
					// their initial empty strings.
					try {
						user = jsonObj.getString("username");
						user2 = jsonObj.getString("username_confirm");
						pass1 = jsonObj.getString("password");
						pass2 = jsonObj.getString("password_confirm");
						first = jsonObj.getString("name_first");
						last = jsonObj.getString("name_last");
					} 
					catch (JSONException e) {
						if (ApplicationData.EP_DEBUG)
						{
							Log.e("UPLoginWebAction", "JSONException: " +						
							          e.getLocalizedMessage());												          
						}		
					}
					
				    if ((user != null)
				      && (user2 != null)
				      	&& (pass1 != null)
				      	&& (pass2 != null)
				      	&& (first != null)
				      	&& (last != null))
				    {
				    	// Only the user name comparison depends on this define. The password
				    	// comparison below is always exact.
				    	boolean caseSens = ApplicationData.GetDefine(epWebActivity,  "EP_CONNECT_LOGIN_CASE_SENSITIVE")
                      			.equals("true");
				    	boolean userConfErr = false;

				    	// Lengths are checked first. For example, "Ann@x" and "ann@x" have equal
				    	// length, and they match unless the define is "true".
				    	if (user.length() != user2.length()) {
				    		userConfErr = true;
				    	}
				    	else {
				    		if (caseSens) {
				    			if (user.compareTo(user2) != 0) {
				    				userConfErr = true;
				    			}
				    		}
				    		else {
				    			if (user.compareToIgnoreCase(user2) != 0) {
				    				userConfErr = true;
				    			}
				    		}
				    	}				    	

				    	if (pass1.length() != pass2.length()) {
				    		userConfErr = true;
				    	}
				    	else {
				    		if (pass1.compareTo(pass2) != 0) {
				    			userConfErr = true;
				    		}
				    	}

				    	// Either mismatch gives code 5008, which UserProfileRegisterFailure maps
				    	// to the default message 494.
				    	if (userConfErr) {
				    		UserProfileRegisterFailure(5008, "Invalid input parameters");
				    		return;
				    	}

				    	upRegister = new UserProfileRegister(epWebActivity);									    
					
						// Passing this makes the outcome come back through the two callbacks
						// below. A false return is reported at once as failure 5008.
						if (upRegister.Register(user,
												pass1,
												pass2,
												first,
												last,
												UPRegistrationWebAction.this)) {
							pass1 = "";
							pass2 = "";
						}
						else {
							UserProfileRegisterFailure(5008, "Register call failed");							
						}
				    }
				    else {
				    	UserProfileRegisterFailure(5008, "Invalid input parameters");
				    }
				}
			 else {	    	
				 // A URN that is null or different is also reported as 5008.
				 UserProfileRegisterFailure(5008, "Invalid URN: " + urn);
			 }
		}
    };
    
	@Override									
	public String GetRunningMessage(String urn)
	{
		// The urn argument is ignored, so the same message is shown for every action.
		return EPLocal.GetString(384) + " ...";										
	}	       

	@Override
	public void UserProfileRegisterSuccess() 
	{			
		// Clearing error makes ReplaceInPage emit an empty ##ONREADY## for this instance.
		error = "";

		if (ApplicationData.EP_DEBUG)
		{
			Log.i("UPLoginWebAction",	"UserProfileRegisterSuccess");
		}

		ApplicationData.GetUserProfile().Add("priv", "system", "upregister",									 
										     "status", "", "store", "registered");
		
		epWebActivity.StopActivityIndicator();
         
		// The registered user name is passed along with the confirmation page URN.
		epWebActivity.RequestLoadURN("urn:norbera:all:webview:link:login_regconfirm.html", user);
	}

	@Override
	public void UserProfileRegisterFailure(int errCode, String errMsg) 
	{																					
		if (ApplicationData.EP_DEBUG)
		{
			Log.i("UPRegistrationWebAction", "UserProfileRegisterFailure: " + errCode + ", " + errMsg);
		}
		
		epWebActivity.StopActivityIndicator();
		
		// 494 is the message for any code not listed, including 5008. For example, 5003 selects
		// string 425 and yields "<text> (5003)".
		int locMsgVal = 494;
		
		switch (errCode)
		{
		case 5004:
			locMsgVal = 446;
			break;
		case 5003:
			locMsgVal = 425;
			break;		
		case 5006:
			locMsgVal = 418;
			break;			
		case 5002:
			locMsgVal = 492;
			break;		
		case 5005:
			locMsgVal = 493;
			break;			
		case 5001:
			locMsgVal = 495;
			break;
		default:
			break;
		}
		
		String locErrMsg = EPLocal.GetString(locMsgVal);
		
		locErrMsg += " (";
		locErrMsg += errCode;
		locErrMsg += ")";				
		
		// The static user, first and last fields are not cleared here, so they still hold the
		// entered values.
		epWebActivity.RequestLoadURN("urn:norbera:all:webview:link:login_registration.html", 
				locErrMsg);		
    }								
	
	   /**
	    * Each placeholder is replaced in one pass. orig and repl are paired by index, and
	    * replaceEach throws IllegalArgumentException when their lengths differ.
	    */
	   @Override
	    public String ReplaceInPage(Activity context, String data) 
	    {             
	     	List<String> orig = new ArrayList<String> ();
	    	List<String> repl = new ArrayList<String> ();
	    	
        	// The names are HTML-encoded before they go into the page.
        	orig.add("##USERNAME##");
        	repl.add(htmlText(user));	
        	
        	orig.add("##FIRSTNAME##");
        	repl.add(htmlText(first));
        	
        	orig.add("##LASTNAME##");
        	repl.add(htmlText(last));	
        	
        	orig.add("##ERROR##");
        	// error (the message) goes in unencoded; ##ONREADY## shows the page's "error" element
        	// that holds it.
        	repl.add(error);	           	

        	orig.add("##ONREADY##");
        	// An empty error leaves ##ONREADY## blank, so no script runs.
        	if (error.length() == 0) {        		
            	repl.add("");
        	}
        	else {
        		repl.add("$('.error').show()");        	
        	}

        	orig.add("##REGISTER##");
        	repl.add(EPLocal.GetString(401));

        	orig.add("##YOUMUSTAGREE##");
        	repl.add(EPLocal.GetString(413));      	

        	orig.add("##PLEASEREGISTERSYNC##");
        	repl.add(EPLocal.GetString(439));      	

        	orig.add("##ENTEREMAIL##");
        	repl.add(EPLocal.GetString(440));

        	orig.add("##ENTERFIRST##");
        	repl.add(EPLocal.GetString(441));

        	orig.add("##ENTERLAST##");
        	repl.add(EPLocal.GetString(442));

        	orig.add("##CREATEPASS##");
        	repl.add(EPLocal.GetString(443));

        	orig.add("##ENTERVALIDPASS##");
        	repl.add(EPLocal.GetString(444));

        	orig.add("##PASS##");
        	repl.add(EPLocal.GetString(85));

        	orig.add("##CONFIRMPASS##");
        	repl.add(EPLocal.GetString(445));

        	orig.add("##EMAIL##");
        	repl.add(EPLocal.GetString(35));

        	orig.add("##LFIRSTNAME##");
        	repl.add(EPLocal.GetString(138));

        	orig.add("##LLASTNAME##");
        	repl.add(EPLocal.GetString(139));

        	orig.add("##PASSNOMATCH##");
        	repl.add(EPLocal.GetString(446));

        	orig.add("##CONFIRMEMAIL##");
        	repl.add(EPLocal.GetString(488));

        	orig.add("##EMAILNOMATCH##");
        	repl.add(EPLocal.GetString(489));

        	orig.add("##IACCEPT##");
        	repl.add(EPLocal.GetString(432));

        	orig.add("##SVCAGREEMENT##");
        	repl.add(EPLocal.GetString(433));         	

        	orig.add("##AND##");
        	repl.add(EPLocal.GetString(370));

        	orig.add("##PRIVACYPOLICY##");
        	repl.add(EPLocal.GetString(434));

        	orig.add("##CANCEL##");
        	repl.add(EPLocal.GetString(13));

        	orig.add("##SUBMIT##");
        	repl.add(EPLocal.GetString(116));

        	orig.add("##CLOSE##");
        	repl.add(EPLocal.GetString(412));
        	
        	// Three placeholders are added first, then each branch adds three replacements in the
        	// same order to keep indices aligned. When the define is not "true", the field is
        	// shown in lowercase with the "true" flag and ":same_as_nc".
        	orig.add("##CASE_SENSITIVE##");        	
        	orig.add("##CASE_SENSITIVE_BOOLEAN##");
        	orig.add("##SAMEAS##");
        	if (ApplicationData.GetDefine(context, "EP_CONNECT_LOGIN_CASE_SENSITIVE")
       				 .equals("true"))
        	{
        		repl.add("");
        		repl.add("false");
        		repl.add(":same_as");
        	}
        	else {
        		repl.add("style=\"text-transform:lowercase\"");
        		repl.add("true");
        		repl.add(":same_as_nc");
        	}        	

        	return StringUtils.replaceEach(data,
        			orig.toArray(new String[0]),
        			repl.toArray(new String[0]));
	    };					

		/**
		 * Returns null for null input and the HTML-encoded text otherwise.
		 */
		private static String htmlText(String s)
		{
			return (s == null) ? null : TextUtils.htmlEncode(s);
		}

		@Override
		public boolean ActionSubmitDict(JSONObject json, EPWebActivity activity) 
		{
			// Both values are stored before posting because mRunInUI reads them later on the UI
			// thread.
			epWebActivity = activity;
			jsonObj = json;							
			
			try {
				// If "urn" is missing, urn keeps its previous value, which is null on first use.
				urn = jsonObj.getString("urn");
			} 
			catch (JSONException e) {
				if (ApplicationData.EP_DEBUG)
				{
					Log.e("UPLoginWebAction", "JSONException: " +						
					          e.getLocalizedMessage());												          
				}				
			}

			epWebActivity.runOnUiThread(mRunInUI);
					
			// The result is always false, and all work happens in mRunInUI.
			return false;
		}		
}
