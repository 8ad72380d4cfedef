/*
 * Holds the fields of a MECARD contact string and converts between that string and the fields.
 * Decode clears every field, checks the prefix without regard to case, and splits the body at
 * unescaped semicolons. It hands each piece to SetField, which splits the key from the value at
 * the first unescaped colon. Encode writes the nonempty fields back in a fixed order through
 * Escape. No field is ever null: each starts as "", Decode resets each one to "", and every setter
 * turns null into "".
 */
package com.norbera.common;

/**
 * A contact card in MECARD form: MECARD:N:Last,First;ORG:...;TITLE:...;TEL:...;EMAIL:...;URL:...;
 * ADR:...;NOTE:...;; Values escape '\', ';', ':' and ',' with a backslash.
 */
public class MECard {
    /**
     * Decode matches this prefix without regard to case; Encode writes it exactly as given.
     */
    private static final String PREFIX = "MECARD:";

    private String lastName = "";
    private String firstName = "";
    private String org = "";
    private String title = "";
    private String tel = "";
    private String email = "";
    private String url = "";
    private String adr = "";
    private String note = "";

    public MECard() {
    }

    /**
     * Reads a MECARD string; the first value of each field is kept, unknown fields are skipped.
     * 
     * @return false when the text is not a MECARD
     */
    public boolean Decode(String text) {
        // Reset first, so a rejected text or a card missing some fields keeps no values from an
        // earlier decode.
        lastName = firstName = org = title = tel = email = url = adr = note = "";
        // With ignoreCase true, "mecard:" is accepted too; null text or another prefix returns
        // false with all fields empty.
        if (text == null || !text.regionMatches(true, 0, PREFIX, 0, PREFIX.length())) {
            return false;
        }
        final String body = text.substring(PREFIX.length());
        StringBuilder field = new StringBuilder();
        for (int i = 0; i < body.length(); i++) {
            final char c = body.charAt(i);
            // An escaped character is copied together with its backslash, so "\;" does not split a
            // field; SetField unescapes later. A lone backslash at the end is kept as an ordinary
            // character.
            if (c == '\\' && i + 1 < body.length()) {
                field.append(c).append(body.charAt(++i));
            } else if (c == ';') {
                SetField(field.toString());
                field = new StringBuilder();
            } else {
                field.append(c);
            }
        }
        // Handles the text after the last semicolon; for a card ending in ";;" this piece is empty
        // and SetField drops it.
        SetField(field.toString());
        return true;
    }

    private void SetField(String field) {
        final int colon = IndexOfUnescaped(field, ':');
        // A piece with no colon, or with an empty key such as ":x", is skipped.
        if (colon <= 0) {
            return;
        }
        // The key is trimmed and uppercased, so " tel" matches TEL.
        final String key = field.substring(0, colon).trim().toUpperCase();
        final String value = Unescape(field.substring(colon + 1));
        // Only the first N counts, and only while both name parts are empty. Each other key also
        // keeps its first value through its equals("") check.
        if (key.equals("N") && lastName.equals("") && firstName.equals("")) {
            // N is "Last,First"
            final int comma = IndexOfUnescaped(field.substring(colon + 1), ',');
            if (comma >= 0) {
                lastName = Unescape(field.substring(colon + 1, colon + 1 + comma)).trim();
                firstName = Unescape(field.substring(colon + 2 + comma)).trim();
            } else {
                lastName = value.trim();
            }
        }
        else if (key.equals("ORG") && org.equals("")) org = value;
        else if (key.equals("TITLE") && title.equals("")) title = value;
        else if (key.equals("TEL") && tel.equals("")) tel = value;
        else if (key.equals("EMAIL") && email.equals("")) email = value;
        else if (key.equals("URL") && url.equals("")) url = value;
        else if (key.equals("ADR") && adr.equals("")) adr = value;
        else if (key.equals("NOTE") && note.equals("")) note = value;
    }

    /**
     * Skips the character after each backslash, so escaped occurrences are never matched; returns
     * -1 when none is found.
     */
    private static int IndexOfUnescaped(String s, char ch) {
        for (int i = 0; i < s.length(); i++) {
            if (s.charAt(i) == '\\') {
                i++;
            } else if (s.charAt(i) == ch) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Drops each backslash and keeps the character after it; a backslash at the very end is kept.
     */
    private static String Unescape(String s) {
        final StringBuilder sb = new StringBuilder();
        for (int i = 0; i < s.length(); i++) {
            final char c = s.charAt(i);
            if (c == '\\' && i + 1 < s.length()) {
                sb.append(s.charAt(++i));
            } else {
                sb.append(c);
            }
        }
        return sb.toString();
    }

    /**
     * The backslash itself is escaped as well, so Unescape restores the exact value.
     */
    private static String Escape(String s) {
        final StringBuilder sb = new StringBuilder();
        for (int i = 0; i < s.length(); i++) {
            final char c = s.charAt(i);
            if (c == '\\' || c == ';' || c == ':' || c == ',') {
                sb.append('\\');
            }
            sb.append(c);
        }
        return sb.toString();
    }

    /**
     * @return the card as a MECARD string; empty fields are left out
     */
    public String Encode() {
        final StringBuilder sb = new StringBuilder(PREFIX);
        // N is written when either part is set. A first name alone gives "N:,John", which Decode
        // reads back as last name "" (comma at 0) and first name "John".
        if (!lastName.equals("") || !firstName.equals("")) {
            sb.append("N:").append(Escape(lastName));
            if (!firstName.equals("")) {
                sb.append(',').append(Escape(firstName));
            }
            sb.append(';');
        }
        Append(sb, "ORG", org);
        Append(sb, "TITLE", title);
        Append(sb, "TEL", tel);
        Append(sb, "EMAIL", email);
        Append(sb, "URL", url);
        Append(sb, "ADR", adr);
        Append(sb, "NOTE", note);
        // This extra semicolon ends the card. Last name "Doe", first name "John" and TEL "123"
        // encode as "MECARD:N:Doe,John;TEL:123;;".
        sb.append(';');
        return sb.toString();
    }

    private static void Append(StringBuilder sb, String key, String value) {
        if (!value.equals("")) {
            sb.append(key).append(':').append(Escape(value)).append(';');
        }
    }

    /** @return the name for display, "First Last" */
    public String GetName() {
        // The trim removes the joining space when one part is empty, e.g. "" and "Doe" give "Doe".
        return (firstName + " " + lastName).trim();
    }

    public String GetFirstName() {
        return firstName;
    }

    public String GetLastName() {
        return lastName;
    }

    public String GetOrg() {
        return org;
    }

    public String GetTitle() {
        return title;
    }

    public String GetTel() {
        return tel;
    }

    public String GetEmail() {
        return email;
    }

    public String GetUrl() {
        return url;
    }

    public String GetAdr() {
        return adr;
    }

    public String GetNote() {
        return note;
    }

    /**
     * A null part is stored as "", which keeps Encode's equals checks working.
     */
    public void SetName(String lastName, String firstName) {
        this.lastName = (lastName != null) ? lastName : "";
        this.firstName = (firstName != null) ? firstName : "";
    }

    public void SetOrg(String org) {
        this.org = (org != null) ? org : "";
    }

    public void SetTitle(String title) {
        this.title = (title != null) ? title : "";
    }

    public void SetTel(String tel) {
        this.tel = (tel != null) ? tel : "";
    }

    public void SetEmail(String email) {
        this.email = (email != null) ? email : "";
    }

    public void SetUrl(String url) {
        this.url = (url != null) ? url : "";
    }

    public void SetAdr(String adr) {
        this.adr = (adr != null) ? adr : "";
    }

    public void SetNote(String note) {
        this.note = (note != null) ? note : "";
    }
}
