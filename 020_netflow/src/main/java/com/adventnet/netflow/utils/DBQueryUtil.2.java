package com.adventnet.netflow.utils;
import com.adventnet.netflow.flow.util.NetFlowCacheMgr;
import com.adventnet.netflow.flow.util.NetFlowExtendedUtil;
import com.adventnet.netflow.flow.util.NetFlowUtil;
import com.adventnet.netflow.help.MSSQLExceptionHandler;
import com.adventnet.netflow.vectorwise.VWEngine;
import com.adventnet.netflow.vectorwise.VWUtil;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Date;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.LinkedList;
import java.util.List;
import java.util.ResourceBundle;
import java.util.Vector;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.jfree.data.time.Millisecond;
import org.jfree.data.time.RegularTimePeriod;
import org.jfree.data.time.TimeTableXYDataset;

/**
 * Query helpers that each open and close their own connection: the Vectorwise one when isVWDB is
 * set, otherwise getConnection(). Errors are logged and the helpers return defaults. Only
 * executeRawUpdate rethrows non-SQL exceptions.
 */
public class DBQueryUtil {

    private static Logger nfLogger = Logger.getLogger("com.adventnet.netflow");
    ResourceBundle bundle=ResourceBundle.getBundle("resources/ApplicationResources", locale);

    public double executeApplicationGraphQuery(Vector vector, TimeTableXYDataset dataset, String type, boolean isVWDB, HashMap convFields, String isNBAR,boolean fromForecast, LinkedList whereCri) {
        double appMax = 1;
        double octValue = 0;
        Vector vec = new Vector();
    
	Connection conn = null;
        PreparedStatement stmt = null;
        ResultSet rs = null;
        boolean nwCheck = type.equalsIgnoreCase("SrcNetworkIN")||type.equalsIgnoreCase("DstNetworkIN")||type.equalsIgnoreCase("SrcNetworkOUT")||type.equalsIgnoreCase("DstNetworkOUT");
        boolean dscpCheck = type.equalsIgnoreCase("DscpIN")||type.equalsIgnoreCase("DscpOUT") || "QoS".equalsIgnoreCase(type);
        boolean tosCheck = type.equalsIgnoreCase("TosIN")||type.equalsIgnoreCase("TosOUT");
        boolean protCheck = type.equalsIgnoreCase("ProtocolIN") || type.equalsIgnoreCase("ProtocolOUT");
        boolean appCheck = type.equalsIgnoreCase("ApplicationIN") || type.equalsIgnoreCase("ApplicationOUT") || "Application".equalsIgnoreCase(type);
        boolean isnbarTrue = "true".equalsIgnoreCase(isNBAR) ? true : false;
        boolean isAP = type.equalsIgnoreCase("accessPoint") || type.equalsIgnoreCase("WlcApConversation")?true:false;
	// contains is case-sensitive while the checks above ignore case. "ApplicationIN" gives "IN",
	// but "QoS", "Application" and "applicationin" all give "OUT".
	String dType = type.contains("IN") ? "IN" : "OUT";
        String mask = "";
        try {
            conn = !isVWDB ? this.getConnection() : VWEngine.getInstance().getVWConnection();
            for (int i = 0; i < vector.size(); i++) {
                String query = (String) vector.get(i);
                stmt = conn.prepareStatement(query);
                setStmtValues(conn, stmt, whereCri);
                nfLogger.log(Level.FINER, "application grpa query is={0}", query);
                boolean isartcol = false;boolean firstCheck = true;
                rs = stmt.executeQuery();
                while (rs.next()) {
                    octValue = rs.getDouble(1);
                    Date da = rs.getTimestamp(2);
                    String temp = rs.getString(3);
                    // Addresses containing ':' are left as text. A non-numeric value makes
                    // parseLong throw, which ends all remaining rows and queries.
                    if(isVWDB && convFields!=null && convFields.get("3")!=null && ((String)convFields.get("3")).equalsIgnoreCase("NTOA") && !temp.contains(":")){//Vectorwise returns the address as a number here - converting it back to IP
                        temp = VWUtil.toIPAddr(Long.parseLong(temp));
                    }
                    String appName = temp;
		    // Decided from the first row of each query only. Both flags are declared inside the
		    // query loop, so each query decides afresh.
		    if(firstCheck){
			// a first value containing "art" marks the column as resource bundle keys
			isartcol = appName.indexOf("art")!=-1;
			firstCheck = false;
		    }
                    // Only the first matching type is applied. The resource bundle lookup runs
                    // only when no type matched, and the access point lookup only when the column
                    // is not bundle keys either.
                    if (nwCheck) {
                        mask = rs.getString(4);
                        // A value that already holds "/" is kept as is. Otherwise it becomes "addr
                        // / mask".
                        appName = appName.indexOf("/")!=-1 ? appName : appName + " / " + mask;
                    } else if (dscpCheck) {
                        if (NetFlowUtil.dscpMapHash.containsKey(temp)) {
                            appName = (String) NetFlowUtil.dscpMapHash.get(temp);
                        }
                    } else if (tosCheck) {
                        if (!temp.equalsIgnoreCase("Others")) {
                            int tosin = Integer.parseInt(temp);
                            // Prints the top three bits as a number, then one letter per flag bit
                            // 0x10, 0x08, 0x04 and 0x02. For example, 184 (0xB8) gives 184>>>5 =
                            // 5, 0x10 set "L", 0x08 set "H", 0x04 and 0x02 clear "N", so "5   L
                            // H   N   N". "Others" is skipped because it is not numeric.
                            appName = (tosin >>> 5) + "   " + ((tosin & 0x10) == 0x10 ? "L" : "N") + "   " + ((tosin & 0x08) == 0x08 ? "H" : "N") + "   " + ((tosin & 0x04) == 0x04 ? "H" : "N") + "   " + ((tosin & 0x02) == 0x02 ? "H" : "N");
                        }
                    } else if (protCheck) {
                        if(!getUtil().isName(appName)){
                            if (getUtil().getProtNameFromProtID(Integer.parseInt(appName)) != null) {
                                appName = getUtil().getProtNameFromProtID(Integer.parseInt(appName));
                            } else {
                                appName = "Unknown";
                            }
                        }
                    } else if(appCheck){
                        // NBAR ids are parsed as Long. After that, a value that is still not a
                        // name must parse as an Integer or the whole read stops.
                        if(isnbarTrue) {
                            appName = NetFlowCacheMgr.getSingletonInstance().getNBAR2AppName(Long.valueOf(appName));
                        }
                        if (!getUtil().isName(appName)) {
                            appName = NetFlowCacheMgr.getSingletonInstance().getAppName(Integer.valueOf(appName));
                        }
		    }else if(isartcol && !isnbarTrue) { //Convert to language specific key if alert graph
			// getString throws MissingResourceException for an absent key, which stops the read
			// the same way.
			appName = bundle.getString(appName);
		    }else if(isAP) {
                        appName = (String) NetFlowExtendedUtil.apmacVsName.get(appName);
                    }
                    // The Date-based Millisecond constructor works on this shared static calendar,
                    // so every thread building a period holds its lock.
                    synchronized (RegularTimePeriod.WORKING_CALENDAR) {
                        // For forecasts every row goes into one series keyed "IN" or "OUT" instead
                        // of one series per name.
                        dataset.add(new Millisecond(da), octValue, fromForecast ? dType : appName);
                    }
                    Double db = new Double(octValue);
                    vec.add(db);
                }
            }
            // With no rows the result stays 1. The first value always replaces that start, so
            // all-zero data gives 0, and {0.5, 3, 2} gives 3.
            for (int count = 0; count < vec.size(); count++) {
                double val = (Double) vec.get(count);
                if (count == 0) {
                    appMax = val;
                }
                if (val > appMax) {
                    appMax = val;
                }
            }
        } catch (Exception e) {
            nfLogger.severe("Application Graph query exception 1:" + e.getMessage());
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
                nfLogger.severe("Application Graph query exception 2: " + ee.getMessage());
            }
        }
        return appMax;
    }


    public double executeConversationGraphQuery(Vector vector, TimeTableXYDataset dataset, Vector appNameList, LinkedList whereCri) {
        return executeConversationGraphQuery(vector, dataset, appNameList, false, whereCri);
    }

    /**
     * The legend depends only on appNameList (6 group, 0/1/2 columns, 5 dscp, 10 type, 11
     * showTos), so every row of every query shares one legend.
     */
    public double executeConversationGraphQuery(Vector vector, TimeTableXYDataset dataset, Vector appNameList, boolean isVWDB, LinkedList whereCri) {
        double appMax = 1;
        double octValue = 0;
        Hashtable hash = new Hashtable();

	Connection conn = null;
        PreparedStatement stmt = null;
        ResultSet rs = null;
        try {
            conn = !isVWDB ? this.getConnection() : VWEngine.getInstance().getVWConnection();
            for (int i = 0; i < vector.size(); i++) {
                String query = (String) vector.get(i);
                stmt = conn.prepareStatement(query);
                nfLogger.severe(" ConversationGraphQuery Query:" + query);
                rs = stmt.executeQuery();
                String legend = "";
                String dscp = "";
                while (rs.next()) {
                    octValue = rs.getDouble(1);
                    Date da = rs.getTimestamp(2);
                    String convGrp = (String) appNameList.get(6);
                    String appName = (String) appNameList.get(10);
                    String showTos = (String) appNameList.get(11);
                    // Compares with the text "null", not a null reference. In that case the legend
                    // stays empty.
                    if (!"null".equals(convGrp)) {
                        if (convGrp.equalsIgnoreCase("COLA")) {
                            legend = (String) appNameList.get(0);
                        } else if (convGrp.equalsIgnoreCase("COLB")) {
                            legend = (String) appNameList.get(1);
                        } else if (convGrp.equalsIgnoreCase("COLC")) {
                            legend = (String) appNameList.get(2);
                        } else if (convGrp.equalsIgnoreCase("COLH")) {
                            dscp = (String) appNameList.get(5);
                            legend = dscp;
                            if (NetFlowUtil.dscpMapHash.containsKey(dscp)) {
                                legend = (String) NetFlowUtil.dscpMapHash.get(dscp);
                            }
                        } else if (convGrp.equalsIgnoreCase("COLAB")) {
                            legend = (String) appNameList.get(0) + "-" + (String) appNameList.get(1);
                        } else {
                            // Any other group gets a legend only when the dscp is mapped. A TOS
                            // type or showTos "true" then replaces it, and the dscp must then
                            // parse as an int.
                            dscp = (String) appNameList.get(5);
                            String dscpName = "";
                            if (NetFlowUtil.dscpMapHash.containsKey(dscp)) {
                                legend = ((String) appNameList.get(0)) + " - " + ((String) appNameList.get(1)) + " - " + ((String) appNameList.get(2)) + " - " + (String) NetFlowUtil.dscpMapHash.get(dscp);
                            }
                            if (appName.equalsIgnoreCase("TosIN") || appName.equalsIgnoreCase("TosOUT") || showTos.equalsIgnoreCase("true")) {
                                int tosin = Integer.parseInt(dscp);
                                String tosName = (tosin >>> 5) + "   " + ((tosin & 0x10) == 0x10 ? "L" : "N") + "   " + ((tosin & 0x08) == 0x08 ? "H" : "N") + "   " + ((tosin & 0x04) == 0x04 ? "H" : "N") + "   " + ((tosin & 0x02) == 0x02 ? "H" : "N");
                                legend = ((String) appNameList.get(0)) + " - " + ((String) appNameList.get(1)) + " - " + ((String) appNameList.get(2)) + " - " + tosName;
                            }
                        }
                    }

                    synchronized (RegularTimePeriod.WORKING_CALENDAR) {
                        dataset.add(new Millisecond(da), octValue, legend);
                    }
                    java.sql.Timestamp dat = rs.getTimestamp(2);
                    Double db = new Double(octValue);
                    // Keyed by timestamp across all queries, so a later row with the same time
                    // replaces an earlier one. If one query gives 8 at 10:00 and a later one gives
                    // 5, the max below sees only 5.
                    hash.put(dat, db);
                }
            }
            Date d;
            double val;
            int count = 0;
            // Hashtable order is arbitrary, but the max does not depend on it.
            Enumeration en = hash.keys();
            while (en.hasMoreElements()) {
                d = (Date) en.nextElement();
                val = (Double) hash.get(d);
                if (count == 0) {
                    appMax = val;
                }

                if (val > appMax) {
                    appMax = val;
                }
                count++;
            }
        } catch (Exception e) {
            nfLogger.severe("Application Graph query exception 1:" + e.getMessage());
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
                nfLogger.severe("Conversation Graph query exception 2: " + ee.getMessage());
            }
        }
        return appMax;
    }
    
    /**
     * Always uses the regular connection. Returns 0 both when there is no row and on any error, so
     * callers cannot tell these apart.
     */
    public long getLong(String query, LinkedList whereCri) {
        ResultSet rs = null;
        Connection conn = null;
        PreparedStatement stmt = null;
        long toRet = 0;
        try {
	    conn = this.getConnection();
            stmt = conn.prepareStatement(query);
            setStmtValues(conn, stmt, whereCri);
            rs = stmt.executeQuery();
            if (rs.next()) {
                toRet = rs.getLong(1);
            }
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
            } catch (Exception ee) {
                ee.printStackTrace();
            }

        }
        return toRet;
    }

    public float getFloat(String query, LinkedList whereCri) {
        return getFloat(query, false, whereCri);
    }
    
    /**
     * Returns 0 when there is no row or on any error.
     */
    public float getFloat(String query, boolean isVWDB, LinkedList whereCri) {
        ResultSet rs = null;
        Connection conn = null;
        PreparedStatement stmt = null;
        float toRet = 0;
        try {
            conn = !isVWDB ? this.getConnection() : VWEngine.getInstance().getVWConnection();
            stmt = conn.prepareStatement(query);
            setStmtValues(conn, stmt, whereCri);
            rs = stmt.executeQuery();
            if (rs.next()) {
                toRet = rs.getFloat(1);
            }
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
            } catch (Exception ee) {
                ee.printStackTrace();
            }

        }
        return toRet;
    }

    public Vector executeQueryForSingleRow(String query, int count, LinkedList whereCri) {
        return executeQueryForSingleRow(query, count, false, whereCri);
    }

    /**
     * Reads only the first row, columns 1..count, as strings. The result is empty when there is no
     * row. If count exceeds the column count, the values read so far are returned.
     */
    public Vector executeQueryForSingleRow(String query, int count, boolean isVWDB, LinkedList whereCri) {
        Vector wholeVector = new Vector();
	
	Connection conn = null;
        PreparedStatement stmt = null;
        ResultSet rs = null;
        try {
            conn = !isVWDB ? this.getConnection() : VWEngine.getInstance().getVWConnection();
            stmt = conn.prepareStatement(query);
            setStmtValues(conn, stmt, whereCri);
            rs = stmt.executeQuery();
            if (rs.next()) {
                for (int i = 1; i <= count; i++) {
                    wholeVector.addElement(rs.getString(i));
                }
            }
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
            } catch (Exception ee) {
                ee.printStackTrace();
            }
        }
        return wholeVector;
    }

    /**
     * Method written to insert/update/delete multiple querys at the  same time
     * If any query fails execution it will not affect the other querys . Script
     * will continue with other querys.
     */
    public boolean executeUpdate(List<String> queryList) {
        boolean result = false;
        for (String query : queryList) {
            result = executeUpdate(query, null);
        }
        return result;
    }

    /**
     * Method used to execute insert/update/delete queries.
     * Returns false if the query fails with an SQL error; other exceptions are thrown to the caller.
     */
    public boolean executeRawUpdate(String query, LinkedList whereCri) throws Exception {
        return executeRawUpdate(query, false, whereCri);
    }

    /**
     * SQL errors are handled and reported as false. Other exceptions reach the caller. The
     * statement and connection are closed either way.
     */
    public boolean executeRawUpdate(String query, boolean isVWDB, LinkedList whereCri) throws Exception {
        Connection conn = null;
        PreparedStatement stmt = null;
        try {
            conn = !isVWDB ? this.getConnection() : VWEngine.getInstance().getVWConnection();
            stmt = conn.prepareStatement(query);
            setStmtValues(conn, stmt, whereCri);
            stmt.executeUpdate();
        } catch (SQLException e) {
            MSSQLExceptionHandler sqlh = new MSSQLExceptionHandler();
            sqlh.handleSQLException(e);
            e.printStackTrace();
            return false;
        } catch (Exception e) {
            throw e;
        } finally {
            try {
                if (stmt != null) {
                    stmt.close();
                }
                if (conn != null) {
                    conn.close();
                }
            } catch (Exception ee) {
                ee.printStackTrace();
            }
        }

        return true;
    }

    public Hashtable getTrafficForInterfaces(String query, LinkedList whereCri) {
        return getTrafficForInterfaces(query, false, whereCri);
    }

    /**
     * Sums column 2 per interface id. The collection times come from the last row seen, not
     * merged: rows (eth1, 100, t1, t2) and (eth1, 50, t3, t4) give 150 with t3, t4. With isAS the
     * times are not read and stay null.
     */
    public Hashtable getTrafficForInterfaces(String query,boolean isAS, LinkedList whereCri) {
        Hashtable hash = new Hashtable();
        double octValue = 0;
        long speed = 0L;
        String interfaceID = "";

        Connection conn = null;
        PreparedStatement stmt = null;
        ResultSet rs = null;
        try {
            conn = this.getConnection();
            stmt = conn.prepareStatement(query);
            setStmtValues(conn, stmt, whereCri);
            rs = stmt.executeQuery();
            while (rs.next()) {
                interfaceID = rs.getString(1);
                // A null or non-numeric value here ends the whole read. So does a null interface
                // id, because Hashtable rejects null keys.
                octValue = Double.parseDouble(rs.getString(2));
                TimeValue timeValue = new TimeValue();
                double val = 0;
                java.sql.Timestamp minCollTime = null;
                java.sql.Timestamp maxCollTime = null;
                if(!isAS){
                      minCollTime = rs.getTimestamp(3);
                      maxCollTime = rs.getTimestamp(4);
                }
                if (hash == null || hash.get(interfaceID) == null) {
                    timeValue = new TimeValue(octValue,minCollTime,maxCollTime);
                    hash.put(interfaceID, timeValue);
                } else {                    
                    TimeValue tv = (TimeValue)hash.get(interfaceID);
                    val = octValue + tv.getValue();
                    timeValue = new TimeValue(val,minCollTime,maxCollTime);
                    hash.put(interfaceID, timeValue);
                }
            }
        } catch (Exception e) {
            nfLogger.severe("exception is "+e.getMessage()+" the query is "+query+" isAS "+isAS);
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
        return hash;
    }

}
