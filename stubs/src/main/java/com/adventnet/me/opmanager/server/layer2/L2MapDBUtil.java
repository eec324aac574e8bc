// Stand-in for the monitoring host's L2MapDBUtil: the layer-2 neighbours the host has found, read from its
// L2Connectivity table (SWITCHNAME, PORTINDEX, IFNAME, NEIGHBOR, NEIGHBORIF, CATEGORY, SOURCE: 'CDP' for
// links learned from CDP, else 'FDB') into SwitchLinks and per-port neighbour lists.
package com.adventnet.me.opmanager.server.layer2;

import com.adventnet.me.opmanager.server.util.OpManagerDBUtil;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.logging.Level;
import java.util.logging.Logger;

public class L2MapDBUtil {

    private static final Logger LOGGER = Logger.getLogger(L2MapDBUtil.class.getName());
    private static final L2MapDBUtil INSTANCE = new L2MapDBUtil();

    public static L2MapDBUtil getInstance() {
        return INSTANCE;
    }

    private List<Map<String, Object>> rows(String sql, Object... params) {
        try {
            return OpManagerDBUtil.getInstance().queryRows(sql, params);
        } catch (SQLException e) {
            LOGGER.log(Level.WARNING, "Cannot read the layer-2 connectivity", e);
            return new ArrayList<Map<String, Object>>();
        }
    }

    private static SwitchLink link(Map<String, Object> r) {
        return new SwitchLink(str(r.get("SWITCHNAME")), str(r.get("IFNAME")), str(r.get("NEIGHBOR")), str(r.get("NEIGHBORIF")), str(r.get("CATEGORY")));
    }

    private static String str(Object o) {
        return o == null ? null : o.toString();
    }

    /** Links learned from CDP, of one device or (name null) of all. */
    public List getConnectivityFromCDP(String name) {
        List<SwitchLink> links = new ArrayList<SwitchLink>();
        for (Map<String, Object> r : name == null ? rows("SELECT * FROM L2Connectivity WHERE SOURCE='CDP'")
                : rows("SELECT * FROM L2Connectivity WHERE SOURCE='CDP' AND SWITCHNAME=?", name)) {
            links.add(link(r));
        }
        return links;
    }

    /** Links from the switch's ports to devices that are not switches. */
    public List getEndDeviceConnectivity(String switchName) {
        List<SwitchLink> links = new ArrayList<SwitchLink>();
        for (Map<String, Object> r : rows("SELECT * FROM L2Connectivity WHERE SOURCE<>'CDP' AND SWITCHNAME=? AND CATEGORY<>'Switch'", switchName)) {
            links.add(link(r));
        }
        return links;
    }

    /** Port index to the sorted names of the switches seen on that port. */
    public Properties getPortIndexToSwitchesConnectivityOfSwitch(String switchName) {
        Properties ports = new Properties();
        for (Map<String, Object> r : rows("SELECT PORTINDEX, NEIGHBOR FROM L2Connectivity WHERE SOURCE<>'CDP' AND SWITCHNAME=? AND CATEGORY='Switch'", switchName)) {
            String port = str(r.get("PORTINDEX"));
            List<String> switches = (List<String>) ports.get(port);
            if (switches == null) {
                switches = new ArrayList<String>();
                ports.put(port, switches);
            }
            switches.add(str(r.get("NEIGHBOR")));
        }
        for (Object l : ports.values()) {
            Collections.sort((List<String>) l);
        }
        return ports;
    }

    /** Port index to interface name. */
    public Map getSnmpIndexVsIfNameMap(String switchName) {
        Map<String, String> m = new HashMap<String, String>();
        for (Map<String, Object> r : rows("SELECT DISTINCT PORTINDEX, IFNAME FROM L2Connectivity WHERE SWITCHNAME=?", switchName)) {
            if (r.get("IFNAME") != null) {
                m.put(str(r.get("PORTINDEX")), str(r.get("IFNAME")));
            }
        }
        return m;
    }
}
