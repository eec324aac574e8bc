/*
 * Keeps a table of alert checkers for each monitored device and tests flow traffic against them.
 * One instance is built when the class loads and is rebuilt by reloadAlertConfig. It first reads
 * application names and the interface, IP group and business view speeds from the database, then
 * turns each active alert profile into AlertChecker objects stored by device id in
 * alertMemoryHash. The flow callbacks addFlowToAlert and addIPFlowToAlert pick the matching
 * checkers and get per-minute totals, either by querying FlowDumper or by filling a three-minute
 * window. They pass the totals to generateAlerts, which tests every threshold, stores event
 * records and calls the email or trap notifier. The management methods add, change or remove
 * profiles and devices, and keep the isAlertConfigured and isIPAlertConfigured flags in line with
 * the table.
 */
package com.adventnet.netflow.flow.util;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.Join;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.SortColumn;
import com.adventnet.ds.query.Table;
import com.adventnet.netflow.alerting.AlertChecker;
import com.adventnet.netflow.alerting.AlertPortProtocolCriteria;
import com.adventnet.netflow.alerting.AlertProfile;
import com.adventnet.netflow.alerting.DSCPCriteria;
import com.adventnet.netflow.alerting.EmailNotify;
import com.adventnet.netflow.alerting.IPCriteria;
import com.adventnet.netflow.alerting.MailServerSettings;
import com.adventnet.netflow.alerting.ThresholdChecker;
import com.adventnet.netflow.alerting.TrapNotify;
import com.adventnet.netflow.flow.struct.Address;
import com.adventnet.netflow.ipgrp.IpGroupApi;
import com.adventnet.nfaee.util.CriticalDataSender;
import com.adventnet.nfaee.util.NFAEEUtil;
import com.adventnet.persistence.DataAccess;
import com.adventnet.persistence.DataAccessException;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;

import java.math.BigInteger;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.TimeZone;
import java.util.Vector;
import java.util.logging.Logger;

import org.apache.commons.httpclient.HttpClient;
import org.apache.commons.httpclient.methods.PostMethod;

public class AlertGroupManager {

    /**
     * Swapped as a whole by reloadAlertConfig. Callers that kept the earlier instance go on using
     * that instance's tables.
     */
    private static AlertGroupManager alertManager = null;
    Logger nfLogger = Logger.getLogger("com.adventnet.netflow");
    public static HashMap alertMailMap = new HashMap();

    static {
        // Runs once when the class is initialised, so the first getSingletonInstance call gets a
        // fully loaded instance. The loaders catch and log their own query failures.
        alertManager = new AlertGroupManager();
    }

    /* Usage of hash <Integer, Vector> The integer denotes the device id and the
     * Vector contains the AlertChecker objects
     */
    Hashtable alertMemoryHash = null;
    Hashtable appHash = null; /*key : appName as String
     * value : multiple application Id as Vector object*/
    Hashtable interfaceHash = null; /*key : Integer - interface id
     * value : Long - the bandwidth in one minute*/
    Hashtable ipgroupHash = null; /*key : Integer - ipgroup id
     * value : Long - the bandwidth in one minute*/
    Hashtable bussSpeedHash = null; /*key : Integer - buss id
    * value : Long - the bandwidth in one minute*/
    Hashtable bussInterfaceHash = new Hashtable(); //Key buss id, value Vector of interface ids in that buss.
    /**
     * Maps a profile id to a Vector of every AlertChecker made for that business-view profile,
     * across all member interfaces. generateAlerts uses it, through refreshBussAlertChecker, to
     * keep checkers of the same view in step.
     */
    Hashtable bussAlertReference = new Hashtable();
    /**
     * True while alertMemoryHash holds any entry. checkIfAlertExists recomputes it after most
     * changes to the table.
     */
    public boolean isAlertConfigured = false;
    /**
     * Raised when an IP-group profile is loaded or an IP group speed is registered.
     * checkIfIPAlertExists recomputes it after deletions.
     */
    public boolean isIPAlertConfigured = false;
    HashMap<Integer, Integer> nfaOpmSeverityMap = null;//NFA severity to OpManager severity

    /**
     * The order of the loads matters. Profiles come last because addDeviceVectorIntoMemory fills
     * empty device lists from interfaceHash, ipgroupHash and bussSpeedHash, and createAlertCheker
     * expands business views through the bussInterfaceHash that loadBuss fills.
     */
    private AlertGroupManager() {
        alertMemoryHash = new Hashtable();
        appHash = new Hashtable();
        loadApplicationNamesForID();
        loadManagedInterfaces();
        loadManagedIPGroups();
        loadBuss();
        loadAlertProfiles();
        loadNfaOpMSeverityMap();
    }

    /**
     * Builds a whole new instance that re-reads every table and profile. The static reference
     * changes only after the constructor returns, so getSingletonInstance returns the old instance
     * until then.
     */
    public static void reloadAlertConfig() {
        alertManager = new AlertGroupManager();
    }

    public static AlertGroupManager getSingletonInstance() {
        return alertManager;
    }

    /**
     * Fixed table of four entries, from the severity codes 60 to 63 to the external codes 5, 3, 2
     * and 1. sendEventToOPM rebuilds it if the field is null.
     */
    private void loadNfaOpMSeverityMap() {
        nfaOpmSeverityMap = new HashMap();
        nfaOpmSeverityMap.put(60, 5);
        nfaOpmSeverityMap.put(61, 3);
        nfaOpmSeverityMap.put(62, 2);
        nfaOpmSeverityMap.put(63, 1);
    }

    /**
     * Reads only the profiles that pass the filter of getAlertProfiles(-1, true) and turns each
     * one into checkers. The device speed tables must already be loaded, because empty device
     * lists are filled from them.
     */
    private void loadAlertProfiles() {

        Vector apVect = getAlertProfiles(-1, true);
        if (apVect != null && apVect.size() > 0) {
            for (int j = 0; j < apVect.size(); j++) {
                AlertProfile ap = (AlertProfile) apVect.get(j);
                addDeviceVectorIntoMemory(ap);
            }
        }
    }

    /**
     * Registers one device whose speed has just become known, then attaches every active profile
     * of the same device type that covers it. devType picks the speed table, and the speed is
     * turned into a per-minute figure as iSpeed×60/8 (for example 1,000,000 → 7,500,000). All
     * profiles are re-read from the database on every call.
     */
    public void loadAllInterfacesAlertProfiles(int ifID, long iSpeed, int devType) {
        //info the use of devtype 10: Interface, 11: IPGroup, 12: Buss
        Integer bussID = 0;
        // An interface also gets the business-view checkers of any view that lists it in
        // BussDeviceMap.
        if (devType == 10) {
            updateSpeed(new Integer(ifID), new Long((iSpeed * 60) / 8));
            loadBussAlertForManagedInterface(new Integer(ifID));
        }
        if (devType == 11) {
            updateIPGrpSpeed(new Integer(ifID), new Long((iSpeed * 60) / 8));
            isIPAlertConfigured = true;
        }
        // bussID is set only here. Checkers built for interfaces and IP groups carry 0, which
        // means no business view.
        if (devType == 12) {
            bussID = new Integer(ifID);
            updateBussSpeed(new Integer(ifID), new Long((iSpeed * 60) / 8));
        }
        Vector apVect = getAlertProfiles(-1, true);
        if (apVect != null && apVect.size() > 0) {
            for (int j = 0; j < apVect.size(); j++) {
                AlertProfile ap = (AlertProfile) apVect.get(j);
                // A profile applies when its device list is null, empty, or contains this id.
                if (ap != null && ((ap.getDeviceList() == null || ap.getDeviceList().size() == 0) || (ap.getDeviceList() != null && ap.getDeviceList().contains(new Integer(ifID))))) {
                    if (ap.getDeviceType() != devType) {
                        continue;
                    } else {
                        // Business-view profiles go through createAlertCheker, which expands the
                        // view id into one checker per member interface, using the member list
                        // that updateBussSpeed has just reloaded.
                        if (devType == 12) {
                            Vector tempVect = new Vector();//can avoid using vector
                            tempVect.add(bussID);
                            createAlertCheker(ap, tempVect);
                        } else {
                            // This checker is built straight from the profile's values; unlike in
                            // createAlertCheker, no cloned threshold list is added through
                            // addThresholdList.
                            Vector alCheckVect = new Vector();
                            AlertChecker ac = new AlertChecker(ap.getProfileID(), ap.getTrafficType(), ap.getThresholdList(), ap.getProtList(), ap.getAppList(), bussID, ap.getDscpList(), ap.getIpList(), ap.getTrafficParam(), ap.getBusinesStHr(), ap.getBusinesEtHr(), ap.getTimeZone(), ap.getBusinessAlert());
                            if (alertMemoryHash == null) {
                                alertMemoryHash = new Hashtable();
                            }
                            if (alertMemoryHash.containsKey(new Integer(ifID))) {
                                alCheckVect = (Vector) alertMemoryHash.get(new Integer(ifID));
                            }
                            // If a checker for the same profile is already stored under this id,
                            // the old one is kept and the new one is dropped, so registering the
                            // device again does not double its alerts.
                            boolean exists = false;
                            for (int k = 0; k < alCheckVect.size(); k++) {
                                if (((AlertChecker) alCheckVect.get(k)).getProfileID() == ap.getProfileID()) {
                                    exists = true;
                                }
                            }
                            if (!exists) {
                                alCheckVect.add(ac);
                            }
                            alertMemoryHash.put(new Integer(ifID), alCheckVect);
                        }
                    }
                }
            }
        }
        checkIfAlertExists();
    }

    public Hashtable getAppHash() {
        return appHash;
    }

    /**
     * Any key counts, whatever device type it belongs to.
     */
    private void checkIfAlertExists() {
        if (alertMemoryHash.size() > 0) {
            isAlertConfigured = true;
        } else {
            isAlertConfigured = false;
        }
    }

    /**
     * The flag is left as it is when ipgroupHash is null. Interface, IP group and business view
     * ids share the keys of alertMemoryHash, so any checker stored under an integer equal to an IP
     * group id sets the flag.
     */
    private void checkIfIPAlertExists() {
        boolean flag = false;
        if (ipgroupHash != null) {
            Enumeration keyList = ipgroupHash.keys();
            while (keyList.hasMoreElements()) {
                Integer ipgID = new Integer(((Integer) keyList.nextElement()).intValue());
                if (alertMemoryHash != null && alertMemoryHash.containsKey(ipgID)) {
                    flag = true;
                    break;
                }
            }
            if (flag) {
                isIPAlertConfigured = true;
            } else {
                isIPAlertConfigured = false;
            }
        }
    }

    /**
     * Reads DEFAULT_EMAIL_ADDR from the MailServerSettings row with id 1. Returns the empty string
     * when there is no row or the query throws.
     */
    public String getDefaultEmailAddr() {
        String defEmailAddr = "";
        Table mailsetting = new Table("MailServerSettings");
        Column id = new Column("MailServerSettings", "MAILSERVERID");
        Column defEmailid = new Column("MailServerSettings", "DEFAULT_EMAIL_ADDR");
        Criteria crit = new Criteria(id, new Integer(1), 0);
        SelectQueryImpl mailqry = new SelectQueryImpl(mailsetting);
        mailqry.addSelectColumn(id);
        mailqry.addSelectColumn(defEmailid);
        mailqry.setCriteria(crit);
        try {
            DataObject dob = (DataObject) NetFlowPersistenceRemote.getPersistence().get(mailqry);
            nfLogger.finer("DataObj is " + dob);
            if (!dob.isEmpty()) {
                defEmailAddr = (String) dob.getFirstValue("MailServerSettings", "DEFAULT_EMAIL_ADDR");
            }
        } catch (Exception e) {
            nfLogger.severe("Exception retrieving defaultEmailid");
            e.printStackTrace();
        }
        return defEmailAddr;
    }
    /**
     * Joins server, port and community with colons, for example "srv:162:pub". Returns the empty
     * string when there is no SNMPServerSettings row with id 1 or the query throws before a server
     * is read.
     */
    public String getDefaultSnmpDetails() {
        String defsnmp = "";
        String server = "";
        String port = "";
        String comm = "";
        Table snmpsetting = new Table("SNMPServerSettings");
        Column id = new Column("SNMPServerSettings", "SNMPSERVERID");
        Column snmpserver = new Column("SNMPServerSettings", "SNMPSERVER");
        Column snmpport = new Column("SNMPServerSettings", "SNMPSERVERPORT");
        Column snmpcomm = new Column("SNMPServerSettings", "SNMPCOMM");
        Criteria crit = new Criteria(id, new Integer(1), 0);
        SelectQueryImpl snmpqry = new SelectQueryImpl(snmpsetting);
        snmpqry.addSelectColumn(id);
        snmpqry.addSelectColumn(snmpserver);
        snmpqry.addSelectColumn(snmpport);
        snmpqry.addSelectColumn(snmpcomm);
        snmpqry.setCriteria(crit);
        try {
            DataObject dob = (DataObject) NetFlowPersistenceRemote.getPersistence().get(snmpqry);
            nfLogger.finer("DataObj is " + dob);
            if (!dob.isEmpty()) {
                server = (String) dob.getFirstValue("SNMPServerSettings", "SNMPSERVER");
                port = (dob.getFirstValue("SNMPServerSettings", "SNMPSERVERPORT")).toString();
                comm = (String) dob.getFirstValue("SNMPServerSettings", "SNMPCOMM");
            }
        } catch (Exception e) {
            nfLogger.severe("Exception retrieving snmpdetails");
            e.printStackTrace();
        }
        if (server.equals("")) {
            defsnmp = "";
        } else {
            defsnmp = server + ":" + port + ":" + comm;
        }
        return defsnmp;
    }
    /**
     * An empty device list stands for every known device of the profile's type. The ids are
     * appended into the profile's own device Vector, so the AlertProfile is changed in place and
     * keeps the list as it was at this moment. Devices registered later are attached by
     * loadAllInterfacesAlertProfiles.
     */
    private void addDeviceVectorIntoMemory(AlertProfile ap) {

        Vector devVect = ap.getDeviceList();
        int devType = ap.getDeviceType();
        if (devVect == null || devVect.size() == 0) {
            if (devType == 10 && interfaceHash != null) {
                Enumeration keyList = interfaceHash.keys();
                while (keyList.hasMoreElements()) {
                    devVect.add((Integer) keyList.nextElement());
                }
            }
            // For IP-group profiles the flag is raised even when no IP group is loaded yet.
            if (devType == 11) {
                isIPAlertConfigured = true;
                if (ipgroupHash != null) {
                    Enumeration keyList = ipgroupHash.keys();
                    while (keyList.hasMoreElements()) {
                        devVect.add((Integer) keyList.nextElement());
                    }
                }
            }
            if (devType == 12 && bussSpeedHash != null) {
                //Add all buss id
                devVect.addAll(bussSpeedHash.keySet());
            }
        }
        createAlertCheker(ap, devVect);
    }

    /**
     * Builds a map from interface id to per-minute capacity (SPEED×60/8) for the NetFlow_Interface
     * rows that pass the STATE and INTERFACE_INDEX filters. The map is assigned even after a
     * failure, so a failed query leaves an empty or partial map in place of the old one.
     */
    private void loadManagedInterfaces() {

        Hashtable tempHash = new Hashtable();
        String interfaceTable = "NetFlow_Interface";
        SelectQuery alertInfo = new SelectQueryImpl(new Table(interfaceTable));
        alertInfo.addSelectColumn(new Column(null, "*"));
        Criteria crit = new Criteria(new Column(interfaceTable, "STATE"), 0, 0);
        crit = crit.and(new Criteria(new Column(interfaceTable, "INTERFACE_INDEX"), 0, 1));
        alertInfo.setCriteria(crit);
        try {
            DataObject queryDataObj = (DataObject) NetFlowPersistenceRemote.getPersistence().get(alertInfo);
            nfLogger.finer("queryDataObj is " + queryDataObj);
            Iterator alertPro = queryDataObj.getRows(interfaceTable);
            while (alertPro.hasNext()) {
                Row alertRow = (Row) alertPro.next();
                Integer ifID = (Integer) alertRow.get("INTERFACE_ID");
                // SPEED is cast to Long and multiplied before dividing, so no fraction is lost
                // before the final division. For example 8,000,000 gives 60,000,000.
                Long oneMinVol = new Long((((Long) alertRow.get("SPEED")).longValue() * 60) / 8);
                tempHash.put(ifID, oneMinVol);
            }
        } catch (Exception e) {
            nfLogger.severe("Exception retrieving Alert Information");
            e.printStackTrace();
        }
        interfaceHash = tempHash;
    }

    /**
     * Same build-then-assign pattern as loadManagedInterfaces, for IP groups whose IP_GROUP_STATE
     * matches NFGroupManager.IP_GROUP_ENABLED, using IP_GROUP_SPEED×60/8 as the per-minute
     * capacity.
     */
    public void loadManagedIPGroups() {

        Hashtable tempHash = new Hashtable();
        String ipGroupTable = "IPGroups";
        SelectQuery alertInfoIP = new SelectQueryImpl(new Table(ipGroupTable));
        alertInfoIP.addSelectColumn(new Column(null, "*"));
        Criteria critip = new Criteria(new Column(ipGroupTable, "IP_GROUP_STATE"), NFGroupManager.IP_GROUP_ENABLED, 0);
        alertInfoIP.setCriteria(critip);
        try {
            DataObject queryDataObj = (DataObject) NetFlowPersistenceRemote.getPersistence().get(alertInfoIP);
            Iterator alertPro = queryDataObj.getRows(ipGroupTable);
            while (alertPro.hasNext()) {
                Row alertIPRow = (Row) alertPro.next();
                Integer ipgrpID = (Integer) alertIPRow.get("IP_GROUP_ID");
                Long oneMinVol = new Long((((Long) alertIPRow.get("IP_GROUP_SPEED")).longValue() * 60) / 8);
                tempHash.put(ipgrpID, oneMinVol);
            }
        } catch (Exception e) {
            nfLogger.severe("Exception retrieving Alert Information");
            e.printStackTrace();
        }
        ipgroupHash = tempHash;
    }

    /**
     * Stores the value as given, with no conversion. loadAllInterfacesAlertProfiles passes the
     * figure after ×60/8.
     */
    public void updateSpeed(Integer ifID, Long speed) {
        if (interfaceHash == null) {
            interfaceHash = new Hashtable();
        }
        interfaceHash.put(ifID, speed);
    }

    /**
     * Unlike updateSpeed, this refreshes isAlertConfigured afterwards; isIPAlertConfigured is not
     * changed here.
     */
    public void updateIPGrpSpeed(Integer ipGID, Long speed) {
        if (ipgroupHash == null) {
            ipgroupHash = new Hashtable();
        }
        ipgroupHash.put(ipGID, speed);
        checkIfAlertExists();
    }

    /**
     * Also re-reads the view's member interfaces from BussDeviceMap and replaces the stored list.
     */
    public void updateBussSpeed(Integer bussID, Long speed) {
        if (bussSpeedHash == null) {
            bussSpeedHash = new Hashtable();
        }
        bussSpeedHash.put(bussID, speed);
        loadBussInterface(bussID);
    }

    /**
     * Loads the profiles and all their criteria in one joined query. Each AlertProfile is then
     * rebuilt by filtering the child rows of the returned DataObject by PROFILE_ID, and by
     * THRESHOLD_ID for the notification rows.
     */
    public Vector getAlertProfiles(int apID, boolean loadMemory) {
        Vector toRet = new Vector();

        String profileTable = "AlertProfile";
        String portCriteriaTable = "PortProtocolCriteria";
        String profileDeviceTable = "AlertProfileToDevice";
        String thresholdTable = "AlertThreshold";
        String appCriteriaTable = "ApplicationCriteria";
        String emailTable = "EmailNotification";
        String trapTable = "TrapNotification";
        String dscpTable = "DSCPCriteria";
        String ipCriteriaTable = "AlertIPCriteria";

        SelectQuery alertInfo = new SelectQueryImpl(new Table(profileTable));
        alertInfo.addSelectColumn(new Column(null, "*"));

        String[] profileIdColumn = {"PROFILE_ID"};
        String[] thresholdIdColumn = {"THRESHOLD_ID"};
        // Every child table joins the profile table on PROFILE_ID, except email and trap rows,
        // which join the threshold table on THRESHOLD_ID.
        alertInfo.addJoin(new Join(profileTable, portCriteriaTable, profileIdColumn, profileIdColumn, 1));
        alertInfo.addJoin(new Join(profileTable, profileDeviceTable, profileIdColumn, profileIdColumn, 1));
        alertInfo.addJoin(new Join(profileTable, thresholdTable, profileIdColumn, profileIdColumn, 1));
        alertInfo.addJoin(new Join(profileTable, appCriteriaTable, profileIdColumn, profileIdColumn, 1));
        alertInfo.addJoin(new Join(thresholdTable, emailTable, thresholdIdColumn, thresholdIdColumn, 1));
        alertInfo.addJoin(new Join(thresholdTable, trapTable, thresholdIdColumn, thresholdIdColumn, 1));
        alertInfo.addJoin(new Join(profileTable, dscpTable, profileIdColumn, profileIdColumn, 1));
        alertInfo.addJoin(new Join(profileTable, ipCriteriaTable, profileIdColumn, profileIdColumn, 1));

        Criteria crit = null;
        SortColumn sort = null;
        // loadMemory picks the filter and the order. With true, STATE is compared with 0 using
        // operator 0 and the rows are ordered by threshold SEVERITY with the ascending flag false.
        // With false, STATE is compared with 2 using operator 1 and the rows are ordered by
        // PROFILE_NAME.
        if (loadMemory) {
            crit = new Criteria(new Column(profileTable, "STATE"), 0, 0);
            sort = new SortColumn(thresholdTable, "SEVERITY", false);
        } else {
            crit = new Criteria(new Column(profileTable, "STATE"), 2, 1);
            sort = new SortColumn(profileTable, "PROFILE_NAME", true);
        }

        // -1 keeps every profile; any other value narrows the result to that PROFILE_ID.
        if (apID != -1) {
            crit = crit.and(new Criteria(new Column(profileTable, "PROFILE_ID"), new Integer(apID), 0));
        }
        alertInfo.setCriteria(crit);
        if (sort != null) {
            alertInfo.addSortColumn(sort);
        }

        try {

            DataObject queryDataObj = (DataObject) NetFlowPersistenceRemote.getPersistence().get(alertInfo);
            nfLogger.finer("queryDataObj is " + queryDataObj);
            Iterator alertPro = queryDataObj.getRows(profileTable);
            while (alertPro.hasNext()) {
                // The criteria lists are created anew for each profile row, so criteria never
                // carry over from one profile to the next.
                ArrayList protList = new ArrayList();
                ArrayList dscpList = new ArrayList();
                ArrayList ipList = new ArrayList();
                ArrayList appList = new ArrayList();
                Row alertRow = (Row) alertPro.next();
                int alertID = ((Integer) alertRow.get("PROFILE_ID")).intValue();
                String alertName = (String) alertRow.get("PROFILE_NAME");
                String alertDesc = (String) alertRow.get("PROFILE_DESC");
                int alertState = ((Integer) alertRow.get("STATE")).intValue();
                int alertDevType = ((Integer) alertRow.get("DEVICE_TYPE_ID")).intValue();
                int alertTrafType = ((Integer) alertRow.get("TRAFFIC_TYPE")).intValue();
                int alertTrafParam = ((Integer) alertRow.get("TRAFFIC_PARAM")).intValue();
                int alertReport = ((Integer) alertRow.get("REPORT_CRITERIA")).intValue();
                // BUSINESS_ALERT is unboxed directly, so a null in that column throws. The catch
                // below then ends loading and keeps the profiles already built.
                boolean isBusinessAlert = (Boolean) alertRow.get("BUSINESS_ALERT");
                int businesStHr = ((Integer) alertRow.get("STARTING_TIME_BUSINESSALERT")).intValue();
                int businesEtHr = ((Integer) alertRow.get("ENDING_TIME_BUSINESSALERT")).intValue();
                String timeZone = (String) alertRow.get("TIMEZONE");
                Vector alValues = new Vector();
                AlertPortProtocolCriteria appc = null;
                // Each port row becomes one AlertPortProtocolCriteria. checkPortProtoApp shows how
                // protocol -1 and the port range 0..0 act as wildcards.
                Iterator portIter = queryDataObj.getRows(portCriteriaTable, new Criteria(new Column(portCriteriaTable, "PROFILE_ID"), new Integer(alertID), 0));
                while (portIter.hasNext()) {
                    Row portRow = (Row) portIter.next();
                    int protID = ((Integer) portRow.get("PROT_ID")).intValue();
                    int sPort = ((Integer) portRow.get("START_PORT")).intValue();
                    int ePort = ((Integer) portRow.get("END_PORT")).intValue();
                    appc = new AlertPortProtocolCriteria(protID, sPort, ePort);
                    protList.add(appc);
                }
                DSCPCriteria dscpCri = null;
                Iterator dscpIter = queryDataObj.getRows(dscpTable, new Criteria(new Column(dscpTable, "PROFILE_ID"), new Integer(alertID), 0));
                while (dscpIter.hasNext()) {
                    Row dscpRow = (Row) dscpIter.next();
                    int dscpPoint = ((Integer) dscpRow.get("DSCP_POINT")).intValue();
                    String dscpName = (String) dscpRow.get("DSCP_NAME");
                    dscpCri = new DSCPCriteria(dscpPoint,dscpName);
                    dscpList.add(dscpCri);
                }
                IPCriteria ipCriteria = null;
                Iterator ipIter = queryDataObj.getRows(ipCriteriaTable, new Criteria(new Column(ipCriteriaTable, "PROFILE_ID"), new Integer(alertID), 0));
                while (ipIter.hasNext()) {
                    Row ipRow = (Row) ipIter.next();
                    int ipType = ((Integer) ipRow.get("IP_TYPE")).intValue();
                    String sIP = "";
                    String eIP = "";
                    String ipMask = "";
                    sIP = (String) ipRow.get("START_IP");
                    eIP = (String) ipRow.get("END_IP");
                    ipMask = (String) ipRow.get("IP_MASK");
                    ipCriteria = new IPCriteria(ipType, sIP, eIP, ipMask);
                    ipList.add(ipCriteria);
                }
                // The device ids listed for the profile. An empty result means the profile covers
                // all devices of its type, as addDeviceVectorIntoMemory applies it.
                Vector devices = new Vector();
                Iterator devIter = queryDataObj.getRows(profileDeviceTable, new Criteria(new Column(profileDeviceTable, "PROFILE_ID"), new Integer(alertID), 0));
                while (devIter.hasNext()) {
                    Row devRow = (Row) devIter.next();
                    Integer deviceID = (Integer) devRow.get("DEVICE_ID");
                    devices.add(deviceID);
                }
                Vector thres = new Vector();
                Iterator thresIter = queryDataObj.getRows(thresholdTable, new Criteria(new Column(thresholdTable, "PROFILE_ID"), new Integer(alertID), 0));
                while (thresIter.hasNext()) {
                    Row thresRow = (Row) thresIter.next();
                    Integer thresID = (Integer) thresRow.get("THRESHOLD_ID");
                    float value = ((Float) thresRow.get("VALUE")).floatValue();
                    int count = ((Integer) thresRow.get("COUNT")).intValue();
                    int tPeriod = ((Integer) thresRow.get("TIME_PERIOD")).intValue();
                    int comp = ((Integer) thresRow.get("COMPARATOR")).intValue();
                    int sever = ((Integer) thresRow.get("SEVERITY")).intValue();
                    // action: 0 none, 80 email, 81 trap
                    int action = 0;
                    // If a threshold has several email rows, the last row's address and subject
                    // win. The same holds for trap rows below.
                    EmailNotify email = new EmailNotify();
                    Iterator emailIter = queryDataObj.getRows(emailTable, new Criteria(new Column(emailTable, "THRESHOLD_ID"), thresID, 0));
                    while (emailIter.hasNext()) {
                        Row emailRow = (Row) emailIter.next();
                        String emailAdd = (String) emailRow.get("TO_ADDRESS");
                        String emailSubject = (String) emailRow.get("EMAIL_SUBJECT");
                        email.setEmailAddress(emailAdd);
                        email.setEmailSubject(emailSubject);
                        action = 80;
                    }
                    // Trap rows are read after email rows, so a threshold with both ends with
                    // action 81, although its EmailNotify still holds the address.
                    TrapNotify trap = new TrapNotify();
                    Iterator trapIter = queryDataObj.getRows(trapTable, new Criteria(new Column(trapTable, "THRESHOLD_ID"), thresID, 0));
                    while (trapIter.hasNext()) {
                        Row trapRow = (Row) trapIter.next();
                        trap.setServerName((String) trapRow.get("SERVER_NAME"));
                        trap.setServerPort(((Integer) trapRow.get("SERVER_PORT")).intValue());
                        trap.setServerComm((String) trapRow.get("SERVER_COMM"));
                        action = 81;
                    }
                    // Each threshold keeps its own EmailNotify and TrapNotify objects.
                    // createAlertCheker passes these same objects to its cloned thresholds.
                    ThresholdChecker th = new ThresholdChecker(thresID.intValue(), value, count, tPeriod, sever, comp, action, email, trap);
                    thres.add(th);
                }
                String appName = "";
                Iterator appIter = queryDataObj.getRows(appCriteriaTable, new Criteria(new Column(appCriteriaTable, "PROFILE_ID"), new Integer(alertID), 0));
                while (appIter.hasNext()) {
                    Row appRow = (Row) appIter.next();
                    appName = (String) appRow.get("APPLN_NAME");
                    appList.add(appName);
                }
                AlertProfile ap = new AlertProfile(alertName, alertDesc, alertState, alertDevType, alertTrafType, alertTrafParam, devices, thres, protList, appList, dscpList, alertReport, ipList, businesStHr, businesEtHr, timeZone, isBusinessAlert);
                ap.setProfileID(alertID);
                toRet.add(ap);
            }
        } catch (Exception e) {
            nfLogger.severe("Exception retrieving Alert Information");
            e.printStackTrace();
        }
        return toRet;
    }

    /**
     * "modify" removes every checker of the profile and adds them again only when the profile's
     * state is 0. "add" adds them. Case is ignored. Any other task, null included, only refreshes
     * isAlertConfigured.
     */
    public void updateAlertProfileInMem(AlertProfile ap, String task) {

        if (alertMemoryHash == null) {
            alertMemoryHash = new Hashtable();
        }
        if (task != null && task.equalsIgnoreCase("modify")) {
            deleteFromExistingMemory(ap);
            if (ap.getProfileState() == 0) {
                addDeviceVectorIntoMemory(ap);
            }
        } else {
            if (task != null && task.equalsIgnoreCase("add")) {
                addDeviceVectorIntoMemory(ap);
                if (ap.getDeviceType() == 11) {
                    isIPAlertConfigured = true;
                }
            }
        }
        checkIfAlertExists();
    }

    /**
     * Removes every checker of the profile from each device's Vector and drops device keys left
     * empty. The index steps back after a removal because removeElementAt shifts the later
     * elements left; without that, the next checker would be skipped.
     */
    private void deleteFromExistingMemory(AlertProfile ap) {
        int apID = ap.getProfileID();
        if (alertMemoryHash == null || alertMemoryHash.size() == 0) {
            return;
        }
        Enumeration keyList = alertMemoryHash.keys();
        while (keyList.hasMoreElements()) {
            Integer id = (Integer) keyList.nextElement();
            Vector alertVect = (Vector) alertMemoryHash.get(id);
            if (alertVect != null && alertVect.size() > 0) {
                for (int j = 0; j < alertVect.size(); j++) {
                    AlertChecker ac = (AlertChecker) alertVect.get(j);
                    if (ac.getProfileID() == ap.getProfileID()) {
                        alertVect.removeElementAt(j);
                        j--;
                    }
                }
            }
            if (alertVect == null || alertVect.size() == 0) {
                alertMemoryHash.remove(id);
            }
        }
        checkIfAlertExists();
        checkIfIPAlertExists();
    }

    /**
     * Uses the loadMemory-false filter, so the profile is found whenever its STATE passes that
     * filter. At least one row must come back, since an empty result makes get(0) throw.
     */
    public void addAlertProfileToMem(int apID) {
        Vector apVect = getAlertProfiles(apID, false);
        updateAlertProfileInMem((AlertProfile) apVect.get(0), "add");
    }

    /**
     * The profile is looked up first because deleteFromExistingMemory matches on its profile id.
     * Nothing happens when no profile is found.
     */
    public void removeAlertProfileFromMem(int apID) {

        Vector apVect = getAlertProfiles(apID, false);
        if (apVect != null && apVect.size() > 0) {
            AlertProfile ap = (AlertProfile) apVect.get(0);
            deleteFromExistingMemory(ap);
        }
    }

    /**
     * Drops the checkers and the speed stored under this id. Business-view checkers attached to
     * this interface are stored under the same key, so they are dropped too.
     */
    public void deleteInterfaceFromMemory(int ifID) {

        if (alertMemoryHash != null && alertMemoryHash.containsKey(new Integer(ifID))) {
            alertMemoryHash.remove(new Integer(ifID));
        }
        if (interfaceHash != null && interfaceHash.containsKey(new Integer(ifID))) {
            interfaceHash.remove(new Integer(ifID));
        }
        checkIfAlertExists();
    }

    /**
     * -1 clears every IP group: the checkers and speed entry of each group are removed, which
     * leaves ipgroupHash empty.
     */
    public void deleteIPGFromMemory(int ipID) {

        if (ipID != -1) {
            if (alertMemoryHash != null && alertMemoryHash.containsKey(new Integer(ipID))) {
                alertMemoryHash.remove(new Integer(ipID));
            }
            if (ipgroupHash != null && ipgroupHash.containsKey(new Integer(ipID))) {
                ipgroupHash.remove(new Integer(ipID));
            }
        } else {
            Enumeration keyList = ipgroupHash.keys();
            while (keyList.hasMoreElements()) {
                Integer ipgID = new Integer(((Integer) keyList.nextElement()).intValue());
                if (alertMemoryHash != null && alertMemoryHash.containsKey(ipgID)) {
                    alertMemoryHash.remove(ipgID);
                }
                if (ipgroupHash != null && ipgroupHash.containsKey(ipgID)) {
                    ipgroupHash.remove(ipgID);
                }
            }
        }
        checkIfAlertExists();
        checkIfIPAlertExists();
    }

    /**
     * Removes the view's speed and member list, then every checker on any device whose bussID
     * equals this id. It steps the index back after a removal, as deleteFromExistingMemory does.
     */
    public void deleteBussFromMemory(int bussID) {
        if (bussSpeedHash != null && bussSpeedHash.containsKey(new Integer(bussID))) {
            bussSpeedHash.remove(new Integer(bussID));
        }
        if (bussInterfaceHash != null && bussInterfaceHash.containsKey(new Integer(bussID))) {
            bussInterfaceHash.remove(new Integer(bussID));
        }
        Enumeration keyList = alertMemoryHash.keys();
        while (keyList.hasMoreElements()) {
            Integer id = (Integer) keyList.nextElement();
            Vector alertVect = (Vector) alertMemoryHash.get(id);
            if (alertVect != null && alertVect.size() > 0) {
                for (int j = 0; j < alertVect.size(); j++) {
                    AlertChecker ac = (AlertChecker) alertVect.get(j);
                    int tempValue = ac.getBussID();
                    if (tempValue == bussID) {
                        alertVect.removeElementAt(j);
                        j--;
                    }
                }
            }
            if (alertVect == null || alertVect.size() == 0) {
                alertMemoryHash.remove(id);
            }
        }
        checkIfAlertExists();

    }

    /**
     * Runs loadAllInterfacesAlertProfiles for every IP group, with the per-minute speed already
     * stored for it.
     */
    public void loadIPGrpsinMem() {

        if (ipgroupHash != null) {
            Enumeration keyList = ipgroupHash.keys();
            while (keyList.hasMoreElements()) {
                Integer ipgID = new Integer(((Integer) keyList.nextElement()).intValue());
                Long ipgSpeed = (Long) ipgroupHash.get(ipgID);
                loadAllInterfacesAlertProfiles(ipgID.intValue(), ipgSpeed.longValue(), 11);
                // loadAllInterfacesAlertProfiles converts its speed argument again (×60/8) and
                // stores the result, so this put restores the value that was already converted.
                // For example, 7,500 becomes 56,250 during the call and is set back to 7,500. It
                // replaces an existing key only, so the enumeration is not disturbed.
                ipgroupHash.put(ipgID, ipgSpeed);
            }
        }

    }
    //When new interface added this method is called

    public void addNewInterface(int ifID) {
    }

    /**
     * Builds a map from each application name to a Vector of all its APP_ID values, so a name that
     * appears on several rows collects several ids.
     */
    public void loadApplicationNamesForID() {
        String appNamesTable = "ApplicationNames";
        SelectQuery alertInfo = new SelectQueryImpl(new Table(appNamesTable));
        alertInfo.addSelectColumn(new Column(null, "*"));
        Hashtable tempHash = new Hashtable();
        try {
            DataObject queryDataObj = (DataObject) NetFlowPersistenceRemote.getPersistence().get(alertInfo);
            nfLogger.finer("loadApplicationNamesForID is " + queryDataObj);
            Iterator alertPro = queryDataObj.getRows(appNamesTable);
            while (alertPro.hasNext()) {
                Row alertRow = (Row) alertPro.next();
                Integer appID = (Integer) alertRow.get("APP_ID");
                String appName = (String) alertRow.get("APP_NAME");
                Vector appIDs = new Vector();
                if (tempHash.containsKey(appName)) {
                    appIDs = (Vector) tempHash.get(appName);
                }
                appIDs.add(appID);
                tempHash.put(appName, appIDs);
                // appHash is assigned inside the loop, so it is replaced only when at least one
                // row is read. With no rows or an early failure, it keeps its previous table.
                appHash = tempHash;
            }
        } catch (Exception e) {
            nfLogger.severe("Exception retrieving Alert Information");
            e.printStackTrace();
        }
    }

    //When Flow packet comes for an IP
    public void addIPFlowToAlert(Integer[] src_ipgIdList, Integer[] dst_ipgIdList, Long dOct, Timestamp flowTime) {
        // Source IP groups use only checkers of traffic type 41, and destination groups only type
        // 40, each passed through checkBusinessAlert first. flowTime is cut to the whole minute in
        // place, so the caller's Timestamp changes; 10:15:42.3 becomes 10:15:00.0. A checker is
        // processed only when that minute is later than its stored time, which gives at most one
        // alertProcessing call per checker per minute, with totals taken from FlowDumper.
        for (int i = 0; src_ipgIdList != null && i < src_ipgIdList.length; i++) {
            Integer srcGrpID = src_ipgIdList[i];
            if (alertMemoryHash.containsKey(srcGrpID)) {
                Vector alvect = (Vector) alertMemoryHash.get(srcGrpID);
                if (alvect != null && alvect.size() > 0) {
                    for (int j = 0; j < alvect.size(); j++) {
                        AlertChecker ac = (AlertChecker) alvect.get(j);
                        if (checkBusinessAlert(ac, flowTime)) {
                            int tType = ac.getTrafficType();
                            if (tType == 41) {
                                flowTime.setSeconds(0);
                                flowTime.setNanos(0);
                                if (flowTime.compareTo(ac.getCurrTime()) > 0) {
                                    ac.setCurrTime(flowTime);
                                    alertProcessing(ac, flowTime, srcGrpID, tType, 11, false);
                                }
                            }
                        }
                    }
                }
            }
        }
        // Destination groups follow the same steps; cutting the already-cut flowTime again leaves
        // it unchanged.
        for (int i = 0; dst_ipgIdList != null && i < dst_ipgIdList.length; i++) {
            Integer dstgrpID = dst_ipgIdList[i];
            if (alertMemoryHash.containsKey(dstgrpID)) {
                Vector alvect = (Vector) alertMemoryHash.get(dstgrpID);
                if (alvect != null && alvect.size() > 0) {
                    for (int j = 0; j < alvect.size(); j++) {
                        AlertChecker ac = (AlertChecker) alvect.get(j);
                        if (checkBusinessAlert(ac, flowTime)) {
                            int tType = ac.getTrafficType();
                            if (tType == 40) {
                                flowTime.setSeconds(0);
                                flowTime.setNanos(0);
                                if (flowTime.compareTo(ac.getCurrTime()) > 0) {
                                    ac.setCurrTime(flowTime);
                                    alertProcessing(ac, flowTime, dstgrpID, tType, 11, false);
                                }
                            }
                        }
                    }
                }
            }
        }
    }
    
    //When Flow packet comes because of populateLink

    public void addFlowToAlert(Integer srcIf, Integer dstIf, Long dOct, Timestamp flowTime, long packets, Integer[] alertIDs) {

        // Source-interface checkers take traffic types 42 and 40, destination-interface checkers
        // 42 and 41. Checkers without criteria use the once-per-minute query path of
        // alertProcessing. Checkers with criteria count this flow only when their profile id
        // appears in alertIDs; the octets, or packets, then go into the three-minute window of
        // populateAlertCheckerOctets.
        if (alertMemoryHash.containsKey(srcIf)) {
            Vector alvect = (Vector) alertMemoryHash.get(srcIf);
            if (alvect != null && alvect.size() > 0) {
                for (int i = 0; i < alvect.size(); i++) {
                    AlertChecker ac = (AlertChecker) alvect.get(i);
                    if (checkBusinessAlert(ac, flowTime)) {
                        int aID = ac.getProfileID();
                        int tType = ac.getTrafficType();
                        if ((tType == 42) || (tType == 40)) {
                            if (!ac.hasCriteria()) { //This else is reserved for the port based alert.
                                flowTime.setSeconds(0);
                                flowTime.setNanos(0);
                                if (flowTime.compareTo(ac.getCurrTime()) > 0) {
                                    ac.setCurrTime(flowTime);
                                    alertProcessing(ac, flowTime, srcIf, tType, 10, false);//Out term always be false for incoming interface packet.
                                }
                            } else {
                                if (alertIDs != null) {
                                    // Arrays.asList gives a List view of the array, so contains
                                    // compares with Integer.equals. A null alertIDs skips checkers
                                    // that have criteria.
                                    List idList = Arrays.asList(alertIDs);
                                    if (idList.contains(new Integer(aID))) {
                                        flowTime.setSeconds(0);
                                        flowTime.setNanos(0);
                                        populateAlertCheckerOctets(ac, dOct, srcIf.intValue(), flowTime, 10, false, packets);//Out term always be false for incoming interface packet.

                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
        // The destination side passes ifOut true, so values go into the out slots, and
        // generateAlerts may use the interface's out speed.
        if (alertMemoryHash.containsKey(dstIf)) {
            Vector alvect = (Vector) alertMemoryHash.get(dstIf);
            if (alvect != null && alvect.size() > 0) {
                for (int i = 0; i < alvect.size(); i++) {
                    AlertChecker ac = (AlertChecker) alvect.get(i);
                    if (checkBusinessAlert(ac, flowTime)) {
                        int aID = ac.getProfileID();
                        int tType = ac.getTrafficType();
                        if ((tType == 42) || (tType == 41)) {
                            if (!ac.hasCriteria()) { //This else is reserved for the port based alert.
                                flowTime.setSeconds(0);
                                flowTime.setNanos(0);
                                if (flowTime.compareTo(ac.getCurrTime()) > 0) {
                                    ac.setCurrTime(flowTime);
                                    alertProcessing(ac, flowTime, dstIf, tType, 10, true);
                                }
                            } else {
                                if (alertIDs != null) {
                                    List idList = Arrays.asList(alertIDs);
                                    if (idList.contains(new Integer(aID))) {
                                        flowTime.setSeconds(0);
                                        flowTime.setNanos(0);
                                        populateAlertCheckerOctets(ac, dOct, dstIf.intValue(), flowTime, 10, true, packets);
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Protocol -1 matches any protocol. For ports, 0..0 matches any port, a single port matches
     * when either the source or the destination equals it, and a range matches when either port
     * falls inside it, ends included. For example, the range 80..90 with source 1025 and
     * destination 85 gives true.
     */
    private boolean checkPortProtoApp(AlertPortProtocolCriteria appc, Long srcPort, Long dstPort, Long proto) {
        int startPort = appc.getStartPort();
        int endPort = appc.getEndPort();
        int prot = appc.getProtocolID();
        if (prot == proto.intValue() || prot == -1) {
            if (startPort == endPort && startPort == 0) {
                return true;
            } else if (startPort == endPort) {
                if (srcPort.intValue() == startPort || dstPort.intValue() == startPort) {
                    return true;
                }
            } else if ((startPort != endPort)) {
                if ((srcPort.intValue() >= startPort && srcPort.intValue() <= endPort) || (dstPort.intValue() >= startPort && dstPort.intValue() <= endPort)) {
                    return true;
                }
            }
        }
        return false;
    }
    /*calculates the utilization*/
    /*For each device we have three minutes populated with 3 octet values.
    We pass the next timestamp which come through the flowpacket and compare with curr, second and third minute
    timestamp (depending on the three time stamps). If it matches then we fill that value to the corresponding position
    but if doesn't and if it is a new value then we calculate the utilization for the first One and put the new one to current
    minute and the others accordingly.
    
     */

    private void populateAlertCheckerOctets(AlertChecker ac, Long octets, int ifID, Timestamp flowTime, int type, boolean ifOut, long packets) {
        // traffic param 33: packets
        if (ac.getTrafficParam() == 33) {
            // With traffic param 33 the packet count replaces the byte count, so the window holds
            // packets.
            octets = packets;
        }
        // A minute already in the window updates that minute's slot, the out value or the in value
        // as ifOut says.
        if (flowTime.equals(ac.getCurrTime())) {
            if (ifOut) {
                ac.setCurrOctetOut(octets);
            } else {
                ac.setCurrOctet(octets);
            }
        } else if (flowTime.equals(ac.getSecondMin())) {
            if (ifOut) {
                ac.setSecondOctetOut(octets);
            } else {
                ac.setSecondOctet(octets);
            }
        } else if (flowTime.equals(ac.getThirdMin())) {
            if (ifOut) {
                ac.setThirdOctetOut(octets);
            } else {
                ac.setThirdOctet(octets);
            }
        } else {
            // A minute not in the window finishes the oldest minute. The current slot's values
            // become the finished totals, and the window moves on with flowTime as its newest
            // minute.
            Timestamp completeTime = null;
            long completeValue = 0;
            long completeValueOut = 0;

            // When the second minute is older than the third, all three move down one place. For
            // example, current 10:01, second 10:02 and third 10:03 with a flow at 10:04 finish
            // 10:01 and leave 10:02, 10:03 and 10:04. Otherwise the third becomes current, the
            // second stays and the new minute takes the third slot.
            if (ac.getSecondMin().compareTo(ac.getThirdMin()) < 0) {
                completeTime = ac.getCurrTime();
                completeValue = ac.getCurrOctet();
                completeValueOut = ac.getCurrOctetOut();
                ac.setCurrTime(ac.getSecondMin());
                ac.setCurrOctet(ac.getSecondOctet());
                ac.setCurrOctetOut(ac.getSecondOctetOut());
                ac.setSecondMin(ac.getThirdMin());
                ac.setSecondOctet(ac.getThirdOctet());
                ac.setSecondOctetOut(ac.getThirdOctetOut());
                ac.setThirdMin(flowTime);//And update the third again to curTime if function gets it from flow packet.
                if (ifOut) {
                    ac.setThirdOctetOut(octets);
                } else {
                    ac.setThirdOctet(octets);
                }
            } else {
                completeTime = ac.getCurrTime();
                completeValue = ac.getCurrOctet();
                completeValueOut = ac.getCurrOctetOut();
                ac.setCurrTime(ac.getThirdMin());
                ac.setCurrOctet(ac.getThirdOctet());
                ac.setCurrOctetOut(ac.getThirdOctetOut());
                ac.setSecondMin(ac.getSecondMin());
                ac.setSecondOctet(ac.getSecondOctet());
                ac.setSecondOctetOut(ac.getSecondOctetOut());
                ac.setThirdMin(flowTime);//And update the third again to curTime if function gets it from flow packet.
                if (ifOut) {
                    ac.setThirdOctetOut(octets);
                } else {
                    ac.setThirdOctet(octets);
                }
            }
            nfLogger.fine("Going to calculate utilization for time " + completeTime + " oct value " + completeValue + " and if ID is " + ifID + "  Time now is" + new Timestamp(System.currentTimeMillis()));
            nfLogger.fine("Going to calculate utilization for time " + completeTime + " oct value " + completeValueOut + " and if ID is " + ifID + " for out " + ifOut + "  Time now is" + new Timestamp(System.currentTimeMillis()));

            // generateAlerts gets the finished minute's time and both totals. type is the device
            // type passed in by the caller, 10 on the flow path.
            generateAlerts(ac, completeTime, completeValue, completeValueOut, ifID, type, ifOut);
        }
    }

    /**
     * With no events passed in, thresholds below the given severity, or all of them when isBuss is
     * set, get completeTime as their last event time and an empty event list. For example, after
     * severity 3 fires, thresholds of severity 1 and 2 are reset, and generateAlerts resets the
     * firing one itself.
     */
    private void clearAllThresholdsOfLowerSeverity(AlertChecker ach, int severity, Timestamp completeTime, boolean isBuss, Vector eventVect) {
        if (ach == null) {
            return;
        }
        int size = 0;
        if (eventVect != null && eventVect.size() > 0) {
            size = eventVect.size();
        }
        Vector thVect = ach.getThresholdList();
        if (thVect != null && thVect.size() > 0) {
            for (int k = 0; k < thVect.size(); k++) {
                ThresholdChecker thCh = (ThresholdChecker) thVect.get(k);
                int thSev = thCh.getSeverity();
                if (((thSev < severity) || isBuss) && size == 0) {
                    thCh.setLastEventTime(completeTime);
                    thCh.setEventTimes(new Vector());
                }
                // With a non-empty eventVect, thresholds of the same severity take that very
                // Vector object, so afterwards they share one list.
                if (size > 0 && thSev == severity) {
                    thCh.setEventTimes(eventVect);
                }
            }
        }
    }

    /**
     * Gives every threshold of the given severity the same eventVect instance, the same effect as
     * the non-empty branch of clearAllThresholdsOfLowerSeverity, but with no null check on ach.
     */
    private void tempMethod(AlertChecker ach, int severity, Vector eventVect) {
        Vector thVect = ach.getThresholdList();
        if (thVect != null && thVect.size() > 0) {
            for (int k = 0; k < thVect.size(); k++) {
                ThresholdChecker thCh = (ThresholdChecker) thVect.get(k);
                int thSev = thCh.getSeverity();
                if (thSev == severity) {
                    thCh.setEventTimes(eventVect);
                }
            }
        }
    }

    /**
     * Shorthand with no collector id and isIPG false.
     */
    private void addEventRecord(int profID, int devID, Timestamp first, Timestamp last, int sev, int thresID) {
        addEventRecord(profID, devID, first, last, sev, thresID, null,false);
    }

    /**
     * Stores one EventRecord row, then, only on a collector server, forwards the same row through
     * CriticalDataSender tagged "ALERT". Returns false, after printing the stack trace, if either
     * step throws, so a false result can follow a row that was already stored.
     */
    public boolean addEventRecord(int profID, int devID, Timestamp first, Timestamp last, int sev, int thresID, Integer collID,boolean isIPG) {
        try {
            DataObject profileDO = DataAccess.constructDataObject();
            Row eventRow = null;
            eventRow = new Row("EventRecord");
            eventRow.set("PROFILE_ID", new Integer(profID));

            eventRow.set("DEVICE_ID", new Integer(devID));
            eventRow.set("START_TIME", first);
            eventRow.set("END_TIME", last);
            eventRow.set("SEVERITY", new Integer(sev));
            eventRow.set("THRESHOLD_ID", new Integer(thresID));
            // COLLECTOR_ID is left unset when no collector id is given.
            if(collID != null){
                eventRow.set("COLLECTOR_ID", collID);
            }
            profileDO.addRow(eventRow);
            NetFlowPersistenceRemote.getPersistence().add(profileDO);

            if(NFAEEUtil.getInstance().isCollectorServer())
            {
                CriticalDataSender.getInstance().informServer(eventRow,"ALERT",isIPG);
            }
            
            return true;
        } catch (DataAccessException dae) {
            dae.printStackTrace();
            return false;
        } catch (Exception ee) {
            ee.printStackTrace();
            if (ee instanceof SQLException) {
                Throwable throwable = ee.getCause();
            }
            return false;
        }
    }

    private void alertProcessing(AlertChecker ac, Timestamp flowTime, Integer id, int type, int dType, boolean ifOut) {
        int trafficParam = ac.getTrafficParam();

        int alertCalcMin = NetFlowUtil.Alert_Calc_Min;

        // Looks back Alert_Calc_Min minutes from the cut flow minute. If it were 5, a flow at
        // 10:20 would pass 10:15 both to FlowDumper.getLinkTopsData and to generateAlerts as the
        // event time.
        Timestamp ts = new Timestamp(flowTime.getTime() - (alertCalcMin * 60 * 1000));
        Integer bussID = ac.getBussID();
        long completeValue = 0;
        long completeValueOut = 0;
        // A checker tied to a known business view adds up in and out across all member interfaces
        // of the view; for example, members with in-values 100 and 250 give 350. id and dType then
        // become the view id and 12, so the alert is tested against the view's speed and stored
        // for the view.
        if (bussID.intValue() != 0 && bussInterfaceHash.containsKey(bussID)) {//means application or port alert for business
            long[] value = new long[2];
            Vector interfaceVect = (Vector) bussInterfaceHash.get(bussID);
            int size = interfaceVect.size(); //number of interfaces in the business view
            for (int i = 0; i < size; i++) {
                id = (Integer) interfaceVect.get(i);
                value = FlowDumper.getLinkTopsData(ts, id, type, trafficParam);
                completeValue = value[0] + completeValue;
                completeValueOut = value[1] + completeValueOut;
            }
            id = bussID;//For generating alert
            dType = 12;
        } else {
            long[] value = new long[2];
            value = FlowDumper.getLinkTopsData(ts, id, type, trafficParam);
            completeValue = value[0];
            completeValueOut = value[1];
        }
        SimpleDateFormat display = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        long timePeriod = flowTime.getTime() - (alertCalcMin * 60 * 1000);
        Date dt = new Date(timePeriod);
        String dtString = display.format(dt);

        generateAlerts(ac, ts, completeValue, completeValueOut, id, dType, ifOut);
    }

    /**
     * Tests every threshold of the checker against the in and out totals of one finished minute.
     * It builds the list of times the value went above the threshold, and when enough such times
     * fall within the threshold's period, it stores an event, notifies, and resets the related
     * thresholds.
     */
    private void generateAlerts(AlertChecker ac, Timestamp completeTime, long completeValue, long completeValueOut, int ifID, int type, boolean ifOut) {
        float tempUtilIn = 0;
        float tempUtilOut = 0;

        Hashtable devHash = new Hashtable();
        Vector thVect = ac.getThresholdList();
        if (thVect != null && thVect.size() > 0) {
            for (int k = 0; k < thVect.size(); k++) {
                ThresholdChecker thCheck = (ThresholdChecker) thVect.get(k);
                // The speed table follows the device type: 11 for IP groups, 12 for business
                // views, anything else for interfaces. A device missing from its table skips the
                // threshold without a message.
                if (type == 11) {
                    devHash = ipgroupHash;
                } else if (type == 12) {
                    devHash = bussSpeedHash;
                } else {
                    devHash = interfaceHash;
                }
                if (devHash.containsKey(new Integer(ifID))) {
                    long thisSpeed = ((Long) devHash.get(new Integer(ifID))).longValue();
                    long thisSpeedOut = thisSpeed;
                    // On an interface's outgoing side, a speed found in NetFlowUtil.ifOutSpeedHash
                    // replaces the table speed, scaled by 7. Otherwise in and out use the same speed.
                    if (ifOut && type == 10 && NetFlowUtil.ifOutSpeedHash.containsKey(new Integer(ifID))) {
                        thisSpeedOut = ((Long) NetFlowUtil.ifOutSpeedHash.get(new Integer(ifID))).longValue() * 7;
                    }
                    // traffic param 33: packets, 32: volume, 31: speed, otherwise utilization
                    if (completeValue != 0) {
                        if (ac.getTrafficParam() == 33) {
                            tempUtilIn = (float) completeValue;
                        } else if (ac.getTrafficParam() == 32) {
                            // Param 32 gives the total in millions, for example 2,500,000 → 2.5.
                            tempUtilIn = ((float) completeValue / 1000000f);
                        } else if (ac.getTrafficParam() == 31) {
                            long oneMinDivValue = 75L;
                            // Param 31 scales the millions by 10/75, for example 7,500,000 → 7.5 ×
                            // 10 / 75 = 1.0.
                            tempUtilIn = ((float) completeValue / 1000000f) * 10f / oneMinDivValue;
                        } else {
                            // Otherwise the value is a percentage of the per-minute capacity;
                            // 30,000,000 against a speed of 60,000,000 gives 50.0.
                            tempUtilIn = ((float) completeValue * 100) / thisSpeed;
                        }
                    }
                    if (completeValueOut != 0) {
                        if (ac.getTrafficParam() == 33) {
                            tempUtilOut = (float) completeValueOut;
                        } else if (ac.getTrafficParam() == 32) {
                            tempUtilOut = ((float) completeValueOut / 1000000f);
                        } else if (ac.getTrafficParam() == 31) {
                            long oneMinDivValue = 75L;
                            tempUtilOut = ((float) completeValueOut / 1000000f) * 10f / oneMinDivValue;
                        } else {
                            tempUtilOut = ((float) completeValueOut * 100) / thisSpeedOut;
                        }
                    }
                    // In and out are added together, and only a value strictly above the threshold
                    // value counts.
                    float minUtilL = tempUtilIn + tempUtilOut;
                    if (minUtilL > thCheck.getThresholdValue()) {
                        Vector eventVect = thCheck.getEventTimes();
                        // A minute is recorded only once per threshold, even if it is tested
                        // again.
                        if (!eventVect.contains(completeTime)) {
                            eventVect.add(eventVect.size(), completeTime);
                            // For business-view profiles, the checkers of the other member
                            // interfaces of the same view take this threshold's event list, so all
                            // members count towards one shared total.
                            if (type == 12 && bussAlertReference.containsKey(new Integer(ac.getProfileID()))) {
                                refreshBussAlertChecker(ac, thCheck.getSeverity(), completeTime, eventVect);
                            }
                            Timestamp lastTime = thCheck.getLastEventTime();
                            // The threshold fires only when its period has passed since its last
                            // event and enough times are recorded. For example, with count 3 and
                            // period 10, times 10:00, 10:05 and 10:12 drop 10:00 below (12 minutes
                            // is more than 10), which leaves 2 and no alert.
                            if (((completeTime.getTime() - lastTime.getTime()) > (thCheck.getTimePeriod() * 60 * 1000L))
                                    && (eventVect.size() >= thCheck.getThresholdCount())) {
                                // Times older than the period are dropped. The index steps back
                                // after each removal because the later elements shift left.
                                for (int i = 0; i < eventVect.size(); i++) {
                                    if (eventVect.get(i) != null) {
                                        java.sql.Timestamp tss = (java.sql.Timestamp) eventVect.get(i);
                                        if ((completeTime.getTime() - tss.getTime()) > (thCheck.getTimePeriod() * 60 * 1000L)) {
                                            eventVect.removeElementAt(i);
                                            i--;
                                        }
                                    }
                                }
                                // After an alert, the event list of every related threshold is
                                // cleared and the last event time is set, so the count starts
                                // again from zero.
                                if (eventVect.size() >= thCheck.getThresholdCount()) {
                                    addEventRecord(ac.getProfileID(), ifID, (Timestamp) eventVect.get(0), completeTime, thCheck.getSeverity(), thCheck.getThresholdID(),null,type == 11);
                                    if (thCheck.getAction() == 80) {
                                        thCheck.getEmailNotify().notify(ac, thCheck, ifID, minUtilL, completeTime, type, thisSpeed);
                                    } else if (thCheck.getAction() == 81) {
                                        thCheck.getTrapNotify().notify(ac, thCheck, ifID, minUtilL, (Timestamp) eventVect.get(0), completeTime);
                                    }
                                    if (type == 12 && bussAlertReference.containsKey(new Integer(ac.getProfileID()))) {
                                        refreshBussAlertChecker(ac, thCheck.getSeverity(), completeTime, new Vector());
                                    }
                                    clearAllThresholdsOfLowerSeverity(ac, thCheck.getSeverity(), completeTime, false, new Vector());
                                    thCheck.setLastEventTime(completeTime);
                                    thCheck.setEventTimes(new Vector());
                                }
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Loads a map from each business view id to its per-minute capacity (BUSS_SPEED×60/8) for the
     * views that pass the BUSS_STATE filter, and reads each view's member interfaces with a
     * separate query.
     */
    private void loadBuss() {
        Hashtable tempHash = new Hashtable();
        Hashtable tempHashSpeed = new Hashtable();
        String businessViewTable = "BusinessView";
        String deviceMapTable = "BussDeviceMap";
        SelectQuery bussInfo = new SelectQueryImpl(new Table(businessViewTable));
        bussInfo.addSelectColumn(new Column(businessViewTable, "BUSS_ID"));
        bussInfo.addSelectColumn(new Column(businessViewTable, "BUSS_SPEED"));
        Criteria criteria = new Criteria(new Column(businessViewTable, "BUSS_STATE"), 0, 0);
        bussInfo.setCriteria(criteria);
        try {
            DataObject queryDataObj = (DataObject) NetFlowPersistenceRemote.getPersistence().get(bussInfo);
            Iterator bussPro = queryDataObj.getRows(businessViewTable);
            while (bussPro.hasNext()) {
                Row bussRow = (Row) bussPro.next();
                Integer bussID = (Integer) bussRow.get("BUSS_ID");
                Long bussSpeed = new Long((((Long) bussRow.get("BUSS_SPEED")).longValue() * 60) / 8);
                tempHash.put(bussID, bussSpeed);
                loadBussInterface(bussID);
            }
            // Assigned only when the whole query succeeds. After a failure the previous table
            // stays, which is null on the first load.
            bussSpeedHash = tempHash;
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Replaces the view's member list with the DEVICE_ID values of its BussDeviceMap rows. When
     * the query throws, the list stays as it was.
     */
    private void loadBussInterface(Integer bussID) {
        String deviceMapTable = "BussDeviceMap";
        Vector devices = new Vector();
        SelectQuery selQ = new SelectQueryImpl(new Table(deviceMapTable));
        selQ.addSelectColumn(new Column(null, "*"));
        selQ.setCriteria(new Criteria(new Column(deviceMapTable, "BUSS_ID"), bussID, 0));
        try {
            DataObject dataObj = (DataObject) NetFlowPersistenceRemote.getPersistence().get(selQ);
            Iterator devIter = dataObj.getRows(deviceMapTable);
            while (devIter.hasNext()) {
                Row devRow = (Row) devIter.next();
                Integer deviceID = (Integer) devRow.get("DEVICE_ID");
                devices.add(deviceID);
            }
            if (bussInterfaceHash == null) {
                bussInterfaceHash = new Hashtable();
            }
            bussInterfaceHash.put(bussID, devices);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Adds one checker per device. For business view profiles, any device id that is a key of
     * bussInterfaceHash is expanded into one checker per member interface, each stored under the interface id and
     * carrying the business view id. Empty or null device lists add nothing.
     */
    private void createAlertCheker(AlertProfile ap, Vector devVect) {
        int devType = ap.getDeviceType();
        if (devVect == null || devVect.size() <= 0) {
            //dont do anything
        } else {
            if (devType == 11) {
                isIPAlertConfigured = true;
            }
            Vector acBussVect = new Vector();
            // An existing reference list for the profile is reused, so creating the checkers again
            // appends to it.
            if (bussAlertReference.containsKey(new Integer(ap.getProfileID()))) {
                acBussVect = (Vector) bussAlertReference.get(new Integer(ap.getProfileID()));
            }
            for (int i = 0; i < devVect.size(); i++) {
                Integer devID = (Integer) devVect.get(i);
                int size = 1;
                Integer bussID = 0;
                boolean isBuss = false;
                // Interface, IP group and business view ids share the keys of alertMemoryHash, so
                // only business view profiles are expanded.
                Vector interfaceVect = devType == 12 ? (Vector) bussInterfaceHash.get(devID) : null;
                // A business view with no stored member list keeps size 1 and bussID 0, so a
                // single checker is stored under the view id itself. An empty member list gives
                // size 0 and no checkers.
                if (interfaceVect != null) {
                    size = interfaceVect.size();
                    bussID = devID;
                    isBuss = true;
                }
                for (int ij = 0; ij < size; ij++) {
                    AlertChecker ac = new AlertChecker(ap.getProfileID(), ap.getTrafficType(), ap.getThresholdList(), ap.getProtList(), ap.getAppList(), bussID, ap.getDscpList(), ap.getIpList(), ap.getTrafficParam(), ap.getBusinesStHr(), ap.getBusinesEtHr(), ap.getTimeZone(), ap.getBusinessAlert());
                    // Each checker gets its own copies of the thresholds, so event lists and last
                    // event times are tracked per device. The notifier objects are shared with the
                    // profile. The profile's threshold list must not be null.
                    Vector clones = new Vector();
                    Vector thVect = ap.getThresholdList();
                    for (int j = 0; j < thVect.size(); j++) {
                        ThresholdChecker thee = (ThresholdChecker) thVect.get(j);
                        ThresholdChecker thc = new ThresholdChecker(thee.getThresholdID(), thee.getThresholdValue(), thee.getThresholdCount(), thee.getTimePeriod(), thee.getSeverity(), thee.getComparator(), thee.getAction(), thee.getEmailNotify(), thee.getTrapNotify());
                        clones.add(thc);
                    }
                    ac.addThresholdList(clones);
                    Vector alertVect = new Vector();
                    if (alertMemoryHash == null) {
                        alertMemoryHash = new Hashtable();
                    }
                    // A business-view checker is stored under the member interface id and is also
                    // recorded in the profile's reference list.
                    if (isBuss) {
                        devID = (Integer) interfaceVect.get(ij);
                        acBussVect.add(ac);
                    }
                    if (alertMemoryHash.containsKey(devID)) {
                        alertVect = (Vector) alertMemoryHash.get(devID);
                        alertVect.add(ac);
                    } else {
                        alertVect.add(ac);
                    }
                    alertMemoryHash.put(devID, alertVect);
                }
            }
            // Stored even when empty, so refreshBussAlertChecker finds an entry for every
            // business-view profile handled here.
            if (devType == 12) {
                bussAlertReference.put(new Integer(ap.getProfileID()), acBussVect);
            }
        }
        checkIfAlertExists();

    }

    /**
     * Finds every business view that lists this interface and, for each active business-view
     * profile covering that view, stores a checker under the interface with the view's id. These
     * checkers are also added to bussAlertReference. Every call appends new ones, and their
     * thresholds are not cloned.
     */
    public void loadBussAlertForManagedInterface(Integer ifID) {
        Vector apVect = getAlertProfiles(-1, true);
        String deviceMapTable = "BussDeviceMap";
        SelectQuery selQ = new SelectQueryImpl(new Table(deviceMapTable));
        selQ.addSelectColumn(new Column(null, "*"));
        selQ.setCriteria(new Criteria(new Column(deviceMapTable, "DEVICE_ID"), ifID, 0));
        if (apVect != null) {
            try {
                DataObject dataObj = (DataObject) NetFlowPersistenceRemote.getPersistence().get(selQ);
                Iterator devIter = dataObj.getRows(deviceMapTable);
                while (devIter.hasNext()) {
                    Row devRow = (Row) devIter.next();
                    Integer bussID = (Integer) devRow.get("BUSS_ID");
                    for (int j = 0; j < apVect.size(); j++) {
                        AlertProfile ap = (AlertProfile) apVect.get(j);
                        // A profile covers a view when its device list is null, empty, or contains
                        // the view id.
                        if (ap != null && ap.getDeviceType() == 12 && (ap.getDeviceList() == null || ap.getDeviceList().size() == 0 || (ap.getDeviceList() != null && ap.getDeviceList().contains(new Integer(bussID.intValue()))))) {
                            Vector alCheckVect = new Vector();
                            Vector acBussVect = new Vector();
                            if (bussAlertReference.containsKey(new Integer(ap.getProfileID()))) {
                                acBussVect = (Vector) bussAlertReference.get(new Integer(ap.getProfileID()));
                            }
                            AlertChecker ac = new AlertChecker(ap.getProfileID(), ap.getTrafficType(), ap.getThresholdList(), ap.getProtList(), ap.getAppList(), bussID, ap.getDscpList(), ap.getIpList(), ap.getTrafficParam(), ap.getBusinesStHr(), ap.getBusinesEtHr(), ap.getTimeZone(), ap.getBusinessAlert());
                            if (alertMemoryHash == null) {
                                alertMemoryHash = new Hashtable();
                            }
                            if (alertMemoryHash.containsKey(ifID)) {
                                alCheckVect = (Vector) alertMemoryHash.get(ifID);
                            }
                            alCheckVect.add(ac);
                            alertMemoryHash.put(ifID, alCheckVect);
                            acBussVect.add(ac);
                            bussAlertReference.put(new Integer(ap.getProfileID()), acBussVect);
                        }
                    }
                }
            } catch (Exception e) {
                System.out.println("loadBussInterface catch join");
                e.printStackTrace();
            }
        }
    }

    /**
     * Applies clearAllThresholdsOfLowerSeverity, with isBuss set, to every other checker of the
     * same profile and the same business view. An empty eventVect resets all of their thresholds;
     * a non-empty one hands them the shared event list for this severity.
     */
    private void refreshBussAlertChecker(AlertChecker ac, int severity, Timestamp completeTime, Vector eventVect) {
        Vector aCheckVect = (Vector) bussAlertReference.get(new Integer(ac.getProfileID()));
        int size = aCheckVect.size();
        for (int j = 0; j < size; j++) {
            AlertChecker aCheck = (AlertChecker) aCheckVect.get(j);
            if (!ac.equals(aCheck)) {
                int tempValue1 = ac.getBussID();
                int tempValue2 = aCheck.getBussID();
                if (tempValue1 == tempValue2) {
                    clearAllThresholdsOfLowerSeverity(aCheck, severity, completeTime, true, eventVect);
                }
            }
        }
    }

    /**
     * DSCP code -1 matches any DSCP point.
     */
    private boolean checkDscpApp(DSCPCriteria dscpCri,int dscpPoint) {
        int dscpCode = dscpCri.getDscpCode();
        if (dscpCode == dscpPoint || dscpCode == -1) {
            return true;
        }
        return false;

    }

    /**
     * Turns the address into its long form and returns the group ids that IpGroupApi.lookup gives
     * for it. Returns null when either call throws.
     */
    private Integer[] checkIPAdd(Address ip) {
        try {
            IpGroupApi ipGapi = IpGroupApi.getInstance();
            long ipAdd = ipGapi.getAddressLong(ip.toString());
            BigInteger bint = null;
            return ipGapi.lookup(ipAdd, -1, -1, -1, -1L, bint);
        } catch (Exception ee) {
            ee.printStackTrace();
        }
        return null;
    }

    /**
     * Profiles without the business-hours flag pass at any time. With the flag, the hour of
     * flowTime in the profile's time zone must be at least the start hour and below the end hour;
     * with 9 and 18, 17:59 passes and 18:00 does not. TimeZone.getTimeZone gives GMT for an id it
     * does not know.
     */
    private boolean checkBusinessAlert(AlertChecker ac, Timestamp flowTime) {
        boolean checkAlert = true;
        if (ac.getBusinessAlert()) {
            int businesStHr = ac.getBusinesStHr();
            int businesEtHr = ac.getBusinesEtHr();
            Calendar myCal = Calendar.getInstance(TimeZone.getTimeZone(ac.getTimeZone()));
            myCal.setTimeInMillis(flowTime.getTime());
            int time = myCal.get(Calendar.HOUR_OF_DAY);
            if (businesStHr <= time && time < businesEtHr) {
                checkAlert = true;
            } else {
                checkAlert = false;
            }
        }
        return checkAlert;
    }

    //send event to OpManager through its API
    public void sendEventToOPM(String deviceName, String message, int severity, String alarmCode, String entity) {
        // Posts one event as form parameters to the events path of the URL built by
        // MailServerSettings, signed with the stored API key. A status of 300 or more is only
        // printed, and every exception is caught, so callers have no way to see whether the post
        // worked.
        try {
            System.out.println("SENDING EVENT TO OPM....");
            MailServerSettings.getInstance();
            String url = MailServerSettings.getStringAsURL("/api/xml/events/addEvent", null).toString();
            if (nfaOpmSeverityMap == null) {
                loadNfaOpMSeverityMap();
            }
            HttpClient client = new HttpClient();
            PostMethod method = new PostMethod(url);
            MailServerSettings.getInstance();
            String apiKey = MailServerSettings.getOpmAdminApiKey();
            method.addParameter("apiKey", apiKey);
            method.addParameter("source", deviceName);
            method.addParameter("severity", severity + "");
            method.addParameter("message", message);
            method.addParameter("alarmCode", alarmCode);
            method.addParameter("entity", entity);
            method.addParameter("eventType", "Netflow_PLUGIN");
            int statusCode;
            try {
                statusCode = client.executeMethod(method);
            } finally {
                // Releasing the connection in finally frees it even when executeMethod throws.
                method.releaseConnection();
            }
            System.out.println("NFA Status Code : " + statusCode);
            if (statusCode >= 300) {
                System.out.println("NFA Add Event to OpManager failed");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
