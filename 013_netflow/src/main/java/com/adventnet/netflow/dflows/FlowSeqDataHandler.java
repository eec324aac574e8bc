/*
 * Collects per-router datagram, flow and dropped counts into one-minute buckets and periodically
 * writes them to per-router text files that are handed to a bulk loader. addToFlowCount looks up
 * the router's id in the shared router map, then getFlowSeqHolder finds or creates that router's
 * holder in a static two-level map keyed by minute start and then by router id. Each dump goes
 * over every known router: setCreateBuffer opens a fresh file, writeToFile adds one line for each
 * minute bucket holding that router, and handleFlowSeqLoad closes the file and either queues it
 * for loading or deletes it. The writer, file name and line count are instance state shared by
 * those three calls, so they must run in that order for one router at a time.
 */
package com.adventnet.netflow.dflows;

import com.adventnet.netflow.flow.util.AggLoader;
import com.adventnet.netflow.flow.util.NetFlowUtil;
import com.adventnet.netflow.flow.util.Router;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;
import java.util.logging.Logger;

public class FlowSeqDataHandler
{
    private static final FlowSeqDataHandler FLOWSEQ = new FlowSeqDataHandler();
    /**
     * Outer key is a minute start in epoch milliseconds and the value maps router id to
     * FlowSeqHolder; entries stay until dumpFlowSeqDetails removes their minute.
     */
    private static final ConcurrentHashMap<Long, ConcurrentHashMap> FLOWSEQHASH = new ConcurrentHashMap<>();
    private static final Logger LOGGER = Logger.getLogger("com.adventnet.netflow.FlowDumper");
    /**
     * Serializes the creation of minute buckets and holders, so two threads that both miss never
     * put separate maps or holders for the same key.
     */
    private final Lock mapLock = new ReentrantLock();
    private PrintWriter writer = null;
    private FileWriter fWriter = null;
    /**
     * Lines written to the current file; handleFlowSeqLoad loads the file only when this is above
     * zero.
     */
    private int fCount = 0;
    /**
     * Bare file name, with no directory; the dump methods join it to the servName directory.
     */
    public String file = null;
    private long min1 = 60000L;
    private long startTime = 0L;

    public static FlowSeqDataHandler getInstance()
    {
        return FlowSeqDataHandler.FLOWSEQ;
    }

    public ConcurrentHashMap getFlowSeqHash()
    {
        return FlowSeqDataHandler.FLOWSEQHASH;
    }
    
    public void addToFlowCount(final String routerIP, final long flowTime, final long datagramCount, final long flowCount, final long droppedCount) {
        final ConcurrentHashMap routerHash = NetFlowUtil.getInstance().getRouterHash();
        // Counts from router IPs not in the router map are dropped and never stored.
        if (!routerHash.containsKey(routerIP)) {
            return;
        }
        final Router router = (Router) routerHash.get(routerIP);
        this.getFlowSeqHolder(router.id, flowTime).addFlowSeqDetails(flowCount, datagramCount, droppedCount);
    }
    
    private FlowSeqHolder getFlowSeqHolder(final Integer routerID, final long flowTime) {
        FlowSeqHolder flowSeqHolder = null;
        // start of the minute preceding the one the flow time falls in
        final long oneMinInterval = flowTime / 60000L * 60000L - 60000L;
        // For flowTime 125,000 ms: 125000 / 60000 = 2, times 60000 gives 120000, minus 60000 gives
        // bucket key 60000.
        ConcurrentHashMap<Integer, FlowSeqHolder> datHash = FlowSeqDataHandler.FLOWSEQHASH.get(oneMinInterval);
        if (datHash == null) {
            try {
                this.mapLock.lock();
                // Checked again under the lock because another thread may have created the bucket
                // between the unlocked get and lock().
                datHash = FlowSeqDataHandler.FLOWSEQHASH.get(oneMinInterval);
                if (datHash == null) {
                    datHash = new ConcurrentHashMap<Integer, FlowSeqHolder>();
                    FlowSeqDataHandler.FLOWSEQHASH.put(oneMinInterval, datHash);
                }
            }
            finally {
                this.mapLock.unlock();
            }
        }
        flowSeqHolder = datHash.get(routerID);
        // Same double check for the router's holder. The minute bucket is put back if a dump
        // removed it in the meantime, or the map another thread has put there since is used.
        if (flowSeqHolder == null) {
            this.mapLock.lock();
            try {
                final ConcurrentHashMap<Integer, FlowSeqHolder> current = FlowSeqDataHandler.FLOWSEQHASH.putIfAbsent(oneMinInterval, datHash);
                if (current != null) {
                    datHash = current;
                }
                flowSeqHolder = datHash.get(routerID);
                if (flowSeqHolder == null) {
                    flowSeqHolder = new FlowSeqHolder(routerID);
                    datHash.put(routerID, flowSeqHolder);
                }
            }
            finally {
                this.mapLock.unlock();
            }
        }
        return flowSeqHolder;
    }
   
    /**
     * Starts a new file per router and resets the line count. If opening fails, the exception is
     * only printed, so writeToFile finds no open writer and writes nothing.
     */
    public void setCreateBuffer(final String servName, final Integer routerId) {
        try {
            this.fCount = 0;
            this.file = "DroppedFlows_" + System.currentTimeMillis() + "_" + routerId + ".txt";
            if (new File(servName + this.file).exists()) {
                // On a name clash a second name with "_1_" is built from a fresh timestamp; that
                // name is not checked again.
                this.file = "DroppedFlows_" + System.currentTimeMillis() + "_1_" + routerId + ".txt";
            }
            // The file is opened in append mode, buffered and without auto-flush, so lines reach
            // disk only when handleFlowSeqLoad closes the writer.
            this.writer = new PrintWriter(new BufferedWriter(this.fWriter = new FileWriter(servName + this.file, true)), false);
        }
        catch (IOException e) {
            e.printStackTrace();
        }
    }
    
    /**
     * Returns the milliseconds spent. The finally block clears the writer and count even when
     * closing or queuing throws, so later writeToFile calls do nothing until setCreateBuffer runs
     * again.
     */
    private long handleFlowSeqLoad(final Integer routerID, final String filePath) {
        final long startTime = System.currentTimeMillis();
        try {
            this.writer.close();
            this.fWriter.close();
            if (this.fCount > 0) {
                final String COLUMNLIST = " (ROUTER_ID,DATAGRAM_COUNT,FLOW_COUNT,DROPPED_COUNT,COLLECTION_TIME) ";
                // The target table is looked up per router, and the column order given here must
                // match the fields in each written line.
                AggLoader.getInstance().addAggFileQueue(NFAFlowSequenceNumber.getInstance().getTableName(routerID), filePath + this.file, " (ROUTER_ID,DATAGRAM_COUNT,FLOW_COUNT,DROPPED_COUNT,COLLECTION_TIME) ");
            }
            else {
                AggLoader.getInstance().deleteFile(filePath + this.file);
            }
            FlowSeqDataHandler.LOGGER.finer("file path of handleFlowSeqLoad = " + filePath + this.file);
        }
        catch (Exception exe) {
            exe.printStackTrace();
        }
        finally {
            this.fCount = 0;
            this.writer = null;
            this.fWriter = null;
        }
        return System.currentTimeMillis() - startTime;
    }
    
    /**
     * time must be a minute-bucket key; ten consecutive minutes are written for every router, then
     * those buckets are removed.
     */
    public void dumpFlowSeqDetails(final long time, final String servName) {
        try {
            final ConcurrentHashMap routerHash = NetFlowUtil.getInstance().getRouterHash();
            if (routerHash == null) {
                return;
            }
            final Iterator it = routerHash.entrySet().iterator();
            final File fil = new File(servName);
            long mintime = 0L;
            while (it.hasNext()) {
                final Map.Entry ent = (Map.Entry) it.next();
                final Router router = (Router) ent.getValue();
                final Integer routerID = router.id;
                this.setCreateBuffer(servName, routerID);
                mintime = time;
                // For time 600,000 the keys visited are 600000, 660000 and so on up to 1140000; a
                // missing minute gives null, which writeToFile skips.
                for (int i = 0; i < 10; ++i) {
                    final ConcurrentHashMap<Integer, FlowSeqHolder> flowSeqDetails = FlowSeqDataHandler.FLOWSEQHASH.get(mintime);
                    this.writeToFile(flowSeqDetails, routerID, mintime);
                    mintime += 60000L;
                }
                this.handleFlowSeqLoad(routerID, fil.getAbsolutePath() + File.separator);
            }
            // Removal waits until every router's file is written, because each router reads the
            // same buckets.
            mintime = time;
            for (int i = 0; i < 10; ++i) {
                FlowSeqDataHandler.FLOWSEQHASH.remove(mintime);
                mintime += 60000L;
            }
        }
        catch (Exception e1) {
            e1.printStackTrace();
        }
    }
      /**
       * Writes one line only when a file is open and this minute bucket has a holder for the
       * router; the holder formats the line from the minute and the router's table name.
       */
      public void writeToFile(final ConcurrentHashMap<Integer, FlowSeqHolder> flowSeqDetails, final Integer routerID, final long mintime) 
     {
           if(writer != null && flowSeqDetails != null && flowSeqDetails.get(routerID) != null){
                
                writer.print(flowSeqDetails.get(routerID).toString(mintime,NFAFlowSequenceNumber.getInstance().getTableName(routerID)) + "\n");
                fCount++;
                 
                                
           }   
     }
    
    /**
     * Writes every minute bucket present at the time of the call, for each router, but removes
     * none, so the same buckets are still there for a later dump.
     */
    public void dumpAllFlowSeqDetails(final String servName) {
        try {
            final ConcurrentHashMap routerHash = NetFlowUtil.getInstance().getRouterHash();
            if (routerHash == null) {
                return;
            }
            final Iterator it = routerHash.entrySet().iterator();
            final File fil = new File(servName);
            while (it.hasNext()) {
                final Map.Entry ent = (Map.Entry) it.next();
                final Router router = (Router) ent.getValue();
                final Integer routerID = router.id;
                this.setCreateBuffer(servName, routerID);
                final Iterator iter1 = FlowSeqDataHandler.FLOWSEQHASH.entrySet().iterator();
                while (iter1.hasNext()) {
                    final Map.Entry etry = (Map.Entry) iter1.next();
                    this.writeToFile((ConcurrentHashMap) etry.getValue(), routerID,(Long) etry.getKey());
                }
                this.handleFlowSeqLoad(routerID, fil.getAbsolutePath() + File.separator);
            }
        }
        catch (Exception e1) {
            e1.printStackTrace();
        }
    }
}
