/*
 * Drives periodic match-statement QoS polling as a singleton task on a one-thread Scheduler.
 * pollDataHash maps each host to the set of interface ids to poll, and removals requested through
 * remove(host, vec) are deferred and applied at the start of the next run. Each run either stops,
 * when no hosts remain, or starts a MatchQosPollMgr on a copy of the map and reschedules itself
 * pollInterval minutes later. The in/out data maps outlive individual runs and hold the previous
 * counter samples that MatchQosPoll updates. scheduleFlag keeps schedule() from queuing a second
 * chain while one is active.
 */
package com.adventnet.netflow.qos;

import com.adventnet.netflow.nbar.scheduler.Scheduler;

import java.util.Enumeration;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.Vector;
import java.util.logging.Logger;

public class MatchQosController implements Runnable {

    private static Logger nfLogger = Logger.getLogger("com.adventnet.netflow");
    /**
     * Keys are built by MatchQosPoll with the interface id in the upper 32 bits and the match
     * object index in the lower bits.
     */
    private Map<Long, MatchQosData> inDataHash = new HashMap<Long, MatchQosData>();
    private Map<Long, MatchQosData> outDataHash = new HashMap<Long, MatchQosData>();
    /**
     * True while a run is pending; run() clears it when polling stops.
     */
    private boolean scheduleFlag = false;
    private static MatchQosController qosCtrl;
    private int timeout;
    /**
     * Interface ids are removed as Integer values, so the sets are expected to hold Integers.
     */
    private Map<String, Set> pollDataHash = new HashMap<String, Set>();
    /**
     * Pending per-host removals, as String interface ids, consumed and reset by the next run().
     */
    private HashMap<String, Vector> removeHt = new HashMap<String, Vector>();
    private static Scheduler sch = Scheduler.createScheduler("NETFLOW_MatchQOS", 1);
    /**
     * In minutes.
     */
    private int pollInterval = 5;
    private static boolean isAvailable = false;
    private boolean removeFlag = false;
    private long stime; // currently unused

    private MatchQosController() {
    }

    /**
     * The first call creates the instance, starts the shared scheduler and marks the controller
     * available.
     */
    public static MatchQosController getInstance() {
        if (qosCtrl == null) {
            qosCtrl = new MatchQosController();
            sch.start();
            isAvailable = true;
        }
        return qosCtrl;
    }

    public static boolean isInstanceAvailable() {
        return isAvailable;
    }

    public Map getInDataHash() {
        return this.inDataHash;
    }

    public Map getOutDataHash() {
        return this.outDataHash;
    }

    public void setTimeout(int timeout) {
        this.timeout = timeout;
    }

    public int getTimeout() {
        return this.timeout;
    }

    public void setPollInterval(int pollInterval) {
        this.pollInterval = pollInterval;
    }

    /**
     * Replaces the whole host map rather than merging into it.
     */
    public void add(Map<String, Set> pollDataHash) {
        this.pollDataHash = pollDataHash;
    }

    public void stop() {
        Scheduler.stopAll();
    }

    public int getPollInterval() {
        return this.pollInterval;
    }

    public synchronized void remove(String hostName) {
        this.pollDataHash.remove(hostName);
    }

    /**
     * Deferred removal that run() applies; a second call for the same host replaces its pending
     * vector.
     */
    public synchronized void remove(String hostName, Vector vec) {
        removeFlag = true;
        System.out.println("Match poll stops for ; " + hostName);
        removeHt.put(hostName, vec);
    }

    /**
     * The next run sees an empty map, clears scheduleFlag and does not reschedule.
     */
    public synchronized void remove() {
        try {
            this.pollDataHash.clear();
            System.out.println("Stopping all the Qos Match Poll");
        } catch (Exception ee) {
            ee.printStackTrace();
        }
    }

    public synchronized void schedule() {
        if (scheduleFlag == false) {
            // The first run fires 100 ms from now; later calls do nothing until run() clears the
            // flag.
            sch.scheduleTask(this, System.currentTimeMillis() + 100);
            scheduleFlag = true;
        }
    }

    @Override
    public synchronized void run() {

        String ip = "";
        String interfaceID = null;
        Enumeration e = null;
        Vector vec = null;
        // Each pending String id is parsed to an Integer and removed from that host's set, and a
        // host with no ids left is dropped through the iterator. Hosts in removeHt that are not
        // being polled are ignored.
        if (removeFlag) {
            vec = null;
            Set<String> set = pollDataHash.keySet();
            Iterator<String> itr = set.iterator();
            while (itr.hasNext()) {
                ip = itr.next();
                vec = removeHt.get(ip);
                if (vec != null) {
                    Set interfaceIDs = pollDataHash.get(ip);
                    e = vec.elements();
                    while (e.hasMoreElements()) {
                        interfaceID = (String) e.nextElement();
                        interfaceIDs.remove(Integer.valueOf(interfaceID));
                    }
                    if (interfaceIDs.size() == 0) {
                        itr.remove();
                    }
                }
            }
        }
        removeFlag = false;
        // Pending removals are discarded after every run, whether or not they matched a host.
        removeHt = new HashMap<String, Vector>();

        // Clearing the flag lets a later schedule() start polling again.
        if (pollDataHash.size() == 0) {
            nfLogger.fine("MatchQosController :  Polling stopped from UI:");
            scheduleFlag = false;
            return;
        }

        // HashMap.clone is shallow, so the manager gets its own host map but shares the
        // interface-id sets.
        MatchQosPollMgr qosPollMgr = new MatchQosPollMgr((HashMap) ((HashMap) pollDataHash).clone(), System.currentTimeMillis());
        qosPollMgr.setTimeout(timeout);
        qosPollMgr.start();

        // The delay is converted from minutes to milliseconds; 5 minutes gives 300000 ms.
        sch.scheduleTask(this, System.currentTimeMillis() + ((pollInterval) * 1000 * 60));
        nfLogger.fine("MatchQosController :Total no of polled objects:" + pollDataHash.size());
        nfLogger.fine("MatchQosController : Poll interval is :" + pollInterval);
        nfLogger.fine("MatchQosController : Snmp Time out is :" + timeout);
    }
}
