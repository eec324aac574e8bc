// Stand-in for the monitoring host's XenUtil: the XenServer entry of a device (XenServer.SERVERID by MONAME),
// null when none.
package com.calvodex.opmanager.virtual.xen.util;

import com.adventnet.me.opmanager.server.util.OpManagerDBUtil;

public class XenUtil {

    private static final XenUtil INSTANCE = new XenUtil();

    public static XenUtil getInstance() {
        return INSTANCE;
    }

    public Long getXenServerID(String moName) {
        Object id = OpManagerDBUtil.getInstance().queryValue("SELECT SERVERID FROM XenServer WHERE MONAME=?", moName);
        return id == null ? null : ((Number) id).longValue();
    }
}
