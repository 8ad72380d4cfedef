package com.norbera.common;

import android.app.Activity;
import android.content.Context;
import android.util.Log;
import android.view.View;

import java.util.ArrayList;

/**
 * Search feed for one media table ("media" or "mediaext"): matches the term against name and
 * description and lists the items after a banner row.
 */
public class MediaSearchFeed extends NowFeedClass implements NowFeedInterface, DefinesImageViewHandler
{
	private String searchTerm = "";
	private String table = "";
	private int numMedia = 0;
	protected ArrayList<TableData> mediaDataList = new ArrayList<TableData>();

	MediaSearchFeed(Activity activity, NowFeedHandler handler, String table)
	{
		super(activity, handler);
		this.table = table;
	}

	@Override
	public void SetSearchTerm(Context context, String searchTerm)
	{
		this.searchTerm = searchTerm;
		GetMatchingMedia(context);
	}

	/**
	 * At most 30 items, ordered by name.
	 */
	protected int GetMatchingMedia(Context context)
	{
		if (ApplicationData.EP_DEBUG) Log.i("MediaSearchFeed", "Searching " + table);
		mediaDataList.clear();
		// Preallocate the result slots filled by the search
		for (int idx = 0; idx < 30; idx++) {
			mediaDataList.add(new MediaData());
		}
		// numMedia is reset before the lookup, so a missing table reads as no matches.
		numMedia = 0;
		MediaTable mediaTable = (MediaTable)ApplicationData.GetTable(context, table);
		if (mediaTable != null) {
			String[] searchField = {"name", "description"};
			String[] searchTerms = {searchTerm, searchTerm};
			// Name and description are both matched against the same term.
			numMedia = mediaTable.GetTableSearch(searchField, searchTerms, "a.name", mediaDataList);
		}
		if (ApplicationData.EP_DEBUG) Log.i("MediaSearchFeed", "Matching Media: " + numMedia);
		return numMedia;
	}

	@Override
	public boolean RespondsToQueryType(NowFeedQueryType queryType)
	{
		return (queryType == NowFeedQueryType.NowFeedQuerySearch);
	}

	public View GetBannerView(Context context)
	{
		String title = ApplicationData.GetActivityTitle(context, "Media");
		return NorbeRaViewFactory.CreateIconBannerCellView(context, "nav_media", title);
	}

	@Override
	protected void TimerUpdate(Context context)
	{

	}

	/**
	 * The banner plus one row per match; nothing when no item matched.
	 */
	@Override
	public int GetNumItems(Context context)
	{
		// Example: 3 matches give 4 rows. With no matches the result is 0 rather than a lone
		// banner.
		return (numMedia > 0) ? numMedia + 1 : 0;
	}

	/**
	 * Row 0 is the banner; row n opens result n-1, with the other results as its neighbours.
	 */
	@Override
	public void Selected(Activity activity, Context context, int pos, String id)
	{
		// The banner row and positions past the results do nothing.
		if (pos != 0 && pos <= numMedia) {
			ArrayList<String> idList = new ArrayList<String>();
			for (int idx = 0; idx < numMedia; idx++) {
				// All result ids are passed so the detail screen can step through the other
				// matches.
				idList.add(((MediaData)mediaDataList.get(idx)).GetId());
			}
			NorbeRaLaunchFactory.LaunchDetailViewActivity(activity, context, idList.get(pos - 1), idList, table);
		}
	}

	@Override
	public View GetView(NowActivity activity, Context context, int position, String id)
	{
		View view;
		if (position == 0) {
			view = GetBannerView(context);
		} else {
			// position is shifted by one to skip the banner row.
			MediaData mediaData = (MediaData)mediaDataList.get(position - 1);
			UserProfile up = ApplicationData.GetUserProfile();
			// Like and note marks are looked up under this feed's table name.
			boolean bLike = up.ItemExists(table, "like", mediaData.GetId());
			boolean bNote = up.ItemExists(table, "note", mediaData.GetId());
			view = NorbeRaViewFactory.CreateMediaCell(activity, mediaData, true, bLike, bNote, this);
		}
		return view;
	}

	@Override
	public void OnDefinesImageViewUpdate(String url)
	{
		if (!InUse()) {
			Notify();
		}
	}

	@Override
	public void OnDefinesImageViewUpdateFailed(String url)
	{

	}
}
