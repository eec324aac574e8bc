// Stand-in for the monitoring host's Discovery. Scanning networks for devices is the monitoring host's
// engine, not rebuilt here: a scan finds nothing (an empty result, range id -1) and says so in the log.
package com.adventnet.me.opmanager.server.discovery;

import java.util.HashMap;
import java.util.Properties;
import java.util.logging.Logger;

public class Discovery {

    private static final Logger LOGGER = Logger.getLogger(Discovery.class.getName());

    private long networkId = -1;

    public HashMap performNmapDiscoveryForADevice(String deviceName, String netMask, String[] credentials) {
        LOGGER.info("Device discovery of " + deviceName + " is done by the monitoring host, not here");
        return new HashMap();
    }

    public long getNetworkID() {
        return networkId;
    }

    /** The id of the discovered range: -1, nothing was scanned. */
    public long performNmapDiscovery(String fromIP, String toIP, Properties props, String[] credentials, boolean isRange, String tag,
            boolean isRediscovery, boolean isIPv6) {
        LOGGER.info("Network discovery of " + fromIP + " - " + toIP + " is done by the monitoring host, not here");
        return networkId;
    }
}
