package com.adventnet.netflow.dashboard;

import com.adventnet.netflow.beans.ReportDetailsBean;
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

/**
 * Supplies the top destination-network dashboard widget. It resolves the widget's period into
 * start and end times for the session's time zone and confirms that the selected interface is
 * associated. It then picks an IN or OUT entity and category flags and makes one getTopTenResult
 * call on a lazily created ReportDetailsBean, which fills a Vector with rows and returns a total.
 * Rows, total and widget details go into a Hashtable under the dstNetworkHash request attribute,
 * and the response forwards to topDestinationNetwork. Otherwise it forwards to configureWidget.
 */
public class TopDestinationNetworkReports implements WidgetDataSource {
	
	/**
	 * Created by the first getBeans call and kept for the life of this instance.
	 */
	private ReportDetailsBean reportDetailsBean = null;

    public TopDestinationNetworkReports() {

	}

    public ReportDetailsBean getBeans() {
        if (this.reportDetailsBean == null) {
            this.reportDetailsBean = new ReportDetailsBean();
        }
        return this.reportDetailsBean;
    }

    public WidgetResponse generateReports(WidgetParams params) throws Exception {
        WidgetResponse wResponse = new WidgetResponse();
        String applicationName = WidgetCriteria.getInstance().getAppName("Destination Network", params.widgetID);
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
        boolean isIPGroup = false;
        boolean isBuss = false;
        Vector idVect = ProfileQueryUtil.getInstance().getAssociatedInterfaces();
        // The id must be non-empty and equal to an associated interface entry, or the configure
        // branch runs.
        if (interfaceId != null && !interfaceId.equals("") && idVect.contains(interfaceId)) {
        	Vector resultVect = new Vector();
        	float totalTraffic = 0.0F;
        	String appName = "DstNetworkIN";
        	// Only "Destination NetworkOUT", in any letter case, switches to DstNetworkOUT. A null
        	// or other app name keeps DstNetworkIN.
        	if (applicationName != null && applicationName.equalsIgnoreCase("Destination NetworkOUT")) {
        		appName = "DstNetworkOUT";
        	}
        	Hashtable dstNetworkHash = new Hashtable();
        	// Category 2 sets isBuss. Category 3 sets isIPGroup and also forces DstNetworkIN, so
        	// an OUT widget in category 3 queries and stores under DstNetworkIN. Categories 0 and
        	// 1 query with both flags false.
        	if (categoryID == 2) {
        		isBuss = true;
        	} else if (categoryID == 3) {
        		isIPGroup = true;
        		appName = "DstNetworkIN";
        	}
        	// isIPGroup is the ninth argument and isBuss the thirteenth. The call fills resultVect
        	// and returns the total.
        	totalTraffic = getBeans().getTopTenResult(appName,startTimeFull, endTimeFull, interfaceId,resultVect, topN, "ipaddress", true,isIPGroup, 1, false, null, isBuss, false,"false");
        	dstNetworkHash.put("entity", appName);
        	// Keys follow the final entity. For example, an OUT widget in category 1 stores
        	// "totalDstNetworkOUT" and "DstNetworkOUT", while the same widget in category 3 stores
        	// "totalDstNetworkIN" and "DstNetworkIN".
        	dstNetworkHash.put("total" + appName, Float.valueOf(totalTraffic));
        	dstNetworkHash.put(appName, resultVect);
        	dstNetworkHash.put("category", Integer.valueOf(categoryID));
        	dstNetworkHash.put("iI", interfaceId);
        	dstNetworkHash.put("stFull", Long.valueOf(startTimeFull));
        	dstNetworkHash.put("edFull", Long.valueOf(endTimeFull));
        	dstNetworkHash.put("wID", params.widgetID);
        	dstNetworkHash.put("wName", params.widgetName);
        	dstNetworkHash.put("associationID", params.associationID);
        	dstNetworkHash.put("dashboardID", params.dashboardID);
        	dstNetworkHash.put("timeRange", timePeriod);
        	params.request.setAttribute("dstNetworkHash", dstNetworkHash);
        	wResponse.forward = "topDestinationNetwork";
        } else {
	        // Only the widget identity, interface and category are passed when the interface is
	        // missing or not associated.
	        params.request.setAttribute("wID", params.widgetID);
	        params.request.setAttribute("wName", params.widgetName);
	        params.request.setAttribute("associationID", params.associationID);
	        params.request.setAttribute("iI", interfaceId);
	        params.request.setAttribute("category", Integer.valueOf(categoryID));
	        wResponse.forward = "configureWidget";
        }
        return wResponse;
    }
}
