/*
 * Keeps the server's sensors in the NetFlow_Sensor table and mirrors them in memory: SensorBean's
 * registry, static per-role IP lists and an NFG-to-sensor map. initialize chooses the start path:
 * a cold start stores a new installation key in the row with SENSOR_ID -1, and a warm start
 * reloads rows, key and map from the database. Later changes go through addNewSensor, updateSensor
 * and changeType, which write the table and then adjust the in-memory copies. A collector server
 * also forwards each updated row. The PPM checks compare the build number read from a package file
 * with the NPS_PPM_BUILD system property.
 */
package com.adventnet.sensor.util;

import com.adventnet.dpi.util.DPIUtil;
import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.QueryConstants;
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

public class SensorUtil
{
    /**
     * Stays "-1" until a cold start generates a key or a warm start loads it; the same value is
     * stored as UNIQUE_ID of the row whose SENSOR_ID is -1.
     */
    public static String sensorInstallationKey = "-1";
    /**
     * Sensor type codes. Type 2 counts as both an NFG and a DPI sensor wherever roles are checked.
     */
    public static final int NFG_SENSOR = 0;
    public static final int DPI_SENSOR = 1;
    public static final int NFG_DPI_SENSOR = 2;
    /**
     * STATE values: populateAllSensorDetails and getSensorID match only 0, and getSensorList skips
     * rows in state 1.
     */
    public static final int SENSOR_ENABLED = 0;
    public static final int SENSOR_DELETED = 1;
    /**
     * Used as a SENSOR_TYPE value: changeType moves a sensor to 3 when it loses its last role and
     * moves it out of 3 when it gains a role.
     */
    public static final int SENSOR_WLC_STATUS=3;
    public static final int SENSOR_FLOW_TYPE=88;
    private Logger logger = Logger.getLogger("com.adventnet.nfg");
    /**
     * Created eagerly, so the locale and bundle fields below are set up while the class is being
     * initialized.
     */
    private static SensorUtil sensorUtilInstance = new SensorUtil();
    /**
     * Each list holds an IP once for every time a sensor with that IP is added or loaded, so
     * duplicates are possible; the is* checks only test membership.
     */
    public static ArrayList sensorIPs = new ArrayList();
    public static ArrayList nfgIPs = new ArrayList();
    public static ArrayList dpiIPs = new ArrayList();
    /**
     * Maps NFG_ID to SENSOR_ID, filled from NFG_Sensor_Map on a warm start.
     */
    public static ConcurrentHashMap<Integer,Integer> nfgSensorMap = new ConcurrentHashMap<Integer,Integer>();
    /**
     * Zero means no build is known, and isPPMExists then always returns false.
     */
    public static int ppmAvail = 0;
    public static SensorUtil getInstance()
    {
        return sensorUtilInstance;
    }
    
    Locale loc = new Locale(NetFlowUtil.Localevalue);
    ResourceBundle bundle = ResourceBundle.getBundle("resources/ApplicationResources", loc);

    /**
     * Integer.valueOf throws NumberFormatException for a non-numeric property value. Nothing here
     * catches it, so on a cold start it leaves initialize after the key is set but before the
     * local sensor row is added.
     */
    public void populateSensorInstallKey()
    {
        sensorInstallationKey =ITOMSecurityUtil.getInstance().getSecureRandomKey();
        logger.log(Level.INFO, " SENSOR KEY GEN");
        ppmAvail = Integer.valueOf(NetFlowUtil.getInstance().getSystemProp("NPS_PPM_BUILD"));
    }

    /**
     * getSensorInstallationKey returns null when there is no -1 row or the query fails, so the key
     * can become null here.
     */
    private void loadSensorInstallKey()
    {
        sensorInstallationKey  = getSensorInstallationKey();
    }

    /**
     * When allowForInternalColl is true, a cold start does nothing here. A warm start then reloads
     * only the sensor and DPI details, without NFG details, the key or the NFG map.
     */
    public void initialize(boolean isColdStart) throws Exception
    {
        if(!NFAEEUtil.getInstance().allowForInternalColl()){
            if(isColdStart)
            {
                coldInitSensor();
            }
            else
            {
                warmInitSensor();
            }
        }
        else{
            if(!isColdStart)
            {
                populateAllSensorDetails();
                DPIUtil.getInstance().populateAllDPIDetails();
            }
        }
    }
    /**
     * Writes the row first, then updates the bean registry, the IP lists and the state map, then
     * registers the sensor's roles. Returns false for a rejected DPI sensor, before anything is
     * written, or when any of these steps throws.
     */
    public boolean addNewSensor(int sensorID,String sensorIP,String sensorName, String unqID, int sensorType,int buildno,long time)
    {
         try
        {
            // This object is reused below, so on an internal collector the mapping row is added to
            // the same object as the sensor row.
            DataObject dataObject = NetFlowPersistenceRemote.getPersistence().constructDataObject();
            Row collpropsrow = new Row("NetFlow_Sensor");
            collpropsrow.set("SENSOR_ID",sensorID);
            collpropsrow.set("UNIQUE_ID",unqID);
            collpropsrow.set("SENSOR_NAME", sensorName);
            collpropsrow.set("SENSOR_TYPE",sensorType);
            collpropsrow.set("SENSOR_IP",sensorIP);
            collpropsrow.set("STATE",SENSOR_ENABLED);
            collpropsrow.set("BUILD_NO",buildno);
            collpropsrow.set("LAST_CONTACTED_TIME",time);
            // Only the plain DPI type is checked here; a combined NFG and DPI sensor (type 2)
            // passes.
            if(sensorType==1 && !IfInfo.getIfInfoInstance().allowDPI()){
            	return false;
            }
            dataObject.addRow(collpropsrow);
            dataObject = NetFlowPersistenceRemote.getPersistence().add(dataObject);
            SensorBean sensor = new SensorBean();
            sensor.setSensorDetails(sensorID,unqID, sensorName, sensorType, sensorIP, buildno, time);
            // Memory is updated only after the database add returns, so an exception from the add
            // leaves the registry and lists untouched.
            SensorBean.addSensor(sensor);
            sensorIPs.add(sensorIP);
            NetFlowExtendedUtil.sensorStateMap.put(sensorID,SENSOR_ENABLED);
            // Type 2 passes both checks, so its IP goes into both lists and both engines are
            // registered; the local server row (type -1) passes neither.
            if(sensorType == DPI_SENSOR || sensorType == NFG_DPI_SENSOR)
            {
                DPIUtil.getInstance().addDPIEngine(sensorID, 0);
                dpiIPs.add(sensorIP);
            }

            if(sensorType == NFG_SENSOR || sensorType == NFG_DPI_SENSOR)
            {
                NFGUtil.getInstance().addNewNFG(sensorID);
                nfgIPs.add(sensorIP);
            }
            // Internal collectors also record which collector owns the sensor, taking the ID from
            // the shared collector details.
            if(NFAEEMigration.getInstance().isInternalColl())
            {
                logger.info("Adding dpi engine mapping for internal collector..!! ");
                Row row = new Row("NFASensor_CollectorMap");
                row.set("SENSOR_ID",sensorID);
                row.set("COLLECTOR_ID",NFAEEConstants.collDetails.getCollID());
                dataObject.addRow(row);
                NetFlowPersistenceRemote.getPersistence().add(dataObject);
            }
            logger.log(Level.INFO,"SENSOR_IP={0}",sensorIP);
            logger.log(Level.INFO,"SENSOR_TYPE={0}",sensorType);
            logger.log(Level.INFO,"Adding a new sensor::{0}" ,sensorName);
            return true;

        }
        catch(Exception uex)
        {
            uex.printStackTrace();
            logger.info("Problem while adding NFG Details");
            return false;
        }

    }

    private void coldInitSensor()
    {
        populateSensorInstallKey();
        // The local server row: ID -1, type -1 and build -1, with the installation key as its
        // unique ID; getSensorList filters it out and regenerateSensorKey rewrites its key.
        addNewSensor(-1, "localhost", "NFA Server", sensorInstallationKey, -1, -1, System.currentTimeMillis());
    }

    private void warmInitSensor()
    {
        logger.log(Level.INFO," Sensor WARM START OF NFA SERVER");
        populateAllSensorDetails();
        NFGUtil.getInstance().populateAllNFGDetails();
        DPIUtil.getInstance().populateAllDPIDetails();
        loadSensorInstallKey();
        loadNFGSensorMap();
    }

    /**
     * Loads only enabled rows (STATE 0) and appends to the lists without clearing them. Each typed
     * value is unboxed into setSensorDetails, so a row with a null type, build or time throws; the
     * catch then ends the load, keeping the rows read before it.
     */
    private void populateAllSensorDetails()
    {
        try
        {
            String sensorTbl = "NetFlow_Sensor";
            SelectQueryImpl confSel = new SelectQueryImpl(new Table(sensorTbl));
            confSel.addSelectColumn(new Column(sensorTbl, "*"));
            Criteria c1 = new Criteria(new Column(sensorTbl, "STATE"), new Integer(0),QueryConstants.EQUAL);
            confSel.setCriteria(c1);
            DataObject confDataObj = NetFlowPersistenceRemote.getPersistence().get(confSel);
            Iterator confIter = confDataObj.getRows(sensorTbl);
            while(confIter.hasNext())
            {
                Row sensorRow = (Row) confIter.next();
                Integer sensorID = (Integer) sensorRow.get("SENSOR_ID");
                String sensorName = (String) sensorRow.get("SENSOR_NAME");
                String sensorIP = (String)sensorRow.get("SENSOR_IP");
                String unqID = (String)sensorRow.get("UNIQUE_ID");
                Integer sensorType = (Integer)sensorRow.get("SENSOR_TYPE");
                Integer state = (Integer)sensorRow.get("STATE");
                Integer buildNo = (Integer)sensorRow.get("BUILD_NO");
                Long time = (Long)sensorRow.get("LAST_CONTACTED_TIME");

                SensorBean sensor = new SensorBean();
                sensor.setSensorDetails(sensorID, unqID, sensorName, sensorType, sensorIP, buildNo, time);
                SensorBean.addSensor(sensor);
                sensorIPs.add(sensorIP);
                if(sensorType == DPI_SENSOR || sensorType == NFG_DPI_SENSOR)
                {
                    dpiIPs.add(sensorIP);
                }
                if(sensorType == NFG_SENSOR || sensorType == NFG_DPI_SENSOR){
                    nfgIPs.add(sensorIP);
                 }
            }
            // Also refreshed on this path, since a warm start does not call
            // populateSensorInstallKey; a non-numeric value throws into the catch and skips the
            // log lines.
            ppmAvail = Integer.valueOf(NetFlowUtil.getInstance().getSystemProp("NPS_PPM_BUILD"));
            logger.log(Level.INFO, "Sensor IPs after warm start::"+sensorIPs);
            logger.log(Level.INFO, "NFG IPs after warm start::"+nfgIPs);
            logger.log(Level.INFO, "DPI IPs after warm start::"+dpiIPs);
        }
        catch(Exception ex)
        {
            ex.printStackTrace();
        }
    }

    /**
     * Returns null when no row with SENSOR_ID -1 exists or when the query throws.
     */
    public String getSensorInstallationKey()
    {
        String key = null;
        try
        {
            String nfgProp = "NetFlow_Sensor";
            SelectQueryImpl confSel = new SelectQueryImpl(new Table(nfgProp));
            confSel.addSelectColumn(new Column(nfgProp, "*"));
            confSel.setCriteria(new Criteria(new Column(nfgProp, "SENSOR_ID"), new Integer(-1), QueryConstants.EQUAL));
            DataObject confDataObj = NetFlowPersistenceRemote.getPersistence().get(confSel);
            Iterator confIter = confDataObj.getRows(nfgProp);
            if(confIter.hasNext())
            {
                Row nfgPropRow = (Row) confIter.next();
                key = (String)nfgPropRow.get("UNIQUE_ID");
            }
        }
        catch(Exception ex)
        {
            ex.printStackTrace();
        }
        return key;
    }

    /**
     * Checks only IPs added or loaded in this run, not the database; a null IP gives false.
     */
    public static boolean isNFASensor(String ip)
    {
      if(ip == null)
      {
        return false;
      }
      return sensorIPs.contains(ip);
    }
      /**
       * Returns 0 when no enabled sensor has this IP or when the query fails; if several enabled
       * rows share the IP, the first returned row's ID is used.
       */
      public int getSensorID(String ip){
        int id =0;
        try
        {
            String sensor = "NetFlow_Sensor";
            SelectQueryImpl confSel = new SelectQueryImpl(new Table(sensor));
            confSel.addSelectColumn(new Column(sensor, "*"));
            Criteria ipCri = new Criteria(new Column(sensor, "SENSOR_IP"), ip,QueryConstants.EQUAL);
            Criteria stateCri = new Criteria(new Column(sensor, "STATE"), SENSOR_ENABLED,QueryConstants.EQUAL);
            confSel.setCriteria(ipCri.and(stateCri));
            DataObject confDataObj = NetFlowPersistenceRemote.getPersistence().get(confSel);
            Iterator confIter = confDataObj.getRows(sensor);
            if(confIter.hasNext())
            {
                Row row = (Row) confIter.next();
                id = (Integer)row.get("SENSOR_ID");

            }
            logger.log(Level.INFO,"sensorID==="+id+"=="+"ip=="+ip);
            return id;


        }
        catch(Exception e){
  	    e.printStackTrace();
       }
       return id;

    }
      /**
       * The in-memory key changes only after the row update succeeds, so a false result leaves the
       * old key in use.
       */
      public boolean regenerateSensorKey() {
        String unqKey = ITOMSecurityUtil.getInstance().getSecureRandomKey();
        if(updateSensor(-1, "UNIQUE_ID", unqKey)) {
            sensorInstallationKey = unqKey;
            return true;
        }
        return false;
    }

    /**
     * Sets one string column on the row with this ID. Returns false when no row matches or any
     * step throws. On a collector server, the updated row is sent as "SENSOR_UPDATE" after the
     * local update. The cached SensorBean is not changed here.
     */
    public boolean updateSensor(int sensorID,String col,String val)
    {
        try
        {
            String collTable = "NetFlow_Sensor";
            Column nfgIDCol = new Column("NetFlow_Sensor", "SENSOR_ID");
            Criteria cri = new Criteria(nfgIDCol, sensorID,QueryConstants.EQUAL);
            DataObject dobj = DataAccess.get("NetFlow_Sensor", cri);
            Iterator rows =dobj.getRows("NetFlow_Sensor");
            if(rows.hasNext())
            {

                Row row = (Row)rows.next();
                row.set(col, val);
                dobj.updateRow(row);
                DataAccess.update(dobj);
                if(NFAEEUtil.getInstance().isCollectorServer()) {
                    CriticalDataSender.getInstance().informServer(row, "SENSOR_UPDATE");
                }
                return true;
            }
                return false;

        }
        catch(Exception e){
        e.printStackTrace();
        return false;
       }
    }

    /**
     * Same steps for an int column, except that true is returned whether or not a row matched;
     * only an exception gives false.
     */
    public boolean updateSensor(int sensorID,String col,int val)
    {
        try
        {
            String collTable = "NetFlow_Sensor";
            Column nfgIDCol = new Column("NetFlow_Sensor", "SENSOR_ID");
            Criteria cri = new Criteria(nfgIDCol, sensorID,QueryConstants.EQUAL);
            DataObject dobj = DataAccess.get("NetFlow_Sensor", cri);
            Iterator rows =dobj.getRows("NetFlow_Sensor");
            if(rows.hasNext())
            {
                Row row = (Row)rows.next();
                row.set(col, val);
                dobj.updateRow(row);
                DataAccess.update(dobj);
                if(NFAEEUtil.getInstance().isCollectorServer()) {
                    CriticalDataSender.getInstance().informServer(row, "SENSOR_UPDATE");
                }
            }
                return true;

        }
        catch(Exception e){
        e.printStackTrace();
        return false;
       }
    }


  /**
   * Null gives false; type 2 sensors are found here as well as by isDPIEngine.
   */
  public static boolean isNFGDevice(String ip)
  {
    if(ip == null)
    {
      return false;
    }
    return nfgIPs.contains(ip);
  }

  public static boolean isDPIEngine(String ip)
  {
    if(ip == null)
    {
      return false;
    }
    return dpiIPs.contains(ip);
  }

    /**
     * Loads every row with no filter; a repeated NFG_ID overwrites the earlier entry.
     * ConcurrentHashMap rejects null keys and values, so a row with a null ID throws into the
     * catch and ends the load.
     */
    public void loadNFGSensorMap(){
        try
        {
            String nfgProp = "NFG_Sensor_Map";
            SelectQueryImpl confSel = new SelectQueryImpl(new Table(nfgProp));
            confSel.addSelectColumn(new Column(nfgProp, "*"));
            DataObject confDataObj = NetFlowPersistenceRemote.getPersistence().get(confSel);
            Iterator confIter = confDataObj.getRows(nfgProp);
            while(confIter.hasNext())
            {
                Row nfgPropRow = (Row) confIter.next();
                nfgSensorMap.put((Integer)nfgPropRow.get("NFG_ID"),(Integer)nfgPropRow.get("SENSOR_ID"));
            }
        }
        catch(Exception ex)
        {
            ex.printStackTrace();
        }
    }

   /**
    * Builds one map per sensor with keys id, name, type, state, ip, buildVer, buildno and
    * lastContactTime. Rows in state 1 and the local -1 row are skipped, and the rest are sorted by
    * ascending ID. On an exception, such as a null contact time being unboxed, the entries
    * gathered so far are returned.
    */
   public ArrayList getSensorList() {
        ArrayList sensorInfo = new ArrayList();
        try{
          String sensorTbl = "NetFlow_Sensor";
          SelectQueryImpl confSel = new SelectQueryImpl(new Table(sensorTbl));
          confSel.addSelectColumn(new Column(sensorTbl, "*"));
          confSel.addSortColumn(new SortColumn(new Column(sensorTbl, "SENSOR_ID"), true));

          Criteria stateCri = new Criteria(new Column(sensorTbl, "STATE"), SENSOR_DELETED,QueryConstants.NOT_EQUAL);
          stateCri = stateCri.and(new Criteria(new Column(sensorTbl, "SENSOR_ID"),-1, QueryConstants.NOT_EQUAL));
          confSel.setCriteria(stateCri);
          DataObject confDataObj = NetFlowPersistenceRemote.getPersistence().get(confSel);
          Iterator confIter = confDataObj.getRows(sensorTbl);
          HashMap sensorDet=null;

          while(confIter.hasNext())
          {
            sensorDet = new HashMap();
            // The stored STATE column is not used; up or down comes only from the contact time
            // below.
            int state = 1;

            Row sensorRow = (Row) confIter.next();
            Integer id =(Integer)sensorRow.get("SENSOR_ID");
            sensorDet.put("id", id);
            sensorDet.put("name",(String)sensorRow.get("SENSOR_NAME"));
            sensorDet.put("type",(Integer)sensorRow.get("SENSOR_TYPE"));
            long milliSeconds =(Long)sensorRow.get("LAST_CONTACTED_TIME");
            long curTime = System.currentTimeMillis();
            // up (0) if the sensor was contacted within the last 11 minutes, else down (1)
            state = ((curTime - milliSeconds) < 660000)? 0 : 1;
            sensorDet.put("state", state);
            String rIP=(String)sensorRow.get("SENSOR_IP");
            sensorDet.put("ip",rIP);
            int bNo =(Integer)sensorRow.get("BUILD_NO");

            sensorDet.put("buildVer",bNo);
            // Only these four build codes get a version label, e.g. 1002 gives "1.2"; any other
            // build has buildVer but no buildno key.
            if(bNo==1001) {
                sensorDet.put("buildno","1.1");
            }
            else if(bNo==1002) {
                sensorDet.put("buildno","1.2");
            }
            else if(bNo==1003) {
                sensorDet.put("buildno","1.3");
            }
            else if(bNo==2001) {
                sensorDet.put("buildno","2.1");
            }
            // Formats in the default locale and time zone, e.g. "05 Mar 2021 14:30".
            DateFormat dateFormat = new SimpleDateFormat("dd MMM yyyy HH:mm");
            Date date = new Date(milliSeconds);
            sensorDet.put("lastContactTime",dateFormat.format(date));
            sensorInfo.add(sensorDet);
          }

        }catch(Exception ex){
          ex.printStackTrace();
      }
       return sensorInfo;
    }

    /**
     * A missing package file counts as build 0. Example: ppmAvail 5 and a package whose build is 5
     * gives true; a package build of 4, a missing file or ppmAvail 0 gives false.
     */
    public boolean isPPMExists() {
        int ppmBuild = (new File(FileConstants.NFA_NPS_SMART_PPM).exists())? findPPMFileBuildNo() : 0;
        if(ppmAvail!=0 && ppmBuild==ppmAvail){
            return true;
        }
        return false;
    }

  /**
   * Unzips the package into a temporary folder and reads its inf.xml. If the product name matches,
   * returns the patch description parsed as the build number; otherwise, or on any exception,
   * returns 0. The temporary folder is deleted on every path.
   */
  public int findPPMFileBuildNo()
  {
    File ppmFile = new File(FileConstants.NFA_NPS_SMART_PPM);
    // The temporary folder is created next to the package file, so the package's directory must be
    // writable.
    File tempDir = new File(ppmFile.getAbsoluteFile().getParent()+File.separator +"SensorPPMTemp");
    try
    {
      if(!tempDir.exists())
      {
        tempDir.mkdir();
      }
      UnZip.unZip(FileConstants.NFA_NPS_SMART_PPM,tempDir.getCanonicalPath(),false,true);
      XmlParser xmlParser= new XmlParser(tempDir+File.separator+"inf.xml");
      logger.info(xmlParser.getXmlData().getProductName());
      logger.info(xmlParser.getXmlData().getProductVersion());
      logger.info(xmlParser.getXmlData().getPatchVersion());
      logger.info(xmlParser.getXmlData().getPatchDescription());
      // The product name is compared without regard to case; any other product gives 0.
      if("CalvoDex Network Packet Sensor".equalsIgnoreCase(xmlParser.getXmlData().getProductName()))
      {
        // A non-numeric description throws NumberFormatException, which the catch turns into 0.
        int ppmBuild = Integer.valueOf(xmlParser.getXmlData().getPatchDescription());
        return ppmBuild;
      }
    }
    catch(Exception ex)
    {
      ex.printStackTrace();
      return 0;
    }
    finally
    {
      try
      {
        if(tempDir.exists())
        {
          FileUtils.deleteDirectory(tempDir);
        }
      }
      catch(Exception ex)
      {
        ex.printStackTrace();
      }
    }
    return 0;
  }
  
   /**
    * Adds or removes one role: the NFG role when isFromNFG is true, otherwise the DPI role. For
    * NFG, "manage" turns 1 into 2 and 3 into 0, while "unmanage" or "delete" turns 0 into 3 and 2
    * into 1. The DPI side is symmetric, e.g. "manage" on 0 gives 2. Any other type or task changes
    * nothing. The sensor must be in the registry, because its bean is read without a null check.
    * The row is written before the bean, and the IP lists and engine registrations are left
    * unchanged.
    */
   public void changeType(int sensorID,String task,boolean isFromNFG) {
            SensorBean sensor = SensorBean.getSensor(sensorID);
            if(isFromNFG){
                if ("manage".equalsIgnoreCase(task)) {
                    if (sensor.getSensorType() == SensorUtil.DPI_SENSOR) {
                        updateSensor(sensorID,"SENSOR_TYPE",SensorUtil.NFG_DPI_SENSOR);
                        sensor.setSensorType(SensorUtil.NFG_DPI_SENSOR);
                    } else if (sensor.getSensorType() == SensorUtil.SENSOR_WLC_STATUS) {
                        updateSensor(sensorID, "SENSOR_TYPE", SensorUtil.NFG_SENSOR);
                        sensor.setSensorType(SensorUtil.NFG_SENSOR);
                    }
                } else if ("unmanage".equalsIgnoreCase(task) || "delete".equalsIgnoreCase(task)) {
                    if (sensor.getSensorType() == SensorUtil.NFG_SENSOR) {
                        updateSensor(sensorID,"SENSOR_TYPE",SensorUtil.SENSOR_WLC_STATUS);
                        sensor.setSensorType(SensorUtil.SENSOR_WLC_STATUS);
                    } else if (sensor.getSensorType() == SensorUtil.NFG_DPI_SENSOR) {
                        updateSensor(sensorID,"SENSOR_TYPE",SensorUtil.DPI_SENSOR);
                        sensor.setSensorType(SensorUtil.DPI_SENSOR);
                    }
                }

            }
            else{
                if ("manage".equalsIgnoreCase(task)) {
                    if (sensor.getSensorType() == SensorUtil.NFG_SENSOR) {
                        updateSensor(sensorID,"SENSOR_TYPE",SensorUtil.NFG_DPI_SENSOR);
                        sensor.setSensorType(SensorUtil.NFG_DPI_SENSOR);
                    } else if (sensor.getSensorType() == SensorUtil.SENSOR_WLC_STATUS) {
                        updateSensor(sensorID, "SENSOR_TYPE", SensorUtil.DPI_SENSOR);
                        sensor.setSensorType(SensorUtil.DPI_SENSOR);
                    }
                } else if ("unmanage".equalsIgnoreCase(task) || "delete".equalsIgnoreCase(task)) {
                    if (sensor.getSensorType() == SensorUtil.DPI_SENSOR) {
                        updateSensor(sensorID,"SENSOR_TYPE",SensorUtil.SENSOR_WLC_STATUS);
                        sensor.setSensorType(SensorUtil.SENSOR_WLC_STATUS);
                    } else if (sensor.getSensorType() == SensorUtil.NFG_DPI_SENSOR) {
                        updateSensor(sensorID,"SENSOR_TYPE",SensorUtil.NFG_SENSOR);
                        sensor.setSensorType(SensorUtil.NFG_SENSOR);
                    }
                }
            }
        }
   
}
