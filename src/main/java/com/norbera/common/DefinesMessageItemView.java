/*
 * Builds an empty message row for other code to fill. A 50dp slot stacks a photo ImageView and a
 * hidden monogram TextView in one FrameLayout. Beside it, a column holds a header line (name,
 * unread badge, time) above the message text. Each child gets both a numeric id and a string tag,
 * so the filler can find it either way. All texts start empty, and the monogram and unread badge
 * start GONE. The name and message use the app's foreground colour, parsed when the row is built.
 */
package com.norbera.common;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Empty layout of one message/comment row: photo (or monogram), name, time stamp, text and unread
 * badge. NorbeRaViewFactory.FillMessageItemView fills it, finding each child by the ids (or the
 * tags) below.
 */
public class DefinesMessageItemView extends DefinesView
{
	/**
	 * The six ids are distinct so findViewById on the row returns the intended child; changing one
	 * means changing whatever looks it up.
	 */
	public static final int PHOTO_VIEW = 201;
	public static final int MONOGRAM_VIEW = 202;
	public static final int NAME_TEXT_VIEW = 203;
	public static final int TIME_TEXT_VIEW = 204;
	public static final int MESSAGE_TEXT_VIEW = 205;
	public static final int UNREAD_TEXT_VIEW = 206;

	public DefinesMessageItemView(Context context)
	{
		super(context);
		heightWrap = true;
	}

	@Override
	protected View CreateView(Context context)
	{
		int padding = EPUtility.DP(5);
		// Color.parseColor throws IllegalArgumentException on an unparsable string, so
		// EP_FOREGROUND_COLOR must hold a valid colour such as "#333333" before any row is built.
		int fgColor = Color.parseColor(ApplicationData.Get(context).EP_FOREGROUND_COLOR);

		LinearLayout layout = new LinearLayout(context);
		layout.setOrientation(LinearLayout.HORIZONTAL);
		layout.setPadding(padding, padding, padding, padding);

		// photo and monogram share one slot; the fill shows one of them
		FrameLayout photoLayout = new FrameLayout(context);
		ImageView photoIv = new ImageView(context);
		photoIv.setId(PHOTO_VIEW);
		photoIv.setTag("photo");
		photoIv.setScaleType(ImageView.ScaleType.CENTER_CROP);
		// Photo and monogram get identical 50x50 params, so whichever one is shown fills the same
		// square.
		photoLayout.addView(photoIv, new FrameLayout.LayoutParams(EPUtility.DP(50), EPUtility.DP(50)));

		TextView monogramTv = new TextView(context);
		monogramTv.setId(MONOGRAM_VIEW);
		monogramTv.setTag("monogram");
		monogramTv.setGravity(Gravity.CENTER);
		monogramTv.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 20);
		monogramTv.setTypeface(Typeface.DEFAULT_BOLD);
		monogramTv.setTextColor(Color.WHITE);
		monogramTv.setBackgroundColor(Color.GRAY);
		// GONE leaves the photo underneath visible; the filler makes the monogram visible when
		// there is no photo.
		monogramTv.setVisibility(View.GONE);
		photoLayout.addView(monogramTv, new FrameLayout.LayoutParams(EPUtility.DP(50), EPUtility.DP(50)));

		LinearLayout.LayoutParams photoParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		// The gap to the text column is twice the 5dp padding, i.e. 10dp.
		photoParams.rightMargin = padding * 2;
		layout.addView(photoLayout, photoParams);

		LinearLayout textLayout = new LinearLayout(context);
		textLayout.setOrientation(LinearLayout.VERTICAL);

		LinearLayout headLayout = new LinearLayout(context);
		headLayout.setOrientation(LinearLayout.HORIZONTAL);
		headLayout.setGravity(Gravity.CENTER_VERTICAL);

		TextView nameTv = new TextView(context);
		nameTv.setId(NAME_TEXT_VIEW);
		nameTv.setTag("name");
		nameTv.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
		nameTv.setTypeface(Typeface.DEFAULT_BOLD);
		nameTv.setTextColor(fgColor);
		nameTv.setSingleLine();
		// Zero width with weight 1 gives the name all the space left after the badge and time, so
		// a long single-line name is cut rather than pushing the time off the row.
		headLayout.addView(nameTv, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));

		TextView unreadTv = new TextView(context);
		unreadTv.setId(UNREAD_TEXT_VIEW);
		unreadTv.setTag("unread");
		unreadTv.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12);
		unreadTv.setTextColor(Color.WHITE);
		unreadTv.setBackgroundColor(Color.RED);
		unreadTv.setPadding(padding, 0, padding, 0);
		// While hidden, GONE takes no width, so the name stretches over the badge's space.
		unreadTv.setVisibility(View.GONE);
		headLayout.addView(unreadTv);

		TextView timeTv = new TextView(context);
		timeTv.setId(TIME_TEXT_VIEW);
		timeTv.setTag("time");
		timeTv.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12);
		timeTv.setTextColor(Color.GRAY);
		timeTv.setPadding(padding, 0, 0, 0);
		headLayout.addView(timeTv);

		// The header must match the column's width, or the name's weight would have no spare space
		// to take.
		textLayout.addView(headLayout, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));

		TextView messageTv = new TextView(context);
		messageTv.setId(MESSAGE_TEXT_VIEW);
		messageTv.setTag("message");
		messageTv.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
		messageTv.setTextColor(fgColor);
		textLayout.addView(messageTv, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));

		// Zero width with weight 1 makes the text column fill the row width left after the photo
		// and its margin.
		layout.addView(textLayout, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));

		return layout;
	}
}
