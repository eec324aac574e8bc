// Stand-in for the monitoring host's DiscoverySettingsApi: the discovery settings (addresses excluded from
// discovery in DiscoveryExclusions: IPADDRESS) and adding a scanned device, which is the monitoring host's
// work: nothing is added here and the result says so.
package com.adventnet.me.opmanager.server.util;

import java.util.Map;
import java.util.Properties;

public class DiscoverySettingsApi {

    private static final DiscoverySettingsApi INSTANCE = new DiscoverySettingsApi();

    public static DiscoverySettingsApi getHandle() {
        return INSTANCE;
    }

    /** Whether an address may be discovered: known and not excluded. */
    public boolean checkIP(String ip) {
        if (ip == null || ip.isEmpty()) {
            return false;
        }
        Object n = OpManagerDBUtil.getInstance().queryValue("SELECT COUNT(*) FROM DiscoveryExclusions WHERE IPADDRESS=?", ip);
        return n == null || ((Number) n).intValue() == 0;
    }

    /** Whether the name is a host name rather than an address. */
    public boolean isItDNSName(String name) {
        return name != null && !name.matches("[0-9.]+") && !name.contains(":");
    }

    public Properties addDevice(Map scanResult, String deviceName, String[] credentials, long rangeId) {
        Properties p = new Properties();
        p.setProperty("result", deviceName + " was not added: devices are added by the monitoring host");
        return p;
    }
}
