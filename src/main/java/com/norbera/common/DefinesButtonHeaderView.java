/*
 * Builds a banner-coloured horizontal header: a bold white text that takes the spare width,
 * followed by one button per tag. Each button's label and tag are the tag string, and its
 * background is the drawable named at the same index of the image list. Every button shares the
 * one click listener. Both lists and the text are read only when CreateView runs, so later setter
 * calls do not change a built header.
 */
package com.norbera.common;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;

/**
 * Header with a text and one button per image/tag pair; the tag is also the button's label and
 * a click goes to the listener with the button as view.
 */
public class DefinesButtonHeaderView extends DefinesView
{
	private View.OnClickListener listener = null;
	private String text = "";
	private ArrayList<String> imageList = new ArrayList<String>();
	private ArrayList<String> tagList = new ArrayList<String>();

	public DefinesButtonHeaderView(Activity activity, View.OnClickListener listener)
	{
		super(activity);
		this.listener = listener;
		heightWrap = true;
	}

	public void SetText(String text)
	{
		this.text = text;
	}

	/**
	 * images are drawable resource names used as button backgrounds.
	 */
	public void SetImageArray(ArrayList<String> imageList, ArrayList<String> tagList)
	{
		// The two lists are kept by reference and paired by index, and CreateView calls
		// imageList.get(idx) for each tag. imageList therefore needs at least as many entries as
		// tagList.
		this.imageList = imageList;
		this.tagList = tagList;
	}

	@Override
	protected View CreateView(Context context)
	{
		int padding = EPUtility.DP(5);

		LinearLayout layout = new LinearLayout(context);
		layout.setOrientation(LinearLayout.HORIZONTAL);
		layout.setGravity(Gravity.CENTER_VERTICAL);
		layout.setMinimumHeight(EPUtility.DP(44));
		layout.setPadding(padding, padding, padding, padding);
		layout.setBackgroundColor(ApplicationData.Get(context).BANNER_COLOR);

		TextView textTv = new TextView(context);
		textTv.setText(text);
		textTv.setTextColor(Color.WHITE);
		textTv.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
		textTv.setTypeface(Typeface.DEFAULT_BOLD);
		// Width 0 with weight 1 lets the text take whatever space the buttons leave, which pushes
		// the buttons to the right end.
		layout.addView(textTv, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));

		for(int idx = 0; idx < tagList.size(); idx++)
		{
			Button button = new Button(context);
			button.setText(tagList.get(idx));
			button.setTag(tagList.get(idx));
			// A resource id of 0 is skipped, leaving the button's default background.
			int res = ApplicationData.GetDrawableResource(imageList.get(idx), context);
			if(res != 0)
				button.setBackgroundResource(res);
			button.setOnClickListener(listener);
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
			params.leftMargin = padding;
			layout.addView(button, params);
		}

		return layout;
	}
}
