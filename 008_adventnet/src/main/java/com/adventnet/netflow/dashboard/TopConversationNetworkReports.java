/*
 * Builds the data for a top network-conversations dashboard widget. It resolves the widget's
 * period into start and end times for the session's time zone and checks that the selected
 * interface is one of the associated interfaces. If it is, it asks a lazily created
 * ReportDetailsBean for the conversation table and packs that table with the widget's identifiers
 * into one Hashtable, stored as the convNetworkHash request attribute, then forwards to
 * topNetworkConv. Otherwise it sets a few plain request attributes and forwards to
 * configureWidget.
 */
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

public class TopConversationNetworkReports implements WidgetDataSource {
	
	/**
	 * Created by the first getBeans call and reused by every later call on this instance.
	 */
	private ReportDetailsBean reportDetailsBean = null;

	public TopConversationNetworkReports() {

	}

	public ReportDetailsBean getBeans() {
		if (this.reportDetailsBean == null) {
			this.reportDetailsBean = new ReportDetailsBean();
		}
		return this.reportDetailsBean;
	}

	public WidgetResponse generateReports(WidgetParams params) throws Exception {
		WidgetResponse wResponse = new WidgetResponse();
		String applicationName = WidgetCriteria.getInstance().getAppName("Network Conversations", params.widgetID);
		String timeRange = params.timePeriod;
		int topN = params.showOnly;
		HttpSession session = params.request.getSession();
		
		//resolve the dashboard period into start/end times in the user's time zone
		ArrayList timeframe = TimeZoneUtil.getStEdTimeForDashboard(params.timePeriod,(String) session.getAttribute("userTimeZone"));
		// Elements 0 and 1 are Longs for the start and end of the window. Element 2 is the period
		// text, and it is stored under timeRange instead of the raw params.timePeriod.
		long startTimeFull = ((Long) timeframe.get(0)).longValue();
		long endTimeFull = ((Long) timeframe.get(1)).longValue();
		String timePeriod = (String) timeframe.get(2);
		int categoryID = params.categoryID;
		String interfaceId = params.iID;
		boolean isIPGroup = false;
		boolean isBuss = false;
		Vector idVect = ProfileQueryUtil.getInstance().getAssociatedInterfaces();
		// The interface id must be non-empty and must equal, as a string, an entry of the
		// associated interfaces. A null, empty or unlisted id goes to the configureWidget branch.
		if (interfaceId != null && !interfaceId.equals("") && idVect.contains(interfaceId)) {
			String appName = "ConvNetworkIN";
			// Only the app name "Network ConversationsOUT", in any letter case, selects the OUT
			// entity. Any other value, null included, keeps ConvNetworkIN.
			if (applicationName != null && applicationName.equalsIgnoreCase("Network ConversationsOUT")) {
				appName = "ConvNetworkOUT";
			}
			Vector resultVect = new Vector();
			Hashtable resultHash = new Hashtable();
			Hashtable convNetworkHash = new Hashtable();
			// Category 2 sets isBuss and category 3 sets isIPGroup. Every other category leaves
			// both false and still runs the query.
			if (categoryID == 2) {
				isBuss = true;
			} else if (categoryID == 3) {
				isIPGroup = true;
			}
			resultHash = getBeans().getConversation(appName, "", startTimeFull, endTimeFull, interfaceId, "ipaddress","Conv", session, topN, "", isIPGroup, 1, isBuss, true,"false");
			convNetworkHash.put("entity", appName);
			convNetworkHash.put("resultHash", resultHash);
			convNetworkHash.put("wID", params.widgetID);
			convNetworkHash.put("wName", params.widgetName);
			convNetworkHash.put("iI", interfaceId);
			convNetworkHash.put("startTimeFull", Long.valueOf(startTimeFull));
			convNetworkHash.put("endTimeFull", Long.valueOf(endTimeFull));
			convNetworkHash.put("category", Integer.valueOf(categoryID));
			convNetworkHash.put("associationID", params.associationID);
			convNetworkHash.put("dashboardID", params.dashboardID);
			convNetworkHash.put("timeRange", timePeriod);
			params.request.setAttribute("convNetworkHash", convNetworkHash);
			wResponse.forward = "topNetworkConv";
		} else {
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
