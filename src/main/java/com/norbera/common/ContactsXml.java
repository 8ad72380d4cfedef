package com.norbera.common;

/**
 * Local contacts.xml, contacts received (legacy; contacts now live in UserProfile): &lt;Contacts&gt;&lt;Contact id="" s="MECARD:...;;"/&gt;&lt;/Contacts&gt;.
 */
public class ContactsXml extends NorbeRaXml {

    public ContactsXml(String fullPath) {
        // The root element is "Contacts", with one "Contact" element per received card.
        super(fullPath, "Contacts", "Contact");
    }
}
