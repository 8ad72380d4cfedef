/*
 * Builds a run button above a list bound to the results, then runs the checks once when the screen
 * is built and again on each tap of the button. Each Check appends a PASS or FAIL line and counts
 * failures. RunTests resets both, runs a fixed series of checks against ApplicationData, then puts
 * a summary line at the top and refreshes the list.
 */
package com.norbera.unittest;

import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.norbera.common.ApplicationData;
import com.norbera.common.NorbeRaSimpleActivity;

import java.util.ArrayList;

/**
 * Developer test screen (tab "Test" with EP_APP_TESTMODE, URN "unittest"): runs checks of the
 * event data and services the app starts from and lists each result.
 */
public class UnitTestActivity extends NorbeRaSimpleActivity implements View.OnClickListener
{
   /**
    * The adapter is built on this very list, so changes show after notifyDataSetChanged; final
    * keeps it the same object the adapter holds.
    */
   private final ArrayList<String> results = new ArrayList<String>();
   private ArrayAdapter<String> adapter = null;
   private LinearLayout rootLayout = null;
   /**
    * Reset at the start of each run so counts do not add up across runs.
    */
   private int numFailed = 0;

   @Override
   protected View BuildView() {
      rootLayout = new LinearLayout( this );
      rootLayout.setOrientation( LinearLayout.VERTICAL );
      rootLayout.setBackgroundColor( Color.WHITE );

      // The tag must match the one onClick compares against.
      AddButton( rootLayout, "Run tests", "unittest:run", new LinearLayout.LayoutParams( LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT ) );

      ListView listView = new ListView( this );
      adapter = new ArrayAdapter<String>( this, android.R.layout.simple_list_item_1, results );
      listView.setAdapter( adapter );
      // Height 0 with weight 1 lets the list fill the space left below the button.
      rootLayout.addView( listView, new LinearLayout.LayoutParams( LayoutParams.FILL_PARENT, 0, 1.0f ) );
      return rootLayout;
   }

   @Override
   protected boolean BuildActivityAfterViewsCreated() {
      // The view is built here only if the base class has not built it already.
      if( rootLayout == null ) {
         setContentView( BuildView() );
      }
      RunTests();
      return true;
   }

   @Override
   public void onClick( View v ) {
      if( "unittest:run".equals( v.getTag() ) ) {
         RunTests();
         return;
      }
      super.onClick( v );
   }

   private void Check( String name, boolean passed, String detail ) {
      if( !passed ) {
         numFailed++;
      }
      // For example, a failed check named "Current event" with no detail gives "FAIL  Current
      // event"; a passing one with detail "x" gives "PASS  Current event: x".
      results.add( (passed ? "PASS  " : "FAIL  ") + name + (detail.length() > 0 ? ": " + detail : "") );
   }

   /** Runs every check and shows the results, a summary line first. */
   private void RunTests() {
      results.clear();
      numFailed = 0;

      String project = ApplicationData.GetDefine( this, "EP_PROJECT_NAME" );
      Check( "Defines (EP_PROJECT_NAME)", project.length() > 0, project );

      String confid = ApplicationData.GetCurrentConfid( this );
      Check( "Current event", confid.length() > 0, confid );

      int numLayoutItems = ApplicationData.GetLayoutXml( this ).GetLayout().GetNumLayoutItems();
      Check( "Layout items", numLayoutItems > 0, String.valueOf( numLayoutItems ) );

      Check( "Activity definitions", ApplicationData.GetActivityXml( this ).GetActivityList() != null, "" );

      String version = ApplicationData.GetManifestDownload( this ).GetManifestVersion();
      // A build of "-1" counts as no manifest.
      Check( "Manifest build", !version.equals( "-1" ), version );

      Check( "Course database", ApplicationData.GetDatabase( this ) != null, "" );

      String uid = ApplicationData.GetUserProfile().GetUID();
      Check( "User profile", uid.length() > 0, uid );

      Check( "External storage", ApplicationData.ExternalDriveAvailable(), "" );

      Check( "Network", ApplicationData.isOnline( this ), "" );

      // Added last so it counts every failure, and at index 0 so it shows first; for example, 2
      // failures give "2 check(s) failed".
      results.add( 0, numFailed == 0 ? "All checks passed" : numFailed + " check(s) failed" );
      // The adapter is null if the view was never built.
      if( adapter != null ) {
         adapter.notifyDataSetChanged();
      }
   }
}
