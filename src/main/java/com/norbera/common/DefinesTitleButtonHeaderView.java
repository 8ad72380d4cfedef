/*
 * Builds a fixed-height RelativeLayout header on the banner colour: an optional back control on
 * the left, an image button on the right and a centred single-line title between them. Title and
 * right-button settings are kept in fields, so they may be set before or after CreateView.
 * ApplyRightButton hides the button while no tag is set. As a ManifestDownloadHandler it turns
 * download percentages into a horizontal bar along the bottom edge, and hides that bar when the
 * download finishes or fails. Both clickable controls share the caller's listener and carry
 * distinct tags.
 */
package com.norbera.common;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

/**
 * Title bar of the list and detail screens: centred title, a "HomeButton" on the left when the
 * screen is not a root tab, and a right button whose tag and drawable the screen sets. While
 * registered with the ManifestDownload it shows the content download progress.
 */
public class DefinesTitleButtonHeaderView extends DefinesView implements ManifestDownloadHandler
{
	public static final int BUTTON_RIGHT_1 = 1;

	private static final int HOME_BUTTON_VIEW = 301;
	private static final int RIGHT_BUTTON_VIEW = 302;

	private Activity activity = null;
	private View.OnClickListener listener = null;
	private boolean isRoot = true;
	private String title = "";
	private int headerHeight = 0;

	private String rightTag = "";
	private String rightImg = "";

	private TextView titleTv = null;
	private ImageButton rightButton = null;
	private ProgressBar progressBar = null;

	public DefinesTitleButtonHeaderView(Activity activity, View.OnClickListener listener, boolean isRoot)
	{
		super(activity);
		this.activity = activity;
		this.listener = listener;
		this.isRoot = isRoot;
		// fixed, so screens can place their popover under the header before it is built
		this.headerHeight = EPUtility.DP(44);
		// height is set so DefinesView.ApplyLayoutParams uses this fixed value instead of wrap or
		// match.
		height = headerHeight;
	}

	public void SetTitle(String title)
	{
		this.title = title;
		if(titleTv != null)
			titleTv.setText(title);
	}

	/**
	 * Height of the header in px.
	 */
	public int GetHeight()
	{
		return headerHeight;
	}

	/**
	 * Sets (or creates) the right button with its tag and drawable resource.
	 */
	public void SetButtonImg(Context context, String tag, String drawableName, int slot)
	{
		// Stored first, so a call made before BuildView is applied when CreateView calls
		// ApplyRightButton.
		rightTag = tag;
		rightImg = drawableName;
		if(rightButton != null)
			ApplyRightButton(context);
	}

	/**
	 * Changes only the image of a right button that was set before; without one it does nothing.
	 */
	public void SetImg(Context context, String drawableName, int slot)
	{
		if(rightTag.length() == 0)
			return;
		rightImg = drawableName;
		if(rightButton != null)
			ApplyRightButton(context);
	}

	private void ApplyRightButton(Context context)
	{
		// Precondition: rightButton is non-null; both callers check it or have just created it. An
		// empty tag hides the button, leaving only the title on that side.
		if(rightTag.length() == 0)
		{
			rightButton.setVisibility(View.GONE);
			return;
		}
		rightButton.setTag(rightTag);
		rightButton.setImageResource(ApplicationData.GetDrawableResource(rightImg, context));
		rightButton.setVisibility(View.VISIBLE);
	}

	public void ClearProgressIndicator()
	{
		if(progressBar != null)
		{
			// post runs the change on the UI thread, since the manifest callbacks may arrive from
			// another thread; before CreateView the bar is null and the call does nothing.
			progressBar.post(new Runnable()
			{
				@Override
				public void run()
				{
					progressBar.setVisibility(View.GONE);
				}
			});
		}
	}

	/**
	 * Progress comes from the download thread, so the bar is updated on the UI thread.
	 */
	private void ShowProgress(final int perc)
	{
		if(progressBar != null)
		{
			progressBar.post(new Runnable()
			{
				@Override
				public void run()
				{
					progressBar.setVisibility(View.VISIBLE);
					progressBar.setProgress(perc);
				}
			});
		}
	}

	@Override
	public ManifestAlertActionCode ManifestDownloadFinished(Context context, boolean success)
	{
		ClearProgressIndicator();
		// Hides the bar whether or not the download succeeded, and always asks for the restart
		// alert.
		return ManifestAlertActionCode.MANIFEST_RESTART_ALERT_MSG;
	}

	@Override
	public void ManifestDownloadUpdate(Context context, int perc)
	{
		ShowProgress(perc);
	}

	@Override
	public void ManifestAuxillaryFilesDownloaded()
	{
		ClearProgressIndicator();
	}

	@Override
	public void ManifestAuxillaryFilesDownloadFailed()
	{
		ClearProgressIndicator();
	}

	@Override
	public void ManifestAuxillaryPerc(int perc)
	{
		ShowProgress(perc);
	}

	@Override
	protected View CreateView(Context context)
	{
		int padding = EPUtility.DP(5);
		int buttonWidth = EPUtility.DP(50);

		RelativeLayout layout = new RelativeLayout(context);
		layout.setBackgroundColor(ApplicationData.Get(context).BANNER_COLOR);

		if(!isRoot)
		{
			TextView homeTv = new TextView(context);
			homeTv.setId(HOME_BUTTON_VIEW);
			homeTv.setTag("HomeButton");
			homeTv.setText("\u2039");
			homeTv.setTextColor(Color.WHITE);
			homeTv.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 30);
			homeTv.setGravity(Gravity.CENTER);
			// Shares the screen's listener with the right button; the tag "HomeButton" tells the
			// two apart.
			homeTv.setOnClickListener(listener);
			RelativeLayout.LayoutParams homeParams = new RelativeLayout.LayoutParams(buttonWidth, RelativeLayout.LayoutParams.MATCH_PARENT);
			homeParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
			homeParams.addRule(RelativeLayout.CENTER_VERTICAL);
			layout.addView(homeTv, homeParams);
		}

		rightButton = new ImageButton(context);
		rightButton.setId(RIGHT_BUTTON_VIEW);
		rightButton.setBackgroundColor(Color.TRANSPARENT);
		rightButton.setScaleType(ImageButton.ScaleType.CENTER_INSIDE);
		rightButton.setOnClickListener(listener);
		RelativeLayout.LayoutParams rightParams = new RelativeLayout.LayoutParams(buttonWidth, RelativeLayout.LayoutParams.MATCH_PARENT);
		rightParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		rightParams.addRule(RelativeLayout.CENTER_VERTICAL);
		layout.addView(rightButton, rightParams);
		// Applied right after creation, so a tag and image set before BuildView show up, or the
		// button is hidden when none was set.
		ApplyRightButton(context);

		titleTv = new TextView(context);
		titleTv.setText(title);
		titleTv.setTextColor(Color.WHITE);
		titleTv.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 18);
		titleTv.setTypeface(Typeface.DEFAULT_BOLD);
		titleTv.setGravity(Gravity.CENTER);
		titleTv.setSingleLine();
		titleTv.setEllipsize(TextUtils.TruncateAt.END);
		RelativeLayout.LayoutParams titleParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
		// Both margins are buttonWidth plus padding even without a home control, so the title
		// stays centred on the header and never runs under either button.
		titleParams.leftMargin = buttonWidth + padding;
		titleParams.rightMargin = buttonWidth + padding;
		layout.addView(titleTv, titleParams);

		// Max 100 lets percentages map straight onto progress; the bar starts hidden and only
		// ShowProgress makes it visible.
		progressBar = new ProgressBar(context, null, android.R.attr.progressBarStyleHorizontal);
		progressBar.setMax(100);
		progressBar.setVisibility(View.GONE);
		RelativeLayout.LayoutParams progressParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, EPUtility.DP(4));
		progressParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		layout.addView(progressBar, progressParams);

		return layout;
	}
}
