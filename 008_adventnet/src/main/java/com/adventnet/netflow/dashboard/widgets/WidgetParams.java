package com.adventnet.netflow.dashboard.widgets;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.json.JSONObject;

/**
 * Everything a widget data source needs to build one widget: which dashboard, association and
 * widget it is, its data source class, its stored report settings (time period, top N, category
 * and identifier, refresh, URL) and the request and response it renders into.
 */
public class WidgetParams {

	public long dashboardID = 0;
	public long associationID = 0;
	public long widgetID = 0;
	public String widgetName = null;
	public String dataSource = null;

	public int categoryID = 0;
	/**
	 * Identifier of the interface, IP group or other entity the widget reports on.
	 */
	public String iID = null;
	public int refresh = 0;
	public String url = null;
	public String timePeriod = null;
	public int showOnly = 0;

	public HttpServletRequest request = null;
	public HttpServletResponse response = null;

	/**
	 * Takes the widget details sent whole, as a JSON object whose keys are the field names above
	 * (for example {"associationID":5,"dataSource":"...TopAlertReports","showOnly":10}), in place
	 * of the database lookups. Keys left out keep their defaults.
	 */
	public void setWidgetInfo(String widgetDetail) {
		JSONObject info = new JSONObject(widgetDetail);
		dashboardID = info.optLong("dashboardID", dashboardID);
		associationID = info.optLong("associationID", associationID);
		widgetID = info.optLong("widgetID", widgetID);
		widgetName = info.optString("widgetName", widgetName);
		dataSource = info.optString("dataSource", dataSource);
		categoryID = info.optInt("categoryID", categoryID);
		iID = info.has("iID") ? String.valueOf(info.get("iID")) : iID;
		refresh = info.optInt("refresh", refresh);
		url = info.optString("url", url);
		timePeriod = info.optString("timePeriod", timePeriod);
		showOnly = info.optInt("showOnly", showOnly);
	}
}
