/*
 * Builds the traffic graph widget for the identifier held in params.iID over the widget's time
 * range. If that identifier is missing, or is not among the associated interfaces from
 * ProfileQueryUtil, the widget identity goes onto the request and the response forwards to
 * "configureWidget". Otherwise the graph type and speed are resolved from request parameters or
 * header details, and ReportDetailsBean builds the graph data. The result, tagged with widget and
 * time details, is set on the request as "trafficDetails" before forwarding to "traffic".
 */
package com.adventnet.netflow.dashboard;

import com.adventnet.netflow.beans.ReportDetailsBean;
import com.adventnet.netflow.dashboard.widgets.WidgetCriteria;
import com.adventnet.netflow.dashboard.widgets.WidgetDataSource;
import com.adventnet.netflow.dashboard.widgets.WidgetParams;
import com.adventnet.netflow.dashboard.widgets.WidgetResponse;
import com.adventnet.netflow.flow.util.TimeZoneUtil;
import com.adventnet.netflow.utils.ProfileQueryUtil;

import java.awt.Color;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Vector;

import javax.servlet.http.HttpSession;

/**
 *
 *This class is responsible to 
 * fetch the Traffic graph of the specific config in the reports page
 */

public class TrafficReports implements WidgetDataSource {
	
	/**
	 * Created lazily by getBeans; the color setting and the graph query in generateReports both go
	 * through this one bean.
	 */
	private ReportDetailsBean reportDetailsBean = null;

	/**
	 * Returns the report details bean, creating it on first use
	 */
	public ReportDetailsBean getBeans() {
		if (reportDetailsBean == null) {
			reportDetailsBean = new ReportDetailsBean();
		}
		return reportDetailsBean;
	}

	/**
	 * Loads the traffic graph data for the widget's interface and stores it
	 * in the request as "trafficDetails"; forwards to the configuration page
	 * when the interface is missing or not associated
	 * @param params the widget parameters
	 */
	public WidgetResponse generateReports(WidgetParams params) throws Exception{
		WidgetResponse wResponse = new WidgetResponse();
		String appName = WidgetCriteria.getInstance().getAppName("Traffic",params.widgetID);
		String timeRange = params.timePeriod;
		int topN = params.showOnly;
		HttpSession session = params.request.getSession();
		ArrayList timeframe = TimeZoneUtil.getStEdTimeForDashboard(timeRange,(String)session.getAttribute("userTimeZone"));
		long startTimeFull = ((Long)timeframe.get(0)).longValue();
		long endTimeFull = ((Long)timeframe.get(1)).longValue();
    	String timePeriod = (String)timeframe.get(2);
		int categoryID = params.categoryID;
		String iI = params.iID;
		Vector idVect = ProfileQueryUtil.getInstance().getAssociatedInterfaces();
		// Set on every call, before the identifier check, so the configure path also leaves this
		// session attribute at "500".
		params.request.getSession().setAttribute("trafficGrahSize", "500");
		// The null and empty checks come first, so contains is only asked about an identifier that
		// has a value.
		if(iI == null || iI.equals("") || !(idVect.contains(iI))){
			params.request.setAttribute("wID",params.widgetID);
        	params.request.setAttribute("wName",params.widgetName);
        	params.request.setAttribute("associationID",params.associationID);
        	params.request.setAttribute("iI", iI);
        	params.request.setAttribute("category", new Integer(categoryID));
        	wResponse.forward  = "configureWidget";
		}else {
					Hashtable trafficDetails = new Hashtable();
					String graphOption = "speed";
					if(params.request.getParameter("graphType") != null){
						graphOption = params.request.getParameter("graphType");
					}
					// The default of 1000000 is kept when no speed parameter is sent and the
					// category is not 1, 2 or 3. Category 1 reads the speed from index 2 of
					// getHeaderDetails, and categories 2 and 3 read it from index 1 of their
					// header vectors. A non-numeric value throws NumberFormatException out of the
					// method.
					long speed = 1000000;
					if(params.request.getParameter("speed") != null){
						speed = Long.parseLong(params.request.getParameter("speed"));
					}
					else if(iI != null && categoryID == 1) {
							Vector header = getBeans().getHeaderDetails(iI);
							speed = Long.parseLong((String)header.get(2));
						}
					else if(iI != null && categoryID == 2) {
							Vector header = getBeans().getHeaderDetailsBuss(iI);
							speed = Long.parseLong((String)header.get(1));
						}
					else if(iI != null && categoryID == 3) {
							Vector header = getBeans().getHeaderDetailsIP(iI);
							speed = Long.parseLong((String)header.get(1));
						}
					// True only for category 2; the flag is passed straight to the graph query.
					boolean isBuss = false;
					if(categoryID == 2) {
						isBuss =  true;
					}
					// Set on the bean before getGraphPageResultsSync runs on that same bean.
					getBeans().setColor(new Color(0, 0, 255), new Color(0, 255, 0));
					trafficDetails = getBeans().getGraphPageResultsSync(startTimeFull,endTimeFull,iI,params.request.getSession(true),graphOption,(speed),"0","0",isBuss,1,(String)session.getAttribute("userTimeZone"));
					// A null result skips the tagging but is still set on the request, and the
					// response still forwards to "traffic".
					if(trafficDetails != null){
						trafficDetails.put("entity",appName);
						trafficDetails.put("iI",iI);
						trafficDetails.put("stFull", startTimeFull);
						trafficDetails.put("edFull", endTimeFull);
						trafficDetails.put("wID",params.widgetID);
						trafficDetails.put("wName",params.widgetName);
						trafficDetails.put("associationID",params.associationID);
						trafficDetails.put("category",categoryID);
						trafficDetails.put("dashboardID",params.dashboardID);
						trafficDetails.put("graphType",graphOption);
						trafficDetails.put("timeRange",timePeriod);
					}
					params.request.setAttribute("trafficDetails",trafficDetails);
					wResponse.forward  = "traffic";
				}
		return wResponse;
	}
}
