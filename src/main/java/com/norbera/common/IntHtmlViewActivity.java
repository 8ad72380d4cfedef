/*
 * Shows one row of a media table in a WebView and lets the user page through a list of related row
 * ids. BeforeActivityCreated reads the extras and loads the row into mediaData. SetHandler builds
 * the header and the web frame, and BuildActivityAfterViewsCreated adds two stacked WebViews and
 * an optional back/next bar before loading the first page. LoadPage picks the page source, and
 * DoStringReplacements fills origStrings and replStrings, which LoadPage empties on each load.
 * Paging reloads mediaData, loads into whichever WebView is visible and refreshes the bar.
 */
package com.norbera.common;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import java.util.ArrayList;

import org.apache.commons.lang3.StringEscapeUtils;
import org.apache.commons.lang3.StringUtils;

/**
 * In-app HTML viewer for a media row (extras "table", "uid"): shows the "desc" template (## tokens
 * replaced) or the row's page, local when the download library holds it. "idList" gives
 * previous/next between associated articles. Two WebViews: a reload goes into the hidden one,
 * which is shown once loaded.
 */
public class IntHtmlViewActivity extends NorbeRaActivity
{
	/**
	 * Set in BeforeActivityCreated; WebViewOnClick passes it to LaunchURN.
	 */
	protected Activity thisActivity = null;
	/**
	 * "mediaext" also selects the journal library and the expiry check in LoadPage.
	 */
	protected String table = "media";
	/**
	 * Id of the row in mediaData; it changes only after a successful lookup, and the nav bar finds
	 * the current position by looking it up in idList.
	 */
	protected String uid = "";
	protected String title = "";
	/**
	 * When not empty it is loaded as the page instead of the row; MoveInList empties it unless it
	 * came from the intent.
	 */
	protected String desc = "";
	protected boolean bPost = false;
	/**
	 * Row ids to page through; the nav bar exists only when this holds two or more.
	 */
	protected ArrayList<String> idList = null;
	protected MediaData mediaData = new MediaData();
	protected WebView webView1 = null;
	protected WebView webView2 = null;
	/**
	 * Parallel token lists: the string at index i of origStrings is replaced by the one at index i
	 * of replStrings.
	 */
	protected ArrayList<String> origStrings = new ArrayList<String>();
	protected ArrayList<String> replStrings = new ArrayList<String>();

	protected DefinesBasicView webFrame = null;
	protected LinearLayout navBar = null;
	/**
	 * Keeps an intent-given template in use for every row reached by paging.
	 */
	private boolean bDescFromIntent = false;

	@Override
	protected boolean HasHandler()
	{
		return true;
	}

	@Override
	@SuppressWarnings("unchecked")
	protected boolean BeforeActivityCreated(Bundle savedInstanceState)
	{
		thisActivity = this;
		Bundle extras = getIntent().getExtras();
		if (extras != null) {
			if (extras.getString("table") != null)
				table = extras.getString("table");
			if (extras.getString("uid") != null)
				uid = extras.getString("uid");
			if (extras.getString("title") != null)
				title = extras.getString("title");
			if (extras.getString("desc") != null) {
				desc = extras.getString("desc");
				bDescFromIntent = true;
			}
			bPost = extras.getBoolean("bPost");
			// The type check guards the cast; any other value leaves idList null, so there is no
			// nav bar.
			if (extras.getSerializable("idList") instanceof ArrayList)
				idList = (ArrayList<String>) extras.getSerializable("idList");
		}
		// A missing row makes this step return false.
		return LoadMediaData(uid);
	}

	/** Reads row id of table into mediaData. */
	protected boolean LoadMediaData(String id)
	{
		MediaTable mediaTable = (MediaTable) ApplicationData.GetTable(this, table);
		if (mediaTable == null || !mediaTable.GetTableData(id, mediaData)) {
			if (ApplicationData.EP_DEBUG)
				Log.e("IntHtmlViewActivity", "No row " + id + " in table " + table);
			return false;
		}
		// Set only on success, so a failed move keeps the current row and its place in idList.
		uid = id;
		return true;
	}

	@Override
	protected DefinesView SetHandler(DefinesView definesView)
	{
		DefinesLinearView verLayout = new DefinesLinearView(this, false);
		resultsHeaderView = new DefinesTitleButtonHeaderView(this, this, IsRoot());
		// A title from the intent wins over the row's name.
		resultsHeaderView.SetTitle(title.length() > 0 ? title : mediaData.GetName());
		verLayout.AddDefinesView(resultsHeaderView, this);

		// The frame given by the caller is used when it has the right type, otherwise a new one is
		// made; its view is later cast to FrameLayout.
		if (definesView instanceof DefinesBasicView)
			webFrame = (DefinesBasicView) definesView;
		else
			webFrame = new DefinesBasicView(this);
		webFrame.SetHandler(this);
		verLayout.AddDefinesView(webFrame, this);
		return verLayout;
	}

	@Override
	public boolean BuildActivityAfterViewsCreated()
	{
		if (webFrame == null) {
			// Builds the layout here when SetHandler has not been run yet.
			setContentView(SetHandler(null).BuildView(this));
		}
		View frameView = webFrame.GetView();
		// Zero height with weight 1 lets the frame take the space left under the header and above
		// the nav bar.
		frameView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1.0f));

		webView1 = CreateWebView();
		webView2 = CreateWebView();
		// Only webView1 is shown at first.
		webView2.setVisibility(View.GONE);
		FrameLayout frame = (FrameLayout) frameView;
		frame.addView(webView1, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
		frame.addView(webView2, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));

		// The bar is added to the frame's parent after the frame, so it sits below it.
		if (idList != null && idList.size() > 1 && frameView.getParent() instanceof ViewGroup) {
			navBar = CreateNavBar();
			((ViewGroup) frameView.getParent()).addView(navBar);
			UpdateNavBar();
		}
		return LoadPage(webView1);
	}

	private WebView CreateWebView()
	{
		WebView webView = new WebView(this);
		webView.getSettings().setJavaScriptEnabled(true);
		webView.getSettings().setBuiltInZoomControls(true);
		webView.getSettings().setAllowFileAccess(true);
		webView.setBackgroundColor(Color.TRANSPARENT);
		webView.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// Returning true stops the WebView from loading a urn link itself.
				return WebViewOnClick(view, url);
			}

			@Override
			public void onPageFinished(WebView view, String url) {
				// A page loaded in the hidden view replaces the shown one.
				if (view.getVisibility() != View.VISIBLE) {
					WebView other = (view == webView1) ? webView2 : webView1;
					view.setVisibility(View.VISIBLE);
					if (other != null)
						other.setVisibility(View.GONE);
				}
			}
		});
		return webView;
	}

	/** Loads the current row into webView. */
	protected boolean LoadPage(WebView webView)
	{
		// Without this the token lists would grow with every page loaded.
		origStrings.clear();
		replStrings.clear();
		// Sources in order: the template, an expiry notice for articles, the row's description
		// when it has no URL, then the URL.
		if (desc != null && desc.length() > 0) {
			String html = DoStringReplacements(desc, true);
			webView.loadDataWithBaseURL(ApplicationData.GetDefine(this, "ROOT_DOMAIN"), html, "text/html", "utf-8", null);
			return true;
		}

		// The row name is HTML-escaped because it is placed in markup.
		if (table.equals("mediaext") && !IsAuthorized()) {
			String html = "<html><body><h3>" + StringEscapeUtils.escapeHtml4(mediaData.GetName()) + "</h3>"
					+ "<p>Access to this article has expired.</p></body></html>";
			webView.loadDataWithBaseURL("file:///android_asset/", html, "text/html", "utf-8", null);
			return true;
		}

		// Tokens are replaced first, so the library is searched by the final URL.
		String url = SubstituteUrl(mediaData.GetURL());
		if (url.length() == 0) {
			String html = mediaData.GetDesc();
			webView.loadDataWithBaseURL(ApplicationData.GetDefine(this, "ROOT_DOMAIN"), DoStringReplacements(html, true), "text/html", "utf-8", null);
			return true;
		}

		DownloadLibrary library = table.equals("mediaext") ? ApplicationData.Get(this).GetJournalLibrary(this)
				: ApplicationData.Get(this).GetDownloadLibrary(this);
		DownloadLibraryItem item = (library != null) ? library.GetItem(url) : null;
		if (item != null && item.GetLocal()) {
			webView.loadUrl("file://" + item.GetFilePath());
		} else {
			// A "cache/html" page that the library does not know yet is added to it, while this
			// view loads it from the network.
			if (library != null && item == null && mediaData.GetType().equals("cache/html"))
				library.AddItem(url);
			webView.loadUrl(url);
		}
		return true;
	}

	/** Articles ("mediaext") can be read while the conference date is not past the row's stop date. */
	protected boolean IsAuthorized()
	{
		String expireDate = mediaData.GetStop();
		String currDate = EPTime.GetDateTime(this, EPTime.LOC_CONF, EPTime.FORMAT_YYYY_MM_DD);
		// An empty stop date always denies access.
		return expireDate.length() > 0 && EPUtility.CompareDate2(currDate, expireDate) <= 0;
	}

	private String SubstituteUrl(String url)
	{
		if (url == null)
			return "";
		String confid = ApplicationData.GetCurrentConfid(this);
		String user = ApplicationData.GetUsername(this, ApplicationData.ONE_SIGN_ON_USERNAME_PASSWORD_IDENTIFIER);
		// Three spellings of each token; replaceEach does all the replacing in one pass, so a
		// replaced value that contains a token is not replaced again.
		String[] orig = { "##CONFID##", "++CONFID++", "  CONFID  ", "##USERNAME##", "++USERNAME++", "  USERNAME  " };
		String[] repl = { confid, confid, confid, user, user, user };
		return StringUtils.replaceEach(url, orig, repl);
	}

	/**
	 * Adds this screen's tokens to origStrings/replStrings; replaces them in str only when
	 * doReplace (subclasses add their own tokens first and replace once).
	 */
	protected String DoStringReplacements(String str, boolean doReplace)
	{
		Context context = this;
		origStrings.add("##DEVICE_WIDTH##");
		replStrings.add("device-width");
		origStrings.add("##EP_USERPROFILE_POWERED_BY##");
		replStrings.add(ApplicationData.GetDefine(context, "EP_USERPROFILE_POWERED_BY"));
		origStrings.add("##JQUERY_PATH##");
		replStrings.add("file:///android_asset/jquery/");
		origStrings.add("##IMAGES_PATH##");
		replStrings.add("file:///android_asset/images/");
		origStrings.add("##WWW_PATH##");
		replStrings.add("file:///android_asset/html/");
		origStrings.add("##ROOT_DOMAIN##");
		replStrings.add(ApplicationData.GetDefine(context, "ROOT_DOMAIN"));
		origStrings.add("##CONFID##");
		replStrings.add(ApplicationData.GetCurrentConfid(context));
		origStrings.add("##TITLE##");
		// The title is escaped because it goes into HTML, but the URL is not.
		replStrings.add(StringEscapeUtils.escapeHtml4(mediaData.GetName()));
		origStrings.add("##URL##");
		replStrings.add(SubstituteUrl(mediaData.GetURL()));

		// Each add above is paired, so both arrays have the same length, as replaceEach needs.
		if (doReplace) {
			String[] origArr = origStrings.toArray(new String[0]);
			String[] replArr = replStrings.toArray(new String[0]);
			str = StringUtils.replaceEach(str, origArr, replArr);
		}
		return str;
	}

	/** Link taps: URNs open app screens; other links load in place. */
	public boolean WebViewOnClick(WebView view, String url)
	{
		if (url.startsWith("urn:")) {
			NorbeRaLaunchFactory.LaunchURN(thisActivity, url);
			return true;
		}
		return false;
	}

	private LinearLayout CreateNavBar()
	{
		LinearLayout bar = new LinearLayout(this);
		bar.setOrientation(LinearLayout.HORIZONTAL);
		bar.setGravity(Gravity.CENTER);
		bar.setBackgroundColor(ApplicationData.Get(this).BANNER_COLOR);
		Button back = new Button(this);
		back.setText("<");
		// The tags let onClick tell these buttons from others that reach the base class.
		back.setTag("int:back");
		back.setOnClickListener(this);
		Button next = new Button(this);
		next.setText(">");
		next.setTag("int:next");
		next.setOnClickListener(this);
		// Zero width with equal weights gives each button half the bar.
		bar.addView(back, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1.0f));
		bar.addView(next, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1.0f));
		return bar;
	}

	private void UpdateNavBar()
	{
		if (navBar == null)
			return;
		// Example: with three ids and uid at index 2, back is enabled and next is not; an id that
		// is not in the list gives -1, and both buttons are disabled.
		int pos = idList.indexOf(uid);
		navBar.getChildAt(0).setEnabled(pos > 0);
		navBar.getChildAt(1).setEnabled(pos >= 0 && pos < idList.size() - 1);
	}

	/** Shows the associated article offset places away in idList. */
	protected void MoveInList(int offset)
	{
		// Example: at index 0 an offset of -1 gives -1, so nothing changes.
		int pos = idList.indexOf(uid) + offset;
		if (pos < 0 || pos >= idList.size())
			return;
		if (LoadMediaData(idList.get(pos))) {
			// Empties a row template so the next row shows its own page.
			if (!bDescFromIntent)
				desc = "";
			if (title.length() == 0)
				resultsHeaderView.SetTitle(mediaData.GetName());
			// Reloads into the visible view; onPageFinished swaps views only when the load went
			// into a hidden one.
			LoadPage(webView1.getVisibility() == View.VISIBLE ? webView1 : webView2);
			UpdateNavBar();
		}
	}

	@Override
	public void onClick(View v)
	{
		if ("int:back".equals(v.getTag())) {
			MoveInList(-1);
			return;
		}
		if ("int:next".equals(v.getTag())) {
			MoveInList(1);
			return;
		}
		// Other tags go to the base class.
		super.onClick(v);
	}

	/**
	 * Empty, so this screen does nothing for this call.
	 */
	@Override
	public void CallDidYouKnow(Context context, int index)
	{
	}
}
