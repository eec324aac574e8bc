/*
 * Clears billing data in a local MySQL database, using its BillMetaTable as the list of tables.
 * Each listed table whose END_INDEX is not -1 is dropped in one combined DROP statement, and its
 * meta row is removed. Tables marked -1 keep their structure and lose only their rows. The
 * constructor runs the whole job, so creating the object is the action.
 */
package com.adventnet.netflow.dbutils;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.Statement;

public class DropBillingTables
{
	public DropBillingTables(String userName, String password, String dbName)
	{
		deleteBillMetaTableInfo(userName, password, dbName);	
	}
	
	public void deleteBillMetaTableInfo(String userName, String password, String dbName)
	{
		String url   =  "jdbc:mysql://localhost:13310/";
		String query = "SELECT * FROM BillMetaTable";
		ResultSet rs = null ;
        Connection conn = null;
        Statement stmt = null ;
		String dropQuery = "DROP TABLE IF EXISTS ";
		try
		{
			Class.forName ("com.mysql.jdbc.Driver").newInstance();
			conn = DriverManager.getConnection(url+dbName, userName, password);
			stmt = conn.createStatement();
			rs = stmt.executeQuery( query );
			boolean tables = false;
			while(rs.next())
			{
				int endIndex = rs.getInt("END_INDEX");
				String tableName = rs.getString("TABLE_NAME");
				if (endIndex != -1)
				{
					dropQuery = dropQuery + tableName;
					System.out.println("Table "+tableName+" dropped");
					dropQuery = dropQuery + ",";
					tables = true;
				}
				else
				{
					String delQuery = "DELETE FROM " + tableName ;
					System.out.println("Table "+tableName+"entries deleted");
					// A second Statement is needed because running another query on stmt would
					// close the ResultSet rs that is still being iterated.
					Statement delStmt = conn.createStatement();
					try
					{
						delStmt.executeUpdate( delQuery);
					}
					finally
					{
						delStmt.close();
					}
				}
			}
			// Drops the trailing comma: rows T1(5), T2(-1), T3(9) give DROP TABLE IF EXISTS T1,T3,
			// and T2 is only emptied. With no droppable rows this just cuts the final space, and
			// the tables flag keeps the statement from running.
			dropQuery = dropQuery.substring(0, (dropQuery.length() - 1));
			if (tables)
			{
				System.out.println( "The dropQuery query is "+dropQuery);
				stmt.executeUpdate( dropQuery);
			}
			// This runs even when nothing was dropped; rows marked -1 are kept.
			String delMetaEntry = "DELETE FROM BillMetaTable WHERE END_INDEX !=-1";
			System.out.println( "The delMetaEntry query is "+delMetaEntry);
			stmt.executeUpdate( delMetaEntry);
		}
		catch (Exception e)
		{
			System.out.println("The exception occoured while deleting the metatable entries "+e.getMessage());
			e.printStackTrace();
		}
		finally
		{
			try
			{
    	    	if ( rs != null )
				{
	        		rs.close() ;
		    	}
        		if ( stmt !=  null )
				{
	            	stmt.close();
    	    	}
	    	    if ( conn != null ) 
				{
    	    		conn.close();
			   	}
			}
        	catch (Exception e)
			{
				System.out.println("The exception occoured while closing the database connection deleting the metatable entries "+e.getMessage());
				e.printStackTrace();
			}
		}
	}
	
	public static void main (String[] args)
	{
		//user name 
		String userName = args[0];
		// empty password
		String password = "";
		//database name
		String dbName = "netflow";
		DropBillingTables table = new DropBillingTables(userName, password, dbName);
	}
}
