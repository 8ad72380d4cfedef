/*
 * Shows agenda sessions as an expandable list grouped by date, with a filter popover and an action
 * bar that reports the active filter. Launch extras supply a title and a URN, and
 * ResetDataBasedOnUrn reads the URN to choose a source: an explicit id list, the user's schedule
 * or credit ids, a selector set encoded in the URN, or the table's global selectors. Depending on
 * that source it also decides whether the popover is built. SetHandler lays out the header, action
 * bar, list and optional popover. onResume installs the selector override and where-in ids on the
 * shared AgendaTable, rebuilds agendaList through UpdateList and restores the scroll position,
 * while onPause and onDestroy remove those settings again. The list callbacks read session ids
 * from agendaList, which holds one list of ids per group, and load each session from the table.
 */
package com.norbera.common;

import android.content.Context;
import android.os.Bundle;
import android.os.Parcelable;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AgendaViewActivity extends NorbeRaActivity 
								implements  DefinesExpListViewHandler, View.OnClickListener, PopoverViewHandler, 
											DefinesActionBarViewHandler {
    //Objects
    AgendaData agendaData = new AgendaData();
    AgendaTable agendaTable = null;
	CategoriesXml catXml = null;
    ArrayList<String> dateArray = new ArrayList<String>();
	EPPopoverView popoverView = null;

    //UI objects
	ArrayList<String> whereInList = new ArrayList<String>();
    /**
     * Cache of session data keyed by session id, filled by DefinesExpListViewItemView and capped
     * at 20 entries; nothing in this class removes entries.
     */
    Map<String, AgendaData> map = new HashMap<String, AgendaData>();
    String title = "";
    String urn = "";
    private boolean bPrefilter = false;
    boolean bIdList	= false;
    boolean bUseWhereIn = false;
    boolean bIncludePopover = true;
    boolean bViewStarted = false;
    /**
     * Set only by the filter branch of ResetDataBasedOnUrn; GetSelectorSet then returns the local
     * selectorSet, and onResume installs it as the table's override.
     */
    boolean bUseSelectorSet = false;
    SelectorSet selectorSet = new SelectorSet();

    // Helpers
    SelectorSet GetSelectorSet() {
        // Callers edit whichever set this returns, so while the flag is off, changes such as those
        // in SetShowSubsessions land on the table's global selector set.
        return (bUseSelectorSet ? selectorSet : agendaTable.GetGlobalSelectorSet());
    }
	
	protected DefinesEPPopoverView popover = null;	
	DefinesActionBarView actionBar = null;	
	DefinesExpListView expListView = null;
	ExpListAdapter expListViewAdapter = null;
	List<List<String>> agendaList = new ArrayList<List<String>>();
	// State Restore Data
	private Parcelable storeListState = null;	
	private int storeListPosition = 0;
	private int storeItemPosition = 0;
	private static final String LIST_STATE_KEY = "listState";
	private static final String LIST_POSITION_KEY = "listPosition";
	private static final String ITEM_POSITION_KEY = "itemPosition";

	
	/**
	 * Each group list is emptied before the outer list is cleared, so a group list still
	 * referenced elsewhere also reads as empty.
	 */
	public void ClearSessions() {
		for (int idx=0;idx<agendaList.size();idx++) {
			List<String> subList = agendaList.get(idx);
			subList.clear();
		}
		agendaList.clear();
	}	
	
	public void OnFilterClick() {
		Context context = getBaseContext();

        agendaTable.ClearSelector("date");
        String urn = ApplicationData.Get(context).EP_SESSION_FILTER_URN;
        NorbeRaLaunchFactory.LaunchURN(AgendaViewActivity.this, urn);
        agendaTable.ClearTableData();
	}
	
	//Functions
	protected boolean BuildAgendaIdList() {
		// Adds no groups here, so after UpdateList the list stays empty unless an override of this
		// protected method fills agendaList.
		return true;
	}

	protected boolean HasHandler() {
		return true;
	}
	
	protected DefinesView SetHandler(DefinesView v) {			
		DefinesRelativeView relLayout = new DefinesRelativeView(this);
	    	   	
    	DefinesLinearView verLayout = new DefinesLinearView(this, false);
    	verLayout.SetHeightWrap(false);
    	resultsHeaderView = new DefinesTitleButtonHeaderView(this, this, IsRoot());
    	resultsHeaderView.SetTitle(title);
    	verLayout.AddDefinesView(resultsHeaderView, this);
    	
    	actionBar = new DefinesActionBarView(this, this);
    	verLayout.AddDefinesView(actionBar, this);    	    	
    	
        expListView = new DefinesExpListView(this);
        expListView.SetHandler(this);
        verLayout.AddDefinesView(expListView, this);
        
        relLayout.AddDefinesView(verLayout, this);
        
		// A URN from the launch extras limits the popover to the primary buttons; secondary filter
		// entries are requested only when no URN was given.
		boolean bShowSecondaryFilters = true;
		if (urn.length() > 0) {
			bShowSecondaryFilters = false;
		}
		ArrayList<String> nameList = new ArrayList<String>();
		ArrayList<String> labelList = new ArrayList<String>();
		ArrayList<String> iconList = new ArrayList<String>();
		// numPrimaryFilters counts only the fixed buttons added below (like, note, and optionally schedule
		// and credit). It is passed on so the popover can tell these apart from the filter entries
		// FillFilters appends; for example 4 when schedule and credit are both shown.
		int numPrimaryFilters = 0;

		nameList.add("like");
		labelList.add(EPLocal.GetString(310));
		iconList.add("menu_star");
		numPrimaryFilters++;

		nameList.add("note");
		labelList.add(EPLocal.GetString(145));
		iconList.add("menu_note");
		numPrimaryFilters++;

		// When the schedule button is hidden, numPrimaryFilters ends at 2 or 3 instead of 3 or 4.
		if (!ApplicationData.Get(this).EP_HIDE_SCHEDULE_BUTTON) {
			nameList.add("schedule");
			labelList.add(EPLocal.GetString(311));
			iconList.add("menu_schedule");
			numPrimaryFilters++;
		}
		
		// The credit label is the localized string, a space, the configured caption and a trailing
		// space.
		if (ApplicationData.GetDefine(this, "EP_CREDIT_TRACKING_ENABLED").equals("true")) {
			String label = EPLocal.GetString(312);
			label += " ";
			label += ApplicationData.GetDefine(this, "EP_CREDIT_TRACKING_CAPTION");
			label += " ";
			nameList.add("credit");
			labelList.add(label);
			iconList.add("menu_credits");
			numPrimaryFilters++;
		}
		
		ArrayList<Boolean> stateList = new ArrayList<Boolean>();
		// The three lists are filled in step above, so index i names one button in each. stateList
		// starts empty and is passed on to the popover after this call.
		EPPopoverView.FillFilters(this, "agenda", nameList, labelList, iconList, stateList, bShowSecondaryFilters);							
		if (bIncludePopover) {
			popover = new DefinesEPPopoverView(this, nameList, labelList, iconList, stateList, numPrimaryFilters, resultsHeaderView.GetHeight(), "agenda", this);					
			relLayout.AddDefinesView(popover, this);
			
			// SetFilterButton reads the popover, so it can only run once the popover exists.
			SetFilterButton();
		}
		return relLayout;		
		
	}
	
	/**
	 * With no extras, title and urn keep their empty defaults and no URN handling runs.
	 */
	protected boolean BeforeActivityCreated(Bundle savedInstanceState) {
		catXml = ApplicationData.GetCategoriesXml(getBaseContext());
		agendaTable = (AgendaTable) ApplicationData.GetTable(this, "agenda");
				
		Bundle extras = getIntent().getExtras();
		if (extras != null) {
			title = extras.getString("title");
			if (title == null) {					
				title = EPUtility.CaptionOverride(this, "EP_CAPTION_SESSIONS", EPLocal.GetString(107));
			}
			urn = extras.getString("url");
			if (urn == null)
				urn = "";

			// Needs agendaTable loaded above, because the filter branch and GetSelectorSet both
			// read it.
			ResetDataBasedOnUrn();
		}
		return true;
	}


	/**
	 * Parses urn into activity, type and trailing elements and takes at most one branch. A day
	 * element of "all" clears the category selector. Id, schedule and credit take their ids from
	 * the URN or the user profile and drop the popover. Filter builds a private selector set. This
	 * runs at creation, at the end of every onResume and after filters are cleared, so each branch
	 * has to tolerate being repeated.
	 */
	public void ResetDataBasedOnUrn() {
		ArrayList<String> elements = new ArrayList<String>();
		String[] activity = new String[1];
		String[] type = new String[1];

		

		if (EPUtility.ParseURNForTypeAndActivity(urn, activity, type, elements)) {
            if (activity[0].equals("agenda") && type[0].equals("day") && elements.size() > 0) {
				String date = elements.get(0);
				if (date.length() > 0) {
                    if (date.equals("all")) {
                        GetSelectorSet().Clear("categoryid");
                    }
				}
			} else if (activity[0].equals("agenda") && type[0].equals("id") && elements.size() > 0) {
				// bIdList makes SetShowSubsessions clear the parent selector, so sub-sessions
				// appear alongside the listed ids.
				bIdList = true;
                whereInList.clear();
                for (int idx = 0; idx < elements.size(); idx++) {
                    whereInList.add(elements.get(idx));
                }
                bIncludePopover = false;
			} else if (activity[0].equals("agenda") && type[0].equals("schedule")) {
				ArrayList<String> agendaIdList = new ArrayList<String>();
				ApplicationData.GetUserProfile().GetFieldArrayFromType("agenda","schedule", agendaIdList);
                // Replaces the list object instead of filling it, so any reference taken to the
                // previous whereInList still holds the old ids.
                whereInList = agendaIdList;
                bUseWhereIn = true;
				// If the schedule is empty, a message is shown. A non-root screen then finishes,
				// while a root screen stays open with its groups cleared.
				if (whereInList.size() == 0) {
					CharSequence text = EPLocal.GetString(99);
					Toast toast = Toast.makeText(this, text, Toast.LENGTH_LONG);
					toast.show();
					if (!IsRoot()) {
						finish();
					} else {
						ClearSessions();
					}
				}
				bIncludePopover = false;
			} else if (EPUtility.ParseURN(urn, "agenda", "credit", elements)) {
				ArrayList<String> agendaIdList = new ArrayList<String>();
				ApplicationData.GetUserProfile().GetFieldArrayFromType("agenda","credit", agendaIdList);
                whereInList = agendaIdList;
				if (whereInList.size() == 0) {
					CharSequence text = "You have no credit";
					Toast toast = Toast.makeText(this, text, Toast.LENGTH_LONG);
					toast.show();
					finish();
				}
				bIncludePopover = false;
			} else if (activity[0].equals("agenda") && type[0].equals("filter")) {
                // All filter data encompassed in the urn, set a separate SelectorSet return to query the table with

                bUseSelectorSet = true;
                bPrefilter = true;
                selectorSet.initWithURN(urn, agendaTable.FilterableFieldList());
            }
		}
	}
	
	protected boolean BuildActivityAfterViewsCreated() {	
		if (popover != null) {
			// popoverView stays null when no popover was built, which switches off the
			// first-resume empty check in onResume.
			popoverView = popover.GetPopover();
		}
		return true;
	}
		
	// Event Handlers
	public void onClick(View v) {
		Context context = getBaseContext();
		// Clicks are told apart by tag, and tags other than these two are ignored; a clicked view
		// must carry a tag, since a null tag throws here.
		if (v.getTag().equals("results:filter")) {
			popover.GetPopover().Show();
			DidYouKnow(context, "FilterClick", EPLocal.GetString(207));
			return;
		} 
		if (v.getTag().equals("HomeButton")) {
            super.onClick(v);
		}
	}

    public void CallDidYouKnow(final Context context, final int msgId) {
    }

	

	/**
	 * Linear search over the category XML for an element whose s attribute equals category. It
	 * returns that element's id attribute, or null when nothing matches.
	 */
	public String GetCategoryId(String category) {
		String sId = null;
		int num = catXml.GetNumSubItems(0);
		for (int idx=0;idx<num;idx++) {
			NorbeRaElement element;
			element = catXml.GetElement(idx);
	    	String s = element.GetAttribute("s");
	    	if (category.equals(s)) {	    		
	    		sId = element.GetAttribute("id");
	    		break;
	    	}
		}
		return sId;
	}
	
	
// Expandable list overrides	
	public ExpListAdapter GetExpListViewAdapter() {
		// Created on first request, so later calls return the same adapter that UpdateList
		// notifies.
		if (expListViewAdapter == null) {
			expListViewAdapter = new ExpListAdapter(this);
		}
		return(expListViewAdapter);
	}
	    	
	public View DefinesExpListViewGroupItemView(View convertView, int groupPosition, boolean isExpanded) {

		Context context = getBaseContext();
		String date = "", locDateForBanner;
	   
	    // If a date header exists for this group it is used; otherwise the date comes from the
	    // group's first session. The shared agendaData field keeps the last loaded session, so an
	    // empty group shows that stale date.
	    if (dateArray != null && groupPosition < dateArray.size()) {
	    	date = dateArray.get(groupPosition);
        } else {
        	if (groupPosition < agendaList.size()) {
        		List<String> list = agendaList.get(groupPosition);
        		if (list.size() > 0) {
        			String sessionId = list.get(0);
        			agendaTable.GetTableData(sessionId, agendaData);
        		}
        	}
        	date = agendaData.GetDate();
        }

		// These two labels are not dates; both become 1.0 before they are localized for the
		// banner.
		if (date != null && (date.equals("1.0 Credit") || date.equals("Advanced"))) {
			date = "1.0";
		}
	    locDateForBanner = EPUtility.GetLocalizedLongDate2(context, date);	    
	    if (ApplicationData.EP_DEBUG) {
	    	if (ApplicationData.EP_DEBUG)
                Log.i("AgendaViewActivity", "Agenda Date Title: " + locDateForBanner);
	    }
		// A recycled convertView is refilled; a new group view is created only when none is
		// passed.
		if (convertView == null) {
			convertView = NorbeRaViewFactory.CreateGroupView(getBaseContext(),isExpanded);
	    }
		return(NorbeRaViewFactory.FillGroupView(getBaseContext(),convertView, locDateForBanner, "", isExpanded));
	}
    	
	public View DefinesExpListViewItemView(View convertView, int groupPosition, int childPosition, boolean isLastChild) {
		String sessionId = agendaList.get(groupPosition).get(childPosition);
		// Binding looks in map first and loads from the table on a miss. For example, with 25
		// distinct sessions, the first 20 loaded are kept and the other 5 are reloaded on every
		// bind. Positions outside agendaList throw.
		AgendaData agendaData = this.map.get(sessionId);
		if (agendaData == null) {
			agendaData = new AgendaData();
			// Only the first entries are cached
			if (this.map.size() < 20) {
	            agendaTable.GetTableData(sessionId, agendaData);
	            this.map.put(sessionId, agendaData);
			} else {
                agendaTable.GetTableData(sessionId, agendaData);
			}
		}
		if (convertView == null) {
	        convertView = NorbeRaViewFactory.CreateSessionCellView(this, agendaData);
	    } else {
	    	convertView = NorbeRaViewFactory.FillSessionCellView(this, convertView, agendaData);
	    }
		return(convertView);
	}
	
	public void DefinesExpListViewOnItemClick(View v, int groupPosition, int childPosition) {
		String sessionId = agendaList.get(groupPosition).get(childPosition);
    	NorbeRaLaunchFactory.LaunchSessionViewActivity(this, sessionId);
	}

	public int NumDefinesExpListViewGroupItems() {
		// For the schedule URN with no ids, zero groups are reported even if agendaList still
		// holds groups.
		if (urn.equals("urn:norbera:all:agenda:schedule:")) {
			if (whereInList.size()==0) {
				return 0;
			}
		}
		return (agendaList.size());
	}
	
	/**
	 * Total of the child counts across all groups; PopoverButtonPress treats a total of zero as a
	 * filter that matched nothing.
	 */
	public int NumDefinesExpListViewItemsAllGroups() {
		int count = 0;
		for (int idx=0;idx<agendaList.size();idx++) {
			List<String> subItems = agendaList.get(idx);
			count += subItems.size();
		}
		return(count);
	}

	public int NumDefinesExpListViewItems(int groupIdx) {
		List<String> subItems = agendaList.get(groupIdx);
		return subItems.size();
	}

	/**
	 * The button icon is refreshed first, then the groups are emptied and rebuilt, and only after
	 * that is the adapter notified and the expansion state reapplied to the new rows.
	 */
	private void UpdateList() {
		SetFilterButton();
		this.ClearSessions();
		BuildAgendaIdList();
		this.GetExpListViewAdapter().notifyDataSetChanged();	
		expListView.RestoreExpand();
	}
		
	@Override
	public void onDestroy() {	
		super.onDestroy();
        // agendaTable comes from ApplicationData rather than being owned here, so its id
        // restriction is removed when this screen ends.
        agendaTable.ClearWhereIn();
	}

	@Override
	public void onPause() {	
		super.onPause();
        // Only a screen that installed its own selector set clears the override, while the
        // where-in ids are cleared in every case.
        if (bUseSelectorSet) {
            agendaTable.ClearOverrideSelectorSet();
        }
        agendaTable.ClearWhereIn();
	}    
	
    @Override
	public void onResume() {
    	super.onResume();

        if (bUseSelectorSet) {
            SelectorSet oset[] = { selectorSet };
            // The override is passed as a one-element array holding this screen's selectorSet.
            agendaTable.SetOverrideSelectorSet(oset);
        } else {
            agendaTable.ClearOverrideSelectorSet();
        }

        if (popover != null)
		    popover.GetPopover().UpdateFilterState(this);
		UpdateList();
		SetFilterButton();	
		if (actionBar!=null) {
			actionBar.UpdateActionBar();
		}
		// Reapplies the state saved by onSaveInstanceState: the list state first, then the first
		// visible row and its pixel offset; with nothing saved, the list keeps its default
		// position.
		if (storeListState!=null) {
			expListView.GetLv().onRestoreInstanceState(storeListState);   
			expListView.GetLv().setSelectionFromTop(storeListPosition, storeItemPosition);
		}

		// First-run hint: shown while the stored setting is false, then the setting is stored as
		// true so later resumes skip the toasts and the popover.
		if (!ApplicationData.GetSettingBool("urn:norbera:all:agenda:hide:popover", this) && bIncludePopover) {
			for (int idx = 0; idx < 2; idx++) {
				CharSequence text = EPLocal.GetString(207);
				Toast toast = Toast.makeText(this, text, Toast.LENGTH_LONG);
				toast.show();
			}
			if (popover != null)
				popover.GetPopover().Show();
			ApplicationData.SetSettingBool("urn:norbera:all:agenda:hide:popover",true,this);
		}


		// bViewStarted limits this check to one run per screen instance. The dialog appears for no
		// groups or for a single empty group; two empty groups, for example, do not trigger it.
		if (!(agendaList==null) && !(popoverView==null) && bViewStarted==false) {
			bViewStarted	=	true;
			if (agendaList.size()==0)
				popoverView.NoMatchingItemsDialog(this);
			else if (agendaList.size() == 1) {
				List<String> subList = agendaList.get(0);
				if (subList.size() == 0) {
					popoverView.NoMatchingItemsDialog(this);
				}
			}
		}
        // The URN is reread and its where-in ids are handed to the table only at the end of the
        // resume, after UpdateList has already run.
        ResetDataBasedOnUrn();
        agendaTable.SetWhereIn(whereInList);
	}
    
    void SetFilterButton() {
		Context context = getBaseContext();
        // The header icon changes only when there are no where-in ids and a popover exists;
        // otherwise the button keeps its current image.
        if (whereInList.size() == 0 && popover != null) {
	        if (popover.GetPopover().FilterActive()) {
	        	resultsHeaderView.SetButtonImg(context, "results:filter","menuab_filteron_xml",DefinesTitleButtonHeaderView.BUTTON_RIGHT_1);		
	        } else {
	        	resultsHeaderView.SetButtonImg(context, "results:filter","menuab_filter_xml",DefinesTitleButtonHeaderView.BUTTON_RIGHT_1);	        	
	        }
        }
	}
    
    /**
     * Applies a popover button, copies the table's where-in ids back into whereInList and rebuilds
     * the list. If the filter leaves zero sessions in all groups, it clears the where-in ids,
     * turns that button off, removes it from the user profile's agenda filters, shows the no-match
     * dialog and rebuilds again. Returns what ButtonPress reported.
     */
    public boolean PopoverButtonPress(String buttonName, boolean bState) {
		for (int idx=0;idx<2;idx++) {
			CharSequence text = EPLocal.GetString(207);
			Toast toast = Toast.makeText(this, text, Toast.LENGTH_LONG);
			toast.show();
		}
		boolean bHandled = popover.GetPopover().ButtonPress(this, buttonName, bState);
		agendaTable.GetWhereIn(whereInList);
		UpdateList();
		expListView.ExpandAll();	
		actionBar.UpdateActionBar();
		
		int num = this.NumDefinesExpListViewItemsAllGroups();
		if (num == 0) {
			agendaTable.ClearWhereIn();

			EPPopoverView popView = popover.GetPopover();		
			popView.SetState(this, buttonName, false);	
			ApplicationData.GetUserProfile(this).Remove("agenda", "filter", buttonName);
			popView.NoMatchingItemsDialog(this);
			UpdateList();
		}
		return(bHandled);
	}
	
		
	/**
	 * Requires a popover. All filters and where-in ids are cleared and the table is fetched again
	 * before the rebuild; ResetDataBasedOnUrn then runs last, so ids or selectors that came from
	 * the URN are set again after the clear.
	 */
	public void ActionBarButtonPressed() {
		whereInList.clear();
		popover.ClearAllFilters(this);
		popover.UpdateFilterState(this);
		SetFilterButton();			
		
		agendaTable = (AgendaTable) ApplicationData.GetTable(this, "agenda");
		UpdateList();
		actionBar.UpdateActionBar();
		
		ResetDataBasedOnUrn();
	}
	
	@Override	
	public boolean ActionBarHidden() {
		// Without a popover the bar stays hidden; with one, it shows only while a filter is
		// active.
		if (popover == null) {
			return(true);
		}
		return(!popover.GetPopover().FilterActive());
	}
	@Override
	public int ActionBarHeight() { 
		return 45;
	}
	@Override
	public String ActionBarIcon() {
		return("button_filter_off_xml");
	}
	@Override
	public String ActionBarText() {
		// The localized prefix plus ": " is passed to GetCurrentFilterString, and its result
		// replaces s.
		String s = EPLocal.GetString(257);
		s += ": ";
		if (popover != null) {		// popover may not have been created yet
			s = popover.GetCurrentFilterString(s);
		}
		return(s);
	}	
	
	@Override
    protected void onRestoreInstanceState( Bundle savedInstanceState)
    {
	  // Nothing is applied here; onResume reads these values and uses them only when
	  // storeListState is not null.
	  super.onRestoreInstanceState(savedInstanceState);
	  
	  // Restore state members from saved instance	  
	  storeListState = savedInstanceState.getParcelable(LIST_STATE_KEY);
	  storeListPosition = savedInstanceState.getInt(LIST_POSITION_KEY);
	  storeItemPosition = savedInstanceState.getInt(ITEM_POSITION_KEY);
    }
	
	@Override
    protected void onSaveInstanceState(Bundle savedInstanceState)
    {
		super.onSaveInstanceState(savedInstanceState);
		// Both the list's own state and the first visible position with that row's top offset are
		// saved, because onResume restores the scroll with setSelectionFromTop.
		storeListState = expListView.GetLv().onSaveInstanceState();
		savedInstanceState.putParcelable(LIST_STATE_KEY, storeListState);
		
		storeListPosition = expListView.GetLv().getFirstVisiblePosition();
		savedInstanceState.putInt(LIST_POSITION_KEY, storeListPosition);

		View itemView = expListView.GetLv().getChildAt(0);
		// With no child view, as in an empty list, the offset is stored as 0.
		storeItemPosition	= (itemView==null ? 0 : itemView.getTop());
		savedInstanceState.putInt(ITEM_POSITION_KEY, storeItemPosition);
    }
	
		/**
		 * An empty parent selector is added only when there is no id list, no URN prefilter, a
		 * popover exists and no primary filter is active; every other case clears the parent
		 * selector. Edits go through GetSelectorSet, so they reach the table's global set unless a
		 * URN filter set is in use.
		 */
		public void SetShowSubsessions() {
		if (bIdList) {    // Order matters here - when we have an id list, do not filter
            GetSelectorSet().Clear("parent");
		} else if (bPrefilter || popover == null || popover.GetPopover() == null || popover.GetPopover().PrimaryFilterActive()) {	// Order matters here - active popover filter always shows sub sessions
            GetSelectorSet().Clear("parent");
		} else {
			GetSelectorSet().Add("parent", "");
		}
	}

}
