// Stand-in for the monitoring host's WindowsMgmtUtil: whether this server can manage Windows machines through
// WMI. It has no WMI (DCOM) client, so it cannot.
package com.adventnet.me.opmanager.server.util;

public class WindowsMgmtUtil {

    public static boolean doesOpMSupportWinMgmt() {
        return false;
    }
}
