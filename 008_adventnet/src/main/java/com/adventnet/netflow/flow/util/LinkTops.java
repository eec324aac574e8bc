package com.adventnet.netflow.flow.util;

import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.locks.ReentrantLock;
import java.util.logging.Logger;

/**
 * Here we have linked lists to maintain the top N elements of a link, for
 * conversations and applications. The InOctets list will have the top most n
 * incoming octets and the OutOctets list will include the top most n
 * outgoing octets from this link.
 *
 */
public class LinkTops {

    /**
     * Each top list below is seeded with a zero-octet holder with a null flow object, and the
     * in/out min holders point at it until the first eviction.
     */
    Logger nfLogger = Logger.getLogger("com.adventnet.netflow"); // No I18N
    LinkedList topXInOctets = new LinkedList();
    LinkedList topXOutOctets = new LinkedList();
    /**
     * Keyed by the FlowHolder itself, so finding an existing flow depends on FlowHolder's equals
     * and hashCode.
     */
    HashMap topInMap = new HashMap(100);
    HashMap topOutMap = new HashMap(100);
    FlowHolder in_minHolder = null;
    FlowHolder out_minHolder = null;

    long srcTraffic = 0L;
    long dstTraffic = 0L;
    long srcPkts = 0L;
    long dstPkts = 0L;
    long[] src1min_pkts = new long[10];
    long[] dst1min_pkts = new long[10];

    long in_min,  out_min;
    Hashtable appInHash = null;
    Hashtable appOutHash = null;
    long start_time;//loadTime
    long[] src1min_traff = new long[10];
    long[] dst1min_traff = new long[10];
    short src_index = 0;
    short dst_index = 0;
    /**
     * Bucket width in milliseconds; ten one-minute buckets cover ten minutes from start_time.
     */
    long min1 = 60 * 1000;
    Integer routerId = null;

    public Integer getRouterId()
    {
        return routerId;
    }

    public void setRouterId(Integer routerId)
    {
        this.routerId = routerId;
    }

    // Objects must be initialised with a time to be reported
    public LinkTops(long startTime) {
        in_minHolder = new FlowHolder(0, null);
        out_minHolder = new FlowHolder(0, null);

        in_min = 0;
        out_min = 0;
        topXInOctets.addLast(in_minHolder);
        topXOutOctets.addLast(out_minHolder);

        topInMap.put(in_minHolder, in_minHolder);
        topOutMap.put(out_minHolder, out_minHolder);

        appInHash = new Hashtable();
        appOutHash = new Hashtable();
        this.start_time = startTime;

    }

    public long getLinkMinOctetsIn() {
        return in_min;
    }

    public long getLinkMinOctetsOut() {
        return out_min;
    }

    /**
     * Linear scan for the holder with the lowest octet count; on ties the earliest one wins. The
     * list must not be empty, since get(0) is read first.
     */
    private FlowHolder getLinkMinOctets(LinkedList topX) {
        FlowHolder minHolder = (FlowHolder) topX.get(0);
        long min = minHolder.getOctet();

        FlowHolder obj = null;
        long tmp = -1;
        for (int i = 0; i < topX.size(); i++) {
            obj = (FlowHolder) topX.get(i);
            tmp = obj.getOctet();
            if (tmp < min) {
                min = tmp;
                minHolder = obj;
            }
        }
        return minHolder;
    }

    /**
     * Add to the incoming octets Top N list. If the list already holds N
     * entries then the one with the lowest value is replaced.
     * 
     * @param octet
     * @param flowObject
     */
    public synchronized FlowHolder addToInConvList(long octet, Object flowObject) {
        FlowHolder removedFlow = null;
        FlowHolder holder = new FlowHolder(octet, flowObject);
        // A new holder is built only to look up a match; when one exists its octets are added and
        // the new holder is discarded.
        FlowHolder fh = (FlowHolder) topInMap.get(holder);

        if (fh != null) {
            fh.addOctet(octet);
        } // Now add to the list if the list size is less than N.
        else if (topXInOctets.size() >= NetFlowUtil.getTopCount()) {
            if (topXInOctets.remove(in_minHolder)) {
                topXInOctets.addLast(holder);
                topInMap.remove(in_minHolder);
                topInMap.put(holder, holder);
                removedFlow = in_minHolder;
                // Octets added to existing holders after this point do not update the minimum; it
                // is recomputed only here.
                in_minHolder = getLinkMinOctets(topXInOctets);
                in_min = in_minHolder.getOctet();
            }
        } else {
            topXInOctets.addLast(holder);
            topInMap.put(holder, holder);
        }

        // The evicted holder, or null when the flow was merged, appended or not placed.
        return removedFlow;
    }

    /**
     * Add to the Outgoing octets Top N list. If the list already holds N
     * entries then the one with the lowest value is replaced.
     * 
     * @param octet
     * @param flowObject
     */
    public synchronized FlowHolder addToOutConvList(long octet, Object flowObject) {
        FlowHolder removedFlow = null;
        FlowHolder holder = new FlowHolder(octet, flowObject);
        FlowHolder fh = (FlowHolder) topOutMap.get(holder);

        if (fh != null) {
            fh.addOctet(octet);
        } // Now add to the list if the list size is less than N.
        else if (topXOutOctets.size() >= NetFlowUtil.getTopCount()) {
            if (topXOutOctets.remove(out_minHolder)) {
                topXOutOctets.addLast(holder);
                topOutMap.remove(out_minHolder);
                topOutMap.put(holder, holder);
                removedFlow = out_minHolder;
                out_minHolder = getLinkMinOctets(topXOutOctets);
                out_min = out_minHolder.getOctet();
            }
        } else {
            topXOutOctets.addLast(holder);
            topOutMap.put(holder, holder);
        }

        return removedFlow;
    }

    public void addToSrcOctetCount(long octet, long pkts, long flowtime) {
        try {
            // Integer division truncates toward zero: 150000 ms after start gives bucket 2, and
            // 30000 ms before start gives 0. Flows from further before the start fold into the
            // first bucket.
            src_index = (short) Math.max(0L, (flowtime - start_time) / min1);
            // Flows from the tenth minute onward all fold into the last bucket, so the total
            // always includes them.
            if (src_index >= 10) {
                src1min_traff[9] = src1min_traff[9] + octet;
                src1min_pkts[9] += pkts;
                srcTraffic += octet;
                srcPkts += pkts;
            } else {
                src1min_traff[src_index] += octet;
                src1min_pkts[src_index] += pkts;
                srcTraffic += octet;
                srcPkts += pkts;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Counted even when the bucket update threw.
        flowCount++;
    }

    public void addToDstOctetCount(long octet, long pkts, long flowtime) {
        try {
            dst_index = (short) Math.max(0L, (flowtime - start_time) / min1);
            if (dst_index >= 10) {
                dst1min_traff[9] += octet;
                dst1min_pkts[9] += pkts;
                dstTraffic += octet;
                dstPkts += pkts;
            } else {
                dst1min_traff[dst_index] += octet;
                dst1min_pkts[dst_index] += pkts;
                dstTraffic += octet;
                dstPkts += pkts;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * These return the live arrays, so a caller's changes alter the counts.
     */
    public long[] getOneMinSrcPackets() {
        return src1min_pkts;
    }

    public long[] getOneMinDstPackets() {
        return dst1min_pkts;
    }

    public long[] getOneMinSrcTraffic() {
        return src1min_traff;
    }

    public long[] getOneMinDstTraffic() {
        return dst1min_traff;
    }

    public LinkedList getTopInOctetsList() {
        return topXInOctets;
    }

    public LinkedList getTopOutOctetsList() {
        return topXOutOctets;
    }
    long flowCount = 0;

    public long getFlowCount() {
        return flowCount;
    }

    /**
     * Running total of octets per application ID.
     */
    public synchronized void addToAppInHash(Integer appID, long octets) {
        if (appInHash.containsKey(appID)) {
            long totalOctets = ((Long) appInHash.get(appID)).longValue();
            totalOctets += octets;
            appInHash.put(appID, new Long(totalOctets));
        } else {
            appInHash.put(appID, new Long(octets));
        }
    }

    public synchronized void addToAppOutHash(Integer appID, long octets) {
        if (appOutHash.containsKey(appID)) {
            long totalOctets = ((Long) appOutHash.get(appID)).longValue();
            totalOctets += octets;
            appOutHash.put(appID, new Long(totalOctets));
        } else {
            appOutHash.put(appID, new Long(octets));
        }
    }

    public Hashtable getTopAppsInHash() {
        return getTopAppsHash(appInHash);
    }

    public Hashtable getTopAppsOutHash() {
        return getTopAppsHash(appOutHash);
    }

    /**
     * Keeps up to getTopCount entries with the largest totals. With a count of 2 and totals A=5,
     * B=3, C=8, A and B fill the table with minimum B; C replaces B and the rescan makes A the
     * minimum, giving {A, C}.
     */
    private Hashtable getTopAppsHash(Hashtable appHash) {
        Hashtable myTop = new Hashtable();

        long min = 0,  tmp = 0;
        int count = NetFlowUtil.getTopCount();
        int incr = 0;
        // -1 means no minimum has been chosen yet.
        int minKey = -1;

        // Filling the top records up to the maximum limit
        for (Enumeration keys = appHash.keys(); keys.hasMoreElements();) {
            Integer key = (Integer) keys.nextElement();
            tmp = ((Long) appHash.get(key)).longValue();
            if (incr < count) {
                myTop.put(key, new Long(tmp));
                incr++;

                if (minKey == -1) {
                    min = tmp;
                    minKey = key.intValue();
                    continue;
                }
                if (tmp < min) {
                    min = tmp;
                    minKey = key.intValue();
                }
            } // Replacing the lowest value with a higher one and updating
            else if (tmp > min) {
                myTop.remove(new Integer(minKey));
                myTop.put(key, new Long(tmp));

                // traverse and calculate min again
                min = 0;
                minKey = -1;
                for (Enumeration e = myTop.keys(); e.hasMoreElements();) {
                    Integer newKey = (Integer) e.nextElement();
                    long newTmp = ((Long) myTop.get(newKey)).longValue();
                    if (minKey == -1) {
                        min = newTmp;
                        minKey = newKey.intValue();
                        continue;
                    }
                    if (newTmp < min) {
                        min = newTmp;
                        minKey = newKey.intValue();
                    }
                }
            }
        }

        return myTop;
    }

    /**
     * Nulls the collections, so later add or get calls on lists or app tables throw
     * NullPointerException.
     */
    public void cleanObject() {
        appInHash.clear();
        appInHash = null;
        appOutHash.clear();
        appOutHash = null;
        topXInOctets.clear();
        topXInOctets = null;
        topXOutOctets.clear();
        topXOutOctets = null;
        src1min_traff = null;
        dst1min_traff = null;
    }

    /**
     * Reseeds the zero-octet holders because eviction removes in_minHolder and out_minHolder from
     * the lists. in_min and out_min keep their earlier values.
     */
    public synchronized void cleanAppConvObj() {
        appInHash.clear();
        appOutHash.clear();
        topXInOctets.clear();
        topXOutOctets.clear();
        topInMap.clear();
        topOutMap.clear();

        in_minHolder = new FlowHolder(0, null);
        out_minHolder = new FlowHolder(0, null);

        topXInOctets.addLast(in_minHolder);
        topXOutOctets.addLast(out_minHolder);

        topInMap.put(in_minHolder, in_minHolder);
        topOutMap.put(out_minHolder, out_minHolder);
    }
    private boolean isGrp = false;

    public void setIsGrp(boolean isGrp) {
        this.isGrp = isGrp;
    }

    public boolean isGrp() {
        return this.isGrp;
    }
    private boolean isAs = false;

    public void setIsAs(boolean asFlg) {
        this.isAs = asFlg;
    }

    public boolean isAs() {
        return isAs;
    }

    public long getSrcTenMinTraffic() {
        return srcTraffic;
    }

    public long getSrcTenMinPkts() {
        return srcPkts;
    }

    public long getDstTenMinTraffic() {
        return dstTraffic;
    }

    public long getDstTenMinPkts() {
        return dstPkts;
    }

    /**
     * Per-direction locks (index 0 = in, 1 = out) taken by readers that walk the conversation
     * tops or the application totals of one direction.
     */
    private final ReentrantLock[] convLocks = {new ReentrantLock(), new ReentrantLock()};
    private final ReentrantLock[] appLocks = {new ReentrantLock(), new ReentrantLock()};

    public void lockConversation(long isSrc) {
        convLocks[(int) isSrc].lock();
    }

    public void unLockConversation(long isSrc) {
        convLocks[(int) isSrc].unlock();
    }

    public void lockApplication(long isSrc) {
        appLocks[(int) isSrc].lock();
    }

    public void unlockApplication(long isSrc) {
        appLocks[(int) isSrc].unlock();
    }

    /**
     * Copy of the in (0) or out (1) top conversation list, taken under the lock the add methods hold.
     */
    public synchronized List<FlowHolder> getTopXOctets(long isSrc) {
        return new ArrayList<FlowHolder>(isSrc == 0 ? topXInOctets : topXOutOctets);
    }

    /**
     * Copy of the in (0) or out (1) octet totals by application ID.
     */
    public synchronized Map<Integer, Long> getAppHash(long isSrc) {
        return new HashMap<Integer, Long>(isSrc == 0 ? appInHash : appOutHash);
    }
}
