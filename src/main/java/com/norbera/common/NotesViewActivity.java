/*
 * Edits one note stored as a user-profile item, keyed by table, type and uid, which come from the
 * launching intent along with idx. BeforeActivityCreated reads the stored value into original
 * before any view exists, and BuildActivityAfterViewsCreated puts it into an EditText. SaveNote
 * compares the editor against original, so a Save followed by onPause writes only once. The save,
 * delete and email buttons all go through SaveNote; delete empties the editor first, so the item
 * is removed.
 */
package com.norbera.common;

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
public class NotesViewActivity extends NorbeRaTitledActivity implements View.OnClickListener {

	private String table = "";
	private String type = "note";
	private String uid = "";
	private String idx = "0";
	/**
	 * Last stored text, empty when no item exists. SaveNote compares against it and updates it
	 * after each write.
	 */
	private String original = "";

	private EditText noteEdit = null;

	@Override
	protected boolean BeforeActivityCreated(Bundle savedInstanceState) {
		Bundle extras = getIntent().getExtras();
		if (extras != null) {
			// Each extra replaces its default only when present, so a missing key leaves, for
			// example, type as "note" and idx as "0".
			if (extras.getString("table") != null) table = extras.getString("table");
			if (extras.getString("type") != null) type = extras.getString("type");
			if (extras.getString("uid") != null) uid = extras.getString("uid");
			if (extras.getString("idx") != null) idx = extras.getString("idx");
		}
		ReadTitle(null, EPLocal.GetString(145));

		UserProfileItem item = ApplicationData.GetUserProfile().GetItem(table, type, uid);
		if (item != null && item.GetVal() != null) {
			// A missing item or a null value leaves original empty, so an untouched empty editor
			// saves nothing.
			original = item.GetVal();
		}
		return true;
	}

	@Override
	protected void AddViews(DefinesView definesView) {
		AddButtonBar(new String[] { EPLocal.GetString(82), EPLocal.GetString(171), EPLocal.GetString(35) },
			new String[] { "note:save", "note:delete", "note:email" });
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

		// Below the header, above the buttons.
		AddToLayout(noteEdit, 1, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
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
		// Unchanged text returns early, which is why onPause after the Save button does not write
		// a second time.
		if (text.equals(original)) {
			return false;
		}
		UserProfile up = ApplicationData.GetUserProfile();
		// Whitespace-only text counts as empty and removes the item instead of storing blanks.
		if (text.trim().length() == 0) {
			up.Remove(table, type, uid);
		}
		else {
			up.Add(table, type, uid, idx, "store", text);
		}
		// After this, further calls do nothing until the user edits the text again.
		original = text;
		return true;
	}

	@Override
	public void onPause() {
		// Runs before the superclass pause, so leaving the screen by any route keeps the edit.
		SaveNote();
		super.onPause();
	}

	@Override
	public void onClick(View v) {
		// Views without a tag are left to the superclass.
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
			// Clearing the editor first sends SaveNote down its remove branch; if original was
			// already empty, nothing is written.
			noteEdit.setText("");
			SaveNote();
			setResult(NorbeRaActivity.EP_RESULT_NORMAL);
			finish();
		}
		else if (v.getTag().equals("note:email")) {
			// Saved before the mail is composed, so the body matches the stored note.
			SaveNote();
			NorbeRaLaunchFactory.LaunchEmailActivity(this, this, "", title, noteEdit.getText().toString());
		}
		else {
			super.onClick(v);
		}
	}
}
