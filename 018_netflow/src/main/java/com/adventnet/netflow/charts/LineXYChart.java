/*
 * Line XY chart whose JFreeChart can be switched between a plain vertical XY line chart and a
 * time-series chart.
 */
package com.adventnet.netflow.charts;

import org.jfree.chart.ChartFactory;
import org.jfree.chart.plot.PlotOrientation;

public class LineXYChart extends XYChart {
    boolean isTimeSeries;
    public LineXYChart() {
        super(ChartFactory.createLineXYChart(ChartUtilExtn.getString("OpManager Line XY Chart"), "X-Axis", "Y-Axis", null, PlotOrientation.VERTICAL, true, true, false));
    }  
    
    public boolean isTimeSeries() { return isTimeSeries; }
    /**
     * Each call builds and installs a new chart, which drops the earlier dataset and styling;
     * setSampleData then refills it, and the time-series form labels its axes Time and Value.
     */
    public void setTimeSeries(boolean isTimeSeries) {
        this.isTimeSeries = isTimeSeries;
        if(isTimeSeries) {
            jfreeChart = ChartFactory.createTimeSeriesChart(ChartUtilExtn.getString("OpManager Line XY Chart"), "Time", "Value", null, true, true, false);
            setChart(jfreeChart);
        }
        else {
            jfreeChart = ChartFactory.createLineXYChart(ChartUtilExtn.getString("OpManager Line XY Chart"), "X-Axis", "Y-Axis", null, PlotOrientation.VERTICAL, true, true, false);
            setChart(jfreeChart);
        }
        setSampleData();
    }
}
