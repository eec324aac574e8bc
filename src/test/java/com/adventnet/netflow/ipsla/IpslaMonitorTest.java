package com.adventnet.netflow.ipsla;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.adventnet.db.api.RelationalAPI;
import com.adventnet.netflow.api.WebAppServer;
import com.adventnet.netflow.flow.util.NetFlowUtil;
import com.adventnet.netflow.flow.util.Router;
import com.adventnet.netflow.ipsla.reports.IpslaReportsAction;
import com.adventnet.netflow.utils.IfInfo;
import com.adventnet.netflow.utils.Snmpv3Credential;
import com.adventnet.snmp.device.SnmpDeviceStandIn;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.net.http.HttpResponse;
import java.nio.file.Files;
import java.nio.file.Path;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.TimeZone;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import org.apache.struts.action.ActionMapping;
import org.apache.struts.config.impl.ModuleConfigImpl;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;
import org.junit.jupiter.api.io.TempDir;

/**
 * IP SLA on a router (the SNMP device stand-in): an echo and a VoIP jitter probe configured on it by SNMP SET
 * and stored, a poll round that stores their statistics, the RTT and jitter reports of them (also as a new
 * session opens them), the licence's refusal of further monitors, and the form check of the source router.
 */
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class IpslaMonitorTest {

    /**
     * This id is used both as the NetFlow_Router row and as the router-table entry, and clean
     * matches rows by it.
     */
    private static final int ROUTER = 92301;
    private static final String NAME = "sla-test-router";
    private static final String RTT = ".1.3.6.1.4.1.9.9.42.";
    private static final String ECHO_TARGET = "10.200.0.1";
    private static final String VOIP_TARGET = "10.200.0.2";
    /** rttMonStatsCaptureStartTimeIndex of the statistics rows */
    private static final String START = "100000";

    @TempDir
    static Path dir;
    static SnmpDeviceStandIn device;
    static int port;
    static Object routerBefore;
    /**
     * The ids stay at -1 until a test stores them, so later tests fail at their first assertion
     * instead of querying wrong rows.
     */
    static long echoProbe = -1;
    static long echoOperation = -1;
    static long voipProbe = -1;
    static long voipOperation = -1;

    @BeforeAll
    static void setUp() throws Exception {
        System.setProperty("server.home", Path.of("home").toAbsolutePath().toString());
        System.setProperty("dbType", "postgres");
        if (NetFlowUtil.Localevalue == null) {
            NetFlowUtil.Localevalue = "en";
        }
        // Running clean before the insert removes rows left by an interrupted earlier run, which
        // would clash with the fixed router id.
        clean();
        // The first start uses port 0 to get a free port. The port is kept so that every restart
        // reuses it.
        device = device(0, List.of());
        port = device.getPort();
        sql("insert into NetFlow_Router (ROUTER_ID, ROUTER_IP, ROUTER_DISPLAYNAME) values (" + ROUTER + ", '127.0.0.1', '" + NAME + "')");
        Hashtable routers = NetFlowUtil.getInstance().getRouterHash();
        routerBefore = routers.put("127.0.0.1", new Router("127.0.0.1", ROUTER, "public", port, 0, "private"));
        DynamicTableHandler.getInstance().init(true);
    }

    @AfterAll
    static void tearDown() throws Exception {
        if (device != null) {
            device.stop();
        }
        Hashtable routers = NetFlowUtil.getInstance().getRouterHash();
        if (routerBefore != null) {
            routers.put("127.0.0.1", routerBefore);
        } else {
            routers.remove("127.0.0.1");
        }
        clean();
    }

    /** The router: system group, the RTTMON application values and the given statistics rows. */
    private static SnmpDeviceStandIn device(int port, List<String> rows) throws Exception {
        // The uptime 123456 here is the base of the start time checked in test 1.
        List<String> lines = new ArrayList<>(List.of(
                "community public ro",
                "community private rw",
                ".1.3.6.1.2.1.1.1.0 = STRING: \"Cisco IOS Software, C2900 Software (C2900-UNIVERSALK9-M), Version 15.1(4)M4, RELEASE SOFTWARE (fc1)\"",
                ".1.3.6.1.2.1.1.3.0 = Timeticks: 123456",
                ".1.3.6.1.2.1.1.5.0 = STRING: \"" + NAME + "\"",
                RTT + "1.1.1.0 = STRING: \"2.2.0 Round Trip Time MIB\"",
                RTT + "1.1.2.0 = INTEGER: 16384",
                RTT + "1.1.10.0 = INTEGER: 500",
                ".1.3.6.1.6.3.10.2.1.3.0 = INTEGER: 4000"));
        lines.addAll(rows);
        // nanoTime gives each restart its own file.
        Path values = dir.resolve("router-" + System.nanoTime() + ".txt");
        Files.write(values, lines);
        SnmpDeviceStandIn d = new SnmpDeviceStandIn(port, values.toFile());
        d.start();
        return d;
    }

    /** The statistics an echo and a jitter operation have after the given number of probes. */
    private static List<String> statistics(int n) {
        // Statistics rows are indexed by the operation index followed by START.
        String e = "." + echoOperation + "." + START;
        String j = "." + voipOperation + "." + START;
        // Values are either fixed or grow with n, so the rounds of 10 and 22 differ by a known
        // amount. The completions n give 12, and 30n-50 gives 610-250=360, which is the 30.0
        // average test 2 expects. 45 and 18 are the maximum and minimum it expects.
        List<String> rows = new ArrayList<>(List.of(
                RTT + "1.2.1.1.4." + echoOperation + " = INTEGER: 1",
                RTT + "1.2.1.1.6." + echoOperation + " = INTEGER: 60",
                RTT + "1.3.1.1.5" + e + ".1.1.1 = INTEGER: " + n,
                RTT + "1.3.1.1.6" + e + ".1.1.1 = INTEGER: 0",
                RTT + "1.3.1.1.7" + e + ".1.1.1 = Gauge32: " + (30 * n - 50),
                RTT + "1.3.1.1.8" + e + ".1.1.1 = Gauge32: " + (900 * n),
                RTT + "1.3.1.1.9" + e + ".1.1.1 = Gauge32: 0",
                RTT + "1.3.1.1.10" + e + ".1.1.1 = Gauge32: 45",
                RTT + "1.3.1.1.11" + e + ".1.1.1 = Gauge32: 18",
                RTT + "1.3.2.1.1" + e + ".1.1 = INTEGER: 0",
                RTT + "1.3.2.1.2" + e + ".1.1 = INTEGER: 0",
                RTT + "1.3.2.1.3" + e + ".1.1 = INTEGER: 0",
                RTT + "1.3.2.1.5" + e + ".1.1 = INTEGER: 0",
                RTT + "1.3.2.1.6" + e + ".1.1 = INTEGER: 0",
                RTT + "1.3.2.1.7" + e + ".1.1 = INTEGER: 0",
                RTT + "1.3.3.1.1" + e + " = Timeticks: 4000",
                RTT + "1.3.3.1.2" + e + " = INTEGER: " + n,
                RTT + "1.3.3.1.2" + j + " = INTEGER: " + n));
        // Each pair is a column of the jitter statistics and its value after n probes, written
        // under 1.3.5.1.<column> followed by the operation and START suffix.
        int[][] jitter = {
            {2, n}, {3, 0}, {4, 10 * n}, {5, 200 * n}, {8, 12}, {9, 31},
            {10, 1}, {11, 9}, {12, 4 * n}, {13, 16 * n}, {16, 1}, {17, 7}, {18, 2 * n}, {19, 6 * n},
            {22, 1}, {23, 8}, {24, 3 * n}, {25, 15 * n}, {28, 1}, {29, 6}, {30, 2 * n}, {31, 8 * n},
            {34, 0}, {35, 0}, {36, 0}, {37, 0}, {38, 0}, {39, 0}, {40, 0},
            {41, 90 * n}, {46, 100 * n}, {51, 10 * n}, {52, 8}, {53, 12}, {54, 9}, {55, 14},
            {56, 410}, {57, 430}, {60, 2}, {61, 3}, {62, 4}, {63, 4}, {64, 3}};
        for (int[] c : jitter) {
            rows.add(RTT + "1.3.5.1." + c[0] + j + " = Gauge32: " + c[1]);
        }
        return rows;
    }

    @Test
    @Order(1)
    void configuresAnEchoProbeOnTheRouter() throws Exception {
        configure("WANMonitor", "ipsla-test-echo", ECHO_TARGET);

        // The left join gives null in ECHO, instead of no row, when the probe has no IpEcho row.
        Map<String, Object> probe = row("select pg.PROBE_ID, pg.OPERATION_ID, c.COLLECTORTYPE_ID, c.POLLINTERVAL, i.PROBE_ID as ECHO"
                + " from Collector c join ProbeGroup pg on pg.PROBEGROUP_ID = c.PROBEGROUP_ID join Target t on t.TARGET_ID = pg.TARGET_ID"
                + " join Source s on s.SOURCE_ID = c.SOURCE_ID left join IpEcho i on i.PROBE_ID = pg.PROBE_ID"
                + " where c.COLLECTORNAME = 'ipsla-test-echo' and t.TARGETNAME = '" + ECHO_TARGET + "' and s.SRC_ROUTER_ID = " + ROUTER);
        assertNotNull(probe, "the probe is stored");
        // Keys are lowercase because postgres folds the labels of unquoted names to lowercase.
        echoProbe = (Long) probe.get("probe_id");
        echoOperation = (Long) probe.get("operation_id");
        assertEquals(1, probe.get("collectortype_id"), "an echo collector");
        assertEquals(echoProbe, probe.get("echo"), "its IpEcho row");
        assertEquals(102L, echoOperation, "the first free operation index of the router");

        String op = "." + echoOperation;
        assertEquals("1", device.getValue(RTT + "1.2.1.1.9" + op), "rttMonCtrlAdminStatus active");
        assertEquals("1", device.getValue(RTT + "1.2.1.1.4" + op), "rttMonCtrlAdminRttType echo");
        assertEquals("NetFlow", device.getValue(RTT + "1.2.1.1.2" + op), "owner");
        assertEquals("60", device.getValue(RTT + "1.2.1.1.6" + op), "frequency from the default echo settings");
        assertEquals("2", device.getValue(RTT + "1.2.2.1.1" + op), "rttMonEchoAdminProtocol ipIcmpEcho");
        assertEquals("0a:c8:00:01", device.getValue(RTT + "1.2.2.1.2" + op), "rttMonEchoAdminTargetAddress");
        // 123456 + 30000 = 153456.
        assertEquals("153456", device.getValue(RTT + "1.2.5.1.2" + op), "start time: the router's uptime plus 30000");
        assertEquals("150", device.getValue(RTT + "1.2.19.1.5" + op + ".1"), "RTT reaction rising threshold");

        assertEquals("0", value("select STATUS from ProbeConfigHistory where COLLECTORNAME = 'ipsla-test-echo'"), "history: configured");
        assertEquals("1", value("select count(*) from ProbeVsPollId where PROBE_ID = " + echoProbe), "the probe's poll");
        assertEquals("true", value("select ACTIVE from PolledData where OID = '" + RTT + "1.3.1.1.5" + op + "'"), "its completions are polled");
    }

    @Test
    @Order(2)
    void aPollRoundStoresTheSamplesReadFromTheRouter() throws Exception {
        assertTrue(echoProbe > 0, "the echo probe is configured");
        configure("VoIPMonitor", "ipsla-test-voip", VOIP_TARGET);
        // COLLECTORTYPE_ID 3 selects the VoIP collector, as 1 marked the echo collector in test 1.
        voipProbe = Long.parseLong(value("select pg.PROBE_ID from Collector c join ProbeGroup pg on pg.PROBEGROUP_ID = c.PROBEGROUP_ID"
                + " where c.COLLECTORNAME = 'ipsla-test-voip' and c.COLLECTORTYPE_ID = 3"));
        voipOperation = Long.parseLong(value("select OPERATION_ID from ProbeGroup where PROBE_ID = " + voipProbe));
        assertEquals("27", device.getValue(RTT + "1.2.2.1.1." + voipOperation), "rttMonEchoAdminProtocol jitterAppl");

        // the first round gives the counters to start from, the next one the samples
        restart(statistics(10));
        // The device is restarted before each round, so each poll reads the rows for the given n.
        pollRound();
        // The second round may only start once both operations are in the data hash, since it is
        // taken as the baseline.
        waitFor(() -> IpslaDataCalculator.getDataHash().containsKey(echoOperation) && IpslaDataCalculator.getDataHash().containsKey(voipOperation));
        // 22 probes is 12 more than the baseline of 10.
        restart(statistics(22));
        pollRound();
        String rtt = DynamicTableHandler.getInstance().getRttTable();
        String jitter = DynamicTableHandler.getInstance().getVoipStatsTable("VOIPJitterSD");
        // Polls until both sample tables have a row for their probe.
        waitFor(() -> !"0".equals(value("select count(*) from " + rtt + " where PROBE_ID = " + echoProbe))
                && !"0".equals(value("select count(*) from " + jitter + " where PROBE_ID = " + voipProbe)));

        Map<String, Object> sample = row("select AVERAGE, MAXLATENCY, MINLATENCY from " + rtt + " where PROBE_ID = " + echoProbe);
        // 360 ms over 12 completions gives 30.0.
        assertEquals(30.0, sample.get("average"), "(610 - 250) ms over 12 completions");
        assertEquals(45L, sample.get("maxlatency"));
        assertEquals(18L, sample.get("minlatency"));
        // 22 - 10 = 12 attempts between the rounds.
        assertEquals("12", value("select TOTALATTEMPTS from " + DynamicTableHandler.getInstance().getTotalStatsTable() + " where PROBE_ID = " + echoProbe));
        Map<String, Object> jitterSample = row("select AVG_POSITIVE_JITTER, MAX_POSITIVE_JITTER from " + jitter + " where PROBE_ID = " + voipProbe);
        assertEquals(4L, jitterSample.get("avg_positive_jitter"), "sum over number of positive jitters");
        assertEquals(9L, jitterSample.get("max_positive_jitter"));
    }

    @Test
    @Order(3)
    void theRttAndJitterReportsShowTheSamples() throws Exception {
        assertTrue(voipProbe > 0, "the probes are polled");
        // rows of the columns time, source, destination, min, max, average
        List<Object[]> rows = (List<Object[]>) report("icmpEchoRttHistory", echoProbe).get("dataset");
        assertEquals(1, rows.size(), "one sample");
        assertEquals(List.of(NAME, ECHO_TARGET, "18", "45", "30.0"), strings(rows.get(0), 1, 6));

        // rows of the columns time, source, destination, then positive, negative and average jitter each way
        rows = (List<Object[]>) report("voipJitterHistory", voipProbe).get("dataset");
        assertEquals(1, rows.size(), "one sample");
        assertEquals(List.of(NAME, VOIP_TARGET), strings(rows.get(0), 1, 3));
        // Column 3 is the first jitter column, compared as a number.
        assertEquals(4.0, Double.parseDouble(String.valueOf(rows.get(0)[3])), "positive jitter, source to destination");
    }

    @Test
    @Order(4)
    void theReportAndAddMonitorPagesAnswerInANewSession() throws Exception {
        assertTrue(voipProbe > 0, "the probes are polled");
        // The licence check fails, which is why the page below refuses more monitors.
        assertFalse(IfInfo.getIfInfoInstance().checkLicense(), "the server start's licence check refuses");
        // The server runs the web app, and each request there opens its own session.
        try (WebAppServer web = new WebAppServer("sla")) {
            HttpResponse<String> page = web.send("/reports/ipslaReports.do?operation=icmpEchoRttHistory&probeId=" + echoProbe, null);
            assertEquals(200, page.statusCode(), page.body());
            // The body holds the dataset row as the page writes it.
            assertTrue(page.body().contains(", " + NAME + ", " + ECHO_TARGET + ", 18, 45, 30.0]"), page.body());
            page = web.send("/reports/ipslaReports.do?operation=showLinkSummary&probeId=" + echoProbe, null);
            assertEquals(200, page.statusCode(), page.body());
            // two more monitors than the licence allows: refused with the page's message
            page = web.send("/ipslaConfig.do?AddMon=AddMon&monitorType=WANMonitor&targetIp=10.200.0.3,10.200.0.4", null);
            assertEquals(200, page.statusCode(), page.body());
            assertTrue(page.body().contains("<p>result: monitor count exceded</p>"), page.body());
        }
    }

    @Test
    @Order(5)
    void theSnapshotShowsTheProbeAndItsPollInterval() throws Exception {
        assertTrue(echoProbe > 0, "the echo probe is configured");
        Map<String, Object> attributes = new HashMap<>();
        Map<String, Object> session = new HashMap<>();
        session.put("userTimeZone", TimeZone.getDefault().getID());
        // The report uses the session's time zone, and no form is passed.
        new IpslaReportsAction().execute(mapping(), null, request(attributes, session, "operation", "snapshot", "probeId", String.valueOf(echoProbe)), response());
        assertEquals(String.valueOf(echoProbe), attributes.get("probeID"));
        Map<String, Object> details = (Map<String, Object>) attributes.get("probeDetails");
        // A poll interval of 300 seconds is shown as "5 min".
        assertEquals("5 min", details.get("PERIOD"), "polled every 300 seconds");
    }

    /**
     * Converts columns from to to-1 to text with String.valueOf, so numbers compare as the report
     * gives them.
     */
    private static List<String> strings(Object[] row, int from, int to) {
        List<String> l = new ArrayList<>();
        for (int i = from; i < to; i++) {
            l.add(String.valueOf(row[i]));
        }
        return l;
    }

    @Test
    void theFormCheckRefusesAMissingOrUnknownSourceRouter() throws Exception {
        IPSLAFormValidation check = new IPSLAFormValidation();
        Map<String, Object> attributes = new HashMap<>();
        // "none" as the Source value stands for no router selected.
        check.execute(mapping(), null, request(attributes, "fieldName", "Source", "fieldvalue", "none", "monitorType", "WANMonitor"), null);
        assertEquals("Select a source router.", attributes.get("result"));
        attributes.clear();
        check.execute(mapping(), null, request(attributes, "fieldName", "Source", "fieldvalue", "no-such-router", "monitorType", "WANMonitor"), null);
        assertEquals("No router is known by the name no-such-router", attributes.get("result"));
    }

    @Test
    void aRouterWithSnmpV3CredentialsIsAskedOverSnmpV3() throws Exception {
        Properties moProp = new Properties();
        moProp.put("ipAddress", "127.0.0.1");
        moProp.put("snmpport", "161");
        moProp.put("community", "");
        moProp.put("version", "v3");
        moProp.put("v3Credential", new Snmpv3Credential(1, "slauser", "", 0, "", 0, "", (byte) 0));
        // The version "v3" together with a credential gives an SNMP version 3 target.
        assertEquals(3, ConfigureIPSLAMonitor.getSnmpTarget(moProp).getSnmpVersion());
    }

    @Test
    void scanningOrTroubleshootingAnUnknownRouterSaysNoRouterIsKnown() throws Exception {
        IPSLAFormValidation check = new IPSLAFormValidation();
        Map<String, Object> attributes = new HashMap<>();
        check.execute(mapping(), null, request(attributes, "fieldName", "Source", "fieldvalue", "no-such-router", "scanrouter", "true",
                "monitorType", "WANMonitor"), null);
        assertEquals("No router is known by the name no-such-router", attributes.get("result"));
        attributes.clear();
        // The troubleshoot action reports its answer under "communitymsg", not "result".
        check.execute(mapping(), null, request(attributes, "action", "troubleshoot", "srcName", "no-such-router", "targetName", ECHO_TARGET,
                "collectorName", "ipsla-test-echo", "operationId", "102", "monitorType", "WANMonitor"), null);
        assertEquals("No router is known by the name no-such-router", attributes.get("communitymsg"));
    }

    /** What the settings page's "add monitor" runs after its licence check: the probe put on the router and stored. */
    private static void configure(String monitorType, String name, String target) throws Exception {
        IPSLAConfigAction action = new IPSLAConfigAction();
        // addMonitorToCiscoDevice is private, so it is found by reflection with its exact
        // parameter types. Calling it directly skips the licence check that test 4 shows refusing.
        Method add = IPSLAConfigAction.class.getDeclaredMethod("addMonitorToCiscoDevice", ActionMapping.class, HttpServletRequest.class,
                String.class, String.class, boolean.class, String.class, String[].class);
        add.setAccessible(true);
        Map<String, Object> attributes = new HashMap<>();
        // Source is given as the router id. The trailing arguments are the monitor type, null,
        // true, the target and the target as a one-element array.
        add.invoke(action, mapping(), request(attributes, "Source", String.valueOf(ROUTER), "monitorType", monitorType, "CollectorName", name,
                "targetIp", target, "sourceInterface", "any", "addmonsrcPort", "16390"), monitorType, null, true, target, new String[] {target});
    }

    private static void pollRound() {
        IPSLADBUtil.getInstance().populateStatusMap();
        // run is called directly, so each poll, echo first and then VoIP, finishes in this thread
        // with a timeout of 5.
        SLAPollMgr wan = new SLAPollMgr(SLAPollingObject.getRttMonObject(), System.currentTimeMillis(), "wan");
        wan.setTimeout(5);
        wan.run();
        SLAPollMgr voip = new SLAPollMgr(SLAPollingObject.getVoipJitterObject(), System.currentTimeMillis(), "voip");
        voip.setTimeout(5);
        voip.run();
    }

    private static void restart(List<String> rows) throws Exception {
        device.stop();
        device = device(port, rows);
    }

    private static Map<String, Object> report(String operation, long probe) throws Exception {
        Map<String, Object> attributes = new HashMap<>();
        Map<String, Object> session = new HashMap<>();
        // A 6-hour window covers the samples stored moments earlier.
        session.put("ipslaTimeFrame", "6Hour");
        session.put("userTimeZone", TimeZone.getDefault().getID());
        HttpServletRequest request = request(attributes, session, "operation", operation, "probeId", String.valueOf(probe));
        new IpslaReportsAction().execute(mapping(), null, request, response());
        // The report puts its table under "tableProps"; the assertion message prints all
        // attributes if it is missing.
        Map<String, Object> table = (Map<String, Object>) attributes.get("tableProps");
        assertNotNull(table, operation + " gives a table: " + attributes);
        return table;
    }

    private interface Check {
        boolean ok() throws Exception;
    }

    private static void waitFor(Check check) throws Exception {
        // Checks every 100 ms, at most 200 times (20 s). The last check is repeated inside the
        // assertion so that a timeout fails the test.
        for (int i = 0; i < 200 && !check.ok(); i++) {
            Thread.sleep(100);
        }
        assertTrue(check.ok(), "done in time");
    }

    static ActionMapping mapping() {
        ActionMapping mapping = new ActionMapping();
        mapping.setModuleConfig(new ModuleConfigImpl(""));
        return mapping;
    }

    static HttpServletRequest request(Map<String, Object> attributes, String... params) {
        return request(attributes, new HashMap<>(), params);
    }

    static HttpServletRequest request(Map<String, Object> attributes, Map<String, Object> sessionAttributes, String... params) {
        Map<String, String> p = new HashMap<>();
        // params are name, value pairs, so an odd count throws ArrayIndexOutOfBoundsException.
        for (int i = 0; i < params.length; i += 2) {
            p.put(params[i], params[i + 1]);
        }
        // The session is a proxy over the given map; every other method returns null.
        HttpSession session = (HttpSession) Proxy.newProxyInstance(IpslaMonitorTest.class.getClassLoader(), new Class[] {HttpSession.class},
                (proxy, m, args) -> switch (m.getName()) {
                    case "getAttribute" -> sessionAttributes.get(args[0]);
                    case "setAttribute" -> sessionAttributes.put((String) args[0], args[1]);
                    case "getId" -> "ipsla-test";
                    default -> null;
                });
        return (HttpServletRequest) Proxy.newProxyInstance(IpslaMonitorTest.class.getClassLoader(), new Class[] {HttpServletRequest.class},
                (proxy, m, args) -> switch (m.getName()) {
                    case "getParameter" -> p.get(args[0]);
                    // A known parameter comes back as a one-element array, and an unknown one as
                    // null.
                    case "getParameterValues" -> p.containsKey(args[0]) ? new String[] {p.get(args[0])} : null;
                    case "getAttribute" -> attributes.get(args[0]);
                    case "setAttribute" -> attributes.put((String) args[0], args[1]);
                    case "removeAttribute" -> attributes.remove(args[0]);
                    case "getSession" -> session;
                    case "getContextPath" -> "/netflow";
                    case "getRequestURI" -> "/netflow/reports/ipslaReports.do";
                    // A proxy returning null for a boolean or int method would throw
                    // NullPointerException on unboxing, so those return false and 0.
                    default -> m.getReturnType() == boolean.class ? false : m.getReturnType() == int.class ? 0 : null;
                });
    }

    static HttpServletResponse response() {
        // Output written by the action goes into a StringWriter that nothing reads.
        PrintWriter out = new PrintWriter(new StringWriter());
        return (HttpServletResponse) Proxy.newProxyInstance(IpslaMonitorTest.class.getClassLoader(), new Class[] {HttpServletResponse.class},
                (proxy, m, args) -> switch (m.getName()) {
                    case "getWriter" -> out;
                    // URLs are returned unchanged.
                    case "encodeURL", "encodeRedirectURL" -> args[0];
                    default -> m.getReturnType() == boolean.class ? false : m.getReturnType() == int.class ? 0 : null;
                });
    }

    private static void sql(String s) throws Exception {
        try (Connection c = RelationalAPI.getInstance().getConnection(); Statement st = c.createStatement()) {
            st.execute(s);
        }
    }

    private static String value(String q) throws Exception {
        Map<String, Object> r = row(q);
        // Returns the first column of the first row as text, or null when there is no row. Counts
        // come back as text such as "0".
        return r == null ? null : String.valueOf(r.values().iterator().next());
    }

    private static Map<String, Object> row(String q) throws Exception {
        try (Connection c = RelationalAPI.getInstance().getConnection(); Statement st = c.createStatement(); ResultSet rs = st.executeQuery(q)) {
            if (!rs.next()) {
                return null;
            }
            // A LinkedHashMap keeps column order, so value takes the first selected column.
            Map<String, Object> r = new java.util.LinkedHashMap<>();
            for (int i = 1; i <= rs.getMetaData().getColumnCount(); i++) {
                r.put(rs.getMetaData().getColumnLabel(i), rs.getObject(i));
            }
            return r;
        }
    }

    private static void clean() throws Exception {
        List<String> groups = new ArrayList<>();
        List<String> probes = new ArrayList<>();
        try (Connection c = RelationalAPI.getInstance().getConnection(); Statement st = c.createStatement();
                ResultSet rs = st.executeQuery("select c.PROBEGROUP_ID, pg.PROBE_ID from Collector c join Source s on s.SOURCE_ID = c.SOURCE_ID"
                        + " left join ProbeGroup pg on pg.PROBEGROUP_ID = c.PROBEGROUP_ID where s.SRC_ROUTER_ID = " + ROUTER)) {
            while (rs.next()) {
                groups.add(rs.getString(1));
                // The left join gives a null probe id for a collector without a ProbeGroup row, so
                // -1 is used in its place.
                probes.add(rs.getString(2) == null ? "-1" : rs.getString(2));
            }
        }
        // Adding -1 keeps each IN list non-empty, since "in ()" is invalid SQL.
        groups.add("-1");
        probes.add("-1");
        String g = "(" + String.join(",", groups) + ")";
        String p = "(" + String.join(",", probes) + ")";
        List<String> statements = new ArrayList<>();
        DynamicTableHandler tables = DynamicTableHandler.getInstance();
        for (String t : new String[] {tables.getRttTable(), tables.getErrorsTable(), tables.getTotalStatsTable(),
                tables.getVoipStatsTable("VOIPJitter"), tables.getVoipStatsTable("VOIPJitterSD"), tables.getVoipStatsTable("VOIPJitterDS"),
                tables.getVoipStatsTable("VOIPJitterErrors")}) {
            // A table name that is null is skipped.
            if (t != null) {
                statements.add("delete from " + t + " where PROBE_ID in " + p);
            }
        }
        // PolledData rows are matched by policy and address instead of by probe id.
        statements.add("delete from PolledData where POLICYNAME = 'IPSLA' and DNSNAME = '127.0.0.1'");
        statements.add("delete from ProbeVsPollId where PROBE_ID in " + p);
        statements.add("delete from IpEcho where PROBE_ID in " + p);
        statements.add("delete from ProbeGroup where PROBEGROUP_ID in " + g);
        for (String t : new String[] {"SourceInterface", "ScheduleTimings", "EndTime", "ThresholdDetails", "ThresholdValues",
                "IpslaVOIPJitterDetails", "PathEchoDetails", "Collector"}) {
            statements.add("delete from " + t + " where PROBEGROUP_ID in " + g);
        }
        statements.add("delete from Source where SRC_ROUTER_ID = " + ROUTER);
        statements.add("delete from Target where TARGETNAME in ('" + ECHO_TARGET + "', '" + VOIP_TARGET + "')");
        statements.add("delete from ProbeConfigHistory where COLLECTORNAME like 'ipsla-test-%'");
        statements.add("delete from NetFlow_Router where ROUTER_ID = " + ROUTER);
        // The statements run in list order, each on its own connection, and the first failure
        // stops the rest.
        for (String s : statements) {
            sql(s);
        }
    }
}
