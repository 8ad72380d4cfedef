package com.norbera.common;

/**
 * Handler of an event view request: response received or request failed.
 */
public interface DefinesEventViewHandler
{
	/**
	 * Gets the reply text; the failed call gets a message instead.
	 */
	void OnDefinesEventViewUpdate(String response);
	void OnDefinesEventViewUpdateFailed(String message);
}
