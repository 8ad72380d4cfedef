package com.norbera.common;

import android.os.Bundle;
import android.view.View;
import android.widget.Toast;

/**
 * Developer screen: the manifest's XML items (one row per item kind the manifest may list) with
 * file name, version and element count. A tap re-reads the file and reports whether it parsed.
 */
public class XmlTestListViewActivity extends NorbeRaTitledListActivity {

	/** XML item names known to ManifestItemFactory. */
	private static final String[] XML_ITEMS = { "defines", "layout", "agenda", "speakers", "exhibitors", "categories",
		"exhcategories", "members", "maps", "media", "images", "timeblock", "ad" };

	@Override
	protected boolean BeforeActivityCreated(Bundle savedInstanceState) {
		ReadTitle(null, "XML");
		return true;
	}

	@Override
	public int NumDefinesListViewItems() {
		// One row per known kind, including kinds the manifest does not list.
		return XML_ITEMS.length;
	}

	@Override
	public View DefinesListViewItemView(View convertView, int position) {
		String name = XML_ITEMS[position];
		// Looked up again on each draw, so the row shows the current manifest.
		ManifestItem item = ApplicationData.GetManifestDownload(this).GetItem(name);
		String info;
		if (item == null) {
			info = "not in manifest";
		}
		else {
			info = item.GetFileName() + "  v" + item.GetVersion();
			// The file is opened on every draw; an element count appears only for NorbeRaXml items
			// that open.
			if (item instanceof NorbeRaXml && item.OpenFile(this)) {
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
		// Redraws the rows so they show the file as it was just re-read.
		GetListViewAdapter().notifyDataSetChanged();
	}
}
