/*
 * Wraps a Spinner over the caller's list of names in a padded horizontal LinearLayout and forwards
 * each selected position to the handler. The list goes into the ArrayAdapter as is, so a reported
 * position indexes straight into itemList. GetSpinner returns null until BuildView has run
 * CreateView.
 */
package com.norbera.common;

import android.app.Activity;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.Spinner;

import java.util.ArrayList;

/**
 * Bar holding a drop-down Spinner of names; each selection (the first one included) goes to the
 * handler as a position.
 */
public class DefinesSpinnerBarView extends DefinesView
{
	private Activity activity = null;
	private ArrayList<String> itemList = null;
	private DefinesSpinnerBarViewHandler handler = null;
	private Spinner spinner = null;

	public DefinesSpinnerBarView(Context context, Activity activity, ArrayList<String> itemList, DefinesSpinnerBarViewHandler handler)
	{
		super(context);
		this.activity = activity;
		this.itemList = itemList;
		this.handler = handler;
		// Width keeps the DefinesView default (match parent); only the height wraps the spinner
		// and its padding.
		heightWrap = true;
	}

	public Spinner GetSpinner()
	{
		return spinner;
	}

	/**
	 * The Spinner is built on the Activity, since its drop-down needs a window.
	 */
	@Override
	protected View CreateView(Context context)
	{
		LinearLayout layout = new LinearLayout(context);
		layout.setOrientation(LinearLayout.HORIZONTAL);
		layout.setGravity(Gravity.CENTER_VERTICAL);
		layout.setPadding(EPUtility.DP(5), EPUtility.DP(3), EPUtility.DP(5), EPUtility.DP(3));

		spinner = new Spinner(activity);
		ArrayAdapter<String> adapter = new ArrayAdapter<String>(activity, android.R.layout.simple_spinner_item, itemList);
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		spinner.setAdapter(adapter);
		spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener()
		{
			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id)
			{
				// Spinner reports its initial selection (position 0 for a non-empty list) once
				// laid out, so the handler sees a change without any tap; the int it returns is
				// ignored.
				handler.OnSpinnerBarViewChange(position);
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent)
			{
			}
		});
		layout.addView(spinner, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));

		return layout;
	}
}
