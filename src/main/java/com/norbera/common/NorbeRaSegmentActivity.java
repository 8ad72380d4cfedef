/*
 * Turns one layout item into a segmented screen. BeforeActivityCreated picks the item, by name
 * when that name matches a layout item and otherwise by layoutIndex, and collects the titles of
 * its sub-layouts. BuildView makes a button bar and an empty content frame, and
 * BuildActivityAfterViewsCreated sets the content and shows curSeg. ShowSegment starts the chosen
 * sub-layout's activity through the local activity manager and swaps its window view into the
 * frame, keeping curSeg, lastSeg and currentView in step. Button tags "segment:<index>" send
 * clicks back to ShowSegment.
 */
package com.norbera.common;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import java.util.ArrayList;

/**
 * Segmented screen: one button per sub-layout of a layout item, the selected sub-layout's screen
 * embedded below (ActivityGroup child). The layout item is found by the "name" extra, else the
 * "layoutIndex" extra is used.
 */
public class NorbeRaSegmentActivity extends NorbeRaSimpleActivity
{
   protected LinearLayout rootLayout = null;
   protected LinearLayout segmentBar = null;
   protected FrameLayout contentFrame = null;
   protected ArrayList<Button> segmentButtons = new ArrayList<Button>();
   protected ArrayList<String> segmentTitles = new ArrayList<String>();
   protected View currentView = null;

   @Override
   protected boolean BeforeActivityCreated( Bundle savedInstanceState ) {
      bSegment = true;
      DefinesLayout layout = ApplicationData.GetLayoutXml( this ).GetLayout();
      // A non-empty name replaces layoutIndex only when some layout item has that name; otherwise
      // the given index stays.
      if( (name != null) && !name.equals( "" ) ) {
         int num = layout.GetNumLayoutItems();
         for( int idx = 0; idx < num; ++idx ) {
            if( name.equals( layout.GetLayoutName( idx ) ) ) {
               layoutIndex = idx;
               break;
            }
         }
      }
      // An index out of range stops creation by returning false; the error is logged only in debug
      // builds.
      if( layoutIndex < 0 || layoutIndex >= layout.GetNumLayoutItems() ) {
         if( ApplicationData.EP_DEBUG ) {
            Log.e( "NorbeRaSegmentActivity", "Invalid layout index: " + layoutIndex );
         }
         return false;
      }
      segmentTitles.clear();
      int numSub = layout.GetNumSubLayout( layoutIndex );
      for( int idx = 0; idx < numSub; ++idx ) {
         segmentTitles.add( layout.GetSubLayoutTitle( layoutIndex, idx ) );
      }
      // A curSeg past the sub-layout count goes back to the first segment, e.g. curSeg 3 with 2
      // sub-layouts becomes 0.
      if( curSeg >= numSub ) {
         curSeg = 0;
      }
      return true;
   }

   @Override
   protected View BuildView() {
      Context context = this;
      rootLayout = new LinearLayout( context );
      rootLayout.setOrientation( LinearLayout.VERTICAL );
      rootLayout.setLayoutParams( new LayoutParams( LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT ) );
      rootLayout.setBackgroundColor( 0xFFFFFFFF );

      segmentBar = new LinearLayout( context );
      segmentBar.setOrientation( LinearLayout.HORIZONTAL );
      segmentBar.setGravity( Gravity.CENTER );
      segmentBar.setBackgroundColor( ApplicationData.Get( context ).BANNER_COLOR );
      segmentBar.setPadding( EPUtility.DP( 4 ), EPUtility.DP( 4 ), EPUtility.DP( 4 ), EPUtility.DP( 4 ) );
      segmentButtons.clear();
      for( int idx = 0; idx < segmentTitles.size(); ++idx ) {
         // Width 0 with weight 1 gives each button an equal share of the bar; the tag carries the
         // index that onClick reads.
         Button button = AddButton( segmentBar, segmentTitles.get( idx ), "segment:" + idx, new LinearLayout.LayoutParams( 0, LayoutParams.WRAP_CONTENT, 1.0f ) );
         segmentButtons.add( button );
      }
      // The bar is always built but only shown when there are two or more segments.
      if( segmentTitles.size() > 1 ) {
         rootLayout.addView( segmentBar, new LinearLayout.LayoutParams( LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT ) );
      }

      contentFrame = new FrameLayout( context );
      // Height 0 with weight 1 lets the frame take all the space left under the bar.
      rootLayout.addView( contentFrame, new LinearLayout.LayoutParams( LayoutParams.FILL_PARENT, 0, 1.0f ) );
      return rootLayout;
   }

   @Override
   protected boolean BuildActivityAfterViewsCreated() {
      // Without a define entry SetupActivity never asked for BuildView; the view is set here then.
      if( rootLayout == null ) {
         setContentView( BuildView() );
      }
      else if( rootLayout.getParent() == null ) {
         setContentView( rootLayout );
      }
      // A layout item with no sub-layouts has nothing to show, so creation fails.
      if( segmentTitles.size() == 0 ) {
         return false;
      }
      return ShowSegment( curSeg );
   }

   /** Starts (or brings back) the screen of sub-layout segIndex inside the content frame. */
   protected boolean ShowSegment( int segIndex ) {
      DefinesLayout layout = ApplicationData.GetLayoutXml( this ).GetLayout();
      String subName = layout.GetSubLayoutName( layoutIndex, segIndex );
      String subActivity = layout.GetSubLayoutActivity( layoutIndex, segIndex );
      // When no intent can be made, the method returns before curSeg changes, so the current
      // segment stays on screen.
      Intent intent = CreateIntent( this, subName, subActivity, segIndex );
      if( intent == null ) {
         if( ApplicationData.EP_DEBUG ) {
            Log.e( "NorbeRaSegmentActivity", "Unable to create intent for segment " + segIndex + ": " + subActivity );
         }
         return false;
      }
      intent.putExtra( "title", layout.GetSubLayoutTitle( layoutIndex, segIndex ) );
      intent.putExtra( "root", bRoot );
      // With SINGLE_TOP and the same id, going back to a segment brings back its running activity
      // instead of starting a new one.
      intent.addFlags( Intent.FLAG_ACTIVITY_SINGLE_TOP );

      lastSeg = curSeg;
      curSeg = segIndex;
      // The id is one per layout item and segment, e.g. "seg2:1" for layout item 2, segment 1.
      Window window = getLocalActivityManager().startActivity( "seg" + layoutIndex + ":" + segIndex, intent );
      View view = (window != null) ? window.getDecorView() : null;
      // The old view is removed only when a different view arrives, so showing the same segment
      // again leaves it in place.
      if( currentView != null && currentView != view ) {
         contentFrame.removeView( currentView );
      }
      // The view is added only when it has no parent, which keeps a returning view that is still
      // attached from being added twice.
      if( view != null && view.getParent() == null ) {
         contentFrame.addView( view, new FrameLayout.LayoutParams( LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT ) );
      }
      currentView = view;
      UpdateSegmentButtons();
      return view != null;
   }

   protected void UpdateSegmentButtons() {
      for( int idx = 0; idx < segmentButtons.size(); ++idx ) {
         Button button = segmentButtons.get( idx );
         // The selected segment's button is white and marked selected; the others are light gray.
         if( idx == curSeg ) {
            button.setTextColor( Color.WHITE );
            button.setSelected( true );
         }
         else {
            button.setTextColor( Color.LTGRAY );
            button.setSelected( false );
         }
      }
   }

   @Override
   public void onClick( View v ) {
      Object tag = v.getTag();
      if( tag instanceof String && ((String)tag).startsWith( "segment:" ) ) {
         // The index is the text after the 8-character "segment:" prefix; a click on the current
         // segment does nothing.
         int segIndex = Integer.parseInt( ((String)tag).substring( 8 ) );
         if( segIndex != curSeg ) {
            ShowSegment( segIndex );
         }
         return;
      }
      super.onClick( v );
   }

   /** Tab switches asked for by an embedded screen go on to the tab host. */
   @Override
   public void SetTab( int tab ) {
      // Inside a tab host the request goes to the parent activity; otherwise it is handled here.
      if( getParent() instanceof NorbeRaActivity ) {
         ((NorbeRaActivity)getParent()).SetTab( tab );
      }
      else {
         super.SetTab( tab );
      }
   }
}
