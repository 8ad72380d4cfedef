package com.norbera.common;

import android.webkit.WebView;

/**
 * Callbacks of a DefinesWebView to the screen that shows it.
 */
public interface DefinesWebViewHandler {
    /** A page is about to load; true lets the web view load it. */
    boolean WebLoad(String url);
    /** The main page failed to load. */
    void WebError();
    /**
     * Both overloads take a urn; the second also carries an error string, and the boolean is the
     * screen's answer.
     */
    boolean LoadURN(String urn);
    boolean LoadURN(String urn, String error);
    /** A urn link was clicked in the page. */
    boolean WebLink(String url);
    /** The Android web view exists (add JavaScript interfaces here). */
    void WebViewCreated(WebView webView);
    /** The activity indicator was cancelled by the user. */
    void OnCancel();
}
