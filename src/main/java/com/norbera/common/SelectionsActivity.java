/*
 * Builds the filter menu of one table from a selections URN. BeforeActivityCreated splits the
 * URN's values into parallel header, field and icon lists, one list row per triple. Each row shows
 * its header and the table's current selector value for that field; a tap launches a selector URN
 * rebuilt from the same triple, and onResume refreshes the rows so a value changed there shows on
 * return. CreateRow builds these rows and is also used by the search overlay and share screens.
 */
package com.norbera.common;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;

/**
 * Filter menu of one table. The URN "urn:norbera:all:selections:<table>:Header|field|icon|..."
 * gives one row per (header, field, icon) triple; a tap opens the selector list for that field.
 */
public class SelectionsActivity extends NorbeRaTitledListActivity {

	private String url = "";
	private String tableName = "";
	private NorbeRaTable table = null;
	/**
	 * Parallel with fieldList and iconList: index i of each forms one triple, and all three always
	 * have the same size.
	 */
	private ArrayList<String> headerList = new ArrayList<String>();
	private ArrayList<String> fieldList = new ArrayList<String>();
	private ArrayList<String> iconList = new ArrayList<String>();

	@Override
	protected boolean BeforeActivityCreated(Bundle savedInstanceState) {
		Bundle extras = getIntent().getExtras();
		if (extras != null && extras.getString("url") != null) {
			url = extras.getString("url");
		}
		// The title falls back to a localized default when none is configured.
		ReadTitle(null, EPLocal.GetString(164));

		String[] activityStr = new String[1];
		String[] typeStr = new String[1];
		ArrayList<String> valueList = new ArrayList<String>();
		if (EPUtility.ParseURNForTypeAndActivity(url, activityStr, typeStr, valueList)) {
			tableName = typeStr[0];
			table = ApplicationData.GetTable(this, tableName);
			// The triples are joined with '|' inside the URN's value fields.
			ArrayList<String> items = new ArrayList<String>();
			for (String value : valueList) {
				// The -1 limit keeps trailing empty strings, so "Date|date|" still yields an empty
				// icon and the triples stay aligned.
				for (String item : value.split("\\|", -1)) {
					items.add(item);
				}
			}
			// Example: items [Day, date, ic, Room, location] give one row; the incomplete trailing
			// pair is dropped because idx + 2 must lie inside the list.
			for (int idx = 0; idx + 2 < items.size(); idx += 3) {
				headerList.add(items.get(idx));
				fieldList.add(items.get(idx + 1));
				iconList.add(items.get(idx + 2));
			}
		}
		return true;
	}

	@Override
	public void onResume() {
		super.onResume();
		// The selector screen may have changed a value shown in a row.
		GetListViewAdapter().notifyDataSetChanged();
	}

	@Override
	public int NumDefinesListViewItems() {
		return headerList.size();
	}

	@Override
	public View DefinesListViewItemView(View convertView, int position) {
		String value = "";
		// The table may not exist; rows then show only their headers.
		if (table != null) {
			value = table.GetSelectorValue(fieldList.get(position));
			if (!value.equals("")) {
				// Several values are stored joined with ';'.
				value = value.replace(";", ", ");
			}
		}
		return CreateRow(this, headerList.get(position), value);
	}

	@Override
	public void DefinesListViewOnItemClick(View view, int position) {
		// The triple is rejoined with '|' in the same order it was read, so the selector screen
		// gets the same header, field and icon.
		String urn = "urn:norbera:all:selector:" + tableName + ":" + headerList.get(position) + "|"
			+ fieldList.get(position) + "|" + iconList.get(position);
		NorbeRaLaunchFactory.LaunchURN(this, urn);
	}

	/**
	 * A list row: title over an optional grey subtitle.
	 */
	static View CreateRow(Context context, String text, String subText) {
		LinearLayout row = new LinearLayout(context);
		row.setOrientation(LinearLayout.VERTICAL);
		int pad = EPUtility.DP(10);
		row.setPadding(pad, pad, pad, pad);

		TextView textView = new TextView(context);
		textView.setText(text);
		textView.setTextSize(17);
		textView.setTextColor(Color.parseColor(ApplicationData.Get(context).EP_FOREGROUND_COLOR));
		row.addView(textView);

		// A null or empty subText adds no second line, leaving just the title.
		if (subText != null && subText.length() > 0) {
			TextView subView = new TextView(context);
			subView.setText(subText);
			subView.setTextSize(13);
			subView.setTextColor(Color.GRAY);
			row.addView(subView);
		}
		return row;
	}
}
