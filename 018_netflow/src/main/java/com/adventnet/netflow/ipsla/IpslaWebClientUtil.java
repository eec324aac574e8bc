/*
 * Builds what the IP SLA web pages and PDF reports need from the servlet request, session and
 * database. Probe pages go through getProbeDetails or getDailyRep. The first counts probes, then
 * getAllIpslaProbes merges each probe's newest metric row from one of the get*ProbeEntityDetails
 * methods into lists grouped by probe group. The second turns a probe's rows into a per-hour or
 * per-day status map. Report windows come from getTimeObject or getTimeQuery, which read the
 * session attributes "ipslaTimeFrame" and "userTimeZone". A TimeFrame request parameter must reach
 * getTimeObject(request) before the frame is read back. The PDF helpers build a DOM descriptor of
 * heading, title and table rows, and name the output file under the server's temp folder.
 */
package com.adventnet.netflow.ipsla;

import com.adventnet.db.api.RelationalAPI;
import com.adventnet.netflow.flow.util.TimeZoneUtil;
import com.adventnet.netflow.ipsla.reports.ChartUtil;
import com.adventnet.netflow.ipsla.reports.IpslaReportObject;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.PrintWriter;
import java.io.UnsupportedEncodingException;
import java.math.BigDecimal;
import java.net.URLEncoder;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.Statement;
import java.sql.Timestamp;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.TimeZone;
import java.util.Vector;
import java.util.logging.Logger;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;
import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.apache.struts.validator.DynaValidatorForm;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * Only getTimeQuery is an instance method and needs getInstance; every other member is static and
 * is called on the class.
 */
public class IpslaWebClientUtil {
	/**
	 * Created on the first getInstance call and returned on every later call; the class has no
	 * instance fields, so any instance behaves the same.
	 */
	private static IpslaWebClientUtil webUtil = null;
	public static Logger sysout = Logger.getLogger("systemprint");
	/**
	 * Every catch block in this class logs a short message to this logger at FINER and also prints
	 * the stack trace.
	 */
	private static Logger nfLogger = Logger.getLogger("com.adventnet.netflow");
	
	static public IpslaWebClientUtil getInstance(){
		if(webUtil==null){
			webUtil = new IpslaWebClientUtil();
		}
		return webUtil;
	}
	
	/**
	 * Each date string and its hour string go to IPSLAUtil.parseAndSetDateWithHour together with
	 * the current date, and the two results become the start and end Timestamps; the order of the
	 * two times is not checked here. getTimeObject takes a TimeObject of this shape as
	 * custom_timeObj for period "23".
	 */
	public static TimeObject getCustomPeriodTimeQuery(DynaValidatorForm reportConfigBean, String tzone){
		// custom period time start formation calculated here
		String startTime = (String)reportConfigBean.get("startTime");
		String startHour = (String)reportConfigBean.get("startHour");
		java.util.Date dt1 = IPSLAUtil.parseAndSetDateWithHour(new java.util.Date(), startTime,startHour);
		
		// custom period time end formation calculated here
		String endTime = (String)reportConfigBean.get("endTime");
		String endHour = (String)reportConfigBean.get("endHour");
		java.util.Date dt2 = IPSLAUtil.parseAndSetDateWithHour(new java.util.Date(), endTime,endHour);
		
		// Only the zone, startTime and endTime are set, so every other TimeObject field keeps its
		// constructor value.
		TimeObject tObj = new TimeObject(tzone);
		tObj.startTime = new Timestamp(dt1.getTime());
		tObj.endTime = new Timestamp(dt2.getTime());
		
		return tObj;
	}
	
	/**
	 * Copies every map entry into request attributes; each key is cast to String, so a map with
	 * any other key type throws ClassCastException partway through.
	 */
	public static void putAllAttributes(HttpServletRequest request,Map attr) {
		Iterator iterator  = attr.keySet().iterator();
		while(iterator.hasNext()){
			String key = (String)iterator.next();
			request.setAttribute(key, attr.get(key));
		}
	}
	
	/**
	 * A null value is passed back as null, and string concatenation then writes the text "null"
	 * into the URL. UTF-8 is a charset every JVM must support, so the empty-string fallback is not
	 * expected to run.
	 */
	private static String encodeUrlParam(String value) {
		if (value == null) {
			return null;
		}
		try {
			return URLEncoder.encode(value, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			return "";
		}
	}
	
	/**
	 * Fills the request for the daily health view of one Echo probe: license attributes, the
	 * reload action, and the hour or day status map from getDailyIpslaProbe. probeId must be
	 * non-null, because getDailyIpslaProbe calls equals on it; an empty probeId selects the "-1"
	 * case there.
	 */
	public static void getDailyRep(HttpServletRequest request,String probeId) {
		String monitorType = request.getParameter("monitorType");
	
		// nodeType stays "Echo" here whatever monitorType is; monitorType only goes into the
		// generated URLs.
		String nodeType = "Echo";
		String divName="ipslaWANHome";
		String moduleName = "IPSLA";
		int remainingDays = IPSLALicenseUtil.getInstance().getRemainingEvalutionDaysForAddon(moduleName);
		
		// Only a count in the range 0 to Integer.MAX_VALUE - 1 is published, so a negative count
		// or Integer.MAX_VALUE leaves "remaining_eval_days" unset.
		if(remainingDays>=0 && remainingDays<Integer.MAX_VALUE){
			request.setAttribute("remaining_eval_days",remainingDays+"");
		}

		// "displayLicenseMsg" is the empty string when no IPSLA license is applied and "no" when
		// one is.
		if(!IPSLALicenseUtil.getInstance().isIPSLALicenseApplied()){
			request.setAttribute("displayLicenseMsg", "");
		}
		else{
			request.setAttribute("displayLicenseMsg", "no");
		}
		String operation = request.getParameter("operation");
		// The link reloads the home tab through overview.do with AJAX into the div named by
		// divName; only monitorType is URL-encoded.
		request.setAttribute("action","javascript:invokeAjaxURL('overview.do?operation=showIpsla_ajax&monitorType="+encodeUrlParam(monitorType)+"&selectedTab=Home&requestType=AJAX','"+divName+"','true');");
		LinkedHashMap DailyDataMap = new LinkedHashMap();
		// The full probe count is passed with -1 for page number and page length, so the query
		// generator gets no page bounds from this method.
		int noOfRecords = getNoOfIpslaProbes(nodeType);
		DailyDataMap = getDailyIpslaProbe(nodeType,
				-1, -1, noOfRecords, request,probeId);
		// The menu links and "DailyDataMap" are set only when at least one hour or day slot
		// exists. getDailyIpslaProbe pre-fills slots for every listed time frame, so an empty map
		// is returned only for an unlisted frame with no rows.
		if (DailyDataMap != null && DailyDataMap.size() > 0) {
		
			String urlSuffix_main = "'&operation=ipslaConfig&requestId=Network&action=SHOW_LIST&monitor=IPSLA&monitor=IPSLA&isFromAdmin=true'";
	
			String urlSuffix_delete ="'operation=deleteIpsla&requestId=Network&action=DELETE&monitor=IPSLA&monitorType="+encodeUrlParam(monitorType)+"'";
			// The "+null+" concatenation writes the word null as a third JavaScript argument,
			// whereas getProbeDetails builds the same calls with two arguments.
			request.setAttribute("configIpslaLink", "javascript:loadMenuOptions('ipslaMain',"+urlSuffix_main+","+null+");");
			request.setAttribute("deleteIpslaLink", "javascript:loadMenuOptions('deleteIpsla',"+urlSuffix_delete+","+null+");");
			
			request.setAttribute("DailyDataMap", DailyDataMap);
		} 
	}
	/**
	 * Fills the request for the probe list page. This covers the license attributes, the paging
	 * values, the grouped probe list from getAllIpslaProbes, and the config and delete links,
	 * which are set only when the list has entries.
	 */
	public static void getProbeDetails(HttpServletRequest request) {
		String monitorType = request.getParameter("monitorType");
	
		String nodeType = "Echo";
		String divName="ipslaWANHome";
		String moduleName = "IPSLA";
		// "VoIPMonitor" is matched case-sensitively and "video" case-insensitively; any other
		// value, including null, keeps the Echo probe type and the "ipslaWANHome" div. The license
		// check uses the "IPSLA" module name for all three types.
		if(monitorType != null && monitorType.equals("VoIPMonitor")) {
			nodeType = "VoipJitter";
			divName="ipslaHome";
		} else if("video".equalsIgnoreCase(monitorType)) {
			nodeType = "Video";
			divName="ipslaVideoHome";
		}
		
		int remainingDays = IPSLALicenseUtil.getInstance().getRemainingEvalutionDaysForAddon(moduleName);
		
		if(remainingDays>=0 && remainingDays<Integer.MAX_VALUE){
			request.setAttribute("remaining_eval_days",remainingDays+"");
		}

		if(!IPSLALicenseUtil.getInstance().isIPSLALicenseApplied()){
			request.setAttribute("displayLicenseMsg", "");
		}
		else{
			request.setAttribute("displayLicenseMsg", "no");
		}
		String viewLength = request.getParameter("viewLength");
		String startIndex = request.getParameter("FROM_INDEX");
		String range = request.getParameter("TO_INDEX");
		String RANGE= request.getParameter("RANGE");
		String pageNumber = request.getParameter("PAGE_NUMBER");
		// These are the page sizes offered to the page; the first one, "10", is the default when
		// viewLength is absent.
		String[] list = {"10","25","50"};
		int pageNumberInt = 1;
		if(pageNumber!=null) {
			pageNumberInt = IPSLAUtil.getInt(pageNumber);
		}
		int indexstart=0 ;
		int indexst = 0;
		String viewlength = "0";
		if (viewLength == null) {
			viewLength = list[0];
		}
		// FROM_INDEX is 1-based, so a present value is reduced by one while an absent one gives 0;
		// for example FROM_INDEX=11 gives indexstart 10. A non-numeric FROM_INDEX throws
		// NumberFormatException from Integer.parseInt.
		if (startIndex == null) {
			String startIndexs = "0";
			indexst = Integer.parseInt(startIndexs);
			indexstart = indexst;
		}
		if(startIndex!=null){
			indexst = Integer.parseInt(startIndex);
			indexstart = indexst - 1;
		}
		int viewlen = IPSLAUtil.getInt(viewLength);
		String operation = request.getParameter("operation");
		request.setAttribute("action","javascript:invokeAjaxURL('overview.do?operation=showIpsla_ajax&monitorType="+encodeUrlParam(monitorType)+"&selectedTab=Home&requestType=AJAX','"+divName+"','true');");
		List monitorsList = new ArrayList();

		// With FROM_INDEX=11 and viewLength "25" this text is "limit 10,25".
		String limit = "limit " + indexstart + "," + viewLength;
		int noOfRecords = getNoOfIpslaProbes(nodeType);
		// The list is fetched with page number and page length -1, the same as getDailyRep's count
		// call, and noOfRecords comes from a separate full query, so the two can differ if probes
		// change in between.
		monitorsList = getAllIpslaProbes(nodeType,
				-1, -1, noOfRecords, request);
		request.setAttribute("RECORDS", new Long(noOfRecords));
		// new Integer throws NumberFormatException when the viewLength parameter is not a whole
		// number.
		request.setAttribute("viewLength",new Integer(viewLength));
		// The raw FROM_INDEX text is stored, so it is null when the parameter is absent, not the
		// computed 0.
		request.setAttribute("startIndex",startIndex);
		request.setAttribute("PAGE_LENGTHS",list);
		request.setAttribute("monitorType",monitorType);
		request.setAttribute("divName", divName);
		if (monitorsList != null && monitorsList.size() > 0) {
			String urlSuffix_main = "'&operation=ipslaConfig&requestId=Network&action=SHOW_LIST&monitor=IPSLA&monitor=IPSLA&isFromAdmin=true'";
			String urlSuffix_delete ="'operation=deleteIpsla&requestId=Network&action=DELETE&monitor=IPSLA&monitorType="+encodeUrlParam(monitorType)+"'";
			request.setAttribute("configIpslaLink", "javascript:loadMenuOptions('ipslaMain',"+urlSuffix_main+");");
			request.setAttribute("deleteIpslaLink", "javascript:loadMenuOptions('deleteIpsla',"+urlSuffix_delete+");");
			request.setAttribute("MonitorsList", monitorsList);
			request.setAttribute("Length", monitorsList.size()+"");
		}
	}
	
	/**
	 * Runs the VoIP detail query for the zone and returns one Properties per PROBE_ID, keyed by a
	 * Long. The status is fixed to "Active", alerts to 0, and the metrics are copied from the
	 * columns. If a probe appears in several rows, the row with the latest COLLECTIONTIME wins. On
	 * any exception the rows gathered so far are returned.
	 */
	public static LinkedHashMap getVoipProbeEntityDetails(String timeZone) {
		Connection conn = null;
		Statement statement = null;
		ResultSet rs = null;
		LinkedHashMap entityDetails = new LinkedHashMap();
		String qry = IpslaQueryGenerator.getInstance().getAllVoipProbeDetailsQry(timeZone);

		nfLogger.finer("allmonitors for voip ::"+qry);
		try {
			conn = RelationalAPI.getInstance().getConnection();
			statement = conn.createStatement();
			rs = statement.executeQuery(qry);
			// JDBC numeric getters return 0 for SQL NULL, so missing metrics appear as zero.
			// Properties extends Hashtable and rejects null values, so a null COLLECTORNAME or
			// COLLECTIONTIME throws here and ends the loop through the catch.
			while (rs.next()) {
				Properties probeProps = new Properties();
				probeProps.put("probeStatus", "Active");
				probeProps.put("noOfAlerts", new Integer(0));
				long probeId = rs.getLong("PROBE_ID");
				Long probe = new Long(probeId);
				probeProps.put("probeId", probe);
				Timestamp collTime= rs.getTimestamp("COLLECTIONTIME");
				probeProps.put("collectionTime",collTime);
				probeProps.put("COLLECTORNAME",rs.getString("COLLECTORNAME"));
				probeProps.put("avgMOS", new Double(rs.getDouble("AVG_MOS")));
				probeProps.put("packetLossSD", new Double(rs.getDouble("PACKETLOSSSD")));
				probeProps.put("jitterSD", new Integer(rs.getInt("JITTERSD")));
				probeProps.put("latencySD", new Integer(rs.getInt("LATENCYSD")));	
				probeProps.put("avgRTT", new Integer(rs.getInt("AVG_RTT")));
				probeProps.put("packetLossDS", new Double(rs.getDouble("PACKETLOSSDS")));
				probeProps.put("jitterDS", new Integer(rs.getInt("JITTERDS")));
				probeProps.put("latencyDS", new Integer(rs.getInt("LATENCYDS")));
				probeProps.put("availability", new Integer(rs.getInt("availability")));	
				probeProps.put("risingMOS", new Integer(rs.getInt("RISING_MOS")));
				probeProps.put("fallingMOS", new Integer(rs.getInt("FALLING_MOS")));	
				probeProps.put("risingJitter", new Integer(rs.getInt("RISING_JITTER")));
				probeProps.put("fallingJitter", new Integer(rs.getInt("FALLING_JITTER")));
				probeProps.put("risingLatency", new Integer(rs.getInt("RISING_LATENCY")));
				probeProps.put("fallingLatency", new Integer(rs.getInt("FALLING_LATENCY")));
				probeProps.put("risingRTT", new Integer(rs.getInt("RISING_RTT")));
				probeProps.put("fallingRTT", new Integer(rs.getInt("FALLING_RTT")));
				probeProps.put("risingPacketLoss", new Integer(rs.getInt("RISING_PACKETLOSS")));
				probeProps.put("fallingPacketLoss", new Integer(rs.getInt("FALLING_PACKETLOSS")));
				// A stored row is replaced only when its time is strictly earlier. For rows of
				// probe 7 at 10:00 then 10:05 the 10:05 row is kept, and in reverse order it is
				// kept too; equal times keep the first row. Replacing an existing key keeps its
				// place in the LinkedHashMap, so order follows each probe's first row.
				if(!entityDetails.isEmpty()){
					if(entityDetails.containsKey(probe)){
						if(entityDetails.containsKey(probe)) {
							Properties tempProps = ((Properties)(entityDetails.get(probe)));
							Timestamp tempTime = (Timestamp)tempProps.get("collectionTime");
					        if (tempTime.getTime() < collTime.getTime()) {
					        	entityDetails.put(probe, probeProps);
							}
						}
					}
					else {
						entityDetails.put(probe, probeProps);
				}
				}					
				else {
					entityDetails.put(probe, probeProps);
				}				
			}
		} catch (Exception e) {
			nfLogger.finer("Error:while getting voip details");
			e.printStackTrace();
		} finally {
			// Closes the result set, the statement, then the connection, each only when it was
			// opened.
			try {
				if (rs != null) {
					rs.close();
				}
				if (statement != null) {
					statement.close();
				}
				if (conn != null) {
					conn.close();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return entityDetails;
	}

	/**
	 * Same query, wrapping and newest-row-per-probe rule as getVoipProbeEntityDetails, for video
	 * probes with their jitter, one-way time and packet-loss columns.
	 */
	public static LinkedHashMap getVideoProbeEntityDetails(String timeZone) {
		Connection conn = null;
		Statement statement = null;
		ResultSet rs = null;
		LinkedHashMap entityDetails = new LinkedHashMap();
		String qry = IpslaQueryGenerator.getInstance().getAllVideoProbeDetailsQry(timeZone);

		nfLogger.finer("allmonitors for video ::"+qry);
		try {
			conn = RelationalAPI.getInstance().getConnection();
			statement = conn.createStatement();
			rs = statement.executeQuery(qry);
			while (rs.next()) {
				Properties probeProps = new Properties();
				probeProps.put("probeStatus", "Active");
				probeProps.put("noOfAlerts", new Integer(0));
				long probeId = rs.getLong("PROBE_ID");
				Long probe = new Long(probeId);
				probeProps.put("probeId", probe);
				Timestamp collTime= rs.getTimestamp("COLLECTIONTIME");
				probeProps.put("collectionTime",collTime);
				probeProps.put("COLLECTORNAME",rs.getString("COLLECTORNAME"));
				// Each of these four columns is checked with getString first, so a SQL NULL leaves
				// its key out of the Properties instead of storing 0.
				if(rs.getString("AVG_POS_JITTER") != null ) {
					probeProps.put("AVG_POS_JITTER", new Integer(rs.getInt("AVG_POS_JITTER")));
				}
				if(rs.getString("AVG_NEG_JITTER") != null ) {
					probeProps.put("AVG_NEG_JITTER", new Integer(rs.getInt("AVG_NEG_JITTER")));
				}
				if(rs.getString("AVG_OWTT") != null ) {
					probeProps.put("AVG_OWTT", new Integer(rs.getInt("AVG_OWTT")));
				}
				if(rs.getString("TOTAL_PKT_LOST") != null ) {
					probeProps.put("TOTAL_PKT_LOST", new Integer(rs.getInt("TOTAL_PKT_LOST")));
				}
				
				// availability is always stored and reads 0 when the column is NULL.
				probeProps.put("availability", new Integer(rs.getInt("availability")));	
				if(!entityDetails.isEmpty()){
					if(entityDetails.containsKey(probe)){
						if(entityDetails.containsKey(probe)) {
							Properties tempProps = ((Properties)(entityDetails.get(probe)));
							Timestamp tempTime = (Timestamp)tempProps.get("collectionTime");
					        if (tempTime.getTime() < collTime.getTime()) {
					        	entityDetails.put(probe, probeProps);
							}
						}
					}
					else {
						entityDetails.put(probe, probeProps);
					}
				}					
				else {
					entityDetails.put(probe, probeProps);
				}				
			}
		} catch (Exception e) {
			nfLogger.finer("Error:while getting video details");
			e.printStackTrace();
		} finally {
			try {
				if (rs != null) {
					rs.close();
				}
				if (statement != null) {
					statement.close();
				}
				if (conn != null) {
					conn.close();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return entityDetails;
	}
	
	
	public static LinkedHashMap getEchoProbeEntityDetails() {
		return getEchoProbeEntityDetails(null);
	}
	
	/**
	 * Same newest-row-per-probe rule as getVoipProbeEntityDetails for Echo probes. A non-null
	 * request lets the query generator build the query from it; a null request uses its
	 * no-argument query. probeStatus starts as the empty string here rather than "Active".
	 */
	public static LinkedHashMap getEchoProbeEntityDetails(HttpServletRequest request) {
		Connection conn = null;
		Statement statement = null;
		String qry = "";
		ResultSet rs = null;
		LinkedHashMap entityDetails = new LinkedHashMap();
		if(request != null) {
			qry = IpslaQueryGenerator.getInstance().getAllEchoProbeDetailsQry(request);
		} else {
			qry = IpslaQueryGenerator.getInstance().getAllEchoProbeDetailsQry();
		}

		nfLogger.finer("allmonitors for wan ::"+qry);
		try {
			conn = RelationalAPI.getInstance().getConnection();
			statement = conn.createStatement();
			rs = statement.executeQuery(qry);
			while (rs.next()) {
				Properties probeProps = new Properties();
				probeProps.put("probeStatus", "");
				probeProps.put("noOfAlerts", new Integer(0));
				long probeId = rs.getLong("PROBE_ID");
				Long probe = new Long(probeId);
				Timestamp collTime= rs.getTimestamp("COLLECTIONTIME");
				probeProps.put("COLLECTORNAME",rs.getString("COLLECTORNAME"));
				probeProps.put("collectionTime",collTime);
				probeProps.put("probeId", probe);
				probeProps.put("avgRTT", new Integer(rs.getInt("AVERAGE")));
				probeProps.put("maxRTT", new Integer(rs.getInt("MAXLATENCY")));
				probeProps.put("minRTT", new Integer(rs.getInt("MINLATENCY")));
				probeProps.put("sla", new Integer(rs.getInt("OVERTHRESHOLDPERC")));
				// A NULL availability is scaled as "0" for availabilityScaleValue, and the raw
				// column text is stored separately under "availability".
				String comp = rs.getString("availability");
				if(comp == null){
					comp = "0";
				}
				// The availability percentage is mapped onto a width of 135. For example "87.5"
				// becomes 87, and 87 × 135 / 100 gives "117.45".
				String availabilityScale = getAvailabilityScaleValue(comp);
				probeProps.put("availabilityScaleValue",availabilityScale+"");
				probeProps.put("availability", rs.getString("availability"));//has % value
				probeProps.put("risingRTT", new Integer(rs.getInt("RISING_RTT")));
				probeProps.put("fallingRTT", new Integer(rs.getInt("FALLING_RTT")));
				
				if(!entityDetails.isEmpty()){
					if(entityDetails.containsKey(probe)){
						if(entityDetails.containsKey(probe)) {
							Properties tempProps = ((Properties)(entityDetails.get(probe)));
							Timestamp tempTime = (Timestamp)tempProps.get("collectionTime");
					        if (tempTime.getTime() < collTime.getTime()) {
					        	entityDetails.put(probe, probeProps);
							}
						}
					}
					else {
						entityDetails.put(probe, probeProps);
				}
				}					
				else {
					entityDetails.put(probe, probeProps);
				}				
			}
		} catch (Exception e) {
			nfLogger.finer("Error: could not get EachProbe Deatils:");
			e.printStackTrace();
		} finally {
			try {
				if (rs != null) {
					rs.close();
				}
				if (statement != null) {
					statement.close();
				}
				if (conn != null) {
					conn.close();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return entityDetails;
	}
	
	
	
	/**
	 * Counts probes of the type by fetching every row of the probe query and taking the list size.
	 */
	public static int getNoOfIpslaProbes(String type) {
		String qry = IpslaQueryGenerator.getInstance()
				.getAllIpslaProbesQry(type);
		List list = IPSLADBUtil.executeQuery(qry);
		return list.size();
	}
	
	public static List getAllIpslaProbes(String type,int pageNumber,int pageLength,int noOfRecords){
		return getAllIpslaProbes(type, pageNumber, pageLength, noOfRecords, null);
	}

	/**
	 * Returns the probe list grouped by probe group, one parent map per group of rows with a
	 * "childList" of per-probe maps. Each child carries its matching entity Properties under
	 * "entityProp". Grouping only joins consecutive rows, so it relies on the query returning rows
	 * ordered by PROBEGROUP_ID; a group whose rows are split becomes two parents.
	 */
	public static List getAllIpslaProbes(String type,int pageNumber,int pageLength,int noOfRecords,HttpServletRequest request) {
		Connection conn = null;
		Statement statement = null;
		ResultSet rs = null;
		LinkedHashMap entityMap = new LinkedHashMap();
		String timeZone = null;
		// Without a request the time zone stays null, and it is passed on as null to the entity
		// query and the date format.
		if(request != null) {
			timeZone = (String)request.getSession().getAttribute("userTimeZone");
		}
		// A type other than VoipJitter, Video or Echo keeps the empty map, so every child's
		// "entityProp" is null.
		if(type.equals("VoipJitter")) {
			entityMap = getVoipProbeEntityDetails(timeZone);
		}
		else if(type.equals("Video")) {
			entityMap = getVideoProbeEntityDetails(timeZone);
		}else if(type.equals("Echo")) {
			if(request != null) {
				entityMap = getEchoProbeEntityDetails(request);
			} else {
				entityMap = getEchoProbeEntityDetails();
			}
		}
		String qry = IpslaQueryGenerator.getInstance()
			.getAllIpslaProbesQry(type, pageNumber, pageLength, noOfRecords);
		long timeNow = System.currentTimeMillis();
		// "currentTime" is set only when a request is given.
		if(request != null) {
			request.setAttribute("currentTime", new Long(timeNow));
		}
		List parentList = new ArrayList(2);
		try {
			conn = RelationalAPI.getInstance().getConnection();
			statement = conn.createStatement();
			rs = statement.executeQuery(qry);
			List childList = new ArrayList(2);
			Map parentProps = new HashMap();
			HashMap dataMap = new HashMap();
			// prevGroupId starts at -1, so the first row always opens a parent; a real group id of
			// -1 would open a new parent for every row.
			long prevGroupId = -1;
			// childNodeOffset counts the children of all earlier parents and parentNodeOffset is
			// the parent's index. For groups A with 2 rows then B with 1 row, A gets childOffset 0
			// and parentOffset 0, and B gets childOffset 2 and parentOffset 1.
			int childNodeOffset = 0,parentNodeOffset = 0;
			// The pattern is built once in the user's zone, and aDate is reused for each row
			// through setTime.
			SimpleDateFormat dateFormat = TimeZoneUtil.getSimpleDateFormat("HH:mm:ss   MMM dd,yy", timeZone);
			Date aDate = new Date();
			while (rs.next()) {
				dataMap = new HashMap();
				long currentGroupId = rs.getLong("PROBEGROUP_ID");
				long probeId = rs.getLong("PROBE_ID");
				String name = rs.getString("COLLECTORNAME");
				String srcname = rs.getString("DISPLAYNAME");
				dataMap.put("CollectorName",name);
				dataMap.put("probeId", new Long(probeId));
				dataMap.put("SourceName", rs.getString("DISPLAYNAME"));
				dataMap.put("DisplayName", rs.getString("DISPLAYNAME"));
				dataMap.put("deviceName", rs.getString("NAME"));
				dataMap.put("operationId",rs.getString("OPERATION_ID"));
				// TIMEVAL is formatted as the next poll time, while LASTTIMEVALUE is kept as raw
				// milliseconds.
				long millis = rs.getLong("TIMEVAL");
				long lastpolltime = rs.getLong("LASTTIMEVALUE");
				aDate.setTime(millis);
				String pollTime = dateFormat.format(aDate);
				dataMap.put("lastpolltime", new Long(lastpolltime));
				// "active" is set only when the collector status map holds this OPERATION_ID, so a
				// missing key means no status is known.
				if(PollAPI.getInstance().getCollectorStatusMap().containsKey(rs.getString("OPERATION_ID"))) {
					dataMap.put("active", PollAPI.getInstance().getCollectorStatusMap().get(rs.getString("OPERATION_ID")));
				}
				dataMap.put("Nextpolltime", pollTime);
				dataMap.put("Target", rs.getString("TARGETNAME"));
				dataMap.put("entityProp", entityMap.get(new Long(probeId)));
				dataMap.put("NextpolltimeInLong", millis);
				// A row of the current group is appended to the open child list, and the last
				// parent's "countDesc" and "childCount" are rewritten. A third row gives "3 Links"
				// and "3".
				if (prevGroupId != -1 && currentGroupId == prevGroupId) {
					if (currentGroupId == prevGroupId) {
						childList.add(dataMap);
						parentProps = (Map) parentList.get(parentList.size()-1);
						parentProps.put("countDesc",childList.size() + " "+ "Links");
						parentProps.put("childCount",childList.size()+"");
					}
				} else {
					// A new group first adds the previous group's child count to the offset, then
					// opens a parent that takes its name, source name and poll time from this
					// first row and starts with "1 Link".
					childNodeOffset += childList.size();
					parentProps = new HashMap();
					parentProps.put("name", name);
					parentProps.put("srcname", srcname);
					parentProps.put("pollTime", pollTime);
					childList = new ArrayList();
					childList.add(dataMap);
					parentList.add(parentProps);
					parentProps.put("childList", childList);
					parentProps.put("countDesc", "1" + " "+ "Link");
					parentProps.put("childOffset", childNodeOffset+"");
					parentProps.put("parentOffset", parentNodeOffset+"");
					parentProps.put("childCount",childList.size()+"");
					parentNodeOffset++;
				}
				prevGroupId = currentGroupId;
			}
		} catch (Exception e) {
			nfLogger.finer("Error: could not get Collector Deatils:");
			e.printStackTrace();
		} finally {
			try {
				if (rs != null) {
					rs.close();
				}
				if (statement != null) {
					statement.close();
				}
				if (conn != null) {
					conn.close();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return parentList;
	}
	
	
	/**
	 * Returns the PROBEGROUP_ID of the first matching row as text. A non-numeric probeId throws
	 * NumberFormatException, and a probe with no row throws IndexOutOfBoundsException at get(0).
	 */
	public static String getProbeGroupID(String probeId) {
		String qry = null;
		// the id is parsed as a number so that no SQL text can be injected
		qry = "Select PROBEGROUP_ID from ProbeGroup where PROBE_ID="+Long.parseLong(probeId.trim());
		List list = IPSLADBUtil.executeQuery(qry);
		String prbGrbID="";
		Long  longID= 0l;
		Properties prob = (Properties) list.get(0);
		longID = (Long) prob.get("PROBEGROUP_ID"); 
			prbGrbID = longID.toString();
		return prbGrbID; 
	}
	/**
	 * Returns the COLLECTORNAME of the first matching row; like getProbeGroupID it throws when the
	 * id is not numeric or no row matches.
	 */
	public static String getCollectorName(String probeGrpId) {
		String qry = null;
		// the id is parsed as a number so that no SQL text can be injected
		qry = "select COLLECTORNAME from Collector WHERE PROBEGROUP_ID = "+Long.parseLong(probeGrpId.trim())+";";
		List list = IPSLADBUtil.executeQuery(qry);
		String CollectorName = "";
		Properties prob = (Properties) list.get(0);
			CollectorName = (String)prob.get("COLLECTORNAME"); 
		return CollectorName;
	}
	
	
	/**
	 * Returns a map from hour of day, or from day of month for Weekly and Monthly, to a status:
	 * "clear", "critical", "normal" or "warning", or "nodata" when no row exists. It also stores
	 * the probe id and period bounds as request attributes. An empty probeId leaves both probe and
	 * group at "-1"; any other value must have a group row.
	 */
	public static LinkedHashMap getDailyIpslaProbe(String type,int pageNumber,int pageLength,int noOfRecords,HttpServletRequest request,String probeId) {
		Connection conn = null;
		Statement statement = null;
		ResultSet rs = null;
		HashMap parentMap = new HashMap();
		LinkedHashMap tabledataMap = new LinkedHashMap();
		LinkedHashMap populatedMap = new LinkedHashMap();
		String probeIdcheck = "-1";
		String prbGrbID  = "-1";
		if(!(probeId.equals(""))){
			probeIdcheck = probeId;
			prbGrbID = getProbeGroupID(probeIdcheck);
		}
	
		// "healthprobeid" is "-1" when no probe was given.
		request.setAttribute("healthprobeid", probeIdcheck);
		
		String qry = IpslaQueryGenerator.getInstance().getDailyEchoProbeDetailQry(request,probeIdcheck,prbGrbID);
		HttpSession session = request.getSession();
		// This call also stores a TimeFrame request parameter in the session, so the
		// "ipslaTimeFrame" read further down already sees it.
		TimeObject timeObject = IpslaWebClientUtil.getTimeObject(request);
		Timestamp stime = timeObject.startTime;
		Timestamp etime = timeObject.endTime;
		String timeZone = (String)session.getAttribute("userTimeZone");
		Calendar endCal = Calendar.getInstance();
			endCal.setTimeZone(TimeZone.getTimeZone(timeZone));
			endCal.setTimeInMillis(timeObject.endTime.getTime());

		// The end hour in the user's zone is the slot count for Today; an end at 14:30 gives 14
		// hourly slots from the period start.
		int endhour = endCal.get(Calendar.HOUR_OF_DAY);
	
		parentMap.put("starttime",stime);
		parentMap.put("endtime", etime);
		request.setAttribute("parentMap", parentMap);
		// A second TimeObject is taken because the loops below move stTime forward in place; this
		// leaves the start stored in parentMap unchanged.
		TimeObject timeObj = IpslaWebClientUtil.getTimeObject(request);
		Timestamp stTime = timeObj.startTime;
		Timestamp endTime = timeObj.endTime;
		
		// Slot keys are computed in the user's zone, which must therefore be in the session.
		Calendar startDate = Calendar.getInstance();
		startDate.setTimeZone(TimeZone.getTimeZone(timeZone));

		// pre-fill every hour/day slot of the period with "nodata"
		String test = (String) session.getAttribute("ipslaTimeFrame");
		// A missing session frame maps to "Hourly", and getTimeObject then also falls back to its
		// last-hour period "32".
		if (test == null) {
			test = "Hourly";
		}
		// Without ipslaTimeFrame in the session the frame is taken as Hourly, like the last-hour
		// fallback of getTimeObject, which stores it when the request
		// carries TimeFrame. Each branch writes a "nodata" slot for every hour, or for every day
		// of the month in Weekly and Monthly. stTime is moved forward in place by 3,600,000 ms per
		// hour or 86,400,000 ms per day. A frame name not listed here leaves the map empty before
		// results are added.
		if(test.equalsIgnoreCase("Hourly")) {
			// This loop runs once, so Hourly has a single slot for the hour one hour back.
			for(int i=1;i>0;i--) {
                startDate.setTimeInMillis(stTime.getTime());
                int hour = startDate.get(Calendar.HOUR_OF_DAY);
                populatedMap.put(hour,"nodata");
                stTime.setTime(stTime.getTime()+3600000);
			}
		} else if(test.equalsIgnoreCase("Today")) {	
			// With endhour 0, just after midnight, this loop writes no slot.
			for(int i=endhour;i>0;i--) {
                startDate.setTimeInMillis(stTime.getTime());
                int hour = startDate.get(Calendar.HOUR_OF_DAY);
                populatedMap.put(hour,"nodata");
                stTime.setTime(stTime.getTime()+3600000L);
			}
		} else if(test.equalsIgnoreCase("6Hour")) {
			for(int i=6;i>0;i--) {
                startDate.setTimeInMillis(stTime.getTime());
                int hour = startDate.get(Calendar.HOUR_OF_DAY);
                populatedMap.put(hour,"nodata");
                stTime.setTime(stTime.getTime()+3600000);
			}
		} else if(test.equalsIgnoreCase("Daily")) {
			// Period "3" starts 23 hours back, so 24 hourly slots reach the current hour; at 14:20
			// the keys run 15 to 23 and then 0 to 14, each once.
			for(int i=24;i>0;i--) {
				startDate.setTimeInMillis(stTime.getTime());
                int hour = startDate.get(Calendar.HOUR_OF_DAY);
                populatedMap.put(hour,"nodata");
                stTime.setTime(stTime.getTime()+3600000);
			}
		} else if(test.equalsIgnoreCase("Yesterday")) {
			for(int i=24;i>0;i--) {
				startDate.setTimeInMillis(stTime.getTime());
				int hour = startDate.get(Calendar.HOUR_OF_DAY);
				populatedMap.put(hour,"nodata");
				stTime.setTime(stTime.getTime()+3600000);
			}
		} else if(test.equalsIgnoreCase("Weekly")) {
			// Keys are days of the month starting seven days back; at most 30 consecutive days
			// never repeat a day number, so no slot overwrites another.
			for(int i=7;i>0;i--) {
				startDate.setTimeInMillis(stTime.getTime());
				int dayOfMonth = startDate.get(Calendar.DAY_OF_MONTH);
				populatedMap.put(dayOfMonth,"nodata");
				stTime.setTime(stTime.getTime()+86400000);
			}
		} else if(test.equalsIgnoreCase("Monthly")) { 
			for(int i=30;i>0;i--) {
				startDate.setTimeInMillis(stTime.getTime());
				int dayOfMonth = startDate.get(Calendar.DAY_OF_MONTH);
				populatedMap.put(dayOfMonth,"nodata");
				stTime.setTime(stTime.getTime()+86400000);
			}
		} 
// Each row gives one status under its HOUR or DATE key, and a later row with the same key
// overwrites an earlier one.
try {
				conn = RelationalAPI.getInstance().getConnection();
				statement = conn.createStatement();
				rs = statement.executeQuery(qry);
				while(rs.next()) {
					String status = "none";
					int TIME =0;
					long avgRtt = rs.getLong("AVGRTT");
					long risingRtt = rs.getLong("RISING_RTT");
					long fallingRtt = rs.getLong("FALLING_RTT");
					long maxRtt = rs.getLong("MAX_RTT");
					long minRtt = rs.getLong("MIN_RTT");
					long availability = rs.getLong("availability");
					int HOUR=0;
					int DATE=0;
					// The frame decides the key column: DATE for Weekly and Monthly, HOUR for
					// every other frame.
					if(test.equalsIgnoreCase("Weekly") || test.equalsIgnoreCase("Monthly")) {
						DATE = rs.getInt("DATE");
						TIME = DATE;
					}else {
						HOUR = rs.getInt("HOUR");
						TIME = HOUR;
					}
					// The checks run in order and the first match wins. With falling 50 and rising
					// 100, avgRtt 40 gives "clear", 120 gives "critical" and 70 gives "normal".
					// All-zero RTT values with availability 0 fall through to "warning", and with
					// non-zero availability to "clear".
					if((avgRtt <= fallingRtt) && (avgRtt>0||maxRtt>0)) {
						status = "clear";
					}else if(avgRtt >= risingRtt) {
						// Note that an all-zero row reaches this branch when risingRtt is also 0,
						// since 0 >= 0, and is then marked "critical".
						status = "critical";
					}else if(avgRtt > fallingRtt && avgRtt < risingRtt) {
						status = "normal";
					} else if((avgRtt == 0) && (minRtt == 0) && (maxRtt == 0) && (availability == 0) ) {
						status = "warning";
					}else if((avgRtt == 0) && (minRtt == 0) && (maxRtt == 0)) {
						status = "clear";
					}else{
						status = "warning";
					}
					tabledataMap.put(TIME, status);
				}
			} catch (Exception e) {
				nfLogger.finer("Error: could not get Collector x Deatils:");
				e.printStackTrace();
			} finally {
				try {
					if (rs != null) {
						rs.close();
					}
					if (statement != null) {
						statement.close();
					}
					if (conn != null) {
						conn.close();
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		// Database statuses overwrite the "nodata" slots without changing slot order, and a key
		// not pre-filled is appended after all pre-filled slots.
		populatedMap.putAll(tabledataMap);
		return populatedMap;
	}
	
	
	/**
	 * Wraps the report's table data and chart list into a Vector of one Properties and hands it to
	 * the String-based generatePDF, returning its file path.
	 */
	public static String generatePDF(IpslaReportObject reportObject,HttpServletRequest request, HttpServletResponse response){
    	HttpSession session = request.getSession();
		PrintWriter out = null;
		
		Map reportTableAttr = reportObject.getTableData();
		
		// A null writer is passed to getChartData because no output is written here.
		List chartInfoList= reportObject.getChartData(session,out);
		String reportName=reportObject.pdfName;
   		// The PDF title is the table's "title" and "subTitle" on two lines; a missing value is
   		// written as the text "null".
   		String pdftitle = (String)reportTableAttr.get("title")+"\n"+(String)reportTableAttr.get("subTitle");
   		Properties props = new Properties();
   		List tableList = new ArrayList();
		tableList.add(reportTableAttr);
		props.put("reportTableAttr", tableList);
		props.put("chartInfoList", chartInfoList);
		Vector v = new Vector();
		v.add(props);
		String fileName=generatePDF( reportName,  pdftitle, v ,request,response);
    	return fileName;
    }
	
	  /**
	   * Names the file "<reportName>_<date string>.pdf" under the temp folder and sets "fileName"
	   * and "fileLocation" on the request. When the file is read fully it also sets the PDF
	   * download headers. Any failure is printed and the path is still returned.
	   */
	  public static String generatePDF(String reportName,String title,Vector v,HttpServletRequest request,HttpServletResponse response){
	    	String fName=reportName+"_"+IPSLAUtil.getDateString()+".pdf";
			// No separator is inserted before "temp", so the "server.home" property must end with
			// one for the path to land inside that folder.
			String fileName = System.getProperty("server.home") + "temp"+File.separator+fName;
	    	request.setAttribute("fileName", fName);
	    	request.setAttribute("fileLocation", System.getProperty("server.home") + "temp"+File.separator);
			try {
			        boolean imgReqd = false;
			        InputStream is = null;
			        // The empty second argument leaves the heading value empty, because neither
			        // marker can be found in an empty name.
			        Element root = IpslaWebClientUtil.getPDFRootElementForReport(reportName, "", title);
			        
 		try {
 
		            // A file that does not exist throws FileNotFoundException here; the inner
		            // catch then leaves the response headers unset.
		            File file = new File(fileName);
		            is = new FileInputStream(file);
		            // Get the size of the file
		            long length = file.length();
		            if (length > Integer.MAX_VALUE) {
		                // File is too large
		            	nfLogger.finer("WARNING: File is too large to process 1");
		            }
		            else{
		            	// Create the byte array to hold the data
		            byte[] bytes = new byte[(int)length];
		        
		            // Read in the bytes
		            int offset = 0;
		            int numRead = 0;
		            // read returns -1 at end of file, which ends the loop early, so offset stays
		            // below the length only when the file shrank while being read.
		            while (offset < bytes.length
		                   && (numRead=is.read(bytes, offset, bytes.length-offset)) >= 0) {
		                offset += numRead;
		            }
		        
		            // Ensure all the bytes have been read in
		            if (offset < bytes.length) {
		                nfLogger.finer("WARNING: File is too large to process 2");
		            }
		            else{
		            	
		            // Close the input stream
		            is.close();
		            
					// These headers are set only after every byte was read. The content length is
					// the file size, and the download name is the bare file name without the
					// folder.
					response.setContentType("application/pdf");
					response.setContentLength(bytes.length);
					response.setHeader("Content-disposition", "attachment; filename="+fName);
		            }
		            }
		  } catch (Exception e1) {
				e1.printStackTrace();
		  } finally {
				if (is != null) {
					try {
						is.close();
					} catch (Exception e2) {
						e2.printStackTrace();
					}
				}
		  }

			} catch (Exception e) {
				e.printStackTrace();
			}
			return fileName;
	    }
	  
	  /**
	   * Builds the same Vector of one Properties as generatePDF and passes it to the mail variant,
	   * which leaves the response untouched.
	   */
	  public static String generatePDFToMail(IpslaReportObject reportObject,HttpServletRequest request, HttpServletResponse response){
		  HttpSession session = request.getSession();
			PrintWriter out = null;
			
			Map reportTableAttr = reportObject.getTableData();
			
			List chartInfoList= reportObject.getChartData(session,out);
			String reportName=reportObject.pdfName;
	   		String pdftitle = (String)reportTableAttr.get("title")+"\n"+(String)reportTableAttr.get("subTitle");
	   		Properties uiProps = new Properties();
	   		uiProps.put("Title", (String)reportTableAttr.get("title"));
	   		Properties props = new Properties();
	   		List tableList = new ArrayList();
			tableList.add(reportTableAttr);
			props.put("reportTableAttr", tableList);
			props.put("chartInfoList", chartInfoList);
			Vector v = new Vector();
			v.add(props);
			String fileName=generatePDFToMail( reportName,  pdftitle, v ,request,response);
	    	return fileName;
	    }
	  
	  /**
	   * Computes the same file name and request attributes as generatePDF and builds the root
	   * element, but reads no file and sets no headers.
	   */
	  public static String generatePDFToMail(String reportName,String title,Vector v,HttpServletRequest request,HttpServletResponse response) {
		  String fName=reportName+"_"+IPSLAUtil.getDateString()+".pdf";
		  String fileName = System.getProperty("server.home") + "temp"+File.separator+fName;
		  request.setAttribute("fileName", fName);
		  request.setAttribute("fileLocation", System.getProperty("server.home") + "temp"+File.separator);
		  try {
				
		        boolean imgReqd = false;
		        Element root = IpslaWebClientUtil.getPDFRootElementForReport(reportName, "", title);
		  } catch (Exception e) {
				e.printStackTrace();
			}
		  return fileName;
	  }
	
	  /**
	   * Reads the ManagedObject named "IpSla_" plus the probe id and returns its status and last
	   * status change time, formatted in the given zone. Without a row the status stays "5" and
	   * the time stays empty; with several rows the last one read wins.
	   */
	  public static Properties getIpslaManagedObjectStatus(long probeId,String timeZone) {
		Connection conn = null;
		Statement statement = null;
		ResultSet rs = null;
		Properties prop = new Properties();
		String statusUpdatedTime = "";
		String status = "5";
		try {
			String qry = "select STATUSUPDATETIME,STATUS from ManagedObject where NAME='IpSla_"+probeId+"';";
			conn = RelationalAPI.getInstance().getConnection();
			statement = conn.createStatement();
			rs = statement.executeQuery(qry);
			while (rs.next()) {
				long millis = rs.getLong("STATUSUPDATETIME");
				Date aDate = new Date(millis);
				// The format is rebuilt for every row and set to the caller's zone, so the time
				// reads in the user's zone rather than the server's.
				SimpleDateFormat dateFormat = new SimpleDateFormat("HH:mm:ss   MMM dd,yy");
				dateFormat.setTimeZone(TimeZone.getTimeZone(timeZone));;
				statusUpdatedTime = dateFormat.format(aDate).toString();
				status = rs.getString("STATUS");
			}
		}catch (Exception e) {
			nfLogger.finer("Error: While getting IPSLA Managed Object ");
			e.printStackTrace();
			} finally {
		try {
			if (rs != null) {
				rs.close();
			}
			if (statement != null) {
				statement.close();
			}
			if (conn != null) {
				conn.close();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
		prop.put("status", status);
		prop.put("statusUpdatedTime", statusUpdatedTime);
		return prop;
	}

	/**
	 * Joins the map's values in its iteration order, putting the prefix before each value.
	 */
	public static String getValuesAsString(Map map, String prefix, String delim) {
		Object[] arr = map.values().toArray();
		return getArrayAsString(arr, prefix, delim);
	}

	public static String getValuesAsString(Map map, String delim) {
		Object[] arr = map.values().toArray();
		return getArrayAsString(arr, delim);
	}

	/**
	 * Joins the map's keys in iteration order with the delimiter.
	 */
	public static String getKeysAsString(Map map, String delim) {
		Object[] arr = map.keySet().toArray();
		return getArrayAsString(arr, delim);
	}

	public static String getArrayAsString(List list, String delim) {
		return getArrayAsString(list.toArray(), delim);
	}

	public static String getArrayAsString(Object[] arr, String delim) {
		return getArrayAsString(arr, null, delim);
	}
	/**
	 * Turns every space into an underscore, so "Daily Report" becomes "Daily_Report".
	 */
	private static String getPDFName(String title){
		String pdfName = title.replace(' ', '_');
		return pdfName;
	}
	/**
	 * Puts the prefix before each element and the delimiter between elements but not after the
	 * last; ["a","b"] with prefix "x" and "," gives "xa,xb". An empty array gives "", and a null
	 * element is written as "null".
	 */
	public static String getArrayAsString(Object[] arr, String prefix, String delim) {
		if (prefix == null) {
			prefix = "";
		}
		String toRet = "";
		for (int j = 0, size = arr.length; j < size; j++) {
			if ((j + 1) == size) {
				toRet += prefix + arr[j];
			} else {
				toRet += (prefix + arr[j] + delim);
			}
		}
		return toRet;
	}
	
	/**
	 * Turns the session's time frame into a period code and builds the matching TimeObject in the
	 * user's zone. A TimeFrame request parameter is saved to the session first, so later requests
	 * without it keep the same frame.
	 */
	public static TimeObject getTimeObject(HttpServletRequest request) {
		String period = "32";
		HttpSession session = request.getSession();
		if(request.getParameter("TimeFrame") != null) {
			session.setAttribute("ipslaTimeFrame",request.getParameter("TimeFrame"));
		}
		
		// Today maps to "6", 6Hour to "31", Daily to "3", Yesterday to "7", Weekly to "9" and
		// Monthly to "11", ignoring case; Hourly, an empty value or any other name keeps the
		// last-hour period "32".
		if(session.getAttribute("ipslaTimeFrame") != null && !"".equalsIgnoreCase((String)session.getAttribute("ipslaTimeFrame"))) {
			if(((String)session.getAttribute("ipslaTimeFrame")).equalsIgnoreCase("Today")) {
					period = "6";
			}else if(((String)session.getAttribute("ipslaTimeFrame")).equalsIgnoreCase("6Hour")) {
					period = "31";
			}
			else if(((String)session.getAttribute("ipslaTimeFrame")).equalsIgnoreCase("Daily")) {
					period = "3";
			}
			else if(((String)session.getAttribute("ipslaTimeFrame")).equalsIgnoreCase("Yesterday")) {
				period = "7";
			}
			else if(((String)session.getAttribute("ipslaTimeFrame")).equalsIgnoreCase("Weekly")) {
				period = "9";
			} else if(((String)session.getAttribute("ipslaTimeFrame")).equalsIgnoreCase("Monthly")) {
				period = "11";
			} 
		}
		// No custom TimeObject is passed, so the custom branch "23" is never reached from here.
		return getTimeObject(period, null, (String) session.getAttribute("userTimeZone"));
	}
	
	private static String getAvailabilityScaleValue(String val) {
		return getScaledValue(135, 100, val);
	}
	/**
	 * Clamps the parsed value to the limit, multiplies by the width and divides by the limit,
	 * keeping two decimals rounded down. 150 is clamped to 100 and gives "135.00"; a negative
	 * value is not clamped, so -10 gives "-13.50".
	 */
	private static String getScaledValue(int scaleWidth, int limit, String val) {
		long z = getLong(val);
		if (z > limit) {
			z = limit;
		}

		return java.math.BigDecimal.valueOf(z * scaleWidth).divide(java.math.BigDecimal.valueOf(limit), 2, BigDecimal.ROUND_DOWN)+ "";
	}
	private static long getLong(String str) {
		long i = 0;
		try {
			// Parsing through Double accepts decimals and truncates toward zero, so "87.9" gives
			// 87; unparsable or null text prints the error and gives 0.
			i = new Double(str).longValue();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return i;
	}
	/**
	 * Builds a detached "PDF" element with three ROW children in order: a HEADING column, a TEXT
	 * column holding reportTitle, and a DISPLAY_TABLE column reading "tableList". The table's
	 * column layout comes from getColumnsForReports for repGrpName and reportTitle.
	 */
	public static Element getPDFRootElementForReport(String repGrpName,String reportName,String reportTitle) throws Exception{
		
		DocumentBuilderFactory docBuildFactory = DocumentBuilderFactory.newInstance();
		DocumentBuilder docBuilder;
		docBuilder = docBuildFactory.newDocumentBuilder();
		Document document = docBuilder.newDocument();
		Element rootElement = document.createElement("PDF");

		//First Row
		Element rowElement1 = document.createElement("ROW");
		Element colElement11 = document.createElement("COLUMN");
		colElement11.setAttribute("TYPE", "HEADING");

		//TOP Heading
		String repHdr = "";		
		// The heading is the text between a "${top}" marker and a "${time}" marker in reportName.
		// It is set only when both markers are found, otherwise it stays empty.
		int n1 = reportName.indexOf("${top}");
		int n2 = reportName.indexOf("${time}");
		if(n1 != -1 && n2 !=-1){
			// Skips the six-character marker and one more character, and drops the two characters
			// before "${time}"; "${top} Top 10, ${time}" gives "Top 10". The markers must leave
			// room for this, or substring throws.
			repHdr = reportName.substring(n1+7,n2-2);
		}
		colElement11.setAttribute("VALUE", repHdr);
		rowElement1.appendChild(colElement11);

		//Second Row
		Element rowElement2 = document.createElement("ROW");
		Element colElement21 = document.createElement("COLUMN");
		colElement21.setAttribute("TYPE", "TEXT");
		colElement21.setAttribute("VALUE", reportTitle);
		rowElement2.appendChild(colElement21);

		//Third Row
		Element rowElement3 = document.createElement("ROW");
		Element colElement31 = document.createElement("COLUMN");
		colElement31.setAttribute("TYPE", "DISPLAY_TABLE");
		colElement31.setAttribute("NO_DATA_FOUND_MESSAGE", "No data Available");
		colElement31.setAttribute("KEY", "tableList");

		Properties columnProps = IpslaWebClientUtil.getColumnsForReports(repGrpName,reportTitle);
		String colNames = columnProps.getProperty("COLUMN_NAMES");
		String colSize = columnProps.getProperty("COLUMN_WIDTHS");
		String hasDisp = columnProps.getProperty("HAS_DISPLAY");
		String imgReqd = columnProps.getProperty("IMGREQD");
		String tableType = columnProps.getProperty("TABLETYPE");

		// getColumnsForReports always sets COLUMN_NAMES and COLUMN_WIDTHS, even as empty strings,
		// so these two attributes are always written; the other three appear only for matching
		// report groups.
		if (colNames != null) {
			colElement31.setAttribute("COLUMN_NAMES", colNames);
		}
		if (colSize != null) {
			colElement31.setAttribute("COLUMN_WIDTHS", colSize);
		}
		if (hasDisp != null) {
			colElement31.setAttribute("HAS_DISPLAY", hasDisp);
		}
		if (imgReqd != null) {
			colElement31.setAttribute("IMGREQD", imgReqd);
		}
		if (tableType != null) {
			colElement31.setAttribute("TABLETYPE", tableType);
		}
		rowElement3.appendChild(colElement31);

		rootElement.appendChild(rowElement1);
		rootElement.appendChild(rowElement2);
		rootElement.appendChild(rowElement3);

		return rootElement;
	}

	/**
	 * Picks table column names and percent widths for a report group. The blocks are checked one
	 * after another, so the last matching block decides names and widths, while flags put by
	 * earlier blocks stay. A group that matches nothing gets empty strings for both.
	 */
	public static Properties getColumnsForReports(String repGrpName, String repTitle){
		Properties colProp = new Properties();
		String colNames = "";
		String colSize = "";
		/*Enterprise Reports For Utilization*/
		if(repGrpName.equals("Utilization_Report")
				|| (repGrpName.startsWith("DC_CPU_Utilization_Report"))
				|| (repGrpName.startsWith("DC_Memory_Utilization_Report"))
				|| (repGrpName.startsWith("DC_Disk_Utilization_Report"))){
			// These groups get a trailing blank column, with width 30, and "IMGREQD" set to Yes.
			colNames = "Device Name,Min,Max,Avg, ";
			colSize = "40,10,10,10,30";
			colProp.put("IMGREQD", "Yes");
		}
		/*Enterprise Reports For Devices*/
		Vector trafficVec = new Vector();
		trafficVec.addElement("Interface_In_Traffic_Report");
		trafficVec.addElement("Interface_Out_Traffic_Report");
		trafficVec.addElement("Interface_In_Utilization_Report");
		trafficVec.addElement("Interface_Out_Utilization_Report");
		trafficVec.addElement("Interface_In_Error_Report");
		trafficVec.addElement("Interface_Out_Error_Report");
		trafficVec.addElement("SwitchPorts_In_Traffic_Report");
		trafficVec.addElement("SwitchPorts_Out_Traffic_Report");
		trafficVec.addElement("SwitchPorts_In_Error_Report");
		trafficVec.addElement("SwitchPorts_Out_Error_Report");
		trafficVec.addElement("SwitchPorts_In_Utilization_Report");
		trafficVec.addElement("SwitchPorts_Out_Utilization_Report");
		if(trafficVec.contains(repGrpName)){
			colNames = "Device Name,Interface/Port,Min,Max,Avg";
			colSize = "35,35,10,10,10";
			colProp.put("HAS_DISPLAY", "No");
			// Utilization variants in the list add the same trailing blank column and image flag;
			// "Interface_In_Utilization_Report" ends with six columns of widths 30,10,10,10,10,30.
			if(repGrpName.indexOf("Utilization") != -1){
				colProp.put("IMGREQD", "Yes");
				colNames = "Device Name,Interface/Port,Min,Max,Avg, ";
				colSize = "30,10,10,10,10,30";

			}
		}
		/*Enterprise Reports For Inventory*/
		if(repGrpName.indexOf("Inventory") != -1){
			// Matched by substring, so any group name containing "Inventory" gets this layout.
			colNames = "Name,IP Adress,OS, RAM(in MB), Disk(in GB)";
			colSize = "30,25,15,15,15";
			colProp.put("HAS_DISPLAY", "No");
		}
		/*Enterprise Reports for Response Time*/
		if(repGrpName.equals("ResponseTime_Report")){
			colNames = "Name,Min,Max,Avg";
			colSize = "40,20,20,20";
			colProp.put("HAS_DISPLAY", "No");
		}
		/*Enterprise Reports for Disk Usage*/
		if(repGrpName.equals("Disk_Usage_Report")){
			colNames = "Device Name,Partition,Used Space,Free Space,Total Space,Disk Space Used Percentage(%)";
			colSize = "30,20,10,10,10,20";
			colProp.put("HAS_DISPLAY", "No");
			// A title containing "All" widens the table to seven columns with the image flag and
			// the "AllDiskUsage" table type.
			if(repTitle.indexOf("All") != -1) {
				colNames = "Device Name,Partition,Used Space,Free Space,Total Space,Disk Space Used Percentage(%), ";
				colSize = "30,14,9,9,9,9,20";
				colProp.put("IMGREQD", "Yes");
				colProp.put("TABLETYPE", "AllDiskUsage");
			}
		}
		/*Enterprise Reports for Server Avaliability*/
		if(repGrpName.equals("Server_Availability_Report") || repGrpName.equals("AllDevices_Availability_Report")){
			colNames = "Device Name,Total Down Time,MTTR,MTBF,UpTime Percentage";
			colSize = "30,15,15,15,25";
			colProp.put("IMGREQD", "Yes");
			colProp.put("HAS_DISPLAY", "No");
			colProp.put("TABLETYPE", "ServerAvailability");
		}

		/*Enterprise Reports For Interface Availability*/
		if(repGrpName.equals("RouterInterface_Availability_Report")){
			colNames = "Router Name,Interface Name,Description,Total Down Time,MTTR,MTBF,UpTime Percentage";
			colSize = "25,10,15,10,10,10,20";
			colProp.put("IMGREQD", "Yes");
			colProp.put("HAS_DISPLAY", "No");
			colProp.put("TABLETYPE", "InterfaceAvailability");
		}
		//Enterprise Reports For All Nodes
		Vector nodeVec = new Vector();
		nodeVec.addElement("Down_Interfaces_Report");
		nodeVec.addElement("Down_Nodes_Report");
		nodeVec.addElement("Managed_Nodes_Report");
		nodeVec.addElement("UnManaged_Nodes_Report");

		// Exact names only, with three columns of widths 40,30,30.
		if(nodeVec.contains(repGrpName)){
			colNames = "Device Name,IP Address,Category ";
			colSize = "40,30,30";
			colProp.put("HAS_DISPLAY", "No");
		}
		colProp.put("COLUMN_NAMES", colNames);
		colProp.put("COLUMN_WIDTHS", colSize);
		return colProp;
	}
	/**
	 * Returns start, end, a label and chart settings for a period code, all in the given zone.
	 * Codes not listed leave start and end as given and the label null. Code "23" needs a non-null
	 * custom_timeObj and returns null when ChartUtil rates the range as type 4. timeUnit is 12
	 * unless a branch changes it.
	 */
	public static TimeObject getTimeObject(String period, TimeObject custom_timeObj,String timeZone) {
		TimeObject toRet = new TimeObject(timeZone);
		// Labels use this day format in the given zone.
		SimpleDateFormat sdf = new SimpleDateFormat("EEE, dd MMM yyyy");
		sdf.setTimeZone(TimeZone.getTimeZone(timeZone));

		// startDate copies the current time to whole seconds, so daystart is now with the
		// milliseconds dropped; only code "5" uses it.
		Date currDate = new Date(System.currentTimeMillis());
		Date startDate = new Date(currDate.getYear(), currDate.getMonth(),
				currDate.getDate(), currDate.getHours(), currDate
				.getMinutes(), currDate.getSeconds());
		long daystart = startDate.getTime();

		Timestamp startTime = null;
		Timestamp endTime = null;
		String timeLabel = null;
		int timeUnit = 12;

		long startTimeFull = 0;
		long endTimeFull = 0;

		// End defaults to now; branches with fixed day bounds replace it.
		endTime = new Timestamp(System.currentTimeMillis());
		// "32" covers the last hour, "31" the last 6 hours and "16" the last 12 hours, each ending
		// now.
		if (period.equals("32")) {
			startTime = new Timestamp((System.currentTimeMillis() - 3600L
					* 1000L));
			timeLabel = "Last hour";
		} else if (period.equals("31")) {
			startTime = new Timestamp((System.currentTimeMillis() - 6L * 3600
					* 1000L));
			timeLabel = "Last 6  hours";
		} else if (period.equals("16")) {
			startTime = new Timestamp((System.currentTimeMillis() - 12L * 3600
					* 1000L));
			timeLabel = "Last 12  hours";
		} else if (period.equals("3")) {
			// The start is 23 hours back even though the label reads 24 hours, so the window holds
			// 24 clock hours counting the current one.
			startTime = new Timestamp((System.currentTimeMillis() - 23L * 3600* 1000L));
			timeLabel = "Last 24  hours";
		} else if (period.equals("6")) {
			Vector mytime = TimeZoneUtil.getToday(timeZone);
			Date dateStart = (Date) mytime.get(1);
			// Today starts at the second element of TimeZoneUtil.getToday, truncated to whole
			// minutes, and ends now.
			long dayStart = (dateStart.getTime() / 60000L) * 60000L;
			startTimeFull = dayStart;
			endTimeFull = System.currentTimeMillis();
			startTime = new Timestamp((startTimeFull));
			endTime = new Timestamp((endTimeFull));
			timeLabel = "Today (" + sdf.format(startTime) + ")";
		} else if (period.equals("7")) {
			Vector mytime = TimeZoneUtil.getToday(timeZone);
			Date dateStart = (Date) mytime.get(1);
			long dayStart = (dateStart.getTime() / 60000L) * 60000L;
			// Yesterday runs from 24 hours before today's start to one minute before it.
			startTimeFull = dayStart - (24L * 3600L * 1000L);
			endTimeFull = dayStart - (1L * 60L * 1000L);
			startTime = new Timestamp((startTimeFull));
			endTime = new Timestamp((endTimeFull));
			timeLabel = "Yesterday (" + sdf.format(startTime) + ")";
		} else if (period.equals("4")) {
			Calendar cal_tday = Calendar.getInstance();
			cal_tday.setTimeZone(TimeZone.getTimeZone(timeZone));
			// Setting year, month, day, hour and minute leaves the current seconds and
			// milliseconds in place, so the start is 00:00 plus the current seconds.
			cal_tday.set(cal_tday.get(Calendar.YEAR), cal_tday
					.get(Calendar.MONTH), cal_tday.get(Calendar.DAY_OF_MONTH),
					0, 0);
			long startDay = cal_tday.getTime().getTime(); // day at 00:00

			startTime = new Timestamp(startDay);
			// The six days are subtracted with the deprecated Date.setDate, which works in the JVM
			// default zone, not the given one.
			startTime.setDate(startTime.getDate() - 6);

			// The end is 23:59 of the same day, giving seven days that end today.
			cal_tday.set(cal_tday.get(Calendar.YEAR), cal_tday
					.get(Calendar.MONTH), cal_tday.get(Calendar.DAY_OF_MONTH),
					23, 59);
			endTime = new Timestamp(cal_tday.getTime().getTime());

			toRet.timeFormat = "EEE";
			toRet.xAxisLabel = "Time (day)";
			toRet.reportPeriod = 2;
			toRet.tableName = "ElementAvailabilityDaily";
			timeLabel = "Last 7 days (" + sdf.format(startTime) + " to "+ sdf.format(endTime) + ")";
			timeUnit = 10;
		} else if (period.equals("8")) {
			long toSet[] = TimeZoneUtil.getThisWeek(timeZone);
			startTime = new Timestamp(toSet[0]);
			endTime = new Timestamp(toSet[1]);
			toRet.timeFormat = "EEE";
			toRet.xAxisLabel = "Time (day)";
			toRet.reportPeriod = 2;
			toRet.tableName = "ElementAvailabilityDaily";
			timeLabel = "This week (" + sdf.format(startTime) + " to "+ sdf.format(endTime) + ")";
			timeUnit = 5;
		} else if (period.equals("9")) {
			// "9" and "11" are rolling windows of 7 and 30 days ending now; "8" and "10" take the
			// calendar week and month bounds from TimeZoneUtil.
			startTime = new Timestamp(System.currentTimeMillis() - 7L * 86400
					* 1000L);
			endTime = new Timestamp(System.currentTimeMillis());
			toRet.timeFormat = "EEE";

			toRet.xAxisLabel = "Time (day)";
			toRet.reportPeriod = 2;
			toRet.tableName = "ElementAvailabilityDaily";
			timeLabel = "Last 7 days (" + sdf.format(startTime) + " to "
			+ sdf.format(endTime) + ")";
			timeUnit = 5;
		} else if (period.equals("5")) {
			// A 30-day window ending at daystart, now to the second.
			startTimeFull = daystart - 30L * 86400 * 1000L;// 30
			// days
			// before
			endTimeFull = daystart; // to day
			startTime = new Timestamp((startTimeFull));
			endTime = new Timestamp((endTimeFull));
			toRet.timeFormat = "dd";
			toRet.xAxisLabel = "Time (date)";
			toRet.reportPeriod = 3;
			toRet.tableName = "ElementAvailabilityDaily";
			timeLabel = "Last 30 days (" + sdf.format(startTime) + " to "+ sdf.format(endTime) + ")";
			timeUnit = 5;
		} else if (period.equals("10")) {
			long toSet[] = TimeZoneUtil.getThisMonth(timeZone);
			startTime = new Timestamp(toSet[0]);
			endTime = new Timestamp(toSet[1]);
			toRet.timeFormat = "dd";
			toRet.xAxisLabel = "Time (date)";
			toRet.reportPeriod = 3;
			toRet.tableName = "ElementAvailabilityDaily";
			timeLabel = "This month (" + sdf.format(startTime) + " to "+ sdf.format(endTime) + ")";
			timeUnit = 5;
		} else if (period.equals("11")) {
			startTimeFull = System.currentTimeMillis() - 30L * 86400 * 1000L;
			endTimeFull = System.currentTimeMillis();
			startTime = new Timestamp((startTimeFull));
			endTime = new Timestamp((endTimeFull));
			toRet.timeFormat = "dd";

			toRet.xAxisLabel = "Time (date)";
			toRet.reportPeriod = 3;
			toRet.tableName = "ElementAvailabilityDaily";
			timeLabel = "Last month (" + sdf.format(startTime) + " to "+ sdf.format(endTime) + ")";
			timeUnit = 5;
		} else if (period.equals("23")) {
			// Types 0, 2 and 3 set minute, hour or day axes; any other type besides 4 keeps the
			// defaults and timeUnit 12.
			startTime = custom_timeObj.startTime;
			endTime = custom_timeObj.endTime;
			int type = ChartUtil.getTimeDistributionType(startTime, endTime);
			switch (type) {
			case 4:
				return null;
			case 3:
				toRet.timeFormat = "dd";
				timeUnit = 2;
				toRet.xAxisLabel = "Time (day)";
				break;
			case 2:
				toRet.timeFormat = "HH";
				timeUnit = 5;
				toRet.xAxisLabel = "Time (hour)";
				break;
			case 0:
				toRet.timeFormat = "mm";
				timeUnit = 11;
				toRet.xAxisLabel = "Time (minute)";
				break;
			}
			timeLabel = "At (" + sdf.format(startTime) + " to "+ sdf.format(endTime) + ")";
		}
		// The label and bounds are written last, so a branch that returns early leaves nothing
		// set.
		toRet.subTitle = timeLabel;

		toRet.startTime = startTime;
		toRet.endTime = endTime;
		toRet.put("timeUnit", timeUnit);
		return toRet;
	}

	/**
	 * Gets the hour value of the Timestamp of the current Time.
	 * 
	 * @return The hour value of the current time in yyyy-MM-dd HH:00:00.0
	 *         format.
	 */
	public static Timestamp getCurrentHour() {
		// Uses the JVM default zone and locale, not a user zone.
		Calendar cal = Calendar.getInstance();
		cal.set(Calendar.MINUTE, 0);
		cal.set(Calendar.SECOND, 0);
		cal.set(Calendar.MILLISECOND, 0);
		return new Timestamp(cal.getTimeInMillis());
	}

	/**
	 * Gets the Day that occured one day before the current Day.
	 * 
	 * @return The Day value of one before Current Day in yyyy-MM-dd 00:00:00.0
	 *         format.
	 */
	public static Timestamp getCurrentDay() {
		Calendar cal = Calendar.getInstance();
		// On the first of a month this sets day 0, which the lenient Calendar turns into the last
		// day of the previous month.
		cal.set(Calendar.DAY_OF_MONTH, cal.get(Calendar.DAY_OF_MONTH) - 1);
		cal.set(Calendar.HOUR_OF_DAY, 00);
		cal.set(Calendar.MINUTE, 0);
		cal.set(Calendar.SECOND, 0);
		cal.set(Calendar.MILLISECOND, 0);
		return new Timestamp(cal.getTimeInMillis());
	}
	/**
	 * Like getTimeObject, but it also records the report group, the period code and the customer
	 * user name, and loads the table list for the range. The period must be one of the listed
	 * codes, because an unlisted one leaves startTime null and the table lookup then fails. "3"
	 * here spans a full 24 hours.
	 */
	public TimeObject getTimeQuery(String period,String reportGroup, HttpServletRequest request){
		String timeZone = (String) request.getSession().getAttribute("userTimeZone");
		TimeObject toRet = new TimeObject(timeZone);
		// Unlike getTimeObject, this format has no zone set, so labels use the JVM default zone.
		SimpleDateFormat sdf = new SimpleDateFormat("EEE, dd MMM yyyy");
		Timestamp startTime = null, endTime = null;
		String timeLabel = null;
		if(period.equals("16")){
			endTime = new Timestamp(System.currentTimeMillis());
			startTime = new Timestamp(System.currentTimeMillis() - 12L*3600*1000L);
			timeLabel = "Last 12  hours";
		}
		else if(period.equals("3")){
			endTime = new Timestamp(System.currentTimeMillis());
			startTime = new Timestamp(System.currentTimeMillis() - 24L*3600*1000L);
			timeLabel = "Last 24  hours";
		}else if(period.equals("6")){
			Vector mytime = TimeZoneUtil.getToday(timeZone);
			Date dateStart = (Date)mytime.get(1);
			long dayStart = (dateStart.getTime()/60000L)*60000L;
			startTime = new Timestamp(dayStart);
			endTime = new Timestamp(System.currentTimeMillis());
			timeLabel = "Today ("+sdf.format(startTime)+")";
		}else if(period.equals("7")){
			Vector mytime = TimeZoneUtil.getToday(timeZone);
			Date dateStart = (Date)mytime.get(1);
			long dayStart = (dateStart.getTime()/60000L)*60000L;
			startTime = new Timestamp(dayStart-(24L*3600L*1000L));
			endTime = new Timestamp(dayStart-(1L*60L*1000L));
			timeLabel = "Yesterday ("+sdf.format(startTime)+")";
		}else if(period.equals("4")){
			Calendar cal_tday = Calendar.getInstance();
			cal_tday.setTimeZone(TimeZone.getTimeZone(timeZone));
			cal_tday.set(cal_tday.get(Calendar.YEAR), cal_tday.get(Calendar.MONTH),
					cal_tday.get(Calendar.DAY_OF_MONTH), 0,0);
			long startDay = cal_tday.getTime().getTime(); //day at 00:00

			startTime = new Timestamp(startDay);
			// As in getTimeObject, the six-day step uses Date.setDate in the JVM default zone.
			startTime.setDate(startTime.getDate()-6);
			
			cal_tday.set(cal_tday.get(Calendar.YEAR), cal_tday.get(Calendar.MONTH),
					cal_tday.get(Calendar.DAY_OF_MONTH), 23,59);
			endTime = new Timestamp(cal_tday.getTime().getTime());
			
			toRet.timeFormat = "EEE";
			toRet.xAxisLabel = "Time (day)";
			toRet.reportPeriod = 2;
			toRet.tableName="ElementAvailabilityDaily";
			timeLabel = "Last 7 days ("+ sdf.format(startTime) + " to "+ sdf.format(endTime)+ ")";
		}else if(period.equals("8")){
			long toSet[] = TimeZoneUtil.getThisWeek(timeZone);
			startTime = new Timestamp(toSet[0]);
			endTime = new Timestamp(toSet[1]);
			toRet.timeFormat = "EEE";
			toRet.xAxisLabel = "Time (day)";
			toRet.reportPeriod = 2;
			toRet.tableName="ElementAvailabilityDaily";
			timeLabel = "This week ("+ sdf.format(startTime) + " to "+ sdf.format(endTime)+ ")";
		}else if(period.equals("9")){
			endTime = new Timestamp(System.currentTimeMillis());
			startTime = new Timestamp(System.currentTimeMillis() - 7L*86400*1000L);
			toRet.timeFormat = "EEE";
			toRet.xAxisLabel = "Time (day)";
			toRet.reportPeriod = 2;
			toRet.tableName="ElementAvailabilityDaily";
			timeLabel = "Last 7 days ("+ sdf.format(startTime)
			+ " to "+ sdf.format(endTime)+ ")";
		}else if(period.equals("5")){
			endTime = new Timestamp(System.currentTimeMillis());
			startTime = new Timestamp(System.currentTimeMillis() - 30L*86400*1000L);
			toRet.timeFormat = "dd";
			toRet.xAxisLabel = "Time (date)";
			toRet.reportPeriod = 3;
			toRet.tableName="ElementAvailabilityDaily";
			timeLabel = "Last 30 days ("+ sdf.format(startTime) + " to "+ sdf.format(endTime)+ ")";
		}else if(period.equals("10")){
			long toSet[] = TimeZoneUtil.getThisMonth(timeZone);
			startTime = new Timestamp(toSet[0]);
			endTime = new Timestamp(toSet[1]);
			toRet.timeFormat = "dd";
			toRet.xAxisLabel = "Time (date)";
			toRet.reportPeriod = 3;
			toRet.tableName="ElementAvailabilityDaily";
			timeLabel = "This month ("+sdf.format(startTime) + " to "+ sdf.format(endTime)+ ")";
		}
		else if(period.equals("11")){
			endTime = new Timestamp(System.currentTimeMillis());
			startTime = new Timestamp(System.currentTimeMillis() - 30L*86400*1000L);
			toRet.timeFormat = "dd";
			toRet.xAxisLabel = "Time (date)";
			toRet.reportPeriod = 3;
			toRet.tableName="ElementAvailabilityDaily";
			timeLabel = "Last month ("+sdf.format(startTime) + " to "+ sdf.format(endTime)+ ")";
		}
		toRet.reportGroup = reportGroup;
		toRet.subTitle = timeLabel;
		toRet.timeRange = period;
		toRet.startTime = startTime;
		toRet.endTime = endTime;
		// tableName is set only by the day-based periods; the others pass the value the TimeObject
		// constructor left.
		toRet.tablesList = IPSLADBUtil.getInstance().getTableListForTimeFrame((new Long(startTime.getTime())),(new Long(endTime.getTime())), toRet.tableName);
		if(request != null) {
			// The user name is recorded only when the session flag "isCustomer" is "true" after
			// trimming.
			String customerLoginStr = (String) request.getSession().getAttribute("isCustomer");
			if( (customerLoginStr!= null) && customerLoginStr.trim().equals("true")){
				toRet.userName = (String) request.getSession().getAttribute("userName"); 
			}
		}
		return toRet;
	}
}
