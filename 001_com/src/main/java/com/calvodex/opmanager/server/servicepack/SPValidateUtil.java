/*
 * Checks whether a scheduled service pack upgrade may start and, if it may, hands the work to an
 * upgrade handler class that is either loaded from the running classpath or from a freshly
 * downloaded bootup patch. validateScheduleUpgrade runs its gates in a fixed order: in-progress
 * guard, server role, failover, scheduler option, license, remote service pack lookup, build
 * compatibility, then handler loading and reflective download queries. Static fields carry the
 * lookup results and the chosen handler class and instance between these steps,
 * proceedForScheduleUpgrade and the waiting thread. Failure reasons are written to upgradeMap
 * under the key "message". doThreadWait starts a delayed install that
 * doInterruptUpgradeWaitingPeriod can cancel.
 */
package com.calvodex.opmanager.server.servicepack;

import com.adventnet.me.opmanager.server.benchmark.BenchMarkdata;
import com.adventnet.me.opmanager.server.devicetype.DevicePackageHandler;
import com.adventnet.me.opmanager.server.util.LicenseUtil;
import com.adventnet.me.opmanager.urlmonitor.UrlDataHandler;
import com.adventnet.nms.util.FailOverUtil;
import com.adventnet.nms.util.FileConstants;
import com.adventnet.nms.util.NmsUtil;
import com.adventnet.nms.util.PureUtils;
import com.adventnet.tools.prevalent.Wield;
import com.me.tools.zcutil.METrack;

import java.io.File;
import java.io.FileInputStream;
import java.text.MessageFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;
import java.util.Vector;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

public class SPValidateUtil {

	 /**
	  * Base directory for the marker files checked below: autoUpgradeProgressHalt.tmp,
	  * autoUpgrade.tmp and empowernobackup.txt.
	  */
	 private static String rootDir = PureUtils.rootDir;
	 /**
	  * Both set by getBootupPatchInfoFromZC from the first remote service pack record; buildNo is
	  * parsed into latestBuildNo by doCompatibilityCheck.
	  */
	 private static String bootupURL = null;
	 private static String buildNo = null;
	 
	 /**
	  * Set by the static block when the local setup file exists; it skips the remote lookup and
	  * the version comparisons, and takes the target build from TESTING_BUILD_NO.
	  */
	 private static boolean isLocalSetup = false;
	 private static int currentBuildNo = -1;
	 private static int latestBuildNo = -1;
	 /**
	  * Stays -1 unless a record supplies sp_compatible_version; at -1 the test compatibleVersion >
	  * currentBuildNo is false for any non-negative running build, so the check passes.
	  */
	 private static int compatibleVersion = -1;
	 private static Properties localSetupProps = null;
	 
	 /**
	  * Only the "message" key is used; each failure overwrites it and nothing clears it, so a
	  * caller may read a message left by an earlier call.
	  */
	 Map<String,String> upgradeMap = new HashMap<>();
	 /**
	  * Per-instance guard, so it only blocks repeat calls on the same object; doPPMUpgrade is
	  * synchronized on that object as well.
	  */
	 boolean isUpgradeInProgress = false;
	 /**
	  * Handler class and instance used by every reflective call here; static so the inner waiting
	  * thread and later calls share them, and null until validateScheduleUpgrade reaches its
	  * loading step.
	  */
	 static Class myObjectClass = null;
	 static Object objRef=null;
	 /**
	  * Holds only the most recently started waiting thread; a second doThreadWait replaces the
	  * reference, and doInterruptUpgradeWaitingPeriod then reaches only that newer thread.
	  */
	 static Thread interruptThread = null;
	    
	 static {
	  	if(new File(SPConstants.LOCAL_SETUP_FILE).exists()){
	  		isLocalSetup = true;
	  		localSetupProps = new Properties();
	  		loadLocalSetupProperties(SPConstants.LOCAL_SETUP_FILE, localSetupProps);
	  	}
	 }
	 	 
	 public Map<String,String> getUpgradeErrMap(){
	  	return this.upgradeMap;
	 }
	    
	 /**
	  * Validation and scheduling run under the instance lock, so two callers on one instance
	  * cannot interleave between the check and the hand-off.
	  */
	 public synchronized void doPPMUpgrade() {
	 	if(validateScheduleUpgrade()){
	 		proceedForScheduleUpgrade();
	 	}
	 }
	    
	 /**
	  * Returns true only when every gate passes and the handler reports download properties;
	  * reflective failures, bad numbers and other exceptions end in the catch below with the flag
	  * cleared.
	  */
	 public boolean validateScheduleUpgrade() {
	     String errMsg = null;
	     boolean isProceedToUpgrade = false;
	     try {
	    	 
	    	 String haltFile = rootDir+File.separator+"autoUpgradeProgressHalt.tmp";
	    	 File tmpFile = new File(haltFile);
	    	 // A halt file clears the flag, so an in-progress state left over from an interrupted
	    	 // run does not block a new one.
	    	 if(tmpFile.exists()){
	    		 isUpgradeInProgress = false;
	    	 }
	    	 
	    	 if(isUpgradeInProgress){
	    		 upgradeMap.put("message", NmsUtil.GetString("webclient.api.servicepack.error.alreadyrunning"));
	       		 return false;
	    	 }
	    	 // Set before the gates run so a repeat call is rejected while this run and the
	    	 // scheduled upgrade that follows are active; each failure branch below resets it.
	    	 isUpgradeInProgress = true;
	    	 
	 		// Server roles 1 and 2, lee and rack builder setups stop here with false and no
	 		// message.
	 		if (NmsUtil.getServerRole() == 1 || NmsUtil.getServerRole() == 2 || NmsUtil.leeEnabled || NmsUtil.isRackBuilder) {
	 			return isProceedToUpgrade;
	 		}
	 		if(isFailOverConfigured()){
	 			errMsg = NmsUtil.GetString("webclient.api.servicepack.error.failovernotsupported");
	 			upgradeMap.put("message", errMsg);
	 			SPLogger.printErr(1, errMsg, null);
	 			isUpgradeInProgress = false;
	 			return false;
	 		}
	 		if (!SPSchedulerUtil.getInstance().isUpgradeEnable()) {
	 			errMsg = NmsUtil.GetString("webclient.api.servicepack.error.upgradeOption.disable");
	 			upgradeMap.put("message", errMsg);
	 			SPLogger.printErr(1, errMsg, null);
	 			isUpgradeInProgress = false;
	 			return false;
	 		}
	 		// checkLicenseExpired returns true when the license still allows an upgrade, so false
	 		// here means blocked.
	 		if (!checkLicenseExpired()) {
	 			errMsg = NmsUtil.GetString("webclient.ams.expired");
	 			upgradeMap.put("message", errMsg);
	 			SPLogger.printErr(1, errMsg , null);
	 			isUpgradeInProgress = false;
	 			return false;
	 		}
	 		if (!getBootupPatchInfoFromZC()) {
	 			errMsg = NmsUtil.GetString("webclient.api.servicepack.error.metrackinfo");
	 			upgradeMap.put("message", errMsg);
	 			SPLogger.printErr(1, errMsg , null);
	 			isUpgradeInProgress = false;
	 			return false;
	 		}
	 		if(!doCompatibilityCheck()){
	 			isUpgradeInProgress = false;
	 			return false;
	 		}
	 		
	 		// A patch link from the remote record means the handler is loaded from the downloaded
	 		// patch; otherwise the SPHandler class already on the classpath is used.
	 		if(bootupURL != null && bootupURL.length() > 0){
	             boolean downloadBootUp = downloadAndExtractBootupPatch();
	             String creatorStatus = null;
	             // Proxy settings are passed with each status report sent below.
	             Properties props = getProxyProps();

	             creatorStatus= downloadBootUp ? "servicepack_installation_started" : "servicepack_installation_failed";
	             if(!downloadBootUp) {
	             	errMsg = NmsUtil.GetString("webclient.api.servicepack.error.bootupdownloadfailed");
	     			upgradeMap.put("message", errMsg);
	             	SPLogger.printErr(1, errMsg , null);
	             	METrack.updateServicePackInstallationStatus(creatorStatus, errMsg, buildNo, props);
	     			isUpgradeInProgress = false;
	     			return false;
	             }
	             boolean isLoadedSuccess = loadBootupPatch();
	             creatorStatus = isLoadedSuccess ? "servicepack_installation_started" : "servicepack_installation_failed";
	             if(!isLoadedSuccess){
	                errMsg = NmsUtil.GetString("webclient.api.servicepack.error.bootupdownloadfailed");
	     			upgradeMap.put("message", errMsg);
	             	SPLogger.printErr(1, errMsg , null);
	             	METrack.updateServicePackInstallationStatus(creatorStatus, errMsg, buildNo, props);
	     			isUpgradeInProgress = false;
	     			return false;
	             }
	             METrack.updateServicePackInstallationStatus(creatorStatus, "Successfully loaded bootup classes", buildNo, props);
	         } else {
	        	 myObjectClass = Class.forName("com.calvodex.opmanager.server.servicepack.SPHandler");
	        	 objRef = myObjectClass.newInstance();
	         }
	 		
	 		// Reflection is needed because myObjectClass may come from a separate class loader;
	 		// the returned value is read as a boolean via its string form, so anything other than
	 		// "true" counts as unavailable.
	 		boolean isSevicePackInfoAvailable = Boolean.valueOf(myObjectClass.getMethod("getServicePackInfoForDownload", String.class).invoke(objRef, SPHandler.isIncreaseDownloadCount()).toString());
	 		
	 		if(!isSevicePackInfoAvailable){
	 			errMsg = NmsUtil.GetString("webclient.api.servicepack.error.metrackinfo");
	 			upgradeMap.put("message", errMsg);
	 			SPLogger.printErr(1, errMsg + ", isInfoAvailable == " + isSevicePackInfoAvailable, null);
	 			isUpgradeInProgress = false;
	 			return false;
	 		}
	     
	         // Integer.TYPE selects a method taking a primitive int; reflection unboxes the
	         // Integer argument.
	         String ppmURL = (String) myObjectClass.getMethod("getPPMDownloadURL", Integer.TYPE).invoke(objRef, Integer.valueOf(latestBuildNo));
	         if (ppmURL == null) {
	         	errMsg = NmsUtil.GetString("webclient.api.servicepack.error.ppmurl");
	 			upgradeMap.put("message", errMsg);
	        	 SPLogger.printErr(1, errMsg + " :: PPM Url is not getting properly ::: " + ppmURL, null);
	        	 isUpgradeInProgress = false;
	        	 return false;
	         }
	         
	         boolean downloadPropsAvail = Boolean.valueOf(myObjectClass.getMethod("getPPMDownloadProperties", String.class).invoke(objRef, Integer.toString(latestBuildNo)).toString());
	         if (downloadPropsAvail) {
	         	// With a plain {0} in the pattern, MessageFormat formats the number using the
	         	// default locale's grouping, so build 7210 may show as "7,210".
	         	upgradeMap.put("message", MessageFormat.format(NmsUtil.GetString("webclient.api.servicepack.upgradeStarts"), latestBuildNo));
	         	isProceedToUpgrade = true;
	         } else {
	         	errMsg = NmsUtil.GetString("webclient.api.servicepack.error.metrackinfo");
	 			upgradeMap.put("message", errMsg);
	        	 SPLogger.printErr(1, errMsg + " :: Exception occured while getting service pack download props ::: " + downloadPropsAvail, null);
	        	 isUpgradeInProgress = false;
	        	 return false;
	         }
	     } catch (Exception ex) {
	     	errMsg = NmsUtil.GetString("webclient.api.servicepack.error.validateErr");
	 		upgradeMap.put("message", errMsg);
	        isUpgradeInProgress = false;
	     	ex.printStackTrace();
	     }
	     return isProceedToUpgrade;
	 }
	 
	 /**
	  * More than one failover property counts as configured; null, empty or a single entry do not.
	  */
	 private boolean isFailOverConfigured(){
    	Properties failoverDetails=FailOverUtil.getFailoverDetails();
       	try{
       		if(failoverDetails!=null && failoverDetails.size() > 1){
       			return true;
       		}else{
       			return false;
       		}
       	}catch(Exception ex){
       		ex.printStackTrace();
       		return false;
       	}
	 }
	    
	 /**
	  * Must follow a successful validateScheduleUpgrade; before that myObjectClass is null and the
	  * resulting exception is caught below, which also clears the flag. A null parameter list
	  * selects the no-argument scheduleUpgrade.
	  */
	 public void proceedForScheduleUpgrade(){
		 try {
			 myObjectClass.getMethod("scheduleUpgrade", null).invoke(objRef, null);
	     } catch (Exception ex) {
	     	isUpgradeInProgress = false;
	     	SPLogger.printErr(1, "Exception occured for schedule upgrade :: ", ex);
	     }
	 }
	    
	 /**
	  * The autoUpgrade.tmp file makes an upgrade visible even when this instance's flag is false.
	  */
	 public boolean checkUpgradeInProgess(){
		 String autoUpgrade = rootDir+File.separator+"autoUpgrade.tmp";
		 File tmpFile = new File(autoUpgrade);
		 
		 if(isUpgradeInProgress || tmpFile.exists()){
			 return true;
		 }
		 return false;
	 }

	/**
	 * Returns true when upgrading is allowed. The check is skipped when empowernobackup.txt exists
	 * or COUNTRY equals "jp" ignoring case. A numeric remaining-days value of 0 or less blocks the
	 * upgrade, e.g. "-3" blocks and "12" allows; "false" allows only evaluation or free licenses;
	 * any other text throws NumberFormatException to the caller.
	 */
	private boolean checkLicenseExpired() throws Exception {
         boolean isLicenseValid = true;
         if(!new File(rootDir+File.separator+"empowernobackup.txt").exists() && !getLocale().equalsIgnoreCase("jp")){
         	String remDays = LicenseUtil.getInstance().getAmsRemainingdays();
        	 SPLogger.printErr(1, "For License Check Remaining Days ### " + remDays, null);
        	 if(!remDays.equals("false")){
        		 long days = Long.parseLong(remDays);
        		 SPLogger.printErr(1, "For License Check Days Count ### " + days, null);
        		 if(days <= 0){
        			 isLicenseValid = false;
        			 SPLogger.printErr(1, "Your AMS license has been expired. Please Renew to upgrade.", null);
        		 }
        	 } else {
              	 if(!LicenseUtil.getInstance().isEvaluationUser() && !LicenseUtil.getInstance().getLicenseType().equals(NmsUtil.GetString("webclient.lic.free"))){
              		 isLicenseValid = false;
              		 SPLogger.printErr(1, "Unable to upgrade. Need to buy a AMS license to avail all latest features", null);
           		}
              }
         }
         return isLicenseValid;
	}

	/**
	 * Throws if the server parameters file cannot be read or has no COUNTRY key, since trim is
	 * called on the value directly.
	 */
	private String getLocale() throws Exception {
		Properties serverParamProps = new Properties();
		try (FileInputStream fis = new FileInputStream(new File(FileConstants.SERVERPARAMETERS_CONF))) {
			serverParamProps.load(fis);
		}
		String countryDetails = serverParamProps.getProperty("COUNTRY");
		return countryDetails.trim();
	}
	  
	 /**
	  * Returns true when a local setup is present, or when the first available record passes the
	  * edition check and its download call succeeds. A record with no patch link still returns
	  * true, leaving bootupURL empty or null, so validateScheduleUpgrade then uses the classpath
	  * handler. buildNo and compatibleVersion keep earlier values when the record omits them.
	  */
	 @SuppressWarnings("unchecked")
	private boolean getBootupPatchInfoFromZC(){
		 
		 if(isLocalSetup){
			 return true;
		 }
		 
		 SPHandler sp = new SPHandler();
		 Wield w = Wield.getInstance();
		 boolean status = false;
		 String compatibleVer = null;
		 String edition  = null; 
		 
		 try{
			 w.validateInvoke("OpManager");
			 Properties proxyProps = sp.getProxyProps();
			 if(proxyProps == null){
				 proxyProps = new Properties();
			 }
			 // Marks this request as on demand in the properties sent with the lookup.
			 proxyProps.setProperty("Instype", "OnDemand");
			 Vector<Properties> vec = BenchMarkdata.meTrack.getServicePacksAvailableForDownload(proxyProps);
			 SPLogger.printLog(1, "Service Packs Available Vector = "+vec);
			 if(vec == null || vec.isEmpty()){ 
				 SPLogger.printLog(1, "Not getting proper details from metrack = "+vec);
				 return status;
			 }
		     Properties prop = vec.get(0);
		     
		     if(prop != null){
		    	 SPLogger.printLog(1, "Service Packs Available Props = "+prop);
		    	 edition = prop.getProperty("allow_upgrade_for");
		         // Drops the first and last characters of allow_upgrade_for, e.g. "[A,B]" becomes
		         // "A,B"; a missing key throws and lands in the catch below, returning false.
		         edition = edition.substring(1, (edition.length() -1));
		         
		         SPLogger.printLog(1, "Current License Type = "+LicenseUtil.getInstance().getLicenseType()); 
			     if(!sp.doCheckCondition(edition,LicenseUtil.getInstance().getLicenseType())){
			    	 SPLogger.printLog(1, "Can't allowed to download the service pack for this particular edition= "+ LicenseUtil.getInstance().getLicenseType());
			    	 return status;
			     }

		         status = BenchMarkdata.meTrack.downLoadServicePack(prop.getProperty("ID"),"false",null);
		         SPLogger.printLog(1, "Download service pack properties = "+prop+" Status ::: "+status); 
		         
		         if(status){
		        	 SPLogger.printLog(1, "Can download service pack = "+status);
			         buildNo = prop.getProperty("product_version");
			         compatibleVer = prop.getProperty("sp_compatible_version");
			         
			         if( compatibleVer != null && compatibleVer.length() > 0){
			        	 compatibleVersion = Integer.parseInt(compatibleVer);
			         }
					 
					 bootupURL = prop.getProperty("sp_patch_link");
					 if(bootupURL != null && bootupURL.length() > 0){
						 return true;
					 }
			     }
		     }
		 }
		 catch(Exception ex){
			 SPLogger.printErr(1, "Exception occured for getting patch is available  = ", ex);
		 }
		 return status;
	 }
	 
	 /**
	  * Returns true unless the target build is unknown, unparsable, not newer than the running
	  * build, or needs a newer running build than installed. Example: running 7200, target 7210,
	  * compatible 7100 passes; compatible 7205 fails; target 7200 fails as already latest. A local
	  * setup skips both comparisons.
	  */
	 private boolean doCompatibilityCheck() {
		 boolean isValidBuild = false;
		 String errorMessage = null;
		 try{
			 currentBuildNo = getServerRunningBuildNo();
			 
			 if(isLocalSetup){
				 buildNo = localSetupProps.getProperty("TESTING_BUILD_NO");	 
		  	 }
			  
			 if(buildNo == null){
			    SPLogger.printErr(1, " Problem for getting Latest Build No ::: "+buildNo, null);
			    return false;
			 }
			 
			 latestBuildNo = Integer.parseInt(buildNo);
			 
			 if(!isLocalSetup){
				 if(currentBuildNo >= latestBuildNo){
					 errorMessage = NmsUtil.GetString("webclient.api.servicepack.error.alreadyLatestBuild");
					 upgradeMap.put("message", errorMessage);
					 SPLogger.printErr(1, errorMessage, null);
					 return false;
				 }
				 
				 if(compatibleVersion > currentBuildNo){
					 errorMessage = MessageFormat.format(NmsUtil.GetString("webclient.api.servicepack.error.compatibleVersionErr"), compatibleVersion);
					 upgradeMap.put("message", errorMessage);
					 SPLogger.printErr(1, errorMessage, null);
					 return false;
				 }
			 }
		 }
		 catch(Exception ex){
			 ex.printStackTrace();
			 return isValidBuild;
		 }
		 isValidBuild = true;
		 return isValidBuild;
	 }
	 
	 /**
	  * Creates a new ReloadableClassImpl on each call, parented to this class's loader, and
	  * replaces the shared handler class and instance with the SPHandler found in the bootup
	  * folder; returns false without loading when the bootup temp file is missing.
	  */
	 private boolean loadBootupPatch(){
		 File file = null;
		 boolean extractSuccess = false;
		 try{
			 file = new File(SPConstants.BOOTUP_TEMP_FILE);
			 SPLogger.printLog(1, "Classpath jar file path  :: "+file);
			 if(file.exists()){
				 ClassLoader parentClassLoader  = ReloadableClassImpl.class.getClassLoader();
				 ReloadableClassImpl classLoader = new ReloadableClassImpl(parentClassLoader);
				 myObjectClass = classLoader.loadClass(SPConstants.BOOTUP_FOLDER,"com.calvodex.opmanager.server.servicepack.SPHandler");
				 objRef = myObjectClass.newInstance();
				 extractSuccess = true;
			 }
		 }
		 catch(Exception ex){
			 SPLogger.printLog(1, "Exception occured for setting classpath   :: "+ex);
		 }
		 return extractSuccess;
	 }
	 
	 /**
	  * Errors are only printed, so props may be left empty or partly loaded.
	  */
	 public static void loadLocalSetupProperties(String fileName,Properties props){
	 		FileInputStream fis = null;
	 		try {
	 			fis = new FileInputStream(fileName);
	 			props.load(fis);
	 		} catch (Exception ex) {
	 			ex.printStackTrace();
	 		}finally{
	 			try{
	 				if(fis != null){
	 					fis.close();
	 				}
	 			}
	 			catch(Exception ex){
	 				ex.printStackTrace();
	 			}
	 		}
	 }
	 
	 /**
	  * Boolean.parseBoolean yields true only for "true" in any case; a missing template value
	  * gives false.
	  */
	 public boolean Isdirectconnection()
	 {
	 	 String isDirect=DevicePackageHandler.getInstance().getDeviceTemplateProp("DIRECT_CONNECTION_TO_INTERNET");
	 	 return Boolean.parseBoolean(isDirect);
	 }
	 
	 /**
	  * A direct connection gives empty properties; otherwise the proxy handler's result is
	  * returned as is, which may be null.
	  */
	 public Properties getProxyProps() throws Exception
	 {
	     Properties props = new Properties();
	     boolean isdirectConnection=Isdirectconnection();
	     SPLogger.printLog(1, "Direct Connection from the internet :: "+isdirectConnection);
	     
	     if(!isdirectConnection)
	     {

	     props = UrlDataHandler.getInstance().getProxyProps();
	     // only the keys are logged, the values may hold proxy credentials
	     SPLogger.printLog(1, "Configured Proxy Server Properties ::: Props = "+(props != null ? props.keySet() : null));

	     }
	     return props;
	 }
	 
	 /**
	  * Falls back to 7010 when About.properties cannot be read or lacks BUILD_NUMBER; the string
	  * is also recorded on the SPObject. A non-numeric BUILD_NUMBER throws NumberFormatException.
	  */
	 public int getServerRunningBuildNo() throws Exception {

		SPObject obj = new SPObject();
		String buildNo = "7010";
		String fileName = obj.getInstallationDir() + File.separator + "html" + File.separator + "About.properties";
		Properties prop = new Properties();
		FileInputStream fistream = null;
		try {
			fistream = new FileInputStream(new File(fileName));
			prop.load(fistream);
		} catch (Exception ex) {
			buildNo = "7010";
			SPLogger.printErr(1, "Exception occured while getting server running build number", ex);
		} finally {
			try {
				if (fistream != null) {
					fistream.close();
				}
			} catch (Exception ex) {
				SPLogger.printErr(1,
						"Exception occured while closing file stream for getting server running build number", ex);
			}
		}
		buildNo = prop.getProperty("BUILD_NUMBER", buildNo);
		obj.setRunningBuildNo(buildNo);
		
		return buildNo != null ? Integer.parseInt(buildNo) : -1;
	}
	 
	 /**
	  * Runs the download on a single-thread executor and waits for it; a task result of 0 means
	  * success, after which the zip is unzipped into the bootup folder and deleted. A non-zero
	  * result or a failed unzip returns false, the latter leaving the zip in place.
	  */
	 private boolean downloadAndExtractBootupPatch() {
	        String destPath = null;
	        boolean bootupAvailable = false, listen = true;
	        String classpath_fldr = null;
	        ExecutorService executor = null;
	        try {
	            executor = Executors.newSingleThreadExecutor();
	            SPLogger.printLog(1, "Patch Download Starts ::: Patch Download URL = "+bootupURL);
	            classpath_fldr = SPConstants.BOOTUP_FOLDER;
	            File dir = new File(classpath_fldr);
	            SPLogger.printLog(1, "Bootup Folder for new sources  = "+dir);
	            if (!dir.exists()) {
	                dir.mkdirs();
	            }
	            
	            destPath = classpath_fldr + "/" + "Bootup_Patch.zip";
	            SPLogger.printLog(1, "Classpath zip file path  = "+destPath);
	            BootupPatchDownloader callableTask = new BootupPatchDownloader(bootupURL, destPath);
	            Future<Integer> taskResult = executor.submit(callableTask);
	            // poll until the download task has finished
	            while(listen){
	            	// Future.get blocks until the result is ready, but isDone is checked first so
	            	// get is only called once the task has finished.
	            	if(taskResult.isDone() && taskResult.get() != 0){
	            		break;
	            	}
	            	if(taskResult.isDone() && taskResult.get() == 0){
	            		try{
	            			SPLogger.printLog(1, "Unzip particular classpath zip file and delete  = ");
	            			boolean unzipSuccess = UnzipUtility.getInstance().unzip(destPath, classpath_fldr);
	            			if (unzipSuccess) {
	            	            File zipFile = new File(destPath);
	            	            zipFile.delete();
	            	            bootupAvailable = true;
	                    	}
	            		}
	                    catch(Exception ex){
	                    	ex.printStackTrace();
	                    }
	                	break;
	            	}
	            }
	            
	        } catch (Exception ex) {
	            ex.printStackTrace();
	            bootupAvailable = false;
	        }
	        finally{
	        	// Shutting down lets the executor's worker thread end once the task is done.
	        	try{
	    			if(executor != null && !executor.isShutdown()){
	    				executor.shutdown();
	    			}
	    		}
	    		catch(Exception ex){
	    			ex.printStackTrace();
	    		}
	        }
	        return bootupAvailable;
	 }
	 
	 /**
	  * Returns at once; the install or the cancellation happens later on the new thread.
	  */
	 public void doThreadWait(long milliseconds){
		 try{
			 InterruptThreadHandler handler  = new InterruptThreadHandler(milliseconds);
			 interruptThread = new Thread(handler,"UpgradeInterruptThread");
			 interruptThread.start();
		 }catch(Exception ex){
			 SPLogger.printErr(1, "Exception occured while creating a new waiting thread for upgrade process ! ", ex);
		 }
	 }
	 
	 /**
	  * In the handler's own code only the sleep reacts to the interrupt; once the wait has ended
	  * and proceedToInstallPPM is running, this does not take the cancellation path.
	  */
	 public void doInterruptUpgradeWaitingPeriod(){
		 SPLogger.printLog(1, "Trying to interrupt thread == "+(interruptThread != null ? interruptThread.getName() : interruptThread));
		 if(interruptThread != null){
			 try{
				 interruptThread.interrupt();
				 boolean isInterrupted = interruptThread.isInterrupted();
				 SPLogger.printLog(1, interruptThread.getName()+" :: thread is interrupted = "+isInterrupted);
			 }catch(Exception x){
				 SPLogger.printErr(1, "Exception occured while interrupt auto upgrade waiting thread ! " , x);
			 }
		 }
	 }

	/**
	 * Inner class, but it only uses the static handler fields, not the enclosing instance's state.
	 */
	class InterruptThreadHandler implements Runnable {

		private long millisec = -1; 
		
		/**
		 * Empty parameter list used to look up the handler's no-argument methods.
		 */
		Class[] noparams = new Class[0];
		public InterruptThreadHandler(long milliseconds) {
			millisec = milliseconds;
		}

		@Override
		public void run() {
			try {
				SPLogger.printLog(1, "AutoUpgrade waiting period is started !!! "+new Date());
				Thread.sleep(millisec);
			
				SPLogger.printLog(1, "Class Object == "+(myObjectClass != null ? "is not null" : " is null"));
				try {
					// Reached only after the full wait, when the delayed install is handed to the
					// handler.
					myObjectClass.getMethod("proceedToInstallPPM",noparams).invoke(objRef, null);
				} catch (Exception ex) {
					SPLogger.printErr(1, "Exception occured while proceed to upgrade PPM after waiting period ! ", ex);
				}
			} catch (InterruptedException ex) {
				SPLogger.printLog(1, "AutoUpgrade Waiting Thread is interrupted !!! ");
				try {

					// Runs only when the sleep was interrupted; if cancelThreadWait throws,
					// deleteAutoUpgradeTempFile is skipped.
					myObjectClass.getMethod("cancelThreadWait",noparams).invoke(objRef,null);
					myObjectClass.getMethod("deleteAutoUpgradeTempFile",noparams).invoke(objRef,null);

				} catch (Exception e) {
					SPLogger.printErr(1, "Exception occured while deleting temp created files! ", e);
				}
			}
		}
	}
}
