/*
 * Drives the InterfaceView and InterfaceElementAvailabilityWidgets widgets against database rows
 * inserted with fixed IDs. Requests are built as a dynamic proxy whose attributes land in a map
 * the test inspects. showEdit fills that map with what the edit form needs and returns the view
 * name, saveEdit stores the form values, and generateWidget answers with the grid's data. Each
 * test's rows are removed after it, whatever the outcome.
 */
package com.adventnet.me.opmanager.server.widgets;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.adventnet.me.opmanager.server.util.OpManagerDBUtil;

import java.lang.reflect.Proxy;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

/** The interface widgets of a dashboard: the interface grid and its edit form, and the interface availability form. */
class WidgetsTest {

    private final OpManagerDBUtil db = OpManagerDBUtil.getInstance();

    /** A request with the given parameters whose attributes are kept in the given map. */
    static HttpServletRequest request(Map<String, Object> attributes, String... params) {
        Map<String, String> p = new HashMap<>();
        // Parameters come as name, value pairs. An odd count would fail on the missing value, and
        // a repeated name keeps its last value.
        for (int i = 0; i < params.length; i += 2) {
            p.put(params[i], params[i + 1]);
        }
        return (HttpServletRequest) Proxy.newProxyInstance(WidgetsTest.class.getClassLoader(), new Class[] {HttpServletRequest.class},
                (proxy, m, args) -> switch (m.getName()) {
                    case "getParameter" -> p.get(args[0]);
                    case "getAttribute" -> attributes.get(args[0]);
                    case "setAttribute" -> attributes.put((String) args[0], args[1]);
                    default -> null;
                });
    }

    @AfterEach
    void clean() throws Exception {
        // The ID ranges cover the rows of both tests, so one cleanup suits either test.
        db.update("DELETE FROM WidgetAssociation WHERE ASSOCIATIONID BETWEEN 925901 AND 925902");
        db.update("DELETE FROM AddnlReportParams WHERE ID BETWEEN 925911 AND 925912");
        db.update("DELETE FROM WidgetElementMap WHERE ASSOCIATIONID=925902");
        db.update("DELETE FROM ManagedObject WHERE MOID BETWEEN 925921 AND 925923");
    }

    @Test
    void theInterfaceGridWidgetAsksForTheViewsInterfacesAndKeepsItsHideEmptySetting() throws Exception {
        db.update("INSERT INTO WidgetAssociation (ASSOCIATIONID, WIDGETID, DASHBOARDID, PERIOD) VALUES (925901, 925911, 1, 'today')");
        db.update("INSERT INTO AddnlReportParams (ID, KEYCOLUMN, VALUECOLUMN) VALUES (925911, 'rows', '25')");
        InterfaceView view = new InterfaceView();
        // The hide setting is saved for association 925901 under widget 925911, the ID the grid
        // later asks with as reportID.
        view.saveEdit(925901L, request(new HashMap<>(), "hideEmptyDevices", "true", "widgetID", "925911"), null);
        Map<String, Object> shown = new HashMap<>();
        // The edit form reads back the saved flag, plus the period 'today' stored on the
        // association row.
        assertEquals("editInterfaceView", view.showEdit(925901L, request(shown), null));
        assertEquals("true", shown.get("hideEmptyDevices"));
        assertEquals("today", shown.get("period"));

        WidgetParams params = new WidgetParams();
        params.reportID = 925911L;
        params.category = "Router";
        // The business view name loses its _bv suffix: Branch_bv is sent as bvName Branch.
        params.bview = "Branch_bv";
        params.range.showOnly = "today";
        WidgetResponse response = view.generateWidget(params);

        assertEquals(Map.of("apiUrl", "/client/api/json/v2/device/listDevices?getInterfaces=true", "category", "Router",
                "bvName", "Branch", "showOnly", "today"), response.reportData);
        // rows comes from the AddnlReportParams row of report 925911, alongside the saved hide
        // flag.
        assertEquals(Map.of("type", "OpmRemoteGrid", "rows", "25", "hideEmptyDevices", "true"), response.additionalRespData);
        assertEquals("Grid", response.forward);
    }

    @Test
    void theInterfaceAvailabilityFormListsTheManagedDevicesAndTheChosenOnes() throws Exception {
        db.update("INSERT INTO WidgetAssociation (ASSOCIATIONID, WIDGETID, DASHBOARDID, PERIOD) VALUES (925902, 925912, 1, 'last7days')");
        db.update("INSERT INTO WidgetElementMap (ASSOCIATIONID, MOID) VALUES (925902, 925922)");
        // Two managed devices and one unmanaged one; only the managed ones may appear among the
        // form's choices.
        db.update("INSERT INTO ManagedObject (MOID, NAME, DISPLAYNAME, MANAGED) VALUES (925921, 'w-core', 'core', true), "
                + "(925922, 'w-edge', 'edge', true), (925923, 'w-old', 'old', false)");
        Map<String, Object> shown = new HashMap<>();

        String view = new InterfaceElementAvailabilityWidgets().showEdit(925902L, request(shown), null);

        assertEquals("editIfElementAvail", view);
        // The devices map is keyed by Long MOID and holds display names.
        Map devices = (Map) shown.get("devices");
        assertEquals("core", devices.get(925921L));
        assertEquals("edge", devices.get(925922L));
        assertEquals(false, devices.containsKey(925923L));
        // Only the MOID mapped to the association counts as chosen, and timeRange comes from the
        // association's PERIOD.
        assertEquals(List.of(925922L), shown.get("selectedMOIDs"));
        assertEquals("last7days", shown.get("timeRange"));
    }
}
