/*
 * Writes flow records as text lines to per-router temp files under the server.home tmp folder,
 * keeping one cached instance per router IP in the static routerList via getWriterInstance. save
 * buffers each line and flushes the buffer on every 300th call, and writeToFile flushes on demand.
 * closeTempFileWriters closes the current file and reopens the router's other file, so each router
 * alternates between two file names. The static methods also reach the table writers held by each
 * NFMetaTable from NFTableQueryInfo, for re-init, init and per-router writer lookup.
 */
package com.adventnet.netflow.flow.util;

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

public class NetFlowWriter {

    // Collection of separate objects for all the routers.
    private static Hashtable routerList = new Hashtable();
    private static Hashtable taintedRouterList = new Hashtable();
    private boolean logAllFlows = false;
    private int fileCount = 0;
    private FileWriter fWriter = null;
    private String currentTblName = null;
    PrintWriter writer = null;
    String fileName = null;
    public boolean taintedRouter = false;

    private NetFlowWriter(String RouterIP) {
        initTempFile(RouterIP);
    }
    
    /**
     * Synchronized so that two threads asking for the same IP at once cannot each construct a
     * writer and open the file twice.
     */
    public static synchronized NetFlowWriter getWriterInstance(String RouterIP) {
        if (!routerList.containsKey(RouterIP)) {
            routerList.put(RouterIP, new NetFlowWriter(RouterIP));
        }
        return (NetFlowWriter) routerList.get(RouterIP);
    }
    /**
     * Lock shared by save, writeToFile and closeTempFileWriters, so a line is never printed while
     * the writer is being swapped.
     */
    Object writeObj = new Object();

    private int flowCount = 0;

    public void save(String flow) {

        boolean doFlush = false;
        // Only the counter check is locked here; the 300th call resets the count to 0 and flushes
        // the previous 299 lines before printing its own.
        synchronized (writeObj) {
            flowCount++;
            if (flowCount >= 300) {
                doFlush = true;
                flowCount = 0;
            }
        }
        if (doFlush) {
            writeToFile();
        }
        synchronized (writeObj) {
            // If opening the file failed, writer stays null and the line is dropped without error.
            if (writer != null)
                writer.println(flow);
        }
    }

    /**
     * Takes the instance monitor and then writeObj, so it waits for any print or file swap in
     * progress.
     */
    public synchronized void writeToFile() {
        synchronized (writeObj) {
            if (writer != null)
                writer.flush();
        }
    }

    public boolean logFlows() {
        return logAllFlows;
    }
    public void closeTempFileWriters(String RouterIP) {
        synchronized (writeObj) {
            // Writer is nulled before initTempFile because initTempFile returns at once while a
            // writer exists.
            closeFlowWriters();
            writer = null;
            fWriter = null;
            fileName = null;
            initTempFile(RouterIP);
        }
    }

    private void closeFlowWriters() {
        try {
            if (writer != null)
                writer.close();
            if (fWriter != null)
                fWriter.close();
        } catch (IOException e) {
            System.out.println(" Exception while closing file " + e.getMessage());
        }
    }

    public void initTempFile(String RouterIP) {
        // The guard makes repeat calls harmless; a new file is opened only after the writer has
        // been cleared.
        if (writer != null) {
            return;
        }
        try {
            // Alternate between two temp files per router
            if (fileCount == 0) {
                fileCount = 1;
            } else {
                fileCount = 0;
            }
            fileName = "flow_log_" + Util.to_string(RouterIP) + "_" + fileCount + ".txt";
            // Opened in append mode, so returning to a file name that still exists adds to its old
            // contents.
            fWriter = new FileWriter(System.getProperty("server.home") + File.separator + "tmp" + File.separator + fileName, true);
            // Autoflush is off, so lines stay in the buffer until writeToFile, close or a full
            // buffer writes them out.
            writer = new PrintWriter(new BufferedWriter(fWriter), false);

        } catch (IOException e) {
            System.out.println(" Exception while opening file to log flows :" + e.getMessage());
        }
    }

    public String getTempFileName() {
        return fileName;
    }

    public String getCurrentTableName() {
        return currentTblName;
    }

    public void setCurrentTableName(String currentTblName) {
        this.currentTblName = currentTblName;
    }

    public static void deleteTempFiles() {
        try {
            Enumeration e = routerList.elements();
            NetFlowWriter nfInst = null;
            File tmpFile = null;
            while (e.hasMoreElements()) {
                nfInst = (NetFlowWriter) e.nextElement();
                // Routers whose file never got a name are skipped; for the rest, only the file
                // named in fileName is deleted.
                if (nfInst.fileName == null) {
                    continue;
                }
                nfInst.closeFlowWriters();
                tmpFile = new File(System.getProperty("server.home") + File.separator + "tmp" + File.separator + nfInst.fileName);
                tmpFile.delete();
                tmpFile = null;
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    public static Hashtable getRouterList() {
        return routerList;
    }
    public static Hashtable getTaintedRouterList() {
        return taintedRouterList;
    }
    public static synchronized void setTainetedRouter(String rIP,boolean isTainted) {
        // The boolean is boxed as a Boolean value keyed by router IP.
        taintedRouterList.put(rIP,isTainted);
    }

    public static void reInitTempFiles() {
        String rIP = null;
        NFMetaTable metaTbl = null;
        NFDataWriter nfw = null;
        NFMetaTable[] metaTbls = NFTableQueryInfo.getInstance().getMetaTableList();
        for (int metaI=0; metaI<metaTbls.length; metaI++) {
            metaTbl = metaTbls[metaI];
            nfw = metaTbl.getWriter();
            // Every meta table's writer is called with no null check.
            nfw.reInitTempFiles();
        }
    }

    public static void initWriterInstance() {
        // Makes sure the table list is loaded before it is read below.
        if (!NFTableQueryInfo.getInstance().isInit()) {
            NFTableQueryInfo.getInstance().reinitAll();
        }
        NFMetaTable metaTbl = null;
        NFDataWriter nfw = null;
        NFMetaTable[] metaTbls = NFTableQueryInfo.getInstance().getMetaTableList();
        for (int metaI=0; metaI<metaTbls.length; metaI++) {
            metaTbl = metaTbls[metaI];
            nfw = metaTbl.getWriter();
            // Only writers for raw meta tables are initialized; tables without a writer are
            // skipped.
            if (nfw != null && nfw.isRawMetaTable()) {
                nfw.initWriterInstance();
            }
        }
    }

    public static synchronized NFDataWriter getTableWriterInstance(String rIP) {
        NFDataWriter nfDataw = null;
        NFTableDef tbl = NFTableQueryInfo.getInstance().getDefaultTable();
        // The writer comes from the default table's meta table, not from any table chosen by the
        // router.
        nfDataw = tbl.getNFMetaTable().getWriter().newWriterInstance(rIP,tbl);
        return nfDataw;
    }
}
