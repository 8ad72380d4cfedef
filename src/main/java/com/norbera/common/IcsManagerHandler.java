package com.norbera.common;

/**
 * Told when a remote schedule update has finished; changed is true when the local schedule changed.
 */
public interface IcsManagerHandler
{
	/**
	 * Called when an update ends; false means the local schedule was left unchanged.
	 */
	public void IcsManagerUpdated(boolean changed);
}
