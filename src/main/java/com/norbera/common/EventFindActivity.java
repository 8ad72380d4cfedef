package com.norbera.common;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Toast;

import java.util.ArrayList;

/**
 * Shows the find-event dialog on every resume, looks the typed code up in the cached projects list
 * and launches the single valid match, or a list of the valid matches.
 */
public class EventFindActivity extends NorbeRaActivity implements ProjectsDataHandler, DefinesEventViewHandler, android.view.View.OnClickListener {
	// ProjectsData handler
	private ProjectsData projectsData = null;
	// Pop-up Dialog
	private EditText editText = null;
	protected DefinesListView definesListView = null;
	// background color for view
	private int bgColor = Color.LTGRAY;
	private String type = "";
	private String only_org = "";

	/**
	 * Lazily holds the dialog builder and dialog so repeated resumes reuse one dialog instead of
	 * stacking new ones.
	 */
	public abstract class FindEventRunnable implements Runnable {
		protected AlertDialog.Builder builder = null;
		protected AlertDialog alertDialog = null;
		protected final String identifier = "urn:norbera:udent:eventcode";
		protected EditText eventEdit = null;

		public AlertDialog GetAlertDialog() {
			return alertDialog;
		}

		public String GetIdentifier() {
			return identifier;
		}

		public String GetEventCodeEdit() {
			return eventEdit.getText().toString();
		}

	};

	/**
	 * Builds the dialog only the first time; later runs just show the existing one again.
	 */
	final FindEventRunnable mRunEventDialog = new FindEventRunnable() {
		@Override
		public void run() {
			if (builder == null) {
				builder = new AlertDialog.Builder(EventFindActivity.this);
				// returned view
				editText = new EditText(EventFindActivity.this);
				editText.setSingleLine();
				editText.setText("");
				// The "exit" flag is passed so the dialog view can reflect whether cancel leaves
				// the app or only this screen.
				View view = NorbeRaViewFactory.CreateFindEventDialogView(EventFindActivity.this, EventFindActivity.this, "tab_search_sta_sel", EPLocal.GetString(372), EPLocal.GetString(163), type.equals("exit"), editText);
				builder.setView(view);
			}
			if (alertDialog == null) {
				alertDialog = builder.create();
				// Both settings stop the dialog being closed by an outside touch or Back, so the
				// user must choose a button.
				alertDialog.setCanceledOnTouchOutside(false);
				alertDialog.setCancelable(false);
				alertDialog.show();
			} else
				alertDialog.show();
		}
	};

	@Override
	protected boolean HasHandler() {
		return true;
	}

	@Override
	protected boolean BeforeActivityCreated(Bundle savedInstanceState) {
		// The activity is being created.
		// create directory structure if not already created.
		ApplicationData.CreateEventDirectory(this, ApplicationData.Get(this).GetPrimaryConfid(this));

		// type is taken from the urn, e.g. "exit" or "cancel"
		// "exit"    will present dialog box and if cancel is pressed app exits
		// "cancel"  will present dialog box and if cancel is pressed go back to previous activity
		type = "exit";
		// Type defaults to "exit" when no url extra is given or the urn holds no values; a second
		// urn value limits results to that org.
		Bundle extras = getIntent().getExtras();
		if (extras != null) {
			String url = extras.getString("url");
			ArrayList<String> valueList = new ArrayList<String>();
			if (url != null && !url.equals("")) {
				if (url.startsWith("urn:norbera:")) {
					EPUtility.ParseURN(url, "event", "find", valueList);
					if (valueList.size() == 1)
						type = valueList.get(0);
					else if (valueList.size() == 2) {
						type = valueList.get(0);
						only_org = valueList.get(1);
					}
				}
			}
		}

		// instantiate a new ProjectsData class if not create already
		projectsData = new ProjectsData(this);

		// read projects data to get cached xml if it exists in order to update display if necessary
		projectsData.ReadProjectsData(this);

		// Update Projects from master
		String url = ApplicationData.Get(this).GetDomain(this);
		url += "doc/clients/projects.xml";
		// Both branches issue the same request, so the download is attempted whether or not the
		// device reports being online.
		if (ApplicationData.isOnline(this))
			projectsData.Request(this, url);
		else
			projectsData.Request(this, url);
		return true;
	}

	@Override
	public void CallDidYouKnow(Context context, int did_you_know_level) {

	}

	protected View BuildView() {
		// Layout the view

		ViewGroup.LayoutParams params;
		LinearLayout mLLTopBar;
		// Top bar
		mLLTopBar = new LinearLayout(this);
		params = new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.FILL_PARENT,
				80);
		mLLTopBar.setLayoutParams(params);
		// The top bar fades from the banner color down to the view background color.
		int colors[] = {0, 0};
		colors[0] = ApplicationData.Get(this).BANNER_COLOR;
		colors[1] = bgColor;
		GradientDrawable grd = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM, colors);
		// 204 of 255 gives about 80% opacity.
		grd.setAlpha(204);
		grd.setShape(GradientDrawable.RECTANGLE);
		mLLTopBar.setBackgroundDrawable(grd);
		// Return the view
		return mLLTopBar;
	}

	///////////////////////////////////////////////////////////////////////////////////////////////////
	// Data handlers
	///////////////////////////////////////////////////////////////////////////////////////////////////

	public void ProjectsDataUpdate(Context context) {
		// The default projects data has been downloaded, updated, process it.
		if (ApplicationData.EP_DEBUG)
			Log.i("EventFindActivity", "ProjectsDataUpdate");
	}

	public void ProjectsDataUpdateFailed() {
		if (ApplicationData.EP_DEBUG)
			Log.i("EventFindActivity", "ProjectsDataUpdateFailed");
	}

	//////////////////////////////////////////////////////////////////////////////////
	// Defines Event View handlers
	//////////////////////////////////////////////////////////////////////////////////

	public void OnDefinesEventViewUpdate(String response) {

	}

	public void OnDefinesEventViewUpdateFailed(String message) {

	}

	/**
	 * A project counts only when its state fits the current mode, its version is not "0", it is
	 * active, it is an event, and it passes the edition and org filters.
	 */
	boolean IsValidState(int idx) {
		ProjectsXml projectsXml = projectsData.GetProjectsXml();
		String state = projectsXml.GetProjectMasterState(idx);
		String version = projectsXml.GetProjectVersion(idx);
		String active = projectsXml.GetProjectActive(idx);
		String express = projectsXml.GetProjectExpress(idx);
		String event = projectsXml.GetProjectEvent(idx);
		String org = projectsXml.GetProjectOrg(idx);

		boolean found = false;

		// set current state
		String currentState = "published";
		// Proof builds also accept published projects; published builds accept only published
		// ones.
		if (ApplicationData.IsProof(this)) {
			currentState = "proof";
		}

		// Valid states
		if (currentState.equals("published")) {
			if (state.equals(currentState)) {
				found = true;
			}
		} else if (currentState.equals("proof")) {
			if (state.equals("proof") || state.equals("published")) {
				found = true;
			}
		}

		// Valid edition
		boolean foundExpress = true;
		String edition = ApplicationData.GetDefine(this, "EP_EDITION");
		// Only the Express edition requires the express flag; other editions accept any project.
		if (edition.equals("Express")) {
			if (express.equals("1"))
				foundExpress = true;
			else
				foundExpress = false;
		}

		// Valid org
		boolean foundOrg = true;
		// An empty only_org turns the org filter off.
		if (only_org.length() > 0) {
			if (!only_org.equals(org))
				foundOrg = false;
		}

		return (found && !version.equals("0") && active.equals("1") && foundExpress && event.equals("1") && foundOrg);
	}

	/**
	 * Both buttons only close the dialog; neither one takes any other action.
	 */
	public void DisplayMsg(String msg) {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage(msg)
				.setCancelable(false)
				.setPositiveButton(EPLocal.GetString(82), new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
					}
				})
				.setNegativeButton(EPLocal.GetString(13), new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
					}
				});
		AlertDialog alert = builder.create();
		alert.show();
	}

	/**
	 * The typed word "all" selects every index up to GetNumSubItems(0); any other text goes
	 * through the projects search.
	 */
	public void submitButton() {
		// Get the search word.
		// Look up the conference id.
		// Open up that conference.
		boolean found = false;
		// get the users input
		String search_word = editText.getText().toString();

		// Make sure projects data has been read.
		projectsData.ReadProjectsData(this);

		// find matching projectId
		ArrayList<Integer> confidIndexList = new ArrayList<Integer>();
		ProjectsXml projectsXml = projectsData.GetProjectsXml();
		if (projectsXml.GetNumItems() == 0) {
			// projects.xml is not there, at least this shouldn't be.
			DisplayMsg(EPLocal.GetString(199));
		} else {
			int idx;
			if (search_word.equals("all")) {
				for (idx = 0; idx < projectsXml.GetNumSubItems(0); idx++)
					confidIndexList.add(idx);
			} else {
				projectsXml.GetIndexSearch(search_word, confidIndexList);
			}
			if (confidIndexList.size() > 0) {
				if (confidIndexList.size() == 1) {
					if (IsValidState(confidIndexList.get(0))) {
						found = true;
						// Launch the conference
						String urn = "urn:norbera:all:event:start:";
						urn += projectsXml.GetProjectConfid(confidIndexList.get(0));
						NorbeRaLaunchFactory.LaunchURN(this, urn);
					} else {
						DisplayMsg(EPLocal.GetString(167));
					}
				} else {
					found = false;
					// Several matches are joined with "|" into a nosearch urn, for example
					// "...nosearch:A|B".
					String urn = "urn:norbera:all:event:nosearch:";
					for (idx = 0; idx < confidIndexList.size(); idx++) {
						if (IsValidState(confidIndexList.get(idx))) {
							found = true;
							String confid = projectsXml.GetProjectConfid(confidIndexList.get(idx));
							// A "|" goes before every confid but the first one added.
							if (!urn.endsWith(":"))
								urn += "|";
							urn += confid;
						}
					}
					if (found) {
						NorbeRaLaunchFactory.LaunchURN(this, urn);
					} else  // else display that this conference is not available
					{
						DisplayMsg(EPLocal.GetString(167));
					}
				}
			} else  // else display that this conference is not available.
			{
				DisplayMsg(EPLocal.GetString(167));
			}
		}
	}

	public void cancelButton() {
		AlertDialog alertDialog;
		alertDialog = mRunEventDialog.GetAlertDialog();
		alertDialog.dismiss();
		Toast.makeText(this, EPLocal.GetString(219), Toast.LENGTH_SHORT).show();
		// The 2 second delay leaves the toast visible before the activity finishes with result 10.
		exitHandler.sendEmptyMessageDelayed(10, 2000);
	}

	// shutdown application
	public Handler exitHandler = new Handler() {
		@Override
		public void handleMessage(Message message) {
			setResult(EP_RESULT_EXIT);
			EventFindActivity.this.finish();
		}
	};

	// onResume and onPause
	@Override
	public void onResume() {
		super.onResume();
		// Posted through runOnUiThread because the dialog has to be built and shown on the UI
		// thread.
		runOnUiThread(mRunEventDialog);
	}

	@Override
	public void onPause() {
		super.onPause();
		AlertDialog alertDialog;
		alertDialog = mRunEventDialog.GetAlertDialog();
		// Dismissing here keeps the dialog from outliving the paused window; onResume shows it
		// again.
		alertDialog.dismiss();
	}

	public void onClick(View v) {
		if (v.getTag() != null)
		{
			if (v.getTag().equals("event:ok")) {
				submitButton();
			} else if (v.getTag().equals("event:cancel")) {
				// In "cancel" mode the activity returns at once with result 12; otherwise the exit
				// path with its toast and delayed result 10 runs.
				if (type.equals("cancel")) {
					setResult(EP_RESULT_NORMAL);
					EventFindActivity.this.finish();
				} else
					cancelButton();
			} else if (v.getTag().equals("HomeButton")) {
				super.onClick(v);
			}
		}
	}

	protected boolean BuildActivityAfterViewsCreated() {
		return true;
	}

	@Override
	protected DefinesView SetHandler(DefinesView definesView) {
		return null;
	}
}
