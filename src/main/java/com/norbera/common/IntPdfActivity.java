package com.norbera.common;

import android.content.Context;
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
public class IntPdfActivity extends NorbeRaActivity implements View.OnClickListener {

	private String url = "";
	private boolean bPost = false;
	private String localPath = "";
	private String title = "";

	private PdfRenderer renderer = null;
	private ParcelFileDescriptor fileDescriptor = null;
	private int curPage = 0;

	private DefinesLinearView verLayout = null;
	private ImageView pageView = null;
	private TextView pageLabel = null;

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
		String urn = null;
		if (extras != null) {
			bPost = extras.getBoolean("bPost");
			if (extras.getString("url") != null) url = extras.getString("url");
			if (extras.getString("title") != null) title = extras.getString("title");
			urn = extras.getString("urn");
		}
		if (url.equals("") && urn != null) {
			url = PdfActivity.GetUrlFromUrn(this, urn);
		}
		if (title.equals("")) {
			title = EPUtility.GetLastPathItemFromString(url);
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
		buttonLayout.AddDefinesView(new DefinesButtonView(this, "<", "pdf:back", this), this);
		buttonLayout.AddDefinesView(new DefinesButtonView(this, ">", "pdf:next", this), this);
		verLayout.AddDefinesView(buttonLayout, this);
		return verLayout;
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

		View root = verLayout != null ? verLayout.GetView() : null;
		if (root instanceof ViewGroup) {
			ViewGroup group = (ViewGroup)root;
			group.addView(pageLabel, 1);
			group.addView(pageView, 2, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1.0f));
		}
		else {
			setContentView(pageView);
		}

		if (url.equals("")) {
			Toast.makeText(this, EPLocal.GetString(127), Toast.LENGTH_LONG).show();
			return false;
		}
		if (!EPUtility.IsHTTP(url)) {
			localPath = url;
			OpenDocument();
			return true;
		}
		localPath = PdfActivity.GetLocalPdfPath(this, url);
		if (new File(localPath).exists()) {
			OpenDocument();
		}
		else {
			CreateProgressBar();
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
		if (renderer == null || renderer.getPageCount() == 0) {
			return;
		}
		PdfRenderer.Page page = renderer.openPage(curPage);
		int width = getResources().getDisplayMetrics().widthPixels;
		if (width <= 0) width = screenWidth;
		int height = (int)((long)width * page.getHeight() / Math.max(1, page.getWidth()));
		Bitmap bitmap = Bitmap.createBitmap(width, Math.max(1, height), Bitmap.Config.ARGB_8888);
		bitmap.eraseColor(Color.WHITE);
		page.render(bitmap, null, null, PdfRenderer.Page.RENDER_MODE_FOR_DISPLAY);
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
