package com.norbera.common;

import org.w3c.dom.Element;

/**
 * Read-only view of the name/value pairs of a DefinesXml, in document order. Missing attributes
 * read as "", never null.
 */
public class DefinesValues {
    private final DefinesXml xml;

    public DefinesValues( DefinesXml xml ) {
        this.xml = xml;
    }

    public int GetNumValuesItems() {
        return xml.GetNumSubItems(0);
    }

    public String GetValuesName( int idx ) {
        return GetValuesAttr( idx, "name" );
    }

    public String GetValuesValue( int idx ) {
        return GetValuesAttr( idx, "value" );
    }

    private String GetValuesAttr( int idx, String attrName ) {
        // An index below 0 or past the count reads as "" instead of throwing.
        if( idx < 0 || idx >= GetNumValuesItems() ) {
            return "";
        }
        Element el = xml.GetElem( idx );
        return (el != null) ? el.getAttribute( attrName ) : "";
    }
}
