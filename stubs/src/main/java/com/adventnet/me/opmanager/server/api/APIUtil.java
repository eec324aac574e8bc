// Stand-in for the monitoring host's APIUtil: who the API request on this thread is for (USER_ID in
// APIThreadLocal), which name a device is polled by (its DNS name or IP address, as OpManagerObject.POLLUSINGIPADDRESS
// says; the device name itself when unknown), and the cache of dashboard dials by device.
package com.adventnet.me.opmanager.server.api;

import com.adventnet.me.opmanager.server.util.APIThreadLocal;
import com.adventnet.me.opmanager.server.util.OpManagerDBUtil;

import java.sql.SQLException;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.ConcurrentHashMap;

public class APIUtil {

    public static final Map<String, Object> dialsMap = new ConcurrentHashMap<String, Object>();

    private static final APIUtil INSTANCE = new APIUtil();

    public static APIUtil getInstance() {
        return INSTANCE;
    }

    /** The user of the request on this thread, or null when none is set. */
    public Long getUserId() {
        Object v = APIThreadLocal.get();
        if (!(v instanceof Properties)) {
            return null;
        }
        Object id = ((Properties) v).get("USER_ID");
        if (id == null) {
            return null;
        }
        return id instanceof Number ? ((Number) id).longValue() : Long.valueOf(id.toString());
    }

    /** The name a device is polled by: its DNS name when it is polled by name, else its IP address. */
    public String getPollUsing(String deviceName) {
        try {
            List<Map<String, Object>> rows = OpManagerDBUtil.getInstance().queryRows("SELECT OpManagerObject.POLLUSINGIPADDRESS,"
                    + " OpManagerObject.DNSNAME, TopoObject.IPADDRESS FROM OpManagerObject INNER JOIN TopoObject ON"
                    + " OpManagerObject.NAME=TopoObject.NAME WHERE OpManagerObject.NAME=?", deviceName);
            if (rows.isEmpty()) {
                return deviceName;
            }
            Map<String, Object> r = rows.get(0);
            Object target = "false".equalsIgnoreCase(String.valueOf(r.get("POLLUSINGIPADDRESS"))) ? r.get("DNSNAME") : r.get("IPADDRESS");
            return target == null || target.toString().trim().isEmpty() ? deviceName : target.toString();
        } catch (SQLException e) {
            return deviceName;
        }
    }
}
