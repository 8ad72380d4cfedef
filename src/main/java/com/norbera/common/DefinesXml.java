package com.norbera.common;

import java.util.Arrays;

/**
 * The defines file (defines_N.xml): a flat list of name/value pairs,
 * &lt;Defines&gt;&lt;Define name="..." value="..."/&gt;...&lt;/Defines&gt;, read through DefinesValues.
 */
public class DefinesXml extends NorbeRaXml {
    static final String TOP_NAME = "Defines";
    static final String VALUE_NAME = "Define";

    /**
     * Built on first GetValues and kept for the life of this object.
     */
    private DefinesValues values = null;

    public DefinesXml( String pathAndName, String description ) {
        // A one-name list, since the base class takes a list of accepted value element names.
        super(pathAndName, description, TOP_NAME, Arrays.asList(VALUE_NAME.split(",")), false );
    }

    /**
     * Never null; the values follow the last parse of this file.
     */
    public DefinesValues GetValues() {
        // Handed this object, so reads go through this file rather than a copy of it.
        if( values == null ) {
            values = new DefinesValues( this );
        }
        return values;
    }
}
