package com.norbera.common;

import java.util.Arrays;

/**
 * The agenda manifest item (agenda_&lt;vers&gt;.xml), the XML form of the sessions:
 * &lt;Agenda&gt;&lt;Session id=""/&gt;&lt;/Agenda&gt;. The app reads this data from the course database.
 */
public class AgendaXml extends NorbeRaXml {
    private final static String elemNameArray = "Session";

    public AgendaXml(String url, String name) {
        // Root element Agenda with the single entry element Session.
        super(url, name, "Agenda", Arrays.asList(elemNameArray.split(",")), false);
    }
}
