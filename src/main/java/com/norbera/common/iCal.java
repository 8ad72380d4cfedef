package com.norbera.common;

/**
 * Writes an iCalendar (RFC 5545) text of the user's schedule: a header, one VEVENT per session and
 * a footer. Lines end with CRLF and are folded at 75 characters.
 */
public class iCal {
    private static final String CRLF = "\r\n";

    public iCal() {
    }

    /**
     * @param version major iCalendar version ("2" gives VERSION:2.0)
     * @param org organisation named in PRODID
     */
    public String WriteICS_Header(String version, String org) {
        final StringBuilder sb = new StringBuilder();
        Line(sb, "BEGIN:VCALENDAR");
        // "2" becomes "2.0"; "2.0" is kept as given.
        Line(sb, "VERSION:" + (version.contains(".") ? version : version + ".0"));
        Line(sb, "PRODID:-//" + org + "//Schedule//EN");
        Line(sb, "CALSCALE:GREGORIAN");
        Line(sb, "METHOD:PUBLISH");
        return sb.toString();
    }

    /**
     * One event. The times are UTC iCalendar date-times (yyyyMMdd'T'HHmmss'Z'); description may
     * already hold "\n" escapes. Empty summary, location, description and categories are left out.
     * 
     * @param speakerId the session's first speaker; not written
     */
    public String WriteICS_Entry(String org, String uid, String conf, String user, String dtStamp,
            String dtStart, String dtEnd, String speakerId, String categories, String summary,
            String location, String description) {
        final StringBuilder sb = new StringBuilder();
        Line(sb, "BEGIN:VEVENT");
        String fullUid = uid + "-" + conf;
        if (user != null && !user.equals("")) {
            fullUid += "-" + user;
        }
        Line(sb, "UID:" + fullUid + "@" + org);
        Line(sb, "DTSTAMP:" + dtStamp);
        Line(sb, "DTSTART:" + dtStart);
        Line(sb, "DTEND:" + dtEnd);
        Property(sb, "SUMMARY", summary);
        Property(sb, "LOCATION", location);
        Property(sb, "DESCRIPTION", description);
        Property(sb, "CATEGORIES", categories);
        Line(sb, "END:VEVENT");
        return sb.toString();
    }

    public String WriteICS_Footer() {
        final StringBuilder sb = new StringBuilder();
        Line(sb, "END:VCALENDAR");
        return sb.toString();
    }

    private static void Property(StringBuilder sb, String name, String value) {
        if (value != null && !value.equals("")) {
            Line(sb, name + ":" + Escape(value));
        }
    }

    /** Escapes ';' and ',' and turns real line breaks into "\n" (backslashes are kept as given). */
    private static String Escape(String value) {
        // CRLF and CR become LF first, so one break gives one "\n"; LF is replaced last, so the
        // other escapes are left unchanged.
        return value.replace("\r\n", "\n").replace("\r", "\n").replace(";", "\\;").replace(",", "\\,")
                .replace("\n", "\\n");
    }

    /** Appends one content line, folded at 75 characters. */
    private static void Line(StringBuilder sb, String line) {
        int start = 0;
        int width = 75;
        // The first line holds 75 characters and every following line holds a space plus 74. A
        // 200-character line gives 75, then 74, then 51.
        while (line.length() - start > width) {
            sb.append(line, start, start + width).append(CRLF).append(' ');
            start += width;
            width = 74;
        }
        // The rest is always written, even when it is empty.
        sb.append(line.substring(start)).append(CRLF);
    }
}
