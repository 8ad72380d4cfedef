package com.norbera.common;

/**
 * Local notes.xml, the user's notes (legacy; notes now live in UserProfile): &lt;Notes&gt;&lt;Note id="" s=""/&gt;&lt;/Notes&gt;.
 */
public class NotesXml extends NorbeRaXml {

    /**
     * Root element "Notes", with one "Note" element per note.
     */
    public NotesXml(String fullPath) {
        super(fullPath, "Notes", "Note");
    }
}
