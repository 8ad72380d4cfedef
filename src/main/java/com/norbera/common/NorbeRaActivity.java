/*
 * Serves as the common base activity for the app's screens, choosing at onCreate from intent
 * extras whether to build the root tab bar, an overflow list, or a view described by XML activity
 * definitions. CreateIntent, BuildIntent and SetIntentClassName build navigation intents from the
 * layout XML and the activity definitions. Results flow back up the chain of started screens as
 * EP_RESULT_* codes until a root instance acts on them. Static fields hold tab counts, density and
 * screen size shared by every instance. On the root, Handlers chain splash, login or password
 * checks and a sponsor logo, while onResume and onPause pair a manifest-update receiver.
 */
package com.norbera.common;

import android.app.Activity;
import android.app.ActivityGroup;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TabHost;
import android.widget.TabWidget;
import android.widget.Toast;

import com.norbera.unittest.UnitTestActivity;
import com.google.analytics.tracking.android.EasyTracker;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;

/**
 * Subclasses supply the abstract hooks. As an ActivityGroup it can run child activities inside its
 * TabHost, and as the click listener of the tab indicators and dialog buttons it receives their
 * taps in onClick.
 */
public abstract class NorbeRaActivity extends ActivityGroup implements TabHost.TabContentFactory, View.OnClickListener, DefinesSlideViewHandler
{
   /**
    * Message codes for splashHandler; the start-up sequence goes STARTSPLASH, then STOPSPLASH,
    * then the logo codes below.
    */
   private static final int STARTSPLASH           = 10 ;
   private static final int STOPSPLASH            = 11 ;
   /**
    * Message codes for appPasswordHandler, which drives the password dialog, its network check and
    * shutdown.
    */
   private static final int GETPASSWORD           = 101;
   private static final int TESTPASSWORD          = 102;
   private static final int SHUTDOWN              = 103;
   private static final int RESET_AND_SHUTDOWN    = 104;
   
   /**
    * Logo codes follow STOPSPLASH on splashHandler: STARTLOGO shows the sponsor image and STOPLOGO
    * removes the splash view.
    */
   private static final int STARTLOGO             = 12 ;
   private static final int STOPLOGO              = 13 ;
   
   /**
    * Milliseconds from STARTSPLASH to STOPSPLASH, and also the retry delay while unpacking or
    * waiting for authentication.
    */
   private static final long SPLASHTIME           = 5500;
   
   /**
    * Milliseconds the sponsor logo stays on screen before STOPLOGO.
    */
   private static final long LOGOTIME             = 3000;
   
   /**
    * Result codes set with setResult and read in onActivityResult; a non-root screen forwards
    * EXIT, RESTART and back-to-menu codes to its parent by setting the same result and finishing.
    */
   public static final int EP_RESULT_EXIT         = 10;
   public static final int EP_RESULT_BACK_TO_MENU = 11;
   public static final int EP_RESULT_NORMAL       = 12;
   public static final int EP_RESULT_RESTART      = 13;
   public static final int EP_RESULT_FIRST_TAB    = 14;
   public static final int EP_CRASH_EMAIL         = 15;
   /**
    * Base for menu result codes: a result of EP_MENU_BUTTON plus n asks the root to switch to
    * layout item n, so 103 means item 3. The overflow ListView also uses it as its view id.
    */
   public static final int EP_MENU_BUTTON         = 100;
   
   /**
    * Values of resolutionSetting; AdjustAndSetBannerImage picks the banner image name from them.
    */
   public static final int NORMAL_PORTRAIT        = 0;
   public static final int NORMAL_LANDSCAPE       = 1;
   public static final int HIGH_PORTRAIT          = 2;
   public static final int HIGH_LANDSCAPE         = 3;
   
   /**
    * Static and shared by all instances: CreateTabs sets maxTabs to 5, or 7 on wide screens,
    * capped at the layout item count. CreateList, CreateInternalIntent and SwitchToTab rely on it
    * to map overflow positions to layout indices.
    */
   public static int maxTabs = 0;
   public static int iDensity = 0;
   public static boolean bHighDensity = false;
   public static boolean bLandscape = false;
   /**
    * Written by GetOrientation; the width fields hold the shorter screen side in either
    * orientation.
    */
   public static int screenWidth = 320;
   public static int screenHeight = 480;
   public static int nominalWidth = 320;
   public static int nominalHeight = 480;
   public static int resolutionSetting = 0;
   /**
    * SharedPreferences file holding one boolean per hint id for DidYouKnow.
    */
   public static final String PREFS_NAME = "DidYouKnowPrefs";
   protected String urn = "";
   /**
    * When bLaunchUrn is set, the STARTLOGO step launches launchUrn while the sponsor image shows.
    */
   protected String launchUrn = "";
   protected boolean bLaunchUrn = false;
   public ImageView bannerImgView = null;
   public LinearLayout bannerLayout = null;
   /**
    * Created once by CreateProgressBar and reused by later calls.
    */
   protected ProgressDialog progressBar = null;
   /**
    * Static guard checked before a login or password prompt starts, so STOPSPLASH firing again
    * does not start a second prompt from any instance.
    */
   protected static boolean appPasswordAuthRunning = false;
   
   private ImageView splashImageView = null;
   protected ManifestDownload manifest = null;
   /**
    * While true, STOPSPLASH keeps rescheduling itself and onResume skips
    * ApplicationData.GetDatabase.
    */
   protected boolean unpackingManifest = false;
   
   /**
    * Set from intent extras in onCreate. SetupActivity tests bTabs, then bList, then bDefine, so
    * the first true flag wins. bRoot marks a top-level screen and changes how back, results and
    * menu items are handled.
    */
   protected boolean bTabs = false;
   protected boolean bList = false;
   protected boolean bDefine = false;
   protected boolean bRoot = false;
   protected boolean bBase = false;
   protected static int lastTab = 0;
   /**
    * Tab selected when CreateTabs builds the TabHost.
    */
   protected static int curTab = 0;
   /**
    * Created only on the tab path and null on other screens, which is why SetTab checks it.
    */
   protected TabHost tabHost = null;
   protected String name = "";
   /**
    * Names of the activity definition and of its base definition, looked up by GetActivity and
    * GetBaseActivity; they become null when the starting intent lacks the extra.
    */
   protected String activityName = "";
   protected String baseActivityName = "";
   protected boolean bSegment = false;
   protected static int lastSeg = 0;
   protected static int curSeg = 0;
   protected int layoutIndex = 0;
   
   /**
    * Definitions resolved in SetupActivity; when the base definition exists, its view is used
    * instead of the activity's own.
    */
   protected DefinesActivity activity = null;
   protected DefinesActivity baseActivity = null;

   protected NorbeRaActivityReceiver receiver = null;
   /**
    * Manifest-update receiver, registered in onResume and unregistered and cleared in onPause.
    */
   protected BroadcastReceiver broadcastReceiver = null;
   protected BroadcastReceiver br_close = null;
   /**
    * When a subclass sets it, onResume registers it with the current manifest download and onPause
    * unregisters it; its progress indicator is cleared at both points.
    */
   protected DefinesTitleButtonHeaderView resultsHeaderView = null;
   protected DefinesView definesView = null;
   /**
    * Result intent from the search overlay, kept so SearchOverlayItemSelected can read its table
    * and bPost extras.
    */
   private Intent overlayResult = null;
   
   /**
    * Subclass hooks: BeforeActivityCreated returning false finishes the screen before any view is
    * built. HasHandler and SetHandler let a subclass wrap or supply the DefinesView on the define
    * path. BuildActivityAfterViewsCreated runs last in SetupActivity, and a false return is only
    * logged.
    */
   abstract protected boolean HasHandler();
   abstract protected DefinesView SetHandler(DefinesView defineView);
   abstract protected boolean BuildActivityAfterViewsCreated();
   abstract protected boolean BeforeActivityCreated(Bundle savedInstanceState);
   
   /**
    * Root container of the tab screen: the TabHost goes in first and the splash image is drawn on
    * top of it.
    */
   private RelativeLayout relLayout ; 
   
   public AlertDialog alertDialogNoWifi = null;
   
   /**
    * Back on a root screen asks for confirmation before exiting the app with EP_RESULT_EXIT; on a
    * non-root screen without tabs it finishes with EP_RESULT_NORMAL. Menu and search depend on the
    * app password state: while a password is still required, either key finishes the screen with
    * EP_RESULT_EXIT.
    */
   @Override
   public boolean onKeyDown(int keyCode, KeyEvent event) {
      if (keyCode == KeyEvent.KEYCODE_BACK) {
         if( bRoot ) {
            AlertDialog.Builder builder = new AlertDialog.Builder( this );
            builder.setMessage( EPLocal.GetString( 224 ) )
                  .setCancelable( false )
                  .setPositiveButton( EPLocal.GetString( 82 ), 
                        new DialogInterface.OnClickListener() {
                           @Override
                           public void onClick(DialogInterface dialog, int id) {
                              // The parent reads EP_RESULT_EXIT in onActivityResult and exits too,
                              // so the whole chain of screens closes.
                              setResult( NorbeRaActivity.EP_RESULT_EXIT );
                              finish();
                           }
                        } )
                  .setNegativeButton( "Cancel", new DialogInterface.OnClickListener() {
                     @Override
                     public void onClick( DialogInterface dialog, int id ) {
                        dialog.dismiss();
                     }
                  } );
            AlertDialog alert = builder.create();
            alert.show();
         }
         else if( !bTabs ) {
            setResult( NorbeRaActivity.EP_RESULT_NORMAL );
            finish();
         }
      }
      else if( keyCode == KeyEvent.KEYCODE_HOME ) {
         setResult( NorbeRaActivity.EP_RESULT_BACK_TO_MENU );
         finish();
      }
      else if( keyCode == KeyEvent.KEYCODE_MENU ) {
         Context context = getBaseContext();
         // When the app is authenticated or the password is disabled, false is returned so the
         // menu key is not consumed here.
         if( ApplicationData.GetSettingBool( "urn:norbera:udent:app_auth", context ) 
               || ApplicationData.GetDefine( this, "EP_APP_PW_SETTING" ).equals( "Disabled" ) ) {
            return false;
         }
         setResult( NorbeRaActivity.EP_RESULT_EXIT );
         finish();
         return true;
      }
      else if( keyCode == KeyEvent.KEYCODE_SEARCH ) {
         Context context = getBaseContext();
         // The search key mirrors the menu gate: the search screen opens only once the password
         // check no longer applies.
         if( !ApplicationData.GetSettingBool( "urn:norbera:udent:app_auth", context ) 
               && !ApplicationData.GetDefine( this, "EP_APP_PW_SETTING" ).equals( "Disabled" ) ) {
            setResult( NorbeRaActivity.EP_RESULT_EXIT );
            finish();
            return true;
         }
         NorbeRaLaunchFactory.LaunchSearchActivity( this, "", null );
         return true;
      }
      return false;
   }
   
   /**
    * When EP_HIDE_DID_YOU_KNOW is set, shows msg as a long toast once per idStr and records the id
    * in PREFS_NAME. Returns false only when that flag is set and idStr was already recorded;
    * returns true otherwise, including when the flag is off and nothing is shown.
    */
   public static boolean DidYouKnow( Context context, String idStr, String msg )
   {
     boolean didYouKnowWasNotShown = true;
     if( ApplicationData.Get( context ).EP_HIDE_DID_YOU_KNOW ) {
        SharedPreferences settings = context.getSharedPreferences( PREFS_NAME, Context.MODE_PRIVATE );
        boolean didYouKnow = settings.getBoolean( idStr, false );
        if( !didYouKnow ) {
           Toast.makeText( context, msg, Toast.LENGTH_LONG ).show();
           // commit writes synchronously, so the id is stored before the method returns.
           SharedPreferences.Editor editor = settings.edit();
           editor.putBoolean( idStr, true );
           editor.commit();
        }
        else {
           didYouKnowWasNotShown = false;
        }
     }
     return didYouKnowWasNotShown;
   }
   
   /**
    * Maps a screen type name to the activity class to launch, sets it on the given intent and
    * returns that intent; unknown names fall back to WebActivity. About, AtivInfo and Settings
    * instead return a new full-screen web intent from NorbeRaLaunchFactory, so extras already on
    * the passed intent do not reach that screen. activity may be null, and then the Web types get
    * an empty url.
    */
   private static Intent SetIntentClassName( Intent intent, String name, DefinesActivity activity, Context context )
   {
      if( name.equals( "Activity" ) ) {
         intent.setClass( context, URNActivity.class );
      }
      else if( name.equals( "Web" ) ) {
         // Web passes the definition's url attribute plus fixed zoom and progress extras to
         // WebActivity; Web2 passes only the url.
         String url = ( activity != null ) ? activity.GetAttr( "url" ) : "";
         intent.putExtra( "url", url );
         intent.putExtra( "zoom", "50" );
         intent.putExtra( "progOn", "true" );
         intent.setClass( context, WebActivity.class );
      }
      else if( name.equals( "Web2" ) ) {
         String url = ( activity != null ) ? activity.GetAttr( "url" ) : "";
         intent.putExtra( "url", url );
         intent.setClass( context, BaseWebViewActivity.class );
      }
      else if( name.equals( "Media" ) ) {
         intent.setClass( context, SlidesListActivity.class );
      }
      else if( name.equals( "Slides" ) ) {
         intent.setClass( context, SlidesActivity.class );
      }
      else if( name.equals( "Seg" ) ) {
         intent.setClass( context, NorbeRaSegmentActivity.class );
      }
      else if( name.equals( "About" ) ) {
         intent = NorbeRaLaunchFactory.CreateEPWebIntentFullScreen( context, "urn:norbera:all:webview:link:about.html", "" );
      }
      else if( name.equals( "Network" ) ) {
         intent.setClass( context, NetworkActivity.class );
      }
      else if( name.equals( "Messaging" ) || name.equals( "EPMessaging" ) ) {
         intent.setClass( context, EPMessagingActivity.class );
      }
      else if( name.equals( "Commenting" ) || name.equals( "EPCommenting" ) ) {
         intent.setClass( context, EPCommentingActivity.class );
      }
      else if( name.equals( "AtivInfo" ) ) {
         intent = NorbeRaLaunchFactory.CreateEPWebIntentFullScreen( context, "urn:norbera:all:webview:link:about.html", "" );
      }
      else if( name.equals( "QR" ) ) {
         intent.setClass( context, QRHistoryActivity.class );
      }
      else if( name.equals( "QRSend" ) ) {
         intent.setClass( context, QRSendActivity.class );
      }
      else if( name.equals( "Share" ) ) {
         intent.setClass( context, ShareContactActivity.class );
      }
      else if( name.equals( "ShareMedia" ) ) {
         intent.setClass( context, ShareActivity.class );
      }
      else if( name.equals( "Contacts" ) ) {
         intent.setClass( context, ContactListActivity.class );
      }
      else if( name.equals( "Search" ) ) {
         intent.setClass( context, GlobalSearchActivity.class );
      }
      else if( name.equals( "Expo" ) ) {
         intent.setClass( context, ExhibitorListViewActivity.class );
      }
      else if( name.equals( "Exhibitor" ) ) {
         intent.setClass( context, ExhibitorViewActivity.class );
      }
      else if( name.equals( "EmailNotes" ) ) {
         intent.setClass( context, EmailNotesActivity.class );
      }
      else if( name.equals( "Speakers" ) ) {
         intent.setClass( context, SpeakerListViewActivity.class );
      }
      else if( name.equals( "Members" ) ) {
         intent.setClass( context, MemberListViewActivity.class );
      }
      else if( name.equals( "LibraryTestList" ) ) {
         intent.setClass( context, LibraryTestListViewActivity.class );
      }
      else if( name.equals( "XmlTestList" ) ) {
         intent.setClass( context, XmlTestListViewActivity.class );
      }
      else if( name.equals( "Speaker" ) ) {
         intent.setClass( context, SpeakerViewActivity.class );
      }
      else if( name.equals( "AgendaCategories" ) ) {
         intent.setClass( context, AgendaCategoriesActivity.class );
      }
      else if( name.equals( "Agenda" ) ) {
         intent.setClass( context, AgendaCategoriesActivity.class );
      }
      else if( name.equals( "Schedule" ) ) {
         intent.setClass( context, DayScheduleActivity.class );
      }
      else if( name.equals( "Now" ) ) {
         intent.setClass( context, NowActivity.class );
      }
      else if( name.equals( "Maps" ) ) {
         intent.setClass( context, MapsActivity.class );
      }
      else if( name.equals( "AgendaCategory" ) ) {
         intent.setClass( context, AgendaCategoryViewActivity.class );
      }
      else if( name.equals( "AgendaNearMe" ) ) {
         intent.setClass( context, AgendaNearMeActivity.class );
      }
      else if( name.equals( "Session" ) ) {
         intent.setClass( context, SessionViewActivity.class );
      }
      else if( name.equals( "Twitter2" ) ) {
         intent.setClass( context, TwitterWebActivity.class );
      }
      else if( name.equals( "TweetActivity" ) ) {
         intent.setClass( context, TweetActivity.class );
      }
      else if( name.equals( "Settings" ) ) {
         // Builds with one-sign-on enabled get a different settings page; the check is a plain
         // string compare with true.
         if( ApplicationData.GetDefine( context, "EP_ONE_SIGN_ON_ENABLED" ).equals( "true" ) ) { 
            intent = NorbeRaLaunchFactory.CreateEPWebIntentFullScreen( context, "urn:norbera:all:webview:link:oso_settings.html", "" );
         }
         else {
            intent = NorbeRaLaunchFactory.CreateEPWebIntentFullScreen( context, "urn:norbera:all:webview:link:page_settings.html", "" );
         }
      }
      else if( name.equals( "EventSelection" ) ) {
         intent.setClass( context, EventSelectionActivity.class );
      }
      else if( name.equals( "EventDetail" ) ) {
         intent.setClass( context, EventDetailActivity.class );
      }
      else if( name.equals( "EventFind" ) ) {
         intent.setClass( context, EventFindActivity.class );
      }
      else if( name.equals( "UnitTest" ) ) {
         intent.setClass( context, UnitTestActivity.class );
      }
      else if( name.equals( "Journal" ) ) {
         intent.setClass( context, JournalActivity.class );
      }
      else if( name.equals( "Issue" ) ) {
         intent.setClass( context, IssueActivity.class );
      }
      else {
         // Default case, logged only in debug builds.
         if( ApplicationData.EP_DEBUG ) {
            Log.i( "NorbeRaActivity", "SetIntentClassName: Default-Web" );
         }
         intent.setClass( context, WebActivity.class );
      }
      
      return intent;
   }

   /**
    * Layout items with no activity of their own open NorbeRaTabActivity, which receives the item
    * index as layoutIndex.
    */
   public static Intent CreateSegmentIntent( Context context, int layoutIndex )
   {
      Intent intent = new Intent();
      intent.putExtra( "layoutIndex", layoutIndex );
      intent.setClass( context, NorbeRaTabActivity.class );
      return intent;
   }
  
   /**
    * Resolves activityToCreate in the activity definitions and returns the intent from
    * SetIntentClassName, or null when the definition or its base is missing. A definition with an
    * empty activity attribute launches by its own name; otherwise the class comes from the base
    * definition's name, which is also passed as baseActivityName. For example, a definition whose
    * activity is Expo opens ExhibitorListViewActivity with baseActivityName Expo.
    */
   private static Intent BuildIntent( String activityToCreate, DefinesActivityList activityList, Intent intent, Activity activity ){
      Intent tmpIntent = null;
      if( ApplicationData.EP_DEBUG ) {
         Log.i( "NorbeRaActivity", "Create activity: " + activityToCreate );
      }
      // These extras send the started screen down the define path of SetupActivity and tell it
      // which definition to look up.
      intent.putExtra( "activityName", activityToCreate );
      intent.putExtra( "define", true );
      DefinesActivity definesActivity = activityList.GetActivity( activityToCreate, activity );
      if( definesActivity != null ) {
         String baseActivityStr = definesActivity.GetAttr( "activity" );
         if( (baseActivityStr == null) || (baseActivityStr.equals( "" ))) {
            tmpIntent = SetIntentClassName( intent, activityToCreate, definesActivity, activity );
         }
         else {
            if( ApplicationData.EP_DEBUG ) {
               Log.i( "NorbeRaActivity", "Base Activity Exists: " + baseActivityStr );
            }
            DefinesActivity baseActivity = activityList.GetActivity( baseActivityStr, activity );
            if( baseActivity != null ) {
               intent.putExtra( "baseActivityName", baseActivity.GetName() );
               if( ApplicationData.EP_DEBUG ) {
                  Log.i( "NorbeRaActivity", "Creating Intent: " + baseActivity.GetName() );
               }
               // The derived definition, not the base, is passed so its own attributes such as url
               // are used.
               tmpIntent = SetIntentClassName( intent, baseActivity.GetName(), definesActivity, activity  );
            }
            else {
               if( ApplicationData.EP_DEBUG ) {
                  Log.e( "NorbeRaActivity", "Unable to create base activity: " + baseActivityStr );
               }
            }
         }
      }
      else {
         if( ApplicationData.EP_DEBUG ) {
            Log.e( "NorbeRaActivity", "Unable to create activity: " + activityToCreate );
         }
      }
      return tmpIntent;
   }
   
   /**
    * Like the list version, but first asks NorbeRaLaunchFactory.CreateIntent for an intent from
    * url; a non-null result is returned as is, without the name, activityName and define extras
    * placed on the passed intent. With no definition, ExternalAppURL becomes an ACTION_VIEW intent
    * for url, and any other name goes to SetIntentClassName with a null definition.
    */
   private static Intent BuildIntent( String activityNameToCreate, String activityToCreate, Intent intent, Activity activity, String url )
   {
      Intent tmpIntent = null;
      if( ApplicationData.EP_DEBUG ) {
         Log.i( "NorbeRaActivity", "Create activity: " + activityToCreate );
      }
      DefinesActivityList activityList = ApplicationData.GetActivityXml( activity ).GetActivityList();

      intent.putExtra( "name", activityNameToCreate );
      intent.putExtra( "activityName", activityToCreate );
      intent.putExtra( "define", true );
  
      tmpIntent = NorbeRaLaunchFactory.CreateIntent( activity, url );
      if( tmpIntent == null ) {
         DefinesActivity definesActivity = activityList.GetActivity( activityToCreate, activity );
         if( definesActivity != null ) {
            String baseActivityStr = definesActivity.GetAttr( "activity" );
            if( (baseActivityStr == null) || (baseActivityStr.equals( "" )) ) {
               tmpIntent = SetIntentClassName( intent, activityToCreate, definesActivity, activity );
            }
            else {
               if( ApplicationData.EP_DEBUG ) {
                  Log.i( "NorbeRaActivity", "Base Activity Exists: " + baseActivityStr );
               }
               DefinesActivity baseActivity = activityList.GetActivity( baseActivityStr, activity );
               if( baseActivity != null ) {
                  intent.putExtra( "baseActivityName", baseActivity.GetName() );
                  if( ApplicationData.EP_DEBUG ) {
                     Log.i( "NorbeRaActivity", "Creating Intent: " + baseActivity.GetName() );
                  }
                  tmpIntent = SetIntentClassName( intent, baseActivity.GetName(), definesActivity, activity  );
               }
               else {
                  if( ApplicationData.EP_DEBUG ) {
                     Log.e( "NorbeRaActivity", "Unable to create base activity: " + baseActivityStr );
                  }
                  tmpIntent = null;
               }
            }
         }
         else {
            // ExternalAppURL returns at once with the view action and the parsed url, skipping the
            // definition lookup results.
            if( activityToCreate.equals( "ExternalAppURL" ) ) {
               intent.setAction( Intent.ACTION_VIEW );
               intent.setData( Uri.parse( url ) );
               return intent;
            }
            else {
               // Default
               tmpIntent = SetIntentClassName( intent, activityToCreate, definesActivity, activity );
               // Both branches log the same message; the intent is kept only when
               // SetIntentClassName returned one.
               if( tmpIntent != null ) {
                  if( ApplicationData.EP_DEBUG ) { 
                     Log.e( "NorbeRaActivity", "Unable to create activity from activityList, defaulting to SetIntentClassName : " + activityToCreate );
                  }
               }
               else {
                  if( ApplicationData.EP_DEBUG ) {
                     Log.e( "NorbeRaActivity", "Unable to create activity from activityList, defaulting to SetIntentClassName : " + activityToCreate );
                  }
                  tmpIntent = null;
               }
               
            }
         }
      }
      return tmpIntent;
   }

   /**
    * Builds an intent for a named activity definition, or returns null when the name is not
    * defined.
    */
   public static Intent CreateIntent( Activity activity, String name )
   {
      Intent intent = new Intent();
      DefinesActivityList activityList = ApplicationData.GetActivityXml( activity ).GetActivityList();
      
      return BuildIntent( name, activityList, intent, activity );
   }
   
   /**
    * Builds the intent for layout item layoutIndex, or returns null when it cannot. An item with
    * exactly one sub-layout launches as that sub-layout with its title; an item with an empty
    * activity opens a segment screen; otherwise the item's own activity, title and url are used,
    * with LaunchURN items validated first. Media URNs are replaced by the stored media URL.
    */
   public static Intent CreateIntent( Activity activity, int layoutIndex )
   {
      Intent intent = new Intent();
      DefinesLayout layout = ApplicationData.GetLayoutXml( activity ).GetLayout();
      String activityToCreate = layout.GetLayoutActivity( layoutIndex );
      String activityNameToCreate = layout.GetLayoutName( layoutIndex );
      // One sub-layout needs no segment screen, so the sub-layout's activity and name replace the
      // item's.
      if( layout.GetNumSubLayout( layoutIndex ) == 1 ) {
        activityToCreate = layout.GetSubLayoutActivity( layoutIndex, 0 );
        activityNameToCreate = layout.GetSubLayoutName( layoutIndex, 0 );
        String title = layout.GetSubLayoutTitle(layoutIndex, 0);
        // This url is the layout-level attribute, not a per-item value; both branches build the
        // intent the same way and differ only in adding it as an extra.
        String url = layout.GetAttr( "url" );
        if( (url == null) || (url.equals("")) ) {        
           intent = BuildIntent( activityNameToCreate, activityToCreate, intent, activity, url );
           if( intent != null ) {
              intent.putExtra( "title", title );
           }
        }
        else 
        {
          intent = BuildIntent( activityNameToCreate, activityToCreate, intent, activity, url );
          if( intent != null ) {
             intent.putExtra( "url", url );
             intent.putExtra( "title", title );
          }
        }
      }
      else if( activityToCreate.equals(  "" ) ) {
        intent = CreateSegmentIntent( activity, layoutIndex );
      }
      else {
        String url = layout.GetLayoutURL( layoutIndex );
        String[] activityStr = new String[1];
        String[] typeStr = new String[1];
        ArrayList<String> valueList = new ArrayList<String>(); 
        // LaunchURN needs a non-empty url that is a valid URN id and parses into type and
        // activity; otherwise a toast explains and null is returned.
        if( url.equals( "" ) && activityToCreate.equals( "LaunchURN" ) ) {
           Toast.makeText( activity, "Invalid urn, cannot be blank." , Toast.LENGTH_LONG).show();
           intent = null;
        }
        else if( activityToCreate.equals( "LaunchURN" ) && 
              ( (!EPUtility.IsUrnIdValid( activity, url )) ||
                (!EPUtility.ParseURNForTypeAndActivity( url, activityStr, typeStr, valueList ) ) ) ) {
           Toast.makeText( activity, "Invalid urn id number." , Toast.LENGTH_LONG).show();
           intent = null;
        }
        else if( (url == null) || (url.equals("")) ) {        
           intent = BuildIntent( activityNameToCreate, activityToCreate, intent, activity, url );
           String title = layout.GetLayoutTitle(layoutIndex);
           if( intent != null ) {
              intent.putExtra( "title", title );
           }
        }
        else 
        {
          intent = BuildIntent( activityNameToCreate, activityToCreate, intent, activity, url );
          if( intent == null ) {
             return null;
          }
          String title = layout.GetLayoutTitle(layoutIndex);
          intent.putExtra( "title", title );
          // A media URN that parses to activity media, type id and exactly one value is swapped
          // for that media row's stored URL. The CONFID and USERNAME placeholders, in all three
          // delimiter spellings, are replaced by the current conference id and the user name
          // stored under the oso identifier.
          if (url.startsWith("urn:norbera:all:media:")) {
              String[] urnActivity = new String[1];
              String[] type = new String[1];
              ArrayList<String> valueArray = new ArrayList<String>(); 
              boolean retVal = EPUtility.ParseURNForTypeAndActivity(url, urnActivity, type, valueArray);
              if (retVal && urnActivity[0].equals("media") && type[0].equals("id") && valueArray.size()==1) {
                  MediaData mediaData = new MediaData();
                  MediaTable mediaTable = (MediaTable)ApplicationData.GetTable( activity, "media" );
                  retVal = mediaTable.GetTableData( valueArray.get(0), mediaData );
                  if (retVal) {
                      url = mediaData.GetURL();
                      String confid = ApplicationData.GetCurrentConfid( activity );
                      url = url.replace( "##CONFID##", confid );
                      url = url.replace( "++CONFID++", confid );
                      url = url.replace( "  CONFID  ", confid );
                      String user = ApplicationData.GetUsername( activity, "urn:norbera:udent:oso" );
                      url = url.replace( "##USERNAME##", user );
                      url = url.replace( "++USERNAME++", user );
                      url = url.replace( "  USERNAME  ", user );
                  }
              }
          }
          // A url extra already placed by SetIntentClassName, such as a Web definition's
          // attribute, is kept even when empty, and the resolved url is then not added.
          if( !intent.getExtras().containsKey( "url" ) ) {
             intent.putExtra( "url", url );
          }
        }           
      }
      return intent;
   }

   /**
    * Create a sub-tab layout intent: activityName, activity
    *   additional paramater subLayoutIndex
    */
   public static Intent CreateIntent( Activity activity, String activityNameToCreate, String activityToCreate, int subLayoutIndex )
   {
      // The intent comes from the definitions alone, with an empty url passed to the launch
      // factory first.
      Intent intent = new Intent();
      return BuildIntent( activityNameToCreate, activityToCreate, intent, activity, "" );
   }
   
   /**
    * Builds the overflow list for layout items from index maxTabs - 1 to the end, the slot the
    * More tab took. With 9 items and maxTabs 5, rows show items 4 to 8, and row pos maps back to
    * item maxTabs + pos - 1, so pos 0 is item 4. Relies on maxTabs having been set by CreateTabs.
    */
   private boolean CreateList( Context context )
   {
      LayoutXml layoutXml = ApplicationData.GetLayoutXml( context );
      if( layoutXml != null ) {
         DefinesLayout layout = layoutXml.GetLayout();
         int totalTabs = layout.GetNumLayoutItems();
       
         String baseUrl = "";
         ArrayList<String> itemNames = new ArrayList<String>();
         ArrayList<String> itemUrls  = new ArrayList<String>();
         for( int idx = maxTabs - 1; idx < totalTabs; ++idx ) {
            String title = layout.GetLayoutTitle( idx );
            itemNames.add( title );
            baseUrl = layout.GetLayoutImg( idx );
            // Icons given as http URLs are used as they are; other names become asset paths under
            // images/.
            if( baseUrl.startsWith( "http" ) ) {
               itemUrls.add( baseUrl );
            }
            else {
               if( baseUrl.length() > 0 ) {
                  // A black background takes the white image with no density variant; other
                  // backgrounds take the black image, @2x when high density.
                  if( Color.parseColor( ApplicationData.Get( context ).EP_BACKGROUND_COLOR ) == 0xFF000000 ) {
                     itemUrls.add( "images/" + baseUrl + "_sta_w.png" );
                  }
                  else {
                     if( bHighDensity ) {
                        itemUrls.add( "images/" + baseUrl + "_sta_b@2x.png" );
                     }
                     else {
                        itemUrls.add( "images/" + baseUrl + "_sta_b.png" );
                     }
                  }
               }
               else {
                  // An empty name still adds an entry so itemUrls stays index-aligned with
                  // itemNames.
                  itemUrls.add( "" );
               }
            }
         }
       
         // This layout is replaced by the ListView further down.
         setContentView( ApplicationData.GetResourceByName( "list_item_icon_text", "layout", context ) );
         ListView itemView = new ListView( getBaseContext() );
         ColorDrawable divider = new ColorDrawable( 0x99888888 );
         itemView.setDivider( divider );
         itemView.setDividerHeight( 1 );
         itemView.setCacheColorHint( 0xFFFFFFFF );
         itemView.setBackgroundColor( Color.TRANSPARENT );
         itemView.setId( EP_MENU_BUTTON );
         itemView.setAdapter( new CustomDownloadIconTextAdapter( itemNames, itemUrls ) );
         itemView.setOnItemClickListener( new AdapterView.OnItemClickListener() {
            public void onItemClick( AdapterView<?> parent, View v, int pos, long id ) {
               LayoutXml layoutXml = ApplicationData.GetLayoutXml( v.getContext() );
               DefinesLayout layout = layoutXml.GetLayout();
               if( ApplicationData.EP_DEBUG ) {
                  Log.i( "NorbeRaActivity", "onItemClick()" );
               }
               String url = layout.GetLayoutURL( maxTabs + pos - 1 );
               // HTTP urls open in an external viewer; other urls go through the layout-index
               // intent.
               if( EPUtility.IsHTTP( url ) ){
                  startActivity( new Intent( Intent.ACTION_VIEW, Uri.parse( url ) ) );
               }
               else {
                  CreateInternalIntent( url, pos );
               }
            }
         } );
         setContentView( itemView );
      }
      
      return true;
   }

   /**
    * Launches overflow row pos as layout item maxTabs + pos - 1. The url is added only when
    * CreateIntent left none, and results come back to onActivityResult with request code 0.
    */
   private void CreateInternalIntent( String url, int pos )
   {
      Intent intent = CreateIntent( this, maxTabs + pos - 1 );
      if( intent != null ) {
         if( intent.getExtras().getString( "url" ) == null ) {
            intent.putExtra( "url", url );
         }
         startActivityForResult( intent, 0 );
      }
   }

   /**
    * Adds one tab whose indicator is img scaled to 40dp square, with MoreActivity as content when
    * bListIntent is set and the layout item's intent otherwise, both marked root. When the item's
    * intent cannot be built, the tab loses its icon and gets a fallback title, used also as its
    * tag. If the image is missing, no tab is added.
    */
   private void BuildTab( Context context, TabHost tabHost, String img, String title, String name, int idx, boolean bListIntent ) 
   {
      Resources res = getResources();
      Bitmap bmp = EPUtility.CreateBitampFromAssets( context, img );
      TabHost.TabSpec tabSpec;      

      if( bmp != null ) {
         BitmapDrawable drawable = new BitmapDrawable( res, Bitmap.createScaledBitmap( bmp, EPUtility.DP( 40 ), EPUtility.DP( 40 ), true ) );
         drawable.setTargetDensity( iDensity );
         Intent intent;
         if( bListIntent ) {
            intent = new Intent( context, MoreActivity.class );
            intent.putExtra( "root", true );
         }
         else {
            intent = CreateIntent( this, idx );
            if( intent != null ) {
               intent.putExtra( "root", true );
            }
            else {
               if( ApplicationData.EP_DEBUG ) {
                  Log.e( "NorbeRaActivity", "Unable to create intent: " + idx );
               }
               title = EPLocal.GetString( 275 );
               drawable = null;
            }
         }
         tabSpec = tabHost.newTabSpec( name ).setIndicator( title, drawable ).setContent( intent );
         // Failures in addTab are caught and logged, so one bad item does not stop the remaining
         // tabs.
         try {
            tabHost.addTab( tabSpec );
         }
         catch( Exception e ) {
            if( ApplicationData.EP_DEBUG ) {
               Log.d( "NorbeRaActivity: ","Exception: " + e.getLocalizedMessage() );
            }
         }
      } 
      else {
         if( ApplicationData.EP_DEBUG ) {
            Log.e( "NorbeRaActivity", "Unable to get drawable resource for: " + img );
         }
      }
      TabWidget tabWidget = tabHost.getTabWidget();
      if( tabWidget != null ) {
         View v = tabWidget.getChildAt( idx );
         if( v != null ) {
            // Indicator ids are idx + 1, which onClick turns back into a tab index with id - 1;
            // the fallback tag makes onClick show a toast instead of switching.
            v.setId( idx + 1 );
            v.setOnClickListener( this );
            if( title.equals( EPLocal.GetString( 275 ) ) ) {
               v.setTag( EPLocal.GetString( 275 ) );
            }
         }
         else {
            if( ApplicationData.EP_DEBUG ) {
               Log.e( "NorbeRaActivity", "getChildAt(" + idx + ") invalid" );
            }
         }
      }
      else {
         if( ApplicationData.EP_DEBUG ) {
            Log.e( "NorbeRaActivity", "getTabWidget() invalid" );
         }
      }
   }
   
   /**
    * Picks the banner image for resolutionSetting, preferring a file in the event's static image
    * folder over the bundled bitmap. The banner is then sized to the full screen width, with its
    * height scaled to keep the image's aspect ratio. Returns the same ImageView it was given.
    */
   protected ImageView AdjustAndSetBannerImage( Context context, DisplayMetrics metrics, ImageView bannerImgView, LinearLayout bannerLayout ) 
   {
      String img_name = "";
      if( resolutionSetting == NORMAL_PORTRAIT ) {
         if( ApplicationData.EP_DEBUG ) {
            Log.i( "NorbeRaActivity", "Normal Portrait: " + metrics.widthPixels + "x" + metrics.heightPixels );
         }
         img_name = "event_banner_sta_p@2x";
      }
      else if( resolutionSetting == NORMAL_LANDSCAPE ) {
         if( ApplicationData.EP_DEBUG ) {
            Log.i( "NorbeRaActivity", "Normal Landscape: " + metrics.widthPixels + "x" + metrics.heightPixels );
         }
         img_name = "event_banner_sta_l@2x";
      }
      else if( resolutionSetting == HIGH_PORTRAIT ) {
         if( ApplicationData.EP_DEBUG ) {
            Log.i( "NorbeRaActivity", "High-Res Portrait: " + metrics.widthPixels + "x" + metrics.heightPixels );
         }
         img_name = "event_banner_pad_p";
      }
      else if( resolutionSetting == HIGH_LANDSCAPE ) {
         if( ApplicationData.EP_DEBUG ) {
            Log.i( "NorbeRaActivity", "High-Res Landscape: " + metrics.widthPixels + "x" + metrics.heightPixels );
         }
         img_name = "event_banner_pad_l";
      }

      // First check static folder
      String imgPath = ApplicationData.Get( context ).GetEventStaticImagePath( context, img_name + ".png" );
      // A null or empty path means there is no static file, so the bundled image is used.
      if( (imgPath == null) || (imgPath.equals( "" ) ) ) {
         Bitmap bmp = ApplicationData.GetStaticEventBitmap( img_name, context );
         bannerImgView.setImageBitmap( bmp );
      }
      else {
         BitmapDrawable drawable = new BitmapDrawable(imgPath);
         drawable.setTargetDensity( DisplayMetrics.DENSITY_DEFAULT );
         bannerImgView.setImageDrawable( drawable );
      }
      
      int newWidth = metrics.widthPixels;
      int oldHeight = bannerImgView.getDrawable().getIntrinsicHeight();
      int oldWidth = bannerImgView.getDrawable().getIntrinsicWidth();
      int newHeight = 0;
      // The product is taken in int before dividing, so the result is already truncated: a 640x100
      // image on a 1080-pixel-wide screen gives 100 * 1080 / 640 = 168. A zero intrinsic width
      // leaves the height at 0.
      if ( oldWidth > 0 ) {
         newHeight = (int)Math.floor( oldHeight * newWidth / oldWidth );
      }
      bannerLayout.setLayoutParams( new LinearLayout.LayoutParams( newWidth, newHeight ) );
      bannerImgView.setMinimumWidth( newWidth); 
      bannerImgView.setMinimumHeight( newHeight);
      // FIT_XY stretches the image to exactly these bounds.
      bannerImgView.setScaleType( ImageView.ScaleType.FIT_XY );
      
      return bannerImgView;
   }
   
   /**
    * Shows a one-button notice, kept in alertDialogNoWifi; STOPLOGO calls it when no connection is
    * found.
    */
   private void AlertNoWifiOnStart() {
      alertDialogNoWifi = new AlertDialog.Builder( this ).create();
      alertDialogNoWifi.setTitle( EPLocal.GetString( 74 ) );
      alertDialogNoWifi.setMessage( EPLocal.GetString( 112 ) );
      alertDialogNoWifi.setButton( EPLocal.GetString( 82 ), new DialogInterface.OnClickListener() {
         public void onClick( DialogInterface dialog, int which ) {
            dialog.dismiss();
         }
      } );
      alertDialogNoWifi.show();
   }
   
   /**
    * Builds the root screen: a TabHost holding the banner, a separator and up to maxTabs tabs,
    * with the splash image drawn above it. With more items than tabs, the last tab becomes More
    * and the rest go to the overflow list. A single layout item gets no TabHost in the container;
    * singleTabHandler opens that item after 4000 ms instead. Returns true in every case.
    */
   private boolean CreateTabs( Context context )
   {
      if( relLayout == null ) {
         relLayout = new RelativeLayout( context );
      }
     
      LayoutXml layoutXml = ApplicationData.GetLayoutXml( context );
      DefinesLayout layout = layoutXml.GetLayout();
      maxTabs = 5;
      int totalTabs = layout.GetNumLayoutItems();

      EPUtility.GetDensity( this );      
      GetOrientation();
      if( iDensity > DisplayMetrics.DENSITY_MEDIUM ){
         bHighDensity = true;
      }
      
      // Wide screens get more tabs
      DisplayMetrics metrics = new DisplayMetrics();
      getWindowManager().getDefaultDisplay().getMetrics( metrics );
      int nDPWidth = EPUtility.GetDPSize( metrics.widthPixels );
      // More than 1000dp of width allows 7 tabs, otherwise 5. Both are capped at the item count,
      // so 3 items give 3 tabs and no More tab.
      if( nDPWidth > 1000 ) {
         maxTabs = 7;
      }
      else {
         maxTabs = 5;
      }
      if( maxTabs > totalTabs ){
         maxTabs = totalTabs;
      }

      UpdateResolutionSetting();     
     
      // The splash view is created only on the first build; a rebuild reuses it and only raises it
      // above the new content.
      boolean splashImageViewNew = false;
      if( splashImageView == null ) {
         splashImageViewNew = true;
         splashImageView = new ImageView( context );
         // Make sure splash screen is not clickable.
         splashImageView.setOnClickListener( new View.OnClickListener() {
            public void onClick( View v ) {
               if (ApplicationData.EP_DEBUG) { Log.i( "NorbeRaActivity", "Click Skipped" ); }
            }
          });
         splashImageView.setLayoutParams( new LayoutParams( LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT ) );
         splashImageView.setBackgroundColor( 0xFF000000 );                      
         splashImageView.setImageBitmap( ApplicationData.GetStaticEventBitmap( "Default@2x", context ) );
      }

      tabHost = new TabHost( this, null );
      tabHost.setLayoutParams( new LinearLayout.LayoutParams( LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT ) );
      LinearLayout linLayout = new LinearLayout( this );
      linLayout.setLayoutParams( new LinearLayout.LayoutParams( LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT ) );
      linLayout.setOrientation( LinearLayout.VERTICAL );
      linLayout.setGravity( Gravity.LEFT );
      
      // Create banner
      bannerLayout = new LinearLayout( context );      
      bannerLayout.setBackgroundColor( ApplicationData.Get( getBaseContext() ).BANNER_COLOR );
      bannerLayout.setGravity( Gravity.CENTER_HORIZONTAL );
      bannerImgView = new ImageView( context );
      AdjustAndSetBannerImage( context, metrics, bannerImgView, bannerLayout );           
      bannerLayout.addView( bannerImgView );
      linLayout.addView( bannerLayout );
      
      // Add separator line
      LinearLayout sepLayout = new LinearLayout( context );
      sepLayout.setBackgroundColor( 0xFF444444 );
      sepLayout.setLayoutParams( new LayoutParams( LayoutParams.FILL_PARENT, 1 ) );
      linLayout.addView( sepLayout );

      // Add tabs
      if (totalTabs == 1) {
          Message msg = new Message();
          singleTabHandler.sendMessageDelayed( msg, 4000 );
      }
      else {
          FrameLayout frame = new FrameLayout( this );
          frame.setBackgroundColor( 0xFFFFFFFF );
          frame.setLayoutParams( new LinearLayout.LayoutParams( LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT, 1.0f ) );
          // A TabHost built in code needs these standard tabcontent and tabs ids so that setup can
          // find its frame and widget.
          frame.setId( android.R.id.tabcontent );
          linLayout.addView( frame );
          
          TabWidget tabW = new TabWidget( this );
          tabW.setLayoutParams( new LinearLayout.LayoutParams( LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT, 0.0f ) );
          tabW.setGravity( Gravity.BOTTOM );
          tabW.setId( android.R.id.tabs );
          linLayout.addView( tabW );            
               
          tabHost.addView( linLayout );
          // Setting up with the local activity manager lets each tab's intent run as a child
          // activity of this group.
          tabHost.setup( getLocalActivityManager() );
          
          // Test mode adds a UnitTest item to the layout before the tabs are built.
          if( ApplicationData.Get( this ).EP_APP_TESTMODE ){
             if( ApplicationData.EP_DEBUG ) {
                Log.i( "NorbeRaActivity", "Inserting test activity into tabs" );
             }
             layout.InsertLayoutItem( name, "Test", "tab_folderopen", "UnitTest", "" );
          }
          if( ApplicationData.EP_DEBUG ) {
             if( ApplicationData.EP_DEBUG ) {
                Log.i( "NorbeRaActivity", "----------- Create Tabs ------------" );
                for( int idx = 0; idx < maxTabs; ++idx ){
                   Log.i( "NorbeRaActivity", "  tab(" + idx + ") " + layout.GetLayoutTitle( idx ) );
                }
             }
          }
          if( ApplicationData.EP_DEBUG ) {
             Log.i( "NorbeRaActivity", "----------- More Tabs ------------" );
             for( int idx = maxTabs - 1; idx < totalTabs; ++idx ){
                Log.i( "NorbeRaActivity", "  tab(" + idx + ") " + layout.GetLayoutTitle( idx ) );
             }
          }
          String imgName = "";
          // With 9 items and maxTabs 5, slots 0 to 3 get their own items and slot 4 becomes More;
          // with exactly 5 items, slot 4 holds item 4.
          for( int idx = 0; idx < maxTabs && idx < totalTabs; ++idx ) {
             if( ( idx == maxTabs - 1 ) && ( maxTabs != totalTabs ) ){ // only for case that tabs list is too long.
                imgName = "images/tab_more_sta_w.png"; 
                if( bHighDensity ) {
                   imgName = "images/tab_more_sta_w@2x.png";
                }
                BuildTab( context, tabHost, imgName, EPLocal.GetString( 73 ), "more", idx, true );
             }
             else {
                // Tab icons are the white images, with @2x on high density.
                imgName  = "images/" + layout.GetLayoutImg( idx ) + "_sta_w.png";
                if( bHighDensity ) {
                   imgName  = "images/" + layout.GetLayoutImg( idx ) + "_sta_w@2x.png";
                }
                BuildTab( context, tabHost, imgName, layout.GetLayoutTitle( idx ), layout.GetLayoutName( idx ), idx, false );
             }
          } 
          tabHost.setCurrentTab( curTab );
          relLayout.addView( tabHost );
      }
      
      // On the first build the splash is added last so it draws above the tabs, the container
      // becomes the content view, and the splash sequence starts.
      if( splashImageViewNew ) {
         relLayout.addView(splashImageView);
         setContentView( relLayout );
         StartSplash();
      }
      else {
         relLayout.bringChildToFront( splashImageView );
      }
      
      ApplicationData.Run( this );
      return true;
   }
    
   /**
    * Called by child screens through getParent in SwitchToTab; does nothing when this instance has
    * no TabHost.
    */
   public void SetTab( int tab )
   {
      if( tabHost != null )
         tabHost.setCurrentTab( tab );
   }
   
   /**
    * Created on the UI thread, so AppAuthCheckAsync can post GETPASSWORD to it from its background
    * thread. RESET_AND_SHUTDOWN restores the primary conference id as both the current id and the
    * confid setting before finishing.
    */
   private Handler appPasswordHandler = new Handler() {
      @Override
      public void handleMessage(Message msg) {
         Context context = getBaseContext();
         switch( msg.what ) {
            case GETPASSWORD:
               // runOnUiThread runs the dialog builder at once here, since handleMessage already
               // runs on the UI thread.
               runOnUiThread( mRunUsernameDialog );
               break;
            case TESTPASSWORD:
               AppAuthCheckAsync appAuth = new AppAuthCheckAsync();
               appAuth.execute();
               break;
            case SHUTDOWN:
               finish();
               break;
            case RESET_AND_SHUTDOWN:
               String primaryConfid = ApplicationData.Get( context ).GetPrimaryConfid( context );
               ApplicationData.SetCurrentConfid( primaryConfid, NorbeRaActivity.this );
               ApplicationData.SetSettingString( "confid", primaryConfid, context );
               finish();
               break;
           
         }
         super.handleMessage( msg );
      }
   };
   
   /**
    * Builds the password dialog prefilled with the user name and password stored under this
    * runnable's identifier, and keeps the dialog and edit fields for onClick to read when views
    * tagged user:ok or user:cancel are clicked. The dialog cannot be closed by back or an outside
    * touch.
    */
   final UsernameRunnable mRunUsernameDialog = new UsernameRunnable() {
      public void run() {
         String user = ApplicationData.GetUsername( NorbeRaActivity.this, identifier );
         String pass = ApplicationData.GetPassword( NorbeRaActivity.this, identifier );
         builder = new AlertDialog.Builder( NorbeRaActivity.this );
         userEdit = new EditText( NorbeRaActivity.this );
         userEdit.setText( user );
         passEdit = new EditText( NorbeRaActivity.this );
         passEdit.setText( pass );
         String title = EPLocal.GetString( 230 );
         String desc = "";
         View view = NorbeRaViewFactory.CreateUsernameDialogView( NorbeRaActivity.this, NorbeRaActivity.this, "tab_ideafactory_sta_sel", 
               title, desc, null, null, userEdit, passEdit );
         builder.setView( view );  
         alertDialog = builder.create();
         alertDialog.setCanceledOnTouchOutside( false );
         alertDialog.setCancelable( false );
         alertDialog.show();
      } 
   };
   
   /**
    * Opens layout item 0 as a root define screen with request code 10; if its intent cannot be
    * built, nothing happens.
    */
   private Handler singleTabHandler = new Handler() {
       @Override
       public void handleMessage(Message msg) {
         Intent intent = CreateIntent( NorbeRaActivity.this, 0 );
         if( intent != null ) {
            intent.putExtra( "define", true );
            intent.putExtra( "root", true );
            NorbeRaActivity.this.startActivityForResult( intent, 10 );
         }
      }
   };
     
   /**
    * Steps the start-up sequence. STARTSPLASH shows the splash and queues STOPSPLASH. STOPSPLASH
    * waits for unpacking and for password authentication, starts a login page if needed, warns
    * about low memory or an old platform, then sends STARTLOGO. STARTLOGO shows the sponsor image
    * and queues STOPLOGO, which drops the splash view and warns when offline.
    */
   private Handler splashHandler = new Handler() {
       @Override
       public void handleMessage(Message msg) {
           Context context = getBaseContext();
           switch( msg.what ) { 
              case STARTSPLASH:
                 splashImageView.setVisibility(ImageView.VISIBLE);
                 StopSplash( SPLASHTIME );
                 break;
              case STOPSPLASH:
                 // While unpacking, the check is rescheduled after another SPLASHTIME.
                 if (unpackingManifest) {
                    if (ApplicationData.EP_DEBUG) { Log.i( "NorbeRaActivity", "Splash stop delayed, still running expensive op" ); }
                    StopSplash( SPLASHTIME );
                    return;
                 }
                 
                 // Login and password authentication exclude each other, since
                 // UserMustAuthenticate returns false when both profile and one-sign-on defines
                 // are true. Login opens the login page once and then continues to the logo;
                 // offline, a toast shows and SHUTDOWN finishes the screen after 5000 ms.
                 if( NorbeRaActivity.UserMustLogin( context ) ) {
                     if( ApplicationData.isOnline( NorbeRaActivity.this ) ) {
                         if (!appPasswordAuthRunning) {
                             appPasswordAuthRunning = true;
                             if( ApplicationData.GetDefine( NorbeRaActivity.this, "EP_PROJECT_TYPE" ).equals( "Event" ) ) {
                                 NorbeRaLaunchFactory.LaunchEPWebActivity( NorbeRaActivity.this, "urn:norbera:all:webview:link:login_login.html", "", "display_cancel_reset" );
                             }
                             else {
                                 NorbeRaLaunchFactory.LaunchEPWebActivity( NorbeRaActivity.this, "urn:norbera:all:webview:link:login_login.html", "hide_cancel", "exit_on_back" );
                             }
                         }
                     }
                     else {
                         Toast.makeText( NorbeRaActivity.this, EPLocal.GetString( 231 ), Toast.LENGTH_LONG ).show();
                         Message msg2 = new Message();
                         msg2.what = SHUTDOWN;
                         appPasswordHandler.sendMessageDelayed( msg2, 5000 );
                     }
                 }
                 else if( NorbeRaActivity.UserMustAuthenticate( context ) ) {
                    if (!appPasswordAuthRunning) {
                        if( ApplicationData.isOnline( NorbeRaActivity.this ) ) {
                            appPasswordAuthRunning = true;
                            Message msg2 = new Message();
                            msg2.what = GETPASSWORD;
                            NorbeRaActivity.this.appPasswordHandler.sendMessage( msg2 );
                        }
                        else {
                            Toast.makeText( NorbeRaActivity.this, EPLocal.GetString( 231 ), Toast.LENGTH_LONG ).show();
                            Message msg2 = new Message();
                            msg2.what = SHUTDOWN;
                            appPasswordHandler.sendMessageDelayed( msg2, 5000 );
                        }
                        StopSplash( SPLASHTIME );
                        return;
                    }
                    else {
                        StopSplash( SPLASHTIME );
                        return;
                    }
                 }
                 long valueInBytes = Runtime.getRuntime().maxMemory();
                 if (ApplicationData.EP_DEBUG) {
                   Log.i( "NorbeRaActivity", "StopSplash Memory: " + valueInBytes/1024 + "Kb" );
                 }
                 // Show warning if we don't have enough memory.
                 if (valueInBytes/1024 < 20000) {                    
                   Toast.makeText( NorbeRaActivity.this, EPLocal.GetString( 338 ), Toast.LENGTH_LONG ).show();
                 }
                 // Show warning if the version is too low to run properly (we require 7).
                 int value = Build.VERSION.SDK_INT;
                 if (ApplicationData.EP_DEBUG) {
                   Log.i( "NorbeRaActivity", "Version: " + value );
                 }
                 if (value < Build.VERSION_CODES.ECLAIR_MR1) {
                   Toast.makeText( NorbeRaActivity.this, EPLocal.GetString( 339 ), Toast.LENGTH_LONG ).show();
                 }
                 Message logoMsg = new Message();
                 logoMsg.what = STARTLOGO;
                 splashHandler.sendMessage( logoMsg );
                 break;
              case STARTLOGO:
                 // A null view, as after STOPLOGO, is rebuilt by CreateSplash, which also replaces
                 // the content view and queues another STARTSPLASH.
                 if( splashImageView == null ) {
                    CreateSplash( NorbeRaActivity.this );
                 }
                 splashImageView.setVisibility( ImageView.INVISIBLE );
                 int padding = EPUtility.DP( 25 );
                 splashImageView.setPadding( padding, padding, padding, padding );
                 
                 String imgPath = ApplicationData.Get(context).GetEventStaticImagePath( context, "sponsor.png" );
                 if( (imgPath == null) || (imgPath.equals( "" )) ) {
                    splashImageView.setImageBitmap( ApplicationData.GetStaticEventBitmap( "sponsor", getBaseContext() ) );
                 }
                 else 
                 {
                    BitmapDrawable drawable = new BitmapDrawable( imgPath );
                    drawable.setTargetDensity( DisplayMetrics.DENSITY_DEFAULT );
                    splashImageView.setImageBitmap( drawable.getBitmap() );
                 }

                 
                 // The define may lack the leading #, so one is added; an unparsable value leaves
                 // the 0xFFFF00FF default.
                 String bgColor = ApplicationData.GetDefine( context, "SPONSOR_SPLASH_BG_COLOR" ).trim();
                 if( !bgColor.startsWith( "#" ) ){
                    bgColor = "#" + bgColor;
                 }
                 int mainColor = 0xFFFF00FF;
                 try {
                    mainColor = Color.parseColor( bgColor );
                 }
                 catch( IllegalArgumentException exc ) {
                    if( ApplicationData.EP_DEBUG ) {
                       Log.e( "NorbeRaActivity", "IllegalArgumentException: " + exc.getLocalizedMessage() );
                    }
                 }
                 splashImageView.setBackgroundColor( mainColor );
                 splashImageView.setVisibility( ImageView.VISIBLE );
              
                 Message msgStop = new Message();
                 msgStop.what = STOPLOGO;
                 sendMessageDelayed( msgStop, LOGOTIME );
                 // A pending URN is launched while the sponsor image is on screen.
                 if( bLaunchUrn ) {
                    NorbeRaLaunchFactory.LaunchURN( NorbeRaActivity.this, launchUrn );
                 }
                 break;
              case STOPLOGO:
                 // Nulling the field lets a later STARTLOGO know it must rebuild the view.
                 if( splashImageView != null ) {
                    splashImageView.setVisibility( ImageView.GONE );
                    splashImageView.setImageDrawable( null );
                    splashImageView = null;
                 }
                 
                 if( !ApplicationData.isOnline( NorbeRaActivity.this ) ){
                    AlertNoWifiOnStart();
                 }
                 break;
           }
           super.handleMessage( msg );
       }
   };
   
   /**
    * True only when EP_USERPROFILE_ENABLED and EP_ONE_SIGN_ON_ENABLED are both exactly true, the
    * user profile is not logged in, and EP_APP_PW_SETTING is not Disabled.
    */
   protected static boolean UserMustLogin( Context context )
   {
       boolean needsLogin = false;

       String usrProjEnabled = ApplicationData.GetDefine( context, "EP_USERPROFILE_ENABLED" );
       String oneSignEnabled = ApplicationData.GetDefine( context, "EP_ONE_SIGN_ON_ENABLED" );
       if( usrProjEnabled.equals("true") && oneSignEnabled.equals("true") ) {
           UserProfile profile = ApplicationData.GetUserProfile(); 
           if( !profile.IsLoggedIn() ) {
               if( !ApplicationData.GetDefine( context, "EP_APP_PW_SETTING" ).equals( "Disabled" ) )
                   needsLogin = true;
           }
       }
       
       return needsLogin;
   }
   
   /**
    * Returns false whenever both profile and one-sign-on defines are true, leaving that case to
    * UserMustLogin. Otherwise true while the app_auth setting is unset and the password setting is
    * not Disabled; AppAuthCheckAsync sets app_auth true on success, which turns this false.
    */
   protected static boolean UserMustAuthenticate( Context context )
   {
       boolean needsAuth = false;
              
       String usrProjEnabled = ApplicationData.GetDefine( context, "EP_USERPROFILE_ENABLED" );
       String oneSignEnabled = ApplicationData.GetDefine( context, "EP_ONE_SIGN_ON_ENABLED" );
       if( usrProjEnabled.equals( "true" ) && oneSignEnabled.equals( "true" ) ) {
           return needsAuth;
       }
       
       if( !ApplicationData.GetSettingBool( "urn:norbera:udent:app_auth", context ) ) {
           if( !ApplicationData.GetDefine( context, "EP_APP_PW_SETTING" ).equals( "Disabled" ) ) {
               needsAuth = true;
           }
       }
           
       return needsAuth;
   }
   
   /**
    * Replaces relLayout and the content view with a lone splash image, dropping any tab layout the
    * old container held, and starts the splash sequence again.
    */
   protected boolean CreateSplash( Context context )
   {
      relLayout = new RelativeLayout( context );      
      splashImageView = new ImageView( context );
      splashImageView.setLayoutParams( new LayoutParams( LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT ) );
      splashImageView.setBackgroundColor( 0xFF000000 );
      splashImageView.setImageBitmap( ApplicationData.GetStaticEventBitmap( "Default@2x", context ) );
      relLayout.addView( splashImageView );
      setContentView( relLayout );
      StartSplash();
      return true;
   }
   
   /**
    * Zero sends STOPSPLASH at once; any other value delays it by that many milliseconds.
    */
   public void StopSplash( long time ) {

      Message msg = new Message();
      msg.what = STOPSPLASH;
      if( time == 0 ) {
         splashHandler.sendMessage( msg );
      }
      else {
         splashHandler.sendMessageDelayed( msg, time );
      }
   }
   
   public void StartSplash() {
      Message msg = new Message();
      msg.what = STARTSPLASH;
      splashHandler.sendMessage( msg );
   }
   
   /**
    * Hooks for slow start-up work: when ExpensiveOperationExists returns true, onCreate runs
    * RunExpensiveOperation on a background thread under a progress dialog, and calls SetupActivity
    * right away only when ExpensiveOperationLoadViewNormally returns true.
    */
   protected boolean ExpensiveOperationExists( Bundle savedInstancedState ) { 
      return false;
   }
   
   protected boolean ExpensiveOperationLoadViewNormally() {
      return true;
   }
   
   protected boolean RunExpensiveOperation( Bundle savedInstanceState ) {
      return true;
   }
   
   /**
    * doInBackground runs the subclass's RunExpensiveOperation off the UI thread, so that method
    * must not touch views; onPostExecute hands its result back on the UI thread to
    * ExpensiveOperationFinsihed.
    */
   private class ExpensiveAsyncTask extends AsyncTask<Void, Void, Void> {
      protected boolean success = false;
      protected Bundle savedInstanceState;
      public ExpensiveAsyncTask( Bundle savedInstancedState ) {
         savedInstanceState = savedInstancedState;
      }
      
      protected Void doInBackground( Void... params ) {
         success = NorbeRaActivity.this.RunExpensiveOperation( savedInstanceState );
         return null;
      }
      protected void onPostExecute( Void unused ) {
         NorbeRaActivity.this.ExpensiveOperationFinsihed( success, savedInstanceState );
      }
   }
   
   /**
    * Shows the progress dialog before the task starts; DismissProgressBar is left to the subclass.
    */
   protected void RunExpensiveOperationInThread( Bundle savedInstancedState ) {
      CreateProgressBar();
      ExpensiveAsyncTask expensiveAsyncTask = new ExpensiveAsyncTask( savedInstancedState );
      expensiveAsyncTask.execute();
   }
   
   protected void ExpensiveOperationFinsihed( boolean success, Bundle savedInstancedState ) {
      
   }
   
   /**
    * Starts a fresh instance of the same definition carrying all of this screen's intent extras,
    * then finishes this one; when the definition cannot be resolved it only finishes.
    */
   protected void RestartActivity() {
      if( ApplicationData.EP_DEBUG  ) {
         Log.i( "NorbeRaActivity", "Creating intent: " + activityName );
      }
      Intent intent = CreateIntent( this, activityName );
      
      if( intent != null ) {
         intent.putExtras( getIntent() );
         startActivityForResult( intent, 0 );
      }
      finish();  
   }
   
   protected void RestartApp() {
      RestartApp( 2000 ); 
   }

   /**
    * Schedules the package's launch intent through AlarmManager timeOutInMillis from now on
    * wall-clock time, 2000 ms by default. It does not finish anything itself, so callers finish or
    * exit separately.
    */
   protected void RestartApp( int timeOutInMillis ) {
      Intent i = getApplicationContext().getPackageManager().getLaunchIntentForPackage( getApplicationContext().getPackageName() );
      i.addFlags( Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK );
      AlarmManager mgr = (AlarmManager)getSystemService( Context.ALARM_SERVICE);
      mgr.set( AlarmManager.RTC,System.currentTimeMillis() + timeOutInMillis, PendingIntent.getActivity( getBaseContext(), 0, i, 0 ) );
   }
   
   /**
    * Lets a subclass return a ready view for the define path when no definition is found; null
    * falls through to SetHandler.
    */
   protected View BuildView() {
      return null;
   }

   public void GetExtras( Bundle extras ) {
      if( ApplicationData.EP_DEBUG ) { 
         Log.i ( "NorbeRaActivity", "Override this function to get GetExtras()" );
      }
   }
   
   /**
    * Creates the dialog once, indeterminate and not cancelable, and shows it; later calls reshow
    * the same dialog.
    */
   public void CreateProgressBar(){
      if( progressBar == null ) {
         String working = EPLocal.GetString( 405 ) + " ...";
         progressBar = ProgressDialog.show( this, working, EPLocal.GetString( 152 ), true, false );
      }
      progressBar.show();
   }

   public void DismissProgressBar() {
      if( progressBar != null ) {
         progressBar.dismiss();
      }
   }

   @Override
   public void onCreate( Bundle savedInstanceState ) {
      super.onCreate( savedInstanceState );      

      // Install the default uncaught exception handler
      Thread.setDefaultUncaughtExceptionHandler( new ExceptionHandler( this ) );
      // Analytics tracking started here is stopped in onDestroy.
      EasyTracker.getInstance().activityStart( this );      
      
      // Window features must be requested before any content view is set, which happens later in
      // SetupActivity.
      getWindow().requestFeature( Window.FEATURE_PROGRESS );
      requestWindowFeature( Window.FEATURE_NO_TITLE );
      
      ApplicationData.SetCurrentContext( this );  
      ApplicationData.SetApplicationContext( this );
      
      // The language is chosen before EPLocal.init and before any localized string is read in the
      // setup that follows.
      int localInt = EPUtility.GetLocalForAtivLocal( this );      
      EPLocal.SetLanguage( localInt );
      EPLocal.init( this );      

      // retrieve intent variables
      Bundle extras = getIntent().getExtras(); 
      // Absent booleans read as false and absent strings as null, replacing the empty-string
      // defaults. A screen started without extras keeps every flag false, so SetupActivity builds
      // no view and only runs the two subclass hooks.
      if( extras != null ) {
         bList                = extras.getBoolean( "list" );
         bTabs                = extras.getBoolean( "tabs" );
         bDefine              = extras.getBoolean( "define" );
         bRoot                = extras.getBoolean( "root" );
         urn                  = extras.getString( "URN" );
         layoutIndex          = extras.getInt( "layoutIndex" );
         name                 = extras.getString( "name" );
         activityName         = extras.getString( "activityName" );
         baseActivityName     = extras.getString( "baseActivityName" );
         if( ApplicationData.EP_DEBUG ) {
            Log.i( "NorbeRaActivity", "----------- Build Activity ------------" );
            Log.i( "NorbeRaActivity", "extras: " );
            Log.i( "NorbeRaActivity", "  urn               = " + urn  );
            Log.i( "NorbeRaActivity", "  tabs              = " + bTabs  );
            Log.i( "NorbeRaActivity", "  list              = " + bList  );
            Log.i( "NorbeRaActivity", "  layoutIndex       = " + layoutIndex  );
            Log.i( "NorbeRaActivity", "  name              = " + name  );
            Log.i( "NorbeRaActivity", "  activityName      = " + activityName  );
            Log.i( "NorbeRaActivity", "  baseActivityName  = " + baseActivityName  );
         }
      }
      
      // run based on intent variables
      if( ExpensiveOperationExists( savedInstanceState ) ) {
         RunExpensiveOperationInThread( savedInstanceState );
         if( ExpensiveOperationLoadViewNormally() ) {
            SetupActivity( savedInstanceState );
         }
      }
      else 
         SetupActivity( savedInstanceState );
   }

   // Large and extra-large screens count as tablets
   public boolean isTablet(Context context) {
       // The mask isolates the size bits of screenLayout before the comparison.
       boolean xlarge = ((context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_XLARGE);
       boolean large = ((context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_LARGE);
       return (xlarge || large);
   }
   
   /**
    * Builds this screen's content by the first true flag: bTabs makes the root tab screen, bList
    * the overflow list, bDefine a view from activity definitions. BeforeActivityCreated runs first
    * and can abort by returning false; BuildActivityAfterViewsCreated runs last on every other
    * path.
    */
   public void SetupActivity( Bundle savedInstanceState ) {
      if( !BeforeActivityCreated( savedInstanceState ) ) {
         finish();
         return;
      }
      if( bTabs ) {
         // Determine display density
         EPUtility.GetDensity( this );         
         
         // Record platform, device type and restart count in the user profile
         UserProfile up = ApplicationData.GetUserProfile();
         String uid = up.GetUID();
         // Each root start records store and device type in the user profile and adds 1 to the
         // restart count, creating it at 1 the first time.
         up.AddWithPerm( "privt", "app", "os", "", uid, "store", "Android" );

         if (isTablet(this)) {
             up.AddWithPrivate( "app", "type",     "", uid, "Tablet" );
         } else {
             up.AddWithPrivate( "app", "type",     "", uid, "Phone" );
         }
         if( up.ItemExists("app", "restart", "", uid)) {
             up.Increment( "app", "restart", "", uid, "1" );
         }
         else {
             up.AddWithPrivate( "app", "restart", "", uid, "1" );
         }
         
         // When data needs an update, the update screen is launched and no tabs are built in this
         // call.
         if( AppUpdateActivity.DataRequiresUpdating( this ) ) 
         {
            NorbeRaLaunchFactory.LaunchAppUpdateActivity( this );
         }
         else
         {
            if( !CreateTabs( getBaseContext() ) ) {
               if( ApplicationData.EP_DEBUG ) {
                  Log.e( "NorbeRaActivity", "CreateTabs failed" );
               }
            }
         }
      }
      else if( bList ) {
         if( !CreateList( getBaseContext() ) ) {
            if( ApplicationData.EP_DEBUG ) {
               Log.e( "NorbeRaActivity", "CreateList failed" );
            }
         }
      }
      else if( bDefine ) {
         activity = GetActivity( this );
         baseActivity = GetBaseActivity( this );
         // A base definition wins: its view is built with the base context, and neither HasHandler
         // nor SetHandler is consulted.
         if( baseActivity != null )
         {  
            Context context = getBaseContext();
            
            definesView = baseActivity.GetDefinesView();
            
            if( definesView != null ){
                View view = definesView.BuildView( context );
                if( view != null )
                {
                   if( ApplicationData.EP_DEBUG  ) {
                      Log.i( "NorbeRaActivity", "view created, setContentView" );
                   }
                   setContentView( view );
                }
                else
                {
                   if( ApplicationData.EP_DEBUG  ) {
                      Log.e( "NorbeRaActivity", "Unable to create views" );
                   }
                }
            }
            else {
               if( ApplicationData.EP_DEBUG  ) {
                  Log.e( "NorbeRaActivity", "Unable to create definesView" );
               }
            }
         }
         else        
         {
            if( activity != null )
            {  
               if( ApplicationData.EP_DEBUG  ) {
                  Log.i( "NorbeRaActivity", "GetActivity success" );
               }
               definesView = activity.GetDefinesView();
               // A subclass handler may wrap or replace the definition's view before it is built.
               if( HasHandler() ){
                  if( definesView != null ) {
                     definesView = SetHandler( definesView );
                  }
                  else {
                     if( ApplicationData.EP_DEBUG  ) {
                        Log.e( "NorbeRaActivity", "definesView invalid" );
                     }
     
                  }
               }
               if( ApplicationData.EP_DEBUG  ) {
                  Log.i( "NorbeRaActivity", "Call definesView.GeView()" );
               }
               View view = ( definesView != null ) ? definesView.BuildView( this ) : null;
               if( view != null ){
                  setContentView( view );
               }
               else {
                  if( ApplicationData.EP_DEBUG  ) {
                     Log.e( "NorbeRaActivity", "Unable to create views" );
                  }
               }
            }
            else {
               if( ApplicationData.EP_DEBUG  ) {
                  Log.e( "NorbeRaActivity", "GetActivity failed" );
               }
               // Without any definition, a subclass view from BuildView is used first, then a
               // handler view from SetHandler(null); with neither, no content view is set.
               View v = BuildView();
               if( v != null )
                  setContentView( v );
               else if( HasHandler() ) {
                  definesView = SetHandler( null );
                  if( definesView != null ) {
                     View view = definesView.BuildView( this );
                     if( view != null ){
                        setContentView( view );
                     }
                     else {
                        if( ApplicationData.EP_DEBUG  ) {
                           Log.e( "NorbeRaActivity", "Unable to create views" );
                        }
        
                     }
                  }
                  else {
                     if( ApplicationData.EP_DEBUG  ) {
                        Log.e( "NorbeRaActivity", "Unable to get definesView" );
                     }        
                  }
               }
            }
         }
      }
      
      if( !BuildActivityAfterViewsCreated() ) {
         if( ApplicationData.EP_DEBUG ) {
            Log.e( "NorbeRaActivity", "BuildActivityAfterViewsCreated failed" );
         }
      }            
   }  

   /**
    * Looks up activityName in the activity definitions; null when the list or the entry is
    * missing.
    */
   protected DefinesActivity GetActivity( Activity activity ) {
      DefinesActivityList activityList = ApplicationData.GetActivityXml( activity ).GetActivityList();
      DefinesActivity definesActivity;
      if( activityList != null ) {
         definesActivity = activityList.GetActivity( activityName, activity );
      }
      else {
         if( ApplicationData.EP_DEBUG  ) {
            Log.e( "NorbeRaActivity", "GetActivity Failed" );
         }
         definesActivity = null;
      }
      return definesActivity;
   }
  
   /**
    * Same lookup for baseActivityName, which is null on screens launched without a base
    * definition.
    */
   protected DefinesActivity GetBaseActivity( Activity activity ) {
      DefinesActivityList activityList = ApplicationData.GetActivityXml( activity ).GetActivityList();
      DefinesActivity definesActivity;
      if( activityList != null ) {
         definesActivity = activityList.GetActivity( baseActivityName, activity );
      }
      else {
         if( ApplicationData.EP_DEBUG  ) {
            Log.e( "NorbeRaActivity", "GetActivity Failed" );
         }
         definesActivity = null;
      }
      return definesActivity;
   }
   
   /**
    * Requires definesView to have been set by SetupActivity; the lookup by name is delegated to
    * it.
    */
   protected DefinesView GetDefinesView( String viewName ) {
      return definesView.GetDefinesView( viewName );
   }
   
   /**
    * Returns the built root view of the activity definition's DefinesView, or null when the
    * definition or its view is missing.
    */
   public View GetView( String viewName ) {
      View view = null;
      if( activity != null ) {
         DefinesView definesView = activity.GetDefinesView();
         if( definesView != null  ){
            view = definesView.GetView();
         }
         else {
            if( ApplicationData.EP_DEBUG  ) {
               Log.e( "NorbeRaActivity", "GetParameter failed, unable to find view: " + viewName );
            }
         }
      }
      else {
         if( ApplicationData.EP_DEBUG  ) {
            Log.e( "NorbeRaActivity", "GetParameter failed, activity not set" );
         }
      }
      return view;
   }
    
   /**
    * Loads the named PNG through ApplicationData into imageView; returns false and leaves the view
    * unchanged when none is found.
    */
   public boolean SetImage( ImageView imageView, String name, Context context )
   {
      boolean result = false;
      PngFile png = ApplicationData.GetPng( name, context );
      if( png == null ) {
         if( ApplicationData.EP_DEBUG  ) {
            Log.i( "NorbeRaActivity", "invalid png" );
         }
      }
      else {
         imageView.setImageBitmap( png.GetBitmap( getBaseContext() ) );
         result = true;
      }
      return result;
   }
   
   /**
    * Tagged views are dialog and header buttons; untagged views are tab indicators whose id is the
    * tab index plus one, so id 3 selects tab 2 and asks CallDidYouKnow for hint 2. user:ok stores
    * the typed credentials and starts the network check. user:cancel dismisses the dialog, then
    * after 2000 ms resets the conference id and finishes; event projects also clear confid and
    * schedule an app restart after 3000 ms.
    */
   public void onClick( View v ) {
      if( v.getTag() != null ) {
         if( v.getTag().equals( "user:ok" ) ) {
            AlertDialog alertDialog = mRunUsernameDialog.GetAlertDialog();
            ApplicationData.SetUsername( this, mRunUsernameDialog.GetIdentifier(), mRunUsernameDialog.GetUserEdit() );
            ApplicationData.SetPassword( this, mRunUsernameDialog.GetIdentifier(), mRunUsernameDialog.GetPassEdit() );
            alertDialog.dismiss();
            Toast.makeText( this, EPLocal.GetString( 220 ), Toast.LENGTH_SHORT ).show();
            Message msg2 = new Message();
            msg2.what = TESTPASSWORD;
            appPasswordHandler.sendMessage( msg2 );
         }
         else if( v.getTag().equals( "user:cancel" ) ) {
            AlertDialog alertDialog = mRunUsernameDialog.GetAlertDialog();
            alertDialog.dismiss();
            if( ApplicationData.GetDefine( this, "EP_PROJECT_TYPE" ).equals( "Event" ) ) {
               Toast.makeText( this, EPLocal.GetString( 342 ), Toast.LENGTH_SHORT ).show();
               ApplicationData.SetSettingString( "confid", "", this );
               RestartApp( 3000 );
            }
            else {
               Toast.makeText( this, EPLocal.GetString( 219 ), Toast.LENGTH_SHORT ).show();
            }
            Message msg2 = new Message();
            msg2.what = RESET_AND_SHUTDOWN;
            appPasswordHandler.sendMessageDelayed( msg2, 2000 );
         }
         else if( v.getTag().equals( "HomeButton" ) ) {
            // HomeButton feeds EP_RESULT_BACK_TO_MENU through this screen's own onActivityResult
            // so it is forwarded like a child's result, then the screen finishes.
            super.getIntent().putExtra( "requestCode", EP_RESULT_BACK_TO_MENU );
            onActivityResult( 0, EP_RESULT_BACK_TO_MENU, getIntent() );
            finish();
         }
         else if( v.getTag().equals( EPLocal.GetString( 275 ) ) ) {
            Toast.makeText( this, EPLocal.GetString( 275 ), Toast.LENGTH_SHORT ).show();
         }
      } 
      else
      {
         if( bTabs ) {
            // Failures in setCurrentTab are caught and logged; the hint is still requested.
            try {
              tabHost.setCurrentTab( v.getId()-1 );
            } catch (Exception e) {
              if( ApplicationData.EP_DEBUG ) {
                 Log.d( "NorbeRa", e.getLocalizedMessage() );
              }
            }
         }
         CallDidYouKnow( v.getContext(), v.getId() - 1 );
      }
   }
   
   /**
    * Handles child results in order: RESTART first, then EXIT, the global exit flag or a
    * crash-email request, then back-to-menu and menu codes, then NORMAL. Non-root screens pass
    * RESTART, EXIT and menu codes up with setResult and finish, so a code travels up the chain
    * until a root acts on it.
    */
   @Override
   protected void onActivityResult( int requestCode, int resultCode, Intent data ) {
      if( resultCode == EP_RESULT_RESTART ) {
         if( bRoot ) {
            // The root lets ApplicationData restart, schedules a relaunch by alarm, and finishes.
            ApplicationData.RestartApp( this );
            RestartApp();
            finish();
         } else {
            setResult( EP_RESULT_RESTART );            
            finish();
         }
      } else if( resultCode == EP_RESULT_EXIT || ApplicationData.exitApplication ||
                 requestCode == EP_CRASH_EMAIL ) {
         if( ApplicationData.EP_DEBUG  ) {
            Log.i( "NorbeRaActivity", "Exiting application" );
         }
         ApplicationData.Exit();
         setResult( EP_RESULT_EXIT );
         finish();

         
      }
      else if( resultCode == EP_RESULT_BACK_TO_MENU ||
            resultCode >= EP_MENU_BUTTON ) {
         if( ApplicationData.EP_DEBUG  ) {
            Log.i( "NorbeRaActivity", "Exiting back to main menu" );
         }
         if( !bRoot ) {
            super.setResult( resultCode );
            finish();
         }
         else if( resultCode >= EP_MENU_BUTTON ) {
            SwitchToTab( resultCode - EP_MENU_BUTTON );
         }
      }
      else if( resultCode == EP_RESULT_NORMAL ) {         
         if( ApplicationData.EP_DEBUG  ) {
            Log.i( "NorbeRaActivity", "Exiting activity" );
         }
         if( bRoot ) {
         }
         // Overlay data is stored before the callback, which reads its table and bPost extras from
         // it.
         if( data != null && data.hasExtra( "overlayId" ) ) {
            overlayResult = data;
            SearchOverlayItemSelected( data.getStringExtra( "overlayId" ) );
         }
      }
      if( ApplicationData.EP_DEBUG ){
         Log.d( "NorbeRaActivity", "ResultCode=" + resultCode );
      }
      super.onActivityResult( requestCode, resultCode, data );
   }
   
   /**
    * The row chosen in the search overlay (SearchOverlayActivity's result) opens by its table, unless the screen
    * says what its rows open.
    */
   public void SearchOverlayItemSelected( String id ) {
      // Requires overlayResult to have been set by onActivityResult; bPost reads as false when the
      // extra is absent.
      HistoryActivity.OpenItem( this, overlayResult.getStringExtra( "table" ), id, overlayResult.getBooleanExtra( "bPost", false ) );
   }
   
   @Override
   public boolean onCreateOptionsMenu( Menu menu ){
      // Initialize Menu
      DefinesLayout layout = ApplicationData.GetLayoutXml( getBaseContext() ).GetLayout();
      int num = layout.GetNumLayoutItems();
      for( int idx = 0; idx < num; ++idx ){
         Bitmap bmp;
         if( bHighDensity && iDensity > DisplayMetrics.DENSITY_HIGH ){
            bmp = ApplicationData.GetBitmap( layout.GetLayoutImg( idx ) + "_sta_w@2x", getBaseContext() );
         }
         else {
            bmp = ApplicationData.GetBitmap( layout.GetLayoutImg( idx ) + "_sta_w", getBaseContext() );
         }
         if( bmp != null ){
            BitmapDrawable drawable = new BitmapDrawable ( getResources(), bmp );
            menu.add( Menu.NONE, idx, Menu.NONE, layout.GetLayoutTitle( idx ) ).setIcon( drawable );
         }
         else {
            menu.add( Menu.NONE, idx, Menu.NONE, layout.GetLayoutTitle( idx ) );
         }
      }
      return true;
   }
   
   /**
    * A non-root screen turns item n into result EP_MENU_BUTTON + n, forwards it through its own
    * onActivityResult and finishes, so the root ends up switching to item n; a root switches
    * directly.
    */
   @Override
   public boolean onOptionsItemSelected( MenuItem item ){
      // Handle item selection    
      if( !bRoot ) {
         super.getIntent().putExtra( "requestCode", EP_MENU_BUTTON + item.getItemId() );
         onActivityResult( 0, EP_MENU_BUTTON + item.getItemId(), getIntent() );
         finish();
      }
      else {
         SwitchToTab( item.getItemId() );
      }
      return true;
   }
   
   /**
    * Items below maxTabs - 1 sit on the tab bar and are selected on the parent, which must be a
    * NorbeRaActivity hosting the tabs; later items open as new screens, http urls in an external
    * viewer. With maxTabs 5, item 3 is a tab and item 4, the first overflow row, is launched.
    */
   protected void SwitchToTab( int tabNum ) {      
      if( tabNum < maxTabs - 1 ) {
            ((NorbeRaActivity) getParent()).SetTab( tabNum );
      }
      else if( tabNum >= maxTabs - 1 ){
         DefinesLayout layout = ApplicationData.GetLayoutXml( getBaseContext() ).GetLayout();
         Intent intent = null;
         String url = layout.GetLayoutURL( tabNum );
         if( EPUtility.IsHTTP( url ) ){
            startActivity( new Intent( Intent.ACTION_VIEW, Uri.parse( url ) ) );
         }
         else {
            intent = CreateIntent( this, tabNum );
         }
         if( intent != null ){
            if( ApplicationData.EP_DEBUG ) {
               Log.i( "NorbeRaActivity", "onOptionsItemSelected" );
            }
            // A non-empty layout url overrides any url the intent already carries; results return
            // with request code 0.
            url = layout.GetLayoutURL( tabNum );
            
            if( url.length() > 0 ) {
               intent.putExtra( "url", url );
            }
            startActivityForResult( intent, 0 );
         }
      }
   }
   
   @Override
   protected void onRestart() {
      super.onRestart();
      if( ApplicationData.EP_DEBUG ){
         Log.i( "NorbeRaActivity", "onRestart:" + activityName );
      }
   }  
   
   @Override
   protected void onDestroy()
   {
      if( ApplicationData.EP_DEBUG ){
         Log.i( "NorbeRaActivity", "onDestroy:" + activityName );
      }
      
      super.onDestroy();
      // Stops the analytics tracking started in onCreate.
      EasyTracker.getInstance().activityStop( this );
      if( bRoot ) {
      }
      if( ApplicationData.EP_DEBUG ) {
         Log.i( "NorbeRaActivity", "onDestroy" );
      }
   }
   
   /**
    * Undoes onResume: unregisters the header view from the manifest download and removes the
    * receiver, clearing the field so onResume creates and registers a new one.
    */
   @Override
   public void onPause()
   {
      if( ApplicationData.EP_DEBUG ){
         Log.i( "NorbeRaActivity", "onPause:" + activityName );
      }
      super.onPause();
      if( resultsHeaderView != null )
      {
         ManifestDownload tmpManifestDownload = ApplicationData.GetCurrentManifestDownload();
         if( tmpManifestDownload != null )
            tmpManifestDownload.UnRegister( resultsHeaderView );
         resultsHeaderView.ClearProgressIndicator();
      }
      
      if( broadcastReceiver != null )
      {
         unregisterReceiver( broadcastReceiver );
         broadcastReceiver = null;
      }

   }
   
   /**
    * Re-registers the progress and manifest-update listeners, refreshes screen metrics and the
    * banner, and checks for a manifest newer than the one loaded at start-up. Each resume
    * registers the receiver once, matched by the unregister in onPause.
    */
   @Override
   public void onResume() {
      super.onResume();
      if( ApplicationData.EP_DEBUG ){
         Log.i( "NorbeRaActivity", "onResume:" + activityName );
      }
      if( resultsHeaderView != null )
      {
         ManifestDownload tmpManifestDownload = ApplicationData.GetCurrentManifestDownload();
         if( tmpManifestDownload != null )
            tmpManifestDownload.Register( resultsHeaderView );
         resultsHeaderView.ClearProgressIndicator();
      }
      EPUtility.GetDensity( this );
      GetOrientation();
      if( iDensity > DisplayMetrics.DENSITY_MEDIUM ){
         bHighDensity = true;
      }
      ApplicationData.SetApplicationContext( this );
      if( !unpackingManifest ) {              // If we are actually in the expensive operation which uses the database more logic is needed.
           ApplicationData.GetDatabase( this ); //    Setting the unpackingManifest allows us to change the application context without messing up the database.
      }
      
      int errorCheckingResource = ApplicationData.GetDrawableResource( "gradient_banner", this ); // Is there memory shortage?
      // A zero resource id is treated as a failure: RESET_AND_SHUTDOWN finishes the screen after
      // 500 ms and the app relaunches by alarm after 1500 ms.
      if(0 == errorCheckingResource) {
         if( ApplicationData.EP_DEBUG  ) {
            Log.e( "NorbeRaActivity", "MEMORY ERROR RESTARTING APP" );
         }
         Message msg2 = new Message();
         msg2.what = RESET_AND_SHUTDOWN;
         appPasswordHandler.sendMessageDelayed( msg2, 500 );
         RestartApp( 1500 );
      }
      
      if( bannerImgView != null ) {
         DisplayMetrics metrics = new DisplayMetrics();
         getWindowManager().getDefaultDisplay().getMetrics(metrics);
         AdjustAndSetBannerImage(this, metrics, bannerImgView, bannerLayout);  
      }
      
      // Hint 0 is requested on every resume.
      CallDidYouKnow( getBaseContext(), 0 );

      if( broadcastReceiver == null ) {
         broadcastReceiver = new BroadcastReceiver()
         {
            @Override
            public void onReceive( Context context, Intent intent )
            {
               // bManifestUpdateNotified is global in ApplicationData, so only the first screen to
               // get the broadcast reacts and the rest only log it. The message is a default
               // localized string unless the broadcast sets msgExists with msg; an empty msg exits
               // without asking.
               if( !ApplicationData.bManifestUpdateNotified ){
                  ApplicationData.bManifestUpdateNotified = true;
                  String msg = EPLocal.GetString( 3 );
                  Bundle extras = intent.getExtras();
                  if( extras != null ) {
                     boolean msgExists = extras.getBoolean( "msgExists" );
                     if( msgExists ) {
                        msg = extras.getString( "msg" );
                     }
                  }
                  if( !msg.equals( "" ) ){
                     AlertDialog.Builder builder = new AlertDialog.Builder( context );
                     builder.setMessage( msg )
                           .setCancelable( false )
                           .setPositiveButton( EPLocal.GetString( 265 ), new DialogInterface.OnClickListener() {
                              public void onClick(DialogInterface dialog, int id) {
                                 if( ApplicationData.EP_DEBUG  ) {
                                    Log.i( "NorbeRaActivity", "Received broadcast message to exit, exiting" );
                                 }
                                 // Accepting sets RESTART as this screen's result; a root
                                 // schedules a relaunch, while other screens finish so the result
                                 // reaches their parent.
                                 NorbeRaActivity.this.setResult( NorbeRaActivity.EP_RESULT_RESTART );
                                 if( bRoot )
                                    RestartApp();
                                 else
                                    finish();
                              }
                           })
                           .setNegativeButton( EPLocal.GetString( 264 ), new DialogInterface.OnClickListener() {
                                 public void onClick( DialogInterface dialog, int id ) {
                                    dialog.dismiss();
                                 }
                              });
                        AlertDialog alert = builder.create();
                        // A failure to show the dialog is caught and only logged.
                        try {
                           alert.show();
                        } catch( Exception e ) {
                            if (ApplicationData.EP_DEBUG) {
                               Log.e( "NorbeRaActivity", "Exception: " + e.getLocalizedMessage() );
                            }
                        }
                     }
                  else {
                     if( ApplicationData.EP_DEBUG  ) {
                        Log.i( "NorbeRaActivity", "Received broadcast message to exit, exiting (no user warning)" );
                     }
                     NorbeRaActivity.this.setResult( NorbeRaActivity.EP_RESULT_RESTART );
                     finish();
                  }

               }
               else {
                  if( ApplicationData.EP_DEBUG  ) {
                     Log.i( "NorbeRaActivity", "Already notified" );
                  }
               }
           }
         };
      }
      else {
         if( ApplicationData.EP_DEBUG  ) {
            Log.i( "NorbeRaActivity", "Activity already registered for: ativ.software.custom.intent.action.MANIFEST_UPDATE" );
         }
      }
      registerReceiver( broadcastReceiver, new IntentFilter( "ativ.software.custom.intent.action.MANIFEST_UPDATE" ) );
      
      ManifestDownload tmpManifest = ApplicationData.GetManifestDownload( this );
      int currentManifestVersion = tmpManifest.ParseManifestLocal();           // Notify the user they need to restart the app.
      try {
          // The parsed local manifest version is compared with the start-up version kept as a
          // string; the alert fires once under the same global flag, and a non-numeric start-up
          // value is logged and ignored.
          if( !(ApplicationData.bManifestUpdateNotified) && ( currentManifestVersion > Integer.valueOf( ApplicationData.startupManifestVersion ) ) ) {
              ApplicationData.bManifestUpdateNotified = true;
              ManifestUpdateAlert();   
          }
      } catch (NumberFormatException e) {
         if( ApplicationData.EP_DEBUG  ) {
             Log.e( "NorbeRaActivity", "NumberFormatException: startupManifestVersion " + e.getLocalizedMessage() );
         }

      }
   }
   
   /**
    * Lets other code set or clear the global flag that limits manifest-update prompts to one.
    */
   public static void SetNotified( boolean val ) {      
      ApplicationData.bManifestUpdateNotified = val;
   }

   
   /**
    * Subclass hook, called with the tab index on untagged clicks and with 0 on each resume.
    */
   public abstract void CallDidYouKnow( Context context, int index );

   @Override
   protected void onSaveInstanceState( Bundle outState )
   {
      if( ApplicationData.EP_DEBUG ){
         Log.i( "NorbeRaActivity", "onSaveInstanceState:" + activityName );
      }
      super.onSaveInstanceState( outState );
   }

   @Override
   protected void onRestoreInstanceState( Bundle savedInstanceState )
   {
      if( ApplicationData.EP_DEBUG ){
         Log.i( "NorbeRaActivity", "onRestoreInstanceState:" + activityName );
      }
   }

   @Override
   public void PositionUpdate( int xPos ) {
   }


   /**
    * Required by TabContentFactory; the tabs here use intents as content, so no view is supplied.
    */
   public View createTabContent( String tag ) {
      return null;
   }
   
   public boolean IsRoot() {
      return bRoot;
   }
   
   /**
    * Takes a package name; getPackageInfo throws NameNotFoundException when it is not installed,
    * which gives false.
    */
   public boolean IsAppInstalled( String uri ) {
      PackageManager pm = getPackageManager();
      boolean appInstalled = false;
      try {
          pm.getPackageInfo( uri, PackageManager.GET_ACTIVITIES );
          appInstalled = true;
      }
      catch( PackageManager.NameNotFoundException e ) {
          appInstalled = false;
      }
      return appInstalled;
   }
   
   /**
    * Passes this app's own package name to the rating launcher.
    */
   protected void RateApp() {
      String packageTitle = getPackageName();
      NorbeRaLaunchFactory.RateApp( this, packageTitle );
   }
   
   /**
    * Prompts only when online and when ApplicationData says it is time. The prompt is recorded
    * before the dialog shows, whichever button is then chosen, and the positive button calls
    * RateApp.
    */
   protected void PromptToRateApp() {
      // Check to see if we are online and it is time to prompt user
      if( ( ApplicationData.isOnline( this ) ) && ( ApplicationData.Get( this ).PromptForRating( this ) ) ) {
         ApplicationData.Get( this ).PromptedForRating( this );

         AlertDialog.Builder builder = new AlertDialog.Builder( this );
         int appRateResId = 497;
         String message = EPLocal.GetString( appRateResId ) + " Google Play Store";
         
         builder.setTitle( EPLocal.GetString( 496 ) );
         builder.setMessage( message )
                .setPositiveButton( EPLocal.GetString( 82 ), new DialogInterface.OnClickListener() {
                    public void onClick( DialogInterface dialog, int id ) {
                       RateApp();
                    }
                })
                .setNegativeButton( EPLocal.GetString( 13 ), new DialogInterface.OnClickListener() {
                       public void onClick( DialogInterface dialog, int id ) {
                          dialog.dismiss();
                       }
                });
         AlertDialog alert = builder.create();
         alert.show();

      }
   }

   @Override
   public void onConfigurationChanged( Configuration newConfig ) {
      // Only screens with a banner react: orientation and resolution setting are recomputed before
      // the banner is resized to the new width.
      super.onConfigurationChanged( newConfig );
      if( bannerImgView != null ) {
         DisplayMetrics metrics = new DisplayMetrics();
         getWindowManager().getDefaultDisplay().getMetrics(metrics);
         GetOrientation();
         UpdateResolutionSetting();
         AdjustAndSetBannerImage(this, metrics, bannerImgView, bannerLayout);  
      }
   }
   
   public void UpdateResolutionSetting() {
      if( bLandscape ){
         if( bHighDensity ){
            resolutionSetting = NORMAL_LANDSCAPE;
         }
         else {
            resolutionSetting = HIGH_LANDSCAPE;
         }
      }
      else {
         if( bHighDensity ){
            resolutionSetting = NORMAL_PORTRAIT;
         }
         else {
            resolutionSetting = HIGH_PORTRAIT;
         }
      }
   }
   
   /**
    * Updates the shared static size fields from the current display. Width and height are swapped
    * in landscape so the width fields hold the shorter side: a 1280x720 landscape display gives
    * screenWidth 720 and screenHeight 1280, as a 720x1280 portrait one does.
    */
   public void GetOrientation() {
      DisplayMetrics metrics = new DisplayMetrics();
      getWindowManager().getDefaultDisplay().getMetrics(metrics);
      if( metrics.widthPixels > metrics.heightPixels ){
         NorbeRaActivity.bLandscape = true;
         NorbeRaActivity.nominalHeight = metrics.widthPixels;
         NorbeRaActivity.nominalWidth = metrics.heightPixels;
         NorbeRaActivity.screenWidth = metrics.heightPixels;
         NorbeRaActivity.screenHeight = metrics.widthPixels;
      }
      else {
         NorbeRaActivity.bLandscape = false;
         NorbeRaActivity.nominalHeight = metrics.heightPixels;
         NorbeRaActivity.nominalWidth = metrics.widthPixels;
         NorbeRaActivity.screenWidth = metrics.widthPixels;
         NorbeRaActivity.screenHeight = metrics.heightPixels;
      }
   }

   /**
    * Holds the password dialog's state between building it in run and reading it in onClick and
    * AppAuthCheckAsync; the getters return empty strings before the dialog exists.
    */
   public abstract class UsernameRunnable implements Runnable {
      protected final String identifier;
      protected AlertDialog.Builder builder;
      protected AlertDialog alertDialog;
      protected EditText userEdit = null;
      protected EditText passEdit = null;
      
      public UsernameRunnable()
      {
         // Fixed identifier under which the credentials are stored and read.
         identifier = "urn:norbera:udent:app";
      }
      public AlertDialog GetAlertDialog(){
         return alertDialog;
      }
      public String GetIdentifier(){
         return ( identifier != null ? identifier : "" );
      }
      public String GetUserEdit(){
         return ( userEdit != null ? userEdit.getText().toString() : "" );
      }
      public String GetPassEdit(){
         return ( passEdit != null ? passEdit.getText().toString() : "" );
      }
   }
   
   /**
    * Checks the typed credentials by downloading the password token URL with them into token.txt
    * in local storage, then reading the file back. A body starting with received verifies; one
    * starting with an XML declaration counts as invalid and asks for the password again.
    */
   protected class AppAuthCheckAsync extends AsyncTask<Void, Void, Void> {
      boolean verified = false;
      boolean invalidReturnVal = false;
      public AppAuthCheckAsync(){ }
   
      @Override
      protected Void doInBackground( Void ... params ) {
         // Credentials come from the edit fields that mRunUsernameDialog built.
         String url = ApplicationData.Get( NorbeRaActivity.this ).EP_APP_PASSWORD_TOKEN_URL;
         String user = mRunUsernameDialog.GetUserEdit();
         String pass = mRunUsernameDialog.GetPassEdit();
         NetworkFile networkFile = new NetworkFile();
         networkFile.SetAuthentication( user, pass, false ); 
         String fullPath = ApplicationData.GetLocalPath( "" );
         fullPath += "token.txt";
         // A return of 0 is taken as a completed download; any other value leaves both flags
         // false.
         if (networkFile.ReadFileFromNetwork( url, fullPath, NorbeRaActivity.this, user, pass, false) == 0) {
            try{
               //get the text file
               File file = new File(fullPath);
     
               //read text from file
               FileInputStream fis = new FileInputStream(file);
               BufferedReader in = new BufferedReader(new InputStreamReader(fis));
     
               // Lines are rejoined with the platform separator; only the start of the text is
               // tested.
               StringBuffer sb = new StringBuffer("");
               String line;
               String NL = System.getProperty("line.separator");
               while ((line = in.readLine()) != null) {
                  sb.append(line + NL);
               }
               in.close();
               String result = sb.toString();
               if (ApplicationData.EP_DEBUG) Log.i( "NorbeRaActivity", result );
               if (result.startsWith("received")) {
                  verified = true;
               }
               else if (result.startsWith("<?xml version=\"1.0\" encoding=\"UTF-8\"?>")) {
                  invalidReturnVal = true;
               }
            }catch(IOException e){
               if ( ApplicationData.EP_DEBUG ) {
                  Log.e( "ManifestDownload", "Unable to get build.txt from assets" );
               }
            }
            // Sending from the background thread works because the handler was created on the UI
            // thread and runs its messages there.
            if( invalidReturnVal ) {
                Message msg2 = new Message();
                msg2.what = GETPASSWORD;
                NorbeRaActivity.this.appPasswordHandler.sendMessage( msg2 );
            }
         }
         return null;
      }
      
      /**
       * Runs on the UI thread. Success stores app_auth true, which lets the next STOPSPLASH move
       * on to the logo. An invalid reply only shows a toast, since the dialog was already
       * requested; any other failure shows a toast and opens the dialog again.
       */
      protected void onPostExecute( Void unused ) {
         if( verified ) {
            Toast.makeText( NorbeRaActivity.this, EPLocal.GetString( 200 ), Toast.LENGTH_SHORT ).show();
            ApplicationData.SetSettingBool( "urn:norbera:udent:app_auth", true, NorbeRaActivity.this );
         }
         else if( invalidReturnVal ) {
            Toast.makeText( NorbeRaActivity.this, EPLocal.GetString( 202 ), Toast.LENGTH_LONG ).show();
         }
         else if( !verified ) {
            Toast.makeText( NorbeRaActivity.this, EPLocal.GetString( 201 ), Toast.LENGTH_SHORT ).show();
            if( !ApplicationData.isOnline( NorbeRaActivity.this ) ) {
               Toast.makeText( NorbeRaActivity.this, EPLocal.GetString( 202 ), Toast.LENGTH_SHORT ).show();
            }
            Message msg = new Message();
            msg.what = SHUTDOWN;
            runOnUiThread( mRunUsernameDialog );
         }
      }
   }
   
   /**
    * Asks the user to restart after a manifest update, unless the download timer has stopped. The
    * dialog is built on the application context; if showing it throws, the global flag is cleared
    * and the manifest-update broadcast is sent so the receiver from onResume shows its own prompt.
    */
   public void ManifestUpdateAlert() {
      ManifestDownload tmpManifestDownload = ApplicationData.GetManifestDownload( this );
      if( tmpManifestDownload.TimerStopped() ) {
      }
      else {
         AlertDialog.Builder builder = new AlertDialog.Builder( ApplicationData.GetApplicationContext() );
         String msg = EPLocal.GetString( 262 );
         msg += "\n";
         msg += EPLocal.GetString( 263 );
         builder.setMessage( msg )
               .setCancelable( false )
               .setPositiveButton( EPLocal.GetString( 265 ), new DialogInterface.OnClickListener() {
                  public void onClick(DialogInterface dialog, int id) {
                     if( ApplicationData.EP_DEBUG  ) {
                        Log.i( "NorbeRaActivity", "Received broadcast message to exit, exiting" );
                     }
                     // exitApplication sends later results in parent screens down the exit branch
                     // of onActivityResult; RESTART is tested first there, so the direct parent
                     // still sees the restart.
                     ApplicationData.exitApplication = true;
                     setResult( NorbeRaActivity.EP_RESULT_RESTART );
                     finish();
                     if( bRoot ) {
                        RestartApp();
                     }
                 }
               })
               .setNegativeButton( EPLocal.GetString( 264 ), new DialogInterface.OnClickListener() {
                     public void onClick( DialogInterface dialog, int id ) {
                        dialog.dismiss();
                     }
                  });
         AlertDialog alert = builder.create();
         try {
            alert.show();
         } catch( Exception e ) {
             if (ApplicationData.EP_DEBUG) {
                Log.e( "NorbeRaActivity", "alert.show Exception:" + e.getLocalizedMessage() );
             }
             if( ApplicationData.EP_DEBUG  ) {
                Log.i( "ApplicationData", "Sending manfiest updated notification" );
             }
             ApplicationData.bManifestUpdateNotified = false;   // the receiver tells the user in its place
             Intent intent = new Intent();
             intent.setAction( "ativ.software.custom.intent.action.MANIFEST_UPDATE" );
             sendBroadcast( intent );
         }
      }
   }
}
