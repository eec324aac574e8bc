/*
 * Tests AppFlowWriter against a PostgreSQL database reached through RelationalAPI. setUp registers
 * three routers in NetFlowUtil's router hash and gives two of them an open raw table, one with an
 * END_INDEX of -1 in APPFLOW_MetaTable. It fills the first router's table with 250000 rows, which
 * the rollover test expects to trigger a new table. The first test holds a share lock on that
 * table so the dump thread blocks, creates the second router's writer while the dump waits, then
 * releases the lock. tearDown drops every table the metatable lists for the three device ids, then
 * removes their rows, routers, writers and appflow_log_ files.
 */
package com.adventnet.netflow.appflow;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;

import com.adventnet.db.api.RelationalAPI;
import com.adventnet.netflow.flow.util.NetFlowUtil;
import com.adventnet.netflow.flow.util.Router;
import com.adventnet.netflow.utils.Util;

import java.io.File;
import java.nio.file.Files;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** The per-router AppFlow raw tables: the dump loads a router's flow file and starts a new table when its table is full. */
class AppFlowWriterTest {

    /**
     * The device ids name the tables AppFlow_data_<id>_open and key the metatable rows, so
     * tearDown can find everything the tests made by id alone.
     */
    private static final String FULL_IP = "10.92.41.1";
    private static final String OTHER_IP = "10.92.41.2";
    private static final String THIRD_IP = "10.92.41.3";
    private static final int FULL = 92411;
    private static final int OTHER = 92412;
    private static final int THIRD = 92413;

    @BeforeAll
    static void setUp() throws Exception {
        File home = new File("home").getAbsoluteFile();
        new File(home, "tmp").mkdirs();
        System.setProperty("server.home", home.getPath());
        System.setProperty("dbType", "postgres");
        if (NetFlowUtil.Localevalue == null) {
            NetFlowUtil.Localevalue = "en";
        }
        Hashtable routers = NetFlowUtil.getInstance().getRouterHash();
        routers.put(FULL_IP, new Router(FULL_IP, FULL, "public", 161, 0));
        routers.put(OTHER_IP, new Router(OTHER_IP, OTHER, "public", 161, 0));
        routers.put(THIRD_IP, new Router(THIRD_IP, THIRD, "public", 161, 0));
        // The first metatable value is set to one hour (3600000 ms) before now; the -1 marks the
        // table as the router's open one, which is what the assertions later select on.
        long start = System.currentTimeMillis() - 3600000L;
        for (int id : new int[] {FULL, OTHER}) {
            String table = "AppFlow_data_" + id + "_open";
            // Only FULL and OTHER get a table here; THIRD gets none.
            sql(AppFlowQueryGenerator.getInstance().getAppFlowCreateTableQuery(table),
                    "insert into APPFLOW_MetaTable values (" + start + ", -1, '" + table + "', " + id + ")");
        }
        // generate_series writes the same number g into three columns of each row; the row count
        // is what the rollover test depends on.
        sql("insert into AppFlow_data_" + FULL + "_open select g, '/', 'host', 'user', '1', 1, g, g, 'http' from generate_series(1, 250000) g");
    }

    @AfterAll
    static void tearDown() throws Exception {
        // The table names come from the metatable rows, so the tables are dropped before those
        // rows are deleted; this also catches any table a rollover created.
        for (String table : column("select LOOKUP_TABLENAME from APPFLOW_MetaTable where DEVICE_ID in (" + FULL + ", " + OTHER + ", " + THIRD + ")")) {
            sql("drop table if exists " + table);
        }
        sql("delete from APPFLOW_MetaTable where DEVICE_ID in (" + FULL + ", " + OTHER + ", " + THIRD + ")");
        for (String ip : new String[] {FULL_IP, OTHER_IP, THIRD_IP}) {
            NetFlowUtil.getInstance().getRouterHash().remove(ip);
            AppFlowWriter.getappflowRouterList().remove(ip);
        }
        for (File f : new File("home/tmp").listFiles((d, n) -> n.startsWith("appflow_log_"))) {
            f.delete();
        }
    }

    @Test
    void aFullTableRollsOverForItsRouterOnly() throws Exception {
        AppFlowWriter full = AppFlowWriter.getWriterInstance(FULL_IP);
        // the other router's writer starts while the full router's file is loading
        try (Connection c = RelationalAPI.getInstance().getConnection(); Statement s = c.createStatement()) {
            // With autocommit off, the share lock stays held until commit; otherwise it would end
            // with the statement and the dump would not wait.
            c.setAutoCommit(false);
            s.execute("lock table AppFlow_data_" + FULL + "_open in share mode");
            Thread dump = new Thread(() -> full.updateDB(FULL_IP));
            dump.start();
            // Polls every 50 ms until pg_locks shows an ungranted lock request on that table, or
            // the dump thread ends, so the other writer is created while the dump is stuck
            // mid-load; the name is lowercase because Postgres folds unquoted identifiers.
            while (dump.isAlive() && column("select 1 from pg_locks where not granted and relation = 'appflow_data_" + FULL + "_open'::regclass").isEmpty()) {
                Thread.sleep(50);
            }
            AppFlowWriter.getWriterInstance(OTHER_IP);
            // Commit releases the lock so the dump can go on; join waits for it before the
            // metatable is read.
            c.commit();
            dump.join();
        }
        // One open row whose name differs from the original shows that the old table was closed
        // and a new one opened.
        List<String> open = column("select LOOKUP_TABLENAME from APPFLOW_MetaTable where END_INDEX = -1 and DEVICE_ID = " + FULL);
        assertEquals(1, open.size());
        assertNotEquals("AppFlow_data_" + FULL + "_open", open.get(0), "a new table for the full one");
        assertEquals(List.of("AppFlow_data_" + OTHER + "_open"),
                column("select LOOKUP_TABLENAME from APPFLOW_MetaTable where END_INDEX = -1 and DEVICE_ID = " + OTHER),
                "the other router's table stays open");
    }

    /**
     * A directory at the writer's first file name (suffix _1.txt) makes that file fail to open;
     * after updateDB, the file named by getappflowFileName must hold only the row saved after the
     * dump.
     */
    @Test
    void aWriterWhoseFileCouldNotBeOpenedWritesToTheNextFileAfterTheDump() throws Exception {
        // a folder in the place of the writer's first file
        new File("home/tmp/appflow_log_" + Util.to_string(THIRD_IP) + "_1.txt").mkdirs();
        AppFlowWriter writer = AppFlowWriter.getWriterInstance(THIRD_IP);
        writer.saveAppflowData("1,/,host,user,1,1,1,1,http");
        writer.updateDB(THIRD_IP);
        writer.saveAppflowData("2,/,host,user,1,1,2,2,http");
        writer.writeToFile();
        assertEquals(List.of("2,/,host,user,1,1,2,2,http"), Files.readAllLines(new File("home/tmp", writer.getappflowFileName()).toPath()));
    }

    /**
     * Runs the statements in order on one connection, which is closed afterwards.
     */
    private static void sql(String... statements) throws Exception {
        try (Connection c = RelationalAPI.getInstance().getConnection(); Statement s = c.createStatement()) {
            for (String q : statements) {
                s.execute(q);
            }
        }
    }

    /**
     * Collects the first column of every row as strings, so an empty list means no row matched,
     * which the lock poll relies on.
     */
    private static List<String> column(String query) throws Exception {
        List<String> values = new ArrayList<>();
        try (Connection c = RelationalAPI.getInstance().getConnection(); Statement s = c.createStatement()) {
            ResultSet rs = s.executeQuery(query);
            while (rs.next()) {
                values.add(rs.getString(1));
            }
        }
        return values;
    }
}
