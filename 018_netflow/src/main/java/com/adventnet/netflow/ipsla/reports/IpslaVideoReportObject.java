/*
 * Builds the video jitter report. The init*Queries methods each set reportId and pdfName to the
 * same string, then fill query fields from the IpslaQueryGenerator singleton using timeObject and
 * monitorId. The init*Props methods fill table, dial and chart descriptor objects with localized
 * text from bundle, data keys, colors, sizes and a chartType code. A query method assigns only
 * some query fields and leaves the rest as they were. In every props method, the key array,
 * display names, colors and units are matched by index.
 */
package com.adventnet.netflow.ipsla.reports;

import com.adventnet.netflow.ipsla.IpslaQueryGenerator;
import com.adventnet.netflow.ipsla.TimeObject;

import java.awt.Color;
import java.util.Properties;

public class IpslaVideoReportObject extends IpslaReportObject
{
	/**
	 * Gives timeObject to the base constructor; every method below reads the timeObject field when
	 * building queries and subtitles.
	 */
	public  IpslaVideoReportObject(TimeObject timeObject)
	{
		super(timeObject);
	}

	@Override
	public void initVideoQueries() 
	{
		// The report id is reused as the PDF name, so each query set has a distinct id.
		reportId  = "videoJitter";
		pdfName = reportId;

		IpslaQueryGenerator gen = IpslaQueryGenerator.getInstance();
		// Only the table query also receives this report object; the chart and dial queries get
		// just the time range and monitor.
		tableDataQuery = gen.getJitterHistory(timeObject, monitorId,this);
		chart1Query =  gen.getJitterPOSNEGSD(timeObject, monitorId);
		chart2Query =  gen.getAvgJitterSD(timeObject, monitorId, "AVG_POS_NEG_JITTER");
		// The column names given to the three dial queries are the same strings that
		// initDial1Props, initDial2Props and initDial3Props put in dialValueKey. A rename must be
		// made in both places.
		dial1Query =  gen.getLatestVideoJitter(timeObject, monitorId, "AVG_POS_JITTER");
		dial2Query =  gen.getLatestVideoJitter(timeObject, monitorId, "AVG_IA_JITTER");
		dial3Query =  gen.getLatestVideoJitter(timeObject, monitorId, "AVG_IA_OUT_JITTER");
	}

	@Override
	public void initIPDVIAVideoQueries()
	{
		// Sets only the two chart queries. tableDataQuery and the dial queries keep whatever an
		// earlier init call left in them.
		reportId  = "videoIPDVIAJitter";
		pdfName = reportId;

		IpslaQueryGenerator gen = IpslaQueryGenerator.getInstance();
		// Queries the same two columns as dial 2 and dial 3, AVG_IA_JITTER and AVG_IA_OUT_JITTER,
		// as time series rather than a latest value.
		chart1Query =  gen.getAvgJitterSD(timeObject, monitorId, "AVG_IA_JITTER");
		chart2Query =  gen.getAvgJitterSD(timeObject, monitorId, "AVG_IA_OUT_JITTER");
	}


	@Override
	public void initLatencyVideoQueries() 
	{
		// Unlike the other query methods, this one sets only chart1Query.
		reportId = "videoLatency";
		pdfName = reportId;

		IpslaQueryGenerator gen = IpslaQueryGenerator.getInstance();
		chart1Query =  gen.getVideoLatencyGraph(timeObject, monitorId);
	}

	@Override
	public void initErrorVideoQueries() 
	{
		reportId = "videoErrorsHistory";
		pdfName = reportId;

		IpslaQueryGenerator gen = IpslaQueryGenerator.getInstance();
		chart1Query =  gen.getVideoErrorGraph(timeObject, monitorId);
		// Only the packet error graph is built with the report's timeZone; the error graph before
		// it uses the time range alone.
		chart2Query =  gen.getVideoErrorPacketGraph(timeObject, monitorId,timeZone);
	}

	@Override
	public void initTableProps(IpslaReportTableObject tableObject)
	{
		// The table has nine columns, and columnNames, columnWidths, columnUnits, columnKeys and
		// colStatusKeys all need nine entries in the same order. Indices 0 to 2 hold date, source
		// and destination. Indices 3 to 5 hold source-to-destination jitter, and 6 to 8 hold the
		// destination-to-source values.
		tableObject.title = bundle.getString("ipsla.posnegJitter");
		tableObject.subTitle = timeObject.subTitle;		
		tableObject.columnNames = new String[]{bundle.getString("ipsla.dateandtime"),
				bundle.getString("Source"),bundle.getString("Destination"),bundle.getString("ipsla.posJitter"),bundle.getString("ipsla.negJitter"),bundle.getString("ipsla.avgJitter"),bundle.getString("ipsla.posJitter"),bundle.getString("ipsla.negJitter"),bundle.getString("ipsla.avgJitter")};
		// Three parent headers span the columns: a blank one over the date and endpoint columns,
		// then source-to-destination and destination-to-source.
		tableObject.parentColHeaders = new String[]{"",bundle.getString("ipsla.srctodst"),bundle.getString("ipsla.dsttosrc")};
		tableObject.parentColWidth = new String[]{"6","6","6"};
		tableObject.columnWidths = new int[]{12,15,15,10,10,10,10,10,10};
		String UNITS = "millisecond";
		// Only the six jitter columns carry a unit; the first three entries stay empty.
		tableObject.columnUnits = new String[]{"","","",UNITS,UNITS,UNITS,UNITS,UNITS,UNITS};

		// Here the column keys are looked up in the resource bundle, while the status keys below
		// are literals.
		tableObject.columnKeys = new String[]{bundle.getString("ipsla.DisplayDate"),bundle.getString("ipsla.SourceName"),bundle.getString("ipsla.TargetName"),bundle.getString("ipsla.minVal"),bundle.getString("ipsla.maxVal"),bundle.getString("ipsla.avgVal"),bundle.getString("ipsla.minValDS"),bundle.getString("ipsla.maxValDS"),bundle.getString("ipsla.avgValDS")};
		// Status keys are set only at index 1 (source), 5 (average jitter) and 8 (reverse average
		// jitter).
		tableObject.colStatusKeys = new String[]{"","Status","","","","Status","","","avgJitterDSStatus"};
	}

	@Override
	public void initDial1Props(IpslaReportChartObject reportChartObject)
	{
		// Dial 2 and dial 3 start from this method, so the unit, threshold and chart type set here
		// apply to all three dials.
		reportChartObject.title = bundle.getString("ipsla.srcdstJitter");
		reportChartObject.dialValueKey = "AVG_POS_JITTER";
		reportChartObject.dialUnit = "milliseconds";
		reportChartObject.setThresholdLimits(7);
		reportChartObject.chartType = 4;
	}

	@Override
	public void initDial2Props(IpslaReportChartObject reportChartObject)    	
	{
		// Copies the dial 1 setup first, then overrides only the value key and title.
		initDial1Props(reportChartObject);
		reportChartObject.dialValueKey = "AVG_IA_JITTER";
		reportChartObject.title = bundle.getString("ipsla.avgiajitteratsrc");
	}

	@Override
	public void initDial3Props(IpslaReportChartObject reportChartObject)    	
	{
		// Same pattern as dial 2, using the outbound inter-arrival jitter column.
		initDial1Props(reportChartObject);
		reportChartObject.dialValueKey = "AVG_IA_OUT_JITTER";
		reportChartObject.title = bundle.getString("ipsla.avgiajitteratdst");
	}

	@Override
	public void initChart1Props(IpslaReportChartObject reportChartObject)    	
	{
		reportChartObject.title = bundle.getString("ipsla.posnegJitter");
		reportChartObject.subTitle = timeObject.subTitle;
		reportChartObject.xAxisKey = "COLLECTIONTIME";
		// Two series: minVal is shown as positive jitter and maxVal as negative jitter, colored by
		// yaxisColors at the same indices.
		reportChartObject.yAxisKeys = new String[]{"minVal","maxVal"};
		reportChartObject.yAxisDispNames = new String[]{bundle.getString("ipsla.posJitter"),bundle.getString("ipsla.negJitter")};
		Color[] yaxisColors = new Color[2];
		// The tooltip map gets one entry, mapping the positive jitter label to itself; the
		// negative jitter series has none.
		reportChartObject.tooltipSplPattern = new Properties();
		reportChartObject.tooltipSplPattern.put(bundle.getString("ipsla.posJitter"),bundle.getString("ipsla.posJitter"));
	
		yaxisColors[0] = new Color(9, 123, 222);
		yaxisColors[1] = new Color(86, 86, 86);

		reportChartObject.yAxisSeriesColors = yaxisColors;
		reportChartObject.yAxisLabel = bundle.getString("ipsla.JitterSec");
		reportChartObject.width = 600;
		reportChartObject.height = 250;
		reportChartObject.chartType = 2;
	}

	@Override
	public void initChart2Props(IpslaReportChartObject reportChartObject)    	
	{
		// No title is set here, so the chart keeps whatever title the descriptor already holds.
		reportChartObject.xAxisKey = "COLLECTIONTIME";
		reportChartObject.yAxisKeys = new String[]{"avgVal"};
		reportChartObject.yAxisDispNames = new String[]{bundle.getString("ipsla.avgposnegjitter")};
		Color[] yaxisColors = new Color[1];
		reportChartObject.tooltipSplPattern = new Properties();
		reportChartObject.tooltipSplPattern.put(bundle.getString("ipsla.avgposnegjitter"), bundle.getString("ipsla.avgposnegjitter"));
		yaxisColors[0] = new Color(9, 123, 222);
	
		reportChartObject.yAxisSeriesColors = yaxisColors;
		reportChartObject.yAxisLabel = bundle.getString("ipsla.JitterSec");
		reportChartObject.width = 600;
		reportChartObject.height = 250;
		reportChartObject.chartType = 2;
	}

	@Override
	public void initChart3Props(IpslaReportChartObject reportChartObject)    	
	{
		// Chart 3 and chart 4 differ only in title and series label, source versus destination
		// inter-arrival jitter. Both read the avgVal key and use the same color and size.
		reportChartObject.title = bundle.getString("ipsla.videoperforamncegraph");
		reportChartObject.xAxisKey = "COLLECTIONTIME";
		reportChartObject.yAxisKeys = new String[]{"avgVal"};
		reportChartObject.yAxisDispNames = new String[]{bundle.getString("ipsla.avgiajitteratsrc")};
		Color[] yaxisColors = new Color[1];
		reportChartObject.tooltipSplPattern = new Properties();
		reportChartObject.tooltipSplPattern.put(bundle.getString("ipsla.avgiajitteratsrc"), bundle.getString("ipsla.avgiajitteratsrc"));
		yaxisColors[0] = new Color(9, 123, 222);

		reportChartObject.yAxisSeriesColors = yaxisColors;
		reportChartObject.yAxisLabel = bundle.getString("ipsla.JitterSec");
		reportChartObject.width = 600;
		reportChartObject.height = 250;
		reportChartObject.chartType = 2;

	}

	@Override
	public void initChart4Props(IpslaReportChartObject reportChartObject)    	
	{
		// As in chart 2, no title is assigned.
		reportChartObject.xAxisKey = "COLLECTIONTIME";
		reportChartObject.yAxisKeys = new String[]{"avgVal"};
		reportChartObject.yAxisDispNames = new String[]{bundle.getString("ipsla.avgiajitteratdst")};
		Color[] yaxisColors = new Color[1];
		reportChartObject.tooltipSplPattern = new Properties();
		reportChartObject.tooltipSplPattern.put(bundle.getString("ipsla.avgiajitteratdst"), bundle.getString("ipsla.avgiajitteratdst"));
		yaxisColors[0] = new Color(9, 123, 222);

		reportChartObject.yAxisSeriesColors = yaxisColors;
		reportChartObject.yAxisLabel = bundle.getString("ipsla.JitterSec");
		reportChartObject.width = 600;
		reportChartObject.height = 250;
		reportChartObject.chartType = 2;
	}

	@Override
	public void initChart5Props(IpslaReportChartObject reportChartObject)
	{
		reportChartObject.title = bundle.getString("ipsla.Latency");
		reportChartObject.xAxisKey = "COLLECTIONTIME";
		// Three series, min, max and average, each with its own color at the matching index.
		reportChartObject.yAxisKeys = new String[]{"minVal","maxVal","avgVal"};
		reportChartObject.yAxisDispNames = new String[]{bundle.getString("Min"),bundle.getString("Max"),bundle.getString("Avg")};
		Color[] yaxisColors = new Color[3];
		yaxisColors[0] = new Color(5,66,149);
		yaxisColors[1] = new Color(251,25,0);
		yaxisColors[2] = new Color(88,171,215);
		reportChartObject.yAxisLabel = bundle.getString("ipsla.ottsec");
		reportChartObject.yAxisSeriesColors = yaxisColors;
		// At 1200 pixels this chart is twice as wide as the 600-pixel jitter charts. It also uses
		// chartType 0, where those use 2.
		reportChartObject.width = 1200;
		reportChartObject.height = 250;
		reportChartObject.chartType = 0;
	}

	public void initChart6Props(IpslaReportChartObject reportChartObject)
	{
		// Same series and colors as chart 5, but with the round-trip axis label, a 600 by 300 size
		// and no title.
		reportChartObject.xAxisKey = "COLLECTIONTIME";
		reportChartObject.yAxisKeys = new String[]{"minVal","maxVal","avgVal"};
		reportChartObject.yAxisDispNames = new String[]{bundle.getString("Min"),bundle.getString("Max"),bundle.getString("Avg")};
		Color[] yaxisColors = new Color[3];
		yaxisColors[0] = new Color(5,66,149);
		yaxisColors[1] = new Color(251,25,0);
		yaxisColors[2] = new Color(88,171,215);
		reportChartObject.yAxisLabel = bundle.getString("ipsla.rttsec");
		reportChartObject.yAxisSeriesColors = yaxisColors;
		reportChartObject.width = 600;
		reportChartObject.height = 300;
		reportChartObject.chartType = 0;
	}

	@Override	
	public void initChart7Props(IpslaReportChartObject reportChartObject)
	{
		reportChartObject.title = bundle.getString("ipsla.AvailabilityErrorStats");
		reportChartObject.subTitle = timeObject.subTitle;
		reportChartObject.xAxisKey = "minTime";
		reportChartObject.yAxisKeys = new String[]{"successPerc","internalErrors"};
		reportChartObject.yAxisDispNames = new String[]{bundle.getString("ipsla.Available"),bundle.getString("ipsla.InternalErrors")};
		// The color array is sized from yAxisKeys, so adding a series key without adding a color
		// leaves a null entry.
		Color[] seriesColors = new Color[reportChartObject.yAxisKeys.length];
		Color avail = new Color(144,187,37);
		Color intanConnect = Color.yellow;	
		seriesColors[0] = avail;
		seriesColors[1] = intanConnect;

		reportChartObject.yAxisSeriesColors = seriesColors;
		reportChartObject.yAxisLabel = bundle.getString("ipsla.Available") + " %";
		reportChartObject.tooltipSplPattern = new Properties();
		// The tooltip map keys are fixed strings, "available" and "internal Errors", and not the
		// localized display names.
		reportChartObject.tooltipSplPattern.put("available",bundle.getString("ipsla.Available"));
		reportChartObject.tooltipSplPattern.put("internal Errors",bundle.getString("ipsla.InternalErrors"));
		reportChartObject.width = 490;
		reportChartObject.height = 250;
		reportChartObject.chartType = 2;
	}

	@Override
	public void initChart8Props(IpslaReportChartObject reportChartObject)    	
	{
		reportChartObject.xAxisKey = "COLLECTIONTIME";
		// Four error series. Their display names, tooltip entries and the first four colors below
		// follow this order.
		reportChartObject.yAxisKeys = new String[]{"packetlost","packetskipped","lateArrival","outOfSequence"};
		reportChartObject.yAxisDispNames = new String[]{bundle.getString("ipsla.srcdstPacketLoss"),"Packetskipped",bundle.getString("ipsla.PacketLateArraival"),bundle.getString("ipsla.OutofSequence")};
		reportChartObject.tooltipSplPattern = new Properties();
		// Both the lost and the skipped packet keys map to the same source-to-destination packet
		// loss text.
		reportChartObject.tooltipSplPattern.put("packetlost",bundle.getString("ipsla.PacketLossSD"));
		reportChartObject.tooltipSplPattern.put("packetskipped",bundle.getString("ipsla.PacketLossSD"));
		Color[] seriesColors = new Color[reportChartObject.yAxisKeys.length];
		Color blue_n = new Color(12,78,165);
		Color green_n = new Color(15,138,73);
		Color brown_n = new Color(246,95,40);
		Color violRed = new Color(250,27,20);
		Color teal_n = new Color(23,105,101);
		Color dark_red_p = new Color(156,0,0);
		Color dRed = new Color(225,18,96);
		// Only four of the colors declared above go into the array, in series order.
		seriesColors[0] =  blue_n;
		seriesColors[1] =   green_n;
		seriesColors[2] =   brown_n;
		seriesColors[3] =  dRed;
		reportChartObject.yAxisSeriesColors = seriesColors;
		reportChartObject.yAxisLabel = bundle.getString("ipsla.Errors");
		reportChartObject.width = 490;
		reportChartObject.height = 250;
		reportChartObject.chartType = 2;
	}
}
