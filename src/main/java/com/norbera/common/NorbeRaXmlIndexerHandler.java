package com.norbera.common;

import java.util.ArrayList;

/**
 * Gives NorbeRaXmlIndexer the key of each indexed element. Called with null lists for the end
 * marker of an index.
 */
public interface NorbeRaXmlIndexerHandler {
    /**
     * attrNames and attrValues are null at the end marker of an index, so implementations must
     * accept null lists.
     */
    String CreateUID(String tag, ArrayList<String> attrNames, ArrayList<String> attrValues, int idx);
}
