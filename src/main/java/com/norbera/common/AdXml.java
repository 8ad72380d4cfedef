package com.norbera.common;

import java.util.Arrays;

/**
 * Ads (manifest item ad_&lt;vers&gt;.xml and the downloaded ad.xml):
 * &lt;Ads&gt;&lt;Ad id=""&gt;&lt;URL s=""/&gt;&lt;Img s="" c="#RRGGBB" w="" h=""/&gt;&lt;/Ad&gt;&lt;/Ads&gt;.
 */
public class AdXml extends NorbeRaXml {
    private final static String elemNameArray = "Ad";

    public AdXml(String url, String name) {
        // Root element Ads; the split yields the single entry name ["Ad"].
        super(url, name, "Ads", Arrays.asList(elemNameArray.split(",")), false);
    }
}
