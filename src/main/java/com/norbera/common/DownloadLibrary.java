package com.norbera.common;

import android.content.Context;
import android.util.Log;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashMap;

/**
 * A named store of downloadable files (Images.lib, Downloads.lib, Journal.lib, event_static_image,
 * event_image, <md5>.xpub): a folder holding the files and an index ("library.idx", one item a
 * line: local, download, file name, type, url, tab separated) kept across runs. Items download one
 * at a time; their results are passed on to the library's handlers and start the next download.
 */
public class DownloadLibrary extends DownloadLibraryItem implements DownloadLibraryHandler
{
	/**
	 * Index lines are split on tabs and read line by line, so no stored field may hold a tab or
	 * newline.
	 */
	static final String INDEX_FILE = "library.idx";

	private Context libContext;
	private boolean bOWAuth;
	private LinkedHashMap<String, DownloadLibraryItem> itemMap = new LinkedHashMap<String, DownloadLibraryItem>();
	/**
	 * Only in memory: URLs that failed this run and are skipped by AddNextToDownload. It is
	 * emptied only by ResetItem or a later success.
	 */
	private HashSet<String> failedSet = new HashSet<String>();

	public DownloadLibrary(Context context, String url, boolean download, boolean local, String fileName, String type, boolean bOWAuth, DownloadLibraryItem parent, String confid)
	{
		// A nested library lives in its parent's folder; confid is used only when there is no
		// parent.
		super(context, url, download, local, fileName,
				(parent != null) ? parent.GetBasePath() + "/" + fileName : GetExternalPath(fileName, confid),
				type, parent);
		this.libContext = context;
		this.bOWAuth = bOWAuth;
	}

	/** Folder of a library of an event (confid "" = current event). */
	public static String GetExternalPath(String libName, String confid)
	{
		return ApplicationData.GetExternalPath(confid) + "/" + libName;
	}

	/** The event folder (confid "" = current event). */
	public static String GetExternalPath(String confid)
	{
		return ApplicationData.GetExternalPath(confid);
	}

	/** Renames a library folder; false when there is nothing to rename or the new one exists. */
	public static boolean RenameLibrary(String oldPath, String newPath)
	{
		File oldFile = new File(oldPath);
		File newFile = new File(newPath);
		// Never overwrites: an existing target folder makes this return false.
		if (!oldFile.exists() || newFile.exists()) return false;
		return oldFile.renameTo(newFile);
	}

	@Override
	public boolean init(Context context)
	{
		super.init(context);
		libContext = context;
		// The folder must exist before Load, since items are created with it as their base path.
		File dir = new File(GetBasePath());
		if (!dir.isDirectory()) dir.mkdirs();
		// Load drops any items held before, so init rebuilds the map from the index.
		Load(context);
		return true;
	}

	public void Close()
	{
		// Saves before cancelling, so the index records the state as it stood before the downloads
		// stopped.
		Save();
		for (DownloadLibraryItem item : itemMap.values()) {
			if (item.isDownloading()) item.cancel();
			item.UnRegister(this);
		}
	}

	private DownloadLibraryItem NewItem(Context context, String url, boolean download, boolean local, String fileName, String type)
	{
		// Every item shares the library's folder and reports to the library, which then chains the
		// next download.
		DownloadLibraryItem item = new DownloadLibraryItem(context, url, download, local, fileName, GetBasePath(), type, this);
		item.init(context);
		if (bOWAuth) {
			// the one-sign-on user's credentials are posted with each request
			item.SetUsernamePassword(ApplicationData.GetUsername(context, ApplicationData.ONE_SIGN_ON_USERNAME_PASSWORD_IDENTIFIER),
					ApplicationData.GetPassword(context, ApplicationData.ONE_SIGN_ON_USERNAME_PASSWORD_IDENTIFIER));
			item.SetPost(true);
		}
		item.Register(this);
		return item;
	}

	private void Load(Context context)
	{
		// Items are keyed by URL; a repeated URL in the index keeps only its last line.
		itemMap.clear();
		File index = new File(GetBasePath(), INDEX_FILE);
		if (!index.exists()) return;
		try {
			BufferedReader in = new BufferedReader(new InputStreamReader(new FileInputStream(index), "UTF-8"));
			String line;
			while ((line = in.readLine()) != null) {
				// The limit -1 keeps trailing empty fields, so a line with an empty type still has
				// five fields.
				String[] f = line.split("\t", -1);
				if (f.length < 5 || f[4].equals("")) continue;
				boolean local = f[0].equals("1");
				// an item marked local whose file has gone is fetched again
				if (local && (f[2].equals("") || !new File(GetBasePath(), f[2]).exists())) local = false;
				// Download is derived from local, so the stored download column is not read back.
				itemMap.put(f[4], NewItem(context, f[4], !local, local, f[2], f[3]));
			}
			in.close();
		} catch (IOException e) {
			if (ApplicationData.EP_DEBUG) Log.e("DownloadLibrary", "Load(" + index.getPath() + "): " + e.getLocalizedMessage());
		}
	}

	/**
	 * Synchronized because item callbacks and queue calls can both rewrite the whole index.
	 */
	private synchronized void Save()
	{
		File dir = new File(GetBasePath());
		if (!dir.isDirectory()) dir.mkdirs();
		try {
			OutputStreamWriter out = new OutputStreamWriter(new FileOutputStream(new File(dir, INDEX_FILE)), "UTF-8");
			for (DownloadLibraryItem item : itemMap.values()) {
				out.write((item.Local() ? "1" : "0") + "\t" + (item.GetDownload() ? "1" : "0") + "\t"
						+ item.GetFileNameNoPath() + "\t" + item.GetType() + "\t" + item.GetURL() + "\n");
			}
			out.close();
		} catch (IOException e) {
			if (ApplicationData.EP_DEBUG) Log.e("DownloadLibrary", "Save(" + GetBasePath() + "): " + e.getLocalizedMessage());
		}
	}

	/** The item of this URL, or null. */
	public DownloadLibraryItem GetItem(String url)
	{
		return (url == null) ? null : itemMap.get(url);
	}

	public boolean AddItem(String url)
	{
		return AddItem(libContext, url);
	}

	/** Adds a URL to fetch and starts the queue; false when it is already in the library. */
	public boolean AddItem(Context context, String url)
	{
		if (url == null || url.equals("") || itemMap.containsKey(url)) return false;
		itemMap.put(url, NewItem(context, url, true, false, EPUtility.GetLastPathItemFromString(url), "file"));
		Save();
		AddNextToDownload();
		return true;
	}

	/**
	 * Unlike AddItem this does not start the queue; the caller starts it with AddNextToDownload.
	 */
	public void AddItemList(Context context, ArrayList<String> urlList)
	{
		boolean added = false;
		for (String url : urlList) {
			if (url != null && !url.equals("") && !itemMap.containsKey(url)) {
				itemMap.put(url, NewItem(context, url, true, false, EPUtility.GetLastPathItemFromString(url), "file"));
				added = true;
			}
		}
		if (added) Save();
	}

	/** Forgets the stored copy of an item so it is fetched again. */
	public void ResetItem(String url)
	{
		DownloadLibraryItem item = itemMap.get(url);
		if (item == null) return;
		if (!item.GetFileNameNoPath().equals("")) {
			new File(GetBasePath(), item.GetFileNameNoPath()).delete();
		}
		// Does not start a download; the item waits for the next AddNextToDownload.
		item.SetLocal(false);
		item.SetDownload(true);
		failedSet.remove(url);
		Save();
	}

	/** Starts the next pending item unless one is downloading; true when one is running. */
	public boolean AddNextToDownload()
	{
		// Only one download at a time: any running item blocks a new start.
		for (DownloadLibraryItem item : itemMap.values()) {
			if (item.isDownloading()) return true;
		}
		// Insertion order of the LinkedHashMap is download order, so items load in the order they
		// were added.
		for (DownloadLibraryItem item : itemMap.values()) {
			if (!item.Local() && item.GetDownload() && !failedSet.contains(item.GetURL())) {
				if (item.Download(libContext)) return true;
				// An item that cannot start is marked failed, so the loop moves on to the next
				// item and does not pick it again this run.
				failedSet.add(item.GetURL());
			}
		}
		return false;
	}

	public boolean AllLocal()
	{
		for (DownloadLibraryItem item : itemMap.values()) {
			if (!item.Local()) return false;
		}
		return true;
	}

	public int GetNumItems()
	{
		return itemMap.size();
	}

	public int GetNumItemLocal()
	{
		int n = 0;
		for (DownloadLibraryItem item : itemMap.values()) {
			if (item.Local()) n++;
		}
		return n;
	}

	// ------------------------------------------------------------------ item callbacks

	@Override
	public void DownloadLibraryUpdate(Context context, String url)
	{
		// A success clears an earlier failure mark for the same URL.
		failedSet.remove(url);
		Save();
		NotifyDownloadLibraryUpdate(context, url);
		AddNextToDownload();
	}

	@Override
	public void DownloadLibraryUpdatePercent(String url, int percent)
	{
		// Iterates a copy, so a handler may register or unregister from inside its callback.
		for (DownloadLibraryHandler h : new ArrayList<DownloadLibraryHandler>(handlerList)) {
			h.DownloadLibraryUpdatePercent(url, percent);
		}
	}

	@Override
	public void DownloadLibraryUpdateFailed(String url, boolean bNoSpace)
	{
		// not picked again this run (the item retries by itself after network errors)
		failedSet.add(url);
		NotifyDownloadLibraryUpdateFailed(url, bNoSpace);
		// On no space the queue stops; it resumes only on a later AddItem or AddNextToDownload
		// call.
		if (!bNoSpace) AddNextToDownload();
	}

	@Override
	public void DownloadLibraryAuthenticationError(String url)
	{
		failedSet.add(url);
		NotifyDownloadLibraryAuthenticationError(url);
		AddNextToDownload();
	}

	@Override
	public void DownloadLibraryPermissionError(String url)
	{
		failedSet.add(url);
		NotifyDownloadLibraryPermissionError(url);
		AddNextToDownload();
	}
}
