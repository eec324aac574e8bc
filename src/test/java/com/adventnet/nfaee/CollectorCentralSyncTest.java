/*
 * Starts two installs as child JVMs running NfaeeInstall, a central server and a collector, each
 * on its own copy of home/ and its own database. Most tests check the exchange between them over
 * HTTP. startInstalls creates both databases, points the collector at the central server's port,
 * and waits until each install's log reports it is initialized. stopInstalls ends the processes
 * and drops the databases. The tests read both databases through sql() and query(), use waitFor
 * for data that arrives later, and call the central server's servlets directly with get().
 */
package com.adventnet.nfaee;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.adventnet.db.api.RelationalAPI;
import com.adventnet.netflow.dbutils.ToolRun;
import com.adventnet.nfaee.util.NFAEEUtil;
import com.adventnet.persistence.Row;

import java.io.File;
import java.io.ObjectOutputStream;
import java.net.Authenticator;
import java.net.HttpURLConnection;
import java.net.PasswordAuthentication;
import java.net.ServerSocket;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;
import java.util.concurrent.Callable;
import java.util.stream.Stream;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * Two installs on this machine, each a JVM of its own with its own server.home copy and scratch
 * database: a central server (WORKING_MODE 1) and a collector (WORKING_MODE 2) whose
 * ReportingServerInfo.xml points at the central server's port over plain HTTP.
 */
class CollectorCentralSyncTest {

    private static final String CS_DB = "nfaee_cs_test";
    private static final String COLL_DB = "nfaee_coll_test";
    /**
     * The alert text is passed to the collector install as an argument and later looked up in the
     * central server's Event table.
     */
    private static final String ALERT = "Probe 1 lost its uplink";
    /**
     * Holds every started process, so stopInstalls can end them all, also after a start that
     * failed while waiting.
     */
    private static final List<Process> PROCESSES = new ArrayList<>();
    /**
     * Set once in startInstalls and used by get() and the direct post.
     */
    private static int csPort;

    @BeforeAll
    static void startInstalls() throws Exception {
        for (String db : new String[] {CS_DB, COLL_DB}) {
            // Run on the postgres database, since PostgreSQL cannot drop the database a session is
            // connected to; leftovers of an earlier run are dropped first.
            sql("postgres", "DROP DATABASE IF EXISTS " + db, "CREATE DATABASE " + db);
        }
        // Ports are picked before the homes are written, because each home's server.xml and the
        // collector's pointer need them.
        csPort = freePort();
        int collPort = freePort();
        Path cs = home("cs", CS_DB, 1, csPort);
        Path coll = home("coll", COLL_DB, 2, collPort);
        // Replaces the copied file so the collector reports to localhost at the central server's
        // port over plain HTTP.
        Files.writeString(coll.resolve("conf/NFAEE/ReportingServerInfo.xml"), "<NFAEE><Reporting_Server_Info SERVER_IP=\"localhost\" HTTPS_PORT=\""
                + csPort + "\" FAIL_OVER_INFO=\"1\" IS_HTTP=\"true\"/></NFAEE>");
        // Overwrites the whole copied properties file with this one setting.
        Files.writeString(coll.resolve("conf/NFAEE/NFAEEParameters.properties"), "PROBE_TIMER_INTERVAL=2000\n");

        // The central install is up and initialized before the collector starts; the IPGroups row
        // is inserted in between, so it exists before the collector's first run.
        start(cs, String.valueOf(csPort));
        // a configuration of the central server that its collectors take
        sql(CS_DB, "INSERT INTO IPGroups (IP_GROUP_ID, IP_GROUP_NAME) VALUES (2500001, 'Branch offices')");
        // The collector gets ALERT as an extra argument after its port.
        start(coll, String.valueOf(collPort), ALERT);
    }

    @AfterAll
    static void stopInstalls() throws Exception {
        for (Process p : PROCESSES) {
            // destroy then waitFor, so each JVM has exited and let go of its database before the
            // databases are dropped.
            p.destroy();
            p.waitFor();
        }
        for (String db : new String[] {CS_DB, COLL_DB}) {
            sql("postgres", "DROP DATABASE IF EXISTS " + db);
        }
    }

    @Test
    void collectorRegistersAndItsDataIsStoredCentrally() throws Exception {
        // One row per collector joined with its server info, concatenated as "id uniqueId name
        // isHttp".
        String central = query(CS_DB, "SELECT p.COLLECTOR_ID || ' ' || p.UNIQUE_ID || ' ' || p.COLLECTOR_NAME || ' ' || s.IS_HTTP"
                + " FROM Collector_Properties p JOIN Collector_Server_Info s ON p.COLLECTOR_ID = s.COLLECTOR_ID");
        // Expects collector id 1, a numeric unique id, the name Collector and IS_HTTP true.
        assertTrue(central.matches("1 \\d+ Collector true"), central);
        // The second field of that string is the unique id, and the collector's own table must
        // hold the same one.
        assertEquals(central.split(" ")[1], query(COLL_DB, "SELECT UNIQUE_ID FROM Collector_Properties WHERE COLLECTOR_ID = 1"));
        // The group inserted on the central server before the collector started is present in the
        // collector's database.
        assertEquals("Branch offices", query(COLL_DB, "SELECT IP_GROUP_NAME FROM IPGroups WHERE IP_GROUP_ID = 2500001"));

        // a router the collector found: its next data file carries it to the central server
        sql(COLL_DB, "INSERT INTO NetFlow_Router (ROUTER_ID, ROUTER_IP, ROUTER_DISPLAYNAME) VALUES (50001, 'edge-1', 'Edge one')");
        // query returns null until the row exists, which waitFor treats as not yet, so this polls
        // until the row reaches the central database.
        assertEquals("Edge one", waitFor(() -> query(CS_DB, "SELECT ROUTER_DISPLAYNAME FROM NetFlow_Router WHERE ROUTER_ID = 50001")));
        // After the transfer the collector has recorded 50001, the id of the row it sent, as its
        // SENT_ID for NetFlow_Router.
        assertEquals("50001", query(COLL_DB, "SELECT SENT_ID FROM CollectorBackUpConfig WHERE TABLE_NAME = 'NetFlow_Router'"));

        // the router renamed on the collector: CriticalDataSender posts the row, the central server updates it by its key
        Row renamed = new Row("NetFlow_Router");
        renamed.set("ROUTER_ID", 50001);
        renamed.set("ROUTER_DISPLAYNAME", "Edge renamed");
        // COLLECTOR_ID and DATA_REG go in the query string; the body is the Row written with Java
        // serialization.
        HttpURLConnection post = (HttpURLConnection) new URL("http://localhost:" + csPort + "/netflow/servlet/CriticalDataServlet?COLLECTOR_ID=1&DATA_REG=ROUTER_DISP").openConnection();
        post.setRequestProperty("Content-Type", "binary/x-java-serialized");
        post.setDoOutput(true);
        try (ObjectOutputStream out = new ObjectOutputStream(post.getOutputStream())) {
            out.writeObject(renamed);
        }
        // getResponseCode completes the post, and the row is read straight after without waitFor.
        assertEquals(200, post.getResponseCode());
        assertEquals("Edge renamed", query(CS_DB, "SELECT ROUTER_DISPLAYNAME FROM NetFlow_Router WHERE ROUTER_ID = 50001"));

        // The collector's alert reaches the central Event table with alarm code NPS_nps1 and event
        // type NFA_ALERTS.
        assertEquals("NPS_nps1 NFA_ALERTS", waitFor(() -> query(CS_DB, "SELECT ALARMCODE || ' ' || EVENTTYPE FROM Event WHERE TEXT = '" + ALERT + "'")));
    }

    @Test
    void buildMismatchAndRestartAreAnsweredAsTheCollectorChecks() throws Exception {
        // The SQL builds "1&UNIQUE_ID=<unique id>", so the string fills both the COLLECTOR_ID
        // value and a UNIQUE_ID parameter of the URL.
        String ids = query(CS_DB, "SELECT COLLECTOR_ID || '&UNIQUE_ID=' || UNIQUE_ID FROM Collector_Properties");
        String build = "/netflow/servlet/BuildNoServlet?COLLECTOR_ID=" + ids + "&COLL_BUILD_NUMBER=";
        // The same build number as the central server, 10000 as the registration check below
        // reports, gives IS_COMPATIBLE 0 and a CSTZone header.
        HttpURLConnection same = get(build + "10000");
        assertEquals("0", same.getHeaderField("IS_COMPATIBLE"));
        assertNotNull(same.getHeaderField("CSTZone"));
        assertEquals("1", get(build + "9000").getHeaderField("IS_COMPATIBLE"), "older collector needs the patch");
        assertEquals("2", get(build + "11000").getHeaderField("IS_COMPATIBLE"), "newer collector");
        // A unique id that does not match the registered one gives 3, even at the same build.
        assertEquals("3", get("/netflow/servlet/BuildNoServlet?COLLECTOR_ID=1&UNIQUE_ID=7&COLL_BUILD_NUMBER=10000").getHeaderField("IS_COMPATIBLE"));

        // A registration from build 9000 is refused: IS_COMPATIBLE is false, the central build
        // number comes back, and no new Collector_Properties row appears.
        HttpURLConnection register = get("/netflow/servlet/ConfServlet?COLL_BUILD_NUMBER=9000&WEB_PORT=8080&IS_HTTP=true&COLLECTOR_IP=localhost&COLLECTOR_NAME=old");
        assertEquals("false", register.getHeaderField("IS_COMPATIBLE"));
        assertEquals("10000", register.getHeaderField("CS_Build_Number"));
        assertEquals("1", query(CS_DB, "SELECT count(*) FROM Collector_Properties"));

        // a collector started again as the same collector keeps its id
        HttpURLConnection again = get("/netflow/servlet/ConfServlet?COLL_BUILD_NUMBER=10000&WEB_PORT=8080&IS_HTTP=true&COLLECTOR_IP=localhost"
                + "&COLLECTOR_NAME=Collector&HAS_PROXY=false&GET_OLDCONF=true&OLD_COLLID=" + ids);
        // OLD_COLLID carries ids, so the URL holds OLD_COLLID=1 plus the unique id; the central
        // server hands back id 1 and reports an old configuration, still with one collector row.
        assertEquals("1", again.getHeaderField("ID"));
        assertEquals("true", again.getHeaderField("HAS_OLDCONFIGURATION"));
        assertEquals("1", query(CS_DB, "SELECT count(*) FROM Collector_Properties"));
    }

    @Test
    void aGroupRoleWhoseDeviceGroupIsGoneIsDeletedWithTheGroupConfiguration() throws Exception {
        RelationalAPI.getInstance().getConnection().close(); // the program's tables
        // Applied before the test to clear leftovers and again in finally; each statement is
        // limited to this test's names.
        String[] clean = {"delete from GroupInfo where GROUP_ID = 92481", "delete from AaaRole where NAME in ('sync-kept', 'sync-gone')",
            "delete from AaaPermission where PERMISSION_NAME in ('ViewRoutersOfsync-keptOnly', 'ViewRoutersOfsync-goneOnly')"};
        sql(ToolRun.PROGRAM_DB, clean);
        try {
            // Two roles of type GroupRole, one named like group 92481 and one matching no group,
            // each with its ViewRoutersOf...Only permission.
            sql(ToolRun.PROGRAM_DB, "insert into GroupInfo (GROUP_ID, GROUP_NAME) values (92481, 'sync-kept')",
                    "insert into AaaRole (NAME, DESCRIPTION) values ('sync-kept', 'GroupRole'), ('sync-gone', 'GroupRole')",
                    "insert into AaaPermission (PERMISSION_NAME) values ('ViewRoutersOfsync-keptOnly'), ('ViewRoutersOfsync-goneOnly')");
            NFAEEUtil.getInstance().handleGroupConfig();
            // string_agg joins the remaining role names and, through the subquery, the remaining
            // permission names; if both roles were kept, both names would appear comma-joined, and
            // with none left the whole value would be null.
            assertEquals("sync-kept ViewRoutersOfsync-keptOnly", query(ToolRun.PROGRAM_DB, "select string_agg(NAME, ',') || ' ' || (select string_agg(PERMISSION_NAME, ',')"
                    + " from AaaPermission where PERMISSION_NAME like 'ViewRoutersOfsync-%') from AaaRole where NAME like 'sync-%'"));
        } finally {
            sql(ToolRun.PROGRAM_DB, clean);
        }
    }

    @Test
    void aProxyUserWithoutAPasswordIsAnsweredWithAnEmptyPassword() throws Exception {
        // No ProxyPassword is set, which is the case under test.
        Properties proxy = new Properties();
        proxy.setProperty("ProxyServer", "127.0.0.1");
        proxy.setProperty("ProxyPort", "3128");
        proxy.setProperty("ProxyUser", "netops");
        try {
            NFAEEUtil.getInstance().setProxyForColl(proxy);
            PasswordAuthentication auth = Authenticator.requestPasswordAuthentication("127.0.0.1", null, 3128, "http", "proxy", "basic",
                    new URL("http://localhost:" + csPort + "/"), Authenticator.RequestorType.PROXY);
            assertEquals("netops", auth.getUserName());
            // The password comes back as an empty char array rather than as a missing answer.
            assertEquals(0, auth.getPassword().length);
        } finally {
            // Resets the proxy setup, removes the default Authenticator and clears the proxy
            // system properties, so later HTTP calls in this JVM go direct.
            NFAEEUtil.getInstance().setProxyForColl(new Properties());
            Authenticator.setDefault(null);
            Stream.of("proxySet", "proxyHost", "proxyPort").forEach(System::clearProperty);
        }
    }

    /**
     * Fails the test unless the status is 200, and reads the body to its end before the caller
     * looks at headers.
     */
    private static HttpURLConnection get(String path) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL("http://localhost:" + csPort + path).openConnection();
        assertEquals(200, c.getResponseCode());
        c.getInputStream().readAllBytes();
        return c;
    }

    /** A copy of home/ (conf, webapps) for one install: its database, working mode and web port. */
    private static Path home(String name, String db, int workingMode, int port) throws Exception {
        // The path is resolved against the working directory, under target/nfaee, and an existing
        // copy is removed first.
        Path dir = Paths.get("target", "nfaee", name).toAbsolutePath();
        if (Files.exists(dir)) {
            try (Stream<Path> files = Files.walk(dir)) {
                // Reverse path order puts files and subdirectories before the directories holding
                // them, so each directory is empty when it is deleted.
                files.sorted((a, b) -> b.compareTo(a)).forEach(f -> f.toFile().delete());
            }
        }
        for (String sub : new String[] {"conf", "webapps"}) {
            try (Stream<Path> files = Files.walk(Paths.get("home", sub))) {
                // Files.walk lists a directory before its contents, so parent directories exist
                // before files are copied into them.
                for (Path f : (Iterable<Path>) files::iterator) {
                    // home/conf/x maps to <dir>/conf/x.
                    Path to = dir.resolve(Paths.get("home").relativize(f).toString());
                    if (Files.isDirectory(f)) {
                        Files.createDirectories(to);
                    } else {
                        Files.copy(f, to);
                    }
                }
            }
        }
        Path params = dir.resolve("conf/database_params.conf");
        // Swaps the program database name for this install's, e.g. the 5432/ program database
        // becomes 5432/nfaee_cs_test for the central server.
        Files.writeString(params, Files.readString(params).replace("5432/" + ToolRun.PROGRAM_DB, "5432/" + db));
        // Each install also gets its own free listener port, so the two don't try to bind the same
        // one.
        Files.writeString(dir.resolve("conf/netflow/nfa.properties"), "WORKING_MODE=" + workingMode + "\nNETFLOW_LISTENER_PORT=" + freePort() + "\n");
        // Replaces the copied server.xml with one holding a single HTTP connector on the given
        // port.
        Files.writeString(dir.resolve("conf/server.xml"), "<Server><Service name=\"jboss.web\"><Connector port=\"" + port + "\" protocol=\"HTTP/1.1\"/></Service></Server>");
        return dir;
    }

    private static void start(Path home, String... args) throws Exception {
        // A new JVM from the running one's java.home and class path, with server.home set to the
        // copy; the extra args follow the main class name.
        List<String> cmd = new ArrayList<>(List.of(System.getProperty("java.home") + File.separator + "bin" + File.separator + "java",
                "-Djava.awt.headless=true", "-Dserver.home=" + home, "-cp", System.getProperty("java.class.path"), NfaeeInstall.class.getName()));
        cmd.addAll(List.of(args));
        File log = home.resolve("install.log").toFile();
        // The install runs in its home directory, with stdout and stderr merged into install.log.
        Process p = new ProcessBuilder(cmd).directory(home.toFile()).redirectErrorStream(true).redirectOutput(log).start();
        PROCESSES.add(p);
        // Polls the log until it contains "NFAEE initialized"; returning "" ends the wait, null
        // keeps it going, and a dead process fails at once with the log path.
        waitFor(() -> {
            assertTrue(p.isAlive(), "the install ended, see " + log);
            return Files.readString(log.toPath()).contains("NFAEE initialized") ? "" : null;
        });
    }

    private static <T> T waitFor(Callable<T> value) throws Exception {
        // 240 tries 500 ms apart give about two minutes before the AssertionError, plus the time
        // each call takes.
        for (int i = 0; i < 240; i++) {
            T v = value.call();
            if (v != null) {
                return v;
            }
            Thread.sleep(500);
        }
        throw new AssertionError("not in time");
    }

    private static int freePort() throws Exception {
        // Port 0 lets the system pick a free port; the socket is closed right away and only the
        // number is kept.
        try (ServerSocket s = new ServerSocket(0)) {
            return s.getLocalPort();
        }
    }

    private static void sql(String db, String... statements) throws Exception {
        // Opens a new connection per call and runs the statements in order on one Statement; the
        // first failure throws and skips the rest.
        try (Connection c = DriverManager.getConnection("jdbc:postgresql://127.0.0.1:5432/" + db, "postgres", "");
                Statement st = c.createStatement()) {
            for (String s : statements) {
                st.execute(s);
            }
        }
    }

    /** The first column of the first row, null when there is none. */
    private static String query(String db, String select) throws Exception {
        try (Connection c = DriverManager.getConnection("jdbc:postgresql://127.0.0.1:5432/" + db, "postgres", "");
                Statement st = c.createStatement(); ResultSet rs = st.executeQuery(select)) {
            return rs.next() ? rs.getString(1) : null;
        }
    }
}
