/*
 * Builds a fresh server home for each test, with the scripts from home/bin copied in and
 * nfa.properties pointing the engine at local PostgreSQL on port 5432. VWEngine is aimed at that
 * bin folder and its database flag is cleared. The file tmp/VWengine.started shows whether the
 * start script ran. Tests cover starting and stopping through VWServiceUtil, switching raw storage
 * to the engine and back, and VWStartTask leaving that file absent after the ISVWSHUTDOWN row is
 * deleted.
 */
package com.adventnet.netflow.vectorwise;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.adventnet.netflow.dbutils.ToolRun;
import com.adventnet.netflow.flow.collector.VWServiceUtil;
import com.adventnet.netflow.flow.packets.FlowStringPostgres;
import com.adventnet.netflow.flow.packets.FlowStringVW;
import com.adventnet.netflow.flow.util.NFDumperTask;
import com.adventnet.netflow.flow.util.NetFlowUtil;
import com.adventnet.netflow.meta.NFMetaTable;
import com.adventnet.netflow.meta.NFTableQueryInfo;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.nio.file.attribute.PosixFilePermissions;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.Statement;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The high-performance engine started and stopped through its scripts in server.home/bin (their stand-ins), and the
 * raw storage switched to it.
 */
class VWEngineStartTest {

    @TempDir
    Path dir;
    /**
     * The file the start script is expected to create and the stop script to remove.
     */
    private Path started;
    private String homeBefore;

    @BeforeEach
    void home() throws Exception {
        // Read and execute for group and others let another user pass through the temp folder to
        // tmp.
        Files.setPosixFilePermissions(dir, PosixFilePermissions.fromString("rwxr-xr-x")); // the database server writes the exports in tmp
        // ToolRun.home lays out a server home for the program database under the temp folder.
        Path home = ToolRun.home(dir, ToolRun.PROGRAM_DB);
        Files.createDirectories(home.resolve("tmp"));
        // Each script replaces any file of the same name, so the engine runs these copies.
        for (File script : new File("home/bin").listFiles()) {
            Files.copy(script.toPath(), home.resolve("bin").resolve(script.getName()), StandardCopyOption.REPLACE_EXISTING);
        }
        Files.writeString(home.resolve("conf/netflow/nfa.properties"), "VW_HOST=localhost\nVW_PORT=5432\nVW_USERNAME=postgres\n");
        homeBefore = System.getProperty("server.home");
        System.setProperty("server.home", home.toString());
        if (NetFlowUtil.Localevalue == null) {
            NetFlowUtil.Localevalue = "en";
        }
        // VWEngine is a shared singleton, so its bin folder and database flag are reset for every
        // test.
        VWEngine.getInstance().workBinDir = home.resolve("bin").toFile();
        VWEngine.getInstance().setIsVWDB(false);
        started = home.resolve("tmp/VWengine.started");
    }

    @AfterEach
    void restore() {
        // Falls back to 'home' when no value was saved, since System.setProperty rejects null.
        System.setProperty("server.home", homeBefore == null ? "home" : homeBefore);
    }

    @Test
    void startRunsTheEnginesStartScriptAndStopItsStopScript() {
        // Start must create the file and leave the database running, and stop must remove the
        // file.
        VWServiceUtil.getInstance().startVWEngine();
        assertTrue(Files.exists(started));
        assertTrue(VWEngine.getInstance().isVWDatabaseRunning());
        VWServiceUtil.getInstance().stopVWEngine();
        assertFalse(Files.exists(started));
    }

    @Test
    void theRawStorageSwitchesToTheEngine() throws Exception {
        // Each meta table's dumper gets its writer, count-flow tables get task 0, and the single
        // writer gets the dumper, all before the switch.
        for (NFMetaTable metaTbl : NFTableQueryInfo.getInstance().getMetaTableList()) { // as NetFlowService.start sets them
            NFDumperTask nftask = metaTbl.getDataDumper();
            nftask.setNFDataWriter(metaTbl.getWriter());
            if (metaTbl.isCountFlows()) {
                nftask.setTask(0);
            }
            nftask.getSingleWriterInsance().setDumper(nftask);
        }
        assertTrue(VWServiceUtil.getInstance().startVWEngine());
        try {
            // After the switch, the flow string instance must be the engine's form.
            VWServiceUtil.getInstance().changeRawToVW(); // as VWStartTask runs it past its licence check
            assertTrue(NetFlowUtil.getInstance().getFSInstance() instanceof FlowStringVW);
            String table = "Raw_9398_20260101000000";
            try (Connection c = VWEngine.getInstance().getVWConnection(); Statement st = c.createStatement()) {
                // Dropped first in case an earlier run stopped before its cleanup.
                st.execute("drop table if exists " + table);
                // a router's raw table as the raw writer creates it in the engine, addresses as numbers (FlowStringVW)
                st.execute(NFTableQueryInfo.getInstance().getDefaultTable().getCreateTableQuery("VW").replace(" Raw (", " " + table + " ("));
                st.execute("insert into " + table + " (SRC_ADDR_ID, DST_ADDR_ID, NEXTHOP) values (167837957, 167903753, 0)");
                // iitables lists the engine's tables; names are trimmed and joined in order, so
                // both meta tables and the new raw table must be present.
                try (ResultSet rs = st.executeQuery("select table_name from iitables where table_name in ('rawmetatable', 'dpi_metatable', '"
                        + table.toLowerCase() + "') order by table_name")) {
                    StringBuilder tables = new StringBuilder();
                    while (rs.next()) {
                        tables.append(rs.getString(1).trim()).append(' ');
                    }
                    assertEquals("dpi_metatable raw_9398_20260101000000 rawmetatable ", tables.toString());
                }
                st.execute("drop table " + table);
                try (ResultSet rs = st.executeQuery("select count(*) from ApplicationNames")) { // exported to tmp by the database, loaded
                    rs.next();
                    assertEquals(1, rs.getInt(1));
                }
            }
            // the database server may add its exports to tmp, but no other user may remove or replace them
            assertEquals(01733, (int) Files.getAttribute(dir.resolve("tmp"), "unix:mode") & 07777);
        } finally {
            // In finally so a failed check does not leave raw storage on the engine for later
            // tests.
            VWServiceUtil.getInstance().changeRawToDefault();
            VWServiceUtil.getInstance().stopVWEngine();
        }
        // After changeRawToDefault, the flow string instance is the PostgreSQL form again.
        assertTrue(NetFlowUtil.getInstance().getFSInstance() instanceof FlowStringPostgres);
    }

    @Test
    void anEngineMarkedShutDownIsNotStarted() throws Exception {
        // Deletes the stored ISVWSHUTDOWN row before the task runs.
        ToolRun.sql(ToolRun.PROGRAM_DB, "delete from System_Properties where PARAMETER = 'ISVWSHUTDOWN'");
        // Set only if still null, keeping a value from an earlier test.
        if (NetFlowUtil.coldStart == null) {
            NetFlowUtil.coldStart = false; // set by the server's start
        }
        Thread task = new Thread(new VWStartTask()); // as VWServiceUtil.startVWstrtTh runs it
        task.start();
        // join waits at most 60 seconds, and the check that follows shows the start script never
        // created its file.
        task.join(60000);
        assertFalse(Files.exists(started));
    }
}
