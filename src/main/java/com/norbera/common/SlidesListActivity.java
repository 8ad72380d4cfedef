/*
 * Lists media items of selected types, narrowed by popover filters, with a header filter button, a
 * search bar and an action bar. BeforeActivityCreated derives the type list from the "url" extra
 * and otherwise falls back to a fixed list of eleven types. LoadContent joins those types with ";"
 * into the "mediatype" selector of the media table. The list adapter takes its count and rows from
 * that table. Each resume, filter press or filter clear reruns LoadContent and refreshes the list,
 * the filter button icon and the action bar. onPause clears the table handle, and the next resume
 * loads it again.
 */
package com.norbera.common;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;

import java.util.ArrayList;

public class SlidesListActivity extends NorbeRaActivity implements DefinesListViewHandler, View.OnClickListener, PopoverViewHandler, DefinesSearchBarViewHandler,
        DefinesImageViewHandler, DefinesActionBarViewHandler {

	private DefinesListView definesListView = null;
	private BaseAdapter listViewAdapter = null;

	private String url = "";
	private ArrayList<String> typeList = null;
	private MediaTable mediaTable = null;
	private String title = "";
	/**
	 * Replaced in SetHandler by any caption override for "EP_CAPTION_QK_MEDIA".
	 */
	private String hint = EPLocal.GetString(314);
	private DefinesSearchBarView searchBar = null;

	private DefinesEPPopoverView popover = null;

	protected DefinesActionBarView actionBar = null;

	@Override
	protected boolean BeforeActivityCreated(Bundle savedInstanceState) {
		mediaTable = (MediaTable) ApplicationData.GetTable(this, "media");

		typeList = new ArrayList<String>();

		Bundle extras = getIntent().getExtras();
		if (extras != null) {
			url = extras.getString("url");
			title = extras.getString("title");
			if (title == null)
				title = "";

			// The default types apply when the url is missing or empty or when ParseURN returns
			// false.
			if (url == null || url.equals("") || !EPUtility.ParseURN(url, "media", "type", typeList)) {

				typeList.add("xpub");
				typeList.add("pdf");
				typeList.add("int/html");
				typeList.add("video");
				typeList.add("youtube");
				typeList.add("book");
				typeList.add("amazon");
				typeList.add("ad");
				typeList.add("message");
				typeList.add("html");
				typeList.add("ext/html");
			}
		} else {
			typeList.add("xpub");
			typeList.add("pdf");
			typeList.add("int/html");
			typeList.add("video");
			typeList.add("youtube");
			typeList.add("book");
			typeList.add("amazon");
			typeList.add("ad");
			typeList.add("message");
			typeList.add("html");
			typeList.add("ext/html");
		}

		LoadContent();

		// Title falls back from the "title" extra to the layout title for "Slides", then to a
		// localized string.
		if (title.equals(""))
			title = ApplicationData.GetLayoutTitle(this, "Slides");

		if (title.equals(""))
			title = EPLocal.GetString(59);

		return true;
	}

	/**
	 * Joins types with ";", so a list of "pdf" and "video" gives "pdf;video"; the selector is set
	 * only when the joined string is not empty.
	 */
	private void LoadContent() {
		String media_sel = "";
		for (int idx = 0; idx < typeList.size(); idx++) {
			if (idx != 0) {
				media_sel += ";";
			}
			media_sel += typeList.get(idx);
		}

		if (media_sel.length() > 0)
			mediaTable.AddSelector("mediatype", media_sel);

		long startMs = System.currentTimeMillis();
		// The count is fetched here only to time it; the result is discarded and the duration is
		// logged in debug builds.
		mediaTable.GetMediaListCount();
		if (ApplicationData.EP_DEBUG)
			Log.i("SlidesListActivity", "Get List Count took: " + (System.currentTimeMillis() - startMs) + "ms");
	}

	@Override
	protected boolean BuildActivityAfterViewsCreated() {
		return true;
	}

	@Override
	public void CallDidYouKnow(Context context, int id) {

	}

	@Override
	public void onResume() {
		// Relies on SetHandler having run, since popover and actionBar are used without null
		// checks.
		super.onResume();
		LoadContent();

		GetListViewAdapter().notifyDataSetChanged();
		popover.GetPopover().UpdateFilterState(this);
		SetFilterButton();
		actionBar.UpdateActionBar();
	}

	@Override
	public void onPause() {
		super.onPause();

		// LoadContent in onResume sets the selector again after this handle is cleared.
		mediaTable.ClearHandle();
	}

	@Override
	protected boolean HasHandler() {
		return true;
	}

	@Override
	protected DefinesView SetHandler(DefinesView definesView) {
		DefinesRelativeView relLayout = new DefinesRelativeView(this);

		DefinesLinearView verLayout = new DefinesLinearView(this, false);
		verLayout.SetWidthWrap(false);

		resultsHeaderView = new DefinesTitleButtonHeaderView(this, this, IsRoot());

		resultsHeaderView.SetTitle(title);

		verLayout.AddDefinesView(resultsHeaderView, this);

		searchBar = new DefinesSearchBarView(this, this, true);
		searchBar.SetFocus(false);
		hint = EPUtility.CaptionOverride(this, "EP_CAPTION_QK_MEDIA", hint);
		searchBar.SetHint(hint);

		verLayout.AddDefinesView(searchBar, this);

		actionBar = new DefinesActionBarView(this, this);
		verLayout.AddDefinesView(actionBar, this);

		verLayout.AddDefinesView(new DefinesSeparatorView(this), this);

		definesListView = ((DefinesListView) definesView);
		definesListView.SetHandler(this);
		verLayout.AddDefinesView(definesListView, this);

		relLayout.AddDefinesView(verLayout, this);

		// Four parallel lists describe the popover buttons; the fixed like and note entries are
		// added before FillFilters receives the lists.
		ArrayList<String> nameList = new ArrayList<String>();
		ArrayList<String> labelList = new ArrayList<String>();
		ArrayList<String> iconList = new ArrayList<String>();
		ArrayList<Boolean> stateList = new ArrayList<Boolean>();

		nameList.add("like");
		labelList.add(EPLocal.GetString(310));
		iconList.add("menu_star");

		nameList.add("note");
		labelList.add(EPLocal.GetString(145));
		iconList.add("menu_note");

		EPPopoverView.FillFilters(this, "media", nameList, labelList, iconList, stateList);

		// The popover is added to the relative layout beside the list column rather than inside
		// it.
		popover = new DefinesEPPopoverView(this, nameList, labelList, iconList, stateList, 2, resultsHeaderView.GetHeight(), "media", this);
		relLayout.AddDefinesView(popover, this);

		// Needs popover set, since SetFilterButton does nothing while it is null.
		SetFilterButton();

		return relLayout;
	}

	public boolean ShowScheduleFilterOption() {
		return false;
	}

	@Override
	public View DefinesListViewItemView(View view, int index) {

		MediaData mediaData = new MediaData();
		// Rows read only main data, while a click loads the full record with GetTableData.
		mediaTable.GetTableDataMainOnly(mediaTable.GetMediaListItem(index), mediaData);

		boolean bNote = ApplicationData.GetUserProfile().ItemExists("media", "note", mediaData.GetId());
		boolean bLike = ApplicationData.GetUserProfile().ItemExists("media", "like", mediaData.GetId());

		// Wrap the media cell in a new layout
		RelativeLayout relLayout = new RelativeLayout(this);

		// Like and note flags come from the user profile so the cell can mark them; a new wrapper
		// is built on each call and the passed view is not reused.
		View v = NorbeRaViewFactory.CreateMediaCell(this, mediaData, false, bLike, bNote, this);

		relLayout.addView(v);

		return relLayout;
	}

	@Override
	public void DefinesListViewOnItemClick(View view, int position) {

		MediaData mediaData = new MediaData();
		mediaTable.GetTableData(mediaTable.GetMediaListItem(position), mediaData);
		NorbeRaLaunchFactory.LaunchMediaItem(this, mediaData);

	}

	@Override
	public BaseAdapter GetListViewAdapter() {
		if (listViewAdapter == null)
			listViewAdapter = new CustomViewAdapter(this);

		return listViewAdapter;
	}

	@Override
	public int NumDefinesListViewItems() {
		// The count reflects the selector most recently set by LoadContent.
		return mediaTable.GetMediaListCount();
	}

	void SetFilterButton() {

		if (popover != null) {
			// Uses the filter-on icon while any popover filter is active and the plain filter icon
			// otherwise.
			if (popover.GetPopover().FilterActive())
				resultsHeaderView.SetButtonImg(this, "results:filter", "menuab_filteron_xml",
				        DefinesTitleButtonHeaderView.BUTTON_RIGHT_1);
			else
				resultsHeaderView.SetButtonImg(this, "results:filter", "menuab_filter_xml",
				        DefinesTitleButtonHeaderView.BUTTON_RIGHT_1);
		}
	}

	@Override
	public boolean PopoverButtonPress(String name, boolean selected) {
		// Applies the button to the popover, then reloads and refreshes like onResume.
		boolean handled = popover.GetPopover().ButtonPress(this, name, selected);

		LoadContent();
		GetListViewAdapter().notifyDataSetChanged();

		SetFilterButton();
		actionBar.UpdateActionBar();
		return handled;
	}

	@Override
	public void onClick(View v) {
		if (v.getTag().equals("results:filter")) {
			popover.GetPopover().Show();
			NorbeRaActivity.DidYouKnow(this, "FilterClick", EPLocal.GetString(295));
		} else if (v.getTag().equals("HomeButton")) {
			super.onClick(v);
		}
	}

	@Override
	public int OnSearchBarButtonClick(String name, String text) {
		return 0;
	}

	@Override
	public int OnSearchBarButtonKeyInput(String text) {
		return 0;
	}

	@Override
	public void OnSearchBarSelect(String text) {
		// The chosen item comes back through SearchOverlayItemSelected.
		NorbeRaLaunchFactory.LaunchSearchOverlay(this, "media", hint);
	}

	// Overlay return
	public void SearchOverlayItemSelected(String uid) {
		// Fetches the table again into a local that hides the field, then opens the chosen item.
		MediaTable mediaTable = (MediaTable) ApplicationData.GetTable(this, "media");
		MediaData mediaData = new MediaData();
		mediaTable.GetTableData(uid, mediaData);
		NorbeRaLaunchFactory.LaunchMediaItem(this, mediaData);
	}

	@Override
	public void OnDefinesImageViewUpdate(String uri) {
		// Any finished image load refreshes the whole list.
		GetListViewAdapter().notifyDataSetChanged();

	}

	@Override
	public void OnDefinesImageViewUpdateFailed(String uri) {

	}
	
    @Override
    public void ActionBarButtonPressed() {
        // Clears all filters first so the reload and action bar reflect the unfiltered list.
        popover.ClearAllFilters(this);
        popover.UpdateFilterState(this);
        SetFilterButton();
        LoadContent();
        GetListViewAdapter().notifyDataSetChanged();
        actionBar.UpdateActionBar();
 
    }

    @Override
    public boolean ActionBarHidden() {
        // The action bar shows only while a filter is active.
        if( popover == null || !popover.GetPopover().FilterActive() ) {
            return true;
        }
        
        return false;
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
        String filter_label = EPLocal.GetString(257);
        
        filter_label += ": ";
        
        // The popover appends the current filter text to the localized label and ": ".
        return popover.GetCurrentFilterString(filter_label);
    }	
}
