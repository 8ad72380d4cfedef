/*
 * Builds a vertical cell from values stored by SetParameters: a bold date, a time line, and a row
 * with the underlined location on the left and a grey session number on the right. SetParameters
 * only stores fields, so it has to be called before BuildView; later calls do not change a cell
 * that is already built.
 */
package com.norbera.common;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Session detail cell: date, "start - end" time, location and session number. A tap on the
 * location goes to the handler as button "loc".
 */
public class DefinesTimeLocCellView extends DefinesView
{
	private String startTime = "";
	private String endTime = "";
	private String date = "";
	private String location = "";
	private String sessionNum = "";
	private DefinesButtonPressHandler handler = null;

	public DefinesTimeLocCellView(Context context)
	{
		super(context);
		heightWrap = true;
	}

	public void SetParameters(String startTime, String endTime, String date, String location, String sessionNum,
			DefinesButtonPressHandler handler)
	{
		this.startTime = startTime;
		this.endTime = endTime;
		this.date = date;
		this.location = location;
		this.sessionNum = sessionNum;
		this.handler = handler;
	}

	private TextView CreateText(Context context, String text, int size, int color)
	{
		TextView tv = new TextView(context);
		tv.setText(text);
		tv.setTextSize(TypedValue.COMPLEX_UNIT_DIP, size);
		tv.setTextColor(color);
		return tv;
	}

	@Override
	protected View CreateView(Context context)
	{
		int padding = EPUtility.DP(10);
		int fgColor = Color.parseColor(ApplicationData.Get(context).EP_FOREGROUND_COLOR);

		LinearLayout layout = new LinearLayout(context);
		layout.setOrientation(LinearLayout.VERTICAL);
		layout.setPadding(padding, padding, padding, padding);

		TextView dateTv = CreateText(context, date, 16, fgColor);
		dateTv.setTypeface(Typeface.DEFAULT_BOLD);
		layout.addView(dateTv);

		String time = startTime;
		// A non-empty end time is appended, e.g. "09:00" and "10:30" give "09:00 - 10:30"; an
		// empty end leaves only the start time.
		if(endTime.length() > 0)
			time += " - " + endTime;
		layout.addView(CreateText(context, time, 16, fgColor));

		LinearLayout locLayout = new LinearLayout(context);
		locLayout.setOrientation(LinearLayout.HORIZONTAL);
		locLayout.setGravity(Gravity.CENTER_VERTICAL);

		TextView locTv = CreateText(context, location, 16, fgColor);
		locTv.setPaintFlags(locTv.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
		// Tag matches the button name passed to the handler.
		locTv.setTag("loc");
		locTv.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// handler is read at click time, so the one stored last by SetParameters receives
				// the press.
				handler.OnButtonPress("loc");
			}
		});
		// Zero width with weight 1 gives the location all the space the session number leaves,
		// since that one wraps its own width.
		locLayout.addView(locTv, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));

		// Session number uses fixed grey at 14 dp, not the event foreground colour.
		TextView sessionTv = CreateText(context, sessionNum, 14, Color.GRAY);
		sessionTv.setGravity(Gravity.RIGHT);
		locLayout.addView(sessionTv, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));

		layout.addView(locLayout, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));

		return layout;
	}
}
