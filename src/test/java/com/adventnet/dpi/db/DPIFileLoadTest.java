/*
 * Checks the DPI dumper end to end. The test builds a server home in a temporary directory, copies
 * the engine scripts into it, writes the engine's connection settings and starts the engine. It
 * then drops two files into the raw-file directory: one for agent 7341, whose raw table it
 * creates, and one for agent 7342, which has none. It waits for the running dumper to take both
 * files, then clears the agent's table name and dumps a third file directly. The asserts check
 * that both dropped files are gone, that only agent 7341's rows were loaded, what the meta table
 * records, and that the third file went into a new table.
 */
package com.adventnet.dpi.db;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.adventnet.dpi.utils.DPIRawDataInfo;
import com.adventnet.netflow.dbutils.ToolRun;
import com.adventnet.netflow.flow.collector.VWServiceUtil;
import com.adventnet.netflow.flow.util.NetFlowUtil;
import com.adventnet.netflow.vectorwise.VWEngine;
import com.adventnet.netflow.vectorwise.VWSyncUtil;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.Statement;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The DPI agent's files in server.home/DPIAgent/DPIRawFiles loaded by the DPI dumper into the agent's raw table in
 * the high-performance engine (its stand-in: the engine's scripts in home/bin and its JDBC driver, on PostgreSQL).
 */
class DPIFileLoadTest {

    @Test
    void anAgentsFileIsLoadedIntoItsTableAndAnUnknownAgentsFileIsDropped(@TempDir Path dir) throws Exception {
        Path home = ToolRun.home(dir, ToolRun.PROGRAM_DB);
        Files.createDirectories(home.resolve("tmp"));
        // The working directory's home/bin holds the engine scripts that startVWEngine runs;
        // workBinDir is pointed at these copies below.
        for (File script : new File("home/bin").listFiles()) {
            Files.copy(script.toPath(), home.resolve("bin").resolve(script.getName()), StandardCopyOption.REPLACE_EXISTING);
        }
        Files.writeString(home.resolve("conf/netflow/nfa.properties"), "VW_HOST=localhost\nVW_PORT=5432\nVW_USERNAME=postgres\n");
        String homeBefore = System.getProperty("server.home");
        System.setProperty("server.home", home.toString());
        VWEngine.getInstance().workBinDir = home.resolve("bin").toFile();
        // Any value set earlier, for example by another test in the same JVM, is kept.
        if (NetFlowUtil.Localevalue == null) {
            NetFlowUtil.Localevalue = "en";
        }
        // The engine has to be running before the meta tables are created or a connection is
        // opened.
        assertTrue(VWServiceUtil.getInstance().startVWEngine());
        VWSyncUtil.createRawMetaTables(); // the engine's meta tables, as the switch to the engine creates them
        try (Connection c = VWEngine.getInstance().getVWConnection(); Statement st = c.createStatement()) {
            st.execute("delete from DPI_MetaTable where AGENT_ID = 7341"); // an earlier run's table, no longer filled

            Path rawDir = Files.createDirectories(Path.of(DPIDataDumper.DPI_DIR));
            Path agentFile = rawDir.resolve("dpi_7341_1.txt");
            // The seventh field is the octet count: 18000 + 900 gives the 18900 asserted below.
            // The first row's host name is the expected maximum, because lower-case letters sort
            // after the upper-case "Others".
            Files.writeString(agentFile, "10.1.1.5,10.2.2.9,6,51514,443,443,18000,20,2026-01-01 00:00:05,2026-01-01 00:00:55,12,40,1,example.org,0,64,0,k1\n"
                    + "10.1.1.6,10.2.2.9,17,5353,53,53,900,3,2026-01-01 00:01:05,2026-01-01 00:01:06,2,5,1,Others,0,64,0,k2\n");
            // No raw table is created for agent 7342, so its file is expected to be removed
            // without being loaded.
            Path unknownAgentFile = rawDir.resolve("dpi_7342_1.txt");
            Files.writeString(unknownAgentFile, "10.1.1.7,10.2.2.9,6,40000,80,80,100,1,2026-01-01 00:00:05,2026-01-01 00:00:06,1,1,1,Others,0,64,0,k3\n");

            DPIDataDumper.getInstance().createRawTable(7341); // as a new agent's registration creates it; starts the dumper
            String table = DPIRawDataInfo.getDPIRawDetails(7341).getTableName();
            try {
                // Polls for up to 150 × 200 ms = 30 s. A timeout does not fail here; the
                // assertFalse checks below do.
                for (int i = 0; i < 150 && (Files.exists(agentFile) || Files.exists(unknownAgentFile)); i++) {
                    Thread.sleep(200);
                }
                // details that hold no table name yet: the next file gets a new table and is loaded into it
                DPIRawDataInfo.getDPIRawDetails(7341).setTableName(null);
                // This file is written outside the raw-file directory, so only the direct dumpToDB
                // call loads it.
                Path laterFile = Files.writeString(dir.resolve("dpi_7341_2.txt"), "10.1.1.8,10.2.2.9,6,40001,443,443,700,2,2026-01-01 00:02:05,2026-01-01 00:02:06,1,1,1,Others,0,64,0,k4\n");
                DPIDataDumper.getInstance().dumpToDB(laterFile.toFile(), false, 7341);
            } finally {
                // Runs even when the wait or the dump throws, so the dumper is switched off and
                // server.home is restored (to "home" when it was unset) before anything is
                // asserted.
                DPIDataDumper.getInstance().setDPIDisableEnable(false);
                System.setProperty("server.home", homeBefore == null ? "home" : homeBefore);
            }
            assertFalse(Files.exists(agentFile));
            assertFalse(Files.exists(unknownAgentFile));
            try (ResultSet rs = st.executeQuery("select count(*), sum(OCTETS), max(HOST_NAME) from " + table)) {
                rs.next();
                assertEquals("2 18900 example.org", rs.getInt(1) + " " + rs.getLong(2) + " " + rs.getString(3));
            }
            // The meta table must hold a row for the first table, with END_INDEX at -1.
            try (ResultSet rs = st.executeQuery("select END_INDEX from DPI_MetaTable where AGENT_ID = 7341 and LOOKUP_TABLENAME = '" + table + "'")) {
                assertTrue(rs.next());
                assertEquals(-1, rs.getLong(1));
            }
            // The name is read again after the dump, because the dumper assigns the new table that
            // the cleared details lacked.
            String later = DPIRawDataInfo.getDPIRawDetails(7341).getTableName();
            try (ResultSet rs = st.executeQuery("select count(*), sum(OCTETS) from " + later)) {
                rs.next();
                assertEquals("1 700", rs.getInt(1) + " " + rs.getLong(2));
            }
            // Drops both tables, the meta rows and the cached details so that a rerun starts from
            // an empty state; this is reached only when the asserts pass.
            st.execute("drop table " + later);
            st.execute("drop table " + table);
            st.execute("delete from DPI_MetaTable where AGENT_ID = 7341");
            DPIRawDataInfo.removeDPIRawDetails(7341);
        } finally {
            // The engine is stopped even when setup or the asserts fail.
            VWServiceUtil.getInstance().stopVWEngine();
        }
    }
}
