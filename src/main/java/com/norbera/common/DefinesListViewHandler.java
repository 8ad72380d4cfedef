package com.norbera.common;

import android.view.View;
import android.widget.BaseAdapter;

/**
 * Handler of a DefinesListView: row count, row views, row clicks and the adapter the list shows.
 */
public interface DefinesListViewHandler
{
	/**
	 * DefinesListView installs this adapter and reports clicked rows by position.
	 */
	int NumDefinesListViewItems();
	View DefinesListViewItemView(View convertView, int position);
	void DefinesListViewOnItemClick(View view, int position);
	BaseAdapter GetListViewAdapter();
}
