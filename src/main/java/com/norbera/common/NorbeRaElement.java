package com.norbera.common;

import java.util.ArrayList;
import java.util.List;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Thin wrapper around a DOM Element as handed out by NorbeRaXml. It is null-safe: a wrapper around a
 * null element gives "" for attributes and text and null for sub-elements.
 */
public class NorbeRaElement {
    /**
     * May be null; every accessor checks it first and falls back to "" or null instead of
     * throwing.
     */
    Element elem;

    public NorbeRaElement(Element elem) {
        this.elem = elem;
    }

    /**
     * @return the attribute value, "" when the attribute or the element is missing
     */
    public String GetAttribute(String name) {
        if (elem == null) {
            return "";
        }
        final String value = elem.getAttribute(name);
        return (value != null) ? value : "";
    }

    /**
     * @return the first descendant element named tag, or null
     */
    public NorbeRaElement GetSubElement(String tag) {
        if (elem == null) {
            return null;
        }
        // getElementsByTagName walks all descendants in document order, so item(0) can be a nested
        // element that comes before a later direct child.
        final NodeList ndList = elem.getElementsByTagName(tag);
        if (ndList.getLength() > 0) {
            return new NorbeRaElement((Element) ndList.item(0));
        }
        return null;
    }

    /**
     * @return the text content of the element, "" when there is none
     */
    public String GetText() {
        if (elem == null) {
            return "";
        }
        // getTextContent joins the text of every descendant, not only the element's own text
        // nodes.
        final String text = elem.getTextContent();
        return (text != null) ? text : "";
    }

    /**
     * Appends every descendant element named tag to epeList (created when null).
     */
    public List<NorbeRaElement> GetSubElements(String tag, List<NorbeRaElement> epeList) {
        // Passing the same list to several calls gathers their results; the list passed in is the
        // one returned.
        if (epeList == null) {
            epeList = new ArrayList<NorbeRaElement>();
        }
        if (elem != null) {
            final NodeList ndList = elem.getElementsByTagName(tag);
            for (int i = 0; i < ndList.getLength(); i++) {
                epeList.add(new NorbeRaElement((Element) ndList.item(i)));
            }
        }
        return epeList;
    }

    /**
     * Appends the direct child elements named tag to epeList (created when null).
     */
    public List<NorbeRaElement> GetSubElementsNonRecursive(String tag, List<NorbeRaElement> epeList) {
        if (epeList == null) {
            epeList = new ArrayList<NorbeRaElement>();
        }
        if (elem != null) {
            // Walking the siblings keeps only direct children, and the node type check skips text
            // and comment nodes between them.
            for (Node node = elem.getFirstChild(); node != null; node = node.getNextSibling()) {
                if (node.getNodeType() == Node.ELEMENT_NODE && node.getNodeName().equals(tag)) {
                    epeList.add(new NorbeRaElement((Element) node));
                }
            }
        }
        return epeList;
    }
}
