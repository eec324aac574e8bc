package com.adventnet.netflow.dashboard.widgets;

/**
 * Builds a widget by handing its params to the data source class named in them.
 */
public class GenerateWidgets {

	private static GenerateWidgets generateWidgets = new GenerateWidgets();

	public static GenerateWidgets getInstance() {
		return generateWidgets;
	}

	private GenerateWidgets() {
	}

	/**
	 * Creates the params' data source and lets it build the widget. A class that is missing or
	 * is not a WidgetDataSource throws, which the widget action shows as a widget error.
	 */
	public WidgetResponse getWidgetDetails(WidgetParams params) throws Exception {
		Class dsClass = Class.forName(params.dataSource, false, GenerateWidgets.class.getClassLoader());
		if (!WidgetDataSource.class.isAssignableFrom(dsClass)) {
			throw new ClassCastException(params.dataSource + " is not a widget data source");
		}
		WidgetDataSource dataSource = (WidgetDataSource) dsClass.getDeclaredConstructor().newInstance();
		return dataSource.generateReports(params);
	}
}
