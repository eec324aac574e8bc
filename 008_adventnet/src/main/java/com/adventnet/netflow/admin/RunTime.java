/*
 * Reads and writes the runtime administration settings that the admin screens edit, across the
 * relational store, the nfa.properties file and in-memory state in NetFlowUtil. These settings are
 * mail and SNMP servers, RADIUS, DNS name maps, proxy details, flow filters, map locations and
 * links, and the connection to the VW database engine. Most methods build one SQL string, run it
 * through the DBQueryUtil singleton or a raw RelationalAPI connection, and return a Hashtable or
 * Vector whose entries callers read by position or fixed key. Updates that also have a cached copy
 * push the new value into NetFlowUtil after the write. The VW connection methods expect startVW to
 * run first, testJDBCConnection in between, and stopVW or updateVWParam at the end.
 */
package com.adventnet.netflow.admin;

import com.adventnet.db.api.RelationalAPI;
import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.Join;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.Table;
import com.adventnet.netflow.beans.GoogleMapBean;
import com.adventnet.netflow.beans.ReportDetailsUtil;
import com.adventnet.netflow.flow.collector.VWServiceUtil;
import com.adventnet.netflow.flow.util.DNSResolver;
import com.adventnet.netflow.flow.util.NetFlowPersistenceRemote;
import com.adventnet.netflow.flow.util.NetFlowUtil;
import com.adventnet.netflow.utils.DBQueryUtil;
import com.adventnet.netflow.utils.ExternalAuthenticationUtil;
import com.adventnet.netflow.utils.IPRange;
import com.adventnet.netflow.utils.LoggerUtil;
import com.adventnet.netflow.vectorwise.VWEngine;
import com.adventnet.netflow.vectorwise.VWEngineLogger;
import com.adventnet.nfaee.util.NFAEEUtil;
import com.adventnet.persistence.DataAccess;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.net.InetAddress;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Locale;
import java.util.Properties;
import java.util.ResourceBundle;
import java.util.StringTokenizer;
import java.util.Vector;
import java.util.logging.Logger;

import java.util.Base64;

public class RunTime {
    private static Logger nfLogger = Logger.getLogger("com.adventnet.netflow");
    private static VWEngineLogger vwLogger = VWEngineLogger.getInstance();
    /**
     * Read once when the class loads, so later changes to NetFlowUtil.orderByParam are not seen by
     * the traffic queries that append it.
     */
    private static String orderByParam = NetFlowUtil.orderByParam;

    private static String dbType = System.getProperty("dbType");
    /**
     * Per-instance cache of GoogleMapBean objects keyed by a boxed long, filled by setGMapBean and
     * read by getGMapBean; two RunTime objects do not share it.
     */
    public Hashtable gmapHash = new Hashtable();
    private String osName = System.getProperty("os.name");
    private static String locale1 = NetFlowUtil.Localevalue;

    /**
     * Fetched on every call instead of kept in a field, so each timestamp comes from whatever
     * instance ReportDetailsUtil returns at that moment.
     */
    private ReportDetailsUtil getUtil() {
	return ReportDetailsUtil.getInstance();
    }

    // Doubles single quotes so the value can sit inside a quoted SQL literal
    private static String escapeSqlLiteral(String value) {
	if (value == null) {
	    return null;
	}
	// Example: O'Brien becomes O''Brien. A null input is returned as null, so a caller that
	// concatenates it gets the text null inside the quotes.
	return value.replace("'", "''");
    }

    /**
     * Loads every MailServerSettings row through the persistence layer and flattens each one into
     * eight strings. Any exception is printed and the vector filled so far is returned, so callers
     * can get a partial or empty result but never null.
     */
    public Vector getRunTimeInfo() {
	Vector vec = new Vector();
	try {
	    SelectQuery s = new SelectQueryImpl(new Table("MailServerSettings"));
	    s.addSelectColumn(new Column(null, "*"));
	    Criteria cri = new Criteria(new Column("MailServerSettings", "MAILSERVERID"), new Integer("1"), 0);
	    DataObject queryDataObj = NetFlowPersistenceRemote.getPersistence().get(s);
	    Iterator mailIter = queryDataObj.getRows("MailServerSettings");
	    while (mailIter.hasNext()) {
		Row mailRow = (Row) mailIter.next();
		String smtpServer = (String) mailRow.get("SMTPSERVER");
		// The port column comes back as a Long and is turned into text here; a null port throws,
		// which ends the loop and leaves only the values already added.
		String smtpServerPort = ((Long) mailRow.get("SMTPSERVERPORT")).toString();
		String userName = (String) mailRow.get("USERNAME");
		String password = (String) mailRow.get("PASSWORD");
		String authLogin = (String) mailRow.get("AUTH_ON_EVERY_LOGIN");
		String defMailId = (String) mailRow.get("DEFAULT_EMAIL_ADDR");
		String defFromId = (String) mailRow.get("DEFAULT_FROM_ADDR");
		String encryptProt = (String) mailRow.get("ENCRYPTPROT");
		// Callers read these by index: 0 server, 1 port, 2 user, 3 password, 4 auth flag, 5
		// default mail, 6 default from, 7 encryption. A second row would append another eight
		// entries after these.
		vec.add(smtpServer);
		vec.add(smtpServerPort);
		vec.add(userName);
		vec.add(password);
		vec.add(authLogin);
		vec.add(defMailId);
		vec.add(defFromId);
		vec.add(encryptProt);
	    }
	    nfLogger.finer("query getRunTimeInfo is " + RelationalAPI.getInstance().getSelectSQL(s));
	} catch (Exception ei) {
	    ei.printStackTrace();
	}
	return vec;
    }

    /**
     * Returns the X and Y coordinates of one router's map location as a two-element row, an empty
     * result when the router has none, or null if the query throws.
     */
    public Vector getMarkerInfo(int rID) {
	Vector vec = null;
	try {
	    String query = "select XCOORDINATE,YCOORDINATE from Gmap_Locations where ROUTER_ID=" + rID + "";
	    vec = DBQueryUtil.getInstance().executeQueryForSingleRow(query, 2);
	} catch (Exception ei) {
	    ei.printStackTrace();
	}
	return vec;
    }

    /**
     * Builds a map from router ID to its display data for routers that have at least one interface
     * with STATE 0 and a nonzero index. The left outer join keeps routers with no saved location,
     * so their location entry is null.
     */
    public Hashtable getGmapStat() {
	String query = "select distinct NetFlow_Router.ROUTER_ID,NetFlow_Router.ROUTER_DISPLAYNAME,NetFlow_Router.ROUTER_IP,Gmap_Locations.LOCATION from NetFlow_Router left outer join Gmap_Locations on Gmap_Locations.ROUTER_ID=NetFlow_Router.ROUTER_ID inner join NetFlow_Interface on NetFlow_Interface.ROUTER_ID = NetFlow_Router.ROUTER_ID and NetFlow_Interface.STATE=0 and NetFlow_Interface.INTERFACE_INDEX!=0";
	ResultSet rs = null;
	Connection conn = null;
	Statement stmt = null;
	Hashtable locHash = new Hashtable();
	try {
	    conn = RelationalAPI.getInstance().getConnection();
	    stmt = conn.createStatement();
	    rs = stmt.executeQuery(query);
	    while (rs.next()) {
		int rID = Integer.parseInt(rs.getString(1));
		String rname = rs.getString(2);
		String rIP = rs.getString(3);
		String location = rs.getString(4);
		// Each value list is ordered name, location, IP; getMarkerList uses a different order for
		// its own lists.
		ArrayList loclist = new ArrayList();
		loclist.add(rname);
		loclist.add(location);
		loclist.add(rIP);
		// Autoboxing makes the key an Integer, so lookups must use an Integer and not a Long.
		locHash.put(rID, loclist);
	    }
	} catch (Exception e) {
	    nfLogger.severe("exception ex is " + e.getMessage());
	    e.printStackTrace();
	} finally {
	    try {
		if (rs != null)
		    rs.close();
		if (stmt != null)
		    stmt.close();
		if (conn != null)
		    conn.close();
	    } catch (Exception ee) {
	    }
	}
	return locHash;
    }

    /**
     * Removes the saved map location for one router; a router with no row simply deletes nothing,
     * and errors are printed and not rethrown.
     */
    public void deleteLocation(int rID) {
	String query = "delete from Gmap_Locations where ROUTER_ID=" + rID + "";
	ResultSet rs = null;
	Connection conn = null;
	Statement stmt = null;
	try {
	    conn = RelationalAPI.getInstance().getConnection();
	    stmt = conn.createStatement();
	    stmt.executeUpdate(query);
	} catch (Exception e) {
	    e.printStackTrace();
	} finally {
	    try {
		if (rs != null)
		    rs.close();
		if (stmt != null)
		    stmt.close();
		if (conn != null)
		    conn.close();
	    } catch (Exception ee) {
	    }
	}
    }

    /**
     * Expects a Vector of Integer router IDs and runs one query per ID, so the cost grows with the
     * list size. A non-Integer element throws ClassCastException, which ends the loop and returns
     * the map built so far.
     */
    public Hashtable getMarkerList(Vector vec) {
	Hashtable locHash = new Hashtable();
	try {
	    Enumeration enu = vec.elements();
	    while (enu.hasMoreElements()) {
		int routerID = (Integer) enu.nextElement();
		String query = "select distinct Gmap_Locations.ROUTER_ID,Gmap_Locations.LOCATION," + "Gmap_Locations.XCOORDINATE,Gmap_Locations.YCOORDINATE,NetFlow_Router.ROUTER_DISPLAYNAME from Gmap_Locations " + "inner join NetFlow_Router on Gmap_Locations.ROUTER_ID=NetFlow_Router.ROUTER_ID inner join NetFlow_Interface " + "on Gmap_Locations.ROUTER_ID=NetFlow_Interface.ROUTER_ID and NetFlow_Interface.STATE=0 and NetFlow_Interface.ROUTER_ID=" + routerID
			+ " and NetFlow_Interface.INTERFACE_INDEX!=0";
		Vector vec1 = DBQueryUtil.getInstance().executeQueryForSingleRow(query, 5);
		// Routers with no location row or no active interface return an empty row and are left out
		// of the result map.
		if (vec1.size() != 0) {
		    int rID = Integer.parseInt((String) vec1.get(0));
		    String location1 = (String) vec1.get(1);
		    String xcoor = (String) vec1.get(2);
		    String ycoor = (String) vec1.get(3);
		    String rname = (String) vec1.get(4);
		    // Value order is location, X, Y, display name, which differs from the order in
		    // getGmapStat.
		    ArrayList loclist = new ArrayList();
		    loclist.add(location1);
		    loclist.add(xcoor);
		    loclist.add(ycoor);
		    loclist.add(rname);
		    locHash.put(rID, loclist);
		}
	    }
	} catch (Exception e) {
	    nfLogger.severe("Error retrieving Google Details");
	    e.printStackTrace();
	}
	return locHash;
    }

    /**
     * The window starts 70 minutes before now: 3,600,000 ms plus 600,000 ms. Example: at 12:00 the
     * query reads SrcIf10Min rows from 10:50 on, summing octets times 8 to get bits per source
     * interface.
     */
    public Hashtable getSrcTraffic1(int routerID) {
	long times = System.currentTimeMillis() - 3600 * 1000 - 10 * 60 * 1000;
	String srcQuery = "";
	srcQuery = "select A.SRC_IF,SUM(A.OCTETS*8),min(A.COLLECTION_TIME),max(A.COLLECTION_TIME) " + "from SrcIf10Min A,NetFlow_Interface B " + " where A.SRC_IF=B.INTERFACE_ID and B.ROUTER_ID=" + routerID + " and B.STATE=0 and B.INTERFACE_INDEX!=0 and A.COLLECTION_TIME >='" + getUtil().getTimeStamp(times) + "' " + "group by A.SRC_IF " + orderByParam;

	nfLogger.finer("query in google maps getSrcTraffic is " + srcQuery);
	return DBQueryUtil.getInstance().getTrafficForInterfaces(srcQuery);
    }

    /**
     * Same 70-minute window as getSrcTraffic1, but over DstIf10Min, grouped by the destination
     * interface.
     */
    public Hashtable getDstTraffic1(int routerID) {
	long times = System.currentTimeMillis() - 3600 * 1000 - 10 * 60 * 1000;
	String dstQuery = "";
	dstQuery = "select A.DST_IF,SUM(A.OCTETS*8),min(A.COLLECTION_TIME),max(A.COLLECTION_TIME) " + "from DstIf10Min A,NetFlow_Interface B " + " where A.DST_IF=B.INTERFACE_ID and B.ROUTER_ID=" + routerID + " and B.STATE=0 and B.INTERFACE_INDEX!=0 " + "and A.COLLECTION_TIME>='" + getUtil().getTimeStamp(times) + "' " + "group by A.DST_IF  " + orderByParam;

	nfLogger.finer("query in google maps getDstTraffic in the google maps is " + dstQuery);
	return DBQueryUtil.getInstance().getTrafficForInterfaces(dstQuery);
    }

    /**
     * Returns the LINK_NAME of one interface, checked against both the interface ID and its router
     * ID so a mismatched pair yields no value.
     */
    public String getInterfaceForGmap(int iID, int rID) {
	String query = "select LINK_NAME from NetFlow_Interface where INTERFACE_ID = " + iID + " and ROUTER_ID =" + rID + "";
	nfLogger.finer("query to get the interface names " + query);
	return DBQueryUtil.getInstance().executeQueryForSingleValue(query);
    }

    public Vector getSNMPInfo() {
	Vector vec = null;
	try {
	    String query = "select " + NetFlowUtil.sqlCache + " SNMPSERVER, SNMPSERVERPORT, SNMPCOMM from SNMPServerSettings where SNMPSERVERID=1";
	    nfLogger.finer("query getSNMPInfo is " + query);
	    vec = DBQueryUtil.getInstance().executeQueryForSingleRow(query, 3);
	    // When row 1 is missing, a row holding only the ID is inserted so that the later SNMP
	    // update in updateRunTime has a row to change. The vector returned on this call is still
	    // empty.
	    if (vec.isEmpty()) {
		String query1 = "insert into SNMPServerSettings (SNMPSERVERID) values(1)";
		DBQueryUtil.getInstance().executeUpdate(query1);
	    }
	} catch (Exception ei) {
	    ei.printStackTrace();
	}
	return vec;
    }

    /**
     * Returns the IDs of a router's active, nonzero-index interfaces; callers take the size as the
     * count. Returns null if the query throws.
     */
    public Vector getInterfaceCount(int routerID) {
	Vector vec = null;
	try {
	    String query = "select INTERFACE_ID from NetFlow_Interface where STATE= 0 and INTERFACE_INDEX!=0 and ROUTER_ID=" + routerID + "";
	    nfLogger.finer("query getinterface count in google maps is " + query);
	    vec = DBQueryUtil.getInstance().executeQueryForSingleColumn(query);
	} catch (Exception ei) {
	    ei.printStackTrace();
	}
	return vec;
    }

    public void updateGmapLocations(Hashtable gmapHash, String task) {
	boolean result = false;
	// All three numeric fields are parsed before any SQL is built, so a non-numeric router ID or
	// coordinate throws NumberFormatException and nothing is written.
	int routerid = Integer.parseInt((String) gmapHash.get("ROUTER_ID"));
	float xcoor = Float.valueOf((String) gmapHash.get("XCOORDINATE"));
	float ycoor = Float.valueOf((String) gmapHash.get("YCOORDINATE"));
	String location = escapeSqlLiteral((String) gmapHash.get("LOCATION"));
	String query;

	// Only the task text new, in any case, inserts; every other value runs an update, which
	// changes nothing if the router has no row yet. Floats are written in Java's text form, for
	// example 12.5.
	if (task.equalsIgnoreCase("new")) {
	    query = "insert into Gmap_Locations (ROUTER_ID,LOCATION,XCOORDINATE,YCOORDINATE) values(" + routerid + ",'" + location + "'," + xcoor + ", " + ycoor + ")";
	} else {
	    query = "update Gmap_Locations set LOCATION='" + location + "',XCOORDINATE=" + xcoor + "," + "YCOORDINATE=" + ycoor + " where ROUTER_ID=" + routerid + " ";

	}
	result = DBQueryUtil.getInstance().executeUpdate(query);
    }

    /**
     * Applies one settings group chosen by task and returns a message key, edituser.ChangesUpdated
     * or CouldnotUpdate. Each task check is independent, and a task matching none of them returns
     * CouldnotUpdate because result stays false.
     */
    public String updateRunTime(Hashtable runHash, String task) {
	String suc = "edituser.ChangesUpdated";
	String fail = "CouldnotUpdate";
	boolean result = false;
	if (task.equalsIgnoreCase("netflow")) {

	    // A missing or non-numeric topCount throws out of this method; it is not caught here.
	    int topCount = Integer.parseInt((String) runHash.get("topCount"));
	    String query = "update NetFlow_Properties set TOP_COUNT = " + topCount + "";
	    nfLogger.finer("query updateRunTime is " + query);
	    result = DBQueryUtil.getInstance().executeUpdate(query);
	    // The in-memory top count is set even when the database update reports failure.
	    NetFlowUtil.setTopCount(topCount);

	}
	if (task.equalsIgnoreCase("mail")) {
	    String mailserv = (String) runHash.get("mailserv");
	    String port = (String) runHash.get("mailport");
	    String usernam = (String) runHash.get("username");
	    String pass = (String) runHash.get("password");
	    String auth = (String) runHash.get("auth");
	    String emailid = (String) runHash.get("emailid");
	    String frmAddr = (String) runHash.get("fromAddr");
	    String encryptProtocol = (String) runHash.get("encryptProtocol");
	    String query1 = "";
	    int mailport = 0;
	    // An empty port is stored as 0; any other value must parse as an int.
	    if (!"".equals(port)) {
		mailport = Integer.parseInt(port);
	    }
	    RunTime rt = new RunTime();
	    // A fresh instance is used to read the current settings; a non-empty result decides
	    // between updating row 1 and adding a new row.
	    Vector v = rt.getRunTimeInfo();
	    try {
		DataObject doo = DataAccess.constructDataObject();
		if (!v.isEmpty()) {
		    Criteria cri = new Criteria(new Column("MailServerSettings", "MAILSERVERID"), new Long(1), 0);
		    DataObject dobj = DataAccess.get("MailServerSettings", cri);
		    Iterator rows = dobj.getRows("MailServerSettings");
		    // When settings exist but row 1 is not found, no row is written, yet result is still
		    // set to true below.
		    if (rows.hasNext()) {
			Row cre = new Row("MailServerSettings");
			cre.set("MAILSERVERID", new Long(1));
			cre.set("SMTPSERVER", mailserv);
			cre.set("SMTPSERVERPORT", new Integer(mailport));
			cre.set("USERNAME", usernam);
			cre.set("PASSWORD", pass);
			cre.set("AUTH_ON_EVERY_LOGIN", auth);
			cre.set("DEFAULT_EMAIL_ADDR", emailid);
			cre.set("DEFAULT_FROM_ADDR", frmAddr);
			cre.set("ENCRYPTPROT", encryptProtocol);
			dobj.updateRow(cre);
			NetFlowPersistenceRemote.getPersistence().update(dobj);
		    }
		    result = true;
		} else {
		    Row cre = new Row("MailServerSettings");
		    cre.set("MAILSERVERID", new Long(1));
		    cre.set("SMTPSERVER", mailserv);
		    cre.set("SMTPSERVERPORT", new Integer(mailport));
		    cre.set("USERNAME", usernam);
		    cre.set("PASSWORD", pass);
		    cre.set("AUTH_ON_EVERY_LOGIN", auth);
		    cre.set("DEFAULT_EMAIL_ADDR", emailid);
		    cre.set("DEFAULT_FROM_ADDR", frmAddr);
		    cre.set("ENCRYPTPROT", encryptProtocol);
		    doo.addRow(cre);
		    NetFlowPersistenceRemote.getPersistence().add(doo);
		    result = true;
		}
	    } catch (Exception e) {
		result = false;
		e.printStackTrace();
	    }
	}
	// Without a logLevel key, result stays false and the method returns CouldnotUpdate.
	if (task.equalsIgnoreCase("log")) {
	    if (runHash.containsKey("logLevel")) {
		String logLevel = (String) runHash.get("logLevel");
		result = LoggerUtil.getInstance().setLogLevel("com.adventnet.netflow", logLevel, true);
	    }
	}
	if (task.equalsIgnoreCase("snmp")) {
	    String SNMPServer = (String) runHash.get("SNMPServer");
	    int SNMPPort = Integer.parseInt((String) runHash.get("SNMPPort"));
	    String SNMPComm = (String) runHash.get("SNMPComm");
	    // The server name and community string are escaped for the quoted literals; the port is
	    // parsed first, so a non-numeric port throws before any update.
	    String query2 = "update SNMPServerSettings set SNMPSERVERID = 1 ," + "SNMPSERVER ='" + escapeSqlLiteral(SNMPServer) + "'," + "SNMPSERVERPORT = " + SNMPPort + "," + "SNMPCOMM='" + escapeSqlLiteral(SNMPComm) + "' where SNMPSERVERID=1";
	    // the community string is a credential and stays out of the log
	    nfLogger.finer("query update SNMP runtime for SNMPSERVER=" + SNMPServer + ",SNMPSERVERPORT=" + SNMPPort);
	    result = DBQueryUtil.getInstance().executeUpdate(query2);
	}
	if (task.equalsIgnoreCase("raw")) {
	    // The interval must be stored as an Integer in runHash, unlike the other tasks that pass
	    // strings; a String here throws ClassCastException.
	    int rawIntrvl = (Integer) runHash.get("rawIntrvl");
	    // When VWServiceUtil.isVWDB() is true, the interval goes to the properties file as
	    // vw_raw_cleanup_hours. Otherwise it goes to the RAW_CLEANUP_HOURS column.
	    if (VWServiceUtil.isVWDB()) {
		String path = System.getProperty("server.home") + File.separator + "conf" + File.separator + "netflow" + File.separator + "nfa.properties";
		File propFile = new File(path);
		Properties p = new Properties();
		try {
		    // The whole file is loaded and stored back so that other keys survive.
		    // Properties.store does not keep the file's comments or key order.
		    try (FileInputStream fis = new FileInputStream(propFile)) {
			p.load(fis);
		    }
		    Integer pval = new Integer(rawIntrvl);
		    String vwparamval = pval.toString();
		    p.setProperty("vw_raw_cleanup_hours", vwparamval);
		    try (FileOutputStream fos = new FileOutputStream(propFile)) {
			p.store(fos, null);
		    }
		    result = true;
		} catch (Exception ex) {
		    ex.printStackTrace();
		}
	    } else {
		String query = "update NetFlow_Properties set RAW_CLEANUP_HOURS = " + rawIntrvl + "";
		nfLogger.finer("query updateRunTime is " + query);
		result = DBQueryUtil.getInstance().executeUpdate(query);
	    }
	    // The in-memory interval is updated whatever the outcome of the write above.
	    NetFlowUtil.setRawIntrvl(rawIntrvl);

	}
	if (result) {
	    return suc;
	} else {
	    return fail;
	}
    }

    /**
     * Replaces the interfaces held under one filter option, then refreshes the in-memory copy.
     * espOpt uses filter ID 1, opSuppOpt 2, aclOpt 4, greOpt 5; any other option changes only the
     * in-memory call.
     */
    public void updateFlowFilter(Vector ifID, String cOption) {
	System.out.println("Inf vect in updateFlowFilter is " + ifID);
	// Each ID is parsed as a long and the result discarded, so a non-numeric ID throws
	// NumberFormatException before any row is deleted or inserted. The same ID strings are placed
	// into the SQL below.
	for (int i = 0; i < ifID.size(); i++) {
	    Long.parseLong(((String) ifID.get(i)).trim());
	}
	// New row IDs continue from the current max(ID), or from 0 when the table is empty.
	int maxID = 0;

	// The rows are added with one INSERT ... SELECT of UNION ALL parts instead of a VALUES list.
	// Example: max ID 7, espOpt, IDs 12 and 15 give insert ... select 8,1,12 UNION ALL select
	// 9,1,15.
	StringBuffer query = new StringBuffer("insert into FlowFilter (ID,FILTER_ID,INTERFACE_ID) ");
	String mId = DBQueryUtil.getInstance().executeQueryForSingleValue("select max(ID) from FlowFilter");
	if (mId != null)
	    maxID = new Integer(mId);

	if (cOption.equalsIgnoreCase("espOpt")) {
	    int filterID = 1;
	    // An empty vector only clears the filter's rows; the non-empty path clears and then
	    // inserts, so the set always ends up equal to the vector.
	    if (ifID.size() == 0) {
		String qry = "delete from FlowFilter where FILTER_ID=" + filterID;
		DBQueryUtil.getInstance().executeUpdate(qry);

	    } else {
		String qry1 = "delete from FlowFilter where FILTER_ID=" + filterID;
		nfLogger.finer("delete query is=" + qry1);
		DBQueryUtil.getInstance().executeUpdate(qry1);
		for (int i = 0; i < ifID.size(); i++) {
		    String id = (String) ifID.get(i);
		    maxID += 1;
		    String qry2 = " select " + maxID + "," + filterID + "," + id + "  ";
		    query.append(qry2);
		    if ((i + 1) < ifID.size()) {
			query.append(" UNION ALL ");
		    }
		}
		nfLogger.finer("query1 is=" + query);
		nfLogger.finer("query2 is=" + query);
		DBQueryUtil.getInstance().executeUpdate(query.toString());
	    }

	}
	if (cOption.equalsIgnoreCase("aclOpt")) {
	    int filterID = 4;
	    if (ifID.size() == 0) {
		String qry = "delete from FlowFilter where FILTER_ID=" + filterID;
		nfLogger.finer("delete query is=" + qry);
		DBQueryUtil.getInstance().executeUpdate(qry);
	    } else {
		String qry1 = "delete from FlowFilter where FILTER_ID=" + filterID;
		nfLogger.finer("delete query is=" + qry1);
		DBQueryUtil.getInstance().executeUpdate(qry1);
		for (int i = 0; i < ifID.size(); i++) {
		    String id = (String) ifID.get(i);
		    maxID += 1;
		    String qry2 = " select " + maxID + "," + filterID + "," + id + "  ";
		    query.append(qry2);
		    if ((i + 1) < ifID.size()) {
			query.append(" UNION ALL ");
		    }
		}
		nfLogger.finer("query1 is=" + query);
		nfLogger.finer("query2 is=" + query);
		DBQueryUtil.getInstance().executeUpdate(query.toString());
	    }
	}
	if (cOption.equalsIgnoreCase("opSuppOpt")) {
	    int filterID = 2;
	    if (ifID.size() == 0) {
		String qry = "delete from FlowFilter where FILTER_ID=" + filterID;
		nfLogger.finer("delete query is=" + qry);
		DBQueryUtil.getInstance().executeUpdate(qry);
	    } else {
		String qry1 = "delete from FlowFilter where FILTER_ID=" + filterID;
		nfLogger.finer("delete query is=" + qry1);
		DBQueryUtil.getInstance().executeUpdate(qry1);
		for (int i = 0; i < ifID.size(); i++) {
		    String id = (String) ifID.get(i);
		    maxID += 1;
		    String qry2 = " select " + maxID + "," + filterID + "," + id + "  ";
		    query.append(qry2);
		    if ((i + 1) < ifID.size()) {
			query.append(" UNION ALL ");
		    }
		}
		nfLogger.finer("query1 is=" + query);
		nfLogger.finer("query2 is=" + query);
		DBQueryUtil.getInstance().executeUpdate(query.toString());
	    }
	}
	if (cOption.equalsIgnoreCase("greOpt")) {
	    int filterID = 5;
	    if (ifID.size() == 0) {
		String qry = "delete from FlowFilter where FILTER_ID=" + filterID;
		DBQueryUtil.getInstance().executeUpdate(qry);

	    } else {
		String qry1 = "delete from FlowFilter where FILTER_ID=" + filterID;
		nfLogger.finer("delete query is=" + qry1);
		DBQueryUtil.getInstance().executeUpdate(qry1);
		for (int i = 0; i < ifID.size(); i++) {
		    String id = (String) ifID.get(i);
		    maxID += 1;
		    String qry2 = " select " + maxID + "," + filterID + "," + id + "  ";
		    query.append(qry2);
		    if ((i + 1) < ifID.size()) {
			query.append(" UNION ALL ");
		    }
		}
		nfLogger.finer("query1 is=" + query);
		nfLogger.finer("query2 is=" + query);
		DBQueryUtil.getInstance().executeUpdate(query.toString());
	    }

	}
	// Runs after the database step for every option, including an empty vector, so memory follows
	// the same replace rule.
	NetFlowUtil.getInstance().updateFlowFilterInMem(ifID, cOption);
    }

    /**
     * Collects the interfaces under each of the four filter IDs and renders each set as text
     * grouped by router. Example: router Core with links Gi0 and Gi1 becomes Core(Gi0, Gi1), and
     * several routers are joined by commas in Hashtable enumeration order, which is unspecified.
     */
    public Hashtable getFlowFilterInfList() {

	Hashtable resultHash = new Hashtable();
	Hashtable routerNameHash = null;
	Hashtable tempHash = new Hashtable();

	ArrayList tempEsp = new ArrayList();
	ArrayList tempAcl = new ArrayList();
	ArrayList tempopSupp = new ArrayList();
	ArrayList tempGre = new ArrayList();

	StringBuffer espStr = new StringBuffer();
	StringBuffer opSuppStr = new StringBuffer();
	StringBuffer aclStr = new StringBuffer();
	StringBuffer greStr = new StringBuffer();

	String espQuery = "select NetFlow_Interface.ROUTER_ID,FlowFilter.INTERFACE_ID,NetFlow_Interface.LINK_NAME from FlowFilter join NetFlow_Interface on FlowFilter.INTERFACE_ID=NetFlow_Interface.INTERFACE_ID where FlowFilter.FILTER_ID=1";
	String opIfSuppQry = "select NetFlow_Interface.ROUTER_ID,FlowFilter.INTERFACE_ID,NetFlow_Interface.LINK_NAME from FlowFilter join NetFlow_Interface on FlowFilter.INTERFACE_ID=NetFlow_Interface.INTERFACE_ID where FlowFilter.FILTER_ID=2";
	String accessLstQry = "select NetFlow_Interface.ROUTER_ID,FlowFilter.INTERFACE_ID,NetFlow_Interface.LINK_NAME from FlowFilter join NetFlow_Interface on FlowFilter.INTERFACE_ID=NetFlow_Interface.INTERFACE_ID where FlowFilter.FILTER_ID=4";
	String greQuery = "select NetFlow_Interface.ROUTER_ID,FlowFilter.INTERFACE_ID,NetFlow_Interface.LINK_NAME from FlowFilter join NetFlow_Interface on FlowFilter.INTERFACE_ID=NetFlow_Interface.INTERFACE_ID where FlowFilter.FILTER_ID=5";

	// Each row is a three-element list: router ID, interface ID and link name, read below by
	// index.
	Vector espVect = DBQueryUtil.getInstance().execQryForThreeCols(espQuery);
	Vector opIfSuppVect = DBQueryUtil.getInstance().execQryForThreeCols(opIfSuppQry);
	Vector accessLstVect = DBQueryUtil.getInstance().execQryForThreeCols(accessLstQry);
	Vector greVect = DBQueryUtil.getInstance().execQryForThreeCols(greQuery);

	// The raw ACL and output-suppression rows are returned as they are. The espLst, opSuppLst,
	// aclLst and greLst keys are present only when their filter has at least one row.
	resultHash.put("aclVect", accessLstVect);
	resultHash.put("opSuppVect", opIfSuppVect);

	ArrayList infVect = new ArrayList();

	// infVect gathers interface IDs from all four filters so that router names are fetched with
	// one IN query.
	for (int i = 0; i < espVect.size(); i++) {
	    ArrayList espArr = (ArrayList) espVect.get(i);
	    String ifID = (String) espArr.get(1);
	    infVect.add(ifID);
	    tempEsp.add(ifID);
	    resultHash.put("espLst", tempEsp);
	}
	for (int i = 0; i < opIfSuppVect.size(); i++) {
	    ArrayList opIfSuppArr = (ArrayList) opIfSuppVect.get(i);
	    String ifID = (String) opIfSuppArr.get(1);
	    infVect.add(ifID);
	    tempopSupp.add(ifID);
	    resultHash.put("opSuppLst", tempopSupp);
	}
	for (int i = 0; i < accessLstVect.size(); i++) {
	    ArrayList accLstArr = (ArrayList) accessLstVect.get(i);
	    String ifID = (String) accLstArr.get(1);
	    infVect.add(ifID);
	    tempAcl.add(ifID);
	    resultHash.put("aclLst", tempAcl);
	}
	for (int i = 0; i < greVect.size(); i++) {
	    ArrayList greArr = (ArrayList) greVect.get(i);
	    String ifID = (String) greArr.get(1);
	    infVect.add(ifID);
	    tempGre.add(ifID);
	    resultHash.put("greLst", tempGre);
	}

	StringBuffer routerQry = new StringBuffer("select NetFlow_Interface.ROUTER_ID,NetFlow_Router.ROUTER_DISPLAYNAME from NetFlow_Router join NetFlow_Interface on " + "NetFlow_Router.ROUTER_ID=NetFlow_Interface.ROUTER_ID where INTERFACE_ID IN (");

	// routerNameHash stays null when no filter has rows. The loops below read it only when their
	// own vector has rows, and then infVect was non-empty, so the map was built.
	if (infVect.size() != 0) {
	    for (int i = 0; i < infVect.size(); i++) {
		String id = (String) infVect.get(i);
		routerQry.append(id + ",");
	    }
	    // Drops the trailing comma left after the last ID before closing the IN list.
	    routerQry.deleteCharAt(routerQry.length() - 1);
	    routerQry.append(")");
	    nfLogger.finer("flow filter select qry=" + routerQry);
	    routerNameHash = DBQueryUtil.getInstance().execForTwoCols(routerQry.toString());
	}

	for (int i = 0; i < espVect.size(); i++) {
	    ArrayList espArr = (ArrayList) espVect.get(i);
	    String rID = (String) espArr.get(0);
	    String ifName = (String) espArr.get(2);
	    String value = ifName;
	    String rName = rID;
	    // A router missing from the name map is shown by its ID instead.
	    if (routerNameHash.containsKey(rID)) {
		rName = (String) routerNameHash.get(rID);
	    }

	    // Interfaces of the same router are appended with a comma and space, keeping the query's
	    // row order within one router.
	    if (tempHash.containsKey(rName)) {
		String val = (String) tempHash.get(rName);
		value = val + ", " + value;
	    }
	    tempHash.put(rName, value);
	}
	Enumeration enuEsp = tempHash.keys();
	while (enuEsp.hasMoreElements()) {
	    String rName = (String) enuEsp.nextElement();
	    String espVal = (String) tempHash.get(rName);
	    StringBuffer tempBuf = new StringBuffer(rName + "(" + espVal + ")");
	    if (tempBuf.charAt(tempBuf.length() - 2) == ',')
		tempBuf.deleteCharAt(tempBuf.length() - 1);
	    espStr.append(tempBuf.toString() + ",");
	}

	// Removes the comma after the last router group; an empty filter yields an empty string.
	if (espStr.length() > 0)
	    espStr.deleteCharAt(espStr.length() - 1);
	// tempHash is reused for the next filter, so it must be cleared between groups or names would
	// leak across filters.
	tempHash.clear();
	resultHash.put("espOpt", espStr.toString());

	for (int i = 0; i < opIfSuppVect.size(); i++) {
	    ArrayList opSuppArr = (ArrayList) opIfSuppVect.get(i);
	    String rID = (String) opSuppArr.get(0);
	    String ifName = (String) opSuppArr.get(2);
	    String value = ifName;
	    String rName = rID;
	    if (routerNameHash.containsKey(rID)) {
		rName = (String) routerNameHash.get(rID);
	    }

	    if (tempHash.containsKey(rName)) {
		String val = (String) tempHash.get(rName);
		value = val + ", " + value;
	    }
	    tempHash.put(rName, value);
	}
	Enumeration enuOpSupp = tempHash.keys();
	while (enuOpSupp.hasMoreElements()) {
	    String rName = (String) enuOpSupp.nextElement();
	    String opSupVal = (String) tempHash.get(rName);
	    StringBuffer tempBuf = new StringBuffer(rName + "(" + opSupVal + ")");
	    if (tempBuf.charAt(tempBuf.length() - 2) == ',')
		tempBuf.deleteCharAt(tempBuf.length() - 1);
	    opSuppStr.append(tempBuf.toString() + ",");
	}

	if (opSuppStr.length() > 0)
	    opSuppStr.deleteCharAt(opSuppStr.length() - 1);
	tempHash.clear();
	resultHash.put("opSuppOpt", opSuppStr.toString());

	for (int i = 0; i < accessLstVect.size(); i++) {
	    ArrayList aclArr = (ArrayList) accessLstVect.get(i);
	    String rID = (String) aclArr.get(0);
	    String ifName = (String) aclArr.get(2);
	    String value = ifName;
	    String rName = rID;
	    if (routerNameHash.containsKey(rID)) {
		rName = (String) routerNameHash.get(rID);
	    }

	    if (tempHash.containsKey(rName)) {
		String val = (String) tempHash.get(rName);
		value = val + ", " + value;
	    }
	    tempHash.put(rName, value);
	}
	Enumeration enuAcl = tempHash.keys();
	while (enuAcl.hasMoreElements()) {
	    String rName = (String) enuAcl.nextElement();
	    String aclVal = (String) tempHash.get(rName);
	    StringBuffer tempBuf = new StringBuffer(rName + "(" + aclVal + ")");
	    if (tempBuf.charAt(tempBuf.length() - 2) == ',')
		tempBuf.deleteCharAt(tempBuf.length() - 1);
	    aclStr.append(tempBuf.toString() + ",");
	}

	if (aclStr.length() > 0)
	    aclStr.deleteCharAt(aclStr.length() - 1);
	tempHash.clear();
	resultHash.put("aclOpt", aclStr.toString());

	for (int i = 0; i < greVect.size(); i++) {
	    ArrayList greArr = (ArrayList) greVect.get(i);
	    String rID = (String) greArr.get(0);
	    String ifName = (String) greArr.get(2);
	    String value = ifName;
	    String rName = rID;
	    if (routerNameHash.containsKey(rID)) {
		rName = (String) routerNameHash.get(rID);
	    }

	    if (tempHash.containsKey(rName)) {
		String val = (String) tempHash.get(rName);
		value = val + ", " + value;
	    }
	    tempHash.put(rName, value);
	}

	Enumeration enuGre = tempHash.keys();
	while (enuGre.hasMoreElements()) {
	    String rName = (String) enuGre.nextElement();
	    String greVal = (String) tempHash.get(rName);
	    StringBuffer tempBuf = new StringBuffer(rName + "(" + greVal + ")");
	    if (tempBuf.charAt(tempBuf.length() - 2) == ',')
		tempBuf.deleteCharAt(tempBuf.length() - 1);
	    greStr.append(tempBuf.toString() + ",");
	}

	if (greStr.length() > 0)
	    greStr.deleteCharAt(greStr.length() - 1);
	resultHash.put("greOpt", greStr.toString());

	tempHash.clear();

	return resultHash;
    }
    
    /**
     * Replaces the RADIUS configuration with one row and marks RADIUS users as enabled. Port and
     * retry count are parsed before any row is deleted, so non-numeric values throw with the table
     * untouched.
     */
    public void updateRadiusServerSettings(Properties radiusProps) throws Exception{
	    String rServerIP = radiusProps.getProperty("rServer");
	    String rServerPort = radiusProps.getProperty("rPort");
	    String auth_type = radiusProps.getProperty("auth_type");
	    String rSecret = radiusProps.getProperty("rSecret");
	    String retry = radiusProps.getProperty("rRetry");
	    Integer rPortVal = new Integer(rServerPort);
	    Integer retryVal = new Integer(retry);
	    SelectQuery s = new SelectQueryImpl(new Table("AAARadiusConfig"));
	    s.addSelectColumn(new Column(null, "*"));
	    DataObject queryDataObj = NetFlowPersistenceRemote.getPersistence().get(s);
	    Iterator radIter = queryDataObj.getRows("AAARadiusConfig");
	    while (radIter.hasNext()) {
		Row radRow = (Row) radIter.next();
		// Every existing RADIUS row is deleted before the new one is added, leaving exactly one
		// row. If the add fails after this point, the table is left empty
		// and the exception reaches the caller.
		DataAccess.delete(radRow);
	    }

	    DataObject doo = DataAccess.constructDataObject();
	    Row cre = new Row("AAARadiusConfig");
	    cre.set("SERVER_NAME", rServerIP);
	    cre.set("SERVER_PORT", rPortVal);
	    cre.set("SERVER_SECRET", rSecret);
	    cre.set("SERVER_PROTOCOL", auth_type);
	    cre.set("RETRIES", retryVal);
	    doo.addRow(cre);
	    NetFlowPersistenceRemote.getPersistence().add(doo);
	    // Set only after the add succeeds; an exception from the add leaves the flag as it was.
	    NetFlowUtil.getInstance().radiusUserEnabled = true;
    }

    public Vector getRadiusSettings() throws Exception{
        return ExternalAuthenticationUtil.getInstance().getRadiusSettings();
    }

	/**
	 * Expects the map size at index 0 and the auto-DNS option at index 1. flag is true only when
	 * the second run of both updates reports success; a missing element throws, is printed, and
	 * false is returned.
	 */
	public boolean updateDNSSettings(Vector dnsVect){
		boolean flag=false;
		try{
			String dnsMapSize =(String)dnsVect.get(0);
			String dnsOption =(String)dnsVect.get(1);
			String query1="update System_Properties set PARAMVALUE ='"+escapeSqlLiteral(dnsMapSize)+"' where PARAMETER='DNS_MAP_SIZE'";
			String query2="update System_Properties set PARAMVALUE ='"+escapeSqlLiteral(dnsOption)+"' where PARAMETER='AUTO_DNS'";
			DBQueryUtil.getInstance().executeUpdate(query1);
			DBQueryUtil.getInstance().executeUpdate(query2);
			if(DBQueryUtil.getInstance().executeUpdate(query1) && DBQueryUtil.getInstance().executeUpdate(query2)){
				flag = true;
			}	
		}catch(Exception e){
			e.printStackTrace();			
		}
		finally{
			return flag;
		}
	}

    /**
     * Returns the router's saved location name. A thrown exception leaves the empty-string
     * default; otherwise the value comes straight from executeQueryForSingleValue.
     */
    public String getLocationName(int rID) {
	String lName = "";
	String query = "select LOCATION from Gmap_Locations where ROUTER_ID=" + rID;
	try {
	    lName = DBQueryUtil.getInstance().executeQueryForSingleValue(query);
	} catch (Exception e) {
	    System.out.println("Exception occoured in getting the location name from DB");
	    e.printStackTrace();
	}
	return lName;
    }

    /**
     * Lists routers that have a saved location and at least one interface with STATE 0, as rows of
     * ID, display name and IP.
     */
    public Vector getGoogleMapRouters(String collID) {

	StringBuilder query = new StringBuilder("select distinct NetFlow_Router.ROUTER_ID,NetFlow_Router.ROUTER_DISPLAYNAME,NetFlow_Router.ROUTER_IP from NetFlow_Router ");
	// The collector filter applies only on a reporting server and only when collID is not -1. A
	// non-numeric collID throws NumberFormatException, and null collID throws when trim is called.
	if (NFAEEUtil.getInstance().isReportingServer() && !"-1".equals(collID)) {
	    query.append(" inner join Router_CollectorMap on ( NetFlow_Router.ROUTER_ID = Router_CollectorMap.ROUTER_ID " + " and " + " Router_CollectorMap.COLLECTOR_ID=" + Long.parseLong(collID.trim()) + " ) ");
	}
	query.append(" inner join Gmap_Locations on Gmap_Locations.ROUTER_ID=NetFlow_Router.ROUTER_ID join NetFlow_Interface on NetFlow_Interface.ROUTER_ID = NetFlow_Router.ROUTER_ID and NetFlow_Interface.STATE = 0");

	return DBQueryUtil.getInstance().execQryForThreeCols(query.toString());

    }

    public boolean updateGMapLinkData(String sRouter, String eRouter, String iI, String linkName, String linkDescription) {
	boolean result = false;
	int sRID = 0;
	int eRID = 0;
	// A router string with fewer than three tokens per group throws NoSuchElementException, and a
	// non-numeric first token throws NumberFormatException. Both happen outside the try, so they
	// reach the caller.
	StringTokenizer str1 = new StringTokenizer(sRouter, ",");
	while (str1.hasMoreTokens()) {
	    String startRID = str1.nextToken();
	    sRID = Integer.parseInt(startRID);
	    str1.nextToken();
	    str1.nextToken();
	}
	StringTokenizer str2 = new StringTokenizer(eRouter, ",");
	while (str2.hasMoreTokens()) {
	    String endRID = str2.nextToken();
	    eRID = Integer.parseInt(endRID);
	    str2.nextToken();
	    str2.nextToken();
	}
	int iID = Integer.parseInt(iI);
	try {
	    DataObject dobj = NetFlowPersistenceRemote.getPersistence().constructDataObject();
	    Row gooleMapRow = new Row("NetworkMap");
	    gooleMapRow.set("SRC_ROUTER_ID", new Integer(sRID));
	    gooleMapRow.set("DST_ROUTER_ID", new Integer(eRID));
	    gooleMapRow.set("LINK_INTERFACE_ID", new Integer(iID));
	    gooleMapRow.set("LINK_NAME", linkName);
	    gooleMapRow.set("LINK_DESCRIPTION", linkDescription);
	    dobj.addRow(gooleMapRow);
	    NetFlowPersistenceRemote.getPersistence().add(dobj);
	    // Set only after the add returns; any persistence error is printed and false is returned.
	    result = true;
	} catch (Exception ee) {
	    ee.printStackTrace();
	}
	return result;
    }

    /**
     * Returns every saved link whose source router has an interface with STATE 0. The key is a
     * Vector of destination router, interface ID, link ID and link name, and the value is the
     * source router ID.
     */
    public Hashtable getLinkRouters() {
	Hashtable linkHash = new Hashtable();
	try {
	    String A = "NetworkMap";
	    String B = "NetFlow_Router";
	    String C = "NetFlow_Interface";
	    SelectQuery betInfo = new SelectQueryImpl(new Table(A));
	    betInfo.addSelectColumn(new Column(null, "*"));
	    String[] col1 = { "ROUTER_ID" };
	    String[] col2 = { "SRC_ROUTER_ID" };
	    betInfo.addJoin(new Join(A, B, col2, col1, 1));
	    betInfo.addJoin(new Join(B, C, col1, col1, 1));
	    betInfo.setCriteria(new Criteria(new Column(C, "STATE"), new Integer(0), 0));
	    DataObject queryDataObj = NetFlowPersistenceRemote.getPersistence().get(betInfo);
	    Iterator gMapRouters = queryDataObj.getRows(A);
	    while (gMapRouters.hasNext()) {
		Vector rVect = new Vector();
		Row groupRow = (Row) gMapRouters.next();
		// Router and interface IDs are read as Integer but the link ID as Long, following the
		// column types the persistence layer returns; a null in any of them throws and ends the
		// loop.
		int sRID = (Integer) groupRow.get("SRC_ROUTER_ID");
		int eRID = (Integer) groupRow.get("DST_ROUTER_ID");
		int iI = (Integer) groupRow.get("LINK_INTERFACE_ID");
		long id = (Long) groupRow.get("ID");
		String linkName = (String) groupRow.get("LINK_NAME");
		rVect.add(eRID);
		rVect.add(iI);
		rVect.add(id);
		rVect.add(linkName);
		// Vector keys compare by content, so the unique link ID keeps each link's key distinct.
		// Callers must look up by building an equal Vector or by iterating.
		linkHash.put(rVect, sRID);
	    }

	} catch (Exception e) {
	    nfLogger.severe("exception ex is " + e.getMessage());
	    e.printStackTrace();
	}
	return linkHash;
    }

    public void deleteNetworkLink(String id) {
	ResultSet rs = null;
	Connection conn = null;
	Statement stmt = null;
	try {
	    // The ID is placed in a quoted literal after escaping, so an ID with a quote cannot end
	    // the string early.
	    String query = "delete from NetworkMap where ID = '" + escapeSqlLiteral(id) + "'";
	    conn = RelationalAPI.getInstance().getConnection();
	    stmt = conn.createStatement();
	    stmt.executeUpdate(query);
	} catch (Exception e) {
	    nfLogger.severe("exception ex is " + e.getMessage());
	    e.printStackTrace();
	} finally {
	    try {
		if (rs != null)
		    rs.close();
		if (stmt != null)
		    stmt.close();
		if (conn != null)
		    conn.close();
	    } catch (Exception ee) {
		ee.printStackTrace();
	    }
	}
    }

    /**
     * Returns Switch when the router's FLOW_TYPE is nonzero, and Router otherwise. Router is also
     * returned for an unknown router, for a non-numeric ID, which throws inside the try, or for a
     * null ID.
     */
    public String getRouterType(String routerID) {
	ResultSet rs = null;
	Connection conn = null;
	Statement stmt = null;
	String deviceType = "Router";
	try {

	    String query = "select FLOW_TYPE from NetFlow_Router where ROUTER_ID=" + Long.parseLong(routerID.trim());
	    conn = RelationalAPI.getInstance().getConnection();
	    stmt = conn.createStatement();
	    rs = stmt.executeQuery(query);
	    while (rs.next()) {
		int type = rs.getInt(1);
		if (type != 0) {
		    deviceType = "Switch";
		}
	    }
	} catch (Exception e) {
	    nfLogger.severe("exception ex is " + e.getMessage());
	    e.printStackTrace();
	} finally {
	    try {
		if (rs != null)
		    rs.close();
		if (stmt != null)
		    stmt.close();
		if (conn != null)
		    conn.close();
	    } catch (Exception ee) {
		ee.printStackTrace();
	    }
	}
	return deviceType;
    }

    /**
     * Returns one router's location data under the keys location, xcor, ycor, rname and rid, where
     * rid is a Long. The map is empty when the router has no location or no active interface.
     */
    public Hashtable getLocationCordinates(int routerID) {
	Hashtable locHash = new Hashtable();
	try {
	    String query = "select distinct Gmap_Locations.ROUTER_ID,Gmap_Locations.LOCATION," + "Gmap_Locations.XCOORDINATE,Gmap_Locations.YCOORDINATE,NetFlow_Router.ROUTER_DISPLAYNAME from Gmap_Locations "
		    + "inner join NetFlow_Router on Gmap_Locations.ROUTER_ID=NetFlow_Router.ROUTER_ID inner join NetFlow_Interface " + "on Gmap_Locations.ROUTER_ID=NetFlow_Interface.ROUTER_ID and NetFlow_Interface.STATE=0 and NetFlow_Interface.INTERFACE_INDEX!=0 and Gmap_Locations.ROUTER_ID = "
		    + routerID;

	    Vector vect = DBQueryUtil.getInstance().executeQueryForSingleRow(query, 5);
	    if (vect != null && vect.size() > 0) {
		long rID = Long.parseLong((String) vect.get(0));
		String location1 = (String) vect.get(1);
		String xcoor = (String) vect.get(2);
		String ycoor = (String) vect.get(3);
		String rname = (String) vect.get(4);
		locHash.put("location", location1);
		locHash.put("xcor", xcoor);
		locHash.put("ycor", ycoor);
		locHash.put("rname", rname);
		locHash.put("rid", rID);
	    }
	} catch (Exception e) {
	    nfLogger.severe("Error retrieving Google Details");
	    e.printStackTrace();
	}
	return locHash;
    }

    /**
     * The long parameter is boxed to Long, so getGMapBean must be called with the same long value
     * to find the bean.
     */
    public void setGMapBean(long iI, GoogleMapBean gMapBean) {
	gmapHash.put(iI, gMapBean);
    }

    public GoogleMapBean getGMapBean(long iI) {
	return (GoogleMapBean) gmapHash.get(iI);
    }

    /**
     * Writes the proxy settings into nfa.properties and reloads them into NFAEEUtil. A missing
     * value in proxyHash makes setProperty throw NullPointerException, which is caught and turned
     * into CouldnotUpdate.
     */
    public String updateProxy(Hashtable proxyHash, String task) {
	String nfaProp = System.getProperty("server.home") + File.separator + "conf" + File.separator + "netflow" + File.separator + "nfa.properties";
	String message = null;
	try {
	    File propFile = new File(nfaProp);
	    Properties p = new Properties();
	    try (FileInputStream fis = new FileInputStream(propFile)) {
		p.load(fis);
	    }
	    p.setProperty("ProxyServer", (String) proxyHash.get("proxyServ"));
	    p.setProperty("ProxyPort", (String) proxyHash.get("proxyPort"));
	    p.setProperty("ProxyUser", (String) proxyHash.get("proxyUserName"));
	    // The password is stored Base64-encoded using the platform default charset;
	    // getProxySettings reverses this.
	    Base64.Encoder encoder = Base64.getEncoder();
	    String encodedUserPwd = encoder.encodeToString(((String) proxyHash.get("proxyPass")).getBytes());
	    p.setProperty("ProxyPass", encodedUserPwd);
	    try (FileOutputStream fos = new FileOutputStream(propFile)) {
		p.store(fos, null);
	    }
	    // Runs only after the file is written, so memory is reloaded from the same values that
	    // were saved.
	    NFAEEUtil.getInstance().loadProxyInformation(p);
	    message = "edituser.ChangesUpdated";
	} catch (Exception ee) {
	    ee.printStackTrace();
	    message = "CouldnotUpdate";
	}
	return message;
    }

    /**
     * Returns proxy server, port, user and decoded password in that order. Each entry is added
     * only when its key exists, so a missing key shifts later entries to lower indexes.
     */
    public Vector getProxySettings() {
	Vector proxyVect = new Vector();
	String nfaProp = System.getProperty("server.home") + File.separator + "conf" + File.separator + "netflow" + File.separator + "nfa.properties";
	try {
	    File propFile = new File(nfaProp);
	    Properties p = new Properties();
	    try (FileInputStream fis = new FileInputStream(propFile)) {
		p.load(fis);
	    }
	    if (p.getProperty("ProxyServer") != null) {
		proxyVect.add(p.getProperty("ProxyServer"));
	    }
	    if (p.getProperty("ProxyPort") != null) {
		proxyVect.add(p.getProperty("ProxyPort"));
	    }
	    if (p.getProperty("ProxyUser") != null) {
		proxyVect.add(p.getProperty("ProxyUser"));
	    }
	    if (p.getProperty("ProxyPass") != null) {
		// The MIME decoder skips line breaks and characters outside the Base64 alphabet instead of
		// throwing on them.
		Base64.Decoder decoder = Base64.getMimeDecoder();
		byte[] decodedUserByte = decoder.decode(p.getProperty("ProxyPass"));
		String decodedUserPwd = new String(decodedUserByte);
		proxyVect.add(decodedUserPwd);
	    }
	} catch (Exception ee) {
	    ee.printStackTrace();
	}
	return proxyVect;
    }

    /**
     * Accepts anything InetAddress.getByName can resolve, which includes host names that resolve
     * through DNS and not only literal addresses.
     */
    private static boolean isIpAddress(String ipaddr) {
	try {
	    InetAddress addr = InetAddress.getByName(ipaddr);
	    return true;
	} catch (Exception e) {
	    return false;
	}
    }

    /**
     * Returns every address already present in User_Defined_Names, as strings.
     */
    public static Vector getIPAddresses() {
	Vector returnVector = new Vector();
	String selQuery = "select IPADDRESS from User_Defined_Names";
	returnVector = DBQueryUtil.getInstance().executeQueryForSingleColumn(selQuery.toString());
	return returnVector;
    }

    /**
     * The addresses whose user-defined names came from the application manager.
     */
    public static ArrayList getAppManagerDNSIPAddresses() {
	// The type value is passed as a bind parameter, not concatenated into the SQL.
	java.util.LinkedList type = new java.util.LinkedList();
	type.add(Integer.valueOf(DNSResolver.DNS_UPDATED_FROM_APPLICATIONMANAGER));
	return DBQueryUtil.getInstance().executeQueryForSingleColumn("select IPADDRESS from User_Defined_Names where TYPE = ?", type);
    }

    /**
     * Loads address-to-name pairs from a file in the server's troubleshooting folder and returns a
     * localized message. Each accepted line goes into NetFlowUtil.userMap and triggers a
     * user-table update straight away. When a later line fails, the earlier lines stay applied.
     */
    public static String loadDNSTable(String fileName) {
	String LocaleValue1 = NetFlowUtil.Localevalue;
	Locale L = new Locale(LocaleValue1);
	ResourceBundle bundle = ResourceBundle.getBundle("resources/ApplicationResources", L);
	String messageString = null;
	HashSet checkHash = new HashSet();
	DataInputStream in = null;
	FileInputStream fstream = null;
	try {
	    File file = new File(System.getProperty("server.home") + File.separator + "troubleshooting" + File.separator + fileName);
	    fstream = new FileInputStream(file);
	    in = new DataInputStream(fstream);
	    String filePath = file.getCanonicalPath();
	    filePath = filePath.replace('\\', '/');
	    BufferedReader br = new BufferedReader(new InputStreamReader(in));
	    String strLine;
	    while ((strLine = br.readLine()) != null) {
		final String delimiter;
		if (strLine.contains(",")) {
		    delimiter = ",";
		} else if (strLine.contains(";")) {
		    delimiter = ";";
		} else if (strLine.contains("\t")) {
		    delimiter = "\t";
		} else {
		    delimiter = " ";
		}
		// Only the first delimiter splits the line, so the name keeps any later delimiters. A line
		// with none of the four gives index -1, substring throws, and the catch returns the error
		// message.
		int startIndex = strLine.indexOf(delimiter);
		int endIndex = strLine.length();
		String checkVar = strLine.substring(0, startIndex);
		checkVar = checkVar.replaceAll("\"", "");
		String dnsName = strLine.substring(startIndex + 1, endIndex);
		dnsName = dnsName.replaceAll("\"", "");
		long ip = IPRange.getAddrLong(checkVar);
		// A line is rejected when it does not resolve or when IPRange converts it to 0. The loop
		// stops at the first bad line.
		if (!isIpAddress(checkVar) || ip == 0) {
		    messageString = bundle.getString("IPgrplist.msg3") + " : " + bundle.getString("InvalidIpAddress") + ":" + checkVar;
		    return messageString;
		}
		// An address repeated within the same file stops the load with the duplicate message.
		if (checkHash.contains(checkVar)) {
		    checkHash.clear();
		    messageString = bundle.getString("runTime.douplicateValue");
		    return messageString;
		} else {
		    checkHash.add(checkVar);
		}

		// The stored addresses are fetched again for every line. An address already in the table
		// stops the load with the already-exists message.
		Vector ipVector = getIPAddresses();
		int intMaxID = 1;
		String maxIdQuery = "select MAX(ID) from User_Defined_Names";
		String maxID = DBQueryUtil.getInstance().executeQueryForSingleValue(maxIdQuery);
		if (maxID != null && maxID != "") {
		    intMaxID = Integer.parseInt(maxID);
		    intMaxID++;
		}
		String insertQuery = null;
		if (ipVector != null && ipVector.size() > 0) {
		    for (int i = 0; i < ipVector.size(); i++) {
			String ipAdds = (String) ipVector.get(i);
			if (ipAdds.equals(checkVar)) {
			    messageString = bundle.getString("IPgrplist.msg3") + " : " + checkVar + " " + bundle.getString("runTime.AlreadyExist");
			    return messageString;
			}
		    }
		    intMaxID++;
		} else {
		    intMaxID++;
		}
		// The map is keyed by the numeric address from IPRange, not by its text.
		NetFlowUtil.userMap.put(ip, dnsName);
		DNSResolver.getInstance().upadteUserTable();
	    }
	    messageString = bundle.getString("runTime.DNSUpdated");
	} catch (Exception ex) {
	    ex.printStackTrace();
	    messageString = bundle.getString("IPgrplist.msg3") + " : " + ex.getMessage();
	} finally {
	    // Runs on every exit path, including the early returns from inside the loop.
	    try {
		in.close();
		fstream.close();
	    } catch (Exception ee) {
		ee.printStackTrace();
	    }
	}
	return messageString;
    }

    /**
     * Records whether the VW engine is shut down under the ISVWSHUTDOWN property, then asks
     * VWServiceUtil to switch over. An empty or null task does nothing.
     */
    public void updateVWParam(String task) {
	if (task == null || task.equals("")) {
	    return;
	}
	// The flag is false only for vwstart and true for any other task, and is written as the text
	// true or false.
	boolean paramval = (!task.equals("vwstart"));
	String query = "select * from System_Properties where PARAMETER = 'ISVWSHUTDOWN'";
	ResultSet rs = null;
	Connection conn = null;
	Statement stmt = null;
	try {
	    conn = RelationalAPI.getInstance().getConnection();
	    stmt = conn.createStatement();
	    rs = stmt.executeQuery(query);
	    // An existing row is updated in place; otherwise a new row is inserted with PROP_ID one
	    // above the current maximum, or 1 when the table is empty.
	    if (rs.next()) {
		String updateqry = "update System_Properties set PARAMVALUE = '" + paramval + "' where PARAMETER = 'ISVWSHUTDOWN'";
		stmt.executeUpdate(updateqry);
	    } else {
		query = "select max(PROP_ID) from System_Properties";
		rs = stmt.executeQuery(query);
		int maxid = 0;
		while (rs.next()) {
		    maxid = rs.getInt(1);
		}
		query = "insert into System_Properties(PROP_ID,CATEGORY,PARAMETER,PARAMVALUE) values " + "(" + (++maxid) + ",'Application','ISVWSHUTDOWN','" + paramval
			+ "')";
		stmt.executeUpdate(query);
	    }

	} catch (Exception ex) {
	    ex.printStackTrace();
	} finally {
	    try {
		if (rs != null)
		    rs.close();
		if (stmt != null)
		    stmt.close();
		if (conn != null)
		    conn.close();

		// Runs in the finally block after the connection is closed, so the switch-over is
		// attempted even when the property could not be saved.
		VWServiceUtil.getInstance().switchOverVWDB(task);
	    } catch (Exception ex) {
		ex.printStackTrace();
	    }
	}
    }

    /**
     * Runs the start script from the engine's work bin directory through cmd on Windows or bash
     * elsewhere.
     */
    private void startVW() {
	ProcessBuilder pb = new ProcessBuilder();
	pb.directory(VWEngine.getInstance().workBinDir);
	if (VWEngine.isWindows) {
	    pb.command("cmd", "/c", "VWstartdb.bat");
	} else {
	    pb.command("bash", "VWstartdb.sh");
	}
	VWEngine.getInstance().executeService(pb);
    }

    private void stopVW() {
	ProcessBuilder pb = new ProcessBuilder();
	pb.directory(VWEngine.getInstance().workBinDir);

	// The stop script runs only when VWServiceUtil.isVWDB() is false, so the engine keeps running
	// when it is the active database.
	if (!VWServiceUtil.isVWDB()) {
	    if (VWEngine.isWindows) {
		pb.command("cmd", "/c", "VWstopdb.bat");
	    } else {
		pb.command("bash", "VWstopdb.sh");
	    }
	    VWEngine.getInstance().executeService(pb);
	}
    }

    /**
     * Checks that the given engine can be reached and used through a temporary node named test.
     * The engine is started first and stopped on every return.
     */
    public boolean testVWConnection(String host, String port, String uname, String pwd) {
	boolean isSuccess = false;
	Connection con = null;
	Statement stmt = null;
	ResultSet rs = null;
	File loadFile = null;
	BufferedWriter bw = null;
	BufferedReader br1 = null, br2 = null;
	String err1 = null, err = null;
	Process p = null;

	String vnodeName = "test";

	startVW();

	// On a non-Windows local host the credentials are cleared. Elsewhere a fixed fallback account
	// is tried when the given ones fail, and it replaces them only if it works.
	if (host.equalsIgnoreCase("localhost") && !VWEngine.isWindows) {
	    uname = "";
	    pwd = "";
	} else {
	    if (!testJDBCConnection(host, port, uname, pwd)) {
		if (testJDBCConnection(host, port, "ingres", "ingres")) {
		    uname = "ingres";
		    pwd = "ingres";
		}
	    }
	}

	// On a complete install the database is created when it does not exist yet, so the checks
	// below have a database to connect to.
	if (VWEngine.getInstance().isVWCompleteInstall()) {
	    if (!VWEngine.getInstance().isNetFlowDBExists(host, uname, pwd)) {
		VWEngine.getInstance().createNetFlowDB(true);
	    }
	}

	// The local non-Windows case is done once JDBC works; it needs no node.
	if (host.equalsIgnoreCase("localhost") && !VWEngine.isWindows && testJDBCConnection(host, port, uname, pwd)) {
	    stopVW();
	    return true;
	}

	// For other hosts, success needs working JDBC, a created node and a passing node check.
	if (testJDBCConnection(host, port, uname, pwd)) {
	    if (VWEngine.getInstance().createVNode(host, uname, pwd, vnodeName)) {
		isSuccess = VWEngine.getInstance().checkVNode(host, port, uname, pwd, vnodeName);
	    }
	}

	stopVW();
	return isSuccess;
    }// end of testVWConnection

    /**
     * Opens a JDBC connection to the engine database and proves write access by creating, filling
     * and reading a scratch table, which is dropped again on success. A null host is replaced with
     * the local host name.
     */
    public boolean testJDBCConnection(String host, String port, String uname, String pwd) {
	Connection conn = null;
	Statement stmt = null;
	ResultSet rset = null;
	String query = "";
	boolean isSuccess = false;

	// This check may create the database as a side effect before connecting.
	if (VWEngine.getInstance().isVWCompleteInstall()) {
	    if (!VWEngine.getInstance().isNetFlowDBExists(host, uname, pwd)) {
		VWEngine.getInstance().createNetFlowDB(true);
	    }
	}
	try {
	    Class.forName("com.ingres.jdbc.IngresDriver").newInstance();
	    if (host == null) {
		host = InetAddress.getLocalHost().getHostName();
	    }
	    conn = DriverManager.getConnection("jdbc:ingres://" + host + ":" + port + "/" + VWEngine.getInstance().getDBName(), uname, pwd);
	    stmt = conn.createStatement();
	    // Any scratch table left behind by an earlier failed run is dropped before the create, so
	    // the create does not fail on it.
	    stmt.execute("drop table if exists testtable");
	    query = "CREATE TABLE testtable (testfield VARCHAR(300) NOT NULL)";
	    stmt.execute(query);
	    query = "insert into testtable(testfield) values ('success')";
	    stmt.executeUpdate(query);
	    query = "select * from testtable";
	    rset = stmt.executeQuery(query);
	    if (rset.next()) {
		isSuccess = true;
	    }
	    // A success clears the failed-library flag that an earlier failure may have set.
	    if (VWEngine.getInstance().getDBFailedLib()) {
		VWEngine.getInstance().setDBFailedLib(false);
	    }
	} catch (SQLException sq) {
	    // The flag is set only on non-Windows hosts when the message holds both fixed phrases. Any
	    // other SQL error clears it.
	    VWEngine.getInstance().setDBFailedLib(sq.getMessage().contains("Database not available at this time") && sq.getMessage().contains("CREATEDB failed") && !VWEngine.isWindows);
	    sq.printStackTrace();
	} catch (Exception ex) {
	    ex.printStackTrace();
	    isSuccess = false;
	} finally {
	    try {
		// The scratch table is dropped only when the insert was read back, which also means stmt
		// is not null at this point.
		if (isSuccess) {
		    vwLogger.write("Vectorwise JDBC Connection is Sucessfull...");
		    query = "drop table testtable";
		    stmt.execute(query);
		}
		if (rset != null)
		    rset.close();
		if (stmt != null)
		    stmt.close();
		if (conn != null)
		    conn.close();
	    } catch (Exception ex) {
		ex.printStackTrace();
	    }
	}
	return isSuccess;
    }// end of testJDBCConnection

    /**
     * Saves new engine connection settings to nfa.properties after they pass the same checks as
     * testVWConnection. On success the engine stays running and the shutdown flag is cleared.
     */
    public boolean saveVWConnection(String host, String port, String uname, String pwd) {
	startVW();
	String vnodeName = "nfavw0";

	// Alternates between two node names so the new node never takes the name of the one in use.
	// Example: current nfavw0 gives nfavw1, and any other name gives nfavw0.
	if (VWEngine.getInstance().getVNodeName().equals("nfavw0")) {
	    vnodeName = "nfavw1";
	}

	// A non-Windows local host uses no node and blank credentials; other hosts may fall back to
	// the fixed account as in testVWConnection.
	if (host.equalsIgnoreCase("localhost") && !VWEngine.isWindows) {
	    uname = "";
	    pwd = "";
	    vnodeName = "";
	} else {
	    if (!testJDBCConnection(host, port, uname, pwd)) {
		if (testJDBCConnection(host, port, "ingres", "ingres")) {
		    uname = "ingres";
		    pwd = "ingres";
		}
	    }
	}

	if (testJDBCConnection(host, port, uname, pwd)) {
	    // The local non-Windows case proceeds even when node creation reports false, because no
	    // node is used there.
	    if (VWEngine.getInstance().createVNode(host, uname, pwd, vnodeName) || (host.equalsIgnoreCase("localhost") && !VWEngine.isWindows)) {
		String path = System.getProperty("server.home") + File.separator + "conf" + File.separator + "netflow" + File.separator + "nfa.properties";
		File propFile = new File(path);
		Properties p = new Properties();
		try {
		    if (host == null) {
			host = InetAddress.getLocalHost().getHostName();
		    }
		    try (FileInputStream fis = new FileInputStream(propFile)) {
			p.load(fis);
		    }
		    p.setProperty("VW_HOST", host);
		    p.setProperty("VW_PORT", port);
		    p.setProperty("VW_USERNAME", uname);
		    Base64.Encoder encoder = Base64.getEncoder();
		    // The password is stored Base64-encoded with the platform default charset; a null
		    // password throws here and takes the failure path, which stops the engine.
		    String encodedpwd = encoder.encodeToString(pwd.getBytes());
		    p.setProperty("VW_PWD", encodedpwd);
		    p.setProperty("VW_VNODE", vnodeName);
		    try (FileOutputStream fos = new FileOutputStream(propFile)) {
			p.store(fos, null);
		    }
		} catch (Exception ex) {
		    ex.printStackTrace();
		    stopVW();
		    return false;
		}
		// On success the engine is left running and the shutdown flag is cleared. stopVW runs only
		// on the failure paths.
		updateVWParam("vwstart");
		return true;
	    }
	}

	stopVW();
	return false;
    }
}
