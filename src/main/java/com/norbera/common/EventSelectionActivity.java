package com.norbera.common;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.View;
import android.widget.TextView;

import java.util.ArrayList;

/**
 * List of the events that can be opened (projects.xml): all valid events for
 * "urn:norbera:all:event::", or only the confids of "urn:norbera:all:event:nosearch:A|B". A tap
 * opens the event's detail; the list of all events also offers the event-code search.
 */
public class EventSelectionActivity extends NorbeRaTitledListActivity implements ProjectsDataHandler {

	private ProjectsData projectsData = null;
	private String url = "";
	private boolean bSearch = true;
	private ArrayList<String> onlyConfids = new ArrayList<String>();
	private ArrayList<Integer> projectIndexList = new ArrayList<Integer>();

	@Override
	protected boolean BeforeActivityCreated(Bundle savedInstanceState) {
		Bundle extras = getIntent().getExtras();
		if (extras != null && extras.getString("url") != null)
			url = extras.getString("url");

		ArrayList<String> valueList = new ArrayList<String>();
		// The nosearch form drops the search row and limits the list to the given confids. Empty
		// entries, as in "A||B", are skipped.
		if (EPUtility.ParseURN(url, "event", "nosearch", valueList)) {
			bSearch = false;
			for (String value : valueList) {
				for (String confid : value.split("\\|")) {
					if (confid.length() > 0)
						onlyConfids.add(confid);
				}
			}
		}

		projectsData = new ProjectsData(this);
		// The local copy is read first so a list can be built before the fresh projects.xml
		// arrives.
		projectsData.ReadProjectsData(this);
		String projectsUrl = ApplicationData.Get(this).GetDomain(this) + "doc/clients/projects.xml";
		projectsData.Request(this, projectsUrl);
		return true;
	}

	/** Indexes of the projects to list, in file order. */
	private void BuildProjectList() {
		projectIndexList.clear();
		ProjectsXml projectsXml = projectsData.GetProjectsXml();
		int num = projectsXml.GetNumSubItems(0);
		for (int idx = 0; idx < num; idx++) {
			// An empty filter lists every valid event, so a nosearch URN with no confids behaves
			// like the full list without search.
			if (onlyConfids.size() > 0 && !onlyConfids.contains(projectsXml.GetProjectConfid(idx)))
				continue;
			if (IsValidState(projectsXml, idx))
				projectIndexList.add(idx);
		}
	}

	/**
	 * Same test as the event finder: state fits the build (published, or proof/published for a
	 * proof build), version not "0", active, an event, and express for the Express edition.
	 */
	private boolean IsValidState(ProjectsXml projectsXml, int idx) {
		String state = projectsXml.GetProjectMasterState(idx);
		// A proof build also lists events still in proof.
		boolean found = ApplicationData.IsProof(this) ? (state.equals("proof") || state.equals("published")) : state.equals("published");
		boolean foundExpress = true;
		if (ApplicationData.GetDefine(this, "EP_EDITION").equals("Express"))
			foundExpress = projectsXml.GetProjectExpress(idx).equals("1");
		return found && !projectsXml.GetProjectVersion(idx).equals("0") && projectsXml.GetProjectActive(idx).equals("1")
				&& foundExpress && projectsXml.GetProjectEvent(idx).equals("1");
	}

	@Override
	protected DefinesView SetHandler(DefinesView definesView) {
		title = EPLocal.GetString(372);
		return super.SetHandler(definesView);
	}

	@Override
	protected boolean BuildActivityAfterViewsCreated() {
		BuildProjectList();
		GetListViewAdapter().notifyDataSetChanged();
		return true;
	}

	// Projects data
	public void ProjectsDataUpdate(Context context) {
		// Data may arrive before the list view exists. BuildActivityAfterViewsCreated builds the
		// list in that case.
		if (definesListView != null) {
			BuildProjectList();
			GetListViewAdapter().notifyDataSetChanged();
		}
	}

	public void ProjectsDataUpdateFailed() {
	}

	// List: the search row (when offered) then one row per event
	public int NumDefinesListViewItems() {
		// When search is offered it occupies position 0 and every event moves down one.
		return projectIndexList.size() + (bSearch ? 1 : 0);
	}

	public View DefinesListViewItemView(View convertView, int position) {
		// Only a TextView can be reused, since every row is one.
		TextView tv = (convertView instanceof TextView) ? (TextView) convertView : new TextView(this);
		int pad = EPUtility.DP(12);
		tv.setPadding(pad, pad, pad, pad);
		tv.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 18);
		tv.setTextColor(Color.parseColor(ApplicationData.Get(this).EP_FOREGROUND_COLOR));
		if (bSearch && position == 0) {
			tv.setText(EPLocal.GetString(372) + " ...");
		} else {
			// With the search row, position 3 maps to projectIndexList[2].
			int idx = projectIndexList.get(position - (bSearch ? 1 : 0));
			ProjectsXml projectsXml = projectsData.GetProjectsXml();
			String name = projectsXml.GetElement(0, idx).GetAttribute("s");
			tv.setText(name.length() > 0 ? name : projectsXml.GetProjectConfid(idx));
		}
		return tv;
	}

	public void DefinesListViewOnItemClick(View view, int position) {
		if (bSearch && position == 0) {
			NorbeRaLaunchFactory.LaunchURN(this, "urn:norbera:all:event:find:cancel");
			return;
		}
		int idx = projectIndexList.get(position - (bSearch ? 1 : 0));
		NorbeRaLaunchFactory.LaunchURN(this, "urn:norbera:all:event:id:" + projectsData.GetProjectsXml().GetProjectConfid(idx));
	}
}
