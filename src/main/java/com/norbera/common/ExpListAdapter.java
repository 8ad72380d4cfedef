/*
 * Adapts a DefinesExpListViewHandler to Android's expandable list: group and child counts and
 * views all come from the handler. Groups and children are identified only by their positions.
 * Every child reports selectable, so taps reach the list's click handling.
 */
package com.norbera.common;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;

/**
 * Expandable list adapter that asks its DefinesExpListViewHandler for groups, rows and their views.
 */
public class ExpListAdapter extends BaseExpandableListAdapter
{
	private DefinesExpListViewHandler handler = null;

	public ExpListAdapter(DefinesExpListViewHandler handler)
	{
		this.handler = handler;
	}

	@Override
	public int getGroupCount()
	{
		return handler.NumDefinesExpListViewGroupItems();
	}

	@Override
	public int getChildrenCount(int groupPosition)
	{
		return handler.NumDefinesExpListViewItems(groupPosition);
	}

	@Override
	public Object getGroup(int groupPosition)
	{
		// Objects and ids are bare positions. A child id is its child position alone, so ids
		// repeat across groups, which is consistent with hasStableIds returning false.
		return groupPosition;
	}

	@Override
	public Object getChild(int groupPosition, int childPosition)
	{
		return childPosition;
	}

	@Override
	public long getGroupId(int groupPosition)
	{
		return groupPosition;
	}

	@Override
	public long getChildId(int groupPosition, int childPosition)
	{
		return childPosition;
	}

	@Override
	public boolean hasStableIds()
	{
		return false;
	}

	@Override
	public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent)
	{
		return handler.DefinesExpListViewGroupItemView(convertView, groupPosition, isExpanded);
	}

	@Override
	public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent)
	{
		return handler.DefinesExpListViewItemView(convertView, groupPosition, childPosition, isLastChild);
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition)
	{
		return true;
	}
}
