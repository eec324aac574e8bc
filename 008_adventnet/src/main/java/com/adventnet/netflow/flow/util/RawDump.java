/*
 * Moves per-router flow files from the server's tmp directory into per-router raw tables and
 * rotates those tables. A background thread wakes every three minutes. Each cycle,
 * UpdateAndCreateNew first makes sure each router has a current table and closes old ones in
 * RawMetaTable. Then dumpToDB bulk-loads each router's temp file with the loader for the
 * configured database and calls chkSplit, which starts a new table once the row count reaches the
 * limit from getCount. The static router_Raw map from router IP to current table name is the state
 * these steps share, and RawMetaTable rows whose END_INDEX is -1 mark each device's open table.
 */
package com.adventnet.netflow.flow.util;

import com.adventnet.db.api.RelationalAPI;
import com.adventnet.netflow.flow.collector.VWServiceUtil;
import com.adventnet.netflow.meta.NFMetaTable;
import com.adventnet.netflow.meta.NFTableQueryInfo;
import com.adventnet.netflow.vectorwise.VWEngine;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Timestamp;
import java.text.SimpleDateFormat;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Properties;
import java.util.logging.Logger;

/**
 * Used as one shared instance obtained from getInstance. run is the loop body for a thread whose
 * reference must be stored with setThreadReference, so that stopRawDump can interrupt and join it.
 */
public class RawDump implements Runnable
{
    Logger nfLogger = Logger.getLogger("com.adventnet.netflow");
    /**
     * Database dialect, read once from the dbType system property in the static block. "postgres",
     * "mysql" and "mssql" select branches; in the table builders any other value falls through to
     * the MySQL DDL.
     */
    private static  String  dbType = "";
    private String newTblName = null;
    /**
     * Millisecond time of the last half-hour rotation. UpdateAndCreateNew compares it plus
     * halfanhour with now, and resets it when that pass or the re-creation block runs.
     */
    private long prevSplitTime=0;
    /**
     * Raised by the half-hour pass while raw storage is off, so that a later cycle with storage on
     * creates fresh tables for routers that have a load time. Cleared after that creation.
     */
    private boolean createNewRaw=false;
    /**
     * 30 × 60 × 1000 = 1,800,000 ms, the period between time-based rotations.
     */
    final long halfanhour=1800000;
    /**
     * 3 × 60 × 1000 = 180,000 ms. It is both the sleep between cycles and the offset used to
     * back-date or advance table times.
     */
    final long ThreeMin=180000;
    /**
     * Maps router IP to a Long millisecond time. dumpToDB sets it just before each load, and
     * chkSplit moves it three minutes ahead after a split. The half-hour pass uses it as END_INDEX
     * and as the new table's time stamp, and only routers present here are rotated.
     */
    Hashtable Raw_LoadTime = new Hashtable();
    /**
     * Maps router IP to the current raw table name. It is static, so getRouterRaw, updateRaw and
     * every instance share it, and dumpToDB loads only routers found here.
     */
    private static Hashtable router_Raw = new Hashtable();
    /**
     * Raised by dumpToDB when a listed router has no current table. The next UpdateAndCreateNew
     * creates the missing tables back-dated three minutes and then lowers it.
     */
    boolean newDevices=false;
    /**
     * Gates the row-count split in dumpToDB. The half-hour pass clears it so a router rotated on
     * time is not also split by count in the same cycle. dumpToDB sets it again at the end of a
     * pass that did not return early.
     */
    boolean split = true;
    /**
     * Loop condition for run; stopRawDump clears it so run ends after the cycle in progress.
     */
    private boolean rawDumperRun = true;
    private static RawDump rawdmp=null;
    /**
     * Thread executing run, stored by setThreadReference for stopRawDump to interrupt and join.
     */
    private Thread rawdumper;

    /*PSQL INDEX CREATE AND DROP QUERY STRING*/
    private static final String DROP_INDEX = "DROP INDEX IF EXISTS ";
    /**
     * Both prefixes are followed by names of the form <table>_IDXn, so the drop and create
     * builders refer to the same index names.
     */
    private static final String CREATE_INDEX = "CREATE INDEX ";

    static
    {
        dbType =System.getProperty("dbType");
    }

    /**
     * True only when the isWinAuthType property is exactly "true" (the default is "false"). It
     * makes the bcp command use the trusted-connection -T switch instead of -U and -P with
     * userName and password.
     */
    private static boolean isWinAuthType = "true".equals(System.getProperty("isWinAuthType","false"));
    /**
     * Connection values for the bcp command line, filled from system properties in the static
     * block below.
     */
    private static String serverName ="";
    private static String userName = "";
    private static String password = "";
    private static String instanceName="";
    /**
     * Shell prefix placed before the bcp command for Runtime.exec; the static block swaps it on
     * Windows 95/98.
     */
    private static String commandToExecute = "cmd  /c ";

    /**
     * Engine handle shared by all instances. It is set in the constructor on the VW database and
     * refetched at the start of every run cycle; it is used only where VWServiceUtil.isVWDB() is
     * true.
     */
    private static VWEngine vwEngine = null;

    static   {
        // The server passed to bcp -S is SERVERNAME with instanceName appended directly, with no
        // separator added here.
        serverName = System.getProperty("SERVERNAME");
        userName = System.getProperty("USER");
        password = System.getProperty("PASSWORD");
        instanceName=System.getProperty("instanceName");
        serverName=serverName+instanceName;

        // A missing PASSWORD becomes an empty string, so the bcp command and the log masking that
        // replaces " -P <password> " still build.
        if (password == null) {
            password = "";
        }

        // An os.name containing "95" or "98" selects command.com, the shell on those systems, in
        // place of cmd.
        String osName = System.getProperty("os.name");
        if (osName.indexOf("95") >=0 || osName.indexOf("98") >=0)  {
            commandToExecute = "command.com /c ";
        }
    }

    public static long flow_count = 0;
    public static long flow_count1 = 0;

    /**
     * Starting the half-hour clock at construction means the first time-based rotation cannot
     * happen until 30 minutes later. The engine is cached only when the VW database is in use.
     */
    public RawDump()
    {
        prevSplitTime=System.currentTimeMillis();
        if (VWServiceUtil.isVWDB()) {
            vwEngine = VWEngine.getInstance();
        }
    }
    /**
     * Lazy singleton: the first call constructs the object and later calls return that same
     * object. router_Raw is static either way, so table names are shared even across instances.
     */
    public static RawDump getInstance()
    {
        if( rawdmp != null)
        {
            return rawdmp;
        }
        rawdmp = new RawDump();
        return rawdmp;
    }

    /**
     * Must be called with the thread that executes run before stopRawDump is used, since
     * stopRawDump interrupts and joins this reference.
     */
    public void setThreadReference(Thread rawdumper){
        this.rawdumper=rawdumper;
    }

    /**
     * Each cycle sleeps three minutes, then maintains tables, and only then loads files, so a
     * router's table name is in router_Raw before dumpToDB looks for it. An interrupt only cuts
     * the sleep short and the cycle still runs. This means stopRawDump gets one final pass before
     * the loop sees the cleared flag.
     */
    public void run()
    {
        while(rawDumperRun) {
            try {
                Thread.sleep(ThreeMin); //for every 3 mins
            } catch (InterruptedException e) {
            }
            nfLogger.fine("Splitting of raw");
            // Refetched every cycle whatever the database type; dumpToDB and chkSplit use it only
            // on the VW path.
            vwEngine = VWEngine.getInstance();
            this.UpdateAndCreateNew();
            // Files are loaded only while raw storage is enabled; the table maintenance above runs
            // either way.
            if(NetFlowUtil.storeRawCheck) {
                nfLogger.fine("Raw Dumper thread :" + Thread.currentThread().getName() + " invoked");
                this.dumpToDB();
            }
        }
    }

    /**
     * The flag is cleared first so the loop exits after its current cycle. The interrupt then
     * wakes the three-minute sleep, and join waits for that cycle to finish. If the calling thread
     * is itself interrupted while joining, the exception is printed and the method returns without
     * waiting further.
     */
    public void stopRawDump(){
        this.rawDumperRun = false;
        try {
            this.rawdumper.interrupt();
            this.rawdumper.join();
        } catch (InterruptedException ie) {
            ie.printStackTrace();
        }
    }


    /**
     * Builds one semicolon-separated string of DROP INDEX IF EXISTS statements, run before each
     * PostgreSQL COPY. For table T it drops T_IDX0 through T_IDX11, then T_IDX12 and T_IDX13 only
     * for routers in asaHash, then T_IDX14. IF EXISTS lets names that are not present pass without
     * error.
     */
    private String getPSQLDropIndexQuery(String rawTblName, String routIP) {
        StringBuilder dropTbl = new StringBuilder();
        dropTbl.append(DROP_INDEX).append(rawTblName).append("_IDX0; ");
        dropTbl.append(DROP_INDEX).append(rawTblName).append("_IDX1; ");
        dropTbl.append(DROP_INDEX).append(rawTblName).append("_IDX2; ");
        dropTbl.append(DROP_INDEX).append(rawTblName).append("_IDX3; ");
        dropTbl.append(DROP_INDEX).append(rawTblName).append("_IDX4; ");
        dropTbl.append(DROP_INDEX).append(rawTblName).append("_IDX5; ");
        dropTbl.append(DROP_INDEX).append(rawTblName).append("_IDX6; ");
        dropTbl.append(DROP_INDEX).append(rawTblName).append("_IDX7; ");
        dropTbl.append(DROP_INDEX).append(rawTblName).append("_IDX8; ");
        dropTbl.append(DROP_INDEX).append(rawTblName).append("_IDX9; ");
        dropTbl.append(DROP_INDEX).append(rawTblName).append("_IDX10; ");
        dropTbl.append(DROP_INDEX).append(rawTblName).append("_IDX11; ");
        // Only routers in asaHash get the translated-address columns, so only their tables carry
        // indexes 12 and 13.
        if (NetFlowUtil.asaHash.containsKey(routIP)) {
            dropTbl.append(DROP_INDEX).append(rawTblName).append("_IDX12; ");
            dropTbl.append(DROP_INDEX).append(rawTblName).append("_IDX13; ");
        }
        dropTbl.append(DROP_INDEX).append(rawTblName).append("_IDX14; ");
        return dropTbl.toString();
    }
    /**
     * Builds the matching single-column CREATE INDEX statements as one string. It is used both
     * after each COPY and inside getCreateTableQueryPostgres, so a new table and a reloaded one
     * end up with the same index set.
     */
    private String getPSQLCreateIndexQry(String rawTblName, String routIP) {
        StringBuilder createTbl = new StringBuilder();
        createTbl.append(CREATE_INDEX).append(rawTblName).append("_IDX0 ON ").append(rawTblName).append(" (UID); ");
        createTbl.append(CREATE_INDEX).append(rawTblName).append("_IDX1 ON ").append(rawTblName).append("(SRC_ADDR_ID); ");
        createTbl.append(CREATE_INDEX).append(rawTblName).append("_IDX2 ON ").append(rawTblName).append("(DST_ADDR_ID); ");
        createTbl.append(CREATE_INDEX).append(rawTblName).append("_IDX3 ON ").append(rawTblName).append("(SRC_IF); ");
        createTbl.append(CREATE_INDEX).append(rawTblName).append("_IDX4 ON ").append(rawTblName).append("(DST_IF); ");
        createTbl.append(CREATE_INDEX).append(rawTblName).append("_IDX5 ON ").append(rawTblName).append("(APP_ID); ");
        createTbl.append(CREATE_INDEX).append(rawTblName).append("_IDX6 ON ").append(rawTblName).append("(PROT_ID); ");
        createTbl.append(CREATE_INDEX).append(rawTblName).append("_IDX7 ON ").append(rawTblName).append("(TOS); ");
        createTbl.append(CREATE_INDEX).append(rawTblName).append("_IDX8 ON ").append(rawTblName).append("(TCP_FLAGS); ");
        createTbl.append(CREATE_INDEX).append(rawTblName).append("_IDX9 ON ").append(rawTblName).append("(SRC_MASK); ");
        createTbl.append(CREATE_INDEX).append(rawTblName).append("_IDX10 ON ").append(rawTblName).append("(DST_MASK); ");
        createTbl.append(CREATE_INDEX).append(rawTblName).append("_IDX11 ON ").append(rawTblName).append("(NEXTHOP); ");
        if (NetFlowUtil.asaHash.containsKey(routIP)) {
            createTbl.append(CREATE_INDEX).append(rawTblName).append("_IDX12 ON ").append(rawTblName).append("(XLATEDSRC_ADDR_ID); ");
            createTbl.append(CREATE_INDEX).append(rawTblName).append("_IDX13 ON ").append(rawTblName).append("(XLATEDDST_ADDR_ID); ");
        }
        createTbl.append(CREATE_INDEX).append(rawTblName).append("_IDX14 ON ").append(rawTblName).append("(NBAR_APP_ID);");
        return createTbl.toString();
    }
    /**
     * Handles each router in NetFlowWriter's list that has a table in router_Raw. For each one it
     * takes the writer's temp file, records the load time, closes the writer's files, bulk-loads
     * the file, runs chkSplit when split is set, and deletes the file. Routers with no table only
     * raise newDevices. A connection and statement are opened per router and closed in finally.
     */
    private void dumpToDB() {
        String rawTblName=null;
        String sql=null;
        Connection con = null;
        Statement stmt = null;
        ResultSet rs = null;
        File tmpFile =null;

        // Routers come from NetFlowWriter's list, not from the router hash that UpdateAndCreateNew
        // walks.
        Hashtable routerList = NetFlowWriter.getRouterList();
        Enumeration e = routerList.keys();

        while(e.hasMoreElements()){
            String routIP = (String) e.nextElement();
            if(router_Raw.containsKey(routIP)) {
                rawTblName = (String) router_Raw.get(routIP);

                NetFlowWriter writer = NetFlowWriter.getWriterInstance(routIP);
                String file = writer.getTempFileName();
                // Default bcp format file. It is replaced below for ASA or multicast routers and
                // is unused by the other loaders.
                String fmtfile = "ipv6dump.fmt";
                nfLogger.finest("filename fetched=" + file);
                try
                {

                    RelationalAPI rapi = RelationalAPI.getInstance();
                    con = rapi.getConnection();
                    stmt = con.createStatement();
                    // This return leaves the whole method, so later routers wait for the next
                    // cycle and split is not reset. finally still closes the connection, and since
                    // tmpFile is null at this point it returns there too.
                    if(file == null){
                        nfLogger.finest(" No netflow raw file to load hence dumper returns" );
                        return;
                    }

                    // Stored before the load so the half-hour pass in UpdateAndCreateNew can close
                    // this table's RawMetaTable row at the time of its last load.
                    Raw_LoadTime.put(routIP, new Long(System.currentTimeMillis()));
                    // The writers are closed before the file is read here and before it is deleted
                    // in finally.
                    writer.closeTempFileWriters(routIP);

                    // The file lives under <server.home>/tmp. Its canonical path, with backslashes
                    // turned to forward slashes, is what goes into the COPY and LOAD DATA string
                    // literals; bcp below uses a relative ../tmp path instead.
                    tmpFile = new File(System.getProperty("server.home") + File.separator + "tmp" + File.separator + file);
                    String filePath = tmpFile.getCanonicalPath();
                    filePath = filePath.replace('\\', '/');
                    if (VWServiceUtil.isVWDB()) {
                        // On the VW database the engine loads the file into the table itself.
                        vwEngine.executeVWLoad(tmpFile, rawTblName, routIP);
                    } else {

                        // PostgreSQL: the indexes are dropped, the file is loaded with a
                        // comma-delimited COPY, and the indexes are rebuilt once, so the COPY does
                        // not maintain them row by row. COPY with a file name reads filePath on
                        // the database server, so the path must be visible there. z is logged as
                        // the flow count.
                        if (dbType.equals("postgres")) {

                            stmt.executeUpdate(getPSQLDropIndexQuery(rawTblName, routIP));
                            sql = "copy  " + rawTblName + " from '" + filePath + "' with delimiter ',' ";

                            nfLogger.finest("rawtbl query=" + sql);
                            int z = stmt.executeUpdate(sql);
                            stmt.executeUpdate(getPSQLCreateIndexQry(rawTblName, routIP));

                            nfLogger.finest(" Loaded to tbl " + rawTblName + "-flows-" + z);
                        } else if (dbType.equals("mysql")) {
                            // MySQL: an explicit field list is built only for IPv6 routers. Other
                            // routers get an empty list, so their file fields map onto table
                            // columns in the order getCreateTableQuery created them, using the
                            // default line terminator.
                            StringBuffer ipV6Col = new StringBuffer();
                            if (NetFlowUtil.getInstance().isIPV6Routers(routIP)) {
                                String osName = System.getProperty("os.name");
                                // m only names the two user variables that receive the IPv6
                                // address text: 22 for plain routers, 29 when the seven ASA fields
                                // are listed. For example, a non-ASA router reads
                                // "...,NBAR_APP_ID,@var22,@var23" and sets IPV6_SRC_ADDR from
                                // INETIPV6_PTON(@var22).
                                int m = 22;
                                ipV6Col.append("LINES TERMINATED BY '");
                                // Lines end in \r\n unless the OS name starts with Linux. The
                                // doubled backslashes put the escape text \r\n into the SQL, where
                                // MySQL interprets it.
                                if(!osName.startsWith("Linux"))
                                    ipV6Col.append("\\r");
                                ipV6Col.append("\\n' (UID,SRC_ADDR_ID,DST_ADDR_ID,SRC_IF,DST_IF,APP_ID,PROT_ID,PORT,DST_PORT,OCTETS,FLOW_START_TIME,FLOW_END_TIME,COLLECTION_TIME,PACKETS,SRC_AS,DST_AS,TOS,TCP_FLAGS,SRC_MASK,DST_MASK,NEXTHOP");

                                if (NetFlowUtil.asaHash.containsKey(routIP)) {
                                    ipV6Col.append(",XLATEDSRC_ADDR_ID,XLATEDDST_ADDR_ID,XLATEDPORT,XLATEDDST_PORT,FLOW_CREATE_TIME,EVENT_TIME,EVENT_ID");
                                    m = m + 7;
                                }
                                ipV6Col.append(",NBAR_APP_ID");
                                ipV6Col.append(",@var" + (m));
                                ipV6Col.append(",@var" + (m + 1));
                                // Multicast fields follow the two IPv6 variables, in the same
                                // order as getCreateTableQuery, where the IPv6 columns precede the
                                // multicast ones.
                                if (NetFlowUtil.getInstance().isMulticastRouters(routIP)) {
                                    ipV6Col.append(",IS_MULTICAST,O_PACKETS,O_BYTES,REPLICATION_FACTOR ");
                                }
                                ipV6Col.append(") set IPV6_SRC_ADDR = INETIPV6_PTON(@var" + m + ")");
                                ipV6Col.append(",IPV6_DST_ADDR = INETIPV6_PTON(@var" + (m + 1) + ")");
                            }
                            nfLogger.finest("ipV6Col = " + ipV6Col.toString());
                            // With an external database server the LOCAL form is used, in which
                            // the client reads the file and sends it; otherwise the server opens
                            // filePath itself. CONCURRENT applies to the MyISAM tables made by
                            // getCreateTableQuery.
                            if (!NetFlowUtil.externalDBServer)
                                sql = "load data concurrent infile '" + filePath + "' into table " + rawTblName + " fields terminated by ',' " + ipV6Col.toString();
                            else
                                sql = "load data concurrent local infile '" + filePath + "' into table " + rawTblName + " fields terminated by ',' " + ipV6Col.toString();

                            nfLogger.finest("rawtbl query=" + sql);
                            int z = stmt.executeUpdate(sql);
                            nfLogger.finest(" Loaded to tbl " + rawTblName + "-flows-" + z);
                        } else {
                            // Any other dbType is loaded with the bcp command-line tool using a
                            // format file under ../bin. ASA takes precedence over multicast when a
                            // router is in both sets.
                            if (NetFlowUtil.asaHash.containsKey(routIP)) {
                                fmtfile = "ipv6asadump.fmt";
                            } else if (NetFlowUtil.getInstance().isMulticastRouters(routIP)) {
                                fmtfile = "ipv6multicastdump.fmt";
                            }
                            // The paths ../bin, ../tmp and ../logs are relative, so they resolve
                            // against the server process's working directory. -e writes rows bcp
                            // could not import to logs/sqlerr.txt, and -T uses the process's
                            // Windows login instead of -U/-P.
                            if (isWinAuthType) {
                                sql = commandToExecute + ".." + File.separator + "bin" + File.separator + "bcp.exe " + NetFlowUtil.dbName + ".dbo." + rawTblName + " in .." + File.separator + "tmp" + File.separator + file + "  -f .." + File.separator + "bin" + File.separator + fmtfile + " -S " + serverName + " -T -e .." + File.separator + "logs" + File.separator + "sqlerr.txt";
                            } else {
                                sql = commandToExecute + ".." + File.separator + "bin" + File.separator + "bcp.exe " + NetFlowUtil.dbName + ".dbo." + rawTblName + " in .." + File.separator + "tmp" + File.separator + file + "  -f .." + File.separator + "bin" + File.separator + fmtfile + " -S " + serverName + " -U " + userName + " -P " + password + " -e .." + File.separator + "logs" + File.separator + "sqlerr.txt";
                            }

                            // Blocks until the tool's standard output ends; that output goes to
                            // logs/rawImport.log.
                            executeCommand(sql);
                            // the bcp command line carries the password, so it is masked before logging
                            nfLogger.finest("rawtbl query=" + sql.replace(" -P " + password + " ", " -P ***** "));
                        }
                    }
                    // Reached only when the load threw nothing. The router id taken from the
                    // router hash becomes both the new table's name prefix and its RawMetaTable
                    // DEVICE_ID if chkSplit rotates.
                    if (split) {
                        Hashtable rHash = NetFlowUtil.getInstance().getRouterHash();
                        Router rout = (Router) rHash.get(routIP);
                        Integer rID = new Integer(rout.id);
                        chkSplit(rawTblName, rID, routIP);
                    }
                }
                catch(Exception ex)
                {
                    // A failure for one router is logged with its SQL, masking the bcp password
                    // the same way as the success path. The finally block then decides whether the
                    // loop goes on.
                    nfLogger.severe("Exception while loading to raw table  ::  \n" + (sql == null ? null : sql.replace(" -P " + password + " ", " -P ***** ")) + " - " + ex.getMessage());
                    ex.printStackTrace();
                }
                finally {
                    try
                    {
                        // The temp file is deleted whether the load succeeded or failed, so a
                        // failed file is never retried. When tmpFile was never set, for instance
                        // because getting the connection failed, the return here ends the whole
                        // pass.
                        if( rs != null)
                            rs.close();
                        if( stmt != null)
                            stmt.close();
                        if( con != null)
                            con.close();
                        if(tmpFile != null) {
                            boolean del = tmpFile.delete();
                            nfLogger.severe("Deletion of flow log file :" + tmpFile + "::" + del);
                            tmpFile = null;
                        } else {
                            return;
                        }
                     }
                    catch(Exception ex)
                    {
                        ex.printStackTrace();
                    }
                }
            }
            else
            {
                // A router without a current table is left for UpdateAndCreateNew, which creates
                // one on the next cycle.
                nfLogger.finest("New Devices");
                newDevices=true;
            }
        }
        // Only reached when no router caused an early return.
        split = true;
    }

    /**
     * Reads the current table's row count and, at or above getCount(), splits. It closes the open
     * RawMetaTable row with END_INDEX = now and creates Raw_<rID>_<yyyyMMddHHmmss>; on a create
     * result of 0 it records the new table in RawMetaTable and router_Raw. Exceptions are printed
     * to standard output, and router_Raw stays unchanged if one occurs before the switch.
     */
    private void chkSplit(String rawTblName,Integer rID, String rIP){
        Connection con = null;
        Statement stmt = null;
        ResultSet rs = null;
        String sql="";
        int count = 0;
        long time=System.currentTimeMillis();
        String tblnam = "Raw_"+rID;
        try {
            RelationalAPI rapi = RelationalAPI.getInstance();
            con = rapi.getConnection();
            stmt = con.createStatement();

            if (VWServiceUtil.isVWDB()) {
                count = vwEngine.getRecordCount(rawTblName);
            } else {
                // Counts come from catalog statistics rather than COUNT(*). PostgreSQL uses
                // n_live_tup, with relname compared in lower case because unquoted names are
                // stored folded. MySQL uses the fifth SHOW TABLE STATUS column (Rows), and SQL
                // Server uses sysindexes rows with indid 0 or 1 (heap or clustered index).
                if (dbType.equals("postgres")) {
                    sql = "select n_live_tup from pg_stat_user_tables where relname ='" + rawTblName.toLowerCase() + "'";
                } else if (dbType.equals("mysql")) {
                    sql = "show table status like '" + rawTblName + "'";
                } else if (dbType.equals("mssql")) {
                    sql = "select rows from sysindexes where object_name(id)='" + rawTblName + "' and indid<2";
                }
                rs = stmt.executeQuery(sql);
                // If no row comes back, count stays 0 and no split happens.
                if (rs.next()) {
                    if (dbType.equals("mysql")) {
                        count = rs.getInt(5);
                    } else {
                        count = rs.getInt(1);
                    }
                }
            }
            int splitCnt = this.getCount();
            // Example on a non-VW database with no override in the properties file: at 349,999
            // rows nothing happens, and at 350,000 the table is closed and a new one started.
            if (count >= splitCnt) {
                time = System.currentTimeMillis();
                String sql1 = "update RawMetaTable set END_INDEX=" + time + " where END_INDEX=-1 and LOOKUP_TABLENAME='" + rawTblName + "'";
                int b = 0;
                if(VWServiceUtil.isVWDB())b = vwEngine.executeRawMetaTableUpdate(sql1);
                else b = stmt.executeUpdate(sql1);

                // For router id 7 this gives "Raw_7_" followed by the 14 yyyyMMddHHmmss digits of
                // the split time.
                rawTblName = tblnam + "_" + getDateFormatString(new Timestamp(time));
                String createRawQuery = "";
                int a=-1;
                if (VWServiceUtil.isVWDB()) {
                    a = vwEngine.createTable(rawTblName, rIP);
                } else {
                    if (dbType.equals("postgres")) {
                        createRawQuery = getCreateTableQueryPostgres(rawTblName, rIP);
                    } else if (dbType.equals("mssql")) {
                        createRawQuery = getCreateTableQueryForMssql(rawTblName, rIP);
                    } else {
                        createRawQuery = getCreateTableQuery(rawTblName, rIP);
                    }
                    a = stmt.executeUpdate(createRawQuery);
                }
                // JDBC returns 0 for DDL, so 0 is taken as success. Only then is the meta row
                // inserted and router_Raw switched; otherwise loads keep going to the old table.
                if(a==0){
                    if (VWServiceUtil.isVWDB()) {
                        a = vwEngine.executeRawMetaTableInsert(rID, rawTblName, time);
                    } else {
                        a = stmt.executeUpdate(getMetaTblQuery(rID, rawTblName, time));
                    }
                    router_Raw.put(rIP, rawTblName);
                    // Raw_LoadTime now holds a time three minutes after the split. The half-hour
                    // pass will use it as END_INDEX unless dumpToDB overwrites it at the next
                    // load.
                    time = System.currentTimeMillis() + ThreeMin;
                    Raw_LoadTime.put(rIP, new Long(time));
                }
            }
        }
        catch(Exception e)
        {
            System.out.println("exception in raw spliting " + e);
        }
        finally
        {
            try
            {
                if( rs != null)
                    rs.close();
                if( stmt != null)
                    stmt.close();
                if( con != null)
                    con.close();
            }
            catch(Exception ex)
            {
                ex.printStackTrace();
            }
        }
    }

    /**
     * Returns the split threshold. The default is VWEngine.maxRowCount on the VW database and
     * 350,000 otherwise, overridden by VectorwiseRawSplit or RawSplit respectively from
     * conf/netflow/nfa.properties under server.home. The file is reread on every call, so edits
     * apply at the next check. A missing file or a non-numeric value prints a trace and the
     * default stands; for example, RawSplit=500000 makes chkSplit rotate at 500,000 rows.
     */
    private int getCount() {
        String fname = System.getProperty("server.home") + File.separator + "conf" + File.separator + "netflow" + File.separator+"nfa.properties";
        int splitCnt = VWServiceUtil.isVWDB()?VWEngine.maxRowCount:350000;

        try {
            File propFile = new File(fname);
            Properties p = new Properties();
            FileInputStream fis = new FileInputStream(propFile);
            // The stream is closed even when load throws.
            try {
                p.load(fis);
            } finally {
                fis.close();
            }

            if (VWServiceUtil.isVWDB()) {
                if (p.getProperty("VectorwiseRawSplit") != null) {
                    splitCnt = Integer.parseInt(p.getProperty("VectorwiseRawSplit"));
                }
            } else if (p.getProperty("RawSplit") != null) {
                String val = p.getProperty("RawSplit");
                splitCnt = Integer.parseInt(val);
            }
        }
        catch (Exception e)	{
            e.printStackTrace();
        }
        return splitCnt;
    }

    /**
     * Runs the command through Runtime.exec and copies its standard output to logs/rawImport.log,
     * which is truncated on each call, so the log holds only the latest run. If the process cannot
     * start, the log is closed and the exception reaches dumpToDB's catch. Errors while reading
     * are printed and swallowed.
     */
    private void executeCommand(String command) throws Exception
    {
        BufferedReader in = null;
        FileOutputStream fos =  new FileOutputStream(System.getProperty("server.home") + File.separator + "logs" + File.separator+"rawImport.log");
        Process p;
        try {
            p = Runtime.getRuntime().exec(command);
        } catch (Exception ex) {
            try{fos.close();}catch(Exception ee){}
            throw ex;
        }
        int c;
        try {
            in = new BufferedReader(new InputStreamReader(p.getInputStream()));
            // Each character read is written with write(int), which keeps only its low eight bits.
            while ((c = in.read()) != -1)  {
                fos.write(c);
            }
        } catch (Exception ioex) {
            System.out.println("Problem in importing the evt file");
            ioex.printStackTrace();
        }
        finally  {
            if(in != null)try{in.close();}catch(Exception ee){}
            if(fos != null)try{fos.close();}catch(Exception ee){}
        }
    }
    /**
     * Runs one cycle of table maintenance on a single connection, in up to four steps. At startup
     * it closes every open RawMetaTable row, and it re-creates tables after raw storage comes back
     * on. Every half hour it rotates each loaded router's table. Finally it creates tables for
     * routers that have none. The local time carries from the first step into the second, so a
     * table created there is stamped three minutes back when the first step ran in the same call.
     * An exception ends the cycle and is logged.
     */
    private void UpdateAndCreateNew(){
        String rawTblName=null;
        String sql=null;
        Connection con = null;
        Statement stmt = null;
        ResultSet rs = null;

        long time=System.currentTimeMillis();
        rawTblName=null;
        try
        {
            RelationalAPI rapi = RelationalAPI.getInstance();
            con = rapi.getConnection();
            stmt = con.createStatement();
            /*This block is to start dumping to tables from the first raw table*/
            if(router_Raw.isEmpty() && NetFlowUtil.storeRawCheck ){
                time=time - ThreeMin;
                nfLogger.finest("Time to create new raw table :");
                String sql1="update RawMetaTable set END_INDEX="+time+" where END_INDEX=-1";
                int b = 0;
                if(VWServiceUtil.isVWDB())b = vwEngine.executeRawMetaTableUpdate(sql1);
                else b = stmt.executeUpdate(sql1);
                // b is the number of rows the update changed.
                if(b != 0)  nfLogger.finest("Update was not successful"+sql1);
            }
            /*This block is for creating first table and keeping an entry in meta*/
            if(NetFlowUtil.storeRawCheck && createNewRaw ) {
                int a=0;
                prevSplitTime=System.currentTimeMillis();
                Hashtable routerHash = NetFlowUtil.getInstance().getRouterHash();
                Enumeration e = routerHash.keys();

                while (e.hasMoreElements()) {
                    nfLogger.fine("looping thru routers");
                    String routIP = (String) e.nextElement();
                    Router rout = (Router) routerHash.get(routIP);
                    if (rout == null) {
                        continue;
                    }
                    Integer rID = new Integer(rout.id);

                    String tblnam = "Raw_" + rID;
                    // Routers never loaded get their table from the new-device step at the end
                    // instead.
                    if (Raw_LoadTime.containsKey(routIP)) {
                        rawTblName = tblnam + "_" + getDateFormatString(new Timestamp(time));
                        String createRawQuery ="";

                        if (VWServiceUtil.isVWDB()) {
                            a = vwEngine.createTable(rawTblName, routIP);
                        } else {
                            if (dbType.equals("postgres")) {
                                createRawQuery = getCreateTableQueryPostgres(rawTblName, routIP);
                            } else if (dbType.equals("mssql")) {
                                createRawQuery = getCreateTableQueryForMssql(rawTblName, routIP);
                            } else {
                                createRawQuery = getCreateTableQuery(rawTblName, routIP);
                            }
                            nfLogger.info("create Query :"+createRawQuery);
                            a = stmt.executeUpdate(createRawQuery);
                        }
                        nfLogger.finest(" Create new dump table as " + rawTblName);
                        // As in chkSplit, 0 from the create counts as success, and only then is
                        // the table recorded and assigned.
                        if (a == 0) {
                            if (VWServiceUtil.isVWDB()) {
                                a = vwEngine.executeRawMetaTableInsert(rID, rawTblName, time);
                            } else {
                                a = stmt.executeUpdate(getMetaTblQuery(rID, rawTblName, time));
                            }
                            nfLogger.finest("Inserted new table name entry into Metatable");
                            router_Raw.put(routIP, rawTblName);
                        }
                    }
                }
                createNewRaw = false;
            }

            time=System.currentTimeMillis();
            // Time-based rotation runs when 30 minutes have passed since prevSplitTime on a non-VW
            // database, or on every cycle while raw storage is off. Example: with prevSplitTime P,
            // a cycle at P + 1,799,999 ms skips and one at P + 1,800,000 ms rotates.
            if(( prevSplitTime + halfanhour <= time && !VWServiceUtil.isVWDB()) || !NetFlowUtil.storeRawCheck) { //for every half-an-hour
                prevSplitTime=System.currentTimeMillis();
                Hashtable routerHash = NetFlowUtil.getInstance().getRouterHash();
                Enumeration e = routerHash.keys();
                while(e.hasMoreElements()) {
                    nfLogger.fine("looping thru routers");
                    String routIP = (String) e.nextElement();
                    // Routers with no entry in router_Raw get a null name here.
                    rawTblName = (String)router_Raw.get(routIP);
                    Router rout = (Router) routerHash.get(routIP);
                    if (rout == null) {
                        continue;
                    }
                    Integer rID = new Integer(rout.id);
                    String tblnam = "Raw_" + rID;

                    if (Raw_LoadTime.containsKey(routIP)) {
                        // The open meta row is closed at the router's last load time, not at now.
                        time = ((Long) Raw_LoadTime.get(routIP)).longValue();
                        String sql1 = "update RawMetaTable set END_INDEX=" + time + " where END_INDEX=-1 and LOOKUP_TABLENAME='" + rawTblName + "'";
                        int b = 0;
                        if (VWServiceUtil.isVWDB()) b = vwEngine.executeRawMetaTableUpdate(sql1);
                        else b = stmt.executeUpdate(sql1);

                        // While storage is off, only the close-out happens, and createNewRaw is
                        // raised so tables are created again once storage returns.
                        if (NetFlowUtil.storeRawCheck) { } else {
                            createNewRaw=true;
                        }
                        // Cleared for every router that has a load time, so dumpToDB skips all
                        // count-based splits in this cycle.
                        split=false;

                        if (b == 0) nfLogger.finest("Update was successful" + sql1);

                        if (NetFlowUtil.storeRawCheck) {
                            // creates a new table instance after updating metatable
                            rawTblName = tblnam + "_" + getDateFormatString(new Timestamp(time));
                            String createRawQuery = "";
                            if (dbType.equals("postgres")) {
                                createRawQuery = getCreateTableQueryPostgres(rawTblName, routIP);
                            } else if (dbType.equals("mssql")) {
                                createRawQuery = getCreateTableQueryForMssql(rawTblName, routIP);
                            } else {
                                createRawQuery = getCreateTableQuery(rawTblName, routIP);
                            }
                            int a = stmt.executeUpdate(createRawQuery);

                            nfLogger.finest(" Create new dump table as " + rawTblName);
                            if (a == 0) {
                                a = stmt.executeUpdate(getMetaTblQuery(rID, rawTblName, time));
                                nfLogger.finest("Inserted new table name entry into Metatable");
                                router_Raw.put(routIP, rawTblName);
                            }
                        }
                    }
                }
            }
            if(NetFlowUtil.storeRawCheck ) {
                // Creates tables for routers missing from router_Raw, either when dumpToDB
                // reported new devices or when nothing has been assigned yet.
                if (newDevices || router_Raw.isEmpty()) {
                    Hashtable routerHash = NetFlowUtil.getInstance().getRouterHash();
                    Enumeration e = routerHash.keys();
                    while (e.hasMoreElements()) {
                        nfLogger.fine("Creating tables for New Devices");
                        String routIP = (String) e.nextElement();
                        if (!router_Raw.containsKey(routIP)) {
                            // Tables for new devices are stamped three minutes back; first-time
                            // tables are stamped at now.
                            if (newDevices) {
                                time = System.currentTimeMillis() - ThreeMin;
                            } else {
                                time = System.currentTimeMillis();/*For the 1st time*/
                            }
                            if (routerHash.containsKey(routIP)) {
                                Router rout = (Router) routerHash.get(routIP);
                                Integer rID = new Integer(rout.id);
                                System.out.println("RawDump- routerID got=" + rID);
                                String tblnam = "Raw_" + rID;

                                rawTblName = tblnam + "_" + getDateFormatString(new Timestamp(time));
                                int a=-1;
                                String createRawQuery = "";
                                if (VWServiceUtil.isVWDB()) {
                                    a = vwEngine.createTable(rawTblName, routIP);
                                } else {
                                    if (dbType.equals("postgres")) {
                                        createRawQuery = getCreateTableQueryPostgres(rawTblName, routIP);
                                    } else if (dbType.equals("mssql")) {
                                        createRawQuery = getCreateTableQueryForMssql(rawTblName, routIP);
                                    } else {
                                        createRawQuery = getCreateTableQuery(rawTblName, routIP);
                                    }
                                    a = stmt.executeUpdate(createRawQuery);
                                }
                                nfLogger.finest(" Create new dump table as " + rawTblName);
                                if (a == 0) {
                                    if (VWServiceUtil.isVWDB()) {
                                        a = vwEngine.executeRawMetaTableInsert(rID, rawTblName, time);
                                    } else {
                                        a = stmt.executeUpdate(getMetaTblQuery(rID, rawTblName, time));
                                    }
                                    nfLogger.finest("Inserted new table name entry into Metatable");
                                    router_Raw.put(routIP, rawTblName);
                                }
                            } else {
                                System.out.println(routIP + " is absent in routerHash");
                            }
                        }
                    }
                    // Only lowered when the loop ends without exception. A router whose create did
                    // not return 0 stays out of router_Raw until dumpToDB raises the flag again.
                    newDevices = false;
                }
            }
        }
        catch(Exception ex) {
            nfLogger.severe("Exception while splitting raw table :: \n"+ sql + " - "+ex.getMessage());
            ex.printStackTrace();
        }
        finally {
            try {
                if( rs != null)
                    rs.close();
                if( stmt != null)
                    stmt.close();
                if( con != null)
                    con.close();
            }
            catch(Exception ex) {
                ex.printStackTrace();
            }
        }
    }

    /**
     * Returns the shared static map itself, so callers see live changes and their puts change
     * which table dumpToDB loads.
     */
    public Hashtable getRouterRaw(){
        return router_Raw;
    }
    /**
     * Points a router at the given table for later loads without touching RawMetaTable.
     */
    public void updateRaw(String rIP,String rawTblName){
        router_Raw.put(rIP,rawTblName);
    }

    /**
     * Formats in the default time zone with a new formatter per call. Two names built from times
     * in the same second for one router collide, and the IF NOT EXISTS guard in each builder then
     * leaves the existing table in place.
     */
    private String getDateFormatString(Timestamp tt) {
        SimpleDateFormat  df = new SimpleDateFormat("yyyyMMddHHmmss");
        return df.format(tt);
    }

    /**
     * Builds the MySQL DDL. Columns are added in this order: core, ASA translation for asaHash
     * routers, NBAR_APP_ID, IPv6 varbinary(16) for IPv6 routers, then multicast, followed by
     * inline indexes. Each segment ends with a comma so the INDEX list can follow. This column
     * order is the field order LOAD DATA uses when dumpToDB passes no column list.
     */
    public String getCreateTableQuery(String newTblName,String rIP)    {
        StringBuffer createTbl = new StringBuffer();
        createTbl.append(" CREATE TABLE IF NOT EXISTS  `"+ newTblName + "` (`UID` bigint(64) NOT NULL default '0',`SRC_ADDR_ID` bigint(20) NOT NULL default '0',`DST_ADDR_ID` bigint(20) NOT NULL default '0',`SRC_IF` int(11) NOT NULL default '0',`DST_IF` int(11) NOT NULL default '0',");
        createTbl.append("`APP_ID` int(11) NOT NULL default '0',`PROT_ID` int(11) NOT NULL default '0',`PORT` int(11) NOT NULL default '0',`DST_PORT` int(11) NOT NULL default '0',`OCTETS` bigint(20) NOT NULL default '0',");
        createTbl.append("`FLOW_START_TIME` timestamp(14) NOT NULL,`FLOW_END_TIME` timestamp(14) NOT NULL, `COLLECTION_TIME` timestamp(14) NOT NULL,`PACKETS` bigint(20) NOT NULL default '0',`SRC_AS` int(11) NOT NULL default '-1',`DST_AS` int(11) NOT NULL default '-1',");
        createTbl.append("`TOS` int(11) NOT NULL default '-1',`TCP_FLAGS` int(11) NOT NULL default '-1',`SRC_MASK` int(10) NOT NULL default '0',`DST_MASK` int(10) NOT NULL default '0',`NEXTHOP` bigint(19) NOT NULL default '0',");
        if(NetFlowUtil.asaHash.containsKey(rIP))
        {
            createTbl.append("`XLATEDSRC_ADDR_ID` bigint(20) NOT NULL default '0',`XLATEDDST_ADDR_ID` bigint(20) NOT NULL default '0',`XLATEDPORT` int(11) NOT NULL default '0',");
            createTbl.append("`XLATEDDST_PORT` int(11) NOT NULL default '0',`FLOW_CREATE_TIME` timestamp(14) NOT NULL,`EVENT_TIME` timestamp(14) NOT NULL,`EVENT_ID` int(11) NOT NULL default '-1', ");
        }

        createTbl.append("`NBAR_APP_ID` int(11) NOT NULL default '0', ");

        if( NetFlowUtil.getInstance().isIPV6Routers(rIP)){
            createTbl.append("`IPV6_SRC_ADDR` varbinary(16) default '0',`IPV6_DST_ADDR` varbinary(16) default '0', ");
        }
        if(NetFlowUtil.getInstance().isMulticastRouters(rIP))
        {
            createTbl.append("`IS_MULTICAST` int(11) NOT NULL default '0',`O_PACKETS` bigint(20) NOT NULL default '0',`O_BYTES` bigint(20) NOT NULL default '0',`REPLICATION_FACTOR` bigint(20) NOT NULL default '0', ");
        }

        if(  NetFlowUtil.getInstance().isIPV6Routers(rIP))
        {
            createTbl.append("INDEX(IPV6_SRC_ADDR),INDEX(IPV6_DST_ADDR),");
        }
        createTbl.append("INDEX(UID),INDEX(SRC_ADDR_ID),INDEX(DST_ADDR_ID),INDEX(SRC_IF),INDEX(DST_IF),INDEX(APP_ID),INDEX(PROT_ID),INDEX(TOS),INDEX(TCP_FLAGS),INDEX(SRC_MASK),INDEX(DST_MASK),INDEX(NEXTHOP)");
        if(NetFlowUtil.asaHash.containsKey(rIP))
        {
            createTbl.append(",INDEX(XLATEDSRC_ADDR_ID),INDEX(XLATEDDST_ADDR_ID)");
        }
        createTbl.append(",INDEX(NBAR_APP_ID)) TYPE=MyISAM DELAY_KEY_WRITE=1 ;");
        return createTbl.toString() ;
    }

    /**
     * Builds PostgreSQL DDL with inet address columns and no IPv6 columns. The statements from
     * getPSQLCreateIndexQry are appended, so one executeUpdate creates the table and its indexes
     * together.
     */
    public String getCreateTableQueryPostgres(String newTblName, String rIP) {
        StringBuffer createTbl = new StringBuffer();
        createTbl.append(" CREATE TABLE IF NOT EXISTS  "+ newTblName + " (UID bigint NOT NULL default '0',SRC_ADDR_ID inet NOT NULL default '0.0.0.0',DST_ADDR_ID inet NOT NULL default '0.0.0.0',SRC_IF int NOT NULL default '0',DST_IF int NOT NULL default '0',");
        createTbl.append("APP_ID int NOT NULL default '0',PROT_ID int NOT NULL default '0',PORT int NOT NULL default '0',DST_PORT int NOT NULL default '0',OCTETS bigint NOT NULL default '0',");
        createTbl.append("FLOW_START_TIME timestamp NOT NULL,FLOW_END_TIME timestamp NOT NULL, COLLECTION_TIME timestamp NOT NULL,PACKETS bigint NOT NULL default '0',SRC_AS int NOT NULL default '-1',DST_AS int NOT NULL default '-1',");
        createTbl.append("TOS int NOT NULL default '-1',TCP_FLAGS int NOT NULL default '-1',SRC_MASK int NOT NULL default '0',DST_MASK int NOT NULL default '0',NEXTHOP inet NOT NULL default '0.0.0.0',");
        if(NetFlowUtil.asaHash.containsKey(rIP))
        {
            createTbl.append("XLATEDSRC_ADDR_ID inet NOT NULL default '0.0.0.0',XLATEDDST_ADDR_ID inet NOT NULL default '0.0.0.0',XLATEDPORT int NOT NULL default '0',");
            createTbl.append("XLATEDDST_PORT int NOT NULL default '0',FLOW_CREATE_TIME timestamp NOT NULL,EVENT_TIME timestamp NOT NULL,EVENT_ID int NOT NULL default '-1', ");
        }
        createTbl.append("NBAR_APP_ID int NOT NULL default '0'");
        if(NetFlowUtil.getInstance().isMulticastRouters(rIP))
        {
            createTbl.append(",IS_MULTICAST int NOT NULL default '0',O_PACKETS bigint NOT NULL default '0',O_BYTES bigint NOT NULL default '0',REPLICATION_FACTOR bigint NOT NULL default '0'");
        }
        createTbl.append(");");
        createTbl.append(getPSQLCreateIndexQry(newTblName, rIP));
        return createTbl.toString();
    }

    /**
     * Builds a SQL Server batch. Creation is guarded by a sysobjects lookup for a user table
     * (xtype 'U'), and address columns are varbinary(16) without defaults. Nonclustered indexes
     * follow as further statements in the same string, named with the same _IDXn scheme as
     * PostgreSQL.
     */
    public String getCreateTableQueryForMssql( String newTblName,String rIP ){
        StringBuffer createTbl = new StringBuffer();
        createTbl.append("IF NOT EXISTS (select * from sysobjects where name='"+newTblName+"' and xtype='U') CREATE TABLE  "+ newTblName + " (UID bigint NOT NULL default '0',SRC_ADDR_ID varbinary(16) NOT NULL,DST_ADDR_ID varbinary(16) NOT NULL ,SRC_IF int NOT NULL default '0',");
        createTbl.append("DST_IF int NOT NULL default '0',APP_ID int NOT NULL default '0',PROT_ID int NOT NULL default '0',PORT int NOT NULL default '0',DST_PORT int NOT NULL default '0',OCTETS bigint NOT NULL default '0',");
        createTbl.append("FLOW_START_TIME datetime NOT NULL, FLOW_END_TIME datetime NOT NULL, COLLECTION_TIME datetime NOT NULL, PACKETS bigint NOT NULL default '0',SRC_AS int NOT NULL default '-1',DST_AS int NOT NULL default '-1',TOS int NOT NULL default '-1',");
        createTbl.append("TCP_FLAGS int NOT NULL default '-1',SRC_MASK int NOT NULL default '0',DST_MASK int NOT NULL default '0',NEXTHOP varbinary(16) NOT NULL,");
        if(NetFlowUtil.asaHash.containsKey(rIP))
        {
            createTbl.append("XLATEDSRC_ADDR_ID varbinary(16) NOT NULL,XLATEDDST_ADDR_ID varbinary(16) NOT NULL,XLATEDPORT int NOT NULL default '0',XLATEDDST_PORT int NOT NULL default '0',");
            createTbl.append("FLOW_CREATE_TIME datetime NOT NULL,EVENT_TIME datetime NOT NULL,EVENT_ID int NOT NULL default '-1', ");
        }
        createTbl.append("NBAR_APP_ID int NOT NULL default '0'");
        if(NetFlowUtil.getInstance().isMulticastRouters(rIP))
        {
            createTbl.append(",IS_MULTICAST int NOT NULL default '0',O_PACKETS bigint NOT NULL default '0',O_BYTES bigint NOT NULL default '0',REPLICATION_FACTOR bigint NOT NULL default '0' ");
        }

        createTbl.append(")");
        createTbl.append(" CREATE NONCLUSTERED INDEX ["+newTblName +"_IDX0] ON "+newTblName+" ([UID]) ");
        createTbl.append("CREATE NONCLUSTERED INDEX ["+newTblName +"_IDX1] ON "+newTblName+" ([SRC_ADDR_ID]) ");
        createTbl.append("CREATE NONCLUSTERED INDEX ["+newTblName +"_IDX2] ON "+newTblName+" ([DST_ADDR_ID]) ");
        createTbl.append("CREATE NONCLUSTERED INDEX ["+newTblName +"_IDX3] ON "+newTblName+" ([SRC_IF]) ");
        createTbl.append("CREATE NONCLUSTERED INDEX ["+newTblName +"_IDX4] ON "+newTblName+" ([DST_IF])");

        createTbl.append(" CREATE NONCLUSTERED INDEX ["+newTblName +"_IDX5] ON "+newTblName+" ([APP_ID]) ");
        createTbl.append("CREATE NONCLUSTERED INDEX ["+newTblName +"_IDX6] ON "+newTblName+" ([PROT_ID]) ");
        createTbl.append("CREATE NONCLUSTERED INDEX ["+newTblName +"_IDX7] ON "+newTblName+" ([TOS])");
        createTbl.append(" CREATE NONCLUSTERED INDEX ["+newTblName +"_IDX8] ON "+newTblName+" ([TCP_FLAGS]) ");
        createTbl.append("CREATE NONCLUSTERED INDEX ["+newTblName +"_IDX9] ON "+newTblName+" ([SRC_MASK]) ");
        createTbl.append("CREATE NONCLUSTERED INDEX ["+newTblName +"_IDX10] ON "+newTblName+" ([DST_MASK])");
        if(NetFlowUtil.asaHash.containsKey(rIP)) {
            createTbl.append(" CREATE NONCLUSTERED INDEX ["+newTblName +"_IDX12] ON "+newTblName+" ([XLATEDSRC_ADDR_ID]) ");
            createTbl.append("CREATE NONCLUSTERED INDEX ["+newTblName +"_IDX13] ON "+newTblName+" ([XLATEDDST_ADDR_ID])");
        }
        createTbl.append(" CREATE NONCLUSTERED INDEX ["+newTblName +"_IDX14] ON "+newTblName+" ([NBAR_APP_ID]);");
        nfLogger.finer( "The query to create a new raw table in mssql is " + createTbl );
        return createTbl.toString() ;
    }


    /**
     * Variant that keeps address columns as bigint and adds separate IPV6_SRC_ADDR and
     * IPV6_DST_ADDR varbinary(16) columns for IPv6 routers. Those are indexed as _IDX15 and
     * _IDX16, and NEXTHOP gets _IDX11.
     */
    public String getCreateTableQueryForMssqlUpgraded( String newTblName,String rIP ){
        StringBuffer createTbl = new StringBuffer();
        createTbl.append("IF NOT EXISTS (select * from sysobjects where name='"+newTblName+"' and xtype='U') CREATE TABLE  "+ newTblName + " (UID bigint NOT NULL default '0',SRC_ADDR_ID bigint NOT NULL default '0',DST_ADDR_ID bigint NOT NULL default '0',SRC_IF int NOT NULL default '0',");
        createTbl.append("DST_IF int NOT NULL default '0',APP_ID int NOT NULL default '0',PROT_ID int NOT NULL default '0',PORT int NOT NULL default '0',DST_PORT int NOT NULL default '0',OCTETS bigint NOT NULL default '0',");
        createTbl.append("FLOW_START_TIME datetime NOT NULL, FLOW_END_TIME datetime NOT NULL, COLLECTION_TIME datetime NOT NULL, PACKETS bigint NOT NULL default '0',SRC_AS int NOT NULL default '-1',DST_AS int NOT NULL default '-1',TOS int NOT NULL default '-1',");
        createTbl.append("TCP_FLAGS int NOT NULL default '-1',SRC_MASK int NOT NULL default '0',DST_MASK int NOT NULL default '0',NEXTHOP bigint NOT NULL default '0',");
        if(NetFlowUtil.asaHash.containsKey(rIP))
        {
            createTbl.append("XLATEDSRC_ADDR_ID bigint NOT NULL default '0',XLATEDDST_ADDR_ID bigint NOT NULL default '0',XLATEDPORT int NOT NULL default '0',XLATEDDST_PORT int NOT NULL default '0',");
            createTbl.append("FLOW_CREATE_TIME datetime NOT NULL,EVENT_TIME datetime NOT NULL,EVENT_ID int NOT NULL default '-1', ");
        }
        createTbl.append("NBAR_APP_ID int NOT NULL default '0'");
        if( NetFlowUtil.getInstance().isIPV6Routers(rIP))
        {
            createTbl.append(",IPV6_SRC_ADDR varbinary(16) NOT NULL,IPV6_DST_ADDR varbinary(16) NOT NULL ");
        }
        if(NetFlowUtil.getInstance().isMulticastRouters(rIP))
        {
            createTbl.append(",IS_MULTICAST int NOT NULL default '0',O_PACKETS bigint NOT NULL default '0',O_BYTES bigint NOT NULL default '0',REPLICATION_FACTOR bigint NOT NULL default '0' ");
        }
        createTbl.append(")");
        createTbl.append(" CREATE NONCLUSTERED INDEX ["+newTblName +"_IDX0] ON "+newTblName+" ([UID]) ");
        createTbl.append("CREATE NONCLUSTERED INDEX ["+newTblName +"_IDX1] ON "+newTblName+" ([SRC_ADDR_ID]) ");
        createTbl.append("CREATE NONCLUSTERED INDEX ["+newTblName +"_IDX2] ON "+newTblName+" ([DST_ADDR_ID]) ");
        createTbl.append("CREATE NONCLUSTERED INDEX ["+newTblName +"_IDX3] ON "+newTblName+" ([SRC_IF]) ");
        createTbl.append("CREATE NONCLUSTERED INDEX ["+newTblName +"_IDX4] ON "+newTblName+" ([DST_IF])");

        createTbl.append(" CREATE NONCLUSTERED INDEX ["+newTblName +"_IDX5] ON "+newTblName+" ([APP_ID]) ");
        createTbl.append("CREATE NONCLUSTERED INDEX ["+newTblName +"_IDX6] ON "+newTblName+" ([PROT_ID]) ");
        createTbl.append("CREATE NONCLUSTERED INDEX ["+newTblName +"_IDX7] ON "+newTblName+" ([TOS])");
        createTbl.append(" CREATE NONCLUSTERED INDEX ["+newTblName +"_IDX8] ON "+newTblName+" ([TCP_FLAGS]) ");
        createTbl.append("CREATE NONCLUSTERED INDEX ["+newTblName +"_IDX9] ON "+newTblName+" ([SRC_MASK]) ");
        createTbl.append("CREATE NONCLUSTERED INDEX ["+newTblName +"_IDX10] ON "+newTblName+" ([DST_MASK]) ");
        createTbl.append("CREATE NONCLUSTERED INDEX ["+newTblName +"_IDX11] ON "+newTblName+" ([NEXTHOP])");
        if(NetFlowUtil.asaHash.containsKey(rIP)) {
            createTbl.append(" CREATE NONCLUSTERED INDEX ["+newTblName +"_IDX12] ON "+newTblName+" ([XLATEDSRC_ADDR_ID]) ");
            createTbl.append("CREATE NONCLUSTERED INDEX ["+newTblName +"_IDX13] ON "+newTblName+" ([XLATEDDST_ADDR_ID])");
        }
        createTbl.append(" CREATE NONCLUSTERED INDEX ["+newTblName +"_IDX14] ON "+newTblName+" ([NBAR_APP_ID]);");
        if( NetFlowUtil.getInstance().isIPV6Routers(rIP))
        {
            createTbl.append("CREATE NONCLUSTERED INDEX ["+newTblName +"_IDX15] ON "+newTblName+" ([IPV6_SRC_ADDR]) ");
            createTbl.append("CREATE NONCLUSTERED INDEX ["+newTblName +"_IDX16] ON "+newTblName+" ([IPV6_DST_ADDR])");
        }
        nfLogger.finer( "The query to create a new raw table in mssql is " + createTbl );
        return createTbl.toString() ;
    }

    /**
     * Inserts the row that opens a table: START_INDEX is the given time, and END_INDEX -1 marks it
     * as the device's current table until an update sets the end. Example: (7, "Raw_7_x", t)
     * yields values (t,-1,'Raw_7_x',7).
     */
    private String getMetaTblQuery(Integer routId , String rawTblName , long tim){
        return "insert into RawMetaTable (START_INDEX,END_INDEX,LOOKUP_TABLENAME,DEVICE_ID) values ("+tim+",-1,'"+rawTblName+"',"+routId+");";
    }

    /**
     * Startup check: for every table named in RawMetaTable, reads column metadata from a one-row
     * query and adds DST_PORT after PORT where it is missing. Each table has its own statement and
     * try block, so one failure is reported and the rest are still checked. Returns true only if
     * no step failed.
     */
    public boolean checkRawTableColumns()
    {
        Connection con = null;
        Statement stmt = null;
        boolean result = true;
        System.out.println("Cold/Warm start: Checking raw tables");
        String q = "select LOOKUP_TABLENAME from RawMetaTable";
        ResultSet rs = null;
        try
        {   RelationalAPI rapi = RelationalAPI.getInstance();
            con = rapi.getConnection();
            stmt = con.createStatement();
            rs = stmt.executeQuery(q);
            while(rs.next())
            {
                String raw = rs.getString(1);
                nfLogger.finer("Checking the table description of previous raw tables " + raw);
                String query = "select * from " + raw + " limit 1";
                ResultSet rsIn = null;
                Statement stmt1 = null;
                try
                {
                    stmt1 = con.createStatement();
                    rsIn = stmt1.executeQuery(query);
                    ResultSetMetaData rsmd = rsIn.getMetaData();
                    int numColumns = rsmd.getColumnCount();
                    boolean alter = true;
                    // ResultSetMetaData columns are numbered from 1, and names match ignoring
                    // case.
                    for (int i = 1; i < numColumns + 1; i++)  {
                        String columnName = rsmd.getColumnName(i);
                        if (columnName.equalsIgnoreCase("DST_PORT"))
                            alter = false ;
                    }
                    if (alter)  {
                        // The ALTER uses MySQL column syntax (int(11), AFTER).
                        String exec = "alter table " + raw + " add DST_PORT int(11) not null after PORT ";
                        stmt1.executeUpdate(exec);
                        System.out.println(" Updated table " + raw);
                    }
                }
                catch (Exception e)
                {
                    System.out.println("Exception while checking the Raw table format:" + e.getMessage());
                    result =  false;
                    e.printStackTrace();
                }
                finally
                {
                    try
                    {
                        if(rsIn != null)
                            rsIn.close();
                        if(stmt1 != null)
                            stmt1.close();
                    }
                    catch(Exception ex)
                    {
                        System.out.println("Exception while closing db connection in raw table check" + ex.getMessage());
                        result = false;
                        ex.printStackTrace();
                    }
                }
            }
        }
        catch(SQLException e)
        {
            System.out.println("Exception while checking the Raw table format:" + e.getMessage());
            result = false;
            e.printStackTrace();
        }
        finally
        {
            try
            {
                if( rs != null)
                    rs.close();
                if( stmt != null)
                    stmt.close();
                if( con != null)
                    con.close();
            }
            catch(Exception ex)
            {
                result = false;
                System.out.println("Exception while closing db connection in raw table check" + ex.getMessage());
                ex.printStackTrace();
            }
        }
        return result;
    }

    /**
     * Delegates to the writer of each configured meta table in list order.
     */
    public void initializeRawDump(){

        nfLogger.info(" initialise Raw Dump:");
        NFMetaTable[] metaTbls = NFTableQueryInfo.getInstance().getMetaTableList();
        for(int i = 0 ; i < metaTbls.length ; i++){
            NFMetaTable metaTbl = metaTbls[i];
            NFDataWriter nfw = metaTbl.getWriter();
            nfw.initializeRawDump();
        }
    }

    /**
     * Only writers that report isRawMetaTable have their end index set.
     */
    public void setRawMetaEndIdex(){
        NFMetaTable[] metaTbls = NFTableQueryInfo.getInstance().getMetaTableList();
        for(int i = 0 ; i < metaTbls.length ; i++){
            NFMetaTable metaTbl = metaTbls[i];
            NFDataWriter nfw = metaTbl.getWriter();
            if(nfw.isRawMetaTable()){
            nfw.setRawMetaEndIdex();
            }
        }
    }

    /**
     * Rebuilds router_Raw from open RawMetaTable rows over the VW connection. Each DEVICE_ID maps
     * to the first router IP in the hash whose id matches, and rows with no matching router are
     * skipped.
     */
    private void setRoutersRawTblName()
    {
        Connection con = null;
        Statement stmt = null;
        ResultSet rs = null;
        ResultSetMetaData rsmd = null;

        Hashtable routerHash = null;
        Enumeration routerIPEnu = null;

        int rID = 0;

        try
        {
            routerHash = NetFlowUtil.getInstance().getRouterHash();
            con = VWEngine.getInstance().getVWConnection();
            stmt = con.createStatement();
            rs=stmt.executeQuery("select DEVICE_ID, LOOKUP_TABLENAME  from RawMetaTable where END_INDEX=-1");
            while(rs.next()){
                rID=rs.getInt(1);

                routerIPEnu = routerHash.keys();

                while(routerIPEnu.hasMoreElements()) {
                    String rIP = (String) routerIPEnu.nextElement();

                    if ( ( (Router) routerHash.get(rIP) ).id == rID ){
                        router_Raw.put(rIP, rs.getString(2));
                        break;
                    }
                }
            }
            nfLogger.finer("Vectorwise : Router and Table Name Map : " + router_Raw.toString());
        }

        catch(Exception e){
            e.printStackTrace();
        }

        finally{
            try
            {
                if( rs != null)
                    rs.close();
                if( stmt != null)
                    stmt.close();
                if( con != null)
                    con.close();
            }
            catch(Exception e)
            {
                e.printStackTrace();
            }
        }
    }
}
