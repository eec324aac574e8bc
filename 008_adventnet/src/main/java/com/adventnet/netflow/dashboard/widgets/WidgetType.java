package com.adventnet.netflow.dashboard.widgets;

/**
 * A widget that can be added to a dashboard, listed under its widget type: its id and name.
 */
public class WidgetType {

	private int widgetID;
	private String widgetName;

	public WidgetType(int widgetID, String widgetName) {
		this.widgetID = widgetID;
		this.widgetName = widgetName;
	}

	public int getWidgetID() {
		return widgetID;
	}

	public String getWidgetName() {
		return widgetName;
	}
}
