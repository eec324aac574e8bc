/*
 * Reads NetFlow polling settings from XML files in CONF_DIR. A lazily created singleton offers two
 * lookups that share the same logic. Each loads the file, scans its PollingParams elements in
 * document order, and returns the first PollingInterval whose ProductName matches.
 * doesNetFlowEnabled runs that lookup for NetFlowAnalyzer and reads -2 as disabled.
 */
package com.adventnet.rss.server;

import com.adventnet.me.opmanager.server.util.XmlUtil;
import com.adventnet.nms.util.FileConstants;

import java.io.File;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class NetFlowPollHandler {

    private static NetFlowPollHandler netFlowPollHandler = null;

    /**
     * Synchronized so that two threads making the first call together still create only one
     * instance.
     */
    public static synchronized NetFlowPollHandler getInstance() {
        if (netFlowPollHandler == null) {
            netFlowPollHandler = new NetFlowPollHandler();
        }
        return netFlowPollHandler;
    }

    /**
     * Returns PollingInterval of the first PollingParams element whose ProductName matches,
     * ignoring case, and 3 when none matches or loading fails. An interval that isn't a number
     * throws NumberFormatException.
     */
    public int getPollingInterval(String prodName, String pollXmlFile) {
        // The default of 3 is returned when the file won't load or no element matches.
        int pollInt = 3;
        String dir = FileConstants.CONF_DIR;
        Element root = null;
        try {
            // The path is CONF_DIR plus a separator plus the file name; load errors are printed
            // and leave root null.
            root = XmlUtil.getElement(dir + File.separator + pollXmlFile, false);
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (root == null) { return pollInt; }
        NodeList list = root.getElementsByTagName("PollingParams");

        int len = list.getLength();
        for (int i = 0; i < len; i++) {
            Node n = list.item(i);
            if (n.getNodeType() == Node.ELEMENT_NODE) {
                Element e = (Element) n;
                // DOM getAttribute returns "" for a missing attribute, so an element without
                // ProductName matches only an empty prodName. Matching ignores case, so
                // "netflowanalyzer" matches "NetFlowAnalyzer".
                String productName = e.getAttribute("ProductName");
                if (productName != null && productName.equalsIgnoreCase(prodName)) {
                    // A matching element with no PollingInterval gives "", which Integer.parseInt
                    // rejects with NumberFormatException.
                    pollInt = Integer.parseInt(e.getAttribute("PollingInterval"));
                    return pollInt;
                }
            }
        }
        return pollInt;
    }
    /**
     * Same lookup as above, always against NetFlowIntegrationParams.xml; returns 3 if loading fails.
     */
    public int getPollingInterval(String prodName) {
        int pollInt = 3;
        String dir = FileConstants.CONF_DIR;
        // Fixed file name; this overload differs from the one above only in this line.
        String indexFileName = "NetFlowIntegrationParams.xml";
        Element root = null;
        try {
            root = XmlUtil.getElement(dir + File.separator + indexFileName, false);
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (root == null) { return pollInt; }
        NodeList list = root.getElementsByTagName("PollingParams");

        int len = list.getLength();
        for (int i = 0; i < len; i++) {
            Node n = list.item(i);
            if (n.getNodeType() == Node.ELEMENT_NODE) {
                Element e = (Element) n;
                String productName = e.getAttribute("ProductName");
                if (productName != null && productName.equalsIgnoreCase(prodName)) {
                    pollInt = Integer.parseInt(e.getAttribute("PollingInterval"));
                    return pollInt;
                }
            }
        }
        return pollInt;
    }
    /**
     * Only -2 counts as disabled; a missing file or no match yields 3, so NetFlow then counts as
     * enabled.
     */
    public boolean doesNetFlowEnabled() {
        // a polling interval of -2 marks NetFlow as disabled
        if (getPollingInterval("NetFlowAnalyzer", "NetFlowIntegrationParams.xml") == -2) {
            return false;
        }
        return true;
    }
}
