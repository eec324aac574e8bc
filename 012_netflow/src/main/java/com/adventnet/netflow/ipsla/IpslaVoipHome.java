/*
 * Fills servlet request attributes for two report pages, VoIP call performance and video call
 * performance, from database-backed report queries. getCallPerfDetails reads the time window from
 * the request and the user time zone from the session. It loads the top locations, each with its
 * top call paths, and converts each time-scale map into a comma-joined colour scale and a current
 * status. It then adds the top call path metric charts and the formatted window bounds.
 * getVideoCallPerfDetails chooses a time unit from the window length, queries lost-packet,
 * late-packet and violation figures, builds two bar charts and six value-sorted violation maps,
 * and sets them on the request.
 */
package com.adventnet.netflow.ipsla;

import com.adventnet.netflow.flow.util.NetFlowUtil;
import com.adventnet.netflow.medianet.mediatrace.MediaChart;

import java.sql.Timestamp;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Properties;
import java.util.ResourceBundle;
import java.util.TimeZone;
import java.util.TreeMap;
import java.util.logging.Logger;

import javax.servlet.http.HttpServletRequest;

import org.jfree.data.category.DefaultCategoryDataset;

/**
 * This class includes the actions which fill the request with VoIP and video call performance details.
 */
public class IpslaVoipHome {

	private static Logger nfLogger = Logger.getLogger("com.adventnet.netflow.ipsla");
	
	private static String locale = NetFlowUtil.Localevalue;

	private static Locale localeObj = new Locale(locale);
	
	/**
	 * Resolved once, when the class initialises, using the locale value read at that moment;
	 * getTopCallPathMetrics takes its chart titles from this bundle.
	 */
	private static ResourceBundle bundle = ResourceBundle.getBundle("resources/ApplicationResources", localeObj);
	
	/**
	 * Get the call performance details without restricting them to a source.
	 */

	public static void getCallPerfDetails(HttpServletRequest request) throws Exception {
		getCallPerfDetails(request, null);
	}

	/**
	 * Get call performance details, optionally restricted to the given source.
	 * @param request
	 * @param srcName
	 * @throws Exception
	 */
	public static void getCallPerfDetails(HttpServletRequest request, String srcName) throws Exception {
		// Get timewindow
		TimeObject timeObj = IpslaWebClientUtil.getTimeObject(request);
		// Both the location query and the start/end formatting below use this zone.
		String timeZone = (String) request.getSession().getAttribute("userTimeZone");
		
		//Business Logic
		List list = getCallPerformanceByLocations(timeObj, srcName, timeZone);
		
		int size = list.size();
		
		List secTimeScaleList = new ArrayList();
		List top5CallPathsList;

		String timeScale = "";
		String subTimeScale = "";
		Map prop, callPathTimeScale, top5CallPathProp, locTimeScale;
		// timeScale and subTimeScale are overwritten on each pass, so the request gets the keys of
		// the last location only; with no locations both stay "".
		for (int k = 0; k < size; k++) {
	// Put the clr scale and status in the appropriate property corresponding to the locations
			
			prop = (Map) list.get(k);
			// A location keeps its timeScale map, while each call path's map is removed at 318
			// once it has been turned into clrScale and status.
			locTimeScale = (Map) prop.get("timeScale");
			String locColrScale = IpslaWebClientUtil.getValuesAsString(locTimeScale, ",");
			String status = getCurrentStatus(locTimeScale);
			prop.put("clrScale", locColrScale);
			prop.put("status", status);
			// Removing the entry keeps the raw list out of the location map; only its joined
			// string reaches the request.
			secTimeScaleList = (List) prop.remove("secTimeScale");
			timeScale = IpslaWebClientUtil.getKeysAsString(locTimeScale, ",");
			subTimeScale = IpslaWebClientUtil.getArrayAsString(secTimeScaleList, ",");
			top5CallPathsList = (List) prop.get("top5CallPaths");
			// getCallPerformanceByLocations stores top5CallPaths on every location it returns, so
			// this list is present for each entry.
			int len = top5CallPathsList.size();
			for (int i = 0; i < len; i++) {
				top5CallPathProp = (Map) top5CallPathsList.get(i);
				callPathTimeScale = (Map) top5CallPathProp.remove("timeScale");
				String callPathColrScl = IpslaWebClientUtil.getValuesAsString(callPathTimeScale, ",");
				String callPathStatus = getCurrentStatus(callPathTimeScale);
				top5CallPathProp.put("clrScale", callPathColrScl);
				top5CallPathProp.put("status", callPathStatus);
			}
		}
		
		//Gets top call paths details for jitter, packet loss, latency and mos
		List callPathMetrics = getTopCallPathMetrics(timeObj, srcName);
		
		//Set the attributes to request
		request.setAttribute("callPerfDetails", list);
		request.setAttribute("timeScale", timeScale);
		request.setAttribute("secTimeScale", subTimeScale);
		request.setAttribute("topCallMetrics", callPathMetrics);
		
	//Set start and end time of timewindow	
		Timestamp stTime = timeObj.startTime;
		Timestamp endTime = timeObj.endTime;
		// Pattern gives 24-hour time followed by abbreviated month, day and year, rendered in the
		// user's zone rather than the server's.
		SimpleDateFormat df = new SimpleDateFormat("HH:mm MMM dd, yyyy");
		df.setTimeZone(TimeZone.getTimeZone(timeZone));
		String start = df.format(stTime);
		String end = df.format(endTime);
		request.setAttribute("startTime", start);
		request.setAttribute("endTime", end);
		
	}
		//Video traffic details
		
		// Business Logic
		
		public static void getVideoCallPerfDetails(HttpServletRequest request) throws Exception {
			String timeZone = (String) request.getSession().getAttribute("userTimeZone");
			TimeObject timeObj = IpslaWebClientUtil.getTimeObject(request);
			Timestamp stTime = timeObj.startTime;
			Timestamp endTime = timeObj.endTime;
			// The unit depends on the window length in seconds: up to 7200 gives 12, up to 86400
			// gives 10, anything longer keeps 5. For example, a three-hour window is 10800
			// seconds, so the unit becomes 10.
			timeObj.timeUnit = 5;
			if(((endTime.getTime()-stTime.getTime()) / 1000) <=7200){
				timeObj.timeUnit = 12;}
			else if(((endTime.getTime()-stTime.getTime()) / 1000) <=86400){
				timeObj.timeUnit = 10;
			}
			
			String yaxisNameFirst = "";
		
			String yaxisNameSecond = "";
	
			// The width is doubled to 1240 at 543 or 548 when only one of the two charts has data.
			int width = 620;
		    int height = 220;
			// Table names are resolved for this window and passed to the query builders, so all
			// three queries read the tables that match the selected period.
			String videoStatsTable = DynamicTableHandler.getInstance().getTotalStatsTable(stTime,endTime);
			String videoDataTable = DynamicTableHandler.getInstance().getVideoDataTable(stTime,endTime);
			String videoViolationTable = DynamicTableHandler.getInstance().getVideoViolationTable(stTime,endTime);
			
			List totalPktLostlist =  getGraphForTopFields(timeObj,videoDataTable,"TOTAL_PKT_LOST"); 
		
			List totalPktLatelist =  getGraphForTopFields(timeObj,videoDataTable, "TOTAL_PKT_LATE"); //for graph2 
			
			List totalViolationList =  getPercentageOfViolations(videoStatsTable,timeObj,videoViolationTable);
			DefaultCategoryDataset topLossBargraphDataSet = new DefaultCategoryDataset();
			DefaultCategoryDataset violationBargraphDataSet = new DefaultCategoryDataset();
			
			TreeMap jitterAvgViolationMap = new TreeMap();
			TreeMap jitterMaxViolationMap = new TreeMap();
			TreeMap ipdvViolationMap = new TreeMap();
			TreeMap iajViolationMap = new TreeMap();
			TreeMap latencyAvgViolationMap = new TreeMap();
			TreeMap latencyMaxViolationMap = new TreeMap();
			HashMap probeIDVsColNameMap = new HashMap();
			HashSet collectorNameMem1 = new HashSet();
			HashSet collectorNameMem2 = new HashSet();
			HashSet collectorNameMem3 = new HashSet();
			
			Properties p;
			for(int i=0;i<totalPktLostlist.size();i++){
				p = (Properties) totalPktLostlist.get(i);
				String colName = (String) p.get("COLLECTORNAME");
				String srcName = (String) p.get("SOURCENAME");
				String targetName = (String) p.get("TARGETNAME");
				// A repeated collector name gets its source and target appended, cut to four
				// characters. For example, a second row for "C1" with source "branchA" and target
				// "hubB" becomes "C1 (bran...-hubB...)". substring needs names at least four
				// characters long.
				boolean yes = collectorNameMem1.contains(colName);
				if(yes)
				{ 
					srcName = srcName.substring(0, 4)+"...";
					targetName =targetName.substring(0, 4)+"...";
					colName = colName + " ("+srcName+"-"+targetName+")";
				} 
				collectorNameMem1.add(colName);
				double value = 0.0;
				if(p.get("FieldValue")!= null){
					// The dbType system property must be set. For mysql (any case) or exactly
					// "postgres", FieldValue is read as a Double, and otherwise as a Long.
					if((System.getProperty("dbType").equalsIgnoreCase("mysql")) ||(System.getProperty("dbType").equals("postgres"))){
						value = (Double) p.get("FieldValue");} 
					else{
						Long valueinlong = (Long) p.get("FieldValue");
						value = valueinlong.doubleValue(); 
					}
					// A row with a null FieldValue adds no bar, but its label has already been
					// recorded as seen.
					topLossBargraphDataSet.addValue(value, "FirstBar" ,colName);
				}
			}
			for(int i=0;i<totalPktLatelist.size();i++){
				p = (Properties) totalPktLatelist.get(i);
				String colName = (String) p.get("COLLECTORNAME");
				String srcName = (String) p.get("SOURCENAME");
				String targetName = (String) p.get("TARGETNAME");
				// Names are cut to three characters before the repeat check. For a repeat,
				// substring(0, 4) of "bra..." gives "bra.", so source "branchA" is shown as
				// "bra....".
				srcName = srcName.substring(0, 3)+"...";
				targetName =targetName.substring(0, 3)+"...";
				boolean yes = collectorNameMem2.contains(colName);
				 
				if(yes)
				{ 
					srcName = srcName.substring(0, 4)+"...";
					targetName =targetName.substring(0, 4)+"...";
					colName = colName + " ("+srcName+"-"+targetName+")";
				} 
				collectorNameMem2.add(colName);
				double value = 0.0;
				if(p.get("FieldValue")!= null){
					if((System.getProperty("dbType").equalsIgnoreCase("mysql")) ||(System.getProperty("dbType").equals("postgres"))){
						value = (Double) p.get("FieldValue");} 
					else{
						Long valueinlong = (Long) p.get("FieldValue");
						value = valueinlong.doubleValue(); 
					}
					// These late-packet values feed the second chart, graphFileTwo.
					violationBargraphDataSet.addValue(value, "FirstBar" ,colName);
				}
			}
			// Both branches build the same labels and maps; they differ only in reading the
			// violation columns as Long here and as Double for mysql/postgres.
			if(!(System.getProperty("dbType").equalsIgnoreCase("mysql") )&&  !(System.getProperty("dbType").equals("postgres"))){
				 for(int i=0;i<totalViolationList.size();i++){
					 p = (Properties) totalViolationList.get(i);
					 long probeID = (Long)p.get("PROBE_ID");
					 String colName = (String)p.get("COLLECTORNAME");
					 String srcName = (String)p.get("SOURCENAME");
					 String targetName = (String)p.get("TARGETNAME");
					 // Labels key every violation map, so a repeat gets the pair again plus the
					 // probe id. For example, "C1 (a--b)" seen twice becomes "C1 (a--b) (a-b)_42"
					 // for probe 42.
					 colName = colName + " ("+srcName+"--"+targetName+")";
					 boolean yes = collectorNameMem3.contains(colName);
					 if(yes)
					{
						 colName = colName + " ("+srcName+"-"+targetName+")"+"_"+probeID;
					} 
					collectorNameMem3.add(colName);
					// This lets the page map each displayed label back to its probe id.
					probeIDVsColNameMap.put(colName, probeID);
					Long jitterAvgViolation = 0L;
					Long jitterMaxViolation = 0L;
					Long owttAvgViolation = 0L;
					Long owttMaxViolation = 0L;
					Long ipdvViolation = 0L;
					Long iajViolation = 0L;
					// Each metric is stored only when its column is non-null, so the six maps can
					// hold different sets of labels. IAJ_AVG_OUT_VIOLATION feeds ipdvViolationMap
					// and IAJ_AVG_VIOLATION feeds iajViolationMap.
					if(p.get("JITTER_AVG_VIOLATION") != null){
						jitterAvgViolation =  (Long) p.get("JITTER_AVG_VIOLATION");
						jitterAvgViolationMap.put(colName,jitterAvgViolation.doubleValue());
					}
					if(p.get("JITTER_MAX_VIOLATION") != null){
						jitterMaxViolation =  (Long) p.get("JITTER_MAX_VIOLATION");
						jitterMaxViolationMap.put(colName, jitterMaxViolation.doubleValue());
					}
					if(p.get("OWTT_AVG_VIOLATION") != null){
						owttAvgViolation =  (Long) p.get("OWTT_AVG_VIOLATION");
						latencyAvgViolationMap.put(colName,owttAvgViolation.doubleValue());
					}
					if(p.get("OWTT_MAX_VIOLATION") != null){
						owttMaxViolation =  (Long) p.get("OWTT_MAX_VIOLATION");
						latencyMaxViolationMap.put(colName,owttMaxViolation.doubleValue());
					}
					if(p.get("IAJ_AVG_OUT_VIOLATION") != null){
						ipdvViolation =  (Long) p.get("IAJ_AVG_OUT_VIOLATION");
						ipdvViolationMap.put(colName,ipdvViolation.doubleValue());
					}
					if(p.get("IAJ_AVG_VIOLATION") != null){
						iajViolation =  (Long) p.get("IAJ_AVG_VIOLATION");
						iajViolationMap.put(colName,iajViolation.doubleValue());
					}
				 }
			 }
			 else {
				 for(int i=0;i<totalViolationList.size();i++){
					 p = (Properties) totalViolationList.get(i);
					 long probeID = (Long)p.get("PROBE_ID");
					 String colName = (String)p.get("COLLECTORNAME");
					 String srcName = (String)p.get("SOURCENAME");
					 String targetName = (String)p.get("TARGETNAME");
					 colName = colName + " ("+srcName+"--"+targetName+")";
					 boolean yes = collectorNameMem3.contains(colName);
					 if(yes)
					{ 
						 colName = colName + " ("+srcName+"-"+targetName+")"+"_"+probeID;
					} 
					collectorNameMem3.add(colName);
					probeIDVsColNameMap.put(colName, probeID);
					double jitterAvgViolation =0.0;
					double jitterMaxViolation =0.0;
					double owttAvgViolation =0.0;
					double owttMaxViolation =0.0;
					double ipdvViolation =0.0;
					double iajViolation =0.0;
					if(p.get("JITTER_AVG_VIOLATION") != null){
						jitterAvgViolation =  (Double) p.get("JITTER_AVG_VIOLATION");
						 jitterAvgViolationMap.put(colName,jitterAvgViolation);
					}
					if(p.get("JITTER_MAX_VIOLATION") != null){
						 jitterMaxViolation =  (Double) p.get("JITTER_MAX_VIOLATION");
						 jitterMaxViolationMap.put(colName, jitterMaxViolation);
					}
					if(p.get("OWTT_AVG_VIOLATION") != null){
						 owttAvgViolation =  (Double) p.get("OWTT_AVG_VIOLATION");
						 latencyAvgViolationMap.put(colName,owttAvgViolation);
					}
					if(p.get("OWTT_MAX_VIOLATION") != null){
						 owttMaxViolation =  (Double) p.get("OWTT_MAX_VIOLATION");
						 latencyMaxViolationMap.put(colName,owttMaxViolation);
					}
					if(p.get("IAJ_AVG_OUT_VIOLATION") != null){
						 ipdvViolation =  (Double) p.get("IAJ_AVG_OUT_VIOLATION");
						 ipdvViolationMap.put(colName,ipdvViolation);
					}
					if(p.get("IAJ_AVG_VIOLATION") != null){
						 iajViolation =  (Double) p.get("IAJ_AVG_VIOLATION");
						 iajViolationMap.put(colName,iajViolation);
					}
				 }
			 }
			 
				// showGraphs is "no" when both lists are empty, "late" or "lost" when only that
				// one has data, and "yes" otherwise. Both charts are still rendered below in every
				// case.
				if(totalPktLostlist.isEmpty() && totalPktLatelist.isEmpty()) 
				  request.setAttribute("showGraphs", "no");
				else if(totalPktLostlist.isEmpty())
				  {
					  request.setAttribute("showGraphs", "late");
					  width+=width;
				  }
				else if(totalPktLatelist.isEmpty())
				  {
					  request.setAttribute("showGraphs", "lost");
					  width+=width;
				  }
				else
					request.setAttribute("showGraphs", "yes");
			// getSession(true) creates a session if none exists. Both charts share the same width
			// and height and have empty y-axis names.
			String graphFileOne = MediaChart.getInstance().mediaTraceBarChart(topLossBargraphDataSet,request.getSession(true),width, height, yaxisNameFirst); 
			String graphFileTwo = MediaChart.getInstance().mediaTraceBarChart(violationBargraphDataSet,request.getSession(true),width, height, yaxisNameSecond); 
			request.setAttribute("graphFileOne",graphFileOne);
			request.setAttribute("graphFileTwo",graphFileTwo);
			// The TreeMaps are ordered by label; sortByValue reorders each one by ascending
			// violation value before it reaches the page.
			request.setAttribute("jitterAvgViolationMap", sortByValue(jitterAvgViolationMap));
			request.setAttribute("jitterMaxViolationMap", sortByValue(jitterMaxViolationMap));
			request.setAttribute("latencyAvgViolationMap", sortByValue(latencyAvgViolationMap));
			request.setAttribute("latencyMaxViolationMap", sortByValue(latencyMaxViolationMap));
			request.setAttribute("ipdvViolationMap", sortByValue(ipdvViolationMap));
			request.setAttribute("iajViolationMap", sortByValue(iajViolationMap));
			request.setAttribute("probeIDVsColNameMap", probeIDVsColNameMap);
			
		//Set start and end time of timewindow	
			SimpleDateFormat df = new SimpleDateFormat("HH:mm MMM dd, yyyy");
			df.setTimeZone(TimeZone.getTimeZone(timeZone));
			String start = df.format(stTime);
			String end = df.format(endTime);
			request.setAttribute("startTime", start);
			request.setAttribute("endTime", end);
	}
		
		/**
		 * Copies the entries into a list, sorts it ascending by value and copies it into a
		 * LinkedHashMap so that order is kept. All values must be mutually Comparable.
		 * Collections.sort is stable, so equal values keep the input order. For example, {a=3.0,
		 * b=1.0} becomes {b=1.0, a=3.0}.
		 */
		static Map sortByValue(Map map) {
	    List list = new LinkedList(map.entrySet());
	    Collections.sort(list, new Comparator() {
	         public int compare(Object o1, Object o2) {
	              return ((Comparable) ((Map.Entry) (o1)).getValue())
	                 .compareTo(((Map.Entry) (o2)).getValue());
	         }
	    });

	    Map result = new LinkedHashMap();
	    for (Iterator it = list.iterator(); it.hasNext();) {
	        Map.Entry entry = (Map.Entry)it.next();
	        result.put(entry.getKey(), entry.getValue());
	    }
	    return result;
	}
	
	
		    //Getting Top Fields Graph Data
		  public static List getGraphForTopFields(TimeObject timeObj,String tableName,String fieldName)  {
		      // Returns the rows the generated query yields for fieldName in the given table, with
		      // COLLECTORNAME, SOURCENAME, TARGETNAME and FieldValue read by the caller.
		      String qry= IpslaQueryGenerator.getInstance().getVideoGraphQry(timeObj, tableName, fieldName);
		      List list = IPSLADBUtil.executeQuery(qry);
		      return list;
		    }
		    
		    //Getting Percentage of Violation
		    public static List getPercentageOfViolations(String statsTable,TimeObject timeObj,String tableName) {
		        // The violation query combines the stats table and the violation table for the
		        // window; each row carries PROBE_ID, names and per-metric violation columns.
		        String qry = IpslaQueryGenerator.getInstance().getViolationsPercentageQry(statsTable,tableName,timeObj);
		        List list = IPSLADBUtil.executeQuery(qry);
		        return list;
		      }

		/**
		 * Arranges four top-call-path reports into two rows of two charts. Row one shows jitter in
		 * msec and packet loss in %, and row two shows MOS without a unit and latency in msec.
		 * Each row carries a title, data, unit and report id for both charts.
		 */
		public static List getTopCallPathMetrics(TimeObject timeObj, String srcName) {
		List list = new ArrayList();
		
		String title1 = bundle.getString("ipsla.callPathJitter");
		String title2 = bundle.getString("ipsla.callPathPacLoss");
		String title3 = bundle.getString("ipsla.callPathMOS");
		String title4 = bundle.getString("ipsla.callPathLatency");
		
		String unit1 = "msec";
		String unit2 = "%";
		
		String reportId1 = "topCallPathsByJitter";
		String reportId2 = "topCallPathsByPacketLoss";
		String reportId3 = "topCallPathsByMOS";
		String reportId4 = "topCallPathsByLatency";
		
		List data1 = IpslaVoipRepGenerator.getTop5CallPathsByJitter(timeObj, srcName);
		List data2 = IpslaVoipRepGenerator.getTop5CallPathsByPacketLoss(timeObj, srcName);
		List data3 = IpslaVoipRepGenerator.getTop5CallPathsByMOS(timeObj, srcName);
		List data4 = IpslaVoipRepGenerator.getTop5CallPathsByLatency(timeObj, srcName);
		
		Map row1 = getGraphProperties(title1, title2, data1, data2);
		row1.put("c1_unit", unit1);
		row1.put("c2_unit", unit2);
		row1.put("c1_reportId", reportId1);
		row1.put("c2_reportId", reportId2);
		
		Map row2 = getGraphProperties(title3, title4, data3, data4);
		row2.put("c1_unit", "");
		row2.put("c2_unit", unit1);
		row2.put("c1_reportId", reportId3);
		row2.put("c2_reportId", reportId4);
		
		list.add(row1);
		list.add(row2);
		return list;
		}
		
		/**
		 * The c1_ prefix marks the first chart of a row and c2_ the second; callers add the unit
		 * and reportId keys afterwards.
		 */
		private static Map getGraphProperties(String title1, String title2, List data1, List data2) {
			Map graphProp = new HashMap();
			graphProp.put("c1_title", title1);
			graphProp.put("c2_title", title2);
			graphProp.put("c1_data", data1);
			graphProp.put("c2_data", data2);
			return graphProp;
		}
			
			
		
		/**
		 * Updates the location maps returned by getTop5Locations in place, attaching each one's
		 * call paths under top5CallPaths, keyed by its SOURCE_ID.
		 */
		public static List getCallPerformanceByLocations(TimeObject timeObj, String srcName, String timeZone) {
			List list = IpslaVoipRepGenerator.getTop5Locations(timeObj, srcName, timeZone);
			
			
			Map locationDetails;
			Map top5CallPaths;
			
			int size = list.size();
//			Gets the top 5 call paths related to each locations
			for (int k = 0; k < size; k++) {
				locationDetails = (Map) list.get(k);
				String sourceId = (String) locationDetails.get("SOURCE_ID");
				top5CallPaths = IpslaVoipRepGenerator.getTop5CallPaths(sourceId, timeObj, timeZone);
				// Only the map values are kept, in the map's own iteration order.
				locationDetails.put("top5CallPaths", new ArrayList(top5CallPaths.values()));
				
			}
			return list;
		}
	
		
		// Returns the latest non-zero status in the time scale, scanning backwards
		private static String getCurrentStatus(Map timeScale) {
			// Scans the values from last to first and returns the first one that isn't "0". If
			// every value is "0", the result is values[0], which is "0". An empty map returns the
			// initial "1". For example, ["2","0","0"] gives "2".
			String result = "1";
			Object[] values = timeScale.values().toArray();
			int size = values.length;
			for (int i = (size - 1); i >= 0; i--) {
				result = (String) values[i];
				if (!result.equals("0")) {
					break;
				}
			}
			return result;
		}
}
