/*
 * Wraps a JFreeChart meter dial that starts at value 0 with an empty title and no legend, and
 * exposes its plot, dial type and value dataset.
 */
package com.adventnet.netflow.charts;

import org.jfree.chart.JFreeChart;
import org.jfree.data.general.DefaultValueDataset;

public class MeterPlot extends ChartPanelWrapper {
    public MeterPlot() {
        super(new JFreeChart("", JFreeChart.DEFAULT_TITLE_FONT, new org.jfree.chart.plot.MeterPlot(new DefaultValueDataset(new Integer(0))), false));
    }
    public JFreeChart getJFreeChart() {
        return getChart();
    }
    
    /**
     * Every accessor below goes through this cast, so they work only while the chart's plot is a
     * meter plot.
     */
    public org.jfree.chart.plot.MeterPlot getMeterPlot() {
        return (org.jfree.chart.plot.MeterPlot)getChart().getPlot();
    }
    
   
    public void setMeterDialType(int dialType){
        getMeterPlot().setDialType(dialType);
    }
    
    public DefaultValueDataset getMeterDataset(){
        return (DefaultValueDataset)getMeterPlot().getDataset();
    }
    
    public void setMeterDataset(DefaultValueDataset meterSet){
        getMeterPlot().setDataset(meterSet);
    }        
}
