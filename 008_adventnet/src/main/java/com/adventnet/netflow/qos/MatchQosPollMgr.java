package com.adventnet.netflow.qos;

import com.adventnet.netflow.flow.util.NetFlowUtil;
import com.adventnet.netflow.flow.util.Router;
import com.adventnet.netflow.ipsla.IPSLADBUtil;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.logging.Logger;

/**
 * MatchQosPollMgr starts the match statement polls for the service policies
 * of the interfaces to poll and collects their results. It uses MatchQosPoll
 * for the snmp get and to save the data received; when every poll has
 * answered, MatchQosWriter loads the data into the database.
 */
public class MatchQosPollMgr extends Thread {

    private static Logger nfLogger = Logger.getLogger("com.adventnet.netflow");
    /**
     * Maps a router IP to the set of interface IDs to poll on that router.
     */
    private Map<String, Set> pollDataHash;
    /**
     * One collection time is stamped on every MatchQosData written during this run.
     */
    private long collTime;
    private int timeout;
    private int sent = 0;
    private int received = 0;

    /**
     * To initialize an on-demand poll
     */
    public MatchQosPollMgr() {
    }

    MatchQosPollMgr(Map<String, Set> pollDataHash, long collTime) {
        this.pollDataHash = pollDataHash;
        this.collTime = collTime;
    }

    public int getTimeout() {
        return timeout;
    }

    public void setTimeout(int timeout) {
        this.timeout = timeout;
    }

    public long getCollTime() {
        return collTime;
    }

    private String[] matchOIDs(long policyIndex) {
        String[] oid = new String[2];
        oid[0] = MatchQosPoll.matchPrePolicyPkt64 + policyIndex;
        oid[1] = MatchQosPoll.matchPrePolicyByte64 + policyIndex;
        return oid;
    }

    /**
     * To start a match poll for every service policy of the interfaces to be polled
     */
    public void run() {
        Hashtable routerHash = NetFlowUtil.getInstance().getRouterHash();
        ArrayList<MatchQosPoll> polls = new ArrayList<MatchQosPoll>();
        Iterator<String> itr = pollDataHash.keySet().iterator();
        while (itr.hasNext()) {
            String key = itr.next();
            Router router = (Router) routerHash.get(key);
            if (router == null) {
                continue;
            }
            QosRouter qosRouter = QosUtil.getInstance().getQosRouter(router.id);
            if (qosRouter == null) {
                nfLogger.info("MatchQosPollMgr: no QoS policies known for " + key);
                continue;
            }
            Map<Integer, Set> idToPolicyMap = qosRouter.getIDToPolicyHash();
            Map<Long, ServicePolicy> servicePolicyHash = qosRouter.getServiceHash();
            Iterator<Integer> itr1 = ((Set<Integer>) pollDataHash.get(key)).iterator();
            while (itr1.hasNext()) {
                Set<Long> policyIDs = idToPolicyMap.get(itr1.next());
                if (policyIDs == null) {
                    continue;
                }
                Iterator<Long> itr2 = policyIDs.iterator();
                while (itr2.hasNext()) {
                    long policyIndex = itr2.next();
                    MatchQosPoll poll = new MatchQosPoll(router, matchOIDs(policyIndex), servicePolicyHash.get(policyIndex), this);
                    poll.setTimeout(timeout);
                    polls.add(poll);
                }
            }
        }
        // Every poll is counted before the first request goes out, so an early answer cannot
        // look like the last one.
        sent = polls.size();
        for (int i = 0; i < polls.size(); i++) {
            polls.get(i).collect();
        }
    }

    /**
     * To poll the match statements of the service policies of one interface in
     * the given direction; returns the last poll started, or null when no policy
     * matched.
     */
    public MatchQosPoll onDemandPoll(String routerID, String interfaceID, int direction) {
        collTime = System.currentTimeMillis();
        MatchQosPoll poll = null;
        int rID = Integer.parseInt(routerID);
        int iID = Integer.parseInt(interfaceID);
        String routerIP = IPSLADBUtil.getInstance().getRouterIP(routerID, "id");
        Router router = (Router) NetFlowUtil.getInstance().getRouterHash().get(routerIP);
        QosRouter qosRouter = QosUtil.getInstance().getQosRouter(rID);
        // For an unknown router, a placeholder policy carries only the status text, and nothing is
        // polled.
        if (qosRouter == null) {
            poll = new MatchQosPoll(router, new String[2], new ServicePolicy(1L, 1, 1), this);
            poll.setStatusOfPoll("Policy unknown.Give correct community & click check status");
            poll.setStatusOfCommunity("failure");
            return poll;
        }
        Set<Long> policyIDs = qosRouter.getIDToPolicyHash().get(iID);
        if (policyIDs != null) {
            Map<Long, ServicePolicy> servicePolicyHash = qosRouter.getServiceHash();
            ArrayList<MatchQosPoll> polls = new ArrayList<MatchQosPoll>();
            Iterator<Long> itr = policyIDs.iterator();
            while (itr.hasNext()) {
                long policyIndex = itr.next();
                ServicePolicy servicePolicy = servicePolicyHash.get(policyIndex);
                if (direction != servicePolicy.getPolicyDirection()) {
                    continue;
                }
                poll = new MatchQosPoll(router, matchOIDs(policyIndex), servicePolicy, this);
                poll.setTimeout(timeout);
                polls.add(poll);
            }
            synchronized (this) {
                sent += polls.size();
            }
            for (int i = 0; i < polls.size(); i++) {
                polls.get(i).collect();
            }
        }
        return poll;
    }

    /**
     * Releases the poll; once every poll of the run has answered, the match data is written to
     * the database.
     */
    public synchronized void saveData(MatchQosPoll poll) {
        poll.release();
        received++;
        nfLogger.fine("MatchQosPollMgr: received " + received + " of " + sent);
        if (received == sent) {
            MatchQosWriter.getWriterInstance().updateDB();
        }
    }
}
