// Stand-in for the monitoring host's AgentDetailsUtil: the MOID of a device and removal of its agent mapping
// (AgentDeviceMapping, MOID).
package com.calvodex.opmanager.agent.utils;

import com.adventnet.me.opmanager.server.util.OpManagerDBUtil;

import java.sql.SQLException;

public class AgentDetailsUtil {

    public static String getMOIDFromDeviceName(String deviceName) {
        Object id = OpManagerDBUtil.getInstance().queryValue("SELECT MOID FROM ManagedObject WHERE NAME=?", deviceName);
        return id == null ? null : id.toString();
    }

    public static void removeDeviceMapping(String moid) throws SQLException {
        if (moid != null) {
            OpManagerDBUtil.getInstance().update("DELETE FROM AgentDeviceMapping WHERE MOID=?", Long.valueOf(moid));
        }
    }
}
