/*
 * Reads licensing data from the Wield API and caches the licensed interface limit, the overall
 * license expiry, and availability and expiry state for several add-on modules in one lazily
 * created, process-wide instance. checkLicense must run before the add-on queries. It stores the
 * Wield handle, sets the general expiry, parses the interface limit, then runs each add-on setter
 * in a fixed order; the last one, setPerForAddon, can overwrite state written by the earlier ones.
 * Interface and DPI counters share one lock, and allowInterface checks them against the limit,
 * falling back to a database count. Expiry times are local-midnight millisecond timestamps, and -1
 * means no dated expiry.
 */
package com.adventnet.netflow.utils;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.Table;
import com.adventnet.netflow.flow.util.NetFlowPersistenceRemote;
import com.adventnet.netflow.flow.util.NetFlowUtil;
import com.adventnet.nfaee.util.NFAEEThreadLocal;
import com.adventnet.persistence.DataObject;
import com.adventnet.tools.prevalent.Wield;
import com.me.opmanager.server.license.LicenseFrameWorkAPI;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Properties;
import java.util.StringTokenizer;
import java.util.logging.Logger;

/**
 * This Is Singleton Class Which Stores The Number Of Interface
 * Allowed For Current Installation. This Stores This Information 
 * Until NetFlow Server Is Running.
 */

public class IfInfo {
    /**
     * Set only inside checkLicense. It is set before the interface limit is parsed, so it stays
     * true even when that parse fails, and nothing in this class sets it back to false.
     */
    private boolean isLicenseInitialised = false;
    private boolean unLimitedIF = false;
    /**
     * Licensed interface limit. It is 0 until checkLicense parses a value, 999999999 for an
     * unlimited license, and it keeps its previous value when a reload hits a badly formatted
     * number.
     */
    private int numIF = 0;
    private static IfInfo info = null;
    private static Logger nfLogger = Logger.getLogger("com.adventnet.netflow");
    /**
     * In-memory interface count. The increment and decrement methods change it under synObj;
     * setCurrentInterfaceCount overwrites it without that lock.
     */
    private int currentIFCount = 0;
    /**
     * Reassigned from Wield.getInstance() by several methods. The add-on setters and the plain
     * getters such as getEvalDays dereference it, so one of those assigning calls must have run
     * first.
     */
    Wield wield = null; 
    /**
     * Both static flags start as true (expired) and change only when isNbaAddOnEnabled or
     * isVWAddonEnabled finds the module's properties.
     */
    private static boolean isNbaExpired=true;
    private static boolean isVWExpired=true;
    private boolean isPerFormAvailable = false;
    private long performExpiryDay = -1;
    private long perFormIF = 0;
    private String perFormExpiry = null;
    
    /**
     * Synchronized so that racing first calls still create exactly one instance.
     */
    public static synchronized IfInfo getIfInfoInstance() {
        if(info == null) {
            info = new IfInfo();
        }
        return  info;
    }

    /**
     * Returns false when the Wield instance, the module, its properties or a usable
     * NumberOfInterfaces value is missing. Only the success path refreshes the add-on state; every
     * early return leaves the previous add-on values in place.
     */
    public boolean checkLicense() {
        Properties moduleProp = null;
        wield = Wield.getInstance();
        if (wield == null) {
            nfLogger.severe("License API not Initialized");
            return false;
        }

        if (!wield.isModulePresent("NA")) {
            nfLogger.severe("This licensed copy of Examplesoft "
                    + "NetFlow Analyzer does not support the NetFlow Analyzer" +
                            " module. Please contact Examplesoft for further details.");
            return false;
        }

        moduleProp = wield.getModuleProperties("NA"); 
        if (moduleProp == null) {
            nfLogger.severe("No Module Properties Specified for " +
                    "NetFlow Analyzer Module ");
            return false;
        }

        // setExpiry runs before the add-on setters, so add-on getters that fall back to
        // getExpiryDateString already see the current general expiry. A non-"never" expiry that
        // does not split into three numbers throws NumberFormatException out of this method.
        isLicenseInitialised = true;
        setExpiry();
        String ifLimit = moduleProp.getProperty("NumberOfInterfaces");
        // A license without NumberOfInterfaces is treated as invalid: the method returns false and
        // skips every add-on setter.
        if (ifLimit != null) {
            if (ifLimit.equalsIgnoreCase("unlimited")) {
                nfLogger.severe("Unlimited Interface License in use");
                unLimitedIF = true;
                // Uses a very large number so the strict less-than tests in allowInterface pass
                // for any realistic interface count.
                numIF = 999999999;
            } else {
                try {
                    numIF = Integer.parseInt(ifLimit);
                    nfLogger.severe("Licensed Interface Count :" + numIF);
                } catch (NumberFormatException nfe) {
                    nfLogger.severe("Unable to get the number of interfaces allowed. " +
                            "Incorrect Number Format");
                    return false;
                }
            }

            // Order matters. setPerForAddon runs last because, when its module is present, it
            // overwrites the capacity-planning, billing and CBQoS fields set just before.
            setFailOverAddOns();
            setCBQoSNBARAddOns();
            setBillingAddOns();
            setCapPlanAddOns();
            setPerForAddon();
            return true;
        } else {
            /* Valid XML License File Should Have This Info In It Otherwise 
             * It Is Corrupted Or Invalid
             */
            return false;
        }
    }
    
    /**
     * Availability, expiry timestamp (-1 when there is no dated expiry) and display string for the
     * PERFORM_MONITORING add-on.
     */
    private boolean isPerFAddAvail = false;
    private long    perExpiryDay    = -1;
    private String  perfExpiry     = null;
    
    
    /**
     * An Expiry value of the form year-month-day becomes a Date at local midnight. The deprecated
     * constructor takes the year minus 1900 and a zero-based month, so one is subtracted. A
     * missing value or "ForEver" (any case) gives -1 and leaves perfExpiry at its old value. A
     * value without three numeric parts throws out of checkLicense.
     */
    public void setPerForAddon(){
        
        if (wield.isModulePresent("PERFORM_MONITORING")) {
            isPerFAddAvail = true;
            Properties moduleProp = wield.getModuleProperties("PERFORM_MONITORING");
            if (moduleProp != null) {
                String expiryDay = moduleProp.getProperty("Expiry");
                if ((expiryDay != null) && !expiryDay.equalsIgnoreCase("ForEver")) {
                    String[] days = expiryDay.split("-");
                    int year = Integer.parseInt(days[0]);
                    int month = Integer.parseInt(days[1]);
                    int date = Integer.parseInt(days[2]);

                    Date cbqosNabarDate = new Date(year-1900,month -1,date);
                    cbqosNabarDate.setHours(0);
                    cbqosNabarDate.setMinutes(0);
                    cbqosNabarDate.setSeconds(0);

                    perExpiryDay = cbqosNabarDate.getTime();
                    // Uses a long weekday-and-month-name format, unlike the yyyy-MM-dd used by the
                    // other add-ons. Because this string is copied below, the capacity, billing
                    // and CBQoS expiry getters return this form while this add-on is present.
                    SimpleDateFormat sf = new SimpleDateFormat("EEEE, MMMM d, yyyy");
                    perfExpiry = sf.format(cbqosNabarDate);
                } else {
                    perExpiryDay = -1;
                }
            } else {
                isPerFAddAvail = false;
                perExpiryDay = -1;
            }
        } else {
            isPerFAddAvail = false;
            perExpiryDay = -1;
        }
        
        // Only a present add-on overrides the other three modules, including zeroing cbqosNbarIF;
        // when it is absent, their own setter results stand.
        if(isPerFAddAvail) {
            iscapPlanAvailable = isPerFAddAvail;
            capPlanExpiryDay = perExpiryDay;
            capPlanExpiry = perfExpiry;
            
            isBillingAvailable = isPerFAddAvail;
            billingExpiryDay = perExpiryDay;
            billingExpiry = perfExpiry;

            isCBQOSNBARModuleAvailable = isPerFAddAvail;
            cbqosExpiryDay = perExpiryDay;
            cbqosNbarIF = 0;
            cbqosExpiry = perfExpiry;                    
        }

    }
    
    public boolean isPerFormAvailable() {
        return isPerFAddAvail;
    }
    
    /**
     * An absent add-on counts as expired, and a present one with -1 never expires. Otherwise it
     * expires once the clock passes local midnight of the expiry day.
     */
    public boolean isPerFormExpired(){
        if (isPerFAddAvail) {
            if ((perExpiryDay != -1) && System.currentTimeMillis() > perExpiryDay) {
                return true;
            } else {
                return false;
            }            
        } else {
            return true;
        }
        
    }
    
    public long getPerFormExpiryTime(){
        return perExpiryDay;
    }

    /**
     * Returns 9999 as the no-expiry marker. Otherwise it returns whole days left, truncated: 36
     * hours left gives 1. When the add-on is absent, perExpiryDay is -1, which the clock always
     * exceeds, so the result is -1, the same as an expired add-on.
     */
    public long getPerFormExpiryDays() {
        if (isPerFAddAvail && (perExpiryDay == -1))
            return 9999;
        else if (System.currentTimeMillis() < perExpiryDay) {
            long days = (perExpiryDay - System.currentTimeMillis()) / (24 * 60 * 60 * 1000);
            return days;
        } else {
            return -1;
        }
    }
    
    
    public int getInterfaceCount(){
        return numIF;
    }

    public boolean isUnlimitedIF() {
        return unLimitedIF;
    }

    public boolean isLicenseInitialised() {
        return isLicenseInitialised;
    }

    /**
     * First tests the in-memory count plus NetFlowUtil.cumulativeCount, then recounts from the
     * database. Example: with numIF 10, currentIFCount 8 and cumulativeCount 3, the first test
     * gives 11, which is not below 10. If the database count is 6, then 6 + 3 = 9 is below 10, so
     * it returns true. A total equal to the limit is refused.
     */
    public boolean allowInterface() {
        if ((currentIFCount + NetFlowUtil.cumulativeCount) <numIF) {
            return true;
        } else {

            int count = NetFlowUtil.cumulativeCount + this.getManagedIfCount();
            if (count < numIF) {
                return true;
            }
            return false;
        }
    }


    private int reducedZeroIndexCount(){
        Object toSet = NFAEEThreadLocal.get();
        NFAEEThreadLocal.remove();
        int size=0;
        String NETFLOW_INTERFACE = "NetFlow_Interface"; 
        Table interfaceTable = new Table(NETFLOW_INTERFACE);
        Column priColumn = new Column(NETFLOW_INTERFACE,"INTERFACE_ID");
        Column ifIndexColumn = new Column(NETFLOW_INTERFACE,"INTERFACE_INDEX");
        Column ifStateColumn = new Column(NETFLOW_INTERFACE,"STATE");
        SelectQueryImpl selectquery = new SelectQueryImpl(interfaceTable);
        selectquery.addSelectColumn(priColumn);
        Criteria criteria = new Criteria(ifStateColumn,new Integer(0), 0);
        Criteria criteria1 = new Criteria(ifIndexColumn,"0", 0);
        Criteria c = criteria.and(criteria1);
        selectquery.setCriteria(c);         
        try {
            DataObject ifDO = NetFlowPersistenceRemote.getPersistence().get(selectquery);
            size = ifDO.size(NETFLOW_INTERFACE);
            if(size == -1) {
                size=0;
            }
        } catch(Exception ex) {
            ex.printStackTrace();
        } finally {
            NFAEEThreadLocal.set((HashMap) toSet);
        }
        System.out.println(" if count before reducing = " +currentIFCount);
        return currentIFCount-size;
    }

    /**
     * Counts NetFlow_Interface rows whose STATE matches 0 and whose INTERFACE_INDEX is compared
     * with "0" under comparator 1. Only the INTERFACE_ID column is selected, since the result is
     * only counted.
     */
    private int getInterfaceCountFromDB() {
        // The caller's thread-local value is removed for the duration of the query and restored in
        // finally, so it comes back even if the query throws.
        Object toSet = NFAEEThreadLocal.get();
        NFAEEThreadLocal.remove();
        int count = 0;
        String NETFLOW_INTERFACE = "NetFlow_Interface"; 
        Table interfaceTable = new Table(NETFLOW_INTERFACE);
        Column priColumn = new Column(NETFLOW_INTERFACE,"INTERFACE_ID");
        Column ifIndexColumn = new Column(NETFLOW_INTERFACE,"INTERFACE_INDEX");
        Column ifStateColumn = new Column(NETFLOW_INTERFACE,"STATE");
        
        SelectQueryImpl selectquery = new SelectQueryImpl(interfaceTable);
        selectquery.addSelectColumn(priColumn);
        Criteria criteria = new Criteria(ifStateColumn, new Integer(0), 0);
        Criteria criteria1 = new Criteria(ifIndexColumn, "0", 1);
        Criteria c = criteria.and(criteria1);
        selectquery.setCriteria(c); 
        
        try {
            DataObject ifDO = NetFlowPersistenceRemote.getPersistence().get(selectquery);
            count = ifDO.size(NETFLOW_INTERFACE);
            // A size of -1 from the DataObject is treated as no matching rows.
            if (count == -1) {
                count = 0;
            }
        } catch(Exception ex) {
            // On a query failure the count stays 0, so allowInterface sees no managed interfaces
            // and decides from cumulativeCount alone.
            ex.printStackTrace();
            return count;
        } finally {
            NFAEEThreadLocal.set((HashMap)toSet);
        }
        return count;
    }
    
    /**
     * One lock guards both currentIFCount and currentDPICount, so updates to either counter
     * serialize against each other.
     */
    Object synObj = new Object();
    public void incrementInterfaceCount(){
        synchronized(synObj) {
            ++currentIFCount;
        }
    }

    public void decrementInterfaceCount(){
        synchronized(synObj) {
            --currentIFCount;
        }
    }

    private int currentDPICount = 0;

    public void incrementDPICount() {
        synchronized(synObj) {
            currentDPICount++;
        }
    }

    public void decrementDPICount() {
        synchronized(synObj) {
            currentDPICount--;
        }
    }

    /**
     * Does not look at currentDPICount; the answer comes only from LicenseFrameWorkAPI for feature
     * id 20.
     */
    public boolean allowDPI() {
        return LicenseFrameWorkAPI.getInstance().isAllowed(20);
    }

    public void setCurrentInterfaceCount(int ifCount) {
        this.currentIFCount = ifCount;
    }

   




    /**
     * Runs a database query on every call; nothing is cached.
     */
    public int getManagedIfCount() {
        return this.getInterfaceCountFromDB();
    }

    

    /**
     * Re-validates the license through Wield, then reruns checkLicense and discards its boolean
     * result. Add-on modules that are now absent get reset, and the interface limit is parsed
     * again.
     */
    public void reloadXmlFile() {
        nfLogger.severe("Reloading License Xml File");
        wield = Wield.getInstance();
        wield.validateInvoke("NetFlow License", false);
        checkLicense();
    }
    
    /**
     * These delegates throw NullPointerException if wield was never assigned by checkLicense,
     * reloadXmlFile or one of the NBA/Vectorwise methods.
     */
    public long getEvalDays(){
        return wield.getEvaluationDays();
    }

    public String getExpiryDate() {
        return wield.getEvaluationExpiryDate();
    }

    public String getLicenseType() {
        return wield.getLicenseTypeString();
    }

    public String getUserType() {
        return wield.getUserType();
    }

    

    /**
     * Returns false when the NBA module has no properties, and in that case leaves the static
     * expiry flag unchanged. The return inside finally discards any exception, including a badly
     * formatted date, so failures also give false.
     */
    public boolean isNbaAddOnEnabled(){
        boolean nbaFlag = false;
        boolean test = false;
        try{
            wield = Wield.getInstance();
            Properties nbaModuleProperties = nbaModuleProperties = wield.getModuleProperties("NBA");
            String expiryDateStr = this.getNbaExpiryDate();
            if(nbaModuleProperties != null){
                String nbaExpiryDate = expiryDateStr;
                // No Expiry property means the add-on is enabled without a time limit.
                if (nbaExpiryDate == null) {
                    nbaFlag = true;
                    setNbaExpiryStatus(false);
                }else{
                    StringTokenizer dateToks = new StringTokenizer(nbaExpiryDate,"-");
                    int year = Integer.parseInt(dateToks.nextToken());
                    int month   = Integer.parseInt(dateToks.nextToken())-1;
                    int date      = Integer.parseInt(dateToks.nextToken());
                    Calendar cal      = Calendar.getInstance();
                    // Calendar.set leaves the milliseconds from getInstance in place, so the
                    // compared instant is local midnight of the expiry day plus up to a second.
                    // The add-on therefore counts as expired from the start of its expiry day.
                    cal.set(year,month,date,0,0,0);
                    long ctTime        = System.currentTimeMillis();
                    long calTime      = cal.getTimeInMillis();
                    if(calTime < ctTime)  {
                        nbaFlag = false;
                        setNbaExpiryStatus(true);
                        System.out.println("Nba Addon license expired.");
                    }else{
                        nbaFlag = true;
                        setNbaExpiryStatus(false);
                    }
                }
            }
        }catch(Exception exception){
            exception.printStackTrace();
        }finally {
            return nbaFlag;
        }
    }
    
    
    /**
     * Returns null when the module has no properties or when the Wield call throws, and
     * isNbaAddOnEnabled treats null as no expiry.
     */
    public String getNbaExpiryDate(){
        String expDate=null;
        try {
            wield = Wield.getInstance();
            Properties nbaModuleProperties = wield.getModuleProperties("NBA");
            if(nbaModuleProperties != null){
                expDate = nbaModuleProperties.getProperty("Expiry");
            }
        }catch(Exception exception){
            exception.printStackTrace();
        }finally{
            return expDate;
        }
    }
    
    private static void setNbaExpiryStatus(boolean expStatus){
        IfInfo.isNbaExpired = expStatus;
    }
    
    public static boolean getNbaExpiryStatus(){
        return IfInfo.isNbaExpired;
    }
    
    

    /**
     * A user type of "T" returns true at once, without touching the static Vectorwise flag. A null
     * user type throws NullPointerException, which is caught, so the method returns false.
     */
    public boolean isVWAddonEnabled(){
        boolean vwFlag = false;
        try{
            wield = Wield.getInstance();
            String licenseType = wield.getUserType();
            if (licenseType.equals("T")) {
               return true; 
            }
            Properties vwModuleProperties = vwModuleProperties = wield.getModuleProperties("Vectorwise");
            if(vwModuleProperties != null){
                String expiryDateStr = vwModuleProperties.getProperty("Expiry");
                // The rules match the NBA check: no Expiry means enabled, and a date whose local
                // midnight has passed means expired.
                if(expiryDateStr == null) {
                    vwFlag = true;
                    setVWExpiryStatus(false);
                }else{
                    StringTokenizer dateToks = new StringTokenizer(expiryDateStr,"-");
                    int year = Integer.parseInt(dateToks.nextToken());
                    int month   = Integer.parseInt(dateToks.nextToken())-1;
                    int date      = Integer.parseInt(dateToks.nextToken());
                    Calendar cal      = Calendar.getInstance();
                    cal.set(year,month,date,0,0,0);
                    long ctTime        = System.currentTimeMillis();
                    long calTime      = cal.getTimeInMillis();
                    if(calTime < ctTime)  {
                        vwFlag = false;
                        setVWExpiryStatus(true);
                        nfLogger.info("Vectorwise license expired.");
                    }else{
                        vwFlag = true;
                        setVWExpiryStatus(false);
                    }
                }
            }
        }catch(Exception exception){
            exception.printStackTrace();
        }
        return vwFlag;
    }
    
    private static void setVWExpiryStatus(boolean expStatus){
        IfInfo.isVWExpired = expStatus;
    }
    
    public static boolean getVWExpiryStatus(){
        return IfInfo.isVWExpired;
    }
    
    /**
     * Returns null when the Vectorwise module has no properties or the lookup throws.
     */
    public String getVWExpiryDate() {
        String expDate=null;
        try {
            wield = Wield.getInstance();
            Properties vwPropeties = wield.getModuleProperties("Vectorwise");
            if (vwPropeties != null) {
                expDate = vwPropeties.getProperty("Expiry");
            }
        } catch (Exception exception) {
            exception.printStackTrace();
        }
        return expDate;
    }

    /**
     * Set to true by setExpiry or by any add-on setter that parses a dated expiry; nothing in this
     * class resets it to false.
     */
    private boolean hasExpiry = false;

    public String getExpiryDateString(){
        // Holds "Never" or a yyyy-MM-dd date produced by setExpiry.
        return expiry;
    }

    public boolean hasExpiry() {
        return hasExpiry;
    }

    /**
     * Smallest days-left value across CBQoS, failover, billing and capacity planning, with -1
     * entries ignored. Example: CBQoS 30, failover -1, billing 9999 and capacity 12 give 12. If
     * all four are -1, the result is -1.
     */
    public long getLatestAddonExpiryDays() {
        return min(min(getCBQosNBARExpiryDays(),min(getFailOverExpiryDays(),getBillingExpiryDays())),getcapPlanExpiryDays());
    }

    /**
     * Treats -1 as "no value": when one argument is -1 the other is returned unchanged, and two -1
     * values give -1.
     */
    private long min(long val1, long val2) {
        if (val1 == -1) {
            return val2;
        }
        if (val2 == -1) {
            return val1;
        }
        return val1 < val2 ? val1 : val2;
    }





    /*============================== FAIL OVER _mONITORING=============================*/

    public boolean failOverAvailable() {
        // Availability and expiry fields for this add-on are declared after the setter below.
        return isFailOverModuleAvailable;
    }

    public long getFailOverExpiryTime() {
        return failOverExpiryDay;
    }

     /**
      * An absent module counts as expired, and -1 means it never expires.
      */
     public boolean isFailOverExpired(){
         if (isFailOverModuleAvailable) {

            if ((failOverExpiryDay != -1) && failOverExpiryDay < System.currentTimeMillis()) {
                return true;
            } else
                return false;
        } else {
            return true;
        }
    }

     /**
      * Follows the same rules as getPerFormExpiryDays: 9999 when there is no dated expiry,
      * truncated whole days when the date is in the future, and -1 when the date has passed or the
      * module is absent.
      */
     public long getFailOverExpiryDays(){
         if (isFailOverModuleAvailable && (failOverExpiryDay == -1)) {
            return 9999;

        } else if (System.currentTimeMillis() < failOverExpiryDay) {
            long days = (failOverExpiryDay - System.currentTimeMillis()) / (24 * 60 * 60 * 1000);
            return days;
        } else {
            return -1;
        } 
    }

     /**
      * Returns "Not Registered" for an absent module, the general license expiry string when the
      * module has no dated expiry, and its own yyyy-MM-dd date otherwise.
      */
     public String getFailOverExpiry(){
         if(!isFailOverModuleAvailable)
            return "Not Registered";
        else if (failOverExpiryDay == -1)
            return getExpiryDateString();
        else
            return failOverExpiry;
    }

    /**
     * If the module is present but its properties are null, the flag becomes true while the expiry
     * fields keep their previous values. The date is parsed the same way as in setPerForAddon.
     */
    private void setFailOverAddOns() {


        if (wield.isModulePresent("FAILOVERMONITORING")) {
            isFailOverModuleAvailable = true;
            Properties moduleProp = wield.getModuleProperties("FAILOVERMONITORING");
            if (moduleProp != null) {
                String expiryDay = moduleProp.getProperty("Expiry");
                if ((expiryDay != null) && !expiryDay.equalsIgnoreCase("ForEver")) {
                    String[] days = expiryDay.split("-");
                    int year = Integer.parseInt(days[0]);
                    int month = Integer.parseInt(days[1]);
                    int date = Integer.parseInt(days[2]);

                    Date failDate = new Date(year-1900,month -1,date);
                    failDate.setHours(0);
                    failDate.setMinutes(0);
                    failDate.setSeconds(0);
                    failOverExpiryDay = failDate.getTime();
                    SimpleDateFormat sf = new SimpleDateFormat("yyyy-MM-dd");
                    failOverExpiry = sf.format(failDate);

                    hasExpiry = true;
                } else {
                    failOverExpiryDay = -1;
                }
            }
        } else {
            nfLogger.info("resetting the file");
            isFailOverModuleAvailable = false;
            failOverExpiryDay = -1;
        }
    }



    private boolean isFailOverModuleAvailable = false;
    private long failOverExpiryDay = -1;
    private String failOverExpiry = null;

    /*=============================== CBQOS NBAR ADDONS=================================*/

    public boolean isNABRCBQOSAvailable() {
        // CBQoS fields are declared after this add-on's setter. setPerForAddon may have
        // overwritten them with the PERFORM_MONITORING values.
        return isCBQOSNBARModuleAvailable;
    }

    public long getCBQoSNBARExpiryTime() {
        return cbqosExpiryDay;
    }

    /**
     * An absent module counts as expired, -1 never expires, and otherwise it expires once the
     * clock passes local midnight of the expiry day.
     */
    public boolean isCBQoSNBARExpired() {
        if(isCBQOSNBARModuleAvailable) {
            if ((cbqosExpiryDay != -1) && System.currentTimeMillis() > cbqosExpiryDay) {
                return true;
            } else {
                return false;
            }            
        } else {
            return true;
        }
    }

    /**
     * Returns 9999 when there is no dated expiry, truncated whole days when the date is in the
     * future, and -1 when it has passed or the module is absent.
     */
    public long getCBQosNBARExpiryDays() {
        if (isCBQOSNBARModuleAvailable && (cbqosExpiryDay == -1))
            return 9999;
        else if (System.currentTimeMillis() < cbqosExpiryDay) {
            long days = (cbqosExpiryDay - System.currentTimeMillis()) / (24 * 60 * 60 * 1000);
            return days;
        } else {
            return -1;
        }
    }

  

    /**
     * Falls back to the general expiry string when no dated expiry was parsed.
     */
    public String getCBQOSNBARExpiry() {
        if (!isCBQOSNBARModuleAvailable) {
            return "Not Registered";
        } else if (cbqosExpiryDay == -1) {
            return getExpiryDateString();
        }
        return cbqosExpiry;
    }
    /**
     * Same parsing as the other add-on setters. The absent branch also zeroes cbqosNbarIF.
     */
    private void setCBQoSNBARAddOns() {
        nfLogger.info("Checking Module");
        if (wield.isModulePresent("NBAR_CBQOSMONITORING")) {
            isCBQOSNBARModuleAvailable = true;
            Properties moduleProp = wield.getModuleProperties("NBAR_CBQOSMONITORING");
            if (moduleProp != null) {
                String expiryDay = moduleProp.getProperty("Expiry");
                if ((expiryDay != null) && !expiryDay.equalsIgnoreCase("ForEver")) {
                    String[] days = expiryDay.split("-");
                    int year = Integer.parseInt(days[0]);
                    int month = Integer.parseInt(days[1]);
                    int date = Integer.parseInt(days[2]);


                    Date cbqosNabarDate = new Date(year-1900,month -1,date);
                    cbqosNabarDate.setHours(0);
                    cbqosNabarDate.setMinutes(0);
                    cbqosNabarDate.setSeconds(0);

                    cbqosExpiryDay = cbqosNabarDate.getTime();
                    SimpleDateFormat sf = new SimpleDateFormat("yyyy-MM-dd");
                    cbqosExpiry = sf.format(cbqosNabarDate);
                    hasExpiry = true;
                } else {
                    cbqosExpiryDay = -1;
                }
            }
        } else {
            nfLogger.info("resetting CBQOS");
            isCBQOSNBARModuleAvailable = false;
            cbqosNbarIF = 0;
            cbqosExpiryDay = -1;
        }
    }



    private boolean isCBQOSNBARModuleAvailable = false;
    private long cbqosExpiryDay = -1;
    private long cbqosNbarIF = 0;
    private String cbqosExpiry = null;


    /*============================ BILLING ADDONS =====================================*/

     
    public boolean isBillingAvailable() {
        // When PERFORM_MONITORING is present, these billing fields carry its values instead of the
        // BILLING module's.
        return isBillingAvailable;
    }

    /**
     * Returns 9999 when there is no dated expiry, truncated whole days when the date is in the
     * future, and -1 when it has passed or the module is absent.
     */
    public long getBillingExpiryDays(){
        if (isBillingAvailable && billingExpiryDay == -1)
            return 9999;
        else if (System.currentTimeMillis() < billingExpiryDay) {
            long days = (billingExpiryDay - System.currentTimeMillis()) / (24 * 60 * 60 * 1000);
            return days;
        } else {
            return -1;
        }
    }

    public long getBillingExpiryTime(){
        return billingExpiryDay;
    }

    /**
     * An absent module counts as expired, and -1 means it never expires.
     */
    public boolean isBillingExpired() {
        if (isBillingAvailable) {
            if ((billingExpiryDay != -1) && System.currentTimeMillis() > billingExpiryDay) {
                return true;
            } else {
                return false;
            }
        } else {
            return true;
        }
    }

    /**
     * Returns "Not Registered", the general expiry string, or the stored billing date, chosen by
     * availability and by whether a date was parsed.
     */
    public String getBillingExpiry(){
        if (!isBillingAvailable) {
            return "Not Registered";
        } else if (billingExpiryDay == -1) {
            return getExpiryDateString();
        }
        return billingExpiry;
    }

    /**
     * Same parse-and-reset pattern as setFailOverAddOns. A present module with null properties
     * keeps its old expiry values.
     */
    private void setBillingAddOns() {
        if (wield.isModulePresent("BILLING")) {
            isBillingAvailable = true;
            Properties moduleProp = wield.getModuleProperties("BILLING");
            if (moduleProp != null) {
                String expiryDay = moduleProp.getProperty("Expiry");
                if ((expiryDay != null) && !expiryDay.equalsIgnoreCase("ForEver")) {
                    String[] days = expiryDay.split("-");
                    int year = Integer.parseInt(days[0]);
                    int month = Integer.parseInt(days[1]);
                    int date = Integer.parseInt(days[2]);

                    Date billingExpiryDate = new Date(year-1900,month -1,date);
                    billingExpiryDate.setHours(0);
                    billingExpiryDate.setMinutes(0);
                    billingExpiryDate.setSeconds(0);
                    
                    billingExpiryDay = billingExpiryDate.getTime();
                    SimpleDateFormat sf = new SimpleDateFormat("yyyy-MM-dd");
                    billingExpiry = sf.format(billingExpiryDate);
                    hasExpiry = true;
                    nfLogger.info("System time is" + System.currentTimeMillis() + " Billing Expiry" + billingExpiryDay);
                } else {
                    billingExpiryDay = -1;
                }
            }
        } else {
            nfLogger.info("resetting Billing license");
            isBillingAvailable = false;
            billingExpiryDay = -1;
        }
    }

    private boolean isBillingAvailable = false;
    private long billingExpiryDay = -1;
    private String billingExpiry = null;

    

   

    /* ========================================== CAP PLAN Addons ===============*/

    public boolean isCapPlanAvailable() {
        // When PERFORM_MONITORING is present, these capacity-planning fields carry its values
        // instead of the CAPACITYPLANNING module's.
        return iscapPlanAvailable;
    }

    public long getcapPlanExpiryTime(){
        return capPlanExpiryDay;
    }

    /**
     * Returns 9999 when there is no dated expiry, truncated whole days when the date is in the
     * future, and -1 when it has passed or the module is absent.
     */
    public long getcapPlanExpiryDays() {
        if (iscapPlanAvailable && (capPlanExpiryDay == -1))
            return 9999;
        else if (System.currentTimeMillis() < capPlanExpiryDay) {
            long days = (capPlanExpiryDay - System.currentTimeMillis()) / (24 * 60 * 60 * 1000);
            return days;
        } else {
            return -1;
        }
    }

    /**
     * An absent module counts as expired, and -1 means it never expires.
     */
    public boolean isCapPlanExpired() {
        if (iscapPlanAvailable) {
            if (( capPlanExpiryDay != -1) && System.currentTimeMillis() > capPlanExpiryDay) {
                return true;
            } else {
                return false;
            }
        } else {
            return true;
        }
    }

    /**
     * Returns "Not Registered", the general expiry string, or the stored capacity-planning date,
     * chosen by availability and by whether a date was parsed.
     */
    public String getCapPlanExpiry() {
        if (!iscapPlanAvailable) {
            return "Not Registered";
        } else if (capPlanExpiryDay == -1) {
            return getExpiryDateString();
        }
        return capPlanExpiry;
    }

    /**
     * Same parse-and-reset pattern as the other add-on setters. The ForEver branch leaves
     * capPlanExpiry at its previous value, which the getter ignores because the timestamp is -1.
     */
    private void setCapPlanAddOns() {
        if (wield.isModulePresent("CAPACITYPLANNING")) {
            iscapPlanAvailable = true;
            Properties moduleProp = wield.getModuleProperties("CAPACITYPLANNING");
            if (moduleProp != null) {
                String expiryDay = moduleProp.getProperty("Expiry");
                if ((expiryDay != null) && !expiryDay.equalsIgnoreCase("ForEver")) {
                    String[] days = expiryDay.split("-");
                    int year = Integer.parseInt(days[0]);
                    int month = Integer.parseInt(days[1]);
                    int date = Integer.parseInt(days[2]);

                    Date capPlanExpiryDate = new Date(year-1900,month -1,date);
                    capPlanExpiryDate.setHours(0);
                    capPlanExpiryDate.setMinutes(0);
                    capPlanExpiryDate.setSeconds(0);
                    
                    capPlanExpiryDay = capPlanExpiryDate.getTime();

                    SimpleDateFormat sf = new SimpleDateFormat("yyyy-MM-dd");
                    capPlanExpiry = sf.format(capPlanExpiryDate);
                    hasExpiry = true;

                    nfLogger.info("System time is" + System.currentTimeMillis() + " Cap Plan Expiry" + capPlanExpiryDay);
                } else {
                    capPlanExpiryDay = -1;
                }
            }
        } else {
            nfLogger.info("resetting Capacity license");
            iscapPlanAvailable = false;
            capPlanExpiryDay = -1;
        }
    }



    private boolean iscapPlanAvailable = false;
    private long capPlanExpiryDay = -1;
    private String capPlanExpiry = null;

    


    /**
     * Returned as-is by getExpiryDateString and by each add-on getter whose module has no dated
     * expiry.
     */
    private String expiry = "Never";

    /**
     * The evaluation expiry is split on spaces, not hyphens, into year, month and day, then
     * reformatted as yyyy-MM-dd at local midnight. "never" matches in any case. A null expiry
     * string throws NullPointerException and non-numeric parts throw NumberFormatException, both
     * out of checkLicense.
     */
    private void setExpiry(){


        String licenseExpiry = wield.getEvaluationExpiryDate();
        if(licenseExpiry.equalsIgnoreCase("never")) {
                expiry = "Never";
        }  else {
            String[] days = licenseExpiry.split(" ");
            int year = Integer.parseInt(days[0]);
            int month = Integer.parseInt(days[1]);
            int date = Integer.parseInt(days[2]);

            Date expiryDate = new Date(year-1900,month -1,date);
            expiryDate.setHours(0);
            expiryDate.setMinutes(0);
            expiryDate.setSeconds(0);


            SimpleDateFormat sf = new SimpleDateFormat("yyyy-MM-dd");
            expiry = sf.format(expiryDate);

            hasExpiry = true;

        }
    }

}
