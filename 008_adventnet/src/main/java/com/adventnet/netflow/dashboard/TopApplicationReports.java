/*
 * Supplies data for a top-N application widget. It resolves the widget's configured application
 * name and the dashboard time window in the user's time zone, checks that the widget's interface
 * is one of the associated interfaces, then asks ReportDetailsBean for the top entries. An unset
 * or unknown interface sends the widget to "configureWidget". Otherwise the results, total and
 * widget identity are packed into the "ApplicationHash" request attribute for the "topApplication"
 * forward.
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

/**
 * <code>TopApplicationReports</code> implements <code>WidgetDataSource</code> interface
 * and returns the appropriate reports for Top N sub-reports like IP Address,
 * Application, Protocol or DSCP reports.
 */

public class TopApplicationReports implements WidgetDataSource {
    /**
     * getBeans creates this on first call, and the same instance reuses it afterwards.
     */
    private ReportDetailsBean reportDetailsBean=null;
    public ReportDetailsBean getBeans()
    {
	if(reportDetailsBean == null) 
	    reportDetailsBean =new ReportDetailsBean(); 
	return reportDetailsBean;
    }
    
   
    /**
     *  Generates Top N sub-reports such as Applications, Protocol, IP Address, DSCP
     */

    
    public WidgetResponse generateReports(WidgetParams params) throws Exception{
        WidgetResponse wResponse=new WidgetResponse();
        String appName=WidgetCriteria.getInstance().getAppName("Application",params.widgetID);
	String timeRange=params.timePeriod;
        int topN=params.showOnly;
        HttpSession session=params.request.getSession();
        // Items 0 and 1 of the returned list are the start and end times, and item 2 is the period
        // label stored as "timeRange".
        ArrayList timeframe=TimeZoneUtil.getStEdTimeForDashboard(params.timePeriod,(String)session.getAttribute("userTimeZone"));
        long startTimeFull=(Long)timeframe.get(0);
        long endTimeFull=(Long)timeframe.get(1);
        String timePeriod=(String)timeframe.get(2);
        int categoryID=params.categoryID;
        String iI=params.iID;
        
        Vector idVect = ProfileQueryUtil.getInstance().getAssociatedInterfaces();
		String uiTZ= (String)session.getAttribute("userTimeZone");
        // A null or empty interface, or one not in idVect, ends the report here; the widget
        // identity and category go to the configuration view.
        if(iI == null || iI.equals("") || !idVect.contains(iI)){
            
            params.request.setAttribute("wID",params.widgetID);
            params.request.setAttribute("wName",params.widgetName);
            params.request.setAttribute("associationID",params.associationID);
            params.request.setAttribute("iI",iI);
	    params.request.setAttribute("category",new Integer(categoryID));
	    wResponse.forward="configureWidget";
	    return wResponse;
        }

        Vector resultVect=new Vector();
        float totalTraffic=0;
        Hashtable applicationHash=new Hashtable();
	// categoryID picks one of four getTopTenResult calls, which differ in their boolean flags. Any
	// other value skips the query, leaving totalTraffic at 0 and resultVect empty. Only category 0
	// passes the user's time zone.
	if(categoryID==0){
	    totalTraffic=getBeans().getTopTenResult(appName,startTimeFull,endTimeFull,iI,resultVect,topN,"ipaddress",true,false,1,false,null,false,false,true,0,0,false,false,false,uiTZ,"false");
	}
	else if(categoryID==1)
	    totalTraffic=getBeans().getTopTenResult(appName,startTimeFull,endTimeFull,iI,resultVect,topN,"ipaddress",true,false,1,false,null,false,false,"false");
	else if(categoryID==2)
	    totalTraffic=getBeans().getTopTenResult(appName,startTimeFull,endTimeFull,iI,resultVect,topN,"ipaddress",true,false,1,false,null,true,false,"false");
	else if(categoryID==3)
	    totalTraffic=getBeans().getTopTenResult(appName,startTimeFull,endTimeFull,iI,resultVect,topN,"ipaddress",true,true,1,false,null,false,false,"false");

        applicationHash.put("entity",appName);
        // Keys are built from the application name: appName "Web" stores its total under
        // "totalWeb" and its rows under "Web", and "entity" records the name needed to look them
        // up.
        applicationHash.put("total"+appName,totalTraffic);
        applicationHash.put(appName,resultVect);
        applicationHash.put("category",new Integer(categoryID));
        applicationHash.put("iI",iI);
        applicationHash.put("stFull",startTimeFull);
        applicationHash.put("edFull",endTimeFull);
        applicationHash.put("wID",params.widgetID);
        applicationHash.put("wName",params.widgetName);
        applicationHash.put("associationID",params.associationID);
        applicationHash.put("dashboardID",params.dashboardID);
	applicationHash.put("timeRange", timePeriod);
        params.request.setAttribute("ApplicationHash",applicationHash);
	wResponse.forward="topApplication";
        return wResponse;
    }
}
