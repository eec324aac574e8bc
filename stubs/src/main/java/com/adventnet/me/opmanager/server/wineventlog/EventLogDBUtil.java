// Stand-in for the monitoring host's EventLogDBUtil: the category of a device (OpManagerObject.CATEGORY),
// null when the device is unknown.
package com.adventnet.me.opmanager.server.wineventlog;

import com.adventnet.me.opmanager.server.util.OpManagerDBUtil;

public class EventLogDBUtil {

    private static final EventLogDBUtil INSTANCE = new EventLogDBUtil();

    public static EventLogDBUtil getInstance() {
        return INSTANCE;
    }

    public String getCategoryForDevice(String deviceName) {
        Object c = OpManagerDBUtil.getInstance().queryValue("SELECT CATEGORY FROM OpManagerObject WHERE NAME=?", deviceName);
        return c == null ? null : c.toString();
    }
}
