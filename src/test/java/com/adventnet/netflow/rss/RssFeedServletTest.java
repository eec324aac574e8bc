/*
 * Checks RssFeedServlet's feed of router interfaces and how it stores host settings. A router with
 * two interfaces, indexes 5 and 0, is inserted. An anonymous request must then yield a text/xml
 * feed with items for the non-zero interface, titled by both IP and display name, with an escaped
 * traffic link. Requests carrying host, port and protocol change the OpMSettings rows in
 * System_Properties only when signed in, and settings() reads those rows back for each check.
 */
package com.adventnet.netflow.rss;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.adventnet.netflow.api.WebAppServer;
import com.adventnet.netflow.dbutils.ToolRun;

import java.net.http.HttpResponse;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.Statement;

import org.junit.jupiter.api.Test;

/** The interfaces as an RSS feed (RssFeedServlet), and the monitoring host's address an administrator tells it with the request. */
class RssFeedServletTest {

    /**
     * Three statements in one string, removing the test router, its interfaces and every
     * OpMSettings row; it runs before the inserts and in finally.
     */
    private static final String CLEAN = "delete from NetFlow_Interface where ROUTER_ID = 91871; delete from NetFlow_Router where ROUTER_ID = 91871;"
            + " delete from System_Properties where CATEGORY = 'OpMSettings'";

    /**
     * Joins the OpMSettings rows as PARAMETER=PARAMVALUE;. Ordering by name fixes the order in the
     * expected strings: OpMHost, OpMPort, OpMProtocol. No rows give an empty result.
     */
    private static String settings() throws Exception {
        StringBuilder rows = new StringBuilder();
        try (Connection c = DriverManager.getConnection("jdbc:postgresql://127.0.0.1:5432/" + ToolRun.PROGRAM_DB, "postgres", "");
                Statement st = c.createStatement();
                ResultSet rs = st.executeQuery("select PARAMETER, PARAMVALUE from System_Properties where CATEGORY = 'OpMSettings' order by PARAMETER")) {
            while (rs.next()) {
                rows.append(rs.getString(1)).append('=').append(rs.getString(2)).append(';');
            }
        }
        return rows.toString();
    }

    @Test
    void interfacesAsItemsAndTheHostsAddressKept() throws Exception {
        ToolRun.sql(ToolRun.PROGRAM_DB, CLEAN, "insert into NetFlow_Router (ROUTER_ID, ROUTER_IP, ROUTER_DISPLAYNAME) values (91871, '10.91.87.1', 'rss-edge')",
                "insert into NetFlow_Interface (INTERFACE_ID, ROUTER_ID, INTERFACE_INDEX, SPEED, OUT_SPEED, STATE) values (91872, 91871, 5, 1000000, 1000000, 0),"
                + " (91873, 91871, 0, 1000000, 1000000, 0)");
        try (WebAppServer web = new WebAppServer()) { // the host's feed poller calls without a session
            HttpResponse<String> r = web.send("/servlet/RssFeedServlet", null);
            assertEquals(200, r.statusCode());
            assertEquals("text/xml", r.headers().firstValue("Content-Type").orElse("").split(";")[0]);
            String body = r.body();
            assertTrue(body.startsWith("<?xml") && body.contains("<title>NetFlow Analyser</title>"), body);
            // The interface appears under the router IP and under its display name, and the & in
            // the link is escaped as &amp; in the XML.
            assertTrue(body.contains("<title>10.91.87.1:5</title>") && body.contains("<title>rss-edge:5</title>")
                    && body.contains("/netflow/jspui/traffic.jsp?iI=91872&amp;callP=true</link>"), body);
            assertTrue(!body.contains("rss-edge:0"), "interface index 0 is left out");
            assertEquals("", settings());
            // without a session the feed is read, the address not kept
            assertEquals(200, web.send("/servlet/RssFeedServlet?host=opm.example.net&port=8060", null).statusCode());
            assertEquals("", settings());

            web.signIn().send("/servlet/RssFeedServlet?host=opm.example.net", null); // an administrator's first call without a port
            // A missing port is stored as the text null, and the protocol defaults to http.
            assertEquals("OpMHost=opm.example.net;OpMPort=null;OpMProtocol=http;", settings());
            web.send("/servlet/RssFeedServlet?host=opm.example.net&port=8060", null);
            assertEquals("OpMHost=opm.example.net;OpMPort=8060;OpMProtocol=http;", settings());
            web.send("/servlet/RssFeedServlet?host=opm.example.net&port=8443&protocol=https", null);
            assertEquals("OpMHost=opm.example.net;OpMPort=8443;OpMProtocol=https;", settings());
            assertEquals("https://opm.example.net:8443", OpManagerRSSProp.getInstance().getOpManagerURL());
        } finally {
            ToolRun.sql(ToolRun.PROGRAM_DB, CLEAN);
        }
    }
}
