/*
 * Builds a cell that stacks a bold title above a smaller grey message in a padded vertical layout.
 * The setters only store text, and CreateView reads it once, so set both before the view is built.
 */
package com.norbera.common;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.util.TypedValue;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Now-feed cell with a bold title over a message (e.g. "no schedule yet").
 */
public class DefinesAlertCellView extends DefinesView
{
	private String title = "";
	private String message = "";

	public DefinesAlertCellView(Context context)
	{
		super(context);
		heightWrap = true;
	}

	public void SetTitle(String title)
	{
		// A null argument is ignored, so the field keeps its previous text (empty by default) and
		// setText never receives null.
		if(title != null)
			this.title = title;
	}

	public void SetMessage(String message)
	{
		if(message != null)
			this.message = message;
	}

	@Override
	protected View CreateView(Context context)
	{
		int padding = EPUtility.DP(10);

		LinearLayout layout = new LinearLayout(context);
		layout.setOrientation(LinearLayout.VERTICAL);
		layout.setPadding(padding, padding, padding, padding);

		TextView titleTv = new TextView(context);
		titleTv.setText(title);
		titleTv.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 18);
		titleTv.setTypeface(Typeface.DEFAULT_BOLD);
		// The title colour is the app's EP_FOREGROUND_COLOR string, parsed to a colour int each
		// time the cell is built.
		titleTv.setTextColor(Color.parseColor(ApplicationData.Get(context).EP_FOREGROUND_COLOR));
		layout.addView(titleTv, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));

		TextView messageTv = new TextView(context);
		messageTv.setText(message);
		messageTv.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
		messageTv.setTextColor(Color.GRAY);
		// The 4 dp top padding separates the message from the title above it.
		messageTv.setPadding(0, EPUtility.DP(4), 0, 0);
		layout.addView(messageTv, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));

		return layout;
	}
}
