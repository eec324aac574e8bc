/*
 * Buffers MediaNet flow records for each router in alternating text files under server.home/tmp,
 * then bulk-loads them into time-stamped raw tables whose time ranges are tracked in
 * MEDIANET_MetaTable. getWriterInstance keeps one writer per known router, and constructing it
 * opens the first file and finds or creates the router's open table (END_INDEX -1).
 * saveMediaDataFlow appends lines under a lock. updateDB first closes and opens tables based on
 * time, the raw-storage setting and new devices; then, when raw storage is on, it swaps the writer
 * to its other file, loads the finished file with the bulk command for the database in use, and
 * deletes it. Static maps shared by all writers hold each router's current table and last load
 * time, and a shared record count triggers a size-based split.
 */
package com.adventnet.netflow.medianet;

import com.adventnet.db.api.RelationalAPI;
import com.adventnet.netflow.flow.collector.VWServiceUtil;
import com.adventnet.netflow.flow.util.NetFlowUtil;
import com.adventnet.netflow.flow.util.Router;
import com.adventnet.netflow.utils.Util;
import com.adventnet.netflow.vectorwise.VWEngine;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.Statement;
import java.sql.Timestamp;
import java.text.SimpleDateFormat;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.logging.Logger;

/**
 * MediaNetWriter class creates the temporary file.Updates, Creates, Writes the file info
 * into the <compositetablename>MetaTable for reporting.
 */
public class MediaNetWriter {
    private static Hashtable mediaRouterList=new Hashtable();
    /**
     * Router IP to the name of the raw table currently open for it; shared by all writers and read
     * by both the rotation logic and dumpToDB to choose the load target.
     */
    public static Hashtable mediaTbl_RouterIP=new Hashtable();
    /**
     * Router IP to a Long time in ms, either the moment of its last dump or three minutes past a
     * size split; UpdateAndCreateNew splits by time only the routers present here and uses the
     * value as the boundary between old and new table.
     */
    static Hashtable raw_LoadTime=new Hashtable();
    /**
     * Row count of the open raw table, read by createMediaNetTable and reset to zero after a size
     * split; being static, it is one value shared by every router's writer and holds whatever was
     * read last.
     */
    private static int mediaRecordCount = 0;
    private static Logger nfLogger = Logger.getLogger("com.adventnet.netflow");
    /**
     * True only when the isWinAuthType property is exactly "true"; it selects bcp's trusted login
     * (-T) over -U/-P.
     */
    private static boolean isWinAuthType = "true".equals(System.getProperty("isWinAuthType", "false"));
    private String mediaFileName = null;
    private PrintWriter mediaWriter = null;
    private FileWriter mediaFileWriter = null;
    private String mediaTableName = null;
    private String currentMediaTblName = null;
    private boolean createNewMediaRaw=false;
    /**
     * 1,800,000 ms: the time-based split interval, measured from MediaFlowDumper.prevSplitTime.
     */
    final long halfanhour=1000*60*30;
    /**
     * 180,000 ms, used to date tables and meta rows three minutes back, or a load time three
     * minutes forward after a size split.
     */
    final long threeMinutes=1000*60*3;
    private MediaNetWriter(){}
    /**
     * Toggles between 0 and 1 on each initTempFile call, so the writer alternates between two file
     * names and the finished file can be loaded and deleted while the next one fills.
     */
    private int fileCount=0;
    private MediaNetWriter(String routerIP){
        initTempFile(routerIP);
    }
    /**
     * Returns null for an IP not in NetFlowUtil's router hash; otherwise it creates the writer on
     * first request and returns the cached one afterwards. The static lock keeps two threads from
     * creating two writers for one router, and the file opening and DB lookups run while it is
     * held.
     */
    public static synchronized MediaNetWriter getWriterInstance(String routerIP){
        Hashtable routerHash=NetFlowUtil.getInstance().getRouterHash();
        if(routerHash.containsKey(routerIP)){
            if(!mediaRouterList.containsKey(routerIP)){
                mediaRouterList.put(routerIP, new MediaNetWriter(routerIP));
            }
            return (MediaNetWriter)mediaRouterList.get(routerIP);
        }
        return null;
    }


    /**
     * Looks up the router's open table in MEDIANET_MetaTable by DEVICE_ID. If one exists, its name
     * becomes mediaTableName and its row count goes into mediaRecordCount; if not, a table named
     * MEDIANET_data_<id>_<14-digit timestamp> is created and registered with start time now.
     * Either way the name is mapped to the router IP. Errors, including an IP missing from the
     * router hash, are logged and printed, not thrown.
     */
    private void createMediaNetTable(String routIP){
        Connection con=null;
        Statement stmt = null;
        ResultSet rs=null;
        try{
            Hashtable routerHash = NetFlowUtil.getInstance().getRouterHash();
            Router rout = (Router)(routerHash.get(routIP));
            Integer rID = new Integer(rout.id);
            RelationalAPI rapi=RelationalAPI.getInstance();
            if(VWServiceUtil.isVWDB()){
                con=VWEngine.getInstance().getVWConnection();
            }
            else{
                con=rapi.getConnection();
            }
            stmt=con.createStatement();
            // END_INDEX -1 marks the table still receiving data; the updates elsewhere in this
            // class replace it with an end time when a table is closed.
            String q="select LOOKUP_TABLENAME from MEDIANET_MetaTable where END_INDEX=-1 and DEVICE_ID= '"+rID+"'";
            rs=stmt.executeQuery(q);
            if(rs.next()){
                mediaTableName=rs.getString(1);
                String query = "select count(*) from "+mediaTableName;
                nfLogger.finest("MediaNetWriter : record count query.."+query);
                // The same statement is reused, so this query replaces the first result set.
                rs = stmt.executeQuery(query);
                if(rs.next())
                {
                    mediaRecordCount = rs.getInt(1);
                    nfLogger.fine("MediaNetWriter : record Count beginning"+mediaRecordCount);
                }
            }
            else{
                nfLogger.finest("MediaNetWriter : Creating MediaNet raw table ..");
                // The same millisecond value names the table and becomes its start time in the
                // meta row, so both agree.
                long time = System.currentTimeMillis();
                mediaTableName="MEDIANET_data_"+rID+"_" + getDateFormatString(new Timestamp(time));
                String medianetCreateTblQry = "";
                medianetCreateTblQry = MediaNetQueryGenerator.getInstance().getMediaNetCreateTableQuery(mediaTableName);
                nfLogger.fine("MediaNetWriter : create Table Query : "+medianetCreateTblQry);
                stmt.executeUpdate(medianetCreateTblQry);
                // Column order is start time, END_INDEX, table name, device id, the same as the
                // other meta inserts in this class.
                stmt.executeUpdate("insert into MEDIANET_MetaTable values ("+time+",-1,'"+mediaTableName+"',"+rID+")");
            }
            mediaTbl_RouterIP.put(routIP, mediaTableName);
        }catch(Exception ex){nfLogger.finer("MediaNetWriter :Exception while checking tablename  :: \n"+ex.getMessage());
        ex.printStackTrace();}
        finally
        {
            try
            {
                if(rs != null) {rs.close();}
                if(stmt != null){stmt.close();}
                if(con != null){con.close();}
            }
            catch(Exception ex)
            {
                ex.printStackTrace();
            }
        }
    }

    public void setCurrentTableName(String currentTblName){
        this.currentMediaTblName = currentTblName;
    }

    /**
     * The first call on a new writer sets fileCount to 1, giving media_log_<ip>_1.txt; the next
     * call gives _0, then _1 again. The file is opened in append mode, so lines left in a file of
     * the same name are kept and loaded with the new ones. Because it ends with
     * createMediaNetTable, each file swap also re-reads the open table name and its row count.
     */
    public void initTempFile(String routerIP){
        try
        {
            if(fileCount==0){
                fileCount=1;
            }
            else{
                fileCount=0;
            }
            mediaFileName= "media_log_"+Util.to_string(routerIP)+"_"+fileCount+".txt";
            mediaFileWriter = new FileWriter(System.getProperty("server.home")+File.separator+"tmp"+File.separator+mediaFileName,true);
            // Autoflush is off, so lines stay buffered until saveMediaDataFlow flushes every 300
            // records, writeToFile is called, or the writer is closed.
            mediaWriter = new PrintWriter(new BufferedWriter(mediaFileWriter), false);
            createMediaNetTable(routerIP);
        }
        catch(Exception e)
        {
            e.printStackTrace();
            nfLogger.fine("MediaNetWriter : unable to create file ");
        }
    }

    public String getMediaFileName(){
        return mediaFileName;
    }

    public String getMediaTableName() {
        return mediaTableName;
    }
    /**
     * Lock guarding mediaWriter, so writes, flushes and the close-and-reopen swap never
     * interleave.
     */
    private Object writeObj = new Object();
    /**
     * Lines printed since the last flush.
     */
    private int flowCount = 0;
    private static String serverName = "";
    private static String DBName = "netflow";
    private static String userName = "";
    private static String password = "";
    private static String instanceName = "";
    private static String dbType = "";
    private static String commandToExecute = "cmd  /c ";
    private static VWEngine vwEngine=null;
    static{
        dbType = System.getProperty("dbType");
        serverName = System.getProperty("SERVERNAME");
        userName = System.getProperty("USER");
        password = System.getProperty("PASSWORD");
        instanceName=System.getProperty("instanceName");
        serverName=serverName+instanceName;

        if(password == null)
        {
            password= "";
        }
        String osName = System.getProperty("os.name");
        // Windows 95 and 98 use command.com instead of cmd as the shell that runs bcp.
        if(osName.indexOf("95")>=0 || osName.indexOf("98") >=0)
        {
            commandToExecute="command.com /c ";
        }
        vwEngine = VWEngine.getInstance();
    }


    /**
     * Under the write lock, counts each record and flushes once the count reaches 300, before
     * printing that record. Calls 1 to 299 only buffer; call 300 flushes the 299 earlier lines,
     * prints its own line and resets the count to 0.
     */
    public void saveMediaDataFlow(String mediaData){
        nfLogger.finest("MediaNetWriter : writing data into mediadata file :"+mediaData);
        synchronized(writeObj)
        {
            flowCount++;
            if(flowCount >= 300){
                writeToFile();
                flowCount = 0;
            }
            nfLogger.finest("MediaNetWriter : Writing to media log file");
            mediaWriter.println(mediaData);
        }
    }

    public void writeToFile(){
        synchronized(writeObj)
        {
            mediaWriter.flush();
        }
    }

    /**
     * Builds a new formatter on each call, so no instance is shared between threads; the 14-digit
     * result ends raw table names.
     */
    public static String getDateFormatString(Timestamp tt)
    {
        SimpleDateFormat df = new SimpleDateFormat("yyyyMMddHHmmss");
        return df.format(tt);
    }

    /**
     * Runs table rotation first, so dumpToDB loads into whatever table is mapped after it. The
     * dump runs only when raw storage is on, and any exception is logged rather than thrown.
     */
    public void updateDB(String routIP){
        try{
            UpdateAndCreateNew();
            if(NetFlowUtil.storeRawCheck){
                dumpToDB(routIP);
            }
        }catch(Exception e){
            nfLogger.fine("MediaNetWriter : Exception occured while closing the MediaNet data file.");
            e.printStackTrace();
        }
    }
    /**
     * Holding the write lock makes the swap atomic for callers of saveMediaDataFlow, so no record
     * is printed into a closed writer.
     */
    public void closeTempFileWriters(String routIP){
        synchronized(writeObj)
        {
            closeFlowWriters();
            mediaWriter = null;
            mediaFileWriter = null;
            mediaFileName = null;
            initTempFile(routIP);
        }
    }

    /**
     * Closing the PrintWriter flushes its buffer into the file before the FileWriter is closed, so
     * every buffered record is on disk before the load.
     */
    private void closeFlowWriters(){
        try
        {
            mediaWriter.close();
            mediaFileWriter.close();
        }
        catch(IOException e)
        {
            nfLogger.fine(" Exception while closing file " + e.getMessage());
        }
    }

    /**
     * Rotates raw tables in up to four steps over one connection. When no router has a mapped
     * table and raw storage is on, every open meta row is closed three minutes back. When raw
     * storage has just been re-enabled, routers with a load time get fresh tables. Then, every
     * half hour on non-VW databases, or on every call while raw storage is off, each loaded
     * router's table is closed at its last load time and, if storage is on, replaced. Finally,
     * routers without a table get one. Errors are logged, not thrown.
     */
    private void UpdateAndCreateNew(){
        String mediatblname=null;
        String sql=null;
        Connection con=null;
        Statement stmt=null;
        ResultSet rs=null;
        long time=System.currentTimeMillis();
        try{
            RelationalAPI rapi=RelationalAPI.getInstance();
            if(VWServiceUtil.isVWDB()){
                con=VWEngine.getInstance().getVWConnection();
            }
            else{
                con=rapi.getConnection();
            }
            stmt=con.createStatement();
            // An empty map means no table is known for any router; closing every open row clears
            // them all, and time keeps the three-minute offset for the steps below.
            if(mediaTbl_RouterIP.isEmpty() && NetFlowUtil.storeRawCheck){
                time=time-(threeMinutes);
                nfLogger.finest("Time to create new raw table :");
                String sql1="update MEDIANET_MetaTable set END_INDEX="+time+" where END_INDEX=-1";
                int b=stmt.executeUpdate(sql1);
                nfLogger.finest("Update was not successful if the value is not zero"
                        +b+"query is "+sql1);
            }
            // createNewMediaRaw is set only in the half-hour step while raw storage is off, so
            // this step runs on the first call after storage is turned back on. Table names use
            // time, which is now, or three minutes back if the step above ran.
            if(NetFlowUtil.storeRawCheck && createNewMediaRaw){
                // Restarting the half-hour clock here keeps the next step from closing the tables
                // just created.
                MediaFlowDumper.prevSplitTime=System.currentTimeMillis();
                Hashtable routerHash2=NetFlowUtil.getInstance().getRouterHash();
                Enumeration e=routerHash2.keys();
                while(e.hasMoreElements()){
                    nfLogger.fine("looping thru routers");
                    String routIP=(String)e.nextElement();
                    Router rout = (Router)(routerHash2.get(routIP));
                    Integer rID = new Integer(rout.id);
                    mediatblname="MEDIANET_data_"+rID+"_" + getDateFormatString(new Timestamp(time));
                    if(raw_LoadTime.containsKey(routIP)){
                        String createMediaRawQuery="";
                        createMediaRawQuery = MediaNetQueryGenerator.getInstance().getMediaNetCreateTableQuery(mediatblname);

                        int a= stmt.executeUpdate(createMediaRawQuery);
                        nfLogger.finest(" Create new dump table as "+mediatblname);
                        // The meta row and map entry are written only when the CREATE returns 0,
                        // the usual count for DDL; any other count leaves the router on its old
                        // table.
                        if(a==0){
                            if(VWServiceUtil.isVWDB()){
                                // The two inserts differ only in the trailing semicolon, which is
                                // left off on the VW connection.
                                stmt.executeUpdate("insert into MEDIANET_MetaTable values ("+time+",-1,'"+mediatblname+"',"+rID+")");
                            }
                            else{
                                stmt.executeUpdate("insert into MEDIANET_MetaTable values ("+time+",-1,'"+mediatblname+"',"+rID+");");
                            }
                            nfLogger.finest("Inserted new table name entry into Metatable");
                            mediaTbl_RouterIP.put(routIP, mediatblname);
                        }
                    }
                }
                createNewMediaRaw=false;
            }
            time=System.currentTimeMillis();
            // Example: with prevSplitTime at T, a call at T+29 min skips this block and a call at
            // T+30 min runs it. On VW databases, only the raw-storage-off case runs it.
            if((MediaFlowDumper.prevSplitTime+halfanhour<=time && !VWServiceUtil.isVWDB())||!NetFlowUtil.storeRawCheck){
                MediaFlowDumper.prevSplitTime=System.currentTimeMillis();
                Hashtable routerHash1=NetFlowUtil.getInstance().getRouterHash();
                Enumeration e2=routerHash1.keys();
                while(e2.hasMoreElements()){
                    nfLogger.fine("looping thru routers");
                    String routIP=(String)e2.nextElement();
                    mediatblname=(String)mediaTbl_RouterIP.get(routIP);
                    Router rout = (Router)(routerHash1.get(routIP));
                    Integer rID = new Integer(rout.id);
                    if(raw_LoadTime.containsKey(routIP)){
                        // The load time from dumpToDB becomes both the END_INDEX of the closed
                        // table and the start and name time of its replacement, so consecutive
                        // tables meet at that instant.
                        time=(Long)raw_LoadTime.get(routIP);

                        String sql1="update MEDIANET_MetaTable set END_INDEX="+time+" where END_INDEX=-1 and LOOKUP_TABLENAME='"+mediatblname+"'";
                        int b=stmt.executeUpdate(sql1);
                        // With storage off, the table is only closed, and the flag makes the
                        // re-enable step create new tables later.
                        if(!NetFlowUtil.storeRawCheck){
                            createNewMediaRaw=true;
                        }
                        nfLogger.finest("Update was not successful if the value is not zero"
                                +b+"query is "+sql1);
                        if(NetFlowUtil.storeRawCheck){
                            mediatblname="MEDIANET_data_"+rID+"_" + getDateFormatString(new Timestamp(time));
                            String createMediaRawQuery="";
                            createMediaRawQuery = MediaNetQueryGenerator.getInstance().getMediaNetCreateTableQuery(mediatblname);

                            int a= stmt.executeUpdate(createMediaRawQuery);
                            nfLogger.finest(" Create new dump table as "+mediatblname);
                            if(a==0){
                                if(VWServiceUtil.isVWDB()){
                                    stmt.executeUpdate("insert into MEDIANET_MetaTable values ("+time+",-1,'"+mediatblname+"',"+rID+")");
                                }
                                else{
                                    stmt.executeUpdate("insert into MEDIANET_MetaTable values ("+time+",-1,'"+mediatblname+"',"+rID+");");
                                }
                                nfLogger.finest("Inserted new table name entry into Metatable");
                                mediaTbl_RouterIP.put(routIP, mediatblname);
                            }
                        }
                    }
                }
            }
            // Covers routers added since the last pass (newDevices) or a state where no router has
            // a table; only IPs with no mapping get a new table.
            if(NetFlowUtil.storeRawCheck && (MediaFlowDumper.newDevices || mediaTbl_RouterIP.isEmpty())){
                Hashtable routerHash3=NetFlowUtil.getInstance().getRouterHash();
                Enumeration e3=routerHash3.keys();
                while(e3.hasMoreElements()){
                    nfLogger.fine("Creating tables for New Devices");
                    String routIP=(String)e3.nextElement();
                    if(!mediaTbl_RouterIP.containsKey(routIP)){
                        // Tables for new devices start three minutes back; otherwise they start at
                        // now.
                        if(MediaFlowDumper.newDevices){
                            time=System.currentTimeMillis()-threeMinutes;
                        }
                        else{
                            time=System.currentTimeMillis();
                        }

                        if(routerHash3.containsKey(routIP)){
                            Router rout = (Router)(routerHash3.get(routIP));
                            Integer rID = new Integer(rout.id);
                            mediatblname="MEDIANET_data_"+rID+"_" + getDateFormatString(new Timestamp(time));
                            String createMediaRawQuery="";
                            createMediaRawQuery = MediaNetQueryGenerator.getInstance().getMediaNetCreateTableQuery(mediatblname);

                            int a= stmt.executeUpdate(createMediaRawQuery);
                            nfLogger.finest(" Create new dump table as "+mediatblname);
                            if(a==0){
                                if(VWServiceUtil.isVWDB()){
                                    stmt.executeUpdate("insert into MEDIANET_MetaTable values ("+time+",-1,'"+mediatblname+"',"+rID+")");
                                }
                                else{
                                    stmt.executeUpdate("insert into MEDIANET_MetaTable values ("+time+",-1,'"+mediatblname+"',"+rID+");");
                                }
                                nfLogger.finest("Inserted new table name entry into Metatable");
                                mediaTbl_RouterIP.put(routIP, mediatblname);
                            }
                        }
                    }
                }
                // Cleared only after every router is handled; an exception earlier leaves it set,
                // so the next call tries again.
                MediaFlowDumper.newDevices=false;
            }
        }
        catch(Exception ex)
        {
            nfLogger.severe("Exception while splitting raw table :: \n"+sql+" - "+ex.getMessage());
            ex.printStackTrace();
        }
        finally
        {
            try
            {
                if(rs != null) {rs.close();}
                if(stmt != null){stmt.close();}
                if(con != null){con.close();}
            }
            catch(Exception ex)
            {
                ex.printStackTrace();
            }
        }

    }

    /**
     * Loads one router's finished temp file into its current raw table, then splits by size. It
     * records the load time, swaps the writer to its other file, loads the closed file with the
     * command for the database in use, and deletes the file in finally. If the shared record count
     * has reached the limit, the table is closed at now and a new one is created, registered and
     * mapped.
     */
    private void dumpToDB(String routIP) {
        File tmpFile = null;
        String loadSql = null;
        Connection con=null;
        Statement stmt = null;
        // Takes the table chosen by UpdateAndCreateNew; without a mapping, the instance's own name
        // is kept.
        if (mediaTbl_RouterIP.containsKey(routIP)) {
            mediaTableName = (String) mediaTbl_RouterIP.get(routIP);
        }
        try{
            RelationalAPI rapi=RelationalAPI.getInstance();
            if(VWServiceUtil.isVWDB()){
                con=VWEngine.getInstance().getVWConnection();
            }
            else{
                con=rapi.getConnection();
            }
            stmt=con.createStatement();
            // Writer may be this instance. If so, closeTempFileWriters reruns createMediaNetTable,
            // which can reset mediaTableName to the open table from the meta table and refreshes
            // mediaRecordCount before this file's rows are loaded.
            MediaNetWriter Writer = MediaNetWriter.getWriterInstance(routIP);
            String mediaFileName = Writer.getMediaFileName();
            raw_LoadTime.put(routIP, new Long(System.currentTimeMillis()));
            // The file name was read first because the swap opens the other file and changes
            // mediaFileName.
            Writer.closeTempFileWriters(routIP);
            tmpFile = new File(System.getProperty("server.home")+File.separator+"tmp"+File.separator+mediaFileName);
            String FilePath = tmpFile.getCanonicalPath();
            String fmtfile="ipv6dump.fmt";
            // Replacing backslashes keeps them out of the quoted path inside the COPY and LOAD
            // DATA literals.
            FilePath = FilePath.replace('\\','/');
            getMediaRouterList();
            if (VWServiceUtil.isVWDB()) {
                try {
                    // A failed VW load is printed and not rethrown, so the size check and file
                    // deletion still run.
                    vwEngine.executeVWLoad(FilePath, mediaTableName);
                } catch (Exception excep) {
                    excep.printStackTrace();
                }
            } else if(dbType.equals("postgres")) {
                // COPY reads the file on the database server's side, so the path must be visible
                // to that server.
                loadSql = "copy  "+mediaTableName+" from '"+FilePath+"' with delimiter ',' ";
                nfLogger.fine("rawtbl query="+loadSql);
                stmt.executeUpdate(loadSql);
            }else if(dbType.equals("mysql")) {
                // When the database is on another host, LOCAL makes the client read the file and
                // send it; otherwise the server reads the path itself.
                if(!NetFlowUtil.externalDBServer) {
                    loadSql = "load data concurrent infile '"+FilePath+"' into table "+mediaTableName + " fields terminated by ','";
                }
                else{
                 loadSql = "load data concurrent local infile '"+FilePath+"' into table "+mediaTableName + " fields terminated by ','";
                }
                nfLogger.fine("rawtbl query="+loadSql);
                stmt.executeUpdate(loadSql);
            }
            else
            {
                // bcp is given the relative ../tmp path, not FilePath, so it depends on the
                // working directory. -t and -r set comma and newline terminators, -c selects
                // character mode, and rejected rows go to logs/MediaNetsqlerr.txt.
                if(isWinAuthType) {
                    loadSql=commandToExecute+".."+File.separator+"bin"+File.separator+"bcp.exe "+NetFlowUtil.dbName+".dbo."+mediaTableName+" in .."+File.separator+"tmp"+File.separator+mediaFileName+"  -S "+serverName+" -T -t \",\" -r \"\\n\" -e .."+File.separator+"logs"+File.separator+"MediaNetsqlerr.txt  -c";
                }
                else {
                    loadSql=commandToExecute+".."+File.separator+"bin"+File.separator+"bcp.exe "+NetFlowUtil.dbName+".dbo."+mediaTableName+" in .."+File.separator+"tmp"+File.separator+mediaFileName+" -S "+serverName+" -U "+userName+" -P "+password+"  -t \",\" -r \"\\n\" -e .."+File.separator+"logs"+File.separator+"MediaNetsqlerr.txt  -c";
                }

                nfLogger.finer("MediaNet dump query="+maskPassword(loadSql));
                // Runs synchronously, so the deletion in finally happens only after bcp exits.
                executeCommand(loadSql);
            }
            nfLogger.fine("MediaNetWriter : record Coount dumpDB:"+mediaRecordCount);
            // Example: with the default limit, a count of 350,000 or more splits the table; VW
            // uses VWEngine.maxRowCount instead.
            int maxrowcount=350000;
            if(VWServiceUtil.isVWDB()){
                maxrowcount=VWEngine.maxRowCount;
            }
            // mediaRecordCount is the count read during the swap above, before this file was
            // loaded, so the split lags one load behind.
            if(mediaRecordCount >= maxrowcount){
                Hashtable routerHash=NetFlowUtil.getInstance().getRouterHash();
                Router rout = (Router)(routerHash.get(routIP));
                Integer rID = new Integer(rout.id);
                nfLogger.fine("MediaNetWriter : record Count splitting :"+mediaRecordCount);
                long time=System.currentTimeMillis();
                // Ending the table at now and naming its successor with the same now keeps the
                // time ranges contiguous.
                String sql1="update MEDIANET_MetaTable set END_INDEX="+time+" where END_INDEX=-1 and LOOKUP_TABLENAME='"+mediaTableName+"'";
                stmt.executeUpdate(sql1);
                mediaTableName="MEDIANET_data_"+rID+"_" + getDateFormatString(new Timestamp(time));
                String CreateTblQry="";
                CreateTblQry = MediaNetQueryGenerator.getInstance().getMediaNetCreateTableQuery(mediaTableName);

                int a= stmt.executeUpdate(CreateTblQry);
                if(a==0){
                    if(VWServiceUtil.isVWDB()){
                        stmt.executeUpdate("insert into MEDIANET_MetaTable values ("+time+",-1,'"+mediaTableName+"',"+rID+")");
                    }
                    else{
                        stmt.executeUpdate("insert into MEDIANET_MetaTable values ("+time+",-1,'"+mediaTableName+"',"+rID+");");
                    }
                    mediaTbl_RouterIP.put(routIP, mediaTableName);
                    // The load time is set three minutes ahead; a half-hour split in the next
                    // UpdateAndCreateNew, which runs before the next dump overwrites it, would use
                    // that value.
                    long time1=System.currentTimeMillis()+threeMinutes;
                    raw_LoadTime.put(routIP, new Long(time1));
                }
                // Reset even when no new table was registered.
                mediaRecordCount = 0;
            }
        }
        catch(Exception ex)
        {
            nfLogger.fine("MediaNetWriter :Exception while loading to raw table  ::  \n"
                    +maskPassword(loadSql)+" - "+ex.getMessage());
            ex.printStackTrace();
        }finally{
            try
            {
                if(stmt != null){stmt.close();}
                if(con != null){con.close();}
                // Runs whether or not the load succeeded, so a file whose load failed is removed
                // too. If an exception came before tmpFile was set, this call throws and the error
                // is printed.
                boolean del=tmpFile.delete();
                nfLogger.fine("MediaNetWriter : Deletion of flow log file :"+tmpFile+"::"+del);
                tmpFile=null;
            }
            catch(Exception ex)
            {
                ex.printStackTrace();
            }
        }
    }

    // Hides the database password of a bcp command line before it is logged.
    private static String maskPassword(String sql){
        // With no command or no password there is nothing to hide, so the text is returned
        // unchanged; otherwise every " -P <password>" is replaced.
        if(sql == null || password == null || password.isEmpty()){
            return sql;
        }
        return sql.replace(" -P "+password, " -P ****");
    }

    public static Hashtable getMediaRouterList(){
        return mediaRouterList;
    }

    /**
     * The process's standard output is copied byte by byte into MediaNetImport.log, which is
     * overwritten on each run. The method waits for the process to end, without checking the exit
     * code.
     */
    private void executeCommand(String command) throws Exception
    {
        BufferedReader in = null;
        FileOutputStream fos = new FileOutputStream(System.getProperty("server.home")+File.separator+"logs"+File.separator+"MediaNetImport.log");
        Process p;
        try
        {
            // If the process cannot start, the log file is closed and the error is rethrown to
            // dumpToDB's catch, which logs the masked command.
            p = Runtime.getRuntime().exec(command);
        }
        catch(Exception execEx)
        {
            try { fos.close(); }catch(Exception ee){}
            throw execEx;
        }
        try
        {
            in = new BufferedReader(new InputStreamReader(p.getInputStream()));
            int c;
            // Reading stdout to its end before waitFor keeps the child from stalling on a full
            // output pipe.
            while((c = in.read()) != -1)
            {
                fos.write(c);
            }
            p.waitFor();
        }
        catch(Exception ioex)
        {
            // Read or wait errors are only printed, so the caller sees a normal return.
            ioex.printStackTrace();
        }
        finally
        {
            if(in != null)
            {
                try { in.close(); }catch(Exception ee){}
            }
            if(fos != null)
            {
                try { fos.close(); }catch(Exception ee){}
            }
            // Closing the remaining pipes and destroying the process frees its OS handles, even
            // after a failure.
            try { p.getErrorStream().close(); }catch(Exception ee){}
            try { p.getOutputStream().close(); }catch(Exception ee){}
            p.destroy();
        }
    }

    /**
     * Copies src over dst in 1 KB chunks, creating dst if needed and truncating any old content.
     * Errors are logged, not thrown, so a partial copy can be left behind.
     */
    public void copyFile(File src, File dst) {
        InputStream in = null;
        OutputStream out = null;
        try {
            if (!dst.exists()) {
                dst.createNewFile();
            }
            in = new FileInputStream(src);
            out = new FileOutputStream(dst);
            byte[] buf = new byte[1024];
            int len;
            while ((len = in.read(buf)) > 0) {
                out.write(buf, 0, len);
            }
        } catch (IOException eex) {
            nfLogger.severe("MediaNetWriter : unable to copy file "+src+" to "+dst+" : "+eex.getMessage());
            eex.printStackTrace();
        } finally {
            try {
                if (in != null) {
                    in.close();
                }
                if (out != null) {
                    out.close();
                }
            } catch (IOException erx) {
                erx.printStackTrace();
            }
        }
    }

}
