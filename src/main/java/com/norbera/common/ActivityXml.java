package com.norbera.common;

import java.util.Arrays;

/**
 * The activity file (activity_N.xml): one Activity element per activity key, holding the view
 * tree of that define-driven screen, &lt;Activities&gt;&lt;Activity name activity url&gt;view&lt;/Activity&gt;&lt;/Activities&gt;.
 */
public class ActivityXml extends NorbeRaXml {
    static final String TOP_NAME = "Activities";
    static final String ENTRY_NAME = "Activity";

    private DefinesActivityList activityList = null;

    public ActivityXml( String pathAndName, String description ) {
        // The split yields a one-element list, ["Activity"], since the name holds no comma.
        super(pathAndName, description, TOP_NAME, Arrays.asList(ENTRY_NAME.split(",")), false );
    }

    /**
     * Never null; an unparsed or empty file gives an empty list.
     */
    public DefinesActivityList GetActivityList() {
        // Built on first call and then kept, so every later call returns the same list object.
        if( activityList == null ) {
            activityList = new DefinesActivityList( this );
        }
        return activityList;
    }
}
