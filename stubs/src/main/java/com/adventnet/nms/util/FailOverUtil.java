// Stand-in for the monitoring host's FailOverUtil: the failover pair this server belongs to. It runs
// standalone (see NmsUtil.getServerRole), so there are no failover details.
package com.adventnet.nms.util;

import java.util.Properties;

public final class FailOverUtil {

    private FailOverUtil() {
    }

    public static Properties getFailoverDetails() {
        return new Properties();
    }
}
