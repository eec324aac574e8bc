/*
 * Command-line tool that reinitializes the product database. reinit reads the active adapter from
 * datasource-configuration.xml and calls ReinitializeDB with arguments that include droptables
 * all. For an mssql server it then drops two functions and a stored procedure, and finally it
 * deletes a troubleshooting log. The steps run in that order; an exception from reading the config
 * or from ReinitializeDB stops the rest and is printed by main.
 */
package com.adventnet.netflow.dbutils;

import com.adventnet.mfw.ReinitializeDB;

import java.io.File;
import java.io.FileInputStream;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.Hashtable;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.EntityResolver;
import org.xml.sax.InputSource;

public class ReinitializeDBServer {

    private String separator = File.separator;

    /**
     * Exceptions from reinit are printed and main returns normally.
     */
    public static void main(String args[]) {
        try {
            try {
                new ReinitializeDBServer().reinit();
            }
            catch (Exception e) {
                e.printStackTrace();
            }
        }
        catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void reinit() throws Exception {
        // Without server.home the install root is taken as the parent of the working directory, as
        // when the tool runs from bin.
        String serverHome = System.getProperty("server.home");
        if (serverHome == null) {
            serverHome = System.getProperty("user.dir") + separator + "..";
        }
        // Adapter details come from <home>/conf/netflow/datasource-configuration.xml.
        String dsconf = serverHome + separator + "conf" + separator + "netflow";
        dsconf += separator + "datasource-configuration.xml";

        Hashtable hash = getActiveDBServerInfo(dsconf);
        String dbserver = (String) hash.get("DBSERVER");
        // The settings file ChangeDBServer writes and ConnectionUtil reads: <home>/conf/database_params.conf.
        String dsfile = serverHome + separator + "conf";
        dsfile += separator + "database_params.conf";

        // Arguments go to ReinitializeDB as name/value pairs: the settings file, the adapter class
        // name, the SQL generator, SETDBHOMEARG false and droptables all.
        String args[] = { "DSFILE", dsfile, "DBADAPTER", (String) hash.get("ADAPTER"), "SQLGENERATOR",
            (String) hash.get("SQLGEN"), "SETDBHOMEARG", "false", "droptables", "all" };

        System.out.println(" dsfile = " + dsfile);
        System.out.println(" ADAPTER = " + hash.get("ADAPTER"));
        System.out.println(" SQLGEN = " + hash.get("SQLGEN"));

        System.out.println("Ready...");

        ReinitializeDB.main(args);

        // dbserver is the adapter's name attribute, an empty string when absent, so only an exact
        // mssql match drops the extras.
        if (dbserver.equals("mssql")) {
            dropProceduresAndFunctions();
        }

        deldefipChkFile(serverHome);

    }

    private static void dropProceduresAndFunctions() {
        ResultSet rs = null;
        Connection conn = null;
        Statement stmt = null;
        try {
            // The settings file is parsed before the type check and the connection, and the type
            // is checked again through ConnectionUtil rather than taken from the adapter read in
            // reinit.
            ConnectionUtil.parseDSFile();
            String dbType = ConnectionUtil.getDBServerInfo();

            if (dbType.equals("mssql")) {
                conn = ConnectionUtil.getConnection();
                stmt = conn.createStatement();

                String qry = "DROP FUNCTION INET_NTOA ";

                // The three drops share one try: if one throws, for example because the function
                // is already gone, the later ones are skipped and the error is only printed.
                stmt.executeUpdate(qry);

                qry = "DROP FUNCTION INET_ATON ";

                stmt.executeUpdate(qry);

                qry = "DROP PROCEDURE sp_helpforeignkeys ";

                stmt.executeUpdate(qry);

            }
        }
        catch (Exception e) {
            e.printStackTrace();
        }
        finally {
            // The statement is closed before the connection, and close errors are ignored.
            try {
                if (rs != null) {
                    rs.close();
                }
                if (stmt != null) {
                    stmt.close();
                }
                if (conn != null) {
                    conn.close();
                }
            }
            catch (Exception e) {
            }
        }
    }

    /**
     * Returns DBSERVER and ADAPTER from the first adapter element, plus SQLGEN when found. The
     * loops descend three element levels below the adapter, skipping text nodes; within each
     * innermost group, the element after one whose text is sqlgenerator gives the value. Example:
     * adapter > properties > <property><name>sqlgenerator</name><value>G</value></property> yields
     * SQLGEN G.
     */
    private Hashtable getActiveDBServerInfo(String dsfile) throws Exception {
        DocumentBuilderFactory docFactory = DocumentBuilderFactory.newInstance();
        DocumentBuilder docBuilder = docFactory.newDocumentBuilder();
        // Entities such as DTDs resolve to localhost.dtd in the working directory, created empty
        // if missing, so no external DTD is fetched.
        docBuilder.setEntityResolver(new EntityResolver() {
            public InputSource resolveEntity(String publicId, String systemId) {
                try {
                    new File("localhost.dtd").createNewFile();
                    return new InputSource(new FileInputStream("localhost.dtd"));
                }
                catch (Exception e) {
                    e.printStackTrace();
                }
                return null;
            }
        });

        Document doc = docBuilder.parse(dsfile);
        NodeList adapter = doc.getElementsByTagName("adapter");
        Element element = (Element) adapter.item(0);

        Hashtable hash = new Hashtable(3);
        hash.put("DBSERVER", element.getAttribute("name"));
        hash.put("ADAPTER", element.getAttribute("classname"));
        NodeList adapter_child = adapter.item(0).getChildNodes();
        int len = adapter_child.getLength();
        for (int i = 0; i < len; i++) {
            Node property = adapter_child.item(i);
            if (property.getNodeType() != Node.TEXT_NODE) {
                NodeList property_child = property.getChildNodes();
                int len_pro = property_child.getLength();
                for (int j = 0; j < len_pro; j++) {
                    Node property_chd = property_child.item(j);
                    if (property_chd.getNodeType() != Node.TEXT_NODE) {
                        NodeList name_value = property_chd.getChildNodes();
                        int len_name_val = name_value.getLength();
                        // name is reset for each group, so a sqlgenerator name only pairs with the
                        // next element in the same group.
                        String name = null;
                        for (int k = 0; k < len_name_val; k++) {
                            Node nv_chd = name_value.item(k);
                            if (nv_chd.getNodeType() != Node.TEXT_NODE) {
                                if ("sqlgenerator".equals(name)) {
                                    hash.put("SQLGEN", nv_chd.getFirstChild().getNodeValue());
                                }
                                name = nv_chd.getFirstChild().getNodeValue();
                            }
                        }
                    }
                }
            }
        }
        return hash;
    }

    /**
     * Deletes <home>/troubleshooting/chkdefipgrp.log if present; the boolean result of delete is
     * not checked, so a file that stays is not reported.
     */
    public void deldefipChkFile(String serverHome) {
        String fname = serverHome + separator + "troubleshooting" + separator + "chkdefipgrp.log";
        try {
            File f = new File(fname);
            if (f.exists()) {
                f.delete();
            }
        }
        catch (Exception e) {
            System.out.println("couldnt able to delete chkdefipgrp.log " + e);
        }

    }

}
