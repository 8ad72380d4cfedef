package com.norbera.common;

/**
 * Download progress of a NetworkFile (percent of the file written to filePath).
 */
public interface NetworkFileHandler
{
	/**
	 * Called only when the length is known and the whole-number percent has changed.
	 */
	public void NetworkFileProgressUpdate(String filePath, int progress);
}
