/*
 * Supplies the top NBAR applications dashboard widget. It resolves the widget's period into start
 * and end times for the session's time zone and checks that the interface is associated. For
 * category 1 it asks a lazily created NBARReporting for the application list, which fills a Vector
 * and returns a total. The list, the total and the widget details go into a Hashtable under the
 * nbarHash request attribute, and the response forwards to topNBAR. An unusable interface forwards
 * to configureWidget.
 */
package com.adventnet.netflow.dashboard;

import com.adventnet.netflow.beans.NBARReporting;
import com.adventnet.netflow.dashboard.widgets.WidgetCriteria;
import com.adventnet.netflow.dashboard.widgets.WidgetDataSource;
import com.adventnet.netflow.dashboard.widgets.WidgetParams;
import com.adventnet.netflow.dashboard.widgets.WidgetResponse;
import com.adventnet.netflow.flow.util.TimeZoneUtil;
import com.adventnet.netflow.utils.ProfileQueryUtil;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Vector;

import javax.servlet.http.HttpSession;

public class TopNBARReports implements WidgetDataSource {
    /**
     * Created by the first getList call and reused for later calls on this instance.
     */
    private NBARReporting nbarReport = null;

    public NBARReporting getList() {
        if (this.nbarReport == null) {
            this.nbarReport = new NBARReporting();
        }
        return this.nbarReport;
    }

    public WidgetResponse generateReports(WidgetParams params) throws Exception {
        WidgetResponse wResponse = new WidgetResponse();
        String applicationName = WidgetCriteria.getInstance().getAppName("NBAR", params.widgetID);
        String timeRange = params.timePeriod;
        int topN = params.showOnly;
        HttpSession session = params.request.getSession();

        //resolve the dashboard period into start/end times in the user's time zone
        ArrayList timeframe = TimeZoneUtil.getStEdTimeForDashboard(params.timePeriod,(String) session.getAttribute("userTimeZone"));
        // Positions 0 and 1 give the Long start and end. Position 2 gives the period text stored
        // as timeRange.
        long startTimeFull = ((Long) timeframe.get(0)).longValue();
        long endTimeFull = ((Long) timeframe.get(1)).longValue();
        String timePeriod = (String) timeframe.get(2);
        int categoryID = params.categoryID;
        String interfaceId = params.iID;
        Vector idVect = ProfileQueryUtil.getInstance().getAssociatedInterfaces();
        // The interface id must be non-empty and match an associated interface exactly.
        if (interfaceId != null && !interfaceId.equals("")	&& idVect.contains(interfaceId)) {
            Vector resultVect = new Vector();
            float totalTraffic = 0.0F;
            String appName = "ApplicationIN";
            // Only "NBAROUT", in any letter case, queries ApplicationOUT. Every other app name,
            // null included, queries ApplicationIN.
            if (applicationName != null	&& applicationName.equalsIgnoreCase("NBAROUT")) {
                appName = "ApplicationOUT";
            }
            Hashtable nbarHash = new Hashtable();
            // Only category 1 runs the query. Any other category leaves resultVect empty and the
            // total 0, and the widget still forwards to topNBAR.
            if (categoryID == 1) {
                totalTraffic = getList().getAppList(appName,	startTimeFull, endTimeFull, interfaceId, topN,resultVect, true, 1, "speed");
            }
            // Keys use the widget's app name, not the queried entity. For example, "NBAROUT"
            // queries ApplicationOUT but stores the rows under "NBAROUT" and the total under
            // "totalNBAROUT". No category entry is stored in this hash.
            nbarHash.put("entity", applicationName);
            nbarHash.put("total" + applicationName,	Float.valueOf(totalTraffic));
            nbarHash.put(applicationName, resultVect);
            nbarHash.put("wID", params.widgetID);
            nbarHash.put("wName", params.widgetName);
            nbarHash.put("iI", interfaceId);
            nbarHash.put("associationID", params.associationID);
            nbarHash.put("startTimeFull", Long.valueOf(startTimeFull));
            nbarHash.put("endTimeFull", Long.valueOf(endTimeFull));
            nbarHash.put("dashboardID", params.dashboardID);
            nbarHash.put("timeRange", timePeriod);
            params.request.setAttribute("nbarHash", nbarHash);
            wResponse.forward = "topNBAR";
        } else {
            // Reached when the interface is null, empty or not associated. Only the widget
            // identity, interface and category are set.
            params.request.setAttribute("wID", params.widgetID);
            params.request.setAttribute("wName", params.widgetName);
            params.request.setAttribute("associationID", params.associationID);
            params.request.setAttribute("iI", interfaceId);
            params.request.setAttribute("category",Integer.valueOf(categoryID));
            wResponse.forward = "configureWidget";
        }
        return wResponse;
    }
}
