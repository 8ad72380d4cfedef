package com.norbera.common;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.Map;

import org.w3c.dom.Element;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

/**
 * QR exchange of contact cards. By default it shows the user's own card (MECARD text) as a QR
 * code for another device to scan; with "url" = urn:norbera:all:qr:type:receive it scans a code
 * (barcode scanner app) and stores the received card in the local contacts file.
 */
public class QRActivity extends NorbeRaTitledActivity {

	/**
	 * The comparison is exact and case-sensitive. Any other url, or none, shows the user's own
	 * card.
	 */
	public static final String RECEIVE_URN = "urn:norbera:all:qr:type:receive";
	/**
	 * Lets onActivityResult tell the scan result apart from other results.
	 */
	private static final int REQUEST_SCAN = 20;
	private static final String SCAN_ACTION = "com.google.zxing.client.android.SCAN";
	private static final String SCANNER_PACKAGE = "com.google.zxing.client.android";

	protected boolean bReceive = false;
	protected String myCard = "";

	@Override
	protected boolean BeforeActivityCreated(Bundle savedInstanceState) {
		title = EPLocal.GetString(109);
		Bundle extras = getIntent().getExtras();
		if (extras != null && extras.getString("url") != null) {
			bReceive = extras.getString("url").equals(RECEIVE_URN);
		}
		if (!bReceive) {
			myCard = GetMyCard(this);
			if (myCard.equals("")) {
				// Nothing to show yet: the contact editor comes first.
				Toast.makeText(this, EPLocal.GetString(215), Toast.LENGTH_SHORT).show();
				// Index "0" is the user's own card. Received cards use 1 and up.
				NorbeRaLaunchFactory.LaunchContactActivity(this, this, "0");
				// Returns false, so nothing is built here and the contact editor takes over.
				return false;
			}
		}
		return true;
	}

	/**
	 * The user's own contact card as MECARD text, "" when none is stored.
	 */
	static String GetMyCard(Context context) {
		ArrayList<Map<String, String>> products = new ArrayList<Map<String, String>>();
		// Only the first entry's "val" is used. A missing value gives "".
		if (ApplicationData.GetUserProfile().GetMyContactInfo(context, products) > 0) {
			String val = products.get(0).get("val");
			return val == null ? "" : val;
		}
		return "";
	}

	@Override
	protected void AddViews(DefinesView definesView) {
		DefinesTextView info = new DefinesTextView(this);
		info.SetText(EPLocal.GetString(213));
		info.SetPadding(EPUtility.DP(10), EPUtility.DP(10), EPUtility.DP(10), EPUtility.DP(10));
		verLayout.AddDefinesView(info, this);
	}

	@Override
	protected boolean BuildActivityAfterViewsCreated() {
		if (bReceive) {
			StartScan();
		}
		else {
			ShowCard(myCard);
		}
		return true;
	}

	/**
	 * Adds the QR image of card and the card's name under the header.
	 */
	protected void ShowCard(String card) {
		MECard mecard = new MECard();
		// The card is decoded only for the name shown under the code.
		mecard.Decode(card);

		ImageView qrView = new ImageView(this);
		qrView.setBackgroundColor(Color.WHITE);
		// The bitmap is the same 250dp as the view's layout size, so it is shown unscaled.
		Bitmap bitmap = EncodeQR(card, EPUtility.DP(250));
		if (bitmap != null) {
			qrView.setImageBitmap(bitmap);
		}
		TextView nameView = new TextView(this);
		nameView.setGravity(Gravity.CENTER_HORIZONTAL);
		nameView.setTextColor(Color.parseColor(ApplicationData.Get(this).EP_FOREGROUND_COLOR));
		nameView.setTextSize(18);
		nameView.setText(mecard.GetName());

		View root = verLayout != null ? verLayout.GetView() : null;
		// If the layout root is not a ViewGroup, neither the code nor the name is added.
		if (root instanceof ViewGroup) {
			ViewGroup group = (ViewGroup)root;
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(EPUtility.DP(250), EPUtility.DP(250));
			params.gravity = Gravity.CENTER_HORIZONTAL;
			group.addView(qrView, params);
			group.addView(nameView);
		}
	}

	/**
	 * QR code image of text, size x size pixels; null when it cannot be made.
	 */
	static Bitmap EncodeQR(String text, int size) {
		try {
			BitMatrix matrix = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, size, size);
			int[] pixels = new int[size * size];
			for (int y = 0; y < size; ++y) {
				for (int x = 0; x < size; ++x) {
					// Row-major order: pixel (x, y) is at y * size + x. For example, with size
					// 500, (3, 2) is at 1003.
					pixels[y * size + x] = matrix.get(x, y) ? Color.BLACK : Color.WHITE;
				}
			}
			return Bitmap.createBitmap(pixels, size, size, Bitmap.Config.ARGB_8888);
		}
		catch (WriterException e) {
			if (ApplicationData.EP_DEBUG) Log.e("QRActivity", "EncodeQR: " + e.getLocalizedMessage());
			return null;
		}
	}

	private void StartScan() {
		Intent intent = new Intent(SCAN_ACTION);
		// Limits the scanner to QR codes.
		intent.putExtra("SCAN_MODE", "QR_CODE_MODE");
		try {
			startActivityForResult(intent, REQUEST_SCAN);
		}
		catch (ActivityNotFoundException e) {
			if (ApplicationData.EP_DEBUG) Log.e("QRActivity", "No scanner: " + e.getLocalizedMessage());
			// With no scanner installed, the store page opens, and this activity stays open.
			NorbeRaLaunchFactory.LaunchMarketplace(this, "Barcode Scanner", SCANNER_PACKAGE);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Other request codes go to the base class unchanged.
		if (requestCode != REQUEST_SCAN) {
			super.onActivityResult(requestCode, resultCode, data);
			return;
		}
		if (resultCode == RESULT_OK && data != null) {
			String contents = data.getStringExtra("SCAN_RESULT");
			// Only MECARD text is stored. Other text shows a message, and a cancelled scan shows
			// nothing.
			if (contents != null && contents.startsWith("MECARD:")) {
				AddReceivedContact(this, contents);
				MECard mecard = new MECard();
				mecard.Decode(contents);
				Toast.makeText(this, mecard.GetName(), Toast.LENGTH_LONG).show();
			}
			else {
				Toast.makeText(this, EPLocal.GetString(127), Toast.LENGTH_LONG).show();
			}
		}
		// Finishes after every scan result, whether a card was stored or not.
		setResult(NorbeRaActivity.EP_RESULT_NORMAL);
		finish();
	}

	/**
	 * Replaces the received card at index (from 1, as the QR history lists them) in the local contacts file.
	 */
	static boolean SetReceivedContact(Context context, int index, String card) {
		ContactsXml contactsXml = ApplicationData.GetContactsXml_Old(context);
		// index 1 is the first element (element 0).
		contactsXml.GetElem(index - 1).setAttribute("s", card);
		return contactsXml.Save(ApplicationData.GetContactsPath(context));
	}

	/**
	 * Appends a received card to the local contacts file (&lt;Contact id="" s="MECARD:..."/&gt;).
	 */
	static boolean AddReceivedContact(Context context, String card) {
		ContactsXml contactsXml = ApplicationData.GetContactsXml_Old(context);
		Element elem = contactsXml.CreateElement("Contact");
		// The id is the current time in milliseconds, so cards added in different milliseconds get
		// different ids.
		elem.setAttribute("id", String.valueOf(System.currentTimeMillis()));
		elem.setAttribute("s", card);
		contactsXml.InsertElement(elem);
		return contactsXml.Save(ApplicationData.GetContactsPath(context));
	}

	/**
	 * The received cards, oldest first.
	 */
	static void GetReceivedContacts(Context context, ArrayList<String> cards) {
		// Cleared first, so each call replaces the list. With no contacts file the list is empty.
		cards.clear();
		if (!ApplicationData.ContactsXmlExists(context)) {
			return;
		}
		ContactsXml contactsXml = ApplicationData.GetContactsXml_Old(context);
		int num = contactsXml.GetNumSubItems(0);
		for (int idx = 0; idx < num; ++idx) {
			Element elem = contactsXml.GetElem(idx);
			// Elements with an empty or missing "s" are skipped. List positions match element
			// indexes only while every Contact has a card.
			if (elem != null && elem.getAttribute("s").length() > 0) {
				cards.add(elem.getAttribute("s"));
			}
		}
	}
}
