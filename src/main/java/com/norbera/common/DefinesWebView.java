/*
 * Wraps an Android WebView and a top-aligned horizontal progress bar in a FrameLayout whose
 * onMeasure caps the measured size at the stored width and height. Navigation goes through
 * OverrideUrl: urn: links are handed to the handler and never loaded, YouTube links open through
 * an ACTION_VIEW intent, and any other URL loads unless the handler's WebLoad returns false. The
 * handler gets the WebView once both exist, in whichever order SetHandler and CreateView run. A
 * ProgressDialog serves as a separate, cancellable activity indicator, and cancelling it calls
 * handler.OnCancel.
 */
package com.norbera.common;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

/**
 * Web page view of the define-driven screens: an Android WebView (JavaScript on) whose page
 * events go to a DefinesWebViewHandler. urn: links go to handler.WebLink, other pages load when
 * handler.WebLoad agrees; a main-page error calls WebError. Optional load progress bar and a
 * cancellable activity indicator.
 */
public class DefinesWebView extends DefinesView {
    private DefinesWebViewHandler handler = null;
    private WebView webView = null;
    private ProgressBar progressBar = null;
    private ProgressDialog progressDialog = null;
    /**
     * Off by default, so page loads show no bar until SetProgOn(true).
     */
    private boolean progOn = false;

    public DefinesWebView( Activity activity ) {
        super( activity );
    }

    public void SetHandler( DefinesWebViewHandler handler ) {
        this.handler = handler;
        if( webView != null && handler != null ) {
            // Covers a handler set after the view was built; CreateView covers a handler set
            // earlier.
            handler.WebViewCreated( webView );
        }
    }

    /**
     * Shows a progress bar while a page loads.
     */
    public void SetProgOn( boolean progOn ) {
        this.progOn = progOn;
        // Turning it off hides a bar that is already showing; turning it on waits for the next
        // onPageStarted.
        if( progressBar != null && !progOn ) {
            progressBar.setVisibility( View.GONE );
        }
    }

    /**
     * Largest size of the page area in dp (the view fills its parent up to that size).
     */
    @Override
    public void SetDimensions( int width, int height ) {
        // Values pass through EPUtility.DP before being stored, and onMeasure compares the stored
        // values with measure spec sizes.
        super.SetDimensions( EPUtility.DP( width ), EPUtility.DP( height ) );
    }

    @Override
    protected void ApplyLayoutParams() {
        if( view == null ) {
            return;
        }
        // width/height are maxima applied in onMeasure, the layout params stay match/wrap
        SetLayoutSize( widthWrap ? ViewGroup.LayoutParams.WRAP_CONTENT : ViewGroup.LayoutParams.MATCH_PARENT,
                heightWrap ? ViewGroup.LayoutParams.WRAP_CONTENT : ViewGroup.LayoutParams.MATCH_PARENT );
        // requestLayout makes onMeasure run again with new maxima even when the layout params are
        // unchanged.
        view.requestLayout();
    }

    @Override
    protected View CreateView( Context context ) {
        FrameLayout frame = new FrameLayout( context ) {
            @Override
            protected void onMeasure( int widthMeasureSpec, int heightMeasureSpec ) {
                // Only lowers the spec size and keeps its mode; e.g. a parent offering 1000 px
                // with width 600 measures the frame within 600 px, while a parent offering 400 px
                // stays at 400.
                if( width > 0 && MeasureSpec.getSize( widthMeasureSpec ) > width ) {
                    widthMeasureSpec = MeasureSpec.makeMeasureSpec( width, MeasureSpec.getMode( widthMeasureSpec ) );
                }
                if( height > 0 && MeasureSpec.getSize( heightMeasureSpec ) > height ) {
                    heightMeasureSpec = MeasureSpec.makeMeasureSpec( height, MeasureSpec.getMode( heightMeasureSpec ) );
                }
                super.onMeasure( widthMeasureSpec, heightMeasureSpec );
            }
        };

        webView = new WebView( context );
        WebSettings settings = webView.getSettings();
        // JavaScript and DOM storage are enabled; pinch zoom stays available while the on-screen
        // zoom buttons are hidden.
        settings.setJavaScriptEnabled( true );
        settings.setDomStorageEnabled( true );
        settings.setBuiltInZoomControls( true );
        settings.setDisplayZoomControls( false );
        settings.setAllowFileAccess( true );
        // Applied here as well, because ApplyAttributes colours the frame and not the WebView
        // inside it.
        if( bgColorSet ) {
            webView.setBackgroundColor( bgColor );
        }
        webView.setWebViewClient( new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading( WebView view, String url ) {
                // Both overloads route to OverrideUrl; returning true keeps the WebView from
                // loading the URL itself.
                return OverrideUrl( url );
            }

            @Override
            public boolean shouldOverrideUrlLoading( WebView view, WebResourceRequest request ) {
                return OverrideUrl( request.getUrl().toString() );
            }

            @Override
            public void onPageStarted( WebView view, String url, Bitmap favicon ) {
                // Reset to 0 so a new page does not start from the last page's final progress.
                if( progOn && progressBar != null ) {
                    progressBar.setProgress( 0 );
                    progressBar.setVisibility( View.VISIBLE );
                }
            }

            @Override
            public void onPageFinished( WebView view, String url ) {
                if( progressBar != null ) {
                    progressBar.setVisibility( View.GONE );
                }
            }

            @Override
            public void onReceivedError( WebView view, WebResourceRequest request, WebResourceError error ) {
                // Errors of sub-resources such as images or scripts are ignored; only a failed
                // main page reaches WebError.
                if( request.isForMainFrame() && handler != null ) {
                    handler.WebError();
                }
            }
        } );
        webView.setWebChromeClient( new WebChromeClient() {
            @Override
            public void onProgressChanged( WebView view, int newProgress ) {
                if( progOn && progressBar != null ) {
                    progressBar.setProgress( newProgress );
                }
            }
        } );
        frame.addView( webView, new FrameLayout.LayoutParams( FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.MATCH_PARENT ) );

        // Added after the WebView, so it draws on top of the page, pinned to the top edge.
        progressBar = new ProgressBar( context, null, android.R.attr.progressBarStyleHorizontal );
        progressBar.setMax( 100 );
        progressBar.setVisibility( View.GONE );
        frame.addView( progressBar, new FrameLayout.LayoutParams( FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.TOP ) );

        if( handler != null ) {
            handler.WebViewCreated( webView );
        }
        return frame;
    }

    private boolean OverrideUrl( String url ) {
        if( url.startsWith( "urn:" ) ) {
            if( handler != null ) {
                handler.WebLink( url );
            }
            return true;
        }
        // The YouTube check needs an Activity to start the intent; with any other context such
        // links fall through to WebLoad.
        if( context instanceof Activity && LaunchIfYouTube( (Activity) context, url ) ) {
            return true;
        }
        // With no handler every other URL loads in the WebView; with one, a false from WebLoad
        // blocks it.
        return (handler != null) && !handler.WebLoad( url );
    }

    @Override
    public void SetBackgroundColor( int color ) {
        super.SetBackgroundColor( color );
        if( webView != null ) {
            webView.setBackgroundColor( color );
        }
    }

    public void loadUrl( String url ) {
        // Applies the same WebLoad veto as link clicks to URLs loaded from code. Precondition:
        // BuildView has run, since webView is created in CreateView.
        if( handler == null || handler.WebLoad( url ) ) {
            webView.loadUrl( url );
        }
    }

    public void loadString( String html ) {
        // With a null base URL the page has no base for relative links; the two-argument overload
        // supplies one.
        webView.loadDataWithBaseURL( null, html, "text/html", "utf-8", null );
    }

    public boolean loadString( String html, String baseUrl ) {
        webView.loadDataWithBaseURL( baseUrl, html, "text/html", "utf-8", null );
        return true;
    }

    public void clearHistory() {
        if( webView != null ) {
            webView.clearHistory();
        }
    }

    public boolean canGoBack() {
        return (webView != null) && webView.canGoBack();
    }

    public void goBack() {
        if( webView != null ) {
            webView.goBack();
        }
    }

    /**
     * Stops the page load and dismisses the activity indicator.
     */
    public void Cancel() {
        if( webView != null ) {
            webView.stopLoading();
        }
        StopActivityIndicator();
    }

    public void StartActivityIndicator( Activity activity, String msg ) {
        // Dismisses any indicator still showing, so only one dialog exists at a time.
        StopActivityIndicator();
        progressDialog = new ProgressDialog( activity );
        progressDialog.setMessage( msg );
        progressDialog.setIndeterminate( true );
        // Back key or an outside tap cancels the dialog, and the listener passes that to
        // handler.OnCancel; a dismiss from StopActivityIndicator does not trigger it.
        progressDialog.setCancelable( true );
        progressDialog.setOnCancelListener( new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel( DialogInterface dialog ) {
                if( handler != null ) {
                    handler.OnCancel();
                }
            }
        } );
        progressDialog.show();
    }

    public void StopActivityIndicator() {
        if( progressDialog != null ) {
            if( progressDialog.isShowing() ) {
                progressDialog.dismiss();
            }
            progressDialog = null;
        }
    }

    /**
     * Opens a YouTube link in the YouTube app or browser; true when url was one.
     */
    public static boolean LaunchIfYouTube( Activity activity, String url ) {
        if( url == null ) {
            return false;
        }
        String lower = url.toLowerCase();
        if( lower.contains( "youtube.com/watch" ) || lower.contains( "youtu.be/" ) || lower.contains( "youtube.com/embed/" )
                || lower.contains( "m.youtube.com/" ) ) {
            Intent intent = new Intent( Intent.ACTION_VIEW, Uri.parse( url ) );
            // The system picks the app for ACTION_VIEW; startActivity throws
            // ActivityNotFoundException if none can handle it.
            activity.startActivity( intent );
            return true;
        }
        return false;
    }
}
