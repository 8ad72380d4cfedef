/*
 * BeforeActivityCreated reads the URN into confid and bStart, loads the stored projects data and
 * finds the matching row; when neither URN form yields a single value, it returns false. The view
 * shows the event name above Open and Cancel buttons, and onClick tells the buttons apart by tag.
 * OpenEvent switches at once when the event's manifest.xml is already on the device. Otherwise it
 * starts a ManifestDownload, whose ManifestDownloadUpdate and ManifestDownloadFinished callbacks
 * drive a progress dialog and, on success, SwitchToEvent. ProjectsDataUpdate finds the row again
 * and refreshes the shown name when projects data changes.
 */
package com.norbera.common;

import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;

/**
 * One event of projects.xml: "urn:norbera:all:event:id:&lt;confid&gt;" shows it with an Open button,
 * "urn:norbera:all:event:start:&lt;confid&gt;" opens it at once. Opening downloads the event's data
 * when it is not on the device yet, makes it the current event and restarts (result 13).
 */
public class EventDetailActivity extends NorbeRaSimpleActivity implements ManifestDownloadHandler, ProjectsDataHandler {

	private String url = "";
	private String confid = "";
	private boolean bStart = false;
	/**
	 * Stays -1 when confid is not in projects.xml; GetEventName then shows confid, and OpenEvent
	 * refuses to download.
	 */
	private int projectIndex = -1;
	private ProjectsData projectsData = null;
	private ManifestDownload manifestDownload = null;
	/**
	 * Dismissed both in ManifestDownloadFinished and in onDestroy.
	 */
	private ProgressDialog downloadProgress = null;
	private TextView nameView = null;

	@Override
	protected boolean BeforeActivityCreated(Bundle savedInstanceState) {
		Bundle extras = getIntent().getExtras();
		if (extras != null && extras.getString("url") != null)
			url = extras.getString("url");

		ArrayList<String> valueList = new ArrayList<String>();
		// The id form is tried first; a URN counts only when exactly one value follows the
		// keyword.
		if (EPUtility.ParseURN(url, "event", "id", valueList) && valueList.size() == 1) {
			confid = valueList.get(0);
		} else if (EPUtility.ParseURN(url, "event", "start", valueList) && valueList.size() == 1) {
			confid = valueList.get(0);
			bStart = true;
		}
		// Empty when neither form matched, for example a URN with a different keyword.
		if (confid.length() == 0) {
			if (ApplicationData.EP_DEBUG)
				Log.e("EventDetailActivity", "Invalid event urn: " + url);
			return false;
		}

		projectsData = new ProjectsData(this);
		projectsData.ReadProjectsData(this);
		FindProject();
		return true;
	}

	private void FindProject() {
		projectIndex = -1;
		ProjectsXml projectsXml = projectsData.GetProjectsXml();
		// The first project whose confid matches wins.
		int num = projectsXml.GetNumSubItems(0);
		for (int idx = 0; idx < num; idx++) {
			if (projectsXml.GetProjectConfid(idx).equals(confid)) {
				projectIndex = idx;
				break;
			}
		}
	}

	private String GetEventName() {
		if (projectIndex < 0)
			return confid;
		String name = projectsData.GetProjectsXml().GetElement(0, projectIndex).GetAttribute("s");
		// A project with an empty "s" attribute is shown by its confid.
		return name.length() > 0 ? name : confid;
	}

	@Override
	protected View BuildView() {
		int fg = Color.parseColor(ApplicationData.Get(this).EP_FOREGROUND_COLOR);
		int pad = EPUtility.DP(20);
		LinearLayout layout = new LinearLayout(this);
		layout.setOrientation(LinearLayout.VERTICAL);
		layout.setGravity(Gravity.CENTER_HORIZONTAL);
		layout.setPadding(pad, pad, pad, pad);
		layout.setBackgroundColor(Color.parseColor(ApplicationData.Get(this).EP_BACKGROUND_COLOR));

		nameView = new TextView(this);
		nameView.setText(GetEventName());
		nameView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 22);
		nameView.setTextColor(fg);
		nameView.setGravity(Gravity.CENTER);
		layout.addView(nameView, new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT));

		// The tag strings given here are the values onClick compares with v.getTag().
		AddButton(layout, EPLocal.GetString(82), "event:open", new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT));
		AddButton(layout, EPLocal.GetString(13), "event:cancel", new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT));
		return layout;
	}

	@Override
	protected boolean BuildActivityAfterViewsCreated() {
		// The view is built here if it does not exist yet; a start URN then opens the event
		// without waiting for a tap.
		if (nameView == null)
			setContentView(BuildView());
		if (bStart)
			OpenEvent();
		return true;
	}

	@Override
	public void onClick(View v) {
		if ("event:open".equals(v.getTag())) {
			OpenEvent();
		} else if ("event:cancel".equals(v.getTag())) {
			setResult(EP_RESULT_NORMAL);
			finish();
		} else {
			// Any other tag goes to the base class.
			super.onClick(v);
		}
	}

	/** Switches to the event; its data is downloaded first when not on the device. */
	private void OpenEvent() {
		// An event already on the device opens even offline and even when it is missing from
		// projects.xml, because this check runs before both of the others.
		if (ManifestItemFactory.FileExistsLocal("manifest.xml", this, confid)) {
			SwitchToEvent();
			return;
		}
		if (projectIndex < 0) {
			Toast.makeText(this, EPLocal.GetString(167), Toast.LENGTH_LONG).show();
			return;
		}
		if (!ApplicationData.isOnline(this)) {
			Toast.makeText(this, EPLocal.GetString(202), Toast.LENGTH_LONG).show();
			return;
		}
		// The event's directory is created before its manifest download begins.
		ApplicationData.CreateEventDirectory(this, confid);
		manifestDownload = ApplicationData.GetManifestForEventDownload(this, this, projectsData.GetProjectsXml(), projectIndex);

		downloadProgress = new ProgressDialog(this);
		downloadProgress.setTitle(GetEventName());
		downloadProgress.setMessage(EPLocal.GetString(152) + " ...");
		downloadProgress.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
		downloadProgress.setMax(100);
		// The dialog cannot be cancelled, so the user stays until ManifestDownloadFinished
		// dismisses it.
		downloadProgress.setCancelable(false);
		downloadProgress.show();

		// Progress then arrives as percentages through ManifestDownloadUpdate, matching
		// setMax(100).
		manifestDownload.execute();
	}

	private void SwitchToEvent() {
		// The confid is made current and also stored as a setting before the restart result is
		// set.
		ApplicationData.SetCurrentConfid(confid, this);
		ApplicationData.SetSettingString("confid", confid, this);
		setResult(EP_RESULT_RESTART);
		finish();
	}

	// Projects data
	public void ProjectsDataUpdate(Context context) {
		// The callback may arrive before the data or the view exists, so each is checked first.
		if (projectsData != null) {
			FindProject();
			if (nameView != null)
				nameView.setText(GetEventName());
		}
	}

	public void ProjectsDataUpdateFailed() {
	}

	// Manifest download of the event
	public ManifestAlertActionCode ManifestDownloadFinished(Context context, boolean success) {
		// The dialog is dismissed on success and on failure alike.
		if (downloadProgress != null)
			downloadProgress.dismiss();
		if (success) {
			// Queue the event's images, then restart into the event.
			ApplicationData.DownloadManifestContent(true, confid, null, false, this);
			SwitchToEvent();
		} else {
			// After a failure the screen stays open, so Open can be tapped again.
			Toast.makeText(this, EPLocal.GetString(202), Toast.LENGTH_LONG).show();
		}
		// This screen reports the outcome itself, through the toast or the restart.
		return ManifestAlertActionCode.MANIFEST_NO_ALERT_MSG;
	}

	public void ManifestDownloadUpdate(Context context, int perc) {
		if (downloadProgress != null)
			downloadProgress.setProgress(perc);
	}

	public void ManifestAuxillaryFilesDownloaded() {
	}

	public void ManifestAuxillaryFilesDownloadFailed() {
	}

	public void ManifestAuxillaryPerc(int perc) {
	}

	@Override
	protected void onDestroy() {
		// Dismisses the dialog if the screen is destroyed while a download is still running.
		if (downloadProgress != null)
			downloadProgress.dismiss();
		super.onDestroy();
	}
}
