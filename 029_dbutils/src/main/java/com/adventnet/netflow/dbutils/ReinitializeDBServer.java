/*
 * Reads the adapter settings of the active database server from the datasource configuration XML
 * under the server home, builds an argument array from them and passes it to ReinitializeDB.main.
 * reinit first calls getActiveDBServerInfo, which fills a table with the keys DBSERVER, ADAPTER
 * and SQLGEN. It then derives the deploy file name "<DBSERVER>-ds.xml" from DBSERVER. When the
 * server name is mssql, dropProceduresAndFunctions runs after ReinitializeDB.main returns. main
 * prints any exception instead of rethrowing it.
 */
package com.adventnet.netflow.dbutils;

import com.adventnet.db.tools.ReinitializeDB;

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

public class ReinitializeDBServer
{
	private String separator = File.separator ;
	public static void main( String args[])
	{
		try
		{
			try
			{
				new ReinitializeDBServer().reinit()  ;
			}
			catch(Exception e)
			{
				e.printStackTrace() ;
			}
		}
		catch(Exception e)
		{
			e.printStackTrace() ;
		}
	}
	
	private void reinit() throws Exception
	{
		String serverHome = System.getProperty( "server.home" );
		// When server.home is not set, the parent of the working directory is used; a working
		// directory /opt/app/bin gives /opt/app/bin/.. as the server home.
		if ( serverHome == null )
		{
			serverHome = System.getProperty( "user.dir" ) + separator + ".." ;
		}
		String dsconf = serverHome+separator+"server"+separator+"default"+separator+"conf" ;
			dsconf = dsconf+separator+"datasource-configuration.xml" ;
		Hashtable hash = getActiveDBServerInfo(dsconf) ;
		// DBSERVER comes from the adapter's name attribute, and a missing attribute yields an
		// empty string, so dsfile would become "-ds.xml".
		String dbserver = (String) hash.get("DBSERVER") ;
		
		String dsfile = serverHome+separator+"server"+separator+"default"+separator+"deploy";
		dsfile = dsfile+separator+dbserver+"-ds.xml" ;

		// Keys and values alternate in this array; SQLGEN is null here when the XML had no
		// sqlgenerator property.
		String args[] = new String[]{ "DSFILE" , dsfile ,"DBADAPTER", (String)hash.get("ADAPTER"), "SQLGENERATOR", (String)hash.get("SQLGEN"), "SETDBHOMEARG","false","droptables","all"} ;
		System.out.println(" dsfile = "+dsfile) ;
		System.out.println(" ADAPTER = "+hash.get("ADAPTER" )) ;
		System.out.println(" SQLGEN = "+hash.get("SQLGEN" )) ;
		System.out.println("Ready...") ;
		ReinitializeDB.main( args ) ;
		if( dbserver.equals("mssql"))
			dropProceduresAndFunctions() ;
	}
	
	private static void dropProceduresAndFunctions()
	{
		ResultSet rs = null;
		Connection conn = null;
		Statement stmt = null;
		try // try to drop the procedures and functions
		{
			// ConnectionUtil is pointed at the mssql datasource before a connection is requested.
			ConnectionUtil.parseDSFile("mssql");
			conn = ConnectionUtil.getConnection();
			stmt = conn.createStatement();
			// All three drops share one try block, so an exception on an earlier drop skips the
			// later ones.
			String qry = "DROP FUNCTION INET_NTOA ";
			stmt.executeUpdate(qry);
			qry = "DROP FUNCTION INET_ATON ";
			stmt.executeUpdate(qry);
			qry = "DROP PROCEDURE sp_helpforeignkeys ";
			stmt.executeUpdate(qry);						
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
		finally	//finally close the result set, statement and connection
		{
			try
			{
				if (rs != null)
				{
					rs.close();
				}
				if (stmt != null)
				{
					stmt.close();
				}
				if (conn != null)
				{
					conn.close();
				}
			}
			catch(Exception ee){}
		}
	}

	/**
	 * Only the first adapter element is read: its name attribute becomes DBSERVER and its
	 * classname attribute becomes ADAPTER. Non-text nodes three levels below it are then scanned
	 * for a name/value pair whose name is sqlgenerator.
	 */
	private Hashtable getActiveDBServerInfo( String dsfile ) throws Exception
	{
		DocumentBuilderFactory docFactory = DocumentBuilderFactory.newInstance();
		DocumentBuilder docBuilder = docFactory.newDocumentBuilder();
		// external entities resolve to an empty local file
		docBuilder.setEntityResolver( new EntityResolver()
				{
					// Every entity, whatever its ids, resolves to localhost.dtd in the working
					// directory; createNewFile leaves an existing file and its contents untouched.
					public InputSource resolveEntity( String publicId, String systemId )
					{
						try
						{
							new File("localhost.dtd").createNewFile() ;
							return new InputSource( new FileInputStream("localhost.dtd") ) ;
						}
						catch( Exception e)
						{
							e.printStackTrace() ;
							return null ;
						}
					}
				});
		Document doc = docBuilder.parse( dsfile );
		NodeList adapter = doc.getElementsByTagName("adapter") ;
		// Without an adapter element, item(0) is null and getAttribute throws, which reinit passes
		// up to main.
		Element element = (Element)adapter.item(0);
		Hashtable hash = new Hashtable(3) ;
		hash.put("DBSERVER" , element.getAttribute("name")) ;
		hash.put("ADAPTER" , element.getAttribute("classname")) ;
		NodeList adapter_child = ((Node)adapter.item(0)).getChildNodes() ;
		int len  = adapter_child.getLength() ;
		for( int i =0 ; i < len ; i++)
		{
			Node property = adapter_child.item(i) ;
			
			if( property.getNodeType() == Node.TEXT_NODE )
			{
				continue ;
			}
			NodeList property_child = property.getChildNodes() ;
			int len_pro = property_child.getLength() ;
			for( int j =0 ; j < len_pro ; j++)
			{
				Node property_chd = property_child.item(j) ;
				if( property_chd.getNodeType() == Node.TEXT_NODE )
				continue ;
				NodeList name_value = property_chd.getChildNodes() ;
				int len_name_val =  name_value.getLength() ;
				String name = null ;
				// the value following a "sqlgenerator" name is the SQL generator class
				for( int k =0 ; k < len_name_val ; k++ )
				{
					Node nv_chd = name_value.item(k) ;
					if( nv_chd.getNodeType() == Node.TEXT_NODE )
					continue ;
					if( "sqlgenerator".equals(name))
					{
						hash.put("SQLGEN" , nv_chd.getFirstChild().getNodeValue()) ; 
					}
					// name is set after the check, so while the next element is read it holds the
					// previous element's text; for the pair sqlgenerator then X, X is stored as
					// SQLGEN.
					name = nv_chd.getFirstChild().getNodeValue() ;
				}
			}
		}
		return hash ;
	}
}
