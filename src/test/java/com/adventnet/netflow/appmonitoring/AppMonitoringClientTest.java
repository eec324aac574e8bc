/*
 * Tests ApmAPIHandler and ApmDao against a local ApmServerStandIn on a free port, with key
 * "key-1". The server is started once with two monitors: one with a host address and port, and one
 * whose HOSTIP is JSON null and PORT empty. The first test lists the monitors, hands the raw JSON
 * to checkAndUpdateServices and reads the single ApplicationNames row back; the second checks a
 * refused key and a connection check. stopServer deletes that row by APP_NAME after stopping the
 * server.
 */
package com.adventnet.netflow.appmonitoring;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.adventnet.netflow.appmonitoring.api.ApmAPIHandler;
import com.adventnet.netflow.appmonitoring.dao.ApmDao;
import com.adventnet.netflow.appmonitoring.exceptions.AppMonitoringException;
import com.adventnet.db.api.RelationalAPI;
import com.adventnet.netflow.flow.util.NetFlowUtil;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** The application-monitoring client against a local stand-in of the monitoring server. */
class AppMonitoringClientTest {

    /**
     * The name the first monitor is expected to be stored under, made from its TYPESHORTNAME and
     * DISPLAYNAME.
     */
    private static final String APP = "HTTP(apmtest-web)";
    private static ApmServerStandIn apm;

    @BeforeAll
    static void startServer() throws Exception {
        if (NetFlowUtil.Localevalue == null) {
            NetFlowUtil.Localevalue = "en"; // as the server start sets it
        }
        JSONArray monitors = new JSONArray()
                .put(new JSONObject().put("DISPLAYNAME", "apmtest-web").put("HOSTIP", "10.20.30.40").put("PORT", "8443").put("TYPESHORTNAME", "HTTP").put("HOSTNAME", "web"))
                .put(new JSONObject().put("DISPLAYNAME", "apmtest-cpu").put("HOSTIP", JSONObject.NULL).put("PORT", "").put("TYPESHORTNAME", "SERVER").put("HOSTNAME", ""));
        apm = new ApmServerStandIn("key-1", monitors);
    }

    @AfterAll
    static void stopServer() throws Exception {
        apm.stop();
        try (Connection c = RelationalAPI.getInstance().getConnection();
                PreparedStatement ps = c.prepareStatement("delete from ApplicationNames where APP_NAME = ?")) {
            ps.setString(1, APP);
            ps.executeUpdate();
        }
    }

    @Test
    void monitorsAreListedAndTheServiceMonitorsBecomeApplications() throws Exception {
        String list = ApmAPIHandler.getApmMonitorList(apm.url(), "key-1").getContent();
        assertEquals(2, new JSONObject(list).getJSONObject("response").getJSONArray("result").length());

        Map<String, String> result = ApmDao.getInstance().checkAndUpdateServices(list, false);
        assertEquals("Success", result.get("status"));
        assertEquals("1", result.get("updatedcount"), "the monitor without a host address is left out");
        try (Connection c = RelationalAPI.getInstance().getConnection();
                PreparedStatement ps = c.prepareStatement("select PORT, IP_ADDRESS from ApplicationNames where APP_NAME = ?")) {
            ps.setString(1, APP);
            try (ResultSet rs = ps.executeQuery()) {
                assertTrue(rs.next(), APP + " stored");
                // PORT arrives as the string "8443" but is read back as an int, joined to the
                // address by a space.
                assertEquals("8443 10.20.30.40", rs.getInt(1) + " " + rs.getString(2));
            }
        }
    }

    @Test
    void aRefusedKeyIsReportedWithTheServerCallCode() throws Exception {
        // The server answers the wrong key with status 403 and code 4004; the client is expected
        // to raise this as error code 6500.
        AppMonitoringException refused = assertThrows(AppMonitoringException.class, () -> ApmAPIHandler.getApmMonitorList(apm.url(), "wrong"));
        assertEquals(6500L, refused.getErrorCode());
        // With the right key, the answer must include "Applications", the one dashboard name
        // ListDashboards returns.
        assertTrue(ApmAPIHandler.canConnectApmfromOPM(null, apm.url(), "key-1", "APM").contains("Applications"));
    }
}
