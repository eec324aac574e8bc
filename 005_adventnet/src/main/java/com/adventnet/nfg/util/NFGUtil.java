/*
 * Keeps the NetFlow_Generator table, its join with NetFlow_Sensor and the in-memory registry in
 * NFGDetails in step, and builds per-generator status maps for display. Creation and state changes
 * write the database first and only then touch the registry, so a failed write leaves the registry
 * as it was. populateAllNFGDetails reloads the registry from the rows not marked deleted.
 * getNfgInfo joins generator and sensor rows, turns last-contact times into a running or new
 * state, and pulls 24-hour totals from NFG_STATS through getFlowCount. The database methods catch
 * their own exceptions and report failure through a return value or a printed stack trace.
 */
package com.adventnet.nfg.util;

import com.adventnet.db.api.RelationalAPI;
import com.adventnet.dpi.db.DPIDataDumper;
import com.adventnet.dpi.util.DPIDetails;
import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.Join;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.SortColumn;
import com.adventnet.ds.query.Table;
import com.adventnet.ds.query.UpdateQueryImpl;
import com.adventnet.netflow.api.APIUtil;
import com.adventnet.netflow.api.ApiDBUtil;
import com.adventnet.netflow.flow.util.NetFlowParamsHandler;
import com.adventnet.netflow.flow.util.NetFlowPersistenceRemote;
import com.adventnet.netflow.flow.util.NetFlowUtil;
import com.adventnet.persistence.DataAccess;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.adventnet.sensor.beans.SensorBean;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Locale;
import java.util.ResourceBundle;
import java.util.logging.Level;
import java.util.logging.Logger;

public class NFGUtil {

    public static int maxNfgID = 1;
    
    private Logger logger = Logger.getLogger("com.adventnet.nfg");
    
    /**
     * Created eagerly when the class initializes, so the locale and resource bundle below are read
     * from NetFlowUtil.Localevalue at that moment.
     */
    private static NFGUtil nfgUtilInstance = new NFGUtil();
    
    public static NFGUtil getInstance() {
        return nfgUtilInstance;
    }
    Locale loc = new Locale(NetFlowUtil.Localevalue);
    ResourceBundle bundle = ResourceBundle.getBundle("resources/ApplicationResources",loc);

    /**
     * Interface index under which a generator's own traffic is kept in NetFlow_Interface.
     * getNfgInfo looks it up by sensor IP, and updateNFAIntfName renames the row carrying it.
     */
    public static final int NFG_INTERFACE_ID = 6566;
    /*
     * When user creates new NetFlow Generator add rows to NFG table
     */
    public void addNewNFG(int nfgID) {
        try {
            // The row is inserted before the registry entry is built, so if the sensor lookup or
            // the insert throws, nothing is registered.
            DataObject obj = NetFlowPersistenceRemote.getPersistence().constructDataObject();
            Row collpropsrow = new Row("NetFlow_Generator");
            collpropsrow.set("SENSOR_ID", nfgID);
            collpropsrow.set("STATE", NFGDetails.NFG_ENABLED);
            String dispName = SensorBean.getSensor(nfgID).getSensorName();
            collpropsrow.set("DISPLAY_NAME", dispName);
            // Only the first configured listener port is kept, e.g. "4000,4001" gives "4000".
            String listenerPort = NetFlowParamsHandler.getInstance().getPort("NETFLOW_LISTENER_PORT").split(",")[0];
            collpropsrow.set("LISTENER_PORT", listenerPort);
            // 2000 matches the default flowCount in NFGDetails, so the row and the registry entry
            // start out alike.
            collpropsrow.set("FLOW_COUNT", 2000);
            obj.addRow(collpropsrow);
            obj = NetFlowPersistenceRemote.getPersistence().add(obj);
            
            NFGDetails det = new NFGDetails();
            det.setNFGProperties(nfgID, NFGDetails.NFG_ENABLED, listenerPort, 2000, dispName);
            NFGDetails.addNFGDetails(det);
        }
        catch (Exception uex) {
            uex.printStackTrace();
            logger.info("Problem while adding NFG Details");
        }
    }
    
    /**
     * When a sensor's type (a comma list such as "0,1", "-2" for none) changes: gaining "0" adds
     * its NFG, or enables the one it had; losing "0" disables it.
     */
    public void addNewNFG(int nfgID, String oldSensorType, String newSensorType) {
        boolean wasNFG = oldSensorType.contains("0");
        boolean isNFG = newSensorType.contains("0");
        if (wasNFG && !isNFG) {
            updateNFGState(nfgID, NFGDetails.NFG_DISABLED);
        } else if (!wasNFG && isNFG) {
            try {
                // Looks for an existing generator row for this sensor. If there is none, the
                // sensor never had one, so a full insert with defaults replaces the state change.
                DataObject dObj = DataAccess.get("NetFlow_Generator", new Criteria(new Column("NetFlow_Generator", "SENSOR_ID"), Integer.valueOf(nfgID), 0));
                if (dObj.isEmpty()) {
                    addNewNFG(nfgID);
                    return;
                }
            } catch (Exception ex) {
                // If the lookup fails, the sensor is left untouched.
                ex.printStackTrace();
                return;
            }
            // The row exists, so only its state flips. The registry is reloaded when the entry is
            // missing, because updateNFGState only edits entries that are already present.
            updateNFGState(nfgID, NFGDetails.NFG_ENABLED);
            if (NFGDetails.getNFGDetails(nfgID) == null) {
                populateAllNFGDetails();
            }
        }
    }

    /*
     * Put all non-deleted NFG details in Map
     */
    public void populateAllNFGDetails() {
        try {
            String nfgProp = "NetFlow_Generator";
            SelectQueryImpl confSel = new SelectQueryImpl(new Table(nfgProp));
            confSel.addSelectColumn(new Column(nfgProp, "*"));
            Criteria c1 = new Criteria(new Column(nfgProp, "STATE"),
                    new Integer(NFGDetails.NFG_DELETED), 1);
            confSel.setCriteria(c1);
            DataObject confDataObj = NetFlowPersistenceRemote.getPersistence().get(confSel);
            Iterator confIter = confDataObj.getRows(nfgProp);
            // Each row becomes a fresh NFGDetails that replaces any registered entry with the same
            // ID, but entries absent from the table are not removed. A null STATE or FLOW_COUNT
            // fails on unboxing and ends the loop, leaving the later rows unloaded.
            while (confIter.hasNext()) {
                Row nfgPropRow = (Row) confIter.next();
                Integer nfgId = (Integer)nfgPropRow.get("SENSOR_ID");
                Integer state = (Integer)nfgPropRow.get("STATE");
                String port = (String)nfgPropRow.get("LISTENER_PORT");
                Integer fCount = (Integer)nfgPropRow.get("FLOW_COUNT");
                String dispName = (String)nfgPropRow.get("DISPLAY_NAME");
                NFGDetails det = new NFGDetails();
                det.setNFGProperties(nfgId, state, port, fCount, dispName);
                NFGDetails.addNFGDetails(det);
            }
        }
        catch (Exception ex) {
            ex.printStackTrace();
        }
    }
    
    /**
     * Builds one map per generator not marked deleted, sorted by sensor ID. A sensorID of -1 lists
     * every generator, and any other value limits the list to that one. A generator without a
     * matching NetFlow_Sensor row gets only id and name. On an exception, the maps built so far
     * are returned.
     */
    public ArrayList getNfgInfo(int sensorID, String tZone) {
        ArrayList nfgInfo = new ArrayList();
        try {
            /*
             *Add Sensor_table and NFG_Table and populate record.....
             */
            String nfgProp = "NetFlow_Generator";
            String sensorTbl = "NetFlow_Sensor";
            SelectQueryImpl confSel = new SelectQueryImpl(new Table(nfgProp));
            confSel.addSelectColumn(new Column(nfgProp, "*"));
            confSel.addSelectColumn(new Column(sensorTbl, "*"));
            confSel.addSortColumn(new SortColumn(new Column(nfgProp, "SENSOR_ID"), true));
            confSel.addJoin(new Join(nfgProp, sensorTbl,
                    new String[] {"SENSOR_ID"}, new String[] {"SENSOR_ID"}, 1));
            Criteria stateCri = new Criteria(new Column(nfgProp, "STATE"),
                    Integer.valueOf(NFGDetails.NFG_DELETED), 1);
            if (sensorID != -1) {
                stateCri = stateCri.and(new Criteria(new Column(nfgProp, "SENSOR_ID"),
                        Integer.valueOf(sensorID), 0));
            }
            confSel.setCriteria(stateCri);
            DataObject confDataObj = NetFlowPersistenceRemote.getPersistence().get(confSel);
            Iterator confIter = confDataObj.getRows(nfgProp);
            while (confIter.hasNext()) {
                HashMap nfgDet = new HashMap();
                Row nfgPropRow = (Row) confIter.next();
                Integer sensor_id = (Integer) nfgPropRow.get("SENSOR_ID");
                nfgDet.put("id", sensor_id);
                nfgDet.put("name", (String) nfgPropRow.get("DISPLAY_NAME"));
                // The join already fetched the sensor rows into the same DataObject, so the
                // matching one is picked out there instead of through a new query.
                Iterator rowIter = confDataObj.getRows("NetFlow_Sensor",
                        new Criteria(new Column("NetFlow_Sensor", "SENSOR_ID"), sensor_id, 0));
                if (rowIter.hasNext()) {
                    Row sensorRecord = (Row)rowIter.next();
                    // The value is unboxed, so a null LAST_CONTACTED_TIME throws and ends the
                    // whole listing with the maps built so far.
                    long milliSeconds = (Long) sensorRecord.get("LAST_CONTACTED_TIME");
                    long curTime = System.currentTimeMillis();
                    //If the sensor contacted within 60*6 seconds, then it is still running.
                    int state = (curTime - milliSeconds) < (60*1000*6) ? NFGDetails.NFG_ENABLED : NFGDetails.NFG_NEW;
                    nfgDet.put("state", state);
                    String rIP = (String) sensorRecord.get("SENSOR_IP");
                    nfgDet.put("ip", rIP);
                    nfgDet.put("buildno", (Integer) sensorRecord.get("BUILD_NO"));                    
                    // The contact time is formatted in the server's default time zone, while
                    // lastFlowTime below uses the caller's tZone.
                    DateFormat dateFormat = new SimpleDateFormat("dd MMM yyyy HH:mm");
                    Date date = new Date(milliSeconds);
                    nfgDet.put("lastContactTime", dateFormat.format(date));
                    // An ID of -1 takes the branches that put "-" for flow time, rate and count.
                    int id = ApiDBUtil.getInstance().getInterfaceID(rIP, NFG_INTERFACE_ID);
                    
                    //Listener Port start
                    boolean processing = true;
                    //hardcoded
                    nfgDet.put("flowProcessing", processing);
                    nfgDet.put("selectedListenerPort", (String)nfgPropRow.get("LISTENER_PORT"));
                    nfgDet.put("availableListenerPort", NetFlowParamsHandler.getInstance().getPort("NETFLOW_LISTENER_PORT").split(","));
                    //Listener Port end

                    if(id != -1){
                        long lastContactTime = NetFlowUtil.getInstance().getInterfaceLastContactTime(id);
                        // A last flow older than the server's start time shows as "-", so only
                        // flows seen since this start get a time.
                        if(lastContactTime < NetFlowUtil.getInstance().getServerStartTime()){
                            nfgDet.put("lastFlowTime", "-");
                        } else {
                            String tmeString = APIUtil.getInstance().getTimeInDateFormat(lastContactTime, tZone, "yyyy-MM-dd HH:mm:ss");
                            nfgDet.put("lastFlowTime", tmeString);
                        }
                    } else {
                        nfgDet.put("lastFlowTime","-");
                    }
                    if(id != -1){
                        nfgDet.put("interfaceID",id);
                        // flow holds {sent, dropped, stats rows} for the last 24 hours, in the
                        // order getFlowCount returns them.
                        int[] flow = getFlowCount(sensor_id);
                        if(flow[2] > 0) {
                            // Example: 3000 flows over 12 rows gives 60 minutes and 50 flows per
                            // minute. Integer division turns fewer flows than minutes into 0.
                            int mins = flow[2]*5;   //each stats row is counted as 5 minutes
                            String flRate = ((flow[0]/mins)+" flow(s) per minute");
                            nfgDet.put("flowRate",flRate);
                            nfgDet.put("flowCount",flow[0]);
                        } else {
                            nfgDet.put("flowRate","-");
                            nfgDet.put("flowCount",flow[0]);
                        }
                        // The flowDrop key is present only when some flow was dropped, so readers
                        // must allow it to be missing.
                        if(flow[1] > 0) {
                            String drop = (flow[1]+" flow(s) dropped in last 24 hours. Kindly contact flow-support@support.example");
                            nfgDet.put("flowDrop",drop);
                        }  
                    } else {
                        nfgDet.put("interfaceID",id);
                        nfgDet.put("flowRate","-");
                        nfgDet.put("flowCount","-");
                    }
                    // dpiID is the sensor ID when DPI details are registered for it, and the empty
                    // string otherwise.
                    if(DPIDetails.getDPIDetails(sensor_id) != null) {
                        nfgDet.put("dpiID", sensor_id);
                    } else {
                        nfgDet.put("dpiID","");
                    }
                    nfgDet.put("dataCollection", false);
                    nfgDet.put("retianDPI", DPIDataDumper.retainDPIHrs);
                }
                nfgInfo.add(nfgDet);
            }
        }
        catch (Exception ex) {
            ex.printStackTrace();
        }
        return nfgInfo;
    }

    /**
     * Writes STATE to the generator row, then copies it onto the registered NFGDetails if one
     * exists; an absent entry is not created. Returns false on an exception, in which case the
     * registry is left as it was.
     */
    public boolean updateNFGState(int id, int state) {
        try {
            String collTable = "NetFlow_Generator";
            Column nfgID = new Column("NetFlow_Generator", "SENSOR_ID");
            Criteria cri = new Criteria(nfgID, Integer.valueOf(id), 0);
            UpdateQueryImpl updateCol = new UpdateQueryImpl(collTable);
            updateCol.setUpdateColumn("STATE", state);
            updateCol.setCriteria(cri);
            NetFlowPersistenceRemote.getPersistence().update(updateCol);
            if(NFGDetails.getNFGDetails(Integer.valueOf(id)) != null) {
                NFGDetails.getNFGDetails(Integer.valueOf(id)).setState(state);
            }
            return true;
        }
        catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }
    
    /**
     * Finds the sensor ID for an IP among sensors with STATE 0, taking DPI sensors (type 1) when
     * isDPI is true and all other types otherwise. Only the first matching row is used, and 0 is
     * returned when nothing matches or the query fails.
     */
    public int getNfgID(String ip, boolean isDPI) {
        int id = 0;
        try {
            String nfgProp = "NetFlow_Sensor";
            SelectQueryImpl confSel = new SelectQueryImpl(new Table(nfgProp));
            confSel.addSelectColumn(new Column(nfgProp, "*"));
            Criteria ipCri = new Criteria(new Column(nfgProp, "SENSOR_IP"),
                    ip, 0);
            Criteria stateCri = new Criteria(new Column(nfgProp, "STATE"),
                    Integer.valueOf(0), 0);
            Criteria dpiCriteria = new Criteria(new Column(nfgProp, "SENSOR_TYPE"),
                    Integer.valueOf(1), isDPI ? 0 : 1); //if DPI, sensor type is 1
            confSel.setCriteria(ipCri.and(stateCri).and(dpiCriteria));
            DataObject confDataObj = NetFlowPersistenceRemote.getPersistence().get(confSel);
            Iterator confIter = confDataObj.getRows(nfgProp);
            if (confIter.hasNext()) {
                Row nfgPropRow = (Row) confIter.next();
                id = (Integer) nfgPropRow.get("SENSOR_ID");
            }
            logger.log(Level.INFO,"getNfgID==="+id+"==ip=="+ip);
            return id;
        }
        catch (Exception e) {
            e.printStackTrace();
            return id;
        }
    }

    /**
     * col names the NetFlow_Generator column to set and val is written as a string. The registry
     * is not touched, so a cached NFGDetails keeps its old value until it is reloaded.
     */
    public boolean updateNFGProp(int nfgID, String col, String val) {
        try {
            String collTable = "NetFlow_Generator";
            Column nfgIDCol = new Column("NetFlow_Generator", "SENSOR_ID");
            Criteria cri = new Criteria(nfgIDCol, Integer.valueOf(nfgID), 0);
            UpdateQueryImpl updateCol = new UpdateQueryImpl(collTable);
            updateCol.setUpdateColumn(col, val);
            updateCol.setCriteria(cri);
            NetFlowPersistenceRemote.getPersistence().update(updateCol);
            return true;
        }
        catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }
    //Renames the router's NFG interface and updates its interface row with index -1
    public boolean updateNFAIntfName(Integer rID) {
        try {
            String nfaTable = "NetFlow_Interface";
            Column rIDCol = new Column("NetFlow_Interface", "ROUTER_ID");
            Column intfIDCol = new Column("NetFlow_Interface", "INTERFACE_INDEX");
            Criteria cri = new Criteria(rIDCol, rID, 0);
            Criteria cri1 = new Criteria(intfIDCol, NFG_INTERFACE_ID, 0);
            cri = (cri.and(cri1));
            UpdateQueryImpl updateCol = new UpdateQueryImpl(nfaTable);
            updateCol.setUpdateColumn("LINK_NAME", "Device traffic");
            updateCol.setUpdateColumn("SNMP_DESCRIPTION", "Device traffic");
            updateCol.setCriteria(cri);
            NetFlowPersistenceRemote.getPersistence().update(updateCol);
            // Runs only after the rename has succeeded; if the rename throws, this update on the
            // index -1 row is skipped and false is returned.
            Criteria newCri = new Criteria(rIDCol, rID, 0);
            Criteria newCri1 = new Criteria(intfIDCol, -1, 0);
            newCri = (newCri.and(newCri1));
            UpdateQueryImpl updateNewCol = new UpdateQueryImpl(nfaTable);
            updateNewCol.setUpdateColumn("STATE", 2);
            updateNewCol.setUpdateColumn("NBA_STATUS", 0);
            updateNewCol.setCriteria(newCri);
            NetFlowPersistenceRemote.getPersistence().update(updateNewCol);
            return true;
        }
        catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }
    
    /**
     * Sums FLOW_SENT and FLOW_DROP over this sensor's NFG_STATS rows, compared against a cutoff of
     * 86,400,000 ms (24 hours) before now, and returns {sent, dropped, rowCount}. With no rows,
     * all three are 0. If the query fails, the totals gathered so far are returned.
     */
    public int[] getFlowCount(int nfgID) {
        int flowSent = 0;
        int flowDrop = 0;
        int count =0;
        SelectQuery sq = new SelectQueryImpl(new Table("NFG_STATS"));
        sq.addSelectColumn(new Column("NFG_STATS", "*"));
        long last24H = System.currentTimeMillis() - (1000 * 60 * 60 * 24); 
        Criteria c1 = new Criteria(new Column("NFG_STATS", "SENSOR_ID"), nfgID, 0);
        Criteria c2 = new Criteria(new Column("NFG_STATS", "TIMESTAMP"), last24H, 4);
        sq.setCriteria(c1.and(c2));
        try {
                logger.finer("getFlowCount  ==>>"+RelationalAPI.getInstance().getSelectSQL(sq));
                DataObject dObj = DataAccess.get(sq);
                Iterator itr = dObj.getRows("NFG_STATS");
                while(itr.hasNext()) {
                Row r = (Row)itr.next();
                // A null FLOW_SENT or FLOW_DROP fails on unboxing, which ends the loop and returns
                // the partial totals.
                int sent = (Integer)r.get("FLOW_SENT");
                flowSent = flowSent + sent;
                int drop = (Integer)r.get("FLOW_DROP");
                flowDrop = flowDrop + drop;
                count++;
                }
        }catch(Exception e) {
                e.printStackTrace();
        } return (new int[]{flowSent,flowDrop,count});
    }



}
