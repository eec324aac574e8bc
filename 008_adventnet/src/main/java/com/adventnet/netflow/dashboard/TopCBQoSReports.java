/*
 * Supplies data for CBQoS dashboard widgets. After the same time-window and interface checks as
 * the other report sources, it fetches a class list from CBQosReporting for the widget's traffic
 * direction, pie type and time window. Results go into the "cbqosReport" request attribute, and
 * the widget ID chooses between the "topCBQoS" and "cbqosGraph" forwards.
 */
package com.adventnet.netflow.dashboard;

import com.adventnet.netflow.beans.CBQosReporting;
import com.adventnet.netflow.beans.QosResult;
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
 * <code>TopCBQoSReports</code> implements <code>WidgetDataSource</code> interface
 * and returns the appropriate result to the dashboard in the form of <code>WidgetResponse</code>
 */

public class TopCBQoSReports implements WidgetDataSource {
    /**
     * getCBQoS creates this on first use, and later reports from this instance reuse it.
     */
    private CBQosReporting cbqosRep=null;
    public CBQosReporting getCBQoS()
    {
	if(cbqosRep == null) 
	    cbqosRep =new CBQosReporting(); 
	return cbqosRep;
    }
    /**
     * Generates CBQoS reports
     */
    
    public WidgetResponse generateReports(WidgetParams params) throws Exception{
	WidgetResponse wResponse = new WidgetResponse();
        String appName=WidgetCriteria.getInstance().getAppName("CBQoS",params.widgetID);
	String timeRange=params.timePeriod;
        int topN=params.showOnly;
        HttpSession session=params.request.getSession();
        // The window comes from the widget's timePeriod in the session's userTimeZone. List items
        // 0 and 1 are the start and end, and item 2 is the label saved as "timeRange".
        ArrayList timeframe=TimeZoneUtil.getStEdTimeForDashboard(params.timePeriod,(String)session.getAttribute("userTimeZone"));
        long startTimeFull=(Long)timeframe.get(0);
        long endTimeFull=(Long)timeframe.get(1);
        String timePeriod=(String)timeframe.get(2);
        int categoryID=params.categoryID;
        String iI=params.iID;
        
        Vector idVect = ProfileQueryUtil.getInstance().getAssociatedInterfaces();
        // An unset interface, or one missing from the associated interfaces, returns the
        // "configureWidget" forward with the widget identity and category set as request
        // attributes.
        if(iI == null || iI.equals("") || !idVect.contains(iI)){
            
            params.request.setAttribute("wID",params.widgetID);
            params.request.setAttribute("wName",params.widgetName);
            params.request.setAttribute("associationID",params.associationID);
            params.request.setAttribute("iI",iI);
	    params.request.setAttribute("category",new Integer(categoryID));
	    wResponse.forward="configureWidget";
	    return wResponse;
        }
            Hashtable cbqosDetails=new Hashtable();
        QosResult qosResult=null;
            // The direction is IN unless the configured name is CBQoSOUT in any letter case, which
            // makes it OUT.
            String inOut="IN";
            if(appName != null && appName.equalsIgnoreCase("CBQoSOUT")) 
                inOut="OUT";
            // pieType and graphType come from the current request when present, else 1 and "pre";
            // a non-numeric pieType makes parseInt throw.
            int pieType=1;
            if(params.request.getParameter("pieType") != null)
               pieType=Integer.parseInt(params.request.getParameter("pieType"));
            String graphType="pre";
            
            if(params.request.getParameter("graphType") != null)
                graphType=params.request.getParameter("graphType");
            
	    // Only category 1 runs a query. For any other category qosResult stays null, so the
	    // attribute below is set to an empty table.
	    if(categoryID==1)
		qosResult=getCBQoS().getClassList(inOut,session,startTimeFull,endTimeFull,iI,pieType,1,1);
	    
            if(qosResult != null){
                cbqosDetails.put("entity",appName);
                cbqosDetails.put(appName,qosResult);
               
                cbqosDetails.put("iI",iI);
               
                cbqosDetails.put("stFull",startTimeFull);
                cbqosDetails.put("edFull",endTimeFull);
               
                cbqosDetails.put("wID",params.widgetID);
                cbqosDetails.put("wName",params.widgetName);
               
                cbqosDetails.put("associationID",params.associationID);
                cbqosDetails.put("dashboardID",params.dashboardID);
                
                cbqosDetails.put("pieType",pieType);
                cbqosDetails.put("graphType",graphType);
                cbqosDetails.put("dashboardID",params.dashboardID);
		cbqosDetails.put("timeRange", timePeriod);
            }
	    params.request.setAttribute("cbqosReport",cbqosDetails);
	    // Widget IDs 10073 and 10074 go to "cbqosGraph"; every other ID goes to "topCBQoS".
	    if((params.widgetID != 10073) && (params.widgetID != 10074))
		wResponse.forward="topCBQoS";
	    else
		wResponse.forward="cbqosGraph";
	    return wResponse;
    }
}
