package com.norbera.common;

/**
 * Told when the JournalManager's journal data is ready or could not be loaded.
 */
public interface JournalManagerHandler
{
	/**
	 * Called when the journal data has loaded and can be read.
	 */
	public void JournalManagerUpdate();

	public void JournalManagerUpdateFailed();
}
