/*
 * Builds the data for a top-source widget on one interface. generateReports works out start and
 * end times from the widget period and session time zone and checks that the interface is
 * associated. It chooses getWhat, the form of each entry, from the DNS setting, the request and
 * the widget name. A geoIP widget forwards to locationError until LoadTable is populated.
 * Otherwise getTopTenResult runs on a lazily made ReportDetailsBean with an overload and flags
 * chosen by categoryID, and the results go into sourceHash before forwarding to topSource.
 */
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

public class TopSourceReports implements WidgetDataSource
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
        String appName = WidgetCriteria.getInstance().getAppName("Source",params.widgetID);
        String timeRange = params.timePeriod;
        int topN = params.showOnly;
        HttpSession session = params.request.getSession();
        ArrayList timeframe = TimeZoneUtil.getStEdTimeForDashboard(timeRange,(String)session.getAttribute("userTimeZone"));
        long startTimeFull = (Long)timeframe.get(0);
        long endTimeFull = (Long)timeframe.get(1);
        String timePeriod = (String)timeframe.get(2);
        
        int categoryID = params.categoryID;
        String interfaceID = params.iID;
        // only report on interfaces that are associated
        Vector idVect = ProfileQueryUtil.getInstance().getAssociatedInterfaces();
		// A null or empty interface ID fails before the lookup; otherwise it must equal an entry
		// of the associated list.
		if( (interfaceID != null) && !(interfaceID.equals("")) && (idVect.contains(interfaceID)) )
        {
            Vector resultVect = new Vector();
            float totalTraffic = 0;
            Hashtable sourceHash = new Hashtable();
            // Each later step overrides this default: dnsname when NetFlowUtil.dnsOption is 0,
            // then any getWhat request parameter, then geoIP when the widget name contains
            // Locations. For example, dnsOption 0, a parameter of ipaddress and the name Top
            // Source Locations end as geoIP.
            String getWhat = "ipaddress";
            int dnsOption = NetFlowUtil.dnsOption;
            if(dnsOption == 0)
            {
                getWhat = "dnsname";
            }
            // The request parameter beats the DNS setting but not the Locations check below.
            if(params.request.getParameter("getWhat") != null)
            {
                getWhat = params.request.getParameter("getWhat");
            }
            // A null widgetName throws NullPointerException here, before any attribute is set.
            if(params.widgetName.indexOf("Locations") != -1)
            {
                getWhat ="geoIP";
            }
            
            // equalsIgnoreCase also matches a geoip parameter in any letter case; geoIP results
            // are built only once LoadTable.isTablePopulated is true, and the error forward also
            // receives dashboardID, which configureWidget does not.
            if(getWhat.equalsIgnoreCase("geoIP") && !(LoadTable.isTablePopulated))
            {
                params.request.setAttribute("wID",params.widgetID);
                params.request.setAttribute("wName",params.widgetName);
                
                params.request.setAttribute("associationID",params.associationID);
                params.request.setAttribute("iI",interfaceID);
                params.request.setAttribute("category", new Integer(categoryID));
                params.request.setAttribute("dashboardID", params.dashboardID);
                wResponse.forward ="locationError";
            }
            else
            {
                // Category 0 uses the overload with the user time zone; 1 to 3 use the shorter
                // one, where 2 sets the thirteenth argument true and 3 the ninth; other categories
                // make no call and forward with a total of 0.
                if(categoryID == 0)
                {
                    totalTraffic = getBeans().getTopTenResult(appName,startTimeFull,endTimeFull,interfaceID, resultVect, topN,getWhat,true, false, 1, false, null, false, false,true, 0, 0,false,false,false,(String)session.getAttribute("userTimeZone"),"false");
                }else if(categoryID ==1)
                {
                    totalTraffic = getBeans().getTopTenResult(appName, startTimeFull, endTimeFull, interfaceID, resultVect, topN,getWhat, true, false,1, false, null, false, false,"false");
                }else if(categoryID == 2)
                {
                    totalTraffic = getBeans().getTopTenResult(appName, startTimeFull , endTimeFull, interfaceID, resultVect, topN,getWhat, true, false,1, false, null, true, false,"false");
                }else if(categoryID == 3)
                {
                    // Category 3 always queries SourceIN, whatever name the widget was configured
                    // with, and the keys below follow this name, e.g. totalSourceIN.
                    appName = "SourceIN";
                    totalTraffic = getBeans().getTopTenResult(appName, startTimeFull , endTimeFull, interfaceID, resultVect, topN,getWhat, true, true,1, false, null, false, false,"false");
                }
                // No try here, so a null appName from getAppName makes Hashtable.put throw to the
                // caller.
                sourceHash.put("entity" ,appName);
                sourceHash.put("total" +appName ,totalTraffic);
                sourceHash.put(appName ,resultVect);
                sourceHash.put("category",new Integer(categoryID));
                sourceHash.put("iI",interfaceID);
                sourceHash.put("stFull",startTimeFull);
                sourceHash.put("edFull",endTimeFull);
                sourceHash.put("wID",params.widgetID);
                sourceHash.put("wName",params.widgetName);
                sourceHash.put("associationID",params.associationID);
                // Stored with the results so the chosen form, e.g. dnsname or geoIP, travels with
                // them.
                sourceHash.put("getWhat",getWhat);
                sourceHash.put("dashboardID",params.dashboardID);
                sourceHash.put("timeRange",timePeriod);
                params.request.setAttribute("sourceHash" , sourceHash);
                
                wResponse.forward ="topSource";
            }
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
