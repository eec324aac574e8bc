/*
 * Struts action that turns a widget request into a WidgetParams, hands it to GenerateWidgets, and
 * forwards to the name in the returned WidgetResponse. Parameters come either from a
 * CSWidgetDetail request parameter or from the dashboard and association IDs, which WidgetCriteria
 * and DataSourceHandler then fill out. Any failure forwards to "widgetError".
 */
package com.adventnet.netflow.dashboard.widgets;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.struts.action.Action;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

/**
 * This class is used to get the request parameters according to the type of the widgets
 */

public class WidgetAction extends Action {

	public ActionForward execute(ActionMapping mapping,ActionForm form,HttpServletRequest request,HttpServletResponse response ) throws Exception
	  {
		WidgetResponse widgetResponse = null;
		try {
			WidgetParams params = getWidgetParams(request,response);
			// The fallback params returned by getWidgetParams after an exception never has the
			// request assigned, so a missing request is treated as a load failure.
			if (params.request == null) {
				throw new IllegalStateException("Widget parameters could not be loaded");
			}
			widgetResponse = GenerateWidgets.getInstance().getWidgetDetails(params);
		} catch (Exception ee) {
			widgetResponse = new WidgetResponse();
			widgetResponse.forward = "widgetError";
			ee.printStackTrace();
		}
		return mapping.findForward(widgetResponse.forward);
	  }
	
	public WidgetParams getWidgetParams(HttpServletRequest request,HttpServletResponse response) {
		try {
			WidgetParams params = new WidgetParams();
			if(request.getParameter("CSWidgetDetail") == null){
				if(request.getParameter("dId") != null){
					params.dashboardID = Long.parseLong(request.getParameter("dId"));
				}
				if(request.getParameter("associationID") != null){
					params.associationID = Long.parseLong(request.getParameter("associationID"));
				}
				// associationID must be set before these calls, since getDataSource reads it to
				// find the widget and its data source class.
				WidgetCriteria.getInstance().getReportCriteria(params);
				DataSourceHandler.getInstance().getDataSource(params);
			}
			else{
				params.setWidgetInfo(request.getParameter("CSWidgetDetail"));
			}
			params.request = request;
			params.response = response;
			return params;
		} catch (Exception ee) {
			ee.printStackTrace();
		}
		return new WidgetParams();
	}
}
