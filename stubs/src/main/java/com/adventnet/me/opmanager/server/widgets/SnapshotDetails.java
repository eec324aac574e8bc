// Stand-in for the monitoring host's SnapshotDetails: the widgets of a snapshot dashboard (Dashboard by
// DASHBOARDNAME, its WidgetAssociation rows), each a map of column to value.
package com.adventnet.me.opmanager.server.widgets;

import com.adventnet.me.opmanager.server.util.OpManagerDBUtil;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class SnapshotDetails {

    public static List<Map<String, Object>> getSnapDetailsList(String snapName) {
        try {
            return OpManagerDBUtil.getInstance().queryRows("SELECT WidgetAssociation.* FROM Dashboard INNER JOIN WidgetAssociation"
                    + " ON Dashboard.DASHBOARDID=WidgetAssociation.DASHBOARDID WHERE Dashboard.DASHBOARDNAME=?", snapName);
        } catch (SQLException e) {
            return new ArrayList<Map<String, Object>>();
        }
    }
}
