/*
 * Detects whether the PostgreSQL cstore_fdw extension is present and, from license add-ons and
 * system properties, switches raw flow storage and DPI onto cstore. The results are kept in static
 * flags that other code reads. initializeCstore runs the startup sequence: version check, table
 * setup, raw enablement, migration threads and the DPI flag. checkAndDisableCstore later turns raw
 * or DPI off when the license no longer allows them. The version helpers cache their values in
 * static strings, where "NA" means unknown or absent.
 */
package com.adventnet.netflow.cstore;

import com.adventnet.db.api.RelationalAPI;
import com.adventnet.dpi.db.DPIDataDumper;
import com.adventnet.dpi.utils.DPIConfHandler;
import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.Table;
import com.adventnet.netflow.flow.util.NetFlowTables;
import com.adventnet.netflow.flow.util.NetFlowUtil;
import com.adventnet.netflow.flow.util.NetFlowWriter;
import com.adventnet.netflow.flow.util.RawDump;
import com.adventnet.netflow.pgupgrade.NFACstoreMigrationHandler;
import com.adventnet.netflow.utils.DBQueryUtil;
import com.adventnet.netflow.vwmigration.NFAVWCstoreMigrationHandler;
import com.adventnet.persistence.DataAccess;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.me.opmanager.server.license.LicenseFrameWorkAPI;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.apache.commons.lang3.StringUtils;

public class CstoreUtil {
    private static CstoreUtil instance = null;
    private static Logger nfLogger = Logger.getLogger("com.adventnet.netflow");

    /**
     * The three flags are set only by initializeCstore; the first two are cleared only by
     * checkAndDisableCstore.
     */
    private static boolean isCstoreDPI = false;
    private static boolean isCstoreRaw = false;
    private static boolean isCstoreInstalled = false;

    public static boolean isCstoreQueryDebugEnabled = Boolean.parseBoolean(System.getProperty("CSTORE_QUERY_DEBUG", "false"));

    public static final String CSTORE_ENABLED_STR = "CstoreEnabled";
    public static final String HIGHPERF_VERSION_STR = "HighPerfVersion";
    public static final String CREATE_TABLE_IF_NOT_EXIST = "CREATE FOREIGN TABLE IF NOT EXISTS ";
    public static final String CREATE_CSTORE_SERVER = " SERVER CSTORE_SERVER";
    public static final String DROP_TABLE_IF_EXISTS = "DROP FOREIGN TABLE IF EXISTS ";
    public static final int CSTORE_MAX_ROW_COUNT = 100000000;
    public static final int CSTORE_MAX_DPI_ROW_COUNT = 100000000;

    //highPerfSupportedVersionToInstall has no "." : highperf 5.0 b130 is represented as 50130
    public static String cstoreVersion = "NA";
    public static String highperfVersion = "NA";
    private static String highPerfSupportedVersionToInstall = "50130";
    
    private CstoreUtil() {
    }

    /**
     * The unlocked check skips locking once the instance exists. The second check inside the lock
     * stops two racing threads from both constructing one.
     */
    public static CstoreUtil getInstance() {
        if (instance != null) {
            return instance;
        }

        synchronized (CstoreUtil.class) {
            if (instance == null) {
                instance = new CstoreUtil();
            }
        }

        return instance;
    }

    public static boolean isCstoreDPI() {
        return isCstoreDPI;
    }

    public static boolean isCstoreRaw() {
        return isCstoreRaw;
    }

    public void initializeCstore() {
        // A dbType of 0 is treated as PostgreSQL, as the log message states; any other type leaves
        // every flag false.
        if (NetFlowUtil.dbType != 0) {
            nfLogger.log(Level.INFO, "This is not a Pgsql installation, Cstore can't be enabled.");
            return;
        }

        String cstoreVer = getCstoreVersion();
        nfLogger.log(Level.INFO, "Installed HighPerf version:{0} Cstore version: {1}", new Object[]{getHighPerfVersion(), cstoreVer});

        // getCstoreVersion yields "NA" when the extension row is missing or the query fails, so
        // setup stops before isCstoreInstalled is set.
        if ("NA".equals(cstoreVer)) {
            return;
        }

        isCstoreInstalled = true;

        Object isTriggerCreated = DBQueryUtil.getInstance().executeQueryForSingleValue("select tgname from pg_trigger where tgname='copy_protocolmap'", null);

        // The trigger lookup returns null when no row matches, so the DPI meta table and config
        // tables are added only while the copy_protocolmap trigger is absent.
        if (isTriggerCreated == null) {
            CstoreDPIUtil.getInstance().createDPIMetaTable();
            CstoreInitUtil.getInstance().addCstoreConfigTables();
        }
        // The manual-disable property overrides the license. Returning here also skips the
        // migration, the DPI flag and the VW migration, so isCstoreDPI stays false.
        if (Boolean.parseBoolean(System.getProperty("NFA_CSTORE_MANUAL_DISABLE", "false"))) {
            nfLogger.log(Level.INFO, "Cstore is disabled manually");
            NetFlowUtil.getInstance().updateSystemProp(CSTORE_ENABLED_STR, "false");
            return;
        } else {
            if (LicenseFrameWorkAPI.getInstance().isNetFlowCstoreRawAddonEnabled()) {
                // Retention is raised to 4320 hours unless NFA_UPDATE_RAW_RETAIN_PERIOD is
                // explicitly "false".
                if (Boolean.parseBoolean(System.getProperty("NFA_UPDATE_RAW_RETAIN_PERIOD", "true"))) {
                    NetFlowUtil.getInstance().updateSystemProp("AllowedRawRetainPeriod", "4320"); //180 * 24 = 180day
                }
                NetFlowUtil.getInstance().updateSystemProp(CSTORE_ENABLED_STR, "true");
                isCstoreRaw = true;
                NetFlowTables.initCstoreTableNames();
                nfLogger.log(Level.INFO, "HighPerfCStore Addon (CstoreRaw) - Changing FlowInstance & Reinitializing table structure");
                NetFlowUtil.getInstance().setFSInstance();
                NetFlowWriter.reInitTempFiles();
                (new RawDump()).initializeRawDump();
            } else {
                nfLogger.log(Level.INFO, "HighPerfCStore Addon (CstoreRaw) is not available in license.xml, RawData will not be collected in CStore.");
                NetFlowUtil.getInstance().updateSystemProp(CSTORE_ENABLED_STR, "false");
            }
        }

        // The raw migration thread starts whenever the completion status is not yet recorded; the
        // handler instance is shared through getInstance.
        if (!NetFlowUtil.getInstance().getMigrationStatus("DATAMIGRATION", "NFA_CSTORE_MIGRATION_COMPLETED")) {
            Thread cstoreRawMigrationThread = new Thread(NFACstoreMigrationHandler.getInstance(), "CStoreMigrationThread");
            cstoreRawMigrationThread.start();
        }

        // DPI is on only when the license allows a positive count for this module id.
        if (LicenseFrameWorkAPI.getInstance().getAllowedModuleCount(20) > 0) {
            isCstoreDPI = true;
            nfLogger.log(Level.INFO, "DPI Addon Enabled");
        } else {
            nfLogger.log(Level.INFO, "DPI Addon is not available in license.xml, DPI is disabled.");
        }

        DPIConfHandler.getDPIEnDis();
        // This returns without starting anything unless the raw migration is already recorded as
        // complete.
        startVWtoCStoreDataMigration();
    }

    /**
     * Only switches features off, never on, and returns at once unless initializeCstore found
     * cstore installed. Raw mode is undone by clearing the flag, then reinitializing the flow
     * instance, temp files and raw dump, then capping retention.
     */
    public void checkAndDisableCstore() {
        if (!isCstoreInstalled) {
            nfLogger.log(Level.INFO, "Cstore is not installed");
            return;
        }
        if (isCstoreRaw && !LicenseFrameWorkAPI.getInstance().isNetFlowCstoreRawAddonEnabled()) {
            nfLogger.log(Level.INFO, "HighPerfCStore Addon (CstoreRaw) is not available in license.xml, Disabling CstoreRaw");
            NetFlowUtil.getInstance().updateSystemProp(CSTORE_ENABLED_STR, "false");
            isCstoreRaw = false;
            NetFlowUtil.getInstance().setFSInstance();
            NetFlowWriter.reInitTempFiles();
            (new RawDump()).initializeRawDump();
            updateRawRetainPeriod();
        }

        if (isCstoreDPI && LicenseFrameWorkAPI.getInstance().getAllowedModuleCount(20) < 1) {
            nfLogger.log(Level.INFO, "DPI is not available in license.xml, Disabling DPI");
            isCstoreDPI = false;
        }
    }

    /**
     * Caps raw retention at 168 hours both as a system property and in the first
     * NetFlow_Properties row. For example, a stored 720 becomes 168, while 100 is left alone. Any
     * exception, such as a null RAW_CLEANUP_HOURS failing the Integer unboxing, is printed. The
     * property update stays in place and the row is unchanged.
     */
    private void updateRawRetainPeriod() {
        NetFlowUtil.getInstance().updateSystemProp("AllowedRawRetainPeriod", "168"); //1 week = 7 * 24
        try {
            int rawRetainPeriod = 0;
            SelectQuery sq = new SelectQueryImpl(new Table("NetFlow_Properties"));
            sq.addSelectColumn(new Column("NetFlow_Properties", "*"));
            DataObject dObj = DataAccess.get(sq);
            if (dObj != null && dObj.containsTable("NetFlow_Properties")) {
                Row row = dObj.getFirstRow("NetFlow_Properties"); //No I18N
                rawRetainPeriod = (Integer) row.get("RAW_CLEANUP_HOURS"); //No I18N
                if (rawRetainPeriod > 168) {
                    row.set("RAW_CLEANUP_HOURS", 168);
                    dObj.updateRow(row);
                    DataAccess.update(dObj);
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    public boolean isCstoreInstalled() {
        return isCstoreInstalled;
    }

    /**
     * DPI dumping is disabled only when the DPI flag is set; raw mode is not touched.
     */
    public void stopCstore() {
        if (isCstoreDPI()) {
            DPIDataDumper.getInstance().setDPIDisableEnable(false);
        }
    }

    public String getCstoreVersion() {
        // The pg_extension query runs only while the cached value is "NA". Once a version is found
        // it is reused, but a missing extension keeps "NA", so the query repeats on every call.
        if (cstoreVersion.equals("NA") && NetFlowUtil.dbType == 0) {
            Connection conn = null;
            Statement stmt = null;
            ResultSet rs = null;

            try {
                conn = RelationalAPI.getInstance().getConnection();
                stmt = conn.createStatement();
                rs = stmt.executeQuery("select extversion from pg_extension where extname = 'cstore_fdw'");

                if (rs.next()) {
                    cstoreVersion = rs.getString(1);
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                // Each resource is closed in its own try, so a failing close does not stop the
                // later ones.
                try {
                    if (rs != null) {
                        rs.close();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                try {
                    if (stmt != null) {
                        stmt.close();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                
                try {
                    if (conn != null) {
                        conn.close();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            return cstoreVersion;
        }
        return cstoreVersion;
    }

    public String getHighPerfVersion() {
        // A cached blank string is not "NA", so a blank property is read only once and still
        // reported as "NA" afterwards.
        if ("NA".equals(highperfVersion) == false) {
            return StringUtils.isNotBlank(highperfVersion) ? highperfVersion : "NA";
        }

        String temp = NetFlowUtil.getInstance().getSystemProp(HIGHPERF_VERSION_STR);
        if (StringUtils.isNotBlank(temp)) {
            //Converting 50120 into 5.0.120
            int patchPosition = temp.length() - 3;
            int minorPosition = patchPosition - 1;
            int majorPosition = 0;
            highperfVersion = (temp.substring(majorPosition, minorPosition) + "." + temp.substring(minorPosition, patchPosition) + "." + temp.substring(patchPosition));
        } else {
            highperfVersion = "";
        }

        return StringUtils.isNotBlank(highperfVersion) ? highperfVersion : "NA";
    }

    public String getHighPerfSupportedVersionToInstall() {
        return highPerfSupportedVersionToInstall;
    }

    /**
     * Returns the stored compact build number unchanged, e.g. 50130, or 0 when the property is
     * blank. A non-numeric value throws NumberFormatException.
     */
    public int getHighPerfBuildNum() {
        String temp = NetFlowUtil.getInstance().getSystemProp(HIGHPERF_VERSION_STR);
        if (StringUtils.isNotBlank(temp)) {
            return Integer.valueOf(temp);
        }
        return 0;
    }

    /**
     * Per-instance guard, read and written only inside the synchronized start method.
     */
    private boolean isVWMigrationStarted = false;

    public synchronized void startVWtoCStoreDataMigration() {
        // Boolean.getBoolean reads the START_VW_CSTORE_MIGRATION system property. The VW migration
        // starts only after the raw migration is recorded complete and before the VW migration is.
        // The synchronized flag limits it to one thread per instance.
        if ((NetFlowUtil.getInstance().getMigrationStatus("DATAMIGRATION", "NFA_CSTORE_MIGRATION_COMPLETED")) && (Boolean.getBoolean("START_VW_CSTORE_MIGRATION") && !NetFlowUtil.getInstance().getMigrationStatus("DATAMIGRATION", "NFA_VW_CSTORE_MIGRATION_COMPLETED") && !isVWMigrationStarted)) {
            isVWMigrationStarted = true;
            Thread vwRAWMigThread = new Thread(NFAVWCstoreMigrationHandler.getInstance(), "NFAVWtoCstoreDataMigrationThread");
            vwRAWMigThread.start();
        }
    }

}
