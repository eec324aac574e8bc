/*
 * Polls per-match packet and byte 64-bit counters for one service policy on one interface, as a
 * BulkGet. processData takes the last OID component of each varbind as a match object index and
 * looks it up in every class map of the policy. A hit reads the packet counter and the following
 * varbind's byte counter, then creates or updates a MatchQosData under a key combining interface
 * id and index, in the controller's in or out map. On the last response, on a timeout and on bad
 * data, the poll is handed back to MatchQosPollMgr.saveData. Two static maps keyed
 * "routerId-interfaceId-direction" record how many varbinds were seen and how many matches the
 * policy has.
 */
package com.adventnet.netflow.qos;

import com.adventnet.netflow.flow.util.Router;
import com.adventnet.snmp.snmp2.SnmpCounter64;
import com.adventnet.snmp.snmp2.SnmpVarBind;

import java.math.BigInteger;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.StringTokenizer;
import java.util.Vector;
import java.util.logging.Logger;

public class MatchQosPoll extends BulkGet {

    private static Logger nfLogger = Logger.getLogger("com.adventnet.netflow");
    /**
     * OID prefixes whose last appended component is read back as the match object index.
     */
    public static String matchPrePolicyPkt64 = ".1.3.6.1.4.1.9.9.166.1.16.1.1.3.";
    public static String matchPrePolicyByte64 = ".1.3.6.1.4.1.9.9.166.1.16.1.1.6.";
    private MatchQosPollMgr qosPollMgr;
    private ServicePolicy servicePolicy;
    private Map<Long, ClassMap> classHash;
    private Map<Long, MatchQosData> dataHash;
    private Map<Long, MatchMap> matchHash;
    /**
     * Static and shared by every instance: varbinds handled so far per router/interface/direction
     * key.
     */
    private static HashMap routerVsNoOfClassHash = new HashMap();
    /**
     * Static: total match statements per router/interface/direction key, set on the last response.
     */
    private static HashMap routerVsTotalClassHash = new HashMap();
    private int interfaceID;
    private boolean direction;
    private long pollStrTime = 0;
    /**
     * Counts varbinds taken by the outer loop across all responses of this poll.
     */
    private int countclass = 0;

    public MatchQosPoll(Router router, String[] oid, ServicePolicy servicePolicy, MatchQosPollMgr qosPollMgr) {
        super(router, oid);
        this.qosPollMgr = qosPollMgr;
        this.servicePolicy = servicePolicy;
        // Constructing any poll empties the progress map for every key, not just this policy's.
        routerVsNoOfClassHash.clear();
        countclass = 0;

        // Direction 1 selects the inbound data map; any other value selects the outbound one.
        if (servicePolicy.getPolicyDirection() == 1) {
            this.dataHash = MatchQosController.getInstance().getInDataHash();
            this.direction = true;
        } else {
            this.dataHash = MatchQosController.getInstance().getOutDataHash();
            this.direction = false;
        }

        this.interfaceID = servicePolicy.getInterfaceID();
        this.classHash = servicePolicy.getAllClassHash();

        pollStrTime = System.currentTimeMillis();
    }

    @Override
    protected void processError() {
        nfLogger.fine("MatchQosPoll :Polling request got timed out.." + this.router.ipAddress);
        nfLogger.fine("match timeout for policy ; " + servicePolicy.getName() + "dir : " + this.direction);
        // A timeout records the on-demand status, sets forceStop and still lets the manager save
        // this poll.
        CBQOSOnDemand.setLatestQosStatusOfPerformance(Integer.toString(this.routerID), CBQOSOnDemand.timeout);
        setStatusOfPoll("TimeOut");
        this.forceStop = true;
        this.qosPollMgr.saveData(this);
    }

    @Override
    protected void processData(Vector dataVector) {
        nfLogger.fine("MatchQosPoll: inside processData.." + this.router.ipAddress);
        nfLogger.fine("MatchPoll data for policy ; " + servicePolicy.getName());
        SnmpVarBind varbind = null;
        String oidString = null;
        StringTokenizer stoken = null;
        int len = 0;
        int i = 0;
        String directionVal = "2";
        if (direction) {
            directionVal = "1";
        }
        nfLogger.finer("MatchQosPoll:interfaceID:" + interfaceID);
        nfLogger.finer("MatchQosPoll:dataHash:" + dataHash);
        nfLogger.finer("MatchQosPoll:dataHash size:" + dataHash.size());
        nfLogger.finer("MatchQosPoll:class Hash:" + classHash);
        nfLogger.finer("MatchQosPoll:class Hash size:" + classHash.size());
        for (Enumeration e = dataVector.elements(); e.hasMoreElements();) {
            varbind = (SnmpVarBind) e.nextElement();
            oidString = varbind.getObjectID().toString();
            stoken = new StringTokenizer(oidString, ".");
            len = stoken.countTokens();
            countclass++;
            // All tokens except the last are skipped; an OID ending in ".17.42" yields object
            // index 42.
            for (i = 0; i < len - 1; i++) {
                stoken.nextElement();
            }
            long objectIndex = Long.parseLong((String) stoken.nextElement());
            nfLogger.fine("MatchQosPoll:object index:" + objectIndex);
            String className = null;
            String matchName = null;
            String policyName = null;
            Set<Long> classIds = this.classHash.keySet();
            Iterator classItr = classIds.iterator();
            // Class maps with no match map, or without this index, are skipped.
            while (classItr.hasNext()) {
                long classId = (Long) classItr.next();
                ClassMap parent = this.classHash.get(classId);
                this.matchHash = parent.getMatchMap();
                if (this.matchHash == null) {
                    continue;
                }
                MatchMap match = this.matchHash.get(objectIndex);
                if (match == null) {
                    continue;
                }
                policyName = parent.getPolicyName();
                className = parent.getClassName();
                matchName = match.getMatchStmtName();
                try {
                    // Each packet varbind must be followed by its byte varbind; the nextElement
                    // below advances the outer enumeration, so the byte varbind is not handled as
                    // its own entry.
                    BigInteger matchPrePkts = ((SnmpCounter64) varbind.getVariable()).toBigInteger();
                    varbind = (SnmpVarBind) e.nextElement();
                    BigInteger matchPreBytes = ((SnmpCounter64) varbind.getVariable()).toBigInteger();
                    nfLogger.fine("MatchQosPoll: prePkts:" + matchPrePkts);
                    nfLogger.fine("MatchQosPoll: preBytes:" + matchPreBytes);

                    // The interface id goes to the upper 32 bits; interface 3 and index 5 give 3
                    // << 32 | 5 = 12884901893.
                    long tempIfaceID = ((long) this.interfaceID) << 32;
                    long key = tempIfaceID | objectIndex;
                    nfLogger.fine("MatchQosPoll: key :" + key
                            + " tempIfaceID : " + tempIfaceID
                            + " interfaceID :" + this.interfaceID
                            + " objectIndex :" + objectIndex);
                    HashMap nameChangeMap = QosPolicyMemory.getInstance().getNameChangeMap();
                    // For a renamed policy whose "Match" flag is set, the old sample is dropped so
                    // a fresh baseline starts, and the flag is cleared so this happens once.
                    if (nameChangeMap.containsKey(policyName)) {
                        Hashtable categoryHash = (Hashtable) nameChangeMap.get(policyName);
                        if (((Boolean) categoryHash.get("Match")) && (dataHash.containsKey(key))) {
                            dataHash.remove(key);
                            categoryHash.put("Match", false);
                        }
                    }
                    MatchQosData qosData = this.dataHash.get(key);
                    // The first sample only sets a baseline; later samples produce written deltas.
                    if (qosData == null) {
                        nfLogger.fine("MatchQosPoll: qosData null");
                        this.dataHash.put(key, new MatchQosData(matchPrePkts, matchPreBytes, this.qosPollMgr.getCollTime(), this.interfaceID, policyName, className, matchName, this.direction));
                    } else {
                        nfLogger.fine("MatchQosPoll: qosData is not null");
                        qosData.setData(matchPrePkts, matchPreBytes, this.qosPollMgr.getCollTime());
                    }
                } catch (Exception e1) {
                    nfLogger.fine("MatchQosPoll: Exception due to wrong SNMP data" + e1);
                    System.out.println("MatchQosPoll: Exception due to wrong SNMP data" + e1);
                    System.out.println("for clsname : " + className + "  match : " + matchName + "  policy ; " + policyName);
                    nfLogger.fine("MatchQosPoll: IPAddress :" + this.router.ipAddress);
                    this.qosPollMgr.saveData(this);
                    return;
                }
            }
            nfLogger.fine("MatchQosPoll:match name:" + matchName);
        }
        // Same key format that getCurrentNoOfClasses and getTotalNoOfClasses read.
        String indivkeyValue = this.router.id + "-" + this.interfaceID + "-" + directionVal;
        // isLast marks the final response; only then is the total recorded and the poll saved.
        if (this.isLast) {
            // This records the number of match statements of this service policy.
            routerVsTotalClassHash.put(indivkeyValue, countMatches());
            nfLogger.fine("MatchQosPoll: calling save data.." + this.router.ipAddress);
            this.qosPollMgr.saveData(this);
        }
        // Written after every response, so it grows cumulatively toward the total recorded above.
        routerVsNoOfClassHash.put(indivkeyValue, countclass);

    }

    /**
     * Sums the match map sizes of all class maps, skipping classes without one.
     */
    private int countMatches() {
        int count = 0;
        for (ClassMap classMap : this.classHash.values()) {
            if (classMap.getMatchMap() != null) {
                count += classMap.getMatchMap().size();
            }
        }
        return count;
    }

    /**
     * Returns 0 when the key has no entry yet.
     */
    public static int getCurrentNoOfClasses(String indivkeyValue) {
        int currentclasses = 0;
        if (routerVsNoOfClassHash.get(indivkeyValue) != null) {
            currentclasses = (Integer) routerVsNoOfClassHash.get(indivkeyValue);
        }
        return currentclasses;
    }

    /**
     * Returns 0 until a last response has recorded a total for the key.
     */
    public static int getTotalNoOfClasses(String indivkeyValue) {
        int totalPolicies = 0;
        if (routerVsTotalClassHash.get(indivkeyValue) != null) {
            totalPolicies = (Integer) routerVsTotalClassHash.get(indivkeyValue);
        }
        return totalPolicies;
    }
}
