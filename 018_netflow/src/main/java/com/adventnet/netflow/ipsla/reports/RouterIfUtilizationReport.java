/*
 * Builds the router interface utilization report. initQueries uses the interfaceId field and
 * timeObject to build an inbound utilization query for the table and chart 1, and an outbound one
 * for chart 2. The props methods set up a three-column table and two area charts. Chart 2 copies
 * chart 1's setup and changes only the title.
 */
package com.adventnet.netflow.ipsla.reports;

import com.adventnet.netflow.ipsla.IpslaQueryGenerator;
import com.adventnet.netflow.ipsla.TimeObject;

import java.awt.Color;

public class RouterIfUtilizationReport extends IpslaReportObject
{
	/**
	 * Read by initQueries when it runs, so the caller must set it before then; until set, it is
	 * the empty string.
	 */
	public String	interfaceId="";
	public RouterIfUtilizationReport(TimeObject timeObject)
	{
		super(timeObject);
	}

	@Override
	public void initQueries()
	{
		// Unlike the other reports, this one sets no pdfName.
		reportId  = "IfUtilization";
		IpslaQueryGenerator gen = IpslaQueryGenerator.getInstance();
		// The table and chart 1 share the same inbound utilization query; only chart 2 uses
		// outbound data.
		tableDataQuery = gen.getRouterIfInUtilization(interfaceId, timeObject);
		chart1Query =  gen.getRouterIfInUtilization(interfaceId, timeObject);
		chart2Query =  gen.getRouterIfOutUtilization(interfaceId, timeObject);
	}

	@Override
	public void initTableProps(IpslaReportTableObject tableObject)
	{
		tableObject.title = bundle.getString("ipsla.bandUtil");
		tableObject.subTitle = timeObject.subTitle;		
		tableObject.columnNames = new String[]{bundle.getString("ipsla.dateandtime"),bundle.getString("Device"),bundle.getString("Utilization")};
		// Three columns, date, device and utilization; only utilization gets a unit, percent.
		tableObject.columnKeys = new String[]{"dateAndTime","DISPLAYNAME","utilization"};
		tableObject.columnUnits = new String[]{"","","%"};
	}

	@Override
	public void initChart2Props(IpslaReportChartObject reportChartObject)    	
	{
		// Runs chart 1's setup first, so keys, colors, labels and size stay the same. Only the
		// title then becomes outbound utilization.
		initChart1Props(reportChartObject);
		reportChartObject.title = bundle.getString("index.Oututilization");
	}

	@Override
	public void initChart1Props(IpslaReportChartObject reportChartObject)    	
	{
		reportChartObject.title = bundle.getString("index.Inutilization");
		reportChartObject.subTitle = timeObject.subTitle;
		
		reportChartObject.xAxisKey = "collectiontime";
		// One series, with a single color at index 0.
		reportChartObject.yAxisKeys = new String[]{"utilization"};
		reportChartObject.yAxisDispNames = new String[]{bundle.getString("ipsla.bandUtil") + " %" };
		Color[] yaxisColors = new Color[1];
		yaxisColors[0] = new Color(48,118,214);
		reportChartObject.yAxisSeriesColors = yaxisColors;
		reportChartObject.xAxisLabel = timeObject.xAxisLabel;
		reportChartObject.yAxisLabel = bundle.getString("ipsla.bandUtil") + " %";
		reportChartObject.width = 445;
		reportChartObject.height = 191;
		reportChartObject.chartType = IpslaReportChartObject.AREA_CHART;
	}
}
