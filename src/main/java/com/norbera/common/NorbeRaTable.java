package com.norbera.common;

import android.database.Cursor;
import android.widget.AlphabetIndexer;

import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Base of the course database tables. A table is one main SQL table (alias a) plus secondary index tables
 * registered with AddTable, each holding (confid, <primary key>, <field>). Queries are built from the current
 * selector set (field=value, ";" alternatives, "a##-##b" ranges, "" = empty), the where-in id list and the
 * a.confid of the current event; values always go in as selection arguments.
 */
public abstract class NorbeRaTable
{
	protected NorbeRaDatabase epDatabase;
	protected String tableName;
	protected String tablePrimaryKey = "id";
	protected String tableOrderField = "";
	protected int maxRowsToStore = 0;
	protected int searchMaxRowsToStore = 50;
	
	protected ArrayList<TableData> tableDataList = new ArrayList<TableData>();
	protected ArrayList<TableData> searchTableDataList = new ArrayList<TableData>();
	
	// one entry per registered table: its name, its key/field column, the column naming a field value, the column ordering field values
	protected ArrayList<String> tableList = new ArrayList<String>();
	/**
	 * These are parallel lists and index 0 is the main table. They line up by index only when
	 * every table is added through AddTable(name, field), so the later lookups check the list
	 * sizes.
	 */
	protected ArrayList<String> tablePrimaryDataFieldList = new ArrayList<String>();
	protected ArrayList<String> tableAlternateNameFieldList = new ArrayList<String>();
	protected ArrayList<String> tableOrderByFieldList = new ArrayList<String>();
	
	// search fields; the priority fields are the first ones of the search fields
	protected ArrayList<String> tableSearchFieldList = new ArrayList<String>();
	protected ArrayList<String> tablePrioritySearchFieldList = new ArrayList<String>();
	protected ArrayList<String> filterableFieldList = new ArrayList<String>();
	
	private SelectorSet globalSelectorSet = new SelectorSet();
	private SelectorSet[] overrideSelectorSet = null;
	private boolean useSearchSelector = false;
	private ArrayList<String> whereInList = new ArrayList<String>();
	
	// list handle: the cursor of the last list query, reused while the query stays the same
	private Cursor listHandle = null;
	private String listHandleKey = null;
	// indexer over the list handle (column 1), kept on the current handle
	protected AlphabetIndexer alphaIndexer = null;
	/**
	 * The leading space gives the indexer a first section before A, for values that start with a
	 * space.
	 */
	protected static final String ALPHABET = " ABCDEFGHIJKLMNOPQRSTUVWXYZ";
	
	/**
	 * Matches one single-quoted id with '' standing for a quote, e.g. 'a','O''N' gives a and O'N.
	 */
	private static final Pattern QUOTED_ID = Pattern.compile("'((?:[^']|'')*)'");
	
	/**
	 * SQL text and its selection arguments, built together.
	 */
	protected static class Query
	{
		StringBuilder sql = new StringBuilder();
		ArrayList<String> args = new ArrayList<String>();
		
		Query Add(String text)
		{
			sql.append(text);
			return this;
		}
		
		Query Arg(String text, String arg)
		{
			sql.append(text);
			// A null argument becomes "", so Args() never holds null.
			args.add(arg == null ? "" : arg);
			return this;
		}
		
		String Sql()
		{
			return sql.toString();
		}
		
		String[] Args()
		{
			return args.toArray(new String[args.size()]);
		}
		
		String Key()
		{
			// The key includes the arguments, so the same SQL with other values counts as a
			// different query when deciding whether to reuse the list cursor.
			return sql.toString() + "|" + args.toString();
		}
	}
	
	protected NorbeRaTable(NorbeRaDatabase pepd, String tblName)
	{
		epDatabase = pepd;
		tableName = tblName;
	}
	
	protected void AddTable(String name)
	{
		tableList.add(name);
	}
	
	// registers a table with its key/field column (no alternate name or order column)
	protected void AddTable(String name, String field)
	{
		AddTable(name);
		tablePrimaryDataFieldList.add(field);
		tableAlternateNameFieldList.add("");
		tableOrderByFieldList.add("");
	}
	
	// -------------------------------------------------------------------------
	// database
	
	public NorbeRaDatabase GetDatabase()
	{
		return epDatabase;
	}
	
	// reattach to a (re)opened database, keeping the selectors
	public void Init(NorbeRaDatabase pepd)
	{
		ClearHandle();
		epDatabase = pepd;
	}
	
	public String GetTableName()
	{
		return tableName;
	}
	
	// -------------------------------------------------------------------------
	// selectors
	
	public SelectorSet GetCurrentSelectorSet()
	{
		// An empty override array, or one whose first entry is null, returns a new set on every
		// call, so AddSelector and ClearSelector have no lasting effect while it is active.
		if (overrideSelectorSet != null)
		{
			// a null override means no selectors at all
			return (overrideSelectorSet.length > 0 && overrideSelectorSet[0] != null) ? overrideSelectorSet[0] : new SelectorSet();
		}
		return globalSelectorSet;
	}
	
	public SelectorSet GetGlobalSelectorSet()
	{
		return globalSelectorSet;
	}
	
	public void SetOverrideSelectorSet(SelectorSet[] selectorSet)
	{
		overrideSelectorSet = selectorSet;
	}
	
	public void ClearOverrideSelectorSet()
	{
		overrideSelectorSet = null;
	}
	
	public boolean UseSearchSelector()
	{
		return useSearchSelector;
	}
	
	public void SetUseSearchSelector(boolean val)
	{
		useSearchSelector = val;
	}
	
	public void AddSelector(String field, String val)
	{
		GetCurrentSelectorSet().Add(field, val);
	}
	
	public void ClearSelector(String field)
	{
		GetCurrentSelectorSet().Clear(field);
	}
	
	public String GetSelectorValue(String field)
	{
		String val = GetCurrentSelectorSet().GetValue(field);
		return (val == null) ? "" : val;
	}
	
	public int GetNumSelectors()
	{
		return GetCurrentSelectorSet().Num();
	}
	
	public String GetSelectorFieldName(int idx)
	{
		return GetCurrentSelectorSet().GetField(idx);
	}
	
	// true when no selector holds a value (selectors may be set with empty values)
	public boolean SelectorsEmpty()
	{
		SelectorSet set = GetCurrentSelectorSet();
		for (int idx = 0; idx < set.Num(); idx++)
		{
			if (!set.GetValue(set.GetField(idx)).equals(""))
				return false;
		}
		return true;
	}
	
	// true when no selector is set at all
	public boolean SelectorsNotSet()
	{
		return GetCurrentSelectorSet().Empty();
	}
	
	public ArrayList<String> FilterableFieldList()
	{
		return filterableFieldList;
	}
	
	// -------------------------------------------------------------------------
	// where-in (restriction to a list of ids; empty = none)
	
	public void SetWhereIn(ArrayList<String> ids)
	{
		// Copied, so later changes to the caller's list leave the restriction as it was.
		whereInList = new ArrayList<String>(ids);
	}
	
	public void GetWhereIn(ArrayList<String> ids)
	{
		ids.clear();
		ids.addAll(whereInList);
	}
	
	public void ClearWhereIn()
	{
		whereInList.clear();
	}
	
	// -------------------------------------------------------------------------
	// query building
	
	protected String Confid()
	{
		return ApplicationData.GetCurrentConfid(null);
	}
	
	// column of the main table, unless already qualified
	protected String Col(String field)
	{
		// "title" becomes "a.title", while "x.title" is left as it is.
		return field.contains(".") ? field : "a." + field;
	}
	
	// index of the registered table holding field (0 = the main table)
	protected int FieldTableIndex(String field)
	{
		// Starts at 1 because 0 is the main table; a field found in no index table is treated as a
		// main-table column.
		for (int idx = 1; idx < tableList.size() && idx < tablePrimaryDataFieldList.size(); idx++)
		{
			if (tablePrimaryDataFieldList.get(idx).equals(field))
				return idx;
		}
		return 0;
	}
	
	// comma list of the values of an index field for the row a
	protected String IndexColumn(int idx)
	{
		String field = tablePrimaryDataFieldList.get(idx);
		// Correlated on confid and key. group_concat joins with ",", so entries 1 and 2 give
		// "1,2", and a row without entries gives NULL.
		return "(SELECT group_concat(x." + field + ") FROM " + tableList.get(idx) + " x WHERE x.confid = a.confid AND x."
				+ tablePrimaryKey + " = a." + tablePrimaryKey + ") AS " + field;
	}
	
	// columns of a full row: the main table and every index field
	protected String FullColumns()
	{
		String cols = "a.*";
		for (int idx = 1; idx < tableList.size(); idx++)
			cols += ", " + IndexColumn(idx);
		return cols;
	}
	
	// columns of a main-table row
	protected String MainOnlyColumns()
	{
		return "a.*";
	}
	
	void SelectId(String field, String[] sqlStatement)
	{
		sqlStatement[0] += "SELECT a." + field + " ";
	}
	
	void FromSelected(String[] sqlStatement)
	{
		sqlStatement[0] += "FROM " + tableList.get(0) + " a ";
	}
	
	void OrderBy(String[] sqlStatement)
	{
		if (!tableOrderField.equals(""))
			sqlStatement[0] += "ORDER BY " + Col(tableOrderField) + " ";
	}
	
	/**
	 * Main-table row by id; ends inside the WHERE so the caller appends " AND a.confid = ...".
	 */
	String BuildQueryForIdMainOnly(String id)
	{
		// Quotes are doubled, so O'N becomes 'O''N'.
		return "SELECT " + MainOnlyColumns() + " FROM " + tableList.get(0) + " a WHERE a." + tablePrimaryKey + " = '"
				+ id.replace("'", "''") + "'";
	}
	
	// SELECT <cols> FROM main a WHERE a.confid = ?
	protected Query Select(String cols)
	{
		Query q = new Query();
		q.Add("SELECT " + cols + " FROM " + tableList.get(0) + " a");
		// Every query starts with this, so the first argument is always the current confid.
		q.Arg(" WHERE a.confid = ?", Confid());
		return q;
	}
	
	// predicate for one alternative on a column
	private void AppendAlternative(Query q, String col, String alt)
	{
		if (alt.contains("##-##"))
		{
			// The -1 limit keeps a trailing empty bound: "10##-##" gives ["10", ""]. BETWEEN
			// includes both ends.
			String[] range = alt.split("##-##", -1);
			q.Arg(col + " BETWEEN ?", range[0]);
			q.Arg(" AND ?", range.length > 1 ? range[1] : "");
		}
		else if (alt.equals(""))
		{
			// An empty alternative matches both '' and NULL and adds no argument.
			q.Add("(" + col + " = '' OR " + col + " IS NULL)");
		}
		else
		{
			q.Arg(col + " = ?", alt);
		}
	}
	
	/**
	 * AND field matches value: ";" separated alternatives (any), "a##-##b" a range, "" an empty field. A field of
	 * an index table matches when the row has an index entry matching.
	 */
	protected void AppendFieldMatch(Query q, String field, String value)
	{
		// split drops trailing empty strings: "a;" gives [a], ";b" gives ["", b] (empty or b), and
		// ";" gives nothing, which the next line turns into [""].
		String[] alts = value.split(";");
		if (alts.length == 0)
			alts = new String[] { "" };
		
		int tbl = FieldTableIndex(field);
		if (tbl == 0)
		{
			q.Add(" AND (");
			for (int idx = 0; idx < alts.length; idx++)
			{
				if (idx != 0)
					q.Add(" OR ");
				AppendAlternative(q, Col(field), alts[idx]);
			}
			q.Add(")");
		}
		else
		{
			String inner = "SELECT x." + tablePrimaryKey + " FROM " + tableList.get(tbl) + " x WHERE x.confid = a.confid";
			// For an index field, an empty value means the row has no entry in that table at all.
			if (alts.length == 1 && alts[0].equals(""))
			{
				// no index entry at all
				q.Add(" AND a." + tablePrimaryKey + " NOT IN (" + inner + ")");
			}
			else
			{
				// The inner WHERE is left open with " AND (" and closed by the "))" below.
				q.Add(" AND a." + tablePrimaryKey + " IN (" + inner + " AND (");
				for (int idx = 0; idx < alts.length; idx++)
				{
					if (idx != 0)
						q.Add(" OR ");
					AppendAlternative(q, "x." + field, alts[idx]);
				}
				q.Add("))");
			}
		}
	}
	
	/**
	 * AND every selector of the current set; onlyFields (nullable) limits them to those fields, skipField
	 * (nullable) leaves one out.
	 */
	protected void AppendSelectors(Query q, ArrayList<String> onlyFields, String skipField)
	{
		SelectorSet set = GetCurrentSelectorSet();
		ArrayList<String> fields = new ArrayList<String>();
		set.SetSelectorFieldList(fields);
		for (String field : fields)
		{
			if (onlyFields != null && !onlyFields.contains(field))
				continue;
			// skipField lets value lists and counts ignore the field's own selector, so all of its
			// choices stay visible.
			if (skipField != null && skipField.equals(field))
				continue;
			AppendFieldMatch(q, field, set.GetValue(field));
		}
	}
	
	// AND a.<key> IN (ids), nothing for an empty list
	protected void AppendIdList(Query q, ArrayList<String> ids)
	{
		if (ids != null && ids.size() > 0)
		{
			q.Add(" AND a." + tablePrimaryKey + " IN (");
			for (int idx = 0; idx < ids.size(); idx++)
				q.Arg(idx == 0 ? "?" : ",?", ids.get(idx));
			q.Add(")");
		}
	}
	
	protected void AppendWhereIn(Query q)
	{
		AppendIdList(q, whereInList);
	}
	
	protected void AppendOrder(Query q, String[] orderFields)
	{
		String order = "";
		for (String field : orderFields)
		{
			// Empty order fields are skipped; when none is left, no ORDER BY is added.
			if (field == null || field.equals(""))
				continue;
			order += order.equals("") ? " ORDER BY " : ", ";
			order += Col(field);
		}
		q.Add(order);
	}
	
	// the table's own row order
	protected String[] DefaultOrder()
	{
		return new String[] { tableOrderField };
	}
	
	protected void AppendOrder(Query q)
	{
		AppendOrder(q, DefaultOrder());
	}
	
	// ids from an SQL IN body: 'a','b' (quotes doubled inside)
	protected static ArrayList<String> ParseQuotedIds(String quotedIds)
	{
		ArrayList<String> ids = new ArrayList<String>();
		if (quotedIds != null)
		{
			Matcher m = QUOTED_ID.matcher(quotedIds);
			while (m.find())
				ids.add(m.group(1).replace("''", "'"));
		}
		return ids;
	}
	
	// ids as an SQL IN body: 'a','b'
	protected static String QuoteIds(ArrayList<String> ids)
	{
		String list = "";
		for (int idx = 0; idx < ids.size(); idx++)
		{
			if (idx != 0)
				list += ",";
			list += "'" + ids.get(idx).replace("'", "''") + "'";
		}
		return list;
	}
	
	protected int GetList(Query q, ArrayList<String> list)
	{
		// Without a database the list is cleared; GetItemList below leaves its list untouched
		// instead.
		if (epDatabase == null)
		{
			list.clear();
			return 0;
		}
		return epDatabase.GetList(q.Sql(), q.Args(), list);
	}
	
	protected boolean GetItem(Query q, TableData tableData)
	{
		return epDatabase != null && epDatabase.GetItem(q.Sql(), q.Args(), tableData);
	}
	
	protected int GetItemList(Query q, ArrayList<TableData> list)
	{
		return epDatabase == null ? 0 : epDatabase.GetItemList(q.Sql(), q.Args(), list);
	}
	
	protected int Count(Query q)
	{
		return epDatabase == null ? 0 : epDatabase.GetNumItems(q.Sql(), q.Args());
	}
	
	// -------------------------------------------------------------------------
	// rows
	
	// number of rows under the current selectors and where-in
	public int GetNumItems()
	{
		Query q = Select("count(*)");
		AppendSelectors(q, null, null);
		AppendWhereIn(q);
		return Count(q);
	}
	
	// full row (with index fields) by id
	public boolean GetTableData(String id, TableData tableData)
	{
		if (id == null)
			return false;
		Query q = Select(FullColumns());
		q.Arg(" AND a." + tablePrimaryKey + " = ?", id);
		return GetItem(q, tableData);
	}
	
	// main-table row by id
	public boolean GetTableDataMainOnly(String id, TableData tableData)
	{
		if (id == null)
			return false;
		Query q = Select(MainOnlyColumns());
		q.Arg(" AND a." + tablePrimaryKey + " = ?", id);
		return GetItem(q, tableData);
	}
	
	public boolean GetItemFromId(String id, TableData tableData)
	{
		return GetTableData(id, tableData);
	}
	
	// every id under the current selectors and where-in, in table order
	public int GetIds(ArrayList<String> list)
	{
		list.clear();
		Query q = Select("a." + tablePrimaryKey);
		AppendSelectors(q, null, null);
		AppendWhereIn(q);
		AppendOrder(q);
		return GetList(q, list);
	}
	
	// ids under the current selectors and where-in, ordered by orderField
	public ArrayList<String> GetIdList(String orderField)
	{
		ArrayList<String> list = new ArrayList<String>();
		Query q = Select("a." + tablePrimaryKey);
		AppendSelectors(q, null, null);
		AppendWhereIn(q);
		AppendOrder(q, new String[] { orderField });
		GetList(q, list);
		return list;
	}
	
	/**
	 * Fills the existing entries of list with the rows of the given ids ('a','b'), in table order; the current
	 * selectors apply when useSelectors. Returns the number filled.
	 */
	public int GetListFromIds(String quotedIds, ArrayList<TableData> list, boolean useSelectors)
	{
		ArrayList<String> ids = ParseQuotedIds(quotedIds);
		// When no quoted id is found, 0 is returned without a query, so an empty IN () never
		// reaches SQL.
		if (ids.size() == 0)
			return 0;
		Query q = Select(FullColumns());
		AppendIdList(q, ids);
		if (useSelectors)
			AppendSelectors(q, null, null);
		AppendOrder(q);
		return GetItemList(q, list);
	}
	
	/**
	 * As GetListFromIds, with the rows in the order of the ids.
	 */
	public int GetListFromOrderedIds(String quotedIds, ArrayList<TableData> list, boolean useSelectors)
	{
		ArrayList<String> ids = ParseQuotedIds(quotedIds);
		if (ids.size() == 0)
			return 0;
		Query q = Select(FullColumns());
		AppendIdList(q, ids);
		if (useSelectors)
			AppendSelectors(q, null, null);
		// CASE turns each id into its position: ids b,a give WHEN b THEN 0 WHEN a THEN 1. An id
		// listed twice takes its first position.
		q.Add(" ORDER BY CASE a." + tablePrimaryKey);
		for (int idx = 0; idx < ids.size(); idx++)
			q.Arg(" WHEN ? THEN " + idx, ids.get(idx));
		q.Add(" END");
		return GetItemList(q, list);
	}
	
	/**
	 * Distinct values of field among the rows matching the current selectors (only those of fieldList when given)
	 * and the where-in; the field's own selector is left out so all its choices show.
	 */
	public ArrayList<String> GetValueListFromCurrentSelectors(String field, ArrayList<String> fieldList)
	{
		ArrayList<String> list = new ArrayList<String>();
		// Keys of the rows under the other selectors. This query is embedded as a subquery below.
		Query rows = Select("a." + tablePrimaryKey);
		AppendSelectors(rows, fieldList, field);
		AppendWhereIn(rows);
		
		int tbl = FieldTableIndex(field);
		Query q = new Query();
		if (tbl == 0)
		{
			q.Add("SELECT DISTINCT a." + field + " FROM " + tableList.get(0) + " a");
			q.Arg(" WHERE a.confid = ?", Confid());
			q.Add(" AND a." + field + " IS NOT NULL AND a." + field + " != ''");
			q.Add(" AND a." + tablePrimaryKey + " IN (" + rows.Sql() + ")");
			// The subquery's arguments go right after the outer confid, in the same order as their
			// placeholders in the SQL.
			q.args.addAll(rows.args);
			q.Add(" ORDER BY a." + field);
		}
		else
		{
			String order = tableOrderByFieldList.size() > tbl ? tableOrderByFieldList.get(tbl) : "";
			q.Add("SELECT x." + field + " FROM " + tableList.get(tbl) + " x");
			q.Arg(" WHERE x.confid = ?", Confid());
			q.Add(" AND x." + field + " IS NOT NULL AND x." + field + " != ''");
			q.Add(" AND x." + tablePrimaryKey + " IN (" + rows.Sql() + ")");
			q.args.addAll(rows.args);
			// With an order column, each value sorts by the smallest order value among its
			// entries.
			q.Add(" GROUP BY x." + field + " ORDER BY " + (order.equals("") ? "x." + field : "min(x." + order + ")"));
		}
		GetList(q, list);
		return list;
	}
	
	public ArrayList<String> GetValueListFromCurrentSelectors(String field)
	{
		return GetValueListFromCurrentSelectors(field, null);
	}
	
	/**
	 * Number of rows matching the current selectors (only those of fieldList when given) and the where-in, with
	 * field = value in place of field's own selector.
	 */
	public int GetNumItemIdsFromSelector(String field, String value, ArrayList<String> fieldList)
	{
		Query q = Select("count(*)");
		AppendSelectors(q, fieldList, field);
		// The given value takes the place of the field's own selector, which AppendSelectors
		// skipped above.
		AppendFieldMatch(q, field, value);
		AppendWhereIn(q);
		return Count(q);
	}
	
	/**
	 * Display name of a field value: the table's alternate-name column for that field when it has one, else the
	 * value itself.
	 */
	public String GetFullNameFromFieldItem(String field, String value)
	{
		int tbl = FieldTableIndex(field);
		String nameField = tableAlternateNameFieldList.size() > tbl ? tableAlternateNameFieldList.get(tbl) : "";
		// Main-table fields, and tables without an alternate-name column, show the value itself.
		if (tbl == 0 || nameField.equals("") || epDatabase == null)
			return value;
		String name = epDatabase.GetValue("SELECT " + nameField + " FROM " + tableList.get(tbl) + " WHERE confid = ? AND "
				+ field + " = ? LIMIT 1", new String[] { Confid(), value });
		// An empty name falls back to the value.
		return name.equals("") ? value : name;
	}
	
	// -------------------------------------------------------------------------
	// search
	
	public ArrayList<String> GetTableSearchFields()
	{
		return tableSearchFieldList;
	}
	
	public ArrayList<String> GetTablePrioritySearchFields()
	{
		return tablePrioritySearchFieldList;
	}
	
	// (field LIKE %word% OR ...) over the search fields [fieldStart, fieldEnd); exact compares whole values
	private void AppendWordMatch(Query q, String word, int fieldStart, int fieldEnd, boolean exact)
	{
		q.Add("(");
		for (int idx = fieldStart; idx < fieldEnd; idx++)
		{
			String field = tableSearchFieldList.get(idx);
			if (idx != fieldStart)
				q.Add(" OR ");
			int tbl = FieldTableIndex(field);
			// Index-table fields are named on x, inside the subquery below.
			String col = (tbl == 0) ? Col(field) : "x." + field;
			String match = exact ? col + " = ?" : col + " LIKE ?";
			// Words are wrapped in %, so "data" matches "big data set"; a % or _ in the word also
			// acts as a wildcard.
			String arg = exact ? word : "%" + word + "%";
			if (tbl == 0)
			{
				q.Arg(match, arg);
			}
			else
			{
				q.Arg("a." + tablePrimaryKey + " IN (SELECT x." + tablePrimaryKey + " FROM " + tableList.get(tbl)
						+ " x WHERE x.confid = a.confid AND " + match + ")", arg);
			}
		}
		q.Add(")");
	}
	
	/**
	 * Appends to idList up to max ids (from offset start) of rows matching any word of find, every word of
	 * required and no word of exclude over the search fields [fieldStart, fieldEnd); ids already in idList are
	 * skipped. whereIn (nullable) restricts the ids; useSelectorSet applies the current selectors. Returns the
	 * number of ids added.
	 */
	public int GetTableSearch(ArrayList<String> find, ArrayList<String> required, ArrayList<String> exclude,
			ArrayList<String> idList, ArrayList<String> whereIn, int fieldStart, int fieldEnd, int max, int start,
			boolean exact, boolean useSelectorSet)
	{
		// fieldEnd is clamped to the number of search fields. An empty field range, or max of 0 or
		// less, returns 0 without a query.
		fieldEnd = Math.min(fieldEnd, tableSearchFieldList.size());
		if (fieldStart >= fieldEnd || max <= 0)
			return 0;
		
		Query q = Select("a." + tablePrimaryKey);
		if (find != null && find.size() > 0)
		{
			// Find words are joined with OR; required words each add an AND, and exclude words
			// each add an AND NOT.
			q.Add(" AND (");
			for (int idx = 0; idx < find.size(); idx++)
			{
				if (idx != 0)
					q.Add(" OR ");
				AppendWordMatch(q, find.get(idx), fieldStart, fieldEnd, exact);
			}
			q.Add(")");
		}
		if (required != null)
		{
			for (String word : required)
			{
				q.Add(" AND ");
				AppendWordMatch(q, word, fieldStart, fieldEnd, exact);
			}
		}
		if (exclude != null)
		{
			for (String word : exclude)
			{
				q.Add(" AND NOT ");
				AppendWordMatch(q, word, fieldStart, fieldEnd, exact);
			}
		}
		if (whereIn != null)
			AppendIdList(q, whereIn);
		if (useSelectorSet)
			AppendSelectors(q, null, null);
		// Ids already collected are left out, so a search over the priority fields followed by one
		// over the rest never adds the same id twice.
		if (idList.size() > 0)
		{
			q.Add(" AND a." + tablePrimaryKey + " NOT IN (");
			for (int idx = 0; idx < idList.size(); idx++)
				q.Arg(idx == 0 ? "?" : ",?", idList.get(idx));
			q.Add(")");
		}
		AppendOrder(q);
		// A negative start is treated as 0.
		q.Add(" LIMIT " + max + " OFFSET " + Math.max(start, 0));
		
		ArrayList<String> found = new ArrayList<String>();
		GetList(q, found);
		idList.addAll(found);
		return found.size();
	}
	
	/**
	 * Rows where any fields[i] contains vals[i], ordered by orderFields. Fills the existing entries of list; an
	 * empty list gets the table's own search rows. Returns the number filled.
	 */
	public int GetTableSearch(String[] fields, String[] vals, String[] orderFields, ArrayList<TableData> list)
	{
		// Rows are filled into existing entries, so an empty list first gets the table's search
		// rows, the same objects on every call.
		if (list.size() == 0)
			list.addAll(searchTableDataList);
		Query q = Select(FullColumns());
		q.Add(" AND (");
		// fields and vals are paired by index, so vals needs at least as many entries as fields.
		for (int idx = 0; idx < fields.length; idx++)
		{
			if (idx != 0)
				q.Add(" OR ");
			q.Arg(Col(fields[idx]) + " LIKE ?", "%" + vals[idx] + "%");
		}
		q.Add(")");
		AppendOrder(q, orderFields);
		return GetItemList(q, list);
	}
	
	public int GetTableSearch(String[] fields, String[] vals, String orderField, ArrayList<TableData> list)
	{
		return GetTableSearch(fields, vals, new String[] { orderField }, list);
	}
	
	// -------------------------------------------------------------------------
	// cached rows
	
	public void ClearTableData()
	{
		for (TableData tableData : tableDataList)
		{
			// Only the entries' maps are cleared; the entries themselves stay in the list for
			// reuse.
			tableData.tableMap.clear();
			tableData.tableListMap.clear();
		}
		ClearHandle();
	}
	
	public void ClearTableSearchData()
	{
		for (TableData tableData : searchTableDataList)
		{
			tableData.tableMap.clear();
			tableData.tableListMap.clear();
		}
	}
	
	public void ClearCachedResults()
	{
		ClearHandle();
	}
	
	// -------------------------------------------------------------------------
	// list handle
	
	/**
	 * The list query: ids (and the columns of extraCols) under the current selectors and where-in, in orderFields
	 * order.
	 */
	protected Query ListQuery(String extraCols, String[] orderFields)
	{
		Query q = Select("a." + tablePrimaryKey + (extraCols.equals("") ? "" : ", " + extraCols));
		AppendSelectors(q, null, null);
		AppendWhereIn(q);
		AppendOrder(q, orderFields);
		return q;
	}
	
	// cursor of q, kept open as the list handle while the query stays the same
	protected Cursor ListHandle(Query q)
	{
		String key = q.Key();
		// The cursor is reopened when there is none, when it is closed, or when the query key
		// changed. With the same key the open cursor is reused, so changed data shows only after
		// ClearHandle.
		if (listHandle == null || listHandle.isClosed() || !key.equals(listHandleKey))
		{
			ClearHandle();
			if (epDatabase != null)
			{
				listHandle = epDatabase.GetCursor(q.Sql(), q.Args());
				// The key is kept only when a cursor was opened, so a failed open is tried again
				// on the next call.
				listHandleKey = (listHandle != null) ? key : null;
				// The indexer is moved onto the new cursor so its sections match the rows.
				if (alphaIndexer != null && listHandle != null)
					alphaIndexer.setCursor(listHandle);
			}
		}
		return listHandle;
	}
	
	protected int ListHandleCount(Query q)
	{
		Cursor curs = ListHandle(q);
		return (curs == null) ? 0 : curs.getCount();
	}
	
	// id at pos of the current list handle, "" past its end
	protected String ListHandleItem(int pos)
	{
		// moveToPosition fails for a position out of range, which gives "".
		if (listHandle == null || listHandle.isClosed() || !listHandle.moveToPosition(pos))
			return "";
		// Column 0 is the key, since ListQuery selects it first.
		String id = listHandle.getString(0);
		return (id == null) ? "" : id;
	}
	
	// alphabet indexer over the rows of the list query q (its column 1)
	protected AlphabetIndexer AlphabetIndexerFor(Query q)
	{
		Cursor curs = ListHandle(q);
		// Column 1 is the first of the list query's extraCols.
		if (alphaIndexer == null)
			alphaIndexer = new AlphabetIndexer(curs, 1, ALPHABET);
		else if (curs != null)
			alphaIndexer.setCursor(curs);
		return alphaIndexer;
	}
	
	public void ClearHandle()
	{
		if (listHandle != null && !listHandle.isClosed())
			listHandle.close();
		listHandle = null;
		listHandleKey = null;
	}
	
	/**
	 * Prepares the list handle for the current selectors.
	 */
	public void BuildListQuery()
	{
		// Opens the cursor only; later counts and items run the same query and reuse it.
		ListHandle(ListQuery("", DefaultOrder()));
	}
}
