package com.adventnet.netflow.ipsla;

import com.adventnet.tools.prevalent.Wield;

import java.util.Calendar;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Properties;
import java.util.StringTokenizer;

/**
 * This class is Utility class to check & obtain the license details for all
 * the VoIP & IPSLA modules.
 */
public class IPSLALicenseUtil {

	/**
	 * Instance of Wield class.
	 */
	private static Wield licenseObj;
	
	/**
	 * The IPSLA Module keyword that must be used when using this class.
	 */
	public static final String IPSLAMODULE = "IPSLA";

	/**
	 * The VoIP Module keyword that must be used when using this class.
	 */

	public static final String VOIPMODULE = "VoIP";

		
	/**
	 * Singleton object for IPSLALicenseUtil.
	 */
	private static IPSLALicenseUtil licenseUtil = null;
	
	/**
	 * To store the status of add-on modules.
	 */
	private static Map isAddonEnabledProps = null;
	
	/**
	 * HashMap to hold the Module name to UIName (for the licensing page) mapping.
	 */
	private static HashMap addonModuleDisplayNamesMap = new HashMap();
	
	static{
		//Add-on/Modules to show on licensing page of IPSLA web client.
		addonModuleDisplayNamesMap.put(IPSLAMODULE, "WAN RTT");
		addonModuleDisplayNamesMap.put(VOIPMODULE, "VoIP");
	}
	
	/**
	 * Method to get the singleton instance of IPSLALicenseUtil.
	 * @return
	 */
	public static IPSLALicenseUtil getInstance() {
		if ( licenseUtil == null ) {
			licenseUtil = new IPSLALicenseUtil();
		}
		return licenseUtil;
	}

	/**
	 * Private Constructor.
	 */
	private IPSLALicenseUtil() {
		licenseObj = Wield.getInstance();
	}

	/**
	 * This method gets the value of the allowed number of IPSLA monitors from
	 * the license.
	 * 
	 * @param monitorType -
	 *            type of the monitor - VoIP or IPSLA
	 * @return allowed number of IPSLA monitors
	 */
	public String getAllowedIPSLAMonitorsCount(String monitorType) {
		String cnt = null;
		Properties ipslaAddonLicenseProps = licenseObj.getModuleProperties(VOIPMODULE);
		if( ipslaAddonLicenseProps != null ) {			
			cnt = ipslaAddonLicenseProps.getProperty("NumberOfMonitors");
			if(cnt.equalsIgnoreCase("unlimited")){
				// "unlimited" becomes Integer.MAX_VALUE so callers can still parse the value and
				// compare it as an int.
				cnt = Integer.toString(Integer.MAX_VALUE);
			}
		}
		return cnt;
	}

	/**
	 * Method to check whether the user can add an IPSLA monitor.
	 * 
	 * @param monitorType
	 * @return
	 */

	public boolean canAddIPSLAMonitor(String monitorType) {
		// A missing count or any exception, including a count that is not a number, leaves the
		// result false.
		boolean canAdd = false;
		try {
			String monitorsCnt = getAllowedIPSLAMonitorsCount(monitorType);
			if (monitorsCnt != null) {
				int existingCnt = IPSLADBUtil.getInstance().getAllIPSLACount();
				if (existingCnt < Integer.parseInt(monitorsCnt)) {
					canAdd = true;
				}
			}
		} catch (Exception e) {
			System.out.println("Exception while checking add monitor license:" + e );
			e.printStackTrace();
		}
		return canAdd;
	}

	/**
	 * Method Obtains the Evaluation days remaining for the given add-on/module license.
	 * If there is no expiry date for the license, then Integer.MAX_VALUE is returned.
	 * If the add-on is not applied, then -1 is returned.
	 * @param addonName - 	Add-On/Module name.
	 * @return the remaining days for an add-on if it has expiry, or MAX_VALUE if not.
	 */
	 public int getRemainingEvalutionDaysForAddon(String addonName){
		 
		 String userType = licenseObj.getUserType();
		 // User type "T" is treated as having no expiry, whatever add-on is asked for.
		 if(userType.equalsIgnoreCase("T")){
			 return Integer.MAX_VALUE;	 
		 }
		 
		 int remainingDays = -1;
		 Properties addonLicenseProps = licenseObj.getModuleProperties(addonName);
		 if(addonLicenseProps != null){
			 String expiryDateStr = addonLicenseProps.getProperty("Expiry");
			 if(expiryDateStr == null){
				 remainingDays = Integer.MAX_VALUE;
			 } 
			 else {
				 StringTokenizer dateToks = new StringTokenizer(expiryDateStr,"-");
				 int year = Integer.parseInt(dateToks.nextToken());
				 // Expiry is read as year-month-day split on '-'. The month is 1-based there,
				 // while Calendar months start at 0.
				 int month = Integer.parseInt(dateToks.nextToken())-1;
				 int date = Integer.parseInt(dateToks.nextToken());
				 Calendar cal = Calendar.getInstance();
				 // The add-on stays valid through 23:59:59 of its expiry day, in the default time
				 // zone.
				 cal.set(year, month, date, 23, 59, 59);				 
				 long expiryInMillis = cal.getTimeInMillis();
				 long remainingDaysInMillis = expiryInMillis - System.currentTimeMillis();
				 // Integer division truncates to whole days. For example, 36 hours left is
				 // 129,600,000 / 86,400,000 = 1, and anything under 24 hours gives 0, which
				 // isAddonEnabled counts as not enabled.
				 remainingDays = (int)(remainingDaysInMillis / (24 * 60 * 60 * 1000));			
			 }
		 }
		 
		 return remainingDays;
	 }
	 
	 
	 /**
	  * Method to check whether the licensing information is for an add-on or not
	  * @param addonName - 	Add-On/Module name.
	  * @return true if the given add-on has valid license, false otherwise.
	  */
	 public boolean isAddonEnabled(String addonName){
		 // The map is built on the first call and reused on every later call. Only modules listed
		 // in addonModuleDisplayNamesMap get an entry, so any other name returns false.
		 if(isAddonEnabledProps == null){			 
			 isAddonEnabledProps = new HashMap();
			 HashMap addonModules = getAddonModuleDisplayNamesMap();
			 Iterator moduleIte = addonModules.keySet().iterator();
			 while(moduleIte.hasNext()){
				 String currAddonName = (String)moduleIte.next();				 
				 int remainingDays = getRemainingEvalutionDaysForAddon(currAddonName);
				 if(remainingDays > 0){
					 isAddonEnabledProps.put(currAddonName, true);
				 } 
				 else{
					 isAddonEnabledProps.put(currAddonName, false);
				 }
			 }
		 }
		 		 
		 //Get the value
		 if(isAddonEnabledProps.get(addonName) != null){
			 return ((Boolean)isAddonEnabledProps.get(addonName)).booleanValue();
		 }
		 return false;
	 }
	 
	 /**
	  * Method to get the Module name to displayName(as it appears in the licensepage) as a HashMap.
	  * @return
	  */
	 public HashMap getAddonModuleDisplayNamesMap(){
		 return addonModuleDisplayNamesMap;
	 }

	 /**
	  * Method to check whether the IPSLA license is applied or not
	  * @return
	  */
	 public boolean isIPSLALicenseApplied() {
		 // Only the presence of the VoIP module's properties decides the result.
		 if(licenseObj.getModuleProperties(IPSLALicenseUtil.VOIPMODULE)!=null){
			return true;
		}
		return false;
	 } 

	 /**
	  * This method refreshes the wield properties. 
	  */
	 public static void refreshWield(){
		 // The constructor reassigns the static licenseObj, so creating a throwaway instance
		 // reloads Wield for every caller.
		 new IPSLALicenseUtil();
	 }
	 
	 /**
	  * Method to get the ExpiryDate string for a given module.
	  * @return
	  */
	 public String getExpiryDate(String addonName){
		 // This never returns null. A module without a license, or without an Expiry entry, yields
		 // an empty string.
		 String voipExpiry = "";
		 Properties addonLicenseProps = licenseObj.getModuleProperties(addonName);
		 if(addonLicenseProps != null){
			 voipExpiry = addonLicenseProps.getProperty("Expiry");
			 if(voipExpiry == null){
				 voipExpiry = "";
			 }
		 }
		 return voipExpiry;
	 }
 

}
