/*
 * Moves DPI raw text files from disk into database tables, using the column-store path when
 * CstoreUtil.isCstoreDPI() is true and the Vectorwise path otherwise. A single shared instance
 * runs as a background thread. init() loads each agent's open raw table from DPI_MetaTable into
 * DPIRawDataInfo, and the loop then lists files, loads each one into its agent's current table and
 * deletes it. Every online load raises a per-agent counter; past ten, the real row count is
 * checked, and above the split limit the table is closed and a new timestamped one is opened. A
 * separate offline path loads one uploaded capture into its own table and records its time span.
 */
package com.adventnet.dpi.db;

import com.adventnet.db.api.RelationalAPI;
import com.adventnet.dpi.beans.DPIQueryGenerator;
import com.adventnet.dpi.util.DPIUtil;
import com.adventnet.dpi.utils.DPIRawDataInfo;
import com.adventnet.netflow.cstore.CstoreDPIUtil;
import com.adventnet.netflow.cstore.CstoreUtil;
import com.adventnet.netflow.flow.collector.VWServiceUtil;
import com.adventnet.netflow.flow.util.NFAProperties;
import com.adventnet.netflow.flow.util.NetFlowUtil;
import com.adventnet.netflow.utils.DBQueryUtil;
import com.adventnet.netflow.vectorwise.VWEngine;

import java.io.File;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Statement;
import java.sql.Timestamp;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Vector;
import java.util.logging.Logger;

/**
 * A Runnable whose run() loop is started by setDPIDisableEnable. Each enable wraps the one shared
 * instance in a new Thread, so fields such as rawDetailsLoaded are shared by any threads that
 * overlap.
 */
public class DPIDataDumper implements Runnable
{
    /**
     * Folder scanned by getDPIRawFiles. It is built from the server.home system property when the
     * class loads, so that property must be set before the class is first used.
     */
    public static final String DPI_DIR = System.getProperty("server.home")
            + File.separator + "DPIAgent" + File.separator + "DPIRawFiles";

    private static Logger nfLogger = Logger.getLogger("com.adventnet.netflow");

    private DPIDataDumper()
    {
    }

    /**
     * Created lazily by getInstance(); the dumper threads and all callers share this one object.
     */
    public static DPIDataDumper dpiDump = null;
    /**
     * Passed only by dpiOfflineCreateTbl to getTableName with isOffline true, where the agent id
     * takes no part in the name.
     */
    private int agentID = 1;

    /**
     * The null check is repeated under the class lock, so two first callers cannot each build an
     * instance.
     */
    public static DPIDataDumper getInstance()
    {
        if (dpiDump == null)
        {
            synchronized (DPIDataDumper.class)
            {
                if (dpiDump == null)
                {
                    dpiDump = new DPIDataDumper();
                }
            }
        }
        return dpiDump;
    }

    public static int retainDPIHrs = 1;

    public static int trialUserCount = 2;

    public static int countPerNFA = 10;

    /**
     * Guards dpiEnabled and runningTrd and is the monitor the dumper loop waits on.
     * setDPIDisableEnable calls notifyAll on it, so a waiting loop rechecks at once instead of
     * sleeping out its timeout.
     */
    private static final Object LCKOBJ = new Object();

    /**
     * Set true by init() only when the meta table query finishes without an exception. While it is
     * false, run() retries init() about once a minute and loads no files.
     */
    private boolean rawDetailsLoaded = false;

    /**
     * A thread counts as replaced when runningTrd names some other thread, as happens when DPI is
     * disabled and re-enabled before the old thread exits. A null runningTrd returns false, which
     * leaves the exit to the dpiEnabled check.
     */
    private boolean isReplacedDumper()
    {
        Thread current = runningTrd;
        return current != null && current != Thread.currentThread();
    }

    @Override
    public void run()
    {
        try
        {
            // Initial load and a pause of up to three seconds before the first scan. A failure
            // here is only printed, because the loop below calls init() again while
            // rawDetailsLoaded is false.
            init();
            synchronized (LCKOBJ)
            {
                LCKOBJ.wait(3000);
            }
        }
        catch (Exception ex)
        {
            ex.printStackTrace();
        }
        while (true)
        {
            try
            {
                if (!rawDetailsLoaded)
                {
                    init();
                    if (!rawDetailsLoaded)
                    {
                        synchronized (LCKOBJ)
                        {
                            // Retried after the usual poll interval, or sooner on notifyAll.
                            LCKOBJ.wait(60000);
                        }
                    }
                }
                // A null list means the folder does not exist; this pass then loads nothing and
                // goes straight to the exit check.
                ArrayList<String> dumpList = rawDetailsLoaded ? getDPIRawFiles() : null;
                if (dumpList != null)
                {
                    File toDump;
                    int lstcount = dumpList.size();
                    if (lstcount > 0)
                    {
                        for (int count = 0; count < lstcount; count++)
                        {
                            toDump = new File(dumpList.get(count));
                            // The agent id comes from the file name. A file whose agent has no
                            // loaded table entry is deleted without being loaded.
                            int agentID = DPIUtil.getInstance().parseFileName(dumpList.get(count));
                            if (DPIRawDataInfo.getDPIRawDetails(agentID) == null)
                            {
                                nfLogger.info("Going to delete File without dumping- " + toDump.getName() + "==engineID===" + agentID);
                                toDump.delete();
                            }
                            else
                            {
                                // Only files with a .txt extension are loaded; a file with any
                                // other extension is deleted.
                                if (!"txt".equalsIgnoreCase(DPIUtil.getInstance().getFileExtension(toDump.getName())))
                                {
                                    nfLogger.info("Going to delete File without dumping due to invalid file - " + toDump.getName() + "==engineID===" + agentID);
                                    toDump.delete();
                                }
                                else
                                {
                                    if (!toDump.isDirectory())
                                    {
                                        dumpToDB(toDump, false, agentID);
                                        // Checked after each file so a disable takes effect in the
                                        // middle of a batch. The check is repeated under LCKOBJ to
                                        // read the flag and runningTrd together with
                                        // setDPIDisableEnable. The break leaves only the for loop;
                                        // the check after it ends the thread.
                                        if (!dpiEnabled || isReplacedDumper())
                                        {
                                            synchronized (LCKOBJ)
                                            {
                                                if (!dpiEnabled || isReplacedDumper())
                                                {
                                                    break;
                                                }
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                    else
                    {
                        // The folder is empty: sleep up to a minute, or until notifyAll.
                        synchronized (LCKOBJ)
                        {
                            LCKOBJ.wait(60000);
                        }
                    }
                }
                // The thread ends only here. Disabling does not interrupt it, and it exits once it
                // sees dpiEnabled false, or finds a newer dumper started, after a pass or a wait.
                if (!dpiEnabled || isReplacedDumper())
                {
                    synchronized (LCKOBJ)
                    {
                        if (!dpiEnabled || isReplacedDumper())
                        {
                            break;
                        }
                    }
                }
            }
            catch (Exception ex)
            {
                // An exception in one pass is printed, and the loop carries on with the next pass.
                ex.printStackTrace();
            }
        }
    }

    private Thread runningTrd = null;

    /**
     * Going from disabled to enabled starts a new thread on the shared instance and records it in
     * runningTrd. Going from enabled to disabled clears runningTrd, and the old thread then exits
     * on the dpiEnabled check. Repeating the current state starts nothing. Example: disable then
     * enable before the old thread wakes: runningTrd names the new thread, so the old one sees
     * isReplacedDumper() true and exits.
     */
    public void setDPIDisableEnable(boolean enDis)
    {
        synchronized (LCKOBJ)
        {
            if (!dpiEnabled && enDis)
            {
                runningTrd = new Thread(getInstance());
                runningTrd.start();
            }
            else if (dpiEnabled && !enDis)
            {
                runningTrd = null;
            }
            dpiEnabled = enDis;
            LCKOBJ.notifyAll();
        }
    }

    /**
     * The loops read it without the lock first, then read it again under LCKOBJ before exiting.
     */
    public static boolean dpiEnabled = false;

    /**
     * Online (isOffline false) the file goes into the agent's current raw table, and
     * createRawTable runs first if the entry has no table name yet. The entry must already exist,
     * which run() checks before calling. Offline the file goes into tblNamOff, and dpiLoadFlag is
     * set, which ends the DPIOfflineMonitoring loop. In both modes the file is deleted after the
     * load call returns.
     */
    public void dumpToDB(File toDump, boolean isOffline,int agentID)
    {
        DPIRawDataInfo dpiRaw = DPIRawDataInfo.getDPIRawDetails(agentID);
        String tabName = isOffline ? null : dpiRaw.getTableName();
        if (!isOffline && tabName == null)
        {
            createRawTable(agentID);
            tabName = DPIRawDataInfo.getDPIRawDetails(agentID).getTableName();
        }
        if(!isOffline){
        if (CstoreUtil.isCstoreDPI())
        {
            CstoreDPIUtil.getInstance().loadDataToCstore(toDump, tabName);
        }
        else
        {
            // The two Vectorwise calls differ only in the last argument: false here and true for
            // offline loads.
            VWEngine.getInstance().executeVWLoad(toDump, tabName, null, true, false);
        }
        }
        else
        {
            if (CstoreUtil.isCstoreDPI())
            {
                CstoreDPIUtil.getInstance().loadDataToCstore(toDump, DPIDataDumper.tblNamOff);
            }
            else
            {
                VWEngine.getInstance().executeVWLoad(toDump, DPIDataDumper.tblNamOff, null, true, true);
            }

            DPIDataDumper.dpiLoadFlag = true;
        }
        toDump.delete();
        if(!isOffline){
            // Each online load raises the counter. Once it passes 10, updateAndCreateNew compares
            // the table's real row count with the split limit. Example: after createRawTable sets
            // the counter to 0, the row count is first checked at the load that takes the counter
            // past 10.
            dpiRaw.incRowCount();
            if (dpiRaw.getRowCount() > 10)
            {
                updateAndCreateNew(agentID);
            }
        }
    }

    /**
     * Reads count(*), max and min FLOW_END_TIME of the agent's open table. If the table holds rows
     * older than the recorded start time, START_INDEX is moved back to the minimum. If the count
     * exceeds getMaxRowsCount(), the method closes the table by setting END_INDEX to its maximum
     * end time, then creates and registers a new table named from the current time. It moves the
     * lock to the new table and resets the in-memory entry. Otherwise it sets the counter so the
     * next check comes sooner as the table nears the limit.
     */
    private void updateAndCreateNew(int agentID)
    {
        String tabName = DPIRawDataInfo.getDPIRawDetails(agentID).getTableName();

        if (tabName == null)
        {
            createRawTable(agentID);
            tabName = DPIRawDataInfo.getDPIRawDetails(agentID).getTableName();
        }

        String sql = null;
        Connection con = null;
        PreparedStatement stmt = null;
        PreparedStatement updateSt = null;
        ResultSet rs = null;

        try
        {
            // The connection comes from the relational API on the column-store path, and from the
            // Vectorwise engine otherwise.
            con = CstoreUtil.isCstoreDPI() ? RelationalAPI.getInstance().getConnection() : VWEngine.getInstance().getVWConnection();
            String qry = "select count(*), max(FLOW_END_TIME),min(FLOW_END_TIME) from " + tabName;
            stmt = con.prepareStatement(qry);
            rs = stmt.executeQuery();
            // An aggregate query without GROUP BY gives a single row, so this body runs once. An
            // empty table (count 0) changes nothing.
            while (rs.next())
            {
                long splitCnt = getMaxRowsCount();
                long count = rs.getLong(1);
                if (count > 0)
                {
                    long maxTime = System.currentTimeMillis();
                    maxTime = (rs.getTimestamp(2)).getTime();
                    long minTime = (rs.getTimestamp(3)).getTime();
                    long startTime = DPIRawDataInfo.getDPIRawDetails(agentID).getStartTime();
                    // Keeps the meta table's START_INDEX no later than the oldest row actually
                    // stored, using minTime in milliseconds.
                    if (startTime > minTime)
                    {
                        updateSt = con.prepareStatement(getUpdateMetaTableTimeQuery("DPI_MetaTable", "START_INDEX"));
                        updateSt.setLong(1, minTime);
                        updateSt.setString(2, tabName);
                        updateSt.executeUpdate();
                        updateSt.close();
                        startTime = minTime;
                    }
                    // Split: the new table is made with the dialect for the active store. It is
                    // then registered with getMetaTableInsertQuery, the same way createRawTable
                    // registers a table.
                    if (count > splitCnt)
                    {
                        long ctTime = System.currentTimeMillis();
                        updateSt = con.prepareStatement(getUpdateMetaTableTimeQuery("DPI_MetaTable", "END_INDEX"));
                        updateSt.setLong(1, maxTime);
                        updateSt.setString(2, tabName);
                        updateSt.executeUpdate();
                        updateSt.close();
                        String newTbl = getTableName(ctTime, false,agentID);
                        updateSt = con.prepareStatement(CstoreUtil.isCstoreDPI() ? CstoreDPIUtil.getInstance().createDPIQry(newTbl) : createDPIQry(newTbl));
                        updateSt.executeUpdate();
                        updateSt.close();
                        updateSt = con.prepareStatement(getMetaTableInsertQuery(agentID, "DPI_MetaTable", newTbl, ctTime, "DPI"));
                        updateSt.executeUpdate();

                        // The lock held on the open table is handed to its successor, matching
                        // init(), which locks each open table it loads.
                        NetFlowUtil.removeLock(tabName);
                        NetFlowUtil.addLock(newTbl);

                        DPIRawDataInfo.getDPIRawDetails(agentID).setTableName(newTbl);
                        DPIRawDataInfo.getDPIRawDetails(agentID).setStartTime(ctTime);
                        DPIRawDataInfo.getDPIRawDetails(agentID).setRowCount(0);
                    }
                    else
                    {
                        // The counter is set from the headroom in units of 50,000 rows. Example:
                        // split limit 1,000,000 and count 600,000 give 400,000 / 50,000 = 8, so
                        // the counter becomes 10 - 8 = 2. A headroom of 550,000 rows or more gives
                        // a quotient above 10, so the counter becomes 0.
                        long rowcount = (splitCnt-count)/50000;
                        rowcount = rowcount > 10 ? 0 : 10 - rowcount;
                        DPIRawDataInfo.getDPIRawDetails(agentID).setRowCount(rowcount);
                    }
                }
            }
        }
        catch (Exception ex)
        {
            nfLogger.severe("Exception while splitting table :: \n" + sql + " - " + ex.getMessage());
            ex.printStackTrace();
        }
        finally
        {
            try
            {
                if (rs != null)
                {
                    rs.close();
                }
                if (updateSt != null)
                {
                    updateSt.close();
                }
                if (stmt != null)
                {
                    stmt.close();
                }
                if (con != null)
                {
                    con.close();
                }
            }
            catch (Exception ex)
            {
                ex.printStackTrace();
            }
        }
    }

    /**
     * Cached split limit; zero means it has not been computed yet.
     */
    int maxRowCnt = 0;

    /**
     * On the first call it takes the default, which is 100,000,000 for the column store or
     * VWEngine.maxRowCount otherwise. The CstoreDPIRawSplit or VectorwiseRawSplit property
     * replaces the default when it is set. A non-numeric value leaves the default. A positive
     * result is cached, so later property changes are not seen; a result of zero or less is
     * computed again on every call.
     */
    private int getMaxRowsCount()
    {
        if (maxRowCnt > 0)
        {
            return maxRowCnt;
        } 
        maxRowCnt = CstoreUtil.isCstoreDPI()?100000000:VWEngine.maxRowCount;
        try
        {
            String propValue = NFAProperties.getInstance().getProperty(CstoreUtil.isCstoreDPI()?"CstoreDPIRawSplit":"VectorwiseRawSplit");
            if (propValue != null)
            {
                maxRowCnt = Integer.parseInt(propValue);
            }
        }
        catch (NumberFormatException e)
        {
            e.printStackTrace();
        }
        return maxRowCnt;
    }

    /**
     * Builds an update that sets colName to time only in rows where colName is still -1 for the
     * named lookup table.
     */
    private String getUpdateTableTimeQuery(String tableName, String metaTable, long time, String colName)
    {
        StringBuilder query = new StringBuilder();
        query.append(" update ").append(metaTable).append(" set " + colName + "=").append(time);
        query.append(" where " + colName + "=-1 and ").append("LOOKUP_TABLENAME='").append(tableName + "'");
        return query.toString();
    }

    /**
     * Parameter 1 is the new time value and parameter 2 is the lookup table name.
     */
    private String getUpdateMetaTableTimeQuery(String metaTable, String colName)
    {
        StringBuilder qry = new StringBuilder();
        qry.append(" update ").append(metaTable).append(" set " + colName + "=?");
        qry.append(" where ").append("LOOKUP_TABLENAME=?");

        return qry.toString();
    }

    /**
     * A positional insert with no column list, so the values must follow DPI_MetaTable's column
     * order: time, -1, table name, agent id, type.
     */
    private String getMetaTableInsertQuery(int agtID, String metaTbl, String tblName, long time, String type)
    {
        StringBuilder qry = new StringBuilder();
        qry.append(" insert into ").append(metaTbl);
        qry.append(" values ( ");
        qry.append(time + ",-1,'" + tblName + "'," + agtID + ",'" + type + "')");
        return qry.toString();
    }

    /**
     * Vectorwise DDL for a raw table; the column-store path uses CstoreDPIUtil's own statement.
     */
    private String createDPIQry(String tblName) {
       return "create table " + tblName + " (SRC_ADDR_ID INET NOT NULL ,DST_ADDR_ID INET NOT NULL , " +
                 "PROT_ID INTEGER NOT NULL default '0', SPORT INTEGER NOT NULL default '0', " +
                 "DST_PORT INTEGER NOT NULL default '0', LESS_PORT INTEGER NOT NULL default '0', " +
                 "OCTETS BIGINT NOT NULL default '0', PACKETS INTEGER NOT NULL default '0', " +
                 "FLOW_START_TIME timestamp NOT NULL, FLOW_END_TIME timestamp NOT NULL, " +
                 "AVG_NRT BIGINT NOT NULL default '0', AVG_ART BIGINT NOT NULL default '0'," +
                 "CONNECTIONS INTEGER NOT NULL default '0', " +
                 "HOST_NAME VARCHAR(500) NOT NULL default 'Others', QOS INTEGER NOT NULL default '-1'," +
                 "TTL INTEGER NOT NULL default '-1', SYN_SKIP INTEGER NOT NULL default '-1', " +
                 "CONV_KEY VARCHAR(30) NOT NULL default 'Others') with structure=vectorwise";
    }

    /**
     * Example: agent 3 gives "DPI_Raw_3_" plus a 14-digit yyyyMMddHHmmss stamp in local time, and
     * offline gives "DPI_Raw_offline_" plus the stamp. parseName relies on the agent id being the
     * third "_"-separated part of the online form.
     */
    public String getTableName(long time, boolean isOffline,int agentID)
    {
        String tblName = "DPI_Raw";
        return new StringBuilder(tblName).append(isOffline?String.valueOf("_offline_"):String.valueOf("_"+agentID+"_")).append(getDateFormatString(new Timestamp(time))).toString();
    }
    
    /**
     * Loads every DPI_MetaTable row still open (END_INDEX -1, TYPE 'DPI') into DPIRawDataInfo and
     * locks each of those tables. A bad table name throws, and the catch leaves rawDetailsLoaded
     * false, so run() calls this method again later.
     */
    private void init()
    {
        String sql = null;
        Connection con = null;
        Statement stmt = null;
        ResultSet rs = null;        
        try
        {
            con = CstoreUtil.isCstoreDPI()?RelationalAPI.getInstance().getConnection() : VWEngine.getInstance().getVWConnection();
            stmt = con.createStatement();
            String qry = "select START_INDEX,LOOKUP_TABLENAME from DPI_MetaTable"
                     + " where  END_INDEX=-1 and TYPE='DPI'";
            rs = stmt.executeQuery(qry);
            long ctTime = System.currentTimeMillis();
            while (rs.next())
            {
                String tableName = rs.getString(2);
                int agentID =parseName(tableName);                
                DPIRawDataInfo dpiRaw = new DPIRawDataInfo(agentID, tableName, rs.getLong(1), 10);
                DPIRawDataInfo.addDPIRawDetails(dpiRaw);
                NetFlowUtil.addLock(tableName);                
            }
            // Set even when no open table is found; entries for other agents then come from
            // createRawTable.
            rawDetailsLoaded = true;
        }
        catch (Exception ex)
        {
            nfLogger.severe("Exception DPI :: \n" + sql + " - " + ex.getMessage());
            ex.printStackTrace();
        }
        finally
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
                if (con != null)
                {
                    con.close();
                }
            }
            catch (Exception ex)
            {
                ex.printStackTrace();
            }
        }
    }

    /**
   * Returns date in the String format
   * 
   * @param tt
   *          Takes java.sql.TimeStamp as parameter
   * @return String
   */
  private String getDateFormatString(java.sql.Timestamp tt)
  {
    // A new formatter is made on each call because SimpleDateFormat is not thread-safe, and this
    // method can run on the dumper thread and on callers' threads.
    SimpleDateFormat df = new SimpleDateFormat("yyyyMMddHHmmss");
    return df.format(tt);
  }
  
  /**
   * DPIOfflineMonitoring waits on this for up to 10 seconds between scans that find no files.
   */
  private static final Object LCKOBJOFF = new Object();
  /**
   * Target table for offline loads, set by dpiOfflineCreateTbl; a second call replaces it for
   * every later offline load.
   */
  public static String tblNamOff = null;
  /**
   * Cleared when offline monitoring starts and set by dumpToDB after an offline load, which ends
   * the monitoring loop.
   */
  private static boolean dpiLoadFlag = false;
  /**
   * Folder that DPIOfflineMonitoring scans for offline files to load.
   */
  private final String dpiOffDir = System.getProperty("server.home") 
          + File.separator + "DPI" + File.separator + "TEMPOffline" + File.separator + "DPI" ;
  private final String dpiHttpOffDir = System.getProperty("server.home") 
          + File.separator + "DPI" + File.separator + "TEMPOffline" + File.separator + "http" ;

  private String dropDPIQry(String tblName) {
    return "drop table "+tblName;
  }

  /**
   * Parameter 1 is the lookup table name whose offline meta row is removed.
   */
  private String deleteDPIQry() {
    return "delete from OFFLINEPCAP_MetaTable" +
            " where LOOKUP_TABLENAME=? ";
  }

  /**
   * Insert query for the offline meta table; the file name is bound as the first parameter.
   */
  private String getMetaTableInsertQueryOffline(String metatable, String tblName, long time, String type) {
    StringBuilder qry = new StringBuilder();
    qry.append(" insert into ").append(metatable);
    qry.append(" (FILE_NAME,LOOKUP_TABLENAME,UPLOAD_TIME,TYPE) values ( ");
    qry.append("?,'"+tblName +"',"+time+",'" + type + "')" );
    return qry.toString();
  }
  
  /**
   * Creates the offline table named for the current time, records it in OFFLINEPCAP_MetaTable
   * against the uploaded file name, and locks it. Errors are only printed, so tblNamOff can be set
   * even when the create or the insert failed.
   */
  public void dpiOfflineCreateTbl(String fileName)
  {
    Connection con = null;
    Statement updateSt = null;
    PreparedStatement insertSt = null;
    ResultSet rs = null;
    long ctTime = System.currentTimeMillis();
    try
    {
      con = CstoreUtil.isCstoreDPI() ? RelationalAPI.getInstance().getConnection() : VWEngine.getInstance().getVWConnection();
      updateSt = con.createStatement();
      tblNamOff = getTableName(ctTime, true,agentID);
      
      updateSt.executeUpdate(CstoreUtil.isCstoreDPI() ? CstoreDPIUtil.getInstance().createDPIQry(tblNamOff) : createDPIQry(tblNamOff));
      insertSt = con.prepareStatement(getMetaTableInsertQueryOffline("OFFLINEPCAP_MetaTable", tblNamOff, ctTime, "DPI"));
      insertSt.setString(1, fileName);
      insertSt.executeUpdate();
      NetFlowUtil.addLock(tblNamOff);
    }
    catch (Exception ex)
    {
      ex.printStackTrace();
    }
    finally
    {
      try
      {
        if (rs != null)
        {
          rs.close();
        }

        if (updateSt != null)
        {
          updateSt.close();
        }

        if (insertSt != null)
        {
          insertSt.close();
        }

        if (con != null)
        {
          con.close();
        }
      }
      catch (Exception ex)
      {
        ex.printStackTrace();
      }
    }
  }
  
  /**
   * Runs on the caller's thread and blocks. It resets the load flag, creates the offline table,
   * then scans dpiOffDir every 10 seconds. A scan that finds files loads each one into tblNamOff.
   * It then releases the table lock and records the start and end times for the upload. The loop
   * ends once a load has set dpiLoadFlag, or when DPI is disabled.
   */
  public void DPIOfflineMonitoring(String filename){
    dpiLoadFlag= false;
    dpiOfflineCreateTbl(filename);
    while (!dpiLoadFlag)
    {
      try
      {
        File dpiFile = new File(dpiOffDir);      
        File[] dumpList = dpiFile.listFiles();
        // listFiles returns null when the folder is missing or unreadable; it is treated as empty.
        if (dumpList == null)
        {
          dumpList = new File[0];
        }
          int lstcount = dumpList.length;
          if (lstcount > 0)
          {
              File toDump;
              for (int count = 0; count < lstcount; count++)
              {
                toDump = dumpList[count];
                if (!toDump.isDirectory())
                {
                  dumpToDB(toDump, true,-1);                  
                }
              }   
              NetFlowUtil.removeLock(tblNamOff);
              getStartEndTime(filename);
          }
          else
          {
              synchronized (LCKOBJOFF)
              {
                LCKOBJOFF.wait(10000);
              }
          }
          if (!dpiEnabled)
          {
              synchronized (LCKOBJOFF)
              {
                  if (!dpiEnabled)
                  {
                      break;
                  }
              }
          }
      }
      catch (Exception ex)
      {
          ex.printStackTrace();
      }
    }
  }
  
  /**
   * For each file name, looks up its offline tables, drops each one and removes its
   * OFFLINEPCAP_MetaTable row. It returns false as soon as a lookup gives null, and tables dropped
   * for earlier names stay dropped. Any exception also returns false.
   */
  public boolean deleteAndDrop(String[] fileName)
  {
    Connection con = null;
    PreparedStatement pStmt1= null;
    PreparedStatement pStmt2= null;
    try
    {
      con = CstoreUtil.isCstoreDPI() ? RelationalAPI.getInstance().getConnection() : VWEngine.getInstance().getVWConnection();
      ArrayList tableName = null;
      for(int i=0; i<fileName.length; i++){      
        tableName = DPIQueryGenerator.getInstance().getDPIOfflineTable(fileName[i]);
          if (tableName == null)
            return false;
          for (int j=0; j<tableName.size(); j++) {
          String tabName = (String)tableName.get(j);
          pStmt1 = con.prepareStatement(CstoreUtil.isCstoreDPI() ? CstoreDPIUtil.getInstance().dropDPIQry(tabName) :dropDPIQry(tabName));
          pStmt1.execute();
          pStmt1.close();
          pStmt2 = con.prepareStatement(deleteDPIQry());
          pStmt2.setString(1, tabName);
          pStmt2.executeUpdate();
          pStmt2.close();
          }
      }
      return true;
    }
    catch (Exception ex)
    {
      nfLogger.severe("Exception while dropping table :: \n" + ex.getMessage());
      ex.printStackTrace();
      return false;
    }
    finally
    {
      try
      {
          if (pStmt1 != null)
          {
            pStmt1.close();
          }
          if (pStmt2 != null)
          {
            pStmt2.close();
          }
          if (con != null)
          {
              con.close();
          }
      }
      catch (Exception ex)
      {
        ex.printStackTrace();
      }
    }
  }


  /**
   * Finds Start & End Time and call offlineTimeEntry()
   * @param fileName
   */
  private void getStartEndTime(String fileName){
    String dpiTimeQry = DPIQueryGenerator.getInstance().getDPIOfflineTimeQry(fileName);
    // The row is read as two values, start then end, which getTimeQuery uses in that order.
    Vector dpiTime = DBQueryUtil.getInstance().executeQueryForSingleRow(dpiTimeQry, 2, VWServiceUtil.isVWDB(), null);
    offlineTimeEntry(fileName,dpiTime);
  }

  /**
   * Update Offline table with start and end time
   * @param fileName
   * @param dpiTime
   */
  private void offlineTimeEntry(String fileName,Vector dpiTime){
    Connection con = null;
    PreparedStatement updateSt = null;
    try
    {
      con = CstoreUtil.isCstoreDPI() ? RelationalAPI.getInstance().getConnection() : VWEngine.getInstance().getVWConnection();
      updateSt = con.prepareStatement(getTimeQuery(dpiTime));
      updateSt.setString(1, fileName);
      updateSt.executeUpdate();
    }
    catch (Exception ex)
    {
      ex.printStackTrace();
    }
    finally
    {
      try
      {
        if (updateSt != null)
        {
          updateSt.close();
        }

        if (con != null)
        {
          con.close();
        }
      }
      catch (Exception ex)
      {
        ex.printStackTrace();
      }
    }
  }

  /**
   * Query to update Start and End time in offline files; the file name is bound as the only parameter
   * @param dpiTime
   * @return
   */
  private String getTimeQuery(Vector dpiTime){
    StringBuilder qry = new StringBuilder();
    // Both time values are written into quoted SQL literals from their string form; only the file
    // name is bound.
    qry.append(" update OFFLINEPCAP_METATABLE set START_TIME = '"+dpiTime.get(0));
    qry.append("', END_TIME = '"+dpiTime.get(1));
    qry.append("' where FILE_NAME = ?");
    return qry.toString();
  }

  /**
   * Returns the first column of the first row, 0 when the query returns no rows, and -1 when it
   * fails.
   */
  private long executeUnqKeyQry(String qry)
  {
      String sql = null;
      Connection con = null;
      PreparedStatement stmt = null;
      ResultSet rs = null;
      try
      {
          con = CstoreUtil.isCstoreDPI() ? RelationalAPI.getInstance().getConnection() : VWEngine.getInstance().getVWConnection();
          stmt = con.prepareStatement(qry);
          rs = stmt.executeQuery();
          if (rs.next())
          {
              return rs.getLong(1);
          }
      }
      catch (Exception ex)
      {
          nfLogger.severe("Exception while getDPIUnqKey :: \n" + sql + " - " + ex.getMessage());
          ex.printStackTrace();
          return -1;
      }
      finally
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
              if (con != null)
              {
                  con.close();
              }
          }
          catch (Exception ex)
          {
              ex.printStackTrace();
          }
      }
      return 0;
  }

    
    /**
     * Creates a table named for the current time and registers it in DPI_MetaTable. It then either
     * adds a new in-memory entry or resets the existing one, with the counter at 0 in both cases.
     * If no dumper thread is recorded, it enables DPI, which starts one, so creating an agent's
     * first table also starts processing.
     */
    public void createRawTable(int agentID)
    {
        String sql = null;
        Connection con = null;
        Statement stmt = null;
        ResultSet rs = null;
        long ctTime = System.currentTimeMillis();
        try
        {
            con = CstoreUtil.isCstoreDPI() ? RelationalAPI.getInstance().getConnection() : VWEngine.getInstance().getVWConnection();
            stmt = con.createStatement();
            String newTbl = getTableName(ctTime, false,agentID);
            stmt.executeUpdate(CstoreUtil.isCstoreDPI() ? CstoreDPIUtil.getInstance().createDPIQry(newTbl) : createDPIQry(newTbl));
            stmt.executeUpdate(getMetaTableInsertQuery(agentID, "DPI_MetaTable", newTbl, ctTime, "DPI"));
            if (DPIRawDataInfo.getDPIRawDetails(agentID) == null)
            {
                DPIRawDataInfo dpiRaw = new DPIRawDataInfo(agentID, newTbl, ctTime, 0);
                DPIRawDataInfo.addDPIRawDetails(dpiRaw);
            }
            else{
                DPIRawDataInfo.getDPIRawDetails(agentID).setTableName(newTbl);
                DPIRawDataInfo.getDPIRawDetails(agentID).setStartTime(ctTime);
                DPIRawDataInfo.getDPIRawDetails(agentID).setRowCount(0);
            }
            nfLogger.info("table name   " + newTbl + " startTime" + ctTime );
            if(runningTrd == null)
            {
            setDPIDisableEnable(true);
}
        }
        catch (Exception ex)
        {
            ex.printStackTrace();
        }
        finally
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
                if (con != null)
                {
                    con.close();
                }
            }
            catch (Exception ex)
            {
                ex.printStackTrace();
            }
        }
        
    }
    
    /**
     * Example: "DPI_Raw_3_<stamp>" splits into DPI, Raw, 3 and the stamp, giving 3. A name with
     * fewer than three parts, or a non-numeric third part, throws.
     */
    private int parseName (String name)
    {
        String[] s = name.split("_");
        nfLogger.info("name   " + name + " agentID=" +s[2]);
        return Integer.parseInt(s[2]);
    }
    
    /**
     * Returns the full paths of the plain files in DPI_DIR, skipping subfolders, or null when the
     * folder does not exist. An existing empty folder gives an empty list, which run() treats as a
     * reason to wait.
     */
    private ArrayList<String> getDPIRawFiles()
    {
      File folder = new File(DPI_DIR);
      ArrayList<String>  fileList = new ArrayList<String>();
      if (folder.exists())
      { 
         File[] listOfFiles = folder.listFiles();
        for(int i=0; i< listOfFiles.length; i++){
        if (listOfFiles[i].isFile()){
          nfLogger.info("Files to Dump - "+listOfFiles[i].getName());
          fileList.add(listOfFiles[i].toString());
        }    
       }         
       return fileList;
      }
      return null;
    }
}
