package com.norbera.ash14;

import android.webkit.WebView;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowWebView;

/**
 * The host's web view (src/test/resources/robolectric.properties names it): as a device's, it tells its client
 * that each page it is given has loaded (onPageStarted, onPageFinished). Robolectric's tells nothing.
 */
@Implements(WebView.class)
public class LoadingWebView extends ShadowWebView {

    /**
     * Both load paths tell the client the page started and finished at once, before the call is
     * passed on, so a client waiting for onPageFinished never waits.
     */
    @Implementation
    @Override
    protected void loadUrl(String url) {
        performSuccessfulPageLoadClientCallbacks();
        super.loadUrl(url);
    }

    @Implementation
    @Override
    protected void loadDataWithBaseURL(String baseUrl, String data, String mimeType, String encoding, String historyUrl) {
        performSuccessfulPageLoadClientCallbacks();
        super.loadDataWithBaseURL(baseUrl, data, mimeType, encoding, historyUrl);
    }
}
