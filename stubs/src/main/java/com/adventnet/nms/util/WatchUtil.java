// Stand-in for the monitoring host's WatchUtil: the address a device name resolves to.
package com.adventnet.nms.util;

import java.net.InetAddress;
import java.net.UnknownHostException;

public final class WatchUtil {

    private WatchUtil() {
    }

    /** The IP address of the name, or the name itself when it does not resolve. */
    public static String getIP(String name) {
        try {
            return InetAddress.getByName(name).getHostAddress();
        } catch (UnknownHostException e) {
            return name;
        }
    }
}
