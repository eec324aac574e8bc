/*
 * Bulk-walks the policy direction and interface index columns and builds a ServicePolicy for each
 * policy index whose interface is in managed state. Interface indices are turned into interface
 * IDs through router.ifHash, and an unknown index is first added to the database. Policies are
 * stored by policy index and also grouped by interface ID. Once the last response is processed, or
 * on error, the object hands itself to GetAllQos.updateService, which can then read getServiceHash
 * and getIDToPolicyHash.
 */
package com.adventnet.netflow.qos;

import com.adventnet.netflow.flow.util.NetFlowUtil;
import com.adventnet.netflow.flow.util.Router;
import com.adventnet.netflow.utils.Snmpv3Credential;
import com.adventnet.snmp.snmp2.SnmpVarBind;

import java.util.Enumeration;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;
import java.util.StringTokenizer;
import java.util.Vector;
import java.util.logging.Logger;

public class ServicePolicyGet extends BulkGet
{
 private static Logger nfLogger = Logger.getLogger("com.adventnet.netflow");
 private static String servicePolicy[] = {".1.3.6.1.4.1.9.9.166.1.1.1.1.3", //Policy direction
                                          ".1.3.6.1.4.1.9.9.166.1.1.1.1.4"}; //Policy interface index
 private Map<Long, ServicePolicy> servicePolicyHash;
 private GetAllQos qos;
 /**
  * Holds the same table object as router.ifHash, so entries that addToDB puts into router.ifHash
  * are visible here without reloading.
  */
 private Hashtable indexToID;
 /**
  * Interface ID to its policy indices; LinkedHashSet keeps first-seen order and drops repeats.
  */
 private Map<Integer, Set> idToPolicyHash;
 private NetFlowUtil nUtil = NetFlowUtil.getInstance();
 private Router router;
 
 public ServicePolicyGet(Router router)
 {
  super(router,servicePolicy);
  this.router = router;
  servicePolicyHash = new HashMap<Long, ServicePolicy>();
  idToPolicyHash = new HashMap<Integer, Set>();
  indexToID = router.ifHash;
 }
 
 public ServicePolicyGet(Router router, String community, int port)
 {
  super(router, servicePolicy, community, port);
  this.router = router;
  servicePolicyHash = new HashMap<Long, ServicePolicy>();
  idToPolicyHash = new HashMap<Integer, Set>();
  indexToID = router.ifHash;
 }
 
 public ServicePolicyGet(Router router, String community, int port, Snmpv3Credential v3Credential)
 {
  super(router, servicePolicy, community, port, v3Credential);
  this.router = router;
  servicePolicyHash = new HashMap<Long, ServicePolicy>();
  idToPolicyHash = new HashMap<Integer, Set>();
  indexToID = router.ifHash;
 }
 
 public void setUpdateInstance(GetAllQos qos)
 {
  this.qos = qos;
 }
 
 public Map getServiceHash()
 {
  return servicePolicyHash;
 }
 
 public Map getIDToPolicyHash()
 {
   return idToPolicyHash;
 }
  /**
    * This method processes any error that occurs during polling.
    */
 protected void processError()
 {
  nfLogger.fine("ServicePolicyGet :Inside Service Policy Process error..."+router.ipAddress);  
  // The failure path also calls updateService, so the caller goes on with whatever the maps hold,
  // possibly nothing.
  setStatusOfPoll("Policy unknown.Give correct community & click check status");
  qos.updateService(this);
 }
 
 /**
  * Process the data received from the target.
  * @param dataVector The dataVector containing the received values
  */
 protected void processData(Vector dataVector)
 {
  nfLogger.fine("ServicePolicyGet : Inside Service Policy Process data..."+router.ipAddress);
  nfLogger.fine("ServicePolicyGet : Index to ID:"+indexToID);
  SnmpVarBind varbind=null;
  String oidString=null;
  StringTokenizer stoken = null;
  StringBuffer tempStringBuffer = null;
  int len=0,i=0;
  for( Enumeration e = dataVector.elements() ; e.hasMoreElements() ;) 
  {
   
   varbind = (SnmpVarBind)e.nextElement();
   oidString=varbind.getObjectID().toString();

   stoken = new StringTokenizer(oidString,".");
   len=stoken.countTokens();
   for(i=0;i<len-1;i++){
   stoken.nextElement();
   }
   // Policy index is the last OID component, found as in the other getters: skip every token but
   // the final one.
   long policyIndex = Long.parseLong((String)stoken.nextElement());
   nfLogger.fine("ServicePolicyGet: policy index:"+policyIndex);
   int policyDirection = ((Integer)varbind.getVariable().toValue()).intValue();
   nfLogger.fine("ServicePolicyGet : Direction :"+policyDirection);
   // Assumes the responses alternate direction, interface index, for each policy; the second value
   // is taken without checking its OID.
   varbind = (SnmpVarBind)e.nextElement();
   int interfaceIndex = ((Integer)varbind.getVariable().toValue()).intValue();
   nfLogger.fine("ServicePolicyGet : ifindex:"+interfaceIndex);
   // An unknown interface index gets a database row and an ifHash entry first, so the lookup below
   // finds an ID; for example index 5 missing from ifHash is added, then its new ID is read back.
   if(!indexToID.containsKey(interfaceIndex))
    addToDB(interfaceIndex);
   nfLogger.fine("ServicePolicyGet :interfaceIndex"+interfaceIndex);
   int interfaceID = ((Integer)indexToID.get(interfaceIndex)).intValue();
   // Policies on interfaces that are not managed are skipped entirely: no ServicePolicy, no
   // idToPolicyHash entry and no QosPolicyMemory registration.
   if(nUtil.getInterfaceState(Integer.valueOf(interfaceID)) == NetFlowUtil.INTERFACE_MANAGED)
   {
   ServicePolicy sPolicy = new ServicePolicy(policyIndex, policyDirection, interfaceIndex);
   sPolicy.setInterfaceID(interfaceID);
   Set<Long> policyIndices = idToPolicyHash.get(interfaceID);
   if(policyIndices == null)
   {
    policyIndices = new LinkedHashSet<Long>();
    policyIndices.add(policyIndex);
    idToPolicyHash.put(interfaceID, policyIndices);
   }
   else
   {
    policyIndices.add(policyIndex);
   }
   // A repeated policy index replaces the earlier ServicePolicy.
   servicePolicyHash.put(policyIndex, sPolicy);
   QosPolicyMemory.getInstance().addInterface(router.id, interfaceID);
   }
  }//for loop
  if(isLast)
  {
   qos.updateService(this);
  }
 }
 private void addToDB(int interfaceIndex)
 {
   int interfaceId = 0;
    // Passes the current time plus 1000 ms to addIfToDB; the ID it returns is stored under the
    // interface index in router.ifHash.
    long time = System.currentTimeMillis()+1000;
	nfLogger.info("in addToDB");
	
	interfaceId = NetFlowUtil.getInstance().addIfToDB(router,interfaceIndex,null,time);
	router.ifHash.put(interfaceIndex,interfaceId);
    
 }//addtoDB
 
}
