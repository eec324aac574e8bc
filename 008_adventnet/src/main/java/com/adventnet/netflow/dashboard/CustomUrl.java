package com.adventnet.netflow.dashboard;

import com.adventnet.netflow.dashboard.widgets.WidgetDataSource;
import com.adventnet.netflow.dashboard.widgets.WidgetParams;
import com.adventnet.netflow.dashboard.widgets.WidgetResponse;

import java.util.Hashtable;

/**
 * Widget data source that shows a configured URL, or the widget configuration page when no URL is
 * set.
 */
public class CustomUrl implements WidgetDataSource{
	
	/*Sample custom data source.
	 * generateReports(WidgetParams) is the access point for the data source.
	 * WidgetParams carries the Widget construction details including Widget and Widget Type IDs and the request.
	 * WidgetResponse: forward --> Struts forward which will be used for rendering.
	 * If no URL is configured yet, the widget configuration page is shown instead.
	 */
	@Override
	public WidgetResponse generateReports(WidgetParams params) throws Exception
	{
		WidgetResponse wResponse=new WidgetResponse();
		Hashtable finalHash=new Hashtable();
		String url=params.url;
		finalHash.put("url",url);
		// The JSP reads the URL from this "finallHash" attribute, so the attribute name must stay
		// as it is.
		params.request.setAttribute("finallHash",finalHash);
		wResponse.forward="customUrl";
		// A URL stored as the text "null", in any case, counts as unconfigured, the same as a
		// missing one.
		if(url==null || url.equalsIgnoreCase("null"))
		{
			params.request.setAttribute("wID",params.widgetID);
			params.request.setAttribute("wName",params.widgetName);
			params.request.setAttribute("associationID",params.associationID);
			params.request.setAttribute("category",new Integer(params.categoryID));
			wResponse.forward="configureWidget";
		}			
		return wResponse;
	}
}
