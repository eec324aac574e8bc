/*
 * Supplies the top-DSCP dashboard widget. It resolves the widget's period into start and end times
 * for the session's time zone and confirms that the interface is among the associated interfaces.
 * It then calls getTopTenResult on a lazily created ReportDetailsBean, which fills a Vector with
 * rows and returns a total traffic figure. Both results are stored, keyed by the widget's app
 * name, in a Hashtable set as the dscpHash request attribute, and the response forwards to
 * topDSCP. An interface that fails the check forwards to configureWidget instead.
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

public class TopDSCPReports implements WidgetDataSource {
	
	 /**
	  * Built by the first getBeans call and reused afterwards.
	  */
	 private ReportDetailsBean reportDetailsBean = null;

	 public TopDSCPReports() {

	 }

	 public ReportDetailsBean getBeans() {
		 if (this.reportDetailsBean == null) {
			 this.reportDetailsBean = new ReportDetailsBean();
		 }
		 return this.reportDetailsBean;
	 }

	 public WidgetResponse generateReports(WidgetParams params)	throws Exception {
		 WidgetResponse wResponse = new WidgetResponse();
		 String appName = WidgetCriteria.getInstance().getAppName("DSCP",params.widgetID);
		 String timeRange = params.timePeriod;
		 int topN = params.showOnly;
		 HttpSession session = params.request.getSession();

		 //resolve the dashboard period into start/end times in the user's time zone
		 ArrayList timeframe = TimeZoneUtil.getStEdTimeForDashboard(params.timePeriod,(String) session.getAttribute("userTimeZone"));
		 // Start and end come back as Longs at positions 0 and 1. Position 2 holds the period text
		 // used for timeRange.
		 long startTimeFull = ((Long) timeframe.get(0)).longValue();
		 long endTimeFull = ((Long) timeframe.get(1)).longValue();
		 String timePeriod = (String) timeframe.get(2);

		 int categoryID = params.categoryID;
		 String interfaceId = params.iID;
		 Vector idVect = ProfileQueryUtil.getInstance().getAssociatedInterfaces();
		 // A null, empty or unassociated interface id skips the query and goes to the configure
		 // branch.
		 if (interfaceId != null && !interfaceId.equals("")	&& idVect.contains(interfaceId)) {
			 Vector resultVect = new Vector();
			 // These stay 0 and empty when the category is outside 0 to 3, and the widget still
			 // forwards to topDSCP.
			 float totalTraffic = 0.0F;
			 Hashtable dscpHash = new Hashtable();
			 // Category 0 uses the longer getTopTenResult form that also takes the session's
			 // userTimeZone. Categories 1, 2 and 3 use the shorter form and differ only in which
			 // flag is true: the thirteenth argument for 2 and the ninth for 3.
			 if (categoryID == 0) {
				 totalTraffic = getBeans().getTopTenResult(appName,
						 startTimeFull, endTimeFull, interfaceId,
						 resultVect, topN, "ipaddress", true,
						 false, 1, false, null, false, false, true, 0,
						 0, false, false, false, (String) session.getAttribute("userTimeZone"),"false");
			 } else if (categoryID == 1) {
				 totalTraffic = getBeans().getTopTenResult(appName,startTimeFull, endTimeFull, interfaceId,resultVect, topN, "ipaddress", true,false, 1, false, null, false, false,"false");
			 } else if (categoryID == 2) {
				 totalTraffic = getBeans().getTopTenResult(appName,startTimeFull, endTimeFull, interfaceId,resultVect, topN, "ipaddress", true,false, 1, false, null, true, false,"false");
			 } else if (categoryID == 3) {
				 totalTraffic = getBeans().getTopTenResult(appName,startTimeFull, endTimeFull, interfaceId, resultVect, topN, "ipaddress", true,true, 1, false, null, false, false,"false");
			 }
			 dscpHash.put("entity", appName);
			 // Keys are built from the app name. For an app name X, the total is stored under
			 // "totalX" and the rows under X itself, so readers find them through the entity
			 // entry.
			 dscpHash.put("total" + appName, Float.valueOf(totalTraffic));
			 dscpHash.put(appName, resultVect);
			 dscpHash.put("category", Integer.valueOf(categoryID));
			 dscpHash.put("iI", interfaceId);
			 // This widget names its window keys stFull and edFull.
			 dscpHash.put("stFull", Long.valueOf(startTimeFull));
			 dscpHash.put("edFull", Long.valueOf(endTimeFull));
			 dscpHash.put("wID", params.widgetID);
			 dscpHash.put("wName", params.widgetName);
			 dscpHash.put("associationID", params.associationID);
			 dscpHash.put("dashboardID", params.dashboardID);
			 dscpHash.put("timeRange", timePeriod);
			 params.request.setAttribute("dscpHash", dscpHash);
			 wResponse.forward = "topDSCP";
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
