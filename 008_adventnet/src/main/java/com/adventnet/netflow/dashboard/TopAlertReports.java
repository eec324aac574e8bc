/*
 * Supplies the top-alerts dashboard widget: it fetches the latest events and hands them to the
 * view through a request attribute.
 */
package com.adventnet.netflow.dashboard;

import com.adventnet.netflow.alert.AlertList;
import com.adventnet.netflow.dashboard.widgets.WidgetDataSource;
import com.adventnet.netflow.dashboard.widgets.WidgetParams;
import com.adventnet.netflow.dashboard.widgets.WidgetResponse;

import java.util.Hashtable;
import java.util.Vector;

/**
 * <code>TopAlertReports</code> implements <code>WidgetDataSource</code> interface
 * and returns the appropriate result to the dashboard in the form of <code>WidgetResponse</code>
 */

public class TopAlertReports implements WidgetDataSource {

    /**
     * getList creates this on first use, and the same instance reuses it afterwards.
     */
    private AlertList aList =null;

    private AlertList getList() {
	if(aList == null) 
	    aList =new AlertList(); 
	return aList;
    }
    /**
     * Generates the top alerts report
     */
	
    public WidgetResponse generateReports(WidgetParams params) throws Exception{
	WidgetResponse wResponse = new WidgetResponse();
	Hashtable eventHash=new Hashtable();
	// showOnly becomes the rowCount criterion, so showOnly=5 asks getEventList for 5 rows.
	int topN=params.showOnly;
	eventHash.put("fromIndex",true);
	eventHash.put("rowCount",new Integer(topN));
	Vector eventVect=getList().getEventList(eventHash);
	Hashtable finalHash=new Hashtable();
	finalHash.put("wName",params.widgetName);
	finalHash.put("wID",params.widgetID);
	finalHash.put("eventVect",eventVect);
	finalHash.put("associationID",params.associationID);
	// The view behind forward "topAlerts" gets the data under the attribute name "finallHash".
	params.request.setAttribute("finallHash",finalHash);
	wResponse.forward="topAlerts";
        return wResponse;
    }
}
