/*
 * Tracks one downloadable library file and drives its fetch through a UrlFileStore. init must run
 * first: it creates the store for basePath with credentials from EPUtility and registers this item
 * as the store's callback, and Download, cancel, SetUsernamePassword and SetEncrypt all use that
 * store. Download hands the URL to the store. The store reports back through UrlFileUpdate, which
 * checks the file by extension before marking the item local, or through UrlFileUpdateFailed,
 * which may schedule a retry on the message handler. Each outcome is passed to the registered
 * DownloadLibraryHandlers, and the downloading flag keeps a second load from starting while one is
 * running.
 */
package com.norbera.common;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.util.Iterator;
import java.util.LinkedList;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.SAXException;

public class DownloadLibraryItem implements UrlFileStoreHandler {
	public enum DownloadLibraryItemType_e {
		DownloadLibraryItemUnknownFile,
		DownloadLibraryItemXpub,
		DownloadLibraryItemLibrary,
		DownloadLibraryItemPngFile,
		DownloadLibraryItemJpgFile,
		DownloadLibraryItemGifFile,
		DownloadLibraryItemXmlFile,
		DownloadLibraryItemNoteFile,
		DownloadLibraryItemAbstract,
		DownloadLibraryItemHtmlFile,
		DownloadLibraryItemData,
		DownloadLibraryItemHtmlLib,
		NumDownloadLibraryItems	
	};
	private String url			   = "";
	protected String basePath 	   = "";
	private String fileNameNoPath  = "";
	private String type	   	 	   = "";
	private boolean local    	   = false;
	private boolean download 	   = false;
	protected String user;
	protected String pass;
	/**
	 * Listeners told of each outcome, in registration order; Register keeps at most one entry per
	 * object, compared by identity.
	 */
	LinkedList<DownloadLibraryHandler> handlerList;
	/**
	 * Owner item whose base path is put in front of this item's file name in GetFilePath.
	 */
	protected    DownloadLibraryItem parent = null;
	/**
	 * True from the start of a load until a success or failure callback arrives; Download refuses
	 * to start while it is set, and a scheduled retry sets it again when it fires.
	 */
	private		 boolean downloading  = false;
	/**
	 * The POST and encryption settings are copied into the store on every load, retries included,
	 * so they may change between loads.
	 */
	protected    boolean bPost      = false;
	protected    boolean bEncrypt   = false;
	protected UrlFileStore  urlFileStore = null;
	protected NetworkFileHandler networkFileHandler = null;
	/**
	 * Kept for the retry handler, which runs later without a context from any caller.
	 */
	private Context context = null;
	public DownloadLibraryItem(Context context, String url, boolean download, boolean local, String fileNameNoPath, String basePath, String type, DownloadLibraryItem parent) {
		this.url = url;
		this.download = download;
		this.local = local;
		this.fileNameNoPath = fileNameNoPath;
		this.basePath = basePath;
		this.type = type;
		this.parent = parent;
		this.context = context;
		handlerList = new LinkedList<DownloadLibraryHandler>();
	}
	
	/**
	 * Stops the store's current load, drops any retry queued as message 10 by UrlFileUpdateFailed,
	 * and clears the flag so a later Download can start again.
	 */
	public void cancel() {
		urlFileStore.cancelLoad();
		handler.removeMessages(10);
		downloading = false;
	}
	
	public boolean init(Context context) {
		
		// Each call replaces the store, and the EPUtility credentials stay in force until
		// SetUsernamePassword overrides them; the context parameter is used here, not the one kept
		// by the constructor.
		urlFileStore = new UrlFileStore(context, basePath);
		urlFileStore.SetUsernamePassword(EPUtility.GenAuthParam1(), EPUtility.GenAuthParam2());
		urlFileStore.SetHandler(this);
		return true;
	}
	
	public boolean isDownloading() {
		return downloading;
	}
	public void SetDownloading(boolean val) {
		downloading = val;
	}
	public String GetType() {
		return type;
	}
	public String GetURL() {
		return url;
	}
	public boolean GetLocal() {
		return local;
	}
	public boolean GetDownload() {
		return download;
	}
	public void SetURL(final String url) {
		this.url = url;	
	}
	public void SetNetworkFileHandler(final NetworkFileHandler handler) {
		this.networkFileHandler = handler;
	}
	
	/**
	 * Returns true only when a load was actually started: false if one is already running or if
	 * the store's loadData refuses the URL.
	 */
	public boolean Download(final Context context) {
		if (!downloading) {
			// Set before calling the store so a repeated call cannot start a second load; it is
			// cleared again if loadData returns false, so a later call can try once more.
			downloading = true;
			if (ApplicationData.EP_DEBUG) Log.i("DownloadLibraryItem", "Load    : "+url);
				urlFileStore.SetPost(bPost);
				urlFileStore.SetEncrypt(bEncrypt);
				urlFileStore.SetNetworkFileHandler(networkFileHandler);
				boolean result = urlFileStore.loadData(context, url, this);
			    if (result) return true;
				downloading = false;
		}
		return false;
	}
	public void SetDownload(boolean download) {
		this.download = download;
	}
	public boolean Local() {
		return local;
	}
	public void SetLocal(boolean local) {
		this.local = local;
	}
	/**
	 * Stored on the item and passed into the store at once, so the store must already exist from
	 * init.
	 */
	public void SetUsernamePassword(String user, String pass) {
		this.user = user;
		this.pass = pass;
		urlFileStore.SetUsernamePassword(user, pass);
	}
	
	/**
	 * Only recorded here; the store receives it on the next Download or retry, unlike SetEncrypt,
	 * which also updates the store at once.
	 */
	public void SetPost(boolean val) {
		bPost = val;
	}
	public void SetEncrypt(boolean val) {
		bEncrypt = val;
		urlFileStore.SetEncrypt(val);
	}
	public String GetBasePath() {
		return basePath;
	}
	/**
	 * Items whose parent is this one read this value through GetFilePath, so changing it changes
	 * where their files are looked for.
	 */
	public void SetBasePath(String basePath) {
		this.basePath = basePath;
		
	}
	/**
	 * Joins the parent's base path and this item's name with a slash, e.g. base /data/lib and name
	 * a.png give /data/lib/a.png; an item with no parent gets an empty string.
	 */
	public String GetFilePath() {
		
		return (parent != null) ? parent.GetBasePath() + "/" + fileNameNoPath : "";
	}
	public String GetFileNameNoPath() {
		return fileNameNoPath;
	}
	public void SetFileNameNoPath(String fileNameNoPath) {
		this.fileNameNoPath = fileNameNoPath;
	}
	/**
	 * Valid only if the OPF parses and lists at least one chapter; a file that parses but has zero
	 * chapters returns false.
	 */
	public boolean ParseOpf(String path) {
		boolean success = false;
		ParseOpf opf = new ParseOpf();
		opf.Clear();
		if (opf.Parse(path )) {
			if (opf.GetNumChapters() > 0) {
				success = true;				
			}
		}	
		return success;
	}
	/**
	 * Returns true when the whole file parses as XML without any exception, and the content the
	 * SAX handler collects is not used. Every failure, a missing file included, is logged in debug
	 * builds and returns false.
	 */
	public boolean ParseXml(String filePath) {
		
		SAXParserFactory factory = SAXParserFactory.newInstance();
		try  {
		 	    	
				SAXParser parser = factory.newSAXParser();
				// do not resolve external entities in downloaded files
				try {
					parser.getXMLReader().setFeature("http://xml.org/sax/features/external-general-entities", false);
					parser.getXMLReader().setFeature("http://xml.org/sax/features/external-parameter-entities", false);
				} catch (SAXException e) {
					// parser does not support these features
				}
				File file = new File(filePath);
		        FileInputStream fis = new FileInputStream(file);
		         
		        SAXHandler handler = new SAXHandler();
		        // The stream is closed in the finally block whether or not parsing throws.
		        try {
		        	parser.parse(fis,handler);
		        } finally {
		        	fis.close();
		        }
			} catch (IllegalArgumentException e) {
				if (ApplicationData.EP_DEBUG) Log.e("DownloadLibraryItem", "ValidateFile: IllegalArgumentException: "+e.getLocalizedMessage());
				return false;
			} catch (SAXException e) {
				if (ApplicationData.EP_DEBUG) Log.e("DownloadLibraryItem", "ValidateFile: SAXException: "+e.getLocalizedMessage());
				return false;
			} catch (IOException e) {
				if (ApplicationData.EP_DEBUG) Log.e("DownloadLibraryItem", "ValidateFile: IOException: "+e.getLocalizedMessage());
				return false;
			} catch (Exception e) {
				if (ApplicationData.EP_DEBUG) Log.e("DownloadLibraryItem", "ValidateFile: Exception: "+e.getLocalizedMessage());
				return false;
			}
		return true;
	 }   
	/**
	 * Success callback from the store, where path + name is the saved file. The extension check
	 * ignores case, so Cover.PNG counts as an image: images must decode their bounds, .opf files
	 * must yield chapters, .xml files must parse, and any other extension is accepted without a
	 * check.
	 */
	@Override
	public void UrlFileUpdate(final Context context, final String url, final String path, final String name) {
		boolean failed = false;
		if (ApplicationData.EP_DEBUG) Log.i("DownloadLibraryItem", "UrlFileUpdate("+name+"): "+url);
		if (name.toLowerCase().endsWith(".png") || name.toLowerCase().endsWith(".jpg") || name.toLowerCase().endsWith(".gif")) {
			// images must at least decode their bounds to count as valid
			BitmapFactory.Options bounds = new BitmapFactory.Options();
            bounds.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(path + name, bounds);
            // BitmapFactory reports a width of -1 when the file cannot be decoded.
            if (bounds.outWidth == -1) {
            	failed = true;
            }
		} else if (name.toLowerCase().endsWith(".opf")) {
			if (!ParseOpf(path + name)) {
				failed = true;
				if (ApplicationData.EP_DEBUG) Log.i("DownloadLibraryItem", "OpfValidate failed: "+url);
			}
		} else if (name.toLowerCase().endsWith(".xml")) {
			if (!ParseXml(path + name))	{
				failed = true;
				if (ApplicationData.EP_DEBUG) Log.i("DownloadLibraryItem", "XmlValidate failed: "+url);
			}
		}
		// Cleared before notifying, so a listener may start a new Download from inside its
		// callback.
		downloading = false;
		if (!failed) {
			if (ApplicationData.EP_DEBUG) Log.i("DownloadLibraryItem", "UrlFileUpdate Success: "+url);
			// On success the item records where the file landed, becomes local and no longer
			// pending, and then listeners are told; a file that fails the check stays non-local,
			// and no retry is scheduled for it.
			SetDownload(false);
			SetLocal(true);
			SetURL(url);
			SetFileNameNoPath(name);
			SetBasePath(path);
			NotifyDownloadLibraryUpdate(context, url);
		} else {
			 if (ApplicationData.EP_DEBUG) Log.e("DownloadLibraryItem", "Failed to decode file: " + this.GetFilePath() + name);
			 NotifyDownloadLibraryUpdateFailed(url, false);
		 }
	}
	/**
	 * Failure callback from the store with a status code; 401 and 403 produce separate
	 * authentication and permission notices instead of the generic failure.
	 */
	@Override
	public void UrlFileUpdateFailed(final Context context, final String url, int val) {
		if (ApplicationData.EP_DEBUG) Log.i("DownloadLibrary", "UrlFileUpdateFailed("+url+"): "+val);
		downloading = false;
		
		// Codes -1 and -2 schedule an automatic retry after 15 s and 60 s, and listeners are still
		// told of the failure now. Code -3 stops without a retry. Code -8 reports a full disk. Any
		// other code is reported as a failure.
		if (val == -1) {
			Message msg = new Message();
			// Message code 10 is the one cancel removes, so cancelling also drops a pending retry.
			msg.what = 10;
			handler.sendMessageDelayed(msg, 15000);// retry in 15 seconds
			if (ApplicationData.EP_DEBUG) Log.e("DownloadLibraryItem", "NetworkFile Error Received, retrying in 15s");
			NotifyDownloadLibraryUpdateFailed(url, false);
		} else if (val == -2) {
			Message msg = new Message();
			msg.what = 10;
			handler.sendMessageDelayed(msg, 60000);// retry in 60 seconds
			if (ApplicationData.EP_DEBUG) Log.e("DownloadLibraryItem", "NetworkFile IOException Received, retrying in 60s "+url);
			NotifyDownloadLibraryUpdateFailed(url, false);
		} else if (val == -3) {
			if (ApplicationData.EP_DEBUG) Log.e("DownloadLibraryItem", "NetworkFile Does Not Exist Received, stopping");
			NotifyDownloadLibraryUpdateFailed(url, false);
		} else if (val == HttpURLConnection.HTTP_UNAUTHORIZED) {
			if (ApplicationData.EP_DEBUG) Log.e("DownloadLibraryItem", "NetworkFile Authentication Failure");
			NotifyDownloadLibraryAuthenticationError(url);
		} else if (val == HttpURLConnection.HTTP_FORBIDDEN) {
			if (ApplicationData.EP_DEBUG) Log.e("DownloadLibraryItem", "NetworkFile Authentication Failure");
			NotifyDownloadLibraryPermissionError(url);
		} else if (val == -8) {
			if (ApplicationData.EP_DEBUG) Log.e("DownloadLibraryItem", "NetworkFile IOException: No space left on device");
			NotifyDownloadLibraryUpdateFailed(url, true);
		} else {
			NotifyDownloadLibraryUpdateFailed(url, false);
		}
	}
	
	/**
	 * Runs the delayed retries queued by UrlFileUpdateFailed. It is built with no Looper argument,
	 * so it handles messages on the looper of the thread that constructs the item. It repeats
	 * Download's store setup without checking the downloading flag, which the failure path has
	 * already cleared.
	 */
	private Handler handler = new Handler() {
        @Override public void handleMessage(Message msg) {
        	downloading = true;
       		urlFileStore.SetPost(bPost);
       		urlFileStore.SetEncrypt(bEncrypt);
       		urlFileStore.SetNetworkFileHandler(networkFileHandler);
			urlFileStore.loadData(context, url, DownloadLibraryItem.this); 
			if (ApplicationData.EP_DEBUG) Log.e("DownloadLibraryItem", "Retry started: "+url);
        }
    };
	/**
	 * Clears the flag and then tells each listener. If a callback registers or unregisters a
	 * listener, the list size changes and the walk restarts from the head with a new iterator, so
	 * listeners earlier in the list are called again.
	 */
	protected void NotifyDownloadLibraryAuthenticationError(final String url) {
		downloading = false;
		int size = handlerList.size();
		for (Iterator<DownloadLibraryHandler> itr = handlerList.iterator(); itr.hasNext();) {
			DownloadLibraryHandler curHandler = itr.next();
			curHandler.DownloadLibraryAuthenticationError(url);
			
			if (handlerList.size() != size) {
				itr = handlerList.iterator();
				size = handlerList.size();
			}
		}
		
	}
	/**
	 * The same walk as the authentication notice, for a permission (403) refusal.
	 */
	protected void NotifyDownloadLibraryPermissionError(final String url) {
		downloading = false;
		int size = handlerList.size();
		for (Iterator<DownloadLibraryHandler> itr = handlerList.iterator(); itr.hasNext();) {
			DownloadLibraryHandler curHandler = itr.next();
			curHandler.DownloadLibraryPermissionError(url);
			
			if (handlerList.size() != size) {
				itr = handlerList.iterator();
				size = handlerList.size();
			}
		}
		
	}
	/**
	 * Walks the listeners the same way as the error notices but leaves the downloading flag alone,
	 * because UrlFileUpdate has already cleared it.
	 */
	protected void NotifyDownloadLibraryUpdate(final Context context, final String url) {
		int size = handlerList.size();
		for (Iterator<DownloadLibraryHandler> itr = handlerList.iterator(); itr.hasNext();) {
			DownloadLibraryHandler curHandler = itr.next();
			curHandler.DownloadLibraryUpdate(context, url);
			if (handlerList.size() != size) {
				itr = handlerList.iterator();
				size = handlerList.size();
			}
		}
	}
	/**
	 * bNoSpace is true only for the full-disk code -8; both callbacks in this class clear the flag
	 * before calling this.
	 */
	protected void NotifyDownloadLibraryUpdateFailed(final String url, boolean bNoSpace) {
		int size = handlerList.size();
		for (Iterator<DownloadLibraryHandler> itr = handlerList.iterator(); itr.hasNext();) {
			DownloadLibraryHandler curHandler = itr.next();
			curHandler.DownloadLibraryUpdateFailed(url, bNoSpace);
			if (handlerList.size() != size) {
				itr = handlerList.iterator();
				size = handlerList.size();
			}
		}
	}
	/**
	 * Returns false and adds nothing when the same object is already registered; the comparison is
	 * by identity, not equals.
	 */
	public boolean Register(DownloadLibraryHandler handler) {
		int num = handlerList.size();
		for (int i = 0; i < num; i++) {
			if (handlerList.get(i) == handler) {
				return false;
			}
		}
		handlerList.add(handler);
		return true;
	}
	/**
	 * Removes the first entry identical to handler and returns true, or returns false if it was
	 * never registered.
	 */
	public boolean UnRegister(DownloadLibraryHandler handler) {
		int num = handlerList.size();
		for (int i = 0; i < num; i++) {
			if (handlerList.get(i) == handler) {
				handlerList.remove(i);
				return true;
			}
		} 
		return false;
	}
}
