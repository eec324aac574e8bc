package com.adventnet.netflow.nbar;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.adventnet.db.api.RelationalAPI;
import com.adventnet.netflow.flow.util.NetFlowUtil;
import com.adventnet.netflow.flow.util.Router;
import com.adventnet.snmp.device.SnmpDeviceStandIn;

import java.io.File;
import java.lang.reflect.Proxy;
import java.math.BigInteger;
import java.nio.file.Files;
import java.nio.file.Path;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;
import java.util.Vector;

import javax.servlet.http.HttpSession;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** NBAR polling: protocols read from the device, per-interval counters of its cnpdAllStats rows stored in NBAR_data_*. */
class NbarPollTest {

    private static final int ROUTER = 92001;
    private static final int IFACE = 92002;
    /**
     * Prefix of the stats row OIDs. Each suffix below is column.ifIndex.protocol index, so "7.3.5"
     * is column 7 for ifIndex 3 and protocol 5.
     */
    private static final String STATS = ".1.3.6.1.4.1.9.9.244.1.2.1.1.";

    /**
     * Static so the one directory serves all tests and the static helper `device`.
     */
    @TempDir
    static Path dir;

    @BeforeAll
    static void setUp() throws Exception {
        File home = new File("home").getAbsoluteFile();
        new File(home, "tmp").mkdirs();
        System.setProperty("server.home", home.getPath());
        System.setProperty("dbType", "postgres");
        if (NetFlowUtil.Localevalue == null) {
            NetFlowUtil.Localevalue = "en";
        }
    }

    @AfterAll
    static void tearDown() throws Exception {
        // Each table is handled with its own delete, and `sql` stops at the first failure.
        sql("delete from NetFlow_Router where ROUTER_ID = " + ROUTER, "delete from Router_Snmp_Map where ROUTER_ID = " + ROUTER,
                "delete from Snmp_Connection where SNMP_ID = " + ROUTER, "delete from NetFlow_Interface where INTERFACE_ID = " + IFACE,
                "delete from Router_NBAR_Protocols where ROUTER_ID = " + ROUTER);
        // Rows may land in any of the time-split NBAR tables, so every one listed in the
        // meta-table is cleared.
        for (String table : nbarTables()) {
            sql("delete from " + table + " where INTERFACE_ID in (" + IFACE + ", " + (IFACE + 1) + ")");
        }
    }

    @Test
    void storesTheIntervalRoundedToWholeMinutes() throws Exception {
        // The first reading is dated 100000 ms ago and the second one now, 100 s apart.
        long start = System.currentTimeMillis() - 100000;
        BigInteger ten = BigInteger.TEN;
        CollectedData data = new CollectedData(ten, ten, ten, ten, start, IFACE + 1, "ftp");
        // Only the first counter changes, from 10 to 20.
        data.setData(BigInteger.valueOf(20), ten, ten, ten, start + 100000);
        NbarWriter.getWriterInstance().updateDB();
        // Last by `START_INDEX` is taken as the table receiving current rows.
        List<String> tables = nbarTables();
        // 1 minute 40 seconds between the two polls
        waitFor("select COLLECTION_INTERVAL from " + tables.get(tables.size() - 1) + " where INTERFACE_ID = " + (IFACE + 1), 2);
    }

    /**
     * http counters scale with `httpPkts` (n): packets in n, out n/2, bytes in 100n, out 50n.
     * ssh's counters are the same in every file. The file name includes n, so the baseline file
     * and the later file do not overwrite each other.
     */
    private static SnmpDeviceStandIn device(int port, long httpPkts) throws Exception {
        Path values = dir.resolve("nbar-" + httpPkts + ".txt");
        Files.writeString(values, String.join("\n",
                "community public ro",
                ".1.3.6.1.4.1.9.9.244.1.8.1.1.2.5 = STRING: \"http\"",
                ".1.3.6.1.4.1.9.9.244.1.8.1.1.2.7 = STRING: \"ssh\"",
                ".1.3.6.1.4.1.9.9.244.1.8.1.1.3.5 = STRING: \"Hypertext Transfer Protocol\"",
                STATS + "7.3.5 = Counter64: " + httpPkts, STATS + "8.3.5 = Counter64: " + (httpPkts / 2),
                STATS + "9.3.5 = Counter64: " + (httpPkts * 100), STATS + "10.3.5 = Counter64: " + (httpPkts * 50),
                STATS + "7.3.7 = Counter64: 10", STATS + "8.3.7 = Counter64: 10",
                STATS + "9.3.7 = Counter64: 1000", STATS + "10.3.7 = Counter64: 1000", ""));
        // The first call passes 0 and the test then reads the real port with `getPort`. The
        // restart passes that same port, so the `Router` entry and the `PollData` built for it
        // still reach the device.
        SnmpDeviceStandIn d = new SnmpDeviceStandIn(port, values.toFile());
        d.start();
        return d;
    }

    @Test
    void storesPerIntervalCountersFromTheDevice() throws Exception {
        SnmpDeviceStandIn device = device(0, 1000);
        int port = device.getPort();
        sql("insert into NetFlow_Router (ROUTER_ID, ROUTER_IP, ROUTER_DISPLAYNAME) values (" + ROUTER + ", '127.0.0.1', 'nbar-router')",
                "insert into Snmp_Connection values (" + ROUTER + ", 'V1', 'Notgiven', 'public', null, " + port + ")",
                "insert into Router_Snmp_Map values (" + ROUTER + ", " + ROUTER + ")",
                "insert into NetFlow_Interface (INTERFACE_ID, ROUTER_ID, INTERFACE_INDEX, STATE, NBAR_STATE, POLL_STATE) values ("
                        + IFACE + ", " + ROUTER + ", 3, 0, 0, 0)");
        Hashtable routers = NetFlowUtil.getInstance().getRouterHash();
        Object before = routers.put("127.0.0.1", new Router("127.0.0.1", ROUTER, "public", port, 0));
        try {
            new GetProtocolTask("127.0.0.1", port, "public").collect();
            // Two protocol rows are expected, http (index 5) and ssh (index 7).
            waitFor("select count(*) from Router_NBAR_Protocols where ROUTER_ID = " + ROUTER, 2);
        } finally {
            if (before != null) {
                routers.put("127.0.0.1", before);
            } else {
                routers.remove("127.0.0.1");
            }
        }

        // the warm start polls once (the counters to start from), the next poll stores the differences
        NbarWarmStart.poll();
        // The key combines the interface id shifted left 16 bits with protocol index 5 in the low
        // bits.
        Integer httpKey = (IFACE << 16) | 5;
        // Waits up to about 10 s (100 × 100 ms) for the warm start's baseline to appear.
        for (int i = 0; i < 100 && !PollController.getInstance().getDataHash().containsKey(httpKey); i++) {
            Thread.sleep(100);
        }
        assertTrue(PollController.getInstance().getDataHash().containsKey(httpKey), "warm start polled the device");
        device.stop();
        // Same port, with http at 1600 packets, so the next poll sees counters above the baseline
        // of 1000.
        device = device(port, 1600);
        try {
            Vector polls = new Vector();
            Hashtable ifaces = new Hashtable();
            // Maps ifIndex 3 to the interface id; the protocol table maps index to name.
            ifaces.put(3, IFACE);
            Hashtable protocols = new Hashtable();
            protocols.put(5, "http");
            protocols.put(7, "ssh");
            polls.add(new PollData("127.0.0.1", port, "public", ifaces, protocols));
            PollMgr mgr = new PollMgr(polls, System.currentTimeMillis());
            mgr.setTimeout(5);
            mgr.start();
            List<String> tables = nbarTables();
            String table = tables.get(tables.size() - 1);
            // Exactly one row is expected: only http's counters differ between the two value
            // files.
            waitFor("select count(*) from " + table + " where INTERFACE_ID = " + IFACE, 1);
            try (Connection c = RelationalAPI.getInstance().getConnection(); Statement s = c.createStatement()) {
                ResultSet rs = s.executeQuery("select PROTOCOL_NAME, IN_PKTS_COUNT, OUT_PKTS_COUNT, IN_BYTES, OUT_BYTES from " + table
                        + " where INTERFACE_ID = " + IFACE);
                assertTrue(rs.next());
                assertEquals("http", rs.getString(1));
                // Packets in 1600 − 1000 = 600; below, out 800 − 500 = 300, bytes in 160000 −
                // 100000 = 60000, bytes out 80000 − 50000 = 30000.
                assertEquals(600, rs.getLong(2));
                assertEquals(300, rs.getLong(3));
                assertEquals(60000, rs.getLong(4));
                assertEquals(30000, rs.getLong(5));
            }
        } finally {
            device.stop();
        }
    }

    @Test
    void enablingOnARouterMissingFromTheDatabaseDoesNotReportSuccess() throws Exception {
        Path values = dir.resolve("enable.txt");
        // The file grants a read community and a write community, and serves one integer value.
        Files.writeString(values, "community public ro\ncommunity private rw\n.1.3.6.1.4.1.9.9.244.1.1.1.1.1.3 = INTEGER: 2\n");
        SnmpDeviceStandIn device = new SnmpDeviceStandIn(0, values.toFile());
        device.start();
        try {
            Hashtable idHash = new Hashtable();
            // Router id 92005 and interface id 92006, keyed by ifIndex "3", exist only in this
            // session map and not in the database.
            idHash.put("92005", new Hashtable(java.util.Map.of("3", "92006")));
            Hashtable attributes = new Hashtable(java.util.Map.of("idHash", idHash));
            // The `HttpSession` is a proxy backed by the `attributes` table. Only `getAttribute`
            // and `setAttribute` do anything; every other method returns null.
            HttpSession session = (HttpSession) Proxy.newProxyInstance(HttpSession.class.getClassLoader(), new Class[] {HttpSession.class},
                    (proxy, m, args) -> m.getName().equals("getAttribute") ? attributes.get(args[0])
                            : m.getName().equals("setAttribute") ? attributes.put(args[0], args[1]) : null);
            Vector hosts = new Vector(List.of(new SetData("92005", "127.0.0.1", device.getPort(), "public", "private", new int[] {3})));
            NbarEnableMgr mgr = new NbarEnableMgr(hosts, session, true);
            mgr.init();
            // Status 0 is treated as still running; the loop waits up to about 10 s for it to
            // change.
            for (int i = 0; i < 100 && mgr.getStatus() == 0; i++) {
                Thread.sleep(100);
            }
            // The per-router, per-ifIndex result "1" records that the SET on the device succeeded,
            // while status 2 shows the run did not end in success.
            assertEquals("1", ((Hashtable) mgr.getResult().get("92005")).get("3"), "the device was enabled");
            assertEquals(2, mgr.getStatus(), "the database was not updated");
        } finally {
            device.stop();
        }
    }

    /**
     * Ordered by `START_INDEX` so that callers can take the last entry as the current table.
     */
    private static List<String> nbarTables() throws Exception {
        List<String> t = new ArrayList<>();
        try (Connection c = RelationalAPI.getInstance().getConnection(); Statement s = c.createStatement()) {
            ResultSet rs = s.executeQuery("select LOOKUP_TABLENAME from NBAR_MetaTable order by START_INDEX");
            while (rs.next()) {
                t.add(rs.getString(1));
            }
        }
        return t;
    }

    /**
     * The query runs up to 100 times, sleeping 100 ms before each try. Each try reads the first
     * column of the first row, and the loop stops once that value reaches `count`. The closing
     * assertion needs exact equality, so overshooting fails too.
     */
    private static void waitFor(String countQuery, int count) throws Exception {
        int n = 0;
        for (int i = 0; i < 100 && n < count; i++) {
            Thread.sleep(100);
            try (Connection c = RelationalAPI.getInstance().getConnection(); Statement s = c.createStatement()) {
                ResultSet rs = s.executeQuery(countQuery);
                rs.next();
                n = rs.getInt(1);
            }
        }
        assertEquals(count, n, countQuery);
    }

    /**
     * Runs every statement in order on one connection. An exception leaves the rest unrun.
     */
    private static void sql(String... statements) throws Exception {
        try (Connection c = RelationalAPI.getInstance().getConnection(); Statement s = c.createStatement()) {
            for (String q : statements) {
                s.execute(q);
            }
        }
    }
}
