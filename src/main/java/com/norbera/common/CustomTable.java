package com.norbera.common;

/**
 * The custom table: custom content items in the media layout.
 */
public class CustomTable extends MediaTable
{
	CustomTable(NorbeRaDatabase pepd, String tblName)
	{
		// This table uses MediaTable's layout unchanged under the given table name.
		super(pepd, tblName);
	}
}
