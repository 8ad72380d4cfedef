package com.norbera.common;

import android.content.Context;

/**
 * A plain download library of an event: folder GetExternalPath(libName, confid), no own download.
 */
public class DefaultDownloadLibrary extends DownloadLibrary
{
	public DefaultDownloadLibrary(Context context, String libName, String confid)
	{
		super(context, libName, false, true, libName, "library", false, null, confid);
	}
}
