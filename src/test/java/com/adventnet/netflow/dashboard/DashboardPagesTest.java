/*
 * Runs the netflow web application in embedded Jetty on a free port and signs in through a
 * cookie-keeping HTTP client. It then drives the dashboard and mobile overview pages against flows
 * it has just fed through the collector. start must finish before any test. It runs collect, which
 * adds the exporter, sends two NetFlow v5 records timed into the previous ten-minute bucket and
 * dumps that bucket; only then does the web application start and the login form get posted. Pages
 * are checked by their text and by small regex helpers, and table rows are counted with direct
 * SQL. stop removes every dashboard whose name begins with NAME, and the exporter.
 */
package com.adventnet.netflow.dashboard;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.adventnet.authentication.AaaLoginService;
import com.adventnet.db.api.RelationalAPI;
import com.adventnet.netflow.flow.collector.CollectorRun;
import com.adventnet.netflow.flow.util.NetFlowUtil;

import java.net.CookieManager;
import java.net.URI;
import java.net.URLEncoder;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Timestamp;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.eclipse.jetty.apache.jsp.JettyJasperInitializer;
import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.server.ServerConnector;
import org.eclipse.jetty.servlet.ServletContextHandler;
import org.eclipse.jetty.webapp.WebAppContext;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * The dashboards (dashboard.do, modifyDashboard.do, widget.do) and the mobile overview (iPhoneOverView.do),
 * signed in as the first start's administrator, on flows sent through the collector (as ReportPagesTest sends
 * them) from this machine's 127.0.0.15 as router 9915 with interfaces 991501 and 991502 in the previous ten
 * minutes: 10.15.0.1:1001 -> 10.15.1.1:80 TCP 3000 bytes and 10.15.0.2:1002 -> 10.15.1.2:443 TCP 1000 bytes
 * from interface 1 to 2.
 */
class DashboardPagesTest {

    private static final int ROUTER_ID = 9915;
    private static final String EXPORTER = "127.0.0.15";
    /**
     * Interface 1 of the router: 9915 × 100 + 1 = 991501.
     */
    private static final int IF_ID = ROUTER_ID * 100 + 1;
    /**
     * A prefix, so the LIKE clean-ups also remove the renamed dashboard.
     */
    private static final String NAME = "Edge dashboard 15";

    /**
     * Port 0 takes a free port, read back after start.
     */
    private static final Server server = new Server(0);
    /**
     * The cookie manager keeps the session between requests, and redirects are followed so the
     * login post lands on a page.
     */
    private static final HttpClient client = HttpClient.newBuilder().cookieHandler(new CookieManager())
            .followRedirects(HttpClient.Redirect.NORMAL).build();
    private static String base;

    @BeforeAll
    static void start() throws Exception {
        System.setProperty("dbType", "postgres");
        NetFlowUtil.setDBParameters("postgres");
        if (NetFlowUtil.Localevalue == null) {
            NetFlowUtil.Localevalue = "en";
        }
        collect();
        // server.home must already be a system property; its webapps/netflow directory is served
        // under /netflow.
        WebAppContext web = new WebAppContext(Path.of(System.getProperty("server.home"), "webapps", "netflow").toString(), "/netflow");
        // The test's class path is searched before the web application's own classes.
        web.setParentLoaderPriority(true);
        // Adds JSP support, which the pages below need.
        web.addBean(new ServletContextHandler.Initializer(web, new JettyJasperInitializer()), true);
        // Form login checks users through this login service.
        web.getSecurityHandler().setLoginService(new AaaLoginService("netflow"));
        server.setHandler(web);
        server.start();
        // The port is known only once the connector has started.
        base = "http://127.0.0.1:" + ((ServerConnector) server.getConnectors()[0]).getLocalPort() + "/netflow";
        // Before sign-in the page must be the login form, which the isLoginPage header marks.
        HttpResponse<String> login = get("/dashboard.do");
        assertEquals("true", login.headers().firstValue("isLoginPage").orElse(null), login.statusCode() + " " + login.body());
        // The session cookie from this post is kept by the client for every later request.
        post("/j_security_check", "j_username", "admin", "j_password", "admin");
    }

    @AfterAll
    static void stop() throws Exception {
        server.stop();
        try (Connection c = RelationalAPI.getInstance().getConnection()) {
            update(c, "delete from Dashboard where DASHBOARD_NAME like ?", NAME + "%");
        }
        CollectorRun.removeExporter(ROUTER_ID, EXPORTER);
    }

    private static void collect() throws Exception {
        try (Connection c = RelationalAPI.getInstance().getConnection()) {
            // Removes leftovers of an earlier run before the pages create the same names again.
            update(c, "delete from Dashboard where DASHBOARD_NAME like ?", NAME + "%");
        }
        CollectorRun.addExporter(ROUTER_ID, EXPORTER, "dashboard exporter", 1, 2);
        CollectorRun.start();
        // Start of the previous ten-minute bucket, in milliseconds.
        long bucket = CollectorRun.previousTenMinutes();
        long now = System.currentTimeMillis();
        // Router uptime at the flows' last packet. The collector takes that time as now − (UPTIME
        // − last) = bucket + 598000, so with a bucket at 10:00:00 the flows end at 10:09:58,
        // inside the bucket.
        long last = CollectorRun.UPTIME - (now - (bucket + 600000L - 2000L));
        // A v5 header sized for the two records added next.
        ByteBuffer b = CollectorRun.v5(now, 2);
        // From interface 1 to interface 2: 3000 bytes, port 1001 to 80; the next record carries
        // 1000 bytes, port 1002 to 443.
        CollectorRun.record(b, new byte[] {10, 15, 0, 1}, new byte[] {10, 15, 1, 1}, 1, 2, 30, 3000, last, 1001, 80);
        CollectorRun.record(b, new byte[] {10, 15, 0, 2}, new byte[] {10, 15, 1, 2}, 1, 2, 10, 1000, last, 1002, 443);
        CollectorRun.send(EXPORTER, b);
        // Writes the bucket out, so the pages can read stored figures rather than waiting for the
        // collector's own timer.
        CollectorRun.dump(bucket);
    }

    /**
     * Arguments are bound in order to the ? placeholders; the changed row count is returned.
     */
    private static int update(Connection c, String sql, Object... args) throws Exception {
        try (PreparedStatement ps = c.prepareStatement(sql)) {
            for (int i = 0; i < args.length; i++) {
                ps.setObject(i + 1, args[i]);
            }
            return ps.executeUpdate();
        }
    }

    private static long count(String sql, Object... args) throws Exception {
        try (Connection c = RelationalAPI.getInstance().getConnection(); PreparedStatement ps = c.prepareStatement(sql)) {
            for (int i = 0; i < args.length; i++) {
                ps.setObject(i + 1, args[i]);
            }
            try (ResultSet rs = ps.executeQuery()) {
                // A count query always returns exactly one row, so the first row is read without a
                // check.
                rs.next();
                return rs.getLong(1);
            }
        }
    }

    private static HttpResponse<String> get(String path) throws Exception {
        return client.send(HttpRequest.newBuilder(URI.create(base + path)).build(), HttpResponse.BodyHandlers.ofString());
    }

    private static HttpResponse<String> post(String path, String... fields) throws Exception {
        StringBuilder body = new StringBuilder();
        for (int i = 0; i < fields.length; i += 2) {
            // Fields come in name, value pairs. Only the values are URL-encoded, and a name may
            // repeat, as widgetArray does.
            body.append(i == 0 ? "" : "&").append(fields[i]).append('=').append(URLEncoder.encode(fields[i + 1], StandardCharsets.UTF_8));
        }
        return client.send(HttpRequest.newBuilder(URI.create(base + path)).header("Content-Type", "application/x-www-form-urlencoded")
                .POST(HttpRequest.BodyPublishers.ofString(body.toString())).build(), HttpResponse.BodyHandlers.ofString());
    }

    /**
     * Returns group 1 of each match, in page order.
     */
    private static List<String> all(String regex, String text) {
        List<String> found = new ArrayList<>();
        Matcher m = Pattern.compile(regex).matcher(text);
        while (m.find()) {
            found.add(m.group(1));
        }
        return found;
    }

    @Test
    void aDashboardWithTwoWidgetsShowsTheirFiguresIsModifiedAndDeletedAndItsNameIsNotTakenTwice() throws Exception {
        String page = get("/modifyDashboard.do?methodCall=createDashboard").body();
        // The create form must offer this widget choice, which is then posted below.
        assertTrue(page.contains("value=\"submitCreateDashboard\"") && page.contains("Interface,10015,Top Application IN"), page);

        // widgetArray is sent three times; the first value is empty and only the other two name
        // widgets.
        page = post("/modifyDashboard.do", "methodCall", "submitCreateDashboard", "dashboardName", NAME, "dashboardDescription", "edge",
                "numberOfColumns", "2", "columnWidth1", "60", "columnWidth2", "40", "widgetArray", "",
                "widgetArray", "Interface,10015,Top Application IN", "widgetArray", "Interface,10001,Top Source IN").body();
        // Column widths are shown with three slots, the unused one null.
        assertTrue(page.contains("<h3>" + NAME + "</h3>") && page.contains("Columns: 2, widths [60, 40, null]"), page);
        // The new dashboard's ID, taken from the page, keys every later request.
        String dId = all("<p>dId: (\\d+)</p>", page).get(0);
        List<String> widgets = List.of(all("associationID=(\\d+)\">widget 10015<", page).get(0),
                all("associationID=(\\d+)\">widget 10001<", page).get(0));

        // a widget without settings asks for them; saved, it shows the interface's figures of the stored flows
        assertTrue(get("/widget.do?dId=" + dId + "&associationID=" + widgets.get(0)).body().contains("wName: Top Application IN"));
        // Name, value pairs for the widget's settings; "10" at index 9 is the value of showN.
        String[] settings = {"dId", dId, "timeFrame", "Hourly", "category", "1", "iI", String.valueOf(IF_ID), "showN", "10", "refresh", "300",
                "getWhat", "ipaddress"};
        String applications = post("/dashboard/editWidget.jsp", concat(settings, "associationID", widgets.get(0))).body();
        // Both flows were on the chosen interface: 3000 + 1000 = 4000 bytes.
        assertTrue(applications.contains("totalApplicationIN=4000.0"), applications);
        String sources = post("/dashboard/editWidget.jsp", concat(settings, "associationID", widgets.get(1))).body();
        assertTrue(sources.contains("totalSourceIN=4000.0") && sources.contains("10.15.0.1") && sources.contains("3000"), sources);
        assertTrue(get("/widget.do?dId=" + dId + "&associationID=" + widgets.get(1) + "&getWhat=ipaddress").body().contains("totalSourceIN=4000.0"));
        // A clone, so settings keeps its valid values.
        String[] badCount = settings.clone();
        badCount[9] = "ten"; // showN: a count that is not a number keeps the saved settings
        assertTrue(post("/dashboard/editWidget.jsp", concat(badCount, "associationID", widgets.get(1))).body().contains("totalSourceIN=4000.0"));

        page = get("/modifyDashboard.do?methodCall=modifyDashboard&dID=" + dId).body();
        assertTrue(page.contains("value=\"submitModifyDashboard\"") && page.contains("value=\"" + NAME + "\""), page);
        // Goes down to a single column at 100%; the widgets must survive the change.
        page = post("/modifyDashboard.do", "methodCall", "submitModifyDashboard", "dashboardID", dId, "dashboardName", NAME + " renamed",
                "dashboardDescription", "edge links", "numberOfColumns", "1", "columnWidth1", "100").body();
        assertTrue(page.contains("<h3>" + NAME + " renamed</h3>") && page.contains("Columns: 1, widths [100, null, null]"), page);
        assertEquals(2, all("associationID=(\\d+)\">widget", page).size(), page);

        // the name is taken: the check says so, and a second dashboard by it is not made (the first is shown)
        assertEquals("available", get("/modifyDashboard.do?methodCall=checkNameAvailability&dashboardName="
                + URLEncoder.encode(NAME + " renamed", StandardCharsets.UTF_8)).body());
        // A second create under the now-taken name.
        page = post("/modifyDashboard.do", "methodCall", "submitCreateDashboard", "dashboardName", NAME + " renamed", "dashboardDescription", "",
                "numberOfColumns", "1", "columnWidth1", "100", "widgetArray", "", "widgetArray", "Interface,10016,Top Application OUT").body();
        assertTrue(page.contains("<p>dId: " + dId + "</p>"), page);
        // Only the first dashboard's row holds the name.
        assertEquals(1, count("select count(*) from Dashboard where DASHBOARD_NAME = ?", NAME + " renamed"));

        page = get("/modifyDashboard.do?methodCall=deleteDashboard&dID=" + dId).body();
        assertTrue(!page.contains(NAME), page);
        // Deleting the dashboard also removes its widget associations and their saved ranges.
        assertEquals(0, count("select count(*) from Dashboard where DASHBOARD_ID = ?", Long.parseLong(dId)));
        assertEquals(0, count("select count(*) from WidgetAssociation where DASHBOARD_ID = ?", Long.parseLong(dId)));
        assertEquals(0, count("select count(*) from ReportDefaultRange where ASSOCIATION_ID in (?, ?)", Long.parseLong(widgets.get(0)),
                Long.parseLong(widgets.get(1))));
    }

    private static String[] concat(String[] fields, String... more) {
        // copyOf pads the array with nulls, which arraycopy then fills with the extra fields.
        String[] all = Arrays.copyOf(fields, fields.length + more.length);
        System.arraycopy(more, 0, all, fields.length, more.length);
        return all;
    }

    /** The rows of the overview's result list, each as its name = value pairs. */
    private static List<Map<String, String>> rows(String page) {
        List<Map<String, String>> rows = new ArrayList<>();
        // Each brace pair with no nested braces is one row. If "<p>result: " is missing, indexOf
        // returns -1 and substring throws.
        for (String row : all("\\{([^{}]*)\\}", page.substring(page.indexOf("<p>result: ")))) {
            Map<String, String> values = new HashMap<>();
            for (String pair : row.split(", ")) {
                // Splits at the first '=', so a value may itself contain '='.
                values.put(pair.substring(0, pair.indexOf('=')), pair.substring(pair.indexOf('=') + 1));
            }
            rows.add(values);
        }
        return rows;
    }

    @Test
    void theMobileOverviewShowsTheBusiestInterfacesAndTheAlertsOfTheLastHalfHour() throws Exception {
        List<Map<String, String>> interfaces = rows(get("/iPhoneOverView.do?type=topIntfSpeed").body());
        Map<String, Map<String, String>> byName = new HashMap<>();
        interfaces.forEach(r -> byName.put(r.get("iName"), r));
        // Interfaces are found by their names link1 and link2, so the order of the list does not
        // matter.
        assertEquals("dashboard exporter", byName.get("link1").get("rName"), interfaces.toString());
        // The router name shortened to its first 12 characters plus "...": "dashboard ex" + "...".
        assertEquals("dashboard ex...", byName.get("link1").get("devDisp"));
        // The flows went in on interface 1 and out on interface 2, so only the matching direction
        // carries traffic.
        assertTrue(byName.get("link1").get("intraff").endsWith(" bps") && byName.get("link1").get("outtraff").equals("0.00"), interfaces.toString());
        assertTrue(byName.get("link2").get("outtraff").endsWith(" bps") && byName.get("link2").get("intraff").equals("0.00"), interfaces.toString());
        // the applications of every interface (index -1)
        List<Map<String, String>> apps = rows(get("/iPhoneOverView.do?type=iphoneApplications").body());
        assertTrue(apps.stream().anyMatch(r -> "Unknown_App".equals(r.get("app"))), apps.toString());

        long now = System.currentTimeMillis();
        try (Connection c = RelationalAPI.getInstance().getConnection()) {
            // Two one-minute alerts on interface 1, ending 5 and 2 minutes ago, both inside the
            // last half hour.
            for (long end : new long[] {now - 300000L, now - 120000L}) {
                update(c, "insert into EventRecord (DEVICE_ID, START_TIME, END_TIME, SEVERITY) values (?, ?, ?, 1)", IF_ID,
                        new Timestamp(end - 60000L), new Timestamp(end));
            }
        }
        List<Map<String, String>> alerts = rows(get("/iPhoneOverView.do?type=iphoneAlerts").body());
        // Rows of other routers in a shared database are dropped.
        alerts.removeIf(r -> !"dashboard ex...".equals(r.get("rDisp")));
        assertEquals(1, alerts.size(), alerts.toString());
        assertEquals("link1", alerts.get(0).get("iName"));
        // Both alerts are counted in one row.
        assertEquals("2", alerts.get(0).get("aCount"));
        // The row shows the later alert's end time, formatted as "HH : mm".
        assertEquals(new SimpleDateFormat("HH : mm").format(new Date(now - 120000L)), alerts.get(0).get("time"));
    }
}
