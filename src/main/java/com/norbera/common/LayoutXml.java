package com.norbera.common;

import java.util.Arrays;

/**
 * The layout file (layout_N.xml): one Tab element per top-level entry of the tab bar / More list,
 * &lt;Layout&gt;&lt;Tab name title img activity url&gt;&lt;SubTab .../&gt;&lt;/Tab&gt;...&lt;/Layout&gt;.
 */
public class LayoutXml extends NorbeRaXml {
    static final String TOP_NAME = "Layout";
    static final String ENTRY_NAME = "Tab";
    static final String SUB_ENTRY_NAME = "SubTab";

    private DefinesLayout layout = null;

    public LayoutXml( String pathAndName, String description ) {
        // ENTRY_NAME has no comma, so the entry list is just Tab; false is the shallow read,
        // unlike the deep read in MapsXml.
        super(pathAndName, description, TOP_NAME, Arrays.asList(ENTRY_NAME.split(",")), false );
    }

    /**
     * Never null; always the same DefinesLayout, so inserted entries persist.
     */
    public DefinesLayout GetLayout() {
        if( layout == null ) {
            layout = new DefinesLayout( this );
        }
        return layout;
    }
}
