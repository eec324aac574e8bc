/*
 * Serves the IPSLA dashboard pages of a Struts web application. execute reads the operation
 * parameter and lets getIpslaPage map it to a forward name; when no page is chosen, execute
 * handles the daily report and the monitor enable or disable requests itself. The VoIP, video and
 * WAN dashboard builders fill request attributes that the forwarded views render: call performance
 * data, router interface lists, an interface utilization chart, a NetFlow link and a license
 * message. Per-user state lives in the HTTP session, in the ipslaTimeFrame and userTimeZone
 * attributes. execute must store a default time frame before any chart code reads it.
 */
package com.adventnet.netflow.ipsla;

import com.adventnet.netflow.flow.util.NetFlowUtil;
import com.adventnet.netflow.flow.util.TimeZoneUtil;
import com.adventnet.netflow.ipsla.reports.RouterIfUtilizationReport;
import com.adventnet.netflow.npm.NfToOpManPortUpdate;
import com.adventnet.netflow.utils.IfInfo;
import com.adventnet.nfaee.util.NFAEEUtil;
import com.adventnet.tools.prevalent.Wield;

import java.io.PrintWriter;
import java.text.MessageFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Properties;
import java.util.ResourceBundle;
import java.util.TimeZone;
import java.util.logging.Logger;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import org.apache.struts.action.Action;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

public class IPSLADashboardAction extends Action{
	/**
	 * The bundle is resolved once, when the class loads, from the locale value NetFlowUtil holds
	 * at that moment, and every message key below is looked up in it.
	 */
	private static String locale = NetFlowUtil.Localevalue;
	private static Locale localeObj = new Locale(locale);
	private static ResourceBundle bundle = ResourceBundle.getBundle(
			"resources/ApplicationResources", localeObj);
	public static Logger sysout = Logger.getLogger("systemprint");
	private static Logger nfLogger = Logger.getLogger("com.adventnet.netflow");
	public ActionForward execute(ActionMapping mapping, ActionForm form,
			HttpServletRequest request,HttpServletResponse response) throws Exception{
		String operation = request.getParameter("operation");
		String timeFrame = (String) request.getSession().getAttribute("ipslaTimeFrame");
		// Requests marked CServ carry the central monitor count, and the stored cumulative count
		// is updated only when it differs. For example, a parameter of 12 against a stored 10
		// calls updateIPSLACount(12), while 10 does nothing. A non-numeric value makes parseInt
		// throw out of execute.
		if("CServ".equalsIgnoreCase(request.getParameter("reqFrm"))){ 
    		String totCount = request.getParameter("IPSLA_MONITOR_COUNT");
    	    if(totCount != null && !"".equalsIgnoreCase(totCount) && NetFlowUtil.ipslaCumulativeCount != Integer.parseInt(totCount)) {
    	    	NFAEEUtil.getInstance().updateIPSLACount(Integer.parseInt(totCount));
    	    }
    		String monType    =  request.getParameter("monitorType");
		    request.setAttribute("COLL_IPSLA_COUNT",IPSLADBUtil.getInstance().getIPSLAMonitorsCount(null));
    	}
		// The default has to be stored before getIpslaPage runs, because setRouterIfUtilGraph
		// casts and compares this attribute without a null check.
		if(timeFrame == null){
				request.getSession().setAttribute("ipslaTimeFrame", "Hourly");
		}
		// A null page from getIpslaPage means the operation is not a view it builds, so control
		// falls to the branches below. For example, Voip with a non-overview voipOperationType
		// gets null there, matches neither branch and ends at the error forward.
		if(operation != null){
			String page = getIpslaPage(operation,mapping,form,request,response); 
			if(page != null)
			return mapping.findForward(page);
		}
		// Reached only when getIpslaPage returned null, which it does for both this operation name
		// and enableDisableIPSLA.
		if(operation != null && operation.equalsIgnoreCase("dailyRep")){
			String probeId = request.getParameter("probeId");
			IpslaWebClientUtil.getDailyRep(request,probeId);
			return mapping.findForward("dailyRep");
		}else if(operation != null && operation.equalsIgnoreCase("enableDisableIPSLA")){
			String clientMsg = bundle.getString("ipsla.msg40");
			String operationId = request.getParameter("operationId");
			String operationType = request.getParameter("reverseAction");
			// The licensed monitor limit defaults to 1 when none is reported. The monitor is
			// disabled when reverseAction is true or when the current count has reached the limit;
			// otherwise it is enabled. For example, with a limit of 5 and a count of 5 it is
			// disabled whatever reverseAction says.
			int ipslaCnt = IPSLALicenseUtil.getInstance().getAllowedIPSLAMonitorsCount("IPSLA") == null?1:Integer.parseInt(IPSLALicenseUtil.getInstance().getAllowedIPSLAMonitorsCount("IPSLA"));
			int count = IPSLADBUtil.getInstance().getAllIPSLACount();
			if(operationType.equalsIgnoreCase("true") || ipslaCnt <= count){
				// The database row is changed before the poller status, and populatePollData then
				// reloads the poll data so the change takes effect. The enable branch repeats the
				// same order.
				IPSLADBUtil.getInstance().updatePollData(operationId, false);
				PollAPI.getInstance().changeStatus(operationId.toString(), false);
				
				PollAPI.getInstance().populatePollData();
				request.setAttribute("result","" );
			}else{
				IPSLADBUtil.getInstance().updatePollData(operationId, true);
				PollAPI.getInstance().changeStatus(operationId.toString(), true);
				
				PollAPI.getInstance().populatePollData();
				request.setAttribute("result","" );
			}
			// The count is read after the change, so the result header shows the updated total.
			request.setAttribute("COLL_IPSLA_COUNT",IPSLADBUtil.getInstance().getIPSLAMonitorsCount(null));
			return mapping.findForward("resultHeader");
		}else{
			return mapping.findForward("error");
		}
	}

	/**
	 * Maps a view identifier to a forward name after filling the request attributes that view
	 * needs. It returns null when viewId matches no branch, and also for Voip when the operation
	 * type is not the overview. Any exception thrown while building a page is printed and turned
	 * into the errorPage forward, so execute never sees it.
	 */
	public String getIpslaPage(String viewId,ActionMapping mapping,ActionForm form,HttpServletRequest httpservletrequest,HttpServletResponse response){
		try{
			String timeZone = (String) httpservletrequest.getSession().getAttribute("userTimeZone");
		if (viewId != null && viewId.equals("showRouterIfUtilCharts")) {
			setRouterIfUtilGraph(httpservletrequest, response, null, null);
			return "ifUtilization";
		} else if (viewId != null && viewId.equals("Voip")) {
			String voipOperationType = httpservletrequest.getParameter("voipOperationType");
			if (voipOperationType == null) {
				voipOperationType = "VOIPoverview";
			}
			httpservletrequest.setAttribute("voipOperationType", voipOperationType);
            if(voipOperationType.equals("VOIPoverview")){  
			        return "IpslaHomePage";
            }
			return null;
			
		}else if (viewId != null && viewId.equals("showHistory_ajax")) {
			// History events are formatted with the session time zone read at the top of this
			// method.
			List historyInfo = ProbeConfigHistory.getAllConfigEvents(timeZone);
			httpservletrequest.setAttribute("historyInfo", historyInfo);
			httpservletrequest.setAttribute("ipslaMenu", "IPSLA History");
			return "ipslaHistory";
		} else if(viewId != null && viewId.equals("showIpsla_ajax")){
			String isFromSnapshot = httpservletrequest.getParameter("isFromSnapshot");
			IpslaWebClientUtil.getProbeDetails(httpservletrequest);
			httpservletrequest.setAttribute("viewId", "showIpsla_ajax");
			httpservletrequest.setAttribute("showAllNodes", isFromSnapshot);
			String monitorType = httpservletrequest.getParameter("monitorType");
			// Snapshot requests pick the home page from monitorType, and an unlisted type falls
			// back to showIpsla_nodes. A missing monitorType throws here and ends at errorPage.
			if (isFromSnapshot != null && isFromSnapshot.equals("yes")) {
				httpservletrequest.setAttribute("showVoipTab", "yes");
                httpservletrequest.setAttribute("selectedIpslaTab", "all_monitors");
                if (monitorType.equals("VoIPMonitor")) {
                    return "voipHome";
                } else if (monitorType.equals("WANMonitor")) {
                    return "wanHome";
                }else if (monitorType.equals("video")) {
                    return "videoHome";
                }
            }
			return "showIpsla_nodes";
        }else if (viewId != null && viewId.equals("showVoipDashboard_ajax")) {
			Properties moduleProp = Wield.getInstance().getModuleProperties("VoIP");
			String licType = IfInfo.getIfInfoInstance().getUserType();
            
			// The marketing page replaces the dashboard when the user type is F. It also does so
			// when the type is R and either the VoIP module has no properties or its add-on is not
			// enabled. The same test guards the video and WAN dashboards.
			if((licType != null && licType.equalsIgnoreCase("F")) || 
					(licType != null && licType.equalsIgnoreCase("R") && moduleProp == null) 
					|| (licType != null && licType.equalsIgnoreCase("R") && !IPSLALicenseUtil.getInstance().isAddonEnabled("VoIP"))) {
				
				httpservletrequest.setAttribute("showMarketing", "true");
				return "voipHome";
			} else {
				httpservletrequest.setAttribute("showMarketing", "false");
				setVoIPDashboardDetails(httpservletrequest, response);
				String isFromInfra = httpservletrequest.getParameter("isFromInfra");
				if (isFromInfra != null && isFromInfra.equals("yes")) {
					return "voipHome";
				}
				String dashboardView = httpservletrequest.getParameter("dashboardView");
				// Only an explicit dashboardView of yes selects the full dashboard view, which
				// gets an empty action list. Any other value returns viewId itself as the forward
				// name.
				if (dashboardView != null && dashboardView.equals("yes")) {
					httpservletrequest.setAttribute("actionList", new ArrayList());
					httpservletrequest.setAttribute("dashboardView", "Yes");
					httpservletrequest.setAttribute("dashboardName", "VoIP Overview");
					return "voipDashboardView";
				} else {
					return viewId;
				}
			}
		} else if (viewId != null && viewId.equals("showVideoDashboard_ajax")) {
			Properties moduleProp = Wield.getInstance().getModuleProperties("VoIP");
			String licType = IfInfo.getIfInfoInstance().getUserType();
			// showMarketing is set to false before the license test here, and the marketing path
			// then overwrites it with true.
			httpservletrequest.setAttribute("showMarketing", "false");
			if((licType != null && licType.equalsIgnoreCase("F")) || 
					(licType != null && licType.equalsIgnoreCase("R") && moduleProp == null) 
					|| (licType != null && licType.equalsIgnoreCase("R") && !IPSLALicenseUtil.getInstance().isAddonEnabled("VoIP"))) {
				
				httpservletrequest.setAttribute("showMarketing", "true");
				return "videoHome";
			}else{
				setVideoDashboardDetails(httpservletrequest, response);
				if(httpservletrequest.getParameter("isFromInfra")!=null && httpservletrequest.getParameter("isFromInfra").equals("yes")){
					 return "videoHome";
		    	 } else{
		    		 String dashboardView = httpservletrequest.getParameter("dashboardView");
						if( dashboardView != null && dashboardView.equals("yes")){
							httpservletrequest.setAttribute("actionList" , new ArrayList());
							httpservletrequest.setAttribute("dashboardView" , "Yes");
							httpservletrequest.setAttribute("dashboardName" , "Video Overview");
					    	 return "videoDashboardView";
					    } else{
					    	return viewId;
					    }
		    	 }
			}
		}else if (viewId != null && viewId.equals("RttDashboard")) {
			Properties moduleProp = Wield.getInstance().getModuleProperties("VoIP");
			String licType = IfInfo.getIfInfoInstance().getUserType();
            if((licType != null && licType.equalsIgnoreCase("F")) || 
					(licType != null && licType.equalsIgnoreCase("R") && moduleProp == null) 
					|| (licType != null && licType.equalsIgnoreCase("R") && !IPSLALicenseUtil.getInstance().isAddonEnabled("VoIP"))) {
				
				httpservletrequest.setAttribute("showMarketing", "true");
				return "wanHome";
			} else {
			    httpservletrequest.setAttribute("showMarketing", "false");
			    setWANRttDashboardDetails(httpservletrequest, response);
			    // The three tables share one time window taken from the request, and each query
			    // asks for the top 10 rows: call paths by RTT, by availability and by alert count.
			    TimeObject timeObj = IpslaWebClientUtil.getTimeObject(httpservletrequest);
			    IpslaQueryGenerator queryGenerator = IpslaQueryGenerator.getInstance();
				String rtttableDataQuery = queryGenerator.getTopCallPathsByRTT(timeObj, 10);
				List tableData = new ArrayList();
				tableData = IPSLADBUtil.executeQuery(rtttableDataQuery);
				httpservletrequest.setAttribute("perfList", tableData);
				nfLogger.finer("toprtt ::"+rtttableDataQuery);
				String availtableDataQuery = queryGenerator.getRTTTopAvailabilityQry(timeObj, 10);
				List tableData1 = new ArrayList();
				tableData1 = IPSLADBUtil.executeQuery(availtableDataQuery);
				httpservletrequest.setAttribute("availList", tableData1);
				nfLogger.finer("topavailability ::"+availtableDataQuery);
				String alerttableDataQuery = queryGenerator.getTopCallPathsByAlert(timeObj, 10);
				List tableData2 = new ArrayList();
				tableData2 = IPSLADBUtil.executeQuery(alerttableDataQuery);
				httpservletrequest.setAttribute("alertList", tableData2);
				nfLogger.finer("topalert ::"+alerttableDataQuery);
			    IpslaWebClientUtil.getProbeDetails(httpservletrequest);
                String isFromInfra = httpservletrequest.getParameter("isFromInfra");
                if (isFromInfra != null && isFromInfra.equals("yes")) {
                    return "wanHome";
                }
			
			    String dashboardView = httpservletrequest.getParameter("dashboardView");
			    // Unlike the VoIP and video branches, a missing dashboardView selects the full WAN
			    // dashboard view, and any supplied value returns viewId.
			    if (dashboardView == null) {
			        httpservletrequest.setAttribute("actionList", new ArrayList());
			        httpservletrequest.setAttribute("dashboardView", "Yes");
			        httpservletrequest.setAttribute("dashboardName", "WAN Overview");
			        return "rttDashboardView";
			    } else {
			    	return viewId;
			    }
			}
		} else if(viewId != null && (viewId.equals("ipslaMain") || viewId.equals("deleteIpsla"))){
			// These configuration views delegate to IPSLAConfigAction for the work it does on the
			// request. Its returned forward is ignored, and this method picks the page instead.
			IPSLAConfigAction action = new IPSLAConfigAction();
			action.execute(mapping, form, httpservletrequest, response);
			IpslaWebClientUtil.getProbeDetails(httpservletrequest);
			return "showIpsla_nodes";
		}else if(viewId != null && viewId.equals("ipslaConfig")){
			IPSLAConfigAction action = new IPSLAConfigAction();
			action.execute(mapping, form, httpservletrequest, response);
			return "ipslaConfig";
		}else if(viewId != null && viewId.equals("addNewIpsla")){
			IPSLAConfigAction action = new IPSLAConfigAction();
			action.execute(mapping, form, httpservletrequest, response);
			return "showIpsla";
		}
		return null;
		} catch (Exception e) {
			e.printStackTrace();
			return "errorPage";
		}
	}
	
	/**
	 * Fills the request with interface utilization chart data, titles and a NetFlow link for one
	 * router interface. The interface comes from the interfaceId parameter, or else from the first
	 * entry of ifList. Outside the showRouterIfUtilCharts operation, a null or empty ifList stops
	 * early with an error message and a noOfMonitors flag, which is true when at least one
	 * VoIPMonitor exists. When timeObj is null it is built from the session time frame and user
	 * time zone, so the session must already hold ipslaTimeFrame.
	 */
	public static void setRouterIfUtilGraph(
			HttpServletRequest httpservletrequest,
			HttpServletResponse response, List ifList, TimeObject timeObj) {
		
		String requestId = httpservletrequest.getParameter("operation");
		if (requestId == null) {
			requestId = "Overview";
		}
		if (!requestId.equals("showRouterIfUtilCharts")) {
			if (ifList == null || ifList.size() == 0) {
				int noOfMonitorsAdded = IPSLADBUtil.getIPSLAMonitorsCount("VoIPMonitor", null);
				if (noOfMonitorsAdded > 0) {
					httpservletrequest.setAttribute("routerGraph_Err_Msg", bundle.getString("ipsla.msg3"));
					httpservletrequest.setAttribute("noOfMonitors", true);
				} else {
					httpservletrequest.setAttribute("routerGraph_Err_Msg", bundle.getString("ipsla.msg3"));
					httpservletrequest.setAttribute("noOfMonitors", false);
				}
				return;
			}
		}
		
		String ifId = httpservletrequest.getParameter("interfaceId");
		boolean routerAvailable = true;

		// A request parameter wins over the list. With neither, ifId stays null and the title
		// falls back to a generic message.
		if (ifId == null && ifList != null && ifList.size() > 0) {
			Map   routerMap = (Map)ifList.get(0);
			ifId = (String)routerMap.get("id");
		}
		Map    ifAttr = getRouterIfAttr(ifId);
		// An unknown interface yields an empty map, so the name, address and index read below are
		// null rather than throwing.
		if (ifAttr == null) {
			ifAttr = new HashMap();
		}
		String ifName = (String)ifAttr.get("name");
		String ipAddress = (String)ifAttr.get("ipaddress");
		String ifindex   = (String)ifAttr.get("ifindex");
		String displayName = (String)ifAttr.get("displayname");

		HttpSession session = httpservletrequest.getSession();
		
		// The writer is obtained before the report runs and is handed to getChartData; it is null
		// if the response could not supply one.
		PrintWriter out = IPSLADashboardAction.getPrintWriter(response);
		if (timeObj == null) {
			// The time frame name is mapped to a period code for getTimeObject, and Hourly or any
			// unlisted name keeps 32. Today is tested with a separate if; since none of the later
			// tests match it, it keeps 6.
			String period = "32";
			if(((String) session.getAttribute("ipslaTimeFrame")).equalsIgnoreCase("Today")){
				period = "6";
			}   
			if(((String) session.getAttribute("ipslaTimeFrame")).equalsIgnoreCase("6Hour")){
				period = "31";
			}
			else if(((String) session.getAttribute("ipslaTimeFrame")).equalsIgnoreCase("Daily")){
				period = "3";
			}
			else if(((String) session.getAttribute("ipslaTimeFrame")).equalsIgnoreCase("Yesterday")){
				period = "7";
			}
			else if(((String) session.getAttribute("ipslaTimeFrame")).equalsIgnoreCase("Weekly")){
				period = "9";
			}   
			else if(((String) session.getAttribute("ipslaTimeFrame")).equalsIgnoreCase("Monthly")){
				period = "11";
			}
			timeObj = IpslaWebClientUtil.getTimeObject(period,null, (String)session.getAttribute("userTimeZone"));
		}
		RouterIfUtilizationReport reportObject = new RouterIfUtilizationReport(timeObj);
		reportObject.setTimeZone((String) session.getAttribute("userTimeZone"));
		// The same interface id is given to the report as both the monitor id and the interface
		// id.
		reportObject.monitorId = ifId;
		reportObject.interfaceId = ifId;
		List chartInfoList = reportObject.getChartData(session, out);
		httpservletrequest.setAttribute("chartInfoList", chartInfoList);

		List    titleList = new ArrayList();
		String  timeWindow = timeObj.subTitle;
		TimeZone tz = TimeZoneUtil.getTimeZone((String) httpservletrequest.getSession().getAttribute("userTimeZone"));
		// Start and end are shown in the user's time zone, on a 12-hour clock with an AM/PM
		// marker, followed by day, abbreviated month and year.
		SimpleDateFormat df = new SimpleDateFormat("hh:mm a dd MMM, yyyy");
		df.setTimeZone(tz);
		String start = df.format(timeObj.startTime);
		String end   = df.format(timeObj.endTime);

		if (ifId == null) {
			titleList.add(bundle.getString("ipsla.msg4"));
		} else {
			titleList.add(ifName);
		}
		
		getNetFlowReports(timeObj, ifAttr, httpservletrequest);
		
		httpservletrequest.setAttribute("subtitles", titleList);
		httpservletrequest.setAttribute("timewindowBrief", timeWindow);
		httpservletrequest.setAttribute("timewindowFull", " ( " + start + " to " + end + " )");
	}

	/**
	 * Unpacks the interface map into the arguments of getNetFlowDetails. The time window is passed
	 * as epoch milliseconds, along with a fixed speed string of 1000000.
	 */
	private static void getNetFlowReports(TimeObject timeObject, Map ifAttr, HttpServletRequest request) {
		
		long startTime = timeObject.startTime.getTime();
		long endTime = timeObject.endTime.getTime();
		String ifName = (String) ifAttr.get("name");
		String ipAddress = (String) ifAttr.get("ipaddress");
		String ifindex = (String) ifAttr.get("ifindex");
		String displayName = (String) ifAttr.get("displayname");
		String routerName = (String) ifAttr.get("routerName");
		String speed = "1000000";

		String ipAddrId = ipAddress + "#" + ifindex;
		String displayNameId = displayName + "#" + ifindex;
		getNetFlowDetails(ipAddress, ifindex, speed, request, routerName, startTime, endTime, timeObject.subTitle);
	}
	
	
	/**
	 * Builds the VoIP dashboard in order: call performance details, then the router interface
	 * list, whose result also drives the utilization graph, then the VoIP license message.
	 * Exceptions are printed and logged at FINER, and any attributes set before the failure stay
	 * on the request.
	 */
	public void setVoIPDashboardDetails(HttpServletRequest request, HttpServletResponse response){
		
		try {
			response.setContentType("text/html;charset=UTF-8");
			String nodeType = request.getParameter("nodeType");
			
			request.setAttribute("viewId", "showIpsla_VoipJitter");
			request.setAttribute("voipDashboard", "yes");
			IpslaVoipHome.getCallPerfDetails(request);
				    			
			
			List l = setRouterIfNameList(request);
			setRouterIfUtilGraph(request, response, l, null);
			request.setAttribute("monitorType", "VoIPMonitor");
			showLicenseMsgOnIpslaDashboard(request,"SHOW_VOIP_LICENSE_BAR","VoIP");
			
			
		} catch (Exception e) {
			
			e.printStackTrace();
			nfLogger.finer("Error: Exception while getting Voip Dashboard Details");
			
		}
		
		
	}
	
	/**
	 * Follows the same sequence as the VoIP dashboard without the call performance step, marked
	 * with RttDashboard and the WANMonitor type. The license message still uses the VoIP module
	 * and preference key.
	 */
	public void setWANRttDashboardDetails(HttpServletRequest request, HttpServletResponse response){
		
		try {
			response.setContentType("text/html;charset=UTF-8");
			String nodeType = request.getParameter("nodeType");
			request.setAttribute("RttDashboard", "yes");
			
			
			List l = setRouterIfNameList(request);
			setRouterIfUtilGraph(request, response, l, null);
			request.setAttribute("monitorType", "WANMonitor");
			showLicenseMsgOnIpslaDashboard(request,"SHOW_VOIP_LICENSE_BAR","VoIP");
			
			
		} catch (Exception e) {
			
			e.printStackTrace();
			nfLogger.finer("Error: Exception while getting WAN Dashboard Details");
			
		}
		
		
	}
	
	/**
	 * The video dashboard sets only the video call performance details, the monitor type and the
	 * VoIP license message; it builds no interface list or utilization graph.
	 */
	public void setVideoDashboardDetails(HttpServletRequest request, HttpServletResponse response){
		
		try {
			response.setContentType("text/html;charset=UTF-8");
			IpslaVoipHome.getVideoCallPerfDetails(request);
			
			request.setAttribute("monitorType", "video");
			showLicenseMsgOnIpslaDashboard(request,"SHOW_VOIP_LICENSE_BAR","VoIP");
			
			
		} catch (Exception e) {
			
			e.printStackTrace();
			nfLogger.finer("Error: Exception while getting Video Dashboard Details"); 
			
			
		}
		
		
	}
	/**
	 * Returns one map of name and id per router interface and stores the list in routerIfList.
	 * When no routers exist it returns null without setting the attribute. Labels containing null,
	 * checked case-insensitively, are dropped. This removes interfaces whose router, link name or
	 * address was missing, because getRouterIfName turns missing values into the text null.
	 */
	public static List setRouterIfNameList(HttpServletRequest httpservletrequest){
		Map routerMap = IPSLADBUtil.getAllRouters();
		if(routerMap != null && routerMap.size() > 0){
			List ifList = IPSLADBUtil.getAllRouterInterfaces();
			List result = new ArrayList();

			int size = ifList.size();
			for(int i = 0; i < size; i++){
				Map ifMap = (Map)ifList.get(i);
				String moid = ifMap.get("INTERFACE_ID") + "";
				
				String routerIfName = getRouterIfName(ifMap, routerMap, true);
				Map attr = new HashMap();
				if(routerIfName.toLowerCase().indexOf("null") != -1)		// Filter null name
					continue;
				attr.put("name", routerIfName);
				attr.put("id", moid);
				result.add(attr);
			}

			httpservletrequest.setAttribute("routerIfList", result);
			return result;
		}
		return null;
	}
	
	/**
	 * Builds a label from the router display name, link name and address; for example, router R1,
	 * link L1 and address A give R1 - L1 (A). Every value is concatenated with an empty string, so
	 * a missing key becomes the text null and passes the empty-string checks. With trimStr set,
	 * the router and link names are cut by IPSLAUtil.trimString to 15.
	 */
	private static String getRouterIfName(Map ifMap, Map routerMap, boolean trimStr) {
		
		String parentNode = ifMap.get("ROUTER_ID") + "";
		String parentDisp = routerMap.get(parentNode) + "";
		
		String moid = ifMap.get("INTERFACE_ID") + "";
		String ifMoName = ifMap.get("SNMP_DESCRIPTION") + "";
		String ifDescr = ifMap.get("LINK_NAME") + "";
		String ipAddr = ifMap.get("INTERFACE_IPADDRESS")+"";
		String parentDispTrim = parentDisp;
		String ifDescrTrim = ifDescr;
		if (trimStr) {
			parentDispTrim = IPSLAUtil.trimString(parentDisp, 15);
		    ifDescrTrim = IPSLAUtil.trimString(ifDescr, 15);
		}
		String ifName = "";
		String routerIfName = "";
		routerIfName = parentDispTrim;
		if (!ifDescr.equals("")) {
		    routerIfName = routerIfName + " - " + ifDescrTrim;
		}
		if (!ipAddr.equals("")) {
		    routerIfName = routerIfName + " (" + ipAddr +")";
		}
		return(routerIfName);
	}
	
	/**
	 * Looks up one interface by id and returns four entries: its untrimmed label, its address, its
	 * interface id under the ifindex key and its router display name. It returns null when the
	 * lookup returns no rows.
	 */
	private static Map getRouterIfAttr(String id) {
		Map    routerMap = IPSLADBUtil.getAllRouters();
		List   ifList = IPSLADBUtil.getRouterInterface(id);
		int size = ifList.size();
		if(size > 0){
			Map ifAttr = (Map)ifList.get(0);
			String name = getRouterIfName(ifAttr, routerMap, false);
			String ipaddress = (String)ifAttr.get("INTERFACE_IPADDRESS");
			String ifindex   = ifAttr.get("INTERFACE_ID")+"";
			String parentNode = ifAttr.get("ROUTER_ID") + "";
			String parentDisp = routerMap.get(parentNode) + "";
			Map result = new HashMap();
			result.put("name", name);
			result.put("ipaddress", ipaddress);
			result.put("ifindex", ifindex);
			result.put("routerName", parentDisp);
			return result;
		}
		return null;
	}
	
	/**
	 * Wraps getWriter so that a failure is printed and null is returned instead of an exception
	 * being thrown.
	 */
	private static PrintWriter getPrintWriter(HttpServletResponse response) {
	    PrintWriter out = null;
	    try {
	      out = response.getWriter();
	    } catch(Exception ex) {
	      ex.printStackTrace();
	    }

	    return out;
	}
	
	/**
	 * Stores a tip when there is no interface id, and otherwise a link to the console dashboard
	 * page carrying the interface, router address, speed and time window. When the
	 * NfToOpManPortUpdate check returns true, the link becomes absolute. Its scheme comes from the
	 * request protocol, so HTTP/1.1 gives HTTP, switched to HTTPS on a secure request, followed by
	 * the server name and port.
	 */
	private static void getNetFlowDetails(String ipAddress,String intfID,String speed,HttpServletRequest httpservletrequest,String routerName, long startTime, long endTime, String titleTime)
	{
		try
		{
			HashMap reportDetails = new HashMap();
			if (intfID == null || intfID.equals(""))
			{
				httpservletrequest.setAttribute("netflowTips",bundle.getString("ipsla.msg5"));
			}
			else
			{
				String protocol = httpservletrequest.getProtocol();
				String prot = protocol.substring(0,protocol.indexOf("/"));
				boolean isSecure = httpservletrequest.isSecure();
				String port = "";
				String host = "";
		
				String linkUrl = "/netflow/jspui/consoleDash.jsp?iI="+intfID+"&rIp="+ipAddress+"&speed="+speed+"&period=1&callP=true&startTime="+startTime+"&endTime="+endTime+"&timeTitle="+titleTime;
				if (NfToOpManPortUpdate.getInstance().isOpManagerInstalled()) {
					if(isSecure && prot.equalsIgnoreCase("HTTP"))
						prot = "HTTPS";
					port = Integer.toString( httpservletrequest.getServerPort() );
					host = httpservletrequest.getServerName();
					linkUrl = prot+"://"+host+":"+port+linkUrl;
				}
				httpservletrequest.setAttribute("netflowUrl", linkUrl);
			}
		}
		catch(Exception ee)
		{
			ee.printStackTrace();	
		}
	}
	
	/**
	 * Shows the license message unless the user preference stored under userOption holds something
	 * other than yes; a missing preference counts as yes. Negative remaining trial days select
	 * ipsla.msg1. Values from 0 up to one below Integer.MAX_VALUE select ipsla.msg2, formatted
	 * with the day count as its argument; for example, 5 days formats it with 5. Exactly
	 * Integer.MAX_VALUE sets no message, though userPrefKey is still stored.
	 */
	public void showLicenseMsgOnIpslaDashboard(HttpServletRequest request,String userOption,String licenseModule) {
		try {
			String ipUserOption = IpslaUserPreference.getIpslaUserPreference(userOption);
			if(ipUserOption == null || ipUserOption.equals("yes")) {
				int trialdays = IPSLALicenseUtil.getInstance().getRemainingEvalutionDaysForAddon(licenseModule);
				String msg = "";
				if(trialdays <0) {
					msg = bundle.getString("ipsla.msg1");	
					request.setAttribute("licenseMsg", msg);
				}else if(trialdays >= 0 && trialdays < Integer.MAX_VALUE) {
					msg = bundle.getString("ipsla.msg2");
					MessageFormat form = new MessageFormat(msg);
					Object[] msgArgs = {trialdays+""};
					msg = form.format(msgArgs);
					request.setAttribute("licenseMsg", msg);
					
				} 
				request.setAttribute("userPrefKey", userOption);
			}
			
		} catch(Exception e) {
			nfLogger.finer("Error: Exception while getting license");
			e.printStackTrace();
		}
		
		
	}
}
