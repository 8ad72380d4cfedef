package com.norbera.common;

import android.database.Cursor;

import java.util.ArrayList;

/**
 * One speaker (or member): names, title, organisation, image, links, biography and the ids of the speaker's media.
 */
public class SpeakerData extends TableData
{
	private String[]	vals = new String [] {
												"confid",
												"personid",
												"firstname",
												"lastname",
												"title",
												"org",
												"image",
												"url",
												"email",
												"description",
												"metaid1",
												"metaid2"
											};
	
	private String[]	listVals = new String [] {
												"mediaid"
											};
	
	public SpeakerData()
	{
	}
	
	@Override
	public boolean Init(Cursor cursor)
	{
		InitHelper(cursor,vals,listVals);
		// Init succeeds only when the row has a personid; GetVal turns a missing or NULL id into
		// "", so Init returns false for it.
		return !GetId().equals("");
	}
	
	String GetId()
	{
		return GetVal("personid");
	}
	
	String GetFirstName()
	{
		return GetVal("firstname");
	}
	
	String GetLastName()
	{
		return GetVal("lastname");
	}
	
	// display name: first and last name
	String GetName()
	{
		// trim drops the joining space when one name is empty, e.g. first "" and last "X" gives
		// "X", not " X".
		return (GetFirstName() + " " + GetLastName()).trim();
	}
	
	String GetTitle()
	{
		return GetVal("title");
	}
	
	String GetOrg()
	{
		return GetVal("org");
	}
	
	// image file name or url
	String GetImage()
	{
		return GetVal("image");
	}
	
	String GetURL()
	{
		return GetVal("url");
	}
	
	String GetEmail()
	{
		return GetVal("email");
	}
	
	String GetDescription()
	{
		return GetVal("description");
	}
	
	// media ids as an SQL IN body ('a','b')
	String GetMedia()
	{
		ArrayList<String> list = tableListMap.get("mediaid");
		// A row without a mediaid entry still gives a quoted list over no ids, not a null failure.
		return NorbeRaTable.QuoteIds(list == null ? new ArrayList<String>() : list);
	}
}
