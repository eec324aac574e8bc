// Stand-in for the monitoring host's OSFinder. WMI needs a Windows management (DCOM) client, which neither
// this server nor a served package has: a WMI test answers that it cannot be made here, and no operating
// system is found through WMI.
package com.adventnet.me.opmanager.server.discovery;

import java.util.Properties;

public class OSFinder {

    private static final OSFinder INSTANCE = new OSFinder();

    public static OSFinder getInstance() {
        return INSTANCE;
    }

    public Properties wmiTestPrpWithErrorMessage(String host, Properties credentials) {
        Properties p = new Properties();
        p.setProperty("result", "false");
        p.setProperty("errMsg", "WMI is not available on this server; " + host + " was not contacted");
        return p;
    }

    /** The operating system found through WMI: none here (an empty Properties). */
    public Properties getTypeUsingWMI(String deviceName, Properties credentials) {
        return new Properties();
    }
}
