// Stand-in for the monitoring host's NetworkDiscovery. Discovering devices is the monitoring host's engine,
// not rebuilt here: a request is logged and nothing is discovered.
package com.adventnet.me.opmanager.server.discovery;

import java.util.List;
import java.util.logging.Logger;

public class NetworkDiscovery {

    private static final Logger LOGGER = Logger.getLogger(NetworkDiscovery.class.getName());
    private static final NetworkDiscovery INSTANCE = new NetworkDiscovery();

    public static NetworkDiscovery getInstance() {
        return INSTANCE;
    }

    public void startDevicesDiscovery(List devices, String[] credentials, String netMask) {
        LOGGER.info("Discovery of " + devices + " is done by the monitoring host, not here");
    }
}
