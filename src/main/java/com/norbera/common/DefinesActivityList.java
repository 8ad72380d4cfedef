package com.norbera.common;

import android.app.Activity;

import org.w3c.dom.Element;

/**
 * The Activity entries of activity_N.xml, looked up by name.
 */
public class DefinesActivityList {
    private final ActivityXml xml;

    public DefinesActivityList( ActivityXml xml ) {
        this.xml = xml;
    }

    /**
     * A new DefinesActivity for the entry named name, bound to activity (its views are built for
     * that activity); null when name is null or no entry has it.
     */
    public DefinesActivity GetActivity( String name, Activity activity ) {
        if( name == null ) {
            return null;
        }
        // Entries are scanned in document order and the first whose name attribute equals name
        // wins, so a later entry with the same name is never reached.
        int num = xml.GetNumSubItems(0);
        for( int idx = 0; idx < num; idx++ ) {
            Element el = xml.GetElem( idx );
            if( el != null && name.equals( el.getAttribute( "name" ) ) ) {
                return new DefinesActivity( el, activity );
            }
        }
        return null;
    }
}
