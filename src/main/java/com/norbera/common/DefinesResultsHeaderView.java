/*
 * Builds a banner-coloured header: a "‹" back text, the result count centred in the remaining
 * width, then filter and search image buttons. Every clickable child shares the one listener
 * passed in, which must tell them apart by their tags. The count can be set before or after
 * building: CreateView reads the stored number, and SetNumber updates the TextView once it exists.
 */
package com.norbera.common;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Header of the results screen: "HomeButton", the number of results, and buttons tagged
 * "results:filter" and "results:search"; clicks go to the listener.
 */
public class DefinesResultsHeaderView extends DefinesView
{
	private View.OnClickListener listener = null;
	private int number = 0;
	private TextView numberTv = null;

	public DefinesResultsHeaderView(Context context, View.OnClickListener listener)
	{
		super(context);
		this.listener = listener;
		// The bar's height is fixed at 44dp through EPUtility.DP.
		height = EPUtility.DP(44);
	}

	public void SetNumber(int number)
	{
		this.number = number;
		// Before CreateView, numberTv is null and only the field is stored; CreateView then shows
		// it.
		if(numberTv != null)
			numberTv.setText(String.valueOf(number));
	}

	private void AddButton(Context context, LinearLayout layout, String tag, String drawableName)
	{
		ImageButton button = new ImageButton(context);
		button.setTag(tag);
		button.setBackgroundColor(Color.TRANSPARENT);
		button.setScaleType(ImageButton.ScaleType.CENTER_INSIDE);
		button.setImageResource(ApplicationData.GetDrawableResource(drawableName, context));
		// The shared listener receives this button as its View and must read getTag to know which
		// was pressed.
		button.setOnClickListener(listener);
		// Each button is a 50dp-wide slot at full bar height, the same width as the back slot.
		layout.addView(button, new LinearLayout.LayoutParams(EPUtility.DP(50), LinearLayout.LayoutParams.MATCH_PARENT));
	}

	@Override
	protected View CreateView(Context context)
	{
		LinearLayout layout = new LinearLayout(context);
		layout.setOrientation(LinearLayout.HORIZONTAL);
		layout.setGravity(Gravity.CENTER_VERTICAL);
		layout.setBackgroundColor(ApplicationData.Get(context).BANNER_COLOR);

		TextView homeTv = new TextView(context);
		homeTv.setTag("HomeButton");
		homeTv.setText("\u2039");
		homeTv.setTextColor(Color.WHITE);
		homeTv.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 30);
		homeTv.setGravity(Gravity.CENTER);
		// The back text uses the same listener as the buttons, identified by the "HomeButton" tag.
		homeTv.setOnClickListener(listener);
		layout.addView(homeTv, new LinearLayout.LayoutParams(EPUtility.DP(50), LinearLayout.LayoutParams.MATCH_PARENT));

		numberTv = new TextView(context);
		numberTv.setText(String.valueOf(number));
		numberTv.setTextColor(Color.WHITE);
		numberTv.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 18);
		numberTv.setTypeface(Typeface.DEFAULT_BOLD);
		numberTv.setGravity(Gravity.CENTER);
		// Zero width with weight 1 lets the count take all the width between the 50dp back slot
		// and the two 50dp buttons, so it sits centred there.
		layout.addView(numberTv, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));

		AddButton(context, layout, "results:filter", "menuab_filter_xml");
		AddButton(context, layout, "results:search", "button_search");

		return layout;
	}
}
