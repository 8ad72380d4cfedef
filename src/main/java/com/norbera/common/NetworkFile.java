/*
 * Downloads one URL to a file. SetAuthentication stores credentials used by the first two
 * ReadFileFromNetwork overloads; the third passes its own. Read resolves the target path, opens
 * the connection through Open (also used by NetworkStream), and checks the status. On success
 * WriteFile streams the body into a part file, reports progress and renames it into place.
 */
package com.norbera.common;

import android.content.Context;
import android.util.Base64;
import android.util.Log;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

/**
 * Blocking HTTP download of one URL into a file (call it off the UI thread). Credentials go as
 * HTTP Basic auth, or as posted form fields "username"/"password" when the post flag is set.
 * Returns 0 on success; -1 network error, -2 I/O error, -3 file not found, -8 no space left on the
 * device, or the HTTP status 401/403.
 */
public class NetworkFile
{
	/**
	 * Timeouts in milliseconds, used when Open is given a timeout of 0 or less.
	 */
	static final int CONNECT_TIMEOUT = 15000;
	static final int READ_TIMEOUT = 30000;

	private String user = "";
	private String pass = "";
	private boolean bPost = false;

	public NetworkFile()
	{
	}

	public void SetAuthentication(String user, String pass, boolean bPost)
	{
		// Null credentials are stored as "".
		this.user = (user != null) ? user : "";
		this.pass = (pass != null) ? pass : "";
		this.bPost = bPost;
	}

	public int ReadFileFromNetwork(String url, String path, Context context)
	{
		// Uses the stored credentials and stored post flag; the next overload replaces only the
		// post flag and adds a progress handler.
		return Read(url, path, context, user, pass, bPost, null);
	}

	public int ReadFileFromNetwork(String url, String path, Context context, boolean bPost, NetworkFileHandler handler)
	{
		return Read(url, path, context, user, pass, bPost, handler);
	}

	public int ReadFileFromNetwork(String url, String path, Context context, String user, String pass, boolean bPost)
	{
		return Read(url, path, context, user, pass, bPost, null);
	}

	/**
	 * Opens a GET (or a form POST of the credentials) with Basic auth when a user is given; the
	 * caller reads and disconnects.
	 */
	static HttpURLConnection Open(String url, String user, String pass, boolean bPost, int timeout) throws IOException
	{
		HttpURLConnection con = (HttpURLConnection) new URL(url).openConnection();
		// A positive timeout is used for both connect and read.
		con.setConnectTimeout(timeout > 0 ? timeout : CONNECT_TIMEOUT);
		con.setReadTimeout(timeout > 0 ? timeout : READ_TIMEOUT);
		con.setInstanceFollowRedirects(true);
		if (bPost) {
			// Example: user "a b" and password "x&y" give the body "username=a+b&password=x%26y".
			// This branch sends no Authorization header.
			String body = "username=" + URLEncoder.encode(user != null ? user : "", "UTF-8")
					+ "&password=" + URLEncoder.encode(pass != null ? pass : "", "UTF-8");
			con.setRequestMethod("POST");
			con.setDoOutput(true);
			con.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
			OutputStream os = con.getOutputStream();
			os.write(body.getBytes("UTF-8"));
			os.close();
		} else if (user != null && user.length() > 0) {
			// NO_WRAP keeps the Base64 token on one line, as a header value needs.
			String token = Base64.encodeToString((user + ":" + (pass != null ? pass : "")).getBytes("UTF-8"), Base64.NO_WRAP);
			con.setRequestProperty("Authorization", "Basic " + token);
		}
		return con;
	}

	/** Maps an HTTP status other than 200 to the error codes above. */
	static int StatusToCode(int status)
	{
		// Examples: 401 gives 401, 404 gives -3, 500 gives -1.
		if (status == 401 || status == 403) return status;
		if (status == 404 || status == 410) return -3;
		return -1;
	}

	private String ResolvePath(Context context, String path)
	{
		// An absolute path is used as given; any other path is resolved under the app's local
		// storage.
		if (path.startsWith("/")) return path;
		return ApplicationData.GetLocalPath(context, path);
	}

	private int Read(String url, String path, Context context, String user, String pass, boolean bPost, NetworkFileHandler handler)
	{
		// A null url or path returns -3 before any connection is made.
		if (url == null || path == null) return -3;
		String fullPath = ResolvePath(context, path);
		HttpURLConnection con = null;
		try {
			con = Open(url, user, pass, bPost, 0);
			int status = con.getResponseCode();
			if (status != HttpURLConnection.HTTP_OK) {
				if (ApplicationData.EP_DEBUG) Log.e("NetworkFile", "HTTP " + status + ": " + url);
				return StatusToCode(status);
			}
			// This is -1 when the server sends no length, and then no progress is reported.
			long length = con.getContentLength();
			InputStream is = con.getInputStream();
			int ret = WriteFile(is, fullPath, length, handler);
			is.close();
			return ret;
		} catch (FileNotFoundException e) {
			return -3;
		} catch (IOException e) {
			if (ApplicationData.EP_DEBUG) Log.e("NetworkFile", "ReadFileFromNetwork(" + url + "): " + e.getLocalizedMessage());
			return -1;
		} catch (RuntimeException e) {
			// a malformed URL (e.g. an empty define)
			if (ApplicationData.EP_DEBUG) Log.e("NetworkFile", "ReadFileFromNetwork(" + url + "): " + e.getLocalizedMessage());
			return -1;
		} finally {
			// Runs on every path, including the early status return.
			if (con != null) con.disconnect();
		}
	}

	private int WriteFile(InputStream is, String fullPath, long length, NetworkFileHandler handler)
	{
		File file = new File(fullPath);
		File dir = file.getParentFile();
		if (dir != null && !dir.isDirectory()) dir.mkdirs();
		// Bytes go to a separate part file, so an interrupted download never replaces an existing
		// file at fullPath.
		File part = EPUtility.PartFile(fullPath);
		OutputStream os = null;
		long total = 0;
		int lastPerc = -1;
		try {
			os = new FileOutputStream(part);
			byte[] buf = new byte[8192];
			int n;
			while (true) {
				try {
					// A read failure gives -1, a network error; write failures fall to the outer
					// catch and give -2 or -8.
					n = is.read(buf);
				} catch (IOException e) {
					// the connection broke while reading
					os.close();
					part.delete();
					return -1;
				}
				if (n < 0) break;
				os.write(buf, 0, n);
				total += n;
				if (handler != null && length > 0) {
					// Example: 4096 of 8192 bytes gives 50; the handler is called only when this
					// whole percent changes.
					int perc = (int) (total * 100 / length);
					if (perc != lastPerc) {
						lastPerc = perc;
						handler.NetworkFileProgressUpdate(fullPath, perc);
					}
				}
			}
			os.close();
			// The file appears under its final name only after the whole body is written; a failed
			// rename returns -2.
			return part.renameTo(file) ? 0 : -2;
		} catch (IOException e) {
			if (os != null) try { os.close(); } catch (IOException e2) { }
			part.delete();
			String msg = e.getMessage();
			// Out-of-space is recognized only from the exception message text.
			if (msg != null && (msg.contains("ENOSPC") || msg.contains("No space left"))) return -8;
			if (ApplicationData.EP_DEBUG) Log.e("NetworkFile", "Write(" + fullPath + "): " + msg);
			return -2;
		}
	}
}
