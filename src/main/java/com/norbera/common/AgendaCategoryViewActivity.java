package com.norbera.common;

import android.os.Bundle;
import android.util.Log;
import android.widget.Toast;

import java.util.ArrayList;

/**
 * Agenda list limited to one category, passed as the "type" extra; an empty category shows every
 * session.
 */
public class AgendaCategoryViewActivity extends AgendaViewActivity {

    private String category = "";

    // build the idList with agenda items
    protected boolean BuildAgendaIdList() {
        agendaTable = (AgendaTable) ApplicationData.GetTable(this, "agenda");

        // Removes any date filter so every date for the category is collected first.
        GetSelectorSet().Clear("date");

        // when doing search we display sub sessions
        // by default we don't unless the session is flagged to always show
        SetShowSubsessions();

        agendaList.clear();

        // the list of where e.g. "key IN (value,value, ...)
        if (whereInList.size() > 0) {
            GetSelectorSet().Clear("parent");
            agendaTable.SetWhereIn(whereInList);
        }

        // fill the data structure
        // dateArray contains unique dates
        // agendaList contains array lists of event ids
        int dateIdx = 0;
        agendaTable.ClearCachedResults();
        ArrayList<String> dateAllArray = agendaTable.GetValueListFromCurrentSelectors("date");
        dateArray.clear();
        for (int i = 0; i < dateAllArray.size(); i++) {
            dateArray.add(dateAllArray.get(i));
        }

        // Each date gets its own id list, so agendaList.get(j) lines up with dateArray.get(j); the
        // date selector is replaced on each pass.
        for (int j = 0; j < dateArray.size(); j++) {
            agendaTable.ClearTableData();
            GetSelectorSet().Add("date", dateArray.get(j));

            String time = "sessnum";
            String title = "title";
            // With "Title" ordering the title and session number swap their sort roles after start
            // time.
            if (ApplicationData.GetDefine(this, "EP_SESSION_ORDERING").equals("Title")) {
                time = "title";
                title = "sessnum";
            }
            ArrayList<String> timeAllArray = agendaTable.GetIdListBlankLast("start", time, title);
            agendaList.add(new ArrayList<String>());
            for (int k = 0; k < timeAllArray.size(); k++) {
                agendaList.get(dateIdx).add(timeAllArray.get(k));
            }
            dateIdx++;

        }

        // Shows a long toast when no dates matched.
        if (dateIdx == 0) {
            Toast.makeText(
                    this,
                    EPLocal.GetString(343),
                    Toast.LENGTH_LONG).show();
        }

        return true;
    }

    // do all pre onCreate initialization here
    protected boolean BeforeActivityCreated(Bundle savedInstanceState) {
        super.BeforeActivityCreated(savedInstanceState);

        // load type from the data passed to activity
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            // Falls back to "" for a missing type, so the length checks in onPause and onResume
            // never see null.
            category = extras.getString("type");
            if (category == null)
                category = "";

            if (ApplicationData.EP_DEBUG)
                Log.i("AgendaCategoryViewActivity", "BeforeActivityCreated: " + category);
        }
        return true;

    }

    // activity is leaving foreground
    public void onPause() {
        super.onPause();

        // remove the type selector that fil's our data
        if (category.length() > 0) {
            GetSelectorSet().Clear("categoryid");
        }
    }

    // standard activity callback
    public void onResume() {
        // add the type selector before data is filled
        if (category.length() > 0) {
            GetSelectorSet().Add("categoryid", category);
        }

        super.onResume();
    }
}
