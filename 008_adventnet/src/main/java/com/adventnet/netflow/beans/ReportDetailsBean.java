package com.adventnet.netflow.beans;

import java.awt.Color;
import java.io.PrintWriter;
import java.math.BigInteger;
import java.net.InetAddress;
import java.sql.Timestamp;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.Map;
import java.util.TimeZone;
import java.util.Vector;
import java.util.logging.Logger;

import javax.servlet.http.HttpSession;

import org.jfree.chart.ChartFactory;
import org.jfree.chart.ChartRenderingInfo;
import org.jfree.chart.ChartUtilities;
import org.jfree.chart.JFreeChart;
import org.jfree.chart.axis.DateAxis;
import org.jfree.chart.entity.StandardEntityCollection;
import org.jfree.chart.plot.PiePlot;
import org.jfree.chart.plot.ValueMarker;
import org.jfree.chart.plot.XYPlot;
import org.jfree.chart.renderer.xy.StackedXYAreaRenderer;
import org.jfree.chart.renderer.xy.XYItemRenderer;
import org.jfree.data.general.DefaultPieDataset;
import org.jfree.data.time.FixedMillisecond;
import org.jfree.data.time.Millisecond;
import org.jfree.data.time.RegularTimePeriod;
import org.jfree.data.time.TimeSeries;
import org.jfree.data.time.TimeSeriesCollection;
import org.jfree.data.time.TimeTableXYDataset;
import org.jfree.data.xy.XYDataset;

import com.adventnet.netflow.charts.OpManagerServletUtilities;
import com.adventnet.netflow.flow.util.TimeZoneUtil;
import com.adventnet.netflow.utils.DBQueryUtil;
import com.adventnet.netflow.utils.GenerateQueryHandler;

/**
 * The reports' entry point: the report pages, the scheduled reports, the dashboard widgets and the
 * export servlets ask it for traffic graphs, top-N lists, conversations and their charts. The
 * figures come from GenerateQuery; this bean picks the time window, turns addresses into names
 * when asked, and draws and saves the charts (as PNG files in java.io.tmpdir, named in the
 * results).
 */
public class ReportDetailsBean {

	private static Logger nfLogger = Logger.getLogger("com.adventnet.netflow");

	private static ReportDetailsBean handle = null;

	/**
	 * The devices of the comparison report being generated, set by the scheduler and read back by
	 * the PDF step.
	 */
	public static Vector devVect = new Vector();

	/**
	 * The report profiles' report ids, 1-based, and the top-N list each of them shows.
	 */
	private static final String[] PROFILE_REPORTS = {"ApplicationIN", "ApplicationOUT", "SourceIN", "SourceOUT", "DestinationIN", "DestinationOUT", "ConversationIN", "ConversationOUT", "ProtocolIN", "ProtocolOUT", "DscpIN", "DscpOUT", "SrcNetworkIN", "SrcNetworkOUT", "DstNetworkIN", "DstNetworkOUT", "ConvNetworkIN", "ConvNetworkOUT"};

	private static final String NO_DATA_IMAGE = "nodataimage.gif";

	private Color inColor = new Color(0, 0, 255);
	private Color outColor = new Color(0, 255, 0);

	/**
	 * The rows behind each pie drawn by generatePieChartHandler, by data key, so that the pie can
	 * be drawn again in another size.
	 */
	private Hashtable pieData = new Hashtable();

	public static synchronized ReportDetailsBean getInstance() {
		if (handle == null) {
			handle = new ReportDetailsBean();
		}
		return handle;
	}

	private GenerateQuery getQuery() {
		return GenerateQuery.getInstance();
	}

	private ReportDetailsUtil getUtil() {
		return ReportDetailsUtil.getInstance();
	}

	/**
	 * The colours of the IN and OUT lines of the traffic graphs drawn afterwards.
	 */
	public void setColor(Color in, Color out) {
		this.inColor = in;
		this.outColor = out;
	}

	public Vector getStartEndTime(String timeFrame, String timeZone) {
		return TimeZoneUtil.getStartEndTime(timeFrame, timeZone);
	}

	public Vector getCustomStartEndTime(String startTime, String endTime, String timeZone) {
		return TimeZoneUtil.getCustomStartEndTime(startTime, endTime, timeZone);
	}

	public SimpleDateFormat getAppropriateDateFormat(long timeDiff) {
		return TimeZoneUtil.getAppropriateDateFormat(timeDiff);
	}

	/**
	 * Router display name, interface name and speed (as a string) of an interface; empty when it
	 * is unknown.
	 */
	public Vector getHeaderDetails(String iI) {
		LinkedList whereCri = new LinkedList();
		whereCri.add(Integer.valueOf(iI));
		return getHeader("select NetFlow_Router.ROUTER_DISPLAYNAME, NetFlow_Interface.LINK_NAME, NetFlow_Interface.SPEED from NetFlow_Interface join NetFlow_Router on NetFlow_Router.ROUTER_ID=NetFlow_Interface.ROUTER_ID where NetFlow_Interface.INTERFACE_ID=?", whereCri);
	}

	/**
	 * Name and speed (as a string) of an IP group.
	 */
	public Vector getHeaderDetailsIP(String ipID) {
		LinkedList whereCri = new LinkedList();
		whereCri.add(Integer.valueOf(ipID));
		return getHeader("select IP_GROUP_NAME, IP_GROUP_SPEED from IPGroups where IP_GROUP_ID=?", whereCri);
	}

	/**
	 * Name and speed (as a string) of an interface group.
	 */
	public Vector getHeaderDetailsBuss(String bussID) {
		LinkedList whereCri = new LinkedList();
		whereCri.add(Integer.valueOf(bussID));
		return getHeader("select BUSS_NAME, BUSS_SPEED from BusinessView where BUSS_ID=?", whereCri);
	}

	private Vector getHeader(String query, LinkedList whereCri) {
		ArrayList row = DBQueryUtil.getInstance().executeQueryForSingleRow(query, whereCri);
		return (row == null) ? new Vector() : new Vector(row);
	}

	/**
	 * Interfaces with alerts between the two times, most alerts first: each entry holds the
	 * interface id, the number of alerts and the end time of the latest one.
	 */
	public Vector getDBAlertCount(long startTime, long endTime) {
		LinkedList whereCri = new LinkedList();
		whereCri.add(new Timestamp(startTime));
		whereCri.add(new Timestamp(endTime));
		return DBQueryUtil.getInstance().execQryForThreeCols("select DEVICE_ID, count(*), max(END_TIME) from EventRecord where END_TIME between ? and ? group by DEVICE_ID order by count(*) desc", whereCri);
	}

	/*
	 * Top-N lists. resVect is filled with rows of [traffic, name, ...]; the return value is the
	 * total traffic the shares are taken of. getWhat "dnsname" shows the addresses of source and
	 * destination lists as host names.
	 */

	public float getTopTenResult(String type, long fromTime, long toTime, String index, Vector resVect, int rows, String getWhat, boolean getTotal, boolean isIPGroup, int pageCount, boolean isTShoot, ArrayList crit, boolean isBuss, boolean isDscpApp, String isNBAR) {
		return getTopTenResult(type, fromTime, toTime, index, resVect, rows, getWhat, getTotal, isIPGroup, pageCount, isTShoot, crit, isBuss, isDscpApp, false, 0, 0, false, false, false, false, null, isNBAR);
	}

	public float getTopTenResult(String type, long fromTime, long toTime, String index, Vector resVect, int rows, String getWhat, boolean getTotal, boolean isIPGroup, int pageCount, boolean isTShoot, ArrayList crit, boolean isBuss, boolean isDscpApp, boolean isDevice, int stH, int edH, boolean queryFlag, boolean isReportFilter, boolean isCPReport, String timeZone, String isNBAR) {
		return getTopTenResult(type, fromTime, toTime, index, resVect, rows, getWhat, getTotal, isIPGroup, pageCount, isTShoot, crit, isBuss, isDscpApp, isDevice, stH, edH, queryFlag, isReportFilter, isCPReport, false, timeZone, isNBAR);
	}

	/**
	 * The alert mails' form: the traffic around an alert.
	 */
	public float getTopTenResult(String type, long fromTime, long toTime, String index, Vector resVect, int rows, String getWhat, boolean getTotal, boolean isIPGroup, int pageCount, boolean isTShoot, ArrayList crit, boolean isBuss, boolean isDscpApp, boolean isDevice, int stH, int edH, boolean queryFlag, boolean isReportFilter, boolean isCPReport, boolean isAlert, String timeZone) {
		return getTopTenResult(type, fromTime, toTime, index, resVect, rows, getWhat, getTotal, isIPGroup, pageCount, isTShoot, crit, isBuss, isDscpApp, isDevice, stH, edH, queryFlag, isReportFilter, isCPReport, isAlert, timeZone, "false");
	}

	private float getTopTenResult(String type, long fromTime, long toTime, String index, Vector resVect, int rows, String getWhat, boolean getTotal, boolean isIPGroup, int pageCount, boolean isTShoot, ArrayList crit, boolean isBuss, boolean isDscpApp, boolean isDevice, int stH, int edH, boolean queryFlag, boolean isReportFilter, boolean isCPReport, boolean isAlert, String timeZone, String isNBAR) {
		float total = getQuery().getTopTenCrunch(type, fromTime, toTime, index, rows, resVect, getTotal, isIPGroup, pageCount, isTShoot, crit, isBuss, queryFlag, stH, edH, isDscpApp, isDevice, isReportFilter, isCPReport, isAlert, timeZone, isNBAR);
		if ("dnsname".equalsIgnoreCase(getWhat) && (type.startsWith("Source") || type.startsWith("Destination"))) {
			replaceWithNames(resVect, new int[]{1});
		}
		return total;
	}

	/*
	 * Conversations. The result holds the rows under "resultVector" ([source, destination,
	 * application, ..., traffic at 5, ...]), the table they came from under "tableName", and the
	 * total under "total" when the query gave one.
	 */

	public Hashtable getConversation(String type, String entity, long fromTime, long toTime, String index, String getWhat, String pieTitle, HttpSession session, int rows, String grp, boolean isIPGroup, int pageCount, boolean isBuss, boolean isNetwork, String isNBAR) {
		return getConversation(type, entity, fromTime, toTime, index, getWhat, pieTitle, session, rows, grp, isIPGroup, pageCount, isBuss, isNetwork, false, false, 0, 0, false, false, null, isNBAR);
	}

	/**
	 * pieTitle, session and getTotal are taken for the callers' sake; the conversation lists have
	 * no chart of their own.
	 */
	public Hashtable getConversation(String type, String entity, long fromTime, long toTime, String index, String getWhat, String pieTitle, HttpSession session, int rows, String grp, boolean isIPGroup, int pageCount, boolean isBuss, boolean isNetwork, boolean isDevice, boolean getTotal, int stH, int edH, boolean queryFlag, boolean isReportFilter, String timeZone, String isNBAR) {
		Hashtable result = new Hashtable();
		Vector resVect = new Vector();
		Vector ret = getQuery().getConversationCrunch(type, entity, fromTime, toTime, index, rows, grp, resVect, isIPGroup, pageCount, isBuss, isNetwork, isDevice, stH, edH, queryFlag, isReportFilter, timeZone, isNBAR);
		if ("dnsname".equalsIgnoreCase(getWhat) && !isNetwork) {
			replaceWithNames(resVect, new int[]{0, 1});
		}
		result.put("resultVector", resVect);
		if (ret != null && !ret.isEmpty()) {
			result.put("tableName", ret.get(ret.size() - 1));
			if (ret.size() > 1 && ret.get(0) != null) {
				result.put("total", ret.get(0));
			}
		} else {
			result.put("tableName", "");
		}
		return result;
	}

	private void replaceWithNames(Vector rows, int[] columns) {
		for (int i = 0; i < rows.size(); i++) {
			Vector row = (Vector) rows.get(i);
			for (int j = 0; j < columns.length; j++) {
				if (columns[j] < row.size() && row.get(columns[j]) instanceof String) {
					row.setElementAt(getUtil().getDNSName((String) row.get(columns[j])), columns[j]);
				}
			}
		}
	}

	/**
	 * The rows of resVect ([traffic, address, ...]) whose address lies in startIP..endIP, as
	 * [traffic, address or host name].
	 */
	public Vector getCountryIP(String locationName, String countryShort, Vector resVect, String getWhat, String callFrom, String startIP, String endIP) {
		Vector result = new Vector();
		if (resVect == null) {
			return result;
		}
		BigInteger start = toNumber(startIP);
		BigInteger end = toNumber(endIP);
		for (int i = 0; i < resVect.size(); i++) {
			Vector row = (Vector) resVect.get(i);
			if (row.size() < 2) {
				continue;
			}
			String address = (String) row.get(1);
			BigInteger addr = toNumber(address);
			if (addr == null || start == null || end == null || addr.compareTo(start) < 0 || addr.compareTo(end) > 0) {
				continue;
			}
			Vector ipRow = new Vector();
			ipRow.add(row.get(0));
			ipRow.add("dnsname".equalsIgnoreCase(getWhat) ? getUtil().getDNSName(address) : address);
			result.add(ipRow);
		}
		return result;
	}

	/**
	 * A dotted or colon address, or a plain number, as a number; null when it is neither.
	 */
	private BigInteger toNumber(String address) {
		if (address == null) {
			return null;
		}
		address = address.trim();
		try {
			return new BigInteger(address);
		} catch (NumberFormatException e) {
		}
		if (address.indexOf('.') < 0 && address.indexOf(':') < 0) {
			return null;
		}
		try {
			return new BigInteger(1, InetAddress.getByName(address).getAddress());
		} catch (Exception e) {
			return null;
		}
	}

	/**
	 * Growth of the listed applications: getAppGrowth's result ("appht" by application and time,
	 * "tablePeriod") with "divVal", the divisor that turns its volumes into rates for graphOption.
	 */
	public Hashtable getAppData(String type, long fromTime, long toTime, String index, boolean isIPGroup, boolean queryFlag, int stH, int edH, Vector appNameList, HttpSession session, String graphOption, String timeZone) {
		Hashtable result = getQuery().getAppGrowth(type, fromTime, toTime, index, new Vector(), isIPGroup, queryFlag, stH, edH, appNameList, timeZone);
		String tablePeriod = (String) result.get("tablePeriod");
		result.put("divVal", Long.valueOf(getQuery().getDivideValue(graphOption, tablePeriod == null ? "" : tablePeriod, 0)));
		return result;
	}

	/*
	 * Traffic graphs. The result is GenerateQuery's (totals, peaks, averages, the IN and OUT data
	 * and the divisors) with the saved graph under "fileLoc" and the window under "startTime" and
	 * "endTime". endTime, when set, is marked on the graph (the time of an alert).
	 */

	public Hashtable getGraphPageResults(String timeFrame, String index, HttpSession session, String graphOption, long speed, String stH, String edH, boolean isBuss, int thresholdID, long endTime, boolean queryFlag, String timeZone) {
		return getGraphPageResults(timeFrame, index, session, graphOption, speed, stH, edH, isBuss, thresholdID, endTime, 1, queryFlag, timeZone);
	}

	public Hashtable getGraphPageResults(String timeFrame, String index, HttpSession session, String graphOption, long speed, String stH, String edH, boolean isBuss, int thresholdID, long endTime, int granularity, boolean queryFlag, String timeZone) {
		long[] window = getWindow(timeFrame, timeZone);
		return getGraphPageResults(window[0], window[1], index, session, graphOption, speed, stH, edH, isBuss, thresholdID, endTime, granularity, queryFlag, timeZone);
	}

	public Hashtable getGraphPageResults(long sTime, long eTime, String index, HttpSession session, String graphOption, long speed, String stH, String edH, boolean isBuss, int thresholdID, long endTime, boolean queryFlag, String timeZone) {
		return getGraphPageResults(sTime, eTime, index, session, graphOption, speed, stH, edH, isBuss, thresholdID, endTime, 1, queryFlag, timeZone);
	}

	/**
	 * thresholdID names the alert threshold the graph is drawn for; the graph itself shows the
	 * traffic only.
	 */
	public Hashtable getGraphPageResults(long sTime, long eTime, String index, HttpSession session, String graphOption, long speed, String stH, String edH, boolean isBuss, int thresholdID, long endTime, int granularity, boolean queryFlag, String timeZone) {
		TimeTableXYDataset dataset = new TimeTableXYDataset();
		Hashtable result = getQuery().populateDatasetCReport(sTime, eTime, index, dataset, graphOption, speed, toHour(stH), toHour(edH), isBuss, queryFlag, false, granularity, timeZone);
		String yAxis = (String) result.get("yaxis");
		result.put("fileLoc", saveTrafficGraph(dataset, yAxis, sTime, eTime, endTime, session, timeZone));
		result.put("startTime", Long.valueOf(sTime));
		result.put("endTime", Long.valueOf(eTime));
		return result;
	}

	/**
	 * One graph at a time, for the dashboard widgets.
	 */
	public synchronized Hashtable getGraphPageResultsSync(String timeFrame, String index, HttpSession session, String graphOption, long speed, String stH, String edH, boolean isBuss, int granularity, String timeZone) {
		long[] window = getWindow(timeFrame, timeZone);
		return getGraphPageResultsSync(window[0], window[1], index, session, graphOption, speed, stH, edH, isBuss, granularity, timeZone);
	}

	public synchronized Hashtable getGraphPageResultsSync(long sTime, long eTime, String index, HttpSession session, String graphOption, long speed, String stH, String edH, boolean isBuss, int granularity, String timeZone) {
		return getGraphPageResults(sTime, eTime, index, session, graphOption, speed, stH, edH, isBuss, 0, 0, granularity, false, timeZone);
	}

	public Hashtable getGraphPageResultsDailyAvg(Hashtable ht, String timeFrame, String stH, String edH, long speed, String index, String graphOption, HttpSession session, String timeZone) {
		long[] window = getWindow(timeFrame, timeZone);
		return getGraphPageResultsDailyAvg(ht, window[0], window[1], stH, edH, speed, index, graphOption, session, timeZone);
	}

	/**
	 * The daily averages of a traffic result (GenerateQuery.getDailyAvg) with their graph under
	 * "fileLoc", and the graph of the daily standard deviations under "fileLoc2".
	 */
	public Hashtable getGraphPageResultsDailyAvg(Hashtable ht, long sTime, long eTime, String stH, String edH, long speed, String index, String graphOption, HttpSession session, String timeZone) {
		Hashtable result = getQuery().getDailyAvg(ht, sTime, eTime, stH, edH, speed, index, graphOption, timeZone);
		TimeSeriesCollection avg = new TimeSeriesCollection();
		avg.addSeries(toSeries("IN", (Map) result.get("TrafficINData")));
		avg.addSeries(toSeries("OUT", (Map) result.get("TrafficOUTData")));
		result.put("fileLoc", saveTrafficGraph(avg, (String) result.get("yaxis"), sTime, eTime, 0, session, timeZone));
		Hashtable sd = getQuery().getSDDataSet(ht, stH, edH, speed, index, graphOption, sTime, eTime, timeZone);
		result.put("fileLoc2", saveTrafficGraph((XYDataset) sd.get("dataset"), (String) sd.get("yaxis"), sTime, eTime, 0, session, timeZone));
		return result;
	}

	/**
	 * A map from time (Date or milliseconds) to a number, as a time series.
	 */
	private TimeSeries toSeries(String name, Map data) {
		TimeSeries series = new TimeSeries(name, FixedMillisecond.class);
		if (data == null) {
			return series;
		}
		for (Iterator it = data.entrySet().iterator(); it.hasNext();) {
			Map.Entry entry = (Map.Entry) it.next();
			Object key = entry.getKey();
			Object val = entry.getValue();
			long time;
			if (key instanceof Date) {
				time = ((Date) key).getTime();
			} else if (key instanceof Number) {
				time = ((Number) key).longValue();
			} else {
				continue;
			}
			if (val instanceof Number) {
				series.addOrUpdate(new FixedMillisecond(time), ((Number) val).doubleValue());
			}
		}
		return series;
	}

	/**
	 * The alert mail's report: the traffic graph around the alert under "graphHash".
	 */
	public Hashtable getConsolidatedReport(long sTime, long eTime, String index, HttpSession session, int rows, String getWhat, String graphOption, long speed, boolean queryFlag, ArrayList crit, int thresholdID, long alertTime, boolean isBuss, String timeZone) {
		Hashtable report = new Hashtable();
		report.put("graphHash", getGraphPageResults(sTime, eTime, index, session, graphOption, speed, "0", "0", isBuss, thresholdID, alertTime, queryFlag, timeZone));
		return report;
	}

	private long[] getWindow(String timeFrame, String timeZone) {
		Vector time = TimeZoneUtil.getStartEndTime(timeFrame, timeZone);
		return new long[]{Long.parseLong((String) time.get(0)), Long.parseLong((String) time.get(1))};
	}

	private int toHour(String hour) {
		return (hour == null || hour.trim().equals("")) ? 0 : Integer.parseInt(hour.trim());
	}

	private String saveTrafficGraph(XYDataset dataset, String yAxis, long sTime, long eTime, long markTime, HttpSession session, String timeZone) {
		if (dataset == null) {
			return NO_DATA_IMAGE;
		}
		JFreeChart chart = ChartFactory.createTimeSeriesChart(null, "Time", yAxis, dataset, true, true, false);
		XYPlot plot = chart.getXYPlot();
		setTimeAxis(plot, sTime, eTime, timeZone);
		for (int i = 0; i < dataset.getSeriesCount(); i++) {
			String name = dataset.getSeriesName(i);
			plot.getRenderer().setSeriesPaint(i, "OUT".equalsIgnoreCase(name) ? outColor : inColor);
		}
		if (markTime > 0) {
			plot.addDomainMarker(new ValueMarker(markTime));
		}
		return saveChart(chart, 600, 250, session, null);
	}

	private void setTimeAxis(XYPlot plot, long sTime, long eTime, String timeZone) {
		TimeZone zone = (timeZone == null) ? TimeZone.getDefault() : TimeZoneUtil.getTimeZone(timeZone);
		DateAxis axis = new DateAxis("Time");
		SimpleDateFormat format = TimeZoneUtil.getAppropriateDateFormat(eTime - sTime);
		format.setTimeZone(zone);
		axis.setDateFormatOverride(format);
		if (eTime > sTime) {
			axis.setRange(new Date(sTime), new Date(eTime));
		}
		plot.setDomainAxis(axis);
		plot.setBackgroundPaint(Color.white);
		plot.setDomainGridlinePaint(new Color(0x999999));
		plot.setRangeGridlinePaint(new Color(0x999999));
	}

	/**
	 * Saves the chart and writes its image map to out when given; the file name, or the no-data
	 * image when saving fails.
	 */
	private String saveChart(JFreeChart chart, int width, int height, HttpSession session, PrintWriter out) {
		try {
			chart.setBackgroundPaint(Color.white);
			ChartRenderingInfo info = new ChartRenderingInfo(new StandardEntityCollection());
			String fileName = OpManagerServletUtilities.saveChartAsPNG(chart, width, height, info, session);
			if (out != null) {
				ChartUtilities.writeImageMap(out, fileName, info);
				out.flush();
			}
			return fileName;
		} catch (Exception e) {
			nfLogger.severe("Exception while saving the chart: " + e.getMessage());
			return NO_DATA_IMAGE;
		}
	}

	/*
	 * Pies.
	 */

	/**
	 * Pie of a top-N list ([traffic, name, ...] rows), kept under dataKey so that the pie servlet
	 * can draw it again; the saved file's name.
	 */
	public String generatePieChartHandler(Vector resVect, String dataKey, String pieTitle, HttpSession session, String app) {
		pieData.put(dataKey, resVect);
		return savePie(resVect, pieTitle, 300, 200, session);
	}

	/**
	 * The pie kept under dataKey again, "large" (450 by 300) or small (300 by 200).
	 */
	public String generatePieChartHandler(String dataKey, String pieTitle, String graphSize, HttpSession session) {
		Vector rows = (Vector) pieData.get(dataKey);
		if (rows == null) {
			rows = new Vector();
		}
		if ("large".equals(graphSize)) {
			return savePie(rows, pieTitle, 450, 300, session);
		}
		return savePie(rows, pieTitle, 300, 200, session);
	}

	private String savePie(Vector rows, String title, int width, int height, HttpSession session) {
		JFreeChart chart = ChartFactory.createPieChart(title, createPieDataset(rows, 0, null), true, true, false);
		return saveChart(chart, width, height, session, null);
	}

	/**
	 * Slices from [traffic, name, ...] rows; with a total above their sum the rest becomes an
	 * "Others" slice.
	 */
	private DefaultPieDataset createPieDataset(Vector rows, float total, String getWhat) {
		DefaultPieDataset data = new DefaultPieDataset();
		double sum = 0;
		for (int i = 0; i < rows.size(); i++) {
			Vector row = (Vector) rows.get(i);
			try {
				double val = Double.parseDouble(row.get(0) + "");
				String name = row.get(1) + "";
				if ("dnsname".equalsIgnoreCase(getWhat) && !"Others".equals(name)) {
					name = getUtil().getDNSName(name);
				}
				data.setValue(name, val + ((data.getIndex(name) >= 0) ? data.getValue(name).doubleValue() : 0));
				sum += val;
			} catch (NumberFormatException e) {
			}
		}
		if (total > sum) {
			data.setValue("Others", total - sum);
		}
		return data;
	}

	/**
	 * Pie of a dashboard top-N list in the given colours (RGB triples, one per slice).
	 */
	public JFreeChart getDashboardPieChart(Vector resVect, String dataKey, String pieHeader, HttpSession session, String type, long sTime, long eTime, String index, String isBuss, String isIPGroup, float total, String getWhat, int[][] cols) {
		pieData.put(dataKey, resVect);
		JFreeChart chart = ChartFactory.createPieChart(pieHeader, createPieDataset(resVect, total, getWhat), true, true, false);
		setSectionColors((PiePlot) chart.getPlot(), cols);
		chart.setBackgroundPaint(Color.white);
		return chart;
	}

	private void setSectionColors(PiePlot plot, int[][] cols) {
		if (cols == null) {
			return;
		}
		for (int i = 0; i < cols.length; i++) {
			plot.setSectionPaint(i, new Color(cols[i][0], cols[i][1], cols[i][2]));
		}
		plot.setBackgroundPaint(Color.white);
	}

	/*
	 * Network snapshot.
	 */

	/**
	 * Pie of the top routers' shares of the network traffic; its file goes into result under
	 * "pieGraphName".
	 */
	public void pieNetworkChart(Hashtable result, HttpSession session, PrintWriter pw, Vector rIDVect, Hashtable devTraff, int[][] cols) {
		DefaultPieDataset data = new DefaultPieDataset();
		int shown = 0;
		for (int i = 0; rIDVect != null && i < rIDVect.size(); i++) {
			RouterNetwork router = (RouterNetwork) devTraff.get(rIDVect.get(i));
			if (router != null) {
				data.setValue(router.getRouterName(), router.getPercentage());
				shown += router.getPercentage();
			}
		}
		if (shown < 100 && data.getItemCount() > 0) {
			data.setValue("Others", 100 - shown);
		}
		JFreeChart chart = ChartFactory.createPieChart(null, data, true, true, false);
		setSectionColors((PiePlot) chart.getPlot(), cols);
		result.put("pieGraphName", saveChart(chart, 300, 250, session, pw));
	}

	/**
	 * Traffic of the top routers over time, stacked or as lines, in the given colours. divValue
	 * is the size of the largest router's traffic, which picks the unit of the axis.
	 */
	public String networkDisChart(Vector rIDVect, Hashtable devTraff, HttpSession session, double divValue, long sTime, long eTime, int[][] cols, boolean isStacked, boolean fromMemory, int height, int width, String timeZone) {
		double div = 1;
		String unit = "bits";
		if (divValue >= 1000000000.0) {
			div = 1000000000.0;
			unit = "Gbits";
		} else if (divValue >= 1000000.0) {
			div = 1000000.0;
			unit = "Mbits";
		} else if (divValue >= 1000.0) {
			div = 1000.0;
			unit = "Kbits";
		}
		TimeTableXYDataset dataset = new TimeTableXYDataset();
		for (int i = 0; rIDVect != null && i < rIDVect.size(); i++) {
			RouterNetwork router = (RouterNetwork) devTraff.get(rIDVect.get(i));
			if (router == null) {
				continue;
			}
			for (Iterator it = router.getTraffic().entrySet().iterator(); it.hasNext();) {
				Map.Entry entry = (Map.Entry) it.next();
				synchronized (RegularTimePeriod.WORKING_CALENDAR) {
					dataset.add(new Millisecond((Date) entry.getKey()), ((Double) entry.getValue()).doubleValue() / div, router.getRouterName());
				}
			}
		}
		JFreeChart chart = ChartFactory.createTimeSeriesChart(null, "Time", "Traffic (" + unit + ")", dataset, true, true, false);
		XYPlot plot = chart.getXYPlot();
		// the stacked renderer has no range for an empty dataset
		if (isStacked && dataset.getItemCount() > 0) {
			plot.setRenderer(new StackedXYAreaRenderer(StackedXYAreaRenderer.AREA));
		}
		setTimeAxis(plot, sTime, eTime, timeZone);
		XYItemRenderer renderer = plot.getRenderer();
		for (int i = 0; cols != null && i < cols.length; i++) {
			renderer.setSeriesPaint(i, new Color(cols[i][0], cols[i][1], cols[i][2]));
		}
		return saveChart(chart, width, height, session, null);
	}

	/*
	 * Medianet and multicast.
	 */

	/**
	 * Media traffic over time: chartInstancePoll maps each series name to its values by time
	 * (Date or milliseconds).
	 */
	public String medianetChart(Hashtable chartInstancePoll, HttpSession session, long sTime, long eTime, int[][] cols, boolean isStacked, int width, int height, String orderByField, String groupByField, boolean showLegend, String timeZone) {
		TimeSeriesCollection dataset = new TimeSeriesCollection();
		for (Iterator it = chartInstancePoll.entrySet().iterator(); it.hasNext();) {
			Map.Entry entry = (Map.Entry) it.next();
			if (entry.getValue() instanceof Map) {
				dataset.addSeries(toSeries(entry.getKey() + "", (Map) entry.getValue()));
			}
		}
		JFreeChart chart = ChartFactory.createTimeSeriesChart(null, "Time", "Traffic", dataset, showLegend, true, false);
		XYPlot plot = chart.getXYPlot();
		setTimeAxis(plot, sTime, eTime, timeZone);
		for (int i = 0; cols != null && i < cols.length; i++) {
			plot.getRenderer().setSeriesPaint(i, new Color(cols[i][0], cols[i][1], cols[i][2]));
		}
		return saveChart(chart, width, height, session, null);
	}

	/**
	 * Pie of media against the other traffic; octetVec holds the media and the total octets as
	 * strings.
	 */
	public String mediaPieChartForTotal(Vector octetVec, HttpSession session, int width, int height, int[][] cols) {
		DefaultPieDataset data = new DefaultPieDataset();
		if (octetVec != null && octetVec.size() > 1) {
			double media = Double.parseDouble((String) octetVec.get(0));
			double total = Double.parseDouble((String) octetVec.get(1));
			data.setValue("Media Traffic", media);
			data.setValue("Other Traffic", Math.max(0, total - media));
		}
		JFreeChart chart = ChartFactory.createPieChart(null, data, true, true, false);
		setSectionColors((PiePlot) chart.getPlot(), cols);
		return saveChart(chart, width, height, session, null);
	}

	/**
	 * Multicast against normal traffic of the interfaces in ifVect (in or out as showIN says),
	 * from their raw flows: the graph under "graphLoc", the totals ("totalNrmTrf",
	 * "totalMulticastTrf") and their texts. The top multicast flows are added to rows as
	 * [source, destination, octets].
	 */
	public Hashtable getMulticastGraphPageResults(String app, Vector rows, Vector ifVect, long rid, HttpSession session, String groupByField, String orderByField, boolean isBuss, long sTime, long eTime, String getWhat, int pageCount, int showRows, String showIN, long speed, boolean showMultiOnly, String srcFilter, String dstFilter, int stH, int edH, boolean queryFlag, String timeZone) {
		String raw = getQuery().getCurrentNetFlowRaw(ifVect, sTime, eTime);
		if (raw == null || raw.equals("")) {
			return null;
		}
		String ifColumn = "false".equalsIgnoreCase(showIN) ? "DST_IF" : "SRC_IF";
		String multicast = "DST_ADDR_ID between 3758096384 and 4026531839";
		try {
			StringBuffer ids = new StringBuffer();
			LinkedList whereCri = new LinkedList();
			for (int i = 0; i < ifVect.size(); i++) {
				ids.append(i > 0 ? "," : "").append("?");
				whereCri.add(Integer.valueOf((String) ifVect.get(i)));
			}
			String where = " where " + ifColumn + " in (" + ids + ") and COLLECTION_TIME between ? and ?";
			whereCri.add(new Timestamp(sTime));
			whereCri.add(new Timestamp(eTime));
			String query = "select SUM(case when " + multicast + " then 0 else OCTETS end), SUM(case when " + multicast + " then OCTETS else 0 end), COLLECTION_TIME from " + raw + where + " group by COLLECTION_TIME order by COLLECTION_TIME";
			TimeTableXYDataset dataset = new TimeTableXYDataset();
			Hashtable result = DBQueryUtil.getInstance().getTrafficForMulticastGraph(query, dataset, eTime - sTime, "volume", speed, showMultiOnly, whereCri);

			LinkedList rowCri = new LinkedList(whereCri);
			String topQuery = "select SRC_ADDR_ID, DST_ADDR_ID, SUM(OCTETS) from " + raw + where + " and " + multicast + " group by SRC_ADDR_ID, DST_ADDR_ID order by SUM(OCTETS) desc";
			Vector top = DBQueryUtil.getInstance().execQryForThreeCols(topQuery, rowCri);
			int first = Math.max(0, (pageCount - 1) * showRows);
			for (int i = first; i < top.size() && i < first + showRows; i++) {
				ArrayList flow = (ArrayList) top.get(i);
				Vector row = new Vector();
				row.add(toAddress((String) flow.get(0), getWhat));
				row.add(toAddress((String) flow.get(1), getWhat));
				row.add(flow.get(2));
				rows.add(row);
			}

			result.put("graphLoc", saveTrafficGraph(dataset, "Traffic", sTime, eTime, 0, session, timeZone));
			long normal = ((Long) result.get("totalNrmTrf")).longValue();
			long multi = ((Long) result.get("totalMulticastTrf")).longValue();
			result.put("totalNrmTrfStr", getUtil().getKiloMegaBytes(normal));
			result.put("totalMulticastTrfStr", getUtil().getKiloMegaBytes(multi));
			result.put("avgNormalTraffStr", getUtil().getKiloMegaBytes(((Long) result.get("avgNrmTrf")).doubleValue()));
			result.put("avgMultiTraffStr", getUtil().getKiloMegaBytes(((Long) result.get("avgMulticastTrf")).doubleValue()));
			return result;
		} finally {
			getQuery().dropTempRaw(raw);
		}
	}

	/**
	 * An address kept as a number, dotted, or as its host name for getWhat "dnsname".
	 */
	private String toAddress(String number, String getWhat) {
		try {
			long n = Long.parseLong(number);
			String address = ((n >> 24) & 0xff) + "." + ((n >> 16) & 0xff) + "." + ((n >> 8) & 0xff) + "." + (n & 0xff);
			return "dnsname".equalsIgnoreCase(getWhat) ? getUtil().getDNSName(address) : address;
		} catch (NumberFormatException e) {
			return number;
		}
	}

	/*
	 * Report profiles.
	 */

	/**
	 * The filters of a report profile for the report headers: "filterDetails" (one
	 * [id, name, type] row per filter), "profileType" and, numbered from 1 per filter, the
	 * "application"/"protocol" lists it matches.
	 */
	public Hashtable getCriteriaList(String profID) {
		Hashtable criteria = new Hashtable();
		HashMap profHash = new GenerateQueryHandler().getDefaultReportProfileInfo();
		Vector entities = new GenerateQueryHandler().getEntityListForReportProfile(Long.parseLong(profID), null, profHash);
		Vector filterDetails = new Vector();
		for (int i = 0; i < entities.size(); i++) {
			Hashtable entity = (Hashtable) entities.get(i);
			Vector row = new Vector();
			row.add(String.valueOf(i + 1));
			row.add(entity.get("name") == null ? "" : entity.get("name"));
			row.add(entity.get("type") == null ? "" : entity.get("type"));
			filterDetails.add(row);
			if (entity.get("applications") != null) {
				criteria.put("application" + (i + 1), entity.get("applications"));
			}
			if (entity.get("protocols") != null) {
				criteria.put("protocol" + (i + 1), entity.get("protocols"));
			}
		}
		criteria.put("filterDetails", filterDetails);
		if (profHash.get("profileType") != null) {
			criteria.put("profileType", profHash.get("profileType"));
		}
		return criteria;
	}

	/**
	 * The reports of a report profile, each filtered by the profile: "res1", "res2", ... hold
	 * "resultVector", "tT" (the total), "app" and "tableName", in the order of reportIDs (see
	 * PROFILE_REPORTS). Null when the profile has none of them.
	 */
	public Hashtable getTopTenResultFromMemoryTable(String profID, long sTime, long eTime, int pageCount, int rows, ArrayList reportIDs, String profileName, String timePeriodName, String timeZone) {
		Hashtable result = new Hashtable();
		int n = 0;
		for (int i = 0; i < reportIDs.size(); i++) {
			int reportID = ((Integer) reportIDs.get(i)).intValue();
			if (reportID < 1 || reportID > PROFILE_REPORTS.length) {
				continue;
			}
			String type = PROFILE_REPORTS[reportID - 1];
			Hashtable report = new Hashtable();
			if (type.startsWith("Conv")) {
				Hashtable conv = getConversation(type, "", sTime, eTime, profID, "ipaddress", profileName, null, rows, "", false, pageCount, false, type.startsWith("ConvNetwork"), false, false, 0, 0, false, true, timeZone, "false");
				Vector resVect = (Vector) conv.get("resultVector");
				float total = 0;
				for (int j = 0; j < resVect.size(); j++) {
					total += Float.parseFloat(((Vector) resVect.get(j)).get(5) + "");
				}
				report.put("resultVector", resVect);
				report.put("tT", Float.valueOf(total));
				report.put("tableName", conv.get("tableName"));
			} else {
				Vector resVect = new Vector();
				float total = getTopTenResult(type, sTime, eTime, profID, resVect, rows, "ipaddress", true, false, pageCount, false, null, false, type.startsWith("Dscp"), false, 0, 0, false, true, false, false, timeZone, "false");
				report.put("resultVector", resVect);
				report.put("tT", Float.valueOf(total));
				report.put("tableName", "");
			}
			report.put("app", type);
			result.put("res" + (++n), report);
		}
		return (n == 0) ? null : result;
	}

	/**
	 * The sub-application (top sites) export: the window from topAppHash ("timeFrame",
	 * "startingTime", "endingTime"), then for each shown application i its row
	 * ("mainapp"+i, [name, Float traffic, Integer percent] from topAppHash) and its sites
	 * ("subApp"+i, from finalHash), with "appsize" and "topAppTot".
	 */
	public Hashtable getAllSubApp(Hashtable topAppHash, Vector shownApps, Hashtable finalHash, String timeZone) {
		Hashtable result = new Hashtable();
		String[] keys = {"timeFrame", "startingTime", "endingTime"};
		for (int i = 0; i < keys.length; i++) {
			result.put(keys[i], topAppHash.get(keys[i]) == null ? "" : topAppHash.get(keys[i]));
		}
		float total = 0;
		int size = 0;
		for (int i = 0; i < shownApps.size(); i++) {
			Object app = shownApps.get(i);
			Vector mainApp = (Vector) topAppHash.get(app);
			if (mainApp == null) {
				continue;
			}
			total += ((Float) mainApp.get(1)).floatValue();
			result.put("mainapp" + size, mainApp);
			if (finalHash.get(app) != null) {
				result.put("subApp" + size, finalHash.get(app));
			}
			size++;
		}
		result.put("appsize", Integer.valueOf(size));
		result.put("topAppTot", (topAppHash.get("topAppTot") instanceof Float) ? topAppHash.get("topAppTot") : Float.valueOf(total));
		return result;
	}
}
