/*
 * Creates and registers the tables that hold dropped-flow counts, one per router or region ID,
 * named from that ID. Each table is created with an if-not-exists check and recorded in
 * DF_MetaTable, and checkAndCreateMissingTables repeats this for every router and region ID read
 * from the database.
 */
package com.adventnet.netflow.dflows;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.SortColumn;
import com.adventnet.ds.query.Table;
import com.adventnet.netflow.dynamictable.DataSpaceHandler;
import com.adventnet.netflow.flow.util.NetFlowUtil;
import com.adventnet.netflow.utils.DBQueryUtil;
import com.adventnet.persistence.DataAccess;
import com.adventnet.persistence.DataAccessException;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.logging.Logger;

public class NFAFlowSequenceNumber {

   private static NFAFlowSequenceNumber nfaSeqObj = new NFAFlowSequenceNumber();
    private static Logger nfLogger = Logger.getLogger("com.adventnet.netflow");
    
    private NFAFlowSequenceNumber(){

    }

    public static NFAFlowSequenceNumber getInstance(){
        return nfaSeqObj;
    }
    
    /**
     * Unlike checkAndCreateMissingTables, this adds the meta row without checking for one already
     * present; an insert failure is printed, not rethrown.
     */
    public void createPacketTable(Integer routerID){
        DBQueryUtil.getInstance().executeUpdate(getPacketTableCreateQry(routerID), null);
        try {
            addRowInDF_MetaTable(routerID);
        } catch (DataAccessException e) {
            e.printStackTrace();
        }
    }
    
    private String getPacketTableCreateQry(Integer routerID){
        String createTblQry = null;
        // dbType 0 uses CREATE TABLE IF NOT EXISTS with a TIMESTAMP column; any other value checks
        // sysobjects for a user table of that name and uses DATETIME. Both leave an existing table
        // untouched, so the query can be rerun.
        if (NetFlowUtil.dbType == 0) {
            createTblQry = "CREATE TABLE IF NOT EXISTS " + getTableName(routerID) + "( ROUTER_ID INT NOT NULL, DATAGRAM_COUNT BIGINT NOT NULL default '0', FLOW_COUNT BIGINT NOT NULL default '0', DROPPED_COUNT BIGINT NOT NULL default '0', COLLECTION_TIME TIMESTAMP NOT NULL  )";
        } else {
            createTblQry = "IF NOT EXISTS (select * from sysobjects where name='" + getTableName(routerID) + "' and xtype='U')  CREATE TABLE " +
                    getTableName(routerID) + "( ROUTER_ID INT NOT NULL, DATAGRAM_COUNT BIGINT NOT NULL default '0', FLOW_COUNT BIGINT NOT NULL default '0', DROPPED_COUNT BIGINT NOT NULL default '0', COLLECTION_TIME DATETIME NOT NULL  ) ";
        }
        return createTblQry;
    }
    
    private void addRowInDF_MetaTable(Integer routerID) throws DataAccessException{
        DataObject dobj = DataAccess.constructDataObject();
        Row flowRow = new Row("DF_MetaTable");
        // Column 1 takes the ID and column 2 the table name, by position in DF_MetaTable.
        flowRow.set(1, routerID);
        flowRow.set(2, getTableName(routerID));
        dobj.addRow(flowRow);
        DataAccess.add(dobj);
    }
    
    /**
     * ID 12 gives DroppedFlow_Details_12; FlowSeqDataHandler loads its files into this same name.
     */
    public String getTableName(Integer routerID){
        return "DroppedFlow_Details_"+routerID;
    }
    
    /**
     * Returns one column from all rows, sorted ascending by orderByColumn; for NetFlow_Router the
     * data space criteria restrict the rows. Each value is cast to Integer.
     */
    public List<Integer> getResultList(String tableName, String selectCoulmn, String orderByColumn) throws DataAccessException{
        SelectQuery selQry = new SelectQueryImpl(new Table(tableName));
        Column col = new Column(tableName, selectCoulmn);
        selQry.addSelectColumn(col);
        if("NetFlow_Router".equalsIgnoreCase(tableName)){
            DataSpaceHandler.getSingletonInstance().appendCriteria(selQry, "NetFlow_Router");
        }
        selQry.addSortColumn(new SortColumn(new Column(tableName,orderByColumn),true));
        DataObject dObj = DataAccess.get(selQry);
        Iterator<Row> iter = dObj.getRows(tableName);
        List<Integer> returnList = new ArrayList<Integer>();
        while(iter.hasNext()){
            Row r1 = iter.next();
            returnList.add((Integer) r1.get(selectCoulmn));
        }
        return returnList;
    }
    
    public void checkAndCreateMissingTables(){
        try{
            String query1 = "select ROUTER_ID from DF_MetaTable order by ROUTER_ID";
            List<Integer> existingMetaTableEntryList = DBQueryUtil.getInstance().getResult(query1, null);
            nfLogger.finer("NFAFlowSequenceNumber - existingMetaTableEntryList -  "+existingMetaTableEntryList);
            List<Integer> routerIDList = getResultList("NetFlow_Router", "ROUTER_ID", "ROUTER_ID");
            query1 = "select DISTINCT REGION_ID from NetFlow_NetworkInterface order by REGION_ID";
            List<Integer> regionList = DBQueryUtil.getInstance().getResult(query1, null);
            // Router and region IDs share one list, so a value present in both appears twice.
            routerIDList.addAll(regionList);
            for(Integer routerID : routerIDList){
                String query = getPacketTableCreateQry(routerID);
                DBQueryUtil.getInstance().executeUpdate(query, null);
                // Adding the ID after insert stops a second meta row for a repeated value, such as
                // router 5 and region 5.
                if(!existingMetaTableEntryList.contains(routerID)){
                    addRowInDF_MetaTable(routerID);
                    existingMetaTableEntryList.add(routerID);
                }
            }
        } catch (DataAccessException dex) {
            dex.printStackTrace();
        }
    }
}
