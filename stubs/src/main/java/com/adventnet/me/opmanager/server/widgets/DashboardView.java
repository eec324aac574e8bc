// Stand-in for the monitoring host's DashboardView: deletes a dashboard with its widgets and user sharing.
package com.adventnet.me.opmanager.server.widgets;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.QueryConstants;
import com.adventnet.persistence.DataAccess;
import com.adventnet.persistence.DataAccessException;

public class DashboardView {

    public void deleteDashboard(Long dashboardId) throws DataAccessException {
        DataAccess.delete("WidgetAssociation", new Criteria(new Column("WidgetAssociation", "DASHBOARDID"), dashboardId, QueryConstants.EQUAL));
        DataAccess.delete("UserDashboardsMap", new Criteria(new Column("UserDashboardsMap", "DASHBOARD_ID"), dashboardId, QueryConstants.EQUAL));
        DataAccess.delete("Dashboard", new Criteria(new Column("Dashboard", "DASHBOARDID"), dashboardId, QueryConstants.EQUAL));
    }
}
