/*
 * Sends requests to WAASServlet through a signed-in WebAppServer while a local HTTPS central
 * manager answers with one device's statistics. It then reads WAAS_TrafficStats directly over JDBC
 * to see what was stored. A wrong password stores nothing, the right one stores the row, and with
 * no WAAS_CMDetails row for the address the servlet reaches a manager on port 8443.
 */
package com.adventnet.netflow.waas;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.adventnet.netflow.api.WebAppServer;
import com.adventnet.netflow.dbutils.ToolRun;

import java.nio.file.Files;
import java.nio.file.Path;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.Statement;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** A Central Manager's statistics collected on request (WAASServlet), with the login the request gives. */
class WAASServletTest {

    /**
     * Joins the rows of devices named wae-servlet-* as 'device application compressed-in
     * uncompressed-out;', so an empty string means nothing was stored.
     */
    private static String stored() throws Exception {
        StringBuilder rows = new StringBuilder();
        try (Connection c = DriverManager.getConnection("jdbc:postgresql://127.0.0.1:5432/" + ToolRun.PROGRAM_DB, "postgres", "");
                Statement st = c.createStatement();
                ResultSet rs = st.executeQuery("select DEVICE_NAME, APPLICATION_NAME, COMPRESSED_IN, UNCOMPRESSED_OUT from WAAS_TrafficStats"
                        + " where DEVICE_NAME like 'wae-servlet-%'")) {
            while (rs.next()) {
                rows.append(rs.getString(1)).append(' ').append(rs.getString(2)).append(' ').append(rs.getLong(3)).append(' ').append(rs.getLong(4)).append(';');
            }
        }
        return rows.toString();
    }

    @Test
    void statisticsOfTheGivenLoginAreStored(@TempDir Path dir) throws Exception {
        Path home = ToolRun.home(dir.resolve("home"), ToolRun.PROGRAM_DB);
        Path keyStore = dir.resolve("cm.p12");
        Path cert = Files.createDirectories(home.resolve("conf/netflow/waas/127001")).resolve("waas.cer");
        ToolRun.keytool("-genkeypair", "-alias", "cm", "-keyalg", "RSA", "-dname", "CN=127.0.0.1", "-ext", "SAN=ip:127.0.0.1", "-validity", "2",
                "-storetype", "PKCS12", "-keystore", keyStore.toString(), "-storepass", "standin");
        // The certificate goes, in PEM text, to conf/netflow/waas/127001/waas.cer under the home.
        ToolRun.keytool("-exportcert", "-rfc", "-alias", "cm", "-file", cert.toString(), "-keystore", keyStore.toString(), "-storepass", "standin");
        // Saved so finally can put it back, or clear it if it was unset.
        String trustStoreBefore = System.getProperty("javax.net.ssl.trustStore");
        // Run before, between and after the cases so each case starts with no manager details and
        // no test rows.
        String[] clean = {"delete from WAAS_CMDetails where CM_IP = '127.0.0.1'", "delete from WAAS_TrafficStats where DEVICE_NAME like 'wae-servlet-%'"};
        try (WebAppServer web = new WebAppServer().signIn(); WaasCentralManagerStandIn cm = new WaasCentralManagerStandIn(keyStore, "admin", "cmpass",
                "wae-servlet-1 HTTP 1000 900 5000 4800")) {
            System.setProperty("server.home", home.toString()); // where the CM certificate is kept
            ToolRun.sql(ToolRun.PROGRAM_DB, clean);
            // The stored password differs from the one the manager accepts; the wrong and right
            // attempts below show the request's password decides.
            ToolRun.sql(ToolRun.PROGRAM_DB, "insert into WAAS_CMDetails values ('127.0.0.1', '" + cm.port() + "', 'https', 'admin', 'stored-pass')");

            // The servlet answers 200 even when the login is refused, so only the stored rows show
            // the outcome.
            assertEquals(200, web.send("/servlet/WAASServlet?routerIP=127.0.0.1&username=admin&password=wrong", null).statusCode());
            assertEquals("", stored(), "the manager refuses the login");
            web.send("/servlet/WAASServlet?routerIP=127.0.0.1&username=admin&password=cmpass", null);
            // From '1000 900 5000 4800', the stored row keeps the first value as COMPRESSED_IN and
            // the last as UNCOMPRESSED_OUT.
            assertEquals("wae-servlet-1 HTTP 1000 4800;", stored());

            ToolRun.sql(ToolRun.PROGRAM_DB, clean); // a manager without stored details: its default, https on 8443
            // Closed right after the request, freeing port 8443.
            try (WaasCentralManagerStandIn cm8443 = new WaasCentralManagerStandIn(8443, keyStore, "admin", "cmpass", "wae-servlet-2 FTP 10 9 50 48")) {
                web.send("/servlet/WAASServlet?routerIP=127.0.0.1&username=admin&password=cmpass", null);
            }
            // From '10 9 50 48', the row again keeps the first and last values.
            assertEquals("wae-servlet-2 FTP 10 48;", stored());
        } finally {
            // server.home is reset to the absolute project home folder, not to a saved value.
            System.setProperty("server.home", Path.of("home").toAbsolutePath().toString());
            if (trustStoreBefore == null) {
                System.clearProperty("javax.net.ssl.trustStore");
            } else {
                System.setProperty("javax.net.ssl.trustStore", trustStoreBefore);
            }
            ToolRun.sql(ToolRun.PROGRAM_DB, clean);
        }
    }
}
