/*
 * Holds one exhibitor row, read from a cursor into the named columns plus the list-valued "booth"
 * column. It reports its location with a fixed precedence: locations set with SetLoc first, then
 * the booth list read with the row, then the plain location column. Init clears any locations set
 * earlier, so SetLoc has to follow each Init.
 */
package com.norbera.common;

import android.database.Cursor;
import android.text.TextUtils;

import java.util.ArrayList;

/**
 * One exhibitor. Its locations are its booths (from the booth index, or as set with SetLoc), else its location
 * column.
 */
public class ExhibitorData extends TableData
{
	private String[]	vals = new String [] {
												"confid",
												"exhibitorid",
												"title",
												"description",
												"location",
												"image",
												"type",
												"metaid1",
												"metaid2",
												"metaid3",
												"metaid4"
											};
	
	private String[]	listVals = new String [] {
												"booth"
											};
	
	private ArrayList<String> locList = new ArrayList<String>();
	
	public ExhibitorData()
	{
	}
	
	@Override
	public boolean Init(Cursor cursor)
	{
		InitHelper(cursor,vals,listVals);
		locList.clear();
		// A row with an empty exhibitorid counts as not loaded, which callers see as a false
		// return.
		return !GetId().equals("");
	}
	
	String GetId()
	{
		return GetVal("exhibitorid");
	}
	
	String GetTitle()
	{
		return GetVal("title");
	}
	
	String GetImg()
	{
		return GetVal("image");
	}
	
	void SetLoc(ArrayList<String> list)
	{
		locList = new ArrayList<String>(list);
	}
	
	// locations joined with ", "
	String GetLoc()
	{
		if (locList.size() > 0)
			return TextUtils.join(", ", locList);
		// Reached only when SetLoc gave no locations. An empty list from SetLoc falls through here
		// too, so an exhibitor without booth-index rows still shows its row's booths or its
		// location column.
		ArrayList<String> booths = tableListMap.get("booth");
		if (booths != null && booths.size() > 0)
			return TextUtils.join(", ", booths);
		return GetVal("location");
	}
}
