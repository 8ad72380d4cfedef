/*
 * Downloads a URL in the background into a file under basePath and reports the outcome to a
 * handler. loadData checks the URL, derives a file name and starts a LoadTask on the thread pool.
 * The task creates the folder and has NetworkFile fetch the URL into basePath + name. It uses
 * whatever credentials, post flag, encrypt flag and progress handler are set when it runs, then
 * may encrypt the file in place. onPostExecute runs on the UI thread: it frees the task slot and
 * passes success or the failure code to the handler.
 */
package com.norbera.common;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import javax.crypto.Cipher;
import javax.crypto.CipherOutputStream;

/**
 * Downloads one URL at a time in the background into basePath/<last path item of the URL> and
 * tells its handler (UrlFileUpdate with the folder, ending "/", and the file name, or
 * UrlFileUpdateFailed with the NetworkFile code). Credentials go as HTTP Basic auth, or as posted
 * fields with SetPost(true); SetEncrypt(true) stores the file AES-encrypted with
 * ApplicationData.EncryptionKey().
 */
public class UrlFileStore
{
	private String basePath;
	private String user = "";
	private String pass = "";
	private boolean bPost = false;
	private boolean bEncrypt = false;
	private UrlFileStoreHandler handler = null;
	private NetworkFileHandler networkFileHandler = null;
	private LoadTask task = null;

	public UrlFileStore(Context context, String basePath)
	{
		this(context, basePath, false);
	}

	public UrlFileStore(Context context, String basePath, boolean bPost)
	{
		this.basePath = (basePath == null) ? "" : basePath;
		// A trailing "/" keeps basePath + name a valid path, so "cache" becomes "cache/" and a
		// null basePath becomes "/".
		if (!this.basePath.endsWith("/")) this.basePath += "/";
		this.bPost = bPost;
	}

	public void SetUsernamePassword(String user, String pass)
	{
		this.user = (user != null) ? user : "";
		this.pass = (pass != null) ? pass : "";
	}

	public void SetHandler(UrlFileStoreHandler handler)
	{
		this.handler = handler;
	}

	public void SetPost(boolean val)
	{
		bPost = val;
	}

	public void SetEncrypt(boolean val)
	{
		bEncrypt = val;
	}

	public void SetNetworkFileHandler(NetworkFileHandler handler)
	{
		networkFileHandler = handler;
	}

	/** Starts the download; false when the URL is not http(s) or a download is running. */
	public boolean loadData(Context context, String url, UrlFileStoreHandler urlHandler)
	{
		if (!EPUtility.IsHTTP(url)) {
			if (ApplicationData.EP_DEBUG) Log.e("UrlFileStore", "loadData: not an http url: " + url);
			return false;
		}
		// Allows only one download at a time; a finished or cancelled task lets a new one start.
		if (task != null && task.getStatus() != AsyncTask.Status.FINISHED && !task.isCancelled()) {
			return false;
		}
		// A null urlHandler keeps the handler given to SetHandler.
		if (urlHandler != null) handler = urlHandler;
		String name = EPUtility.GetLastPathItemFromString(url);
		// Drops any query, so "report.pdf?v=2" becomes "report.pdf"; an empty name falls back to
		// the MD5 of the whole URL.
		int q = name.indexOf('?');
		if (q >= 0) name = name.substring(0, q);
		if (name.equals("")) name = EPUtility.md5(url);
		task = new LoadTask(context, url, name);
		task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
		return true;
	}

	public void cancelLoad()
	{
		if (task != null) {
			// After a cancel, AsyncTask calls onCancelled instead of onPostExecute, so the handler
			// hears nothing about this download.
			task.cancel(true);
			task = null;
		}
	}

	private boolean Encrypt(String path)
	{
		File plain = new File(path);
		// The cipher text goes to a sibling ".enc" file, which then replaces the plain file; on an
		// exception the temporary file is deleted.
		File tmp = new File(path + ".enc");
		try {
			Cipher cipher = Cipher.getInstance("AES");
			cipher.init(Cipher.ENCRYPT_MODE, ApplicationData.EncryptionKey());
			InputStream is = new FileInputStream(plain);
			OutputStream os = new CipherOutputStream(new FileOutputStream(tmp), cipher);
			EPUtility.CopyAll(is, os);
			is.close();
			os.close();
			// Returns false if either the delete or the rename fails.
			return plain.delete() && tmp.renameTo(plain);
		} catch (Exception e) {
			if (ApplicationData.EP_DEBUG) Log.e("UrlFileStore", "Encrypt: " + e.getLocalizedMessage());
			tmp.delete();
			return false;
		}
	}

	private class LoadTask extends AsyncTask<Void, Void, Integer>
	{
		private final Context context;
		private final String url;
		private final String name;

		LoadTask(Context context, String url, String name)
		{
			this.context = context;
			this.url = url;
			this.name = name;
		}

		@Override
		protected Integer doInBackground(Void... params)
		{
			new File(basePath).mkdirs();
			NetworkFile networkFile = new NetworkFile();
			networkFile.SetAuthentication(user, pass, bPost);
			int ret = networkFile.ReadFileFromNetwork(url, basePath + name, context, bPost, networkFileHandler);
			// A failed encryption after a good download is reported as -2.
			if (ret == 0 && bEncrypt && !Encrypt(basePath + name)) {
				ret = -2;
			}
			return ret;
		}

		@Override
		protected void onPostExecute(Integer result)
		{
			// Clears the field only if it still refers to this task, so a newer download's task is
			// never dropped.
			if (task == this) task = null;
			if (handler == null) return;
			if (result == 0) {
				handler.UrlFileUpdate(context, url, basePath, name);
			} else {
				handler.UrlFileUpdateFailed(context, url, result);
			}
		}
	}
}
