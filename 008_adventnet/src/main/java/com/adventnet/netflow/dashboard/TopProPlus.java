/*
 * Builds the data for three top-N widgets picked by widget ID: one from NBARReporting.getAppList
 * and two from CBQosReporting.getDropDetails with IN or OUT. generateReports works out start and
 * end times from the widget period and the session time zone. It then calls the matching bean with
 * a fresh result Vector. The total, the Vector and widget details go into topProHash on the
 * request before forwarding to topProPlus; both beans are created on first use and kept on the
 * instance.
 */
package com.adventnet.netflow.dashboard;

import com.adventnet.netflow.beans.CBQosReporting;
import com.adventnet.netflow.beans.NBARReporting;
import com.adventnet.netflow.dashboard.widgets.WidgetDataSource;
import com.adventnet.netflow.dashboard.widgets.WidgetParams;
import com.adventnet.netflow.dashboard.widgets.WidgetResponse;
import com.adventnet.netflow.flow.util.TimeZoneUtil;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Vector;

import javax.servlet.http.HttpSession;

public class TopProPlus implements WidgetDataSource
{
    private CBQosReporting cbqosRep = null;
    
    public CBQosReporting getcbrep()
    {
        if(cbqosRep == null)
        {
            cbqosRep = new CBQosReporting();
        }
        return cbqosRep;
    }
    private NBARReporting nbarRep = null;
    
    public NBARReporting getnbarrep()
    {
        if(nbarRep == null)
        {
            nbarRep = new NBARReporting();
        }
        return nbarRep;
    }
    
    public WidgetResponse generateReports(WidgetParams params) throws Exception
    {
        WidgetResponse wResponse = new WidgetResponse();
        String appName = "";
        String timeRange = params.timePeriod;
        int topN = params.showOnly;
        HttpSession session = params.request.getSession();
        ArrayList timeframe = TimeZoneUtil.getStEdTimeForDashboard(timeRange,(String)session.getAttribute("userTimeZone"));
        long startTimeFull = (Long)timeframe.get(0);
        long endTimeFull = (Long)timeframe.get(1);
        String timePeriod = (String)timeframe.get(2);
        // Always 0 here, then stored under the category key.
        params.categoryID = 0;
        
        Hashtable topProHash = new Hashtable();
        float totalTraffic = (float) 0;
        Vector resultVect = new Vector();
        // Any other widget ID calls no bean, leaving appName empty, totalTraffic 0 and resultVect
        // empty, yet it still forwards to topProPlus.
        if(params.widgetID == 10100)
        {
            // The bean calls run outside the try, so their exceptions reach the caller instead of
            // configureWidget.
            totalTraffic = getnbarrep().getAppList("ApplicationIN", startTimeFull, endTimeFull, "-1", topN, resultVect, true,1, "speed");
            appName = "ApplicationIN";
        }
        else if(params.widgetID == 10101)
        {
            totalTraffic = getcbrep().getDropDetails("IN" ,startTimeFull ,endTimeFull,resultVect,topN);
            appName="TopDropIN";
        }
        else if(params.widgetID == 10102)
        {
            totalTraffic = getcbrep().getDropDetails("OUT",startTimeFull,endTimeFull,resultVect,topN);
            appName="TopDropOUT";
        }
        
        try
        {
            topProHash.put("entity" ,appName);
            // Keys follow appName, e.g. TopDropOUT puts the total under totalTopDropOUT and the
            // Vector under TopDropOUT, while entity names which pair belongs together.
            topProHash.put("total" +appName ,totalTraffic);
            topProHash.put(appName ,resultVect);
            topProHash.put("category" , new Integer(params.categoryID));
            topProHash.put("stFull",startTimeFull);
            topProHash.put("edFull",endTimeFull);
            topProHash.put("wID",params.widgetID);
            topProHash.put("wName",params.widgetName);
            topProHash.put("associationID",params.associationID);
            topProHash.put("dashboardID",params.dashboardID);
            topProHash.put("timeRange",timePeriod);
            params.request.setAttribute("topProHash" , topProHash);
            
            wResponse.forward ="topProPlus";
        }
        catch(Exception ex)
        {
            params.request.setAttribute("wID",params.widgetID);
            params.request.setAttribute("wName",params.widgetName);
            params.request.setAttribute("associationID",params.associationID);
            params.request.setAttribute("category", new Integer(params.categoryID));
            wResponse.forward ="configureWidget";
        }
        return wResponse;
    }
}
