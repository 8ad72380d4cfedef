package com.norbera.common;

import android.database.Cursor;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * One row of a NorbeRaTable. Subclasses name their columns; InitHelper maps a cursor row into tableMap (and the
 * list-valued columns, split on ",", into tableListMap).
 */
public abstract class TableData
{
	/**
	 * The map keeps insertion order, so GetFieldList and GetValList follow the order of vals for
	 * the columns present.
	 */
	protected Map<String,String> tableMap = new LinkedHashMap<String,String>();
	protected Map<String,ArrayList<String>> tableListMap = new HashMap<String,ArrayList<String>>();

	public abstract boolean Init(Cursor cursor);

	//
	// map column names & values into hashmap & arraylist of hashmap
	//
	
	protected void InitHelper(Cursor cursor, String[] vals, String[] listVals)
	{
		// Clearing first keeps the previous row's values out when a column is missing from this
		// cursor.
		tableMap.clear();
		tableListMap.clear();
		
		for (String name : vals)
		{
			int col = cursor.getColumnIndex(name);
			if (col >= 0)
				tableMap.put(name, cursor.getString(col));
		}
		
		for (String name : listVals)
		{
			int col = cursor.getColumnIndex(name);
			ArrayList<String> list = new ArrayList<String>();
			if (col >= 0)
			{
				String val = cursor.getString(col);
				// A NULL or "" value gives an empty list, not a list holding "".
				if (val != null && !val.equals(""))
					list.addAll(Arrays.asList(val.split(",")));
			}
			// Every list column gets an entry even when the cursor lacks it, so tableListMap.get
			// on those names is non-null after InitHelper.
			tableListMap.put(name, list);
		}
	}
	
	protected void CopyHelper(TableData dest, String[] vals, String[] listVals)
	{
		dest.tableMap.clear();
		dest.tableListMap.clear();
		
		for (String name : vals)
		{
			if (tableMap.containsKey(name))
				dest.tableMap.put(name, tableMap.get(name));
		}
		
		for (String name : listVals)
		{
			if (tableListMap.containsKey(name))
				dest.tableListMap.put(name, new ArrayList<String>(tableListMap.get(name)));
		}
	}
	
	// value of a column, "" when absent or NULL
	protected String GetVal(String name)
	{
		String val = tableMap.get(name);
		return (val == null) ? "" : val;
	}
	
	// column names of this row, in the order of GetValList
	public ArrayList<String> GetFieldList()
	{
		return new ArrayList<String>(tableMap.keySet());
	}
	
	// column values of this row, in the order of GetFieldList
	public ArrayList<String> GetValList()
	{
		ArrayList<String> list = new ArrayList<String>();
		for (String val : tableMap.values())
			list.add(val == null ? "" : val);
		return list;
	}
}
