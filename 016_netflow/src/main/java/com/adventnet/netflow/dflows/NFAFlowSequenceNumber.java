/*
 * Creates and registers a per-router table of dropped-flow counts through a single shared instance
 * obtained with getInstance(). createPacketTable builds a CREATE TABLE statement, switching to a
 * SQL Server form when the dbType property is MSSQL, and runs it through DBQueryUtil. It then adds
 * a DF_MetaTable row linking the router ID to that table name, which getTableName derives from the
 * router ID alone.
 */
package com.adventnet.netflow.dflows;

import com.adventnet.netflow.flow.util.NetFlowPersistenceRemote;
import com.adventnet.netflow.utils.DBQueryUtil;
import com.adventnet.persistence.DataAccessException;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;

import java.util.logging.Logger;

public class NFAFlowSequenceNumber {
  private static  NFAFlowSequenceNumber nfaSeqObj = new NFAFlowSequenceNumber();
  private static Logger nfLogger=Logger.getLogger("com.adventnet.netflow");
  private NFAFlowSequenceNumber(){
  }

  public static NFAFlowSequenceNumber getInstance(){
	  return nfaSeqObj;
  }

  public void createPacketTable (Integer routerID){
      String createTblQry="CREATE TABLE IF NOT EXISTS "+getTableName(routerID)+"( ROUTER_ID INT NOT NULL, " +
                      "DATAGRAM_COUNT BIGINT NOT NULL default '0', FLOW_COUNT BIGINT NOT NULL default '0', " +
                      "DROPPED_COUNT BIGINT NOT NULL default '0', COLLECTION_TIME TIMESTAMP NOT NULL  )";
      // The dbType system property must be set, because equalsIgnoreCase is called on its value.
      if(System.getProperty("dbType").equalsIgnoreCase("MSSQL")){
          // For MSSQL, the sysobjects lookup for a user table (xtype 'U') of that name replaces IF
          // NOT EXISTS, and COLLECTION_TIME becomes DATETIME instead of TIMESTAMP.
          createTblQry="IF NOT EXISTS (select * from sysobjects where name='"+getTableName(routerID)+"' and xtype='U')  "
                  + "CREATE TABLE "+getTableName(routerID)+"( ROUTER_ID INT NOT NULL, DATAGRAM_COUNT BIGINT NOT NULL default '0', " +
                      "FLOW_COUNT BIGINT NOT NULL default '0', DROPPED_COUNT BIGINT NOT NULL default '0', " +
                      "COLLECTION_TIME DATETIME NOT NULL  ) ";
      }
      DBQueryUtil.getInstance().executeUpdate(createTblQry, null);

      try {
    	  // Register the dropped flow table in DF_MetaTable
         DataObject dobj= NetFlowPersistenceRemote.getPersistence().constructDataObject();
         // Column 1 of the DF_MetaTable row takes the router ID and column 2 the table name.
         Row flowRow =new Row("DF_MetaTable");
         flowRow.set(1, routerID);
         flowRow.set(2,getTableName(routerID) );
         dobj.addRow(flowRow);
         NetFlowPersistenceRemote.getPersistence().add(dobj);
     } catch (DataAccessException e) {
         e.printStackTrace();
     }


  }

  public String getTableName(Integer routerID ){
      // For example, router ID 12 gives DroppedFlow_Details_12, and a null ID gives
      // DroppedFlow_Details_null.
      String tblName = "DroppedFlow_Details_"+routerID;
      return tblName;
  }
}
