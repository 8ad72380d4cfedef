package com.norbera.common;

import android.database.Cursor;

/**
 * One attendee of the event network (user table): names, image and state ("hide" = not visible).
 */
public class UserData extends TableData
{
	/**
	 * Columns read from the cursor; they match the user table that UserProfile.GetTable creates.
	 */
	private String[]	vals = new String [] {
												"confid",
												"userid",
												"name",
												"firstname",
												"lastname",
												"image",
												"state"
											};
	
	private String[]	listVals = new String [] {
	};
	
	public UserData()
	{
	}
	
	@Override
	public boolean Init(Cursor cursor)
	{
		InitHelper(cursor,vals,listVals);
		// A row without a userid counts as not loaded.
		return !GetId().equals("");
	}
	
	String GetId()
	{
		return GetVal("userid");
	}
	
	// first and last name; " " when both are empty
	String GetName()
	{
		return GetFirst() + " " + GetLast();
	}
	
	String GetFirst()
	{
		return GetVal("firstname");
	}
	
	String GetLast()
	{
		return GetVal("lastname");
	}
	
	String GetImage()
	{
		return GetVal("image");
	}
	
	String GetState()
	{
		return GetVal("state");
	}
}
