/*
 * Exercises VWGenerateQueryHandler against a small PostgreSQL table, vwq_flows, which is created
 * once for the class with two flows on interface '5' and port 80. Some tests run the generated SQL
 * and check the results, some inspect its text, and one captures the queries the handler logs.
 * Class setup forces dbType to postgres and a default locale before any builder runs, and teardown
 * drops the table.
 */
package com.adventnet.netflow.utils;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.adventnet.db.api.RelationalAPI;
import com.adventnet.netflow.flow.util.NetFlowUtil;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Statement;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.logging.Handler;
import java.util.logging.LogRecord;
import java.util.logging.Logger;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** The SQL the high-performance (Vectorwise) engine's query builder writes for reports, alerts and totals. */
class VWGenerateQueryHandlerTest {

    /**
     * NOW is fixed once for the class; windows ending at NOW + HOUR include the rows inserted at
     * setup, which come slightly later.
     */
    private static final long NOW = System.currentTimeMillis();
    private static final long HOUR = 3600000L;

    @BeforeAll
    static void setUp() throws Exception {
        System.setProperty("dbType", "postgres");
        if (NetFlowUtil.Localevalue == null) {
            NetFlowUtil.Localevalue = "en";
        }
        try (Connection c = RelationalAPI.getInstance().getConnection(); Statement s = c.createStatement()) {
            s.execute("create table vwq_flows (PROT_ID INT, PORT INT, DST_PORT INT, SRC_IF VARCHAR(10), APP_ID INT, IS_MULTICAST INT,"
                    + " O_BYTES BIGINT, O_PACKETS BIGINT, OCTETS BIGINT, COLLECTION_TIME TIMESTAMP)");
            // The TCP row has app 80 and OCTETS 100, the UDP row app 53 and OCTETS 50. Their sum,
            // 150, is the snapshot total expected below.
            s.execute("insert into vwq_flows values (6, 1000, 80, '5', 80, 1, 300, 3, 100, now()), (17, 1000, 80, '5', 53, 1, 200, 2, 50, now())");
        }
    }

    @AfterAll
    static void tearDown() throws Exception {
        try (Connection c = RelationalAPI.getInstance().getConnection(); Statement s = c.createStatement()) {
            s.execute("drop table if exists vwq_flows");
        }
    }

    @Test
    void alertQueryForBothDirectionsClosesItsParentheses() throws Exception {
        String q = (String) VWGenerateQueryHandler.getInstance().generateCRepQuery(NOW - HOUR, NOW, "5", "BOTH", "vwq_flows", 1,
                "SUM(n) as n,COLTIME from (select OCTETS as n,COLLECTION_TIME as COLTIME from ", "None", new ArrayList(), false, 0).get(0);
        // Equal counts of '(' and ')' in the first returned query show the BOTH-direction form
        // closes every group it opens; the query is the failure message.
        assertEquals(q.chars().filter(ch -> ch == '(').count(), q.chars().filter(ch -> ch == ')').count(), q);
    }

    @Test
    void portRangeOfOneProtocolKeepsOtherProtocolsOut() throws Exception {
        ArrayList crit = new ArrayList();
        // A range of 80 to 80 tied to protocol 6; both rows use port 80, so only the TCP row
        // should match.
        crit.add(new CustomBean("PortRange", "80", "80", "6"));
        LinkedList whereCri = new LinkedList();
        // The fragment is followed by '1=1' so a trailing joiner still parses; its placeholders
        // are filled from whereCri.
        String where = VWGenerateQueryHandler.getInstance().criteriaQuery(crit, "vwq_flows", "OR", whereCri);
        assertEquals(1, count("select count(*) from vwq_flows where " + where + " 1=1", whereCri));
    }

    @Test
    void protocolTotalOverTwoTablesAsksForTheProtocolInEach() {
        List<String> queries = new ArrayList<>();
        // Keeps only records starting with 'getConversation Total qry', which is how the test sees
        // the SQL built for each table.
        Handler h = new Handler() {
            public void publish(LogRecord r) { if (r.getMessage().startsWith("getConversation Total qry")) queries.add(r.getMessage()); }
            public void flush() { }
            public void close() { }
        };
        Logger log = Logger.getLogger("com.adventnet.netflow.vectorwise");
        log.addHandler(h);
        try {
            // LinkedHashMap keeps insertion order; two entries should give two logged queries.
            LinkedHashMap tables = new LinkedHashMap();
            tables.put("vwq_flows", "1");
            tables.put("vwq_flows_2", "1");
            // The protocol value '6' is given with ProtocolMap.PROTOCOLNAME as the column; every
            // logged query must turn it into PROTOCOLNAME = 'TCP'.
            VWGenerateQueryHandler.getInstance().getConversationTotal(tables, "SRC_IF", "5", "true", "ProtocolMap.PROTOCOLNAME", "6",
                    NOW - HOUR, NOW, "ProtocolIN", false, false);
        } finally {
            // Removed in finally so the handler does not stay on the shared logger.
            log.removeHandler(h);
        }
        assertEquals(2, queries.size());
        queries.forEach(q -> assertTrue(q.contains("PROTOCOLNAME = 'TCP'"), q));
    }

    @Test
    void multicastDataWithIPv6RunsItsOrderByVolume() throws Exception {
        // Both static flags are read by the query builder; they are saved and restored so other
        // tests see their prior values.
        boolean ipv6 = NetFlowUtil.ipv6Chk, multicast = NetFlowUtil.multicastChk;
        NetFlowUtil.ipv6Chk = NetFlowUtil.multicastChk = true;
        try {
            String q = VWGenerateQueryHandler.getInstance().getMulticastdataQry("multicastIN", "vwq_flows", new Timestamp(NOW - HOUR),
                    new Timestamp(NOW + HOUR), "APP_ID", "SRC_IF = '5'", 0, 10, "", false, 0, 0, false, null, new LinkedList(), "ipaddress");
            try (Connection c = RelationalAPI.getInstance().getConnection(); ResultSet rs = c.createStatement().executeQuery(q)) {
                assertTrue(rs.next());
                // The first row is expected to be APP_ID 53, the UDP flow.
                assertEquals(53, rs.getInt(1));
            }
        } finally {
            NetFlowUtil.ipv6Chk = ipv6;
            NetFlowUtil.multicastChk = multicast;
        }
    }

    @Test
    void topTenOfAllDevicesKeepsItsFilter() {
        ArrayList crit = new ArrayList();
        crit.add(new CustomBean("Port", "443", null));
        // Device '-1' with a Port 443 criterion joined by OR; the text must still carry
        // vwq_flows.PORT = 443, even though no row uses port 443.
        String q = VWGenerateQueryHandler.getInstance().generateTopTenQuery("ApplicationIN", "vwq_flows", "SRC_IF", "-1", 0, 10, NOW - HOUR, NOW,
                false, "true", "", "Raw", 1, "", false, crit, false, "OR", false, 0, 0, false, false, false, false, "", null, new HashMap());
        assertTrue(q.contains("vwq_flows.PORT = 443"), q);
    }

    @Test
    void snapshotTotalSumsTheOctetsOfTheWindow() {
        // OCTETS 100 + 50 on interface '5', inside an hour either side of NOW, give 150.
        assertEquals(150f, VWGenerateQueryHandler.getInstance().getsnapshotTotal("vwq_flows", NOW - HOUR, NOW + HOUR, "5", "SRC_IF"));
    }

    /**
     * Fills the placeholders from whereCri through DBQueryUtil.setStmtValues and returns the
     * single count.
     */
    private static int count(String sql, LinkedList whereCri) throws Exception {
        try (Connection c = RelationalAPI.getInstance().getConnection(); PreparedStatement ps = c.prepareStatement(sql)) {
            DBQueryUtil.setStmtValues(c, ps, whereCri);
            ResultSet rs = ps.executeQuery();
            rs.next();
            return rs.getInt(1);
        }
    }
}
