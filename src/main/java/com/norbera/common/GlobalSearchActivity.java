/*
 * Searches one content table, or the agenda, speakers, exhibitors, media, members and mediaext
 * tables in turn, and shows the matches as an expandable list with one section per table that has
 * results. Search resets the per-table state, splits the query into find, required and exclude
 * terms, then passes a table index through searchHandler so that each message searches one table.
 * RunSearchTableComplete either retries that table on all fields, moves to the next table, or
 * finishes. tableList, titleList, idListList, tsListList, maxList and priorityList are parallel
 * lists that share one table index, and each maxList entry is also the row index of that section's
 * "more" row. In single-table mode the table's search selector set is installed as an override,
 * and onPause removes it unless a selector activity is being opened.
 */
package com.norbera.common;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class GlobalSearchActivity extends NorbeRaListActivity implements DefinesExpListViewHandler, View.OnClickListener, PopoverViewHandler, DefinesActionBarViewHandler, DefinesSpeakerViewHandler, DefinesImageViewHandler
{
	/**
	 * Starting row cap for each table. ResetSearchParameters puts every maxList entry back to this
	 * value before each new search.
	 */
	private static final int MAX_NUMBER_RESULTS = 10;

	private DefinesActivityIndicatorView activityIndicatorView;

	/**
	 * Name of the table to search, taken from the "table" extra or from the URN's type. An empty
	 * string selects all six tables.
	 */
	private String singleTable = "";
	/**
	 * Query to run as soon as the activity is created. onPause refills it with the current search
	 * bar text.
	 */
	private String initWithSearch = "";

	/**
	 * Set just before a selector activity is launched from PopoverButtonPress. It makes onPause
	 * keep the selector override and makes onResume run the search again.
	 */
	private boolean bStartingSelectorActivity = false;
	
	/**
	 * Table names in search and section order. AddAgenda and the other Add methods append to this
	 * list and titleList together, so both lists stay aligned by index.
	 */
	private ArrayList<String> tableList = new ArrayList<String>();
	private ArrayList<String> titleList = new ArrayList<String>();
	
	/**
	 * Row data cached by item id, filled lazily by CreateRowView and FillRowView and emptied in
	 * onPause. The media and mediaext rows share this one map.
	 */
	private Map<String, MediaData> mediaList = new HashMap<String, MediaData>();
	private Map<String, AgendaData> agendaList = new HashMap<String, AgendaData>();
	private Map<String, SpeakerData> speakerList = new HashMap<String, SpeakerData>();
	private Map<String, ExhibitorData> exhibitorList = new HashMap<String, ExhibitorData>();
	
	/**
	 * One list of matching item ids per table. SearchTable adds to it, and ResetSearchParameters
	 * or a blank query empties it.
	 */
	private ArrayList< ArrayList<String> > idListList = new ArrayList<ArrayList<String>>();
	/**
	 * Per-table output list that the user-profile lookup fills when a like, note, schedule or
	 * credit filter restricts the search.
	 */
	private ArrayList< ArrayList<String> > tsListList = new ArrayList<ArrayList<String>>();

	/**
	 * Row cap per table. A row whose index equals this value is shown as the "more" row, not as an
	 * item.
	 */
	private ArrayList<Integer> maxList = new ArrayList<Integer>();
	/**
	 * When true, the next search of that table looks only at its priority fields. When false, it
	 * looks at all search fields.
	 */
	private ArrayList<Boolean> priorityList = new ArrayList<Boolean>();
	
	/**
	 * Item ids from the user profile for the active primary filter. The list is shared by all
	 * tables and refilled for each table before it is searched.
	 */
	private ArrayList<String> whereInList = new ArrayList<String>();
	
	private String search_term = "";
	/**
	 * Last query that was parsed, so PrepSearch re-parses only when the text changes.
	 */
	private String last_search_term = "";
	/**
	 * Parsed terms: find holds quoted phrases and plain words, required holds words prefixed with
	 * "+", exclude holds words prefixed with "-".
	 */
	private ArrayList<String> find = new ArrayList<String>();
	private ArrayList<String> required = new ArrayList<String>();
	private ArrayList<String> exclude = new ArrayList<String>();
	
	private boolean bUseWhereInList = false;
	/**
	 * True while the handler chain steps through every table after Search. A search started from
	 * the "more" row runs with this flag false.
	 */
	private boolean bPerformingAllIndexSearch = false;
	/**
	 * Whether GetTableSearch should apply the table's current selector set. It can only become
	 * true when exactly one table is listed.
	 */
	private boolean bUseSelectorSet = false;

	protected boolean ShowFullSearch()
	{
		return true;
	}

	/**
	 * Picks the hint by mode: one string for all-table search, two strings joined by a space for
	 * agenda, and another string for any other single table.
	 */
	protected String SearchHint()
	{
		if( singleTable.equals("") )
			return EPLocal.GetString(317);
		else if( singleTable.equals("agenda") )
			return EPLocal.GetString(102) + " " + EPLocal.GetString(107);
		else
			return EPLocal.GetString(102);
	}

	public void CallDidYouKnow(Context context, int link)
	{
	}

	/**
	 * Refreshes the filter UI, then notifies the adapter and expands every group so that each
	 * table's section is shown open.
	 */
	@Override
	protected void UpdateList()
	{
		if( ApplicationData.EP_DEBUG )
			Log.i("GlobalSearchActivity","UpdateList");
		popover.UpdateFilterState(this);
		SetFilterButton();
		actionBar.UpdateActionBar();
		GetExpListViewAdapter().notifyDataSetChanged();
		expListView.ExpandAll();
	}

	/**
	 * Maps a visible section to a table index, skipping tables with no results. Example: id list
	 * sizes [3, 0, 5] give section 0 → 0 and section 1 → 2, because the count reaches 2 only at
	 * index 2. It returns -1 when the section is not below the number of non-empty tables.
	 */
	int GetIndex(int section)
	{
		int sum = 0;
		for( int idx = 0; idx < idListList.size(); idx++ )
		{
			if( idListList.get(idx).size() > 0 )
				sum++;

			if( section == (sum - 1) )
				return idx;
		}
		return -1;
	}
	
	/**
	 * Adds the activity indicator to the view built by the superclass. This creates
	 * activityIndicatorView, which ShowActivityIndicator and HideActivityIndicator use.
	 */
	protected DefinesView SetHandler( DefinesView definesView )
	{
		DefinesView v;

		v = super.SetHandler(definesView);
				
		v.AddDefinesView(CreateActivityIndicator(), this);

		return v;
	}	
	
	@Override
	protected String GetTableName()
	{
		return singleTable;
	}

	/**
	 * Returns no table in all-table mode, since there is no single table to return.
	 */
	@Override
	protected NorbeRaTable GetTable()
	{
		if(singleTable.equals("") )
			return null;
		else
			return ApplicationData.GetTable(this, singleTable );
	}
	
	/**
	 * Reads the intent extras into title, singleTable and urn, builds the table lists with Init,
	 * and runs the query from the "search" extra if one was given. The table name comes from the
	 * "table" extra if present; otherwise it comes from the type parsed out of the URN.
	 */
	@Override
	protected boolean BeforeActivityCreated(Bundle savedInstanceState)
	{
		
		String[] activityStr;
		String[] typeStr;
		ArrayList<String> valueList;
		
		Bundle extras;
		
		extras = getIntent().getExtras();

		if(extras != null)
		{
			title = extras.getString("title");
			singleTable = extras.getString("table");
			// A missing "table" extra is stored as "", which Init treats as search all tables.
			if( singleTable == null )
				singleTable = "";
			initWithSearch = extras.getString("search");
			urn = extras.getString("url");
			if( urn == null )
			{
				urn = "";
			}
			else if(singleTable.equals("") && urn.equals("") == false )
			{
				activityStr = new String[1];
				typeStr = new String[1];
				valueList = new ArrayList<String>();
				if( EPUtility.ParseURNForTypeAndActivity( urn, activityStr, typeStr, valueList ) )
				{
					if( typeStr[0].equals("") == false )
					{
						singleTable = typeStr[0];
					}
				}
			}

			// Without a title extra, the layout title for the URN is used. Init may later set a
			// per-table default if this still leaves the title empty.
			if(title==null || title.equals("") )
			{
				title = ApplicationData.GetLayoutTitle(this, urn);
			}
		}
		
		// Init has to run before Search, which reads titleList and the per-table lists that Init
		// creates.
		Init();
		

		if(initWithSearch != null && initWithSearch.length() > 0)
		{
			search_term = initWithSearch;
			Search();
			// Cleared after the first search. onPause sets it again from the search bar text.
			initWithSearch = "";
		}
		
		return true;
	}
	
	/**
	 * Adds the agenda table and its section title. A layout title that is empty or equal to
	 * "Program" is replaced by a localized string.
	 */
	void AddAgenda(DefinesLayout definesLayout)
	{
		tableList.add("agenda");
		String title;
		title = definesLayout.GetLayoutTitleFromActivityName("Agenda");
		if( title.equals("") == true || title.equals("Program") )
			title = EPLocal.GetString(91);
		titleList.add(title); 		
	}
	
	void AddSpeakers(DefinesLayout definesLayout)
	{
		tableList.add("speakers");
		String title;
		title = ApplicationData.GetActivityTitle(this, "Speakers");
		titleList.add(title); 				
	}
	
	void AddExhibitors(DefinesLayout definesLayout)
	{
		tableList.add("exhibitors");
		String title;
		title = ApplicationData.GetActivityTitle(this, "Expo");
		titleList.add(title); 				
	}
	
	void AddMedia(DefinesLayout definesLayout)
	{
		tableList.add("media");
		String mediaTitle;
		mediaTitle = ApplicationData.GetActivityTitle(this, "Media");
		titleList.add(mediaTitle);
	}
	
	void AddMembers(DefinesLayout definesLayout)
	{
		tableList.add("members");
		String title;
		title = ApplicationData.GetActivityTitle(this, "Members");
		titleList.add(title);
	}
	
	/**
	 * Adds the mediaext table with the fixed section title "Articles".
	 */
	void AddJournal(DefinesLayout definesLayout)
	{
		tableList.add("mediaext");
		titleList.add("Articles");		
	}

	/**
	 * Builds the table list and the parallel per-table lists once, then installs the search
	 * selector override when only one table is listed. A singleTable value that matches none of
	 * the names leaves tableList empty.
	 */
	void Init()
	{
        int idx;

		// Acts as a guard, so a second call keeps the existing tables, results and caps and does
		// not add entries twice.
		if(tableList.size() == 0 )
		{
			LayoutXml layoutXml = ApplicationData.GetLayoutXml(this);
			DefinesLayout definesLayout = layoutXml.GetLayout();

			if( singleTable != null && singleTable.length() > 0 )
			{
				if( singleTable.equals("agenda") )
				{
					AddAgenda(definesLayout);
					if( title == null || title.equals("") )
						title = "Advanced Agenda Search";					
				}
				else if( singleTable.equals("speakers") )
				{
					AddSpeakers(definesLayout);
					if( title == null || title.equals("") )
						title = "Advanced Speaker Search";
				}
				else if( singleTable.equals("exhibitors") )
				{
					AddExhibitors(definesLayout);
					if( title == null || title.equals("") )
						title = "Advanced Exhibitor Search";
				}
				else if( singleTable.equals("media") )
				{
					AddMedia(definesLayout);
					if( title == null || title.equals("") )
						title = "Advanced Media Search";
				}
				else if( singleTable.equals("members") )
				{
					AddMembers(definesLayout);
					if( title == null || title.equals("") )
						title = "Advanced Member Search";
				}
				else if( singleTable.equals("mediaext") )
				{
					AddJournal(definesLayout);
					if( title == null || title.equals("") )
						title = "Advanced Media Search";
				}				
			}			
			else
			{
				// Order used in all-table mode. It sets both the order in which tables are
				// searched and the order of the sections.
				AddAgenda(definesLayout);
				AddSpeakers(definesLayout);
				AddExhibitors(definesLayout);
				AddMedia(definesLayout);
				AddMembers(definesLayout);
				AddJournal(definesLayout);
			}
			
			idListList = new ArrayList<ArrayList<String>>();
			for( idx = 0; idx < tableList.size(); idx++ )
			{
				idListList.add( new ArrayList<String>() );
			}
			tsListList = new ArrayList<ArrayList<String>>();
			for( idx = 0; idx < tableList.size(); idx++ )
			{
				tsListList.add( new ArrayList<String>() );
			}
			// These two lists are appended to, not recreated. The size guard above keeps them at
			// one entry per table.
			for( idx = 0; idx < tableList.size(); idx++ )
			{
				maxList.add(MAX_NUMBER_RESULTS);
				priorityList.add(false);
			}
		}

		// In single-table mode the table's selectors are replaced by the search selector set for
		// that table.
		if( tableList.size() == 1 )
		{
			bUseSelectorSet = true;
			
			SelectorSet mySelectorSet[] = new SelectorSet[1];
			mySelectorSet[0] = ApplicationData.GetSearchSelectorSet(singleTable);
			
			NorbeRaTable table;
			table = ApplicationData.GetTable(this, tableList.get(0) );
			table.SetOverrideSelectorSet(mySelectorSet);
			table.SetUseSearchSelector(true);
		}
	}		
		
	@Override
	public void onResume()
	{		
		SelectorSet mySelectorSet[];
		NorbeRaTable table;

		super.onResume();
		
		// On return from a selector activity, the user may have picked new selector values, so the
		// search is run again.
		if( bStartingSelectorActivity == true )
		{
			Search();
		}
		bStartingSelectorActivity = false;
		
		PopoverHint("");
		
		if (searchBar != null)
			searchBar.onResume(this);

		// Installs the search selector override again. onPause removes it whenever no selector
		// activity was being opened.
		if( tableList.size() == 1 )
		{
			ArrayList<String> nameList = new ArrayList<String>();
			ArrayList<String> labelList = new ArrayList<String>();
			ArrayList<String> iconList = new ArrayList<String>();
			ArrayList<Boolean> stateList = new ArrayList<Boolean>();
			EPPopoverView.FillFilters(this,singleTable, nameList, labelList,iconList,stateList);
			
			table = ApplicationData.GetTable(this, tableList.get(0) );
			bUseSelectorSet = true;
			table.SetUseSearchSelector(true);
			mySelectorSet = new SelectorSet[1];
			mySelectorSet[0] = ApplicationData.GetSearchSelectorSet(singleTable);
			table.SetOverrideSelectorSet(mySelectorSet);
		}
		
		UpdateList();
		
		bStartingSelectorActivity = false;
	}

	/**
	 * Empties the row caches and, in single-table mode, removes the selector override. The
	 * override stays only while a selector activity is opening, so that activity can still use it.
	 */
	public void onPause()
	{
		NorbeRaTable table;

		super.onPause();
		
		if (searchBar != null )
			searchBar.onPause(this);

		// After the caches are emptied, rows shown after resume are loaded again from the tables.
		if( mediaList != null )
			mediaList.clear();
		if( agendaList != null )
			agendaList.clear();
		if( speakerList != null )
			speakerList.clear();
		if( exhibitorList != null )
			exhibitorList.clear();

		// keep the search selector while a selector activity is open
		if( bUseSelectorSet == true && bStartingSelectorActivity == false )
		{
			// bUseSelectorSet is only set true when exactly one table is listed, so index 0 is
			// that table here.
			table = ApplicationData.GetTable(this, tableList.get(0) );
			table.ClearOverrideSelectorSet();
			table.SetUseSearchSelector(false);
		}
		
		// Saves the typed text into initWithSearch.
		if (searchBar != null)
			initWithSearch = searchBar.GetText();
	}

	public void onDestroy()
	{
		super.onDestroy();
		
	}
	
	
	
	/**
	 * Whatever button was pressed, runs a full search with the text from the search bar and
	 * returns 0.
	 */
	public int OnSearchBarButtonClick(String buttonName, String searchText)
	{
		search_term = searchText;
		Search();
		return 0;
	
	}
	
	/**
	 * Splits a query into terms. Quoted phrases go to find whole, and the remaining words are
	 * split on single spaces. Example: java "data base" -old +new gives find = [data base, java],
	 * exclude = [old], required = [new]. Each term is passed through ConditionSearchTermForQuery.
	 * A lone "-" or "+", and empty pieces from repeated spaces, are dropped.
	 */
	void ScanSearchTerm( String search )
	{
		int a;
		String term = search;
		
		find.clear();
		exclude.clear();
		required.clear();
		
		
		Pattern p = Pattern.compile("\"([^\"]*)\"");
		Matcher m = p.matcher(search);
		while (m.find()) 
		{
			find.add(m.group(1));
		}

		// Each phrase is removed from the query using its raw text before the entry is replaced by
		// its conditioned form. Otherwise the replace would not find the quoted text.
		for( int i = 0; i < find.size(); i++ )
		{
			term = term.replace("\"" + find.get(i) + "\"", "");
			find.set(i, EPUtility.ConditionSearchTermForQuery(find.get(i)));
		}
		
		String[] array = term.split(" ");
		
		
		for( a = 0; a  < array.length; a++ )
		{
			if( array[a].startsWith("-") )
			{
				String val = array[a].substring(1);
				if( val.length() > 0 )
				{
					exclude.add(EPUtility.ConditionSearchTermForQuery(val));
				}
			}
			else if( array[a].startsWith("+") )
			{
				String val = array[a].substring(1);
				if( val.length() > 0 )
				{
					required.add(EPUtility.ConditionSearchTermForQuery(val));
				}
			}
			else
			{
				String val = array[a];
				if( val.length() > 0 )
				{
					find.add(EPUtility.ConditionSearchTermForQuery(val));
				}
			}
		}
	}
	
	/**
	 * When the active primary filter is like, note, schedule or credit, fills whereInList (and
	 * this table's tsListList entry) with the distinct ids of that type from the user profile,
	 * ordered by timestamp. It returns whether the search must be restricted to those ids. No
	 * active filter, or any other filter name, gives false.
	 */
	boolean RetrieveWhereInListFromPopoverState(int tableIndex)
	{
		bUseWhereInList = false;
		
		String[] name = new String[1];
		if( popover.GetPopover().GetActivePrimaryFilter(name) )
		{
			UserProfile up = ApplicationData.GetUserProfile();
			if( name[0].equals("like") == true )
			{
				bUseWhereInList = true;
				up.GetDistinctFieldArrayFromTypeOrderedByTs( tableList.get(tableIndex), "like", whereInList, tsListList.get(tableIndex));
			}
			else if( name[0].equals("note") == true )
			{
				bUseWhereInList = true;
				up.GetDistinctFieldArrayFromTypeOrderedByTs( tableList.get(tableIndex), "note", whereInList, tsListList.get(tableIndex));
			}
			else if( name[0].equals("schedule") == true )
			{
				bUseWhereInList = true;
				up.GetDistinctFieldArrayFromTypeOrderedByTs( tableList.get(tableIndex), "schedule", whereInList, tsListList.get(tableIndex));
			}
			else if( name[0].equals("credit") == true )
			{
				bUseWhereInList = true;
				up.GetDistinctFieldArrayFromTypeOrderedByTs( tableList.get(tableIndex), "credit", whereInList, tsListList.get(tableIndex));
			}
		}	
		return bUseWhereInList;

	}
	
	/**
	 * Runs one table's search, adding ids to its idListList entry up to the current cap, then sets
	 * a new cap from how many ids were added. A priority pass searches only the priority fields;
	 * other passes search all search fields. It returns the total number of ids for the table.
	 */
	int SearchTable( int tableIndex, String search, boolean priority, ArrayList<String> idList )
	{
		int preSearchNumber, newSearchResult;
		int maxIndex;
		boolean bResetParent;
		boolean bWhereInList;
		
		if(ApplicationData.EP_DEBUG)
		{
			Log.i("SearchTable","GetTable(" + tableList.get(tableIndex) + ")");
		}
		NorbeRaTable table = ApplicationData.GetTable(this, tableList.get(tableIndex) );
		
		// Do we have a where in list (starred, scheduled, etc..)
		bWhereInList = RetrieveWhereInListFromPopoverState( tableIndex );
		
		// The selector set applies only in single-table mode and only when the current set is not
		// empty.
		if( tableList.size() == 1 )
		{
			if( table.GetCurrentSelectorSet().Empty() == false )
			{
				bUseSelectorSet = true;				
			}
			else
			{
				bUseSelectorSet = false;
			}
		}
		else
		{
			bUseSelectorSet = false;
		}
		
		bResetParent = false;
		// For the agenda in single-table mode, a parent selector of "true" is cleared during the
		// search and added back afterward, so subsessions can match as well.
		if( ShowSubsessions() )
		{
			if( table.GetSelectorValue("parent").equals("true") )
			{
				bResetParent = true;
				table.ClearSelector("parent");
			}
		}
		
		if( priority )
		{
			preSearchNumber = idListList.get(tableIndex).size();
			maxIndex = table.GetTablePrioritySearchFields().size();
			table.GetTableSearch(find, required, exclude, idListList.get(tableIndex), bWhereInList==true?whereInList:null, 0, maxIndex, maxList.get(tableIndex), 0, false, bUseSelectorSet );
			newSearchResult = idListList.get(tableIndex).size() - preSearchNumber;
			// A priority pass that found n ids sets the cap to n. GetNumberOfRows then shows a
			// "more" row. Example: 4 hits give cap 4, 5 rows, and the label "4+".
			if( newSearchResult != 0 )
			{
				maxList.set(tableIndex, newSearchResult);
			}			
		}
		else
		{
			preSearchNumber = idListList.get(tableIndex).size();
			maxIndex = table.GetTableSearchFields().size();
			table.GetTableSearch(find, required, exclude, idListList.get(tableIndex), bWhereInList==true?whereInList:null, 0, maxIndex, maxList.get(tableIndex), 0, false, bUseSelectorSet );

			newSearchResult = idListList.get(tableIndex).size() - preSearchNumber;
			// Fewer new ids than the cap means the table has no more matches, so the cap is set
			// one above the count and the "more" row is hidden. Example: cap 10 with 7 found gives
			// cap 8 and 7 rows. With 10 found, the cap becomes 10 and row 10 is the "more" row.
			if( newSearchResult < maxList.get(tableIndex) )
			{
				maxList.set(tableIndex,idListList.get(tableIndex).size() + 1);

			}
			else
			{
				maxList.set(tableIndex,idListList.get(tableIndex).size() );
			}
		}
		
		if( bResetParent == true )
			table.AddSelector("parent", "");
		
		return idListList.get(tableIndex).size();
	}
	
	/**
	 * Decides what to do after one table's search. During a full search, a priority pass with no
	 * hits retries the same table on all fields; otherwise it moves to the next table. After the
	 * last table it refreshes the list and shows a toast if no table has results. Example: with
	 * agenda and speakers, an empty agenda priority pass leads to agenda on all fields, then
	 * speakers.
	 */
	void RunSearchTableComplete(int index,int numResults)
	{
		if( bPerformingAllIndexSearch == true )
		{
			if( numResults == 0 && priorityList.get(index) == true )
			{
				priorityList.set(index, false); 
				ShowActivityIndicator(titleList.get(index));
				SearchIndex(index);
			}
			else if( index + 1 < tableList.size() )
			{
				ShowActivityIndicator(titleList.get(index + 1));
				SearchIndex(index + 1);
			}
			else
			{
				int sum;
				
				bPerformingAllIndexSearch = false;
				HideActivityIndicator();
				// Puts the searched text back into the search bar once every table has been
				// searched.
				searchBar.SetText(search_term);
				UpdateList();
				
				sum = 0;
				for( int idx = 0; idx < idListList.size(); idx++ )
				{
					if( idListList.get(idx).size() > 0 )
						sum++;
				}
				
				if(sum==0)
				{
					Toast t = Toast.makeText(this, EPLocal.GetString(78), Toast.LENGTH_LONG);				
					t.show();
				}
			}
		}
		else
		{
			HideActivityIndicator();
			UpdateList();
		}
	}

	
	
	void RunSearchTable( int tableIndex )
	{
		// A message whose index is not below the number of tables is ignored.
		if( tableIndex < tableList.size() )
		{
			int numResults = SearchTable( tableIndex, search_term, priorityList.get(tableIndex), idListList.get(tableIndex) ); 

			RunSearchTableComplete(tableIndex,numResults);
		}
	}
	
	/**
	 * The message's what field carries the table index. Created without a looper argument, this
	 * handler runs on the thread that creates the activity. Because each table is searched in its
	 * own message, other queued work, such as drawing the indicator, can run between tables.
	 */
	public Handler searchHandler = new Handler()
	{
		@Override
		public void handleMessage( Message msg )
		{
			RunSearchTable( msg.what );
		}
	};
	
	/**
	 * Sets the current query and re-parses it only when it differs from the last one parsed.
	 * Otherwise the existing find, required and exclude lists are reused.
	 */
	void PrepSearch( String search_term )
	{
		this.search_term = search_term;
		if( ! last_search_term.equals(this.search_term ) )
		{
			ScanSearchTerm(this.search_term);
			last_search_term = this.search_term;
		}		
	}
	
	/**
	 * Starts a new search: resets all tables, then, for a query that is not blank, begins the
	 * handler chain at table 0 on its priority fields. A blank query only empties every result
	 * list and refreshes. The titleList lookup expects at least one table.
	 */
	public void Search()
	{
		ResetSearchParameters();
		if( ! search_term.trim().equals("") )
		{
			PrepSearch( search_term );
			bPerformingAllIndexSearch = true;
			ShowActivityIndicator(titleList.get(0));
			searchHandler.sendEmptyMessage(0);
		}
		else
		{
			for( int idx = 0; idx < idListList.size(); idx++ )
			{
				idListList.get(idx).clear();
			}
			
			UpdateList();
		}		
	}
	
	/**
	 * Runs a table's search 10 milliseconds later through the handler, so the call returns before
	 * any search work starts.
	 */
	void SearchIndex( int tableIndex )
	{
			searchHandler.sendEmptyMessageDelayed(tableIndex,10);		
	}
	
	/**
	 * Puts every table back to the starting cap and a priority-first pass, and empties its ids,
	 * before a new search.
	 */
	void ResetSearchParameters()
	{
		if( ApplicationData.EP_DEBUG )
			Log.i("GloalSearchActivity","ResetSearchParameters");
		for( int idx = 0; idx < tableList.size(); idx++ )
		{
			maxList.set(idx, MAX_NUMBER_RESULTS);
			priorityList.set(idx,true);
			idListList.get(idx).clear();
		}

		UpdateList();
	}
	
	@Override
	protected boolean StorePopoverSetting()
	{
		return false;
	}
	
	/**
	 * Counts only the tables with results, which matches the sections that GetIndex can map.
	 */
	@Override
	protected int GetNumberOfSections()
	{
		int sum = 0;
		for( int idx = 0; idx < idListList.size(); idx++ )
		{
			if( idListList.get(idx).size() > 0 )
				sum++;
		}
		return sum;
	}
	
	@Override
	protected String GetSectionTitle(int section)
	{
		int idx = GetIndex(section);
		return titleList.get(idx);
	}
	
	@Override
	protected String GetSectionRightTitle(int section)
	{
		return "";
	}
	
	/**
	 * Shows at most cap + 1 rows; the extra row is the "more" row. Example: 10 ids with cap 10
	 * give 11 rows, while 7 ids with cap 8 give 7 rows.
	 */
	@Override
	protected int GetNumberOfRows(int section)
	{
		int numRows;
		int idx;
		
		idx = GetIndex(section);
		
		numRows = idListList.get(idx).size();
		if( numRows >= maxList.get(idx) )
		{
			numRows = maxList.get(idx) + 1;
		}
		return numRows;
	}
	
	/**
	 * The "more" row raises the cap by 5 and searches this table again on all fields. Any other
	 * row opens the item with the activity that fits its table.
	 */
	@Override
	protected void OnRowSelect(int section, int row)
	{
		int idx;
		
		idx = GetIndex(section);
		
		if( row ==  maxList.get(idx) )
		{
			maxList.set(idx, maxList.get(idx) + 5);
			priorityList.set(idx,false);
			// The search is queued before the indicator is shown and the list refreshed, and it
			// runs only after this method returns.
			SearchIndex(idx);
			ShowActivityIndicator(titleList.get(idx));
			UpdateList();			
		}
		else
		{
			// Journal items open only when the item's icon value matches a volume and issue and
			// that issue can be read. Otherwise the tap does nothing. The whole id list for the
			// section is passed along with the item.
			if( tableList.get(idx).equals("mediaext") )
			{
				JournalManager jMgr = ApplicationData.Get(this).GetJournalManager(this, null );
				MediaData mediaData = new MediaData();

				MediaTable mediaTable = (MediaTable)ApplicationData.GetTable(this, "mediaext");
				if( mediaTable.GetTableData( idListList.get(idx).get(row), mediaData ) == true )
				{
					int[] volume = new int[1];
					int[] issue = new int[1];
					
					if( jMgr.FindIssue(mediaData.GetIcon(), volume, issue) == true )
					{
						String[] title = new String[1];
						String[] url = new String[1];
						String[] img = new String[1];
						if( jMgr.GetIssue( volume[0], issue[0], title, url, img ) == true )
						{
							NorbeRaLaunchFactory.LaunchMediaItemWithAssociatedIds(this, "mediaext", title[0], mediaData,idListList.get(idx));
						}
					}
				}								
			}
			else if( tableList.get(idx).equals("media") )
			{
				MediaData mediaData = new MediaData();
				MediaTable mediaTable = (MediaTable)ApplicationData.GetTable(this, tableList.get(idx));
				mediaTable.GetTableData( idListList.get(idx).get(row), mediaData );
				NorbeRaLaunchFactory.LaunchMediaItem(this, mediaData);
			}
			else if(tableList.get(idx).equals("speakers") || tableList.get(idx).equals("members"))
			{
				NorbeRaLaunchFactory.LaunchSpeakerViewActivity(this, idListList.get(idx).get(row),tableList.get(idx));				
			}
			else if( tableList.get(idx).equals("exhibitors") )
			{	
				NorbeRaLaunchFactory.LaunchExhibitorViewActivity(this, idListList.get(idx).get(row));				
			}
			else if( tableList.get(idx).equals("agenda") )
			{
				NorbeRaLaunchFactory.LaunchSessionViewActivity(this, idListList.get(idx).get(row));				
			}
		}
	}

	/**
	 * Returns height 40 for the "more" row and 70 for any other row.
	 */
	int GetRowHeight(int section, int row)
	{
		int idx = GetIndex(section);
		if( row == maxList.get(idx) )
		{
			return 40;
		}
		else
		{
			return 70;
		}
		
	}

	
	@Override
	protected View CreateGroupView(int section, boolean isExpanded)
	{
		return(NorbeRaViewFactory.CreateGroupView(this,isExpanded));
	}

	/**
	 * The "+" appears when the id count equals the cap, meaning more matches may exist. Example:
	 * 10 ids with cap 10 give "10+"; 7 ids with cap 8 give "7".
	 */
	@Override
	protected View FillGroupView(int section, View v, boolean isExpanded)
	{
        int idx = GetIndex(section);
        String label = "" + idListList.get(idx).size();
        if( idListList.get(idx).size() == maxList.get(idx) )
        	label = idListList.get(idx).size() + "+"; 
		return(NorbeRaViewFactory.FillGroupView(this,v,GetSectionTitle(section), label,isExpanded));
	}
	
	
	/**
	 * Row views carry their table index as their id, and the "more" row carries 1000. A view from
	 * another table, or a "more" view, is therefore rebuilt and not refilled.
	 */
	@Override
	protected boolean NeedsNewView(int section, int row, View v)
	{
		int idx = GetIndex(section);
		if( v == null || v.getId() != idx )
			return true;
		else
			return false;
	}
	
	/**
	 * Builds the "more" row. Id 1000 keeps it apart from the table indexes used as ids by item
	 * rows.
	 */
	View CreateMoreView()
	{
		LinearLayout horLayout;
		DefinesTextView definesTextView;
		DefinesImageView definesImageView;
		
		horLayout = new LinearLayout(this);
		horLayout.setPadding(EPUtility.DP(10), EPUtility.DP(10), EPUtility.DP(10), EPUtility.DP(10));
		horLayout.setId(1000);
		horLayout.setGravity(Gravity.CENTER_VERTICAL|Gravity.LEFT);
		
		definesImageView = new DefinesImageView(this,null);
		definesImageView.SetDimensions(EPUtility.DP(50),EPUtility.DP(50));
		definesImageView.SetImage("images/tab_findprogram_sta_b@2x");
		horLayout.addView(definesImageView.BuildView(this));
		
		definesTextView = new DefinesTextView(this);
		definesTextView.SetBackgroundColor(Color.TRANSPARENT);
		definesTextView.SetTextSize(26);
		definesTextView.SetText(EPLocal.GetString(319));
		horLayout.addView(definesTextView.BuildView(this));
		return horLayout;
		
	}
	

	/**
	 * Builds a row view for the table behind the section, loading and caching its data by id. The
	 * view is tagged with the table name, which FillRowView compares, and given the table index as
	 * its id.
	 */
	@Override
	protected View CreateRowView(int section, int row)
	{
		MediaTable mediaTable;
		MediaData mediaData;
		ExhibitorData exhibitorData;
		ArrayList<String> locList;
		ExhibitorsTable exhibitorTable;
		SpeakerData speakerData;
		SpeakerTable speakerTable;
		AgendaData agendaData;
		AgendaTable agendaTable;
		
		View v;
		v = null;
		
		int idx = GetIndex(section);
		
		if( row == maxList.get(idx) )
		{
			v = CreateMoreView();
			v.setId(1000);
		}
		else if( this.tableList.get(idx).equals("mediaext") )
		{
			if( mediaList.containsKey(idListList.get(idx).get(row) ) )
			{
				mediaData = mediaList.get(idListList.get(idx).get(row) );
			}
			else
			{
				mediaData = new MediaData();
				mediaTable = (MediaTable)ApplicationData.GetTable(this, this.tableList.get(idx) );
				mediaTable.GetTableData( idListList.get(idx).get(row), mediaData );
				mediaList.put(idListList.get(idx).get(row), mediaData );
			}
			// The data loaded above is not passed to this new view. It only fills the cache that
			// FillRowView reads when it fills the view.
			v = NorbeRaViewFactory.CreateMediaIntHtmlItemView(this);
		}
		else if( this.tableList.get(idx).equals("media") )
		{
			boolean bNote, bLike;
			
			if( mediaList.containsKey(idListList.get(idx).get(row) ) )
			{
				mediaData = mediaList.get(idListList.get(idx).get(row) );
			}
			else
			{
				mediaData = new MediaData();
				mediaTable = (MediaTable)ApplicationData.GetTable(this, this.tableList.get(idx) );
				mediaTable.GetTableData( idListList.get(idx).get(row), mediaData );
				mediaList.put(idListList.get(idx).get(row), mediaData );
			}
			
			bNote = ApplicationData.GetUserProfile().ItemExists("media", "note", mediaData.GetId()  );
			bLike = ApplicationData.GetUserProfile().ItemExists("media", "like", mediaData.GetId()  );

			v = NorbeRaViewFactory.CreateMediaCell(this, mediaData, false, bLike, bNote, this );
		}
		else if( this.tableList.get(idx).equals("speakers") || this.tableList.get(idx).equals("members"))
		{
			if( speakerList.containsKey(idListList.get(idx).get(row) ) )
			{
				speakerData = speakerList.get(idListList.get(idx).get(row) );
			}
			else
			{
				speakerData = new SpeakerData();
				speakerTable = (SpeakerTable)ApplicationData.GetTable(this, this.tableList.get(idx) );
				speakerTable.GetTableData( idListList.get(idx).get(row), speakerData );
				speakerList.put(idListList.get(idx).get(row), speakerData );
			}
		
			v = NorbeRaViewFactory.CreateSpeakerCellView(this, speakerData, this);
		}
		else if( this.tableList.get(idx).equals("exhibitors") )
		{
			if( exhibitorList.containsKey(idListList.get(idx).get(row) ) )
			{
				exhibitorData = exhibitorList.get(idListList.get(idx).get(row) );
			}
			else
			{
				exhibitorData = new ExhibitorData();
				exhibitorTable = (ExhibitorsTable)ApplicationData.GetTable(this, this.tableList.get(idx) );
				exhibitorTable.GetTableDataMainOnly( idListList.get(idx).get(row), exhibitorData );
				locList = new ArrayList<String>();
				exhibitorTable.GetLocationsFromId(idListList.get(idx).get(row), locList);
				exhibitorData.SetLoc(locList);
				exhibitorList.put(idListList.get(idx).get(row), exhibitorData );
			}
			
			// Like and note flags are read from the user profile every time and are not stored in
			// the cached data.
			boolean bLike = ApplicationData.GetUserProfile().ItemExists(this.tableList.get(idx), "like", exhibitorData.GetId() );
			boolean bNote = ApplicationData.GetUserProfile().ItemExists(this.tableList.get(idx), "note", exhibitorData.GetId() );

			
			v = NorbeRaViewFactory.CreateExhibitorPreviewView(this, exhibitorData.GetImg(), exhibitorData.GetTitle(), exhibitorData.GetLoc(),bNote,bLike);
		}
		else if( this.tableList.get(idx).equals("agenda") )
		{
			if( agendaList.containsKey(idListList.get(idx).get(row) ) )
			{
				agendaData = agendaList.get(idListList.get(idx).get(row) );
			}
			else
			{
				agendaData = new AgendaData();
				agendaTable = (AgendaTable)ApplicationData.GetTable(this,this.tableList.get(idx));
				agendaTable.GetTableData(idListList.get(idx).get(row), agendaData);
				agendaList.put(idListList.get(idx).get(row),agendaData);
			}
			v = NorbeRaViewFactory.CreateSessionCellView(this, agendaData );
		}
		// The "more" row keeps id 1000 and does not take the table index.
		if( row != maxList.get(idx) )
			v.setId(idx);
		v.setTag(this.tableList.get(idx));
		return v;
	}
	
	/**
	 * Refills a recycled row view with this row's data. It builds a fresh view when the recycled
	 * one is tagged for another table or when the row is the "more" row. Exhibitor rows always get
	 * a new preview view, and an unknown table gives an empty view.
	 */
	@Override
	protected View FillRowView(int section, int row, View v)
	{
		View view;
		boolean bLike;
		boolean bNote;

		MediaTable mediaTable;
		MediaData mediaData;
		ExhibitorData exhibitorData;
		ArrayList<String> locList;
		ExhibitorsTable exhibitorTable;
		SpeakerData speakerData;
		SpeakerTable speakerTable;
		AgendaData agendaData;
		AgendaTable agendaTable;		
		
		view = null;
		

		int idx = GetIndex(section);
		
		if( ApplicationData.EP_DEBUG )
		{
			Log.i("FillRowView", "Section: " + section + " Row: " + row   + " tableList: " +  this.tableList.get(idx) + " view: " + v.getId());
		}
		
		if( (v != null && !v.getTag().equals(this.tableList.get(idx))) || row == maxList.get(idx) )
		{
			view = CreateRowView(section, row);
		}
		else if( this.tableList.get(idx).equals("media") )
		{
			if( mediaList.containsKey(idListList.get(idx).get(row) ) )
			{
				mediaData = mediaList.get(idListList.get(idx).get(row) );
			}
			else
			{
				mediaData = new MediaData();
				mediaTable = (MediaTable)ApplicationData.GetTable(this, this.tableList.get(idx) );
				mediaTable.GetTableData( idListList.get(idx).get(row), mediaData );
				mediaList.put(idListList.get(idx).get(row), mediaData );
			}
			
			bNote = ApplicationData.GetUserProfile().ItemExists("media", "note", mediaData.GetId()  );
			bLike = ApplicationData.GetUserProfile().ItemExists("media", "like", mediaData.GetId() );

			view = NorbeRaViewFactory.FillMediaCellView(this, v, mediaData, bLike, bNote);
		}
		else if( this.tableList.get(idx).equals("mediaext") )
		{
			if( mediaList.containsKey(idListList.get(idx).get(row) ) )
			{
				mediaData = mediaList.get(idListList.get(idx).get(row) );
			}
			else
			{
				mediaData = new MediaData();
				mediaTable = (MediaTable)ApplicationData.GetTable(this, this.tableList.get(idx) );
				mediaTable.GetTableData( idListList.get(idx).get(row), mediaData );
				mediaList.put(idListList.get(idx).get(row), mediaData );
			}							
						
			bLike = ApplicationData.GetUserProfile().ItemExists("mediaext", "like", mediaData.GetId() );
			bNote = ApplicationData.GetUserProfile().ItemExists("mediaext", "note", mediaData.GetId() );
			boolean bDownloaded = false;
			// The item counts as downloaded only when the download library has an entry for its
			// URL that is marked local.
			DownloadLibraryItem item = ApplicationData.Get(this).GetDownloadLibrary(this).GetItem( mediaData.GetURL() );
			if( item != null && item.GetLocal() == true )
				bDownloaded = true;			

			// bAuth is set only when the item has a stop date and CompareDate2 of the conference's
			// current date and that stop date is zero or less.
			boolean bAuth = false;
			String expireDate = mediaData.GetStop();
			String currDate = EPTime.GetDateTime( this, EPTime.LOC_CONF, EPTime.FORMAT_YYYY_MM_DD );
			if( expireDate.length() > 0 )
			{
				if( EPUtility.CompareDate2( currDate, expireDate) <= 0  )
				{
					bAuth = true;
				}
			}
			
			view = NorbeRaViewFactory.FillMediaIntHtmlItemView(this, v, mediaData, 80 , bLike, bNote, bAuth, bDownloaded);

		}	
		else if( this.tableList.get(idx).equals("speakers") || this.tableList.get(idx).equals("members") )
		{
			if( speakerList.containsKey(idListList.get(idx).get(row) ) )
			{
				speakerData = speakerList.get(idListList.get(idx).get(row) );
			}
			else
			{
				speakerData = new SpeakerData();
				speakerTable = (SpeakerTable)ApplicationData.GetTable(this, this.tableList.get(idx) );
				speakerTable.GetTableData( idListList.get(idx).get(row), speakerData );
				speakerList.put(idListList.get(idx).get(row), speakerData );
			}
		
			view = NorbeRaViewFactory.FillSpeakerCellView(this,  this, v, speakerData, this);
		}		
		else if( this.tableList.get(idx).equals("exhibitors") )
		{
			if( exhibitorList.containsKey(idListList.get(idx).get(row) ) )
			{
				exhibitorData = exhibitorList.get(idListList.get(idx).get(row) );
			}
			else
			{
				exhibitorData = new ExhibitorData();
				exhibitorTable = (ExhibitorsTable)ApplicationData.GetTable(this, this.tableList.get(idx) );
				exhibitorTable.GetTableDataMainOnly( idListList.get(idx).get(row), exhibitorData );
				locList = new ArrayList<String>();
				exhibitorTable.GetLocationsFromId(idListList.get(idx).get(row), locList);
				exhibitorData.SetLoc(locList);
				exhibitorList.put(idListList.get(idx).get(row), exhibitorData );
			}
			
			bLike = ApplicationData.GetUserProfile().ItemExists(this.tableList.get(idx), "like", exhibitorData.GetId() );
			bNote = ApplicationData.GetUserProfile().ItemExists(this.tableList.get(idx), "note", exhibitorData.GetId() );

			
			view = NorbeRaViewFactory.CreateExhibitorPreviewView(this, exhibitorData.GetImg(), exhibitorData.GetTitle(), exhibitorData.GetLoc(),bNote,bLike);

		}
		else if( this.tableList.get(idx).equals("agenda") )
		{
			if( agendaList.containsKey(idListList.get(idx).get(row) ) )
			{
				agendaData = agendaList.get(idListList.get(idx).get(row) );
			}
			else
			{
				agendaData = new AgendaData();
				agendaTable = (AgendaTable)ApplicationData.GetTable(this,this.tableList.get(idx));
				agendaTable.GetTableData(idListList.get(idx).get(row), agendaData);
				agendaList.put(idListList.get(idx).get(row),agendaData);
			}
			
			view = NorbeRaViewFactory.FillSessionCellView(this,  v, agendaData);
		}
		else
		{
			view = new View(this);
		}
		
		return view;
	}
	
	/**
	 * The schedule, date and subsession options, and the credit option, apply only when the agenda
	 * is the only table. Credit also needs the credit-tracking define to be "true".
	 */
	protected boolean ShowScheduleFilterOption()
	{
		if( tableList.size() == 1 && tableList.get(0).equals("agenda") )
		return true;
		else
			return false;
	}
	
	protected boolean ShowEmailFilterOption()
	{
		return false;
	}
	
	protected boolean ShowCreditFilterOption()
	{
		if( tableList.size() == 1 && tableList.get(0).equals("agenda") && ApplicationData.GetDefine(this, "EP_CREDIT_TRACKING_ENABLED").equals("true") )
			return true;
		else
		return false;
	}
	
	protected boolean ShowSecondaryFilterOption()
	{
		if( tableList.size() == 1 && EPPopoverView.FILTERING_ENABLED(this, GetTableName()) == true )
		{
			return true;
		}
		else
		{
			return false;
		}
	}
	
	protected boolean ShowDateFilterOption()
	{
		if( tableList.size() == 1 && tableList.get(0).equals("agenda") )
		return true;
		else
			return false;
	}
	
	protected boolean ShowSubsessions()
	{
		if( tableList.size() == 1 && tableList.get(0).equals("agenda") )
			return true;
		else
			return false;
	}
	
	/**
	 * In all-table mode, a filter change just sets the filter and searches again. In single-table
	 * mode, a filter that is not primary opens a selector activity: date and day use a fixed
	 * selector, and other names are looked up in the table's filter define. Otherwise the filter
	 * is set, and the search reruns when the query is not blank.
	 */
	@Override
	public boolean PopoverButtonPress(String name, boolean state )
	{
			
		EPPopoverView epPopover;
		epPopover = popover.GetPopover();
		
		if( tableList.size() > 1 )
		{
			epPopover.SetState(this, name, state);
			SetFilterButton();
			Search();
			actionBar.UpdateActionBar();
		}
		else
		{
			if( tableList.size() == 1 && !popover.GetPopover().IsPrimaryFilter(name) )
			{
				// check if we are for a selector set
				ArrayList<String> filterList = new ArrayList<String>();
				// The selector URN is this prefix followed by the table name, a colon, and three
				// values separated by "|".
				String selectorUrn = "urn:norbera:all:selector:";
				
				if( name.equals("date") || name.equals("day") )
				{
					selectorUrn += singleTable;
					selectorUrn += ":Day|date|icon_url";
					Bundle extras = new Bundle();
					bStartingSelectorActivity = true;
					extras.putString("SearchSelectorTable", singleTable);
					NorbeRaLaunchFactory.LaunchURN(this, selectorUrn, extras);
					return true;
				}
				else
				{
					// The define is named EP_ + table + _FILTER_URN, with SESSION standing for
					// agenda. Example: speakers gives EP_SPEAKERS_FILTER_URN.
					String filterUrnDefineName = "EP_";
					if( singleTable.equals("agenda") )
						filterUrnDefineName += "SESSION";
					else
						filterUrnDefineName += singleTable.toUpperCase();
				
					filterUrnDefineName += "_FILTER_URN";
					String urn = ApplicationData.GetDefine(this, filterUrnDefineName );
					
					EPUtility.ParseURN(urn, "selections", singleTable, filterList);
					// The parsed selections are read as triples whose second value is the filter
					// name. A filter name with no matching triple falls through to setting the
					// state below.
					if( filterList.size() % 3 == 0 )
					{
						for( int idx = 0; idx < filterList.size(); idx+=3 )
						{
							if( filterList.get(idx+1).equals(name) == true  )
							{
								selectorUrn = "urn:norbera:all:selector:";
								selectorUrn += singleTable;
								selectorUrn += ":";
								selectorUrn += filterList.get(idx);
								selectorUrn += "|";
								selectorUrn += filterList.get(idx + 1);
								selectorUrn += "|";
								selectorUrn += filterList.get(idx + 2);
								Bundle extras = new Bundle();
								bStartingSelectorActivity = true;
								extras.putString("SearchSelectorTable", singleTable);
								NorbeRaLaunchFactory.LaunchURN(this, selectorUrn, extras);
								return true;
							}
						}
					}	
					else
					{
						if( ApplicationData.EP_DEBUG )
							Log.e("EPPopoverView","Invalid URN, incorrect number of values should be mulitple of 3" );
					}
				}
			}

			// Setting a primary filter first clears every primary filter, so only one is active at
			// a time.
			if( popover.GetPopover().IsPrimaryFilter(name) )
				popover.GetPopover().ClearPrimaryFilters(this);
		
			epPopover.SetState( this, name, state );
			SetFilterButton();

			popover.UpdateFilterState(this);

			if( ! search_term.trim().equals("") )
			{
				Search();
			}
	
			SetFilterButton();
			actionBar.UpdateActionBar();
			GetExpListViewAdapter().notifyDataSetChanged();
		}
		return true;
	}
	
	/**
	 * Clears all filters and the where-in ids, then searches again when there is a query.
	 */
	public void ActionBarButtonPressed()
	{
		super.ActionBarButtonPressed();
		whereInList.clear();
		popover.ClearAllFilters(this);
		popover.UpdateFilterState(this);
		SetFilterButton();
		if( ! search_term.trim().equals("") )
		{
			Search();
		}
		UpdateList();
		actionBar.UpdateActionBar();
	}
	
	public void OnDefinesSpeakerImageClick()
	{
		
	}

	public void OnDefinesSpeakerViewUpdate(String url)
	{
		
	}
	
	public void OnDefinesSpeakerViewUpdateFailed(String url)
	{
		
	}
	

	/**
	 * Creates the indicator that SetHandler attaches. Its label is later set to the title of the
	 * table being searched.
	 */
	DefinesView CreateActivityIndicator()
	{
		activityIndicatorView = new DefinesActivityIndicatorView(this);
		activityIndicatorView.SetHeader(EPLocal.GetString(103));
		activityIndicatorView.SetLabel("");
		return activityIndicatorView;
	}
	
	void ShowActivityIndicator(String title)
	{
		activityIndicatorView.SetLabel(title);
		activityIndicatorView.SetVisible(true);
	}
	
	void HideActivityIndicator()
	{
		activityIndicatorView.SetVisible(false);
	}
	
	/**
	 * When an image finishes loading, the adapter is notified so that visible rows redraw.
	 */
	public void OnDefinesImageViewUpdate(String url)
	{
		GetExpListViewAdapter().notifyDataSetChanged();
	}
	
	public void OnDefinesImageViewUpdateFailed(String url)
	{
		
	}
	
	/**
	 * Shown in place of the list when there are no results to display.
	 */
	protected View EmptyView()
	{
		TextView tv;
		
		tv = new TextView(this);
		tv.setText(EPLocal.GetString(318));
		tv.setPadding(EPUtility.DP(40), EPUtility.DP(30), EPUtility.DP(40), 0);
		return tv;
	}
}
