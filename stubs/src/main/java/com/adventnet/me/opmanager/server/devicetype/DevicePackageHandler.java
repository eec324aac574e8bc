// Stand-in for the monitoring host's DevicePackageHandler: device template settings (system settings by
// name; DIRECT_CONNECTION_TO_INTERNET is "false" when a proxy is set and no setting says otherwise) and
// vendor ids (Vendors: VENDORNAME, VENDORID).
package com.adventnet.me.opmanager.server.devicetype;

import com.adventnet.me.opmanager.server.util.OpManagerDBUtil;
import com.adventnet.me.opmanager.server.util.OpManagerServerUtil;
import com.adventnet.me.opmanager.server.util.ProxyUtil;

public class DevicePackageHandler {

    private static final DevicePackageHandler INSTANCE = new DevicePackageHandler();

    public static DevicePackageHandler getInstance() {
        return INSTANCE;
    }

    public String getDeviceTemplateProp(String name) {
        String v = OpManagerServerUtil.systemSettingsProps.getProperty(name);
        if (v == null && "DIRECT_CONNECTION_TO_INTERNET".equals(name)) {
            return String.valueOf(!ProxyUtil.getInstance().isProxyEnabled());
        }
        return v;
    }

    public Long getVendorID(String vendorName) {
        Object id = OpManagerDBUtil.getInstance().queryValue("SELECT VENDORID FROM Vendors WHERE VENDORNAME=?", vendorName);
        return id == null ? null : ((Number) id).longValue();
    }
}
