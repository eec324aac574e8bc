// Stand-in for the monitoring host's MODBUtil: device ids and names (ManagedObject) and the vendor of a
// device type (DeviceTypes.TYPE to VENDORNAME).
package com.adventnet.me.opmanager.server.util;

public class MODBUtil {

    private static final MODBUtil INSTANCE = new MODBUtil();

    public static MODBUtil getInstance() {
        return INSTANCE;
    }

    /** The MOID of a device, -1 when it is unknown. */
    public long getMoID(String moName) {
        Object id = OpManagerDBUtil.getInstance().queryValue("SELECT MOID FROM ManagedObject WHERE NAME=?", moName);
        return id == null ? -1L : ((Number) id).longValue();
    }

    public String getMONameForId(long moId) {
        Object n = OpManagerDBUtil.getInstance().queryValue("SELECT NAME FROM ManagedObject WHERE MOID=?", moId);
        return n == null ? null : n.toString();
    }

    public String getVendorName(String deviceType) {
        Object v = OpManagerDBUtil.getInstance().queryValue("SELECT VENDORNAME FROM DeviceTypes WHERE TYPE=?", deviceType);
        return v == null ? null : v.toString();
    }
}
