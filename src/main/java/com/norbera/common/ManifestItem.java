/*
 * Represents one manifest content item, known by a url (relative "./" form or absolute) and a file
 * name, and supplies input streams for it. OpenInputStream prefers a local copy found through
 * ManifestItemFactory.FileExistsLocal and otherwise falls back to the app's bundled assets.
 * DownloadFile stores filePath, baseUrl and context, fetches the item with NetworkFile, and keeps
 * the file only if the subclass's ValidateFile accepts it. SetConfid should be called before
 * OpenInputStream, because confid is passed both to the existence check and to the local path
 * lookup.
 */
package com.norbera.common;

import android.content.Context;
import android.content.res.AssetManager;
import android.util.Log;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;

public abstract class ManifestItem {
	private static final String TAG = "ManifestItem";

	public enum ManifestType
	{
		ManifestTypeUnknown,
		ManifestTypeXml,
		ManifestTypePng,
		ManifestTypeIdx,
		ManifestTypeDb,
		NumManifestType,
	}
	
	public enum ManifestItemLocation
	{
		ManifestItemLocationUnknown,
		ManifestItemLocationRemote, // stored on the internet
		ManifestItemLocationResource, // stored in this app's resources, apk
		ManifestItemLocationFile, // stored in it's own file
		NumManifestItemLocation,
	}
	
    /**
     * Buffer size in bytes (4096) for the buffered streams that both OpenFileInputStream overloads
     * return.
     */
    private static final int IO_BUFFER_SIZE = 4 * 1024;

	/**
	 * Set to true only by a DownloadFile call whose download and validation both succeed.
	 */
	protected boolean bLocal = false;
	protected String name = "";
	protected String filePath;
	private String url;
	private String baseUrl;
	private int buildVersion = 0;
	protected Context context = null;
	protected ManifestType manifestType = ManifestType.ManifestTypeUnknown;
	
	/**
	 * Passed on to FileExistsLocal and ApplicationData.GetLocalPath; it stays empty until
	 * SetConfid is called.
	 */
	private String confid = "";


	public ManifestItem(String url, String name)
	{
		this.name = name;
		this.url = url;
	}

	public void SetBuildVersion(int version)
	{
		buildVersion = version;
	}
	
	protected boolean UsesIndex()
	{
		if(ApplicationData.EP_DEBUG) Log.e(TAG,"HasIndex must be overriden by derived classes");
		return false;
	}
	
	
	/**
	 * The base version only logs the type and returns false, so a subclass that keeps it has every
	 * download deleted by DownloadFile.
	 */
	protected boolean ValidateFile()
	{
		if(ApplicationData.EP_DEBUG) Log.e(TAG,"ValidateFile must be overriden by derived classes");
		switch(manifestType)
		{
		case ManifestTypeUnknown:
			if(ApplicationData.EP_DEBUG) Log.e(TAG,"Unknown Manifest Type");
			break;
		case ManifestTypeXml:
			if(ApplicationData.EP_DEBUG) Log.e(TAG,"Xml Manifest Type");
			break;
		case ManifestTypePng:
			if(ApplicationData.EP_DEBUG) Log.e(TAG,"Png Manifest Type");
			break;
		case ManifestTypeIdx:
			if(ApplicationData.EP_DEBUG) Log.e(TAG,"Idx Manifest Type");
			break;
		default:
			break;
		}
		return false;
	}
	
	
	/**
	 * Opens the bundled asset under "data/", using the url without its first two characters, so
	 * "./agenda.xml" opens "data/agenda.xml". If that open throws, it retries with "data/" +
	 * filePath. Returns null when both attempts fail, and the caller closes any stream it gets.
	 */
	public InputStream OpenResourceInputStream(Context context)
	{
	    InputStream is = null;
	    AssetManager mngr = context.getAssets();
	    try {
	    	is = mngr.open("data/"+url.substring(2));	//url is in uri scheme: "./"
		    if(is==null)
		    {
		    	is = mngr.open("images/"+url.substring(2));
	    
			    //or if that fails, use filePath to get by name
			    if(is==null)
			    {
			    	is = mngr.open("data/" + filePath);
			    }
		    }
	    } catch (IOException e) {
	    	if(ApplicationData.EP_DEBUG) Log.e(TAG,"OpenResourceInputStream failed: Unable to get: " +  url);
	        if(is==null)
	        {
	        	try {
			    	is = mngr.open("data/" + filePath);
	        	} catch (IOException ex) {
	        		if(ApplicationData.EP_DEBUG) Log.e(TAG,"OpenResourceInputStream failed: Unable to get by path: " + "data/" + filePath );
	        	}
	        }
	    }
	    return is;
	}

	public InputStream OpenFileInputStream(Context context)
	{
	    BufferedInputStream receivedData = null;
	    FileInputStream fis = null;
	    try
	    {
	    	// A filePath containing "/" is opened as a full path. A bare name is resolved through
	    	// ApplicationData.GetLocalPath together with confid.
	    	if (filePath.contains("/")) {
				File file = new File(filePath);
				fis = new FileInputStream(file);
				receivedData = new BufferedInputStream(fis, IO_BUFFER_SIZE);
	    	} else {
		    	String path = ApplicationData.GetLocalPath(context, filePath, confid);
		    	if(ApplicationData.EP_DEBUG) Log.i(TAG,"OpenFileInputStream: " + path);
		        fis = new FileInputStream( path );
		        receivedData = new BufferedInputStream(fis, IO_BUFFER_SIZE);
	    	}
		} catch (FileNotFoundException e) {
			if(ApplicationData.EP_DEBUG) Log.e(TAG,"OpenFileInputStream: FileNotFound: " + e.getLocalizedMessage());
			receivedData = null;
		}
	    return receivedData;
	}
	
	
	/**
	 * Opens the given path directly and ignores this item's filePath and confid. A path that is
	 * not an existing regular file, or any exception while opening, yields null instead of a
	 * throw.
	 */
	public InputStream OpenFileInputStream(Context context, String filePath)
	{
		BufferedInputStream receivedData = null;
	    FileInputStream fis = null;
	    File file = new File(filePath);
	    if(file.isFile())
	    {
			try
		    {
				String path = filePath;
		    	if(ApplicationData.EP_DEBUG) Log.i(TAG,"OpenFileInputStream: " + path);
		        fis = new FileInputStream( path );
		        receivedData = new BufferedInputStream(fis, IO_BUFFER_SIZE);
		        return receivedData;
		    
			} catch (FileNotFoundException e) {
				if(ApplicationData.EP_DEBUG) Log.e(TAG,"FileNotFoundException: " + e.getLocalizedMessage());
		    } catch (IllegalArgumentException e) {
				if(ApplicationData.EP_DEBUG) Log.e(TAG,"IllegalArgumentException: " + e.getLocalizedMessage());
		    } catch (Exception e) {	    	
				if(ApplicationData.EP_DEBUG) Log.e(TAG,"Exception: " + e.getLocalizedMessage());
		    }
	    }
	    return null; //not valid
	}

	
	/**
	 * Both branches can return null.
	 */
	public InputStream OpenInputStream(Context context)
	{
		InputStream stream;
		if(filePath != null && ManifestItemFactory.FileExistsLocal(filePath, context, confid))
		{ //open the local one
			if(ApplicationData.EP_DEBUG) Log.i(TAG,"OpenInputStream: " + filePath);
			stream = OpenFileInputStream(context);
		}
		else
		{
			stream = OpenResourceInputStream(context);
		}
		return stream;
	}

	public ManifestType GetType()
	{
		return manifestType;
	}
	
	public void SetConfid(String confid)
	{
		this.confid = confid;
	}
	
	public String GetName()
	{
		return name;
	}
	
	public String GetFileName()
	{
		return filePath;
	}
	
	public String GetURL()
	{
		return url;
	}
	
	public String GetBaseURL()
	{
		return baseUrl;
	}
	
	public int GetVersion()
	{
		return buildVersion;
	}
	
	/**
	 * Resolves filePath through the two-argument GetLocalPath, without confid. It needs context,
	 * which DownloadFile sets first.
	 */
	protected boolean DeleteFile()
	{
		File file = new File(ApplicationData.GetLocalPath(context, filePath));
		return file.delete();
	}
	
	/**
	 * Stores path, URL and context before downloading because ValidateFile and DeleteFile read
	 * them. Returns true only when both the fetch and the validation succeed.
	 */
	public boolean DownloadFile(String path, String URL, Context context)
	{
		if(ApplicationData.EP_DEBUG) Log.i(TAG,"ManifestItem(" + this.filePath + "," + URL + "...");
		this.filePath = path;
		this.baseUrl = URL;
		this.context = context;
		String url = "";

		boolean returnValue = false;
		// A relative url is appended to baseUrl without its "./": ".../conf/" with "./maps.xml"
		// gives ".../conf/maps.xml". Any other url not starting with "http" is refused before any
		// network access.
		if(this.url.startsWith("./")) {
			 url = this.baseUrl + this.url.substring(2);
		} else if(this.url.startsWith("http")) {
			url = this.url;
		} else {
			if(ApplicationData.EP_DEBUG)Log.e(TAG,"Invalid url to store");
			return returnValue;
		}
		
		NetworkFile networkFile = new NetworkFile();
		String username = EPUtility.GenAuthParam1();
		String password = EPUtility.GenAuthParam2();
		networkFile.SetAuthentication(username, password, false);
		int val = networkFile.ReadFileFromNetwork(url, this.filePath, this.context);
		// Only a zero result counts as a completed download. Any other value returns false without
		// validating or deleting.
		if(val == 0)
		{
			if(ValidateFile()) {
				if(ApplicationData.EP_DEBUG) Log.i(TAG,"DownloadFile: ValidateFile success");
				this.bLocal = true;
				returnValue = true;
			} else {
				if(ApplicationData.EP_DEBUG) Log.e(TAG,"DownloadFile: ValidateFile failure, deleting file: " + filePath);
				DeleteFile();
			}
		}
		return returnValue;
	}
	
	//abstract methods
	public abstract boolean OpenFile( Context context );
}
