/*
 * Lists the app's download libraries with how many of their items are local, and lets a tap
 * request the next pending download for the tapped library. BeforeActivityCreated fills two
 * parallel lists through AddLibrary, and the list callbacks read both lists at the same position.
 */
package com.norbera.common;

import android.os.Bundle;
import android.view.View;
import android.widget.Toast;

import java.util.ArrayList;

/**
 * Developer screen: the download libraries (downloads, images, static and event images, journal)
 * with how many of their items are local. A tap starts the next pending download.
 */
public class LibraryTestListViewActivity extends NorbeRaTitledListActivity {

	/**
	 * nameList and libraryList stay parallel: index i of one is the label for index i of the
	 * other.
	 */
	private ArrayList<String> nameList = new ArrayList<String>();
	private ArrayList<DownloadLibrary> libraryList = new ArrayList<DownloadLibrary>();

	@Override
	protected boolean BeforeActivityCreated(Bundle savedInstanceState) {
		ReadTitle(null, "Libraries");
		ApplicationData appData = ApplicationData.Get(this);
		AddLibrary("Downloads.lib", appData.GetDownloadLibrary(this));
		AddLibrary("Images.lib", appData.GetImageLibrary(this));
		AddLibrary("event_static_image", appData.GetStaticImageLibrary(this));
		AddLibrary("event_image", appData.GetEventImageLibrary(this));
		AddLibrary("Journal.lib", appData.GetJournalLibrary(this));
		return true;
	}

	/**
	 * Adds to both lists or to neither, so a null library is left off the screen without shifting
	 * labels against libraries.
	 */
	private void AddLibrary(String name, DownloadLibrary library) {
		if (library != null) {
			nameList.add(name);
			libraryList.add(library);
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		// Rebuilds the rows on each return to the screen, so the local counts include downloads
		// that finished while it was hidden.
		GetListViewAdapter().notifyDataSetChanged();
	}

	@Override
	public int NumDefinesListViewItems() {
		return libraryList.size();
	}

	@Override
	public View DefinesListViewItemView(View convertView, int position) {
		DownloadLibrary library = libraryList.get(position);
		// For example, 3 of 10 items local gives "local 3 / 10", with " (complete)" added when
		// AllLocal reports true.
		String info = "local " + library.GetNumItemLocal() + " / " + library.GetNumItems();
		if (library.AllLocal()) {
			info += " (complete)";
		}
		return SelectionsActivity.CreateRow(this, nameList.get(position), info);
	}

	@Override
	public void DefinesListViewOnItemClick(View view, int position) {
		// The toast text depends on whether AddNextToDownload found something to start.
		boolean started = libraryList.get(position).AddNextToDownload();
		Toast.makeText(this, nameList.get(position) + (started ? ": downloading" : ": nothing to download"), Toast.LENGTH_SHORT).show();
	}
}
