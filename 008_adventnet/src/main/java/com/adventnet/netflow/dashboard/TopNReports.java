/*
 * Builds the data for a traffic top-N dashboard widget from one deviceTraffic query.
 * generateReports turns the widget period and the session's userTimeZone into start and end times
 * and maps the widget ID to a category. It sets the static isBuss and totValues on
 * NetworkSnapshot, then queries a lazily made NetworkSnapshot. The result table, with widget
 * details added, goes into the request as topNDetails and forwards to topN; an exception inside
 * the try forwards to configureWidget instead.
 */
package com.adventnet.netflow.dashboard;

import com.adventnet.netflow.beans.NetworkSnapshot;
import com.adventnet.netflow.dashboard.widgets.WidgetCriteria;
import com.adventnet.netflow.dashboard.widgets.WidgetDataSource;
import com.adventnet.netflow.dashboard.widgets.WidgetParams;
import com.adventnet.netflow.dashboard.widgets.WidgetResponse;
import com.adventnet.netflow.flow.util.TimeZoneUtil;

import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.Hashtable;

import javax.servlet.http.HttpSession;

/*
* This is a general class for all topN reports; the user chooses how many 'top N' entries are shown
*/

public class TopNReports implements WidgetDataSource
{
    /**
     * Made on the first getNetwork call and reused by later calls on this instance.
     */
    private NetworkSnapshot networkSnapshot = null;
    
    public NetworkSnapshot getNetwork()
    {
        if(networkSnapshot == null)
        {
            networkSnapshot = new NetworkSnapshot();
        }
        return networkSnapshot;
    }
    
    public WidgetResponse generateReports(WidgetParams params) throws Exception
    {
        WidgetResponse wResponse = new WidgetResponse();
        String appName = WidgetCriteria.getInstance().getAppName("traffic",params.widgetID);
        String timeRange = params.timePeriod;
        int topN = params.showOnly;
        HttpSession session = params.request.getSession();
        // Indexes 0, 1 and 2 hold start time, end time and a period label; this and the unboxing
        // casts sit outside the try, so a failure here is thrown to the caller.
        ArrayList timeframe = TimeZoneUtil.getStEdTimeForDashboard(params.timePeriod,(String)session.getAttribute("userTimeZone"));
        long startTimeFull = (Long)timeframe.get(0);
        long endTimeFull = (Long)timeframe.get(1);
        String timePeriod = (String)timeframe.get(2);
        String interfaceID = params.iID;
        params.categoryID =0;
        // Holding the NetworkSnapshot class lock over the whole block stops another request
        // passing through here from changing isBuss or totValues before deviceTraffic runs.
        synchronized (NetworkSnapshot.class)
        {
        // Reset first because the static keeps the true left by an earlier business-hours widget.
        NetworkSnapshot.isBuss = false;
        
        // Widget IDs outside the six listed keep category 0.
        if( (params.widgetID == 10067) || (params.widgetID == 10068) )
        {
            params.categoryID =1;
        }else if( (params.widgetID == 10069) || (params.widgetID == 10070) )
        {//Business Hours
            params.categoryID =2;
            NetworkSnapshot.isBuss = true;
        }else if( (params.widgetID == 10071) || (params.widgetID == 10072))
        {
            params.categoryID =3;
        }
        // Eleven rows of three integers, handed as is to deviceTraffic.
        int [][] cols= {{252,180,36},{68,124,28},{180,228,100},
            {220,244,188},{252,252,56},{175,233,255},{128,205,234},
            {63,178,220},{244,204,132},{220,124,68},{164,60,60}};
        
        try
        {
            //set selected no. of Top N
            NetworkSnapshot.totValues = topN;
            
            Hashtable topNDetails = getNetwork().deviceTraffic(session,new PrintWriter(System.out),startTimeFull,endTimeFull,cols,false,500,200);
            // Hashtable rejects null values, so a null appName throws here and the catch forwards
            // to configureWidget.
            topNDetails.put("entity",appName);
            topNDetails.put("startTimeFull",startTimeFull);
            topNDetails.put("endTimeFull",endTimeFull);
            topNDetails.put("group",params.categoryID);
            topNDetails.put("wID",params.widgetID);
            topNDetails.put("wName",params.widgetName);
            topNDetails.put("associationID",params.associationID);
            topNDetails.put("dashboardID",params.dashboardID);
            topNDetails.put("timeRange",timePeriod);
            params.request.setAttribute("topNDetails" , topNDetails);
            wResponse.forward ="topN";
        }
        catch (Exception ex)
        {
            params.request.setAttribute("wID",params.widgetID);
            params.request.setAttribute("wName",params.widgetName);
            params.request.setAttribute("associationID",params.associationID);
            params.request.setAttribute("iI",interfaceID);
            params.request.setAttribute("category", new Integer(params.categoryID));
            wResponse.forward ="configureWidget";
        }
        }
        return wResponse;
    }
}
