// Stand-in for the maker's usage-tracking and update-service client. This server reports nothing to the
// maker and receives nothing from it: no service packs are offered, none is downloaded, and status reports
// are only logged.
package com.me.tools.zcutil;

import java.util.Properties;
import java.util.Vector;
import java.util.logging.Logger;

public class METrack implements Runnable {

    private static final Logger LOGGER = Logger.getLogger(METrack.class.getName());

    public METrack(String confDir, String homeDir, String productCode, Object arg1, Object arg2, boolean start, Properties proxy, Object arg3) {
        LOGGER.fine("Usage tracking is not part of this server");
    }

    public void run() {
    }

    public static void shutdown(Properties proxy) {
    }

    public static void updateServicePackInstallationStatus(String status, String message, String buildNo, Properties proxy) {
        LOGGER.info("Service pack " + buildNo + ": " + status + " - " + message);
    }

    /** The service packs offered: none. */
    public Vector<Properties> getServicePacksAvailableForDownload(Properties proxy) {
        return new Vector<Properties>();
    }

    public boolean downLoadServicePack(String id, String silent, Properties proxy) {
        return false;
    }
}
