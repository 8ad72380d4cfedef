/*
 * Copies the parent's direct element children into a private list once, in the constructor, so
 * later changes to the parent's children do not show up; item and getLength read that fixed list.
 */
package com.norbera.common;

import java.util.ArrayList;
import java.util.List;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * NodeList of the direct child elements of one element (text and comment nodes are skipped).
 */
public class ElementList implements NodeList {
    private final List<Node> nodes = new ArrayList<Node>();

    public ElementList(Element parent) {
        // A null parent gives an empty list whose length is 0.
        if (parent != null) {
            for (Node node = parent.getFirstChild(); node != null; node = node.getNextSibling()) {
                if (node.getNodeType() == Node.ELEMENT_NODE) {
                    nodes.add(node);
                }
            }
        }
    }

    @Override
    public Node item(int index) {
        // An index outside 0..size-1 returns null instead of throwing.
        return (index >= 0 && index < nodes.size()) ? nodes.get(index) : null;
    }

    @Override
    public int getLength() {
        return nodes.size();
    }
}
