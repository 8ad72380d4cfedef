/*
 * Builds an expandable list of the user's marked items. LoadFavorites turns user-profile marks
 * into three parallel lists (table, section title, id list), which the section and row callbacks
 * index by section position. The filter popover can restrict loading to one kind of mark.
 * UpdateList reloads before the base class refreshes, and onResume calls it so marks changed in
 * detail screens show. An "Email my notes" button is inserted above the list, and each row opens
 * the session or detail screen of its table.
 */
package com.norbera.common;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ExpandableListView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;

/**
 * The user's marked items (favourites, notes, scheduled sessions) grouped by table, newest mark
 * first. The filter popover narrows the list to one kind of mark; a tap opens the item.
 */
public class FavoritesActivity extends NorbeRaListActivity implements DefinesSpeakerViewHandler
{
	/** Tables whose items can be marked (also the e-mail of the notes). */
	static final String[] TABLES = { "agenda", "speakers", "members", "exhibitors", "media" };

	/**
	 * Parallel lists: index i of each describes section i. Only tables with at least one id get a
	 * section.
	 */
	private ArrayList<String> tableList = new ArrayList<String>();
	private ArrayList<String> titleList = new ArrayList<String>();
	private ArrayList<ArrayList<String>> idListList = new ArrayList<ArrayList<String>>();

	@Override
	protected boolean BeforeActivityCreated(Bundle savedInstanceState)
	{
		Bundle extras = getIntent().getExtras();
		if (extras != null) {
			if (extras.getString("title") != null)
				title = extras.getString("title");
			if (extras.getString("urn") != null)
				urn = extras.getString("urn");
			else if (extras.getString("url") != null)
				urn = extras.getString("url");
		}
		// urn is never null after this point.
		if (urn == null)
			urn = "";
		if (title == null || title.equals("")) {
			// GetFavoritesTitle fills favTitle[0] when it returns true; otherwise a localized
			// string is used.
			String[] favTitle = new String[1];
			title = ApplicationData.GetFavoritesTitle(this, favTitle) ? favTitle[0] : EPLocal.GetString(310);
		}
		LoadFavorites();
		return true;
	}

	/** Fills one id list per table holding marks of the selected kind (all kinds when no filter is on). */
	private void LoadFavorites()
	{
		String[] active = new String[1];
		// LoadFavorites first runs from BeforeActivityCreated, when popover may still be null;
		// then no filter applies and all kinds load.
		boolean bFilter = popover != null && popover.GetPopover().GetActivePrimaryFilter(active);
		UserProfile up = ApplicationData.GetUserProfile();

		tableList.clear();
		titleList.clear();
		idListList.clear();
		for (String table : TABLES) {
			ArrayList<String> ids = new ArrayList<String>();
			// Only agenda items carry the "schedule" mark; other tables have likes and notes.
			String[] types = table.equals("agenda") ? new String[] { "like", "note", "schedule" } : new String[] { "like", "note" };
			for (String type : types) {
				// With a filter on, only the active kind is read. For example, active "schedule"
				// leaves every non-agenda table empty, so only the agenda section appears.
				if (bFilter && !type.equals(active[0]))
					continue;
				ArrayList<String> typeIds = new ArrayList<String>();
				ArrayList<String> tsList = new ArrayList<String>();
				up.GetDistinctFieldArrayFromTypeOrderedByTs(table, type, typeIds, tsList);
				// Ids keep the order the profile returns, likes before notes. An id with both
				// marks appears once, where it was first added.
				for (String id : typeIds) {
					if (!ids.contains(id))
						ids.add(id);
				}
			}
			if (ids.size() > 0) {
				tableList.add(table);
				titleList.add(TableTitle(this, table));
				idListList.add(ids);
			}
		}
	}

	/** Section title of a table: the title of the screen listing it. */
	static String TableTitle(Context context, String table)
	{
		if (table.equals("agenda")) {
			String t = ApplicationData.GetLayoutXml(context).GetLayout().GetLayoutTitleFromActivityName("Agenda");
			// An empty title or the default "Program" falls back to a localized string.
			return (t.equals("") || t.equals("Program")) ? EPLocal.GetString(91) : t;
		}
		if (table.equals("speakers"))
			return ApplicationData.GetActivityTitle(context, "Speakers");
		if (table.equals("members"))
			return ApplicationData.GetActivityTitle(context, "Members");
		if (table.equals("exhibitors"))
			return ApplicationData.GetActivityTitle(context, "Expo");
		return ApplicationData.GetActivityTitle(context, "Media");
	}

	@Override
	protected boolean StorePopoverSetting()
	{
		return false;
	}

	@Override
	protected boolean ShowScheduleFilterOption()
	{
		return true;
	}

	@Override
	protected boolean ShowSecondaryFilterOption()
	{
		return false;
	}

	@Override
	protected void UpdateList()
	{
		LoadFavorites();
		super.UpdateList();
	}

	@Override
	public void onResume()
	{
		super.onResume();
		// Marks may have changed in a detail screen.
		UpdateList();
	}

	/** Above the list: "Email my notes", the e-mail EmailNotesActivity composes of these items. */
	@Override
	protected boolean BuildActivityAfterViewsCreated()
	{
		if (!super.BuildActivityAfterViewsCreated())
			return false;
		// The button is inserted at the list's own index in its parent, which puts it directly
		// above the list. Its tag lets onClick tell it apart from the base class's clicks.
		ExpandableListView lv = expListView.GetLv();
		ViewGroup parent = (ViewGroup) lv.getParent();
		Button email = new Button(this);
		email.setText(EPLocal.GetString(37));
		email.setTag("favorites:email");
		email.setOnClickListener(this);
		parent.addView(email, parent.indexOfChild(lv), new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
		return true;
	}

	@Override
	public void onClick(View v)
	{
		// The constant is compared first, so an untagged view simply falls through to the base
		// handler.
		if ("favorites:email".equals(v.getTag())) {
			NorbeRaLaunchFactory.LaunchURN(this, "urn:norbera:all:emailnotes::");
			return;
		}
		super.onClick(v);
	}

	@Override
	protected int GetNumberOfSections()
	{
		return tableList.size();
	}

	@Override
	protected String GetSectionTitle(int section)
	{
		return titleList.get(section);
	}

	@Override
	protected String GetSectionRightTitle(int section)
	{
		// The right-hand section title is the section's row count, e.g. "3".
		return "" + idListList.get(section).size();
	}

	@Override
	protected int GetNumberOfRows(int section)
	{
		return idListList.get(section).size();
	}

	@Override
	protected boolean NeedsNewView(int section, int row, View v)
	{
		return true;
	}

	@Override
	protected View CreateRowView(int section, int row)
	{
		String table = tableList.get(section);
		String id = idListList.get(section).get(row);
		UserProfile up = ApplicationData.GetUserProfile();
		// Like and note flags are read per row; only the exhibitor and media cells use them.
		boolean bLike = up.ItemExists(table, "like", id);
		boolean bNote = up.ItemExists(table, "note", id);

		if (table.equals("agenda")) {
			AgendaData agendaData = new AgendaData();
			((AgendaTable) ApplicationData.GetTable(this, table)).GetTableData(id, agendaData);
			return NorbeRaViewFactory.CreateSessionCellView(this, agendaData);
		}
		if (table.equals("speakers") || table.equals("members")) {
			SpeakerData speakerData = new SpeakerData();
			((SpeakerTable) ApplicationData.GetTable(this, table)).GetTableData(id, speakerData);
			return NorbeRaViewFactory.CreateSpeakerCellView(this, speakerData, this);
		}
		if (table.equals("exhibitors")) {
			ExhibitorsTable exhibitorsTable = (ExhibitorsTable) ApplicationData.GetTable(this, table);
			ExhibitorData exhibitorData = new ExhibitorData();
			exhibitorsTable.GetTableData(id, exhibitorData);
			ArrayList<String> locList = new ArrayList<String>();
			// Booths are loaded as in the exhibitor detail screen, so the cell shows booths ahead
			// of the location column.
			exhibitorsTable.GetLocationsFromId(id, locList);
			exhibitorData.SetLoc(locList);
			return NorbeRaViewFactory.CreateExhibitorTextView(this, exhibitorData.GetTitle(), exhibitorData.GetLoc(), bNote, bLike);
		}
		MediaData mediaData = new MediaData();
		((MediaTable) ApplicationData.GetTable(this, table)).GetTableData(id, mediaData);
		return NorbeRaViewFactory.CreateMediaCell(this, mediaData, false, bLike, bNote, null);
	}

	@Override
	protected void OnRowSelect(int section, int row)
	{
		String table = tableList.get(section);
		String id = idListList.get(section).get(row);
		// Sessions open directly; other tables also pass the whole section id list with the chosen
		// id.
		if (table.equals("agenda"))
			NorbeRaLaunchFactory.LaunchSessionViewActivity(this, id);
		else
			NorbeRaLaunchFactory.LaunchDetailViewActivity(this, this, id, idListList.get(section), table);
	}

	public boolean PopoverButtonPress(String name, boolean state)
	{
		EPPopoverView epPopover = popover.GetPopover();
		// One kind of mark at a time.
		if (state && epPopover.IsPrimaryFilter(name)) {
			for (String other : new String[] { "like", "note", "schedule" }) {
				if (!other.equals(name))
					epPopover.SetState(this, other, false);
			}
		}
		epPopover.SetState(this, name, state);
		UpdateList();
		return true;
	}

	public int OnSearchBarButtonClick(String buttonName, String searchText)
	{
		// Both search entry points open the search screen with empty text; the typed text is not
		// passed on.
		NorbeRaLaunchFactory.LaunchSearchActivity(this, "", null);
		return 0;
	}

	@Override
	public void OnSearchBarSelect(String text)
	{
		NorbeRaLaunchFactory.LaunchSearchActivity(this, "", null);
	}

	@Override
	protected View EmptyView()
	{
		TextView tv = new TextView(this);
		tv.setText(EPLocal.GetString(78));
		tv.setPadding(EPUtility.DP(40), EPUtility.DP(30), EPUtility.DP(40), 0);
		return tv;
	}

	@Override
	public void CallDidYouKnow(Context context, int index)
	{
	}

	// Speaker cells
	public void OnDefinesSpeakerViewUpdate(String url)
	{
		// Rebuilds rows when a speaker cell reports an update, such as a loaded image.
		GetExpListViewAdapter().notifyDataSetChanged();
	}

	public void OnDefinesSpeakerViewUpdateFailed(String url)
	{
	}

	public void OnDefinesSpeakerImageClick()
	{
	}
}
