/*
 * Parses an OPF package file with SAX into a title and a list of chapter pairs. Parse resets all
 * state and lets the inner OpfHandler collect the first title text, each manifest item's id and
 * href, and the spine's idrefs. BuildChapters then pairs each JPG with the first PNG that shares
 * its name stem. The getters return the results of the last Parse, or the cleared values after a
 * failed one. All state lives in the instance, and each Parse starts from a clean state.
 */
package com.norbera.common;

import android.util.Log;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * Reads an xpub package document (OEBPS/default.opf): the title (dc:title) and the chapters. A
 * chapter is a JPG image of the manifest, in spine order when the spine lists images, with the PNG
 * of the same name stem (for example ch1.jpg and ch1.png).
 */
public class ParseOpf {
    private static final String TAG = "ParseOpf";

    private String title = "";
    private ParsedOpfDataSet opfData = new ParsedOpfDataSet();

    /**
     * Manifest ids in document order. itemHrefs maps each id to its href, and this list keeps the
     * order that the map does not.
     */
    private final ArrayList<String> itemIds = new ArrayList<String>();
    private final HashMap<String, String> itemHrefs = new HashMap<String, String>();
    /**
     * Spine idrefs in order. They may name ids absent from the manifest, which BuildChapters
     * skips.
     */
    private final ArrayList<String> spineIds = new ArrayList<String>();

    public ParseOpf() {
    }

    public void Clear() {
        title = "";
        opfData = new ParsedOpfDataSet();
        itemIds.clear();
        itemHrefs.clear();
        spineIds.clear();
    }

    /**
     * @return false when the file cannot be read or parsed
     */
    public boolean Parse(String filePath) {
        // Cleared first so a second Parse does not add to the items of the previous file.
        Clear();
        InputStream is = null;
        try {
            final SAXParserFactory factory = SAXParserFactory.newInstance();
            final SAXParser parser = factory.newSAXParser();
            try {
                // Turns off external entities. A parser lacking a feature throws a SAXException,
                // which is ignored so parsing still goes ahead; if the first call throws, the
                // second is not tried.
                parser.getXMLReader().setFeature("http://xml.org/sax/features/external-general-entities", false);
                parser.getXMLReader().setFeature("http://xml.org/sax/features/external-parameter-entities", false);
            } catch (SAXException e) {
                // parser does not support these features
            }
            is = new FileInputStream(filePath);
            parser.parse(is, new OpfHandler());
        } catch (Exception e) {
            if (ApplicationData.EP_DEBUG) Log.e(TAG, "Parse(" + filePath + "): " + e.getLocalizedMessage());
            // Any failure leaves all state cleared, so a partly read manifest never becomes
            // chapters.
            Clear();
            return false;
        } finally {
            if (is != null) {
                try {
                    is.close();
                } catch (IOException e) {
                    // nothing to do
                }
            }
        }
        // Chapters are built only after the whole document is read, because the handler collects
        // spine and manifest entries in whatever order they appear.
        BuildChapters();
        return true;
    }

    private void BuildChapters() {
        // the JPG items, in spine order if the spine names any, else in manifest order
        final ArrayList<String> jpgs = new ArrayList<String>();
        // With spine [p1, c1], where p1 is a PNG and c1 is "ch1.jpg", only ch1.jpg is kept. If no
        // spine id names a JPG, manifest order is used instead.
        for (String id : spineIds) {
            final String href = itemHrefs.get(id);
            if (href != null && IsJpg(href)) {
                jpgs.add(href);
            }
        }
        if (jpgs.isEmpty()) {
            for (String id : itemIds) {
                final String href = itemHrefs.get(id);
                // Every id in itemIds has a non-null href, so no null check is needed here.
                if (IsJpg(href)) {
                    jpgs.add(href);
                }
            }
        }
        for (String jpg : jpgs) {
            final String stem = Stem(jpg);
            // Takes the first PNG in manifest order with the same stem. The stem comparison is
            // case-sensitive, but the extension test is not: "images/ch1.jpg" pairs with
            // "images/ch1.png" and not with "images/CH1.png". A JPG with no matching PNG yields no
            // chapter.
            for (String id : itemIds) {
                final String href = itemHrefs.get(id);
                if (href.toLowerCase().endsWith(".png") && Stem(href).equals(stem)) {
                    opfData.AddChapter(jpg, href);
                    break;
                }
            }
        }
    }

    private static boolean IsJpg(String href) {
        final String lower = href.toLowerCase();
        // ".jpeg" counts too, so "ch2.jpeg" has the stem "ch2" and pairs with "ch2.png".
        return lower.endsWith(".jpg") || lower.endsWith(".jpeg");
    }

    private static String Stem(String href) {
        final int dot = href.lastIndexOf('.');
        // With no dot, or a dot at index 0, the whole href is kept, so ".png" stays ".png". The
        // last dot is searched across the whole path, so "dir.v2/file" gives "dir".
        return (dot > 0) ? href.substring(0, dot) : href;
    }

    public int GetNumChapters() {
        return opfData.GetNumChapters();
    }

    public ParsedOpfDataSet GetOpfData() {
        return opfData;
    }

    public String GetTitle() {
        return title;
    }

    private class OpfHandler extends DefaultHandler {
        /**
         * bTitleDone keeps only the first title; later title elements are ignored.
         */
        private boolean bInTitle = false;
        private boolean bTitleDone = false;
        private final StringBuilder text = new StringBuilder();

        private String LocalName(String localName, String qName) {
            // Falls back to qName when localName is empty, as from a parser that is not
            // namespace-aware, and drops any prefix, so "dc:title" and "title" match alike.
            final String n = (localName != null && localName.length() > 0) ? localName : qName;
            final int colon = n.indexOf(':');
            return (colon >= 0) ? n.substring(colon + 1) : n;
        }

        @Override
        public void startElement(String uri, String localName, String qName, Attributes attributes) {
            final String tag = LocalName(localName, qName);
            if (tag.equals("title") && !bTitleDone) {
                bInTitle = true;
                text.setLength(0);
            } else if (tag.equals("item")) {
                final String id = attributes.getValue("id");
                final String href = attributes.getValue("href");
                // A repeated id keeps its first href and its first position.
                if (id != null && href != null && !itemHrefs.containsKey(id)) {
                    itemIds.add(id);
                    itemHrefs.put(id, href);
                }
            } else if (tag.equals("itemref")) {
                final String idref = attributes.getValue("idref");
                if (idref != null) {
                    spineIds.add(idref);
                }
            }
        }

        @Override
        public void characters(char[] ch, int start, int length) {
            if (bInTitle) {
                // Text may arrive in several characters calls, so it is appended until endElement.
                text.append(ch, start, length);
            }
        }

        @Override
        public void endElement(String uri, String localName, String qName) {
            if (bInTitle && LocalName(localName, qName).equals("title")) {
                // Trimmed, so the whitespace and line breaks around the title in the XML are
                // dropped.
                title = text.toString().trim();
                bInTitle = false;
                bTitleDone = true;
            }
        }
    }
}
