package com.adventnet.netflow.charts;

import org.jfree.chart.ChartFactory;
import org.jfree.chart.plot.PlotOrientation;

/**
 * This class used to draw scatter chart.
 */
public class ScatterChart extends XYChart {

	/**
     * Construct the scatter chart with default values.
     */
	public ScatterChart() {
		// Horizontal orientation on an XY plot draws the "X-Axis" domain axis vertically.
		super(ChartFactory.createScatterPlot(ChartUtilExtn.getString("OpManager Scatter Chart"),"X-Axis","Y-Axis",null,PlotOrientation.HORIZONTAL,true,true,false));
	}
}
