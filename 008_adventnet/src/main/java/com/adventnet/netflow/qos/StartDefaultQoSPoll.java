/*
 * Runnable that sets up default QoS polling for one router IP. It walks the policy interface-index
 * column over SNMP, maps the router ID to the indices returned, and marks the matching
 * NetFlow_Interface rows with QOS_POLL_STATE 0. It then fetches policies through QosStatusGet,
 * waits a minute, and hands the interface IDs to QosController and MatchQosController with
 * interval 5 and timeout 5. Polling starts only when the walk returns at least one index.
 */
package com.adventnet.netflow.qos;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.netflow.flow.util.NetFlowUtil;
import com.adventnet.netflow.flow.util.Router;
import com.adventnet.persistence.DataAccess;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.adventnet.snmp.beans.SnmpTarget;

import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

public class StartDefaultQoSPoll implements Runnable
{
   private String routerIP = "";
 
  public StartDefaultQoSPoll(String routerIP){
  this.routerIP = routerIP;
  }
 
 public void run()
 {
  Hashtable routerHash = NetFlowUtil.getInstance().getRouterHash();
  System.out.println("Router ip coming is :  "+routerIP); 
  // An IP missing from the router table gives a null Router; checkForCBQoS catches the resulting
  // exception and returns an empty table, so no polling starts.
  Hashtable routIntHash = checkForCBQoS((Router)routerHash.get(routerIP));
  System.out.println("routIntHash is : "+routIntHash);
  if((routIntHash != null) && (routIntHash.size() > 0))
  {
  Map<String, Set> pollMap = updateDB(routIntHash,routerIP);
  startCBQoSPoll(routerIP,pollMap);
  }
 }
  
 public Hashtable checkForCBQoS( Router router ) 
 {
   Hashtable routerHash = new Hashtable();
   ArrayList interfaceList = new ArrayList();
   try {
   String oid = ".1.3.6.1.4.1.9.9.166.1.1.1.1.4";

    SnmpTarget target = new SnmpTarget();
    target.setTargetHost( router.ipAddress );
    target.setTargetPort(router.snmpPort);
    target.setCommunity( router.community );
    target.setObjectID(oid);
    // Column 0 of each returned row is kept as a string; updateDB later parses it with
    // Integer.parseInt.
    String[][] indices  = target.snmpGetAllList();
    System.out.println("target error : "+target.getErrorString());
    System.out.println("indeices : "+indices);
    if(indices != null){
    for(int i=0; i<indices.length; i++){
     System.out.println("interfaceindex : "+indices[i][0]);
     interfaceList.add(indices[i][0]);
    }
    // Only added when the walk returned rows, so an empty table means nothing was found or the
    // walk failed.
    routerHash.put(router.id,interfaceList);
     
    }
    }catch(Exception ee)
    {
    ee.printStackTrace();
    }
  return routerHash;
 }

 public void startCBQoSPoll(String routerIP,Map<String, Set> pollMap)
 {
 
  try{
  Set <String> routerIPs = new HashSet<String>();
  QosStatusGet qosStatusGet = new QosStatusGet();
  routerIPs.add(routerIP);
  qosStatusGet.getPolicy(routerIPs);
  // Blocks this thread for 60 seconds between the policy fetch and scheduling; an interruption or
  // any exception skips scheduling both controllers.
  Thread.sleep(60000);
  QosController qosController = QosController.getInstance();
  qosController.add(pollMap);
  qosController.setPollInterval(5);
  qosController.setTimeout(5);
  qosController.schedule();
  MatchQosController matchPollCtrl = MatchQosController.getInstance();
  matchPollCtrl.add(pollMap);
  matchPollCtrl.setPollInterval(5);
  matchPollCtrl.setTimeout(5);
  matchPollCtrl.schedule();
  }
  catch(Exception ee){
  ee.printStackTrace();
  System.out.println("Could not start the automatic poller");
  }
 
 }
 
 
 
 public Map updateDB(Hashtable routIntHash,String routerIP)
 {
  Map pollMap = null;
  try{
   pollMap = new HashMap();
   Enumeration enu = routIntHash.keys();
   DataObject dobj = null;
   while(enu.hasMoreElements()){
   Set<Integer> interfaceIDs = new LinkedHashSet<Integer>();
   int routerID = ((Integer)enu.nextElement()).intValue();
   ArrayList interfaceList = (ArrayList)routIntHash.get(routerID);
   for(int i=0;i<interfaceList.size();i++){
   int interfaceIndex = Integer.parseInt((String)interfaceList.get(i));
   // Both criteria together select the row for this interface index on this router, for example
   // index 3 on router 7.
   Criteria cri = new Criteria(new Column("NetFlow_Interface", "INTERFACE_INDEX"),new Integer(interfaceIndex),0);
   Criteria cri1 = new Criteria(new Column("NetFlow_Interface", "ROUTER_ID"),new Integer(routerID),0);
   dobj = DataAccess.get("NetFlow_Interface",cri.and(cri1)); 
   Iterator rows =  dobj.getRows("NetFlow_Interface");
   // Only the first matching row is used; indices with no row are left out of interfaceIDs.
   if(rows.hasNext()){
   Row row = (Row)rows.next();
   int ifaceID = ((Integer)row.get("INTERFACE_ID")).intValue();
   interfaceIDs.add(ifaceID);
   row.set("QOS_POLL_STATE",new Integer(0));
   dobj.updateRow(row);
   // persist each interface's row, since dobj is replaced on the next lookup
   DataAccess.update(dobj);
   }
   }
   // A router with no matching rows adds no entry, and startCBQoSPoll then gets an empty map.
   if(interfaceIDs.size() != 0){ 
    pollMap.put(routerIP,interfaceIDs);
   }
   }
  }
  catch (Exception ee)
 {
  ee.printStackTrace();
 }
  // After an exception, the entries added before it are returned.
  return pollMap;
 }
 
}
