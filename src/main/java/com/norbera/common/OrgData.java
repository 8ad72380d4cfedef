/*
 * Holds one org row read from a cursor: five named columns and no list columns, with getters that
 * read by column name.
 */
package com.norbera.common;

import android.database.Cursor;

/**
 * One organisation (exhibitor company) linked to sessions.
 */
public class OrgData extends TableData
{
	private String[]	vals = new String [] {
												"confid",
												"orgid",
												"title",
												"image",
												"location"
											};
	
	private String[]	listVals = new String [] {
	};
	
	public OrgData()
	{
	}
	
	@Override
	public boolean Init(Cursor cursor)
	{
		InitHelper(cursor,vals,listVals);
		// A row counts as loaded only when its orgid is not empty.
		return !GetId().equals("");
	}
	
	String GetId()
	{
		return GetVal("orgid");
	}
	
	String GetTitle()
	{
		return GetVal("title");
	}
	
	String GetImage()
	{
		return GetVal("image");
	}
	
	String GetLocation()
	{
		return GetVal("location");
	}
}
