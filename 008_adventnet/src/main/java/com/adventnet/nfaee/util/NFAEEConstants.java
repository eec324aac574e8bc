/*
 * Holds process-wide settings and shared state as public static fields. These cover mode, failover
 * and upgrade codes, ID limits, connection and proxy settings, and file paths built from the
 * server.home system property. The collection fields use synchronized wrappers, Hashtable or
 * ConcurrentHashMap, so each single operation on them may run from several threads. The only
 * behaviour here is getDateFormatString, which formats a timestamp while holding a lock on the
 * shared formatter.
 */
package com.adventnet.nfaee.util;

import java.io.File;
import java.sql.Timestamp;
import java.text.SimpleDateFormat;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Set;
import java.util.SortedMap;
import java.util.TreeMap;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ScheduledThreadPoolExecutor;

public class NFAEEConstants
{
	public static int maxCollectorId = 1; 
    public static int routerMaxID = 50000;
    public static int idGenMaxID = 5000000;
    public static long longIDGenPerColl = 1000000000;
    public static int ipGrpMAXID = 2500001 ;
    
    //......working modes
    protected static final int STANDALONE       = 0;
    protected static final int REPORTING_SERVER = 1;
    protected static final int COLLECTOR_SERVER = 2;
    
    /**
     * -1 matches none of the three working-mode values declared above.
     */
    public static int workingMode = -1;
	
	// ...... cache for conf files
	public static SortedMap confFileCache = Collections.synchronizedSortedMap(new TreeMap());
	public static int confCache_Count = 30;

    //......one minute data buffering
	public static ConcurrentHashMap oneMinuteHash = new ConcurrentHashMap();
    
    //......collector details
    public static CollectorDetails collDetails = null;
	public static final int NON_FAILOVER = 0;
	public static final int PRIMARY_SERVER = 1;
	public static final int SECONDARY_SERVER = 2;

	public static int buildNumber = -1; //No I18N
	
	//.. build Upgrade mode
	public static final int COMPATIBLE = 0;
	public static final int NEEDS_PATCH = 1;
	public static final int HIGHER_VERSION = 2;
	public static final int INVALID_COLLECTOR = 3;

	/**
	 * With server.home set to "/opt/srv" on a Unix system, this is "/opt/srv/nfaee", and the
	 * run-time, unloaded, collector-conf and license paths extend it.
	 */
	public static final String TEMP_DIRECTORY      = System.getProperty("server.home") + File.separator + "nfaee"; 
	public static final String RUN_TIME_CONF       = TEMP_DIRECTORY + File.separator + "runtimeconf"; // No I18N
	public static final String UNLOADED_FILE_CONF  = TEMP_DIRECTORY + File.separator + "unloadedfiles"; // No I18N
	/**
	 * Ends with a separator, unlike TEMP_DIRECTORY, so a caller can append a name directly, as
	 * NFAEECSRequestList does.
	 */
	public static final String SERVER_CONF_DIR     = System.getProperty("server.home") + File.separator + "conf" + File.separator;
	/**
	 * Not final, unlike the paths around it, so it can be reassigned at run time.
	 */
	public static String 	   buildPath 		   = SERVER_CONF_DIR+ File.separator + "netflow" + File.separator + "About.properties";
	public static final String CONF_DIRECTORY      = TEMP_DIRECTORY + File.separator + "collectorConf"; 
	public static final String LICENCE_FILE        = System.getProperty("server.home") + File.separator + "lib" + File.separator +"AdventNetLicense.xml"; // No I18N
	public static final String COLL_LICENSE_FILE   = TEMP_DIRECTORY + File.separator + "Coll_AdventNetLicense.xml";                          // No I18N
	public static final String COLLECTOR_FILE      = SERVER_CONF_DIR + File.separator + "NFAEE" + File.separator + "CollectorInfo.txt";
	public static String serverIP = "localhost"; // No I18N
	public static int httpsPort = 443;
	public static String hotStandIP = null;
	public static int hotStandHttpsPort = 443;
	public static boolean isHttp = false;
	
	public static String latestPPM = null;
	public static String revertedPPM = null;
    /**
     * Single calls are synchronized by the wrapper, but iterating over the set still needs a
     * manual lock on the set itself.
     */
    public static Set inCompatibleCollectors= Collections.synchronizedSet(new HashSet());
    public static Set downCollectors= Collections.synchronizedSet(new HashSet());
    public static long runTimeConfFetchInterval=60000;
    public static long probeTimerInterval=60000;
    public static boolean connected=false;
    public static boolean isCompatible = true;
    public static Object connectedtoCS=new Object();
    
    /**
     * Tab and newline separators for load text. The MSSQL variants keep their separators as
     * hex-literal text instead of control characters.
     */
    public static final String LOAD_TERMINATOR = "\t"; //No I18N
    public static final String LINE_TERMINATOR = "\n"; //No I18N
    public static final String LOAD_TERMINATOR_MSSQL = "0x09"; //No I18N
    public static final String LINE_TERMINATOR_MSSQL = "0x0A"; //No I18N

    /**
     * SimpleDateFormat is not thread-safe, so every call locks this one shared instance. The
     * pattern gives a two-digit year, month, day, 24-hour time to the second and then a zone
     * offset such as +0530, all without separators.
     */
    private static SimpleDateFormat df=new SimpleDateFormat ("yyMMddHHmmssZ");
    public static String getDateFormatString(Timestamp t){
    	synchronized (df) {
    		return df.format(t);
    	}
    }
    
    public static String proxyPassword=null;
    public static String proxyUserName=null;
    public static HashSet bussList=null;
    public static HashSet operImpliedRole=null;
    public static HashSet guestImpliedRole=null;
    public static String csTZone = null;
    public static ScheduledThreadPoolExecutor dataLoader = null;
	public static int dataLoadingThreads = 2;
	public static boolean hasZips = false;
	/**
	 * Hashtable locks each method and rejects null keys and values.
	 */
	public static Hashtable collector_Zips = new Hashtable();
	public static final String EXTRACTED = CONF_DIRECTORY + File.separator + "extracted";
	/**
	 * ConcurrentHashMap rejects null keys and values, so callers must never store null in these
	 * maps.
	 */
	public static ConcurrentHashMap<String, Double> collFlowRate = new ConcurrentHashMap<String, Double>();
	public static ConcurrentHashMap<String, Integer> collInfCount = new ConcurrentHashMap<String, Integer>();
	public static ConcurrentHashMap<String, Integer> collIPSLACount = new ConcurrentHashMap<String, Integer>();
	public static ConcurrentHashMap<String, Integer> collDPICount = new ConcurrentHashMap<String, Integer>();
	public static ConcurrentHashMap<String, HashSet> collVsnewRIP = new ConcurrentHashMap<String, HashSet>();
	/**
	 * Only the outer map is concurrent. The HashMap and HashSet values above are plain collections
	 * and need their own guarding when shared.
	 */
	public static ConcurrentHashMap<String, HashMap> collVsTimeMap = new ConcurrentHashMap<String, HashMap>();
	public static boolean sendCSReqThroughProxy=false;
}
