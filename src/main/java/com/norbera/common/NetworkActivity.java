/*
 * Shows the people in the user table as an alphabetically indexed list, with a search bar, a
 * filter popover and an action bar stacked under a title header. UpdateList fills userList with
 * ids ordered by name and rebuilds the section indexer, and each row then reads its user record
 * and profile items to pick its note, like and message icons. The activity registers with the user
 * profile on resume and unregisters on pause, and profile update callbacks repaint or reload the
 * list. Tapping your own row opens your profile; any other row opens messaging with that person.
 */
package com.norbera.common;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AlphabetIndexer;
import android.widget.BaseAdapter;

import java.util.ArrayList;

/**
 * List screen that acts as handler for its own list, speaker rows, search bar, popover, action bar
 * and user profile callbacks.
 */
public class NetworkActivity extends NorbeRaActivity implements DefinesIndexedListViewHandler, DefinesSpeakerViewHandler, DefinesSearchBarViewHandler,
		PopoverViewHandler, DefinesActionBarViewHandler, UserProfileHandler {

	private static ArrayList<Integer>		indexArray			= new ArrayList<Integer>();
	/**
	 * Rebuilt by UpdateList for the current confid; the three section methods below delegate to
	 * it, so UpdateList must run before the list asks for sections.
	 */
	private AlphabetIndexer					alphaIndexer;

	// params
	private String							title				= "";
	/**
	 * Starts as localized string 282 and may be replaced by a caption override in SetHandler; the
	 * search overlay receives the same text.
	 */
	private String							hint				= "";
	/**
	 * Refetched from the user profile on every UpdateList, so it is null until the first call.
	 */
	private UserTable						userTable			= null;
	/**
	 * Table name used for note and like lookups, popover filter states and profile launches.
	 */
	protected String						table				= "user";

	// ui
	private DefinesEPPopoverView			popover				= null;
	private DefinesActionBarView			actionBar			= null;
	private DefinesSearchBarView			searchBar			= null;
	protected DefinesListView				definesListView		= null;
	/**
	 * Created lazily by GetListViewAdapter.
	 */
	private CustomIndexedViewAdapter		listViewAdapter		= null;

	/**
	 * User ids in list order; a list position is an index into this list.
	 */
	protected ArrayList<String>	userList			= new ArrayList<String>();

	// ---------------------------------------------------------------------------
	// Before Activity is created
	// ---------------------------------------------------------------------------

	@Override
	protected boolean BeforeActivityCreated(Bundle savedInstanceState) {
		// get parameters
		try {
			// If there are no extras the resulting exception is caught and logged, and title keeps
			// its empty default.
			Bundle extras = getIntent().getExtras();
			title = extras.getString("title");
			urn = extras.getString("urn");
			if (title == null) {
				title = "";
			}
			if (urn == null) {
				urn = "";
			}
		} catch (Exception ex) {
			if (ApplicationData.EP_DEBUG) {
				Log.e("NetworkActivity", "BeforeActivityCreated: " + ex.getLocalizedMessage());
			}
		}
		// Title falls back from the intent extra to the layout title for "Network" to the literal
		// "Network".
		if (title.equals("")) {
			title = ApplicationData.GetLayoutTitle(this, "Network");
		}
		if (title.equals("")) {
			title = "Network";
		}
		hint = EPLocal.GetString(282);
		// Fills userList and the indexer before any view exists; popover is still null here, so no
		// filter is treated as active.
		UpdateList();

		indexArray.add(0);

		// success
		return true;
	}

	/**
	 * Always asks the current user profile, so a changed profile gives a different table on the
	 * next UpdateList.
	 */
	public UserTable GetUserTable() {
		return ApplicationData.GetUserProfile().GetTable();
	}

	// ---------------------------------------------------------------------------
	// Resume
	// ---------------------------------------------------------------------------

	@Override
	public void onResume() {
		super.onResume();

		// Called on every resume, before the profile is used below.
		NorbeRaLaunchFactory.LaunchUserProfileLogin(this);

		// Needed for UserProfileUpdate and sync callbacks to arrive; onPause undoes it.
		ApplicationData.GetUserProfile().Register(this);

		UpdateList();

		// restore popover filters
		String[] filters = new String[] {null,null,null};
		// The three slots receive the active primary filter names; each non-null name except
		// "myprofile" is pressed again, since pressing "myprofile" would open the profile screen
		// instead of filtering.
		if ( popover.GetPopover().GetActivePrimaryFilter( filters ) ) {
			int index;
			for(index=0; index<filters.length; index++) {
				if ( filters[index] != null && !filters[index].equals("myprofile") ) {
					PopoverButtonPress( filters[index], true );
				}
			}
		}

		// process URN params
		if ( urn != null ) {
			ArrayList<String> args = new ArrayList<String>();
			// A urn that parses for "network"/"filter" with exactly one argument selects that
			// filter; for example args ["newmsg"] calls PopoverButtonPress("newmsg", true), while
			// any other argument or count is ignored.
			if ( EPUtility.ParseURN( urn, "network", "filter", args ) ) {
				if ( args.size() == 1 ) {
					if ( args.get(0).equals("msg") ) {
						PopoverButtonPress( "msg", true );
					} else if ( args.get(0).equals("newmsg") ) {
						PopoverButtonPress( "newmsg", true );
					}
				}
			}
		}

		actionBar.UpdateActionBar();
		GetListViewAdapter().notifyDataSetChanged();
	}

	// ---------------------------------------------------------------------------
	// Build Activity after Views Created
	// ---------------------------------------------------------------------------

	@Override
	protected boolean BuildActivityAfterViewsCreated() {
		return true;
	}

	// ---------------------------------------------------------------------------
	// DefinesView Handler
	// ---------------------------------------------------------------------------

	@Override
	public void CallDidYouKnow(Context context, int index) {
	}

	@Override
	protected boolean HasHandler() {
		return true;
	}

	@Override
	protected DefinesView SetHandler(DefinesView definesView) {
		Context context = getBaseContext();
		// Color.parseColor throws IllegalArgumentException if the configured background string is
		// not a valid color.
		int bgColor = Color.parseColor(ApplicationData.Get(context).EP_BACKGROUND_COLOR);

		// define layout elements
		DefinesRelativeView relLayout = new DefinesRelativeView( context );					// overlay
		// Header, action bar, search bar, separator and list stack vertically in this order;
		// relLayout then overlays the popover on top of the stack.
		DefinesLinearView verLayout = new DefinesLinearView(context, false);

		// title
		resultsHeaderView = new DefinesTitleButtonHeaderView( this, this, IsRoot() );
		resultsHeaderView.SetTitle( title );
		verLayout.AddDefinesView( resultsHeaderView, context );

		// action bar
		actionBar = new DefinesActionBarView( context, this);
		verLayout.AddDefinesView(actionBar, context);

		// search bar area
		searchBar = new DefinesSearchBarView( context, this, true );
		// The override result is stored back into hint so OnSearchBarSelect passes the same text
		// to the search overlay.
		hint = EPUtility.CaptionOverride( this, "EP_CAPTION_QK_NETWORK", hint );
		searchBar.SetHint(hint);
		searchBar.SetFocus( false );
		verLayout.AddDefinesView(searchBar, context);

		// separator
		DefinesSeparatorView separatorView = new DefinesSeparatorView(context);
		verLayout.AddDefinesView(separatorView, context);

		// list
		definesListView = new DefinesListView( context );
		definesListView.SetBackgroundColor(bgColor);
		definesListView.SetHandler( this );
		definesListView.SetScrollFast(true);
		verLayout.AddDefinesView( definesListView, context );

		// add to overlay
		relLayout.AddDefinesView(verLayout, context);

		// msg, newmsg, myprofile
		ArrayList<String> nameList = new ArrayList<String>();
		// nameList, labelList and iconList are parallel: entry i of each describes the same
		// popover button.
		nameList.add( "msg" );
		nameList.add( "newmsg" );
		nameList.add( "myprofile" );

		// msg, newmsg, myprofile
		ArrayList<String> labelList = new ArrayList<String>();
		labelList.add( EPLocal.GetString(292) );
		labelList.add( EPLocal.GetString(293) );
		labelList.add( EPLocal.GetString(294) );

		// msg, newmsg, myprofile
		ArrayList<String> iconList = new ArrayList<String>();
		iconList.add( "menu_messages" );
		iconList.add( "menu_messages" );
		iconList.add( "menu_profile" );

		// msg, newmsg, myprofile
		ArrayList<Boolean> stateList = new ArrayList<Boolean>();

		// fill in filter states
		EPPopoverView.FillFilters(	context, table, nameList, labelList, iconList, stateList );

		// popover view
		popover = new DefinesEPPopoverView(	this, nameList, labelList, iconList, stateList, 2, resultsHeaderView.GetHeight(), table, this);
		relLayout.AddDefinesView( popover, context );

		// set button image
		SetFilterButton();

		return relLayout;
	}

	// ---------------------------------------------------------------------------
	// DefinesListView Handler
	// ---------------------------------------------------------------------------

	@Override
	public View DefinesListViewItemView(View v, int index) {
		Context context = getBaseContext();
		DefinesSpeakerView speakerView;
		UserProfile up = ApplicationData.GetUserProfile();
		View view;

		// define view
		if( v == null ) {
			// A new row view is built only when the list has none to recycle; a recycled view
			// carries its DefinesSpeakerView in its tag.
			speakerView = new DefinesSpeakerView(context, this);
			speakerView.SetStoreImages(this, true);
			view = speakerView.BuildView(context);
		} else {
			speakerView = (DefinesSpeakerView) v.getTag();
			view = v;
		}

		// set content
		speakerView.SetMonogram(true);

		if(ApplicationData.EP_DEBUG) {
			Log.i("NetworkActivity", "GetTableData: " + index);
		}

		// get user data
		UserData userData = new UserData();
		// Loads only the main record for the id at this position into userData, for the current
		// confid.
		userTable.GetTableDataMainOnly(ApplicationData.GetCurrentConfid(this), userList.get(index), userData);

		// set speaker data
		speakerView.SetIconImage(userData.GetImage());
		speakerView.SetName(userData.GetFirst() + " " + userData.GetLast());
		speakerView.SetFirstName(userData.GetFirst());
		speakerView.SetLastName(userData.GetLast());

		// set icons
		boolean bNote = false;
		UserProfileItem profile;
		// The note icon shows only when a note item exists and its value is non-empty.
		profile = up.GetItem( table, "note", userData.GetId() );
		if ( profile != null ) {
			if ( !profile.GetVal().equals("") ) {
				bNote = true;
			} else {
				bNote = false;
			}
		}
		boolean bLike = false;
		bLike = up.ItemExists( table, "like", userData.GetId() );
		boolean bMessage = false;
		boolean bNewMessage =false;
		// Message icons never appear on your own row, and a new message takes precedence: when the
		// "nfrom" check succeeds the "ofrom" check is skipped.
		if ( !up.IsMyId(userData.GetId()) ) {
			if ( up.ItemExists( "message", "from", userData.GetId() ) ) {
				if ( up.ItemExistsWithPerm( "nfrom", "message", "from", userData.GetId() ) ) {
					// new message
					bNewMessage = true;
				} else if ( up.ItemExistsWithPerm( "ofrom", "message", "from", userData.GetId() ) ) {
					// old message
					bMessage = true;
				}
			}
		}
		// All four icons are set on or off on every call, so a recycled row never keeps the icons
		// of the user it showed before.
		DefinesSpeakerView.SetMiniIcon( view, bNewMessage, "newmsg" );
		DefinesSpeakerView.SetMiniIcon( view, bMessage, "msg" );
		DefinesSpeakerView.SetMiniIcon( view, bNote, "note" );
		DefinesSpeakerView.SetMiniIcon( view, bLike, "like" );

		// configure view for this content
		return speakerView.BuildViewFromTags(context, view);
	}

	@Override
	public void DefinesListViewOnItemClick(View v, int pos) {
		String myId = ApplicationData.GetUserProfile().GetMyId();

		// Same rule as SearchOverlayItemSelected: your own id opens your profile, any other id
		// opens messaging.
		if ( userList.get(pos).equals(myId)) {
			NorbeRaLaunchFactory.LaunchUserProfileActivity(this, getBaseContext(), myId, table);
		} else {
			NorbeRaLaunchFactory.LaunchEPMessagingActivity(this, userList.get(pos));
		}
	}

	@Override
	public BaseAdapter GetListViewAdapter() {
		if ( listViewAdapter == null ) {
			listViewAdapter = new CustomIndexedViewAdapter(this);
		}
		return listViewAdapter;
	}

	@Override
	public int NumDefinesListViewItems() {
		return userList.size();
	}

	@Override
	public int DefinesIndexedListViewPositionForSection(int section) {
		// Section positions come from the indexer built in UpdateList, so they match userList only
		// while both come from the same update.
		return alphaIndexer.getPositionForSection(section);
	}

	@Override
	public int DefinesIndexedListViewSectionForPosition(int position) {
		return alphaIndexer.getSectionForPosition(position);
	}

	@Override
	public Object[] DefinesIndexedListViewSections() {
		return alphaIndexer.getSections();
	}

	// ---------------------------------------------------------------------------
	// DefinesSpeakerView Handler
	// ---------------------------------------------------------------------------

	@Override
	public void OnDefinesSpeakerViewUpdate(String url) {
		// A row image finished loading, so the rows are redrawn to show it.
		GetListViewAdapter().notifyDataSetChanged();
	}

	@Override
	public void OnDefinesSpeakerViewUpdateFailed(String url) {
	}

	@Override
	public void OnDefinesSpeakerImageClick() {
	}

	// ---------------------------------------------------------------------------
	// Search field Handler
	// ---------------------------------------------------------------------------

	@Override
	public int OnSearchBarButtonClick(String name, String value) {
		return 0;
	}

	@Override
	public void OnSearchBarSelect(String value) {
		// Runs before launching the search overlay on the same table and hint; the overlay's
		// choice comes back through SearchOverlayItemSelected.
		userTable.ClearWhereIn();
		NorbeRaLaunchFactory.LaunchSearchOverlay( this, table, hint );
	}

	@Override
	public int OnSearchBarButtonKeyInput(String value) {
		return 0;
	}

	// ---------------------------------------------------------------------------
	// Click Handler
	// ---------------------------------------------------------------------------

	@Override
	public void onClick(View v) {
		Context context = getBaseContext();
		// The "results:filter" tag is set on the header button by SetFilterButton.
		if ( v.getTag() != null && v.getTag().equals("HomeButton")) {
			super.onClick(v);
		} else if ( v.getTag().equals( "results:filter" ) ) {
			// pop up filter
			popover.GetPopover().Show();
			NorbeRaActivity.DidYouKnow( context, "FilterClick", EPLocal.GetString(295) );
		}
	}

	private void SetFilterButton() {
		// The tag given here is what onClick matches to show the popover.
		resultsHeaderView.SetButtonImg( this, "results:filter", "menuab_menu_gear_xml", DefinesTitleButtonHeaderView.BUTTON_RIGHT_1 );
	}

	@Override
	public boolean PopoverButtonPress(String name, boolean state) {
		boolean bIsPrimary = false;

		// "myprofile" opens a screen instead of filtering, and it reports itself as primary.
		if ( name.equals( "myprofile") ) {
			UserProfile up = ApplicationData.GetUserProfile();
			String myId = up.GetMyId();

			// confirm profile name
			UserData userData = new UserData();
			if (up.GetUserDataFromId(myId, userData)) {
				String myName = userData.GetName();
				String errMsg = "";
				boolean bError = false;
				// When your user record is found but its name is blank, an alert is shown and
				// false is returned without launching anything.
				if (myName.trim().equals("")) {
					errMsg = EPLocal.GetString(283);
					bError = true;
				}
				if (bError) {
					AlertDialog alertDialog = new AlertDialog.Builder(this).create();
					alertDialog.setTitle(EPLocal.GetString(41));
					alertDialog.setMessage(errMsg);
					alertDialog.setButton(EPLocal.GetString(82), new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
						}
					});
					alertDialog.show();
					return false;
				}
			}

			// With a non-empty id the profile opens; with no id and no login the web login page
			// opens; otherwise nothing is launched.
			if ( myId != null && !myId.equals("") ) {
				NorbeRaLaunchFactory.LaunchUserProfileActivity(this, getBaseContext(), myId, table);
			} else if ( ! up.IsLoggedIn() ) {
				NorbeRaLaunchFactory.LaunchEPWebActivity( this, "urn:norbera:all:webview:link:login_login.html", "" );
			}
			bIsPrimary = true;
		} else {
			// Other names go to the popover, which reports whether the name is a primary filter.
			bIsPrimary = popover.GetPopover().ButtonPress(this, name, state);

			// if primary filter just selected
			if (popover.IsPrimaryFilter(name)) {
				// Only primary filters reload the list, because UpdateList reads whether a filter
				// is active.
				UpdateList();
			}
			actionBar.UpdateActionBar();
		}
		return bIsPrimary;
	}

	// ---------------------------------------------------------------------------
	// Search overlay list selected
	// ---------------------------------------------------------------------------

	public void	SearchOverlayItemSelected( String id ) {
		// own profile opens the profile, anyone else opens messaging
		String myId = ApplicationData.GetUserProfile().GetMyId();

		if ( id.equals(myId)) {
			NorbeRaLaunchFactory.LaunchUserProfileActivity( this, this, id, table );
		} else {
			NorbeRaLaunchFactory.LaunchEPMessagingActivity( this, id );
		}
	}

	// ---------------------------------------------------------------------------
	// On Destroy
	// ---------------------------------------------------------------------------

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Clears the table's where-in state when the activity goes away.
		userTable.ClearWhereIn();
	}

	// ---------------------------------------------------------------------------
	// UserProfileHandler
	// ---------------------------------------------------------------------------

	@Override
	public void onPause() {
		super.onPause();
		// Pairs with Register in onResume so no callbacks arrive while paused.
		ApplicationData.GetUserProfile().UnRegister(this);
	}

	@Override
	public void UserProfileUpdate(Context context, UserProfileItem item) {
		// update unread message icons
		if ( item.GetTable().equals( "message" ) ) {
			GetListViewAdapter().notifyDataSetChanged();
		} else if ( item.GetTable().equals( "user" ) ) {
			UpdateList();
		} else if ( item.GetType().equals("profile") && item.GetTid().equals("photo") ) {
			GetListViewAdapter().notifyDataSetChanged();
		}
	}

	public void UpdateList() {
		userTable = GetUserTable();
		alphaIndexer = userTable.GetAlphabetIndexer(ApplicationData.GetCurrentConfid(this));
		userTable.SetMyId( ApplicationData.GetUserProfile().GetMyId() );
		ArrayList<String> fields = new ArrayList<String>();
		fields.add("name");
		// The table is given your id only while a popover filter is active and an empty id
		// otherwise; this overwrites the call just above.
		if (popover != null && popover.GetPopover().FilterActive() ) {
			userTable.SetMyId( ApplicationData.GetUserProfile().GetMyId() );
		} else {
			userTable.SetMyId( "" );
		}
		// Rebuilds userList as ids ordered by the "name" field with Unicode collation, then
		// refreshes the rows.
		userTable.GetIdListCollateUnicode( ApplicationData.GetCurrentConfid(this), fields , userList );
		GetListViewAdapter().notifyDataSetChanged();
	}

	@Override
	public void UserProfileSyncSuccess() {
		GetListViewAdapter().notifyDataSetChanged();
	}

	@Override
	public void UserProfileSyncFailure(int errCode, String errMsg) {
	}

	// ---------------------------------------------------------------------------
	// Action Bar
	// ---------------------------------------------------------------------------

	@Override
	public boolean ActionBarHidden() {
		// Hidden before the bar exists, or when logged in with no active filter; for example a
		// logged-out user always sees it as a login prompt.
		return actionBar == null || (ApplicationData.GetUserProfile().IsLoggedIn() && (popover == null || popover.GetPopover().FilterActive() == false ));
	}

	@Override
	public int ActionBarHeight() {
		return(45);
	}

	@Override
	public String ActionBarText() {
		// need to login
		if ( ! ApplicationData.GetUserProfile().IsLoggedIn() ) {
			return EPLocal.GetString(136);

		// filter is on
		} else if (popover != null && popover.GetPopover().FilterActive() ) {
			String result =  EPLocal.GetString(257);
			result += ": ";
			return popover.GetCurrentFilterString(result);
		}
		return null;
	}

	@Override
	public String ActionBarIcon() {
		// The login icon while logged out, the filter-off icon otherwise.
		if ( ! ApplicationData.GetUserProfile().IsLoggedIn() ) {
			return "button_login_xml";
		}
		return "button_filter_off_xml";
	}

	@Override
	public void ActionBarButtonPressed() {
		// Logged out opens the login page; with an active filter it clears all filters, reloads
		// the list and resets the popover and header button; the bar is refreshed in every case.
		if ( ! ApplicationData.GetUserProfile().IsLoggedIn() ) {
			NorbeRaLaunchFactory.LaunchEPWebActivity( this, "urn:norbera:all:webview:link:login_login.html", "" );
		} else if (popover != null && popover.GetPopover().FilterActive() ) {
			popover.ClearAllFilters(this);
			UpdateList();
			popover.GetPopover().UpdateFilterState( this );
			SetFilterButton();
		}
		actionBar.UpdateActionBar();
	}

}
