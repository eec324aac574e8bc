package com.adventnet.netflow.utils;

import com.adventnet.db.api.RelationalAPI;
import com.adventnet.netflow.beans.ReportDetailsUtil;
import com.adventnet.netflow.flow.util.NetFlowUtil;
import com.adventnet.netflow.vectorwise.VWEngine;
import com.adventnet.netflow.vectorwise.VWEngineLogger;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Timestamp;
import java.util.Date;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.Locale;
import java.util.ResourceBundle;
import java.util.TreeMap;
import java.util.Vector;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.jfree.data.time.Millisecond;
import org.jfree.data.time.RegularTimePeriod;
import org.jfree.data.time.TimeTableXYDataset;

public class DBQueryUtil {

    private static Logger nfLogger = Logger.getLogger("com.adventnet.netflow");

    private static VWEngineLogger vwLogger = VWEngineLogger.getInstance();

    private static DBQueryUtil dbquery = null;

    private String localeValue1 = NetFlowUtil.Localevalue;

    Locale locale = new Locale(localeValue1);

    /**
     * The bundle uses the locale held in NetFlowUtil.Localevalue when the single instance was
     * created.
     */
    ResourceBundle bundle = ResourceBundle.getBundle("resources/ApplicationResources", locale);

    private static String dbType = System.getProperty("dbType");

    private static final String SNMP_CONNECTION = "Snmp_Connection";

    /**
     * Creates the shared instance on first call and returns the same one after.
     */
    public static DBQueryUtil getInstance() {
        if (dbquery == null) {
            dbquery = new DBQueryUtil();
        }

        return dbquery;
    }

    private ReportDetailsUtil getUtil() {
        return ReportDetailsUtil.getInstance();
    }

    /**
     * Returns null when no connection can be had; the failure is only logged, so callers fail
     * later on that null.
     */
    private Connection getConnection() {
        Connection conn = null;
        try {
            RelationalAPI r = RelationalAPI.getInstance();
            conn = r.getConnection();
        } catch (Exception ex) {
            nfLogger.severe("Exception in DBQueryUtil is " + ex.getMessage());
        }
        return conn;
    }

    /**
     * isVWDB picks the VW engine connection, otherwise the relational one; returns null on
     * failure.
     */
    public Connection getConnection(boolean isVWDB) {
        Connection conn = null;
        try {
            if (isVWDB) {
                VWEngine engine = VWEngine.getInstance();
                conn = engine.getVWConnection();
            } else {
                RelationalAPI r = RelationalAPI.getInstance();
                conn = r.getConnection();
            }
        } catch (Exception ex) {
            nfLogger.severe("Exception in DBQueryUtil is " + ex.getMessage());
        }
        return conn;
    }

    /**
     * Uses the relational database.
     */
    public Vector getResult(String query, int colNo, LinkedList whereCri) {
        return getResult(query, colNo, false, whereCri);
    }

    /**
     * Returns one Vector per row holding the first colNo columns as strings, counting from 1. On
     * any failure it logs and returns the rows read so far, possibly none.
     */
    public Vector getResult(String query, int colNo, boolean isVW, LinkedList whereCri) {
        ResultSet rs = null;
        Connection conn = null;
        PreparedStatement stmt = null;
        Vector wholeVector = new Vector();
        try {
            conn = isVW ? VWEngine.getInstance().getVWConnection() : getConnection();
            stmt = conn.prepareStatement(query);
            setStmtValues(conn, stmt, whereCri);

            rs = stmt.executeQuery();
            while (rs.next()) {
                Vector indVector = new Vector();
                for (int i = 1; i <= colNo; i++) {
                    String value = rs.getString(i);
                    indVector.addElement(value);
                }
                wholeVector.addElement(indVector);
            }
        } catch (Exception ex) {
            nfLogger.severe("exception ex is " + ex.getMessage());
            ex.printStackTrace();
        } finally {
            // Closed in reverse order of opening: result set, statement, then connection.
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
            } catch (Exception ex1) {
                nfLogger.severe("Got this exception for multicast column.No warm Just a warning. 1b");
            }
        }
        return wholeVector;
    }

    /**
     * Relational database, no field conversion.
     */
    public void getResult(String query, int colNo, Vector resVect, LinkedList whereCri) throws Exception {
        getResult(query, colNo, resVect, false, null, whereCri);
    }

    public void getResult(String query, int colNo, Vector resVect, boolean isVWDB, HashMap convFields, LinkedList whereCri) throws Exception {
        ResultSet rs = null;
        Connection conn = null;
        PreparedStatement stmt = null;
        // Cleared before every call, so after it returns the flag reflects only this call's rows.
        NetFlowUtil.fnfnbr=false;
        try {
            conn = !isVWDB ? getConnection() : VWEngine.getInstance().getVWConnection();
            stmt = conn.prepareStatement(query);
            setStmtValues(conn, stmt, whereCri);
            rs = stmt.executeQuery();
            // Rows are copied as strings unless this is the VW database and conversion fields are
            // given.
            if (!isVWDB || (convFields == null) || convFields.isEmpty()) {
                while (rs.next()) {
                    Vector indVector = new Vector();
                    for (int i = 1; i <= colNo; i++) {
                        // From column 14 on, a value other than -1 in the last column (two fewer with ipv6) sets fnfnbr.
                        if (i >= 14) {
                            // m is the column checked on every row at index 14 or above: with
                            // colNo 16 that is column 16, or column 14 when ipv6Chk is set.
                            // Results with fewer than 14 columns never set the flag.
                            int m = colNo;
                            if(NetFlowUtil.ipv6Chk)
                            {
                            	m = colNo -2;
                            }
                            if ((rs.getString(m) !=null && !rs.getString(m).equalsIgnoreCase("-1"))) {
                                NetFlowUtil.fnfnbr = true;
                            }
                            
                        }
                        	indVector.addElement(rs.getString(i));                            
                        
                    }
                    resVect.addElement(indVector);
                }
            } else{
                convertVWResults(rs, colNo, resVect, convFields);
            }
        } catch (Exception ex) {
            // Failures are logged with the query and rethrown to the caller.
            nfLogger.severe("Exception wile executing the log " + query);
            throw ex;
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
            } catch (Exception ex1) {
                ex1.printStackTrace();
            }
        }
    }

    public void getResultDscpApp(String query, int colNo, Vector resVect, boolean isVWDB, LinkedList whereCri) throws Exception {
        ResultSet rs = null;
        Connection conn = null;
        PreparedStatement stmt = null;
        Vector indVector = null;
        Hashtable hash = new Hashtable();

        try {
            conn = !isVWDB ? getConnection() : VWEngine.getInstance().getVWConnection();
            stmt = conn.prepareStatement(query);
            setStmtValues(conn, stmt, whereCri);
            rs = stmt.executeQuery();

            // Rows are grouped by column 2, and each group's vector gets column 3 then column 1
            // per row, so rows (a, k, x) and (b, k, y) give k -> [x, a, y, b].
            while (rs.next()) {
                String cP = rs.getString(2);
                // Hashtable takes no null keys, so a null in column 2 throws NullPointerException,
                // which is rethrown.
                if (!hash.containsKey(cP)) {
                    indVector = new Vector();
                } else {
                    indVector = (Vector) hash.get(cP);
                }
                indVector.addElement(rs.getString(3));
                indVector.addElement(rs.getString(1));
                hash.put(cP, indVector);
            }
            // The whole map is added as a single element; with no rows it is an empty Hashtable.
            resVect.addElement(hash);

        } catch (Exception ex) {
            throw ex;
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
            } catch (Exception ex1) {
                ex1.printStackTrace();
            }
        }
    }

    public void getResultQosHierApp(String query, int colNo, Vector resVect, boolean isVWDB, LinkedList whereCri) throws Exception {
        ResultSet rs = null;
        Connection conn = null;
        PreparedStatement stmt = null;
        Vector indVector = null;
        Hashtable hash = new Hashtable();

        try {
            conn = !isVWDB ? getConnection() : VWEngine.getInstance().getVWConnection();
            stmt = conn.prepareStatement(query);
            setStmtValues(conn, stmt, whereCri);
            rs = stmt.executeQuery();

            while (rs.next()) {
                StringBuilder hieKey = null;
                hieKey = new StringBuilder();
                // The key joins columns 2 and 3 with "::", e.g. "A::B"; a null column appears as
                // the text "null".
                hieKey.append(rs.getString(2)).append("::").append(rs.getString(3));
                String qosKey = hieKey.toString();

                indVector = (Vector) hash.get(qosKey);
                if (indVector == null) {
                    indVector = new Vector();
                    hash.put(qosKey, indVector);
                }

                // Column 4 then column 1 are appended for each row, in row order.
                indVector.addElement(rs.getString(4));
                indVector.addElement(rs.getString(1));
            }
            resVect.addElement(hash);

        } catch (Exception ex) {
            throw ex;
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
            } catch (Exception ex1) {
                ex1.printStackTrace();
            }
        }
    }

    public Vector createTempTableAndQueryDscpApp(String query, String query1, int col, Vector resVect) throws Exception {
        ResultSet rs = null;
        Connection conn = null;
        PreparedStatement stmt = null;

        try {
            // Both statements share one connection, so whatever query creates or fills in this
            // session is visible to query1. No whereCri values are bound here.
            conn = getConnection();
            stmt = conn.prepareStatement(query);
            stmt.executeUpdate();

            stmt = conn.prepareStatement(query1);
            rs = stmt.executeQuery();
            Vector indVector = null;
            Hashtable hash = new Hashtable();
            while (rs.next()) {
                String cP = rs.getString(2);
                if (!hash.containsKey(cP)) {
                    indVector = new Vector();
                } else {
                    indVector = (Vector) hash.get(cP);
                }
                indVector.addElement(rs.getString(3));
                indVector.addElement(rs.getString(1));
                hash.put(cP, indVector);
            }
            // The map is grouped the same way as in getResultDscpApp, and the same resVect is
            // returned.
            resVect.addElement(hash);

        } catch (Exception ex) {
            throw ex;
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
            } catch (Exception ex1) {
                ex1.printStackTrace();
            }
        }
        return resVect;
    }

    /**
     * Returns the current time minus the period length. The daily base 24*60*60*1000 = 86,400,000
     * fits in an int, and longer periods are multiplied as long, e.g. quarterly 90 days =
     * 7,776,000,000 ms. Any other timeFrame means one day; a null timeFrame throws
     * NullPointerException.
     */
    private long insertZeroValue(String timeFrame) {
        long timeInt = 24 * 60 * 60 * 1000;//1 day 
        if (timeFrame.equalsIgnoreCase("weekly")) {
            timeInt = timeInt * 7;
        } else if (timeFrame.equalsIgnoreCase("monthly")) {
            timeInt = timeInt * 30;
        } else if (timeFrame.equalsIgnoreCase("quarterly")) {
            timeInt = timeInt * 90;

        }
        return (System.currentTimeMillis() - timeInt);
    }

    public Hashtable executeGraphQuery(String inout, Vector vector, TimeTableXYDataset dataset, String tableperiod, TreeMap datHash, boolean cutOff, long eTime, int stH, int edH, LinkedList whereCri) throws Exception {
        // Same as the full form with isVWDB false.
        return executeGraphQuery(inout, vector, dataset, tableperiod, datHash, cutOff, eTime, false, stH, edH, whereCri);
    }

    public Hashtable executeGraphQuery(String inout, Vector vector, TimeTableXYDataset dataset, String tableperiod, TreeMap datHash, boolean cutOff, long eTime, boolean isVWDB, int stH, int edH, LinkedList whereCri) throws Exception {

        ResultSet rs = null;
        Connection conn = null;
        PreparedStatement stmt = null;
        boolean hasRows = false;
        TreeMap treeMapData = new TreeMap();
        Hashtable LastHash = new Hashtable();
        Hashtable wholeHash = new Hashtable();
        LinkedHashMap linkHash = new LinkedHashMap();
        double total = 0;
        double max = 0;
        double min = 0;
        double avg = 0;
        double tableMax = 0;
        double tableMin = 0;

        int count1 = 0;
        double memMax = 0;
        double memMin = 0;
        double dubTot = 0;

        try {
            conn = (!isVWDB) ? getConnection() : VWEngine.getInstance().getVWConnection();
            // All queries run on one connection, and each is bound with the same whereCri values.
            for (int i = 0; i < vector.size(); i++) {
                String query = (String) vector.get(i);
                nfLogger.finer("Query for traffic tab" + query);
                stmt = conn.prepareStatement(query);
                setStmtValues(conn, stmt, whereCri);
                rs = stmt.executeQuery();
                // Column 1 is the value, column 2 its timestamp, and columns 3 and 4 the row's
                // minimum and maximum.
                if (!tableperiod.equalsIgnoreCase("1Min")) {
                    while (rs.next()) {
                        Double db = new Double(rs.getDouble(1));
                        Timestamp dat = rs.getTimestamp(2);
                        // For "trouble" the column minimum and maximum are skipped; min and max
                        // are worked out from the merged series further down.
                        if (!tableperiod.equalsIgnoreCase("trouble")) {
                            if (count1 == 0) {
                                // A value of -1 marks missing data and is kept out of min and max;
                                // the first row seeds min and tableMin.
                                if (rs.getDouble(3) != -1) {
                                    min = rs.getDouble(3);
                                }
                                if (rs.getDouble(1) != -1) {
                                    tableMin = rs.getDouble(1);
                                }

                                count1++;
                            }
                            if (rs.getDouble(4) > max && rs.getDouble(4) != -1) {
                                max = rs.getDouble(4);
                            }
                            if (rs.getDouble(3) < min && rs.getDouble(3) != -1) {
                                min = rs.getDouble(3);
                            }
                            if (rs.getDouble(1) > tableMax && rs.getDouble(1) != -1) {
                                tableMax = rs.getDouble(1);
                            }
                            if (rs.getDouble(1) < tableMin && rs.getDouble(1) != -1) {
                                tableMin = rs.getDouble(1);
                            }
                        }
                        // Several queries may return the same timestamp; their values are summed
                        // so each point holds the combined total.
                        if (treeMapData != null && treeMapData.get(dat) != null) {
                            db = new Double(((Double) treeMapData.get(dat)).doubleValue() + db.doubleValue());
                        }

                        treeMapData.put(dat, db);
                        // linkHash keeps the order a timestamp was first seen, while treeMapData
                        // is sorted by time; a later sum replaces the value but not the position.
                        linkHash.put(dat, db);
                    }
                } else if (tableperiod.equalsIgnoreCase("1Min")) {
                    while (rs.next()) {
                        Double db = null;
                        Timestamp dat = rs.getTimestamp(2);
                        double dub = rs.getDouble(1);
                        // In the one-minute view zero values are left out entirely, so those
                        // timestamps get no point.
                        if (dub != 0) {
                            db = new Double(dub);
                        }
                        if (treeMapData != null && treeMapData.get(dat) != null && db != null) {
                            db = new Double(((Double) treeMapData.get(dat)).doubleValue() + db.doubleValue());
                        }
                        if (db != null) {
                            treeMapData.put(dat, db);
                            linkHash.put(dat, db);
                        }
                    }
                }
            }//end for
            ///To fetch the  details from the Memory         
            if (datHash != null) {
                Iterator itr = datHash.keySet().iterator();

                while (itr.hasNext()) {
                    Double db = null;
                    dubTot = 0;
                    Long time = (Long) itr.next();
                    Timestamp dat = new Timestamp(time.longValue());
                    // With cutOff, whole keys after eTime are skipped before any of their minutes
                    // are read.
                    if (cutOff) {
                        if (time > eTime) {
                            continue;
                        }
                    }
                    if (stH != 0 || edH != 0) {
                        // Hours and minutes are compared as HHMM numbers, so 09:30 gives 930.
                        // Setting both stH and edH to 0 turns the window off; otherwise the start
                        // is inclusive and the end exclusive.
                        int comp = dat.getHours() * 100 + dat.getMinutes();
                        if (comp < stH || comp >= edH) {
                            continue;
                        }
                    }
                    int ct = 0;
                    if (datHash.get(time) != null) {
                        // Each key is a start time in milliseconds and each value holds one count
                        // per minute, so entry i falls at time + i * 60000. With values {2, 0, 3},
                        // the nonzero minutes add up to 5, stored under the key's own timestamp.
                        long[] memData = (long[]) (long[]) datHash.get(time);
                        for (int i = 0; i < memData.length; i++) {
                            if (memData[i] != 0) {
                                long millis = time + (60000 * i);
                                Timestamp dat1;
                                // Minutes after eTime are always dropped, whether or not cutOff is
                                // set.
                                if (millis <= eTime) {
                                    dat1 = new Timestamp(millis);
                                } else {
                                    continue;
                                }
                                if (stH != 0 || edH != 0) {
                                    int comp = dat.getHours() * 100 + dat.getMinutes();
                                    if (comp < stH || comp >= edH) {
                                        continue;
                                    }
                                }
                                dubTot = dubTot + (double) memData[i];
                                if (dubTot != 0) {
                                    db = new Double(dubTot);
                                }
                                if (memData[i] > max) {
                                    max = (double) memData[i];
                                }
                                if (ct == 0 && memData[i] != 0 && memData[i] < min) {
                                    min = (double) memData[i];
                                    ct++;
                                }
                                if (memData[i] != 0 && (double) memData[i] < min) {
                                    min = (double) memData[i];
                                }
                            }
                        }//end for
                        if (treeMapData != null && treeMapData.get(dat) != null && db != null) {
                            db = new Double(((Double) treeMapData.get(dat)).doubleValue() + db.doubleValue());
                        }
                        if (db != null) {
                            treeMapData.put(dat, db);
                            linkHash.put(dat, db);
                            if (db.doubleValue() > tableMax) {
                                tableMax = db.doubleValue();
                            }
                            if (db.doubleValue() != 0 && db.doubleValue() < tableMin) {
                                tableMin = db.doubleValue();
                            }
                        }
                    }
                }
            }
            Date da;
            double val;
            int count = 0;
            // Points go to the dataset in time order, and total is the sum of all merged points.
            Iterator iterator = treeMapData.keySet().iterator();
            nfLogger.finer("going to Table period" + tableperiod);
            while (iterator.hasNext()) {
                da = (Date) iterator.next();
                val = ((Double) treeMapData.get(da)).doubleValue();
                // Every dataset add in this class locks the same shared calendar object, so these
                // additions never interleave across threads.
                synchronized (org.jfree.data.time.RegularTimePeriod.WORKING_CALENDAR) {
                    dataset.add(new Millisecond(da), val, inout);
                }

                // For these periods min and max come from the summed points, with the first point
                // seeding min.
                if (tableperiod.equalsIgnoreCase("1Min") || tableperiod.equalsIgnoreCase("trouble")) {
                    if (count == 0) {
                        min = (double) val;
                    }
                    if (val > max) {
                        max = val;
                    }
                    if (val < min) {
                        min = val;
                    }
                    count++;
                }
                total = val + total;
            }

            if (memMin != 0 && memMin < min) {
                min = memMin;
            }
            if (memMax > max) {
                max = memMax;
            }
            nfLogger.finer("Min is" + min);
            nfLogger.finer("Max is" + max);
        } catch (Exception ex) {
            ex.printStackTrace();
            // Failures are printed and rethrown, so no result map is returned.
            throw ex;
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
            } catch (Exception ex1) {
                ex1.printStackTrace();
            }

        }
        // Callers read the result through these keys; tableMax and tableMin are boxed as Double
        // like the others.
        wholeHash.put("data", linkHash);
        wholeHash.put("total", new Double(total));
        wholeHash.put("max", new Double(max));
        wholeHash.put("min", new Double(min));
        wholeHash.put("yaxis", "in MB");
        wholeHash.put("tableMax", tableMax);
        wholeHash.put("tableMin", tableMin);
        return wholeHash;
    }

    public double executeClientAppGraphQuery(Vector vector, TimeTableXYDataset dataset, String type, boolean isVWDB, HashMap convFields, String isNBAR) {
        double appMax = 1L;
        Hashtable wholeHash = new Hashtable();
        Vector vec = new Vector();

        ResultSet rs = null;
        Connection conn = null;
        PreparedStatement stmt = null;

        try {
            conn = !isVWDB ? getConnection() : VWEngine.getInstance().getVWConnection();
            // These queries bind no whereCri values.
            for (int i = 0; i < vector.size(); i++) {
                String query = (String) vector.get(i);
                nfLogger.log(Level.FINER, "application grpa query is={0}", query);
                stmt = conn.prepareStatement(query);
                rs = stmt.executeQuery();
                while (rs.next()) {
                    // Column 1 is the timestamp for all seven points of the row.
                    Date da = rs.getTimestamp(1);
                    String appName = null;
                    int j = 2;
                    int k = 9;
                    // Columns 2-8 hold the values, columns 9-15 the matching application names.
                    for (int ik = 0; ik < 7; j++, k++, ik++) {
                        double octValue = rs.getDouble(j);
                        appName = rs.getString(k);
                        // Names are translated through the resource bundle; a name with no entry
                        // throws, which is logged and ends the whole read.
                        appName = bundle.getString(appName);

                        synchronized (org.jfree.data.time.RegularTimePeriod.WORKING_CALENDAR) {
                            dataset.add(new Millisecond(da), octValue, appName);
                        }
                        vec.add(Double.valueOf(octValue));
                    }
                }//end while
            }//end for
            // appMax is the largest value read, or 1 when none were read or reading failed before
            // this point.
            if (vec.size() > 0) {
                appMax = ((Double) vec.get(0)).doubleValue();
            }
            double val;
            for (int count = 1; count < vec.size(); count++) {
                val = ((Double) vec.get(count)).doubleValue();
                if (val > appMax) {
                    appMax = val;
                }
            }
        } catch (Exception ex) {
            // Failures are logged, not thrown.
            nfLogger.severe("Application Graph query exception 1:" + ex.getMessage());
            ex.printStackTrace();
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
            } catch (Exception ex1) {
                nfLogger.severe("Application Graph query exception 2: " + ex1.getMessage());
            }
        }
        return appMax;
    }

    public double executeApplicationGraphQuery(Vector vector, TimeTableXYDataset dataset, String type, String isNBAR, LinkedList whereCri) {
        // Delegates with isVWDB false.
        return executeApplicationGraphQuery(vector, dataset, type, false, isNBAR, whereCri);
    }

    public double executeApplicationGraphQuery(Vector vector, TimeTableXYDataset dataset, String type, boolean isVWDB, String isNBAR, LinkedList whereCri) {
        // Delegates with convFields null and false for the extra flag.
        return executeApplicationGraphQuery(vector, dataset, type, isVWDB, null, isNBAR, false, whereCri);
    }
    
    public double executeApplicationGraphQuery(Vector vector, TimeTableXYDataset dataset, String type, boolean isVWDB, HashMap convFields, String isNBAR, LinkedList whereCri) {

        // Delegates with false for the extra flag.
        return executeApplicationGraphQuery(vector, dataset, type, isVWDB, convFields, isNBAR, false, whereCri);
    }


}
