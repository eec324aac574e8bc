/*
 * Builds the VoIP availability and packet error report. initQueries sets reportId and pdfName,
 * then builds a table query and two chart queries from the IpslaQueryGenerator singleton.
 * initTableProps and the two chart props methods describe how those rows are shown. Every key
 * array is matched by index with its names, units, status keys and colors.
 */
package com.adventnet.netflow.ipsla.reports;

import com.adventnet.netflow.ipsla.IpslaQueryGenerator;
import com.adventnet.netflow.ipsla.TimeObject;

import java.awt.Color;
import java.util.Properties;

public class IpslaVoipErrorsReport extends IpslaReportObject
{
	public IpslaVoipErrorsReport(TimeObject timeObject)
	{
		super(timeObject);
		// Sets the timeObject field that initQueries and the props methods read.
		this.timeObject = timeObject;
	}

	@Override
	public void initQueries()
	{
		reportId = "voipErrorsHistory";
		pdfName = reportId;

		IpslaQueryGenerator gen = IpslaQueryGenerator.getInstance();
		// The table and chart 2 both call getVoipPacketErrors. Only the table version receives
		// this report object as well.
		tableDataQuery = gen.getVoipPacketErrors(timeObject, monitorId,this);
		chart1Query = gen.getVoipProbeAvailability(timeObject, monitorId);
		chart2Query = gen.getVoipPacketErrors(timeObject, monitorId);
	}

	@Override
	public void initTableProps(IpslaReportTableObject tableObject)
	{
		tableObject.title = bundle.getString("ipsla.AvailabilityErrorStats");
		tableObject.subTitle = timeObject.subTitle;		
		tableObject.columnNames = new String[]{bundle.getString("ipsla.dateandtime"),
				bundle.getString("Source"),bundle.getString("Destination"),bundle.getString("ipsla.srcdstPacketLoss"),bundle.getString("ipsla.dstsrcPacketLoss"),bundle.getString("ipsla.LatencyArraival"),
				bundle.getString("ipsla.MIA"),bundle.getString("ipsla.OutofSequence")};
		// Eight columns. Here the keys are literal strings, and the names, units and status keys
		// must list their entries in the same order.
		tableObject.columnKeys = new String[]{"displayDate","SOURCENAME","TARGETNAME","packLossPercSD","packLossPercDS","lateArrival","MIA","outOfSequence"};
		String UNIT = "%";
		// A percent unit is given only to the two packet loss columns, at indices 3 and 4.
		tableObject.columnUnits = new String[]{"","","",UNIT,UNIT,"","",""};
		// Status keys are set at index 1 (source) and at both packet loss columns.
		tableObject.colStatusKeys = new String[]{"","status","","status","packetLossDSStatus","","",""};
	}

	@Override
	public void initChart1Props(IpslaReportChartObject reportChartObject)
	{

		reportChartObject.title = bundle.getString("ipsla.AvailabilityErrorStats");
		reportChartObject.chartSubtitle = bundle.getString("ipsla.CallPathAvail");
		reportChartObject.subTitle = timeObject.subTitle;
		
		reportChartObject.xAxisKey = "minTime";
		// Three series, available, busy and internal errors, colored by seriesColors at the same
		// indices.
		reportChartObject.yAxisKeys = new String[]{"successPerc","busy","internalErrors"};
		reportChartObject.yAxisDispNames = new String[]{bundle.getString("ipsla.Available"),bundle.getString("ipsla.Busy"),bundle.getString("ipsla.InternalErrors")};

		Color[] seriesColors = new Color[reportChartObject.yAxisKeys.length];
		Color busy = new Color(224,127,14);
		Color avail = new Color(144,187,37);
		Color intanConnect = Color.yellow;
		seriesColors[0] = avail;
		seriesColors[1] = busy;
		seriesColors[2] = intanConnect;

		reportChartObject.yAxisSeriesColors = seriesColors;
		reportChartObject.xAxisLabel = timeObject.xAxisLabel;
		reportChartObject.yAxisLabel = bundle.getString("ipsla.Available") + " %";
		// The tooltip map is keyed by fixed lowercase labels, not by the localized display names.
		reportChartObject.tooltipSplPattern = new Properties();
		reportChartObject.tooltipSplPattern.put("available",bundle.getString("ipsla.Available"));
		reportChartObject.tooltipSplPattern.put("busy",bundle.getString("ipsla.Busy"));
		reportChartObject.tooltipSplPattern.put("internal Errors",bundle.getString("ipsla.InternalErrors"));
		reportChartObject.width = 490;
		reportChartObject.height = 250;
		reportChartObject.chartType = IpslaReportChartObject.BAR_CHART;
	}

	@Override
	public void initChart2Props(IpslaReportChartObject reportChartObject)    	
	{
		reportChartObject.title = bundle.getString("ipsla.AvailabilityErrorStats");
		reportChartObject.chartSubtitle = bundle.getString("ipsla.PacketErrorStats");	
		reportChartObject.subTitle = timeObject.subTitle;
		
		reportChartObject.xAxisKey = "COLLECTIONTIME";
		// Five error series; the five colors assigned below follow this order.
		reportChartObject.yAxisKeys = new String[]{"packetLossSD","packetLossDS","lateArrival","MIA","outOfSequence"};
		reportChartObject.yAxisDispNames = new String[]{bundle.getString("ipsla.srcdstPacketLoss"),bundle.getString("ipsla.dstsrcPacketLoss"),bundle.getString("ipsla.PacketLateArraival"),bundle.getString("ipsla.MIA"),bundle.getString("ipsla.OutofSequence")};
		reportChartObject.tooltipSplPattern = new Properties();
		// Both "Packet Loss" and "Packet Loss SD" map to the same source-to-destination packet
		// loss text.
		reportChartObject.tooltipSplPattern.put("Packet Loss",bundle.getString("ipsla.PacketLossSD"));
		reportChartObject.tooltipSplPattern.put("Packet Loss SD",bundle.getString("ipsla.PacketLossSD"));
		Color[] seriesColors = new Color[reportChartObject.yAxisKeys.length];
		Color blue_n = new Color(12,78,165);
		Color green_n = new Color(15,138,73);
		Color brown_n = new Color(246,95,40);
		Color violRed = new Color(250,27,20);
		Color teal_n = new Color(23,105,101);
		Color dark_red_p = new Color(156,0,0);
		Color brose = new Color(225,18,96);

		// Only five of the seven colors declared above are used, one for each series.
		seriesColors[0] =  blue_n;
		seriesColors[1] = green_n;
		seriesColors[2] = brown_n;
		seriesColors[3] = brose;
		seriesColors[4] = violRed;

		reportChartObject.yAxisSeriesColors = seriesColors;
		reportChartObject.xAxisLabel = timeObject.xAxisLabel;
		reportChartObject.yAxisLabel = bundle.getString("ipsla.Errors");
		reportChartObject.width = 490;
		reportChartObject.height = 250;
		reportChartObject.chartType = IpslaReportChartObject.BAR_CHART;
	}
}
