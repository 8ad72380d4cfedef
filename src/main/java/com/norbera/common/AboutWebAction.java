package com.norbera.common;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.content.res.AssetManager;
import android.util.Log;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

import org.json.JSONException;
import org.json.JSONObject;

public class AboutWebAction extends EPWebActionHandler {
    String user = "";

    /**
     * Written by ActionSubmitDict and read by mRunInUI. It starts as null, so the runnable does
     * nothing until an urn has been read.
     */
    String urn;

    final Runnable mRunInUI = new Runnable() {
        public void run() {
            if (urn == null)
                return;
            // Only the email-log urn triggers an action; any other urn is ignored.
            if (urn.equals("urn:norbera:all:webview:action:ep_email_log")) {
                ExceptionHandler.EmailLogHiddenClick(epWebActivity);
            }
        }
    };

    /**
     * The error string is kept by the base handler. ReplaceInPage later uses it as a CSS class
     * name whose elements are shown when the page is ready.
     */
    AboutWebAction(String error) {
        super(error);
        urn = null;
    }

    public String ReplaceInPage(Activity activity, String html) {
        String title = ApplicationData.GetDefine(activity, "EP_ABOUT_TITLE");
        if (title.equals(""))
            title = "</a>";
        html = html.replace("##TITLE##", title);

        String subtitle = ApplicationData.GetDefine(activity, "EP_ABOUT_SUB_TITLE");
        if (subtitle.equals(""))
            subtitle = EPLocal.GetString(2);
        html = html.replace("##SUBTITLE##", subtitle);

        // The config id ends with a line break so the release label follows on its own line. Any
        // manifest URL containing "proof" marks the page as a proof build.
        String confid = ApplicationData.GetCurrentConfid(activity) + "</br>";
        String manifestUrl = ApplicationData.GetDefine(activity, "MANIFEST_URL_LOCATION");
        if (manifestUrl.contains("proof")) {
            confid += "<b>(PROOF VERSION), do not release!</b>";
        } else {
            confid += "<b>(Release Version)</b>";
        }

        String desc = ApplicationData.GetDefine(activity, "EP_ABOUT_DESC");
        if (desc.equals(""))
            desc = EPLocal.GetString(0);
        html = html.replace("##DESC##", desc);

        // Accumulates the whole ##SYSTEM## block, starting from the config id and release label.
        String numberText = confid;
        {
            String buildText = "";
            AssetManager am = activity.getAssets();
            // try-with-resources closes the asset stream. A missing asset raises IOException,
            // which leaves buildText empty, and the page still renders.
            try (InputStream is = am.open("data/build.txt")) {
                if (is != null) {
                    BufferedReader reader = new BufferedReader(new InputStreamReader(is));
                    StringBuilder sb = new StringBuilder();
                    String line = null;
                    // Lines are joined with no separator, so a multi-line file becomes a single
                    // string before it is split.
                    while ((line = reader.readLine()) != null) {
                        sb.append(line);
                    }
                    buildText = sb.toString();
                } else if (ApplicationData.EP_DEBUG) {
                    Log.e("AboutWebAction", "open asset data/build.txt failed");
                }
            } catch (IOException e) {
                if (ApplicationData.EP_DEBUG) {
                    Log.e("AboutWebAction", "Unable to get build.txt from assets");
                }
            }

            // If the package lookup fails, the version name stays empty and the version code stays
            // 0.
            String versionNumber = "";
            try {
                versionNumber = activity.getPackageManager().getPackageInfo(activity.getPackageName(), 0).versionName;
            } catch (PackageManager.NameNotFoundException e) {
            }
            int versionCode = 0;
            try {
                versionCode = activity.getPackageManager().getPackageInfo(activity.getPackageName(), 0).versionCode;
            } catch (PackageManager.NameNotFoundException e) {
            }
            numberText += "<br/>";
            numberText += "<b>App Version:</b> 7.0.6<br/>";
            numberText += "<b>Version Number: </b>" + versionNumber + "</br>";
            numberText += "<b>Version Code: </b>" + versionCode + "</br>";

            // build.txt is expected as "<prefix>-<revision>-<build date>"
            String split[] = buildText.split("-");
            // Rows are added only when there are exactly three dash-separated parts. For example,
            // "app-512-B7" gives revision 512 and build date B7. An empty buildText splits into
            // one empty part and adds no rows. Text with extra dashes gives more than three parts
            // and is also skipped.
            if (split.length == 3) {
                String rev = split[1];
                String buildTime = split[2];
                numberText += "<b>Revision: </b>" + rev + "</br>";
                numberText += "<b>Build Date: </b>" + buildTime + "</br>";
                numberText += "<b>Timezone: </b>" + ApplicationData.GetDefine(activity, "TIMEZONE") + "</br>";
                numberText += "<b>Time: </b>" +
                        EPTime.GetDateTime(activity, EPTime.LOC_CONF, EPTime.FORMAT_HH_MM) + "</br>";
            }

            ManifestDownload manifestDownload = ApplicationData.GetManifestDownload(activity);
            int manifestNow = manifestDownload.ParseManifestLocal();
            // The startup manifest version is compared as text with the locally parsed number. For
            // example, startup "12" and local 13 prints "12 (Update Queued 13)", while startup
            // "13" and local 13 prints just "13".
            if (!ApplicationData.startupManifestVersion.equals("" + manifestNow)) {
                numberText += "<b>Manifest: </b>" + ApplicationData.startupManifestVersion + " (Update Queued " + manifestNow
                        + ")</br>";
            } else {
                numberText += "<b>Manifest: </b>" + ApplicationData.startupManifestVersion + "</br>";
            }

        }

        html = html.replace("##SYSTEM##", numberText);

        // jQuery snippet run when the page is ready; the later checks append further statements to
        // it.
        String onReady = "";
        // A non-empty error shows the elements that carry that class. For example, error "neterr"
        // yields $('.neterr').show();.
        if (error.length() > 0) {
            onReady = "$('." + error + "').show();";
        }

        String copyRight = "<b>EventPilot</b><br/>";
        copyRight += "Copyright (c) 2014, Sample Software Co. All rights reserved.<br/>";
        copyRight += "Copyright (c) 2010, Sony Ericsson Mobile Communication AB. All rights reserved.<br/>";
        copyRight += "Digitized data copyright (c) 2007, Google Corporation. Copyright (c) 2008-2009, WenQuanYi Project Board of Trustees, All rights reserved.<br/>";
        copyRight += "Copyright (c) 2007-2010, Jun Example - Twitter4J. All rights reserved.<br/>";
        copyRight += "Copyright (c) 2007 ZXing authors - ZXing. All rights reserved.<br/>";
        // The PDF viewer notice is added only when that define is exactly "true".
        if (ApplicationData.GetDefine(activity, "EP_INT_PDF_VIEWER_ANDROID").equals("true")) {
            copyRight += "Copyright (c) 2011-2012 Radaee, 2012 GEAR.it - PDFViewer. All rights reserved.<br/>";
        }
        html = html.replace("##COPYRIGHT##", copyRight);

        String debug = "";
        // Alarm details are listed only in debug builds. Otherwise the placeholder is replaced
        // with an empty string so the token does not appear on the page.
        if (ApplicationData.EP_DEBUG) {
            AlertDataMgr alertDataManager = ApplicationData.GetAlertDataManager(activity);
            debug += alertDataManager.PrintCurrentAlarms(activity);
        }
        html = html.replace("##DEBUG##", debug);

        // Appended to the same script, so when both conditions hold, the error elements are shown
        // first and then the policy elements.
        if (ApplicationData.GetDefine(activity, "EP_USERPROFILE_ENABLED").equals("true")) {
            onReady += "$('.display_acceptpolicy').show();";
        }
        // Substituted last because onReady is complete only after the profile check.
        html = html.replace("##ONREADY##", onReady);

        return html;
    }

    /**
     * Stores the web activity for the runnable, reads the urn and always returns false. On a
     * JSONException the urn keeps its previous value, so the runnable acts on whatever urn was
     * last read, or does nothing if it is still null.
     */
    public boolean ActionSubmitDict(JSONObject json, EPWebActivity webActivity) {
        epWebActivity = webActivity;
        try {
            urn = json.getString("urn");
        } catch (JSONException e) {
            if (ApplicationData.EP_DEBUG) {
                Log.e("AboutWebAction", "JSONException: " + e.getLocalizedMessage());
            }
        }
        // runOnUiThread runs the action at once when called on the UI thread; otherwise it queues
        // the action for that thread.
        webActivity.runOnUiThread(mRunInUI);
        return false;
    }

}
