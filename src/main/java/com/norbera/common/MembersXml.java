package com.norbera.common;

import java.util.Arrays;

/**
 * The members manifest item (members_&lt;vers&gt;.xml), the XML form of the members:
 * &lt;Members&gt;&lt;Member id=""/&gt;&lt;/Members&gt;. The app reads this data from the course database.
 */
public class MembersXml extends NorbeRaXml {
    /**
     * A comma list holding one name, so split gives the one-element list [Member].
     */
    private final static String elemNameArray = "Member";

    public MembersXml(String url, String name) {
        super(url, name, "Members", Arrays.asList(elemNameArray.split(",")), false);
    }
}
