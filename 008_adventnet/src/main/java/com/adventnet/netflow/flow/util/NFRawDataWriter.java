package com.adventnet.netflow.flow.util;

import com.adventnet.db.api.RelationalAPI;
import com.adventnet.nba.util.NbaUtil;
import com.adventnet.netflow.flow.collector.VWServiceUtil;
import com.adventnet.netflow.meta.NFColumnDef;
import com.adventnet.netflow.meta.NFMetaTable;
import com.adventnet.netflow.meta.NFTableDef;
import com.adventnet.netflow.meta.NFTableQueryInfo;
import com.adventnet.netflow.utils.Util;
import com.adventnet.netflow.vectorwise.VWEngine;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Statement;
import java.sql.Timestamp;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Properties;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;
import java.util.logging.Logger;

/**
 * This class creates raw data tables if the raw dumper feature is turned on. It
 * dumps the collected data files into the database and maintains a lookup
 * (meta) table of the created raw tables.
 */

public class NFRawDataWriter implements NFDataWriter
{

    private static Logger nfLogger = Logger.getLogger("com.adventnet.netflow");
    private static boolean isWinAuthType = "true".equals(System.getProperty("isWinAuthType", "false"));
    private static String serverName = "";//No Language
    private static String userName = "";//No Language
    private static String password = "";//No Language
    private static String instanceName = "";//No Language
    private static String dbType = "";//No Language
    private static String cmdToExec = "cmd  /c ";//No Language
    private static VWEngine vwEngine = null;
    private static String tmpFileLoc = "";

    static
    {
        dbType = System.getProperty("dbType");
        serverName = System.getProperty("SERVERNAME");
        userName = System.getProperty("USER");//No Language
        password = System.getProperty("PASSWORD");
        instanceName = System.getProperty("instanceName");
        // instanceName is appended as-is with no separator. An unset property appends the text
        // "null".
        serverName = serverName + instanceName;
        // An empty password keeps the bcp command and its log mask free of the text "null".
        if (password == null) {
            password = "";
        }
        String osName = System.getProperty("os.name");
        // os.name must be set. Windows 95 and 98 use command.com, and every other system prefixes
        // cmd /c.
        if(osName.indexOf("95")>=0 || osName.indexOf("98")>=0){//No Language
            cmdToExec = "command.com /c ";//No Language
        }
        vwEngine = VWEngine.getInstance();
        // Ends with a separator so file names can be appended directly. initTempFile builds the
        // same directory from server.home itself.
        tmpFileLoc = System.getProperty("server.home") + File.separator + "tmp" + File.separator;//No Language
    }

    private Hashtable routerMap = null;
    private boolean createNewTbl = Boolean.FALSE;
    private boolean hasTables = Boolean.FALSE;
    private long prevSplitTime = 0L;
    private boolean newDevices = Boolean.FALSE;
    private boolean split = Boolean.FALSE;
    /**
     * Row limit for splitting, cached after its first read. 0 means not yet read.
     */
    private int maxcount = 0;
    private NFDumperTask dumper = null;
    private NFMetaTable nfmetTbl = null;
    private String routerIP = null;
    private String currFileName = null;
    private String currTblName = null;
    private long lastLoadTime = 0L;
    private int fileCount = 0;
    private FileWriter fWriter = null;
    private PrintWriter pWriter = null;
    private NFTableDef tblDef = null;
    /**
     * Guards pWriter, fWriter, currFileName and isDataAvl between save or writeToFile and
     * closeTempFileWriters.
     */
    Object syncObj = new Object();
    private SimpleDateFormat df = null;
    private int flowCount = 0;
    private boolean isDataAvl = Boolean.FALSE;
    /**
     * In the meta table, -1 in this column marks a table that is still being filled.
     */
    private static final String END_INDEX = "END_INDEX";
    private final Lock writerLock = new ReentrantLock();
    private RawDataLoader rawDataLoader = new RawDataLoader("RawDataLoader");

    /**
     * This parameterless constructor creates an instance of NFRawDataWriter and
     * used just to create other instances.
     */

    public NFRawDataWriter()
    {
        prevSplitTime = System.currentTimeMillis();
        if (routerMap == null) {
            routerMap = new Hashtable();
        }
    }

    /**
     * This method is used to get a new Instance of NFRawDataWriter.
     * Returns new instance if there is no instance for the particular router if not
     * returns the preexisting one.
     *
     * @param rIP the IP of the router
     * @param tblDef the table definition
     *
     * @return NFDataWriter the NFDataWriter associated with specified router
     */
    public synchronized NFDataWriter newWriterInstance(String rIP, NFTableDef tblDef)
    {
        NFDataWriter nfw = (NFDataWriter) routerMap.get(rIP);
        if (nfw == null) {
            routerMap.put(rIP, new NFRawDataWriter(rIP, tblDef));
            nfw = (NFDataWriter) routerMap.get(rIP);
        }
        else
        {
            ((NFRawDataWriter) nfw).initTempFile(rIP);
        }
        return nfw;
    }

    /**
     * This method is used to get a new Instance of NFRawDataWriter.
     * Returns new instance if there is no instance for the particular router if not
     * returns the preexisting one.
     *
     * @param routerIP the IP of the router
     * @param tblDef the table definition
     * @param isInit the file status
     *
     * @return NFDataWriter the NFDataWriter associated with specified router
     */
    public synchronized NFDataWriter newWriterInstance(String routerIP, NFTableDef tblDef, boolean isInit)
    {
        NFDataWriter nfw = (NFDataWriter) routerMap.get(routerIP);
        if (nfw == null) {
            routerMap.put(routerIP, new NFRawDataWriter(routerIP, tblDef, isInit));
            nfw = (NFDataWriter) routerMap.get(routerIP);
        }
        else if (isInit) {
            ((NFRawDataWriter) nfw).initTempFile(routerIP);
        }
        return nfw;
    }

    /**
     * This method is to get the instance saved in the hashtable for the
     * specified router.
     *
     * @param rIP router IP
     * @return NFDataWriter
     */
    public NFDataWriter getWriterInstance(String rIP)
    {
        return (NFDataWriter) routerMap.get(rIP);
    }

    /**
     * This method is to get the list of the routers in which the writer is created.
     *
     * @return hashtable with router writer objects
     */
    public Hashtable getRouterList()
    {
        return routerMap;
    }

    /**
     * This method is to drop the writers of the given routers, closing and deleting their temp files.
     * @param ripList the IPs of the routers
     */
    public void removeRIPFromRawInstance(ArrayList ripList)
    {
        for (int i = 0; i < ripList.size(); i++) {
            NFRawDataWriter nfw = (NFRawDataWriter) routerMap.remove(ripList.get(i));
            if (nfw != null && nfw.getTempFileName() != null) {
                nfw.closeFlowWriters();
                new File(tmpFileLoc + nfw.getTempFileName()).delete();
            }
        }
    }

    /**
     * This method is to forget the data written to the routers' temp files so far, so the next dump
     * loads none of it.
     */
    public void clearRawDumpQueue()
    {
        for (Enumeration e = routerMap.elements(); e.hasMoreElements();) {
            NFRawDataWriter nfw = (NFRawDataWriter) e.nextElement();
            synchronized (nfw.syncObj) {
                nfw.isDataAvl = Boolean.FALSE;
            }
        }
    }

    public void setRawDataLoader(RawDataLoader rawDL)
    {
        rawDataLoader = rawDL;
    }

    public RawDataLoader getRawDataLoader()
    {
        return rawDataLoader;
    }

    public Lock getNFDataWriterLock()
    {
        return writerLock;
    }

    /**
     * This method is to read the split row count again at the next split check.
     */
    public void resetRawSplitRowCount()
    {
        maxcount = 0;
    }

    /**
     * The raw writer has no wireless controller writer to set.
     */
    public void setWLCwriter()
    {
    }

    /**
     * This method is to set the NetFlowDumper object.
     *
     * @param dumper NFDumperTask to Set
     */
    public void setDumper(NFDumperTask dumper)
    {
        this.dumper = dumper;
    }

    /**
     * This method is to get the NetFlowDumper object.
     * @return NFDumperTask object
     */
    public NFDumperTask getDumper()
    {
        return dumper;
    }

    /**
     * This method is to check if new devices are added.
     *
     * @return boolean value
     */
    public boolean hasNewDevices()
    {
        return newDevices;
    }
    /**
     * This method is to set whether new devices are added.
     *@param isNew the boolean value
     *
     */
    public void setNewDevices(boolean isNew)
    {
        newDevices = isNew;
    }

    /**
     * This method is to get the previous split time in which the table is created.
     *@return long the time
     */
    public long getPrevSplitTime()
    {
        return prevSplitTime;
    }

    /**
     * This method is to set the previous split time in which the table is created
     * @param time
     */
    public void setPrevSplitTime(long time)
    {
        prevSplitTime = time;
    }

    /**
     * This method is to set the NFMetaTable
     * @param nfmetTbl
     */
    public void setNFMetaTable(NFMetaTable nfmetTbl)
    {
        this.nfmetTbl = nfmetTbl;
    }

    /**
     * This method is to get the NFMetaTable
     * @return NFMetaTable
     */
    public NFMetaTable getNFMetaTable()
    {
        return nfmetTbl;
    }

    /**
     * This method is to return true false of the time of last split
     * @return true if it is spliting
     */
    public boolean isSplit()
    {
        return split;
    }

    /**
     * This method is to return true false of if it has to check the split
     * @return true if it has to split check
     */
    public boolean hasSplitCheck()
    {
        return getNFMetaTable().isSplit();
    }

    /**
     * This method is to return true false if it has tables in the DB
     * @return boolean true if it has tables
     */
    public boolean hasTables()
    {
        return hasTables;
    }

    /**
     * This method is to re create the temp file for all the routers
     */
    public void reInitTempFiles()
    {
        String rIP = null;
        for (Enumeration  e = routerMap.keys(); e.hasMoreElements();)
        {
            try
            {
                rIP = (String) e.nextElement();
                NFRawDataWriter nfw = (NFRawDataWriter) routerMap.get(rIP);
                if (nfw == null) {
                    continue;
                }
                String fname = nfw.getTempFileName();
                if (fname == null) {
                    continue;
                }
                File tmpFile = new File(tmpFileLoc + fname);
                if (tmpFile.exists())
                {
                    // The writer is rotated only when its file existed.
                    nfw.closeTempFileWriters(rIP);
                    tmpFile.delete();
                }
            }
            catch (Exception ex)
            {
                ex.printStackTrace();
            }
        }
    }

    /**
     * This method is to delete the temp file of all the routers
     */
    public void deleteTempFiles()
    {
        try {
            File tmpFile = null;
            for (Enumeration  e = routerMap.elements();e.hasMoreElements(); ) {
                NFRawDataWriter nfw = (NFRawDataWriter) e.nextElement();
                if (nfw == null) {
                    continue;
                }
                // Writers are closed here but not replaced.
                nfw.closeFlowWriters();
                tmpFile = new File(tmpFileLoc + nfw.getTempFileName());
                if (tmpFile.exists()){
                    tmpFile.delete();
                    tmpFile = null;
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * This method is to return true false if the writer is RAW Meta Table
     * @return true if rawmetatable
     */
    public boolean isRawMetaTable(){
        return getDumper().getTask() == 0;
    }
    
    private boolean isUpdateDB(){
        // The raw meta task always updates. Other tasks update only once at least one writer is
        // registered.
        return isRawMetaTable() ? Boolean.TRUE : (routerMap.size()>0);
    }

    /**
     * This method is to update the DB
     */
    public void updateDB()
    {
        if (isUpdateDB()) {
            updateAndCreateNew();
            if (NetFlowUtil.storeRawCheck) {
                nfLogger.fine("Raw Dumper Invokded Thread :" + getNFMetaTable().getName());//No I18N
                dumptoDB();
            }
        }
    }

    /**
     * This method is to close the current tables in the meta table and create new tables for the routers.
     */
    private void updateAndCreateNew()
    {
        Connection con = null;
        Statement stmt = null;
        ResultSet rs = null;
        String tblName = null;
        String sql = null;
        long time = System.currentTimeMillis();
        try
        {
            RelationalAPI rapi = RelationalAPI.getInstance();
            if (VWServiceUtil.isVWDB())
            {
                con =  VWEngine.getInstance().getVWConnection();
            }
            else
            {
                con = rapi.getConnection();
            }

            stmt = con.createStatement();
            if (NetFlowUtil.storeRawCheck && !hasTables()) {
                // 180000 ms is 3 minutes. When no table is known yet, every row still open
                // (END_INDEX=-1) is closed at a time 3 minutes in the past.
                time = time - 180000L;
                nfLogger.finest("Time to create new table for all routers:");//No I18N
                String upateMetaTblqry = getUpdateMetaTableTimeQuery(time,getNFMetaTable().getMetaTableName(),END_INDEX);
                int rows = stmt.executeUpdate(upateMetaTblqry);
                if (rows != 0) {
                    nfLogger.finest("Update was successful. Query:" + upateMetaTblqry);//No I18N
                }
            }
            Hashtable routerHash = NetFlowUtil.getInstance().getRouterHash();
            // createNewTbl is set only in the rotation block while raw storage is off. This block
            // therefore runs once after storage is turned back on and creates a table for every
            // router that has loaded data.
            if(NetFlowUtil.storeRawCheck && createNewTbl) {
                nfLogger.fine("looping thru routers");
                NFRawDataWriter nfw = null;

                prevSplitTime = System.currentTimeMillis();
                for (Enumeration e = routerHash.keys(); e.hasMoreElements();) {
                    String routIP = (String) e.nextElement();
                    nfw = (NFRawDataWriter) getWriterInstance(routIP);

                    if (nfw == null || nfw.getLastLoadTime() == 0) {
                        continue;
                    }
                    Router rout = (Router) routerHash.get(routIP);
                    Integer rID = new Integer(rout.id);
                    tblName = nfw.getTableName(rID, time);
                    String newTblQuery = nfw.getCreateTableQuery(tblName);
                    nfLogger.info(" New Table Create Query 2:" + newTblQuery);
                    if (newTblQuery != null) {
                        int rows = stmt.executeUpdate(newTblQuery);
                        // executeUpdate returns 0 for DDL such as CREATE TABLE, and that 0 is
                        // taken as success before the meta row is written.
                        if (rows == 0) {
                            nfLogger.finest(" New Table Name 2:" + tblName);
                            String updatemetaQry = getMetaTableInsertQuery(rID, tblName, time);
                            stmt.executeUpdate(updatemetaQry);
                            nfw.setCurrTableName(tblName);
                            hasTables = Boolean.TRUE;
                            nfLogger.finest("Inserted new table name entry into Metatable 2");
                        }
                    }
                }
                createNewTbl = Boolean.FALSE;
            }

            time = System.currentTimeMillis();
            // Time-based rotation happens every 30 minutes (1800000 ms) and only on non-Vectorwise
            // databases, where Vectorwise relies on the row-count split in splitTable. The block
            // also runs on every call while raw storage is off, closing the open meta rows and
            // arming createNewTbl.
            if ((VWServiceUtil.isVWDB()==false && (1800000L+prevSplitTime) <= time) || (NetFlowUtil.storeRawCheck==false)) { // every 30 minutes

                if (!(NetFlowUtil.storeRawCheck)) {
                    createNewTbl = Boolean.TRUE;
                }
                prevSplitTime = System.currentTimeMillis();
                NFRawDataWriter nfw = null;
                String metaTblName = getNFMetaTable().getMetaTableName();
                for (Enumeration e = routerHash.keys(); e.hasMoreElements();) {
                    String routIP = (String) e.nextElement();
                    nfw = (NFRawDataWriter) getWriterInstance(routIP);
                    if (nfw == null) {
                        continue;
                    }
                    Router rout = (Router) routerHash.get(routIP);
                    Integer rID = new Integer(rout.id);
                    // time is reused per router as that router's last load time. The open meta row
                    // is closed at that time, and the new table name encodes the same time.
                    time = nfw.getLastLoadTime();//LastLoadtime is set only when datas are added
                    if (time == 0) {
                        continue;
                    }
                    String currtablename = nfw.getCurrTableName();
                    String sqlQuery = getUpdateTableTimeQuery(currtablename, metaTblName, time,END_INDEX);
                    int rows = stmt.executeUpdate(sqlQuery);
                    if (rows != 0) {
                        nfLogger.finest("Update was successful 3" + sqlQuery);//No I18N
                    }
                    if (hasSplitCheck()) {
                        split = Boolean.FALSE;
                    }
                    if (NetFlowUtil.storeRawCheck) {
                        tblName = nfw.getTableName(rID, time);
                        String newTblQuery = nfw.getCreateTableQuery(tblName);
                        nfLogger.info(" New Table Create Query 3:" + newTblQuery);
                        if (newTblQuery != null) {
                            int created = stmt.executeUpdate(newTblQuery);
                            if (created == 0) {
                                nfLogger.finest(" New Table Name 3:" + tblName);
                                String updatemetaQry = getMetaTableInsertQuery(rID, tblName, time);
                                nfLogger.finest("Inserted new table name entry into Metatable 3:"+ metaTblName);

                                stmt.executeUpdate(updatemetaQry);
                                nfw.setCurrTableName(tblName);
                                hasTables = Boolean.TRUE;
                            }
                        }
                    }
                }
            }
            if (NetFlowUtil.storeRawCheck && (newDevices || !hasTables()))
            {
                NFRawDataWriter nfw = null;
                for (Enumeration  e = routerHash.keys(); e.hasMoreElements();)
                {
                    String routIP = (String) e.nextElement();
                    Router rout = (Router) routerHash.get(routIP);
                    if (rout == null) {
                        continue;
                    }
                    nfw = (NFRawDataWriter) getWriterInstance(routIP);
                    if (nfw == null) {
                        // On this path a writer is created only for the raw meta table and only
                        // before any table exists. It is created without a temp file.
                        if (isRawMetaTable() && !hasTables()) {
                            nfw = getTableWriterInstance(routIP);
                            nfLogger.info(" Writer for " + routIP + " Added successfully.");
                        }
                    }
                    if (nfw != null && nfw.getCurrTableName() == null) {
                        // For routers added while running, the new table's start time is set 3
                        // minutes back.
                        time = newDevices ? (System.currentTimeMillis() - 180000L) : System.currentTimeMillis();
                        Integer rID = new Integer(rout.id);
                        nfLogger.info("NF RawDump- routerID got=" + rID);
                        tblName = nfw.getTableName(rID, time);
                        String newTblQuery = nfw.getCreateTableQuery(tblName);
                        nfLogger.info(" Create New Table Query 4=" + newTblQuery);
                        if (newTblQuery != null)
                        {
                            int rows = stmt.executeUpdate(newTblQuery);
                            if (rows == 0)
                            {
                                nfLogger.finest(" Create New Table 4=" + tblName);
                                String updatemetaQry = getMetaTableInsertQuery(rID, tblName, time);
                                stmt.executeUpdate(updatemetaQry);
                                nfw.setCurrTableName(tblName);
                                hasTables = Boolean.TRUE;
                                nfLogger.finest("Inserted new table name entry into Metatable 4");
                            }
                        }
                    }
                }
                // Cleared even if creation failed for some router. dumptoDB sets it again when it
                // meets a writer without a table.
                newDevices = Boolean.FALSE;
            }
        }
        catch (Exception  ex)
        {
            nfLogger.severe("Exception while splitting table :: \n" + sql + " - " + ex.getMessage());//No I18N
            ex.printStackTrace();
        }
        finally
        {
            try
            {
                if (rs != null) {
                    rs.close();
                }
                if (stmt != null) {
                    stmt.close();
                }
                if (con != null) {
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
     *This method is to return the NFRawDataWriter Instance and to add to the existing hashTable
     *@param rIP
     *@return NFRawDataWriter
     */
    public NFRawDataWriter getTableWriterInstance(String rIP)
    {
        int flowtype = NetFlowUtil.getRouterFlowType(rIP);
        NFTableDef prevtbl = NFTableQueryInfo.getInstance().getRouterNFTable(flowtype);
        // The table definition comes from the router's flow type. No temp file is opened for the
        // writer.
        return (NFRawDataWriter) newWriterInstance(rIP,prevtbl,Boolean.FALSE);
    }

    /**
     *This method is to initialise the Writer instance with MetaTable
     */
    public void initWriterInstance()
    {
        Hashtable routerHash = NetFlowUtil.getInstance().getRouterHash();
        nfLogger.finest(" Writer MetaTable Initialise starts Here");
        for (Enumeration  e = routerHash.keys(); e.hasMoreElements();)
        {
            String rIP = (String) e.nextElement();
            Router rout = (Router) routerHash.get(rIP);
            if (rout == null) {
                continue;
            }
            NFRawDataWriter nfw = (NFRawDataWriter) getWriterInstance(rIP);
            if (nfw == null)
            {
                nfw = getTableWriterInstance(rIP);
                nfLogger.finest(" Writer Initialise for Router:"+rIP);
            }

        }

    }

    /**
     *This method is to return the LookUpTAble for a particular router id
     *@param rID router id
     *
     *@return String
     */
    public String getLookupTableQuery(int rID)
    {
        StringBuilder qry = new StringBuilder();
        qry.append(" select LOOKUP_TABLENAME from ").append(getNFMetaTable().getMetaTableName());
        // Returns every lookup table of the device, whether open or closed.
        qry.append(" where DEVICE_ID=").append(rID);
        return qry.toString();
    }

    /**
     *This method is to drop the tables of a router and create a new one
     *@param rIP the Ip address of the Router
     *@param tblDef the table definition
     *@return true if the new table is created
     */
    public boolean dropAndCreateTable(String rIP,NFTableDef tblDef)
    {
        Connection con = null;
        Connection defcon = null;
        Statement stmt = null;
        Statement stmt1 = null;
        PreparedStatement defstmt  = null;
        ResultSet rs = null;
        boolean isupdated = Boolean.FALSE;
        try
        {
            RelationalAPI rapi = RelationalAPI.getInstance();
            if(VWServiceUtil.isVWDB())
            {
                con = VWEngine.getInstance().getVWConnection(); 
            }
            else
            {
                con = rapi.getConnection();
            }
            defcon = rapi.getConnection();
            stmt = con.createStatement();
            stmt1 = con.createStatement();
            // The router ID always comes from the default connection, even on Vectorwise, because
            // NetFlow_Router is read there.
            defstmt = defcon.prepareStatement("select ROUTER_ID from NetFlow_Router where ROUTER_IP= ?");//No I18N
            defstmt.setString(1, rIP);
            rs = defstmt.executeQuery();
            int rID = 0;
            boolean isTablePresent = Boolean.FALSE;
            // Only on PostgreSQL is CASCADE added, so dependent objects are dropped with the
            // table.
            String drpstr = "postgres".equalsIgnoreCase(System.getProperty("dbType")) ? " cascade" : "";
            if(rs.next())
            {
                rID = rs.getInt(1);
                // stmt and stmt1 are separate because executing another statement on stmt would
                // close the lookup ResultSet being iterated.
                rs.close();
                rs = stmt.executeQuery(getLookupTableQuery(rID));
                while(rs.next())
                {
                    String tableName = rs.getString("LOOKUP_TABLENAME");//No I18N
                    stmt1.executeUpdate(" drop table "+tableName+ drpstr);
                    isTablePresent = Boolean.TRUE;
                }
                // Removes every meta row of the device, both open and closed, after its tables are
                // dropped.
                stmt.executeUpdate("delete from "+ getNFMetaTable().getMetaTableName()+" where DEVICE_ID="+rID);
            }
            // A replacement table is created only when an old one was dropped and this registry
            // already has tables. The router's pending temp file is discarded and a fresh file is
            // opened, and the new table starts 3 minutes in the past.
            if(isTablePresent && hasTables())
            {
                NFRawDataWriter nfw = (NFRawDataWriter) getWriterInstance(rIP);
                if(nfw != null)
                {
                    nfw.setNFTable(tblDef);
                    nfw.deleteRouterTempFiles(rIP);
                    long time = System.currentTimeMillis() - 180000L;
                    String tblName = nfw.getTableName(rID,time);
                    String newTblQuery = nfw.getCreateTableQuery(tblName);
                    if (newTblQuery != null)
                    {
                        int rows = stmt.executeUpdate(newTblQuery);
                        if (rows == 0)
                        {
                            // The meta table here comes from the new table definition, not from
                            // getNFMetaTable.
                            String updatemetaQry = nfw.getMetaTableInsertQuery(new Integer(rID),tblDef.getNFMetaTable(),tblName, time);
                            stmt.executeUpdate(updatemetaQry);
                            nfw.setCurrTableName(tblName);
                              isupdated = Boolean.TRUE;
                        }
                    }
                }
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
                if (rs != null) {
                    rs.close();
                }
                if (stmt != null) {
                    stmt.close();
                }
                if (stmt1 != null) {
                    stmt1.close();
                }
                if (defstmt != null) {
                    defstmt.close();
                }
                if (con != null) {
                    con.close();
                }
                if (defcon != null) {
                    defcon.close();
                }
            }
            catch (Exception  ex)
            {
                ex.printStackTrace();
            }
        }
           return isupdated;
    }

    /**
     *This method is to load the flow data files of the routers into the DB
     */
    private void dumptoDB()
    {

        Connection con = null;
        Statement stmt = null;
        ResultSet rs = null;
        String sql = null;
        String tblName = null;
        File tmpFile = null;
        try
        {
            RelationalAPI rapi = RelationalAPI.getInstance();
            if(VWServiceUtil.isVWDB())
            {
                con = VWEngine.getInstance().getVWConnection(); 
            }
            else
            {
                con = rapi.getConnection();
            }
            stmt = con.createStatement();

            NFRawDataWriter writer = null;
            Hashtable routerList = getRouterList();
            for (Enumeration e = routerList.keys(); e.hasMoreElements();)
            {
                String routIP = (String) e.nextElement();
                writer = (NFRawDataWriter) getWriterInstance(routIP);
                if (writer == null) {
                    continue;
                }
                tblName = writer.getCurrTableName();
                if (tblName == null)
                {
                    // A writer without a current table has its file left in place, and the flag
                    // makes the next updateAndCreateNew create a table for it.
                    newDevices = Boolean.TRUE;
                    continue;
                }
                String file = writer.getTempFileName();
                if (file == null) {
                    continue;
                }
                
                try {
                   tmpFile = new File(tmpFileLoc + file);
                   if (tmpFile.exists() && writer.isDataAvl)
                   {
                       String filePath = tmpFile.getCanonicalPath();
                       // Backslashes become forward slashes before the path is embedded in the
                       // quoted literal of the COPY or LOAD DATA statement.
                       filePath = filePath.replace('\\','/');
                       // A nonzero lastLoadTime marks a router whose data has been loaded.
                       // updateAndCreateNew skips routers whose value is still 0, and uses this
                       // value as the close time of the old table and the start time of the new
                       // one.
                       writer.setLastLoadTime(System.currentTimeMillis());
                       // Closing here flushes the file that is about to be loaded. It also opens
                       // the alternate file under syncObj, so save calls made during the load go
                       // to the other name.
                       writer.closeTempFileWriters(routIP);                             
                       if(VWServiceUtil.isVWDB())
                       {
                           vwEngine.executeVWLoad(tmpFile,tblName,routIP);
                       }
                       else if (dbType.equals("postgres"))//No I18N
                       {
                            // Indexes are dropped before COPY and rebuilt after it. The drop uses
                            // IF EXISTS, so it also succeeds on a new table that has no indexes
                            // yet.
                            stmt.executeUpdate(writer.getDropIndexQryPSQL(tblName, routIP));
                            sql = "copy  " + tblName + " from '" + filePath + "' with delimiter ',' ";//No I18N
                            nfLogger.finest("rawtbl query=" + sql);
                            int loaded = stmt.executeUpdate(sql);
                            stmt.executeUpdate(writer.getCreateIndexQryPSQL(tblName));
                            nfLogger.finest(" Loaded to tbl " + tblName + "-flows-" + loaded);//No I18N
                       }
                       else if (dbType.equals("mysql"))//No I18N
                       {
                           String ipV6Col = "";
                           if (NetFlowUtil.isIPV6Routers(routIP)){
                              ipV6Col = writer.getNFTableDef().getMySqlInsertColumns();
                           }
                           if(!NetFlowUtil.externalDBServer){
                               sql="load data concurrent infile '" + filePath + "' into table " + tblName + " fields terminated by ',' "+ipV6Col.toString();//No I18N
                           }
                           else{
                              sql="load data concurrent local infile '" + filePath + "' into table " + tblName + " fields terminated by ',' "+ipV6Col.toString();//No I18N
                           }
                           nfLogger.finest("updateDB rawtbl query=" + sql);
                           int loaded = stmt.executeUpdate(sql);
                           nfLogger.finest(" Loaded to tbl " + tblName + "-flows-" + loaded);//No I18N
                       }
                       else{
                           loadMSSqlTable(filePath, tblName, ",", "\\n", null, getNFMetaTable().getErrLogFile());//No I18N
                       }
                       if (hasSplitCheck() && split)//No I18N
                       {
                          Hashtable rHash = NetFlowUtil.getInstance().getRouterHash();
                          Router rout = (Router)rHash.get(routIP);
                          Integer rID = new Integer(rout.id);
                                          splitTable(tblName, rID, routIP, writer, stmt);
                       }                    
                   }
                   else
                   {
                       synchronized (writer.syncObj) {
                           if (tmpFile.exists() && !writer.isDataAvl) {
                               writer.closeTempFileWriters(routIP);
                           }
                       }
                       continue;
                   }
                }
                catch (Exception intEx) {
                    intEx.printStackTrace();
                }
                finally {
                    try {
                        // Runs for the continue at the else branch and after a failed load as
                        // well. A file that was rotated away is deleted whether or not its rows
                        // reached the table, and the file still open for writing is kept.
                        boolean del = !file.equals(writer.getTempFileName()) && tmpFile.delete();
                        nfLogger.severe("NFRawData Writer Deletion of flow log file :" + tmpFile + "::" + del);//No I18N
                        tmpFile = null;
                    }
                    catch (Exception  intEx) {
                        intEx.printStackTrace();
                    }
                }
                // Skipped by the continue paths before the try. updateAndCreateNew clears split on
                // each time-based rotation when the meta table has split checking, so the
                // row-count check in the loop is off until this point sets it again.
                split = Boolean.TRUE;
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
                if (rs != null) {
                    rs.close();
                }
                if (stmt != null) {
                    stmt.close();
                }
                if (con != null) {
                    con.close();
                }
            }
            catch (Exception ex)
            {
                ex.printStackTrace();
            }
        }
    }
    
    private boolean loadMSSqlTable(String filePath,String tableName,String fieldTerm,String rowTerm,String fmtFile,String errorLog){
        Process p = null;
        int pexitVal = -1;
        try{
        String cmdToEx = getMSSqlCmdToExec(filePath,tableName,fieldTerm,rowTerm,fmtFile,errorLog);
        // The password is masked in the log text only. The command that is executed still contains
        // it.
        nfLogger.finer("MSSQL Raw Dump BCP Command to Exectue : "+cmdToEx.replace(" -P " + password, " -P ****"));
        p = Runtime.getRuntime().exec(cmdToEx);
        // Both output streams are drained on their own threads so bcp cannot block on a full pipe
        // while waitFor is waiting.
        printProcess(p.getErrorStream());
        printProcess(p.getInputStream());
        // The exit value is not examined, so true is returned whenever bcp runs to completion,
        // whatever its result.
        pexitVal = p.waitFor();
        }catch(Exception e){
            e.printStackTrace();
            return Boolean.FALSE;
        }
       return Boolean.TRUE;
    }
    
    public void printProcess(final InputStream inpStr){
        new Thread(){
            public void run(){
                BufferedReader br = null;
                try{
                if(inpStr!=null){
                    br = new BufferedReader( new InputStreamReader(inpStr));
                    String line = null;
                    while ((line = br.readLine()) != null){
                        nfLogger.finer(line);
                    }
                }
                }catch(Exception e){
                    e.printStackTrace();
                }finally{
                    try{
                        if(br!=null) br.close();
                    }catch(Exception exc){
                        exc.printStackTrace();
                    }
                }
            }
        }.start();
    }
    
    private String getMSSqlCmdToExec(String filePath,String tableName,String fieldTerm,String rowTerm,String fmtfile,String errorLog){
        StringBuilder query = new StringBuilder();
        // bin and logs are resolved relative to the process working directory. Example without
        // Windows authentication: cmd  /c ..\bin\bcp.exe DB.dbo.T in "path" -S server -U user -P
        // pw -c -t , -r \n.
        query.append(cmdToExec + ".." + File.separator + "bin" + File.separator + "bcp.exe " + NetFlowUtil.dbName + ".dbo." + tableName + " in \"" + filePath + "\"");//No I18N
        if (isWinAuthType)
        {
            // -T uses a trusted connection, so no user or password is sent.
            query.append(" -S " + serverName + " -T ");//No I18N
        }
        else
        {
            query.append(" -S " + serverName + " -U " + userName + " -P " + password);//No I18N
        }
        if (fmtfile != null)
        {
            query.append("  -f " + fmtfile);
        }
        else
        {
            // dumptoDB always passes a null format file, so character mode with explicit
            // terminators is used. The row terminator arrives as the two characters backslash and
            // n.
            query.append(" -c -t " + fieldTerm + " -r " + rowTerm);
        }
        if(errorLog!=null)
        {
            query.append(" -e .." + File.separator + "logs" + File.separator + errorLog);
        }
        return query.toString();
    }
    
    /**
     *This method is to split the Table if the count exceeds
     *@param currtblName the tablename
     *@param rID the router id
     *@param rIP the IP address of the Router
     *@param nfw NFRawDataWriter
     *@param stmt instance of the executed Statement
     */
    private void splitTable(String currtblName, Integer rID, String rIP, NFRawDataWriter nfw, Statement stmt)
    {
        ResultSet rs = null;
        int count = 0;
        long time = System.currentTimeMillis();
        try
        {
            String sql = "";
            if (VWServiceUtil.isVWDB()) {
                // Vectorwise and PostgreSQL catalogs are queried with the lowercased name, the
                // form in which those catalogs store unquoted identifiers. PostgreSQL's n_live_tup
                // is a statistics estimate, not an exact count.
                sql = "select num_rows from iitables where table_name='"+currtblName.toLowerCase()+"'";//No I18N
            }
            else if ("postgres".equalsIgnoreCase(dbType)) {
                sql = "select n_live_tup from pg_stat_user_tables where relname ='"+currtblName.toLowerCase()+"'";
            }
            else if ("mssql".equalsIgnoreCase(dbType)) {
                sql = "select rows from sysindexes where object_name(id)='"+currtblName+"' and indid<2";
                
            } else if ("mysql".equalsIgnoreCase(dbType)){
                sql = "show table status like '"+currtblName+"'";
            }

            rs = stmt.executeQuery(sql);
            if (rs.next()) {
                // SHOW TABLE STATUS returns the row count in its fifth column (Rows). The other
                // queries return it first.
                count = "mysql".equalsIgnoreCase(dbType) ? rs.getInt(5) : rs.getInt(1) ;
            }else if(VWServiceUtil.isVWDB()){
               // When Vectorwise has no catalog row, the count is forced to the limit so the table
               // is split. On other databases a missing row leaves the count at 0 and no split
               // happens.
               count = getMaxRowsCount();
            }

            if (count >= getMaxRowsCount())
            {
                time = System.currentTimeMillis();
                int rows = -1;
                String updatqry = getUpdateTableTimeQuery(currtblName,getNFMetaTable().getMetaTableName(), time,END_INDEX);
                stmt.executeUpdate(updatqry);
                // The new table starts at the same time the old one was closed.
                String newtblName = nfw.getTableName(rID, time);
                String newTblQuery = nfw.getCreateTableQuery(newtblName);
                if (newTblQuery != null)
                {
                    rows = stmt.executeUpdate(newTblQuery);
                    if (rows == 0)
                    {
                        String updatemetaQry = nfw.getMetaTableInsertQuery(rID, nfw.getNFTableDef().getNFMetaTable(), newtblName, time);
                        stmt.executeUpdate(updatemetaQry);
                        nfw.setCurrTableName(newtblName);
                        // The new table's lastLoadTime is set 3 minutes ahead of now. The next
                        // time-based rotation uses that value as the close time and the next
                        // table's start time.
                        time = System.currentTimeMillis() + 180000L;
                        nfw.setLastLoadTime(time);
                    }
                }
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
                if (rs != null) {
                    rs.close();
                }
            }
            catch (Exception ex2)
            {
                nfLogger.info(" Exception while closing rs");//No I18N
            }

        }
    }

    private int getMaxRowsCount()
    {
        // 0 means the limit has not been read yet. A configured limit of 0 is therefore read again
        // on each call.
        if (maxcount != 0) {
            return maxcount;
        }
        String fname = System.getProperty("server.home") + File.separator + "conf" + File.separator + "netflow" + File.separator + "nfa.properties"; //No I18N
        // This default is kept when the properties file is missing, has no matching key, or holds
        // a value that parseInt rejects.
        int splitCnt = VWServiceUtil.isVWDB()?VWEngine.maxRowCount : getNFMetaTable().getMaxCount();
        try {
            File propFile = new File(fname);
            Properties p = new Properties();
            FileInputStream in = new FileInputStream(propFile);
            try {
                p.load(in);
            } finally {
                in.close();
            }
            if(VWServiceUtil.isVWDB()){
                if (p.getProperty("VectorwiseRawSplit") != null) {//No I18N
                    splitCnt = Integer.parseInt(p.getProperty("VectorwiseRawSplit"));//No I18N
                }
            }else if (p.getProperty("RawSplit") != null) {//No I18N
                String val = p.getProperty("RawSplit");//No I18N
                splitCnt = Integer.parseInt(val);
            }
        }
        catch (Exception  e) {
            e.printStackTrace();
        }
        maxcount = splitCnt;
        return splitCnt;
    }

    private String getMetaTableInsertQuery(Integer routId, String tblName, long time)
    {
        StringBuilder qry = new StringBuilder();
        qry.append(" insert into ").append(getNFMetaTable().getMetaTableName());
        qry.append(" (").append(getNFMetaTable().getMetaColumns()+" )");
        qry.append(" values ( ");
        // The values are time, -1, table name, router ID, so getMetaColumns must list its columns
        // in that order. A -1 end index marks the table as the router's open one. Example: 1000,
        // T, 7 gives values ( 1000,-1,'T',7 ).
        qry.append(time + ",-1,'"+tblName+"'," + routId + " )");
        return qry.toString();
    }

    public void initializeRawDump()
    {
        nfLogger.info(" NFRawDataWriter initialize MetaTable: " + getNFMetaTable().getMetaTableName());
        // Clearing current tables and hasTables makes the next updateAndCreateNew create new
        // tables, unless Vectorwise restores them just below.
        clearWriterTables();
        if(VWServiceUtil.isVWDB() && isRawMetaTable())
        {
           nfLogger.info(" VW Set Routers Raw Table.");
           vwEngine = VWEngine.getInstance();
           setRoutersRawTblName();
        }
    }

    private void clearWriterTables(){
        Hashtable routerHash = getRouterList();
        for (Enumeration e = routerHash.keys();e.hasMoreElements();)
        {
            String routIP = (String) e.nextElement();
            NFRawDataWriter nfw = (NFRawDataWriter) getWriterInstance(routIP);
            if (nfw == null) {
                continue;
            }
            nfw.setCurrTableName(null);
        }

        hasTables = Boolean.FALSE;
    }
    /**
     * This method is to set the End Index -1 to the current time, when the Database is switched over.
     */
    public void setRawMetaEndIdex()
    {
        Connection con = null;
        Statement stmt = null;
        ResultSet rs = null;
        String sql = null;
        long time = System.currentTimeMillis();
        int rows = -1;
        try
        {
            RelationalAPI rapi = RelationalAPI.getInstance();
            if(VWServiceUtil.isVWDB())
            {
                con =  VWEngine.getInstance().getVWConnection();
            }
            else
            {
                con = rapi.getConnection();
            }
            stmt = con.createStatement();
            // Closes every open meta row at the current time.
            sql = getUpdateMetaTableTimeQuery(System.currentTimeMillis(),getNFMetaTable().getMetaTableName(),END_INDEX);
            rows = stmt.executeUpdate(sql);
        }
        catch (Exception ex)
        {
            nfLogger.finest("NFRawDataWriter Update was not successful" + sql + " EX Msg:" + ex.getMessage());
        }
        finally
        {
            try
            {
                if (rs != null) {
                    rs.close();
                }
                if (stmt != null) {
                    stmt.close();
                }
                if (con != null) {
                    con.close();
                }
            }
            catch (Exception  ex)
            {
                ex.printStackTrace();
            }
        }
        if (rows != 0) {
            nfLogger.finest("Update was not successful" + sql);//No I18N
        }
        else {
            nfLogger.finer("End Index added when switch over the Raw DB");//No I18N
        }
    }
    private void setRoutersRawTblName()
    {
        Connection con = null;
        Statement stmt = null;
        ResultSet rs = null;
        Hashtable routerHash = null;
        Enumeration  routerIPEnu = null;
        String rIP = null;
        int rID = 0;
        try
        {
            routerHash = NetFlowUtil.getInstance().getRouterHash();
            con =  VWEngine.getInstance().getVWConnection();
            stmt = con.createStatement();
            // Vectorwise only: each open row is matched to a router by a linear scan on ID.
            rs = stmt.executeQuery("select DEVICE_ID, LOOKUP_TABLENAME  from "+getNFMetaTable().getMetaTableName()+" where END_INDEX=-1");
            while(rs.next()){
                rID = rs.getInt(1);
                routerIPEnu = routerHash.keys();
                while(routerIPEnu.hasMoreElements()){
                    rIP = (String) routerIPEnu.nextElement();
                    // The router ID must be present in routerHash for the row to be used. Rows
                    // with no matching router are ignored.
                    if(((Router)routerHash.get(rIP)).id==rID){
                        NFRawDataWriter writer = (NFRawDataWriter) getWriterInstance(rIP);
                        if (writer == null){
                            writer = getTableWriterInstance(rIP);
                        }
                        // Restores the open table name from the meta table so loading continues
                        // into it after the restart. A missing writer is created without a temp
                        // file.
                        writer.setCurrTableName(rs.getString(2));
                        hasTables = Boolean.TRUE;
                        break;
                    }
                }
            }
        }catch(Exception e){
            e.printStackTrace();
        }finally{
            try{
            if(rs!=null) rs.close();
            if(stmt!=null)stmt.close();
            if(con!=null) con.close();
            }catch(Exception e){
                e.printStackTrace();
            }
        }
    }

    /** Creates new NFRawDataWriter */
    public NFRawDataWriter(String routerIP, NFTableDef tblDef) {
        this.routerIP = routerIP;
        this.tblDef = tblDef;
        initTempFile(routerIP);
    }

    /** Creates new NFRawDataWriter */
    public NFRawDataWriter(String routerIP, NFTableDef tblDef, boolean isInit) {
        this.routerIP = routerIP;
        this.tblDef = tblDef;
        if(isInit)
        {
            initTempFile(routerIP);
        }
    }

    /**
     * This method is used to set the Router IP for which the instance is created
     * @param routerIP ip address of the router
     */
    public void setRouterIP(String routerIP) {
        this.routerIP = routerIP;
    }

    /**
     * This method is used to get the Router IP for which the instance is created
     * @return the ip of the router
     */
    public String getRouterIP() {
        return routerIP;
    }

    /**
     * This method is used to set the Table definition for which the instance is created
     * @param tblDef the NFtable Definition
     */
    public void setNFTable(NFTableDef tblDef) {
        this.tblDef = tblDef;
    }

    /**
     * This method is used to get the NFTable Definition which was created for
     * this instance
     * @return the NFTable Definition
     */
    public NFTableDef getNFTableDef() {
        return tblDef;
    }

    /**
     * This method is used to get the Last loaded time to the TABLE
     * @return lastLoadTime
     */
    public long getLastLoadTime() {
        return lastLoadTime;
    }

    /**
     * This method is used to set the Last loaded time to the TABLE
     * @param lastLoadTime the last table load time
     *
     */
    public void setLastLoadTime(long lastLoadTime) {
        this.lastLoadTime = lastLoadTime;
    }

    /**
     * This method is used to get the value of file count
     * @return int file count
     */
    public int getFileCount() {
        return fileCount;
    }

    /**
     * This method is used to get the Current File Name
     * @return the file Name
     */
    public String getTempFileName() {
        return currFileName;
    }

    /**
     * This method is used to set the Current File Name
     * @param fileName the current file Name
     */
    public void  setTempFileName(String fileName){
        currFileName = fileName;
    }

    /**
     * This method is used to get the Current Table Name
     * @return the table Name
     */
    public String getCurrTableName() {
        return currTblName;
    }

    /**
     * This method is used to set the Current Table Name
     * @param tableName the current table Name
     */
    public void setCurrTableName(String tableName) {
        currTblName = tableName;
    }

    /**
     * This method is used to save the raw data into the file
     * @param flowData the data to be writted to the file
     */
    public void save(String flowData)
    {
        // The counter is updated under syncObj. When it passes 300 it resets to 0, and the
        // buffer is flushed before the current line is printed, so flushes come once every 301
        // calls.
        synchronized (syncObj)
        {
            flowCount = flowCount + 1;
            if (flowCount > 300) {
                flowCount = 0;
                writeToFile();
            }
        }
        synchronized (syncObj)
        {
            // pWriter stays null when initTempFile could not create the file, and then this call
            // throws NullPointerException.
            pWriter.println(flowData);
            isDataAvl = Boolean.TRUE;
        }
    }

    /**
     * This method is used to write the raw data collected into the file
     */
    public void writeToFile() {
        synchronized (syncObj)
        {
            pWriter.flush();
        }
    }

    /**
     * This method is used to initialise the file in which the raw data is collected
     */
    private void initTempFile(String routerIP) {
        // A writer that is already open is kept, so repeated newWriterInstance calls do not reopen
        // the file or advance fileCount. A new file is started only after closeTempFileWriters has
        // cleared pWriter.
        if (pWriter != null) {
            return;
        }
        // Flips between 1 and 0 on every call that gets past the early return, and getFileName
        // ends the name with this value. Consecutive temp files therefore alternate between names
        // ending in _1.txt and _0.txt, starting with _1. New flows go to one file while the other
        // is loaded and deleted by dumptoDB.
        fileCount = fileCount == 0 ? 1 : 0; // for using double buffering.
        try {
            currFileName = getFileName(routerIP);
            // Opened in append mode, so a leftover file with the same name is extended rather than
            // truncated.
            fWriter = new FileWriter(System.getProperty("server.home") +  File.separator + "tmp" + File.separator+ currFileName, Boolean.TRUE );
            // Auto-flush is off. Lines reach the file only through writeToFile, which runs every
            // 301 saves, or when the writer is closed in closeTempFileWriters.
            pWriter  = new PrintWriter(new BufferedWriter(fWriter),Boolean.FALSE);
        }
        catch (Exception ex) {
            ex.printStackTrace();
            nfLogger.fine("NetFlowDataWriter : unable to create file");//No Nlg
        }
    }

    /**
     * This method is used to close the writers which are used to write the
     * raw data into the temporary file.
     */
    public void closeTempFileWriters(String routIP)
    {
        synchronized (syncObj)
        {
            closeFlowWriters();
            // Clearing pWriter is what allows initTempFile to open the next file.
            pWriter = null;
            fWriter = null;
            currFileName = null;
            isDataAvl = Boolean.FALSE;
            initTempFile(routIP);
        }
    }

    private void closeFlowWriters()
    {
        try
        {
            if (pWriter != null) {
                pWriter.close();
            }
            if (fWriter != null) {
                fWriter.close();
            }
        }
        catch (IOException e)
        {
            nfLogger.fine(" Exception while closing file " + e.getMessage());//No I18N
        }
    }

    public void deleteRouterTempFiles(String rIP)
    {
        synchronized (this)
        {
            // Locks the writer itself. closeTempFileWriters then takes syncObj to reopen a fresh
            // file under the alternate name.
            File tmpFile = new File(System.getProperty("server.home") + File.separator + "tmp" + File.separator+ getTempFileName());
            tmpFile.delete();
            tmpFile = null;
            closeTempFileWriters(rIP);
        }
    }

    /**
     * This method is used to Create a Table Query for the created Table Name
     * @param tableName Name of the table
     * @return String Query
     */
    public String getCreateTableQuery(String tableName){
       // Callers treat the null result as nothing to create.
       if (tableName == null || "".equals(tableName))
        {
            return null;
        }
        String createTblQry = null;
        try
        {
            if(VWServiceUtil.isVWDB())
            {
                // On Vectorwise an existing table yields null, so callers create nothing and
                // insert no meta row.
                if(VWEngine.getInstance().isNotTableExists(tableName))
                {
                    createTblQry = getCreateTableVW(tableName);
                }
            }
            else if("postgres".equals(dbType))
                {
                    createTblQry = getCreateTablePsql(tableName);
                }
                else if("mssql".equals(dbType))
                {
                    createTblQry = getCreateTableMssql(tableName);
                }
            	else
                {
                    createTblQry = getCreateTableMySql(tableName);
                }
            nfLogger.finer("NFRawDataWriter create Query :" + createTblQry);//No I18N
            return createTblQry;
        }
        catch (Exception  ex)
        {
            ex.printStackTrace();
        }
        return null;
    }

    /**
     * This method is used to get the table name for a router at this instance
     * @param rID router Id
     * @param time time at which the previous is created
     * @return returns the table name
     */
    public String getTableName(Integer rID, long time){
        // Example: base name T, router 5 gives T_5_ followed by 14 digits of the time in
        // yyyyMMddHHmmss.
        String tblName = getNFTableDef().getTableName();
        return new StringBuilder(tblName).append(String.valueOf("_" + rID + "_")).append(getDateFormatString(new Timestamp(time))).toString();//No I18N
    }

    /**
     * This method is used to get the File name to write the raw data for a specified router
     * @param rIP the IP of the Router
     * @return the file Name
     */
    public String getFileName(String rIP){
        // Example: data log file raw, RType R, id 3, fileCount 1 gives raw_R_3_, then
        // Util.to_string of the IP, then _1.txt.
        StringBuilder fileName = new StringBuilder(getNFTableDef().getDataLogFile() + "_");
        fileName.append(getNFTableDef().getRType() + "_").append(getNFTableDef().getId() + "_").append(Util.to_string(rIP)).append("_").append(getFileCount()).append(".txt");//No I18N
        return fileName.toString();
    }
    
    /**
     * This method is used to Drop index in the Table
     * @param tblName the table Name
     * @param routIP the ip address of the router
     * @return the query
     */
   private String getDropIndexQryPSQL(String tblName,String routIP){
	   StringBuilder dropIndex = new StringBuilder();
	   NFTableDef tbl = getNFTableDef();
	   NFColumnDef[] cols = tbl.getTableColumns();
	   int cindex = -1;

	   for(int i = 0;i < cols.length;i++)
	   {
	    cindex = tbl.getColumnIndex(cols[i]);
		if(cindex != -1)
		{
	     // Index names follow <table>_IDX<column index>. Columns whose index is -1 get none, and
	     // all statements are joined with ';' into one string.
	     dropIndex.append(" DROP INDEX IF EXISTS ").append(tblName).append("_IDX").append(cindex).append(";");//No I18N
		}
	   }
	   return dropIndex.toString();
   }
   
   /**
     * This method is used to Create index in the Table
     * @param tblName the table Name
     * @return the query
     */
    private String getCreateIndexQryPSQL(String tblName){
		StringBuilder indexQry = new StringBuilder();
		NFTableDef tbl = getNFTableDef();
		NFColumnDef[] cols = tbl.getTableColumns();
		int cindex = -1;

		for(int i = 0;i < cols.length;i++)
		{
		 cindex = tbl.getColumnIndex(cols[i]);
		 if(cindex != -1)
		 {
	      // Example: column c at index 2 of table T gives " CREATE INDEX T_IDX2 ON T (c); ".
	      indexQry.append(" CREATE INDEX ").append(tblName).append("_IDX").append(cindex).append(" ON ").append(tblName).append(" (" + cols[i].getName() + "); ");//No I18N
		 }
		}
		return indexQry.toString();
    }
 
   /**
     * This method is used to get the RAWData table query in PSQl
     * @param tableName
     * @return the query
     */
    private String getCreateTablePsql(String tableName)
    {
        // Substitutes the generated name for the definition's base table name in the stored create
        // statement. The MSSQL, MySQL and Vectorwise variants below do the same.
        String qry = getNFTableDef().getCreateTableQuery("PSQL");
        String tabName = getNFTableDef().getTableName();
        qry = NbaUtil.findAndReplace(qry, tabName, tableName);
        return qry;
    }
    
    /**
     * This method is used to get the RAWData table query in MSSQl
     * @param tableName
     * @return the query
     */
    private String getCreateTableMssql(String tableName)
    {
        String qry = getNFTableDef().getCreateTableQuery("MSSQL");
        String tabName = getNFTableDef().getTableName();
        qry = NbaUtil.findAndReplace(qry, tabName, tableName);
        return qry;
    }

    /**
     *
     *This method is to get the MySql RawDumper Table Query
     *@param tableName the name of the Table
     *@return the query
     */
    private String getCreateTableMySql(String tableName)
    {
        String qry = getNFTableDef().getCreateTableQuery("MYSQL");
        String tabName = getNFTableDef().getTableName();
        qry = NbaUtil.findAndReplace(qry, tabName, tableName);
        return qry;

    }

    /**
     *This method is to get the Vectorwise Table Query
     *@return String the VW Query
     */
    private String getCreateTableVW(String tableName)
    {
        String qry = getNFTableDef().getCreateTableQuery("VW");
        String tabName = getNFTableDef().getTableName();
        qry = NbaUtil.findAndReplace(qry, tabName, tableName);
        return qry;
    }
    /**
     *This method is to return the query to be inserted into the MetaTable
     *@param routId Router ID
     *@param metaTbl Routers Meta Table
     *@param tblName Current Table Name
     *@param time time at which the previous is created
     *@return String
     */
    private String getMetaTableInsertQuery(Integer routId, NFMetaTable metaTbl, String tblName, long time)
    {
        StringBuilder qry = new StringBuilder();
        qry.append(" insert into ").append(metaTbl.getMetaTableName());
        qry.append(" (").append(metaTbl.getMetaColumns() + " )");
        qry.append(" values ( ");
        qry.append(time + ",-1,'" + tblName + "'," + routId + " )");
        return qry.toString();
    }

    /**
     *This method is to update the Metatable with EndIndex
     *@param tableName table name
     *@param metaTable Meta Table
     *@param time time at which the previous is created
     *return String
     */
    private String getUpdateTableTimeQuery(String tableName, String metaTable, long time, String colName)
    {
        StringBuilder query = new StringBuilder();
        // Closes only the open row for this table. Example: table T, time 1000 gives update M set
        // END_INDEX=1000 where END_INDEX=-1 and LOOKUP_TABLENAME='T'.
        query.append(" update ").append(metaTable).append( " set "+colName+"=").append(time);
        query.append( " where "+colName + "=-1 and LOOKUP_TABLENAME='").append(tableName + "'");//No I18N
        return query.toString();
    }

    private String getUpdateMetaTableTimeQuery(long time, String metaTable, String colName)
    {
        StringBuilder qry = new StringBuilder();
        qry.append(" update ").append(metaTable).append( " set "+colName+"=").append(time);
        // Closes every open row in the meta table at once, for all routers.
        qry.append( " where "+colName+"=-1");
        return qry.toString();
    }

    /**
     *This method is to format the date value into a yyyyMMddHHmmss String
     *@param tt TimeStamp format
     */
    private String getDateFormatString(Timestamp tt)
    {
        // Created once per writer and reused. It formats in the JVM default time zone, so table
        // names follow local time.
        if (df == null) {
            df = new SimpleDateFormat("yyyyMMddHHmmss");//No I18N
        }
        return df.format(tt);
    }

}
