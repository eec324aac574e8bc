// Stand-in for the monitoring host's DownDevices: whether a device is down, from its status in the
// ManagedObject table (1 = critical, the status of a device that does not answer).
package com.adventnet.me.opmanager.server.util;

public class DownDevices {

    private static final DownDevices INSTANCE = new DownDevices();

    public static DownDevices getInstance() {
        return INSTANCE;
    }

    public boolean isDown(String deviceName) {
        Object status = OpManagerDBUtil.getInstance().queryValue("SELECT STATUS FROM ManagedObject WHERE NAME=?", deviceName);
        return status != null && ((Number) status).intValue() == 1;
    }
}
