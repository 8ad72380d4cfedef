/*
 * Lets the user pick values of one table field as a filter. initWithURN reads header, field and
 * icon triples from the URN, loads the field's saved selection from the table's search selector or
 * the user profile, clears that selector and marks matching rows in selectedList. The list shows a
 * reset row at position 0, then one row per value, and taps toggle selectedList. The two header
 * buttons either store the selection as table selectors or clear it, and both finish. The date
 * field takes its rows from the agenda day lists, the first two feeding a "start" selector.
 */
package com.norbera.common;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import java.util.ArrayList;

public class SelectorActivity extends NorbeRaActivity implements
		DefinesListViewHandler {
	DefinesListView definesListView = null;
	private BaseAdapter listViewAdapter = null;
	/**
	 * Name of a selector set kept in ApplicationData, taken from the SearchSelectorTable extra;
	 * when non-empty, onResume applies that set as the table's override and onPause writes the
	 * current set back under it.
	 */
	private String searchSelectorTable = "";
	/**
	 * The table's where-in list, saved and cleared while this screen is open and put back by
	 * onPause; onResume saves and clears it again after a pause.
	 */
	private ArrayList<String> whereInListStore = new ArrayList<String>();

	NorbeRaTable table = null;
	/**
	 * Taken from the first URN triple; field is the column whose values are listed and stays null
	 * if the URN gave no full triple.
	 */
	String header;
	String field;
	String icon;
	/**
	 * One entry per URN triple, in order; fieldList may also gain the table's other selector
	 * fields when field is date.
	 */
	ArrayList<String> headerList = new ArrayList<String>();
	ArrayList<String> fieldList = new ArrayList<String>();
	ArrayList<String> iconList = new ArrayList<String>();
	/**
	 * Agenda day values and their display texts, filled once and indexed by row; rows 0 and 1
	 * belong to the start selector.
	 */
	ArrayList<String> dateValueList = new ArrayList<String>();
	ArrayList<String> dateDisplayList = new ArrayList<String>();

	/**
	 * Set by onPause so that onResume, which also runs on first start, only re-saves the where-in
	 * list after a real pause.
	 */
	private boolean bPaused = false;
	int rowCount = 0;
	/**
	 * Selection per row as the strings "true" or "false", in the same order as the value list; the
	 * list view's reset row at position 0 has no entry here.
	 */
	ArrayList<String> selectedList = new ArrayList<String>();
	/**
	 * Cached item count per row, -1 meaning not yet computed.
	 */
	ArrayList<Integer> numItemPerSelectionList = new ArrayList<Integer>();

	@Override
	public void CallDidYouKnow(Context context, int index) {
	}

	/**
	 * Parses the URN, fills the triple lists, then builds the current field's value list and marks
	 * which values were saved as selected. It returns false on every path; success shows only in
	 * field being non-null.
	 */
	boolean initWithURN(String urn) {

		if (ApplicationData.EP_DEBUG) Log.i("SelectorActivity", "initWithURN(" + urn +")");

		String[] activity = new String[1];
		String[] type = new String[1];
		ArrayList<String> valueList = new ArrayList<String>();

		if (EPUtility.ParseURNForTypeAndActivity(urn, activity, type, valueList)) {

			table = ApplicationData.GetTable(this, type[0]);
			if (table != null) {

				// Saved before clearing so onPause can restore it.
				table.GetWhereIn(whereInListStore);
				table.ClearWhereIn();
				// Values are only read when they come in full triples, at least one.
				if (valueList.size() > 0 && valueList.size() % 3 == 0) {
					header = valueList.get(0);
					field = valueList.get(1);
					icon = valueList.get(2);

					for (int idx = 0; idx < valueList.size(); idx += 3) {
						headerList.add(valueList.get(idx));
						fieldList.add(valueList.get(idx + 1));
						iconList.add(valueList.get(idx + 2));
					}
					
					String fieldVal = "";
					String startFieldVal = "";

					if (table.UseSearchSelector()) {

						// In search-selector mode the saved choice is the table's current selector
						// value; for date the start selector is read too.
						fieldVal = table.GetSelectorValue(field);
						if (field.equals("date")) {
							startFieldVal = table.GetSelectorValue("start");
						}
					} else {

						// Otherwise it comes from the user profile's filter entry for this table
						// and field; no entry leaves it empty.
						UserProfileItem item = ApplicationData
								.GetUserProfile(this).GetItem(
										table.GetTableName(), "filter", field);
						if (item != null) {
							fieldVal = item.GetVal();
						}
					}

					// Saved values are semicolon-joined, e.g. "x;y" gives two elements; an empty
					// string splits into one empty element, which matches only an empty list
					// value.
					String[] elemList = fieldVal.split(";");
					String[] startElemList = startFieldVal.split(";");

					// The field's selectors are cleared here, before the value list is fetched;
					// the chosen values are written back only by the header buttons.
					table.ClearSelector(field);
					if (field.equals("date")) {
						table.ClearSelector("start");
					}

					// Walks the table's selector fields and, for date only, collects those not
					// already named in the URN.
					for (int idx = 0; idx < table.GetNumSelectors(); idx++) {
						String selectorFieldName = table.GetSelectorFieldName(idx);
						boolean bFound = false;
						for (int i = 0; i < fieldList.size(); i++) {
							if (fieldList.get(i).equals(selectorFieldName)) {
								bFound = true;
							}
						}
						// For the date field, the table's other selectors count too.
						if (!bFound && field.equals("date")) {
							fieldList.add(selectorFieldName);
						}
					}

					ArrayList<String> fieldValueList = new ArrayList<String>();

					// For date the rows are agenda days, not table values; the day lists are
					// filled once and reused.
					if (field.equals("date")) {
						ApplicationData.GetAgendaDayValueList(fieldValueList);
						if (dateValueList.size() == 0) {
							ApplicationData.GetAgendaDayValueList(dateValueList);
							ApplicationData
									.GetAgendaDayDisplayList(dateDisplayList);
						}
					} else 	if (fieldList.size() > 0) {
						fieldValueList = table.GetValueListFromCurrentSelectors(field, fieldList);
					} else {
						fieldValueList = table.GetValueListFromCurrentSelectors(field);
					}
					rowCount = fieldValueList.size();
					// Every row starts unselected with an uncounted -1, then a row is marked when
					// its value is in the saved list. Example: saved "b;c" over values [a, b, c]
					// gives false, true, true.
					selectedList.clear();
					numItemPerSelectionList.clear();
					for (int idx = 0; idx < fieldValueList.size(); idx++) {
						selectedList.add("false");
						numItemPerSelectionList.add(-1);
					}
					for (int idx = 0; idx < fieldValueList.size(); idx++) {
						for (int i = 0; i < elemList.length; i++) {
							if (elemList[i].equals(fieldValueList.get(idx))) {
								selectedList.set(idx, "true");
								break;
							}
						}
						// For date, values saved in the start selector mark rows as well.
						if (field.equals("date") && startElemList != null) {
							for (int i = 0; i < startElemList.length; i++) {
								if (startElemList[i].equals(fieldValueList.get(idx))) {
									selectedList.set(idx, "true");
									break;
								}
							}
						}
					}
				}
			}
		}

		return false;
	}

	@Override
	protected boolean BuildActivityAfterViewsCreated() {
		return true;
	}

	/**
	 * Reads the URN and the optional search selector table name from the intent extras; with no
	 * extras the URN stays empty.
	 */
	@Override
	protected boolean BeforeActivityCreated(Bundle savedInstanceState) {
		Bundle extras = getIntent().getExtras();
		String urn = "";
		if (extras != null) {
			urn = extras.getString("url");
			searchSelectorTable = extras
					.getString("SearchSelectorTable");
		}
		if (initWithURN(urn)) {
		}

		// Without a field to choose values of there is nothing to show.
		return field != null;
	}

	// DefinesListViewHandler

	@Override
	public void DefinesListViewOnItemClick(View theView, int position) {

		// Position 0 is the reset row: it clears the field's selectors at once and unselects every
		// row, but unlike the header button it does not finish.
		if (position == 0) {
			table.ClearSelector(field);
			if (field.equals("date")) {
				table.ClearSelector("start");
			}
			for (int idx = 0; idx < selectedList.size(); idx++) {
				selectedList.set(idx, "false");
			}
			GetListViewAdapter().notifyDataSetChanged();
		} else {
			// Other positions are shifted by one to skip the reset row and toggle that row's flag;
			// notifyDataSetChanged redraws the grey selected backgrounds.
			int row = position - 1;

			if (selectedList.get(row).equals("true")) {
				selectedList.set(row, "false");
			} else {
				selectedList.set(row, "true");
			}
			GetListViewAdapter().notifyDataSetChanged();
		}

	}

	@Override
	protected boolean HasHandler() {

		return true;
	}

	/**
	 * Wraps the list view in a layout under a header showing the URN's header text and two grey
	 * buttons tagged with localized strings 322 and 26, which onClick tells apart by tag.
	 */
	@Override
	protected DefinesView SetHandler(DefinesView view) {

		// Define layout for view
		DefinesLinearView linLayout = new DefinesLinearView(this, false);

		DefinesButtonHeaderView definesButtonHeaderView = new DefinesButtonHeaderView(
				this, this);

		definesButtonHeaderView.SetText(this.header);
		ArrayList<String> imgArray = new ArrayList<String>();
		ArrayList<String> tagArray = new ArrayList<String>();
		imgArray.add("button_gray");
		tagArray.add(EPLocal.GetString(322));
		imgArray.add("button_gray");
		tagArray.add(EPLocal.GetString(26));
		definesButtonHeaderView.SetImageArray(imgArray, tagArray);
		linLayout.AddDefinesView(definesButtonHeaderView, this);

		((DefinesListView) view).SetHandler(this);
		linLayout.AddDefinesView(view, this);

		return linLayout;
	}

	/**
	 * One row per value plus the reset row, e.g. five agenda days give six; a null value list
	 * gives zero rows.
	 */
	@Override
	public int NumDefinesListViewItems() {

		int count = 0;
		if (field.equals("date")) {
			if (dateDisplayList.size() == 0) {
				ApplicationData.GetAgendaDayValueList(dateValueList);
				ApplicationData.GetAgendaDayDisplayList(dateDisplayList);
			}
			count = dateDisplayList.size() + 1;
		} else {

			ArrayList<String> valueList = null;
			if (fieldList.size() > 0) {
				valueList = table.GetValueListFromCurrentSelectors(field,
						fieldList);
			} else {
				valueList = table.GetValueListFromCurrentSelectors(field);
			}
			if (valueList != null) {
				count = valueList.size() + 1;
			}
		}
		return count;
	}

	/**
	 * Splits the selected rows into the start list (rows 0 and 1) and the date list, each joined
	 * with semicolons. Example: selected rows 0, 2 and 3 give start "v0" and date "v2;v3", where
	 * vN is dateValueList entry N. With nothing selected both selectors are cleared; otherwise
	 * only the non-empty lists are added, initWithURN having cleared both when the screen opened.
	 */
	protected void DateSelectionDone() {

		int cnt = 0;
		int startCnt = 0;
		String val = "";
		String startVal = "";

		for (int idx = 0; idx < selectedList.size(); idx++) {
			if (selectedList.get(idx).equals("true")) {

				// the first two rows are "start" values, the rest are "date" values
				if (idx < 2) {
					if (startCnt != 0) {
						startVal += ";";
					}
					startVal += dateValueList.get(idx);
					startCnt++;
				} else {

					if (cnt != 0) {
						val += ";";
					}
					val += dateValueList.get(idx);
					cnt++;
				}
			}
		}

		if (val.length() == 0 && startVal.length() == 0) {
			table.ClearSelector("date");
			table.ClearSelector("start");
			
		} else {
			if (val.length() > 0) {
				table.AddSelector("date", val);
			}
			if (startVal.length() > 0) {
				table.AddSelector("start", startVal);
			}
		}
		finish();
	}

	/**
	 * Handles the two header buttons by tag: tag 26 stores the selection, tag 322 clears the
	 * selectors and, when search selectors are off, the profile filter; both finish.
	 */
	@Override
	public void onClick(View clickedView) {

		if (clickedView.getTag().equals(
				EPLocal.GetString(26))) {

			if (field.equals("date")) {
				DateSelectionDone();
			} else {
				// set user profile value
				int cnt = 0;
				String val = "";
				ArrayList<String> valueList = null;

				// Fetched the same way as in initWithURN, so index idx here matches row idx of
				// selectedList.
				if (fieldList.size() > 0) {
					valueList = table.GetValueListFromCurrentSelectors(field,
							fieldList);
				} else {
					valueList = table.GetValueListFromCurrentSelectors(field);
				}

				for (int idx = 0; idx < selectedList.size(); idx++) {
					if (selectedList.get(idx).equals("true")) {
						if (cnt != 0) {
							val += ";";
						}
						val += valueList.get(idx);
						cnt++;
					}
				}

				// No selection clears the selector; otherwise the semicolon-joined values become
				// the selector and, outside search-selector mode, are stored in the profile filter
				// that initWithURN reads.
				if (val.length() == 0) {
					table.ClearSelector(field);
					if (!table.UseSearchSelector()) {
						ApplicationData.GetUserProfile(this).Remove(
								table.GetTableName(), "filter", field);
					}
				} else {
					table.AddSelector(field, val);
					if (!table.UseSearchSelector()) {
						ApplicationData.GetUserProfile(this).AddWithPerm(
								"priv", table.GetTableName(), "filter", field,
								"0", "store", val);

					}
				}

				finish();

			}
		} else if (clickedView.getTag().equals(
				EPLocal.GetString(322))) {
			table.ClearSelector(field);
			if (field.equals("date")) {
				table.ClearSelector("start");
			}
			if (!table.UseSearchSelector()) {
				UserProfile userProfile = ApplicationData.GetUserProfile(this);
				userProfile.Remove(table.GetTableName(), "filter", field);
			}
			finish();
		}
	}

	/**
	 * Counts items for one agenda day row, using the start selector for rows 0 and 1 and date
	 * otherwise; it recomputes on every call and only stores the result in the cache.
	 */
	protected int GetNumItemsForDate(int row) {
		String fieldName = "date";
		if (row < 2) {
			fieldName = "start";
		}
		if (fieldList.size() > 0) {
			numItemPerSelectionList
					.set(row, table.GetNumItemIdsFromSelector(fieldName,
							dateValueList.get(row), fieldList));
		} else {
			numItemPerSelectionList
					.set(row, table.GetNumItemIdsFromSelector(fieldName,
							dateValueList.get(row), null));
		}
		return numItemPerSelectionList.get(row);
	}

	/**
	 * Builds a fresh row on each call, text plus right-aligned count, without reusing the passed
	 * view.
	 */
	@Override
	public View DefinesListViewItemView(View dummyView, int index) {

		TableRow tableRow = new TableRow(this);
		TableLayout tableLayout = new TableLayout(this);
		TextView tv = new TextView(this);
		tv.setTextSize(18);
		tv.setPadding(10, 10, 70, 10);
		tv.setTextColor(Color.parseColor(ApplicationData.Get(this).EP_FOREGROUND_COLOR));

		TextView tvNum = new TextView(this);
		tvNum.setPadding(10, 10, 10, 10);
		tvNum.setMinimumWidth(70);
		tvNum.setText("");
		tvNum.setTextSize(14);
		tvNum.setGravity(Gravity.RIGHT);
		tvNum.setTextColor(Color.parseColor(ApplicationData.Get(this).EP_FOREGROUND_COLOR));

		boolean addBottomBorder = false;
		TextView tvBottom = null;
		// Position 2 of a date list, the last start row, gets a thin grey line under it to
		// separate start rows from day rows.
		if (field.equals("date") && index == 2) {
			tvBottom = new TextView(this);
			tvBottom.setBackgroundColor(Color.GRAY);
			tvBottom.setTextSize(2);
			addBottomBorder = true;
		}

		// The reset row is white when any row is selected and grey when none is, the reverse of
		// the value rows.
		if (index == 0) {
			tv.setText(EPLocal.GetString(504));
			tvNum.setText("");
			boolean bHasSelections = false;
			for (int idx = 0; idx < selectedList.size(); idx++) {
				if (selectedList.get(idx).equals("true")) {
					bHasSelections = true;
				}
			}
			if (bHasSelections) {
				tableLayout.setBackgroundColor(Color.WHITE);
			} else {
				tableLayout.setBackgroundColor(Color.GRAY);
			}
		} else {
			int row = index - 1;

			if (field.equals("date")) {
				tv.setText(dateDisplayList.get(row));
				tvNum.setText("" + GetNumItemsForDate(row));
			} else {
				tv.setText("");

				ArrayList<String> valueList = null;
				if (fieldList.size() > 0) {
					valueList = table.GetValueListFromCurrentSelectors(field,
							fieldList);
				} else {
					valueList = table.GetValueListFromCurrentSelectors(field);
				}
				if (valueList != null) {
					if (row < valueList.size() && valueList.get(row) != null) {
						String displayName = table.GetFullNameFromFieldItem(
								field, valueList.get(row));
						tv.setText(displayName);

						// Non-date counts are computed once per row and then read back from
						// numItemPerSelectionList.
						if (numItemPerSelectionList.get(row) == -1) {
							if (fieldList.size() > 0) {
								numItemPerSelectionList.set(row, table
										.GetNumItemIdsFromSelector(field,
												valueList.get(row), fieldList));
							} else {
								numItemPerSelectionList.set(row, table
										.GetNumItemIdsFromSelector(field,
												valueList.get(row), null));
							}
						}
						tvNum.setText(""
								+ String.valueOf(numItemPerSelectionList
										.get(row)));
					} else {
						tv.setText("");
						tvNum.setText("");
					}
				}
			}

			if (selectedList.get(row).equals("true")) {
				tableLayout.setBackgroundColor(Color.GRAY);
			} else {
				tableLayout.setBackgroundColor(Color.WHITE);
			}
		}

		tableRow.addView(tv);
		tableRow.addView(tvNum);
		tableLayout.addView(tableRow);
		tableLayout.setColumnStretchable(1, true);
		if (addBottomBorder) {
			tableLayout.addView(tvBottom);
		}
		return tableLayout;
	}

	@Override
	public BaseAdapter GetListViewAdapter() {

		// Created on first call and the same adapter returned afterwards.
		if (listViewAdapter == null) {
			listViewAdapter = new CustomViewAdapter(this);
		}

		return listViewAdapter;
	}

	/**
	 * Writes the current selector set back under searchSelectorTable when one was given, else
	 * drops the table's override, then restores the saved where-in list.
	 */
	@Override
	public void onPause() {
		super.onPause();

		if (searchSelectorTable != null && !searchSelectorTable.equals("")) {
			ApplicationData.SetSearchSelectorSet(searchSelectorTable,
					table.GetCurrentSelectorSet());
		} else {
			table.ClearOverrideSelectorSet();
		}
		table.SetWhereIn(whereInListStore);

		bPaused = true;
	}

	/**
	 * GetSelectors reapplies the stored set as override; after a pause the where-in list is saved
	 * and cleared again, as initWithURN does.
	 */
	@Override
	public void onResume() {
		super.onResume();
        
		GetSelectors();

		if (bPaused) {
			table.GetWhereIn(whereInListStore);
			table.ClearWhereIn();
		}
	}

	/**
	 * Sets the stored selector set named by searchSelectorTable as the table's override, wrapped
	 * in a one-element array; without a name or a table nothing changes.
	 */
	void GetSelectors() {
		if (searchSelectorTable != null && !searchSelectorTable.equals("")) {
			SelectorSet[] array = new SelectorSet[1];
			array[0] = ApplicationData.GetSearchSelectorSet(searchSelectorTable);

			if (table != null) {
				table.SetOverrideSelectorSet(array);
			}
		}
	}

	void SetSelectors(String selectorName, SelectorSet selectorSet) {
		ApplicationData.SetSearchSelectorSet(selectorName, selectorSet);
	}
}
