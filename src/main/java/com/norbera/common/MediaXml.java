package com.norbera.common;

import java.util.Arrays;

/**
 * The media manifest item (media_&lt;vers&gt;.xml), also the format of alert.xml (AlertXml):
 * &lt;Media&gt;&lt;Item id="" start="yyyy-MM-dd HH:mm" stop=""&gt; with sub-elements Type, Name, Desc, URL,
 * Img and Icon, each value in attribute "s" (Desc holds text).
 */
public class MediaXml extends NorbeRaXml {
    private final static String elemNameArray = "Item";

    public MediaXml(String url, String name) {
        super(url, name, "Media", Arrays.asList(elemNameArray.split(",")), false);
    }

    /**
     * Media files may come with an index (media_&lt;vers&gt;.idx); without one the file is parsed.
     */
    @Override
    protected boolean UsesIndex() {
        return true;
    }

    /**
     * Start and stop are attributes of the item itself, not sub-elements.
     */
    public String GetStart(int index) {
        return GetAttribute(index, "start");
    }

    public String GetStop(int index) {
        return GetAttribute(index, "stop");
    }

    public String GetType(int index) {
        return GetSubValue(index, "Type");
    }

    public String GetImg(int index) {
        return GetSubValue(index, "Img");
    }

    public String GetName(int index) {
        return GetSubValue(index, "Name");
    }

    private String GetAttribute(int index, String attrName) {
        final NorbeRaElement e = GetElement(index);
        // An index with no element gives "" rather than null.
        return (e != null) ? e.GetAttribute(attrName) : "";
    }

    private String GetSubValue(int index, String tag) {
        final NorbeRaElement e = GetElement(index);
        final NorbeRaElement s = (e != null) ? e.GetSubElement(tag) : null;
        // The value is the sub-element's "s" attribute; a missing element or sub-element gives "".
        return (s != null) ? s.GetAttribute("s") : "";
    }
}
