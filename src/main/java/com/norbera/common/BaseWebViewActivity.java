/*
 * Shows one WebView that loads a URL passed in the launching Intent's extras, optionally writing a
 * user name and password into the URL and answering HTTP auth challenges with them. onCreate
 * copies the extras into fields, and onStart then builds the WebView and the progress and error
 * dialogs, attaches a chrome client that drives the progress dialog and a view client that handles
 * auth, navigation, page completion and errors, and finally loads the URL. The url, user, pass,
 * userSet, lastHost and hostErrorCnt fields are shared by these callbacks, and the auth handler
 * can reset them. The back key, onPause and onStop cancel the dialogs.
 */
package com.norbera.common;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.webkit.HttpAuthHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.TableLayout;
import android.widget.Toast;

import java.net.MalformedURLException;
import java.net.URL;

public class BaseWebViewActivity extends Activity {
	/**
	 * Bound on repeated auth challenges from one host that are answered with the stored
	 * credentials before those credentials are dropped.
	 */
	private static final int URL_HOST_REQUEST_LIMIT = 100;

	private int webViewId;
	private int splashViewId;

	private ProgressDialog progressBar = null;
	private AlertDialog alertDialog = null;
	private ImageView splash = null;
	private WebView webview = null;

	private boolean zoomOn;
	private int zoomOut;
	/**
	 * The URL actually loaded, which may carry credentials; origUrl keeps the extra as passed in
	 * so the auth handler can restore it.
	 */
	private String url;
	private String origUrl;
	/**
	 * Parsed once in onStart from url and used only to compare hosts in shouldOverrideUrlLoading;
	 * it stays null when url does not parse.
	 */
	private URL urlObj = null;
	
	//User dialog variables
	private AlertDialog usernameDialog = null;

	private boolean splashOn = false;
	private boolean progHoriz = false;

	/**
	 * Set only when both user and pass are non-empty; it gates every reuse of the credentials.
	 */
	private boolean userSet = false;
	private String user = "";
	private String pass = "";
	private String lastHost = "";
	/**
	 * Counts challenges whose host equals the previous challenge's host; it is reset only once the
	 * limit is passed.
	 */
	private int hostErrorCnt = 0;
	private boolean authLogOn = false;
	
	/**
	 * Updates the UI to display the base URL.
	 */
	public void ReloadBaseURL() {
		// Clearing first makes the WebView's back/forward list start again from the base URL.
		webview.clearHistory();
		webview.loadUrl(url);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back always ends the activity with RESULT_OK after cancelling any progress dialog; no
		// other key is acted on here.
		if(keyCode == KeyEvent.KEYCODE_BACK) {
			if (progressBar != null)
				progressBar.cancel();

			if(ApplicationData.EP_DEBUG)
				Log.i("BaseWebViewActivity",	"KEYCODE_BACK");
			setResult(RESULT_OK);
			finish();
		}
		return false;
	}

	String AddAuthToURL(String url) {
		String urlFinal = "";

		if (url.contains("http://")) {
			urlFinal = url.replace("http://", "http://" + user + ":" + pass + "@");
		} else if (url.contains("https://")) {
			urlFinal = url.replace("https://", "https://" + user + ":" + pass + "@");
		} else
			urlFinal = "http://" + user + ":" + pass + "@" + url;

		return urlFinal;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (ApplicationData.EP_DEBUG)
			Log.d("BaseWebViewActivity", "onCreate");

		// Window features must be requested before any content view is set, which happens only at
		// the end of onStart.
		getWindow().requestFeature(Window.FEATURE_PROGRESS);
		getWindow().setFeatureInt(Window.FEATURE_PROGRESS,
				Window.PROGRESS_VISIBILITY_ON);

		requestWindowFeature(Window.FEATURE_NO_TITLE);

		// Extract the extras data bundle
		Bundle extras = getIntent().getExtras();
		// Without extras every field keeps its default and url stays null.
		if (extras != null) {
			splashOn = extras.getBoolean("splashOn");
			zoomOn = extras.getBoolean("zoomOn");
			progHoriz = extras.getBoolean("progHoriz");
			zoomOut = extras.getInt("zoomOut");
			origUrl = extras.getString("url");
			url = origUrl;
			// A missing "user" extra disables credentials; otherwise the URL is rewritten with
			// them at once.
			if (extras.getString("user") == null) {
				user = "";
				pass = "";
			} else {
				user = extras.getString("user");
				pass = extras.getString("pass");
				url = AddAuthToURL(url);
				if (authLogOn && ApplicationData.EP_DEBUG)
					Log.i("BaseWebViewActivity", "Auth url: " + url);
			}
			// Both values must be non-empty, so a user without a password leaves userSet false
			// even though url already carries them.
			if (!user.equals("") && !pass.equals("")) {
				if (ApplicationData.EP_DEBUG)
					Log.i("BaseWebViewActivity", "user/pass set");
				userSet = true;

			} else if (ApplicationData.EP_DEBUG)
				Log.i("BaseWebViewActivity", "user/pass not set");

			if (url.length() == 0)
				if (ApplicationData.EP_DEBUG)
					Log.d("BaseWebViewActivity", "invalid url");

			if (ApplicationData.EP_DEBUG)
				Log.d("BaseWebViewActivity", "webViewId: " + webViewId);
		} else {
			if (ApplicationData.EP_DEBUG)
				Log.e("BaseWebViewActivity", "no extras");
		}
	}

	@Override
	public void onStart() {
		if (ApplicationData.EP_DEBUG)
			Log.i("BaseWebViewActivity", "onStart");
		super.onStart();
        
		try {
			// Parsed only once per instance, so later changes to url by the auth handler do not
			// change the host used for comparison.
			if( urlObj == null)
				urlObj = new URL(url);
		} catch (MalformedURLException e) {
			e.printStackTrace();
		}

		if (splash == null) {
			splash = (ImageView) findViewById(splashViewId);
			if ((splash == null) && ApplicationData.EP_DEBUG)
				Log.d("BaseWebViewActivity", "unable to find splashViewId");
		}

		if (webview == null) {
			webview = new WebView(this);
			webview.setLayoutParams(new TableLayout.LayoutParams(
					LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));
		}

		if( userSet) {
		}

		// onPause and onStop null the progress dialog, so it is rebuilt here on each start, while
		// the WebView is kept.
		if (progressBar == null) {
			if (ApplicationData.EP_DEBUG)
				Log.d("BaseWebViewActivity", "Create ProgressDialog");
			progressBar = new ProgressDialog(this);
		}
		progressBar.setCancelable(true);
		progressBar.setMessage("Loading...");
		if (progHoriz)
			progressBar.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
		else
			progressBar.setProgressStyle(ProgressDialog.STYLE_SPINNER);

		progressBar.setProgress(0);
		progressBar.setMax(100);

		if (ApplicationData.EP_DEBUG)
			Log.d("BaseWebViewActivity", "Create AlertDialog");

		// A new error dialog replaces the previous one on every start.
		alertDialog = new AlertDialog.Builder(this).create();

		if (ApplicationData.EP_DEBUG)
			Log.d("BaseWebViewActivity", "Configure webview");
		try {
			if (webview == null)
				if (ApplicationData.EP_DEBUG)
					Log.e("BaseWebViewActivity",
							"BaseWebViewActivity:(214) webview == null");

			webview.getSettings().setJavaScriptEnabled(true);
			webview.getSettings().setBuiltInZoomControls(zoomOn);
			// A positive zoomOut forces zoom controls on whatever zoomOn says, and sets the
			// initial scale in percent.
			if (zoomOut > 0) {
				webview.getSettings().setBuiltInZoomControls(true);
				webview.getSettings().setUseWideViewPort(true);
				webview.setInitialScale(zoomOut);
			}
			webview.setVerticalScrollBarEnabled(true);
			webview.setHorizontalScrollBarEnabled(true);
			webview.setScrollBarStyle(View.SCROLLBARS_OUTSIDE_OVERLAY);

            

			if (ApplicationData.EP_DEBUG)
				Log.d("BaseWebViewActivity", "setWebChromeClient");
			webview.setWebChromeClient(new WebChromeClient() {
				public void onProgressChanged(WebView view, int progress) {
					if (ApplicationData.EP_DEBUG)
						Log.i("BaseWebViewActivity", "onProgressChanged: "
								+ progress);
					// Below 100 the dialog is shown and updated; at 100 it is hidden rather than
					// dismissed so it can show again for the next page.
					if (progress < 100) {
						if (progressBar != null) {
							progressBar.show();
							progressBar.setProgress(progress);
						}
					} else if (progress == 100) {                               
						if (progressBar != null)
							progressBar.hide();
					}
				}
			});

			if (ApplicationData.EP_DEBUG)
				Log.d("BaseWebViewActivity", "setWebViewClient");

			final Activity activity = BaseWebViewActivity.this;
			webview.setWebViewClient(new WebViewClient() {
				public void onReceivedHttpAuthRequest(WebView view,	HttpAuthHandler handler,
						String host, String realm) {
					// With credentials set, challenges are answered with them until hostErrorCnt
					// passes the limit; when every challenge comes from one host, the first 102
					// are answered (the count reaches 101) and the 103rd clears the credentials,
					// restores origUrl, resets the count and cancels.
					if( userSet 
						&& !user.equals("")) {
						if( hostErrorCnt > URL_HOST_REQUEST_LIMIT) {
							if( usernameDialog == null) {
								CreateUsernameDialog(view.getContext());
							}
							url = origUrl;
							userSet = false;
							user = "";
							pass = "";
							usernameDialog.show();
							hostErrorCnt = 0;
							if( ApplicationData.EP_DEBUG)
								Log.i("BaseWebViewActivity",
									    "onReceivedHttpAuthRequest(cancel lasthost = host)");
							lastHost = "";
							handler.cancel();
						} else {
							if (lastHost.equals(host)) {
								hostErrorCnt++;
								if (ApplicationData.EP_DEBUG)
									Log.i("BaseWebViewActivity",
											"onReceivedHttpAuthRequest(lasthost = host):" +
											hostErrorCnt);
								handler.proceed(user, pass);
							} else {
								if (ApplicationData.EP_DEBUG)
									Log.i("BaseWebViewActivity","onReceivedHttpAuthRequest(use existing cred. " +
										user + "): " +
										host + realm);
								handler.proceed(user, pass);
							}
						}
						lastHost = host;
					} else {
						// Without stored credentials the current load is stopped and the challenge
						// cancelled.
						webview.stopLoading();
						CreateUsernameDialog(view.getContext());
						ShowUsernameDialog();
						handler.cancel();
					}
				}
				
				// Every navigation is loaded in this same WebView and the method returns true; the
				// parameter url shadows the field, which stays unchanged.
				public boolean shouldOverrideUrlLoading(WebView view, String url) {
					String val = url;
					// The credentials go only to the host of the page they were given for.
					if (userSet && !url.contains("@") && (urlObj != null)
							&& urlObj.getHost().equals(Uri.parse(url).getHost())){
						val = AddAuthToURL(url);
					}
					if (authLogOn && ApplicationData.EP_DEBUG)
						Log.i("BaseWebViewActivity", "shouldOverrideUrlLoading: " + val);
					view.loadUrl(val);
					return true;
				}
				
				@Override
				public void onPageFinished(WebView view, String url) {
					if( authLogOn && ApplicationData.EP_DEBUG)
						Log.i("BaseWebViewActivity", "Finished loading URL: " + url);
					// The web view hidden behind the splash shows once its page has loaded.
					if (splashOn) {
						view.setVisibility(View.VISIBLE);
						if (splash != null)
							splash.setVisibility(View.GONE);
					}
				}

				// Each load error shows a toast, fills the dialog built in onStart with the
				// description and shows it, then shows a second toast; the dialog's button only
				// closes it.
				public void onReceivedError(WebView view, int errorCode,
						String description, String failingUrl) {
					if (ApplicationData.EP_DEBUG)
						Log.e("BaseWebViewActivity", "onReceivedError: " + description);

					Toast.makeText(activity, EPLocal.GetString(41) + ": " + description, Toast.LENGTH_SHORT).show();

					alertDialog.setTitle(EPLocal.GetString(41));
					alertDialog.setMessage(description);
					alertDialog.setButton(EPLocal.GetString(82), new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							return;
						}
					});
					alertDialog.show();

					Toast.makeText(BaseWebViewActivity.this,
							EPLocal.GetString(27)+"!" + description,
							Toast.LENGTH_SHORT).show();
				}
			});

			if (authLogOn && ApplicationData.EP_DEBUG)
				Log.d("BaseWebViewActivity", "load url: " + url);
			
			// The URL is loaded only after both clients are attached, so the first page's
			// progress, auth and errors pass through them.
			webview.loadUrl(url);

			// With the splash on, the WebView stays invisible until onPageFinished; otherwise the
			// splash is hidden at once.
			if (this.splashOn) {
				webview.setVisibility(View.INVISIBLE);
			} else {
				webview.setVisibility(View.VISIBLE);
				splash.setVisibility(View.GONE);
			}
		}

		catch (OutOfMemoryError e) {
			if (ApplicationData.EP_DEBUG)
				Log.e("BaseWebViewActivity", "OutOfMemoryError");
			e.printStackTrace();
		} catch (Exception e) {
			if (ApplicationData.EP_DEBUG)
				Log.e("BaseWebViewActivity", "Exception");
			e.printStackTrace();
		}

		setContentView(webview);
	}

	@Override
	public void onResume() {
		super.onResume();
		if (ApplicationData.EP_DEBUG)
			Log.i("BaseWebViewActivity", "onResume");
	}

	public void onRestart() {
		super.onRestart();
		if (ApplicationData.EP_DEBUG)
			Log.i("BaseWebViewActivity", "onRestart");
	}

	@Override
	public void onStop() {
		super.onStop();

		if (ApplicationData.EP_DEBUG)
			Log.i("BaseWebViewActivity", "onStop");

		if (ApplicationData.EP_DEBUG)
			Log.i("BaseWebViewActivity", "onPause");

		// Cancelling and nulling both dialogs makes onStart build a fresh progress dialog; onPause
		// does the same, so here they are usually already null.
		if (progressBar != null) {
			progressBar.cancel();
			progressBar = null;
		}
		if (usernameDialog != null) {
			usernameDialog.cancel();
			usernameDialog = null;
		}

	}

	public void onDestroy() {
		super.onDestroy();
		if (ApplicationData.EP_DEBUG)
			Log.i("BaseWebViewActivity", "onDestroy");
	}

	public void onPause() {
		super.onPause();
		if (ApplicationData.EP_DEBUG)
			Log.i("BaseWebViewActivity", "onPause");

		if (progressBar != null) {
			progressBar.cancel();
			progressBar = null;
		}
		if (usernameDialog != null) {
			usernameDialog.cancel();
			usernameDialog = null;
		}
	}
	
	/**
	 * usernameDialog must already be set before this is called.
	 */
	void ShowUsernameDialog() {
		FillUsernameInDialog();
		usernameDialog.show();		
	}

	void CreateUsernameDialog(Context context) {
		if( ApplicationData.EP_DEBUG)
			Log.i("BaseWebViewActivity","LayoutInflator: R.layout.username_dialog");
	}
	
	public void FillUsernameInDialog() {
		if(ApplicationData.EP_DEBUG)
			Log.i("BaseWebViewActivity", "onReceivedHttpAuthRequest(launch cred. dialog): " );
	}	
	
	
	public void authenticate(String url, String user, String pass) {
		if (ApplicationData.EP_DEBUG)
			Log.e("BaseWebViewActivity", "authenticate, not implemented");
	}
	
	public void onConfigurationChanged(Configuration newConfig) {
		if(ApplicationData.EP_DEBUG)
			Log.i("BaseWebViewActivity", "onConfigurationChanged");
		super.onConfigurationChanged(newConfig);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Any result code other than 10 ends this activity with result 2; a result of 10 keeps it
		// open.
		if( resultCode != 10) {
			this.setResult(2, null);
			if( ApplicationData.EP_DEBUG)Log.d("BaseWebViewActivity", "RequestCode="+requestCode+" Notes text: "+data);
			this.finish();
		}
	}
}
