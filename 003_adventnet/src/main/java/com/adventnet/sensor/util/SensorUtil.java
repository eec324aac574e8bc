/*
 * Keeps the record of packet sensors: rows in the NetFlow_Sensor table, plus in-memory copies in
 * SensorBean and in the static IP lists that the is...Device checks read. initialize picks a cold
 * or a warm start. A cold start creates a random installation key and stores it as the local row
 * with sensor id -1; a warm start reloads the rows, the per-type details and the NFG-to-sensor
 * map. addNewSensor writes a row and then fills the caches, while updateSensor and changeType keep
 * stored type strings such as "0,1,2" in step with the bean. Other helpers compare the packaged
 * PPM build with a system property and turn build numbers into version strings.
 */
package com.adventnet.sensor.util;

import com.adventnet.db.api.RelationalAPI;
import com.adventnet.dpi.util.DPIUtil;
import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.SortColumn;
import com.adventnet.ds.query.Table;
import com.adventnet.me.itom.framework.ITOMSecurityUtil;
import com.adventnet.netflow.flow.util.NetFlowExtendedUtil;
import com.adventnet.netflow.flow.util.NetFlowPersistenceRemote;
import com.adventnet.netflow.flow.util.NetFlowUtil;
import com.adventnet.netflow.utils.IfInfo;
import com.adventnet.nfaee.cs.NFAEEMigration;
import com.adventnet.nfaee.service.UnZip;
import com.adventnet.nfaee.util.CriticalDataSender;
import com.adventnet.nfaee.util.NFAEEConstants;
import com.adventnet.nfaee.util.NFAEEUtil;
import com.adventnet.nfg.util.NFGUtil;
import com.adventnet.nms.util.FileConstants;
import com.adventnet.persistence.DataAccess;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.adventnet.sensor.beans.SensorBean;
import com.adventnet.speedTest.util.SpeedTestUtil;
import com.adventnet.tools.update.XmlParser;

import java.io.File;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Locale;
import java.util.ResourceBundle;
import java.util.concurrent.ConcurrentHashMap;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.apache.commons.io.FileUtils;
import org.apache.commons.lang3.StringUtils;

/**
 * <p>
 * This util class handles all NPS related operations.
 */
public class SensorUtil {
	
	/**
	 * Holds "-1" until a cold start generates a key or a warm start reads it back from the row
	 * with sensor id -1; regenerateSensorKey replaces it.
	 */
	public static String sensorInstallationKey = "-1";
	public static final int NFG_SENSOR = 0;
	public static final int DPI_SENSOR = 1;
	public static final int ALL_SENSOR_DISABLED = -2;
	public static final int SPEED_TEST_SENSOR = 2;
	public static final int SENSOR_ENABLED = 0;
	public static final int SENSOR_DELETED = 1;
	public static final int SENSOR_WLC_STATUS = 3;
	public static final int SENSOR_FLOW_TYPE = 88;
	
	public static final String NFG_TABLE_NAME = "NetFlow_Generator";
	public static final String DPI_TABLE_NAME = "NetFlow_DPI";
	public static final String SPD_TABLE_NAME = "SPEED_TEST_SENSOR";
	
	private Logger logger = Logger.getLogger("com.adventnet.nfg");
	
	/**
	 * Created when the class is initialised, so the instance fields below, including the locale
	 * read from NetFlowUtil.Localevalue, take their values at that moment.
	 */
	private static SensorUtil sensorUtilInstance = new SensorUtil();
	
	/**
	 * Plain lists of IP strings, appended to by addNewSensor and populateAllSensorDetails. The
	 * is...Device checks read them; an IP shows up in every list whose type the sensor carries.
	 */
	public static ArrayList sensorIPs = new ArrayList();
	public static ArrayList nfgIPs = new ArrayList();
	public static ArrayList dpiIPs = new ArrayList();
	public static ArrayList spdIPs = new ArrayList();
	
	/**
	 * Maps NFG id to sensor id; it is filled only by loadNFGSensorMap during a warm start.
	 */
	public static ConcurrentHashMap<Integer,Integer> nfgSensorMap = new ConcurrentHashMap<Integer,Integer>();
	
	/**
	 * The getInstance method for this class SensorUtil
	 */
	public static SensorUtil getInstance(){
		return sensorUtilInstance;
	}
	
	Locale loc = new Locale (NetFlowUtil.Localevalue);
	ResourceBundle bundle = ResourceBundle.getBundle("resources/ApplicationResources",loc); 
	
  	
  	/**
  	 * Build number taken from the NPS_PPM_BUILD system property; isPPMExists treats 0 as "no build
  	 * known" and never matches it.
  	 */
  	public static int ppmAvail = 0;
  	
  	/**
  	 * Makes a fresh random key. The key is not stored here; coldInitSensor stores it by writing it
  	 * into the local row.
  	 */
  	public void populateSensorInstallKey(){
		sensorInstallationKey  = ITOMSecurityUtil.getInstance().getSecureRandomKey();
		logger.log(Level.INFO, " SENSOR KEY GEN");
		// Integer.valueOf throws on a missing or non-numeric property, and because nothing here
		// catches it, the exception reaches the caller.
		ppmAvail = Integer.valueOf(NetFlowUtil.getInstance().getSystemProp("NPS_PPM_BUILD"));
	}
  	
  	private void loadSensorInstallKey(){
  		sensorInstallationKey = getSensorInstallationKey();
  	}
  	
	/**
	 * When internal collection is allowed, a cold start does nothing here, and a warm start
	 * reloads only the sensor rows and the DPI details. Otherwise the full cold or warm path runs.
	 */
	public void initialize(boolean isColdStart) throws Exception{
		if(!NFAEEUtil.getInstance().allowForInternalColl()){
			if(isColdStart)
				coldInitSensor();
			else 
				warmInitSensor();
		}else{
			if(!isColdStart){
				populateAllSensorDetails();
				DPIUtil.getInstance().populateAllDPIDetails();
			}
		}
	}
	
	/**
	 * sensorType must be one single code such as "0", "1" or "2", compared with equals, and not a
	 * combined list. Any other value, for example "-1", still stores a row but sets no type flag.
	 */
	public boolean addNewSensor(int sensorID, String sensorIP, String sensorName, String unqID, String sensorType, int buildno, long time, String osType){
		try{
			DataObject dataObject = NetFlowPersistenceRemote.getPersistence().constructDataObject();
		    Row sensorRow = new Row("NetFlow_Sensor");
		    
		    sensorRow.set("SENSOR_ID", sensorID);
		    sensorRow.set("UNIQUE_ID", unqID);
		    sensorRow.set("SENSOR_NAME", sensorName);
		    sensorRow.set("SENSOR_TYPE", sensorType);
		    sensorRow.set("SENSOR_IP", sensorIP);
		    sensorRow.set("STATE", SENSOR_ENABLED);
		    sensorRow.set("BUILD_NO", buildno);
		    sensorRow.set("LAST_CONTACTED_TIME", time);
		    sensorRow.set("SENSOR_OS", osType);
		    
		    boolean isNFG = sensorType.equals(String.valueOf(NFG_SENSOR));
			boolean isDPI = sensorType.equals(String.valueOf(DPI_SENSOR));
			boolean isSPD = sensorType.equals(String.valueOf(SPEED_TEST_SENSOR));
			// A DPI sensor is refused before anything is written, and false is returned.
			if(isDPI && !IfInfo.getIfInfoInstance().allowDPI()){
				return false;
			}
			
			// The row is stored before any cache is touched. An exception thrown after this point
			// returns false, yet the row stays stored and the caches filled so far keep their
			// entries.
			dataObject.addRow(sensorRow);
			dataObject = NetFlowPersistenceRemote.getPersistence().add(dataObject);
			
			SensorBean sensor = new SensorBean();
			sensor.setSensorDetails(sensorID, unqID, sensorName, sensorIP, buildno, time, isDPI, isNFG, isSPD);
			SensorBean.addSensor(sensor);
			sensorIPs.add(sensorIP);
			// Every new sensor starts in state 0 in the shared state map, whatever its type.
			NetFlowExtendedUtil.sensorStateMap.put(sensorID, 0);
			if(isDPI){
				DPIUtil.getInstance().addDPIEngine(sensorID,0);
		    	dpiIPs.add(sensorIP);			
			}
			if(isNFG){
				NFGUtil.getInstance().addNewNFG(sensorID, "",sensor.getSensorType());
				nfgIPs.add(sensorIP);						
			}
			if(isSPD){
				SpeedTestUtil.getInstance().addSpeedTestSensor(sensorID, "",sensor.getSensorType());
				spdIPs.add(sensorIP);						
			}
			// Only on an internal collector: the mapping row is added to the data object that the
			// first add returned, and a second add call persists it.
			if(NFAEEMigration.getInstance().isInternalColl()){
				logger.info("Adding dpi engine mapping for internal collector..!! ");
			    Row row = new Row("NFASensor_CollectorMap");
			    row.set("SENSOR_ID", sensorID);
			    row.set("COLLECTOR_ID", NFAEEConstants.collDetails.getCollID());
			    
			    dataObject.addRow(row);
			    dataObject = NetFlowPersistenceRemote.getPersistence().add(dataObject);			    
			}
			logger.log(Level.INFO, "SENSOR_IP={0}", sensorIP);
			logger.log(Level.INFO, "SENSOR_TYPE={0}", sensorType);
			logger.log(Level.INFO, "Adding a new sensor::{0}", sensorName);
			return true;

		}catch(Exception uex){
			uex.printStackTrace();
			logger.info("Problem while adding NFG Details");
		}
		return false;
	}
	
	/**
	 * The local server is entered as a sensor with id -1, type "-1", build -1 and the installation
	 * key as its UNIQUE_ID. getSensorInstallationKey later finds the key through that row.
	 */
	private void coldInitSensor() {
		populateSensorInstallKey();	
		addNewSensor(-1, "localhost", "NFA Server", sensorInstallationKey, "-1", -1, System.currentTimeMillis(), "local");
    }
	
	/**
	 * Sensor rows load first, then the NFG, DPI and speed-test details, then the key and the NFG
	 * map.
	 */
	private void warmInitSensor() {
		logger.log(Level.INFO, " Sensor WARM START OF NFA SERVER");
		populateAllSensorDetails();
		NFGUtil.getInstance().populateAllNFGDetails();
		DPIUtil.getInstance().populateAllDPIDetails();
		SpeedTestUtil.getInstance().populateAllSpdDetails();
		loadSensorInstallKey();
		loadNFGSensorMap();
	}
	
	/**
	 * Only rows whose STATE equals SENSOR_ENABLED are loaded. The lists are appended to without
	 * being cleared first, so calling this twice adds every IP again.
	 */
	private void populateAllSensorDetails(){
		try{
			String sensorTbl = "NetFlow_Sensor";
			SelectQueryImpl confSel = new SelectQueryImpl(new Table(sensorTbl));
		    confSel.addSelectColumn(new Column(sensorTbl, "*"));
		    
		    Criteria c1 = new Criteria(new Column(sensorTbl, "STATE"), new Integer(SENSOR_ENABLED), 0);
		    confSel.setCriteria(c1); 
		    
		    DataObject confDataObj = NetFlowPersistenceRemote.getPersistence().get(confSel);
			    
			    Iterator confIter = confDataObj.getRows(sensorTbl);
		   	    while(confIter.hasNext()){
		   	    	Row sensorRow = (Row)confIter.next();
		   	    	Integer sensorID = (Integer)sensorRow.get("SENSOR_ID");
		   	    	String sensorName = (String)sensorRow.get("SENSOR_NAME");
		   	    	String sensorIP = (String)sensorRow.get("SENSOR_IP");
		   	    	String unqID = (String)sensorRow.get("UNIQUE_ID");
		   	    	String sensorType = (String)sensorRow.get("SENSOR_TYPE");
			   	    Integer state = (Integer)sensorRow.get("STATE");
			   	    Integer buildNo = (Integer)sensorRow.get("BUILD_NO");
		   	    	Long time = (Long)sensorRow.get("LAST_CONTACTED_TIME");
		   	    	SensorBean sensor = new SensorBean();
		   	    	
		   	    	// Stored types are comma lists, so membership is tested with contains. "-1"
		   	    	// contains "1", which is why the local row's type is excluded by equals before
		   	    	// the DPI test. "-1" holds no "0", so it is never NFG.
		   	    	boolean isDPI = sensorType.equals("-1") ? false : sensorType.contains(String.valueOf(DPI_SENSOR));
		   	    	boolean isNFG = sensorType.contains(String.valueOf(NFG_SENSOR));
		   	    	// "-2" (ALL_SENSOR_DISABLED) contains "2" and so must be excluded the same
		   	    	// way. For example, "0,2" gives NFG and SPD, while "-2" gives no flag at all.
		   	    	boolean isSPD = sensorType.equals(String.valueOf(ALL_SENSOR_DISABLED)) ? false : sensorType.contains(String.valueOf(SPEED_TEST_SENSOR));
		   	    	sensor.setSensorDetails(sensorID, unqID, sensorName, sensorIP, buildNo, time, isDPI, isNFG, isSPD);
		   	    	SensorBean.addSensor(sensor);
		   	    	sensorIPs.add(sensorIP);
		   	    	if(isDPI){
		   	    		dpiIPs.add(sensorIP);
		   	    	}
		   	    	if(isNFG){
		   	    	nfgIPs.add(sensorIP);
		   	    	}
		   	    	if(isSPD){
		   	    	spdIPs.add(sensorIP);
		   	    	}
		   	    }
		   	  // Also refreshes ppmAvail, because a warm start never calls
		   	  // populateSensorInstallKey.
		   	  ppmAvail = Integer.valueOf(NetFlowUtil.getInstance().getSystemProp("NPS_PPM_BUILD"));
		   	    logger.log(Level.INFO, "Sensor IPs after warm start::"+sensorIPs);
		   	    logger.log(Level.INFO, "NFG IPs after warm start::"+nfgIPs);
		   	    logger.log(Level.INFO, "DPI IPs after warm start::"+dpiIPs);

		}catch(Exception ex){
			ex.printStackTrace();
		}
	}
	
	/**
	 * Returns null when no row has sensor id -1, or when the query fails.
	 */
	public String getSensorInstallationKey() {
		String key = null;
		try{
			String nfgProp = "NetFlow_Sensor";
			SelectQueryImpl confSel = new SelectQueryImpl(new Table(nfgProp));
		    confSel.addSelectColumn(new Column(nfgProp, "*"));
		    confSel.setCriteria(new Criteria(new Column(nfgProp, "SENSOR_ID"), new Integer(-1), 0));

		    DataObject confDataObj = NetFlowPersistenceRemote.getPersistence().get(confSel);

		    Iterator confIter = confDataObj.getRows(nfgProp);		     
		    if(confIter.hasNext()){
		    	Row nfgPropRow = (Row)confIter.next();
		    	key = (String)nfgPropRow.get("UNIQUE_ID");
		    }
		}catch(Exception ex){
			ex.printStackTrace();
		}
	return key;
}
/**
 * A lookup in the in-memory list only; it does not query the database.
 */
public static boolean isNFASensor(String ip){
	if(ip == null){
		return false;
	}
	return sensorIPs.contains(ip);
}

/**
 * Returns the id of the first enabled row with this IP, and 0 when none is found or the query
 * fails.
 */
public int getSensorID(String ip){
	int id=0;
	try{
		String sensor = "NetFlow_Sensor"; 
		SelectQueryImpl confSel = new SelectQueryImpl(new Table(sensor));
	    confSel.addSelectColumn(new Column(sensor, "*"));
	    Criteria ipCri = new Criteria(new Column(sensor, "SENSOR_IP"),ip, 0);
	    Criteria stateCri = new Criteria(new Column(sensor, "STATE"), SENSOR_ENABLED, 0);
	    confSel.setCriteria(ipCri.and(stateCri));
	    DataObject confDataObj = NetFlowPersistenceRemote.getPersistence().get(confSel);
	    Iterator confIter = confDataObj.getRows(sensor);		     
	    if(confIter.hasNext()){
		    	Row row = (Row)confIter.next();
		    	// Unboxing a null SENSOR_ID throws here, and the catch below then leaves id at 0.
		    	id = (Integer)row.get("SENSOR_ID");
		}
	    logger.log(Level.INFO, "sensorID==="+id+"==ip=="+ip);
	}catch(Exception e){
		e.printStackTrace();
	}
	return id;
}

/**
 * The in-memory key changes only after the stored row was updated, so the field and the database
 * stay equal when the update fails.
 */
public boolean regenerateSensorKey(){
	String unqKey = ITOMSecurityUtil.getInstance().getSecureRandomKey();
	if(updateSensor(-1, "UNIQUE_ID", unqKey)){
		SensorUtil.sensorInstallationKey = unqKey;
		return true;
	}
	return false;
}


/**
 * Returns false when no row matches sensorID or an exception is thrown. On a collector server, the
 * updated row is also sent on with "SENSOR_UPDATE".
 */
public boolean updateSensor(int sensorID, String col, String val){
	try{
		String collTable="NetFlow_Sensor";
		Column nfgIDCol = new Column("NetFlow_Sensor", "SENSOR_ID");
	    Criteria cri = new Criteria(nfgIDCol, sensorID, 0);
	    DataObject dobj = DataAccess.get("NetFlow_Sensor", cri);
	    Iterator rows = dobj.getRows("NetFlow_Sensor");
	    // Only the first matching row is changed.
	    if(rows.hasNext()){
	        Row row = (Row)rows.next();
	        row.set(col, val);
	        dobj.updateRow(row);
	        DataAccess.update(dobj);
	   		// On a collector server, the change is also pushed on through CriticalDataSender.
	   		if(NFAEEUtil.getInstance().isCollectorServer()){		        
		        CriticalDataSender.getInstance().informServer(row, "SENSOR_UPDATE");
	   		}
	        return true;
	    }
	    return false;
	}catch(Exception e){
		e.printStackTrace();
	}
	return false;
}

/**
 * Unlike the String overload, this one returns true whenever no exception is thrown, even if no
 * row matches sensorID.
 */
public boolean updateSensor(int sensorID, String col, int val){
	try{
		String collTable="NetFlow_Sensor";
		Column nfgIDCol = new Column("NetFlow_Sensor", "SENSOR_ID");
	    Criteria cri = new Criteria(nfgIDCol, sensorID, 0);
	    DataObject dobj = DataAccess.get("NetFlow_Sensor", cri);
	    Iterator rows = dobj.getRows("NetFlow_Sensor");
	    if(rows.hasNext()){
	        Row row = (Row)rows.next();
	        row.set(col, val);
	        dobj.updateRow(row);
	        DataAccess.update(dobj);
	   		if(NFAEEUtil.getInstance().isCollectorServer()){		        
		        CriticalDataSender.getInstance().informServer(row, "SENSOR_UPDATE");
	   		}
	    }
	    return true;
	}catch(Exception e){
		e.printStackTrace();
	}
	return false;
}
/**
 * Method to check whether the given ip is related to nfg configured from ME-NFA
 * @param ip
 * @return
 */
public static boolean isNFGDevice(String ip){
	if(ip == null){
		return false;
	}
	return nfgIPs.contains(ip);	
}
/**
 * Method to check whether the given ip is related to DPI configured from ME-NFA
 * @param ip
 * @return
 */
public static boolean isDPIEngine(String ip){
	if(ip == null){
		return false;
	}
	return dpiIPs.contains(ip);	
}
/**
 * Method to check whether the given ip is related to sensor configured with speedtest feature
 * @param ip
 * @return
 */
public static boolean isSPDSensor(String ip){
	if(ip == null){
		return false;
	}
	return spdIPs.contains(ip);	
}
	
	/**
	 * Puts each NFG_Sensor_Map row into nfgSensorMap, where a repeated NFG_ID keeps the last row
	 * read. ConcurrentHashMap refuses null keys and values, so a row with a null column ends the
	 * loop through the catch.
	 */
	public void loadNFGSensorMap(){
		try{
			String nfgProp = "NFG_Sensor_Map";
			SelectQueryImpl confSel = new SelectQueryImpl(new Table(nfgProp));
		    confSel.addSelectColumn(new Column(nfgProp, "*"));		    
		    DataObject confDataObj = NetFlowPersistenceRemote.getPersistence().get(confSel);
		    Iterator confIter = confDataObj.getRows(nfgProp);
		    while(confIter.hasNext()){
		    	Row nfgPropRow = (Row)confIter.next();
		    	nfgSensorMap.put((Integer)nfgPropRow.get("NFG_ID"), (Integer)nfgPropRow.get("SENSOR_ID"));
		    }
		}catch(Exception ex){
			ex.printStackTrace();
			}
	}
	
	/**
	 * Returns sensor list information for speed test feature
	 * @param sensorID
	 * @param onlySPDSensors
	 * @return
	 */
	public ArrayList getSensorList(int sensorID, boolean onlySPDSensors) {
  		// Each entry is a HashMap with the keys id, name, type, state, ip, buildVer, buildno,
  		// speedTestTimeInterval, lastContactTime, interfaceID, dpiID and spdID. The list is empty
  		// when the query fails.
  		ArrayList sensorInfo = new ArrayList();
  		try{
  			String sensorTbl = "NetFlow_Sensor";
  			SelectQueryImpl confSel = new SelectQueryImpl(new Table(sensorTbl));
  		    confSel.addSelectColumn(new Column(sensorTbl, "*"));
  		    confSel.addSortColumn(new SortColumn(new Column(sensorTbl, "SENSOR_ID"), true));
  		    // Rows marked deleted and the local row with id -1 are always left out.
  		    Criteria stateCri = new Criteria(new Column(sensorTbl, "STATE"), SENSOR_DELETED, 1);
  		    stateCri = stateCri.and(new Criteria(new Column(sensorTbl, "SENSOR_ID"), new Integer(-1), 1));
  		    // Passing -1 means every sensor, not just one.
  		    if(sensorID != -1){
  		    	Criteria cr = new Criteria(new Column(sensorTbl, "SENSOR_ID"), sensorID, 0);
  		    	stateCri = stateCri.and(cr);
  		    }
  		    // Keeps rows whose type string holds the speed-test code, and still leaves out "-2",
  		    // which contains "2" too.
  		    if (onlySPDSensors){
  		    	Criteria cr = new Criteria(new Column(sensorTbl, "SENSOR_TYPE"), String.valueOf(SPEED_TEST_SENSOR),12)
  		    			.and(new Criteria(new Column(sensorTbl, "SENSOR_TYPE"), String.valueOf(ALL_SENSOR_DISABLED),1));
  		    	stateCri = stateCri.and(cr);
  		    }
  			confSel.setCriteria(stateCri);
  			logger.log(Level.FINER, "Sensor List Query : "+RelationalAPI.getInstance().getSelectSQL(confSel));
  		    DataObject confDataObj = NetFlowPersistenceRemote.getPersistence().get(confSel);
  		    Iterator confIter = confDataObj.getRows(sensorTbl);
  		    while(confIter.hasNext()){
  		    	HashMap sensorDet = new HashMap();
  		    	Row sensorRow = (Row)confIter.next();
  		    	// The sensor id is sent as a separate key value pair
  		    	
  		    	Integer id = (Integer) sensorRow.get("SENSOR_ID");
  		    	sensorDet.put("id", id);
  		    	sensorDet.put("name", (String) sensorRow.get("SENSOR_NAME"));
  		    	sensorDet.put("type", (String) sensorRow.get("SENSOR_TYPE"));
  		    	long milliSeconds = (Long) sensorRow.get("LAST_CONTACTED_TIME");
  		    	long curTime = System.currentTimeMillis();
  		    	// The state comes from the time of last contact, not from the STATE column: an age
  		    	// below 11*60000 = 660000 ms counts as enabled. For example, a sensor last seen 10
  		    	// minutes ago (600000 ms) gives 0, and one seen 12 minutes ago gives 1.
  		    	int state = (curTime - milliSeconds) < 11*60000 ? SENSOR_ENABLED: SENSOR_DELETED;
  		    	sensorDet.put("state", state);
  		    	String rIP = (String) sensorRow.get("SENSOR_IP");
  		    	sensorDet.put("ip", rIP);
  		    	int bNo = ((Integer) sensorRow.get("BUILD_NO")).intValue();
  		    	sensorDet.put("buildVer", bNo);
  		    	// buildVer keeps the raw number, and buildno holds its dotted form; 12345 becomes
  		    	// "12.3.45".
  		    	sensorDet.put("buildno", getNPSVersion(String.valueOf(bNo)));
  		    	DateFormat dateFormat = new SimpleDateFormat("dd MMM yyyy HH:mm");
  		    	Date date = new Date(milliSeconds);
  		    	
  		    	// A fixed list of choices, built again for every row: 5, 10, 15, 30 and 60.
  		    	ArrayList ls=new ArrayList();
				ls.add(Integer.valueOf(5));
				ls.add(Integer.valueOf(10));
				ls.add(Integer.valueOf(15));
				ls.add(Integer.valueOf(30));
				ls.add(Integer.valueOf(60));
				sensorDet.put("speedTestTimeInterval",ls);
				
  		    	sensorDet.put("lastContactTime", dateFormat.format(date));
	  			sensorDet.put("interfaceID", "");
	  			sensorDet.put("dpiID", "");
	  			sensorDet.put("spdID", "");
  		    	sensorInfo.add(sensorDet);
  		    }
		}catch(Exception ex){
			ex.printStackTrace();
			}
		return sensorInfo;
	}
	
	/**
	 * True only when the PPM file exists, ppmAvail is non-zero and both build numbers are equal. A
	 * missing file leaves ppmBuild at 0, so the answer is false.
	 */
	public boolean isPPMExists(){
		int ppmBuild = 0;
		if(new File(com.adventnet.nms.util.FileConstants.NFA_NPS_SMART_PPM).exists()){
			ppmBuild = findPPMFileBuildNo();
		}
		if ((ppmAvail != 0) && (ppmBuild == ppmAvail))
			return true;
		
		return false;
	}
	
	public int findPPMFileBuildNo(){
		//create temp Directory
		File zipFile = new File(FileConstants.NFA_NPS_SMART_PPM);
		// The temporary folder sits next to the PPM file, and the finally block removes it on
		// every path.
		File tempDir = new File(zipFile.getAbsoluteFile().getParent()+File.separator+"SensorPPMTemp");
		try{
			if(!tempDir.exists()){
				tempDir.mkdir();
			}
			// The archive has to contain inf.xml at its top level, because the parser reads that
			// path straight after unzipping.
			UnZip.unZip(FileConstants.NFA_NPS_SMART_PPM, tempDir.getCanonicalPath(),false,true);
			XmlParser xmlParser = new XmlParser(tempDir+File.separator+"inf.xml");
			logger.info(xmlParser.getXmlData().getProductName());
			logger.info(xmlParser.getXmlData().getProductVersion());
			logger.info(xmlParser.getXmlData().getPatchVersion());
			logger.info(xmlParser.getXmlData().getPatchDescription());
			// The build number is read from the patch description field. It is returned only for a
			// matching product name; any other name returns 0. A non-numeric description throws,
			// and the catch turns that into 0.
			if("CalvoDex Network Packet Sensor".equalsIgnoreCase(xmlParser.getXmlData().getProductName())){
				return Integer.valueOf(xmlParser.getXmlData().getPatchDescription());
			}
		}catch(Exception ex){
			ex.printStackTrace();
			return 0;
		}finally{
			try{
				if(tempDir.exists()){
					FileUtils.deleteDirectory(tempDir);
				}
			}catch(Exception ex){
				ex.printStackTrace();
			}
		}
		return 0;
	}
	
	/**
	 * Updates the stored sensor type when the NFG or DPI part of a sensor is managed, unmanaged or deleted.
	 * @param sensorId
	 * @param task
	 * @param isFromNFG 
	 */
	public void changeType(int sensorId, String task, boolean isFromNFG) {
		// The sensor must already be registered in SensorBean, because the code uses it without a
		// null check. Each branch writes the new type to the database first and then sets it on
		// the bean.
		SensorBean sensor = SensorBean.getSensor(sensorId);
		// In the NFG path, manage adds code 0 to the codes already present: DPI gives "0,1", SPD
		// gives "0,2", and both give "0,1,2". A sensor that is already NFG only is left as it is.
		if(isFromNFG){
			if("manage".equalsIgnoreCase(task)){
				if(sensor.isNFG() || sensor.isDPI() || sensor.isSPDSensor()){
					if(sensor.isDPI() && !sensor.isSPDSensor()){
						updateSensor(sensorId, "SENSOR_TYPE", "0,1");
						sensor.setSensorType("0,1");
					}else if(!sensor.isDPI() && sensor.isSPDSensor()){
						updateSensor(sensorId, "SENSOR_TYPE", "0,2");
						sensor.setSensorType("0,2");
					}else if(sensor.isDPI() && sensor.isSPDSensor()){
						updateSensor(sensorId, "SENSOR_TYPE", "0,1,2");
						sensor.setSensorType("0,1,2");
					}
				}else{
					updateSensor(sensorId, "SENSOR_TYPE", "0");
					sensor.setSensorType("0");
				}
			}else if("unmanage".equalsIgnoreCase(task) || "delete".equalsIgnoreCase(task)){
				if(sensor.isDPI() || sensor.isSPDSensor()){
					if(sensor.isDPI() && !sensor.isSPDSensor()){
						updateSensor(sensorId, "SENSOR_TYPE", "1");
						sensor.setSensorType("1");
					}else if(!sensor.isDPI() && sensor.isSPDSensor()){
						updateSensor(sensorId, "SENSOR_TYPE", "2");
						sensor.setSensorType("2");
					}else if(sensor.isDPI() && sensor.isSPDSensor()){
						updateSensor(sensorId, "SENSOR_TYPE", "1,2");
						sensor.setSensorType("1,2");
					}
				}else{
					updateSensor(sensorId, "SENSOR_TYPE", "-2");
					sensor.setSensorType("-2");
				}
			}
		}else{
			if("manage".equalsIgnoreCase(task)){
				if(sensor.isNFG() && !sensor.isSPDSensor()){
					updateSensor(sensorId, "SENSOR_TYPE", "0,1");
					sensor.setSensorType("0,1");
				}else if(sensor.isDPI() || sensor.isNFG() || sensor.isSPDSensor()){
					if(!sensor.isNFG() && sensor.isSPDSensor()){
						updateSensor(sensorId, "SENSOR_TYPE", "1,2");
						sensor.setSensorType("1,2");
					}else if(sensor.isNFG() && sensor.isSPDSensor()){
						updateSensor(sensorId, "SENSOR_TYPE", "0,1,2");
						sensor.setSensorType("0,1,2");
					}
				}else{
					updateSensor(sensorId, "SENSOR_TYPE", "1");
					sensor.setSensorType("1");
				}
			}else if("unmanage".equalsIgnoreCase(task) || "delete".equalsIgnoreCase(task)){
				if(sensor.isNFG() || sensor.isSPDSensor()){
					if(sensor.isNFG() && !sensor.isSPDSensor()){
						updateSensor(sensorId, "SENSOR_TYPE", "0");
						sensor.setSensorType("0");
					}else if(!sensor.isNFG() && sensor.isSPDSensor()){
						updateSensor(sensorId, "SENSOR_TYPE", "2");
						sensor.setSensorType("2");
					}else if(sensor.isNFG() && sensor.isSPDSensor()){
						updateSensor(sensorId, "SENSOR_TYPE", "0,2");
						sensor.setSensorType("0,2");
					}
				}else{
					updateSensor(sensorId, "SENSOR_TYPE", "-2");
					sensor.setSensorType("-2");
				}
			}
		}
	}
	
	/**
	 * Splits a build number into major.minor.patch: the last two digits are the patch, the digit
	 * before them is the minor, and the rest is the major. For "12345", patchPosition is 3 and
	 * minorPosition is 2, which gives "12.3.45".
	 */
	public String getNPSVersion(String temp){
		String npsVersion = "";
		if(StringUtils.isNotBlank(temp)){
			// The input needs at least three characters. "123" gives ".1.23", while a
			// two-character value makes minorPosition -1, and substring then throws.
			int patchPosition = temp.length() -2;
			int minorPosition = patchPosition - 1;
			int majorPosition = 0;
			npsVersion = temp.substring(majorPosition, minorPosition)+"."+temp.substring(minorPosition, patchPosition)+"."+temp.substring(patchPosition);
		}
		// A blank or null input gives "NA".
		return StringUtils.isNotBlank(npsVersion) ? npsVersion : "NA";
	}
	
	
}
