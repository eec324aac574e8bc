/*
 * Runs SQL for the NetFlow code and turns the rows into vectors, maps, chart datasets and policy
 * beans. Most methods share one pattern: open a connection (the relational one from RelationalAPI,
 * or the VWEngine one when an isVWDB-style flag is set), prepare the query, and bind the whereCri
 * values through setStmtValues. They then read the rows and close result set, statement and
 * connection in a finally block. Shorter overloads pass null or false on to a fuller form. Graph
 * methods add points to a caller's TimeTableXYDataset and return a maximum or totals, and the
 * flow-row readers reset and set the static NetFlowUtil.fnfnbr flag.
 */
package com.adventnet.netflow.utils;

import com.adventnet.db.api.RelationalAPI;
import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.Join;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.Table;
import com.adventnet.netflow.beans.PolicyBean;
import com.adventnet.netflow.beans.QosClassBean;
import com.adventnet.netflow.beans.QosDataSet;
import com.adventnet.netflow.beans.ReportDetailsUtil;
import com.adventnet.netflow.cloudflow.vpc.utils.CloudFlowUtil;
import com.adventnet.netflow.dbutils.ConnectionUtil;
import com.adventnet.netflow.flow.collector.VWServiceUtil;
import com.adventnet.netflow.flow.util.DNSResolver;
import com.adventnet.netflow.flow.util.NetFlowCacheMgr;
import com.adventnet.netflow.flow.util.NetFlowExtendedUtil;
import com.adventnet.netflow.flow.util.NetFlowUtil;
import com.adventnet.netflow.help.MSSQLExceptionHandler;
import com.adventnet.netflow.vectorwise.VWEngine;
import com.adventnet.netflow.vectorwise.VWEngineLogger;
import com.adventnet.netflow.vectorwise.VWUtil;
import com.adventnet.nfaee.util.NFAEEUtil;
import com.adventnet.persistence.DataAccess;
import com.adventnet.persistence.DataAccessException;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Date;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Properties;
import java.util.ResourceBundle;
import java.util.TreeMap;
import java.util.Vector;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.jfree.data.time.Millisecond;
import org.jfree.data.time.Minute;
import org.jfree.data.time.RegularTimePeriod;
import org.jfree.data.time.TimeTableXYDataset;

/**
 * Callers share one instance obtained from getInstance. The instance keeps only the locale and
 * resource bundle read when it is built. Each query method opens and closes its own connection per
 * call, apart from executePreparedStmt, which works on a connection the caller owns and leaves it
 * open.
 */
public class DBQueryUtil {

    private static Logger nfLogger = Logger.getLogger("com.adventnet.netflow");

    /**
     * Receives the messages of the VWEngine-side paths that log there: the array form of
     * executeRawUpdate and the column count check in convertVWResults.
     */
    private static VWEngineLogger vwLogger = VWEngineLogger.getInstance();

    /**
     * Created by getInstance on first use and reused after that, so the locale and bundle fields
     * below are fixed at that moment for the life of the process.
     */
    private static DBQueryUtil dbquery = null;

    /**
     * A copy of NetFlowUtil.Localevalue taken when the instance is built; a later change to that
     * static field does not reach locale or bundle.
     */
    private String localeValue1 = NetFlowUtil.Localevalue;

    Locale locale = new Locale(localeValue1);

    /**
     * Loaded once for the instance's locale. executeClientAppGraphQuery and
     * executeApplicationGraphQuery pass series names through it; getString throws
     * MissingResourceException for an unknown key, which those methods catch, so the graph build
     * stops early with the points added so far.
     */
    ResourceBundle bundle = ResourceBundle.getBundle("resources/ApplicationResources", locale);

    private static String dbType = System.getProperty("dbType");

    private static final String SNMP_CONNECTION = "Snmp_Connection";

    /**
     * Lazy singleton: the first call builds the instance, and with it loads the resource bundle;
     * later calls return the same object.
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
     * Returns null after logging when RelationalAPI cannot supply a connection. Callers call
     * prepareStatement on the result inside their own try, so that failure shows up as a
     * NullPointerException handled by the calling method's catch block.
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
     * Public form that lets the caller pick the source: the VWEngine connection when isVWDB is
     * true, otherwise RelationalAPI. It also logs and returns null on failure, and the caller owns
     * the returned connection and must close it.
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

    public Vector getResult(String query, int colNo, LinkedList whereCri) {
        return getResult(query, colNo, false, whereCri);
    }

    /**
     * Reads every row of the query as a Vector of colNo strings and collects those vectors in
     * order. Failures are logged and swallowed, so the caller gets the rows read before the
     * failure, possibly none, instead of an exception.
     */
    public Vector getResult(String query, int colNo, boolean isVW, LinkedList whereCri) {
        ResultSet rs = null;
        Connection conn = null;
        PreparedStatement stmt = null;
        Vector wholeVector = new Vector();
        try {
            conn = isVW ? VWEngine.getInstance().getVWConnection() : getConnection();
            stmt = conn.prepareStatement(query);
            // Binds the whereCri values in order to the ? placeholders before execution; a null
            // list leaves the statement as prepared, which suits queries that carry their values
            // inline.
            setStmtValues(conn, stmt, whereCri);

            rs = stmt.executeQuery();
            while (rs.next()) {
                Vector indVector = new Vector();
                // Columns are read 1 to colNo with getString whatever their SQL type. A colNo
                // larger than the result's column count makes getString throw on the first row, so
                // the method then returns an empty Vector.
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
            // Closes result set, statement and connection in that order; an exception here is only
            // logged, and the collected rows are still returned.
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

    public void getResult(String query, int colNo, Vector resVect, LinkedList whereCri) throws Exception {
        getResult(query, colNo, resVect, false, null, whereCri);
    }

    /**
     * Appends each row, as a Vector of strings, to the caller's resVect and rethrows any failure
     * after logging the query text. It also resets NetFlowUtil.fnfnbr and sets it again when a row
     * carries a value other than -1 in the checked column, so the flag reflects only this query's
     * rows. For the VWEngine source with a non-empty convFields map, convertVWResults reads the
     * rows and applies the column conversions instead.
     */
    public void getResult(String query, int colNo, Vector resVect, boolean isVWDB, HashMap convFields, LinkedList whereCri) throws Exception {
        ResultSet rs = null;
        Connection conn = null;
        PreparedStatement stmt = null;
        // Reset before the query so a previous call's result does not carry over; it stays false
        // when no row passes the check or the query fails before reading.
        NetFlowUtil.fnfnbr=false;
        try {
            conn = !isVWDB ? getConnection() : VWEngine.getInstance().getVWConnection();
            stmt = conn.prepareStatement(query);
            setStmtValues(conn, stmt, whereCri);
            rs = stmt.executeQuery();
            // The plain loop runs for the relational source whatever convFields holds, and for the
            // VWEngine source only when there is nothing to convert.
            if (!isVWDB || (convFields == null) || convFields.isEmpty()) {
                while (rs.next()) {
                    Vector indVector = new Vector();
                    for (int i = 1; i <= colNo; i++) {
                        // From column 14 on, a value other than -1 in the last column (two fewer with ipv6) sets fnfnbr.
                        if (i >= 14) {
                            int m = colNo;
                            if(NetFlowUtil.ipv6Chk)
                            {
                            	// For example colNo 16 checks column 16, or column 14 when
                            	// NetFlowUtil.ipv6Chk is set. A colNo below 14 never reaches the
                            	// check, so the flag stays false for such queries.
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
                // convertVWResults catches its own exceptions, so a conversion failure is printed
                // there and not rethrown here; resVect keeps the rows converted before it.
                convertVWResults(rs, colNo, resVect, convFields);
            }
        } catch (Exception ex) {
            // Logs the query text and rethrows so the caller sees the failure; resVect may already
            // hold some rows by then.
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

    /**
     * Groups rows by column 2 into a Hashtable and appends that single table to resVect. The value
     * for a key is a Vector of alternating column 3 and column 1 strings: rows (10, A, x) and (20,
     * A, y) give A -> [x, 10, y, 20]. Column 2 must not be NULL, since Hashtable rejects null
     * keys; the resulting exception is rethrown to the caller.
     */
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
            // The table is appended even when the query returned no rows, so a successful call
            // adds exactly one element to resVect, possibly an empty table.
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

    /**
     * Like getResultDscpApp, but the key joins columns 2 and 3 with "::" and the pairs come from
     * columns 4 and 1. For example rows (5, P, C, x) and (7, P, C, y) give P::C -> [x, 5, y, 7]. A
     * NULL in a key column becomes the text null inside the key instead of failing.
     */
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
                hieKey.append(rs.getString(2)).append("::").append(rs.getString(3));
                String qosKey = hieKey.toString();

                // The vector is looked up once and registered on first sight; later rows append to
                // the same object, so no second put is needed.
                indVector = (Vector) hash.get(qosKey);
                if (indVector == null) {
                    indVector = new Vector();
                    hash.put(qosKey, indVector);
                }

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

    /**
     * Runs query as an update, then runs query1 on the same connection and groups its rows as
     * getResultDscpApp does, appending one Hashtable to resVect, which is also returned. Using one
     * connection lets query1 see session-scoped tables or state that query set up. Nothing is
     * bound, so both statements must be complete SQL text; failures are rethrown.
     */
    public Vector createTempTableAndQueryDscpApp(String query, String query1, int col, Vector resVect) throws Exception {
        ResultSet rs = null;
        Connection conn = null;
        PreparedStatement stmt = null;

        try {
            conn = getConnection();
            stmt = conn.prepareStatement(query);
            stmt.executeUpdate();
            // The first statement is closed before the second is prepared, so only the second one
            // is left in stmt for the finally block to close.
            stmt.close();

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
        return executeGraphQuery(inout, vector, dataset, tableperiod, datHash, cutOff, eTime, false, stH, edH, whereCri);
    }

    /**
     * Builds one time series, named by inout, from the queries in vector plus optional in-memory
     * minute data, and returns a Hashtable with the points under data and the keys total, max,
     * min, tableMax, tableMin and yaxis. Rows give a value in column 1 and a time in column 2;
     * outside the 1Min and trouble periods columns 3 and 4 also feed min and max. Points at the
     * same time from several queries or from memory are added together. Failures are printed and
     * rethrown.
     */
    public Hashtable executeGraphQuery(String inout, Vector vector, TimeTableXYDataset dataset, String tableperiod, TreeMap datHash, boolean cutOff, long eTime, boolean isVWDB, int stH, int edH, LinkedList whereCri) throws Exception {

        ResultSet rs = null;
        Connection conn = null;
        PreparedStatement stmt = null;
        boolean hasRows = false;
        // Keyed by Timestamp, so points come out in time order and values for the same time can be
        // summed before they reach the dataset.
        TreeMap treeMapData = new TreeMap();
        Hashtable LastHash = new Hashtable();
        Hashtable wholeHash = new Hashtable();
        // Returned under data: it holds the same sums as treeMapData but in first-insertion order,
        // database rows first and then times first seen in memory; a later sum for a known time
        // replaces the value without moving its position.
        LinkedHashMap linkHash = new LinkedHashMap();
        double total = 0;
        double max = 0;
        double min = 0;
        double avg = 0;
        // tableMax and tableMin follow column 1 values and memory sums, while max and min follow
        // columns 3 and 4 and the single per-minute memory values.
        double tableMax = 0;
        double tableMin = 0;

        // Counts only the first row over all queries: that row seeds min and tableMin, so the
        // later smaller-than comparisons start from a real value instead of 0.
        int count1 = 0;
        double memMax = 0;
        double memMin = 0;
        double dubTot = 0;

        try {
            // One connection serves all queries in vector; the result set and statement of the
            // previous query are closed just before the next one is prepared.
            conn = (!isVWDB) ? getConnection() : VWEngine.getInstance().getVWConnection();
            for (int i = 0; i < vector.size(); i++) {
                String query = (String) vector.get(i);
                nfLogger.finer("Query for traffic tab" + query);
                if (rs != null) { rs.close(); }
                if (stmt != null) { stmt.close(); }
                stmt = conn.prepareStatement(query);
                // The same whereCri list is bound to every query in vector, so each query must use
                // the same placeholders in the same order.
                setStmtValues(conn, stmt, whereCri);
                rs = stmt.executeQuery();
                // Two reading modes: for 1Min, zero values are dropped and columns 3 and 4 are not
                // read; for other periods every row becomes a point, and unless the period is
                // trouble its columns also move the extremes.
                if (!tableperiod.equalsIgnoreCase("1Min")) {
                    while (rs.next()) {
                        Double db = new Double(rs.getDouble(1));
                        Timestamp dat = rs.getTimestamp(2);
                        if (!tableperiod.equalsIgnoreCase("trouble")) {
                            if (count1 == 0) {
                                // Values of -1 are left out of min, max, tableMin and tableMax
                                // here and in the comparisons below, so such a row can still add
                                // its column 1 value as a point.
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
                        // Adds to a value already stored for the same time: 2.0 from the first
                        // query and 3.5 from the second at 10:05 give one point of 5.5.
                        if (treeMapData != null && treeMapData.get(dat) != null) {
                            db = new Double(((Double) treeMapData.get(dat)).doubleValue() + db.doubleValue());
                        }

                        treeMapData.put(dat, db);
                        linkHash.put(dat, db);
                    }
                } else if (tableperiod.equalsIgnoreCase("1Min")) {
                    while (rs.next()) {
                        Double db = null;
                        Timestamp dat = rs.getTimestamp(2);
                        double dub = rs.getDouble(1);
                        // A zero reading leaves db null, so it adds no point and creates no time
                        // slot in either map.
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
                // datHash maps a start time in milliseconds (Long) to a long[] of per-minute
                // values; as a TreeMap it hands the keys over in ascending order.
                Iterator itr = datHash.keySet().iterator();

                while (itr.hasNext()) {
                    Double db = null;
                    // dubTot is reset per key, so each key yields at most one point: the sum of
                    // the minute values that pass the filters below.
                    dubTot = 0;
                    Long time = (Long) itr.next();
                    Timestamp dat = new Timestamp(time.longValue());
                    // With cutOff set, keys after eTime are skipped whole; minute slots past eTime
                    // are dropped further down whatever cutOff says.
                    if (cutOff) {
                        if (time > eTime) {
                            continue;
                        }
                    }
                    // A non-zero stH or edH restricts points to a daily window written as
                    // hour*100+minute. For example stH 900 and edH 1730 keep 09:00 (900) and 17:29
                    // (1729) but drop 17:30 (1730) and 08:59 (859). Both zero means no window.
                    if (stH != 0 || edH != 0) {
                        int comp = dat.getHours() * 100 + dat.getMinutes();
                        if (comp < stH || comp >= edH) {
                            continue;
                        }
                    }
                    int ct = 0;
                    if (datHash.get(time) != null) {
                        long[] memData = (long[]) datHash.get(time);
                        // Slot i holds the minute that starts i minutes after the key time; zero
                        // slots are passed over.
                        for (int i = 0; i < memData.length; i++) {
                            if (memData[i] != 0) {
                                // For example slot 3 of key 10:00:00 stands for 10:03:00, the key
                                // time plus 180000 ms.
                                long millis = time + (60000 * i);
                                Timestamp dat1;
                                if (millis <= eTime) {
                                    dat1 = new Timestamp(millis);
                                } else {
                                    continue;
                                }
                                if (stH != 0 || edH != 0) {
                                    int comp = dat1.getHours() * 100 + dat1.getMinutes();
                                    if (comp < stH || comp >= edH) {
                                        continue;
                                    }
                                }
                                // Accepted minute values are summed as doubles; db is created once
                                // the running sum is non-zero and then tracks the sum.
                                dubTot = dubTot + (double) memData[i];
                                if (dubTot != 0) {
                                    db = new Double(dubTot);
                                }
                                // Memory raises max by the largest single accepted minute value,
                                // not by the per-key sum.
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
                        // The key's sum is added to any database point at the same Timestamp, then
                        // stored in both maps and compared with tableMax and tableMin.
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
            // Walks the points in time order, adding each to the dataset under series inout and
            // adding it to total.
            Iterator iterator = treeMapData.keySet().iterator();
            nfLogger.finer("going to Table period" + tableperiod);
            while (iterator.hasNext()) {
                da = (Date) iterator.next();
                val = ((Double) treeMapData.get(da)).doubleValue();
                // Each add happens while holding the lock on RegularTimePeriod.WORKING_CALENDAR,
                // as in the other graph methods of this class, so these dataset adds do not run at
                // the same moment as other code that takes that lock.
                synchronized (org.jfree.data.time.RegularTimePeriod.WORKING_CALENDAR) {
                    dataset.add(new Millisecond(da), val, inout);
                }

                // For 1Min and trouble, min restarts at the first summed point and max is raised
                // by summed points, so both describe the plotted series; max can still hold a
                // larger per-minute memory value set earlier.
                if (tableperiod.equalsIgnoreCase("1Min") || tableperiod.equalsIgnoreCase("trouble")) {
                    if (count == 0) {
                        min = val;
                    }
                    if (val > max) {
                        max = val;
                    }
                    if (val < min) {
                        min = val;
                    }
                    count++;
                }
                // total is the sum of the plotted points: points 2, 3 and 5 give 10.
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
        // The numbers are stored as Double objects; yaxis is set to the fixed text in MB on every
        // successful call.
        wholeHash.put("data", linkHash);
        wholeHash.put("total", new Double(total));
        wholeHash.put("max", new Double(max));
        wholeHash.put("min", new Double(min));
        wholeHash.put("yaxis", "in MB");
        wholeHash.put("tableMax", tableMax);
        wholeHash.put("tableMin", tableMin);
        return wholeHash;
    }

    /**
     * Each row of each query supplies seven named points at the time in column 1, the names passed
     * through the resource bundle. Returns the largest value seen, or 1 when no row was read.
     * Failures are logged rather than thrown, and the return then covers only the rows read before
     * the failure.
     */
    public double executeClientAppGraphQuery(Vector vector, TimeTableXYDataset dataset, String type, boolean isVWDB, HashMap convFields, String isNBAR) {
        double appMax = 1L;
        Hashtable wholeHash = new Hashtable();
        Vector vec = new Vector();

        ResultSet rs = null;
        Connection conn = null;
        PreparedStatement stmt = null;

        try {
            conn = !isVWDB ? getConnection() : VWEngine.getInstance().getVWConnection();
            for (int i = 0; i < vector.size(); i++) {
                String query = (String) vector.get(i);
                nfLogger.log(Level.FINER, "application grpa query is={0}", query);
                // No values are bound here, so each query in vector must be complete SQL text.
                stmt = conn.prepareStatement(query);
                rs = stmt.executeQuery();
                while (rs.next()) {
                    Date da = rs.getTimestamp(1);
                    String appName = null;
                    int j = 2;
                    int k = 9;
                    // Columns 2-8 hold the values, columns 9-15 the matching application names.
                    for (int ik = 0; ik < 7; j++, k++, ik++) {
                        double octValue = rs.getDouble(j);
                        appName = rs.getString(k);
                        // The column holds a bundle key; getString returns the localized text, and
                        // an unknown key throws MissingResourceException into the outer catch.
                        appName = bundle.getString(appName);

                        synchronized (org.jfree.data.time.RegularTimePeriod.WORKING_CALENDAR) {
                            dataset.add(new Millisecond(da), octValue, appName);
                        }
                        vec.add(Double.valueOf(octValue));
                    }
                }//end while
            }//end for
            // appMax starts at the first value collected and rises to the largest: values 4, 9 and
            // 2 give 9.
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
        return executeApplicationGraphQuery(vector, dataset, type, false, isNBAR, whereCri);
    }

    public double executeApplicationGraphQuery(Vector vector, TimeTableXYDataset dataset, String type, boolean isVWDB, String isNBAR, LinkedList whereCri) {
        return executeApplicationGraphQuery(vector, dataset, type, isVWDB, null, isNBAR, false, whereCri);
    }
    
    public double executeApplicationGraphQuery(Vector vector, TimeTableXYDataset dataset, String type, boolean isVWDB, HashMap convFields, String isNBAR, LinkedList whereCri) {

        return executeApplicationGraphQuery(vector, dataset, type, isVWDB, convFields, isNBAR, false, whereCri);
    }

    /**
     * Adds one point per row to dataset: value in column 1, time in column 2, and a series name
     * made from column 3 according to type. The name can be a network with mask, a DSCP name,
     * decoded TOS bits, a protocol name, an application name, a localized key or an access point
     * name. With fromForecast the series is named IN or OUT instead. Returns the largest value
     * over all rows, or 1 when none was read; failures are logged and end the reading early.
     */
    public double executeApplicationGraphQuery(Vector vector, TimeTableXYDataset dataset, String type, boolean isVWDB, HashMap convFields, String isNBAR,boolean fromForecast, LinkedList whereCri) {
        double appMax = 1;
        double octValue = 0;
        Vector vec = new Vector();
    
	Connection conn = null;
        PreparedStatement stmt = null;
        ResultSet rs = null;
        // One naming rule is applied per row, tried in the order network, DSCP, TOS, protocol,
        // application, localized key, access point; the type comparisons ignore case.
        boolean nwCheck = type.equalsIgnoreCase("SrcNetworkIN")||type.equalsIgnoreCase("DstNetworkIN")||type.equalsIgnoreCase("SrcNetworkOUT")||type.equalsIgnoreCase("DstNetworkOUT");
        boolean dscpCheck = type.equalsIgnoreCase("DscpIN")||type.equalsIgnoreCase("DscpOUT") || "QoS".equalsIgnoreCase(type);
        boolean tosCheck = type.equalsIgnoreCase("TosIN")||type.equalsIgnoreCase("TosOUT");
        boolean protCheck = type.equalsIgnoreCase("ProtocolIN") || type.equalsIgnoreCase("ProtocolOUT");
        boolean appCheck = type.equalsIgnoreCase("ApplicationIN") || type.equalsIgnoreCase("ApplicationOUT") || "Application".equalsIgnoreCase(type);
        boolean isnbarTrue = "true".equalsIgnoreCase(isNBAR) ? true : false;
        boolean isAP = type.equalsIgnoreCase("accessPoint") || type.equalsIgnoreCase("WlcApConversation")?true:false;
	// contains is case-sensitive: DscpIN and ProtocolIN give IN, while DscpOUT, QoS and
	// Application give OUT.
	String dType = type.contains("IN") ? "IN" : "OUT";
        String mask = "";
        try {
            conn = !isVWDB ? this.getConnection() : VWEngine.getInstance().getVWConnection();
            for (int i = 0; i < vector.size(); i++) {
                String query = (String) vector.get(i);
                if (rs != null) { rs.close(); }
                if (stmt != null) { stmt.close(); }
                stmt = conn.prepareStatement(query);
                setStmtValues(conn, stmt, whereCri);
                nfLogger.log(Level.FINER, "application grpa query is={0}", query);
                // Declared inside the loop, so the key-column test is redone on the first row of
                // each query in vector.
                boolean isartcol = false;boolean firstCheck = true;
                rs = stmt.executeQuery();
                while (rs.next()) {
                    octValue = rs.getDouble(1);
                    Date da = rs.getTimestamp(2);
                    String temp = rs.getString(3);
                    if(isVWDB && convFields!=null && convFields.get("3")!=null && ((String)convFields.get("3")).equalsIgnoreCase("NTOA") && !temp.contains(":")){//Vectorwise returns the address as a number here - converting it back to IP
                        temp = VWUtil.toIPAddr(Long.parseLong(temp));
                    }
                    String appName = temp;
		    if(firstCheck){
			// a first value containing "art" marks the column as resource bundle keys
			isartcol = appName.indexOf("art")!=-1;
			firstCheck = false;
		    }
                    if (nwCheck) {
                        mask = rs.getString(4);
                        appName = appName.indexOf("/")!=-1 ? appName : appName + " / " + mask;
                    } else if (dscpCheck) {
                        // Codes missing from NetFlowUtil.dscpMapHash keep their raw text as the
                        // series name.
                        if (NetFlowUtil.dscpMapHash.containsKey(temp)) {
                            appName = (String) NetFlowUtil.dscpMapHash.get(temp);
                        }
                    } else if (tosCheck) {
                        if (!temp.equalsIgnoreCase("Others")) {
                            int tosin = Integer.parseInt(temp);
                            // Decodes a TOS byte into the precedence (top three bits) and four
                            // flags: bit 0x10 gives L or N, bits 0x08, 0x04 and 0x02 give H or N.
                            // For example 184 (0xB8) gives "5   L   H   N   N". Text other than
                            // Others must be numeric, or parseInt throws and ends the reading.
                            appName = (tosin >>> 5) + "   " + ((tosin & 0x10) == 0x10 ? "L" : "N") + "   " + ((tosin & 0x08) == 0x08 ? "H" : "N") + "   " + ((tosin & 0x04) == 0x04 ? "H" : "N") + "   " + ((tosin & 0x02) == 0x02 ? "H" : "N");
                        }
                    } else if (protCheck) {
                        // A value that getUtil().isName does not accept is taken as a protocol
                        // number and mapped to its name, or to Unknown when the lookup returns
                        // null.
                        if(!getUtil().isName(appName)){
                            if (getUtil().getProtNameFromProtID(Integer.parseInt(appName)) != null) {
                                appName = getUtil().getProtNameFromProtID(Integer.parseInt(appName));
                            } else {
                                appName = "Unknown";
                            }
                        }
                    } else if(appCheck){
                        // With NBAR the column holds a long id mapped first by getNBAR2AppName;
                        // the result goes through getAppName, which parses it as an Integer, only
                        // when isName still rejects it.
                        if(isnbarTrue) {
                            appName = NetFlowCacheMgr.getSingletonInstance().getNBAR2AppName(Long.valueOf(appName));
                        }
                        if (!getUtil().isName(appName)) {
                            appName = NetFlowCacheMgr.getSingletonInstance().getAppName(Integer.valueOf(appName));
                        }
		    }else if(isartcol && !isnbarTrue) { //Convert to language specific key if alert graph
			appName = bundle.getString(appName);
		    }else if(isAP) {
                        // Access point names come from NetFlowExtendedUtil.apmacVsName keyed by
                        // the column text; a key missing from that map gives null as the name.
                        appName = (String) NetFlowExtendedUtil.apmacVsName.get(appName);
                    }
                    synchronized (RegularTimePeriod.WORKING_CALENDAR) {
                        // With fromForecast all rows of the call fall into a single IN or OUT
                        // series instead of one series per name.
                        dataset.add(new Millisecond(da), octValue, fromForecast ? dType : appName);
                    }
                    Double db = new Double(octValue);
                    vec.add(db);
                }
            }
            // Picks the largest value collected over all queries; the starting 1 remains only when
            // no row was read.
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
     * Adds one point per row (value in column 1, time in column 2) under a legend built from
     * appNameList alone, not from the row, so all rows of a call share one series. Returns the
     * largest of the values kept per timestamp, or 1 when no row was read; failures are logged and
     * end the reading early.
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
                if (rs != null) { rs.close(); }
                if (stmt != null) { stmt.close(); }
                stmt = conn.prepareStatement(query);
                nfLogger.severe(" ConversationGraphQuery Query:" + query);
                rs = stmt.executeQuery();
                String legend = "";
                String dscp = "";
                while (rs.next()) {
                    octValue = rs.getDouble(1);
                    Date da = rs.getTimestamp(2);
                    // Positions of appNameList read here: 0, 1 and 2 are legend parts, 5 the DSCP
                    // or TOS code, 6 the grouping, 10 a type compared with TosIN and TosOUT, and
                    // 11 the show-TOS flag as text.
                    String convGrp = (String) appNameList.get(6);
                    String appName = (String) appNameList.get(10);
                    String showTos = (String) appNameList.get(11);
                    // The grouping is compared with the text "null", not with a null reference;
                    // for that text the legend stays empty.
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
                            // For example entries "A" and "B" give the legend A-B.
                            legend = (String) appNameList.get(0) + "-" + (String) appNameList.get(1);
                        } else {
                            // Any other grouping joins three entries with the name for the code,
                            // as "a - b - c - name"; with a code missing from dscpMapHash and no
                            // TOS request the legend stays empty.
                            dscp = (String) appNameList.get(5);
                            String dscpName = "";
                            if (NetFlowUtil.dscpMapHash.containsKey(dscp)) {
                                legend = ((String) appNameList.get(0)) + " - " + ((String) appNameList.get(1)) + " - " + ((String) appNameList.get(2)) + " - " + (String) NetFlowUtil.dscpMapHash.get(dscp);
                            }
                            // A TOS request replaces the legend with the three entries and the
                            // decoded TOS form of the code, as in executeApplicationGraphQuery;
                            // the code must then be numeric text.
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
                    // Keyed by time only, so when rows share a timestamp the last one read is the
                    // one counted for the maximum.
                    hash.put(dat, db);
                }
            }
            Date d;
            double val;
            int count = 0;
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
     * Returns column 1 of the first row as a long from the relational database; 0 when there is no
     * row, the value is SQL NULL, or the query fails, in which case the failure is only printed.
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
     * Same as getLong but reads a float and can use the VWEngine connection; it returns 0 for no
     * row, NULL or a failure.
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
     * Returns the first row's columns 1 to count as strings; an empty Vector when no row matched
     * or the query failed before reading, and only the columns read so far when a later index is
     * out of range.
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
        // The flag returned is that of the last query only, so an earlier failure is hidden by a
        // later success, and an empty list returns false. Each query runs on its own relational
        // connection with nothing bound.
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
     * Update on the relational or VWEngine source. A failed connection lookup leaves conn null, so
     * prepareStatement throws NullPointerException, which the second catch rethrows to the caller.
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
            // The SQL error is handed to MSSQLExceptionHandler and printed before false is
            // returned; the finally block still closes statement and connection.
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
     * Sums column 2 per interface id from column 1 into a Hashtable of TimeValue objects. Unless
     * isAS is set, columns 3 and 4 give the collection times passed to each TimeValue, and the
     * times of the last row read for an id are the ones kept. Failures are logged with the query,
     * and the sums so far are returned.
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
                // Column 2 is parsed from text, so SQL NULL or non-numeric text throws and ends
                // the reading with the sums so far.
                octValue = Double.parseDouble(rs.getString(2));
                TimeValue timeValue = new TimeValue();
                double val = 0;
                java.sql.Timestamp minCollTime = null;
                java.sql.Timestamp maxCollTime = null;
                // With isAS the rows carry no times, and each TimeValue gets null for both.
                if(!isAS){
                      minCollTime = rs.getTimestamp(3);
                      maxCollTime = rs.getTimestamp(4);
                }
                // For example rows (12, 100) and (12, 250) leave id 12 with 350; a new TimeValue
                // replaces the stored one rather than changing it.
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

    /**
     * Runs query as an update, then reads query1 on the same connection and sums column 2 per
     * interface id as getTrafficForInterfaces does. Nothing is bound; failures are logged and the
     * partial table is returned.
     */
    public Hashtable createTempTableAndGetTraffic(String query, String query1,boolean isAS)
    {
                Hashtable hash=new Hashtable();
                ResultSet rs=null;
                Connection conn=null;
                PreparedStatement stmt=null;
                try{
                    conn = getConnection();
                    stmt = conn.prepareStatement(query);
                    stmt.executeUpdate();
                    stmt.close();
                    stmt = conn.prepareStatement(query1);
                    rs=stmt.executeQuery();
                    while(rs.next()){
                        String interfaceID=rs.getString(1);
                        double value=Double.parseDouble(rs.getString(2));
                        long speed=0l;
                        Timestamp minCollTime=null;
                        Timestamp maxCollTime=null;

                      if(!isAS)
                      {
                        // Here the times come from columns 4 and 5; column 3 is not read.
                        minCollTime=rs.getTimestamp(4);
                        maxCollTime=rs.getTimestamp(5);
                      }

                        TimeValue timeValue=new TimeValue();
                        if (hash!=null && hash.get(interfaceID)!=null){
                            TimeValue tv = (TimeValue)hash.get(interfaceID);
                            double val=tv.getValue()+value;
                            timeValue=new TimeValue(val,minCollTime,maxCollTime);
                            hash.put(interfaceID,timeValue);
                        }else{
                            timeValue=new TimeValue(value,minCollTime,maxCollTime);
                            hash.put(interfaceID,timeValue);
                        }
                    }
                }catch(Exception e){
                    nfLogger.severe("exception is "+e.getMessage());
                    e.printStackTrace();
                }finally{
                    try{
                        if(rs != null)rs.close();
                        if(stmt != null)stmt.close();
                        if(conn != null)conn.close();
                    }catch(Exception ee){
                        nfLogger.severe("exception 2 is "+ee.getMessage());
                    }
                }
                return hash;
    }
    /**
     * Maps router display name to a comma-separated list of link names for the given interface
     * ids. The ids are strings that must parse as integers; the parsing runs before the try, so a
     * non-numeric id throws NumberFormatException to the caller.
     */
    public Hashtable getRouterHashFromInterfaces(ArrayList interIDs)
    {
           Hashtable hash=new Hashtable();
           ResultSet rs=null;
           Connection conn=null;
           PreparedStatement stmt=null;
           // A null or empty list returns an empty table without running a query.
           if (interIDs==null || interIDs.size()==0){
               return hash;
           }
           StringBuffer query = new StringBuffer("select ROUTER_DISPLAYNAME, INTERFACE_ID, LINK_NAME from NetFlow_Router, NetFlow_Interface where NetFlow_Router.ROUTER_ID = NetFlow_Interface.ROUTER_ID and "+
                                       "INTERFACE_ID in (");
           LinkedList whereCri = new LinkedList();
           for(int kk=0; kk<interIDs.size(); kk++)
           {
               if (kk != 0)
                   query.append(", ");
               whereCri.add(Integer.parseInt((String)interIDs.get(kk)));
               // One placeholder per id, comma-separated: three ids give "in ( ? ,  ? ,  ? )",
               // bound in list order.
               query.append(" ? ");
           }
           query.append(")");
           try{
               conn = getConnection();
               stmt = conn.prepareStatement(query.toString());
               setStmtValues(conn, stmt, whereCri);
               rs = stmt.executeQuery();
               while (rs.next())
               {
                  String routerName=rs.getString(1);
                  String interfaceName=rs.getString(3);
                  String intName = interfaceName ;
                  // For example router R1 with links ge0 and ge1 becomes R1 -> "ge0, ge1", in row
                  // order.
                  if(hash!=null && hash.containsKey(routerName))
                  {
                      intName = (String)hash.get(routerName) + ", " + interfaceName;
                  }
                  hash.put(routerName, intName);
               }
           }catch(Exception e){
               nfLogger.severe("exception is "+e.getMessage());
               e.printStackTrace();
           }finally{
               try{
                   if(rs != null)rs.close();
                   if(stmt != null)stmt.close();
                   if(conn != null)conn.close();
               }catch(Exception ee){
                   nfLogger.severe("exception 2 is "+ee.getMessage());
               }
        }
           return hash;
    }
    /**
     * Reads every row of query1 as a Vector of col strings, appends them to resVect and returns
     * it. Nothing is bound. Failures are logged with both query texts and rethrown, after the
     * finally block closes the resources.
     */
    public Vector createTempTableAndQuery(String query, String query1,int col,Vector resVect) throws Exception
    {
                ResultSet rs=null;
                Connection conn=null;
                PreparedStatement stmt=null;
                try{
                    conn = getConnection();
                    stmt = conn.prepareStatement(query1);
                    rs=stmt.executeQuery();
                    while(rs.next()){
                        Vector indVector = new Vector();
                        for (int i =1; i <= col; i++) {
                            String a = rs.getString(i);
                            indVector.addElement(a);
                        }
                        resVect.addElement(indVector);
                    }

                }catch(Exception e){
                    nfLogger.severe("Exception While executing the Query : "+ query + "\n " +query1 + " \n ");
                    throw e;
                }finally{
                    try{
                        if(rs != null)rs.close();
                        if(stmt != null)stmt.close();
                        if(conn != null)conn.close();
                    }catch(Exception ee){
                        ee.printStackTrace();
                    }
                }
                return resVect;
    }

    /**
     * Runs query as an update, then reads query1 on the same connection, adding one point per row
     * (value in column 1, time in column 2, name from column 3) to dataset. Network types append
     * the column 4 mask, DSCP codes are named from dscpMapHash and TOS codes decoded. Returns the
     * largest of the values kept per timestamp, or 1 with no rows; failures are only printed.
     */
    public double createTempTableAndexecuteApplicationGraphQuery(String query, String query1, TimeTableXYDataset dataset,String type)
    {
       ResultSet rs=null;
       Connection conn=null;
       PreparedStatement stmt=null;
       double appMax=1.0;
       Hashtable hash=new Hashtable();
       String mask = "";
        try{
               conn = getConnection();
               stmt = conn.prepareStatement(query);
               stmt.executeUpdate();
               stmt.close();
               stmt = conn.prepareStatement(query1);
               rs=stmt.executeQuery();
               while(rs.next())
               {
                   double octValue=rs.getDouble(1);
                   Date da=rs.getTimestamp(2);
                   String temp = rs.getString(3);
                   String appName=temp;

                    if(type.equalsIgnoreCase("SrcNetworkIN") || type.equalsIgnoreCase("DstNetworkIN") || type.equalsIgnoreCase("SrcNetworkOUT") || type.equalsIgnoreCase("DstNetworkOUT"))
                        {
                            mask=rs.getString(4);
                            appName=appName+" / "+mask;
                        }
                    if(type.equalsIgnoreCase("DscpIN") || type.equalsIgnoreCase("DscpOUT"))
                   {
                       if (NetFlowUtil.dscpMapHash.containsKey(temp))
                       {
                           appName=(String)NetFlowUtil.dscpMapHash.get(temp);
                       }
                   }
                   else if(type.equalsIgnoreCase("TosIN") || type.equalsIgnoreCase("TosOUT"))
                   {
                       if(!temp.equalsIgnoreCase("Others"))
                       {
                           int tosin = Integer.parseInt(temp);
                           // Same TOS decoding as in executeApplicationGraphQuery: 184 gives "5
                           // L   H   N   N".
                           appName=(tosin>>>5)+"   "+(((tosin&16) == 16)?"L":"N")+"   "+(((tosin&8) == 8)?"H":"N") +"   "+(((tosin&4) == 4)?"H":"N") +"   "+(((tosin&2) == 2)?"H":"N");
                        }
                   }
                   synchronized(RegularTimePeriod.WORKING_CALENDAR)
                   {
                   dataset.add(new Millisecond(da),octValue,appName);
                   }
                   Timestamp dat = rs.getTimestamp(2);
                   Double db = new Double(octValue);
                   // Keyed by timestamp, so rows at the same time count once, with the last value
                   // read, in the maximum.
                   hash.put(dat, db);
               }
               int count = 0;
               Enumeration en = hash.keys();
               while (en.hasMoreElements())
               {
                   Date da = (Date) en.nextElement();
                   double val = (Double) hash.get(da);
                   if (count == 0)
                       appMax = val;
                   if (val > appMax)
                       appMax = val;
                   count++;
               }
           }catch(Exception e){
               e.printStackTrace();
           }finally{
               try{

                       if(rs != null)rs.close();
                       if(stmt != null)stmt.close();
                       if(conn != null)conn.close();

               }catch(Exception ee){
                   ee.printStackTrace();
               }
           }
           return appMax;

    }
    /**
     * Runs query as an update, then query1 on the same connection, and plots its rows under one
     * legend built from appNameList by the same rules as executeConversationGraphQuery. Returns
     * the largest of the values kept per timestamp, or 1 with no rows; failures are only printed.
     */
    public double createTempTableAndexecuteConversationGraphQuery(String query, String query1, TimeTableXYDataset dataset, Vector appNameList)
    {
       ResultSet rs=null;
       Connection conn=null;
       PreparedStatement stmt=null;
       double appMax=1.0;
       Hashtable hash=new Hashtable();

        try{
               conn = getConnection();
               stmt = conn.prepareStatement(query);
               stmt.executeUpdate();
               stmt.close();
               stmt = conn.prepareStatement(query1);
               rs=stmt.executeQuery();

               String legend = "";
               String dscp = "";
              while(rs.next())
               {
                   double octValue=rs.getDouble(1);
                   Date da=rs.getTimestamp(2);
                   String convGrp = (String)appNameList.get(6);
                   String appName = (String)appNameList.get(10);
                   String showTos = (String)appNameList.get(11);
                   if (!"null".equals(convGrp))
                   {
                       if(convGrp.equalsIgnoreCase("COLA"))
                            legend = (String)appNameList.get(0);
                       else if(convGrp.equalsIgnoreCase("COLB"))
                           legend = (String)appNameList.get(1);
                       else if(convGrp.equalsIgnoreCase("COLC"))
                           legend = (String)appNameList.get(2);
                       else if(convGrp.equalsIgnoreCase("COLH"))
                       {
                          dscp = (String)appNameList.get(5);
                          legend = dscp;
                          if(NetFlowUtil.dscpMapHash.containsKey(dscp))
                           legend = (String)NetFlowUtil.dscpMapHash.get(dscp);
                       }
                       else if(convGrp.equalsIgnoreCase("COLAB"))
                           legend = (String)appNameList.get(0)+"-"+(String)appNameList.get(1);
                      else
                       {
                           dscp = (String)appNameList.get(5);
                           String dscpName = "";
                           if(NetFlowUtil.dscpMapHash.containsKey(dscp))
                           legend = (String)appNameList.get(0) + " - "+(String)appNameList.get(1) + " - "+(String)appNameList.get(2) + " - "+(String)NetFlowUtil.dscpMapHash.get(dscp);
                            if(appName.equalsIgnoreCase("TosIN") || appName.equalsIgnoreCase("TosOUT") || showTos.equalsIgnoreCase("true"))
                               {
                                   int tosin = Integer.parseInt(dscp);
                                   String tosName=(tosin>>>5)+"   "+(((tosin&16) == 16)?"L":"N")+"   "+(((tosin&8) == 8)?"H":"N") +"   "+(((tosin&4) == 4)?"H":"N") +"   "+(((tosin&2) == 2)?"H":"N");
                                   legend=(String)appNameList.get(0) + " - "+(String)appNameList.get(1) + " - "+(String)appNameList.get(2) + " - "+tosName;
                            }
                       }
                   }
                  synchronized(RegularTimePeriod.WORKING_CALENDAR)
                   {
                   dataset.add(new Millisecond(da),octValue,legend);
                   }
                   Timestamp dat = rs.getTimestamp(2);
                   Double db = new Double(octValue);
                   hash.put(dat, db);
               }
               int count = 0;
               Enumeration en = hash.keys();
               while (en.hasMoreElements())
               {
                   Date da = (Date) en.nextElement();
                   double val = (Double) hash.get(da);
                   if (count == 0)
                       appMax = val;
                   if (val > appMax)
                       appMax = val;
                   count++;
               }
           }catch(Exception e){
               e.printStackTrace();
           }finally{
               try{

                       if(rs != null)rs.close();
                       if(stmt != null)stmt.close();
                       if(conn != null)conn.close();

               }catch(Exception ee){
                   ee.printStackTrace();
               }
           }


           return appMax;

    }

    public LinkedHashMap executeQueryForMetaTable(String query, LinkedList whereCri)
    {
        return executeQueryForMetaTable(query, false, whereCri);
    }

    /**
     * Maps column 1 to column 2 in row order; LinkedHashMap keeps the query's ordering, and a
     * repeated key keeps its first position but takes the later value. Failures are printed and
     * the entries so far returned.
     */
    public LinkedHashMap executeQueryForMetaTable(String query,boolean isVWDB,LinkedList whereCri)
    {
        LinkedHashMap hash=new LinkedHashMap();
                ResultSet rs=null;
                Connection conn=null;
                PreparedStatement stmt=null;
            try{
                    conn = !isVWDB ? getConnection() : VWEngine.getInstance().getVWConnection();
                    stmt = conn.prepareStatement(query);
                    setStmtValues(conn, stmt, whereCri);
                    rs=stmt.executeQuery();
                    while(rs.next()){
                        String tabName = rs.getString(1);
                        String buildNo = rs.getString(2);
                        hash.put(tabName, buildNo);
                      }
                }catch(Exception e){
                    e.printStackTrace();
                }finally{
                    try{
                        if(rs != null)rs.close();
                        if(stmt != null)stmt.close();
                        if(conn != null)conn.close();
                    }catch(Exception ee){
                        ee.printStackTrace();
                    }
                }
                return hash;
    }
    /**
     * Row reader for flow rows that differs from the six-argument form in where the fnfnbr check
     * starts: column 14 for the relational source, column 12 for the VWEngine source. Like that
     * form it resets the flag first and rethrows failures, here without logging the query.
     */
    public void getResult(String query, int colNo, Vector resVect, long tim, boolean isVWDB, HashMap convFields, LinkedList whereCri) throws Exception
    {
                ResultSet rs=null;
                Connection conn=null;
                PreparedStatement stmt=null;
                NetFlowUtil.fnfnbr = false;
                try{
                    conn = !isVWDB ? getConnection() : VWEngine.getInstance().getVWConnection();
                    stmt = conn.prepareStatement(query);
                    setStmtValues(conn, stmt, whereCri);
                    rs=stmt.executeQuery();
                    // Conversion runs only for the VWEngine source with a non-empty convFields;
                    // every other case reads raw strings.
                    if(isVWDB && convFields != null && !convFields.isEmpty() )
                    {
                            convertVWResults(rs, colNo, resVect, convFields);
                    }
                    else
                    {
                        while(rs.next()){
                            Vector indVector = new Vector();
                            for (int i =1; i <= colNo; i++) {
                                if((!isVWDB && i >=14) || (isVWDB && i >=12))
                                {
                                    // For example VWEngine rows with colNo 14 check column 14, or
                                    // column 12 with ipv6Chk; a colNo below the start column skips
                                    // the check.
                                    int m = colNo;
                                    if(NetFlowUtil.ipv6Chk){m -=2;}
                                    if((rs.getString(m) != null) && ( !rs.getString(m).equalsIgnoreCase("-1")))
                                        NetFlowUtil.fnfnbr = true;
                                }
                                indVector.addElement(rs.getString(i));
                            }
                            resVect.addElement(indVector);
                          }
                    }
                }catch(Exception e){
                    throw e;
                }finally{
                    try{
                        if(rs != null)rs.close();
                        if(stmt != null)stmt.close();
                        if(conn != null)conn.close();
                    }catch(Exception ee){
                        ee.printStackTrace();
                    }
                }
    }
    /**
     * Reads every row as a Vector of col strings into resVect on the relational connection and
     * returns it; nothing is bound, and failures are printed with the rows so far kept.
     */
    public Vector executeNBARQuery(String query, int col, Vector resVect)
    {
                ResultSet rs=null;
                Connection conn=null;
                PreparedStatement stmt=null;
                try{
                    conn = getConnection();
                    stmt = conn.prepareStatement(query);
                    rs=stmt.executeQuery();
                    while(rs.next()){
                        Vector indVector = new Vector();
                        for (int i =1; i <= col; i++) {
                            String a = rs.getString(i);
                            indVector.addElement(a);
                        }
                        resVect.addElement(indVector);
                    }

                }catch(Exception e){
                    e.printStackTrace();
                }finally{
                    try{
                        if(rs != null)rs.close();
                        if(stmt != null)stmt.close();
                        if(conn != null)conn.close();
                    }catch(Exception ee){
                        ee.printStackTrace();
                    }
                }
                return resVect;
    }
    /**
     * Returns each row as a three-element ArrayList (Long, Long, String) from START_INDEX,
     * END_INDEX and FILENAME. The full list comes back on success and the rows read so far after a
     * failure, which is printed.
     */
    public Vector executeQry(String qry, LinkedList whereCri)
    {
        Vector toRet = new Vector();
        ArrayList arrLst = null;
        ResultSet rs=null;
        Connection conn=null;
        PreparedStatement stmt=null;
        try{
                conn = getConnection();
                stmt = conn.prepareStatement(qry);
                setStmtValues(conn, stmt, whereCri);
                rs=stmt.executeQuery();
                while(rs.next())
                {
                    // Columns are read by label, so the query must return them under these names,
                    // in any position.
                    long sTime=rs.getLong("START_INDEX");
                    long eTime=rs.getLong("END_INDEX");
                    String fName=rs.getString("FILENAME");
                    arrLst= new ArrayList(3);
                    arrLst.add(new Long(sTime));
                    arrLst.add(Long.valueOf(eTime));
                    arrLst.add(fName);
                    toRet.add(arrLst);
                }
                // Returning inside the try still runs the finally block, so the connection is
                // closed before the caller gets the list.
                return toRet;
        }catch(Exception e)
        {
             e.printStackTrace();
         }
        finally{
         try{
             if(rs != null)rs.close();
             if(stmt != null)stmt.close();
             if(conn != null)conn.close();
         }catch(Exception ee){
                ee.printStackTrace();
         }
        }
        return toRet;
    }
    
	//return a hashtable with two cols in the result as key and value pair
	public Hashtable execForTwoCols(final String qry, final LinkedList whereCri) {
        final Hashtable hash = new Hashtable();
        ResultSet rs = null;
        Connection conn = null;
        PreparedStatement stmt = null;
        try {
            conn = this.getConnection();
            stmt = conn.prepareStatement(qry);
            setStmtValues(conn, stmt, whereCri);
            rs = stmt.executeQuery();
            while (rs.next()) {
                final String temp1 = rs.getString(1);
                final String temp2 = rs.getString(2);
                // A repeated column 1 value keeps the last row's column 2. A NULL in either column
                // makes Hashtable.put throw, which ends the reading with the entries so far.
                hash.put(temp1, temp2);
            }
        }
        catch (Exception e) {
            nfLogger.severe("exception is " + e.getMessage());
            e.printStackTrace();
        }
        finally {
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
            }
            catch (Exception ee) {
                nfLogger.severe("exception 2 is " + ee.getMessage());
            }
        }
        return hash;
    }
    
    public ArrayList execForTwoColumns(final String qry, final LinkedList whereCri) {
        return this.execForTwoColumns(qry, whereCri, false);
    }
    
    /**
     * Returns each row's first two columns as a two-element ArrayList, in row order; unlike
     * execForTwoCols, repeated keys and NULLs are kept. Failures are logged and the rows so far
     * returned.
     */
    public ArrayList execForTwoColumns(final String qry, final LinkedList whereCri, final boolean isVWDB) {
        final ArrayList aList = new ArrayList();
        ResultSet rs = null;
        Connection conn = null;
        PreparedStatement stmt = null;
        try {
            conn = (!isVWDB ? this.getConnection() : VWEngine.getInstance().getVWConnection());
            stmt = conn.prepareStatement(qry);
            setStmtValues(conn, stmt, whereCri);
            rs = stmt.executeQuery();
            while (rs.next()) {
                final ArrayList tempArr = new ArrayList();
                tempArr.add(rs.getString(1));
                tempArr.add(rs.getString(2));
                aList.add(tempArr);
            }
        }
        catch (Exception e) {
            nfLogger.severe("exception is " + e.getMessage());
            e.printStackTrace();
        }
        finally {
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
            }
            catch (Exception ee) {
                nfLogger.severe("exception 2 is " + ee.getMessage());
            }
        }
        return aList;
    }
    
    public Vector execQryForThreeCols(final String qry, final LinkedList whereCri) {
        return this.execQryForThreeCols(qry, false, whereCri);
    }
    
    /**
     * Same as execForTwoColumns with three columns per row, returned in a Vector.
     */
    public Vector execQryForThreeCols(final String qry, final boolean isVWDB, final LinkedList whereCri) {
        final Vector toRet = new Vector();
        ResultSet rs = null;
        Connection conn = null;
        PreparedStatement stmt = null;
        try {
            conn = (!isVWDB ? this.getConnection() : VWEngine.getInstance().getVWConnection());
            stmt = conn.prepareStatement(qry);
            setStmtValues(conn, stmt, whereCri);
            rs = stmt.executeQuery();
            while (rs.next()) {
                final String temp1 = rs.getString(1);
                final String temp2 = rs.getString(2);
                final String temp3 = rs.getString(3);
                final ArrayList tempArr = new ArrayList();
                tempArr.add(temp1);
                tempArr.add(temp2);
                tempArr.add(temp3);
                toRet.add(tempArr);
            }
        }
        catch (Exception e) {
            nfLogger.severe("exception is " + e.getMessage());
            e.printStackTrace();
        }
        finally {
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
            }
            catch (Exception ee) {
                nfLogger.severe("exception 2 is " + ee.getMessage());
            }
        }
        return toRet;
    }
     
    /**
     * Maps column 1 to "column2(column3)"; for example (7, R1, eth0) gives 7 -> "R1(eth0)".
     * Nothing is bound, and a repeated key keeps the last row.
     */
    public Hashtable executeForRouterIntName(final String qry) {
        final Hashtable hash = new Hashtable();
        ResultSet rs = null;
        Connection conn = null;
        PreparedStatement stmt = null;
        try {
            conn = this.getConnection();
            stmt = conn.prepareStatement(qry);
            rs = stmt.executeQuery();
            while (rs.next()) {
                final String temp1 = rs.getString(1);
                final String temp2 = rs.getString(2);
                final String temp3 = rs.getString(3);
                final String temp = temp2 + "(" + temp3 + ")";
                hash.put(temp1, temp);
            }
        }
        catch (Exception e) {
            nfLogger.severe("exception is " + e.getMessage());
            e.printStackTrace();
        }
        finally {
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
            }
            catch (Exception ee) {
                nfLogger.severe("exception 2 is " + ee.getMessage());
            }
        }
        return hash;
    }
    
    /**
     * Resolves selected ids into display data for one kind of selection, chosen by the first true
     * flag in the order interfaceGroup, ipGroup, accessPoint, accessPointGroup, ssidGroup, with
     * plain interfaces when none is set. A single id "-1" skips the query: the map holds a
     * resource key under deviceString and true under allDeviceSelected. Access points and
     * interfaces are handed to getWlcDetails and getInterfaceDetails; groups return their names
     * joined by ", " with isGroup true. deviceIds must not be null.
     */
    public Map getName(final String[] deviceIds, final boolean interfaceGroup, final boolean ipGroup, final boolean accessPoint, final boolean accessPointGroup, final boolean ssidGroup) {
        boolean isAllDeviceSelected = false;
        if (deviceIds.length == 1 && deviceIds[0].equals("-1")) {
            isAllDeviceSelected = true;
        }
        ResultSet rs = null;
        Connection conn = null;
        PreparedStatement stmt = null;
        final Map deviceDetails = new HashMap();
        final ArrayList deviceList = new ArrayList();
        final StringBuilder qryStr = new StringBuilder();
        final StringBuilder nameStr = new StringBuilder();
        if (interfaceGroup) {
            if (isAllDeviceSelected) {
                deviceDetails.put("deviceString", "nfa.alarm.allintfgrp");
                deviceDetails.put("allDeviceSelected", true);
                return deviceDetails;
            }
            qryStr.append("select BUSS_ID, BUSS_NAME from BusinessView where BUSS_ID in ");
        }
        else if (ipGroup) {
            if (isAllDeviceSelected) {
                deviceDetails.put("deviceString", "nfa.alarm.allipgrp");
                deviceDetails.put("allDeviceSelected", true);
                return deviceDetails;
            }
            qryStr.append("select IP_GROUP_ID, IP_GROUP_NAME from IPGroups where IP_GROUP_ID in ");
        }
        else {
            if (accessPoint) {
                if (isAllDeviceSelected) {
                    deviceDetails.put("deviceString", "nfa.alarm.allapmac");
                    deviceDetails.put("allDeviceSelected", true);
                    return deviceDetails;
                }
                return getWlcDetails(deviceIds);
            }
            else {
                if (accessPointGroup) {
                    if (isAllDeviceSelected) {
                        deviceDetails.put("deviceString", "webclient.nfa.schedule.APGroup.selectmsg");
                        deviceDetails.put("allDeviceSelected", true);
                        return deviceDetails;
                    }
                    qryStr.append("select APG_ID, APG_NAME from AccessPointGroupInfo where APG_ID in ");
                }
                else {
                    if (!ssidGroup) {
                        if (isAllDeviceSelected) {
                            deviceDetails.put("deviceString", "nfa.alarm.allintf");
                            deviceDetails.put("allDeviceSelected", true);
                            return deviceDetails;
                        }
                        return getInterfaceDetails(deviceIds);
                    }
                    if (isAllDeviceSelected) {
                        deviceDetails.put("deviceString", "webclient.nfa.schedule.SSIDGroup.selectmsg");
                        deviceDetails.put("allDeviceSelected", true);
                        return deviceDetails;
                    }
                    qryStr.append("select SSID_GROUP_ID, SSID_GROUP_NAME from SSIDGroupInfo where SSID_GROUP_ID in ");
                }
            }
        }
        qryStr.append(" ( ");
        final LinkedList whereCri = new LinkedList();
        // Adds one placeholder per id; the ids must parse as integers, and since this call is
        // outside the try a non-numeric id throws NumberFormatException to the caller.
        this.getDeviceIdStr(qryStr, deviceIds, whereCri);
        qryStr.append(" ) ");
        try {
            conn = this.getConnection();
            stmt = conn.prepareStatement(qryStr.toString());
            setStmtValues(conn, stmt, whereCri);
            rs = stmt.executeQuery();
            while (rs.next()) {
                nameStr.append(rs.getString(2)).append(", ");
            }
        }
        catch (Exception e) {
            e.printStackTrace();
        }
        finally {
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
            }
            catch (Exception ee) {
                ee.printStackTrace();
            }
        }
        // Cuts the trailing ", " left by the loop; when no name was read the map stays empty,
        // without a deviceString key.
        if (nameStr.length() > 2) {
            nameStr.setLength(nameStr.length() - 2);
            deviceDetails.put("deviceString", nameStr.toString());
            deviceDetails.put("isGroup", true);
        }
        return deviceDetails;
    }
    
    // appends one "?" placeholder per id, collects the ids as bind values and drops the trailing comma
    public void getDeviceIdStr(final StringBuilder qry, final String[] deviceIds, final LinkedList whereCri) {
        for (final String deviceId : deviceIds) {
            whereCri.add(Integer.parseInt(deviceId));
            qry.append("? ,");
        }
        // For example ids {"4", "7"} append "? ,? ," and leave "? ,? " in qry, with whereCri
        // holding 4 and 7.
        qry.deleteCharAt(qry.lastIndexOf(","));
    }
    
    /**
     * Keeps up to limit rows, keyed by column 1, each as a String[7] of columns 1 to 7 in order,
     * with NULL in column 2 or 5 replaced by "0". A repeated key keeps the later row but still
     * uses one of limit. Failures are printed and the rows so far returned.
     */
    public Hashtable getTrafficForAS(final String query, final boolean allrouters, int limit, final LinkedList whereCri) {
        final Hashtable hash = new Hashtable();
        ResultSet rs = null;
        Connection conn = null;
        PreparedStatement stmt = null;
        try {
            conn = this.getConnection();
            stmt = conn.prepareStatement(query);
            setStmtValues(conn, stmt, whereCri);
            rs = stmt.executeQuery();
            while (rs.next() && limit > 0) {
                final String[] timVal = { rs.getString(1), (rs.getString(2) != null) ? rs.getString(2) : "0", rs.getString(3), rs.getString(4), (rs.getString(5) != null) ? rs.getString(5) : "0", rs.getString(6), rs.getString(7) };
                hash.put(rs.getString(1), timVal);
                --limit;
            }
        }
        catch (Exception e) {
            e.printStackTrace();
        }
        finally {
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
            }
            catch (Exception ee) {
                ee.printStackTrace();
            }
        }
        return hash;
    }
    
    /**
     * Builds CBQoS policy beans from rows of policy, class, parent class, parent policy,
     * collection time, pre, post and dropped counts, plus a collection interval for selectedTab 3.
     * Top-level policies are keyed by name in the returned map; child policies sit in a separate
     * map attached to a top-level bean. Each row adds a QosDataSet at its time to the class bean
     * and its counts to class and policy totals. Returns null when the statement cannot be
     * prepared or run, and the partial map after later failures.
     */
    public Map executeCBQosQuery(final String query, final int selectedTab, final boolean singleClass, final LinkedList whereCri) {
        ResultSet rs = null;
        Connection conn = null;
        PreparedStatement stmt = null;
        Map<String, PolicyBean> policyHash = null;
        Map<String, PolicyBean> childPolicyHash = null;
        try {
            conn = this.getConnection();
            stmt = conn.prepareStatement(query);
            setStmtValues(conn, stmt, whereCri);
            rs = stmt.executeQuery();
            PolicyBean parentPolicyBean = null;
            policyHash = new HashMap<String, PolicyBean>();
            childPolicyHash = new HashMap<String, PolicyBean>();
            while (rs.next()) {
                final String policyName = rs.getString(1);
                final String className = rs.getString(2);
                final String parentClassName = rs.getString(3);
                final String parentPolicyName = rs.getString(4);
                PolicyBean policyBean = null;
                // A row is top-level when the parent policy is NULL, contains the text null, or
                // singleClass is set; one top-level bean is made per policy name.
                if (parentPolicyName == null || parentPolicyName.indexOf("null") != -1 || singleClass) {
                    policyBean = policyHash.get(policyName);
                    if (policyBean == null) {
                        policyBean = new PolicyBean();
                        policyBean.setType(selectedTab);
                        policyBean.setName(policyName);
                        policyBean.updateStatus(true);
                        policyHash.put(policyName, policyBean);
                        // parentPolicyBean changes only when a new top-level bean is made, so it
                        // is the last new top-level policy seen, not the parent named on the row.
                        parentPolicyBean = policyBean;
                    }
                }
                else {
                    // For example parent P, parent class C and policy Q give the key P_C_Q, so the
                    // same child policy under two parent classes gets two beans.
                    final String tempPolicy = parentPolicyName + "_" + parentClassName + "_" + policyName;
                    policyBean = childPolicyHash.get(tempPolicy);
                    if (policyBean == null) {
                        policyBean = new PolicyBean();
                        policyBean.setType(selectedTab);
                        policyBean.setName(policyName);
                        policyBean.updateStatus(false);
                        policyBean.setParentClassName(parentClassName);
                        policyBean.setParentPolicyName(parentPolicyName);
                        childPolicyHash.put(tempPolicy, policyBean);
                    }
                }
                // Classes are kept per policy bean by class name; a class first seen gets a new
                // QosClassBean that records its parent class.
                final Map<String, QosClassBean> classMap = policyBean.getClassHash();
                QosClassBean qosClassBean = classMap.get(className);
                if (qosClassBean == null) {
                    qosClassBean = new QosClassBean();
                    qosClassBean.setName(className);
                    qosClassBean.setParentClassName(parentClassName);
                    classMap.put(className, qosClassBean);
                }
                final Map<Timestamp, QosDataSet> dataHash = qosClassBean.getDataSet();
                final Timestamp collTime = rs.getTimestamp(5);
                final QosDataSet dataSet = new QosDataSet();
                long pre = rs.getLong(6);
                long post = rs.getLong(7);
                // A negative post value is stored and summed as 0; pre and dropped are used as
                // read.
                if (post < 0L) {
                    post = 0L;
                }
                long dropped = rs.getLong(8);
                dataSet.setCollectionTime(collTime);
                dataSet.setPre(pre);
                dataSet.setPost(post);
                dataSet.setDropped(dropped);
                // For tab 3 the totals get each value multiplied by the column 9 interval, while
                // the QosDataSet keeps the values set above; pre 100 with interval 300 adds 30000
                // to the totals but leaves 100 in the data set.
                if (selectedTab == 3) {
                    final long collInterval = rs.getLong(9);
                    pre *= collInterval;
                    post *= collInterval;
                    dropped *= collInterval;
                }
                qosClassBean.addPre(pre);
                qosClassBean.addPost(post);
                qosClassBean.addDropped(dropped);
                policyBean.addPre(pre);
                policyBean.addPost(post);
                policyBean.addDropped(dropped);
                // A second row for the same class and time replaces the earlier data set in
                // dataHash, but both rows' counts stay in the totals.
                dataHash.put(collTime, dataSet);
                // Runs after each row once both maps are non-empty, setting the whole child map on
                // the current parentPolicyBean; children read later still show there because the
                // same map object is shared.
                if (parentPolicyBean != null && policyHash.size() > 0 && childPolicyHash.size() > 0) {
                    nfLogger.finer("setting policy for::" + parentPolicyBean.getName());
                    parentPolicyBean.setChildStatus(true);
                    parentPolicyBean.setChildPolicy(childPolicyHash);
                }
            }
        }
        catch (Exception e) {
            nfLogger.info("error caught in exe CBQOS class qry");
            e.printStackTrace();
        }
        finally {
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
            }
            catch (Exception ee) {
                nfLogger.info("CBQos Exe qry finally block er : " + ee);
            }
        }
        nfLogger.finer("PolicyHash :" + policyHash);
        return policyHash;
    }
    
    /**
     * Same policy and class structure as executeCBQosQuery for the no-buffer count in column 6:
     * each row adds a QosDataSet holding that count and adds it to the class and policy totals. No
     * bean type is set, and the child map is attached once after all rows. Returns null when the
     * statement cannot be prepared or run, and the partial map after later failures.
     */
    public Map getCBQosNoBuffer(String query, boolean singleClass, LinkedList whereCri){
        ResultSet rs = null;
        Connection conn = null;
        PreparedStatement stmt = null;
        Map<String, PolicyBean> policyHash = null;
        Map<String, PolicyBean> childPolicyHash = null;
        
        try
        {

            conn= getConnection();
            stmt = conn.prepareStatement(query);
            DBQueryUtil.setStmtValues(conn, stmt, whereCri);
            rs = stmt.executeQuery();

            policyHash = new HashMap<String, PolicyBean>();
            childPolicyHash = new HashMap<String, PolicyBean>();
            PolicyBean parentPolicyBean = null;
            while(rs.next()){
                String policyName = rs.getString(1);
                String className = rs.getString(2);
                String parentClassName = rs.getString(3);
                String parentPolicyName = rs.getString(4);
                
                PolicyBean policyBean = null;
                
                if(parentPolicyName != null && parentPolicyName.indexOf("null") == -1 && !singleClass) {
                    // The child key order differs from executeCBQosQuery: policy Q, parent class C
                    // and parent policy P give Q_C_P here.
                    String lcpolicyName = policyName +"_" +parentClassName +"_" +parentPolicyName;
                    policyBean = childPolicyHash.get(lcpolicyName);
                    if(policyBean == null){
                        policyBean = new PolicyBean();
                        policyBean.setName(policyName);
                        policyBean.updateStatus(false);
                        policyBean.setParentClassName(parentClassName);
                        policyBean.setParentPolicyName(parentPolicyName);
                        childPolicyHash.put(lcpolicyName, policyBean);
                    }
                }else{
                    policyBean = policyHash.get(policyName);
                    if(policyBean == null){
                        policyBean = new PolicyBean();
                        policyBean.setName(policyName);
                        policyBean.updateStatus(true);
                        policyHash.put(policyName, policyBean);
                        parentPolicyBean = policyBean;
                    }
                }
                
                Map<String, QosClassBean> classMap = policyBean.getClassHash();
                QosClassBean qosClassBean = classMap.get(className);
                if(qosClassBean == null){
                    qosClassBean = new QosClassBean();
                    qosClassBean.setName(className);
                    qosClassBean.setParentClassName(parentClassName);
                    classMap.put(className, qosClassBean);
                }
                
                Map<Timestamp, QosDataSet> dataHash = qosClassBean.getDataSet();
                Timestamp collTime = rs.getTimestamp(5);
                QosDataSet dataSet = new QosDataSet();
                long buffQueue = rs.getLong(6);
                dataSet.setCollectionTime(collTime);
                dataSet.setNoBuff(buffQueue);
                
                qosClassBean.addNoBuff(buffQueue);
                policyBean.addNoBuff(buffQueue);
                
                dataHash.put(collTime, dataSet);

            }
            
            //if cbqos, then attach the child policies to the parent policy bean
            if(parentPolicyBean != null && policyHash.size() > 0 && childPolicyHash.size() > 0){
                parentPolicyBean.setChildStatus(true);
                parentPolicyBean.setChildPolicy(childPolicyHash);
            }
         }
        catch(Exception e)
        {
            nfLogger.info("error caught in exe CBQOS class qry");
            e.printStackTrace();
        }
        finally
        {
            try
            {
                if(rs!=null) rs.close();
                if(stmt!=null) stmt.close();
                if(conn!=null) conn.close();
            }
            catch(Exception ee)
            {
                nfLogger.info("CBQos Exe qry finally block er : " + ee );
            }
        }
        
        nfLogger.finer("PolicyHash :" + policyHash);
        return policyHash;
    }
    
    /**
     * Maps business id (column 1) to a Vector of interface ids (column 2). Each interface id not
     * yet in the caller's intfList is appended to it, so the list gains the distinct ids in
     * first-seen order on top of what it held. Failures are printed and the partial table
     * returned.
     */
    public Hashtable getBussInterfaceMap (Vector intfList, String query, LinkedList whereCri)
    {
        
        Hashtable hash = new Hashtable();
        ResultSet rs = null;
        Connection conn = null;
        PreparedStatement stmt = null;
        
        try
        {
            conn = getConnection();
            stmt = conn.prepareStatement(query);
            DBQueryUtil.setStmtValues(conn, stmt, whereCri);
            rs = stmt.executeQuery();
            while(rs.next())
            {
                String bussID = rs.getString(1);
                String ifID = rs.getString(2);
                //checking intf with same business id exist
                if(hash.containsKey(bussID))
                {
                    Vector v = (Vector) hash.get(bussID);
                    v.add(ifID);
                    hash.put(bussID, v);
                }
                else
                {
                    Vector v = new Vector();
                    v.add(ifID);
                    hash.put(bussID, v);
                }
                
                if(!intfList.contains(ifID))
                    intfList.add(ifID);
                
            }
            
        }
        catch(Exception ee)
        {
            ee.printStackTrace();
        }
        finally
        {
            try
            {
                if(rs!=null) rs.close();
                if(stmt!=null) stmt.close();
                if(conn!=null) conn.close();
            }
            catch(Exception ee)
            {
                ee.printStackTrace();
            }
        }
        return hash;
    }
    
    /**
     * Plots normal traffic (column 1) and multicast traffic (column 2) per minute (column 3) as
     * the series traffic and multicastTraffic, and returns totals, averages and the peak. Totals
     * and averages use the raw column values, while plotted points and maxTrf use the values
     * converted for the speed or utilization option. On a failure all five keys are set to 0.
     */
    public Hashtable getTrafficForMulticastGraph(String query,TimeTableXYDataset dataset,long timediff,String graphOption,long speed, boolean isShowMultiOnly, LinkedList whereCri)
    {
        Hashtable hash = new Hashtable();
        ResultSet rs = null;
        Connection conn = null;
        PreparedStatement stmt = null;
        long totalNrmTrf = 0L,totalMulticastTrf = 0L,max = 0L;
        int dataPointsCounter = 0;
        long  normaltraff, multicasttraff;
        
        Timestamp colTime = null;
        timediff = timediff/1000;
        
        try
        {
            // The source is decided by VWServiceUtil.isVWDB at call time rather than by a
            // parameter.
            conn = (!VWServiceUtil.isVWDB())?getConnection() : VWEngine.getInstance().getVWConnection();
            stmt = conn.prepareStatement(query);
            DBQueryUtil.setStmtValues(conn, stmt, whereCri);
            rs = stmt.executeQuery();
            while(rs.next())
            {
                dataPointsCounter++;
                normaltraff = rs.getLong(1); //normal traffic total
                // With isShowMultiOnly the normal value is zeroed before the totals, so it adds
                // nothing to totalNrmTrf and is plotted as 0.
                if(isShowMultiOnly){
                     normaltraff=0L;
                }
                multicasttraff = rs.getLong(2); //multicast traffic total
                
                //adding to total
                totalNrmTrf += normaltraff;
                // Totals add the raw counts before any conversion, so they stay in the query's
                // units whatever graphOption is.
                totalMulticastTrf += multicasttraff;
                
                colTime = rs.getTimestamp(3);
                // The seconds are cleared on the Timestamp before it becomes a Minute period.
                colTime.setSeconds(0);

                // speed turns a one-minute byte count into bits per second: 600 bytes give
                // 600*8/60 = 80. utilization also divides by speed: 600000 bytes at speed 1000
                // give 4800000/60000 = 80. Both use long division, so fractions are dropped; speed
                // 0 throws ArithmeticException, and the catch then sets the zero results.
                if(graphOption.equalsIgnoreCase("speed")){
                    normaltraff=(normaltraff*8)/60;
                    multicasttraff=(multicasttraff*8)/60;
                } else if(graphOption.equalsIgnoreCase("utilization")){
                    normaltraff=(normaltraff*8)/(speed*60);
                     multicasttraff=(multicasttraff*8)/(speed*60);
                }
                
                // max follows the larger of the two converted values of a row; when they are equal
                // neither branch runs, so that row does not raise max.
                if(normaltraff > multicasttraff  && normaltraff > max) {
                    max = normaltraff;
                }else if(multicasttraff > normaltraff && multicasttraff > max){
                     max = multicasttraff;
                }
                 synchronized(RegularTimePeriod.WORKING_CALENDAR) {
                    //adding values to the dataset
                    dataset.add(new Minute(colTime),normaltraff,"traffic");
                    // Both series get a point at each minute row, so the two lines share the same
                    // times.
                    dataset.add(new Minute(colTime),multicasttraff,"multicastTraffic");
                 }    
            }
            
            // With no rows the divisor becomes 1, so both averages come out 0. Averages use long
            // division: a total of 1000 over 7 points gives 142.
            if(dataPointsCounter == 0){
                dataPointsCounter = 1;
            }
            
            hash.put("totalNrmTrf", totalNrmTrf);
            hash.put("totalMulticastTrf",totalMulticastTrf);
            hash.put("avgNrmTrf", totalNrmTrf/dataPointsCounter);
            hash.put("avgMulticastTrf", totalMulticastTrf/dataPointsCounter);
            hash.put("maxTrf" ,max);
        }
        catch(Exception e)
        {
            hash.put("totalNrmTrf", 0L);
            hash.put("totalMulticastTrf",0L);
            hash.put("avgNrmTrf", 0L);
            hash.put("avgMulticastTrf", 0L);
            hash.put("maxTrf" ,0L);
            nfLogger.fine("the exception got because the table doesnt has multicast fields "+e.getMessage());
        }
        finally
        {
            try
            {
                if(rs!=null) rs.close();
                if(stmt!=null) stmt.close();
                if(conn!=null) conn.close();
            }
            catch(Exception ee)
            {
                nfLogger.severe("exception 2 is "+ee.getMessage());
            }
        }
        return hash;   
    }
        
      /**
       * Plots one multicast series per entity, named from the row according to app and
       * groupByField, and returns the peak converted value under maxTrf, or 0 on failure. Column 1
       * is the multicast count and column 2 the time; entity columns start at 3. Nothing is bound,
       * and the conversions match getTrafficForMulticastGraph.
       */
      public Hashtable getIndivTrafficForMulticastGraph(String app, String groupByField, String query,TimeTableXYDataset dataset,long timediff,String graphOption,long speed)
    {
        Hashtable hash = new Hashtable();
        ResultSet rs = null;
        Connection conn = null;
        PreparedStatement stmt = null;
        String entity = null;
        long max = 0L;
        int dataPointsCounter = 0;
        long multicasttraff;
        Timestamp colTime = null;
        timediff = timediff/1000;
       
        try
        {
            conn = (!VWServiceUtil.isVWDB())? getConnection() : VWEngine.getInstance().getVWConnection();
            stmt = conn.prepareStatement(query);
            rs = stmt.executeQuery();
            while(rs.next())
            {
                dataPointsCounter++;
                multicasttraff = rs.getLong(1); //multicast traffic total
                colTime = rs.getTimestamp(2);
                colTime.setSeconds(0);

                // For app names without Network: no grouping concatenates columns 3, 4 and 5 with
                // no separator; APP_ID maps a numeric id to its name unless isName accepts it; any
                // other field uses column 3.
                if(app.indexOf("Network") == -1 ){
                    if(groupByField.equalsIgnoreCase("none")){
                         entity = rs.getString(3);
                         entity = entity + rs.getString(4);
                         entity = entity + rs.getString(5);
                         
                    } else if(groupByField.equalsIgnoreCase("APP_ID")) {
                         entity = rs.getString(3);
                         if(!getUtil().isName(entity)){
                             entity=NetFlowCacheMgr.getSingletonInstance().getAppName(Integer.valueOf(entity));
                         }
                    } else {
                        // VWEngine rows hold the address as a number, which VWUtil.toIPAddr turns
                        // into text.
                        entity = (VWServiceUtil.isVWDB() ? VWUtil.toIPAddr(rs.getLong(3)):rs.getString(3)) ;
                    }
                }
                else{
                    // For Network reports with no grouping the name is c3/c6-c5-c4/c7 built from
                    // those columns; otherwise the VWEngine source builds "address/column 4" and
                    // the relational source uses column 3 as is.
                    if(groupByField.equalsIgnoreCase("none")){
                        entity=rs.getString(3)+"/"+rs.getString(6);
                        String appid=rs.getString(5);
                        String entity1=rs.getString(4)+"/"+rs.getString(7);
                        entity=entity+"-"+appid+"-"+entity1;
                    }else {
                        String nwDest=(VWServiceUtil.isVWDB() ? VWUtil.toIPAddr(rs.getLong(3)) + "/"+rs.getString(4):rs.getString(3));
                        entity=nwDest;
                    }
                }

                if(graphOption.equalsIgnoreCase("speed")){
                    multicasttraff=(multicasttraff*8)/60;
                } else if(graphOption.equalsIgnoreCase("utilization")){
                     multicasttraff=(multicasttraff*8)/(speed*60);
                }
                // max is seeded by the first row's converted value and then raised by larger ones.
                if(dataPointsCounter == 1) {
                       max = multicasttraff;
                }
                if(multicasttraff > max ){
                     max = multicasttraff;
                }
                
                 synchronized(RegularTimePeriod.WORKING_CALENDAR) {
                    dataset.add(new Minute(colTime),multicasttraff,entity);
                 }
            }
            hash.put("maxTrf" ,max);
        }
        catch(Exception e)
        {
            hash.put("maxTrf" ,0L);
            nfLogger.fine("the exception got because the table doesnt has multicast fields "+e.getMessage());
            e.printStackTrace();
        }
        finally
        {
            try
            {
                if(rs!=null) rs.close();
                if(stmt!=null) stmt.close();
                if(conn!=null) conn.close();
            }
            catch(Exception ee)
            {
                nfLogger.severe("exception 2 is "+ee.getMessage());
            }
        }
        return hash;   
    }
    
    /**
     * Runs the statements of qryArr in order on one connection. The first failure is logged to
     * vwLogger and rethrown, and the remaining statements are not run; this method does not undo
     * the ones already run. Returns true once every statement has run.
     */
    public boolean executeRawUpdate(String[] qryArr, boolean isVWDB) throws Exception{

        Connection conn = null;
        PreparedStatement stmt = null;
        
        try {
            
            conn = !isVWDB ? this.getConnection() : VWEngine.getInstance().getVWConnection();
            
            for(int i=0;i<qryArr.length;i++){
                try {

                    if (stmt != null) { stmt.close(); }
                    stmt = conn.prepareStatement(qryArr[i]);
                    stmt.executeUpdate();
                    
                } catch(Exception ee){

                    // The inner and outer catch blocks both log, so a failure appears twice in the
                    // VW log.
                    vwLogger.write("Exception : " + ee);
                    throw ee;
                }
            }
        } catch(Exception e) {

                vwLogger.write("Exception : " + e);
                throw e;
        } finally	{

                try	{
                        if (stmt != null) stmt.close();
                        if (conn != null) conn.close();
                }catch(Exception e) {
                        vwLogger.write("Exception : " + e);
                }
        }
        return true;
    }
    
    /**
     * Reads the rows into resVect as Vectors of strings, converting the columns named in
     * convFields, whose keys are 1-based column numbers as text. NTOA turns a number into address
     * text through VWUtil.toIPAddr; TOStoDSCP shifts a TOS value right by two, so 184 becomes 46.
     * It also sets NetFlowUtil.fnfnbr, checking from column 12. Failures are printed, not thrown,
     * and rows already converted stay in resVect.
     */
    public void convertVWResults(ResultSet rs, int colNo, Vector resVect, HashMap convFields){

        String fld = null;

        try {
            // When colNo disagrees with the result's column count, the real count wins after both
            // are logged, so the loop reads exactly the columns present.
            if (colNo != rs.getMetaData().getColumnCount()){
                vwLogger.write("colcnt : "+colNo +" - "+rs.getMetaData().getColumnCount());
                colNo = rs.getMetaData().getColumnCount();
            }
            while(rs.next())
            {
                Vector indVector = new Vector();
                for (int i = 1; i <= colNo; i++){
                    // For example 14 result columns with ipv6Chk check column 12; fewer than 12
                    // columns skip the check.
                    if( i >= 12){
                        int m = colNo;
                        if(NetFlowUtil.ipv6Chk){ m=m-2; }
                        if((rs.getString(m) != null) && !(rs.getString(m)).equalsIgnoreCase("-1"))	{
                                NetFlowUtil.fnfnbr=true;
                        }
                    }
                    if( convFields.containsKey( fld = Integer.toString(i) ) ){
                        fld = new String( (String)convFields.get(fld));
                        // An NTOA column must hold numeric text; NULL or other text makes
                        // parseLong throw and stops the conversion at that row.
                        if(fld.equalsIgnoreCase("NTOA")){ indVector.addElement(VWUtil.toIPAddr(Long.parseLong(rs.getString(i)))); }
                        else if(fld.equalsIgnoreCase("TOStoDSCP")){ indVector.addElement(Integer.toString(Integer.parseInt(rs.getString(i))>>2)); 
}
                        else{
                            indVector.addElement(rs.getString(i));
                        }
                    }
                    else{
                        indVector.addElement(rs.getString(i));
                    }
                }
                resVect.addElement(indVector);
            }
        }catch(Exception e){
            e.printStackTrace();
        }
    }
    
    public String getSelInterfaceQuery() {
        return getSelInterfaceQuery(false);
    }
    
    /**
     * Returns query text selecting interfaces in STATE 0 with a non-zero INTERFACE_INDEX. For a
     * cloud device, when CloudFlowUtil holds at least one region list, it returns getInterfaceList
     * instead: the ids themselves, comma-separated. Both forms fit inside an SQL IN ( ... ) list.
     */
    public String getSelInterfaceQuery(boolean isCloudDevice) {
        if(isCloudDevice && CloudFlowUtil.getInstance().getRegionVsIntfList().size() > 0) {
            return getInterfaceList();
        }
        StringBuilder sb = new StringBuilder();
        sb.append("select INTERFACE_ID from NetFlow_Interface where STATE=").append(0).append(" and INTERFACE_INDEX != 0 ");
        return sb.toString();
    }
    
    /**
     * Returns the ids of interfaces in STATE 0 with non-zero INTERFACE_INDEX, followed by those of
     * network interfaces in STATE 0, joined by commas, for example "5,9,12". When no id is found
     * the substring call throws, the catch logs it and an empty string is returned, as on any
     * other failure.
     */
    public String getInterfaceList() {
        ResultSet rs = null;
        Connection conn = null;
        PreparedStatement stmt = null;
        try {
            String query = "select INTERFACE_ID from NetFlow_Interface where STATE=0 and INTERFACE_INDEX != 0 ";
            conn = getConnection();
            stmt = conn.prepareStatement(query);
            rs = stmt.executeQuery();
            String result = "";
            while (rs.next()) {
                result += rs.getString("INTERFACE_ID") + ",";
            }
            query = "select INTERFACE_ID from NetFlow_NetworkInterface where STATE=0";
            // The first result set and statement are closed before the second query reuses the
            // variables, leaving only the second pair for the finally block.
            rs.close();
            stmt.close();
            stmt = conn.prepareStatement(query);
            rs = stmt.executeQuery();
            while (rs.next()) {
                result += rs.getString("INTERFACE_ID") + ",";
            }
            return result.substring(0, result.length() - 1);
        } catch(Exception e) {
            nfLogger.severe("exception is " + e.getMessage());
            e.printStackTrace();
        } finally {
            try {
                if (rs != null) 
                    rs.close();
                if(stmt!=null) 
                    stmt.close();
                if(conn!=null) 
                    conn.close();
            } catch(Exception ee) {
                ee.printStackTrace();
                nfLogger.severe("exception 2 is " + ee.getMessage());
            }
        }
        return "";
    }
    /**
     * Returns a fragment starting with " or ", to be appended to a where clause that already has a
     * condition; it widens the match to network interfaces in STATE 0.
     */
    public String getSelNWInterfaceQuery()
    {
        StringBuilder sb= new StringBuilder();
        sb .append( " or  IF_ID IN ( select INTERFACE_ID from NetFlow_NetworkInterface where STATE=").append( 0).append( " ) ");
        return sb.toString();
    }
    
    public HashMap execQryForNBARQoS(String qry,LinkedList whereCri){
        return execQryForNBARQoS(qry, 2, whereCri);
    }
    
    /**
     * Maps column 1 to an ArrayList of the next countVal columns as strings; the two-argument form
     * reads two. For example countVal 3 reads columns 2, 3 and 4. A repeated key keeps the last
     * row.
     */
    public HashMap execQryForNBARQoS(String qry,int countVal,LinkedList whereCri){
        HashMap aList=new HashMap();
        // Turns the count into the last column index, since the values start at column 2.
        countVal=countVal+1;
        ResultSet rs = null;
        Connection conn = null;
        PreparedStatement stmt = null;

        try
        {
            conn = getConnection();
            stmt = conn.prepareStatement(qry);
            DBQueryUtil.setStmtValues(conn, stmt, whereCri);
            rs = stmt.executeQuery();
            while(rs.next())
            {
                ArrayList tempArr = new ArrayList();
                for(int count = 2;count<=countVal;count++) {
                    tempArr.add(rs.getString(count));
                }
                aList.put(rs.getString(1),tempArr);
            }
        }
        catch(Exception e)
        {
            nfLogger.severe("exception is "+e.getMessage());
            e.printStackTrace();

        }
        finally
        {
            try
            {
                if(rs!=null) rs.close();
                if(stmt!=null) stmt.close();
                if(conn!=null) conn.close();
            }
            catch(Exception ee)
            {
                ee.printStackTrace();
                nfLogger.severe("exception 2 is "+ee.getMessage());
            }
        }
        return aList;
    }
    
    /**
     * Maps a user name, built by NFAEEUtil.getUserName from columns 1 to 3, to Properties holding
     * emailId, landLine, mobileNo, twitterId and smsId (empty text when NULL) and NFADECSUserID
     * from column 9. A uId of -1 reads every user; any other value narrows the login join to that
     * user id. Failures are logged and the users so far returned.
     */
    public HashMap<String, Properties> execForUname(long uId)
    {
        HashMap aList = new HashMap();
        ResultSet rs = null;
        Connection conn = null;
        PreparedStatement stmt = null;
        try
        {
            // uId is a long, so it goes into the text as a plain number; -1 leaves the user
            // condition out entirely.
            String qry = "Select AaaLogin.DOMAINNAME , AaaLogin.NAME, PROP_VALUE,  EMAILID, LANDLINE , MOBILE, SMSMAILID,  TWITTERID , AaaLogin.USER_ID from AaaUser  inner join  AAALogin on (AAALogin.USER_ID=AaaUser.USER_ID " + (uId != -1L ? " and AaaUser.USER_ID=" + uId : "") + ")  inner join AaaUserProperty on ( AAALogin.USER_ID=AaaUserProperty.USER_ID and PROP_NAME='AUTH_METHOD')  left join ContactDetails  on  ( AAALogin.USER_ID=ContactDetails.USERID)";
            conn = getConnection();
            stmt = conn.prepareStatement(qry);
            rs = stmt.executeQuery();
            String uName = "";
            while (rs.next())
            {
                uName = NFAEEUtil.getInstance().getUserName(rs.getString(1), rs.getString(2), rs.getString(3));
                Properties prop = new Properties();
                if (rs.getString(4) != null)
                {
                    prop.put("emailId", rs.getString(4));
                }
                else
                {
                    prop.put("emailId", "");
                }
                if (rs.getString(5) != null)
                {
                    prop.put("landLine", rs.getString(5));
                }
                else
                {
                    prop.put("landLine", "");
                }
                if (rs.getString(6) != null)
                {
                    prop.put("mobileNo", rs.getString(6));
                }
                else
                {
                    prop.put("mobileNo", "");
                }
                if (rs.getString(8) != null)
                {
                    prop.put("twitterId", rs.getString(8));
                }
                else
                {
                    prop.put("twitterId", "");
                }
                if (rs.getString(7) != null)
                {
                    prop.put("smsId", rs.getString(7));
                }
                else
                {
                    prop.put("smsId", "");
                }
                prop.put("NFADECSUserID", rs.getString(9));
                // Users whose built names are equal keep only the last row read.
                aList.put(uName, prop);
            }
        }
        catch (Exception e)
        {
            nfLogger.severe("exception is " + e.getMessage());
            e.printStackTrace();
        }
        finally
        {
            try
            {
                if (rs != null)
                {
                    rs.close();
                }
                if (stmt != null)
                {
                    stmt.close();
                }
                if (conn != null)
                {
                    conn.close();
                }
            }
            catch (Exception ee)
            {
                ee.printStackTrace();
                nfLogger.severe("exception 2 is " + ee.getMessage());
            }
        }
        return aList;
    }
    
    /**
     * Returns one value per row: column 2, or column 1 when column 2 is NULL. Nothing is bound;
     * failures are logged and the values so far returned.
     */
    public ArrayList execForSingleColSNMP(String qry)
    {
        ArrayList aList = new ArrayList();
        ResultSet rs = null;
        Connection conn = null;
        PreparedStatement stmt = null;
        try
        {
            conn = getConnection();
            stmt = conn.prepareStatement(qry);
            rs = stmt.executeQuery();
            while (rs.next())
            {
                if (rs.getString(2) == null)
                {
                    aList.add(rs.getString(1));
                }
                else
                {
                    aList.add(rs.getString(2));
                }
            }
        }
        catch (Exception e)
        {
            nfLogger.severe("exception is " + e.getMessage());
            e.printStackTrace();
        }
        finally
        {
            try
            {
                if (rs != null)
                {
                    rs.close();
                }
                if (stmt != null)
                {
                    stmt.close();
                }
                if (conn != null)
                {
                    conn.close();
                }
            }
            catch (Exception ee)
            {
                nfLogger.severe("exception 2 is " + ee.getMessage());
            }
        }
        return aList;
    }
    
    /**
     * Returns the distinct column 1 values as a HashSet, in no particular order; NULL can appear
     * once.
     */
    public HashSet<String> getDevName(String qry)
    {
        HashSet aList = new HashSet();
        ResultSet rs = null;
        Connection conn = null;
        PreparedStatement stmt = null;
        try
        {
            conn = getConnection();
            stmt = conn.prepareStatement(qry);
            rs = stmt.executeQuery();
            while (rs.next()) {
                aList.add(rs.getString(1));
            }
        }
        catch (Exception e)
        {
            nfLogger.severe("exception is " + e.getMessage());
            e.printStackTrace();
        }
        finally
        {
            try
            {
                if (rs != null)
                {
                    rs.close();
                }
                if (stmt != null)
                {
                    stmt.close();
                }
                if (conn != null)
                {
                    conn.close();
                }
            }
            catch (Exception ee)
            {
                nfLogger.severe("exception 2 is " + ee.getMessage());
            }
        }
        return aList;
    }
    
    /**
     * Returns rows as display lists: column 1 as text, columns 2 and 3 divided by 1000 with " ms"
     * appended ("-" when 0), and column 4 formatted by getKiloMegaBytes. Any col other than 4 also
     * adds column 5 as text. For example 2500 in column 2 becomes "2.5 ms". Failures are logged
     * and the rows so far returned.
     */
    public ArrayList executeList(String qry, int col, boolean isVWDB, LinkedList whereCri)
    {
        ArrayList hash = new ArrayList();
        ResultSet rs = null;
        Connection conn = null;
        PreparedStatement stmt = null;
        try
        {
            conn = !isVWDB ? getConnection() : VWEngine.getInstance().getVWConnection();
            stmt = conn.prepareStatement(qry);
            setStmtValues(conn, stmt, whereCri);
            rs = stmt.executeQuery();
            if (col == 4) {
                while (rs.next())
                {
                    ArrayList arr = new ArrayList();
                    arr.add(rs.getString(1));
                    arr.add(rs.getFloat(2) == 0.0F ? "-" : rs.getFloat(2) / 1000.0F + " ms");
                    arr.add(rs.getFloat(3) == 0.0F ? "-" : rs.getFloat(3) / 1000.0F + " ms");
                    arr.add(ReportDetailsUtil.getInstance().getKiloMegaBytes(rs.getLong(4)));
                    hash.add(arr);
                }
            } else {
                while (rs.next())
                {
                    ArrayList arr = new ArrayList();
                    arr.add(rs.getString(1));
                    arr.add(rs.getFloat(2) == 0.0F ? "-" : rs.getFloat(2) / 1000.0F + " ms");
                    arr.add(rs.getFloat(3) == 0.0F ? "-" : rs.getFloat(3) / 1000.0F + " ms");
                    arr.add(ReportDetailsUtil.getInstance().getKiloMegaBytes(rs.getLong(4)));
                    arr.add(rs.getString(5));
                    hash.add(arr);
                }
            }
        }
        catch (Exception e)
        {
            nfLogger.severe("exception is " + e.getMessage());
            e.printStackTrace();
        }
        finally
        {
            try
            {
                if (rs != null)
                {
                    rs.close();
                }
                if (stmt != null)
                {
                    stmt.close();
                }
                if (conn != null)
                {
                    conn.close();
                }
            }
            catch (Exception ee)
            {
                nfLogger.severe("exception 2 is " + ee.getMessage());
            }
        }
        return hash;
    }
    
    /**
     * Builds a map from column 1 to a per-entity map of epoch seconds (column 3 time / 1000) to
     * the float in column 2. For NRT, ART and their Top forms the values are divided by 1000, so
     * 2500 becomes 2.5. For other kinds the map also gets maxValue, the largest column 2 read as a
     * long, stored alongside the entity keys.
     */
    public HashMap executeGraphList(String qry, boolean isVWDB, String getWhat, LinkedList whereCri)
    {
        HashMap hash = new HashMap();
        ResultSet rs = null;
        Connection conn = null;
        PreparedStatement stmt = null;
        boolean isConvertToMs = ("NRT".equalsIgnoreCase(getWhat)) || ("TopNRT".equalsIgnoreCase(getWhat)) || ("ART".equalsIgnoreCase(getWhat)) || ("TopART".equalsIgnoreCase(getWhat));
        try
        {
            conn = !isVWDB ? getConnection() : VWEngine.getInstance().getVWConnection();
            stmt = conn.prepareStatement(qry);
            setStmtValues(conn, stmt, whereCri);
            rs = stmt.executeQuery();
            Vector vec = new Vector();
            long max = 0L;
            HashMap arr = null;
            while (rs.next())
            {
                arr = null;
                if (!hash.containsKey(rs.getString(1)))
                {
                    arr = new HashMap();
                    hash.put(rs.getString(1), arr);
                }
                else
                {
                    arr = (HashMap)hash.get(rs.getString(1));
                }
                if (isConvertToMs) {
                    // Times become epoch seconds by dropping the milliseconds, so 12:00:00.750 and
                    // 12:00:00.200 share one key and the later row's value is kept.
                    arr.put(Long.valueOf(rs.getTimestamp(3).getTime() / 1000L), Float.valueOf(rs.getFloat(2) / 1000.0F));
                } else {
                    arr.put(Long.valueOf(rs.getTimestamp(3).getTime() / 1000L), Float.valueOf(rs.getFloat(2)));
                }
                if (!isConvertToMs) {
                    vec.add(Long.valueOf(rs.getLong(2)));
                }
            }
            if (!isConvertToMs)
            {
                for (int count = 0; count < vec.size(); count++)
                {
                    if (count == 0) {
                        max = ((Long)vec.get(count)).longValue();
                    }
                    if (((Long)vec.get(count)).longValue() > max) {
                        max = ((Long)vec.get(count)).longValue();
                    }
                }
                // With no rows maxValue is 0.
                hash.put("maxValue", Long.valueOf(max));
            }
        }
        catch (Exception e)
        {
            nfLogger.severe("exception is " + e.getMessage());
            e.printStackTrace();
        }
        finally
        {
            try
            {
                if (rs != null)
                {
                    rs.close();
                }
                if (stmt != null)
                {
                    stmt.close();
                }
                if (conn != null)
                {
                    conn.close();
                }
            }
            catch (Exception ee)
            {
                nfLogger.severe("exception 2 is " + ee.getMessage());
            }
        }
        return hash;
    }
    
    /**
     * Maps epoch seconds (column 2 time / 1000) to the long in column 1 and, once at least one row
     * was read, adds Min and Max. Rows in the same second keep the last value in the map, but
     * every row counts toward the extremes.
     */
    public HashMap executeGraph(String qry, boolean isVWDB, LinkedList whereCri)
    {
        HashMap hash = new HashMap();
        ResultSet rs = null;
        Connection conn = null;
        PreparedStatement stmt = null;
        try
        {
            conn = !isVWDB ? getConnection() : VWEngine.getInstance().getVWConnection();
            stmt = conn.prepareStatement(qry);
            setStmtValues(conn, stmt, whereCri);
            rs = stmt.executeQuery();
            long min = 0L;
            long max = 0L;
            long count = 0L;
            long temp = 0L;
            while (rs.next())
            {
                temp = rs.getLong(1);
                hash.put(Long.valueOf(rs.getTimestamp(2).getTime() / 1000L), Long.valueOf(temp));
                // The first row seeds both extremes; later rows lower min or raise max.
                if (count == 0L)
                {
                    max = temp;
                    min = temp;
                    count += 1L;
                }
                else if (min > temp)
                {
                    min = temp;
                }
                else if (max < temp)
                {
                    max = temp;
                }
            }
            if (!hash.isEmpty())
            {
                hash.put("Min", Long.valueOf(min));
                hash.put("Max", Long.valueOf(max));
            }
        }
        catch (Exception e)
        {
            nfLogger.severe("exception is " + e.getMessage());
            e.printStackTrace();
        }
        finally
        {
            try
            {
                if (rs != null)
                {
                    rs.close();
                }
                if (stmt != null)
                {
                    stmt.close();
                }
                if (conn != null)
                {
                    conn.close();
                }
            }
            catch (Exception ee)
            {
                nfLogger.severe("exception 2 is " + ee.getMessage());
            }
        }
        return hash;
    }
    
    /**
     * Returns conversation rows as 12-element display lists: two address fields, three fields that
     * are the application and two Any placeholders when grouped (columns 5 to 7 otherwise),
     * protocol name, two timings in ms, volume, two text columns and host name. When grpBy is set
     * only the grouped field comes from the row and the rest show Any. rDns true resolves
     * addresses through DNSResolver. Failures are logged and the rows so far returned.
     */
    public ArrayList executeConvQry(String qry, boolean isVWDB, String grpBy, String rDns, LinkedList whereCri)
    {
        ArrayList hash = new ArrayList();
        ResultSet rs = null;
        Connection conn = null;
        PreparedStatement stmt = null;
        try
        {
            conn = !isVWDB ? getConnection() : VWEngine.getInstance().getVWConnection();
            stmt = conn.prepareStatement(qry);
            setStmtValues(conn, stmt, whereCri);
            rs = stmt.executeQuery();
            if ((grpBy != null) && (!grpBy.isEmpty())) {
                while (rs.next())
                {
                    ArrayList val = new ArrayList();
                    if ("SrcDst".equalsIgnoreCase(grpBy))
                    {
                        // SrcDst reads both addresses as numbers from columns 1 and 2, so its
                        // value columns start one later (3 to 7) than for other groupings (2 to
                        // 6).
                        val.add("true".equalsIgnoreCase(rDns) ? DNSResolver.getInstance().getDNSName(VWUtil.toIPAddr(rs.getLong(1)), true, true) : VWUtil.toIPAddr(rs.getLong(1)));
                        val.add("true".equalsIgnoreCase(rDns) ? DNSResolver.getInstance().getDNSName(VWUtil.toIPAddr(rs.getLong(2)), true, true) : VWUtil.toIPAddr(rs.getLong(2)));
                    }
                    else
                    {
                        // For Source or Destination the one address comes from column 1 and the
                        // other side shows Any; other groupings show Any on both sides.
                        val.add("Source".equalsIgnoreCase(grpBy) ? "true".equalsIgnoreCase(rDns) ? DNSResolver.getInstance().getDNSName(VWUtil.toIPAddr(rs.getLong(1)), true, true) : VWUtil.toIPAddr(rs.getLong(1)) : "Any");
                        val.add("Destination".equalsIgnoreCase(grpBy) ? "true".equalsIgnoreCase(rDns) ? DNSResolver.getInstance().getDNSName(VWUtil.toIPAddr(rs.getLong(1)), true, true) : VWUtil.toIPAddr(rs.getLong(1)) : "Any");
                    }
                    val.add("AppName".equalsIgnoreCase(grpBy) ? rs.getString(1) : "Any");
                    val.add("Any");
                    val.add("Any");
                    val.add("Protocol".equalsIgnoreCase(grpBy) ? getUtil().getProtNameFromProtID(rs.getInt(1)) : "Any");
                    // A time of 0 shows "-"; otherwise it is divided by 1000 and shown with " ms",
                    // so 1500 becomes "1.5 ms".
                    val.add("SrcDst".equalsIgnoreCase(grpBy) ? rs.getFloat(3) == 0.0F ? "-" : rs.getFloat(3) / 1000.0F + " ms" : rs.getFloat(2) == 0.0F ? "-" : rs.getFloat(2) / 1000.0F + " ms");
                    val.add("SrcDst".equalsIgnoreCase(grpBy) ? rs.getFloat(4) == 0.0F ? "-" : rs.getFloat(4) / 1000.0F + " ms" : rs.getFloat(3) == 0.0F ? "-" : rs.getFloat(3) / 1000.0F + " ms");
                    val.add("SrcDst".equalsIgnoreCase(grpBy) ? ReportDetailsUtil.getInstance().getKiloMegaBytes(rs.getLong(5)) : ReportDetailsUtil.getInstance().getKiloMegaBytes(rs.getLong(4)));
                    val.add("SrcDst".equalsIgnoreCase(grpBy) ? rs.getString(6) : rs.getString(5));
                    val.add("SrcDst".equalsIgnoreCase(grpBy) ? rs.getString(7) : rs.getString(6));
                    val.add("HostName".equalsIgnoreCase(grpBy) ? rs.getString(1) : "Any");
                    hash.add(val);
                }
            } else {
                while (rs.next())
                {
                    ArrayList val = new ArrayList();
                    if ("true".equalsIgnoreCase(rDns))
                    {
                        // An address of 0 in column 1 or 2 falls back to the text in column 3 or
                        // 4, which is used as it stands.
                        val.add(DNSResolver.getInstance().getDNSName(rs.getLong(1) != 0L ? VWUtil.toIPAddr(rs.getLong(1)) : rs.getString(3), true, true));
                        val.add(DNSResolver.getInstance().getDNSName(rs.getLong(2) != 0L ? VWUtil.toIPAddr(rs.getLong(2)) : rs.getString(4), true, true));
                    }
                    else
                    {
                        val.add(rs.getLong(1) != 0L ? VWUtil.toIPAddr(rs.getLong(1)) : rs.getString(3));
                        val.add(rs.getLong(2) != 0L ? VWUtil.toIPAddr(rs.getLong(2)) : rs.getString(4));
                    }
                    val.add(rs.getString(5));
                    val.add(rs.getString(6));
                    val.add(rs.getString(7));
                    val.add(getUtil().getProtNameFromProtID(rs.getInt(8)));
                    val.add(rs.getFloat(9) == 0.0F ? "-" : rs.getFloat(9) / 1000.0F + " ms");
                    val.add(rs.getFloat(10) == 0.0F ? "-" : rs.getFloat(10) / 1000.0F + " ms");
                    val.add(ReportDetailsUtil.getInstance().getKiloMegaBytes(rs.getLong(11)));
                    val.add(rs.getString(12));
                    val.add(rs.getString(13));
                    val.add(rs.getString(14));
                    hash.add(val);
                }
            }
        }
        catch (Exception e)
        {
            nfLogger.severe("exception is " + e.getMessage());
            e.printStackTrace();
        }
        finally
        {
            try
            {
                if (rs != null)
                {
                    rs.close();
                }
                if (stmt != null)
                {
                    stmt.close();
                }
                if (conn != null)
                {
                    conn.close();
                }
            }
            catch (Exception ee)
            {
                nfLogger.severe("exception 2 is " + ee.getMessage());
            }
        }
        return hash;
    }

    /**
     * Returns rows of six display fields: the address (column 1 as a number, or the column 2 text
     * when it is 0, optionally resolved through DNSResolver), two timings from columns 3 and 4 in
     * ms ("-" for 0), the column 5 volume through getKiloMegaBytes, and columns 6 and 7 as text.
     */
    public ArrayList executeSrcDstQry(String qry, boolean isVWDB, String rDns, LinkedList whereCri) {
        ArrayList hash = new ArrayList();
        Connection conn = null;
        PreparedStatement stmt = null;
        ResultSet rs = null;
        try {
            conn = !isVWDB ? this.getConnection() : VWEngine.getInstance().getVWConnection();
            stmt = conn.prepareStatement(qry);
            this.setStmtValues(conn, stmt, whereCri);
            rs = stmt.executeQuery();
            while (rs.next()) {
                ArrayList val = new ArrayList();
                val.add("true".equalsIgnoreCase(rDns) ? DNSResolver.getInstance().getDNSName(rs.getLong(1) != 0L ? VWUtil.toIPAddr(rs.getLong(1)) : rs.getString(2), true, true) : (rs.getLong(1) != 0L ? VWUtil.toIPAddr(rs.getLong(1)) : rs.getString(2)));
                val.add(rs.getFloat(3) == 0.0f ? "-" : rs.getFloat(3) / 1000.0f + " ms");
                val.add(rs.getFloat(4) == 0.0f ? "-" : rs.getFloat(4) / 1000.0f + " ms");
                val.add(ReportDetailsUtil.getInstance().getKiloMegaBytes(rs.getLong(5)));
                val.add(rs.getString(6));
                val.add(rs.getString(7));
                hash.add(val);
            }
        } catch (Exception e) {
            nfLogger.severe("exception is " + e.getMessage());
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
            } catch (Exception e) {
                nfLogger.severe("exception 2 is " + e.getMessage());
            }
        }
        return hash;
    }

    /**
     * Returns NRT and ART maps of epoch seconds (column 4 time / 1000) to column 2 and column 3
     * divided by 1000; rows in the same second keep the last values. With no rows the result map
     * stays empty.
     */
    public HashMap executeNRTARTGraphList(String qry, boolean isVWDB, LinkedList whereCri) {
        HashMap hash = new HashMap();
        Connection conn = null;
        PreparedStatement stmt = null;
        ResultSet rs = null;
        try {
            conn = !isVWDB ? this.getConnection() : VWEngine.getInstance().getVWConnection();
            stmt = conn.prepareStatement(qry);
            this.setStmtValues(conn, stmt, whereCri);
            rs = stmt.executeQuery();
            HashMap<Long, Float> nrt = new HashMap<Long, Float>();
            HashMap<Long, Float> art = new HashMap<Long, Float>();
            while (rs.next()) {
                long timeVal = rs.getTimestamp(4).getTime() / 1000L;
                nrt.put(timeVal, rs.getFloat(2) / 1000.0f);
                art.put(timeVal, rs.getFloat(3) / 1000.0f);
            }
            if (!art.isEmpty()) {
                hash.put("NRT", nrt);
                hash.put("ART", art);
            }
        } catch (Exception e) {
            nfLogger.severe("exception is " + e.getMessage());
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
            } catch (Exception e) {
                nfLogger.severe("exception 2 is " + e.getMessage());
            }
        }
        return hash;
    }

    /**
     * Returns the first row's columns 1 to 3 as Integers, or an empty list when there is no row;
     * SQL NULL reads as 0. Nothing is bound.
     */
    public ArrayList executeFilterQry(String qry, boolean isVWDB) {
        ArrayList val = new ArrayList();
        Connection conn = null;
        PreparedStatement stmt = null;
        ResultSet rs = null;
        try {
            conn = !isVWDB ? this.getConnection() : VWEngine.getInstance().getVWConnection();
            stmt = conn.prepareStatement(qry);
            rs = stmt.executeQuery();
            if (rs.next()) {
                val.add(rs.getInt(1));
                val.add(rs.getInt(2));
                val.add(rs.getInt(3));
            }
        } catch (Exception e) {
            nfLogger.severe("exception is " + e.getMessage());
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
            } catch (Exception e) {
                nfLogger.severe("exception 2 is " + e.getMessage());
            }
        }
        return val;
    }

    public Map getDeviceDetails(String query, LinkedList whereCri) {
        Map hash = new HashMap();
        Connection conn = null;
        PreparedStatement stmt = null;
        ResultSet rs = null;
        try {
            conn = this.getConnection();
            stmt = conn.prepareStatement(query);
            this.setStmtValues(conn, stmt, whereCri);
            rs = stmt.executeQuery();
            HashMap<String, StringBuilder> routernameIPMap = new HashMap<String, StringBuilder>();
            StringBuilder apmacString = null;
            ArrayList pdfDeviceList = new ArrayList();
            while (rs.next()) {
                StringBuilder deviceString = new StringBuilder();
                deviceString.append("<b>").append(rs.getString(2)).append(" (").append(rs.getString(1)).append(")</b>: ");
                if (routernameIPMap.containsKey(deviceString.toString())) {
                    apmacString = routernameIPMap.get(deviceString.toString());
                } else {
                    apmacString = new StringBuilder();
                }
                apmacString.append(rs.getString(4)).append(", ");
                routernameIPMap.put(deviceString.toString(), apmacString);
            }
            for (String key : routernameIPMap.keySet()) {
                StringBuilder apStr = routernameIPMap.get(key);
                // Drops the trailing ", " after the last name; each entry got at least one name
                // and separator, so the length is at least 2.
                apStr.setLength(apStr.length() - 2);
                pdfDeviceList.add(key + apStr.toString());
            }
            hash.put("deviceString", pdfDeviceList);
        } catch (Exception e) {
            nfLogger.severe("exception is " + e.getMessage());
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
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return hash;
    }

    /**
     * Builds the router and interface detail query for getDeviceDetails; the ids must parse as
     * integers. A null or empty array adds no where clause, so every interface joined to a router
     * is listed.
     */
    public Map getInterfaceDetails(String[] interIDs) {
        StringBuilder query = new StringBuilder("select ROUTER_IP, ROUTER_DISPLAYNAME, INTERFACE_ID, LINK_NAME from NetFlow_Router inner join NetFlow_Interface");
        query.append(" on NetFlow_Router.ROUTER_ID = NetFlow_Interface.ROUTER_ID");
        LinkedList whereCri = new LinkedList();
        if (interIDs != null && interIDs.length > 0) {
            query.append(" where INTERFACE_ID in ( ? ");
            whereCri.add(Integer.parseInt(interIDs[0]));
            for (int i = 1; i < interIDs.length; ++i) {
                whereCri.add(Integer.parseInt(interIDs[i]));
                query.append(", ? ");
            }
            query.append(")");
        }
        query.append(" order by ROUTER_IP, INTERFACE_ID");
        return this.getDeviceDetails(query.toString(), whereCri);
    }

    /**
     * Same as getInterfaceDetails for access points, except the ids are bound as strings without
     * parsing.
     */
    public Map getWlcDetails(String[] apMacIds) {
        StringBuilder query = new StringBuilder("select ROUTER_IP, ROUTER_DISPLAYNAME, APMAC_ID, APMAC_NAME from NetFlow_Router inner join NetFlow_APMAC");
        query.append(" on NetFlow_Router.ROUTER_ID = NetFlow_APMAC.ROUTER_ID");
        LinkedList whereCri = new LinkedList();
        if (apMacIds != null && apMacIds.length > 0) {
            query.append(" where APMAC_ID in ( ? ");
            whereCri.add(apMacIds[0]);
            for (int i = 1; i < apMacIds.length; ++i) {
                whereCri.add(apMacIds[i]);
                query.append(", ? ");
            }
            query.append(" )");
        }
        query.append(" order by ROUTER_IP, APMAC_ID");
        return this.getDeviceDetails(query.toString(), whereCri);
    }

    /**
     * Like getRouterHashFromInterfaces for access points: maps router display name to the
     * comma-joined APMAC_NAME values for the given ids, which must parse as integers; a
     * non-numeric id throws NumberFormatException to the caller before any query runs.
     */
    public Hashtable getRouterHashFromAPs(ArrayList apIDs) {
        Hashtable hash = new Hashtable();
        Connection conn = null;
        PreparedStatement stmt = null;
        ResultSet rs = null;
        if (apIDs == null || apIDs.size() == 0) {
            return hash;
        }
        LinkedList whereCri = new LinkedList();
        StringBuffer query = new StringBuffer("select ROUTER_DISPLAYNAME, APMAC_ID, APMAC_NAME from NetFlow_Router, NetFlow_APMAC where NetFlow_Router.ROUTER_ID = NetFlow_APMAC.ROUTER_ID and APMAC_ID in (");
        for (int kk = 0; kk < apIDs.size(); ++kk) {
            if (kk != 0) {
                query.append(", ");
            }
            whereCri.add(Integer.parseInt((String) apIDs.get(kk)));
            query.append(" ? ");
        }
        query.append(")");
        try {
            conn = this.getConnection();
            stmt = conn.prepareStatement(query.toString());
            this.setStmtValues(conn, stmt, whereCri);
            rs = stmt.executeQuery();
            while (rs.next()) {
                String routerName = rs.getString(1);
                String interfaceName = rs.getString(3);
                String intName = interfaceName;
                if (hash != null && hash.containsKey(routerName)) {
                    intName = (String) hash.get(routerName) + ", " + interfaceName;
                }
                hash.put(routerName, intName);
            }
        } catch (Exception e) {
            nfLogger.severe("exception is " + e.getMessage());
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
            } catch (Exception e) {
                nfLogger.severe("exception 2 is " + e.getMessage());
            }
        }
        return hash;
    }

    /**
     * Reads the IPGroups rows for the given ids through DataAccess and maps IP_GROUP_ID to
     * ALLOCATED_BANDWIDTH. Returns null when no row matches, since getData returns null for an
     * empty result, or when DataAccess fails.
     */
    public Map<Integer, Long> getAllocatedBandwidth(final int[] ipgIDArr) {
        final SelectQuery sq = (SelectQuery)new SelectQueryImpl(new Table("IPGroups"));
        sq.addSelectColumn(new Column("IPGroups", "*"));
        sq.setCriteria(new Criteria(new Column("IPGroups", "IP_GROUP_ID"), (Object)ipgIDArr, 8));
        Map<Integer, Long> allocatedBandWidthMap = null;
        try {
            allocatedBandWidthMap = this.getData(DataAccess.get(sq), "IPGroups", "IP_GROUP_ID", "ALLOCATED_BANDWIDTH");
        }
        catch (DataAccessException e) {
            e.printStackTrace();
        }
        return allocatedBandWidthMap;
    }

    /**
     * Maps columnName1 to columnName2 over the rows of tableName in dObj; a repeated key keeps the
     * last row. An empty DataObject gives null, not an empty map.
     */
    public Map getData(final DataObject dObj, final String tableName, final String columnName1, final String columnName2) throws DataAccessException {
        if (dObj.isEmpty()) {
            return null;
        }
        final Map map = new HashMap();
        final Iterator<Row> iter = (Iterator<Row>)dObj.getRows(tableName);
        while (iter.hasNext()) {
            final Row row = iter.next();
            map.put(row.get(columnName1), row.get(columnName2));
        }
        return map;
    }

    public boolean executeUpdate(String query, LinkedList whereCri) {
        return this.executeUpdate(query, whereCri, false);
    }

    // Returns false when the update fails, for want of a connection as well as on an SQL error.
    public boolean executeUpdate(String query, LinkedList whereCri, boolean isVWDB) {
        Connection conn = null;
        PreparedStatement stmt = null;
        try {
            conn = !isVWDB ? this.getConnection() : VWEngine.getInstance().getVWConnection();
            stmt = conn.prepareStatement(query);
            this.setStmtValues(conn, stmt, whereCri);
            stmt.executeUpdate();
        } catch (SQLException e) {
            new MSSQLExceptionHandler().handleSQLException(e);
            e.printStackTrace();
            return false;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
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

    // Binds each value of whereCri to the statement's parameters in order, by its runtime type.
    public static void setStmtValues(Connection conn, PreparedStatement stmt, LinkedList whereCri) {
        // A null list binds nothing, which the overloads without whereCri rely on.
        if (whereCri == null) {
            return;
        }
        try {
            int i = 1;
            // Positions follow list order from 1; a value of any other type, Double or null for
            // example, is skipped but still uses up its position, leaving that parameter unset.
            for (Object colName : whereCri) {
                if (colName instanceof String) {
                    stmt.setString(i, (String) colName);
                } else if (colName instanceof Integer) {
                    stmt.setInt(i, (Integer) colName);
                } else if (colName instanceof Long) {
                    stmt.setLong(i, (Long) colName);
                } else if (colName instanceof Integer[]) {
                    // An Integer[] is bound as one SQL array of type integer, created on the same
                    // connection as the statement.
                    stmt.setArray(i, conn.createArrayOf("integer", (Integer[]) colName));
                } else if (colName instanceof Timestamp) {
                    stmt.setTimestamp(i, (Timestamp) colName);
                } else if (colName instanceof Float) {
                    stmt.setFloat(i, ((Float) colName).floatValue());
                }
                ++i;
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }
        nfLogger.finer("WhereCri = " + whereCri + "\n Stmt Query = " + stmt.toString());
    }

    /**
     * Reads every column of the first row as a string, however many the query returns. Returns an
     * empty list when no row matched, and null when the statement could not be prepared or run.
     */
    public ArrayList executeQueryForSingleRow(String query, LinkedList whereCri) {
        ArrayList resultArr = null;
        Connection conn = null;
        PreparedStatement stmt = null;
        ResultSet rs = null;
        try {
            conn = this.getConnection();
            stmt = conn.prepareStatement(query);
            this.setStmtValues(conn, stmt, whereCri);
            rs = stmt.executeQuery();
            int columns = rs.getMetaData().getColumnCount();
            resultArr = new ArrayList();
            if (rs.next()) {
                for (int i = 1; i <= columns; ++i) {
                    resultArr.add(rs.getString(i));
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
        return resultArr;
    }

    public ArrayList executeQueryForSingleColumn(String query, LinkedList whereCri) {
        return this.executeQueryForSingleColumn(query, whereCri, false);
    }

    /**
     * Returns column 1 of every row as strings, in row order; getConnection(boolean) picks the
     * source from isVWDB.
     */
    public ArrayList executeQueryForSingleColumn(String query, LinkedList whereCri, boolean isVWDB) {
        ArrayList wholeArr = new ArrayList();
        Connection conn = null;
        PreparedStatement stmt = null;
        ResultSet rs = null;
        try {
            conn = this.getConnection(isVWDB);
            stmt = conn.prepareStatement(query);
            this.setStmtValues(conn, stmt, whereCri);
            rs = stmt.executeQuery();
            while (rs.next()) {
                wholeArr.add(rs.getString(1));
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
        return wholeArr;
    }
		
	public String executeQueryForSingleValue (String query, LinkedList whereCri) {
		return executeQueryForSingleValue(query, whereCri , false);
	}
		
	/**
	 * Returns column 1 of the first row as text; null when no row matched, the value is NULL or
	 * the query failed.
	 */
	public String executeQueryForSingleValue (String query, LinkedList whereCri , boolean isVWDB) {
		String result = null;
		ResultSet rs = null;
		Connection conn = null ;
		PreparedStatement stmt = null;
		try {
			conn = isVWDB ? VWEngine.getInstance().getVWConnection() : getConnection();						
			stmt = conn.prepareStatement(query);
			setStmtValues(conn,stmt,whereCri);
			rs = stmt.executeQuery();
			if (rs.next()) 
			{
				result = rs.getString(1);
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		finally 
		{
			try	{
				if (rs!=null) { rs.close(); }
				if (stmt!=null) { stmt.close(); }
				if (conn!= null) { conn.close(); } 
			}
			catch (Exception ee) 
			{
				ee.printStackTrace();
			}
		}
		return result;
	}
	
	/**
     * Method to get the SNMP community and port for the given SNMP ID from the DB
     * @param snmpID
     * @return ArrayList holding the community and the port, empty if not found
     */
	public ArrayList getSNMPDetails (String snmpID) 
	{
		ArrayList retList = new ArrayList<String>();
		try {
			SelectQueryImpl selectQry = new SelectQueryImpl(new Table("Snmp_Connection"));
			selectQry.addSelectColumn(new Column("Snmp_Connection","COMMUNITY"));
			selectQry.addSelectColumn(new Column("Snmp_Connection","SNMP_PORT"));
			selectQry.addSelectColumn(new Column("Snmp_Connection","SNMP_ID"));
			// snmpID must be numeric text; otherwise Integer.valueOf throws, the catch logs it and
			// the list comes back empty.
			Criteria criteria = new Criteria(new Column("Snmp_Connection","SNMP_ID"),Integer.valueOf(snmpID),0);
			selectQry.setCriteria(criteria);
			DataObject queryDataObj = DataAccess.get(selectQry);
			Iterator rows = queryDataObj.getRows("Snmp_Connection");
			if (rows.hasNext()) 
			{
				Row r = (Row)rows.next();
				retList.add((String) r.get("COMMUNITY"));
				// The port is stored as an Integer and returned as its decimal text, so the list
				// holds the community first and then the port, both as String.
				retList.add(String.valueOf((Integer) r.get("SNMP_PORT")));
			}			
		}
		catch (Exception e) 
		{
			nfLogger.info("Exception in getSNMPDetails is " + e.getMessage());
			e.printStackTrace();
		}
		return retList ;
	}

	/**
	 * Looks up the SNMP_ID mapped to a router in Router_Snmp_Map; 0 when there is no mapping or
	 * the lookup fails.
	 */
	private int getSNMPID(int rID) 
	{
		int snmpID = 0;
		try 
		{
			SelectQueryImpl selectQry = new SelectQueryImpl(new Table("Router_Snmp_Map"));
			selectQry.addSelectColumn(new Column("Router_Snmp_Map","*"));
			Criteria criteria = new Criteria(new Column("Router_Snmp_Map","ROUTER_ID"),Integer.valueOf(rID),0);
			selectQry.setCriteria(criteria);
			DataObject queryDataObj = DataAccess.get(selectQry);
			Iterator rows = queryDataObj.getRows("Router_Snmp_Map");
			if (rows.hasNext()) 
			{
				Row r = (Row)rows.next();
				snmpID = (Integer) r.get("SNMP_ID");
			}			
		}
		catch (Exception ee) 
		{
			nfLogger.info("Exception in getSNMPDetails is " + ee.getMessage());
			ee.printStackTrace();
		}
		return snmpID ;
	}

	/**
     * Method to update the SNMP read community, port and write community of a router in the DB
     * @param rID, sComm, sPort, writeComm
     */
	public void updateSNMPDetails(long rID ,String sComm , int sPort, String writeComm)
	{
		try
		{
			// When the router has no mapping, getSNMPID returns 0 and the Snmp_Connection row with
			// SNMP_ID 0 is the one looked up; if that row does not exist nothing changes. Failures
			// are logged, not thrown.
			int snmpID = getSNMPID((int)rID);
			Criteria cri = new Criteria(new Column("Snmp_Connection","SNMP_ID"), Integer.valueOf(snmpID), 0);
			DataObject dobj = DataAccess.get("Snmp_Connection",cri);
			Iterator rows = dobj.getRows("Snmp_Connection");
			if(rows.hasNext())
			{
				Row row = (Row)rows.next();
				row.set("COMMUNITY",sComm);
				row.set("SNMP_PORT",Integer.valueOf(sPort));
				row.set("WRITECOMMUNITY",writeComm);
				dobj.updateRow(row);
				// The row is first marked changed in the DataObject; DataAccess.update then writes
				// it back.
				DataAccess.update(dobj);
			}
		}
		catch(Exception ee)
		{
			nfLogger.info("Exception in updateSNMPDetails is " + ee.getMessage());
			ee.printStackTrace();
		}
	}
	
	/**
     * Method to update the SNMP read community and port for the given SNMP ID in the DB
     * @param sComm, sPort, snmpID
     */
    public void updateSNMPReadDetails(String sComm , int sPort ,String snmpID)
    {
           try
           {
                  // Changes COMMUNITY and SNMP_PORT only, leaving WRITECOMMUNITY as it was; a
                  // non-numeric snmpID is logged and nothing changes.
                  Criteria cri = new Criteria(new Column("Snmp_Connection","SNMP_ID"), Integer.valueOf(snmpID), 0);
                  DataObject dobj = DataAccess.get("Snmp_Connection",cri);
                  Iterator rows = dobj.getRows("Snmp_Connection");
                  if(rows.hasNext())
                  {
                         Row row = (Row)rows.next();
                         row.set("COMMUNITY",sComm);
                         row.set("SNMP_PORT",Integer.valueOf(sPort));
                         dobj.updateRow(row);
                         DataAccess.update(dobj);
                  }
           }
           catch(Exception ee)
           {
                  nfLogger.info("Exception in updateSNMPReadDetails is " + ee.getMessage());
                  ee.printStackTrace();
           }           
    }
	
	/**
	 * Maps column 1 to column 2, both parsed from text as Long; NULL or non-numeric text ends the
	 * reading with the entries so far. The query runs on the relational connection with nothing
	 * bound.
	 */
	public HashMap executeAppData (String query) {

		HashMap map = new HashMap();
		ResultSet rs = null;
		Connection conn = null ;
		PreparedStatement stmt = null;
		try {
			conn = getConnection();	
			stmt = conn.prepareStatement(query);
			setStmtValues(conn,stmt,null);
			rs = stmt.executeQuery();
			while (rs.next()) 
			{
				map.put(Long.parseLong (rs.getString(1)), Long.parseLong(rs.getString(2)));
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		finally 
		{
			try	{
				if (rs!=null) { rs.close(); }
				if (stmt!=null) { stmt.close(); }
				if (conn!= null) { conn.close(); } 
			}
			catch (Exception ee) 
			{
				ee.printStackTrace();
			}
		}
		return map;
	}
	

	/**
	 * Runs one update on the caller's connection and returns the affected row count, or 0 after an
	 * SQL error. The caller keeps ownership of conn, which stays open. The stmt argument is only a
	 * local variable replaced by the new statement, so the caller's statement is untouched.
	 */
	public int executePreparedStmt(Connection conn ,PreparedStatement stmt, String query, LinkedList whereCri)
	{
		int result = 0 ;
		try {
			stmt = conn.prepareStatement(query);
			try {
				setStmtValues(conn,stmt,whereCri);
				// The inner finally closes the statement whether or not the update succeeds.
				result = stmt.executeUpdate();
			} finally { stmt.close(); }
		}
		catch (SQLException e) { e.printStackTrace() ; }
		return result;
	}
	
	/**
	 * <p> Gets the details of the "ALL DEVICES GROUP" group with its criteria.
	 * Returns an empty map if the group does not exist.
	 */
	public HashMap getAllDevGrpDetails()
	{
		// The result holds Action, GroupID, GroupName, GroupDesc and criteria, a list of
		// String[5]: router name, start address, end address, netmask and ISINCLUDE as text. It is
		// also empty when DataAccess throws before the details are stored.
		HashMap allDevGrp  = new HashMap();
		SelectQueryImpl sQuery = new SelectQueryImpl(new Table("GroupInfo"));
		sQuery.addSelectColumn(new Column("GroupInfo","*"));
		sQuery.addSelectColumn(new Column("GroupCriteriaMap","*"));
		sQuery.addJoin(new Join("GroupInfo","GroupCriteriaMap",new Criteria(new Column("GroupInfo","GROUP_ID"),new Column("GroupCriteriaMap","GROUP_ID"),0),2));
		sQuery.setCriteria(new Criteria(new Column("GroupInfo","GROUP_NAME"),"ALL DEVICES GROUP",0));		
		DataObject dObject = null ;
		Iterator itr = null;
		try
		{	
		dObject = DataAccess.get(sQuery);
		itr     = dObject.getRows("GroupInfo");
		//if first level row does not exists						
		if (!itr.hasNext()) 
		{
			return allDevGrp;
		}
				
		//if devgrp row exists
		//getting the details and add it to the allDevGrp array for display
		Row groupInfoRow = (Row)itr.next() ;
		String groupName = (String)groupInfoRow.get("GROUP_NAME");
		// Only the criteria rows joined to this group row are read.
		Iterator  criItr = dObject.getRows("GroupCriteriaMap",groupInfoRow);
		ArrayList criList = new ArrayList();
		while (criItr.hasNext())
		{
			Row criteriaRow = (Row)criItr.next();
			String RouterName ;
			String start_addr ;
			String end_addr ;
			String netmask ;
			String[] details = new String[5];
			RouterName = (String)criteriaRow.get("ROUTER_NAME");
			start_addr = (String)criteriaRow.get("START_ADDR");
			end_addr = (String)criteriaRow.get("END_ADDR");
			netmask = (String)criteriaRow.get("NETMASK");		
			details[0] = RouterName;
			details[1] = start_addr;
			details[2] = end_addr;
			details[3] = netmask;
			details[4] = String.valueOf(((Integer) criteriaRow.get("ISINCLUDE")).intValue());
			criList.add(details);
		}
		//since data is available now update the data hash
		allDevGrp.put("Action",((Integer) groupInfoRow.get("ACTION")).intValue());
		allDevGrp.put("criteria",criList);
		allDevGrp.put("GroupName",(String)groupInfoRow.get("GROUP_NAME"));
		allDevGrp.put("GroupID",((Integer) groupInfoRow.get("GROUP_ID")).intValue());
		allDevGrp.put("GroupDesc",(String)groupInfoRow.get("GROUP_DESC"));
		}
		catch (DataAccessException e)
		{
			e.printStackTrace();
		}
		return allDevGrp;
	}
	
	/**
	 * <p> Does the raw table alter to add MAC address and Usernames columns
	 * if isCloudMigrated is false 
	 * <p>
	 * Does the raw table alter to add MAC address columns
	 * if isCloudMigrated is true
	 *  <p>
	 * returns true if the method is executed successfully or false otherwise.
	 *  
	 * @param oldOrCurrent "current" to alter the current raw tables, any other value for the older ones
	 * @param isCloudMigrated true if the user and category columns are not to be added
	 */
	public boolean exealterVWRawTables(String oldOrCurrent, boolean isCloudMigrated) 
	{
		// Two progress files under server.home/troubleshooting, one pair per oldOrCurrent value:
		// the first lists tables handled for the user and category columns, including tables
		// passed over for them, the second tables that got the MAC address columns. Both are
		// opened for append, so a rerun reads what earlier runs recorded and skips those tables.
		File tempFile = new File(System.getProperty("server.home")+File.separator+"troubleshooting"+File.separator+"temp_vwtables_"+oldOrCurrent+"altered_list.txt");
		File macTempFile = new File(System.getProperty("server.home")+File.separator+"troubleshooting"+File.separator+"temp_vwtables_"+oldOrCurrent+"macaddr_altered_list.txt");
		ResultSet rs = null;
		Connection conn = null;
		Statement stmt = null;
		PreparedStatement pstmt = null;
		PrintWriter fw = null,macAddrFW = null;
					
		try 
		{
			// Four skip lists: the two progress files, and the raw tables whose catalog entry
			// already shows src_name or src_mac_addr, in lower case.
			ArrayList<String> vwTablesAltList = getModifiedTablesList(tempFile);
			ArrayList<String> vwTablesMacAddrAltList = getModifiedTablesList(macTempFile);
			ArrayList<String> vwUserCloudRawMigratedTablesList =  getMigratedVWRawTablesList(	oldOrCurrent, true);
			ArrayList<String> vwMacRawMigratedTablesList =  getMigratedVWRawTablesList(	oldOrCurrent, false);
						
			conn = VWEngine.getInstance().getVWConnection();
			stmt = conn.createStatement();			
			// current selects the raw table names with END_INDEX -1, any other value those whose
			// END_INDEX is not -1; the -1 is bound as a Long.
			String qry = "SELECT LOOKUP_TABLENAME from RawMetaTable where END_INDEX " + (oldOrCurrent.equals("current")?"= ":"!= ")+ "? ";
			nfLogger.info("Raw Select Query="+qry) ;
			LinkedList whereCri = new LinkedList();
			whereCri.add(Long.valueOf(-1));						
			pstmt = conn.prepareStatement(qry);
			setStmtValues(conn,pstmt,whereCri);
			rs = pstmt.executeQuery();
			fw = new PrintWriter(new OutputStreamWriter(new FileOutputStream(tempFile, true), "UTF-8"));
			macAddrFW = new PrintWriter(new OutputStreamWriter(new FileOutputStream(macTempFile, true), "UTF-8"));
			while(rs.next())
			{
				String tabName = rs.getString(1);	
				// A table already in the MAC file, or already having src_mac_addr in the catalog,
				// is skipped entirely, including the user columns.
				if(vwTablesMacAddrAltList.contains(tabName)|| vwMacRawMigratedTablesList.contains(tabName.toLowerCase()) ) 
				{
					nfLogger.info(tabName + " mac_addr already altered");
				}
				else
				{	
					// Add the user and category columns only where they are not there yet
					if(!isCloudMigrated && (!vwTablesAltList.contains(tabName) && !vwUserCloudRawMigratedTablesList.contains(tabName.toLowerCase())))
					{
						stmt.addBatch("ALTER TABLE "+tabName+" ADD COLUMN SRC_NAME varchar(255) DEFAULT 'NULL'") ;
						stmt.addBatch("ALTER TABLE "+tabName+" ADD COLUMN DST_NAME varchar(255) DEFAULT 'NULL'") ;
						stmt.addBatch("ALTER TABLE "+tabName+" ADD COLUMN SRC_CATEGORY varchar(100) DEFAULT 'NULL'") ;
						stmt.addBatch("ALTER TABLE "+tabName+" ADD COLUMN DST_CATEGORY varchar(100) DEFAULT 'NULL'") ;
						nfLogger.info("Alter Query=ALTER TABLE "+tabName+" ADD COLUMN SRC_NAME varchar(255) DEFAULT 'NULL'| ALTER TABLE "+tabName+" ADD COLUMN DST_NAME varchar(255) DEFAULT 'NULL' | ALTER TABLE "+tabName+" ADD COLUMN SRC_CATEGORY varchar(100) DEFAULT 'NULL' | ALTER TABLE "+tabName+" ADD COLUMN DST_CATEGORY varchar(100) DEFAULT 'NULL'") ;
					}
					else
					{
						nfLogger.info(tabName + " user_cloud already altered");
					}
					// The two MAC columns are queued for each table that reaches this point; one
					// executeBatch runs them together with any user columns queued above.
					stmt.addBatch("ALTER TABLE "+tabName+" ADD COLUMN SRC_MAC_ADDR VARCHAR(17) default 'NA--'") ;
					stmt.addBatch("ALTER TABLE "+tabName+" ADD COLUMN DST_MAC_ADDR VARCHAR(17) default 'NA--'") ;
					stmt.executeBatch();
					
					// The table is recorded in both files only after its batch succeeds, and each
					// write is flushed at once, so an interruption leaves the files matching the
					// tables altered so far.
					fw.println(tabName); //Adds modified tablename in the temporary text file
					fw.flush();			
					macAddrFW.println(tabName); 
					macAddrFW.flush();			

					nfLogger.info("Alter Query=ALTER TABLE "+tabName+" ADD COLUMN SRC_MAC_ADDR VARCHAR(17) default 'NA--'| ALTER TABLE "+tabName+" ADD COLUMN DST_MAC_ADDR VARCHAR(17) default 'NA--'") ;
				}				
			}			
		}
		catch(Exception e) 
		{
			// A failure stops the loop and returns false; tables processed before it stay
			// recorded, and the finally block still closes writers, result set, statements and
			// connection.
			e.printStackTrace();
			return false;			
		}
		finally
		{
			try
			{
				
				if(fw!=null) { fw.close(); }
				if (macAddrFW != null) { macAddrFW.close(); }
				if(rs!=null) { rs.close(); }
				if(stmt!=null) { stmt.close(); }
				if(pstmt!=null) { pstmt.close(); }
				if(conn!=null) { conn.close(); }
			}
			catch(Exception ee) { ee.printStackTrace(); }
		}
		
		return true;
	}
	/**
	 * Reads the names of the already modified tables from the given temp file, one per line.
	 * Returns an empty list if the file does not exist.
	 * @param tempFile
	 * @throws Exception
	 */

	public ArrayList getModifiedTablesList(File tempFile) throws Exception
	{
		BufferedReader br = null;
		String st;
		ArrayList<String> vwTablesAltList = new ArrayList<String>();
		try
		{
			// A missing file gives an empty list; each line is taken as it stands as one table
			// name.
			if (tempFile.exists())
			{
				br = new BufferedReader(new FileReader(tempFile));
				while ((st = br.readLine()) != null)
				{
					vwTablesAltList.add(st);
				}
			}			
		}
		catch (Exception e)
		{
			e.printStackTrace();
			throw e;
		}
		finally
		{
			try 
				{ if (br != null) { br.close(); }} 

			catch (Exception ee) { ee.printStackTrace(); }
		}
		return vwTablesAltList;
	}
	
	/**
	 * Method returns the raw tables that already have the user column (isCloud true)
	 * or the MAC address column (isCloud false), in lower case.
	 * On an exception the tables read so far are returned.
	 */
	private ArrayList<String> getMigratedVWRawTablesList(String oldOrCurrent,boolean isCloud)throws Exception
	{
		ArrayList<String> vwMigratedRawTablesList = new ArrayList<String>();
	
		ResultSet rs = null;
		Connection conn = null;
		PreparedStatement pstmt = null;
		
		try
		{				
			conn = VWEngine.getInstance().getVWConnection();
			// Asks the catalog table iicolumns for tables whose names match raw_% or Raw_% and
			// that already have the column: src_name for the user columns, src_mac_addr for the
			// MAC columns.
			String subQuery =  "select table_name from iicolumns where column_name = "+(isCloud?"'src_name'":"'src_mac_addr'")+" and (table_name like 'raw_%' or table_name like 'Raw_%')";
			nfLogger.info("Raw Select SubQuery="+subQuery + " isCloud=" + isCloud);
			pstmt = conn.prepareStatement(subQuery);
			rs = pstmt.executeQuery();
						
			while(rs.next())
			{
				// Names are trimmed and lower-cased, which is why the caller compares them with
				// the lower-cased table name.
				vwMigratedRawTablesList.add(rs.getString(1).trim().toLowerCase());
			}
		}
		catch(Exception e){
			e.printStackTrace();
		}
		finally
		{
			try
			{
				if(rs!=null) { rs.close(); }
				if(pstmt!=null) { pstmt.close(); }
				if(conn!=null) { conn.close(); }
			}
			catch(Exception ee) { ee.printStackTrace(); }
		}
		return vwMigratedRawTablesList;
	}
	
	/**
	 * Runs the query and maps each row number, from 1, to a list of its first two columns.
	 */
	public HashMap executeQueryForTwoColumns(String query, LinkedList whereCri)
	{
		return executeQueryForTwoColumns(query,whereCri,false);
	}
	/**
	 * The two-argument form uses the relational source; here isVWDB picks it through
	 * getConnection(boolean). For example the third row is stored at key 3. Failures are printed
	 * and the rows numbered so far returned.
	 */
	public HashMap executeQueryForTwoColumns(String query, LinkedList whereCri,boolean isVWDB)
	{
		HashMap wholeMap = new HashMap();
		int index = 1;
		ResultSet rs = null;
		Connection conn = null ;
		PreparedStatement stmt = null;
		try 
		{
			conn = getConnection(isVWDB);
			stmt = conn.prepareStatement(query);
			setStmtValues(conn,stmt,whereCri);
			rs = stmt.executeQuery();
			while (rs.next()) 
			{
				String collectorStatusID = rs.getString(1);
				String collectorTime = rs.getString(2);
				ArrayList innerList = new ArrayList();
				innerList.add(collectorStatusID);
				innerList.add(collectorTime);
				wholeMap.put(index, innerList);
				index++;
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		finally 
		{
			try	{
				if (rs!=null) { rs.close(); }
				if (stmt!=null) { stmt.close(); }
				if (conn!= null) { conn.close(); } 
			}
			catch (Exception ee) 
			{
				ee.printStackTrace();
			}
		}
		return wholeMap;
	}
	/**
	 * <p> Drops the DroppedFlow tables of the List of routers
	 * 
	 */
	public void dropDroppedFlowTable(ArrayList routerIDList)
    {
	    
	    // Drops nothing when NFAEEUtil allows internal collection; otherwise drops the
	    // DroppedFlow_Details_<id> table of each router id in the list.
	    if(!NFAEEUtil.getInstance().allowForInternalColl())
	    {
    		   	
    	int dbTypeVal = ConnectionUtil.checkDBType();
    	Connection conn = null ;
    	Statement stmt = null;
    	try 
    	{
    		conn = RelationalAPI.getInstance().getConnection();
    		stmt = conn.createStatement();
    		for(int i=0;i<routerIDList.size();i++)
    		{
		    	// The ids are cast to String; one failing drop ends the loop after it is printed,
		    	// so the tables after it stay.
		    	String dropQuery = ConnectionUtil.getDropTblQuery("DroppedFlow_Details_" + ((String)routerIDList.get(i)),dbTypeVal);
		    	// When ConnectionUtil.checkDBType returns 0, CASCADE is appended to the drop
		    	// statement built by getDropTblQuery.
		    	if(0 == dbTypeVal){ stmt.executeUpdate(dropQuery+" CASCADE"); }
				else{ stmt.executeUpdate(dropQuery); }
    		}
    	}
    	catch (Exception e)
    	{
    		e.printStackTrace();
    	}
    	finally 
    	{
    		try	{
    			if (stmt!=null) { stmt.close(); }
    			if (conn!= null) { conn.close(); } 
    		}
    		catch (Exception ee) 
    		{
    			ee.printStackTrace();
    		}
    	}
	    }
    }

    /*
     * The forms without a where-criteria list, as most callers use them: the query carries its
     * values itself.
     */
    public Vector getResult(String query, int colNo) {
        return getResult(query, colNo, (LinkedList) null);
    }

    public Vector getResult(String query, int colNo, boolean isVW) {
        return getResult(query, colNo, isVW, null);
    }

    public void getResult(String query, int colNo, Vector resVect, long tim, boolean isVWDB, HashMap convFields) throws Exception {
        getResult(query, colNo, resVect, tim, isVWDB, convFields, null);
    }

    public double executeApplicationGraphQuery(Vector vector, TimeTableXYDataset dataset, String type, boolean isVWDB, String isNBAR) {
        return executeApplicationGraphQuery(vector, dataset, type, isVWDB, isNBAR, null);
    }

    public double executeApplicationGraphQuery(Vector vector, TimeTableXYDataset dataset, String type, boolean isVWDB, HashMap convFields, String isNBAR) {
        return executeApplicationGraphQuery(vector, dataset, type, isVWDB, convFields, isNBAR, null);
    }

    public double executeConversationGraphQuery(Vector vector, TimeTableXYDataset dataset, Vector appNameList, boolean isVWDB) {
        return executeConversationGraphQuery(vector, dataset, appNameList, isVWDB, null);
    }

    public Vector executeQueryForSingleRow(String query, int count, boolean isVWDB) {
        return executeQueryForSingleRow(query, count, isVWDB, null);
    }

    public Vector executeQueryForSingleColumn(String query, boolean isVWDB) {
        ArrayList rows = executeQueryForSingleColumn(query, null, isVWDB);
        return rows == null ? null : new Vector(rows);
    }

    public Vector execQryForThreeCols(String qry, boolean isVWDB) {
        return execQryForThreeCols(qry, isVWDB, null);
    }

    public boolean executeUpdate(String query, boolean isVWDB) {
        return executeUpdate(query, null, isVWDB);
    }

    public void getResult(String query, int colNo, Vector resVect, boolean isVWDB, HashMap convFields) throws Exception {
        getResult(query, colNo, resVect, isVWDB, convFields, null);
    }

    public void getResultDscpApp(String query, int colNo, Vector resVect) throws Exception {
        getResultDscpApp(query, colNo, resVect, false, null);
    }

    public void getResultDscpApp(String query, int colNo, Vector resVect, boolean isVWDB) throws Exception {
        getResultDscpApp(query, colNo, resVect, isVWDB, null);
    }

    public void getResultQosHierApp(String query, int colNo, Vector resVect) throws Exception {
        getResultQosHierApp(query, colNo, resVect, false, null);
    }

    public Hashtable executeGraphQuery(String inout, Vector vector, TimeTableXYDataset dataset, String tableperiod, TreeMap datHash, boolean cutOff, long eTime, int stH, int edH) throws Exception {
        return executeGraphQuery(inout, vector, dataset, tableperiod, datHash, cutOff, eTime, stH, edH, null);
    }

    public double executeApplicationGraphQuery(Vector vector, TimeTableXYDataset dataset, String type, String isNBAR) {
        return executeApplicationGraphQuery(vector, dataset, type, isNBAR, null);
    }

    public double executeConversationGraphQuery(Vector vector, TimeTableXYDataset dataset, Vector appNameList) {
        return executeConversationGraphQuery(vector, dataset, appNameList, null);
    }

    public long getLong(String query) {
        return getLong(query, null);
    }

    public float getFloat(String query) {
        return getFloat(query, null);
    }

    public boolean executeRawUpdate(String query) throws Exception {
        return executeRawUpdate(query, null);
    }

    public Hashtable getTrafficForInterfaces(String query) {
        return getTrafficForInterfaces(query, null);
    }

    public LinkedHashMap executeQueryForMetaTable(String query) {
        return executeQueryForMetaTable(query, null);
    }

    public LinkedHashMap executeQueryForMetaTable(String query, boolean isVWDB) {
        return executeQueryForMetaTable(query, isVWDB, null);
    }

    public Vector executeQry(String qry) {
        return executeQry(qry, null);
    }

    public Hashtable execForTwoCols(String qry) {
        return execForTwoCols(qry, null);
    }

    public Vector execQryForThreeCols(String qry) {
        return execQryForThreeCols(qry, null);
    }

    public Hashtable getBussInterfaceMap(Vector intfList, String query) {
        return getBussInterfaceMap(intfList, query, null);
    }

    public Map getCBQosNoBuffer(String query, boolean singleClass) {
        return getCBQosNoBuffer(query, singleClass, null);
    }

    public Map executeCBQosQuery(String query, int selectedTab, boolean singleClass) {
        return executeCBQosQuery(query, selectedTab, singleClass, null);
    }

    public boolean executeUpdate(String query) {
        return executeUpdate(query, (LinkedList) null);
    }

    public Vector executeQueryForSingleRow(String query, int count) {
        return executeQueryForSingleRow(query, count, null);
    }

    public void getResult(String query, int colNo, Vector resVect) throws Exception {
        getResult(query, colNo, resVect, (LinkedList) null);
    }

    public Hashtable executeGraphQuery(String inout, Vector vector, TimeTableXYDataset dataset, String tableperiod, TreeMap datHash, boolean cutOff, long eTime, boolean isVWDB, int stH, int edH) throws Exception {
        return executeGraphQuery(inout, vector, dataset, tableperiod, datHash, cutOff, eTime, isVWDB, stH, edH, null);
    }

    public String executeQueryForSingleValue(String query) {
        return executeQueryForSingleValue(query, null);
    }

    /**
     * The rows as a Vector; null when the query failed.
     */
    public Vector executeQueryForSingleColumn(String query) {
        ArrayList rows = executeQueryForSingleColumn(query, null);
        return rows == null ? null : new Vector(rows);
    }

    /**
     * The first column of every row as a number; empty when the query fails.
     */
    public List<Integer> getResult(String query, LinkedList whereCri) {
        // Calls the three-argument getResult for one column and parses each row's trimmed first
        // value as an Integer, skipping NULLs. For example a row holding " 42 " gives 42, while
        // non-numeric text throws NumberFormatException to the caller.
        List<Integer> values = new ArrayList<Integer>();
        Vector rows = getResult(query, 1, whereCri);
        for (int i = 0; rows != null && i < rows.size(); i++) {
            Object row = rows.get(i);
            // The vector reader returns a Vector per row, which is a List, so its first element is
            // the value taken.
            Object value = (row instanceof List) ? ((List) row).get(0) : row;
            if (value != null) {
                values.add(Integer.valueOf(value.toString().trim()));
            }
        }
        return values;
    }

    /**
     * Adds the (IP_GROUP_ID, IP_GROUP_NAME) rows of the query to roleList, each as an IPGroupBean.
     */
    public void execForIPG(String qry, ArrayList roleList) {
        // Rows come from execForTwoColumns with nothing bound. Column 1 must be numeric text:
        // parseInt throws otherwise, and the rows after it are not added to roleList.
        ArrayList rows = execForTwoColumns(qry, null);
        if (rows != null) {
            for (Object row : rows) {
                com.adventnet.netflow.ipgroup.IPGroupBean ipg = new com.adventnet.netflow.ipgroup.IPGroupBean();
                ipg.setID(Integer.parseInt(String.valueOf(((ArrayList) row).get(0)).trim()));
                ipg.setName(String.valueOf(((ArrayList) row).get(1)));
                roleList.add(ipg);
            }
        }
    }

    /**
     * Rows of (ROUTER_ID, INTERFACE_INDEX): each index is added to the list of its router, for
     * the routers routerVSindexMap already holds.
     */
    public void getRoutervsIndexMap(String query, LinkedList whereCri, HashMap<Long, ArrayList<Long>> routerVSindexMap) {
        Connection conn = null;
        PreparedStatement stmt = null;
        ResultSet rs = null;
        try {
            conn = getConnection();
            stmt = conn.prepareStatement(query);
            setStmtValues(conn, stmt, whereCri);
            rs = stmt.executeQuery();
            while (rs.next()) {
                // Both columns are read with getLong, so the keys must match the map's Long router
                // ids; failures are logged with the query and leave the map partly filled.
                ArrayList<Long> indexList = routerVSindexMap.get(rs.getLong(1));
                if (indexList != null) {
                    indexList.add(rs.getLong(2));
                }
            }
        } catch (Exception e) {
            nfLogger.severe("exception is " + e.getMessage() + " the query is " + query);
        } finally {
            closeAll(rs, stmt, conn);
        }
    }

    /**
     * Per match statement, its value at each collection time, in time order: MATCH_NAME ->
     * (COLLECTION_TIME -> value), from rows of (MATCH_NAME, COLLECTION_TIME, value). selectedTab
     * says which value the query sums (1 bytes, 2 packets, 3 bits per second); the rows are read
     * alike.
     */
    public HashMap executeCBQoSMatchQry(String query, int selectedTab) {
        HashMap matchHash = new HashMap();
        Connection conn = null;
        PreparedStatement stmt = null;
        ResultSet rs = null;
        try {
            conn = getConnection();
            stmt = conn.prepareStatement(query);
            rs = stmt.executeQuery();
            while (rs.next()) {
                // A repeated timestamp within one match name keeps the last value read; failures
                // are logged and the matches read so far returned.
                TreeMap timeValues = (TreeMap) matchHash.get(rs.getString(1));
                if (timeValues == null) {
                    timeValues = new TreeMap();
                    matchHash.put(rs.getString(1), timeValues);
                }
                timeValues.put(rs.getTimestamp(2), rs.getDouble(3));
            }
        } catch (Exception e) {
            nfLogger.severe("exception is " + e.getMessage() + " the query is " + query + " tab " + selectedTab);
        } finally {
            closeAll(rs, stmt, conn);
        }
        return matchHash;
    }

    /**
     * The LAN addresses set for a router (LANIPAddress, LANIPNetwork, LANIPRange), keyed by the
     * first address of each range: the value holds the last address and the network the range
     * is shown as.
     */
    public java.util.NavigableMap<Long, IPRangeMap> getLanIPData(int rID) {
        // Reads the three LAN tables for device rID in the order addresses, networks, ranges;
        // since a TreeMap put replaces, a later entry with the same start address overwrites an
        // earlier one. Each query reuses the same whereCri holding rID.
        java.util.NavigableMap<Long, IPRangeMap> lanMap = new TreeMap<Long, IPRangeMap>();
        LinkedList whereCri = new LinkedList();
        whereCri.add(rID);
        // IP_ADDRESS is selected twice to fit the two-column reader; a single address is both the
        // start and the end, labelled by itself.
        ArrayList rows = execForTwoColumns("select IP_ADDRESS, IP_ADDRESS from LANIPAddress where DEVICE_ID = ?", whereCri);
        for (int i = 0; rows != null && i < rows.size(); i++) {
            String ip = (String) ((List) rows.get(i)).get(0);
            lanMap.put(IPRange.getAddrLong(ip), new IPRangeMap(IPRange.getAddrLong(ip), ip));
        }
        rows = execForTwoColumns("select NETWORK, NETMASK from LANIPNetwork where DEVICE_ID = ?", whereCri);
        for (int i = 0; rows != null && i < rows.size(); i++) {
            List row = (List) rows.get(i);
            String[] minMax = IPRange.getMinMaxForEntireNetwork((String) row.get(0), (String) row.get(1));
            if (minMax != null)
                lanMap.put(IPRange.getAddrLong(minMax[0]), new IPRangeMap(IPRange.getAddrLong(minMax[1]), row.get(0) + "/" + row.get(1)));
        }
        rows = execForTwoColumns("select START_IP, END_IP from LANIPRange where DEVICE_ID = ?", whereCri);
        for (int i = 0; rows != null && i < rows.size(); i++) {
            List row = (List) rows.get(i);
            lanMap.put(IPRange.getAddrLong((String) row.get(0)), new IPRangeMap(IPRange.getAddrLong((String) row.get(1)), row.get(0) + "-" + row.get(1)));
        }
        return lanMap;
    }

    /**
     * Shared close helper: result set, then statement, then connection, each only when non-null;
     * an exception is logged at severe level and not rethrown.
     */
    private void closeAll(ResultSet rs, Statement stmt, Connection conn) {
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
            nfLogger.severe("exception 2 is " + ee.getMessage());
        }
    }
}
