/*
 * Keeps one writer per router IP that appends flow text lines to a temp file under
 * server.home/tmp. save() buffers each line and flushes every 300 calls. closeTempFileWriters
 * switches the writer to the alternate of two file names. Static helpers hold a router IP to
 * tainted-flag map and drive reset, init and per-router creation of NFDataWriter instances across
 * the meta tables from NFTableQueryInfo.
 */
package com.adventnet.netflow.flow.util;

import com.adventnet.me.opmanager.message.MessageProvider;
import com.adventnet.netflow.cloudflow.vpc.utils.AWSRegion;
import com.adventnet.netflow.cloudflow.vpc.utils.CloudFlowUtil;
import com.adventnet.netflow.meta.NFMetaTable;
import com.adventnet.netflow.meta.NFTableDef;
import com.adventnet.netflow.meta.NFTableQueryInfo;
import com.adventnet.netflow.utils.Util;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.concurrent.ConcurrentHashMap;
import java.util.logging.Level;
import java.util.logging.Logger;

public class NetFlowWriter {
    /**
     * Maps router IP to its NetFlowWriter, filled lazily by getWriterInstance.
     */
    private static Hashtable routerList = new Hashtable();
    /**
     * Maps router IP to a Boolean tainted flag.
     */
    private static ConcurrentHashMap taintedRouterList=new ConcurrentHashMap();
    private static final Logger RAWPERFLOGGER= Logger.getLogger("com.adventnet.netflow.RawPerf");
    private boolean logAllFlows = false;
    /**
     * Toggles between 0 and 1 to pick which of the two temp file names is opened next.
     */
    private int fileCount = 0;
    private FileWriter fWriter = null;
    private String currentTblName = null;

    PrintWriter writer = null;
    String fileName = null;
    public boolean taintedRouter = false;


    private NetFlowWriter(String RouterIP){
        initTempFile(RouterIP);
    }

    public static NetFlowWriter getWriterInstance(String routerIP){

        // The unlocked check is the fast path, and the re-check under the lock stops two racing
        // threads from each building a writer and opening a file for the same new IP.
        if( !routerList.containsKey(routerIP)){
            synchronized(routerList){
                if( !routerList.containsKey(routerIP)){
                    routerList.put(routerIP,new NetFlowWriter(routerIP));
                }
            }
        }
        return (NetFlowWriter)routerList.get(routerIP);
    }

    /**
     * Guards writer, fWriter, fileName and flowCount across save, flush and file switching.
     */
    Object writeObj = new Object();

    private int flowCount = 0;

    /**
     * The count is updated under the lock, but the flush runs outside it because writeToFile takes
     * the lock itself. For example, the 300th call resets the count to 0 and flushes the earlier
     * 299 lines before its own line is buffered. Lines are dropped when no writer is open.
     */
    public void save(String flow){
        boolean doFlush = false;
        synchronized(writeObj){
            flowCount++;
            if(flowCount >= 300){
                doFlush = true;
                flowCount = 0;
            }
        }
        if(doFlush){
            writeToFile();
        }
        synchronized(writeObj){
            if(writer!=null)
                writer.println(flow);
        }
    }

    public synchronized void writeToFile(){
        synchronized(writeObj){
            if(writer!=null)
                writer.flush();
        }
    }

    public boolean logFlows(){
        return this.logAllFlows;
    }

    /**
     * Everything runs under writeObj so save cannot write between closing the old file and opening
     * the next. Nulling writer lets the guard in initTempFile pass.
     */
    public void closeTempFileWriters(String RouterIP){
        synchronized(writeObj){
            closeFlowWriters();
            writer = null;
            fWriter = null;
            fileName = null;
            initTempFile(RouterIP);
        }
    }

    private void closeFlowWriters(){
        try{
           if(writer!=null)
               writer.close();
           if(fWriter!=null)
               fWriter.close();
        }
        catch(IOException e){
           System.out.println(" Exception while closing file "+e.getMessage() );
        }
    }

    /**
     * To initialize the File writer.
     */
    public void initTempFile(String RouterIP){
        // Returns early while a writer is already open, so a file is opened only after the writer
        // has been cleared.
        if(writer!=null)
            return;
        try{
            // The first call opens flow_log_<ip>_1.txt, the next switch opens _0, then _1 again.
            if(fileCount == 0)
                fileCount = 1;
            else
                fileCount = 0;

            fileName = "flow_log_"+Util.to_string(RouterIP)+"_"+fileCount+".txt";
            // Opens in append mode, so reusing a name continues the existing file.
            fWriter = new FileWriter(System.getProperty("server.home")+File.separator+"tmp"+File.separator+fileName,true);
            // Autoflush is off, so lines reach the file only on flush or close.
            writer = new PrintWriter(new BufferedWriter(fWriter),false);
        }catch(IOException e){
            // If opening fails, writer stays null and save silently discards flows.
            System.out.println(" Exception while opening file to log flows :" + e.getMessage() );
        }
    }

    public String getTempFileName(){
        return fileName;
    }

    public String getCurrentTableName(){
        return currentTblName;
    }

    public void setCurrentTableName(String currentTblName){
        this.currentTblName = currentTblName;
    }

    /**
     * Deletes the Temp File.
     *
     */
    public static void deleteTempFiles(){
        try{
          NetFlowWriter nfInst = null;
          File tmpFile = null;
          // Only each writer's current file is deleted, and writers with no file name are skipped.
          // An exception stops the loop for the remaining writers.
          for(Enumeration e = routerList.elements();e.hasMoreElements();){
            nfInst = (NetFlowWriter)e.nextElement();
            if(nfInst.fileName==null)
                continue;
            nfInst.closeFlowWriters();
            tmpFile = new File(System.getProperty("server.home")+File.separator+"tmp"+File.separator+nfInst.fileName);
            tmpFile.delete();
            tmpFile = null;
          }
        }catch(Exception ex){
            ex.printStackTrace();
        }
    }

    public static Hashtable getRouterList(){
        return routerList;
    }
    public static ConcurrentHashMap getTaintedRouterList(){
        return taintedRouterList;
    }

    public static void setTainetedRouter(String rIP,boolean isTainted){

        Object value=taintedRouterList.get(rIP);
        // A repeated call with the same value changes nothing and does not unhide the message.
        if(value==null || ((Boolean)value).booleanValue()!=isTainted){
            taintedRouterList.put(rIP, isTainted);
            MessageProvider.getInstance().unhideMessageForAction("NFA_Time_is_not_in_Sync");
        }
    }
    public static void setTaintedRouter(ConcurrentHashMap map){
        // Unlike the single-router form, this always unhides the message, even for an empty map.
        taintedRouterList.putAll(map);
        MessageProvider.getInstance().unhideMessageForAction("NFA_Time_is_not_in_Sync");

    }

    /**
     * Re-inits the temp files.
     *
     */
    public static void reInitTempFiles(){
       String rIP = null;
       NFMetaTable metaTbls[]= NFTableQueryInfo.getInstance().getMetaTableList();
       for(int metaI=0;metaI < metaTbls.length;metaI++){
           NFMetaTable metaTbl = metaTbls[metaI];
           NFDataWriter nfw = metaTbl.getWriter();
           RAWPERFLOGGER.log(Level.INFO, "NetFlowWriter reInit tempFiles started for {0} ", metaTbl.getMetaTableName());
           try{
               // Each meta table's writer is cleared and reinitialised while holding its lock, and
               // the finally block releases the lock even if a step throws.
               nfw.getNFDataWriterLock().lock();
               nfw.clearRawDumpQueue();
               nfw.getRawDataLoader().clearRawFileQueue();
               nfw.reInitTempFiles();
               nfw.resetRawSplitRowCount();
           }finally{
               nfw.getNFDataWriterLock().unlock();
           }
       }
    }


    /**
     * Creates the instances of All the writer instances.
     */
    public static void initWriterInstance(){
        // Reinit the table meta information if it is not loaded yet
        if(!NFTableQueryInfo.getInstance().isInit()){
            NFTableQueryInfo.getInstance().reinitAll();
        }
        NFMetaTable metaTbls[]= NFTableQueryInfo.getInstance().getMetaTableList();
        for(int metaI=0;metaI < metaTbls.length;metaI++){
            NFMetaTable metaTbl = metaTbls[metaI];
            NFDataWriter nfw = metaTbl.getWriter();
            // Only meta tables that have a writer flagged as raw get their writer instance
            // initialised.
            if(nfw!=null && nfw.isRawMetaTable()){
                nfw.initWriterInstance();
            }
        }
    }

    public static NFDataWriter getTableWriterInstance( String rIP )
    {
        // Uses the CLOUD_FLOW table when the IP's AWS region ID is a key of the
        // region-to-interface map, and otherwise the default table. Each call returns a new writer
        // instance for that table.
        NFTableDef tbl = CloudFlowUtil.getInstance().getRegionVsIntfList().containsKey(Integer.valueOf(AWSRegion.getRegionID(rIP)))?
                NFTableQueryInfo.getInstance().getTableDef("CLOUD_FLOW") :
                NFTableQueryInfo.getInstance().getDefaultTable();
        NFMetaTable metaTbl = tbl.getNFMetaTable();
        NFDataWriter nfwObj = metaTbl.getWriter().newWriterInstance(rIP,tbl);
        
        return nfwObj;
    }
}
