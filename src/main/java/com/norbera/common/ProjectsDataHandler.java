package com.norbera.common;

import android.content.Context;

/**
 * Receives the result of reading or downloading projects.xml (see ProjectsData).
 */
public interface ProjectsDataHandler {
	/**
	 * Called after a stored projects.xml was read. GetProjectsXml then holds the new list.
	 */
	void ProjectsDataUpdate(Context context);
	/**
	 * No stored file, or the download failed. The previous list is kept.
	 */
	void ProjectsDataUpdateFailed();
}
