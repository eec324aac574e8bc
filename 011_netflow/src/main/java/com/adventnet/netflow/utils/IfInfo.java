package com.adventnet.netflow.utils;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.Table;
import com.adventnet.netflow.flow.collector.NbaServiceUtil;
import com.adventnet.netflow.flow.collector.VWServiceUtil;
import com.adventnet.netflow.flow.util.NFAProperties;
import com.adventnet.netflow.flow.util.NetFlowPersistenceRemote;
import com.adventnet.netflow.flow.util.NetFlowUtil;
import com.adventnet.nfaee.util.NFAEEThreadLocal;
import com.adventnet.persistence.DataObject;
import com.me.opmanager.server.license.LicenseFrameWorkAPI;

import java.util.HashMap;
import java.util.logging.Logger;

/**
 * API to provide various information on the available number of interfaces/ports
 * based on the license file
 * 
 */
public class IfInfo { 
	private static volatile IfInfo info = null;
	private static Logger nfLogger = Logger.getLogger("com.adventnet.netflow");
	private int currentIFCount = 0;
	public static final int NFA_NCM = 2;
	public static final int NFA = 99;

	private IfInfo() {
	}

	/**
	 * The unlocked check skips synchronization once the instance exists. The second check inside
	 * the lock keeps two threads from both constructing it.
	 */
	public static IfInfo getIfInfoInstance() {
		if (info != null) {
			return info;
		}

		synchronized (IfInfo.class) {
			if (info == null) {
				info = new IfInfo();
			}
		}
		return info;
	}

	/**
	 * To check with valid NFA license
	 * @param chkNFAUtil -- true -- updates license related info in DB/File
	 *                 false -- does not update license info
	 * @return true if valid
	 */
	public boolean checkLicense(boolean chkNFAUtil) {
		// These calls may stop HighPerf or the NBA engine before productType is reset.
		setHighPerf(chkNFAUtil);
		verifyNBAAddon(chkNFAUtil);

		// productType is reset on every call. Only user type F or T may override it from the
		// ProductType property, and a value that fails to parse falls back to NFA. The method
		// always returns true.
		productType = NFA;
		if ("F".equalsIgnoreCase(LicenseFrameWorkAPI.getInstance().getUserType()) || 
				"T".equalsIgnoreCase(LicenseFrameWorkAPI.getInstance().getUserType())) {
			String prType = NFAProperties.getInstance().getProperty("ProductType");

			if (prType != null) {
				try {
					productType = Integer.parseInt(prType);
				}catch(Exception e){
					e.printStackTrace();
					productType = NFA;
				}
			}
		}
		return true;
	}

	/*
	 * 2. NFA+NCM Combo
	 * 99. NFA Only
	 */
	private int productType = NFA; 

	public int getProductType(){
		return productType;
	}

	/**
	 * To check with valid NFA license
	 * @return true if valid
	 */
	public boolean allowInterface() {
		return LicenseFrameWorkAPI.getInstance().isAllowed(10);
	}

	/**
	 * To get number of combined Wlc,ap mac address count from DB
	 * @return -- count of active AP MAC entries, 0 on failure
	 */
	private int getWlcApMacCountFromDB() {

		// The thread-local is cleared for the query and restored in finally, so the caller's value
		// comes back even when the query fails.
		Object toSet = NFAEEThreadLocal.get();
		NFAEEThreadLocal.remove();

		int count = 0;

		final String NETFLOW_APMAC = "NetFlow_APMAC";
		Table routerTable = new Table(NETFLOW_APMAC);
		Column priColumn = new Column(NETFLOW_APMAC,"APMAC_ID");
		Column apmacState = new Column(NETFLOW_APMAC,"STATE");

		SelectQueryImpl selectquery = new SelectQueryImpl(routerTable);
		selectquery.addSelectColumn(priColumn);
		Criteria criteria = new Criteria(apmacState, Integer.valueOf(0), 0);
		selectquery.setCriteria(criteria);
		try{
			DataObject ifDO = NetFlowPersistenceRemote.getPersistence().get(selectquery);
			count = ifDO.size(NETFLOW_APMAC);
			// A size of -1 is treated as zero rows.
			if(count == -1) count = 0;
		}catch(Exception ex){
			ex.printStackTrace();
		}finally{
			NFAEEThreadLocal.set((HashMap)toSet);
		}
		return count;
	}

	/**
	 * To get number of interfaces from DB
	 */
	private int getInterfaceCountFromDB() {
		return getInterfaceCountFromDB(Boolean.FALSE);
	}

	/**
	 * To get number of interfaces from DB
	 * 
	 * @param isNDP true to count only NBA enabled interfaces
	 */
	private int getInterfaceCountFromDB(boolean isNDP) {

		Object toSet = NFAEEThreadLocal.get();
		NFAEEThreadLocal.remove();

		int count = 0;
		int nwicount = 0;

		final String NETFLOW_INTERFACE = "NetFlow_Interface";
		Table interfaceTable = new Table(NETFLOW_INTERFACE);
		Column priColumn = new Column(NETFLOW_INTERFACE,"INTERFACE_ID");
		Column ifIndexColumn = new Column(NETFLOW_INTERFACE,"INTERFACE_INDEX");
		Column ifStateColumn = new Column(NETFLOW_INTERFACE,"STATE");

		SelectQueryImpl selectquery = new SelectQueryImpl(interfaceTable);
		selectquery.addSelectColumn(priColumn);

		Criteria criteria = new Criteria(ifStateColumn, Integer.valueOf(0), 0);

		Criteria criteria1 = new Criteria(ifIndexColumn, Integer.valueOf(0), 1);
		Criteria c = criteria.and(criteria1);

		if (isNDP) {
			// The NBA_STATUS filter applies only to NetFlow_Interface. NetFlow_NetWorkInterface
			// rows are counted whether or not isNDP is set.
			c = c.and(new Criteria(new Column(NETFLOW_INTERFACE, "NBA_STATUS"), Integer.valueOf(1), 0));
		}

		selectquery.setCriteria(c);
		DataObject ifDO = null;

		try{

			ifDO = NetFlowPersistenceRemote.getPersistence().get(selectquery);
			count = ifDO.size(NETFLOW_INTERFACE);
			if(count == -1) count = 0;

			final String NETFLOW_NWI = "NetFlow_NetWorkInterface";
			interfaceTable = new Table(NETFLOW_NWI);
			priColumn = new Column(NETFLOW_NWI,"INTERFACE_ID");
			ifStateColumn = new Column(NETFLOW_NWI,"STATE");

			selectquery = new SelectQueryImpl(interfaceTable);
			selectquery.addSelectColumn(priColumn);
			criteria = new Criteria(ifStateColumn, Integer.valueOf(0), 0);
			selectquery.setCriteria(criteria);
			ifDO = NetFlowPersistenceRemote.getPersistence().get(selectquery);
			nwicount = ifDO.size(NETFLOW_NWI);
			if(nwicount == -1) nwicount = 0;

		}catch(Exception ex){
			// If the second query fails, the first count is still returned with nwicount as 0.
			ex.printStackTrace();
		}finally{
			NFAEEThreadLocal.set((HashMap)toSet);
		}
		return count + nwicount;
	}

	/**
	 * Guards currentIFCount for increment, decrement and reload.
	 */
	Object synObj = new Object();
	/*
	 * To increment interface/port count
	 */
	public void incrementInterfaceCount() {
		synchronized(synObj){
			currentIFCount++;
		}
	}

	/*
	 * To decrement interface/port count
	 */
	public void decrementInterfaceCount() {
		synchronized(synObj){
			currentIFCount--;
		}
	}

	/*
	 * To reload interface/port count
	 */
	public void reloadInterfaceCount() {
		synchronized(synObj){
			// The lock is held across both DB queries, so concurrent increments and decrements
			// wait until the recount is stored.
			currentIFCount = getManagedIfAndAPCountFromDB();
		}
	}

	/**
	 * To get number of managed AP MAC addresses
	 * @return number of managed AP MAC addresses
	 */
	public int getManagedWlcApMacCount() {
		return getWlcApMacCountFromDB();
	}

	/**
	 * To get number of interfaces currently used
	 * @return number of interfaces currently used
	 */
	public int getCumulativeManagedIfCountFromCache() {
		// Adds NetFlowUtil.cumulativeCount to the cached count. The cached count is read here
		// without taking synObj.
		return currentIFCount + NetFlowUtil.cumulativeCount;
	}

	/**
	 * To get number of interfaces currently used
	 * 
	 * @return number of interfaces currently used
	 */
	public int getManagedIfCount() {
		return getInterfaceCountFromDB();
	}

	/*
	 * Forced reload of interface count from DB
	 */
	public int getManagedIfAndAPCountFromDB(){
		return getInterfaceCountFromDB() +getWlcApMacCountFromDB();
	}
    
	/**
	 * To get number of NBA enabled interfaces currently used
	 * 
	 * @return number of interfaces currently used
	 */
	public int getManageNbaIfCount() {
		return getInterfaceCountFromDB(Boolean.TRUE);
	}
    	
	/**
	 * Verifies whether license has NBA addon, if not the NBA engine is stopped
	 * and, when requested, NBA is disabled for all interfaces.
	 */
	private void verifyNBAAddon(boolean chkNFAUtil){
		if (!LicenseFrameWorkAPI.getInstance().isNetFlowNBAAvailable()) {
			nfLogger.info("Shutting down NBA");

			try { 
				NbaServiceUtil.stopNbaEngine();
			
				if(chkNFAUtil) {
					NetFlowUtil.getInstance().disableNBAForAllIntf();
				}
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		}
	}	

	public boolean isVWDB(){
		return VWServiceUtil.isVWDB();
	}

	private void setHighPerf(boolean isUpdateLic){
		// Runs only when license info is being updated, a VW DB is in use and the license lacks
		// Vectorwise.
		if(isUpdateLic && (VWServiceUtil.isVWDB()) && (!LicenseFrameWorkAPI.getInstance().isNetFlowVectorwiseAvailable())){
			nfLogger.info("Shutting down HighPerf....");
			VWServiceUtil.getInstance().startVWstopTh();
		}
	}

	public void setLicVal(){
		// checkLicense(true) runs first and may stop NBA and disable it for all interfaces.
		// License info is written after that, and the NBA engine is then started with
		// NetFlowUtil.nbaSessionName.
		checkLicense(true);
		// update license related info on disk
		NetFlowUtil.getInstance().updateLicMgmt();
		NbaServiceUtil.startNbaEngine(NetFlowUtil.nbaSessionName);
	}

}
