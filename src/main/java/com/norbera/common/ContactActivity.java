/*
 * Loads one contact card into a MECard before the view is built, shows each card field in a
 * labelled single-line editor, and writes the edited card back to where it was read from. For id
 * "0" the card comes from the user profile's contact info, and only when exactly one entry is
 * returned. For any other id it comes from QRActivity's received contacts, taken as a 1-based
 * position. Save copies the trimmed field texts into the same MECard and stores it. Both Save and
 * Cancel finish with EP_RESULT_NORMAL.
 */
package com.norbera.common;

import android.graphics.Color;
import android.os.Bundle;
import android.text.InputType;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Map;

/**
 * Editor of a contact card (name, title, organisation, phone, e-mail, web, address): the user's own
 * (id "0"), kept in the user profile as a MECARD (table "user", type "contact", tid "mecard"), or a
 * received one (id from 1, as the QR history lists them), kept in the local contacts file.
 */
public class ContactActivity extends NorbeRaSimpleActivity {

	/**
	 * "0" selects the user's own card. Any other value must parse as an integer from 1 up to the
	 * number of received contacts.
	 */
	private String contactId = "0";
	/**
	 * The card is decoded here at start and then overwritten field by field on save.
	 */
	private MECard mecard = new MECard();

	private EditText firstEdit = null;
	private EditText lastEdit = null;
	private EditText titleEdit = null;
	private EditText orgEdit = null;
	private EditText telEdit = null;
	private EditText emailEdit = null;
	private EditText urlEdit = null;
	private EditText adrEdit = null;
	private LinearLayout formLayout = null;

	@Override
	protected boolean BeforeActivityCreated(Bundle savedInstanceState) {
		Bundle extras = getIntent().getExtras();
		if (extras != null && extras.getString("id") != null)
			contactId = extras.getString("id");

		// products is filled only for the own card. If GetMyContactInfo returns anything other
		// than 1, the card stays empty and every field starts blank.
		ArrayList<Map<String, String>> products = new ArrayList<Map<String, String>>();
		if (!contactId.equals("0")) {
			ArrayList<String> cards = new ArrayList<String>();
			QRActivity.GetReceivedContacts(this, cards);
			// The id is a 1-based position, so id "3" decodes cards.get(2). A non-numeric or
			// out-of-range id throws here.
			mecard.Decode(cards.get(Integer.parseInt(contactId) - 1));
		}
		else if (ApplicationData.GetUserProfile().GetMyContactInfo(this, products) == 1)
			mecard.Decode(products.get(0).get("val"));
		return true;
	}

	@Override
	protected View BuildView() {
		int fg = Color.parseColor(ApplicationData.Get(this).EP_FOREGROUND_COLOR);
		int pad = EPUtility.DP(10);
		// formLayout must exist before the AddField calls, because each of them appends to it.
		formLayout = new LinearLayout(this);
		formLayout.setOrientation(LinearLayout.VERTICAL);
		formLayout.setPadding(pad, pad, pad, pad);

		// The order of the AddField calls is the order of the fields on screen. Some labels are
		// localised through EPLocal and others are fixed English text.
		firstEdit = AddField(EPLocal.GetString(138), mecard.GetFirstName(), InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_CAP_WORDS, fg);
		lastEdit = AddField(EPLocal.GetString(139), mecard.GetLastName(), InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_CAP_WORDS, fg);
		titleEdit = AddField("Title", mecard.GetTitle(), InputType.TYPE_CLASS_TEXT, fg);
		orgEdit = AddField("Organization", mecard.GetOrg(), InputType.TYPE_CLASS_TEXT, fg);
		telEdit = AddField("Phone", mecard.GetTel(), InputType.TYPE_CLASS_PHONE, fg);
		emailEdit = AddField(EPLocal.GetString(35), mecard.GetEmail(), InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS, fg);
		urlEdit = AddField("Web", mecard.GetUrl(), InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_URI, fg);
		adrEdit = AddField("Address", mecard.GetAdr(), InputType.TYPE_CLASS_TEXT, fg);

		LinearLayout buttons = new LinearLayout(this);
		buttons.setOrientation(LinearLayout.HORIZONTAL);
		// A width of 0 with weight 1.0 on each button splits the row evenly between Save and
		// Cancel.
		AddButton(buttons, EPLocal.GetString(82), "contact:save", new LinearLayout.LayoutParams(0, LayoutParams.WRAP_CONTENT, 1.0f));
		AddButton(buttons, EPLocal.GetString(13), "contact:cancel", new LinearLayout.LayoutParams(0, LayoutParams.WRAP_CONTENT, 1.0f));
		formLayout.addView(buttons, new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT));

		// The ScrollView lets the eight fields and the buttons scroll when they do not fit the
		// screen.
		ScrollView scroll = new ScrollView(this);
		scroll.setBackgroundColor(Color.parseColor(ApplicationData.Get(this).EP_BACKGROUND_COLOR));
		scroll.addView(formLayout);
		return scroll;
	}

	private EditText AddField(String label, String value, int inputType, int fg) {
		TextView labelView = new TextView(this);
		labelView.setText(label);
		labelView.setTextColor(fg);
		formLayout.addView(labelView);
		EditText edit = new EditText(this);
		// Single-line editors keep each MECard field on one line.
		edit.setSingleLine(true);
		edit.setInputType(inputType);
		edit.setText(value);
		formLayout.addView(edit, new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT));
		return edit;
	}

	@Override
	protected boolean BuildActivityAfterViewsCreated() {
		// A null formLayout means BuildView has not run yet, so the view is built and set here.
		if (formLayout == null)
			setContentView(BuildView());
		return true;
	}

	/** Stores the card; ShareContactActivity and the QR history read it back on resume. */
	private boolean SaveCard() {
		// SetName takes the last name first, then the first name.
		mecard.SetName(lastEdit.getText().toString().trim(), firstEdit.getText().toString().trim());
		mecard.SetTitle(titleEdit.getText().toString().trim());
		mecard.SetOrg(orgEdit.getText().toString().trim());
		mecard.SetTel(telEdit.getText().toString().trim());
		mecard.SetEmail(emailEdit.getText().toString().trim());
		mecard.SetUrl(urlEdit.getText().toString().trim());
		mecard.SetAdr(adrEdit.getText().toString().trim());
		// A received card goes back to the position it was read from. The own card goes into the
		// profile under table "user", type "contact", tid "mecard", with contactId "0".
		if (!contactId.equals("0"))
			return QRActivity.SetReceivedContact(this, Integer.parseInt(contactId), mecard.Encode());
		return ApplicationData.GetUserProfile().Add("user", "contact", "mecard", contactId, "store", mecard.Encode());
	}

	@Override
	public void onClick(View v) {
		if ("contact:save".equals(v.getTag())) {
			// The boolean returned by SaveCard is not checked, so a failed save still finishes
			// like Cancel.
			SaveCard();
			setResult(EP_RESULT_NORMAL);
			finish();
		} else if ("contact:cancel".equals(v.getTag())) {
			setResult(EP_RESULT_NORMAL);
			finish();
		} else {
			// Any other tag is left to the base activity's click handling.
			super.onClick(v);
		}
	}
}
