package com.norbera.common;

import android.widget.AlphabetIndexer;

import java.util.ArrayList;

/**
 * The user table of the event network (held by UserProfile): attendees ordered by name in Unicode collation, with
 * an A-Z indexer over the same order. The user's own id, when set, is left out of the list.
 */
public class UserTable extends NorbeRaTable
{
	private String myId = "";
	
	public UserTable(NorbeRaDatabase pepd, String tblName)
	{
		super(pepd, tblName);
		
		// Rows are keyed by userid and ordered by name.
		tablePrimaryKey = "userid";
		tableOrderField = "name";
		tableSearchFieldList.add("name");
		
		AddTable(tblName, "userid");
	}
	
	void SetMyId(String id)
	{
		// Null becomes "", which turns off the exclusion of the own id.
		myId = (id == null) ? "" : id;
	}
	
	// main row of id in event confid
	boolean GetTableDataMainOnly(String confid, String id, UserData userData)
	{
		// A null id returns false without running a query.
		if (id == null)
			return false;
		Query q = new Query();
		q.Add("SELECT " + MainOnlyColumns() + " FROM " + tableList.get(0) + " a");
		q.Arg(" WHERE a.confid = ?", confid);
		q.Arg(" AND a.userid = ?", id);
		return GetItem(q, userData);
	}
	
	// ids (and the first order field) of event confid under the where-in, ordered by fields in Unicode collation
	private Query UserListQuery(String confid, ArrayList<String> fields)
	{
		Query q = new Query();
		// Only the first of fields is selected; the others only sort.
		q.Add("SELECT a.userid, a." + fields.get(0) + " FROM " + tableList.get(0) + " a");
		q.Arg(" WHERE a.confid = ?", confid);
		if (!myId.equals(""))
			q.Arg(" AND a.userid != ?", myId);
		AppendWhereIn(q);
		String order = "";
		for (String field : fields)
			order += (order.equals("") ? " ORDER BY " : ", ") + "a." + field + " COLLATE UNICODE";
		q.Add(order);
		return q;
	}
	
	private ArrayList<String> NameFields()
	{
		ArrayList<String> fields = new ArrayList<String>();
		fields.add("name");
		return fields;
	}
	
	// A-Z sections over the names of the list
	AlphabetIndexer GetAlphabetIndexer(String confid)
	{
		// Built on the same query as the id list, so section positions match list positions.
		return AlphabetIndexerFor(UserListQuery(confid, NameFields()));
	}
	
	// ids of event confid ordered by fields (Unicode collation)
	int GetIdListCollateUnicode(String confid, ArrayList<String> fields, ArrayList<String> idList)
	{
		// Cleared first, so the returned size equals the count of this query.
		idList.clear();
		int num = ListHandleCount(UserListQuery(confid, fields));
		for (int pos = 0; pos < num; pos++)
			idList.add(ListHandleItem(pos));
		return idList.size();
	}
}
