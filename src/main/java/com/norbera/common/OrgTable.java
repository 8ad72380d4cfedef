package com.norbera.common;

/**
 * The org table: organisations linked to sessions (AgendaData.GetOrg).
 */
public class OrgTable extends NorbeRaTable
{
	OrgTable(NorbeRaDatabase pepd, String tblName)
	{
		super(pepd, tblName);
		
		tablePrimaryKey = "orgid";
		tableOrderField = "title";
		
		AddTable("org", "orgid");
		
		// One empty OrgData per search row, searchMaxRowsToStore in all.
		for (int idx = 0; idx < searchMaxRowsToStore; idx++)
			searchTableDataList.add(new OrgData());
	}
}
