/*
 * Serves the DPI API endpoints. Report methods (getTraffic, getAppList, getApp, moreReport) read
 * their filters from the servlet request and resolve the time zone and [start, end] window through
 * the inherited getTZone and getApiTime. They then fetch rows or time-keyed values from
 * DPIQueryGenerator and put a map under "data" in params.resp before calling getMapResponse. Time
 * series are expanded into fixed buckets of granularity minutes, and getDivValue picks a byte or
 * bit-rate unit from the series maximum. The pcap methods share the folder
 * server.home/DPI/PcapFiles and the OFFLINEPCAP_METATABLE, and updateDPIState checks licences
 * before writing engine state to the database and to memory.
 */
package com.adventnet.netflow.api.handler;

import com.adventnet.dpi.beans.DPIQueryGenerator;
import com.adventnet.dpi.db.DPIDataDumper;
import com.adventnet.dpi.util.DPIUtil;
import com.adventnet.dpi.utils.DPIConfHandler;
import com.adventnet.dpi.utils.DPIStartStopUtil;
import com.adventnet.iam.security.SecurityRequestWrapper;
import com.adventnet.iam.security.UploadedFileItem;
import com.adventnet.me.opmanager.message.MessageProvider;
import com.adventnet.me.opmanager.server.widgets.SnapshotDetails;
import com.adventnet.netflow.api.APIError;
import com.adventnet.netflow.api.APIUtil;
import com.adventnet.netflow.api.ApiDBUtil;
import com.adventnet.netflow.api.ApiRequestParams;
import com.adventnet.netflow.beans.ReportDetailsBean;
import com.adventnet.netflow.beans.ReportDetailsUtil;
import com.adventnet.netflow.cstore.CstoreUtil;
import com.adventnet.netflow.flow.collector.VWServiceUtil;
import com.adventnet.netflow.flow.util.NetFlowExtendedUtil;
import com.adventnet.netflow.flow.util.NetFlowUtil;
import com.adventnet.netflow.flow.util.TimeZoneUtil;
import com.adventnet.netflow.utils.DBQueryUtil;
import com.adventnet.netflow.utils.NetFlowClientException;
import com.adventnet.netflow.vectorwise.VWEngine;
import com.adventnet.nfaee.util.NFAEEThreadLocal;
import com.adventnet.nfaee.util.NFAEEUtil;
import com.adventnet.sensor.beans.SensorBean;
import com.adventnet.sensor.util.SensorUtil;
import com.me.opmanager.extranet.utils.common.LicenseQueryUtil;
import com.me.opmanager.server.license.LicenseFrameWorkAPI;

import java.io.File;
import java.sql.Timestamp;
import java.text.DecimalFormat;
import java.text.FieldPosition;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.Map;
import java.util.Vector;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.io.FileUtils;
import org.json.JSONObject;

public class DPIApiHandler extends DefaultApiHandler{
	
	/**
	 * Lazily created shared instance handed out by getInstance.
	 */
	private static DPIApiHandler dpiHandle = null;
	private static Logger nfLogger = Logger.getLogger("com.adventnet.netflow");
    /**
     * Built once from the configured pattern in NetFlowUtil and shared by every thread;
     * DecimalFormat is not thread-safe, so getGrpTbl formats only inside synchronized(df).
     */
    private static DecimalFormat df =new DecimalFormat(NetFlowUtil.getInstance().getDecimalFormat());
	
	/**
	 * Returns the existing instance without locking once it is set; on first use the class lock
	 * plus the second null check stop two racing callers from each creating one.
	 */
	public static DPIApiHandler getInstance() {
        if (dpiHandle != null) {
            return dpiHandle;
        }
        synchronized (DPIApiHandler.class) {
            if (dpiHandle == null) {
                dpiHandle = new DPIApiHandler();
            }
        }
        return dpiHandle;
    }
	
	/**
	 * Passed to getApiTime by the report and count methods of this instance, so one bean is shared
	 * by all requests they serve.
	 */
	final ReportDetailsBean rdBean = new ReportDetailsBean();
	
	/**
	 * Line or area data for total traffic over the window: the query result is bucketed by
	 * granularity, scaled into a readable unit and returned as a single "Traffic" series, with the
	 * y-axis label taken from the chosen unit or "Packets".
	 */
	public void getTraffic(final ApiRequestParams params, final HttpServletRequest req, final HttpServletResponse response) throws Exception {
		
		final String apiKey = req.getParameter("apiKey");
		final String startTime = req.getParameter("startTime");
        final String endTime = req.getParameter("endTime");
		final String getWhat = req.getParameter("Type"); //volume,speed,packets
		final String appCrit = req.getParameter("appName");
		final String granularity = req.getParameter("granularity");
        // Missing flags default to false and a missing protocol to 0; a non-numeric protocol or
        // granularity throws NumberFormatException out of the handler.
        final boolean isLayer7 = req.getParameter("isLayer7") != null ? Boolean.parseBoolean(req.getParameter("isLayer7")) : false;
        final boolean isOffline = req.getParameter("isOffline") != null ? Boolean.parseBoolean(req.getParameter("isOffline")) : false;
        final int proto = req.getParameter("protocol") != null ? Integer.parseInt(req.getParameter("protocol")) : 0;

		final int granu = granularity != null ? Integer.parseInt(granularity) : 1;
		// Without an explicit dpiEngineID the lowest configured engine id is used, so
		// single-engine setups need not pass one.
		final Integer agentID = req.getParameter("dpiEngineID") != null ? Integer.parseInt(req.getParameter("dpiEngineID")) : DPIUtil.getInstance().getMinDPIEngineID();
		final String tZone = getTZone(req,response); 
		final long time[] = getApiTime(req,tZone,rdBean);
		// A null window or one whose start is not before its end skips the query and falls through
		// to the ipsla.TimeCond error response below.
		if(time != null && time[0] < time[1]) {
			String[] tmeString = APIUtil.getInstance().getStartEndTimeStamp(time, tZone);
			String fileName = req.getParameter("pcap_fileName");
			
			// The map is keyed by bucket start in epoch seconds, with an extra "Max" entry holding
			// the largest value, which sizes the unit.
			HashMap arra = DPIQueryGenerator.getInstance().getTraffGraph(time,getWhat,appCrit, tZone, granu,isLayer7,isOffline,fileName,proto,agentID);
			long divValue = 1;
			String unit = null;
			if(arra!= null && !arra.isEmpty()) {
				// For "packets" (or any Type other than volume and speed) getDivValue returns
				// null, so divValue stays 1, unit stays null and the raw counts are plotted.
				Map divValueMap = getDivValue(getWhat,(Long)arra.get("Max"));
				if (divValueMap != null) {
					divValue = (Long)divValueMap.get("DivValue");
					unit = (String)divValueMap.get("Unit");	
				}
				
				// Every bucket in the window gets a point, with zero where the query returned
				// nothing.
				ArrayList grpMapList = getTrafficGrap(arra,time, granu,divValue, tZone);
				
				HashMap toRet = new HashMap();
				toRet.put("startTime", tmeString[0]);
				toRet.put("endTime", tmeString[1]);
				
				if("speed".equalsIgnoreCase(getWhat)){
					toRet.put("yAxis", unit);
					}else if("volume".equalsIgnoreCase(getWhat)){
							toRet.put("yAxis",unit);
						}else{toRet.put("yAxis","Packets");
					}
				
				toRet.put("TimeZone", tZone);
				toRet.put("graphData", grpMapList);
				
				params.resp.prop.put("data",toRet);
				params.resp.getMapResponse(params, req, response);
				return;
			}
			
			// An empty or null result still answers the request, with an empty data object instead
			// of an error.
			nfLogger.info(" I am comming null");
			emptyResponse( params, req, response);
			return;
		}
		// Reached only when the time window is invalid; the reply carries the resolved start and
		// end times so the caller can see what was rejected.
		HashMap errmapResp1 =   new HashMap();
		APIUtil.getInstance().addStartEndTime(errmapResp1, time, tZone, req);
		errmapResp1.put("message",bundle.getString("ipsla.TimeCond"));
		params.resp.prop.put("data",errmapResp1);
		params.resp.getMapResponse(params, req, response);
		return;
    }
	
	/**
	 * Paged list of applications for one sensor. It first requires the columnar DPI store, then
	 * resolves the sensor, validates it, and queries one page plus one extra row to know whether
	 * another page exists.
	 */
	public void getAppList(final ApiRequestParams params, final HttpServletRequest req, final HttpServletResponse response) throws Exception {
		
		final String tZone = getTZone(req,response); 
		final long time[] = getApiTime(req,tZone,rdBean);
		// Without that store there is nothing to list, so a Nodata message is returned even for a
		// valid window.
		if(!CstoreUtil.isCstoreDPI()){
			HashMap errmapResp =   new HashMap();
			APIUtil.getInstance().addStartEndTime(errmapResp, time, tZone, req);
			errmapResp.put("message",bundle.getString("Nodata"));
			params.resp.prop.put("data",errmapResp);
			params.resp.getMapResponse(params, req, response);
			return;
		}
		Integer sensorID = null;
		final String getWhat = req.getParameter("getWhat");
		final String appCrit = req.getParameter("appName");
		final boolean isLayer7 = req.getParameter("isLayer7") != null ? Boolean.parseBoolean(req.getParameter("isLayer7")) : false;
		final int proto = req.getParameter("protocol") != null ? Integer.parseInt(req.getParameter("protocol")) : 0;
		// Removing "{}" turns an empty filter object into an empty string before getFilterMap
		// parses it.
		String filter = req.getParameter("advancedFilters") != null ? req.getParameter("advancedFilters").replace("{}", "") : "";
		HashMap fMap = (HashMap)getFilterMap(filter);
		ArrayList dpiList = fMap != null ? (ArrayList)fMap.get("dpiEngineID") : null;
		boolean isNRT = false;
		int avg = 0;
		String[] avgFilter = null;
		// An engine id inside advancedFilters wins over the dpiEngineID parameter, which in turn
		// wins over the lowest configured engine id; only the first filter value is used.
		if(dpiList != null){
			sensorID = Integer.valueOf((String)dpiList.get(0));
			}
		sensorID = sensorID != null ? sensorID : (req.getParameter("dpiEngineID") != null ? Integer.parseInt(req.getParameter("dpiEngineID")) : DPIUtil.getInstance().getMinDPIEngineID());
		final int cnt = req.getParameter("rows") != null ? Integer.parseInt(req.getParameter("rows")) : 1000;
        final int pageCnt = req.getParameter("pageCount") != null ? Integer.parseInt(req.getParameter("pageCount")) : 1;
        // An unknown sensor id stops the request with a general error before any query runs.
        if(SensorBean.getSensor(sensorID)== null){
	        APIError.getGeneralError(req,response,"Invalid DPI Sensor ID.");
	        return;
	      }
        
		if(time != null && time[0]<time[1]) {
			String[] tmeString = APIUtil.getInstance().getStartEndTimeStamp(time, tZone);
			// pageCount is 1-based: with rows=50 and pageCount=3, eCnt is 150 and sCnt is 100, so
			// the query starts at offset 100.
			final int eCnt = pageCnt * cnt;
            final int sCnt = eCnt - cnt;
            boolean isOffline = req.getParameter("isOffline") != null ? Boolean.parseBoolean(req.getParameter("isOffline")) : false;
            String fileName = req.getParameter("pcap_fileName");
            
			// cnt + 1 rows are requested; the extra row only signals that a further page exists.
			ArrayList arra = DPIQueryGenerator.getInstance().getAPPList(time,getWhat,appCrit,tZone,isLayer7,null,avg,sCnt, cnt + 1,isOffline,fileName,proto,sensorID);
			if(arra!= null && !arra.isEmpty()) {
				HashMap toRet = new HashMap();
				// If 51 rows came back for rows=50, nextPage is true and the row at index 50 is
				// dropped so the page holds exactly 50.
				if(arra.size() > cnt) {
					toRet.put("nextPage", true);
					arra.remove(cnt);
				} else {
					toRet.put("nextPage", false);
				}	
				toRet.put("startTime", tmeString[0]);
				toRet.put("endTime", tmeString[1]);
				toRet.put("TimeZone", tZone);
				toRet.put("result", arra);
				
				params.resp.prop.put("data",toRet);
				params.resp.getMapResponse(params, req, response);
				return;
			}
			nfLogger.info(" I am comming null");
			emptyResponse(params, req, response);
			return;
		}
		HashMap errmapResp1 =   new HashMap();
		APIUtil.getInstance().addStartEndTime(errmapResp1, time, tZone, req);
		errmapResp1.put("message",bundle.getString("ipsla.TimeCond"));
		params.resp.prop.put("data",errmapResp1);
		params.resp.getMapResponse(params, req, response);
		return;
    }
	
	/**
	 * Request-only entry point; a null getWhat1 makes the overload read getWhat from the request,
	 * and -1 passes no explicit row limit.
	 */
	public void getApp(final ApiRequestParams params, final HttpServletRequest req, final HttpServletResponse response) throws Exception {
		getApp(params, req, response, null, -1);
	}
	
	/**
	 * Either returns a paged conversation list when getWhat is "Conv", or otherwise a
	 * per-application response-time graph with one series per application.
	 */
	public void getApp(final ApiRequestParams params, final HttpServletRequest req, final HttpServletResponse response, final String getWhat1, final int limitCnt) throws Exception {
		
		String getWhat = getWhat1 != null ? getWhat1 : req.getParameter("getWhat");
		final String appCrit = req.getParameter("appName");
		final String granularity = req.getParameter("granularity");
		final int granu = granularity!=null ? Integer.parseInt(granularity):1;
		final String grp = req.getParameter("GroupBy");
		final String rDns = req.getParameter("ResolveDNS");
		final boolean isOffline = req.getParameter("isOffline") != null ? Boolean.parseBoolean(req.getParameter("isOffline")) : false;
        final String fileName = req.getParameter("pcap_fileName");

		final String tZone = getTZone(req,response); 
		final long time[] = getApiTime(req,tZone,rdBean);
		final int proto = req.getParameter("protocol") != null ? Integer.parseInt(req.getParameter("protocol")) : 0;
		boolean isLayer7 = req.getParameter("isLayer7") != null ? Boolean.parseBoolean(req.getParameter("isLayer7")) : false;
		Integer sensorID = req.getParameter("dpiEngineID") != null ? Integer.parseInt(req.getParameter("dpiEngineID")) : DPIUtil.getInstance().getMinDPIEngineID();
		if(time != null && time[0] < time[1]) {
			String[] tmeString = APIUtil.getInstance().getStartEndTimeStamp(time, tZone);
			// Conversation reports are handled as a table: paging values are read here and the
			// whole response is built by handleConvData.
			if("Conv".equalsIgnoreCase(getWhat)){
				final int cnt = req.getParameter("rows") != null ? Integer.parseInt(req.getParameter("rows")) : 1000;
		        final int pageCnt = req.getParameter("pageCount") != null ? Integer.parseInt(req.getParameter("pageCount")) : 1;
				final ArrayList arra = DPIQueryGenerator.getInstance().getConvList(time,getWhat,appCrit,tZone,granu,limitCnt,cnt,pageCnt,isLayer7,grp,rDns,isOffline,fileName,proto,sensorID);
				handleConvData(arra,tmeString, params, response, req, cnt);
				return;
			}
			// Keys of this map are application names; each value is itself a map from bucket epoch
			// seconds to a value.
			HashMap arra = DPIQueryGenerator.getInstance().getAPPListGraph(time,getWhat,appCrit,tZone,granu,isLayer7,isOffline,fileName,proto,sensorID);
			// Response-time values are plotted unscaled, so divValue stays 1 and the y-axis is
			// fixed to "ms".
			long divValue = 1;
			if(arra!= null && !arra.isEmpty()) {
				ArrayList grpVal = getGrapVal(arra,time,granu,divValue, tZone);
				HashMap toRet = new HashMap();
				toRet.put("startTime", tmeString[0]);
				toRet.put("endTime", tmeString[1]);
				toRet.put("yAxis", "ms");
				toRet.put("TimeZone", tZone);
				toRet.put("graphData", grpVal);
				// Snapshot widgets also need the snapshot list and the engine's id and name,
				// looked up from the sensor id resolved above.
				if(req.getParameter("snapType") != null){
					toRet.put("snapDetails", SnapshotDetails.getSnapDetailsList(getNFASnapName(req.getParameter("snapType"))));
					toRet.put("dpiEngineID",sensorID);
					toRet.put("dpiEngineName",SensorBean.getSensor(sensorID).getSensorName());
				}
				params.resp.prop.put("data",toRet);
				params.resp.getMapResponse(params, req, response);
				return;
			}
			nfLogger.info(" I am comming null");
			emptyResponse(params, req, response);
			return;
		}
		HashMap errmapResp1 =   new HashMap();
		APIUtil.getInstance().addStartEndTime(errmapResp1, time, tZone, req);
		errmapResp1.put("message",bundle.getString("ipsla.TimeCond"));
		params.resp.prop.put("data",errmapResp1);
		params.resp.getMapResponse(params, req, response);
		return;
    }
	
	/**
	 * Builds one chart series per application key of arra. Each series walks every bucket from the
	 * aligned start to the end second, emitting [bucket ms plus time-zone offset, value /
	 * divValue] and 0 where the inner map has no entry.
	 */
	public ArrayList getGrapVal(HashMap arra, long[] time,int granu,long divValue, String tZone) {
		ArrayList toRetList = new ArrayList();
		Iterator itr = arra.keySet().iterator();
		Object rTime = null;
		while(itr.hasNext()) {
			String appNam = (String)itr.next();
			HashMap val = (HashMap)arra.get(appNam);
			// Window bounds are converted from milliseconds to seconds to match the keys of the
			// inner maps.
			long endVal = time[1]/1000;
			// The start is floored to a multiple of granu minutes: with time[0] =
			// 1,000,000,000,123 ms and granu = 5, 1,000,000,000 s / 300 = 3,333,333, times 300
			// gives 999,999,900, so the first bucket starts 100 s before the window.
			long count = time[0]/1000/(granu*60)*(granu*60);
			long offSet = TimeZoneUtil.getTZOffset(tZone);
			ArrayList toAdd = new ArrayList();
			// The bound is inclusive, so a bucket starting exactly at the end second still gets a
			// point.
			while(count <= endVal){
				rTime = val.get(count);
				ArrayList toApp = new ArrayList();
				// The offset is added to each x value so the chart shows local time for the
				// requested zone rather than UTC.
				toApp.add(count*1000+offSet);
				if(rTime == null) {
					toApp.add(0L);
				} else {
					toApp.add((float)rTime/divValue);
				}
				toAdd.add(toApp);
				count = count + granu*(60);
			}
			HashMap toRet = new HashMap();
			toRet.put("seriesname", appNam);
			ArrayList yaxiscol = new ArrayList();
			yaxiscol.add(0);
			toRet.put("yaxiscolumnorder", yaxiscol);
			toRet.put("data",toAdd);
			toRetList.add(toRet);
		}
		return toRetList;
	}
	
	/**
	 * Same bucketing as getGrapVal but over a single flat map of bucket second to Long, producing
	 * one series named "Traffic"; missing buckets become 0.0f and values are scaled by divValue.
	 */
	public ArrayList getTrafficGrap(HashMap arra, long[] time,int granu,long divValue, String tZone) {
		ArrayList grpValRet = new ArrayList();
		long endVal = time[1]/1000;
		long count = time[0]/1000/(granu*60)*(granu*60);
		long offSet = TimeZoneUtil.getTZOffset(tZone);
		ArrayList dataList = new ArrayList();
		while(count <= endVal) {
			// Keys must be Long epoch seconds, because the autoboxed count is the lookup key; an
			// Integer key would never match.
			Long rTime = (Long)arra.get(count);
			ArrayList toApp = new ArrayList();
			toApp.add(count*1000+offSet);
			if(rTime == null) {
				toApp.add((float)0);
			} else {
				toApp.add((float)rTime/divValue);
			}
			dataList.add(toApp);
			count = count + granu*(60);
		}
		HashMap toRet = new HashMap();
		toRet.put("seriesname","Traffic");
		ArrayList yaxiscol = new ArrayList();
		yaxiscol.add(0);
		toRet.put("yaxiscolumnorder",yaxiscol);
		toRet.put("data",dataList);
		grpValRet.add(toRet);
		return grpValRet;
	}
	
	private HashMap getGrap(HashMap arra, long[] time,int granu,long divValue) {
		HashMap toRet = new HashMap();
		long endVal = time[1]/1000;
		long count = time[0]/1000/(granu*60)*(granu*60);
		final ArrayList toAdd = new ArrayList();
		while(count <= endVal){
			final Long rTime = (Long)arra.get(count);
			final HashMap toApp =   new HashMap();
			toApp.put("x",count);
			if(rTime == null) {
				toApp.put("y",(float)0);
			} else {
				toApp.put("y",(float)rTime/divValue);
			}
			toAdd.add(toApp);
			count = count + granu*(60);
		}
		toRet.put("Traffic",toAdd);
		return toRet;
	}
	/**
	 * Sends the conversation rows as resultData with the window and zone. nextPage is true only
	 * when exactly cnt + 1 rows came back, the extra row asked for by the query; an empty or null
	 * list gives the empty response.
	 */
	private void handleConvData(ArrayList arra, String[] tmeString, ApiRequestParams params, HttpServletResponse response, HttpServletRequest req, final int cnt) {
		if(arra!= null && !arra.isEmpty()) {
			final HashMap toRet = new HashMap();
			final String tZone = getTZone(req,response);
			toRet.put("resultData" ,arra);
			toRet.put("startTime", tmeString[0]);
			toRet.put("endTime", tmeString[1]);
			toRet.put("TimeZone", tZone);
			toRet.put("nextPage" ,arra.size() == cnt+1);
			params.resp.prop.put("data",toRet);
			params.resp.getMapResponse(params, req, response);
			return;
		}
		nfLogger.info(" I am comming null");
		emptyResponse(params, req, response);
		return;
	}
	
	/**
	 * Drill-down report used by the report pages. For app, src, dst and conv it returns the query
	 * rows as a paged table; for any other ReportType it treats the result as a time-keyed map and
	 * builds a scaled graph and/or time table. Either way it adds paging properties, snapshot
	 * details or message-framework handling.
	 */
	public void moreReport(final ApiRequestParams params, final HttpServletRequest req, final HttpServletResponse response) throws Exception {
		final String tZone = getTZone(req,response); 
		final long time[] = getApiTime(req,tZone,rdBean);
		// Without the columnar DPI store the report cannot run, so a Nodata message is returned
		// for any input.
		if(!CstoreUtil.isCstoreDPI()){
			HashMap errmapResp =   new HashMap();
			APIUtil.getInstance().addStartEndTime(errmapResp, time, tZone, req);
			errmapResp.put("message",bundle.getString("Nodata"));
			params.resp.prop.put("data",errmapResp);
			params.resp.getMapResponse(params, req, response);
			return;
}
		
		final String getWhat = req.getParameter("ReportType");
		String crit = req.getParameter("Criteria");
		String critfrm = req.getParameter("criteriaFrom");
		final String isFrom = req.getParameter("isFrom");
		// When isFrom is given the criteria become "(isFrom,ipAddress)", overriding any Criteria
		// parameter.
		if(isFrom != null){
			final String ip = req.getParameter("ipAddress");
			crit = "("+isFrom+","+ip+")";
		}
		// Empty strings are turned into null so the query generator sees "no criteria" rather than
		// an empty one.
		crit = "".equalsIgnoreCase(crit) ? null :crit;
		critfrm = "".equalsIgnoreCase(critfrm) ? null :critfrm;
		final String showGraph = req.getParameter("tablegridviewtype");
		// GraphType takes precedence over Type; both select volume, speed or packets for graph
		// scaling.
		final String grpType = (req.getParameter("GraphType") != null ? req.getParameter("GraphType") : req.getParameter("Type")); //volume,speed,packet
		final String rDns = req.getParameter("ResolveDNS");
		// Page size and number accept either of two parameter names each, defaulting to 1000 rows
		// and page 1.
		final int cnt = req.getParameter("rows") != null ? Integer.parseInt(req.getParameter("rows")) : (req.getParameter("Count") != null ? Integer.parseInt(req.getParameter("Count")) : 1000);
        final int pageCnt = req.getParameter("pageCount") != null ? Integer.parseInt(req.getParameter("pageCount")) : (req.getParameter("pagenumber") != null ? Integer.parseInt(req.getParameter("pagenumber")) : 1);
		final String oper = req.getParameter("Oper") != null ? req.getParameter("Oper") : "and";
		final String granularity = req.getParameter("granularity");
		final int granu = granularity != null ? Integer.parseInt(granularity):1;
		final String sTime = req.getParameter("StartTime");
        final String eTime = req.getParameter("EndTime");
        final int proto = req.getParameter("protocol") != null ? Integer.parseInt(req.getParameter("protocol")) : 0;
        final boolean isLayer7 = req.getParameter("isLayer7") != null ? Boolean.parseBoolean(req.getParameter("isLayer7")) : false;
        final boolean isOffline = req.getParameter("isOffline") != null ? Boolean.parseBoolean(req.getParameter("isOffline")) : false;
        final String fileName = req.getParameter("pcap_fileName");
        final String grpBy = req.getParameter("GroupBy");
        String filter = req.getParameter("advancedFilters") != null ? req.getParameter("advancedFilters").replace("{}", "") : "";
        HashMap fMap = (HashMap)getFilterMap(filter);
		ArrayList dpiList = fMap != null ? (ArrayList)fMap.get("dpiEngineID") : null;
		boolean isNRT = false;
		int avg = 0;
		Integer sensorID = null;
		final String[] avgFilter = null;
		if(dpiList != null){
			sensorID = Integer.valueOf((String)dpiList.get(0));
			}
    	// The same sensor precedence as getAppList: filter value, then the dpiEngineID parameter,
    	// then the lowest engine id.
    	sensorID = sensorID != null ? sensorID : (req.getParameter("dpiEngineID") != null ? Integer.parseInt(req.getParameter("dpiEngineID")) : DPIUtil.getInstance().getMinDPIEngineID());
        if(SensorBean.getSensor(sensorID)== null){
        	APIError.getGeneralError(req,response,"Invalid DPI Sensor ID.");
            return;
        } 
		if(time != null && time[0] < time[1]) {
			String[] tmeString = APIUtil.getInstance().getStartEndTimeStamp(time, tZone);
			// Same 1-based paging as getAppList: rows=50 and pageCount=3 give offset 100 and a
			// request for 51 rows.
			final int eCnt = pageCnt * cnt;
            final int sCnt = eCnt - cnt;
			final Object arra = DPIQueryGenerator.getInstance().getMoreReport(time,tZone, crit,getWhat,oper,grpType,sCnt,cnt+1,critfrm,granu,isLayer7,null,avg,grpBy, rDns,isOffline,fileName,proto,sensorID);
			long divValue = 1;
			int val = 0;
			String unit = null;
			final HashMap toRet = new HashMap();
			// Data counts as present when the result is non-null and is not an empty list or an
			// empty map.
			if(arra != null && (!(arra instanceof ArrayList) || !((ArrayList)arra).isEmpty()) && (!(arra instanceof HashMap) || !((HashMap)arra).isEmpty())) {
				ArrayList cols = new ArrayList();
				ArrayList grpVal = null;
				// Anything other than these four list-style reports is a time series returned as a
				// map with a "Max" entry.
				if(!("app".equalsIgnoreCase(getWhat)) && !("src".equalsIgnoreCase(getWhat)) && !("dst".equalsIgnoreCase(getWhat)) && !("conv".equalsIgnoreCase(getWhat))){
					// As in getTraffic, a packets graph type gives no div map, so values stay
					// unscaled and the label becomes "Packets".
					Map divValueMap = getDivValue(grpType,(Long)((HashMap)arra).get("Max"));
					if (divValueMap != null) {
							divValue = (Long)divValueMap.get("DivValue");
							unit = (String)divValueMap.get("Unit");	
					}
					grpVal = getTrafficGrap((HashMap)arra,time,granu,divValue, tZone);
					val = 0;
					cols.add("Time");
					if("speed".equalsIgnoreCase(grpType)){
						toRet.put("yAxis", unit);
						cols.add("speed");
						val = 2;
						}else if("volume".equalsIgnoreCase(grpType)){
								toRet.put("yAxis",unit);
								cols.add("Volume");
								val = 1;
							}else {toRet.put("yAxis","Packets");
								cols.add("Packet");
							}
					
					// The table is derived from the first series' [ms, value] pairs, with the unit
					// appended to each value when one was chosen.
					final ArrayList tblVal =  getGrpTbl((ArrayList)((HashMap)grpVal.get(0)).get("data"),unit);
					// tablegridviewtype picks what is sent: Chart gives only graphData, Grid only
					// tableData, Both gives both; the exportV2WidData parameter forces both for
					// exports.
					if("Chart".equalsIgnoreCase(showGraph) || "Both".equalsIgnoreCase(showGraph) || req.getParameter("exportV2WidData") != null){
						toRet.put("graphData",grpVal);
					}
					if("Grid".equalsIgnoreCase(showGraph)|| "Both".equalsIgnoreCase(showGraph) || req.getParameter("exportV2WidData") != null){
						toRet.put("tableData",tblVal);
					}
				}else {
					// List-style reports send the query rows as the table directly.
					toRet.put("tableData",arra);
				}
				toRet.put("startTime", tmeString[0]);
				toRet.put("endTime", tmeString[1]);				
				toRet.put("TimeZone", tZone);
				// Paging applies to every report except traffic, where arra is a map rather than a
				// list.
				if(!("traffic".equalsIgnoreCase(req.getParameter("ReportType")))){
					// The next-page flag is computed before the extra row is removed, so a full
					// cnt + 1 result reads as true.
					toRet.put("nextPage" ,((ArrayList)arra).size() == cnt + 1);
					final HashMap tabProp =   new HashMap();
					// The row range assumes a full page: page 3 of 50 rows reads "101 to 150".
					tabProp.put("rowDetails", bundle.getString("api.show") + ((pageCnt-1)*cnt+1)+ " " +bundle.getString("api.to") + (pageCnt*cnt));
					tabProp.put("previous", (pageCnt-1));
					// A result longer than cnt means another page exists; the extra row is removed
					// so it is not shown twice.
					if(arra != null && ((ArrayList)arra).size() > cnt) {
						tabProp.put("next", 1);
						((ArrayList)arra).remove(cnt);
					}else {
						tabProp.put("next", 0);
						// On a short last page the upper bound is corrected to the real count: 20
						// rows on page 3 of 50 reads "101 to 120".
						tabProp.put("rowDetails", bundle.getString("api.show") + ((pageCnt-1)*cnt+1)+ " " +bundle.getString("api.to") + ((pageCnt-1)*cnt + ((ArrayList)arra).size()));
						}
					toRet.put("tabProp",tabProp);
				}
				// Snapshot widgets get the snapshot list plus the engine id and name instead of
				// message handling.
				if(req.getParameter("snapType") != null){
					toRet.put("snapDetails", SnapshotDetails.getSnapDetailsList(getNFASnapName(req.getParameter("snapType"))));
					toRet.put("dpiEngineID",sensorID);
					toRet.put("dpiEngineName",SensorBean.getSensor(sensorID).getSensorName());
				}else {
					// On a collector server with collOpt set, the action name is returned so the
					// caller can show the message; otherwise the message is hidden for the user
					// owning the apiKey.
					if(NFAEEUtil.getInstance().isCollectorServer() && params.request.getParameter("collOpt")!=null){
						toRet.put("msgFwActionName", "NFA_Reports_DPI");
                    }else{
	                    MessageProvider.getInstance().hideMessageForAction(Long.valueOf(ApiDBUtil.getInstance().getuID(params.request.getParameter("apiKey"))), "NFA_Reports_DPI");
                    }
				}
				params.resp.prop.put("data",toRet);
				params.resp.getMapResponse(params, req, response);
				return;
			}
			// With no data the reply still carries zero-row paging properties, so the table shows
			// "0 to 0" with no next or previous page.
			nfLogger.info(" I am comming null");
			toRet.put("message",bundle.getString("Nodata"));
			toRet.put("startTime", tmeString[0]);
			toRet.put("endTime", tmeString[1]);
			final HashMap tabProp =   new HashMap();
			tabProp.put("next", 0);
			tabProp.put("previous", 0);
			tabProp.put("rowDetails", bundle.getString("api.show") + " 0 "+ bundle.getString("api.to")+ " 0 ");
			toRet.put("tabProp",tabProp);
			if(req.getParameter("snapType") != null){
				toRet.put("snapDetails", SnapshotDetails.getSnapDetailsList(getNFASnapName(req.getParameter("snapType"))));
				toRet.put("dpiEngineID",sensorID);
				toRet.put("dpiEngineName",SensorBean.getSensor(sensorID).getSensorName());
			}else {
				if(NFAEEUtil.getInstance().isCollectorServer() && params.request.getParameter("collOpt")!=null){
					toRet.put("msgFwActionName", "NFA_Reports_DPI");
                }else{
                    MessageProvider.getInstance().hideMessageForAction(Long.valueOf(ApiDBUtil.getInstance().getuID(params.request.getParameter("apiKey"))), "NFA_Reports_DPI");
                }			
			}
			
			params.resp.prop.put("data",toRet);
			params.resp.getMapResponse(params, req, response);
			return;
		}
		// Reached only for an invalid time window, as in the other report methods.
		HashMap errmapResp1 =   new HashMap();
		APIUtil.getInstance().addStartEndTime(errmapResp1, time, tZone, req);
		errmapResp1.put("message",bundle.getString("ipsla.TimeCond"));
		params.resp.prop.put("data",errmapResp1);
		params.resp.getMapResponse(params, req, response);
		return;
    }
	
	/**
	 * Turns [epoch ms, Float] pairs into [formatted time, value] rows; with a unit the value is
	 * formatted by the shared df plus " " and the unit, without one the raw float is kept.
	 */
	private ArrayList getGrpTbl(ArrayList arra, String unit){
		// A new formatter per call, since SimpleDateFormat is not thread-safe; it uses the JVM
		// default zone on the already offset-shifted times.
		SimpleDateFormat sdformat = new SimpleDateFormat("MMM-dd-yy   HH:mm");
		Timestamp timeStp=new Timestamp(System.currentTimeMillis());
		ArrayList toAdd  =  new ArrayList();
		for(int count = 0;count < arra.size();count++){
			ArrayList list = (ArrayList)arra.get(count);
			final Long lngTm = (Long)list.get(0);
			final float cnt = (Float)list.get(1);
			ArrayList ar = new ArrayList();
			// One Timestamp is reused and reset for every row, as it is only read by the formatter
			// within the same iteration.
			timeStp.setTime(lngTm);
			ar.add(sdformat.format(timeStp));
			if(unit != null) {
				StringBuffer buf = new StringBuffer();
				synchronized(df) { df.format(cnt,buf,new FieldPosition(0)); }
				buf.append(" "+unit);
				ar.add(buf.toString());
			} else {
				ar.add(cnt);
			}
			toAdd.add(ar);
		}
		return toAdd;
	}
	
	/**
	 * Chooses a label pattern from the window length in ms: under 2 days "HH-mm", from 2 up to 90
	 * days "dd-MMM", 90 days or more "MMM-yyyy"; a 3-day window (259,200,000 ms) gets "dd-MMM".
	 */
	public SimpleDateFormat getAppropriateDateFormat(long timeDiff) {
		SimpleDateFormat sdf = new SimpleDateFormat("HH-mm");
		if(timeDiff >= (1000L * 60 * 60 * 24 * 90)) {
			sdf.applyPattern("MMM-yyyy");
		} else if (timeDiff >= (1000L * 60 * 60 * 24 * 2)) {
			sdf.applyPattern("dd-MMM");
		}
		return sdf;
	}
	
	/**
	 * Returns a map with "DivValue" (Long) and "Unit" for Volume or Speed, matched
	 * case-insensitively; for any other type it returns null and callers plot raw values.
	 */
	public Map getDivValue(String getWhat,long max){
        if("Volume".equalsIgnoreCase(getWhat)){
            return getDivValueForVolume(max);
        } else if("Speed".equalsIgnoreCase(getWhat)){
        	return getDivValueForSpeed(max);
        }
		return null;
    }
	
    /**
     * A user-configured divisor (any value other than 1) wins outright; otherwise the largest of
     * tera, giga, mega and kilo not above the maximum is used, and below kilo the data stays in
     * Bytes.
     */
    private Map getDivValueForVolume(long bytes){
        long divValue = 1;
        String unit = "Bytes";
        if(NetFlowUtil.divValueForVolume!=1){
          divValue=NetFlowUtil.divValueForVolume;
          unit=NetFlowUtil.userDefinedUnitForVolume;
        } else if(bytes >= NetFlowUtil.tera){
          divValue = NetFlowUtil.tera;
          // volCalcWith1024 only changes the label (TiB versus TB); the divisor itself comes from
          // NetFlowUtil.
          unit=NetFlowUtil.volCalcWith1024?"TiB":"TB";
        } else if(bytes < NetFlowUtil.tera && bytes >= NetFlowUtil.giga){
          divValue = NetFlowUtil.giga;
          unit=NetFlowUtil.volCalcWith1024?"GiB":"GB";
        } else if(bytes < NetFlowUtil.giga && bytes >= NetFlowUtil.mega){
          divValue = NetFlowUtil.mega;
          unit = NetFlowUtil.volCalcWith1024?"MiB":"MB";
        } else if(bytes < NetFlowUtil.mega && bytes >= NetFlowUtil.kilo){
          divValue = NetFlowUtil.kilo;
          unit = NetFlowUtil.volCalcWith1024?"KiB":"KB";
        }
		// The map is always non-null here, so getDivValue returns null only for unsupported types.
		Map retDiv = new HashMap();
		retDiv.put("DivValue",divValue);
		retDiv.put("Unit",unit);
        return retDiv;
	}
	
	/**
	 * Same selection as for volume but for bit rates, topping out at giga; a maximum below kilo
	 * keeps divisor 1 and "bps".
	 */
	private Map getDivValueForSpeed(long speed){
		long divValue =1;
		String unit = "bps";
		// A configured speed divisor overrides the automatic choice together with its user-defined
		// unit.
		if(NetFlowUtil.divValueForSpeed!=1){
	        divValue=NetFlowUtil.divValueForSpeed;
	        unit=NetFlowUtil.userDefinedUnitForSpeed;
		}else if(speed >= NetFlowUtil.giga){ 
				divValue=NetFlowUtil.giga; 
				unit =  NetFlowUtil.volCalcWith1024?"Gibps":"Gbps";
			}else if(speed < NetFlowUtil.giga && speed >= NetFlowUtil.mega){
				divValue=NetFlowUtil.mega;
				unit = NetFlowUtil.volCalcWith1024?"Mibps":"Mbps";
			}else if(speed < NetFlowUtil.mega && speed >= NetFlowUtil.kilo ){
						divValue=NetFlowUtil.kilo;
						unit = NetFlowUtil.volCalcWith1024?"Kibps":"Kbps";
					}
		Map retDiv = new HashMap();
		retDiv.put("DivValue",divValue);
		retDiv.put("Unit",unit);
		return retDiv;
	}
	
	/**
	 * Replies with an empty object wrapped in a second "data" key, so clients see data.data = {}
	 * rather than an error.
	 */
	private void emptyResponse(final ApiRequestParams params, final HttpServletRequest req, final HttpServletResponse response) {
		HashMap emptyRespMap =   new HashMap();
		HashMap emptyResp = new HashMap();
		emptyResp.put("data",emptyRespMap);
		params.resp.prop.put("data",emptyResp);
		params.resp.getMapResponse(params, req, response);
	}
	
	/**
	 * Reports the retention value held by DPIDataDumper and whether either the VW database or the
	 * columnar DPI store is active.
	 */
	public void getDPISettings(final ApiRequestParams params, final HttpServletRequest req, final HttpServletResponse response) throws Exception {
		final Map resMap = new HashMap();
		resMap.put("retianDPI", DPIDataDumper.retainDPIHrs);
		resMap.put("isVWDB", VWEngine.isVWDB() ||CstoreUtil.isCstoreDPI());
		params.resp.prop.put("data",resMap);
		params.resp.getMapResponse(params, req, response);
		return;
	}
	
	/**
	 * Stores retainData as the DPI_CLEANUP_DAYS property and confirms with dpi.msg4; no validation
	 * of the value is done here.
	 */
	public void updateDPISettings(final ApiRequestParams params, final HttpServletRequest req, final HttpServletResponse response) {
		final HashMap map = new HashMap();
		final String retainDIP = req.getParameter("retainData");
		DPIConfHandler.updateProp("DPI_CLEANUP_DAYS", retainDIP);
		map.put("message", bundle.getString("dpi.msg4"));
		nfLogger.log(Level.INFO, "DPI retail data : {0}", DPIDataDumper.retainDPIHrs);
		params.resp.prop.put("data",map);
		params.resp.getMapResponse(params, req, response);
		return;
	}
	
	/**
	 * Counts for the report tabs over the request window; the caller passes the protocol.
	 */
	public ArrayList getTabViewCount(final HttpServletRequest req, final HttpServletResponse res,final int proto){
		final String tZone = getTZone(req,res); 
		final long time[] = getApiTime(req,tZone,rdBean);
		boolean isOffline = req.getParameter("isOffline") != null ? Boolean.parseBoolean(req.getParameter("isOffline")) : false;
		Integer agentID = req.getParameter("dpiEngineID") != null ? Integer.parseInt(req.getParameter("dpiEngineID")) : DPIUtil.getInstance().getMinDPIEngineID();
		String fileName = req.getParameter("pcap_fileName");
		ArrayList values = new ArrayList() ;
		String getWht [] = null;
		// Protocol 6 adds a "url" tab before app, src and dst; every other protocol gets only
		// those three.
		if(proto == 6){
			getWht = new String[]{"url","app","src","dst"};
		}else {
			getWht= new String[]{"app","src","dst"};
			}
		values = DPIQueryGenerator.getInstance().getTabViewCount(time, getWht,tZone, isOffline, fileName,proto,agentID);
		return values;
	}
	
	/**
	 * Runs the average query for ResourceType on the DPI table covering the window, returning null
	 * when no table covers it.
	 */
	public ArrayList getAvgVal(final HttpServletRequest req, final HttpServletResponse res, boolean isNRT, Integer agentID){
		final String tZone = getTZone(req,res);
		final long time[] = getApiTime(req,tZone,rdBean);
		boolean isOffline = req.getParameter("isOffline") != null ? Boolean.parseBoolean(req.getParameter("isOffline")) : false;
		String fileName = req.getParameter("pcap_fileName");
		// The table depends on the window, on offline mode with its pcap file name, and on the
		// engine.
		String tblNam = DPIQueryGenerator.getInstance().getCurrentDPITable(time[0],time[1],isOffline, fileName,agentID);
		if(tblNam == null) {
			return null;
		}
		String stTime = ReportDetailsUtil.getInstance().getTimeStamp(time[0]);
		String edTime = ReportDetailsUtil.getInstance().getTimeStamp(time[1]);
		// The last argument flags URL resources, which the query generator handles separately.
		String avgQry = DPIQueryGenerator.getInstance().getAvgQry(tblNam, req.getParameter("ResourceType"), stTime, edTime, isNRT,"URL".equalsIgnoreCase(req.getParameter("ResourceType")));
		nfLogger.log(Level.FINER,"DPI AvgVal query : {0}",avgQry);
		return DBQueryUtil.getInstance().executeFilterQry(avgQry,VWServiceUtil.isVWDB());
	}
	
	/**
	 * Returns how many rows match the filter built from isNRT, isGRT and value; 0 when no table
	 * covers the window or the query returns nothing.
	 */
	public int getCount(final HttpServletRequest req, final HttpServletResponse res, boolean isNRT, boolean isGRT,int value, Integer agentID){
		final String tZone = getTZone(req,res);
		final long time[] = getApiTime(req,tZone,rdBean);
		boolean isOffline = req.getParameter("isOffline") != null ? Boolean.parseBoolean(req.getParameter("isOffline")) : false;
		String fileName = req.getParameter("pcap_fileName");
		String tblNam = DPIQueryGenerator.getInstance().getCurrentDPITable(time[0],time[1],isOffline, fileName,agentID);
		if(tblNam == null) {
			return 0;
		}
		String stTime = ReportDetailsUtil.getInstance().getTimeStamp(time[0]);
		String edTime = ReportDetailsUtil.getInstance().getTimeStamp(time[1]);
		String avgQry = DPIQueryGenerator.getInstance().getFilterCountQry(tblNam, req.getParameter("ResourceType"), stTime, edTime, isNRT,isGRT,value,"URL".equalsIgnoreCase(req.getParameter("ResourceType")));
		nfLogger.log(Level.FINER,"DPI getCount query : {0}",avgQry);
		final ArrayList v = DBQueryUtil.getInstance().executeQueryForSingleColumn(avgQry,null,VWServiceUtil.isVWDB());
		// The count is read from the first cell of the single-column result.
		return  v!=null ? Integer.valueOf((String)v.get(0)) : 0;
	}
	
	/**
	 * Replaces the pcap file kept for offline analysis. When DPI is enabled the upload folder is
	 * emptied of regular files, then the uploaded file is copied in and the outcome audited;
	 * otherwise a dpi.msg9 error is audited and returned.
	 */
	public void uploadPcap(final ApiRequestParams params, final HttpServletRequest req, final HttpServletResponse response) {
		try {
			JSONObject jsonObj =   new JSONObject();
			if(DPIDataDumper.dpiEnabled)
			{
				String server = System.getProperty("server.home");
			    File folder = new File(server + File.separator + "DPI"+ File.separator + "PcapFiles");
				if(folder.isDirectory()) {
					String[] myFiles;
					myFiles  = folder.list();
					// Only regular files are deleted, so subfolders survive and the folder is left
					// holding at most the new upload for pcapOffline.
					for (int i=0; i<myFiles.length; i++) {
						File myFile = new File(folder, myFiles[i]);
					    if (!myFile.isDirectory()){
					    	myFile.delete();
					    }
				    }
				}
				JSONObject copied = copyFile(new File(server + File.separator + "DPI"+File.separator + "PcapFiles"),jsonObj, req);
				// copyFile returns null only when it caught an exception, so only that case is
				// audited as a failure here.
				if(copied == null) {
					String copyErr = "Unable to copy the uploaded file.";
					(NFAAudit.getInstance()).addToauditDB("webclient.audit.nfa.pcap.bulkImport.failure", -1L, "nfa.audit.pcap.bulkload.failed", new Object[] {
	                        copyErr
	                    }, req);
					jsonObj.put("error", copyErr);
				} else {
					// Any non-null result replaces the reply, whether it holds a success message,
					// a duplicate-name error or no message at all.
					jsonObj = copied;
					(NFAAudit.getInstance()).addToauditDB("webclient.audit.nfa.pcap.bulkImport.success", -1L, "nfa.audit.pcap.bulkload.success", "", req);	
				}
			}
			else
			{
				   (NFAAudit.getInstance()).addToauditDB("webclient.audit.nfa.pcap.bulkImport.failure", -1L, "nfa.audit.pcap.bulkload.failed", new Object[] {
	                        bundle.getString("dpi.msg9")
	                    }, req);
				   jsonObj.put("error", bundle.getString("dpi.msg9"));
			}
			params.resp.sendResponse(response, jsonObj);
		}catch(Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Starts offline analysis of the single file in the upload folder. It checks that there is
	 * exactly one entry, that it is a regular .pcap file and that its name has none of the listed
	 * special characters or spaces, then informs the engine and starts monitoring.
	 */
	public void pcapOffline(final ApiRequestParams params, final HttpServletRequest req, final HttpServletResponse response) {
		try 
		{
			JSONObject jsonObj =   new JSONObject();
			if(DPIDataDumper.dpiEnabled)
			{
				String server = System.getProperty("server.home");
				File folder = new File(server + File.separator + "DPI"+File.separator + "PcapFiles");
				File[] listOfFiles = folder.listFiles();
				// Zero entries gives dpi.msg6 and more than one gives dpi.msg7, because the
				// analysis works on one file at a time.
				if((listOfFiles.length) < 1) {
					jsonObj.put("error", bundle.getString("dpi.msg6"));
				} else if((listOfFiles.length) > 1) {
					jsonObj.put("error", bundle.getString("dpi.msg7"));
				} else if(listOfFiles[0].isFile()) {
				    String fileName = listOfFiles[0].getName();
				    // The extension check ignores case, so "trace.PCAP" is accepted.
				    if(!"pcap".equalsIgnoreCase(getFileExtension(fileName))) {
				    	jsonObj.put("error", bundle.getString("dpi.msg1"));
				    	params.resp.sendResponse(response, jsonObj);
				    	return;
				    }
				    // Names with any of these characters or a space are rejected before the name
				    // is passed on in the engine command below.
				    Pattern p = Pattern.compile("[$&+,:;=?@#|'\" ]");  
				    Matcher m = p.matcher(fileName);
				    if (m.find()){
				    	jsonObj.put("error", bundle.getString("dpi.msg13"));
				    	params.resp.sendResponse(response, jsonObj);
				    	return;
				    }
					// The engine receives "PcapOffline_" plus the file name; monitoring is started
					// with the bare name afterwards.
					DPIStartStopUtil.getInstance().informDPI("PcapOffline_" +  listOfFiles[0].getName());
					nfLogger.info(" Offline Analysis started:: " + "PcapOffline_" +  listOfFiles[0].getName());
					DPIDataDumper.getInstance().DPIOfflineMonitoring(listOfFiles[0].getName());
					jsonObj.put("message", bundle.getString("dpi.msg8"));
				}
			} 
			else 
			{
				jsonObj.put("error", bundle.getString("dpi.msg9"));
				}
			params.resp.sendResponse(response, jsonObj);
		}catch(Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Copies the multipart part "pcapFile" into destFile. It returns map unchanged when the
	 * request is not multipart, has no such part, or resolves outside the folder; adds an error
	 * when the name is already in OFFLINEPCAP_METATABLE; and returns null on any exception.
	 */
	private JSONObject copyFile(File destFile, JSONObject map, HttpServletRequest request) {
		try {
			// The attribute marks requests already parsed as multipart; without it there is no
			// uploaded file to read.
			if (request.getAttribute("MULTIPART_FORM_REQUEST") == null) {
				return map;
			}
			SecurityRequestWrapper securityRequest = SecurityRequestWrapper.getInstance(request); 
			UploadedFileItem uploadedFileItem = securityRequest.getMultipartParameter("pcapFile");
			if (uploadedFileItem == null) {
				return map;
			}
			String fileName = uploadedFileItem.getFileName();
			// Every known offline file name is read so an upload reusing a name is refused rather
			// than overwriting existing analysis data.
			ArrayList res = DBQueryUtil.getInstance().executeQueryForSingleColumn("select FILE_NAME from OFFLINEPCAP_METATABLE", null, VWServiceUtil.isVWDB());
			if(!res.contains(fileName)) {
				File uploadedFile = uploadedFileItem.getUploadedFile();
				File file = new File(destFile + File.separator  + fileName);
				// The target is checked after joining the client-supplied name to the folder; a
				// name such as "../x.pcap" resolves outside it and nothing is copied.
				if (!isInsideFolder(destFile, file)) {
					return map;
				}
				FileUtils.copyFile(uploadedFile, file);
				map.put("message", bundle.getString("dpi.msg5"));
			} else {
				// The message template's {0} is replaced with the rejected file name.
				map.put("error", bundle.getString("dpi.msg3").replace("{0}",fileName));
			}
	    }catch(Exception ex) {
			ex.printStackTrace();
			return null;
		}
		return map;
	}
	
	/**
	 * True when file's canonical path lies strictly below folder's canonical path. Canonical paths
	 * resolve ".." and links, and a separator is appended to the base so "/d/PcapFiles2/x" does
	 * not match base "/d/PcapFiles".
	 */
	private boolean isInsideFolder(File folder, File file) throws java.io.IOException {
		String base = folder.getCanonicalPath();
		String target = file.getCanonicalPath();
		String prefix = base.endsWith(File.separator) ? base : base + File.separator;
		return target.startsWith(prefix);
	}
	
	/**
	 * Passes the comma-separated pcap_fileName values to DPIDataDumper.deleteAndDrop and replies
	 * with a success or dpi.msg10 message from its boolean result.
	 */
	public void deletePcap(final ApiRequestParams params, final HttpServletRequest req, final HttpServletResponse response) {
		try 
		{
			JSONObject jsonObj =   new JSONObject();
			String fileName = req.getParameter("pcap_fileName");
			// A missing pcap_fileName raises a NullPointerException here, which is caught and only
			// printed.
			String[] fileArray = fileName.split(",");
			if(DPIDataDumper.getInstance().deleteAndDrop(fileArray)) {
				jsonObj.put("message", bundle.getString("webclient.alarms.deletealertprofile"));
			} else {
				jsonObj.put("error", bundle.getString("dpi.msg10"));
			}
			params.resp.sendResponse(response, jsonObj);
		} catch(Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Lists offline DPI pcap files with their start and end times converted to the caller's time
	 * zone; without the VW database or the columnar store it returns the dpi.msg9 message instead.
	 */
	public void listPcapFiles(final ApiRequestParams params, final HttpServletRequest req, final HttpServletResponse response) {
		try 
		{
			JSONObject jsonObj =   new JSONObject();
			if(!(VWServiceUtil.isVWDB()) && !CstoreUtil.isCstoreDPI()) {
				jsonObj.put("message", bundle.getString("dpi.msg9"));
			} else {
				// Each row is a list [FILE_NAME, START_TIME, END_TIME] read as strings.
				final Vector res = DBQueryUtil.getInstance().execQryForThreeCols("select FILE_NAME,START_TIME,END_TIME from OFFLINEPCAP_METATABLE where TYPE='DPI'",VWServiceUtil.isVWDB(),null);
				if(res.size() == 0) {
					jsonObj.put("message", bundle.getString("Nodata"));
				} else {
					String tZone = getTZone(req,response);
					for(int i = 0 ; i < res.size() ; i++){
						ArrayList tempArr = (ArrayList)res.get(i);
						// both times are parsed below, so both must be present
						if(((String)tempArr.get(1)) != null && ((String)tempArr.get(2)) != null) {
							// Two remove(1) calls take the start and then the end, since the end
							// shifts into index 1 after the first removal; the row becomes [name]
							// before the formatted times are appended.
							long[] time = getTimeInMs((String)tempArr.remove(1),(String)tempArr.remove(1));
							String[] tmeString = APIUtil.getInstance().getStartEndTimeStamp(time,tZone);
							tempArr.add(tmeString[0]);
							tempArr.add(tmeString[1]);
							res.set(i,tempArr);
						}
					}
					// Rows with a missing time keep their raw three values, so rows in the reply
					// can differ in form.
					jsonObj.put("data",res);
				}	
			}	
			params.resp.sendResponse(response, jsonObj);
		} catch(Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Parses "yyyy?MM?dd?HH?mm..." strings by fixed positions (year 0-3, month 5-6, day 8-9, hour
	 * 11-12, minute 14-15) into epoch ms in the JVM default zone.
	 */
	private long[] getTimeInMs(String startingTime, String endingTime) {
		int startingYear = Integer.parseInt(startingTime.substring(0, 4));
		int startingMonth = Integer.parseInt(startingTime.substring(5, 7));
		int startingDate = Integer.parseInt(startingTime.substring(8, 10));
		int startingHour = Integer.parseInt(startingTime.substring(11, 13));
		int startingMinute = Integer.parseInt(startingTime.substring(14, 16));
		
		int endingYear = Integer.parseInt(endingTime.substring(0, 4));
		int endingMonth = Integer.parseInt(endingTime.substring(5, 7));
		int endingDate = Integer.parseInt(endingTime.substring(8, 10));
		int endingHour = Integer.parseInt(endingTime.substring(11, 13));
		int endingMinute = Integer.parseInt(endingTime.substring(14, 16));
		
		Calendar cal = Calendar.getInstance();
		cal.set(startingYear, startingMonth -1, startingDate, startingHour, startingMinute, 0);
		Date sDate = cal.getTime();
        // The end is pushed one minute later so the window covers the whole last minute; a lenient
        // Calendar rolls minute 60 into the next hour.
        cal.set(endingYear, endingMonth -1, endingDate, endingHour, endingMinute+1, 0);
        Date eDate = cal.getTime();

        // cal.set leaves the millisecond field from getInstance, so dividing and multiplying by
        // 1000 drops those leftover milliseconds.
        long[] time = {(sDate.getTime()/1000)*1000 , (eDate.getTime()/1000)*1000 };
		return time;	
	}
	
	/**
	 * Reports whether either licence module name is present and whether DPI is currently enabled.
	 */
	public void getDPIAddonStatus(final ApiRequestParams params, final HttpServletRequest req, final HttpServletResponse response) {
		try 
		{
			JSONObject jsonObj =   new JSONObject();
			if(LicenseFrameWorkAPI.getInstance().isModulePresent("DPI")||LicenseFrameWorkAPI.getInstance().isModulePresent("DPIEngine")) {
				jsonObj.put("DPIAddOn", Boolean.TRUE);
			} else {
				jsonObj.put("DPIAddOn", Boolean.FALSE);
			}
			jsonObj.put("DPIState", DPIDataDumper.dpiEnabled);
			params.resp.sendResponse(response, jsonObj);
		} catch(Exception e) {
			e.printStackTrace();
		}
	}
	
	private void killPhantomjs() {
		try {
			ArrayList<String> cmds = new ArrayList<String>();
			if(System.getProperty("os.name").toLowerCase().indexOf("windows") > -1) {
				cmds.add(System.getenv("SystemRoot") + File.separator +"system32" + File.separator +"taskkill.exe");
				cmds.add("/F");
				cmds.add("/IM");
				cmds.add("phantomjs.exe");
			} else {
				cmds.add("/usr/bin/pkill");
				cmds.add("phantomjs");
			}
			ProcessBuilder  pb  = new ProcessBuilder(cmds);
			pb.start();
			Thread.sleep(2000);
		} catch(Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Returns the text after the last dot, or "" when there is none or the only dot is first:
	 * "a.b.pcap" gives "pcap" and ".pcap" gives "".
	 */
	private String getFileExtension( String fileName)
    {
        String extension = "";
        int i = fileName.lastIndexOf('.');
        if (i > 0) 
        {
           extension = fileName.substring(i+1);
        }
     return extension;
  } 
	
	/**
	 * Applies a manage, unmanage, delete or new task to the comma-separated devicelist. Every id
	 * is validated before anything changes, then handleDPILic updates state and licence use, and
	 * the session flag for exceeding the licensed engine count is refreshed.
	 */
	public void updateDPIState(ApiRequestParams params,final HttpServletRequest req, final HttpServletResponse response) {
		final String devList = req.getParameter("devicelist");
		final String task = req.getParameter("task");
		// Requests forwarded to a collector server as CSConfUpdate skip the licence limit check in
		// handleDPILic.
		final boolean isFromNFAEESync = NFAEEUtil.getInstance().isCollectorServer() && "CSConfUpdate".equalsIgnoreCase(req.getParameter("reqFrm"));
		final String[] id=devList.split(",");
		ArrayList<String> dpiIDs = new ArrayList<String>();
		// One unknown id rejects the whole request, so no engine is changed on partially invalid
		// input.
		for(int i=0;i<id.length;i++){
			if(NetFlowExtendedUtil.dpiStateMap.get(Integer.valueOf(id[i]))== null){
				APIError.getGeneralError(req,response,"Invalid DPI Sensor ID.");
				return;
			  }
				dpiIDs.add(id[i]);
		 }
		try {
			// A licence failure arrives as NetFlowClientException and is returned as a general
			// error with its message.
			handleDPILic(dpiIDs, task, isFromNFAEESync);
			// The flag is recomputed after the update so the UI reflects the new managed count.
			if (LicenseQueryUtil.getManagedDPIEngineCount() > LicenseFrameWorkAPI.getInstance().getAllowedModuleCount(20)) {
	            req.getSession().setAttribute("ISDPI_ENGINE_COUNT_EXCEEDED", "true");
	        } else {
	            req.getSession().setAttribute("ISDPI_ENGINE_COUNT_EXCEEDED", "false");
	        }
	        // On a reporting server these thread-local values ask for the configuration to be sent
	        // on after this request.
	        if(NFAEEUtil.getInstance().isReportingServer()){
	            NFAEEThreadLocal.setVal("sendConf", "true");
	            NFAEEThreadLocal.setVal("ApplyConfTo", "licChk");
	        }
			JSONObject jsonObj = new JSONObject();
			jsonObj.put("message", bundle.getString("runTime.msg1"));
			params.resp.sendResponse(response, jsonObj);	
		} catch (NetFlowClientException ne) {
			APIError.getGeneralError(req,response,ne.getMessage());
		}
	}
	
	/**
	 * Maps task to a state code (unmanage 2, delete 3, new 1, anything else 0), updates only
	 * engines whose current state differs, and changes every listed sensor's type. Returns false
	 * for an empty list and true otherwise.
	 */
	private boolean handleDPILic(ArrayList dpiIDs, String task,boolean fmNFAEESync) throws NetFlowClientException {
        if (dpiIDs == null || dpiIDs.size() == 0) {
            return false;
        }
        int state = 0;
        if ("unmanage".equalsIgnoreCase(task)) {
            state = 2;
        } else if ("delete".equalsIgnoreCase(task)) {
            state = 3;
        } else if ("new".equalsIgnoreCase(task)) {
            state = 1;
        }
        ArrayList<String> updateIDs = new ArrayList<>();
        for (int i = 0; i < dpiIDs.size(); i++) {
            // Only ids whose in-memory state differs from the target are written, so repeating a
            // task is a no-op for the database.
            if (((Integer) NetFlowExtendedUtil.dpiStateMap.get(Integer.valueOf((String) dpiIDs.get(i)))).intValue() != state) {
                updateIDs.add((String) dpiIDs.get(i));
            }
        }
        if (updateIDs.size() == 0) {
            return true;
        }
        // Only moves to state 0 use licence slots: with 3 engines to update, 8 managed and 10
        // allowed, 11 exceeds 10 and nothing is changed.
        if ((!fmNFAEESync) && (state == 0) && (updateIDs.size() + LicenseQueryUtil.getManagedDPIEngineCount() > LicenseFrameWorkAPI.getInstance().getAllowedModuleCount(20))) {
            throw new NetFlowClientException("You do not have the license to manage " + updateIDs.size() + " more DPI Engines. " + "Values not updated.");
        }
        // updateIDs is non-empty here, which DPIStateUpdate needs because it reads the first id
        // unconditionally.
        DPIStateUpdate(updateIDs, state);
        // Sensor types are changed for all requested ids, including those whose state was already
        // correct.
        for (int i = 0; i < dpiIDs.size(); i++) {
            SensorUtil.getInstance().changeType(Integer.valueOf((String) dpiIDs.get(i)), task, false);
        }
        return true;
    }
	
	/**
	 * Sets STATE for all ids in one parameterised UPDATE and updates each engine's in-memory
	 * state, then resets the cached DPI count. The list must hold at least one id.
	 */
	private void DPIStateUpdate(ArrayList dpiIDs, int state) {
		final LinkedList whereCri = new LinkedList();
		final ArrayList value = new ArrayList();
		final HashMap valueList = new HashMap();
		// Passed to updateDPIStateInMem: true on a collector server or when internal collection is
		// not allowed.
		final boolean notCS = NFAEEUtil.getInstance().isCollectorServer() || !NFAEEUtil.getInstance().allowForInternalColl();
		// One "?" is added per id, and whereCri holds the state first and then the ids in the same
		// order, so the binds line up with "STATE = ?" and the IN list.
		StringBuilder inQuery = new StringBuilder(" SENSOR_ID IN (  ? ");
		StringBuffer query = new StringBuffer("update NetFlow_DPI set STATE = ?  where ");
		whereCri.add(state);
		whereCri.add(Integer.parseInt((String)dpiIDs.get(0)));
		DPIUtil.getInstance().updateDPIStateInMem(Integer.valueOf((String) dpiIDs.get(0)), state, notCS);
		for (int i = 1; i < dpiIDs.size(); i++) {
			inQuery.append(" , ? ");
			whereCri.add(Integer.parseInt((String)dpiIDs.get(i)));
			DPIUtil.getInstance().updateDPIStateInMem(Integer.valueOf((String) dpiIDs.get(i)), state, notCS);
		}
		inQuery.append(" ) ");
		query.append(inQuery);
		// Memory is updated before this write, so a failed update would leave the two out of step.
		DBQueryUtil.getInstance().executeUpdate(query.toString(), whereCri);
		NFAEEUtil.getInstance().resetDPICount();
	}
	
	/**
	 * Returns the engine list from DPIUtil as a list response.
	 */
	public void listDPIEngines(final ApiRequestParams params, final HttpServletRequest request, final HttpServletResponse response) throws Exception {
		params.resp.prop.put("data", DPIUtil.getInstance().getEngineList());
		params.resp.getListResponse(params, request, response);
		}
	}
