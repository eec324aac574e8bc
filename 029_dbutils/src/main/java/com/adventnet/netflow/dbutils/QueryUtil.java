/*
 * Loads SQL Server connection settings from mssql-ds.xml into a static table and opens JDBC
 * connections from them. It also reports which database adapter datasource-configuration.xml
 * names. The constructor loads the settings and ignores any failure. getDBServerInfo works on its
 * own and falls back to "mysql".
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
	
	/**
	 * Because failures are swallowed, dbHash may stay empty or only partly filled, for example URL
	 * and driver without a user if the user-name element is missing; getMssqlConn then returns
	 * null.
	 */
	public QueryUtil(){
		try{
			QueryUtil.getDBDetails("mssql");
		}catch(Exception ee){}
		
	}

	/**
	 * Static, so all instances share one table; each load overwrites the same four keys.
	 */
	private static Hashtable dbHash = new Hashtable();
	
	/**
	 * Takes the first connection-url, driver-class, user-name and password elements. A missing URL
	 * or driver element throws a NullPointerException, and empty user or password text is stored
	 * as "".
	 */
	public static void getDBDetails(String serverType) throws Exception{
		String separator = File.separator;
		DocumentBuilderFactory docFactory = DocumentBuilderFactory.newInstance();
		DocumentBuilder docBuilder = docFactory.newDocumentBuilder();
			String dbfile = System.getProperty("jboss.home.dir")+separator+"server";
			dbfile = dbfile+separator+"default"+separator+"deploy"+separator+"mssql-ds.xml";
			if(!new File(dbfile).isFile()){
				throw new Exception("datasource file not found ["+dbfile+"]");
			}
			FileInputStream dbIn = new FileInputStream(dbfile);
			Document doc;
			try{
				doc = docBuilder.parse(dbIn);
			}finally{
				dbIn.close();
			}
		
			Node connection_tag = doc.getElementsByTagName("connection-url").item(0);
			String connectionUrl = connection_tag.getFirstChild().getNodeValue();
			dbHash.put("CONURL",connectionUrl);
		
			Node driver_class = doc.getElementsByTagName("driver-class").item(0);
			String driverClass = driver_class.getFirstChild().getNodeValue();
			dbHash.put("DRIVER",driverClass);
		
			Node user_tag = doc.getElementsByTagName("user-name").item(0);
			if(user_tag.getFirstChild() != null){
				dbHash.put("USER",user_tag.getFirstChild().getNodeValue());
			}else{
				dbHash.put("USER","");
			}
		
			Node pwd_tag = doc.getElementsByTagName("password").item(0);
			if(pwd_tag.getFirstChild() != null){
				dbHash.put("PASSWORD",pwd_tag.getFirstChild().getNodeValue());
			}else{
				dbHash.put("PASSWORD","");
			}
	
	}
	/**
	 * Returns null on any failure; with an empty dbHash, Class.forName(null) throws, and that is
	 * caught here.
	 */
	public static Connection getMssqlConn(){
			    Connection con = null;

			    try{
			        String driverName = (String)dbHash.get("DRIVER");
			        String url = (String)dbHash.get("CONURL");
			        String username =  (String)dbHash.get("USER");
			        String password =  (String)dbHash.get("PASSWORD");
			        Class.forName(driverName);
			        con=DriverManager.getConnection(url,username,password);
			    }catch (Exception ex){
			        ex.printStackTrace();
			    }
			    return con;
	}

	/**
	 * Returns the name attribute of the first adapter element. It returns "mysql" when the file is
	 * missing, cannot be parsed, or has no adapter element.
	 */
	public static String getDBServerInfo(){
        String dbType = "mysql"; 
        String separator = File.separator;
		String dsconf = System.getProperty("jboss.home.dir")+separator+"server"+separator+"default"+separator+"conf";
		dsconf = dsconf+separator+"datasource-configuration.xml";
		try{
	        DocumentBuilderFactory docFactory = DocumentBuilderFactory.newInstance();
		    DocumentBuilder docBuilder = docFactory.newDocumentBuilder();
			// Any external entity resolves to an empty local file
			docBuilder.setEntityResolver(new EntityResolver(){	
			    public InputSource resolveEntity(String publicId,String systemId){
			        try{
			            (new File("localhost.dtd")).createNewFile();
			            return new InputSource(new FileInputStream("localhost.dtd"));
			        }catch (Exception e){
			        	e.printStackTrace();
			        	// A null result tells the parser to open the systemId itself.
			        	return null;
			        }
			    }
			});
			Document doc = docBuilder.parse(dsconf);
			NodeList adapter = doc.getElementsByTagName("adapter");
			Element element = (Element)adapter.item(0);
			dbType = element.getAttribute("name");
			System.out.println("The DB Type obtained from the datasource configuration is "+dbType);
		}catch(Exception ex){
			ex.printStackTrace();
		}
		return dbType;
	}

}
