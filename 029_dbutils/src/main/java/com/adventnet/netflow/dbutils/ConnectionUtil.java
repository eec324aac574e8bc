/*
 * Loads JDBC connection settings from a datasource XML file into shared static fields and opens
 * connections from them, and separately reads the database type from a configuration XML.
 * parseDSFile must run before getConnection, since getConnection uses the driver, URL and
 * credentials it fills in. Every caller sees the same static state, so the latest parse and the
 * latest connection apply to all. getDBServerInfo reads no shared state and returns "mysql" when
 * its file cannot be read.
 */
package com.adventnet.netflow.dbutils;

import java.io.File;
import java.io.FileInputStream;
import java.sql.Connection;
import java.sql.DriverManager;
import java.util.Map;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xml.sax.EntityResolver;
import org.xml.sax.InputSource;

public class ConnectionUtil {

    public static String driver;
    public static String dbserver;
    public static String connectionURL;
    public static String username;
    public static String password;
    public static String characterEncoding;
    public static String seperator = File.separator;
    
    /**
     * Holds the most recently opened connection; each successful getConnection call replaces it.
     */
    public static Connection conn = null;


    public ConnectionUtil() {
    }

    /**
     * Needs parseDSFile first. On any failure it prints the error and throws it on to the caller.
     */
    public static Connection getConnection() throws Exception {
    	try {
        	// If parseDSFile has not run, driver is still null and this call throws; the exception
        	// is printed and rethrown below.
        	Class.forName(driver);
            conn = DriverManager.getConnection(connectionURL,username,password);
    	}
    	catch (Exception e) {
    		System.out.println("Database not started. Starting .........");
    		e.printStackTrace();
    		throw e;
    	}
        return conn;
    }

    public static void parseDSFile(String dbserver)throws Exception{
    	
     // Paths start from the parent of the working directory, so dbserver "mysql" gives
     // <user.dir>/../server/default/deploy/mysql-ds.xml.
     String rootdir  = System.getProperty("user.dir") + seperator + ".." ;
     com.adventnet.ds.util.DSPropScanner scanner = new com.adventnet.ds.util.DSPropScanner();
     Map properties =scanner.parseDS(rootdir+seperator+"server"+seperator+"default"+seperator+"deploy"+seperator+dbserver+"-ds.xml");
     username = (String)properties.get("UserName");
     password = (String)properties.get("Password");
     // A missing Password becomes an empty string, so it is never null after a parse, while the
     // other settings may stay null.
     if(password == null)
     password = "";
     characterEncoding = (String)properties.get("characterEncoding");
     driver = (String)properties.get("DriverClass");
     connectionURL = getConnectionURL(properties);
    }
    
    public static String getCharacterEncoding()
    {
    	return characterEncoding;
    }

	public static String getUserName(){
		return username;
	}

	public static String getPassword(){
		return password;
	}
	
	public static String getConnectionURL(){
		return connectionURL;
	}
	
	public static String getConnectionURL(Map connectionProps) throws Exception{
		String connectionURL = (String)(connectionProps.get("ConnectionURL"));
		return connectionURL;
	}
	
	public static String getDBServerInfo(){
	    
		String dbType = "mysql";
        String separator=File.separator;
                
        File nfaBin=new File(System.getProperty("user.dir"));
          // Takes the parent of user.dir, so the file read is
          // <parent>/server/default/conf/datasource-configuration.xml.
          String dsconf=nfaBin.getParent() + separator + "server" + separator + "default" + separator + "conf";
                     dsconf=dsconf+separator+"datasource-configuration.xml";
            try {
                DocumentBuilderFactory docFactory = DocumentBuilderFactory.newInstance();
                DocumentBuilder docBuilder = docFactory.newDocumentBuilder();
                // Resolve every external entity to an empty local file instead of fetching it
                docBuilder.setEntityResolver(new EntityResolver()
                {
                public InputSource resolveEntity(String publicId, String systemId) {
                        try {
                        new File("localhost.dtd").createNewFile();
                        return new InputSource(new FileInputStream ("localhost.dtd"));
                        }
                        catch (Exception ex) {
                        ex.printStackTrace();
                        }
                    // Returning null after a failure lets the parser fall back to its default
                    // entity resolution.
                    return null;
                    }
                });
                Document doc = docBuilder.parse(dsconf);

                NodeList adapter = doc.getElementsByTagName("adapter");
                        
                    // Only the first adapter element is read; if there is none, the lookup throws,
                    // the catch prints it, and dbType stays "mysql".
                    Element element = (Element) adapter.item(0);
                    dbType = (element.getAttribute("name")); 
                       
                    System.out.println("The DB Type obtained from the datasource configuration is "+dbType);
          } catch(Exception ex) {
                    ex.printStackTrace();
                }
        return dbType;
    }
	
}
