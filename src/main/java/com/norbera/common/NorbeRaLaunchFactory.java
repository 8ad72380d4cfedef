/*
 * Turns application URNs, http URLs and media records into Android Intents, and the Launch*
 * variants also start them from the caller's Activity. CreateIntent and LaunchURN parse a URN with
 * EPUtility.ParseURNForTypeAndActivity and branch on its activity and type parts. CreateIntent
 * returns an Intent for the caller to start; LaunchURN starts it at once, usually through
 * startActivityForResult with request code 0. Media items go through CreateMediaIntent, which
 * replaces placeholder tokens in the item URL and picks a viewer by media type; LaunchMediaItem
 * also replaces tokens from the static CURRENTID value, which SetLaunchHashCodes sets and
 * ClearLaunchHashCodes resets. Other helpers pick an EPWebActionHandler for a webview URN, run the
 * login kickoff counter stored in the user profile, send schedule counts to the server, build
 * small HTML pages and show store dialogs.
 */
package com.norbera.common;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.Html;
import android.util.Log;

import com.norbera.unittest.UnitTestActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * Every member is static and the class keeps no per-instance state, so it is used only through the
 * class name. Most launchers build the Intent against the given Context or Activity, put a
 * "define" flag of true plus an "activityName" extra, and start it with request code 0 so the
 * caller's onActivityResult sees the same code for every screen.
 */
public class NorbeRaLaunchFactory
{
	/**
	 * Shared, process-wide value substituted into media URLs. It is written only by
	 * SetLaunchHashCodes and ClearLaunchHashCodes and read only by the seven-argument
	 * LaunchMediaItem. Being static, it keeps its value across activities until cleared, and it
	 * starts as the empty string, so unset tokens are simply removed from a URL.
	 */
	private static String CURRENTID = "";
	
	/**
	 * Only the key "CURRENTID" is honoured; any other key is ignored without error. hash must be
	 * non-null because equals is called on it, and val should be non-null because String.replace
	 * in LaunchMediaItem throws NullPointerException on a null replacement.
	 */
	public static void SetLaunchHashCodes(String hash, String val)
	{
		if (hash.equals("CURRENTID"))
			CURRENTID = val;
	}

	/**
	 * After this call, "##CURRENTID##" and "++CURRENTID++" tokens in media URLs are replaced with
	 * nothing, so they drop out of the URL instead of being sent literally.
	 */
	public static void ClearLaunchHashCodes()
	{
		CURRENTID = "";
	}
	
	/**
	 * Maps a webview URN to the handler object for that page or action by exact, case-sensitive
	 * string comparison, taking the first branch that matches. It returns null when no branch
	 * matches, so callers must check for null. path must be non-null. error is handed to every
	 * handler, while opt reaches only UPLoginWebAction and the login_login.html test. Several URNs
	 * share one handler class; for example the later and nothanks actions and both kickoff links
	 * all produce UPKickoffWebAction.
	 */
	public static EPWebActionHandler CreateEPWebActionHandler(String path, String error, String opt)
	{
		EPWebActionHandler obj = null;
		
		if (path.equals("urn:norbera:all:webview:link:login_nothanks.html"))
		{
			obj = new UPKickoffWebAction(error);
		}
		else if (path.equals("urn:norbera:all:webview:link:login_kickoff.html"))
		{
			obj = new UPKickoffWebAction(error);
		}
		else if (path.equals("urn:norbera:all:webview:action:ep_up_login_no_cancel"))
		{
			obj = new UPLoginNoCancelWebAction(error);
		}
		else if (path.equals("urn:norbera:all:webview:link:about.html") ||
				 path.equals("urn:norbera:all:webview:action:ep_email_log"))
		{
			obj = new AboutWebAction(error);
		}
		else if (path.equals("urn:norbera:all:webview:link:login_login.html") && (error.contains("hide_cancel") || opt.contains("exit_on_back")))
		{
			// This conditional login_login.html case has to stay above the plain login_login.html
			// branch further down, or it would never be reached. For example, opt "exit_on_back"
			// or an error containing "hide_cancel" gives UPLoginNoCancelWebAction, while empty
			// error and opt fall through to UPLoginWebAction(error, opt). error must be non-null
			// here, and opt too whenever error lacks "hide_cancel", since contains is called on
			// them.
			obj = new UPLoginNoCancelWebAction(error);
		}
		else if (path.equals("urn:norbera:all:webview:link:page_nointernet_nocancel.html"))
		{
			obj = new UPLoginNoCancelWebAction(error);
		}
		else if (path.equals("urn:norbera:all:webview:link:page_nointernet.html"))
		{
			obj = new UPNoInternetWebAction(error);
		}
		else if (path.equals("urn:norbera:all:webview:action:ep_up_login"))
		{
			// Only the login handler receives opt as well as error.
			obj = new UPLoginWebAction(error, opt);
		}
		else if (path.equals("urn:norbera:all:webview:link:login_login.html"))
		{
			obj = new UPLoginWebAction(error, opt);
		}
		else if (path.equals("urn:norbera:all:webview:link:login_loggingin.html"))
		{
			obj = new UPLoggingInWebAction(error);
		}
		else if (path.equals("urn:norbera:all:webview:link:login_success.html"))
		{
			obj = new UPLogInSuccessWebAction(error);
		}
		else if (path.equals("urn:norbera:all:webview:action:ep_up_later"))
		{
			obj = new UPKickoffWebAction(error);
		}
		else if (path.equals("urn:norbera:all:webview:action:ep_up_nothanks"))
		{
			obj = new UPKickoffWebAction(error);
		}
		else if (path.equals("urn:norbera:all:webview:action:ep_up_registration"))
		{
			obj = new UPRegistrationWebAction(error);
		}
		else if (path.equals("urn:norbera:all:webview:link:login_registration.html"))
		{
			obj = new UPRegistrationWebAction(error);
		}
		else if (path.equals("urn:norbera:all:webview:link:login_regconfirm.html"))
		{
			obj = new UPRegConfirmWebAction(error);
		}
		else if (path.equals("urn:norbera:all:webview:action:ep_up_logout_sync"))
		{
			obj = new UPLogoutWebAction(error);
		}
		else if (path.equals("urn:norbera:all:webview:action:ep_up_logout"))
		{
			obj = new UPLogoutWebAction(error);
		}
		else if (path.equals("urn:norbera:all:webview:link:login_logout.html"))
		{
			obj = new UPLogoutWebAction(error);
		}
		else if (path.equals("urn:norbera:all:webview:action:ep_up_switch"))
		{
			obj = new UPSwitchUserWebAction(error);
		}
		else if (path.equals("urn:norbera:all:webview:link:login_switchuser.html"))
		{
			obj = new UPSwitchUserWebAction(error);
		}
		else if (path.equals("urn:norbera:all:webview:action:ep_up_switchuser"))
		{
			obj = new UPSwitchUserWebAction(error);
		}
		else if (path.equals("urn:norbera:all:webview:action:ep_twitter_settings"))
		{
			obj = new SettingsWebAction(error);
		}
		else if (path.equals("urn:norbera:all:webview:action:ep_ics_settings"))
		{
			obj = new SettingsWebAction(error);
		}
		else if (path.equals("urn:norbera:all:webview:action:ep_slide_settings"))
		{
			obj = new SettingsWebAction(error);
		}
		else if (path.equals("urn:norbera:all:webview:action:ep_pdf_settings"))
		{
			obj = new SettingsWebAction(error);
		}
		else if (path.equals("urn:norbera:all:webview:action:ep_up_settings"))
		{
			obj = new SettingsWebAction(error);
		}
		else if (path.equals("urn:norbera:all:webview:link:oso_settings.html"))
		{
			obj = new EPOSOSettingsWebAction(error);
		}
		else if (path.equals("urn:norbera:all:webview:action:ep_oso_settings"))
		{
			obj = new EPOSOSettingsWebAction(error);
		}
		else if (path.equals("urn:norbera:all:webview:action:ep_email_log"))
		{
			obj = new EPOSOSettingsWebAction(error);
		}
		else if (path.equals("urn:norbera:all:webview:link:page_settings.html"))
		{
			obj = new SettingsWebAction(error);
		}
		
		// Null here means the path matched none of the known URNs.
		return obj;
	}

	/**
	 * Starts the update screen with a fixed title and request code 0. No value is returned, unlike
	 * most launchers in this class.
	 */
	public static void LaunchAppUpdateActivity(Activity activity)
	{
		Intent intent = new Intent(activity, AppUpdateActivity.class);
		intent.putExtra("define", true);
		intent.putExtra("activityName", "AppUpdate");
		intent.putExtra("title", "App Update");
		activity.startActivityForResult(intent, 0);
	}

	public static void LaunchGlobalSearchActivity(Activity activity, String table, String search)
	{
		Intent intent = CreateGlobalSearchIntent(activity, table, search);
		activity.startActivityForResult(intent, 0);
	}

	/**
	 * The "table" extra is added only when table is non-null and non-empty, so the receiver sees a
	 * missing key rather than an empty one. The "search" extra is always put, even when it is
	 * null. CreateIntent uses this for "search" URNs and passes the URN's type part as table.
	 */
	public static Intent CreateGlobalSearchIntent(Context context, String table, String search)
	{
		Intent intent = new Intent(context, GlobalSearchActivity.class);
		intent.putExtra("define", true);
		intent.putExtra("activityName", "Search");
		intent.putExtra("title", "Search");
		if (table != null)
		{
			if (!table.equals(""))
			{
				intent.putExtra("table", table);
			}
		}
		intent.putExtra("search", search);
		return intent;
	}
	
	/**
	 * Does nothing while offline. When the define EP_CONNECT_EXTERNAL_AUTH_ENABLED is "true", the
	 * login page opens unless the profile's kickoff item is "nothanks". Otherwise the kickoff
	 * value selects the behaviour: a missing or empty value opens the kickoff page, "nothanks"
	 * does nothing, "later" runs the later_cnt counter, and any other value does nothing.
	 */
	public static void LaunchUserProfileLogin(Activity activity)
	{
		if (ApplicationData.isOnline(activity))
		{
			UserProfile up = ApplicationData.GetUserProfile();
			
			// GetDefine must return non-null here because equals is called on its result.
			if (ApplicationData.GetDefine(activity, "EP_CONNECT_EXTERNAL_AUTH_ENABLED").equals("true"))
			{
				// Get the kickoff value
				boolean bNoThanks = false;
				// The kickoff choice is stored under system/uplogin/kickoff in the user profile; a
				// missing item counts as "not nothanks", so the login page still opens.
				UserProfileItem upData = up.GetItem("system", "uplogin", "kickoff");
				if (upData != null)
				{
					if (upData.GetVal().equals("nothanks"))
					{
						bNoThanks = true;
					}
				}
				
				if (!bNoThanks)
				{	
					// The empty string is passed as the error argument, and the three-argument
					// LaunchEPWebActivity supplies a null opt.
					LaunchEPWebActivity(activity, "urn:norbera:all:webview:link:login_login.html", "");
				}
			}
			else
			{
				UserProfileItem upData = up.GetItem("system", "uplogin", "kickoff");
				// A missing item and an empty value are treated alike: both count as the user
				// never having answered the kickoff screen.
				if (upData == null || upData.GetVal().equals(""))
				{
					// Launch full screen login
					LaunchWebActivity(activity, activity, "urn:norbera:all:webview:link:login_kickoff.html");
				}
				else
				{
					// "nothanks" is checked first, so only the exact value "later" reaches the
					// counter branch.
					if (upData.GetVal().equals("nothanks"))
					{
						// Do nothing, they opted out of the login on the kickoff screen
					}
					else if (upData.GetVal().equals("later"))
					{
						// They opted to have the login screen appear later
						// Check the counter
						upData = up.GetItem("system", "uplogin", "later_cnt");
						// The counter lives in its own profile item, system/uplogin/later_cnt,
						// separate from the kickoff choice.
						if (upData != null)
						{
							if (!upData.GetVal().equals(""))
							{
								// later_cnt must hold a decimal integer; Integer.parseInt throws
								// NumberFormatException otherwise, and nothing in this method
								// catches it.
								int cnt = Integer.parseInt(upData.GetVal());
								cnt++;
								// Each call adds one and the kickoff page returns once the count
								// passes 5. Starting from 0, the stored values run 1, 2, 3, 4, 5,
								// and the sixth call reaches 6, resets to 0 and opens the kickoff
								// page. The new count, including the reset 0, is then written back
								// with AddWithPerm.
								if (cnt > 5)
								{
									cnt = 0;
									
									// Launch full screen login
									LaunchWebActivity(activity, activity, "urn:norbera:all:webview:link:login_kickoff.html");
								}
								
								// Output the current count to the user profile
								up.AddWithPerm("priv", "system", "uplogin", "later_cnt", "0", "store", "" + cnt);
							}
							else
							{
								// UserProfile later_cnt is empty, be sure to add to UserProfile
								up.AddWithPerm("priv", "system", "uplogin", "later_cnt", "0", "store", "0");
							}
						}
						else
						{
							if (ApplicationData.EP_DEBUG)
							{
								Log.e("NorbeRaLaunchFactory", "LaunchUserProfileLogin: Unable to get UserProfileData");
								up.AddWithPerm("priv", "system", "uplogin", "later_cnt", "0", "store", "0");
							}
						}
					}
				}
			}
		}
	}

	/**
	 * All arguments are copied into extras unchanged, nulls included. The method always returns
	 * true once startActivityForResult is called, so the result never reflects whether the screen
	 * opened.
	 */
	public static boolean LaunchDateTimeActivity(Activity activity, String date, String startDate, String stopDate, 
										  		 String start, String stop, String title, boolean bDelete)
	{
		Intent intent = new Intent(activity, DateTimeActivity.class);
		intent.putExtra("define", true);
		intent.putExtra("date", date);
		intent.putExtra("startDate", startDate);
		intent.putExtra("stopDate", stopDate);
		intent.putExtra("start", start);
		intent.putExtra("stop", stop);
		intent.putExtra("title", title);
		intent.putExtra("delete", bDelete);
		activity.startActivityForResult(intent, 0);
		
		return true;
	}
	
	/**
	 * The overloads chain toward the four-argument form: (table, bPost) supplies an empty hint,
	 * and (table) goes through (table, "") to (table, "", false).
	 */
	public static boolean LaunchSearchOverlay(Activity activity, String table, boolean bPost)
	{
		return LaunchSearchOverlay(activity, table, "", bPost);
	}

	public static boolean LaunchSearchOverlay(Activity activity, String table)
	{
		return LaunchSearchOverlay(activity, table, "");
	}
	
	public static boolean LaunchSearchOverlay(Activity activity, String table, String hint)
	{
		return LaunchSearchOverlay(activity, table, hint, false);
	}
	
	/**
	 * The "hint" extra is added only when hint is non-null and non-empty; "table" and "bPost" are
	 * always put.
	 */
	public static boolean LaunchSearchOverlay(Activity activity, String table, String hint, boolean bPost)
	{
		Intent intent = new Intent(activity, SearchOverlayActivity.class);
		intent.putExtra("define", true);
		intent.putExtra("activityName", "SearchOverlay");
		intent.putExtra("table", table);
		intent.putExtra("bPost", bPost);
		if (hint != null)
		{
			if (!hint.equals(""))
			{
				intent.putExtra("hint", hint);
			}
		}
		activity.startActivityForResult(intent, 0);
		
		return true;
	}
	
	/**
	 * Builds the same intent as LaunchEventDetailActivity below: EventDetailActivity with the URN
	 * under "url".
	 */
	public static boolean LaunchEventDetail(Activity activity, String urn)
	{
		Intent intent = new Intent(activity, EventDetailActivity.class);
		intent.putExtra("define", true);
		intent.putExtra("url", urn);
		intent.putExtra("activityName", "EventDetail");
		activity.startActivityForResult(intent, 0);
		
		return true;
	}
	
	/**
	 * Builds the intent with CreateEPMessagingIntent so the launched and the returned-intent paths
	 * carry identical extras.
	 */
	public static boolean LaunchEPMessagingActivity(Activity activity, String userid)
	{
		Intent intent = CreateEPMessagingIntent(activity, userid);
		activity.startActivityForResult(intent, 0);
		
		return true;
	}
	
	public static Intent CreateEPMessagingIntent(Context context, String userid)
	{
		Intent intent = new Intent(context, EPMessagingActivity.class);
		intent.putExtra("define", true);
		intent.putExtra("userid", userid);
		intent.putExtra("activityName", "Messaging");
		
		return intent;
	}
	
	public static boolean LaunchEPCommentingActivity(Activity activity, String userid, String table, String tid)
	{
		Intent intent = new Intent(activity, EPCommentingActivity.class);
		intent.putExtra("define", true);
		intent.putExtra("userid", userid);
		intent.putExtra("table", table);
		intent.putExtra("tid", tid);
		intent.putExtra("activityName", "EPCommentingActivity");
		activity.startActivityForResult(intent, 0);
		
		return true;
	}
	
	/**
	 * extras must be non-null and is changed in place, so the caller's Bundle gains, or has
	 * overwritten, the "define", "url" and "activityName" keys. LaunchURN meets this precondition
	 * by substituting a new Bundle when it is given null.
	 */
	public static boolean LaunchSelector(Activity activity, String urn, Bundle extras)
	{
		Intent intent = new Intent(activity, SelectorActivity.class);
		extras.putBoolean("define", true);
		extras.putString("url", urn);
		extras.putString("activityName", "Selector");
		intent.putExtras(extras);
		activity.startActivityForResult(intent, 0);
		
		return true;
	}
	
	/**
	 * Starts the selections list with the URN under "url" and always returns true.
	 */
	public static boolean LaunchSelections(Activity activity, String urn)
	{
		Intent intent = new Intent(activity, SelectionsActivity.class);
		intent.putExtra("define", true);
		intent.putExtra("url", urn);
		intent.putExtra("activityName", "Selections");
		activity.startActivityForResult(intent, 0);
		
		return true;
	}
	
	/**
	 * Starts event selection for a URN; LaunchURN calls this for event URNs of the empty and
	 * "nosearch" types.
	 */
	public static boolean LaunchEventSelectionActivity(Activity activity, String urn)
	{
		Intent intent = new Intent(activity, EventSelectionActivity.class);
		intent.putExtra("define", true);
		intent.putExtra("url", urn);
		intent.putExtra("activityName", "EventSelection");
		activity.startActivityForResult(intent, 0);
		
		return true;
	}
	
	public static boolean LaunchEventDetailActivity(Activity activity, String urn)
	{
		Intent intent = new Intent(activity, EventDetailActivity.class);
		intent.putExtra("define", true);
		intent.putExtra("url", urn);
		intent.putExtra("activityName", "EventDetail");
		activity.startActivityForResult(intent, 0);
		
		return true;
	}
	
	/**
	 * Starts RestartActivity with the URN; LaunchURN uses this for event URNs of type "parent".
	 */
	public static boolean LaunchRestartActivity(Activity activity, String urn)
	{
		Intent intent = new Intent(activity, RestartActivity.class);
		intent.putExtra("define", true);
		intent.putExtra("url", urn);
		intent.putExtra("activityName", "RestartActivity");
		activity.startActivityForResult(intent, 0);
		
		return true;
	}
	
	/**
	 * Starts EventFindActivity with the URN; LaunchURN uses this for event URNs of type "find".
	 */
	public static boolean LaunchEventFindActivity(Activity activity, String urn)
	{
		Intent intent = new Intent(activity, EventFindActivity.class);
		intent.putExtra("define", true);
		intent.putExtra("url", urn);
		intent.putExtra("activityName", "EventFind");
		activity.startActivityForResult(intent, 0);
		
		return true;
	}
	
	/**
	 * Unlike LaunchSelector, this puts no "activityName" extra and merges no caller Bundle;
	 * CreateIntent returns it for "selector" URNs.
	 */
	public static Intent CreateSelectorIntent(Context context, String urn)
	{
		Intent intent = new Intent(context, SelectorActivity.class);
		intent.putExtra("define", true);
		intent.putExtra("url", urn);
		return intent;
	}
	
	public static Intent CreateSelectionsIntent(Context context, String urn)
	{
		Intent intent = new Intent(context, SelectionsActivity.class);
		intent.putExtra("define", true);
		intent.putExtra("url", urn);
		return intent;
	}
	
	/**
	 * LaunchURN starts this intent directly for "results" URNs, so both paths share the same
	 * extras.
	 */
	public static Intent CreateResultsIntent(Context context, String urn)
	{
		Intent intent = new Intent(context, ResultsActivity.class);
		intent.putExtra("define", true);
		intent.putExtra("url", urn);
		intent.putExtra("activityName", "Results");
		return intent;
	}
	
	/**
	 * Carries only "define" and the URN; CreateIntent returns it for "detail" URNs.
	 */
	public static Intent CreateDetailIntent(Context context, String urn)
	{
		Intent intent = new Intent(context, DetailActivity.class);
		intent.putExtra("define", true);
		intent.putExtra("url", urn);
		return intent;
	}
	
	/**
	 * The session id goes under "uid", the same key LaunchSessionViewActivity uses.
	 */
	public static Intent CreateSessionViewIntent(Context context, String tid)
	{
		Intent intent = new Intent(context, SessionViewActivity.class);
		intent.putExtra("define", true);
		intent.putExtra("activityName", "Session");
		intent.putExtra("uid", tid);
		return intent;
	}

	public static Intent CreateAgendaCategoriesIntent(Context context)
	{
		Intent intent = new Intent(context, AgendaCategoriesActivity.class);
		intent.putExtra("define", true);
		intent.putExtra("activityName", "AgendaCategories");
		return intent;
	}

	/**
	 * The two CreateAgendaDayIntent overloads differ only in the "url" extra; "type" is always the
	 * empty string.
	 */
	public static Intent CreateAgendaDayIntent(Context context, String urn)
	{
		Intent intent = new Intent(context, AgendaCategoryViewActivity.class);
		intent.putExtra("define", true);
		intent.putExtra("activityName", "AgendaCategory");
		intent.putExtra("type", "");
		intent.putExtra("url", urn);
		return intent;
	}

	public static Intent CreateAgendaDayIntent(Context context)
	{
		Intent intent = new Intent(context, AgendaCategoryViewActivity.class);
		intent.putExtra("define", true);
		intent.putExtra("activityName", "AgendaCategory");
		intent.putExtra("type", "");
		return intent;
	}

	/**
	 * CreateIntent returns this for agenda URNs of type "credit", passing the whole URN.
	 */
	public static Intent CreateCreditIntent(Context context, String urn)
	{
		Intent intent = new Intent(context, CreditActivity.class);
		intent.putExtra("define", true);
		intent.putExtra("url", urn);
		return intent;
	}

	public static Intent CreateScheduleIntent(Context context)
	{
		Intent intent = new Intent(context, DayScheduleActivity.class);
		intent.putExtra("define", true);
		intent.putExtra("activityName", "Schedule");
		return intent;
	}

	public static Intent CreateMapsIntent(Context context)
	{
		Intent intent = new Intent(context, MapsActivity.class);
		intent.putExtra("define", true);
		intent.putExtra("activityName", "Maps");
		return intent;
	}

	/**
	 * The id given here is the exhibitor's own id from its table record, not necessarily the raw
	 * value from a URN.
	 */
	public static Intent CreateExhibitorViewIntent(Context context, String id)
	{
		Intent intent = new Intent(context, ExhibitorViewActivity.class);
		intent.putExtra("define", true);
		intent.putExtra("activityName", "Exhibitor");
		intent.putExtra("exhibitorUID", id);
		return intent;
	}
	
	public static Intent CreateExhibitorListIntent(Context context)
	{
		Intent intent = new Intent(context, ExhibitorListViewActivity.class);
		intent.putExtra("define", true);
		intent.putExtra("activityName", "Expo");
		return intent;
	}
	
	/**
	 * Same as the no-URN overload plus the URN under "url"; CreateIntent uses it for exhibitor
	 * "filter" URNs.
	 */
	public static Intent CreateExhibitorListIntent(Context context, String urn)
	{
		Intent intent = new Intent(context, ExhibitorListViewActivity.class);
		intent.putExtra("define", true);
		intent.putExtra("activityName", "Expo");
		intent.putExtra("url", urn);
		return intent;
	}
	
	public static Intent CreateMembersIntent(Context context)
	{
		Intent intent = new Intent(context, MemberListViewActivity.class);
		intent.putExtra("define", true);
		intent.putExtra("activityName", "Members");
		return intent;
	}

	/**
	 * table tells the shared speaker screen which table to read; CreateIntent passes "members" or
	 * "speakers", so members reuse the speaker view.
	 */
	public static Intent CreateSpeakerIntent(Context context, String table, String id)
	{
		Intent intent = new Intent(context, SpeakerViewActivity.class);
		intent.putExtra("speakerId", id);
		intent.putExtra("table", table);
		intent.putExtra("define", true);
		intent.putExtra("activityName", "Speaker");
		return intent;
	}

	public static Intent CreateSpeakerListIntent(Context context)
	{
		Intent intent = new Intent(context, SpeakerListViewActivity.class);
		intent.putExtra("define", true);
		intent.putExtra("activityName", "Speakers");
		return intent;
	}

	public static Intent CreateSettingsIntent(Context context)
	{
		Intent intent = new Intent(context, SettingsActivity.class);
		intent.putExtra("define", true);
		intent.putExtra("activityName", "Settings");
		return intent;
	}

	/**
	 * The update result is passed through as a boolean extra for the receiving screen to show.
	 */
	public static Intent CreateProgramUpdatedIntent(Context context, boolean programUpdateResult)
	{
		Intent intent = new Intent(context, ProgramUpdatedActivity.class);
		intent.putExtra("define", true);
		intent.putExtra("activityName", "ProgramUpdated");
		intent.putExtra("programUpdateResult", programUpdateResult);
		return intent;
	}

	/**
	 * The URN travels under the key "urn", not "url" as in most intents here.
	 */
	public static Intent CreateTwitterIntent(Context context, String url)
	{
		Intent intent = new Intent(context, TwitterWebActivity.class);
		intent.putExtra("define", true);
		intent.putExtra("activityName", "Twitter2");
		intent.putExtra("urn", url);
		return intent;
	}

	public static Intent CreateShareContactIntent(Context context)
	{
		Intent intent = new Intent(context, ShareContactActivity.class);
		intent.putExtra("define", true);
		intent.putExtra("activityName", "Share");
		return intent;
	}

	public static Intent CreateEmailNotesIntent(Context context)
	{
		Intent intent = new Intent(context, EmailNotesActivity.class);
		intent.putExtra("define", true);
		intent.putExtra("activityName", "EmailNotes");
		return intent;
	}

	/**
	 * The table is fixed to "custom"; the home variant below differs only in its target activity
	 * and activityName.
	 */
	public static Intent CreateCustomIntHtmlIntent(Context context, String uid)
	{
		Intent intent = new Intent(context, CustomIntHtmlViewActivity.class);
		intent.putExtra("define", true);
		intent.putExtra("table", "custom");
		intent.putExtra("uid", uid);
		intent.putExtra("activityName", "CustomIntHtml");
		return intent;
	}

	public static Intent CreateHomeCustomIntHtmlIntent(Context context, String uid)
	{
		Intent intent = new Intent(context, HomeCustomIntHtmlViewActivity.class);
		intent.putExtra("define", true);
		intent.putExtra("table", "custom");
		intent.putExtra("uid", uid);
		intent.putExtra("activityName", "HomeCustomIntHtml");
		return intent;
	}

	/**
	 * CreateIntent returns this for media URNs whose type is not "id".
	 */
	public static Intent CreateMediaListIntent(Context context, String urn)
	{
		Intent intent = new Intent(context, SlidesListActivity.class);
		intent.putExtra("define", true);
		intent.putExtra("activityName", "Media");
		intent.putExtra("url", urn);
		return intent;
	}

	public static Intent CreateNowIntent(Context context)
	{
		Intent intent = new Intent(context, NowActivity.class);
		intent.putExtra("define", true);
		intent.putExtra("activityName", "Now");
		return intent;
	}

	public static Intent CreateSearchIntent(Context context)
	{
		Intent intent = new Intent(context, GlobalSearchActivity.class);
		intent.putExtra("define", true);
		intent.putExtra("activityName", "Search");
		return intent;
	}

	public static Intent CreateShareIntent(Context context, String urn)
	{
		Intent intent = new Intent(context, ShareActivity.class);
		intent.putExtra("define", true);
		intent.putExtra("activityName", "ShareMedia");
		intent.putExtra("urn", urn);
		return intent;
	}

	/**
	 * CreateIntent returns this for every qr URN whose type is not "history".
	 */
	public static Intent CreateQRIntent(Context context)
	{
		Intent intent = new Intent(context, QRActivity.class);
		intent.putExtra("define", true);
		intent.putExtra("activityName", "QR");
		return intent;
	}

	public static Intent CreateQRHistoryIntent(Context context)
	{
		Intent intent = new Intent(context, QRHistoryActivity.class);
		intent.putExtra("define", true);
		intent.putExtra("activityName", "QRHistory");
		return intent;
	}

	public static Intent CreateContactsIntent(Context context)
	{
		Intent intent = new Intent(context, ContactListActivity.class);
		intent.putExtra("define", true);
		intent.putExtra("activityName", "Contacts");
		return intent;
	}

	/**
	 * CreateIntent returns this for event URNs of types "id" and "start" with exactly one value.
	 */
	public static Intent CreateEventDetailIntent(Context context, String urn)
	{
		Intent intent = new Intent(context, EventDetailActivity.class);
		intent.putExtra("define", true);
		intent.putExtra("url", urn);
		intent.putExtra("activityName", "EventDetail");
		return intent;
	}
	
	public static Intent CreateRestartIntent(Context context, String urn)
	{
		Intent intent = new Intent(context, RestartActivity.class);
		intent.putExtra("define", true);
		intent.putExtra("url", urn);
		intent.putExtra("activityName", "RestartActivity");
		return intent;
	}
	
	public static Intent CreateEventFindIntent(Context context, String urn)
	{
		Intent intent = new Intent(context, EventFindActivity.class);
		intent.putExtra("define", true);
		intent.putExtra("url", urn);
		intent.putExtra("activityName", "EventFind");
		return intent;
	}
	
	public static Intent CreateEventSelectionIntent(Context context, String urn)
	{
		Intent intent = new Intent(context, EventSelectionActivity.class);
		intent.putExtra("define", true);
		intent.putExtra("url", urn);
		intent.putExtra("activityName", "EventSelection");
		return intent;
	}
	
	/**
	 * Builds, without starting, the Intent for an http URL or a URN, and returns null for an empty
	 * URN, an unparseable URN, an unknown activity, or a branch whose value count or table lookup
	 * fails. urn must be non-null. Most branches return at once; the http, "selector", "external"
	 * and "alert" branches assign intent and fall through to the final return. Unlike LaunchURN,
	 * plain http links stay inside the app in WebActivity.
	 */
	public static Intent CreateIntent(Context context, String urn)
	{
		// Stays null unless a branch that assigns instead of returning sets it.
		Intent intent = null;
		
		// Ensure the url is something
		if (!urn.equals(""))
		{
			// Check if URN is a URL
			if (EPUtility.IsHTTP(urn))
			{
				// PDF links go to our own PDF viewer
				if (urn.endsWith(".pdf"))
				{
					// The ".pdf" test is case-sensitive and applies to the end of the string, so
					// "a.PDF" or "a.pdf?x=1" goes to WebActivity instead of the PDF viewer.
					intent = CreatePdfIntent(context, urn, false);
				}
				else
				{
					intent = CreateWebIntent(context, urn);
				}
			}
			else
			{
				// These one-element arrays and the list are read after the parse as the URN's
				// activity part, type part and remaining values.
				String activityStr[] = new String[1];
				String typeStr[] = new String[1];
				ArrayList<String> valueList = new ArrayList<String>();
				
				if (EPUtility.ParseURNForTypeAndActivity(urn, activityStr, typeStr, valueList))
				{
					// Every branch below compares exact strings, so an unknown activity or a known
					// activity with an unhandled type ends in the logging else branch or falls
					// through with null.
					if (activityStr[0].equals("selector"))
					{
						intent = CreateSelectorIntent(context, urn);
					}
					else if (activityStr[0].equals("issue") && typeStr[0].equals("volissue"))
					{
						// Issues URNs
						if (valueList.size() == 2)
						{
							// Both values must be decimal integers or Integer.parseInt throws
							// NumberFormatException, which is not caught. For example, values
							// ["3","7"] give CreateIssueIntent(context, 3, 7); a different value
							// count falls through and yields null.
							int vol = Integer.parseInt(valueList.get(0));
							int issue = Integer.parseInt(valueList.get(1));
							
							return CreateIssueIntent(context, vol, issue);
						}
					}
					else if (activityStr[0].equals("selections"))
					{
						// Selections
						return CreateSelectionsIntent(context, urn);
					}
					else if (activityStr[0].equals("results"))
					{
						// Results
						return CreateResultsIntent(context, urn);
					}
					else if (activityStr[0].equals("detail"))
					{
						// Detail
						return CreateDetailIntent(context, urn);
					}
					else if (activityStr[0].equals("agenda") && typeStr[0].equals("schedule"))
					{
						// Agenda filters
						return CreateAgendaDayIntent(context, urn);
					}
					else if (activityStr[0].equals("agenda") && typeStr[0].equals("id"))
					{
						// Agenda sessions by ID
						return CreateSessionViewIntent(context, valueList.get(0));
					}
					else if (activityStr[0].equals("agenda") && typeStr[0].equals("track"))
					{
						// Agenda Tracks
						return CreateAgendaCategoriesIntent(context);
					}
					else if (activityStr[0].equals("agenda") && typeStr[0].equals("filter"))
					{
						// Agenda filters
						return CreateAgendaDayIntent(context, urn);
					}
					else if (activityStr[0].equals("agenda") && typeStr[0].equals("day"))
					{
						// Day in back screen
						return CreateAgendaDayIntent(context);
					}
					else if (activityStr[0].equals("agenda") && typeStr[0].equals("credit"))
					{
						// Credit View of the Day schedule
						return CreateCreditIntent(context, urn);
					}
					else if (activityStr[0].equals("schedule"))
					{
			    		// Day Schedule
						return CreateScheduleIntent(context);
					}
					else if (activityStr[0].equals("maps"))
					{
						// Maps takes no URN data; any type part is ignored.
						return CreateMapsIntent(context);
					}
					else if (activityStr[0].equals("twitter"))
					{
						return CreateTwitterIntent(context, urn);
					}
					else if (activityStr[0].equals("exhibitors") && typeStr[0].equals("filter"))
					{
						// Expo Filter
						return CreateExhibitorListIntent(context, urn);
					}
					else if (activityStr[0].equals("expo"))
					{
						// Any type other than "id" gives the exhibitor list. "id" needs exactly
						// one value, which is looked up in the "exhibitors" table; another count
						// or a failed lookup leaves the result null.
						if (!typeStr[0].equals("id"))
						{
							return CreateExhibitorListIntent(context);
						}
						else if (valueList.size() == 1)
						{
							// GetTable must return an ExhibitorsTable for "exhibitors", or the
							// cast throws ClassCastException.
							ExhibitorData expoData = new ExhibitorData();
							ExhibitorsTable expoTable = (ExhibitorsTable)ApplicationData.GetTable(context, "exhibitors");
							if (expoTable.GetTableData(valueList.get(0), expoData))
							{
								// The URN value is only the lookup key; the intent carries the id
								// read back from the record.
								return CreateExhibitorViewIntent(context, expoData.GetId());
							}
							else
							{
								if (ApplicationData.EP_DEBUG)
									Log.e("NorbeRaLaunchFactory", "Unable to find media item to launch: " +valueList.get(0));
							}
						}
					}
					else if (activityStr[0].equals("members"))
					{
						if (!typeStr[0].equals("id"))
						{
							return CreateMembersIntent(context);
						}
						else if (valueList.size() == 1)
						{
							// Member records open in the speaker view with table "members", after
							// the value is found in the members table.
							MembersData membersData = new MembersData();
							MembersTable membersTable = (MembersTable)ApplicationData.GetTable(context, "members");
							if (membersTable.GetTableData(valueList.get(0), membersData))
							{
								return CreateSpeakerIntent(context, "members", membersData.GetId());
							}
							else
							{
								if (ApplicationData.EP_DEBUG)
									Log.e("NorbeRaLaunchFactory", "Unable to find member item to launch: " +valueList.get(0));
							}
						}
					}
					else if (activityStr[0].equals("speakers"))
					{
						if (!typeStr[0].equals("id"))
						{
							return CreateSpeakerListIntent(context);
						}
						else if (valueList.size() == 1)
						{
							// The parameters are the primary key to the speaker table
							SpeakerData speakerData = new SpeakerData();
							SpeakerTable speakerTable = (SpeakerTable)ApplicationData.GetTable(context, "speakers");
							if (speakerTable.GetTableData(valueList.get(0), speakerData))
							{
								// The table name "speakers" tells the shared view which table the
								// id belongs to.
								return CreateSpeakerIntent(context, "speakers", speakerData.GetId());
							}
							else
							{
								if (ApplicationData.EP_DEBUG)
									Log.e("NorbeRaLaunchFactory", "Unable to find speaker to launch: " +valueList.get(0));
							}
						}
						else
						{
							if (ApplicationData.EP_DEBUG)
								Log.e("NorbeRaLaunchFactory", "Launching speaker failed, incorrect number of parameters");
						}
					}
					else if (activityStr[0].equals("settings"))
					{
						// Settings Activity
						String oneSign = ApplicationData.GetDefine(context, "EP_ONE_SIGN_ON_ENABLED");
						// GetDefine must return non-null. Both outcomes are full-screen EPWeb
						// intents with an empty error; the define only selects which settings page
						// loads.
						if (oneSign.equals("true"))
						{
							return CreateEPWebIntentFullScreen(context, "urn:norbera:all:webview:link:oso_settings.html", "");
						}
						else
						{
							// Launch Settings Activity
							return CreateEPWebIntentFullScreen(context, "urn:norbera:all:webview:link:page_settings.html", "");
						}
					}
					else if (activityStr[0].equals("sharecontact"))
					{
						// Share contact
						return CreateShareContactIntent(context);
					}
					else if (activityStr[0].equals("emailnotes"))
					{
						return CreateEmailNotesIntent(context);
					}
					else if (activityStr[0].equals("custom"))
					{
						// Needs exactly one value and an existing record in the "custom" table,
						// read through a MediaTable into a CustomData. The URN is then parsed
						// again with ParseURN, reusing valueList, to tell the "id" form from the
						// "home-id" form; any other form yields null.
						if (valueList.size() == 1)
						{
							CustomData customData = new CustomData();
							MediaTable mediaTable = (MediaTable)ApplicationData.GetTable(context, "custom");
							if (mediaTable.GetTableData( valueList.get(0), customData))
							{
								// Check for intHTML "id" type
								if (EPUtility.ParseURN(urn, "custom", "id", valueList))
								{
									return CreateCustomIntHtmlIntent(context, valueList.get(0));
								}
								// Check for intHTML "home-id" type
								else if (EPUtility.ParseURN(urn, "custom", "home-id", valueList))
								{
									return CreateHomeCustomIntHtmlIntent(context, valueList.get(0));
								}
							}
						}
					}
					else if (activityStr[0].equals("media"))
					{
						// Media URNs other than "id" open the media list with the whole URN. An
						// "id" URN with one value becomes a media intent built from the record's
						// fields with bPost false. Only CONFID and USERNAME tokens are replaced on
						// this path, because CURRENTID substitution happens only in
						// LaunchMediaItem.
						if (!typeStr[0].equals("id"))
						{
							return CreateMediaListIntent(context, urn);
						}
						else if (valueList.size() == 1)
						{
							MediaData mediaData = new MediaData();
							MediaTable mediaTable = (MediaTable)ApplicationData.GetTable(context, "media");
							if (mediaTable.GetTableData( valueList.get(0), mediaData))
							{
				    			return CreateMediaIntent(context, mediaData.GetType(), mediaData.GetName(), mediaData.GetDesc(), mediaData.GetURL(), mediaData.GetId());
				    		}
			    			else
				    		{
								if (ApplicationData.EP_DEBUG)
									Log.e("NorbeRaLaunchFactory", "Unable to find media item to launch: " +valueList.get(0));
				    		}
				    	}
				    	else
				    	{
							if (ApplicationData.EP_DEBUG)
								Log.e("NorbeRaLaunchFactory", "Launching media item failed, incorrect number of parameters");
				    	}
					}
					else if (activityStr[0].equals("now"))
					{
						return CreateNowIntent(context);
					}
					else if (activityStr[0].equals("search"))
					{
						// Launch global search, use the type parameter to specify the search context
						return CreateGlobalSearchIntent(context, typeStr[0], "");
					}
					else if (activityStr[0].equals("share"))
					{
						return CreateShareIntent(context, urn);
					}
					else if (activityStr[0].equals("qr"))
					{
						// Only the exact type "history" opens the history screen; every other qr
						// type, including an empty one, opens the main QR screen.
						if (typeStr[0].equals("history"))
						{
							return CreateQRHistoryIntent(context);
						}
						else
						{
							return CreateQRIntent(context);
						}
					}
					else if (activityStr[0].equals("contacts"))
					{
						return CreateContactsIntent(context);
					}
					else if (activityStr[0].equals("pdf"))
					{
						return CreatePdfIntent(context, urn, false);
					}
					else if (activityStr[0].equals("history"))
					{
						return CreateHistoryIntent(context, urn);
					}
					else if (activityStr[0].equals("favorites"))
					{
						return CreateFavoritesIntent(context, urn);
					}
					else if (activityStr[0].equals("journal"))
					{
						return CreateJournalIntent(context, urn);
					}
					else if (activityStr[0].equals("external"))
					{
						if (typeStr[0].equals("launch"))
						{
							// setAction replaces ACTION_MAIN with the URN's first value, so the
							// result is an implicit launcher intent for that action string with no
							// component set. valueList must hold at least one value, or get(0)
							// throws IndexOutOfBoundsException. The intent is not returned here
							// but falls through to the final return.
							intent = new Intent(Intent.ACTION_MAIN);
							intent.setAction(valueList.get(0));
							intent.addCategory(Intent.CATEGORY_LAUNCHER);
						}
					}
					else if (activityStr[0].equals("event"))
					{
						// The list is cleared so each ParseURN call below starts empty. The forms
						// are tried in order: id, start, empty type, nosearch, find, parent, and
						// the first form ParseURN accepts decides. For "id" and "start", a value
						// count other than one yields null without trying the later forms.
						valueList.clear();
						if (EPUtility.ParseURN(urn, "event", "id", valueList))
						{
							if (valueList.size() == 1)
							{
								return CreateEventDetailIntent(context, urn);
							}
						}
						else if (EPUtility.ParseURN(urn, "event", "start", valueList))
						{
							if (valueList.size() == 1)
							{
								return CreateEventDetailIntent(context, urn);
							}
						}
						else if (EPUtility.ParseURN(urn, "event", "", valueList))
						{
							return CreateEventSelectionIntent(context, urn);
						}
						else if (EPUtility.ParseURN(urn, "event", "nosearch", valueList))
						{
							return CreateEventSelectionIntent(context, urn);
						}
						else if (EPUtility.ParseURN(urn, "event", "find", valueList))
						{
							return CreateEventFindIntent(context, urn);
						}
						else if (EPUtility.ParseURN(urn, "event", "parent", valueList))
						{
							return CreateRestartIntent(context, urn);
						}
					}
					else if (activityStr[0].equals("alert"))
					{
						// Alerts are matched by the URN's single value against the ids in the
						// alert data manager; other value counts yield null.
						if (valueList.size() == 1)
						{
							// Bring up the HTML information for the alert
							AlertDataMgr alertDataMgr = ApplicationData.GetAlertDataManager(context);
							AlertXml alertXml = alertDataMgr.GetAlertData().GetAlertXml();

							// Walks the alert entries up to GetNumSubItems(0), and the first entry
							// whose id equals the URN value builds the intent; when none match,
							// intent stays null.
							for (int idx=0;idx<alertXml.GetNumSubItems(0);idx++)
							{
								// Find the alert of interest
								if (alertXml.GetId(idx).equals(valueList.get(0)))
								{
									// The page is passed as an HTML string under "str" rather than
									// as a URL, so WebActivity renders it without loading
									// anything.
									intent = new Intent(context, WebActivity.class);
									intent.putExtra("define", true);
									intent.putExtra("activityName", "Web");
									NorbeRaElement elem = alertXml.GetElement(idx);
									// The alert must have a Desc element, since it is read without
									// a null check; a missing Name gives an empty title.
									intent.putExtra("str", BuildAlertHtml(alertXml.GetName(idx), elem.GetSubElement("Desc").GetText()));

									break;
								}
							}
						}
					}
					else if (activityStr[0].equals("network"))
					{
						return CreateNetworkIntent(context, urn);
					}
					else if (activityStr[0].equals("messaging"))
					{
						// Only "id" messaging URNs with exactly one value produce an intent; the
						// value becomes the "userid" extra.
						valueList.clear();
						if (EPUtility.ParseURN(urn, "messaging", "id", valueList))
						{
							if (valueList.size() == 1)
							{
								return CreateEPMessagingIntent(context, valueList.get(0));
							}
						}
					}
					else
					{
						// Unknown activities log only in EP_DEBUG builds and return null.
						if (ApplicationData.EP_DEBUG)
						{
							if (ApplicationData.EP_DEBUG)
								Log.i("NorbeRaLaunchFactory", "Invalid URN context: " +urn);
						}
					}
				}
				else
				{
					if (ApplicationData.EP_DEBUG)
					{
						if (ApplicationData.EP_DEBUG)
							Log.i("NorbeRaLaunchFactory", "Invalid URN: " +urn);
					}
				}
			}
		}
		
		// Null here means nothing could be built; callers must check before starting it.
		return intent;
	}
	
	/**
	 * Passes null extras; the three-argument form replaces null with an empty Bundle.
	 */
	public static boolean LaunchURN(Activity activity, String urn)
	{
		return LaunchURN(activity, urn, null);
	}

	/**
	 * Starts the screen for an http URL or URN instead of returning an Intent, and covers a few
	 * activities CreateIntent does not, such as userprofile, unittest and agenda
	 * add_sched/rem_sched. urn must be non-null. It returns false for an empty, unparseable or
	 * unknown URN. Once the URN parses, bRet starts true and many branches keep that value even
	 * when nothing starts, for example a failed media lookup, a wrong value count, results,
	 * settings, alert or external. So true means the URN was recognised, not that a screen opened.
	 */
	public static boolean LaunchURN(Activity activity, String urn, Bundle extras)
	{
		// False covers the empty-URN case, which skips every branch below.
		boolean bRet = false;
		// A non-null Bundle is needed because LaunchSelector writes into it; LaunchSearchActivity
		// copies it into the intent.
		if (extras == null)
			extras = new Bundle();
		
		// Ensure the url is something
		if (!urn.equals(""))
		{
			// Check if URN is a URL
			if (EPUtility.IsHTTP(urn))
			{
				// PDF links go to our own PDF viewer
				if (urn.endsWith(".pdf"))
				{
					// PDF URLs open the app's PDF intent; other http links are handed to an
					// external ACTION_VIEW handler, whereas CreateIntent keeps them in
					// WebActivity.
					bRet = LaunchPdfActivity(activity, urn);
				}
				else
				{
					// Launch external browser
					bRet = LaunchExternalWebActivity(activity, activity, urn);
				}
			}
			else
			{
				String activityStr[] = new String[1];
				String typeStr[] = new String[1];
				ArrayList<String> valueList = new ArrayList<String>();
				
				// A failed parse leaves bRet false and only logs in EP_DEBUG builds.
				if (EPUtility.ParseURNForTypeAndActivity(urn, activityStr, typeStr, valueList))
				{
					// Set before dispatch so that branches which start something without returning
					// a status still report success.
					bRet = true;
					
					if (activityStr[0].equals("issue") && typeStr[0].equals("volissue"))
					{
						// Single issue URNs
						if (valueList.size() == 2)
						{
							// Both values must be decimal integers; Integer.parseInt throws
							// NumberFormatException otherwise. With a value count other than two,
							// nothing starts but bRet stays true.
							int vol = Integer.parseInt(valueList.get(0));
							int issue = Integer.parseInt(valueList.get(1));
							
							bRet = LaunchIssueActivity(activity, activity, vol, issue);
						}
					}
					else if (activityStr[0].equals("selector"))
					{
						// The caller's Bundle, or the empty one made above, is merged into the
						// selector intent.
						bRet = LaunchSelector(activity, urn, extras);
					}
					else if (activityStr[0].equals("selections"))
					{
						// Selections
						bRet = LaunchSelections(activity, urn);
					}
					else if (activityStr[0].equals("results"))
					{
						// Results
						activity.startActivityForResult(CreateResultsIntent(activity, urn), 0);
					}
					else if (activityStr[0].equals("agenda") && typeStr[0].equals("id"))
					{
						// Sessions in All Events
						if (valueList.size() > 1)
						{
							// More than one value opens the day view with the whole URN; a single
							// value opens that session. With no values, get(0) throws
							// IndexOutOfBoundsException. For example, an id URN with values ["s1"]
							// opens session s1, while ["s1","s2"] opens the filtered day view.
							bRet = LaunchAgendaDayActivity(activity, urn);
						}
						else
						{
							bRet = LaunchSessionViewActivity(activity, valueList.get(0));
						}
					}
					else if (activityStr[0].equals("agenda") && typeStr[0].equals("schedule"))
					{
						// Sessions in All Events, passed in schedule URN
						bRet = LaunchAgendaDayActivity(activity, urn);
					}
					else if (activityStr[0].equals("agenda") && typeStr[0].equals("track"))
					{
						// Agenda Tracks
						bRet = LaunchAgendaCategoriesActivity(activity);
					}
					else if (activityStr[0].equals("agenda") && typeStr[0].equals("day"))
					{
						// Day in back screen
						bRet = LaunchAgendaDayActivity(activity, "");
					}
					else if (activityStr[0].equals("agenda") && typeStr[0].equals("filter"))
					{
						// Day and Category List
						bRet = LaunchAgendaDayActivity(activity, urn);
					}
					else if (activityStr[0].equals("agenda") && typeStr[0].equals("id"))
					{
						bRet = LaunchSessionViewActivity(activity, valueList.get(0));
					}
					else if (activityStr[0].equals("agenda") && typeStr[0].equals("credit"))
					{
						// Credit View of the Day schedule
						bRet = LaunchCreditActivity(activity, urn);
					}
					else if (activityStr[0].equals("agenda") && typeStr[0].equals("add_sched"))
					{
						// The whole value list goes to the static scheduling helper; no screen is
						// started and bRet stays true.
						SessionViewActivity.ScheduleSessionAdd(activity, valueList);
					}
					else if (activityStr[0].equals("agenda") && typeStr[0].equals("rem_sched"))
					{
						SessionViewActivity.ScheduleSessionRemove(activity, valueList);
					}
					else if (activityStr[0].equals("exhibitors") && typeStr[0].equals("filter"))
					{
						bRet = LaunchExhibitorListActivity(activity, urn);
					}
					else if (activityStr[0].equals("schedule"))
					{
			    		// Day Schedule
						bRet = LaunchScheduleActivity(activity, activity);
					}
					else if (activityStr[0].equals("maps"))
					{
						bRet = LaunchMapsActivity(activity, activity);
					}
					else if (activityStr[0].equals("userprofile"))
					{
						// Launch this users profile
						UserProfile up = ApplicationData.GetUserProfile();
						// Always opens the current user's own profile from GetMyId with table
						// "user"; any values in the URN are ignored.
						bRet = LaunchUserProfileActivity(activity, activity, up.GetMyId(), "user");
					}
					else if (activityStr[0].equals("twitter"))
					{
						bRet = LaunchTwitterActivity(activity, urn);
					}
					else if (activityStr[0].equals("expo"))
					{
						// Only "id" with one value does a table lookup; a failed lookup or a
						// different count starts nothing yet returns true.
						if (typeStr[0].equals("id"))
						{
							if (valueList.size() == 1)
							{
								ExhibitorData expoData = new ExhibitorData();
								ExhibitorsTable expoTable = (ExhibitorsTable)ApplicationData.GetTable(activity, "exhibitors");
								if (expoTable.GetTableData(valueList.get(0), expoData))
								{
									bRet = LaunchExhibitorViewActivity(activity, expoData.GetId());
								}
								else
								{
									if (ApplicationData.EP_DEBUG)
										Log.e("NorbeRaLaunchFactory", "Unable to find media item to launch: " +valueList.get(0));
								}
							}
						}
						else
						{
							bRet = LaunchExhibitorListActivity(activity);
						}
					}
					else if (activityStr[0].equals("members"))
					{
						if (typeStr[0].equals("id"))
						{
							if (valueList.size() == 1)
							{
								// Unlike CreateIntent, no table lookup happens here; the raw URN
								// value is passed straight through as the speaker id.
								bRet = LaunchSpeakerViewActivity(activity, valueList.get(0), "members");
							}
						}
						else
						{
							bRet = LaunchMembersActivity(activity, urn);
						}
					}
					else if (activityStr[0].equals("speakers"))
					{
						if (typeStr[0].equals("id"))
						{
							if (valueList.size() == 1)
							{
								bRet = LaunchSpeakerViewActivity(activity, valueList.get(0), "speakers");
							}
						}
						else
						{
							// Non-id speaker URNs open the list with the URN, which
							// LaunchSpeakerListActivity adds only when non-empty.
							bRet = LaunchSpeakerListActivity(activity, urn);
						}
					}
					else if (activityStr[0].equals("settings"))
					{
						// Settings Activity
						String oneSign = ApplicationData.GetDefine(activity, "EP_ONE_SIGN_ON_ENABLED");
						// GetDefine must return non-null. This path uses the dialog-style EPWeb
						// launch, not the full-screen intent CreateIntent returns, and its result
						// is not copied into bRet.
						if (oneSign.equals("true"))
						{
							LaunchEPWebActivity(activity, "urn:norbera:all:webview:link:oso_settings.html", "");
						}
						else
						{
							// Launch Settings Activity
							LaunchEPWebActivity(activity, "urn:norbera:all:webview:link:page_settings.html", "");
						}
					}
					else if (activityStr[0].equals("sharecontact"))
					{
						// Share contact
						bRet = LaunchShareContactActivity(activity, activity);
					}
					else if (activityStr[0].equals("emailnotes"))
					{
						bRet = LaunchEmailNotesActivity(activity, activity);
					}
					else if (activityStr[0].equals("custom"))
					{
						// Check for intHTML "id" type
						if (EPUtility.ParseURN(urn, "custom", "id", valueList))
						{
							// Unlike CreateIntent, no record lookup happens before choosing
							// between the "id" and "home-id" viewers.
							bRet = LaunchCustomIntHtmlView(activity, activity, valueList.get(0));
						}
						// Check for intHTML "home-id" type
						else if (EPUtility.ParseURN(urn, "custom", "home-id", valueList))
						{
							bRet = LaunchHomeCustomIntHtmlView(activity, activity, valueList.get(0));
						}
					}
					else if (activityStr[0].equals("media"))
					{
						if (typeStr[0].equals("id"))
						{
							if (valueList.size() == 1)
							{
								// The "media" table must be a MediaTable, or the cast throws
								// ClassCastException.
								MediaData mediaData = new MediaData();
								MediaTable mediaTable = (MediaTable)ApplicationData.GetTable(activity, "media");
								if (mediaTable.GetTableData(valueList.get(0), mediaData))
								{
									// This goes through the seven-argument LaunchMediaItem, so
									// USERNAME, CONFID and CURRENTID tokens are all replaced. Its
									// result is not copied into bRet.
									LaunchMediaItem(activity, mediaData);
					    		}
				    			else
					    		{
									if (ApplicationData.EP_DEBUG)
										Log.e("NorbeRaLaunchFactory", "Unable to find media item to launch: " +valueList.get(0));
					    		}
					    	}
					    	else
					    	{
								if (ApplicationData.EP_DEBUG)
									Log.e("NorbeRaLaunchFactory", "Launching media item failed, incorrect number of parameters");
					    	}
						}
						else
						{
							// Any non-id media type opens the list, and the layout supplies the
							// screen title.
							bRet = LaunchMediaListActivity(activity, activity, urn);
						}
					}
					else if (activityStr[0].equals("now"))
					{
						bRet = LaunchNowActivity(activity);
					}
					else if (activityStr[0].equals("search"))
					{
						// Launch global search
						bRet = LaunchSearchActivity(activity, urn, extras);
					}
					else if (activityStr[0].equals("share"))
					{
						bRet = LaunchShareActivity(activity, urn);
					}
					else if (activityStr[0].equals("qr"))
					{
						// Every qr URN, whatever its type, opens the history screen here with the
						// URN, unlike CreateIntent, which separates "history" from the rest.
						bRet = LaunchQRHistoryActivity(activity, urn);
					}
					else if (activityStr[0].equals("contacts"))
					{
						bRet = LaunchContactsActivity(activity);
					}
					else if (activityStr[0].equals("unittest"))
					{
						// Routes the "unittest" activity straight to the unit test screen; the
						// URN's type and values are not used.
						bRet = LaunchUnitTestActivity(activity);
					}
					else if (activityStr[0].equals("pdf"))
					{
						bRet = LaunchPdfActivity(activity, urn);
					}
					else if (activityStr[0].equals("history"))
					{
						bRet = LaunchHistoryActivity(activity, urn);
					}
					else if (activityStr[0].equals("favorites"))
					{
						bRet = LaunchFavoritesActivity(activity, urn);
					}
					else if (activityStr[0].equals("journal"))
					{
						bRet = LaunchJournalActivity(activity, urn);
					}
					else if (activityStr[0].equals("alert"))
					{
						if (valueList.size() == 1)
						{
							// Bring up the HTML information for the alert
							AlertDataMgr alertDataMgr = ApplicationData.GetAlertDataManager(activity);
							AlertXml alertXml = alertDataMgr.GetAlertData().GetAlertXml();

							for (int idx=0;idx<alertXml.GetNumSubItems(0);idx++)
							{
								// Find the alert of interest
								if (alertXml.GetId(idx).equals(valueList.get(0)))
								{
									Intent intent = new Intent(activity, WebActivity.class);
									intent.putExtra("define", true);
									intent.putExtra("activityName", "Web");
									NorbeRaElement elem = alertXml.GetElement(idx);
									intent.putExtra("str", BuildAlertHtml(alertXml.GetName(idx), elem.GetSubElement("Desc").GetText()));
									activity.startActivityForResult(intent, 0);
								}
							}
						}
					}
					else if (activityStr[0].equals("network"))
					{
						bRet = LaunchNetworkActivity(activity, urn);
					}
					else if (activityStr[0].equals("messaging"))
					{
						valueList.clear();
						if (EPUtility.ParseURN(urn, "messaging", "id", valueList))
						{
							if (valueList.size() == 1)
							{
								bRet = LaunchEPMessagingActivity(activity, valueList.get(0));
							}
						}
					}
					else if (activityStr[0].equals("external"))
					{
						if (typeStr[0].equals("launch"))
						{
							// Same implicit launcher intent as in CreateIntent, with the first URN
							// value as the action. It is started with startActivity, so no result
							// returns; if no installed activity handles the action, Android throws
							// ActivityNotFoundException, which is not caught here.
							Intent intent = new Intent(Intent.ACTION_MAIN);
							intent.setAction(valueList.get(0));
							intent.addCategory(Intent.CATEGORY_LAUNCHER);
							activity.startActivity(intent);
						}
					}
					else if (activityStr[0].equals("event"))
					{
						// Same order of forms as CreateIntent: id, start, empty type, nosearch,
						// find, parent; the first form ParseURN accepts decides.
						valueList.clear();
						if (EPUtility.ParseURN(urn, "event", "id", valueList))
						{
							if (valueList.size() == 1)
							{
								bRet = LaunchEventDetailActivity(activity, urn);
							}
						}
						else if (EPUtility.ParseURN(urn, "event", "start", valueList))
						{
							if (valueList.size() == 1)
							{
								bRet = LaunchEventDetailActivity(activity, urn);
							}
						}
						else if (EPUtility.ParseURN(urn, "event", "", valueList))
						{
							bRet = LaunchEventSelectionActivity(activity, urn);
						}
						else if (EPUtility.ParseURN(urn, "event", "nosearch", valueList))
						{
							bRet = LaunchEventSelectionActivity(activity, urn);
						}
						else if (EPUtility.ParseURN(urn, "event", "find", valueList))
						{
							bRet = LaunchEventFindActivity(activity, urn);
						}
						else if (EPUtility.ParseURN(urn, "event", "parent", valueList))
						{
							bRet = LaunchRestartActivity(activity, urn);
						}
					}
					else
					{
						if (ApplicationData.EP_DEBUG)
						{
							if (ApplicationData.EP_DEBUG)
								Log.i("NorbeRaLaunchFactory", "Invalid URN Activity: " +urn);
						}
						
						// Only an unknown activity resets bRet to false after a successful parse.
						bRet = false;							
					}
				}
				else
				{
					if (ApplicationData.EP_DEBUG)
					{
						if (ApplicationData.EP_DEBUG)
							Log.i("NorbeRaLaunchFactory", "Invalid URN: " +urn);
					}
				}
			}
		}
		
		// True means the URN parsed to a known activity or an http launch ran; see the method
		// comment for branches that report true without starting anything.
		return bRet;
	}
	
	/**
	 * Carries only the URN, without the "define" and "activityName" extras the other intents here
	 * have.
	 */
	public static Intent CreateUrnActivityIntent(Context context, String urn)
	{
		Intent intent = new Intent(context, URNActivity.class);
		intent.putExtra("urn", urn);
		return intent;
	}

	/**
	 * The intent is built against context but started from activity, the pattern shared by every
	 * (Activity, Context) launcher in this class.
	 */
	public static boolean LaunchSessionsNearMeActivity(Activity activity, Context context, String day, String start, String stop, String loc)
	{
		Intent intent = new Intent(context, AgendaNearMeActivity.class);
		intent.putExtra("define", true);
		intent.putExtra("activityName", "AgendaNearMe");
		intent.putExtra("loc", loc);
		intent.putExtra("day", day);
		intent.putExtra("start", start);
		intent.putExtra("stop", stop);
		activity.startActivityForResult(intent, 0);
		
		return true;
	}
	
	/**
	 * LaunchURN uses this for agenda URNs of type "track".
	 */
	public static boolean LaunchAgendaCategoriesActivity(Activity activity)
	{
		Intent intent = new Intent(activity, AgendaCategoriesActivity.class);
		intent.putExtra("define", true);
		intent.putExtra("activityName", "AgendaCategories");
		activity.startActivityForResult(intent, 0);
		
		return true;
	}

	/**
	 * urn may be empty, as LaunchURN passes for agenda "day" URNs; "type" is always the empty
	 * string.
	 */
	public static boolean LaunchAgendaDayActivity(Activity activity, String urn)
	{
		Intent intent = new Intent(activity, AgendaCategoryViewActivity.class);
		intent.putExtra("define", true);
		intent.putExtra("activityName", "AgendaCategory");
		intent.putExtra("url", urn);
		intent.putExtra("type", "");
		activity.startActivityForResult(intent, 0);
		
		return true;
	}

	public static boolean LaunchScheduleActivity(Activity activity, Context context)
	{
		Intent intent = new Intent(context, DayScheduleActivity.class);
		intent.putExtra("define", true);
		intent.putExtra("activityName", "Schedule");
		activity.startActivityForResult(intent, 0);
		
		return true;
	}

	/**
	 * Differs from LaunchContactsActivity only by the extra "title".
	 */
	public static boolean LaunchContactListActivity(Activity activity, Context context)
	{
		Intent intent = new Intent(context, ContactListActivity.class);
		intent.putExtra("define", true);
		intent.putExtra("title", "Contacts");
		intent.putExtra("activityName", "Contacts");
		activity.startActivityForResult(intent, 0);
		
		return true;
	}

	/**
	 * The contact id goes under "id".
	 */
	public static boolean LaunchContactActivity(Activity activity, Context context, String contactId)
	{
		Intent intent = new Intent(context, ContactActivity.class);
		intent.putExtra("define", true);
		intent.putExtra("activityName", "Contact");
		intent.putExtra("id", contactId);
		activity.startActivityForResult(intent, 0);
		
		return true;
	}

	public static boolean LaunchShareContactActivity(Activity activity, Context context)
	{
		Intent intent = new Intent(context, ShareContactActivity.class);
		intent.putExtra("define", true);
		intent.putExtra("activityName", "Share");
		activity.startActivityForResult(intent, 0);
		
		return true;
	}

	public static boolean LaunchEmailNotesActivity(Activity activity, Context context)
	{
		Intent intent = new Intent(context, EmailNotesActivity.class);
		intent.putExtra("define", true);
		intent.putExtra("activityName", "EmailNotes");
		activity.startActivityForResult(intent, 0);
		
		return true;
	}

	/**
	 * The title comes from the layout entry for the "Media" activity; an empty title falls back to
	 * localized string 59. GetLayoutTitleFromActivityName must return non-null because equals is
	 * called on it.
	 */
	public static boolean LaunchMediaListActivity(Activity activity, Context context, String urn)
	{
		Intent intent = new Intent(context, SlidesListActivity.class);
		intent.putExtra("define", true);
		intent.putExtra("activityName", "Media");
		intent.putExtra("url", urn);

		// Get the layout and look for the media element
		LayoutXml layoutXml = ApplicationData.GetLayoutXml(activity);
		String title = layoutXml.GetLayout().GetLayoutTitleFromActivityName("Media");
		if (title.equals(""))
			title = EPLocal.GetString(59);
		intent.putExtra("title", title);

		activity.startActivityForResult(intent, 0);
		
		return true;
	}
	
	/**
	 * The URN goes under "url"; LaunchURN sends every qr URN here.
	 */
	public static boolean LaunchQRHistoryActivity(Activity activity, String urn)
	{
		Intent intent = new Intent(activity, QRHistoryActivity.class);
		intent.putExtra("url", urn);
		intent.putExtra("define", true);
		intent.putExtra("activityName", "QR");
		activity.startActivityForResult(intent, 0);
		
		return true;
	}
	

	public static boolean LaunchQRActivity(Activity activity, Context context)
	{
		Intent intent = new Intent(context, QRActivity.class);
		intent.putExtra("define", true);
		intent.putExtra("activityName", "QR");
		activity.startActivityForResult(intent, 0);
		
		return true;
	}

	/**
	 * Same screen as LaunchQRActivity with a fixed receive URN under "url".
	 */
	public static boolean LaunchQRReceiveActivity(Activity activity, Context context)
	{
		Intent intent = new Intent(context, QRActivity.class);
		intent.putExtra("define", true);
		intent.putExtra("activityName", "QR");
		intent.putExtra("url", "urn:norbera:all:qr:type:receive");
		activity.startActivityForResult(intent, 0);
		
		return true;
	}

	public static boolean LaunchQRSendActivity(Activity activity, Context context)
	{
		Intent intent = new Intent(context, QRSendActivity.class);
		intent.putExtra("define", true);
		intent.putExtra("activityName", "QRSend");
		activity.startActivityForResult(intent, 0);
		
		return true;
	}

	/**
	 * No URN is passed; the overload below adds one under "urn".
	 */
	public static boolean LaunchTweetActivity(Activity activity, Context context)
	{
		Intent intent = new Intent(context, TweetActivity.class);
		intent.putExtra("define", true);
		intent.putExtra("activityName", "TweetActivity");
		activity.startActivityForResult(intent, 0);
		
		return true;
	}
	
	public static boolean LaunchTweetActivity(Activity activity, String urn)
	{
		Intent intent = new Intent(activity, TweetActivity.class);
		intent.putExtra("define", true);
		intent.putExtra("urn", urn);
		intent.putExtra("activityName", "TweetActivity");
		activity.startActivityForResult(intent, 0);
		
		return true;
	}
	
	/**
	 * Same as the URN overload plus a "noHttp" flag of true.
	 */
	public static boolean LaunchTweetActivity2(Activity activity, String urn)
	{
		Intent intent = new Intent(activity, TweetActivity.class);
		intent.putExtra("define", true);
		intent.putExtra("urn", urn);
		intent.putExtra("noHttp", true);
		intent.putExtra("activityName", "TweetActivity");
		activity.startActivityForResult(intent, 0);
		
		return true;
	}
		
	/**
	 * phone must be non-null; the cleanup runs before the try block, so a null throws out of the
	 * method. The first "tel:" is removed and whitespace trimmed, then "tel:" is added back, so
	 * "tel: 12 34 " becomes "tel:12 34". It returns true only when startActivity does not throw,
	 * for example when a dialer is present.
	 */
	public static boolean LaunchPhone(Activity activity, String phone)
	{
		boolean bRet = false;
		
		// Trim phone number
		phone = phone.replaceFirst("tel:", "").trim();
		
		// Create phone call intent
		try
		{
			// ACTION_DIAL just brings up the dialer and lets you place the call
			Intent intent = new Intent(android.content.Intent.ACTION_DIAL);
			intent.setData(Uri.parse("tel:" + phone));
			activity.startActivity(intent);
			// Reached only when startActivity returned without an exception.
			bRet = true;
		}
		catch (Exception e)
		{
			if (ApplicationData.EP_DEBUG)
				Log.e("NorbeRaLaunchFactory", "Exception: " + e.getLocalizedMessage());
		}
		
		return bRet;
	}
	
	/**
	 * email must be non-null, since the "mailto:" prefix is stripped outside the try block. bRet
	 * starts true and becomes false only when building or starting the send intent throws.
	 */
	public static boolean LaunchEmail(Activity activity, String email)
	{
		boolean bRet = true;
		
		// Trim mailto
		email = email.replaceFirst("mailto:", "").trim();

		// Create email intent
		try
		{
			Intent it = new Intent(Intent.ACTION_SEND);
			it.setType("plain/text"); 
			// EXTRA_EMAIL expects an array of addresses, so the single address is wrapped in a
			// one-element array.
			String[] email_addr = {email};
			it.putExtra(Intent.EXTRA_EMAIL, email_addr);
			it.putExtra(Intent.EXTRA_SUBJECT, "");
			it.putExtra(Intent.EXTRA_TEXT, "");
			
			activity.startActivity(it);
		}
		catch (Exception e)
		{
			bRet = false;
			if (ApplicationData.EP_DEBUG)
				Log.e("NorbeRaLaunchFactory", "Exception: " + e.getLocalizedMessage());
		}
		
		return bRet;
	}
	
	public static boolean LaunchEmailActivity(Activity activity, Context context, String addr, String subject, String body)
	{
		return LaunchEmailActivity(activity, context, addr, subject, body, null, -1);
	}
	
	/**
	 * The HTML body is converted with Html.fromHtml, so the text extra is styled text rather than
	 * raw markup. An empty addr leaves out EXTRA_EMAIL, and a non-null uri is attached as
	 * EXTRA_STREAM. A result of 0 or more starts the chooser for that request code; a negative
	 * result, such as the -1 the five-argument overload passes, starts it without one. addr must
	 * be non-null. Always returns true.
	 */
	public static boolean LaunchEmailActivity(Activity activity, Context context, String addr, String subject, String body, Uri uri, int result)
	{
		Intent it = new Intent(android.content.Intent.ACTION_SEND);
		it.setType("text/html");
		it.putExtra(android.content.Intent.EXTRA_TEXT, Html.fromHtml(body));
		if (!addr.equals(""))
		{
			String[] tos = { addr };
			it.putExtra(android.content.Intent.EXTRA_EMAIL, tos);
		}
		it.putExtra(Intent.EXTRA_SUBJECT, subject);
		if (uri != null)
		{
			it.putExtra(Intent.EXTRA_STREAM, uri);
		}
		if (result >= 0)
			activity.startActivityForResult(Intent.createChooser(it, "Email:"), result);
		else
			activity.startActivity(Intent.createChooser(it, "Email:"));
		
		return true;
	}
	
	/**
	 * The simplest EPWeb intent, carrying only the URL; LaunchWebActivity uses it for URNs.
	 */
	public static Intent CreateEPWebIntent(Context context, String url)
	{
		Intent intent = new Intent(context, EPWebActivity.class);
		intent.putExtra("define", true);
		intent.putExtra("activityName", "Web");
		intent.putExtra("url", url);
				
		return intent;
	}

	/**
	 * Also carries "error" and "opt"; either may be null and is then stored as a null extra.
	 */
	public static Intent CreateEPWebIntent(Context context, String url, String error, String opt)
	{
		Intent intent = new Intent(context, EPWebActivity.class);
		intent.putExtra("define", true);
		intent.putExtra("activityName", "Web");
		intent.putExtra("url", url);
		intent.putExtra("error", error);
		intent.putExtra("opt", opt);
				
		return intent;
	}

	/**
	 * The full-screen variant adds "nodialog" of true and carries no "opt".
	 */
	public static Intent CreateEPWebIntentFullScreen(Context context, String url, String error)
	{
		Intent intent = new Intent(context, EPWebActivity.class);
		intent.putExtra("define", true);
		intent.putExtra("activityName", "Web");
		intent.putExtra("url", url);
		intent.putExtra("error", error);
		intent.putExtra("nodialog", true);
				
		return intent;
	}

	/**
	 * The in-app browser intent; CreateIntent uses it for non-PDF http links.
	 */
	public static Intent CreateWebIntent(Context context, String url)
	{
		Intent intent = new Intent(context, WebActivity.class);
		intent.putExtra("define", true);
		intent.putExtra("activityName", "Web");
		intent.putExtra("url", url);
		return intent;
	}
	
	/**
	 * Passes a null opt, which becomes a null "opt" extra.
	 */
	public static boolean LaunchEPWebActivity(Activity activity, String url, String error)
	{
		return LaunchEPWebActivity(activity, url, error, null);
	}
	
	public static boolean LaunchEPWebActivity(Activity activity, String url, String error, String opt)
	{
		boolean bRet = false;
		
		// Only URNs are accepted; an http URL or other string starts nothing and returns false.
		if (EPUtility.IsURN(url))
		{
			Intent intent = CreateEPWebIntent(activity, url, error, opt);
			activity.startActivityForResult(intent, 0);
			bRet = true;
		}
		
		return bRet;
	}

	/**
	 * http URLs open WebActivity and URNs open EPWebActivity without error or opt. Any other
	 * string returns false without starting anything.
	 */
	public static boolean LaunchWebActivity(Activity activity, Context context, String url)
	{
		boolean bRet = true;
		
		if (EPUtility.IsHTTP(url))
		{
			Intent intent = CreateWebIntent(activity, url);
			activity.startActivityForResult(intent, 0);
		}
		else if (EPUtility.IsURN(url))
		{
			Intent intent = CreateEPWebIntent(activity, url);
			activity.startActivityForResult(intent, 0);			
		}
		else
		{
			bRet = false;
		}
		
		return bRet;
	}
	
	/**
	 * A plain ACTION_VIEW for the parsed URL, so Android picks the handling app.
	 */
	public static Intent CreateExternalWebIntent(Context context, String url)
	{
		return new Intent(android.content.Intent.ACTION_VIEW, Uri.parse(url));
	}
	
	/**
	 * Always returns true once the start call is made; the chosen external app is not known here.
	 */
	public static boolean LaunchExternalWebActivity(Activity activity, Context context, String url)
	{
		Intent intent = CreateExternalWebIntent(activity, url);
		
		activity.startActivityForResult(intent, 0);
		
		return true;
	}

	public static boolean LaunchTwitterActivity(Activity activity, Context context)
	{
		Intent intent = new Intent(context, TwitterWebActivity.class);
		intent.putExtra("define", true);
		intent.putExtra("activityName", "Twitter2");
		activity.startActivityForResult(intent, 0);
		
		return true;
	}

	public static boolean LaunchTwitterActivity(Activity activity, String urn)
	{
		Intent intent = new Intent(activity, TwitterWebActivity.class);
		intent.putExtra("define", true);
		intent.putExtra("urn", urn);
		intent.putExtra("activityName", "Twitter2");
		activity.startActivityForResult(intent, 0);
		
		return true;
	}
	
	/**
	 * Supplies an empty title to the full overload.
	 */
	public static boolean LaunchAgendaTimeBlockActivity(Activity activity, Context context, String day, String[] categories, String tsi, String tei)
	{
		return LaunchAgendaTimeBlockActivity(activity, context, "", day, categories, tsi, tei);
	}
	
	/**
	 * The category names travel as a String array extra under "categoryList".
	 */
	public static boolean LaunchAgendaTimeBlockActivity(Activity activity, Context context, String title, String day, String[] categories, String tsi, String tei)
	{
		Intent intent = new Intent(context, AgendaDayTimeViewActivity.class);
		intent.putExtra("define", true);
		intent.putExtra("activityName", "AgendaDayTime");
		intent.putExtra("day", day);	
		intent.putExtra("categoryList", categories);
		intent.putExtra("tsi", tsi);
		intent.putExtra("tei", tei);
		intent.putExtra("title", title);
		activity.startActivityForResult(intent, 0);
		
		return true;
	}
	
	/**
	 * The session id goes under "uid", matching CreateSessionViewIntent.
	 */
	public static boolean LaunchSessionViewActivity(Activity activity, String tid)
	{
		Intent intent = new Intent(activity, SessionViewActivity.class);
		intent.putExtra("define", true);
		intent.putExtra("activityName", "Session");
		intent.putExtra("uid", tid);
		activity.startActivityForResult(intent, 0);
		
		return true;
	}

	/**
	 * Volume and issue travel as int extras, the same keys CreateIssueIntent uses.
	 */
	public static boolean LaunchIssueActivity(Activity activity, Context context, int vol, int issue)
	{
		Intent intent = new Intent(context, IssueActivity.class);
		intent.putExtra("define", true);
		intent.putExtra("activityName", "Issue");
		intent.putExtra("vol", vol);
		intent.putExtra("issue", issue);
		activity.startActivityForResult(intent, 0);
		
		return true;
	}

	public static boolean LaunchSpeakerViewActivity(Activity activity, String id, String table)
	{
		Intent intent = new Intent(activity, SpeakerViewActivity.class);
		intent.putExtra("define", true);
		intent.putExtra("activityName", "Speaker");
		intent.putExtra("speakerId", id);
		intent.putExtra("table", table);
		activity.startActivityForResult(intent, 0);
		
		return true;
	}

	/**
	 * Same as the three-argument form with table fixed to "speakers".
	 */
	public static boolean LaunchSpeakerViewActivity(Activity activity, String id)
	{
		Intent intent = new Intent(activity, SpeakerViewActivity.class);
		intent.putExtra("define", true);
		intent.putExtra("activityName", "Speaker");
		intent.putExtra("speakerId", id);
		intent.putExtra("table", "speakers");
		activity.startActivityForResult(intent, 0);
		
		return true;
	}

	public static boolean LaunchUserProfileActivity(Activity activity, Context context, String id, String table)
	{
		Intent intent = new Intent(context, UserProfileActivity.class);
		intent.putExtra("define", true);
		intent.putExtra("activityName", "UserProfile");
		intent.putExtra("userid", id);
		intent.putExtra("table", table);
		activity.startActivityForResult(intent, 0);
		
		return true;
	}

	/**
	 * Same as the four-argument form with table fixed to "speakers".
	 */
	public static boolean LaunchUserProfileActivity(Activity activity, Context context, String id)
	{
		Intent intent = new Intent(context, UserProfileActivity.class);
		intent.putExtra("define", true);
		intent.putExtra("activityName", "UserProfile");
		intent.putExtra("userid", id);
		intent.putExtra("table", "speakers");
		activity.startActivityForResult(intent, 0);
		
		return true;
	}

	public static boolean LaunchDetailViewActivity(Activity activity, Context context, String uid, ArrayList<String> idList, String table)
	{
		return LaunchDetailViewActivity(activity, context, uid, idList, table, false);
	}

	/**
	 * Dispatches on the table name; an unrecognised table returns false without starting anything.
	 * "exhibitors", "speakers" and "members" open their detail screens by uid, "user" opens
	 * messaging with that uid, and "media" and "mediaext" load the record first. idList and bPost
	 * are used only for "mediaext".
	 */
	public static boolean LaunchDetailViewActivity(Activity activity, Context context, String uid, ArrayList<String> idList, String table, boolean bPost)
	{
		boolean bRet = false;
		if (table.equals("exhibitors"))
		{
			bRet = LaunchExhibitorViewActivity(activity, uid);
		}
		else if (table.equals("speakers"))
		{
			bRet = LaunchSpeakerViewActivity(activity, uid, table);
		}
		else if (table.equals("members"))
		{
			bRet = LaunchSpeakerViewActivity(activity, uid, table);
		}
		else if (table.equals("user"))
		{
			bRet = LaunchEPMessagingActivity(activity, uid);
		}
		else if (table.equals("media"))
		{
			// GetTable must return a MediaTable for this name, or the cast throws
			// ClassCastException.
			MediaTable mediaTable = (MediaTable)ApplicationData.GetTable(context, table);
			MediaData mediaData = new MediaData();
			mediaTable.GetTableData(uid, mediaData);
			bRet = LaunchMediaItem(activity, mediaData);
		}
		else if (table.equals("mediaext"))
		{
			MediaTable mediaTable = (MediaTable)ApplicationData.GetTable(context, table);
			MediaData mediaData = new MediaData();
			mediaTable.GetTableData(uid, mediaData);

			String title = "";
			// The journal manager matches the media record's icon field to a volume and issue; the
			// issue's info text becomes the viewer title.
			JournalManager jMgr = ApplicationData.Get(context).GetJournalManager(activity, null);
			int volume[] = new int[1];
			int issue[] = new int[1];
			// volume and issue are one-element arrays read back after the call; if FindIssue or
			// GetIssue fails, title stays empty.
			if (jMgr.FindIssue(mediaData.GetIcon(), volume, issue))
			{
				String info[] = new String[1];
				String url[] = new String[1];
				String img[] = new String[1];
				if (jMgr.GetIssue(volume[0], issue[0], info, url, img))
				{
					title = info[0];
				}
			}
			
			// The associated id list is forwarded so the viewer receives it with the item.
			bRet = LaunchMediaItemWithAssociatedIds(activity, table, title, mediaData, idList, bPost);
		}
		
		return bRet;
	}
	
	/**
	 * Opens the speaker view by list position under "speakerIndex" instead of by id.
	 */
	public static boolean LaunchSpeakerViewActivity(Activity activity, Context context, int sel)
	{
		Intent intent = new Intent(context, SpeakerViewActivity.class);
		intent.putExtra("define", true);
		intent.putExtra("activityName", "Speaker");
		intent.putExtra("speakerIndex", sel);
		activity.startActivityForResult(intent, 0);
		
		return true;
	}
	
	public static boolean LaunchExhibitorViewActivity(Activity activity, String uid)
	{
		Intent intent = new Intent(activity, ExhibitorViewActivity.class);
		intent.putExtra("define", true);
		intent.putExtra("activityName", "Exhibitor");
		intent.putExtra("exhibitorUID", uid);
		activity.startActivityForResult(intent, 0);
		
		return true;
	}
	
	/**
	 * Opens WebActivity with the fixed "zoom" extra "50".
	 */
	public static boolean LaunchWebViewActivity(Activity activity, String url)
	{
		Intent intent = new Intent(activity, WebActivity.class);
		intent.putExtra("define", true);
		intent.putExtra("activityName", "Web");
		intent.putExtra("url", url);
		// Restrict the zoom
		intent.putExtra("zoom", "50");
		activity.startActivityForResult(intent, 0);
		
		return true;
	}
	
	/**
	 * Supplies "0" as the idx string.
	 */
	public static boolean LaunchNotesActivity(Activity activity, Context context, String table, String type, String tid)
	{
		return LaunchNotesActivity(activity, context, table, type, tid, "0");
	}
	
	public static boolean LaunchNotesActivity(Activity activity, Context context, String table, String type, String tid, String idx)
	{
		Intent intent = new Intent(context, NotesViewActivity.class);
		intent.putExtra("define", true);
		intent.putExtra("activityName", "Notes");
		intent.putExtra("table", table);
		intent.putExtra("type", type);
		intent.putExtra("uid", tid);
		intent.putExtra("idx", idx);
		activity.startActivityForResult(intent, 0);
		
		return true;
	}
	
	public static boolean LaunchLikeOperation(Activity activity, Context context, String sessionID)
	{
		if (ApplicationData.isOnline(activity))
		{
		}
		
		return false;
	}

	public static boolean LaunchUnLikeOperation(Activity activity, Context context, String sessionID)
	{
		if (ApplicationData.isOnline(activity))
		{
		}
		
		return false;
	}
	
	/**
	 * Returns false without sending while offline. The two lists are parallel, so positions pair
	 * names with values: projectName, sessionID, and countAdd of 1. The return is whatever
	 * RequestAsync reports.
	 */
	public static boolean LaunchSendScheduleOperation(Activity activity, Context context, String sessionID)
	{
		boolean bRet = false;
		
		if (ApplicationData.isOnline(activity))
		{
			// Send the data with an increment to the count
			PhpHelper php = new PhpHelper();
            ArrayList<String> idList = new ArrayList<String>();
            ArrayList<String> valList = new ArrayList<String>();
			idList.add("projectName");
			valList.add(ApplicationData.GetDefine(context, "EP_PROJECT_NAME"));
			idList.add("sessionID");
			valList.add(sessionID);
			idList.add("countAdd");
			valList.add("1");
			
			// Send a response to the server signaling that the session was scheduled
			String url = ApplicationData.Get(context).GetDomain(context);
			url += ApplicationData.GetDefine(context, "EP_RATING_URL");
			url += "count_add.php";
			
			bRet = php.RequestAsync(url, idList, valList);
		}
		
		return bRet;
	}

	/**
	 * Mirror of the schedule call, sending countSubtract of 1 to "count_subtract.php" under the
	 * same URL-joining rule.
	 */
	public static boolean LaunchSendUnScheduleOperation(Activity activity, Context context, String sessionID)
	{
		boolean bRet = false;
		
		if (ApplicationData.isOnline(activity))
		{
			// Send the data with a subtract to the count
			PhpHelper php = new PhpHelper();
            ArrayList<String> idList = new ArrayList<String>();
            ArrayList<String> valList = new ArrayList<String>();
			idList.add("projectName");
			valList.add(ApplicationData.GetDefine(context, "EP_PROJECT_NAME"));
			idList.add("sessionID");
			valList.add(sessionID);
			idList.add("countSubtract");
			valList.add("1");
			
			// Send a response to the server signaling that the session was unscheduled
			String url = ApplicationData.Get(context).GetDomain(context);
			url += ApplicationData.GetDefine(context, "EP_RATING_URL");
			url += "count_subtract.php";
			
			bRet = php.RequestAsync(url, idList, valList);
		}
		
		return bRet;
	}

	/**
	 * The location string goes under "location" for the single-map screen.
	 */
	public static boolean LaunchMapActivity(Activity activity, Context context, String loc)
	{
		Intent intent = new Intent(context, MapActivity.class);
		intent.putExtra("define", true);
		intent.putExtra("activityName", "Map");
		intent.putExtra("location", loc);
		activity.startActivityForResult(intent, 0);
		
		return true;
	}

	public static boolean LaunchMapsActivity(Activity activity, Context context)
	{
		Intent intent = new Intent(context, MapsActivity.class);
		intent.putExtra("define", true);
		intent.putExtra("activityName", "Maps");
		activity.startActivityForResult(intent, 0);
		
		return true;
	}

	/**
	 * The URN travels under "urn" here.
	 */
	public static boolean LaunchCreditActivity(Activity activity, String urn)
	{
		Intent intent = new Intent(activity, CreditActivity.class);
		intent.putExtra("define", true);
		intent.putExtra("urn", urn);
		activity.startActivityForResult(intent, 0);
		
		return true;
	}

	/**
	 * urn must be non-null because length is called; an empty URN is left out, so the list opens
	 * unfiltered.
	 */
	public static boolean LaunchExhibitorListActivity(Activity activity, String urn)
	{
		Intent intent = new Intent(activity, ExhibitorListViewActivity.class);
		intent.putExtra("define", true);
		intent.putExtra("activityName", "Expo");
		if (urn.length() > 0)
			intent.putExtra("url", urn);
		activity.startActivityForResult(intent, 0);
		
		return true;
	}

	public static boolean LaunchExhibitorListActivity(Activity activity)
	{
		Intent intent = new Intent(activity, ExhibitorListViewActivity.class);
		intent.putExtra("define", true);
		intent.putExtra("activityName", "Expo");
		activity.startActivityForResult(intent, 0);
		
		return true;
	}

	/**
	 * A null or empty URN is left out. The title comes from the layout entry for "Members"; if
	 * that is empty and EP_ENABLE_CAPTIONS is "true", the EP_CAPTION_MEMBER define is used; if
	 * still empty, localized string 60. For example, an empty layout title with captions "false"
	 * gives string 60.
	 */
	public static boolean LaunchMembersActivity(Activity activity, String urn)
	{
		Intent intent = new Intent(activity, MemberListViewActivity.class);
		intent.putExtra("define", true);
		intent.putExtra("activityName", "Members");
		if (urn != null)
		{
			if (urn.length() > 0)
				intent.putExtra("url", urn);
		}

		// Get the layout and look for the member element
		LayoutXml layoutXml = ApplicationData.GetLayoutXml(activity);
		String title = layoutXml.GetLayout().GetLayoutTitleFromActivityName("Members");
		if (title.equals("") && ApplicationData.GetDefine(activity, "EP_ENABLE_CAPTIONS").equals("true"))
			title = ApplicationData.GetDefine(activity, "EP_CAPTION_MEMBER");
		if (title.equals(""))
			title = EPLocal.GetString(60);
		intent.putExtra("title", title);

		activity.startActivityForResult(intent, 0);
		
		return true;
	}

	/**
	 * A null or empty URN is left out; unlike the members list, no title is set.
	 */
	public static boolean LaunchSpeakerListActivity(Activity activity, String urn)
	{
		Intent intent = new Intent(activity, SpeakerListViewActivity.class);
		intent.putExtra("define", true);
		intent.putExtra("activityName", "Speakers");
		if (urn != null)
		{
			if (urn.length() > 0)
				intent.putExtra("url", urn);
		}
		activity.startActivityForResult(intent, 0);
		
		return true;
	}

	public static boolean LaunchSettingsActivity(Activity activity)
	{
		Intent intent = new Intent(activity, SettingsActivity.class);
		intent.putExtra("define", true);
		intent.putExtra("activityName", "Settings");
		activity.startActivityForResult(intent, 0);
		
		return true;
	}

	/**
	 * Starts through Context.startActivity, so it takes a plain Context, returns no result, and
	 * always returns true.
	 */
	public static boolean LaunchProgramUpdatedActivity(Context context, boolean programUpdateResult)
	{
		Intent intent = new Intent(context, ProgramUpdatedActivity.class);
		intent.putExtra("define", true);
		intent.putExtra("activityName", "ProgramUpdated");
		intent.putExtra("programUpdateResult", programUpdateResult);

		context.startActivity(intent);
		
		return true;
	}

	/**
	 * Builds a minimal page with the icon, the title and the description. title and src are
	 * inserted as given. In desc, "&lt;" and "&gt;" are turned back into "<" and ">" so encoded
	 * markup renders: "&lt;b&gt;x&lt;/b&gt;" becomes "<b>x</b>". desc must be non-null.
	 */
	public static String BuildBasicHtml(String title, String desc, String src)
	{
		String html = "<html><head><meta name=\"viewport\" content=\"width=device-width\" />" +
					  "<body text=\"000000\">";
			  html += "<style type=\"text/css\">body {margin: 0; padding:0} p {margin:10} h1 {margin:10} </style>";
			  html += "<img width=\"60\" height=\"45\" src=\"" + src + "\"/>";
			  html += "<h1>" + title + "</h1>";
			  html += "<p>" + desc.replace("&lt;", "<").replace("&gt;", ">") + "</p>";
			  html += "</body></html>";
		
		return html;
	}
	
	/**
	 * Alert and message pages differ only in the asset image shown above the title.
	 */
	public static String BuildAlertHtml(String title, String desc)
	{
		return BuildBasicHtml(title, desc, "file:///android_asset/images/bg_cell_alert_view.png");
	}
	
	public static String BuildMessageHtml(String title, String desc)
	{
		return BuildBasicHtml(title, desc, "file:///android_asset/images/bg_cell_info.png");
	}
	
	public static Intent CreateMediaIntent(Context context, String type, String name, String desc, String url, String id)
	{
		return CreateMediaIntent(context, type, name, desc, url, id, false);
	}

	/**
	 * Replaces CONFID and USERNAME tokens in three spellings each: hashes, plus signs and two
	 * spaces on each side. For example, with confid "42", "a?c=##CONFID##" becomes "a?c=42".
	 * CURRENTID is not replaced here. The media type then selects the intent; an unknown type logs
	 * in EP_DEBUG builds and returns null. url and type must be non-null, and GetCurrentConfid and
	 * GetUsername must return non-null for replace to work.
	 */
	public static Intent CreateMediaIntent(Context context, String type, String name, String desc, String url, String id, boolean bPost)
	{
    	Intent intent = null;
    	
		// Replace any keys in the url with the proper values
		String confid = ApplicationData.GetCurrentConfid(context);
		String user = ApplicationData.GetUsername(context, "urn:norbera:udent:oso");
		String tempurl = url.replace("##CONFID##", confid);
		tempurl = tempurl.replace("++CONFID++", confid);	    	
		tempurl = tempurl.replace("  CONFID  ", confid);	    	
		tempurl = tempurl.replace("##USERNAME##", user);
		tempurl = tempurl.replace("++USERNAME++", user);	    	
		tempurl = tempurl.replace("  USERNAME  ", user);	    	
		
    	// External web items
    	if (type.equals("ad"))
    	{
			// "ad" and the next type both open the substituted URL in whatever external app
			// handles ACTION_VIEW.
			intent = new Intent(android.content.Intent.ACTION_VIEW, Uri.parse(tempurl));
    	}
    	// Videos
    	else if (type.equals("youtube"))
    	{
    		intent = new Intent(android.content.Intent.ACTION_VIEW, Uri.parse(tempurl));
    	}
    	else if (type.equals("pdf"))
    	{
    		// bPost is passed through only on the PDF path.
    		intent = CreatePdfIntent(context, tempurl, bPost);
    	}
    	else if (type.equals("alert"))
    	{
			// "alert" and "message" ignore the URL and render name and desc as an inline page
			// under "str".
			intent = new Intent(context, WebActivity.class);
			intent.putExtra("define", true);
			intent.putExtra("activityName", "Web");
			intent.putExtra("str", BuildAlertHtml(name, desc));
		}
    	else if (type.equals("message"))
    	{
			intent = new Intent(context, WebActivity.class);
			intent.putExtra("define", true);
			intent.putExtra("activityName", "Web");
			intent.putExtra("str", BuildMessageHtml(name, desc));
		}
    	else if (type.equals("amazon") || type.equals("book"))
    	{
    		// Lookup the proper link on amazon
    		String weburl = ApplicationData.Get(context).GetDomain(context);
    		// The substituted item URL is appended as-is to the domain plus the link-generator
    		// define, and the result opens in WebActivity.
    		weburl += ApplicationData.GetDefine(context, "EP_AMAZON_BOOK_LINK_GEN_URL");
    		weburl += tempurl;
			// The xpub slide viewer receives both the substituted URL and the item id.
			intent = new Intent(context, WebActivity.class);
			intent.putExtra("define", true);
			intent.putExtra("activityName", "Web");
			intent.putExtra("url", weburl);
    	}
    	else if (type.equals("xpub"))
    	{
    		// Launch eXpub Slide viewer
			intent = new Intent(context, SlidesActivity.class);
			intent.putExtra("define", true);
			intent.putExtra("activityName", "Slides");
			intent.putExtra("url", tempurl);
			intent.putExtra("uid", id);
    	}
    	else if (type.equals("video"))
    	{
    		// Launch native video player
			String url2 = tempurl.replace(".m4v", ".mp4");
    		// Every ".m4v" in the URL is rewritten to ".mp4", and the MIME type is fixed to
    		// video/mp4, so a system video player is chosen. For example, "clip.m4v" plays as
    		// "clip.mp4".
    		intent = new Intent(Intent.ACTION_VIEW);
    		intent.setDataAndType(Uri.parse(url2), "video/mp4");
    	}
    	else if (type.equals("html"))
    	{
    		// Launch HTML page in the app
			intent = new Intent(context, WebActivity.class);
			intent.putExtra("define", true);
			intent.putExtra("activityName", "Web");
			intent.putExtra("url", tempurl);
    	}
    	else if (type.equals("ext/html"))
    	{
    		// Launch external HTML page
    		intent = new Intent(android.content.Intent.ACTION_VIEW, Uri.parse(tempurl));
    	}
    	else if (type.equals("int/html") || type.equals("cache/html") || type.equals("int/xpub"))
    	{
    		// The title comes from the configured "Media" activity title; the viewer reads the
    		// item itself by "uid" from the "media" table.
    		String title = ApplicationData.GetActivityTitle(context, "Media");

    		intent = new Intent(context, IntHtmlViewActivity.class);
    		intent.putExtra("title", title);
			intent.putExtra("table", "media");
			intent.putExtra("define", true);
			intent.putExtra("activityName", "IntHtml");
			intent.putExtra("uid", id);

			// If the Description field contains HTML, use that as a template for rendering
			if (desc.contains("<html>"))
			{
				// desc is forwarded only when it contains the literal, case-sensitive "<html>";
				// otherwise the viewer gets no "desc" extra.
				intent.putExtra("desc", desc);
			}
    	}
    	else if (type.equals("int/pdf"))
    	{
    		// int/pdf items use the "mediaext" table and get no title.
    		intent = new Intent(context, IntHtmlViewActivity.class);
			intent.putExtra("table", "mediaext");
			intent.putExtra("define", true);
			intent.putExtra("activityName", "IntHtml");
			intent.putExtra("uid", id);
    	}
    	else
    	{
    		if (ApplicationData.EP_DEBUG)
				if (ApplicationData.EP_DEBUG)
    				Log.i("NorbeRaLaunchFactory", "No media type found to create intent: " +type);
    	}
    		
    	return intent;
	}
	
	public static boolean LaunchMediaItemWithAssociatedIds(Activity activity, String table, String issuename, MediaData mediaData, ArrayList<String> idList)
	{
		return LaunchMediaItemWithAssociatedIds(activity, table, issuename, mediaData, idList, false);
	}

	/**
	 * Picks the launcher by media type: "xpub" goes to LaunchXpubView; cache/html, int/html and
	 * int/pdf go to the IntHtml viewer with the associated ids and bPost; int/xpub goes to the
	 * IntHtml viewer without ids; anything else goes to the six-argument LaunchMediaItem, which
	 * passes bPost as false. mediaData.GetType() must be non-null.
	 */
	public static boolean LaunchMediaItemWithAssociatedIds(Activity activity, String table, String issuename, MediaData mediaData, ArrayList<String> idList, boolean bPost)
	{
		// Only the last branch can turn the result false; the viewer branches always report true.
		boolean bRet = true;
		
		// Check if this is an xPub type, else need to use another method for launching this type
		if (mediaData.GetType().equals("xpub"))
		{
    		// Launch eXpub Slide viewer in new intent
    		LaunchXpubView(activity, mediaData.GetId());
		}
		else if (mediaData.GetType().equals("cache/html") || mediaData.GetType().equals("int/html") || mediaData.GetType().equals("int/pdf"))
		{
			// Launch intHtml viewer
			LaunchIntHtmlViewWithAssociatedIds(activity, activity, table, issuename, mediaData.GetId(), idList, bPost);
		}
		else if (mediaData.GetType().equals("int/xpub"))
		{
    		// Launch intHtml viewer
    		LaunchIntHtmlView(activity, activity, table, mediaData.GetId());
		}
		else
		{
			// Launch category item or general handlers
			bRet = LaunchMediaItem(activity, mediaData.GetType(), mediaData.GetName(), mediaData.GetDesc(), mediaData.GetURL(), mediaData.GetId());
		}
		
		// True from the viewer branches does not show whether an activity actually started.
		return bRet;
	}
	
	public static boolean LaunchMediaItem(Activity activity, String type, String name, String desc, String url, String id)
	{
		return LaunchMediaItem(activity, type, name, desc, url, id, false);
	}
	
	/**
	 * USERNAME, CONFID and CURRENTID tokens are replaced in their hash and plus-sign spellings;
	 * CreateMediaIntent then also replaces the space-padded CONFID and USERNAME spellings. The
	 * "ad" type is re-dispatched through LaunchURN, so an ad URL may be an http link, which opens
	 * externally, or any URN LaunchURN knows. On that path bRet stays false even when something
	 * starts. For other types the result is true only when CreateMediaIntent returned an intent.
	 */
	public static boolean LaunchMediaItem(Activity activity, String type, String name, String desc, String url, String id, boolean bPost)
	{
		boolean bRet = false;
		
		// Replace any keys in the url with the proper values
		String user = ApplicationData.GetUsername(activity, "urn:norbera:udent:oso");
		// GetUsername must return non-null, since String.replace rejects a null replacement.
		String tempurl = url.replace("##USERNAME##", user);
		tempurl = tempurl.replace("++USERNAME++", user);	    	
		tempurl = tempurl.replace("##CONFID##", ApplicationData.GetCurrentConfid(activity));
		tempurl = tempurl.replace("++CONFID++", ApplicationData.GetCurrentConfid(activity));
		// This is the only read of CURRENTID; an unset value removes the token.
		tempurl = tempurl.replace("##CURRENTID##", CURRENTID);
		tempurl = tempurl.replace("++CURRENTID++", CURRENTID);
		
		// Check for these categories that do something other than display HTML
		if (type.equals("ad"))
		{
    		// The substituted URL is passed on, so LaunchURN sees the resolved address.
    		LaunchURN(activity, tempurl);
    	}
    	else
    	{
    		// A null intent here means an unknown media type, and nothing starts.
    		Intent intent = CreateMediaIntent(activity, type, name, desc, tempurl, id, bPost);
    		if (intent != null)
    		{
    			activity.startActivityForResult(intent, 0);
    			bRet = true;
    		}
    	}
    		
		return bRet;
	}

	public static boolean LaunchMediaItem(Activity activity, MediaData mediaData)
	{
		// Takes the six-argument path, so bPost is false.
		return LaunchMediaItem(activity, mediaData.GetType(), mediaData.GetName(), mediaData.GetDesc(), mediaData.GetURL(), mediaData.GetId());
	}

	/**
	 * sel indexes the media XML; a null element returns false. The element must have a Type
	 * sub-element, read without a null check. URL, Name and Desc are optional and default to empty
	 * strings. The "id" attribute becomes the item id.
	 */
	public static boolean LaunchMediaItem(Activity activity, MediaXml mediaXml, int sel)
	{
		boolean bRet = false;
		
    	NorbeRaElement elem = mediaXml.GetElement(sel);
    	if (elem != null)
    	{
        	String type = elem.GetSubElement("Type").GetAttribute("s");
        	String url = "";
        	NorbeRaElement eltURL = elem.GetSubElement("URL");
        	if (eltURL != null)
        	{
        		url = eltURL.GetAttribute("s");
        	}
        	String name = "";
        	NorbeRaElement eltName = elem.GetSubElement("Name");
        	if (eltName != null)
        	{
        		name = eltName.GetAttribute("s");
        	}
        	else
        	{
        		// Only when Name is missing do alert and message items start an inline-HTML
        		// WebActivity here, with an empty title; this path needs a Desc sub-element.
        		// Execution then continues to the general LaunchMediaItem call below.
        		if (type.equals("alert"))
        		{
    				Intent intent = new Intent(activity, WebActivity.class);
    				intent.putExtra("define", true);
    				intent.putExtra("activityName", "Web");
    				intent.putExtra("str", BuildAlertHtml(name, elem.GetSubElement("Desc").GetText()));
    				activity.startActivityForResult(intent, 0);        	
        		}
        		else if (type.equals("message"))
        		{
    				Intent intent = new Intent(activity, WebActivity.class);
    				intent.putExtra("define", true);
    				intent.putExtra("activityName", "Web");
    				intent.putExtra("str", BuildMessageHtml(name, elem.GetSubElement("Desc").GetText()));
    				activity.startActivityForResult(intent, 0);        	
        		}
        	}
        	String desc = "";
        	NorbeRaElement eltDesc = elem.GetSubElement("Desc");
        	if (eltDesc != null)
        	{
        		desc = eltDesc.GetText();
        	}
        	String id = elem.GetAttribute("id");
        	
        	// All types, including those handled above, go through the general launcher with the
        	// gathered fields.
        	bRet = LaunchMediaItem(activity, type, name, desc, url, id);
	    }
		
		return bRet;
	}

	public static boolean LaunchShareActivity(Activity activity, String urn)
	{
		Intent intent = new Intent(activity, ShareActivity.class);
		intent.putExtra("define", true);
		intent.putExtra("activityName", "ShareMedia");
		intent.putExtra("urn", urn);
		activity.startActivityForResult(intent, 0);
		
		return true;
	}
	
	public static boolean LaunchNowActivity(Activity activity)
	{
		Intent intent = new Intent(activity, NowActivity.class);
		intent.putExtra("define", true);
		intent.putExtra("activityName", "Now");
		activity.startActivityForResult(intent, 0);
		
		return true;
	}
	
	/**
	 * extras are copied in first, so the "define", "activityName" and "url" put afterwards
	 * overwrite any keys of the same name in the caller's Bundle.
	 */
	public static boolean LaunchSearchActivity(Activity activity, String urn, Bundle extras)
	{
		Intent intent = new Intent(activity, GlobalSearchActivity.class);
		if (extras != null)
			intent.putExtras(extras);

		intent.putExtra("define", true);
		intent.putExtra("activityName", "Search");
		intent.putExtra("url", urn);
		activity.startActivityForResult(intent, 0);
		
		return true;
	}

	/**
	 * LaunchURN uses this for "contacts" URNs.
	 */
	public static boolean LaunchContactsActivity(Activity activity)
	{
		// Launch Contacts Activity
		Intent intent = new Intent(activity, ContactListActivity.class);
		intent.putExtra("define", true);
		intent.putExtra("activityName", "Contacts");
		activity.startActivityForResult(intent, 0);
		
		return true;
	}
	
	/**
	 * Opens UnitTestActivity; LaunchURN sends the "unittest" activity here.
	 */
	public static boolean LaunchUnitTestActivity(Activity activity)
	{
		// Launch Unit Test Activity
		Intent intent = new Intent(activity, UnitTestActivity.class);
		intent.putExtra("define", true);
		intent.putExtra("activityName", "UnitTest");
		activity.startActivityForResult(intent, 0);
		
		return true;
	}
	
	/**
	 * The define EP_INT_PDF_VIEWER_ANDROID set to "true" selects IntPdfActivity; any other value
	 * selects PdfActivity. An http address goes under "url" and anything else under "urn", so the
	 * viewer can tell a download from an app URN. For example, an http address ending in ".pdf"
	 * arrives as "url".
	 */
	public static Intent CreatePdfIntent(Context context, String url, boolean bPost)
	{
		Intent intent = null;
		
		// Determine which PDF viewer to launch: NorbeRa PDF viewer or other viewer
		String intPdfViewer = ApplicationData.GetDefine(context, "EP_INT_PDF_VIEWER_ANDROID");
		// GetDefine must return non-null because equals is called on it.
		if (intPdfViewer.equals("true"))
		{
			// Launch internal PDF viewer
			intent = new Intent(context, IntPdfActivity.class);
			intent.putExtra("activityName", "IntPdfActivity");
		}
		else
		{
			// Launch external PDF viewer
			intent = new Intent(context, PdfActivity.class);
			intent.putExtra("activityName", "PdfActivity");
		}

		intent.putExtra("define", true);
		intent.putExtra("bPost", bPost);
		if (EPUtility.IsHTTP(url))
		{
			intent.putExtra("url", url);
		}
		else
		{
			intent.putExtra("urn", url);
		}
		
		return intent;
	}
	
	/**
	 * Uses bPost false; LaunchURN calls this for PDF links and "pdf" URNs.
	 */
	public static boolean LaunchPdfActivity(Activity activity, String urn)
	{
		Intent intent = CreatePdfIntent(activity, urn, false);
		activity.startActivityForResult(intent, 0);
		
		return true;
	}
	
	/**
	 * Same url/urn split as CreatePdfIntent, decided by EPUtility.IsHTTP.
	 */
	public static Intent CreateHistoryIntent(Context context, String urn)
	{
		Intent intent = new Intent(context, HistoryActivity.class);
		intent.putExtra("define", true);
		intent.putExtra("activityName", "HistoryActivity");
		if (EPUtility.IsHTTP(urn))
		{
			intent.putExtra("url", urn);
		}
		else
		{
			intent.putExtra("urn", urn);
		}	
		return intent;
	}
	
	/**
	 * Same url/urn split, for the favorites screen.
	 */
	public static Intent CreateFavoritesIntent(Context context, String urn)
	{
		Intent intent = new Intent(context, FavoritesActivity.class);
		intent.putExtra("define", true);
		intent.putExtra("activityName", "FavoritesActivity");
		if (EPUtility.IsHTTP(urn))
		{
			intent.putExtra("url", urn);
		}
		else
		{
			intent.putExtra("urn", urn);
		}	
		return intent;
	}
	
	/**
	 * Same url/urn split, for the network screen.
	 */
	public static Intent CreateNetworkIntent(Context context, String urn)
	{
		Intent intent = new Intent(context, NetworkActivity.class);
		intent.putExtra("define", true);
		intent.putExtra("activityName", "NetworkActivity");
		if (EPUtility.IsHTTP(urn))
		{
			intent.putExtra("url", urn);
		}
		else
		{
			intent.putExtra("urn", urn);
		}	
		return intent;
	}
		
	public static boolean LaunchHistoryActivity(Activity activity, String urn)
	{
		Intent intent = CreateHistoryIntent(activity, urn);
		activity.startActivityForResult(intent, 0);
		return true;
	}

	public static boolean LaunchFavoritesActivity(Activity activity, String urn)
	{
		Intent intent = CreateFavoritesIntent(activity, urn);
		activity.startActivityForResult(intent, 0);
		return true;
	}

	/**
	 * Intent-only twin of LaunchIssueActivity with the same extras.
	 */
	public static Intent CreateIssueIntent(Context context, int vol, int issue)
	{
		Intent intent = new Intent(context, IssueActivity.class);
		intent.putExtra("define", true);
		intent.putExtra("activityName", "Issue");
		intent.putExtra("vol", vol);
		intent.putExtra("issue", issue);
		return intent;
	}
	
	/**
	 * Same url/urn split, for the journal screen.
	 */
	public static Intent CreateJournalIntent(Context context, String urn)
	{
		Intent intent = new Intent(context, JournalActivity.class);
		intent.putExtra("define", true);
		intent.putExtra("activityName", "JournalActivity");
		if (EPUtility.IsHTTP(urn))
		{
			intent.putExtra("url", urn);
		}
		else
		{
			intent.putExtra("urn", urn);
		}	
		return intent;
	}
	
	public static boolean LaunchJournalActivity(Activity activity, String urn)
	{
		Intent intent = CreateJournalIntent(activity, urn);
		activity.startActivityForResult(intent, 0);
		return true;
	}

	public static boolean LaunchNetworkActivity(Activity activity, String urn)
	{
		Intent intent = CreateNetworkIntent(activity, urn);
		activity.startActivityForResult(intent, 0);
		return true;
	}
	
	/**
	 * Returns null for a null or empty URN. Every http URL, PDFs included, opens in WebActivity.
	 * Only "media" URNs are resolved; "id" and "type" are treated the same, as a lookup of the
	 * single value in the "media" table. Every other case logs in EP_DEBUG builds and returns
	 * null.
	 */
	public static Intent CreateURNIntent(Context context, String urn)
	{
		Intent intent = null;
		
		if (urn != null)
		{
			if (!urn.equals(""))
			{
				// Check if URN is a URL
				if (EPUtility.IsHTTP(urn))
				{
					intent = CreateWebIntent(context, urn);
				}
				else
				{
					String activityStr[] = new String[1];
					String typeStr[] = new String[1];
					ArrayList<String> valueArray = new ArrayList<String>();
					
					if (EPUtility.ParseURNForTypeAndActivity(urn, activityStr, typeStr, valueArray))
					{
						if (activityStr[0].equals("media"))
						{
							if (typeStr[0].equals("id"))
							{
								if (valueArray.size() == 1)
								{
									MediaData mediaData = new MediaData();
									MediaTable mediaTable = (MediaTable)ApplicationData.GetTable(context, "media");
									if (mediaTable.GetTableData(valueArray.get(0), mediaData))
									{
										// The URN value, not the record's GetId, is passed as the
										// item id.
										intent = CreateMediaIntent(context, mediaData.GetType(), mediaData.GetName(), mediaData.GetDesc(), mediaData.GetURL(), valueArray.get(0));
									}
									else
									{
										if (ApplicationData.EP_DEBUG)
											Log.e("NorbeRaLaunchFactory", "Unable to get media data from table for: " +urn);
									}
								}
								else
								{
									if (ApplicationData.EP_DEBUG)
										Log.e("NorbeRaLaunchFactory", "Incorrect number of id's specified for: " +urn);
								}
							}
							else if (typeStr[0].equals("type"))
							{
								// Handled exactly like "id": one value, looked up as a primary
								// key.
								if (valueArray.size() == 1)
								{
									MediaData mediaData = new MediaData();
									MediaTable mediaTable = (MediaTable)ApplicationData.GetTable(context, "media");
									if (mediaTable.GetTableData(valueArray.get(0), mediaData))
									{
										intent = CreateMediaIntent(context, mediaData.GetType(), mediaData.GetName(), mediaData.GetDesc(), mediaData.GetURL(), valueArray.get(0));
									}
									else
									{
										if (ApplicationData.EP_DEBUG)
											Log.e("NorbeRaLaunchFactory", "Unable to get media data from table for: " +urn);
									}
								}
								else
								{
									if (ApplicationData.EP_DEBUG)
										Log.e("NorbeRaLaunchFactory", "Incorrect number of id's specified for: " +urn);
								}
							}
							else
							{
								if (ApplicationData.EP_DEBUG)
									Log.e("NorbeRaLaunchFactory", "Invalid type specified: " +urn);
							}
						}
						else
						{
							if (ApplicationData.EP_DEBUG)
								Log.e("NorbeRaLaunchFactory", "Invalid activity specified: " +urn);
						}
					}
				}
			}
		}

		return intent;
	}
	
	/**
	 * Succeeds for any "media" URN with exactly one value, whatever its type, and then writes that
	 * value to id[0], so id needs at least one slot. id is left untouched when this returns false.
	 */
	public static boolean URN_IsMedia(String urn, String[] id)
	{
		boolean bRet = false;
		
		String activityStr[] = new String[1];
		String typeStr[] = new String[1];
		ArrayList<String> valueArray = new ArrayList<String>();
		
		if (EPUtility.ParseURNForTypeAndActivity(urn, activityStr, typeStr, valueArray))
		{
			if (activityStr[0].equals("media"))
			{
				if (valueArray.size() == 1)
				{
					id[0] = valueArray.get(0);
					bRet = true;
				}
			}
		}

		return bRet;
	}
	
	/**
	 * Returns the empty string unless the URN has exactly one value, type "title", and a matching
	 * record. "session" reads the agenda title; "media" and "IntHtml" read the media name;
	 * "custom" reads the name from the "custom" table. The parse result is not checked; only the
	 * value count and the activity and type strings decide.
	 */
	public static String RetrieveValueFromURN(Context context, String urn)
	{
		String val = "";
		
		ArrayList<String> valueArray = new ArrayList<String>();
		String activity[] = new String[1];
		String type[] = new String[1];
		EPUtility.ParseURNForTypeAndActivity(urn, activity, type, valueArray);
		
		if (valueArray.size() == 1)
		{
			if (activity[0].equals("session"))
			{
				// The table is fetched before the type is checked, so a non-title type still looks
				// the table up.
				AgendaTable agendaTable = (AgendaTable)ApplicationData.GetTable(context, "agenda");
				if (type[0].equals("title"))
				{
					AgendaData agendaData = new AgendaData();
					if (agendaTable.GetTableData(valueArray.get(0), agendaData))
						val = agendaData.GetTitle();
				}
			}
			else if (activity[0].equals("media") || activity[0].equals("IntHtml"))
			{
				MediaTable mediaTable = (MediaTable)ApplicationData.GetTable(context, "media");
				if (type[0].equals("title"))
				{
					MediaData mediaData = new MediaData();
					if (mediaTable.GetTableData(valueArray.get(0), mediaData))
						val = mediaData.GetName();
				}
			}
			else if (activity[0].equals("custom"))
			{
				MediaTable mediaTable = (MediaTable)ApplicationData.GetTable(context, "custom");
				if (type[0].equals("title"))
				{
					MediaData mediaData = new MediaData();
					if (mediaTable.GetTableData(valueArray.get(0), mediaData))
						val = mediaData.GetName();
				}
			}
		}
		
		return val;
	}

	/**
	 * The associated ids go in under "idList"; an ArrayList matches the Serializable overload of
	 * putExtra. Any exception while building or starting is caught and logged in EP_DEBUG builds,
	 * and the method still returns true.
	 */
	public static boolean LaunchIntHtmlViewWithAssociatedIds(Activity activity, Context context, String table, String issuename, String tid, ArrayList<String> idList, boolean bPost)
	{
		try
		{
			Intent intent = new Intent(context, IntHtmlViewActivity.class);
			intent.putExtra("define", true);
			intent.putExtra("activityName", "IntHtml");
			intent.putExtra("table", table);
			intent.putExtra("title", issuename);
			intent.putExtra("uid", tid);
			intent.putExtra("idList", idList);
			intent.putExtra("bPost", bPost);
			activity.startActivityForResult(intent, 0);
		}
		catch (Exception e)
		{
			if (ApplicationData.EP_DEBUG)
				Log.e("Exception:", e.getLocalizedMessage());
		}
			
		return true;
	}
		
	/**
	 * Same as the associated-ids form without "title", "idList" or "bPost"; always returns true.
	 */
	public static boolean LaunchIntHtmlView(Activity activity, Context context, String table, String tid)
	{
		try
		{
			Intent intent = new Intent(context, IntHtmlViewActivity.class);
			intent.putExtra("table", table);
			
			intent.putExtra("define", true);
			intent.putExtra("activityName", "IntHtml");
			intent.putExtra("uid", tid);
			activity.startActivityForResult(intent, 0);
		}
		catch (Exception e)
		{
			if (ApplicationData.EP_DEBUG)
				Log.e("Exception:", e.getLocalizedMessage());
		}
			
		return true;
	}

	/**
	 * Uses activityName "IntHtml", unlike CreateCustomIntHtmlIntent's "CustomIntHtml", and fixes
	 * the table to "custom".
	 */
	public static boolean LaunchCustomIntHtmlView(Activity activity, Context context, String tid)
	{
		try
		{
			Intent intent = new Intent(context, CustomIntHtmlViewActivity.class);
			intent.putExtra("define", true);
			intent.putExtra("activityName", "IntHtml");
			intent.putExtra("table", "custom");
			intent.putExtra("uid", tid);
			activity.startActivityForResult(intent, 0);
		}
		catch (Exception e)
		{
			if (ApplicationData.EP_DEBUG)
				Log.e("Exception:", e.getLocalizedMessage());
		}
			
		return true;
	}

	/**
	 * The home variant also reports "IntHtml" as activityName and fixes the table to "custom".
	 */
	public static boolean LaunchHomeCustomIntHtmlView(Activity activity, Context context, String tid)
	{
		try
		{
			Intent intent = new Intent(context, HomeCustomIntHtmlViewActivity.class);
			intent.putExtra("define", true);
			intent.putExtra("activityName", "IntHtml");
			intent.putExtra("table", "custom");
			intent.putExtra("uid", tid);
			activity.startActivityForResult(intent, 0);
		}
		catch (Exception e)
		{
			if (ApplicationData.EP_DEBUG)
				Log.e("Exception:", e.getLocalizedMessage());
		}
			
		return true;
	}

	public static boolean LaunchXpubView(Activity activity, String tid)
	{
		return true;
	}
	
	/**
	 * Asks PackageManager for activities that accept ACTION_VIEW with MIME type application/pdf,
	 * limited to default-category matches; true means at least one is installed.
	 */
	public static boolean IsPdfCapable(Activity activity)
	{
		final PackageManager packageManager = activity.getPackageManager();
		Intent testIntent = new Intent(Intent.ACTION_VIEW);
		testIntent.setType("application/pdf");
		List<ResolveInfo> list = packageManager.queryIntentActivities(testIntent, PackageManager.MATCH_DEFAULT_ONLY);
		return list.size() > 0;
	}
	
	/**
	 * Compares Build.MANUFACTURER with a fixed manufacturer name, exactly and case-sensitively.
	 */
	public static boolean IsAmazonDevice()
	{
		final boolean isAmazonDevice;
		String manufacturer = Build.MANUFACTURER;
		if (manufacturer.equals("Amazon"))
		{
			isAmazonDevice = true;
		}
		else 
		{
			isAmazonDevice = false;
		}
		
		return isAmazonDevice;
	}
	
	/**
	 * Shows a dialog that cannot be dismissed by back or outside taps, so the user must press one
	 * of its two buttons. The store named in the message depends on IsAmazonDevice. The positive
	 * button opens a market: details URI for packageName; the negative one only closes the dialog.
	 * The button labels are localized strings 82 and 13.
	 */
	public static void LaunchMarketplace(Activity activity, String appTitle, String packageName)
	{			
		// A final copy is needed because the anonymous click listener below captures it.
		final Activity factivity = activity;

		AlertDialog.Builder builder = new AlertDialog.Builder(activity);
		String message = "No installed application can complete this task. " + appTitle + " is the recommended application. Click Ok to be directed to the ";
		
		if (IsAmazonDevice())
		{
			message += "Kindle App store.";
		}
		else
		{
			message += "Google Play store.";
		}

		// Also final so the listener can read it; packageName is appended without encoding.
		final String packageUrl = "market://details?id=" + packageName;
		
		builder.setMessage(message)
		.setCancelable(false)
		.setPositiveButton(EPLocal.GetString(82), new DialogInterface.OnClickListener() 
		{
			public void onClick(DialogInterface dialog, int id) 
			{
				Intent marketIntent = new Intent (android.content.Intent.ACTION_VIEW, Uri.parse(packageUrl));
			
				factivity.startActivity(marketIntent);
			}
		})
		.setNegativeButton(EPLocal.GetString(13), new DialogInterface.OnClickListener() 
		{
			public void onClick(DialogInterface dialog, int id) 
			{
				dialog.dismiss();
			}
		});
		
		// The dialog has to be created and shown from the UI thread of the given activity.
		AlertDialog alert = builder.create();
		alert.show();
	}

	public static void RateApp(Activity activity, String packageName)
	{			
		// Determine if we are in an emulator vs device. market link doesn't work in emulator
		if (Build.HARDWARE.equalsIgnoreCase("goldfish"))
		{
			AlertDialog.Builder builder = new AlertDialog.Builder(activity);
			String message = "Not available in emulator";
			
			builder.setMessage(message);
			builder.setNegativeButton("OK", new DialogInterface.OnClickListener() 
			{
				public void onClick(DialogInterface dialog, int id) 
				{
					dialog.dismiss();
				}
			});
			AlertDialog alert = builder.create();
			alert.show();
		}
		else
		{
			// Outside the emulator, EP_EDITION "Express" or "Enterprise" selects a fixed package
			// id, and any other edition uses packageName. The market URI is started with no catch,
			// so a device with nothing that handles it throws ActivityNotFoundException.
			String url = "market://details?id=";
			
			// Find the proper edition
			String edition = ApplicationData.GetDefine(activity, "EP_EDITION");
			if (edition.equals("Express"))
				url += "com.norbera.epexpress";
			else if (edition.equals("Enterprise"))
				url += "com.norbera.epenterprise";
			else
				url += packageName;

			Intent marketIntent = new Intent (android.content.Intent.ACTION_VIEW, Uri.parse(url));
			activity.startActivity(marketIntent);
		}
	}
}
