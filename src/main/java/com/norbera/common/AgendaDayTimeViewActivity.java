package com.norbera.common;

import android.os.Bundle;
import android.widget.Toast;

import java.util.ArrayList;

/**
 * Sessions of one time block of the day schedule: sessions of day between tsi and tei, limited to
 * the block's categories (extras day, categoryList, tsi, tei, title), as one group.
 */
public class AgendaDayTimeViewActivity extends AgendaViewActivity {

    private String day = "";
    private String tsi = "";
    private String tei = "";
    private String[] categoryList = null;

    @Override
    protected boolean BeforeActivityCreated(Bundle savedInstanceState) {
        // Runs first, so the title the base class sets can be checked and defaulted below.
        super.BeforeActivityCreated(savedInstanceState);

        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            day = extras.getString("day");
            tsi = extras.getString("tsi");
            tei = extras.getString("tei");
            categoryList = extras.getStringArray("categoryList");
        }
        if (day == null)
            day = "";
        if (tsi == null)
            tsi = "";
        if (tei == null)
            tei = "";
        if (title == null || title.equals(""))
            title = EPUtility.GetLocalizedLongDate2(this, day);

        // A fixed set of sessions: no filter popover.
        bIncludePopover = false;
        return true;
    }

    // build the idList with the sessions of the time block
    @Override
    protected boolean BuildAgendaIdList() {
        agendaTable = (AgendaTable) ApplicationData.GetTable(this, "agenda");

        String catSelector = "";
        // A null first entry counts as no category filter at all.
        if (categoryList != null && categoryList.length > 0 && categoryList[0] != null) {
            for (String category : categoryList) {
                // Categories are joined with ';' and the trailing one is kept, e.g.
                // {"Talk","Panel"} gives "Talk;Panel;".
                catSelector += category + ";";
            }
            agendaTable.AddSelector("categoryid", catSelector);
        }

        String second = "sessnum";
        String third = "title";
        // The define swaps the tie-break after start: title before session number.
        if (ApplicationData.GetDefine(this, "EP_SUBSESSION_ORDERING").equals("Title")) {
            second = "title";
            third = "sessnum";
        }
        ArrayList<String> idList = new ArrayList<String>();
        // A session is taken only when its start lies in [tsi, tei); a session that merely
        // overlaps the block is left out.
        agendaTable.SearchTimeIds(day, tsi, tei, "start", second, third, idList, true);
        // The category selector is shared by the agenda table, so it is cleared at once.
        agendaTable.ClearSelector("categoryid");

        agendaList.clear();
        dateArray.clear();
        // No sessions leaves both lists empty and shows a toast, but the screen still builds.
        if (idList.size() > 0) {
            dateArray.add(day);
            agendaList.add(idList);
        } else {
            Toast.makeText(this, EPLocal.GetString(343), Toast.LENGTH_LONG).show();
        }
        return true;
    }
}
