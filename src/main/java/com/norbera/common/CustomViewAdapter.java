package com.norbera.common;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

/**
 * List adapter that asks its DefinesListViewHandler for the row count and the row views.
 */
public class CustomViewAdapter extends BaseAdapter
{
	protected DefinesListViewHandler handler = null;

	public CustomViewAdapter(DefinesListViewHandler handler)
	{
		this.handler = handler;
	}

	/**
	 * Handlers may answer -1 when they have no data, which counts as no rows.
	 */
	@Override
	public int getCount()
	{
		return Math.max(0, handler.NumDefinesListViewItems());
	}

	@Override
	public Object getItem(int position)
	{
		// The item is its own position; rows are known only by index.
		return position;
	}

	@Override
	public long getItemId(int position)
	{
		return position;
	}

	/**
	 * A handler that has no view for a row gets an empty view in its place.
	 */
	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		// convertView is passed on so the handler may reuse it.
		View view = handler.DefinesListViewItemView(convertView, position);
		if(view == null)
			view = new View(parent.getContext());
		return view;
	}
}
