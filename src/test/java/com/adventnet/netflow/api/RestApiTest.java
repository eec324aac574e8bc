/*
 * Exercises the handlers of REST API operations and the widget and user code that calls them,
 * against the database through OpManagerDBUtil. start makes an administrator and a guest user,
 * maps an API key to the administrator and reloads APIContainer so the key is known. Most tests
 * use call, which finds an operation in APIContainer and invokes its handler method by reflection
 * with proxy request and response objects. getJson goes through WebAppServer for the servlet's own
 * error answers. Tests put entries into shared singletons or rows with 919-prefixed keys, and
 * remove the top-hash, user-map and thread-local entries and the rows in finally blocks.
 */
package com.adventnet.netflow.api;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.adventnet.dpi.db.DPIDataDumper;
import com.adventnet.me.opmanager.server.api.UserApiUtil;
import com.adventnet.me.opmanager.server.util.APIContainer;
import com.adventnet.me.opmanager.server.util.APIThreadLocal;
import com.adventnet.me.opmanager.server.util.ApiOperation;
import com.adventnet.me.opmanager.server.util.OpManagerDBUtil;
import com.adventnet.me.opmanager.server.widgets.HeatMapWidget;
import com.adventnet.me.opmanager.server.widgets.WidgetParams;
import com.adventnet.netflow.cloudflow.vpc.beans.CloudFlow;
import com.adventnet.netflow.dynamictable.DataSpaceHandler;
import com.adventnet.netflow.flow.util.LinkTops;
import com.adventnet.netflow.flow.util.NetFlowUtil;
import com.adventnet.netflow.flow.util.TRHandler;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Properties;
import java.util.ResourceBundle;
import java.util.concurrent.ConcurrentHashMap;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * The program's REST API (the operations the RestApi* rows register): over HTTP with an API key the servlet
 * refuses them, as the licence stand-in supports no edition; the handlers are tried from behind that check.
 * The dashboard and user handlers through the widget and user code that calls them.
 */
class RestApiTest {

    /**
     * Stored as ApiKey 919201 for the administrator; getJson appends it to every URL.
     */
    private static final String KEY = "apikey-919";
    /**
     * Expected messages are read from the English bundle by key, so the assertions follow the
     * resource text.
     */
    private static final ResourceBundle TEXTS = ResourceBundle.getBundle("resources/ApplicationResources", Locale.ENGLISH);

    private static WebAppServer web;
    private static final OpManagerDBUtil db = OpManagerDBUtil.getInstance();
    /**
     * USER_ID values set by start and used as dashboard sharers.
     */
    private static long admin;
    private static long guest;

    @BeforeAll
    static void start() throws Exception {
        web = new WebAppServer();
        admin = user("api919admin", "Administrator");
        guest = user("api919guest", "Guest");
        // The key and its user map must both exist before reloadApiContainer, so the reload picks
        // them up.
        db.update("INSERT INTO ApiKey (APIKEYID, APIKEY) VALUES (919201, ?)", KEY);
        db.update("INSERT INTO ApiKeyToUserMap (APIKEYID, USERID) VALUES (919201, ?)", admin);
        APIContainer.reloadApiContainer();
    }

    /** A user signing in as name with the given role; its USER_ID. */
    private static long user(String name, String role) throws Exception {
        // RETURNING hands back the generated key; each insert needs the key of the one before,
        // from user to login to account.
        long id = (Long) db.queryRows("INSERT INTO AaaUser (FIRST_NAME) VALUES (?) RETURNING USER_ID", name).get(0).get("USER_ID");
        long login = (Long) db.queryRows("INSERT INTO AaaLogin (USER_ID, NAME, DOMAINNAME) VALUES (?, ?, '-') RETURNING LOGIN_ID", id, name).get(0).get("LOGIN_ID");
        long account = (Long) db.queryRows("INSERT INTO AaaAccount (LOGIN_ID) VALUES (?) RETURNING ACCOUNT_ID", login).get(0).get("ACCOUNT_ID");
        // Copies the role's ID by name; if no role has that name, no row is inserted and the user
        // has no role.
        db.update("INSERT INTO AaaAuthorizedRole (ACCOUNT_ID, ROLE_ID) SELECT ?, ROLE_ID FROM AaaRole WHERE NAME=?", account, role);
        return id;
    }

    @AfterAll
    static void stop() throws Exception {
        // Rows are removed by the api919 login-name prefix, from role links through accounts;
        // AaaUser matches by FIRST_NAME, which user sets to the same name.
        db.update("DELETE FROM AaaAuthorizedRole WHERE ACCOUNT_ID IN (SELECT ACCOUNT_ID FROM AaaAccount WHERE LOGIN_ID IN"
                + " (SELECT LOGIN_ID FROM AaaLogin WHERE NAME LIKE 'api919%'))");
        db.update("DELETE FROM AaaAccount WHERE LOGIN_ID IN (SELECT LOGIN_ID FROM AaaLogin WHERE NAME LIKE 'api919%')");
        db.update("DELETE FROM AaaUser WHERE FIRST_NAME LIKE 'api919%'");
        db.update("DELETE FROM AaaLogin WHERE NAME LIKE 'api919%'");
        db.update("DELETE FROM ApiKey WHERE APIKEYID=919201");
        db.update("DELETE FROM ApiKeyToUserMap WHERE APIKEYID=919201");
        web.close();
    }

    private static JSONObject getJson(String operation) throws Exception {
        // The key is joined with "&" when the operation already has a query; "a/b?x=1" becomes
        // "a/b?x=1&apiKey=apikey-919".
        return new JSONObject(web.send("/api/json/v2/" + operation + (operation.contains("?") ? "&" : "?") + "apiKey=" + KEY, null).body());
    }

    /** What the servlet runs for /api/json/v2/module/operation once the edition check passed: the handler's method. */
    private static String call(String module, String operation, String... params) throws Throwable {
        Map<String, String> p = new HashMap<>();
        // Parameters come as name, value pairs; an odd count throws ArrayIndexOutOfBoundsException
        // on the missing value.
        for (int i = 0; i < params.length; i += 2) {
            p.put(params[i], params[i + 1]);
        }
        // Only getParameter is answered, from p. Every other request method returns null, which
        // throws NullPointerException for a method with a primitive return type.
        HttpServletRequest request = (HttpServletRequest) Proxy.newProxyInstance(RestApiTest.class.getClassLoader(), new Class[] {HttpServletRequest.class},
                (proxy, m, args) -> "getParameter".equals(m.getName()) ? p.get(args[0]) : null);
        StringWriter body = new StringWriter();
        PrintWriter out = new PrintWriter(body);
        // Only getWriter answers; whatever the handler writes lands in body.
        HttpServletResponse response = (HttpServletResponse) Proxy.newProxyInstance(RestApiTest.class.getClassLoader(), new Class[] {HttpServletResponse.class},
                (proxy, m, args) -> "getWriter".equals(m.getName()) ? out : null);
        // The operation is found under "/api/json/" plus the module, for version "/v2", as the
        // servlet would look it up.
        ApiOperation op = APIContainer.getInstance().getOperation("/api/json/" + module, operation, "/v2");
        try {
            // The handler needs a public method named exactly like the operation, taking
            // ApiRequestParams, HttpServletRequest and HttpServletResponse.
            op.getHandler().getClass().getMethod(operation, ApiRequestParams.class, HttpServletRequest.class, HttpServletResponse.class)
                    .invoke(op.getHandler(), new ApiRequestParams(request), request, response);
        } catch (InvocationTargetException e) {
            // Unwrapping lets tests see the handler's own exception, such as the
            // NumberFormatException expected from the networkmodule handler.
            throw e.getCause();
        }
        out.flush();
        return body.toString();
    }

    private static JSONObject error(int code, String message) {
        // The API's error shape; similar compares JSON structurally, ignoring key order.
        return new JSONObject().put("error", new JSONObject().put("code", code).put("message", message));
    }

    @Test
    void theDpiHandlerAnswersTheAddOnStatusAndRefusesAnUnknownEngine() throws Throwable {
        JSONObject status = new JSONObject(call("dpi", "getDPIAddonStatus"));
        assertEquals(false, status.get("DPIAddOn"));
        // The handler reports the current static DPI flag as it stands.
        assertEquals(DPIDataDumper.dpiEnabled, status.get("DPIState"));

        // Engine ID 919999 has no sensor, so the state update is refused.
        assertTrue(error(APIConstants.GEN_ERROR, "Invalid DPI Sensor ID.").similar(new JSONObject(call("dpi", "updateDPIState", "devicelist", "919999", "task", "manage"))));
    }

    @Test
    void theSensorHandlerRefusesTheFreeEditionAndAnUploadThatIsNotAFile() throws Throwable {
        assertTrue(error(APIConstants.GEN_ERROR, TEXTS.getString("nfg.free.edition")).similar(new JSONObject(call("nfg", "getNFGList"))));

        // The window starts one second early so the audit row written by this call falls inside
        // it.
        long before = System.currentTimeMillis() - 1000;
        // "x" is not an uploaded file; the failure is answered and also written to the audit
        // trail, which is counted and then deleted.
        assertTrue(error(APIConstants.GEN_ERROR, TEXTS.getString("nps.invalid.ppmfile.imported")).similar(new JSONObject(call("nfg", "uploadNPSPPM", "npsPPMFile", "x"))));
        assertEquals(1L, db.queryValue("SELECT COUNT(*) FROM NFA_AuditTrail WHERE OPERATION_ID='webclient.audit.nfa.NpsPpm.Upload.failure'"
                + " AND AUDIT_TIME >= ?", new java.sql.Timestamp(before)));
        db.update("DELETE FROM NFA_AuditTrail WHERE OPERATION_ID='webclient.audit.nfa.NpsPpm.Upload.failure' AND AUDIT_TIME >= ?", new java.sql.Timestamp(before));
    }

    @Test
    void theNetworkModuleHandlerGivesTheLiveTrafficOfEachDeviceAndNeedsItsPeriod() throws Throwable {
        // 600000 × 1919 = 1151400000 ms, a ten-minute multiple used as the top-hash key and
        // start_time.
        long slot = 600000L * 1919;
        LinkTops tops = new LinkTops(slot);
        // 5000 octets and 7 packets from interface 919301, one minute into the slot.
        tops.addToSrcOctetCount(5000, 7, slot + 60000);
        ConcurrentHashMap<Integer, LinkTops> links = new ConcurrentHashMap<>();
        links.put(919301, tops);
        TRHandler.getHandlerInstance().getTopHash().put(slot, links);
        // Interface 919301 is reported under device 919302, the key looked for in the answer.
        DataSpaceHandler.getSingletonInstance().addifIDvsrID(919301, 919302);
        try {
            JSONArray data = new JSONArray(call("networkmodule", "getUnifiedData", "start_time", "" + slot, "end_time", "" + (slot + 60000)));
            List<Object> mine = new ArrayList<>();
            // opt gives null for entries without this device, which are dropped next.
            data.forEach(o -> mine.add(((JSONObject) o).opt("919302")));
            mine.removeIf(o -> o == null);
            assertEquals(1, mine.size());
            JSONObject device = (JSONObject) mine.get(0);
            assertEquals(slot, device.getLong("collectionTime"));
            JSONArray metrics = device.getJSONArray("METRICS");
            assertEquals(2, metrics.length());
            // Entry 1 of METRICS carries the interface: the source octets and packets as rx_volume
            // and in_packets, and zero in the other direction.
            assertTrue(new JSONObject(Map.of("if_id", 919301, "rx_volume", 5000, "tx_volume", 0, "in_packets", 7, "out_packets", 0,
                    "collection_time", slot + 60000)).similar(metrics.getJSONObject(1)));
        } finally {
            TRHandler.getHandlerInstance().getTopHash().remove(slot);
        }

        // Without start_time the handler throws NumberFormatException, which call passes on
        // unwrapped.
        assertThrows(NumberFormatException.class, () -> call("networkmodule", "getUnifiedData", "end_time", "1"));
    }

    @Test
    void theNetworkModuleHandlerNamesTheConversationsOfAFlowWithoutNextHop() throws Throwable {
        // A different slot keeps this test's top-hash entry apart from the previous test's.
        long slot = 600000L * 1918;
        LinkTops tops = new LinkTops(slot);
        CloudFlow flow = new CloudFlow();
        flow.setInIf(919303);
        flow.setSrcAddr("192.0.2.71");
        flow.setDstAddr("192.0.2.72");
        flow.setFlowTime(slot + 60000);
        flow.app_id = 0;
        tops.addToInConvList(4000, flow);
        ConcurrentHashMap<Integer, LinkTops> links = new ConcurrentHashMap<>();
        links.put(919303, tops);
        TRHandler.getHandlerInstance().getTopHash().put(slot, links);
        DataSpaceHandler.getSingletonInstance().addifIDvsrID(919303, 919304);
        NetFlowUtil.userMap.put((192L << 24) + (2 << 8) + 71, "src919.example");
        NetFlowUtil.userMap.put((192L << 24) + (2 << 8) + 72, "dst919.example");
        try {
            // resolve_dns makes the handler add names from userMap as src_addr_dns and
            // dst_addr_dns.
            JSONArray data = new JSONArray(call("networkmodule", "getUnifiedData", "start_time", "" + slot, "end_time", "" + (slot + 60000),
                    "resolve_dns", "true"));
            List<Object> mine = new ArrayList<>();
            data.forEach(o -> mine.add(((JSONObject) o).opt("919304")));
            mine.removeIf(o -> o == null);
            assertEquals(1, mine.size());
            JSONArray conversations = ((JSONObject) mine.get(0)).getJSONArray("CONVERSATION");
            assertEquals(1, conversations.length());
            assertEquals("src919.example", conversations.getJSONObject(0).getString("src_addr_dns"));
            assertEquals("dst919.example", conversations.getJSONObject(0).getString("dst_addr_dns"));
        } finally {
            TRHandler.getHandlerInstance().getTopHash().remove(slot);
            NetFlowUtil.userMap.remove((192L << 24) + (2 << 8) + 71);
            NetFlowUtil.userMap.remove((192L << 24) + (2 << 8) + 72);
        }
    }

    @Test
    void anUnknownOperationAndOneTheEditionDoesNotSupportGetTheApisError() throws Exception {
        // An unknown operation gets UNKNOWN_URL, while a registered one gets UNAUTHORIZED over
        // HTTP despite a valid key.
        assertTrue(error(APIConstants.UNKNOWN_URL, "Unknown operation deleteEverything").similar(getJson("dpi/deleteEverything")));
        assertTrue(error(APIConstants.UNAUTHORIZED, APIContainer.noAuthMsg).similar(getJson("dpi/getDPIAddonStatus")));
    }

    @Test
    void theDashboardHandlerFillsTheHeatMapsOfInterfacesAndAccessPoints() throws Exception {
        // Interfaces 919411 and 919412 have STATE 0 and 919413 has STATE 2; only the first two are
        // expected in the heat map.
        db.update("INSERT INTO NetFlow_Router (ROUTER_ID, ROUTER_IP, ROUTER_DISPLAYNAME) VALUES (919401, '192.0.2.41', 'edge919')");
        db.update("INSERT INTO NetFlow_Interface (INTERFACE_ID, ROUTER_ID, INTERFACE_INDEX, LINK_NAME, STATE) VALUES"
                + " (919411, 919401, 1, 'wan', 0), (919412, 919401, 2, 'lan', 0), (919413, 919401, 3, 'spare', 2)");
        // The access point with STATE 1 is expected as "New"; the one with STATE 3 is expected to
        // be left out.
        db.update("INSERT INTO NetFlow_APMAC (APMAC_ID, ROUTER_ID, APMAC, APMAC_NAME, STATE) VALUES (919421, 919401, 'aa', 'lobby', 1), (919422, 919401, 'bb', 'gone', 3)");
        // Report 919431 gives the interface heat map; 919432 also has isWLCHeatMap true and gives
        // the access point heat map.
        db.update("INSERT INTO AddnlReportParams (ID, KEYCOLUMN, VALUECOLUMN) VALUES (919431, 'productName', 'NFA'), (919432, 'productName', 'NFA'),"
                + " (919432, 'isWLCHeatMap', 'true')");
        // Only wan gets live details, so it shows status 0 "Active" while lan shows status 3
        // "Unknown".
        NetFlowUtil.getInstance().addInterfaceDetails(919411, 0, System.currentTimeMillis(), 0);
        try {
            WidgetParams params = new WidgetParams();
            params.reportID = 919431L;
            Map<String, Object> interfaces = (Map<String, Object>) new HeatMapWidget().generateWidget(params).reportData;
            assertEquals(List.of(Map.of("interfaceID", 919412, "interfaceName", "lan", "deviceName", "edge919", "ipaddress", "192.0.2.41",
                    "displayName", "edge919 - lan", "status", 3, "statusStr", "Unknown"), Map.of("interfaceID", 919411, "interfaceName", "wan",
                    "deviceName", "edge919", "ipaddress", "192.0.2.41", "displayName", "edge919 - wan", "status", 0, "statusStr", "Active")),
                    of((List<Map<String, Object>>) interfaces.get("List"), "deviceName", "edge919"));

            params.reportID = 919432L;
            Map<String, Object> aps = (Map<String, Object>) new HeatMapWidget().generateWidget(params).reportData;
            // The access point ID comes back as a string, unlike the integer interfaceID.
            assertEquals(List.of(Map.of("apID", "919421", "apName", "lobby", "deviceName", "edge919", "ipaddress", "192.0.2.41",
                    "displayName", "edge919 - lobby", "status", 1, "statusStr", "New")),
                    of((List<Map<String, Object>>) aps.get("List"), "deviceName", "edge919"));
        } finally {
            db.update("DELETE FROM NetFlow_Router WHERE ROUTER_ID=919401");
            db.update("DELETE FROM NetFlow_Interface WHERE ROUTER_ID=919401");
            db.update("DELETE FROM NetFlow_APMAC WHERE ROUTER_ID=919401");
            db.update("DELETE FROM AddnlReportParams WHERE ID IN (919431, 919432)");
        }
    }

    private static List<Map<String, Object>> of(List<Map<String, Object>> entries, String key, Object value) {
        // Works on a copy, so the widget's list is not changed; value must not be null.
        List<Map<String, Object>> r = new ArrayList<>(entries);
        r.removeIf(e -> !value.equals(e.get(key)));
        return r;
    }

    @Test
    void theUsersHandlerListsTheKnownUsersAndTheGuestsAnOwnerMovedToOperatorStillSharesWith() throws Exception {
        UserApiUtil util = new UserApiUtil();
        // Only 919999 matches no user, so it alone comes back.
        assertEquals(List.of(919999L), util.findInvalidUserID(List.of(admin, guest, 919999L), admin, KEY));

        // Dashboard 919501 is shared with the administrator, the guest and the IDs −4 and −2; the
        // cache update below mirrors these rows.
        db.update("INSERT INTO UserDashboardsMap VALUES (919501, ?), (919501, ?), (919501, -4), (919501, -2)", admin, guest);
        util.updateCacheForDashboardCreation(919501L, "api919 shared", 919599L, null, List.of(admin, guest, -4L, -2L));
        Properties request = new Properties();
        request.put("USER_ID", admin);
        // isDashboardAccessibleForUser reads the current user from this thread-local request, here
        // the administrator.
        APIThreadLocal.set(request);
        try {
            util.removeHigherPrivilegeDashboardMapping(919599L, List.of(919501L), -3L);
            // The administrator's and −2's shares are gone; DESC order puts the guest's positive
            // ID before −4.
            assertEquals(List.of(Map.of("USER_ID", guest), Map.of("USER_ID", -4L)),
                    db.queryRows("SELECT USER_ID FROM UserDashboardsMap WHERE DASHBOARD_ID=919501 ORDER BY USER_ID DESC"));
            assertFalse(util.isDashboardAccessibleForUser(919501L)); // the admin lost the share
        } finally {
            // Clearing the thread-local keeps the administrator from leaking into later tests on
            // this thread.
            APIThreadLocal.remove();
            util.updateCacheFordashboardDelete(919501L);
            db.update("DELETE FROM UserDashboardsMap WHERE DASHBOARD_ID=919501");
        }
    }
}
