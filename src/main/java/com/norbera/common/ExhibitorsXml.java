package com.norbera.common;

import java.util.Arrays;

/**
 * The exhibitors manifest item (exhibitors_&lt;vers&gt;.xml), the XML form of the exhibitors:
 * &lt;Exhibitors&gt;&lt;Exhibitor id=""/&gt;&lt;/Exhibitors&gt;. The app reads this data from the course database.
 */
public class ExhibitorsXml extends NorbeRaXml {
    private final static String elemNameArray = "Exhibitor";

    public ExhibitorsXml(String url, String name) {
        // Only the element name "Exhibitor" is listed. This class adds no accessors.
        super(url, name, "Exhibitors", Arrays.asList(elemNameArray.split(",")), false);
    }
}
