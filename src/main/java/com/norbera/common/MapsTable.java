package com.norbera.common;

/**
 * The maps table, keyed by location name: a row means the location is on a map.
 */
public class MapsTable extends NorbeRaTable
{
	MapsTable(NorbeRaDatabase pepd, String tblName)
	{
		super(pepd, tblName);
		
		// Rows are fetched by location name and listed in that order.
		tablePrimaryKey = "location";
		tableOrderField = "location";
		
		AddTable("maps", "location");
	}
}
