/*
 * Downloads a publication package as a library of files. It fetches the OPF at the base URL's
 * OEBPS/default.opf, parses it, and queues one JPG and one PNG per chapter from the same OEBPS
 * folder. As a DownloadLibraryHandler it reacts to each finished file: the OPF is parsed, and any
 * other file either completes the package, announced under the package's own URL once every file
 * is local, or starts the next queued download.
 */
package com.norbera.common;

import android.content.Context;
import android.util.Log;

import java.io.File;
import java.util.ArrayList;

public class DownloadLibraryXpub extends DownloadLibrary  implements DownloadLibraryHandler {
	String baseURL = "";
	String opfURL = "";
	ParseOpf opf = null;
	public DownloadLibraryXpub(final Context context, final String jobItem, final String url, final boolean bOWAuth, final DownloadLibraryItem parent) {
		
		// The local file name is the MD5 of the URL with an .xpub suffix; baseURL keeps the URL as
		// passed in, for building member URLs.
		super(context, url, true, false, EPUtility.md5(url) + ".xpub", "xpub", bOWAuth, parent, "");
		baseURL = url;
	}
	@Override
	public boolean init(final Context context) {
		super.init(context);
		
		opfURL = baseURL + "/OEBPS/default.opf";
		DownloadLibraryItem item = GetItem(baseURL + "/OEBPS/default.opf");
		// An OPF fetched earlier is parsed at once instead of being downloaded again; if parsing
		// fails, the item is reset through ResetItem.
		if (item != null && item.Local()) {
			if (ParseOpf(context, item)) {
				Download();
			} else {
				if (ApplicationData.EP_DEBUG) Log.e("DownloadLibraryXpub", "ParseOpf Failed");
				ResetItem(item.GetURL());
			}
		} else {
			AddItem(context, opfURL);
			Download();
		}
		return true;
	}
	public boolean Download() {
		return AddNextToDownload();
	}
	/**
	 * Adds only URLs the library does not already hold, e.g. chapter image s1.jpg under base B
	 * becomes B/OEBPS/s1.jpg. Returns true only if the OPF parses with at least one chapter; a
	 * file that fails to parse is deleted from disk, while one with zero chapters is kept.
	 */
	private boolean ParseOpf(final Context context, final DownloadLibraryItem item){
				
		boolean success = false;
		ArrayList<String> urlList = new ArrayList<String>();
		opf = new ParseOpf();
		opf.Clear();
		if (opf.Parse(item.GetFilePath())) {
			if (opf.GetNumChapters() != 0) {
				ParsedOpfDataSet opfData = opf.GetOpfData();
		
				int num = opfData.GetNumChapters();
				
				for (int idx = 0; idx < num; idx++) {
					String jpgURL = baseURL + "/OEBPS/" + opfData.GetJpgFile(idx);
					DownloadLibraryItem jpgImageItem = GetItem(jpgURL);
					if (jpgImageItem == null) {
						urlList.add(jpgURL);
					}
					String pngURL = baseURL + "/OEBPS/" + opfData.GetPngFile(idx);
					DownloadLibraryItem pngImageItem = GetItem(pngURL);
					if (pngImageItem == null) {
						urlList.add(pngURL);
					}						
				}
				AddItemList(context, urlList);	
				NotifyDownloadLibraryUpdate(context, item.GetURL());
				Download();
				success = true;
			}		
		} else {
			// delete the file
			File file = new File(item.GetFilePath());
			file.delete();
		}
		return success;
	}
	/**
	 * Both getters fall back to 0 and an empty title until an OPF has been parsed.
	 */
	public int GetNumSlides() {
		return opf != null ? opf.GetNumChapters() : 0;
	}
	public String GetTitle() {
		return opf != null ? opf.GetTitle() : "";
	}
	@Override
	public void DownloadLibraryAuthenticationError(String url) {
		super.DownloadLibraryAuthenticationError(url);
		if (ApplicationData.EP_DEBUG) Log.i("DownloadLibraryXpub", "DownloadLibraryAuthenticationError: "+url);		
	}
	@Override
	public void DownloadLibraryUpdate(final Context context, final String url) {
		super.DownloadLibraryUpdate(context, url);
		if (ApplicationData.EP_DEBUG) Log.i("DownloadLibraryXpub", "DownloadLibraryUpdate: "+EPUtility.GetLastPathItemFromString(url));
		// A finished OPF triggers parsing, which queues the images; any other finished file either
		// completes the package or starts the next download.
		if (url.equals(opfURL)) {
			DownloadLibraryItem item = GetItem(url);
			if (item.Local()) {
	           	if (!ParseOpf(context, item)) {
	        		 if (ApplicationData.EP_DEBUG) Log.e("XpubDownloadLibrary", "ParseOpf Failed");	           		
	        	}
			} else {
				if (ApplicationData.EP_DEBUG) Log.i("DownloadLibraryXpub", "Opf File not local");
			}
		} else {
			if (AllLocal()) {
				NotifyDownloadLibraryUpdate(context, GetURL());
			} else {
				Download();
			}
		}
	}
	@Override
	public void DownloadLibraryUpdatePercent(String url, int val) {
	}
	@Override
	public void DownloadLibraryUpdateFailed(String url, boolean bNoSpace) {
		super.DownloadLibraryUpdateFailed(url, bNoSpace);
	}
	/**
	 * Only stores the credentials; unlike the item version, it does not pass them to a store.
	 */
	@Override
	public void SetUsernamePassword(String user, String pass) {
		this.user = user;
		this.pass = pass;		
	}
}
