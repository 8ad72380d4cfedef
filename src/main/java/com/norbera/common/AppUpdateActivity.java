/*
 * Shows a title, a horizontal progress bar, a status line and Retry and Exit buttons, then starts
 * the manifest download as soon as the views exist. It registers itself as the
 * ManifestDownloadHandler of the restarted download and reacts to its progress and finish
 * callbacks. On success it restarts the app and finishes with EP_RESULT_EXIT. On failure it shows
 * a failure message and reveals Retry, which runs StartDownload again. onDestroy unregisters the
 * handler so callbacks stop reaching a finished screen.
 */
package com.norbera.common;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

/**
 * Shown at start-up instead of the tabs when the event data on the device comes from an older app
 * version (DataRequiresUpdating): downloads the current data package with progress, then restarts
 * the app. Failing that, Retry or Exit.
 */
public class AppUpdateActivity extends NorbeRaSimpleActivity implements ManifestDownloadHandler {

	private String title = "";
	private ManifestDownload manifestDownload = null;
	private ProgressBar progress = null;
	private TextView statusView = null;
	private Button retryButton = null;

	/** True when the local data needs a download from the server before the app can run. */
	public static boolean DataRequiresUpdating(Activity activity) {
		// The check is made for the conference that ApplicationData currently has selected.
		return ManifestDownload.ManifestRequiresRemoteUpdate(activity, ApplicationData.GetCurrentConfid(activity));
	}

	@Override
	protected boolean BeforeActivityCreated(Bundle savedInstanceState) {
		Bundle extras = getIntent().getExtras();
		// Without a title extra the title stays "" and the heading is blank.
		if (extras != null && extras.getString("title") != null)
			title = extras.getString("title");
		return true;
	}

	@Override
	protected View BuildView() {
		// Color.parseColor throws IllegalArgumentException if a define is not a valid colour
		// string.
		int fg = Color.parseColor(ApplicationData.Get(this).EP_FOREGROUND_COLOR);
		int pad = EPUtility.DP(20);
		LinearLayout layout = new LinearLayout(this);
		layout.setOrientation(LinearLayout.VERTICAL);
		layout.setGravity(Gravity.CENTER);
		layout.setPadding(pad, pad, pad, pad);
		layout.setBackgroundColor(Color.parseColor(ApplicationData.Get(this).EP_BACKGROUND_COLOR));

		TextView titleView = new TextView(this);
		titleView.setText(title);
		titleView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 22);
		titleView.setTextColor(fg);
		titleView.setGravity(Gravity.CENTER);
		layout.addView(titleView, new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT));

		// This style makes the bar determinate, and a maximum of 100 matches the percentages
		// passed to ManifestDownloadUpdate.
		progress = new ProgressBar(this, null, android.R.attr.progressBarStyleHorizontal);
		progress.setMax(100);
		layout.addView(progress, new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT));

		statusView = new TextView(this);
		statusView.setTextColor(fg);
		statusView.setGravity(Gravity.CENTER);
		layout.addView(statusView, new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT));

		// The tags are what onClick matches on. Retry stays hidden until a download fails.
		retryButton = AddButton(layout, "Retry", "update:retry", new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT));
		retryButton.setVisibility(View.GONE);
		AddButton(layout, EPLocal.GetString(13), "update:exit", new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT));
		return layout;
	}

	@Override
	protected boolean BuildActivityAfterViewsCreated() {
		// A null progress means BuildView has not run yet. StartDownload needs progress,
		// statusView and retryButton, so the view is built first.
		if (progress == null)
			setContentView(BuildView());
		StartDownload();
		return true;
	}

	private void StartDownload() {
		// Hiding Retry and zeroing the bar lets a retry start from the same state as the first
		// attempt.
		retryButton.setVisibility(View.GONE);
		progress.setProgress(0);
		statusView.setText(EPLocal.GetString(152) + " ...");
		// Sets the manifest URL from the defines, then polls the server; a newer build is downloaded.
		ApplicationData.GetManifestDownload(this);
		// The handler is registered on the instance the restart returns, so the callbacks that
		// arrive are from this download.
		manifestDownload = ApplicationData.RestartManifestDownload();
		manifestDownload.Register(this);
	}

	@Override
	public void onClick(View v) {
		if ("update:retry".equals(v.getTag())) {
			StartDownload();
		} else if ("update:exit".equals(v.getTag())) {
			setResult(EP_RESULT_EXIT);
			finish();
		} else {
			super.onClick(v);
		}
	}

	@Override
	protected void onDestroy() {
		// manifestDownload is still null if the screen is destroyed before StartDownload has run.
		if (manifestDownload != null)
			manifestDownload.UnRegister(this);
		super.onDestroy();
	}

	// Manifest download
	public ManifestAlertActionCode ManifestDownloadFinished(Context context, boolean success) {
		// Both branches return MANIFEST_NO_ALERT_MSG because this screen shows the outcome in its
		// own status line.
		if (success) {
			statusView.setText(EPLocal.GetString(265));
			// The start-up screen skipped its tabs for this update, so the app starts again.
			RestartApp();
			setResult(EP_RESULT_EXIT);
			finish();
		} else {
			statusView.setText(EPLocal.GetString(202));
			retryButton.setVisibility(View.VISIBLE);
		}
		return ManifestAlertActionCode.MANIFEST_NO_ALERT_MSG;
	}

	public void ManifestDownloadUpdate(Context context, int perc) {
		progress.setProgress(perc);
		// Sizes are shown only once the total is known. For example, 524288 of 1048576 bytes reads
		// "512 / 1024 KB", and the integer division drops any part kilobyte.
		long total = manifestDownload.GetPackageDownloadSize();
		if (total > 0)
			statusView.setText((manifestDownload.GetPackageFileSize() / 1024) + " / " + (total / 1024) + " KB");
	}

	/**
	 * The auxiliary-file callbacks play no part in this screen.
	 */
	public void ManifestAuxillaryFilesDownloaded() {
	}

	public void ManifestAuxillaryFilesDownloadFailed() {
	}

	public void ManifestAuxillaryPerc(int perc) {
	}
}
