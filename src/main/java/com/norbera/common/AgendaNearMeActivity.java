/*
 * Takes a session's room, day and time span from the intent extras and lists the sessions that
 * ApplicationData.GetNearMeList finds near that room at the same time. BeforeActivityCreated must
 * run first, because BuildAgendaIdList reads the four fields it fills. Only the first list in
 * nearMeList is shown, under the single date day. An empty result leaves the groups empty and
 * shows a toast.
 */
package com.norbera.common;

import android.os.Bundle;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.List;

/**
 * Sessions running at the same time as a session, in rooms near its location (maps.xml), from
 * extras loc, day, start and stop, as one group.
 */
public class AgendaNearMeActivity extends AgendaViewActivity {

    private String loc = "";
    private String day = "";
    private String start = "";
    private String stop = "";

    @Override
    protected boolean BeforeActivityCreated(Bundle savedInstanceState) {
        super.BeforeActivityCreated(savedInstanceState);

        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            loc = extras.getString("loc");
            day = extras.getString("day");
            start = extras.getString("start");
            stop = extras.getString("stop");
            // A title extra wins. Without one, a non-empty location becomes the title.
            if (extras.getString("title") == null && loc != null && loc.length() > 0)
                title = loc;
        }
        // getString gives null for a missing key, so each value is normalised to "" before it goes
        // into the reference session's tableMap.
        if (loc == null)
            loc = "";
        if (day == null)
            day = "";
        if (start == null)
            start = "";
        if (stop == null)
            stop = "";

        // The set of sessions is fixed by the reference session, so there is no filter popover.
        bIncludePopover = false;
        return true;
    }

    @Override
    protected boolean BuildAgendaIdList() {
        agendaTable = (AgendaTable) ApplicationData.GetTable(this, "agenda");

        // The reference session: its date, time span and room.
        AgendaData agendaData = new AgendaData();
        agendaData.tableMap.put("date", day);
        agendaData.tableMap.put("start", start);
        agendaData.tableMap.put("stop", stop);
        agendaData.tableMap.put("location", loc);

        ArrayList<TableData> agendaDataList = new ArrayList<TableData>();
        List<List<String>> nearMeList = new ArrayList<List<String>>();
        // agendaDataList and the "" argument are passed in, but only nearMeList is read back here.
        ApplicationData.GetNearMeList(this, agendaData, agendaDataList, "", nearMeList);

        agendaList.clear();
        dateArray.clear();
        // Checking both sizes avoids get(0) on an empty outer list and keeps an empty first list
        // from showing as a group.
        if (nearMeList.size() > 0 && nearMeList.get(0).size() > 0) {
            dateArray.add(day);
            agendaList.add(nearMeList.get(0));
        } else {
            Toast.makeText(this, EPLocal.GetString(343), Toast.LENGTH_LONG).show();
        }
        return true;
    }
}
