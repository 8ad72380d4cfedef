package com.norbera.common;

import java.util.ArrayList;
import java.util.Arrays;

/**
 * The list of events (projects.xml from &lt;domain&gt;doc/clients/), one Project element per event:
 * &lt;Projects&gt;&lt;Project confid="" path="" masterstate="published|proof" version="" active="1"
 * express="1" event="1" org="" code="" s="name"/&gt;&lt;/Projects&gt;.
 */
public class ProjectsXml extends NorbeRaXml {
    /**
     * A single element name. split(",") turns it into a one-item list.
     */
    private final static String elemNameArray = "Project";

    public ProjectsXml(String url, String name) {
        super(url, name, "Projects", Arrays.asList(elemNameArray.split(",")), false);
    }

    private String GetProjectAttribute(int idx, String attrName) {
        // An index at or past the project count gives "" instead of throwing.
        return (idx < GetNumSubItems(0)) ? GetElement(0, idx).GetAttribute(attrName) : "";
    }

    public String GetProjectMasterState(int idx) {
        return GetProjectAttribute(idx, "masterstate");
    }

    public String GetProjectVersion(int idx) {
        return GetProjectAttribute(idx, "version");
    }

    public String GetProjectActive(int idx) {
        return GetProjectAttribute(idx, "active");
    }

    public String GetProjectExpress(int idx) {
        return GetProjectAttribute(idx, "express");
    }

    public String GetProjectEvent(int idx) {
        return GetProjectAttribute(idx, "event");
    }

    public String GetProjectOrg(int idx) {
        return GetProjectAttribute(idx, "org");
    }

    public String GetProjectConfid(int idx) {
        return GetProjectAttribute(idx, "confid");
    }

    public String GetProjectPath(int idx) {
        return GetProjectAttribute(idx, "path");
    }

    /**
     * Adds to indexList every project whose confid, or one of the comma-separated codes in its
     * "code" attribute, equals word (case-insensitive).
     * 
     * @return number of projects added
     */
    public int GetIndexSearch(String word, ArrayList<Integer> indexList) {
        int count = 0;
        // Surrounding spaces are ignored, and a blank word adds nothing.
        final String search = word.trim();
        if (search.equals("")) {
            return 0;
        }
        final int num = GetNumSubItems(0);
        for (int idx = 0; idx < num; idx++) {
            boolean bMatch = search.equalsIgnoreCase(GetProjectConfid(idx));
            if (!bMatch) {
                // Codes are trimmed, so "A1, b2" matches "B2". An empty attribute splits to [""],
                // which never equals the non-empty search.
                for (String code : GetProjectAttribute(idx, "code").split(",")) {
                    if (search.equalsIgnoreCase(code.trim())) {
                        bMatch = true;
                        break;
                    }
                }
            }
            if (bMatch) {
                // indexList is appended to, not cleared. Each project is added at most once per
                // call.
                indexList.add(idx);
                count++;
            }
        }
        // The count covers this call only, not indexList.size().
        return count;
    }
}
