package com.norbera.common;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.Toast;

import java.util.ArrayList;

/**
 * Developer screen: the download libraries (downloads, images, static and event images, journal)
 * with how many of their items are local. A tap starts the next pending download.
 */
public class LibraryTestListViewActivity extends NorbeRaActivity implements DefinesListViewHandler {

	private String title = "";
	private ArrayList<String> nameList = new ArrayList<String>();
	private ArrayList<DownloadLibrary> libraryList = new ArrayList<DownloadLibrary>();

	private DefinesListView definesListView = null;
	private BaseAdapter listViewAdapter = null;

	@Override
	protected boolean HasHandler() {
		return true;
	}

	@Override
	public void CallDidYouKnow(Context context, int index) {
	}

	@Override
	protected boolean BeforeActivityCreated(Bundle savedInstanceState) {
		Bundle extras = getIntent().getExtras();
		if (extras != null && extras.getString("title") != null) {
			title = extras.getString("title");
		}
		if (title.equals("")) {
			title = "Libraries";
		}
		ApplicationData appData = ApplicationData.Get(this);
		AddLibrary("Downloads.lib", appData.GetDownloadLibrary(this));
		AddLibrary("Images.lib", appData.GetImageLibrary(this));
		AddLibrary("event_static_image", appData.GetStaticImageLibrary(this));
		AddLibrary("event_image", appData.GetEventImageLibrary(this));
		AddLibrary("Journal.lib", appData.GetJournalLibrary(this));
		return true;
	}

	private void AddLibrary(String name, DownloadLibrary library) {
		if (library != null) {
			nameList.add(name);
			libraryList.add(library);
		}
	}

	@Override
	protected DefinesView SetHandler(DefinesView definesView) {
		DefinesLinearView verLayout = new DefinesLinearView(this, false);
		verLayout.SetWidthWrap(false);

		resultsHeaderView = new DefinesTitleButtonHeaderView(this, this, IsRoot());
		resultsHeaderView.SetTitle(title);
		verLayout.AddDefinesView(resultsHeaderView, this);

		if (definesView instanceof DefinesListView) {
			definesListView = (DefinesListView)definesView;
		}
		else {
			definesListView = new DefinesListView(this);
		}
		definesListView.SetHandler(this);
		verLayout.AddDefinesView(definesListView, this);
		return verLayout;
	}

	@Override
	protected boolean BuildActivityAfterViewsCreated() {
		return true;
	}

	@Override
	public void onResume() {
		super.onResume();
		GetListViewAdapter().notifyDataSetChanged();
	}

	@Override
	public int NumDefinesListViewItems() {
		return libraryList.size();
	}

	@Override
	public View DefinesListViewItemView(View convertView, int position) {
		DownloadLibrary library = libraryList.get(position);
		String info = "local " + library.GetNumItemLocal() + " / " + library.GetNumItems();
		if (library.AllLocal()) {
			info += " (complete)";
		}
		return SelectionsActivity.CreateRow(this, nameList.get(position), info);
	}

	@Override
	public void DefinesListViewOnItemClick(View view, int position) {
		boolean started = libraryList.get(position).AddNextToDownload();
		Toast.makeText(this, nameList.get(position) + (started ? ": downloading" : ": nothing to download"), Toast.LENGTH_SHORT).show();
	}

	@Override
	public BaseAdapter GetListViewAdapter() {
		if (listViewAdapter == null) {
			listViewAdapter = new CustomViewAdapter(this);
		}
		return listViewAdapter;
	}
}
