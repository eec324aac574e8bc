package com.adventnet.netflow.dashboard.widgets;

/**
 * A source of dashboard widget content. The WidgetDataSource table names the implementing class
 * of each widget; GenerateWidgets creates it and calls generateReports.
 */
public interface WidgetDataSource {

	/**
	 * Puts the widget's data into params.request and returns the forward that renders it.
	 */
	public WidgetResponse generateReports(WidgetParams params) throws Exception;
}
