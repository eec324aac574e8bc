/*
 * Starts policy fetches for routers through GetAllQosMgr and measures how long they take. poll()
 * queries routers joined with their interfaces, filtered on interface STATE against 0, and passes
 * the router IPs it finds to getPolicy. getPolicy starts the fetch and waits one five-second pause
 * if the fetch has not yet completed. getOnDemandPolicy instead waits in one-second steps until
 * the fetch completes. It then stores the elapsed time for the router ID in a static map and, when
 * the fetch result is 0, rates that time as a performance status.
 */
package com.adventnet.netflow.qos;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.Join;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.Table;
import com.adventnet.netflow.flow.util.NetFlowPersistenceRemote;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;
import java.util.logging.Logger;

/**
 * To fetch the QoS policies of the routers through GetAllQosMgr
 * and to record how long the fetch took.
 *
 */

public class QosStatusGet {
    private static Logger nfLogger = Logger.getLogger("com.adventnet.netflow");	
    /**
     * Static map from router ID to elapsed text such as "2 Minutes:5 Seconds", filled by
     * getOnDemandPolicy and read by getElapsedTime.
     */
    private static HashMap timeVsrouteID = new HashMap();
    /**
     * Number of one-second waits made by getOnDemandPolicy; only the constructor resets it, so it
     * adds up over calls on the same instance.
     */
    private int maxloopRotation = 0;
    /**QosStatus Constructor to sets default value for maxloopRotation
     *
     */
    public QosStatusGet() {
        maxloopRotation = 0;
    }

    /**
     * poll() collects the IPs of routers having interfaces in state 0
     * and fetches their policies
     *
     */
    public void poll() {
        nfLogger.fine("QosStatus: poll..");
        String routerTable = "NetFlow_Router";
        String interfaceTable = "NetFlow_Interface";
        // Becomes true only if the query returned at least one row, so getPolicy is not called
        // with an empty set.
        boolean rowsAvailable = false;
        SelectQuery selectQuery = new SelectQueryImpl(new Table(routerTable));
        selectQuery.addJoin(new Join(routerTable, routerTable, interfaceTable, interfaceTable, new Criteria(new Column(routerTable, "ROUTER_ID"), new Column(interfaceTable, "ROUTER_ID"), 0), 2));
        selectQuery.setCriteria(new Criteria(new Column(interfaceTable, "STATE"), new Integer(0), 0));
        selectQuery.addSelectColumn(new Column(routerTable, "ROUTER_ID"));
        selectQuery.addSelectColumn(new Column(routerTable, "ROUTER_IP"));
        try {
            DataObject queryDataObj = NetFlowPersistenceRemote.getPersistence().get(selectQuery);
            Iterator iterator = queryDataObj.getRows(routerTable);
            // A set keeps each router IP only once, even when it appears in several rows.
            Set<String> routerIPs = new HashSet<String>();
            Row resultRow = null;
            while (iterator.hasNext()) {
                rowsAvailable = true;
                Row row = (Row) iterator.next();
                String routerIP = (String) row.get("ROUTER_IP");
                routerIPs.add(routerIP);
            }
            if (rowsAvailable) {
                //Get all the policies from the routers
                getPolicy(routerIPs);
            }
        }
        catch (Exception e) {
            System.out.println("Exception while getting qosStatus");
            e.printStackTrace();
        }
    }

    /**
     * To fetch the policies of the routers sent by poll() and
     * wait once if the fetch is not yet completed
     */
    public void getPolicy(Set<String> routerIPs) throws InterruptedException {
        GetAllQosMgr getAllQosMgr = new GetAllQosMgr(routerIPs);
        getAllQosMgr.get();
        nfLogger.fine("Thread sleep ends : Check for printout : >>>GetAllQosMgr :All router's status got.<<<< If the print out not comes means it indicates that we cannot fetch all the routers policy ....So at that case we need to increase thread sleep. ");
        // Waits at most one five-second pause and then returns whether or not the fetch has
        // completed.
        if( ! getAllQosMgr.completed){
          try{
            Thread.sleep(5000);
            nfLogger.fine("QosStatusGet Sleeping ..");
        }catch(Exception e){
            nfLogger.fine("Exception in thread sleep ..");
        }
      }
    }
    /**
     * To fetch the policies of the given routers on demand &
     * to calculate the time taken by the routers to get their class map
     * & policy group
     */
    public ServicePolicyGet getOnDemandPolicy(Set<String> routerIPs,String routID) throws InterruptedException {
        GetAllQosMgr getAllQosMgr = new GetAllQosMgr(routerIPs);
        ServicePolicyGet policyget = getAllQosMgr.getForOnDemand();
        long pollstartTime = System.currentTimeMillis();
        // No upper limit; the loop ends only when completed becomes true, or when an interruption
        // is thrown on to the caller.
        while( ! getAllQosMgr.completed){
             maxloopRotation++;
          try{
            Thread.sleep(1000);
            nfLogger.fine("QosStatusGet for Ondemand Sleeping .. for time "+maxloopRotation+" Secs");
        }catch(Exception e){
            nfLogger.fine("QosStatusGet for Ondemand Exception ..");
            if (e instanceof InterruptedException) throw (InterruptedException) e;
        }
      }
        nfLogger.fine("-------------------------------------------QosStatusGet for Ondemand Finished----------------------------------------------------------");
        int result = policyget.getresult();
        long elapsed = System.currentTimeMillis() - pollstartTime;
        // Minutes are taken modulo 60, so 3,725,000 ms gives "2 Minutes:5 Seconds".
        int seconds = (int) (elapsed / 1000) % 60;
        int minutes = (int) ((elapsed / (1000 * 60)) % 60);
        String timeStr = minutes+" Minutes:"+seconds+" Seconds";
        timeVsrouteID.put(routID,timeStr);
        // Same thresholds as QosPollMgr: over 30 minutes very slow, over 5 minutes slow, over 10
        // seconds normal, otherwise fast.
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
        // The status is stored only when the result is 0; a routID that is not numeric throws
        // NumberFormatException here, before the status is stored, although the elapsed text has
        // already been recorded.
        if(result == 0){
            Integer.parseInt(routID);
            CBQOSOnDemand.setLatestQosStatusOfPerformance(routID,status);
            
        }
        
        nfLogger.fine("maxLoopChecker "+maxloopRotation);
        return policyget;
    }
    /**
     * Returns null for a router that has had no on-demand fetch.
     */
    public static String getElapsedTime(String rID){
        return (String)timeVsrouteID.get(rID);
    }
    public int getElapsedSecs(){
        return maxloopRotation;
    }
    
}
