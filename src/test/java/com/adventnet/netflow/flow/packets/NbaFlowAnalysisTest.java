/*
 * Setup runs once: it starts a mail server and the web application behind a form login, seeds an
 * alert profile and a discard filter, drives 125 v5 records through a fresh engine session and
 * collects the event ids stored for the three hosts. The tests then read those events from the
 * database, the mailbox and the pages through the signed-in client, and cleanup deletes the rows
 * setup and the tests added. Two tests translate IPFIX flows built by a helper without the engine,
 * and one moves the protocol table aside to check its reload.
 */
package com.adventnet.netflow.flow.packets;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.adventnet.db.api.RelationalAPI;
import com.adventnet.nba.data.Record;
import com.adventnet.nba.engine.NbaEngine;
import com.adventnet.nba.engine.NbaSession;
import com.adventnet.nba.engine.Translator;
import com.adventnet.nba.meta.FilterCatalog;
import com.adventnet.nba.meta.ProblemCatalog;
import com.adventnet.nba.meta.StreamCatalog;
import com.adventnet.netflow.alerting.BackgroundJobServer;
import com.adventnet.netflow.flow.collector.NbaServiceUtil;
import com.adventnet.netflow.flow.packets.ipfix.IPFIX_Flow;
import com.adventnet.netflow.flow.packets.ipfix.IPFIX_Flow_Actual;
import com.adventnet.netflow.flow.struct.Address;
import com.adventnet.netflow.flow.util.NetFlowCacheMgr;
import com.adventnet.netflow.flow.util.NetFlowUtil;
import com.adventnet.netflow.nba.meta.NBAAttackProfile;
import com.adventnet.netflow.nba.meta.ProtocolCatalog;
import com.icegreen.greenmail.util.GreenMail;
import com.icegreen.greenmail.util.GreenMailUtil;

import jakarta.mail.internet.MimeMessage;

import java.io.File;
import java.net.CookieManager;
import java.net.InetAddress;
import java.net.URLEncoder;
import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.List;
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
 * Behaviour analysis as NetFlowService runs it once its licence check would have passed: the catalogs loaded,
 * the engine started with the "NETFLOW" session; NetFlow v5 records parsed as the v5 packet parser does,
 * translated and put into the session; the engine stopped, which reports what it holds. The seeded source
 * aggregation stream ("SrcAgg", problem "Host Scan") reports a source with 50 flows or more; an alert profile
 * of this test on that stream and problem mails the event to a local mail server; a source discarded on that
 * stream through the discard flows page gives no event however many flows it sends.
 */
class NbaFlowAnalysisTest {

    /**
     * Fixed ids for the seeded profile and the hand-made event, so cleanup can delete them by key.
     */
    private static final int PROFILE_ID = 92101, OBRIEN_EVID = 92102;
    /**
     * SCANNER sends 60 flows to distinct destinations, QUIET only 5, and DISCARDED 60 but is
     * discarded on the stream, so only SCANNER should reach the 50-flow threshold.
     */
    private static final String SCANNER = "10.20.0.1", QUIET = "10.30.0.1", DISCARDED = "10.40.0.1";
    private static GreenMail mail;
    private static Server server;
    private static String base;
    /**
     * Keeps the session cookie from the form login, so every page request below is made as the
     * signed-in user.
     */
    private static final HttpClient browser = HttpClient.newBuilder().cookieHandler(new CookieManager()).build();
    /**
     * Ids of the SrcAgg stream and the Host Scan problem, looked up by name and used both in the
     * seeded rows and in the assertions.
     */
    private static Integer stream, problem;
    /**
     * Event ids stored for the three hosts during setup; filled once and deleted in cleanup.
     */
    private static final List<Integer> evids = new ArrayList<>();

    @BeforeAll
    static void analyse() throws Exception {
        System.setProperty("server.home", new File("home").getAbsolutePath());
        System.setProperty("dbType", "postgres");
        if (NetFlowUtil.Localevalue == null) {
            NetFlowUtil.Localevalue = "en"; // as the server start reads it from the settings
        }
        mail = BackgroundJobServer.mailServer();
        server = new Server(0);
        // Serves the pages from home/webapps/netflow under /netflow; parent loader priority makes
        // the application load classes from the test's classpath first, so it sees the same
        // catalogs and engine the test fills.
        WebAppContext web = new WebAppContext(new File("home/webapps/netflow").getPath(), "/netflow");
        web.setParentLoaderPriority(true);
        // Registers the Jasper initializer so the JSP pages can be compiled and served.
        web.addBean(new ServletContextHandler.Initializer(web, new JettyJasperInitializer()), true);
        HashLoginService realm = new HashLoginService("netflow"); // the pages' realm: a signed-in user opens them
        UserStore users = new UserStore();
        users.addUser("nba", Credential.getCredential("nba"), new String[] {"Administrator"});
        realm.setUserStore(users);
        web.getSecurityHandler().setLoginService(realm);
        server.setHandler(web);
        server.start();
        base = "http://127.0.0.1:" + ((ServerConnector) server.getConnectors()[0]).getLocalPort() + "/netflow";
        // Posts the form login once; the cookie manager then carries the session for every later
        // request.
        browser.send(HttpRequest.newBuilder(URI.create(base + "/j_security_check")).header("Content-Type", "application/x-www-form-urlencoded")
                .POST(HttpRequest.BodyPublishers.ofString("j_username=nba&j_password=nba")).build(), HttpResponse.BodyHandlers.discarding());

        stream = StreamCatalog.getInstance().getId("SrcAgg");
        problem = ProblemCatalog.getInstance().getId("Host Scan");
        update("insert into NBA_AlertProfile (PROFILE_ID, PROFILE_NAME, STATE, ACTIONS, EMAIL_ADDRESS) values (?, 'scan watch', 1, 1, 'soc@example.test')", PROFILE_ID);
        update("insert into NBA_Alert_Filter (FID, PROFILE_ID, STMID, PROBLEM) values (?, ?, ?, ?)", PROFILE_ID, PROFILE_ID, stream, problem);
        // The discard page adds an OR filter on source IP DISCARDED for the stream; its reply must
        // report success before any flow is put in, since the filter has to exist when those flows
        // arrive.
        assertTrue(get("/nbaDiscardFlows.do?task=updateFilter&orAnd=or&selFields=SIP&SIP=" + DISCARDED + "%20(Is)&selStms=" + stream)
                .contains("isSuccess: true"));

        // The licence stand-in refuses the add-on, so the server start stops there.
        assertFalse(NbaServiceUtil.startNbaEngine(NetFlowUtil.nbaSessionName));
        assertNull(NbaEngine.getInstance().getSession(NetFlowUtil.nbaSessionName));

        // Loads the application id cache and the catalogs before the engine starts, then creates
        // the session the records go into.
        NetFlowCacheMgr.getSingletonInstance().loadAppIDCache();
        NbaServiceUtil.loadNBACtlgs();
        assertTrue(NbaServiceUtil.startNbaEngine());
        assertTrue(NbaServiceUtil.createSession(NetFlowUtil.nbaSessionName));
        NbaSession sess = NbaEngine.getInstance().getSession(NetFlowUtil.nbaSessionName);
        // Exporter boot time set 100 s back, so the records' uptime values of 90000 and 95000 ms
        // fall before now.
        long boot = System.currentTimeMillis() - 100000L;
        V5_Flow_Actual parser = new V5_Flow_Actual();
        // Each pass puts one scanner record and one discarded record, each to a new destination
        // and source port, giving 60 flows apiece; the quiet host then gets 5.
        for (int i = 0; i < 60; i++) {
            input(sess, parser, boot, SCANNER, "10.21.0." + i, 40000 + i);
            input(sess, parser, boot, DISCARDED, "10.41.0." + i, 40000 + i);
        }
        for (int i = 0; i < 5; i++) {
            input(sess, parser, boot, QUIET, "10.31.0." + i, 41000 + i);
        }
        // Stopping the engine makes it report what it holds, so the events are only read from
        // NBA_FE after this call.
        NbaServiceUtil.stopNbaEngine();
        // Events for all three hosts are collected, not just the scanner's, so an unexpected event
        // fails the count in the first test and is still deleted in cleanup.
        try (Connection c = RelationalAPI.getInstance().getConnection();
                ResultSet rs = c.createStatement().executeQuery("select EVID from NBA_FE where RSCNAME in ('Host: " + SCANNER + "', 'Host: "
                        + QUIET + "', 'Host: " + DISCARDED + "')")) {
            while (rs.next()) {
                evids.add(rs.getInt(1));
            }
        }
    }

    /** One v5 record (src to dst, TCP to port 80, 1500 octets) as the v5 packet parser reads it, into the session. */
    private static void input(NbaSession sess, V5_Flow_Actual parser, long boot, String src, String dst, int sport) throws Exception {
        ByteBuffer b = ByteBuffer.allocate(48);
        // Record fields in v5 order: both addresses, zero next hop, interfaces 1 and 2, 3 packets,
        // 1500 octets, uptime 90000 to 95000 ms, the source port to 80, pad, TCP flags 2 (SYN),
        // protocol 6, zero TOS and AS numbers, and /24 masks; the last 2 pad bytes stay zero.
        b.put(InetAddress.getByName(src).getAddress()).put(InetAddress.getByName(dst).getAddress())
                .putInt(0).putShort((short) 1).putShort((short) 2).putInt(3).putInt(1500).putInt(90000).putInt(95000)
                .putShort((short) sport).putShort((short) 80).put((byte) 0).put((byte) 2).put((byte) 6).put((byte) 0)
                .putShort((short) 0).putShort((short) 0).put((byte) 24).put((byte) 24);
        V5_Flow flow = parser.getFlow("127.0.0.1", b.array(), 0, boot, new int[] {1, 2}, new int[] {0, 0});
        Record[] record = Translator.getInstance().translate(flow, null);
        sess.input(record[0]);
    }

    /** One IPFIX flow (src to dst, TCP 40000 to 80 with these flags and masks, 1500 octets) as the IPFIX parser builds it, translated. */
    private static Record ipfix(String src, String dst, int flags, int mask) throws Exception {
        byte[] s = InetAddress.getByName(src).getAddress(), d = InetAddress.getByName(dst).getAddress();
        // A 16-byte address selects the IPv6 field names for the addresses and masks.
        boolean v6 = s.length == 16;
        String[] names = {v6 ? "SIPV6" : "SIP", v6 ? "DIPV6" : "DIP", "PROTOCOL", "TCP_FLAGS", "SPORT", "DPORT", v6 ? "SMSK6" : "SMSK", v6 ? "DMSK6" : "DMSK"};
        TemplateRecord tr = new TemplateRecord();
        int[][] fields = new int[names.length][];
        for (int i = 0; i < names.length; i++) {
            tr.add(names[i], i);
            // The first two fields index the address array (0 and 1); the rest index the long
            // values at i - 2, so PROTOCOL reads 6, TCP_FLAGS the flags, SPORT 40000, DPORT 80 and
            // both masks the mask.
            fields[i] = new int[] {i, 0, i < 2 ? i : i - 2, 0, 0};
        }
        tr.setFieldList(fields);
        long now = System.currentTimeMillis();
        IPFIX_Flow flow = new IPFIX_Flow_Actual().getFlow(new long[] {6, flags, 40000, 80, mask, mask}, new String[0],
                new Address[] {new Address(s, s.length), new Address(d, d.length)}, new byte[0][], new int[] {1, 2}, null, now, "127.0.0.1", tr);
        // The octet count and the start and end times five seconds apart are set on the built flow
        // before it is translated.
        flow.updateFlowVal(1500, 3);
        flow.actualFlowStTime = new Timestamp(now - 5000);
        flow.actualFlowEdTime = new Timestamp(now);
        return Translator.getInstance().translate(flow, null)[0];
    }

    @AfterAll
    static void clean() throws Exception {
        for (Integer evid : evids) {
            // Removes every event setup collected, then the hand-made quote event, the profile and
            // the discard filter by the name the page gave it.
            update("delete from NBA_FE where EVID = ?", evid);
        }
        update("delete from NBA_FE where EVID = ?", OBRIEN_EVID);
        update("delete from NBA_AlertProfile where PROFILE_ID = ?", PROFILE_ID);
        update("delete from Filter where NAME = ?", "DiscardFlows: SrcAgg: FIELD: SIP");
        // The catalogs are reloaded after their rows are deleted, so they no longer hold the
        // profile or the discard filter.
        NBAAttackProfile.getInstance().reinit();
        FilterCatalog.getInstance().reinit();
        // Either may still be null if setup failed before creating it.
        if (server != null) {
            server.stop();
        }
        if (mail != null) {
            mail.stop();
        }
    }

    @Test
    void sourceToManyDestinationsAboveThresholdIsStoredAndMailed() throws Exception {
        // Exactly one event is expected, the scanner's; QUIET and DISCARDED must add none.
        assertEquals(1, evids.size(), "events: " + evids);
        Object[] fe = row("select STREAM, PROBLEM, RSCNAME, HITS, OFFENDERS, SUMMARY from NBA_FE where EVID = ?", evids.get(0));
        assertEquals(stream, fe[0]);
        assertEquals(problem, fe[1]);
        assertEquals("Host: " + SCANNER, fe[2]);
        // One hit per scanner flow, 60 in all; the driver returns the column as a long.
        assertEquals(60L, fe[3]);
        assertEquals("1: [" + SCANNER + "]", fe[4]);
        assertTrue(((String) fe[5]).contains("Possible Scan - Host Scan Observed"), (String) fe[5]);
        Object[] agg = row("select CNT_FLOWS, SUM_OCTETS, LDIST_DIP from NBA_FE_SDAgg where EVID = ?", evids.get(0));
        assertEquals(60L, agg[0]);
        // 90000 octets is 60 flows times the 1500 octets of each record.
        assertEquals(90000L, agg[1]);
        assertTrue(((String) agg[2]).startsWith("60: [10.21.0.0, 10.21.0.1"), (String) agg[2]);
        assertEquals(PROFILE_ID, row("select PROFILE_ID from NBA_FE_Alert where EVID = ?", evids.get(0))[0]);

        // Waits up to 30 s for one message to arrive at the local mail server.
        assertTrue(mail.waitForIncomingEmail(30000L, 1), "no alert mail");
        MimeMessage msg = mail.getReceivedMessages()[0];
        assertEquals("soc@example.test", msg.getAllRecipients()[0].toString());
        assertEquals("Behaviour analysis alert: scan watch", msg.getSubject());
        assertTrue(GreenMailUtil.getBody(msg).contains("Host Scan on Host: " + SCANNER), GreenMailUtil.getBody(msg));
    }

    @Test
    void sourcesBelowThresholdOrDiscardedGiveNoEvent() throws Exception {
        assertNull(row("select EVID from NBA_FE where RSCNAME = ?", "Host: " + QUIET));
        assertNull(row("select EVID from NBA_FE where RSCNAME = ?", "Host: " + DISCARDED));
    }

    @Test
    void eventListAndDetailsPagesShowTheEvent() throws Exception {
        int evid = evids.get(0);
        // The criteria EVID=n selects only this event; its row shows id, problem, resource,
        // severity and status.
        assertTrue(get("/nbaEventList.do?status=1&dns=false&criteriaList=EVID%3D" + evid)
                .contains(evid + " | Host Scan | Host: " + SCANNER + " | Major | Active"));
        // without the dns parameter the list shows the same
        assertTrue(get("/nbaEventList.do?status=1&criteriaList=EVID%3D" + evid).contains(evid + " | Host Scan | Host: " + SCANNER));
        // The details of the event the list showed in this session.
        String details = get("/nbaEventDetails.do?kind=1&evid=" + evid);
        assertTrue(details.contains("Total Flows: 60"), details);
        assertTrue(details.contains("Unique Offenders: 1: [" + SCANNER + "]"), details);
        assertTrue(details.contains("Possible Scan - Host Scan Observed"), details);
    }

    @Test
    void eventListRunsNoSqlBeyondTheCriteria() throws Exception {
        int evid = evids.get(0);
        // a function call is no comparison of a column with a value: the list matches nothing
        assertFalse(get("/nbaEventList.do?status=1&dns=false&criteriaList=" + URLEncoder.encode("EVID=abs(" + evid + ")", StandardCharsets.UTF_8))
                .contains(evid + " | "));
    }

    @Test
    void resourceNamedWithAQuoteLinksToItsEvents() throws Exception {
        Timestamp now = new Timestamp(System.currentTimeMillis());
        // A hand-made event whose resource name holds a single quote; with severity 2 and status 1
        // the list is expected to show it as Major and Active.
        update("insert into NBA_FE (EVID, STREAM, PROBLEM, PROBLEMCLASS, RSCNAME, SEVERITY, STATUS, KIND, STARTON, ENDON, HITS) values (?, ?, ?, ?, ?, 2, 1, 1, ?, ?, 1)",
                OBRIEN_EVID, stream, problem, ProblemCatalog.getInstance().get(problem).getCls(), "O'Brien", now, now);
        String resources = get("/nbaRscAnalysis.do?status=1");
        // The criteria value is taken from the link as the page wrote it and sent back to the
        // event list, which must find the quoted name.
        Matcher link = Pattern.compile("criteriaList=([^\"]*)\">O'Brien</a>").matcher(resources);
        assertTrue(link.find(), resources);
        String events = get("/nbaEventList.do?status=1&dns=false&criteriaList=" + URLEncoder.encode(link.group(1), StandardCharsets.UTF_8));
        assertTrue(events.contains(OBRIEN_EVID + " | Host Scan | O'Brien | Major | Active"), events);
    }

    @Test
    void aFailedProtocolReloadIsReportedAndKeepsTheProtocols() throws Exception {
        ProtocolCatalog protocols = ProtocolCatalog.getInstance();
        // A first reload that succeeds, so the catalog holds the protocols before the table is
        // moved aside.
        protocols.reinit();
        update("alter table ProtocolMap rename to ProtocolMapAside");
        try {
            // With the table renamed the reload must throw IllegalStateException; the finally
            // block restores the table name whatever happens.
            assertThrows(IllegalStateException.class, protocols::reinit);
        } finally {
            update("alter table ProtocolMapAside rename to ProtocolMap");
        }
        // The earlier load survives the failed reload: protocol 6 still maps to TCP.
        assertEquals("TCP", protocols.getName(6));
    }

    @Test
    void ipfixFlowWithCongestionFlagsIsTranslated() throws Exception {
        // SYN with ECE and CWR, as ECN-capable hosts open connections
        assertEquals(Byte.valueOf((byte) 0xC2), ipfix("10.50.0.1", "10.51.0.1", 0xC2, 24).get("TCPFLAGS"));
    }

    @Test
    void ipv6HostsWithFullMaskAreUnicast() throws Exception {
        // A /128 mask on both IPv6 hosts, with the SYN flag only.
        Record r = ipfix("2001:db8::1", "2001:db8::2", 0x02, 128);
        assertEquals(Byte.valueOf((byte) 1), r.get("SRCCASTV6"));
        assertEquals(Byte.valueOf((byte) 1), r.get("DSTCASTV6"));
    }

    private static String get(String path) throws Exception {
        // Sent with the signed-in client; any status other than 200 fails the test with the body
        // as the message.
        HttpResponse<String> r = browser.send(HttpRequest.newBuilder(URI.create(base + path)).build(), HttpResponse.BodyHandlers.ofString());
        assertEquals(200, r.statusCode(), r.body());
        return r.body();
    }

    /**
     * Returns the first row's columns, or null when the query finds none, which the no-event
     * assertions rely on.
     */
    private static Object[] row(String sql, Object... args) throws Exception {
        try (Connection c = RelationalAPI.getInstance().getConnection(); PreparedStatement ps = c.prepareStatement(sql)) {
            for (int i = 0; i < args.length; i++) {
                ps.setObject(i + 1, args[i]);
            }
            try (ResultSet rs = ps.executeQuery()) {
                if (!rs.next()) {
                    return null;
                }
                Object[] row = new Object[rs.getMetaData().getColumnCount()];
                for (int i = 0; i < row.length; i++) {
                    row[i] = rs.getObject(i + 1);
                }
                return row;
            }
        }
    }

    /**
     * Binds the arguments by position and runs the statement; also used with no arguments for the
     * table renames.
     */
    private static void update(String sql, Object... args) throws Exception {
        try (Connection c = RelationalAPI.getInstance().getConnection(); PreparedStatement ps = c.prepareStatement(sql)) {
            for (int i = 0; i < args.length; i++) {
                ps.setObject(i + 1, args[i]);
            }
            ps.executeUpdate();
        }
    }
}
