/*
 * Base main activity that launches URNs from notification taps, records app start count and
 * runtime in the user profile, and copies bundled conference resources on first run.
 * BeforeActivityCreated restores the tab and segment and cleans manifest files.
 * ExpensiveOperationExists then resolves the confid and decides whether a resource copy is needed,
 * creating the ManifestDownload that RunExpensiveOperation uses. ExpensiveOperationFinsihed sets
 * up the activity and clears unpackingManifest. The start time that onResume stores is read back
 * by onPause to add the elapsed runtime, and onDestroy ends the whole process.
 */
package com.norbera.common;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import java.io.File;

public abstract class NorbeRaBaseMain2 extends NorbeRaActivity implements ManifestDownloadHandler {
    // scheduled message check on/off
    public static boolean scheduleCheck = true;

    /**
     * Reads extras from getIntent(), not from the intent parameter, so callers must call setIntent
     * first when the intent is new. A "NotificationPressed" event sets bLaunchUrn and stores
     * launchUrn; an empty or missing event leaves bLaunchUrn alone. Only a new intent launches at
     * once, and only when no login or authentication is required; from onCreate the URN is just
     * recorded.
     */
    private void NotificationLaunch(Intent intent, boolean bNewIntent) {
        if (ApplicationData.EP_DEBUG)
            Log.i(getClass().getSimpleName(), "Getting intent...");
        if (getIntent() != null) {
            if (ApplicationData.EP_DEBUG)
                Log.i(getClass().getSimpleName(), "Getting extras...");
            Bundle bundle = getIntent().getExtras();
            if (bundle != null) {
                String event = bundle.getString("event");
                // launchUrn is overwritten even when event is empty, and it becomes null if the
                // "urn" extra is absent.
                launchUrn = bundle.getString("urn");
                if (event == null)
                    event = "";
                if (ApplicationData.EP_DEBUG)
                    Log.i(getClass().getSimpleName(), "Event extra: " + event);
                if (!event.equals("")) {
                    if (launchUrn == null)
                        launchUrn = "";
                    if (ApplicationData.EP_DEBUG)
                        Log.i(getClass().getSimpleName(), "URN extra: " + launchUrn);
                    if (event.equals("NotificationPressed")) {
                        bLaunchUrn = true;
                        // Wait till after authentication.
                        if (bNewIntent) {
                            if (!UserMustLogin(this) && !UserMustAuthenticate(this)) {
                                // No authentication required, launch now.
                                if (ApplicationData.EP_DEBUG)
                                    Log.i(getClass().getSimpleName(), "Launching urn: " + launchUrn);
                                NorbeRaLaunchFactory.LaunchURN(this, launchUrn);
                            } else {
                                if (ApplicationData.EP_DEBUG)
                                    Log.i(getClass().getSimpleName(), "Launch skipped, user must login/authenticate");
                            }
                        }
                    }
                }
            } else {
                if (ApplicationData.EP_DEBUG)
                    Log.i(getClass().getSimpleName(), "Unable to retreive extras");
            }
        } else {
            if (ApplicationData.EP_DEBUG)
                Log.i(getClass().getSimpleName(), "Unable to retreive intent");
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Create activity, set content and listen for alarms
        if (ApplicationData.EP_DEBUG)
            Log.i(getClass().getSimpleName(), "onCreate");
        // Runs before super.onCreate, so launchUrn and bLaunchUrn are already set when the base
        // setup runs.
        NotificationLaunch(getIntent(), false);
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        if (ApplicationData.EP_DEBUG)
            Log.i(getClass().getSimpleName(), "New Intent Received");
        // Must come before NotificationLaunch, which reads the extras through getIntent().
        setIntent(intent);
        NotificationLaunch(intent, true);
        super.onNewIntent(intent);
    }

    public ManifestAlertActionCode ManifestDownloadFinished(Context context, boolean success) {
        if (ApplicationData.EP_DEBUG)
            Log.i("NorbeRaBaseMain", "MainfestDownloadFinished");
        // Returns the restart-alert code whether or not the download succeeded.
        return ManifestAlertActionCode.MANIFEST_RESTART_ALERT_MSG;
    }

    public void ManifestDownloadUpdate(Context context, int perc) {
        if (ApplicationData.EP_DEBUG)
            Log.i("NorbeRaBaseMain", "ManifestDownloadUpdate:  " + perc);
    }

    public void ManifestAuxillaryFilesDownloaded() {

    }

    public void ManifestAuxillaryFilesDownloadFailed() {

    }

    public void ManifestAuxillaryPerc(int perc) {
    }

    @Override
    protected boolean BuildActivityAfterViewsCreated() {
        if (ApplicationData.EP_DEBUG)
            Log.i("EventPilotBaseMain2", "BuildActivityAfterViewsCreated");
        return true;
    }

    // check user input is actually numeric
    public static boolean isNumeric(String str) {
        // An empty string passes this loop and returns true, which is why onPause also checks the
        // length.
        for (char c : str.toCharArray()) {
            if (!Character.isDigit(c)) return false;
        }
        return true;
    }

    @Override
    public void onPause() {
        super.onPause();
        // Track the user's runtime of the Norbera app
        UserProfile up = ApplicationData.GetUserProfile();
        UserProfileItem item = up.GetItem("app", "start", "");
        if (item != null) {
            if (item.GetVal().length() > 0 && isNumeric(item.GetVal())) {
                // Example: start "1000" and stop "1600" give a duration of 600, which is added to
                // the stored runtime.
                int start = Integer.parseInt(item.GetVal());
                int stop = Integer.parseInt(UserProfile.GetTime(this));
                int duration = stop - start;
                // Rejects durations of zero or less, and any duration of 2592000 or more, which is
                // 30 days counted in seconds.
                if (duration > 0 && duration < 2592000) {
                    // An existing runtime item is increased by the duration; otherwise the item is
                    // created with the duration as its first value.
                    if (up.ItemExists("app", "runtime", "", up.GetUID())){
                        up.Increment("app", "runtime", "", up.GetUID(), Integer.toString(duration));
                    } else {
                        up.AddWithPrivate("app", "runtime", "", up.GetUID(), Integer.toString(duration));
                    }
                } else {
                    if (ApplicationData.EP_DEBUG)
                        Log.e("EventPilotBaseMain2", "Invalid duration, no app runs for 24 days in a row or less than 0 sec");
                }
            }
        }
        if (ApplicationData.EP_DEBUG)
            Log.i("EventPilotBaseMain2", "onPause");
    }

    @Override
    public void onResume() {
        super.onResume();
        UserProfile up = ApplicationData.GetUserProfile();
        // Overwrites the start stamp on every resume, so each pause counts only the time since the
        // latest resume.
        up.AddWithSystem("app", "start", "", UserProfile.GetTime(this));
        // The launch count rises by one on each resume, and the item is created with "1" the first
        // time.
        if (up.ItemExists("app", "count", "")){
            up.Increment("app", "count", "", up.GetUID(), "1");
        } else {
            up.AddWithPerm("privt", "app", "count", "", up.GetUID(), "store", "1");
        }
        // check sdcard
        if (!ApplicationData.ExternalDriveAvailable()) {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);

            builder.setMessage("Unable to locate external sdcard, required to run app. Please disconnect from computer or insert sdcard and restart.")
                    .setCancelable(false)
                    .setPositiveButton(EPLocal.GetString(82), new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            setResult(EP_RESULT_EXIT);
                            NorbeRaBaseMain2.this.finish();
                        }
                    })
                    .setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            dialog.dismiss();
                        }
                    });
            AlertDialog alert = builder.create();
            alert.show();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (ApplicationData.EP_DEBUG)
            Log.i("EventPilotBaseMain2", "onDestroy");
        // System.exit(0) ends the whole process, taking every other activity in it down as well.
        ApplicationData.Exit();
        System.runFinalization();
        System.exit(0);
    }

    public boolean RunExpensiveOperation(final Bundle savedInstanceState) {
        if (ApplicationData.EP_DEBUG)
            Log.i("EventPilotBaseMain2", "RunExpensiveOperation: ");
        long startTime = System.currentTimeMillis();
        // Uses the manifest field that ExpensiveOperationExists creates only when it returns true,
        // so this must run after that method.
        boolean bTest = manifest.CopyAssetToLocal(this);
        if (ApplicationData.EP_DEBUG)
            Log.i("NorbeRaActivity", "Copying Assets Locally Finished: " + (System.currentTimeMillis() - startTime) + "ms");
        return bTest;
    }

    public boolean ExpensiveOperationLoadViewNormally() {
        // Show the splash screen.
        CreateSplash(this);
        // Returning false after showing the splash screen.
        return false;
    }

    public void ExpensiveOperationFinsihed(boolean success, Bundle savedInstanceState) {
        if (ApplicationData.EP_DEBUG)
            Log.i("NorbeRaActivity", "UnpackManifestFinsihed");
        // Setup runs first, then the progress bar created in ExpensiveOperationExists is
        // dismissed, and only then is unpackingManifest cleared.
        SetupActivity(savedInstanceState);
        DismissProgressBar();
        unpackingManifest = false;
    }

    protected boolean ExpensiveOperationExists(final Bundle savedInstancedState) {
        // Location of bundled assets
        Context context = this.getBaseContext();
        // Check if conference resources have been copied to the local filesystem.
        if (ApplicationData.EP_DEBUG)
            Log.i("EventPilotBaseMain2", "ExpensiveOperationExists: ");
        // The stored setting is preferred; if it is null or empty, EP_PROJECT_NAME is used. The
        // setting is saved only when mkdirs newly creates the directory, so if the directory
        // already exists the setting stays empty and this branch runs again on the next start.
        String confid = ApplicationData.GetSettingString("confid", context);
        if (confid == null || confid.equals("")) {
            // If it is empty or null it has never been set by the settings, use the project name define.
            confid = ApplicationData.GetDefine(context, "EP_PROJECT_NAME");
            // Web Folder
            String InternalDirectory = context.getFilesDir().getAbsolutePath() + "/" + confid;
            File direct = new File(InternalDirectory, "");
            if (direct.isDirectory()) {
                // the directory exists
                if (ApplicationData.EP_DEBUG)
                    Log.i("EventPilotBaseMain2", "Directory already exists: " + InternalDirectory);
            } else {
                // the directory does not exist
                if (direct.mkdirs()) {
                    ApplicationData.SetSettingString("confid", confid, context);
                    // success
                } else {
                    if (ApplicationData.EP_DEBUG)
                        Log.e("EventPilotBaseMain2", "Unable to create directory: " + InternalDirectory);
                }
            }
        } else {
            if (ApplicationData.EP_DEBUG) {
                Log.i("EventPilotBaseMain2", "*********************************************************");
                Log.i("EventPilotBaseMain2", "*              EP Startup: " + confid + "                    ");
                Log.i("EventPilotBaseMain2", "*********************************************************");
            }
        }

        // If the manifest is not available in the local storage, then copy all of the
        // resources locally.
        boolean bNewManifest = true;
        // Set before GetLocalPath below, which builds the manifest path and takes no confid
        // argument.
        ApplicationData.SetCurrentConfid(confid, this);

        String path = ApplicationData.GetLocalPath(this.getBaseContext(), "manifest.xml");
        File file = new File(path);
        if (file.exists()) {
            if (ApplicationData.EP_DEBUG)
                Log.e("NorbeRaActivity", "File Exists: " + path);
            // With manifest.xml present, a copy happens only if ManifestRequiresResourceCopy says
            // so; a missing file always forces a copy.
            bNewManifest = ManifestDownload.ManifestRequiresResourceCopy(this, confid);
        }
        if (bNewManifest) {
            // Built with the confid just stored by SetCurrentConfid, and unpackingManifest stays
            // true until ExpensiveOperationFinsihed clears it.
            manifest = new ManifestDownload(getBaseContext(), new ApplicationDataHelper(), null, true, ApplicationData.GetCurrentConfid(this));
            unpackingManifest = true;
        }

        if (bNewManifest) {
            CreateProgressBar();
            CreateSplash(this);
        }

        return bNewManifest;
    }

    protected boolean BeforeActivityCreated(final Bundle savedInstanceStateIn) {
        boolean bStatus = false;

        bTabs = true;
        try {
            // On a first launch the bundle is null, so getInt throws and the catch falls back to
            // tab 0 and segment 0.
            curTab = savedInstanceStateIn.getInt("Tab");
            curSeg = savedInstanceStateIn.getInt("Seg");
        } catch (Exception e) {
            curTab = 0;
            curSeg = 0;
        }

        ApplicationData.SetApplicationContext(this);

        ManifestDownload manifestDownload = ApplicationData.GetManifestDownload(getBaseContext(), getBaseContext().getPackageName());
        if (manifestDownload == null) {
            // This should not happen.
            if (ApplicationData.EP_DEBUG)
                Log.e("NorbeRaBaseMain", "Unable to GetManifestDownload");
        } else {
            // Returns true only when a ManifestDownload was obtained and its leftover files were
            // cleaned up.
            manifestDownload.CleanupManifestFiles();
            bStatus = true;
        }

        return bStatus;
    }
}
