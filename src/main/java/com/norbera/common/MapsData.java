/*
 * Holds one row of the maps table (confid, location, mapid) read through InitHelper; Init reports
 * success only when the location column is non-empty.
 */
package com.norbera.common;

import android.database.Cursor;

/**
 * The map entry of one location.
 */
public class MapsData extends TableData
{
	private String[]	vals = new String [] {
												"confid",
												"location",
												"mapid"
											};
	
	private String[]	listVals = new String [] {
	};
	
	public MapsData()
	{
	}
	
	@Override
	public boolean Init(Cursor cursor)
	{
		InitHelper(cursor,vals,listVals);
		String location = tableMap.get("location");
		return location != null && !location.equals("");
	}
}
