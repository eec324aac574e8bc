/*
 * Keeps one shared list of per-host poll entries and drives a repeating poll cycle over it on a
 * one-thread scheduler. schedule() queues run() once; each run applies queued interface removals,
 * hands a copy of the list to a new PollMgr with the current time, and re-queues itself after
 * pollInterval minutes. A run stops the cycle, leaving scheduleFlag false so schedule() can start
 * it again, when the list ends up empty. SnmpPoll reads the dataHash table through getInstance(),
 * so poll results from every host land in one table.
 */
package com.adventnet.netflow.nbar;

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
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Vector;
import java.util.logging.Logger;

public  class PollController implements Runnable {
 
    private static Logger nfLogger = Logger.getLogger("com.adventnet.netflow");
    /**
     * Shared result table handed out live by getDataHash(); SnmpPoll writes CollectedData into it
     * keyed by interface and application.
     */
    private Hashtable dataHash = new Hashtable();
    /**
     * True while a run is queued on the scheduler; it keeps schedule() from queueing a second
     * cycle alongside the first.
     */
    private boolean scheduleFlag = false; 
    private static PollController pollCtrl;
    private int timeout ;
    private Vector pollDataVec = new Vector();
    /**
     * Created and its scheduler started only once per class load; stop() halts all its tasks.
     */
    private static Scheduler  sch = Scheduler.createScheduler("NETFLOW_NBAR",1);
    /**
     * In minutes: run() multiplies it by 60000, so the default 5 re-queues the next cycle 300000
     * ms later.
     */
    private  int pollInterval = 5;
    private static boolean isAvailable = false;
    private boolean removeFlag = false; 
    /**
     * Host name to vector of interface ID strings waiting to be dropped; filled under the lock by
     * remove(String, Vector) and swapped out by run().
     */
    private Hashtable removeHt = new Hashtable();
    private long stime;
 
  
    private  PollController()
    {
       
    }

    /**
     * Creating the instance also starts the scheduler and sets isAvailable, so
     * isInstanceAvailable() turns true only after the first call.
     */
    public static PollController getInstance()
    {
        if (pollCtrl == null)
        {
            pollCtrl = new PollController();
	    sch.start();	
    	    isAvailable = true;
        }
        return pollCtrl;
    }
	
    public static boolean isInstanceAvailable()
    {		
        return isAvailable;
    }

    public Hashtable getDataHash()
    {
        return dataHash;	
    }


    public void setTimeout(int timeout){
        this.timeout = timeout ;
    }	
    public int  getTimeout(){ 
       return timeout ; 
    } 

    public void setPollInterval(int pollInterval){
        this.pollInterval = pollInterval;
    }	

    public void stop(){
        sch.stopAll();	
    }

    public int getPollInterval(){ 
       return this.pollInterval ; 
    } 

    /**
     * Replaces the whole poll list with the caller's vector rather than appending, so later edits
     * by the caller show up here.
     */
    public void add(Vector pollDataVec){
            this.pollDataVec = pollDataVec;	
   }

    /**
     * Empties the poll list, then reads NetFlow_Interface rows filtered on STATE and NBAR_STATE
     * against 0 and sets POLL_STATE to 2 on each row whose POLL_STATE was 0. The row and the whole
     * data object are written back on every loop pass, and any failure is printed and then
     * ignored.
     */
    public void remove(){
        try{ 
		pollDataVec.clear();
		String tableName = "NetFlow_Interface";
        	SelectQuery query = new SelectQueryImpl(new Table(tableName));
        	query.setCriteria(new Criteria(new Column(tableName, "STATE"), new Integer(0), 0).and(new Column(tableName, "NBAR_STATE"), new Integer(0), 0));
        	query.addSelectColumn(new Column(tableName, "INTERFACE_ID"));
        	query.addSelectColumn(new Column(tableName, "POLL_STATE"));
        	DataObject queryDataObj = NetFlowPersistenceRemote.getPersistence().get(query);
		Iterator iterator = queryDataObj.getRows(tableName);
		while (iterator.hasNext())
        	{
            		Row row = (Row) iterator.next();
			Integer psi = (Integer) (row.get("POLL_STATE"));
			if(psi.intValue() == 0) 
				 row.set("POLL_STATE",new Integer(2));
			queryDataObj.updateRow(row);
			NetFlowPersistenceRemote.getPersistence().update(queryDataObj);
        	}
	 } catch(Exception exception) {
		exception.printStackTrace();
	}

    }	
 
    public void remove(String hostName ,String rID){ }


    /**
     * Drops only the first entry for the host; the break matters because removal shifts later
     * entries left while size keeps the old count.
     */
    public void remove(String hostName){
        int i = 0, size = pollDataVec.size();
        for(i = 0;i < size ; i++) {
            if(((PollData) pollDataVec.get(i)).getHostName().equals(hostName)){
                pollDataVec.remove(i);
                break;
            }
        }
    }

    /**
     * Only queues the removal; the entries change on the next run(), so a poll cycle already
     * handed to PollMgr is not disturbed.
     */
    public synchronized void remove(String hostName,Vector vec){
        removeFlag = true ;
        removeHt.put(hostName,vec);
    }

    public void schedule()
    {
        if(!scheduleFlag){
            sch.scheduleTask(this ,System.currentTimeMillis()+ 100);
	    scheduleFlag = true;
        }
    }

    /**
     * Scheduler entry point; without pending removals it goes straight to the empty check and the
     * launch of a new PollMgr.
     */
    public void run(){
        PollData pollDat;
        PollMgr pollMgr ;
	nfLogger.fine("Control : Calling schedule task .." + System.currentTimeMillis());
	if(removeFlag){
		Hashtable pendingHt;
		// Swapping in a fresh table under the lock lets remove(String, Vector) keep queueing while
		// this run works on the taken snapshot.
		synchronized(this){
			removeFlag = false ;
			pendingHt = removeHt;
			removeHt = new Hashtable();
		}
		Vector pollList = (Vector)pollDataVec.clone();
		int size = pollList.size() ;
		int deleted = 0 ; boolean allDeleted = true;
		Vector deleteVec = new Vector();
		for(int i = 0; i < size ; i++){
		    pollDat = (PollData)pollList.get(i);
		    String host = pollDat.getHostName();
		    Vector vec = (Vector)pendingHt.get(host);
		    if(vec != null){
	                // PollData.remove returns true only when the host has no interfaces left, so
	                // only such hosts are counted and listed.
	                allDeleted = pollDat.remove(vec);
                        if(allDeleted){
				deleted++;
				deleteVec.add(host);
			}
		    }
                } 
 
		// Every host emptied, or an empty list where 0 equals 0, ends the cycle without
		// re-queueing.
		if(size == deleted){
		    nfLogger.fine("Control : All polled objects removed:Polling stopped.:");
	    	    scheduleFlag = false ;
		    return ;
		}
		else if(deleted != 0){ 
			/* If one of the device is completely removed */
    			Enumeration e = deleteVec.elements() ;	
			String  str = null; 
			// Hosts that still have interfaces stay in the list with their reduced interface
			// table.
			while(e.hasMoreElements()){
		  		str = (String)e.nextElement();
				remove(str);
			}
		}
	}
	
	if(pollDataVec.size() == 0) { 
		nfLogger.fine("Control : Polling stopped.:");
		scheduleFlag = false ;
		return ;
	}
		
        // PollMgr gets a copy of the list, so hosts removed later do not change a cycle already
        // running.
        pollMgr = new PollMgr((Vector)pollDataVec.clone(),System.currentTimeMillis());
        pollMgr.setTimeout(timeout);
        pollMgr.start();
        // Re-queued after launch, so the next cycle starts pollInterval minutes after this one
        // began, whether or not it has finished.
        sch.scheduleTask(this ,System.currentTimeMillis()+ pollInterval * 1000 * 60);
	nfLogger.fine("Control :Total no of polled objects:"+pollDataVec.size());
	nfLogger.fine("Control : Poll interval is :"+pollInterval);
        nfLogger.fine("Control : Snmp Time out is :"+timeout);
    }
}
