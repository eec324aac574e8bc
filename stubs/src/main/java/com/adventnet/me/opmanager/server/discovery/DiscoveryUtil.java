// Stand-in for the monitoring host's DiscoveryUtil: how many threads to discover a number of devices with
// (one per device, within the given bounds).
package com.adventnet.me.opmanager.server.discovery;

public class DiscoveryUtil {

    private static final DiscoveryUtil INSTANCE = new DiscoveryUtil();

    public static DiscoveryUtil getInstance() {
        return INSTANCE;
    }

    public int getThreadCount(int devices, int min, int max) {
        return Math.max(min, Math.min(max, devices));
    }
}
