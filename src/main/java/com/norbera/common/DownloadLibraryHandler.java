/*
 * Receives a library's or item's download events, each keyed by the item's URL: completion,
 * progress, failure (with a no-space flag), and authentication or permission errors.
 */
package com.norbera.common;

import android.content.Context;

/**
 * Listener of a DownloadLibrary or DownloadLibraryItem.
 */
public interface DownloadLibraryHandler
{
	public void DownloadLibraryUpdate(Context context, String url);

	public void DownloadLibraryUpdatePercent(String url, int percent);

	public void DownloadLibraryUpdateFailed(String url, boolean bNoSpace);

	public void DownloadLibraryAuthenticationError(String url);

	public void DownloadLibraryPermissionError(String url);
}
