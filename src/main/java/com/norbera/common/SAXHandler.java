package com.norbera.common;

import org.xml.sax.SAXException;
import org.xml.sax.SAXParseException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * SAX handler used only to check that a file is well-formed XML: any parse error is thrown, so the
 * caller's parse fails.
 */
public class SAXHandler extends DefaultHandler {

    /**
     * DefaultHandler ignores recoverable errors. Rethrowing them makes those fail the parse too.
     * Warnings are still ignored.
     */
    @Override
    public void error(SAXParseException e) throws SAXException {
        throw e;
    }

    @Override
    public void fatalError(SAXParseException e) throws SAXException {
        throw e;
    }
}
