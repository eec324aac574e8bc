/*
 * Drives the on-demand CBQoS page end to end. An SNMP device answers from a values file for a
 * router and interface that are inserted into the program database and registered in NetFlowUtil's
 * shared router table. The first request to cbqosOnDemand.do, with getWhat=policy, fetches the
 * policies and must store the policy name against this router and interface in QosIdGen. A second
 * request, with getWhat=processpolicy, reads back the loading progress. The database rows and the
 * router-table entry are shared state, so both are set up before the requests and restored in
 * finally.
 */
package com.adventnet.netflow.qos;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.adventnet.netflow.api.WebAppServer;
import com.adventnet.netflow.dbutils.ToolRun;
import com.adventnet.netflow.flow.util.NetFlowUtil;
import com.adventnet.netflow.flow.util.Router;
import com.adventnet.snmp.device.SnmpDeviceStandIn;

import java.net.http.HttpResponse;
import java.nio.file.Files;
import java.nio.file.Path;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.Hashtable;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** CBQoS on demand (cbqosOnDemand.do): a router's service policies fetched from the device now, then the progress page. */
class CBQoSOnDemandTest {

    /**
     * Router and interface ids used in every insert, join filter and cleanup delete, so the
     * deletes remove only rows that carry these ids.
     */
    private static final int ROUTER = 91851;
    private static final int IFACE = 91852;
    /**
     * Common OID prefix of every value line the device is given.
     */
    private static final String QOS = ".1.3.6.1.4.1.9.9.166.1.";

    @TempDir
    Path dir;

    /**
     * Runs a query straight through JDBC and joins the first column of each row with a trailing
     * ';'. One row holding WAN-OUT gives "WAN-OUT;", and no rows give an empty result.
     */
    private static String rows(String query) throws Exception {
        StringBuilder rows = new StringBuilder();
        try (Connection c = DriverManager.getConnection("jdbc:postgresql://127.0.0.1:5432/" + ToolRun.PROGRAM_DB, "postgres", "");
                Statement st = c.createStatement(); ResultSet rs = st.executeQuery(query)) {
            while (rs.next()) {
                rows.append(rs.getString(1)).append(';');
            }
        }
        return rows.toString();
    }

    @Test
    void policiesAreFetchedOnDemandAndTheirProgressShown() throws Exception {
        // policy 1057 on ifIndex 3, output: policy map WAN-OUT with class VOICE
        Path values = Files.writeString(dir.resolve("qos.txt"), String.join("\n", "community public ro",
                QOS + "1.1.1.3.1057 = INTEGER: 2", QOS + "1.1.1.4.1057 = INTEGER: 3",
                QOS + "5.1.1.2.1057.1057 = Gauge32: 1001", QOS + "5.1.1.2.1057.1059 = Gauge32: 1003",
                QOS + "5.1.1.3.1057.1057 = INTEGER: 1", QOS + "5.1.1.3.1057.1059 = INTEGER: 2",
                QOS + "5.1.1.4.1057.1057 = Gauge32: 0", QOS + "5.1.1.4.1057.1059 = Gauge32: 1057",
                QOS + "6.1.1.1.1001 = STRING: \"WAN-OUT\"", QOS + "7.1.1.1.1003 = STRING: \"VOICE\"", ""));
        // A signed-in client sends both requests.
        WebAppServer web = new WebAppServer().signIn();
        SnmpDeviceStandIn device = new SnmpDeviceStandIn(0, values.toFile());
        device.start();
        // The same deletes run before the inserts, so rows left by an earlier run cannot collide
        // with them, and again in finally.
        String[] cleanup = {"delete from QosIdGen where ROUTER_ID = " + ROUTER, "delete from QosPolicyUpdateTime where ROUTER_ID = " + ROUTER,
            "delete from NetFlow_Interface where INTERFACE_ID = " + IFACE,
            "delete from NetFlow_Router where ROUTER_ID = " + ROUTER, "delete from Router_Snmp_Map where ROUTER_ID = " + ROUTER,
            "delete from Snmp_Connection where SNMP_ID = " + ROUTER};
        ToolRun.sql(ToolRun.PROGRAM_DB, cleanup);
        // Snmp_Connection gets the device's actual port, and Router_Snmp_Map links the router to
        // that connection through the shared id.
        ToolRun.sql(ToolRun.PROGRAM_DB, "insert into NetFlow_Router (ROUTER_ID, ROUTER_IP, ROUTER_DISPLAYNAME) values (" + ROUTER + ", '127.0.0.1', 'qos-ondemand')",
                "insert into NetFlow_Interface (INTERFACE_ID, ROUTER_ID, INTERFACE_INDEX, SPEED, OUT_SPEED, STATE) values (" + IFACE + ", " + ROUTER + ", 3, 1000000, 1000000, 0)",
                "insert into Snmp_Connection values (" + ROUTER + ", 'V1', 'Notgiven', 'public', null, " + device.getPort() + ")",
                "insert into Router_Snmp_Map values (" + ROUTER + ", " + ROUTER + ")");
        Hashtable routers = NetFlowUtil.getInstance().getRouterHash();
        Router router = new Router("127.0.0.1", ROUTER, "public", device.getPort(), 0);
        router.ifHash.put(3, IFACE);
        Object before = routers.put("127.0.0.1", router);
        NetFlowUtil.getInstance().addInterfaceDetails(IFACE, 0, System.currentTimeMillis(), 0); // the interface sends flows
        try {
            HttpResponse<String> r = web.send("/cbqosOnDemand.do?getWhat=policy&routID=" + ROUTER + "&iI=" + IFACE + "&direction=2", null);
            assertEquals(200, r.statusCode());
            // The policy page must report the fetched host and a status of Fast; the body is
            // passed as the failure message.
            assertTrue(r.body().contains("statusOfPerformance: Fast") && r.body().contains("hostName: [127.0.0.1]"), r.body());
            assertEquals("WAN-OUT;", rows("select p.POLICY_NAME from QosConfigPolicyDetails p join QosIdGen g on g.POLICY_ID = p.POLICY_ID"
                    + " where g.ROUTER_ID = " + ROUTER + " and g.INTERFACE_ID = " + IFACE));

            // Only the one policy from the first request was fetched, so progress reads 1 out of 1
            // and 100 percent.
            r = web.send("/cbqosOnDemand.do?getWhat=processpolicy&routID=" + ROUTER + "&direction=2", null);
            assertTrue(r.body().contains("message: Loaded 1 out of 1 policies") && r.body().contains("loadingValuePer: 100"), r.body());
        } finally {
            web.close();
            device.stop();
            if (before != null) {
                routers.put("127.0.0.1", before);
            } else {
                routers.remove("127.0.0.1");
            }
            ToolRun.sql(ToolRun.PROGRAM_DB, cleanup);
        }
    }
}
