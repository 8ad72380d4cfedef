package com.norbera.common;

import android.view.View;

/**
 * Handler of a DefinesExpListView: groups, their rows, row clicks and the adapter the list shows.
 */
public interface DefinesExpListViewHandler
{
	/**
	 * Read when SetHandler is called on a built list and when the list view is created.
	 */
	ExpListAdapter GetExpListViewAdapter();
	View DefinesExpListViewGroupItemView(View convertView, int group, boolean isExpanded);
	View DefinesExpListViewItemView(View convertView, int group, int child, boolean isLastChild);
	void DefinesExpListViewOnItemClick(View v, int group, int child);
	int NumDefinesExpListViewGroupItems();
	int NumDefinesExpListViewItems(int group);
}
