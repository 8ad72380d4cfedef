package com.norbera.common;

import java.util.Arrays;

/**
 * The speakers manifest item (speakers_&lt;vers&gt;.xml), the XML form of the speakers:
 * &lt;Speakers&gt;&lt;Speaker id=""/&gt;&lt;/Speakers&gt;. The app reads this data from the course database.
 */
public class SpeakersXml extends NorbeRaXml {
    private final static String elemNameArray = "Speaker";

    public SpeakersXml(String url, String name) {
        // Splitting the single name on "," gives a one-item list of element names.
        super(url, name, "Speakers", Arrays.asList(elemNameArray.split(",")), false);
    }
}
