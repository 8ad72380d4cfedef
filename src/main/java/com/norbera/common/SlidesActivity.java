/*
 * Shows the slides of an xpub package one at a time. BeforeActivityCreated reads url, uid and
 * title from the extras, drops a trailing slash from url and picks a title; AddViews puts a
 * back/next button bar over a gallery view. BuildActivityAfterViewsCreated starts a
 * DownloadLibraryXpub for url, with the stored slide credentials if any, and registers for its
 * callbacks, which onDestroy removes. Each download update refreshes the gallery adapter on the UI
 * thread, and getView decodes a slide file only for positions within one of curIndex, which the
 * gallery selection and both buttons move.
 */
package com.norbera.common;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

/**
 * Slide viewer for an xpub package ("url" = package base, "uid" = media id): the package is
 * fetched by a DownloadLibraryXpub (OPF, then one JPG per slide) and shown one slide at a time
 * with back/next. Only the current slide and its neighbours are decoded.
 */
public class SlidesActivity extends NorbeRaTitledActivity implements DefinesGalleryViewHandler, DownloadLibraryHandler, View.OnClickListener {

	private String url = "";
	private String uid = "";
	/**
	 * Index of the slide in view; getView decodes bitmaps only for curIndex - 1 through curIndex +
	 * 1.
	 */
	private int curIndex = 0;

	private DownloadLibraryXpub xpub = null;
	private DefinesGalleryView definesGalleryView = null;
	private BaseAdapter slideAdapter = null;

	@Override
	protected boolean BeforeActivityCreated(Bundle savedInstanceState) {
		Bundle extras = getIntent().getExtras();
		if (extras != null) {
			if (extras.getString("url") != null) url = extras.getString("url");
			if (extras.getString("uid") != null) uid = extras.getString("uid");
			if (extras.getString("title") != null) title = extras.getString("title");
		}
		// Removed because GetSlidePath appends "/OEBPS/...", which would otherwise produce a
		// double slash in the item key.
		if (url.endsWith("/")) {
			url = url.substring(0, url.length() - 1);
		}
		// Title order: the "title" extra, then the media item's title by uid, then a localized
		// default.
		if (title.equals("") && !uid.equals("")) {
			title = HistoryActivity.GetItemTitle(this, "media", uid);
		}
		if (title.equals("")) {
			title = EPLocal.GetString(59);
		}
		return true;
	}

	@Override
	protected void AddViews(DefinesView definesView) {
		// The button tags are the ones onClick checks for back and next.
		AddButtonBar(new String[] { "<", ">" }, new String[] { "slides:back", "slides:next" });

		// A gallery view supplied by the layout definition is reused; otherwise one is created.
		if (definesView instanceof DefinesGalleryView) {
			definesGalleryView = (DefinesGalleryView)definesView;
		}
		else {
			definesGalleryView = new DefinesGalleryView(this);
		}
		definesGalleryView.SetHandler(this);
		definesGalleryView.SetBackgroundColor(Color.BLACK);
		verLayout.AddDefinesView(definesGalleryView, this);
	}

	@Override
	protected boolean BuildActivityAfterViewsCreated() {
		// Without a package URL there is nothing to download, so the build reports failure.
		if (url.equals("")) {
			return false;
		}
		xpub = new DownloadLibraryXpub(this, uid, url, false, null);
		String user = ApplicationData.GetUsername(this, ApplicationData.XPUB_USERNAME_PASSWORD_IDENTIFIER);
		// Credentials are set only when a slide user name is stored; otherwise the download goes
		// without them.
		if (user.length() > 0) {
			xpub.SetUsernamePassword(user, ApplicationData.GetPassword(this, ApplicationData.XPUB_USERNAME_PASSWORD_IDENTIFIER));
		}
		// Registered before init, so DownloadLibraryUpdate calls reach RefreshSlides from the
		// start.
		xpub.Register(this);
		xpub.init(this);
		return true;
	}

	@Override
	protected void onDestroy() {
		if (xpub != null) {
			// Unregistered so the download stops calling back into this destroyed screen.
			xpub.UnRegister(this);
		}
		super.onDestroy();
	}

	/**
	 * Local file of slide idx, "" while it is not downloaded.
	 */
	private String GetSlidePath(int idx) {
		// The OPF is read before any slide, so until then every slide path is "" and shows blank.
		if (xpub == null || xpub.opf == null) {
			return "";
		}
		// Example: url "base" and JPG file "s1.jpg" for idx look up the item "base/OEBPS/s1.jpg";
		// it counts only once stored locally.
		DownloadLibraryItem item = xpub.GetItem(url + "/OEBPS/" + xpub.opf.GetOpfData().GetJpgFile(idx));
		if (item != null && item.Local()) {
			return item.GetFilePath();
		}
		return "";
	}

	@Override
	public BaseAdapter GetGalleryViewAdapter() {
		if (slideAdapter == null) {
			slideAdapter = new BaseAdapter() {
				@Override
				public int getCount() {
					// Zero slides until the downloader exists.
					return xpub != null ? xpub.GetNumSlides() : 0;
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
				public View getView(int position, View convertView, ViewGroup parent) {
					// A recycled ImageView is reused; anything else is replaced by a new one.
					ImageView imageView = convertView instanceof ImageView ? (ImageView)convertView : new ImageView(parent.getContext());
					imageView.setId(position);
					imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
					// Cleared first, so a recycled view never keeps another slide's bitmap when
					// this position is out of range or not yet downloaded.
					imageView.setImageDrawable(null);
					// Only load images for views next to the current index
					if (position >= curIndex - 1 && position <= curIndex + 1) {
						// Example: with curIndex 4, positions 3, 4 and 5 decode their files while
						// position 6 stays blank until the index moves.
						String path = GetSlidePath(position);
						if (path.length() > 0) {
							imageView.setImageBitmap(BitmapFactory.decodeFile(path));
						}
					}
					return imageView;
				}
			};
		}
		return slideAdapter;
	}

	@Override
	public void OnItemSelected(int position) {
		curIndex = position;
		// Redrawn so the new neighbours of the selected slide get their bitmaps and far ones lose
		// them.
		GetGalleryViewAdapter().notifyDataSetChanged();
	}

	@Override
	public void onClick(View v) {
		if (v.getTag() != null && v.getTag().equals("slides:next")) {
			// Bounded by the adapter count: with 10 slides, next stops at index 9, and back stops
			// at 0.
			if (curIndex < GetGalleryViewAdapter().getCount() - 1) {
				curIndex++;
				if (ApplicationData.EP_DEBUG) Log.i("SlidesActivity", "NEXT: curIndex = " + curIndex);
				definesGalleryView.MoveTo(curIndex);
			}
		}
		else if (v.getTag() != null && v.getTag().equals("slides:back")) {
			if (curIndex > 0) {
				curIndex--;
				if (ApplicationData.EP_DEBUG) Log.i("SlidesActivity", "BACK: curIndex = " + curIndex);
				definesGalleryView.MoveTo(curIndex);
			}
		}
		else {
			// Other tags go to the base screen's handling.
			super.onClick(v);
		}
	}

	private void RefreshSlides() {
		// Posted to the UI thread because the header and the adapter's views may only change
		// there.
		runOnUiThread(new Runnable() {
			public void run() {
				// The package's own title replaces the header title only when it is non-empty and
				// a header exists.
				if (xpub != null && xpub.GetTitle() != null && xpub.GetTitle().length() > 0 && resultsHeaderView != null) {
					resultsHeaderView.SetTitle(xpub.GetTitle());
				}
				GetGalleryViewAdapter().notifyDataSetChanged();
			}
		});
	}

	@Override
	public void DownloadLibraryUpdate(Context context, String url) {
		RefreshSlides();
	}

	@Override
	public void DownloadLibraryUpdatePercent(String url, int percent) {
	}

	@Override
	public void DownloadLibraryUpdateFailed(String url, boolean bNoSpace) {
		// Failures are only logged in debug builds; slides not downloaded stay blank.
		if (ApplicationData.EP_DEBUG) Log.e("SlidesActivity", "Download failed: " + url);
	}

	@Override
	public void DownloadLibraryAuthenticationError(String url) {
		if (ApplicationData.EP_DEBUG) Log.e("SlidesActivity", "Authentication error: " + url);
	}

	@Override
	public void DownloadLibraryPermissionError(String url) {
		if (ApplicationData.EP_DEBUG) Log.e("SlidesActivity", "Permission error: " + url);
	}
}
