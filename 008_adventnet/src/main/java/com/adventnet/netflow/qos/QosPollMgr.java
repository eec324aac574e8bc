/*
 * Runs one round of QoS polling from a map of router IPs to interface IDs. For each requested
 * interface it starts one QosPoll per service policy on that interface, and every poll gets the
 * same collection time. Each finished or timed-out poll calls saveData, which raises the received
 * count under this object's lock. The round's database update through QosWriter runs when sending
 * has ended and received equals sent. Both the end of run and saveData perform this check, so
 * whichever of them sees the final count starts the update. onDemandPoll polls one interface in
 * one direction outside a round, and saveData also turns the elapsed time into a performance
 * status for the router.
 */
package com.adventnet.netflow.qos;

import com.adventnet.netflow.flow.util.NetFlowUtil;
import com.adventnet.netflow.flow.util.Router;
import com.adventnet.netflow.ipsla.IPSLADBUtil;

import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.logging.Logger;

/**
 * QosPollMgr starts the polls for service policies based on interface and
 * collects their results. It uses the QosPoll class for doing the actual snmp get
 * and to save the data received.
 *
 */

public class QosPollMgr extends Thread {
    
    private static Logger nfLogger = Logger.getLogger("com.adventnet.netflow");
    /**
     * Maps a router IP to the set of interface IDs to poll on that router; run needs it, and only
     * the two-argument constructor sets it.
     */
    private java.util.Map<String, Set> pollDataHash;
    /**
     * Collection time stamped on every QosData entry; the constructor fixes it for a round and
     * onDemandPoll replaces it with the current time.
     */
    private long collTime;
    /**
     * Timeout copied into every poll; it must be set before run or onDemandPoll starts polls.
     */
    private int timeout;
    /**
     * sent counts started polls and received counts finished ones; together with sending they
     * decide when every answer is in.
     */
    int sent = 0;
    int received = 0;
    /**
     * Stays true while run is still starting polls, so saveData cannot end the round before the
     * last poll has been counted.
     */
    private boolean sending = false;
    private int totalRouters = 0;
    private int totalPollInterface = 0;
    private long pollStartTime = 0;
    /**
     * Minutes and seconds of the last elapsed time that saveData measured, used by run's log and
     * getPollElapsedTime.
     */
    private int seconds = 0;
    private int minutes = 0;
    /**
     * To initialize Qos Poll Mgr
     */
    public QosPollMgr() {
        
    }
    
    QosPollMgr(Map<String, Set> pollDataHash, long collTime) {
        this.pollDataHash = pollDataHash;
        this.collTime = collTime;
        
    }
    
    /**
     * To get the timeout value passed to each poll
     */
    public int getTimeout() {
        return timeout;
    }
    
    /**
     * To set the timeout value passed to each poll
     */
    public void setTimeout(int timeout) {
        this.timeout = timeout;
    }
    
    /**
     * To get the data collection time
     */
    public long getCollTime() {
        return collTime;
    }
    
    /**
     * To start a poll for every service policy of the interfaces to be polled
     */
    public void run() {
        pollStartTime = System.currentTimeMillis();
        totalPollInterface=0;
        sending = true;
        nfLogger.fine("QosPollMgr: Inside run..");
        Set<String> routerIPs = pollDataHash.keySet();
        nfLogger.fine("QosPollMgr: poll data hash:" + pollDataHash);
        Iterator<String> itr = routerIPs.iterator();
        Hashtable routerHash = NetFlowUtil.getInstance().getRouterHash();
        
        while (itr.hasNext()) {
            nfLogger.fine("QosPollMgr: iterating router Set");
            String key = itr.next();
                  
            Router router = (Router) routerHash.get(key);
            QosRouter qosRouter = QosUtil.getInstance().getQosRouter(router.id);
            // Routers without loaded QoS data start no polls and are not added to the router or
            // interface totals.
            if(qosRouter == null){
                nfLogger.info("Debug Qos pollMgr qosRouter is null for " + key);
                nfLogger.info("Reason for the error : TimeOut during WarmStart Of GetAllQoS");
                nfLogger.info("Resolve the issue by click check status manually for the router : " + key); 
                continue;
            }
            Map<Integer, Set> idToPolicyMap = qosRouter.getIDToPolicyHash();
            Map<Long, ServicePolicy> servicePolicyHash = qosRouter.getServiceHash();
            Set<Integer> interfaceIDs = (Set<Integer>) pollDataHash.get(key);
            // totalRouters is never reset and grows across calls, while totalPollInterface is
            // reset at the start of each run.
            totalRouters +=1;
            totalPollInterface +=interfaceIDs.size();
            nfLogger.fine("QosPollMgr: interface id set for:" + key + ":" + interfaceIDs);
            Iterator<Integer> itr1 = interfaceIDs.iterator();
            nfLogger.fine("QosPollMgr:idToPolicyMap:" + idToPolicyMap);
            while (itr1.hasNext()) {
                int interfaceID = itr1.next();
                nfLogger.fine("Debug Qos pollMgr Iterate for interface : " + interfaceID);
                // Interfaces with no mapped policies start nothing.
                Set<Long> policyIDs = idToPolicyMap.get(interfaceID);
                if (policyIDs != null) {
                    Iterator<Long> itr2 = policyIDs.iterator();
                    while (itr2.hasNext()) {
                        long policyIndex = itr2.next();
                        nfLogger.info("Debug Qos pollMgr policyIndex : " + policyIndex);
                        ServicePolicy servicePolicy = servicePolicyHash.get(policyIndex);                        
                        // The OIDs must stay in this order, because QosPoll.processData reads the
                        // values of each class in it; for policy 7, every entry is a prefix
                        // followed by "7".
                        String[] oid = new String[5];
                        oid[0] = QosPoll.prePolicyPacket + policyIndex;
                        oid[1] = QosPoll.prePolicyByte + policyIndex;
                        oid[2] = QosPoll.dropPacket + policyIndex;
                        oid[3] = QosPoll.dropByte + policyIndex;
                        oid[4] = QosPoll.noBuffDropPkt + policyIndex;
                        nfLogger.fine("<<<<<<< >>>>>>> Debug Qos pollMgr poll initiated for router : " + key 
                                + " and  interface : " + interfaceID + " for policy : " + policyIndex + " @ "+ new Timestamp(System.currentTimeMillis()));
                        // Building a QosPoll empties QosPoll's static per-key class counts for all
                        // routers.
                        QosPoll poll = new QosPoll(router, oid, servicePolicy, this);
                        poll.setTimeout(timeout);
                        poll.collect();                        
                        sent++;
                    }
                }
            }
        }
        boolean allReceived;
        // For example, with three polls sent and all three saves done before this block, received
        // equals sent and run starts the update; if one is still out, that poll's saveData does
        // it. sent > 0 keeps a round with no polls from updating.
        synchronized (this) {
            sending = false;
            allReceived = (sent > 0 && received == sent);
        }
        if (allReceived) {
            nfLogger.info("Debug Qos pollMgr : Total time take for polling routers : "+totalRouters +" (Total interfaces : "+totalPollInterface+" ) is : "+minutes+" Minutes and "+seconds+" Seconds");
            QosWriter.getWriterInstance().updateDB();
        }
    }
    
    /**
     * To poll the service policies of one interface in the given direction
     */
    public QosPoll onDemandPoll(String routerID,String interfaceID,int direction){
        // A new collection time and start time, so on-demand data and elapsed time measure from
        // this request.
        collTime = System.currentTimeMillis();
        pollStartTime = System.currentTimeMillis();
        QosPoll poll = null;
        int rID = Integer.parseInt(routerID);
        int iID = Integer.parseInt(interfaceID);
        String routerIP = IPSLADBUtil.getInstance().getRouterIP(routerID, "id");
        QosRouter qosRouter = QosUtil.getInstance().getQosRouter(rID);
        Hashtable routerHash = NetFlowUtil.getInstance().getRouterHash();
        Router router = (Router) routerHash.get(routerIP);
        // Without QoS data for the router, this returns a poll that is never collected, built from
        // a dummy ServicePolicy and an empty OID array, carrying failure status for the caller to
        // show.
        if(qosRouter == null){
            String [] oid1 = new String[5];
            ServicePolicy servicePolicy1 = new ServicePolicy(1L,1,1);
            poll = new QosPoll(router, oid1, servicePolicy1, this);
            poll.setStatusOfPoll("Policy unknown.Give correct community & click check status");
            poll.setStatusOfCommunity("failure");
            return poll;
        }
        Map<Integer, Set> idToPolicyMap = qosRouter.getIDToPolicyHash();
        Map<Long, ServicePolicy> servicePolicyHash = qosRouter.getServiceHash();
        nfLogger.info("Debug OnDemand Qos pollMgr idToPolicyMap : " + idToPolicyMap);
        nfLogger.info("Debug OnDemand Qos pollMgr interfaceID : "+interfaceID);
        nfLogger.info("Debug OnDemand Qos pollMgr routerID : "+routerID);
        nfLogger.info("Debug OnDemand Qos pollMgr routerIP : "+routerIP);
        Set<Long> policyIDs = idToPolicyMap.get(iID);
        nfLogger.info("Debug OnDemand Qos pollMgr policyIDs : " + policyIDs);
        if (policyIDs != null) {
            ArrayList<QosPoll> polls = new ArrayList<QosPoll>();
            Iterator<Long> itr2 = policyIDs.iterator();
            while (itr2.hasNext()) {
                long policyIndex = itr2.next();
                nfLogger.info("Debug OnDemand Qos pollMgr policyIndex : " + policyIndex);
                ServicePolicy servicePolicy = servicePolicyHash.get(policyIndex);                        
                // Skips policies whose direction differs from the requested one; direction 1 is
                // what QosPoll treats as inbound.
                int policyDirection = Integer.valueOf(servicePolicy.getPolicyDirection());
                if(direction != policyDirection) continue;
                String[] oid = new String[5];
                oid[0] = QosPoll.prePolicyPacket + policyIndex;
                oid[1] = QosPoll.prePolicyByte + policyIndex;
                oid[2] = QosPoll.dropPacket + policyIndex;
                oid[3] = QosPoll.dropByte + policyIndex;
                oid[4] = QosPoll.noBuffDropPkt + policyIndex;
                poll = new QosPoll(router, oid, servicePolicy, this);
                poll.setTimeout(timeout);
                polls.add(poll);
            }
            // sent is raised by the whole batch before any collect starts, so received cannot
            // reach sent partway through the batch.
            synchronized (this) {
                sent += polls.size();
            }
            for (int i = 0; i < polls.size(); i++) {
                polls.get(i).collect();
            }
        }
        // Returns the last poll built, or null when the interface has no policies or none match
        // the direction.
        return poll;
    }
    
    /**
     * To save the data by releasing the poll and increment the received counter
     * so it indicates if the data is completed.
     */
    public void saveData(QosPoll poll) {
        // The poll is released before the counting, for both normal completion and timeout.
        poll.release();
        boolean allReceived;
        synchronized (this) {
            received++;
            allReceived = !sending && received == sent;
        }
        nfLogger.fine("QosPollMgr: received"+ received);
        nfLogger.fine("QosPollMgr: received for router ID : " + poll.routerID);
        // Time since run or onDemandPoll began; minutes are taken modulo 60, so 3,725,000 ms gives
        // 3725 s, seconds 5 and minutes 62 % 60 = 2.
        long elapsed = System.currentTimeMillis() - pollStartTime;
        seconds = (int) (elapsed / 1000) % 60;
        minutes = (int) ((elapsed / (1000 * 60)) % 60);
        // The database update runs when the received count reaches the sent count after all polls are sent.
        if(allReceived){
            nfLogger.info("Debug Qos pollMgr : Total time take for polling routers : "+totalRouters +" (Total interfaces : "+totalPollInterface+" ) is : "+minutes+" Minutes and "+seconds+" Seconds");
            QosWriter.getWriterInstance().updateDB();
        }    
        
        nfLogger.fine("QosPollMgr: Set Elapsed time in long in nfa.properties " + elapsed);
        // Above 30 minutes the rating is very slow, above 5 minutes slow, above 10 seconds normal,
        // and otherwise fast; 45,000 ms rates normal. Each saved poll overwrites the router's
        // previous rating.
        String status = CBQOSOnDemand.fast;
        if (elapsed > 1800000) {
            status = CBQOSOnDemand.veryslow;
        }
        else if (elapsed > 300000) {
            status = CBQOSOnDemand.slow;
        }
        else if (elapsed > 10000) {
            status = CBQOSOnDemand.normal;
        }
        
        CBQOSOnDemand.setLatestQosStatusOfPerformance(Integer.toString(poll.routerID),status);
    }
    /**
     * Reports the values from the most recent saveData, or zeros if none has run on this instance.
     */
    public String getPollElapsedTime(){
        return minutes+" Minutes:"+seconds+" Seconds";
    }
}
