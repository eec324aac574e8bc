// Stand-in for the monitoring host's WLANDiscovery. Reading the access points and users of a wireless
// controller is the monitoring host's engine, not rebuilt here: no access points or users are found.
package com.adventnet.me.opmanager.discovery;

import com.adventnet.nms.topodb.ManagedObject;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.logging.Logger;

public class WLANDiscovery {

    private static final Logger LOGGER = Logger.getLogger(WLANDiscovery.class.getName());
    private static final WLANDiscovery INSTANCE = new WLANDiscovery();

    public static WLANDiscovery getInstance() {
        return INSTANCE;
    }

    public List<Map<String, Object>> getArubaAccessPoints(ManagedObject controller) {
        LOGGER.info("Access point discovery of " + controller.getName() + " is done by the monitoring host, not here");
        return new ArrayList<Map<String, Object>>();
    }

    public List<Map<String, Object>> getArubaUserDetails(ManagedObject controller) {
        return new ArrayList<Map<String, Object>>();
    }
}
