// Stand-in for the monitoring host's RediscoverInterfaces. Walking a device's interface tables and keeping
// interfaces as managed objects is the monitoring host's engine, not rebuilt here: rediscovery finds no
// interfaces, nothing is added (answered as the interface limit being reached, so nothing counts as added)
// and updates are only logged. Which updates are switched on comes from the system settings
// (INTF_UPDATE_<kind> = true).
package com.adventnet.me.opmanager.server.wan;

import com.adventnet.me.opmanager.server.util.OpManagerServerUtil;
import com.adventnet.me.opmanager.topodb.OpManagerObject;
import com.adventnet.nms.topodb.TopoAPI;

import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.TreeMap;
import java.util.logging.Logger;

public class RediscoverInterfaces {

    private static final Logger LOGGER = Logger.getLogger(RediscoverInterfaces.class.getName());
    private static final RediscoverInterfaces INSTANCE = new RediscoverInterfaces();

    public static RediscoverInterfaces getInstance() {
        return INSTANCE;
    }

    public TreeMap rediscoveryForInterfacesOrPorts(String deviceName, TopoAPI tApi) {
        LOGGER.info("Interface rediscovery of " + deviceName + " is done by the monitoring host, not here");
        return new TreeMap();
    }

    public TreeMap rediscoveryForInterfacesOrPorts(String deviceName, TopoAPI tApi, List interfaces) {
        return rediscoveryForInterfacesOrPorts(deviceName, tApi);
    }

    public boolean isUpdateEnabled(String kind) {
        return "true".equalsIgnoreCase(OpManagerServerUtil.systemSettingsProps.getProperty("INTF_UPDATE_" + kind));
    }

    public void updateThisInterface(Properties ifProps, TopoAPI tApi, OpManagerObject device) {
        LOGGER.info("Interface " + ifProps.getProperty("INTERFACENAME") + " of " + device.getName() + " not updated: kept by the monitoring host");
    }

    public void updateThisInterface(Properties ifProps, TopoAPI tApi, OpManagerObject device, Map<String, String> settings) {
        updateThisInterface(ifProps, tApi, device);
    }

    /** True when the interface could not be added because the limit is reached; here nothing is added. */
    public boolean addThisToDB(Properties ifProps, TopoAPI tApi, OpManagerObject device) {
        LOGGER.info("Interface " + ifProps.getProperty("INTERFACENAME") + " of " + device.getName() + " not added: no interface allowance");
        return true;
    }
}
