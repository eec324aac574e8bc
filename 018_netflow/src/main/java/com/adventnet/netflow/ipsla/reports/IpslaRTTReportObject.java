/*
 * Sets up the round-trip-time report: a history table, a line chart and a dial with the latest
 * RTT. initQueries sets three queries, and only the table query is given this report object.
 * initDial1Props loads the probe's threshold limits, and those limits decide whether the dial's
 * attributes carry a thresholdLimit. The report has no chart 2.
 */
package com.adventnet.netflow.ipsla.reports;

import com.adventnet.netflow.ipsla.IpslaQueryGenerator;
import com.adventnet.netflow.ipsla.TimeObject;

import java.awt.Color;

public class IpslaRTTReportObject extends IpslaReportObject {
	
	IpslaQueryGenerator queryGenerator = IpslaQueryGenerator.getInstance ();

	public IpslaRTTReportObject(TimeObject timeRange) {
		super (timeRange);
	}
	
	@Override
	public void initQueries (){
    	this.reportId = "voipRTTHistory";
    	this.pdfName = this.reportId;
        this.tableDataQuery= 
        	queryGenerator.getVoipRTTHistory (timeObject, monitorId, this);
        // The overload without the report object feeds chart 1.
        this.chart1Query = 
            queryGenerator.getVoipRTTHistory (timeObject, monitorId);
        // This query feeds the dial, which is set up in initDial1Props.
        this.dial1Query = queryGenerator.getLatestVoipRTT (timeObject, monitorId);
    }

    /**
     * helper method to set the table display properties
     * @param tableObj
     */
    @Override
    public void initTableProps (IpslaReportTableObject tableObj){
    	tableObj.title = bundle.getString("ipsla.rttHistory");
    	tableObj.subTitle = timeObject.subTitle;
    	tableObj.columnNames = new String [] { bundle.getString ("ipsla.dateandtime"), 
    			bundle.getString("Source"), 
    			bundle.getString("Destination"), 
    			bundle.getString("ipsla.minRTT"), 
    			bundle.getString("ipsla.maxRTT"), 
    			bundle.getString("ipsla.avgRTT") };
      	// The singular unit string differs from the latency report's milliseconds.
      	String msec = "millisecond"; 
       	tableObj.columnUnits = new String [] { "", "", "", msec, msec, msec };
       	tableObj.columnKeys = new String[]{"displayDate","SOURCENAME","TARGETNAME","minVal","maxVal","avgVal"};
    	// Status keys line up with the six column keys: the Source and Avg columns take status,
    	// and Max takes maxRTTStatus.
    	tableObj.colStatusKeys = new String[]{"","status","","","maxRTTStatus","status"};
    }
    
    /**
     * helper method to set the chart 2 properties
     * @param chart
     */
    @Override
    public void initChart2Props (IpslaReportChartObject chart){
    	//No chart 2
    }
    
    /**
     * helper method to set the dial 1 properties
     * @param chart
     */
    @Override
    public void initDial1Props (IpslaReportChartObject chart){
    	chart.title = bundle.getString("ipsla.roundTripTime");
    	// Names the field that holds the dial's value.
    	chart.dialValueKey="avgRTT";
    	chart.dialUnit = "millisecond";
    	// Looks up limits for this chart's monitorId with threshold id 1, so monitorId must
    	// already be set on the chart. setDialChartProps later compares dialValue with the
    	// errorLimit loaded here.
    	chart.setThresholdLimits (1);
    }
    
    /**
     * helper method to set the chart 1 properties
     * @param chart
     */
    @Override
    public void initChart1Props (IpslaReportChartObject chart){
    	chart.title = bundle.getString("ipsla.rttHistory");
    	chart.subTitle = timeObject.subTitle;
    	chart.xAxisKey = "COLLECTIONTIME";
    	chart.yAxisKeys = new String[]{"minVal","maxVal","avgVal"};
    	chart.yAxisDispNames = new String[]{
    			bundle.getString("Min"),
    			bundle.getString("Max"),
    			bundle.getString("Avg")
    	};
    	Color [] yaxisColors = new Color[3];
        yaxisColors[0] = new Color(5, 66, 149);
        yaxisColors[1] = new Color(251, 25, 0);
        yaxisColors[2] = new Color(88, 171, 215);
    	chart.xAxisLabel = timeObject.xAxisLabel;
    	chart.yAxisLabel = bundle.getString("ipsla.rttsec");
    	chart.yAxisSeriesColors = yaxisColors;
    	chart.width = 850;
    	chart.height = 215;
    	chart.chartType = IpslaReportChartObject.LINE_CHART;
    }
}
