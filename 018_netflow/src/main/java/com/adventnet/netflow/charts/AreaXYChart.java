/*
 * Gives XYChart an untitled vertical JFreeChart area chart with legend and tooltips, and no
 * dataset.
 */
package com.adventnet.netflow.charts;

import org.jfree.chart.ChartFactory;
import org.jfree.chart.plot.PlotOrientation;

public class AreaXYChart extends XYChart {
    public AreaXYChart() {
    	super(ChartFactory.createAreaXYChart(null, "X-Axis", "Y-Axis", null, PlotOrientation.VERTICAL,  true,  true,  false));
    }  
}
