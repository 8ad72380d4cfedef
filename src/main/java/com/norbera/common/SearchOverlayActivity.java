/*
 * Runs a live word search over one or several content tables and hands the tapped row back to the
 * caller as the activity result. BeforeActivityCreated fixes the tables, hint and bPost flag from
 * the extras before SetHandler builds the search bar above the list. A search-bar button click or
 * key input reruns Search, which refills the two parallel result lists and refreshes the adapter
 * that reads them. A tap returns table, id and bPost with EP_RESULT_NORMAL and finishes.
 */
package com.norbera.common;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import java.util.ArrayList;

/**
 * Full-screen search over one table (extra "table"; every searchable table when none is given)
 * with a live result list. A tap hands the row back to the screen that opened it, whose
 * SearchOverlayItemSelected opens it (see NorbeRaActivity), and closes the overlay.
 */
public class SearchOverlayActivity extends NorbeRaTitledListActivity implements DefinesSearchBarViewHandler {

	/**
	 * Searched in this order when no "table" extra is given, so results appear grouped by table in
	 * this order.
	 */
	private static final String[] ALL_TABLES = { "agenda", "speakers", "exhibitors", "media" };
	/**
	 * Passed to GetTableSearch once per searched table, so on its own it does not bound the
	 * combined list.
	 */
	private static final int MAX_RESULTS = 100;

	private ArrayList<String> searchTables = new ArrayList<String>();
	private boolean bPost = false;
	private String hint = EPLocal.GetString(102);

	/**
	 * Parallel to resultIds: entry i of both lists names one result row; both are cleared and
	 * filled together, so their sizes always match.
	 */
	private ArrayList<String> resultTables = new ArrayList<String>();
	private ArrayList<String> resultIds = new ArrayList<String>();

	private DefinesSearchBarView searchBar = null;

	@Override
	protected boolean BeforeActivityCreated(Bundle savedInstanceState) {
		Bundle extras = getIntent().getExtras();
		String table = null;
		if (extras != null) {
			table = extras.getString("table");
			// Not used by the search itself; it is only carried through and returned in the result
			// intent.
			bPost = extras.getBoolean("bPost");
			if (extras.getString("hint") != null) hint = extras.getString("hint");
		}
		// An empty "table" extra counts as none and searches every table in ALL_TABLES.
		if (table != null && table.length() > 0) {
			searchTables.add(table);
		}
		else {
			for (String t : ALL_TABLES) searchTables.add(t);
		}
		return true;
	}

	@Override
	protected DefinesView SetHandler(DefinesView definesView) {
		// No title header: the search bar, then the list.
		verLayout = new DefinesLinearView(this, false);
		verLayout.SetWidthWrap(false);

		searchBar = new DefinesSearchBarView(this, this, true);
		searchBar.SetFocus(true);
		searchBar.SetHint(hint);
		verLayout.AddDefinesView(searchBar, this);

		verLayout.AddDefinesView(new DefinesSeparatorView(this), this);

		AddViews(definesView);
		return verLayout;
	}

	@Override
	public void onResume() {
		super.onResume();
		if (searchBar != null) searchBar.onResume(this);
	}

	@Override
	public void onPause() {
		// The search bar is paused before the activity's own pause and resumed after its resume,
		// mirroring each other.
		if (searchBar != null) searchBar.onPause(this);
		super.onPause();
	}

	/**
	 * Words of text are matched over each table's search fields; "-word" excludes, "+word" is
	 * required (as the global search).
	 */
	private void Search(String text) {
		resultTables.clear();
		resultIds.clear();

		ArrayList<String> find = new ArrayList<String>();
		ArrayList<String> required = new ArrayList<String>();
		ArrayList<String> exclude = new ArrayList<String>();
		// Example: "  talk -demo +keynote " gives find [talk], exclude [demo], required [keynote];
		// a lone "-" or "+" is too short for the prefix cases and lands in find, and empty words
		// from double spaces are skipped.
		for (String word : text.trim().split(" ")) {
			if (word.startsWith("-") && word.length() > 1) {
				exclude.add(EPUtility.ConditionSearchTermForQuery(word.substring(1)));
			}
			else if (word.startsWith("+") && word.length() > 1) {
				required.add(EPUtility.ConditionSearchTermForQuery(word.substring(1)));
			}
			else if (word.length() > 0) {
				find.add(EPUtility.ConditionSearchTermForQuery(word));
			}
		}

		// A query of exclusions only (or blank) runs no search and leaves the list empty.
		if (find.size() + required.size() > 0) {
			for (String tableName : searchTables) {
				NorbeRaTable table = ApplicationData.GetTable(this, tableName);
				if (table == null) continue;
				ArrayList<String> ids = new ArrayList<String>();
				table.GetTableSearch(find, required, exclude, ids, null, 0, table.GetTableSearchFields().size(), MAX_RESULTS, 0, false, false);
				for (String id : ids) {
					resultTables.add(tableName);
					resultIds.add(id);
				}
			}
		}
		// Runs even when no search ran, so clearing the query empties the visible list.
		GetListViewAdapter().notifyDataSetChanged();
	}

	@Override
	public int OnSearchBarButtonClick(String name, String text) {
		Search(text);
		return 0;
	}

	@Override
	public int OnSearchBarButtonKeyInput(String text) {
		Search(text);
		return 0;
	}

	@Override
	public void OnSearchBarSelect(String text) {
	}

	@Override
	public int NumDefinesListViewItems() {
		return resultIds.size();
	}

	@Override
	public View DefinesListViewItemView(View convertView, int position) {
		String table = resultTables.get(position);
		// The table label is shown under a result only when several tables are searched.
		String sub = searchTables.size() > 1 ? HistoryActivity.GetTableLabel(this, table) : "";
		return SelectionsActivity.CreateRow(this, HistoryActivity.GetItemTitle(this, table, resultIds.get(position)), sub);
	}

	@Override
	public void DefinesListViewOnItemClick(View view, int position) {
		// The caller reads "table" and "overlayId" to open the row; bPost is echoed back
		// unchanged.
		setResult(NorbeRaActivity.EP_RESULT_NORMAL, new Intent().putExtra("table", resultTables.get(position)).putExtra("overlayId", resultIds.get(position)).putExtra("bPost", bPost));
		finish();
	}
}
