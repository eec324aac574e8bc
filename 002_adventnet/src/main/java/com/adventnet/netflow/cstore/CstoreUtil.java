/*
 * Detects whether the PostgreSQL cstore_fdw extension is present and switches raw-flow and DPI
 * storage on or off by license, keeping the result in static flags that other code reads through
 * static getters. initializeCstore is the entry point: it reads the extension version, refreshes
 * whitelist checksums, creates metadata tables when needed, sets the CstoreEnabled system property
 * and the flags, and may start migration threads. checkAndDisableCstore can run after it and only
 * turns flags off, never on. Version strings are cached in static fields, where "NA" means not yet
 * known.
 */
package com.adventnet.netflow.cstore;

import com.adventnet.db.api.RelationalAPI;
import com.adventnet.dpi.db.DPIDataDumper;
import com.adventnet.dpi.utils.DPIConfHandler;
import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.Table;
import com.adventnet.me.itom.framework.fos.ITOMFosUtil;
import com.adventnet.me.opmanager.server.whitelist.handler.WhitelistHandler;
import com.adventnet.me.opmanager.server.whitelist.util.WhitelistScanUtil;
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

import java.io.File;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.Iterator;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.apache.commons.io.FilenameUtils;
import org.apache.commons.lang3.StringUtils;

public class CstoreUtil {

    /**
     * Lazily created by getInstance; every other piece of state in the class is static, apart from
     * isVWMigrationStarted.
     */
    private static CstoreUtil instance = null;
    private static Logger nfLogger = Logger.getLogger("com.adventnet.netflow");

    /**
     * Flags written by initializeCstore and cleared by checkAndDisableCstore; all stay false if
     * the extension is missing or the manual-disable property is set.
     */
    private static boolean isCstoreDPI = false;
    private static boolean isCstoreRaw = false;
    private static boolean isCstoreInstalled = false;
    /**
     * Read once from the CSTORE_QUERY_DEBUG system property when the class loads, so changing the
     * property later has no effect.
     */
    public static boolean isCstoreQueryDebugEnabled = Boolean.parseBoolean(System.getProperty("CSTORE_QUERY_DEBUG", "false"));

    public static final String CSTORE_ENABLED_STR = "CstoreEnabled";
    public static final String HIGHPERF_VERSION_STR = "HighPerfVersion";
    /**
     * SQL fragments for building foreign-table DDL; the table name goes between
     * CREATE_TABLE_IF_NOT_EXIST and CREATE_CSTORE_SERVER.
     */
    public static final String CREATE_TABLE_IF_NOT_EXIST = "CREATE FOREIGN TABLE IF NOT EXISTS ";
    public static final String CREATE_CSTORE_SERVER = " SERVER CSTORE_SERVER";
    public static final String DROP_TABLE_IF_EXISTS = "DROP FOREIGN TABLE IF EXISTS ";
    public static final int CSTORE_MAX_ROW_COUNT = 100000000;
    public static final int CSTORE_MAX_DPI_ROW_COUNT = 100000000;
    /**
     * "NA" is the not-yet-known value; getCstoreVersion and getHighPerfVersion fill these in on
     * first use and return the cached value afterwards.
     */
    public static String cstoreVersion = "NA";
    public static String highperfVersion = "NA";
    private static String highPerfSupportedVersionToInstall = "50130";

    private CstoreUtil() {
    }

    /**
     * Fast path without a lock once the instance exists; otherwise it rechecks inside the class
     * lock so only one instance is built.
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

    /**
     * The steps run in a fixed order: version check, checksum refresh, installed flag, table
     * setup, manual-disable check, raw license, migration, DPI license, VW migration. Any early
     * return skips everything after it.
     */
    public void initializeCstore() {

        if (NetFlowUtil.dbType != 0) {
            nfLogger.log(Level.INFO, "This is not a Pgsql installation, Cstore can't be enabled.");
            return;
        }

        String cstoreVer = getCstoreVersion();
        nfLogger.log(Level.INFO, "Installed HighPerf version:{0} Cstore version: {1}", new Object[]{getHighPerfVersion(), cstoreVer});
        // A missing extension row leaves the version at "NA", so isCstoreInstalled stays false and
        // checkAndDisableCstore later does nothing.
        if ("NA".equals(cstoreVer)) {
            return;
        }
        checksumforPGSQLFolder();
        isCstoreInstalled = true;

        // The metadata and config tables are created only when no trigger named copy_protocolmap
        // exists yet.
        Object trigger = DBQueryUtil.getInstance().executeQueryForSingleValue("select tgname from pg_trigger where tgname='copy_protocolmap'", null);
        if(trigger == null){
        CstoreDPIUtil.getInstance().createDPIMetaTable();
        CstoreInitUtil.getInstance().addCstoreConfigTables();
        }

        // This return happens before any license check, so both flags stay false and neither
        // migration thread is started.
        if (Boolean.parseBoolean(System.getProperty("NFA_CSTORE_MANUAL_DISABLE", "false"))) {
            nfLogger.log(Level.INFO, "Cstore is disabled manually");
            NetFlowUtil.getInstance().updateSystemProp(CSTORE_ENABLED_STR, "false");
            return;
        }

        if (LicenseFrameWorkAPI.getInstance().isNetFlowCstoreRawAddonEnabled()) {
            // The raw retain period is overwritten unless NFA_UPDATE_RAW_RETAIN_PERIOD is
            // explicitly set to "false".
            if (Boolean.parseBoolean(System.getProperty("NFA_UPDATE_RAW_RETAIN_PERIOD", "true"))) {
                NetFlowUtil.getInstance().updateSystemProp("AllowedRawRetainPeriod", "4320");
            }
            NetFlowUtil.getInstance().updateSystemProp(CSTORE_ENABLED_STR, "true");
            // The raw flag is set before table names, the flow instance, temp files and the raw
            // dump are reinitialized.
            isCstoreRaw = true;
            NetFlowTables.initCstoreTableNames();
            nfLogger.log(Level.INFO, "HighPerfCStore Addon (CstoreRaw) - Changing FlowInstance & Reinitializing table structure");
            NetFlowUtil.getInstance().setFSInstance(); // Changing FlowInstance
            NetFlowWriter.reInitTempFiles();
            new RawDump().initializeRawDump();
        } else {
            nfLogger.log(Level.INFO, "HighPerfCStore Addon (CstoreRaw) is not available in license.xml, RawData will not be collected in CStore.");
            NetFlowUtil.getInstance().updateSystemProp(CSTORE_ENABLED_STR, "false");
        }
        // The cstore migration thread starts whenever the completion status is missing, whether or
        // not the raw addon is licensed.
        if (!NetFlowUtil.getInstance().getMigrationStatus("DATAMIGRATION", "NFA_CSTORE_MIGRATION_COMPLETED")) {
            Thread cstoreRawMigrationThread = new Thread(NFACstoreMigrationHandler.getInstance(), "CStoreMigrationThread");
            cstoreRawMigrationThread.start();
        }

        // The DPI flag depends only on the licensed count for module 20 being positive.
        if (LicenseFrameWorkAPI.getInstance().getAllowedModuleCount(20) > 0) {
            isCstoreDPI = true;
            nfLogger.log(Level.INFO, "DPI Addon Enabled");
        } else {
            nfLogger.log(Level.INFO, "DPI Addon is not available in license.xml, DPI is disabled.");
        }
        DPIConfHandler.getDPIEnDis();

        startVWtoCStoreDataMigration();
    }

    /**
     * Only ever clears flags. Raw mode is turned off when the raw addon license has gone, and DPI
     * when the module 20 count drops below 1; a disabled feature is not re-enabled here.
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
            NetFlowUtil.getInstance().setFSInstance(); // Changing FlowInstance
            NetFlowWriter.reInitTempFiles();
            new RawDump().initializeRawDump();
            // Runs last so that the retain period is capped once raw storage has been switched
            // off.
            updateRawRetainPeriod();
        }

        if (isCstoreDPI && (LicenseFrameWorkAPI.getInstance().getAllowedModuleCount(20) < 1)) {
            nfLogger.log(Level.INFO, "DPI is not available in license.xml, Disabling DPI");
            isCstoreDPI = false;
        }

    }

    // Updating RawRetainPeriod to 7 days if it is more than it
    private void updateRawRetainPeriod() {

        // Keeping raw data for 1 week
        NetFlowUtil.getInstance().updateSystemProp("AllowedRawRetainPeriod", "168");

        try {
            int rawRetainPeriod = 0;
            SelectQuery sq = new SelectQueryImpl(new Table("NetFlow_Properties"));
            sq.addSelectColumn(new Column("NetFlow_Properties", "*"));
            DataObject dObj = DataAccess.get(sq);
            if (dObj != null && dObj.containsTable("NetFlow_Properties")) {
                Row row = dObj.getFirstRow("NetFlow_Properties");
                // Only the first NetFlow_Properties row is read; for example, 720 is lowered to
                // 168, while 100 is left unchanged. Any failure, such as a null value, is printed
                // and swallowed.
                rawRetainPeriod = (Integer) row.get("RAW_CLEANUP_HOURS");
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
     * Only DPI dumping is switched off here; raw storage state is left alone.
     */
    public void stopCstore() {
        if (isCstoreDPI()) {
            DPIDataDumper.getInstance().setDPIDisableEnable(false);
        }
    }

    public String getCstoreVersion() {
        // A version is queried only while it is still "NA" and dbType is 0; with any other dbType,
        // "NA" is returned without touching the database.
        if (!cstoreVersion.equals("NA") || NetFlowUtil.dbType != 0) {
            return cstoreVersion;
        }
        Connection conn = null;
        Statement stmt = null;
        ResultSet rs = null;
        String query = "select extversion from pg_extension where extname = 'cstore_fdw'";
        try {
            conn = RelationalAPI.getInstance().getConnection();
            stmt = conn.createStatement();
            rs = stmt.executeQuery(query);
            // If no extension row is returned, the cache stays "NA" and the next call queries
            // again.
            if (rs.next()) {
                cstoreVersion = rs.getString(1);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // Each resource is closed in its own try block, so a failure closing one still lets
            // the others close.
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

    public String getHighPerfVersion() {
        // A blank parse result is cached as "", so later calls return "NA" without reading the
        // property again.
        if (!"NA".equals(highperfVersion)) {
            return (StringUtils.isNotBlank(highperfVersion)) ? highperfVersion : "NA";
        }
        String temp = NetFlowUtil.getInstance().getSystemProp(HIGHPERF_VERSION_STR);
        if (StringUtils.isNotBlank(temp)) {
            // The last three digits form the patch, the digit before them the minor, and the rest
            // the major; for example, "50130" gives patchPosition 2 and minorPosition 1, producing
            // "5.0.130".
            int patchPosition = temp.length() - 3;
            int minorPosition = patchPosition - 1;
            int majorPosition = 0;
            highperfVersion = temp.substring(majorPosition, minorPosition) + "." + temp.substring(minorPosition, patchPosition) + "." + temp.substring(patchPosition);
        } else {
            highperfVersion = "";
        }
        return (StringUtils.isNotBlank(highperfVersion)) ? highperfVersion : "NA";
    }

    public String getHighPerfSupportedVersionToInstall() {
        return highPerfSupportedVersionToInstall;
    }

    /**
     * Returns the raw property as an integer, for example "50130" gives 50130, or 0 when it is
     * blank; a non-numeric value throws NumberFormatException.
     */
    public int getHighPerfBuildNum() {
        String temp = NetFlowUtil.getInstance().getSystemProp(HIGHPERF_VERSION_STR);
        if (StringUtils.isNotBlank(temp)) {
            return Integer.valueOf(temp);
        }
        return 0;
    }

    /**
     * Never reset, so this instance starts the VW migration thread at most once, even after that
     * thread ends.
     */
    private boolean isVWMigrationStarted = false;

    public synchronized void startVWtoCStoreDataMigration() {
        // All three conditions must hold: the cstore migration is complete, the
        // START_VW_CSTORE_MIGRATION system property is true (read through Boolean.getBoolean), and
        // the VW migration is not yet complete.
        if (NetFlowUtil.getInstance().getMigrationStatus("DATAMIGRATION", "NFA_CSTORE_MIGRATION_COMPLETED")
                && Boolean.getBoolean("START_VW_CSTORE_MIGRATION")
                && !NetFlowUtil.getInstance().getMigrationStatus("DATAMIGRATION", "NFA_VW_CSTORE_MIGRATION_COMPLETED")) {
            if (!isVWMigrationStarted) {
                isVWMigrationStarted = true;
                Thread vwRAWMigThread = new Thread(NFAVWCstoreMigrationHandler.getInstance(), "NFAVWtoCstoreDataMigrationThread");
                vwRAWMigThread.start();
            }
        }
    }

    /**
     * Uses the stored checksum of clusterdb.exe under /pgsql/bin as a marker; when it matches the
     * current file, the whole refresh is skipped.
     */
    private void checksumforPGSQLFolder() {
        nfLogger.info("Updating checksum value for PGSQL folder if cstore enabled");
        SelectQuery selectQuery = new SelectQueryImpl(new Table("WhitelistedFiles"));
        selectQuery.addSelectColumn(new Column("WhitelistedFiles", "*"));
        selectQuery.setCriteria(new Criteria(new Column("WhitelistedFiles", "FILEPATH"), "/pgsql/bin",0)
                .and(new Criteria(new Column("WhitelistedFiles", "FILENAME"), "clusterdb.exe",0)));
        try {
            String dirName[] = {"/pgsql/bin", "/pgsql/lib"};
            DataObject dobj = DataAccess.get(selectQuery);
            // When no whitelist row exists, the comparison is skipped and every listed file is
            // refreshed.
            if (!dobj.isEmpty()) {
                Iterator<Row> rows = dobj.getRows("WhitelistedFiles");
                Row row = rows.next();
                String checkSum = (String) row.get("CHECKSUM");
                String fileChecksum = WhitelistScanUtil.getInstance().getFileChecksum(new File(dirName[0] + File.separator + "clusterdb.exe").toString());
                if (checkSum.equals(fileChecksum)) {
                    nfLogger.info("Checksum is already updated for PGSQL folder");
                    return;
                }
            } 
            // Both directories are resolved under the shared path or home directory, and only
            // files with a dll or exe extension (any case) get their checksum updated.
            for (int j = 0; j < dirName.length; j++) {
                    File dir = new File(ITOMFosUtil.getInstance().getSharedPathOrHomeDir() + dirName[j]);
                    String fileName = null;
                    File[] fileList = dir.listFiles();
                    String extnFile = "";
                    for (int i = 0; i < fileList.length; i++) {
                        fileName = fileList[i].getName();
                        extnFile = FilenameUtils.getExtension(fileName);
                        if (!extnFile.isEmpty() && ("dll".equalsIgnoreCase(extnFile) || "exe".equalsIgnoreCase(extnFile))) {
                            WhitelistHandler.getInstance().updateWhitelistedFileChecksum(dirName[j], fileName);
                        }
                    }
                }
        } catch (Exception e) {
            // Any failure, including one partway through the loop, is printed and leaves the
            // checksums already updated in place.
            e.printStackTrace();
        }
    }
}
