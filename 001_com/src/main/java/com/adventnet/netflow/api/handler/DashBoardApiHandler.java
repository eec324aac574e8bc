/*
 * Builds the data for two dashboard heat maps, one over managed interfaces and one over wireless
 * access points, and puts it into a map the caller supplies. Each public method walks its query
 * rows once. It turns every row into an entry map holding ids, names, a numeric status and that
 * status's label, and counts how many entries have each status. A second pass turns those counts
 * into Label/Status/Count maps through getDetail. The two methods differ only in the query and in
 * the words each status gets.
 */
package com.adventnet.netflow.api.handler;

import com.adventnet.netflow.flow.util.NetFlowUtil;
import com.adventnet.netflow.utils.DBQueryUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;

/**
 * Data of the NFA dashboard widgets served through the host's widget API: the heat maps of the
 * managed interfaces (by flow status) and of the wireless access points (by state). Both fill
 * toRet with "List" (one entry per element) and "Details" (Label, Status, Count per status).
 */
public class DashBoardApiHandler {

    /** Managed interfaces; status 0 receiving flows, 1 no flows of late, 3 not yet known. */
    public void getHeatMapData(HttpServletRequest request, HashMap toRet) {
        // Only managed interfaces with a non-zero index are read, sorted by device display name
        // and then link name, and the List keeps that order.
        List rows = DBQueryUtil.getInstance().getResult("select INTERFACE_ID, LINK_NAME, ROUTER_DISPLAYNAME, ROUTER_IP from NetFlow_Interface inner join NetFlow_Router on NetFlow_Router.ROUTER_ID = NetFlow_Interface.ROUTER_ID where NetFlow_Interface.STATE = 0 and INTERFACE_INDEX != 0 order by ROUTER_DISPLAYNAME, LINK_NAME", 4, (LinkedList) null);
        ArrayList list = new ArrayList();
        Map<Integer, Integer> counts = new LinkedHashMap<Integer, Integer>();
        for (int i = 0; i < rows.size(); i++) {
            List row = (List) rows.get(i);
            Integer ifID = Integer.valueOf((String) row.get(0));
            // The status comes from NetFlowUtil for each interface id, not from a column of the
            // queried row.
            int status = NetFlowUtil.getInstance().getInterfaceStatus(ifID);
            HashMap entry = new HashMap();
            entry.put("interfaceID", ifID);
            entry.put("interfaceName", row.get(1));
            entry.put("deviceName", row.get(2));
            entry.put("ipaddress", row.get(3));
            // For device "R1" and link "Gi0/1" the display name is "R1 - Gi0/1".
            entry.put("displayName", row.get(2) + " - " + row.get(1));
            entry.put("status", status);
            entry.put("statusStr", getIntfStatusStr(status));
            list.add(entry);
            // The LinkedHashMap keeps statuses in the order they are first met, so statuses 0, 0,
            // 3 give {0=2, 3=1} and Details lists Active before Unknown.
            counts.put(status, counts.containsKey(status) ? counts.get(status) + 1 : 1);
        }
        ArrayList details = new ArrayList();
        for (Map.Entry<Integer, Integer> count : counts.entrySet()) {
            details.add(getDetail(getIntfStatusStr(count.getKey()), count.getKey(), count.getValue()));
        }
        // Any earlier "List" or "Details" in toRet is replaced; with no rows, both are empty
        // lists.
        toRet.put("List", list);
        toRet.put("Details", details);
    }

    /** Access points of the wireless controllers; status is their state (0 managed, 1 new, 2 unmanaged). */
    public void getWlcHeatMapData(HttpServletRequest request, HashMap toRet) {
        // Access points in state 3 are left out, and the state column itself serves as the status,
        // with no per-item lookup.
        List rows = DBQueryUtil.getInstance().getResult("select APMAC_ID, APMAC_NAME, ROUTER_DISPLAYNAME, ROUTER_IP, NetFlow_APMAC.STATE from NetFlow_APMAC inner join NetFlow_Router on NetFlow_Router.ROUTER_ID = NetFlow_APMAC.ROUTER_ID where NetFlow_APMAC.STATE != 3 order by ROUTER_DISPLAYNAME, APMAC_NAME", 5, (LinkedList) null);
        ArrayList list = new ArrayList();
        Map<Integer, Integer> counts = new LinkedHashMap<Integer, Integer>();
        for (int i = 0; i < rows.size(); i++) {
            List row = (List) rows.get(i);
            // The fifth column must hold an integer, or NumberFormatException leaves the method
            // before toRet is touched.
            int status = Integer.parseInt((String) row.get(4));
            HashMap entry = new HashMap();
            entry.put("apID", row.get(0));
            entry.put("apName", row.get(1));
            entry.put("deviceName", row.get(2));
            entry.put("ipaddress", row.get(3));
            entry.put("displayName", row.get(2) + " - " + row.get(1));
            entry.put("status", status);
            entry.put("statusStr", getAPStatusStr(status));
            list.add(entry);
            counts.put(status, counts.containsKey(status) ? counts.get(status) + 1 : 1);
        }
        ArrayList details = new ArrayList();
        for (Map.Entry<Integer, Integer> count : counts.entrySet()) {
            details.add(getDetail(getAPStatusStr(count.getKey()), count.getKey(), count.getValue()));
        }
        toRet.put("List", list);
        toRet.put("Details", details);
    }

    /**
     * Makes one Details entry; both callers pass the label of the same status they pass in.
     */
    private HashMap getDetail(String label, int status, int count) {
        HashMap detail = new HashMap();
        detail.put("Label", label);
        detail.put("Status", status);
        detail.put("Count", count);
        return detail;
    }

    private String getIntfStatusStr(int status) {
        // Any status other than 0 and 3 reads "Inactive", for example 1 or an unexpected 2.
        return status == 0 ? "Active" : (status == 3 ? "Unknown" : "Inactive");
    }

    private String getAPStatusStr(int status) {
        // Every state other than 0 and 1 reads "Unmanaged"; state 3 does not reach here because
        // the query excludes it.
        return status == 0 ? "Managed" : (status == 1 ? "New" : "Unmanaged");
    }
}
