package com.norbera.common;

import android.app.Activity;
import android.content.Context;
import android.content.res.AssetManager;
import android.os.AsyncTask;
import android.os.Handler;
import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

/**
 * 
 *	Manifest class for providing API's to do the following:
 *		Download - to download a remote manifest file from an 
 *			EP Cloud server
 *		Parse -- parse a manifest file and store the contents
 *	or
 *		Download remote updates
 * 
 */
public class ManifestDownload extends AsyncTask<URL, Context, String> 
						      implements UrlFileStoreHandler, NetworkFileHandler 
{
	private ManifestDownloadHandler handler = null;
	private ManifestDownloadHandler handler2 = null;
	
	private List<ManifestItem>	manifestList;
	/**
	 * Stays -1 until a Manifest tag with a numeric build has been parsed.
	 */
	private int buildVersion = -1;
	private long packageContentLength = 0;
	private int remoteVersionDownloading = 0 ;
	
	private String url = "";
	private String confid = "";		// Defaults to ApplicationData.GetCurrentConfid() when empty in Init()
	private Context context = null;
	
	private boolean bUpdateFinished = false;
	
	private ArrayList<ManifestDownloadHandler> handlerList = new ArrayList<ManifestDownloadHandler>();
	
	/**
	 * Queries the Cloud Manifest periodically, if necessary
	 */
	private Handler mHandler = new Handler();	
	/**
	 * Milliseconds between polls, used as the delay after each download attempt finishes.
	 */
	private int queryRate = 5000;	// corresponds to 5 seconds
	
	/**
	 * Static, so pausing or restarting the timer affects every instance at once.
	 */
	private static boolean mTimerStarted = true;

	private Runnable mUpdateTimeTask = new Runnable() {
		   @Override
		public void run() {
		       TimerUpdate();
		   }
		};
		

	/**
	 * 
	 * @param newContext - Activity context
	 */
	public ManifestDownload(Context newContext, ManifestDownloadHandler primaryHandler, ManifestDownloadHandler secondaryHandler, boolean bStart, String confid)
	{
		Init(newContext, primaryHandler, secondaryHandler, bStart, confid);
	}

	/**
	 * Set the query rate
	 * 
	 * @param rate - 1 minute corresponds to rate = 60*1000
	 */
	public void SetQueryRate(int rate) {

		queryRate = rate;
	}
	
	/**
	 * Perform initialization. Sets up the event handlers and updates the handlers
	 * @param newContext
	 * @param primaryHandler
	 * @param secondaryHandler
	 */
	public void Init(Context newContext, ManifestDownloadHandler primaryHandler, ManifestDownloadHandler secondaryHandler, boolean bStart, String confid)
	{
		handler = primaryHandler;
		Register(primaryHandler);
		
		if(secondaryHandler != null)
		{
			handler2 = secondaryHandler;
			Register(secondaryHandler);
		}
		
		context = newContext;
		
		bUpdateFinished = false;

		// An empty confid falls back to the current event.
		if(confid.equals(""))
			this.confid = ApplicationData.GetCurrentConfid(context);
		else
			this.confid = confid;
		
		manifestList = new ArrayList<ManifestItem>();
		
		// Loads the local manifest first and the bundled asset copy only when that fails. Without
		// bStart the list stays empty until a parse is triggered.
		if(bStart)
		{
			if(ParseManifestLocal() == -1)
			{
				if(ApplicationData.EP_DEBUG)
					Log.i("ManifestDownload", "ParseManifestLocal failed");
				if(ParseManifestResource() == -1)
					if(ApplicationData.EP_DEBUG)
						Log.i("ManifestDownload", "ParseManifestResource failed");
			}
		}
	}
	
	/**
	 * True only when the local manifest reports a version below 7000 and a positive build. With no
	 * local manifest the build is -1, so the result is false.
	 */
	public static boolean ManifestRequiresRemoteUpdate(Activity a, String confid)
	{
		int []major = new int[1];
		int []minor = new int[1];
		int buildManifest = 0;
		int []numManfiestsItems = new int[1];
		
		buildManifest = ParseManifestLocalForVersion(a, confid, major, minor, numManfiestsItems);
		
		if(ApplicationData.GetMajorMinorVersion(major[0],  minor[0]) < 7000)
		{
			if(buildManifest > 0)
				return true;
		}
		
		return false;
	}
	
	/**
	 * True only when the local manifest parsed but gave build 0, meaning the build attribute is 0
	 * or there was no Manifest tag, and its version is below 7000.
	 */
	public static boolean ManifestRequiresResourceCopy(Activity a, String confid)
	{
		int []major = new int[1];
		int []minor = new int[1];
		int buildManifest = 0;
		int []numManfiestsItems = new int[1];
		
		buildManifest = ParseManifestLocalForVersion(a, confid, major, minor, numManfiestsItems);
		
		if(ApplicationData.GetMajorMinorVersion(major[0],  minor[0]) < 7000)
		{
			if(buildManifest == 0)
				return true;
		}
		
		return false;
	}

	
	public long GetPackageDownloadSize()
	{
		return packageContentLength;
	}

	/**
	 * Size of the package file written so far for the build being downloaded. File.length() gives
	 * 0 while the file does not exist yet.
	 */
	public long GetPackageFileSize()
	{
		// An empty confid uses the default local path. Otherwise the per-event path is used, and
		// the other path builders in this class follow the same rule.
		String sPath = ApplicationData.GetLocalPath("");
		if(!confid.equals(""))
			sPath = ApplicationData.GetLocalPath(context, "", confid);

		String sPackagePath = sPath + "/package_" + this.remoteVersionDownloading + ".zip";

		File fFile = new File(sPackagePath);
		
		return fFile.length();
	}
	
	public void SetURL(String newUrl)
	{
		this.url = newUrl;
	}
	
	/**
	 * Sets the event id used for local paths
	 * 
	 * @param confid
	 */
	public void SetConfid(String confid)
	{
		this.confid = confid;
	}
	
	/**
	 * Get the number of files in the manifest
	 * @return number of files in the manifest
	 */
	public int GetNumFilesInManifest()
	{
		return manifestList.size();
	}	
	
	/**
	 * Gets the manifest version in use
	 * @return String representing the manifest's version, defaults to -1 if manifest hasn't been parsed
	 */
	public String GetManifestVersion()
	{
		return String.valueOf(buildVersion);
	}
	
	/**
	 * Returns whether or not a manifest file exists on the phone
	 * @param context the application context
	 * @return true if the manifest file exists locally
	 */
	public boolean ManifestExists(Context context)
	{
		boolean bRet = false;
		bRet = ManifestItemFactory.FileExistsLocal("manifest.xml", context, confid);
		return bRet;
	}
	
	/**
	 * Copies every manifest item from the assets "data/" folder, then the manifest, alert and ad
	 * files, then unpacks three bundled zips. Failures of the copies make the result false.
	 * Failures of the three zips are only logged. With an empty manifest nothing is copied and
	 * true is returned.
	 */
	public boolean CopyAssetToLocal(Activity a)
	{
		boolean bRet = true;
		boolean bTmp = true;

		ApplicationData.CreateEventDirectory(context, ApplicationData.GetCurrentConfid(a));
		
		int numItems = GetNumFilesInManifest();
		if(numItems > 0)
		{
			for(int i=0; i<numItems;i++)
			{
				ManifestItem mi = GetItem(i);
				
				String s = "data/" + mi.GetFileName();
				
				// Db files are tried as zipped assets first
				if(mi.GetType() == ManifestItem.ManifestType.ManifestTypeDb)
				{
					bTmp = EPUtility.UnzipAssetToFile(a, s, mi.GetFileName());

					if(bTmp)
					{
						if(ApplicationData.EP_DEBUG)
							Log.i("ManifestDownload", "Successfully unzipped: " + mi.GetFileName());
					}
					else
					{
						// Failed to unzip, copy without unzipping...
						bTmp = EPUtility.CopyAssetToFile(a, s, mi.GetFileName());
						if(bTmp)
						{
							if(ApplicationData.EP_DEBUG)
								Log.i("ManifestDownload", "Successfully copied: " + mi.GetFileName());
						}
						else
						{
							if(ApplicationData.EP_DEBUG)
								Log.e("ManifestDownload", "CopyAssetToLocal failed: " + s + " " + mi.GetFileName());
							bRet = bTmp;
						}
					}
				}
				else
				{
					bTmp = EPUtility.CopyAssetToFile(a, s, mi.GetFileName());
					if(bTmp)
					{
						if(ApplicationData.EP_DEBUG)
							Log.i("ManifestDownload", "Successfully copied: " + mi.GetFileName());
					}
					else
					{
						if(ApplicationData.EP_DEBUG)
							Log.e("ManifestDownload", "CopyAssetToLocal failed: " + s + " " + mi.GetFileName());
						bRet = bTmp;
					}
				}
			}

			bTmp = EPUtility.CopyAssetToFile(a, "data/manifest.xml", "manifest.xml");
			if(!bTmp)
			{
				bRet = bTmp;
				if(ApplicationData.EP_DEBUG)
					Log.e("ManifestDownload", "Manifest CopyResourceToLocal failed");
			}
				
			bTmp = EPUtility.CopyAssetToFile(a, "data/alert.xml", "alert.xml");
			if(!bTmp)
			{
				bRet = bTmp;
				if(ApplicationData.EP_DEBUG)
					Log.e("ManifestDownload", "Alert CopyResourceToLocal failed");
			}

			bTmp = EPUtility.CopyAssetToFile(a, "data/ad.xml", "ad.xml");
			if(!bTmp)
			{
				bRet = bTmp;
				if(ApplicationData.EP_DEBUG)
					Log.e("ManifestDownload", "Ad CopyResourceToLocal failed");
			}
			
			bTmp = EPUtility.UnzipAssetToFile(a, "data/Downloads.zip", "", true);
			if(bTmp)
			{
				if(ApplicationData.EP_DEBUG)
					Log.i("ManifestDownload", "Successfully unzipped: Downloads.lib");
			}

			bTmp = EPUtility.UnzipAssetToFile(a, "data/Images.zip", "", true);
			if(bTmp)
			{
				if(ApplicationData.EP_DEBUG)
					Log.i("ManifestDownload", "Successfully unzipped: Images.lib");
			}

			bTmp = EPUtility.UnzipAssetToFile(a, "data/Journal.zip", "", true);
			if(bTmp)
			{
				if(ApplicationData.EP_DEBUG)
					Log.i("ManifestDownload", "Successfully unzipped: Journal.lib");
			}
		}
		return bRet;
	}

	/**
	 * Returns the Manifest item indicated by idx
	 * @param idx index of the file in the manifest file to return
	 * @return ManifestItem at elem idx from the manifest file
	 */
	private ManifestItem GetItem(int idx)
	{
		return manifestList.get(idx);
	}
	
	/**
	 * Returns the first occurrence of the manifest item indicated by the
	 * name specified without extension
	 * 
	 * @param item_string_s s filed of the item in the manifest
	 * @return ManifestItem with item_string_s, or null if not found
	 */
	public ManifestItem GetItem(String item_string_s)
	{
		ManifestItem m = null;
		
		if(ApplicationData.EP_DEBUG)
			Log.i("ManifestDownload", "GetItem: " + item_string_s + " manifestList.size= " + manifestList.size());

		for(int i=0; i<manifestList.size(); i++)
		{
			if(!manifestList.get(i).GetName().equals(item_string_s))
				continue;
			
			if(ApplicationData.EP_DEBUG)
				Log.i("ManifestDownload", "GetItem: " + item_string_s);
			
			m = manifestList.get(i);
			break;
		}
		
		return m;
	}
	
	/**
	 * Assumes the file was successfully loaded
	 * Removes files currently held in the manifest from the phone by looking for
	 * them identifying them by the build number
	 * 
	 * @return true if the manifest holds any items
	 */
	public boolean CleanupManifestFiles()
	{
		boolean bRet = false;
		boolean bTmp = false;
		
		if(ApplicationData.EP_DEBUG)
			Log.i("ManifestDownload", "Checking files for deletion");
		
		// Remove the package files (which start with package)
		for(int oldBuildVersion = 0; oldBuildVersion < buildVersion; oldBuildVersion++)
		{
			String sPath = ApplicationData.GetLocalPath("");
			if(!confid.equals(""))
				sPath = ApplicationData.GetLocalPath(context, "", confid);
			
			String sDeletePath = sPath + "/package_" + oldBuildVersion + ".zip";
			
			File fFile = new File(sDeletePath);
			
			if(fFile.delete())
			{
				if(ApplicationData.EP_DEBUG)
					Log.i("ManifestDownload", "Removed file: " + sDeletePath);				
			}

			int m_size = GetNumFilesInManifest();
			for(int i =0; i<m_size; i++)
			{
				ManifestItem mi = GetItem(i);
				if(mi != null)
				{
					bTmp = true;
					String s = ApplicationData.GetLocalPath("");
					if(!confid.equals(""))
						s = ApplicationData.GetLocalPath(context, "", confid);

					String fileExtension = "xml";
					switch(mi.GetType())
					{
						case ManifestTypeXml:
							fileExtension = "xml";
							break;
						case ManifestTypeIdx:
							fileExtension = "idx";
							break;
						case ManifestTypePng:
							fileExtension = "png";
							break;
						// Db items are stored with the "jet" extension. Any type not listed falls
						// back to "xml".
						case ManifestTypeDb:
							fileExtension = "jet";
							break;
						default: 
							break;
					}
					
					String sDeletePath2 = s + "/" + mi.GetName() + "_" + oldBuildVersion + "." + fileExtension;
					
					File fFile2 = new File(sDeletePath2);

					if(fFile2.delete())
					{
						bRet = true;
						if(ApplicationData.EP_DEBUG)
							Log.i("ManifestDownload", "Removed file: " + sDeletePath2);				
					}
				}
			}
		}

		if(bRet && ApplicationData.EP_DEBUG)
			Log.i("ManifestDownload", "Old Manifest Files Deleted");
		
		return bTmp;
	}
	
	/**
	 * Construct the manifest store from the local manifest
	 * @return build version of the manifest, -1 on failure
	 */
	public int ParseManifestLocal()
	{
		int bRet = -1;
		FileInputStream fis = null;
		
		try {
			if(context != null)
			{
				fis = ApplicationData.OpenFileInput(context, "manifest.xml", confid);
	
				if(fis == null)
				{
					bRet = -1;
				}
				else
				{
					bRet = ParseManifestForContent(fis);
					fis.close();
				}
			}
			else
			{
				if(ApplicationData.EP_DEBUG)
					Log.e("ManifestDownload", "ParseManifestLocal() Invalid context");
				bRet = -1;
			}
		} catch (FileNotFoundException e) {
			bRet = -1;
		} catch (IOException e) {
			bRet = -1;
		}
		
		return bRet;
	}
	
	
	/**
	 * Reads the version information of the local manifest
	 * @param context - context specified by the caller
	 * @param confid - event id
	 * @param major - major version number 
	 * @param minor - minor version number 
	 * @param numFiles - number of files in manifest
	 */
	public static int ParseManifestLocalForVersion(Context context, String confid, int []major, int []minor, int []numFiles)
	{
		int bRet = -1;
		FileInputStream fis = null;
		
		try {
			if(context != null)
			{
				fis = ApplicationData.OpenFileInput(context, "manifest.xml", confid);
	
				if(fis == null)
				{
					bRet = -1;
				}
				else
				{
					bRet = ParseManifest(fis, major, minor, numFiles);
					fis.close();
				}
			}
			else
			{
				if(ApplicationData.EP_DEBUG)
					Log.e("ManifestDownload", "ParseManifestLocal() Invalid context");
				bRet = -1;
			}
		} catch (FileNotFoundException e) {
			bRet = -1;
		} catch (IOException e) {
			bRet = -1;
		}
		
		return bRet;

	}
	
	
	/**
	 * Reads the version information of the local manifest
	 * @param major - major version number 
	 * @param minor - minor version number 
	 * @param numFiles - number of files in manifest
	 */
	private int ParseManifestLocalForVersion(int []major, int []minor, int []numFiles)
	{
		int bRet = -1;
		FileInputStream fis = null;
		
		try {
			if(context != null)
			{
				fis = ApplicationData.OpenFileInput(context, "manifest.xml", confid);
	
				if(fis == null)
				{
					bRet = -1;
				}
				else
				{
					bRet = ParseManifest(fis, major, minor, numFiles);
					fis.close();
				}
			}
			else
			{
				if(ApplicationData.EP_DEBUG)
					Log.e("ManifestDownload", "ParseManifestLocal() Invalid context");
				bRet = -1;
			}
		} catch (FileNotFoundException e) {
			bRet = -1;
		} catch (IOException e) {
			bRet = -1;
		}
		
		return bRet;
	}
	
	/**
	 * Construct the manifest store from the manifest in the assets
	 */
	private int ParseManifestResource()
	{
		InputStream is = null;
		int bRet = -1;
		
		AssetManager am = context.getAssets();
		try {
			is = am.open("data/manifest.xml");
			if(is != null)
			{
				bRet = ParseManifestForContent(is);
			}
			else
			{
				if(ApplicationData.EP_DEBUG)
				{
					Log.e("ManifestDownload", "--------- Bad Configuration -----------");
					Log.e("ManifestDownload", "Unable to retrieve manifest asset, ");
					Log.e("ManifestDownload", "make sure application has manifest and ");
					Log.e("ManifestDownload", "associated files");
					Log.e("ManifestDownload", "---------------------------------------");
				}
			}
		} catch (IOException e) {
			if(ApplicationData.EP_DEBUG)
				Log.e("ManifestDownload", "Unable to open asset");
		}
		
		return bRet;
	}
	
	/**
	 * Reads the version information of the manifest in the assets
	 * @param context - context of the application
	 */
	public static int ParseManifestResourceForVersion(Context context, int []major, int []minor, int []numFiles)
	{
		InputStream is = null;
		int bRet = -1;
		AssetManager am = context.getAssets();
		try {
			is = am.open("data/manifest.xml");

			if(is == null)
			{
				if(ApplicationData.EP_DEBUG)
					Log.e("ManifestDownload", "openRawResource failed");
			}
			else
			{
				bRet = ParseManifest(is, major, minor, numFiles);
			}
		} catch (IOException e) {
			if(ApplicationData.EP_DEBUG)
				Log.e("ManifestDownload", "Unable to get manifest.xml from assets");
		}
		
		return bRet;
	}
	
	
	/**
	 * Reads the version information of the manifest in the assets
	 */
	public int ParseManifestResourceForVersion(int []major, int []minor, int []numFiles)
	{
		InputStream is = null;
		int bRet = -1;
		
		AssetManager am = context.getAssets();
		try {
			is = am.open("data/manifest.xml");

			if(is == null)
			{
				if(ApplicationData.EP_DEBUG)
					Log.e("ManifestDownload", "openRawResource failed");
			}
			else
			{
				bRet = ParseManifest(is, major, minor, numFiles);
			}
		} catch (IOException e) {
			if(ApplicationData.EP_DEBUG)
				Log.e("ManifestDownload", "Unable to get manifest.xml from assets");
		}
		
		return bRet;
	}

	
	/**
	 * Construct and add a manifest item to the store, does not attempt to download/move 
	 * @param item_string_s - "s" attribute
	 * @param item_build_vers_i
	 * @param item_type_ext_s
	 * @param item_url_s
	 * @return added ManifestItem
	 */
	private ManifestItem CreateAndAddManifestItem(String item_string_s, int item_build_vers_i, String item_type_ext_s, String item_url_s)
	{
		ManifestItem m = CreateManifestItem(item_string_s, item_build_vers_i, item_type_ext_s, item_url_s);
		if(m != null)
			AddManifestItem(m);

		return m;
	}
	
	/**
	 * Construct a manifest item, does not attempt to download/move 
	 * @param item_string_s - "s" attribute
	 * @param item_type_ext_s
	 * @param item_url_s
	 */
	private ManifestItem CreateManifestItem(String item_string_s, int item_build_vers_i, String item_type_ext_s, String item_url_s)
	{

		// The stored file name embeds the build, e.g. ("news", 3, "xml") gives "news_3.xml".
		ManifestItem m = ManifestItemFactory.CreateManifestItem(item_string_s + "_" + item_build_vers_i + "." + item_type_ext_s, item_url_s);
		m.SetBuildVersion(item_build_vers_i);
		return m;
	}
	
	/**
	 * Internal function to add manifest item to the list
	 * @param m
	 */
	private boolean AddManifestItem(ManifestItem m)
	{
		if(ApplicationData.EP_DEBUG)
			Log.i("ManifestDownload", "item.LoadFile() complete, adding to manifestList");

		manifestList.add(m);
		return true;
	}
	
	/**
	 * Check to see if all files in the manifest file exist locally
	 * @param is - manifest content
	 */
	private boolean ParseManifestAllLocal(InputStream is)
	{
		boolean bRet = true;
		
		if(is == null)
		{
			if(ApplicationData.EP_DEBUG)
				Log.e("ManifestDownload", "Invalid is to parse manifest for local files");
			bRet = false;
		}
		else
		{
			try
			{
				XmlPullParserFactory parserCreator = XmlPullParserFactory.newInstance();
				XmlPullParser parser = parserCreator.newPullParser();
	
				parser.setInput(is, null);           
				int parserEvent = parser.getEventType();
				String tag = null;
				while (parserEvent != XmlPullParser.END_DOCUMENT)
				{           
					switch(parserEvent) 
					{
						case XmlPullParser.START_TAG:
							tag = parser.getName();
							// If we are at Manifest version tag, then pull out manifest build number
							if (tag.compareTo("Manifest") == 0)
							{ 
								try
								{
									String sBuildVersion = parser.getAttributeValue(null, "build");
									buildVersion = Integer.parseInt(sBuildVersion.trim());
									
									String sMajorVersion = parser.getAttributeValue(null, "major");
									String sMinorVersion = parser.getAttributeValue(null, "minor");
									if(ApplicationData.EP_DEBUG)
										Log.i("ManifestDownload", "Manifest found: " + sMajorVersion + "." + sMinorVersion + "." + sBuildVersion);
								}
								catch(Exception e)
								{
									if(ApplicationData.EP_DEBUG)
										Log.e("ManifestDownload", "Integer.parse exception");
								}
							}
							else if(tag.compareTo("Item") == 0)
							{
								// Grab the version attribute so we can append it to name then test if exists locally
								String sVers = parser.getAttributeValue(null, "vers");
								// A missing or non-numeric vers attribute is caught below and
								// makes the whole check fail.
								int iVers = Integer.parseInt(sVers);

								// Grab the name attribute
								String sName = parser.getAttributeValue(null, "s");
								
								// Grab the type attribute so we can append it to name then test if exists locally
								String sType = parser.getAttributeValue(null, "type");
								
								if(!ManifestItemFactory.FileExistsLocal(sName + "_" + iVers + "." + sType, context, confid))
								{
									return false;
								}

							}
							break;
						case XmlPullParser.END_TAG:
							break;
					}
					
					parserEvent = parser.next();
				}
			}
			catch(XmlPullParserException e)
			{
				bRet = false;
				if(ApplicationData.EP_DEBUG)
					Log.e("ManifestDownload", "XmlPullParserException" + e.getLocalizedMessage());        
			}
			catch(IOException e)
			{
				bRet = false;
				if(ApplicationData.EP_DEBUG)
					Log.e("ManifestDownload", "IOException" + e.getLocalizedMessage());        
			}
			catch(Exception e)
			{
				bRet = false;
				if(ApplicationData.EP_DEBUG)
					Log.e("ManifestDownload", "Exception" + e.getLocalizedMessage());        
			}
			
		}
		
		return bRet;
	}

	
	/**
	 * Constructs and adds manifest attributes from the content from the input stream is
	 * passed in.
	 * @param is - contains XML manifest content
	 */
	private int ParseManifestForContent(InputStream is)
	{
		this.manifestList.clear();
		
		try
		{
			XmlPullParserFactory parserCreator = XmlPullParserFactory.newInstance();
			XmlPullParser parser = parserCreator.newPullParser();

			parser.setInput(is, null);           
			int parserEvent = parser.getEventType();
			String tag = null;
			while (parserEvent != XmlPullParser.END_DOCUMENT)
			{           
			      switch(parserEvent) 
			      {
				      case XmlPullParser.START_TAG:
				    	  tag = parser.getName();
				    	  // If we are at Manifest version tag, then pull out manifest build number
				    	  if (tag.compareTo("Manifest") == 0)
				    	  { 
				    		  try
				    		  {
				    			  String sBuildVersion = parser.getAttributeValue(null, "build");
				    			  buildVersion = Integer.parseInt(sBuildVersion.trim());
								  
								  String sMajorVersion = parser.getAttributeValue(null, "major");
								  String sMinorVersion = parser.getAttributeValue(null, "minor");
								  if(ApplicationData.EP_DEBUG)
									  Log.i("ManifestDownload", "Manifest found: " + sMajorVersion + "." + sMinorVersion + "." + sBuildVersion);

				    		  }
				    		  catch(Exception e)
				    		  {
				    			  if(ApplicationData.EP_DEBUG)
									  Log.e("ManifestDownload", "Integer.parse exception");
				    		  }
				    	  }
				    	  else if(tag.compareTo("Item") == 0)
				    	  {
				    		  // Grab the version attribute so we can append it to name then test if exists locally
				    		  String sVers = parser.getAttributeValue(null, "vers");
				    		  int iVers = Integer.parseInt(sVers);

				    		  // Grab the name attribute
				    		  String sName = parser.getAttributeValue(null, "s");
				    		  
				    		  // Grab the type attribute so we can append it to name then test if exists locally
				    		  String sType = parser.getAttributeValue(null, "type");
				    		  
				    		  // Grab the url attribute
				    		  String sUrl = parser.getAttributeValue(null, "url");
				    		  
				    		  // Item files are named name_vers.type, e.g. s="news", vers=3,
				    		  // type="xml" gives "news_3.xml". The local copy is preferred over
				    		  // one bundled in resources.
				    		  if(ManifestItemFactory.FileExistsLocal(sName + "_" + iVers + "." + sType, context, confid))
				    		  {
				    			  if(ApplicationData.EP_DEBUG)
				    				  Log.i("ManifestDownload", "========== Local: " + sName);
				    			  // Loaded file from local filesystem
				    			  ManifestItem m = CreateAndAddManifestItem(sName, iVers, sType, sUrl);
				    			  m.SetConfid(confid);
				    		  }
				    		  else if(ManifestItemFactory.FileExistsResources(sName + "_" + iVers + "." + sType, context))
				    		  {
				    			  if(ApplicationData.EP_DEBUG)
				    				  Log.i("ManifestDownload", "========== Resource: " + sName);
				    			  ManifestItem m = CreateAndAddManifestItem(sName, iVers, sType, sUrl);
				    			  m.SetConfid(confid);
				    		  }
				    		  else
				    		  {
				    			  if(ApplicationData.EP_DEBUG)
				    				  Log.i("ManifestDownload", "ERROR ERROR ERROR ERROR: Retrieving " + sName + "from raw/ version=0");
				    			  
				    			  if(ApplicationData.EP_DEBUG)
				    				  Log.i("ManifestDownload", "========== Resource(0): " + sName);
				    			  // Resource file is copied from raw whose version is always 0
				    			  ManifestItem m = CreateAndAddManifestItem(sName, 0, sType, sUrl);
				    			  m.SetConfid(confid);
				    		  }
				    	  }
				    	  break;
				      case XmlPullParser.END_TAG:
				    	  break;
			      }
			      
			      parserEvent = parser.next();
			}
		}
		catch(XmlPullParserException e)
		{
			if(ApplicationData.EP_DEBUG)
				Log.e("ManifestDownload", "XmlPullParserException" + e.getLocalizedMessage());        
		}
		catch(IOException e)
		{
			if(ApplicationData.EP_DEBUG)
				Log.e("ManifestDownload", "IOException" + e.getLocalizedMessage());        
		}
		catch(Exception e)
		{
			if(ApplicationData.EP_DEBUG)
				Log.e("ManifestDownload", "Exception" + e.getLocalizedMessage());        
		}
		return buildVersion;
	}
	
	
	/**
	 * Retrieves the major and minor version numbers of the manifest files
	 * @param is - contains XML manifest content
	 * @param major - major version number 
	 * @param minor - minor version number 
	 * @param numFiles - number of files in manifest
	 * @return build version, 0 if no Manifest tag was found, -1 on parse failure
	 */
	private static int  ParseManifest(InputStream is, int []major, int []minor, int []numFiles)
	{
		int buildVersion = -1;
		int parsedVersion = 0;
		numFiles[0] = 0;
		
		try
		{
			XmlPullParserFactory parserCreator = XmlPullParserFactory.newInstance();
			XmlPullParser parser = parserCreator.newPullParser();

			parser.setInput(is, null);           
			int parserEvent = parser.getEventType();
			String tag = null;
			while (parserEvent != XmlPullParser.END_DOCUMENT)
			{           
			      switch(parserEvent) 
			      {
				      case XmlPullParser.START_TAG:
				    	  tag = parser.getName();
				    	  // If we are at Manifest version tag, then pull out manifest build number
				    	  if (tag.compareTo("Manifest") == 0)
				    	  { 
				    		  String sBuildVersion = parser.getAttributeValue(null, "build");
				    		  String sMajorVersion = parser.getAttributeValue(null, "major");
				    		  String sMinorVersion = parser.getAttributeValue(null, "minor");
	
			    			  major[0] = Integer.parseInt(sMajorVersion.trim());
			    			  minor[0] = Integer.parseInt(sMinorVersion.trim());
			    			  parsedVersion = Integer.parseInt(sBuildVersion.trim());
				    	  }
				    	  else if(tag.compareTo("Item") == 0)
				    	  {
				    		  numFiles[0]++;
				    	  }
				    	  break;
				    	  
				      case XmlPullParser.END_TAG:
				    	  break;
			      }
			      
			      parserEvent = parser.next();
			}
			// Reached only after the whole document parses. It gives 0 when there is no Manifest
			// tag and keeps -1 on an XML or IO error.
			buildVersion = parsedVersion;
		}
		catch (XmlPullParserException e)
		{
		} catch (IOException e)
		{
		}
		return buildVersion;
	}

	
	/**
	 * Retrieves the major and minor version numbers of the remote manifest
	 * @param url - location of the remote manifest
	 * @param major - major version number 
	 * @param minor - minor version number 
	 * @param numFiles - number of files in manifest
	 */
	private int ParseManifestRemoteForVersion(String url, int []major, int []minor, int []numFiles)
	{
		int bRet = -1;
		
		// ReadStreamFromNetwork fills is[0] and returns 0 on success. On failure the out arrays
		// are left untouched, at 0 for fresh arrays.
		InputStream []is = new InputStream[1];

		NetworkStream networkStream = new NetworkStream();
		String username = EPUtility.GenAuthParam1();
		String password = EPUtility.GenAuthParam2();
		networkStream.SetAuthentication(username, password);
		int val = networkStream.ReadStreamFromNetwork(url, is, context);
		// The stream is closed here, after parsing, because ParseManifest does not close it.
		if( val == 0)
		{
			bRet = ParseManifest(is[0], major, minor, numFiles);
			
			try {
				is[0].close();
			} catch (IOException e) {
				if(ApplicationData.EP_DEBUG)
					Log.e("ManifestDownload", "Failed to close inputstream");
			}
			
			is[0] = null;
			
		}
		else
		{
			bRet = -1;
			if(ApplicationData.EP_DEBUG)
				Log.e("ManifestDownload", "ParseManifestRemote(" + url + ") InputStream == null");
		}
		
		return bRet;
	}
	
	@Override
	public void UrlFileUpdate(Context context, String url, String filePath, String fileName)
	{
		return;
	}
	
	@Override
	public void UrlFileUpdateFailed(Context context, String url, int result)
	{
		if(ApplicationData.EP_DEBUG)
			Log.d("ManifestDownload", "UrlFileUpdateFailed - Manifest download");
	}
	
	/**
	 * Makes a HEAD request and returns Content-Length. The result is 0 when an IOException occurs
	 * and -1 when the server sends no length.
	 */
	protected long GetRemoteFileSize(String url)
	{
		long length = 0;
		HttpURLConnection ucon = null;

		try {
			URL pkgURL = new URL(url);
			ucon = (HttpURLConnection)pkgURL.openConnection();
			ucon.setRequestMethod("HEAD");
			ucon.getInputStream();
			length = ucon.getContentLength();
		} catch (IOException e1) {
			if(ApplicationData.EP_DEBUG)
				Log.e("ManifestDownload", "Unable to get content-length: " + e1.getLocalizedMessage());
		}
		finally
		{
			ucon.disconnect();
		}
		
		return length;
	}
	
	@Override
	protected String doInBackground(URL... urls) {
		try
		{
			int []manifestRemoteMajor = new int[1];
			int []manifestRemoteMinor = new int[1];
			int []manifestRemoteNumFiles = new int[1];
			int manifestRemoteVersion = -1;
			
			int []manifestLocalMajor = new int[1];
			int []manifestLocalMinor = new int[1];
			int []manifestLocalNumFiles = new int[1];
			int manifestLocalVersion = -1;
			
			manifestRemoteVersion = ParseManifestRemoteForVersion(url, manifestRemoteMajor, manifestRemoteMinor, manifestRemoteNumFiles);
			// Local and asset manifests share the same out arrays, so the asset values overwrite
			// whatever the failed local read left there.
			manifestLocalVersion = ParseManifestLocalForVersion(manifestLocalMajor, manifestLocalMinor, manifestLocalNumFiles);
			if(manifestLocalVersion == -1)
				manifestLocalVersion = ParseManifestResourceForVersion(manifestLocalMajor, manifestLocalMinor, manifestLocalNumFiles);

			int remoteTotalVersion = manifestRemoteMajor[0] * 1000 + manifestRemoteMinor[0];
			
			// An update runs only when the remote build is newer than the local one and the remote
			// major*1000+minor is at most 7000, e.g. major 6, minor 5 gives 6005. A failed remote
			// read returns -1 and never passes, since the local build is at least -1.
			if(manifestRemoteVersion> manifestLocalVersion && remoteTotalVersion <= 7000)
			{
				if(ApplicationData.EP_DEBUG)
					Log.i("ManifestDownload", "**********************************************************");
				if(ApplicationData.EP_DEBUG)
					Log.i("ManifestDownload", "remoteVersion(" + manifestRemoteVersion + ") > localVersion(" + manifestLocalVersion + ")");
				if(ApplicationData.EP_DEBUG)
					Log.i("ManifestDownload", "**********************************************************");
				
				remoteVersionDownloading = manifestRemoteVersion;
				
				// Download the remote(bigger) manifest if it exists
				if(ApplicationData.EP_DEBUG)
					Log.i("ManifestDownload", "ParseManifestForContent(" + url + ")");
				InputStream []is = new InputStream[1];
				NetworkStream networkStream = new NetworkStream();
				String username = EPUtility.GenAuthParam1();
				String password = EPUtility.GenAuthParam2();
				networkStream.SetAuthentication(username, password);
				int val = networkStream.ReadStreamFromNetwork(url, is, context);
				if( val == 0)
				{
					if(ApplicationData.EP_DEBUG)
						Log.i("ManifestDownload", "remote_manifest=" + is);
	
					String s = ApplicationData.GetLocalPath(context, "");
					if(!confid.equals(""))
						s = ApplicationData.GetLocalPath(context, "", confid);
					
					String sPackagePath = s + "/package_" + manifestRemoteVersion + ".zip";
					
					// The package sits beside the manifest, e.g. ".../manifest.xml" with build 12
					// becomes ".../package_12.zip".
					String sPackageUrl = url.replaceFirst("manifest.xml", "");
					sPackageUrl += ("package_" + manifestRemoteVersion + ".zip");				
					packageContentLength = GetRemoteFileSize(sPackageUrl);
					
					// Up to five HEAD requests in all, the first plus four retries. Only a result
					// of exactly 0 triggers another try.
					int backoff = 0;
					while(packageContentLength == 0 && backoff < 4)
					{
						packageContentLength = GetRemoteFileSize(sPackageUrl);
						backoff++;
					}
					if(packageContentLength == 0)
					{
						// With no size from the server a fixed large size is reported, so
						// GetPackageDownloadSize never returns 0 after this point.
						packageContentLength = 100000000;
						if(ApplicationData.EP_DEBUG)
							Log.e("ManifestDownload", "Invalid package content length: setting to: " + packageContentLength);

					}
					
					NetworkFile networkFile = new NetworkFile();
					networkFile.SetAuthentication(username, password, false);
					if(networkFile.ReadFileFromNetwork(sPackageUrl, sPackagePath, context, false, this) == 0)
					{
						// The download result alone is not relied on. The zip must also be found
						// in the local event directory before unpacking.
						if(ManifestItemFactory.FileExistsLocal("package_" + manifestRemoteVersion + ".zip", context, confid))
						{
							if(EPUtility.Unzip(s, "/package_" + manifestRemoteVersion + ".zip"))
							{
								try
								{
									// The unzipped package is expected to hold manifest_tmp.xml.
									// It only replaces manifest.xml once every item it lists is
									// present locally, so a partial package leaves the old
									// manifest in use.
									File fFile = new File(s + "/manifest_tmp.xml");			
									InputStream manifestDownloadedInputStream = new FileInputStream(fFile);
									boolean bAllLocal = ParseManifestAllLocal(manifestDownloadedInputStream);
									manifestDownloadedInputStream.close();
									
									if(bAllLocal)
									{
										EPUtility.CopyFileToFile(context, s + "/manifest_tmp.xml", s + "/manifest.xml");
										// This is the only place that marks success, and
										// onPostExecute reads it to report the result to the
										// handlers.
										bUpdateFinished = true;
									}
									else
									{
										if(ApplicationData.EP_DEBUG)
											Log.e("ManifestDownload", "Manifest check of all files local failed: " + s + "/manifest.xml");
									}
								}
								catch(FileNotFoundException e)
								{
									if(ApplicationData.EP_DEBUG)
										Log.e("ManifestDownload", "OpenFileWithFullPathInputStream failed: " + s);
								}
								catch(Exception e)
								{
									if(ApplicationData.EP_DEBUG)
										Log.e("ManifestDownload", "Exception: " + e.getLocalizedMessage());
								}
							}
							else
							{
								if(ApplicationData.EP_DEBUG)
									Log.e("ManifestDownload", "Unable to unzip package: " + sPackagePath);
							}
						}
						else
						{
							if(ApplicationData.EP_DEBUG)
								Log.e("ManifestDownload", "File does not exist: " + sPackagePath);
						}
					}
					else
					{
						if(ApplicationData.EP_DEBUG)
							Log.e("ManifestDownload", "File failed to download: " + sPackageUrl);
					}					
				}
				else
				{
					if(ApplicationData.EP_DEBUG)
						Log.e("ManifestDownload", "Failed to download: " + url);
				}
			}
			else
			{
				if(ApplicationData.EP_DEBUG)
					Log.i("ManifestDownload", "**********************************************************");
				if(ApplicationData.EP_DEBUG)
					Log.i("ManifestDownload", "Manifest Checked, local=" + manifestLocalVersion + " remote=" + manifestRemoteVersion);
				if(ApplicationData.EP_DEBUG)
					Log.i("ManifestDownload", "**********************************************************");			
				
				if(manifestRemoteMajor[0] != manifestLocalMajor[0])
				{
					if(ApplicationData.EP_DEBUG)
						Log.i("ManifestDownload", "Invalid Remote Manifest: " + manifestLocalMajor[0] + "." + manifestLocalMinor[0] + " does not equal " + manifestRemoteMajor[0] + "." + manifestRemoteMinor[0]);
				}
				else if(manifestRemoteMinor[0] != manifestLocalMinor[0])
				{
					if(ApplicationData.EP_DEBUG)
						Log.i("ManifestDownload", "Invalid Remote Manifest: " + manifestLocalMajor[0] + "." + manifestLocalMinor[0] + " does not equal " + manifestRemoteMajor[0] + "." + manifestRemoteMinor[0]);
				}
				
			}
		} catch (Exception e) {
			if(ApplicationData.EP_DEBUG)
				Log.e("ManifestDownload", "Manifest File Download Failed:" + e.getLocalizedMessage());
			
		}
        // The result string is only logged. Success is reported through bUpdateFinished.
        return "Done...";
	} 
	
	@Override
	protected void onCancelled()
	{
	}
	
	@Override
	protected void onPostExecute(String result)
	{
		// Success needs both a primary handler and a finished update. Every registered handler is
		// notified either way, and the poll timer is rescheduled unless paused.
		if(handler != null && bUpdateFinished == true)
		{
			if(ApplicationData.EP_DEBUG)
				Log.i("ManifestDownload", "Manifest download complete notify handler");
			ManifestDownloadFinishedAll(true);
		} 
		else
		{
			Log.i("ManifestDownload", "Manifest download not complete. Result = " + result);
			ManifestDownloadFinishedAll(false);
		} 

		if(mTimerStarted)
			TimerStart(queryRate);
	}
	
	@Override
	protected void onPreExecute(){
	}

    protected void onProgressUpdate(String... arg)
	{
    	if(ApplicationData.EP_DEBUG)
    		Log.e("ManifestDownload", "Progress update");

    	if(handler != null)
    	{
	        try{
	        	// Only the first argument is read, as a whole percentage. A non-numeric or missing
	        	// value is logged and dropped.
	        	int progressPercentage = Integer.parseInt(arg[0].trim());
	        	
	        	ManifestDownloadUpdateAll(progressPercentage);
	        }catch(Exception e){
	        	if(ApplicationData.EP_DEBUG)
	        		Log.e("ManifestDownload", "Integer.parse exception");
	        }
    	}
   }
	
	/**
	 * Restart the timer
	 * 
	 * @param ms
	 */
	void TimerRestart(int ms)
	{
		mTimerStarted = true;
		// Removing any pending run first keeps at most one scheduled poll in the queue.
		mHandler.removeCallbacks(mUpdateTimeTask);
		mHandler.postDelayed(mUpdateTimeTask, ms);
	}
	
	/**
	 * Start a timer
	 * 
	 * @param ms
	 */
	void TimerStart(int ms)
	{
		// A paused timer is not rescheduled here. Only TimerRestart turns polling back on.
		if(mTimerStarted)
		{
			mHandler.removeCallbacks(mUpdateTimeTask);
			mHandler.postDelayed(mUpdateTimeTask, ms);
		} 
		else
		{
			if(ApplicationData.EP_DEBUG)
				Log.i("ManifestDownload", "Unable to start manifest timer, suspended");
		}
	}
	
	/**
	 * Indicates whether the timer has been stopped or not
	 */
	boolean TimerStopped()
	{
		return !mTimerStarted;
	}

	/**
	 * Pause the timer
	 */
	public static void TimerPause()
	{
		mTimerStarted = false;
	}

	/**
	 * Stop the timer completely
	 */
	void TimerStop()
	{
		mTimerStarted = false;
		mHandler.removeCallbacks(mUpdateTimeTask);
	}

	/**
	 * Restart the manifest download if the timer is running
	 */
	void TimerUpdate()
	{
		// The poll only fires the restart while the timer is running, so a pause takes effect even
		// on an already queued run.
		if(mTimerStarted)
		{
			ApplicationData.RestartManifestDownload();
		}
	}
	
	ArrayList<ManifestDownloadHandler> GetManifestHandlerList()
	{
		return handlerList;
	}
	
	boolean SetManifestHandlerList(ArrayList<ManifestDownloadHandler> manifestDownloadHandlerList)
	{
		handlerList = manifestDownloadHandlerList;
		return true;
	}
	
	/**
	 * Adds the handler unless it is already registered
	 */
	boolean Register(ManifestDownloadHandler handlerToRegister)
	{
		boolean bRet = false;
		boolean bFound = false;
		
		for(int i = 0; i < handlerList.size(); i++)
		{
			if(handlerList.get(i) == handlerToRegister)
			{
				return bRet;
			}
		}
		
		if(!bFound)
		{
			handlerList.add(handlerToRegister);
			bRet = true;
		}
		
		return bRet;
	}
	
	boolean UnRegister(ManifestDownloadHandler handlerToRemove)
	{
		boolean bRet = false;
		
		for(int i = 0; i < handlerList.size(); i++)
		{
			// Removes the first identity match only and returns false when the handler was not
			// registered.
			if(handlerList.get(i) == handlerToRemove)
			{
				handlerList.remove(i);
				return true;
			}
		}
		
		return bRet;
	}

    void ManifestDownloadUpdateAll(int perc)
    {
    	for(int i = 0; i < handlerList.size(); i++)
    	{
    		handlerList.get(i).ManifestDownloadUpdate(context, perc);
    	}
    }

    /**
     * Notifies all handlers; returns the last code that differs from MANIFEST_RESTART_ALERT_MSG
     */
    ManifestDownloadHandler.ManifestAlertActionCode ManifestDownloadFinishedAll(boolean val)
    {
    	ManifestDownloadHandler.ManifestAlertActionCode retCode = ManifestDownloadHandler.ManifestAlertActionCode.MANIFEST_RESTART_ALERT_MSG;

    	for(int i = 0; i < handlerList.size(); i++)
    	{
    		ManifestDownloadHandler.ManifestAlertActionCode tmpRetCode = handlerList.get(i).ManifestDownloadFinished(context, val);
    		if(tmpRetCode != ManifestDownloadHandler.ManifestAlertActionCode.MANIFEST_RESTART_ALERT_MSG)
    			retCode = tmpRetCode;
    	}
    	
    	return retCode;
    }
    
	@Override
	public void NetworkFileProgressUpdate(String filePath, int progress) 
	{
		ManifestDownloadUpdateAll(progress);
	}
	
}
