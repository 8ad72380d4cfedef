package com.norbera.common;

/**
 * Handler of a DefinesSearchBarView: search button, typed text and taps on a non-focusable bar.
 */
public interface DefinesSearchBarViewHandler
{
	/**
	 * Return value of the click handler is an int; the bar passes the button name and current
	 * text.
	 */
	int OnSearchBarButtonClick(String buttonName, String searchText);
	int OnSearchBarButtonKeyInput(String text);
	void OnSearchBarSelect(String text);
}
