/*
 * Drives the web application's WSMA configuration actions against a WsmaRouterStandIn. It checks
 * the CLI lines the router received, the login the router saw, and the rows each action left in
 * the program database. One signed-in WebAppServer serves every test in the class. Each test gets
 * a fresh router seeded with a small running configuration, and the database rows keyed by that
 * router's address are removed before and after the test. Requests go out as URL-encoded forms
 * built by form(), and rows() flattens database state to text for exact comparison.
 */
package com.adventnet.netflow.wsma;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.adventnet.netflow.api.WebAppServer;
import com.adventnet.netflow.dbutils.ToolRun;

import java.net.URLEncoder;
import java.net.http.HttpResponse;
import java.nio.charset.StandardCharsets;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.Base64;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/**
 * Flow-export and mediatrace configuration pushed to a router's WSMA service (wsmaAction.do), and what the
 * configuration pages read back (dataRetrive.do): the suggestions file and the router's running configuration.
 */
class WsmaConfigurationTest {

    /**
     * Static and shared by all tests, started and signed in once in start().
     */
    private static WebAppServer web;
    private WsmaRouterStandIn router;

    @BeforeAll
    static void start() throws Exception {
        web = new WebAppServer().signIn();
    }

    @AfterAll
    static void stop() throws Exception {
        web.close();
    }

    @BeforeEach
    void device() throws Exception {
        // Holds one exporter, one record, one monitor and one interface using that monitor, which
        // is why the running-configuration test expects each count to be 1.
        router = new WsmaRouterStandIn("flow exporter NFA\n destination 10.0.0.5\nflow record R1\nflow monitor M1\n record R1\n"
                + "interface Gi0/1\n ip flow monitor M1 input\n");
        // Runs after the router exists because the cleanup statements are keyed by its address.
        clean();
    }

    @AfterEach
    void close() throws Exception {
        router.close();
        clean();
    }

    private void clean() throws Exception {
        // Assign_Info rows go first because they are found through the Device_Config rows of this
        // router, which the second statement then removes.
        ToolRun.sql(ToolRun.PROGRAM_DB, "delete from Assign_Info where CONFIG_ID in (select CONFIG_ID from Device_Config where ROUTER_IP = '" + router.address() + "')",
                "delete from Device_Config where ROUTER_IP = '" + router.address() + "'", "delete from Profile where PROFILE_NAME = 'wsma-test-voice'");
    }

    /**
     * Takes name and value pairs and URL-encodes only the values, e.g. ("action", "2",
     * "description", "flows to NFA") gives "action=2&description=flows+to+NFA"; an odd number of
     * arguments throws ArrayIndexOutOfBoundsException at the last name.
     */
    private static String form(String... pairs) {
        StringBuilder b = new StringBuilder();
        for (int i = 0; i < pairs.length; i += 2) {
            b.append(b.length() == 0 ? "" : "&").append(pairs[i]).append('=').append(URLEncoder.encode(pairs[i + 1], StandardCharsets.UTF_8));
        }
        return b.toString();
    }

    private static String rows(String query) throws Exception {
        StringBuilder rows = new StringBuilder();
        try (Connection c = DriverManager.getConnection("jdbc:postgresql://127.0.0.1:5432/" + ToolRun.PROGRAM_DB, "postgres", "");
                Statement st = c.createStatement(); ResultSet rs = st.executeQuery(query)) {
            while (rs.next()) {
                for (int i = 1; i <= rs.getMetaData().getColumnCount(); i++) {
                    rows.append(i > 1 ? " " : "").append(rs.getString(i));
                }
                rows.append(';');
            }
        }
        return rows.toString();
    }

    @Test
    void flowExporterAndMediatraceProfileAreSentAndKept() throws Exception {
        HttpResponse<String> r = web.send("/wsmaAction.do", form("action", "4", "routerip", router.address(), "username", "netadmin", "password", "s3cret"));
        assertTrue(r.body().contains("reasonforfail: 0"), r.body()); // the login is kept for the router's later requests, sent over HTTPS
        // Clearing here drops the lines from the login step, so the next check sees only the
        // exporter's lines.
        router.received.clear();
        r = web.send("/wsmaAction.do", form("action", "2", "routerip", router.address(), "exporter", "NFA-export",
                "description", "flows to NFA", "destination", "10.0.0.5", "exportprotocol", "netflow-v9", "transportudp", "9996"));
        assertEquals(200, r.statusCode());
        assertTrue(r.body().contains("reasonforfail: 0"), r.body());
        // Each form field becomes one config line, in this order: the exporter name, description,
        // destination, export-protocol, and transport with its port.
        assertEquals(List.of("config: flow exporter NFA-export", "config: description flows to NFA", "config: destination 10.0.0.5",
                "config: export-protocol netflow-v9", "config: transport udp 9996"), router.received);
        // logins is never cleared, so the set covers every request since the router started, the
        // login step included; a single element means each request carried the same Basic header.
        assertEquals(Set.of("Basic " + Base64.getEncoder().encodeToString("netadmin:s3cret".getBytes(StandardCharsets.UTF_8))), new HashSet<>(router.logins));
        // The stored row keeps the exporter name, type 2, the description as summary, the
        // destination and the port.
        assertEquals("NFA-export 2 flows to NFA 10.0.0.5 9996;",
                rows("select CONFIG_NAME, CONFIG_TYPE, CONFIG_SUMMARY, DESTINATION_IP, PORT from Device_Config where ROUTER_IP = '" + router.address() + "'"));

        router.received.clear();
        // Action 105 sends a mediatrace profile: the router sees four lines, with admin-params
        // before the sampling interval, and a Profile row keeps its type and metric list.
        r = web.send("/wsmaAction.do", form("action", "105", "routerip", router.address(), "profilename", "wsma-test-voice", "profiletype", "perf-monitor",
                "metrictype", "rtp", "samplinginterval", "30"));
        assertTrue(r.body().contains("reasonforfail: 0"), r.body());
        assertEquals(List.of("config: mediatrace profile perf-monitor wsma-test-voice", "config: metric-list rtp", "config: admin-params",
                "config: sampling-interval 30"), router.received);
        assertEquals("perf-monitor rtp;", rows("select PROFILE_TYPE, METRIC_LIST from Profile where PROFILE_NAME = 'wsma-test-voice'"));
    }

    @Test
    void aFlowMonitorWithoutSamplingIsSent() throws Exception {
        // rightsideselect is sent empty, and the expected lines carry only the name, description,
        // exporter and record, nothing further.
        HttpResponse<String> r = web.send("/wsmaAction.do", form("action", "1", "routerip", router.address(), "monitor", "NFA-monitor",
                "mon-description", "monitor for NFA", "exportername", "NFA", "recordername", "R1", "flowdirection", "1", "rightsideselect", ""));
        assertTrue(r.body().contains("reasonforfail: 0"), r.body()); // the sampling box left unticked sends no samplingstr
        assertEquals(List.of("config: flow monitor NFA-monitor", "config: description monitor for NFA", "config: exporter NFA", "config: record R1"),
                router.received);
        assertEquals("NFA-monitor 1 monitor for NFA;",
                rows("select CONFIG_NAME, CONFIG_TYPE, CONFIG_SUMMARY from Device_Config where ROUTER_IP = '" + router.address() + "'"));
    }

    @Test
    void suggestionsAndTheRoutersRunningConfiguration() throws Exception {
        // Only protocol suggestions are asked for here; both names beginning with "net" come back,
        // netflow-v9 first.
        HttpResponse<String> r = web.send("/dataRetrive.do?retriveAction=1&populateWhat=exportprotocol&elementValue=net", null);
        assertEquals(200, r.statusCode());
        assertTrue(r.body().contains("namesuggestions: {0=netflow-v9, 1=netflow-v5}"), r.body());

        // The router's received list is fresh for this test, so the single exec line shows that
        // the suggestions call did not reach the router and that this call sent exactly one show
        // command.
        r = web.send("/dataRetrive.do?retriveAction=2&getprocess=false&routerip=" + router.address(), null);
        assertEquals(List.of("exec: show running-config"), router.received);
        // All four counts are checked in one assertion, whose message prints the whole body when
        // any count is missing.
        assertTrue(r.body().contains("flowexpcount: 1") && r.body().contains("flowreccount: 1") && r.body().contains("flowmoncount: 1")
                && r.body().contains("intassigncount: 1"), r.body());
    }
}
