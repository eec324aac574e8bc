/*
 * Drives the flow-generator servlet over HTTP through one WebAppServer shared by the class, then
 * calls the utility methods the servlet runs behind its licence check and reads the results back
 * from the tables and the static sensor caches. Each test uses one of two reserved sensor IDs. The
 * clean-up after each test removes their rows, their result table, their cached beans and details,
 * and the test IPs from the static IP sets, so each test starts without them. Two tests also touch
 * the server's own sensor row, ID -1, and put back what they change.
 */
package com.adventnet.nfg.servlet;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.adventnet.dpi.util.DPIDetails;
import com.adventnet.me.opmanager.server.util.OpManagerDBUtil;
import com.adventnet.netflow.api.WebAppServer;
import com.adventnet.netflow.flow.util.NetFlowParamsHandler;
import com.adventnet.nfg.util.NFGDetails;
import com.adventnet.nfg.util.NFGUtil;
import com.adventnet.sensor.beans.SensorBean;
import com.adventnet.sensor.util.SensorUtil;
import com.adventnet.speedTest.util.SpeedTestUtil;

import java.lang.reflect.Proxy;
import java.net.http.HttpResponse;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * Remote probes talking to NFGServlet: installation, heartbeats and speed-test uploads. The licence stand-in
 * refuses sensors, so the servlet answers isValid=false; the registration work behind that check is tried
 * by calling what the servlet would have run.
 */
class NFGServletTest {

    /**
     * Sensor ID for the flow-generator probe; clean() deletes every row keyed by it, so it must
     * not collide with a real sensor.
     */
    private static final int NFG = 919001;
    /**
     * Sensor ID for the speed-test probe; its results land in a table named SPEEDTEST_DATA_
     * followed by this number.
     */
    private static final int SPEED = 919002;

    private static WebAppServer web;
    private final OpManagerDBUtil db = OpManagerDBUtil.getInstance();

    /**
     * One server for the whole class, so requests in different tests reach the same servlet and
     * the same static state.
     */
    @BeforeAll
    static void start() throws Exception {
        web = new WebAppServer();
    }

    @AfterAll
    static void stop() throws Exception {
        web.close();
    }

    @AfterEach
    void clean() throws Exception {
        // Runs for both IDs whether or not the test used them; deleting absent rows and dropping
        // with IF EXISTS do nothing, so no test has to track what it created.
        for (int id : new int[] {NFG, SPEED}) {
            db.update("DELETE FROM NetFlow_Sensor WHERE SENSOR_ID=?", id);
            db.update("DELETE FROM NetFlow_Generator WHERE SENSOR_ID=?", id);
            db.update("DELETE FROM NFG_STATS WHERE SENSOR_ID=?", id);
            db.update("DELETE FROM SPEED_TEST_SENSOR WHERE SENSOR_ID=?", id);
            db.update("DELETE FROM SpeedTest_MetaTable WHERE SENSOR_ID=?", id);
            // Event rows are matched by SOURCE as text, the decimal string of the ID.
            db.update("DELETE FROM Event WHERE SOURCE=?", String.valueOf(id));
            db.update("DROP TABLE IF EXISTS SPEEDTEST_DATA_" + id);
            // Deleting the rows is not enough: the sensor bean and generator details are also held
            // in memory and would otherwise carry into the next test.
            SensorBean.removeSensor(id);
            NFGDetails.removeNFGDetails(id);
        }
        // The LIKE covers every display name the tests use, including the renamed Probe 919 branch
        // and Probe 919 speed.
        db.update("DELETE FROM NFA_AuditTrail WHERE USER_NAME LIKE 'Probe 919%'");
        // These IPs sit in static sets that are filled when a sensor is added, so they are removed
        // by hand: the probe's IP from the sensor and generator sets, the speed-test IP from the
        // speed-test set.
        SensorUtil.sensorIPs.remove("192.0.2.19");
        SensorUtil.nfgIPs.remove("192.0.2.19");
        SensorUtil.spdIPs.remove("192.0.2.20");
    }

    /**
     * Returns null when the response lacks the header, which is how a mismatch answer is told
     * apart from a licence refusal.
     */
    private static String header(HttpResponse<String> r, String name) {
        return r.headers().firstValue(name).orElse(null);
    }

    @Test
    void aProbeInstallsAndSendsHeartbeatsWhichTheRefusingLicenceAnswersAsInvalid() throws Exception {
        // The install carries the server's current installation key; the answer is still 200 but
        // says isValid=false, and no SENSOR_ID header is sent because nothing was registered.
        HttpResponse<String> install = web.send("/servlet/NFGServlet?DATA_REG=INSTALL&SENSOR_TYPE=0&SENSOR_NAME=Probe+919&BUILD_NO=2004",
                "", "SENSOR_INSTALLATION_KEY", SensorUtil.sensorInstallationKey);
        assertEquals(200, install.statusCode());
        assertEquals("false", header(install, "isValid"));
        assertEquals("true", header(install, "isNFAAddonFree"));
        assertNull(header(install, "SENSOR_ID"));

        // behind the check: the new sensor is stored with its flow generator
        long installed = System.currentTimeMillis() - 60000;
        assertTrue(SensorUtil.getInstance().addNewSensor(NFG, "192.0.2.19", "Probe 919", "key919", "0", 2004, installed, "Linux"));
        // The generator is expected on the first configured listener port; for a setting such as
        // 2055,9996 the row must hold 2055.
        String port = NetFlowParamsHandler.getInstance().getPort("NETFLOW_LISTENER_PORT").split(",")[0];
        assertEquals(List.of(Map.of("SENSOR_NAME", "Probe 919", "SENSOR_TYPE", "0", "SENSOR_IP", "192.0.2.19", "STATE", 0, "BUILD_NO", 2004,
                "LAST_CONTACTED_TIME", installed, "SENSOR_OS", "Linux")),
                db.queryRows("SELECT SENSOR_NAME, SENSOR_TYPE, SENSOR_IP, STATE, BUILD_NO, LAST_CONTACTED_TIME, SENSOR_OS FROM NetFlow_Sensor WHERE SENSOR_ID=?", NFG));
        // A new generator starts in state 0, named after the sensor, with a flow count of 2000.
        assertEquals(List.of(Map.of("STATE", 0, "DISPLAY_NAME", "Probe 919", "LISTENER_PORT", port, "FLOW_COUNT", 2000)),
                db.queryRows("SELECT STATE, DISPLAY_NAME, LISTENER_PORT, FLOW_COUNT FROM NetFlow_Generator WHERE SENSOR_ID=?", NFG));

        // A heartbeat names the sensor and its key in headers and reports flows sent and dropped
        // in the query.
        HttpResponse<String> beat = web.send("/servlet/NFGServlet?DATA_REG=statusCheck&SENSOR_TYPE=0&BUILD_NO=2004&FLOW_SENT=10&FLOW_DROP=0",
                "", "SENSOR_ID", String.valueOf(NFG), "UNIQUE_ID", "key919");
        assertEquals("false", header(beat, "isValid"));
        assertEquals("2000", header(beat, "FLOW_COUNT"));
        assertEquals(port, header(beat, "LISTENER_PORT"));
        // Even when refused, the answer still carries the generator's flow count, listener port
        // and state.
        assertEquals("3", header(beat, "NFG_STATE"));
        // The refused heartbeat leaves both the contact time and the statistics table untouched.
        assertEquals(installed, db.queryValue("SELECT LAST_CONTACTED_TIME FROM NetFlow_Sensor WHERE SENSOR_ID=?", NFG), "refused: not contacted");
        assertEquals(0L, db.queryValue("SELECT COUNT(*) FROM NFG_STATS WHERE SENSOR_ID=?", NFG));

        // behind the check: what a warm start's heartbeat stores
        long now = System.currentTimeMillis();
        // These three calls store what an accepted heartbeat would: the contact time, a new
        // display name in NetFlow_Generator, and one statistics row.
        NFGServletUtil.getInstance().updateContactTime(String.valueOf(NFG), now);
        NFGServletUtil.getInstance().updateSensorDispName(NFG, "Probe 919 branch", "NetFlow_Generator");
        // After the ID, the arguments map in order to TIMESTAMP, FLOW_SENT, FLOW_DROP, TOT_PKT,
        // PROC_PKT and MINUTES, as the row asserted below shows.
        NFGServletUtil.getInstance().updateFlowCount(NFG, now, 1200, 3, 50000, 49000, 5);
        assertEquals(now, db.queryValue("SELECT LAST_CONTACTED_TIME FROM NetFlow_Sensor WHERE SENSOR_ID=?", NFG));
        assertEquals("Probe 919 branch", db.queryValue("SELECT DISPLAY_NAME FROM NetFlow_Generator WHERE SENSOR_ID=?", NFG));
        // The rename reaches the cached generator details as well as the table.
        assertEquals("Probe 919 branch", NFGDetails.getNFGDetails(NFG).getDisplayName());
        assertEquals(List.of(Map.of("TIMESTAMP", now, "FLOW_SENT", 1200, "FLOW_DROP", 3, "TOT_PKT", 50000, "PROC_PKT", 49000, "MINUTES", 5)),
                db.queryRows("SELECT TIMESTAMP, FLOW_SENT, FLOW_DROP, TOT_PKT, PROC_PKT, MINUTES FROM NFG_STATS WHERE SENSOR_ID=?", NFG));
    }

    @Test
    void aHeartbeatWithAnotherProbesKeyIsAuditedAndAlertedAndGetsNoAnswer() throws Exception {
        // Registered with key919, so the heartbeat below carries a key that does not match.
        SensorUtil.getInstance().addNewSensor(NFG, "192.0.2.19", "Probe 919", "key919", "0", 2004, System.currentTimeMillis(), "Linux");

        HttpResponse<String> beat = web.send("/servlet/NFGServlet?DATA_REG=statusCheck&SENSOR_TYPE=0&BUILD_NO=2004", "",
                "SENSOR_ID", String.valueOf(NFG), "UNIQUE_ID", "key-of-another");

        assertEquals(200, beat.statusCode());
        // A key mismatch gets a 200 with no isValid header at all, unlike a licence refusal, which
        // answers false.
        assertNull(header(beat, "isValid"));
        // The audit row is filed under the sensor's name with the caller's address, here the
        // loopback address of the test client.
        assertEquals(List.of(Map.of("OPERATION_ID", "webclient.audit.nfa.nfgIncompatibleRequest.detected", "IP_ADDRESS", "127.0.0.1")),
                db.queryRows("SELECT OPERATION_ID, IP_ADDRESS FROM NFA_AuditTrail WHERE USER_NAME='Probe 919'"));
        // Exactly one event is raised, its entity starting with NPSAlert followed by the sensor
        // ID.
        assertEquals(1L, db.queryValue("SELECT COUNT(*) FROM Event WHERE SOURCE=? AND ENTITY LIKE 'NPSAlert919001_%'", String.valueOf(NFG)));
    }

    @Test
    void aProbeRegisteredBeforeARestartIsKnownAfterIt() throws Exception {
        SensorUtil.getInstance().addNewSensor(NFG, "192.0.2.19", "Probe 919", "key919", "0", 2004, System.currentTimeMillis(), "Linux");
        // Saved so the finally block can restore the static key this test overwrites.
        String key = SensorUtil.sensorInstallationKey;
        // the restart: the sensor caches start empty, then the start loads them (a warm start) after its licence check
        SensorBean.removeSensor(NFG);
        NFGDetails.removeNFGDetails(NFG);
        // A marker value that initialize must replace with the key stored in the server's own row,
        // ID -1, as the next assertion checks.
        SensorUtil.sensorInstallationKey = "-1";
        try {
            // false selects the warm-start path, which reloads the caches from the tables.
            SensorUtil.getInstance().initialize(false);
            assertEquals(db.queryValue("SELECT UNIQUE_ID FROM NetFlow_Sensor WHERE SENSOR_ID=-1"), SensorUtil.sensorInstallationKey);

            HttpResponse<String> beat = web.send("/servlet/NFGServlet?DATA_REG=statusCheck&SENSOR_TYPE=0&BUILD_NO=2004", "",
                    "SENSOR_ID", String.valueOf(NFG), "UNIQUE_ID", "key919");
            // The reloaded cache knows key919, so the heartbeat reaches the licence check instead
            // of the mismatch path, and no audit row appears.
            assertEquals("false", header(beat, "isValid"), "its own heartbeat, answered as the licence says");
            assertEquals(0L, db.queryValue("SELECT COUNT(*) FROM NFA_AuditTrail WHERE USER_NAME='Probe 919'"));
        } finally {
            SensorUtil.sensorInstallationKey = key;
        }
    }

    @Test
    void theServersOwnRowIsNoDpiEngineAfterAWarmStart() throws Exception {
        // A cold start stores the server's own row; when it is missing, the test creates it as
        // that start would and removes it afterwards.
        boolean cold = (Long) db.queryValue("SELECT COUNT(*) FROM NetFlow_Sensor WHERE SENSOR_ID=-1") == 0L;
        if (cold) { // as a cold start stores it
            SensorUtil.getInstance().addNewSensor(-1, "localhost", "NFA Server", SensorUtil.sensorInstallationKey, "-1", -1, System.currentTimeMillis(), "local");
        }
        try {
            // Dropping the cached bean forces the warm start to rebuild it from the row.
            SensorBean.removeSensor(-1);
            SensorUtil.getInstance().initialize(false);
            assertFalse(SensorBean.getSensor(-1).isDPI());
        } finally {
            // Only what this test created is removed; a row that existed before is left in place
            // along with its cache entries.
            if (cold) {
                db.update("DELETE FROM NetFlow_Sensor WHERE SENSOR_ID=-1");
                SensorBean.removeSensor(-1);
                SensorUtil.sensorIPs.removeAll(List.of("localhost"));
                SensorUtil.dpiIPs.removeAll(List.of("localhost"));
            }
        }
    }

    @Test
    void theProbeListOfAllGeneratorsShowsEachProbesOwnDpiEngine() throws Exception {
        SensorUtil.getInstance().addNewSensor(NFG, "192.0.2.19", "Probe 919", "key919", "0", 2004, System.currentTimeMillis(), "Linux");
        DPIDetails dpi = new DPIDetails();
        dpi.setDPIProperties(NFG, DPIDetails.DPI_ENABLED, "Probe 919");
        DPIDetails.addDPIDetails(dpi);
        try {
            // Stays null if no entry has the probe's id, and the assertion then fails with a
            // NullPointerException.
            Map probe = null;
            // Entries hold the id as an Integer, so the int ID is boxed before equals.
            for (Object o : NFGUtil.getInstance().getNfgInfo(-1, "UTC")) {
                if (Integer.valueOf(NFG).equals(((Map) o).get("id"))) {
                    probe = (Map) o;
                }
            }
            // The probe's dpiID is the DPI engine registered for the probe itself, which has the
            // same ID.
            assertEquals(NFG, probe.get("dpiID"));
        } finally {
            // DPI details are cached and clean() does not clear them, so they are removed here.
            DPIDetails.removeDPIDetails(NFG);
        }
    }

    @Test
    void aSettingOfAnUnknownProbeIsNotReportedAsStored() {
        // With no row for an unregistered sensor, the update must report false.
        assertFalse(SensorUtil.getInstance().updateSensor(NFG, "SENSOR_OS", "Linux"));
    }

    @Test
    void aSpeedTestProbeGetsItsOwnResultTableAndAnUploadIsStoredThere() throws Exception {
        // Sensor type 2 registers a speed-test probe, which gets a SPEED_TEST_SENSOR row with an
        // interval of 5 and a meta-table entry naming its own result table.
        SensorUtil.getInstance().addNewSensor(SPEED, "192.0.2.20", "Probe 919 speed", "key920", "2", 2004, System.currentTimeMillis(), "Linux");
        assertEquals(List.of(Map.of("STATE", 0, "DISPLAY_NAME", "Probe 919 speed", "TIME_INTERVAL", 5)),
                db.queryRows("SELECT STATE, DISPLAY_NAME, TIME_INTERVAL FROM SPEED_TEST_SENSOR WHERE SENSOR_ID=?", SPEED));
        assertEquals("SPEEDTEST_DATA_" + SPEED, db.queryValue("SELECT TABLE_NAME FROM SpeedTest_MetaTable WHERE SENSOR_ID=?", SPEED));
        long at = 1_700_000_000_000L;
        // Name-value pairs in order; request() turns them into request parameters.
        String[] result = {"COLLECTION_TIME", String.valueOf(at), "DOWNLOAD_BPS", "93000000", "UPLOAD_BPS", "41000000", "DOWNLOAD_BYTES", "116250000",
            "UPLOAD_BYTES", "51250000", "ISP", "Example ISP", "LATENCY", "12.3456", "JITTER", "1.004", "SERVER_HOST", "speed.example.net",
            "SERVER_IP", "198.51.100.7", "SERVER_LOCATION", "Berlin"};

        SpeedTestUtil.getInstance().addTableData(request(String.valueOf(SPEED), result));

        // ISP and SERVER_LOCATION are trimmed so any trailing blanks stored with them do not fail
        // the string comparison.
        List<Map<String, Object>> rows = db.queryRows("SELECT COLLECTION_TIME, DOWNLOAD_BPS, UPLOAD_BYTES, TRIM(ISP) AS ISP, LATENCY, JITTER,"
                + " TRIM(SERVER_LOCATION) AS SERVER_LOCATION FROM SPEEDTEST_DATA_" + SPEED);
        assertEquals(1, rows.size());
        assertEquals(at, ((java.sql.Timestamp) rows.get(0).get("COLLECTION_TIME")).getTime());
        assertEquals(93000000L, rows.get(0).get("DOWNLOAD_BPS"));
        assertEquals(51250000L, rows.get(0).get("UPLOAD_BYTES"));
        assertEquals("Example ISP", rows.get(0).get("ISP"));
        // The stored value is expected rounded to two places: 12.3456 reads back as 12.35, and
        // 1.004 reads back as 1.0.
        assertEquals(12.35, ((Number) rows.get(0).get("LATENCY")).doubleValue(), 0.001);
        assertEquals(1.0, ((Number) rows.get(0).get("JITTER")).doubleValue(), 0.001);
        assertEquals("Berlin", rows.get(0).get("SERVER_LOCATION"));
        // The IP is listed among the speed-test sensors only, not among the flow generators.
        assertTrue(SensorUtil.isSPDSensor("192.0.2.20"));
        assertFalse(SensorUtil.isNFGDevice("192.0.2.20"));
    }

    /** A speed-test upload (DATA_REG=SPEED_TEST) as the servlet receives it: the sensor in a header, the results as parameters. */
    private static HttpServletRequest request(String sensorId, String... params) {
        // Expects an even number of arguments; an odd count would read past the end at params[i +
        // 1].
        Map<String, String> p = new java.util.HashMap<>();
        for (int i = 0; i < params.length; i += 2) {
            p.put(params[i], params[i + 1]);
        }
        // Only getHeader and getParameter give answers; every other method returns null, and for a
        // method with a primitive return type that makes the proxy call throw a
        // NullPointerException.
        return (HttpServletRequest) Proxy.newProxyInstance(NFGServletTest.class.getClassLoader(), new Class[] {HttpServletRequest.class},
                (proxy, m, args) -> switch (m.getName()) {
                    // Only the SENSOR_ID header is known; any other header name gives null.
                    case "getHeader" -> "SENSOR_ID".equals(args[0]) ? sensorId : null;
                    case "getParameter" -> p.get(args[0]);
                    default -> null;
                });
    }
}
