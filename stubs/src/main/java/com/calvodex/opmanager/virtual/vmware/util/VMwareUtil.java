// Stand-in for the monitoring host's VMwareUtil: the vCenter a device is managed through (VIEntity.VCENTERID),
// null when none.
package com.calvodex.opmanager.virtual.vmware.util;

import com.adventnet.me.opmanager.server.util.OpManagerDBUtil;

public class VMwareUtil {

    public static Long getvCenterId(String moName) {
        Object id = OpManagerDBUtil.getInstance().queryValue("SELECT VCENTERID FROM VIEntity WHERE MONAME=?", moName);
        return id == null ? null : ((Number) id).longValue();
    }
}
