/*
 * Creates an EPPopoverView from the filter lists and passes it to the DefinesPopoverView base.
 * Each filter method here only delegates to that popover, which GetPopover casts back from the
 * base's field.
 */
package com.norbera.common;

import android.app.Activity;
import android.content.Context;

import java.util.ArrayList;

/**
 * DefinesPopoverView of the filter popover: holds an EPPopoverView for a table and forwards the
 * filter calls to it.
 */
public class DefinesEPPopoverView extends DefinesPopoverView
{
	public DefinesEPPopoverView(Activity activity,
			ArrayList<String> nameList,
			ArrayList<String> labelList,
			ArrayList<String> iconList,
			ArrayList<Boolean> stateList,
			int numPrimaryFilters, int heightOffset, String tableName, PopoverViewHandler handler)
	{
		super(activity, new EPPopoverView(activity, activity, nameList, labelList, iconList, stateList,
				numPrimaryFilters, heightOffset, tableName, handler));
	}

	@Override
	public EPPopoverView GetPopover()
	{
		// The cast relies on the EPPopoverView handed to the base constructor above.
		return (EPPopoverView) popover;
	}

	public boolean ClearAllFilters(Context context)
	{
		return GetPopover().ClearAllFilters(context);
	}

	public boolean UpdateFilterState(Activity activity)
	{
		return GetPopover().UpdateFilterState(activity);
	}

	public String GetCurrentFilterString(String filterString)
	{
		return GetPopover().GetCurrentFilterString(filterString);
	}

	public boolean IsPrimaryFilter(String name)
	{
		return GetPopover().IsPrimaryFilter(name);
	}
}
