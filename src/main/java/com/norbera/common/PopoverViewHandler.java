package com.norbera.common;

/**
 * Handler of a PopoverView row tap: name of the row and its new state; returns true when handled.
 */
public interface PopoverViewHandler
{
	/**
	 * state is the opposite of the row's current state. Returning true hides the popover.
	 */
	boolean PopoverButtonPress(String name, boolean state);
}
