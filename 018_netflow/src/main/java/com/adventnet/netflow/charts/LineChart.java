package com.adventnet.netflow.charts;

import org.jfree.chart.ChartFactory;

public class LineChart extends ChartPanelWrapper {
    public LineChart() {
        // The title goes through ChartUtilExtn.getString; dataset and orientation start null.
        super(ChartFactory.createLineChart(ChartUtilExtn.getString("OpManager Line Chart"), "Category", "Value", null, null, true,  true, false));
    }  
}
