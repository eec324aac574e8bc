/*
 * Builds the data for a source-network top-N widget on one interface. generateReports works out
 * start and end times from the widget period and the session's userTimeZone. It picks SrcNetworkIN
 * or SrcNetworkOUT from the configured report name and checks that the interface is associated. It
 * then makes one getTopTenResult call whose flags depend on categoryID. The total, result Vector
 * and widget details go into srcNetworkHash and the response forwards to topSourceNetwork; an
 * unassociated or missing interface forwards to configureWidget.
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

public class TopSourceNetworkReports implements WidgetDataSource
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
        String applicationName = WidgetCriteria.getInstance().getAppName("Source Network",params.widgetID);	
        String timeRange = params.timePeriod;
        int topN = params.showOnly;
        HttpSession session = params.request.getSession();
        ArrayList timeframe = TimeZoneUtil.getStEdTimeForDashboard(timeRange,(String)session.getAttribute("userTimeZone"));
        long startTimeFull = (Long)timeframe.get(0);
        long endTimeFull = (Long)timeframe.get(1);
        String timePeriod = (String)timeframe.get(2);
        
        int categoryID = params.categoryID;
        String interfaceID = params.iID;
        // Together with appName, these two flags are all that vary between categories in the
        // single query below.
        boolean isIPGroup = false;
        boolean isBuss = false;
        // only report on interfaces that are associated
        Vector idVect = ProfileQueryUtil.getInstance().getAssociatedInterfaces();
		// A null or empty interface ID fails before the lookup; otherwise it must equal an entry
		// of the associated list.
		if( (interfaceID != null) && !(interfaceID.equals("")) && (idVect.contains(interfaceID)) )
        {
            Vector resultVect = new Vector();
            float totalTraffic = 0;
            // Inbound unless the configured name is exactly Source NetworkOUT; a null name also
            // keeps SrcNetworkIN.
            String appName = "SrcNetworkIN";
            if( applicationName != null && applicationName.equals("Source NetworkOUT") ){
                appName = "SrcNetworkOUT";
            }
            Hashtable srcNetworkHash = new Hashtable();
            
            // Category 2 sets isBuss and category 3 sets isIPGroup and forces SrcNetworkIN even
            // for an OUT widget; 0, 1 and any other value leave both flags false and so run the
            // same query.
            if(categoryID ==2)
            {
                isBuss = true;
            }else if(categoryID == 3)
            {isIPGroup = true;
             appName = "SrcNetworkIN";
		}
            // Every category uses this one shorter overload, with no user time zone argument.
            totalTraffic = getBeans().getTopTenResult(appName,startTimeFull,endTimeFull,interfaceID, resultVect, topN, "ipaddress" ,true,isIPGroup,1,false,null,isBuss,false,"false");
            srcNetworkHash.put("entity" ,appName);
            // appName is never null at this point; the total lands under e.g. totalSrcNetworkOUT.
            srcNetworkHash.put("total" +appName ,totalTraffic);
            srcNetworkHash.put(appName ,resultVect);
            srcNetworkHash.put("category",new Integer(categoryID));
            srcNetworkHash.put("iI",interfaceID);
            srcNetworkHash.put("stFull",startTimeFull);
            srcNetworkHash.put("edFull",endTimeFull);
            srcNetworkHash.put("wID",params.widgetID);
            srcNetworkHash.put("wName",params.widgetName);
            srcNetworkHash.put("associationID",params.associationID);
            srcNetworkHash.put("dashboardID",params.dashboardID);
            srcNetworkHash.put("timeRange",timePeriod);
            params.request.setAttribute("srcNetworkHash" , srcNetworkHash);
            
            wResponse.forward ="topSourceNetwork";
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
