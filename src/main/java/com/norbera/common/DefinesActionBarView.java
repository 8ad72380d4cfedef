package com.norbera.common;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Strip under the title header showing the handler's text (e.g. the active filters) and icon; a
 * tap calls ActionBarButtonPressed. Hidden while the handler says so. The height the handler gives
 * is used as pixels.
 */
public class DefinesActionBarView extends DefinesView
{
	private DefinesActionBarViewHandler handler = null;
	private TextView textTv = null;
	private ImageView iconIv = null;

	public DefinesActionBarView(Context context, DefinesActionBarViewHandler handler)
	{
		super(context);
		this.handler = handler;
	}

	/**
	 * Asks the handler again whether to show, and what; text and icon are asked only when shown.
	 */
	public void UpdateActionBar()
	{
		// Before BuildView there are no child views, so the call does nothing.
		if(view == null)
			return;

		// Height, text and icon are read only while the bar is shown; a hidden bar keeps its last
		// values.
		boolean hidden = handler.ActionBarHidden();
		if(!hidden)
		{
			// The height is used unscaled, as pixels, and ApplyLayoutParams must follow for it to
			// take effect.
			height = handler.ActionBarHeight();
			ApplyLayoutParams();
			textTv.setText(handler.ActionBarText());
			// The icon is a drawable name, resolved through ApplicationData.
			iconIv.setImageResource(ApplicationData.GetDrawableResource(handler.ActionBarIcon(), view.getContext()));
		}
		SetVisible(!hidden);
	}

	@Override
	public View BuildView(Context context)
	{
		super.BuildView(context);
		// The new views are filled at once, so the bar first appears in its current state.
		UpdateActionBar();
		return view;
	}

	@Override
	protected View CreateView(Context context)
	{
		int padding = EPUtility.DP(5);

		LinearLayout layout = new LinearLayout(context);
		layout.setOrientation(LinearLayout.HORIZONTAL);
		layout.setGravity(Gravity.CENTER_VERTICAL);
		layout.setPadding(padding, 0, padding, 0);
		layout.setBackgroundColor(ApplicationData.Get(context).SECONDARY_COLOR);
		// The strip and the icon each call the handler when tapped.
		layout.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				handler.ActionBarButtonPressed();
			}
		});

		textTv = new TextView(context);
		textTv.setTextColor(Color.WHITE);
		textTv.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
		textTv.setSingleLine();
		textTv.setEllipsize(TextUtils.TruncateAt.END);
		// The text takes the remaining width and ends in an ellipsis, leaving room for the icon.
		layout.addView(textTv, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));

		iconIv = new ImageView(context);
		iconIv.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
		iconIv.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				handler.ActionBarButtonPressed();
			}
		});
		layout.addView(iconIv, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.MATCH_PARENT));

		return layout;
	}
}
