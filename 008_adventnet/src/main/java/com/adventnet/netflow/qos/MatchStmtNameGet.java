/*
 * Fetches match statement names over SNMP and writes each name into the MatchMap objects of the
 * service policies that use it. The constructor takes the router, the OIDs to get, and a map from
 * config index to policy index to match object indices. setServicePolicyHash and setUpdateInstance
 * must be called before collect(), because the callbacks dereference both. MultiVarBindGet sends
 * the gets and calls processData or processError for each response, and GetAllQos learns the
 * outcome through updateNotify.
 */
package com.adventnet.netflow.qos;

import com.adventnet.netflow.flow.util.Router;
import com.adventnet.snmp.snmp2.SnmpVarBind;

import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.StringTokenizer;
import java.util.Vector;
import java.util.logging.Logger;

/**
  *   Walk to get Match Statement name to match the based on
  *   Match Statement criteria
  *       
  */

public class MatchStmtNameGet extends MultiVarBindGet  {

    private static Logger nfLogger = Logger.getLogger("com.adventnet.netflow");
    /**
     * OID prefix that ends in a dot, so a config index can be appended to form an instance OID.
     */
    public static String matchNameOID = ".1.3.6.1.4.1.9.9.166.1.8.1.1.1.";
    /**
     * Keyed by config index; each value maps a service policy index to an ArrayList of Long match
     * object indices, as processData reads it.
     */
    private Map<Long, HashMap> configToMatch;
    private GetAllQos qos;
    private Map<Long, ServicePolicy> servicePolicyHash;
    /**
     * Becomes false on an error response or a null name; this is the value updateNotify receives
     * after the last response.
     */
    private boolean result = true;
    /**
     * Stops updateNotify(false) from repeating on later failed responses and suppresses the final
     * notice once a failure was reported.
     */
    private boolean errorNotified = false;

    public MatchStmtNameGet(Router router, String oid[], Map<Long, HashMap> configToMatch) {
        super(router,oid);
        this.configToMatch = configToMatch;
    }

    /**
     *  SetServicePolicyHash.
     *
     */
     public void setServicePolicyHash(Map<Long, ServicePolicy> servicePolicyHash) {
         this.servicePolicyHash = servicePolicyHash;
     }

    /**
     *  SetUpdateInstance.
    */
    public void setUpdateInstance(GetAllQos qos) {
        this.qos = qos;
    }

  /**
   *   Handle set request error
   */
   
  protected void processError(){
       nfLogger.fine("MatchNameGet :Inside MatchNameGet error.Removing QoSRouter object.." +  router.ipAddress);
       // Drops the router from QosUtil on every failed response and reports failure once per
       // collection.
       QosUtil.getInstance().removeQosRouter(router.id);
       result = false;
       if(!errorNotified){
           errorNotified = true;
           qos.updateNotify(false);
       }
   }

   /**
    * Collects the match statement name based the match statement index
    * and Match criteria index
    */

    protected void processData( Vector dataVector )
    {
        nfLogger.fine("MatchName processDAta vec. content : " +dataVector);
        nfLogger.fine("Inside mtchname Processdata ..:" + router.ipAddress);
        SnmpVarBind varbind = null;
        String oidString = null;
        StringTokenizer stoken  = null;
        int len = 0;
        int i =0;
        try{
            for( Enumeration e = dataVector.elements(); e.hasMoreElements() ; )
            {
                 varbind = (SnmpVarBind)e.nextElement();
                 oidString = varbind.getObjectID().toString();
                 // The config index is the last dot-separated component of the OID: for an OID
                 // ending in ".57", the loop skips every earlier token and parseLong yields 57.
                 stoken = new StringTokenizer(oidString,".");
                 len = stoken.countTokens();
                 for(i=0;i<len-1;i++){
                     stoken.nextElement();
                 }
                 long configIndex = Long.parseLong((String) stoken.nextElement());
                 nfLogger.fine("MatchNameGet : config Index "+configIndex);
                 String matchName =(String) varbind.getVariable().toValue();
                 // A null value stops the remaining varbinds of this response and marks the
                 // collection failed.
                 if(matchName == null){
                     result = false;
                     break;
                 }
                 nfLogger.fine("MatchNameGet : matchName  "+matchName);
                 // For each policy using this config index, each listed match object index is
                 // looked up across that policy's class maps. The first class map whose match map
                 // holds the index gets the name, then the search moves on. A config index or
                 // policy missing from the maps throws, which ends the loop.
                 HashMap policyBasedList = configToMatch.get(configIndex);
                 Iterator<Long> policyItr = policyBasedList.keySet().iterator();
                 while(policyItr.hasNext()){
                     long key = policyItr.next();
                     ArrayList matchList =(ArrayList) policyBasedList.get(key);
                     nfLogger.fine("MatchNameGet : Config to match:"+matchList);
                     ServicePolicy servicePolicy =servicePolicyHash.get(key);
                     Map<Long, ClassMap>classMapHash = servicePolicy.getAllClassHash();
                     for(int m=0;m<matchList.size();m++){
                         long matchObjectIndex = ((Long) matchList.get(m)).longValue();
                         Iterator<Long> classItr = classMapHash.keySet().iterator();
                         while(classItr.hasNext()){
                             long classKey = classItr.next();
                             ClassMap classmap =classMapHash.get(classKey);
                             Map<Long, MatchMap>matchMapHash = classmap.getMatchMap();
                             if(matchMapHash == null){
                                 continue;
                             }else{
                                 MatchMap matchMap = matchMapHash.get(matchObjectIndex);
                                 if(matchMap != null){
                                     matchMap.setMatchStmtName(matchName);
                                     break;
                                 }
                             }
                         }
                     }
                 }

            }
        }catch(Exception er){
            // The exception ends processing of this response; it is printed, and result is left as
            // it was.
            System.out.println("MatchNameGet exception : "+er);
        }
        if(isLast && !errorNotified){
            nfLogger.fine("MatchNameGet : Update Notify from classMap");
            qos.updateNotify(result);
        }
    }
}
