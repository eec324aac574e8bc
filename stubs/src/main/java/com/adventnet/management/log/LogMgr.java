// Stand-in for the monitoring host's LogMgr: the named log users, one per name, each on the
// java.util.logging logger of that name.
package com.adventnet.management.log;

import java.util.HashMap;
import java.util.Map;

public final class LogMgr {

    private static final Map<String, LogUser> USERS = new HashMap<String, LogUser>();

    private LogMgr() {
    }

    public static synchronized LogUser getLogUser(String name) {
        LogUser user = USERS.get(name);
        if (user == null) {
            user = new DefaultLogUser(name, 4, null);
            USERS.put(name, user);
        }
        return user;
    }
}
