package com.norbera.common;

import android.database.Cursor;

import java.util.ArrayList;

/**
 * One agenda session. The speaker, media and org links come from the agenda index tables as id lists; GetSpeaker,
 * GetMedia and GetOrg give them as an SQL IN body ('a','b') for the other tables' GetListFromIds.
 */
public class AgendaData extends TableData
{
	/**
	 * Column names passed to InitHelper; each getter below reads one of them by name through
	 * GetVal.
	 */
	private String[]	vals = new String [] {
												"confid",
												"agendaid",
												"title",
												"date",
												"start",
												"stop",
												"location",
												"description",
												"categoryid",
												"parent",
												"sessnum",
												"metaid1",
												"metaid2",
												"metaid3",
												"numsubsession"
											};
	
	/**
	 * Index-table fields, kept as id lists in tableListMap, one list per name.
	 */
	private String[]	listVals = new String [] {
												"personid",
												"mediaid",
												"orgid"
											};
	
	public AgendaData()
	{
	}
	
	@Override
	public boolean Init(Cursor cursor)
	{
		InitHelper(cursor,vals,listVals);
		// A row without an agendaid does not count as a session.
		return !GetId().equals("");
	}
	
	private ArrayList<String> GetList(String name)
	{
		ArrayList<String> list = tableListMap.get(name);
		// A session with no rows in an index table has no list, so an empty one is returned and
		// callers can size it without a null check.
		return (list == null) ? new ArrayList<String>() : list;
	}
	
	String GetId()
	{
		return GetVal("agendaid");
	}
	
	String GetTitle()
	{
		return GetVal("title");
	}
	
	// yyyy-MM-dd
	String GetDate()
	{
		return GetVal("date");
	}
	
	// HH:mm[:ss]
	String GetStart()
	{
		return GetVal("start");
	}
	
	String GetStop()
	{
		return GetVal("stop");
	}
	
	// minutes since midnight
	int GetStartInt()
	{
		// e.g. "09:30" gives 570.
		return EPUtility.GetTimeInMinutesFromTime(GetStart());
	}
	
	int GetStopInt()
	{
		return EPUtility.GetTimeInMinutesFromTime(GetStop());
	}
	
	String GetLocation()
	{
		return GetVal("location");
	}
	
	String GetDesc()
	{
		return GetVal("description");
	}
	
	// category name
	String GetCategory()
	{
		return GetVal("categoryid");
	}
	
	// "" for a main session
	String GetParentId()
	{
		return GetVal("parent");
	}
	
	String GetSessionNum()
	{
		return GetVal("sessnum");
	}
	
	String GetSpeaker()
	{
		return NorbeRaTable.QuoteIds(GetList("personid"));
	}
	
	// one speaker id, "" when the session has fewer speakers
	String GetSpeaker(int idx)
	{
		ArrayList<String> list = GetList("personid");
		return (idx < list.size()) ? list.get(idx) : "";
	}
	
	int GetNumSpeaker()
	{
		return GetList("personid").size();
	}
	
	String GetMedia()
	{
		return NorbeRaTable.QuoteIds(GetList("mediaid"));
	}
	
	int GetNumMedia()
	{
		return GetList("mediaid").size();
	}
	
	String GetOrg()
	{
		return NorbeRaTable.QuoteIds(GetList("orgid"));
	}
	
	int GetNumOrg()
	{
		return GetList("orgid").size();
	}
	
	// number of sessions whose parent is this one
	int GetNumSubSession()
	{
		try
		{
			// Rows read without the count column, or with a non-numeric value, give 0 rather than
			// throwing.
			return Integer.parseInt(GetVal("numsubsession"));
		}
		catch (NumberFormatException e)
		{
			return 0;
		}
	}
}
