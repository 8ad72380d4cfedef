package com.norbera.common;

/**
 * Handler of a header cell: supplies the cell and receives its taps.
 */
public interface DefinesCellViewHandler
{
	/**
	 * Returns the cell to show; taps on it come back through OnCellViewClick.
	 */
	DefinesView CreateCellView();
	void OnCellViewClick();
}
