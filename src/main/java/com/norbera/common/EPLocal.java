/*
 * Keeps one static table of localized strings, indexed by id. GetString and init build the table
 * lazily from the current language, and SetLanguage drops it when the language changes so the next
 * call rebuilds it. Every language is built from the same English map, so the language number
 * changes when a rebuild happens but not the text. An id with no text, or outside the table, gives
 * an empty result instead of failing.
 */
package com.norbera.common;

import android.content.Context;

import java.util.HashMap;

/**
 * Localized strings of the app, looked up by numeric id (GetString). SetLanguage picks the language
 * (number from EPUtility.GetLocalForAtivLocal) and init builds its table. Only the English table
 * exists; other languages use it. An unknown id gives "".
 */
public final class EPLocal
{
	/**
	 * These are the numbers GetLocalForAtivLocal returns. They only decide whether SetLanguage
	 * drops the table.
	 */
	public static final int LANG_ENGLISH = 0;
	public static final int LANG_GERMAN  = 1;
	public static final int LANG_FRENCH  = 2;
	public static final int LANG_SPANISH = 3;
	public static final int LANG_ITALIAN = 4;

	/**
	 * The size of the table. Every id in English must be below it, or BuildTable throws while
	 * filling the array. The highest id used is 506, so 507 slots fit exactly.
	 */
	public static final int NUM_STRINGS = 507;

	private static int language = LANG_ENGLISH;
	/**
	 * Null means the table has to be rebuilt on the next init or GetString.
	 */
	private static String[] table = null;

	private EPLocal()
	{
	}

	public static void SetLanguage(int lang)
	{
		// Dropping the table only on a real change keeps repeated calls with the same language
		// from forcing a rebuild.
		if (lang != language) {
			table = null;
		}
		language = lang;
	}

	public static void init(Context context)
	{
		// Does nothing when the table already exists. The context is not read.
		if (table == null) {
			table = BuildTable(language);
		}
	}

	/**
	 * Works before init too (field initialisers of activities run first): the table is built on
	 * first use.
	 */
	public static String GetString(int index)
	{
		if (table == null) {
			table = BuildTable(language);
		}
		// Ids left out of English, such as 1, have null slots and come back as "" just like ids
		// out of range.
		if (index < 0 || index >= table.length || table[index] == null) {
			return "";
		}
		return table[index];
	}

	/**
	 * The lang argument is not read, so every language gives the same array.
	 */
	private static String[] BuildTable(int lang)
	{
		// Only English strings ship with the app, so every language reads this table.
		HashMap<Integer, String> map = English();
		// Slots for ids that are not in the map stay null, which GetString turns into "".
		String[] t = new String[NUM_STRINGS];
		for (Integer key : map.keySet()) {
			t[key] = map.get(key);
		}
		return t;
	}

	/**
	 * The ids are sparse and some texts repeat under different ids (91 and 107 are both
	 * "Sessions"). Each caller's id picks the entry, so a shared text must not be merged into one
	 * id.
	 */
	private static HashMap<Integer, String> English()
	{
		HashMap<Integer, String> m = new HashMap<Integer, String>();
		m.put(0, "Your guide to the event: sessions, speakers, exhibitors, maps and your personal schedule.");
		m.put(2, "Event Guide");
		m.put(3, "New content has been downloaded. Restart the app now?");
		m.put(6, "Authentication error");
		m.put(10, "You have no sessions in your schedule. Tap to add some.");
		m.put(13, "Cancel");
		m.put(26, "Done");
		m.put(27, "Unable to load page");
		m.put(30, "Your note has been saved.");
		m.put(35, "Email");
		m.put(37, "Email my notes");
		m.put(41, "Error");
		m.put(45, "Exhibitors");
		m.put(55, "No network connection. Please try again.");
		m.put(58, "Maps");
		m.put(59, "Media");
		m.put(60, "Members");
		m.put(73, "More");
		m.put(74, "No Internet Connection");
		m.put(78, "No results found");
		m.put(81, "now");
		m.put(82, "OK");
		m.put(85, "Password");
		m.put(87, "Invalid username or password");
		m.put(91, "Sessions");
		m.put(96, "Created by");
		m.put(98, "Schedule");
		m.put(99, "Your schedule is empty");
		m.put(102, "Search");
		m.put(103, "Searching");
		m.put(105, "Session");
		m.put(107, "Sessions");
		m.put(108, "Settings");
		m.put(109, "Share Contact");
		m.put(112, "No internet connection is available; some features will not work.");
		m.put(115, "Speakers");
		m.put(116, "Submit");
		m.put(127, "Unable to find the item");
		m.put(133, "Username");
		m.put(136, "Tap here to log in");
		m.put(138, "First Name");
		m.put(139, "Last Name");
		m.put(145, "Notes");
		m.put(148, "Offline");
		m.put(152, "Loading");
		m.put(162, "This card cannot be deleted");
		m.put(163, "Enter the event code");
		m.put(164, "Filter");
		m.put(166, "Not Found");
		m.put(167, "This event is not available");
		m.put(168, "Already Exists");
		m.put(171, "Delete");
		m.put(199, "Unable to load the event list");
		m.put(200, "Authorized");
		m.put(201, "Invalid username or password");
		m.put(202, "Unable to reach the server; check your internet connection");
		m.put(206, "Enter a note");
		m.put(207, "Tap Filter to show only the items you want");
		m.put(208, "Main Session");
		m.put(213, "Let others scan your code to get your contact card");
		m.put(215, "Please enter your contact information first");
		m.put(219, "Cancelled, exiting");
		m.put(220, "Verifying");
		// Starts with a space, kept as stored, so the text placed before it needs no space of its
		// own.
		m.put(221, " sent you a note");
		m.put(224, "Do you want to exit?");
		m.put(230, "Enter your username and password");
		m.put(231, "An internet connection is required to log in");
		m.put(234, "A personal item already exists at this time");
		m.put(235, "No Matches");
		m.put(236, "No items match the selected filters");
		m.put(257, "Filter");
		m.put(262, "New event data is available.");
		m.put(263, "Restart the app to apply it?");
		m.put(264, "Later");
		m.put(265, "Restart");
		m.put(272, "Session added to your schedule");
		m.put(273, "Adding to schedule");
		m.put(274, "Removing from schedule");
		m.put(275, "Coming soon");
		m.put(277, "You have a new message");
		m.put(278, "new messages");
		m.put(282, "Search attendees");
		m.put(283, "Please enter your name in your profile first");
		m.put(292, "Messages");
		m.put(293, "New Messages");
		m.put(294, "My Profile");
		m.put(295, "Use Filter to show favorites or notes");
		m.put(310, "Favorites");
		m.put(311, "Scheduled");
		m.put(312, "Claimed");
		m.put(314, "Search media");
		m.put(317, "Search all");
		m.put(318, "No results");
		m.put(319, "More");
		m.put(321, "Tap Filter to narrow the list");
		m.put(322, "Clear");
		m.put(325, "Comments");
		m.put(335, "Search speakers");
		m.put(338, "Low memory, the app may not run well");
		m.put(339, "Android version too old");
		m.put(342, "Returning to the event list");
		m.put(343, "No sessions found");
		m.put(344, "Tap a session block to see its sessions");
		m.put(345, "Log In");
		m.put(346, "Log Out");
		m.put(347, "View Sessions");
		m.put(348, "Add Personal Item");
		m.put(349, "Export Schedule");
		m.put(351, "sessions");
		m.put(352, "Tap to view");
		m.put(370, "and");
		m.put(372, "Find Event");
		m.put(376, "Schedule sync is on but no user is set; log in from Settings");
		m.put(377, "Synchronizing schedule");
		m.put(378, "Error sending schedule");
		m.put(379, "Error receiving schedule");
		m.put(382, "Logging in");
		m.put(383, "Synchronizing");
		m.put(384, "Registering");
		m.put(385, "Deleting user data");
		m.put(389, "Use the menu to add personal items or export your schedule");
		m.put(394, "Log In");
		// Holds two %s placeholders, for a String.format style fill by the caller. This class
		// returns the text unfilled.
		m.put(395, "Attached is my schedule from the %s app. Get the %s app to build your own.");
		m.put(396, "Schedule");
		m.put(397, "Search exhibitors");
		m.put(401, "Register");
		m.put(405, "Working");
		m.put(407, "Another user's data is on this device.");
		m.put(408, "Continuing deletes it.");
		m.put(409, "There is unsaved data that will be lost.");
		m.put(410, "Switch User");
		m.put(412, "Close");
		m.put(413, "You must agree to the terms");
		m.put(414, "You have been logged out");
		m.put(415, "User data deleted");
		m.put(416, "Account not yet activated");
		m.put(417, "Resend activation e-mail");
		m.put(418, "Invalid username");
		m.put(419, "Invalid password");
		m.put(420, "Invalid login");
		m.put(421, "Username or password not set");
		m.put(422, "Timeout, try again later");
		m.put(423, "Device time is wrong");
		m.put(424, "Server error");
		m.put(425, "E-mail already registered");
		m.put(426, "Login not registered");
		m.put(427, "Enter a valid e-mail");
		m.put(429, "Forgot password?");
		m.put(430, "Reset password");
		m.put(431, "Please accept");
		m.put(432, "I accept the");
		m.put(433, "Service Agreement");
		m.put(434, "Privacy Policy");
		m.put(435, "Sync failed");
		m.put(436, "Sync complete");
		m.put(437, "Synchronize before logging out");
		m.put(438, "Synchronize");
		m.put(439, "Register to sync your data");
		m.put(440, "Enter your e-mail");
		m.put(441, "Enter your first name");
		m.put(442, "Enter your last name");
		m.put(443, "Create a password");
		m.put(444, "Enter a valid password");
		m.put(445, "Confirm password");
		m.put(446, "Passwords do not match");
		m.put(447, "Confirmation");
		// The ##USERNAME## token is returned as is. This class never substitutes it.
		m.put(448, "A confirmation e-mail was sent to ##USERNAME##");
		m.put(451, "Profile incomplete");
		m.put(452, "Logged In");
		m.put(453, "you are logged in as");
		m.put(454, "Sync status:");
		m.put(455, "Connected");
		m.put(456, "Waiting to synchronize");
		m.put(457, "No Internet Connection");
		m.put(458, "Please try again later");
		m.put(459, "You are set to invisible; change your profile to post");
		m.put(465, "profile");
		m.put(469, "Comments");
		m.put(479, "Unable to post.");
		m.put(488, "Confirm e-mail");
		m.put(489, "E-mail addresses do not match");
		m.put(490, "Remove");
		m.put(491, "for this session?");
		m.put(492, "Invalid e-mail address");
		m.put(493, "Password is too short");
		m.put(494, "Registration failed");
		m.put(495, "Missing registration information");
		m.put(496, "Rate This App");
		m.put(497, "If you like this app please rate it in the");
		m.put(499, "Session removed from your schedule");
		// Holds one %s placeholder, returned unfilled.
		m.put(500, "You can find your notes under %s.");
		m.put(504, "All");
		m.put(505, "Morning");
		m.put(506, "Afternoon");
		return m;
	}
}
