package com.norbera.common;

import android.content.Context;
import android.view.View;
import android.widget.ExpandableListView;

import java.util.HashSet;

/**
 * Expandable list of groups and rows supplied by a DefinesExpListViewHandler. Groups start
 * expanded; the groups the user collapsed are remembered so RestoreExpand can re-apply them after
 * the data was rebuilt.
 */
public class DefinesExpListView extends DefinesView
{
	private DefinesExpListViewHandler handler = null;
	private ExpandableListView lv = null;
	/**
	 * These are group positions, not ids, so after a rebuild the remembered state applies to
	 * whatever group sits at that index.
	 */
	private HashSet<Integer> collapsedGroups = new HashSet<Integer>();

	public DefinesExpListView(Context context)
	{
		super(context);
	}

	public void SetHandler(DefinesExpListViewHandler handler)
	{
		this.handler = handler;
		if(lv != null)
		{
			// A new adapter gets the remembered state at once. Before the view exists, CreateView
			// sets the adapter instead.
			lv.setAdapter(handler.GetExpListViewAdapter());
			RestoreExpand();
		}
	}

	public ExpandableListView GetLv()
	{
		return lv;
	}

	/**
	 * Expands every group and forgets the collapsed ones.
	 */
	public void ExpandAll()
	{
		collapsedGroups.clear();
		RestoreExpand();
	}

	/**
	 * Re-applies the remembered expanded/collapsed state to every group.
	 */
	public void RestoreExpand()
	{
		if(lv == null || lv.getExpandableListAdapter() == null)
			return;

		// Iterate a copy, because expandGroup and collapseGroup fire the listeners below, and
		// those change collapsedGroups during the loop.
		HashSet<Integer> collapsed = new HashSet<Integer>(collapsedGroups);
		int num = lv.getExpandableListAdapter().getGroupCount();
		for(int group = 0; group < num; group++)
		{
			if(collapsed.contains(group))
				lv.collapseGroup(group);
			else
				lv.expandGroup(group);
		}
	}

	@Override
	protected View CreateView(Context context)
	{
		lv = new ExpandableListView(context);
		lv.setGroupIndicator(null);
		lv.setOnChildClickListener(new ExpandableListView.OnChildClickListener()
		{
			@Override
			public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id)
			{
				handler.DefinesExpListViewOnItemClick(v, groupPosition, childPosition);
				// Returning true marks the row click as handled.
				return true;
			}
		});
		lv.setOnGroupExpandListener(new ExpandableListView.OnGroupExpandListener()
		{
			@Override
			public void onGroupExpand(int groupPosition)
			{
				collapsedGroups.remove(groupPosition);
			}
		});
		lv.setOnGroupCollapseListener(new ExpandableListView.OnGroupCollapseListener()
		{
			@Override
			public void onGroupCollapse(int groupPosition)
			{
				collapsedGroups.add(groupPosition);
			}
		});
		if(handler != null)
		{
			lv.setAdapter(handler.GetExpListViewAdapter());
			RestoreExpand();
		}
		return lv;
	}
}
