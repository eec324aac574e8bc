/*
 * Polls the QoS counters of one service policy over SNMP and folds the answers into an in-memory
 * QosData table that QosController shares between polls. A QosPollMgr builds each poll with five
 * OIDs that all end in the same policy index and then starts it. processData receives the returned
 * varbinds, and processError handles a request that timed out. processData reads the varbinds in
 * groups of five per class and keys each group by interface ID and object index. It then creates
 * or updates a QosData entry for that key. When the batch marked last arrives, or when the request
 * times out, the poll reports to QosPollMgr.saveData, which counts finished polls.
 */
package com.adventnet.netflow.qos;

import com.adventnet.netflow.flow.util.Router;
import com.adventnet.snmp.snmp2.SnmpCounter64;
import com.adventnet.snmp.snmp2.SnmpVarBind;

import java.math.BigInteger;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Map;
import java.util.StringTokenizer;
import java.util.Vector;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * QosPoll polls the counters of one service policy on an interface and then
 * updates the data container. It extends BulkGet so it can fetch several OIDs
 * in one poll. QosPollMgr supplies the data collection time.
 *
 */


public class QosPoll extends BulkGet {
    
    private static Logger nfLogger = Logger.getLogger("com.adventnet.netflow");
    
    //DATA OID                                    -----------------------------
    /**
     * Counter OID prefixes, completed with the policy index
     */
    public static String prePolicyPacket = ".1.3.6.1.4.1.9.9.166.1.15.1.1.3.",
    prePolicyByte = ".1.3.6.1.4.1.9.9.166.1.15.1.1.6.",
    dropPacket = ".1.3.6.1.4.1.9.9.166.1.15.1.1.14.",
    dropByte = ".1.3.6.1.4.1.9.9.166.1.15.1.1.17.",
    noBuffDropPkt = ".1.3.6.1.4.1.9.9.166.1.15.1.1.21." ;
    /**
     * Supplies the collection time stamped on every QosData entry, and is told through saveData
     * when this poll has finished or timed out.
     */
    private QosPollMgr qosPollMgr;
    private ServicePolicy servicePolicy;
    /**
     * Class maps of the polled policy, keyed by the object index taken from the last component of
     * each returned OID.
     */
    private java.util.Map<Long, ClassMap> classHash;
    /**
     * Either the inbound or the outbound QosData table, chosen by policy direction; its keys pack
     * the interface ID and the object index into one long.
     */
    private java.util.Map<Long, QosData> dataHash;
    /**
     * Static and shared by every poll, keyed "routerId-interfaceId-direction"; it holds this
     * poll's countclass after each batch and is emptied whenever any QosPoll is constructed.
     */
    private static HashMap routerVsNoOfClassHash = new HashMap();
    /**
     * Static map with the same key format, holding the number of classes in the policy; it is
     * written only when the last batch is processed.
     */
    private static HashMap routerVsTotalClassHash = new HashMap();
    private int interfaceID;
    /**
     * True when the policy direction is 1 (inbound) and false for any other value; it also selects
     * the directionVal used in the count keys.
     */
    private boolean direction;
    /**
     * Starts as the service policy's name, but processData replaces it with each class map's
     * policy name, and that value goes into new QosData entries.
     */
    private String policyName;
    private long pollStrTime = 0;
    /**
     * Counts varbind groups over every processData call of this poll, because only the constructor
     * resets it.
     */
    private int countclass=0;
    
    /**
     * To initialize Qos Poll for the given service policy
     */
    public QosPoll(Router router, String[] oids, ServicePolicy servicePolicy, QosPollMgr qosPollMgr) {
        super(router, oids);
        // This empties the static per-key counts for every router, not just this one; they fill
        // again as polls process their data.
        routerVsNoOfClassHash.clear();
        countclass=0;
        // Any failure is only printed, so the poll is still built, with whichever fields were
        // assigned before the failure.
        try {
            this.qosPollMgr = qosPollMgr;
            this.servicePolicy = servicePolicy;
            this.policyName = servicePolicy.getName();
            
            if (servicePolicy.getPolicyDirection() == 1) {
                dataHash = QosController.getInstance().getInDataHash();
                direction = true; // True for Inbound
            }
            else {
                dataHash = QosController.getInstance().getOutDataHash();
                direction = false;
            }
            interfaceID = servicePolicy.getInterfaceID();
            classHash = servicePolicy.getAllClassHash();
            pollStrTime = System.currentTimeMillis();
            
        }
        catch (Exception er) {
            System.out.println("Error while Init QosPoll : " + er);
        }
        
    }
    
    public String getServicePolicyName(){
        return servicePolicy.getName();
    }
    
    /**
     * To handle a timed-out poll of the service policy
     */
    protected void processError() {
        nfLogger.fine("QosPoll :Polling request got timed out.."+router.ipAddress);
        CBQOSOnDemand.setLatestQosStatusOfPerformance(Integer.toString(routerID), CBQOSOnDemand.timeout);
        this.setStatusOfPoll("TimeOut");
        forceStop = true;
        // A timeout still counts as a finished poll, so saveData is called to keep the manager's
        // received count in step with sent.
        qosPollMgr.saveData(this);
    }
    
    /**
     * To process the data and store it in memory as Qos data
     */
    protected void processData(Vector dataVector) {
        nfLogger.finest("QosPoll: inside processData.."+router.ipAddress);
        nfLogger.fine("<<<<<<< >>>>>>> Debug Qos poll Data Received");
        SnmpVarBind varbind = null;
        String oidString = null;
        StringTokenizer stoken = null;
        StringBuffer tempStringBuffer = null;
        int len = 0;
        int i = 0;
        // The key suffix is "1" for inbound and "2" for outbound, matching the keys that
        // getCurrentNoOfClasses and getTotalNoOfClasses look up.
        String directionVal="2";
        if(direction){
            directionVal = "1";
        }
        nfLogger.log(Level.FINEST,"QosPoll:interfaceID:{0}" ,interfaceID);
        nfLogger.log(Level.FINEST,"QosPoll:dataHash:{0}" ,dataHash);
        nfLogger.log(Level.FINEST,"QosPoll:dataHash size:{0}" ,dataHash.size());
        nfLogger.log(Level.FINEST,"QosPoll:class Hash:{0}" ,classHash);
        nfLogger.log(Level.FINEST,"QosPoll:class Hash size:{0}" ,classHash.size());

        //check whether the interface number is available
        if (interfaceID != 0) {
            Enumeration e = dataVector.elements();
            while (e.hasMoreElements()) {
                varbind = (SnmpVarBind) e.nextElement();
                oidString = varbind.getObjectID().toString();
                // Skips every dot-separated token except the last one, which is the object index;
                // for a returned OID ending in ".7.42" the index is 42.
                stoken = new StringTokenizer(oidString, ".");
                len = stoken.countTokens();
                for (i = 0; i < len - 1; i++) {
                    stoken.nextElement();
                }
                // The count is raised before the class lookup, so groups with an unknown index are
                // counted too.
                countclass+=1;
                
                long objectIndex = Long.parseLong((String) stoken.nextElement());
                nfLogger.log(Level.FINEST,"QosPoll:object index:{0}",objectIndex);
                ClassMap classMap = classHash.get(objectIndex);
                if(classMap == null){
                    nfLogger.fine("Newly added class");
                    continue;
                }
                policyName = classMap.getPolicyName();
                String className = classMap.getClassName();
                String parentClassName = classMap.getParentClassName();
                String parentPolicyName = classMap.getParentPolicyName();
                nfLogger.log(Level.FINER,"QosPoll:Class Name:{0}", className);
                
                try {
                    // Expects each class's values as five consecutive Counter64 varbinds in
                    // request order: pre-policy packets, pre-policy bytes, dropped packets,
                    // dropped bytes, no-buffer drops. A value of another type, or running out of
                    // elements, throws and ends the loop.
                    BigInteger prePkts = ((SnmpCounter64) varbind.getVariable()).toBigInteger();
                    varbind = (SnmpVarBind) e.nextElement();
                    BigInteger preBytes = ((SnmpCounter64) varbind.getVariable()).toBigInteger();
                    varbind = (SnmpVarBind) e.nextElement();
                    BigInteger dropPkts = ((SnmpCounter64) varbind.getVariable()).toBigInteger();
                    varbind = (SnmpVarBind) e.nextElement();
                    BigInteger dropBytes = ((SnmpCounter64) varbind.getVariable()).toBigInteger();
                    varbind = (SnmpVarBind) e.nextElement();
                    BigInteger noBuffPkts = ((SnmpCounter64) varbind.getVariable()).toBigInteger();
                    nfLogger.log(Level.FINEST,"QosPoll: prePkts:{0}", prePkts);
                    nfLogger.log(Level.FINEST,"QosPoll: preBytes:{0}", preBytes);
                    nfLogger.log(Level.FINEST,"QosPoll: dropPkts:{0}", dropPkts);
                    nfLogger.log(Level.FINEST,"QosPoll: dropBytes:{0}", dropBytes);
                    
                    // key combines interface ID (high 32 bits) and object index
                    long tempIfaceID = interfaceID;
                    // For interface 5 and object index 42, the key is (5 << 32) | 42 = 21474836480
                    // + 42 = 21474836522; the two parts stay apart only while the index is below
                    // 2^32.
                    tempIfaceID = tempIfaceID << 32;
                    long key = tempIfaceID | objectIndex;
                    nfLogger.log(Level.FINEST,"QosPoll: key :{0}" +" tempIfaceID : {1}" +" interfaceID :{2}" +" objectIndex :{3}",new Object []{key,tempIfaceID,interfaceID,objectIndex});
                    
                    // If the policy was renamed and its "Qos" flag is still true, any existing
                    // entry for this key is removed and the flag is cleared, so the next step
                    // builds a new entry that carries the current names.
                    HashMap nameChangeMap = QosPolicyMemory.getInstance().getNameChangeMap();
                    if (nameChangeMap.containsKey(policyName)) {
                        Hashtable categoryHash = (Hashtable) nameChangeMap.get(policyName);
                        if ((Boolean) categoryHash.get("Qos")) {
                            if (dataHash.containsKey(key)) {
                                dataHash.remove(key);
                                categoryHash.put("Qos", false);
                            }
                        }
                    }
                    // A new entry takes the class names, direction and interface from this poll,
                    // while an existing entry only gets new counters and collection time and keeps
                    // its names.
                    QosData qosData = dataHash.get(key);
                    
                    if (qosData == null) {
                        
                        nfLogger.fine("QosPoll: qosData null");
                        dataHash.put(key, new QosData(prePkts, preBytes, dropPkts, dropBytes, noBuffPkts, qosPollMgr.getCollTime(), interfaceID, policyName, className, parentClassName,parentPolicyName, direction));
                    }
                    else {
                        nfLogger.finest("QosPoll: qosData is not null");
                        qosData.setData(prePkts, preBytes, dropPkts, dropBytes, noBuffPkts, qosPollMgr.getCollTime());
                    }
                }
                catch (Exception e1) {
                    // Any bad or missing varbind ends this batch. The count updates and the
                    // saveData call further down still run.
                    nfLogger.fine("QosPoll: Exception due to wrong SNMP data"+ e1);
                    nfLogger.fine("QosPoll: IPAddress :" + router.ipAddress);
                    break;
                }
            }
        }
        // For router id 3, interface 5 and an inbound policy, the key is "3-5-1".
        String indivkeyValue = router.id+"-"+interfaceID+"-"+directionVal;
        // Earlier batches only update data and counts; only the batch flagged last reports
        // completion to the manager.
        if (isLast) {
            // This records the number of classes of this service policy.
            routerVsTotalClassHash.put(indivkeyValue,classHash.size());
            nfLogger.log(Level.FINER,"QosPoll: calling save data..{0}",router.ipAddress);
            qosPollMgr.saveData(this);
        }
        // Written after every batch, so it holds the running count of groups seen so far, not a
        // final total.
        routerVsNoOfClassHash.put(indivkeyValue,countclass);
    }
    /**
     * Returns 0 when no poll has recorded a count for the key, or when a later QosPoll
     * construction has cleared the map.
     */
    public static int getCurrentNoOfClasses(String indivkeyValue){
        int currentclasses = 0;
        if(routerVsNoOfClassHash.get(indivkeyValue)!=null){
            currentclasses = (Integer)routerVsNoOfClassHash.get(indivkeyValue);
        }
        return currentclasses;
    }
    /**
     * Returns 0 until the last batch of a poll for that router, interface and direction has been
     * processed.
     */
    public static int getTotalNoOfClasses(String indivkeyValue){
        int totalPolicies = 0;
        if(routerVsTotalClassHash.get(indivkeyValue)!=null){
            totalPolicies = (Integer)routerVsTotalClassHash.get(indivkeyValue);
        }
        return totalPolicies;
    }
    
}
