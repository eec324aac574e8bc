/*
 * Sets up the latency-history report. It fills the inherited query fields from the shared
 * IpslaQueryGenerator and sets the labels, columns, series and colours of the table, the two
 * charts and the digital meter. initQueries and initVideoQueries differ only in the digital meter
 * query. Chart 2 takes every chart 1 setting and changes only the direction in its subtitle.
 */
package com.adventnet.netflow.ipsla.reports;

import com.adventnet.netflow.ipsla.IpslaQueryGenerator;
import com.adventnet.netflow.ipsla.TimeObject;

import java.awt.Color;

public class IpslaLatencyReportObject extends IpslaReportObject {
	
	IpslaQueryGenerator queryGenerator = IpslaQueryGenerator.getInstance ();
	
    public IpslaLatencyReportObject(TimeObject timeRange) {
		super (timeRange);
	}
    
    @Override
    public void initQueries (){
    	this.reportId = "voipLatencyHistory";
    	// The report id is also used as the PDF name.
    	this.pdfName = this.reportId;
        // Only the table query is given this report object; the chart and meter queries take just
        // the time range and monitor id.
        this.tableDataQuery= queryGenerator.getCallPathLatencyHistory (timeObject, monitorId, this);
        this.chart1Query = queryGenerator.getCallPathLatencyHistorySD (timeObject, monitorId);
        this.chart2Query = queryGenerator.getCallPathLatencyHistoryDS (timeObject, monitorId);
        this.digitalMeterQuery = queryGenerator.getLatestLatencySD (timeObject, monitorId);
    }
    
    @Override
    public void initVideoQueries (){
    	this.reportId = "voipLatencyHistory";
    	this.pdfName = this.reportId;
        this.tableDataQuery= queryGenerator.getCallPathLatencyHistory (timeObject, monitorId, this);
        this.chart1Query = queryGenerator.getCallPathLatencyHistorySD (timeObject, monitorId);
        this.chart2Query = queryGenerator.getCallPathLatencyHistoryDS (timeObject, monitorId);
        // This is the only difference from initQueries: the meter reads the latest video latency
        // instead of the latest latency.
        this.digitalMeterQuery = queryGenerator.getLatestVideoLatencySD (timeObject, monitorId);
    }

    
    /**
     * helper method to set the table display properties
     * @param tableObj
     */
    @Override
    public void initTableProps (IpslaReportTableObject tableObj){
    	tableObj.title = bundle.getString("ipsla.LatencyHistroy");
    	tableObj.subTitle = timeObject.subTitle;
    	// Nine headers, matched by position to columnKeys, columnUnits, columnWidths and
    	// colStatusKeys. The first Min/Max/Avg triple holds the source-to-destination values and
    	// the second holds the DS values.
    	tableObj.columnNames = new String [] { bundle.getString ("ipsla.dateandtime"), 
    			bundle.getString("Source"), 
    			bundle.getString("Destination"), 
				bundle.getString("Min"),bundle.getString("Max"),bundle.getString("Avg"),
				bundle.getString("Min"),bundle.getString("Max"),bundle.getString("Avg")
		};
    	// getParentColumnHeaders reads parentColWidth at the same index as each parent header, so
    	// these two arrays must keep the same length.
    	tableObj.parentColHeaders = new String[]{"",bundle.getString("ipsla.srctodst"),bundle.getString("ipsla.dsttosrc")};
    	tableObj.columnWidths=new int[] { 16,17,15,9,9,9,9,9,9};
    	tableObj.parentColWidth=new String[]{"6","6","6"};
    	String msec = "milliseconds";
       	tableObj.columnUnits = new String [] { "", "", "", msec,msec,msec,msec,msec,msec };
       	tableObj.columnKeys = new String[]{"displayDate","SOURCENAME","TARGETNAME","minVal","maxVal","avgVal","minValDS","maxValDS","avgValDS"};
    	// This array must have as many entries as columnKeys, or getColumnStatus returns no
    	// statuses at all. An empty key finds no value and gives an empty status.
    	tableObj.colStatusKeys = new String[]{"","status","","","maxLatencyStatus","status","","maxLatencyDSStatus","avgLatencyDSStatus"};
    }
    
    /**
     * helper method to set the chart 2 properties
     * @param chart
     */
    @Override
    public void initChart2Props (IpslaReportChartObject chart){
    	// Chart 1 settings are applied first and only the subtitle is then overwritten; in the
    	// other order the subtitle would read source-to-destination.
    	initChart1Props (chart);
    	chart.chartSubtitle = bundle.getString("ipsla.dsttosrc");
    }
    
    /**
     * helper method to set the chart 1 properties
     * @param chart
     */
    @Override
    public void initChart1Props (IpslaReportChartObject chart){
    	chart.title = bundle.getString("ipsla.LatencyHistory");
    	chart.subTitle =timeObject.subTitle;
    	chart.chartSubtitle = bundle.getString("ipsla.srctodst");
    	chart.xAxisKey = "COLLECTIONTIME";
    	chart.yAxisKeys = new String[]{"minVal","maxVal","avgVal"};
    	chart.yAxisDispNames = new String[]{bundle.getString("Min"),
    	bundle.getString("Max"),	bundle.getString("Avg")};
    	// One colour per series, in yAxisKeys order: min, max, avg.
    	Color [] yaxisColors = new Color[3];
        yaxisColors[0] = new Color(69, 103, 175);
        yaxisColors[1] = new Color(228, 64, 55);
        yaxisColors[2] = new Color(63, 135, 75);
    	chart.xAxisLabel = timeObject.xAxisLabel;
    	chart.yAxisLabel = bundle.getString("ipsla.LatencySec");
    	chart.yAxisSeriesColors = yaxisColors;
    	chart.width = 600;
    	chart.height = 230;
    	chart.chartType = IpslaReportChartObject.LINE_CHART;
    }
    
    /**
     * seting the properties for digital meter
     * @param digitalMeter
     */
    @Override
    protected void initDigitalMeterProps (IpslaReportChartObject digitalMeter){
    	digitalMeter.title = bundle.getString("ipsla.srcdstLatency");
    	// Names the field that ChartUtil.getDigitalMeter reads from the meter rows.
    	digitalMeter.key="avgLatency";
    	digitalMeter.unit = "milliseconds";
    }
}
