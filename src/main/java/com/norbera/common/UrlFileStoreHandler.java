package com.norbera.common;

import android.content.Context;

/**
 * Result of a UrlFileStore download: the file is path + fileName, or the failure code
 * (-1 network, -2 I/O, -3 not found, -8 no space, 401, 403).
 */
public interface UrlFileStoreHandler
{
	/**
	 * path ends with "/"; with SetEncrypt(true) the file holds AES-encrypted bytes.
	 */
	public void UrlFileUpdate(Context context, String url, String path, String fileName);

	public void UrlFileUpdateFailed(Context context, String url, int code);
}
