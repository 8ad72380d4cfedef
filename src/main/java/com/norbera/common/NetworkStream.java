package com.norbera.common;

import android.content.Context;
import android.util.Log;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;

/**
 * Blocking HTTP GET of a URL into memory (the manifest), with HTTP Basic auth. The stream is
 * handed back in out[0] and closed by the caller. Same return codes as NetworkFile.
 */
public class NetworkStream
{
	private String user = "";
	private String pass = "";

	public NetworkStream()
	{
	}

	public void SetAuthentication(String user, String pass)
	{
		this.user = (user != null) ? user : "";
		this.pass = (pass != null) ? pass : "";
	}

	public int ReadStreamFromNetwork(String url, InputStream[] out, Context context)
	{
		HttpURLConnection con = null;
		try {
			// Always a GET; credentials go only as Basic auth.
			con = NetworkFile.Open(url, user, pass, false, 0);
			int status = con.getResponseCode();
			if (status != HttpURLConnection.HTTP_OK) {
				if (ApplicationData.EP_DEBUG) Log.e("NetworkStream", "HTTP " + status + ": " + url);
				return NetworkFile.StatusToCode(status);
			}
			InputStream is = con.getInputStream();
			ByteArrayOutputStream bos = new ByteArrayOutputStream();
			// The whole body is read into memory before finally disconnects, so the returned
			// stream outlives the connection.
			EPUtility.CopyAll(is, bos);
			is.close();
			// out[0] is set only on success; with any error code it keeps its old value.
			out[0] = new ByteArrayInputStream(bos.toByteArray());
			return 0;
		} catch (FileNotFoundException e) {
			return -3;
		} catch (IOException e) {
			if (ApplicationData.EP_DEBUG) Log.e("NetworkStream", "ReadStreamFromNetwork(" + url + "): " + e.getLocalizedMessage());
			return -1;
		} catch (Exception e) {
			// a malformed URL (e.g. an empty define)
			if (ApplicationData.EP_DEBUG) Log.e("NetworkStream", "ReadStreamFromNetwork(" + url + "): " + e.getLocalizedMessage());
			return -1;
		} finally {
			if (con != null) con.disconnect();
		}
	}
}
