package com.norbera.common;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.Toast;

/**
 * Developer screen: the manifest's XML items (one row per item kind the manifest may list) with
 * file name, version and element count. A tap re-reads the file and reports whether it parsed.
 */
public class XmlTestListViewActivity extends NorbeRaActivity implements DefinesListViewHandler {

	/** XML item names known to ManifestItemFactory. */
	private static final String[] XML_ITEMS = { "defines", "layout", "agenda", "speakers", "exhibitors", "categories",
		"exhcategories", "members", "maps", "media", "images", "timeblock", "ad" };

	private String title = "";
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
			title = "XML";
		}
		return true;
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
	public int NumDefinesListViewItems() {
		return XML_ITEMS.length;
	}

	@Override
	public View DefinesListViewItemView(View convertView, int position) {
		String name = XML_ITEMS[position];
		ManifestItem item = ApplicationData.GetManifestDownload(this).GetItem(name);
		String info;
		if (item == null) {
			info = "not in manifest";
		}
		else {
			info = item.GetFileName() + "  v" + item.GetVersion();
			if (item instanceof NorbeRaXml) {
				info += "  elements: " + ((NorbeRaXml)item).GetNumSubItems(0);
			}
		}
		return SelectionsActivity.CreateRow(this, name, info);
	}

	@Override
	public void DefinesListViewOnItemClick(View view, int position) {
		String name = XML_ITEMS[position];
		ManifestItem item = ApplicationData.GetManifestDownload(this).GetItem(name);
		String msg;
		if (item == null) {
			msg = name + ": not in manifest";
		}
		else {
			msg = name + (item.OpenFile(this) ? ": OK" : ": failed to open");
		}
		Toast.makeText(this, msg, Toast.LENGTH_LONG).show();
		GetListViewAdapter().notifyDataSetChanged();
	}

	@Override
	public BaseAdapter GetListViewAdapter() {
		if (listViewAdapter == null) {
			listViewAdapter = new CustomViewAdapter(this);
		}
		return listViewAdapter;
	}
}
