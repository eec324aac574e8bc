/*
 * Sends three flows through the collector and writes them out before an embedded Jetty server
 * starts the netflow web application. The server has an in-memory login realm holding a single
 * Administrator user. A shared client signs in once, and its cookie keeps one session for every
 * page and export request. The export servlets work from what a report page left in that session,
 * so each export test opens its page first. Some tests instead build the report values by hand and
 * pass them straight to TPDFGenerators. Pages come back with whitespace collapsed and PDFs as
 * extracted text, so the assertions match flat fragments.
 */
package com.adventnet.netflow.beans;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.adventnet.netflow.flow.collector.CollectorRun;
import com.adventnet.netflow.flow.util.NetFlowUtil;

import java.io.File;
import java.net.CookieManager;
import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Vector;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.eclipse.jetty.apache.jsp.JettyJasperInitializer;
import org.eclipse.jetty.security.HashLoginService;
import org.eclipse.jetty.security.UserStore;
import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.server.ServerConnector;
import org.eclipse.jetty.servlet.ServletContextHandler;
import org.eclipse.jetty.util.security.Credential;
import org.eclipse.jetty.webapp.WebAppContext;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * The report pages a user opens and their exports, over HTTP against the web application (its web.xml, JSP
 * views), on flows sent through the collector from this machine's 127.0.0.14 as router 9914 with managed
 * interfaces 14 and 15, in the previous ten minutes: 10.14.0.1:1001 -> 10.14.1.1:80 TCP 3000 bytes and
 * 10.14.0.2:1002 -> 10.14.1.2:443 TCP 1000 bytes from interface 14 to 15, 10.14.1.1:80 -> 10.14.0.1:1001
 * TCP 500 bytes from interface 15 to 14. Interface 14 thus has 4000 bytes in and 500 bytes out.
 */
class ReportPagesTest {

    /**
     * Router id given to the exporter; stop() also uses it to remove the exporter.
     */
    private static final int ROUTER_ID = 9914;
    private static final String EXPORTER = "127.0.0.14";
    /**
     * The tests assume interface ids are the router id times 100 plus the interface index: 9914 *
     * 100 + 14 = 991414 is link14, and IF_ID + 1 = 991415 is link15 in the comparison.
     */
    private static final int IF_ID = ROUTER_ID * 100 + 14;

    private static Server server;
    private static String base;
    /**
     * Every test shares this client. Its CookieManager keeps the session cookie from signIn, so
     * later requests are authenticated and reach the session the export servlets read. NO_PROXY
     * sends the loopback requests straight to the server.
     */
    private static final HttpClient client = HttpClient.newBuilder().cookieHandler(new CookieManager()).proxy(HttpClient.Builder.NO_PROXY)
            .followRedirects(HttpClient.Redirect.NORMAL).build();

    @BeforeAll
    static void start() throws Exception {
        // Runs before the server starts, so the bucket is already written when the first page
        // queries it.
        collect();
        // Sets a default language only when none is set; the assertions match English labels such
        // as IN and Unknown_App.
        if (NetFlowUtil.Localevalue == null) {
            NetFlowUtil.Localevalue = "en";
        }
        server = new Server(0);
        // The web application is served from webapps/netflow under the server.home system
        // property.
        WebAppContext web = new WebAppContext(new File(System.getProperty("server.home"), "webapps/netflow").getPath(), "/netflow");
        // Parent-first loading makes the web application use the test's classes, so static state
        // set here (such as Localevalue) is the state the pages see.
        web.setParentLoaderPriority(true);
        // Registers the Jasper initializer so the JSP views can be compiled and served.
        web.addBean(new ServletContextHandler.Initializer(web, new JettyJasperInitializer()), true);
        // Replaces the application's login service with one holding a single user, report14 /
        // pw14, in the Administrator role.
        HashLoginService realm = new HashLoginService("netflow");
        UserStore users = new UserStore();
        users.addUser("report14", Credential.getCredential("pw14"), new String[] {"Administrator"});
        realm.setUserStore(users);
        web.getSecurityHandler().setLoginService(realm);
        server.setHandler(web);
        server.start();
        base = "http://127.0.0.1:" + ((ServerConnector) server.getConnectors()[0]).getLocalPort() + "/netflow";
        // Signs in only after start(), because base is known only once the port is bound.
        signIn(client);
    }

    /** The client, signed in through the form login. */
    private static HttpClient signIn(HttpClient c) throws Exception {
        c.send(HttpRequest.newBuilder(URI.create(base + "/j_security_check")).header("Content-Type", "application/x-www-form-urlencoded")
                .POST(HttpRequest.BodyPublishers.ofString("j_username=report14&j_password=pw14")).build(), HttpResponse.BodyHandlers.discarding());
        return c;
    }

    @AfterAll
    static void stop() throws Exception {
        // server is still null if start() failed before assigning it.
        if (server != null) {
            server.stop();
        }
        // Removes the exporter whether or not the server ever started.
        CollectorRun.removeExporter(ROUTER_ID, EXPORTER);
    }

    private static void collect() throws Exception {
        CollectorRun.addExporter(ROUTER_ID, EXPORTER, "report exporter", 14, 15);
        CollectorRun.start();
        long bucket = CollectorRun.previousTenMinutes();
        long now = System.currentTimeMillis();
        // The flows' end time on the exporter's uptime clock, 2 s before the bucket ends. If now
        // is 1,000,000 ms past bucket + 598,000, then last = UPTIME - 1,000,000, which places the
        // flows inside the bucket rather than the current one.
        long last = CollectorRun.UPTIME - (now - (bucket + 600000L - 2000L));
        // The packet header announces 3 records, matching the three record calls below.
        ByteBuffer b = CollectorRun.v5(now, 3);
        CollectorRun.record(b, new byte[] {10, 14, 0, 1}, new byte[] {10, 14, 1, 1}, 14, 15, 30, 3000, last, 1001, 80);
        CollectorRun.record(b, new byte[] {10, 14, 0, 2}, new byte[] {10, 14, 1, 2}, 14, 15, 10, 1000, last, 1002, 443);
        CollectorRun.record(b, new byte[] {10, 14, 1, 1}, new byte[] {10, 14, 0, 1}, 15, 14, 5, 500, last, 80, 1001);
        CollectorRun.send(EXPORTER, b);
        // Writes the bucket out so the report pages can read its totals.
        CollectorRun.dump(bucket);
    }

    private static HttpResponse<String> get(String path) throws Exception {
        return get(client, path);
    }

    private static HttpResponse<String> get(HttpClient c, String path) throws Exception {
        return c.send(HttpRequest.newBuilder(URI.create(base + path)).build(), HttpResponse.BodyHandlers.ofString());
    }

    private static HttpResponse<byte[]> getBytes(HttpClient c, String path) throws Exception {
        return c.send(HttpRequest.newBuilder(URI.create(base + path)).build(), HttpResponse.BodyHandlers.ofByteArray());
    }

    /** The page, which must have been served. */
    private static String page(String path) throws Exception {
        HttpResponse<String> page = get(path);
        assertEquals(200, page.statusCode(), page.body());
        // Collapses each whitespace run to a single space, so fragments such as "</td></tr>
        // </table>" match whatever line breaks and indenting the JSP emits.
        return page.body().replaceAll("\\s+", " ");
    }

    /** The text of a PDF the servlet sent, with its pages' text. */
    private static String pdf(String path) throws Exception {
        HttpResponse<byte[]> pdf = getBytes(client, path);
        assertEquals(200, pdf.statusCode());
        return text(pdf.body());
    }

    /** The text of the PDF TPDFGenerators writes from the report values a page kept in the session. */
    private static String pdf(Hashtable<String, Object> report) throws Exception {
        File file = File.createTempFile("report", ".pdf");
        // The empty name is deleted so that the exists() check afterwards proves the generator
        // wrote the file itself.
        file.delete();
        try {
            TPDFGenerators.generatePDF(file.getPath(), report, null, false, false, false);
            assertTrue(file.exists(), "no PDF written");
            return text(java.nio.file.Files.readAllBytes(file.toPath()));
        } finally {
            // Removes the file whether the generation or the assertions failed.
            file.delete();
        }
    }

    /** The report values of link14, as the report pages keep them in the session for the export. */
    private static Hashtable<String, Object> report(String type, String app) {
        // Fills the keys every export here uses. Callers add the keys their report type needs
        // before passing it to pdf(Hashtable).
        Hashtable<String, Object> report = new Hashtable<>();
        report.put("type", type);
        report.put("app", app);
        report.put("isBuss", false);
        report.put("ipgroup", "false");
        report.put("rName", "report exporter");
        report.put("iName", "link14");
        report.put("sTime", "2026-01-31 23:00");
        report.put("eTime", "2026-02-01 00:00");
        return report;
    }

    private static String text(byte[] pdf) throws Exception {
        // Checks the first bytes for the PDF header. Math.min keeps a body shorter than 5 bytes
        // from throwing before the assertion can report its length.
        assertTrue(new String(pdf, 0, Math.min(5, pdf.length), "ISO-8859-1").startsWith("%PDF"), "not a PDF: " + pdf.length + " bytes");
        com.lowagie.text.pdf.PdfReader reader = new com.lowagie.text.pdf.PdfReader(pdf);
        com.lowagie.text.pdf.parser.PdfTextExtractor extractor = new com.lowagie.text.pdf.parser.PdfTextExtractor(reader);
        StringBuilder sb = new StringBuilder();
        // PdfReader numbers pages from 1, so the loop runs up to and including getNumberOfPages().
        for (int i = 1; i <= reader.getNumberOfPages(); i++) {
            sb.append(extractor.getTextFromPage(i)).append('\n');
        }
        return sb.toString().replaceAll("[ \\t]+", " ");
    }

    /** The image the page links as id, fetched as the browser would; a PNG. */
    private static void assertImage(String page, String id) throws Exception {
        // Expects the img tag to carry this id with a src relative to the page, "../path". Group 1
        // is the path below the context root.
        Matcher m = Pattern.compile("id=\"" + id + "\" src=\"\\.\\./([^\"]+)\"").matcher(page);
        assertTrue(m.find(), id + " missing in " + page);
        // The src is HTML-escaped, so &amp; is turned back into & before the query string is sent.
        HttpResponse<byte[]> image = getBytes(client, "/" + m.group(1).replace("&amp;", "&"));
        assertEquals(200, image.statusCode());
        assertEquals("image/png", image.headers().firstValue("Content-Type").orElse(""));
        // Bytes 1 to 3 of every PNG file spell "PNG"; byte 0 is not ASCII.
        assertEquals("PNG", new String(image.body(), 1, 3, "ISO-8859-1"));
    }

    @Test
    void trafficReportShowsTheInterfaceTrafficAndGraph() throws Exception {
        String page = page("/jspui/traffic.jsp?iI=" + IF_ID + "&period=Hourly");
        assertTrue(page.contains("report exporter / link14"), page);
        assertTrue(page.contains("<tr id=\"in\"><td>IN</td><td>4.0 KB</td><td>4.0 KB</td>"), page);
        assertTrue(page.contains("<tr id=\"out\"><td>OUT</td><td>500.00 Bytes</td><td>500.00 Bytes</td>"), page);
        assertImage(page, "graph");
    }

    @Test
    void interfaceDashboardOverTheLinkedWindow() throws Exception {
        long end = System.currentTimeMillis();
        // The hour up to now always holds the previous ten-minute bucket, which starts at most 20
        // minutes ago.
        String page = page("/jspui/consoleDash.jsp?iI=" + IF_ID + "&period=1&callP=true&startTime=" + (end - 3600000L) + "&endTime=" + end);
        assertTrue(page.contains("<tr id=\"in\"><td>IN</td><td>4.0 KB</td>"), page);
        assertTrue(page.contains("<tr><td>Unknown_App</td><td>4.0 KB</td><td>100%</td></tr>"), page);
        // This window ends 3,600,000 + 600,000 ms = 70 minutes before end, earlier than the bucket
        // can start, so IN must be 0.00.
        String before = page("/jspui/consoleDash.jsp?iI=" + IF_ID + "&startTime=" + (end - 7200000L) + "&endTime=" + (end - 3600000L - 600000L));
        assertTrue(before.contains("<tr id=\"in\"><td>IN</td><td>0.00</td>"), before);
    }

    @Test
    void applicationReportShowsTheTopApplications() throws Exception {
        String page = page("/jspui/application.jsp?iI=" + IF_ID + "&period=Hourly");
        assertTrue(page.contains("<th>Traffic (4.0 KB)</th>"), page);
        assertTrue(page.contains("<tr><td>Unknown_App</td><td>4.0 KB</td><td>100%</td></tr>"), page);
        // app=SourceIN breaks the 4000 bytes in down by source: 3000 / 4000 = 75% and 1000 / 4000
        // = 25%.
        String sources = page("/jspui/application.jsp?iI=" + IF_ID + "&period=Hourly&app=SourceIN");
        assertTrue(sources.contains("<tr><td>10.14.0.1</td><td>3.0 KB</td><td>75%</td></tr> <tr><td>10.14.0.2</td><td>1.0 KB</td><td>25%</td></tr>"), sources);
    }

    @Test
    void conversationReportShowsTheConversations() throws Exception {
        String page = page("/jspui/conversation.jsp?iI=" + IF_ID + "&period=Hourly");
        assertTrue(page.contains("<th>Traffic (4.0 KB)</th>"), page);
        assertTrue(page.contains("<tr><td>10.14.0.1</td><td>10.14.1.1</td><td>Unknown_App</td>"), page);
        // The 3000-byte conversation must come before the 1000-byte one, so rows are ordered by
        // traffic.
        assertTrue(page.indexOf("3.0 KB") < page.indexOf("<td>10.14.0.2</td><td>10.14.1.2</td>"), page);
        // the flow's ports and protocol
        assertTrue(page.contains("<td>10.14.0.2</td><td>10.14.1.2</td><td>Unknown_App</td><td>1002 - 443</td><td>TCP</td>"), page);
        assertTrue(page.contains("<td>1.0 KB</td></tr> </table>"), page);
        // ConversationOUT shows only the reply flow from interface 15 to 14, whose 500 bytes stay
        // below one KB.
        String out = page("/jspui/conversation.jsp?iI=" + IF_ID + "&period=Hourly&app=ConversationOUT");
        assertTrue(out.contains("<tr><td>10.14.1.1</td><td>10.14.0.1</td><td>Unknown_App</td>"), out);
        assertTrue(out.contains("<th>Traffic (500.00 Bytes)</th>"), out);
    }

    @Test
    void networkSnapshotShowsTheDevicesAndInterfaces() throws Exception {
        String page = page("/jspui/NetworkSnapShot.jsp?period=Hourly");
        assertTrue(page.contains("<tr><td>report exporter</td>"), page);
        // The two groups are the two traffic cells that follow each link name in the snapshot
        // table.
        Matcher in = Pattern.compile("link14</a></td><td>([^<]+)</td><td>([^<]+)</td>").matcher(page);
        Matcher out = Pattern.compile("link15</a></td><td>([^<]+)</td><td>([^<]+)</td>").matcher(page);
        assertTrue(in.find() && out.find(), page);
        // what goes in at 14 goes out at 15, and back
        assertEquals(in.group(1), out.group(2));
        assertEquals(in.group(2), out.group(1));
        // The equalities above would also hold with no traffic at all, so this check requires
        // values other than zero.
        assertTrue(!in.group(1).equals("0.00") && !in.group(2).equals("0.00"), page);
        assertImage(page, "pie");
    }

    @Test
    void consolidatedReportAndItsPdf() throws Exception {
        String page = page("/jspui/consolidated.jsp?iI=" + IF_ID + "&period=Hourly");
        assertTrue(page.contains("<tr id=\"in\"><td>IN</td><td>4.0 KB</td>"), page);
        assertTrue(page.contains("<table id=\"DestinationIN\" border=\"1\"> <tr><td>10.14.1.1</td><td>3.0 KB</td><td>75%</td></tr>"), page);
        String pdf = pdf("/servlet/CReportPDFServlet?pdf=true");
        assertTrue(pdf.contains("Consolidated Report"), pdf);
        assertTrue(pdf.contains("Interface Name : link14"), pdf);
        assertTrue(pdf.contains("Top Sources IN\n10.14.0.1 3.0 KB 75%\n10.14.0.2 1.0 KB 25%\nTotal 4.0 KB 100%"), pdf);
        assertTrue(pdf.contains("Top Sources OUT\n10.14.1.1 500.00 Bytes 100%"), pdf);
    }

    @Test
    void comparisonOfTheInterfacesAndItsPdf() throws Exception {
        String page = page("/jspui/compare.jsp?iI=" + IF_ID + "," + (IF_ID + 1) + "&period=Hourly");
        assertTrue(page.contains("<tr><td>report exporter [link14]</td><td>4.0 KB</td>"), page);
        assertTrue(page.contains("<tr><td>report exporter [link15]</td><td>500.00 Bytes</td>"), page);
        String pdf = pdf("/servlet/ComparePdfServlet?pdf=true");
        assertTrue(pdf.contains("Compare Report"), pdf);
        assertTrue(pdf.indexOf("report exporter [link14]") < pdf.indexOf("report exporter [link15]"), pdf);
    }

    @Test
    void csvExportOfTheTrafficReport() throws Exception {
        // Opening the page is what gives the CSV servlet a report to export.
        page("/jspui/traffic.jsp?iI=" + IF_ID + "&period=Hourly");
        HttpResponse<String> csv = get("/servlet/CSVServlet?fname=Traffic");
        assertEquals("attachment; filename=Traffic.csv", csv.headers().firstValue("Content-disposition").orElse(""));
        assertTrue(csv.body().contains("Interface Name :\tlink14"), csv.body());
        assertTrue(csv.body().contains("\nTime,IN Volume (bytes),OUT Volume (bytes)\n"), csv.body());
        // Some line must be a date, then an hh:mm time, then 4000.0 bytes in and 500.0 bytes out.
        assertTrue(Pattern.compile("(?m)^\\S+ +\\d\\d:\\d\\d,4000\\.0,500\\.0$").matcher(csv.body()).find(), csv.body());
        // Splitting on 4000.0 yields one piece more than there are matches while text follows the
        // last one, so this requires exactly one time row with traffic.
        assertEquals(1, csv.body().split("4000\\.0").length - 1, csv.body());
    }

    @Test
    void pdfExportOfTheConversationReport() throws Exception {
        page("/jspui/conversation.jsp?iI=" + IF_ID + "&period=Hourly");
        String pdf = pdf("/servlet/TPDFServlet?pdf=true");
        assertTrue(pdf.contains("Top Conversation IN Report"), pdf);
        assertTrue(pdf.contains("Interface Name : link14"), pdf);
        assertTrue(pdf.contains("10.14.0.1 10.14.1.1 Unknown_App"), pdf);
        assertTrue(pdf.contains("10.14.0.2 10.14.1.2 Unknown_App"), pdf);
        assertTrue(pdf.indexOf("3.0 KB") < pdf.indexOf("1.0 KB"), pdf);
    }

    @Test
    void conversationDetailsPdfGroupedByApplicationOrDscpListsTheRows() throws Exception {
        // A single hand-built result row that both groupings must print.
        Vector<String> row = new Vector<>(List.of("10.14.0.1", "10.14.1.1", "HTTP", "80", "6", "3000", "80", "80", "0", "24", "24"));
        // Each entry holds the grp code, the app key and the text its PDF must contain.
        for (String[] grouping : new String[][] {{"COLC", "ApplicationIN", "Any Any HTTP Any Any Any 3.0 KB"}, {"COLH", "DscpIN", "Any Any Any Any Any"}}) {
            Hashtable<String, Object> report = report("Conversation Details", grouping[1]);
            report.put("grp", grouping[0]);
            report.put("resultVector", new Vector<>(List.of(row)));
            report.put("appTotal", 4000d);
            report.put("isNetwork", "false");
            String pdf = pdf(report);
            assertTrue(pdf.contains(grouping[2]), grouping[0] + ": " + pdf);
        }
    }

    @Test
    void troubleshootPdfKeepsItsTitleOnTheNextExport() throws Exception {
        // Fills every value with zeros and empty collections apart from the title, the traffic
        // total and the image name.
        Hashtable<String, Object> report = report("Troubleshoot Report", "");
        for (String key : new String[] {"sTimefull", "eTimefull", "speed", "repTime", "endTime"}) {
            report.put(key, 0L);
        }
        for (String key : new String[] {"tSort", "showRows", "n_thres"}) {
            report.put(key, 0);
        }
        report.put("intVect", new Vector<>());
        report.put("criteria", new ArrayList<>());
        report.put("logicOp", "OR");
        report.put("groupBy", "");
        report.put("graphOption", "volume");
        report.put("showTos", false);
        report.put("inOut", "IN");
        report.put("fileName", "none.png");
        report.put("totalIn", "4.0 KB");
        report.put("linkINHash", new LinkedHashMap<>());
        report.put("linkOUTHash", new LinkedHashMap<>());
        // Exports the same values twice; the second pass must still carry the title and total, so
        // the first export must not consume them.
        for (int export = 1; export <= 2; export++) {
            String pdf = pdf(report);
            assertTrue(pdf.contains("Troubleshoot Report - Traffic\n"), export + ": " + pdf);
            assertTrue(pdf.contains("Traffic IN\n4.0 KB"), export + ": " + pdf);
        }
    }

    @Test
    void pieImageOfTheApplicationReport() throws Exception {
        String page = page("/jspui/application.jsp?iI=" + IF_ID + "&period=Hourly");
        assertImage(page, "pie");
        // drawn again from the rows the report kept, small
        HttpResponse<byte[]> small = getBytes(client, "/servlet/GeneratePieServlet?pieDataKey=" + IF_ID + "ApplicationIN&pieTitle=x&graphSize=1&ipID=false");
        assertEquals("image/png", small.headers().firstValue("Content-Type").orElse(""));
    }

    @Test
    void exportsRefuseRequestsWithoutPdfOrReport() throws Exception {
        page("/jspui/traffic.jsp?iI=" + IF_ID + "&period=Hourly");
        // An export request without pdf=true gets an empty body, even from a session that holds a
        // report.
        assertEquals(0, getBytes(client, "/servlet/TPDFServlet").body().length);
        assertEquals(0, getBytes(client, "/servlet/CReportPDFServlet?pdf=false").body().length);
        // The same session does get a PDF with pdf=true, so the empty bodies above are caused by
        // the parameter alone.
        pdf("/servlet/TPDFServlet?pdf=true");
        // a session that opened no report gets no file, not the last one written
        HttpClient other = signIn(HttpClient.newBuilder().cookieHandler(new CookieManager()).proxy(HttpClient.Builder.NO_PROXY).build());
        // This client has its own cookie jar and so its own session, one that never opened a
        // report page.
        assertEquals(0, getBytes(other, "/servlet/TPDFServlet?pdf=true").body().length);
        HttpResponse<byte[]> none = getBytes(other, "/servlet/CSVServlet?fname=Traffic");
        // The CSV export with nothing to export answers 500 and sends no attachment header.
        assertEquals(500, none.statusCode(), "the failure is reported");
        assertTrue(none.headers().firstValue("Content-disposition").isEmpty());
    }

    @Test
    void exportsAndActionsAnswerOnlySignedInUsers() throws Exception {
        // No cookie handler here, so no request from this client is ever signed in.
        HttpClient anonymous = HttpClient.newBuilder().proxy(HttpClient.Builder.NO_PROXY).followRedirects(HttpClient.Redirect.NORMAL).build();
        // The export file sits inside server.home under webapps/netflow/html, where CSVServlet
        // agrees to read it.
        File report = File.createTempFile("Report", ".csv", new File(System.getProperty("server.home"), "webapps/netflow/html"));
        java.nio.file.Files.writeString(report.toPath(), "Application,Traffic");
        String csv = "/servlet/CSVServlet?reqFrm=CServ&schFilePath=" + report;
        for (String path : new String[] {csv, "/nbaEventList.do?status=1&dns=false", "/IPSLAFormValidation.do?fieldName=Source&fieldvalue=none&monitorType=WANMonitor"}) {
            // Each of the three paths answers an anonymous client with the login page, which the
            // server marks with an isLoginPage: true header.
            assertEquals("true", get(anonymous, path).headers().firstValue("isLoginPage").orElse(null), path);
            HttpResponse<String> r = get(path);
            assertEquals(200, r.statusCode(), path + ": " + r.body());
            assertTrue(r.headers().firstValue("isLoginPage").isEmpty(), path + ": " + r.body());
        }
        assertTrue(get(csv).body().contains("Application,Traffic"), "signed in, the export answers");
        report.delete();
        File outside = File.createTempFile("Report", ".csv");
        java.nio.file.Files.writeString(outside.toPath(), "Application,Traffic");
        // Given the path of a file in the system temp directory, the servlet sends an empty body.
        assertEquals("", get("/servlet/CSVServlet?reqFrm=CServ&schFilePath=" + outside).body(), "a file outside server.home is not sent");
        outside.delete();
    }
}
