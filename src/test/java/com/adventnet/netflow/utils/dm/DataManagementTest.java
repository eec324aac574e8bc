/*
 * Seeds PostgreSQL with ten-minute, six-hour and raw-table rows, runs tasks defined in
 * conf/DataManagement_Postgres.xml, and checks the roll-ups and deletions they leave. Every seeded
 * row is marked so teardown removes only those: addresses 10.221.0.x, SRC_IF 92301, ARCHIVED_ID
 * -92 and tables named raw_dmtest_. RawMetaTable is created only when missing, and createdRawMeta
 * decides whether teardown drops it or deletes just the test's rows. A second test starts the full
 * service, runs a task group on demand, and checks that the first task keeps its interval.
 */
package com.adventnet.netflow.utils.dm;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.adventnet.db.api.RelationalAPI;
import com.adventnet.la.util.dm.DMProcessor;
import com.adventnet.la.util.dm.DMTaskConfig;
import com.adventnet.la.util.dm.DMTaskGroup;
import com.adventnet.la.util.dm.DataManagement;
import com.adventnet.netflow.flow.collector.CruncherProcess;

import java.io.File;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.Statement;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** The data management tasks of conf/DataManagement_Postgres.xml: roll-ups, ten-minute and raw table cleanup. */
class DataManagementTest {

    /**
     * Filled with table name, source address, OCTETS and a SQL time expression; the other columns
     * are fixed.
     */
    private static final String CONV = "insert into %s (SRC_ADDR_ID, DST_ADDR_ID, SRC_IF, DST_IF, APP_ID, PORT, TOS, OCTETS, COLLECTION_TIME)"
            + " values ('%s', '10.221.1.1', 1, 2, 80, 80, 0, %d, %s)";
    private static boolean createdRawMeta;

    @BeforeAll
    static void setUp() throws Exception {
        System.setProperty("server.home", new File("home").getAbsolutePath());
        System.setProperty("dbType", "postgres");
        try (Connection c = RelationalAPI.getInstance().getConnection(); Statement s = c.createStatement()) {
            ResultSet rs = s.executeQuery("select to_regclass('rawmetatable')");
            rs.next();
            // to_regclass gives null for a missing table, so the flag is true only when this test
            // makes RawMetaTable.
            createdRawMeta = rs.getString(1) == null;
            if (createdRawMeta) {
                s.execute("create table RawMetaTable (START_INDEX BIGINT, END_INDEX BIGINT, LOOKUP_TABLENAME VARCHAR(100))");
            }
            long now = System.currentTimeMillis();
            s.execute("create table raw_dmtest_old (UID BIGINT)");
            s.execute("create table raw_dmtest_open (UID BIGINT)");
            // One raw table whose range ended three days ago, and one started ten minutes ago with
            // END_INDEX -1; the checks expect the first dropped and the second kept.
            s.execute("insert into RawMetaTable (START_INDEX, END_INDEX, LOOKUP_TABLENAME) values (" + (now - 4 * 86400000L) + ", "
                    + (now - 3 * 86400000L) + ", 'raw_dmtest_old'), (" + (now - 600000L) + ", -1, 'raw_dmtest_open')");
            // ARCHIVED_ID -92 tags this MetaTable row for teardown.
            s.execute("insert into MetaTable (TABLE_NAME, START_INDEX, END_INDEX, LOOKUP_TABLENAME, ARCHIVED_ID) values ('Conversation10Min', 0, -1, 'Conversation10Min', -92)");
            // ten-minute rows of the last full hour and one of two days ago; six-hour rows of yesterday
            s.execute(String.format(CONV, "Conversation10Min", "10.221.0.1", 100, "date_trunc('hour', now()) - interval '50 minute'"));
            s.execute(String.format(CONV, "Conversation10Min", "10.221.0.1", 200, "date_trunc('hour', now()) - interval '40 minute'"));
            // Two days old, this is the row the ten-minute cleanup is expected to delete.
            s.execute(String.format(CONV, "Conversation10Min", "10.221.0.2", 300, "now() - interval '2 day'"));
            // The roll-up of these two rows should give OCTETS 600 + 400 = 1000, PACKETS 6 + 4 =
            // 10, minimum MIN_OCTETS 5, maximum MAX_OCTETS 90, and AVG_OCTETS 50, the mean of 60
            // and 40.
            s.execute("insert into SrcIf10Min (SRC_IF, OCTETS, PACKETS, COLLECTION_TIME, MIN_OCTETS, MAX_OCTETS, AVG_OCTETS) values"
                    + " (92301, 600, 6, date_trunc('hour', now()) - interval '50 minute', 10, 90, 60),"
                    + " (92301, 400, 4, date_trunc('hour', now()) - interval '20 minute', 5, 70, 40)");
            // Yesterday at 00:00 and 06:00, so yesterday's daily roll-up should be 1000 + 2000 =
            // 3000.
            s.execute(String.format(CONV, "Conversation6Hour", "10.221.0.3", 1000, "date_trunc('day', now()) - interval '1 day'"));
            s.execute(String.format(CONV, "Conversation6Hour", "10.221.0.3", 2000, "date_trunc('day', now()) - interval '18 hour'"));
        }
    }

    @AfterAll
    static void tearDown() throws Exception {
        try (Connection c = RelationalAPI.getInstance().getConnection(); Statement s = c.createStatement()) {
            // Every roll-up level is cleaned because the tasks may copy the seeded addresses into
            // any of them.
            for (String t : new String[] {"Conversation10Min", "ConversationHourly", "Conversation6Hour", "Conversation24Hour", "ConversationWeekly"}) {
                s.execute("delete from " + t + " where SRC_ADDR_ID like '10.221.0.%'");
            }
            s.execute("delete from SrcIf10Min where SRC_IF = 92301");
            s.execute("delete from SrcIfHourly where SRC_IF = 92301");
            s.execute("delete from MetaTable where ARCHIVED_ID = -92");
            s.execute("drop table if exists raw_dmtest_old");
            s.execute("drop table if exists raw_dmtest_open");
            // Drops RawMetaTable only if setUp created it; otherwise only the test's rows go.
            s.execute(createdRawMeta ? "drop table RawMetaTable" : "delete from RawMetaTable where LOOKUP_TABLENAME like 'raw_dmtest_%'");
        }
    }

    @Test
    void rollsUpAndCleansUp() throws Exception {
        // Task groups are built from the XML, and each task below is run directly by name instead
        // of waiting for its schedule.
        DMProcessor processor = new DMProcessor("/conf/DataManagement_Postgres.xml");
        try {
            ((DMTaskGroup) processor.getTaskGroupHash().get("TenMinCruncher")).getTask("NetFlow10MinArchive").run();
            ((DMTaskGroup) processor.getTaskGroupHash().get("SixHourlyCruncher")).getTask("NetFlow6HourArchive").run();
            ((DMTaskGroup) processor.getTaskGroupHash().get("TblMgmt")).getTask("NetFlow10MinCleanup").run();
            // Runs with the same processor after the three tasks and before shutdown; the
            // raw-table checks depend on this whole sequence.
            new CruncherProcess(processor).setRawThreadInterval(false);
        } finally {
            // In finally so the processor is shut down even if a task throws.
            processor.shutdown();
        }
        // The hourly row is expected at the start of the previous hour, where both ten-minute rows
        // fell.
        assertEquals("300", value("select sum(OCTETS) from ConversationHourly where SRC_ADDR_ID = '10.221.0.1'"
                + " and COLLECTION_TIME = date_trunc('hour', now()) - interval '1 hour'"), "hourly roll-up");
        assertEquals("1000 10 5 90 50", value("select sum(OCTETS) || ' ' || sum(PACKETS) || ' ' || min(MIN_OCTETS) || ' ' || max(MAX_OCTETS)"
                + " || ' ' || max(AVG_OCTETS) from SrcIfHourly where SRC_IF = 92301"), "interface roll-up");
        assertEquals("3000", value("select sum(OCTETS) from Conversation24Hour where SRC_ADDR_ID = '10.221.0.3'"
                + " and COLLECTION_TIME = date_trunc('day', now()) - interval '1 day'"), "daily roll-up");
        // The two-day-old ten-minute row must be gone while the two recent ones stay.
        assertEquals("0", value("select count(*) from Conversation10Min where SRC_ADDR_ID = '10.221.0.2'"), "old ten-minute row removed");
        assertEquals("2", value("select count(*) from Conversation10Min where SRC_ADDR_ID = '10.221.0.1'"), "recent ten-minute rows kept");
        // Once the table is dropped, to_regclass yields SQL NULL, which value returns as null.
        assertNull(value("select to_regclass('raw_dmtest_old')"), "old raw table dropped");
        assertEquals("0", value("select count(*) from RawMetaTable where LOOKUP_TABLENAME = 'raw_dmtest_old'"));
        assertNotNull(value("select to_regclass('raw_dmtest_open')"), "the raw table being written is kept");
        assertEquals("1", value("select count(*) from RawMetaTable where LOOKUP_TABLENAME = 'raw_dmtest_open'"));
    }

    @Test
    void runNowKeepsTheIntervalUnit() throws Exception {
        DataManagement dm = new DataManagement();
        dm.setFileName("/conf/DataManagement_Postgres.xml");
        // createService builds the processor from the file set above; stopService in finally ends
        // it even if the run fails.
        dm.createService();
        try {
            dm.runTaskGroupNow("TblMgmt");
        } finally {
            dm.stopService();
        }
        // The first task of TblMgmt is read back after the on-demand run.
        DMTaskConfig nbar = (DMTaskConfig) ((DMTaskGroup) dm.getDMProcessor().getTaskGroupHash().get("TblMgmt")).getConfig().getTasks().elementAt(0);
        assertEquals("MIN", nbar.getIntervalUnit(), nbar.getName());
        // 3191 minutes times 60000 ms per minute; a unit read any other way would give a different
        // millisecond value.
        assertEquals(3191 * 60000L, nbar.getIntervalInMillis(), "rescheduled every 3191 minutes again");
    }

    /**
     * Requires at least one row and returns its first column as a string, or null for SQL NULL.
     */
    private static String value(String query) throws Exception {
        try (Connection c = RelationalAPI.getInstance().getConnection(); Statement s = c.createStatement()) {
            ResultSet rs = s.executeQuery(query);
            assertTrue(rs.next());
            return rs.getString(1);
        }
    }
}
