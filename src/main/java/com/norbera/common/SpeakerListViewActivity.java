/*
 * Shows the speakers table as an alphabetically indexed list, under a title header, a filter
 * action bar and a search bar, with a filter popover laid over it. BeforeActivityCreated reads the
 * title and URL from the launch extras and loads the table. If the URL carries a filter, it fills
 * a private selector set; onResume installs it as the table's override and onDestroy clears it.
 * SetHandler builds the view tree and the popover, which onResume, SetFilterButton and the action
 * bar methods then use, so it must run before them. Filter changes, image updates and the end of a
 * scroll all redraw the rows through the one adapter from GetListViewAdapter.
 */
package com.norbera.common;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AlphabetIndexer;
import android.widget.BaseAdapter;

import java.util.ArrayList;

public class SpeakerListViewActivity extends NorbeRaActivity
implements DefinesIndexedListViewHandler, DefinesSpeakerViewHandler,
		DefinesSearchBarViewHandler, PopoverViewHandler, DefinesActionBarViewHandler,
		AbsListView.OnScrollListener {
		
	private static ArrayList<Integer> indexArray = new ArrayList<Integer>();
	/**
	 * Taken from the table in BeforeActivityCreated; the three section and position methods below
	 * pass straight through to it for the fast-scroll index.
	 */
	private AlphabetIndexer alphaIndexer;

	protected String title = "";
	/**
	 * Cleared while the list scrolls and set again when it stops; rows built while it is
	 * false keep their current icon.
	 */
	private boolean bLoadImages = true;    // only load images when not scrolling
	
	protected String hint = EPLocal.GetString(335);
	protected String table = "speakers";
	private DefinesEPPopoverView popover = null;
	private DefinesActionBarView actionBar = null;
	private DefinesSearchBarView searchBar = null;

	// selectorSet contains the state of the table filters and any filter
	// url.
	boolean bUseSelectorSet = false;
	private SelectorSet selectorSet = new SelectorSet();
	
	/**
	 * Uses the activity's own selector set only when the launch URL named a filter; otherwise it
	 * uses the table's global one.
	 */
	SelectorSet GetSelectorSet()
	{
		if (bUseSelectorSet) {
			return selectorSet;
		} else {
			return speakerTable.GetGlobalSelectorSet();
		}
	}
	
	protected DefinesListView definesListView = null;
	private CustomIndexedViewAdapter listViewAdapter = null;	
	protected SpeakerTable speakerTable = null;
	
	/**
	 * Looks the table up by the table field with this activity, not the argument, and also stores
	 * it in speakerTable, which every other method reads.
	 */
	protected SpeakerTable GetSpeakersTable( Context context )
	{
		speakerTable = ((SpeakerTable)ApplicationData.GetTable(this, table));
		return speakerTable;
	}
	
	/**
	 * An empty string means no title yet. The fallbacks are tried in order: the launch extra, the
	 * layout title for "Speakers", then the caption override. A launch with no "title" extra
	 * reaches the layout title.
	 */
	protected String GetTitle()
	{
		if (title.equals("")) {
			title = ApplicationData.GetLayoutTitle(this, "Speakers");
		}
		if (title.equals("")) {
			title = EPUtility.CaptionOverride(this, "EP_CAPTION_SPEAKER", EPLocal.GetString(115));
		}
		return title;		
	}
	
	@Override
	protected boolean BeforeActivityCreated(Bundle savedInstanceState)
	{
        // If the intent has no extras, the getString call throws and the catch leaves title empty,
        // so GetTitle supplies a fallback.
        try
        {
           	Bundle extras = getIntent().getExtras();
        	title = extras.getString("title");
        	urn = extras.getString("url");
        	if (title == null) title = "";
        	if (urn == null) urn = "";
        }
        catch(Exception ex)
        {
			if (ApplicationData.EP_DEBUG) Log.e("SpeakerListViewActivity", "BeforeActivityCreated: "+ex.getLocalizedMessage() );
        }

        title = GetTitle();
		GetSpeakersTable(this);
		
		// Check URN to see if there's a filter specified for the speaker set.		
		ArrayList<String> urnList = new ArrayList<String>();
		// ParseURN returns true only when the URL holds a filter for this table. The selector set
		// is then built from the URL, limited to the table's filterable fields.
		if (EPUtility.ParseURN(urn, table, "filter", urnList)) {
			bUseSelectorSet = true;
			speakerTable = ((SpeakerTable)ApplicationData.GetTable(this, table));
			selectorSet.initWithURN(urn, speakerTable.FilterableFieldList() );
		}
		
		GetSpeakersTable(this);
		ApplicationData.Get(this).GetImageLibrary(this);
		
		// dummy section at the beginning of the index array
		indexArray.add(0);
		alphaIndexer = speakerTable.GetAlphabetIndexer();

        return true;
	}
	
	@Override
	public void onResume()
	{
		super.onResume();
		// The table comes from ApplicationData, so its override is set or cleared on every resume;
		// that decides which speakers this list shows after returning from another screen.
		if (bUseSelectorSet) {
			SelectorSet[] selectorSetList = {selectorSet};
			speakerTable.SetOverrideSelectorSet(selectorSetList);
		} else {
			speakerTable.ClearOverrideSelectorSet();
		}
		popover.GetPopover().UpdateFilterState(this);
		SetFilterButton();
		actionBar.UpdateActionBar();

		speakerTable.GetSpeakerListCount();
        GetListViewAdapter().notifyDataSetChanged();
	}
	
	@Override
	protected boolean BuildActivityAfterViewsCreated()
	{
        return true;
	}

	@Override
	public void CallDidYouKnow(Context context, int index)
	{
	}

	@Override
	protected boolean HasHandler()
	{
		return true;
	}
	
	/**
	 * The vertical stack holds the header, action bar, search bar, separator and list. It sits
	 * inside a relative wrapper so the popover added last can overlay the list.
	 */
	@Override
	protected DefinesView SetHandler(DefinesView view)
	{
		final boolean ShowOnValue = true;
		final boolean Subtitle = true;
		int bgcolor = (Color.parseColor(ApplicationData.Get(this).EP_BACKGROUND_COLOR));
		DefinesView tview = null;

		DefinesRelativeView relWrapper = new DefinesRelativeView(this);

		// add views that aren't stored in the fragment
        DefinesLinearView linWrapper = new DefinesLinearView(this, false);  // Vertical
	
        //
        //  Title Bar -- Back Arrow Title Right-Button
        //
        resultsHeaderView = new DefinesTitleButtonHeaderView(this, this, IsRoot()); 
        resultsHeaderView.SetTitle(title);
		linWrapper.AddDefinesView(resultsHeaderView, this);
		

		//
		//  Action bar
		// 
		actionBar = new DefinesActionBarView( this, this);
		linWrapper.AddDefinesView(actionBar, this);		
		
		
        //
        //  Search Bar / Select Bar
        //
        searchBar = new DefinesSearchBarView(this, this, Subtitle);
        searchBar.SetHint(GetHint());
        searchBar.SetFocus(false);
        linWrapper.AddDefinesView(searchBar, this);

		tview = new DefinesSeparatorView(this);
		linWrapper.AddDefinesView(tview, this);
        
        
		// now grab the fragment data view off the top
		definesListView = (DefinesListView)view;
		definesListView.SetBackgroundColor(bgcolor);
		definesListView.SetHandler(this);
		definesListView.SetScrollFast(true);
        
		
		linWrapper.AddDefinesView(definesListView, this);
		relWrapper.AddDefinesView(linWrapper, this);
				
		
		//
		// Build popover for overlay
		// 

		ArrayList<String> POPOVER_FILTER_NAMES = new ArrayList<String>();
		POPOVER_FILTER_NAMES.add("like");
		POPOVER_FILTER_NAMES.add("note");
		ArrayList<String> POPOVER_FILTER_TITLES = new ArrayList<String>();
		POPOVER_FILTER_TITLES.add(EPLocal.GetString(310));
		POPOVER_FILTER_TITLES.add(EPLocal.GetString(145));
		ArrayList<String> POPOVER_IMAGE_NAMES = new ArrayList<String>();
		POPOVER_IMAGE_NAMES.add("menu_star");
		POPOVER_IMAGE_NAMES.add("menu_note");
		ArrayList<Boolean> POPOVER_DEFAULT_VALUES = new ArrayList<Boolean>();
		// FillFilters adds the table's own filters to the like and note entries. Their default is
		// forced off when the launch URL already supplies a filter.
		EPPopoverView.FillFilters(this, table, POPOVER_FILTER_NAMES, POPOVER_FILTER_TITLES, POPOVER_IMAGE_NAMES, POPOVER_DEFAULT_VALUES, bUseSelectorSet ? false : ShowOnValue);
		popover = new DefinesEPPopoverView(this, POPOVER_FILTER_NAMES, POPOVER_FILTER_TITLES, POPOVER_IMAGE_NAMES, POPOVER_DEFAULT_VALUES, 2, resultsHeaderView.GetHeight(), table, this);
		relWrapper.AddDefinesView(popover, this);

		// Runs only after the popover exists, because it reads the popover's filter state.
		SetFilterButton();

        return relWrapper;
	}

	
	@Override
	public View DefinesListViewItemView( View view, int position )
	{
		DefinesSpeakerView sview;

		// A null view means the list has no row to recycle, so a new speaker view is built.
		// Otherwise the speaker view is recovered from the recycled row's tag.
		if (view == null) {
			sview = new DefinesSpeakerView( this, this );
			sview.SetStoreImages( this, true );
			view = sview.BuildView( this );
		} else {
			sview = (DefinesSpeakerView) view.getTag(); 
		}
		
		if (ApplicationData.EP_DEBUG) Log.i("SpeakerListViewActivity", "GetTableData: " + position);
		SpeakerData d = new SpeakerData();
		speakerTable.GetTableDataMainOnly(speakerTable.GetSpeakerListItem(position), d);
	
		// While the list is scrolling, bLoadImages is false and the recycled row keeps whatever
		// icon it had.
		if (d != null && sview != null && bLoadImages) {
			sview.SetIconImage(d.GetImage());
		}
		sview.SetName(d.GetName());
		sview.SetTitle(d.GetTitle());
		sview.SetSubTitle(d.GetOrg());
		
		UserProfileItem item;

		boolean bNote = false;
		item = ApplicationData.GetUserProfile().GetItem(table, "note", d.GetId());
		// A note shows its mini-icon only when its value is not empty; a like shows one as soon as
		// the profile item exists.
		if (item != null) {
			if (item.GetVal().equals("")) bNote = false;
			else bNote = true;
		}
		
		boolean bLike = ApplicationData.GetUserProfile().ItemExists(table, "like", d.GetId());
		DefinesSpeakerView.SetMiniIcon(view, bNote, "note");
		DefinesSpeakerView.SetMiniIcon(view, bLike, "like");

		// The mini-icons are set on the row before it is rebuilt from its tags, and the rebuilt
		// view is what the list displays.
		view = sview.BuildViewFromTags(this, view);
		
		return view;
	}

	@Override
	public void DefinesListViewOnItemClick( View view, int position )
	{
		// open the speaker for the selected row
		NorbeRaLaunchFactory.LaunchSpeakerViewActivity(this, speakerTable.GetSpeakerListItem(position), table);
	}

	@Override
	public BaseAdapter GetListViewAdapter()
	{
		if (listViewAdapter == null) {
			listViewAdapter = new CustomIndexedViewAdapter(this);
		}
		return listViewAdapter;
	}

	@Override
	public int NumDefinesListViewItems() 
	{
		return speakerTable.GetSpeakerListCount();
	}

	/**
	 * The three indexer methods let the list's fast-scroll map letters to positions and back.
	 */
	@Override
	public int DefinesIndexedListViewPositionForSection(int section) 
	{
		return alphaIndexer.getPositionForSection(section);
	}

	@Override
	public int DefinesIndexedListViewSectionForPosition(int position) 
	{
		return alphaIndexer.getSectionForPosition(position);
	}

	@Override
	public Object[] DefinesIndexedListViewSections() 
	{
		return alphaIndexer.getSections();
	}

	/**
	 * Redraws the rows once a speaker image has arrived.
	 */
	@Override
	public void OnDefinesSpeakerViewUpdate(String url)
	{
		GetListViewAdapter().notifyDataSetChanged();
	}

	@Override
	public void OnDefinesSpeakerViewUpdateFailed(String url)
	{
		// leave empty
	}

	@Override
	public int OnSearchBarButtonKeyInput( String searchTerm )
	{
		return 0;
	}

	@Override
	public int OnSearchBarButtonClick( String buttonName, String searchTerm )
	{
		return 0;
	}

	@Override
	public void OnSearchBarSelect( String searchStr )
	{
		// jump to the search overlay; the selection comes back through SearchOverlayItemSelected
		NorbeRaLaunchFactory.LaunchSearchOverlay(this, table, GetHint());
	}
	
	@Override
	public void onClick(View view)
	{
		// Only the filter button and the home button are handled; clicks on views with any other
		// tag are ignored.
		if (view.getTag().equals("results:filter")) {
			popover.GetPopover().Show();
			SetFilterButton();
			NorbeRaActivity.DidYouKnow(this, "FilterClick", EPLocal.GetString(295));

		} else if (view.getTag().equals("HomeButton")) {
			super.onClick(view);
		}	
	}
	/**
	 * Shows the "on" image on the header's right button while any popover filter is active.
	 */
	void SetFilterButton()
	{
		if (popover.GetPopover().FilterActive()) resultsHeaderView.SetButtonImg(this, "results:filter", "menuab_filteron_xml", DefinesTitleButtonHeaderView.BUTTON_RIGHT_1);
		else resultsHeaderView.SetButtonImg(this, "results:filter", "menuab_filter_xml", DefinesTitleButtonHeaderView.BUTTON_RIGHT_1);
	}
	
	/**
	 * The popover records the press, but the rows are only redrawn for the like and note keys. The
	 * header button and action bar are refreshed for every key.
	 */
	@Override
	public boolean PopoverButtonPress( String key, boolean value )
	{
		boolean bActive = popover.GetPopover().ButtonPress(this, key, value);
		if ( (key.equals("like") || key.equals("note"))) {
			GetListViewAdapter().notifyDataSetChanged();
		}
		SetFilterButton();
		actionBar.UpdateActionBar();
		return bActive;
	}

	public void SearchOverlayItemSelected(String id)
	{
		// Item returned from the Overlay activity
		NorbeRaLaunchFactory.LaunchSpeakerViewActivity(this, id, table);
	}
	
	/**
	 * The table is shared, so its handle and where-in list are always cleared here. The override
	 * is cleared only if this activity installed one.
	 */
	@Override
	public void onDestroy() 
	{
		super.onDestroy();
		speakerTable.ClearHandle();
		if (bUseSelectorSet) speakerTable.ClearOverrideSelectorSet();
		speakerTable.ClearWhereIn();
	}

    /**
     * Hidden while the popover is not yet built, and whenever no filter is active.
     */
    @Override
	public boolean ActionBarHidden()
	{
    	return popover == null || !popover.GetPopover().FilterActive();
	}
	
	@Override
	public int ActionBarHeight()
	{
		return 45;
	}
	
	@Override
	public String ActionBarIcon()
	{
		return "button_filter_off_xml";
	}
	
	/**
	 * The popover appends the names of the active filters to the localized label and ": ".
	 */
	@Override
	public String ActionBarText()
	{
		String msg = EPLocal.GetString(257);
		msg += ": ";
		return popover.GetCurrentFilterString(msg);
	}
	
	/**
	 * Clears every filter, then refreshes the filter state, the header button, the rows and
	 * finally the action bar.
	 */
	@Override
	public void ActionBarButtonPressed()
	{
		popover.ClearAllFilters(this);
		popover.UpdateFilterState(this);
		SetFilterButton();
		GetListViewAdapter().notifyDataSetChanged();
		actionBar.UpdateActionBar();		
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) 
	{
	}
	/**
	 * The rows are built again with their images once the list stops.
	 */
	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) 
	{
		// Any state other than idle, such as a touch scroll or a fling, stops image loading;
		// reaching idle redraws the visible rows.
		bLoadImages = (scrollState == SCROLL_STATE_IDLE);
		if (bLoadImages) GetListViewAdapter().notifyDataSetChanged();
	}

	@Override
	public void OnDefinesSpeakerImageClick() 
	{
	}
	
	/**
	 * The caption override may replace the default search hint.
	 */
	protected String GetHint()
	{
		return EPUtility.CaptionOverride(this, "EP_CAPTION_QK_SPEAKERS", hint);
	}

}
