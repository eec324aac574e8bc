/*
 * Builds an SLA-violation report for ICMP echo: initQueries stores the table, bar chart and meter
 * queries, and the init methods fill the table and chart objects. The bar chart gets a
 * PathEchoURLGenerator that turns each bar into a link that opens a drill-down window. The
 * generator builds all of its links once, from the chart's data list at the moment it is
 * constructed.
 */
package com.adventnet.netflow.ipsla.reports;

import com.adventnet.netflow.ipsla.IPSLADBUtil;
import com.adventnet.netflow.ipsla.IpslaQueryGenerator;

import java.util.List;
import java.util.Map;

public class IpslaEchoSLAViolation extends com.adventnet.netflow.ipsla.reports.IpslaReportObject
{
	public IpslaEchoSLAViolation (com.adventnet.netflow.ipsla.TimeObject timeRange)
	{
		super(timeRange);
	}

	public void initQueries ()
	{
		reportId = "icmpEchoSLAViolation";
		pdfName = reportId;
		IpslaQueryGenerator queryGenerator = IpslaQueryGenerator.getInstance();

		// The table and the bar chart use separate queries built from the same time range and
		// monitor.
		tableDataQuery = queryGenerator.getIcmpEchoSLAViolation(timeObject, monitorId);
		chart1Query = queryGenerator.getIcmpEchoSLAViolation(timeObject, monitorId);

		// The meter reads overThresholdPerc from this latest-value query.
		digitalMeterQuery = queryGenerator.getLatestRttSLAViolation(timeObject, monitorId);
	}

	protected void initDigitalMeterProps (com.adventnet.netflow.ipsla.reports.IpslaReportChartObject digitalMeter)
	{
		digitalMeter.title = bundle.getString("ipsla.icmpecho");
		digitalMeter.key = "overThresholdPerc";
		digitalMeter.unit = "%";
	}

	public void initTableProps (com.adventnet.netflow.ipsla.reports.IpslaReportTableObject tableObj)
	{
		tableObj.title = bundle.getString("ipsla.icmpecho");
		tableObj.subTitle = timeObject.subTitle;

		tableObj.columnNames
					= new String[]{bundle.getString("ipsla.dateandtime"),
								   bundle.getString("Source"),
								   bundle.getString("Destination"),
								   bundle.getString("ipsla.success"),
								   bundle.getString("ipsla.slaViolation"),
								   bundle.getString("ipsla.failed")};

		tableObj.columnUnits
					= new String[]{"", "", "", "%", "%", "%"};

		tableObj.columnKeys
					= new String[]{"minTime",
								   "SOURCENAME",
								   "TARGETNAME",
								   "successfulAttempts",
								   "overThresholds",
								   "unAvailable"};

		// Status keys are set only on the Source and SLA-violation columns.
		tableObj.colStatusKeys
					= new String[]{"","status", "", "", "status", ""};
	}

	public void initChart2Props (com.adventnet.netflow.ipsla.reports.IpslaReportChartObject chart)
	{
	}

	public void initChart1Props (com.adventnet.netflow.ipsla.reports.IpslaReportChartObject chart)
    {
		chart.title = bundle.getString("ipsla.thresholdViolation");
		chart.subTitle = timeObject.subTitle;

		chart.xAxisKey = "minTime";
		// Success, SLA-violation and failed percentages, in the same order as table columns 4 to
		// 6.
		chart.yAxisKeys = new String[]{"successfulAttempts", "overThresholds","unAvailable"};
		chart.yAxisDispNames = new String[]{bundle.getString("ipsla.success"), bundle.getString("ipsla.slaViolation"),bundle.getString("ipsla.failed")};
		java.awt.Color[] yAxisColors = new java.awt.Color[3];

		chart.tooltipSplPattern = new java.util.Properties();
		chart.tooltipSplPattern.put("Success", bundle.getString("ipsla.SuccessfulAttempts"));
		chart.tooltipSplPattern.put("SLA Violation" , bundle.getString("ipsla.totalOverThreshold"));
		chart.tooltipSplPattern.put("Failed" , bundle.getString("ipsla.totalFailed"));

		java.awt.Color brickRed   = new java.awt.Color (228, 64, 55);
		java.awt.Color dgreen = new java.awt.Color(63, 135, 75);
		java.awt.Color sandal = new java.awt.Color(255, 143, 24);

		java.awt.Color cyan = new java.awt.Color(44, 196, 44);
		java.awt.Color aliceblue = new java.awt.Color(255, 206, 190);
		java.awt.Color purpul = new java.awt.Color(183, 59, 59);

		// Colors follow series order: success green, violation sandal, failed brick red.
		yAxisColors[0] = dgreen;
		yAxisColors[1] = sandal;
		yAxisColors[2] = brickRed;

		chart.yAxisSeriesColors = yAxisColors;
		chart.xAxisLabel = timeObject.xAxisLabel;
		chart.yAxisLabel = "SLA %";
		chart.width = 850;
		chart.height = 215;

		chart.chartType = IpslaReportChartObject.BAR_CHART;
		// The generator reads chart.data inside its constructor, so the data must already be on
		// the chart when this line runs; later changes to chart.data never reach its links.
		chart.urlGenerator = new PathEchoURLGenerator (chart);
    }

	/**
	 * Gives bar chart categories JavaScript links that open a drill-down graph window, using a map
	 * from category index to link text.
	 */
	static class PathEchoURLGenerator extends org.jfree.chart.urls.StandardCategoryURLGenerator
	{
		com.adventnet.netflow.ipsla.reports.IpslaReportChartObject chartInfo = null;
		java.util.HashMap linkMap = null;

		public PathEchoURLGenerator(com.adventnet.netflow.ipsla.reports.IpslaReportChartObject chartObj)
		{
			chartInfo = chartObj;
			createLinkMap();
		}

		/**
		 * Ignores the dataset and the series, so every bar in a category gets the same link;
		 * category 3 looks up "3", and the result is null when there is no map or no entry.
		 */
		public String generateURL(org.jfree.data.category.CategoryDataset dataset, int seriesIndex, int categoryIndex)
		{
			String link =null;
			if( linkMap != null)
			{
				link = (String) linkMap.get(categoryIndex+"");
			}
		
			return  link;
		}

		// Builds a drill-down link for each chart category, keyed by its index
		private void createLinkMap()
		{
			List data = chartInfo.data;
			com.adventnet.netflow.ipsla.TimeObject timeObj = chartInfo.timeObject;
			// With no data the map stays null, so generateURL returns null for every bar.
			if(data != null)
			{
				linkMap = new java.util.HashMap();
				int size = data.size();
				Map props = null;
				for(int i=0; i < size; i++)
				{
					// Row position i becomes the map key, which generateURL compares with the
					// category index.
					props = (Map)data.get(i);
					// Concatenating with an empty string turns a missing PROBE_ID into the text
					// "null" rather than throwing.
					String probeId = props.get("PROBE_ID")+"";
					long collectionTime = -1;
					try {
						// If minTime can't be turned into a timestamp, the row is skipped and its
						// bar has no link.
						collectionTime = IPSLADBUtil.getTimestamp(props.get("minTime")).getTime();
						}
					catch(Exception e) { e.printStackTrace(); continue;}
					int timeUnit = timeObj.getInt("timeUnit");
					// Links are built only when timeUnit is 10 or 11; for any other value the map
					// stays empty.
					if(timeUnit == 10 || timeUnit == 11)
					{
						Long triggerId = null;
						String startTimeStr="";
						try {
						// If this lookup throws or returns null, no link is made; if only the
						// second call fails, the link is still built with an empty currTime.
						triggerId = IPSLADBUtil.getTriggerIdForInterval(probeId, collectionTime);
						if( triggerId!= null) {startTimeStr = IPSLADBUtil.getCollectionTimeforTriggerId(triggerId.toString(), collectionTime);}
						}
						catch(Exception e){e.printStackTrace(); System.err.println("Error: Could not format time for Rtt graph.");}
						if(triggerId != null)
						{
							String collectorName = (String)props.get("COLLECTORNAME");
							String deviceName = (String)props.get("SOURCENAME");
							String target = (String)props.get("TARGETNAME");
							String pollInterval = props.get("POLLINTERVAL")+"";
							// The trigger id is left off so it can be added last, below.
							String url = "/devices/ipslaMap.do?collectorName="+collectorName+"&probeId="+probeId+"&deviceName="+deviceName+"&target="+target+"&pollInterval="+pollInterval+"&order="+i+"&currTime="+startTimeStr+"&barTime="+collectionTime+"&triggerId=";
							String avlLink = url+triggerId;
							// For row 2 with trigger id 57, the key is "2" and the link ends with
							// "&triggerId=57','Reports',1050,625);".
							String link = "javascript:openGraphWindow('"+avlLink+"','Reports',1050,625);";
							linkMap.put(i+"", link);
						}
					}
				}
			}
		}
	}
}
