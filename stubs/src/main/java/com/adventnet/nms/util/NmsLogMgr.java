// Stand-in for the monitoring host's NmsLogMgr: the host's standing log users.
package com.adventnet.nms.util;

import com.adventnet.management.log.LogMgr;
import com.adventnet.management.log.LogUser;

public final class NmsLogMgr {

    public static LogUser EVENTUSER = LogMgr.getLogUser("EVENTUSER");
    public static LogUser MAPERR = LogMgr.getLogUser("MAPERR");
    public static LogUser TOPOERR = LogMgr.getLogUser("TOPOERR");

    private NmsLogMgr() {
    }

    public static void init() {
        EVENTUSER = LogMgr.getLogUser("EVENTUSER");
        MAPERR = LogMgr.getLogUser("MAPERR");
        TOPOERR = LogMgr.getLogUser("TOPOERR");
    }
}
