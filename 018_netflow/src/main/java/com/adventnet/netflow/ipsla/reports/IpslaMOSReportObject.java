/*
 * Sets up the MOS-history report, which has one table and one area chart. Both are built from
 * getMOSHistory overloads, and only the table call is given this report object. The report has no
 * chart 2, and it sets no digital meter query.
 */
package com.adventnet.netflow.ipsla.reports;

import com.adventnet.netflow.ipsla.IpslaQueryGenerator;
import com.adventnet.netflow.ipsla.TimeObject;

import java.awt.Color;

public class IpslaMOSReportObject extends IpslaReportObject {
	public IpslaMOSReportObject(TimeObject timeRange) {
		super (timeRange);
	}
	
	@Override
	public void initQueries (){
    	this.reportId = "voipMOSHistory";
    	this.pdfName = this.reportId;
		IpslaQueryGenerator queryGenerator = IpslaQueryGenerator.getInstance ();
        this.tableDataQuery= queryGenerator.getMOSHistory (timeObject, monitorId, this);
        // This overload, without the report object, feeds chart 1.
        this.chart1Query = queryGenerator.getMOSHistory (timeObject, monitorId);
    }
	
    /**
     * helper method to set the table display properties
     * @param tableObj
     */
    @Override
    public void initTableProps (IpslaReportTableObject tableObj){
    	tableObj.title = bundle.getString("ipsla.mosReport");
    	tableObj.subTitle = timeObject.subTitle;
    	tableObj.columnNames = new String [] { bundle.getString ("ipsla.dateandtime"), 
    			bundle.getString("Source"),bundle.getString("Destination"),							bundle.getString("Min"), bundle.getString("Max"), bundle.getString("Avg")
		};
        // Uses timeWithDate where the other reports use displayDate. No columnUnits or
        // columnWidths are set, so getAttributes passes them on as null.
        tableObj.columnKeys = new String[]{"timeWithDate","SOURCENAME","TARGETNAME","minMOS","maxMOS","avgMOS"};
    	// Six status keys for six columns: the Source and Avg columns take the row's status, and
    	// Min takes minMOSStatus.
    	tableObj.colStatusKeys = new String[]{"","status","","minMOSStatus","","status"};
    }
    
    /**
     * helper method to set the chart 2 properties
     * @param chart
     */
    @Override
    public void initChart2Props (IpslaReportChartObject chart){
    	// No chart 2
    }
    
    /**
     * helper method to set the chart 1 properties
     * @param chart
     */
    @Override
    public void initChart1Props (IpslaReportChartObject chart) {
    	chart.title = bundle.getString("ipsla.mosHistory");
    	chart.subTitle = timeObject.subTitle;
    	chart.xAxisKey = "COLLECTIONTIME";
    	// Max comes before Min here, and the display names and colours below follow the same
    	// order.
    	chart.yAxisKeys = new String[]{"maxMOS","minMOS"};
    	chart.yAxisDispNames = new String[]{
    			bundle.getString("Max"),	
    			bundle.getString("Min")
    	};
    	// Caps the y axis at 5.0, the top of the MOS scale. The lower bound keeps its initial -1.
    	chart.yAxisUpperBound = 5.0;
    	Color [] yAxisColors = new Color[2];
        yAxisColors[0] = new Color(121, 202, 73);
        yAxisColors[1] = new Color(48, 118, 214);
    	chart.yAxisSeriesColors = yAxisColors;
    	chart.xAxisLabel = timeObject.xAxisLabel;
    	chart.yAxisLabel = bundle.getString("ipsla.MOS");
    	chart.width = 850;
    	chart.height = 205;
    	chart.chartType = IpslaReportChartObject.AREA_CHART;
    }
}
