/*
 * Lists contact cards received by QR code and reloads them on every resume, so a card scanned in
 * QRActivity shows once the user comes back. Each row decodes its MECARD text again when drawn. A
 * tap opens the card in a dialog whose buttons and lines use this activity as click listener.
 * onClick then dispatches on the tapped view's tag.
 */
package com.norbera.common;

import android.app.AlertDialog;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import java.util.ArrayList;

/**
 * Contact cards received by QR code, with buttons to scan another card and to show one's own
 * code. A tap shows the card; its phone, e-mail and web lines can be tapped.
 */
public class QRHistoryActivity extends NorbeRaTitledListActivity implements View.OnClickListener {

	/**
	 * Refilled by QRActivity.GetReceivedContacts, which clears it first, so a reload never
	 * duplicates cards.
	 */
	private ArrayList<String> cardList = new ArrayList<String>();
	private AlertDialog cardDialog = null;

	@Override
	protected boolean BeforeActivityCreated(Bundle savedInstanceState) {
		ReadTitle("QR", "QR");
		QRActivity.GetReceivedContacts(this, cardList);
		return true;
	}

	@Override
	protected void AddViews(DefinesView definesView) {
		// The second array holds the tags that onClick checks for these two buttons.
		AddButtonBar(new String[] { "Scan", "QR" }, new String[] { "qr:scan", "qr:send" });
		super.AddViews(definesView);
	}

	@Override
	public void onResume() {
		super.onResume();
		QRActivity.GetReceivedContacts(this, cardList);
		GetListViewAdapter().notifyDataSetChanged();
	}

	@Override
	public int NumDefinesListViewItems() {
		return cardList.size();
	}

	@Override
	public View DefinesListViewItemView(View convertView, int position) {
		MECard mecard = new MECard();
		mecard.Decode(cardList.get(position));
		// A card with no ORG shows its e-mail as the second line instead.
		String sub = mecard.GetOrg();
		if (sub.length() == 0) {
			sub = mecard.GetEmail();
		}
		return SelectionsActivity.CreateRow(this, mecard.GetName(), sub);
	}

	@Override
	public void DefinesListViewOnItemClick(View view, int position) {
		MECard mecard = new MECard();
		mecard.Decode(cardList.get(position));
		// Index above 0: a received card, not the user's own.
		DefinesContactCardView cardView = new DefinesContactCardView(this, mecard, position + 1, false, this);
		cardDialog = new AlertDialog.Builder(this).setView(cardView.BuildView(this)).create();
		cardDialog.show();
	}

	@Override
	public void onClick(View v) {
		Object tag = v.getTag();
		if (tag == null) {
			super.onClick(v);
		}
		else if (tag.equals("qr:scan")) {
			NorbeRaLaunchFactory.LaunchQRReceiveActivity(this, this);
		}
		else if (tag.equals("qr:send")) {
			NorbeRaLaunchFactory.LaunchQRSendActivity(this, this);
		}
		else if (tag.equals("edit")) {
			cardDialog.dismiss();
			// The tapped view's id, as text, selects the contact to edit.
			NorbeRaLaunchFactory.LaunchContactActivity(this, this, String.valueOf(v.getId()));
		}
		else if (tag.equals("phone")) {
			NorbeRaLaunchFactory.LaunchPhone(this, ((TextView)v).getText().toString());
		}
		else if (tag.equals("email")) {
			NorbeRaLaunchFactory.LaunchEmailActivity(this, this, ((TextView)v).getText().toString(), "", "");
		}
		else if (tag.equals("url")) {
			String url = ((TextView)v).getText().toString();
			if (!EPUtility.IsHTTP(url)) {
				url = "http://" + url;
			}
			NorbeRaLaunchFactory.LaunchWebActivity(this, this, url);
		}
		else {
			super.onClick(v);
		}
	}
}
