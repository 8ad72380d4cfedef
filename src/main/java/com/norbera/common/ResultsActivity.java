/*
 * A list screen over one table, chosen by the type in the URN passed as the "url" extra, that
 * shows either the table's current items or the results of a text search. BeforeActivityCreated
 * parses the URN, names the table, picks the field to search and sets search mode. SetHandler then
 * wraps the list view with a search banner and bar in search mode, or with a results-count header
 * otherwise. Every list callback (count, row view, click) reads ids from searchDataList after a
 * search, or from the table's id list otherwise. Two handlers move their work onto the UI thread:
 * one opens the filter on a delay, the other refreshes the list after a search.
 */
package com.norbera.common;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.Toast;

import java.util.ArrayList;

public class ResultsActivity extends NorbeRaActivity implements DefinesListViewHandler, View.OnClickListener, DefinesSearchBarViewHandler 
{
	/**
	 * Chooses the data source for every list callback; it is set once from the URN and decides
	 * which header SetHandler builds.
	 */
	boolean						 bSearch = false;
	String 						 search_term;
	String 						 search_field;		
	/**
	 * Filled by GetTableSearch and indexed by list position, so position n maps to the n-th search
	 * result.
	 */
	ArrayList <TableData> 		 searchDataList = new ArrayList <TableData>();
	/**
	 * Row count from the last search; in search mode the list shows this many rows rather than
	 * searchDataList.size().
	 */
	int 				 		 numSearchResults;

	protected DefinesResultsHeaderView	resultsCountHeaderView = null;
	DefinesSearchBarView	searchBarView = null;
	
	String					urn = "";
	String					tableName = "";
	NorbeRaTable			table = null;
	DefinesListView 		definesListView = null;
	private BaseAdapter  	listViewAdapter = null;

	/**
	 * One-element arrays and a list used as out-parameters for ParseURNForTypeAndActivity.
	 */
	String[] activityStr = new String[1];
	String[] typeStr = new String[1];
	ArrayList<String> valueList = new ArrayList<String>();
	
	/**
	 * Loaded lazily by typeStr[0], so it needs BeforeActivityCreated to have parsed the URN first;
	 * after that the same table is returned every time.
	 */
	protected NorbeRaTable GetTable()
	{
		if (table == null) {
			table = ApplicationData.GetTable(this, typeStr[0]);
			return table;
		}
		else {
			return table;
		}
	}
		
	void SetSearch( boolean val )					{ bSearch = val; }
	String GetSearchTerm()							{ return search_term; }

	// DefinesListViewHandler Methods
	@Override
	public void 		DefinesListViewOnItemClick(View view, int index)
	{
		HistoryActivity.OpenItem(this, tableName, GetId(index), false);
	}
	
	// Id of the row at position: from the last search in search mode, else from the table
	String GetId(int position)
	{
		// In search mode the id is the result row's primary-key value; otherwise it comes from the
		// table's id list for search_field.
		return (bSearch) ? searchDataList.get(position).GetVal(GetTable().tablePrimaryKey) : GetTable().GetIdList(search_field).get(position);
	}

	@Override
	public int NumDefinesListViewItems() 
	{ 		
		// Outside search mode a table with no selectors reports zero rows even if it holds items.
		return (bSearch) ?  numSearchResults : GetTable().SelectorsEmpty() ? 0 : GetTable().GetNumItems();
	}

	@Override
	public View DefinesListViewItemView(View convertView, int position) 
	{
		// Row title is looked up by id each time a row is drawn; the second text is left empty.
		return SelectionsActivity.CreateRow(this, HistoryActivity.GetItemTitle(this, tableName, GetId(position)), "");
	}
    
    private Handler filterHandler = new Handler() // Define the handler for multi-threading
    {
        @Override
        public void handleMessage( Message msg )
        {
            // The message content is ignored; any message just runs mFinalResults on the main
            // thread.
            runOnUiThread(mFinalResults); // This will delegate the runnable to the Activities main thread.
        }
    };
    
    final Runnable mFinalResults = new Runnable() 
	{
        public void run() 
        {
        	OnFilterClick();
        }
    };
    
	@Override
	protected boolean	BeforeActivityCreated( Bundle savedInstanceState )
	{
		boolean bResult = false;
		
		Bundle extras;
		extras = getIntent().getExtras();
		if (extras != null)
		{
			// With no extras the URN stays "" and the parse below decides the result.
			urn		= extras.getString("url");
		}
		
		if (EPUtility.ParseURNForTypeAndActivity(urn, activityStr, typeStr, valueList))
		{
			// The URN's type names the table; its first priority field is the one searched.
			tableName = typeStr[0];
			search_field = GetTable().GetTablePrioritySearchFields().get(0);
			// A first value of "search" switches the screen into search mode.
			if (valueList.size() > 0 && valueList.get(0).equals("search")) {
				bSearch = true; 
			}
			bResult = true;
		}

		// Returns false when the URN cannot be parsed into a type and activity.
		return bResult;
	}
	
	@Override
	protected boolean	BuildActivityAfterViewsCreated()
	{
		// No selectors set yet: open the filter after a short delay
		if (GetTable().SelectorsEmpty() && GetTable().SelectorsNotSet()) {
			Message msg = new Message();
			msg.what				= 0;
			// Sent 200 ms after the views are built; when it arrives, filterHandler calls
			// OnFilterClick on the UI thread.
			filterHandler.sendMessageDelayed(msg, 200);

		}

		return true;
	}
	
	@Override
	public void CallDidYouKnow(Context context, int section_id) 
	{
	}
	
	@Override
	protected boolean HasHandler()		{ return true; }

	public void OnFilterClick()
	{
		// The base version only logs in debug builds; subclasses override it to show a real
		// filter.
		if (ApplicationData.EP_DEBUG) Log.i("ResultsActivity", "OnFilterClick, override to use");

	}
	
	@Override
	public void onClick(View view)
	{
		// Dispatch is by tag string; any other tag does nothing, and only the home button reaches
		// the superclass.
		if (view.getTag().equals("results:filter")) {
			OnFilterClick();
		}
		else if (view.getTag().equals("results:search")) {
			OnSearchClick();
		}
		else if (view.getTag().equals("HomeButton")) {
			super.onClick(view);
		}
	}

	@Override
	protected DefinesView SetHandler(DefinesView view)
	{
		Context context = getBaseContext();

		DefinesLinearView verLayout	= new DefinesLinearView(context, false);
		verLayout.SetWidthWrap(false);
		
		if (bSearch) {
			DefinesIconWithTitle	definesIconTitleView = new DefinesIconWithTitle(context);
			// Upper-cases the first letter, e.g. "sessions" becomes "Sessions"; tableName must not
			// be empty here.
			String nameStr = tableName.substring(0, 1).toUpperCase() + tableName.substring(1);
			definesIconTitleView.SetTitle(nameStr + " " + EPLocal.GetString(102));
			definesIconTitleView.SetIcon("button_search");
			definesIconTitleView.SetWidth(44);
			definesIconTitleView.SetBackgroundColor(ApplicationData.Get(context).BANNER_COLOR);
			verLayout.AddDefinesView(definesIconTitleView, context);
			
			DefinesSearchBarView searchBarView = new DefinesSearchBarView(context, this, true);
			searchBarView.SetBackgroundColor(ApplicationData.Get(context).BANNER_COLOR);
			verLayout.AddDefinesView(searchBarView, context);
		}
		else {
			resultsCountHeaderView = new DefinesResultsHeaderView(context, this);
			resultsCountHeaderView.SetNumber(GetTable().GetNumItems());
			verLayout.AddDefinesView(resultsCountHeaderView, context);
		}

		// The view passed in must be a DefinesListView; it is always added last, below the header.
		definesListView = (DefinesListView)view;
		definesListView.SetHandler(this);
		verLayout.AddDefinesView(definesListView, context);

		return verLayout;
	}

	@Override
	public void onResume()
	{
		super.onResume();
		// Each return to the screen redraws the rows and, outside search mode, recounts the
		// header.
		GetListViewAdapter().notifyDataSetChanged();
		if ( resultsCountHeaderView != null) resultsCountHeaderView.SetNumber(GetTable().GetNumItems());
	}


	@Override
	public BaseAdapter GetListViewAdapter() 
	{
		if (listViewAdapter == null) {
			// Created once and reused, so notifyDataSetChanged calls reach the adapter the list is
			// using.
			listViewAdapter = new CustomViewAdapter(this);
		}
		return listViewAdapter;
	}
	
	// DefinesSearchBarViewHandler methods
	@Override
	public int OnSearchBarButtonClick(String searchButtonStr, String searchStr) 
	{
		search_term = searchStr;
			
		// Refresh the table
		table.ClearTableSearchData();
		
		String[] fields = { search_field };
		String[] vals = { search_term };
		
		// One field, one value: results go into searchDataList and the count decides what happens
		// next.
		numSearchResults = table.GetTableSearch(fields, vals, search_field, searchDataList);
		if (numSearchResults > 0) {
			Message msg = new Message();
			msg.what				= 0;
			// Only a non-zero count refreshes the list through searchHandler; zero shows a toast
			// instead.
			searchHandler.sendMessage(msg);
		}
		else {
			Toast.makeText(this, EPLocal.GetString(78) + "!", Toast.LENGTH_SHORT ).show();
		}

		// Returns 0 in every case.
		return 0;
	}
	@Override
	public int OnSearchBarButtonKeyInput(String text)
	{
		return 0;
	}
	
	@Override
	public void OnSearchBarSelect(String text)
	{
	}
	
	public void OnSearchClick()
	{
		// Search data is cleared before a fresh search screen is launched for the same table.
		GetTable().ClearTableSearchData();
		
		// For a table named "sessions" this builds "urn:norbera:all:results:sessions:search",
		// which reopens this screen in search mode.
		String searchURN = "urn:norbera:all:results:";
		searchURN += tableName;
		searchURN += ":search";
		NorbeRaLaunchFactory.LaunchURN(this, searchURN);
	}
	
	    
    private Handler searchHandler = new Handler() // Define the handler for multi-threading
    {
            @Override
            public void handleMessage( Message msg )
            {
                runOnUiThread(mSearchResults); // This will delegate the runnable to the Activities main thread.
            }
    };

	// Rebuilds the list view
    final Runnable mSearchResults = new Runnable() 
	{
        public void run() 
        {
        	// Runs on the UI thread, as the adapter requires.
        	GetListViewAdapter().notifyDataSetChanged();
        }
    };
}
