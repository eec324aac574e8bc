/*
 * Maintains per-device AppFlow tables. init(true) starts a Timer that fires at the next midnight
 * and every 24 hours after; each run reads the distinct devices in APPFLOW_MetaTable and calls
 * setDateTime then handleDailyTables for each one. handleDailyTables either finds the open daily
 * table in AppFlow_Daily_MetaTable and caches its row count, or creates a new timestamped table
 * and registers it. The two getTempappflowMetaTable overloads find the lookup tables that overlap
 * a time range. They return a single match directly or build a combined TempAppFlow_ object
 * through the query generator. dropMetaTable removes closed tables whose end time is at least
 * eight days old.
 */
package com.adventnet.netflow.appflow;

import com.adventnet.db.api.RelationalAPI;
import com.adventnet.netflow.flow.util.NetFlowCacheMgr;
import com.adventnet.netflow.medianet.MediaServerUtil;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Timestamp;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Random;
import java.util.Timer;
import java.util.TimerTask;
import java.util.Vector;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Schedules a daily task and manages the AppFlow daily, lookup and meta tables.
 */
public class AppFlowTableHandler {

    /**
     * Lazily created single instance handed out by getInstance; the constructor is private, so
     * this is the only way to obtain one.
     */
    private static AppFlowTableHandler handle = null;
    /**
     * Static and overwritten on every handleDailyTables call, so after a scheduled run it names
     * the table of the last device processed.
     */
    private static String appflowDailyTableName = null;// Name of current App Flow Daily Table
    /**
     * startTime and endTime hold the midnight-to-midnight window computed by setDateTime.
     */
    private Timestamp startTime = null;
    private Timestamp endTime = null;
    /**
     * Row count of the open daily table, set only when an existing open table is found.
     */
    private static int appflowDailyRecordCount = 0;

    private static final Logger NFLOGGER = Logger.getLogger("com.adventnet.netflow");

    private AppFlowTableHandler() {
    }

    /**
     * Each call with true starts another Timer and another daily schedule; false does nothing.
     */
    public void init(boolean firstTime) {
        if (firstTime) {
            initialize();
        }
    }

    /**
     * Synchronized so that concurrent first calls still create only one instance.
     */
    public static synchronized AppFlowTableHandler getInstance() {
        if (handle == null) {
            handle = new AppFlowTableHandler();
        }
        return handle;
    }

    /**
     * Schedules a daily task starting at the next midnight.
     */
    private void initialize() {
        // Adds a day and then zeroes the time fields, giving the next midnight. For example, a
        // call at 15:30 schedules the first run for 00:00 of the following day, and a call at
        // exactly 00:00 also waits a full day.
        Calendar firstTime = Calendar.getInstance();

        firstTime.setTimeInMillis(firstTime.getTimeInMillis() + (24 * 60 * 60 * 1000));
        firstTime.set(Calendar.HOUR_OF_DAY, 00);
        firstTime.set(Calendar.MINUTE, 00);
        firstTime.set(Calendar.SECOND, 00);
        firstTime.set(Calendar.MILLISECOND, 00);

        // new Timer() runs a non-daemon thread that executes every scheduled run in sequence.
        Timer t1 = new Timer();

        t1.scheduleAtFixedRate(new TimerTask() {

            @Override
            public void run() {

                Connection con = null;
                Statement stmt = null;
                ResultSet rs = null;

                long rID = 0;

                try {

                    RelationalAPI rapi = RelationalAPI.getInstance();
                    con = rapi.getConnection();
                    stmt = con.createStatement();
                    // Each distinct device gets one setDateTime plus handleDailyTables pair, so
                    // the window is recomputed per device.
                    String qry = "select distinct(DEVICE_ID) from APPFLOW_MetaTable";
                    rs = stmt.executeQuery(qry);
                    while (rs.next()) {
                        rID = rs.getLong("DEVICE_ID");
                        AppFlowTableHandler.this.setDateTime();
                        AppFlowTableHandler.this.handleDailyTables(rID);
                    }

                } catch (SQLException ex) {
                    Logger.getLogger(com.adventnet.netflow.appflow.AppFlowTableHandler.class.getName()).log(Level.SEVERE, null, ex);
                    ex.printStackTrace();
                } finally {

                    // Errors while closing are swallowed so that one failed close does not stop
                    // the others.
                    try {

                        if (rs != null) {
                            rs.close();
                        }

                        if (stmt != null) {
                            stmt.close();
                        }
                        if (con != null) {
                            con.close();
                        }

                    } catch (Exception ex) {
                    }

                }

            }
        }, firstTime.getTime(), 24 * 60 * 60 * 1000);

    }

    /**
     * Synchronized on the instance so that concurrent callers do not interleave their writes to
     * the static name and count fields.
     */
    private synchronized void handleDailyTables(long rID) {

        Connection con = null;
        Statement stmt = null;
        ResultSet rs = null;

        try {
            RelationalAPI rapi = RelationalAPI.getInstance();
            con = rapi.getConnection();
            stmt = con.createStatement();
            // An END_INDEX of -1 marks the device's open daily table; the device id is compared as
            // a quoted literal.
            String q = "select LOOKUP_TABLENAME from AppFlow_Daily_MetaTable where END_INDEX=-1 and DEVICE_ID = '" + rID + "'";

            rs = stmt.executeQuery(q);

            if (rs.next()) {

                appflowDailyTableName = rs.getString(1);
                String query = "select count(*) from " + appflowDailyTableName;
                NFLOGGER.log(Level.FINE, "AppFlowWriter : Daily Table record count query..{0}", query);
                // Re-executing the same Statement closes its previous ResultSet under JDBC, so rs
                // now holds only the count.
                rs = stmt.executeQuery(query);
                if (rs.next()) {
                    appflowDailyRecordCount = rs.getInt(1);
                    NFLOGGER.log(Level.FINE, "AppFlowWriter : Daily Table record Count beginning{0}", appflowDailyRecordCount);
                }
            } else {
                NFLOGGER.fine("AppFlowWriter : Creating AppFlow Daily table ..");
                long time = System.currentTimeMillis();
                // The name is the device id plus the current time as yyyyMMddHHmmss; for example,
                // device 7 gives AppFlow_Daily_7_ followed by 14 digits.
                appflowDailyTableName = "AppFlow_Daily_" + rID + "_" + AppFlowTableHandler.getDateFormatString(new Timestamp(time));
                String AppFlowCreateTblQry = "";
                AppFlowCreateTblQry = AppFlowQueryGenerator.getInstance().getAppFlowCreateTableQuery(appflowDailyTableName);
                stmt.executeUpdate(AppFlowCreateTblQry);

                // Values are start time, -1 as the open end marker, table name, and device id, so
                // they depend on the meta table's column order.
                stmt.executeUpdate("insert into AppFlow_Daily_MetaTable values (" + time + ",-1,'" + appflowDailyTableName + "'," + rID + ")");

            }
        } catch (Exception ex) {
            // Any failure, including a failed create, is logged only at FINE level.
            NFLOGGER.fine("AppFlowWriter :Exception while checking AppFlow Daily tablename  :: \n" + ex.getMessage());
            ex.printStackTrace();

        } finally {

            try {

                if (rs != null) {
                    rs.close();
                }

                if (stmt != null) {
                    stmt.close();
                }
                if (con != null) {
                    con.close();
                }

            } catch (Exception ex) {
            }
        }
    }

    /**
     * A table overlaps the range when it starts by etime and is still open or ends at or after
     * stime. With stime 100 and etime 200, a table spanning 50–150 is kept, while ones spanning
     * 20–90 or starting at 210 are not.
     */
    public String getTempappflowMetaTable(long rID, long stime, long etime) {

        String query = null;

        query = "SELECT LOOKUP_TABLENAME,DEVICE_ID from APPFLOW_MetaTable" + " where "
                + " (START_INDEX <= " + etime + ")" + " and "
                + " (END_INDEX = -1 OR END_INDEX >= " + stime + ")"
                + " and DEVICE_ID = '" + rID + "' "
                + " order by START_INDEX, END_INDEX";

        NFLOGGER.log(Level.FINER, "Lookuptable query: ret from time and to time query is {0}", query);

        LinkedHashMap tables = MediaServerUtil.getInstance().executeQueryForMetaTable(query);
        NFLOGGER.log(Level.FINER, "Lookuptables: ret from time and to time is {0}", tables);

        if (!tables.isEmpty()) {

            Iterator appflowrawtbls = tables.keySet().iterator();

            // A single match is returned as is, so no temporary object is created for it.
            if (tables.size() == 1) {
                return (String) appflowrawtbls.next();
            }

            // Milliseconds followed by a random number from 0 to 9999 make same-millisecond
            // callers less likely to share a name.
            String tablnm = "TempAppFlow_" + System.currentTimeMillis() + new Random().nextInt(10000);
            String qry = "";
            qry = AppFlowQueryGenerator.getInstance().getAppFlowTempCreateTableQuery(tablnm, tables);
            // Returns null when nothing matches or the create statement fails.
            if ((MediaServerUtil.getInstance()).executeUpdate(qry)) {
                return tablnm;
            }

        }

        return null;
    }

    /**
     * Interface ids arrive as strings and are parsed with new Integer, so a non-numeric entry
     * throws NumberFormatException.
     */
    public String getTempappflowMetaTable(Vector intrfc, long stime, long etime) {

        String tablnm;

        if (intrfc.size() > 0) {

            Hashtable intrfc_Hash = NetFlowCacheMgr.getSingletonInstance().getInterfaceHash();
            String query = "SELECT LOOKUP_TABLENAME, DEVICE_ID from APPFLOW_MetaTable" + " where (";
            int cntr = 0;
            // Using a set collapses several interfaces of the same device into one id.
            HashSet RoutID = new HashSet();
            for (int i = 0; i < intrfc.size(); i++) {
                if (intrfc_Hash.containsKey(new Integer((String) intrfc.get(i)))) {
                    RoutID.add(intrfc_Hash.get(new Integer((String) intrfc.get(i))));
                }

            }

            if (RoutID.isEmpty()) {
                return null;
            }
            Iterator routers = RoutID.iterator();
            // Appends all ids but the last with OR, then adds the last one below. For ids {3,5,9}
            // this yields "DEVICE_ID= 3 OR DEVICE_ID= 5 OR DEVICE_ID= 9" in the HashSet's
            // iteration order.
            cntr = RoutID.size();
            while (routers.hasNext()) {
                if (cntr <= 1) {
                    break;
                }
                // Values in the interface hash are cast to Integer, so any other type throws
                // ClassCastException.
                query = query + " DEVICE_ID= " + (Integer) routers.next() + " OR ";
                cntr--;
            }

            query = query + " DEVICE_ID= " + (Integer) routers.next()
                    + " ) and (START_INDEX <= " + etime + ")"
                    + " and (END_INDEX = -1 OR END_INDEX >= " + stime + ")"
                    + " order by START_INDEX, END_INDEX";

            NFLOGGER.finer("AppFlowLookuptables query: ret from time and to time query is " + query);

            LinkedHashMap tabls = MediaServerUtil.getInstance().executeQueryForMetaTable(query);
            NFLOGGER.finer("AppFlowLookuptables: ret from time and to time is " + tabls);

            if (!tabls.isEmpty()) {

                Iterator appflowrawtbls = tabls.keySet().iterator();

                if (tabls.size() == 1) {
                    return (String) appflowrawtbls.next();
                }

                tablnm = "TempAppFlow_" + System.currentTimeMillis() + new Random().nextInt(10000);
                String qry = "";
                qry = AppFlowQueryGenerator.getInstance().getAppFlowTempCreateTableQuery(tablnm, tabls);
                if ((MediaServerUtil.getInstance()).executeUpdate(qry)) {
                    return tablnm;
                }

            }
        }
        return null;
    }

    /**
     * Returns executeUpdate's result; any exception gives false.
     */
    public boolean dropAppFlowTable(String tName) {

        String dropQry = "";
        dropQry = AppFlowQueryGenerator.getInstance().getAppFlowDropQuery(tName);
        try {
            return MediaServerUtil.getInstance().executeUpdate(dropQry);
        } catch (Exception e) {

        }
        return false;

    }

    /**
     * This method will remove the entry about a particular table from meta
     * table
     *
     * @param tName the table name
     */
    public boolean deleteFromMetaTable(String tName) {

        // Returns true whatever executeUpdate reports; only an exception yields false.
        String deleteQry = "";
        deleteQry = AppFlowQueryGenerator.getInstance().getAppFlowDeleteQuery(tName);
        try {
            MediaServerUtil.getInstance().executeUpdate(deleteQry);
            return true;
        } catch (Exception e) {
        }

        return false;

    }

    /**
     * Drops the appflow tables whose end time is at least eight days old
     */
    public void dropMetaTable() {
        Connection con = null;
        Statement stmt = null;
        ResultSet rs = null;
        try {

            RelationalAPI rapi = RelationalAPI.getInstance();
            con = rapi.getConnection();
            stmt = con.createStatement();
            String lookUpTable = "";
            long tableTime = 0;
            long timediff = 0;
            long currTime = System.currentTimeMillis();
            // Only closed tables are considered; open ones with END_INDEX -1 are never dropped
            // here.
            String qry = "select LOOKUP_TABLENAME,END_INDEX from APPFLOW_MetaTable where END_INDEX!=-1";
            rs = stmt.executeQuery(qry);
            while (rs.next()) {
                lookUpTable = rs.getString("LOOKUP_TABLENAME");
                tableTime = rs.getLong("END_INDEX");
                timediff = (currTime - (tableTime));
                // 8 * 86400000 = 691,200,000 ms, which fits in an int. A table that ended three
                // days ago is kept.
                if (timediff >= (8 * 86400000)) {
                    // The meta row is deleted only after a successful drop, so a table that fails
                    // to drop is retried on the next call.
                    if (dropAppFlowTable(lookUpTable)) {  //To drop the AppFLow table
                        deleteFromMetaTable(lookUpTable);  //To delete the entry from the AppFLow MetaTable
                    }
                }
            }
        } catch (SQLException ex) {
            Logger.getLogger(com.adventnet.netflow.appflow.AppFlowTableHandler.class.getName()).log(Level.SEVERE, null, ex);
        } finally {

            try {

                if (rs != null) {
                    rs.close();
                }

                if (stmt != null) {
                    stmt.close();
                }
                if (con != null) {
                    con.close();
                }

            } catch (Exception ex) {
            }

        }

    }

    public static String getDateFormatString(Timestamp tt) {
        // A fresh formatter per call avoids sharing one SimpleDateFormat across threads.
        SimpleDateFormat df = new SimpleDateFormat("yyyyMMddHHmmss");
        return df.format(tt);
    }

    /**
     * endTime is today's midnight and startTime the midnight before. A run at 00:00:05 therefore
     * covers the whole previous day.
     */
    public void setDateTime() {
        Calendar firstTime = Calendar.getInstance();

        firstTime.setTimeInMillis(firstTime.getTimeInMillis());
        firstTime.set(Calendar.HOUR_OF_DAY, 00);
        firstTime.set(Calendar.MINUTE, 00);
        firstTime.set(Calendar.SECOND, 00);
        firstTime.set(Calendar.MILLISECOND, 00);
        endTime = new Timestamp(firstTime.getTimeInMillis());
        // Calendar.add rolls across month and year boundaries, so the day before the 1st resolves
        // correctly.
        firstTime.add(Calendar.DAY_OF_MONTH, -1);
        startTime = new Timestamp(firstTime.getTimeInMillis());

    }

    /**
     * Returns milliseconds since the epoch; a null argument throws NullPointerException.
     */
    public long getDateLong(Timestamp timeS) {
        return timeS.getTime();
    }

}
