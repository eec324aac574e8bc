package com.adventnet.netflow.charts;

import org.jfree.chart.ChartFactory;
import org.jfree.chart.plot.PlotOrientation;

public class LineChart extends ChartPanelWrapper {
    public LineChart() {
        // The title goes through ChartUtilExtn.getString; dataset starts null and orientation is vertical.
        super(ChartFactory.createLineChart(ChartUtilExtn.getString("OpManager Line Chart"), "Category", "Value", null, PlotOrientation.VERTICAL, true,  true, false));
    }  
}
