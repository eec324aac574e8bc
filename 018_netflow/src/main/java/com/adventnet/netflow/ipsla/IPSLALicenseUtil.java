/*
 * Answers license questions for the VoIP and IPSLA add-on modules by reading module properties
 * from the shared Wield object, which the private constructor fetches. Monitor limits and expiry
 * dates come from those properties. When NetFlowUtil.showIT360Header is set, the limit and
 * remaining days become Integer.MAX_VALUE and add-ons count as enabled. isAddonEnabled works out
 * the enabled flag of every known module on its first call and caches the result in a static map.
 * refreshWield re-runs the constructor only to refetch Wield.getInstance() into the static field;
 * it does not touch that cache.
 */
package com.adventnet.netflow.ipsla;

import com.adventnet.netflow.flow.util.NetFlowUtil;
import com.adventnet.tools.prevalent.Wield;

import java.util.Calendar;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Properties;
import java.util.StringTokenizer;

public class IPSLALicenseUtil {

    /**
     * Static, so each construction, including the one in refreshWield, overwrites the object that
     * every instance reads.
     */
    private static Wield licenseObj;
    
    public static final String IPSLAMODULE = "IPSLA";
    public static final String VOIPMODULE = "VoIP";
    
    private static IPSLALicenseUtil licenseUtil = null;
    
    /**
     * Filled on the first isAddonEnabled call and never cleared, so later license changes do not
     * alter its answers.
     */
    private static Map isAddonEnabledProps = null;
    
    private static HashMap addonModuleDisplayNamesMap = new HashMap(); //[moduleName, moduleDisplayName]
    
    static {
    	addonModuleDisplayNamesMap.put(IPSLAMODULE, "WAN RTT");
    	addonModuleDisplayNamesMap.put(VOIPMODULE, "VoIP");
    }
    
    public static IPSLALicenseUtil getInstance() {
        if (licenseUtil == null) {
            licenseUtil = new IPSLALicenseUtil();
        }
        return licenseUtil;
    }
    
    private IPSLALicenseUtil() {
        licenseObj = Wield.getInstance();
    }
    
    /**
     * monitorType is not read. The limit comes from the VoIP module's "NumberOfMonitors" property,
     * with "unlimited" in any case turned into Integer.MAX_VALUE. The result is null when that
     * module has no properties.
     */
    public String getAllowedIPSLAMonitorsCount(String monitorType) {
        String cnt = null;
        
        if (NetFlowUtil.showIT360Header) {
            return Integer.toString(Integer.MAX_VALUE);
        }
        
        Properties ipslaAddonLicenseProps = licenseObj.getModuleProperties(VOIPMODULE);
        
        if (ipslaAddonLicenseProps != null) {
            cnt = ipslaAddonLicenseProps.getProperty("NumberOfMonitors");
            if (cnt.equalsIgnoreCase("unlimited")) {
                cnt = Integer.toString(Integer.MAX_VALUE);
            }
        }
        
        return cnt;
    }
    
    /**
     * Adding is allowed only when the count of all stored IPSLA monitors is strictly below the
     * limit, so a limit of "5" with 5 existing gives false. A null limit or any exception, such as
     * a non-numeric limit, also gives false.
     */
    public boolean canAddIPSLAMonitor(String monitorType) {
        boolean canAdd = false;
        try {
            String monitorsCnt = getAllowedIPSLAMonitorsCount(monitorType);
            if (monitorsCnt != null) {
                int existingCnt = IPSLADBUtil.getInstance().getAllIPSLACount();
                if (existingCnt < Integer.parseInt(monitorsCnt)) {
                    canAdd = true;
                }
            }
        }
        catch (Exception e) {
        	System.out.println("Exception while checking add monitor license:" + e);
            e.printStackTrace();
        }
        return canAdd;
    }
    
    public int getRemainingEvalutionDaysForAddon(String addonName) {
    	
        
        if(NetFlowUtil.showIT360Header == true)
        {
            return Integer.MAX_VALUE;
        }
        
        // A user type of "T", in any case, counts as never expiring.
        if (licenseObj.getUserType().equalsIgnoreCase("T")) {
            return Integer.MAX_VALUE;
        }
        
        int remainingDays = -1;
        
        // remainingDays stays -1 when the module has no properties.
        Properties addonLicenseProps = licenseObj.getModuleProperties(addonName);
        
        if (addonLicenseProps != null) {
            String expiryDateStr = addonLicenseProps.getProperty("Expiry"); // No i18n
            if (expiryDateStr == null) {
                remainingDays = Integer.MAX_VALUE;
            }
            else {
                // The expiry text is read as three hyphen-separated numbers: year, then month,
                // then day.
                StringTokenizer dateToks = new StringTokenizer(expiryDateStr, "-"); // No i18n
                int year = Integer.parseInt(dateToks.nextToken());
                int month = Integer.parseInt(dateToks.nextToken())-1; // Month value of Calendar is zero based. So, -1 is needed here.
                int date  = Integer.parseInt(dateToks.nextToken());
                Calendar cal = Calendar.getInstance();
                cal.set(year, month, date, 23, 59, 59); // Taking the end time of expiry date
                long expiryInMillis = cal.getTimeInMillis();
                long remainingDaysInMillis = expiryInMillis - System.currentTimeMillis();
                // Integer division truncates toward zero. With 36 hours left the result is 1, with
                // 20 hours left it is 0, and once the expiry has passed it is 0 or negative.
                remainingDays = (int) (remainingDaysInMillis/(1000 * 60 * 60 * 24));
            }
        }
        return remainingDays;
    }
    
    /**
     * Flags are computed for every module in the display-name map, not just the one asked for. A
     * name outside that map gives false.
     */
    public boolean isAddonEnabled(String addonName) { //Returns true if the addon evaluation is not expired
        if (isAddonEnabledProps == null) {
            isAddonEnabledProps = new HashMap();
            HashMap addonModules = getAddonModuleDisplayNamesMap();
            Iterator moduleIte = addonModules.keySet().iterator();
            while (moduleIte.hasNext()) {
                String currAddonName = (String) moduleIte.next();
                int remainingDays = getRemainingEvalutionDaysForAddon(currAddonName);
                // Zero or negative remaining days disable the module unless showIT360Header is
                // set.
                if(remainingDays <= 0 && !(NetFlowUtil.showIT360Header)) { 
                	isAddonEnabledProps.put(currAddonName, false);
                }
                else { 
                	isAddonEnabledProps.put(currAddonName, true); 
                } 
            }
        }
        
        if (isAddonEnabledProps.get(addonName) != null){
            return ((Boolean)isAddonEnabledProps.get(addonName)).booleanValue();
        } 
        else{
           return false;
        } 
    }
    
    public HashMap getAddonModuleDisplayNamesMap() {
        return addonModuleDisplayNamesMap;
    }
    
    /**
     * Checks only the VoIP module's properties, not the IPSLA module's.
     */
    public boolean isIPSLALicenseApplied() { //Returns true if the VoIP addon license is present
            if(licenseObj.getModuleProperties(VOIPMODULE) == null && (NetFlowUtil.showIT360Header == false)) {
               
                return false;
        	}
        	
    	return true;
    }

    public static void refreshWield()
    {
	   new IPSLALicenseUtil();	
    }
    

    /**
     * Returns an empty string, never null, when the module has no properties or no "Expiry" entry;
     * otherwise it returns the raw property text.
     */
    public String getExpiryDate(String addonName){
	
	String voipExpiry = "";

    	Properties addonLicenseProps = licenseObj.getModuleProperties(addonName);
    		
    	if (addonLicenseProps != null) {
            	    voipExpiry = addonLicenseProps.getProperty("Expiry"); // No i18n
       		    if (voipExpiry == null) {
			voipExpiry = "";
            	    } 
		    
            }
	return voipExpiry;        
    }
}
