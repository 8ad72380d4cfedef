package com.norbera.common;

import android.widget.AlphabetIndexer;

/**
 * The speakers table (and, through MembersTable, members) with its metadata1-2 and media index tables. The list
 * handle holds the ids ordered by last then first name, with an A-Z indexer on the last name.
 */
public class SpeakerTable extends NorbeRaTable
{
	SpeakerTable(NorbeRaDatabase pepd, String tblName)
	{
		super(pepd, tblName);
		
		tablePrimaryKey = "personid";
		tableOrderField = "lastname";
		// This also sets how many SpeakerData rows the first loop below adds to tableDataList.
		maxRowsToStore = 50;
		
		AddTable(tblName, "personid");
		AddTable(tblName + "_metadata1_index", "metaid1");
		AddTable(tblName + "_metadata2_index", "metaid2");
		AddTable(tblName + "_media_index", "mediaid");
		
		tablePrioritySearchFieldList.add("lastname");
		tablePrioritySearchFieldList.add("firstname");
		tableSearchFieldList.add("lastname");
		tableSearchFieldList.add("firstname");
		tableSearchFieldList.add("org");
		tableSearchFieldList.add("title");
		tableSearchFieldList.add("description");
		
		filterableFieldList.add("metaid1");
		filterableFieldList.add("metaid2");
		
		// One SpeakerData is added per row to store, so these counts follow maxRowsToStore and
		// searchMaxRowsToStore.
		for (int idx = 0; idx < maxRowsToStore; idx++)
			tableDataList.add(new SpeakerData());
		
		for (int idx = 0; idx < searchMaxRowsToStore; idx++)
			searchTableDataList.add(new SpeakerData());
	}
	
	@Override
	protected String[] DefaultOrder()
	{
		// Rows sort by last name, with first name breaking ties; the list query and the indexer
		// share this order.
		return new String[] { "lastname", "firstname" };
	}
	
	// the list query: ids and last names
	private Query SpeakerListQuery()
	{
		// The indexer sections come from a.lastname, so the list must be sorted on it for sections
		// to match positions.
		return ListQuery("a.lastname", DefaultOrder());
	}
	
	// number of speakers under the current selectors and where-in (builds the list handle)
	int GetSpeakerListCount()
	{
		return ListHandleCount(SpeakerListQuery());
	}
	
	// speaker id at pos of the list handle
	String GetSpeakerListItem(int pos)
	{
		return ListHandleItem(pos);
	}
	
	// A-Z sections over the last names of the list
	AlphabetIndexer GetAlphabetIndexer()
	{
		return AlphabetIndexerFor(SpeakerListQuery());
	}
}
