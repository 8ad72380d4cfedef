package com.norbera.common;

/**
 * One row of the custom table (media layout).
 */
public class CustomData extends MediaData
{
	public CustomData()
	{
		// This class adds nothing to MediaData; the type only names the custom table's rows.
		super();
	}
}
