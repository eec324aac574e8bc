package com.adventnet.netflow.ipsla.reports;

import com.adventnet.netflow.flow.util.NetFlowUtil;
import com.adventnet.netflow.ipsla.IPSLADBUtil;
import com.adventnet.netflow.ipsla.IPSLAUtil;
import com.adventnet.netflow.ipsla.IpslaQueryGenerator;
import com.adventnet.netflow.ipsla.TimeObject;

import java.io.PrintWriter;
import java.sql.Timestamp;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.ResourceBundle;

import javax.servlet.http.HttpSession;

/**
 * The master class which directly gives the <b>Data for Digital Meter Charts
 * <b>Data for Line Charts <b>Data for Bar Charts <b>Data for Table
 */
public class IpslaReportObject {
	/**
	 * The locale is read once per instance when the object is created. getBundle throws
	 * MissingResourceException if the resource bundle cannot be found.
	 */
	private String locale = NetFlowUtil.Localevalue;
	Locale localeObj = new Locale(locale);
	ResourceBundle bundle = ResourceBundle.getBundle("resources/ApplicationResources",localeObj);
	/**
     * The chart id 
     */
	public String reportId = "";
	
	/**
	 * THe pdf file Name
	 */
	public String pdfName = "";
	/**
	 * These strings are the report tags handed to chart objects. Pie charts pick one of the three
	 * error tags by collector type.
	 */
	public static final String POS_NEGATIVE_JITTER = "voipJitterHistory";
	public static final String VIDEO_POS_JITTER = "videoJitter";
	public static final String VIDEO_IPDVIA_JITTER = "videoIPDVIAJitter";
	public static final String VIDEO_LATENCY = "videoLatency";
	public static final String MIN_MAX_MOS = "voipMOSHistory";
	public static final String VOIP_ERRORS = "voipErrorsHistory";
	public static final String ONEWAY_LATENCY = "voipLatencyHistory";
	public static final String VOIP_RTT = "voipRTTHistory";
	public static final String ICMP_RTT = "icmpEchoRttHistory";
	public static final String ICMP_SLA_VIOLATION = "icmpEchoSLAViolation";
	public static final String ICMP_ERRORS = "icmpEchoErrorsHistory";
	public static final String VIDEO_ERRORS = "videoErrorsHistory";
	public static final String IF_UTILIZATION =  "IfUtilization";
	public static final String TOP_CALLPATHS_BY_JITTER = "topCallPathsByJitter";
	public static final String TOP_CALLPATHS_BY_LATENCY = "topCallPathsByLatency";
	public static final String TOP_CALLPATHS_BY_MOS = "topCallPathsByMOS";
	public static final String TOP_CALLPATHS_BY_PACKETLOSS = "topCallPathsByPacketLoss";
	public static final String TOP_CALLPATHS_BY_SLA = "topCallPathsBySLA";
	public static final String TOP_CALLPATHS_BY_RTT = "topCallPathsByRTT";
	public static final String TOP_CALLPATHS_BY_AVAILABILITY = "topCallPathsByAvailability";
	public static final String TOP_CALLPATHS_BY_ALERT = "topCallPathsByAlert";
	public static final String TOP_CALLPATHS_BY_POS_JITTER = "topCallPathsByPosJitter";
	public static final String TOP_CALLPATHS_BY_NEG_JITTER = "topCallPathsByNegJitter";
	public static final String TOP_CALLPATHS_BY_VIDEOPKTLOSS = "topCallPathsByVideoPktLoss";
	public static final String TOP_CALLPATHS_BY_VIDEOLATENCY = "topCallPathsByVideoLatency";
	public static final String TOP_CALLPATHS_BY_IPDVJITTER = "topCallPathsByIPDVJitter";

	/**
	 * All query fields start empty and are filled only by the init hooks, so with no override
	 * every chart and dial is skipped.
	 */
	public String tableDataQuery = "";
	public String chart1Query = "";
	public String chart2Query = "";
	public String dial1Query = "";
	public String dial2Query = "";
	public String dial3Query = "";
	public String digitalMeterQuery = "";
	public String pieChartQuery = "";

	/**
	 * Contains the time objects for the Report
	 */
	public TimeObject timeObject = null;

	/**
	 * Contains the attribuetList for all the Chart Objects
	 */
	public List chartList = new ArrayList();

	/**
	 * Contains the attribuetList for all the Digital Meter Objects
	 */
	public List dialList = new ArrayList();

	/**
	 * Contains the Summary Table Attributes
	 */
	public IpslaReportTableObject summaryTable = null;

	/**
	 * tableData holds the raw query rows. tableData1 collects rows after alert fields are added
	 * and is the list used for the "RttAlert" flag.
	 */
	public List tableData = null;
	public List tableData1 = new ArrayList();

	/**
	 * Callback URL
	 */
	public String callBackURL = "";

	/**
	 * No. of records to be displayed in the current Page
	 */
	public String viewLength = null;

	/**
	 * The index from where the Table should Start Displaying
	 */
	public String startIndex = "1";

	/**
	 * The index from where the Table should End Displaying
	 */
	public String endIndex = null;

	/** The range Value */
	public String range = null;

	/**
	 * No. of Records to be displayed in each Page
	 */
	public String[] pageLengths = { "10", "25", "50"};

	public String[] columnKeys = null;

	/**
	 * No. of Rows in the each Page
	 */
	public int noOfRows = -1;

	/**
	 * The page number is stored as a string and must parse as a number when pagination attributes
	 * are built.
	 */
	public String pageNumber = "1";
	/**
	 * -1 marks the row count as not yet fetched.
	 */
	public int totalRowCount = -1;

	/**
	 * The monitor (probe) id
	 */
	public String monitorId = null;

	/** Attributes for PDF */
	public boolean isFromPdfRequest = false;

	/**
	 * Stores the Chart Object
	 */
	public static HashMap chartMap = new HashMap();
	 public String timeZone = null;
	/**
	 * Creates the report object for the given time range
	 * 
	 * @param timeRange
	 *            TimeObject
	 */
	public IpslaReportObject(TimeObject timeRange) {
		// monitorId stays null with this constructor, and every chart and dial getter returns an
		// empty list until it is set.
		timeObject = timeRange;
	}
        
        public IpslaReportObject(TimeObject timeRange, String tzone) {
		timeObject = timeRange;
                timeZone = tzone;
	}
	
	public IpslaReportObject(String probeId, TimeObject timeRange) {
		monitorId = probeId;
		timeObject = timeRange;
	}

	public void setTimeZone(String timeZone)
        {
            this.timeZone=timeZone;
        }
        public String getTimeZone()
        {
            return this.timeZone;
        }   
	/**
	 * Creates a single Time Series Chart for a given Query Id with the Time
	 * Objects
	 * 
	 * @param session
	 * @param out
	 * @return Returns an Object Type IPSLAReportChartObject
	 */
	private IpslaReportChartObject createChart1(HttpSession session, PrintWriter out) {
		// Odd-numbered charts read chart1Query and even-numbered charts read chart2Query. The
		// query must already be set by one of the init hooks.
		List dataSD = IPSLADBUtil.executeQuery(chart1Query);
		IpslaReportChartObject chartObjSD = new IpslaReportChartObject(dataSD, timeObject, session, out);
		chartObjSD.reportTag = reportId;
		initChart1Props(chartObjSD);
		return chartObjSD;
	}

	/**
	 * Creates a TimeSeries Chart for the given Query id with the Time Objects
	 * 
	 * @param session
	 * @param out
	 * @return Returns an Object Type IPSLAReportChartObject
	 */
	private IpslaReportChartObject createChart2(HttpSession session, PrintWriter out) {
		List dataDS = IPSLADBUtil.executeQuery(chart2Query);
		IpslaReportChartObject chartObjDS = new IpslaReportChartObject(dataDS, timeObject, session, out);
		chartObjDS.reportTag = reportId;
		initChart2Props(chartObjDS);
		return chartObjDS;
	}

	/**
	 * Creates a single Time Series Chart for a given Query Id with the Time
	 * Objects
	 * 
	 * @param session
	 * @param out
	 * @return Returns an Object Type IPSLAReportChartObject
	 */
	private IpslaReportChartObject createChart3(HttpSession session, PrintWriter out) {
		List dataSD = IPSLADBUtil.executeQuery(chart1Query);
		IpslaReportChartObject chartObjSD = new IpslaReportChartObject(dataSD, timeObject, session, out);
		chartObjSD.reportTag = reportId;
		initChart3Props(chartObjSD);
		return chartObjSD;
	}

	/**
	 * Creates a TimeSeries Chart for the given Query id with the Time Objects
	 * 
	 * @param session
	 * @param out
	 * @return Returns an Object Type IPSLAReportChartObject
	 */
	private IpslaReportChartObject createChart4(HttpSession session, PrintWriter out) {
		List dataDS = IPSLADBUtil.executeQuery(chart2Query);
		IpslaReportChartObject chartObjDS = new IpslaReportChartObject(dataDS, timeObject, session, out);
		chartObjDS.reportTag = reportId;
		initChart4Props(chartObjDS);
		return chartObjDS;
	}

	/**
	 * Creates a single Time Series Chart for a given Query Id with the Time
	 * Objects
	 * 
	 * @param session
	 * @param out
	 * @return Returns an Object Type IPSLAReportChartObject
	 */
	private IpslaReportChartObject createChart5(HttpSession session, PrintWriter out) {
		List dataDS = IPSLADBUtil.executeQuery(chart1Query);
		IpslaReportChartObject chartObjDS = new IpslaReportChartObject(dataDS, timeObject, session, out);
		chartObjDS.reportTag = reportId;
		initChart5Props(chartObjDS);
		return chartObjDS;
	}

	/**
	 * Creates a single Time Series Chart for a given Query Id with the Time
	 * Objects
	 * 
	 * @param session
	 * @param out
	 * @return Returns an Object Type IPSLAReportChartObject
	 */
	private IpslaReportChartObject createChart6(HttpSession session, PrintWriter out) {
		List dataDS = IPSLADBUtil.executeQuery(chart2Query);
		IpslaReportChartObject chartObjDS = new IpslaReportChartObject(dataDS, timeObject, session, out);
		chartObjDS.reportTag = reportId;
		initChart5Props(chartObjDS);
		return chartObjDS;
	}

	/**
	 * Creates a single Time Series Chart for a given Query Id with the Time
	 * Objects
	 * 
	 * @param session
	 * @param out
	 * @return Returns an Object Type IPSLAReportChartObject
	 */
	private IpslaReportChartObject createChart7(HttpSession session, PrintWriter out) {
		List dataDS = IPSLADBUtil.executeQuery(chart1Query);
		IpslaReportChartObject chartObjDS = new IpslaReportChartObject(dataDS, timeObject, session, out);
		chartObjDS.reportTag = reportId;
		initChart7Props(chartObjDS);
		return chartObjDS;
	}

	/**
	 * Creates a single Time Series Chart for a given Query Id with the Time
	 * Objects
	 * 
	 * @param session
	 * @param out
	 * @return Returns an Object Type IPSLAReportChartObject
	 */
	private IpslaReportChartObject createChart8(HttpSession session, PrintWriter out) {
		List dataDS = IPSLADBUtil.executeQuery(chart2Query);
		IpslaReportChartObject chartObjDS = new IpslaReportChartObject(dataDS, timeObject, session, out);
		chartObjDS.reportTag = reportId;
		initChart8Props(chartObjDS);
		return chartObjDS;
	}

	/**
	 * Creates a single DigitalMeter for a given query with the Time Objects
	 * 
	 * @param out
	 * @return Returns the Object Type IPSLAReportChartObject
	 */
	private IpslaReportChartObject createDial1(PrintWriter out) {
		initQueries();
		IpslaReportChartObject dial = createDial(dial1Query, out);
		initDial1Props(dial);
		return dial;
	}

	/**
	 * Creates a single DigitalMeter for a given query with the Time Objects
	 * 
	 * @param out
	 * @return Returns the Object Type IPSLAReportChartObject
	 */
	private IpslaReportChartObject createDial2(PrintWriter out) {
		initQueries();
		IpslaReportChartObject dial = createDial(dial2Query, out);
		initDial2Props(dial);
		return dial;
	}

	/**
	 * Creates a single DigitalMeter for a given query with the Time Objects
	 * 
	 * @param out
	 * @return Returns the Object Type IPSLAReportChartObject
	 */
	private IpslaReportChartObject createDial3(PrintWriter out) {
		initQueries();
		IpslaReportChartObject dial = createDial(dial3Query, out);
		initDial3Props(dial);
		return dial;
	}

	/**
	 * Creates a single DigitalMeter for a given query with the Time Objects
	 * 
	 * @param qry
	 * @param out
	 * @return Returns the Object Type IPSLAReportChartObject
	 */
	private IpslaReportChartObject createDial(String qry, PrintWriter out) {
		List data = IPSLADBUtil.executeQuery(qry);
		// Dials get no time range or session; they show a single value that setDialValue fills in
		// later.
		IpslaReportChartObject dial = new IpslaReportChartObject(data, null, null, out);
                // The time zone is copied onto the dial, since dials are not passed a session.
                dial.setTimeZone(this.getTimeZone());
		dial.monitorId = monitorId;
		dial.reportTag = reportId;
		dial.chartType = IpslaReportChartObject.DIAL_CHART;
               
		return dial;
	}

	/**
	 * Creates a List of TimeSeries Charts for the given Report Id and the
	 * TimeObjects
	 * 
	 * @param session
	 * @param out
	 * @return Returns a list of IpslaReportChartObject
	 */

	public List getChartData(HttpSession session, PrintWriter out) {
		// Charts are built only while chartList is empty, so later calls return the same list.
		// chartList is shared with the video chart methods, so whichever runs first on this object
		// fills it for all of them.
		if (monitorId != null && !monitorId.equals("") && chartList.isEmpty()) {
			initQueries();
                        
			if (chart1Query != null && !chart1Query.equals("")) {
				IpslaReportChartObject chartObjSD = createChart1(session, out);
                                chartObjSD.setTimeZone(this.getTimeZone());
				// The time zone is set after the chart's property hook has run but before its
				// attributes are read.
				chartList.add(chartObjSD.getAttributes("chart1", session));
			}
			if (chart2Query != null && !chart2Query.equals("")) {
				IpslaReportChartObject chartObjDS = createChart2(session, out);
                                chartObjDS.setTimeZone(this.getTimeZone());
				chartList.add(chartObjDS.getAttributes("chart2", session));
			}
		}
		return chartList;
	}

	/**
	 * As getChartData(session, out), for the given probe.
	 */
	public List getChartData(String probeId, HttpSession session, PrintWriter out) {
		monitorId = probeId;
		return getChartData(session, out);
	}

	/**
	 * Creates a List of TimeSeries Charts for the given Report Id and the
	 * TimeObjects
	 * 
	 * @param session
	 * @param out
	 * @return Returns a list of IpslaReportChartObject
	 */

	public List getLatencyVideoChartData(String probeId, HttpSession session, PrintWriter out) {
		// monitorId is overwritten even when the list is already filled, and in that case no
		// charts are rebuilt for the new probe.
		monitorId = probeId;
		if (monitorId != null && !monitorId.equals("") && chartList.isEmpty()) {
			initLatencyVideoQueries();
			if (chart1Query != null && !chart1Query.equals("")) {
				IpslaReportChartObject chartObjSD = createChart5(session, out);
				chartList.add(chartObjSD.getAttributes());
			}
			if (chart2Query != null && !chart2Query.equals("")) {
				IpslaReportChartObject chartObjDS = createChart6(session, out);
				chartList.add(chartObjDS.getAttributes());
			}
		}
		return chartList;
	}

	/**
	 * Creates a List of TimeSeries Charts for the given Report Id and the
	 * TimeObjects
	 * 
	 * @param session
	 * @param out
	 * @return Returns a list of IpslaReportChartObject
	 */

	public List getIPDVIAJVideoChartData(String probeId, HttpSession session, PrintWriter out) {
		monitorId = probeId;
		if (monitorId != null && !monitorId.equals("") && chartList.isEmpty()) {
			initIPDVIAVideoQueries();
			if (chart1Query != null && !chart1Query.equals("")) {
				IpslaReportChartObject chartObjSD = createChart3(session, out);
				chartList.add(chartObjSD.getAttributes());
			}
			if (chart2Query != null && !chart2Query.equals("")) {
				IpslaReportChartObject chartObjDS = createChart4(session, out);
				chartList.add(chartObjDS.getAttributes());
			}
		}
		return chartList;
	}

	/**
	 * Creates a List of TimeSeries Charts for the given Report Id and the
	 * TimeObjects
	 * 
	 * @param session
	 * @param out
	 * @return Returns a list of IpslaReportChartObject
	 */
	public List getJitterVideoChartData(String probeId, HttpSession session, PrintWriter out) {
		monitorId = probeId;
		if (monitorId != null && !monitorId.equals("") && chartList.isEmpty()) {
			initVideoQueries();
			if (chart1Query != null && !chart1Query.equals("")) {
				IpslaReportChartObject chartObjSD = createChart1(session, out);
				chartList.add(chartObjSD.getAttributes());
			}
			if (chart2Query != null && !chart2Query.equals("")) {
				IpslaReportChartObject chartObjDS = createChart2(session, out);
				chartList.add(chartObjDS.getAttributes());
			}
		}
		return chartList;
	}

	/**
	 * Creates a List of TimeSeries Charts for the given Report Id and the
	 * TimeObjects
	 * 
	 * @param session
	 * @param out
	 * @return Returns a list of IpslaReportChartObject
	 */

	public List getErrorVideoChartData(String probeId, HttpSession session, PrintWriter out) {
		monitorId = probeId;
		if (monitorId != null && !monitorId.equals("") && chartList.isEmpty()) {
			initErrorVideoQueries();
			if (chart1Query != null && !chart1Query.equals("")) {
				IpslaReportChartObject chartObjSD = createChart7(session, out);
				chartList.add(chartObjSD.getAttributes());
			}
			if (chart2Query != null && !chart2Query.equals("")) {
				IpslaReportChartObject chartObjDS = createChart8(session, out);
				chartList.add(chartObjDS.getAttributes());
			}
		}
		return chartList;
	}

	/**
	 * Sets the dial value from the first data row, or -1 if there is no data
	 * 
	 * @param dial
	 */
	private void setDialValue(IpslaReportChartObject dial) {
		double value = -1.00;
		List data = dial.data;

		// With no rows the dial shows -1. Otherwise dialValueKey must be present and numeric,
		// because a missing key becomes the string "null" and fails to parse with
		// NumberFormatException.
		if (!data.isEmpty()) {
			Map map = (Map) data.get(0);
			String obj = map.get(dial.dialValueKey) + "";
			value = new Double(obj).doubleValue();
		}
		dial.dialValue = value;
	}

	/**
	 * Creates a List of DigitalMeter for the given Report Id.
	 * 
	 * @param out
	 * @return Returns a List of IpslaReportChartObject
	 */
	public List getDials(PrintWriter out) {

		// dialList is shared with getVideoDials, so dials are built by whichever call runs first
		// while the list is empty.
		if (monitorId != null && !monitorId.equals("") && dialList.isEmpty()) {
			initQueries();
			if (dial1Query != null && !dial1Query.equals("")) {
				IpslaReportChartObject dialSD = createDial1(out);
				setDialValue(dialSD);
				dialList.add(dialSD.getAttributes());
			}
			if (dial2Query != null && !dial2Query.equals("")) {
				IpslaReportChartObject dialDS = createDial2(out);
				setDialValue(dialDS);
				dialList.add(dialDS.getAttributes());
			}
			if (dial3Query != null && !dial3Query.equals("")) {
				IpslaReportChartObject dialDS = createDial3(out);
				setDialValue(dialDS);
				dialList.add(dialDS.getAttributes());
			}
		}
		return dialList;
	}

	/**
	 * Creates a List of DigitalMeter for the given Report Id.
	 * 
	 * @param out
	 * @return Returns a List of IpslaReportChartObject
	 */
	public List getVideoDials(PrintWriter out) {

		if (monitorId != null && !monitorId.equals("") && dialList.isEmpty()) {
			initVideoQueries();
			if (dial1Query != null && !dial1Query.equals("")) {
				IpslaReportChartObject dialSD = createDial1(out);
				setDialValue(dialSD);
				dialList.add(dialSD.getAttributes());
			}
			if (dial2Query != null && !dial2Query.equals("")) {
				IpslaReportChartObject dialDS = createDial2(out);
				setDialValue(dialDS);
				dialList.add(dialDS.getAttributes());
			}
			if (dial3Query != null && !dial3Query.equals("")) {
				IpslaReportChartObject dialDS = createDial3(out);
				setDialValue(dialDS);
				dialList.add(dialDS.getAttributes());
			}
		}
		return dialList;
	}

	/**
	 * Gives the list of Attributes for the Pie Chart Dial
	 * 
	 * @param session
	 * @param out
	 * @return Map which contains the Pie Chart Attributes(Which uses the
	 *         Dataset Object)
	 */
	public Map getVideoPieChart(HttpSession session, PrintWriter out) {
		pieChartQuery = IpslaQueryGenerator.getInstance().getVideoErrorStats(monitorId, timeObject);
		List data = IPSLADBUtil.executeQuery(pieChartQuery);
		List dataSet = new ArrayList();
		float pktlate = 0.0f;
		float pktlost = 0.0f;
		float pktoutofseq = 0.0f;
		float errors = 0.0f;
		float pktskipped = 0.0f;
		if (!data.isEmpty()) {
			Map prop = (Map) data.get(0);
			Map pieChartCategories = new LinkedHashMap();
			if (prop.get("pktlate") != null) {
				// Each count must be a Double when present, and a missing value stays 0. With no
				// rows the data set is left empty, and the pie is built with no slices.
				pktlate = ((Double) prop.get("pktlate")).floatValue();
			}
			if (prop.get("pktlost") != null) {
				pktlost = ((Double) prop.get("pktlost")).floatValue();
			}
			if (prop.get("pktoutofseq") != null) {
				pktoutofseq = ((Double) prop.get("pktoutofseq")).floatValue();
			}
			if (prop.get("errors") != null) {
				errors = ((Double) prop.get("errors")).floatValue();
			}
			if (prop.get("pktskipped") != null) {
				pktskipped = ((Double) prop.get("pktskipped")).floatValue();
			}
			
			pieChartCategories.put("pkt Late", pktlate);
			pieChartCategories.put("pkt Lost", pktlost);
			pieChartCategories.put("pkt OOS", pktoutofseq);
			pieChartCategories.put("errors", errors);
			pieChartCategories.put("pkt skip", pktskipped);
			dataSet.add(pieChartCategories);
		}
		IpslaReportChartObject pieChart = new IpslaReportChartObject(dataSet, timeObject, session, out);
		// Collector type 3 maps to the VoIP error tag and 22 to the video error tag. Every other
		// type, including unknown ones, gets the ICMP error tag.
		int collectorType = IPSLADBUtil.getCollectorType(monitorId);
		if (collectorType == IPSLADBUtil.VOIP_JITTER_INT) {// Active IP SLA
			pieChart.reportTag = VOIP_ERRORS;
		} else if (collectorType == IPSLADBUtil.VIDEO_INT) {// Media Trace
			pieChart.reportTag = VIDEO_ERRORS;
		} else {
			pieChart.reportTag = ICMP_ERRORS;// ICMP/ECHO Reflector
		}
		pieChart.chartType = IpslaReportChartObject.PIE_CHART;
		Map chartProps = pieChart.getAttributes();
		chartProps.put("pietitle", bundle.getString("mediatrace.ErrorReport"));
		return chartProps;
	}

	/**
	 * Gives the list of Attributes for the Pie Chart Dial
	 * 
	 * @param session
	 * @param out
	 * @return Map which contains the Pie Chart Attributes(Which uses the
	 *         Dataset Object)
	 */
	public Map getPieChart(HttpSession session, PrintWriter out) {
		// The availability pie always covers today in the session's userTimeZone, not timeObject,
		// so session must not be null here. The chart object below still receives timeObject.
		TimeObject timeObj = IPSLAUtil.getToday((String)session.getAttribute("userTimeZone"));
		pieChartQuery = IpslaQueryGenerator.getInstance().getTotalAvailability(monitorId, timeObj);
		List data = IPSLADBUtil.executeQuery(pieChartQuery);
		List dataSet = new ArrayList();
		int notMonitoredHrs = 0;
		int monitoredHours = 0;
		float completionPerc = 0.0f;
		String notMonPercStr = "0";
		String completionPercStr ="0";
		String errorPercStr ="0";
		if (!data.isEmpty()) {
			Map prop = (Map) data.get(0);
			monitoredHours = 0;
			if(prop.get("monitoredHours") != null) monitoredHours =  ((Number) prop.get("monitoredHours")).intValue();
			float completionPercCur = 0.0f;
			if(prop.get("completionPerc") != null) { 
				// completionPerc must be a Double, while monitoredHours may be any Number. A
				// missing value counts as 0.
				completionPercCur = ((Double) prop.get("completionPerc")).floatValue();
			}
			Timestamp startTime = timeObj.startTime;
			Timestamp endTime = timeObj.endTime;
			// The hour span uses only the hour-of-day fields of today's window. A window from
			// 00:00 to 13:40 gives 13 - 0 + 1 = 14 hours, and minutes and dates are ignored.
			int diff = endTime.getHours() - startTime.getHours() + 1;
			notMonitoredHrs = diff - monitoredHours;
			float notMonPerc = 0.00f;
			if (diff > 0) {
				notMonPerc = ((float) notMonitoredHrs / (float) diff) * 100f;
			}
			// Worked example: 14 hours with 10 monitored gives 4 not monitored, so 28.57% is not
			// monitored and 71.43% is monitored. A completion of 90 then gives 64.29% available
			// and 7.14% unavailable, which format as "28.6", "64.3" and "7.1".
			float monitoredPerc = 100.0f - notMonPerc;
			completionPerc = monitoredPerc * (completionPercCur / 100);
			float errorPerc = monitoredPerc - completionPerc;
			// LinkedHashMap keeps insertion order, which is the order the slices appear in.
			Map pieChartCategories = new LinkedHashMap();
			// The formatter uses the JVM default locale, so the decimal separator may be a comma.
			// The map holds these as formatted strings, not numbers.
			NumberFormat nf = NumberFormat.getInstance();
			nf.setMaximumFractionDigits(1);
			notMonPercStr = nf.format(notMonPerc);
			completionPercStr = nf.format(completionPerc);
			errorPercStr = nf.format(errorPerc);
			pieChartCategories.put("Not Monitored", notMonPercStr);
			pieChartCategories.put("Unavailable", errorPercStr);
			pieChartCategories.put("Available", completionPercStr);
			dataSet.add(pieChartCategories);
		}
		IpslaReportChartObject pieChart = new IpslaReportChartObject(dataSet, timeObject, session, out);
		int collectorType = IPSLADBUtil.getCollectorType(monitorId);
		if (collectorType == IPSLADBUtil.VOIP_JITTER_INT) {// Active IP SLA
			pieChart.reportTag = VOIP_ERRORS;
		} else if (collectorType == IPSLADBUtil.VIDEO_INT) {// Media Trace
			pieChart.reportTag = VIDEO_ERRORS;
		} else {
			pieChart.reportTag = ICMP_ERRORS;// ICMP/ECHO Reflector
		}
		pieChart.chartType = IpslaReportChartObject.PIE_CHART;
		Map chartProps = pieChart.getAttributes();
		chartProps.put("pietitle", bundle.getString("ipsla.TodaysAvail"));
		chartProps.put("notMonitoredHrs",notMonitoredHrs);
		chartProps.put("monitoredHours",monitoredHours);
		chartProps.put("completionPerc",completionPerc);
		// NOT_MonitoredHrs holds the unavailable percentage, and unavailable_HRS holds the
		// not-monitored percentage. Readers of these keys depend on this pairing.
		chartProps.put("NOT_MonitoredHrs",errorPercStr);
		chartProps.put("unavailable_HRS",notMonPercStr);
		chartProps.put("Avail_HRS",completionPercStr);
		return chartProps;
	}

	/**
	 * @return Returns an List whose object Type is DigitalMeter
	 */
	public List getDigitalMeter() {
		List meterList = new ArrayList(3);
		initQueries();
		// Only a null query is skipped here. An empty string is still executed, unlike the chart
		// and dial paths, which skip empty queries.
		if (digitalMeterQuery != null) {
			List data = IPSLADBUtil.executeQuery(digitalMeterQuery);
			IpslaReportChartObject digitalMeter = new IpslaReportChartObject(data, null, null, null);
			digitalMeter.reportTag = reportId;
			initDigitalMeterProps(digitalMeter);
			digitalMeter.chartType = IpslaReportChartObject.DIGITAL_METER;
			meterList.add(digitalMeter.getAttributes());
		}
		return meterList;
	}

	/**
	 * @return Returns an List whose object Type is DigitalMeter
	 */
	public List getVideoDigitalMeter() {
		List meterList = new ArrayList(3);
		initVideoQueries();
		if (digitalMeterQuery != null) {
			List data = IPSLADBUtil.executeQuery(digitalMeterQuery);
			IpslaReportChartObject digitalMeter = new IpslaReportChartObject(data, null, null, null);
			digitalMeter.reportTag = reportId;
			initDigitalMeterProps(digitalMeter);
			digitalMeter.chartType = IpslaReportChartObject.DIGITAL_METER;
			meterList.add(digitalMeter.getAttributes());
		}
		return meterList;
	}

	/**
	 * @return Returns the Attributes for IpslaReportTableObject
	 */
	public Map getTableData() {
		// "voip" matches no video flag, so the table uses initQueries.
		return getTableData("voip");
	}
	/**
	 * @param flag
	 *            the type of Hosts(ex: Voip or Icmp or Media Trace
	 * @return the Attributes for IpslaReportTableObject
	 */
    public Map getTableData(String flag) {
        pdfName = reportId;
        initTableProps();
         // The flag picks which query hook fills tableDataQuery. Any value not listed, including
         // "RttAlert", falls through to initQueries.
         if("videopos".equalsIgnoreCase(flag)) {
            initVideoPosQueries();
        }else if("videoneg".equalsIgnoreCase(flag)) {
            initVideoNegQueries();
        }else if("videopktloss".equalsIgnoreCase(flag) || "videolat".equalsIgnoreCase(flag) || "videoIPDV".equalsIgnoreCase(flag)) {
            initVideoQueries();
        }else {
            initQueries();
        }
        
        // The table is built and queried only once per object. Later calls reuse the cached rows
        // but still rerun the query init hook and the pagination lookup.
        if (summaryTable == null) {
            summaryTable = new IpslaReportTableObject();
            summaryTable.setTimeZone(this.getTimeZone());
            summaryTable.reportId = reportId;
            
            tableData = IPSLADBUtil.executeQuery(tableDataQuery);
            // flag must not be null when the table is first built. The equalsIgnoreCase checks
            // above treat null as the default case, but this call on flag itself would throw.
            if(flag.equalsIgnoreCase("RttAlert")){
                tableData = addAlertPara(tableData);
            }

            summaryTable.setData(tableData);
            initTableProps(summaryTable);

        }
        Map tableAttributes = summaryTable.getAttributes();



        Map paginationAttr = getPageNavigatorAttr();
        tableAttributes.put("paginationAttr", paginationAttr);
         
        return tableAttributes;
    }
    
    /**
     * Rows are appended to the instance field tableData1, which is never cleared here. Rows from
     * an earlier call on the same object stay in the returned list.
     */
    public List addAlertPara(List tableData){
        int size = tableData.size();
            for(int i=0;i<size;i++){
                Map prop=(Map)tableData.get(i);
                prop= generateAlertPara(prop);
                if(prop!=null && !prop.isEmpty()){
                    tableData1.add(prop);}
                }
            return tableData1;
        }
    
    public Map generateAlertPara( Map prop){
        // Every row must carry FALLING_RTT and RISING_RTT as Integer, AVERAGE as Double, and
        // MINLATENCY and MAXLATENCY as Long. A missing key fails on unboxing with
        // NullPointerException, and another type fails with ClassCastException.
        Integer lowlimit=(Integer) prop.get("FALLING_RTT");
        int fallingRTT=lowlimit;
        
        Integer highlimit=(Integer) prop.get("RISING_RTT");
        int risingRTT=highlimit;
               
        Double avg=(Double) prop.get("AVERAGE");
        double avgRTT=avg;
        
         Long min=(Long) prop.get("MINLATENCY");
         long minRTT=min;
         
          Long max=(Long) prop.get("MAXLATENCY");
         long maxRTT=max;
         
         // Severity: 1 below lower limit, 2 above upper limit, 3 inside limits, 4 RTT is zero
         int value = 0;
         String description = "No description Available";
         // Branch order sets the severity. Severity 1 needs a nonzero average or maximum, so an
         // all-zero row skips it and can only reach severity 4. For example, with falling 10 and
         // rising 100: average 0 and maximum 0 gives 4, average 0 and maximum 5 gives 1, and
         // average 50 gives 3. If no branch matches, Severity stays 0 with the default message.
         if(avgRTT<=fallingRTT && (avgRTT>0 || maxRTT>0) ) {
             value = 1;
              description=" Rtt = " + avgRTT + " msec , lesser than lowerlimit " + fallingRTT;
         }else if(avgRTT>= risingRTT) {
             value = 2;
             description=" Rtt = " + avgRTT + " msec , greater than upperlimit " + risingRTT;
         }else if((avgRTT>fallingRTT) && (avgRTT<risingRTT)) {
             value = 3;
             description=" Rtt = " + avgRTT + " msec , in between  ThresholdLimits " + fallingRTT + " & "+ risingRTT;
         }else if(avgRTT==0 && minRTT==0 && maxRTT==0) {
             value = 4;
             description=" Rtt = "+ avgRTT +" msec , lesser than lowerlimit " + fallingRTT + " , CHECK LINK AVAILABILITY SINCE RTT IS ZERO";
         }
         
         // The map passed in is changed in place. Severity and Message are added to the same row
         // object that the caller already holds.
         prop.put("Severity",value);
         prop.put("Message", description);
        
        return prop;
    }

	/**
	 * Initializes Required Variables for the Table
	 * 
	 */
	private void initTableProps() {

		// The page length defaults to the first entry of pageLengths, which is "10".
		if (viewLength == null) {
			viewLength = pageLengths[0];
		}
	}

	/**
	 * @param qryArg
	 * @return
	 */
	private int getTotalRowCount(String qryArg) {
		// The count is cached in totalRowCount, where -1 means not yet fetched. Once set, the
		// qryArg argument is ignored, so a different query returns the first count. If no count
		// query or no row comes back, the value stays -1 and the next call tries again.
		if (totalRowCount < 0) {
			IpslaQueryGenerator queryGenerator = IpslaQueryGenerator.getInstance();
			String qry = queryGenerator.getTotalRowCountQry(qryArg);
			if (qry != null) {
				List list = IPSLADBUtil.executeQuery(qry);
				if (list.size() > 0) {
					Map map = (Map) list.get(0);
					Number obj = (Number) map.get("totalRows");
					totalRowCount = obj.intValue();
					return totalRowCount;
				}
			}
		}
		return totalRowCount;
	}

	/**
	 * @return
	 */
	private Map getPageNavigatorAttr() {

		Map paginationAttr = new HashMap();
		paginationAttr.put("action", callBackURL);
		// Both calls read the same cached count, so only the first one queries the database.
		paginationAttr.put("RECORDS", new Long(getTotalRowCount(tableDataQuery)));
		// viewLength here is set to the total row count, not to this.viewLength.
		paginationAttr.put("viewLength", new Long(getTotalRowCount(tableDataQuery)));
		paginationAttr.put("startIndex", startIndex);
		paginationAttr.put("PAGE_LENGTHS", getAsList(pageLengths));
		paginationAttr.put("FROM_INDEX", startIndex);
		// pageNumber must be a numeric string, or new Long throws NumberFormatException.
		paginationAttr.put("PAGE_NUMBER", new Long(pageNumber));
		paginationAttr.put("TO_INDEX", "2");
		return paginationAttr;
	}

	/**
	 * @param arr
	 * @return Returns an List which contains all the Elements of the given
	 *         array
	 */
	private List getAsList(String[] arr) {
		// The copy is made in array order, so the page-length choices keep their order.
		int len = arr.length;
		List list = new ArrayList(len);
		for (int k = 0; k < len; k++) {
			list.add(arr[k]);
		}
		return list;
	}

	/**
	 * Gets the Page Number
	 * 
	 * @return Returns the pageNumber
	 */
	public int getPageNumber() {
		// pageNumber is kept as a string and parsed on each call.
		return IPSLAUtil.getInt(pageNumber);
	}

	/**
	 * Gets the Page Length
	 * 
	 * @return returns the PageLength
	 */
	public int getPageLength() {
		// This applies the same default as initTableProps, so the page length is valid even before
		// a table is requested.
		if (viewLength == null) {
			viewLength = pageLengths[0];
		}
		return IPSLAUtil.getInt(viewLength);
	}

	/**
	 * Returns the total number of Records in the Table
	 * 
	 * @param qry
	 * @return returns the totalRowCount
	 */
	public int getNoOfRecords(String qry) {
		return getTotalRowCount(qry);
	}

	/**
	 * Initializes Query for the Stats
	 */
	protected void initQueries() {

	}

	/**
	 * Initializes Query for the Stats
	 */
	protected void initVideoPosQueries() {

	}

	/**
	 * Initializes Query for the Stats
	 */
	protected void initVideoNegQueries() {

	}

	/**
	 * Initializes Query for the Video
	 */
	protected void initVideoQueries() {

	}

	/**
	 * Initializes Query for the Error Video
	 */
	protected void initErrorVideoQueries() {

	}

	/**
	 * Initializes Query for the Video IPDV
	 */
	protected void initIPDVIAVideoQueries() {

	}

	/**
	 * Initializes Query for the Video Latency
	 */
	protected void initLatencyVideoQueries() {

	}

	/**
	 * This hook is empty here; override it to set dial properties such as dialValueKey, which
	 * setDialValue reads.
	 */
	protected void initDial1Props(IpslaReportChartObject obj) {

	}

	protected void initDial2Props(IpslaReportChartObject obj) {

	}

	protected void initDial3Props(IpslaReportChartObject obj) {

	}

	/**
	 * Initializes Properties for the DigitalMeter
	 * 
	 * @param obj
	 *            - IpslaReportChartObject
	 */
	protected void initDigitalMeterProps(IpslaReportChartObject obj) {

	}

	/**
	 * Initializes Properties for the Single TimeSeries chart
	 * 
	 * @param obj
	 *            - IpslaReportChartObject
	 */
	protected void initChart1Props(IpslaReportChartObject obj) {

	}

	/**
	 * Initializes Properties for the Single TimeSeries chart
	 * 
	 * @param obj
	 *            - IpslaReportChartObject
	 */
	protected void initChart2Props(IpslaReportChartObject obj) {

	}

	/**
	 * Initializes Properties for the Single TimeSeries chart
	 * 
	 * @param obj
	 *            - IpslaReportChartObject
	 */
	protected void initChart3Props(IpslaReportChartObject obj) {

	}

	/**
	 * Initializes Properties for the Single TimeSeries chart
	 * 
	 * @param obj
	 *            - IpslaReportChartObject
	 */
	protected void initChart4Props(IpslaReportChartObject obj) {

	}

	/**
	 * Initializes Properties for the Single TimeSeries chart
	 * 
	 * @param obj
	 *            - IpslaReportChartObject
	 */
	protected void initChart5Props(IpslaReportChartObject obj) {

	}

	/**
	 * Initializes Properties for the Single TimeSeries chart
	 * 
	 * @param obj
	 *            - IpslaReportChartObject
	 */
	protected void initChart7Props(IpslaReportChartObject obj) {

	}

	/**
	 * Initializes Properties for the Single TimeSeries chart
	 * 
	 * @param obj
	 *            - IpslaReportChartObject
	 */
	protected void initChart8Props(IpslaReportChartObject obj) {

	}

	/**
	 * Initializes Properties for the Table Object
	 * 
	 * @param tableObj
	 *            - IpslaReportTableObject
	 */
	protected void initTableProps(IpslaReportTableObject tableObj) {

	}
}
