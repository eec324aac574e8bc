/*
 * Keeps one collector that sorts every known network interface into one of two shared polling
 * threads, a one-minute and a ten-minute CloudFlowThread, according to the polling time of the
 * interface's AWS credential. The constructor loads the interface list from CloudFlowUtil, so the
 * queues are filled before run starts the threads. Interfaces added later through addToThreadQueue
 * go into the same thread objects, and a running thread sees them on its next cycle. run starts
 * nothing if NetFlow startup failed.
 */
package com.adventnet.netflow.cloudflow.vpc.collectors;

import com.adventnet.netflow.cloudflow.vpc.beans.AwsCredentialsBean;
import com.adventnet.netflow.cloudflow.vpc.beans.NWInterfaceBean;
import com.adventnet.netflow.cloudflow.vpc.utils.CloudFlowUtil;
import com.adventnet.netflow.flow.util.NetFlowUtil;

import java.util.ArrayList;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

public class CloudFlowCollector {

	private static CloudFlowUtil cfUtil = CloudFlowUtil.getInstance();
	private static final Logger CFLOGGER = Logger.getLogger("com.adventnet.netflow");
	private static CloudFlowCollector colIns=null;
	private static ArrayList<Integer> oneMinList = new ArrayList<Integer>();
	private static ArrayList<Integer> tenMinList = new ArrayList<Integer>();
	/**
	 * Both threads are built when the class loads and are shared by every caller; their periods
	 * are 60000 ms and 600000 ms.
	 */
	private static CloudFlowThread cflowTh = new CloudFlowThread(60000);
	private static CloudFlowThread cflowTh1 = new CloudFlowThread(600000);

	private CloudFlowCollector() {
		loadInterfaceList();
	}

	public static CloudFlowCollector getInstance(){
		if (colIns == null ) {
			synchronized(CloudFlowCollector.class){
				colIns = new CloudFlowCollector();
			}
		}
		return colIns;
	}

	public void run(){
		if(NetFlowUtil.isStartupFailed){
			CFLOGGER.log(Level.INFO,"NetFlow - CloudFlow Packet parsing suspended as error occurred while initializing IDGen for NetFlow");
			return;
		}

		Thread oneMinthread = new Thread(cflowTh);
		oneMinthread.setName("CloudFlow_OneMin_Thread");
		oneMinthread.start();
		Thread tenMinthread = new Thread(cflowTh1);
		tenMinthread.setName("CloudFlow_TenMin_Thread");
		tenMinthread.start();
	}

	/**
	 * A pollingTime of 1 selects the one-minute thread; any other value, such as 10, selects the
	 * ten-minute thread. The stored event time of 0 makes the thread start from its default
	 * window.
	 */
	public void addToThreadQueue(int interfaceID,int pollingTime){
		if(pollingTime == 1){
			oneMinList.add(interfaceID);
			cflowTh.setInterfaceId(interfaceID, 0);
		}
		else{
			tenMinList.add(interfaceID);
			cflowTh1.setInterfaceId(interfaceID, 0);
		}
	}

	public void loadInterfaceList(){		
		for (Map.Entry<Integer, NWInterfaceBean> entry : cfUtil.getInstance().getInterfaceList().entrySet()) {                    		
			NWInterfaceBean nwibean = entry.getValue();                    			
			// Each interface's credential id must be a key in the credential map, or get returns
			// null and the loop stops with an exception.
			int pollingTime = cfUtil.getInstance().getAwsCredLists().get(nwibean.getCredID()).getPollingTime();			
			addToThreadQueue(nwibean.getInterfaceID(),pollingTime);                    
		}						
	}

	/**
	 * Rebuilds the conversation arrays of both threads' packets so that they take the current
	 * NetFlowUtil top count.
	 */
	public void resetArrySize() {
		cflowTh.resetArrySize();
		cflowTh1.resetArrySize();
	}
}
