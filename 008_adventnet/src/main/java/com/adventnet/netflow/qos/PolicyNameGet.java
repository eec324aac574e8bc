/*
 * Fetches service policy names over SNMP and writes them into ServicePolicy objects, their class
 * maps and nested child policies. Each config index maps to a list of indices. An index that is a
 * key of servicePolicyHash names that top-level policy; otherwise the name goes to any child
 * policy whose config index matches. updatePolicyName pushes the name down to class maps and
 * records it as the parent name on child policies' class maps. Both setters must be called before
 * collect(), and GetAllQos is notified at most once per collection.
 */
package com.adventnet.netflow.qos;

import com.adventnet.netflow.flow.util.Router;
import com.adventnet.snmp.snmp2.SnmpVarBind;

import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.StringTokenizer;
import java.util.Vector;
import java.util.logging.Logger;

/**
  *   Walk to get service policy name
  *       
  */


public class PolicyNameGet extends MultiVarBindGet  {

    private static Logger nfLogger = Logger.getLogger("com.adventnet.netflow");
    public static String policyNameOID = ".1.3.6.1.4.1.9.9.166.1.6.1.1.1.";
    /**
     * Maps a config index to a list of Long indices, each looked up first as a top-level policy
     * key.
     */
    private Map<Long, ArrayList> configToPolicy;
    private GetAllQos qos; 
    private Map<Long, ServicePolicy> servicePolicyHash;
    private boolean result = true;
    /**
     * Set by the first error so later errors and the final response do not notify again.
     */
    private boolean errorNotified = false;

    public PolicyNameGet(Router router, String oid[], Map<Long, ArrayList> configToPolicy) {
        super(router,oid);
        this.configToPolicy = configToPolicy;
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
       // Unlike processData failures, an error response does not touch result; it only reports
       // false once.
       nfLogger.info("PolicyNameGet :Inside PolicyNameGet error.Removing QoSRouter object.." +  router.ipAddress);
       QosUtil.getInstance().removeQosRouter(router.id);
       if(!errorNotified){
           errorNotified = true;
           qos.updateNotify(false);
       }
   }

   /**
    * Collects the service qos policy name based on the class object
    * index.
    *
    */

    protected void processData( Vector dataVector )
    {
        nfLogger.finer("Policynameget vector : " +dataVector);
        nfLogger.finer("policynameget processData vector size for router :"+router.ipAddress+" is : "+dataVector.size());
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
                 stoken = new StringTokenizer(oidString,".");
                 // The config index is the last OID component: the loop skips every token before
                 // it.
                 len = stoken.countTokens();
                 for(i=0;i<len-1;i++){
                     stoken.nextElement();
                 }
                 long configIndex = Long.parseLong((String) stoken.nextElement());
                 nfLogger.finer("PolicyNameGet: config Index "+configIndex);
                 String policyName =(String) varbind.getVariable().toValue();
                 // A null name stops the remaining varbinds of this response and marks the
                 // collection failed.
                 if(policyName == null){
                     nfLogger.info("policyNameget : got PN as null some error..");
                     result = false;
                     break;
                 }
                 nfLogger.finer("PolicyNameGet: policyName "+policyName);
                 ArrayList<Long> list = configToPolicy.get(configIndex);
                 Iterator<Long> itr = list.iterator();
                 while(itr.hasNext()){
                     Long index = itr.next();
                     // A top-level match gets the name and updates its class maps with isParent
                     // true. The continue then skips the child-policy search for that index.
                     ServicePolicy servicePolicy =servicePolicyHash.get(index);
                     if(servicePolicy != null){
                         servicePolicy.setName(policyName);
                         updatePolicyName(policyName, (HashMap)servicePolicy.getClassHash(), true);
                         continue;
                     } 
                     // Otherwise every class map of every policy is scanned. Each child policy
                     // whose config index equals this one gets the name, and its class maps are
                     // updated with isParent false, which leaves their parent name untouched.
                     Set<Long> policyIndex = servicePolicyHash.keySet();
                     Iterator<Long> policyItr = policyIndex.iterator();
                     while(policyItr.hasNext()){
                         long policykey = policyItr.next();
                         servicePolicy =servicePolicyHash.get(policykey);
                         HashMap childHash =(HashMap) servicePolicy.getAllClassHash();
                         Set<Long> childSet = childHash.keySet();
                         Iterator<Long> classItr = childSet.iterator();
                         while(classItr.hasNext()){
                             long classIndex = classItr.next();
                             ClassMap classmap =(ClassMap) childHash.get(classIndex);
                             if(classmap.hasChildpolicy()){
                                 ChildPolicy child = classmap.getChildPolicy();
                                 if(child != null){
                                     if(configIndex == child.getConfigIndex()){
                                         child.setPolicyName(policyName);
                                         updatePolicyName(policyName, child.getClassHash(), false);
                                     }
                                 }
                             }else{
                                 continue;
                             }
                         }
                     }
                 }
            }
        }catch(Exception er){
            System.out.println("Service Poliy get exception : "+er);
            // Any exception here also marks the whole collection failed.
            result = false;
        }

        // Notified once, after the response that completes the collection, unless an error
        // already reported failure.
        if(isLast && !errorNotified){
             qos.updateNotify(result);
        }
    }

    /**
     * Sets policyName on each class map in classHash. For a top-level policy (isParent true), each
     * class map's parent name is cleared to null. In both cases, the class maps of any child
     * policy get policyName as their parent name. Example: policy "P" with class map C, holding a
     * child policy with class map D, gives C.policyName "P", C.parentPolicyName null, and
     * D.parentPolicyName "P".
     */
    private void updatePolicyName(String policyName, Map classHash, boolean isParent){
        try{
            Set<Long> classSet = classHash.keySet();
            Iterator<Long> clasitr = classSet.iterator();
            while(clasitr.hasNext()){
                 long classkey = clasitr.next();
                 ClassMap classmap = (ClassMap)classHash.get(classkey);
                 classmap.setPolicyName(policyName);
                 if(isParent){
                      classmap.setParentPolicyName(null);
                 }
                 if(classmap.hasChildpolicy()){
                     Map childHash = classmap.getChildPolicy().getClassHash();
                     Iterator<Long> childItr = childHash.keySet().iterator();
                     while(childItr.hasNext()){
                         long key = childItr.next();
                         ClassMap childMap = (ClassMap)childHash.get(key);
                         childMap.setParentPolicyName(policyName);
                     }
                 }
            }
        }catch(Exception er){
            // An exception, such as a value that is not a ClassMap, stops the update of the
            // remaining class maps and is only printed.
            System.out.println("PolicyNameGet Error while updating policy parent name : "+er);
        }
    }
    
}
