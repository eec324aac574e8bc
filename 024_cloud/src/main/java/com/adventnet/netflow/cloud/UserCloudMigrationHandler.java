/*
 * Fills in names and categories in conversation lookup tables where the name column still holds a
 * null marker, then records that the work is done in System_Properties. run finds the lookup table
 * names through NFA_MetaTable rows for five conversation tables and passes them to
 * executeQueriesForTables. It writes the CONVTABLE_USER_MIGRATED flag only when every update
 * reports success. Each table gets four UPDATE statements in a fixed order, with source columns
 * before destination columns. Any exception is logged and printed, and no flag is written.
 */
package com.adventnet.netflow.cloud;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.SortColumn;
import com.adventnet.ds.query.Table;
import com.adventnet.netflow.flow.util.NetFlowExtendedUtil;
import com.adventnet.netflow.flow.util.NetFlowUtil;
import com.adventnet.netflow.utils.DBQueryUtil;
import com.adventnet.persistence.DataAccess;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.logging.Logger;

public class UserCloudMigrationHandler implements Runnable {

    private static Logger nfLogger=Logger.getLogger("com.adventnet.netflow.usercloudmigration");


    /**
     * Returns false at the first update that DBQueryUtil reports as failed, so later statements
     * and tables are not run. A null or empty list returns true without running anything.
     */
    private boolean executeQueriesForTables(ArrayList<String> tableList) throws Exception
    {
        // dbType must be set, because a null property makes the first equalsIgnoreCase throw
        // before any statement is built. For mssql the name comes from the function named by
        // NetFlowUtil.INET_NTOA and an unresolved name is matched with IS NULL. Other databases
        // use host() and compare against the text 'NULL'.
        String dbType = System.getProperty("dbType");
        // The user update touches only rows whose address passes the LAN/WAN half-where clause.
        // That clause is formatted by MessageFormat with the address column as its argument, and
        // the update sets the category to the text 'null'.
        String srcUserUpdate = "UPDATE %tableName% set "
                + "SRC_NAME="+(dbType.equalsIgnoreCase("mssql")?NetFlowUtil.INET_NTOA:"host")+"(SRC_ADDR_ID),"
                + "SRC_CATEGORY='null' where ("+MessageFormat.format(NetFlowExtendedUtil.getHalfWhereQueryForLANWANReport(-1),"SRC_ADDR_ID")+") and SRC_NAME"+(dbType.equalsIgnoreCase("mssql")?" IS NULL":"='NULL'");
        // Runs after the user update for the same column. Rows already renamed no longer match the
        // null-name test, so only the rows still unresolved get category 'Unknown'. If the two
        // were swapped, every unresolved row would be marked 'Unknown' and the user update would
        // find nothing to match.
        String srcCloudUpdate ="UPDATE %tableName% set "
                + "SRC_NAME="+(dbType.equalsIgnoreCase("mssql")?NetFlowUtil.INET_NTOA:"host")+"(SRC_ADDR_ID),"
                + "SRC_CATEGORY='Unknown' where SRC_NAME"+(dbType.equalsIgnoreCase("mssql")?" IS NULL":"='NULL'");
        String dstUserUpdate = "UPDATE %tableName% set "
                + "DST_NAME="+(dbType.equalsIgnoreCase("mssql")?NetFlowUtil.INET_NTOA:"host")+"(DST_ADDR_ID),"
                + "DST_CATEGORY='null' where ("+MessageFormat.format(NetFlowExtendedUtil.getHalfWhereQueryForLANWANReport(-1),"DST_ADDR_ID")+") and DST_NAME"+(dbType.equalsIgnoreCase("mssql")?" IS NULL":"='NULL'");
        String dstCloudUpdate ="UPDATE %tableName% set "
                + "DST_NAME="+(dbType.equalsIgnoreCase("mssql")?NetFlowUtil.INET_NTOA:"host")+"(DST_ADDR_ID),"
                + "DST_CATEGORY='Unknown' where DST_NAME"+(dbType.equalsIgnoreCase("mssql")?" IS NULL":"='NULL'");
        
            if(tableList != null && !tableList.isEmpty()) {
                // %tableName% is replaced for each table, so each name goes into the SQL text
                // exactly as it was read from NFA_MetaTable.
                for(String tableName:tableList) {
                	nfLogger.finer("UserCloudMigrationHandler executing query1="+srcUserUpdate.replace("%tableName%",tableName)+"time = " + System.currentTimeMillis());
                	if(!DBQueryUtil.getInstance().executeUpdate(srcUserUpdate.replace("%tableName%",tableName),null)) {
                		return false;
                	}
                	nfLogger.finer("UserCloudMigrationHandler executing query2="+srcCloudUpdate.replace("%tableName%",tableName)+"time = " + System.currentTimeMillis());
                	if(!DBQueryUtil.getInstance().executeUpdate(srcCloudUpdate.replace("%tableName%",tableName),null)) {
                		return false;
                	}
                	nfLogger.finer("UserCloudMigrationHandler executing query3="+dstUserUpdate.replace("%tableName%",tableName)+"time = " + System.currentTimeMillis());
                	if(!DBQueryUtil.getInstance().executeUpdate(dstUserUpdate.replace("%tableName%",tableName),null)) {
                		return false;
                	}
                	nfLogger.finer("UserCloudMigrationHandler executing query4="+dstCloudUpdate.replace("%tableName%",tableName)+"time = " + System.currentTimeMillis());
                	if(!DBQueryUtil.getInstance().executeUpdate(dstCloudUpdate.replace("%tableName%",tableName),null)) {
                		return false;
                	}
        		}
        		return true;
             }
       return true;
    }

    @Override
    public void run() {
        nfLogger.info("Started UserCloudMigrationHandler"+"time = " + System.currentTimeMillis());
        ArrayList<String> tableNameList = new ArrayList<>();
        // Only these five tables are looked up; the tables actually updated are named by the
        // LOOKUP_TABLENAME column of their rows.
        String [] lookupTbl = new String[]{"Conversation10Min","ConversationHourly","Conversation6Hour","Conversation24Hour","ConversationWeekly"};

        // 8 = IN, 0 = EQUAL
        SelectQuery sq= new SelectQueryImpl(new Table("NFA_MetaTable"));
        // The first query returns rows of these tables whose END_INDEX equals -1.
        sq.addSelectColumn(new Column("NFA_MetaTable","*"));
        sq.setCriteria(new Criteria(new Column("NFA_MetaTable","TABLE_NAME"),lookupTbl,8).and(new Criteria(new Column("NFA_MetaTable","END_INDEX"),-1,0)));

        // 8 = IN, 1 = NOT_EQUAL
        SelectQuery sqQuery= new SelectQueryImpl(new Table("NFA_MetaTable"));
        // The second query returns the remaining rows, where END_INDEX is not -1, sorted on
        // END_INDEX. Their names are appended after those from the first query, which fixes the
        // update order.
        sqQuery.addSelectColumn(new Column("NFA_MetaTable","*"));
        sqQuery.setCriteria(new Criteria(new Column("NFA_MetaTable","TABLE_NAME"),lookupTbl,8).and(new Criteria(new Column("NFA_MetaTable","END_INDEX"),-1,1)));
        sqQuery.addSortColumn(new SortColumn(new Column("NFA_MetaTable", "END_INDEX"),false));
        try
            {
                DataObject dObj=DataAccess.get(sq);
                DataObject dObj2=DataAccess.get(sqQuery);
                
                // Names are appended without removing duplicates, so a table listed twice is
                // updated twice.
                Iterator iter =dObj.getRows("NFA_MetaTable");
                Row row=null;
                while (iter.hasNext()){
                    row=(Row)iter.next();
                    String tabName=(String)row.get("LOOKUP_TABLENAME");
                    tableNameList.add(tabName);
                }
                
                iter =dObj2.getRows("NFA_MetaTable");
                while (iter.hasNext()){
                    row=(Row)iter.next();
                    String tabName=(String)row.get("LOOKUP_TABLENAME");
                    tableNameList.add(tabName);
                }
                nfLogger.info("Tables to update = "+tableNameList+"time = " + System.currentTimeMillis());          
                
                // The flag row is built in a new data object and passed to DataAccess.update. It
                // is written only when every update succeeds, so a failed run leaves it unset.
                if(executeQueriesForTables(tableNameList)) {
                		Row sysConfStatus = new Row("System_Properties");
    	                sysConfStatus.set("CATEGORY", "DATAMIGRATION");
    	                sysConfStatus.set("PARAMETER", "CONVTABLE_USER_MIGRATED");
    	                sysConfStatus.set("PARAMVALUE", "true");
    	                DataObject sysDataObj = DataAccess.constructDataObject();
    	                sysDataObj.addRow(sysConfStatus);
    	                DataAccess.update(sysDataObj);
                        nfLogger.info("Completed UserCloudMigrationHandler"+"time = " + System.currentTimeMillis());
                }
                else {
                        nfLogger.severe("Error in executing UserCloudMigrationHandler"+"time = " + System.currentTimeMillis());
                }
            }
        catch (Exception e)
        {
            nfLogger.severe("UserCloudMigrationHandler exception in update = "+e.getMessage()+" time = " + System.currentTimeMillis());
            e.printStackTrace();
        }
        
    }
   
}
