package com.adventnet.netflow.dashboard.widgets;

/**
 * What a widget data source hands back: the name of the Struts forward that renders the widget.
 * The data itself goes to the request attributes.
 */
public class WidgetResponse {

	public String forward = null;
}
