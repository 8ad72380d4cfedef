package com.norbera.common;

/**
 * Handler of a DefinesSpinnerBarView: called with the position of the selected item.
 */
public interface DefinesSpinnerBarViewHandler
{
	/**
	 * position is an index into the itemList given to the bar.
	 */
	int OnSpinnerBarViewChange(int position);
}
