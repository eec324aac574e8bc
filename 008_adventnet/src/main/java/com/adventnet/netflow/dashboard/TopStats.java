/*
 * Builds a dashboard widget showing the top N entries for conversations, applications, protocols,
 * DSCP or network conversations over the widget's time range. The widget ID sets the category
 * stored back into params and picks which ReportDetailsBean query runs. That query fills a vector
 * of rows and a total traffic figure. These results, plus the time bounds and widget identity, go
 * into a Hashtable set on the request as "topHash", and the response forwards to "totalTop", or to
 * "configureWidget" if building that table fails.
 */
package com.adventnet.netflow.dashboard;

import com.adventnet.netflow.beans.ReportDetailsBean;
import com.adventnet.netflow.dashboard.widgets.WidgetDataSource;
import com.adventnet.netflow.dashboard.widgets.WidgetParams;
import com.adventnet.netflow.dashboard.widgets.WidgetResponse;
import com.adventnet.netflow.flow.util.TimeZoneUtil;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Vector;

import javax.servlet.http.HttpSession;

/**
 * This class is responsible to 
 * fetch the top N values of the specific config in the reports page
 * 
 */

public class TopStats implements WidgetDataSource {

	/**
	 * Created lazily by getBeans and kept for the life of this instance, so every query in
	 * generateReports goes through the same bean.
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
	 * Loads the top N stats for the widget and stores them in the request as "topHash"
	 * @param params the widget parameters
	 */
	public WidgetResponse generateReports( WidgetParams params ) throws Exception { 
		WidgetResponse wResponse = new WidgetResponse();
		String appName = "";
		String timeRange = params.timePeriod;
		int topN = params.showOnly;
		// A request for 10 entries is passed on as 9; every other showOnly value is used
		// unchanged.
		if(topN == 10) {
			topN -= 1;
		}
		HttpSession session = params.request.getSession();
		// Returns start time and end time (as Long) and a time-period label at indexes 0, 1 and 2,
		// worked out from the widget period and the user's time zone session attribute.
		ArrayList timeframe = TimeZoneUtil.getStEdTimeForDashboard(timeRange,(String)session.getAttribute("userTimeZone"));
		long startTimeFull = ((Long)timeframe.get(0)).longValue();
				long endTimeFull = ((Long)timeframe.get(1)).longValue();
				String timePeriod = (String)timeframe.get(2);
    	String timeZone = (String)session.getAttribute("userTimeZone");
		// Reset to 0 first, so widget IDs outside the four listed ones, which take the
		// network-conversation branch below, report category 0.
		params.categoryID = 0;
		Hashtable topHash = new Hashtable();
		float totalTraffic = 0;
		Vector resultVect = new Vector();
		// 10098: conversations, 10095: applications, 10096: protocols, 10097: DSCP
        if(params.widgetID == 10098L) {
                	params.categoryID = 1;
                	 
    			}
        else if(params.widgetID == 10095L || params.widgetID == 10096L|| params.widgetID == 10097L) {
            params.categoryID = 2;	
            
        }
        // For applications, protocols and DSCP, getTopTenResult returns the total traffic directly
        // and fills resultVect in place.
        if(params.widgetID == 10095L) {
        	totalTraffic = getBeans().getTopTenResult("ApplicationIN",startTimeFull,endTimeFull,"-1",resultVect,topN,"ipaddress",true,false,1,false,null,false,false,false,0,0,false,false,false,timeZone,"false");
        	appName = "Application";
        }
        else if(params.widgetID == 10096L) {
        	totalTraffic = getBeans().getTopTenResult("ProtocolIN",startTimeFull,endTimeFull,"-1",resultVect,topN,"ipaddress",true,false,1,false,null,false,false,false,0,0,false,false,false,timeZone,"false");
        	appName = "Protocol";
        }
        else if(params.widgetID == 10097L) {
        	totalTraffic = getBeans().getTopTenResult("DscpOUT",startTimeFull,endTimeFull,"-1",resultVect,topN,"ipaddress",true,false,1,false,null,false,false,false,0,0,false,false,false,timeZone,"false");
        	appName = "Dscp";
        }
        else if(params.widgetID == 10098L) {
        	// Conversation queries return a Hashtable instead. Its "resultVector" replaces the
        	// empty vector, and the total is summed here from each row's index 5, e.g. rows
        	// holding "120.5" and "79.5" give 200.0. A value that is not a number throws
        	// NumberFormatException out of the method, since this loop sits outside the try.
        	Hashtable resultHash = getBeans().getConversation("ConversationIN","",startTimeFull,endTimeFull,"-1","ipaddress","Conversation",session,topN,"",false,1,false,false,false,true,0,0,false,false,timeZone,"false");
        	resultVect = (Vector)resultHash.get("resultVector");
        	for(int i=0;i<resultVect.size();i++) {
        		Vector contentVec = (Vector)resultVect.get(i);
        		totalTraffic += Float.parseFloat((String)contentVec.get(5));
        	}
        	appName = "Conversation";
        }
        else {
			// Any widget ID not matched above lands here and gets the same row summing as the
			// conversation branch, with its own query name and flags.
			Hashtable resultHash = getBeans().getConversation("ConvNetworkIN","",startTimeFull,endTimeFull,"-1","ipaddress","Conv",session,topN,"",false,1,false,true,false,true,0,0,false,false,timeZone,"false");
			resultVect = (Vector)resultHash.get("resultVector");
			for(int i=0;i<resultVect.size();i++) {
        		Vector contentVec = (Vector)resultVect.get(i);
        		totalTraffic += Float.parseFloat((String)contentVec.get(5));
        	}
			appName = "ConversationNetwork";
        }
        // Hashtable rejects null values, so a null time-period label or widget name throws here
        // and sends the user to "configureWidget" instead of the chart.
        try {
        	topHash.put("entity",appName);
			// The total's key carries the entity name, e.g. "totalProtocol" for widget 10096,
			// while the row vector is stored under the bare entity name.
			topHash.put("total"+appName,totalTraffic);
			topHash.put(appName, resultVect);
			topHash.put("category", new Integer(params.categoryID));			
			topHash.put("stFull", startTimeFull);
			topHash.put("edFull", endTimeFull);
			topHash.put("wID",params.widgetID);
			topHash.put("wName",params.widgetName);
			topHash.put("associationID",params.associationID);      			        			
			topHash.put("dashboardID",params.dashboardID);
			topHash.put("timeRange",timePeriod);
			params.request.setAttribute("topHash", topHash);
			wResponse.forward  = "totalTop";
        }
        catch(Exception ee) {
        	// Only the widget identity and category are passed on, so the configuration page can
        	// reopen this widget.
        	params.request.setAttribute("wID",params.widgetID);
        	params.request.setAttribute("wName",params.widgetName);
        	params.request.setAttribute("associationID",params.associationID);
        	params.request.setAttribute("category", new Integer(params.categoryID));
        	wResponse.forward  = "configureWidget";
        }
        return wResponse;
	}
}
