/*
 * Produces the top-conversations dashboard widget data. It turns the widget's period into a start
 * and end for the session's time zone. Only when the selected interface is one of the associated
 * interfaces does it query a lazily created ReportDetailsBean for conversations, choosing the
 * address form to show and a flag set that depends on the category. The table and the widget
 * details go into a Hashtable under the conversationHash request attribute, and the response
 * forwards to topConv. Otherwise the response forwards to configureWidget with only the widget's
 * basic attributes set.
 */
package com.adventnet.netflow.dashboard;

import com.adventnet.netflow.beans.ReportDetailsBean;
import com.adventnet.netflow.dashboard.widgets.WidgetCriteria;
import com.adventnet.netflow.dashboard.widgets.WidgetDataSource;
import com.adventnet.netflow.dashboard.widgets.WidgetParams;
import com.adventnet.netflow.dashboard.widgets.WidgetResponse;
import com.adventnet.netflow.flow.util.NetFlowUtil;
import com.adventnet.netflow.flow.util.TimeZoneUtil;
import com.adventnet.netflow.utils.ProfileQueryUtil;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Vector;

import javax.servlet.http.HttpSession;

public class TopConversationReports implements WidgetDataSource {
	/**
	 * Built by the first getBeans call and shared by all later calls on this instance.
	 */
	private ReportDetailsBean reportDetailsBean = null;

	public TopConversationReports() {

	}

	public ReportDetailsBean getBeans() {
		if (this.reportDetailsBean == null) {
			this.reportDetailsBean = new ReportDetailsBean();
		}
		return this.reportDetailsBean;
	}

	public WidgetResponse generateReports(WidgetParams params) throws Exception {
		WidgetResponse wResponse = new WidgetResponse();
		String appName = WidgetCriteria.getInstance().getAppName("Conversation", params.widgetID);
		String timeRange = params.timePeriod;
		int topN = params.showOnly;
		HttpSession session = params.request.getSession();

		//resolve the dashboard period into start/end times in the user's time zone
		ArrayList timeframe = TimeZoneUtil.getStEdTimeForDashboard(params.timePeriod,(String) session.getAttribute("userTimeZone"));
		// Elements 0 and 1 are unboxed as the Long start and end. Element 2 is the resolved period
		// text that is later stored as timeRange.
		long startTimeFull = ((Long) timeframe.get(0)).longValue();
		long endTimeFull = ((Long) timeframe.get(1)).longValue();
		String timePeriod = (String) timeframe.get(2);

		int categoryID = params.categoryID;
		String interfaceId = params.iID;
		Vector idVect = ProfileQueryUtil.getInstance().getAssociatedInterfaces();
		// Only a non-empty id that matches an associated interface exactly reaches the query
		// branch.
		if (interfaceId != null && !interfaceId.equals("")	&& idVect.contains(interfaceId)) {
			Vector resultVect = new Vector();
			Hashtable resultHash = new Hashtable();
			Hashtable conversationHash = new Hashtable();
			// The address form starts as ipaddress and becomes dnsname when NetFlowUtil.dnsOption
			// is 0. A getWhat request parameter overrides both, so dnsOption 0 with
			// getWhat=ipaddress gives ipaddress.
			String getWhat = "ipaddress";
			int dnsOption = NetFlowUtil.dnsOption;
			if (dnsOption == 0) {
				getWhat = "dnsname";
			}
			if (params.request.getParameter("getWhat") != null) {
				getWhat = params.request.getParameter("getWhat");
			}
            // The three calls differ only in two flags: category 2 sets the thirteenth argument
            // and category 3 sets the eleventh. Any other category, 0 included, leaves resultHash
            // as the empty table made above, and the widget still forwards to topConv with no
            // rows.
            if (categoryID == 1) {
                resultHash = getBeans().getConversation(appName, "", startTimeFull, endTimeFull, interfaceId, getWhat,"Conv", session, topN, "", false, 1, false, false, "false");
            } else if (categoryID == 2) {
                resultHash = getBeans().getConversation(appName, "", startTimeFull, endTimeFull, interfaceId, getWhat,"Conv", session, topN, "", false, 1, true, false, "false");
            } else if (categoryID == 3) {
                resultHash = getBeans().getConversation(appName, "", startTimeFull, endTimeFull, interfaceId, getWhat,"Conv", session, topN, "", true, 1, false, false, "false");
            }
            conversationHash.put("entity", appName);
            conversationHash.put("resultHash", resultHash);
            conversationHash.put("wID", params.widgetID);
            conversationHash.put("wName", params.widgetName);
            conversationHash.put("iI", interfaceId);
            conversationHash.put("startTimeFull", Long.valueOf(startTimeFull));
            conversationHash.put("endTimeFull", Long.valueOf(endTimeFull));
            conversationHash.put("category", Integer.valueOf(categoryID));
            conversationHash.put("associationID", params.associationID);
            // The resolved address form is stored next to the rows it produced.
            conversationHash.put("getWhat", getWhat);
            conversationHash.put("dashboardID", params.dashboardID);
            conversationHash.put("timeRange", timePeriod);
            params.request.setAttribute("conversationHash", conversationHash);
            wResponse.forward = "topConv";
		} else {
			// Reached when the interface id is null, empty or not associated. Only the widget
			// identity, interface and category are set.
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
