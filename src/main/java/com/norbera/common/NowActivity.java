/*
 * Builds one list by joining the rows of the feeds held in feedList, one after another. LoadFeeds
 * fills feedList from the application's Now feeds when searchTerm is empty, or otherwise from its
 * search feeds, each given the term. It registers this activity as each feed's handler. The
 * adapter's count, view and click calls map a flat position to a feed and a row through FindRow,
 * and feeds report changes through NowFeedUpdate. Feeds follow the activity's lifecycle: onPause
 * pauses each one and onResume resumes them. A term change pauses the old set, then loads and
 * resumes the new one.
 */
package com.norbera.common;

import android.os.Bundle;
import android.view.View;

import java.util.ArrayList;

/**
 * The "Now" dashboard: one list made of the Now feeds' rows (more, messages, e-mail notes, my
 * next sessions, alerts, sessions now, tweets). Typing in the search bar switches the list to
 * the search feeds answering that term.
 */
public class NowActivity extends NorbeRaTitledListActivity implements NowFeedHandler, DefinesSearchBarViewHandler {

	/**
	 * Trimmed term. Empty selects the Now feeds; anything else selects the search feeds.
	 */
	private String searchTerm = "";
	/** Feeds of the current mode that answer its query type. */
	private ArrayList<NowFeedInterface> feedList = new ArrayList<NowFeedInterface>();

	private DefinesSearchBarView searchBar = null;

	@Override
	protected boolean BeforeActivityCreated(Bundle savedInstanceState) {
		ReadTitle("Now", "Now");
		// searchTerm is still empty here, so the first list always shows the Now feeds.
		LoadFeeds();
		return true;
	}

	/**
	 * Now feeds without a search term, search feeds (given the term) with one.
	 */
	private void LoadFeeds() {
		// Emptied on each load. SetSearchTerm pauses the old feeds before this runs.
		feedList.clear();
		if (searchTerm.length() == 0) {
			int num = ApplicationData.Get(this).GetNumNowFeeds(this, this);
			for (int idx = 0; idx < num; ++idx) {
				NowFeedInterface feed = ApplicationData.GetNowFeed(idx);
				// Null slots and feeds that do not answer this query type are skipped, so feedList
				// can be shorter than num.
				if (feed != null && feed.RespondsToQueryType(NowFeedInterface.NowFeedQueryType.NowFeedQueryDateTime)) {
					feed.setHandler(this);
					feedList.add(feed);
				}
			}
		}
		else {
			int num = ApplicationData.Get(this).GetNumSearchFeeds(this);
			for (int idx = 0; idx < num; ++idx) {
				NowFeedInterface feed = ApplicationData.GetSearchFeed(idx);
				if (feed != null && feed.RespondsToQueryType(NowFeedInterface.NowFeedQueryType.NowFeedQuerySearch)) {
					feed.setHandler(this);
					// Every search feed receives the same current term.
					feed.SetSearchTerm(this, searchTerm);
					feedList.add(feed);
				}
			}
		}
	}

	@Override
	protected void AddViews(DefinesView definesView) {
		searchBar = new DefinesSearchBarView(this, this, true);
		searchBar.SetHint(EPLocal.GetString(317));
		verLayout.AddDefinesView(searchBar, this);

		verLayout.AddDefinesView(new DefinesSeparatorView(this), this);

		// The search bar and separator are added ahead of the superclass's views.
		super.AddViews(definesView);
	}

	@Override
	public void onResume() {
		super.onResume();
		for (NowFeedInterface feed : feedList) {
			feed.Resume();
		}
		if (searchBar != null) searchBar.onResume(this);
		// Row counts are requested again once the feeds have resumed.
		GetListViewAdapter().notifyDataSetChanged();
	}

	@Override
	public void onPause() {
		for (NowFeedInterface feed : feedList) {
			feed.Pause();
		}
		if (searchBar != null) searchBar.onPause(this);
		super.onPause();
	}

	@Override
	public void NowFeedUpdate(NowFeedInterface feed) {
		// The redraw is posted to the UI thread, so a feed may report from any thread.
		runOnUiThread(new Runnable() {
			public void run() {
				GetListViewAdapter().notifyDataSetChanged();
			}
		});
	}

	/**
	 * Maps a list position to (feed index, row in that feed); false past the end.
	 */
	private boolean FindRow(int position, int[] feedIndex, int[] row) {
		// Walks the feeds, keeping the first position of each. With feeds of 2, 0 and 3 rows,
		// position 4 passes feed 0 (start 2), cannot fall in the empty feed 1, and lands in feed 2
		// at row 4-2=2.
		int start = 0;
		for (int idx = 0; idx < feedList.size(); ++idx) {
			// Counts are read again on each call, so changes made between calls are seen.
			int num = feedList.get(idx).GetNumItems(this);
			if (position < start + num) {
				feedIndex[0] = idx;
				row[0] = position - start;
				return true;
			}
			start += num;
		}
		return false;
	}

	@Override
	public int NumDefinesListViewItems() {
		int total = 0;
		for (NowFeedInterface feed : feedList) {
			total += feed.GetNumItems(this);
		}
		return total;
	}

	@Override
	public View DefinesListViewItemView(View convertView, int position) {
		int[] feedIndex = new int[1];
		int[] row = new int[1];
		// A position beyond the current total gives a null view.
		if (!FindRow(position, feedIndex, row)) {
			return null;
		}
		return feedList.get(feedIndex[0]).GetView(this, this, row[0], "");
	}

	@Override
	public void DefinesListViewOnItemClick(View view, int position) {
		int[] feedIndex = new int[1];
		int[] row = new int[1];
		if (FindRow(position, feedIndex, row)) {
			feedList.get(feedIndex[0]).Selected(this, this, row[0], "");
		}
	}

	private void SetSearchTerm(String text) {
		String term = text == null ? "" : text.trim();
		// Text that trims to the current term does nothing, so typing spaces does not reload the
		// feeds.
		if (term.equals(searchTerm)) {
			return;
		}
		// Old feeds are paused before they are replaced, and the new ones are resumed after
		// loading.
		for (NowFeedInterface feed : feedList) {
			feed.Pause();
		}
		searchTerm = term;
		LoadFeeds();
		for (NowFeedInterface feed : feedList) {
			feed.Resume();
		}
		GetListViewAdapter().notifyDataSetChanged();
	}

	@Override
	public int OnSearchBarButtonClick(String name, String text) {
		SetSearchTerm(text);
		return 0;
	}

	@Override
	public int OnSearchBarButtonKeyInput(String text) {
		// Each key input re-runs the search, but SetSearchTerm skips it while the trimmed text is
		// unchanged.
		SetSearchTerm(text);
		return 0;
	}

	/**
	 * Selecting an entry leaves the list unchanged.
	 */
	@Override
	public void OnSearchBarSelect(String text) {
	}
}
