/*
 * Loads database connection settings from the server's NetFlow config into a static table and
 * opens JDBC connections from them, and separately reads the database type from the datasource
 * configuration. getDBDetails fills the table that getMssqlConn reads, so it must run first,
 * either directly or through the constructor. The table is static and so shared by every caller in
 * the JVM.
 */
package com.adventnet.netflow.dbutils;

import java.io.File;
import java.io.FileInputStream;
import java.sql.Connection;
import java.sql.DriverManager;
import java.util.Hashtable;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.EntityResolver;
import org.xml.sax.InputSource;

public class QueryUtil {

    public QueryUtil() {
        try {
            // A failure here is swallowed and leaves the table as it was, so getMssqlConn may then
            // find no driver.
            getDBDetails("mssql");
        }
        catch (Exception ee) {

        }
    }

    /**
     * Holds CONURL, DRIVER, USER and PASSWORD, overwritten on each read that gets that far.
     */
    private static Hashtable dbHash = new Hashtable();

    public static void getDBDetails(String dbname) throws Exception {
        String separator = File.separator;
        DocumentBuilderFactory docFactory = DocumentBuilderFactory.newInstance();
        DocumentBuilder docBuilder = docFactory.newDocumentBuilder();
        String dbfile = System.getProperty("server.home") + separator + "conf";
        dbfile += separator + "NetFlow" + separator + "database_params.conf";

        if (!new File(dbfile).isFile()) {
            throw new Exception("datasource file not found [" + dbfile + "]");
        }

        FileInputStream dbIn = new FileInputStream(dbfile);
        Document doc;
        try {
            doc = docBuilder.parse(dbIn);
        }
        finally {
            dbIn.close();
        }
        // Each value comes from the first element with its tag; a missing or empty connection-url
        // or driver-class element throws NullPointerException to the caller.
        Node connection_tag = doc.getElementsByTagName("connection-url").item(0);
        String connectionUrl = connection_tag.getFirstChild().getNodeValue();
        dbHash.put("CONURL", connectionUrl);
        Node driver_class = doc.getElementsByTagName("driver-class").item(0);
        String driverClass = driver_class.getFirstChild().getNodeValue();
        dbHash.put("DRIVER", driverClass);
        Node user_tag = doc.getElementsByTagName("user-name").item(0);
        // Empty user-name and password elements are stored as empty strings, since a Hashtable
        // rejects null values.
        if (user_tag.getFirstChild() != null) {
            dbHash.put("USER", user_tag.getFirstChild().getNodeValue());
        }
        else {
            dbHash.put("USER", "");
        }
        Node pwd_tag = doc.getElementsByTagName("password").item(0);
        if (pwd_tag.getFirstChild() != null) {
            dbHash.put("PASSWORD", pwd_tag.getFirstChild().getNodeValue());
        }
        else {
            dbHash.put("PASSWORD", "");
        }

    }

    public static Connection getMssqlConn() {
        Connection con = null;
        try {
            String driverName = (String) dbHash.get("DRIVER");
            String url = (String) dbHash.get("CONURL");
            String username = (String) dbHash.get("USER");
            String password = (String) dbHash.get("PASSWORD");
            // The driver class is loaded by name before DriverManager is asked; if getDBDetails
            // never succeeded the name is null, Class.forName throws, and null is returned.
            Class.forName(driverName);
            con = DriverManager.getConnection(url, username, password);
        }
        catch (Exception sqle) {
            sqle.printStackTrace();
        }
        return con;
    }

    public static String getDBServerInfo() {

        // Returned when the file cannot be parsed or has no adapter element.
        String dbType = "mysql";
        String separator = File.separator;

        String dsconf = System.getProperty("server.home") + separator + "conf" + separator + "NetFlow";
        dsconf += separator + "datasource-configuration.xml";

        try {
            javax.xml.parsers.DocumentBuilderFactory docFactory = javax.xml.parsers.DocumentBuilderFactory.newInstance();
            javax.xml.parsers.DocumentBuilder docBuilder = docFactory.newDocumentBuilder();

            // Every external entity such as a DTD is read from localhost.dtd in the working
            // directory, created empty if absent, so parsing never fetches the referenced DTD.
            docBuilder.setEntityResolver(new org.xml.sax.EntityResolver() {
                public org.xml.sax.InputSource resolveEntity(String publicId, String systemId) {
                    try {
                        new java.io.File("localhost.dtd").createNewFile();
                        return new org.xml.sax.InputSource(new java.io.FileInputStream("localhost.dtd"));
                    }
                    catch (Exception ee) {

                        ee.printStackTrace();
                    }
                    return null;
                }
            });
            Document doc = docBuilder.parse(dsconf);
            NodeList adapter = doc.getElementsByTagName("adapter");
            Element element = (Element) adapter.item(0);
            // The type is the name attribute of the first adapter element.
            dbType = element.getAttribute("name");
            System.out.println("The DB Type obtained from the datasource configuration is " + dbType);
        }
        catch (Exception e) {
            e.printStackTrace();
        }
        return dbType;
    }

}
