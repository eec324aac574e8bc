/*
 * Sets up a positive/negative jitter history report with one table, two line charts and two dials.
 * Chart 1 and dial 1 cover source to destination, and chart 2 and dial 2 cover destination to
 * source. The second chart and the second dial copy the first one's setup and then overwrite only
 * the subtitle or the title.
 */
package com.adventnet.netflow.ipsla.reports;

import com.adventnet.netflow.ipsla.IpslaQueryGenerator;

public class IpslaJitterReportObject extends com.adventnet.netflow.ipsla.reports.IpslaReportObject
{
	public IpslaJitterReportObject (com.adventnet.netflow.ipsla.TimeObject timeRange)
	{
		super(timeRange);
	}

	public void initQueries ()
	{
		reportId = "voipJitterHistory";
		pdfName = reportId;

		IpslaQueryGenerator queryGenerator = IpslaQueryGenerator.getInstance();
		// The report object itself is passed to the query generator.
		tableDataQuery = queryGenerator.getJitterHistory(timeObject, monitorId, this);

		// Separate queries per direction: SD feeds chart 1 and dial 1, and DS feeds chart 2 and
		// dial 2.
		chart1Query = queryGenerator.getJitterHistorySD(timeObject, monitorId);
		chart2Query = queryGenerator.getJitterHistoryDS(timeObject, monitorId);

		dial1Query = queryGenerator.getLatestJitterSD(timeObject, monitorId);
		dial2Query = queryGenerator.getLatestJitterDS(timeObject, monitorId);
	}

	public void initTableProps (com.adventnet.netflow.ipsla.reports.IpslaReportTableObject tableObj)
	{
		tableObj.title = bundle.getString("ipsla.posnegJitter");

		tableObj.subTitle = timeObject.subTitle;
		// The positive, negative and average names appear once per direction; the parent headers
		// below group the six value columns into two sets of three, after the date, source and
		// destination columns.
		tableObj.columnNames
				  = new String[]{bundle.getString("ipsla.dateandtime"),
								 bundle.getString("Source"),
						         bundle.getString("Destination"),
								 bundle.getString("ipsla.posJitter"),
								 bundle.getString("ipsla.negJitter"),
								 bundle.getString("ipsla.avgJitter"),
								 bundle.getString("ipsla.posJitter"),
								 bundle.getString("ipsla.negJitter"),
								 bundle.getString("ipsla.avgJitter")};
		tableObj.parentColHeaders 
		         = new String[]{"", bundle.getString("ipsla.srctodst"), bundle.getString("ipsla.dsttosrc") };
		tableObj.parentColWidth = new String[] { "6", "6", "6"};
		// Nine widths, one for each of the nine columns.
		tableObj.columnWidths = new int[] {12, 15, 15, 10,10,10,10,10,10};
		String msec = "millisecond";
		tableObj.columnUnits = new String[]{"", "", "", msec, msec, msec, msec, msec, msec};
		// Keys without a suffix are source to destination, and the DS keys are destination to
		// source.
		tableObj.columnKeys
				  = new String[]{"displayDate", "SOURCENAME", "TARGETNAME", "minVal", "maxVal", "avgVal", "minValDS", "maxValDS", "avgValDS"};
		tableObj.colStatusKeys
					= new String[]{"","Status", "", "", "", "Status", "", "", "avgJitterDSStatus"};
	}

	public void initChart1Props (com.adventnet.netflow.ipsla.reports.IpslaReportChartObject chart)
	{
		chart.title = bundle.getString("ipsla.posnegJitter");
		chart.subTitle = timeObject.subTitle;
		chart.chartSubtitle = bundle.getString("ipsla.srctodst");

		// The chart's x axis uses COLLECTIONTIME, while the table shows displayDate.
		chart.xAxisKey = "COLLECTIONTIME";
		chart.yAxisKeys = new String[]{"minVal", "maxVal"};
		chart.yAxisDispNames = new String[]{bundle.getString("ipsla.posJitter"), bundle.getString("ipsla.negJitter")};
		java.awt.Color[] yAxisColors = new java.awt.Color[2];
		
		chart.tooltipSplPattern = new java.util.Properties();
		chart.tooltipSplPattern.put(bundle.getString("ipsla.posJitter"),  bundle.getString("ipsla.posJitter"));
		chart.tooltipSplPattern.put(bundle.getString("ipsla.posJitter"),  bundle.getString("ipsla.posJitter"));

		java.awt.Color blue  = new java.awt.Color( 9,123,222);
		java.awt.Color lightGray = new java.awt.Color(86, 86, 86);

		yAxisColors[0] = blue;
		yAxisColors[1] = lightGray;

		chart.yAxisSeriesColors = yAxisColors;
		chart.xAxisLabel = timeObject.xAxisLabel;
		chart.yAxisLabel = bundle.getString("ipsla.JitterSec");
		chart.width = 600;
		chart.height = 250;

		chart.chartType = 2;
	}

	public void initChart2Props (com.adventnet.netflow.ipsla.reports.IpslaReportChartObject chart)
	{
		// Copies every chart 1 setting, including the title, keys and colors; the subtitle must be
		// set after this call, or the call would overwrite it.
		initChart1Props (chart);
		chart.chartSubtitle = bundle.getString("ipsla.dsttosrc");
	}

	public void initDial1Props (com.adventnet.netflow.ipsla.reports.IpslaReportChartObject chart)
	{
		chart.title = bundle.getString("ipsla.srcdstJitter");
		chart.dialValueKey = "avgJitter";
		chart.dialUnit = "milliseconds";
		chart.setThresholdLimits(7);
		chart.chartType = 4;
	}

	public void initDial2Props (com.adventnet.netflow.ipsla.reports.IpslaReportChartObject chart)
	{
		// Takes the key, unit, threshold limits and chart type from dial 1, then replaces only the
		// title.
		initDial1Props (chart);
		chart.title = bundle.getString("ipsla.dstsrcJitter");
	}
}
