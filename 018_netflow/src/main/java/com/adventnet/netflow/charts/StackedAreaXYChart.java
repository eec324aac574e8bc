package com.adventnet.netflow.charts;

import org.jfree.chart.ChartFactory;
import org.jfree.chart.plot.PlotOrientation;

/**
 * This class used to draw stacked area XY chart.
 */
public class StackedAreaXYChart extends XYChart {
	/**
     * Construct the stacked area XY chart with default values.
     */
	public StackedAreaXYChart() {
		// Built with an empty title and no dataset. Legend and tooltips are on and URLs are off.
		super(ChartFactory.createStackedAreaXYChart("","X-Axis","Y-Axis",null,PlotOrientation.VERTICAL,true,true,false));		
	}
}
