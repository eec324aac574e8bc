/*
 * Keeps the in-memory view of flow gateways in step with the NFG_Properties table and builds
 * per-gateway reports from it. On start, initialize takes one of two paths. A cold start generates
 * a new installation key and registers the NFA server itself as gateway -1. A warm start reloads
 * stored gateways into the NFGDetails cache and the nfgIPs list, works out the next id into
 * maxNfgID and reads the key back from row -1. The static fields nfgInstallationKey, maxNfgID and
 * nfgIPs are shared by every caller of the single instance from getInstance. Later calls write
 * gateway state, columns or the key, and getNfgInfo joins table rows with interface and flow-count
 * data into one map per gateway.
 */
package com.adventnet.nfg.util;

import com.adventnet.db.api.RelationalAPI;
import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.Range;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.SortColumn;
import com.adventnet.ds.query.Table;
import com.adventnet.ds.query.UpdateQueryImpl;
import com.adventnet.me.itom.framework.ITOMSecurityUtil;
import com.adventnet.netflow.api.APIUtil;
import com.adventnet.netflow.api.ApiDBUtil;
import com.adventnet.netflow.flow.util.NetFlowExtendedUtil;
import com.adventnet.netflow.flow.util.NetFlowParamsHandler;
import com.adventnet.netflow.flow.util.NetFlowPersistenceRemote;
import com.adventnet.netflow.flow.util.NetFlowUtil;
import com.adventnet.nfaee.util.NFAEEUtil;
import com.adventnet.nfg.servlet.NFGServletUtil;
import com.adventnet.persistence.DataAccess;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Locale;
import java.util.ResourceBundle;
import java.util.Vector;
import java.util.logging.Level;
import java.util.logging.Logger;

public class NFGUtil {

    /**
     * Holds "-1" until populateNFGInstallKey or loadNFGInstallKey replaces it; after a warm start
     * it becomes null if the NFG_ID -1 row is missing or its query fails.
     */
    public static String nfgInstallationKey = "-1";
//new GW id should start from 1 
    public static int maxNfgID = 1;
    private Logger logger = Logger.getLogger("com.adventnet.nfg");            
    /**
     * Created eagerly when the class loads, so getInstance never returns null and every caller
     * shares this one object and its locale fields.
     */
    private static NFGUtil nfgUtilInstance = new NFGUtil();
    //IPs of all known NFG devices
    public static ArrayList nfgIPs = new ArrayList();

    /**
     * getInstance.
     *
     * @return : NFGUtil
     */
    public static NFGUtil getInstance() {
        return nfgUtilInstance;
    }
    /**
     * Instance fields are built when the singleton is constructed, so the locale comes from
     * NetFlowUtil.Localevalue as it stands at that moment.
     */
    Locale loc = new Locale(NetFlowUtil.Localevalue);
    ResourceBundle bundle = ResourceBundle.getBundle("resources/ApplicationResources", loc);

    /**
     * Method To Generate NFG Installation Key.
     *
     */
    public void populateNFGInstallKey() {
        // Only the static field changes here; the key reaches the table only through callers, as
        // coldInitNFG does by passing it on to addNewNFG.
        nfgInstallationKey = ITOMSecurityUtil.getInstance().getSecureRandomKey();
        logger.log(Level.INFO, " NFG KEY GEN");
    }

    /**
     * Method To Load NFG Installation Key From DB.
     *
     */
    private void loadNFGInstallKey() {
        // Receives null if no NFG_ID -1 row exists or the query throws, because
        // getNFGInstallationKey catches the exception and keeps its null default.
        nfgInstallationKey = getNFGInstallationKey();
    }

    /**
     * To Call the Initialization of NFG such as Populate NFG Details and
     * Generate Installation Key.
     *
     */
    public void initialize(boolean isColdStart) throws Exception{
        
        // Both start paths are skipped when internal collection is allowed, leaving the key at
        // "-1" and the gateway cache empty.
        if (!(NFAEEUtil.getInstance().allowForInternalColl())) {
        if (isColdStart) {
            coldInitNFG();
        } else {
            warmInitNFG();
        }
        }
    }

    /**
     * Generating NFG Installation Key and adding the NFA server entry During
     * Cold Start.
     *
     */
    public boolean coldInitNFG() {

        // The key must exist before the next call, which passes it as the unique id of the NFA
        // server's own entry with id -1 and state nfgDeleted.
        populateNFGInstallKey();
        //add the NFA server as one GW
        NFGServletUtil.getInstance().addNewNFG(-1, "localhost", "NFA Server", nfgInstallationKey, NFGDetails.nfgDeleted,"-1" ,System.currentTimeMillis());
        return true;
    }

    /**
     * Populating NFG Details to Map and Loading Installation Key from DB During
     * Warm Start.
     *
     */
    public boolean warmInitNFG() {       
        logger.log(Level.INFO, " NFG WARM START OF NFA SERVER");
        // Each step catches its own exceptions, so a failed query in one still lets the others run
        // and the method returns true regardless.
        populateAllNFGDetails();
        setNextNFGInfo();
        loadNFGInstallKey();
        return true;
    }

    /**
     * Method To Add All NFG Details from DB to LinkedHashMap.
     *
     */
    public void populateAllNFGDetails() {
        try {
            //Query to get the gateway information               
            String nfgProp = "NFG_Properties";
            SelectQueryImpl confSel = new SelectQueryImpl(new Table(nfgProp));
            confSel.addSelectColumn(new Column(nfgProp, "*"));
            // The same STATE filter against nfgDeleted is used by getNfgInfo and getNfgID, so all
            // three read the same set of gateway rows.
            confSel.setCriteria(new Criteria(new Column(nfgProp, "STATE"), new Integer(NFGDetails.nfgDeleted), 1));
            DataObject confDataObj = NetFlowPersistenceRemote.getPersistence().get(confSel);
            Iterator confIter = confDataObj.getRows(nfgProp);
            while (confIter.hasNext()) {
                Row nfgPropRow = (Row) confIter.next();
                Integer nfgId = (Integer) nfgPropRow.get("NFG_ID");
                String uniqueID = (String) nfgPropRow.get("UNIQUE_ID");
                String nfgName = (String) nfgPropRow.get("NFG_NAME");
                Integer state = (Integer) nfgPropRow.get("STATE");
                String nfgIP = (String) nfgPropRow.get("NFG_IP");
                String buildno = (String) nfgPropRow.get("BUILD_NO");
                Long time = (Long) nfgPropRow.get("LAST_CONTACTED_TIME");
                String port = (String) nfgPropRow.get("LISTENER_PORT");
                Integer fCount=(Integer)nfgPropRow.get("FLOW_COUNT");
                
                NFGDetails nfgDet = new NFGDetails();
                // The Integer and Long columns are unboxed into setNFGProperties, so a null
                // NFG_ID, STATE, LAST_CONTACTED_TIME or FLOW_COUNT throws and the outer catch
                // stops loading the remaining rows.
                nfgDet.setNFGProperties(nfgId, uniqueID, nfgName, state, nfgIP, buildno, time, port,fCount);
                // The cache is keyed by NFG_ID, so a later row with the same id replaces the
                // earlier one, while nfgIPs below is a list that appends an entry for every row
                // read, on every call.
                NFGDetails.addNFGDetails(nfgDet);
                nfgIPs.add(nfgIP);

            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }

    }

    public void setNextNFGInfo() {
        try {
            String nfgProp = "NFG_Properties";
            String nfgID = "NFG_ID";
            SelectQueryImpl confSel = new SelectQueryImpl(new Table(nfgProp));
            confSel.addSelectColumn(new Column(nfgProp, "*"));
            //Highest existing id, excluding the NFA server's own entry
            confSel.setCriteria(new Criteria(new Column(nfgProp, nfgID), "-1", 1));
            // Sorting on NFG_ID in descending order makes the first row read the highest stored
            // id.
            confSel.addSortColumn(new SortColumn(new Column(nfgProp, nfgID), false));
            confSel.setRange(new Range(1, 1));
            confSel.setCriteria(new Criteria(new Column(nfgProp, nfgID), "-1", 1));
            DataObject confDataObj = NetFlowPersistenceRemote.getPersistence().get(confSel);
            Iterator confIter = confDataObj.getRows(nfgProp);
            if (confIter.hasNext()) {
                Row nfgPropRow = (Row) confIter.next();
                Integer nfgId = (Integer) nfgPropRow.get(nfgID);
                // Example: stored ids 1, 2 and 5 give maxNfgID 6; with no matching rows the field
                // keeps its current value, which is 1 after class load.
                maxNfgID = nfgId.intValue() + 1;
                logger.log(Level.INFO, "maxNfgId is set to {0}",maxNfgID);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Method To get the NFG Installed Key from DB.
     *
     */
    public String getNFGInstallationKey() {
        String key = null;
        try {
            String nfgProp = "NFG_Properties";
            SelectQueryImpl confSel = new SelectQueryImpl(new Table(nfgProp));
            confSel.addSelectColumn(new Column(nfgProp, "*"));
            // The key lives in the UNIQUE_ID column of the NFA server's own row, NFG_ID -1; null
            // is returned when that row is absent or the query fails.
            confSel.setCriteria(new Criteria(new Column(nfgProp, "NFG_ID"), new Integer(-1), 0));
            DataObject confDataObj = NetFlowPersistenceRemote.getPersistence().get(confSel);
            Iterator confIter = confDataObj.getRows(nfgProp);
            if (confIter.hasNext()) {
                Row nfgPropRow = (Row) confIter.next();
                key = (String) nfgPropRow.get("UNIQUE_ID");
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return key;

    }

    /**
     * This method is to know whether the IP given is of GW/NFG .
     *
     * @param ip IP to be checked
     */
    public static boolean isNFGDevice(String ip) {
        if (ip == null) {
            return false;
        } else {
            // Searches by String.equals over the IPs collected by populateAllNFGDetails; before a
            // warm start the list is empty and every IP gives false.
            return nfgIPs.contains(ip);
        }
    }

    /**
     * Returns one map per gateway row in ascending NFG_ID order; nfgID -1 means all gateways, any
     * other value narrows the query to that id. An exception on any row ends the loop and the maps
     * built so far are returned.
     */
    public ArrayList getNfgInfo(int nfgID, String tZone) {
        ArrayList nfgInfo = new ArrayList();
        try {
            //Query to get the gateway information               
            String nfgProp = "NFG_Properties";
            SelectQueryImpl confSel = new SelectQueryImpl(new Table(nfgProp));
            confSel.addSelectColumn(new Column(nfgProp, "*"));
            confSel.addSortColumn(new SortColumn(new Column(nfgProp, "NFG_ID"), true));
            Criteria stateCri =  new Criteria(new Column(nfgProp, "STATE"), Integer.valueOf(NFGDetails.nfgDeleted), 1);
            if(nfgID!=-1){
                stateCri = stateCri.and(new Criteria(new Column(nfgProp, "NFG_ID"), Integer.valueOf(nfgID), 0));
            }
            confSel.setCriteria(stateCri);
            DataObject confDataObj = NetFlowPersistenceRemote.getPersistence().get(confSel);
            Iterator confIter = confDataObj.getRows(nfgProp);
            while (confIter.hasNext()) {
                HashMap nfgDet = new HashMap();
                Row nfgPropRow = (Row) confIter.next();
                Integer nfgId = (Integer) nfgPropRow.get("NFG_ID");
                nfgDet.put("id", (Integer)nfgPropRow.get("NFG_ID") );
                nfgDet.put("name",  (String)nfgPropRow.get("NFG_NAME") );
                long milliSeconds = (Long) nfgPropRow.get("LAST_CONTACTED_TIME");
                long curTime = System.currentTimeMillis();
                // State 0 means contacted within 360000 ms, six minutes: a gateway last heard from
                // five minutes ago gives 300000 and state 0, one heard from seven minutes ago
                // gives 420000 and state 1.
                int state = ((curTime-milliSeconds)<360000)?0:1;
                nfgDet.put("state", state);
                String rIP = (String)nfgPropRow.get("NFG_IP");
                nfgDet.put("ip",  rIP);
                nfgDet.put("buildno",  (String)nfgPropRow.get("BUILD_NO"));
                // Formatted in the JVM's default time zone and locale, unlike lastFlowTime below,
                // which is formatted in tZone.
                DateFormat dateFormat = new SimpleDateFormat("dd MMM yyyy HH:mm");
                Date date = new Date(milliSeconds);
                 nfgDet.put("lastContactTime", dateFormat.format(date));
                 int id=ApiDBUtil.getInstance().getInterfaceID(rIP, 6566);
                 // flowProcessing is true whenever getInterfaceID returns something other than -1,
                 // and that same id decides how lastFlowTime is filled.
                 nfgDet.put("flowProcessing", id != -1);
                                  
                 nfgDet.put("selectedListenerPort", (String)nfgPropRow.get("LISTENER_PORT"));
                 // The configured listener ports arrive as one comma-separated string and are
                 // split into an array for the caller to choose from.
                 nfgDet.put("availableListenerPort",  NetFlowParamsHandler.getInstance().getPort("NETFLOW_LISTENER_PORT").split(",") );
                 if(id!=-1){
                     long lastContactTime=NetFlowUtil.getInstance().getInterfaceLastContactTime(id);
                     // Flow times older than the server start are shown as "-", so only flows
                     // received since this start are reported.
                     if(lastContactTime<NetFlowUtil.getInstance().getServerStartTime()) {
                             nfgDet.put("lastFlowTime", "-");
                             }else {
                             String tmeString = APIUtil.getInstance().getTimeInDateFormat(lastContactTime, tZone, "yyyy-MM-dd HH:mm:ss");
                             nfgDet.put("lastFlowTime", tmeString);                             
                             }
                 }else {
                    nfgDet.put("lastFlowTime", "-");
                 }
                 
                 Vector intfID=NetFlowExtendedUtil.getInstance().getInterfaceIDsForRouter(rIP);
                 if(intfID.size()>0){
                     nfgDet.put("interfaceID", intfID.get(0));                                          
                      // flow holds total flows sent, total dropped and the number of
                      // NFG_FLOW_COUNT rows from the last 24 hours.
                      int[] flow =getFlowCount(nfgId);
                      if(flow[2]>0){
                          // Each row counts as five minutes: 1000 flows over 4 rows gives mins 20
                          // and a rate of 50 per minute; integer division drops any fraction.
                          int mins=flow[2]*5;
                          nfgDet.put("flowRate", (flow[0])/mins+" flow(s) per minute");
                          nfgDet.put("flowCount", flow[0]);
                      }else{
                          nfgDet.put("flowRate", "-");
                          nfgDet.put("flowCount", flow[0]);
                      }
                      // flowDrop is put only when drops are positive, so callers must allow that
                      // key to be absent.
                      if(flow[1]>0){nfgDet.put("flowDrop", flow[1]+" flow(s) dropped in last 24 hours.");}
                     
                 }else{ nfgDet.put("interfaceID", "");
                             // Without an interface, interfaceID is an empty string and the flow
                             // fields are "-" rather than numbers.
                             nfgDet.put("flowRate", "-");                  
                 nfgDet.put("flowCount", "-");}             
                 nfgInfo.add(nfgDet);                 
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        return nfgInfo;
    }
   
    /**
     * Any exception from the table update or the cache update is printed and reported as false.
     */
    public boolean updateNFGState(int id,int state){                  
        try {
            String collTable = "NFG_Properties";
            Column nfgID = new Column("NFG_Properties", "NFG_ID");
            Criteria cri = new Criteria(nfgID, Integer.valueOf(id), 0);
            UpdateQueryImpl updateCol = new UpdateQueryImpl(collTable);
            updateCol.setUpdateColumn("STATE", state);
            updateCol.setCriteria(cri);
            NetFlowPersistenceRemote.getPersistence().update(updateCol);            
            // The table is written before the cached bean.
            NFGDetails.getNFGDetails(id).setState(state);
           return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
        

    }
    public boolean updateNFGState(String ip,int state){                         
        try {
            String collTable = "NFG_Properties";
            Column nfgIP = new Column("NFG_Properties", "NFG_IP");
            Criteria cri = new Criteria(nfgIP, ip, 0);
            // The id is resolved before the update because getNfgID filters on STATE, and the
            // state written below could change whether the row still matches.
            int cachedId = getNfgID(ip);
            UpdateQueryImpl updateCol = new UpdateQueryImpl(collTable);
            updateCol.setUpdateColumn("STATE", state);
            updateCol.setCriteria(cri);
            // The table row is written first, then the cached NFGDetails for this IP, if any.
            NetFlowPersistenceRemote.getPersistence().update(updateCol);            
            // getNfgID returns 0 when no row matched, so the lookup then uses 0 and the null check
            // skips the cache when nothing is stored under that id.
            NFGDetails cachedDet = NFGDetails.getNFGDetails(cachedId);
            if (cachedDet != null) {
                cachedDet.setState(state);
            }
           return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
        

    
    }
    /**
     * Returns the NFG_ID of the first row with this IP that passes the nfgDeleted STATE filter, or
     * 0 when none match or the query fails.
     */
    public int getNfgID(String ip) {
        int id = 0;
        try {
            //Query to get the gateway information               
            String nfgProp = "NFG_Properties";
            SelectQueryImpl confSel = new SelectQueryImpl(new Table(nfgProp));
            confSel.addSelectColumn(new Column(nfgProp, "*"));
            Criteria ipCri = new Criteria(new Column(nfgProp, "NFG_IP"), ip, 0);
            Criteria stateCri = new Criteria(new Column(nfgProp, "STATE"), Integer.valueOf(NFGDetails.nfgDeleted), 1);
            confSel.setCriteria(ipCri.and(stateCri));
            DataObject confDataObj = NetFlowPersistenceRemote.getPersistence().get(confSel);
            Iterator confIter = confDataObj.getRows(nfgProp);
            if (confIter.hasNext()) {
                Row nfgPropRow = (Row) confIter.next();
                id = (Integer) nfgPropRow.get("NFG_ID");
            }
            logger.log(Level.INFO, "getNfgID==="+id+"==ip=="+ip);
           return id;
        }
        catch(Exception e){
        e.printStackTrace();
        return id;
        }
    }

    public boolean regenerateNFGKey(){
        // The new key is written to the NFA server's row first; the static field changes only when
        // that update reports success, so a failed write keeps the old key in memory.
        String unqKey = ITOMSecurityUtil.getInstance().getSecureRandomKey();
        if(updateNFGProp(-1, "UNIQUE_ID", unqKey)){
            nfgInstallationKey = unqKey;
            return true;
        }
        return false;
    }
    /**
     * col is used directly as the column name and val is written as a String; true is returned
     * once the update call completes without an exception.
     */
    public boolean updateNFGProp(int nfgID,String col,String val){
        try {
            String collTable = "NFG_Properties";
            Column nfgIDCol = new Column("NFG_Properties", "NFG_ID");
            Criteria cri = new Criteria(nfgIDCol, Integer.valueOf(nfgID), 0);
            UpdateQueryImpl updateCol = new UpdateQueryImpl(collTable);
            updateCol.setUpdateColumn(col, val);
            updateCol.setCriteria(cri);
            NetFlowPersistenceRemote.getPersistence().update(updateCol);
            
           return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }

    }
    
    /**
     * Changes two NetFlow_Interface rows of router rID: the row with INTERFACE_INDEX 6566, the
     * index getNfgInfo also looks up, gets both name columns set to "Device traffic", and the row
     * with INTERFACE_INDEX -1 gets STATE 2 and NBA_STATUS 0.
     */
    public boolean updateNFAIntfName(Integer rID)
    {try{
            String nfaTable = "NetFlow_Interface";
            Column rIDCol = new Column("NetFlow_Interface", "ROUTER_ID");
            Column intfIDCol = new Column("NetFlow_Interface", "INTERFACE_INDEX");
            Criteria cri = new Criteria(rIDCol, rID,0).and(new Criteria(intfIDCol, Integer.valueOf(6566),0));
           
            UpdateQueryImpl updateCol = new UpdateQueryImpl(nfaTable);
            updateCol.setUpdateColumn("LINK_NAME", "Device traffic");
            updateCol.setUpdateColumn("SNMP_DESCRIPTION", "Device traffic");
            
            updateCol.setCriteria(cri);
            NetFlowPersistenceRemote.getPersistence().update(updateCol);
            
            
        // The second update runs only if the first did not throw; a failure in either returns
        // false.
        Criteria newCri = new Criteria(rIDCol, rID,0).and(new Criteria(intfIDCol, Integer.valueOf(-1),0));
           
            UpdateQueryImpl updateNewCol = new UpdateQueryImpl(nfaTable);
            updateNewCol.setUpdateColumn("STATE", 2);
            updateNewCol.setUpdateColumn("NBA_STATUS", 0);            
            updateNewCol.setCriteria(newCri);
            NetFlowPersistenceRemote.getPersistence().update(updateNewCol);
        
             
            
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
        
    }
    
/**
 * Sums FLOW_SENT and FLOW_DROP over this gateway's recent NFG_FLOW_COUNT rows and returns sent,
 * dropped and row count in that order; reads go through DataAccess rather than
 * NetFlowPersistenceRemote.
 */
private int[] getFlowCount(int nfgID){
        int flowSent=0;        
        int flowDrop=0;
        int count=0;
        SelectQuery sq=new SelectQueryImpl(new Table("NFG_FLOW_COUNT"));
        sq.addSelectColumn(new Column("NFG_FLOW_COUNT","*"));
        // 86400000 ms is 24 hours, the window named in the flowDrop message built by getNfgInfo.
        long last24H=System.currentTimeMillis()-86400000L;
        Criteria c1=new Criteria(new Column("NFG_FLOW_COUNT","NFG_ID"), Integer.valueOf(nfgID), 0);
        Criteria c2=new Criteria(new Column("NFG_FLOW_COUNT","TIMESTAMP"), Long.valueOf(last24H), 4);
        sq.setCriteria(c1.and(c2));       
        try{
            logger.info("getFlowCount  ==>>"+RelationalAPI.getInstance().getSelectSQL(sq));
        DataObject dObj=DataAccess.get(sq);
        Iterator itr=dObj.getRows("NFG_FLOW_COUNT");
        while(itr.hasNext()){
            Row r=(Row)itr.next();
            // Each column is unboxed, so a null value throws and the catch returns the sums
            // gathered before that row.
            int sent=(Integer)r.get("FLOW_SENT");flowSent+=sent;
            int drop=(Integer)r.get("FLOW_DROP");flowDrop+=drop;
            count++;
        }
        }catch(Exception e){
        e.printStackTrace();
        }
        return new int[]{flowSent,flowDrop,count};
    }
}
