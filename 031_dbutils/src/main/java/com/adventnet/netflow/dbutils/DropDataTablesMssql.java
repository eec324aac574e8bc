/*
 * Resets the netflow tables in an MSSQL database and rebuilds their metadata. main first calls
 * getDBDetails, which reads the connection settings from the datasource XML into the shared
 * dbHash. Every database helper opens and closes its own connection through getMssqlConn, so
 * getDBDetails must run first. main then turns off constraint checks, drops each table listed in
 * the meta tables plus a fixed set of NBA tables, turns checks back on and empties the meta
 * tables. It then runs two SQL scripts and clears the billing tables named in BillMetaTable.
 */
package com.adventnet.netflow.dbutils;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileReader;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.Hashtable;
import java.util.Vector;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Node;

/** Class to drop the netflow related data tables and populate the metatable back considering Mssql as database
  */

public class DropDataTablesMssql{

	/**
	 * Keys CONURL, DRIVER, USER and PASSWORD are filled by getDBDetails; until then every lookup
	 * is null and getMssqlConn returns null.
	 */
	private static Hashtable dbHash = new Hashtable(); 

	/**
	 * Each of these tables has a LOOKUP_TABLENAME column whose values are names of data tables to
	 * drop.
	 */
	private static String[] metaTblList = {"MetaTable","RawMetaTable","NBAR_MetaTable","QOS_MetaTable"};
	/**
	 * Emptied after the drops; FileMetaTable is only emptied here, never scanned for tables to
	 * drop.
	 */
	private static String[] delTblList = {"MetaTable","RawMetaTable","NBAR_MetaTable","QOS_MetaTable","FileMetaTable"};
	/**
	 * Dropped by name whether or not any meta table lists them.
	 */
	private static String[] nbaTblList = {"NBA_FE_SDAgg","NBA_FE_Util","NBA_FE","NbaEngineWatchBoard"};

	/**
	 * Run in array order, so the base tables exist before the metadata script fills them.
	 */
	private static String[] sqlFileList = {"createBaseTables_Mssql.sql","populateMetaTblMssql.sql"};		
	

	public static void enableAllConstraints(){

		String query = "exec sp_MSforeachtable 'ALTER TABLE ? CHECK CONSTRAINT ALL'";
		boolean result = executeUpdate(query);
		System.out.println("Enable :"+result);

	}

	public static void disableAllConstraints(){

		// Each table name replaces the ? in turn, so constraint checking is switched off on every
		// table before main starts dropping.
		String query = "exec sp_MSforeachtable 'ALTER TABLE ? NOCHECK CONSTRAINT ALL'";
		boolean result = executeUpdate(query);
		System.out.println("Disable :"+result);
	}

	
	public static void createAndPopulateTbls(){

		String createAndPopulate = "";
		boolean result = false;
		for(int i=0;i< sqlFileList.length ;i++){
			System.out.println("The sql file name is  :"+sqlFileList[i]);
			createAndPopulate = readSqlFile(sqlFileList[i]);
			System.out.println("The sql file name is  :"+createAndPopulate);
			// The whole script goes to the server as a single statement batch, not line by line.
			result = executeUpdate(createAndPopulate);
			System.out.println("Execution is :"+result);
		}

	}



	public static void dropTblsInMetatable(){

		String metaDropProc = "";
		for(int i=0;i<metaTblList.length;i++){

			// For example, if MetaTable holds rows "A" and "B", the inner loop issues DROP TABLE A
			// and then DROP TABLE B.
			metaDropProc = "SELECT LOOKUP_TABLENAME FROM "+metaTblList[i];

			Vector tblList = getMetaTblList(metaDropProc);
			String tblName = "";
			String dropTblSql = "";
		

			for(int j=0;j<tblList.size();j++){
			
				tblName = (String)tblList.get(j);
				dropTblSql = " DROP TABLE "+tblName;
				System.out.println(""+dropTblSql);
				// The result is ignored, so a table that is already gone does not stop the
				// remaining drops.
				executeUpdate(dropTblSql);
			}
		}

		for(int i=0;i<nbaTblList.length;i++){

			String dropTblSql = " DROP TABLE "+nbaTblList[i];
			System.out.println(""+dropTblSql);
			executeUpdate(dropTblSql);
		}

	}

	public static void delEntriesInMetatable(){

		String delEntriesSql = "";
		for(int i=0;i<delTblList.length;i++){
			// An unrestricted DELETE keeps the table but removes all rows, so
			// createAndPopulateTbls can refill it.
			delEntriesSql = "DELETE FROM "+delTblList[i];
			executeUpdate(delEntriesSql);
		}

	}


	/**
	 * readLine strips line terminators and the lines are joined with a newline, so a "--" comment
	 * ends at its own line. If the file cannot be read, the result is whatever was read so far,
	 * possibly empty.
	 */
	public static String readSqlFile(String fileName) {

		StringBuffer buffer = new StringBuffer();
            	// Scripts are looked up in the troubleshooting folder under the jboss.home.dir
            	// system property.
            	String confFile = System.getProperty("jboss.home.dir") + File.separator + "troubleshooting" + File.separator + fileName;		

		BufferedReader reader = null;
		try {
			reader = new BufferedReader(new FileReader(confFile));
        		String temp = null;
			while((temp = reader.readLine()) != null) {
					buffer.append(temp).append("\n");
        		}
 		}
 		catch (Exception ee) {
				ee.printStackTrace();
			}
			finally {
				try {
					reader.close();		
				}
				catch(Exception eee) {
				}
 			}
		return buffer.toString();
	}

	
	/**
	 * Collects the first column of each result row as a String; on no rows or any failure the
	 * vector is returned empty.
	 */
	public static Vector getMetaTblList(String query){

		Vector wholeVector = new Vector();
		ResultSet rs = null;
		Connection conn = null;
		Statement stmt = null;
		try{

			// When getMssqlConn returns null, createStatement throws and the catch below leaves
			// the vector empty.
			conn = getMssqlConn();
			stmt = conn.createStatement();
			rs = stmt.executeQuery(query);
			while(rs.next()){
				wholeVector.addElement(rs.getString(1));
			}

		}catch (Exception e){
			e.printStackTrace();
		}finally{
			try{
				if(rs != null)
					rs.close();
				if(stmt != null)
					stmt.close();
				if(conn != null)
					conn.close();
			}catch(Exception ee){
			}
		}
		return wholeVector;
	}

	/**
	 * Returns true only if the statement ran without an exception; each call uses a fresh
	 * connection.
	 */
	public static boolean executeUpdate(String query){

		Connection conn = null;
		Statement stmt = null;

		try{
			conn = getMssqlConn();
			stmt = conn.createStatement();
			stmt.executeUpdate(query);

	}catch (Exception e){
			e.printStackTrace();
			return false;
		}finally{
			try{
				if(stmt != null)
					stmt.close();
				if(conn != null)
					conn.close();
			}catch(Exception ee){
			}
		}

		return true;
	}

	public static void getDBDetails(String serverType) throws Exception{


		String separator = File.separator;

		DocumentBuilderFactory docFactory = DocumentBuilderFactory.newInstance();
		// the datasource file only needs its own elements; no external entities or DTDs are fetched
		docFactory.setFeature("http://xml.org/sax/features/external-general-entities", false);
		docFactory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
		docFactory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
		DocumentBuilder docBuilder = docFactory.newDocumentBuilder();

		// The path resolves to server/default/deploy/mssql-ds.xml under jboss.home.dir.
		String dbfile = System.getProperty("jboss.home.dir") + separator+"server";
		dbfile = dbfile + separator + "default" + separator + "deploy" + separator+"mssql-ds.xml";
	
		// Stops before parsing when the path is not a regular file; main's catch then ends the
		// whole run.
		if(!(new File(dbfile)).isFile()){
			throw new Exception("datasource file not found ["+dbfile+"]");
		}

		FileInputStream dbIn = new FileInputStream(dbfile);
		Document doc;
		try{
			doc = docBuilder.parse(dbIn);
		}finally{
			dbIn.close();
		}

		// Only the first connection-url element is read, and its value is the text of its first
		// child.
		Node connection_tag = (doc.getElementsByTagName("connection-url")).item(0);
		String connectionUrl = connection_tag.getFirstChild().getNodeValue();
		dbHash.put("CONURL",connectionUrl);
	
		Node driver_class = (doc.getElementsByTagName("driver-class")).item(0);
		String driverClass = driver_class.getFirstChild().getNodeValue();
		dbHash.put("DRIVER",driverClass);

		Node user_tag = (doc.getElementsByTagName("user-name")).item(0);
		// An empty element has no child, so "" is stored instead; Hashtable.put would throw on a
		// null value.
		if(user_tag.getFirstChild()!= null){
			dbHash.put("USER",user_tag.getFirstChild().getNodeValue());
		}else{
			dbHash.put("USER","");
		}

		Node pwd_tag = (doc.getElementsByTagName("password")).item(0);
		if(pwd_tag.getFirstChild()!= null){
			dbHash.put("PASSWORD",pwd_tag.getFirstChild().getNodeValue());
		}else{
			dbHash.put("PASSWORD","");
		}

	}

	/**
	 * Loads the driver class and connects with the values in dbHash; any failure is printed and
	 * null is returned.
	 */
	public static Connection getMssqlConn(){

		Connection con = null;
		
		try{

			String driverName = (String)dbHash.get("DRIVER");
			String url = (String)dbHash.get("CONURL"); 
			String username = (String)dbHash.get("USER");
			String password = (String)dbHash.get("PASSWORD");

			Class.forName(driverName);
	 		con = DriverManager.getConnection(url,username,password);
		}catch (Exception ex){
			ex.printStackTrace();
		}
		
		return con;
	}

	public static void deleteBillMetaTableInfo(){

		String query = "SELECT * FROM BillMetaTable";
		ResultSet rs = null;
		Connection conn = null;
		Statement stmt = null;
		Statement stmt1 = null;
		try{

			conn = getMssqlConn();
			stmt = conn.createStatement();
			// A second statement carries the updates so the result set open on stmt is not closed
			// while it is iterated.
			stmt1 = conn.createStatement();
			rs = stmt.executeQuery(query);
			int endIndex = -1;
			String tableName = "";
			boolean tables = false;
			String delMetaEntry = "";

			while(rs.next()){
				endIndex = rs.getInt("END_INDEX");
				tableName = rs.getString("TABLE_NAME");
				// An END_INDEX of -1 keeps the table and only empties it; any other value drops
				// the table.
				if(endIndex == -1){
					String delQuery = "DELETE FROM "+tableName;
					System.out.println("Table "+tableName+"entries deleted");
					stmt1.executeUpdate(delQuery);
				}else{
					String dropQuery = "DROP TABLE "+tableName;
					stmt1.executeUpdate(dropQuery);
				}
			}
			// Removes the rows of dropped tables, leaving only the -1 rows, which still point at
			// the emptied tables.
			delMetaEntry = "DELETE FROM BillMetaTable WHERE END_INDEX !=-1";
			System.out.println("The delMetaEntry query is "+delMetaEntry);
			stmt1.executeUpdate(delMetaEntry);
		}
		catch(Exception e){
			System.out.println("The exception occoured while deleting the metatable entries "+e.getMessage());
			e.printStackTrace();
		}
		finally{
			try{
				if(rs != null){
					rs.close();
				}
				if (stmt != null) {
                    			stmt.close();
                		}
				if(stmt1 != null){
					stmt1.close();
				}
				if (conn != null) {
                    			conn.close();
                		}
			}
			catch(Exception e){
				System.out.println("The exception occoured while closing the database connection deleting the metatable entries ");
				e.printStackTrace();
			}
		}
	}

	/**
	 * Order matters: dbHash must be filled before any connection, and the drops happen while
	 * constraints are off.
	 */
	public static void main(String[] args){

		try{
			getDBDetails("mssql");
			disableAllConstraints();
			dropTblsInMetatable();
			enableAllConstraints();
			delEntriesInMetatable();		
			createAndPopulateTbls();
			deleteBillMetaTableInfo();
		}catch(Exception ex){
			System.out.println("Exception occoured while deleting the database");
			ex.printStackTrace();
		}
	}

}
