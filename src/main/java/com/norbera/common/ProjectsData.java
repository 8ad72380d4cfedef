package com.norbera.common;

import android.content.Context;
import android.util.Log;

import java.io.InputStream;

/**
 * The list of the client's events (projects.xml) for the event finder: reads the stored copy, requests a new one,
 * and tells its handler when the list is (re)loaded.
 */
public class ProjectsData extends XmlData implements UrlFileStoreHandler {

	/**
	 * Starts as an empty list, so GetProjectsXml never returns null.
	 */
	private ProjectsXml projectsXml = new ProjectsXml(null, "projects");
	private ProjectsDataHandler handler = null;

	public ProjectsData(ProjectsDataHandler inHandler) {
		handler = inHandler;
	}

	// never null; GetNumItems() is 0 until a projects.xml was read
	public ProjectsXml GetProjectsXml() {
		return projectsXml;
	}

	/**
	 * Parses the stored projects.xml, if any, and tells the handler.
	 */
	public boolean ReadProjectsData(Context context) {
		InputStream is = OpenFileInputStream(context, "projects.xml");
		if (is != null) {
			if (ApplicationData.EP_DEBUG)
				Log.d("ProjectsData", "ReadProjectsData - reading stored projects.xml");
			// A new object for each read, so projects from an earlier file are not kept.
			projectsXml = new ProjectsXml(null, "projects");
			projectsXml.parseXmlFile(is, true);
			handler.ProjectsDataUpdate(context);
			return true;
		}
		if (ApplicationData.EP_DEBUG)
			Log.d("ProjectsData", "ReadProjectsData - no stored projects.xml");
		// With no stored file, the previous list stays as it was.
		handler.ProjectsDataUpdateFailed();
		return false;
	}

	@Override
	public void UrlFileUpdate(Context context, String url, String path, String fileName) {
		// A downloaded file is read back from storage the same way, so both paths report through
		// the handler.
		ReadProjectsData(context);
	}

	@Override
	public void UrlFileUpdateFailed(Context context, String url, int code) {
		handler.ProjectsDataUpdateFailed();
	}
}
