/*
 * Sets up a history report of ICMP echo errors for one monitor and time range, working through
 * fields it inherits (reportId, pdfName, monitorId, timeObject, bundle and the query slots).
 * initQueries stores the queries for the table, the bar chart and the digital meter. Each
 * remaining init method fills the table or chart object it is handed with localized titles, field
 * keys, units and colors. The table and the bar chart read the same field names, from noErrors
 * through connectionErrors, so a renamed field has to change in both places.
 */
package com.adventnet.netflow.ipsla.reports;

import com.adventnet.netflow.ipsla.IpslaQueryGenerator;

public class IpslaEchoErrorsReport extends com.adventnet.netflow.ipsla.reports.IpslaReportObject
{
	/**
	 * Taken from getInstance when the report object is built, and used only by initQueries.
	 */
	IpslaQueryGenerator queryGenerator = IpslaQueryGenerator.getInstance();

	public IpslaEchoErrorsReport (com.adventnet.netflow.ipsla.TimeObject timeRange)
	{
		super(timeRange);
	}

	public void initQueries ()
	{
		// The same id also serves as the PDF name.
		reportId = "icmpEchoErrorsHistory";
		pdfName = reportId;

		// The table and the chart each get their own query built from the same monitor and time
		// range, so both show the same rows.
		tableDataQuery = queryGenerator.getIcmpEchoErrors(monitorId, timeObject);
		chart1Query = queryGenerator.getIcmpEchoErrors(monitorId, timeObject);

		// Takes the time range first and the monitor second, the reverse of getIcmpEchoErrors
		// above.
		digitalMeterQuery = queryGenerator.getLatestRttSLAViolation(timeObject, monitorId);
	}

	public void initTableProps (com.adventnet.netflow.ipsla.reports.IpslaReportTableObject tableObj)
	{
		tableObj.title = bundle.getString("ipsla.AvailabilityErrors");
		tableObj.subTitle = timeObject.subTitle;

		// columnNames, columnUnits, columnKeys and colStatusKeys line up by position, ten entries
		// each, so adding a column means adding an entry to all four.
		tableObj.columnNames
					= new String[]{bundle.getString("ipsla.dateandtime"),
								   bundle.getString("Source"),
								   bundle.getString("Destination"),
								   bundle.getString("ipsla.Available"),
								   bundle.getString("ipsla.DataCorrection"),
								   bundle.getString("ipsla.TimeOut"),
								   bundle.getString("ipsla.PacketDrop"),
								   bundle.getString("ipsla.SequentialError"),
								   bundle.getString("ipsla.SystemBusy"),
								   bundle.getString("ipsla.ConnectionError")};

		// Date, source and destination have no unit; the seven error categories after them are
		// percentages.
		tableObj.columnUnits
					= new String[]{"", "", "", "%", "%", "%", "%", "%", "%", "%"};

		tableObj.columnKeys
					= new String[]{"minTime",
								   "SOURCENAME",
								   "TARGETNAME",
								   "noErrors",
								   "verifyErrors",
								   "timeout",
								   "totalDrops",
								   "sequenceErrors",
								   "systemBusy",
								   "connectionErrors"};

		// Only the Source and Available columns, positions 1 and 3, name a status key.
		tableObj.colStatusKeys
					= new String[]{"","status", "","status", "", "", "", "", "", ""};
	}

	/**
	 * The meter shows the errorPerc field of the row that digitalMeterQuery returns.
	 */
	protected void initDigitalMeterProps (com.adventnet.netflow.ipsla.reports.IpslaReportChartObject digitalMeter)
	{
		digitalMeter.title = bundle.getString("ipsla.Errors");
		digitalMeter.key = "errorPerc";
		digitalMeter.unit = "%";
	}

	public void initDial1Props (com.adventnet.netflow.ipsla.reports.IpslaReportChartObject chart)
	{
		chart.title = bundle.getString("ipsla.MaxRtt");
		chart.dialValueKey = "maxRTT";
		chart.dialUnit = "msec";

		chart.setThresholdLimits(1);
	}

	public void initDial2Props (com.adventnet.netflow.ipsla.reports.IpslaReportChartObject chart)
	{
		chart.title = bundle.getString("ipsla.AverageRtt");
		chart.dialValueKey = "avgRTT";
		chart.dialUnit = "msec";

		chart.setThresholdLimits(1);
	}

	public void initChart1Props (com.adventnet.netflow.ipsla.reports.IpslaReportChartObject chart)
	{
		chart.title = bundle.getString("ipsla.AvailabilityErrors");
		chart.subTitle = timeObject.subTitle;

		chart.xAxisKey = "minTime";

		// The seven series match table columns 4 to 10 in the same order, and yAxisDispNames
		// labels them by the same positions.
		chart.yAxisKeys = new String[]
							{
								"noErrors",
								"verifyErrors",
								"timeout",
								"totalDrops",
								"sequenceErrors",
								"systemBusy",
								"connectionErrors"
							};

		chart.yAxisDispNames = new String[]{bundle.getString("ipsla.Available"), bundle.getString("ipsla.DataCorrection"), bundle.getString("ipsla.TimeOut"), bundle.getString("ipsla.PacketDrop"), bundle.getString("ipsla.SequentialError"), bundle.getString("ipsla.SystemBusy"), bundle.getString("ipsla.ConnectionError")};
		
		// Maps fixed English series labels to their localized text for tooltips.
		chart.tooltipSplPattern = new java.util.Properties();
		chart.tooltipSplPattern.put("Available", bundle.getString("ipsla.Available"));
		chart.tooltipSplPattern.put("Data Correction", bundle.getString("ipsla.DataCorrection"));
		chart.tooltipSplPattern.put("Time Out", bundle.getString("ipsla.TimeOut"));
		chart.tooltipSplPattern.put("Packet Drop", bundle.getString("ipsla.PacketDrop"));
		chart.tooltipSplPattern.put("Sequential Error", bundle.getString("ipsla.SequentialError"));
		chart.tooltipSplPattern.put("System Busy", bundle.getString("ipsla.SystemBusy"));
		chart.tooltipSplPattern.put("Conection Error", bundle.getString("ipsla.ConnectionError"));

		// Sized from yAxisKeys, and color i paints series i, so noErrors is drawn lgreen and
		// connectionErrors is drawn sandal; a key added without a color leaves a null slot.
		java.awt.Color[] yAxisColors = new java.awt.Color[chart.yAxisKeys.length];
		java.awt.Color blue = new java.awt.Color(12, 78, 165);
		java.awt.Color lgreen = new java.awt.Color(15, 138, 73);
		java.awt.Color borange = new java.awt.Color(246, 95, 40);
		java.awt.Color vborange = new java.awt.Color(250, 27, 20);
		java.awt.Color asciigreen = new java.awt.Color(23, 105, 101);
		java.awt.Color red = new java.awt.Color(156, 0, 0);
		java.awt.Color brose = new java.awt.Color(225, 18, 96);
		java.awt.Color sandal = new java.awt.Color(255, 143, 24);

		yAxisColors[0] = lgreen;
		yAxisColors[1] = blue;
		yAxisColors[2] = borange;
		yAxisColors[3] = brose;
		yAxisColors[4] = vborange;
		yAxisColors[5] = red;
		yAxisColors[6] = sandal;

		chart.xAxisLabel = timeObject.xAxisLabel;
		// Puts the localized errors text after a percent sign, with a space on each side.
		chart.yAxisLabel = " % " + bundle.getString("ipsla.Errors") + " ";
		chart.yAxisSeriesColors = yAxisColors;
		chart.width = 850;
		chart.height = 215;

		chart.chartType = IpslaReportChartObject.BAR_CHART;
	}
}
