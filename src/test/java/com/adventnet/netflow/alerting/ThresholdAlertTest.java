/*
 * Drives the threshold alert path end to end against the database behind RelationalAPI, the
 * collector, a GreenMail SMTP server and an SNMP4J trap listener. start inserts one exporter with
 * four interfaces, then starts the collector, loads its interface cache and loads the alert
 * configuration, in that order. Each test first points BackgroundJobServer at an SMTP port, then
 * saves a profile through addProfile. It pushes one NetFlow v5 packet built by sendFlows and
 * record, polls EventRecord through waitFor and events, and inspects the received trap or the mail
 * sent by SendAlertMail. removeRows runs before and after the class, so fixed keys left by an
 * aborted run do not collide.
 */
package com.adventnet.netflow.alerting;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.adventnet.db.api.RelationalAPI;
import com.adventnet.netflow.alert.AlertConfiguration;
import com.adventnet.netflow.flow.collector.CollectorRun;
import com.adventnet.netflow.flow.util.AlertGroupManager;
import com.adventnet.netflow.flow.util.NetFlowCacheMgr;
import com.adventnet.netflow.flow.util.NetFlowUtil;
import com.icegreen.greenmail.util.GreenMail;

import java.io.File;
import java.nio.ByteBuffer;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.List;
import java.util.TimeZone;
import java.util.Vector;
import java.util.concurrent.CopyOnWriteArrayList;

import jakarta.mail.BodyPart;
import jakarta.mail.Multipart;
import jakarta.mail.internet.MimeMessage;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.snmp4j.CommandResponder;
import org.snmp4j.CommandResponderEvent;
import org.snmp4j.PDU;
import org.snmp4j.PDUv1;
import org.snmp4j.Snmp;
import org.snmp4j.smi.Address;
import org.snmp4j.smi.OID;
import org.snmp4j.smi.UdpAddress;
import org.snmp4j.transport.DefaultUdpTransportMapping;

/**
 * Threshold alerts on the flows the collector takes in: a profile saved as the alert profiles page saves it
 * (AlertConfiguration) puts its checkers in AlertGroupManager; a flow of a later minute makes the checker of its
 * interface weigh the traffic of the interface Alert_Calc_Min minutes before; over the threshold the alert is
 * recorded (EventRecord), its mail queued for SendAlertMail (the minute timer of NetFlowService) and its trap
 * sent to the trap receiver of the profile. The exporter is 127.0.0.137 with interfaces 1 to 4; the flows
 * go from interface 1, 2 or 4 to interface 3.
 */
class ThresholdAlertTest {

    /**
     * The collector matches flows to the router row by this source address; removeExporter drops
     * it from the collector again.
     */
    private static final String EXPORTER = "127.0.0.137";
    /**
     * Also used as SNMP_ID and as the base of every interface ID through ifId.
     */
    private static final int ROUTER_ID = 9937;
    /**
     * The sysUptime written into each v5 header; record places flow end times relative to it, so a
     * flow ending 30000 ms after the export has last switched 3630000.
     */
    private static final long UPTIME = 3600000L;
    private static GreenMail mail;
    private static Snmp trapReceiver;
    private static int trapPort;
    /**
     * Filled on the SNMP listener thread and read on the test thread, hence a copy-on-write list.
     */
    private static final List<PDU> traps = new CopyOnWriteArrayList<>();

    @BeforeAll
    static void start() throws Exception {
        BackgroundJobServer.start();
        mail = BackgroundJobServer.mailServer();
        // Port 0 lets the system pick a free UDP port; the port actually used is read back into
        // trapPort once the transport listens.
        DefaultUdpTransportMapping transport = new DefaultUdpTransportMapping(new UdpAddress("127.0.0.1/0"));
        trapReceiver = new Snmp(transport);
        // Keeps every PDU that arrives, with no filtering, so tests can count traps.
        trapReceiver.addCommandResponder(new CommandResponder() {
            public <A extends Address> void processPdu(CommandResponderEvent<A> e) {
                traps.add(e.getPDU());
            }
        });
        transport.listen();
        trapPort = transport.getListenAddress().getPort();
        try (Connection c = RelationalAPI.getInstance().getConnection()) {
            // Clears profiles and the exporter left by an earlier run before rows with fixed keys
            // are inserted.
            removeRows(c);
            // The display name "alert router" is what the trap and mail assertions look for.
            update(c, "insert into NetFlow_Router (ROUTER_ID, ROUTER_IP, ROUTER_DISPLAYNAME, ROUTER_DISABLED, SNMP_SUPPORTED, FLOW_TYPE)"
                    + " values (?, ?, ?, 0, 0, 0)", ROUTER_ID, EXPORTER, "alert router");
            update(c, "insert into Snmp_Connection (SNMP_ID, SNMP_TYPE, COMMUNITY, WRITECOMMUNITY, SNMP_PORT) values (?, 'V1', 'public', '', 161)",
                    ROUTER_ID);
            update(c, "insert into Router_Snmp_Map (ROUTER_ID, SNMP_ID) values (?, ?)", ROUTER_ID, ROUTER_ID);
            // Interfaces get IDs 993701 to 993704 and link names link1 to link4; the link name is
            // checked in traps and mails.
            for (int idx = 1; idx <= 4; idx++) {
                update(c, "insert into NetFlow_Interface (INTERFACE_ID, ROUTER_ID, INTERFACE_INDEX, SNMP_DESCRIPTION, SPEED, LINK_NAME, STATE, OUT_SPEED)"
                        + " values (?, ?, ?, ?, 10000000, ?, 0, 10000000)", ifId(idx), ROUTER_ID, idx, "if" + idx, "link" + idx);
            }
        }
        // the collector with this exporter in its caches, and the alert settings loaded as at the server start
        CollectorRun.start();
        NetFlowCacheMgr.getSingletonInstance().loadIntrfcRouterIDHash();
        AlertGroupManager.reloadAlertConfig();
    }

    @AfterAll
    static void stop() throws Exception {
        // Null checks cover a start that failed before these fields were set.
        if (mail != null) {
            mail.stop();
        }
        if (trapReceiver != null) {
            trapReceiver.close();
        }
        // Deletes the profiles by name and the exporter, then reloads the alert settings so
        // AlertGroupManager drops the checkers of the deleted profiles.
        try (Connection c = RelationalAPI.getInstance().getConnection()) {
            removeRows(c);
        }
        AlertGroupManager.reloadAlertConfig();
    }

    @Test
    void trafficOverTheThresholdIsRecordedMailedAndTrappedUnderItNothing() throws Exception {
        // The SMTP port is shared, static setting, so every test sets it first; the refused-mail
        // test points it elsewhere.
        BackgroundJobServer.useMailServer(mail.getSmtp().getPort());
        // more than 1000 packets in and out a minute, mailed and trapped
        Vector thresholds = new Vector();
        // Two thresholds over 1000 packets: the first has only the email action with a recipient,
        // the second only the trap action aimed at trapPort. Both must fire for one interface.
        thresholds.add(new ThresholdChecker(1000f, 1, 10, AlertConstants.CRITICAL_ALERT, AlertConstants.EXCEEDS, AlertConstants.EMAIL_ACTION,
                new EmailNotify("noc@example.test"), new TrapNotify()));
        thresholds.add(new ThresholdChecker(1000f, 1, 10, AlertConstants.CRITICAL_ALERT, AlertConstants.EXCEEDS, AlertConstants.SNMP_TRAP_ACTION,
                new EmailNotify(), new TrapNotify("127.0.0.1", trapPort, "public")));
        // The profile covers interfaces 1 and 2 only.
        int profile = addProfile("packets17", thresholds, new ArrayList(), ifId(1), ifId(2));

        // Interface 1 gets 5000 packets, over the threshold; interface 2 gets 10, under it.
        // minutes[0] is the weighed minute.
        long[] minutes = sendFlows(new int[] {1, 5000}, new int[] {2, 10});

        // Two rows, one per threshold, even though only one of them sends a trap.
        assertTrue(waitFor(() -> events(profile, ifId(1)) == 2), "the alert on interface 1 is not recorded for both thresholds");
        assertTrue(waitFor(() -> !traps.isEmpty()), "no trap");
        // Exactly one trap is expected, from the second threshold on interface 1, and it is read
        // as an SNMPv1 trap.
        PDUv1 trap = (PDUv1) traps.get(0);
        assertEquals(new OID("1.3.6.1.4.1.2162.100.2"), trap.getEnterprise());
        // Generic trap 6 is the SNMPv1 enterprise-specific type, so the specific trap number
        // carries the meaning.
        assertEquals(6, trap.getGenericTrap());
        assertEquals(1, trap.getSpecificTrap());
        // The whole trap is printed as the failure message when the count of variable bindings
        // differs.
        assertEquals(11, trap.size(), trap.toString());
        assertEquals("alert router", trap.getVariable(new OID("1.3.6.1.4.1.2162.100.2.1.1.1.0")).toString());
        assertEquals("link1", trap.getVariable(new OID("1.3.6.1.4.1.2162.100.2.1.1.2.0")).toString());
        // Matches the IN_OUT_TRAFFIC direction that addProfile gives every profile.
        assertEquals("IN and OUT", trap.getVariable(new OID("1.3.6.1.4.1.2162.100.2.1.1.5.0")).toString());
        assertEquals("3", trap.getVariable(new OID("1.3.6.1.4.1.2162.100.2.1.1.9.0")).toString());
        // The trap carries the weighed minute, not the later minute whose flow set off the check,
        // in java.sql.Timestamp text form.
        assertEquals(new java.sql.Timestamp(minutes[0]).toString(), trap.getVariable(new OID("1.3.6.1.4.1.2162.100.2.1.1.11.0")).toString());

        // The alert only queued its mail; running SendAlertMail here replaces the minute timer.
        new SendAlertMail().run();
        assertTrue(mail.waitForIncomingEmail(20000, 1), "no alert mail");
        MimeMessage msg = mail.getReceivedMessages()[0];
        assertEquals("noc@example.test", msg.getAllRecipients()[0].toString());
        // Part 0 is the text body; part 1 is the PDF report named after the profile.
        Multipart parts = (Multipart) msg.getContent();
        String body = (String) parts.getBodyPart(0).getContent();
        assertTrue(body.contains("packets17") && body.contains("alert router") && body.contains("link1"), body);
        BodyPart report = parts.getBodyPart(1);
        assertEquals("packets17.pdf", report.getFileName());
        // Every PDF file starts with the four bytes "%PDF".
        assertEquals("%PDF", new String(report.getInputStream().readNBytes(4), "US-ASCII"));

        // Interface 2's 10 packets stay under 1000, so it has no row, and the trap count is still
        // one.
        assertEquals(0, events(profile, ifId(2)), "an alert under the threshold");
        assertEquals(1, traps.size());
    }

    @Test
    void anAlertStaysRecordedWhenTheMailServerRefusesItsMail() throws Exception {
        // A free port has no listener, so the SMTP connection for the alert mail fails.
        BackgroundJobServer.useMailServer(BackgroundJobServer.freePort());
        Vector thresholds = new Vector();
        thresholds.add(new ThresholdChecker(1000f, 1, 10, AlertConstants.TROUBLE_ALERT, AlertConstants.EXCEEDS, AlertConstants.EMAIL_ACTION,
                new EmailNotify("noc@example.test"), new TrapNotify()));
        // A single email threshold on interface 4 only, so the event count below is exactly one.
        int profile = addProfile("refused17", thresholds, new ArrayList(), ifId(4));

        sendFlows(new int[] {4, 5000});
        // Waits for the queued mail as well as the row, so SendAlertMail has something to send.
        assertTrue(waitFor(() -> events(profile, ifId(4)) == 1 && !AlertGroupManager.alertMailMap.isEmpty()), "the alert is not recorded and queued");
        new SendAlertMail().run();

        // The failed send leaves the event row in place and still empties the mail queue; the
        // report file it wrote is removed by removeRows.
        assertEquals(1, events(profile, ifId(4)));
        assertTrue(AlertGroupManager.alertMailMap.isEmpty());
    }

    @Test
    void aLinkDownMailNamesTheRouterAndTheInterfaceInItsSubject() throws Exception {
        BackgroundJobServer.useMailServer(mail.getSmtp().getPort());
        // Purging before and after keeps index 0 and the single-message wait on this test's mail.
        mail.purgeEmailFromAllMailboxes();
        try {
            // Interface 3 carries link3, so the subject joins the router display name and that
            // link name.
            assertTrue(MailServerSettings.getInstance().sendDownAlert(ifId(3), "noc@example.test", "down", "linkdown"));
            assertTrue(mail.waitForIncomingEmail(10000, 1), "no link down mail");
            assertEquals("Link down alert(alert router-link3)", mail.getReceivedMessages()[0].getSubject());
        } finally {
            mail.purgeEmailFromAllMailboxes();
        }
    }

    @Test
    void anAlertMailListsTheNetworkOfItsProfile() throws Exception {
        BackgroundJobServer.useMailServer(mail.getSmtp().getPort());
        mail.purgeEmailFromAllMailboxes();
        ThresholdChecker th = new ThresholdChecker(1000f, 1, 10, AlertConstants.CRITICAL_ALERT, AlertConstants.EXCEEDS, AlertConstants.EMAIL_ACTION,
                new EmailNotify("noc@example.test"), new TrapNotify());
        Vector thresholds = new Vector(List.of(th));
        ArrayList ips = new ArrayList(List.of(new IPCriteria(AlertConstants.IP_NETWORK, "10.17.0.0", "", "255.255.255.0")));
        int profile = addProfile("network17", thresholds, ips, ifId(1));
        // The checker is built directly with the same settings as the profile, so sendMail can run
        // without any traffic being weighed.
        AlertChecker ac = new AlertChecker(profile, AlertConstants.IN_OUT_TRAFFIC, thresholds, new ArrayList(), new ArrayList(), null, new ArrayList(), ips,
                AlertConstants.TRAFFIC_PACKET, 0, 0, TimeZone.getDefault().getID(), false);
        try {
            // 5000 is the value reported against the 1000 threshold; the report flag is
            // INTERFACES, like the profile.
            MailServerSettings.getInstance().sendMail(ac, th, ifId(1), 5000f, new java.sql.Timestamp(System.currentTimeMillis()), "noc@example.test",
                    AlertConstants.INTERFACES, null);
            assertTrue(mail.waitForIncomingEmail(10000, 1), "no alert mail");
            String body = (String) ((Multipart) mail.getReceivedMessages()[0].getContent()).getBodyPart(0).getContent();
            assertTrue(body.contains("10.17.0.0 ( 255.255.255.0 )"), body);
        } finally {
            mail.purgeEmailFromAllMailboxes();
        }
    }

    /** A profile on the interfaces for the packets of both directions, of the flows its IP criteria take. */
    private static int addProfile(String name, Vector thresholds, ArrayList ips, int... interfaces) {
        // Interface IDs are added as Integer objects into the Vector the profile constructor
        // takes.
        Vector devices = new Vector();
        for (int id : interfaces) {
            devices.add(id);
        }
        AlertProfile ap = new AlertProfile(name, name + " profile", AlertConstants.ALERT_ENABLED, AlertConstants.INTERFACES, AlertConstants.IN_OUT_TRAFFIC,
                AlertConstants.TRAFFIC_PACKET, devices, thresholds, new ArrayList(), new ArrayList(),
                new ArrayList(), 0, ips, 0, 0, TimeZone.getDefault().getID(), false);
        // Saves the profile as the alert profiles page does; the returned ID is what ap reports
        // after the add, and events filters on it.
        assertTrue(new AlertConfiguration().handleAlertProfileUpdate(ap, "add", null));
        return ap.getProfileID();
    }

    /**
     * For each {interface index, packets}: a flow of that many packets to interface 3 in the minute the checkers
     * weigh, then one packet in the minute after the one the checkers were made in, which makes them weigh it.
     * Returns {weighed minute, later minute}.
     */
    private static long[] sendFlows(int[]... flows) throws Exception {
        // Start of the next minute. For example, a current time of 10:05:42 gives 10:06:00; with
        // Alert_Calc_Min at 2, weighed is 10:04:00.
        long later = (System.currentTimeMillis() / 60000L + 1) * 60000L;
        long weighed = later - NetFlowUtil.Alert_Calc_Min * 60000L;
        // now is read after later, and every flow time below is an offset from it, so the header
        // and records agree even if a minute boundary passes here.
        long now = System.currentTimeMillis();
        // A 24-byte v5 header plus two 48-byte records per flow; two flows need 24 + 4 × 48 = 216
        // bytes.
        ByteBuffer b = ByteBuffer.allocate(24 + 2 * flows.length * 48);
        // Header fields in v5 order: version, record count, sysUptime, Unix seconds, the leftover
        // milliseconds turned into nanoseconds, flow sequence, engine type, engine ID and sampling
        // interval.
        b.putShort((short) 5).putShort((short) (2 * flows.length)).putInt((int) UPTIME).putInt((int) (now / 1000))
                .putInt((int) (now % 1000 * 1000000)).putInt(1).put((byte) 0).put((byte) 0).putShort((short) 0);
        for (int[] f : flows) {
            // Each flow ends 30 s into the weighed minute. With now at 10:05:42 and weighed at
            // 10:04:00 the offset is −72000 ms, so last switched is 3528000 against an uptime of
            // 3600000.
            record(b, f[0], f[1], weighed + 30000L - now);
        }
        for (int[] f : flows) {
            // The one-packet flows end 30 s into the later minute, a positive offset.
            record(b, f[0], 1, later + 30000L - now);
        }
        CollectorRun.send(EXPORTER, b);
        return new long[] {weighed, later};
    }

    /** A v5 record from 10.17.0.idx to 10.17.1.1 ending endOffset ms after the export, in from interface idx out to 3. */
    private static void record(ByteBuffer b, int idx, int packets, long endOffset) {
        // Each flow lasts one second: first switched is 1000 ms before last.
        long last = UPTIME + endOffset;
        b.put(new byte[] {10, 17, 0, (byte) idx}).put(new byte[] {10, 17, 1, 1}).put(new byte[] {10, 0, 0, (byte) 254});
        // Input interface idx, output 3, then packets and 100 octets per packet, so 5000 packets
        // give 500000 octets.
        b.putShort((short) idx).putShort((short) 3).putInt(packets).putInt(packets * 100).putInt((int) (last - 1000)).putInt((int) last);
        // The remaining v5 fields in order: ports 1000 and 80, a pad byte, TCP flags, protocol 6,
        // ToS, both AS numbers, both masks of 24 and the final pad.
        b.putShort((short) 1000).putShort((short) 80).put((byte) 0).put((byte) 0x18).put((byte) 6).put((byte) 0)
                .putShort((short) 0).putShort((short) 0).put((byte) 24).put((byte) 24).putShort((short) 0);
    }

    /**
     * Index 1 gives 993701; interface rows and event rows use these IDs.
     */
    private static int ifId(int idx) {
        return ROUTER_ID * 100 + idx;
    }

    /**
     * SQL errors are rethrown unchecked so the method can be called inside the BooleanSupplier
     * lambdas given to waitFor.
     */
    private static int events(int profile, int device) {
        try (Connection c = RelationalAPI.getInstance().getConnection();
                PreparedStatement ps = c.prepareStatement("select count(*) from EventRecord where PROFILE_ID = ? and DEVICE_ID = ?")) {
            ps.setInt(1, profile);
            ps.setInt(2, device);
            try (ResultSet rs = ps.executeQuery()) {
                rs.next();
                return rs.getInt(1);
            }
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * Polls up to 100 times with 100 ms sleeps, about 10 s. The final check is returned, so a
     * condition that turns true during the last sleep still passes.
     */
    private static boolean waitFor(java.util.function.BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 100 && !condition.getAsBoolean(); i++) {
            Thread.sleep(100);
        }
        return condition.getAsBoolean();
    }

    /**
     * Profiles are removed through AlertConfiguration, the same path the page uses. Every profile
     * with a given name is deleted, not only the first.
     */
    private static void removeRows(Connection c) throws Exception {
        for (String name : new String[] {"packets17", "refused17", "network17"}) {
            // the report of an alert whose mail did not go out stays where SendAlertMail wrote it
            new File(System.getProperty("server.home"), "webapps/netflow/html/" + name + ".pdf").delete();
            try (PreparedStatement ps = c.prepareStatement("select PROFILE_ID from AlertProfile where PROFILE_NAME = ?")) {
                ps.setString(1, name);
                try (ResultSet rs = ps.executeQuery()) {
                    while (rs.next()) {
                        new AlertConfiguration().deleteAlertProfile(rs.getInt(1));
                    }
                }
            }
        }
        // Runs last, after the profiles that watch its interfaces are gone.
        CollectorRun.removeExporter(ROUTER_ID, EXPORTER);
    }

    /**
     * Binds the arguments in order with 1-based setObject.
     */
    private static void update(Connection c, String sql, Object... args) throws Exception {
        try (PreparedStatement ps = c.prepareStatement(sql)) {
            for (int i = 0; i < args.length; i++) {
                ps.setObject(i + 1, args[i]);
            }
            ps.executeUpdate();
        }
    }
}
