package com.norbera.common;

/**
 * The mapfiles table: the event's map images, ordered by position.
 */
public class MapFilesTable extends NorbeRaTable
{
	MapFilesTable(NorbeRaDatabase pepd, String tblName)
	{
		super(pepd, tblName);
		
		// Rows are fetched by mapid and listed in position order.
		tablePrimaryKey = "mapid";
		tableOrderField = "position";
		
		AddTable("mapfiles", "mapid");
	}
}
