/*
 * Holds one time block row as a map from column name to value, filled from a database cursor and
 * read through typed getters.
 */
package com.norbera.common;

import android.database.Cursor;

public class TimeBlockData extends TableData
{
	/**
	 * Column names InitHelper copies from the cursor into tableMap; listVals is empty, so no
	 * list-valued columns are read.
	 */
	private String[]	vals = new String [] {
												"confid",
												"timeblockid",
												"name",
												"type", 
												"starttime", 
												"endtime", 
												"date",
												"colpos",
												"numcol",
												"edited",
												"active",
												"color",
												"subtitle",	
												"category"
											};
	
	private String[]	listVals = new String [] {
	};
	
	public TimeBlockData copy()
	{
		TimeBlockData tmpTimeBlockData = new TimeBlockData();
		
		CopyHelper(tmpTimeBlockData,vals,listVals);
		
		return(tmpTimeBlockData);
	}

	@Override
	public boolean Init(Cursor cursor)
	{
		boolean retval = false;

		//map column names & values into hashmap & arraylist of hashmap 
		InitHelper(cursor,vals,listVals);

		// A row counts as loaded only when it has a non-empty timeblockid.
		if ( (GetId() != null) && !GetId().equals("") )
			retval = true;
		
		return(retval);
	}
	
	String GetId()
	{
		return(tableMap.get("timeblockid"));
	}
	
	String GetName()
	{
		return(tableMap.get("name"));
	}
	
	String GetDate()
	{
		return(tableMap.get("date"));
	}
	
	String GetStart()
	{
		return(tableMap.get("starttime"));
	}
	
	String GetEnd()
	{
		return(tableMap.get("endtime"));
	}
	
	Integer GetColPos()
	{
		// Integer.parseInt throws NumberFormatException when colpos is missing or not numeric;
		// numcol behaves the same way.
		return(Integer.parseInt(tableMap.get("colpos")));
	}
	Integer GetNumCol()
	{
		return(Integer.parseInt(tableMap.get("numcol")));
	}
	int GetNumCategories()
	{
		return(GetCategoryList().length);
	}
	String[] GetCategoryList()
	{
		// A comma-separated category such as "a,b" gives two entries. With no category the array
		// holds one null entry, so GetNumCategories reports 1.
		return tableMap != null && tableMap.get("category") != null?tableMap.get("category").split(","):new String[1];
	}

	
	String Print()
	{
		String retval = 
		GetId() 	+ 
		"," + GetName() + 
		"," + GetDate() +
		"," + GetStart() + 
		"," + GetEnd() +
		"," + GetColPos() +
		"," + GetNumCol() + 
		",'" + tableMap.get("category") + 
		"'"
		;

		return(retval);
	}

}
