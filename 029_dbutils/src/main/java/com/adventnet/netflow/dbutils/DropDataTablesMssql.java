/*
 * Resets netflow data in a SQL Server database. main first loads connection settings from
 * mssql-ds.xml into dbHash. With constraints disabled, it drops every table named in the meta
 * tables, then re-enables constraints and empties the meta tables. It then runs the creation and
 * population scripts and finally clears or drops the tables listed in BillMetaTable. Every helper
 * opens its own connection from dbHash, so getDBDetails must run first. Failures are printed, and
 * the remaining steps still run.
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

public class DropDataTablesMssql {
    /**
     * Holds the keys DRIVER, CONURL, USER and PASSWORD. getDBDetails fills it, and getMssqlConn
     * reads it for every connection.
     */
    private static Hashtable dbHash = new Hashtable();
    /**
     * Meta tables whose LOOKUP_TABLENAME column names the data tables to drop.
     */
    private static String[] metaTblList = {"MetaTable","RawMetaTable","NBAR_MetaTable","QOS_MetaTable"};
	/**
	 * The meta tables to empty; FileMetaTable is emptied but never scanned for tables to drop.
	 */
	private static String[] delTblList = {"MetaTable","RawMetaTable","NBAR_MetaTable","QOS_MetaTable","FileMetaTable"};
	/**
	 * Script names that readSqlFile resolves under the troubleshooting directory; they run in this
	 * order.
	 */
	private static String[] sqlFileList = {"createBaseTables_Mssql.sql","populateMetaTblMssql.sql"};
    
	public static void enableAllConstraints(){
		// SQL Server's sp_MSforeachtable runs the quoted statement once per user table, with ?
		// replaced by the table name.
		String query = "exec sp_MSforeachtable 'ALTER TABLE ? CHECK CONSTRAINT ALL'";
		boolean result = executeUpdate(query);
		System.out.println("Enable :"+result);
	}
	
	public static void disableAllConstraints(){
		String query = "exec sp_MSforeachtable 'ALTER TABLE ? NOCHECK CONSTRAINT ALL'";
		boolean result = executeUpdate(query);
		System.out.println("Disable :"+result);
	}
	/**
	 * Each script is sent whole in a single executeUpdate call. If one script fails, that is
	 * printed and the next script still runs.
	 */
	public static void createAndPopulateTbls(){
		String createAndPopulate = "";
		for(int i = 0;i < sqlFileList.length; i++){
			System.out.println("The sql file name is  :"+sqlFileList[i]);
			createAndPopulate = readSqlFile(sqlFileList[i]);
			System.out.println("The sql file name is  :"+createAndPopulate);
			boolean result = executeUpdate(createAndPopulate);
			System.out.println("Execution is :"+result);
		}
	}
    
    public static void dropTblsInMetatable(){
    	String metaDropProc = "";
    	
    	for(int i = 0; i < metaTblList.length; i++){
			metaDropProc = "SELECT LOOKUP_TABLENAME FROM "+metaTblList[i];
			// If the lookup query fails, an empty or partial list comes back, so fewer tables (or
			// none) are dropped for that meta table.
			Vector tblList = getMetaTblList(metaDropProc);
			String dropTblSql = "";
			for(int j=0;j< tblList.size();j++){
				String tblName = (String)tblList.get(j);
				// Each drop uses its own connection; a failed drop returns false, and the loop
				// moves on to the next name.
				dropTblSql = " DROP TABLE "+tblName;
				System.out.println(""+dropTblSql);
				executeUpdate(dropTblSql);
			}
    	}
    }
    
    public static void delEntriesInMetatable(){
		String delEntriesSql = "";
		for(int i = 0; i < delTblList.length; i++){
			// DELETE removes the rows but keeps the meta table, so the population script can
			// refill it.
			delEntriesSql = "DELETE FROM "+delTblList[i];
		    executeUpdate(delEntriesSql);
		}
    }
    
    
    /**
     * On a read error, returns whatever was read before it, possibly nothing. If the file never
     * opened, closing the null reader throws, and the empty catch absorbs that.
     */
    public static String readSqlFile(String fileName){
		StringBuffer buffer = new StringBuffer();
		String confFile = System.getProperty("jboss.home.dir")+File.separator+"troubleshooting"+File.separator+fileName;
    	BufferedReader reader = null;
		
		try{
			reader = new BufferedReader(new FileReader(confFile));
			String temp = null;
			
			while((temp = reader.readLine()) != null) {
				// Lines are joined with a newline, so a "--" comment ends at its own line and
				// words at line ends stay apart from the next line.
				buffer.append(temp).append("\n");
			}
		}catch(Exception ee){
			ee.printStackTrace();
		}finally{
			try{
				reader.close();
			}catch(Exception eee){}
		}
		return buffer.toString();
    }
    
    /**
     * Collects the first column of each row as a String. On failure, returns the rows gathered
     * before the error.
     */
    public static Vector getMetaTblList(String query){
    	Vector wholeVector = new Vector();
    	ResultSet rs = null;
    	Connection conn = null;
    	Statement stmt = null;
		   try{
		        // If getMssqlConn returns null, createStatement throws, and the catch below
		        // reports it.
		        conn = getMssqlConn();
		        stmt  = conn.createStatement();
				rs = stmt.executeQuery(query);
			                   	while(rs.next()){
			                   		wholeVector.addElement(rs.getString(1));
			                   	}
		   }catch(Exception e){
			 e.printStackTrace();
		   }finally{
			      try{
					if(rs != null) rs.close();
					if(stmt != null){stmt.close();}
					if(conn != null){conn.close();}
			      }catch(Exception ee){}
		   }
		   return wholeVector;
    }
    
	/**
	 * Returns true only when the statement runs without an exception; the update count is
	 * discarded. Each call uses a fresh connection, so with JDBC's default auto-commit every
	 * statement is committed on its own.
	 */
	public static boolean executeUpdate(String query){
			    Connection conn = null;
			    Statement stmt = null;
			
			    try{
			        conn = getMssqlConn();
			        stmt  = conn.createStatement();
					stmt.executeUpdate(query);
				}catch(Exception e){
					e.printStackTrace();
			        return false;
				}finally{
					try{
						if(stmt != null){ stmt.close(); }
						if(conn != null){ conn.close(); }
					}catch(Exception ee){}
				}
			return true;
	}
	
	/**
	 * Reads the first connection-url, driver-class, user-name and password elements. A missing URL
	 * or driver element throws a NullPointerException to the caller, while an empty user-name or
	 * password is stored as "".
	 */
	public static void getDBDetails(String serverType) throws Exception{
		String separator = File.separator;
		DocumentBuilderFactory docFactory = DocumentBuilderFactory.newInstance();
		DocumentBuilder docBuilder = docFactory.newDocumentBuilder();
		String dbfile = System.getProperty("jboss.home.dir")+separator+"server";
		dbfile = dbfile+separator+"default"+separator+"deploy"+separator+"mssql-ds.xml";
		// Checked first so the caller gets an error that names the missing path.
		if(!new File(dbfile).isFile()){
			throw new Exception("datasource file not found ["+dbfile+"]");
		}
		FileInputStream dbIn = new FileInputStream(dbfile);
		Document doc;
		try{
			doc = docBuilder.parse(dbIn);
		}finally{
			// The stream is closed even when parsing fails.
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
	 * Loads the driver class on each call. It returns null on any failure, including when dbHash
	 * was never filled.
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
    
    // Clears tables with END_INDEX -1, drops the others, then removes their meta entries
    public static void deleteBillMetaTableInfo(){
    	String query = "SELECT * FROM BillMetaTable";
    	ResultSet rs = null;
    	Connection conn = null;
    	Statement stmt = null;
    	Statement stmt1 = null;
		try{
			conn = getMssqlConn();
			stmt = conn.createStatement();
			// A separate statement keeps the updates from closing rs while its rows are still
			// being read.
			stmt1 = conn.createStatement();

			rs = stmt.executeQuery(query);
			boolean tables = false;
			while(rs.next()){
				int endIndex = rs.getInt("END_INDEX");
				String tableName = rs.getString("TABLE_NAME");  
		    	// A row with END_INDEX -1 keeps its table and only empties it; for example (T1,
		    	// -1) runs DELETE FROM T1, while (T2, 5) runs DROP TABLE T2. A NULL END_INDEX
		    	// reads as 0, so that table is dropped.
		    	if(endIndex == -1){
                    String delQuery = "DELETE FROM "+tableName;
                    System.out.println("Table "+tableName+"entries deleted");
                    stmt1.executeUpdate(delQuery);
				}else{
					String dropQuery = "DROP TABLE "+tableName;
					stmt1.executeUpdate(dropQuery);
				}
			
			}
					// Removes only the entries for dropped tables, so -1 rows stay and still name
					// existing tables. Rows whose END_INDEX is NULL fail this test and are kept.
					String delMetaEntry = "DELETE FROM BillMetaTable WHERE END_INDEX !=-1";
					System.out.println("The delMetaEntry query is "+delMetaEntry);
					stmt1.executeUpdate(delMetaEntry);
			
		}catch(Exception e){
			System.out.println("The exception occoured while deleting the metatable entries "+e.getMessage());
			e.printStackTrace();
		}finally{
			try{
				if(rs != null){ rs.close();}
				if(stmt != null){ stmt.close();}
				if(stmt1 != null){ stmt1.close();}
				if(conn != null){ conn.close();}
			}catch(Exception e){
				System.out.println("The exception occoured while closing the database connection deleting the metatable entries ");
				e.printStackTrace();
			}
		}
    }

	public static void main(String args[]){
		try{
			// If the settings cannot be read, this throws and no step runs. Each later step
			// handles its own errors, so one failure does not stop the next.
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
