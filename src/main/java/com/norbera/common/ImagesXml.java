package com.norbera.common;

import java.util.Arrays;

/**
 * The images manifest item (images_&lt;vers&gt;.xml): the event's downloadable images, each a file
 * name and the URL to fetch it from: &lt;Images&gt;&lt;Image s="logo.png" path="http://.../logo.png"/&gt;&lt;/Images&gt;.
 */
public class ImagesXml extends NorbeRaXml {
    private final static String elemNameArray = "Image";

    public ImagesXml(String url, String name) {
        // The element list has just "Image". Item 0 holds those elements.
        super(url, name, "Images", Arrays.asList(elemNameArray.split(",")), false);
    }

    public String GetImageName(int idx) {
        // An index past the end gives "" rather than an exception. A negative idx is not checked
        // here.
        return (idx < GetNumSubItems(0)) ? GetElement(0, idx).GetAttribute("s") : "";
    }

    public String GetImagePath(int idx) {
        return (idx < GetNumSubItems(0)) ? GetElement(0, idx).GetAttribute("path") : "";
    }
}
