package com.norbera.common;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.widget.Toast;

import java.io.File;
import java.util.ArrayList;

/**
 * Opens a PDF in an installed viewer app: the document ("url", or a "urn") is downloaded to a
 * local file, then shown with ACTION_VIEW; without a viewer the store is offered.
 */
public class PdfActivity extends NorbeRaSimpleActivity {

	protected String url = "";
	protected boolean bPost = false;
	protected String localPath = "";

	@Override
	protected boolean BeforeActivityCreated(Bundle savedInstanceState) {
		Bundle extras = getIntent().getExtras();
		String urn = null;
		if (extras != null) {
			bPost = extras.getBoolean("bPost");
			if (extras.getString("url") != null) url = extras.getString("url");
			urn = extras.getString("urn");
		}
		// A url extra takes precedence over a urn.
		if (url.equals("") && urn != null) {
			url = GetUrlFromUrn(this, urn);
		}
		return true;
	}

	@Override
	protected boolean BuildActivityAfterViewsCreated() {
		if (url.equals("")) {
			Toast.makeText(this, EPLocal.GetString(127), Toast.LENGTH_LONG).show();
			finish();
			return false;
		}
		// Anything not http is taken as a local path; a missing file ends in the failure toast.
		if (!EPUtility.IsHTTP(url)) {
			// A local document needs no download.
			localPath = url;
			PdfReady(new File(localPath).exists());
			return true;
		}
		localPath = GetLocalPdfPath(this, url);
		// A file already downloaded for this address is shown again without fetching it.
		if (new File(localPath).exists()) {
			PdfReady(true);
		}
		else {
			CreateProgressBar();
			// PdfReady runs from onPostExecute, on the UI thread.
			new DownloadTask().execute();
		}
		return true;
	}

	/**
	 * Called on the UI thread once the document is local (or could not be fetched).
	 */
	protected void PdfReady(boolean success) {
		if (!success) {
			Toast.makeText(this, EPLocal.GetString(27) + "!", Toast.LENGTH_LONG).show();
			finish();
			return;
		}
		if (!NorbeRaLaunchFactory.IsPdfCapable(this)) {
			// The store dialog belongs to this screen, which stays open behind it.
			NorbeRaLaunchFactory.LaunchMarketplace(this, "Adobe Reader", "com.adobe.reader");
			return;
		}
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setDataAndType(Uri.fromFile(new File(localPath)), "application/pdf");
		// Lets the viewer app read the file URI handed to it.
		intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
		try {
			startActivity(intent);
		}
		catch (ActivityNotFoundException e) {
			if (ApplicationData.EP_DEBUG) Log.e("PdfActivity", "No viewer: " + e.getLocalizedMessage());
		}
		// The screen finishes even when no viewer took the intent; that case is only logged.
		setResult(NorbeRaActivity.EP_RESULT_NORMAL);
		finish();
	}

	private class DownloadTask extends AsyncTask<Void, Void, Boolean> {
		@Override
		protected Boolean doInBackground(Void... params) {
			return DownloadPdf(PdfActivity.this, url, localPath, bPost);
		}

		@Override
		protected void onPostExecute(Boolean success) {
			DismissProgressBar();
			PdfReady(success);
		}
	}

	/**
	 * The document's http address, from a "pdf" URN: "urn:norbera:all:pdf:id:<mediaid>" names a
	 * media row, any other value is the address or a local path itself.
	 */
	static String GetUrlFromUrn(Context context, String urn) {
		if (EPUtility.IsHTTP(urn)) {
			return urn;
		}
		String[] activityStr = new String[1];
		String[] typeStr = new String[1];
		ArrayList<String> valueList = new ArrayList<String>();
		// An empty result tells the caller there is no document.
		if (!EPUtility.ParseURNForTypeAndActivity(urn, activityStr, typeStr, valueList) || valueList.size() == 0) {
			return "";
		}
		if (typeStr[0].equals("id")) {
			MediaTable mediaTable = (MediaTable)ApplicationData.GetTable(context, "media");
			MediaData mediaData = new MediaData();
			if (mediaTable != null && mediaTable.GetTableData(valueList.get(0), mediaData)) {
				return mediaData.GetURL();
			}
			return "";
		}
		String value = valueList.get(0);
		// Relative names resolve to the app's local folder; absolute paths and addresses are kept
		// as they are.
		if (!EPUtility.IsHTTP(value) && !value.startsWith("/")) {
			value = ApplicationData.GetLocalPath(context, value);
		}
		return value;
	}

	/**
	 * Local file of a downloaded document: one file per address.
	 */
	static String GetLocalPdfPath(Context context, String url) {
		// Example: the same url always maps to "pdf_", its md5 and ".pdf", so repeated opens reuse
		// one file.
		return ApplicationData.GetLocalPath(context, "pdf_" + EPUtility.md5(url) + ".pdf");
	}

	/**
	 * Blocking download of url to path; with bPost the one-sign-on credentials are posted.
	 */
	static boolean DownloadPdf(Context context, String url, String path, boolean bPost) {
		NetworkFile networkFile = new NetworkFile();
		if (bPost) {
			String user = ApplicationData.GetUsername(context, ApplicationData.ONE_SIGN_ON_USERNAME_PASSWORD_IDENTIFIER);
			String pass = ApplicationData.GetPassword(context, ApplicationData.ONE_SIGN_ON_USERNAME_PASSWORD_IDENTIFIER);
			networkFile.SetAuthentication(user, pass, true);
		}
		int result = networkFile.ReadFileFromNetwork(url, path, context);
		if (result != 0) {
			// A partial file would otherwise count as downloaded on the next open.
			new File(path).delete();
			if (ApplicationData.EP_DEBUG) Log.e("PdfActivity", "Download failed (" + result + "): " + url);
			return false;
		}
		return true;
	}
}
