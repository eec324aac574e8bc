// Stand-in for the data-access framework's DynamicValueHandlerRepositry: takes a module's
// dynamic-value-handlers.xml. The stand-in's Xml2DoConverter applies no dynamic value handlers; parse reads
// the file so that a malformed one is still reported.
package com.adventnet.persistence.xml;

import java.io.IOException;
import java.net.URL;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.xml.sax.SAXException;

public class DynamicValueHandlerRepositry {
    public void parse(URL url) throws SAXException {
        if (url == null) {
            return;
        }
        try {
            DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(url.toString());
        } catch (IOException | ParserConfigurationException e) {
            throw new SAXException(e);
        }
    }
}
