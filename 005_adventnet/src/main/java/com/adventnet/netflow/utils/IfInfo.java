/*
 * Holds licence-driven state and counts of managed interfaces, wireless AP MACs and DPI engines in
 * a lazily created singleton. checkLicense applies licence side effects in order (stopping the
 * Vectorwise store, the column store check, stopping NBA) and then sets productType. The count
 * queries read matching rows through NetFlowPersistenceRemote and treat a size of -1 as zero. The
 * interface and AP queries also hide the caller's NFAEEThreadLocal value while they run. Cached
 * counters are changed under synObj by increment, decrement or reload calls, and the cumulative
 * getters add NetFlowUtil's static totals to them.
 */
package com.adventnet.netflow.utils;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.Table;
import com.adventnet.netflow.cstore.CstoreUtil;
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

public class IfInfo {
 
    /**
     * volatile makes the double-checked locking in getIfInfoInstance publish a fully constructed
     * instance to threads that take the unlocked fast path.
     */
    private static volatile IfInfo info = null;
   private static Logger nfLogger = Logger.getLogger("com.adventnet.netflow");
   /**
    * After a reload this holds interfaces plus AP MACs, not interfaces alone.
    */
   private int currentIFCount=0;
   private int currentDPICount=0;

    public static final int NFA_NCM = 2;
    public static final int NFA = 99;
    /**
     * The default of 99 equals NFA.
     */
    private int productType = 99;

    private IfInfo() { 

    }

   
     public static IfInfo getIfInfoInstance() {
        if (info != null) {
            return info;
        }
         // The second null check inside the lock stops two racing threads from each creating an
         // instance.
         synchronized (IfInfo.class) {
             if (info == null) {
                 info = new IfInfo();
             }
         }

        return info;
     }

    /**
     * Always returns true. chkNFAUtil gates the Vectorwise shutdown, the column store check and
     * the per-interface NBA disable, but not stopping the NBA engine.
     */
    public boolean checkLicense(boolean chkNFAUtil) {
        setHighPerf(chkNFAUtil);
        if(chkNFAUtil){
            CstoreUtil.getInstance().checkAndDisableCstore();
        }
       verifyNBAAddon(chkNFAUtil); 
       
        // Reset on every call so that an earlier ProductType does not survive once the user type
        // no longer matches; for example, a matching user type with ProductType "2" gives 2
        // (NFA_NCM), and "abc" fails parsing and falls back to 99.
        productType = 99;
        if("F".equalsIgnoreCase(LicenseFrameWorkAPI.getInstance().getUserType()) || "T".equalsIgnoreCase(LicenseFrameWorkAPI.getInstance().getUserType()))
        {
            String prType = NFAProperties.getInstance().getProperty("ProductType");
            if(prType != null)
        {
            try{
                productType = Integer.parseInt(prType);
            }catch(Exception e)
            {
                e.printStackTrace();
                productType = 99;
            }
                
        }
        }
        return true;
    }

    public int getProductType(){
        return productType;
    }

    public boolean allowInterface() {
        return LicenseFrameWorkAPI.getInstance().isAllowed(10);
    }

    private int getWlcApMacCountFromDB() {


        Object toSet = NFAEEThreadLocal.get();
        // The thread-local value is removed so that the persistence query runs without it, and the
        // finally block puts the saved value back, null included, even when the query fails.
        NFAEEThreadLocal.remove();

        int count = 0;
        String NETFLOW_APMAC = "NetFlow_APMAC";
        Table routerTable = new Table(NETFLOW_APMAC);
        Column priColumn = new Column(NETFLOW_APMAC, "APMAC_ID");
        Column apmacState = new Column(NETFLOW_APMAC, "STATE");

        SelectQueryImpl selectquery = new SelectQueryImpl(routerTable);
        selectquery.addSelectColumn(priColumn);
        Criteria criteria = new Criteria(apmacState, Integer.valueOf(0), 0);
        selectquery.setCriteria(criteria);

        try {
            DataObject ifDO = NetFlowPersistenceRemote.getPersistence().get(selectquery);

            count = (int) ifDO.size(NETFLOW_APMAC);
            if (count == -1) {
                count = 0;             
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        } finally {
            NFAEEThreadLocal.set((HashMap)toSet);
        }

        return count;

    }

    private int getInterfaceCountFromDB() {
        return getInterfaceCountFromDB(Boolean.FALSE.booleanValue());
    }

    /**
     * Adds the NetFlow_Interface rows matching the state and index criteria, which with isNDP must
     * also match NBA_STATUS, to the NetFlow_NetWorkInterface rows matching the state criterion;
     * for example, 40 and 3 give 43. If the second query throws, the first count is kept and 40 is
     * returned.
     */
    private int getInterfaceCountFromDB(boolean isNDP) {


        Object toSet = NFAEEThreadLocal.get();
        NFAEEThreadLocal.remove();

        int count = 0;
        int nwicount = 0;
        String NETFLOW_INTERFACE = "NetFlow_Interface";
        Table interfaceTable = new Table(NETFLOW_INTERFACE);
        Column priColumn = new Column(NETFLOW_INTERFACE, "INTERFACE_ID");
        Column ifIndexColumn = new Column(NETFLOW_INTERFACE, "INTERFACE_INDEX");
        Column ifStateColumn = new Column(NETFLOW_INTERFACE, "STATE");

        SelectQueryImpl selectquery = new SelectQueryImpl(interfaceTable);
        selectquery.addSelectColumn(priColumn);
        Criteria criteria = new Criteria(ifStateColumn, Integer.valueOf(0), 0);
        Criteria criteria1 = new Criteria(ifIndexColumn, Integer.valueOf(0), 1);
        Criteria c = criteria.and(criteria1);  //to exclude the NWI's from interface count
        if (isNDP) {
            c = c.and(new Criteria(new Column(NETFLOW_INTERFACE, "NBA_STATUS"), Integer.valueOf(1), 0));
        }
        selectquery.setCriteria(c);

        try {
            DataObject ifDO = NetFlowPersistenceRemote.getPersistence().get(selectquery);

            count = (int) ifDO.size(NETFLOW_INTERFACE);
            if (count == -1) {
                count = 0;             
            }


            // Network Interface Count   
            String NETFLOW_NWI = "NetFlow_NetWorkInterface";
            interfaceTable = new Table(NETFLOW_NWI);
            priColumn = new Column(NETFLOW_NWI, "INTERFACE_ID");
            ifStateColumn = new Column(NETFLOW_NWI, "STATE");

            selectquery = new SelectQueryImpl(interfaceTable);
            selectquery.addSelectColumn(priColumn);
            criteria = new Criteria(ifStateColumn, Integer.valueOf(0), 0);
            selectquery.setCriteria(criteria);

            ifDO = NetFlowPersistenceRemote.getPersistence().get(selectquery);
            nwicount = (int) ifDO.size(NETFLOW_NWI);
            if (nwicount == -1) {
                nwicount = 0;
            }

        } catch (Exception ex) {
            ex.printStackTrace();
        } finally {
            NFAEEThreadLocal.set((HashMap)toSet);
        }     

        return count + nwicount;

    }
        /**
         * Guards the updates to both currentIFCount and currentDPICount.
         */
        Object synObj = new Object();
    public void incrementInterfaceCount() {
      synchronized (synObj){
       currentIFCount++;
    }
   }
    public void decrementInterfaceCount() {
       synchronized (synObj){
     currentIFCount--;
    }
   }
     public void reloadInterfaceCount(){
       synchronized (synObj){
         // Both database queries run while the lock is held, so an increment or decrement made
         // during the reload waits and is not overwritten by it.
         currentIFCount= getManagedIfAndAPCountFromDB();
       }
     }
    public int getManagedWlcApMacCount() {
         return getWlcApMacCountFromDB();
    }
 
   public int getCumulativeManagedIfCountFromCache(){
    // For example, 50 cached plus a cumulativeCount of 20 gives 70.
    return currentIFCount+NetFlowUtil.cumulativeCount;
  }

   
    public int getManagedIfCount() {
        return getInterfaceCountFromDB();
    }
  
    public int getManagedIfAndAPCountFromDB() {
        return getInterfaceCountFromDB() + getWlcApMacCountFromDB();
    }

    public int getManageNbaIfCount() {
        return getInterfaceCountFromDB(Boolean.TRUE.booleanValue());
    }

    /**
     * When the licence lacks the NBA add-on, the engine is stopped, and interfaces are switched
     * off only when chkNFAUtil is true; failures are printed and not rethrown.
     */
    private void verifyNBAAddon(boolean chkNFAUtil) {
        if (!LicenseFrameWorkAPI.getInstance().isNetFlowNBAAvailable()) {   //Stop NBA if the addon is not available
             nfLogger.info("Shutting down NBA");
            try{
              NbaServiceUtil.stopNbaEngine();
              if(chkNFAUtil){
                    NetFlowUtil.getInstance().disableNBAForAllIntf();
              }
           }catch(Exception ex){
               ex.printStackTrace();
            }
        }
    }

    public boolean isVWDB() {
        return VWServiceUtil.isVWDB();  
    }


    private void setHighPerf(boolean isUpdateLic) {
        // Acts only when all three hold: a licence update is in progress, a Vectorwise database is
        // in use, and the licence does not allow Vectorwise.
        if (isUpdateLic && VWServiceUtil.isVWDB() && !LicenseFrameWorkAPI.getInstance().isNetFlowVectorwiseAvailable()) {
            nfLogger.info("Shutting down HighPerf....");
            VWServiceUtil.getInstance().startVWstopTh();
        }
    }

    /**
     * Runs the licence checks first, then refreshes licence management, and then starts the NBA
     * engine under NetFlowUtil.nbaSessionName.
     */
    public void setLicVal() {
        checkLicense(true);
        NetFlowUtil.getInstance().updateLicMgmt();
        NbaServiceUtil.startNbaEngine(NetFlowUtil.nbaSessionName);
    }
    
    /**
     * Unlike the interface and AP counts, this query runs with the caller's NFAEEThreadLocal value
     * left in place.
     */
    public int getManagedDPIEngineCountFromDB() {
        int count = 0;
        String NETFLOW_DPI = "NetFlow_DPI";
        Table dpiTable = new Table(NETFLOW_DPI);
        Column priColumn = new Column(NETFLOW_DPI, "SENSOR_ID");
        Column dpiState = new Column(NETFLOW_DPI, "STATE");
        SelectQueryImpl selectquery = new SelectQueryImpl(dpiTable);
        selectquery.addSelectColumn(priColumn);
        Criteria criteria = new Criteria(dpiState, Integer.valueOf(0), 0);
        selectquery.setCriteria(criteria);           
        try {
            DataObject ifDO = NetFlowPersistenceRemote.getPersistence().get(selectquery);
            count = (int) ifDO.size(NETFLOW_DPI);
            if (count == -1) {
                count = 0;             
            } 
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return count;
    }
    
    public void incrementDPICount() {
      synchronized (synObj){
       currentDPICount++;
    }
   }
    public void decrementDPICount() {
       synchronized (synObj){
     currentDPICount--;
    }
   }
     public void reloadDPICount(){
       synchronized (synObj){
         currentDPICount= getManagedDPIEngineCountFromDB();
       }
     }
   public int getCumulativeManagedDPICountFromCache(){
    // For example, 4 cached engines plus a dpiCumulativeCount of 6 gives 10.
    return currentDPICount+NetFlowUtil.dpiCumulativeCount;
  }
    public boolean allowDPI() {
        return LicenseFrameWorkAPI.getInstance().isAllowed(20);
    }    
}
