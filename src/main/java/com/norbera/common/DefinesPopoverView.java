package com.norbera.common;

import android.app.Activity;
import android.content.Context;
import android.view.View;

import java.util.ArrayList;

/**
 * DefinesView holding a PopoverView; its view is the popover's full-screen overlay, so it is added last
 * to a DefinesRelativeView to lie above the screen.
 */
public class DefinesPopoverView extends DefinesView
{
	protected PopoverView popover = null;

	public DefinesPopoverView(Activity activity,
			ArrayList<String> nameList,
			ArrayList<String> labelList,
			ArrayList<String> iconList,
			ArrayList<Boolean> stateList,
			String title, int numPrimaryFilters, int heightOffset, PopoverViewHandler handler)
	{
		this(activity, new PopoverView(activity, activity, nameList, labelList, iconList, stateList, title,
				numPrimaryFilters, heightOffset, handler));
	}

	protected DefinesPopoverView(Activity activity, PopoverView popover)
	{
		super(activity);
		this.popover = popover;
		// The height is not wrapped, so the overlay can cover the whole screen.
		heightWrap = false;
	}

	public PopoverView GetPopover()
	{
		return popover;
	}

	/**
	 * The overlay starts hidden unless Show was called before it was built.
	 */
	@Override
	protected View CreateView(Context context)
	{
		View overlay = popover.GetView(context);
		// visible is taken from the overlay as built, so a Show made beforehand is kept.
		visible = (overlay.getVisibility() == View.VISIBLE);
		return overlay;
	}
}
