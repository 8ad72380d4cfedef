/*
 * Request looks up the stored credentials on the calling thread and starts a PostTask. The task
 * writes the multipart body and reads the reply in the background, keeping the status and reply in
 * its own fields. onPostExecute then turns them into handler calls on the UI thread. Request
 * overwrites the url and identifier given to the constructor, while the posted data and part name
 * come only from the constructor.
 */
package com.norbera.common;

import android.app.Activity;
import android.content.Context;
import android.os.AsyncTask;
import android.util.Base64;
import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Posts a text (the schedule) as the file part `name` of a multipart form to a URL, with HTTP Basic
 * auth from the credentials stored under an identifier, and reports to its HttpPostFileHandler:
 * no stored user → HttpPostFileDisplayLogin; HTTP error → HttpPostFileSentError(status); OK →
 * HttpPostFileSent, then HttpPostFileReceived(reply) or HttpPostFileReceivedError(status).
 */
public class HttpPostFileUpload
{
	private String url;
	private String identifier;
	private String data;
	private String name;
	private HttpPostFileHandler handler;
	/**
	 * Applied to both connect and read, in milliseconds. It is read when the task runs, so
	 * SetTimeout must be called before Request.
	 */
	private int timeout = NetworkFile.READ_TIMEOUT;

	public HttpPostFileUpload(String url, String identifier, String data, String name, HttpPostFileHandler handler)
	{
		this.url = url;
		this.identifier = identifier;
		this.data = data;
		this.name = name;
		this.handler = handler;
	}

	public void SetTimeout(int ms)
	{
		timeout = ms;
	}

	/** Starts the upload; false when no user is stored (the handler is asked to log in). */
	public boolean Request(String url, Activity activity, String identifier)
	{
		this.url = url;
		this.identifier = identifier;
		String user = ApplicationData.GetUsername(activity, identifier);
		String pass = ApplicationData.GetPassword(activity, identifier);
		// An empty name and the "not set" marker, which IcsManager.LoginCancel stores, both count
		// as logged out; no task is started.
		if (user.length() == 0 || user.equals("not set")) {
			if (handler != null) handler.HttpPostFileDisplayLogin(data);
			return false;
		}
		new PostTask(activity, user, pass).execute();
		return true;
	}

	private class PostTask extends AsyncTask<Void, Void, Void>
	{
		private final Context context;
		private final String user;
		private final String pass;
		/**
		 * -1 means no response code was obtained. -2 means the server answered 200 but reading the
		 * reply failed.
		 */
		private int status = -1;
		private String reply = null;

		PostTask(Context context, String user, String pass)
		{
			this.context = context;
			this.user = user;
			this.pass = pass;
		}

		@Override
		protected Void doInBackground(Void... params)
		{
			// The boundary includes the current time; the posted data must not contain a line
			// equal to it.
			String boundary = "----NorbeRa" + System.currentTimeMillis();
			HttpURLConnection con = null;
			try {
				con = (HttpURLConnection) new URL(url).openConnection();
				con.setConnectTimeout(timeout);
				con.setReadTimeout(timeout);
				con.setRequestMethod("POST");
				con.setDoOutput(true);
				con.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);
				// Basic auth is the base64 of "user:pass" in UTF-8. NO_WRAP keeps the token on one
				// header line.
				String token = Base64.encodeToString((user + ":" + pass).getBytes("UTF-8"), Base64.NO_WRAP);
				con.setRequestProperty("Authorization", "Basic " + token);
				StringBuilder body = new StringBuilder();
				body.append("--").append(boundary).append("\r\n");
				// The part name and file name both come from name, so "schedule" gives filename
				// "schedule.xml".
				body.append("Content-Disposition: form-data; name=\"").append(name).append("\"; filename=\"").append(name).append(".xml\"\r\n");
				body.append("Content-Type: text/xml; charset=UTF-8\r\n\r\n");
				body.append(data).append("\r\n");
				body.append("--").append(boundary).append("--\r\n");
				OutputStream os = con.getOutputStream();
				os.write(body.toString().getBytes("UTF-8"));
				os.close();
				status = con.getResponseCode();
				// The reply is read only for 200. Any other code leaves reply null and is reported
				// as a send error.
				if (status == HttpURLConnection.HTTP_OK) {
					InputStream is = con.getInputStream();
					ByteArrayOutputStream bos = new ByteArrayOutputStream();
					EPUtility.CopyAll(is, bos);
					is.close();
					reply = bos.toString("UTF-8");
				}
			} catch (IOException e) {
				if (ApplicationData.EP_DEBUG) Log.e("HttpPostFileUpload", "Post(" + url + "): " + e.getLocalizedMessage());
				// An IOException after a 200 means the reply read failed, and -2 turns it into a
				// send error. Before the response code arrives, the status stays -1.
				if (status == HttpURLConnection.HTTP_OK) status = -2;
			} catch (RuntimeException e) {
				if (ApplicationData.EP_DEBUG) Log.e("HttpPostFileUpload", "Post(" + url + "): " + e.getLocalizedMessage());
			} finally {
				// Disconnect in finally releases the connection whether the post succeeded or
				// threw.
				if (con != null) con.disconnect();
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void result)
		{
			if (handler == null) return;
			// The handler gets either SentError alone, or Sent followed by exactly one of Received
			// or ReceivedError. An empty 200 reply counts as ReceivedError(200).
			if (status != HttpURLConnection.HTTP_OK) {
				handler.HttpPostFileSentError(status);
				return;
			}
			handler.HttpPostFileSent();
			if (reply != null && reply.length() > 0) {
				handler.HttpPostFileReceived(context, reply);
			} else {
				handler.HttpPostFileReceivedError(status);
			}
		}
	}
}
