// Stand-in for the monitoring host's XmlUtil: XML files read with a parser that refuses DOCTYPEs and external
// entities.
package com.adventnet.me.opmanager.server.util;

import java.io.File;

import javax.xml.XMLConstants;
import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class XmlUtil {

    public static DocumentBuilder getSafeDocumentBuilder() throws ParserConfigurationException {
        return getSafeDocumentBuilder(false);
    }

    private static DocumentBuilder getSafeDocumentBuilder(boolean validate) throws ParserConfigurationException {
        DocumentBuilderFactory f = DocumentBuilderFactory.newInstance();
        f.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
        f.setFeature(XMLConstants.FEATURE_SECURE_PROCESSING, true);
        f.setExpandEntityReferences(false);
        f.setXIncludeAware(false);
        f.setValidating(validate);
        return f.newDocumentBuilder();
    }

    public static Document parseXML(String path) throws Exception {
        return getSafeDocumentBuilder().parse(new File(path));
    }

    /** The root element of an XML file. */
    public static Element getElement(String path, boolean validate) throws Exception {
        return getSafeDocumentBuilder(validate).parse(new File(path)).getDocumentElement();
    }
}
