/*
 * Tests CBQoS discovery and polling against an SNMP device that serves values from files in a
 * shared temporary folder. GetAllQosMgr discovers a policy and stores its policy, class and match
 * names. Two QosPollMgr runs then poll the same interface: the first gives the starting counters,
 * and the second, against a device restarted with higher counters on the same port, gives the
 * per-class deltas stored in the table that QosData's meta table names. Further tests check that a
 * BulkGet walk stops at a sibling subtree, that a sample 1 ms short of five minutes is stored with
 * interval 5, and that QosPoll still reports back when one counter is absent.
 */
package com.adventnet.netflow.qos;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.adventnet.db.api.RelationalAPI;
import com.adventnet.netflow.flow.util.NetFlowUtil;
import com.adventnet.netflow.flow.util.Router;
import com.adventnet.snmp.device.SnmpDeviceStandIn;
import com.adventnet.snmp.snmp2.SnmpVarBind;

import java.io.File;
import java.math.BigInteger;
import java.nio.file.Files;
import java.nio.file.Path;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.Vector;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** CBQoS: the device's service policy, classes and match statements discovered and stored, then per-class samples. */
class CBQoSPollTest {

    /**
     * Every row the tests create is keyed by these ids, and tearDown deletes by them.
     */
    private static final int ROUTER = 92201;
    private static final int IFACE = 92202;
    private static final String QOS = ".1.3.6.1.4.1.9.9.166.1.";
    /**
     * Keys below STATS end in the policy and object ids; 1057.1059 is class VOICE.
     */
    private static final String STATS = QOS + "15.1.1.";

    /**
     * Static, so the static device helper and every test write their values files into one folder
     * for the whole class.
     */
    @TempDir
    static Path dir;

    @BeforeAll
    static void setUp() {
        // server.home points at ./home, with a tmp folder created under it. Localevalue is set
        // only when nothing has set it already.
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
        try (Connection c = RelationalAPI.getInstance().getConnection(); Statement s = c.createStatement()) {
            s.execute("delete from QosIdGen where ROUTER_ID = " + ROUTER);
            s.execute("delete from QosPolicyUpdateTime where ROUTER_ID = " + ROUTER);
            s.execute("delete from NetFlow_Router where ROUTER_ID = " + ROUTER);
            s.execute("delete from Router_Snmp_Map where ROUTER_ID = " + ROUTER);
            s.execute("delete from Snmp_Connection where SNMP_ID = " + ROUTER);
            // Any lookup table listed in QOS_MetaTable may hold samples for IFACE. The names are
            // gathered into a string first, because executing another statement on s closes this
            // ResultSet.
            ResultSet rs = s.executeQuery("select LOOKUP_TABLENAME from QOS_MetaTable");
            StringBuilder tables = new StringBuilder();
            while (rs.next()) {
                tables.append(rs.getString(1)).append(' ');
            }
            // With no tables, the trimmed string splits into one empty name, which the check
            // skips.
            for (String t : tables.toString().trim().split(" ")) {
                if (!t.isEmpty()) {
                    s.execute("delete from " + t + " where INTERFACE_ID = " + IFACE);
                }
            }
        }
    }

    /** Policy 1057 (output, ifIndex 3): policy map WAN-OUT, class VOICE (object 1059) matching dscp ef. */
    private static SnmpDeviceStandIn device(int port, long voicePkts) throws Exception {
        // Each counter value gets its own file, so the restart with 1500 reads a fresh file.
        Path values = dir.resolve("qos-" + voicePkts + ".txt");
        // Counters scale with voicePkts at 200 bytes per packet: 1000 packets give 200000 bytes,
        // and 1500 give 300000.
        Files.writeString(values, String.join("\n",
                "community public ro",
                QOS + "1.1.1.3.1057 = INTEGER: 2", QOS + "1.1.1.4.1057 = INTEGER: 3",
                QOS + "5.1.1.2.1057.1057 = Gauge32: 1001", QOS + "5.1.1.2.1057.1059 = Gauge32: 1003", QOS + "5.1.1.2.1057.1061 = Gauge32: 1005",
                QOS + "5.1.1.3.1057.1057 = INTEGER: 1", QOS + "5.1.1.3.1057.1059 = INTEGER: 2", QOS + "5.1.1.3.1057.1061 = INTEGER: 3",
                QOS + "5.1.1.4.1057.1057 = Gauge32: 0", QOS + "5.1.1.4.1057.1059 = Gauge32: 1057", QOS + "5.1.1.4.1057.1061 = Gauge32: 1059",
                QOS + "6.1.1.1.1001 = STRING: \"WAN-OUT\"", QOS + "7.1.1.1.1003 = STRING: \"VOICE\"",
                QOS + "8.1.1.1.1005 = STRING: \"match dscp ef\"",
                STATS + "3.1057.1059 = Counter64: " + voicePkts, STATS + "6.1057.1059 = Counter64: " + (voicePkts * 200),
                STATS + "14.1057.1059 = Counter64: " + (voicePkts / 100), STATS + "17.1057.1059 = Counter64: " + (voicePkts * 2),
                STATS + "21.1057.1059 = Counter64: 0",
                ".1.3.6.1.6.3.10.2.1.3.0 = INTEGER: 1234", ""));
        // The first call passes port 0. The second passes the port the first device got, so the
        // Snmp_Connection row and the Router built for it stay valid.
        SnmpDeviceStandIn d = new SnmpDeviceStandIn(port, values.toFile());
        d.start();
        return d;
    }

    @Test
    void discoversThePolicyAndStoresClassSamples() throws Exception {
        SnmpDeviceStandIn device = device(0, 1000);
        int port = device.getPort();
        try (Connection c = RelationalAPI.getInstance().getConnection(); Statement s = c.createStatement()) {
            s.execute("insert into NetFlow_Router (ROUTER_ID, ROUTER_IP, ROUTER_DISPLAYNAME) values (" + ROUTER + ", '127.0.0.1', 'qos-router')");
            s.execute("insert into Snmp_Connection values (" + ROUTER + ", 'V1', 'Notgiven', 'public', null, " + port + ")");
            s.execute("insert into Router_Snmp_Map values (" + ROUTER + ", " + ROUTER + ")");
        }
        Hashtable routers = NetFlowUtil.getInstance().getRouterHash();
        Router router = new Router("127.0.0.1", ROUTER, "public", port, 0);
        router.ifHash.put(3, IFACE);
        Object before = routers.put("127.0.0.1", router);
        NetFlowUtil.getInstance().addInterfaceDetails(IFACE, 0, System.currentTimeMillis(), 0);
        try {
            GetAllQosMgr discovery = new GetAllQosMgr(Set.of("127.0.0.1"));
            discovery.get();
            // discovery sets completed when it ends; this waits at most 300 × 100 ms, 30 seconds.
            for (int i = 0; i < 300 && !discovery.completed; i++) {
                Thread.sleep(100);
            }
            assertTrue(discovery.completed, "discovery finished");
            assertEquals("WAN-OUT", value("select p.POLICY_NAME from QosConfigPolicyDetails p join QosIdGen g on g.POLICY_ID = p.POLICY_ID"
                    + " where g.ROUTER_ID = " + ROUTER + " and g.INTERFACE_ID = " + IFACE));
            assertEquals("match dscp ef", value("select m.MATCH_STMT from QosMatchStmtDetails m join QosClassDetails c on c.CLASS_ID = m.CLASS_ID"
                    + " join QosIdGen g on g.POLICY_ID = c.POLICY_ID where c.CLASS_NAME = 'VOICE' and g.ROUTER_ID = " + ROUTER));

            // the first poll gives the counters to start from, the next one the samples
            Map<String, Set> polled = new HashMap<>();
            Set<Integer> ifaces = new LinkedHashSet<>();
            ifaces.add(IFACE);
            polled.put("127.0.0.1", ifaces);
            // The second poll's deltas are 1500 − 1000 = 500 packets and 300000 − 200000 = 100000
            // bytes.
            poll(polled);
            device.stop();
            device = device(port, 1500);
            poll(polled);
            // The QOS_MetaTable row with POLICY_DIRECTION 2 and END_INDEX -1 names the table that
            // the samples go to.
            String table = value("select LOOKUP_TABLENAME from QOS_MetaTable where POLICY_DIRECTION = 2 and END_INDEX = -1");
            // count(*) always returns a row, so value() cannot fail here. The loop waits up to ten
            // seconds for the count to leave 0.
            for (int i = 0; i < 100 && "0".equals(value("select count(*) from " + table + " where INTERFACE_ID = " + IFACE)); i++) {
                Thread.sleep(100);
            }
            try (Connection c = RelationalAPI.getInstance().getConnection(); Statement s = c.createStatement()) {
                ResultSet rs = s.executeQuery("select * from " + table + " where INTERFACE_ID = " + IFACE);
                assertTrue(rs.next(), "a sample stored");
                assertEquals("VOICE", rs.getString("CLASS_NAME"));
                // Columns 4 and 5 are read by position, so a change to the table's column order
                // breaks these checks.
                assertEquals(500, rs.getLong(4), "pre-policy packets in the interval");
                assertEquals(100000, rs.getLong(5), "pre-policy bytes in the interval");
            }
        } finally {
            device.stop();
            if (before != null) {
                routers.put("127.0.0.1", before);
            } else {
                routers.remove("127.0.0.1");
            }
        }
    }

    /** Policy 1's walk ends where policy 17's rows begin, though "17" starts with "1". */
    @Test
    void aPolicyWalkStopsAtTheNextPolicy() throws Exception {
        // There are rows under both 3.1.3 and 3.17.19. A walk that compared text prefixes would
        // take 3.17.19 too, since "3.17" starts with "3.1".
        Path values = Files.writeString(dir.resolve("walk.txt"), String.join("\n", "community public ro",
                STATS + "3.1.3 = Counter64: 10", STATS + "3.17.19 = Counter64: 20", ".1.3.6.1.6.3.10.2.1.3.0 = INTEGER: 1234", ""));
        SnmpDeviceStandIn device = new SnmpDeviceStandIn(0, values.toFile());
        device.start();
        // Rows are added in the callback and read by the test thread, hence a
        // CopyOnWriteArrayList.
        List<String> rows = new CopyOnWriteArrayList<>();
        BulkGet walk = new BulkGet(new Router("127.0.0.1", ROUTER, "public", device.getPort(), 0), new String[] {STATS + "3.1"}) {
            @Override
            protected void processData(Vector data) {
                for (Object vb : data) {
                    rows.add(((SnmpVarBind) vb).getObjectID().toString());
                }
            }
        };
        try {
            walk.collect();
            // isLast is polled for up to ten seconds to find the end of the walk.
            for (int i = 0; i < 100 && !walk.isLast; i++) {
                Thread.sleep(100);
            }
            assertEquals(List.of(STATS + "3.1.3"), rows);
        } finally {
            // release runs even when the assertion fails.
            walk.release();
            device.stop();
        }
    }

    /** A sample taken just under five minutes after the last one counts five minutes, for classes and matches. */
    @Test
    void aSampleJustUnderFiveMinutesLaterCountsFiveMinutes() throws Exception {
        // A separate interface id keeps these rows apart from IFACE's samples.
        int iface = IFACE + 1;
        // last is 299999 ms back, so the second sample at last + 299999 lies 1 ms short of 300000
        // ms, five minutes, and must still be stored with interval 5.
        long last = System.currentTimeMillis() - 299999;
        BigInteger n = BigInteger.TEN;
        new QosData(n, n, n, n, n, last, iface, "WAN-OUT", "VOICE", "null", "null", false).setData(n, n, n, n, n, last + 299999);
        new MatchQosData(n, n, last, iface, "WAN-OUT", "VOICE", "match dscp ef", false).setData(n, n, last + 299999);
        // updateDB writes both writers' samples before the tables are read.
        QosWriter.getWriterInstance().updateDB();
        MatchQosWriter.getWriterInstance().updateDB();
        String table = value("select LOOKUP_TABLENAME from QOS_MetaTable where POLICY_DIRECTION = 2 and END_INDEX = -1");
        String matchTable = value("select LOOKUP_TABLENAME from MATCH_QOS_MetaTable where POLICY_DIRECTION = 2 and END_INDEX = -1");
        try {
            assertEquals("5", value("select COLLECTION_INTERVAL from " + table + " where INTERFACE_ID = " + iface));
            assertEquals("5", value("select COLLECTION_INTERVAL from " + matchTable + " where INTERFACE_ID = " + iface));
        } finally {
            try (Connection c = RelationalAPI.getInstance().getConnection(); Statement s = c.createStatement()) {
                s.execute("delete from " + table + " where INTERFACE_ID = " + iface);
                s.execute("delete from " + matchTable + " where INTERFACE_ID = " + iface);
            }
        }
    }

    /** A device without the no-buffer drop counter still gets its poll reported back to the manager. */
    @Test
    void aPollWithAMissingCounterStillCompletes() throws Exception {
        // The file gives four counters for policy 1057, object 1059, while five OIDs are requested
        // below, so the fifth has no value.
        Path values = Files.writeString(dir.resolve("nobuf.txt"), String.join("\n", "community public ro",
                STATS + "3.1057.1059 = Counter64: 10", STATS + "6.1057.1059 = Counter64: 2000", STATS + "14.1057.1059 = Counter64: 0",
                STATS + "17.1057.1059 = Counter64: 0", ".1.3.6.1.6.3.10.2.1.3.0 = INTEGER: 1234", ""));
        SnmpDeviceStandIn device = new SnmpDeviceStandIn(0, values.toFile());
        device.start();
        // A policy on interface IFACE + 1 holding one class, 1059.
        ServicePolicy policy = new ServicePolicy(1057L, 2, 3);
        policy.setInterfaceID(IFACE + 1);
        policy.getClassHash().put(1059L, new ClassMap(1059L, 1003L));
        String[] oids = {QosPoll.prePolicyPacket + 1057, QosPoll.prePolicyByte + 1057, QosPoll.dropPacket + 1057,
            QosPoll.dropByte + 1057, QosPoll.noBuffDropPkt + 1057};
        // The manager gets an empty router map; it serves as the receiver whose received count the
        // poll must raise.
        QosPollMgr mgr = new QosPollMgr(new HashMap<>(), System.currentTimeMillis());
        try {
            new QosPoll(new Router("127.0.0.1", ROUTER, "public", device.getPort(), 0), oids, policy, mgr).collect();
            for (int i = 0; i < 100 && mgr.received == 0; i++) {
                Thread.sleep(100);
            }
            assertEquals(1, mgr.received, "the poll answered");
        } finally {
            device.stop();
        }
    }

    /**
     * Runs one poll cycle over a map from router IP to interface ids. The timeout is set to 5
     * before run, and the wait ends when received reaches sent or ten seconds pass.
     */
    private static void poll(Map<String, Set> polled) throws Exception {
        QosPollMgr mgr = new QosPollMgr(polled, System.currentTimeMillis());
        mgr.setTimeout(5);
        mgr.run();
        for (int i = 0; i < 100 && mgr.received < mgr.sent; i++) {
            Thread.sleep(100);
        }
        assertEquals(mgr.sent, mgr.received, "every policy answered");
    }

    /**
     * Returns the first column of the first row as a string, and fails with the query as the
     * message when there is no row.
     */
    private static String value(String query) throws Exception {
        try (Connection c = RelationalAPI.getInstance().getConnection(); Statement s = c.createStatement()) {
            ResultSet rs = s.executeQuery(query);
            assertTrue(rs.next(), query);
            return rs.getString(1);
        }
    }
}
