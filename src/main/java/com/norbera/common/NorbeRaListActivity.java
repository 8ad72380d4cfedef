/*
 * Builds a sectioned, filterable list screen out of subclass hooks. SetHandler stacks a header, an
 * action bar, a search bar, a separator and an expandable list, then lays the filter popover over
 * them. BuildActivityAfterViewsCreated then adds the empty view and expands the groups. The
 * expandable list gets its counts and views through the handler methods, which forward to the
 * section and row hooks. Filter state lives in the popover: SetFilterButton and the action bar
 * read its FilterActive flag, and UpdateList refreshes the adapter, the groups, the button and the
 * bar together. The static EPPopoverView.bStoreSettings is set from StorePopoverSetting when the
 * screen is built or resumed, and set back to true on pause.
 */
package com.norbera.common;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;
import android.widget.Toast;

import java.util.ArrayList;

/**
 * Base of sectioned, filterable list screens: title header with a filter button, action bar with
 * the active filters, search bar, an expandable list filled through the section/row hooks, and
 * the filter popover for GetTableName().
 */
public abstract class NorbeRaListActivity extends NorbeRaActivity
		implements DefinesExpListViewHandler, DefinesActionBarViewHandler, DefinesSearchBarViewHandler,
		PopoverViewHandler, View.OnClickListener
{
	protected String title = "";
	/**
	 * Created in SetHandler; until then it is null and the filter methods below return early or
	 * report no filter.
	 */
	protected DefinesEPPopoverView popover = null;
	protected DefinesActionBarView actionBar = null;
	protected DefinesExpListView expListView = null;
	protected DefinesSearchBarView searchBar = null;
	/**
	 * Created on the first call to GetExpListViewAdapter and reused after that, so UpdateList
	 * always notifies the same adapter.
	 */
	protected ExpListAdapter expListViewAdapter = null;
	protected View emptyView = null;

	// Hooks of the list
	protected abstract int GetNumberOfSections();

	protected abstract String GetSectionTitle(int section);

	protected abstract int GetNumberOfRows(int section);

	protected abstract View CreateRowView(int section, int row);

	protected abstract void OnRowSelect(int section, int row);

	/**
	 * Right-hand text of a section header, passed on by FillGroupView; empty by default.
	 */
	protected String GetSectionRightTitle(int section)
	{
		return "";
	}

	protected View CreateGroupView(int section, boolean isExpanded)
	{
		return NorbeRaViewFactory.CreateGroupView(this, isExpanded);
	}

	protected View FillGroupView(int section, View v, boolean isExpanded)
	{
		return NorbeRaViewFactory.FillGroupView(this, v, GetSectionTitle(section), GetSectionRightTitle(section), isExpanded);
	}

	/**
	 * Returning true makes DefinesExpListViewItemView call CreateRowView before FillRowView; by
	 * default that happens only when no recycled view is given.
	 */
	protected boolean NeedsNewView(int section, int row, View v)
	{
		return v == null;
	}

	/**
	 * Returns the view unchanged; subclasses that reuse row views put the row's data in here.
	 */
	protected View FillRowView(int section, int row, View v)
	{
		return v;
	}

	/**
	 * The name goes into the popover filters, the popover hint setting key and the search overlay;
	 * "" by default.
	 */
	protected String GetTableName()
	{
		return "";
	}

	protected NorbeRaTable GetTable()
	{
		return ApplicationData.GetTable(this, GetTableName());
	}

	/** Whether filter choices are kept in the user profile (EPPopoverView.bStoreSettings) and the popover hint shown once. */
	protected boolean StorePopoverSetting()
	{
		return true;
	}

	/** true: the search bar takes typed input; false: a tap opens the search overlay. */
	protected boolean ShowFullSearch()
	{
		return false;
	}

	protected String SearchHint()
	{
		return EPLocal.GetString(102);
	}

	protected boolean ShowScheduleFilterOption()
	{
		return false;
	}

	protected boolean ShowCreditFilterOption()
	{
		return false;
	}

	/**
	 * On only when EPPopoverView reports that filtering is enabled for this table.
	 */
	protected boolean ShowSecondaryFilterOption()
	{
		return EPPopoverView.FILTERING_ENABLED(this, GetTableName());
	}

	protected boolean ShowDateFilterOption()
	{
		return false;
	}

	/** Shown in place of the list while it has no section. */
	protected View EmptyView()
	{
		return null;
	}

	/**
	 * The button is updated from the filter state first, then the adapter re-reads its counts. The
	 * groups are expanded again because groups that appear after the change would otherwise start
	 * collapsed.
	 */
	protected void UpdateList()
	{
		SetFilterButton();
		GetExpListViewAdapter().notifyDataSetChanged();
		if (expListView != null)
			expListView.ExpandAll();
		if (actionBar != null)
			actionBar.UpdateActionBar();
	}

	/**
	 * Picks the right header button image by whether any filter is active; it does nothing until
	 * SetHandler has made both the popover and the header.
	 */
	protected void SetFilterButton()
	{
		if (popover == null || resultsHeaderView == null)
			return;
		if (popover.GetPopover().FilterActive())
			resultsHeaderView.SetButtonImg(this, "results:filter", "menuab_filteron_xml", DefinesTitleButtonHeaderView.BUTTON_RIGHT_1);
		else
			resultsHeaderView.SetButtonImg(this, "results:filter", "menuab_filter_xml", DefinesTitleButtonHeaderView.BUTTON_RIGHT_1);
	}

	/** Shows the filter popover with a hint the first time this table's list is opened. */
	protected void PopoverHint(String hint)
	{
		if (popover == null || !StorePopoverSetting())
			return;
		// One flag per table, e.g. table "sessions" gives "urn:norbera:all:sessions:hide:popover";
		// once it is true, the hint and the automatic popover never come again.
		String key = "urn:norbera:all:" + GetTableName() + ":hide:popover";
		if (!ApplicationData.GetSettingBool(key, this)) {
			// A null or empty hint falls back to the localized default string.
			if (hint == null || hint.equals(""))
				hint = EPLocal.GetString(295);
			Toast.makeText(this, hint, Toast.LENGTH_LONG).show();
			popover.GetPopover().Show();
			ApplicationData.SetSettingBool(key, true, this);
		}
	}

	@Override
	protected boolean HasHandler()
	{
		return true;
	}

	@Override
	protected DefinesView SetHandler(DefinesView definesView)
	{
		// The vertical stack and then the popover go into this relative layout, so the popover can
		// lie over the list instead of pushing it down.
		DefinesRelativeView relLayout = new DefinesRelativeView(this);

		DefinesLinearView verLayout = new DefinesLinearView(this, false);
		verLayout.SetWidthWrap(false);
		verLayout.SetHeightWrap(false);

		resultsHeaderView = new DefinesTitleButtonHeaderView(this, this, IsRoot());
		resultsHeaderView.SetTitle(title);
		verLayout.AddDefinesView(resultsHeaderView, this);

		actionBar = new DefinesActionBarView(this, this);
		verLayout.AddDefinesView(actionBar, this);

		// SetFocus(false) leaves the bar as a tap target that OnSearchBarSelect turns into the
		// search overlay.
		searchBar = new DefinesSearchBarView(this, this, true);
		searchBar.SetFocus(ShowFullSearch());
		searchBar.SetHint(SearchHint());
		verLayout.AddDefinesView(searchBar, this);

		verLayout.AddDefinesView(new DefinesSeparatorView(this), this);

		// A list view given by the define is reused, otherwise a new one is made; in both cases
		// this activity becomes its handler.
		if (definesView instanceof DefinesExpListView)
			expListView = (DefinesExpListView) definesView;
		else
			expListView = new DefinesExpListView(this);
		expListView.SetHandler(this);
		verLayout.AddDefinesView(expListView, this);

		relLayout.AddDefinesView(verLayout, this);

		String table = GetTableName();
		ArrayList<String> nameList = new ArrayList<String>();
		ArrayList<String> labelList = new ArrayList<String>();
		ArrayList<String> iconList = new ArrayList<String>();
		ArrayList<Boolean> stateList = new ArrayList<Boolean>();
		// numPrimary counts like, note, and schedule and credit when they are shown, so it is 2
		// with neither and 4 with both; the date option is added without being counted. stateList
		// starts empty when it goes to FillFilters.
		int numPrimary = 0;

		nameList.add("like");
		labelList.add(EPLocal.GetString(310));
		iconList.add("menu_star");
		numPrimary++;

		nameList.add("note");
		labelList.add(EPLocal.GetString(145));
		iconList.add("menu_note");
		numPrimary++;

		if (ShowScheduleFilterOption()) {
			nameList.add("schedule");
			labelList.add(EPLocal.GetString(311));
			iconList.add("menu_schedule");
			numPrimary++;
		}

		if (ShowCreditFilterOption()) {
			nameList.add("credit");
			labelList.add(EPLocal.GetString(312) + " " + ApplicationData.GetDefine(this, "EP_CREDIT_TRACKING_CAPTION") + " ");
			iconList.add("menu_credits");
			numPrimary++;
		}

		if (ShowDateFilterOption()) {
			nameList.add("date");
			labelList.add("Day");
			iconList.add("menu_filter");
		}

		// Static flag shared by every screen; it is set here, before FillFilters and the popover
		// are built.
		EPPopoverView.bStoreSettings = StorePopoverSetting();
		EPPopoverView.FillFilters(this, table, nameList, labelList, iconList, stateList, ShowSecondaryFilterOption());
		// The popover lies just under the header, so the header must exist first.
		popover = new DefinesEPPopoverView(this, nameList, labelList, iconList, stateList, numPrimary,
				resultsHeaderView.GetHeight(), table, this);
		relLayout.AddDefinesView(popover, this);

		// The popover exists only now, so this is the first call that can set the header button
		// image.
		SetFilterButton();

		return relLayout;
	}

	@Override
	protected boolean BuildActivityAfterViewsCreated()
	{
		// No list view means SetHandler did not run, so building stops here.
		if (expListView == null)
			return false;
		ExpandableListView lv = expListView.GetLv();
		emptyView = EmptyView();
		// The empty view goes into the list's own parent right after the list, so that
		// setEmptyView can switch visibility between the two; if the parent is not a ViewGroup,
		// the empty view is never attached.
		if (lv != null && emptyView != null && lv.getParent() instanceof ViewGroup) {
			ViewGroup parent = (ViewGroup) lv.getParent();
			parent.addView(emptyView, parent.indexOfChild(lv) + 1);
			lv.setEmptyView(emptyView);
		}
		expListView.ExpandAll();
		return true;
	}

	@Override
	public void onResume()
	{
		// Sets this screen's value again, since onPause sets the shared flag back to true.
		EPPopoverView.bStoreSettings = StorePopoverSetting();
		super.onResume();
	}

	@Override
	public void onPause()
	{
		super.onPause();
		// Other screens keep their filters in the user profile.
		EPPopoverView.bStoreSettings = true;
	}

	public void onClick(View v)
	{
		Context context = getBaseContext();
		// Only the header filter button carries this tag; other clicks go on to the base handler.
		if ("results:filter".equals(v.getTag())) {
			if (popover != null) {
				popover.GetPopover().Show();
				DidYouKnow(context, "FilterClick", EPLocal.GetString(207));
			}
			return;
		}
		super.onClick(v);
	}

	// Expandable list handler
	public ExpListAdapter GetExpListViewAdapter()
	{
		if (expListViewAdapter == null)
			expListViewAdapter = new ExpListAdapter(this);
		return expListViewAdapter;
	}

	public int NumDefinesExpListViewGroupItems()
	{
		return GetNumberOfSections();
	}

	public int NumDefinesExpListViewItems(int groupPosition)
	{
		return GetNumberOfRows(groupPosition);
	}

	/**
	 * convertView is reused when given, and FillGroupView always runs, so a recycled header gets
	 * the new section's titles and expanded state.
	 */
	public View DefinesExpListViewGroupItemView(View convertView, int groupPosition, boolean isExpanded)
	{
		View v = convertView;
		if (v == null)
			v = CreateGroupView(groupPosition, isExpanded);
		return FillGroupView(groupPosition, v, isExpanded);
	}

	public View DefinesExpListViewItemView(View convertView, int groupPosition, int childPosition, boolean isLastChild)
	{
		if (NeedsNewView(groupPosition, childPosition, convertView))
			convertView = CreateRowView(groupPosition, childPosition);
		return FillRowView(groupPosition, childPosition, convertView);
	}

	public void DefinesExpListViewOnItemClick(View v, int groupPosition, int childPosition)
	{
		OnRowSelect(groupPosition, childPosition);
	}

	// Action bar handler
	public void ActionBarButtonPressed()
	{
		// The action bar button clears every filter; the popover's state is refreshed before the
		// header button and the bar read it.
		if (popover == null)
			return;
		popover.ClearAllFilters(this);
		popover.UpdateFilterState(this);
		SetFilterButton();
		if (actionBar != null)
			actionBar.UpdateActionBar();
	}

	public boolean ActionBarHidden()
	{
		// The bar shows only while a filter is active; with no popover it stays hidden.
		if (popover == null)
			return true;
		return !popover.GetPopover().FilterActive();
	}

	public int ActionBarHeight()
	{
		return 45;
	}

	public String ActionBarIcon()
	{
		return "button_filter_off_xml";
	}

	public String ActionBarText()
	{
		// A localized label plus ": " is handed to the popover, which returns the text with the
		// current filters.
		String s = EPLocal.GetString(257) + ": ";
		if (popover != null)
			s = popover.GetCurrentFilterString(s);
		return s;
	}

	// Search bar handler
	public int OnSearchBarButtonKeyInput(String text)
	{
		// Typed search input is not handled here; every key gives 0.
		return 0;
	}

	public void OnSearchBarSelect(String text)
	{
		// In tap mode a tap opens the search overlay for this table with the same hint; in
		// full-search mode nothing happens here.
		if (!ShowFullSearch())
			NorbeRaLaunchFactory.LaunchSearchOverlay(this, GetTableName(), SearchHint());
	}
}
