package com.norbera.common;

import android.os.Bundle;
import android.view.View;

import java.util.ArrayList;

/**
 * Table of contents of one journal issue (extras "vol", "issue"; the latest issue when they are
 * missing): the "mediaext" articles of that issue. A tap opens the article with the issue's
 * other articles for paging.
 */
public class IssueActivity extends NorbeRaTitledListActivity {

	private int vol = 0;
	private int issue = 0;
	private ArrayList<String> idList = new ArrayList<String>();
	private MediaTable mediaTable = null;

	@Override
	protected boolean BeforeActivityCreated(Bundle savedInstanceState) {
		Bundle extras = getIntent().getExtras();
		if (extras != null) {
			vol = extras.getInt("vol");
			issue = extras.getInt("issue");
		}
		// Both zero, or no extras, means the latest issue, which is first in FindIssues order.
		// With no issues it stays 0/0.
		if (vol == 0 && issue == 0) {
			ArrayList<int[]> issues = new ArrayList<int[]>();
			JournalActivity.FindIssues(this, issues);
			if (issues.size() > 0) {
				vol = issues.get(0)[0];
				issue = issues.get(0)[1];
			}
		}

		ApplicationData.Get(this).GetJournalLibrary(this);
		JournalManager jMgr = ApplicationData.Get(this).GetJournalManager(this, null);
		String[] info = new String[1];
		String[] url = new String[1];
		String[] img = new String[1];
		// GetIssue also queues the issue's file and cover in the journal library.
		if (jMgr.GetIssue(vol, issue, info, url, img) && info[0] != null) {
			title = info[0];
		}
		// An unknown or unnamed issue gets a title like "Vol. 12, No. 3".
		if (title.equals("")) {
			title = "Vol. " + vol + ", No. " + issue;
		}

		mediaTable = (MediaTable)ApplicationData.GetTable(this, "mediaext");
		LoadArticles();
		return true;
	}

	/**
	 * Ids of the articles whose media icon names this issue, in table order (not the issue's own row).
	 */
	private void LoadArticles() {
		idList.clear();
		if (mediaTable == null) {
			return;
		}
		JournalManager jMgr = ApplicationData.Get(this).GetJournalManager(this, null);
		int count = mediaTable.GetMediaListCount();
		for (int row = 0; row < count; ++row) {
			String id = mediaTable.GetMediaListItem(row);
			MediaData mediaData = new MediaData();
			if (!mediaTable.GetTableDataMainOnly(id, mediaData)) {
				continue;
			}
			int[] v = new int[1];
			int[] i = new int[1];
			// The issue's own pdf row names the same issue, so it is excluded here.
			if (jMgr.FindIssue(mediaData.GetIcon(), v, i) && v[0] == vol && i[0] == issue && !mediaData.GetType().equals("pdf")) {
				idList.add(id);
			}
		}
		mediaTable.ClearHandle();
	}

	@Override
	public void onResume() {
		super.onResume();
		// Likes, notes and downloads may have changed in the article screen.
		GetListViewAdapter().notifyDataSetChanged();
	}

	@Override
	public int NumDefinesListViewItems() {
		return idList.size();
	}

	@Override
	public View DefinesListViewItemView(View convertView, int position) {
		MediaData mediaData = new MediaData();
		mediaTable.GetTableData(idList.get(position), mediaData);

		boolean bLike = ApplicationData.GetUserProfile().ItemExists("mediaext", "like", mediaData.GetId());
		boolean bNote = ApplicationData.GetUserProfile().ItemExists("mediaext", "note", mediaData.GetId());
		boolean bDownloaded = false;
		DownloadLibraryItem item = ApplicationData.Get(this).GetDownloadLibrary(this).GetItem(mediaData.GetURL());
		if (item != null && item.GetLocal()) {
			bDownloaded = true;
		}
		// An article is readable while the conference date is not past its stop date.
		boolean bAuth = false;
		// This is the same rule as IntHtmlViewActivity.IsAuthorized; keep the two in step.
		String expireDate = mediaData.GetStop();
		String currDate = EPTime.GetDateTime(this, EPTime.LOC_CONF, EPTime.FORMAT_YYYY_MM_DD);
		if (expireDate.length() > 0 && EPUtility.CompareDate2(currDate, expireDate) <= 0) {
			bAuth = true;
		}

		View v = NorbeRaViewFactory.CreateMediaIntHtmlItemView(this);
		return NorbeRaViewFactory.FillMediaIntHtmlItemView(this, v, mediaData, 80, bLike, bNote, bAuth, bDownloaded);
	}

	@Override
	public void DefinesListViewOnItemClick(View view, int position) {
		MediaData mediaData = new MediaData();
		mediaTable.GetTableData(idList.get(position), mediaData);
		// idList is passed so the article screen can page between this issue's articles in this
		// order.
		NorbeRaLaunchFactory.LaunchMediaItemWithAssociatedIds(this, "mediaext", title, mediaData, idList);
	}
}
