/*
 * Manages DPI engines through a shared instance: it registers a new engine in the NetFlow_DPI
 * table and in memory, reloads the registry from the table, builds per-engine HashMaps for
 * callers, applies state changes, and parses DPI file names. Queries read NetFlow_DPI, joined with
 * NetFlow_Sensor for display, and their rows feed either the DPIDetails registry or the returned
 * maps. addDPIEngine writes to the registry, NetFlowExtendedUtil.dpiStateMap and the IfInfo DPI
 * count, and updateDPIStateInMem later changes all three. Every database method catches any
 * exception and prints it instead of throwing.
 */
package com.adventnet.dpi.util;

import com.adventnet.dpi.db.DPIDataDumper;
import com.adventnet.dpi.utils.DPIConfHandler;
import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.Join;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.SortColumn;
import com.adventnet.ds.query.Table;
import com.adventnet.me.opmanager.message.MessageProvider;
import com.adventnet.netflow.api.ApiDBUtil;
import com.adventnet.netflow.flow.util.NetFlowExtendedUtil;
import com.adventnet.netflow.flow.util.NetFlowParamsHandler;
import com.adventnet.netflow.flow.util.NetFlowPersistenceRemote;
import com.adventnet.netflow.help.MessagingUtil;
import com.adventnet.netflow.utils.IfInfo;
import com.adventnet.nfaee.cs.NFAEEMigration;
import com.adventnet.nfaee.util.CollectorDetails;
import com.adventnet.nfaee.util.NFAEEConstants;
import com.adventnet.nfaee.util.NFAEEUtil;
import com.adventnet.nfg.util.NFGDetails;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.adventnet.sensor.beans.SensorBean;
import com.adventnet.sensor.util.SensorUtil;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.logging.Level;
import java.util.logging.Logger;

public class DPIUtil {


    private static final Logger LOGGER = Logger.getLogger("com.adventnet.nfg");
    /**
     * Created eagerly when the class loads, so getInstance never returns null.
     */
    private static DPIUtil dpiUtilInstance = new DPIUtil();
    public static final String DPI_FILE_EXT = "txt";
    public static final long    MAX_SIZE   = 500000000L;
    public static final int     MAX_FILES  = 3;

    public static DPIUtil getInstance() {
        return dpiUtilInstance;
    }

    /**
     * Persists the engine first, then updates the in-memory state, so the caches only change once
     * the database add has returned.
     */
    public void addDPIEngine(int sensorID, int state){
        try{
            DataObject dataObject = NetFlowPersistenceRemote.getPersistence().constructDataObject();
            Row dpiRow = new Row("NetFlow_DPI");
            dpiRow.set("SENSOR_ID",sensorID);
            dpiRow.set("STATE",state);
            // The sensor's current name becomes the display name in both the stored row and the
            // cached record.
            String dispName = SensorBean.getSensor(sensorID).getSensorName();
            dpiRow.set("DISPLAY_NAME",dispName);
            dataObject.addRow(dpiRow);
            // On an internal collector the collector-mapping row goes into the same DataObject, so
            // one add call stores both rows.
            if( NFAEEMigration.getInstance().isInternalColl()){
                LOGGER.info("Adding dpi engine mapping for internal collector..!! ");
                Row row = new Row("DPIEngine_CollectorMap");
                row.set("SENSOR_ID",sensorID);
                row.set("COLLECTOR_ID",NFAEEConstants.collDetails.getCollID());
                dataObject.addRow(row);
            }
            dataObject = NetFlowPersistenceRemote.getPersistence().add(dataObject);    
            DPIDetails dpiDet = new DPIDetails();
            dpiDet.setDPIProperties(sensorID, state, dispName);
            DPIDetails.addDPIDetails(dpiDet);
            LOGGER.log(Level.INFO,"DPI IPs after adding new Engine::"+SensorUtil.dpiIPs);
            IfInfo.getIfInfoInstance().incrementDPICount();
            DPIConfHandler.updateProp("DPI_ENABLE_DISABLE", "true");  
            // updateDPIStateInMem reads the previous state from this map; without this entry, a
            // later state change for the engine returns false.
            NetFlowExtendedUtil.dpiStateMap.put(sensorID, state);
            // The engine's raw data table is created only after it is registered.
            DPIDataDumper.getInstance().createRawTable(sensorID);
            // Once an engine exists the storage message is hidden. On a collector server it is
            // pushed to the central server only once, because collectorToCentMessage records what
            // was already sent.
            if (MessageProvider.getInstance().getStatusForAction("NFA_Configure_DPI_storage")) {
                MessageProvider.getInstance().hideMessageForAction("NFA_Configure_DPI_storage");
                if(NFAEEUtil.getInstance().isCollectorServer()){
                    if(!MessagingUtil.getInstance().collectorToCentMessage.contains("NFA_Configure_DPI_storage")){
                        NFAEEUtil.getInstance().pushMsgChangeToCS("NFA_Configure_DPI_storage");
                        MessagingUtil.getInstance().collectorToCentMessage.add("NFA_Configure_DPI_storage");
                    }
                } 
            }

        }catch(Exception ex){
            // Any failure skips the remaining steps, but anything already done, such as the
            // persisted rows, stays in place.
            LOGGER.log(Level.INFO,"Error occurred while adding DPI Engine ::"+ex.getMessage());
            ex.printStackTrace();
        }

    }

    /**
     * Rebuilds the DPIDetails registry from NetFlow_DPI rows, with a STATE criterion built from
     * DPI_DELETED. It does not touch dpiStateMap or the IfInfo count.
     */
    public void populateAllDPIDetails(){
        try{
            String dpiTable = "NetFlow_DPI";
            SelectQueryImpl confSel = new SelectQueryImpl(new Table(dpiTable));
            confSel.addSelectColumn(new Column(dpiTable, "*"));
            Criteria c1 = new Criteria(new Column(dpiTable, "STATE"), new Integer(DPIDetails.DPI_DELETED),1);
            confSel.setCriteria(c1);
            DataObject confDataObj = NetFlowPersistenceRemote.getPersistence().get(confSel);
            Iterator confIter = confDataObj.getRows(dpiTable);
            // If at least one row is found, the dumper's flag is set to true before the loop. If
            // no rows are found, the flag keeps its previous value.
            if( confIter.hasNext() ) {
                DPIDataDumper.getInstance().setDPIDisableEnable(true);
            }
            while(confIter.hasNext()) {
                Row propRow =(Row) confIter.next();
                Integer sensorID = (Integer) propRow.get("SENSOR_ID");
                Integer state = (Integer) propRow.get("STATE");
                String dispName = (String) propRow.get("DISPLAY_NAME");
                DPIDetails dpiDet = new DPIDetails();
                dpiDet.setDPIProperties(sensorID,state,dispName);
                DPIDetails.addDPIDetails(dpiDet);
            } 
        }
        catch(Exception ex){
            ex.printStackTrace();
        }
    }

    /**
     * Builds one HashMap per engine for display, sorted by SENSOR_ID. It returns whatever rows it
     * built before any exception, so the result may be empty.
     */
    public ArrayList getDPIInfo(int sensorID) {
        ArrayList dpiInfo = new ArrayList();
        try{
            String dpiTable = "NetFlow_DPI";
            String sensorTbl = "NetFlow_Sensor";
            SelectQueryImpl confSel = new SelectQueryImpl(new Table(dpiTable));
            confSel.addSelectColumn(new Column(dpiTable, "*"));
            confSel.addSelectColumn(new Column(sensorTbl, "*"));
            confSel.addSortColumn(new SortColumn(new Column(dpiTable,"SENSOR_ID"),true));
            confSel.addJoin(new Join(dpiTable,sensorTbl,new String[]{"SENSOR_ID"},new String[]{"SENSOR_ID"},1));
            Criteria stateCri = new Criteria(new Column(dpiTable, "STATE"), Integer.valueOf(DPIDetails.DPI_DELETED), 1);
            // A sensorID of -1 means every engine. Any other value adds a second criterion on
            // SENSOR_ID.
            if( sensorID != -1 ) {
                stateCri = stateCri.and(new Criteria(new Column(dpiTable, "SENSOR_ID"), Integer.valueOf(sensorID), 0));
            }
            confSel.setCriteria(stateCri);
            DataObject confDataObj = NetFlowPersistenceRemote.getPersistence().get(confSel);
            Iterator confIter = confDataObj.getRows(dpiTable);
            while(confIter.hasNext()){
                HashMap dpiDet = new HashMap();
                Row dpiRecord = (Row) confIter.next();
                // Both id and dpiID hold the sensor ID.
                dpiDet.put("id",(Integer)dpiRecord.get("SENSOR_ID"));
                dpiDet.put("dpiID",(Integer)dpiRecord.get("SENSOR_ID"));
                dpiDet.put("name",(String)dpiRecord.get("DISPLAY_NAME"));
                int dpiState = ((Integer)dpiRecord.get("STATE")).intValue();
                // Only DPI_ENABLED gives true, so DPI_NEW and DPI_DISABLED both show as not
                // collecting.
                dpiDet.put("dataCollection", dpiState == DPIDetails.DPI_ENABLED);
                // Only on a reporting server is the engine mapped to its collector; other servers
                // get no collID or collName keys.
                if( NFAEEUtil.getInstance().isReportingServer() ) {
                    int collID = CollectorDetails.getCollIDforInt(((Integer) dpiRecord.get("SENSOR_ID")).intValue());
                    dpiDet.put("collID",collID);
                    String collName = CollectorDetails.getCollDetails(collID).getCollectorName();
                    dpiDet.put("collName",collName);
                }
                // The matching sensor row is taken from the DataObject already loaded, without a
                // second query. If there is no match, the state, ip, buildno and lastContactTime
                // keys are absent.
                Iterator rowIter = confDataObj.getRows("NetFlow_Sensor", new Criteria(new Column("NetFlow_Sensor", "SENSOR_ID"), ((Integer)dpiRecord.get("SENSOR_ID")), 0));
                if( rowIter.hasNext() ) {
                    Row sensorRecord = (Row) rowIter.next();
                    long milliSeconds = (Long) sensorRecord.get("LAST_CONTACTED_TIME");
                    long curTime = System.currentTimeMillis();
                    // State is 0 when the sensor was contacted within 360000 ms (six minutes). For
                    // example, a contact 300000 ms ago gives 0 and one 400000 ms ago gives 1.
                    int  state = ((curTime - milliSeconds) < 360000) ? 0 : 1;
                    dpiDet.put("state", state);
                    String rIP = (String) sensorRecord.get("SENSOR_IP");
                    dpiDet.put("ip", rIP);
                    dpiDet.put("buildno", (Integer)sensorRecord.get("BUILD_NO"));
                    // The format is built per row and uses the JVM's default locale and time zone.
                    DateFormat dateFormat = new SimpleDateFormat("dd MMM yyyy HH:mm");
                    Date date= new Date(milliSeconds);
                    dpiDet.put("lastContactTime",dateFormat.format(date));
                }
                // These keys carry fixed placeholder values for every engine.
                dpiDet.put("flowProcessing", false);
                dpiDet.put("selectedListenerPort","-");
                dpiDet.put("availableListenerPort", NetFlowParamsHandler.getInstance().getPort("NETFLOW_LISTENER_PORT").split(","));
                dpiDet.put("lastFlowTime", "-");
                // interfaceID has three outcomes: the ID found for the sensor's IP and 6566, "-99"
                // when an NFG entry exists but the lookup returns -1, and an empty string when
                // there is no NFG entry.
                if( NFGDetails.getNFGDetails(((Integer)dpiRecord.get("SENSOR_ID")).intValue()) != null ) {
                    int id = ApiDBUtil.getInstance().getInterfaceID(SensorBean.getSensor(((Integer)dpiRecord.get("SENSOR_ID")).intValue()).getSensorIP(), 6566);
                    if( id != -1 ) {
                        dpiDet.put("interfaceID",id);
                    } else {
                        dpiDet.put("interfaceID","-99");
                    }
                } else {
                    dpiDet.put("interfaceID","");
                }
                dpiDet.put("flowRate", "-");
                dpiDet.put("flowCount", "-");
                dpiDet.put("retianDPI", DPIDataDumper.retainDPIHrs);
                dpiInfo.add(dpiDet);
            }

        }
        catch(Exception ex){
            ex.printStackTrace();    
        }
        return dpiInfo;
    }

    /**
     * Applies a state change to dpiStateMap, the IfInfo DPI count and, when notCS is true, the
     * cached DPIDetails. It returns false on any exception.
     */
    public boolean updateDPIStateInMem(int dpiID, int state , boolean notCS){
        try {
            // If dpiID is missing from dpiStateMap, unboxing the null throws, so the method
            // returns false before any counter changes.
            int prevState = (Integer)NetFlowExtendedUtil.dpiStateMap.get(dpiID);
            // Moving to state 0 increments the count only when IfInfo allows another DPI engine.
            if( state == 0 && IfInfo.getIfInfoInstance().allowDPI() ) {
                IfInfo.getIfInfoInstance().incrementDPICount();
            }
            // The count is decremented only when an engine that was in state 0 moves to
            // DPI_DISABLED or DPI_DELETED. A move from 1 to 2 leaves it unchanged.
            if( (state == 2 || state == 3) && prevState == 0 ) {
                IfInfo.getIfInfoInstance().decrementDPICount();
            }
            if( notCS ) {
                // If the registry has no record for dpiID, this throws. The count may already have
                // changed, but dpiStateMap is not updated and false is returned.
                DPIDetails.getDPIDetails(dpiID).setState(state);
            }
            NetFlowExtendedUtil.dpiStateMap.put(dpiID,state);
            return true;
        }catch(Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Returns id, name and, when a sensor row matches, ip for engines selected by a STATE
     * criterion built from DPI_ENABLED, sorted by SENSOR_ID.
     */
    public ArrayList getEngineList(){
        ArrayList dpiInfo = new ArrayList();
        try{
            String dpiTable = "NetFlow_DPI";
            String sensorTbl = "NetFlow_Sensor";
            SelectQueryImpl confSel = new SelectQueryImpl(new Table(dpiTable));
            confSel.addSelectColumn(new Column(dpiTable, "*"));
            confSel.addSelectColumn(new Column(sensorTbl, "*"));
            confSel.addSortColumn(new SortColumn(new Column(dpiTable,"SENSOR_ID"),true));
            confSel.addJoin(new Join(dpiTable,sensorTbl,new String[]{"SENSOR_ID"},new String[]{"SENSOR_ID"},1));
            Criteria stateCri = new Criteria(new Column(dpiTable, "STATE"), Integer.valueOf(DPIDetails.DPI_ENABLED), 0);
            confSel.setCriteria(stateCri);
            DataObject confDataObj = NetFlowPersistenceRemote.getPersistence().get(confSel);
            Iterator confIter = confDataObj.getRows(dpiTable);
            while(confIter.hasNext()){
                HashMap dpiDet = new HashMap();
                Row propRow =(Row) confIter.next();
                dpiDet.put("id",(Integer)propRow.get("SENSOR_ID"));
                dpiDet.put("name",(String)propRow.get("DISPLAY_NAME"));
                Iterator rowIter = confDataObj.getRows("NetFlow_Sensor", new Criteria(new Column("NetFlow_Sensor", "SENSOR_ID"), ((Integer)propRow.get("SENSOR_ID")), 0));
                if( rowIter.hasNext() ) {
                    Row sensorRecord = (Row) rowIter.next();
                    dpiDet.put("ip", (String) sensorRecord.get("SENSOR_IP"));
                }
                dpiInfo.add(dpiDet);
            }
        }catch(Exception ex){
            ex.printStackTrace();
        }
        return dpiInfo;
    }

    /**
     * Uses the same STATE criterion and SENSOR_ID sort as getEngineList, and returns the SENSOR_ID
     * of the first row. It returns null when no row matches or the query fails.
     */
    public Integer getMinDPIEngineID(){
        try{
            String dpiTable = "NetFlow_DPI";
            SelectQueryImpl confSel = new SelectQueryImpl(new Table(dpiTable));
            confSel.addSelectColumn(new Column(dpiTable, "*"));
            confSel.addSortColumn(new SortColumn(new Column(dpiTable,"SENSOR_ID"),true));
            Criteria stateCri = new Criteria(new Column(dpiTable, "STATE"), Integer.valueOf(DPIDetails.DPI_ENABLED), 0);
            confSel.setCriteria(stateCri);
            DataObject confDataObj = NetFlowPersistenceRemote.getPersistence().get(confSel);
            Iterator confIter = confDataObj.getRows(dpiTable);
            Row propRow ;
            if(confIter.hasNext()){
                propRow =(Row) confIter.next();
                return (Integer)propRow.get("SENSOR_ID");
            }else{
                return null;
            }            
        }catch(Exception ex){
            ex.printStackTrace();    
        }
        return null;
    }
    
    /**
     * Returns the second-to-last underscore-separated token as a sensor ID; for example,
     * "dpi_12_1.txt" splits into three parts and gives 12. A name with no underscore, a null name
     * or a non-numeric token all give 0.
     */
    public int parseFileName( String name){
        try{
            String s[] = name.split("_");
            int size = s.length;
            LOGGER.info("File name ::"+name+" sensorID="+s[size-2]);
            return Integer.parseInt(s[size-2]);       
        }catch(Exception ex){
            return 0;
        }
    }

    /**
     * Takes the text after the last dot; for example, "a.b.txt" gives "txt". No dot, or a dot only
     * at index 0 as in ".txt", gives an empty string. A null name throws, since nothing here
     * catches it.
     */
    public String getFileExtension(String fileName){
        String extension="";
        int i = fileName.lastIndexOf('.');
        if (i > 0) {
            extension = fileName.substring(i+1);
        }   
        LOGGER.info("File name ::"+fileName+" extension="+extension);
        return extension;
    }
}
