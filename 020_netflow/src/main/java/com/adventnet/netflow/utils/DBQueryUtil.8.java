package com.adventnet.netflow.utils;

import com.adventnet.db.api.RelationalAPI;
import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.Join;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.Table;
import com.adventnet.netflow.dbutils.ConnectionUtil;
import com.adventnet.netflow.vectorwise.VWEngine;
import com.adventnet.nfaee.util.NFAEEUtil;
import com.adventnet.persistence.DataAccess;
import com.adventnet.persistence.DataAccessException;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.logging.Logger;

/**
 * Helpers that run queries and updates on the database, read and update SNMP connection details,
 * and alter the raw tables on the VectorWise side.
 */
public class DBQueryUtil
{
	private static Logger nfLogger = Logger.getLogger("com.adventnet.netflow");
		
	public String executeQueryForSingleValue (String query, LinkedList whereCri) {
		return executeQueryForSingleValue(query, whereCri , false);
	}
		
	/**
	 * Returns the first column of the first row. It returns null when there is no row, when that
	 * value is null, or when anything fails. The connection is closed even when it came from
	 * VWEngine.
	 */
	public String executeQueryForSingleValue (String query, LinkedList whereCri , boolean isVWDB) {
		String result = null;
		ResultSet rs = null;
		Connection conn = null ;
		PreparedStatement stmt = null;
		try {
			conn = isVWDB ? VWEngine.getInstance().getVWConnection() : getConnection();						
			stmt = conn.prepareStatement(query);
			setStmtValues(conn,stmt,whereCri);
			rs = stmt.executeQuery();
			if (rs.next()) 
			{
				result = rs.getString(1);
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		finally 
		{
			try	{
				if (rs!=null) { rs.close(); }
				if (stmt!=null) { stmt.close(); }
				if (conn!= null) { conn.close(); } 
			}
			catch (Exception ee) 
			{
				ee.printStackTrace();
			}
		}
		return result;
	}
	
	/**
     * Method to get the SNMP community and port for the given SNMP ID from the DB
     * @param snmpID
     * @return ArrayList holding the community and the port, empty if not found
     */
	public ArrayList getSNMPDetails (String snmpID) 
	{
		ArrayList retList = new ArrayList<String>();
		try {
			SelectQueryImpl selectQry = new SelectQueryImpl(new Table("Snmp_Connection"));
			selectQry.addSelectColumn(new Column("Snmp_Connection","COMMUNITY"));
			selectQry.addSelectColumn(new Column("Snmp_Connection","SNMP_PORT"));
			selectQry.addSelectColumn(new Column("Snmp_Connection","SNMP_ID"));
			// A non-numeric snmpID throws NumberFormatException here, which is caught, so the list
			// comes back empty.
			Criteria criteria = new Criteria(new Column("Snmp_Connection","SNMP_ID"),Integer.valueOf(snmpID),0);
			selectQry.setCriteria(criteria);
			DataObject queryDataObj = DataAccess.get(selectQry);
			Iterator rows = queryDataObj.getRows("Snmp_Connection");
			if (rows.hasNext()) 
			{
				Row r = (Row)rows.next();
				retList.add((String) r.get("COMMUNITY"));
				// The list always holds either nothing or exactly two entries, community then
				// port, taken from the first matching row only.
				retList.add(String.valueOf((Integer) r.get("SNMP_PORT")));
			}			
		}
		catch (Exception e) 
		{
			nfLogger.info("Exception in getSNMPDetails is " + e.getMessage());
			e.printStackTrace();
		}
		return retList ;
	}

	/**
	 * Returns 0 when the router has no mapping or the lookup fails.
	 */
	private int getSNMPID(int rID) 
	{
		int snmpID = 0;
		try 
		{
			SelectQueryImpl selectQry = new SelectQueryImpl(new Table("Router_Snmp_Map"));
			selectQry.addSelectColumn(new Column("Router_Snmp_Map","*"));
			Criteria criteria = new Criteria(new Column("Router_Snmp_Map","ROUTER_ID"),Integer.valueOf(rID),0);
			selectQry.setCriteria(criteria);
			DataObject queryDataObj = DataAccess.get(selectQry);
			Iterator rows = queryDataObj.getRows("Router_Snmp_Map");
			if (rows.hasNext()) 
			{
				Row r = (Row)rows.next();
				snmpID = (Integer) r.get("SNMP_ID");
			}			
		}
		catch (Exception ee) 
		{
			nfLogger.info("Exception in getSNMPDetails is " + ee.getMessage());
			ee.printStackTrace();
		}
		return snmpID ;
	}

	/**
     * Method to update the SNMP read community, port and write community of a router in the DB
     * @param rID, sComm, sPort, writeComm
     */
	public void updateSNMPDetails(long rID ,String sComm , int sPort, String writeComm)
	{
		try
		{
			// rID is narrowed to int, so values beyond the int range wrap around. For example,
			// 4294967297L becomes 1.
			int snmpID = getSNMPID((int)rID);
			Criteria cri = new Criteria(new Column("Snmp_Connection","SNMP_ID"), Integer.valueOf(snmpID), 0);
			DataObject dobj = DataAccess.get("Snmp_Connection",cri);
			Iterator rows = dobj.getRows("Snmp_Connection");
			// Only the first matching row is updated. When there is no row, nothing is written and
			// no error is reported.
			if(rows.hasNext())
			{
				Row row = (Row)rows.next();
				row.set("COMMUNITY",sComm);
				row.set("SNMP_PORT",Integer.valueOf(sPort));
				row.set("WRITECOMMUNITY",writeComm);
				dobj.updateRow(row);
				DataAccess.update(dobj);
			}
		}
		catch(Exception ee)
		{
			nfLogger.info("Exception in updateSNMPDetails is " + ee.getMessage());
			ee.printStackTrace();
		}
	}
	
	/**
     * Method to update the SNMP read community and port for the given SNMP ID in the DB
     * @param sComm, sPort, snmpID
     */
    public void updateSNMPReadDetails(String sComm , int sPort ,String snmpID)
    {
           try
           {
                  Criteria cri = new Criteria(new Column("Snmp_Connection","SNMP_ID"), Integer.valueOf(snmpID), 0);
                  DataObject dobj = DataAccess.get("Snmp_Connection",cri);
                  Iterator rows = dobj.getRows("Snmp_Connection");
                  if(rows.hasNext())
                  {
                         Row row = (Row)rows.next();
                         row.set("COMMUNITY",sComm);
                         row.set("SNMP_PORT",Integer.valueOf(sPort));
                         dobj.updateRow(row);
                         DataAccess.update(dobj);
                  }
           }
           catch(Exception ee)
           {
                  nfLogger.info("Exception in updateSNMPReadDetails is " + ee.getMessage());
                  ee.printStackTrace();
           }           
    }
	
	public HashMap executeAppData (String query) {

		HashMap map = new HashMap();
		ResultSet rs = null;
		Connection conn = null ;
		PreparedStatement stmt = null;
		try {
			conn = getConnection();	
			stmt = conn.prepareStatement(query);
			setStmtValues(conn,stmt,null);
			rs = stmt.executeQuery();
			while (rs.next()) 
			{
				// Both columns must parse as long. A null or non-numeric value throws, which is
				// caught, and the map then holds only the rows read before it. A repeated key
				// keeps the later row's value.
				map.put(Long.parseLong (rs.getString(1)), Long.parseLong(rs.getString(2)));
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		finally 
		{
			try	{
				if (rs!=null) { rs.close(); }
				if (stmt!=null) { stmt.close(); }
				if (conn!= null) { conn.close(); } 
			}
			catch (Exception ee) 
			{
				ee.printStackTrace();
			}
		}
		return map;
	}
	

	/**
	 * The connection belongs to the caller and is left open. The result is the update count, or 0
	 * when the statement fails.
	 */
	public int executePreparedStmt(Connection conn ,PreparedStatement stmt, String query, LinkedList whereCri)
	{
		int result = 0 ;
		try {
			stmt = conn.prepareStatement(query);
			setStmtValues(conn,stmt,whereCri);
			result = stmt.executeUpdate();
		}
		catch (SQLException e) { e.printStackTrace() ; }
		return result;
	}
	
	/**
	 * <p> Gets the details of the "ALL DEVICES GROUP" group with its criteria.
	 * Returns an empty map if the group does not exist.
	 */
	public HashMap getAllDevGrpDetails()
	{
		HashMap allDevGrp  = new HashMap();
		SelectQueryImpl sQuery = new SelectQueryImpl(new Table("GroupInfo"));
		sQuery.addSelectColumn(new Column("GroupInfo","*"));
		sQuery.addSelectColumn(new Column("GroupCriteriaMap","*"));
		sQuery.addJoin(new Join("GroupInfo","GroupCriteriaMap",new Criteria(new Column("GroupInfo","GROUP_ID"),new Column("GroupCriteriaMap","GROUP_ID"),0),2));
		sQuery.setCriteria(new Criteria(new Column("GroupInfo","GROUP_NAME"),"ALL DEVICES GROUP",0));		
		DataObject dObject = null ;
		Iterator itr = null;
		try
		{	
		dObject = DataAccess.get(sQuery);
		itr     = dObject.getRows("GroupInfo");
		//if first level row does not exists						
		if (!itr.hasNext()) 
		{
			return allDevGrp;
		}
				
		//if devgrp row exists
		//getting the details and add it to the allDevGrp array for display
		Row groupInfoRow = (Row)itr.next() ;
		String groupName = (String)groupInfoRow.get("GROUP_NAME");
		Iterator  criItr = dObject.getRows("GroupCriteriaMap",groupInfoRow);
		ArrayList criList = new ArrayList();
		while (criItr.hasNext())
		{
			Row criteriaRow = (Row)criItr.next();
			String RouterName ;
			String start_addr ;
			String end_addr ;
			String netmask ;
			// Each entry holds the router name, start address, end address, netmask, and ISINCLUDE
			// as text, in that order.
			String[] details = new String[5];
			RouterName = (String)criteriaRow.get("ROUTER_NAME");
			start_addr = (String)criteriaRow.get("START_ADDR");
			end_addr = (String)criteriaRow.get("END_ADDR");
			netmask = (String)criteriaRow.get("NETMASK");		
			details[0] = RouterName;
			details[1] = start_addr;
			details[2] = end_addr;
			details[3] = netmask;
			details[4] = String.valueOf(((Integer) criteriaRow.get("ISINCLUDE")).intValue());
			criList.add(details);
		}
		//since data is available now update the data hash
		allDevGrp.put("Action",((Integer) groupInfoRow.get("ACTION")).intValue());
		allDevGrp.put("criteria",criList);
		allDevGrp.put("GroupName",(String)groupInfoRow.get("GROUP_NAME"));
		allDevGrp.put("GroupID",((Integer) groupInfoRow.get("GROUP_ID")).intValue());
		allDevGrp.put("GroupDesc",(String)groupInfoRow.get("GROUP_DESC"));
		}
		catch (DataAccessException e)
		{
			e.printStackTrace();
		}
		return allDevGrp;
	}
	
	/**
	 * <p> Does the raw table alter to add MAC address and Usernames columns
	 * if isCloudMigrated is false 
	 * <p>
	 * Does the raw table alter to add MAC address columns
	 * if isCloudMigrated is true
	 *  <p>
	 * returns true if the method is executed successfully or false otherwise.
	 *  
	 * @param oldOrCurrent "current" to alter the current raw tables, any other value for the older ones
	 * @param isCloudMigrated true if the user and category columns are not to be added
	 */
	public boolean exealterVWRawTables(String oldOrCurrent, boolean isCloudMigrated) 
	{
		// The file names include oldOrCurrent, so the "current" run and the older-table run keep
		// separate lists and never skip each other's tables.
		File tempFile = new File(System.getProperty("server.home")+File.separator+"troubleshooting"+File.separator+"temp_vwtables_"+oldOrCurrent+"altered_list.txt");
		File macTempFile = new File(System.getProperty("server.home")+File.separator+"troubleshooting"+File.separator+"temp_vwtables_"+oldOrCurrent+"macaddr_altered_list.txt");
		ResultSet rs = null;
		Connection conn = null;
		Statement stmt = null;
		PreparedStatement pstmt = null;
		PrintWriter fw = null,macAddrFW = null;
					
		try 
		{
			ArrayList<String> vwTablesAltList = getModifiedTablesList(tempFile);
			ArrayList<String> vwTablesMacAddrAltList = getModifiedTablesList(macTempFile);
			ArrayList<String> vwUserCloudRawMigratedTablesList =  getMigratedVWRawTablesList(	oldOrCurrent, true);
			ArrayList<String> vwMacRawMigratedTablesList =  getMigratedVWRawTablesList(	oldOrCurrent, false);
						
			conn = VWEngine.getInstance().getVWConnection();
			stmt = conn.createStatement();			
			// "current" selects tables whose END_INDEX equals -1, and any other value selects
			// those whose END_INDEX differs from -1, so each call covers exactly one of the two
			// sets.
			String qry = "SELECT LOOKUP_TABLENAME from RawMetaTable where END_INDEX " + (oldOrCurrent.equals("current")?"= ":"!= ")+ "? ";
			nfLogger.info("Raw Select Query="+qry) ;
			LinkedList whereCri = new LinkedList();
			whereCri.add(Long.valueOf(-1));						
			pstmt = conn.prepareStatement(qry);
			setStmtValues(conn,pstmt,whereCri);
			rs = pstmt.executeQuery();
			// Both writers open in append mode, so the lists grow across runs and a rerun skips
			// every table recorded before.
			fw = new PrintWriter(new OutputStreamWriter(new FileOutputStream(tempFile, true), "UTF-8"));
			macAddrFW = new PrintWriter(new OutputStreamWriter(new FileOutputStream(macTempFile, true), "UTF-8"));
			while(rs.next())
			{
				String tabName = rs.getString(1);	
				// A table counts as done if either the MAC list file names it or the database
				// already has src_mac_addr on it. The database list is lower case, so tabName is
				// lowered before the check.
				if(vwTablesMacAddrAltList.contains(tabName)|| vwMacRawMigratedTablesList.contains(tabName.toLowerCase()) ) 
				{
					nfLogger.info(tabName + " mac_addr already altered");
				}
				else
				{	
					// Add the user and category columns only where they are not there yet
					if(!isCloudMigrated && (!vwTablesAltList.contains(tabName) && !vwUserCloudRawMigratedTablesList.contains(tabName.toLowerCase())))
					{
						stmt.addBatch("ALTER TABLE "+tabName+" ADD COLUMN SRC_NAME varchar(255) DEFAULT 'NULL'") ;
						stmt.addBatch("ALTER TABLE "+tabName+" ADD COLUMN DST_NAME varchar(255) DEFAULT 'NULL'") ;
						stmt.addBatch("ALTER TABLE "+tabName+" ADD COLUMN SRC_CATEGORY varchar(100) DEFAULT 'NULL'") ;
						stmt.addBatch("ALTER TABLE "+tabName+" ADD COLUMN DST_CATEGORY varchar(100) DEFAULT 'NULL'") ;
						nfLogger.info("Alter Query=ALTER TABLE "+tabName+" ADD COLUMN SRC_NAME varchar(255) DEFAULT 'NULL'| ALTER TABLE "+tabName+" ADD COLUMN DST_NAME varchar(255) DEFAULT 'NULL' | ALTER TABLE "+tabName+" ADD COLUMN SRC_CATEGORY varchar(100) DEFAULT 'NULL' | ALTER TABLE "+tabName+" ADD COLUMN DST_CATEGORY varchar(100) DEFAULT 'NULL'") ;
					}
					else
					{
						nfLogger.info(tabName + " user_cloud already altered");
					}
					stmt.addBatch("ALTER TABLE "+tabName+" ADD COLUMN SRC_MAC_ADDR VARCHAR(17) default 'NA--'") ;
					stmt.addBatch("ALTER TABLE "+tabName+" ADD COLUMN DST_MAC_ADDR VARCHAR(17) default 'NA--'") ;
					// Each table's batch runs on its own. If one fails, the tables before it stay
					// altered and recorded, and the method returns false.
					stmt.executeBatch();
					
					// The name is written to both files only after its batch succeeds, so the
					// files list only completed tables. Flushing each line keeps them on disk even
					// if a later table fails.
					fw.println(tabName); //Adds modified tablename in the temporary text file
					fw.flush();			
					macAddrFW.println(tabName); 
					macAddrFW.flush();			

					nfLogger.info("Alter Query=ALTER TABLE "+tabName+" ADD COLUMN SRC_MAC_ADDR VARCHAR(17) default 'NA--'| ALTER TABLE "+tabName+" ADD COLUMN DST_MAC_ADDR VARCHAR(17) default 'NA--'") ;
				}				
			}			
		}
		catch(Exception e) 
		{
			e.printStackTrace();
			return false;			
		}
		finally
		{
			try
			{
				
				// The writers are closed first, so the recorded names reach the files even if
				// closing the database resources throws.
				if(fw!=null) { fw.close(); }
				if (macAddrFW != null) { macAddrFW.close(); }
				if(rs!=null) { rs.close(); }
				if(stmt!=null) { stmt.close(); }
				if(pstmt!=null) { pstmt.close(); }
				if(conn!=null) { conn.close(); }
			}
			catch(Exception ee) { ee.printStackTrace(); }
		}
		
		return true;
	}
	/**
	 * Reads the names of the already modified tables from the given temp file, one per line.
	 * Returns an empty list if the file does not exist.
	 * @param tempFile
	 * @throws Exception
	 */

	public ArrayList getModifiedTablesList(File tempFile) throws Exception
	{
		BufferedReader br = null;
		String st;
		ArrayList<String> vwTablesAltList = new ArrayList<String>();
		try
		{
			// A missing file means no table has been altered yet, which gives an empty list. A
			// read error is rethrown, and the caller then returns false before any alter runs.
			if (tempFile.exists())
			{
				br = new BufferedReader(new FileReader(tempFile));
				while ((st = br.readLine()) != null)
				{
					vwTablesAltList.add(st);
				}
			}			
		}
		catch (Exception e)
		{
			e.printStackTrace();
			throw e;
		}
		finally
		{
			try 
				{ if (br != null) { br.close(); }} 

			catch (Exception ee) { ee.printStackTrace(); }
		}
		return vwTablesAltList;
	}
	
	/**
	 * Method returns the raw tables that already have the user column (isCloud true)
	 * or the MAC address column (isCloud false), in lower case.
	 * On an exception the tables read so far are returned.
	 */
	private ArrayList<String> getMigratedVWRawTablesList(String oldOrCurrent,boolean isCloud)throws Exception
	{
		ArrayList<String> vwMigratedRawTablesList = new ArrayList<String>();
	
		ResultSet rs = null;
		Connection conn = null;
		PreparedStatement pstmt = null;
		
		try
		{				
			conn = VWEngine.getInstance().getVWConnection();
			// Both the 'raw_%' and 'Raw_%' patterns are used to catch the table names in either
			// case.
			String subQuery =  "select table_name from iicolumns where column_name = "+(isCloud?"'src_name'":"'src_mac_addr'")+" and (table_name like 'raw_%' or table_name like 'Raw_%')";
			nfLogger.info("Raw Select SubQuery="+subQuery + " isCloud=" + isCloud);
			pstmt = conn.prepareStatement(subQuery);
			rs = pstmt.executeQuery();
						
			while(rs.next())
			{
				// Names are trimmed and lowered so they compare equal to tabName.toLowerCase() in
				// the caller.
				vwMigratedRawTablesList.add(rs.getString(1).trim().toLowerCase());
			}
		}
		catch(Exception e){
			e.printStackTrace();
		}
		finally
		{
			try
			{
				if(rs!=null) { rs.close(); }
				if(pstmt!=null) { pstmt.close(); }
				if(conn!=null) { conn.close(); }
			}
			catch(Exception ee) { ee.printStackTrace(); }
		}
		return vwMigratedRawTablesList;
	}
	
	/**
	 * Runs the query and maps each row number, from 1, to a list of its first two columns.
	 */
	public HashMap executeQueryForTwoColumns(String query, LinkedList whereCri)
	{
		return executeQueryForTwoColumns(query,whereCri,false);
	}
	/**
	 * Keys run 1, 2, 3 and so on in result order. A HashMap does not keep that order, so callers
	 * have to iterate by key to get it back. If a row fails partway, the map keeps the rows read
	 * before it.
	 */
	public HashMap executeQueryForTwoColumns(String query, LinkedList whereCri,boolean isVWDB)
	{
		HashMap wholeMap = new HashMap();
		int index = 1;
		ResultSet rs = null;
		Connection conn = null ;
		PreparedStatement stmt = null;
		try 
		{
			conn = getConnection(isVWDB);
			stmt = conn.prepareStatement(query);
			setStmtValues(conn,stmt,whereCri);
			rs = stmt.executeQuery();
			while (rs.next()) 
			{
				String collectorStatusID = rs.getString(1);
				String collectorTime = rs.getString(2);
				ArrayList innerList = new ArrayList();
				innerList.add(collectorStatusID);
				innerList.add(collectorTime);
				wholeMap.put(index, innerList);
				index++;
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		finally 
		{
			try	{
				if (rs!=null) { rs.close(); }
				if (stmt!=null) { stmt.close(); }
				if (conn!= null) { conn.close(); } 
			}
			catch (Exception ee) 
			{
				ee.printStackTrace();
			}
		}
		return wholeMap;
	}
	/**
	 * <p> Drops the DroppedFlow tables of the List of routers
	 * 
	 */
	public void dropDroppedFlowTable(ArrayList routerIDList)
    {
	    
	    // Nothing is dropped when allowForInternalColl() is true.
	    if(!NFAEEUtil.getInstance().allowForInternalColl())
	    {
    		   	
    	int dbTypeVal = ConnectionUtil.checkDBType();
    	Connection conn = null ;
    	Statement stmt = null;
    	try 
    	{
    		conn = RelationalAPI.getInstance().getConnection();
    		stmt = conn.createStatement();
    		// The elements must be Strings. The first cast or drop failure stops the loop, so
    		// later routers' tables are left in place.
    		for(int i=0;i<routerIDList.size();i++)
    		{
		    	String dropQuery = ConnectionUtil.getDropTblQuery("DroppedFlow_Details_" + ((String)routerIDList.get(i)),dbTypeVal);
		    	// Only for database type 0 is CASCADE appended to the drop query.
		    	if(0 == dbTypeVal){ stmt.executeUpdate(dropQuery+" CASCADE"); }
				else{ stmt.executeUpdate(dropQuery); }
    		}
    	}
    	catch (Exception e)
    	{
    		e.printStackTrace();
    	}
    	finally 
    	{
    		try	{
    			if (stmt!=null) { stmt.close(); }
    			if (conn!= null) { conn.close(); } 
    		}
    		catch (Exception ee) 
    		{
    			ee.printStackTrace();
    		}
    	}
	    }
    }

}
