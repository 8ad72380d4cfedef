/*
 * Shows exhibitors as an expandable list with one group per category from the exhibitor categories
 * XML, each group holding the ids of exhibitors that pass the current filters.
 * RunExpensiveOperation refills the static expoList, and the list callbacks read it by group and
 * child index. While a rebuild runs, or before one has filled the list, every group reports zero
 * children. Filters come either from a filter URN passed in the launch intent or from the table's
 * global selector set, and the URN set is installed on the table only between onResume and
 * onPause. Each resume, popover like or note change and action bar clear empties the list and
 * starts a rebuild.
 */
package com.norbera.common;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.View;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;

public class ExhibitorListViewActivity extends NorbeRaActivity implements DefinesExpListViewHandler, 
																			 DownloadLibraryHandler,
																			 View.OnClickListener,
																			 PopoverViewHandler,
																			 DefinesSearchBarViewHandler,
																			 DefinesActionBarViewHandler
{	
	/**
	 * Holds one inner list of exhibitor ids per category, at the same index as that category in
	 * exhCategoriesXml. Being static, it is shared by every instance of this activity, and each
	 * rebuild replaces its whole contents.
	 */
	private static ArrayList<ArrayList<String>> expoList =  new ArrayList<ArrayList<String>>();

	String uid = "";
	/**
	 * Search bar hint; SetHandler replaces this localized default with the caption override before
	 * showing it, and the same text is passed to the search overlay.
	 */
	String hint = EPLocal.GetString(397);
	private String title = "";
			
	protected DefinesExpListView definesExpListView = null;
	private ExpListAdapter expListViewAdapter = null;
	
	DefinesSearchBarView searchBar = null;
	
	/**
	 * True only when the launch URN parses as an exhibitors filter; then selectorSet, built from
	 * that URN, is used in place of the table's global set.
	 */
	boolean bUseSelectorSet = false;
	SelectorSet selectorSet = new SelectorSet();
	private DefinesEPPopoverView popover  = null;
	
	private DefinesActionBarView actionBar = null;
	
	/**
	 * Set for the length of a rebuild so NumDefinesExpListViewItems reports empty groups instead
	 * of reading expoList while it is being refilled.
	 */
	boolean runningExpensiveOperation = false;
	
	DefinesAdView adView = null;
	DefinesStandardMediaView  titleView = null;
	DefinesTimeLocCellView locationView =  null;
	DefinesSpeakerView speakerView =  null;
	DefinesHandoutView handoutView =  null;
	DefinesDescriptionView descriptionView =  null;
	
	ExhibitorsTable exhibitorsTable = null;
	
	ExhCategoriesXml exhCategoriesXml = null;
	
	
	
	/**
	 * Picks the set whose type value RunExpensiveOperation edits, so with no filter URN those
	 * edits land on the table's global selector set.
	 */
	SelectorSet GetSelectorSet()
	{
		return bUseSelectorSet?selectorSet:exhibitorsTable.GetGlobalSelectorSet();
	}
	
	/////////////////////////////////////////////////////////////////
    //		Expensive Operation Methods
	/////////////////////////////////////////////////////////////////
	
	@Override
	public void ExpensiveOperationFinsihed(boolean success,	Bundle savedInstancedState)
	{
		DismissProgressBar();
		// Clearing the flag lets groups report their sizes again, and the list is then redrawn
		// from the new expoList.
		runningExpensiveOperation = false;
		if (ApplicationData.EP_DEBUG) Log.i("ExhibitorListViewActivity","ExpensiveOperationFinished");
		GetExpListViewAdapter().notifyDataSetChanged();
	}
	
	@Override
	protected boolean ExpensiveOperationExists(Bundle savedInstanceState)
	{	
		return false;
	}
	
	@Override
	protected boolean RunExpensiveOperation(Bundle savedInstanceState)
	{
		runningExpensiveOperation = true;
		if (ApplicationData.EP_DEBUG) Log.i("ExhibitorListViewActivity","RunExpensiveOperation");
		
		exhibitorsTable = (ExhibitorsTable)ApplicationData.GetTable(this,"exhibitors");
	
		if (ApplicationData.EP_DEBUG) Log.i("ExhibitorListViewActivity","Clear");
		
		expoList.clear();
		// The launch URN's own type filter (e.g. type=Nurseries) keeps only its categories
		String urnType = GetSelectorSet().GetValue("type");
		// Each pass narrows the type filter to one category, reads the matching ids, then clears
		// type before the next category. Example: with urnType "A;B" and categories A, C, B, lists
		// 0 and 2 are filled and list 1 is empty, so groups stay aligned with categories.
		int num = exhCategoriesXml.GetNumCategories();
		for (int idx = 0; idx<num; idx++)
		{
			String category = exhCategoriesXml.GetTypeName(idx);
			GetSelectorSet().Add("type",category);
			ArrayList<String> list = (urnType.equals("") || Arrays.asList(urnType.split(";")).contains(category)) ? exhibitorsTable.GetUpperIdList("title") : new ArrayList<String>();
			ArrayList<String> array = new ArrayList<String>(list);
			Collections.copy(array,list);
			GetSelectorSet().Clear("type");
			expoList.add(array);
		}
		// The loop's Clear also removed the URN's own type value, so it is put back for later
		// reads of the set.
		if (!urnType.equals(""))
		{
			GetSelectorSet().Add("type",urnType);
		}
		if (ApplicationData.EP_DEBUG) Log.i("ExhibitorListViewActivity","RunExpensiveOperation Complete");
		return false;
	}
	
	@Override
	protected boolean BeforeActivityCreated(Bundle savedInstanceState)
	{
		Bundle extras = getIntent().getExtras();				
		// The title falls back from the intent extra to the layout title for Exhibitors and then
		// to the localized exhibitor caption, each step taken only when the one before left it
		// empty.
		title = extras.getString("title");
		
		if (title == null)
		{
			title = "";
		}
		
		if (title.equals(""))
		{
			title = ApplicationData.GetLayoutTitle(this,"Exhibitors");
		}
		
		
		if (title.equals(""))
		{
			title = EPUtility.CaptionOverride(this,"EP_CAPTION_EXHIBITOR",EPLocal.GetString(45));
		}
		

		// A missing url extra becomes an empty string; a non-empty urn later hides the popover's
		// secondary filters in SetHandler.
		urn = extras.getString("url");
		
		if (urn == null)
		{
			urn = "";
		}
		
		ArrayList<String> valueList = new ArrayList<String>();
		// Only a URN that parses as an exhibitors filter switches to a private selector set,
		// initialized from the URN over the table's filterable fields.
		if (EPUtility.ParseURN(urn,"exhibitors","filter",valueList))
		{
			bUseSelectorSet = true;
			exhibitorsTable = (ExhibitorsTable)ApplicationData.GetTable(this,"exhibitors");
			selectorSet.initWithURN(urn, exhibitorsTable.FilterableFieldList());
		}
		
		return true;
	}

	@Override
	protected boolean BuildActivityAfterViewsCreated()
	{	
		// Loads the table and category list that the list callbacks and the rebuild depend on.
		exhibitorsTable = (ExhibitorsTable)ApplicationData.GetTable(this,"exhibitors");
		exhCategoriesXml = ApplicationData.GetExhCategoriesXml(getBaseContext());
		return true;
	}
	
	@Override
	public void CallDidYouKnow(Context context, int which)
	{
	}
	
	/////////////////////////////////////////////////////////////////
    //		On Pause/On Resume/Destroy Methods
	/////////////////////////////////////////////////////////////////
	
	@Override
	public void onPause()
	{
		super.onPause();
		// Removes this screen's URN filter from the table when it leaves the foreground; onResume
		// installs it again.
		if (bUseSelectorSet)
		{
			exhibitorsTable.ClearOverrideSelectorSet();
		}
	}
	
	@Override
	public void onResume()
	{
		super.onResume();
		// Installs the URN selector set as the table's only override, or clears any override when
		// launched without one.
		if (bUseSelectorSet)
		{	
			SelectorSet selectorSets[] = {selectorSet};
			exhibitorsTable.SetOverrideSelectorSet(selectorSets);
		}
		else
		{
			exhibitorsTable.ClearOverrideSelectorSet();
		}
		
		if (definesExpListView!=null)
		{
			definesExpListView.RestoreExpand();
		}
		
		// The list is emptied and redrawn before the rebuild starts, so rows from the old filters
		// are not shown in the meantime.
		expoList.clear();
		GetExpListViewAdapter().notifyDataSetChanged();
		
			// Both this call and the popover update below expect SetHandler to have built the
			// popover already.
			SetFilterButton();
		
		if (popover!=null)
		{
			popover.GetPopover().UpdateFilterState(this);	
				
		}
		
		RunExpensiveOperationInThread(null);
		
		actionBar.UpdateActionBar();
		
	}
	
	@Override
	protected boolean HasHandler() {
		return true;
	}
	
	@Override
	protected DefinesView SetHandler(DefinesView definesView)
	{
// Stacks the header, action bar, search bar, separator and the supplied expandable list
// vertically, then adds the filter popover to the relative layout after that stack so it is drawn
// above it.
DefinesRelativeView relLayout = new DefinesRelativeView(this);
		
		DefinesLinearView verLayout = new DefinesLinearView(this,false);
		verLayout.SetWidthWrap(false);
		verLayout.SetHeightWrap(false);
        
		resultsHeaderView = new DefinesTitleButtonHeaderView(this, this, IsRoot());
		resultsHeaderView.SetTitle(title);
        verLayout.AddDefinesView(resultsHeaderView, this);
        
        actionBar = new DefinesActionBarView(this,this);
        verLayout.AddDefinesView(actionBar, this);
        
        searchBar = new DefinesSearchBarView(this, this, true);
        searchBar.SetFocus(false);
        hint = EPUtility.CaptionOverride(this,"EP_CAPTION_QK_EXHIBITORS",hint);	
        searchBar.SetHint(hint);
        verLayout.AddDefinesView(searchBar, this);
        
        verLayout.AddDefinesView(new DefinesSeparatorView(this),this);

        definesExpListView = (DefinesExpListView)definesView;
        definesExpListView.SetHandler(this);
        verLayout.AddDefinesView(definesExpListView, this);

        relLayout.AddDefinesView(verLayout,this);
        
        // The popover starts with like and note filters, each matched by index with a localized
        // label and an icon; FillFilters then adds the table's own filters, secondary ones only
        // when no URN was given.
        ArrayList<String> tableList = new ArrayList<String>();
        tableList.add("like");
        tableList.add("note");
        ArrayList<String> textList = new ArrayList<String>();
        textList.add(EPLocal.GetString(310));
        textList.add(EPLocal.GetString(145));
        ArrayList<String> iconList = new ArrayList<String>();
        iconList.add("menu_star");
        iconList.add("menu_note");
        ArrayList<Boolean> checkedList = new ArrayList<Boolean>();
        
        boolean bShowSecondaryFilters = false;
        if (urn.length() > 0)
        {
        	bShowSecondaryFilters = false;
        }
        else
        {
        	bShowSecondaryFilters = true;
        }
        
        EPPopoverView.FillFilters(this,"exhibitors",tableList,textList,iconList,checkedList,bShowSecondaryFilters);
        popover  = new DefinesEPPopoverView(this,tableList,textList,iconList,checkedList,2,resultsHeaderView.GetHeight(),"exhibitors",this);
        
        
        
        relLayout.AddDefinesView(popover, this);
		
		// Runs only after the popover exists, because the button icon depends on its filter state.
		SetFilterButton(); 
        
        return relLayout;
	}
	
    /////////////////////////////////////////////////////////////////
    //		Expandable List View Methods
	/////////////////////////////////////////////////////////////////

	
	@Override
	public ExpListAdapter GetExpListViewAdapter()
	{
		// Created on first use and reused, so every notifyDataSetChanged call reaches the same
		// adapter.
		if (expListViewAdapter==null)
		{
			expListViewAdapter = new ExpListAdapter(this);
		}
		return expListViewAdapter;
	}
	
	@Override
	public View DefinesExpListViewItemView(View convertView, int groupPosition, int childPosition, boolean isLastChild)
	{
		View view = null;
		
	
			// Relies on expoList holding a list for this group; item counts stay zero until a
			// rebuild fills it, so the list asks for no rows earlier.
			String uid = expoList.get(groupPosition).get(childPosition);
			
			// Categories of type preview get an image preview cell built from the main record plus
			// its location list; other categories get a text cell. Both flag a note when NoteGet
			// returns non-empty text and a like when a like entry exists.
			if (exhCategoriesXml.GetType(groupPosition).equals("preview"))
			{
				ExhibitorData exhibitorData = new ExhibitorData();
				exhibitorsTable.GetTableDataMainOnly(uid, exhibitorData);
				ArrayList<String> locList = new ArrayList<String>();
				exhibitorsTable.GetLocationsFromId(uid,locList);
				exhibitorData.SetLoc(locList);
				
				view = NorbeRaViewFactory.CreateExhibitorPreviewView(this, this,exhibitorData.GetImg(),exhibitorData.GetTitle(),exhibitorData.GetLoc(), !NoteGet(uid).equals(""),LikeExists(uid));
			}
			else
			{
				ExhibitorData exhibitorData = new ExhibitorData();
				exhibitorsTable.GetTableData(uid, exhibitorData);
				
				view = NorbeRaViewFactory.CreateExhibitorTextView(this, exhibitorData.GetTitle(), exhibitorData.GetLoc(), !NoteGet(uid).equals(""), LikeExists(uid));
			}
		
		
		return view;
	}
	   
	
	@Override
	public void DefinesExpListViewOnItemClick(View eview, int groupPosition, int childPosition)
	{
		String uid = expoList.get(groupPosition).get(childPosition);
		NorbeRaLaunchFactory.LaunchExhibitorViewActivity(this, uid);			
	}
	
	
	@Override
	public int NumDefinesExpListViewGroupItems()
	{
		// Reloads the category list on every call, so the group count follows the current
		// categories XML.
		exhCategoriesXml = ApplicationData.GetExhCategoriesXml(getBaseContext());
		return exhCategoriesXml.GetNumCategories();
	}
	
	@Override
	public int NumDefinesExpListViewItems(int groupPosition)
	{
		// Zero while a rebuild runs or before expoList is filled, which keeps the child callbacks
		// from indexing an empty or partial list.
		return (runningExpensiveOperation||(expoList.size()<=0))?0:expoList.get(groupPosition).size();
	}
	
	@Override
	public View DefinesExpListViewGroupItemView(View convertView, int groupPosition, boolean isExpanded)
	{	
		View view = convertView;
		
		if (view == null)
		{
			view = NorbeRaViewFactory.CreateGroupView(getBaseContext(),isExpanded);
		}
			
		// The group header shows the category's type name, with an empty second text.
		view = NorbeRaViewFactory.FillGroupView(getBaseContext(),view,exhCategoriesXml.GetTypeName(groupPosition),"",isExpanded);
		
		return view;
	}
	

	/////////////////////////////////////////////////////////////////
    //		onClick Method
	/////////////////////////////////////////////////////////////////
	
	@Override
	public void onClick(View v) 
	{
		Context context = getBaseContext();
		
		// Views are told apart by tag: the filter button opens the popover and shows the
		// FilterClick tip, and the home button is passed to the base class.
		if (v.getTag().equals("results:filter"))
		{
			popover.GetPopover().Show();
				
			SetFilterButton();
			
			NorbeRaActivity.DidYouKnow(context,"FilterClick",EPLocal.GetString(295));	
					
		}
		else if (v.getTag().equals("HomeButton"))
		{
			super.onClick(v);
		}
	}
	
	
	
	//////////////////////////////////////////////////////////////////////////////////////////
	// Note Methods
	//////////////////////////////////////////////////////////////////////////////////////////
	
	public static boolean NoteAdd(String uid)
	{ 
		// Notes and likes are stored in the user profile under exhibitors, keyed by uid; a new
		// note starts with an empty value.
		return ApplicationData.GetUserProfile().Add("exhibitors", "note", uid, "","store",uid);
	}

	public static boolean NoteRemove(String uid)
	{
		return (ApplicationData.GetUserProfile().Remove("exhibitors", "note", uid));
	}

	public static String NoteGet(String uid)
	{
		// Returns an empty string when no note exists, which callers read as no note.
		UserProfileItem item = ApplicationData.GetUserProfile().GetItem("exhibitors", "note", uid);
		if (item == null)
		{
			return "";
		}
		return item.GetVal();
	}
	
	//////////////////////////////////////////////////////////////////////////////////////////
	// Like Methods
	//////////////////////////////////////////////////////////////////////////////////////////
	
	public static boolean LikeAdd(String uid)
	{ 
		// Like entries carry the value "0"; LikeExists checks only that an entry is present.
		return ApplicationData.GetUserProfile().Add("exhibitors", "like", uid, "0","store",uid);
	}

	public static boolean LikeRemove(String uid)
	{
		return (ApplicationData.GetUserProfile().Remove("exhibitors", "like", uid));
	}

	public static boolean LikeExists(String uid)
	{
		return (ApplicationData.GetUserProfile().ItemExists("exhibitors", "like", uid));
	}
	
	/////////////////////////////////////////////////////////////////
    //		Callback Methods
	/////////////////////////////////////////////////////////////////
	
	@Override
	public void DownloadLibraryUpdate(Context context, String url)
	{
		GetExpListViewAdapter().notifyDataSetChanged();
		if (ApplicationData.EP_DEBUG) Log.i("ExhibitorListViewActivity","Library Update");
	}

	@Override
	public void DownloadLibraryUpdatePercent(String url, int val) 
	{
		
	}
	
	@Override
	public void DownloadLibraryUpdateFailed(String url,boolean bNoSpace)
	{
	}
	
	@Override
	public void DownloadLibraryAuthenticationError(String url)
	{
	}
	
	@Override
	public void DownloadLibraryPermissionError(String url)
	{
	}
	
	void SetFilterButton()
	{
		Context context = getBaseContext();
		// The header's filter button shows the active icon whenever a popover filter is on.
		if (popover.GetPopover().FilterActive())
		{
			resultsHeaderView.SetButtonImg(context, "results:filter", "menuab_filteron_xml", DefinesTitleButtonHeaderView.BUTTON_RIGHT_1);
		}
		else
		{
			resultsHeaderView.SetButtonImg(context, "results:filter", "menuab_filter_xml", DefinesTitleButtonHeaderView.BUTTON_RIGHT_1);
		}
	}
	
	@Override
	public boolean PopoverButtonPress(String name, boolean state)
	{
		// Applies the press, then refreshes the filter icon and empties the list before deciding
		// whether to rebuild.
		boolean retval = popover.GetPopover().ButtonPress(this, name, state);
		SetFilterButton();
		expoList.clear();
		GetExpListViewAdapter().notifyDataSetChanged();
		
		// Only the like and note filters trigger a rebuild. For other filters, expoList stays empty
		// until the next resume or rebuild.
		if (name.equals("like") || name.equals("note"))
		{
			RunExpensiveOperationInThread(null);
		}
		
		actionBar.UpdateActionBar();
		definesExpListView.ExpandAll();
		return retval;
		
	}
	
	@Override
	public int OnSearchBarButtonClick(String buttonTitle, String searchTerm) 
	{
		
		return 0;
	}
	
	
	@Override
	public int OnSearchBarButtonKeyInput(String searchTerm)
	{
		
		return 0;
	}
	
	@Override
	public void OnSearchBarSelect(String searchTerm)
	{
		NorbeRaLaunchFactory.LaunchSearchOverlay(ExhibitorListViewActivity.this, "exhibitors", hint);
	}
	
	public void SearchOverlayItemSelected(String id)
	{
		NorbeRaLaunchFactory.LaunchExhibitorViewActivity(this, id);
	}
	
	@Override
	public void onDestroy()
	{
		super.onDestroy();
		// Drops any where-in restriction left on the exhibitors table when this screen is
		// destroyed.
		exhibitorsTable.ClearWhereIn();
	}

	@Override
	public void ActionBarButtonPressed() {
		// Clears every filter, then refreshes the icon, reloads the table and rebuilds the list
		// from scratch.
		popover.ClearAllFilters(this);
		popover.UpdateFilterState(this);
		
		SetFilterButton();
		
		exhibitorsTable = (ExhibitorsTable)ApplicationData.GetTable(this,"exhibitors");
		
		expoList.clear();
		GetExpListViewAdapter().notifyDataSetChanged();
		definesExpListView.ExpandAll();
		actionBar.UpdateActionBar();
		RunExpensiveOperationInThread(null);
		
	}

	@Override
	public boolean ActionBarHidden() {
		// The action bar is visible only while a popover filter is active; before SetHandler
		// builds the popover it stays hidden.
		if (popover != null && popover.GetPopover().FilterActive())
		{
			return false;
		}
		else
		{
			return true;
		}
	}

	@Override
	public int ActionBarHeight() {
		return 45;
	}

	@Override
	public String ActionBarIcon() {
		return "button_filter_off_xml";
	}

	@Override
	public String ActionBarText() {
		// Starts from a localized label plus ": ", which the popover extends with its current
		// filter description.
		String text = EPLocal.GetString(257);
		text += ": ";
		text = popover.GetCurrentFilterString(text);
		return text;
	}

}
