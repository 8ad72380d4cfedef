/*
 * Callbacks through which an HttpPostFileUpload reports a post's outcome: login needed, send
 * success or HTTP error, then reply or no reply.
 */
package com.norbera.common;

import android.content.Context;

/**
 * Callbacks of an HttpPostFileUpload.
 */
public interface HttpPostFileHandler
{
	public void HttpPostFileReceived(Context context, String body);

	public void HttpPostFileUsernameCancel();

	public void HttpPostFileDisplayLogin(String xmlData);

	public void HttpPostFileSent();

	public void HttpPostFileSentError(int status);

	public void HttpPostFileReceivedError(int status);
}
