/*
 * Builds an ImageButton whose drawable is a StateListDrawable of up to three asset bitmaps, one of
 * which is chosen by the enabled and pressed state. The button is tagged with its name, and a
 * click forwards the context and name to the DefinesHandoutButtonHandler.
 */
package com.norbera.common;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.StateListDrawable;
import android.view.View;
import android.widget.ImageButton;

/**
 * Image button of a toolbar with normal, pressed and disabled images (asset images/<name>.png);
 * a tap calls the handler's OnHandoutButtonClick with the button name.
 */
public class DefinesToolbarButton extends DefinesView
{
	private DefinesHandoutButtonHandler handler = null;
	private boolean bEnabled = true;
	private String name = "";
	private String img = "";
	private String selectedImg = "";
	private String disabledImg = "";

	public DefinesToolbarButton(Context context, DefinesHandoutButtonHandler handler, boolean bEnabled, String name,
			String img, String selectedImg, String disabledImg)
	{
		super(context);
		this.handler = handler;
		this.bEnabled = bEnabled;
		this.name = name;
		this.img = img;
		this.selectedImg = selectedImg;
		this.disabledImg = disabledImg;
		widthWrap = true;
		heightWrap = true;
	}

	private void AddState(Context context, StateListDrawable states, int[] stateSet, String imgName)
	{
		Bitmap bmp = ApplicationData.GetBitmap(imgName, context);
		// A bitmap that fails to load is left out, so that state falls through to the next
		// matching entry.
		if(bmp != null)
			states.addState(stateSet, new BitmapDrawable(context.getResources(), bmp));
	}

	@Override
	protected View CreateView(final Context context)
	{
		StateListDrawable states = new StateListDrawable();
		// Order matters: StateListDrawable uses the first set that matches the view's state, so
		// disabled wins over pressed, and the empty set, added last, catches every other state.
		AddState(context, states, new int[] { -android.R.attr.state_enabled }, disabledImg);
		AddState(context, states, new int[] { android.R.attr.state_pressed }, selectedImg);
		AddState(context, states, new int[] {}, img);

		ImageButton button = new ImageButton(context);
		button.setBackgroundColor(Color.TRANSPARENT);
		button.setImageDrawable(states);
		button.setTag(name);
		// Enabled state is fixed at construction; when false, clicks are not delivered and the
		// disabled image shows.
		button.setEnabled(bEnabled);
		button.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				handler.OnHandoutButtonClick(context, name, 0, 0);
			}
		});
		return button;
	}
}
