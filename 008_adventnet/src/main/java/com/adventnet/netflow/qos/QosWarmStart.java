/*
 * Warm-start routine that finds routers and interfaces still due for QoS polling and starts the
 * QoS poll schedulers for them. It queries the router and interface tables in one joined read and
 * groups interface IDs by router IP. It then waits for a bulk QoS fetch over those router IPs to
 * finish. Next it reads the poll interval and timeout from the properties table. Last, it passes
 * the same router-to-interfaces map to both poll controllers and schedules them.
 */
package com.adventnet.netflow.qos;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.Join;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.Table;
import com.adventnet.netflow.flow.util.NetFlowPersistenceRemote;
import com.adventnet.netflow.flow.util.NetFlowUtil;
import com.adventnet.netflow.flow.util.Router;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;
import java.util.logging.Logger;

public class QosWarmStart implements Runnable{
	
	private static Logger nfLogger = Logger.getLogger("com.adventnet.netflow");
	
	public QosWarmStart(){
	}
	/**
	 * Delegates to poll so the whole warm start can run on a separate thread.
	 */
	public void run(){
		poll();
	}
	public void poll(){
		String routerTable    = "NetFlow_Router";
		String interfaceTable = "NetFlow_Interface";
		boolean rowsAvailable = false;
		// Inner join of routers to their interfaces on ROUTER_ID, so a router with no matching
		// interface row is not read at all.
		SelectQuery query=new SelectQueryImpl(new Table(routerTable));
		// comparison 0 = equal, join type 2 = inner join
		query.addJoin(new Join(routerTable,    routerTable, 
							interfaceTable, interfaceTable,		                          	 
	    new Criteria(new Column(routerTable, "ROUTER_ID"),
	        	               new Column(interfaceTable, "ROUTER_ID"), 0),
					               	   2)); 	
		query.setCriteria( new Criteria( new Column(routerTable,"QOS_STATE") ,
										new Integer(0), 0 ));
	
        // Selects interfaces whose STATE and QOS_POLL_STATE are both 0.
        query.setCriteria((new Criteria(new Column(interfaceTable,"STATE"),new Integer(0),0)).and(new Column(interfaceTable,"QOS_POLL_STATE"),new Integer(0), 0));
		query.addSelectColumn( new Column(routerTable,"ROUTER_ID" ));
		query.addSelectColumn( new Column(routerTable,"ROUTER_IP" ));
		query.addSelectColumn( new Column(interfaceTable,"ROUTER_ID" ));
		query.addSelectColumn( new Column(interfaceTable,"INTERFACE_ID" ));
		query.addSelectColumn( new Column(interfaceTable,"QOS_POLL_STATE" ));
		try{
			DataObject queryDataObj = NetFlowPersistenceRemote.getPersistence().get(query);
			// The loop walks the router rows and filters the interface rows already held in the
			// same DataObject by router ID, so no further database reads happen here.
			Iterator iterator =	queryDataObj.getRows(routerTable);				
			Map<String, Set> pollDataHash =  new HashMap<String, Set>();
			Set<String>     routerIPs = new HashSet<String>() ;
			Row resultRow = null;									
			while(iterator.hasNext()){
				rowsAvailable = true ;
				// A fresh set per router; LinkedHashSet keeps the order the rows came in and drops
				// repeated interface IDs.
				Set<Integer> interfaceIDs = new LinkedHashSet<Integer>();
				Row row = (Row)iterator.next();	
				String routerIP  = (String)row.get("ROUTER_IP");
				Integer routerID = (Integer)row.get("ROUTER_ID");
				routerIPs.add(routerIP);
				Iterator ifaceItr = queryDataObj.getRows (interfaceTable,new Criteria(new 
				Column(interfaceTable,"ROUTER_ID") ,   routerID ,0));
				while(ifaceItr.hasNext()){
					row = (Row)ifaceItr.next();								
					Integer ifaceID=(Integer)row.get("INTERFACE_ID");
                    interfaceIDs.add(ifaceID);
				}
				// A router with no interfaces still goes into routerIPs for the bulk fetch but
				// gets no entry in the poll map.
				if(interfaceIDs.size() != 0){
					pollDataHash.put(routerIP,interfaceIDs);
				}
			}//while	
    // True once at least one router row was read, so the bulk fetch is skipped on an empty result.
    if(rowsAvailable){
      GetAllQosMgr getAllQosMgr = new GetAllQosMgr(routerIPs);
			getAllQosMgr.get();  
      // Busy-waits in 100 ms steps on the manager's completed field, so polling is scheduled only
      // after the fetch has finished.
      while(!getAllQosMgr.completed){
        try{
          Thread.sleep(100);
        }catch(Exception e){
               nfLogger.fine("QosWarmStart: Exception..");
               e.printStackTrace();
        }
      }//while
    }//if		
		// Only routers with at least one interface reach this block; an empty map leaves both
		// controllers unscheduled.
		if( pollDataHash.size() != 0){
			Set<String>   routerIPSet = pollDataHash.keySet() ;
			Iterator      itr = routerIPSet.iterator();
			Hashtable     routerHash = NetFlowUtil.getInstance().getRouterHash();
			String        key = null;
			Router        router = null ;
			QosRouter     qosRouter = null;
			Set<Integer>  interfaceIdSet = null;
			int           id = 0 ;
			boolean       dbUpdateFlag = false ;
			while(itr.hasNext()){
				key        = (String) itr.next() ;
				router     = (Router)routerHash.get(key) ;
				qosRouter  = QosUtil.getInstance().getQosRouter(router.id);			
			}//while		
			if(dbUpdateFlag)	{
				NetFlowPersistenceRemote.getPersistence().update(queryDataObj);
			}
      if(pollDataHash.size() != 0){
          String pollTable = new String("CBQos_Properties");
			    // Fallback values of 5 apply when CBQos_Properties has no rows.
			    int pollInterval = 5;
			    int  timeout = 5;
			    query=new SelectQueryImpl(new Table(pollTable));
	        query.addSelectColumn( new Column(pollTable,"PROP_ID" ));
	        query.addSelectColumn( new Column(pollTable,"POLL_INTERVAL" )); 
	        query.addSelectColumn( new Column(pollTable,"TIMEOUT" ));
	        queryDataObj = NetFlowPersistenceRemote.getPersistence().get(query); 
	        iterator = queryDataObj.getRows(pollTable);
          // Each row overwrites the previous values, so with several rows the last one read wins.
          while(iterator.hasNext()){
	          Row row = (Row)iterator.next();			
	          pollInterval = (Integer)row.get("POLL_INTERVAL");
	          timeout  = (Integer)row.get("TIMEOUT");
      	  }
			//Start the controller
			QosController pollCtrl = QosController.getInstance();
			pollCtrl.add(pollDataHash);
			pollCtrl.setPollInterval(pollInterval);
			pollCtrl.setTimeout(timeout);
			pollCtrl.schedule();
			MatchQosController matchPollCtrl = MatchQosController.getInstance();
			matchPollCtrl.add(pollDataHash);
			matchPollCtrl.setPollInterval(pollInterval);
			matchPollCtrl.setTimeout(timeout);
			matchPollCtrl.schedule();
			nfLogger.fine("QoSWarmStart polling starts...");
	   }
	  }//if
	}catch(Exception e){
     System.out.println("warm :Exception occured while start the polling during warm start");
     e.printStackTrace();
  }
	}// poll
}
