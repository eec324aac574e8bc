/*
 * Polls QoS data on a fixed cycle for a set of hosts and their interfaces, held in one shared
 * instance whose scheduler starts on first use. Callers put in the host map with add and call
 * schedule, which queues run once. Each run first applies queued interface removals. If no hosts
 * are left, it stops. Otherwise it starts a QosPollMgr on a copy of the map and queues itself
 * again after pollInterval minutes.
 */
package com.adventnet.netflow.qos;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.Table;
import com.adventnet.netflow.flow.util.NetFlowPersistenceRemote;
import com.adventnet.netflow.nbar.scheduler.Scheduler;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;

import java.util.Enumeration;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.Vector;
import java.util.logging.Logger;

public class QosController implements Runnable{

	private static Logger nfLogger = Logger.getLogger("com.adventnet.netflow");
	private Map<Long, QosData> inDataHash = new HashMap<Long, QosData>();
	private Map<Long, QosData> outDataHash = new HashMap<Long, QosData>();
	private boolean scheduleFlag = false;
	private static QosController qosCtrl = null;
	private int timeout;
	/**
	 * Host name mapped to the set of Integer interface ids polled on that host.
	 */
	private Map<String, Set> pollDataHash = new HashMap<String, Set>();
	/**
	 * Host name mapped to interface ids, as strings, that wait for removal at the start of the
	 * next run.
	 */
	private HashMap<String, Vector> removeHt = new HashMap<String, Vector>();
	private static Scheduler sch = Scheduler.createScheduler("NETFLOW_QOS", 1);
	private int pollInterval = 5;
	private static boolean isAvailable = false;
	private boolean removeFlag = false;
	private long stime;
	
	private QosController(){
	}
	
	/**
	 * The first call also starts the scheduler and sets isAvailable, so isInstanceAvailable stays
	 * false until this has run once.
	 */
	public static QosController getInstance(){
		if(qosCtrl == null){
			qosCtrl = new QosController();
			sch.start();
			isAvailable = true;
		}//end of if
		return qosCtrl;
	}//end of getInstance
	
	public static boolean isInstanceAvailable(){
		return isAvailable;
	}//end of isInstanceAvailable()
	
	public Map getInDataHash(){
		return inDataHash;
	}//end of getInDataHash
	
	public Map getOutDataHash(){
		return outDataHash;
	}//end of getOutDataHash
	
	public void setTimeout(int timeout){
		this.timeout = timeout;
	}//end of setTimeout
	
	public int getTimeout(){
		return timeout;
	}//end of getTimeout()
	
	public void setPollInterval(int pollInterval){
		this.pollInterval = pollInterval;
	}//end of setPollInterval
	
	/**
	 * Replaces the whole map rather than merging hosts into it.
	 */
	public void add(Map<String, Set> pollDataHash){
		this.pollDataHash = pollDataHash;
	}//end of add
	
	public void stop(){
		Scheduler sch = QosController.sch;
		Scheduler.stopAll();
	}//end of stop
	
	public int getPollInterval(){
		return pollInterval;
	}//end of getPollInterval()
	
	public synchronized void remove(String hostName){
		pollDataHash.remove(hostName);
	}//end of remove
	
	/**
	 * The removal is only recorded here; run applies it under the same lock before its next poll.
	 */
	public synchronized void remove(String hostName, Vector vec){
		removeFlag = true;
		removeHt.put(hostName, vec);
	}//end of remove
	
	/**
	 * Empties the poll map, then for active interfaces (STATE 0) writes QOS_POLL_STATE 2 where it
	 * was 0 and leaves other values as they are.
	 */
	public void remove(){
		try{
			synchronized(this){
				pollDataHash.clear();
			}
			String tableName = "NetFlow_Interface";
	    	SelectQuery s =  new SelectQueryImpl (new Table (tableName));
	    	s.setCriteria(new Criteria(new Column(tableName , "STATE") , new Integer(0) , 0));
			s.addSelectColumn(new Column(tableName , "INTERFACE_ID"));
			s.addSelectColumn(new Column(tableName, "QOS_POLL_STATE"));
			DataObject queryDataObj = NetFlowPersistenceRemote.getPersistence().get(s);
			Iterator iterator = queryDataObj.getRows(tableName);
			while(iterator.hasNext()){
				Row row = (Row)iterator.next();
				if(((Integer) row.get("QOS_POLL_STATE")).intValue() == 0){
					row.set("QOS_POLL_STATE", new Integer(2));
				}//end of if
				queryDataObj.updateRow(row);
				NetFlowPersistenceRemote.getPersistence().update(queryDataObj);
			}//end of while
		}catch(Exception ee){
			ee.printStackTrace();
		}//end of catch
	}//end of remove
	
	/**
	 * The flag stops a second call from queuing another task while the cycle runs. Only a run that
	 * finds the map empty clears it.
	 */
	public synchronized void schedule(){
		if(!scheduleFlag){
			sch.scheduleTask(this, System.currentTimeMillis() + (100));
			scheduleFlag = true;
		}//end of if
	}//end of schedule
	
	public synchronized void run(){
		if(removeFlag){
			Set<String> set = pollDataHash.keySet();
			Iterator<String> itr = set.iterator();
			while(itr.hasNext()){
				String ip = itr.next();
				Vector vec = removeHt.get(ip);
				if(vec != null){
					Set<Integer> interfaceIDs = pollDataHash.get(ip);
					Enumeration e = vec.elements();
					while(e.hasMoreElements()){
						String interfaceID = (String) e.nextElement();
						// Ids are parsed to Integer to match the set's elements, so "12" removes
						// 12.
						interfaceIDs.remove(Integer.valueOf(interfaceID));
					}//end of while
					if(interfaceIDs.size() == 0){
						// A host whose last interface is removed leaves the map, which can end
						// polling below.
						itr.remove();
					}//end of inner if
				}//end of if
			}//end of while
		}//end of if
		removeFlag = false;
		removeHt = new HashMap<String, Vector>();
	
		if(pollDataHash.size() == 0){
			nfLogger.fine(" QosController :  Polling stopped from UI:");
			scheduleFlag = false;
		    return;
		}//end of if
		// HashMap.clone is shallow: hosts added or removed later don't change this poll, but the
		// interface sets are shared objects.
		QosPollMgr qosPollMgr = new QosPollMgr((HashMap) ((HashMap)pollDataHash).clone(), System.currentTimeMillis());
		qosPollMgr.setTimeout(timeout);
		qosPollMgr.start();	
		// Minutes to milliseconds; the default of 5 gives a run 300000 ms later.
		sch.scheduleTask(this, System.currentTimeMillis() + (pollInterval * 1000 * 60));
		nfLogger.fine("QosController :Total no of polled objects:"+pollDataHash.size());
		nfLogger.fine("QosController : Poll interval is :" + pollInterval);
		nfLogger.fine("QosController : Snmp Time out is :" + timeout);	
	}// end of run()
}//end of QosController
