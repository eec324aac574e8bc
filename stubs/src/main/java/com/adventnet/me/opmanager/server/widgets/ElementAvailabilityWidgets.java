// Stand-in for the monitoring host's ElementAvailabilityWidgets: the availability widget of chosen elements.
// Availability is worked out from the host's status history, which this server does not keep: asked for
// data, the widget answers that there is none. Its edit form lists the managed devices.
package com.adventnet.me.opmanager.server.widgets;

import com.adventnet.me.opmanager.server.reports.DataNotFoundException;
import com.adventnet.me.opmanager.server.util.OpManagerDBUtil;

import java.sql.SQLException;
import java.util.LinkedHashMap;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;

public class ElementAvailabilityWidgets extends DefaultWidgetDataSource {

    public WidgetResponse generateWidget(WidgetParams params) throws DataNotFoundException {
        throw new DataNotFoundException("No availability history is kept on this server");
    }

    /** Puts every managed device (MOID to display name) in the request as "devices". */
    public void setAllElements(HttpServletRequest request) {
        Map<Object, Object> devices = new LinkedHashMap<Object, Object>();
        try {
            for (Map<String, Object> r : OpManagerDBUtil.getInstance().queryRows(
                    "SELECT MOID, DISPLAYNAME FROM ManagedObject WHERE MANAGED=true ORDER BY DISPLAYNAME")) {
                devices.put(r.get("MOID"), r.get("DISPLAYNAME"));
            }
        } catch (SQLException e) {
            // no devices to offer
        }
        request.setAttribute("devices", devices);
    }

    public boolean checkUserAccess(Long widgetAssocID, String userName) {
        return true;
    }
}
