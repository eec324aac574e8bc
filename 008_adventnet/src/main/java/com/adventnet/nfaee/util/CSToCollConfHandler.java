/*
 * Parses the group and table names in conf/NFAEE/CSToCollConfTables.xml once, when the lazily
 * created single instance is first built, and serves them as one array per group. A missing or
 * unreadable file is only logged, and the list then stays empty.
 */
package com.adventnet.nfaee.util;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * The tables the central server hands down to its collectors, in groups loaded together, as
 * conf/NFAEE/CSToCollConfTables.xml lists them: &lt;Group&gt;&lt;Table Name=".."/&gt;...&lt;/Group&gt;.
 * Each arrives as the file "&lt;table&gt;.txt" and replaces the collector's rows.
 */
public class CSToCollConfHandler {

    private static final Logger LOGGER = Logger.getLogger("com.adventnet.nfaee");
    private static CSToCollConfHandler handler = null;
    /**
     * Empty rather than null, so a missing or unreadable file gives callers zero groups.
     */
    private String[][] tableList = new String[0][];

    /**
     * Synchronized so that concurrent first calls build one instance; later edits to the file are
     * not seen.
     */
    public static synchronized CSToCollConfHandler getInstance() {
        if (handler == null) {
            handler = new CSToCollConfHandler();
        }
        return handler;
    }

    private CSToCollConfHandler() {
        File conf = new File(NFAEEConstants.SERVER_CONF_DIR + "NFAEE" + File.separator + "CSToCollConfTables.xml");
        if (!conf.exists()) {
            LOGGER.log(Level.INFO, "No central server tables configured : {0}", conf);
            return;
        }
        try (InputStream in = new FileInputStream(conf)) {
            DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
            // Turning off external entities stops the parser from reading outside files named in
            // the document.
            factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
            factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
            DocumentBuilder builder = factory.newDocumentBuilder();
            Document document = builder.parse(in);
            NodeList groups = document.getDocumentElement().getElementsByTagName("Group");
            String[][] list = new String[groups.getLength()][];
            for (int i = 0; i < groups.getLength(); i++) {
                // Matches Table elements at any depth under this group, in document order.
                NodeList tables = ((Element) groups.item(i)).getElementsByTagName("Table");
                list[i] = new String[tables.getLength()];
                for (int j = 0; j < tables.getLength(); j++) {
                    // A Table element without a Name attribute gives an empty string here.
                    list[i][j] = ((Element) tables.item(j)).getAttribute("Name");
                }
            }
            // Assigned only after every group has been read, so a failure midway leaves the empty
            // list rather than a partial one.
            tableList = list;
        } catch (Exception ex) {
            LOGGER.log(Level.SEVERE, "Unable to read " + conf, ex);
        }
    }

    /**
     * Returns the held array itself, not a copy.
     */
    public String[][] getAllTableList() {
        return tableList;
    }
}
