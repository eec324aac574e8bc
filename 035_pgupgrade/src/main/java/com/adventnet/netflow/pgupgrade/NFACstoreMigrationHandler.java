/*
 * Copies NetFlow data tables from an older Postgres instance, run from the PGBackup directory
 * under server.home, into the database reached through RelationalAPI. run() starts that backup
 * server and sums the tables listed in the aggregate metatables (rows with END_INDEX != -1). When
 * raw migration is enabled it also sums the tables listed in the raw metatables. It then migrates
 * each listed table and bumps migratedTablesCount for every table copied or deliberately skipped.
 * The static counters and isRunning are shared with the public progress getters. getInstance()
 * must run before run(), because it creates migrationUtil and the sub-table map that run() and
 * startTableMigration use.
 */
package com.adventnet.netflow.pgupgrade;

import com.adventnet.db.api.RelationalAPI;
import com.adventnet.nba.util.NbaUtil;
import com.adventnet.netflow.cstore.CstoreUtil;
import com.adventnet.netflow.meta.NFTableDef;
import com.adventnet.netflow.meta.NFTableQueryInfo;
import com.adventnet.persistence.DataAccess;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;

import java.io.File;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.apache.commons.lang3.StringUtils;

public class NFACstoreMigrationHandler implements Runnable
{

    private static final Logger LOGGER = Logger.getLogger(NFACstoreMigrationHandler.class.getName());

    /**
     * Lazily created singleton; getInstance() also fills the other static helpers when it creates
     * it.
     */
    private static NFACstoreMigrationHandler thisInstance = null;

    private static NFACstoreMigrationUtil migrationUtil = null;

    /**
     * Maps the lower-cased prefix of a raw table name, the text before its first underscore, to
     * the table definition whose create query is used for that table.
     */
    private static HashMap<String, String> nfaRawSubTablesMap = null;

    /**
     * Metatables whose rows name raw flow tables; they are read without the END_INDEX filter and
     * only when raw migration is enabled.
     */
    private static String[] rawMetaTableList = new String[]{"RawMetaTable", "WLCFlow_MetaTable", "UrlFlow_MetaTable", "MEDIANET_MetaTable", "QoSFlow_MetaTable", "ArtFlow_MetaTable", "QoSDrop_MetaTable", "APPFLOW_MetaTable"};
    
    /**
     * Metatables naming aggregated tables; only rows with END_INDEX != -1 are counted and
     * migrated.
     */
    private static String[] aggMetaTableList = new String[]{"NFA_MetaTable", "NBAR_MetaTable", "QOS_MetaTable", "MATCH_QOS_MetaTable", "TopStatsMetaTable", "AvcAppMetaTable", "WlcMetaTable", "WLCTopStatsMetaTable", "TopDboardMetaTable", "TopDboard6HourMetaTable", "TopDboard24HourMetaTable"};

    /**
     * Enables the raw-table pass in both counting and migration; run() sets it from a system
     * property.
     */
    private static boolean migrateRawTables = false;

    /**
     * Sum of table counts over the processed metatables, reset at the start of each run and
     * compared with migratedTablesCount at the end.
     */
    private static long totalTablesCount = 0;

    private static long migratedTablesCount = 0;

    /**
     * True while run() executes; cleared in its finally block.
     */
    private static boolean isRunning = false;

    private NFACstoreMigrationHandler() {
    }

    /**
     * Builds the singleton together with migrationUtil and the prefix map. It reinitialises
     * NFTableQueryInfo when it is not yet initialised, because the raw pass reads router and table
     * definitions from it.
     */
    public static NFACstoreMigrationHandler getInstance()
    {
        if (thisInstance == null)
        {
            thisInstance = new NFACstoreMigrationHandler();
            migrationUtil = new NFACstoreMigrationUtil();
            nfaRawSubTablesMap = new HashMap<>();
            nfaRawSubTablesMap.put("urlflow", "HTTP_URL_Flow");
            nfaRawSubTablesMap.put("medianet", "MediaNet_Flow");
            nfaRawSubTablesMap.put("qosstats", "QOS_Flow");
            nfaRawSubTablesMap.put("artflow", "ART_Flow");
            nfaRawSubTablesMap.put("qosdrop", "QOS_DROPS_Flow");
            nfaRawSubTablesMap.put("appflow", "App_Flow");
            nfaRawSubTablesMap.put("wlcflow", "WLC_Flow");

            if (!NFTableQueryInfo.getInstance().isInit())
            {
                NFTableQueryInfo.getInstance().reinitAll();
            }
        }
        return thisInstance;
    }

    @Override
    public void run()
    {
        long startTime = System.currentTimeMillis();
        LOGGER.log(Level.INFO, "NFACstoreMigrationHandler : Migration started");
        isRunning = true;
        totalTablesCount = 0;
        migratedTablesCount = 0;
        boolean runFailed = false;
        Connection oldConn = null;
        Connection newConn = null;
        try
        {
            // Boolean.getBoolean reads a JVM system property and is true only when that property
            // equals "true", ignoring case.
            if (Boolean.getBoolean("NFA_START_CSTORE_RAW_MIGRATION")) {
                migrateRawTables = true;
            }
            migrationUtil.setPostgresBackupLocation(System.getProperty("server.home") + File.separator + "PGBackup");
            // If the backup server fails to start, it is stopped and started again once; a second
            // failure ends the run.
            if (!migrationUtil.startBackupPostgresServer())
            {
                LOGGER.log(Level.INFO, "NFACstoreMigrationHandler : Unable to start postgres backup - Trying to stop and restart old postgres");
                if (!migrationUtil.stopBackupPostgresServer())
                {
                    LOGGER.log(Level.INFO, "NFACstoreMigrationHandler : Unable to stop postgres backup");
                }
                if (!migrationUtil.startBackupPostgresServer())
                {
                    LOGGER.log(Level.INFO, "NFACstoreMigrationHandler : Unable to start postgres backup - Exiting");
                    // This return still runs the finally block, but it skips the completion check
                    // after it, so neither the completed nor the failed message is logged.
                    return;
                }
            }
            oldConn = migrationUtil.getConnection(false);
            newConn = RelationalAPI.getInstance().getConnection();
            // All tables are counted before any is migrated, so getCountOfTablesToBeMigrated
            // reports the full total while migration is in progress.
            for (String metatable : aggMetaTableList)
            {
                totalTablesCount += getTotalTablesCount(oldConn, metatable, false);
            }
            if(migrateRawTables) {
                for (String metatable : rawMetaTableList)
                {
                    totalTablesCount += getTotalTablesCount(oldConn, metatable, true);
                }
            }
            LOGGER.log(Level.INFO, "NFACstoreMigrationHandler : totalTablesCount - " + totalTablesCount);
            startTableMigration(oldConn, newConn);
        }
        catch (Exception e)
        {
            // Exceptions are only printed. The code after the finally still runs, and a run that
            // threw is reported as failed.
            e.printStackTrace();
            runFailed = true;
        }
        finally
        {
            // The flag is cleared before the connections close and the backup server stops, so a
            // poller can see the run as ended while cleanup is still going on.
            isRunning = false;
            try
            {
                if (oldConn != null)
                {
                    oldConn.close();
                }
                if (newConn != null)
                {
                    newConn.close();
                }
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }
            // The backup server is stopped on every exit from the try block, including the early
            // return and exceptions.
            if (!migrationUtil.stopBackupPostgresServer())
            {
                LOGGER.log(Level.INFO, "NFACstoreMigrationHandler : Unable to stop postgres backup on exit");
            }
            else
            {
                LOGGER.log(Level.INFO, "NFACstoreMigrationHandler : Stopped postgres backup on exit");
            }
        }
        LOGGER.log(Level.INFO, "NFACstoreMigrationHandler Migration time = " + (System.currentTimeMillis() - startTime));
        // Skipped tables are counted as migrated, so only failed ones block completion. For
        // example, 40 counted and 39 migrated means one migrateTable returned false, so the flag
        // is not written and the next migration step is not started.
        if (!runFailed && totalTablesCount == migratedTablesCount)
        {
            LOGGER.log(Level.INFO, "NFACstoreMigrationHandler Migration completed");
            updateSystemProperty();
            CstoreUtil.getInstance().startVWtoCStoreDataMigration();
        }
        else
        {
            LOGGER.log(Level.INFO, "NFACstoreMigrationHandler Migration Failed");
        }
    }

    /**
     * Writes DATAMIGRATION / NFA_CSTORE_MIGRATION_COMPLETED = true through DataAccess.update.
     * Errors are only printed, so run() still starts the next migration step after a failed write.
     */
    private void updateSystemProperty()
    {
        try
        {
            Row sysConfStatus = new Row("System_Properties");
            sysConfStatus.set("CATEGORY", "DATAMIGRATION");
            sysConfStatus.set("PARAMETER", "NFA_CSTORE_MIGRATION_COMPLETED");
            sysConfStatus.set("PARAMVALUE", "true");
            DataObject sysDataObj = DataAccess.constructDataObject();
            sysDataObj.addRow(sysConfStatus);
            DataAccess.update(sysDataObj);
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    /**
     * Uses the same WHERE filter as getTableListForMetatable, so the counts match the lists that
     * are actually migrated. COUNT yields one row, so the loop stores that single value.
     */
    private static long getTotalTablesCount(Connection conn, String metatable, boolean isRawTable) throws Exception
    {
        long tableCount = 0;
        ResultSet rs = null;
        PreparedStatement stmt = null;
        try
        {
            String query = "select count(LOOKUP_TABLENAME) from " + metatable + (!isRawTable ? " where END_INDEX != -1" : "");
            stmt = conn.prepareStatement(query);
            LOGGER.log(Level.INFO, "NFACstoreMigrationHandler.getTableListForMetatable() :: Query to be executed :: {0}", query);
            rs = stmt.executeQuery();
            while (rs.next())
            {
                tableCount = rs.getLong(1);
            }
        }
        finally
        {
            if (rs != null)
            {
                rs.close();
            }
            if (stmt != null)
            {
                stmt.close();
            }
        }
        return tableCount;
    }

    /**
     * Migrates the aggregated tables first, using the default path. For raw tables it then reads
     * the table's metatable row and the router's flow type in both databases. It builds a create
     * query from the router's table definition and migrates the table as a foreign table.
     */
    private void startTableMigration(Connection oldConn, Connection newConn) throws Exception
    {
        ResultSet rs = null;
        PreparedStatement stmt = null;
        for (String metatable : aggMetaTableList)
        {
            ArrayList<String> tableList = getTableListForMetatable(oldConn, metatable, false);
            for (String tableName : tableList)
            {
                if (migrateTable(oldConn, newConn, tableName))
                {
                    migratedTablesCount++;
                    LOGGER.log(Level.INFO, "NFACstoreMigrationHandler : migrateTable completed - " + tableName + " : migratedTablesCount - " + migratedTablesCount);
                }
                else
                {
                    LOGGER.log(Level.INFO, "NFACstoreMigrationHandler : migrateTable failed - " + tableName + " : migratedTablesCount - " + migratedTablesCount);
                }
            }
        }
        if(migrateRawTables) {
            for (String metatable : rawMetaTableList)
            {
                String createQuery = null;
                ArrayList<String> tableList = getTableListForMetatable(oldConn, metatable, true);
                for (String tableName : tableList)
                {
                    createQuery = null;
                    long startTime = System.currentTimeMillis();
                    long endTime = System.currentTimeMillis();
                    long rID = -1;
                    int rType = -1;
                    try
                    {
                        stmt = oldConn.prepareStatement("select * from " + metatable + " where LOOKUP_TABLENAME = ?");
                        stmt.setString(1, tableName);
                        rs = stmt.executeQuery();
                        rs.next();
                        // Columns are read by position: 1 is the start time, 2 the end time and 4
                        // the router id. Column 3 holds the table name, as the later insert shows.
                        startTime = rs.getLong(1);
                        endTime = rs.getLong(2);
                        rID = rs.getLong(4);
                    }
                    finally
                    {
                        if (rs != null)
                        {
                            rs.close();
                        }
                        if (stmt != null)
                        {
                            stmt.close();
                        }
                    }
                    try
                    {
                        stmt = oldConn.prepareStatement("select FLOW_TYPE from NetFlow_Router where ROUTER_ID = ?");
                        stmt.setLong(1, rID);
                        rs = stmt.executeQuery();
                        // If the router is missing from the old database, rType stays -1 and the
                        // table is skipped further down.
                        if(rs.next()) {
                            rType = rs.getInt(1);
                        }
                    }
                    finally
                    {
                        if (rs != null)
                        {
                            rs.close();
                        }
                        if (stmt != null)
                        {
                            stmt.close();
                        }
                    }
                    try
                    {
                        stmt = newConn.prepareStatement("select FLOW_TYPE from NetFlow_Router where ROUTER_ID = ?");
                        stmt.setLong(1, rID);
                        rs = stmt.executeQuery();
                        // A create query is built only when the router exists in the new database
                        // with the same flow type. Otherwise createQuery stays null, migrateTable
                        // returns false, and the table counts as failed.
                        if(rs.next() &&  rType == rs.getInt(1)) {
                            NFTableDef tbl = NFTableQueryInfo.getInstance().getRouterNFTable(rType);
                            // For example, a name such as "UrlFlow_5" gives the prefix "urlflow",
                            // so the HTTP_URL_Flow definition replaces the router's default one. A
                            // name with no underscore makes substring throw, which ends the whole
                            // run.
                            if(nfaRawSubTablesMap.containsKey(tableName.substring(0, tableName.indexOf("_")).toLowerCase())) {
                                String subTableName =  nfaRawSubTablesMap.get(tableName.substring(0, tableName.indexOf("_")).toLowerCase());
                                tbl = NFTableQueryInfo.getInstance().getTableDef(subTableName);
                            }
                            createQuery = tbl.getCreateTableQuery("PSQL");
                            String tabName = tbl.getTableName();
                            // The definition's own table name is replaced with this raw table's
                            // name, so the query creates the table under its actual name.
                            createQuery = NbaUtil.findAndReplace(createQuery, tabName, tableName);
                        }
                    }
                    finally
                    {
                        if (rs != null)
                        {
                            rs.close();
                        }
                        if (stmt != null)
                        {
                            stmt.close();
                        }
                    }
                    // A table whose router has no flow type in the old database is counted as
                    // migrated, so it does not block completion.
                    if(rType == -1) {
                        migratedTablesCount++;
                        LOGGER.log(Level.INFO, "NFACstoreMigrationHandler : migrateTable skipped - " + tableName + " : migratedTablesCount - " + migratedTablesCount);
                    }
                    else if (migrateTable(oldConn, newConn, tableName, true, createQuery))
                    {
                        // The metatable row is copied only when the new database lacks it, so a
                        // rerun does not duplicate it.
                        boolean executeInsert = true; 
                        try
                        {
                            stmt = newConn.prepareStatement("select LOOKUP_TABLENAME from " + metatable + " where LOOKUP_TABLENAME = ?");
                            stmt.setString(1, tableName);
                            rs = stmt.executeQuery();
                            if(rs.next()) {
                                executeInsert = false;
                            }
                        }
                        finally
                        {
                            if (rs != null)
                            {
                                rs.close();
                            }
                            if (stmt != null)
                            {
                                stmt.close();
                            }
                        }
                        try
                        {
                            if(executeInsert) {
                                stmt = newConn.prepareStatement("insert into " + metatable + " values (?,?,?,?)");
                                stmt.setLong(1, startTime);
                                // An end time of -1 is replaced with the current time when the row
                                // is written.
                                stmt.setLong(2, endTime == -1 ? System.currentTimeMillis() : endTime);
                                stmt.setString(3, tableName);
                                stmt.setLong(4, rID);
                                stmt.executeUpdate();
                            }
                        }
                        finally
                        {
                            if (stmt != null)
                            {
                                stmt.close();
                            }
                        }
                        // The counter rises only after the metatable row has been inserted or was
                        // already present.
                        migratedTablesCount++;
                        LOGGER.log(Level.INFO, "NFACstoreMigrationHandler : migrateTable completed - " + tableName + " : migratedTablesCount - " + migratedTablesCount);
                    }
                    else
                    {
                        LOGGER.log(Level.INFO, "NFACstoreMigrationHandler : migrateTable failed - " + tableName + " : migratedTablesCount - " + migratedTablesCount);
                    }
                }
            }
        }
    }

    /**
     * Returns the table names in result order. The filter matches getTotalTablesCount: aggregate
     * metatables keep only rows with END_INDEX != -1, and raw metatables keep every row.
     */
    private ArrayList<String> getTableListForMetatable(Connection conn, String metatable, boolean isRawTable) throws Exception
    {
        ArrayList<String> tableList = new ArrayList<String>();
        ResultSet rs = null;
        PreparedStatement stmt = null;
        try
        {
            String query = "select LOOKUP_TABLENAME from " + metatable + (!isRawTable ? " where END_INDEX != -1" : "");
            stmt = conn.prepareStatement(query);
            LOGGER.log(Level.INFO, "NFACstoreMigrationHandler.getTableListForMetatable() :: Query to be executed :: {0}", query);
            rs = stmt.executeQuery();
            while (rs.next())
            {
                tableList.add(rs.getString(1));
            }
        }
        finally
        {
            if (rs != null)
            {
                rs.close();
            }
            if (stmt != null)
            {
                stmt.close();
            }
        }
        return tableList;
    }

    private boolean migrateTable(Connection oldConn, Connection newConn, String tableName) throws Exception
    {
        return migrateTable(oldConn, newConn, tableName, false, null);
    }

    /**
     * Acts on the code that migrationUtil returns. SKIP_TABLE means success with no work.
     * CREATE_AND_MIGRATE_TABLE runs a full dump-based migration, or, in foreign-table mode, runs
     * the given create query and then continues as MIGRATE_ONLY_TABLE. MIGRATE_ONLY_TABLE empties
     * the target and copies data only. Any other code returns true.
     */
    private boolean migrateTable(Connection oldConn, Connection newConn, String tableName, boolean migrateAsForeignTable, String foreignTableCreateQuery) throws Exception
    {
        // Foreign-table mode needs a create query; without one the table fails before
        // migrationUtil is consulted.
        if(migrateAsForeignTable && StringUtils.isEmpty(foreignTableCreateQuery)) {
            return false;
        }
        PreparedStatement stmt = null;
        int migrationCode = migrationUtil.getMigrationCodeForTable(oldConn, newConn, tableName, migrateAsForeignTable);
        if (migrationCode == NFACstoreMigrationUtil.SKIP_TABLE)
        {
            return true;
        }
        try
        {
            if (migrateAsForeignTable && migrationCode == NFACstoreMigrationUtil.CREATE_AND_MIGRATE_TABLE) 
            {
                stmt = newConn.prepareStatement(foreignTableCreateQuery);
                stmt.executeUpdate();
                migrationCode = NFACstoreMigrationUtil.MIGRATE_ONLY_TABLE;
            }
            else if (migrationCode == NFACstoreMigrationUtil.CREATE_AND_MIGRATE_TABLE)
            {
                return migrationUtil.execpgDumpAndMigrationScript(tableName, NFACstoreMigrationUtil.FULL_MIGRATION);
            }
        }
        finally
        {
            if (stmt != null)
            {
                stmt.close();
            }
        }
        try
        {
            if (migrationCode == NFACstoreMigrationUtil.MIGRATE_ONLY_TABLE)
            {
                // The target is emptied first so that the data-only copy replaces its rows instead
                // of adding to them.
                stmt = newConn.prepareStatement("delete from " + tableName);
                stmt.executeUpdate();
                return migrationUtil.execpgDumpAndMigrationScript(tableName, NFACstoreMigrationUtil.DATA_ONLY_MIGRATION);

            }
            else
            {
                return true;
            }
        }
        finally
        {
            if (stmt != null)
            {
                stmt.close();
            }
        }
    }

    public boolean isMigrationAlive()
    {
        return isRunning;
    }

    /**
     * Both counters are reset to 0 when a run starts and keep their last values after it ends.
     */
    public long getCountOfTablesToBeMigrated()
    {
        return totalTablesCount;
    }

    public long getCountOfMigratedTables()
    {
        return migratedTablesCount;
    }

    /**
     * When getInstance() was never called, migrationUtil is null, so the else branch logs the
     * stopped message without stopping anything.
     */
    public void stopOldDBServerOnShutDown()
    {
        if (migrationUtil != null && !migrationUtil.stopBackupPostgresServer())
        {
            LOGGER.log(Level.INFO, "NFACstoreMigrationHandler : Unable to stop postgres backup on shutdown");
        }
        else
        {
            LOGGER.log(Level.INFO, "NFACstoreMigrationHandler : Stopped postgres backup on shutdown");
        }
    }
}
