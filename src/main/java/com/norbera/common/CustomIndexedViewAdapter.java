/*
 * Adds fast-scroll section indexing to CustomViewAdapter by forwarding each SectionIndexer call to
 * the same handler that supplies the rows, kept here under its indexed type so no cast is needed.
 */
package com.norbera.common;

import android.widget.SectionIndexer;

/**
 * CustomViewAdapter with a section index taken from its DefinesIndexedListViewHandler (fast scroll).
 */
public class CustomIndexedViewAdapter extends CustomViewAdapter implements SectionIndexer
{
	private DefinesIndexedListViewHandler indexedHandler = null;

	public CustomIndexedViewAdapter(DefinesIndexedListViewHandler handler)
	{
		super(handler);
		this.indexedHandler = handler;
	}

	@Override
	public int getPositionForSection(int section)
	{
		return indexedHandler.DefinesIndexedListViewPositionForSection(section);
	}

	@Override
	public int getSectionForPosition(int position)
	{
		return indexedHandler.DefinesIndexedListViewSectionForPosition(position);
	}

	@Override
	public Object[] getSections()
	{
		return indexedHandler.DefinesIndexedListViewSections();
	}
}
