package com.norbera.common;

import java.util.ArrayList;

/**
 * The agenda (sessions) table, with its index tables for metaid1-3, speakers (personid), media and org links.
 * Rows are ordered by date, start and session number; "parent" is "" for main sessions.
 */
public class AgendaTable extends NorbeRaTable
{
	private ArrayList<String> dayList = null;	// cached distinct dates
	
	AgendaTable(NorbeRaDatabase pepd, String tblName)
	{
		super(pepd, tblName);
		
		tablePrimaryKey = "agendaid";
		tableOrderField = "date";
		// Must be set before the loop below, which pre-creates that many AgendaData entries.
		maxRowsToStore = 50;
		
		// Added first, so the main table is index 0; GetIndexList treats index 0 as "field has no
		// index table".
		AddTable("agenda", "agendaid");
		AddTable("agenda_metadata1_index", "metaid1");
		AddTable("agenda_metadata2_index", "metaid2");
		AddTable("agenda_metadata3_index", "metaid3");
		AddTable("agenda_person_index", "personid");
		AddTable("agenda_media_index", "mediaid");
		AddTable("agenda_org_index", "orgid");
		
		tablePrioritySearchFieldList.add("title");
		tableSearchFieldList.add("title");
		tableSearchFieldList.add("sessnum");
		tableSearchFieldList.add("location");
		tableSearchFieldList.add("description");
		
		String[] filterable = { "date", "start", "categoryid", "location", "parent", "metaid1", "metaid2", "metaid3" };
		for (String field : filterable)
			filterableFieldList.add(field);
		
		// Entries are created once here; GetItemList fills the existing entries rather than adding
		// new ones.
		for (int idx = 0; idx < maxRowsToStore; idx++)
			tableDataList.add(new AgendaData());
		
		for (int idx = 0; idx < searchMaxRowsToStore; idx++)
			searchTableDataList.add(new AgendaData());
	}
	
	@Override
	protected String[] DefaultOrder()
	{
		return new String[] { "date", "start", "sessnum" };
	}
	
	// a full row also counts the session's subsessions
	@Override
	protected String FullColumns()
	{
		// Correlated count of rows in the same conference whose parent is this session, read back
		// by AgendaData.GetNumSubSession. It relies on the main table carrying the alias a.
		return super.FullColumns() + ", (SELECT count(*) FROM agenda s WHERE s.confid = a.confid AND s.parent = a.agendaid) AS numsubsession";
	}
	
	@Override
	public void Init(NorbeRaDatabase pepd)
	{
		super.Init(pepd);
		// The cached dates belong to the previous database, so they are dropped.
		dayList = null;
	}
	
	@Override
	public void ClearCachedResults()
	{
		super.ClearCachedResults();
		dayList = null;
	}
	
	// -------------------------------------------------------------------------
	// days
	
	private ArrayList<String> GetDayList()
	{
		// An empty cached list is queried again on each call, so a conference with no dates runs
		// the query every time.
		if (dayList == null || dayList.size() == 0)
		{
			ArrayList<String> list = new ArrayList<String>();
			Query q = new Query();
			q.Arg("SELECT DISTINCT a.date FROM agenda a WHERE a.confid = ?", Confid());
			// Null and empty dates are left out so every day index maps to a real date; yyyy-MM-dd
			// text sorts in date order.
			q.Add(" AND a.date IS NOT NULL AND a.date != '' ORDER BY a.date");
			GetList(q, list);
			dayList = list;
		}
		return dayList;
	}
	
	int GetNumDays()
	{
		return GetDayList().size();
	}
	
	// yyyy-MM-dd of day idx, "" outside the days
	String GetDayDate(int idx)
	{
		ArrayList<String> list = GetDayList();
		return (idx >= 0 && idx < list.size()) ? list.get(idx) : "";
	}
	
	// -------------------------------------------------------------------------
	// rows
	
	// full row with its links, or only the agenda columns
	boolean GetTableData(String id, AgendaData agendaData, boolean full)
	{
		return full ? GetTableData(id, agendaData) : GetTableDataMainOnly(id, agendaData);
	}
	
	/**
	 * Fills the existing entries of list with the subsessions of parentId (under the current selectors), ordered by
	 * start then secondaryOrder; returns their number.
	 */
	int GetSubSessionList(String parentId, String secondaryOrder, ArrayList<TableData> list)
	{
		Query q = Select(FullColumns());
		q.Arg(" AND a.parent = ?", parentId);
		// The current selectors apply too, so a set category filter also hides subsessions outside
		// it.
		AppendSelectors(q, null, null);
		AppendOrder(q, new String[] { "start", secondaryOrder });
		return GetItemList(q, list);
	}
	
	// values of an index field (e.g. metaid3) for one session
	void GetIndexList(String id, String field, ArrayList<String> list)
	{
		list.clear();
		int tbl = FieldTableIndex(field);
		// A field with no index table leaves the list empty.
		if (tbl == 0)
			return;
		Query q = new Query();
		// field and the table name are joined into the SQL text, so field must be one of the index
		// columns added in the constructor; only the ids are bound.
		q.Arg("SELECT x." + field + " FROM " + tableList.get(tbl) + " x WHERE x.confid = ?", Confid());
		q.Arg(" AND x.agendaid = ?", id);
		GetList(q, list);
	}
	
	/**
	 * Fills list with up to count sessions (from offset start) whose field (e.g. personid) holds value, in the
	 * given order; returns their number.
	 */
	int GetItemFromId(int start, int count, String field, String value, ArrayList<TableData> list, String o1, String o2, String o3)
	{
		Query q = Select(FullColumns());
		AppendFieldMatch(q, field, value);
		AppendOrder(q, new String[] { o1, o2, o3 });
		// e.g. start 20, count 10 gives rows 21 to 30 of the ordered result.
		q.Add(" LIMIT " + count + " OFFSET " + start);
		return GetItemList(q, list);
	}
	
	int GetItemFromId(int start, int count, String field, String value, ArrayList<TableData> list)
	{
		String[] order = DefaultOrder();
		// date, start, sessnum.
		return GetItemFromId(start, count, field, value, list, order[0], order[1], order[2]);
	}
	
	// -------------------------------------------------------------------------
	// time searches (the where-in list always applies)
	
	// sessions of date overlapping [start, stop]
	private Query ConcurrentQuery(String cols, String date, String start, String stop, boolean useSelectors)
	{
		Query q = Select(cols);
		q.Arg(" AND a.date = ?", date);
		// Strict overlap: for 10:00-11:00, a 09:00-10:00 or an 11:00-12:00 session is not
		// concurrent. Times compare as text, so all must share one zero-padded HH:mm[:ss] form.
		q.Arg(" AND a.start < ?", stop);
		q.Arg(" AND a.stop > ?", start);
		if (useSelectors)
			AppendSelectors(q, null, null);
		AppendWhereIn(q);
		return q;
	}
	
	int SearchConcurrentTimeCount(String date, String start, String stop, boolean useSelectors)
	{
		return Count(ConcurrentQuery("count(*)", date, start, stop, useSelectors));
	}
	
	// fills the existing entries of list with the sessions overlapping [start, stop] on date
	int SearchConcurrentTime(String date, String start, String stop, ArrayList<TableData> list, boolean useSelectors)
	{
		Query q = ConcurrentQuery(FullColumns(), date, start, stop, useSelectors);
		AppendOrder(q);
		return GetItemList(q, list);
	}
	
	// ids of the sessions of date overlapping [start, stop], ordered by o1, o2, o3
	int SearchDateTimeIds(String date, String start, String stop, String o1, String o2, String o3, ArrayList<String> list, boolean useSelectors)
	{
		Query q = ConcurrentQuery("a.agendaid", date, start, stop, useSelectors);
		AppendOrder(q, new String[] { o1, o2, o3 });
		return GetList(q, list);
	}
	
	// ids of the sessions of date starting in [start, stop), ordered by o1, o2, o3
	int SearchTimeIds(String date, String start, String stop, String o1, String o2, String o3, ArrayList<String> list, boolean useSelectors)
	{
		Query q = Select("a.agendaid");
		q.Arg(" AND a.date = ?", date);
		// Half-open block: a session starting exactly at stop belongs to the next block, never to
		// both.
		q.Arg(" AND a.start >= ?", start);
		q.Arg(" AND a.start < ?", stop);
		if (useSelectors)
			AppendSelectors(q, null, null);
		AppendWhereIn(q);
		AppendOrder(q, new String[] { o1, o2, o3 });
		return GetList(q, list);
	}
	
	int SearchTimeIds(String date, String start, String stop, String o1, ArrayList<String> list, boolean useSelectors)
	{
		return SearchTimeIds(date, start, stop, o1, "", "", list, useSelectors);
	}
	
	/**
	 * Ids under the current selectors and where-in, ordered by o1 with empty o1 values last, then o2, o3.
	 */
	ArrayList<String> GetIdListBlankLast(String o1, String o2, String o3)
	{
		ArrayList<String> list = new ArrayList<String>();
		Query q = Select("a.agendaid");
		AppendSelectors(q, null, null);
		AppendWhereIn(q);
		// The test sorts false (0) before true (1), so rows with o1 set come first; e.g. locations
		// "B", "", "A" give A, B, then the blank one.
		q.Add(" ORDER BY (" + Col(o1) + " IS NULL OR " + Col(o1) + " = '')");
		q.Add(", " + Col(o1) + ", " + Col(o2) + ", " + Col(o3));
		GetList(q, list);
		return list;
	}
}
