package com.adventnet.netflow.qos;

import java.util.HashMap;
import java.util.Map;

/**
 * Eager singleton that maps router ID to QosRouter.
 */
public class QosUtil {
	private Map<Integer, QosRouter> qosRoutHash = new HashMap<Integer, QosRouter>();
	private static QosUtil qosUtil = new QosUtil();
	private static boolean isInstanceAvailable = false;
	
	private QosUtil(){
	}//end of QosUtil Constructor
	
	public static QosUtil getInstance(){
		// The instance exists from class load. This flag only records that getInstance was called.
		isInstanceAvailable = true;
		return qosUtil;
	}//end of getInstance
	
	/**
	 * A second add for the same ID replaces the first.
	 */
	public void addQosRouter(int routerID, QosRouter qosRouter){
		qosRoutHash.put(Integer.valueOf(routerID), qosRouter);
	}//end of addQosRouter
	
	/**
	 * Drops the router's policies after a failed collection.
	 */
	public void removeQosRouter(int routerID){
		qosRoutHash.remove(Integer.valueOf(routerID));
	}//end of removeQosRouter
	
	public QosRouter getQosRouter(int routerID){
		return qosRoutHash.get(Integer.valueOf(routerID));
	}//end of getQosRouter
	
	public Map getRouterHash(){
		return qosRoutHash;
	}//end of getRouterHash
}//end of QosUtil
