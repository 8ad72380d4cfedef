/*
 * Builds a byte-offset index so that single elements of a large XML file can be fetched on demand.
 * The constructor works out the folder and loads any stored index. Index() rescans the raw file
 * bytes with a hand-written tag scanner, writes the index file, and only then replaces the
 * in-memory entries. Both paths finish in SetEntries, which fills the parallel uid and range lists
 * and the uid lookup map, and clears the one-element cache. GetElement then seeks to a stored
 * range, parses only those bytes as a standalone document, and keeps the last result.
 */
package com.norbera.common;

import android.util.Log;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.RandomAccessFile;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;

/**
 * Byte-offset index of one XML file in the event folder. For every &lt;mid&gt; inside &lt;top&gt; it
 * keeps the element's key (from the handler) and its byte range, so single elements are parsed
 * without loading the whole document. The index is stored beside the XML file as &lt;stem&gt;.idx
 * (the manifest's ".idx" items have the same form): one "uid TAB start TAB end" line per element,
 * then one line for the handler's end marker. An index without the end marker is ignored.
 */
public class NorbeRaXmlIndexer {
    private static final String TAG = "NorbeRaXmlIndexer";

    /**
     * File name relative to folder; it is also the base for the index name, so "events.xml" is
     * indexed as "events.idx".
     */
    private final String xmlFileName;
    /**
     * Tag names compared exactly against scanned names, so a prefixed name such as "x:mid" only
     * matches if it is given that way.
     */
    private final String top;
    private final String mid;
    /**
     * Always ends with "/" (see GetFolder), so file names are appended directly.
     */
    private final String folder;
    /**
     * May be null, in which case uids come from the first attribute value and the end marker is
     * the literal "end".
     */
    private final NorbeRaXmlIndexerHandler handler;

    /**
     * uids and ranges are parallel: entry i has uid uids.get(i) and half-open byte range
     * ranges.get(i) = {start, end} in the XML file.
     */
    private final ArrayList<String> uids = new ArrayList<String>();
    private final ArrayList<long[]> ranges = new ArrayList<long[]>();
    /**
     * Maps a uid to its list position for GetElementIndex; rebuilt only by SetEntries.
     */
    private final HashMap<String, Integer> uidMap = new HashMap<String, Integer>();

    /**
     * One-element cache for GetElement(int); -1 means empty. SetEntries resets it so a stale
     * element is never returned after reindexing.
     */
    private int lastPos = -1;
    private NorbeRaElement lastElem = null;

    /**
     * Loads the stored index of xmlFileName, if there is one.
     * 
     * @param path folder of the XML and index files; "" means the current event folder
     */
    public NorbeRaXmlIndexer(String xmlFileName, String top, String mid, String path,
            NorbeRaXmlIndexerHandler handler) {
        this.xmlFileName = xmlFileName;
        this.top = top;
        this.mid = mid;
        this.folder = GetFolder(path);
        this.handler = handler;
        // If loading fails, the lists stay empty and GetNumIndices returns 0 until Index()
        // succeeds.
        Load();
    }

    /**
     * Null or "" resolves to the external event folder; any other path gets a trailing slash, so
     * "data" becomes "data/" and "data/" is kept as is.
     */
    private static String GetFolder(String path) {
        if (path == null || path.equals("")) {
            return ApplicationData.GetExternalPath("") + "/";
        }
        return path.endsWith("/") ? path : path + "/";
    }

    /**
     * Replaces the text after the last dot: "a.b.xml" gives "a.b.idx", "name" gives "name.idx",
     * and ".hidden" (dot at 0) gives ".hidden.idx".
     */
    private static String GetIndexFileName(String xmlFileName) {
        final int dot = xmlFileName.lastIndexOf('.');
        return ((dot > 0) ? xmlFileName.substring(0, dot) : xmlFileName) + ".idx";
    }

    /**
     * @return true when both the XML file and its index are in the current event folder
     */
    public static boolean IndexExists(String xmlFileName) {
        // Checks only the default event folder, never a custom path given to the constructor.
        final String dir = GetFolder("");
        return new File(dir + GetIndexFileName(xmlFileName)).isFile() && new File(dir + xmlFileName).isFile();
    }

    /**
     * idx is the number of real entries, so with 3 elements the end line is built with idx 3; Load
     * passes the same count so that both sides produce the same marker.
     */
    private String GetEndUID(int idx) {
        return (handler != null) ? handler.CreateUID(mid, null, null, idx) : "end";
    }

    /**
     * Replaces all in-memory state at once, so callers see either the old index or the new one,
     * never a mix.
     */
    private void SetEntries(ArrayList<String> newUids, ArrayList<long[]> newRanges) {
        uids.clear();
        ranges.clear();
        uidMap.clear();
        lastPos = -1;
        lastElem = null;
        uids.addAll(newUids);
        ranges.addAll(newRanges);
        for (int i = uids.size() - 1; i >= 0; i--) {
            uidMap.put(uids.get(i), i); // the first element with a uid wins
        }
    }

    /**
     * An index that is missing, unreadable, malformed or lacks the marker leaves the current
     * entries untouched and returns false.
     */
    private boolean Load() {
        final File idxFile = new File(folder + GetIndexFileName(xmlFileName));
        if (!idxFile.isFile()) {
            return false;
        }
        final ArrayList<String> newUids = new ArrayList<String>();
        final ArrayList<long[]> newRanges = new ArrayList<long[]>();
        boolean bEnd = false;
        BufferedReader reader = null;
        try {
            reader = new BufferedReader(new InputStreamReader(new FileInputStream(idxFile), StandardCharsets.UTF_8));
            String line;
            while ((line = reader.readLine()) != null) {
                // Blank lines are skipped; any other line must have exactly three tab-separated
                // fields, or the whole index is rejected through the NumberFormatException path.
                if (line.length() == 0) {
                    continue;
                }
                final String[] parts = line.split("\t");
                if (parts.length != 3) {
                    throw new NumberFormatException("bad line");
                }
                newUids.add(parts[0]);
                newRanges.add(new long[] { Long.parseLong(parts[1].trim()), Long.parseLong(parts[2].trim()) });
            }
            // the last line is the end marker
            final int last = newUids.size() - 1;
            // Example: 4 data lines plus a marker give last = 4, which is compared with
            // GetEndUID(4); a file cut short before the marker fails this test.
            if (last >= 0 && newUids.get(last).equals(GetEndUID(last))) {
                newUids.remove(last);
                newRanges.remove(last);
                bEnd = true;
            }
        } catch (IOException e) {
            bEnd = false;
        } catch (NumberFormatException e) {
            bEnd = false;
        } finally {
            if (reader != null) {
                try {
                    reader.close();
                } catch (IOException e) {
                    // nothing to do
                }
            }
        }
        if (!bEnd) {
            if (ApplicationData.EP_DEBUG) {
                Log.e(TAG, "Load: invalid index for " + xmlFileName);
            }
            return false;
        }
        // Reached only with a valid marker, which has already been removed, so only element
        // entries are stored.
        SetEntries(newUids, newRanges);
        return true;
    }

    /**
     * Scans the XML file and writes its index.
     * 
     * @return false when the file cannot be read, has no top element, or the index cannot be written
     */
    public boolean Index() {
        // Works on raw bytes rather than characters because the stored ranges are byte offsets for
        // RandomAccessFile. In UTF-8 the ASCII delimiters never occur inside multi-byte
        // characters, so scanning bytes is sound.
        final byte[] data = ReadBytes(new File(folder + xmlFileName));
        if (data == null) {
            return false;
        }

        final ArrayList<String> newUids = new ArrayList<String>();
        final ArrayList<long[]> newRanges = new ArrayList<long[]>();
        // Stack of open mid elements. Nested mids are pushed too, so each end tag closes the
        // innermost one; -1 marks a mid found outside top, whose end tag is consumed without
        // recording a range.
        final ArrayList<Integer> openMids = new ArrayList<Integer>(); // entry index, or -1 when not indexed
        boolean bTopFound = false;
        // Counts open top elements, so a mid is indexed only while inside at least one top.
        int topDepth = 0;
        final int n = data.length;
        int i = 0;

        while (i < n) {
            if (data[i] != '<') {
                i++;
                continue;
            }
            final int tagStart = i;
            // Each skip returns just past its terminator; when a terminator is missing, IndexOf
            // returns n, i exceeds n and the scan ends.
            if (StartsWith(data, i, "<!--")) {
                i = IndexOf(data, i + 4, "-->") + 3;
            } else if (StartsWith(data, i, "<![CDATA[")) {
                i = IndexOf(data, i + 9, "]]>") + 3;
            } else if (StartsWith(data, i, "<?")) {
                i = IndexOf(data, i + 2, "?>") + 2;
            } else if (StartsWith(data, i, "<!")) {
                int depth = 0;
                i += 2;
                while (i < n && !(data[i] == '>' && depth == 0)) {
                    if (data[i] == '[') depth++;
                    else if (data[i] == ']') depth--;
                    i++;
                }
                i++;
            } else if (StartsWith(data, i, "</")) {
                int p = i + 2;
                final int nameStart = p;
                while (p < n && !IsSpace(data[p]) && data[p] != '>') p++;
                final String name = new String(data, nameStart, p - nameStart, StandardCharsets.UTF_8);
                while (p < n && data[p] != '>') p++;
                i = p + 1;
                // i is already one past '>', so the recorded end is exclusive; for "<mid
                // a='1'>x</mid>" at offset 0 the range is {0, 18}.
                if (name.equals(mid) && openMids.size() > 0) {
                    final int entry = openMids.remove(openMids.size() - 1);
                    if (entry >= 0) {
                        newRanges.get(entry)[1] = i;
                    }
                } else if (name.equals(top) && topDepth > 0) {
                    topDepth--;
                }
            } else {
                // start tag: name, attributes, optional "/>"
                int p = i + 1;
                final int nameStart = p;
                while (p < n && !IsSpace(data[p]) && data[p] != '>' && data[p] != '/') p++;
                final String name = new String(data, nameStart, p - nameStart, StandardCharsets.UTF_8);
                final ArrayList<String> attrNames = new ArrayList<String>();
                final ArrayList<String> attrValues = new ArrayList<String>();
                boolean bEmpty = false;
                while (p < n) {
                    while (p < n && IsSpace(data[p])) p++;
                    if (p >= n) break;
                    if (data[p] == '>') {
                        p++;
                        break;
                    }
                    // A '/' before '>' marks an empty element; it is skipped and the loop then
                    // reads the '>'.
                    if (data[p] == '/') {
                        bEmpty = true;
                        p++;
                        continue;
                    }
                    final int attrStart = p;
                    while (p < n && data[p] != '=' && !IsSpace(data[p]) && data[p] != '>') p++;
                    final String attrName = new String(data, attrStart, p - attrStart, StandardCharsets.UTF_8);
                    while (p < n && IsSpace(data[p])) p++;
                    String attrValue = "";
                    // An attribute without "=" or without quotes keeps the value "", but its name
                    // is still recorded.
                    if (p < n && data[p] == '=') {
                        p++;
                        while (p < n && IsSpace(data[p])) p++;
                        if (p < n && (data[p] == '"' || data[p] == '\'')) {
                            final byte quote = data[p++];
                            final int valueStart = p;
                            while (p < n && data[p] != quote) p++;
                            attrValue = Unescape(new String(data, valueStart, p - valueStart, StandardCharsets.UTF_8));
                            p++;
                        }
                    }
                    attrNames.add(attrName);
                    attrValues.add(attrValue);
                }
                i = p;

                // An empty top element ("<top/>") still counts as found, so the index is written
                // with zero entries.
                if (name.equals(top)) {
                    bTopFound = true;
                    if (!bEmpty) {
                        topDepth++;
                    }
                } else if (name.equals(mid)) {
                    int entry = -1;
                    if (topDepth > 0) {
                        final int idx = newUids.size();
                        // With no attributes the uid is the entry's position, for example "2" for
                        // the third entry; a null uid from the handler also falls back to the
                        // position.
                        String uid = attrValues.isEmpty() ? String.valueOf(idx)
                                : (handler != null) ? handler.CreateUID(mid, attrNames, attrValues, idx) : attrValues.get(0);
                        if (uid == null) {
                            uid = String.valueOf(idx);
                        }
                        // Tabs and line breaks would break the one-line, tab-separated index
                        // format, so they become spaces.
                        newUids.add(uid.replace('\t', ' ').replace('\n', ' ').replace('\r', ' '));
                        // The range starts at '<'. For an empty element the end is already final
                        // here; otherwise the matching end tag overwrites it.
                        newRanges.add(new long[] { tagStart, i });
                        entry = idx;
                    }
                    if (!bEmpty) {
                        openMids.add(entry);
                    }
                }
            }
        }

        // Without a top element the old index file and the in-memory entries are left as they
        // were.
        if (!bTopFound) {
            if (ApplicationData.EP_DEBUG) {
                Log.e(TAG, "Index: no " + top + " element in " + xmlFileName);
            }
            return false;
        }

        BufferedWriter out = null;
        try {
            // Overwrites any earlier index. The end line is written last, so a write that stops
            // partway leaves a file that Load rejects.
            out = new BufferedWriter(new OutputStreamWriter(
                    new FileOutputStream(folder + GetIndexFileName(xmlFileName), false), StandardCharsets.UTF_8));
            for (int e = 0; e < newUids.size(); e++) {
                out.write(newUids.get(e) + "\t" + newRanges.get(e)[0] + "\t" + newRanges.get(e)[1] + "\n");
            }
            // The marker line carries the XML file length twice; Load checks only its uid.
            out.write(GetEndUID(newUids.size()) + "\t" + n + "\t" + n + "\n");
            out.close();
            out = null;
        } catch (IOException e) {
            if (ApplicationData.EP_DEBUG) {
                Log.e(TAG, "Index: unable to write index: " + e.getLocalizedMessage());
            }
            return false;
        } finally {
            if (out != null) {
                try {
                    out.close();
                } catch (IOException e) {
                    // nothing to do
                }
            }
        }

        // Updated only after the file is fully written, so memory and disk agree.
        SetEntries(newUids, newRanges);
        return true;
    }

    public int GetNumIndices() {
        return uids.size();
    }

    /**
     * @return position of the element with this uid, -1 when absent
     */
    public int GetElementIndex(String uid) {
        final Integer idx = uidMap.get(uid);
        return (idx != null) ? idx : -1;
    }

    public NorbeRaElement GetElement(String uid) {
        final int idx = GetElementIndex(uid);
        return (idx >= 0) ? GetElement(idx) : null;
    }

    /**
     * Reads the element's bytes from the XML file and parses them.
     * 
     * @return the element, or null when pos is out of range or the fragment cannot be parsed
     */
    public NorbeRaElement GetElement(int pos) {
        if (pos < 0 || pos >= ranges.size()) {
            return null;
        }
        // Returns the same object for repeated requests, so changes a caller makes to it are seen
        // by later callers of the same position.
        if (pos == lastPos) {
            return lastElem;
        }
        final long[] range = ranges.get(pos);
        RandomAccessFile raf = null;
        try {
            raf = new RandomAccessFile(folder + xmlFileName, "r");
            // Reads exactly the indexed bytes, one start tag through its end tag, which form a
            // well-formed document on their own.
            final byte[] buf = new byte[(int) (range[1] - range[0])];
            raf.seek(range[0]);
            raf.readFully(buf);
            final DocumentBuilder db = DocumentBuilderFactory.newInstance().newDocumentBuilder();
            final Document doc = db.parse(new ByteArrayInputStream(buf));
            // The cache is set only on success; a failure keeps the previous cached element and
            // returns null.
            lastElem = new NorbeRaElement(doc.getDocumentElement());
            lastPos = pos;
            return lastElem;
        } catch (Exception e) {
            if (ApplicationData.EP_DEBUG) {
                Log.e(TAG, "GetElement(" + pos + "): " + e.getLocalizedMessage());
            }
        } finally {
            if (raf != null) {
                try {
                    raf.close();
                } catch (IOException e) {
                    // nothing to do
                }
            }
        }
        return null;
    }

    /**
     * Returns null when the path is not a regular file or reading fails, which Index reports as
     * false.
     */
    private static byte[] ReadBytes(File file) {
        if (!file.isFile()) {
            return null;
        }
        RandomAccessFile raf = null;
        try {
            raf = new RandomAccessFile(file, "r");
            final byte[] data = new byte[(int) raf.length()];
            raf.readFully(data);
            return data;
        } catch (IOException e) {
            return null;
        } finally {
            if (raf != null) {
                try {
                    raf.close();
                } catch (IOException e) {
                    // nothing to do
                }
            }
        }
    }

    /**
     * Compares each byte with a char, which matches only for ASCII patterns such as the markup
     * delimiters used here; a pattern running past the end is a mismatch.
     */
    private static boolean StartsWith(byte[] data, int pos, String s) {
        if (pos + s.length() > data.length) {
            return false;
        }
        for (int k = 0; k < s.length(); k++) {
            if (data[pos + k] != s.charAt(k)) {
                return false;
            }
        }
        return true;
    }

    /** @return the position of s at or after from, or data.length when absent */
    private static int IndexOf(byte[] data, int from, String s) {
        // Callers add the pattern length to the result, so an absent terminator moves the position
        // past the end of the data.
        for (int p = from; p < data.length; p++) {
            if (StartsWith(data, p, s)) {
                return p;
            }
        }
        return data.length;
    }

    /**
     * The four XML whitespace characters: space, tab, line feed and carriage return.
     */
    private static boolean IsSpace(byte b) {
        return b == ' ' || b == '\t' || b == '\n' || b == '\r';
    }

    /**
     * Decodes entities in attribute values before they reach the handler. For example, "a&amp;b"
     * becomes "a&b", while "&#65;" and "&#x41;" both become "A".
     */
    private static String Unescape(String s) {
        if (s.indexOf('&') < 0) {
            return s;
        }
        final StringBuilder sb = new StringBuilder();
        int p = 0;
        while (p < s.length()) {
            final char c = s.charAt(p);
            // An '&' with no later ';' has semi = -1 and is copied as is.
            final int semi = (c == '&') ? s.indexOf(';', p) : -1;
            if (semi > p) {
                final String ent = s.substring(p + 1, semi);
                String rep = null;
                if (ent.equals("amp")) rep = "&";
                else if (ent.equals("lt")) rep = "<";
                else if (ent.equals("gt")) rep = ">";
                else if (ent.equals("quot")) rep = "\"";
                else if (ent.equals("apos")) rep = "'";
                else if (ent.startsWith("#x") || ent.startsWith("#X")) {
                    try {
                        // NumberFormatException is a subclass of IllegalArgumentException, so one
                        // catch covers bad digits and the invalid code points rejected by
                        // Character.toChars.
                        rep = new String(Character.toChars(Integer.parseInt(ent.substring(2), 16)));
                    } catch (IllegalArgumentException e) {
                        rep = null;
                    }
                } else if (ent.startsWith("#")) {
                    try {
                        rep = new String(Character.toChars(Integer.parseInt(ent.substring(1))));
                    } catch (IllegalArgumentException e) {
                        rep = null;
                    }
                }
                // Unknown or malformed entities such as "&foo;" are kept: only the '&' is copied
                // here and the rest follows character by character.
                if (rep != null) {
                    sb.append(rep);
                    p = semi + 1;
                    continue;
                }
            }
            sb.append(c);
            p++;
        }
        return sb.toString();
    }
}
