/*
 * Lists journal issues, latest first. BeforeActivityCreated fills issueList with FindIssues, then
 * asks JournalManager.GetIssue for each pair's title and cover. Each row shows the cover through
 * the journal library beside the title, and a tap opens that issue's screen. IssueActivity also
 * calls FindIssues to pick the latest issue.
 */
package com.norbera.common;

import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import java.util.ArrayList;

/**
 * Journal issues, latest first. The issues are those named by the articles ("mediaext" rows,
 * via JournalManager.FindIssue on the media icon); a tap opens the issue's table of contents.
 */
public class JournalActivity extends NorbeRaTitledListActivity {

	/** {volume, issue} pairs, latest first. */
	private ArrayList<int[]> issueList = new ArrayList<int[]>();
	/**
	 * Parallel to issueList: one title and one cover per pair, at the same index.
	 */
	private ArrayList<String> issueTitles = new ArrayList<String>();
	private ArrayList<String> issueCovers = new ArrayList<String>();

	@Override
	protected boolean BeforeActivityCreated(Bundle savedInstanceState) {
		ReadTitle("Journal", "Journal");

		// Opens the journal library so issue files can be fetched.
		ApplicationData.Get(this).GetJournalLibrary(this);
		JournalManager jMgr = ApplicationData.Get(this).GetJournalManager(this, null);

		FindIssues(this, issueList);
		for (int[] volIssue : issueList) {
			String[] info = new String[1];
			String[] url = new String[1];
			String[] img = new String[1];
			// Falls back to a built title when the issue has no row or its name is empty.
			if (jMgr.GetIssue(volIssue[0], volIssue[1], info, url, img) && info[0] != null && info[0].length() > 0) {
				issueTitles.add(info[0]);
			}
			else {
				issueTitles.add("Vol. " + volIssue[0] + ", No. " + volIssue[1]);
			}
			// Added even when the issue is not found (then null), so the indexes stay aligned.
			issueCovers.add(img[0]);
		}
		return true;
	}

	/**
	 * Fills issues with the distinct {volume, issue} pairs of the journal articles, latest first.
	 */
	static void FindIssues(NorbeRaActivity activity, ArrayList<int[]> issues) {
		issues.clear();
		JournalManager jMgr = ApplicationData.Get(activity).GetJournalManager(activity, null);
		MediaTable mediaTable = (MediaTable)ApplicationData.GetTable(activity, "mediaext");
		// With no table the list stays empty.
		if (mediaTable == null) {
			return;
		}
		int count = mediaTable.GetMediaListCount();
		for (int row = 0; row < count; ++row) {
			MediaData mediaData = new MediaData();
			// Rows that cannot be read are skipped.
			if (!mediaTable.GetTableDataMainOnly(mediaTable.GetMediaListItem(row), mediaData)) {
				continue;
			}
			int[] volume = new int[1];
			int[] issue = new int[1];
			if (!jMgr.FindIssue(mediaData.GetIcon(), volume, issue)) {
				continue;
			}
			// An insertion sort that keeps the list descending by volume, then issue, with no
			// duplicates. Example: with [{3,2},{3,1}], a new {3,1} matches at position 1 and is
			// dropped, and {2,5} passes both entries and is appended.
			int pos = 0;
			boolean bFound = false;
			while (pos < issues.size()) {
				int[] cur = issues.get(pos);
				if (cur[0] == volume[0] && cur[1] == issue[0]) {
					bFound = true;
					break;
				}
				// Stops at the first smaller pair, which is where the new one goes.
				if (cur[0] < volume[0] || (cur[0] == volume[0] && cur[1] < issue[0])) {
					break;
				}
				++pos;
			}
			if (!bFound) {
				issues.add(pos, new int[] { volume[0], issue[0] });
			}
		}
		mediaTable.ClearHandle();
	}

	@Override
	public int NumDefinesListViewItems() {
		return issueList.size();
	}

	@Override
	public View DefinesListViewItemView(View convertView, int position) {
		int[] volIssue = issueList.get(position);
		// The cover (from the journal library) beside the title.
		LinearLayout row = new LinearLayout(this);
		row.setGravity(Gravity.CENTER_VERTICAL);
		ImageView cover = new ImageView(this);
		DefinesImageView coverImage = new DefinesImageView(this, null);
		coverImage.SetStoreImages(this, true);
		// The cover is built through the journal library, where GetIssue queued it.
		coverImage.BuildImageView(this, issueCovers.get(position), cover, true, 0, ApplicationData.Get(this).GetJournalLibrary(this), coverImage, true);
		row.addView(cover, new LinearLayout.LayoutParams(EPUtility.DP(45), EPUtility.DP(60)));
		row.addView(SelectionsActivity.CreateRow(this, issueTitles.get(position), "Vol. " + volIssue[0] + ", No. " + volIssue[1]));
		return row;
	}

	@Override
	public void DefinesListViewOnItemClick(View view, int position) {
		int[] volIssue = issueList.get(position);
		// Opens the issue screen for this volume and issue.
		NorbeRaLaunchFactory.LaunchIssueActivity(this, this, volIssue[0], volIssue[1]);
	}
}
