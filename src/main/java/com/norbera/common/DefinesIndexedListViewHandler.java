package com.norbera.common;

/**
 * List handler that also answers the section index (A-Z fast scroll) of its rows.
 */
public interface DefinesIndexedListViewHandler extends DefinesListViewHandler
{
	/**
	 * Map a section to its first row, and a row to its section.
	 */
	int DefinesIndexedListViewPositionForSection(int section);
	int DefinesIndexedListViewSectionForPosition(int position);
	Object[] DefinesIndexedListViewSections();
}
