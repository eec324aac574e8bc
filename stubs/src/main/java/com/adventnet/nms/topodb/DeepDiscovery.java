// Stand-in for the monitoring host's DeepDiscovery, which probes newly found devices with the given
// credentials and adds them to the host's topology. That discovery engine and topology are not part of
// this server, so the devices are only logged as not discovered.
package com.adventnet.nms.topodb;

import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

public class DeepDiscovery {

    private static final Logger LOGGER = Logger.getLogger(DeepDiscovery.class.getName());

    public void deepDiscovery(Map devices, String[] credentials, long rangeId) {
        deepDiscovery(devices, credentials, rangeId, null);
    }

    public void deepDiscovery(Map devices, String[] credentials, long rangeId, ManagedObject existing) {
        LOGGER.log(Level.WARNING, "Deep discovery is not available in this server; range {0}: {1} device(s) not discovered",
                new Object[] {rangeId, devices == null ? 0 : devices.size()});
    }
}
