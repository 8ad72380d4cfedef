/*
 * Sends a form-encoded POST without waiting for it. RequestAsync checks the scheme and encodes the
 * body on the calling thread. A new thread then opens the connection with the NetworkFile
 * timeouts, writes the body, reads only the status code for the debug log and disconnects. Neither
 * the status nor any error reaches the caller.
 */
package com.norbera.common;

import android.util.Log;

import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;

/**
 * Fire-and-forget form POST (names[i]=values[i]) to a server script, e.g. the session rating
 * counters count_add.php / count_subtract.php; the reply is ignored.
 */
public class PhpHelper
{
	public PhpHelper()
	{
	}

	/** Starts the POST in the background; false when the URL is not http(s). */
	public boolean RequestAsync(final String url, ArrayList<String> names, ArrayList<String> values)
	{
		if (!EPUtility.IsHTTP(url)) return false;
		final StringBuilder body = new StringBuilder();
		try {
			// Pairs stop at the shorter list, so names [a, b, c] with values [1, 2] give
			// "a=1&b=2".
			for (int i = 0; i < names.size() && i < values.size(); i++) {
				if (i > 0) body.append('&');
				body.append(URLEncoder.encode(names.get(i), "UTF-8")).append('=').append(URLEncoder.encode(values.get(i), "UTF-8"));
			}
		} catch (IOException e) {
			return false;
		}
		new Thread(new Runnable() {
			public void run() {
				HttpURLConnection con = null;
				try {
					con = (HttpURLConnection) new URL(url).openConnection();
					con.setConnectTimeout(NetworkFile.CONNECT_TIMEOUT);
					con.setReadTimeout(NetworkFile.READ_TIMEOUT);
					con.setRequestMethod("POST");
					con.setDoOutput(true);
					con.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
					OutputStream os = con.getOutputStream();
					os.write(body.toString().getBytes("UTF-8"));
					os.close();
					// Blocks until the server answers; the reply body is never read.
					int status = con.getResponseCode();
					if (ApplicationData.EP_DEBUG) Log.i("PhpHelper", "RequestAsync(" + url + "): " + status);
				} catch (IOException e) {
					if (ApplicationData.EP_DEBUG) Log.e("PhpHelper", "RequestAsync(" + url + "): " + e.getLocalizedMessage());
				} finally {
					if (con != null) con.disconnect();
				}
			}
		}).start();
		// True means the thread was started, not that the POST succeeded.
		return true;
	}
}
