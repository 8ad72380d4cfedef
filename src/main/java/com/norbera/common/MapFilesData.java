package com.norbera.common;

import android.database.Cursor;

/**
 * One map file: the name shown in the map spinner and the path of the map image.
 */
public class MapFilesData extends TableData
{
	private String[]	vals = new String [] {
												"confid",
												"mapid",
												"name",
												"path",
												"position"
											};
	
	private String[]	listVals = new String [] {
	};
	
	public MapFilesData()
	{
	}
	
	@Override
	public boolean Init(Cursor cursor)
	{
		InitHelper(cursor,vals,listVals);
		String id = tableMap.get("mapid");
		// A row is accepted only when it has a non-empty mapid.
		return id != null && !id.equals("");
	}
	
	String GetMapName()
	{
		return GetVal("name");
	}
	
	String GetMapPath()
	{
		return GetVal("path");
	}
}
