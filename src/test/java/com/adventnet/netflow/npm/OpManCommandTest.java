/*
 * Drives the two command servlets through a live web server and checks their one-line replies
 * against rows this class seeds into the program's PostgreSQL database and reads straight back
 * from it. Each test seeds with ToolRun.sql before the server starts and deletes the same rows in
 * a finally block, so a failed assertion leaves no router, interface, credential, role or
 * permission for the next run. The helpers rows and send turn query results and reply bodies into
 * plain strings, so each check is a single assertEquals.
 */
package com.adventnet.netflow.npm;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.adventnet.netflow.api.WebAppServer;
import com.adventnet.netflow.dbutils.ToolRun;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.Statement;

import org.junit.jupiter.api.Test;

/** The commands the monitoring host (OpmNFIntfServlet) and the IT management host (ITMSNFAIntfServlet) send by cmdID. */
class OpManCommandTest {

    /**
     * Both statements key on the router ID the test inserts, interfaces first as they carry that
     * router's ID. They also run before seeding, so rows left by an interrupted run don't collide
     * with the inserts.
     */
    private static final String CLEAN_ROUTER = "delete from NetFlow_Interface where ROUTER_ID = 91861; delete from NetFlow_Router where ROUTER_ID = 91861";
    private static final String CLEAN_CRED = "delete from CredentialDetails where CRE_NAME = 'opm-v3-test'";

    /**
     * Flattens a result into one string: columns joined by single spaces, each row closed by ';'.
     * An empty result gives "", and one row with columns 'a' and 'b' gives "a b;". A null column
     * is appended as the text "null". It connects as postgres with an empty password to the local
     * server on port 5432.
     */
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

    /** The reply's lines (the servlets write them with println: CR LF). */
    private static String send(WebAppServer web, String path, String form) throws Exception {
        // Turning CR LF into LF lets the expected replies be written with \n alone; the form, null
        // for a plain request here, goes to WebAppServer.send as given.
        return web.send(path, form).body().replace("\r\n", "\n");
    }

    @Test
    void commandsByIdAndAMissingId() throws Exception {
        // Seeds router 91861 with one interface, ID 91862 at ifIndex 7, which the lookups below
        // find by IP and by IP plus index.
        ToolRun.sql(ToolRun.PROGRAM_DB, CLEAN_ROUTER, CLEAN_CRED,
                "insert into NetFlow_Router (ROUTER_ID, ROUTER_IP, ROUTER_DISPLAYNAME, FLOW_TYPE) values (91861, '10.91.86.1', 'opm-test', 0)",
                "insert into NetFlow_Interface (INTERFACE_ID, ROUTER_ID, INTERFACE_INDEX, SNMP_DESCRIPTION, SPEED, OUT_SPEED, STATE)"
                        + " values (91862, 91861, 7, 'Gi0/7', 1000000, 1000000, 0)");
        try (WebAppServer web = new WebAppServer()) {
            // With no cmdID, and with a cmdID that is only a space (%20), both servlets answer the
            // same not-found line.
            assertEquals("Command not found\n", send(web, "/servlet/OpmNFIntfServlet", null));
            assertEquals("Command not found\n", send(web, "/servlet/ITMSNFAIntfServlet?cmdID=%20", null));

            assertEquals("result=ROUTER_FOUND\n", send(web, "/servlet/OpmNFIntfServlet?cmdID=1001&routerIP=10.91.86.1", null));
            assertEquals("result=ROUTER_NOT_FOUND\n", send(web, "/servlet/OpmNFIntfServlet?cmdID=1001&routerIP=10.91.86.2", null));
            assertEquals("result=false\n", send(web, "/servlet/OpmNFIntfServlet?cmdID=1017&ipaddress=10.91.86.1", null));
            // Command 1004 on the other servlet resolves router IP plus ifIndex 7 to the seeded
            // interface ID 91862; its reply carries an extra first line before the result.
            assertEquals("opmannfutil called\nresult=true&interfaceID=91862\n",
                    send(web, "/servlet/ITMSNFAIntfServlet?cmdID=1004&routerIP=10.91.86.1&ifIndex=7", null));

            // Command 1022 stores a credential from the form fields; the '+' signs in credDesc
            // decode to spaces, as the stored 'from the host' below shows.
            assertEquals("result=true\n", send(web, "/servlet/OpmNFIntfServlet?cmdID=1022", "credName=opm-v3-test&credDesc=from+the+host&username=netops"
                    + "&contextName=&authProt=SHA&authPass=auth-secret&privProt=AES&privPass=priv-secret"));
            // Reads the row back with both passwords run through pgcrypto's PGP_SYM_DECRYPT, so
            // the check proves they were stored encrypted under that key and come back unchanged;
            // the SHA auth protocol is stored as 22.
            assertEquals("from the host netops 22 auth-secret priv-secret;", rows("select CRE_DESC, CRE_USERNAME, CRE_AUTH_PROTOCOL,"
                    + " PGP_SYM_DECRYPT(CRE_AUTH_PASSWORD, 'ENCRYPTION_KEY_PLACEHOLDER'), PGP_SYM_DECRYPT(CRE_ENCRYPT_PASSWORD,"
                    + " 'ENCRYPTION_KEY_PLACEHOLDER') from CredentialDetails where CRE_NAME = 'opm-v3-test'"));
            // Command 1023 deletes the credential by name, and the follow-up query finds no row
            // left.
            assertEquals("result=true\n", send(web, "/servlet/OpmNFIntfServlet?cmdID=1023&credName=opm-v3-test", null));
            assertEquals("", rows("select CRE_ID from CredentialDetails where CRE_NAME = 'opm-v3-test'"));
        } finally {
            ToolRun.sql(ToolRun.PROGRAM_DB, CLEAN_ROUTER, CLEAN_CRED);
        }
    }

    @Test
    void aUserThatCannotBeCreatedIsReportedAsNotAdded() throws Exception {
        // A 112-character name, twice the 56-character phrase, so the user record cannot be
        // written.
        String name = "operator-with-a-name-longer-than-the-login-column-holds-".repeat(2);
        // The cleanup deletes any role and permission named after the user that the failed command
        // may leave behind.
        String clean = "delete from AaaRole where NAME = 'IPGOf" + name + "'; delete from AaaPermission where PERMISSION_NAME = 'IPGRoleOf" + name + "'";
        try (WebAppServer web = new WebAppServer()) {
            // Command 1007 reports false, and no AaaUser row with that first name exists
            // afterwards.
            assertEquals("result=false\n", send(web, "/servlet/OpmNFIntfServlet?cmdID=1007&userCategory=Operators&userName=" + name, null));
            assertEquals("", rows("select USER_ID from AaaUser where FIRST_NAME = '" + name + "'"));
        } finally {
            ToolRun.sql(ToolRun.PROGRAM_DB, clean);
        }
    }
}
