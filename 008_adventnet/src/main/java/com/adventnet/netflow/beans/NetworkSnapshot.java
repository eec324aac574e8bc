/*
 * Builds a network-wide snapshot of the busiest routers, interfaces, IP groups and business views,
 * and draws their traffic charts. getAccessLevelIdAndSpeed fills three per-instance hashtables
 * with routers, active interfaces and IP groups. getTopInterfaces merges database totals with
 * in-memory counts from FlowDumper into per-interface rates and ranks them. getTopDevices,
 * getTopInterfaceGroup and the deviceTrafficfrom* methods then read those rankings back out of one
 * shared result Hashtable, so the call order in deviceTraffic must be kept. The per-device series
 * end up in ReportDetailsBean charts, and getInterfaceTraff draws a two-panel in/out chart for the
 * top interfaces.
 */
package com.adventnet.netflow.beans;

import com.adventnet.db.api.RelationalAPI;
import com.adventnet.netflow.flow.util.FlowDumper;
import com.adventnet.netflow.flow.util.NetFlowCacheMgr;
import com.adventnet.netflow.flow.util.NetFlowUtil;
import com.adventnet.netflow.flow.util.TimeZoneUtil;
import com.adventnet.netflow.ipgroup.IPGroupBean;
import com.adventnet.netflow.utils.BusinessView;
import com.adventnet.netflow.utils.BusinessViewConfig;
import com.adventnet.netflow.utils.DBQueryUtil;
import com.adventnet.netflow.utils.InterfaceBean;
import com.adventnet.netflow.utils.NetFlowDOBean;
import com.adventnet.netflow.utils.RouterBean;
import com.adventnet.netflow.utils.RouterInterfaceBean;
import com.adventnet.netflow.utils.TimeValue;

import java.awt.Color;
import java.io.PrintWriter;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.Statement;
import java.sql.Timestamp;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Date;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;
import java.util.ResourceBundle;
import java.util.Set;
import java.util.TimeZone;
import java.util.TreeMap;
import java.util.Vector;
import java.util.logging.Logger;

import javax.servlet.http.HttpSession;

import org.jfree.chart.JFreeChart;
import org.jfree.chart.StandardLegend;
import org.jfree.chart.axis.AxisLocation;
import org.jfree.chart.axis.DateAxis;
import org.jfree.chart.axis.NumberAxis;
import org.jfree.chart.plot.CombinedDomainXYPlot;
import org.jfree.chart.plot.PlotOrientation;
import org.jfree.chart.plot.XYPlot;
import org.jfree.chart.renderer.xy.StandardXYItemRenderer;
import org.jfree.chart.renderer.xy.XYItemRenderer;
import org.jfree.chart.servlet.ServletUtilities;
import org.jfree.data.time.Millisecond;
import org.jfree.data.time.RegularTimePeriod;
import org.jfree.data.time.TimeTableXYDataset;

/**
 * Holds per-request lookup tables as instance fields, so every method reading routerHash,
 * interfaceHash or ipgroupHash sees whatever the last deviceTraffic or medianetTraffic call on
 * this instance loaded; one instance used by two requests at once would share and overwrite them.
 */
public class NetworkSnapshot {

    private static Hashtable intrfc_Hash = NetFlowCacheMgr.getSingletonInstance().getInterfaceHash();
    private static Logger nfLogger = Logger.getLogger("com.adventnet.netflow");
    private static Hashtable devMaxHash = new Hashtable();
    /**
     * Copied once when the class loads and appended to the 10Min queries in getTrafficfromDB and
     * getTrafficfromDBForCustom; assigning a new string to NetFlowUtil.orderByParam later does not
     * change this copy.
     */
    private static String orderByParam = NetFlowUtil.orderByParam;
    /**
     * When true, deviceTraffic and medianetTraffic also rank business views; being static, the
     * switch applies to every instance at once.
     */
    public static boolean isBuss = false;
    /**
     * Router ID as a decimal string mapped to its RouterInterfaceBean; every router returned by
     * the device list is stored, whatever its interfaces' states.
     */
    Hashtable routerHash = null;
    /**
     * Interface ID as a decimal string mapped to its InterfaceBean, holding only interfaces whose
     * state is 0; getTopInterfaces ranks exactly these and getChart reads display names from here.
     */
    Hashtable interfaceHash = null;
    /**
     * IP group ID as a decimal string mapped to its IPGroupBean; getTopIpGroups ranks these.
     */
    Hashtable ipgroupHash = null;
    /**
     * Length of every top list built here (interfaces, IP groups, devices, business views);
     * static, so changing it affects all instances.
     */
    public static int totValues = 5;

    private NetFlowDOBean getDoBean() {
        return NetFlowDOBean.getInstance();
    }

    private ReportDetailsUtil getUtil() {
        return ReportDetailsUtil.getInstance();
    }

    private GenerateQuery getQuery() {
        return GenerateQuery.getInstance();
    }

    /**
     * Returns null when RelationalAPI throws, after logging the message at severe level; callers
     * call createStatement on the result inside their own try blocks.
     */
    private Connection getConnection() {
        Connection conn = null;
    try{
        conn=(RelationalAPI.getInstance()).getConnection();
    }catch(Exception e){
        nfLogger.severe("Exception in NetworkSnapshot is "+e.getMessage());
    }
        return conn;
    }

    /**
     * Starts with empty tables so the lookup methods can run before any data is loaded;
     * deviceTraffic and medianetTraffic replace them on each call anyway.
     */
    public NetworkSnapshot() {

        routerHash = new Hashtable();
        interfaceHash = new Hashtable();
        ipgroupHash = new Hashtable();

    }

    /**
     * Builds per-router time series for the routers in result's "pievector" from the
     * source-interface aggregate table that covers the span, then hands them to
     * deviceTrafficfromMem to add recent in-memory points and draw the charts. Needs getTopDevices
     * to have run, so "pievector", "nwtotal" and each top router's total are in result, and
     * routerHash must hold every ID in that vector.
     */
    public void deviceTrafficfromDB(Hashtable result, HttpSession session, PrintWriter pw, Hashtable memHash, long sTime, long eTime, int[][] cols, boolean isStacked, int height, int width) {
        long timediff = eTime - sTime;
        Hashtable devDBhash = new Hashtable();
        String tName = "SrcIf";
        String colName[] = new String[]{
            "SRC_IF"
        };
        String tablePeriod = "";
        LinkedHashMap tableNames = null;

        // Picks the aggregate tier by span: up to 26 h uses 10Min, up to 192 h Hourly, up to 1488
        // h Hourly, up to 2208 h 24Hour, else Weekly. For example a 72 h span falls in the third
        // branch, Hourly. The first three limits are computed in int arithmetic, which still fits
        // (192 h is 691,200,000 ms); the larger ones need long literals because 1488 h is about
        // 5.36 billion ms.
        if (timediff <= (1000 * 60 * 60 * 6)) {
            tablePeriod = "10Min";
        } else if (timediff <= (1000 * 60 * 60 * 26)) {
            tablePeriod = "10Min";
        } else if (timediff <= (1000 * 60 * 60 * 192)) {
            tablePeriod = "Hourly";
        } else if (timediff <= (1000L * 60L * 60L * 1488L)) {
            tablePeriod = "Hourly";
        } else if (timediff <= (1000L * 60L * 60L * 2208L)) {
            tablePeriod = "24Hour";
        } else {
            tablePeriod = "Weekly";
        }

        // getLookUpTable returns table names for the range; the loop keeps only the last key, and
        // when the map is empty tabName stays "" and no query is built.
        tableNames = getQuery().getLookUpTable(tName + tablePeriod, sTime, eTime);
        Iterator anyIter = tableNames.keySet().iterator();
        String tabName = "";
        while (anyIter.hasNext()) {
            tabName = (String) anyIter.next();
        }
        String query = "";
        if (tabName != null && !(tabName.equals(""))) {
            // Sums OCTETS*8, which gives bits, per router and collection time over active
            // interfaces only (STATE 0), joining each row to its router through the source
            // interface; MAX_OCTETS gives the per-bucket peak. BETWEEN makes both ends of the time
            // range inclusive.
            query = "select ROUTER_ID,COLLECTION_TIME,SUM(OCTETS*8),MAX(MAX_OCTETS) from " + tabName + ",NetFlow_Interface  where NetFlow_Interface.STATE=" + 0 + " and NetFlow_Interface.INTERFACE_ID=" + tabName + ".SRC_IF and " + tabName + ".COLLECTION_TIME between '" + getUtil().getTimeStamp(sTime) + "' and '" + getUtil().getTimeStamp(eTime) + "' group by NetFlow_Interface.ROUTER_ID," + tabName + ".COLLECTION_TIME";
        }
        nfLogger.finer("Network details query: "+query);
        RouterInterfaceBean rib = null;
        RouterBean rb = null;
        String rID = "";
        String rDisp = "";
        String rIP = "";
        Timestamp colTime = null;
        double octets = 0.0;
        double max_octets=0.0;
        ResultSet rs = null;

        Vector rIDVect = (Vector) result.get("pievector");

        Connection conn = null;
        Statement stmt = null;
        RouterNetwork rNetwork = null;
        try {
            conn = getConnection();
            stmt = conn.createStatement();
            if (tabName != null && !(tabName.equals(""))) {
                rs = stmt.executeQuery(query);
                while (rs.next()) {
                    rID = rs.getString(1);
                    // The query groups over every router, so rows for routers outside the top list
                    // are dropped here; those that remain are in routerHash because getTopDevices
                    // built the vector from its keys.
                    if (!rIDVect.contains(rID)) {
                        continue;
                    }
                    rib = (RouterInterfaceBean) routerHash.get(rID);
                    rb = rib.getRouterBean();
                    rDisp = rb.getRouterDisp();
                    rIP = rb.getRouterIP();
                    colTime = rs.getTimestamp(2);
                    // Columns 3 and 4 are read as strings and parsed; each row appends one
                    // timestamped record to the router's RouterNetwork, which is created on the
                    // router's first row.
                    octets = Double.parseDouble(rs.getString(3));
                    max_octets = Double.parseDouble(rs.getString(4));
                    if (devDBhash.containsKey(rID)) {
                        rNetwork = (RouterNetwork) devDBhash.get(rID);
                    } else {
                        rNetwork = new RouterNetwork(rID, rDisp, rIP);
                        devDBhash.put(rID, rNetwork);
                    }
                    rNetwork.addCtimeRec(colTime,octets,max_octets);
                }
            } else {
                // With no covering table, each top router still gets an empty RouterNetwork so
                // that it appears in the charts.
                if ((rIDVect != null) && (rIDVect.size() > 0)) {
                    for (int i = 0; i < rIDVect.size(); i++) {
                        rID = (String) rIDVect.get(i);
                        rib = (RouterInterfaceBean) routerHash.get(rID);
                        rb = rib.getRouterBean();
                        rDisp = rb.getRouterDisp();
                        rIP = rb.getRouterIP();
                        rNetwork = new RouterNetwork(rID, rDisp, rIP);
                        devDBhash.put(rID, rNetwork);
                    }
                }
            }

        } catch (Exception e) {
           // A failed query is only logged; whatever series were collected before the failure
           // still go on to the chart stage below.
           nfLogger.severe("exception is "+e.getMessage());
           e.printStackTrace();
        } finally {
            try {
                if (rs != null) {
                    rs.close();
                }
                if (stmt != null) {
                    stmt.close();
                }
                if (conn != null) {
                    conn.close();
                }
            } catch (Exception ee) {
                nfLogger.severe("exception 2 is "+ee.getMessage());
            }
        }
        // Runs in every case, after the resources are closed, so charts are drawn even when the
        // database part failed or returned nothing.
        deviceTrafficfromMem(result, session, pw, devDBhash, memHash, sTime, eTime, cols, isStacked, height, width);
    }
    /**
     * Runs the full pipeline for all routers: no router filter and an empty getTop, so neither
     * early return in the main overload fires.
     */
    public Hashtable deviceTraffic(HttpSession session, PrintWriter pw, long sTime, long eTime, int[][] cols, boolean isStacked, int height, int width) {
        return deviceTraffic(session, pw, sTime, eTime, cols, isStacked, null, height, width, "");
    }

    /**
     * Runs the snapshot in a fixed order, because each step reads what the previous one put in
     * result. getTop "interface" returns after the interface ranking and "ipgroup" after the IP
     * group ranking, ignoring case; any other value runs everything through to the charts. getTop
     * must not be null. routerIP, when non-empty, limits the load to that device.
     */
    public Hashtable deviceTraffic(HttpSession session, PrintWriter pw, long sTime, long eTime, int[][] cols, boolean isStacked, String routerIP, int height, int width, String getTop) {
        // Replaces the lookup tables so entries from an earlier call on this instance cannot leak
        // into this snapshot.
        routerHash = new Hashtable();
        interfaceHash = new Hashtable();
        ipgroupHash = new Hashtable();

        Hashtable result = new Hashtable();
        getAccessLevelIdAndSpeed(result, routerIP);
        Hashtable memHash = FlowDumper.getLinkTopsData();
        // Uses the session's "userTimeZone" attribute, or the JVM default zone ID when there is no
        // session; only the file-based path uses it.
        String timeZone = ((session != null) ? ((String) session.getAttribute("userTimeZone")) : TimeZone.getDefault().getID());
        // Totals are bounded to [sTime, eTime) and held under "IN" and "OUT"; both rankings below
        // read them.
        Hashtable DBTraff = getTrafficfromDBForCustom(sTime, eTime);
        getTopInterfaces(result, memHash, DBTraff, sTime, eTime, false);
        if (getTop.equalsIgnoreCase("interface")) {
            return result;
        }
        getTopIpGroups(result, memHash, DBTraff, sTime, eTime);
        if (getTop.equalsIgnoreCase("ipgroup")) {
            return result;
        }
        getTopDevices(result, sTime, eTime);
        if (isBuss) {
            getTopInterfaceGroup(result, sTime, eTime);
        }
        // Spans longer than 26 hours (93,600,000 ms) are charted from database tables; a 24 h
        // span, for example, reads the one-minute file data instead.
        if ((eTime - sTime) > (1000 * 60 * 60 * 26)) {
            deviceTrafficfromDB(result, session, pw, memHash, sTime, eTime, cols, isStacked, height, width);
        } else {
            deviceTrafficfromFile(result, session, pw, memHash, sTime, eTime, cols, isStacked, height, width,timeZone);
        }
        return result;
    }

    /**
     * Same pipeline as deviceTraffic without the early returns, but totals come from
     * getTrafficfromDB, and the chart switches to database tables once the span exceeds 3,800,000
     * ms (one hour plus 200 s): exactly 1 h stays on file data, while 2 h goes to the database.
     */
    public Hashtable medianetTraffic(HttpSession session, PrintWriter pw, long sTime, long eTime, int[][] cols, boolean isStacked, String routerIP, int height, int width) {
        routerHash = new Hashtable();
        interfaceHash = new Hashtable();
        ipgroupHash = new Hashtable();

        Hashtable result = new Hashtable();
        getAccessLevelIdAndSpeed(result, routerIP);
        Hashtable memHash = FlowDumper.getLinkTopsData();
        String timeZone = ((session != null) ? ((String) session.getAttribute("userTimeZone")) : TimeZone.getDefault().getID());
        Hashtable DBTraff = getTrafficfromDB(sTime, eTime);
        getTopInterfaces(result, memHash, DBTraff, sTime, eTime, false);
        getTopIpGroups(result, memHash, DBTraff, sTime, eTime);
        getTopDevices(result, sTime, eTime);
        if (isBuss) {
            getTopInterfaceGroup(result, sTime, eTime);
        }
        if ((eTime - sTime) > (60 * 60 * 1000)+200000) {
            deviceTrafficfromDB(result, session, pw, memHash, sTime, eTime, cols, isStacked, height, width);
        } else {
            deviceTrafficfromFile(result, session, pw, memHash, sTime, eTime, cols, isStacked, height, width,timeZone);
        }
        return result;
    }

    /**
     * Queries only the 10Min source and destination tables and returns their per-interface totals
     * under "IN" and "OUT". The queries have a lower time bound but no upper one, so rows up to
     * the newest collection are summed whatever eTime is.
     */
    public Hashtable getTrafficfromDB(long sTime, long eTime) {
        Hashtable traffHash = new Hashtable();
        // Starts the query 600,000 ms (10 minutes) before sTime.
        long times = sTime - 600000;

        String srcQuery = "select SRC_IF, sum(OCTETS * 8), min(COLLECTION_TIME),max(COLLECTION_TIME) from SrcIf10Min where SrcIf10Min.COLLECTION_TIME >= '" + getUtil().getTimeStamp(times) + "' group by SrcIf10Min.SRC_IF ";
        srcQuery+=orderByParam;
        nfLogger.finer("The srcquery in network snapshot "+srcQuery);
        // The returned table maps each interface ID to a TimeValue holding the summed bits and the
        // earliest and latest collection times; getTopInterfaces looks entries up by String ID.
        Hashtable inDBhash = DBQueryUtil.getInstance().getTrafficForInterfaces(srcQuery);

        String dstQuery = "select DST_IF, sum(OCTETS * 8), min(COLLECTION_TIME),max(COLLECTION_TIME) from DstIf10Min where DstIf10Min.COLLECTION_TIME >= '" + getUtil().getTimeStamp(times) + "' group by DstIf10Min.DST_IF ";
        dstQuery+=orderByParam;
        nfLogger.finer("The dst query is network snapshot "+dstQuery);
        Hashtable outDBhash = DBQueryUtil.getInstance().getTrafficForInterfaces(dstQuery);

        traffHash.put("IN", inDBhash);
        traffHash.put("OUT", outDBhash);
        return traffHash;
    }
    /**
     * Like getTrafficfromDB but picks the table tier from the span, using the same thresholds as
     * deviceTrafficfromDB, and limits rows to sTime inclusive up to eTime exclusive.
     */
    public Hashtable getTrafficfromDBForCustom(long sTime, long eTime) {
        Hashtable traffHash = new Hashtable();
        long times = sTime - 600000;
        long timediff = eTime - sTime;
        LinkedHashMap tableNames = null;
        String tablePeriod = "10Min";

        if (timediff <= (1000 * 60 * 60 * 6)) {
                tablePeriod = "10Min";
        } else if (timediff <= (1000 * 60 * 60 * 26)) {
                tablePeriod = "10Min";
        } else if (timediff <= (1000 * 60 * 60 * 192)) {
                tablePeriod = "Hourly";
        } else if (timediff <= (1000L * 60L * 60L * 1488L)) {
                tablePeriod = "Hourly";
        } else if (timediff <= (1000L * 60L * 60L * 2208L)) {
                tablePeriod = "24Hour";
        } else {
                tablePeriod = "Weekly";
        }

        //***querying for Input Interface Statistics*****//
        String srctabName = null;
        String srcTab = "SrcIf";
        String srcQuery = "";
        tableNames = getQuery().getLookUpTable(srcTab + tablePeriod, sTime, eTime);
        Iterator srcIter = tableNames.keySet().iterator();
        while (srcIter.hasNext()) {
            srctabName = (String) srcIter.next();
        }
        // When no table covers the range, srctabName stays null and the query string stays empty,
        // yet it is still passed to getTrafficForInterfaces.
        if(srctabName!=null){
            // Uses a half-open range (>= sTime, < eTime), so a bucket stamped exactly at eTime is
            // excluded here, whereas deviceTrafficfromDB's BETWEEN includes it.
            srcQuery = "select SRC_IF, sum(OCTETS * 8), min(COLLECTION_TIME),max(COLLECTION_TIME) from " + srctabName + " where " + srctabName + ".COLLECTION_TIME >= '" + getUtil().getTimeStamp(sTime) + "' and " + srctabName + ".COLLECTION_TIME < '" + getUtil().getTimeStamp(eTime) + "'group by " + srctabName + ".SRC_IF ";
            srcQuery+=orderByParam;
        }
        nfLogger.finer("The srcquery in network snapshot "+srcQuery);
        Hashtable inDBhash = DBQueryUtil.getInstance().getTrafficForInterfaces(srcQuery);


        traffHash.put("IN", inDBhash);

        //***querying for Output Interface Statistics*****//
        String dsttabName = null;
        String dstTab = "DstIf";
        String dstQuery = "";
        tableNames = getQuery().getLookUpTable(dstTab + tablePeriod, sTime, eTime);
        Iterator dstIter = tableNames.keySet().iterator();
        while (dstIter.hasNext()) {
            dsttabName = (String) dstIter.next();
        }
        if(dsttabName!=null){
            dstQuery = "select DST_IF, sum(OCTETS * 8), min(COLLECTION_TIME),max(COLLECTION_TIME) from " + dsttabName + " where " + dsttabName + ".COLLECTION_TIME >= '" + getUtil().getTimeStamp(sTime) + "' and " + dsttabName + ".COLLECTION_TIME < '" + getUtil().getTimeStamp(eTime) + "' group by " + dsttabName + ".DST_IF ";
            dstQuery+=orderByParam;
        }
        nfLogger.finer("The dst query is network snapshot "+dstQuery);
        Hashtable outDBhash = DBQueryUtil.getInstance().getTrafficForInterfaces(dstQuery);


        traffHash.put("OUT", outDBhash);

        return traffHash;

    }
    /**
     * Ranks IP groups with the same arithmetic as interfaces; the results go under the "ipgrp..."
     * keys instead of "interface...".
     */
    public void getTopIpGroups(Hashtable result,Hashtable memHash,Hashtable dbTraff,long sTime,long eTime){
        getTopInterfaces(result, memHash, dbTraff, sTime, eTime, true);
    }

    /**
     * For each active interface, or each IP group when isIpGrp is set, adds the database bits to
     * the in-memory octets (times 8), turns each direction into bits per second over the requested
     * span, and turns each rate into a percentage of speed. It then ranks the top totValues by
     * combined rate and by combined percentage. Per-entry in/out totals in bits and the two ranked
     * ID vectors go into result. dbTraff must hold "IN" and "OUT", and memHash "INDAT" and
     * "OUTDAT".
     */
    public void getTopInterfaces(Hashtable result, Hashtable memHash, Hashtable dbTraff, long sTime, long eTime,boolean isIpGrp) {

        // Whole seconds in the span; a span under one second gives 0, and the double divisions
        // below then yield Infinity or NaN.
        long timeInSec = (eTime - sTime) / 1000;

        String iID = "";
        Map<String, Integer> utilMap = new HashMap<String, Integer>();
        Map<String, Double> traffMap = new HashMap<String, Double>();
        Hashtable srcTraff = (Hashtable) dbTraff.get("IN");
        Hashtable dstTraff = (Hashtable) dbTraff.get("OUT");
        Hashtable inTotHash = new Hashtable();
        Hashtable outTotHash = new Hashtable();
        TimeValue timeValue1, timeValue2;
        // Maps keyed by Integer interface ID, each holding an array of octet counts; every element
        // of an interface's array is added to its total below.
        TreeMap memInDat = (TreeMap) memHash.get("INDAT");
        TreeMap memOutDat = (TreeMap) memHash.get("OUTDAT");

        long[] inMemArr = null;
        long[] outMemArr = null;

        Timestamp tNow = new Timestamp(System.currentTimeMillis());
        Timestamp tAcSt = new Timestamp(sTime);
        Timestamp tInMin = null;
        Timestamp tInMax = null;
        Timestamp tOutMin = null;
        Timestamp tOutMax = null;

        double initDiff = 0;

        double inTraffByte = 0.0;
        double outTraffByte = 0.0;

        long speed = 1000000;
        double inVal = 0.0;
        double outVal = 0.0;

        double memInVal = 0.0;
        double memOutVal = 0.0;
        long diffInMinutes = 0;
        long diffOutMinutes = 0;

        String inTraff = "0.00 bps";
        String outTraff = "0.00 bps";
        long divValue = 0;

        double totalspeed=0.0;
        int totalutil=0;

        // Whole minutes from sTime to now, used to scale database totals that start before sTime.
        divValue = (tNow.getTime() - tAcSt.getTime()) / (1000 * 60);

        Enumeration enu = null;

        if (isIpGrp) {
            enu = ipgroupHash.keys();
        } else {
            enu = interfaceHash.keys();
        }

        while (enu.hasMoreElements()) {
            iID = (String) enu.nextElement();
            inTraff = "0.00 bps";
            outTraff = "0.00 bps";
            timeValue1 = (TimeValue) srcTraff.get(iID);
            timeValue2 = (TimeValue) dstTraff.get(iID);
            speed = 1000000;
            if (isIpGrp) {
                IPGroupBean group = (IPGroupBean) ipgroupHash.get(iID);
                speed = group.getSpeed();
            } else {
                InterfaceBean iBean = (InterfaceBean) interfaceHash.get(iID);
                speed = iBean.getSpeed();
            }
            // The string ID is converted to an Integer for the memory lookup, so every key in
            // interfaceHash and ipgroupHash must parse as an int.
            inMemArr = (long[]) memInDat.get(new Integer(iID));
            outMemArr = (long[]) memOutDat.get(new Integer(iID));
            inTraffByte =0.0; outTraffByte=0.0; memInVal = 0.0; memOutVal = 0.0;totalspeed=0.0;totalutil=0;
            int utilizeIN = 0;
            int utilizeOUT = 0;

            if (inMemArr != null) {
                for (int i = 0; i < inMemArr.length; i++) {
                    memInVal = memInVal + inMemArr[i];
                }
            }
            if (outMemArr != null) {
                for (int i = 0; i < outMemArr.length; i++) {
                    memOutVal = memOutVal + outMemArr[i];
                }
            }
            /* Traffic In - Calculation starts */
            if ((srcTraff != null) && srcTraff.containsKey(iID)) {
                tInMin = timeValue1.getMinCollTime();
                tInMax = timeValue1.getmaxCollTime();

                diffInMinutes = (tNow.getTime() - tInMin.getTime()) / (1000 * 60);
                if (tInMin.compareTo(tAcSt) < 0) {
                    // data reaches back before the requested start: scale it down to the requested span
                    initDiff = (double) (tNow.getTime() - tInMin.getTime()) / (double) (1000 * 60);
                    // Example: now is 12:00 and sTime is 11:00, so divValue is 60; the earliest
                    // row is 10:50, so initDiff is 70. A total of 7,000,000 bits becomes 7,000,000
                    // × 60 / 70 = 6,000,000 bits, which over 3600 s is about 1,667 bps.
                    inVal = (timeValue1.getValue() + (memInVal * 8)) * ((double) divValue / initDiff);
                    inTraffByte = inVal / timeInSec;
                    inTotHash.put(iID, new Double(inVal));
                } else {
                    inVal = (timeValue1.getValue() + (memInVal * 8));
                    inTotHash.put(iID, new Double(inVal));
                    inTraffByte = inVal / timeInSec;
                }
            } else {
                // With no database row, the rate comes from memory counts alone, converted from
                // octets to bits.
                inTraffByte = ((memInVal * 8) / timeInSec);
                inTotHash.put(iID, new Double(memInVal * 8));
            }
            /* Traffic In - Calculation ends */

            /* Traffic Out - Calculation starts */
            if ((dstTraff != null) && dstTraff.containsKey(iID)) {
                tOutMin = timeValue2.getMinCollTime();
                diffOutMinutes = (tNow.getTime() - tOutMin.getTime()) / (1000 * 60);
                if (tOutMin.compareTo(tAcSt) < 0) {
                    initDiff = (double) (tNow.getTime() - tOutMin.getTime()) / (double) (1000 * 60);
                    outVal = (timeValue2.getValue() + (memOutVal * 8)) * ((double) divValue / initDiff);
                    outTraffByte = outVal / (timeInSec);
                    outTotHash.put(iID, new Double(outVal));
                } else {
                    outVal = (timeValue2.getValue() + (memOutVal * 8));
                    outTraffByte = outVal / timeInSec;
                    outTotHash.put(iID, new Double(outVal));
                }
            } else {
                outTraffByte = ((memOutVal * 8) / timeInSec);
                outTotHash.put(iID, new Double(memOutVal * 8));
            }
            // The sum of the in and out rates is the key for the traffic ranking.
            totalspeed=(inTraffByte + outTraffByte);
            traffMap.put(iID, totalspeed);

            // Rounded percentage of speed; for example 250,000 bps on a speed of 1,000,000 gives
            // 25.
            utilizeIN = (int) Math.round((inTraffByte * 100.0) / speed);
            // For interfaces only, a separate outbound speed from NetFlowUtil.ifOutSpeedHash
            // replaces speed for the out percentage when one is present; IP groups use a single
            // speed for both directions.
            if(!isIpGrp && NetFlowUtil.ifOutSpeedHash.containsKey(new Integer(iID))){
                speed = ((Long)NetFlowUtil.ifOutSpeedHash.get(new Integer(iID))).longValue();
            }
            utilizeOUT = (int) Math.round((outTraffByte * 100.0) / speed);
            totalutil=utilizeIN + utilizeOUT;
            utilMap.put(iID, totalutil);

        }//end while
        nfLogger.finer("The utilization map is "+utilMap);
        nfLogger.finer("The traffMap map is "+traffMap);
        Vector ifTraff = new Vector();
        Vector ifUtil = new Vector();
        // sortEntries sorts ascending, so walking from the last entry yields largest first; the
        // loop stops after totValues entries or when entries run out, and an empty map gives empty
        // vectors.
        Map.Entry[] entries = sortEntries(traffMap);
        int topCount = 0;
        for (int i = entries.length - 1; i >= 0; i--) {
            iID = (String) entries[i].getKey();
            ifTraff.add(iID);

            topCount++;
            if (topCount == totValues) {
                break;
            }
        }
        entries = sortEntries(utilMap);
        topCount = 0;
        for (int i = entries.length - 1; i >= 0; i--) {
            iID = (String) entries[i].getKey();
            ifUtil.add(iID);

            topCount++;
            if (topCount == totValues) {
                break;
            }
        }
            if(isIpGrp){
                result.put("ipgrpINHash", inTotHash);
                result.put("ipgrpOUTHash", outTotHash);
                result.put("ipgrptraff", ifTraff);
                result.put("ipgrputil", ifUtil);
            }else{
                result.put("interfaceINHash", inTotHash);
                result.put("interfaceOUTHash", outTotHash);
                result.put("interfacetraff", ifTraff);
                result.put("interfaceutil", ifUtil);
            }
    }

    /**
     * For each router in "pievector", adds up the in-memory per-minute octets of all its
     * interfaces into one series and records the series and its peak minute in the router's
     * RouterNetwork. Series already built by deviceTrafficfromDB are reused from devTraff. It then
     * sets each router's percent share of "nwtotal", draws the pie and time charts, and stores the
     * chart name, the series table and a "dataPoints" label in result.
     */
    public void deviceTrafficfromMem(Hashtable result, HttpSession session, PrintWriter pw, Hashtable devTraff, Hashtable memHash1, long sTime, long eTime, int[][] cols, boolean isStacked, int height, int width) {
        long timeInSec = (eTime - sTime) / 1000;
        Hashtable memHash = (Hashtable) memHash1.get("DEVHASH");

        String rID = "";
        String rDisp = "";
        String rIP = "";
        RouterInterfaceBean rib = null;
        RouterBean rb = null;
        Vector rIDVect = (Vector) result.get("pievector");
        RouterNetwork rNetwork = null;
        long max_time=0l;
        double max=0.0;
        long timediff=eTime - sTime;
        String tablePeriod = "";

        // If there is no top list or no "DEVHASH" entry, nothing is drawn and none of the chart
        // keys are added to result.
        if ((rIDVect != null) && (memHash != null)) {
            int size = rIDVect.size();
            double divValue=0.0;
            for (int j = 0; j < size; j++) {
                rID = (String) rIDVect.get(j);

                rib = (RouterInterfaceBean) routerHash.get(rID);
                rb = rib.getRouterBean();
                rDisp = rb.getRouterDisp();
                rIP = rb.getRouterIP();

                Vector ifVec = rib.getInterfaceVector();
                InterfaceBean iBean = null;
                Hashtable time_Octets=new Hashtable();
                max=0.0;
                max_time = 0l;
                rNetwork=null;
                // Gets or creates the router's RouterNetwork; after this, the repeated lookup
                // inside the loop below always finds it.
                if (devTraff.containsKey(rID)) {
                    rNetwork = (RouterNetwork) devTraff.get(rID);
                } else {
                    rNetwork = new RouterNetwork(rID, rDisp, rIP);
                    devTraff.put(rID, rNetwork);
                }
                for (int i = 0; i < ifVec.size(); i++) {
                    if (devTraff.containsKey(rID)) {
                        rNetwork = (RouterNetwork) devTraff.get(rID);
                    } else {
                        rNetwork = new RouterNetwork(rID, rDisp, rIP);
                        devTraff.put(rID, rNetwork);
                    }
                    iBean = (InterfaceBean) ifVec.get(i);
                    Integer ifID = new Integer(iBean.getInterfaceID());
                    // in-memory data only covers the last 20 minutes
                    if (memHash.containsKey(ifID)&&(System.currentTimeMillis()-eTime < 1000*60*20)) {
                        // Each entry maps a Long minute timestamp to a Vector whose first element
                        // is that interface's octet count for the minute.
                        Hashtable hash = (Hashtable) memHash.get(ifID);
                        Enumeration enu = hash.keys();
                        while (enu.hasMoreElements()) {
                            Long time1 = (Long) enu.nextElement();
                            Vector vect2 = (Vector) hash.get(time1);
                            double prv_octets=0.0;
                            double cur_octets = ((Double) vect2.get(0)).doubleValue();
                            ((Double) vect2.get(1)).doubleValue();
                            // Counts for the same minute from different interfaces are added
                            // together; while the counts are non-negative, the largest running sum
                            // seen equals the largest final per-minute total, so max and max_time
                            // mark the router's peak minute.
                            if(time_Octets.containsKey(time1)){
                                prv_octets = ((Double) time_Octets.get(time1)).doubleValue();
                            }
                            double total_octets=prv_octets+cur_octets;
                            if(max < total_octets){
                                max = total_octets;
                                max_time = time1.longValue();
                            }
                            time_Octets.put(time1, new Double(total_octets));
                        }
                    }
                }
                // Interfaces of any state are counted here, since ifVec comes straight from the
                // router bean without the state filter used for interfaceHash.
                rNetwork.addCtimeRecforMem(time_Octets,max,max_time);
                double dev_octets = ((Double) result.get(rID)).doubleValue();
                // Ends holding the last router's total, and that value is what networkDisChart
                // receives.
                divValue = dev_octets;
                double networkTot = ((Double) result.get("nwtotal")).doubleValue();
                // Share of the whole-network inbound total, for example 30 of 120 gives 25; a zero
                // network total gives NaN, which Math.round turns into 0.
                int percentage = (int) Math.round((dev_octets / networkTot) * 100.0);
                rNetwork.setPercentage(percentage);

            }
            ReportDetailsBean rdetailsB = new ReportDetailsBean();
            rdetailsB.pieNetworkChart(result, session, pw, rIDVect, devTraff, cols);
            String XYGraphName = rdetailsB.networkDisChart(rIDVect, devTraff, session, divValue, sTime, eTime, cols, isStacked, true, height, width, null);
            result.put("XYGraphName", XYGraphName);
            result.put("deviceTraff", devTraff);
             // The "dataPoints" label follows the span: up to 26 h "1Min", up to 1488 h "Hourly",
             // up to 2208 h "24Hour", else "Weekly"; these bands differ from the tiers used to
             // choose tables.
             if (timediff <= (1000 * 60 * 60 * 24)) {
                tablePeriod = "1Min";
            }else if (timediff <= (1000 * 60 * 60 * 26)) {
                tablePeriod = "1Min";
             } else if (timediff <= (1000L * 60L * 60L * 1488L)) {
                tablePeriod = "Hourly";
            } else if (timediff <= (1000L * 60L * 60L * 2208L)) {
                tablePeriod = "24Hour";
            } else {
                tablePeriod = "Weekly";
            }
            result.put("dataPoints", tablePeriod);
        }
    }

    /**
     * Fills routerHash, interfaceHash and ipgroupHash, and also puts those same table objects into
     * result, so later additions to the tables show through result. A non-empty routerIP (empty
     * compared ignoring case) loads only that device through getDeviceList; otherwise
     * getRouterList(-1, false, true) loads the full list. This must run before any ranking or
     * chart method.
     */
    public void getAccessLevelIdAndSpeed(Hashtable result, String routerIP) {
        new Hashtable();
        Vector resVect = new Vector();
    if(routerIP != null && !routerIP.equalsIgnoreCase("")){
        resVect = getDoBean().getDeviceList(routerIP);
    }else{
        resVect = getDoBean().getRouterList(-1, false, true);
    }
        for (int rr = 0; rr < resVect.size(); rr++) {

            RouterInterfaceBean rib = (RouterInterfaceBean) resVect.get(rr);
            RouterBean rb = rib.getRouterBean();
            // IDs are stored as decimal strings, so every later lookup in these tables must use
            // String keys; an Integer key would find nothing.
            String rID = (new Integer(rb.getRouterID())).toString();
            Vector wholeVector = rib.getInterfaceVector();
            rb.getRouterDisp();
            rb.getRouterIP();
            routerHash.put(rID, rib);
            InterfaceBean iBean = null;
            for (int k = 0; k < wholeVector.size(); k++) {
                iBean = (InterfaceBean) wholeVector.get(k);
                String iID = (new Integer(iBean.getInterfaceID())).toString();
                iBean.getSpeed();
                int iState = iBean.getInterfaceState();

                // Only interfaces in state 0 are ranked or charted, while routerHash still gets
                // the router whatever its interfaces' states.
                if (iState == 0) {
                    interfaceHash.put(iID, iBean);
                }
            }
        }
        Vector listip = getDoBean().getIPGroupNames();
        for(int r=0;r<listip.size();r++){
		IPGroupBean group=(IPGroupBean)listip.get(r);
		int grIDTree=group.getID();
                group.getSpeed();
                ipgroupHash.put(String.valueOf(grIDTree), group);
	}
        result.put("routerHash", routerHash);
        result.put("interfaceHash", interfaceHash);
        result.put("ipgroupHash", ipgroupHash);

    }

    // Sorts the map entries by value, ascending
    public static Map.Entry[] sortEntries(Map map) {
        // Copies the entries into a new array sorted by value in ascending order, leaving the map
        // itself unchanged. Values must be mutually Comparable: a mix such as Integer and Double
        // throws ClassCastException, and a null value throws NullPointerException. An empty map
        // gives an empty array.
        Set set = map.entrySet();
        Map.Entry[] entries =
                (Map.Entry[]) set.toArray(new Map.Entry[set.size()
                ]);
        Arrays.sort(entries, new Comparator() {

            public int compare(Object lhs, Object rhs) {
                Map.Entry le = (Map.Entry) lhs;
                Map.Entry re = (Map.Entry) rhs;

                return ((Comparable) le.getValue()).compareTo((Comparable) re.getValue());
            }
        });

        return entries;
    }

    /**
     * Sums each router's inbound interface totals from "interfaceINHash", counting interfaces
     * whose state in NetFlowUtil is 0, then ranks routers by that sum. The top totValues IDs go to
     * "pievector", and each of those routers' totals is stored in result under its own ID.
     * "nwtotal" sums all routers, not just the top ones, and "routerInterface" maps each router to
     * the string IDs of all its interfaces. getTopInterfaces must have run first.
     */
    public void getTopDevices(Hashtable result, long sTime, long eTime) {
        Map<String, Double> routerM = new HashMap<String, Double>();
        Hashtable inTotHash = (Hashtable) result.get("interfaceINHash");
        Hashtable routerInterface = new Hashtable();
        long timeInSec = (eTime - sTime) / 1000;

        String rID = "";
        Integer intID = null;
        InterfaceBean iBean = null;
        RouterInterfaceBean rib = null;
        Vector ifVec = null;
        ArrayList ifIDArr = null;

        Iterator itr = routerHash.keySet().iterator();
        double networkTot = 0.0;
        double inBussBit = 0.0;
        double outBussBit = 0.0;
        double tempIn = 0.0;
        double tempOut = 0.0;
        while (itr.hasNext()) {
            rID = (String) itr.next();
            inBussBit = 0.0;
            outBussBit = 0.0;
            tempIn = 0.0;
            tempOut = 0.0;
            rib = (RouterInterfaceBean) routerHash.get(rID);
            ifVec = rib.getInterfaceVector();
            // Every interface ID is listed here whatever its state, because deviceTrafficfromFile
            // reads file data for the whole list.
            ifIDArr = new ArrayList();
            for (int j = 0; j < ifVec.size(); j++) {
                iBean = (InterfaceBean) ifVec.get(j);
                 intID = new Integer(iBean.getInterfaceID());
                 ifIDArr.add(String.valueOf(intID));

                if(NetFlowUtil.getInstance().getInterfaceState(intID)==0){
                    if (inTotHash.get(String.valueOf(intID)) != null) {
                        tempIn = ((Double) inTotHash.get(intID.toString())).doubleValue();
                    }
                    inBussBit = inBussBit + tempIn;
                }
            }
            // The network total covers every router, so later percentages are shares of the whole
            // network rather than of the top list.
            networkTot = networkTot + inBussBit;
            routerM.put(rID, new Double(inBussBit));
            routerInterface.put(rID, ifIDArr);




        }
            Map.Entry[] entries = sortEntries(routerM);
            int topCount = 0;
            Vector pieVec = new Vector();
            for (int i = entries.length - 1; i >= 0; i--) {
                 rID = (String) entries[i].getKey();
                 Double devTot= (Double) entries[i].getValue();
                 pieVec.add(rID);
                 // Router IDs are numeric strings, so these per-router entries sit in result next
                 // to fixed keys such as "nwtotal" without colliding.
                 result.put(rID, devTot);
                topCount++;
                if (topCount == totValues) {
                    break;
                }
            }
            result.put("pievector", pieVec);
            result.put("nwtotal", new Double(networkTot));
            result.put("routerInterface", routerInterface);
    }

    /**
     * For each top router, reads one-minute file data for all its interfaces, merged with
     * in-memory INDAT/OUTDAT counts from FlowDumper, and records the inbound bits per minute in a
     * fresh RouterNetwork. It then draws the pie and time charts and labels the data "1Min". Needs
     * "pievector", "routerInterface" and the per-router totals from getTopDevices, and timeZone is
     * passed on to readFileData.
     */
    public void deviceTrafficfromFile(Hashtable result, HttpSession session, PrintWriter pw, Hashtable memHash, long sTime, long eTime, int[][] cols, boolean isStacked, int height, int width, String timeZone) {
        Hashtable devDBhash = new Hashtable();
        Vector rIDVect = (Vector) result.get("pievector");
        int size = rIDVect.size();
        Hashtable routInt = (Hashtable) result.get("routerInterface");
        String topRid = "";
        RouterInterfaceBean rib = null;
        RouterBean rb = null;
        String rDisp = "";
        String rIP = "";
        RouterNetwork rNetwork = null;
        double divValue = 0.0;
        for (int i = 0; i < size; i++) {
             topRid = (String) rIDVect.get(i);
             ArrayList ifIDArr = (ArrayList) routInt.get(topRid);
            rib = (RouterInterfaceBean) routerHash.get(topRid);
            rb = rib.getRouterBean();
            rDisp = rb.getRouterDisp();
            rIP = rb.getRouterIP();
                if (devDBhash.containsKey(topRid)) {
                    rNetwork = (RouterNetwork) devDBhash.get(topRid);
                } else {
                    rNetwork = new RouterNetwork(topRid, rDisp, rIP);
                    devDBhash.put(topRid, rNetwork);
                }
                 FlowDumper.getInstance();
            Hashtable memHash1 = FlowDumper.getLinkTopsData(ifIDArr, "volume");
            TreeMap dInHash =null;
            TreeMap dOutHash =null;
            // When FlowDumper returns no data, the in and out maps stay null and readFileData gets
            // nulls for both.
            if(memHash1 != null){
                dInHash = (TreeMap) memHash1.get("INDAT");
                dOutHash = (TreeMap) memHash1.get("OUTDAT");
            }
            Hashtable oneMinDatHash = null;
            LinkedHashMap linkINHash = null;
            Iterator iterIN = null;
            try {
                TimeTableXYDataset dataset = new TimeTableXYDataset();
                oneMinDatHash = getQuery().readFileData(dataset, ifIDArr, sTime, eTime, dInHash, dOutHash, false, "volume",0,0,1,false,timeZone);
                linkINHash = (LinkedHashMap) oneMinDatHash.get("Indata");
                // The router's percentage is set only when file data exists for it; otherwise its
                // RouterNetwork stays empty.
                if ((linkINHash != null) && (linkINHash.size() != 0)) {
                iterIN = linkINHash.keySet().iterator();
                    double octets = 0.0;
                    double max_octets = 0.0;
                    while (iterIN.hasNext()) {
                        Timestamp colTime = (Timestamp) iterIN.next();
                        // File data carries a single value per minute, converted here from octets
                        // to bits and also used as the peak.
                        octets = ((Double) linkINHash.get(colTime)).doubleValue() * 8;
                        max_octets = octets;
                        rNetwork.addCtimeRec(colTime,octets,max_octets);
                    }
                double dev_octets = ((Double) result.get(topRid)).doubleValue();
                divValue = dev_octets;
                double networkTot = ((Double) result.get("nwtotal")).doubleValue();
                int percentage = (int) Math.round((dev_octets / networkTot) * 100.0);
                rNetwork.setPercentage(percentage);
                }
            } catch (Exception e) {
                // Any failure reading file data abandons every series built so far and charts the
                // whole request from the database instead; the return stops the loop and skips the
                // chart code below.
                deviceTrafficfromDB(result, session, pw, memHash, sTime, eTime, cols, isStacked, height, width);
                return;
            }
        }
        ReportDetailsBean rdetailsB = new ReportDetailsBean();
        rdetailsB.pieNetworkChart(result, session, pw, rIDVect, devDBhash, cols);
        String XYGraphName = rdetailsB.networkDisChart(rIDVect, devDBhash, session, divValue, sTime, eTime, cols, isStacked, false, height, width, null);
        result.put("deviceTraff", devDBhash);
        result.put("XYGraphName", XYGraphName);
        result.put("dataPoints", "1Min");

    }

    /**
     * For every configured business view, adds up the in and out totals of its member interfaces
     * from the interface totals in result, and turns each into a utilization percentage. It then
     * ranks the top totValues views by combined utilization ("bUtil") and by combined traffic
     * ("bTrafficMap"). Per-view totals and percentages go under the "buss..." keys, and
     * getTopInterfaces must have run first.
     */
    public void getTopInterfaceGroup(Hashtable result, long sTime, long eTime) {
        Map<Integer, Double> bussTrafficINMap = new HashMap<Integer, Double>();
        Map<Integer, Integer> bussUtilINMap = new HashMap<Integer, Integer>();
        Map<Integer, Double> bussTrafficOUTMap = new HashMap<Integer, Double>();
        Map<Integer, Integer> bussUtilOUTMap = new HashMap<Integer, Integer>();
        Map bussUtil = new HashMap();
        Map bussTrafficMap = new HashMap();
        Hashtable inTotHash = (Hashtable) result.get("interfaceINHash");
        Hashtable outTotHash = (Hashtable) result.get("interfaceOUTHash");
        long timeInSec = (eTime - sTime) / 1000;

        Integer bussID = null;
        BusinessView bv = null;
        Vector ifVec = null;
        ArrayList ifIDArr = null;
        String intID = "";

        HashMap bvHash = BusinessViewConfig.getInstance().getBusinessViewList(-1);
        Iterator itr = bvHash.keySet().iterator();
        double inBussBit = 0.0;
        double outBussBit = 0.0;
        double tempIn = 0.0;
        double tempOut = 0.0;
        long bvSpeed = 0l;
        int utilizeBussIN = 0;
        int utilizeBussOUT = 0;

        while (itr.hasNext()) {
            bussID = (Integer) itr.next();
            inBussBit = 0.0;
            outBussBit = 0.0;
            tempIn = 0.0;
            tempOut = 0.0;
            utilizeBussIN = 0;
            utilizeBussOUT = 0;
            bv = (BusinessView) bvHash.get(new Integer(bussID));
            bvSpeed = bv.getSpeed();
            ifVec = bv.getInterColl();
            ifIDArr = new ArrayList();
            for (int j = 0; j < ifVec.size(); j++) {
                // Member interfaces are held as Integers and converted to strings to match the
                // String keys of the interface totals; a member with no total adds 0.
                intID = ((Integer)ifVec.get(j)).toString();
                ifIDArr.add(intID);
                tempIn = 0.0;
                tempOut = 0.0;
                if (inTotHash.get(String.valueOf(intID)) != null) {
                    tempIn = ((Double) inTotHash.get(intID.toString())).doubleValue();
                }
                inBussBit = inBussBit + tempIn;
                if (outTotHash.get(String.valueOf(intID)) != null) {
                    tempOut = ((Double) outTotHash.get(intID.toString())).doubleValue();
                }
                outBussBit = outBussBit + tempOut;
            }
            // Percentage of what the view's speed could carry over the span: bits × 100 / (seconds
            // × speed). For example 1,800,000,000 bits over 3600 s at speed 1,000,000 gives
            // 180,000,000,000 / 3,600,000,000 = 50.
            utilizeBussIN = (int) Math.round((inBussBit * 100.0) / ((double) (timeInSec * bvSpeed)));
            utilizeBussOUT = (int) Math.round((outBussBit * 100.0) / ((double) (timeInSec * bvSpeed)));

            bussTrafficINMap.put(new Integer(bussID), new Double(inBussBit));
            bussTrafficOUTMap.put(new Integer(bussID), new Double(outBussBit));
            bussUtilINMap.put(new Integer(bussID), utilizeBussIN);
            bussUtilOUTMap.put(new Integer(bussID), utilizeBussOUT);
            // These maps are keyed by the view's Integer ID with Integer and Double values, so
            // sortEntries can compare the values.
            bussUtil.put(bussID, utilizeBussIN + utilizeBussOUT);
            bussTrafficMap.put(bussID, inBussBit + outBussBit);
        }
        Vector bUtil = new Vector();
        Vector bTrafficMap = new Vector();
        Map.Entry[] entries = sortEntries(bussUtil);
        int topCount = 0;
        for (int i = entries.length - 1; i >= 0; i--) {
            bussID = (Integer) entries[i].getKey();
            bUtil.add(bussID);

            topCount++;
            if (topCount == totValues) {
                break;
            }
        }

        topCount = 0;
        entries = sortEntries(bussTrafficMap);
        for (int i = entries.length - 1; i >= 0; i--) {
            bussID = (Integer) entries[i].getKey();
            bTrafficMap.add(bussID);

            topCount++;
            if (topCount == totValues) {
                break;
            }
        }
        result.put("bussTrafficINMap", bussTrafficINMap);
        result.put("bussTrafficOUTMap", bussTrafficOUTMap);
        result.put("bussUtilINMap", bussUtilINMap);
        result.put("bussUtilOUTMap", bussUtilOUTMap);
        result.put("bTrafficMap", bTrafficMap);
        result.put("bUtil", bUtil);
    }

    /**
     * Draws one PNG with inbound traffic on the upper panel and outbound traffic on the lower
     * panel for the interfaces in topNDetails' "interfacetraff" vector, sharing one time axis. The
     * image is saved through ServletUtilities under the session, and its file name is returned, or
     * null if anything fails. getChart reads interface names from this instance's interfaceHash,
     * so it must be called on the instance that produced topNDetails.
     */
    public String getInterfaceTraff(HttpSession session, long sTime, long eTime, Hashtable topNDetails, int width, int height) {

        String filePNGName = null;

        XYPlot plot1 = null;
        XYPlot plot2 = null;
        Vector intfList = (Vector) topNDetails.get("interfacetraff");
        Hashtable interfaceINHash = (Hashtable) topNDetails.get("interfaceINHash");
        Hashtable interfaceOUTHash = (Hashtable) topNDetails.get("interfaceOUTHash");
        double inMin = 0.0,
                outMin = 0.0;

        try {

            String str = "";

            int size = intfList.size();
            // Builds the comma-separated ID list for the SQL IN clause; the last, lowest-ranked
            // interface's in and out totals choose the units (bps, Kbps or Mbps) of each panel.
            for (int i = 0; i < size; i++) {
                str = str + ((String) intfList.get(i));
                if (i + 1 < size) {
                    str = str + ",";
                } else {
                    inMin = ((Double) interfaceINHash.get((String) intfList.get(i))).doubleValue();
                    outMin = ((Double) interfaceOUTHash.get((String) intfList.get(i))).doubleValue();
                }
            }
            long timediff = eTime - sTime;
            String tName[] = new String[]{
                "SrcIf", "DstIf"
            };
            String colName[] = new String[]{
                "SRC_IF", "DST_IF"
            };
            String tablePeriod = "";
            String inOut[] = new String[]{
                "TrafficIN", "TrafficOUT"
            };
            LinkedHashMap tableNames = null;

            // Same span tiers as deviceTrafficfromDB: up to 26 h uses 10Min, up to 1488 h Hourly,
            // up to 2208 h 24Hour, else Weekly.
            if (timediff <= (1000 * 60 * 60 * 6)) {
                tablePeriod = "10Min";
            } else if (timediff <= (1000 * 60 * 60 * 26)) {
                tablePeriod = "10Min";
            } else if (timediff <= (1000 * 60 * 60 * 192)) {
                tablePeriod = "Hourly";
            } else if (timediff <= (1000L * 60L * 60L * 1488L)) {
                tablePeriod = "Hourly";
            } else if (timediff <= (1000L * 60L * 60L * 2208L)) {
                tablePeriod = "24Hour";
            } else {
                tablePeriod = "Weekly";
            }

            for (int i = 0; i < inOut.length; i++) {
                tableNames = getQuery().getLookUpTable(tName[i] + tablePeriod, sTime, eTime);
                Iterator anyIter = tableNames.keySet().iterator();
                String tabName = "";
                while (anyIter.hasNext()) {
                    tabName = (String) anyIter.next();
                }
                // short ranges ending more than 30 hours ago are read from the hourly tables
                if (timediff <= (1000 * 60 * 60 * 26) && System.currentTimeMillis() - eTime >= (1000 * 60 * 60 * 30)) {
                    // tablePeriod is overwritten, so the second pass (DstIf) also starts from the
                    // Hourly table.
                    tablePeriod = "Hourly";
                    tableNames = getQuery().getLookUpTable(tName[i] + tablePeriod, sTime, eTime);
                    Iterator anyIter1 = tableNames.keySet().iterator();
                    while (anyIter1.hasNext()) {
                        tabName = (String) anyIter1.next();
                    }
                }
                // The direction is chosen by whether the resolved table name contains "src",
                // ignoring case; the memory keys "INDAT" and "OUTDAT" pick the matching in-memory
                // series in getChart.
                String tName1 = tabName.toLowerCase();
                String query = "";
                if (!tName1.equals("")) {
                    if (tName1.indexOf("src") != -1) {
                        query = "select SRC_IF,COLLECTION_TIME,SUM(OCTETS*8) from " + tabName + " where SRC_IF in (" + str + ") and COLLECTION_TIME between '" + getUtil().getTimeStamp(sTime) + "' and '" + getUtil().getTimeStamp(eTime) + "' group by SRC_IF,COLLECTION_TIME";
                        plot1 = getChart(session, intfList, query, inMin, sTime, eTime, width, height, "INDAT");
                    } else {
                        query = "select DST_IF,COLLECTION_TIME,SUM(OCTETS*8) from " + tabName + " where DST_IF in (" + str + ") and COLLECTION_TIME between '" + getUtil().getTimeStamp(sTime) + "' and '" + getUtil().getTimeStamp(eTime) + "' group by DST_IF,COLLECTION_TIME";
                        plot2 = getChart(session, intfList, query, outMin, sTime, eTime, width, height, "OUTDAT");
                    }
                }
            }

            // A direction with no table or no plot becomes an empty XYPlot, so the combined chart
            // always has two panels.
            if (plot1 != null) {
                plot1.setRangeAxisLocation(AxisLocation.BOTTOM_OR_LEFT);
            } else {
                plot1 = new XYPlot();
            }
            if (plot2 != null) {
                plot2.setRangeAxisLocation(AxisLocation.TOP_OR_LEFT);
            } else {
                plot2 = new XYPlot();
            }

            // Both panels share this date axis with equal weight and a 10-unit gap; its range is
            // fixed to the requested span even where data is missing.
            CombinedDomainXYPlot plot = new CombinedDomainXYPlot(new DateAxis("Time"));
            plot.setGap(10.0);

            plot.add(plot1, 1);
            plot.add(plot2, 1);
            plot.setOrientation(PlotOrientation.VERTICAL);

            DateAxis dateAxis = (DateAxis) plot.getDomainAxis();

            dateAxis.setRange(new Date(sTime), new Date(eTime));
                      
            // Label format depends on the span length and is shown in the session's
            // "userTimeZone", or the JVM default zone when there is none.
            SimpleDateFormat sdformat = TimeZoneUtil.getAppropriateDateFormat((eTime - sTime));
            String tZ = null;
            if (session != null) {
                tZ = (String) session.getAttribute("userTimeZone");
            }
            sdformat.setTimeZone((tZ != null) ? TimeZone.getTimeZone(tZ) : TimeZone.getDefault());
            dateAxis.setDateFormatOverride(sdformat);

            JFreeChart chart = new JFreeChart("", JFreeChart.DEFAULT_TITLE_FONT, plot, true);

            chart.setBackgroundPaint(new Color(255, 255, 255));

            StandardLegend legend = (StandardLegend) chart.getLegend();

            try {

                filePNGName = ServletUtilities.saveChartAsPNG(chart, width, height, null, session);

            } catch (Exception ee) {
                nfLogger.severe("Error in generateGraphTimeSeries Method :   " + ee.getMessage());
                ee.printStackTrace();
            }
        } catch (Exception ee) {
            ee.printStackTrace();
        }

        return filePNGName;

    }

    /**
     * Builds one panel: database rows per interface and bucket are scaled to the chosen unit and
     * divided by the bucket length; each interface's in-memory per-minute counts under the key val
     * are then added, divided by 600 in the same unit. Series are named by shortened interface
     * display names. Any exception leaves the method returning null.
     */
    private XYPlot getChart(HttpSession session, Vector intfList, String query, double minVal, long sTime, long eTime, int width, int height, String val) {
        ResultSet rs = null;
        Connection conn = null;
        Statement stmt = null;
        String filePNGName = null;
        TimeTableXYDataset series = new TimeTableXYDataset();
        new ReportDetailsBean();
        String LocaleValue1 = NetFlowUtil.Localevalue;
        Locale L = new Locale(LocaleValue1);
        // Axis labels come from resources/ApplicationResources in the locale named by
        // NetFlowUtil.Localevalue.
        ResourceBundle bundle = ResourceBundle.getBundle("resources/ApplicationResources", L);

        XYPlot subplot1 = null;
        int size = intfList.size();
        long timediff = eTime - sTime;
        int cols[][] = {{252, 180, 36}, {68, 124, 28}, {180, 228, 100}, {220, 244, 188}, {252, 252, 56},
        {175, 233, 255}, {128, 205, 234}, {63, 178, 220}, {244, 204, 132}, {220, 124, 68},
        {164, 60, 60}};
        try {

            // Seconds per database bucket: 600 for spans up to 26 h that end less than 30 h ago;
            // otherwise GenerateQuery.getDivideValue for the Hourly or 24Hour tier, multiplied by
            // 8.
            long divValue = 600;
            if (timediff <= (1000L * 60L * 60L * 26L) && System.currentTimeMillis() - eTime < (1000L * 60L * 60L * 30L)) {
                divValue = 600;
            } else if (timediff <= (1000L * 60L * 60L *1488L)) {
                divValue = GenerateQuery.getInstance().getDivideValue("speed", "Hourly", 0) * 8;
            } else if (timediff <= (1000L * 60L * 60L * 2208L)) {
                divValue = GenerateQuery.getInstance().getDivideValue("speed", "24Hour", 0) * 8;
            } else {
                divValue = GenerateQuery.getInstance().getDivideValue("speed", "24Hour", 0) * 8;
            }


            // Example: minVal 16,000,000 gives 2,000,000 after dividing by 8, so the divisor is
            // 1,000,000 and the axis reads Mbps. With 600 s buckets, div becomes 600,000,000, and
            // a row of 1,200,000,000,000 bits plots as 2000.
            long div = getDivisor(minVal / 8);
            long graphDiv = 1;
            // Cutting the last three characters turns "INDAT" into "IN" and "OUTDAT" into "OUT"
            // for the axis label.
            String yaxis = val.substring(0,val.length()-3)+"  "+bundle.getString("Trafficinbps");

            if (div >= 1000000) {
                yaxis = val.substring(0,val.length()-3)+"  "+bundle.getString("TrafficinMbps");
                  graphDiv = 1000000;
            } else if (div >= 1000) {
                yaxis = val.substring(0,val.length()-3)+"  "+bundle.getString("TrafficinKbps");
                graphDiv = 1000;
            }
            div = graphDiv * divValue;

            conn = getConnection();
            stmt = conn.createStatement();
            rs = stmt.executeQuery(query);
            while (rs.next()) {
                String ifID = rs.getString(1);
                // Each row's interface must be in interfaceHash; an ID missing from it throws, and
                // the catch then leaves the whole panel null.
                InterfaceBean iBean = (InterfaceBean) interfaceHash.get(ifID);
                String iName = iBean.getIntefaceDisp();
                String ifaceActualDisplay = iName;
                // Names longer than 18 characters become the first 15 plus "...". Because the
                // series key is this display text, two interfaces whose names share those first 15
                // characters are drawn as one series.
                if (ifaceActualDisplay.length() > 18) {
                    ifaceActualDisplay = ifaceActualDisplay.substring(0, 15) + "...";
                }
                Timestamp colTime = rs.getTimestamp(2);
                Date dat = new Date(colTime.getTime());
                Double octets = new Double(rs.getString(3));
                octets = new Double(octets.doubleValue() / div);
                synchronized (RegularTimePeriod.WORKING_CALENDAR) {
                    series.add(new Millisecond(dat), octets, ifaceActualDisplay);
                }
            }

            // In-memory data is divided by a fixed 600 whatever bucket length the database rows
            // used.
            divValue = 600;
            div = graphDiv * divValue;

            Hashtable memHash = null;
            TreeMap inHash = null;
            TreeMap dHash = null;
            for (int k = 0; k < size; k++) {

                 String ifID = (String) intfList.get(k);
                InterfaceBean iBean = (InterfaceBean) interfaceHash.get(ifID);
                String iName = iBean.getIntefaceDisp();
                String ifaceActualDisplay = iName;
                if (ifaceActualDisplay.length() > 18) {
                    ifaceActualDisplay = ifaceActualDisplay.substring(0, 15) + "...";
                }

                ArrayList ifIDArr = new ArrayList();
                ifIDArr.add(ifID);
                FlowDumper.getInstance();
                memHash = FlowDumper.getLinkTopsData(ifIDArr, "speed");
                if (memHash != null) {
                    inHash = new TreeMap();
                    dHash = (TreeMap) memHash.get(val);
                    if (dHash != null) {
                        Iterator itr = dHash.keySet().iterator();
                        while (itr.hasNext()) {
                            Long time = (Long) itr.next();
                            Timestamp dat = new Timestamp(time.longValue());
                            long[] inData = (long[]) dHash.get(time);
                            // one value per minute, starting at the key time
                            for (int m = 0; m < inData.length; m++) {
                                Double db = null;
                                double dub = (double) inData[m];
                                // Zero counts are skipped, so minutes without traffic leave no
                                // point rather than a zero.
                                if (dub != 0.0) {
                                    db = new Double(dub);
                                }
                                long t = time.longValue();
                                t = t + (60000 * m);
                                dat = new Timestamp(t);
                                // Arrays from different keys can cover the same minute; their
                                // counts are added. For example, a key of 10:00 with three
                                // elements fills 10:00, 10:01 and 10:02.
                                if (inHash != null && (inHash.get(dat) != null) && db != null) {
                                    db = new Double((((Double) inHash.get(dat)).doubleValue() + (db.doubleValue())));
                                }
                                if (db != null) {
                                    inHash.put(dat, db);
                                }
                            }
                        }
                        Iterator itr1 = inHash.keySet().iterator();
                        double octets = 0.0;
                        while (itr1.hasNext()) {
                            Date da = (Date) itr1.next();
                            octets = ((Double) inHash.get(da)).doubleValue();
                            synchronized (RegularTimePeriod.WORKING_CALENDAR) {
                                series.add(new Millisecond(da), octets / div, ifaceActualDisplay);
                            }
                        }
                    }
                }
            }
            XYItemRenderer renderer1 = new StandardXYItemRenderer();

            // Only the first ten of the eleven colours are assigned; series after the tenth use
            // the renderer's default paint.
            for (int i = 0; i < 10; i++) {
                renderer1.setSeriesPaint(i, new Color(cols[i][0], cols[i][1], cols[i][2]));
            }

            NumberAxis rangeAxis1 = new NumberAxis(yaxis);
            DateAxis xAxis = new DateAxis("Time");
            subplot1 = new XYPlot(series, xAxis, rangeAxis1, renderer1);

        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                if (rs != null) {
                    rs.close();
                }
                if (stmt != null) {
                    stmt.close();
                }
                if (conn != null) {
                    conn.close();
                }
            } catch (Exception eee) {
            }
        }

        return subplot1;
    }

    /**
     * Picks the unit for a value: 1,000,000 when it is at least one million, 1000 when it is at
     * least one thousand, else 1. For example 2500 gives 1000, which getChart turns into a Kbps
     * axis.
     */
    private long getDivisor(double lo) {
        long div = 1;
        if (lo >= 1000000) {
            div = 1000000;
        } else if (lo >= 1000) {
            div = 1000;
        } else if (lo >= 1000000000) {
            div = 1000000000;
        }
        return div;
    }
}
