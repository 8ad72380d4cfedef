/*
 * Reads the exhibitor id from the intent extras, then loads its row and booth list from the
 * exhibitors table. It picks the first booth that has a map entry and prepares the description
 * view, all before any view exists. Everything is shown as a three-row list whose adapter calls
 * back into the handler methods here. Like and note state is read from ExhibitorSearchFeed again
 * each time a row is built, so a like toggle or a note added in the notes screen shows once the
 * list refreshes.
 */
package com.norbera.common;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.Toast;

import java.util.ArrayList;

/**
 * Detail screen of one exhibitor (extra "exhibitorUID"), laid out as one list: exhibitor cell
 * (logo, name, booths), handout buttons (like, notes, map) and the description.
 */
public class ExhibitorViewActivity extends BaseDetailActivity
		implements DefinesListViewHandler, DefinesHandoutViewHandler
{
	String exhibitorUID = "";
	ExhibitorsTable exhibitorsTable = null;
	ExhibitorData exhibitorData = new ExhibitorData();
	ArrayList<String> locList = new ArrayList<String>();
	String mapLocation = "";

	protected DefinesListView definesListView = null;
	private BaseAdapter listViewAdapter = null;
	DefinesHandoutView handoutView = null;
	DefinesDescriptionView descriptionView = null;

	@Override
	protected boolean BeforeActivityCreated(Bundle savedInstanceState)
	{
		Bundle extras = getIntent().getExtras();
		if (extras != null && extras.getString("exhibitorUID") != null)
			exhibitorUID = extras.getString("exhibitorUID");

		exhibitorsTable = (ExhibitorsTable) ApplicationData.GetTable(this, "exhibitors");
		// Opened from the layout there is no exhibitor id: nothing to show.
		if (exhibitorUID.equals("") || !exhibitorsTable.GetTableData(exhibitorUID, exhibitorData)) {
			if (ApplicationData.EP_DEBUG)
				Log.e("ExhibitorViewActivity", "Invalid exhibitor: " + exhibitorUID);
			Toast.makeText(this, "Invalid Exhibitor", Toast.LENGTH_SHORT).show();
			// An absent id and a failed row lookup both end here, after the toast, with nothing
			// else loaded.
			return false;
		}
		// The booths from the booth index replace the list Init read. GetLoc then shows them
		// first, joined, for example, as "A12, B3".
		exhibitorsTable.GetLocationsFromId(exhibitorUID, locList);
		exhibitorData.SetLoc(locList);

		// The first booth that has a map opens it.
		MapsTable mapsTable = (MapsTable) ApplicationData.GetTable(this, "maps");
		for (String loc : locList) {
			// Empty booth names are skipped. When no booth matches, mapLocation stays empty, which
			// later disables or hides the map handout.
			if (!loc.equals("") && mapsTable.GetTableData(loc, new MapsData())) {
				mapLocation = loc;
				break;
			}
		}

		descriptionView = new DefinesDescriptionView(this);
		// Built once here and reused each time row 2 is requested.
		descriptionView.SetDescription(exhibitorData.GetVal("description"));
		return true;
	}

	@Override
	protected boolean HasHandler()
	{
		return true;
	}

	@Override
	protected DefinesView SetHandler(DefinesView definesView)
	{
		// Reuses the list view from the layout when one is given, else creates one. Either way
		// this activity is its handler, so the adapter's counts and rows come from the methods
		// below.
		if (definesView instanceof DefinesListView)
			definesListView = (DefinesListView) definesView;
		else
			definesListView = new DefinesListView(this);
		definesListView.SetHandler(this);

		// Vertical container with the title header above the list; it is returned as the screen's
		// root view.
		DefinesLinearView verLayout = new DefinesLinearView(this, false);
		verLayout.SetWidthWrap(false);
		resultsHeaderView = new DefinesTitleButtonHeaderView(this, this, IsRoot());
		resultsHeaderView.SetTitle(ApplicationData.GetActivityTitle(this, "Expo"));
		verLayout.AddDefinesView(resultsHeaderView, this);
		verLayout.AddDefinesView(definesListView, this);
		return verLayout;
	}

	@Override
	protected boolean BuildActivityAfterViewsCreated()
	{
		return true;
	}

	@Override
	public void onResume()
	{
		super.onResume();
		// A note written in the notes screen changes the notes button.
		GetListViewAdapter().notifyDataSetChanged();
	}

	@Override
	public void CallDidYouKnow(Context context, int index)
	{
	}

	// List view handler: 0 exhibitor cell, 1 handouts, 2 description
	public BaseAdapter GetListViewAdapter()
	{
		// Created lazily and cached, so onResume notifies the same adapter the list uses.
		if (listViewAdapter == null)
			listViewAdapter = new CustomViewAdapter(this);
		return listViewAdapter;
	}

	public int NumDefinesListViewItems()
	{
		return 3;
	}

	public View DefinesListViewItemView(View convertView, int position)
	{
		// Both flags are read on every call, so rows rebuilt after notifyDataSetChanged reflect
		// current like and note state.
		boolean bNote = !ExhibitorSearchFeed.NoteGet(exhibitorUID).equals("");
		boolean bLike = ExhibitorSearchFeed.LikeExists(exhibitorUID);
		if (position == 0) {
			return NorbeRaViewFactory.CreateExhibitorPreviewView(this, exhibitorData.GetImg(), exhibitorData.GetTitle(),
					exhibitorData.GetLoc(), bNote, bLike);
		}
		if (position == 1) {
			// A new handout view is built each time row 1 is requested; the field only keeps the
			// latest one.
			handoutView = new DefinesHandoutView(this, this);
			ApplicationData appData = ApplicationData.Get(this);
			if (!appData.EP_HIDE_ALL_LIKE_HANDOUTS)
				handoutView.AddLike(this, true, bLike ? 1 : 0);
			if (!appData.EP_HIDE_ALL_NOTE_HANDOUTS)
				handoutView.AddNotes(this, true, bNote ? 1 : 0);
			// The map button is enabled when a booth with a map was found. Otherwise it is added
			// disabled, unless EP_ALL_HANDOUTS_HIDE_WHEN_NOT_AVAILABLE leaves it out.
			if (mapLocation.length() > 0)
				handoutView.AddMap(this, true);
			else if (!appData.EP_ALL_HANDOUTS_HIDE_WHEN_NOT_AVAILABLE)
				handoutView.AddMap(this, false);
			return handoutView.BuildView(this);
		}
		return descriptionView.BuildView(this);
	}

	public void DefinesListViewOnItemClick(View view, int position)
	{
	}

	// Handout buttons
	public int OnHandoutButtonClick(Context context, String name, int state, int position)
	{
		// Returns the button's new state. Only "like" changes it, toggling 0 to 1 and back; notes
		// and map keep the state passed in.
		int retval = state;
		if (name.equals("notes")) {
			NorbeRaLaunchFactory.LaunchNotesActivity(this, context, "exhibitors", "note", exhibitorUID);
		} else if (name.equals("map")) {
			NorbeRaLaunchFactory.LaunchMapActivity(this, context, mapLocation);
		} else if (name.equals("like")) {
			if (state == 0) {
				// The like operation is launched only when LikeAdd reports true, but the returned
				// state becomes 1 either way; unlike mirrors this with 0.
				if (ExhibitorSearchFeed.LikeAdd(exhibitorUID))
					NorbeRaLaunchFactory.LaunchLikeOperation(this, context, exhibitorUID);
				retval = 1;
			} else {
				if (ExhibitorSearchFeed.LikeRemove(exhibitorUID))
					NorbeRaLaunchFactory.LaunchUnLikeOperation(this, context, exhibitorUID);
				retval = 0;
			}
		}
		return retval;
	}

	@Override
	protected String GetTable()
	{
		return "exhibitors";
	}

	@Override
	protected String GetUid()
	{
		return exhibitorUID;
	}
}
