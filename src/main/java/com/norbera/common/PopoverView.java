/*
 * Draws a right-aligned menu panel inside a transparent full-screen overlay built in code. GetView
 * creates the overlay once, and the caller adds it to its own layout. Show and Hide only change
 * its visibility, and Show also rebuilds the rows. Every row reads its label, icon and state by
 * index from the caller's parallel lists, and rowList maps that index back to the row view for
 * RefreshRow. A tap runs ButtonPress, which asks the handler; the row's look changes only when the
 * caller writes a new state back.
 */
package com.norbera.common;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import java.util.ArrayList;

/**
 * Overlay menu shown under the title header: an optional title and one row per name (icon, label,
 * on/off mark). The first numPrimaryFilters rows are the primary filters, the rest follow a divider.
 * A row tap goes to the handler with the toggled state; the popover keeps no state of its own
 * beyond the lists it was given, which callers update through SetState/SetStateByIndex/SetLabel.
 */
public class PopoverView
{
	private static final int PANEL_COLOR = 0xEE222222;
	private static final int ROW_ON_COLOR = 0x33FFFFFF;
	private static final int DIVIDER_COLOR = 0xFF666666;

	protected Context context = null;
	protected Activity activity = null;
	/**
	 * Parallel lists: entry idx of each belongs to the row of nameList.get(idx), so the other
	 * three must hold at least as many entries as nameList.
	 */
	protected ArrayList<String> nameList = null;
	protected ArrayList<String> labelList = null;
	protected ArrayList<String> iconList = null;
	protected ArrayList<Boolean> stateList = null;
	protected String title = "";
	/**
	 * Index of the first row after the divider; 0, or a value of at least the row count, puts no
	 * divider in.
	 */
	protected int numPrimaryFilters = 0;
	protected int heightOffset = 0;
	protected PopoverViewHandler handler = null;

	private FrameLayout overlay = null;
	private LinearLayout rowLayout = null;
	/**
	 * Holds only rows, not dividers, so rowList.get(idx) stays the row for list index idx even
	 * after the divider.
	 */
	private ArrayList<View> rowList = new ArrayList<View>();
	/**
	 * Kept so that a Show or Hide called before GetView still sets the overlay's first visibility.
	 */
	private boolean bShowing = false;

	/**
	 * The lists are kept, not copied: callers fill them before and read them after.
	 */
	public PopoverView(Context context, Activity activity,
			ArrayList<String> nameList,
			ArrayList<String> labelList,
			ArrayList<String> iconList,
			ArrayList<Boolean> stateList,
			String title, int numPrimaryFilters, int heightOffset, PopoverViewHandler handler)
	{
		this.context = context;
		this.activity = activity;
		this.nameList = nameList;
		this.labelList = labelList;
		this.iconList = iconList;
		this.stateList = stateList;
		this.title = (title == null) ? "" : title;
		this.numPrimaryFilters = numPrimaryFilters;
		this.heightOffset = heightOffset;
		this.handler = handler;
	}

	/**
	 * Builds the full-screen overlay once (hidden until Show); a tap outside the panel hides it.
	 */
	public View GetView(Context context)
	{
		if(overlay != null)
			return overlay;

		overlay = new FrameLayout(context);
		overlay.setBackgroundColor(Color.TRANSPARENT);
		overlay.setClickable(true);
		overlay.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				Hide();
			}
		});

		LinearLayout panel = new LinearLayout(context);
		panel.setOrientation(LinearLayout.VERTICAL);
		panel.setBackgroundColor(PANEL_COLOR);
		// The clickable panel consumes taps on its title and padding, so they do not fall through
		// to the overlay and close it.
		panel.setClickable(true);
		FrameLayout.LayoutParams panelParams = new FrameLayout.LayoutParams(EPUtility.DP(250),
				FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.RIGHT);
		panelParams.topMargin = heightOffset;
		panel.setLayoutParams(panelParams);

		if(title.length() > 0)
		{
			TextView titleTv = new TextView(context);
			titleTv.setText(title);
			titleTv.setTextColor(Color.WHITE);
			titleTv.setTypeface(Typeface.DEFAULT_BOLD);
			titleTv.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
			titleTv.setGravity(Gravity.CENTER);
			titleTv.setPadding(EPUtility.DP(8), EPUtility.DP(8), EPUtility.DP(8), EPUtility.DP(8));
			panel.addView(titleTv, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
			panel.addView(CreateDivider(context));
		}

		ScrollView scrollView = new ScrollView(context);
		rowLayout = new LinearLayout(context);
		rowLayout.setOrientation(LinearLayout.VERTICAL);
		scrollView.addView(rowLayout, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT));
		panel.addView(scrollView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));

		overlay.addView(panel);

		BuildRows(context);

		overlay.setVisibility(bShowing ? View.VISIBLE : View.GONE);

		return overlay;
	}

	private View CreateDivider(Context context)
	{
		View divider = new View(context);
		divider.setBackgroundColor(DIVIDER_COLOR);
		divider.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 1));
		return divider;
	}

	private void BuildRows(Context context)
	{
		// Clearing both keeps rowList aligned with the list indices when Show rebuilds the rows.
		rowLayout.removeAllViews();
		rowList.clear();

		for(int idx = 0; idx < nameList.size(); idx++)
		{
			// With numPrimaryFilters 2 and five names this gives rows 0 and 1, a divider, then
			// rows 2 to 4.
			if(idx > 0 && idx == numPrimaryFilters)
				rowLayout.addView(CreateDivider(context));

			LinearLayout row = new LinearLayout(context);
			row.setOrientation(LinearLayout.HORIZONTAL);
			row.setGravity(Gravity.CENTER_VERTICAL);
			row.setPadding(EPUtility.DP(8), EPUtility.DP(6), EPUtility.DP(8), EPUtility.DP(6));
			row.setMinimumHeight(EPUtility.DP(44));
			// The listener reads the index back from the tag, since the loop variable cannot be
			// captured.
			row.setTag(Integer.valueOf(idx));
			row.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					ButtonPress(((Integer) v.getTag()).intValue());
				}
			});

			ImageView iconIv = new ImageView(context);
			iconIv.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
			// An empty icon name leaves the 30 dp slot blank, so labels stay aligned.
			if(iconList.get(idx).length() > 0)
				iconIv.setImageBitmap(ApplicationData.GetBitmap(iconList.get(idx), context));
			LinearLayout.LayoutParams iconParams = new LinearLayout.LayoutParams(EPUtility.DP(30), EPUtility.DP(30));
			iconParams.rightMargin = EPUtility.DP(8);
			row.addView(iconIv, iconParams);

			TextView labelTv = new TextView(context);
			labelTv.setTextColor(Color.WHITE);
			labelTv.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
			labelTv.setTag("label");
			// Width 0 with weight 1 gives the label all the space left, which pushes the check
			// mark to the right edge.
			row.addView(labelTv, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));

			TextView checkTv = new TextView(context);
			checkTv.setText("\u2713");
			checkTv.setTextColor(Color.WHITE);
			checkTv.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 18);
			checkTv.setTag("check");
			row.addView(checkTv, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));

			rowLayout.addView(row, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
			rowList.add(row);

			RefreshRow(idx);
		}
	}

	private void RefreshRow(int idx)
	{
		// Before GetView, rowList is empty, so the Set methods then change only the lists.
		if(idx < 0 || idx >= rowList.size())
			return;

		View row = rowList.get(idx);
		boolean state = stateList.get(idx);

		TextView labelTv = (TextView) row.findViewWithTag("label");
		labelTv.setText(labelList.get(idx));

		// INVISIBLE keeps the mark's width, so the label does not shift when the state changes.
		row.findViewWithTag("check").setVisibility(state ? View.VISIBLE : View.INVISIBLE);
		row.setBackgroundColor(state ? ROW_ON_COLOR : Color.TRANSPARENT);
	}

	/**
	 * Passes the toggled state to the handler; a handled press closes the popover.
	 */
	private void ButtonPress(int idx)
	{
		// stateList is left as it is here. A tap on an on row named "x" sends ("x", false), and
		// the row still looks on until the caller calls SetState.
		boolean handled = handler.PopoverButtonPress(nameList.get(idx), !stateList.get(idx));
		if(handled)
			Hide();
	}

	/**
	 * Sets the state of one row and redraws it; the handler is not called.
	 */
	public void SetStateByIndex(Context context, int idx, boolean state)
	{
		stateList.set(idx, state);
		RefreshRow(idx);
	}

	public void SetState(Activity activity, String name, boolean state)
	{
		// Only the first row with this name changes; an unknown name is ignored.
		int idx = nameList.indexOf(name);
		if(idx >= 0)
			SetStateByIndex(activity, idx, state);
	}

	public void SetLabel(Activity activity, String name, String label)
	{
		int idx = nameList.indexOf(name);
		if(idx >= 0)
		{
			labelList.set(idx, label);
			RefreshRow(idx);
		}
	}

	/**
	 * Rows are rebuilt from the current lists each time the popover opens.
	 */
	public void Show()
	{
		bShowing = true;
		if(overlay != null)
		{
			// Rebuilding picks up rows added to or removed from the lists since the overlay was
			// built.
			BuildRows(overlay.getContext());
			overlay.setVisibility(View.VISIBLE);
			overlay.bringToFront();
		}
	}

	public void Hide()
	{
		bShowing = false;
		if(overlay != null)
			overlay.setVisibility(View.GONE);
	}
}
