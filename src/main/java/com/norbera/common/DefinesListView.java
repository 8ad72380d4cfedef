package com.norbera.common;

import android.content.Context;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;

/**
 * List of rows supplied by a DefinesListViewHandler (count, row views, clicks, adapter).
 */
public class DefinesListView extends DefinesView
{
	private DefinesListViewHandler handler = null;
	private boolean bScrollFast = false;
	private ListView lv = null;

	public DefinesListView(Context context)
	{
		super(context);
	}

	public void SetHandler(DefinesListViewHandler handler)
	{
		this.handler = handler;
		// A handler set after the build is applied at once. Before that, CreateView applies it.
		if(lv != null)
			ApplyHandler();
	}

	/**
	 * Fast scroll shows the section index thumb when the adapter is a SectionIndexer.
	 */
	public void SetScrollFast(boolean bScrollFast)
	{
		this.bScrollFast = bScrollFast;
		if(lv != null)
			lv.setFastScrollEnabled(bScrollFast);
	}

	public DefinesListView GetDefinesListView()
	{
		return this;
	}

	public void ScrollToBottom()
	{
		// An empty list selects nothing. Otherwise the last row, count - 1, is selected.
		if(lv != null && lv.getCount() > 0)
			lv.setSelection(lv.getCount() - 1);
	}

	/**
	 * A handler that also listens to scrolling (SpeakerListViewActivity) is registered for it.
	 */
	private void ApplyHandler()
	{
		// The rows are whatever this adapter returns. The list keeps no data of its own.
		lv.setAdapter(handler.GetListViewAdapter());
		if(handler instanceof AbsListView.OnScrollListener)
			lv.setOnScrollListener((AbsListView.OnScrollListener) handler);
	}

	@Override
	protected View CreateView(Context context)
	{
		lv = new ListView(context);
		// Applied at build time from the stored flag, so SetScrollFast may come first.
		lv.setFastScrollEnabled(bScrollFast);
		if(handler != null)
			ApplyHandler();
		lv.setOnItemClickListener(new AdapterView.OnItemClickListener()
		{
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id)
			{
				handler.DefinesListViewOnItemClick(view, position);
			}
		});
		return lv;
	}
}
