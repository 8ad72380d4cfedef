/*
 * Queries the timeblock table for the current conference: ids for a date, the earliest start time
 * on a date, and a single row by id.
 */
package com.norbera.common;

import java.util.ArrayList;

public class TimeBlockTable extends NorbeRaTable
{
	TimeBlockTable(NorbeRaDatabase pepd,String tblName)
	{
		super(pepd,tblName);
		
		tablePrimaryKey = "timeblockid"; 
		tableOrderField = "starttime";
		
		// Both row lists are pre-filled with empty records: 50 for normal results and
		// searchMaxRowsToStore for search.
		maxRowsToStore = 50;
		
		AddTable("timeblock");
		AddTable("timeblock_category_index");

		tablePrimaryDataFieldList.add("timeblockid");
		tableAlternateNameFieldList.add("");
		tableOrderByFieldList.add("");

		tablePrimaryDataFieldList.add("category");
		tableAlternateNameFieldList.add("");
		tableOrderByFieldList.add("");
		
		for (int idx=0;idx<maxRowsToStore;idx++)
			tableDataList.add(new UserData());
			
		for (int idx=0;idx<searchMaxRowsToStore;idx++)
			searchTableDataList.add(new UserData());      
	}

	//
	// escapes single quotes for use inside an SQL string literal
	//
	
	private static String EscapeSql(String value)
	{
		// Doubles each single quote so the value stays inside the quoted literal, e.g. O'Neil
		// becomes O''Neil; null passes through unchanged.
		return value == null ? null : value.replace("'", "''");
	}

	//
	// returns the IDs for the time blocks based on the date
	//
	
	int GetIdsWithDate(String date, ArrayList<String> idList)
	{
		int count = 0;
		
		String[] sqlStatement = new String[1];
		sqlStatement[0] = "";

		SelectId(tablePrimaryKey,sqlStatement);
		FromSelected(sqlStatement);
		
	    sqlStatement[0] += " WHERE a.confid='";
	    sqlStatement[0] += ApplicationData.GetCurrentConfid(null);
	    sqlStatement[0] += "' ";
	    
	    // An empty date skips the date filter and returns ids for every date of the conference;
	    // date must not be null.
	    if (!date.equals(""))
	    {
	    	sqlStatement[0] += "AND a.date='";
	    	sqlStatement[0] += EscapeSql(date);
	    	sqlStatement[0] += "' ";
		}
	    
	    OrderBy(sqlStatement);

		epDatabase.GetList(sqlStatement[0],idList);

		count = idList.size();
		
		return(count);
	}
	
	
	String GetFirstStartTime(String date)
	{
		String startTime = "";
		
		String sqlStatement = ""; 
		
		sqlStatement += "SELECT a.starttime ";
		sqlStatement += "FROM timeblock a ";
	    sqlStatement += "WHERE a.confid='" +  ApplicationData.GetCurrentConfid(null) + "' AND a.date='" + EscapeSql(date) + "' ";
	    // Sorting ascending with LIMIT 1 returns the smallest starttime for that date.
	    sqlStatement += "ORDER BY a.starttime ASC ";
	    sqlStatement += "LIMIT 1";
	    
		startTime = epDatabase.GetValue(sqlStatement);
		
		return(startTime);
	}
	
	boolean GetTableDataMainOnly(String confid, String dataId, TableData tableData)
	{
		boolean retval = false; 
		
		String sqlStatement;
		
		// With a null id or no database this returns false without querying; otherwise the
		// conference filter is appended to the id query.
		if (dataId != null && epDatabase != null)
		{
			
			sqlStatement = BuildQueryForIdMainOnly(dataId);
			sqlStatement += " AND a.confid = '" + EscapeSql(confid) + "'";
			retval = epDatabase.GetItem(sqlStatement,tableData);
		}
		
		return(retval);
	}
	
	@Override
	public int GetIds(ArrayList<String> list)
	{
		// Returns 0 and leaves the list unchanged.
		return 0;
	}
}
