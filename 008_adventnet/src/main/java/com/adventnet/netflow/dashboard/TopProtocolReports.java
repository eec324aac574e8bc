/*
 * Builds the data for a protocol top-N widget on one interface. generateReports looks up the
 * report name for the widget and works out start and end times from the widget period and the
 * session's userTimeZone. It checks that the requested interface is among the associated
 * interfaces. If so, it calls getTopTenResult on a lazily made ReportDetailsBean with an overload
 * and flags chosen by categoryID, stores the total, result Vector and widget details in
 * protocolHash, and forwards to topProtocol; otherwise it forwards to configureWidget.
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

public class TopProtocolReports implements WidgetDataSource
{
    /**
     * Created on the first getBeans call and reused afterwards on this instance.
     */
    private ReportDetailsBean reportDetailsBean = null;
    
    public ReportDetailsBean getBeans()
    {
        if(reportDetailsBean == null)
        {
            reportDetailsBean = new ReportDetailsBean();
        }
        return reportDetailsBean;
    }
    
    public WidgetResponse generateReports(WidgetParams params) throws Exception
    {
        WidgetResponse wResponse = new WidgetResponse();
        String appName = WidgetCriteria.getInstance().getAppName("Protocol",params.widgetID);
        String timeRange = params.timePeriod;
        int topN = params.showOnly;
        HttpSession session = params.request.getSession();
        ArrayList timeframe = TimeZoneUtil.getStEdTimeForDashboard(timeRange,(String)session.getAttribute("userTimeZone"));
        long startTimeFull = (Long)timeframe.get(0);
        long endTimeFull = (Long)timeframe.get(1);
        String timePeriod = (String)timeframe.get(2);
        // The category arrives with params rather than being derived from the widget ID.
        int categoryID = params.categoryID;
        String interfaceID = params.iID;
        // only report on interfaces that are associated
        Vector idVect = ProfileQueryUtil.getInstance().getAssociatedInterfaces();
		// The null check runs before equals, so a null ID goes straight to configureWidget;
		// contains uses equals, so the ID must match an entry exactly, e.g. "5" does not match "
		// 5".
		if( (interfaceID != null) && !(interfaceID.equals("")) && (idVect.contains(interfaceID)) )
        {
            Vector resultVect = new Vector();
            float totalTraffic = 0;
            Hashtable protocolHash = new Hashtable();
            
            // Category 0 uses the longer overload that also takes the user time zone; categories 1
            // to 3 share the shorter one, where 2 sets the thirteenth argument true and 3 sets the
            // ninth.
            if(categoryID == 0)
            {
                totalTraffic = getBeans().getTopTenResult(appName,startTimeFull,endTimeFull,interfaceID, resultVect, topN, "ipaddress" ,true, false, 1, false, null, false, false,true, 0, 0,false,false,false,(String)session.getAttribute("userTimeZone"),"false");
            }else if(categoryID == 1)
            {
                totalTraffic = getBeans().getTopTenResult(appName, startTimeFull, endTimeFull, interfaceID, resultVect, topN, "ipaddress", true, false,1, false, null, false, false,"false");
            }else if(categoryID == 2)
            {
                totalTraffic = getBeans().getTopTenResult(appName, startTimeFull , endTimeFull, interfaceID, resultVect, topN, "ipaddress", true, false,1, false, null, true, false,"false");
            }else if(categoryID == 3)
            {
                totalTraffic = getBeans().getTopTenResult(appName, startTimeFull , endTimeFull, interfaceID, resultVect, topN, "ipaddress", true,true,1, false, null, false, false,"false");
            }
            
            // There is no try here, so a null appName makes Hashtable.put throw and the exception
            // goes to the caller.
            protocolHash.put("entity" ,appName);
            protocolHash.put("total" +appName ,totalTraffic);
            protocolHash.put(appName ,resultVect);
            protocolHash.put("category" , new Integer(categoryID));
            protocolHash.put("iI",interfaceID);
            protocolHash.put("stFull",startTimeFull);
            protocolHash.put("edFull",endTimeFull);
            protocolHash.put("wID",params.widgetID);
            protocolHash.put("wName",params.widgetName);
            protocolHash.put("associationID",params.associationID);
            protocolHash.put("dashboardID",params.dashboardID);
            protocolHash.put("timeRange",timePeriod);
            params.request.setAttribute("protocolHash" , protocolHash);
            
            wResponse.forward ="topProtocol";
        }
        else
        {
            params.request.setAttribute("wID",params.widgetID);
            params.request.setAttribute("wName",params.widgetName);
            params.request.setAttribute("associationID",params.associationID);
            params.request.setAttribute("iI",interfaceID);
            params.request.setAttribute("category", new Integer(categoryID));
            wResponse.forward ="configureWidget";
        }
        return wResponse;
    }
}
