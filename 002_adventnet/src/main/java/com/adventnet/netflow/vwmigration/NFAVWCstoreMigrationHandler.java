/*
 * Copies NetFlow lookup tables from an old database, started and reached through VWDBUtil, into
 * the database behind RelationalAPI, one table at a time. run() starts the old database and
 * empties a CSV working directory. It counts the tables named in the old metatables, migrates each
 * one, then closes both connections, wipes the directory and stops the old database. Each table is
 * exported to CSV, rewritten for the new column layout, loaded with PostgreSQL COPY, and then
 * registered in the new copy of its metatable. getInstance() must run before run(), because it
 * fills the static util, directory and prefix map. The static counters it updates are what the
 * progress getters read.
 */
package com.adventnet.netflow.vwmigration;

import com.adventnet.db.api.RelationalAPI;
import com.adventnet.nba.util.NbaUtil;
import com.adventnet.netflow.cstore.CstoreDPIUtil;
import com.adventnet.netflow.flow.util.NetFlowUtil;
import com.adventnet.netflow.meta.NFTableDef;
import com.adventnet.netflow.meta.NFTableQueryInfo;
import com.adventnet.persistence.DataAccess;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.zoho.cp.LogicalConnection;

import java.io.File;
import java.io.FileReader;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Locale;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.apache.commons.lang3.StringUtils;
import org.postgresql.copy.CopyManager;
import org.postgresql.core.BaseConnection;

/**
 * Lazily created singleton that also runs as a task; all migration state is static, so every
 * caller and the running thread see the same counters and settings.
 */
public class NFAVWCstoreMigrationHandler implements Runnable {

    private static final Logger LOGGER = Logger.getLogger("com.adventnet.netflow.vectorwise.vwmigration");
    /**
     * Volatile so that the unsynchronized fast path in getInstance sees an instance only after
     * every static field set before it has been written.
     */
    private static volatile NFAVWCstoreMigrationHandler thisInstance = null;
    /**
     * Null until getInstance runs; run, setTmpPermission and the shutdown hook all depend on it.
     */
    private static VWDBUtil vwDBUtil = null;
    /**
     * Working directory for the CSV files; deleteDirectory and the export path checks refuse to
     * touch anything whose canonical path lies outside it.
     */
    public static String vwDBMigrationDir = null;
    private boolean isWindows = System.getProperty("os.name").trim().toLowerCase(Locale.ENGLISH).indexOf("windows") >= 0;
    /**
     * Maps the lowercased part of a lookup table name before its first underscore to a table
     * definition name; for example a table named "UrlFlow_7" gives "urlflow" and uses the
     * HTTP_URL_Flow definition instead of the router's default one.
     */
    private static HashMap<String, String> nfaRawSubTablesMap = null;
    /**
     * Raw metatables, processed in this order; each row is read as start time, end time, table
     * name and router ID.
     */
    private static String[] rawMetaTableList = {"RawMetaTable", "WLCFlow_MetaTable", "UrlFlow_MetaTable", "MEDIANET_MetaTable", "QoSFlow_MetaTable", "ArtFlow_MetaTable", "QoSDrop_MetaTable", "APPFLOW_MetaTable"};
    /**
     * DPI metatables, of which only rows with TYPE='DPI' are counted and migrated.
     */
    private static String[] dpiMetaTableList = {"DPI_MetaTable"};
    /**
     * Denominator for progress; run adds the counts from every metatable to it before any table is
     * migrated.
     */
    private static volatile long totalTablesCount = 0;
    /**
     * Counts finished tables, including skipped ones, so that run can compare it with
     * totalTablesCount; failed tables are not counted.
     */
    private static volatile long migratedTablesCount = 0;
    private static volatile boolean isRunning = false;
    /**
     * Fixed when the instance is created and written as the end time of any migrated metatable row
     * whose old end time is -1.
     */
    private long endIndexForMinusOne = System.currentTimeMillis();

    private NFAVWCstoreMigrationHandler() {
    }

    /**
     * Double-checked locking: the synchronized block runs only until the first instance is
     * published at the end of setup.
     */
    public static NFAVWCstoreMigrationHandler getInstance() {
        if (thisInstance != null) {
            return thisInstance;
        }
        synchronized (NFAVWCstoreMigrationHandler.class) {
            if (thisInstance == null) {
                NFAVWCstoreMigrationHandler instance = new NFAVWCstoreMigrationHandler();
                vwDBUtil = VWDBUtil.getInstance();
                // The directory is built under the server.home system property; if that property
                // is unset, the path starts with "null".
                vwDBMigrationDir = System.getProperty("server.home") + File.separator + "NFAFiles" + File.separator + "VWMigration";
                if (instance.isWindows) {
                    // In replaceAll the replacement "\\\\" yields one backslash, so any forward
                    // slashes that server.home contributes become Windows separators.
                    vwDBMigrationDir = vwDBMigrationDir.replaceAll("/", "\\\\");
                }
                nfaRawSubTablesMap = new HashMap<>();
                nfaRawSubTablesMap.put("urlflow", "HTTP_URL_Flow");
                nfaRawSubTablesMap.put("medianet", "MediaNet_Flow");
                nfaRawSubTablesMap.put("qosstats", "QOS_Flow");
                nfaRawSubTablesMap.put("artflow", "ART_Flow");
                nfaRawSubTablesMap.put("qosdrop", "QOS_DROPS_Flow");
                nfaRawSubTablesMap.put("appflow", "App_Flow");
                nfaRawSubTablesMap.put("wlcflow", "WLC_Flow");
                // Table definitions must be loaded, because startTableMigration looks up router
                // and sub-table definitions for every raw table.
                if (!NFTableQueryInfo.getInstance().isInit()) {
                    NFTableQueryInfo.getInstance().reinitAll();
                }
                thisInstance = instance;
            }
        }
        return thisInstance;
    }

    @Override
    public void run() {
        // Set before the Actian check; every return inside the try still passes through finally,
        // which clears it.
        isRunning = true;
        long startTime = System.currentTimeMillis();
        LOGGER.log(Level.INFO, "NFAVWCstoreMigrationHandler : Staring Vectorwise to CStore data migration");
        Connection oldConn = null, newConn = null;
        boolean failed = false;
        try {
            File actian = new File(System.getProperty("server.home") + File.separator + "Actian");
            if (!actian.exists()) {
                LOGGER.log(Level.SEVERE, "NFAVWCstoreMigrationHandler : Vectorwise to CStore data migration Failed as Actian folder is not present");
                // This return, like the one at the failed restart, skips the completion check
                // after finally, so the completion property is never written on these paths.
                return;
            }
            vwDBUtil.setOPMHome(System.getProperty("server.home"));
            vwDBUtil.setDBName(NetFlowUtil.dbName);
            // One retry is made: stop whatever is left of the old database, then start it again; a
            // second failure ends the run.
            if (!vwDBUtil.startVWDB()) {
                LOGGER.log(Level.INFO, "NFAVWCstoreMigrationHandler : Unable to start Old-Highperf database - Trying to stop and restart Old-Highperf database ");
                if (!vwDBUtil.stopVWDB()) {
                    LOGGER.log(Level.INFO, "NFAVWCstoreMigrationHandler : Unable to stop Old-Highperf database");
                }
                if (!vwDBUtil.startVWDB()) {
                    LOGGER.log(Level.INFO, "NFAVWCstoreMigrationHandler : Unable to start Old-Highperf database - Exiting");
                    return;
                }
            }
            oldConn = vwDBUtil.getVWConnection();
            // Both settings go on the shared export handler through the old connection before any
            // exportRawTable call uses it.
            VWDataExportHandler.getInstance().setVWParallelismInDBConnection(oldConn);
            VWDataExportHandler.getInstance().setVWDBVersion(oldConn);
            // Clears leftover CSVs from an earlier run and sets the directory permissions before
            // the old server exports into it.
            prepareMigrationDirectory();
            newConn = RelationalAPI.getInstance().getConnection();
            // Totals are counted with the same filters that startTableMigration uses to list
            // tables, so a complete run makes the two counters equal.
            for (String metatable : rawMetaTableList) {
                totalTablesCount += getTotalTablesCount(oldConn, metatable, false);
            }
            for (String metatable : dpiMetaTableList) {
                totalTablesCount += getTotalTablesCount(oldConn, metatable, true);
            }
            LOGGER.log(Level.INFO, "NFAVWCstoreMigrationHandler : totalTablesCount - " + totalTablesCount);
            startTableMigration(oldConn, newConn);
        } catch (Exception e) {
            // Any exception, including one from a single table, aborts the rest of the migration
            // and marks the run as failed.
            failed = true;
            e.printStackTrace();
        } finally {
            isRunning = false;
            try {
                if (oldConn != null) {
                    oldConn.close();
                }
                if (newConn != null) {
                    newConn.close();
                }
                // Deleted even after success, since the CSVs are only intermediate copies.
                File migrationDir = new File(vwDBMigrationDir);
                if (migrationDir.exists()) {
                    deleteDirectory(migrationDir);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            // The old database is stopped on every exit from the try, whether it succeeded, failed
            // or returned early.
            if (!vwDBUtil.stopVWDB()) {
                LOGGER.log(Level.INFO, "NFAVWCstoreMigrationHandler : Unable to stop Old-Highperf database on exit");
            }
            else {
                LOGGER.log(Level.INFO, "NFAVWCstoreMigrationHandler : Stopped Old-Highperf database on exit");
            }
        }
        LOGGER.log(Level.INFO, "NFAVWCstoreMigrationHandler Migration time = " + (System.currentTimeMillis() - startTime));
        // The completion flag is written only when nothing threw and every counted table was
        // either migrated or deliberately skipped; a table that failed to load keeps the flag
        // unset, so a later run tries again.
        if (!failed && totalTablesCount == migratedTablesCount) {
            LOGGER.log(Level.INFO, "NFAVWCstoreMigrationHandler Migration completed");
            updateSystemProperty();
        }
        else {
            LOGGER.log(Level.INFO, "NFAVWCstoreMigrationHandler Migration Failed");
        }
    }

    /**
     * Records the finished migration in System_Properties under the DATAMIGRATION category; a
     * failure here is only printed, and the migration itself stays done.
     */
    private void updateSystemProperty() {
        try {
            Row sysConfStatus = new Row("System_Properties");
            sysConfStatus.set("CATEGORY", "DATAMIGRATION");
            sysConfStatus.set("PARAMETER", "NFA_VW_CSTORE_MIGRATION_COMPLETED");
            sysConfStatus.set("PARAMVALUE", "true");
            DataObject sysDataObj = DataAccess.constructDataObject();
            sysDataObj.addRow(sysConfStatus);
            DataAccess.update(sysDataObj);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns the count from the single row of the count query, or 0 if no row comes back.
     */
    private static long getTotalTablesCount(Connection conn, String metatable, boolean isDPI) throws Exception {
        long tableCount = 0;
        ResultSet rs = null;
        PreparedStatement stmt = null;
        try {
            String query = "select count(LOOKUP_TABLENAME) from " + metatable + (isDPI ? " where TYPE='DPI'" : "");
            stmt = conn.prepareStatement(query);
            LOGGER.log(Level.INFO, "NFAVWCstoreMigrationHandler.getTableListForMetatable() :: Query to be executed :: {0}", query);
            rs = stmt.executeQuery();
            while (rs.next()) {
                tableCount = rs.getLong(1);
            }
        } finally {
            if (rs != null) {
                rs.close();
            }
            if (stmt != null) {
                stmt.close();
            }
        }
        return tableCount;
    }

    /**
     * stmt and rs are shared by every query block below; each block closes them in its finally
     * before the next block reassigns them.
     */
    private void startTableMigration(Connection oldConn, Connection newConn) throws Exception {
        PreparedStatement stmt = null;
        ResultSet rs = null;
        for (String metatable : rawMetaTableList) {
            // Stays null, or keeps an earlier table's query, when the router type is unknown; it
            // is only used on the branch where rType was found for this table.
            String createQuery = null;
            ArrayList<String> tableList = getTableListForMetatable(oldConn, metatable, false);
            for (String tableName : tableList) {
                // Defaults used when the old metatable has no row for the name: both times become
                // the current time and the router ID is -1.
                long startTime = System.currentTimeMillis();
                long endTime = System.currentTimeMillis();
                long rID = -1;
                int rType = -1;
                boolean isOldTableHasSameRouterType = false;
                try {
                    stmt = oldConn.prepareStatement("select * from " + metatable + " where LOOKUP_TABLENAME = ?");
                    stmt.setString(1, tableName);
                    rs = stmt.executeQuery();
                    if (rs.next()) {
                        // Columns are read by position: 1 is the start time, 2 is the end time and
                        // 4 is the router ID; column 3 is the table name.
                        startTime = rs.getLong(1);
                        endTime = rs.getLong(2);
                        rID = rs.getLong(4);
                    }
                } finally {
                    if (rs != null) {
                        rs.close();
                    }
                    if (stmt != null) {
                        stmt.close();
                    }
                }

                try {
                    // The router's flow type comes from the new database; a router missing there
                    // leaves rType at -1 and the table is skipped.
                    stmt = newConn.prepareStatement("select FLOW_TYPE from NetFlow_Router where ROUTER_ID = ?");
                    stmt.setLong(1, rID);
                    rs = stmt.executeQuery();
                    if (rs.next()) {
                        rType = rs.getInt(1);
                    }
                    if (rType != -1) {
                        NFTableDef tbl = NFTableQueryInfo.getInstance().getRouterNFTable(rType);
                        // The prefix is cut at the first underscore; a name with no underscore
                        // makes substring throw, which ends the whole run as failed.
                        if (nfaRawSubTablesMap.containsKey(tableName.substring(0, tableName.indexOf("_")).toLowerCase())) {
                            String subTableName = nfaRawSubTablesMap.get(tableName.substring(0, tableName.indexOf("_")).toLowerCase());
                            tbl = NFTableQueryInfo.getInstance().getTableDef(subTableName);
                        }
                        // Only tables whose old structure matches the router type of the chosen
                        // definition are migrated; others are skipped.
                        isOldTableHasSameRouterType = VWDataExportHandler.getInstance().verifyRouterType(oldConn, tableName, tbl.getRType());
                        // The definition's PostgreSQL create statement names the definition's own
                        // table, so it is passed through NbaUtil.findAndReplace with the
                        // definition's name and the lookup table's name.
                        createQuery = tbl.getCreateTableQuery("PSQL");
                        String tabName = tbl.getTableName();
                        createQuery = NbaUtil.findAndReplace(createQuery, tabName, tableName);
                    }
                } finally {
                    if (rs != null) {
                        rs.close();
                    }
                    if (stmt != null) {
                        stmt.close();
                    }
                }

                // Skipped tables still count as migrated, so that they do not block the completion
                // flag.
                if (rType == -1) {
                    migratedTablesCount++;
                    LOGGER.log(Level.INFO, "NFAVWCstoreMigrationHandler : migrateTable skipped - " + tableName + " : migratedTablesCount - " + migratedTablesCount);
                } else if (!isOldTableHasSameRouterType) {
                    migratedTablesCount++;
                    LOGGER.log(Level.INFO, "NFAVWCstoreMigrationHandler : migrateTable skipped - " + tableName + " : migratedTablesCount - " + migratedTablesCount + ", Skipping this tables as router type doesn't match with old table structure");
                } else {
                    if (migrateTable(oldConn, newConn, tableName, createQuery, rType)) {
                        boolean executeInsert = true;
                        try {
                            // On a rerun the new metatable may already hold this name, and
                            // inserting it again would duplicate the row.
                            stmt = newConn.prepareStatement("select LOOKUP_TABLENAME from " + metatable + " where LOOKUP_TABLENAME = ?");
                            stmt.setString(1, tableName);
                            rs = stmt.executeQuery();
                            if (rs.next()) {
                                executeInsert = false;
                            }
                        } finally {
                            if (rs != null) {
                                rs.close();
                            }
                            if (stmt != null) {
                                stmt.close();
                            }
                        }
                        try {
                            if (executeInsert) {
                                stmt = newConn.prepareStatement("insert into " + metatable + " values (?,?,?,?)");
                                stmt.setLong(1, startTime);
                                // An end time of -1 is replaced by the instance creation time; for
                                // example, a row with start 1000 and end -1 is written with the
                                // end time fixed in endIndexForMinusOne.
                                stmt.setLong(2, endTime == -1 ? endIndexForMinusOne : endTime);
                                stmt.setString(3, tableName);
                                stmt.setLong(4, rID);
                                stmt.executeUpdate();
                            }
                        } finally {
                            if (stmt != null) {
                                stmt.close();
                            }
                        }
                        migratedTablesCount++;
                        LOGGER.log(Level.INFO, "NFAVWCstoreMigrationHandler : migrateTable completed - " + tableName + " : migratedTablesCount - " + migratedTablesCount);
                    }
                    else {
                        // Not counted, so the final totals differ and the completion property is
                        // not written.
                        LOGGER.log(Level.INFO, "NFAVWCstoreMigrationHandler : migrateTable failed - " + tableName + " : migratedTablesCount - " + migratedTablesCount);
                    }
                }
                LOGGER.log(Level.INFO, "-----------------------------------");
            }
        }
        // DPI tables need no router lookup: the create statement comes from CstoreDPIUtil, and
        // Integer.MIN_VALUE is passed as the type to select the DPI conversion.
        for (String metatable : dpiMetaTableList) {
            ArrayList<String> tableList = getTableListForMetatable(oldConn, metatable, true);
            for (String tableName : tableList) {
                long startTime = System.currentTimeMillis();
                long endTime = System.currentTimeMillis();
                long agentID = -1;
                String type = "DPI";
                int rType = Integer.MIN_VALUE;
                String createQuery = CstoreDPIUtil.getInstance().createDPIQry(tableName);
                try {
                    stmt = oldConn.prepareStatement("select * from " + metatable + " where LOOKUP_TABLENAME = ?");
                    stmt.setString(1, tableName);
                    rs = stmt.executeQuery();
                    if (rs.next()) {
                        startTime = rs.getLong(1);
                        endTime = rs.getLong(2);
                    }
                } finally {
                    if (rs != null) {
                        rs.close();
                    }
                    if (stmt != null) {
                        stmt.close();
                    }
                }

                if (migrateTable(oldConn, newConn, tableName, createQuery, rType)) {
                    boolean executeInsert = true;
                    try {
                        stmt = newConn.prepareStatement("select LOOKUP_TABLENAME from " + metatable + " where LOOKUP_TABLENAME = ?");
                        stmt.setString(1, tableName);
                        rs = stmt.executeQuery();
                        if (rs.next()) {
                            executeInsert = false;
                        }
                    } finally {
                        if (rs != null) {
                            rs.close();
                        }
                        if (stmt != null) {
                            stmt.close();
                        }
                    }
                    try {
                        if (executeInsert) {
                            stmt = newConn.prepareStatement("insert into " + metatable + " values (?,?,?,?,?)");
                            stmt.setLong(1, startTime);
                            stmt.setLong(2, endTime == -1 ? endIndexForMinusOne : endTime);
                            stmt.setString(3, tableName);
                            // Always -1, because the old DPI row's columns beyond the two times
                            // are not read.
                            stmt.setLong(4, agentID);
                            stmt.setString(5, type);
                            stmt.executeUpdate();
                        }
                    } finally {
                        if (stmt != null) {
                            stmt.close();
                        }
                    }
                    migratedTablesCount++;
                    LOGGER.log(Level.INFO, "NFAVWCstoreMigrationHandler : migrateTable completed - " + tableName + " : migratedTablesCount - " + migratedTablesCount);
                }
                else {
                    LOGGER.log(Level.INFO, "NFAVWCstoreMigrationHandler : migrateTable failed - " + tableName + " : migratedTablesCount - " + migratedTablesCount);
                }
            }
        }
    }

    /**
     * Lists lookup table names in result order, using the same filter as getTotalTablesCount.
     */
    private ArrayList<String> getTableListForMetatable(Connection conn, String metatable, boolean isDPI) throws Exception {
        ArrayList<String> tableList = new ArrayList<>();
        ResultSet rs = null;
        PreparedStatement stmt = null;
        try {
            String query = "select LOOKUP_TABLENAME from " + metatable + (isDPI ? " where TYPE='DPI'" : "");
            stmt = conn.prepareStatement(query);
            LOGGER.log(Level.INFO, "NFAVWCstoreMigrationHandler.getTableListForMetatable() :: Query to be executed :: {0}", query);
            rs = stmt.executeQuery();
            while (rs.next()) {
                tableList.add(rs.getString(1));
            }
        } finally {
            if (rs != null) {
                rs.close();
            }
            if (stmt != null) {
                stmt.close();
            }
        }
        return tableList;
    }

    /**
     * Returns true when the table counts as migrated, either already loaded or freshly loaded with
     * a matching row count, and false when it could not be done.
     */
    private boolean migrateTable(Connection oldConn, Connection newConn, String tableName, String foreignTableCreateQuery, int rType) throws Exception {
        if (StringUtils.isEmpty(foreignTableCreateQuery)) {
            return false;
        }
        PreparedStatement stmt = null;
        long oldRowCount = getRowCountForTable(oldConn, tableName);
        long newRowCount = getRowCountForTable(newConn, tableName);
        // A table whose old row count does not exceed the new one is treated as already migrated
        // and is not reloaded, so a rerun resumes instead of copying everything again. For
        // example, old 1000 and new 1000 skips the table, while old 1000 and new 400 deletes those
        // 400 rows and reloads all 1000. A table whose old count fails (-1) is reported as failed.
        if (oldRowCount == -1) {
            return false;
        }
        if (oldRowCount <= newRowCount) {
            return true;
        }
        // A count of -1 means the table does not exist in the new database, so it is created from
        // the supplied statement first.
        if (newRowCount == -1) {
            try {
                stmt = newConn.prepareStatement(foreignTableCreateQuery);
                stmt.executeUpdate();
            } finally {
                if (stmt != null) {
                    stmt.close();
                }
            }
        }
        try {
            // Removes a partial earlier load so that the reload cannot duplicate rows; on a table
            // just created it has nothing to remove.
            stmt = newConn.prepareStatement("delete from " + tableName);
            stmt.executeUpdate();
            return execDumpAndMigrationHandling(oldConn, newConn, tableName, oldRowCount, rType);
        } finally {
            if (stmt != null) {
                stmt.close();
            }
        }
    }

    /**
     * Any exception, such as a missing table, is logged and turned into -1, which migrateTable
     * uses to mean the table is absent.
     */
    private long getRowCountForTable(Connection conn, String tableName) throws Exception {
        ResultSet rs = null;
        PreparedStatement stmt = null;
        long rowCount = -1;
        try {
            stmt = conn.prepareStatement("select count(*) from " + tableName);
            rs = stmt.executeQuery();
            if (rs.next()) {
                rowCount = rs.getLong(1);
            }
        } catch (Exception e) {
            LOGGER.info("Table not found " + tableName);
            return rowCount;
        } finally {
            if (rs != null) {
                rs.close();
            }
            if (stmt != null) {
                stmt.close();
            }
        }
        return rowCount;
    }

    /**
     * Exports the old table to a CSV, rewrites it into a second CSV with the conversion map for
     * rType, loads that file with COPY, and reports success only if the loaded row count equals
     * oldRowCount.
     */
    private boolean execDumpAndMigrationHandling(Connection oldConn, Connection newConn, String tableName, long oldRowCount, int rType) {
        boolean isSuccess = false;
        String oldFilePath = null;
        String newFilePath = null;
        File oldFile = null, newFile = null;
        try {
            try {
                oldFilePath = vwDBMigrationDir + File.separator + tableName + "_vw.csv";
                oldFile = new File(oldFilePath);
                // A table name with path parts could resolve outside the working directory; in
                // that case nothing is exported and the table is reported as failed.
                if (!oldFile.getCanonicalPath().startsWith(new File(vwDBMigrationDir).getCanonicalPath())) {
                    return false;
                }
                VWDataExportHandler.getInstance().exportRawTable(oldConn, tableName, oldFilePath);
                newFilePath = vwDBMigrationDir + File.separator + tableName + "_cstore.csv";
                newFile = new File(newFilePath);
                if (!newFile.getCanonicalPath().startsWith(new File(vwDBMigrationDir).getCanonicalPath())) {
                    return false;
                }
                if (newFile != null) {
                    // The conversion map is chosen by rType and table name, so raw tables use
                    // their router flow type and DPI tables use Integer.MIN_VALUE.
                    VWDataRewriteHandler.getInstance().rewriteData(oldFile, newFile, VWDataRewriteHandler.getInstance().getConversionMap(rType, tableName));
                }
            } finally {
                // The export file is removed even if the rewrite throws; when delete fails it is
                // left for removal at JVM exit.
                if (oldFile != null && oldFile.isFile() && !oldFile.delete()) {
                    oldFile.deleteOnExit();
                }
            }
            // dumpToDBUsingCopyMan returns -1 on any error, so a failed load never matches; for
            // example, 1000 old rows with 998 loaded also counts as failure.
            if (oldRowCount == dumpToDBUsingCopyMan(newFilePath, tableName, ",", newConn, null, null)) {
                isSuccess = true;
            }
            return isSuccess;
        } catch (Exception e) {
            e.printStackTrace();
            return isSuccess;
        } finally {
            // The rewritten file is removed whatever the outcome, with removal at JVM exit as the
            // fallback.
            if (newFile != null && newFile.isFile() && !newFile.delete()) {
                newFile.deleteOnExit();
            }
        }
    }

    /**
     * Streams a CSV file into a table with PostgreSQL COPY and returns the number of rows COPY
     * reports, or -1 if opening, unwrapping or copying fails.
     */
    public long dumpToDBUsingCopyMan(String filePath, String tableName, String fieldTerm, Connection conn, String columnList, String csvOptions) {
        FileReader filereader = null;
        long rowCount = -1;
        try {
            long stTime = System.currentTimeMillis();
            filereader = new FileReader(filePath);
            // CopyManager needs the driver's own connection, so the pooled LogicalConnection is
            // unwrapped; any other connection type makes the cast fail and returns -1.
            CopyManager copyMan = new CopyManager((BaseConnection) ((LogicalConnection) conn).getPhysicalConnection());
            StringBuilder copyQuery = new StringBuilder("COPY ");
            copyQuery.append(tableName);
            // columnList is appended directly after the table name, so it must carry its own
            // parentheses and leading space, as in " (a,b)".
            if (columnList != null) {
                copyQuery.append(columnList);
            }
            // With fieldTerm "," and the table t, the statement becomes COPY t FROM STDIN WITH CSV
            // DELIMITER ',' QUOTE '"', followed by any csvOptions.
            copyQuery.append(" FROM STDIN WITH CSV DELIMITER '").append(fieldTerm).append("'").append(" QUOTE '\"' ");
            if (csvOptions != null) {
                copyQuery.append(" ").append(csvOptions);
            }
            LOGGER.log(Level.FINER, "Loading : {0} with {1} ", new Object[]{copyQuery, filePath});
            rowCount = copyMan.copyIn(copyQuery.toString(), filereader);
            LOGGER.info("Loaded  : " + filePath + " to table " + tableName + ", rows:" + rowCount + ", time taken:(ms) " + (System.currentTimeMillis() - stTime));
        } catch (Exception nex) {
            nex.printStackTrace();
        } finally {
            if (filereader != null) {
                try {
                    filereader.close();
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        }
        return rowCount;
    }

    /**
     * Progress getters read the volatile statics, so they can be polled from another thread while
     * run is working.
     */
    public boolean isMigrationAlive() {
        return isRunning;
    }

    public long getCountOfTablesToBeMigrated() {
        return totalTablesCount;
    }

    public long getCountOfMigratedTables() {
        return migratedTablesCount;
    }

    /**
     * Stops the old database only while a migration is running; the else branch logs the same
     * message whether the stop succeeded or was never attempted.
     */
    public void stopOldDBServerOnShutDown() {
        if (isRunning && vwDBUtil != null && !vwDBUtil.stopVWDB()) {
            LOGGER.log(Level.INFO, "NFAVWCstoreMigrationHandler : Unable to stop Old-Highperf database on shutdown");
        }
        else {
            LOGGER.log(Level.INFO, "NFAVWCstoreMigrationHandler : Stopped Old-Highperf database on shutdown");
        }
    }

    /**
     * Wipes and recreates the working directory so that files from an interrupted run cannot be
     * loaded by mistake.
     */
    public void prepareMigrationDirectory() {
        File migrationDir = new File(vwDBMigrationDir);
        if (migrationDir.exists()) {
            deleteDirectory(migrationDir);
        }
        migrationDir.mkdirs();
        setTmpPermission(vwDBMigrationDir);
    }

    private void setTmpPermission(String dirLoc) {
        File vwMigrationDirLoc = new File(dirLoc);
        if (!vwMigrationDirLoc.isDirectory()) {
            vwMigrationDirLoc.mkdir();
        }
        LOGGER.log(Level.INFO, "NFAVWCstoreMigrationHandler : changing permission for OpManager/NFAFiles/VWMigration directory");
        if (!isWindows) {
            // The old database's server writes the exports here, so others may add files; the
            // sticky bit keeps them from removing or replacing files they do not own. On Windows
            // full access goes to the well-known Authenticated Users SID.
            vwDBUtil.executeService(new ProcessBuilder().command(new ArrayList<>(Arrays.asList("/bin/chmod", "1733", dirLoc))));
        } else {
            // icacls applies the grant to the whole tree with /T and keeps going past errors with
            // /C.
            vwDBUtil.executeService(new ProcessBuilder().command(new ArrayList<>(Arrays.asList(System.getenv("SystemRoot") + File.separator + "system32" + File.separator + "icacls.exe", dirLoc, "/T", "/C", "/grant", "*S-1-5-11:F"))));
        }
    }

    /**
     * Deletes depth first, because File.delete cannot remove a non-empty directory; every level
     * repeats the check that the path lies inside the working directory.
     */
    private void deleteDirectory(File dir) {
        try {
            if (!dir.getCanonicalPath().startsWith(new File(vwDBMigrationDir).getCanonicalPath())) {
                LOGGER.log(Level.INFO, "NFAVWCstoreMigrationHandler : deleting skipped for {0}", dir.getCanonicalPath());
                return;
            }
            if (dir.isDirectory()) {
                File[] fileList = dir.listFiles();
                if (fileList != null) {
                    for (File migrationFile : fileList) {
                        deleteDirectory(migrationFile);
                    }
                }
            }
            // The result of delete is only logged, so an entry that cannot be removed stays
            // without an error.
            LOGGER.log(Level.INFO, "NFAVWCstoreMigrationHandler : deleting {0} - {1}", new Object[]{dir, dir.delete()});
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
