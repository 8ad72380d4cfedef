/*
 * Maps manifest file names to ManifestItem subclasses and reports whether a file exists among the
 * bundled assets or in local storage. CreateManifestItem chooses the class from the extension and,
 * for .xml files, from the name prefix. The existence checks open a stream and close it straight
 * away.
 */
package com.norbera.common;

import android.content.Context;
import android.content.res.AssetManager;
import android.util.Log;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;

public class ManifestItemFactory {
	/**
	 * Returns null for an unrecognised extension or .xml prefix, and a null fileName throws. The
	 * first matching prefix wins, so "agenda_2.xml" becomes an AgendaXml named "agenda".
	 */
	public static ManifestItem CreateManifestItem(String fileName, String url)
	{
		ManifestItem item = null;
				
		if(fileName.endsWith(".xml"))
		{
			if(fileName.startsWith("agenda")) {
				item = new AgendaXml(url, "agenda");
			}
			else if(fileName.startsWith("speakers")) {
				item = new SpeakersXml(url, "speakers");
			}
			else if(fileName.startsWith("exhibitors")) {
				item = new ExhibitorsXml(url, "exhibitors");
			}
			else if(fileName.startsWith("categories")) {
				item = new CategoriesXml(url, "categories");
			}
			else if(fileName.startsWith("images")) {
				item = new ImagesXml(url, "images");
			}
			else if(fileName.startsWith("exhcategories")) {
				item = new ExhCategoriesXml(url, "exhcategories");
			}
			else if(fileName.startsWith("members")) {
				item = new MembersXml(url, "members");
			}
			else if(fileName.startsWith("maps")) {
				item = new MapsXml(url, "maps");
			}
			else if(fileName.startsWith("media")) {
				item = new MediaXml(url, "media");
			}
			else if(fileName.startsWith("timeblock")) {
				item = new TimeBlockXml(url, "timeblock");
			}
			else if(fileName.startsWith("ad")) {
				item = new AdXml(url, "ad");
			}
			else if(fileName.startsWith("defines")) {
				item = new DefinesXml(url, "defines");
			}
			else if(fileName.startsWith("layout")) {
				item = new LayoutXml(url, "layout");
			}
			else {
				if(ApplicationData.EP_DEBUG) Log.e("ManifestItemFactory","Unknown item found: " + fileName);
			}
			// Only .xml items get filePath here. The other kinds keep it unset until DownloadFile
			// assigns one, so OpenInputStream sends them to the assets.
			if(item!=null) {
				item.filePath = fileName;
			}
		}
		else if(fileName.endsWith(".idx"))
		{
			// The item name is the text before the first underscore, so "sessions_3.idx" gives an
			// IndexFile named "sessions". A name with no underscore is used whole, extension
			// included.
			String[] arr = fileName.split("_");
			if(arr.length > 0)
			{
			item = new IndexFile(url, arr[0]);
			}
		}
		else if(fileName.endsWith(".jet"))
		{
			String[] arr = fileName.split("_");
			if(arr.length > 0)
			{
			item = new NorbeRaDatabase(url, arr[0], true);
			}
		}
		else if(fileName.endsWith(".png"))
		{
			String[] arr = fileName.split("_");
			if(arr.length > 0)
			{
		item = new PngFile(url, arr[0]);
			}
		}

		return item;
	}

	/**
	 * Checks only under assets "data/". The stream opened for the check is closed straight away.
	 */
	static public boolean FileExistsResources( String name, Context context )
	{
		if(ApplicationData.EP_DEBUG) Log.i("ManifestItemFactory","FileExistsResources = " + name);
		// see if filePath exist in resources
		AssetManager mngr = context.getAssets();
		// Any IOException, including one thrown by close(), makes the check report false.
		try {
		    InputStream is = mngr.open("data/"+name); //path must include subfolders of /assets/
		    if(is != null)
		    {
		    	is.close();
		    	return true;	// file exists
		    }
		} catch (IOException e) {
	    	if(ApplicationData.EP_DEBUG) Log.e("ManifestItem","FileExistsResources failed: Unable to get: " +  name);
		}
		return false;
	}
	
	/**
	 * Checks through ApplicationData.OpenFileInput without a confid. It is true only if the stream
	 * opens and then closes without an IOException.
	 */
	static public boolean FileExistsLocal( String uri, Context context )
	{
		FileInputStream fis = null;
		try {
			fis = ApplicationData.OpenFileInput( context, uri );
			if(fis != null)
			{
				if(ApplicationData.EP_DEBUG) Log.i("ManifestItemFactory","FileExists = " + uri);
				fis.close();
				return true;
			}
		} catch (FileNotFoundException e) {
			if(ApplicationData.EP_DEBUG) Log.e("ManifestItem","FileNotFoundException " + e.getLocalizedMessage());
		} catch (IOException e) {
			if(ApplicationData.EP_DEBUG) Log.e("ManifestItem","IOException " + e.getLocalizedMessage());
		}
		return false;
	}
	
	/**
	 * Same check as the overload above, but confid is passed on to OpenFileInput; this is the
	 * overload that ManifestItem.OpenInputStream uses.
	 */
	static public boolean FileExistsLocal( String uri, Context context, String confid )
	{
		FileInputStream fis = null;
		try {
			fis = ApplicationData.OpenFileInput( context, uri, confid );
			if(fis != null)
			{
				if(ApplicationData.EP_DEBUG) Log.i("ManifestItemFactory","FileExists = " + uri);
				fis.close();
				return true;
			}
		} catch (FileNotFoundException e) {
			if(ApplicationData.EP_DEBUG) Log.e("ManifestItem","FileNotFoundException " + e.getLocalizedMessage());
		} catch (IOException e) {
			if(ApplicationData.EP_DEBUG) Log.e("ManifestItem","IOException " + e.getLocalizedMessage());
		}
		return false;
	}
}
