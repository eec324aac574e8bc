/*
 * Keeps per-minute datagram, flow and dropped-flow counts for each router or AWS region, and
 * writes them to text files that are queued for bulk loading into per-ID tables. addToFlowCount
 * maps an exporter IP to an ID and adds counts to a FlowSeqHolder in FLOWSEQHASH, keyed first by
 * minute start and then by ID. The dump methods walk routers and then regions, calling
 * setCreateBuffer, writeToFile and handleFlowSeqLoad for each ID. These three share the writer,
 * file name and row-count fields, so one ID's sequence must finish before the next begins.
 */
package com.adventnet.netflow.dflows;

import com.adventnet.netflow.cloudflow.vpc.utils.AWSRegion;
import com.adventnet.netflow.cloudflow.vpc.utils.CloudFlowUtil;
import com.adventnet.netflow.flow.util.AggLoader;
import com.adventnet.netflow.flow.util.NetFlowUtil;
import com.adventnet.netflow.flow.util.Router;
import com.adventnet.nfaee.cs.NFAEEMigration;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;
import java.util.logging.Logger;

public class FlowSeqDataHandler {

    private static final FlowSeqDataHandler FLOWSEQ = new FlowSeqDataHandler();
    /**
     * Outer key is the start of a one-minute bucket in epoch milliseconds; the inner map goes from
     * router or region ID to the holder for that minute.
     */
    private static final ConcurrentHashMap<Long, ConcurrentHashMap> FLOWSEQHASH = new ConcurrentHashMap<Long, ConcurrentHashMap>();
    private static final Logger LOGGER = Logger.getLogger("com.adventnet.netflow.FlowDumper");
    private final Lock mapLock = new ReentrantLock();
    private PrintWriter writer = null;
    private FileWriter fWriter = null;
    /**
     * Rows written to the current file; handleFlowSeqLoad queues the file only when this is above
     * zero.
     */
    private int fCount = 0;
    public String file = null;
    private long min1 = 60000L;
    private long startTime = 0;

    public static FlowSeqDataHandler getInstance() {
        return FLOWSEQ;
    }

    public ConcurrentHashMap getFlowSeqHash() {
        return FLOWSEQHASH;
    }

    /**
     * The IP is looked up as a router first, and only when absent is its AWS region ID used,
     * provided that region has interfaces listed. Counts from IPs matching neither are dropped.
     */
    public void addToFlowCount(String routerIP, long flowTime, long datagramCount, long flowCount, long droppedCount) {
        Map routerHash = NetFlowUtil.getInstance().getRouterHash();
        ConcurrentHashMap regionHashMap = CloudFlowUtil.getInstance().getRegionVsIntfList();

        int regionId = AWSRegion.getInstance().getRegionID(routerIP);

        Integer rID = routerHash.containsKey(routerIP) ? Integer.valueOf(((Router) routerHash.get(routerIP)).id) : (regionHashMap.containsKey(regionId) ? new Integer(regionId) : null);
        if (rID == null) {
            return;
        }
        getFlowSeqHolder(rID, flowTime).addFlowSeqDetails(flowCount, datagramCount, droppedCount);
    }

    private FlowSeqHolder getFlowSeqHolder(Integer routerID, long flowTime) {
        FlowSeqHolder flowSeqHolder = null;
        // flows are bucketed into the preceding one-minute interval
        long oneMinInterval = flowTime / min1 * min1 - min1;
        ConcurrentHashMap<Integer, FlowSeqHolder> datHash = FLOWSEQHASH.get(new Long(oneMinInterval));
        // The lock-free get is rechecked under mapLock so two threads that both see no bucket do
        // not each install a map and lose each other's holders.
        if (datHash == null) {
            try {
                mapLock.lock();
                datHash = FLOWSEQHASH.get(new Long(oneMinInterval));
                if (datHash == null) {
                    datHash = new ConcurrentHashMap<Integer, FlowSeqHolder>();
                    FLOWSEQHASH.put(new Long(oneMinInterval), datHash);
                }
            } finally {
                mapLock.unlock();
            }
        }
        flowSeqHolder = datHash.get(routerID);
        // Holder creation also runs under mapLock, so one bucket map gets at most one holder per
        // ID.
        if (flowSeqHolder == null) {
            mapLock.lock();
            try {
                // This puts the inner map back if a dump removed that minute after it was fetched
                // above, or joins the map another thread has put there since.
                ConcurrentHashMap<Integer, FlowSeqHolder> current = FLOWSEQHASH.putIfAbsent(new Long(oneMinInterval), datHash);
                if (current != null) {
                    datHash = current;
                }
                flowSeqHolder = datHash.get(routerID);
                if (flowSeqHolder == null) {
                    flowSeqHolder = new FlowSeqHolder(routerID);
                    datHash.put(routerID, flowSeqHolder);
                }
            } finally {
                mapLock.unlock();
            }
        }
        return flowSeqHolder;
    }

    /**
     * Opens a fresh appending file for one ID and resets the row count. The name carries the
     * current milliseconds and the ID, with a "_1" segment added if that name already exists.
     * servName is prefixed directly, so it needs a trailing separator. If opening fails, the trace
     * is printed and the writer is not replaced.
     */
    public void setCreateBuffer(String servName, Integer routerId) {
        try {
            fCount = 0;
            file = "DroppedFlows_" + System.currentTimeMillis() + "_" + routerId + ".txt";
            if (new File(servName + file).exists()) {
                file = "DroppedFlows_" + System.currentTimeMillis() + "_" + 1 + "_" + routerId + ".txt";
            }
            fWriter = new FileWriter(servName + this.file, true);
            // Buffered without autoflush; rows reach disk when handleFlowSeqLoad closes the
            // writer.
            writer = new PrintWriter(new BufferedWriter(fWriter), false);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Closes the file, then queues it for loading into the ID's table or deletes it when no rows
     * were written, and returns the milliseconds taken. filePath must end with a separator. The
     * finally block clears the writer fields, so writeToFile writes nothing until setCreateBuffer
     * runs again.
     */
    private long handleFlowSeqLoad(Integer routerID, String filePath) {
        long startTime = System.currentTimeMillis();
        try {
            writer.close();
            fWriter.close();
            if (fCount > 0) {
                String COLUMNLIST = " (ROUTER_ID,DATAGRAM_COUNT,FLOW_COUNT,DROPPED_COUNT,COLLECTION_TIME) ";
                AggLoader.getInstance().addAggFileQueue(NFAFlowSequenceNumber.getInstance().getTableName(routerID), filePath + file, COLUMNLIST);
            } else {
                AggLoader.getInstance().deleteFile(filePath + file);
            }
            LOGGER.finer("file path of handleFlowSeqLoad = "+filePath + file);
        } catch (Exception exe) {
            exe.printStackTrace();
        } finally {
            fCount = 0;
            this.writer = null;
            this.fWriter = null;
        }
        return System.currentTimeMillis() - startTime;
    }

    /**
     * Writes ten one-minute buckets starting at time for each router, then each region, then
     * removes those buckets. With time 600000 the buckets run from 600000 to 1140000. Routers
     * outside the internal collection list are skipped when internal collection is on, but their
     * buckets are still removed.
     */
    public void dumpFlowSeqDetails(long time, String servName) {
        try {
            long min1 = 60000;
            long mintime = 0;
            Map routerHash = NetFlowUtil.getInstance().getRouterHash();
            if (routerHash != null) {
                Iterator it = routerHash.entrySet().iterator();
                File fil = new File(servName);
                while (it.hasNext()) {
                    Map.Entry ent = (Map.Entry) it.next();
                    String routerIP = (String) ent.getKey();
                    Router router = (Router) ent.getValue();
                    if (NFAEEMigration.getInstance().isInternalColl() && !NFAEEMigration.getInstance().getInternalCollRouter().contains(routerIP)) {
                        continue;
                    }
                    Integer routerID = router.id;
                    loadData(fil, mintime, time, routerID, servName);
                }
            }
            ConcurrentHashMap regionHash = CloudFlowUtil.getInstance().getRegionVsIntfList();
            if (regionHash != null) {
                Iterator it = regionHash.entrySet().iterator();
                File fil = new File(servName);
                while (it.hasNext()) {
                    Map.Entry ent = (Map.Entry) it.next();
                    Integer regioID = (Integer) ent.getKey();
                    loadData(fil, mintime, time, regioID, servName);
                }
            }
            // Removal follows all writing, so every ID still finds the buckets while its file is
            // built.
            mintime = time;
            for (int i = 0; i < 10; i++) {
                FLOWSEQHASH.remove(Long.valueOf(mintime));
                mintime += min1;
            }
        } catch (Exception e1) {
            e1.printStackTrace();
        }
    }

    /**
     * Starts at time whatever the mintime argument holds, writes the ID's row from each of ten
     * consecutive buckets into one file, then passes the directory's absolute path to
     * handleFlowSeqLoad.
     */
    private void loadData(File fil, long mintime, long time, int routerID, String servName) {
        long min1 = 60000;
        mintime = time;
        setCreateBuffer(servName, routerID);
        for (int i = 0; i < 10; i++) {
            ConcurrentHashMap<Integer, FlowSeqHolder> flowSeqDetails = FLOWSEQHASH.get(Long.valueOf(mintime));
            writeToFile(flowSeqDetails, routerID, mintime);
            mintime += min1;
        }
        handleFlowSeqLoad(routerID, fil.getAbsolutePath() + File.separator);
    }

    /**
     * Writes at most one line, formatted with the minute and the ID's table name; does nothing
     * when no file is open, the minute has no map, or the ID has no holder there.
     */
    public void writeToFile(ConcurrentHashMap<Integer, FlowSeqHolder> flowSeqDetails, Integer routerID, long mintime) {
        if (writer == null || flowSeqDetails == null || (flowSeqDetails.get(routerID) == null)) {
            return;
        }
        writer.print(flowSeqDetails.get(routerID).toString(mintime, NFAFlowSequenceNumber.getInstance().getTableName(routerID)) + "\n");
        fCount++;
    }

    /**
     * Writes every bucket now in FLOWSEQHASH, whatever its minute, one file per router or region
     * ID; unlike dumpFlowSeqDetails it removes nothing.
     */
    public void dumpAllFlowSeqDetails(String servName) {
        try {
            ArrayList idList = new ArrayList();
            Map routerHash = NetFlowUtil.getInstance().getRouterHash();
            if (routerHash != null) {
                Iterator it = routerHash.entrySet().iterator();
                File fil = new File(servName);
                while (it.hasNext()) {
                    Map.Entry ent = (Map.Entry) it.next();
                    String routerIP = (String) ent.getKey();
                    if (NFAEEMigration.getInstance().isInternalColl() && !NFAEEMigration.getInstance().getInternalCollRouter().contains(routerIP)) {
                        continue;
                    }
                    Router router = (Router) ent.getValue();
                    Integer routerID = router.id;

                    setCreateBuffer(servName, routerID);
                    // Iteration over a ConcurrentHashMap is weakly consistent, so buckets added
                    // during the loop may or may not be written.
                    Iterator iter1 = FLOWSEQHASH.entrySet().iterator();
                    idList.add(routerID);
                    while (iter1.hasNext()) {
                        Map.Entry etry = (Map.Entry) iter1.next();
                        writeToFile((ConcurrentHashMap) etry.getValue(), routerID, (Long) etry.getKey());
                    }
                    handleFlowSeqLoad(routerID, fil.getAbsolutePath()+File.separator);
                }
            }
            ConcurrentHashMap regionHash = CloudFlowUtil.getInstance().getRegionVsIntfList();
            if (regionHash != null) {
                Iterator it = regionHash.entrySet().iterator();
                File fil = new File(servName);
                while (it.hasNext()) {
                    Map.Entry ent = (Map.Entry) it.next();
                    Integer routerID = (Integer) ent.getKey();
                    setCreateBuffer(servName, routerID);
                    Iterator iter1 = FLOWSEQHASH.entrySet().iterator();
                    idList.add(routerID);
                    while (iter1.hasNext()) {
                        Map.Entry etry = (Map.Entry) iter1.next();
                        writeToFile((ConcurrentHashMap) etry.getValue(), routerID, (Long) etry.getKey());
                    }
                    handleFlowSeqLoad(routerID, fil.getAbsolutePath()+File.separator);
                }
            }
        } catch (Exception e1) {
            e1.printStackTrace();
        }
    }
}
