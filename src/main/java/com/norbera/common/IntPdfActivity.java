/*
 * Views a PDF one page at a time. BeforeActivityCreated takes the "url" extra, or builds one from
 * "urn" through PdfActivity, and titles the screen with its last path item.
 * BuildActivityAfterViewsCreated adds the label and page views, then opens a local path at once,
 * reuses a cached download, or downloads in an AsyncTask first. OpenDocument keeps a file
 * descriptor and a PdfRenderer open while the screen lives; ShowPage renders curPage, the buttons
 * move it, and onDestroy closes both.
 */
package com.norbera.common;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.pdf.PdfRenderer;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.ParcelFileDescriptor;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;
import java.io.IOException;

/**
 * In-app PDF viewer: downloads the document ("url" or "urn", as PdfActivity) and shows it one
 * page at a time with back/next buttons, rendered by android.graphics.pdf.PdfRenderer.
 */
public class IntPdfActivity extends NorbeRaTitledActivity implements View.OnClickListener {

	/**
	 * Staying empty means there is no document, and a message is shown.
	 */
	private String url = "";
	private boolean bPost = false;
	private String localPath = "";

	/**
	 * Null until a document opens; ShowPage and the buttons check for it.
	 */
	private PdfRenderer renderer = null;
	private ParcelFileDescriptor fileDescriptor = null;
	/**
	 * Zero-based; the label shows it plus one.
	 */
	private int curPage = 0;

	private ImageView pageView = null;
	private TextView pageLabel = null;

	@Override
	protected boolean BeforeActivityCreated(Bundle savedInstanceState) {
		Bundle extras = getIntent().getExtras();
		String urn = null;
		if (extras != null) {
			bPost = extras.getBoolean("bPost");
			if (extras.getString("url") != null) url = extras.getString("url");
			urn = extras.getString("urn");
		}
		// A "url" extra wins over a "urn".
		if (url.equals("") && urn != null) {
			url = PdfActivity.GetUrlFromUrn(this, urn);
		}
		ReadTitle(null, EPUtility.GetLastPathItemFromString(url));
		return true;
	}

	@Override
	protected void AddViews(DefinesView definesView) {
		// The tags are handled in onClick.
		AddButtonBar(new String[] { "<", ">" }, new String[] { "pdf:back", "pdf:next" });
	}

	@Override
	protected boolean BuildActivityAfterViewsCreated() {
		pageLabel = new TextView(this);
		pageLabel.setGravity(Gravity.CENTER_HORIZONTAL);
		pageLabel.setTextColor(Color.GRAY);
		pageView = new ImageView(this);
		pageView.setBackgroundColor(Color.WHITE);
		pageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
		pageView.setAdjustViewBounds(true);

		// Label, then page, between the header and the buttons; without the layout the page alone.
		if (AddToLayout(pageView, 1, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1.0f))) {
			// Both views are put in at position 1, so the label, added second, ends up above the
			// page.
			AddToLayout(pageLabel, 1, null);
		}

		if (url.equals("")) {
			Toast.makeText(this, EPLocal.GetString(127), Toast.LENGTH_LONG).show();
			return false;
		}
		// Anything that is not HTTP is taken as a local file path.
		if (!EPUtility.IsHTTP(url)) {
			localPath = url;
			OpenDocument();
			return true;
		}
		localPath = PdfActivity.GetLocalPdfPath(this, url);
		// A download that is already stored is reused.
		if (new File(localPath).exists()) {
			OpenDocument();
		}
		else {
			CreateProgressBar();
			// Downloads off the UI thread; onPostExecute runs on the UI thread, so it may touch
			// views.
			new AsyncTask<Void, Void, Boolean>() {
				@Override
				protected Boolean doInBackground(Void... params) {
					return PdfActivity.DownloadPdf(IntPdfActivity.this, url, localPath, bPost);
				}

				@Override
				protected void onPostExecute(Boolean success) {
					DismissProgressBar();
					if (success) {
						OpenDocument();
					}
					else {
						Toast.makeText(IntPdfActivity.this, EPLocal.GetString(27) + "!", Toast.LENGTH_LONG).show();
					}
				}
			}.execute();
		}
		return true;
	}

	private void OpenDocument() {
		try {
			// The descriptor must stay open as long as the renderer uses it.
			fileDescriptor = ParcelFileDescriptor.open(new File(localPath), ParcelFileDescriptor.MODE_READ_ONLY);
			renderer = new PdfRenderer(fileDescriptor);
			curPage = 0;
			ShowPage();
		}
		catch (IOException e) {
			if (ApplicationData.EP_DEBUG) Log.e("IntPdfActivity", "Unable to open " + localPath + ": " + e.getLocalizedMessage());
			Toast.makeText(this, EPLocal.GetString(27) + "!", Toast.LENGTH_LONG).show();
		}
	}

	/**
	 * Renders the current page at the screen width.
	 */
	private void ShowPage() {
		// An empty document leaves the page blank.
		if (renderer == null || renderer.getPageCount() == 0) {
			return;
		}
		PdfRenderer.Page page = renderer.openPage(curPage);
		int width = getResources().getDisplayMetrics().widthPixels;
		if (width <= 0) width = screenWidth;
		// Keeps the page's aspect ratio, with long math against overflow and max(1, …) against
		// division by zero. Example: a width of 1080 and a 612×792 page give 1080*792/612 = 1397.
		int height = (int)((long)width * page.getHeight() / Math.max(1, page.getWidth()));
		Bitmap bitmap = Bitmap.createBitmap(width, Math.max(1, height), Bitmap.Config.ARGB_8888);
		// White first, so transparent areas of the page show as paper.
		bitmap.eraseColor(Color.WHITE);
		page.render(bitmap, null, null, PdfRenderer.Page.RENDER_MODE_FOR_DISPLAY);
		// PdfRenderer lets only one page be open at a time, so this one is closed before another
		// opens.
		page.close();
		pageView.setImageBitmap(bitmap);
		pageLabel.setText((curPage + 1) + " / " + renderer.getPageCount());
	}

	@Override
	public void onClick(View v) {
		if (v.getTag() != null && v.getTag().equals("pdf:back")) {
			if (renderer != null && curPage > 0) {
				--curPage;
				ShowPage();
			}
		}
		else if (v.getTag() != null && v.getTag().equals("pdf:next")) {
			// Stays below the page count, so next does nothing on the last page.
			if (renderer != null && curPage < renderer.getPageCount() - 1) {
				++curPage;
				ShowPage();
			}
		}
		else {
			super.onClick(v);
		}
	}

	@Override
	protected void onDestroy() {
		// The renderer is closed before the descriptor it reads from.
		if (renderer != null) {
			renderer.close();
			renderer = null;
		}
		if (fileDescriptor != null) {
			try {
				fileDescriptor.close();
			}
			catch (IOException e) {
				if (ApplicationData.EP_DEBUG) Log.e("IntPdfActivity", e.getLocalizedMessage());
			}
			fileDescriptor = null;
		}
		super.onDestroy();
	}
}
