// Stand-in for the monitoring host's CustomerSiteHandler: the devices of the requesting customer
// (CustomerDevices: USERNAME, MOID joined to ManagedObject), MOID to display name.
package com.adventnet.me.opmanager.server.apminteg;

import com.adventnet.me.opmanager.server.util.OpManagerDBUtil;

import java.sql.SQLException;
import java.util.LinkedHashMap;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;

public class CustomerSiteHandler {

    public static Map getAllDevicesAndID(HttpServletRequest request) {
        Map devices = new LinkedHashMap();
        if (request.getUserPrincipal() == null) {
            return devices;
        }
        try {
            for (Map<String, Object> r : OpManagerDBUtil.getInstance().queryRows("SELECT ManagedObject.MOID, ManagedObject.DISPLAYNAME"
                    + " FROM CustomerDevices INNER JOIN ManagedObject ON CustomerDevices.MOID=ManagedObject.MOID WHERE CustomerDevices.USERNAME=?",
                    request.getUserPrincipal().getName())) {
                devices.put(r.get("MOID"), r.get("DISPLAYNAME"));
            }
        } catch (SQLException e) {
            // no devices
        }
        return devices;
    }
}
