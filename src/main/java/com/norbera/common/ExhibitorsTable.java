/*
 * Sets up the generic table for exhibitors: primary key, order field, the index tables with their
 * key columns, and the search and filter fields. It also preallocates reusable ExhibitorData rows
 * for normal and search results. Two queries add exhibitor-specific lookups built with the base
 * class's Query helpers.
 */
package com.norbera.common;

import java.util.ArrayList;

/**
 * The exhibitors table with its metadata1-4 index tables and the booth index (an exhibitor's locations).
 */
public class ExhibitorsTable extends NorbeRaTable
{
	ExhibitorsTable(NorbeRaDatabase pepd, String tblName)
	{
		super(pepd, tblName);
		
		tablePrimaryKey = "exhibitorid";
		tableOrderField = "title";
		maxRowsToStore = 50;
		
		AddTable("exhibitors", "exhibitorid");
		AddTable("exhibitors_metadata1_index", "metaid1");
		AddTable("exhibitors_metadata2_index", "metaid2");
		AddTable("exhibitors_metadata3_index", "metaid3");
		AddTable("exhibitors_metadata4_index", "metaid4");
		AddTable("exhibitors_booth_index", "booth");
		
		tablePrioritySearchFieldList.add("title");
		tableSearchFieldList.add("title");
		tableSearchFieldList.add("location");
		tableSearchFieldList.add("description");
		
		String[] filterable = { "type", "metaid1", "metaid2", "metaid3", "metaid4" };
		for (String field : filterable)
			filterableFieldList.add(field);
		
		// Preallocates maxRowsToStore (50) rows; the search list is sized by the base class's
		// searchMaxRowsToStore.
		for (int idx = 0; idx < maxRowsToStore; idx++)
			tableDataList.add(new ExhibitorData());
		
		for (int idx = 0; idx < searchMaxRowsToStore; idx++)
			searchTableDataList.add(new ExhibitorData());
	}
	
	// booths of one exhibitor
	void GetLocationsFromId(String id, ArrayList<String> list)
	{
		// The list is cleared first, so an exhibitor without booth rows yields an empty list.
		// Results are scoped to the current confid and sorted by booth.
		list.clear();
		Query q = new Query();
		q.Arg("SELECT x.booth FROM exhibitors_booth_index x WHERE x.confid = ?", Confid());
		q.Arg(" AND x.exhibitorid = ?", id);
		q.Add(" ORDER BY x.booth");
		GetList(q, list);
	}
	
	// ids under the current selectors and where-in, ordered by UPPER(field)
	ArrayList<String> GetUpperIdList(String field)
	{
		ArrayList<String> list = new ArrayList<String>();
		Query q = Select("a.exhibitorid");
		AppendSelectors(q, null, null);
		AppendWhereIn(q);
		// Sorting on UPPER makes the order case-insensitive, so "acme" comes before "Beta" instead
		// of after it.
		q.Add(" ORDER BY UPPER(" + Col(field) + ")");
		GetList(q, list);
		return list;
	}
}
