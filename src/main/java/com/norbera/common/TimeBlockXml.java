package com.norbera.common;

import java.util.Arrays;

/**
 * The timeblock manifest item (timeblock_&lt;vers&gt;.xml), the XML form of the schedule time blocks:
 * &lt;TimeBlocks&gt;&lt;TimeBlock id=""/&gt;&lt;/TimeBlocks&gt;. The app reads this data from the course database.
 */
public class TimeBlockXml extends NorbeRaXml {
    private final static String elemNameArray = "TimeBlock";

    public TimeBlockXml(String url, String name) {
        // Splitting on "," gives a one-item list; more element names would go comma-separated in
        // the same string.
        super(url, name, "TimeBlocks", Arrays.asList(elemNameArray.split(",")), false);
    }
}
