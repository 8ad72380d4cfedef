/*
 * Feeds a list view from two parallel lists, a name and an icon source per row, and builds each
 * row in code as a horizontal layout holding a 32dp icon and a weighted text label. getView
 * recycles rows through a holder kept in the view's tag, clears the old icon, then hands any
 * non-empty icon source to DefinesImageView with this adapter as its download handler. When a
 * download finishes, DownloadLibraryUpdate posts notifyDataSetChanged to the main thread so every
 * visible row is rebuilt. The progress and error callbacks do nothing, so a failed icon leaves its
 * row blank.
 */
package com.norbera.common;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;

/**
 * Rows of the "More" list: an icon and a name each. An icon is "" (none), an asset path
 * ("images/<img>_sta_b.png") or an http URL taken from the image library; a URL not yet
 * downloaded is queued and the list is refreshed when it arrives.
 */
public class CustomDownloadIconTextAdapter extends BaseAdapter implements DownloadLibraryHandler
{
	/**
	 * nameList alone drives getCount, so iconUrlList must hold at least as many entries, since
	 * getView reads it at the same position.
	 */
	private ArrayList<String> nameList = null;
	private ArrayList<String> iconUrlList = null;
	/**
	 * Bound to the main looper so that download callbacks arriving on other threads can still
	 * refresh the list on the thread that owns its views.
	 */
	private Handler uiHandler = new Handler(Looper.getMainLooper());

	public CustomDownloadIconTextAdapter(ArrayList<String> nameList, ArrayList<String> iconUrlList)
	{
		this.nameList = nameList;
		this.iconUrlList = iconUrlList;
	}

	@Override
	public int getCount()
	{
		return nameList.size();
	}

	@Override
	public Object getItem(int position)
	{
		return nameList.get(position);
	}

	@Override
	public long getItemId(int position)
	{
		return position;
	}

	/**
	 * Holder for a row's two child views, stored as the row's tag so a recycled row reuses them
	 * instead of building new views.
	 */
	private static class RowViews
	{
		ImageView iconIv;
		TextView nameTv;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		Context context = parent.getContext();
		RowViews row;

		if(convertView == null)
		{
			int padding = EPUtility.DP(8);

			LinearLayout layout = new LinearLayout(context);
			layout.setOrientation(LinearLayout.HORIZONTAL);
			layout.setGravity(Gravity.CENTER_VERTICAL);
			layout.setPadding(padding, padding, padding, padding);
			layout.setMinimumHeight(EPUtility.DP(50));
			layout.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, AbsListView.LayoutParams.WRAP_CONTENT));

			row = new RowViews();
			row.iconIv = new ImageView(context);
			row.iconIv.setScaleType(ImageView.ScaleType.FIT_CENTER);
			LinearLayout.LayoutParams iconParams = new LinearLayout.LayoutParams(EPUtility.DP(32), EPUtility.DP(32));
			iconParams.rightMargin = EPUtility.DP(10);
			layout.addView(row.iconIv, iconParams);

			row.nameTv = new TextView(context);
			row.nameTv.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 18);
			// The foreground colour string is parsed once per new row; recycled rows keep the
			// colour they were built with.
			row.nameTv.setTextColor(Color.parseColor(ApplicationData.Get(context).EP_FOREGROUND_COLOR));
			layout.addView(row.nameTv, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));

			layout.setTag(row);
			convertView = layout;
		}
		else
		{
			row = (RowViews) convertView.getTag();
		}

		row.nameTv.setText(nameList.get(position));

		// Cleared first because a recycled row still shows the icon of its previous position; a
		// row whose icon source is "" then stays blank.
		row.iconIv.setImageDrawable(null);
		String url = iconUrlList.get(position);
		if(url.length() > 0)
			new DefinesImageView().BuildImageView(context, url, row.iconIv, true, 0, null, this, false);

		return convertView;
	}

	/**
	 * An icon arrived: redraw the rows (on the UI thread), which now find it local.
	 */
	@Override
	public void DownloadLibraryUpdate(Context context, String url)
	{
		// Posted rather than called directly because notifyDataSetChanged must run on the UI
		// thread.
		uiHandler.post(new Runnable()
		{
			@Override
			public void run()
			{
				notifyDataSetChanged();
			}
		});
	}

	@Override
	public void DownloadLibraryUpdatePercent(String url, int percent)
	{
	}

	@Override
	public void DownloadLibraryUpdateFailed(String url, boolean bNoSpace)
	{
	}

	@Override
	public void DownloadLibraryAuthenticationError(String url)
	{
	}

	@Override
	public void DownloadLibraryPermissionError(String url)
	{
	}
}
