package com.adventnet.netflow.license;

import com.adventnet.netflow.utils.DBQueryUtil;

import EDU.oswego.cs.dl.util.concurrent.ClockDaemon;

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
        return DBQueryUtil.getInstance().executeQueryForSingleRow(query, count);
    }
}
