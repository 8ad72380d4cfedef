/*
 * Shows the user's own contact card in a gallery of at most one item, with a QR button for sharing
 * it. The adapter asks the user profile for contact info on every count and view request and
 * decodes the first entry's "val" into an MECard for the card view. Clicks on the card and buttons
 * reach onClick and are told apart by view tag. QR opens the QR screen only when contact info
 * exists and otherwise sends the user to the contact editor. The card's edit, phone, email and url
 * clicks store the clicked view's id in curIndex, which the image callback reads.
 */
package com.norbera.common;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.Map;

public class ShareContactActivity extends NorbeRaActivity implements View.OnClickListener,
		DefinesGalleryViewHandler {

	public ShareContactActivity() {
		super();
	}

	/**
	 * Gallery adapter whose single item is the contact card; the same contact lookup runs again in
	 * getCount and in getView, so results follow the profile's current data.
	 */
	public class AddImgAdp extends BaseAdapter implements ImageReceivedCallback {
		private Activity activity = null;

		public AddImgAdp(Activity activity, Context context) {
			this.activity = activity;
		}

		@Override
		public int getCount() {
			// The list is filled only to learn the call's result; its contents are not used here.
			ArrayList<Map<String, String>> contactInfo = new ArrayList<Map<String, String>>();

			UserProfile up = ApplicationData.GetUserProfile();
			// Only a result of exactly 1 gives one item; zero, a negative value or any larger
			// count gives an empty gallery.
			if (up.GetMyContactInfo(ShareContactActivity.this, contactInfo) == 1) {
				return 1;
			}

			return 0;
		}

		@Override
		public Object getItem(int position) {
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int index, View view, ViewGroup viewGroup) {
			Context context = viewGroup.getContext();
			MECard mecard = new MECard();
			
			ArrayList<Map<String, String>> contactInfo = new ArrayList<Map<String, String>>();

			UserProfile up = ApplicationData.GetUserProfile();
			// When the lookup does not return 1, the card is built from a fresh MECard with
			// nothing decoded.
			if (up.GetMyContactInfo(context, contactInfo) == 1) {
				mecard.Decode(contactInfo.get(0).get("val"));
			}
			
			// Builds a card only when no recycled view is given; otherwise UpdateView refreshes
			// the existing view with the new MECard.
			if (view == null) {
				DefinesContactCardView contactView = new DefinesContactCardView(ShareContactActivity.this, mecard, index, false, ShareContactActivity.this);
				view = contactView.BuildView(context);
			} else {
				view = DefinesContactCardView.UpdateView(context, view, mecard, index);
			}

			return view;
		}

		@Override
		// Call back from image thread to set image to image view
		public void onImageReceived(Activity activity,
				ImageDisplayer imageDisplayer) {
			if (activity != null) {
				int id = imageDisplayer.GetCurrentImageView().getId();

				// Only load images for views next to the current index
				if (curIndex >= id - 1 && curIndex <= id + 1) {

					if (ApplicationData.EP_DEBUG)
						Log.i("SlidesActivity", "Decoding ImageView");
					activity.runOnUiThread(imageDisplayer);
				} else {
					if (ApplicationData.EP_DEBUG)
						Log.i("SlidesActivity", "ImageView discarded");
				}

			}
		}
	}

	private BaseAdapter imageAdapter = null;
	private DefinesGalleryView definesGalleryView = null;

	int screenWidth = 0;
	int screenHeight = 0;

	/**
	 * Index of the last clicked card element, taken from that view's id in onClick.
	 */
	int curIndex = 0;

	@Override
	protected boolean BeforeActivityCreated(Bundle savedInstanceState) {
		// Creates the adapter early; later calls return the same instance.
		GetGalleryViewAdapter();
		return true;
	}

	@Override
	public void onResume() {
		if (ApplicationData.EP_DEBUG)
			Log.i("ShareContactActivity", "OnResume");

		// Rebuilds the card on return, so changes made in the contact editor opened from onClick
		// appear.
		GetGalleryViewAdapter().notifyDataSetChanged();

		super.onResume();
	}

	@Override
	protected boolean BuildActivityAfterViewsCreated() {
		return true;
	}

	@Override
	public void CallDidYouKnow(Context context, int id) {

	}

	@Override
	protected boolean HasHandler() {
		return true;
	}

	/**
	 * Stacks header, info text, gallery and a bottom row holding the QR button, top to bottom,
	 * inside a white vertical layout.
	 */
	@Override
	protected DefinesView SetHandler(DefinesView definesView) {
		Context context = this.getBaseContext();

		Display display = getWindowManager().getDefaultDisplay();
		screenWidth = display.getWidth();
		screenHeight = display.getHeight();

		DefinesTitleButtonHeaderView headerView = new DefinesTitleButtonHeaderView(this, this, IsRoot());
		headerView.SetTitle(EPLocal.GetString(109));

		DefinesTextView infoText = new DefinesTextView(context);
		infoText.SetPadding(EPUtility.DP(20), EPUtility.DP(10), EPUtility.DP(20), EPUtility.DP(10));
		infoText.SetSize(12);
		infoText.SetText(EPLocal.GetString(213));

		definesGalleryView = ((DefinesGalleryView) definesView);
		definesGalleryView.SetHandler(this);
		definesGalleryView.SetBackgroundColor(Color.WHITE);

		DefinesLinearView verLayout = new DefinesLinearView(context, false);
		verLayout.SetGravity(Gravity.TOP);
		verLayout.SetBackgroundColor(Color.WHITE);
		verLayout.SetWidthWrap(false);
		verLayout.SetHeightWrap(false);

		DefinesLinearView horLayout = new DefinesLinearView(context, true);
		horLayout.SetBackgroundColor(Color.WHITE);
		horLayout.SetGravity(Gravity.BOTTOM);
		horLayout.SetWidthWrap(false);
		horLayout.SetHeightWrap(false);

		
		DefinesButtonView qrButton = new DefinesButtonView(context, "QR", "qr", this);		
		horLayout.AddDefinesView(qrButton, context);

		verLayout.AddDefinesView(headerView, context);
		verLayout.AddDefinesView(infoText, context);
		verLayout.AddDefinesView(definesGalleryView, context);
		verLayout.AddDefinesView(horLayout, context);

		return verLayout;
	}

	@Override
	public BaseAdapter GetGalleryViewAdapter() {
		if (imageAdapter == null)
			imageAdapter = new AddImgAdp(this, getBaseContext());

		return imageAdapter;
	}

	@Override
	public void OnItemSelected(int idx) {

	}

	/**
	 * OK finishes this activity, while Cancel only dismisses the dialog.
	 */
	public void CreateReceiveNoteDialog(String userid) {
		AlertDialog.Builder alert = new AlertDialog.Builder(this);

		alert.setTitle(userid + EPLocal.GetString(221));
		EditText input = new EditText(this);
		input.setId(100);
		alert.setView(input);
		input.setHint(EPLocal.GetString(206));
		alert.setPositiveButton(EPLocal.GetString(82),
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int whichButton) {
						ShareContactActivity.this.finish();
					}
				});

		alert.setNegativeButton(EPLocal.GetString(13),
				new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int whichButton) {
					}
				});

		alert.show();
	}

	@Override
	public void onClick(View v) {

		if (v.getTag().equals("qr")) {
			
			UserProfile up = ApplicationData.GetUserProfile();
			ArrayList<Map<String, String>> contactInfo = new ArrayList<Map<String, String>>();
			// Any positive count allows sharing; finish removes this screen, so Back from the QR
			// screen does not return here.
			if (up.GetMyContactInfo(this, contactInfo) > 0) {
				if (v.getTag().equals("qr")) {
					NorbeRaLaunchFactory.LaunchQRActivity(this, v.getContext());
					finish();
				}				
				
			} else {
				// Without contact info, shows a message and opens the contact editor with "0".
				Toast.makeText(this, EPLocal.GetString(215), Toast.LENGTH_SHORT).show();
				NorbeRaLaunchFactory.LaunchContactActivity(this, this, "0");
			}

		}
		else if (v.getTag().equals("HomeButton")) {
			super.onClick(v);
		}		
		else if (v.getTag().equals("delete")) {
			curIndex = v.getId();
			// An id of 0 or below gets a message instead.
			if (curIndex <= 0)
				Toast.makeText(this, EPLocal.GetString(162), Toast.LENGTH_SHORT).show();
		} 
		
		else if (v.getTag().equals("edit")) {		
			curIndex = v.getId();			
			NorbeRaLaunchFactory.LaunchContactActivity(this, this, String.valueOf(curIndex));
		} 
		else if (v.getTag().equals("phone")) {
			curIndex = v.getId();
			NorbeRaLaunchFactory.LaunchPhone(this, ((TextView)v).getText().toString());
		}
		else if (v.getTag().equals("email")) {
			curIndex = v.getId();
			NorbeRaLaunchFactory.LaunchEmailActivity(this, this, ((TextView)v).getText().toString(), "","");
		}
		else if (v.getTag().equals("url")) {
			curIndex = v.getId();
			NorbeRaLaunchFactory.LaunchWebActivity(this, this, "http://" + ((TextView)v).getText().toString());
		}
	}

}
