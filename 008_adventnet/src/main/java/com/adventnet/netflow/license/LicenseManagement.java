package com.adventnet.netflow.license;

import com.adventnet.db.api.RelationalAPI;

import EDU.oswego.cs.dl.util.concurrent.ClockDaemon;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.Vector;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Keeps the add-on licences (CBQoS/NBAR, capacity planning, failover, billing) in step with their
 * expiry: the licence management task, DefaultLicenseManagement, runs once a day and disables the
 * add-ons whose licence has expired.
 */
public class LicenseManagement {

    private static Logger nfLogger = Logger.getLogger("com.adventnet.netflow");
    private static LicenseManagement handle = new LicenseManagement();
    private static final long ONE_DAY = 24 * 60 * 60 * 1000L;
    private ClockDaemon licScheduler = null;

    private LicenseManagement() {
    }

    public static LicenseManagement getInstance() {
        return handle;
    }

    /**
     * Schedules the daily licence management task, once; with runNow it also runs at once.
     */
    public synchronized void insertLicTask(boolean runNow) {
        if (licScheduler != null) {
            return;
        }
        licScheduler = new ClockDaemon();
        licScheduler.executePeriodically(ONE_DAY, new DefaultLicenseManagement(), runNow);
        nfLogger.log(Level.INFO, "Licence management task scheduled daily");
    }

    /**
     * Reads only the first row, columns 1 to count, as strings. No row or any error gives an empty
     * Vector.
     */
    public Vector executeQueryForSingleRow(String query, int count) {
        Vector wholeVector = new Vector();
        Connection conn = null;
        Statement stmt = null;
        ResultSet rs = null;
        try {
            conn = RelationalAPI.getInstance().getConnection();
            stmt = conn.createStatement();
            rs = stmt.executeQuery(query);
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
}
