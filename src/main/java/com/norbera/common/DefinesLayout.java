/*
 * Reads and extends a parsed layout document through a LayoutXml wrapper. Top-level entries are
 * addressed by index, and their attributes are read as strings. Sub-entries are found by scanning
 * an entry's child elements for LayoutXml.SUB_ENTRY_NAME. Each index is range-checked against
 * GetNumLayoutItems, so a bad index yields "" or an empty list rather than an exception. No lookup
 * result is cached; every call goes back to the DOM held by the wrapper, and InsertLayoutItem
 * appends new entry elements through that same wrapper.
 */
package com.norbera.common;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import java.util.ArrayList;
import java.util.List;

/**
 * Top-level entries of layout_N.xml (tab bar, More list, options menu) and their sub-entries.
 * Index i is the i-th Tab element; every string result is "" when absent.
 */
public class DefinesLayout {
    /**
     * All reads and writes go through this wrapper; this class keeps no copy of any entry.
     */
    private final LayoutXml xml;

    public DefinesLayout( LayoutXml xml ) {
        this.xml = xml;
    }

    public int GetNumLayoutItems() {
        return xml.GetNumSubItems(0);
    }

    private Element GetLayoutElem( int idx ) {
        // Only indices with 0 <= idx < count reach GetElem; with 3 entries, idx 3 or -1 gives
        // null, and every attribute getter then returns "".
        if( idx < 0 || idx >= GetNumLayoutItems() ) {
            return null;
        }
        return xml.GetElem( idx );
    }

    private String GetLayoutAttr( int idx, String attrName ) {
        Element el = GetLayoutElem( idx );
        // DOM getAttribute returns "" for an attribute the element lacks, so a missing attribute
        // and an absent entry both read as "".
        return (el != null) ? el.getAttribute( attrName ) : "";
    }

    public String GetLayoutTitle( int idx ) {
        return GetLayoutAttr( idx, "title" );
    }

    public String GetLayoutImg( int idx ) {
        return GetLayoutAttr( idx, "img" );
    }

    public String GetLayoutURL( int idx ) {
        return GetLayoutAttr( idx, "url" );
    }

    public String GetLayoutName( int idx ) {
        return GetLayoutAttr( idx, "name" );
    }

    public String GetLayoutActivity( int idx ) {
        return GetLayoutAttr( idx, "activity" );
    }

    /**
     * Direct SubTab children of entry idx, in document order.
     */
    private List<Element> GetSubLayoutElems( int idx ) {
        List<Element> list = new ArrayList<Element>();
        Element el = GetLayoutElem( idx );
        if( el != null ) {
            NodeList nodes = el.getChildNodes();
            // Text nodes such as whitespace and elements with other names are skipped, so subIdx
            // counts only matching sub-entry elements.
            for( int i = 0; i < nodes.getLength(); i++ ) {
                Node node = nodes.item( i );
                if( node.getNodeType() == Node.ELEMENT_NODE && node.getNodeName().equals( LayoutXml.SUB_ENTRY_NAME ) ) {
                    list.add( (Element) node );
                }
            }
        }
        return list;
    }

    public int GetNumSubLayout( int idx ) {
        return GetSubLayoutElems( idx ).size();
    }

    private String GetSubLayoutAttr( int idx, int subIdx, String attrName ) {
        // The list is rebuilt on every call; reading three attributes of one sub-entry scans the
        // children three times.
        List<Element> list = GetSubLayoutElems( idx );
        // A bad subIdx, or a bad idx (which gives an empty list), returns "".
        if( subIdx < 0 || subIdx >= list.size() ) {
            return "";
        }
        return list.get( subIdx ).getAttribute( attrName );
    }

    public String GetSubLayoutActivity( int idx, int subIdx ) {
        return GetSubLayoutAttr( idx, subIdx, "activity" );
    }

    public String GetSubLayoutName( int idx, int subIdx ) {
        return GetSubLayoutAttr( idx, subIdx, "name" );
    }

    public String GetSubLayoutTitle( int idx, int subIdx ) {
        return GetSubLayoutAttr( idx, subIdx, "title" );
    }

    /**
     * Attribute of the Layout root element.
     */
    public String GetAttr( String attrName ) {
        return xml.GetAttr( attrName );
    }

    /**
     * Appends an entry at the end of the layout.
     */
    public boolean InsertLayoutItem( String name, String title, String img, String activity, String url ) {
        // Without a document there is nothing to append to, so it returns false before creating
        // any element.
        if( xml.doc == null ) {
            return false;
        }
        Element el = xml.CreateElement( LayoutXml.ENTRY_NAME );
        el.setAttribute( "name", name );
        el.setAttribute( "title", title );
        el.setAttribute( "img", img );
        el.setAttribute( "activity", activity );
        el.setAttribute( "url", url );
        // The result is whatever InsertElement reports.
        return xml.InsertElement( el );
    }

    /**
     * Title of the first entry whose activity is activityName, else "".
     */
    public String GetLayoutTitleFromActivityName( String activityName ) {
        int num = GetNumLayoutItems();
        // Entries are scanned in index order and the first match wins when activities repeat; no
        // match, zero entries or a null activityName all give "".
        for( int idx = 0; idx < num; idx++ ) {
            if( GetLayoutActivity( idx ).equals( activityName ) ) {
                return GetLayoutTitle( idx );
            }
        }
        return "";
    }
}
