// Stand-in for the monitoring host's APIUtil: who the API request on this thread is for (USER_ID in
// APIThreadLocal), which address a device is polled through (OpManagerObject.POLLUSINGIPADDRESS, else the
// device itself), and the cache of dashboard dials by device.
package com.adventnet.me.opmanager.server.api;

import com.adventnet.me.opmanager.server.util.APIThreadLocal;
import com.adventnet.me.opmanager.server.util.OpManagerDBUtil;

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

    public String getPollUsing(String deviceName) {
        Object ip = OpManagerDBUtil.getInstance().queryValue("SELECT POLLUSINGIPADDRESS FROM OpManagerObject WHERE NAME=?", deviceName);
        return ip == null || ip.toString().trim().isEmpty() ? deviceName : ip.toString();
    }
}
