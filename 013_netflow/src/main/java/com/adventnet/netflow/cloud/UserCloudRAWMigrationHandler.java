/*
 * Adds user-name, category and MAC-address columns to every table named in RawMetaTable's
 * LOOKUP_TABLENAME column, as a Runnable migration task. run collects those names from two
 * RawMetaTable queries and loads the tables already done from a progress file. It passes both
 * lists to executeQueriesForTables, which issues two ALTER statements per remaining table and
 * appends each finished name to that file. Only when every table succeeds does run store a
 * RAWTABLE_USER_MAC_MIGRATED flag in System_Properties and delete the file, so an interrupted run
 * resumes by skipping the tables recorded there.
 */
package com.adventnet.netflow.cloud;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.SortColumn;
import com.adventnet.ds.query.Table;
import com.adventnet.netflow.utils.DBQueryUtil;
import com.adventnet.persistence.DataAccess;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;

import java.io.File;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.logging.Logger;

public class UserCloudRAWMigrationHandler implements Runnable 
{
    private static Logger nfLogger = Logger.getLogger("com.adventnet.netflow.usercloudrawmigration");
    /**
     * Progress file under the server.home folder's troubleshooting directory, holding one altered
     * table name per line; run reads it at the start and deletes it only after full success.
     */
    private static File tempFile = new File(System.getProperty("server.home")+  File.separator+"troubleshooting" + File.separator + "temp_rawtables_altered_list.txt");

    /**
     * Adds the user and MAC columns to every table in tableList that is not in modifiedTableList,
     * recording each altered table in the temp file.
     */
    private boolean executeQueriesForTables(ArrayList<String> tableList, ArrayList<String> modifiedTableList) throws Exception {
    	// The dbType system property must be set; a null value throws NullPointerException here,
    	// before the try block, and the exception reaches the catch in run.
    	String dbType = System.getProperty("dbType");
      // %tableName% is a placeholder swapped in per table by replaceAll; the IF EXISTS and ADD IF
      // NOT EXISTS forms let a missing table, or one that already has the columns, pass without
      // error, so a rerun repeats no work.
      String userColumn = "ALTER TABLE IF EXISTS %tableName% ADD IF NOT EXISTS SRC_NAME varchar(255) DEFAULT ('NULL'), ADD IF NOT EXISTS DST_NAME varchar(255) DEFAULT ('NULL'), ADD IF NOT EXISTS SRC_CATEGORY varchar(100) DEFAULT ('NULL'), ADD IF NOT EXISTS DST_CATEGORY varchar(100) DEFAULT ('NULL')";
      String macCloumn = "ALTER TABLE IF EXISTS %tableName% ADD IF NOT EXISTS SRC_MAC_ADDR VARCHAR(17) default ('NA--'), ADD IF NOT EXISTS DST_MAC_ADDR VARCHAR(17) default ('NA--')";
      if(dbType.equalsIgnoreCase("mssql")) {
    	  // The SQL Server forms guard the same way in T-SQL, but test only SRC_NAME for the user
    	  // columns and only SRC_MAC_ADDR for the MAC columns, treating each as a marker for its
    	  // group; WITH VALUES fills the default into existing rows.
    	  userColumn = "IF EXISTS (SELECT * FROM INFORMATION_SCHEMA.TABLES WHERE TABLE_NAME = '%tableName%') BEGIN IF NOT EXISTS (SELECT * FROM INFORMATION_SCHEMA.COLUMNS WHERE TABLE_NAME = '%tableName%' AND COLUMN_NAME = 'SRC_NAME') BEGIN ALTER TABLE %tableName% ADD SRC_NAME varchar(255) DEFAULT ('NULL'), DST_NAME varchar(255) DEFAULT ('NULL'), SRC_CATEGORY varchar(100) DEFAULT ('NULL'), DST_CATEGORY varchar(100) DEFAULT ('NULL') END END";
    	  macCloumn = "IF EXISTS (SELECT * FROM INFORMATION_SCHEMA.TABLES WHERE TABLE_NAME = '%tableName%') BEGIN IF NOT EXISTS (SELECT * FROM INFORMATION_SCHEMA.COLUMNS WHERE TABLE_NAME = '%tableName%' AND COLUMN_NAME = 'SRC_MAC_ADDR') BEGIN ALTER TABLE %tableName% ADD SRC_MAC_ADDR VARCHAR(17) default ('NA--') WITH VALUES, DST_MAC_ADDR VARCHAR(17) default ('NA--') WITH VALUES END END";
      }
      boolean status = false;
      // An empty or null list counts as success, so run still records the migration as done.
      if (tableList == null || tableList.isEmpty()) {
          return true;
      }
      if(modifiedTableList == null){
          modifiedTableList = new ArrayList<>();
      }
      // Opening the writer truncates the file, so once the loop ends it lists only the tables
      // altered in this call, in list order; skipped tables are not written again.
      PrintWriter tableWriter = new PrintWriter(tempFile, "UTF-8");
      try {
          for(String tableName : tableList){
          	  // Tables already recorded are skipped, e.g. tableList [A, B, C] with
          	  // modifiedTableList [A] alters B and then C.
          	  if(modifiedTableList.contains(tableName)){
          		  continue;
          	  }
                  nfLogger.finer("UserCloudRAWMigrationHandler executing query1="+userColumn.replaceAll("%tableName%", tableName)+"time = "+ System.currentTimeMillis());
                  // A failed update returns false at once and leaves later tables unaltered; the
                  // finally block still closes the writer, and the file keeps the names written
                  // before the failure, e.g. only B if C failed.
                  if(!DBQueryUtil.getInstance().executeUpdate(userColumn.replaceAll("%tableName%", tableName), null)){
                	  return false;
                  }
                  nfLogger.finer("UserCloudRAWMigrationHandler executing query2="+macCloumn.replaceAll("%tableName%", tableName)+"time = "+ System.currentTimeMillis());
                  if(!DBQueryUtil.getInstance().executeUpdate(macCloumn.replaceAll("%tableName%", tableName), null)){
                	  return false;
                  }
                  // A name is written only after both statements for that table succeed, and
                  // flushing each line keeps the record on disk if the process stops mid-loop.
                  tableWriter.println(tableName);
                  tableWriter.flush();
          }
          // status becomes true only when every table was altered or skipped; a thrown exception
          // is printed and leaves it false.
          status = true;
      } catch (Exception e) {
      	e.printStackTrace();
      } finally {
 		 try {
 			 if (tableWriter != null) {
 				tableWriter.close();
 			 }
 		 }catch (Exception ee) {
 			ee.printStackTrace();
 		 }
      }
      return status;
    }

    @Override
    public void run() {
        nfLogger.info("Started UserCloudRAWMigrationHandler"+ "time = "+ System.currentTimeMillis());
        // The two queries compare END_INDEX with -1 using comparator codes 0 and 1; names from the
        // first are queued before those of the sorted second.
        SelectQuery sq = new SelectQueryImpl(new Table("RawMetaTable"));
        sq.addSelectColumn(new Column("RawMetaTable", "*"));
        sq.setCriteria(new Criteria(new Column("RawMetaTable", "END_INDEX"), -1, 0));
        SelectQuery sqQuery = new SelectQueryImpl(new Table("RawMetaTable"));
        sqQuery.addSelectColumn(new Column("RawMetaTable", "*"));
        sqQuery.setCriteria(new Criteria(new Column("RawMetaTable", "END_INDEX"), -1, 1));
        // ensuring that tables are migrated from current to earlier
        sqQuery.addSortColumn(new SortColumn(new Column("RawMetaTable", "END_INDEX"), false));
        try{
            Iterator iter;
            ArrayList<String> tableNameList = new ArrayList<>();
            // Names recorded by an earlier interrupted run are loaded before
            // executeQueriesForTables reopens and truncates the file.
            ArrayList<String> modifiedTablesList = DBQueryUtil.getInstance().getModifiedTablesList(tempFile);
            DataObject dObj = DataAccess.get(sq);
            DataObject dObj2 = DataAccess.get(sqQuery);
            iter = dObj.getRows("RawMetaTable");
            Row row = null;
            while (iter.hasNext()) {
                row = (Row)iter.next();
                String tabName = (String)row.get("LOOKUP_TABLENAME");
                tableNameList.add(tabName);
            }
            iter = dObj2.getRows("RawMetaTable");
            while (iter.hasNext()) {
                row = (Row)iter.next();
                String tabName = (String)row.get("LOOKUP_TABLENAME");
                tableNameList.add(tabName);
            }
            nfLogger.info("UserCloudRAWMigrationHandler Tables to update = "+tableNameList+"time = "+System.currentTimeMillis());
            nfLogger.info("UserCloudRAWMigrationHandler Tables already updated = "+modifiedTablesList+"time = "+System.currentTimeMillis());
            // On success the flag row is written and the progress file removed; on failure the
            // file is kept so the next run skips the tables it lists.
            if(executeQueriesForTables(tableNameList, modifiedTablesList)){
                Row sysConfStatus = new Row("System_Properties");
                sysConfStatus.set("CATEGORY","DATAMIGRATION");
                sysConfStatus.set("PARAMETER","RAWTABLE_USER_MAC_MIGRATED");
                sysConfStatus.set("PARAMVALUE","true");
                DataObject sysDataObj = DataAccess.constructDataObject();
                sysDataObj.addRow(sysConfStatus);
                DataAccess.update(sysDataObj);
                if(tempFile.exists()){
                	tempFile.delete();
                }
                nfLogger.info("Completed UserCloudRAWMigrationHandler"+"time = "+System.currentTimeMillis());
            }else{
                nfLogger.severe("Error in executing UserCloudRAWMigrationHandler"+"time = "+System.currentTimeMillis());
            }
        }catch (Exception e){
            nfLogger.severe("UserCloudRAWMigrationHandler exception in Modify Tables = "+ e.getMessage() + " time = "+System.currentTimeMillis());
            e.printStackTrace();
        }
    }
}
