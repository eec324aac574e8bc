/*
 * Runs one hourly WAAS collection against a local HTTPS server and checks what ends up in
 * WAAS_TrafficStats. Each test starts with a fresh key pair whose certificate is exported into the
 * conf tree of the home ToolRun.home builds. A WaasCentralManagerStandIn serves two statistics
 * entries, and server.home points at that home. The test then registers the server in
 * WAAS_CMDetails with a right or a wrong password, runs WAASDumper in its own thread and reads the
 * stored rows back through stored(). restore removes the CM row and puts the system properties
 * back for later tests.
 */
package com.adventnet.netflow.waas;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.adventnet.netflow.dbutils.ToolRun;
import com.adventnet.netflow.flow.util.NetFlowUtil;

import java.nio.file.Files;
import java.nio.file.Path;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.Statement;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The hourly WAAS collection (WAASDumper, as WAASService schedules it) from the Central Managers in
 * WAAS_CMDetails, over https with the CM certificate in server.home/conf/netflow/waas/<CM IP digits>/waas.cer.
 */
class WAASStatisticsTest {

    private WaasCentralManagerStandIn cm;
    private String homeBefore;
    private String trustStoreBefore;

    @BeforeEach
    void centralManager(@TempDir Path dir) throws Exception {
        Path home = ToolRun.home(dir.resolve("home"), ToolRun.PROGRAM_DB);
        Path keyStore = dir.resolve("cm.p12");
        Path cert = Files.createDirectories(home.resolve("conf/netflow/waas/127001")).resolve("waas.cer");
        ToolRun.keytool("-genkeypair", "-alias", "cm", "-keyalg", "RSA", "-dname", "CN=127.0.0.1", "-ext", "SAN=ip:127.0.0.1", "-validity", "2",
                "-storetype", "PKCS12", "-keystore", keyStore.toString(), "-storepass", "standin");
        // -rfc writes the certificate as PEM text into the waas.cer path under the home, the file
        // the collection reads to trust this server.
        ToolRun.keytool("-exportcert", "-rfc", "-alias", "cm", "-file", cert.toString(), "-keystore", keyStore.toString(), "-storepass", "standin");
        cm = new WaasCentralManagerStandIn(keyStore, "admin", "cmpass", "wae-test-1 HTTP 1000 900 5000 4800", "wae-test-1 CIFS 200 150 700 600");
        // Both properties are saved before anything changes so restore can put them back;
        // javax.net.ssl.trustStore is not set here, only saved, so whatever the run leaves in it
        // is undone.
        homeBefore = System.getProperty("server.home");
        trustStoreBefore = System.getProperty("javax.net.ssl.trustStore");
        System.setProperty("server.home", home.toString());
        // NetFlowUtil.Localevalue is filled only when nothing has set it yet, so a value from an
        // earlier test in the same JVM stays.
        if (NetFlowUtil.Localevalue == null) {
            NetFlowUtil.Localevalue = "en";
        }
        // Clears rows left by an earlier run, both the CM entry for this address and any
        // statistics of the wae-test- devices, so the assertions see only this test's rows.
        ToolRun.sql(ToolRun.PROGRAM_DB, "delete from WAAS_CMDetails where CM_IP = '127.0.0.1'", "delete from WAAS_TrafficStats where DEVICE_NAME like 'wae-test-%'");
    }

    @AfterEach
    void restore() throws Exception {
        ToolRun.sql(ToolRun.PROGRAM_DB, "delete from WAAS_CMDetails where CM_IP = '127.0.0.1'");
        cm.close();
        // When server.home was unset before, it becomes "home" rather than being cleared.
        System.setProperty("server.home", homeBefore == null ? "home" : homeBefore);
        if (trustStoreBefore == null) {
            System.clearProperty("javax.net.ssl.trustStore");
        } else {
            System.setProperty("javax.net.ssl.trustStore", trustStoreBefore);
        }
    }

    /**
     * Renders each stored row as "device application compressedIn compressedOut uncompressedIn
     * uncompressedOut passthroughPeerIn fresh;", ordered by application, where fresh says whether
     * COLLECTION_TIME lies within the last five minutes; no rows give "". For the CIFS entry the
     * four counts are 200 150 700 600 and PASSTHROUGH_PEER_IN reads 0.
     */
    private static String stored() throws Exception {
        StringBuilder rows = new StringBuilder();
        try (Connection c = DriverManager.getConnection("jdbc:postgresql://127.0.0.1:5432/" + ToolRun.PROGRAM_DB, "postgres", "");
                Statement st = c.createStatement();
                ResultSet rs = st.executeQuery("select DEVICE_NAME, APPLICATION_NAME, COMPRESSED_IN, COMPRESSED_OUT, UNCOMPRESSED_IN, UNCOMPRESSED_OUT,"
                        + " PASSTHROUGH_PEER_IN, COLLECTION_TIME > now() - interval '5 minutes' from WAAS_TrafficStats where DEVICE_NAME like 'wae-test-%'"
                        + " order by APPLICATION_NAME")) {
            while (rs.next()) {
                rows.append(rs.getString(1)).append(' ').append(rs.getString(2));
                for (int i = 3; i <= 7; i++) {
                    rows.append(' ').append(rs.getLong(i));
                }
                rows.append(' ').append(rs.getBoolean(8)).append(';');
            }
        }
        return rows.toString();
    }

    @Test
    void statisticsOfTheManagersDevicesAreStored() throws Exception {
        // The port column takes the server's bound port as text; the row gives address, port,
        // protocol https and the login the server accepts.
        ToolRun.sql(ToolRun.PROGRAM_DB, "insert into WAAS_CMDetails values ('127.0.0.1', '" + cm.port() + "', 'https', 'admin', 'cmpass')");
        // run() is called directly, so it works in this thread and the rows are in place when
        // stored() reads them; CIFS sorts before HTTP, hence the order of the expected string.
        new WAASDumper("lasthour").run();
        assertEquals("wae-test-1 CIFS 200 150 700 600 0 true;wae-test-1 HTTP 1000 900 5000 4800 0 true;", stored());
    }

    @Test
    void aManagerThatRefusesTheLoginGivesNoStatistics() throws Exception {
        // The wrong password makes the server answer 401, after which no row of the test devices
        // is stored.
        ToolRun.sql(ToolRun.PROGRAM_DB, "insert into WAAS_CMDetails values ('127.0.0.1', '" + cm.port() + "', 'https', 'admin', 'wrong')");
        new WAASDumper("lasthour").run();
        assertEquals("", stored());
    }
}
