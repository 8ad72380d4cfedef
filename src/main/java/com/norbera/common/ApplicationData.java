/*
 * Central static hub for an event app. It loads configuration defines from the downloaded
 * manifest, falling back to bundled copies. It caches parsed XML items, database tables, download
 * libraries, feeds and managers in lazily created static fields, and offers helpers for paths,
 * preferences, resources and bitmaps. A typical start calls SetApplicationContext, then Get to
 * build the singleton from the defines, then Run, which restarts the periodic manifest download,
 * starts library downloads and opens the read/write media table. The XML and database getters
 * build the main manifest on demand and read their items from it, so content depends on
 * GetManifestDownload succeeding. Event content is staged by DownloadManifestContent, which queues
 * image downloads and then polls through allLocalFilesHandler until they are local.
 */
package com.norbera.common;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.AssetManager;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.RejectedExecutionException;

import javax.crypto.spec.SecretKeySpec;

public class ApplicationData {

	/**
	 * Turned on by the constructor when the WARNING_MESSAGES_ENABLED define is "true"; nearly
	 * every debug log in this class is gated on it.
	 */
	public static boolean EP_DEBUG = false;

	/**
	 * setPkg must be called before run, because run builds both the target package and the class
	 * name from pkg; for example pkg "a.b" targets "a.b.NorbeRaMain".
	 */
	public class MyRunnable implements Runnable
	{
		private String pkg;

		public void setPkg(String pkgName)
		{
			pkg = pkgName;
		}

		public void run()
		{
			Intent intent = new Intent();
			intent.setClassName(pkg, pkg + ".NorbeRaMain");

			if (ApplicationData.EP_DEBUG) Log.i("ApplicationData","RestartApp: "+pkg + ".NorbeRaMain");
			// With CLEAR_TOP and SINGLE_TOP together, an existing instance of the activity is
			// reused and the activities above it are cleared, instead of a new copy being stacked.
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
		}
	}

	public static final int EVENT_PILOT_MAJOR_VERSION = 7;
	public static final int EVENT_PILOT_MINOR_VERSION = 0;
	public static final int EVENT_PILOT_BUILD_VERSION = 6;
	/**
	 * Packs major and minor into one comparable int: 7 and 0 give 7000, so any 7.x sorts below 8.0
	 * (8000) as long as the minor number stays below 1000.
	 */
	public static final int EVENT_PILOT_MAJOR_MINOR_VERSION = (EVENT_PILOT_MAJOR_VERSION*1000)+EVENT_PILOT_MINOR_VERSION;
	/**
	 * Joins the three parts with dots, giving "7.0.6" for the values above.
	 */
	public static final String EVENT_PILOT_VERSION = 
		EVENT_PILOT_MAJOR_VERSION+"."+
		EVENT_PILOT_MINOR_VERSION+"."+
		EVENT_PILOT_BUILD_VERSION;

	/**
	 * Uses the same packing as EVENT_PILOT_MAJOR_MINOR_VERSION, so other versions can be compared
	 * with it; 6 and 12 give 6012, which is below 7000.
	 */
	public static int GetMajorMinorVersion(int major, int minor) {
		return (major*1000)+minor;
	}
    /**
     * These identifiers prefix credential keys in the per-confid preferences file, as
     * "<identifier>:user" and "<identifier>:pass"; see GetUsername and the setters.
     */
    public static final String APP_AUTHENTICATED_IDENTIFIER = "urn:norbera:udent:app_auth";
    public static final String APP_USERNAME_PASSWORD_IDENTIFIER = "urn:norbera:udent:app";
    public static final String APP_EVENT_CODE_IDENTIFIER = "urn:norbera:udent:eventcode";
    public static final String ICS_USERNAME_PASSWORD_IDENTIFIER = "urn:norbera:udent:ics";
    /**
     * When EP_ONE_SIGN_ON_ENABLED is "true", every identifier except the Twitter one is replaced
     * by this one, so those logins share one stored username and password.
     */
    public static final String ONE_SIGN_ON_USERNAME_PASSWORD_IDENTIFIER = "urn:norbera:udent:oso";
    public static final String USERPROFILE_USERNAME_PASSWORD_IDENTIFIER = "urn:norbera:udent:userprofile";
    public static final String PDF_USERNAME_PASSWORD_IDENTIFIER = "urn:norbera:udent:pdf";
    public static final String TWITTER_USERNAME_PASSWORD_IDENTIFIER = "urn:norbera:udent:twitter";
    public static final String XPUB_USERNAME_PASSWORD_IDENTIFIER = "urn:norbera:udent:xpub";
	
	/**
	 * Custom broadcast actions; ExitApp sends EP_MANIFEST_UPDATE_INTENT from its positive button.
	 */
	public static final String EP_CLOSE_UPDATE_INTENT = "ativ.software.custom.intent.action.CLOSE_UPDATE";
	public static final String EP_MANIFEST_UPDATE_INTENT = "ativ.software.custom.intent.action.MANIFEST_UPDATE";

	/**
	 * Set by SetApplicationContext. RestartManifestDownload, RunUserProfile,
	 * StartDownloadLibraryDownloads, GetUserProfile() and the polling handler all read it, so it
	 * must be set before they run.
	 */
	private static Context appContext = null;
	/**
	 * Set by SetCurrentContext; GetLibrary(String) and the agenda day display list read it.
	 */
	private static Context curContext = null;
	/**
	 * The singleton returned by Get.
	 */
	private static ApplicationData appData = null;
	/**
	 * The periodic manifest task made by RestartManifestDownload; it is replaced on each restart
	 * because an AsyncTask instance executes only once.
	 */
	private static ManifestDownload restartManifest = null;
	/**
	 * The main manifest built by GetManifestDownload. The XML and database getters read items from
	 * it, and Exit cancels and clears it.
	 */
	private static ManifestDownload manifest = null;
	/**
	 * Lazily built by GetLibrary; both overloads share it, so the first call decides its location.
	 */
	private DownloadLibrary library = null;
	private DownloadLibrary journalLibrary = null;
	private JournalManager journalManager = null;
	private NorbeRaDatabase readwrite_database = null;
	/**
	 * Grows by one basic entry, plus a post entry when a single sign-on username is stored, each
	 * time GetLibrary or GetJournalLibrary builds its library.
	 */
	private ArrayList<EPAuth> epAuthList = new ArrayList<EPAuth>();
	/**
	 * Chooses between the ROOT_DOMAIN and BACKUP_DOMAIN defines in GetDomain; it matters only
	 * before curDomain has been cached.
	 */
	private boolean bUsePrimaryDomain = true;
	/**
	 * Cached result of GetDomain. "" means not resolved yet, so a missing define is looked up
	 * again on the next call.
	 */
	private String curDomain = "";
	private boolean timeServerOn = false;
	private String timeServerUrl = "";
	/**
	 * Most flags below are overwritten in the constructor by whether the define of the same name
	 * equals "true", so a missing define makes them false whatever their initial value here.
	 */
	public boolean EP_ALL_HANDOUTS_HIDE_WHEN_NOT_AVAILABLE = false;
	public boolean EP_HIDE_ALL_LIKE_HANDOUTS = false;
	public boolean EP_HIDE_ALL_NOTE_HANDOUTS = false;
	public boolean EP_SHOW_SCHEDULE_EMPTY_ON_NOW = true;
	public boolean EP_HIDE_MORE_FEED_ON_NOW = false; // hide the more feed on the now screen
	public boolean EP_HIDE_TWEET_FEED_ON_NOW = false; // hide the tweet feed on the now screen
	public boolean EP_HIDE_ALL_TWITTER = false;
	public boolean EP_HIDE_NEAR_ME = true;
	public boolean EP_HIDE_SCHEDULE_BUTTON = false;
	public boolean EP_HIDE_NOW_BANNERS = false; // hide the Now page banner
	/**
	 * Replaced by the constructor when the BANNER_COLOR define holds a parsable color;
	 * banner_color keeps a static copy.
	 */
	public int BANNER_COLOR = Color.GRAY;
	public int SECONDARY_COLOR = Color.GRAY;
	/**
	 * Kept as text; the constructor replaces it only with a define that starts with "#".
	 */
	public String EP_FOREGROUND_COLOR = "#000000";
	public String EP_BACKGROUND_COLOR = "#FFFFFF";
	public boolean EP_ENABLE_SESSION_FILTERING = false;
	public boolean EP_ENABLE_SPEAKERS_FILTERING = false;
	public boolean EP_ENABLE_EXHIBITORS_FILTERING = false;
	public boolean EP_ENABLE_MEMBERS_FILTERING = false;
	public boolean EP_ENABLE_MEDIA_FILTERING = false;
	/**
	 * Each filter URN is replaced in the constructor by its define, or by a default naming its own
	 * table when the define is missing or empty.
	 */
	public String EP_SESSION_FILTER_URN = "urn:norbera:all:selections:agenda:Subject|metaid1|icon_url";
	public String EP_SPEAKERS_FILTER_URN = "urn:norbera:all:selections:agenda:Subject|metaid1|icon_url";
	public String EP_EXHIBITORS_FILTER_URN = "urn:norbera:all:selections:agenda:Subject|metaid1|icon_url";
	public String EP_MEMBERS_FILTER_URN = "urn:norbera:all:selections:agenda:Subject|metaid1|icon_url";
	public String EP_MEDIA_FILTER_URN = "urn:norbera:all:selections:agenda:Subject|metaid1|icon_url";
	/**
	 * Set in the constructor from its define, or a built-in fallback when the define is empty.
	 */
	public String EP_APP_PASSWORD_TOKEN_URL = "";
	public String EP_SUBSESSION_TITLE = "SubSession";
	public boolean EP_APP_TESTMODE = false;
	public boolean EP_HIDE_DID_YOU_KNOW = false;
	public boolean EP_ENABLE_DOWNLOADABLE_APP = false;
	public boolean EP_ENABLE_PERSONALIZED_SCHEDULE = false;
	public boolean EP_DISABLE_PROMPT_RATE_APP = false;
	/**
	 * Both are cached lazily from bundled assets by GetPrimaryConfid and GetPrimaryOrg; "" means
	 * not found yet.
	 */
	public String primaryConfid = "";
	public String primaryOrg = "";
	/**
	 * Static, so the feed order built by the first GetNumNowFeeds call is shared by all instances;
	 * GetNowFeed indexes into it.
	 */
	private static List<NowFeedInterface> nowFeedList = null;
	private static List<NowFeedInterface> searchFeedList = null;
	/**
	 * Date and time patterns returned by the getters; the constructor rewrites the long date and
	 * time tokens into Android pattern letters.
	 */
	private String dateFormat = "MM/dd/yyyy";
	private String longDateFormat = "day, month num";
	private String timeFormat = "HH:mmtt";
	/**
	 * Feed singletons: each getter creates its feed once, with the first activity and handler it
	 * is given.
	 */
	private static EmailFeed emailFeed = null;
	private static MoreFeed moreFeed = null;
	private static AlertFeed alertFeed = null;
	private static MessagesFeed messagesFeed = null;
	private static ScheduleFeed scheduleFeed = null;
	private static SessionFeed sessionTimeFeed = null;
	private static SessionFeed sessionSearchFeed = null;
	private static SpeakerSearchFeed speakerSearchFeed = null;
	private static ExhibitorSearchFeed exhibitorSearchFeed = null;
	private static MediaSearchFeed mediaSearchFeed = null;
	private static MediaSearchFeed mediaextSearchFeed = null;
	private static TwitterFeed twitterFeed = null;
	/**
	 * Parsed manifest items, cached by their getters after the first lookup.
	 */
	private static AgendaXml agendaXml = null;
	private static CategoriesXml categoriesXml = null;
	private static MediaXml mediaXml = null;
	private static SpeakersXml speakersXml = null;
	private static MembersXml membersXml = null;
	private static DefinesXml definesXml = null;
	private static LayoutXml layoutXml = null;
	private static ActivityXml activityXml = null;
	private static ExhibitorsXml exhibitorsXml = null;
	private static ExhCategoriesXml exhCategoriesXml = null;
	private static MapsXml mapsXml = null;
	private static ImagesXml imagesXml = null;
	/**
	 * The event database opened from the manifest's "course" item by GetDatabase; most tables
	 * below are created on it.
	 */
	private static NorbeRaDatabase epDatabase = null;
	private static UserProfile userProfile = null;
	/**
	 * Table singletons made by GetTable. agendaTable is also read directly by the agenda day list
	 * helpers, which return nothing until GetTable("agenda") has created it.
	 */
	private static AgendaTable agendaTable = null;
	private static SpeakerTable speakerTable = null;
	private static MembersTable membersTable = null;
	private static ExhibitorsTable exhibitorsTable = null;
	private static MapsTable mapsTable = null;
	private static MapFilesTable mapFilesTable = null;
	/**
	 * Backs the "mediaext" name, on either the read/write database or the event database depending
	 * on EP_JOURNAL_SOURCE.
	 */
	private static MediaExtTable readWriteMediaTable = null;
	private static MediaTable mediaTable = null;
	private static MediaTable customTable = null;
	private static OrgTable orgTable = null;
	private static TimeBlockTable timeblockTable = null;
	private static NotesXml notesXml = null;
	private static ContactsXml contactsXml = null;
	/**
	 * Handler passed to new ManifestDownload tasks. It is created by GetManifestDownload, so tasks
	 * built before that receive null.
	 */
	private static ApplicationDataHelper helper = null;
	/**
	 * Set by SetPackageName. The external path helpers and the name-based resource lookups read
	 * it, so an empty value gives paths with an empty package segment and failed resource lookups.
	 */
	private static String packageName = "";
    /**
     * PNG files that are not manifest items, registered by GetPng on first request.
     */
    private static ArrayList<PngFile> pngList = null;
    
    /**
     * Default libraries, built with an empty confid or with the current confid, depending on which
     * overload runs first.
     */
    private static DownloadLibrary imageLibrary = null;
    private static DownloadLibrary downloadLibrary = null;
    private static DownloadLibrary eventStaticImageLibrary = null;
    private static DownloadLibrary eventImageLibrary = null;
    
    /**
     * One confid-specific slot per library type: the first confid requested fills it, and later
     * requests get that instance until CloseEventLibraries clears it.
     */
    private static DownloadLibrary confidImageLibrary = null;
    private static DownloadLibrary confidDownloadLibrary = null;
    private static DownloadLibrary confidEventStaticImageLibrary = null;
    private static DownloadLibrary confidEventImageLibrary = null;
    
    /**
     * Static copy of BANNER_COLOR returned by GetBannerColor.
     */
    private static int banner_color = 0;

	/**
	 * Gates the warning toasts in the bitmap and drawable helpers.
	 */
	private static boolean warningMessagesEnabled = false;
	
	/**
	 * Base directory used by GetLocalPath(String); set in the constructor.
	 */
	private static String localPath = "";
	/**
	 * Manifest URL saved by GetManifestDownload so RestartManifestDownload can reuse it.
	 */
	private static String manifestUrl = "";
	
	/**
	 * Filled by Run with the main manifest's version at startup.
	 */
	public static String startupManifestVersion = "";
	public static boolean exitApplication = false;
	public static boolean bExceptionDialogShown = false;

	/**
	 * In-memory current confid; GetCurrentConfid(null) returns it without reading preferences.
	 */
	private static String confid = "";
	/**
	 * Cache mapping every define name to its value, filled once by GetDefine.
	 */
	private static Map<String, String> defineMap = new HashMap<String, String>();
	/**
	 * Maps image names to URLs. GetImagesXml and GetCategoriesXml fill it, and the image path
	 * getters read it.
	 */
	private static Map<String, String> imageMap = new HashMap<String, String>();

	public static boolean bManifestUpdateNotified = false;

	private static BackgroundManager backgroundMgr = null;
	private static AlertDataMgr alertDataMgr = null;
	private static EPConnectDataMgr epConnectDataMgr = null;
	private static AlertNotificationMgr alertNotMgr = null;
	private static AgendaNotificationMgr agendaNotMgr = null;
	private static MessageNotificationMgr messageNotMgr = null;
	/**
	 * Per-table search selectors, created empty on first request.
	 */
	private static HashMap<String, SelectorSet> searchSelectorMap = new HashMap<String, SelectorSet>();

    /**
     * Reads configuration defines and replaces the field defaults, and each setting keeps its
     * default when its define is absent. It must run on a thread with a Looper, because
     * allLocalFilesHandler is created with the default Handler constructor while the fields
     * initialize.
     */
    public ApplicationData(Context context)
    {
		nowFeedList = new ArrayList<NowFeedInterface>();
		searchFeedList = new ArrayList<NowFeedInterface>();

		// Resolves the base directory for the current confid; GetLocalPath(context, "") returns it
		// with a trailing slash.
		localPath = GetLocalPath(context,"");
		
		// GetDefine returns "" rather than null for a missing name; a missing define keeps the
		// default format.
		String tmp = GetDefine(context, "DATE_FORMAT");
		if (tmp != null && !tmp.equals(""))
		{
			dateFormat = tmp;
		}
		
		// Because GetDefine never returns null, the token replacements below also run on the
		// default, turning "day, month num" into "dd, MM yyyy".
		tmp = GetDefine(context, "LONG_DATE_FORMAT");
		if (tmp != null)
		{
			if (!tmp.equals("")) longDateFormat = tmp;
			longDateFormat = longDateFormat.replace("month", "MM"); // Android format for month
			longDateFormat = longDateFormat.replace("day", "dd");
			longDateFormat = longDateFormat.replace("num", "yyyy");
		}
		
		// Likewise, "tt" becomes the AM/PM letters "aa", so the default "HH:mmtt" becomes
		// "HH:mmaa".
		tmp = GetDefine(context, "TIME_FORMAT");
		if (tmp != null)
		{
			if (!tmp.equals("")) timeFormat = tmp;
			timeFormat = timeFormat.replace("tt", "aa");
		}
		
		// This one define turns on both the warning toasts and debug logging for the whole class.
		tmp = GetDefine(context, "WARNING_MESSAGES_ENABLED");
		if (tmp != null && tmp.equals("true"))
		{
			warningMessagesEnabled = true;
			EP_DEBUG = true;
		}
		
		EP_ALL_HANDOUTS_HIDE_WHEN_NOT_AVAILABLE = GetDefine(context, "EP_ALL_HANDOUTS_HIDE_WHEN_NOT_AVAILABLE").equals("true");
		EP_HIDE_ALL_LIKE_HANDOUTS = GetDefine(context, "EP_HIDE_ALL_LIKE_HANDOUTS").equals("true");
		EP_HIDE_ALL_NOTE_HANDOUTS = GetDefine(context, "EP_HIDE_ALL_NOTE_HANDOUTS").equals("true");
		EP_SHOW_SCHEDULE_EMPTY_ON_NOW = GetDefine(context, "EP_SHOW_SCHEDULE_EMPTY_ON_NOW").equals("true");
		EP_HIDE_MORE_FEED_ON_NOW = GetDefine(context, "EP_HIDE_MORE_FEED_ON_NOW").equals("true");
		EP_HIDE_TWEET_FEED_ON_NOW = GetDefine(context, "EP_HIDE_TWEET_FEED_ON_NOW").equals("true");
		EP_HIDE_ALL_TWITTER = GetDefine(context, "EP_HIDE_ALL_TWITTER").equals("true");
		EP_HIDE_NEAR_ME = GetDefine(context, "EP_HIDE_NEAR_ME").equals("true");
		EP_HIDE_SCHEDULE_BUTTON = GetDefine(context, "EP_HIDE_SCHEDULE_BUTTON").equals("true");
		EP_HIDE_NOW_BANNERS = GetDefine(context, "EP_HIDE_NOW_BANNERS").equals("true");

		EP_ENABLE_SESSION_FILTERING = GetDefine(context, "EP_ENABLE_SESSION_FILTERING").equals("true");
		EP_ENABLE_SPEAKERS_FILTERING = GetDefine(context, "EP_ENABLE_SPEAKERS_FILTERING").equals("true");
		EP_ENABLE_EXHIBITORS_FILTERING = GetDefine(context, "EP_ENABLE_EXHIBITORS_FILTERING").equals("true");
		EP_ENABLE_MEMBERS_FILTERING = GetDefine(context, "EP_ENABLE_MEMBERS_FILTERING").equals("true");
		EP_ENABLE_MEDIA_FILTERING = GetDefine(context, "EP_ENABLE_MEDIA_FILTERING").equals("true");

		EP_APP_TESTMODE = GetDefine(context, "EP_APP_TESTMODE").equals("true");
		EP_HIDE_DID_YOU_KNOW = GetDefine(context, "EP_HIDE_DID_YOU_KNOW").equals("true") ? false : true;
		EP_ENABLE_DOWNLOADABLE_APP = GetDefine(context, "EP_ENABLE_DOWNLOADABLE_APP").equals("true");
		EP_ENABLE_PERSONALIZED_SCHEDULE = GetDefine(context, "EP_ENABLE_PERSONALIZED_SCHEDULE").equals("true");
		EP_DISABLE_PROMPT_RATE_APP = GetDefine(context, "EP_DISABLE_PROMPT_RATE_APP").equals("true");
		
		String val;
		val = GetDefine(context, "EP_APP_PASSWORD_TOKEN_URL");
		if (val == null || val.equals("")) EP_APP_PASSWORD_TOKEN_URL = "http://stage.token-host.example/secure/token.txt";
		else EP_APP_PASSWORD_TOKEN_URL = val;
		
		val = GetDefine(context, "EP_SUBSESSION_TITLE");
		if (val == null || val.equals("")) EP_SUBSESSION_TITLE = "SubSession";
		else EP_SUBSESSION_TITLE = val;
		
		// Each filter URN falls back to a default naming its own table, for example speakers or
		// exhibitors, and the fallback is logged as an error.
		val = GetDefine(context, "EP_SESSION_FILTER_URN");
		if (val == null || val.equals("")) {
			Log.e("ApplicationData","Unable to retrieve: EP_SESSION_FILTER_URN");
			EP_SESSION_FILTER_URN = "urn:norbera:all:selections:agenda:Subject|metaid1|icon_url";
		}
		else EP_SESSION_FILTER_URN = val;
		
		val = GetDefine(context, "EP_SPEAKERS_FILTER_URN");
		if (val == null || val.equals("")) {
			Log.e("ApplicationData","Unable to retrieve: EP_SPEAKERS_FILTER_URN");
			EP_SPEAKERS_FILTER_URN = "urn:norbera:all:selections:speakers:Subject|metaid1|icon_url";
		}
		else EP_SPEAKERS_FILTER_URN = val;	
		
		val = GetDefine(context, "EP_EXHIBITORS_FILTER_URN");
		if (val == null || val.equals("")) {
			Log.e("ApplicationData","Unable to retrieve: EP_EXHIBITORS_FILTER_URN");
			EP_EXHIBITORS_FILTER_URN = "urn:norbera:all:selections:exhibitors:Subject|metaid1|icon_url";
		}
		else EP_EXHIBITORS_FILTER_URN = val;
		
		val = GetDefine(context, "EP_MEMBERS_FILTER_URN");
		if (val == null || val.equals("")) {
			Log.e("ApplicationData","Unable to retrieve: EP_MEMBERS_FILTER_URN");
			EP_MEMBERS_FILTER_URN = "urn:norbera:all:selections:members:Subject|metaid1|icon_url";
		}
		else EP_MEMBERS_FILTER_URN = val;
		
		val = GetDefine(context, "EP_MEDIA_FILTER_URN");
		if (val == null || val.equals("")) {
			Log.e("ApplicationData","Unable to retrieve: EP_MEDIA_FILTER_URN");
			EP_MEDIA_FILTER_URN = "urn:norbera:all:selections:media:Subject|metaid1|icon_url";
		}
		else EP_MEDIA_FILTER_URN = val;
		
		// A color must begin with "#". Anything else is logged and the default is kept.
		val = GetDefine(context, "EP_FOREGROUND_COLOR");
		if (val == null || val.equals("") || !val.startsWith("#")) {
			Log.e("ApplicationData","Unable to retrieve: EP_FOREGROUND_COLOR: color:"+val);
		}
		else EP_FOREGROUND_COLOR = val;
		
		val = GetDefine(context, "EP_BACKGROUND_COLOR");
		if (val == null || val.equals("") || !val.startsWith("#")) {
			Log.e("ApplicationData","Unable to retrieve: EP_BACKGROUND_COLOR: color: "+val);
		}
		else EP_BACKGROUND_COLOR = val;
		
		// Accepts six hex digits with or without "#": "1A2B3C" becomes "#1A2B3C" before parsing.
		// Values shorter than six characters are rejected, and a value Color.parseColor can't
		// parse sets gray.
		val = GetDefine(context, "BANNER_COLOR");
		if (val == null || val.equals("") || val.length() < 6) {
			Log.e("ApplicationData","Unable to retrieve: BANNER_COLOR: color: "+val);
		}
		else {
			if (!val.startsWith("#") && val.length() == 6)
			{
				val = "#"+val;
			}
			try {
				BANNER_COLOR = Color.parseColor(val);
			}  catch (IllegalArgumentException e) {
				Log.e("ApplicationData","IllegalArgumentException: "+e.getLocalizedMessage());
				BANNER_COLOR = Color.GRAY;
			}
		}
		// Copied whether or not the define was usable, so GetBannerColor matches BANNER_COLOR as
		// set here.
		banner_color = BANNER_COLOR;
		
		// Follows the same rules as BANNER_COLOR, but a parse failure falls back to dark gray.
		val = GetDefine(context, "SECONDARY_COLOR");
		if (val == null || val.equals("") || val.length() < 6) {
			Log.e("ApplicationData","Unable to retrieve: SECONDARYff_COLOR");
		}
		else {
			if (!val.startsWith("#") && val.length() == 6)
			{
				val = "#"+val;
			}
			try {
				SECONDARY_COLOR = Color.parseColor(val);
			}  catch (IllegalArgumentException e) {
				Log.e("ApplicationData","IllegalArgumentException: "+e.getLocalizedMessage());
				SECONDARY_COLOR = Color.DKGRAY;
			}
		}
		
		BitmapFactory.Options bfOptions = new BitmapFactory.Options();
        bfOptions.inSampleSize = 8;
    }

	/**
	 * Lazily creates the shared instance. On first creation it also creates and runs the
	 * background manager; the context matters only on that first call.
	 */
	public static ApplicationData Get(Context context)
    {
		if (appData == null)
		{
			appData = new ApplicationData(context);
			backgroundMgr = GetBGMgr(context);
		}
		return appData;
    }
	public boolean TimeServerOn()
	{
		return timeServerOn;
	}
	public String TimeServerUrl()
	{
		return timeServerUrl;
	}
	
	public int GetBannerColor()
	{
		return banner_color;
	}
	public boolean GetWarningMessagesEnabled()
	{
		return warningMessagesEnabled;
	}
	public String GetDateFormat()
	{
		return dateFormat;
	}
	public String GetLongDateFormat()
	{
		return longDateFormat;
	}
	public String GetTimeFormat()
	{
		return timeFormat;
	}
	
	/**
	 * Builds the feed list on the first call and returns its size. Later calls return the cached
	 * size even if the hide flags have changed since. The order fixes the indexes GetNowFeed uses:
	 * with both optional feeds shown there are 7 feeds and messages sit at index 1; with the more
	 * feed and Twitter hidden there are 5 and messages sit at index 0.
	 */
	public int GetNumNowFeeds(Activity activity,NowFeedHandler handler)
	{
		if (nowFeedList.size() == 0)
		{
			if (Get(activity).EP_HIDE_MORE_FEED_ON_NOW == false)
			{
				nowFeedList.add(GetMoreFeed(activity,handler));
			}
			
			nowFeedList.add(GetMessagesFeed(activity,handler));
			nowFeedList.add(GetEmailNotesFeed(activity,handler));
			nowFeedList.add(GetScheduleFeed(activity,handler));
			// The alert feed is created here with a null URL. Since it is a singleton, a URL
			// passed to GetAlertFeed afterwards is ignored.
			nowFeedList.add(GetAlertFeed(activity,null,handler));
			
			nowFeedList.add(GetSessionTimeFeed(activity,handler));
			
			if (Get(activity).EP_HIDE_TWEET_FEED_ON_NOW == false && Get(activity).EP_HIDE_ALL_TWITTER == false)
			{
				nowFeedList.add(GetTwitterFeed(activity,handler));
			}
		}
		return nowFeedList.size();
	}
	
	/**
	 * Builds five feeds once, in a fixed order that GetSearchFeed indexes: 0 sessions, 1 speakers,
	 * 2 exhibitors, 3 media, 4 extended media. Each is created with a null handler, which sticks
	 * if this is the first request for that feed.
	 */
	public int GetNumSearchFeeds(Activity activity)
	{
		if (searchFeedList.size() == 0)
		{
			searchFeedList.add(GetSessionSearchFeed(activity,null));

			searchFeedList.add(GetSpeakerSearchFeed(activity,null));
			searchFeedList.add(GetExhibitorSearchFeed(activity,null));
			searchFeedList.add(GetMediaSearchFeed(activity,null));
			searchFeedList.add(GetMediaExtSearchFeed(activity,null));
		}
		return searchFeedList.size();
	}
	
	/**
	 * Takes effect in GetDomain only while no domain has been cached.
	 */
	public void SetUsePrimaryDomain(boolean val)
	{
		bUsePrimaryDomain = val;
	}
	
	/**
	 * Resolves the domain from ROOT_DOMAIN or BACKUP_DOMAIN on first use and caches it. An empty
	 * define leaves the cache empty, so the next call looks again.
	 */
	public String GetDomain(Context context)
	{
		if (curDomain.equals(""))
		{
			if (bUsePrimaryDomain)
			{
				curDomain = GetDefine(context, "ROOT_DOMAIN");
			}
			else
			{
				curDomain = GetDefine(context, "BACKUP_DOMAIN");
			}
		}
		return curDomain;
	}
	
	/**
	 * Closes and clears the four confid-specific libraries so the next request with a confid
	 * builds fresh ones; the default libraries stay open.
	 */
	public void CloseEventLibraries()
	{
		if (confidImageLibrary != null)
		{
			confidImageLibrary.Close();
			confidImageLibrary = null;
		}
		
		if (confidDownloadLibrary != null)
		{
			confidDownloadLibrary.Close();
			confidDownloadLibrary = null;
		}
		
		if (confidEventStaticImageLibrary != null)
		{
			confidEventStaticImageLibrary.Close();
			confidEventStaticImageLibrary = null;
		}
		
		if (confidEventImageLibrary != null)
		{
			confidEventImageLibrary.Close();
			confidEventImageLibrary = null;
		}
	}
	
	/**
	 * Loads an asset bitmap and scales it through the drawable's target density: 240 when the
	 * activity reports high density above 240 dpi, otherwise 160.
	 */
	public static void AddImageToImageView(Context context, ImageView iv, String img)
	{
		Resources res = context.getResources();
		BitmapDrawable drawable = new BitmapDrawable(res, EPUtility.CreateBitampFromAssets(context, img));
		
		if (NorbeRaActivity.bHighDensity && NorbeRaActivity.iDensity > 240)
			drawable.setTargetDensity(240);
		else drawable.setTargetDensity(160);
		
		iv.setImageDrawable(drawable);
	}
	
	/**
	 * Decodes a file by path and sizes the view to the drawable's intrinsic size, converted with
	 * EPUtility.DP.
	 */
	public static void AddLocalImageToImageView(Context context, ImageView iv, String img)
	{
		Resources res = context.getResources();
		BitmapDrawable drawable = new BitmapDrawable(res, GetBitmapFromPath(img, context));
		
		int w = drawable.getIntrinsicWidth();
		int h = drawable.getIntrinsicHeight();

		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(EPUtility.DP(w),EPUtility.DP(h)); // DPI
		iv.setLayoutParams(params);
		iv.setImageDrawable(drawable);
	}
    
    /**
     * Default image library, built once with an empty confid. It shares its field with the
     * two-argument overload when that is given an empty confid.
     */
    public DownloadLibrary GetImageLibrary(Context context)
    {
    	if (imageLibrary == null)
    	{
            imageLibrary = new DefaultDownloadLibrary(context,"Images.lib","");
    		imageLibrary.init(context);
    	}
    	return imageLibrary;
    }
    
    /**
     * An empty confid picks the default library. Any other confid picks the single confid slot,
     * which keeps whichever confid first filled it until CloseEventLibraries.
     */
    public DownloadLibrary GetImageLibrary(Context context, String confid)
    {
    	DownloadLibrary lib = null;
    	
    	if (confid.equals(""))
    	{
	    	if (imageLibrary == null)
	    	{
                imageLibrary = new DefaultDownloadLibrary(context,"Images.lib",confid);
	    		imageLibrary.init(context);
	    	}
	    	lib = imageLibrary;
    	}
    	else
    	{
    		if (confidImageLibrary == null)
    		{
                confidImageLibrary = new DefaultDownloadLibrary(context,"Images.lib",confid);
    			confidImageLibrary.init(context);
    		}
    		lib = confidImageLibrary;
    	}
    	return lib;
    }
    
    /**
     * Before the first build, an older DownloadLibrary.lib file is renamed to Downloads.lib so its
     * contents carry over. GetCurrentConfid(null) supplies the cached confid for both paths.
     */
    public DownloadLibrary GetDownloadLibrary(Context context)
    {
    	if (downloadLibrary == null)
    	{
	    	String oldLibPath = DownloadLibrary.GetExternalPath("DownloadLibrary.lib", GetCurrentConfid(null));
	    	String newLibPath = DownloadLibrary.GetExternalPath("Downloads.lib", GetCurrentConfid(null));
	    	
	    	if (DownloadLibrary.RenameLibrary(oldLibPath,newLibPath))
			{
				// Rename from DownloadLibrary.lib -> Downloads.lib
				Log.i("ApplicationData","Renamed library "+oldLibPath+" to "+newLibPath);
			}
	    	
            // Built with an empty confid, whereas the overload given "" passes the current confid;
            // since both fill the same field, whichever runs first decides.
            downloadLibrary = new DefaultDownloadLibrary(context,"Downloads.lib","");
    		downloadLibrary.init(context);
    	}
    	return downloadLibrary;
    }
    
    public DownloadLibrary GetDownloadLibrary(Context context, String confid)
    {
    	DownloadLibrary lib = null;
    	
    	if (confid.equals(""))
    	{
	    	if (downloadLibrary == null)
	    	{
	    		// Reads the confid from preferences here, which also refreshes the cached value.
	    		String curConfid = GetCurrentConfid(context);
	    		String oldLibPath = DownloadLibrary.GetExternalPath("DownloadLibrary.lib", curConfid);
		    	String newLibPath = DownloadLibrary.GetExternalPath("Downloads.lib", curConfid);
		    	
		    	if (DownloadLibrary.RenameLibrary(oldLibPath,newLibPath))
				{
					// Rename from DownloadLibrary.lib -> Downloads.lib
					Log.i("ApplicationData","Renamed library "+oldLibPath+" to "+newLibPath);
				}
	    	
                downloadLibrary = new DefaultDownloadLibrary(context,"Downloads.lib",curConfid);
	    		downloadLibrary.init(context);
	    	}
	    	lib = downloadLibrary;
    	}
    	else
    	{
    		if (confidDownloadLibrary == null)
    		{
		    	String oldLibPath = DownloadLibrary.GetExternalPath("DownloadLibrary.lib", confid);
		    	String newLibPath = DownloadLibrary.GetExternalPath("Downloads.lib", confid);
		    	
		    	if (DownloadLibrary.RenameLibrary(oldLibPath,newLibPath))
				{
					// Rename from DownloadLibrary.lib -> Downloads.lib
					Log.i("ApplicationData","Renamed library "+oldLibPath+" to "+newLibPath);
				}
		    	
                confidDownloadLibrary = new DefaultDownloadLibrary(context,"Downloads.lib",confid);
	    		confidDownloadLibrary.init(context);
	    	}
	    	lib = confidDownloadLibrary;
    	}
    	return lib;
    }
    
    /**
     * Default static image library, sharing its field with the two-argument overload.
     */
    public DownloadLibrary GetStaticImageLibrary(Context context)
    {
    	if (eventStaticImageLibrary == null)
    	{
            eventStaticImageLibrary = new DefaultDownloadLibrary(context,"event_static_image","");
    		eventStaticImageLibrary.init(context);
    	}
    	return eventStaticImageLibrary;
    }
    
    /**
     * Same slot rules as GetImageLibrary with a confid: "" uses the default library built for the
     * current confid, and anything else uses the confid slot.
     */
    public DownloadLibrary GetStaticImageLibrary(Context context, String confid)
    {
    	DownloadLibrary lib = null;
    	
    	if (confid.equals(""))
    	{
	    	if (eventStaticImageLibrary == null)
	    	{
	    		String curConfid = GetCurrentConfid(context);
                eventStaticImageLibrary = new DefaultDownloadLibrary(context,"event_static_image",curConfid);
	    		eventStaticImageLibrary.init(context);
	    	}
	    	lib = eventStaticImageLibrary;
    	}
    	else
    	{
    		if (confidEventStaticImageLibrary == null)
    		{
                confidEventStaticImageLibrary = new DefaultDownloadLibrary(context,"event_static_image",confid);
	    		confidEventStaticImageLibrary.init(context);
	    	}
	    	lib = confidEventStaticImageLibrary;
    	}
    	return lib;
    }
    
    /**
     * Default event image library, sharing its field with the two-argument overload.
     */
    public DownloadLibrary GetEventImageLibrary(Context context)
    {
    	if (eventImageLibrary == null)
    	{
            eventImageLibrary = new DefaultDownloadLibrary(context,"event_image","");
    		eventImageLibrary.init(context);
    	}
    	return eventImageLibrary;
    }
    
    /**
     * Same slot rules as GetStaticImageLibrary with a confid.
     */
    public DownloadLibrary GetEventImageLibrary(Context context, String confid)
    {
    	DownloadLibrary lib = null;
    	
    	if (confid.equals(""))
    	{
	    	if (eventImageLibrary == null)
	    	{
	    		String curConfid = GetCurrentConfid(context);
                eventImageLibrary = new DefaultDownloadLibrary(context,"event_image",curConfid);
	    		eventImageLibrary.init(context);
	    	}
	    	lib = eventImageLibrary;
    	}
    	else
    	{
    		if (confidEventImageLibrary == null)
    		{
                confidEventImageLibrary = new DefaultDownloadLibrary(context,"event_image",confid);
	    		confidEventImageLibrary.init(context);
	    	}
	    	lib = confidEventImageLibrary;
    	}
    	return lib;
    }
    
	/**
	 * Returns the local file of a named static image, or "" when the name isn't in images.xml, its
	 * URL isn't HTTP, or the file isn't downloaded yet. Unlike GetEventImagePath, it doesn't queue
	 * missing images.
	 */
	public String GetEventStaticImagePath(Context context, String imageName)
	{
		// Called for its side effect: the first successful call fills imageMap.
		GetImagesXml(context);
		
		String static_image_path = "";
		
		String imageURL = imageMap.get(imageName);
		
		// an image that is not defined in images.xml is not an error
		if (imageURL != null && !imageURL.equals("") && EPUtility.IsHTTP(imageURL))
		{
			DownloadLibrary staticImageLibrary = GetStaticImageLibrary(context, "");
			DownloadLibraryItem item = staticImageLibrary.GetItem(imageURL);
			if (item != null && item.GetLocal())
			{
				if (!item.GetFileNameNoPath().equals(""))
				{
					static_image_path = item.GetFilePath();
				}
				else
				{
					if (EP_DEBUG) Log.i("ApplicationData","Item has no file path: "+item.GetURL());
				}
			}
		}
		
		if (EP_DEBUG) Log.i("GetEventStaticImagePath",static_image_path);

		return static_image_path;
	}
	
	/**
	 * Looks the image up by the last path segment of imageName, so "x/y/logo.png" and "logo.png"
	 * match the same entry. If the library doesn't hold the URL it is added; if it is held but not
	 * local, the next download is started. Both cases return "", so callers see the path on a
	 * later call.
	 */
	public String GetEventImagePath(Context context, String imageName)
	{
		GetImagesXml(context);
		
		String static_image_path = "";
		
		String imageURL = imageMap.get(EPUtility.GetLastPathItemFromString(imageName));
		
		// an image that is not defined in images.xml is not an error
		if (imageURL != null && !imageURL.equals("") && EPUtility.IsHTTP(imageURL))
		{
			DownloadLibrary eventImageLibrary = GetEventImageLibrary(context, "");
			DownloadLibraryItem item = eventImageLibrary.GetItem(imageURL);
			if (item != null)
			{
				if (item.GetLocal())
				{
					if (!item.GetFileNameNoPath().equals(""))
					{
						static_image_path = item.GetFilePath();
					}
					else
					{
						if (EP_DEBUG) Log.i("ApplicationData","Item has no file path: "+item.GetURL());
					}
				}
				else
				{
					if (EP_DEBUG) Log.e("ApplicationData","Image not local "+imageURL);
					eventImageLibrary.AddNextToDownload();
				}
			}
			else
			{
				if (EP_DEBUG) Log.e("ApplicationData","No image in library to get, adding: "+imageURL);
				eventImageLibrary.AddItem(imageURL);
			}
		}
		
		if (EP_DEBUG) Log.i("GetEventImagePath",static_image_path);

		return static_image_path;
	}

	/**
	 * Reads EP_PROJECT_NAME from the bundled data/defines_0.xml asset, independent of the
	 * downloaded defines. The value is cached once found; a missing name keeps it "", and the
	 * asset is parsed again next time.
	 */
	String GetPrimaryConfid(Context context)
	{
		if (primaryConfid.equals(""))
		{
			AssetManager assets = context.getAssets();
			
        	try {
        		InputStream is = assets.open("data/defines_0.xml");		
        		if (is != null)
        		{
					DefinesXml xml = new DefinesXml("./defines_0.xml","defines");
					if (xml != null)
					{
						xml.parseXmlFile(is,true);
						DefinesValues values = xml.GetValues();
						if (values != null) {
							int num = values.GetNumValuesItems();
							for (int idx = 0;idx < num;idx++) {
								if (values.GetValuesName(idx).equals("EP_PROJECT_NAME"))
								{
									primaryConfid = values.GetValuesValue(idx);
									break;
								}
							}
						} else {
							if (EP_DEBUG) Log.e("ApplicationData","Unable to retrieve definesValues");
						}
					}
        		}
	        	
        	} catch (IOException e) {
    			if (EP_DEBUG) Log.e("ManifestDownload","Unable to open asset");
    		}
		}
		return primaryConfid;
	}
	
	/**
	 * Parses the bundled data/manifest.xml with the defines parser and takes EP_ORG_NAME. The loop
	 * doesn't break, so the last matching entry wins.
	 */
	String GetPrimaryOrg(Context context)
	{
		if (primaryOrg.equals(""))
		{
			AssetManager assets = context.getAssets();
			
        	try {
        		InputStream is = assets.open("data/manifest.xml");		
        		if (is != null)
        		{
					DefinesXml xml = new DefinesXml("./defines_0.xml","defines");
					if (xml != null)
					{
						xml.parseXmlFile(is,true);
				    	DefinesValues values = xml.GetValues();
						if (values != null) {
							int num = values.GetNumValuesItems();
							for (int idx = 0;idx < num;idx++) {
								if (values.GetValuesName(idx).equals("EP_ORG_NAME"))
								{
									primaryOrg = values.GetValuesValue(idx);
								}
							}
						} else {
							if (EP_DEBUG) Log.e("ApplicationData","Unable to retrieve definesValues");
						}
					}
        		}
	        	
        	} catch (IOException e) {
    			if (EP_DEBUG) Log.e("ApplicationData","Unable to open asset");
    		}
		}
		return primaryOrg;
	}
	
	/**
	 * With a context, reloads the confid from the "confid" preference and caches it. With null,
	 * returns the cached value, which is "" until it is first set.
	 */
	public static String GetCurrentConfid(Context context)
	{
		if (context != null) {
			confid = GetSettingString("confid",context);
		}
		return confid;
	}
	/**
	 * A null context changes only the in-memory value; otherwise the preference is written too.
	 */
	public static void SetCurrentConfid(String confid_val, Context context)
	{
		confid = confid_val;
		if (context != null) {
			SetSettingString("confid",confid,context);
		}
	}
	
	/**
	 * Joins the base directory set at construction with path1.
	 */
	public static String GetLocalPath(String path1)
	{
		return localPath+"/"+path1;
	}
	
	/**
	 * Builds <external storage>/Android/data/<package>/files/<confid>, using the current confid
	 * when eventConfid is "". When storage isn't mounted writable, the hard-coded /sdcard prefix
	 * is kept. It also records the context's package name for the overloads that have no context,
	 * and a null context gives "".
	 */
	public static String GetExternalPath(Context context, String eventConfid)
	{
		String path;
		String state;
		
		if (context != null) {
			SetPackageName(context.getPackageName());
			
			// eventConfid must not be null; "" means the cached current confid.
			String confid = eventConfid.equals("") ? GetCurrentConfid(null) : eventConfid;

			path = "/sdcard/Android/data/"+ context.getPackageName() + "/files/"+confid;
			
			state = Environment.getExternalStorageState();

			if (Environment.MEDIA_MOUNTED.equals(state)) {
					// We can read and write the media
					File myExternalFile = Environment.getExternalStorageDirectory();
					path = myExternalFile.getAbsolutePath() + "/Android/data/"+ context.getPackageName() + "/files/"+confid;
				    
			} else if (Environment.MEDIA_MOUNTED_READ_ONLY.equals(state)) {
				if (EP_DEBUG) {
					Log.e("ApplicationData","External drive mounted read-only");
				}
			    // We can only read the media
			} else {
				if (EP_DEBUG) {
					Log.e("ApplicationData","External drive inaccessible");
				}
			    // We can neither read nor write the media
			}
		} else {
			path = "";
		}
		
		return path;
	}
	/**
	 * Builds the same path as the context overload, but takes the package from the stored name, so
	 * SetPackageName must have run first.
	 */
	public static String GetExternalPath(String eventConfid)
	{
		String path;
		String state;
		
		String confid = !eventConfid.equals("") ? eventConfid : GetCurrentConfid(null);

		path = "/sdcard/Android/data/"+ GetPackageName() + "/files/"+confid;
		
		state = Environment.getExternalStorageState();

		if (Environment.MEDIA_MOUNTED.equals(state)) {
				// We can read and write the media
				File myExternalFile = Environment.getExternalStorageDirectory();
				path = myExternalFile.getAbsolutePath() + "/Android/data/"+ GetPackageName() + "/files/"+confid;
			    
		} else if (Environment.MEDIA_MOUNTED_READ_ONLY.equals(state)) {
			if (EP_DEBUG) {
				Log.e("ApplicationData","External drive mounted read-only");
			}
		    // We can only read the media
		} else {
			if (EP_DEBUG) {
				Log.e("ApplicationData","External drive inaccessible");
			}
		    // We can neither read nor write the media
		}
		return path;
	}
	
	/**
	 * Root of the app's external files, with no confid and a trailing slash.
	 */
	public static String GetExternalPath()
	{
		String path;
		String state;
		
		path = "/sdcard/Android/data/"+ GetPackageName() + "/files/";
		
		state = Environment.getExternalStorageState();

		if (Environment.MEDIA_MOUNTED.equals(state)) {
				// We can read and write the media
				File myExternalFile = Environment.getExternalStorageDirectory();
				path = myExternalFile.getAbsolutePath() + "/Android/data/"+ GetPackageName() + "/files/";
			    
		} else if (Environment.MEDIA_MOUNTED_READ_ONLY.equals(state)) {
			if (EP_DEBUG) {
				Log.e("ApplicationData","External drive mounted read-only");
			}
		    // We can only read the media
		} else {
			if (EP_DEBUG) {
				Log.e("ApplicationData","External drive inaccessible");
			}
		    // We can neither read nor write the media
		}
		return path;
	}
	
	/**
	 * An empty confid maps to the base directory. Otherwise the path is under that event's
	 * external directory, so confid "abc" and "notes.xml" give .../files/abc/notes.xml.
	 */
	public static String GetLocalPath(String path1, String confid)
	{
		return confid.equals("") ? GetLocalPath(path1) : GetExternalPath(confid)+"/"+path1;
	}
	
	/**
	 * The context isn't used; an empty eventConfid resolves to the current confid inside
	 * GetExternalPath.
	 */
	public static String GetLocalPath(Context context, String path1, String eventConfid)
	{
		String path = GetExternalPath(eventConfid)+"/";
		return path+path1;
	}
	
	/**
	 * Uses the cached confid field rather than reading preferences. The first call made with a
	 * non-empty confid also seeds localPath when it is still empty.
	 */
	public static String GetLocalPath(Context context, String path1)
	{
		String path = GetExternalPath(context, confid)+"/";
		
		if (!confid.equals(""))
		{
			if (localPath.equals(""))
			{
				localPath = path;
			}
		}
		else if (EP_DEBUG) {
			Log.e("ApplicationData","GetLocalPath: Confid not set");
		}

		return path+path1;
	}

    /**
     * Returns null when the file is missing; the caller owns the stream and must close it.
     */
    public static FileInputStream OpenFileInput(Context cxt, String path, String confid)
    {
    	String absPath = GetLocalPath(cxt, path, confid);
    	File file = new File(absPath);
    	FileInputStream fis = null;
    	try {
			fis = new FileInputStream(file);
		} catch (FileNotFoundException e) {
			if (EP_DEBUG) Log.e("ApplicationData","OpenFileInput("+confid+") failed: "+absPath);
		}
    	return fis;
    }
    
    public static FileInputStream OpenFileInput(Context cxt, String path)
    {
    	String absPath = GetLocalPath(cxt, path);
    	File file = new File(absPath);
    	FileInputStream fis = null;
    	try {
			fis = new FileInputStream(file);
		} catch (FileNotFoundException e) {
			if (EP_DEBUG) Log.e("ApplicationData","OpenFileInput failed: "+absPath);
		}
    	return fis;
    }
    	
    /**
     * True only when storage is mounted read/write; read-only media counts as unavailable.
     */
    public static boolean ExternalDriveAvailable()
    {
    	boolean bOK = false;
    	
    	String state = Environment.getExternalStorageState();

		if (Environment.MEDIA_MOUNTED.equals(state)) {
			    // We can read and write the media
    		bOK = true;
			    
		} else if (Environment.MEDIA_MOUNTED_READ_ONLY.equals(state)) {
			if (EP_DEBUG) {
				Log.e("ApplicationData","External drive mounted read-only");
			}
		    // We can only read the media
		} else {
			if (EP_DEBUG) {
				Log.e("ApplicationData","External drive inaccessible");
			}
		    // We can neither read nor write the media
		}
    	return bOK;
    }
    
    /**
     * True when the active network reports connected. No active network, or a missing connectivity
     * service, gives false.
     */
    public static boolean isOnline(Activity activity) {
		ConnectivityManager cm = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
		if (cm != null) {
			NetworkInfo netInfo = cm.getActiveNetworkInfo();
			if (netInfo != null && netInfo.isConnected()) {
				if (EP_DEBUG) Log.i("ApplicationData","isOnline = true");
				return true;
			}
		}
		if (EP_DEBUG) Log.i("ApplicationData","isOnline = false");
		return false;
	}
    
	public static void SetCurrentContext(Context context)
	{
		curContext = context;
	}
	
	public static Context GetCurrentContext()
	{
		return curContext;
	}

	public static void SetApplicationContext(Context context)
	{
		appContext = context;
	}
	
    public static Context GetApplicationContext()
    {
    	return appContext;
    }

    /**
     * Reads "<identifier>:user" from the preferences file named after the cached confid, so each
     * event keeps its own credentials. Returns "" when nothing is stored or the context is null.
     */
    public static String GetUsername(Context context,String identifier)
    {
        String username = "";
        String use_identifier = identifier;
        if ( GetDefine(context, "EP_ONE_SIGN_ON_ENABLED").equals("true") && !identifier.equals(TWITTER_USERNAME_PASSWORD_IDENTIFIER) )
            use_identifier = ONE_SIGN_ON_USERNAME_PASSWORD_IDENTIFIER;

        if (context != null)
        {
            SharedPreferences epPreferences = (context.getSharedPreferences(GetCurrentConfid(null), Context.MODE_PRIVATE));
            username = epPreferences.getString(use_identifier+":user","");
        }
        else
        {
            if (EP_DEBUG) Log.i("ApplicationData","Unable to retieve username.");
        }
        return username;
    }

    /**
     * Returns "" when nothing is stored, and null when reading preferences throws, for example
     * with a null context.
     */
    public static String GetPassword(Context context,String identifier)
    {
        String password=null;
        String use_identifier = identifier;
        if ( GetDefine(context, "EP_ONE_SIGN_ON_ENABLED").equals("true") && !identifier.equals(TWITTER_USERNAME_PASSWORD_IDENTIFIER) )
            use_identifier = ONE_SIGN_ON_USERNAME_PASSWORD_IDENTIFIER;
            
        try {
            SharedPreferences epPreferences = (context.getSharedPreferences(GetCurrentConfid(null), Context.MODE_PRIVATE));
            password = epPreferences.getString(use_identifier+":pass","");
        } catch (Exception e) {
        	if (EP_DEBUG) Log.e("ApplicationData","Error: "+e.getLocalizedMessage());
        }

        return password;
    }

    /**
     * Writes synchronously with commit and returns its result, so false means the value wasn't
     * saved.
     */
    public static boolean SetUsername(Context context,String identifier, String username)
    {
    	boolean bRet;
        String use_identifier = identifier;
        if ( GetDefine(context, "EP_ONE_SIGN_ON_ENABLED").equals("true") && !identifier.equals(TWITTER_USERNAME_PASSWORD_IDENTIFIER) )
            use_identifier = ONE_SIGN_ON_USERNAME_PASSWORD_IDENTIFIER;

        SharedPreferences epPreferences = (context.getSharedPreferences(GetCurrentConfid(null), Context.MODE_PRIVATE));
        SharedPreferences.Editor editor = epPreferences.edit();
        editor.putString(use_identifier+":user",username);
        bRet = editor.commit();
        return bRet;
    }

    /**
     * Uses the same key mapping as SetUsername, with the ":pass" suffix.
     */
    public static boolean SetPassword(Context context,String identifier, String password)
    {
    	boolean bRet;
        String use_identifier = identifier;
        if ( GetDefine(context, "EP_ONE_SIGN_ON_ENABLED").equals("true") && !identifier.equals(TWITTER_USERNAME_PASSWORD_IDENTIFIER) )
            use_identifier = ONE_SIGN_ON_USERNAME_PASSWORD_IDENTIFIER;

        SharedPreferences epPreferences = (context.getSharedPreferences(GetCurrentConfid(null), Context.MODE_PRIVATE));
        SharedPreferences.Editor editor = epPreferences.edit();
        editor.putString(use_identifier+":pass",password);
        bRet = editor.commit();
        return bRet;
    }
    
    /**
     * Creates a new periodic manifest task on every call, because an AsyncTask can execute only
     * once. Handlers registered on the previous task are moved to the new one. It reads the
     * application context, helper and saved manifest URL, so SetApplicationContext and
     * GetManifestDownload should have run first.
     */
    public static ManifestDownload RestartManifestDownload()
	{
    	if (restartManifest == null) {
    		restartManifest = new ManifestDownload(GetApplicationContext(),helper, null, false, GetCurrentConfid(null));
    	} else {
    		ArrayList<ManifestDownloadHandler> manifestDownloadHandlerList = restartManifest.GetManifestHandlerList();
    		restartManifest = new ManifestDownload(GetApplicationContext(),helper, null, false, GetCurrentConfid(null));
    		restartManifest.SetManifestHandlerList(manifestDownloadHandlerList);
    	}
    	// Poll interval in seconds. It is 30 when logged out; otherwise the profile's rate clamped
    	// to 30..200, so 10 becomes 30, 500 becomes 200 and 90 stays 90. It is passed on in
    	// milliseconds, for example 90000.
    	int queryRate = 30;
        if (GetUserProfile().IsLoggedIn()) {
	    	queryRate = GetUserProfile().GetQueryRate();
	    	if (queryRate < 30)	queryRate = 30; // Minimum time
	    	else if (queryRate > 200) queryRate = 200; // Maximum time
	    	if (EP_DEBUG) Log.i("ApplicationData","Updated Manifest Timer: "+queryRate);
        }
		restartManifest.SetQueryRate(queryRate * 1000);

    	restartManifest.SetURL(manifestUrl); 
    	
    	// A full executor queue rejects the task. The error is only logged, and the unstarted task
    	// is still returned.
    	try {
    		restartManifest.execute();
    	} catch (RejectedExecutionException e) {
    		if (EP_DEBUG) {
    			Log.e("ApplicationData","RestartManifestDownload: RejectedExecutionException" + e.getLocalizedMessage());
    		}
    	}
		return restartManifest;
	}

	/**
	 * Starts the next download in each default library, creating any that don't exist yet; this
	 * needs the application context.
	 */
	public static void StartDownloadLibraryDownloads() {
		Context context = GetApplicationContext();
		ApplicationData.Get(context).GetEventImageLibrary(context).AddNextToDownload();
		ApplicationData.Get(context).GetStaticImageLibrary(context).AddNextToDownload();
		ApplicationData.Get(context).GetDownloadLibrary(context).AddNextToDownload();
		ApplicationData.Get(context).GetImageLibrary(context).AddNextToDownload();
	}
	
	/**
	 * Executes the profile task only while it is pending, because an AsyncTask runs once. Later
	 * calls do nothing until RestartApp drops the profile.
	 */
	public static void RunUserProfile()
    {
    	if (userProfile == null) {
    		userProfile = new UserProfile(ApplicationData.GetApplicationContext());
    	}

	    if (userProfile.getStatus() == AsyncTask.Status.PENDING) {
	    	userProfile.execute(new URL[0]);
    	}
    }
    
    /**
     * Creates the profile on first use and points it at the application context on every call.
     */
    public static UserProfile GetUserProfile()
    {
    	if (userProfile == null) {
    		userProfile = new UserProfile(ApplicationData.GetApplicationContext());
    	}
    	
    	userProfile.SetContext(ApplicationData.GetApplicationContext());
    	return userProfile;
    }
    
    private final static String rateKeyPrompt1 = "RatingPrompt1"; // Set once the user was prompted for rating the first time.
    private final static String rateKeyPrompt2 = "RatingPrompt2"; // Set once the user was prompted for rating the second time.
    private final static String rateKeyRated = "RatingAgreed"; // Set when the user agreed to rate the app.
    /**
     * Start counts at which the first and second rating prompts become due.
     */
    private final static int rateNumStarts1 = 10;
    private final static int rateNumStarts2 = 20;
    
    /**
     * Prompts only if rating prompts aren't disabled, the ANDROID_DL_LINK define is set and the
     * user hasn't agreed to rate. With 12 restarts and no first prompt recorded it returns true.
     * After PromptedForRating records that prompt, 15 restarts give false and 20 give true again.
     * Once both prompts are recorded it returns false.
     */
    public boolean PromptForRating(Context context)
    {
        boolean bPrompt = false;
        if (!EP_DISABLE_PROMPT_RATE_APP && !GetDefine(context, "ANDROID_DL_LINK").equals("")) {
	        if (!GetSettingBool(rateKeyRated,context)) {
	            // User has not yet chosen to rate the app.
		        UserProfileItem upi = GetUserProfile().GetItem("app", "restart", "", GetUserProfile().GetUID(), false);
		        
	            // The restart count is stored as text; a missing or non-numeric count reads as 0.
	            int numRestarts = 0;
	            if (upi != null) {
	                try {
	                    numRestarts = Integer.parseInt(upi.GetVal().trim());
	                } catch (NumberFormatException e) {
	                    numRestarts = 0;
	                }
	            }
	
	            if (numRestarts >= rateNumStarts1 && !GetSettingBool(rateKeyPrompt1,context)) {
	                // Show it the first time.
	                bPrompt = true;
	            }
	            else if (numRestarts >= rateNumStarts2 && !GetSettingBool(rateKeyPrompt2,context)) {
	                // Show it the second time.
	                bPrompt = true;
	            }
	        }
        }

        return bPrompt;
    }
    
    /**
     * Records the first prompt, or the second if the first is already recorded; a third call
     * changes nothing.
     */
    public void PromptedForRating(Context context) {
    	if (!GetSettingBool(rateKeyPrompt1,context)) {
    		// It was the first time prompted for this rating.
    		SetSettingBool(rateKeyPrompt1,true,context);
    	}
    	else if (!GetSettingBool(rateKeyPrompt2,context)) {
    		// It was the second time prompted for this rating.
    		SetSettingBool(rateKeyPrompt2,true,context);
    	}
    }


    /**
     * Handlers tracked by this instance, compared by identity.
     */
    private ArrayList<ManifestDownloadHandler> manifestHandlerList = new ArrayList<ManifestDownloadHandler>();
  
    /**
     * Adds the handler unless the same object is already present; a duplicate returns false.
     */
    boolean RegisterManifestHandler( ManifestDownloadHandler handler)
    {
    	boolean bFound = false;
    	
    	for (int idx=0;idx<manifestHandlerList.size();idx++) {
    		if (manifestHandlerList.get(idx) == handler) {
    			bFound = true;
    			break;
    		}
    	}
    	
    	if (!bFound) {
    		manifestHandlerList.add(handler);
    		return true;
    	}
    	
    	return false;
    }
    
    /**
     * Removes the first entry that is the same object; returns false if it isn't registered.
     */
    boolean UnRegisterManifestHandler( ManifestDownloadHandler handler)
    {
    	for (int idx=0;idx<manifestHandlerList.size();idx++) {
    		if (manifestHandlerList.get(idx) == handler) {
    			manifestHandlerList.remove(idx);
    			return true;
    		}
    	}
    	
    	return false;
    }

    /**
     * The task from the last RestartManifestDownload, or null before the first one.
     */
    public static ManifestDownload GetCurrentManifestDownload()
    {
    	return restartManifest;
    }
	
	public static ManifestDownload GetManifestDownload(Context context) {
		return GetManifestDownload(context,context.getPackageName());
	}
	
	/**
	 * Creates the main manifest once and sets its URL to the resolved domain followed by the
	 * MANIFEST_URL_LOCATION define. Later calls return the same task whatever package name is
	 * passed.
	 */
	public static ManifestDownload GetManifestDownload(Context context, String packageName)
	{
		if (manifest == null)
		{
			if (helper == null)
			{
				helper = new ApplicationDataHelper();
			}
			ApplicationData.packageName = packageName;
			manifest = new ManifestDownload(context,helper, null, true, GetCurrentConfid(context));
			// Loads the defines from the manifest just created, so GetDomain and GetDefine below
			// can resolve.
			DefinesXml definesXml = GetDefinesXml(context);

			if (definesXml != null) {
				// GetDomain caches its first non-empty result, so this domain is reused for every
				// later URL.
				String url = Get(context).GetDomain(context);
				
				if ( url.equals("http://localhost:8888/") ) // local dev server configuration
				{
					// 10.0.2.2 is the emulator's alias for the host loopback interface
					url = "http://10.0.2.2:8888/";
				}
				
				url += GetDefine(context,"MANIFEST_URL_LOCATION");

				// Saved so that RestartManifestDownload points its new tasks at the same URL.
				manifestUrl = url;
				
				if (EP_DEBUG) Log.i("ApplicationData","ManifestDownload URL = "+url);

				manifest.SetURL(url);
			}
			else
			{
				if (EP_DEBUG) Log.i("ApplicationData","Unable to retrieve Manifest URL from defines");
			}
		}
		return manifest;
	}
	
	/**
	 * Creates the event directory under external storage if needed. Returns true when it exists or
	 * was made, and false when mkdirs fails.
	 */
	public static boolean CreateEventDirectory(Context context, String confid) {
		boolean bDidCreate = true;
		String path = GetExternalPath(confid);
		
		File file = new File(path,"");

		if (file.isDirectory()) {
			if (EP_DEBUG) {
				Log.i("ApplicationData","Directory already exists: "+path);
			}
		} else {
			bDidCreate = file.mkdirs();
			if (!bDidCreate) {
				if (EP_DEBUG) {
					Log.e("ApplicationData","Unable to create directory: "+path);
				}
			}
		}
		
		return bDidCreate;
	}
	
	/**
	 * At most one event manifest download is kept; starting another cancels the previous one.
	 */
	private static ManifestDownload manifestForEventDownload = null;
	/**
	 * Builds, without executing, a manifest task for the project at projectIndex. Its URL is the
	 * domain, then "doc/clients/", the project path and "/data/manifest.xml". It uses
	 * "/data/data_proof/manifest.xml" instead when the app itself points at proof data. The caller
	 * starts the task.
	 */
	public static ManifestDownload GetManifestForEventDownload(Context context, ManifestDownloadHandler handler, ProjectsXml projectsXml, int projectIndex)
	{
		if (manifestForEventDownload != null) {
			manifestForEventDownload.cancel(true);
			manifestForEventDownload = null;
		}
    	
		manifestForEventDownload = new ManifestDownload(context,handler, null, false, projectsXml.GetProjectConfid(projectIndex));

		String path = projectsXml.GetProjectPath(projectIndex);
		String confid = projectsXml.GetProjectConfid(projectIndex);
		String url = Get(context).GetDomain(context);
		url += "doc/clients/";
		url += path;
		if (ApplicationData.IsProof(context)) {
			url += "/data/data_proof/";
		} else {
			url += "/data/";
		}
		url += "manifest.xml";
		
		if (EP_DEBUG) Log.i("ApplicationData","ManifestDownload URL = "+url);
		
		manifestForEventDownload.SetURL(url);
		manifestForEventDownload.SetConfid(confid);
			
		
		return manifestForEventDownload;
	}
	
	/**
	 * For Express and Enterprise editions, a saved confid that differs from EP_PROJECT_NAME is
	 * cleared, result code 10 is set and the activity finishes. It returns false on every path;
	 * the reset shows only through the cleared confid and the finished activity.
	 */
	public static boolean CheckForInvalidConfid(Activity activity)
	{
		String current_confid = ApplicationData.GetCurrentConfid(activity);
		String edition = GetDefine(activity, "EP_EDITION");
		
		if ( (edition.equals("Express") || edition.equals("Enterprise")) && 
			 !current_confid.equals("") && !current_confid.equals(GetDefine(activity, "EP_PROJECT_NAME")) )
		{
			// EP_PROJECT_NAME does not match saved confid value, reset confid
			ApplicationData.SetCurrentConfid("",activity);
			ApplicationData.SetSettingString("confid","",activity);
			if (EP_DEBUG) Log.e("ApplicationData","Resetting confid (current confid="+current_confid+" does not match "+GetDefine(activity, "EP_PROJECT_NAME")+")");
			activity.setResult(10);
			activity.finish();
		}
		return false;
	}

	/**
	 * Startup sequence. The package name goes first because the external path helpers use it.
	 * RestartManifestDownload and RunUserProfile read the application context, which must already
	 * be set.
	 */
	public static void Run(Activity activity)
	{
		SetPackageName(activity.getPackageName());

        RestartManifestDownload();
        
        StartDownloadLibraryDownloads();
        
        // Creates the profile with this activity if none exists yet, before RunUserProfile would
        // create it from the application context.
        GetUserProfile(activity);
        
        // The return value is ignored. A mismatch finishes the activity, but the remaining steps
        // still run.
        CheckForInvalidConfid(activity);
        
        RunUserProfile();
        
        // This will open the read_write table
        GetTable(activity,"mediaext");

        startupManifestVersion = ApplicationData.GetManifestDownload(activity).GetManifestVersion();
	}
	
	/**
	 * Drops the profile so the next access creates a fresh one that RunUserProfile can execute.
	 */
	public static void RestartApp(Activity activity)
	{
		userProfile = null;
	}
	
	/**
	 * Shows a dialog that can't be cancelled. The positive button broadcasts
	 * EP_MANIFEST_UPDATE_INTENT from the application context, and the negative one just dismisses.
	 */
	public static void ExitApp(Context context, String msg)
	{		
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setMessage(msg)
		       .setCancelable(false)
		       .setPositiveButton(EPLocal.GetString(82), new DialogInterface.OnClickListener() {
		           public void onClick(DialogInterface dialog, int id) {
		        	   Context context = GetApplicationContext();
		        	   
		        	   Intent intent = new Intent();
		        	   intent.setAction(EP_MANIFEST_UPDATE_INTENT);
		        	   context.sendBroadcast(intent);
		           }
		       }).setNegativeButton(EPLocal.GetString(13), new DialogInterface.OnClickListener() {
		           public void onClick(DialogInterface dialog, int id) {
		                dialog.dismiss();
		           }
		       });
		AlertDialog alert = builder.create();
		
		alert.show();
	}
	
	/**
	 * Cancels and drops only the main manifest task. Cached XML, tables and the database stay, and
	 * the next GetManifestDownload builds a new task.
	 */
	public static void Exit()
	{
		if (manifest != null)
		{
			manifest.cancel(true);
			manifest = null;
			
			if (EP_DEBUG) Log.i("ApplicationData","<<<<<<<<<<<<<<<<<< Exit() >>>>>>>>>>>>>>>>>>>>");
		}
	}
	
	/**
	 * Message codes for allLocalFilesHandler: 11 also shows the manifest update alert when the
	 * check ends, while 10 doesn't.
	 */
	private static final int CHECK_ALL_FILE_LOCAL_NO_ALERT_EXIT_MSG = 10;
	private static final int CHECK_ALL_FILE_LOCAL_ALERT_EXIT_MSG = 11;
	
	/**
	 * Number of polls since the last check ended; shared by all instances.
	 */
	private static int attempts = 0;
	
	/**
	 * Logs download progress only when the percentage changes, tracked in lastPerc.
	 */
	public static void DownloadUpdate(int perc)
	{
		if (lastPerc != perc)
		{
			if (EP_DEBUG) Log.i("ApplicationData", "DownloadUpdate: Manifest: "+String.valueOf(perc)+"%");
			lastPerc = perc;
		}
	}

	// Polls until the event image libraries are all local, then shows the manifest update alert
	public Handler allLocalFilesHandler = new Handler() {
		
		// Each message re-checks the libraries for eventConfid and reports the static library's
		// percentage to the stored handler. It then either ends the check or reposts itself after
		// 2000 ms.
		@Override
		public void handleMessage(Message msg) {
			Context context = ApplicationData.GetApplicationContext();

			if (msg.what == CHECK_ALL_FILE_LOCAL_NO_ALERT_EXIT_MSG || msg.what == CHECK_ALL_FILE_LOCAL_ALERT_EXIT_MSG)
			{
				if (auxManifestDownloadHandler != null) {
					int fileCount = ApplicationData.Get(context).GetStaticImageLibrary(context,eventConfid).GetNumItems();
					float floatvalue = (float)ApplicationData.Get(context).GetStaticImageLibrary(context,eventConfid).GetNumItemLocal();
					// With 8 static items and 4 local this reports 50. With no items, 0/0 in float
					// gives NaN, which casts to 0.
					int perc = (int)((floatvalue / fileCount)*100);
					auxManifestDownloadHandler.ManifestAuxillaryPerc(perc);
				}
				
				DownloadLibrary staticImgLib, eventImgLib;
				
				staticImgLib = Get(context).GetStaticImageLibrary(context,eventConfid);
				eventImgLib = Get(context).GetEventImageLibrary(context,eventConfid);

				// The check is done when the static library has items and all are local, or when
				// it is empty and the event library has items that are all local, or when the
				// event library is empty. With an empty event library it therefore ends at once,
				// even with 5 static items of which 3 are local.
				if ((staticImgLib.GetNumItems() > 0 && staticImgLib.AllLocal()) || 
					(staticImgLib.GetNumItems() == 0 && eventImgLib.GetNumItems() > 0 && eventImgLib.AllLocal()) || 
					(eventImgLib.GetNumItems() == 0)) {
					
					if (msg.what == CHECK_ALL_FILE_LOCAL_ALERT_EXIT_MSG) {
						if (EP_DEBUG) Log.i("ApplicationData","ManifestUpdateAlert()"); 
						
						// This cast requires the stored application context to be an
						// NorbeRaActivity, or a ClassCastException is thrown.
						NorbeRaActivity act = (NorbeRaActivity)context;
						act.ManifestUpdateAlert();
					}
					
					// Resets the counter so the next check gets the full number of polls.
					attempts = 0;
					
				} else {
					// The poll repeats every 2000 ms, so after about 17 tries, roughly 34 seconds,
					// polling stops even if images are still missing: the alert is forced when the
					// message asks for it, and the attempts counter starts again for the next check.
					if (ApplicationData.attempts > 15) {
						if (msg.what == CHECK_ALL_FILE_LOCAL_ALERT_EXIT_MSG) {
							if (EP_DEBUG) Log.i("ApplicationData","ManifestUpdateAlert()"); 
							
							NorbeRaActivity act = (NorbeRaActivity)context;
							act.ManifestUpdateAlert();
						}
						attempts = 0;

					} else {
						// Reposts the same code, so the alert choice carries through every poll.
						Get(context).allLocalFilesHandler.sendEmptyMessageDelayed(msg.what, 2000);
						ApplicationData.attempts += 1;
					}
				}
			}
		}
	};
	
	private static ManifestDownloadHandler auxManifestDownloadHandler = null;
	private static String eventConfid = "";
	
	/**
	 * When result is true, reads this event's maps, categories and images lists and queues their
	 * HTTP images. It then fetches the alert and ad files and starts the polling check 100 ms
	 * later. When result is false, only the notified flag is cleared.
	 */
	public static void DownloadManifestContent(boolean result, String eventConfid, ProgressDialog progressBar, boolean bAlertExit, ManifestDownloadHandler handler) {
			Context context = GetApplicationContext();
			
			NorbeRaActivity.SetNotified(false);

			if (result) {
				DownloadLibrary eventImageLib = Get(context).GetEventImageLibrary(context,eventConfid);
				DownloadLibrary staticImageLib = Get(context).GetStaticImageLibrary(context,eventConfid);

				// Built for eventConfid only to look up items from that event's manifest; it isn't
				// executed here.
				ManifestDownload m = new ManifestDownload(context, helper, null, true, eventConfid);
				
				MapsXml tmpMapsXml = (MapsXml) m.GetItem("maps");

				if (tmpMapsXml != null && tmpMapsXml.OpenFile(context)) {
					int num = tmpMapsXml.GetNumItems();
					
					if (progressBar != null)
						progressBar.setMax(num);

					// The progress bar maximum is reset for each list, so progress restarts for
					// maps, categories and images in turn.
					for (int idx = 0; idx < num; idx++) {
						if (progressBar != null)
							progressBar.setProgress(idx);

						// Each map element's "s" attribute holds the image URL; non-HTTP values
						// are skipped.
						String url = tmpMapsXml.GetElement(idx).GetAttribute("s");

						if (EPUtility.IsHTTP(url)) {

							if (eventImageLib.AddItem(url)) {
								if (EP_DEBUG) Log.i("ApplicationData", "AddItem Success: " + url);
							} else {
								if (EP_DEBUG) Log.e("ApplicationData", "AddItem Failed: " + url);
							}

						}
					}
				}
				
				CategoriesXml tmpCategoriesXml = (CategoriesXml) m.GetItem("categories");

				if (tmpCategoriesXml != null && tmpCategoriesXml.OpenFile(context)) {
					// The count comes from the first sub-item list of the categories file.
					int num = tmpCategoriesXml.GetNumSubItems(0);
					
					if (progressBar != null)
						progressBar.setMax(num);
					
					for (int idx = 0; idx < num; idx++) {						
						if (progressBar != null)
							progressBar.setProgress(idx);

						String url = tmpCategoriesXml.GetCategoryPath(idx);

						if (EPUtility.IsHTTP(url)) {

							if (eventImageLib.AddItem(url)) {
								if (EP_DEBUG) Log.i("ApplicationData", "AddItem Success: " + url);
							} else {
								if (EP_DEBUG) Log.e("ApplicationData", "AddItem Failed: " + url);
							}
							if (eventImageLib.AddItem(url.replace(".png", "@2x.png"))) {
								if (EP_DEBUG) Log.i("ApplicationData", "AddItem Success: " + url);
							} else {
								if (EP_DEBUG) Log.e("ApplicationData", "AddItem Failed: " + url);
							}
						}
					}
				}
				
				// Each of these lookups goes through GetDefine with this manifest, which replaces
				// the shared definesXml field.
				String ALERT_URL = GetDefine(context, m, "ROOT_DOMAIN");
				ALERT_URL += GetDefine(context, m, "ALERT_URL");
				// Saves the alert file into this event's local directory, using the generated
				// credentials.
				UrlFileStore urlFileStore = new UrlFileStore(context, GetLocalPath(context, "", eventConfid), false);
				urlFileStore.SetUsernamePassword(EPUtility.GenAuthParam1(), EPUtility.GenAuthParam2());
				urlFileStore.loadData(context, ALERT_URL, null);
				
				String AD_URL = GetDefine(context, m, "ROOT_DOMAIN");
				AD_URL += GetDefine(context, m, "AD_URL");
				UrlFileStore urlFileStore2 = new UrlFileStore(context, GetLocalPath(context, "", eventConfid), false);
				urlFileStore2.SetUsernamePassword(EPUtility.GenAuthParam1(), EPUtility.GenAuthParam2());
				urlFileStore2.loadData(context, AD_URL, null);

				ImagesXml tmpImagesXml = (ImagesXml) m.GetItem("images");
				
				if (tmpImagesXml != null && tmpImagesXml.OpenFile(context)) {
					int num = tmpImagesXml.GetNumSubItems(0);

					if (progressBar != null)
						progressBar.setMax(num);

					for (int idx = 0; idx < num; idx++) {
						if (progressBar != null)
							progressBar.setProgress(idx);

						String url = tmpImagesXml.GetImagePath(idx);

						if (EPUtility.IsHTTP(url)) {
							
							if (staticImageLib.AddItem(url)) {
								if (EP_DEBUG) Log.i("ApplicationData", "AddItem Success: " + url);
							} else {
								if (EP_DEBUG) Log.e("ApplicationData", "AddItem Failed: " + url);
							}
						}
					}
				}

				// Stored statically for allLocalFilesHandler, which reads both on every poll; a
				// later call replaces them for any check still running.
				ApplicationData.eventConfid = eventConfid;
				auxManifestDownloadHandler = handler;
				
				// bAlertExit decides whether the manifest update alert is shown when the check
				// ends.
				int msg = bAlertExit ? CHECK_ALL_FILE_LOCAL_ALERT_EXIT_MSG : CHECK_ALL_FILE_LOCAL_NO_ALERT_EXIT_MSG;
				Get(context).allLocalFilesHandler.sendEmptyMessageDelayed(msg, 100);
			}
		}

	/**
	 * The settings helpers use one fixed preferences file shared by all events, unlike the
	 * per-confid file that holds credentials. A missing boolean reads as false and a missing
	 * string as "".
	 */
	public static boolean GetSettingBool(String idStr, Context context)
	{
		SharedPreferences settings = context.getSharedPreferences("NorbeRa", Context.MODE_PRIVATE);
		return settings.getBoolean(idStr,false);
	}
	
	/**
	 * commit writes synchronously before the method returns.
	 */
	public static boolean SetSettingBool(String idStr, boolean val, Context context)
	{
		SharedPreferences settings = context.getSharedPreferences("NorbeRa", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = settings.edit();
		editor.putBoolean(idStr, val);
		// Commit the edits!
		editor.commit();
		return true;
	}
	
	public static String GetSettingString(String idStr, Context context)
	{
		SharedPreferences settings = context.getSharedPreferences("NorbeRa", Context.MODE_PRIVATE);
		return settings.getString(idStr,"");
	}
	
	/**
	 * Deletes one key from the shared settings file; a missing key is no error.
	 */
	public static boolean RemoveSetting(String idStr, Context context)
	{
		SharedPreferences settings = context.getSharedPreferences("NorbeRa", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = settings.edit();
		editor.remove(idStr);
		// Commit the edits!
		editor.commit();
		return true;
	}
	
	public static boolean SetSettingString(String idStr, String str, Context context)
	{
		SharedPreferences settings = context.getSharedPreferences("NorbeRa", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = settings.edit();
		editor.putString(idStr, str);
		// Commit the edits!
		editor.commit();
		
		return true;
	}

	/**
	 * Last logged manifest download percentage, used by DownloadUpdate.
	 */
	static int lastPerc = 0;
	/**
	 * Created on first use; GetPng appends to it.
	 */
	public static List<PngFile> GetPngList()
	{
		if (pngList == null)
		{
			pngList = new ArrayList<PngFile>();
		}
		return pngList;
	}
	
	/**
	 * Linear search by name; returns the first match or null.
	 */
	public static PngFile GetFromPngList(String name)
	{
		List<PngFile> list = GetPngList();
		for (int idx=0;idx<list.size();idx++)
		{
			if (name.equals(list.get(idx).GetName()))
			{
				return list.get(idx);
			}
		}
		return null;
	}
	
	public static String GetPackageName()
	{
		return packageName;
	}
	
	/**
	 * Must be set before the external path and resource helpers that read packageName.
	 * GetExternalPath(Context, String), GetManifestDownload and Run set it.
	 */
	public static void SetPackageName(String name)
	{
		packageName = name;
	}

	/**
	 * True when MANIFEST_URL_LOCATION contains "data/data_proof"; GetManifestForEventDownload uses
	 * this to choose proof data for other events.
	 */
	public static boolean IsProof(Context context) {
		String url_location = GetDefine(context, "MANIFEST_URL_LOCATION");
		if (url_location.equals("http://localhost:8888/")) {
			url_location = "http://10.0.2.2:8888/";
		}
		
		return (url_location.contains("data/data_proof"));
	}
	
	/**
	 * Indexes follow the order GetNumNowFeeds built. Before that call, or for an index at or past
	 * the end, the result is null.
	 */
	public static NowFeedInterface GetNowFeed(int feedIndex)
	{
       if (nowFeedList.size() == 0 || feedIndex >= nowFeedList.size())
         return null;

       return nowFeedList.get(feedIndex);
	}
	
	/**
	 * Indexes follow the order GetNumSearchFeeds built, with the same null cases.
	 */
	public static NowFeedInterface GetSearchFeed(int feedIndex)
	{
       if (searchFeedList.size() == 0 || feedIndex >= searchFeedList.size())
         return null;

       return searchFeedList.get(feedIndex);
	}
	
	/**
	 * Fills defineMap from the defines XML on the first call that finds values, then answers every
	 * name from the map; a missing name returns "". A later duplicate of a name overwrites the
	 * earlier one, and once filled the map isn't reloaded even if definesXml changes.
	 */
	public static String GetDefine(Context context, String name)
	{
		if (defineMap.size() == 0)
		{
			DefinesXml xml = GetDefinesXml(context);
			if (xml != null)
			{
				DefinesValues values = xml.GetValues();
				if (values != null) {
					int num = values.GetNumValuesItems();
					for (int idx = 0;idx < num;idx++) {
						defineMap.put(values.GetValuesName(idx), values.GetValuesValue(idx));
					}
				} else {
					if (EP_DEBUG) Log.e("ApplicationData","Unable to retrieve definesValues");
				}
			}
			else
			{
				if (EP_DEBUG) Log.e("ApplicationData","Unable to retrieve GetDefinesXml");
			}
		}
		
		String val = defineMap.get(name);
		return val != null ? val : "";
	}
	
	/**
	 * Looks the name up in a given manifest's defines without the cache. The first matching entry
	 * wins, and a missing name or unreadable file returns "".
	 */
	public static String GetDefine(Context context, ManifestDownload m, String name)
	{
		boolean result = false;
		// Assigns the shared static field, so GetDefinesXml returns this manifest's defines
		// afterwards, while defineMap keeps its earlier values.
		definesXml = (DefinesXml) m.GetItem("defines");
		if (definesXml != null) {
			if (definesXml.OpenFile(context)) {
				result = true;
			} else {
				if (EP_DEBUG) Log.e("ApplicationData","Unable to open defines xml file");
			}
		} else {
			if (EP_DEBUG) Log.e("ApplicationData","Unable to retrieve definesXml from manifest.GetItem");
		}
		if (result) {
			DefinesValues values = definesXml.GetValues();
			if (values != null) {
				int num = values.GetNumValuesItems();
				for (int idx = 0;idx < num;idx++) {
					if (values.GetValuesName(idx).equals(name))
					{
						return values.GetValuesValue(idx);
					}
				}
			} else {
				if (EP_DEBUG) Log.e("ApplicationData","Unable to retrieve definesValues");
			}
        } else {
			if (EP_DEBUG) Log.e("ApplicationData","Unable to retrieve GetDefinesXml");
        }
		return "";
	}
	
	/**
	 * Created once; the activity and handler from the first call are kept, and later arguments are
	 * ignored.
	 */
	public static EmailFeed GetEmailNotesFeed(Activity activity, NowFeedHandler handler) {
		if (emailFeed == null) {
			emailFeed = new EmailFeed(activity, handler);
		}
		return emailFeed;
	}
	
	public static MoreFeed GetMoreFeed(Activity activity, NowFeedHandler handler) {
		if (moreFeed == null) {
			moreFeed = new MoreFeed(activity, handler);
		}
		return moreFeed;
	}
	
	/**
	 * The URL given on first creation is kept; GetNumNowFeeds passes null.
	 */
	public static AlertFeed GetAlertFeed(Activity activity, String url, NowFeedHandler handler) {
		if (alertFeed == null) {
			alertFeed = new AlertFeed(activity, url, handler);
		}	
		return alertFeed;
	}
	
	public static MessagesFeed GetMessagesFeed(Activity activity, NowFeedHandler handler) {
		if (messagesFeed == null) {
			messagesFeed = new MessagesFeed(activity, handler);
		}
		return messagesFeed;
	}
	
	public static ScheduleFeed GetScheduleFeed(Activity activity, NowFeedHandler handler) {
		if (scheduleFeed == null) {
			scheduleFeed = new ScheduleFeed(activity, handler);
		}
		return scheduleFeed;
	}
	
	public static TwitterFeed GetTwitterFeed(Activity activity, NowFeedHandler handler) {
		if (twitterFeed == null) {
			twitterFeed = new TwitterFeed(activity, handler);
		}
		return twitterFeed;
	}
	
	/**
	 * The field is typed SessionFeed, but the object is created as a SessionTimeFeed.
	 */
	public static SessionFeed GetSessionTimeFeed(Activity activity, NowFeedHandler handler) {
		if (sessionTimeFeed == null) {
			sessionTimeFeed = new SessionTimeFeed(activity, handler);
		}
		return sessionTimeFeed;
	}
	
	public static SessionFeed GetSessionSearchFeed(Activity activity, NowFeedHandler handler) {
		if (sessionSearchFeed == null) {
			sessionSearchFeed = new SessionSearchFeed(activity, handler);
		}
		return sessionSearchFeed;
	}
	
	public static SpeakerSearchFeed GetSpeakerSearchFeed(Activity activity, NowFeedHandler handler) {
		if (speakerSearchFeed == null) {
			speakerSearchFeed = new SpeakerSearchFeed(activity, handler);
		}
		return speakerSearchFeed;
	}
	
	public static ExhibitorSearchFeed GetExhibitorSearchFeed(Activity activity, NowFeedHandler handler) {
		if (exhibitorSearchFeed == null) {
			exhibitorSearchFeed = new ExhibitorSearchFeed(activity, handler);
		}
		return exhibitorSearchFeed;
	}
	
	public static MediaSearchFeed GetMediaSearchFeed(Activity activity, NowFeedHandler handler) {
		if (mediaSearchFeed == null) {
			// The same class serves the media and mediaext tables, told apart by the table name
			// passed in.
			mediaSearchFeed = new MediaSearchFeed(activity, handler, "media");
		}
		return mediaSearchFeed; 
	}
	
	public static MediaSearchFeed GetMediaExtSearchFeed(Activity activity, NowFeedHandler handler) {
		if (mediaextSearchFeed == null) {
			mediaextSearchFeed = new MediaSearchFeed(activity, handler, "mediaext");
		}
		return mediaextSearchFeed; 
	}
	
	public static boolean AgendaAllocated() { return (agendaXml != null); }
	public static boolean SpeakersAllocated() { return (speakersXml != null); }
	public static boolean ExhibitorsAllocated() { return (exhibitorsXml != null); }

	/**
	 * Debug logging only: reports which XML items are currently cached.
	 */
	public static void CurrentlyAllocatedXml()
	{
		if (AgendaAllocated()) { if (EP_DEBUG) Log.i("ApplicationData","AgendaXml         allocated"); }
		else                   { if (EP_DEBUG) Log.i("ApplicationData","AgendaXml         NOT allocated"); }
		if (SpeakersAllocated()) { if (EP_DEBUG) Log.i("ApplicationData","SpeakersXml       allocated"); }
		else                     { if (EP_DEBUG) Log.i("ApplicationData","SpeakersXml       NOT allocated"); }
		if (exhCategoriesXml != null) { if (EP_DEBUG) Log.i("ApplicationData","ExhCategoriesXml  allocated"); }
		else                          { if (EP_DEBUG) Log.i("ApplicationData","ExhCategoriesXml  NOT allocated"); }
		if (ExhibitorsAllocated()) { if (EP_DEBUG) Log.i("ApplicationData","ExhibitorsXml     allocated"); }
		else                       { if (EP_DEBUG) Log.i("ApplicationData","ExhibitorsXml     NOT allocated"); }
		if (mediaXml != null) { if (EP_DEBUG) Log.i("ApplicationData","MediaXml          allocated"); }
		else                  { if (EP_DEBUG) Log.i("ApplicationData","MediaXml          NOT allocated"); }
		if (categoriesXml != null) { if (EP_DEBUG) Log.i("ApplicationData","CategoriesXml     allocated"); }
		else                       { if (EP_DEBUG) Log.i("ApplicationData","CategoriesXml     NOT allocated"); }
		if (notesXml != null) { if (EP_DEBUG) Log.i("ApplicationData","NotesXml          allocated"); }
		else                  { if (EP_DEBUG) Log.i("ApplicationData","NotesXml          NOT allocated"); }
	}
	
	/**
	 * Unlike GetUserProfile(), the context given here is used only on creation and isn't reapplied
	 * later.
	 */
	public static UserProfile GetUserProfile(Context context) {
		if (userProfile == null) {
			userProfile = new UserProfile(context);
		}
	    return userProfile;
	}
	
	/**
	 * Creates a new manager on every call: sync mode when EP_ICS_MODE is "Sync", otherwise the ICS
	 * manager with the upload flag.
	 */
	public static RemoteScheduleManager GetRemoteScheduleManager(Activity activity, IcsManagerHandler handler, boolean upload) {
		return (GetDefine(activity,"EP_ICS_MODE").equals("Sync"))
					? new ScheduleSyncManager(activity,handler)
					: new IcsManager(activity,handler, upload);
	}
	
	/**
	 * Builds UPDATE table SET field = substr(field, 0, 21). SQLite counts positions from 1, so a
	 * start of 0 with length 21 yields the first 20 characters: a 25-character id keeps 20, and a
	 * shorter id is unchanged. Table and field are joined into the SQL text as given.
	 */
	public static void TruncateIdFieldTo20(NorbeRaDatabase database, String table, String idField)
	{
		String query = "UPDATE ";
		query += table;
		query += " SET ";
		query += idField;
		query += " = substr(";
		query += idField+", 0, 21)";
		if (database.Execute(query)) {
			if (EP_DEBUG) Log.i("ApplicationData","UserProfile: resize of "+table+"/"+idField+" field successfull");
		} else {
			if (EP_DEBUG) Log.i("ApplicationData","UserProfile: resize of "+table+"/"+idField+" field failed");
		}
	}
	
	/**
	 * Returns the cached table for a name, creating it on first request on the event database and
	 * restoring the user's stored filter selectors. A freshly created table is returned at once; a
	 * cached one is re-initialized if its database was closed. Unknown or null names, and creation
	 * without a database, give null.
	 */
	public static NorbeRaTable GetTable(Context context, String name)
	{
		NorbeRaTable table = null;
		if (name != null) {
			if (name.equals("agenda")) {
				if (agendaTable == null) {
					NorbeRaDatabase database = GetDatabase(context);
					if (database != null) {
						String val;
						agendaTable = new AgendaTable(database,name);
						// A stored filter applies only when its operation is "store" and its value
						// isn't empty.
						UserProfileItem item = GetUserProfile().GetItem("agenda","filter","metaid1","0");
						if (item != null && item.GetOper().equals("store")) {
							val = item.GetVal();
							if (!val.equals("")) agendaTable.AddSelector("metaid1", val);
						}
						item = GetUserProfile().GetItem("agenda","filter","metaid2","0");
						if (item != null && item.GetOper().equals("store")) {
							val = item.GetVal();
							if (!val.equals("")) agendaTable.AddSelector("metaid2", val);
						}
						// Adds a parent selector with an empty value on top of any stored filters.
						agendaTable.AddSelector("parent", "");
						return agendaTable;
					} else {
						Log.e("ApplicationData","GetTable("+name+"): Failed to get database");
					}
				}
				
				// Re-initializes on the current event database when the cached table has lost its
				// database.
				if (agendaTable != null && agendaTable.GetDatabase() == null) {
					// Reinitialize if the database was closed previously, without rebuilding the table
					agendaTable.Init(GetDatabase(context)); 
				}
				
				table = agendaTable;
			} else if (name.equals("speakers")) {
				if (speakerTable == null) {
					NorbeRaDatabase database = GetDatabase(context);
					if (database != null) {
						String val;
						speakerTable = new SpeakerTable(database,name);
						UserProfileItem item = GetUserProfile().GetItem("speakers","filter","metaid1","0");
						if (item != null && item.GetOper().equals("store")) {
							val = item.GetVal();
							if (!val.equals("")) speakerTable.AddSelector("metaid1", val);
						}
						item = GetUserProfile().GetItem("speakers","filter","metaid2","0");
						if (item != null && item.GetOper().equals("store")) {
							val = item.GetVal();
							if (!val.equals("")) speakerTable.AddSelector("metaid2", val);
						}
						return speakerTable;
					} else {
						if (EP_DEBUG) Log.e("ApplicationData","GetTable("+name+": Failed to get database");
					}
				}
				
				if (speakerTable != null && speakerTable.GetDatabase() == null) {
					speakerTable.Init(GetDatabase(context));
				}
				
				table = speakerTable;
			} else if (name.equals("members")) {
				if (membersTable == null) {
					NorbeRaDatabase database = GetDatabase(context);
					if (database != null) {
						String val;
						membersTable = new MembersTable(database,name);
						UserProfileItem item = GetUserProfile(context).GetItem("members","filter","metaid1","0");
						if (item != null && item.GetOper().equals("store")) {
							val = item.GetVal();
							if (!val.equals("")) membersTable.AddSelector("metaid1", val);
						}
						item = GetUserProfile(context).GetItem("members","filter","metaid2","0");
						if (item != null && item.GetOper().equals("store")) {
							val = item.GetVal();
							if (!val.equals("")) membersTable.AddSelector("metaid2", val);
						}
						return membersTable;
					} else {
						if (EP_DEBUG) Log.e("ApplicationData","GetTable("+name+": Failed to get database");
					}
				}
				
				if (membersTable != null && membersTable.GetDatabase() == null) {
					membersTable.Init(GetDatabase(context));
				}
				
				table = membersTable;
			} else if (name.equals("exhibitors")) {
				if (exhibitorsTable == null) {
					NorbeRaDatabase database = GetDatabase(context);
					if (database != null) {
						String val;
						exhibitorsTable = new ExhibitorsTable(database,name);
						UserProfileItem item = GetUserProfile().GetItem("exhibitors","filter","metaid1","0");
						if (item != null && item.GetOper().equals("store")) {
							val = item.GetVal();
							if (!val.equals("")) exhibitorsTable.AddSelector("metaid1", val);
						}
						item = GetUserProfile().GetItem("exhibitors","filter","metaid2","0");
						if (item != null && item.GetOper().equals("store")) {
							val = item.GetVal();
							if (!val.equals("")) exhibitorsTable.AddSelector("metaid2", val);
						}
						// Exhibitors restore four metadata filters, while the other tables restore
						// two or three.
						item = GetUserProfile().GetItem("exhibitors","filter","metaid3","0");
						if (item != null && item.GetOper().equals("store")) {
							val = item.GetVal();
							if (!val.equals("")) exhibitorsTable.AddSelector("metaid3", val);
						}
						item = GetUserProfile().GetItem("exhibitors","filter","metaid4","0");
						if (item != null && item.GetOper().equals("store")) {
							val = item.GetVal();
							if (!val.equals("")) exhibitorsTable.AddSelector("metaid4", val);
						}
						return exhibitorsTable;
					} else {
						if (EP_DEBUG) Log.e("ApplicationData","GetTable("+name+": Failed to get database");
					}
				}
				
				if (exhibitorsTable != null && exhibitorsTable.GetDatabase() == null) {
					exhibitorsTable.Init(GetDatabase(context));
				}
				
				table = exhibitorsTable;
			} else if (name.equals("maps")) {
				if (mapsTable == null) {
					NorbeRaDatabase database = GetDatabase(context);
					if (database != null) {
						mapsTable = new MapsTable(database,name);
						return mapsTable;
					} else {
						if (EP_DEBUG) Log.e("ApplicationData","GetTable("+name+": Failed to get database");
					}
				}
				
				if (mapsTable != null && mapsTable.GetDatabase() == null) {
					mapsTable.Init(GetDatabase(context));
				}
				
				table = mapsTable;
			} else if (name.equals("mapfiles")) {
				if (mapFilesTable == null) {
					NorbeRaDatabase database = GetDatabase(context);
					if (database != null) {
						mapFilesTable = new MapFilesTable(database,name);
						return mapFilesTable;
					} else {
						if (EP_DEBUG) Log.e("ApplicationData","GetTable("+name+": Failed to get database");
					}
				}
				
				if (mapFilesTable != null && mapFilesTable.GetDatabase() == null) {
					mapFilesTable.Init(GetDatabase(context));
				}
				
				table = mapFilesTable;
			} else if (name.equals("mediaext")) {
				if (readWriteMediaTable == null) {
					NorbeRaDatabase database;
					// The journal table lives in the separate read/write database when
					// EP_JOURNAL_SOURCE is "External", otherwise in the event database.
					if (ApplicationData.GetDefine(context,"EP_JOURNAL_SOURCE").equals("External") ) {
						database = ApplicationData.Get(context).GetReadWriteDatabase(context);
					} else {
						database = ApplicationData.GetDatabase(context);
					}
					if (database == null) {
						if (EP_DEBUG) Log.e("ApplicationData","GetTable("+name+": Failed to get database");
						return null;
					}
					readWriteMediaTable = new MediaExtTable(database,name);
					UserProfileItem item = GetUserProfile().GetItem(name,"filter","metaid1");
					if (item != null && item.GetOper().equals("store")) {
						readWriteMediaTable.AddSelector("metaid1", item.GetVal());
					}
					item = GetUserProfile().GetItem(name,"filter","metaid2");
					if (item != null && item.GetOper().equals("store")) {
						readWriteMediaTable.AddSelector("metaid2", item.GetVal());
					}
					item = GetUserProfile().GetItem(name,"filter","metaid3");
					if (item != null && item.GetOper().equals("store")) {
						readWriteMediaTable.AddSelector("metaid3", item.GetVal());
					}
					// Unlike the other tables, the mediaext selectors are added even when their
					// values are empty.
					readWriteMediaTable.BuildListQuery();

					// Media ids longer than 20 characters are truncated to fit the schema
					String query = "SELECT count(mediaid) FROM mediaext WHERE length(mediaid) > 20";
					// GetValue returns the count as text; a non-numeric result skips the
					// truncation.
					try {
						int num = Integer.parseInt(database.GetValue(query));
						// Any hit truncates the id in the main table and all three metadata index
						// tables, so their rows keep matching.
						if (num > 0) {
							TruncateIdFieldTo20(database, "mediaext_metadata1_index", "mediaid");
							TruncateIdFieldTo20(database, "mediaext_metadata2_index", "mediaid");
							TruncateIdFieldTo20(database, "mediaext_metadata3_index", "mediaid");
							TruncateIdFieldTo20(database, "mediaext", "mediaid");
						}
					} catch (NumberFormatException e) {
						e.getMessage();
					}
				}
	
				table = readWriteMediaTable;
			}
			else
			if (name.equals("media")) {
				if (mediaTable == null) {
					NorbeRaDatabase database = GetDatabase(context);
					if (database != null) {
						String val;
						mediaTable = new MediaTable(database,name);
						UserProfileItem item = GetUserProfile().GetItem("media","filter","metaid1", "0");
						if (item != null && item.GetOper().equals("store")) {
							val = item.GetVal();
							if (!val.equals("")) mediaTable.AddSelector("metaid1", val);
						}
						item = GetUserProfile().GetItem("media","filter","metaid2", "0");
						if (item != null && item.GetOper().equals("store")) {
							val = item.GetVal();
							if (!val.equals("")) mediaTable.AddSelector("metaid2", val);
						}
						return mediaTable;
					} else {
						if (EP_DEBUG) Log.e("ApplicationData","GetTable("+name+": Failed to get database");
					}
				}
				
				if (mediaTable != null && mediaTable.GetDatabase() == null) {
					mediaTable.Init(GetDatabase(context));
				}
				
				table = mediaTable;
			}
			else
			if (name.equals("custom")) {
				if (customTable == null) {
					NorbeRaDatabase database = GetDatabase(context);
					// Created without a database check and, once cached, never re-initialized.
					customTable = new CustomTable(database,name);
					customTable.BuildListQuery();
				}
				
				table = customTable;
			}
			else
			if (name.equals("org")) {
				if (orgTable == null) {
					NorbeRaDatabase database = GetDatabase(context);
					if (database != null) {
						orgTable = new OrgTable(database,name);
						return orgTable;
					} else {
						if (EP_DEBUG) Log.e("ApplicationData","GetTable("+name+": Failed to get database");
					}
				}
				
				if (orgTable != null && orgTable.GetDatabase() == null) {
					orgTable.Init(GetDatabase(context));
				}
				
				table = orgTable;
			}
			else
			if (name.equals("user")) {
				// Delegates to the profile's own table, which isn't cached here.
				table = GetUserProfile().GetTable();
			}
			else
			if (name.equals("timeblock")) {
				if (timeblockTable == null) {
					NorbeRaDatabase database = GetDatabase(context);
					if (database != null) {
						timeblockTable = new TimeBlockTable(database,name);
						return timeblockTable;
					} else {
						if (EP_DEBUG) Log.e("ApplicationData","GetTable("+name+": Failed to get database");
					}
				}

				if (timeblockTable != null && timeblockTable.GetDatabase() == null) {
					timeblockTable.Init(GetDatabase(context));
				}
				
				table = timeblockTable;
			}
			else
			{
				if (EP_DEBUG) Log.i("ApplicationData","Invalid table name, unable to create: "+name);
			}
		}
		return table;
	}
	
	/**
	 * Opens the event database from the main manifest's "course" item, creating the manifest on
	 * demand. The event directory is created first so the file has somewhere to live, and the
	 * result is cached in epDatabase.
	 */
	public static NorbeRaDatabase GetDatabase(Context context)
	{
		if (epDatabase == null)
		{
			if (manifest == null) {
				Log.i("ApplicationData","Manifest is null, attempting to GetManifestDownload.");
				ManifestDownload tmp = GetManifestDownload(context,context.getPackageName());
				if (tmp == null) {
					Log.e("ApplicationData","Error: Unable to GetManifestDownload.");
					return null;
				}
			}

			if (manifest != null) {
				// Reads the confid from preferences, which also refreshes the cached value.
				CreateEventDirectory(context, GetCurrentConfid(context));
				epDatabase = (NorbeRaDatabase) manifest.GetItem("course");
				if (epDatabase != null && epDatabase.OpenFile(context)) {
					epDatabase.PrintInfo();
					return epDatabase;
				} else {
					Log.e("ApplicationData","Error: Manifest is null. Unable to GetDatabase.");
					return null;
				}
			}
			else {
				Log.e("ApplicationData","Error: Manifest not set, call GetManifestDownload.");
				return null;
			}
		} else {
			Log.e("ApplicationData","Error: EPDatabase is null!");
		}
		return epDatabase;
	}
	
	/**
	 * The XML getters below share one pattern: build the main manifest if needed, take the named
	 * item, open it and cache it. Null means no manifest, no item, or a file that wouldn't open.
	 */
	public static ExhibitorsXml GetExhibitorsXml(Context context)
	{
		if (exhibitorsXml == null)
		{
			if (manifest == null) {
				ManifestDownload tmp = GetManifestDownload(context,context.getPackageName());
				if (tmp == null) {
					if (EP_DEBUG) Log.e("ApplicationData","Unable to GetManifestDownload");
					return null;
				}
			}

			if (manifest != null) {
				exhibitorsXml = (ExhibitorsXml) manifest.GetItem("exhibitors");
				if (exhibitorsXml != null && exhibitorsXml.OpenFile(context)) {
					CurrentlyAllocatedXml();
					return exhibitorsXml;
				} else {
					return null;
				}
			}
			else {
				if (EP_DEBUG) Log.e("ApplicationData","manifest not set, call GetManifestDownload");
				return null;
			}
		}
		return exhibitorsXml;
	}	
	
	/**
	 * Same pattern as GetExhibitorsXml, for the "exhcategories" item.
	 */
	public static ExhCategoriesXml GetExhCategoriesXml(Context context)
	{
		if (exhCategoriesXml == null)
		{
			if (manifest == null) {
				ManifestDownload tmp = GetManifestDownload(context,context.getPackageName());
				if (tmp == null) {
					Log.e("ApplicationData","Unable to GetManifestDownload");
					return null;
				}
			}
			
			if (manifest != null) {
				exhCategoriesXml = (ExhCategoriesXml) manifest.GetItem("exhcategories");
				if (exhCategoriesXml != null && exhCategoriesXml.OpenFile(context)) {
					CurrentlyAllocatedXml();
					return exhCategoriesXml;
				} else {
					return null;
				}
			}
			else {
				if (EP_DEBUG) Log.e("ApplicationData","manifest not set, call GetManifestDownload");
				return null;
			}
		}
		return exhCategoriesXml;
	}
	
	/**
	 * Same pattern, for the "media" item.
	 */
	public static MediaXml GetMediaXml(Context context)
	{
		if (mediaXml == null)
		{
			if (manifest == null) {
				ManifestDownload tmp = GetManifestDownload(context,context.getPackageName());
				if (tmp == null) {
					if (EP_DEBUG) Log.e("ApplicationData","Unable to GetManifestDownload");
					return null;
				}
			}
			
			if (manifest != null) {
				mediaXml = (MediaXml) manifest.GetItem("media");
				if (mediaXml != null && mediaXml.OpenFile(context)) {
					CurrentlyAllocatedXml();
					return mediaXml;
				} else {
					return null;
				}
			}
			else {
				if (EP_DEBUG) Log.e("ApplicationData","manifest not set, call GetManifestDownload");
				return null;
			}
		}
		return mediaXml;
	}
	
	/**
	 * Same pattern, for the "maps" item.
	 */
	public static MapsXml GetMapsXml(Context context)
	{
		if (mapsXml == null)
		{
			if (manifest == null) {
				ManifestDownload tmp = GetManifestDownload(context,context.getPackageName());
				if (tmp == null) {
					Log.e("ApplicationData","Unable to GetManifestDownload");
					return null;
				}
			}
			
			if (manifest != null) {
				mapsXml = (MapsXml) manifest.GetItem("maps");
				if (mapsXml != null) {
					if (mapsXml.OpenFile(context)) {
						CurrentlyAllocatedXml();
						return mapsXml;
					} else {
						return null;
					}
				}
				return null;
			}
			else {
				Log.e("ApplicationData","manifest not set, call GetManifestDownload");
				return null;
			}
		}
		return mapsXml;
	}
	
	/**
	 * Same pattern, for the "speakers" item.
	 */
	public static SpeakersXml GetSpeakersXml(Context context)
	{
		if (speakersXml == null)
		{
			if (manifest == null) {
				ManifestDownload tmp = GetManifestDownload(context,context.getPackageName());
				if (tmp == null) {
					if (EP_DEBUG) Log.e("ApplicationData","Unable to GetManifestDownload");
					return null;
				}
			}
			
			if (manifest != null) {
				speakersXml = (SpeakersXml) manifest.GetItem("speakers");
				if (speakersXml != null) {
					if (speakersXml.OpenFile(context)) {
						CurrentlyAllocatedXml();
						return speakersXml;
					} else {
						return null;
					}
				}
				return null;
			}
			else {
				Log.e("ApplicationData","manifest not set, call GetManifestDownload");
				return null;
			}
		}
		return speakersXml;
	}
	
	/**
	 * Same pattern, for the "members" item.
	 */
	public static MembersXml GetMembersXml(Context context)
	{
		if (membersXml == null)
		{
			if (manifest == null) {
				ManifestDownload tmp = GetManifestDownload(context,context.getPackageName());
				if (tmp == null) {
					if (EP_DEBUG) Log.e("ApplicationData","Unable to GetManifestDownload");
					return null;
				}
			}
			
			if (manifest != null) {
				membersXml = (MembersXml) manifest.GetItem("members");
				if (membersXml != null) {
					if (membersXml.OpenFile(context)) {
						CurrentlyAllocatedXml();
						return membersXml;
					} else {
						return null;
					}
				}
				return null;
			}
			else {
				if (EP_DEBUG) Log.e("ApplicationData","manifest not set, call GetManifestDownload");
				return null;
			}
		}
		return membersXml;
	}
	
	/**
	 * Builds the journal library once. It first records a basic auth entry for the domain and,
	 * when a single sign-on username is stored, a post entry with those credentials.
	 */
	public DownloadLibrary GetJournalLibrary(Activity activity)
	{
		if (journalLibrary == null) {
			
	        String tmp1 = EPUtility.GenAuthParam1();
			String tmp2 = EPUtility.GenAuthParam2();
			epAuthList.add( new EPAuth("EP_AUTH_TYPE_BASIC", ApplicationData.Get(activity).GetDomain(activity), tmp1, tmp2) );
	        String user = GetUsername(activity, ApplicationData.ONE_SIGN_ON_USERNAME_PASSWORD_IDENTIFIER);
	        String pass = GetPassword(activity, ApplicationData.ONE_SIGN_ON_USERNAME_PASSWORD_IDENTIFIER);
	        if (user.length() > 0)
	        {
	        	tmp1 = "";
	        	epAuthList.add( new EPAuth("EP_AUTH_TYPE_POST", tmp1, user, pass) );
	        }
	        
			// Measures the library build time for the debug log.
			Long start = EPTime.GetTimeMs(activity,EPTime.LOC_UTC);
			
			journalLibrary = new DefaultDownloadLibrary(activity,"Journal.lib","");
			journalLibrary.init(activity);
			
			Long end = EPTime.GetTimeMs(activity,EPTime.LOC_UTC);
			if (ApplicationData.EP_DEBUG) Log.i("ApplicationData","GetJournalLibrary "+((end - start) * 1000)+" ms");
		}
		return journalLibrary;
	}
	
	/**
	 * Works like GetJournalLibrary, for Downloads.lib. It shares the library field with the String
	 * overload, so whichever runs first decides the location.
	 */
	public DownloadLibrary GetLibrary(Activity activity)
	{
		if (library == null) {
			
	        String tmp1 = EPUtility.GenAuthParam1();
			String tmp2 = EPUtility.GenAuthParam2();
			epAuthList.add( new EPAuth("EP_AUTH_TYPE_BASIC", ApplicationData.Get(activity).GetDomain(activity), tmp1, tmp2) );
	        String user = GetUsername(activity, ApplicationData.ONE_SIGN_ON_USERNAME_PASSWORD_IDENTIFIER);
	        String pass = GetPassword(activity, ApplicationData.ONE_SIGN_ON_USERNAME_PASSWORD_IDENTIFIER);
	        if (user.length() > 0)
	        {
	        	tmp1 = "";
	        	epAuthList.add( new EPAuth("EP_AUTH_TYPE_POST", tmp1, user, pass) );
	        }
	        
			Long start = EPTime.GetTimeMs(activity,EPTime.LOC_UTC);
			
			library = new DefaultDownloadLibrary(activity,"Downloads.lib","");
			library.init(activity);
			
			Long end = EPTime.GetTimeMs(activity,EPTime.LOC_UTC);
			if (ApplicationData.EP_DEBUG) Log.i("ApplicationData","GetLibrary "+((end - start) * 1000)+" ms");
		}

		return library;
	}
	
	/**
	 * Uses the current context, which must already be set, and adds only the basic auth entry.
	 */
	public DownloadLibrary GetLibrary(String libraryLocation)
	{
		if (library == null) {
			Context context = GetCurrentContext();
	        String tmp1 = EPUtility.GenAuthParam1();
			String tmp2 = EPUtility.GenAuthParam2();
			epAuthList.add( new EPAuth("EP_AUTH_TYPE_BASIC", ApplicationData.Get(context).GetDomain(context), tmp1, tmp2) );
	        
			Long start = EPTime.GetTimeMs(context,EPTime.LOC_UTC);

			library = new DefaultDownloadLibrary(context,libraryLocation,"");
			library.init(context);
			
			Long end = EPTime.GetTimeMs(context,EPTime.LOC_UTC);
			if (ApplicationData.EP_DEBUG) Log.i("ApplicationData","GetLibrary "+((end - start) * 1000)+" ms");
		}

		return library;
	}

	/**
	 * Besides caching the images item, fills imageMap with each image's name and path the first
	 * time the item opens.
	 */
	public static ImagesXml GetImagesXml(Context context)
	{
		if (imagesXml == null)
		{
			if (manifest == null) {
				ManifestDownload tmp = GetManifestDownload(context,context.getPackageName());
				if (tmp == null) {
					if (EP_DEBUG) Log.e("ApplicationData","Unable to GetManifestDownload");
					return null;
				}
			}
			
			if (manifest != null) {
				imagesXml = (ImagesXml) manifest.GetItem("images");
				if (imagesXml != null && imagesXml.OpenFile(context)) {
					for (int idx=0;idx<imagesXml.GetNumSubItems(0);idx++)
					{
						imageMap.put(imagesXml.GetImageName(idx), imagesXml.GetImagePath(idx));
					}
					
					return imagesXml;
				} else {
					if (EP_DEBUG) Log.e("ApplicationData","Unable to retrieve images from manifest");
					return null;
				}
			}
			else {
				if (EP_DEBUG) Log.e("ApplicationData","manifest not set, call GetManifestDownload");
				return null;
			}
		}
		return imagesXml;
	}
	
	public static CategoriesXml GetCategoriesXml(Context context)
	{
		if (categoriesXml == null)
		{
			if (manifest == null) {
				ManifestDownload tmp = GetManifestDownload(context,context.getPackageName());
				if (tmp == null) {
					if (EP_DEBUG) Log.e("ApplicationData","Unable to GetManifestDownload");
					return null;
				}
			}
			
			if (manifest != null) {
				categoriesXml = (CategoriesXml) manifest.GetItem("categories");
				if (categoriesXml != null && categoriesXml.OpenFile(context)) {
					for (int idx=0;idx<categoriesXml.GetNumSubItems(0);idx++)
					{
						String tmpURL = categoriesXml.GetCategoryPath(idx);
						if (EPUtility.IsHTTP(tmpURL))
						{
							String img_name = "cat_bg_";
							img_name += categoriesXml.GetCategoryId(idx);
							img_name += ".png";
							imageMap.put(img_name, categoriesXml.GetCategoryPath(idx));
							
							img_name = "cat_bg_";
							img_name += categoriesXml.GetCategoryId(idx);
							img_name += "@2x.png";
							tmpURL = categoriesXml.GetCategoryPath(idx).replace(".png", "@2x.png");
							imageMap.put(img_name, tmpURL);
						}
					}
					
					return categoriesXml;
				} else {
					if (EP_DEBUG) Log.e("ApplicationData","Unable to retrieve categories from manifest");
					return null;
				}
			}
			else {
				if (EP_DEBUG) Log.e("ApplicationData","manifest not set, call GetManifestDownload");
				return null;
			}
		}
		return categoriesXml;
	}
	
	/**
	 * Opens notes.xml in the current local directory, creating an empty document if it can't be
	 * opened; the object is cached after that.
	 */
	public static NotesXml GetNotesXml(Context context)
	{
		if (notesXml == null)
		{
			String path = GetLocalPath(context,"");
			notesXml = new NotesXml(path+"/notes.xml");
			if (notesXml.OpenFile(context,path+"/notes.xml")) {
				return notesXml;
			} else {
				notesXml.Create();
				return notesXml;
			}
		}
		return notesXml;
	}
	
	/**
	 * Returns false when the file is missing or can't be deleted; a cached ContactsXml isn't
	 * cleared.
	 */
	public static boolean DeleteContactsXml(Context context) {
		File file = new File(GetContactsPath(context));
		return file.delete();
	}
	
	/**
	 * contacts.xml in the current local directory.
	 */
	public static String GetContactsPath(Context context) { return GetLocalPath(context,"contacts.xml"); }

	public static boolean ContactsXmlExists(Context context) {
		File file = new File(GetContactsPath(context));
		return file.exists();
	}
	
	/**
	 * Same open-or-create flow as GetNotesXml, for contacts.xml.
	 */
	public static ContactsXml GetContactsXml_Old(Context context)
	{
		if (contactsXml == null)
		{
			String path = GetLocalPath(context,"");
			contactsXml = new ContactsXml(path+"/contacts.xml");
			if (contactsXml.OpenFile(context,path+"/contacts.xml")) {
				return contactsXml;
			} else {
				contactsXml.Create();
				return contactsXml;
			}
		}
		return contactsXml;
	}
	
	/**
	 * Prefers the main manifest's defines item, building the manifest if needed and a context is
	 * given. When no defines object is obtained, it opens the bundled defines_0.xml instead. With
	 * a null context and no manifest, only the bundled copy is tried.
	 */
	public static DefinesXml GetDefinesXml(Context context)
	{
		if (definesXml == null)
		{
			//if manifest has not been set try to set it
			if (manifest == null && context != null) {
				ManifestDownload tmp = GetManifestDownload(context,context.getPackageName());
				if (tmp == null) {
					if (EP_DEBUG) Log.e("ApplicationData","Unable to GetManifestDownload");
					return null;
				}
			}
			
			if (manifest != null) {
				definesXml = (DefinesXml) manifest.GetItem("defines");
				if (definesXml != null) {
					if (definesXml.OpenFile(context)) {
						return definesXml;
					} else {
						if (EP_DEBUG) Log.e("ApplicationData","Unable to open defines xml file");
					}
				} else {
					if (EP_DEBUG) Log.e("ApplicationData","Unable to retrieve definesXml from manifest.GetItem");
				}
	        } else {
				if (EP_DEBUG) Log.e("ApplicationData","manifest not set, call GetManifestDownload");
	        }
			
			// Fall back to the bundled defines
			if (definesXml == null) {
				if (EP_DEBUG) Log.e("ApplicationData","Retrieving definesXml from raw");
				definesXml = new DefinesXml("./defines_0.xml","defines");
				definesXml.Open(context);
			}
		}
		return definesXml;
	}
	
	/**
	 * Returns the title of the first layout element whose activity equals activityStr, or of a
	 * LaunchURN element whose url equals it. Returns "" when none match or no layout is available.
	 */
	public static String GetLayoutTitle(Context context, String activityStr) {
		String ret = "";

		LayoutXml layoutXml = GetLayoutXml(context);
		if (layoutXml != null) {
			for(int l=0;l<layoutXml.GetNumSubItems(0);l++) {
				if (layoutXml.GetElem(l) != null && (layoutXml.GetElem(l).getAttribute("activity").equals(activityStr) || (layoutXml.GetElem(l).getAttribute("activity").equals("LaunchURN") && layoutXml.GetElem(l).getAttribute("url").equals(activityStr)))) {
					ret = layoutXml.GetElem(l).getAttribute("title");
					break;
				}
			}
		}
		return ret;
	}
	
	/**
	 * Writes into title[0], so the array needs at least one slot. It looks for the favorites
	 * LaunchURN element first, then falls back to the EmailNotes title. It returns true when a
	 * matching element was found or the fallback title is non-empty.
	 */
	public static boolean GetFavoritesTitle(Context context, String[] title) {
		boolean success = false;

		LayoutXml layoutXml = GetLayoutXml(context);
		if (layoutXml != null) {
			for(int l=0;l<layoutXml.GetNumSubItems(0);l++) {
				if (layoutXml.GetElem(l) != null && layoutXml.GetElem(l).getAttribute("activity").equals("LaunchURN") && layoutXml.GetElem(l).getAttribute("url").equals("urn:norbera:all:favorites::")) {
					title[0] = layoutXml.GetElem(l).getAttribute("title");
					success = true;
					break;
				}
			}
		}
		if (!success) {
			title[0] = ApplicationData.GetLayoutTitle(context,"EmailNotes");
			if (!title[0].equals("")) success = true;
		}
		return success;
	}
	
	/**
	 * With captions enabled, four activity names map straight to caption defines, and "Expo" and
	 * "Exhibitors" share one. Otherwise, or for other names, the layout title is used, then a
	 * localized default for Expo, Speakers, Members and Media, and "" for anything else.
	 */
	public static String GetActivityTitle(Context context, String activityStr) {
		if (GetDefine(context,"EP_ENABLE_CAPTIONS").equals("true"))
		{
			if (activityStr.equals("Expo") || activityStr.equals("Exhibitors")) return GetDefine(context,"EP_CAPTION_EXHIBITOR");
			if (activityStr.equals("Speakers")) return GetDefine(context,"EP_CAPTION_SPEAKER");
			if (activityStr.equals("Members")) return GetDefine(context,"EP_CAPTION_MEMBER");
			if (activityStr.equals("Media")) return GetDefine(context,"EP_CAPTION_MEDIA");
		}

		String ret = GetLayoutTitle(context,activityStr);
		if (!ret.equals("")) return ret;

		return activityStr.equals("Expo") ? EPLocal.GetString(45) :
			   activityStr.equals("Speakers") ? EPLocal.GetString(115) :
			   activityStr.equals("Members") ? EPLocal.GetString(60) :
			   activityStr.equals("Media") ? EPLocal.GetString(59) : "";
	}
	
	/**
	 * Returns the title of the first layout element whose url starts with urn, or "" when none
	 * does.
	 */
	public String GetLayoutTitleFromUrn(Context context, String urn) {

		LayoutXml layoutXml = GetLayoutXml(context);
		if (layoutXml != null) {
			for(int l=0;l<layoutXml.GetNumSubItems(0);l++) {
				if (layoutXml.GetElem(l) != null && layoutXml.GetElem(l).getAttribute("url").startsWith(urn)) {
					return (layoutXml.GetElem(l).getAttribute("title"));
				}
			}
		}
		return "";
	}
	
	/**
	 * Same pattern as GetDefinesXml, falling back to the bundled layout_0.xml.
	 */
	public static LayoutXml GetLayoutXml(Context context)
	{
		if (layoutXml == null)
		{
			//if manifest has not been set try to set it
			if (manifest == null) {
				ManifestDownload tmp = GetManifestDownload(context,context.getPackageName());
				if (tmp == null) {
					if (EP_DEBUG) Log.e("ApplicationData","Unable to GetManifestDownload");
					return null;
				}
			}
			
			if (manifest != null) {
				layoutXml = (LayoutXml) manifest.GetItem("layout");
				if (layoutXml != null) {
					if (layoutXml.OpenFile(context)) {
						return layoutXml;
					} else {
						if (EP_DEBUG) Log.e("ApplicationData","Unable to open layout xml file");
					}
				} else {
					if (EP_DEBUG) Log.e("ApplicationData","Unable to retrieve layoutXml from manifest.GetItem");
				}
	        } else {
				if (EP_DEBUG) Log.e("ApplicationData","manifest not set, call GetManifestDownload");
	        }
			
			// Fall back to the bundled layout
			if (layoutXml == null) {
				layoutXml = new LayoutXml("./layout_0.xml","layout");
				layoutXml.Open(context);
			}
		}
		return layoutXml;
	}
	
	/**
	 * Doesn't build the main manifest: without one, it goes straight to the bundled
	 * activity_0.xml.
	 */
	public static ActivityXml GetActivityXml(Context context)
	{
		if (activityXml == null)
		{
			if (manifest != null) {
				activityXml = (ActivityXml) manifest.GetItem("activity");
				if (activityXml != null) {
					if (activityXml.OpenFile(context)) {
						return activityXml;
					} else {
						if (EP_DEBUG) Log.e("ApplicationData","Unable to open activity xml file");
					}
				} else {
					if (EP_DEBUG) Log.e("ApplicationData","Unable to retrieve ActivityXml from manifest.GetItem");
				}
	        } else {
				if (EP_DEBUG) Log.e("ApplicationData","manifest not set, call GetManifestDownload");
	        }
			
			// Fall back to the bundled activity definitions
			if (activityXml == null) {
				activityXml = new ActivityXml("./activity_0.xml","activity");
				activityXml.Open(context);
			}
		}
		return activityXml;
	}
	
	
    /**
     * Requires the main manifest to exist, since it is read without a null check. A manifest item
     * of PNG type is returned, and an item of another type gives null. A name not in the manifest
     * is served from the dynamic list, where a new PngFile is created and registered on first
     * request.
     */
    public static PngFile GetPng(String name, Context context)
    {
        PngFile png = null;
        ManifestItem item = manifest.GetItem(name);

        // Does this png exist as an item in the manifest
        if (item != null)
        {
            if (item.GetType() == ManifestItem.ManifestType.ManifestTypePng)
            {
                png = (PngFile) item;
            }
        }
        else  // not in the manifest so check the dynamically added pngs
        {
            png = ApplicationData.GetFromPngList( name );
            if (png == null)
            {
            	// still not found so create a new one
                png = new PngFile(name);
                ApplicationData.GetPngList().add( png );
            }
        }
        return png;
    }
    
    /**
     * Creates or overwrites the file in the current local directory. Returns null when it can't be
     * opened, for example when the directory is missing; the caller closes the stream.
     */
    public static FileOutputStream OpenFileOutput(Context context, String filename)
    {
        FileOutputStream fos = null;
        try {
           fos = new FileOutputStream( new File( ApplicationData.GetLocalPath(context,filename) ) );    
        } catch (FileNotFoundException e){
        	if (EP_DEBUG) Log.e("ApplicationData","OpenFileOutput failed: "+filename+": "+e.getLocalizedMessage());
        } catch (SecurityException e) {
        	if (EP_DEBUG) Log.e("ApplicationData","OpenFileOutput SecurityException: "+filename+": "+e.getLocalizedMessage());
        }
        return fos;
    }
    
    /**
     * Same as OpenFileInput, using the cached current confid.
     */
    public static InputStream OpenFileInputStream(Context context, String fileName) {
    	return OpenFileInput(context,fileName);
    }
    
    /**
     * Takes an absolute path; returns null when the file doesn't exist.
     */
    public static InputStream OpenFileWithFullPathInputStream(Context context, String path) {
    	File file = new File(path);
    	FileInputStream fis = null;
    	try {
			fis = new FileInputStream(file);
		} catch (FileNotFoundException e) {
			if (EP_DEBUG) Log.e("ApplicationData","OpenFileWithFullPathInputStream failed: "+path);
		}
    	return fis;
    }


	/**
	 * getIdentifier returns 0 when the resource isn't found; the stored package name must be set.
	 */
	public static int GetResourceByName(String name, String type, Context context) {
		return context.getResources().getIdentifier(name, type, ApplicationData.packageName);
	}
	
    public static int GetResourceAnim(String name, Context context) {
        return context.getResources().getIdentifier(name, "anim", ApplicationData.packageName);
    }

    /**
     * Shows a toast for a missing id whatever the warning flag says, then returns 0.
     */
    public static int GetResourceId(String name, Context context)
    {
        int resID = context.getResources().getIdentifier(name, "id", ApplicationData.packageName);
        if (resID == 0) {
            Toast.makeText(context,"Resource Error, unable to find resource id: "+name,Toast.LENGTH_SHORT).show();
            resID=0;
        }
        return resID;
    }
    
    /**
     * Looks up "<package>:layout/<name>" using the context's package rather than the stored name,
     * and shows a toast when it is missing.
     */
    public static int GetLayoutResource(String name, Context context)
    {
        String resName = context.getPackageName()+":layout/";
        resName += name;
        int resID = context.getResources().getIdentifier(resName, null, null);
        if (resID == 0) {
            Toast.makeText(context,"Resource Error, unable to find resource layout: "+name,Toast.LENGTH_SHORT).show();
            resID=0;
        }
        return resID;
    }

    /**
     * decodeFile returns null for a missing or undecodable file; the warning toast shows only when
     * warnings are enabled.
     */
    public static Bitmap GetBitmapFromPath(String path, Context context) {
    	Bitmap bmp = BitmapFactory.decodeFile(path);
    	
    	if (bmp != null) {
    		return bmp;
    	} else {
            if (ApplicationData.Get(context).GetWarningMessagesEnabled()) Toast.makeText(context,"Assets Error, unable to find image: "+path,Toast.LENGTH_SHORT).show();
        }
        
        return null;
    }
    
    /**
     * Loads images/<name>.png from assets. The toast is wrapped, so a failure to show it is only
     * logged.
     */
    public static Bitmap GetBitmap(String name, Context context)
    {
        Bitmap bmp = EPUtility.CreateBitampFromAssets(context,"images/"+name+".png");
        
        if (bmp != null) {
        	return bmp;
        } else {
            if (ApplicationData.Get(context).GetWarningMessagesEnabled()) {
                try {
                    Toast.makeText(context,"Assets Error, unable to find image: images/"+name+".png",Toast.LENGTH_SHORT).show();
                } catch(Exception e) {
                	if (EP_DEBUG) Log.e("ApplicationData","Toast Exception: "+e.getLocalizedMessage());
                }
            }
        }
        
        return null;
    }

    /**
     * name is an asset path without extension; ".png" is appended.
     */
    public static Bitmap GetBitmapFromAssetImages(String name, Context context)
    {
        Bitmap bmp = null;

        bmp = EPUtility.CreateBitampFromAssets(context,name+".png");
        
        if (bmp != null) {
        	return bmp;
        } else {
            if (ApplicationData.Get(context).GetWarningMessagesEnabled()) Toast.makeText(context,"Assets Error, unable to find image: "+name+".png",Toast.LENGTH_SHORT).show();
        }
        
        return null;
    }
    
    /**
     * Loads event_images/<name>.png from assets.
     */
    public static Bitmap GetEventBitmap(String name, Context context)
    {
        Bitmap bmp = EPUtility.CreateBitampFromAssets(context,"event_images/"+name+".png");
        
        if (bmp != null) {
        	return bmp;
        } else {
            if (ApplicationData.Get(context).GetWarningMessagesEnabled()) Toast.makeText(context,"Assets Error, unable to find image: event_images/"+name+"_sta_p.png",Toast.LENGTH_SHORT).show();
        }
        
        return null;
    }

    /**
     * Loads event_static_images/<name>.png from assets.
     */
    public static Bitmap GetStaticEventBitmap(String name, Context context)
    {
        Bitmap bmp = EPUtility.CreateBitampFromAssets(context,"event_static_images/"+name+".png");
        
        if (bmp != null) {
        	return bmp;
        } else {
            if (ApplicationData.Get(context).GetWarningMessagesEnabled()) Toast.makeText(context,"Assets Error, unable to find image: event_static_images/"+name+"_sta_p.png",Toast.LENGTH_SHORT).show();
        }
        
        return null;
    }

    public static int GetDrawableResource(String name, Context context)
    {
        return GetDrawableResourceWithOptions(name,context,false);
    }
    
    /**
     * bSilent suppresses the warning toast; a result of 0 means not found.
     */
    public static int GetDrawableResourceWithOptions(String name, Context context, boolean bSilent)
    {
        String resName = context.getPackageName()+":drawable/";
        resName += name;
        int resID = context.getResources().getIdentifier(resName, null, null);
        if (resID == 0) {
        	if (ApplicationData.Get(context).GetWarningMessagesEnabled() && !bSilent) Toast.makeText(context,"Resource Error, unable to find resource: "+name,Toast.LENGTH_SHORT).show();
            resID=0;
        }
        return resID;
    }
    
    public static void SetLocationNotification(Activity activity, Intent notificationIntent, String notificationTag) {
    }
    
    public static void RemoveScheduledLocalNotification(Activity activity, String notificationTag) {
    }

	/**
	 * Builds iCalendar text from the user's scheduled session ids and, when bIncludePersonal is
	 * set, from personal schedule entries. It returns "" when there are neither. Personal entries
	 * come first, then sessions, and sessions not found in agendaTable are skipped. Every entry
	 * uses the current conference time, converted to UTC, as its stamp.
	 */
	public String CreateICS_FromSchedule(Context context, UserProfile userProfile, AgendaTable agendaTable, String user, String org, String conf, boolean verbose, boolean bIncludePersonal)
	{
		iCal ical = new iCal();
		ArrayList<String> sessionIdList = new ArrayList<String>();
		ArrayList<TableData> userProfileItemList = new ArrayList<TableData>();
		int num = userProfile.GetFieldArrayFromType("agenda", "schedule", sessionIdList);
		int numPersonalSched = 0;
		if (bIncludePersonal) {
			// Preallocates 50 empty items for GetItemArrayFromTable to fill.
			for (int idx=0;idx<50;idx++) {
				userProfileItemList.add(new UserProfileItem());
			}
			numPersonalSched = userProfile.GetItemArrayFromTable("pschedule", userProfileItemList);
		}
		
		if (num == 0 && numPersonalSched == 0) {
			return "";
		}
		
		String ics = ical.WriteICS_Header("2", org);
		
		if (bIncludePersonal) {
			for (int idx=0;idx<numPersonalSched;idx++) {
				UserProfileItem item = (UserProfileItem) userProfileItemList.get(idx);
				// With type D, tid S and idx E, the uid is "PSCHED:DSE", the start is "D S" and
				// the end is "D E".
				String uid = "PSCHED:";
				uid += item.GetType();
				uid += item.GetTid();
				uid += item.GetIdx();
				// personal schedule entries keep the date in type, start in tid and end in idx
				String date = item.GetType();
				String timeStart = date+" "+item.GetTid();
				String timeEnd = date+" "+item.GetIdx();
				String gmtStamp = EPUtility.GetUTCFromDateTime2(context, EPTime.GetDateTime(context, EPTime.LOC_CONF, EPTime.FORMAT_YYYY_MM_DD_HH_MM_SS));
				String gmtStart = EPUtility.GetUTCFromDateTime2(context, timeStart);
				String gmtEnd = EPUtility.GetUTCFromDateTime2(context, timeEnd);
				ics += ical.WriteICS_Entry(org, uid, conf, user, gmtStamp, gmtStart, gmtEnd, "", "", item.GetVal(), "", "");
			}
		}
		
		for (int idx=0;idx<num;idx++) {
			AgendaData agendaData = new AgendaData();
			String uid = sessionIdList.get(idx);
			if (agendaTable.GetTableData(uid, agendaData)) {
				String date = agendaData.GetDate();
				String timeStart = date+" "+agendaData.GetStart();
				String timeEnd = date+" "+agendaData.GetStop();
				String speakerId = agendaData.GetSpeaker(0);
				String location = agendaData.GetLocation();
				String gmtStamp = EPUtility.GetUTCFromDateTime2(context, EPTime.GetDateTime(context, EPTime.LOC_CONF, EPTime.FORMAT_YYYY_MM_DD_HH_MM_SS));
				String gmtStart = EPUtility.GetUTCFromDateTime2(context, timeStart);
				String gmtEnd = EPUtility.GetUTCFromDateTime2(context, timeEnd);
				// Verbose entries add the title and description, with real newlines written as a
				// backslash followed by n; otherwise both are left empty.
				if (verbose) {
					String desc = agendaData.GetDesc().replace("\n", "\\n");
					ics += ical.WriteICS_Entry(org, uid, conf, user, gmtStamp, gmtStart, gmtEnd, speakerId, "", agendaData.GetTitle(), location, desc);
				} else {
					ics += ical.WriteICS_Entry(org, uid, conf, user, gmtStamp, gmtStart, gmtEnd, speakerId, "", "", location, "");
				}
			}
		}
		
		ics += ical.WriteICS_Footer();
		
		if (EP_DEBUG) Log.i("iCal", ics);
		
		return ics;
	}

	/**
	 * Opens the app-wide read/write database once per instance. When the file is newly created, it
	 * creates the mediaext table, its mediaicon index and three metadata index tables. Creation
	 * failures are only logged.
	 */
	public NorbeRaDatabase GetReadWriteDatabase(Context context)
	{
		if (readwrite_database == null) {
			readwrite_database = new NorbeRaDatabase(null, "norbera.db", false);
			if (readwrite_database.OpenFile(context)) {
				if (readwrite_database.Created()) {
					if (EP_DEBUG) Log.i("ApplicationData","NorbeRa db created successfully");
					
					String query = "CREATE TABLE mediaext (";
					query += "confid      varchar(20)   NOT NULL,";
					// This 20-character mediaid size matches the truncation GetTable applies to
					// longer ids.
					query += "mediaid     varchar(20)   NOT NULL,";
					query += "name        varchar(250)  NOT NULL,";
					query += "starttime   varchar(25)   NOT NULL,";
					query += "endtime     varchar(25)   NOT NULL,";
					query += "description varchar(8000) NOT NULL,";
					query += "mediatype   varchar(100)  NOT NULL,";
					query += "mediaurl    varchar(300)  NOT NULL,";
					query += "mediaimg    varchar(200)  NOT NULL,";
					query += "mediaicon   varchar(200)  NOT NULL,";
					query += "position    integer       DEFAULT 0,";
					query += "active      varchar(200)  DEFAULT 1,";
					query += "color       varchar(10)   NOT NULL,";
					query += "height      varchar(10)   NOT NULL,";
					query += "width       varchar(10)   NOT NULL,";
					query += "edited      integer       DEFAULT 0,";
					query += "added       integer       DEFAULT 0,";
					// Rows are unique per confid, mediaid and mediaicon, so the same media id may
					// appear with several icons.
					query += "PRIMARY KEY (confid, mediaid, mediaicon)";
					query += ")";
					if (readwrite_database.ExecQuery(query)) {
						if (EP_DEBUG) Log.i("ApplcationData","NorbeRaDB (read/write): media table created successfully");
					} else {
						if (EP_DEBUG) Log.i("ApplcationData","NorbeRaDB (read/write): media table create failed");
					}
					
					query = "CREATE INDEX mediaext_mediaicon on mediaext (mediaicon);";
					if (readwrite_database.ExecQuery(query)) {
						if (EP_DEBUG) Log.i("ApplcationData","NorbeRaDB (read/write): media index created successfully");
					} else {
						if (EP_DEBUG) Log.i("ApplcationData","NorbeRaDB (read/write): media index create failed");
					}
					
					query = "CREATE TABLE mediaext_metadata1_index (";
					query += "confid      varchar(20)   NOT NULL,";
					query += "mediaid     varchar(20)   NOT NULL,";
					query += "metaid1     varchar(20)  NOT NULL,";
					query += "PRIMARY KEY (confid, mediaid, metaid1)";
					query += ")";
					if (readwrite_database.ExecQuery(query)) {
						if (EP_DEBUG) Log.i("ApplcationData","NorbeRaDB (read/write): mediaext_metadata1_index table created successfully");
					} else {
						if (EP_DEBUG) Log.i("ApplcationData","NorbeRaDB (read/write): mediaext_metadata1_index table create failed");
					}
					
					query = "CREATE TABLE mediaext_metadata2_index (";
					query += "confid      varchar(20)   NOT NULL,";
					query += "mediaid     varchar(20)   NOT NULL,";
					query += "metaid2     varchar(20)  NOT NULL,";
					query += "PRIMARY KEY (confid, mediaid, metaid2)";
					query += ")";
					if (readwrite_database.ExecQuery(query)) {
						if (EP_DEBUG) Log.i("ApplcationData","NorbeRaDB (read/write): mediaext_metadata2_index table created successfully");
					} else {
						if (EP_DEBUG) Log.i("ApplcationData","NorbeRaDB (read/write): mediaext_metadata2_index table create failed");
					}
					
					query = "CREATE TABLE mediaext_metadata3_index (";
					query += "confid      varchar(20)   NOT NULL,";
					query += "mediaid     varchar(20)   NOT NULL,";
					query += "metaid3     varchar(20)  NOT NULL,";
					query += "PRIMARY KEY (confid, mediaid, metaid3)";
					query += ")";
					if (readwrite_database.ExecQuery(query)) {
						if (EP_DEBUG) Log.i("ApplcationData","NorbeRaDB (read/write): mediaext_metadata3_index table created successfully");
					} else {
						if (EP_DEBUG) Log.i("ApplcationData","NorbeRaDB (read/write): mediaext_metadata3_index table create failed");
					}
				}
			} else {
				if (EP_DEBUG) Log.e("ApplicationData","Read Write db failed to open successfully");
			}
		}
		return readwrite_database;
	}

	/**
	 * Creates the manager once and runs OnStartup only then; later calls just rebind the activity
	 * and handler.
	 */
	public JournalManager GetJournalManager(Activity activity, JournalManagerHandler handler)
	{
		if (journalManager == null) {
			journalManager = new JournalManager("mediaext");
			journalManager.SetActivity(activity);
			journalManager.SetHandler(handler);
			journalManager.OnStartup();
		} else {
			journalManager.SetActivity(activity);
			journalManager.SetHandler(handler);
		}
		return journalManager;
	}

	// Builds a 16 byte AES key from the interleaved SHA1 digests of two seeds
	public static SecretKeySpec EncryptionKey()
	{
		// Interleaves the two digest strings character by character (q0 r0 q1 r1 ...) and keeps
		// the first 16 bytes of that string, in the platform default charset, as a 128-bit AES
		// key. For ASCII text those are the first 8 characters of each digest. The loop runs over
		// the first digest's length, so the second must be at least as long.
		String query = EPUtility.SHA1("<ENCRYPTION_SEED_1>");
		String response = EPUtility.SHA1("<ENCRYPTION_SEED_2>");
		String interleaved = "";
		for (int i=0;i<query.length();i++) {
			interleaved = interleaved.concat(String.valueOf(query.charAt(i)));
			interleaved = interleaved.concat(String.valueOf(response.charAt(i)));
		}
		byte[] bytes = new byte[16];
		for (int i=0;i<16;i++) {
			bytes[i] = interleaved.getBytes()[i];
		}
		return new SecretKeySpec(bytes, "AES");
	}

	/**
	 * Finds sessions running at the same time as agendaData and keeps those held at a nearby
	 * location other than its own, putting their ids into one group, nearMeList[0]. It returns the
	 * number of groups in nearMeList, so 0 or 1 when it starts empty. The agenda table must be
	 * available, and agendaDataList receives the concurrent sessions.
	 */
	public static int GetNearMeList(Context context, AgendaData agendaData, ArrayList<TableData> agendaDataList, String uid, List<List<String>> nearMeList)
	{
		AgendaTable agendaTable = (AgendaTable) GetTable(context, "agenda");
		int num = agendaTable.SearchConcurrentTimeCount(agendaData.GetDate(), agendaData.GetStart(), agendaData.GetStop(), false);
		// The count is fetched first so the list holds enough empty items for SearchConcurrentTime
		// to fill.
		for (int idx=0;idx<num;idx++) {
			agendaDataList.add(new AgendaData());
		}
		agendaTable.SearchConcurrentTime(agendaData.GetDate(), agendaData.GetStart(), agendaData.GetStop(), agendaDataList, true);
		
		// One-element array that GetLocationsNearby fills as an out parameter.
		Integer[] mapIndex = new Integer[1];
		String loc = agendaData.GetLocation();
		ArrayList<String> locList = new ArrayList<String>();
		MapsXml mapXml = GetMapsXml(context);
		if (mapXml != null) {
			if (EP_DEBUG) Log.i("AgendaNearMeActivity","loc="+loc+" mapIndex="+mapIndex[0]+"locList="+locList);
			if (mapXml.GetLocationsNearby(loc, mapIndex, locList) > 0) {
				for (int l=0;l<locList.size();l++) {
					for (int e=0;e<agendaDataList.size();e++) {
						AgendaData concurrentData = (AgendaData) agendaDataList.get(e);
						String agendaLocation = concurrentData.GetLocation();
						// Skips the session's own location, and a concurrent session with no
						// location never matches.
						if (!loc.equals(locList.get(l)) && agendaLocation != null && agendaLocation.equals(locList.get(l))) {
							if (nearMeList.size() == 0) {
								nearMeList.add(new ArrayList<String>());
							}
							nearMeList.get(0).add(concurrentData.GetId());
						}
					}
				}
			}
		}
		return nearMeList.size();
	}

	/**
	 * Created and started once; Get also calls this on first construction.
	 */
	public static BackgroundManager GetBGMgr(Context context)
	{
		if (backgroundMgr == null) {
			backgroundMgr = new BackgroundManager(context);
			backgroundMgr.Run(context);
		}
		return backgroundMgr;
	}

	/**
	 * Lazy singletons; of these managers, only the alert data manager uses the context.
	 */
	public static AlertDataMgr GetAlertDataManager(Context context)
	{
		if (alertDataMgr == null) {
			alertDataMgr = new AlertDataMgr(context);
		}
		return alertDataMgr;
	}

	public static EPConnectDataMgr GetEPConnectDataManager()
	{
		if (epConnectDataMgr == null) {
			epConnectDataMgr = new EPConnectDataMgr();
		}
		return epConnectDataMgr;
	}

	public static AlertNotificationMgr GetAlertNotificationMgr(Context context)
	{
		if (alertNotMgr == null) {
			alertNotMgr = new AlertNotificationMgr();
		}
		return alertNotMgr;
	}

	public static AgendaNotificationMgr GetAgendaNotificationMgr(Context context)
	{
		if (agendaNotMgr == null) {
			agendaNotMgr = new AgendaNotificationMgr();
		}
		return agendaNotMgr;
	}

	public static MessageNotificationMgr GetMessageNotificationMgr(Context context)
	{
		if (messageNotMgr == null) {
			messageNotMgr = new MessageNotificationMgr();
		}
		return messageNotMgr;
	}

	/**
	 * Returns nothing until GetTable("agenda") has created the table. With days present, the list
	 * holds a morning range and an afternoon range first, then each day's date, so 3 days give 5
	 * entries; GetAgendaDayDisplayList builds labels at the same indexes.
	 */
	public static void GetAgendaDayValueList(ArrayList<String> agendaDayList)
	{
		agendaDayList.clear();
		if (agendaTable != null) {
			int numDays = agendaTable.GetNumDays();
			if (numDays != 0) {
				// morning and afternoon time ranges come before the days
				agendaDayList.add("00:00##-##11:59:59");
				agendaDayList.add("12:00##-##23:59:59");
				for (int idx=0;idx<agendaTable.GetNumDays();idx++) {
					agendaDayList.add(agendaTable.GetDayDate(idx));
				}
			}
		}
	}

	/**
	 * Builds labels that match GetAgendaDayValueList index for index: two localized range names,
	 * then each date formatted with the current context.
	 */
	public static void GetAgendaDayDisplayList(ArrayList<String> agendaDayList)
	{
		agendaDayList.clear();
		if (agendaTable != null) {
			int numDays = agendaTable.GetNumDays();
			if (numDays != 0) {
				agendaDayList.add(EPLocal.GetString(505));
				agendaDayList.add(EPLocal.GetString(506));
				for (int idx=0;idx<agendaTable.GetNumDays();idx++) {
					agendaDayList.add(EPUtility.ConvertDateToDayOfWeekPlusShortDate(GetCurrentContext(), agendaTable.GetDayDate(idx)));
				}
			}
		}
	}

	/**
	 * Creates and stores an empty set on the first request for a table.
	 */
	public static SelectorSet GetSearchSelectorSet(String tableName)
	{
		if (!searchSelectorMap.containsKey(tableName)) {
			searchSelectorMap.put(tableName, new SelectorSet());
		}
		return searchSelectorMap.get(tableName);
	}

	/**
	 * Replaces the set only for a table already requested through GetSearchSelectorSet; otherwise
	 * the call has no effect.
	 */
	public static void SetSearchSelectorSet(String tableName, SelectorSet selectorSet)
	{
		if (searchSelectorMap.containsKey(tableName)) {
			searchSelectorMap.put(tableName, selectorSet);
		}
	}

}
