// Stand-in for the monitoring host's InterfaceHandlingDBUtil: the count of interfaces per device and in all
// (kept while the server runs), and the names of interfaces deleted from the device (DeletedInterfaces,
// NAME).
package com.adventnet.me.opmanager.server.util;

import java.sql.SQLException;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.logging.Level;
import java.util.logging.Logger;

public class InterfaceHandlingDBUtil {

    private static final Logger LOGGER = Logger.getLogger(InterfaceHandlingDBUtil.class.getName());
    private static final InterfaceHandlingDBUtil INSTANCE = new InterfaceHandlingDBUtil();
    private static final AtomicInteger INTF_COUNT = new AtomicInteger();
    private static final Map<String, AtomicInteger> DEVICE_INTF_COUNT = new ConcurrentHashMap<String, AtomicInteger>();

    public static InterfaceHandlingDBUtil getInstance() {
        return INSTANCE;
    }

    public static void decrementDevIntfCount(String deviceName) {
        DEVICE_INTF_COUNT.computeIfAbsent(deviceName, k -> new AtomicInteger()).decrementAndGet();
    }

    public static void decrementIntfCount() {
        INTF_COUNT.decrementAndGet();
    }

    public void checkAndUpdateDeletedInterfacesTable(String interfaceName) {
        try {
            Object n = OpManagerDBUtil.getInstance().queryValue("SELECT COUNT(*) FROM DeletedInterfaces WHERE NAME=?", interfaceName);
            if (n != null && ((Number) n).intValue() == 0) {
                OpManagerDBUtil.getInstance().update("INSERT INTO DeletedInterfaces (NAME) VALUES (?)", interfaceName);
            }
        } catch (SQLException e) {
            LOGGER.log(Level.WARNING, "Cannot record the deleted interface " + interfaceName, e);
        }
    }
}
