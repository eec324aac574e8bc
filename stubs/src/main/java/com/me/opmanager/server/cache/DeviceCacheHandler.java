// Stand-in for the monitoring host's DeviceCacheHandler: a device's addresses, read from TopoObject.IPADDRESS
// and OpManagerObject (DNSNAME, POLLUSINGIPADDRESS) each time; null for an unknown device.
package com.me.opmanager.server.cache;

import com.adventnet.me.opmanager.server.util.OpManagerDBUtil;

import java.sql.SQLException;
import java.util.List;
import java.util.Map;

public class DeviceCacheHandler {

    private static final DeviceCacheHandler INSTANCE = new DeviceCacheHandler();

    public static DeviceCacheHandler getInstance() {
        return INSTANCE;
    }

    public DeviceCache getDevice(String moName) throws SQLException {
        List<Map<String, Object>> rows = OpManagerDBUtil.getInstance().queryRows("SELECT TopoObject.IPADDRESS, OpManagerObject.DNSNAME,"
                + " OpManagerObject.POLLUSINGIPADDRESS FROM TopoObject INNER JOIN OpManagerObject ON TopoObject.NAME=OpManagerObject.NAME"
                + " WHERE TopoObject.NAME=?", moName);
        if (rows.isEmpty()) {
            return null;
        }
        Map<String, Object> r = rows.get(0);
        return new DeviceCache(str(r.get("IPADDRESS")), str(r.get("DNSNAME")), str(r.get("POLLUSINGIPADDRESS")));
    }

    private static String str(Object o) {
        return o == null ? null : o.toString();
    }
}
