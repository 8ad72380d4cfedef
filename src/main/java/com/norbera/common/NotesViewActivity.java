package com.norbera.common;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Toast;

/**
 * Note editor for one item (table, type "note", uid). The note is the value of the user-profile
 * item; it is stored on Save and when the screen is left, and removed when emptied.
 */
public class NotesViewActivity extends NorbeRaActivity implements View.OnClickListener {

	private String table = "";
	private String type = "note";
	private String uid = "";
	private String idx = "0";
	private String title = "";
	private String original = "";

	private EditText noteEdit = null;
	private DefinesLinearView verLayout = null;

	@Override
	protected boolean HasHandler() {
		return true;
	}

	@Override
	public void CallDidYouKnow(Context context, int index) {
	}

	@Override
	protected boolean BeforeActivityCreated(Bundle savedInstanceState) {
		Bundle extras = getIntent().getExtras();
		if (extras != null) {
			if (extras.getString("table") != null) table = extras.getString("table");
			if (extras.getString("type") != null) type = extras.getString("type");
			if (extras.getString("uid") != null) uid = extras.getString("uid");
			if (extras.getString("idx") != null) idx = extras.getString("idx");
			if (extras.getString("title") != null) title = extras.getString("title");
		}
		if (title.equals("")) {
			title = EPLocal.GetString(145);
		}

		UserProfileItem item = ApplicationData.GetUserProfile().GetItem(table, type, uid);
		if (item != null && item.GetVal() != null) {
			original = item.GetVal();
		}
		return true;
	}

	@Override
	protected DefinesView SetHandler(DefinesView definesView) {
		verLayout = new DefinesLinearView(this, false);
		verLayout.SetWidthWrap(false);

		resultsHeaderView = new DefinesTitleButtonHeaderView(this, this, IsRoot());
		resultsHeaderView.SetTitle(title);
		verLayout.AddDefinesView(resultsHeaderView, this);

		DefinesLinearView buttonLayout = new DefinesLinearView(this, true);
		buttonLayout.SetWidthWrap(false);
		buttonLayout.SetHeightWrap(true);
		buttonLayout.SetGravity(Gravity.CENTER_HORIZONTAL);
		buttonLayout.AddDefinesView(new DefinesButtonView(this, EPLocal.GetString(82), "note:save", this), this);
		buttonLayout.AddDefinesView(new DefinesButtonView(this, EPLocal.GetString(171), "note:delete", this), this);
		buttonLayout.AddDefinesView(new DefinesButtonView(this, EPLocal.GetString(35), "note:email", this), this);
		verLayout.AddDefinesView(buttonLayout, this);

		return verLayout;
	}

	@Override
	protected boolean BuildActivityAfterViewsCreated() {
		noteEdit = new EditText(this);
		noteEdit.setText(original);
		noteEdit.setHint(EPLocal.GetString(206));
		noteEdit.setGravity(Gravity.TOP | Gravity.LEFT);
		noteEdit.setTextColor(Color.BLACK);
		noteEdit.setBackgroundColor(Color.WHITE);
		noteEdit.setMinLines(8);

		View root = verLayout != null ? verLayout.GetView() : null;
		if (root instanceof ViewGroup) {
			// Below the header, above the buttons.
			((ViewGroup)root).addView(noteEdit, 1, new LinearLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		}
		else {
			setContentView(noteEdit);
		}
		return true;
	}

	/**
	 * Stores the text, or removes the note when the text is empty. Unchanged text is not
	 * written again.
	 */
	private boolean SaveNote() {
		if (noteEdit == null) {
			return false;
		}
		String text = noteEdit.getText().toString();
		if (text.equals(original)) {
			return false;
		}
		UserProfile up = ApplicationData.GetUserProfile();
		if (text.trim().length() == 0) {
			up.Remove(table, type, uid);
		}
		else {
			up.Add(table, type, uid, idx, "store", text);
		}
		original = text;
		return true;
	}

	@Override
	public void onPause() {
		SaveNote();
		super.onPause();
	}

	@Override
	public void onClick(View v) {
		if (v.getTag() == null) {
			super.onClick(v);
			return;
		}
		if (v.getTag().equals("note:save")) {
			SaveNote();
			Toast.makeText(this, EPLocal.GetString(30), Toast.LENGTH_SHORT).show();
			setResult(NorbeRaActivity.EP_RESULT_NORMAL);
			finish();
		}
		else if (v.getTag().equals("note:delete")) {
			noteEdit.setText("");
			SaveNote();
			setResult(NorbeRaActivity.EP_RESULT_NORMAL);
			finish();
		}
		else if (v.getTag().equals("note:email")) {
			SaveNote();
			NorbeRaLaunchFactory.LaunchEmailActivity(this, this, "", title, noteEdit.getText().toString());
		}
		else {
			super.onClick(v);
		}
	}
}
