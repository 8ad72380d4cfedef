/*
 * Shows a page in a DefinesWebView. The intent extras decide what the page is: a web address, a
 * literal string, or an EP urn that names an HTML asset. For urns, LoadURN reads the file under
 * assets html/, fills its ##…## placeholders and lets an EPWebActionHandler from
 * NorbeRaLaunchFactory rewrite it before loading. Links, cancel requests and calls through the
 * JSListener bridge come back here and are dispatched to action handlers, to this view or to other
 * launches. actionObj keeps the latest handler so that onResume can reattach it. SetHandler or
 * BuildActivityAfterViewsCreated must set definesWebView before any page loads.
 */
package com.norbera.common;

import android.content.Context;
import android.content.res.AssetManager;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.widget.Toast;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang3.StringUtils;
import org.json.JSONException;
import org.json.JSONObject;

// shows html asset pages, strings and web urls
public class EPWebActivity extends NorbeRaActivity implements DefinesWebViewHandler {
    /**
     * Renders every page. SetHandler sets it, or BuildActivityAfterViewsCreated creates it when
     * still null. The loading methods dereference it without a check.
     */
    protected DefinesWebView definesWebView = null;
    /**
     * Filled from the intent extras by LoadPage, which turns a missing extra into "", so later
     * equals and contains calls are null-free.
     */
    private String url = "";
    private String error = "";
    /**
     * Checked for "exit_on_back" by the back key and passed on to every action handler built here.
     */
    private String opt = "";
    /**
     * Stays false until SetDimensions is called; until then ##DEVICE_WIDTH## is filled with
     * "device-width" instead of a number.
     */
    private boolean dimensionsSet = false;
    private int widthWindow = 0;
    private int heightWindow = 0;
    /**
     * Each of LoadURN, WebLink, OnCancel and RetrieveData overwrites this with the handler it
     * builds, and onResume resumes whichever one is current.
     */
    EPWebActionHandler actionObj = null;
    /**
     * Built once per activity and registered on each created WebView under the name "JSListener".
     */
    private final ExternalJSListener myJavaScriptInterface = new ExternalJSListener(this);
    protected NorbeRaWebViewReceiver webViewReceiver;


    public String GetUrl() {
        return url;
    }

    /**
     * Clears the view's history first, then loads the stored url again as a urn with no error
     * text.
     */
    public void ReloadBaseURL() {
        definesWebView.clearHistory();
        if (!LoadURL()) {
            if (ApplicationData.EP_DEBUG) {
                Log.e("EPWebActivity", "LoadURL failed");
            }
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (opt.contains("exit_on_back")) {
                setResult(EP_RESULT_EXIT);
                finish();
            } else if (definesWebView != null) {
                definesWebView.Cancel();
                if (definesWebView.canGoBack()) {
                    definesWebView.goBack();
                } else {
                    if (this.bRoot) {
                        super.onKeyDown(keyCode, event);
                    } else {
                        finish();
                    }
                }
            } else {
                finish();
            }
        }

        // False is returned for every key, back included, so the event is always reported as not
        // consumed.
        return false;
    }

    @Override
    public boolean WebLoad(String url) {
        return true;
    }

    @Override
    public void WebError() {
        finish();
    }

    /**
     * Posted to the UI thread so it can be called from the JavaScript bridge, whose methods run
     * off the UI thread.
     */
    public void StartActivityIndicator(String msg) {
        this.runOnUiThread(new ProgressDisplay(msg));
    }

    public void StopActivityIndicator() {
        this.runOnUiThread(new ProgressDismiss());
    }

    public class ProgressDisplay implements Runnable {
        public String msg;

        public ProgressDisplay(String msg) {
            this.msg = msg;
        }

        @Override
        public void run() {
            definesWebView.StartActivityIndicator(EPWebActivity.this, msg);
        }
    }

    public class ProgressDismiss implements Runnable {
        public ProgressDismiss() {

        }

        @Override
        public void run() {
            definesWebView.StopActivityIndicator();
        }
    }

    @Override
    public boolean LoadURN(String url) {
        return LoadURN(url, "");
    }

    /**
     * Only affects later LoadURN calls, which read these values during placeholder replacement;
     * always returns true.
     */
    public boolean SetDimensions(int widthWindow, int heightWindow) {
        this.dimensionsSet = true;
        this.widthWindow = widthWindow;
        this.heightWindow = heightWindow;
        return true;
    }

    /**
     * Lets a caller on another thread request a load, since LoadURN must touch the view on the UI
     * thread.
     */
    public void RequestLoadURN(final String urn, String error) {
        this.runOnUiThread(new LoadRunnable(urn, error));
    }

    @Override
    public boolean LoadURN(String url, String error) {
        Context context = this.getBaseContext();

        boolean rc = false;
        // One-element arrays act as out parameters for the parser; only valueList is read
        // afterwards.
        String[] activityStr = new String[1];
        String[] typeStr = new String[1];
        ArrayList<String> valueList = new ArrayList<String>();

        if (url.equals("urn:norbera:all:webview:action:cancel")) {
            EPWebActionHandler actionHandler = NorbeRaLaunchFactory.CreateEPWebActionHandler(this.url, "", "");
            if (actionHandler != null) {
                if (actionHandler.CancelActionRequested(this)) {
                    finish();
                }
            } else {
                finish();
            }
        } else if (url.equals("urn:norbera:all:webview:action:cancel_reset")) {
            ApplicationData.SetSettingString("confid", "", context);
            RestartApp(2000);
        } else if (EPUtility.ParseURNForTypeAndActivity(url, activityStr, typeStr, valueList)) {
            // Exactly one parsed value is accepted, and it is taken as a file name under assets
            // html/.
            if (valueList.size() == 1) { // should only be one value
                String html = "";
                AssetManager asset = context.getAssets();
                // try-with-resources closes the stream even when reading fails. An IOException
                // leaves html empty, so nothing is loaded and rc stays false.
                try (InputStream is = asset.open("html/" + valueList.get(0))) { // html page
                    if (is != null) {
                        // read the file
                        BufferedReader r = new BufferedReader(new InputStreamReader(is));
                        StringBuilder total = new StringBuilder();
                        for (String line; (line = r.readLine()) != null; ) {
                            total.append(line).append('\n');
                        }

                        html = total.toString();

                        // Parallel lists: the entry at index i of orig is replaced by the entry at
                        // index i of repl, so entries must always be added in pairs.
                        List<String> orig = new ArrayList<String>();
                        List<String> repl = new ArrayList<String>();
                        orig.add("##DEVICE_WIDTH##");
                        if (dimensionsSet) {
                            // For example, after SetDimensions(480, 800) the placeholder becomes
                            // "480".
                            repl.add("" + widthWindow);
                        } else {
                            repl.add("device-width");
                        }
                        orig.add("##EP_USERPROFILE_POWERED_BY##");
						repl.add(ApplicationData.GetDefine(context, "EP_USERPROFILE_POWERED_BY"));
                        orig.add("##JQUERY_PATH##");
                        repl.add("file:///android_asset/jquery/");
                        orig.add("##IMAGES_PATH##");
                        repl.add("file:///android_asset/images/");
                        orig.add("##WWW_PATH##");
                        repl.add("file:///android_asset/html/");
						orig.add("##ROOT_DOMAIN##");
						repl.add(ApplicationData.GetDefine(context, "ROOT_DOMAIN"));
						String[] origArr = orig.toArray(new String[0]);
                        String[] replArr = repl.toArray(new String[0]);

                        // replaceEach does every pair in a single pass, so text that was inserted
                        // is not scanned again for other placeholders.
                        html = StringUtils.replaceEach(html, origArr, replArr);
                        // The handler is keyed on the urn being loaded rather than this.url. It
                        // sees the page only after the fixed placeholders are filled.
                        actionObj = NorbeRaLaunchFactory.CreateEPWebActionHandler(url, error, opt);
                        if (actionObj != null) {
                            html = actionObj.ReplaceInPage(this, html);
                        } else {
                            if (ApplicationData.EP_DEBUG) {
                                Log.i("EPWebActivity", "Unable to create an EPActionHandler for URN: " + url);
                            }
                        }
                    } else {
                        if (ApplicationData.EP_DEBUG) {
                            Log.e("EPWebActivity", "open asset www/" + valueList.get(0) + " failed");
                        }
                    }
                } catch (IOException e) {
                    if (ApplicationData.EP_DEBUG) {
                        Log.e("EPWebActivity", "Unable to get www/" + valueList.get(0) + " from assets");
                    }
                }

                // An empty result (failed read, empty file or handler output) skips loading
                // entirely.
                if (html.length() != 0) {
                    rc = definesWebView.loadString(html, "file:///android_asset/");
                }
            } else {
                if (ApplicationData.EP_DEBUG) {
                    Log.e("EPWebActivity", "Invalid number of entries in value field: " + this.url);
                }
            }
        } else {
            if (ApplicationData.EP_DEBUG) {
                Log.e("EPWebActivity", "Unable to parse URN: " + this.url);
            }
        }

        return rc;
    }

    /**
     * Carries urn and error across to the UI thread; the result of LoadURN is dropped.
     */
    public class LoadRunnable implements Runnable {
        String error;
        String urn;

        public LoadRunnable(String urn, String error) {
            this.error = error;
            this.urn = urn;
        }

        @Override
        public void run() {
            LoadURN(urn, error);
        }
    }

    /**
     * Loads the stored url as a urn with no error text.
     */
    protected boolean LoadURL() {
        return LoadURN(this.url);
    }

    @Override
    protected boolean BeforeActivityCreated(Bundle savedInstanceState) {
        return true;
    }

    /**
     * Expects the intent to carry extras. Order of choice: an http url is either handed to the
     * YouTube launcher or loaded in the view. Otherwise a non-empty str is shown as is, a
     * non-empty error loads the urn together with it, and anything else loads the url as a plain
     * urn. It returns true whatever the load result.
     */
    protected boolean LoadPage() {
        Bundle extras = getIntent().getExtras();
        url = extras.getString("url");
        error = extras.getString("error");
        opt = extras.getString("opt");
        String str = extras.getString("str");


        if (url == null) {
            url = "";
        }
        if (error == null) {
            error = "";
        }
        if (opt == null) {
            opt = "";
        }
        if (str == null) {
            str = "";
        }

        if (EPUtility.IsHTTP(url)) {
            // When LaunchIfYouTube returns true, the view does not load the url at all.
            if (!DefinesWebView.LaunchIfYouTube(this, url)) {
                // web url
                if (ApplicationData.EP_DEBUG) {
                    Log.e("EPWebActivity", "BuildView: Loading URL/STR");
                }
                definesWebView.loadUrl(url);
            }
        } else {
            // a string is shown directly, otherwise the url is loaded as an EP urn
            if (!str.equals("")) {
                definesWebView.loadString(str);
            } else if (!error.equals("")) {
                if (!LoadURN(url, error)) {
                    if (ApplicationData.EP_DEBUG) {
                        Log.e("EPWebActivity", "LoadURL failed: " + url + " " + error);
                    }
                }
            } else if (!LoadURL()) {
                if (ApplicationData.EP_DEBUG) {
                    Log.e("WebActivity", "LoadURL failed: " + url);
                }
            }
        }

        return true;
    }

    @Override
    protected boolean BuildActivityAfterViewsCreated() {
        if (ApplicationData.EP_DEBUG) {
            Log.d("WebActivity", "BuildActivityAfterViewsCreated\n");
        }

        if (definesWebView == null) {
            definesWebView = new DefinesWebView(getParent());
            definesWebView.SetHandler(this);
            definesWebView.SetProgOn(false);
            definesWebView.SetBackgroundColor(Color.TRANSPARENT);
            setContentView(definesWebView.BuildView(this));
        }

        if (getIntent().hasExtra("nodialog")) {
            super.setTheme(android.R.style.Theme);
        } else {
            definesWebView.SetDimensions(320, 480);
        }

        return LoadPage();
    }

    public void setWebViewReceiver(NorbeRaWebViewReceiver webViewReceiver) {
        this.webViewReceiver = webViewReceiver;
    }

    public NorbeRaWebViewReceiver getWebViewReceiver() {
        return this.webViewReceiver;
    }

    @Override
    public void CallDidYouKnow(Context context, int flags) {
    }

    @Override
    protected boolean HasHandler() {
        return true;
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) { // device orientation changed
        super.onConfigurationChanged(newConfig);
    }

    @Override
    protected DefinesView SetHandler(DefinesView definesView) {
        definesWebView = (DefinesWebView) definesView;
        definesWebView.SetHandler(this);
        definesWebView.SetProgOn(false);
        super.setTheme(android.R.style.Theme);
        return definesView;
    }

    @Override
    protected void onDestroy() {
        // Pending work in the view is cancelled after the superclass has torn down.
        super.onDestroy();

        if (definesWebView != null) {
            definesWebView.Cancel();
        }
    }

    /**
     * Accepts every resource request and returns true.
     */
    public boolean WebResource(String url) {
        int nIndex;
        nIndex = url.indexOf("FORM?");
        if (nIndex != -1) {
            String param = url.substring(nIndex + 5);
            String decoded = URLDecoder.decode(param);
        }
        return true;
    }

    @Override
    public boolean WebLink(String url) {
        if (url.equals("urn:norbera:all:webview:action:cancel")) {
            actionObj = NorbeRaLaunchFactory.CreateEPWebActionHandler(url, error, opt);
            if (actionObj != null) {
                actionObj.CancelActionRequested(this);
            } else {
                finish();
            }
        } else if (url.startsWith("urn:norbera:all:webview:action:")) {
            actionObj = NorbeRaLaunchFactory.CreateEPWebActionHandler(url, error, opt);
            if (actionObj != null) {
                return actionObj.Action(url, this);
            }
        } else if (url.startsWith("urn:norbera:all:webview:link:")) {
            LoadURN(url);
        } else {
            NorbeRaLaunchFactory.LaunchURN(this, url);
        }

        return true;
    }

    public class ExternalJSListener { // exposed to the page as "JSListener"
        Context mContext;

        ExternalJSListener(Context c) {
            mContext = c;
        }

        // From JS: JSListener.ShowToast("response")
        @JavascriptInterface
        public void ShowToast(String webMessage) {
            Toast.makeText(mContext, webMessage, Toast.LENGTH_SHORT).show();
        }

        // From JS: JSListener.RetrieveData(JSON)
        @JavascriptInterface
        public void RetrieveData(String jsonData) {
            // Reset first, so that a failed request leaves no earlier handler for onResume to
            // resume.
            actionObj = null;

            try {
                JSONObject jsonObj = new JSONObject(jsonData);
                // getString throws when "urn" is missing, so a missing key ends in the
                // JSONException branch, just as malformed JSON does.
                String urn = jsonObj.getString("urn");
                if (urn != null) {
                    actionObj = NorbeRaLaunchFactory.CreateEPWebActionHandler(urn, "", "");
                    if (actionObj != null) {
                        String msg = actionObj.GetRunningMessage(urn);
                        // A non-empty running message shows the progress indicator before the
                        // handler receives the whole JSON object.
                        if (msg.length() > 0) {
                            StartActivityIndicator(msg);
                        }
                        actionObj.ActionSubmitDict(jsonObj, EPWebActivity.this);
                    } else {
                        if (ApplicationData.EP_DEBUG) {
                            Log.e("EPWebActivity", "Unable to create an EPActionHandler for URN: " + urn);
                        }
                    }
                } else {
                    if (ApplicationData.EP_DEBUG) {
                        Log.e("EPWebActivity", "No urn for this action");
                    }
                }
            } catch (JSONException e) {
                if (ApplicationData.EP_DEBUG) {
                    Log.e("EPWebActivity", "Unable to parse json array: " + e.getLocalizedMessage());
                }
            }
        }
    }

    @Override
    public void WebViewCreated(WebView myWebView) { // register our own js interface
        // Runs for each WebView created; the name given here is the one page script must use.
        myWebView.addJavascriptInterface(myJavaScriptInterface, "JSListener");
    }

    // cancel requested from the view
    @Override
    public void OnCancel() {
        // Builds a fresh handler from the current url, error and opt, replacing any earlier
        // actionObj.
        actionObj = NorbeRaLaunchFactory.CreateEPWebActionHandler(url, error, opt);
        if (actionObj != null) {
            actionObj.OnCancel();
        } else {
            if (ApplicationData.EP_DEBUG) {
                Log.i("EPWebActivity", "Unable to create an EPActionHandler for URN: " + url);
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        // Points the handler back at this instance before Resume, so that it acts on the activity
        // that is now showing.
        if (actionObj != null) {
            actionObj.epWebActivity = this;
            actionObj.Resume();
        }
    }
}
