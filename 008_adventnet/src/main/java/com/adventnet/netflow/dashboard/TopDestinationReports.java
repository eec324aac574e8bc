package com.adventnet.netflow.dashboard;

import com.adventnet.netflow.beans.LoadTable;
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

/**
 * Supplies the top-destinations dashboard widget. It resolves the widget's period into start and
 * end times for the session's time zone and verifies that the interface is associated. It then
 * decides how addresses are shown: by IP, DNS name, request parameter or, for location widgets,
 * geoIP. A geoIP request while the LoadTable data is not populated forwards to locationError
 * without a query. Otherwise a lazily created ReportDetailsBean's getTopTenResult fills a Vector
 * and returns a total, and both are stored with the widget details under the destinationHash
 * request attribute before forwarding to topDestination. An unusable interface forwards to
 * configureWidget.
 */
public class TopDestinationReports implements WidgetDataSource {
	
	/**
	 * Created by the first getBeans call and reused afterwards.
	 */
	private ReportDetailsBean reportDetailsBean = null;

	 public TopDestinationReports() {

	 }

	 public ReportDetailsBean getBeans() {
		 if (this.reportDetailsBean == null) {
			 this.reportDetailsBean = new ReportDetailsBean();
		 }
		 return this.reportDetailsBean;
	 }

	 public WidgetResponse generateReports(WidgetParams params)	throws Exception {
		 WidgetResponse wResponse = new WidgetResponse();
		 String appName = WidgetCriteria.getInstance().getAppName("Destination",params.widgetID);
		 String timeRange = params.timePeriod;
		 int topN = params.showOnly;
		 HttpSession session = params.request.getSession();

		 //resolve the dashboard period into start/end times in the user's time zone
		 ArrayList timeframe = TimeZoneUtil.getStEdTimeForDashboard(params.timePeriod,(String) session.getAttribute("userTimeZone"));
		 // Positions 0 and 1 hold the Long start and end. Position 2 holds the period text stored
		 // as timeRange.
		 long startTimeFull = ((Long) timeframe.get(0)).longValue();
		 long endTimeFull = ((Long) timeframe.get(1)).longValue();
		 String timePeriod = (String) timeframe.get(2);
		 int categoryID = params.categoryID;
		 String interfaceId = params.iID;
		 Vector idVect = ProfileQueryUtil.getInstance().getAssociatedInterfaces();
		 // A null, empty or unassociated interface id skips every step below and goes to
		 // configureWidget.
		 if (interfaceId != null && !interfaceId.equals("") && idVect.contains(interfaceId)) {
			 Vector resultVect = new Vector();
			 float totalTraffic = 0.0F;
			 Hashtable destinationHash = new Hashtable();
			 // The address form is resolved in order: ipaddress, then dnsname when
			 // NetFlowUtil.dnsOption is 0, then any getWhat request parameter. Each later step
			 // overrides the earlier ones.
			 String getWhat = "ipaddress";
			 int dnsOption = NetFlowUtil.dnsOption;
			 if (dnsOption == 0) {
				 getWhat = "dnsname";
			 }
			 if (params.request.getParameter("getWhat") != null) {
				 getWhat = params.request.getParameter("getWhat");
			 }
			 // This check runs last, so a widget whose name contains "Locations" always uses
			 // geoIP, even when the request asks for ipaddress.
			 if(params.widgetName.indexOf("Locations") != -1){
				 getWhat = "geoIP";
			 }
			 // geoIP rows depend on LoadTable.isTablePopulated. While it is false, no query runs
			 // and the error view receives the widget identity plus dashboardID.
			 if(getWhat.equalsIgnoreCase("geoIP") && !LoadTable.isTablePopulated){
				 params.request.setAttribute("wID", params.widgetID);
				 params.request.setAttribute("wName", params.widgetName);
				 params.request.setAttribute("associationID", params.associationID);
				 params.request.setAttribute("iI", interfaceId);
				 params.request.setAttribute("category",Integer.valueOf(categoryID));
				 params.request.setAttribute("dashboardID",params.dashboardID);
				 wResponse.forward = "locationError";
			 }
			 else{
				 // Category 0 uses the longer form that also takes the session's userTimeZone.
				 // Categories 1, 2 and 3 use the shorter form, with the thirteenth flag set for 2
				 // and the ninth for 3. Any other category leaves resultVect empty and the total
				 // 0, and the widget still forwards to topDestination.
				 if (categoryID == 0) {
					 totalTraffic = getBeans().getTopTenResult(appName,startTimeFull, endTimeFull, interfaceId, resultVect, topN, getWhat, true,false, 1, false, null, false, false, true, 0,0, false, false, false,(String) session.getAttribute("userTimeZone"),"false");
				 } else if (categoryID == 1) {
					 totalTraffic = getBeans().getTopTenResult(appName,startTimeFull, endTimeFull, interfaceId, resultVect, topN, getWhat, true,false, 1, false, null, false, false,"false");
				 } else if (categoryID == 2) {
					 totalTraffic = getBeans().getTopTenResult(appName,startTimeFull, endTimeFull, interfaceId, resultVect, topN, getWhat, true,false, 1, false, null, true, false,"false");
				 } else if (categoryID == 3) {
					 // Category 3 replaces the widget's app name with DestinationIN, so its keys
					 // below become "totalDestinationIN" and "DestinationIN".
					 appName = "DestinationIN";
					 totalTraffic = getBeans().getTopTenResult(appName,startTimeFull, endTimeFull, interfaceId, resultVect, topN, getWhat, true,true, 1, false, null, false, false,"false");
				 }
				 destinationHash.put("entity", appName);
				 // The total is stored under "total" plus the entity name and the rows under the
				 // entity name itself.
				 destinationHash.put("total" + appName, Float.valueOf(totalTraffic));
				 destinationHash.put(appName, resultVect);
				 destinationHash.put("category", Integer.valueOf(categoryID));
				 destinationHash.put("iI", interfaceId);
				 destinationHash.put("stFull", Long.valueOf(startTimeFull));
				 destinationHash.put("edFull", Long.valueOf(endTimeFull));
				 destinationHash.put("wID", params.widgetID);
				 destinationHash.put("wName", params.widgetName);
				 destinationHash.put("associationID", params.associationID);
				 destinationHash.put("getWhat", getWhat);
				 destinationHash.put("dashboardID", params.dashboardID);
				 destinationHash.put("timeRange", timePeriod);
				 params.request.setAttribute("destinationHash", destinationHash);
				 wResponse.forward = "topDestination";
			 }
		 } else {
			 // Only the widget identity, interface and category are set for the configure view.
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
