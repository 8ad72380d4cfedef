package com.norbera.common;

import org.w3c.dom.Element;

/**
 * Schedule sync request and reply (posted to EP_ICS_UPLOAD_URL):
 * &lt;ScheduleSync confid="" ts="" lastts="" error="false" comment=""&gt;&lt;Item ts="" oper="" id=""/&gt;&lt;/ScheduleSync&gt;.
 * The request carries the event, the current UTC seconds and the last server timestamp; the reply
 * the event, the new server timestamp, the error flag, a comment and the changed sessions.
 */
public class ScheduleSyncXml extends NorbeRaXml {
    private final static String TOP = "ScheduleSync";
    private final static String MID = "Item";

    public ScheduleSyncXml(String fullPath) {
        super(fullPath, TOP, MID);
    }

    /**
     * Does nothing when there is no root element, so the header is dropped without notice.
     */
    public void SetHeader(String confid, String curTimeSec, String lastTs) {
        if (elem != null) {
            elem.setAttribute("confid", confid);
            elem.setAttribute("ts", curTimeSec);
            elem.setAttribute("lastts", lastTs);
        }
    }

    /**
     * Adds one Item per changed session. ts, oper and id are stored exactly as given.
     */
    public void AddItem(String ts, String oper, String id) {
        final Element item = CreateElement(MID);
        item.setAttribute("ts", ts);
        item.setAttribute("oper", oper);
        item.setAttribute("id", id);
        InsertElement(item);
    }

    public String GetComment() {
        return GetAttr("comment");
    }

    public String GetLastTS() {
        return GetAttr("lastts");
    }

    public String GetConfid() {
        return GetAttr("confid");
    }

    /**
     * Returns the raw attribute text, for example "false", not a boolean.
     */
    public String GetError() {
        return GetAttr("error");
    }

    /**
     * All item getters read element idx of group 0. idx must be below the number of Items in the
     * reply.
     */
    public String GetItemOper(int idx) {
        return GetElement(0, idx).GetAttribute("oper");
    }

    public String GetItemTs(int idx) {
        return GetElement(0, idx).GetAttribute("ts");
    }

    public String GetItemId(int idx) {
        return GetElement(0, idx).GetAttribute("id");
    }
}
