/*
 * Loads collector configuration archives into the database. run picks the path by server role. On
 * a reporting server, populateCollectorTable unzips the archive into a per-thread working
 * directory and bulk-loads the base, conf and map files of each collector data table, using the
 * extracted column metadata. Otherwise, populateTable unzips into a per-collector run-time
 * directory, applies any license and managed-interface files, and reloads each listed table from
 * its .txt dump. Both paths relax constraint, trigger or foreign-key checks for the load and
 * restore them afterwards, and loadDataFromFile picks the bulk-load statement from
 * NetFlowUtil.dbType.
 */
package com.adventnet.nfaee.util;

import com.adventnet.db.api.RelationalAPI;
import com.adventnet.netflow.alerting.MailServerSettings;
import com.adventnet.netflow.flow.util.NetFlowPersistenceRemote;
import com.adventnet.netflow.flow.util.NetFlowUtil;
import com.adventnet.netflow.ipsla.ConfigureIPSLAMonitor;
import com.adventnet.netflow.ipsla.IPSLADBUtil;
import com.adventnet.netflow.nbar.PollController;
import com.adventnet.netflow.qos.QosController;
import com.adventnet.netflow.utils.DBDumpUtil;
import com.adventnet.nfaee.persistence.CollectorDataTable;
import com.adventnet.nfaee.service.NFAEEInitialize;
import com.adventnet.nfaee.service.UnZip;
import com.adventnet.persistence.DataAccess;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.lang.reflect.Method;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Properties;
import java.util.StringTokenizer;
import java.util.Vector;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.regex.Pattern;

/**
 * Runnable so a load can run on its own thread; run uses the archive name and collector ID given
 * to the two-argument constructor.
 */
public class BasicConfHandler implements Runnable {

  private static final Logger LOGGER = Logger.getLogger("com.adventnet.nfaee");
  /**
   * Maps a thread ID to that thread's extraction directory; it is static, so all instances share
   * it. Nothing here removes entries, so a reused thread ID gets its earlier directory back.
   */
  private static Hashtable<Long, String>  working_Dirs = new Hashtable<Long, String> () ;
  /**
   * This and the next two fields are the fixed pieces of the statement that getLoadMYSQLQuery
   * assembles.
   */
  private final String loadDataPrefix = "LOAD DATA INFILE ";
  private final String fields = " FIELDS TERMINATED BY '\t' ";
  private final String intoTable = " INTO TABLE ";
  /**
   * These three constants are joined as ALTERTABLE + name + DISABLETRIGALL or ENABLETRIGALL; their
   * leading and trailing spaces separate the table name from the keywords.
   */
  public static final String ALTERTABLE = "ALTER TABLE " ;
  public static final String ENABLETRIGALL = " ENABLE TRIGGER ALL " ;
  public static final String DISABLETRIGALL  = " DISABLE TRIGGER ALL " ;
  /**
   * Set only by the two-argument constructor; with the no-argument constructor, run passes null
   * and -1.
   */
  private String fName = null;
  private int colID = -1 ;

  public BasicConfHandler()
  {}

  public BasicConfHandler(String fNam, int colId)
  {
    fName = fNam;
    colID = colId;
  }

  public void run()
  {
    if(NFAEEUtil.getInstance().isReportingServer()){
      populateCollectorTable(fName, colID);
    }
    else{
      populateTable(fName, colID);
    }
  }
  /**
   * srcfname is a bare file name inside the Collector<collId> folder under CONF_DIRECTORY. On any
   * exception the archive is moved to the unloaded folder. Either way, the extracted files and the
   * archive path are removed in the finally block.
   */
  public void populateCollectorTable(String srcfname, int collId) {
    // A per-thread directory keeps concurrent loads from unzipping into the same place; it is
    // recreated below if it was deleted since it was cached.
    String dstfname = getWorkingDirectory() ;
    File dstfile = new File(dstfname) ;
    if(!dstfile.exists())
      dstfile.mkdirs() ;
// For collId 5 this gives CONF_DIRECTORY/Collector5/ with a trailing separator, so srcfname is
// appended directly.
String config_file = NFAEEConstants.CONF_DIRECTORY + File.separator + "Collector" + collId + File.separator;
      LOGGER.log(Level.INFO, "Going to load {0}", config_file);
         UnZip.unZip(config_file + srcfname, dstfname);
    CollectorDataTable[] collTables =
        CollectorConfHandler.getInstance().getCollDataTableList();
    // Properties read from the extracted files, keyed by table name; handleLoadTable and
    // handleLoadPSqlTable look up each table's column list here.
    Properties tabColMap = CollectorConfHandler.getInstance().getMetaData(dstfname) ;
   String fileName = null;
    Connection conn = null;
    Statement stmt = null;
    boolean reloadInfCount =false;
     boolean ispsql = false;
    try {
      // Without metadata nothing is loaded, but the critical-data row is still updated. The return
      // still runs the finally block, which removes the extracted files and deletes the archive;
      // conn is null there, so no restore statements run.
      if(tabColMap == null)
      {
        CriticalDataHandler.getCritialHandle().updateCritDataRow(dstfname);
        return ; 
      }
      conn = RelationalAPI.getInstance().getConnection();
      stmt = conn.createStatement();
        // Prepares the session by dbType. Type 0 only sets ispsql, so triggers are switched per
        // table inside handleLoadPSqlTable. Type 1 disables constraints and triggers on every
        // table, and type 2 turns off foreign-key checks for this session. Any other type only
        // logs.
        switch (NetFlowUtil.dbType)
        {
        case 0:
          ispsql = true;
          break;
        case 1:
          stmt.executeUpdate("exec sp_MSforeachtable 'ALTER TABLE ? NOCHECK CONSTRAINT ALL'");
          stmt.executeUpdate("exec sp_msforeachtable 'ALTER TABLE ? DISABLE TRIGGER ALL'");
          break;
        case 2:
          stmt.execute("set SESSION FOREIGN_KEY_CHECKS = 0");
          break;
        case 3:
          LOGGER.log(Level.INFO, "BasicConfHandler.populateCollTable :  Vectorwise");
          break;
        default:
          LOGGER.log(Level.SEVERE, "BasicConfHandler.populateCollTable :  do nothing");
          break;
        }

      // For each descriptor, the base file loads first, then the conf file, then the map file; a
      // null table name skips that part.
      int j = collTables.length;
      for (int i = 0; i < j; i++) {
        String confTableName = collTables[i].getConfTableName();
        String mapTableName = collTables[i].getMapTableName() ;
        String baseTableName = collTables[i].getBaseTableName() ;
        LOGGER.log(Level.INFO,"BasicConfHandler.populateCollTable : ConfTable :{0} BaseTable :{1} MapTable : {2}",new Object[]{confTableName,baseTableName,mapTableName});
        if(baseTableName != null) {
          fileName = dstfname + File.separator + collTables[i].getBaseTableFileName();
          LOGGER.log(Level.INFO, " BasicConfHandler.populateCollTables with ConfTablename : {0} With BaseTable  :{1} File Name : {2}",new Object[] {confTableName,baseTableName,fileName});
             if(ispsql)
             {
             handleLoadPSqlTable(fileName,baseTableName,stmt,tabColMap);
             }
           else
          handleLoadTable(fileName,baseTableName,stmt,tabColMap);
        }
        if(confTableName!=null)
        {
        fileName = dstfname + File.separator + collTables[i].getConfTableFileName() ;
        LOGGER.log(Level.INFO, " BasicConfHandler.populateCollTables with ConfTablename : {0} File Name : {1}",new Object[] {confTableName,fileName});
        if(ispsql)
        {
          handleLoadPSqlTable(fileName,confTableName,stmt,tabColMap);
        }
        else
        handleLoadTable(fileName,confTableName,stmt,tabColMap);
        // Loading the interface conf table sets reloadInfCount, so the finally block resets the
        // cached interface count and drops this collector's load info.
        if("NetFlow_Interface".equalsIgnoreCase(confTableName))
          reloadInfCount = true ;
        }
      if(mapTableName!=null)
      {
          fileName = dstfname + File.separator + collTables[i].getMapTableFileName();
                LOGGER.log(Level.INFO, " BasicConfHandler.populateCollTables with ConfTablename : {0} With MapTable  :{1} File Name : {2}",new Object[] {confTableName,mapTableName,fileName});
                  if(ispsql)
             {
             handleLoadPSqlTable(fileName,mapTableName,stmt,tabColMap);
             }
           else
          handleLoadTable(fileName,mapTableName,stmt,tabColMap);

      }
      }
      // Reached only if every table loaded without an exception, so a failed load leaves the
      // critical-data row untouched.
      CriticalDataHandler.getCritialHandle().updateCritDataRow(dstfname);
    } catch (Exception ex) {
      ex.printStackTrace();
      LOGGER.log(Level.SEVERE, " Unable to load the file {0}", srcfname);
      // The rename moves the archive into UNLOADED_FILE_CONF, so the delete in the finally block
      // finds nothing at the old path.
      moveToUnloaded(config_file + srcfname);
    } finally {
      try {
       if(conn!=null) {
          // Undoes the type 1 or type 2 session changes made above. A failure here is only
          // printed, so the close-and-cleanup block below still runs.
          switch (NetFlowUtil.dbType)
          {
          case 1:
            stmt.executeUpdate("exec sp_msforeachtable 'ALTER TABLE ? ENABLE TRIGGER ALL'");
            stmt.executeUpdate("exec sp_MSforeachtable 'ALTER TABLE ? CHECK CONSTRAINT ALL'");
            break;
          case 2:
            stmt.execute("set SESSION FOREIGN_KEY_CHECKS = 1");
            break;
          default:
            break;
          }
        }
      } catch(Exception eee) {
        eee.printStackTrace();
      }
      
      try {
        if (stmt != null) {
          stmt.close();
        }
        if (conn != null) {
          conn.close();
        }
        // Deletes only the files directly inside the working directory; the directory itself stays
        // for this thread's next load.
        removeFiles(dstfile);
        new File(config_file + srcfname).delete();
        if(reloadInfCount) {
          NFAEEUtil.getInstance().resetInterfaceCount();
          NFAEEUtil.getInstance().removeLoadInfo(String.valueOf(collId));
        }
      } catch (Exception ex) {
        ex.printStackTrace();
      }
    }
  }
  /**
   * Same as the three-argument form with loadCStable false, so only the listed tables are
   * reloaded.
   */
  public void populateTable(String srcfname, int collId) {
    populateTable(srcfname, collId, false);
  }
  /**
   * srcfname is a full archive path. With loadCStable set, the collector data tables are also
   * loaded, and each conf table's highest send-by ID is recorded. Extracted files are cleared only
   * on failure; on success each loaded .txt is deleted as it is used.
   */
  public void populateTable(String srcfname, int collId , boolean loadCStable) {
    Connection conn = null;
    Statement stmt = null;
    ResultSet rs = null ;
    boolean constraintsOff = false;
    LOGGER.info(" ConfHandler.populateTable Load terminator value :  FIELDS TERMINATED BY '\t' ");
    String dstfname = null;
    File dstfile = null ;
    try {
      // For collId 3 this is RUN_TIME_CONF/Collector3, so loads for one collector share a
      // directory.
      dstfname =   NFAEEConstants.RUN_TIME_CONF + File.separator + "Collector" + collId;
      dstfile = new File(dstfname);
      if(!dstfile.exists())
        dstfile.mkdirs();
      UnZip.unZip(srcfname, dstfname);
      LOGGER.log(Level.INFO, " BasicConfHandler.loadCollectorDBFromFile Conf File Name : {0}",dstfname);
      File f = null ;
      String[][] cstoCollTableList =  CSToCollConfHandler.getInstance().getAllTableList();
      // This return happens after unzipping; the finally block deletes the archive but leaves the
      // extracted files in place.
      if(cstoCollTableList == null || cstoCollTableList.length == 0)
      {
        LOGGER.info(" BasicConfHandler.populateTable : Not Across Collector Configuration available to Populate");
        return ;
      }
      // The existing collector license is deleted before the extracted one is renamed over it, and
      // then the license is applied. The results of the delete and the rename are only logged.
      if((new File(dstfname+File.separator+"AdventNetLicense.xml")).exists())
      {
        LOGGER.info(" BasicConfHandler handleLicense :"+dstfname+File.separator+"AdventNetLicense.xml Exists");
        LOGGER.info(" BasicConfHandler COLL_LICENSE_FILE delete :"+new File(NFAEEConstants.COLL_LICENSE_FILE).delete());
        LOGGER.info(" BasicConfHandler renaming file from "+dstfname+File.separator+"AdventNetLicense.xml"+ " to "+ NFAEEConstants.COLL_LICENSE_FILE+" and rename status is :"+new File(dstfname+File.separator+"AdventNetLicense.xml").renameTo(new File(NFAEEConstants.COLL_LICENSE_FILE)));
        NFAEEInitialize.getInstance().getUpdateFormInst().applyLicense();
      }
      // Handled before the database connection is opened; updateLicenceMgmt deletes this file when
      // done.
      if((new File(dstfname+File.separator+"LicMgmtInf.txt")).exists())
      {
        LOGGER.info(" BasicConfHandler handle Managed Interface :"+dstfname+File.separator+"LicMgmtInf.txt");
        updateLicenceMgmt(dstfname+File.separator+"LicMgmtInf.txt");
      }

      conn = RelationalAPI.getInstance().getConnection();
      stmt = conn.createStatement();
      // For dbType 1, constraints are re-enabled in the finally block of case 1 below, or in the
      // outer finally block if that case is not reached.
      if(1 == NetFlowUtil.dbType){
          // The flag is set before either statement runs, so even a failure in the second one gets
          // a restore attempt from the outer finally block.
          constraintsOff = true;
          stmt.executeUpdate("exec sp_MSforeachtable 'ALTER TABLE ? NOCHECK CONSTRAINT ALL'");
          stmt.executeUpdate("exec sp_msforeachtable 'ALTER TABLE ? DISABLE TRIGGER ALL'");
      }
      // An empty Properties is passed, so every column-list lookup returns null and each file must
      // match the table's full column order.
      if(loadCStable){
        Properties fileColumMap = new Properties();
        CollectorDataTable[] collTables =
              CollectorConfHandler.getInstance().getCollDataTableList();
        int j = collTables.length;
        for (int i = 0; i < j; i++) {
          String confTableName = collTables[i].getConfTableName();
          String baseTableName = collTables[i].getBaseTableName() ;
          LOGGER.log(Level.INFO,"BasicConfHandler.populateCollTable : ConfTable :{0} BaseTable :{1}",new Object[]{confTableName,baseTableName});
          if(baseTableName != null) {
            String fileName = dstfname + File.separator + collTables[i].getBaseTableFileName();
            LOGGER.log(Level.INFO, " BasicConfHandler.populateCSTables with ConfTablename : {0} With BaseTable  :{1} File Name : {2}",new Object[] {confTableName,baseTableName,fileName});
            if(NetFlowUtil.dbType == 0){
              handleLoadPSqlTable(fileName,baseTableName,stmt,fileColumMap);
            }else{
              handleLoadTable(fileName,baseTableName,stmt,fileColumMap);
            }
          }
          if(confTableName!=null)
          {
          String fileName =  dstfname + File.separator + collTables[i].getConfTableFileName() ;
          LOGGER.log(Level.INFO, " BasicConfHandler.populateCSTables with ConfTablename : {0} File Name : {1}",new Object[] {confTableName,fileName});
          if(NetFlowUtil.dbType == 0){
            handleLoadPSqlTable(fileName,confTableName,stmt,fileColumMap);
          }else{
            handleLoadTable(fileName,confTableName,stmt,fileColumMap);
          }
          String sendbyIDCol = collTables[i].getSendByColumn();
          // MAX on the send-by column is copied into CollectorBackUpConfig.SENT_ID for this table;
          // for example, a highest ID of 120 sets SENT_ID=120. An aggregate always returns one
          // row; on an empty table the value is NULL, which getLong returns as 0.
          rs = stmt.executeQuery("select max("+sendbyIDCol+") from "+confTableName);
          if(rs.next()){
            long maxID = rs.getLong(1);
            LOGGER.log(Level.INFO, " Update CollectorBackUpConfig set SENT_ID=" +maxID+" where TABLE_NAME='"+confTableName+"'" );
            stmt.executeUpdate(" Update CollectorBackUpConfig set SENT_ID=" +maxID+" where TABLE_NAME='"+confTableName+"'" );
          }
          }
        }
      }
      // Each entry of cstoCollTableList is a group of table names, and null groups are skipped.
      // Type 0 toggles triggers per table inside populateCollPSqlTables. Type 1 re-enables
      // constraints in its own finally block and clears constraintsOff so the outer finally does
      // not repeat it. Type 2 brackets the loads with foreign-key checks. Any other type loads
      // nothing.
      switch (NetFlowUtil.dbType){
      case 0:
        for (int i = 0; i < cstoCollTableList.length; i++) {
          if(cstoCollTableList[i] != null)
            populateCollPSqlTables(cstoCollTableList[i],dstfname,stmt);
        }
        break;
      case 1:
        try{
          for (int i = 0; i < cstoCollTableList.length; i++) {
            if(cstoCollTableList[i] != null)
              populateCollTables(cstoCollTableList[i],dstfname,stmt);
          }
        }finally{          
          stmt.executeUpdate("exec sp_msforeachtable 'ALTER TABLE ? ENABLE TRIGGER ALL'");
          stmt.executeUpdate("exec sp_MSforeachtable 'ALTER TABLE ? CHECK CONSTRAINT ALL'");
          constraintsOff = false;
        }
        break;
      case 2:
        try{
          stmt.execute("set SESSION FOREIGN_KEY_CHECKS = 0");
          for (int i = 0; i < cstoCollTableList.length; i++) {
            if(cstoCollTableList[i] != null)
              populateCollTables(cstoCollTableList[i],dstfname,stmt);
          }
        }finally{
          stmt.execute("set SESSION FOREIGN_KEY_CHECKS = 1");
        }
        break;
      default:
          break;
      }
    } catch (Exception ex) {
      LOGGER.severe("Exception while inserting record to Collector DB");
      ex.printStackTrace();
      LOGGER.severe(" Unable to load the file " + srcfname);
      // Moves the archive away and clears the extracted files; the later delete in the finally
      // block then targets the old, now empty path.
      moveToUnloaded(srcfname);
        removeFiles(dstfile);
    } finally {
      try {
        if (constraintsOff && stmt != null) {
          stmt.executeUpdate("exec sp_msforeachtable 'ALTER TABLE ? ENABLE TRIGGER ALL'");
          stmt.executeUpdate("exec sp_MSforeachtable 'ALTER TABLE ? CHECK CONSTRAINT ALL'");
        }
      } catch (Exception ex) {
        ex.printStackTrace();
      }
      try {
        if (rs != null) {
          rs.close();
        }
        if (stmt != null) {
          stmt.close();
        }
        if (conn != null) {
          conn.close();
        }
        new File(srcfname).delete();
      } catch (Exception ex) {

      }
    }
  }
  /**
   * Returns true when the caller should skip the normal load for this table, which can only happen
   * for MailServerSettings. Existing settings are kept as they are. Otherwise the first line of
   * the file is split on tabs, its first token is skipped, and the next eight tokens fill a row
   * with MAILSERVERID 1. An empty file also returns true. A parse or insert failure returns false,
   * so the caller then deletes and bulk-loads the table.
   */
  private boolean chkLoadMailSetting(String cstoCollTableList,String filName)
  {
    if("MailServerSettings".equalsIgnoreCase(cstoCollTableList)){
      // Reloading first makes hasMailSetting reflect what is in the database right now.
      MailServerSettings.getInstance().loadMailServerSettings();
      if(MailServerSettings.hasMailSetting)
      {
        return true;
      }
      else {
      BufferedReader reader = null;
      try
      {
        reader = new BufferedReader(new FileReader(filName));
        String line = null;
        StringTokenizer tokenizer = null;
        DataObject doo = null;
        Row cre = null ;
        if ((line = reader.readLine()) != null)
        {
          tokenizer = new StringTokenizer(line,"\t");
          tokenizer.nextToken();
          doo = DataAccess.constructDataObject() ;
          cre = new Row("MailServerSettings");
          cre.set("MAILSERVERID",new Long(1));
          cre.set("SMTPSERVER", tokenizer.nextToken());
          cre.set("SMTPSERVERPORT", Integer.valueOf(tokenizer.nextToken()));
          cre.set("USERNAME", tokenizer.nextToken().trim());
          cre.set("PASSWORD",tokenizer.nextToken().trim());
          cre.set("AUTH_ON_EVERY_LOGIN",tokenizer.nextToken().trim());
          cre.set("DEFAULT_EMAIL_ADDR", tokenizer.nextToken().trim());
          cre.set("DEFAULT_FROM_ADDR", tokenizer.nextToken().trim());
          cre.set("ENCRYPTPROT", tokenizer.nextToken().trim());
          doo.addRow(cre);
          NetFlowPersistenceRemote.getPersistence().add(doo);
          // Reloads so the in-memory settings match the row just added.
          MailServerSettings.getInstance().loadMailServerSettings();
        }
      } catch (Exception ex)
      {
        ex.printStackTrace();
        // Reloads even after a failure, so the in-memory state matches whatever was stored.
        MailServerSettings.getInstance().loadMailServerSettings();
        return false;
      } finally
      {
        if (reader != null)
        {
          try
          {
            reader.close();

          } catch (IOException ex)
          {
            ex.printStackTrace();
          }
        }
      }
     return true ;
      }
    }
    else
      return false ;
  }
  /**
   * For each non-null name with an existing <name>.txt, triggers on that table are disabled, the
   * table is loaded, and triggers are re-enabled in the finally block. For IDGen, a
   * duplicate-skipping trigger is created before the load and dropped afterwards. A trigger
   * created after the DISABLE starts out enabled, so it fires during the load. When the
   * mail-settings check returns true, the continue still runs the finally block, so triggers are
   * re-enabled twice.
   */
  private void populateCollPSqlTables(String[] tableList,String dstfname,Statement stmt) throws Exception  {
    for (int i = 0; i < tableList.length; i++) {
      if(tableList[i] != null) {
        String tablename = tableList[i] ;
        String fileName = dstfname + File.separator + tablename +".txt";
        File f = new File(fileName) ;
        if(f.exists()) {
          try {
            stmt.executeUpdate(ALTERTABLE+tablename+DISABLETRIGALL);
            if(tablename.equalsIgnoreCase("IDGen"))
            {
              createTrigger(stmt) ;
            }
            else if(chkLoadMailSetting(tablename,fileName))
            {
              f.delete() ;
              stmt.executeUpdate(ALTERTABLE+tablename+ENABLETRIGALL);
              continue;
            }
          LOGGER.log(Level.INFO, " BasicConfHandler.populateCollPSqlTables at Client : {0}",tablename);
          populateTable(fileName,tablename,stmt);
          }finally {
            if(tablename.equalsIgnoreCase("IDGen"))
            {
              dropTrigger(stmt);
            }
          stmt.executeUpdate(ALTERTABLE+tablename+ENABLETRIGALL);
          }
        }
      }
    }
  }
  /**
   * No existence check here; the three-argument populateTable skips missing files.
   */
  private void populateCollTables(String[] tableList,String dstfname,Statement stmt) throws Exception  {
    for (int i = 0; i < tableList.length; i++) {
      if(tableList[i] != null) {
        LOGGER.log(Level.INFO, " BasicConfHandler.populateCollTables at Client : {0}",tableList[i]);
        String fileName = dstfname + File.separator + tableList[i]+".txt";
        populateTable(fileName,tableList[i],stmt);
      }
    }
  }
  /**
   * Tables other than IDGen are emptied and then bulk-loaded, unless the mail-settings check takes
   * over. IDGen is not emptied but loaded on top of its existing rows; on dbType 1, duplicate keys
   * are ignored while it loads. Each file is deleted after a successful load.
   */
  private void populateTable(String fileName,String tableName,Statement stmt) throws Exception  {
      File f = new File(fileName);
      if(f.exists()) {
        LOGGER.log(Level.INFO, "BasicConfHandler at Client : dumping table : {0}", tableName);
        fileName = fileName.replaceAll("\\\\", "/");
        try {
        if(!tableName.equalsIgnoreCase("IDGen")) {
        if(chkLoadMailSetting(tableName,fileName))
        {
          f.delete() ;
            return ;
        }
        String delQuery = "delete from " + tableName;
        stmt.executeUpdate(delQuery);
        }
        else if(NetFlowUtil.dbType == 1) {
         enableIgnoreDuplicate(stmt) ;
        }
        loadDataFromFile(f.getCanonicalPath(), tableName,stmt);
        f.delete();
        }finally {
          if(tableName.equalsIgnoreCase("IDGen") && NetFlowUtil.dbType == 1) {
            disableIgnoreDuplicate(stmt) ;
          }
        }
        // Runs only after a load; it is skipped for missing files and for the mail-settings early
        // return.
        NFAEEUtil.getInstance().reLoadUVHInitValue(tableName);
      }
  
  }
  /**
   * With IGNORE_DUP_KEY on, rows whose key already exists are discarded instead of failing the
   * whole bulk insert.
   */
  private void enableIgnoreDuplicate(Statement stmt) throws Exception {
    LOGGER.log(Level.FINER, "Alter Table IDGen REBUILD with (IGNORE_DUP_KEY = ON)");
    stmt.executeUpdate("Alter Table IDGen REBUILD with (IGNORE_DUP_KEY = ON) ");
  }
  /**
   * Restores strict duplicate checking; it is called from a finally block, so it also runs after a
   * failed load.
   */
  private void disableIgnoreDuplicate(Statement stmt) throws Exception {

    LOGGER.log(Level.FINER, "Alter Table IDGen REBUILD with (IGNORE_DUP_KEY = OFF)");
    stmt.executeUpdate("Alter Table IDGen REBUILD with (IGNORE_DUP_KEY = OFF) ");
  }
  // Trigger that skips inserting IDGen rows whose UNQ_ID already exists
  private void createTrigger(Statement stmt) throws Exception {
    // Returning NULL from a BEFORE INSERT row trigger cancels that one row, so existing UNQ_ID
    // values are skipped. CREATE OR REPLACE lets the function be redefined, but CREATE TRIGGER has
    // no such form, which is why dropTrigger must run after every use.
    stmt.executeUpdate(" create or replace function IGNORE_DUPLICATE_KEY() returns trigger AS '" + 
      " BEGIN " + 
      " IF EXISTS ( SELECT IDGen.UNQ_ID FROM  IDGen" + 
      " WHERE IDGen.UNQ_ID = new.UNQ_ID) then" + 
      " return NULL ;" + 
      " END IF ;" + 
      " RETURN NEW;" + 
      " END ' LANGUAGE plpgsql");
    stmt.executeUpdate("CREATE TRIGGER IGNORE_DUPLICATE BEFORE INSERT on IDGen " + 
                       "" + 
                       " for each ROW EXECUTE PROCEDURE IGNORE_DUPLICATE_KEY()");


    
  }
    /**
     * Drops the trigger and then its function. IF EXISTS keeps this from failing when
     * createTrigger stopped partway.
     */
    private void dropTrigger(Statement stmt) throws Exception {
 stmt.executeUpdate("DROP TRIGGER IF EXISTS IGNORE_DUPLICATE  on IDGen");
   stmt.executeUpdate("DROP FUNCTION  IF EXISTS IGNORE_DUPLICATE_KEY() CASCADE;");
     }

  /**
   * The column list comes from prop by table name and is null when absent. The file is deleted
   * only after a successful load; on failure it is left for removeFiles.
   */
  private void handleLoadTable(String fileName, String tableName, Statement stmt,Properties prop) throws Exception {
      File confFile = new File(fileName);
      if(confFile.exists()) {
        LOGGER.log(Level.INFO, "BasicConfHandler at Reporting Server : dumping table : {0}", tableName);
        loadDataFromFile(confFile.getCanonicalPath(), tableName,prop.getProperty(tableName), stmt);
        confFile.delete();
      }
  }
  /**
   * Triggers on the table are disabled around the load. An external database server goes through
   * DBDumpUtil without a column list; otherwise a COPY statement runs directly. A failure to
   * re-enable triggers is only printed, so it never replaces an exception from the load.
   */
  private void handleLoadPSqlTable(String fileName, String tableName,Statement stmt,Properties prop) throws Exception {
    File confFile = new File(fileName);
    if(confFile.exists()) {
      LOGGER.log(Level.INFO, "BasicConfHandler: dumping table at Central Server : {0}", tableName);
      try {
       stmt.executeUpdate(ALTERTABLE+tableName+DISABLETRIGALL);
         if(NetFlowUtil.externalDBServer)
           DBDumpUtil.getInstance().loadDataFromFile(confFile.getCanonicalPath().replace('\\', '/'), tableName, "\t", null, null, stmt,false);
         else
        stmt.executeUpdate(getLoadPSQLQuery(confFile.getCanonicalPath().replace('\\', '/'), tableName,prop.getProperty(tableName)));
      }
      finally {
        try {
          stmt.executeUpdate(ALTERTABLE+tableName+ENABLETRIGALL);
        }
        catch(Exception esx) {
          esx.printStackTrace() ;
        }
      }
      confFile.delete();
    }
  }

/**
 * Deletes the direct entries of dir from last to first; a non-empty subdirectory is not deleted. A
 * null listing, for example when dir is not a directory, does nothing.
 */
public void removeFiles(File dir) {
int count;
File[] fileTodel = dir.listFiles();
  if(fileTodel != null)
  {
    count = fileTodel.length ;
    while (count > 0){
    count-- ;
    fileTodel[count].delete();
    }
  }
  }

    /**
     * Keeps the file's name inside UNLOADED_FILE_CONF; the rename result is not checked.
     */
    public void moveToUnloaded(String srcfname) {    
    File inputFile = new File(srcfname);
    File outputFile = new File(NFAEEConstants.UNLOADED_FILE_CONF + File.separator
                               + inputFile.getName());
    inputFile.renameTo(outputFile);
}
 public void loadDataFromFile(String fileName, String tableName,Statement stmt) throws Exception {
      loadDataFromFile(fileName,tableName,null,stmt) ;
  }

  /**
   * Backslashes become forward slashes first. An external server loads through DBDumpUtil with the
   * column list. Otherwise dbType picks the statement builder; type 3 and unknown types build no
   * statement, so nothing loads and no error is raised.
   */
  public void loadDataFromFile(String fileName, String tableName,String columnList,Statement stmt) throws Exception {
    fileName = fileName.replace('\\', '/');
    String query  = null ;
    if(NetFlowUtil.externalDBServer)
    {
      DBDumpUtil.getInstance().loadDataFromFile(fileName, tableName, "0x09", "0x0A",columnList, stmt,true);
    }
    else {
      switch(NetFlowUtil.dbType)
      {
        case 0:
        query =  getLoadPSQLQuery(fileName,tableName,columnList);
        break;
        case 1:
        query =  getLoadMSSQLQuery(fileName,tableName,columnList);
        break;
        case 2:
      query = getLoadMYSQLQuery(fileName, tableName,columnList);
        break;
        case 3:
        LOGGER.log(Level.INFO, " BasicConfHandler.loadDataFromFile  in Vectorwise Database ") ;
        break;
        default :
        LOGGER.log(Level.SEVERE, " BasicConfHandler.loadDataFromFile  in Unknown Database ") ;
         break;
      }
    LOGGER.log(Level.INFO," BasicConfHandler.loadDataFromFile query : {0}", query);
    if(query != null)
      stmt.executeUpdate(query);
   }
    }
    /**
     * For ("C:/x/T.txt", "T", null) this gives COPY T FROM 'C:/x/T.txt' WITH DELIMITER AS followed
     * by a quoted tab. columnList is appended right after the table name with no separator, so any
     * spacing or brackets must come from the value itself.
     */
    private String getLoadPSQLQuery(String fileName, String tableName,String columnList) throws Exception {
      return "COPY "+tableName+(columnList!=null?columnList:"")+" FROM '" +fileName+ "' WITH DELIMITER  AS '"+"\t"+"'" ;
    }

    /**
     * columnList is not used. The Java \n escape puts an actual newline character inside the
     * ROWTERMINATOR literal.
     */
    private String getLoadMSSQLQuery(String fileName, String tableName,String columnList) throws Exception {
      return "BULK INSERT "+tableName+" FROM '" + fileName+"'"+"WITH (FIELDTERMINATOR = '"+"\t"+"', ROWTERMINATOR = '\n')";
    }

  /**
   * REPLACE makes a row whose unique key matches an existing one overwrite it instead of erroring.
   * Any column list follows the FIELDS clause.
   */
  public String getLoadMYSQLQuery(String fileName, String tableName,String columnList) throws Exception {

    return new StringBuilder().append(loadDataPrefix).append("'")
      .append(fileName)
      .append("'")
      .append("  REPLACE ")
      .append(intoTable)
      .append(tableName)
      .append(fields)
      .append(columnList != null ? columnList : "")
      .toString();
  }

    /**
     * The first call on a thread creates EXTRACTED/worker<id> and caches it; later calls return
     * the cached path without checking that it still exists. Each key is written only by its own
     * thread.
     */
    public String getWorkingDirectory()   {
      Long id = (Thread.currentThread().getId()) ;
      if(working_Dirs.containsKey(id))
      {
        return working_Dirs.get(id) ;
      }
      String fileName = NFAEEConstants.EXTRACTED + File.separator + "worker" + id ;
      File file = new File(fileName);
      file.mkdirs() ;
      working_Dirs.put(id, fileName) ;
      return fileName ;
    }
  
  /**
   * Each line holds a router IP, an interface ID and an integer state. Interface IDs are grouped
   * by state, and those with a nonzero state are also grouped by router so they can be removed
   * from the poll and QoS controllers. Each state group is then passed to handleLic. Finally, IP
   * SLA operations are updated or their monitors deleted. Nothing beyond the read runs for an
   * empty file, and the file is deleted in the finally block either way.
   */
  public void updateLicenceMgmt(String filName){
    BufferedReader reader = null;
    try{
      reader = new BufferedReader(new FileReader(filName));
      String line = null;
      StringTokenizer tokenizer = null;
      HashMap stateMap = new HashMap();
      HashMap rIPVSunmanage = new HashMap();
      while ((line = reader.readLine()) != null){
        tokenizer = new StringTokenizer(line,Pattern.quote("\t"));
        String routIP  = tokenizer.nextToken();
        String infID  = tokenizer.nextToken();
        // A missing token or non-numeric state throws, which abandons the rest of the file and all
        // the updates after it.
        int state = Integer.parseInt(tokenizer.nextToken());
        Vector stateVect = (Vector) stateMap.get(state);
        if (stateVect == null) {
          stateVect = new Vector();
          stateMap.put(state, stateVect);
        }
        stateVect.add(infID);
        if(state != 0){
          Vector pollVect = (Vector) rIPVSunmanage.get(routIP);
          if (pollVect == null) {
            pollVect = new Vector();
            rIPVSunmanage.put(routIP, pollVect);
          }
          pollVect.add(infID);
        }
      }
      reader.close();
      if(stateMap.size() >0 ){
        if(rIPVSunmanage.size()>0){
          Iterator iter1 = rIPVSunmanage.keySet().iterator();
          while (iter1.hasNext()) {
            String routIP = (String) iter1.next();
            Vector polledInterfaces = (Vector) rIPVSunmanage.get(routIP);
            if (PollController.isInstanceAvailable()) {
              PollController.getInstance().remove(routIP, polledInterfaces);
            }
            if (QosController.isInstanceAvailable()) {
              QosController.getInstance().remove(routIP, polledInterfaces);
            }
          }
        }
        Iterator iter = stateMap.keySet().iterator();
        while(iter.hasNext()){
          Integer stateVal  = (Integer)iter.next();
          Vector manageIter  = (Vector) stateMap.get(stateVal);
          // handleLic is looked up by reflection with the signature (Vector, String, boolean) and
          // called on a new instance for each state.
          Class clsVal = Class.forName("com.adventnet.netflow.admin.DefaultUtils");
          Object objIns = clsVal.newInstance();
          Class [] argTypes =  {Vector.class, String.class, boolean.class};
          Method mainMeth =  clsVal.getDeclaredMethod("handleLic", argTypes);
          String licDet;
          // The state value picks the action name; for example, state 2 sends "unmanage". Any
          // state outside 1 to 3, including 0, sends "manage".
          switch (stateVal){
            case 1:
              licDet = "new";
              break;
            case 2:
              licDet = "unmanage";
              break;
            case 3:
              licDet = "delete";
              break;
            default:
              licDet = "manage";
          };
          boolean isNFAEESync= true;
          Object[] argueMe = {manageIter,licDet,isNFAEESync};
          ((Boolean)mainMeth.invoke(objIns,argueMe)).booleanValue();
        }
        // Operations from list 2 get updatePollData with false, those from list 0 get true, and
        // those from list 3 have their monitor deleted by probe ID.
        List IdList = IPSLADBUtil.getInstance().getIPSLAIdList(2);
        if (IdList.size() > 0) {
          Properties prop = null;
          for (int i = 0; i < IdList.size(); i++) {
            prop = (Properties) IdList.get(i);
            IPSLADBUtil.getInstance().updatePollData((prop.get("OPERATION_ID")) + "", false);
          }
        }
        IdList = IPSLADBUtil.getInstance().getIPSLAIdList(0);
        if (IdList.size() > 0) {
          Properties prop = null;
          for (int i = 0; i < IdList.size(); i++) {
            prop = (Properties) IdList.get(i);
            IPSLADBUtil.getInstance().updatePollData((prop.get("OPERATION_ID")) + "", true);
          }
        }
        IdList = IPSLADBUtil.getInstance().getIPSLAIdList(3);
        if (IdList.size() > 0) {
          Properties prop = null;
          for (int i = 0; i < IdList.size(); i++) {
            prop = (Properties) IdList.get(i);
            Long probeID = (Long) prop.get("PROBE_ID");
            String probe = probeID.toString();
            ConfigureIPSLAMonitor.getInstance().deleteIPSLAMonitor(probe);
          }
        }

      }
    }catch (Exception ex){
      ex.printStackTrace();
    }
    finally{
      try{
        if (reader != null){
          reader.close();
        }
        new File(filName).delete();
      }
      catch ( Exception exe){
        exe.printStackTrace();
      }
    }
  }
}
