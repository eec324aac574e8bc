/*
 * Sets up an ICMP echo round-trip-time report: initQueries stores one query for the table and the
 * line chart and one latest-value query for each of the three dials. The init methods then fill
 * the objects they are handed, reading the min, max and avg RTT fields. The table and the chart
 * both read Min, Max and Avg, while the dials read minRtt, avgRtt and maxRtt from the latest-value
 * query.
 */
package com.adventnet.netflow.ipsla.reports;

import com.adventnet.netflow.ipsla.IpslaQueryGenerator;

public class IpslaEchoRttReport extends com.adventnet.netflow.ipsla.reports.IpslaReportObject
{
	IpslaQueryGenerator queryGenerator = IpslaQueryGenerator.getInstance();

	public IpslaEchoRttReport (com.adventnet.netflow.ipsla.TimeObject timeRange)
	{
		super(timeRange);
	}

	public void initQueries ()
	{
		reportId = "icmpEchoRttHistory";
		pdfName = reportId;

		// The table and the line chart get separate queries built from the same inputs, so both
		// plot the same rows.
		tableDataQuery = queryGenerator.getRttGraphData(monitorId, timeObject);
		chart1Query = queryGenerator.getRttGraphData(monitorId, timeObject);
		
		// All three dials share the same latest-RTT query and differ only in the field they read.
		dial1Query = queryGenerator.getLatestEchoRtt(timeObject, monitorId);
		dial2Query = queryGenerator.getLatestEchoRtt(timeObject, monitorId);
		dial3Query = queryGenerator.getLatestEchoRtt(timeObject, monitorId);
	}

	public void initTableProps (com.adventnet.netflow.ipsla.reports.IpslaReportTableObject tableObj)
	{
		tableObj.title = bundle.getString("ipsla.Rtt");
		tableObj.subTitle = timeObject.subTitle;

		tableObj.columnNames
					= new String[]{bundle.getString("ipsla.dateandtime"),
								   bundle.getString("Source"),
								   bundle.getString("Destination"),
								   bundle.getString("ipsla.minRTT"),
								   bundle.getString("ipsla.maxRTT"),
								   bundle.getString("ipsla.avgRTT")};

		tableObj.columnUnits
					= new String[]{"", "", "", "milliseconds", "milliseconds", "milliseconds"};

		// Each key lines up by position with columnNames and columnUnits; six entries each.
		tableObj.columnKeys
					= new String[]{"minTime", "SOURCENAME", "TARGETNAME", "Min", "Max", "Avg"};

		// Status keys are set only on the Source and average-RTT columns.
		tableObj.colStatusKeys
					= new String[]{"","status","", "", "", "status"};
	}

	public void initDial1Props (com.adventnet.netflow.ipsla.reports.IpslaReportChartObject chart)
	{
		chart.title = bundle.getString("ipsla.minRTT");
		chart.dialValueKey = "minRtt";
		chart.dialUnit = "milliseconds";
		chart.setThresholdLimits(1);
	}

	public void initDial2Props (com.adventnet.netflow.ipsla.reports.IpslaReportChartObject chart)
	{
		chart.title = bundle.getString("ipsla.avgRTT");
		chart.dialValueKey = "avgRtt";
		chart.dialUnit = "milliseconds";
		chart.setThresholdLimits(1);
	}

	public void initDial3Props (com.adventnet.netflow.ipsla.reports.IpslaReportChartObject chart)
	{
		chart.title = bundle.getString("ipsla.maxRTT");
		chart.dialValueKey = "maxRtt";
		chart.dialUnit = "milliseconds";
		chart.setThresholdLimits(1);
	}

	public void initChart1Props (com.adventnet.netflow.ipsla.reports.IpslaReportChartObject chart)
	{
		chart.title = bundle.getString("ipsla.Rtt");
		chart.subTitle = timeObject.subTitle;

		chart.xAxisKey = "minTime";

		// These are the same three fields as the last three table columns, in the same order, and
		// the colors below follow this order too.
		chart.yAxisKeys = new String[]{"Min", "Max", "Avg"};
		chart.yAxisDispNames = new String[]{bundle.getString("ipsla.minRTT"), bundle.getString("ipsla.maxRTT"), bundle.getString("ipsla.avgRTT")};

		java.awt.Color[] yaxisColors = new java.awt.Color[3];
		yaxisColors[0] = new java.awt.Color(5, 66, 149);
		yaxisColors[1] = new java.awt.Color(251, 25, 0);
		yaxisColors[2] = new java.awt.Color(88, 171, 215);

		chart.xAxisLabel = timeObject.xAxisLabel;
		chart.yAxisLabel = "milliseconds";
		chart.yAxisSeriesColors = yaxisColors;
		chart.width = 850;
		chart.height = 215;

		chart.chartType = IpslaReportChartObject.LINE_CHART;
	}

	/**
	 * Leaves the chart object untouched, since initQueries sets no second chart query.
	 */
	public void initChart2Props (com.adventnet.netflow.ipsla.reports.IpslaReportChartObject chart)
	{
	}
}
