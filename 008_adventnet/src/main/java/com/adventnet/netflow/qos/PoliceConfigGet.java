/*
 * Fetches police configuration over SNMP: rate, burst size, extended burst size, and conform,
 * exceed and violate actions. It copies these into the PoliceMap of every class map whose police
 * object index is listed for that config index. The caller supplies the
 * config-index-to-police-index map, and must set the service policy map and GetAllQos instance
 * before collect(). processData then runs once per response. GetAllQos gets updateNotify after the
 * final response and on every error.
 */
package com.adventnet.netflow.qos;

import com.adventnet.netflow.flow.util.Router;
import com.adventnet.snmp.snmp2.SnmpVarBind;

import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.StringTokenizer;
import java.util.Vector;
import java.util.logging.Logger;

/**
  *   Walk to get Police Statement configuration to match based on 
  *   OID Index collected.
  *       
  */
public class PoliceConfigGet extends MultiVarBindGet  {

    private static Logger nfLogger = Logger.getLogger("com.adventnet.netflow");
    /**
     * Six column OID prefixes, each ending in a dot for an appended config index; processData
     * reads the values in exactly this order.
     */
    public static String [] policeCfgOID = {".1.3.6.1.4.1.9.9.166.1.12.1.1.1.",".1.3.6.1.4.1.9.9.166.1.12.1.1.2.",
                                            ".1.3.6.1.4.1.9.9.166.1.12.1.1.3.",".1.3.6.1.4.1.9.9.166.1.12.1.1.4.",
                                            ".1.3.6.1.4.1.9.9.166.1.12.1.1.6.",".1.3.6.1.4.1.9.9.166.1.12.1.1.8."};
    /**
     * Maps a config index to the Long police object indices that use that configuration.
     */
    private Map<Long, ArrayList> configToPolice;
    private GetAllQos qos; 
    private boolean result = true;
    private Map<Long, ServicePolicy> servicePolicyHash;

    public PoliceConfigGet(Router router, String oid[], Map<Long, ArrayList> configToPolice) {
        super(router,oid);
        this.configToPolice = configToPolice;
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
       nfLogger.fine("QueueCfgGet :Inside error.Removing QoSRouter object.." +  router.ipAddress);
       // Every failed response calls updateNotify(false); there is no once-only guard here.
       result = false;
       QosUtil.getInstance().removeQosRouter(router.id);
       qos.updateNotify(false);
   }

   /**
    * Collects the Police statement configuration based the policy index
    * and Police map index
    *
    */

    protected void processData( Vector dataVector )
    {
        nfLogger.fine("Inside PoliceCfgGet Processdata ..police cfg processDAta vec. content : " +dataVector+" fr router : "+router.ipAddress);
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
                 // The config index is the last OID component, taken from the first varbind of
                 // each group.
                 len = stoken.countTokens();
                 for(i=0;i<len-1;i++){
                     stoken.nextElement();
                 }
                 long configIndex = Long.parseLong((String) stoken.nextElement());
                 nfLogger.fine("PoliceCfgGet : config Index "+configIndex);
                 // Each pass consumes six varbinds, so a response must hold whole groups of six in
                 // policeCfgOID order. MultiVarBindGet's batches of six fit this when each config
                 // index's six OIDs are consecutive in the OID array. A null rate stops the loop
                 // and marks the collection failed.
                 Long configRate = (Long)varbind.getVariable().toValue();
                 if(configRate == null){
                     result = false;
                     break;
                 }
                 long cfgRate = configRate.longValue();
                 varbind = (SnmpVarBind)e.nextElement();
                 long burstSize =((Long) varbind.getVariable().toValue()).longValue();
                 varbind = (SnmpVarBind)e.nextElement();
                 long extBurstSize =((Long) varbind.getVariable().toValue()).longValue();
                 varbind = (SnmpVarBind)e.nextElement();
                 int conformAction =((Integer) varbind.getVariable().toValue()).intValue();
                 varbind = (SnmpVarBind)e.nextElement();
                 int exceedAction =((Integer) varbind.getVariable().toValue()).intValue();
                 varbind = (SnmpVarBind)e.nextElement();
                 int violateAction =((Integer) varbind.getVariable().toValue()).intValue();


                 // Each police object index is compared with the police map of every class map in
                 // every service policy. There is no early exit, so all matching police maps are
                 // updated.
                 ArrayList<Long> list = configToPolice.get(configIndex);
                 nfLogger.fine(" Config to police:"+list);
                 Iterator<Long> itr = list.iterator();
                 while(itr.hasNext()){
                     Long policeObjectIndex = itr.next();
                     Set<Long> policyIndex = servicePolicyHash.keySet();
                     Iterator<Long> policyItr = policyIndex.iterator();
                     while(policyItr.hasNext()){
                         long policykey = policyItr.next();
                         ServicePolicy servicePolicy =servicePolicyHash.get(policykey);
                         Map<Long, ClassMap>classMapHash = servicePolicy.getAllClassHash();
                         Set<Long> classIndex = classMapHash.keySet();
                         Iterator<Long> classItr = classIndex.iterator();
                         while(classItr.hasNext()){
                             long classKey = classItr.next();
                             ClassMap classmap =classMapHash.get(classKey);
                             PoliceMap policeMap = classmap.getPoliceMap();
                             // Class maps without a police statement are skipped.
                             if(policeMap == null){
                                 continue;
                             }
                             if(policeObjectIndex.longValue() ==policeMap.getObjectIndex()){
                                  policeMap.setCfgRate(cfgRate);
                                  policeMap.setBurstSize(burstSize);
                                  policeMap.setExtBurstSize(extBurstSize);
                                  policeMap.setConformAction(conformAction);
                                  policeMap.setExceedAction(exceedAction);
                                  policeMap.setViolateAction(violateAction);
                             }
                         }
                     }
                 }
            }
        }catch(Exception er){
            // A malformed group, such as a wrong value type or fewer than six varbinds, ends
            // processing of this response through the exception; result is not changed.
            System.out.println("police cfg get exception : "+er);
        }

        // Sent on the final response with the current result, whether or not processError has
        // already notified.
        if(isLast){
            nfLogger.fine("police Cfg get : Update Notify from classMap");
             qos.updateNotify(result);
        }
    }
}
