/*
 * Lists agenda categories, with a "schedule at a glance" row placed first. Each row gets a
 * background image and, unless large-data mode is on, a count of top-level agenda items.
 * NumDefinesListViewItems rebuilds parallel per-row lists that DefinesListViewItemView reads by
 * position, and a row click opens the AgendaCategory activity with type and title extras.
 * SetHandler builds the header, action bar, list and filter popover. Popover presses, action-bar
 * clears and onResume each refresh the filter button, the action bar and the list adapter.
 */
package com.norbera.common;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.BaseAdapter;

import java.util.ArrayList;

public class AgendaCategoriesActivity extends NorbeRaActivity implements DefinesListViewHandler,
        PopoverViewHandler, DefinesActionBarViewHandler {

    /**
     * Table name passed to the popover filter code.
     */
    private String table = "agenda";
    private String title = "";
    /**
     * catIndex, catTitle, catDrawable and catCount are parallel: entry n describes list row n. All
     * four are cleared and refilled together in NumDefinesListViewItems.
     */
    private ArrayList<Integer> catIndex = new ArrayList<Integer>();
    private ArrayList<String> catTitle = new ArrayList<String>();
    private ArrayList<Drawable> catDrawable = new ArrayList<Drawable>();
    private ArrayList<Integer> catCount = new ArrayList<Integer>();
    private CategoriesXml catXml = null;
    private DefinesListView definesListView = null;
    private DefinesEPPopoverView popover = null;
    private DefinesActionBarView actionBar = null;
    private BaseAdapter listViewAdapter = null;

    /**
     * No extra work is needed after the views are built, so it reports success at once.
     */
    protected boolean BuildActivityAfterViewsCreated() {
        return true;
    }

    // do all pre onCreate initialization here
    protected boolean BeforeActivityCreated(Bundle savedInstanceState) {
        // Uses the layout title when one is configured, otherwise a localized default.
        title = ApplicationData.GetLayoutTitle(this, "AgendaCategories");
        if (title.equals(""))
            title = EPLocal.GetString(91);
        // If this is null, NumDefinesListViewItems reports -1 rows.
        catXml = ApplicationData.GetCategoriesXml(this);
        return true;
    }

    // called just before activity becomes visible
    public void onStart() {
        super.onStart();
    }

    public void CallDidYouKnow(Context context, int viewId) {
    }

    //
    // Build the category rows (the first row is "schedule at a glance")
    // DefinesListViewHandler interface
    //
    public int NumDefinesListViewItems() {
        int numItems = 0;

        String key = "";
        if (catXml == null) {
            // With no category data the count is -1 and the row lists are left as they were.
            numItems = -1;
        } else {

            // One row per category under the first element, plus the glance row. For example, 4
            // categories give 5 rows, and row i > 0 describes category i-1.
            int numCategories = catXml.GetNumSubItems(0) + 1;
            catIndex.clear();
            catTitle.clear();
            catDrawable.clear();
            catCount.clear();

            for (int i = 0; i < numCategories; i++) {

                if (i == 0) {
                    key = ApplicationData.GetDefine(this, "EP_SCHEDULEGLANCE_TITLE");
                } else {
                    // The trimmed "s" attribute is both the row title and the categoryid selector
                    // value used for the count.
                    key = catXml.GetElement(i - 1).GetAttribute("s").trim();
                }

                // Stays -1 in large-data mode, so no count is computed there.
                int numItemsAllTypes = -1;
                if (!ApplicationData.GetDefine(this, "EP_LARGE_DATA_MODE").equals("true")) {
                    AgendaTable agendaTable = (AgendaTable) ApplicationData.GetTable(this, "agenda");
                    // The count runs with no date selector and with parent set to empty. The date
                    // selector is not restored afterwards.
                    agendaTable.ClearSelector("date");
                    agendaTable.AddSelector("parent", "");

                    if (i == 0) {
                        numItemsAllTypes = agendaTable.GetNumItems();
                    } else {
                        // The categoryid selector is cleared right after so later queries aren't
                        // filtered.
                        agendaTable.AddSelector("categoryid", key);
                        numItemsAllTypes = agendaTable.GetNumItems();
                        agendaTable.ClearSelector("categoryid");
                    }
                    // Removes parent so the shared table is not left filtered by this loop.
                    agendaTable.ClearSelector("parent");
                }
                // A local copy that shadows the field, used only for the image lookup.
                CategoriesXml catXml = ApplicationData.GetCategoriesXml(this);

                String imageFile = "";
                String imagePathAssets = "";
                if (i == 0) {
                    // High-density screens load the @2x variant of each image.
                    if (bHighDensity)
                        imagePathAssets += "images/cat_cell_bg_black@2x.png";
                    else
                        imagePathAssets += "images/cat_cell_bg_black.png";
                } else {
                    NorbeRaElement catItem = catXml.GetElement(0, i - 1);
                    if (catItem != null) {
                        String id = catItem.GetAttribute("id");
                        if (bHighDensity)
                            imagePathAssets += "event_images/cat_bg_" + id + "@2x.png";
                        else
                            imagePathAssets += "event_images/cat_bg_" + id + ".png";

                        // A non-empty event image path is loaded as a file. Otherwise the asset
                        // path is decoded instead, which is always the case for the glance row.
                        imageFile = ApplicationData.Get(this)
                                .GetEventImagePath(this, imagePathAssets);
                    }
                }
                Drawable drawable;
                Resources rsrc = getResources();
                if (imageFile != null && !imageFile.equals(""))
                    drawable = new BitmapDrawable(imageFile);
                else
                    drawable = new BitmapDrawable(rsrc,
                            EPUtility.CreateBitampFromAssets(this, imagePathAssets));
                // numItems starts at 0 and grows once per row, so after the loop it equals
                // numCategories.
                numItems++;
                catIndex.add(i);
                catTitle.add(key);
                catDrawable.add(drawable);
                catCount.add(numItemsAllTypes);
            }
        }
        return numItems;
    }

    //
    // Called when an event row is clicked
    // DefinesListViewHandler interface
    //
    public void DefinesListViewOnItemClick(View view, int position) {
        Context context = getBaseContext();

        // Row 0 opens the agenda for all categories, using an empty type.
        if (position == 0) {
            if (ApplicationData.EP_DEBUG)
                Log.i("AgendaCategoriesActivity",
                        "DefinesListViewOnItemClick: Schedule at a glance");
            Intent intent = CreateIntent(this, "AgendaCategory");
            intent.putExtra("type", "");
            intent.putExtra("title",
                    ApplicationData.GetDefine(context, "EP_SCHEDULEGLANCE_TITLE"));
            startActivityForResult(intent, 0);
        } else {

            // Later rows shift down by one. For example, position 3 opens category 2 and passes
            // its untrimmed "s" attribute as both type and title.
            int pos = position - 1;
            if (ApplicationData.EP_DEBUG)
                Log.i("AgendaCategoriesActivity", "DefinesListViewOnItemClick: "
                        + catXml.GetElement(pos).GetAttribute("s"));
            Intent intent = CreateIntent(this, "AgendaCategory");
            intent.putExtra("type", catXml.GetElement(pos).GetAttribute("s"));
            intent.putExtra("title", catXml.GetElement(pos).GetAttribute("s"));
            startActivityForResult(intent, 0);
        }

    }

    //
    // main form setup, we have to have a form handler if we have UI elements
    // FormHandlerInterface
    //
    protected boolean HasHandler() {
        // Returning true makes the base class call SetHandler to build the layout.
        return true;
    }

    /**
     * Stacks the header, action bar and list vertically, then layers the popover over them in a
     * relative view. The popover is created after the header because it needs the header's height.
     */
    protected DefinesView SetHandler(DefinesView definesView) {
        // create layout
        Context context = getBaseContext();
        DefinesRelativeView definesRelativeView = new DefinesRelativeView(context);
        DefinesLinearView definesLinearView = new DefinesLinearView(context, false);
        definesLinearView.SetWidthWrap(false);

        // add title bar
        resultsHeaderView = new DefinesTitleButtonHeaderView(this, this, IsRoot());
        resultsHeaderView.SetTitle(title);
        definesLinearView.AddDefinesView(resultsHeaderView, context);

        // add action bar
        actionBar = new DefinesActionBarView(this, this);
        definesLinearView.AddDefinesView(actionBar, this);

        // add listview
        definesListView = (DefinesListView) definesView;
        definesListView.SetHandler(this);
        definesLinearView.AddDefinesView(definesListView, context);

        definesRelativeView.AddDefinesView(definesLinearView, context);

        // Like and note entries are always present; schedule appears unless it is hidden, and
        // credit only when tracking is enabled. That makes 2 to 4 entries.
        int numPopoverMenuItems = 0;
        ArrayList<String> filterNameList = new ArrayList<String>();
        ArrayList<String> filterLabelList = new ArrayList<String>();
        ArrayList<String> filterIconList = new ArrayList<String>();
        filterNameList.add("like");
        filterLabelList.add(EPLocal.GetString(310));
        filterIconList.add("menu_star");
        numPopoverMenuItems++;
        filterNameList.add("note");
        filterLabelList.add(EPLocal.GetString(145));
        filterIconList.add("menu_note");
        numPopoverMenuItems++;
        if (!ApplicationData.Get(this).EP_HIDE_SCHEDULE_BUTTON) {
            filterNameList.add("schedule");
            filterLabelList.add(EPLocal.GetString(311));
            filterIconList.add("menu_schedule");
            numPopoverMenuItems++;
        }
        if (ApplicationData.GetDefine(this, "EP_CREDIT_TRACKING_ENABLED").equals("true")) {
            String creditLabel = EPLocal.GetString(312);
            // The credit caption is wrapped in spaces after the localized prefix.
            creditLabel += " ";
            creditLabel += ApplicationData.GetDefine(this, "EP_CREDIT_TRACKING_CAPTION");
            creditLabel += " ";
            filterNameList.add("credit");
            filterLabelList.add(creditLabel);
            filterIconList.add("menu_credits");
            numPopoverMenuItems++;
        }
        // Filled by FillFilters with one stored state per entry.
        ArrayList<Boolean> filterStateList = new ArrayList<Boolean>();
        EPPopoverView.FillFilters(this, table, filterNameList, filterLabelList, filterIconList,
                filterStateList);
        popover = new DefinesEPPopoverView(this, filterNameList, filterLabelList, filterIconList,
                filterStateList, numPopoverMenuItems, resultsHeaderView.GetHeight(), table, this);
        definesRelativeView.AddDefinesView(popover, context);

        // Needs the popover, so it must run after the popover is created.
        SetFilterButton();
        return definesRelativeView;
    }

    // View.OnClickListener interface
    public void onClick(View v) {
        Context context = getBaseContext();
        // The filter button opens the popover and shows a tip. The home button goes to the base
        // handler, and any other tag is ignored.
        if (v.getTag().equals("results:filter")) {
            popover.GetPopover().Show();
            DidYouKnow(context, EPLocal.GetString(321),
                    EPLocal.GetString(207));
        } else if (v.getTag().equals("HomeButton")) {
            super.onClick(v);
        }
    }

    // standard activity callback
    // refresh the filter state and the listview
    public void onResume() {
        // Relies on the popover and action bar already being created by SetHandler.
        super.onResume();

        popover.GetPopover().UpdateFilterState(this);
        SetFilterButton();

        actionBar.UpdateActionBar();
        // Refreshes the rows so counts and filters that changed elsewhere are shown.
        GetListViewAdapter().notifyDataSetChanged();
    }

    // DefinesListViewHandler interface
    public View DefinesListViewItemView(View view, int position) {
        // A null view means no recycled row is available, so a new one is built; otherwise the
        // recycled view is refilled.
        if (view == null) {
            view = NorbeRaViewFactory.CreateAgendaCategoryView(this, catIndex.get(position),
                    catTitle.get(position), catDrawable.get(position),
                    catCount.get(position), true);

        } else {
            view = NorbeRaViewFactory.FillAgendaCategoryView(this, view, catIndex.get(position),
                    catTitle.get(position), catDrawable.get(position),
                    catCount.get(position), true);
        }
        return view;
    }

    //
    // Create an adapter to map the custom listview row to the list
    // DefinesListViewHnadler interface
    //
    public BaseAdapter GetListViewAdapter() {
        // Created lazily once and reused, so every notify call reaches the same adapter.
        if (listViewAdapter == null) {
            listViewAdapter = new CustomViewAdapter(this);
        }
        return listViewAdapter;
    }

    void SetFilterButton() {
        // Shows the "filter on" icon while any filter is active.
        if (popover.GetPopover().FilterActive())
            resultsHeaderView.SetButtonImg(this, "results:filter", "menuab_filteron_xml",
                    DefinesTitleButtonHeaderView.BUTTON_RIGHT_1);
        else
            resultsHeaderView.SetButtonImg(this, "results:filter", "menuab_filter_xml",
                    DefinesTitleButtonHeaderView.BUTTON_RIGHT_1);

    }

    // PopoverViewHandler interface
    public boolean PopoverButtonPress(String buttonName, boolean checked) {
        // Returns the popover's handled flag after refreshing the button, list and action bar.
        boolean handled = popover.GetPopover().ButtonPress(this, buttonName, checked);

        SetFilterButton();

        GetListViewAdapter().notifyDataSetChanged();

        actionBar.UpdateActionBar();

        return handled;
    }

    //
    // When user clicks on action bar button
    // this will clear the filters
    // DefinesActionBarViewHandler interface
    //
    public void ActionBarButtonPressed() {

        // Clears the filters, then reloads the popover state so the button reflects the cleared
        // state.
        popover.ClearAllFilters(this);

        popover.UpdateFilterState(this);
        SetFilterButton();

        GetListViewAdapter().notifyDataSetChanged();

        actionBar.UpdateActionBar();
    }

    // method call backed together with ActionBarButtonPressed, in order to create the actionbar
    // should only show the actionbar it any active filter is set
    public boolean ActionBarHidden() {
        // Hidden before SetHandler has created the popover, or when no filter is active.
        if (popover == null || !popover.GetPopover().FilterActive())
            return true;
        return false;
    }

    // called to get the message to display on the action bar
    // will be called by action bar view
    public String ActionBarText() {
        // A localized prefix and colon, followed by the popover's current filter description.
        String actionBarText = EPLocal.GetString(257);
        actionBarText += ": ";
        return (popover.GetCurrentFilterString(actionBarText));
    }

    // called to get the button icon for the right side of the action bar
    // will be called by action bar view
    public String ActionBarIcon() {
        return "button_filter_off_xml";
    }

    // called to get the hight of the action bar (like result header)
    // will be called by action bar view
    public int ActionBarHeight() {
        // Fixed height in the action bar's own units.
        return 45;
    }
}
