package com.norbera.common;

import android.database.Cursor;

/**
 * A media table (media, mediaext or custom) with its metadata1-3 index tables. Rows are read by MediaData in a
 * fixed column order; the list handle gives the media ids under the current selectors (e.g. mediatype).
 */
public class MediaTable extends NorbeRaTable
{
	// MediaData.Init's column order (0-16), metaid1-3 follow at 17-19
	private static final String MEDIA_COLUMNS = "a.confid, a.mediaid, a.name, a.starttime, a.endtime, a.description, "
			+ "a.mediatype, a.mediaurl, a.mediaimg, a.mediaicon, a.position, a.active, a.color, a.width, a.height, "
			+ "a.edited, a.added";
	
	MediaTable(NorbeRaDatabase pepd, String tblName)
	{
		super(pepd, tblName);
		
		tablePrimaryKey = "mediaid";
		tableOrderField = "position";
		maxRowsToStore = 50;
		
		AddTable(tblName, "mediaid");
		// The index tables are added in the order 1-3, which FullColumns relies on to place
		// metaid1-3 at columns 17-19.
		AddTable(tblName + "_metadata1_index", "metaid1");
		AddTable(tblName + "_metadata2_index", "metaid2");
		AddTable(tblName + "_metadata3_index", "metaid3");
		
		tablePrioritySearchFieldList.add("name");
		tableSearchFieldList.add("name");
		tableSearchFieldList.add("description");
		
		String[] filterable = { "mediatype", "metaid1", "metaid2", "metaid3" };
		for (String field : filterable)
			filterableFieldList.add(field);
		
		// Both row pools are filled with MediaData so the reads have a MediaData object for each
		// row.
		for (int idx = 0; idx < maxRowsToStore; idx++)
			tableDataList.add(new MediaData());
		
		for (int idx = 0; idx < searchMaxRowsToStore; idx++)
			searchTableDataList.add(new MediaData());
	}
	
	@Override
	protected String[] DefaultOrder()
	{
		return new String[] { "position", "name" };
	}
	
	@Override
	protected String FullColumns()
	{
		String cols = MEDIA_COLUMNS;
		// idx starts at 1 to skip the main table; each index table adds one column after the media
		// columns.
		for (int idx = 1; idx < tableList.size(); idx++)
			cols += ", " + IndexColumn(idx);
		return cols;
	}
	
	@Override
	protected String MainOnlyColumns()
	{
		// Without the index tables the metaid columns are blank literals, so the column count and
		// order still match FullColumns.
		return MEDIA_COLUMNS + ", '' AS metaid1, '' AS metaid2, '' AS metaid3";
	}
	
	// id, name, endtime, url and metaid3 only
	boolean GetTableDataOnlyNameAndMeta3(String id, MediaData mediaData)
	{
		if (id == null || epDatabase == null)
			return false;
		// IndexColumn(3) is metaid3, which is read back below as column 4.
		Query q = Select("a.mediaid, a.name, a.endtime, a.mediaurl, " + IndexColumn(3));
		q.Arg(" AND a.mediaid = ?", id);
		Cursor curs = epDatabase.GetCursor(q.Sql(), q.Args());
		boolean found = false;
		if (curs != null)
		{
			if (curs.moveToFirst())
			{
				mediaData.Init(curs.getString(0), curs.getString(1), curs.getString(2), curs.getString(3), curs.getString(4));
				found = true;
			}
			// The cursor is closed whether or not a row was found.
			curs.close();
		}
		return found;
	}
	
	// number of media ids under the current selectors (builds the list handle)
	int GetMediaListCount()
	{
		return ListHandleCount(ListQuery("", DefaultOrder()));
	}
	
	// media id at pos of the list handle
	String GetMediaListItem(int pos)
	{
		return ListHandleItem(pos);
	}
}
