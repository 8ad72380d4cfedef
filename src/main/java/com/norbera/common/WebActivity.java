/*
 * Hosts a DefinesWebView and feeds it either an HTML string or a URL taken from the extras.
 * BeforeActivityCreated reads and normalises the extras. SetHandler adopts a DefinesWebView from
 * the layout or creates a transparent one, and BuildActivityAfterViewsCreated builds the content
 * when none exists before calling LoadPage. Handler callbacks send URN links to the launch factory
 * and apply the zoom when the WebView is created. The back key walks the page history, and destroy
 * cancels loading.
 */
package com.norbera.common;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.webkit.WebView;

/**
 * In-app browser: shows the "str" extra as a ready HTML page, else loads the "url" extra. Extras
 * "zoom" (initial scale in percent, a String) and "progOn" ("true" shows page progress).
 */
public class WebActivity extends NorbeRaActivity implements DefinesWebViewHandler
{
   /**
    * Stays null until SetHandler runs; onKeyDown, onDestroy and OnCancel check for null.
    */
   protected DefinesWebView definesWebView = null;
   protected String url = "";
   protected String str = "";
   /**
    * A value of 0 means no initial scale is applied. For example, "150" gives 150 and "abc" gives
    * 0.
    */
   protected int zoom = 0;
   protected boolean progOn = false;

   @Override
   protected boolean HasHandler() {
      return true;
   }

   @Override
   protected boolean BeforeActivityCreated( Bundle savedInstanceState ) {
      Bundle extras = getIntent().getExtras();
      if( extras != null ) {
         // These can be null when an extra is absent; that is normalised below.
         url = extras.getString( "url" );
         str = extras.getString( "str" );
         String zoomStr = extras.getString( "zoom" );
         if( zoomStr != null && zoomStr.length() > 0 ) {
            try {
               zoom = Integer.parseInt( zoomStr.trim() );
            }
            catch( NumberFormatException e ) {
               zoom = 0;
            }
         }
         // Only the exact string "true" turns this on; "TRUE" or "1" do not.
         progOn = "true".equals( extras.getString( "progOn" ) );
      }
      // LoadPage calls length() on both strings, so neither may stay null.
      if( url == null ) {
         url = "";
      }
      if( str == null ) {
         str = "";
      }
      return true;
   }

   @Override
   protected DefinesView SetHandler( DefinesView defineView ) {
      if( defineView instanceof DefinesWebView ) {
         definesWebView = (DefinesWebView)defineView;
      }
      else {
         definesWebView = new DefinesWebView( this );
         definesWebView.SetBackgroundColor( Color.TRANSPARENT );
         defineView = definesWebView;
      }
      definesWebView.SetHandler( this );
      definesWebView.SetProgOn( progOn );
      return defineView;
   }

   @Override
   protected boolean BuildActivityAfterViewsCreated() {
      if( definesWebView == null ) {
         // Passing null forces the else branch of SetHandler, which creates the view that is then
         // set as content.
         SetHandler( null );
         setContentView( definesWebView.BuildView( this ) );
      }
      return LoadPage();
   }

   protected boolean LoadPage() {
      // The string takes priority over the url. The asset folder is used as the base so relative
      // references in the HTML resolve to app assets.
      if( str.length() > 0 ) {
         return definesWebView.loadString( str, "file:///android_asset/" );
      }
      if( url.length() == 0 ) {
         if( ApplicationData.EP_DEBUG ) {
            Log.e( "WebActivity", "No url or string to show" );
         }
         return false;
      }
      // A YouTube link is handed off instead of loaded, and true is returned either way.
      if( !DefinesWebView.LaunchIfYouTube( this, url ) ) {
         definesWebView.loadUrl( url );
      }
      return true;
   }

   @Override
   public boolean onKeyDown( int keyCode, KeyEvent event ) {
      if( keyCode == KeyEvent.KEYCODE_BACK && definesWebView != null ) {
         // Loading is cancelled first. If there is history, the view goes back; otherwise the
         // default back handling closes the screen.
         definesWebView.Cancel();
         if( definesWebView.canGoBack() ) {
            definesWebView.goBack();
            return true;
         }
      }
      return super.onKeyDown( keyCode, event );
   }

   @Override
   protected void onDestroy() {
      super.onDestroy();
      if( definesWebView != null ) {
         definesWebView.Cancel();
      }
   }

   // DefinesWebViewHandler
   @Override
   public boolean WebLoad( String url ) {
      return true;
   }

   @Override
   public void WebError() {
      if( ApplicationData.EP_DEBUG ) {
         Log.e( "WebActivity", "Unable to load: " + url );
      }
   }

   @Override
   public boolean LoadURN( String urn ) {
      return NorbeRaLaunchFactory.LaunchURN( this, urn );
   }

   @Override
   public boolean LoadURN( String urn, String error ) {
      // The error text is ignored, and the URN is launched as usual.
      return LoadURN( urn );
   }

   /** Links given as URNs open app screens. */
   @Override
   public boolean WebLink( String link ) {
      return LoadURN( link );
   }

   @Override
   public void WebViewCreated( WebView webView ) {
      // The scale is set only for a positive zoom, while built-in zoom controls are enabled on
      // every page.
      if( zoom > 0 ) {
         webView.setInitialScale( zoom );
      }
      webView.getSettings().setBuiltInZoomControls( true );
   }

   @Override
   public void OnCancel() {
      if( definesWebView != null ) {
         definesWebView.StopActivityIndicator();
      }
   }

   @Override
   public void CallDidYouKnow( Context context, int index ) {
   }
}
