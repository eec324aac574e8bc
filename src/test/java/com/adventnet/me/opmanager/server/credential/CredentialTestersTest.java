package com.adventnet.me.opmanager.server.credential;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.adventnet.me.opmanager.server.util.BulkCredentialTestUtil;
import com.adventnet.me.opmanager.server.util.OpManagerDBUtil;
import com.adventnet.netflow.alerting.BackgroundJobServer;
import com.adventnet.snmp.device.SnmpDeviceStandIn;
import com.icegreen.greenmail.util.GreenMail;
import com.sun.net.httpserver.HttpServer;

import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.Map;
import java.util.Properties;

import jakarta.mail.BodyPart;
import jakarta.mail.Multipart;

import org.apache.sshd.server.SshServer;
import org.apache.sshd.server.keyprovider.SimpleGeneratorHostKeyProvider;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The scheduled credential test as the host runs it: each tester checks one device and adds its row to the
 * run's TestCredentialReports, which stores them and reads them back. The devices are an SNMP device
 * stand-in (v1/v2c community, v3 user), an embedded SSH server (CLI) and a small HTTP server answering the
 * UCS login; WMI has no client here and reports so.
 */
class CredentialTestersTest {

    /**
     * This id serves as the report profile. In the bulk test it is also the MOID and the
     * CREDENTIALID, so one value drives all the cleanup.
     */
    private static final long PROFILE = 925001L;

    /**
     * Static, so the whole class shares one directory. It holds the device value file and the SSH
     * host key.
     */
    @TempDir
    static Path dir;

    private static SnmpDeviceStandIn device;
    private static SshServer sshd;
    private static HttpServer ucs;

    @BeforeAll
    static void start() throws Exception {
        System.setProperty("server.home", Path.of("home").toAbsolutePath().toString());
        Path values = dir.resolve("device.txt");
        // The file gives a read-only community "public", a v3 user nfsha with SHA auth and AES128
        // privacy, and one OID value. The trailing empty string ends the file with a newline.
        Files.writeString(values, String.join("\n", "community public ro", "user nfsha SHA authpass1 AES128 privpass1",
                ".1.3.6.1.2.1.1.2.0 = OID: .1.3.6.1.4.1.9.1.1", ""));
        device = new SnmpDeviceStandIn(0, values.toFile());
        device.start();

        // the served BouncyCastle is the PDF library's old one, without the curves the SSH server needs
        System.setProperty("org.apache.sshd.security.provider.BC.enabled", "false");
        sshd = SshServer.setUpDefaultServer();
        sshd.setHost("127.0.0.1");
        // Port 0 lets the SSH server bind a free port, which cli() reads back through getPort().
        sshd.setPort(0);
        sshd.setKeyPairProvider(new SimpleGeneratorHostKeyProvider(dir.resolve("hostkey.ser")));
        // Only admin with s3cret logs in. Every other user name or password is refused.
        sshd.setPasswordAuthenticator((user, password, session) -> "admin".equals(user) && "s3cret".equals(password));
        sshd.start();

        ucs = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        // The server always answers HTTP 200. Success or failure is carried in the body: an
        // outCookie for ucsadmin/ucspass, errorCode 551 for anything else.
        ucs.createContext("/nuova", ex -> {
            String body = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            String answer = body.contains("inName=\"ucsadmin\" inPassword=\"ucspass\"") ? "<aaaLogin outCookie=\"c1\" />"
                    : "<aaaLogin errorCode=\"551\" />";
            byte[] b = answer.getBytes(StandardCharsets.UTF_8);
            ex.sendResponseHeaders(200, b.length);
            ex.getResponseBody().write(b);
            ex.close();
        });
        ucs.start();
    }

    @AfterAll
    static void stop() throws Exception {
        device.stop();
        sshd.stop(true);
        ucs.stop(0);
        OpManagerDBUtil.getInstance().update("DELETE FROM TestCredentialReports WHERE PROFILEID=?", PROFILE);
        // This matches the event the WMI test raises for cred-wmi.
        OpManagerDBUtil.getInstance().update("DELETE FROM Event WHERE SOURCE LIKE 'cred-%'");
        for (String table : new String[] {"ManagedObject", "SNMPCredentialMap", "CredentialManager"}) {
            // CredentialManager, the only name starting with C, is keyed by CREDENTIALID.
            // ManagedObject and SNMPCredentialMap are keyed by MOID. All three use PROFILE.
            OpManagerDBUtil.getInstance().update("DELETE FROM " + table + " WHERE " + (table.startsWith("C") ? "CREDENTIALID" : "MOID") + "=?", PROFILE);
        }
        for (String table : new String[] {"TopoObject", "HostResourceCredentials"}) {
            OpManagerDBUtil.getInstance().update("DELETE FROM " + table + " WHERE NAME=?", "cred-bulk");
        }
    }

    /**
     * The display name is the key the tests use to find each row. timeout and retries go in with
     * put as Integer objects, which Properties.getProperty would not return, unlike the string
     * settings.
     */
    private static Properties device(String name, String protocol) {
        Properties p = new Properties();
        p.setProperty("deviceName", "127.0.0.1");
        p.setProperty("displayName", name);
        p.setProperty("protocol", protocol);
        p.put("timeout", 1);
        p.put("retries", 0);
        return p;
    }

    /**
     * profileId is stored as a Long. generateAlarm is "Enabled" or "Disabled".
     */
    private static Properties task(String generateAlarm) {
        Properties t = new Properties();
        t.put("profileId", PROFILE);
        t.setProperty("generateAlarm", generateAlarm);
        return t;
    }

    private static Properties v2(String name, String community) {
        Properties p = device(name, "SNMP");
        p.setProperty("community", community);
        p.put("port", device.getPort());
        return p;
    }

    /**
     * The user and both passwords match the v3 line of the device file, except where a test passes
     * another auth password. The security level is given as the Integer 3.
     */
    private static Properties v3(String name, String authPassword) {
        Properties p = device(name, "SNMPv3");
        p.setProperty("userName", "nfsha");
        p.setProperty("contextName", "");
        p.setProperty("authProtocol", "SHA");
        p.setProperty("authPassword", authPassword);
        p.setProperty("privProtocol", "AES-128");
        p.setProperty("privPassword", "privpass1");
        p.put("securityLevel", 3);
        p.put("port", device.getPort());
        return p;
    }

    /**
     * The protocol "SSH" set by device() is replaced by "ssh". This helper also raises the timeout
     * to 5.
     */
    private static Properties cli(String name, String password) {
        Properties p = device(name, "SSH");
        p.setProperty("protocol", "ssh");
        p.setProperty("userName", "admin");
        p.setProperty("password", password);
        p.put("port", sshd.getPort());
        p.put("timeout", 5);
        return p;
    }

    /**
     * Only the user name varies. With ucsadmin the request body matches what the HTTP handler
     * accepts.
     */
    private static Properties ucs(String name, String user) {
        Properties p = device(name, "UCS");
        p.setProperty("protocol", "http");
        p.setProperty("userName", user);
        p.setProperty("password", "ucspass");
        p.put("port", ucs.getAddress().getPort());
        return p;
    }

    /**
     * A later row with the same display name replaces the earlier one.
     */
    private static Map<String, Properties> byName(List<Properties> rows) {
        Map<String, Properties> m = new java.util.HashMap<>();
        for (Properties r : rows) {
            m.put(r.getProperty("displayName"), r);
        }
        return m;
    }

    @Test
    void eachTesterReportsItsDevicePassedOrFailedAndTheRunIsStoredAndReadBack() throws Exception {
        // One reporter collects the rows of all eight testers for this run.
        TestCredentialReports reporter = new TestCredentialReports(PROFILE);
        Properties task = task("Disabled");
        // run() is called on the test thread, so each row exists as soon as the call returns.
        new SNMPV2Tester(v2("v2-good", "public"), task, reporter).run();
        new SNMPV2Tester(v2("v2-bad", "wrongcommunity"), task, reporter).run();
        new SNMPV3Tester(v3("v3-good", "authpass1"), task, reporter).run();
        new SNMPV3Tester(v3("v3-bad", "wrongpass9"), task, reporter).run();
        new CLITester(cli("cli-good", "s3cret"), task, reporter).run();
        new CLITester(cli("cli-bad", "nope"), task, reporter).run();
        new UCSTester(ucs("ucs-good", "ucsadmin"), task, reporter).run();
        new UCSTester(ucs("ucs-bad", "intruder"), task, reporter).run();

        Map<String, Properties> rows = byName(reporter.getResultProps());
        for (String kind : new String[] {"v2", "v3", "cli", "ucs"}) {
            // The message adds the whole row, so a failure shows its reason.
            assertEquals("Passed", rows.get(kind + "-good").getProperty("result"), kind + ": " + rows.get(kind + "-good"));
            assertEquals("Failed", rows.get(kind + "-bad").getProperty("result"), kind + ": " + rows.get(kind + "-bad"));
        }
        assertTrue(rows.get("v2-bad").getProperty("reason").length() > 0);
        assertTrue(rows.get("v3-bad").getProperty("reason").length() > 0);
        assertEquals("Login failed: the device did not accept the user name or password.", rows.get("cli-bad").getProperty("reason"));

        // dump() writes the collected rows. They are then read back by profile and by the run's
        // time.
        reporter.dump();
        List<Properties> stored = TestCredentialReports.getReportDetails(PROFILE, reporter.getCurrentTime());
        assertEquals(8, stored.size());
        assertEquals("cli-bad", stored.get(0).getProperty("displayName"));
        assertEquals("Failed", byName(stored).get("v3-bad").getProperty("result"));
    }

    @Test
    void aDeviceWhoseTestThrowsIsReportedAsFailed() {
        TestCredentialReports reporter = new TestCredentialReports(PROFILE);
        Properties v2 = v2("v2-port-text", "public");
        // The port is given as a String instead of an Integer. The tester still adds a Failed row,
        // so the run does not end with an exception escaping.
        v2.setProperty("port", String.valueOf(device.getPort()));
        new SNMPV2Tester(v2, task("Disabled"), reporter).run();
        // Given the protocol "https", the row comes back with the protocol VIWebService.
        Properties vm = device("vm-port-text", "https");
        vm.setProperty("port", "443");
        new VmwareTester(vm, task("Disabled"), reporter).run();

        Map<String, Properties> rows = byName(reporter.getResultProps());
        assertEquals("Failed", rows.get("v2-port-text").getProperty("result"), String.valueOf(rows));
        assertEquals("Failed", rows.get("vm-port-text").getProperty("result"), String.valueOf(rows));
        assertEquals("VIWebService", rows.get("vm-port-text").getProperty("protocol"));
    }

    @Test
    void theRunsReportIsMailedWithItsPdf() throws Exception {
        TestCredentialReports reporter = new TestCredentialReports(PROFILE);
        new SNMPV2Tester(v2("v2-mailed", "public"), task("Disabled"), reporter).run();
        reporter.dump();
        // The background job server supplies the mail server the report is sent through.
        BackgroundJobServer.start();
        GreenMail mail = BackgroundJobServer.mailServer();
        try {
            // Arguments: the profile id as text, the recipient, the subject and a body pattern
            // with one {0} slot.
            reporter.sendEmail(String.valueOf(PROFILE), "ops@example.test", "Credential test", "Results: {0}");

            // Waits up to 10 seconds for one message.
            assertTrue(mail.waitForIncomingEmail(10000, 1), "no report mail");
            // Part 1 of the multipart message is the attachment.
            BodyPart pdf = ((Multipart) mail.getReceivedMessages()[0].getContent()).getBodyPart(1);
            // The PDF written under server.home/temp under the attachment's name is deleted.
            Files.delete(Path.of(System.getProperty("server.home"), "temp", pdf.getFileName()));
            assertTrue(pdf.getFileName().startsWith("TestCredential_" + PROFILE), pdf.getFileName());
            // The first five bytes of any PDF file are "%PDF-".
            assertEquals("%PDF-", new String(pdf.getInputStream().readNBytes(5), StandardCharsets.US_ASCII));
        } finally {
            mail.stop();
        }
    }

    @Test
    void aFailedWmiTestRaisesTheFailureEventWhenAlarmsAreOn() throws Exception {
        TestCredentialReports reporter = new TestCredentialReports(PROFILE);
        Properties wmi = device("wmi-host", "WMI");
        // The device name becomes the event SOURCE, and the "cred-" prefix lets stop() delete it.
        wmi.setProperty("deviceName", "cred-wmi");
        wmi.setProperty("userName", "administrator");
        wmi.setProperty("password", "pw");
        // With alarms enabled, the failed test also writes an event.
        new WMITester(wmi, task("Enabled"), reporter).run();

        Properties row = reporter.getResultProps().get(0);
        assertEquals("Failed", row.getProperty("result"));
        assertTrue(row.getProperty("reason").contains("not available"), row.toString());
        List<Map<String, Object>> events = OpManagerDBUtil.getInstance().queryRows(
                "SELECT ENTITY, SEVERITY, ALARMCODE FROM Event WHERE SOURCE=?", "cred-wmi");
        assertEquals(1, events.size());
        assertEquals("WMI_CREDENTIAL_cred-wmi", events.get(0).get("ENTITY"));
        // The event carries the entity WMI_CREDENTIAL_ followed by the device name, and severity
        // 3.
        assertEquals(3, events.get(0).get("SEVERITY"));
    }

    @Test
    void theBulkCheckTestsTheStoredSnmpAndCliLoginsOfADevice() throws Exception {
        OpManagerDBUtil db = OpManagerDBUtil.getInstance();
        // The device rows are linked as the bulk check expects: a managed object named cred-bulk,
        // its IP, an SNMP credential mapped to it, and CLI login data with a wrong password for
        // the SSH server.
        db.update("INSERT INTO ManagedObject (MOID, NAME, DISPLAYNAME, TYPE, STATUS) VALUES (?, 'cred-bulk', 'cred-bulk', 'Router', 5)", PROFILE);
        db.update("INSERT INTO TopoObject (NAME, IPADDRESS) VALUES ('cred-bulk', '127.0.0.1')");
        db.update("INSERT INTO CredentialManager (CREDENTIALID, CREDENTIALNAME, COMMUNITY, PORT, TIMEOUT) VALUES (?, 'cred-public', 'public', ?, 1)",
                PROFILE, device.getPort());
        db.update("INSERT INTO SNMPCredentialMap (MOID, CREDENTIALID) VALUES (?, ?)", PROFILE, PROFILE);
        db.update("INSERT INTO HostResourceCredentials VALUES ('cred-bulk', 'admin', 'wrong', '$', 'login:', 'Password:', ?, 'ssh', NULL, 5)",
                sshd.getPort());

        // The device is looked up by name. The result has one Properties per protocol, with the
        // result held as the text "true" or "false".
        Map result = BulkCredentialTestUtil.getInstance().checkForAuthentication("cred-bulk");

        assertEquals("true", ((Properties) result.get("SNMP")).getProperty("result"), String.valueOf(result));
        Properties cli = (Properties) result.get("CLI");
        assertEquals("false", cli.getProperty("result"), String.valueOf(result));
        // A failed CLI login gives an errMsg starting with "Login failed".
        assertTrue(cli.getProperty("errMsg").startsWith("Login failed"), cli.toString());
    }
}
