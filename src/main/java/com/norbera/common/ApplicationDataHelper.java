package com.norbera.common;

import android.content.Context;
import android.util.Log;

/**
 * The app's own manifest listener: passes download progress to ApplicationData and, when a content
 * update has been downloaded, queues the event's new images and then prompts for a restart
 * (ApplicationData.DownloadManifestContent).
 */
public class ApplicationDataHelper implements ManifestDownloadHandler
{
	public ApplicationDataHelper()
	{
	}

	@Override
	public ManifestAlertActionCode ManifestDownloadFinished(Context context, boolean success)
	{
		// A failed download changes nothing and asks for no alert.
		if (!success) {
			return ManifestAlertActionCode.MANIFEST_NO_ALERT_MSG;
		}
		if (ApplicationData.EP_DEBUG) Log.i("ApplicationDataHelper", "ManifestDownloadFinished: new content");
		// The new images are queued before the restart prompt is asked for.
		ApplicationData.DownloadManifestContent(true, ApplicationData.GetCurrentConfid(null), null, true, this);
		// The caller prompts the user to restart so the new content is loaded.
		return ManifestAlertActionCode.MANIFEST_RESTART_ALERT_MSG;
	}

	@Override
	public void ManifestDownloadUpdate(Context context, int perc)
	{
		ApplicationData.DownloadUpdate(perc);
	}

	@Override
	public void ManifestAuxillaryFilesDownloaded()
	{
		if (ApplicationData.EP_DEBUG) Log.i("ApplicationDataHelper", "ManifestAuxillaryFilesDownloaded");
	}

	@Override
	public void ManifestAuxillaryFilesDownloadFailed()
	{
		if (ApplicationData.EP_DEBUG) Log.e("ApplicationDataHelper", "ManifestAuxillaryFilesDownloadFailed");
	}

	@Override
	public void ManifestAuxillaryPerc(int perc)
	{
		// Auxiliary progress goes through the same progress report as the main download.
		ApplicationData.DownloadUpdate(perc);
	}
}
