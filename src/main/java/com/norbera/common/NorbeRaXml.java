/*
 * Holds an XML document in a DOM tree and exposes its elements as lists chosen by one container
 * tag (top) and one or more item tags (midArray). A parse or Create sets doc and elem. The item
 * lists are then filled, either as one NodeList per mid tag or, in deep mode, as a list of
 * first-level elements plus one list of second-level elements for each of them. Element lookups
 * read those lists, or read an indexer once GetIndex has switched bUseIndex on. Edits rebuild the
 * lists, and saving or printing walks the tree with getStringFromNode, so Create or an Open call
 * must come before any method that touches doc.
 */
package com.norbera.common;

import android.content.Context;
import android.util.Log;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.FactoryConfigurationError;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.w3c.dom.DOMException;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

/**
 * Base for XML-backed manifest items: subclasses pick the tag layout through a constructor and may
 * override UsesIndex to allow index-backed access.
 */
public abstract class NorbeRaXml extends ManifestItem implements NorbeRaXmlIndexerHandler {
    /**
     * Buffer size, in characters, of the BufferedWriter that saveXmlFile wraps around its
     * FileWriter.
     */
    private static final int IO_BUFFER_SIZE = 4 * 1024;

    /**
     * When true, parseXmlFile stores two levels: topList holds the elements named by
     * midArray.get(0), and itemList holds, for each of them, its descendants named by
     * midArray.get(1).
     */
    boolean bStoreDeep = false;
    /**
     * Set true only by GetIndex after it builds an indexer; while true, counts and lookups are
     * answered by indexer instead of itemList.
     */
    boolean bUseIndex = false;

    NorbeRaXmlIndexer indexer = null;

    /**
     * Null until Create, parseXmlFile or parseXmlFileValid assigns it; element-wrapping
     * constructors leave it null.
     */
    protected Document doc;
    private DocumentBuilderFactory factory;
    /**
     * Root element of doc after a parse or Create, or the element handed to a wrapping
     * constructor; the item lists are searched under it.
     */
    Element elem = null;

    String path = "";
    /**
     * Target of Save() and the label logged by Print; an empty value makes Save() return false.
     */
    String fileNamePath = "";

    /**
     * ValidateFile checks the DOM flag before the SAX flag, so with these defaults it parses with
     * SAX.
     */
    private boolean verifyWithDOM = false;
    private boolean verifyWithSAX = true;
    private boolean verifyWithXSD = false;

    /**
     * Filled only in deep mode, by parseXmlFile; GetElem and GetElement(int) read it when
     * bStoreDeep is true.
     */
    private NodeList topList;

    /**
     * Tag of the container element; population and insertion need exactly one element with this
     * tag in doc.
     */
    String top;
    List<String> midArray;
    /**
     * In flat mode entry j holds the matches for midArray.get(j); in deep mode entry i holds the
     * second-level matches under topList.item(i).
     */
    private List<NodeList> itemList;

    /**
     * Passes url and name to ManifestItem and leaves fileNamePath empty, so Save() returns false
     * for objects built this way.
     */
    public NorbeRaXml(String url, String name, String top, List<String> midArray,
            boolean bStoreDeep) {
        super(url, name);
        this.top = top;
        this.midArray = midArray;
        itemList = new ArrayList<>();
        this.bStoreDeep = bStoreDeep;
    }

    /**
     * Keeps the full path so that Save() can write back to it; url and name stay null, so GetIndex
     * finds no URL.
     */
    public NorbeRaXml(String fullPathFileName, String top, List<String> midArray,
            boolean bStoreDeep) {
        super(null, null);
        this.top = top;
        this.midArray = midArray;
        itemList = new ArrayList<>();
        this.bStoreDeep = bStoreDeep;
        this.fileNamePath = fullPathFileName;
    }

    /**
     * Single-tag flat layout: midArray holds just mid and bStoreDeep keeps its default of false.
     */
    public NorbeRaXml(String fileNamePath, String top, String mid) {
        super(null, null);
        this.fileNamePath = fileNamePath;
        this.top = top;
        itemList = new ArrayList<>();
        midArray = new ArrayList<>();
        midArray.add(mid);
    }

    /**
     * Wraps an existing element without a document: itemList gets one list of every descendant
     * named mid, while midArray stays empty. A null argument leaves both lists empty.
     */
    public NorbeRaXml(NorbeRaElement epElem, String mid) {
        super(null, null);
        midArray = new ArrayList<>();
        itemList = new ArrayList<>();
        if (epElem != null) {
            this.elem = epElem.elem;
            PopulateItemListFromElement(mid);
        }
    }

    /**
     * Like the tagged variant, but itemList entry 0 is an ElementList built from the element
     * instead of a tag search.
     */
    public NorbeRaXml(NorbeRaElement epElem) {
        super(null, null);
        midArray = new ArrayList<>();
        itemList = new ArrayList<>();
        if (epElem != null) {
            this.elem = epElem.elem;
            PopulateItemListFromElement();
        }
    }

    /**
     * Same as the NorbeRaElement variant but takes a raw DOM Element; null leaves the lists empty.
     */
    public NorbeRaXml(Element element, String mid) {
        super(null, null);
        midArray = new ArrayList<>();
        itemList = new ArrayList<>();
        if (element != null) {
            elem = element;
            PopulateItemListFromElement(mid);
        }

    }

    /**
     * Index use is off by default; GetIndex, Index and the index branch of parseXmlFile all need a
     * subclass to return true here.
     */
    @Override
    protected boolean UsesIndex() {
        return false;
    }

    /**
     * Builds an empty document whose only child is a new top element and points elem at it. It
     * returns false only when the builder cannot be configured, and it does not touch itemList.
     */
    public boolean Create() {
        boolean rc = false;

        try {
            factory = DocumentBuilderFactory.newInstance();
            DocumentBuilder bldr = factory.newDocumentBuilder();
            doc = bldr.newDocument();
            elem = doc.createElement(top);
            doc.appendChild(elem);
            rc = true;
        } catch (ParserConfigurationException e) {
            e.printStackTrace();
        }

        return rc;
    }

    /**
     * DOM getAttribute yields an empty string for a missing attribute, so "" means either no such
     * attribute or no element at all.
     */
    public String GetAttr(String attrName) {
        String value = "";
        if (elem != null) {
            value = elem.getAttribute(attrName);
        } else {
            if (ApplicationData.EP_DEBUG) {
                Log.i("NorbeRaXml", "GetAttr, no elem");
            }
        }
        return value;
    }

    /**
     * Flat mode gives the number of mid tags, for example 2 for midArray ["a","b"]; deep mode
     * gives the number of first-level elements; index mode gives the indexer's count.
     */
    public int GetNumItems() {
        return bUseIndex ? indexer.GetNumIndices() : itemList.size();
    }

    /**
     * In index mode idx is ignored and the total index count is returned; an idx at or past
     * itemList.size() gives 0 instead of throwing.
     */
    public int GetNumSubItems(int idx) {
        return bUseIndex ? indexer.GetNumIndices() : (idx < itemList.size()) ? itemList.get(idx).getLength() : 0;
    }

    /**
     * Needs doc; the new element is not attached, so pass it to InsertElement to place it under
     * the top element.
     */
    public Element CreateElement(String elemName) {
        return doc.createElement(elemName);
    }

    /**
     * The result is PopulateItemListFromXml's all-tags-matched flag, not whether the attribute was
     * set; the list rebuild needs doc, so wrapper-only objects cannot use this.
     */
    public boolean SetAttribute(NorbeRaElement elem, String attrName, String value) {
        elem.elem.setAttribute(attrName, value);
        return PopulateItemListFromXml();
    }

    /**
     * Appends newElem as the last child of the single top element and rebuilds the lists. It
     * returns true even when nothing was appended; DOM failures are only logged.
     */
    public boolean InsertElement(Element newElem) {

        if (doc != null) { // is it initialized
            Element e = null;

            // An empty document, for example one from newDocument without Create, gets a fresh top
            // element first.
            if (doc.getChildNodes().getLength() == 0) {
                e = doc.createElement(top);
                doc.appendChild(e);
            } else {
                NodeList ndList = doc.getElementsByTagName(top);
                // Zero or several top elements leave e null, so nothing is inserted.
                if (ndList.getLength() == 1) {
                    e = (Element) ndList.item(0);
                }
            }

            if (e != null) {
                try {
                    e.appendChild(newElem);
                } catch (DOMException exception) {
                    if (ApplicationData.EP_DEBUG) {
                        Log.e("NorbeRaXml", "DOMException: " + exception.getLocalizedMessage());
                    }
                } catch (Exception exception) {
                    if (ApplicationData.EP_DEBUG) {
                        Log.e("NorbeRaXml", exception.getLocalizedMessage());
                    }
                }
                // Rebuilds itemList and resets elem from the edited tree so counts and positional
                // lookups include the new element.
                PopulateItemListFromXml();
            } else if (ApplicationData.EP_DEBUG) {
                Log.e("NorbeRaXml", "Could not create element");
            }
        } else if (ApplicationData.EP_DEBUG) {
            Log.e("NorbeRaXml", "Has not been initialized");
        }

        return true;
    }

    /**
     * removeChild only accepts a direct child of the top element; anything else raises a
     * DOMException, which is logged. Like InsertElement it always returns true.
     */
    public boolean RemoveElement(Element oldElem) {

        if (doc != null) { // is it initialized
            Element e = null;

            if (doc.getChildNodes().getLength() == 0) {
                e = doc.createElement(top);
                doc.appendChild(e);
            } else {
                NodeList ndList = doc.getElementsByTagName(top);
                if (ndList.getLength() == 1) {
                    e = (Element) ndList.item(0);
                }
            }

            if (e != null) {
                try {
                    // A deeper descendant of top is not removed here, because removeChild works
                    // only on direct children.
                    e.removeChild(oldElem);
                } catch (DOMException exception) {
                    if (ApplicationData.EP_DEBUG) {
                        Log.e("NorbeRaXml", "DOMException: ");
                    }
                } catch (Exception exception) {
                    if (ApplicationData.EP_DEBUG) {
                        Log.e("NorbeRaXml", exception.getLocalizedMessage());
                    }
                }
                PopulateItemListFromXml();
            } else if (ApplicationData.EP_DEBUG) {
                Log.e("NorbeRaXml", "Could not create element");
            }
        } else if (ApplicationData.EP_DEBUG) {
            Log.e("NorbeRaXml", "Has not been initialized");
        }

        return true;
    }

    /**
     * Returns the cached indexer, or builds one named after the last URL segment
     * (".../data/items.xml" gives "items.xml"). Building needs UsesIndex, a non-null URL, an
     * existing index file and exactly one mid tag. Success sets bUseIndex; every other failed path
     * clears it.
     */
    public NorbeRaXmlIndexer GetIndex() {
        NorbeRaXmlIndexer epi = null;

        if (UsesIndex()) {
            if (indexer != null) {
                epi = indexer;
            } else {
                final String url = GetURL();
                if (url != null) {
                    // split("/") on a URL without slashes yields the whole URL, so the last
                    // element is always present.
                    final String[] tempArray = url.split("/");
                    final String xmlFileName = tempArray[tempArray.length - 1];

                    if (NorbeRaXmlIndexer.IndexExists(xmlFileName)) {
                        if (midArray.size() == 1) {
                            if (indexer == null) {
                                bUseIndex = true;
                                indexer = new NorbeRaXmlIndexer(xmlFileName, top, midArray.get(0), "", this);
                                return indexer;
                            }
                        } else if (ApplicationData.EP_DEBUG) {
                            Log.e("NorbeRaXml", "GetIndex: Invalid XML for index, contains too many element levels");
                        }
                    } else if (ApplicationData.EP_DEBUG) {
                        Log.e("NorbeRaXml", "GetIndex: Index file does not exist: " + xmlFileName);
                    }
                }
                // Reached when the URL is null, the index file is missing or midArray holds more
                // than one tag; the caller then falls back to itemList.
                bUseIndex = false;
            }
        } else if (ApplicationData.EP_DEBUG) {
            Log.e("NorbeRaXml", "GetIndex: XML File not capable of supporting indexes, override UsesIndex()");
        }

        return epi;
    }

    /**
     * Creates an indexer and asks it to build the index, returning true on success. It needs
     * UsesIndex, no existing indexer and exactly one mid tag, and it leaves bUseIndex unchanged,
     * so accessors keep reading itemList until GetIndex runs.
     */
    public boolean Index() {
        if (UsesIndex()) {
            if (indexer == null) {
                if (midArray.size() == 1) {
                    final String[] tempArray = GetURL().split("/");
                    // Same file-name derivation as GetIndex: the text after the last slash of
                    // GetURL().
                    final String xmlFileName = tempArray[tempArray.length - 1];
                    indexer = new NorbeRaXmlIndexer(xmlFileName, top, midArray.get(0), "", this);

                    if ((indexer == null) || !indexer.Index()) {

                        if (ApplicationData.EP_DEBUG) {
                            Log.e("NorbeRaXml", "GetIndex: Index failed");
                        }
                    } else {
                        return true;
                    }
                } else if (ApplicationData.EP_DEBUG) {
                    Log.e("NorbeRaXml", "GetIndex: Invalid number of element levels");
                }
            } else if (ApplicationData.EP_DEBUG) {
                Log.e("NorbeRaXml", "GetIndex: indexer already allocated");
            }
        } else if (ApplicationData.EP_DEBUG) {
            Log.e("NorbeRaXml", "GetIndex: XML File not capable of supporting indexes, override UsesIndex()");
        }

        return false;
    }

    /**
     * Parses the file with a SAX parser.
     * 
     * @param fileName
     * @return false if the file could not be read or parsed
     */
    public static boolean XmlValidate(String fileName) {

        boolean bValid = false;
        final SAXParserFactory parserFactory = SAXParserFactory.newInstance();
        SAXHandler saxHandler = null;
        SAXParser saxParser;
        File file;
        FileInputStream fis;
        try {
            saxParser = parserFactory.newSAXParser();
            file = new File(fileName);
            fis = new FileInputStream(file);
            saxHandler = new SAXHandler();
            saxParser.parse(fis, saxHandler);
            bValid = true;
        } catch (IllegalArgumentException e) {
            if (ApplicationData.EP_DEBUG) {
                Log.e("NorbeRaXml", "ValidateFile: IllegalArgumentException: " + e.getLocalizedMessage());
            }
        } catch (SAXException e) {
            if (ApplicationData.EP_DEBUG) {
                Log.e("NorbeRaXml", "ValidateFile: SAXException: " + e.getLocalizedMessage());
            }
        } catch (IOException e) {
            if (ApplicationData.EP_DEBUG) {
                Log.e("NorbeRaXml", "ValidateFile: IOException: " + e.getLocalizedMessage());
            }
        } catch (Exception e) {
            if (ApplicationData.EP_DEBUG) {
                Log.e("NorbeRaXml", "ValidateFile: Exception: " + e.getLocalizedMessage());
            }
        }

        return bValid;
    }

    @Override
    public boolean ValidateFile() {
        SAXParserFactory parserFactory;
        SAXParser saxParser;
        File file;
        FileInputStream fis;

        if (ApplicationData.EP_DEBUG) {
            Log.i("NorbeRaXml", "ValidateFile");
        }

        if (verifyWithDOM) {
            try {

                final DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
                final DocumentBuilder builder = factory.newDocumentBuilder();
                // DocumentBuilder.parse throws on malformed input, so the catches below carry
                // every failure case.
                final Document document = builder.parse(new File(filePath));
                if (document != null) {
                    if (ApplicationData.EP_DEBUG) {
                        Log.i("NorbeRaXml", "ValidateFile: parse valid for: " + filePath);
                    }
                    return true;
                } else {
                    return false;
                }
            } catch (final ParserConfigurationException e) {
                if (ApplicationData.EP_DEBUG) {
                    Log.e("NorbeRaXml", "ValidateFile: ParserConfigurationException: " + e.getLocalizedMessage());
                }
                return false;
            } catch (final FactoryConfigurationError e) {
                if (ApplicationData.EP_DEBUG) {
                    Log.e("NorbeRaXml", "ValidateFile: FactoryConfigurationError: " + e.getLocalizedMessage());
                }
                return false;
            } catch (final SAXException e) {
                if (ApplicationData.EP_DEBUG) {
                    Log.e("NorbeRaXml", "ValidateFile: SAXException: " + e.getLocalizedMessage());
                }
                return false;
            } catch (final IOException e) {
                if (ApplicationData.EP_DEBUG) {
                    Log.e("NorbeRaXml", "ValidateFile: IOException: " + e.getLocalizedMessage());
                }
                return false;
            } catch (final Exception e) {
                if (ApplicationData.EP_DEBUG) {
                    Log.e("NorbeRaXml", "ValidateFile: Exception: " + e.getLocalizedMessage());
                }
                return false;
            }
        } else if (verifyWithSAX) {
            parserFactory = SAXParserFactory.newInstance();
            SAXHandler saxHandler = null;

            try {
                saxParser = parserFactory.newSAXParser();
                file = new File(filePath);
                fis = new FileInputStream(file);
                saxHandler = new SAXHandler();
                saxParser.parse(fis, saxHandler);
                return true;
            } catch (IllegalArgumentException e) {
                if (ApplicationData.EP_DEBUG) {
                    Log.e("NorbeRaXml", "ValidateFile: IllegalArgumentException: " + e.getLocalizedMessage());
                }
            } catch (SAXException e) {
                if (ApplicationData.EP_DEBUG) {
                    Log.e("NorbeRaXml", "ValidateFile: SAXException: " + e.getLocalizedMessage());
                }
            } catch (IOException e) {
                if (ApplicationData.EP_DEBUG) {
                    Log.e("NorbeRaXml", "ValidateFile: IOException: " + e.getLocalizedMessage());
                }
            } catch (Exception e) {
                if (ApplicationData.EP_DEBUG) {
                    Log.e("NorbeRaXml", "ValidateFile: Exception: " + e.getLocalizedMessage());
                }
            }
        }

        // Reached after a SAX failure, or when both the DOM and SAX flags are off.
        return false;
    }

    /**
     * Appends rather than clears, and checks entry 0, so the result describes this tag only when
     * itemList was empty beforehand, as in the constructors. It returns false when elem has no
     * descendant named mid.
     */
    protected boolean PopulateItemListFromElement(String mid) {

        boolean flag = true;
        NodeList ndList = elem.getElementsByTagName(mid);
        itemList.add(ndList);

        if (itemList.get(0).getLength() <= 0) {
            flag = false;
        }

        return flag;
    }

    /**
     * A null elem only logs the inherited name and returns false; otherwise the result is false
     * when the ElementList is empty.
     */
    protected boolean PopulateItemListFromElement() {
        boolean flag;
        if (elem == null) {
            if (ApplicationData.EP_DEBUG) {
                Log.e("NorbeRaXml", "PopulateItemListFromElement(elem==null): " + name);
            }
            flag = false;
        } else {
            ElementList itemList = new ElementList(elem);
            flag = true;
            this.itemList.add(itemList);

            if (this.itemList.get(0).getLength() <= 0) {
                flag = false;
            }
        }

        return flag;
    }


    /**
     * Rebuilds flat lists: one search under the single top element for each mid tag, in midArray
     * order. It returns false if any tag matched nothing, for example ["item","group"] with no
     * group, although the empty list is still stored. When top is absent or repeated, itemList is
     * left untouched and true is returned.
     */
    protected boolean PopulateItemListFromXml() {
        boolean flag = true;

        elem = doc.getDocumentElement();

        NodeList nl = doc.getElementsByTagName(top);

        if (nl.getLength() == 1) {
            Element el;

            itemList.clear();

            for (int j = 0; j < midArray.size(); j++) {

                // The same top element is fetched on each pass; only the searched tag changes.
                el = (Element) nl.item(0);
                NodeList ndList = el.getElementsByTagName(midArray.get(j));
                itemList.add(ndList);

                if (itemList.get(j).getLength() <= 0) {
                    flag = false;
                }
            }
        }

        // flag will be true if all midArray values matched
        return flag;
    }

    /**
     * Same rebuild as PopulateItemListFromXml, but it reports only whether exactly one top element
     * exists; empty mid matches do not lower the result.
     */
    protected boolean PopulateItemListFromXml2() {
        boolean flag = false;

        elem = doc.getDocumentElement();

        final NodeList nl = doc.getElementsByTagName(top);

        if (nl.getLength() == 1) {
            Element el;
            flag = true;

            itemList.clear();

            for (int j = 0; j < midArray.size(); j++) {

                el = (Element) nl.item(0);
                NodeList ndList = el.getElementsByTagName(midArray.get(j));
                itemList.add(ndList);

            }
        }

        return flag;
    }

    /**
     * Parses the stream into doc, closes it, and builds flat lists whatever bStoreDeep says. It
     * returns true only when exactly one top element exists, and it never consults the index.
     */
    protected boolean parseXmlFileValid(InputStream input) {
        boolean flag = false;

        try {
            factory = DocumentBuilderFactory.newInstance();
            DocumentBuilder db = factory.newDocumentBuilder();
            doc = db.parse(input);
            input.close();

            if (doc != null) {
                elem = doc.getDocumentElement();

                NodeList nl = doc.getElementsByTagName(top);

                if (nl.getLength() == 1) {
                    Element el;
                    flag = true;

                    itemList.clear();

                    for (int j = 0; j < midArray.size(); j++) {

                        el = (Element) nl.item(0);
                        NodeList ndList = el.getElementsByTagName(midArray.get(j));
                        itemList.add(ndList);

                    }
                }
            } else {
                if (ApplicationData.EP_DEBUG) {
                    Log.e("NorbeRaXml", "Unable to parse input file");
                }

                flag = false;
            }
        } catch (OutOfMemoryError e) {
            if (ApplicationData.EP_DEBUG) {
                Log.e("NorbeRaXml", "parseXmlFile: OutOfMemoryError: " + e.getLocalizedMessage());
            }
            flag = false;
        } catch (Exception e) {
            if (ApplicationData.EP_DEBUG) {
                Log.e("NorbeRaXml", "parseXmlFile: Exception: " + e.getLocalizedMessage());
            }
            flag = false;
        }

        return flag;
    }

    /**
     * If indexing is allowed and GetIndex succeeds, it returns true without reading input.
     * Otherwise it parses, closes the stream and builds the lists. Deep example: top "root",
     * midArray ["cat","item"] puts every cat under root into topList and the item descendants of
     * the i-th cat into itemList entry i.
     */
    protected boolean parseXmlFile(InputStream input, boolean bValidating) {

        boolean flag = true;
        
        if (UsesIndex()) {
            final NorbeRaXmlIndexer epIndexer = GetIndex();
            if (epIndexer != null) {

                return true;
            }
            if (ApplicationData.EP_DEBUG) {
                Log.e("NorbeRaXml", "parseXmlFile: Unable to retrieve index, opening file normally");
            }
        }
        
        try {
            factory = DocumentBuilderFactory.newInstance();
            DocumentBuilder db = factory.newDocumentBuilder();

            doc = db.parse(input);

            input.close();

            elem = doc.getDocumentElement();

            // Deep mode reads midArray.get(1), so it needs at least two tags; with one tag and any
            // first-level match, the resulting exception falls into the catch and the method
            // returns false.
            if (bStoreDeep) {
                NodeList nl = doc.getElementsByTagName(top);

                // In deep mode a missing or repeated top element is only logged and the result
                // stays true.
                if (nl.getLength() == 1) {
                    Element el;
                    if (bStoreDeep && (midArray.size() > 0)) {
                        el = (Element) nl.item(0);
                        topList = el.getElementsByTagName(midArray.get(0));

                        int len = topList.getLength();

                        itemList.clear();
                        for (int i = 0; i < len; i++) {
                            el = (Element) topList.item(i);
                            NodeList ndList = el.getElementsByTagName(midArray.get(1));
                            itemList.add(ndList);
                        }
                    }
                } else if (ApplicationData.EP_DEBUG) {
                    Log.e("NorbeRaXml", "no " + top + " element found!");
                }
            } else { // !bStoreDeep
                // Flat mode passes on PopulateItemListFromXml's all-tags-matched result.
                flag = PopulateItemListFromXml();
            }
        } catch (OutOfMemoryError e) {
            flag = false;
            if (ApplicationData.EP_DEBUG) {
                Log.e("NorbeRaXml", "parseXmlFile: OutOfMemoryError: " + e.getLocalizedMessage());
            }
        } catch (Exception e) {
            flag = false;
            if (ApplicationData.EP_DEBUG) {
                Log.e("NorbeRaXml", "parseXmlFile: Exception: " + e.getLocalizedMessage());
            }
        }

        return flag;
    }

    /**
     * Overwrites fileName (append is false) with getStringFromNode(doc), which starts with the XML
     * declaration. It only writes when the document has exactly one child node, so a document with
     * a comment or processing instruction beside the root is not saved.
     */
    public boolean saveXmlFile(String fileName) {
        String line;
        NodeList nd = doc.getChildNodes();

        if (nd.getLength() == 1) {
            FileWriter fstream;
            try {
                fstream = new FileWriter(fileName, false);
                final BufferedWriter out = new BufferedWriter(fstream, IO_BUFFER_SIZE);
                line = getStringFromNode(doc);
                out.write(line);
                out.close();
                return true;
            } catch (IOException e1) {
                if (ApplicationData.EP_DEBUG) {
                    Log.i("NorbeRaXml", "Error! file open error: " + e1.getLocalizedMessage());
                }
            }
        }
        return false;
    }

    /**
     * 
     * @param iPos
     *            Element number in list, 0 based
     * @return Reference to Element at index iPos
     */
    protected Element GetElem(int iPos) {

        Element el;
        if (bStoreDeep == true) {
            el = (Element) topList.item(iPos);
        } else {
            el = (Element) itemList.get(0).item(iPos);
        }

        return el;
    }

    /**
     * Without an index, scans the first mid list for an element whose "id" attribute equals uid
     * and returns its position, or -1 when there is none. With an index, the indexer answers.
     */
    protected int GetElementIndex(String uid) {
        int index;
        value:
        {
            if (!bUseIndex) {
                NorbeRaElement epElem;

                final int len = GetNumSubItems(0);
                for (index = 0; index < len; index++) {
                    epElem = GetElement(0, index);
                    if (epElem.GetAttribute("id").equals(uid)) {
                        // Leaving the labelled block keeps index at the matching position and
                        // skips the return -1.
                        break value;
                    }
                }// end for
                return -1;
            }

            index = indexer.GetElementIndex(uid);
        }// end value:

        return index;
    }

    /**
     * Same linear "id" scan as GetElementIndex, returning the wrapped element or null; the first
     * match wins when ids repeat.
     */
    public NorbeRaElement GetElement(String uid) {
        NorbeRaElement epElem;
        value:
        {
            if (!bUseIndex) {
                final int len = GetNumSubItems(0);
                for (int index = 0; index < len; index++) {
                    epElem = GetElement(0, index);
                    if (epElem.GetAttribute("id").equals(uid)) {
                        break value;
                    }
                }// end for
                return null;
            }

            epElem = indexer.GetElement(uid);
        }// end value:

        return epElem;
    }

    /**
     * Reads from the indexer, topList or the first flat list, depending on the mode, with the same
     * precedence as the other accessors: index first, then deep, then flat.
     */
    protected NorbeRaElement GetElement(int index) {
        return bUseIndex ? indexer.GetElement(index)
                : (bStoreDeep == true) ? new NorbeRaElement((Element) topList.item(index))
                : new NorbeRaElement((Element) itemList.get(0).item(index));
    }

    /**
     * 
     * @param idx
     *            index of list entry, 0 based
     * @param iPos
     *            Element number in list, 0 based
     * @return Reference to Element at index iPos
     * 
     */
    protected NorbeRaElement GetElement(int idx, int iPos) {

        return (bUseIndex ? indexer.GetElement(iPos) : (idx < itemList.size()) ? new NorbeRaElement(
                (Element) itemList.get(idx).item(iPos)) : null);
    }

    /**
     * Index mode is tried first and falls through to itemList when it finds no single match. The
     * list item itself is returned when its name equals tag; otherwise the one descendant with
     * that tag is returned, and null when there are none or several.
     */
    public NorbeRaElement GetSubElement(String tag, int iEv, int index) {
        if (bUseIndex) {
            NorbeRaElement epElem = indexer.GetElement(index);

            if (epElem != null) {
                final Element element = epElem.elem;
                if (element != null) {
                    final NodeList ndList = element.getElementsByTagName(tag);
                    if (ndList.getLength() == 1) {
                        return new NorbeRaElement((Element) ndList.item(0));
                    }
                }
            }
        }

        // Fallback used when index mode is off or produced no unique match.
        if (iEv < itemList.size()) {
            final Element element = (Element) itemList.get(iEv).item(index);
            if (null != element) {
                if (element.getNodeName().equals(tag)) {
                    return new NorbeRaElement(element);
                }
                final NodeList ndList = element.getElementsByTagName(tag);

                if (ndList.getLength() == 1) {
                    return new NorbeRaElement((Element) ndList.item(0));
                }
            }
        } // if
        return null;
    }

    /**
     * Fills epeList through NorbeRaElement.GetSubElements on the chosen item, trying the index
     * first and itemList second; null when neither source has an element at that position.
     */
    public List<NorbeRaElement> GetSubElements(String tag, int iEv, int index, List<NorbeRaElement> epeList) {
        Element element;
        if (bUseIndex) {
            final NorbeRaElement epElem = indexer.GetElement(index);

            if (epElem != null) {
                element = epElem.elem;
                if (element != null) {
                    final NorbeRaElement epElem2 = new NorbeRaElement(element);
                    if (epElem2 != null) {
                        return epElem2.GetSubElements(tag, epeList);
                    }
                }
            }
        }
        if (iEv < itemList.size()) {
            element = (Element) itemList.get(iEv).item(index);
            if (null != element) {
                final NorbeRaElement epElem = new NorbeRaElement(element);
                if (epElem != null) {
                    return epElem.GetSubElements(tag, epeList);
                }
            }
        } // if

        return null;
    }

    /**
     * Same source order as GetSubElements but delegates to the non-recursive lookup; the labelled
     * break keeps the index result from being overwritten by the itemList path.
     */
    public List<NorbeRaElement> GetSubElementsNonRecursive(String tag, int iEv, int index,
            List<NorbeRaElement> epeList) {

        List<NorbeRaElement> epeTmpList = null;
        value:
        {
            if (bUseIndex) {
                final NorbeRaElement tmpElem = indexer.GetElement(index);
                if (tmpElem != null) {
                    final Element e = tmpElem.elem;
                    if (e != null) {
                        final NorbeRaElement epElem = new NorbeRaElement(e);
                        epeTmpList = epElem.GetSubElementsNonRecursive(tag, epeList);
                        break value;
                    }
                }
            }
            if (iEv < itemList.size()) {
                final Element e = (Element) itemList.get(iEv).item(index);
                final NorbeRaElement epElem = new NorbeRaElement(e);
                epeTmpList = epElem.GetSubElementsNonRecursive(tag, epeList);
            } // if
        }// end value:
        
        return epeTmpList;
    }

    /**
     * bUseIndex is set only by an earlier successful GetIndex, so a first call always reaches
     * parseXmlFile, which makes its own index attempt when UsesIndex is true.
     */
    public boolean Open(Context context) {
        boolean rc = true;
        
        if (bUseIndex) {
            final NorbeRaXmlIndexer epIndexer = GetIndex();
            if (epIndexer != null) {
                return true;
            }
            if (ApplicationData.EP_DEBUG) {
                Log.e("NorbeRaXml", "parseXmlFile: Unable to retrieve index, opening file normally");
            }
        }

        final InputStream is = OpenInputStream(context);
        rc = parseXmlFile(is, true);

        return rc;
    }

    public boolean Save(String filePath) {

        return saveXmlFile(filePath);
    }

    /**
     * Works only for objects built with a path constructor, because no other code here sets
     * fileNamePath.
     */
    public boolean Save() {
        if (!fileNamePath.equals("")) {
            return Save(fileNamePath);
        }
        return false;
    }

    @Override
    public boolean OpenFile(Context context) {
        boolean rc = true;
        
        if (bUseIndex) {
            final NorbeRaXmlIndexer epIndexer = GetIndex();
            if (epIndexer != null) {
                return true;
            }
            if (ApplicationData.EP_DEBUG) {
                Log.e("NorbeRaXml", "OpenFile: Unable to retrieve index, opening file normally");
            }
        }

        final InputStream is = OpenInputStream(context);
        rc = parseXmlFile(is, true);

        return rc;
    }

    /**
     * Reads the named file through OpenFileInputStream; a null stream is logged and gives false
     * instead of reaching the parser.
     */
    public boolean OpenFile(Context context, String fileName) {
        boolean rc = true;
        
        if (bUseIndex) {
            final NorbeRaXmlIndexer epIndexer = GetIndex();
            if (epIndexer != null) {
                return true;
            }
            if (ApplicationData.EP_DEBUG) {
                Log.e("NorbeRaXml", "OpenFile: Unable to retrieve index, opening file normally");
            }
        }

        final InputStream is = OpenFileInputStream(context, fileName);
        if (is != null) {
            rc = parseXmlFile(is, true);
        } else {
            if (ApplicationData.EP_DEBUG) {
                Log.e("NorbeRaXml", "OpenFile failed: " + fileName);
            }
            rc = false;
        }

        return rc;
    }

    /**
     * Depth starts at 0; the overload below increments it before its logging check.
     */
    public static String getStringFromNode(Node root) throws IOException {
        return getStringFromNode(root, 0);
    }

    /**
     * Serializes one node and its subtree recursively; depth only triggers a log line past 5.
     * Elements print as "<name attrs>", a newline, their children, then the closing tag. For
     * example, item with id="7" and no children gives "<item  id=\"7\" >\n</item>\n". Comments and
     * processing instructions are written without escaping.
     */
    public static String getStringFromNode(Node root, int depth) throws IOException {
        final StringBuilder result = new StringBuilder();
        depth++;
        if (depth > 5) {
            if (ApplicationData.EP_DEBUG) {
                Log.i("NorbeRaXml", "getStringFromNode depth: " + depth);
            }
        }
        if (root.getNodeType() == Node.TEXT_NODE) {
            // & is replaced before <, so "a<b&c" becomes "a&lt;b&amp;c" without double-escaping
            // the inserted entity.
            result.append(root.getNodeValue().replace("&", "&amp;").replace("<", "&lt;"));
        } else if (root.getNodeType() == Node.COMMENT_NODE) {
            result.append("<!--").append(root.getNodeValue()).append("-->\n");
        } else if (root.getNodeType() == Node.PROCESSING_INSTRUCTION_NODE) {
            result.append("<?").append(root.getNodeName()).append(" ").append(root.getNodeValue()).append("?>\n");
        } else {
            if (root.getNodeType() != Node.DOCUMENT_NODE) {
                final StringBuffer attributes = new StringBuffer();
                final NamedNodeMap nnMap = root.getAttributes();
                if (nnMap != null) {
                    for (int k = 0; k < nnMap.getLength(); k++) {
                        // Attribute values additionally escape double quotes, because they are
                        // written inside "..." delimiters.
                        attributes.append(" ").append(root.getAttributes().item(k).getNodeName()).append("=\"")
                                .append(root.getAttributes().item(k).getNodeValue().replace("&", "&amp;").replace("<", "&lt;").replace("\"", "&quot;"))
                                .append("\" ");
                    }
                }
                result.append("<").append(root.getNodeName()).append(" ").append(attributes).append(">\n");
            } else {
                // A document node contributes only the declaration and no closing tag; its
                // children, such as the root element, follow through the loop.
                result.append("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n");
            }
            final NodeList nodes = root.getChildNodes();
            for (int i = 0, j = nodes.getLength(); i < j; i++) {
                final Node node = nodes.item(i);
                result.append(getStringFromNode(node, depth));
            }
            if (root.getNodeType() != Node.DOCUMENT_NODE) {
                result.append("</").append(root.getNodeName()).append(">\n");
            }
        }
        return result.toString();
    }

    /**
     * Serializes only the document's single child, so unlike saveXmlFile there is no XML
     * declaration; "" is returned when the document has several children or serialization fails.
     */
    public String GetXmlAsString() {

        String line = "";
        final NodeList nd = doc.getChildNodes();

        if (nd.getLength() == 1) {
            try {
                line = getStringFromNode(nd.item(0));
            } catch (IOException e1) {
                Log.e("NorbeRaXml", "GetXmlAsString Error: " + e1.getLocalizedMessage());
            }
        }

        return line;
    }

    /**
     * Logs the same text GetXmlAsString builds, but only when debug logging is enabled; otherwise
     * it only builds the string.
     */
    public void Print() {
        String line = "";
        if (ApplicationData.EP_DEBUG) {
            Log.i("NorbeRaXml", "Print: " + fileNamePath);
        }
        final NodeList nd = doc.getChildNodes();

        if (nd.getLength() == 1) {
            try {
                line = getStringFromNode(nd.item(0));
                if (ApplicationData.EP_DEBUG) {
                    Log.i("NorbeRaXml", line);
                }
            } catch (IOException e1) {
                if (ApplicationData.EP_DEBUG) {
                    Log.e("NorbeRaXml", "Print Error: " + e1.getLocalizedMessage());
                }
            }
        }
    }

    /**
     * Returns the first entry of vl, or "end" when vl is null; tag, al and idx are not used, and
     * an empty vl throws IndexOutOfBoundsException.
     */
    @Override
    public String CreateUID(String tag, ArrayList<String> al, ArrayList<String> vl, int idx) {
        return (vl != null) ? vl.get(0) : "end";

    }

}
