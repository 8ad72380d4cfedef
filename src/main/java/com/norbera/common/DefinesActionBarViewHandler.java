package com.norbera.common;

/**
 * Handler of a DefinesActionBarView: what the bar shows and what its button does.
 */
public interface DefinesActionBarViewHandler
{
	void ActionBarButtonPressed();
	boolean ActionBarHidden();
	/**
	 * The height is in pixels and is asked only while the bar is shown.
	 */
	int ActionBarHeight();
	String ActionBarIcon();
	String ActionBarText();
}
