/*
 * Subclasses supply the data and the per-row hooks; this class wires them into the views.
 * BeforeActivityCreated resolves both users and then calls GetMessages. SetHandler then stacks the
 * header, cell, list and bar, and onResume reloads the data and refreshes the list. Each row is
 * built by DefinesListViewItemView, which packs the hook results into a MessageInfo. A row tap may
 * open a delete/spam dialog that calls back into RemoveMessage or MarkAsSpam.
 */
package com.norbera.common;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.InputFilter;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * Base of the chat and comment screens: header (GetTitle()), optional header cell, a list of
 * message rows filled through the row hooks, and a message bar whose send button calls
 * OnMessageBarButtonClick. Follows the user profile for new messages while shown.
 */
public abstract class MessagingActivity extends NorbeRaActivity implements DefinesListViewHandler, UserProfileHandler
{
	/**
	 * Signed-in user, read from the user profile in BeforeActivityCreated; the name fields stay ""
	 * when the profile has no entry for myId.
	 */
	protected String myId = "";
	protected String myName = "";
	protected String myFirst = "";
	protected String myLast = "";
	/**
	 * Other party, taken from the intent extra "userid"; without that extra it stays "" and no
	 * profile lookup is done.
	 */
	protected String theirId = "";
	protected String theirName = "";
	protected String theirFirst = "";
	protected String theirLast = "";
	protected String title = "";

	// Messages (UserProfile.GetMessages), parallel lists
	protected ArrayList<String> valList = new ArrayList<String>();
	/**
	 * Row i of a message list is read from position i of each of these lists.
	 */
	protected ArrayList<String> typeList = new ArrayList<String>();
	protected ArrayList<String> tsList = new ArrayList<String>();
	protected ArrayList<String> permList = new ArrayList<String>();
	// Comments (UserProfile.GetComments), one map per row
	protected ArrayList<Map<String, String>> mapDataList = new ArrayList<Map<String, String>>();
	/**
	 * Filled once in the constructor with three key pairs.
	 */
	protected Map<String, String> valAdapterMap = new HashMap<String, String>();

	protected MessageBarView messageBar = null;
	protected DefinesListView definesListView = null;
	protected BaseAdapter listViewAdapter = null;

	public MessagingActivity()
	{
		// Only "msg" is renamed (to "val"); "userid" and "ts" map to themselves.
		valAdapterMap.put("msg", "val");
		valAdapterMap.put("userid", "userid");
		valAdapterMap.put("ts", "ts");
	}

	// Hooks of the subclasses
	public abstract void OnMessageBarButtonClick(String button, String text);

	/**
	 * Called at creation and again on every resume, before UpdateList; it must refill the data the
	 * row hooks read. Its return value is not used here.
	 */
	public abstract int GetMessages();

	public abstract String GetTitle();

	/**
	 * The row hooks are called with list positions from 0 to NumDefinesListViewItems() - 1, once
	 * per row bound.
	 */
	public abstract String NameToDisplay(int row);

	public abstract String FirstNameToDisplay(int row);

	public abstract String LastNameToDisplay(int row);

	/**
	 * Must be whole seconds as decimal text; anything Integer.parseInt rejects, such as "" or
	 * null, shows as time 0.
	 */
	public abstract String TimeStamp(int row);

	public abstract String MessageToDisplay(int row);

	public abstract String PhotoToDisplay(int row);

	/**
	 * A false result sets the inverted flag, so the photo goes to the other side of the row.
	 */
	public abstract boolean PhotoPositionLeft(int row);

	public abstract boolean ItemIsMyMessage(int row);

	/**
	 * By default the row count is the number of comment maps, and the list length follows it
	 * through NumDefinesListViewItems.
	 */
	public int GetNumberOfRows()
	{
		return mapDataList.size();
	}

	/**
	 * While this is false, tapping a row does nothing.
	 */
	public boolean ShowActionSheet()
	{
		return false;
	}

	/**
	 * Runs when the text field gains focus, so the newest rows stay visible above the keyboard;
	 * the null check makes it a no-op before SetHandler assigns the list.
	 */
	public void DefinesMessageBarKeyboardShow()
	{
		if (definesListView != null)
			definesListView.ScrollToBottom();
	}

	/**
	 * These flags are always combined with ownership: delete applies only to my messages, and spam
	 * only to others'.
	 */
	public boolean CanMarkAsSpam()
	{
		return false;
	}

	public boolean CanDeleteMsg()
	{
		return false;
	}

	public void RemoveMessage(int row)
	{
	}

	public void MarkAsSpam(int row)
	{
	}

	public boolean MessageBarSingleLine()
	{
		return true;
	}

	/**
	 * A value of 0 or less means no length filter on the text field.
	 */
	public int MessageMaxCharacters()
	{
		return 0;
	}

	/**
	 * Fired by a tap on either the photo or the monogram of the row.
	 */
	public void OnProfileImageClick(int row)
	{
	}

	/** Header cell above the rows; none by default. */
	public DefinesView CreateCellView()
	{
		// A non-null view is placed between the header and the list.
		return null;
	}

	/**
	 * Call this after changing the row data: the adapter reports the change, and the list scrolls
	 * to its last row.
	 */
	public void UpdateList()
	{
		GetListViewAdapter().notifyDataSetChanged();
		if (definesListView != null)
			definesListView.ScrollToBottom();
	}

	@Override
	protected boolean BeforeActivityCreated(Bundle savedInstanceState)
	{
		// GetMessages runs last so that myId and theirId are already set when it runs.
		UserProfile up = ApplicationData.GetUserProfile();
		myId = up.GetMyId();
		UserData userData = new UserData();
		if (up.GetUserDataFromId(myId, userData)) {
			myName = userData.GetName();
			myFirst = userData.GetFirst();
			myLast = userData.GetLast();
		}

		Bundle extras = getIntent().getExtras();
		if (extras != null) {
			String id = extras.getString("userid");
			if (id != null)
				theirId = id;
		}
		// A fresh object ensures my name values cannot leak into theirs when their lookup fails.
		userData = new UserData();
		if (theirId.length() > 0 && up.GetUserDataFromId(theirId, userData)) {
			theirName = userData.GetName();
			theirFirst = userData.GetFirst();
			theirLast = userData.GetLast();
		}

		GetMessages();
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
		// Stack order, top to bottom: header, optional cell, list, message bar.
		DefinesLinearView verLayout = new DefinesLinearView(this, false);
		verLayout.SetWidthWrap(false);
		verLayout.SetHeightWrap(false);

		resultsHeaderView = new DefinesTitleButtonHeaderView(this, this, IsRoot());
		resultsHeaderView.SetTitle(GetTitle());
		verLayout.AddDefinesView(resultsHeaderView, this);

		DefinesView cellView = CreateCellView();
		if (cellView != null)
			verLayout.AddDefinesView(cellView, this);

		// Reuses the list view handed in when it is a DefinesListView, otherwise makes a new one;
		// either way this activity is its handler.
		if (definesView instanceof DefinesListView)
			definesListView = (DefinesListView) definesView;
		else
			definesListView = new DefinesListView(this);
		definesListView.SetHandler(this);
		verLayout.AddDefinesView(definesListView, this);

		messageBar = new MessageBarView(this);
		verLayout.AddDefinesView(messageBar, this);

		return verLayout;
	}

	@Override
	protected boolean BuildActivityAfterViewsCreated()
	{
		// There is nothing to lay out if SetHandler has not assigned the list.
		if (definesListView == null)
			return false;
		// The rows take the room left between the header and the message bar.
		View lv = definesListView.GetView();
		if (lv != null)
			lv.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT, 0, 1.0f));
		View bar = messageBar.GetView();
		// The bar keeps its own wrapped height, so only the list grows or shrinks.
		if (bar != null)
			bar.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT));
		// Opens on the newest, last row.
		definesListView.ScrollToBottom();
		return true;
	}

	@Override
	public void onResume()
	{
		super.onResume();
		// The data is reloaded on every resume, so messages stored while the screen was hidden
		// appear.
		ApplicationData.GetUserProfile().Register(this);
		GetMessages();
		UpdateList();
	}

	@Override
	public void onPause()
	{
		// Unregisters before the superclass pause, so no profile callbacks arrive while the screen
		// is hidden.
		ApplicationData.GetUserProfile().UnRegister(this);
		super.onPause();
	}

	@Override
	public void CallDidYouKnow(Context context, int index)
	{
	}

	// User profile handler
	public void UserProfileUpdate(Context context, UserProfileItem item)
	{
	}

	public void UserProfileSyncSuccess()
	{
	}

	public void UserProfileSyncFailure(int errCode, String errMsg)
	{
	}

	// List view handler
	public BaseAdapter GetListViewAdapter()
	{
		// Created on the first call and returned on every later call.
		if (listViewAdapter == null)
			listViewAdapter = new CustomViewAdapter(this);
		return listViewAdapter;
	}

	public int NumDefinesListViewItems()
	{
		return GetNumberOfRows();
	}

	public View DefinesListViewItemView(View convertView, int position)
	{
		View view = convertView;
		// A recycled row view is reused; otherwise a new message item view is built.
		if (view == null)
			view = new DefinesMessageItemView(this).BuildView(this);

		int timeSec = 0;
		try {
			timeSec = Integer.parseInt(TimeStamp(position));
		} catch (NumberFormatException e) {
			timeSec = 0;
		}
		boolean bMine = ItemIsMyMessage(position);
		MessageInfo info = new MessageInfo();
		// Example: my own message with CanDeleteMsg() true gives delete true and spam false;
		// another user's message with PhotoPositionLeft true is not inverted.
		info.Init(MessageToDisplay(position), NameToDisplay(position), FirstNameToDisplay(position), LastNameToDisplay(position),
				PhotoToDisplay(position), timeSec, -1, bMine, !PhotoPositionLeft(position),
				CanDeleteMsg() && bMine, CanMarkAsSpam() && !bMine);
		// The view returned by the factory is the one used from here on.
		view = NorbeRaViewFactory.FillMessageItemView(this, view, info, null);

		// Listeners are set on every bind, so a recycled view always reports its current position,
		// not an old one.
		final int row = position;
		View photo = view.findViewById(DefinesMessageItemView.PHOTO_VIEW);
		View monogram = view.findViewById(DefinesMessageItemView.MONOGRAM_VIEW);
		View.OnClickListener photoClick = new View.OnClickListener() {
			public void onClick(View v) {
				OnProfileImageClick(row);
			}
		};
		// Photo and monogram share one listener, and either of them may be missing from the
		// layout.
		if (photo != null)
			photo.setOnClickListener(photoClick);
		if (monogram != null)
			monogram.setOnClickListener(photoClick);
		return view;
	}

	public void DefinesListViewOnItemClick(View view, int position)
	{
		if (!ShowActionSheet())
			return;
		final int row = position;
		final ArrayList<String> actions = new ArrayList<String>();
		boolean bMine = ItemIsMyMessage(row);
		// These are the same ownership rules used when binding the row, so the dialog offers only
		// what applies to that message.
		if (CanDeleteMsg() && bMine)
			actions.add("delete");
		if (CanMarkAsSpam() && !bMine)
			actions.add("spam");
		// No dialog opens when no action applies, for example on my own message when deletion is
		// off.
		if (actions.size() == 0)
			return;

		String[] labels = new String[actions.size()];
		for (int idx = 0; idx < actions.size(); idx++)
			labels[idx] = actions.get(idx).equals("delete") ? EPLocal.GetString(171) : "Mark as spam";

		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setItems(labels, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				// The index of the tapped entry matches the order of actions, because the labels
				// were built from that list.
				if (actions.get(which).equals("delete"))
					RemoveMessage(row);
				else
					MarkAsSpam(row);
			}
		});
		// Localized string 13 labels a button that only closes the dialog.
		builder.setNegativeButton(EPLocal.GetString(13), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		builder.create().show();
	}

	/**
	 * Text field and send button at the bottom of the screen.
	 */
	public class MessageBarView extends DefinesView
	{
		/**
		 * Stays null until CreateView builds the bar.
		 */
		private EditText textView = null;

		public MessageBarView(Context context)
		{
			super(context);
			heightWrap = true;
		}

		@Override
		protected View CreateView(Context context)
		{
			LinearLayout layout = new LinearLayout(context);
			layout.setOrientation(LinearLayout.HORIZONTAL);
			layout.setGravity(Gravity.CENTER_VERTICAL);
			layout.setPadding(EPUtility.DP(4), EPUtility.DP(4), EPUtility.DP(4), EPUtility.DP(4));
			layout.setBackgroundColor(0xFFDDDDDD);

			textView = new EditText(context);
			// In single-line mode the keyboard shows a Send action. In multi-line mode the field
			// grows from 1 to 4 lines and only the button sends.
			if (MessageBarSingleLine()) {
				textView.setSingleLine(true);
				textView.setImeOptions(EditorInfo.IME_ACTION_SEND);
			} else {
				textView.setMinLines(1);
				textView.setMaxLines(4);
			}
			if (MessageMaxCharacters() > 0)
				textView.setFilters(new InputFilter[] { new InputFilter.LengthFilter(MessageMaxCharacters()) });
			textView.setOnFocusChangeListener(new View.OnFocusChangeListener() {
				public void onFocusChange(View v, boolean hasFocus) {
					if (hasFocus)
						DefinesMessageBarKeyboardShow();
				}
			});
			textView.setOnEditorActionListener(new TextView.OnEditorActionListener() {
				public boolean onEditorAction(TextView v, int actionId, android.view.KeyEvent event) {
					// The Send key gives the same callback as the button; returning true consumes
					// the action.
					if (actionId == EditorInfo.IME_ACTION_SEND) {
						OnMessageBarButtonClick("send", v.getText().toString());
						return true;
					}
					return false;
				}
			});
			// Width 0 with weight 1.0 makes the field fill the width the button leaves.
			layout.addView(textView, new LinearLayout.LayoutParams(0, LayoutParams.WRAP_CONTENT, 1.0f));

			Button send = new Button(context);
			send.setText("Send");
			send.setTag("send");
			send.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					// The field text is passed as it stands, including an empty string.
					OnMessageBarButtonClick("send", textView.getText().toString());
				}
			});
			layout.addView(send, new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
			return layout;
		}

		public TextView GetTextView()
		{
			return textView;
		}

		/** Hides the keyboard when the screen goes away. */
		public void onPause(Activity activity)
		{
			// Before CreateView there is no field and so no keyboard to hide.
			if (textView == null)
				return;
			InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
			if (imm != null)
				imm.hideSoftInputFromWindow(textView.getWindowToken(), 0);
		}
	}
}
