package com.norbera.common;

import android.content.Context;

/**
 * Listener of a ManifestDownload: progress, the end of a content update, and the auxiliary
 * (image) downloads that follow an event download.
 */
public interface ManifestDownloadHandler
{
	/** What the app should do once a manifest download has finished. */
	public enum ManifestAlertActionCode {
		MANIFEST_RESTART_ALERT_MSG,
		MANIFEST_NO_ALERT_MSG
	}

	/**
	 * The returned code tells the app what to do after the download, such as whether to show a
	 * restart alert.
	 */
	public ManifestAlertActionCode ManifestDownloadFinished(Context context, boolean success);

	/**
	 * perc is a percentage.
	 */
	public void ManifestDownloadUpdate(Context context, int perc);

	public void ManifestAuxillaryFilesDownloaded();

	public void ManifestAuxillaryFilesDownloadFailed();

	public void ManifestAuxillaryPerc(int perc);
}
