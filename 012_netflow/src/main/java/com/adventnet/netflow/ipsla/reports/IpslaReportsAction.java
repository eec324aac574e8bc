/*
 * Serves the IP SLA report pages. execute reads the operation parameter and dispatches to
 * link-performance, top-N, snapshot or per-monitor history reports. Each branch resolves a
 * TimeObject for the window, queries data through IPSLADBUtil and IpslaQueryGenerator, and stores
 * tables, chart properties and metadata as request attributes before forwarding to a named view.
 * Chart builders lay the queried rows over a placeholder map from getDummyDataMap, derive click
 * targets with getLinkMap and pass everything to ChartGenerator, which returns an image path or
 * null. The session supplies the time frame, the user time zone and view-length settings, and a
 * viewAs of PDF or EMAIL disables the response writer.
 */
package com.adventnet.netflow.ipsla.reports;

import com.adventnet.db.api.RelationalAPI;
import com.adventnet.netflow.charts.ChartGenerator;
import com.adventnet.netflow.flow.util.NetFlowUtil;
import com.adventnet.netflow.flow.util.TimeZoneUtil;
import com.adventnet.netflow.ipsla.AvailRepGenerator;
import com.adventnet.netflow.ipsla.AvailabilityReportConstants;
import com.adventnet.netflow.ipsla.ConfigureIPSLAMonitor;
import com.adventnet.netflow.ipsla.DynamicTableHandler;
import com.adventnet.netflow.ipsla.IPSLADBUtil;
import com.adventnet.netflow.ipsla.IPSLADashboardAction;
import com.adventnet.netflow.ipsla.IPSLAFormValidation;
import com.adventnet.netflow.ipsla.IPSLALicenseUtil;
import com.adventnet.netflow.ipsla.IPSLAUtil;
import com.adventnet.netflow.ipsla.IpslaQueryGenerator;
import com.adventnet.netflow.ipsla.IpslaVoipHome;
import com.adventnet.netflow.ipsla.IpslaWebClientUtil;
import com.adventnet.netflow.ipsla.TimeObject;
import com.adventnet.persistence.DataObject;
import com.adventnet.snmp.beans.SnmpTarget;

import java.io.PrintWriter;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.Statement;
import java.sql.Timestamp;
import java.text.MessageFormat;
import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Properties;
import java.util.ResourceBundle;
import java.util.StringTokenizer;
import java.util.TimeZone;
import java.util.Vector;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import org.apache.struts.action.Action;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;
import org.apache.struts.validator.DynaValidatorForm;

/**
 * Implementing AvailabilityReportConstants brings PERIOD_LIST, PERIOD_VALUES, HOUR_LIST and
 * HOURLIST_VALUES into scope unqualified; fetchLinkPerformanceGraph and setCustomPeriodList read
 * them.
 */
public class IpslaReportsAction extends Action implements AvailabilityReportConstants{
	/**
	 * Shared instance returned by getInstance. It is created on the first call and reused
	 * afterwards.
	 */
	private static IpslaReportsAction repAct = null;

    /**
     * Builds repAct on first use and returns the same object on every later call. Its locale and
     * resource bundle are therefore fixed when it is first constructed.
     */
    public static IpslaReportsAction getInstance(){
    	if(repAct==null){
    		repAct = new IpslaReportsAction();
    	}
    	return repAct;
    }
	/**
	 * Locale code read from NetFlowUtil.Localevalue when the instance is constructed. It is not
	 * reread, so the bundle below keeps the language that was current at construction.
	 */
	private String locale = NetFlowUtil.Localevalue;
  	Locale localeObj = new Locale(locale);
    /**
     * Bundle for localized labels such as ipsla.linkPerformance, Units.bytes, Units.Kbytes,
     * ipsla.seconds and ipsla.notMonitored. getString throws MissingResourceException for an
     * absent key, which aborts the request.
     */
    ResourceBundle bundle = ResourceBundle.getBundle("resources/ApplicationResources", localeObj);
    private static final String SHOW_ALL = "showAll";
    private static final String AVAILABILITY_REPORT = "0";
    private static final String RTT_REPORT = "1";
    private static final String ERROR_REPORT = "2";
    static final  String  STATSTABLE_NAME = "StatsData";

    public ActionForward execute (ActionMapping mapping,
                                  ActionForm form,
                                  HttpServletRequest request,
                                  HttpServletResponse response)
                                  throws Exception {
    	
		
        // operation selects the report branch below. A null or unknown value matches no branch,
        // and execute then returns null with no forward.
        String operation = request.getParameter("operation");
        String monitorType = request.getParameter("monitorType");
        request.setAttribute("monitorType", monitorType);
        // fromTraffic defaults to no. Only the exact value yes, checked in the snapshot branch,
        // switches the window to the range passed from the traffic page.
        String fromTraffic = "no";
        if(request.getParameter("fromTraffic") != null){
        	fromTraffic = request.getParameter("fromTraffic");
        }
        // isFromTrafficPage is a static flag on ChartUtil. It is reset to false on every request
        // here and set true only in the snapshot branch for traffic-page requests. Because it is
        // static, its value is shared by all requests running at the same time.
        ChartUtil.isFromTrafficPage=false;
        
        HttpSession session = request.getSession();
        // The user time zone from the session is passed to every TimeObject, formatter and report
        // object built below.
        String timeZone = (String) session.getAttribute("userTimeZone");
        // A session that has not opened the IP SLA dashboard gets its default time frame, as the dashboard sets it.
        if (session.getAttribute("ipslaTimeFrame") == null) {
            session.setAttribute("ipslaTimeFrame", "Hourly");
        }
        String title = bundle.getString("ipsla.linkPerformance");
        request.setAttribute("title",title);
        // pdfPart and emailPart come from viewAs. They are read only by the
        // showThresholdViolation, showLinkSummary, top10LeastAvailability and top10SLALinks
        // branches; the report-table branches read viewAs again themselves.
        boolean pdfPart = false;
        boolean emailPart = false;
        DynaValidatorForm ipslaForm = (DynaValidatorForm) form;
        response.setContentType("text/html; charset=utf-8");
        request.setAttribute("IPSLAReports","true");
        String show = request.getParameter("viewAs");
        			if (show != null){
                             if(show.equals("PDF")){
                                 pdfPart = true;
                        	 }
                             else if (show.equals("EMAIL")){
                                 emailPart = true;
        					}
        		      }
        // The probe id is normalised by getProbeIdParameter. A non-numeric probeId throws
        // NumberFormatException out of execute before any report work starts.
        String probeId = getProbeIdParameter(request);
        /**
         * To set properties to hyperlink for sendMail when
         * additionalInfo in some reports needs to be handled.
         */
        Properties paramProps = new Properties();
        // sendMailParams is stored only when a probe id exists, so reports over all probes carry
        // none. The business-view path further down may add it later.
        if (probeId != null) {
            paramProps.put("probeId", probeId);
            request.setAttribute("sendMailParams", paramProps);
        }
        // The print and mail URLs share one query string. With no probeId, the concatenation
        // writes probeId=null into the URL.
        String printUrl = "ipslaReports.do?operation=" + operation + "&probeId=" + probeId;
        request.setAttribute("printURL", printUrl);
        request.setAttribute("mailURL", printUrl);

        // Resolves the window from the form or request, as in getTimeObject. Several branches
        // below replace it with a window of their own. A null result ends the request here with no
        // forward.
        TimeObject timeObj = getTimeObject(ipslaForm, request);
        if(timeObj == null) {
        	System.out.println(" Error: selected period is more than a year. Maximum allowed duration is 1 year. ");
        	return null;
        }
        if (ipslaForm != null) {
            // Adds the Custom Period choice to the form's period lists before any forward, so the
            // page's period selector offers it. This is skipped when the action is mapped without
            // a form.
            setCustomPeriodList(ipslaForm);
        }
		// Threshold-violation view. The availability chart is built with showLink true, so every
		// bucket that is not hourly links to a narrower threshold-violation view of the same
		// probe. GraphHeader is then cleared for this page.
		if (operation != null && operation.equals("showThresholdViolation")) {
			Properties ppp=fetchLinkPerformanceGraph(timeObj, request, response, true);
			request.setAttribute("imgProps", ppp);
	    	ppp.setProperty("GraphHeader","");

		    // checkMailServer fills toEmailid, fromEmailid and MailServerAvlble before the PDF or
		    // mail handling. It returns null when no mail server is configured, and sendEmail
		    // checks for that null.
		    Properties mailServerProps = checkMailServer(request);
            if (pdfPart) {
                fetchPDFReport(request, ppp);
                return mapping.findForward("PdfView");
            } else if (emailPart) {
               sendEmail(request, ppp, mailServerProps);
            }
			return mapping.findForward("showThresholdViolation");
        } else if (operation != null && operation.equals("showLinkSummary")) {
            try {
				String collectorName = request.getParameter("collectorName");
				String deviceName = request.getParameter("deviceName");
				String pollInterval = request.getParameter("pollInterval");
				request.getParameter("domainRange");
                String isFrom = request.getParameter("isFrom");
                // Requests from the business view name the probe by colObjName instead of probeId.
                // The id is the text after the first underscore, so IPSLA_42 gives probe 42.
                // Collector, poll interval and device then come from fetchProbeDetails.
                if (isFrom != null && isFrom.equals("bview")) {
                    try {
                        String colObjName = request.getParameter("colObjName");
                        probeId = Long.toString(Long.parseLong(colObjName.substring(colObjName.indexOf("_") + 1)));
                        /**
                         * To set properties to hyperlink for sendMail when
                         * additionalInfo in some reports needs to be handled.
                         */
                        if (probeId != null) {
                            paramProps.put("probeId", probeId);
                            request.setAttribute("sendMailParams", paramProps);
                        }
                        Map collProps = fetchProbeDetails(probeId);
                        collectorName = collProps.get("Collector") + "";
                        pollInterval = collProps.get("PollInterval") + "";
                        deviceName = collProps.get("Source") + "";
                    } catch (Exception e) {
                        System.out.println("Exception while getting ipsla monitor details from business view:" + e);
                        e.printStackTrace();
                    }
                }
                // graphsData holds the availability, RTT and error graph properties in that order.
                // An entry is null when ChartGenerator produced no image.
                Properties perfGraph = fetchLinkPerformanceGraph(timeObj, request, response, false);
				Properties rttGraph = fetchRttGraph(probeId, timeObj, request, response);
				Properties errGraph = fetchErrorsGraph(timeObj, request, response);
				List list = new ArrayList(2);
				list.add(perfGraph);
				list.add(rttGraph);
				list.add(errGraph);
				// GenDate is the current server time formatted in the JVM default zone, not the
				// session zone.
				SimpleDateFormat sdf = new SimpleDateFormat("dd-MMM-yyyy HH:mm:ss");
				Date currentDate = new Date(System.currentTimeMillis());
				String genDate=sdf.format(currentDate);

				request.setAttribute("graphsData", list);
				request.setAttribute("Device", deviceName);
				request.setAttribute("GenDate", genDate);
				request.setAttribute("Interval", pollInterval);
				// timeout and risingThreshold come from the collector details. Concatenating with
				// "" turns a missing key into the text null instead of throwing.
				Map map=IPSLADBUtil.getCollectorDetails(probeId);
				String timeout=map.get("timeout")+"";
				String risingThreshold=map.get("risingThreshold")+"";

                request.setAttribute("timeout",timeout);
				request.setAttribute("ThresholdValue", risingThreshold);
				request.setAttribute("ProbeId", probeId);
				request.setAttribute("Collector", collectorName);
				request.setAttribute("pageHeader", "Link Performance");

				Properties mailServerProps = checkMailServer(request);

                if (pdfPart) {
                    fetchPDFReport(request, list);
                    return mapping.findForward("PdfView");
                } else if (emailPart) {
                    sendEmail(request, list, mailServerProps);
                }
			} catch (Exception e) {
				e.printStackTrace();
				throw e;
			}
			return mapping.findForward("ipslaReports");
		} else if (operation != null && operation.equals("top10LeastAvailability")) {
        	fetchTop10LeastAvailability3DGraph(ipslaForm,request,response);
        	Properties prop=(Properties)request.getAttribute("imgProps");

        	Properties mailServerProps = checkMailServer(request);
            if (pdfPart) {
             	fetchPDFReport(request, prop);
             	return mapping.findForward("PdfView");
             } else if (emailPart) {
                sendEmail(request, prop, mailServerProps);
             }

            return mapping.findForward("showReport");

        } else if (operation != null && operation.equals("top10SLALinks")) {
        	fetchTop10SLAViolation3DGraph(ipslaForm,request,response);
        	Properties prop=(Properties)request.getAttribute("imgProps");

        	Properties mailServerProps = checkMailServer(request);
            if (pdfPart) {
             	fetchPDFReport(request, prop);
             	return mapping.findForward("PdfView");
             } else if (emailPart) {
                sendEmail(request, prop, mailServerProps);
             }

            return mapping.findForward("showReport");

        } else if (operation != null && operation.equals("snapshot")) {
			String reqId = request.getParameter("requestid");
			String healthrep = "false";
             // healthrep is null unless the HealthRep parameter is sent. Only the exact value true
             // switches to the explicit health-report window.
             healthrep = request.getParameter("HealthRep");
			// A requestid of DELETE first removes the profiles listed in the profiles parameter,
			// as in removeProfile. The snapshot is then rendered as usual.
			if(reqId != null && reqId.equals("DELETE")){
				removeProfile(request);
			}
            // The writer is null for PDF or EMAIL views, as in getPrintWriter; the report objects
            // receive it for chart output.
            PrintWriter out = getPrintWriter(request, response);
            request.setAttribute("operation", operation);
            request.setAttribute("probeID", getProbeIdParameter(request));
			String wanMonitorId = getProbeIdParameter(request);
            // The collector type decides which dials, meters and charts are built below, and which
            // home page the snapshot is embedded in.
            int collectorType = IPSLADBUtil.getCollectorType(wanMonitorId);
                getProbeDetails(request);
				String timeFrame = (String) request.getSession().getAttribute("ipslaTimeFrame");
				// Maps the session time frame to a period code for
				// IpslaWebClientUtil.getTimeObject, matching case-insensitively. An unknown or
				// missing frame keeps 32; for example, the default Hourly stored at the top of
				// execute matches no case and stays 32, while Weekly becomes 9.
				String period = "32";//default
				if( timeFrame != null){
					if (timeFrame.equalsIgnoreCase("Today")) {
						period = "6";
					} else if (timeFrame.equalsIgnoreCase("6Hour")) {
						period = "31";
					} else if (timeFrame.equalsIgnoreCase("Daily")) {
						period = "3";
					} else if (timeFrame.equalsIgnoreCase("Yesterday")) {
						period = "7";
					} else if (timeFrame.equalsIgnoreCase("Weekly")) {
						period = "9";
					} else if (timeFrame.equalsIgnoreCase("Monthly")) {
						period = "11";
					}
				}
				// Traffic-page requests replace the window with stTimeFromTraff and
				// endTimeFromTraff, converted in the user's zone. getCustomStartEndTime returns
				// the millisecond values as strings, start first.
				if(fromTraffic.equals("yes")){
					ChartUtil.isFromTrafficPage=true;
					TimeObject timeobjfromTraffic = new TimeObject(timeZone);

					String stTimeFromTraff = request.getParameter("stTimeFromTraff");
					String endTimeFromTraff = request.getParameter("endTimeFromTraff");
					Vector repTime = TimeZoneUtil.getCustomStartEndTime(stTimeFromTraff, endTimeFromTraff, timeZone);
					long startTimeFull  =  Long.parseLong((String) repTime.get(0));
					long endTimeFull  =  Long.parseLong((String) repTime.get(1));

					timeobjfromTraffic.startTime = new Timestamp(startTimeFull);
					timeobjfromTraffic.endTime = new Timestamp(endTimeFull);
					timeObj = timeobjfromTraffic;
				}else{
					// Otherwise the window is the period code from the session time frame, in the
					// user's zone.
					timeObj = IpslaWebClientUtil.getTimeObject(period , null, timeZone);
				}
                List dialsList = null;
				// Health reports replace every earlier window with startTime1 and endTime1.
				// timeUnit is a Calendar field used to step chart buckets: 12 is Calendar.MINUTE,
				// and 5, Calendar.DATE, is used for period codes 9 and 11. Only here do the dials
				// use an explicit window; otherwise getDials falls back to the last hour.
				if(healthrep != null && healthrep.equals("true") ){
					TimeObject timeobj1 = null;
					String startTime11 = request.getParameter("startTime1");
					String endTime11 = request.getParameter("endTime1");

					Vector repTime = TimeZoneUtil.getCustomStartEndTime(startTime11, endTime11, timeZone);

					long startTimeFull  =  Long.parseLong((String) repTime.get(0));
					long endTimeFull  =  Long.parseLong((String) repTime.get(1));

					timeobj1= new TimeObject(timeZone);
					timeobj1.startTime = new Timestamp(startTimeFull);
					timeobj1.endTime = new Timestamp(endTimeFull);
					timeObj = timeobj1;
					int timeUnit=12;
					if(period.equals("9")||period.equals("11")){
						timeUnit=5;
					}
					timeObj.put("timeUnit", timeUnit);
					dialsList = getDials(wanMonitorId, collectorType,out,timeobj1,timeZone);
				}else{
					dialsList = getDials(wanMonitorId, collectorType,out,timeZone);
				}
				
                // The pie chart uses the final window. A health-report range takes precedence over
                // a traffic range, which takes precedence over the time-frame window.
                IpslaReportObject totalAttempts = new IpslaReportObject(wanMonitorId, timeObj);
				totalAttempts.setTimeZone(timeZone);
                Map pieChartProps = totalAttempts.getPieChart(session, out);
                request.setAttribute("pieChart", pieChartProps);
                // The digital meters use the same final window and are scoped to this probe, as in
                // getDigitalMeters.
                List digitalMeters = getDigitalMeters(collectorType, wanMonitorId, timeObj,timeZone);
                request.setAttribute("digitalMeters", digitalMeters);
                request.setAttribute("dialsList", dialsList);
                List chartList = getChartList(timeObj, wanMonitorId, collectorType, session, out, timeZone);
                request.setAttribute("chartList", chartList);
                // The router interface name list and utilisation graphs come from the dashboard
                // action and use the same window as the charts.
                List ifList = IPSLADashboardAction.setRouterIfNameList(request);
                IPSLADashboardAction.setRouterIfUtilGraph(request, response, ifList, timeObj);
				 String isFromDashboard = request.getParameter("isFromDashboard");
				// Dashboard requests embed the snapshot in the home page of its monitor type. UDP
				// echo and VoIP jitter probes have such pages; other types fall back to the plain
				// snapshot forward.
				if(isFromDashboard != null && isFromDashboard.equals("yes")){
					request.setAttribute("showSnapshot", "yes");
					if(collectorType == IPSLADBUtil.UDP_ECHO_INT){
						return mapping.findForward("snapshotWithWANHome");
					}else if(collectorType == IPSLADBUtil.VOIP_JITTER_INT){
						return mapping.findForward("snapshotWithVoIPHome");
					}
				}
				return mapping.findForward("snapshot");

        } else if (operation != null && operation.startsWith("top10")) {
            request.setAttribute("operation", operation);
            String timeFrame = (String) request.getSession().getAttribute("ipslaTimeFrame");
            String period = "32";//default
            if (timeFrame.equalsIgnoreCase("Today")) {
                period = "6";
            } else if (timeFrame.equalsIgnoreCase("6Hour")) {
                period = "31";
            } else if (timeFrame.equalsIgnoreCase("Daily")) {
                period = "3";
            } else if (timeFrame.equalsIgnoreCase("Yesterday")) {
                period = "7";
            } else if (timeFrame.equalsIgnoreCase("Weekly")) {
                period = "9";
            } else if (timeFrame.equalsIgnoreCase("Monthly")) {
                period = "11";
            }
            timeObj = IpslaWebClientUtil.getTimeObject(period, null, timeZone);

            // The timewindow caption uses the pattern hh:mm a dd MMM, yyyy in the user's zone,
            // giving a start to end text.
            SimpleDateFormat df = new SimpleDateFormat("hh:mm a dd MMM, yyyy");
            df.setTimeZone(TimeZone.getTimeZone(timeZone));
            String start = df.format(timeObj.startTime);
            String end = df.format(timeObj.endTime);
            request.setAttribute("timewindow", start + " " + "to" + " " + end + " ");
            List tableList = new ArrayList(10);

            // Each table holds ten rows. VoIP tables are added in MOS, packet loss, jitter,
            // latency order. Video uses the jitter class twice with the keys videopos and
            // videoneg, then IPDV and latency. Any other monitor type leaves the table list empty.
            if (monitorType.equals("VoIPMonitor")) {
                IpslaReportObject topPathsByJitter = new IpslaTopCallPathsByJitter(timeObj, 10);
                IpslaReportObject topPathsByLatency = new IpslaTopCallPathsByLatency(timeObj, 10);
                IpslaReportObject topPathsByPacketLoss = new IpslaTopCallPathsByPacketLoss(timeObj, 10);
				IpslaReportObject topPathsByMOS = new IpslaTopCallPathsByMOS(timeObj, 10);
                topPathsByJitter.setTimeZone(timeZone);
                topPathsByLatency.setTimeZone(timeZone);
                topPathsByPacketLoss.setTimeZone(timeZone);
                topPathsByMOS.setTimeZone(timeZone);

				request.setAttribute("operation", operation);

				tableList.add(topPathsByMOS.getTableData());
                tableList.add(topPathsByPacketLoss.getTableData());
                tableList.add(topPathsByJitter.getTableData());
                tableList.add(topPathsByLatency.getTableData());
            } else if (monitorType.equals("video")) {
				 IpslaReportObject topPathsByPosJitter = new IpslaTopCallPathsByJitter(timeObj, 10);
                 IpslaReportObject topPathsByNegJitter = new IpslaTopCallPathsByJitter(timeObj, 10);
				 IpslaReportObject topPathsByLatency = new IpslaTopCallPathsByLatency(timeObj, 10);
				 IpslaReportObject topPathsByIPDVJitter = new IpslaTopCallPathByIPDVJitter(timeObj, 10);
                 topPathsByPosJitter.setTimeZone(timeZone);
                 topPathsByNegJitter.setTimeZone(timeZone);
                 topPathsByLatency.setTimeZone(timeZone);
                 topPathsByIPDVJitter.setTimeZone(timeZone);
                 tableList.add(topPathsByPosJitter.getTableData("videopos"));
                 tableList.add(topPathsByNegJitter.getTableData("videoneg"));
                 tableList.add(topPathsByIPDVJitter.getTableData("videoIPDV"));
                 tableList.add(topPathsByLatency.getTableData("videolat"));
            }

            request.setAttribute("tableList", tableList);
            return mapping.findForward("top10IpslaReports");
        } else if (operation != null && operation.startsWith("top")) {

            // Same frame-to-code mapping as the snapshot branch. Today is tested in a separate if,
            // but it still gives 6, because no later case can match Today.
            String timeFrame = (String) request.getSession().getAttribute("ipslaTimeFrame");
            String period = "32";//default
            if (timeFrame.equalsIgnoreCase("Today")) {
                period = "6";
            }
            if (timeFrame.equalsIgnoreCase("6Hour")) {
                period = "31";
            } else if (timeFrame.equalsIgnoreCase("Daily")) {
                period = "3";
            } else  if (timeFrame.equalsIgnoreCase("Yesterday")) {
                period = "7";
            } else if (timeFrame.equalsIgnoreCase("Weekly")) {
                period = "9";
            } else if (timeFrame.equalsIgnoreCase("Monthly")) {
                period = "11";
            }
            timeObj = IpslaWebClientUtil.getTimeObject(period, null, timeZone);

            // Keeps the time-frame window unless the form or request names a period or a
            // startTime; in that case their selection wins.
            timeObj = getTimeObject(ipslaForm, request, timeObj);
            PrintWriter out = getPrintWriter(request, response);
            IpslaReportObject reportObject = null;
            // mainMonType becomes the monitorType attribute of the page. It defaults to
            // VoipJitter, is set to Echo for the availability and alert reports, and to Video for
            // the four video reports.
            String mainMonType = "VoipJitter";
            if (operation.equals("topCallPathsByJitter")) {
                reportObject = new IpslaTopCallPathsByJitter(timeObj, -1);
            } else if (operation.equals("topCallPathsByLatency")) {
                reportObject = new IpslaTopCallPathsByLatency(timeObj, -1);
            } else if (operation.equals("topCallPathsByPacketLoss")) {
                reportObject = new IpslaTopCallPathsByPacketLoss(timeObj, -1);
            }  else if (operation.equals("topCallPathsByMOS")) {
                reportObject = new IpslaTopCallPathsByMOS(timeObj, -1);
            } else if (operation.equals("topCallPathsBySLA")) {
                reportObject = new IpslaTopCallPathsBySLA(timeObj, -1);
            } else if (operation.equals("topCallPathsByRTT")) {
                reportObject = new IpslaTopCallPathsByRTT(timeObj, -1);
            } else if (operation.equals("topCallPathsByAvailability")) {
                reportObject = new IpslaTopCallPathsByAvailability(timeObj, -1);
                mainMonType = "Echo";
            } else if (operation.equals("topCallPathsByAlert")) {
                reportObject = new IpslaTopCallPathsByAlert(timeObj, -1);
                mainMonType = "Echo";
            }  else if (operation.equals("topCallPathsByPosJitter")) {
                reportObject = new IpslaTopCallPathsByJitter(timeObj, -1);
                mainMonType = "Video";
            } else if (operation.equals("topCallPathsByNegJitter")) {
                reportObject = new IpslaTopCallPathsByJitter(timeObj, -1);
                mainMonType = "Video";
            } else if (operation.equals("topCallPathsByIPDVJitter")) {
                  reportObject = new IpslaTopCallPathByIPDVJitter(timeObj, -1);
                  mainMonType = "Video";
            } else if (operation.equals("topCallPathsByVideoLatency")) {
                  reportObject = new IpslaTopCallPathsByLatency(timeObj, -1);
                  mainMonType = "Video";
            }
			reportObject.setTimeZone(timeZone);
            request.setAttribute("monitorType", mainMonType);
            request.setAttribute("operation", operation);
            request.setAttribute("viewId", "reports");
            // Concatenating with "" makes a missing viewAs read as the text null, which matches
            // nothing. EMAIL, PDF and PrintPreview go through exportReport with isFromPdfRequest
            // set.
            String viewAs = request.getParameter("viewAs") + "";
            if ((viewAs != null && viewAs.equals("EMAIL")) || viewAs.equals("PDF") || viewAs.equals("PrintPreview")) {
                reportObject.isFromPdfRequest = true;
                return exportReport(mapping, request, response, out, reportObject);
            }
            // setIpslaReportTableProps fills the paging fields and callback URL on reportObject
            // before getTableData is called.
            setIpslaReportTableProps(reportObject, request, operation);
			Map reportTableAttr;
            // The keyed getTableData variants select the table named by the key for alert and
            // video operations; every other operation uses the default table.
            if(operation.equals("topCallPathsByAlert")){
                reportTableAttr = reportObject.getTableData("RttAlert");
            }else if(operation.equals("topCallPathsByPosJitter")){
                reportTableAttr = reportObject.getTableData("videopos");
            }else if(operation.equals("topCallPathsByNegJitter")){
                reportTableAttr = reportObject.getTableData("videoneg");
            }else if(operation.equals("topCallPathsByIPDVJitter")){
                 reportTableAttr = reportObject.getTableData("videoIPDV");
             }else if(operation.equals("topCallPathsByVideoLatency")){
                  reportTableAttr = reportObject.getTableData("videolat");
            }else{
                reportTableAttr=reportObject.getTableData();
            }
			// The chart list returned here is not stored on the request in this branch.
			reportObject.getChartData(session, out);
            // emailSubject must be set before checkMailServer, which copies it into the mail
            // message attribute.
            request.setAttribute("emailSubject", (String) reportTableAttr.get("title"));
            checkMailServer(request);
            request.setAttribute("tableProps", reportTableAttr);
            String operType = request.getParameter("operType");
            Map paginationAttr = null;
            // paginationAttr from the table data is copied into request attributes. An
            // ajaxPageNavigation request then renders only the table rows; any other request
            // renders the full tiles page.
            paginationAttr = (Map) reportTableAttr.get("paginationAttr");
            IpslaWebClientUtil.putAllAttributes(request, paginationAttr);
            if (operType != null && operType.equals("ajaxPageNavigation")) {
                return mapping.findForward("showTableRecords");
            } else {
                return mapping.findForward("ipslaReportTiles");
            }
        } else if (operation != null && (operation.startsWith("voip") || operation.startsWith("icmpEcho"))) {
			
			// History reports for VoIP metrics and ICMP echo. The same time-frame mapping and form
			// or request override as in the top branch apply.
			String timeFrame=(String)request.getSession().getAttribute("ipslaTimeFrame");
			String period = "32";//default
			if(timeFrame.equalsIgnoreCase("Today"))
				period = "6";
			else if(timeFrame.equalsIgnoreCase("6Hour"))
				period = "31";
			else if(timeFrame.equalsIgnoreCase("Daily"))
				period = "3";
			else if(timeFrame.equalsIgnoreCase("Yesterday"))
				period = "7";
			else if(timeFrame.equalsIgnoreCase("Weekly"))
				period = "9";
			else if(timeFrame.equalsIgnoreCase("Monthly"))
				period = "11";
			timeObj = IpslaWebClientUtil.getTimeObject(period , null, timeZone);
			
            timeObj = getTimeObject(ipslaForm, request, timeObj);
			String healthrep = "false";
            healthrep = request.getParameter("HealthRep");
			// A health-report range replaces the window. subTitle is built from
			// Timestamp.toString, so it shows the yyyy-mm-dd hh:mm:ss.f form in the JVM zone.
			// timeUnit is 5 (Calendar.DATE) for period codes 9 and 11, and 12 (Calendar.MINUTE)
			// otherwise.
			if(healthrep != null && healthrep.equals("true") ){
				
				String startTime11 = request.getParameter("startTime1");
				String endTime11 = request.getParameter("endTime1");
				
				Vector timeVect = TimeZoneUtil.getCustomStartEndTime( startTime11, endTime11, timeZone);
								
				TimeObject timeobj1= new TimeObject(timeZone);
				Timestamp startTime1= new Timestamp(Long.parseLong((String) timeVect.get(0)));
				Timestamp endTime1 = new Timestamp(Long.parseLong((String) timeVect.get(1)));
				timeobj1.startTime = startTime1;
				timeobj1.endTime = endTime1;
				timeObj = timeobj1;
				SimpleDateFormat display = new SimpleDateFormat("yyyy-MM-dd hh:mm:ss");
				display.setTimeZone(TimeZone.getTimeZone(timeZone));
				timeObj.subTitle = timeobj1.startTime+"  to  "+timeobj1.endTime;
				int timeUnit=12;
				if(period.equals("9")||period.equals("11")){
					timeUnit=5;
				}
				timeObj.put("timeUnit", timeUnit);
			}
            request.setAttribute("operation", operation);
            PrintWriter out = getPrintWriter(request, response);
            String wanMonitorId = getProbeIdParameter(request);
            // The monitor drop-down lists every VoIP probe for voip operations, and
            // getAllProbeList(1) otherwise. The current probe is marked, as in
            // setVoipMonitorNameList.
            List monitorList = getMonitorList(operation);
            setVoipMonitorNameList(request, wanMonitorId, monitorList);
            IpslaReportObject reportObject = null;
            if (operation.equals("voipLatencyHistory")) {
                reportObject = new IpslaLatencyReportObject(timeObj);
            } else if (operation.equals("voipJitterHistory")) {
                reportObject = new IpslaJitterReportObject(timeObj);
            } else if (operation.equals("voipErrorsHistory")) {
                reportObject = new IpslaVoipErrorsReport(timeObj);
            } else if (operation.equals("voipMOSHistory")) {
                reportObject = new IpslaMOSReportObject(timeObj);
            } else if (operation.equals("voipRTTHistory")) {
                reportObject = new IpslaRTTReportObject(timeObj);
            } else if (operation.equals("icmpEchoSLAViolation")) {
                reportObject = new IpslaEchoSLAViolation(timeObj);
            } else if (operation.equals("icmpEchoRttHistory")) {
                reportObject = new IpslaEchoRttReport(timeObj);
            } else if (operation.equals("icmpEchoErrorsHistory")) {
                reportObject = new IpslaEchoErrorsReport(timeObj);
            }
			reportObject.setTimeZone(timeZone);
            request.setAttribute("viewId", "reports");
            // monitorId is the normalised probeId parameter and is null or empty when none was
            // sent.
            reportObject.monitorId = wanMonitorId;
            String viewAs = request.getParameter("viewAs") + "";
            if ((viewAs != null && viewAs.equals("EMAIL")) || viewAs.equals("PDF") || viewAs.equals("PrintPreview")) {
                reportObject.isFromPdfRequest = true;
                return exportReport(mapping, request, response, out, reportObject);
            }
            setIpslaReportTableProps(reportObject, request, operation);
            Map reportTableAttr=reportObject.getTableData();
			List chartInfoList = reportObject.getChartData(session, out);
            request.setAttribute("emailSubject", (String) reportTableAttr.get("title"));
            checkMailServer(request);
            request.setAttribute("tableProps", reportTableAttr);
            request.setAttribute("chartInfoList", chartInfoList);
            String operType = request.getParameter("operType");
            Map paginationAttr = null;
            paginationAttr = (Map) reportTableAttr.get("paginationAttr");
            IpslaWebClientUtil.putAllAttributes(request, paginationAttr);
            // ajaxShowChart re-renders charts and tables together. chartInfoList is set both for
            // it and for the full page.
            if (operType != null && operType.equals("ajaxPageNavigation")) {
                return mapping.findForward("showTableRecords");
            } else  if (operType != null && operType.equals("ajaxShowChart")) {
				 return mapping.findForward("showChartsAndTables");
			}else {
                return mapping.findForward("ipslaReportTiles");
            }
        }
        // Reached only when operation is null or matches no branch.
        return null;

    }

    /**
     * This method provides the generated report either in print preview, email or pdf viewer.
     * @param mapping
     * @param request
     * @param response
     * @param out
     * @param reportObject
     * @return
     */
    private ActionForward exportReport(ActionMapping mapping,
                                       HttpServletRequest request,
                                       HttpServletResponse response,
                                       PrintWriter out,
                                       IpslaReportObject reportObject) {
        // Builds the table and chart data once, then branches on viewAs. PDF renders through
        // generatePDF and forwards to PdfView. EMAIL generates the PDF for mail and writes
        // NoMailServer to the response when no server is configured. PrintPreview forwards to
        // showChartsAndTables with table and chart attributes. Any other value returns null.
        HttpSession session = request.getSession();
        String viewAs = request.getParameter("viewAs") + "";
        Map reportTableAttr = reportObject.getTableData();
        List chartInfoList = reportObject.getChartData(session, out);
        request.setAttribute("emailSubject", (String) reportTableAttr.get("title"));

        Object[] args = {(String) reportTableAttr.get("title")};
        request.setAttribute("message", MessageFormat.format("Email Content", args));
        if (viewAs != null && viewAs.equals("PDF")) {
            IpslaWebClientUtil.generatePDF(reportObject, request, response);
            return mapping.findForward("PdfView");
        } else if (viewAs != null && viewAs.equals("EMAIL")) {
            Properties mailServerProps = checkMailServer(request);
            IpslaWebClientUtil.generatePDFToMail(reportObject, request, response);
            try {
                // A fresh writer is fetched because EMAIL requests received a null writer from
                // getPrintWriter.
                out = response.getWriter();
            } catch (Exception e) {
            }
            // With a mail server configured, nothing is written, and the null forward tells Struts
            // the response is already handled.
            if (mailServerProps != null) {
                return null;
            }
            request.setAttribute("failure", "Error Sending Mail");
            request.setAttribute("failuremsg", "Error Sending Mail");
            out.write("NoMailServer");
            out.flush();
            out.close();
            return null;

        } else {
            request.setAttribute("tableProps", reportTableAttr);
            request.setAttribute("chartInfoList", chartInfoList);
            if (viewAs != null && viewAs.equals("PrintPreview")) {
                request.setAttribute("printPreview", request.getParameter("viewAs"));
                return mapping.findForward("showChartsAndTables");
            }
        }

        return null;
    }

    /**
     * Operations starting with voip get every VoIP probe; any other operation gets
     * getAllProbeList(1).
     */
    private List getMonitorList(String operation) {
        List monitorList = new ArrayList(2);
        if (operation.startsWith("voip")) {
            monitorList = IPSLADBUtil.getAllVoipProbes();
        } else {
            monitorList = IPSLADBUtil.getAllProbeList(1);
        }
        return monitorList;
    }

    /**
     * This method returns the list of chart data based on the collector type specified.
     * @param timeObj
     * @param probeId
     * @param collectorType
     * @param session
     * @return List
     */
    public List getChartList(TimeObject timeObj, String probeId, int collectorType, HttpSession session, PrintWriter out,String timeZone) {
        // Chart lists per collector type, in list order. VoIP: MOS, jitter, latency, errors, RTT.
        // Echo: SLA bars, error bars, RTT trend. Video: jitter, IPDV, latency, errors. Any other
        // type returns an empty list. A null timeZone falls back to the session's userTimeZone.
        List chartList = new ArrayList();
		if(timeZone == null){
			timeZone = (String) session.getAttribute("userTimeZone");
		}
        if (collectorType == IPSLADBUtil.VOIP_JITTER_INT) {
            IpslaReportObject mosReport = new IpslaMOSReportObject(timeObj);
            IpslaReportObject jitterReport = new IpslaJitterReportObject(timeObj);
            IpslaReportObject errorsReport = new IpslaVoipErrorsReport(timeObj);
            IpslaReportObject latencyReport = new IpslaLatencyReportObject(timeObj);
            IpslaReportObject rttReport = new IpslaRTTReportObject(timeObj);
			if(timeZone == null){
				timeZone = (String) session.getAttribute("userTimeZone");
			}
            mosReport.setTimeZone(timeZone);
            jitterReport.setTimeZone(timeZone);
            errorsReport.setTimeZone(timeZone);
            latencyReport.setTimeZone(timeZone);
            rttReport.setTimeZone(timeZone);

            List mosChart = mosReport.getChartData(probeId, session, out);
            List posNegJitter = jitterReport.getChartData(probeId, session, out);
            List voipErr = errorsReport.getChartData(probeId, session, out);
            List latencyChart = latencyReport.getChartData(probeId, session, out);
            List rttChart = rttReport.getChartData(probeId, session, out);
            chartList.add(mosChart);
            chartList.add(posNegJitter);
            chartList.add(latencyChart);
            chartList.add(voipErr);
            chartList.add(rttChart);
        } else if (collectorType == IPSLADBUtil.UDP_ECHO_INT) {
            IpslaReportObject slaReport = new IpslaEchoSLAViolation(timeObj);
            IpslaReportObject rttReport = new IpslaEchoRttReport(timeObj);
            IpslaReportObject errorsReport = new IpslaEchoErrorsReport(timeObj);
            slaReport.setTimeZone(timeZone);
            rttReport.setTimeZone(timeZone);
            errorsReport.setTimeZone(timeZone);
            List slaBarChart = slaReport.getChartData(probeId, session, out);
            List errorsBarChart = errorsReport.getChartData(probeId, session, out);
            List rttTrendChart = rttReport.getChartData(probeId, session, out);
            chartList.add(slaBarChart);
            chartList.add(errorsBarChart);
            chartList.add(rttTrendChart);
        } else if (collectorType == IPSLADBUtil.VIDEO_INT) {
            IpslaReportObject jitterReport = new IpslaVideoReportObject(timeObj);
            IpslaReportObject ipdvIaReport = new IpslaVideoReportObject(timeObj);
            IpslaReportObject latencyReport = new IpslaVideoReportObject(timeObj);
            IpslaReportObject errorsReport = new IpslaVideoReportObject(timeObj);
            jitterReport.setTimeZone(timeZone);
            ipdvIaReport.setTimeZone(timeZone);
            latencyReport.setTimeZone(timeZone);
            errorsReport.setTimeZone(timeZone);
            List posNegJitter = jitterReport.getJitterVideoChartData(probeId, session, out);
            List ipdvIaChart = ipdvIaReport.getIPDVIAJVideoChartData(probeId, session, out);
            List latencyChart = latencyReport.getLatencyVideoChartData(probeId, session, out);
            List errorsChart = errorsReport.getErrorVideoChartData(probeId, session, out);
            chartList.add(posNegJitter);
            chartList.add(ipdvIaChart);
            chartList.add(latencyChart);
            chartList.add(errorsChart);


        }
        return chartList;
    }

    /**
     * This method returns the list of dail data for the specified collector type, also for the given
     * probeId if any specified.
     * @param wanMonitorId
     * @param collectorType
     * @return List
     */
    public List getDials(String wanMonitorId, int collectorType, PrintWriter out ,String timeZone) {
        // Passes a null window, so the detailed overload uses the last hour in the given zone.
        return getDials(wanMonitorId, collectorType, out, null, timeZone);
    }

    /**
     * This method returns the list of dail data for the specified collector type, also for the given
     * probeId if any specified and the timeObject.
     * @param monitorId
     * @param collectorType
     * @param timeObj1
     * @return List
     */
    public List getDials(String monitorId, int collectorType, PrintWriter out, TimeObject timeObj1,String timeZone) {
        // A null timeObj1 means the last hour. VoIP jitter returns the jitter dials plus one RTT
        // dial; UDP echo returns the RTT dials; video returns the video dials. Any other collector
        // type returns null, so callers must accept a null list.
        TimeObject timeObj;
        if (timeObj1 != null) {
            timeObj = timeObj1;

        } else {
            timeObj = IPSLAUtil.getLastHour(timeZone);
        }
        if (collectorType == IPSLADBUtil.VOIP_JITTER_INT) {
            IpslaReportObject jitterReport = new IpslaJitterReportObject(timeObj);
            jitterReport.setTimeZone(timeZone);
            jitterReport.monitorId = monitorId;
            List dialsList = jitterReport.getDials(out);
            IpslaReportObject rttReport = new IpslaRTTReportObject(timeObj);
            rttReport.setTimeZone(timeZone);
            rttReport.monitorId = monitorId;
            List rttDial = rttReport.getDials(out);
            // Only the first RTT dial is appended, and only when one exists, so the jitter list
            // grows by at most one entry.
            if (!rttDial.isEmpty()) {
                Map rttDialProps = (Map) rttDial.get(0);
                dialsList.add(rttDialProps);
            }
            return dialsList;
        } else if (collectorType == IPSLADBUtil.UDP_ECHO_INT) {
            IpslaReportObject rttReport = new IpslaEchoRttReport(timeObj);
            rttReport.setTimeZone(timeZone);
            rttReport.monitorId = monitorId;
            List rttDial = rttReport.getDials(out);
            return rttDial;
        } else if (collectorType == IPSLADBUtil.VIDEO_INT) {
              IpslaReportObject videoReport = new IpslaVideoReportObject(timeObj);
              videoReport.setTimeZone(timeZone);
              videoReport.monitorId = monitorId;
              List dialsList = videoReport.getVideoDials(out);
              return dialsList;

        }

        return null;
    }

    /**
     * This method returns the list of digital meter data for the specified collector type, also for
     * the given probeId if any specified and the timeObject.
     * @param collectorType
     * @param probeId
     * @param timeObj
     * @return List
     */
    private List getDigitalMeters(int collectorType, String probeId, TimeObject timeObj,String timeZone) {
        // Two meter groups per type are concatenated: VoIP latency then packet loss, echo SLA
        // violation then errors, video latency then jitter. Unknown types yield an empty list.
        // Each report gets monitorId before its meter call.
        List meterList = new ArrayList();
        if (collectorType == IPSLADBUtil.VOIP_JITTER_INT) {
            IpslaReportObject latencyMeter = new IpslaLatencyReportObject(timeObj);
            latencyMeter.setTimeZone(timeZone);
            latencyMeter.monitorId = probeId;
            meterList.addAll(latencyMeter.getDigitalMeter());

            IpslaReportObject packetLoss = new IpslaPacketLossReport(timeObj);
            packetLoss.setTimeZone(timeZone);
            packetLoss.monitorId = probeId;
            meterList.addAll(packetLoss.getDigitalMeter());
        } else if (collectorType == IPSLADBUtil.UDP_ECHO_INT) {
            IpslaReportObject slaMeter = new IpslaEchoSLAViolation(timeObj);
            slaMeter.setTimeZone(timeZone);
            slaMeter.monitorId = probeId;
            meterList.addAll(slaMeter.getDigitalMeter());
            IpslaReportObject errorsStatistic = new IpslaEchoErrorsReport(timeObj);
            errorsStatistic.setTimeZone(timeZone);
            errorsStatistic.monitorId = probeId;
            meterList.addAll(errorsStatistic.getDigitalMeter());
        } else if (collectorType == IPSLADBUtil.VIDEO_INT) {
              IpslaReportObject latencyMeter = new IpslaLatencyReportObject(timeObj);
              latencyMeter.setTimeZone(timeZone);
              latencyMeter.monitorId = probeId;
              meterList.addAll(latencyMeter.getVideoDigitalMeter());
              IpslaReportObject  jitterVideo = new IpslaJitterObject(timeObj);
              jitterVideo.setTimeZone(timeZone);
              jitterVideo.monitorId = probeId;
              meterList.addAll(jitterVideo.getVideoDigitalMeter());

        }
        return meterList;
    }

    /**
     * Escape placed before the underscore in the alarm entity pattern. It is a backslash by
     * default and empty when the dbType system property is MSSQL. A missing dbType property throws
     * inside the try and keeps the backslash.
     */
    private String getMySqlEscapeChar(){
        String result = "\\";
        try{
        	if(System.getProperty("dbType").equals("MSSQL")){
        		result = "";
        	}
        }catch(Exception e){
        }
        return result;
    }

    /**
     * Returns the probeId request parameter as a numeric id; null or empty values are returned as they are.
     */
    private static String getProbeIdParameter(HttpServletRequest request) {
        // Parsing and printing again strips leading zeros, so 0042 becomes 42. A value that is not
        // a whole number throws NumberFormatException to the caller.
        String probeId = request.getParameter("probeId");
        if (probeId != null && probeId.length() > 0) {
            probeId = Long.toString(Long.parseLong(probeId));
        }
        return probeId;
    }

    /**
     * Gathers everything the snapshot header needs for one probe into collectorProps and stores it
     * as probeDetails. This covers names, poll details, troubleshoot parameters, latest status,
     * per-type test parameters and threshold limits. The values from getProbeDetails are cast
     * directly, so they must be Integer, String and Long as used.
     */
    private void getProbeDetails(HttpServletRequest request) {
        int collectorType = -1;
        Long operationIdL = -1L;
        String srcName = "";
        String targetName = "";
        String collectorName = "";
        String operationId = "";
        String probeId = getProbeIdParameter(request);
        String moName = probeId;
        String escapeChar = getMySqlEscapeChar();
        // Alarm entity pattern. VoIP probes match IPSLA_VOIP_<id>_*; other probes match both
        // IPSLA_<id>_* and IPSLA_ECHO_<id>_* while excluding IPSLA_VOIP*. escapeChar sits before
        // the underscore that precedes each wildcard.
        String entity = "IPSLA_" + probeId + escapeChar + "_*";
        Map collectorProps = IPSLADBUtil.getProbeDetails(probeId);
            if (collectorProps != null && !collectorProps.isEmpty()) {
            collectorType = (Integer) collectorProps.get("COLLECTORTYPE_ID");
            collectorName = (String) collectorProps.get("COLLECTORNAME");
            srcName = (String) collectorProps.get("SOURCENAME");
            targetName = (String) collectorProps.get("TARGETNAME");
                operationIdL = (Long) collectorProps.get("OPERATION_ID");
                operationId = operationIdL.toString();
            }
        if(collectorType == IPSLADBUtil.VOIP_JITTER_INT) {
            entity = "IPSLA_VOIP_" + probeId + escapeChar + "_*";

        }
            else {
                entity = entity + ",IPSLA_ECHO_" + probeId + escapeChar+"_*&&!IPSLA_VOIP*";
            }
            // getPollDetails removes PERIOD and LASTTIMEVALUE and puts back formatted strings, so
            // it must run before anything that displays them.
            getPollDetails(request,collectorProps);
        // monitorType defaults to VoIPMonitor, so an unrecognised collector type is treated like
        // VoIP for the troubleshoot parameters.
        String monitorType = "VoIPMonitor";
        if(collectorType == IPSLADBUtil.VOIP_JITTER_INT) {
            monitorType = "VoIPMonitor";
        }else if(collectorType == IPSLADBUtil.UDP_ECHO_INT) {
            monitorType = "WANMonitor";
        }else if(collectorType == IPSLADBUtil.VIDEO_INT){
			  monitorType = "video";
		    }
        IPSLAFormValidation ipslaForm = new IPSLAFormValidation();
        ConfigureIPSLAMonitor configmon=new ConfigureIPSLAMonitor();
        SnmpTarget target = null;
        // Stores troubleshoot form parameters on the request for this monitor type; no SNMP target
        // is supplied.
        ipslaForm.setTroubleShootParams(request,monitorType,target, configmon,srcName,targetName,collectorName,operationId);

        // MOProperties, an empty NOTIFICATION vector and an empty recentAlarms vector are added to
        // the map. A failure is logged, and the rest of the details are still built.
        try {
            Map moProps = ConfigureIPSLAMonitor.getMOPropsForProbe(moName);
            collectorProps.put("MOProperties",moProps);
            Vector notifVec = new Vector();
            collectorProps.put("NOTIFICATION", notifVec);
            Properties criteria = new Properties();
            criteria.setProperty("entity", entity);
            request.getUserPrincipal().getName();
            Vector recentAlarms = new Vector();
            collectorProps.put("recentAlarms", recentAlarms);
        } catch (Exception e) {
           System.err.println("Error: could not get Managed Object( " + moName + " ) details / recent alarms, for :" + collectorName);
           e.printStackTrace();
       }

        String probeGroupId = collectorProps.get("PROBEGROUP_ID") + "";
        // The latest status and troubleshoot link are skipped for video probes.
        if(collectorType != IPSLADBUtil.VIDEO_INT){
            getLatestOperationStatus(probeId, collectorType, collectorProps, (String)request.getSession().getAttribute("userTimeZone"));
        }
        // VoIP reads codec, request size and inter-packet interval from getVoipMonitorDetails. The
        // frequency text is concatenated, for example Send 1000 packets (172 bytes each) 20 msec
        // apart, every 1 minute, using the Units.bytes label. The 1000 is a fixed count, not a
        // value read from the probe.
        if (collectorType == IPSLADBUtil.VOIP_JITTER_INT) {
            collectorProps.put("type", "VOIP");
            Map voipMonitorDetails = IPSLADBUtil.getVoipMonitorDetails(probeId);
            String codecStr = voipMonitorDetails.get("CODEC_DISPLAYTEXT") + "";
            String packetSize = voipMonitorDetails.get("REQUEST_SIZE") + "";
            String interPacketDelay = voipMonitorDetails.remove("INTERPACKET_INTERVAL") + "";
            String noOfPackets = "1000";//default
            String packetSizeUnit = bundle.getString("Units.bytes");
            Map voipTestParams = new HashMap();
            voipTestParams.put("codec", codecStr.toLowerCase());
            voipTestParams.put("packetSize", packetSize + " " + packetSizeUnit);
            String msg = "Send " + noOfPackets + " packets (" + packetSize + " " + packetSizeUnit + " each) "
                    + interPacketDelay + " msec apart, every 1 minute";
            MessageFormat form = new MessageFormat(msg);
            Object[] testArgs = {noOfPackets, packetSize, packetSizeUnit, interPacketDelay};
            String description = form.format(testArgs);
            voipTestParams.put("frequency", description);
            collectorProps.put("testParams", voipTestParams);
        } else if ( collectorType == IPSLADBUtil.UDP_ECHO_INT) {
            collectorProps.put("type", "RTT");
            Map icmpEchoTestParams = new HashMap();
            String echopayload = collectorProps.get("ECHOPAYLOAD")+"";
			String payLoadUnit=bundle.getString("Units.Kbytes");
			String freqUnit=bundle.getString("ipsla.seconds");
            icmpEchoTestParams.put("packetSize", echopayload + " "+payLoadUnit);
            Map Echomap=IPSLAUtil.getEchoSettingsTemplate();
            int Pollint=(Integer)Echomap.get("Pollinterval");

            icmpEchoTestParams.put("frequency", Pollint + " " + freqUnit);
            icmpEchoTestParams.put("timeout",collectorProps.get("TIMEOUT") + " " +freqUnit);
            collectorProps.put("testParams", icmpEchoTestParams);
         }
	else if (collectorType == IPSLADBUtil.VIDEO_INT) {
			collectorProps.put("type", "video");
            Map videoMonitorDetails = IPSLADBUtil.getVoipMonitorDetails(probeId);
            String codecStr = videoMonitorDetails.get("CODEC_DISPLAYTEXT") + "";
            String packetSize = videoMonitorDetails.get("REQUEST_SIZE") + "";
			String speed = videoMonitorDetails.get("CODEC_SPEED") + "";
            String codecDesc = videoMonitorDetails.get("CODEC_DESCRIPTION") + "";
            String interPacketDelay = videoMonitorDetails.remove("INTERPACKET_INTERVAL") + "";
            String noOfPackets = "1000";//default
            String packetSizeUnit = bundle.getString("Units.bytes");
            Map videoTestParams = new HashMap();
			String freqUnit = bundle.getString("ipsla.seconds");
			videoTestParams.put("timeout", collectorProps.get("TIMEOUT") + " " +freqUnit);
            videoTestParams.put("codec", codecStr.toLowerCase());
			videoTestParams.put("speed", speed);
			videoTestParams.put("codecDesc",codecDesc);
            String msg = "Send " + noOfPackets + " packets (" + packetSize + " " + packetSizeUnit + " each) "
                    + interPacketDelay + " msec apart, every 1 minute";
            MessageFormat form = new MessageFormat(msg);
            Object[] testArgs = {noOfPackets, packetSize, packetSizeUnit, interPacketDelay};
            videoTestParams.put("packetSize", packetSize + " " + packetSizeUnit);
            videoTestParams.put("frequency", form.format(testArgs));
            collectorProps.put("testParams", videoTestParams);
		}
        // Threshold limits for the probe group and collector type are attached only when the
        // lookup returns a list.
        List thresholdLimits = IPSLADBUtil.getAllThresholdLimits(probeGroupId, collectorType);
        if (thresholdLimits != null)
            collectorProps.put("thresholdVariables", thresholdLimits);
        request.setAttribute("probeDetails", collectorProps);
    }

    /**
     * This method fetches the latest success percentage status and sets link to troubleshoot devices.
     * @param probeId
     * @param collectorType
     * @param collectorProps
     */
    private void getLatestOperationStatus(String probeId, int collectorType, Map collectorProps,String timeZone) {
        // Reads the latest completion percentage. When there are rows, the last one is used: 97.5
        // gives 97.5 % Success and, being below 100, a link to the errors-history report for the
        // type with period 6. With no rows, the status is the ipsla.notMonitored text and the link
        // opens the troubleshoot form instead.
        String qry = IpslaQueryGenerator.getInstance().getLatestOperationStatus(probeId, timeZone);
        List list = IPSLADBUtil.executeQuery(qry);
        String troubleshootReportId = "";
        if(collectorType == IPSLADBUtil.VOIP_JITTER_INT) {
            troubleshootReportId = "voipErrorsHistory";
        }else if(collectorType == IPSLADBUtil.VIDEO_INT) {
            troubleshootReportId = "videoErrorsHistory";
        }else {
            troubleshootReportId  =  "icmpEchoErrorsHistory";
        }
        if (list != null && !list.isEmpty()) {
			//Retrieve the last node
			int getnode=0;
			// The list is known to be non-empty here, so getnode is always the last index.
			if(list.size() > 0)
			getnode = list.size() - 1;
        	Map props = (Map)list.get(getnode);
				String unit="%";
                float success = ((Number) props.get("completionPerc")).floatValue();
                String completionPerc = success + " " +unit+" " + "Success";
                collectorProps.put("successPercent", completionPerc);
                if (success < 100.0) {
                    String today = "6";
                    String link = "javascript:openGraphWindow('ipslaReports.do?probeId=" + probeId + "&operation=" + troubleshootReportId + "&period="+today+"&selectedTab=Home','Reports',1050,625);";
                    collectorProps.put("troubleshootLink", link);
                }
            } else {
				collectorProps.put("successPercent", bundle.getString("ipsla.notMonitored"));

			// The troubleshoot form's monitor type comes from COLLECTORTYPE_ID: 3 gives
			// VoIPMonitor, 22 gives video, and any other value gives WANMonitor.
			Integer type = (Integer) collectorProps.get("COLLECTORTYPE_ID");
            String monitorType = "WANMonitor";
			if(type.intValue() == 3){
                monitorType = "VoIPMonitor";
			}
            else if(type.intValue() == 22){
                 monitorType = "video";
			}
            else{
                monitorType = "WANMonitor";
             }
			String link = "javascript:openGraphWindow('IPSLAFormValidation.do?action=troubleshoot&monitorType="+monitorType+"&srcName="+collectorProps.get("SOURCENAME")+"&operationId="+collectorProps.get("OPERATION_ID")+"','','600','300','');";
				collectorProps.put("troubleshootLink", link);
		}
	}

    /**
     * This method sets the polling interval and last updated time details to the collector properties.
     * @param collectorProps
     */
    private void getPollDetails(HttpServletRequest request,Map collectorProps) {
        String probeId = request.getParameter("probeId")+"";
        // PERIOD and LASTTIMEVALUE are removed before being replaced. When the last update is 0,
        // neither is put back and helpText is set instead. PERIOD is divided by 60 and labelled
        // min, so 300 shows as 5 min; integer division drops the remainder, so 90 shows as 1 min.
        int period = (Integer) collectorProps.remove("PERIOD");
        long lastUpdatedTime = (Long) collectorProps.remove("LASTTIMEVALUE");
        if (lastUpdatedTime != 0) {
            Date date = new Date(lastUpdatedTime);
            // The last update time is shown as MMM dd, HH:mm in the user's session zone.
            SimpleDateFormat df = new SimpleDateFormat("MMM dd, HH:mm");
            String userTimeZone = (String) request.getSession().getAttribute("userTimeZone");
            df.setTimeZone(TimeZone.getTimeZone(userTimeZone));
            collectorProps.put("LASTTIMEVALUE", df.format(date));
			String unit="min";

		    int intervalHr = period/60;
			collectorProps.put("PERIOD", intervalHr +" "+unit);
        }else {
            collectorProps.put("helpText", "Yet To");
        }
    }

   /**
    * This method returns the PrintWriter based on the type of report view HTML, Pdf format.
    * @param request
    * @param response
    * @return PrintWriter
    */
    private PrintWriter getPrintWriter(HttpServletRequest request, HttpServletResponse response) {
        // Concatenating with "" makes viewAs null-safe. PDF and EMAIL get a null writer so no HTML
        // is written to the response. Anything else gets the response writer, or null if getWriter
        // fails.
        String viewAs = request.getParameter("viewAs") + "";
        boolean viewAsPDF = viewAs.equals("PDF");
        if (!viewAsPDF) {
          viewAsPDF = viewAs.equals("EMAIL");
        }
        PrintWriter out = null;
        if (!viewAsPDF) {
            try {
                out = response.getWriter();
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
        return out;
    }

    /**
     * This method sets the necessary table properties for the specified report.
     * @param reportObject
     * @param request
     * @param operation
     */
    private void setIpslaReportTableProps(IpslaReportObject reportObject, HttpServletRequest request, String operation) {
        // An explicit viewLength parameter wins. Without one: no session props gives 10 rows from
        // index 1; a session reports value other than null, empty or -1 is used from index 1;
        // otherwise viewLength stays null or empty. FROM_INDEX and PAGE_NUMBER override only when
        // sent, while TO_INDEX and RANGE are always copied, null included.
        HttpSession session = request.getSession();
        Map sessionProps = (Map) session.getAttribute("viewLengthProps");
        String wanMonitorId = getProbeIdParameter(request);
        String viewLen = request.getParameter("viewLength");
        String viewLenInSession = null;
        if (sessionProps != null) {
            // Concatenation turns a missing reports entry into the text null, which the check
            // below treats like no setting.
            viewLenInSession = sessionProps.get("reports") + "";
        }
        if (viewLen == null || viewLen.equals("")) {
            if (viewLenInSession == null) {
                viewLen = "10";
                reportObject.startIndex = "1";
            } else if(!viewLenInSession.equals("null") && !viewLenInSession.equals("") && !viewLenInSession.equals("-1")) {
                viewLen = viewLenInSession;
                reportObject.startIndex = "1";
            }
        }
        reportObject.viewLength = viewLen;
        String startIndex = request.getParameter("FROM_INDEX");
        if (startIndex != null) {
            reportObject.startIndex = startIndex;
        }
        reportObject.endIndex = request.getParameter("TO_INDEX");
        reportObject.range = request.getParameter("RANGE");
        String pageNumber = request.getParameter("PAGE_NUMBER");
        if (pageNumber != null) {
            reportObject.pageNumber = pageNumber;
        }
        String probeIdParam = "";
        if (wanMonitorId != null && !wanMonitorId.equals("")) {
            probeIdParam = "&probeId=" + wanMonitorId;
        }
        // The callback reloads this same operation through AJAX into showTable, keeping the probe
        // filter when one is set.
        reportObject.callBackURL = "javascript:invokeAjaxURL('/reports/ipslaReports.do?operation=" + operation + probeIdParam + "','showTable','false');";
    }

    /**
     * This method sets the list of Monitor Names for the specified monitorList and also sets
     * flag whether to display Show All option and also to set the selected MonitorName.
     * @param request
     * @param probeId
     * @param monitorList
     */
    private void setVoipMonitorNameList(HttpServletRequest request, String probeId, List monitorList) {
        // A leading Show All entry is shown only when no probe is selected, followed by one entry
        // per monitor named source - target. header is true when the collector name differs from
        // the previous entry, so consecutive monitors of one collector share a header: collectors
        // A, A, B give true, false, true. The entry whose id equals probeId is marked selected.
        int size = monitorList.size();
        List result = new ArrayList(size);
        Map firstItem = new HashMap();
        firstItem.put("collectorname", "");
        firstItem.put("name", "Show All");
        firstItem.put("id", "");
        firstItem.put("show", "true");
        if (probeId != null) {
            firstItem.put("show", "false");
        }
        result.add(firstItem);
        String lastEntry = "";
        String showHeader = "";
        for (int i = 0; i < size; i++) {
            Map props = (Map) monitorList.get(i);
            String name = props.get("COLLECTORNAME") + "";
            String target = props.get("TARGETNAME") + "";
            String source = props.get("SOURCENAME") + "";
            String monitorId = props.get("PROBE_ID") + "";
            Map monitorProps = new HashMap();
            if (name != null && !name.equals(lastEntry)) {
                showHeader = "true";
            }
            monitorProps.put("header", showHeader);
            monitorProps.put("collectorname", name);
            monitorProps.put("name", source + " - " + target);
            monitorProps.put("id", monitorId);
            monitorProps.put("select", "false");
            if (probeId != null && probeId.equals(monitorId)) {
                monitorProps.put("select", "true");
            }
            result.add(monitorProps);
            showHeader = "false";
            lastEntry = name;
        }
        request.setAttribute("monitorList", result);
    }

    /**
     * To check whether a valid Mail Server is configured by the user.
     * @param request
     * @return Properties
     */
    private Properties checkMailServer(HttpServletRequest request) {
        // A non-null runtime info result counts as a configured mail server: it fills the
        // addresses, the subject, the message and the MailServerAvlble flag. A null result is
        // returned unchanged and leaves those attributes unset.
        Properties mailServerProps = IPSLADBUtil.getInstance().getRunTimeInfo();
            if (mailServerProps != null) {
            request.setAttribute("toEmailid", mailServerProps.getProperty("emailid"));
            request.setAttribute("fromEmailid", mailServerProps.getProperty("fromemailid"));
            String titleIs = (String) request.getAttribute("emailSubject");
            request.setAttribute("emailSubject", titleIs);
            Object[] args1 = {titleIs};
            request.setAttribute("message", MessageFormat.format("Content", args1));
            request.setAttribute("MailServerAvlble", "true");
        }
        return mailServerProps;
    }

    /**
     * Handles the email request for the generated report when a mail server is configured.
     * @param request
     * @param graphProps
     * @param mailServerProps
     */
    private void sendEmail(HttpServletRequest request, Properties graphProps, Properties mailServerProps) {
        // Wraps the single graph in a list and hands it to the list overload.
        List propList = new ArrayList(2);
        propList.add(graphProps);
        sendEmail(request, propList, mailServerProps);
    }

    private void sendEmail(HttpServletRequest request, List graphProps, Properties mailServerProps) {
        if (mailServerProps != null) {
            try {
                System.out.println("send email");
            } catch (Exception exe) {
                exe.printStackTrace();
            }
        }
    }

    /**
     * Wraps the single graph properties in a list and hands them to the list overload.
     */
    private String fetchPDFReport(HttpServletRequest request, Properties prop) {
		List propList = new ArrayList(2);
		propList.add(prop);
		return fetchPDFReport(request, propList);
    }


	private String fetchPDFReport(HttpServletRequest request, List list) {
	   return "";
	}

	/**
	 * Error distribution chart for the requested probe: six stacked series whose colours match by
	 * index, with Not Monitored last. Every bucket of the window starts as a placeholder with Not
	 * Monitored at 100. Buckets with data are replaced by rows from getErrorsData, where Not
	 * Monitored is 0. Returns header, image path and axis image, or null when no image was
	 * produced.
	 */
	private Properties fetchErrorsGraph(TimeObject timeObj, HttpServletRequest request, HttpServletResponse response) {
        String probeId = getProbeIdParameter(request);
        Timestamp stTime = timeObj.startTime;
        Timestamp endTime = timeObj.endTime;
        String[] seriesNames = {"Busies", "Sequence Errors","Drops","Timeouts","Verify Errors","Not Monitored"};
        Properties graphProp = fillCommon3DGraphProps(timeObj, request);
        // HEIGHT overrides the 270 set by fillCommon3DGraphProps, so this line must follow that
        // call.
        graphProp.setProperty("HEIGHT", "285");
		String[] colors = {"153,102,51", "255,51,153", "193,4,53", "255,115,0", "161,153,146", "88,167,220"};
		graphProp.put("colors", colors);
        request.setAttribute("pageHeader", "Link Errors");
        Properties specPatt = new Properties();

        // Tooltip patterns keyed by series name; Not Monitored has no pattern.
        specPatt.setProperty("Busies", "$value% Busies");
		specPatt.setProperty("Sequence Errors", "$value% Sequence Errors");
		specPatt.setProperty("Drops", "$value% Drops");
		specPatt.setProperty("Timeouts", "$value% Timeouts");
		specPatt.setProperty("Verify Errors", "$value% Verify Errors");
        graphProp.put("specialPatterns", specPatt);
        Double minVal = new Double(0);
		Double maxVal = new Double(100);
		Map defaultDataMap = getDummyDataMap(timeObj,seriesNames , minVal, maxVal);
		Map dataMap = getErrorsData(probeId, timeObj);
        defaultDataMap.putAll(dataMap);
        String imgFilePath = ChartGenerator.generateStackedBarGraph3D(graphProp, seriesNames, defaultDataMap, request.getSession(), getWriter(graphProp, response), colors, "Distribution (%)", "Hours", null, null);
        if(imgFilePath != null) {
            Properties ppp = new Properties();
            ppp.setProperty("GraphHeader", "Link Errors");
            ppp.setProperty("graphPath", imgFilePath);
            ppp.setProperty("YaxisLabel", getImagePath(request, "distribution.png"));
			return ppp;
        }
        return null;
    }

    /**
     * This method returns the sorted Map of Errors Information for specified probeId and timeObject.
     * @param probeId
     * @param timeObj
     * @return Map
     */
    private LinkedHashMap getErrorsData(String probeId, TimeObject timeObj) {
       // One entry per row, keyed by displayDate, holding the five error counts as strings and Not
       // Monitored as 0. The timeouts series reads TOTALPACKETSLATE. A repeated displayDate
       // replaces the earlier values but keeps the earlier position in the LinkedHashMap.
       String qry = IpslaQueryGenerator.getInstance().getErrorsData(probeId, timeObj);
       List list = IPSLADBUtil.executeQuery(qry);
       int size = list.size();
       LinkedHashMap dataMap = new LinkedHashMap();
       Double minVal = new Double(0);

       for (int i = 0; i < size; i++) {
           Map props = (Map) list.get(i);
           String time = props.get("displayDate") + "";

		   String totalBusies=props.get("TOTALBUSIES")+"";
		   String totalSeq= props.get("TOTALSEQERRORS")+"";
		   String totalDrops=props.get("TOTALDROPS")+"";
		   String totalTimeouts =props.get("TOTALPACKETSLATE")+"";
		   String verifyErrors = props.get("VERIFYERRORS")+"";
           HashMap valMap = new HashMap();

		   valMap.put("Busies", totalBusies);
		   valMap.put("Sequence Errors", totalSeq);
		   valMap.put("Drops",totalDrops);
		   valMap.put("Timeouts",totalTimeouts);
		   valMap.put("Verify Errors",verifyErrors);
           valMap.put("Not Monitored", minVal);
           dataMap.put(time+ "", valMap);
       }
       return dataMap;
    }

	/**
	 * RTT trend for one probe with Max, Min and Avg series, keyed by collection time in epoch
	 * milliseconds. There is no placeholder fill, so only polled times appear. A PDF request sets
	 * the PDF property, which makes getWriter return null. Any exception, including a bad
	 * timestamp, yields null.
	 */
	private Properties fetchRttGraph(String probeId, TimeObject timeObj,HttpServletRequest request, HttpServletResponse response) {
			String[] seriesNames = {"Max", "Min","Avg"};
			List list=getRttGraphData(probeId, timeObj);
		    String viewAs = request.getParameter("viewAs") + "";
			boolean pdfPart = viewAs.equals("PDF");
			Properties graphProp = new Properties();
			if(pdfPart)
				graphProp.setProperty("PDF", "YES");

			try{
				 int size = list.size();
				 LinkedHashMap dataMap = new LinkedHashMap();
				 for (int i = 0; i < size; i++) {
					Map props = (Map) list.get(i);
					String min = props.get("Min")+"";
					String avg=props.get("Avg")+"";
					String max=props.get("Max")+"";
					Timestamp timeStamp=IPSLAUtil.getTimestamp(props.get("COLLECTIONTIME"));
					long time = timeStamp.getTime();
					Properties map=new Properties();
					map.put("Min", min);
					map.put("Avg", avg);
					map.put("Max", max);
					dataMap.put(time+"", map);
				   }
					String imgFilePath = ChartGenerator.generateIpSlaRttGraph(seriesNames, dataMap, request.getSession(),getWriter(graphProp, response));
					if(imgFilePath == null){
						return null;
					}else{
						Properties ppp = new Properties();
						ppp.setProperty("GraphHeader", "Link Latency");
						ppp.setProperty("graphPath", imgFilePath);
						ppp.setProperty("YaxisLabel", "");
						return ppp;
					}
			}catch(Exception e){
				e.printStackTrace();
				return null;
			}
	}

	/**
     * This method returns the list of node information for the specified probeId along with their
     * collection times.
     * @param probeId
     * @param timeObj
     * @return List
     */
    private static List getRttGraphData(String probeId, TimeObject timeObj) {
       // Runs the RTT query for the probe and window and returns the raw rows, which carry Min,
       // Avg, Max and COLLECTIONTIME.
       String qry = IpslaQueryGenerator.getInstance().getRttGraphData(probeId, timeObj);
       List list = IPSLADBUtil.executeQuery(qry);
       return list;
    }

    /**
     * This method returns the properties of Link Performance(Availability) chart specified by the
     * probeId and timeobject.
     * @param timeObj
     * @param request
     * @param response
     * @return Properties
     */
    public static Properties fetchLinkPerformanceGraph(TimeObject timeObj, HttpServletRequest request, HttpServletResponse response, boolean showLink) {
		// Availability chart for one probe. percMap first stores the availability for each
		// PERIOD_LIST entry from index 2 on, keyed by the matching PERIOD_VALUES entry, with null
		// when no row exists. Each history row then becomes a bar of Availability, OverThresholds,
		// Errors and 0 Not Monitored laid over placeholder buckets. Links go on the OverThresholds
		// and Errors columns.
		String probeId = getProbeIdParameter(request);
		Timestamp stTime = timeObj.startTime;
		Timestamp endTime = timeObj.endTime;
		AvailRepGenerator.getInstance();
		Map percMap=new LinkedHashMap();
		List perclist;
               Map percprop=null;
                String linkavail="true";

		for(int i=2;i<PERIOD_LIST.length;i++){
		perclist = fetchDeviceAvailabilityPerc(probeId, IpslaWebClientUtil.getInstance().getTimeQuery(PERIOD_LIST[i], null,request));
        if(perclist.isEmpty()){
            percMap.put(PERIOD_VALUES[i], null);
        }
		else {
			percprop=(Map)perclist.get(0);
			percMap.put(PERIOD_VALUES[i],percprop.get("availability"));
               }
		}
		request.setAttribute("percMap", percMap);
		request.setAttribute("linkavail", Boolean.valueOf(linkavail));
		Properties graphProp = fillCommon3DGraphProps(timeObj, request);
		String[] colors = {"25,225,30", "255,143,24", "255,0,0", "88,167,220"};
		graphProp.put("colors", colors);
        request.setAttribute("pageHeader", "Link Availability");
        Properties specPatt = new Properties();

		specPatt.setProperty("Availability", "$value% Available");
        specPatt.setProperty("OverThresholds","$value% violated threshold value");
		specPatt.setProperty("Errors", "$value% Unavailable");

        graphProp.put("specialPatterns", specPatt);
        String[] seriesNames = {"Availability", "OverThresholds", "Errors", "Not Monitored"};
		Double minVal = new Double(0);
		Double maxVal = new Double(100);
		Map defaultDataMap = getDummyDataMap(timeObj,seriesNames , minVal, maxVal);
		Map dataMap = new LinkedHashMap();
		List list = fetchDeviceAvailabilityHistory(probeId, timeObj);
		int size = list.size();
        for (int i = 0; i < size; i++) {
			Map props = (Map) list.get(i);

            String availability = props.get("Availability") + "";
            String errors = props.get("Errors") + "";
            String overThreshold = props.get("OverThresholds")+"";
            String time = (String) props.get("displayDate");
            HashMap map = new HashMap();
            map.put("Availability", availability);
            map.put("Errors", errors);
            map.put("OverThresholds",overThreshold);
            map.put("Not Monitored", minVal);
			Timestamp collTime = null;
            try {
                collTime = IPSLAUtil.getTimestamp(props.get("COLLECTIONTIME"));
            } catch (Exception e) {
                e.printStackTrace();
            }
			Long collectionTime = new Long(collTime.getTime());
			// timeUnit 10 or 11 (Calendar.HOUR or HOUR_OF_DAY) means hourly buckets. Such a bar
			// links to the ipslaMap page for the trigger found at the bucket's minTime, and gets
			// no link when no trigger is found.
			int timeUnit=timeObj.getInt("timeUnit");
			if(timeUnit==10||timeUnit==11){
				Long triggerId = null;String startTimeStr = "";
				try{
					Date minTime = IPSLAUtil.getTimestamp(props.get("minTime"));
					// The trigger id and its collection time are looked up from minTime. On any
					// failure they keep their starting values, null and empty, and the bar gets no
					// link.
					triggerId = IPSLADBUtil.getTriggerIdForInterval(probeId.toString(), minTime.getTime());
					if(triggerId != null){
						startTimeStr = IPSLADBUtil.getCollectionTimeforTriggerId(triggerId.toString(),minTime.getTime());
					}
				}
				catch(Exception e){
					System.err.println("Error: Could not format time for WANMonitor HopGraph.");
				}
				if(triggerId != null){
					String collectorName = (String) props.get("COLLECTORNAME");
					String deviceName = (String) props.get("SOURCENAME");
					String target = (String) props.get("TARGETNAME");
					String pollInterval = props.get("POLLINTERVAL") + "";
					String avlLinkPrefix = "/devices/ipslaMap.do?collectorName="+collectorName+"&probeId="+probeId+"&deviceName="+deviceName+"&target="+target+"&pollInterval="+pollInterval+"&currTime="+startTimeStr+
							            "&barTime="+collectionTime+ "&triggerId=";
					String avlLink = avlLinkPrefix + triggerId;
					map.put("Link", avlLink);
				}
			}
			else{
				// Coarser buckets link to the threshold-violation view only when showLink is set.
				// The range runs from minTime rounded down to midnight, or the first of the month
				// for monthly buckets, to maxTime rounded up to the next midnight. A bucket
				// spanning 08:15 to 17:40 gives startHour 00 and endHour 00 of the next day.
				if(showLink){
					try {
					Date minTime = IPSLAUtil.getTimestamp(props.get("minTime"));
                        minTime = roundOffTimeMin(minTime,timeObj);
					Date maxTime = IPSLAUtil.getTimestamp(props.get("maxTime"));
                        maxTime = roundOffTimeMax(maxTime,timeObj);
					SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
					SimpleDateFormat hourFormat = new SimpleDateFormat("HH");
					String maxTimeDateStr = dateFormat.format(maxTime);
					String maxTimeHourStr = hourFormat.format(maxTime);
					String minTimeDateStr = dateFormat.format(minTime);
					String minTimeHourStr = hourFormat.format(minTime);
                    String interval = "&startTime=" + minTimeDateStr + "&startHour=" + minTimeHourStr + "&endTime=" + maxTimeDateStr + "&endHour=" + maxTimeHourStr;
                    String testLink = "/reports/ipslaReports.do?operation=showThresholdViolation&chartTableHeader=Link%20with%20maximum%20ThresholdViolation&chartLabel=%20&probeId=" + probeId + interval;
                    map.put("Link", testLink);
			    	}
				   catch(Exception e){
                      e.printStackTrace();
			    	}
			  }
			}

            // Probe header details come from the first history row only.
            if (i == 0) {
                String collectorName = (String) props.get("COLLECTORNAME");
				String deviceName = (String) props.get("SOURCENAME");
                String target = (String) props.get("TARGETNAME");
                String pollInterval = props.get("POLLINTERVAL") + "";
                Map probeMap = new HashMap();
                probeMap.put("Collector", collectorName);
                probeMap.put("Interval", pollInterval);
                probeMap.put("Device",deviceName);
                probeMap.put("Target",target);
                request.setAttribute("probeDetails", probeMap);
            }

            dataMap.put(time, map);
        }
        // Queried buckets replace placeholders that have the same label; labels with no data keep
        // Not Monitored at 100.
        defaultDataMap.putAll(dataMap);

        List linkCategoryList = new ArrayList();
        linkCategoryList.add("OverThresholds");
		linkCategoryList.add("Errors");
        HashMap linkMap = (HashMap)getLinkMap(defaultDataMap,seriesNames,linkCategoryList);
        String imgFilePath = ChartGenerator.generateStackedBarGraph3D(graphProp, seriesNames, defaultDataMap, request.getSession(), getWriter(graphProp, response), colors, "Distribution (%)", "Hours", null,linkMap);
        if(imgFilePath != null) {
            Properties ppp = new Properties();
            ppp.setProperty("GraphHeader", "Link Availability");
            ppp.setProperty("graphPath", imgFilePath);
            ppp.setProperty("YaxisLabel", getImagePath(request, "distribution.png"));
		  	return ppp;
        }
        return null;
    }

    public static Properties fetchTop10RoundTripTime3DGraph(DynaValidatorForm form, HttpServletRequest request, HttpServletResponse response) {
        request.getParameter("period");
		TimeObject timeObj = getTimeObject(form, request);
        if(timeObj == null) {
        	System.out.println(" Error: selected period is more than a year. Maximum allowed duration is 1 year. ");
        }
        Timestamp stTime = timeObj.startTime;
        Timestamp endTime = timeObj.endTime;
        timeObj.xAxisLabel = null;
        Properties graphProp = fillCommon3DGraphProps(timeObj, request);
		String[] colors = {"121,231,236"};
        graphProp.put("colors", colors);
		graphProp.setProperty("Legend","false");
		request.setAttribute("pageHeader", "Top 10 Rtt");
		Properties specPatt = new Properties();
		graphProp.put("specialPatterns", specPatt);
        specPatt.setProperty("RoundTripTime", "$value msec");
		String[] seriesNames = {"RoundTripTime"};
		Map dataMap = new LinkedHashMap();

		String link="javascript:openWindow('ipslaReports.do?operation=showThresholdViolation&chartTableHeader=Link%20with%20maximum%20ThresholdViolation&chartLabel=%20&probeId=$probeId','MaxResponseTime','850','530','scrollbars=yes');";

		List list = new ArrayList();

		int size = list.size();
		for (int j = 0; j < size; j++) {
            Map props = (Map) list.get(j);
            String device = props.get("TARGETNAME") + "";
			String maxRtt = props.get("MAXRTT")+"";
			String probeId = props.get("PROBE_ID")+"";
			HashMap map = new HashMap();
			map.put("RoundTripTime", maxRtt);
            map.put("Link",link.replaceAll("\\$probeId",probeId));
			dataMap.put(device, map);
		}

	    List linkCategoryList = new ArrayList(2);
        linkCategoryList.add("RoundTripTime");
		HashMap linkMap = (HashMap)getLinkMap(dataMap,seriesNames,linkCategoryList);
        String imgFilePath = ChartGenerator.generateStackedBarGraph3D(graphProp, seriesNames, dataMap, request.getSession(), getWriter(graphProp, response), colors, "RoundTripTime (msec)", "Links", null,linkMap);
        if(imgFilePath != null) {
            Properties ppp = new Properties();
            ppp.setProperty("GraphHeader", "Top 10 Rtt");
            ppp.setProperty("graphPath", imgFilePath);
            ppp.setProperty("YaxisLabel", getImagePath(request, "roundtriptime.png"));
		  	return ppp;
        }
        return null;
    }

	/**
	 * Top ten probes by threshold violation, drawn as single-series bars keyed by target name.
	 * Each bar links to that probe's threshold-violation view. The result is also stored as
	 * imgProps, which execute reads back for top10SLALinks.
	 */
	public static Properties fetchTop10SLAViolation3DGraph(DynaValidatorForm form, HttpServletRequest request, HttpServletResponse response) {
        request.getParameter("period");
		TimeObject timeObj = getTimeObject(form, request);
        if(timeObj == null) {
        	System.out.println(" Error: selected period is more than a year. Maximum allowed duration is 1 year. ");
        }
        Timestamp stTime = timeObj.startTime;
        Timestamp endTime = timeObj.endTime;
        timeObj.xAxisLabel = null;
        Properties graphProp = fillCommon3DGraphProps(timeObj, request);
		String[] colors = {"110,110,255"};
        graphProp.put("colors", colors);

		request.setAttribute("pageHeader", "Top 10 Viop");
		graphProp.setProperty("Legend","false");
		Properties specPatt = new Properties();

		graphProp.put("specialPatterns", specPatt);
        specPatt.setProperty("SLA Violation", "$value% response violated threshold");

		String[] seriesNames = {"SLA Violation"};
		Map dataMap = new LinkedHashMap();

		String link="/reports/ipslaReports.do?operation=showThresholdViolation&chartTableHeader=Link%20with%20maximum%20ThresholdViolation&chartLabel=%20&probeId=$probeId";

		List list = fetchTop10OverThresholdReport(timeObj);
		// The result of getTargetList is used as a count of rows per target name. A target that
		// occurs once keeps its plain name; a repeated target gets a number.
		Map targetNoMap = IPSLAUtil.getTargetList(list);
		int size = list.size();
		for (int j = 0; j < size; j++) {
            Map props = (Map) list.get(j);
            String device = props.get("TARGETNAME") + "";
            IPSLAUtil.trimString(props.get("DISPLAYNAME") +"",8);
			String probeId = props.get("PROBE_ID")+"";
            String thresholdViolation = props.get("OVERTHRESHOLDPERC")+"";
			HashMap map = new HashMap();
            map.put("SLA Violation", thresholdViolation);
            map.put("Link",link.replaceAll("\\$probeId",probeId));
            int num = ((Integer)targetNoMap.get(device)).intValue();
            if(num == 1){
			    dataMap.put(device,map);
		    }
            // Example: with target r1 counted twice, the first row finds no r1 (1) and is stored
            // as r1 (1). The second row finds r1 (1), sets h to 2, and is stored as r1 (2).
            if(num > 1){
               int h = 1;
			   // number the duplicate target after the entries already added
			   for(int z = 1;z<=num;z++){
                    if(!dataMap.isEmpty() && dataMap.containsKey(device+" ("+z+")")){
						h=z+1;
					}
                    }
				   dataMap.put(device+" ("+h+")", map);
			   }
	    }
	    List linkCategoryList = new ArrayList(2);
		linkCategoryList.add("SLA Violation");
        // Only the SLA Violation column, index 0, carries the per-probe link.
        HashMap linkMap = (HashMap)getLinkMap(dataMap,seriesNames,linkCategoryList);
        String imgFilePath = ChartGenerator.generateStackedBarGraph3D(graphProp, seriesNames, dataMap, request.getSession(), getWriter(graphProp, response), colors, "SLA Violation (%)", "Links", null,linkMap);
        if(imgFilePath != null) {
            Properties ppp = new Properties();
            ppp.setProperty("GraphHeader", "Top 10 Voip");
            ppp.setProperty("graphPath", imgFilePath);
            ppp.setProperty("YaxisLabel", getImagePath(request, "distribution.png"));
			request.setAttribute("imgProps", ppp);
			return ppp;
        }
        return null;
    }

	/**
	 * Availability distribution chart. The series are the categories from getAvailabilityCategory
	 * with Not Monitored appended, and each bucket holds the percentage of links per category from
	 * showAvailabilityDistribution. Links are set only on the five listed ranges. The image path
	 * is also stored as imgFile.
	 */
	public static Properties fetchIpslaAvailabilityGraph(DynaValidatorForm form, HttpServletRequest request, HttpServletResponse response) {
        request.getParameter("period");
		TimeObject timeObj = getTimeObject(form, request);
        if(timeObj == null) {
        	System.out.println(" Error: selected period is more than a year. Maximum allowed duration is 1 year. ");
        }
        Timestamp stTime = timeObj.startTime;
        Timestamp endTime = timeObj.endTime;
        Properties graphProp = fillCommon3DGraphProps(timeObj, request);
		String[] colors = {"25,225,30", "55,133,37", "255,0,255", "255,128,0", "255,255,0", "226,7,0", "88,167,220"};
        graphProp.put("colors", colors);
		request.setAttribute("pageHeader", "WAN Availability");
        // updateToolTipForDistribution replaces specialPatterns and sets the tooltip, so it must
        // run after fillCommon3DGraphProps.
        updateToolTipForDistribution(graphProp);
		graphProp.setProperty("Legend","false");
        graphProp.remove("domainAxisLabel");
		graphProp.setProperty("HEIGHT", "200");
		graphProp.setProperty("drawCategory", "TOP");
        graphProp.setProperty("BG_Image_Out", getImagePath(request, "BG_Outline2.jpg"));
        List categoryList = IPSLADBUtil.getAvailabilityCategory();
		// Not Monitored must be the last series, because getDummyDataMap gives the final category
		// the 100 value.
		categoryList.add("Not Monitored");
		String[] seriesNames = new String[categoryList.size()];
        seriesNames = (String[]) categoryList.toArray(seriesNames);
		Double minVal = new Double(0);
		Double maxVal = new Double(100);
		Map defaultDataMap = getDummyDataMap(timeObj,seriesNames , minVal, maxVal);
		Map dataMap = showAvailabilityDistribution(timeObj);
        List linkCategoryList = new ArrayList(2);
        linkCategoryList.add("99-99.99");
        linkCategoryList.add("90-99");
		linkCategoryList.add("50-90");
        linkCategoryList.add("10-50");
		linkCategoryList.add("0-10");
        defaultDataMap.putAll(dataMap);
		HashMap linkMap = (HashMap)getLinkMap(defaultDataMap,seriesNames,linkCategoryList);
        String imgFilePath = ChartGenerator.generateStackedBarGraph3D(graphProp, seriesNames, defaultDataMap, request.getSession(), getWriter(graphProp, response), colors, "Distribution (%)", "Hours", null,linkMap);
		request.setAttribute("imgFile", imgFilePath);
        if(imgFilePath != null) {
            Properties ppp = new Properties();
			ppp.setProperty("GraphHeader", "WAN Availability");
			ppp.setProperty("graphPath", imgFilePath);
            ppp.setProperty("YaxisLabel", getImagePath(request, "distribution.png"));
            ppp.setProperty("Legend", getImagePath(request, "availability_Legend.jpg", true));
            return ppp;
        }
        return null;
    }

	public static Properties fetchIpslaAvgAvailabilityGraph(DynaValidatorForm form, HttpServletRequest request, HttpServletResponse response) {
		// Delegates with a null srcName.
		return fetchIpslaAvgAvailabilityGraph(form, request, response, null);
	}

    /**
     * This method returns the properties of the Average Availability chart specified.
     * @param form
     * @param request
     * @param response
     * @param srcName
     * @return Properties
     */
    public static Properties fetchIpslaAvgAvailabilityGraph(DynaValidatorForm form, HttpServletRequest request, HttpServletResponse response, String srcName) {
		// Average availability trend over the form or request window, optionally narrowed by
		// srcName. The startTime and endTime attributes are formatted in the JVM default zone.
		// Each bucket carries an errorLink to the least-available top ten and an SLALink to the
		// SLA top ten for that bucket. When there is no isCiscoRouter attribute, the width is
		// forced to 800.
		Boolean isSrcCiscoRouter = (Boolean)request.getAttribute("isCiscoRouter");
        request.getParameter("period");
		TimeObject timeObj = getTimeObject(form, request);
		request.setAttribute("timeTitle", timeObj.subTitle);
        Timestamp stTime = timeObj.startTime;
        Timestamp endTime = timeObj.endTime;
        SimpleDateFormat df = new SimpleDateFormat("HH:mm dd MMM, yyyy");
        String start = df.format(stTime);
        String end = df.format(endTime);
        request.setAttribute("startTime", start);
        request.setAttribute("endTime", end);
        if(timeObj == null) {
        	System.out.println(" Error: selected period is more than a year. Maximum allowed duration is 1 year. ");
        }
        Properties graphProp = fillCommon3DGraphProps(timeObj, request);
		String[] colors = {"25,225,30", "255,143,24", "255,0,0", "88,167,220"};
        graphProp.put("colors", colors);
        request.setAttribute("pageHeader", "VOIP Trend ");
		graphProp.setProperty("Legend","false");
        graphProp.remove("domainAxisLabel");
		graphProp.setProperty("HEIGHT", "200");
		if(isSrcCiscoRouter == null){
			graphProp.setProperty("WIDTH", "800");
		}
		graphProp.setProperty("drawCategory", "TOP");
        graphProp.setProperty("BG_Image_Out", getImagePath(request, "BG_Outline2.jpg"));

		Properties specPatt = new Properties();

		graphProp.put("specialPatterns", specPatt);
		specPatt.setProperty("Not Monitored", "Not monitored");
        specPatt.setProperty("Availability", "$value% Available");
        specPatt.setProperty("OverThresholds", "$value% OverThresholds");
        specPatt.setProperty("Unavailable", "$value% Unavailable");
        String[] seriesNames = {"Availability","OverThresholds","Unavailable", "Not Monitored"};
		Double minVal = new Double(0);
		Double maxVal = new Double(100);
		Map defaultDataMap = getDummyDataMap(timeObj,seriesNames , minVal, maxVal);
		Map dataMap = new LinkedHashMap();
		List list = fetchAvgAvailability(timeObj, srcName);
		int size = list.size();
		String linkPattern = "";
		int timeUnit=timeObj.getInt("timeUnit");
		for (int i = 0; i < size; i++) {
			Map props = (Map) list.get(i);
            String availability = props.get("availability") + "";
            String overThreshold = props.get("overThreshold") + "";
			String errors = props.get("errors") + "";
			// $link in these patterns is replaced by the bucket's startTime, startHour, endTime
			// and endHour query parameters.
			String errorlinkPattern="javascript:openWindow('/reports/ipslaReports.do?operation=top10LeastAvailability&chartTableHeader=&chartLabel=%20$link','Top10_LeastAvailableLinks','850','530','scrollbars=yes,resizable=1');";
			String slalinkPattern="javascript:openWindow('/reports/ipslaReports.do?operation=top10SLALinks&chartTableHeader=&chartLabel=%20$link','Top10_SLALinks','850','530','scrollbars=yes,resizable=1');";
            String time = (String) props.get("displayDate");
            HashMap map = new HashMap();
			map.put("Availability", availability);
            map.put("OverThresholds", overThreshold);
            map.put("Unavailable", errors);
			map.put("Not Monitored", minVal);
			try {
					Date minTime = IPSLAUtil.getTimestamp(props.get("minTime"));
                    minTime = roundOffTimeMin(minTime,timeObj);
					Calendar cal=Calendar.getInstance();
					cal.setTime(minTime);
					// The link window spans one timeUnit from the rounded bucket start. An hourly
					// bucket at 14:20 rounds to 14:00 and links hours 14 to 15. A daily bucket
					// rounds to midnight and ends at the next midnight.
					cal.add(timeUnit, 1);
					SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
					SimpleDateFormat hourFormat = new SimpleDateFormat("HH");
					String maxTimeDateStr = dateFormat.format(cal.getTime());
					String maxTimeHourStr = hourFormat.format(cal.getTime());
					String minTimeDateStr = dateFormat.format(minTime);
					String minTimeHourStr = hourFormat.format(minTime);
                    String interval = "&startTime=" + minTimeDateStr + "&startHour=" + minTimeHourStr + "&endTime=" + maxTimeDateStr + "&endHour=" + maxTimeHourStr;
					String link1 = errorlinkPattern.replaceAll("\\$link",interval);
					link1=link1.replaceAll(" ","%20");
					String link2 = slalinkPattern.replaceAll("\\$link",interval);
					link2=link2.replaceAll(" ","%20");
					map.put("errorLink", link1);
					map.put("SLALink", link2);
			 }
				   catch(Exception e){
                      e.printStackTrace();
			       }
			dataMap.put(time, map);
		}
		defaultDataMap.putAll(dataMap);

	    List linkCategoryList = new ArrayList(2);
        linkCategoryList.add("Unavailable");
		linkCategoryList.add("OverThresholds");
        // getLinkMapforSeries places errorLink on Unavailable and SLALink on OverThresholds by
        // their column positions in seriesNames.
        HashMap linkMap = (HashMap)getLinkMapforSeries(defaultDataMap,seriesNames,linkCategoryList);
        String imgFilePath = ChartGenerator.generateStackedBarGraph3D(graphProp, seriesNames, defaultDataMap, request.getSession(), getWriter(graphProp, response), colors, "Distribution (%)", "Hours", null,linkMap);
        request.setAttribute("imgFile", imgFilePath);
        if(imgFilePath != null) {
            Properties ppp = new Properties();
			ppp.setProperty("GraphHeader", "VOIP Trend ");
            ppp.setProperty("graphPath", imgFilePath);
            ppp.setProperty("YaxisLabel", getImagePath(request, "Legend_Availability.png", true));
            ppp.setProperty("Legend", getImagePath(request, "Ipsla_AverageAvail.jpg", true));

			return ppp;
        }
        return null;
    }

    private static void fetchTop10LeastAvailability3DGraph(DynaValidatorForm form, HttpServletRequest request, HttpServletResponse response) {
		// The chart properties are discarded here; callers read them from the imgProps request
		// attribute, which the overload sets.
		fetchTop10LeastAvailability3DGraph(form, request, response, null);
    }

    /**
     * This method provides the properties of the Least Availability chart based on the time frame specified.
     * @param form
     * @param request
     * @param response
     * @param srcName
     * @return Properties
     */
    private static Properties fetchTop10LeastAvailability3DGraph(DynaValidatorForm form, HttpServletRequest request, HttpServletResponse response, String srcName) {
		// Least-available top ten, drawn as Availability and Errors bars per target and linked to
		// each probe's threshold-violation view on both columns. The link is a plain path, or a
		// javascript popup when the isCiscoRouter request attribute is present. The properties are
		// stored as imgProps and the path as imgFile.
		Boolean isSrcCiscoRouter = (Boolean)request.getAttribute("isCiscoRouter");
        request.getParameter("period");
		TimeObject timeObj = getTimeObject(form, request);
        if(timeObj == null) {
        	System.out.println(" Error: selected period is more than a year. Maximum allowed duration is 1 year. ");
        }
        Timestamp stTime = timeObj.startTime;
        Timestamp endTime = timeObj.endTime;
        timeObj.xAxisLabel = null;
        Properties graphProp = fillCommon3DGraphProps(timeObj, request);
		String[] colors = {"25,225,30",  "255,0,0", "88,167,220"};
        graphProp.put("colors", colors);
		graphProp.put("Legend","false");
		request.setAttribute("pageHeader", "Least Availability");
		Properties specPatt = new Properties();

		graphProp.put("specialPatterns", specPatt);
		specPatt.setProperty("Not Monitored", "Not monitored");
        specPatt.setProperty("Availability", "$value% Available");
        specPatt.setProperty("Errors", "$value% Unavailable");

		String[] seriesNames = {"Availability","Errors", "Not Monitored"};
		Double minVal = new Double(0);
		new Double(100);
		Map dataMap = new LinkedHashMap();

        String link = "/reports/ipslaReports.do?operation=showThresholdViolation&chartTableHeader=Link%20with%20maximum%20ThresholdViolation&chartLabel=%20&probeId=$probeId";
		if(isSrcCiscoRouter != null){
			link="javascript:openWindow('/reports/ipslaReports.do?operation=showThresholdViolation&chartTableHeader=Link%20with%20maximum%20ThresholdViolation&chartLabel=%20&probeId=$probeId','Top10_LeastAvailableLinks','850','530','scrollbars=yes,resizable=1');";
		}
		List list = fetchTop10NotReachableDevices(timeObj, srcName);
		Map targetNoMap = IPSLAUtil.getTargetList(list);
		int size = list.size();
		for (int j = 0; j < size; j++) {
            Map props = (Map) list.get(j);
			IPSLAUtil.trimString(props.get("DISPLAYNAME") +"",8);
			String availability = props.get("Availability")+"";
			String errors = props.get("Errors")+"";
			String probeId = props.get("PROBE_ID")+"";
			String device = (String) props.get("TARGETNAME");
			HashMap map = new HashMap();
			map.put("Availability", availability);
            map.put("Errors", errors);
            map.put("Not Monitored", minVal);
            map.put("Link",link.replaceAll("\\$probeId",probeId));
            // Repeated targets are numbered in the same way as in fetchTop10SLAViolation3DGraph.
            int num = ((Integer)targetNoMap.get(device)).intValue();
            if(num == 1){
			    dataMap.put(device,map);
		    }
            if(num > 1){
               int h = 1;
			   // number the duplicate target after the entries already added
			   for(int z = 1;z<=num;z++){
                    if(!dataMap.isEmpty() && dataMap.containsKey(device+" ("+z+")")){
						h=z+1;
					}
                    }
				   dataMap.put(device+" ("+h+")", map);
			   }
		}

		List linkCategoryList = new ArrayList(2);
        linkCategoryList.add("Availability");
		linkCategoryList.add("Errors");
        HashMap linkMap = (HashMap)getLinkMap(dataMap,seriesNames,linkCategoryList);
        String imgFilePath = ChartGenerator.generateStackedBarGraph3D(graphProp, seriesNames, dataMap, request.getSession(), getWriter(graphProp, response), colors, "Availability (%)", "Links", null,linkMap);
        request.setAttribute("imgFile", imgFilePath);
        if(imgFilePath != null) {
            Properties ppp = new Properties();
			ppp.setProperty("GraphHeader", "Least Availability");
			ppp.setProperty("graphPath", imgFilePath);
            ppp.setProperty("YaxisLabel", getImagePath(request, "distribution.png"));
            ppp.setProperty("Legend", getImagePath(request, "Legend_AverageAvail.jpg", true));
		    request.setAttribute("imgProps", ppp);
	   	    return ppp;
        }
        return null;
    }

    private String getCurrentStatsDataTableName(){
        Calendar cal = Calendar.getInstance();
        int day = cal.get(Calendar.DAY_OF_MONTH);
        int month = cal.get(Calendar.MONTH) + 1; //since it counts from 0
        int year = cal.get(Calendar.YEAR);

        return STATSTABLE_NAME + month + "_" + day + "_" + year;
    }

	/**
	 * Lowest ten probes by completion ratio among rows between stTime and endTime, read from the
	 * total-stats table chosen for stTime. AVAILPERC is completions times 100 over attempts, so 45
	 * of 50 gives 90. Rows are sorted ascending and limited to ten.
	 */
	public List fetchTopNAvailabilityReport(Timestamp stTime, Timestamp endTime) {
    	String totalStatsTable = DynamicTableHandler.getInstance().getTotalStatsTable(stTime,null);
		String qry = "select ProbeGroup.PROBE_ID,SOURCENAME,TARGETNAME,COLLECTIONTIME,SUM(TOTALCOMPLETIONS) as c, SUM(TOTALATTEMPTS) as a, (SUM(TOTALCOMPLETIONS) *100/ SUM(TOTALATTEMPTS)) as AVAILPERC from Source JOIN Collector on Collector.SOURCE_ID = Source.SOURCE_ID "
		+ "JOIN ProbeGroup on ProbeGroup.PROBEGROUP_ID = Collector.PROBEGROUP_ID "
		+ "LEFT JOIN IpEcho on IpEcho.PROBE_ID = ProbeGroup.PROBE_ID "
		+ "LEFT JOIN IpPathEcho on IpPathEcho.PROBE_ID = ProbeGroup.PROBE_ID "
		+ "LEFT JOIN Target on (IpEcho.TARGET_ID = Target.TARGET_ID OR IpPathEcho.TARGET_ID = Target.TARGET_ID) "
		+ "LEFT JOIN " + totalStatsTable + " on (IpEcho.PROBE_ID = " + totalStatsTable + ".PROBE_ID OR IpPathEcho.PROBE_ID = " + totalStatsTable + ".PROBE_ID) WHERE COLLECTIONTIME >= '" + stTime
		+ "' AND COLLECTIONTIME <= '" + endTime + "' GROUP BY " + totalStatsTable + ".PROBE_ID ORDER BY AVAILPERC ASC LIMIT 10";

		List list = IPSLADBUtil.executeQuery(qry);
		return list;
	}

    /**
     * This method returns the top 10 links by threshold violation for the specified TimeObject.
     * @param timeObj
     * @return List
     */
    public static List fetchTop10OverThresholdReport(TimeObject timeObj) {
        // Runs the SLA top-N query for the window with a count of 10 and returns the raw rows.
        String qry = IpslaQueryGenerator.getInstance().getTopCallPathsBySLA(timeObj, 10);
        List list = IPSLADBUtil.executeQuery(qry);
        return list;
    }

    /**
     * This method specifies the ThresholdViolation of the last hour.
     * @param request
     * @return
     */
    public static Map fetchTopOverThresholdReport(HttpServletRequest request, HttpServletResponse response, String srcName) {
        // Last-hour threshold violation per call path of srcName, read through plain JDBC with a
        // query count of 7. Rows are keyed by probe id in query order, and firstMap is the first
        // row's LINKNAME plus _WAN_View. An SQL failure is logged and the rows already read are
        // kept. The result set, statement and connection are closed in finally.
        TimeObject to=IPSLAUtil.getLastHour((String)request.getSession().getAttribute("userTimeZone"));
		Timestamp stTime = to.startTime;
		Timestamp endTime = to.endTime;
		request.setAttribute("subTitle",to.subTitle);
       // The start and end labels are formatted as hh:mm a in the JVM default zone.
       SimpleDateFormat df = new SimpleDateFormat("hh:mm a");
		String start = df.format(stTime);
		String end = df.format(endTime);
		request.setAttribute("startTimeThr", start);
		request.setAttribute("endTimeThr", end);
		Map map = new LinkedHashMap();

        String qry = IpslaQueryGenerator.getInstance().getTopCallPathsBySLA(to, 7, srcName);
        String firstMap = "";
		    Connection conn = null;
        Statement statement = null;
        ResultSet rs = null;


        try {
			 conn = RelationalAPI.getInstance().getConnection();
			 statement = conn.createStatement();
			 rs = statement.executeQuery(qry);
			 int count = 0;
			 String checkStatus = "";
			 while (rs.next()) {
                Properties prop = new Properties();

                long probeId = rs.getLong("PROBE_ID");
                Long probe = new Long(probeId);
                prop.put("probeId", probe.toString());
                Timestamp tmsp = rs.getTimestamp("COLLECTIONTIME");
                prop.put("lastPollstamp", tmsp);
				SimpleDateFormat dateFormat = new SimpleDateFormat("hh:mm:ss a  MMM dd,yy");
                prop.put("lastPolltime", dateFormat.format(tmsp).toString());
				prop.put("lastHrRtt", rs.getString("AVERAGE"));
				prop.put("srcName", rs.getString("DISPLAYNAME"));
				prop.put("lastHrThrPerc", Long.toString(rs.getLong("OVERTHRESHOLDPERC")));
				prop.put("target", rs.getString("TARGETNAME"));
				prop.put("PROBE_ID", probeId + "");
				if (count == 0) {
                    firstMap = rs.getString("LINKNAME") + "_WAN_View";
                }
				prop.put("link",rs.getString("DISPLAYNAME")+" - "+rs.getString("TARGETNAME"));
				prop.put("linkName",rs.getString("LINKNAME"));
				// linkNameTrim is set only for link names longer than seven characters.
				if(rs.getString("LINKNAME").length()>7)
		    	prop.put("linkNameTrim",IPSLAUtil.trimString(rs.getString("LINKNAME"),7));
                    map.put(probe, prop);
			    count++;
            }

        } catch (Exception ex) {
			ex.printStackTrace();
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
            } catch (Exception ee) {
                ee.printStackTrace();
            }
        }
		request.setAttribute("firstMap", firstMap);
        return map;
    }

    /**
     * This method specifies the ICMP alert and round trip times of the last hour.
     * @param request
     * @return Map
     */

	public static Map fetchTop10RttReport(HttpServletRequest request, String srcName) {
		// Last-hour RTT per call path of srcName, with a query count of 7. imageWidth scales each
		// AVERAGE against the first row's value on a base of 200: with a first average of 50, a
		// row of 25 gets 100. If the first average is 0, every width stays 0, and a row above the
		// first gets more than 200.
		IPSLAUtil.getInstance();
        TimeObject to=IPSLAUtil.getLastHour((String)request.getSession().getAttribute("userTimeZone"));
		Timestamp stTime = to.startTime;
		Timestamp endTime = to.endTime;

         SimpleDateFormat df = new SimpleDateFormat("HH:mm dd MMM, yyyy");
		String start = df.format(stTime);
		String end = df.format(endTime);
		request.setAttribute("startTimeRtt", start);
		request.setAttribute("endTimeRtt", end);
		Map map = new LinkedHashMap();

        String qry = IpslaQueryGenerator.getInstance().getTopCallPathsByRTT(to, 7, srcName);

		Connection conn = null;
        Statement statement = null;
        ResultSet rs = null;
        try {
			 conn = RelationalAPI.getInstance().getConnection();
			 statement = conn.createStatement();
			 rs = statement.executeQuery(qry);
			 int count = 0;
			 double imgWidth = 0;
			 double maxValue = 0;
			 while (rs.next()) {
                Properties prop = new Properties();
                long probeId = rs.getLong("PROBE_ID");
                Long probe = new Long(probeId);
                prop.put("probeId", probe.toString());
                Timestamp tmsp = rs.getTimestamp("COLLECTIONTIME");
                prop.put("lastPollstamp", tmsp);
				SimpleDateFormat dateFormat = new SimpleDateFormat("hh:mm:ss a  MMM dd,yy");
                prop.put("lastPolltime", dateFormat.format(tmsp).toString());
				// MAXRTT holds the AVERAGE column read as an int.
				prop.put("MAXRTT", new Integer(rs.getInt("AVERAGE")));
				prop.put("SOURCENAME", rs.getString("SOURCENAME"));
				prop.put("TARGETNAME", rs.getString("TARGETNAME"));
				prop.put("PROBE_ID", probeId+"");
				prop.put("RISING_RTT", rs.getObject("RISING_RTT")+"");
				prop.put("FALLING_RTT", rs.getObject("FALLING_RTT")+"");
				imgWidth = 0;
				if ( count == 0) {
					maxValue = rs.getDouble("AVERAGE");
				}
				if(maxValue != 0){
					imgWidth = (rs.getDouble("AVERAGE")/maxValue)*200;
				}
				prop.put("imageWidth", new Double(imgWidth));
                map.put(probe, prop);
				count++;
            }
        } catch (Exception ex) {
			ex.printStackTrace();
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
            } catch (Exception ee) {
                ee.printStackTrace();
            }
        }
        return map;
    }

    private String getTableName(String tablePrefix, int avg) {
        Calendar cal = Calendar.getInstance();
        int month = cal.get(Calendar.MONTH)+1;
        int year = cal.get(Calendar.YEAR);
        String totalStatsTable = null;
        if(avg == DynamicTableHandler.dailyAverage) {
            totalStatsTable =   DynamicTableHandler.totStatsTableStr+"_"+month+"_"+year;
        } else if(avg == DynamicTableHandler.monthlyAverage){
            totalStatsTable =  DynamicTableHandler.totStatsTableStr+"_Daily"+"_"+year;
        }
        return totalStatsTable;
    }

     /**
      * This method returns availability percent of the link based on the
      * specified probeId and timeObj.
      * @param probeId
      * @param timeObj
      * @return List
      */
    public static List fetchDeviceAvailabilityPerc(String probeId, TimeObject timeObj) {
    	// Availability percentage rows for one probe over the window; fetchLinkPerformanceGraph
    	// reads the availability value from the first row.
    	String query = IpslaQueryGenerator.getInstance().getLinkAvailPrecent(probeId, timeObj);
        List list = IPSLADBUtil.executeQuery(query);
        return list;
    }

    /**
     * This method returns the list of Domain ranges where there are most number of not reachable
     * availability.
     * @return List
     */
    public static List fetchTop10NotReachableDevices(TimeObject timeObj) {
        // Delegates with a null srcName.
        return fetchTop10NotReachableDevices(timeObj, null);
    }

    /**
     * This method returns the list of Domain ranges where there are most number of not reachable
     * availability.
     * @param srcName
     * @param timeObject
     * @return List
     */
    public static List fetchTop10NotReachableDevices(TimeObject timeObject, String srcName) {
    	// Runs the not-reachable top-ten query, optionally narrowed by srcName. The
    	// least-availability chart reads TARGETNAME, PROBE_ID, Availability, Errors and
    	// DISPLAYNAME from its rows.
    	String query = IpslaQueryGenerator.getInstance().getTop10NotReachableDevices(timeObject, srcName);
        List list = IPSLADBUtil.executeQuery(query);
        return list;
    }

    /**
     * This method returns the availability values of the link.
     * @param probeId
     * @param timeObj
     * @return List
     */
    public static List fetchDeviceAvailabilityHistory(String probeId, TimeObject timeObj) {
    	// Per-bucket availability history rows for one probe, read by fetchLinkPerformanceGraph.
    	String query = IpslaQueryGenerator.getInstance().getLinkPerformanceQuery(probeId, timeObj);
        List list = IPSLADBUtil.executeQuery(query);
        return list;
    }

    public static List fetchAvgAvailability(TimeObject timeObj) {
        // Delegates with a null srcName.
        return fetchAvgAvailability(timeObj, null);
    }

    /**
     * This method represents chart data for the average availability of the probe.
     * @param timeObj
     * @param srcName
     */
    public static List fetchAvgAvailability(TimeObject timeObj, String srcName) {
        // Average availability rows per bucket, read by fetchIpslaAvgAvailabilityGraph.
        String qry = IpslaQueryGenerator.getInstance().getAvgAvailability(timeObj, srcName);
        List list = IPSLADBUtil.executeQuery(qry);
        return list;
    }

     /**
      * This method represents chart data for WAN availability.
      * @param timeObj
      * @return Map
      */
     public static Map showAvailabilityDistribution(TimeObject timeObj) {
        // Percentage of links in each availability category per bucket. qry1 gives the total link
        // count per displayDate, and qry2 gives one row per link with its category. Each share is
        // that category's row count times 100 over the total, rounded to two decimals in US
        // format, so 1 of 3 links gives 33.33.
        Timestamp stTime = timeObj.startTime;
     	Timestamp endTime = timeObj.endTime;
        DynamicTableHandler.getInstance().getTotalStatsTable(stTime, endTime);
     	String qry1 = IpslaQueryGenerator.getInstance().getAvailabilityDistributionCount(timeObj);
     	String qry2 = IpslaQueryGenerator.getInstance().getAvailabilityDistribution(timeObj);
     	List groupCountList = IPSLADBUtil.executeQuery(qry1);
     	 Map instanceCount = new LinkedHashMap();
     	int listSize = groupCountList.size();
     	for(int i=0; i< listSize; i++) {
     		Properties props = (Properties) groupCountList.get(i);
     		String hour = props.get("displayDate") + "";
     		instanceCount.put(hour, props.get("count"));
     	}
     	NumberFormat nf = NumberFormat.getInstance(Locale.US);
     	nf.setMaximumFractionDigits(2);
     	List list = IPSLADBUtil.executeQuery(qry2);
     	int size = list.size();
     	Properties timeVsCategory = new Properties();
     	String linkPattern = "javascript:openWindow('/reports/ipslaReports.do?operation=top10LeastAvailability&chartTableHeader=&chartLabel=%20$link','Top10_LeastAvailableLinks','870','530','scrollbars=yes');";
     	for(int j = 0; j<size; j++) {
     		Properties props = (Properties) list.get(j);
     		String time = props.getProperty("displayDate");
     		String availability = props.getProperty("availability");
     		String category = props.getProperty("category");
     		String minTimeStr = props.get("minTime")+ "";
     		// timeVsCategory maps a time label to a Properties from category to a list of
     		// availability values. Only the size of each list is used later.
     		if(timeVsCategory.containsKey(time)) {
     			Properties categoryVsCount = (Properties) timeVsCategory.get(time);
     			if(categoryVsCount.containsKey(category)) {
     				List availabilityList = (List) categoryVsCount.get(category);
     				availabilityList.add(availability);
     			} else {
     				List availabilityList = new ArrayList(2);
     				availabilityList.add(availability);
     				categoryVsCount.put(category, availabilityList);
     			}
     		} else {
     			Properties categoryVsCount = new Properties();
     			List availabilityList = new ArrayList(2);
     			availabilityList.add(availability);
     			categoryVsCount.put(category, availabilityList);
				// The bucket link is built once, from the first row seen for that time. It covers
				// the rounded bucket start to one timeUnit later and opens the least-available top
				// ten.
				try {
                    Date minTime = IPSLAUtil.getTimestamp(minTimeStr);
                    minTime = roundOffTimeMin(minTime,timeObj);
                    Calendar cal = Calendar.getInstance();
                    cal.setTime(minTime);
                    cal.add(timeObj.getInt("timeUnit"), 1);
                    SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
                    SimpleDateFormat hourFormat = new SimpleDateFormat("HH");
                    String maxTimeDateStr = dateFormat.format(cal.getTime());
                    String maxTimeHourStr = hourFormat.format(cal.getTime());
                    String minTimeDateStr = dateFormat.format(minTime);
                    String minTimeHourStr = hourFormat.format(minTime);
                    String interval = "&startTime=" + minTimeDateStr + "&startHour=" + minTimeHourStr + "&endTime=" + maxTimeDateStr + "&endHour=" + maxTimeHourStr;
					String link = linkPattern.replaceAll("\\$link",interval);
                    link = link.replaceAll(" ", "%20");
                    categoryVsCount.put("Link", link);
			     }
				catch(Exception e){
                      e.printStackTrace();
			     }
     			timeVsCategory.put(time, categoryVsCount);
     		}
     	}
     	Map resultMap = new LinkedHashMap();
     	Iterator instanceIterator = instanceCount.keySet().iterator();
       	while(instanceIterator.hasNext()) {
       		String time = (String) instanceIterator.next();
       		Integer totCount = (Integer) instanceCount.get(time);
       		Properties categoryVsCount = (Properties) timeVsCategory.get(time);
       		Iterator categoryIterator = categoryVsCount.keySet().iterator();
       		Map valueMap = new HashMap();
       		while(categoryIterator.hasNext()) {
       			String category = (String) categoryIterator.next();
       			// Link shares the category map but is not a category, so it is skipped when
       			// computing percentages.
       			if(category.equals("Link")){
           			continue;
       			}
       			List availabilityList = (List)categoryVsCount.get(category);
       			if(availabilityList != null) {
       			int groupCount = availabilityList.size();
       			String perc = nf.format(100.0*groupCount/totCount.intValue());
       			String linkStr = categoryVsCount.getProperty("Link");
       			valueMap.put(category, perc);
       			if(linkStr != null) {
       				valueMap.put("Link", linkStr);
       			}
       			}

       		}
       		if(!valueMap.isEmpty()) {
       		resultMap.put(time, valueMap);
       		}
       	}
     	return resultMap;
     }

    /**
     * This method is to get the common properties for chart generation like background image, drawCategory,Legend.
     * @param timeObj
     * @param request
     * @return Properties
     */
    public static Properties fillCommon3DGraphProps(TimeObject timeObj, HttpServletRequest request) {

		// Base chart properties: StackedBar3D, width from the client screen dimension or 395,
		// height 270, the skin background, categories drawn below, legend on, and the window's
		// x-axis label when set. A PDF view adds PDF=YES, which makes getWriter return null. The
		// request title is replaced by the window's subTitle.
		int[] screenSize = AvailRepGenerator.getInstance().getClientScreen(request);
		String[] graphDim = AvailRepGenerator.getInstance().getGraphDimension(screenSize);
        String[] myStr = new String[2];
        Properties graphProp = new Properties();
        graphProp.setProperty("graphType", "StackedBar3D");
		if(graphDim != null && graphDim.length > 0 && graphDim[0] != null) {
			graphProp.setProperty("WIDTH", graphDim[0]);
        }
        else{
			graphProp.setProperty("WIDTH", "395");
		}
        graphProp.setProperty("HEIGHT", "270");
        graphProp.setProperty("BG_Image_Out", getImagePath(request, "BG_Outline1.jpg"));
        graphProp.setProperty("drawCategory", "BOTTOM_OUT");
        graphProp.setProperty("Legend", "true");
		if(timeObj.xAxisLabel != null) {
            graphProp.put("domainAxisLabel", timeObj.xAxisLabel);
        }

        String viewAs = request.getParameter("viewAs") + "";
        boolean pdfPart = viewAs.equals("PDF");
        viewAs.equals("EMAIL");

        if(pdfPart){
            graphProp.setProperty("PDF", "YES");
        }
        request.setAttribute("title", timeObj.subTitle);
        return graphProp;
    }

    public static void getIPSLADataOnRouterSnapshot(HttpServletRequest request, HttpServletResponse response, String nameOfTheMO){
        try {
        	// Reads license state and adds WAN and VoIP panels to a router snapshot. A monitor
        	// type that can still be added sets its allowtoadd flag; otherwise a license message
        	// and the allowed count are shown. WAN panels are built only when the router has echo
        	// monitors, and the VoIP call panel only when it has VoIP jitter monitors. Exceptions
        	// are printed, keeping whatever attributes were already set.
        	boolean isVoIPEnabled = true, isWANEnabled = true;
        	IPSLALicenseUtil.getInstance().getRemainingEvalutionDaysForAddon("IPSLA");
		    IPSLALicenseUtil.getInstance().getRemainingEvalutionDaysForAddon("VoIP");
		    String wanMonCnt = IPSLALicenseUtil.getInstance().getAllowedIPSLAMonitorsCount("WANMonitor");
		    String voipMonCnt = IPSLALicenseUtil.getInstance().getAllowedIPSLAMonitorsCount("VoIPMonitor");
		    boolean canAddWAN = IPSLALicenseUtil.getInstance().canAddIPSLAMonitor("WANMonitor");
			boolean canAddVoIP = IPSLALicenseUtil.getInstance().canAddIPSLAMonitor("VoIPMonitor");
			int noOfVoIPMonitorsInSrc = IPSLADBUtil.getIPSLAMonitorsCount("VoipJitter", nameOfTheMO);
			int noOfWANMonitorsInSrc = IPSLADBUtil.getIPSLAMonitorsCount("Echo", nameOfTheMO);


            if(canAddWAN) {
				if(isWANEnabled) {
					request.setAttribute("allowtoaddwan", true);
				}
				else {
                    request.setAttribute("showwanexpiryMsg", "License Expired");
				}
			}
			else {
				if(isWANEnabled) {
                    request.setAttribute("showwanNoOfMonMsg", "License Error");
					request.setAttribute("NoOfwanMonitors", wanMonCnt);
				}
				else {
                    request.setAttribute("showwanexpiryMsg", "License Expired");
				}
			}
            if (noOfWANMonitorsInSrc > 0) {
                request.setAttribute("noOfWANMonitorsInSrc", noOfWANMonitorsInSrc + "");
                request.setAttribute("maxRttList", fetchTop10RttReport(request, nameOfTheMO));
                request.setAttribute("list", fetchTopOverThresholdReport(request, response, nameOfTheMO));
            // Passing a null form makes getTimeObject use only the request parameters for the
            // window.
            Properties leastavailProp=fetchTop10LeastAvailability3DGraph(null, request,response, nameOfTheMO);
            Properties ipslaAvgAvailability=fetchIpslaAvgAvailabilityGraph(null,request,response, nameOfTheMO);
            List list = new ArrayList();
            list.add(leastavailProp);
            list.add(ipslaAvgAvailability);
            request.setAttribute("imgList", list);
			}
            if(canAddVoIP) {
				if(isVoIPEnabled) {
					request.setAttribute("allowtoaddvoip", true);
				}
				else {
                    request.setAttribute("showvoipexpiryMsg", "License Expired");
				}
			}
			else {
				if(isVoIPEnabled) {
                    request.setAttribute("showvoipNoOfMonMsg", "License Error");
                    request.setAttribute("NoOfvoipMonitors", voipMonCnt);
				}
				else {
                    request.setAttribute("showvoipexpiryMsg", "License Expired");
				}
			}
            if (noOfVoIPMonitorsInSrc > 0) {
                IpslaWebClientUtil.getTimeObject(request);
                request.setAttribute("noOfVoIPMonitorsInSrc", noOfVoIPMonitorsInSrc + "");
                IpslaVoipHome.getCallPerfDetails(request, nameOfTheMO);
        }
        }
        catch(Exception e){
          e.printStackTrace();
        }

    }

    /**
     * Returns defaultTimeObject unless the form or request names a period, or the request carries
     * startTime. In those cases the two-argument overload decides the window. For example, a
     * report link without a period keeps the time-frame window passed in.
     */
    public static TimeObject getTimeObject(DynaValidatorForm ipslaForm,
                                           HttpServletRequest request, TimeObject defaultTimeObject) {
        String period = null;
        if (ipslaForm != null) {
            period = (String)ipslaForm.get("period");
        }
        TimeObject customTimeObj =null;
        if (period == null || period.equals("")) {
            period = request.getParameter("period");
        }
		String stTimeStr = request.getParameter("startTime");
		if(stTimeStr != null) {
			period = "23";
			customTimeObj = getCustomPeriodTimeQuery(ipslaForm, request,(String) request.getSession().getAttribute("userTimeZone"));
		}
        if(period != null && !period.equals("")) {
            return getTimeObject(ipslaForm, request);

        }
        return defaultTimeObject;
    }

    /**
     * Selection order: the form's period first, then the period parameter. A startTime parameter,
     * or the value Custom Period, forces custom code 23; an absent period means 6. Code 23 also
     * sets show=customtime. For codes 16 and 3, the subtitle gains the start and end as HH:mm dd
     * MMM, yyyy in the user's zone. Custom ranges read startTime and endTime from the form, so
     * such requests need a non-null form.
     */
    public static TimeObject getTimeObject(DynaValidatorForm ipslaForm, HttpServletRequest request) {
        String period = null;
		String timeZone = (String)request.getSession().getAttribute("userTimeZone");
        if (ipslaForm != null) {
            period = (String)ipslaForm.get("period");
        }
        TimeObject customTimeObj =null;
        if (period == null || period.equals("")) {
            period = request.getParameter("period");
        }
		String stTimeStr = request.getParameter("startTime");
		if(stTimeStr != null) {
			period = "23";
			customTimeObj = getCustomPeriodTimeQuery(ipslaForm, request, timeZone);
        }
        if(period != null && !period.equals("")) {
			if (period.equals("Custom Period")) {
			     period = "23";
			     customTimeObj = getCustomPeriodTimeQuery(ipslaForm, request, timeZone);
		    }
        }
        else {
            period = "6";
        }
        if(period != null && period.equals("23")){
        	request.setAttribute("show","customtime");
        }
        TimeObject timeObj = IpslaWebClientUtil.getTimeObject(period , customTimeObj, timeZone);
        if(period.equals("16")|| period.equals("3")){
            SimpleDateFormat df = new SimpleDateFormat("HH:mm dd MMM, yyyy");
            df.setTimeZone(TimeZone.getTimeZone(timeZone));
            timeObj.subTitle = timeObj.subTitle +" ("+df.format(timeObj.startTime)+" "+"to"+" "+df.format(timeObj.endTime)+")";
        }
        return timeObj;
    }

    /**
     * Rounds a bucket start down using the default Calendar zone. Monthly buckets go to the first
     * day at 00:00, hour buckets (timeUnit 10 or 11) keep their hour, and others go to 00:00 of
     * the day. Minutes, seconds and milliseconds are always cleared, so 14:37:12 becomes 14:00:00
     * in an hourly bucket and 00:00:00 in a daily one.
     */
    private static Date roundOffTimeMin(Date minTime, TimeObject timeObj){
      Calendar cal =  Calendar.getInstance();
      cal.setTime(minTime);
      int timeUnit=timeObj.getInt("timeUnit");
      if(timeUnit==Calendar.MONTH){
      cal.set(Calendar.DAY_OF_MONTH, cal.getActualMinimum(Calendar.DAY_OF_MONTH));
      }
      else if(timeUnit==10||timeUnit==11){
		}
      else{
      cal.set(Calendar.HOUR_OF_DAY, 0);
      }
      cal.set(Calendar.MINUTE,0);
      cal.set(Calendar.SECOND, 0);
      cal.set(Calendar.MILLISECOND, 0);

      return cal.getTime();
    }

	private Date rollNext(TimeObject timeobj, Date date){
		int delta = 1;
		Calendar cal = Calendar.getInstance();
		cal.setTime(date);
		cal.add(timeobj.getInt("timeUnit"), delta);
		return cal.getTime();
	}

    /**
     * Rounds a bucket end up. Setting HOUR_OF_DAY to 24 makes the lenient Calendar roll to 00:00
     * of the next day whatever the timeUnit, so 17:40 becomes 00:00 the next day. Monthly buckets
     * first move to the month's last day, giving 00:00 on the first of the following month.
     */
    private static Date roundOffTimeMax(Date maxTime, TimeObject timeObj){
        Calendar cal =  Calendar.getInstance();
        cal.setTime(maxTime);
        int timeUnit=timeObj.getInt("timeUnit");
        if(timeUnit==Calendar.MONTH){
      	cal.set(Calendar.DAY_OF_MONTH, cal.getActualMaximum(Calendar.DAY_OF_MONTH));
        }
        cal.set(Calendar.HOUR_OF_DAY, 24);
        cal.set(Calendar.MINUTE,0);
        cal.set(Calendar.SECOND, 0);
        cal.set(Calendar.MILLISECOND, 0);
        return cal.getTime();
     }

    /**
     *Builds the chart link map: for each row that has a "Link" value, the link is set on
     *every column whose category is in linkCategoryList.
     */
       public static Map getLinkMap(Map dataMap, String[] categoryList,List linkCategoryList){
	   // Rows are numbered by position in dataMap's iteration order, counting rows without links
	   // too. Columns are keyed by their index in categoryList, as strings. With series
	   // Availability, OverThresholds, Errors, Not Monitored and the last two but one linkable,
	   // row i maps to {1: link, 2: link}.
	   Map rowMap = new HashMap();

           Iterator keyIterator = dataMap.keySet().iterator();
		   int i=0;
           while(keyIterator.hasNext()) {

               String key = (String) keyIterator.next();
               Map valueMap = (Map) dataMap.get(key);
			   Object link = valueMap.get("Link");
			   if(link != null){
				   Map colMap = new HashMap();
				   int size= categoryList.length;
                   for (int j=0; j<size; j++) {
                       String category = categoryList[j];
					   if(linkCategoryList.contains(category)){
						   colMap.put(j+"", link);
					   }
			   	  }
			   rowMap.put(new Integer(i),colMap);
	    	   }
		    i++;
          }

	    return rowMap;
     }

   /**
    * Works like getLinkMap, but places two link kinds by fixed column position: column 2 gets
    * errorLink and column 1 gets SLALink, each only if that column's category is in
    * linkCategoryList. This matches the Availability, OverThresholds, Unavailable, Not Monitored
    * order of the average-availability chart, so reordering those series moves the links.
    */
   public static Map getLinkMapforSeries(Map dataMap, String[] categoryList,List linkCategoryList){
	    Map rowMap = new HashMap();

		Iterator keyIterator = dataMap.keySet().iterator();
		int i = 0;
        while(keyIterator.hasNext()) {
             String key = (String) keyIterator.next();
             Map valueMap = (Map) dataMap.get(key);
             Object errorlink = valueMap.get("errorLink");
        	 Object SLAlink = valueMap.get("SLALink");
             if(errorlink != null || SLAlink != null){
                 Map colMap = new HashMap();
                 int size= categoryList.length;
                 for (int j=0; j<size; j++) {
                     String category = categoryList[j];
                     if(linkCategoryList.contains(category)){
                         if(j == 2){
                             colMap.put(j+"",errorlink);}
                         if(j == 1){
                         colMap.put(j+"",SLAlink);}
                   }
               }
             rowMap.put(new Integer(i),colMap);
             }
           i++;
        }
     return rowMap;
    }

    /**
     * Modify and set the custom period list in the default period list for snapshot and reports
     * @param form
     */
    private void setCustomPeriodList(DynaValidatorForm form) {
        // Copies PERIOD_LIST and PERIOD_VALUES into arrays one longer, with Custom Period
        // appended, so the shared constants are not changed. With n entries, index n holds Custom
        // Period in both arrays. The hour lists are set from the constants directly.
        int defaultSize = AvailabilityReportConstants.PERIOD_LIST.length;
        int customSize = 1 + defaultSize;
        String[] newPeriodList = new String[customSize];
        newPeriodList[customSize - 1] = "Custom Period";
        System.arraycopy(AvailabilityReportConstants.PERIOD_LIST, 0, newPeriodList, 0, defaultSize);
        String[] newPeriodVals = new String[customSize];
        newPeriodVals[customSize - 1] = "Custom Period";
        System.arraycopy(AvailabilityReportConstants.PERIOD_VALUES, 0, newPeriodVals, 0, defaultSize);
        form.set("periodList", newPeriodList);
        form.set("periodValues", newPeriodVals);
        form.set("hourLists", AvailabilityReportConstants.HOUR_LIST);
        form.set("hourListValues", AvailabilityReportConstants.HOURLIST_VALUES);
    }

    private void setDateLinks(HttpServletRequest request) {
        String dateLink = "/admin/ipslaReports.do?operation=showLinkPerformance&domainRange=";
        String linkSuffix = "";
        request.setAttribute("SixHoursLink", dateLink + "sixhours" + linkSuffix);
        request.setAttribute("TwelveHoursLink", dateLink + "twelvehours" + linkSuffix);
        request.setAttribute("TwentyFourHoursLink", dateLink + "twfourhours" + linkSuffix);
        request.setAttribute("TodayLink", "/admin/ipslaReports.do?operation=showLinkPerformance");
        request.setAttribute("YesterdayLink", dateLink + "yesterday" + linkSuffix);
        request.setAttribute("Last7Link", dateLink + "last_7" + linkSuffix);
        request.setAttribute("Last30Link", dateLink + "last_30" + linkSuffix);
        request.setAttribute("ThisWeekLink", dateLink + "thisweek" + linkSuffix);
        request.setAttribute("ThisMonthLink", dateLink + "thismonth" + linkSuffix);
        request.setAttribute("CustomLink", dateLink + linkSuffix);
    }

    /**
     * Placeholder series for every bucket label from startTime to endTime inclusive, stepping by
     * timeUnit and formatting with timeFormat. Each bucket gets minVal for every category except
     * the last, which gets maxVal. Example: 10:00 to 12:00 in hour steps yields labels for 10, 11
     * and 12, each with Not Monitored at 100. Times that format to the same label collapse into
     * one entry.
     */
    public static Map getDummyDataMap(TimeObject timeObject, String[] categories, Object minVal, Object maxVal) {
        Map toRet = new LinkedHashMap();
        Timestamp stTime = timeObject.startTime;
        Timestamp endTime = timeObject.endTime;
        int field = timeObject.getInt("timeUnit");
        int delta = 1;
        SimpleDateFormat df = new SimpleDateFormat(timeObject.timeFormat);
        Calendar roll = Calendar.getInstance();
        roll.setTime(stTime);
        Date rollDate = roll.getTime();
        // A bucket is emitted for every stepped time that is not after endTime. The label is taken
        // before each step.
        while(rollDate.compareTo(endTime) <=0 ) {
            Date time = roll.getTime();
            String label = df.format(time);
            roll.add(field, delta);
            rollDate = roll.getTime();
            Map valMap = new HashMap();
            int j = 0;
            int categorySize = categories.length;
            for(j=0; j<categorySize-1; j++) {
                valMap.put(categories[j], minVal);
            }
            valMap.put(categories[j], maxVal);
            toRet.put(label, valMap);

        }
        return toRet;
    }

    /**
     * Replaces any existing specialPatterns. The generic tooltip names the series, and the 99-100
     * and 0-10 series get their own text.
     */
    public static void updateToolTipForDistribution(Properties graphProp) {
        graphProp.setProperty("toolTip","$value% links have availability in the range of $series");
        Properties specPatt = new Properties();
        graphProp.put("specialPatterns", specPatt);

        specPatt.setProperty("Not Monitored", "Not monitored");
        specPatt.setProperty("99-100", "$value% links have over 99% availability");
        specPatt.setProperty("0-10", "$value% links have availability less than 10%");
    }

    /**
     * This method returns a writer for printing.
     * @param graphProp
     * @param response
     * @return
     */
    public static PrintWriter getWriter(Properties graphProp, HttpServletResponse response) {

        // Returns null when the PDF property is present, and the response writer otherwise. A
        // getWriter failure is logged and also gives null.
        try {
            if(graphProp.getProperty("PDF") != null) return null;
            return response.getWriter();
        }
        catch(Exception ex) {
            ex.printStackTrace();
        }
        return null;
    }

    /**
     * Reads collector, source and target details for probeId from the first rows of the probe
     * group DataObject. PollInterval is stored as text and Timeout as the Integer. Any failure,
     * including a non-numeric id, is logged and returns null.
     */
    private Map fetchProbeDetails(String probeId) {
        HashMap probeMap = new HashMap();
        try {
            DataObject colDo = ConfigureIPSLAMonitor.getProbeGroupDetails(new Long(probeId));
            String probeName = (String) colDo.getFirstValue("Collector", "COLLECTORNAME");
            String description = (String) colDo.getFirstValue("Collector", "DESCRIPTION");
            Integer pollInt = (Integer) colDo.getFirstValue("Collector", "POLLINTERVAL");
            Integer timeout = (Integer) colDo.getFirstValue("Collector", "TIMEOUT");
            String sourceName = (String) colDo.getFirstValue("Source", "SOURCENAME");
            String target = (String) colDo.getFirstValue("Target", "TARGETNAME");
            probeMap.put("Collector", probeName);
            probeMap.put("PollInterval", pollInt + "");
            probeMap.put("Source", sourceName);
            probeMap.put("Target", target);
            probeMap.put("Timeout",timeout);
            return probeMap;

        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

	/**
	 * Deletes each comma-separated profile id for devicename. flag starts true only when there is
	 * at least one id and is ANDed with every result. The delete call comes first in the
	 * expression, so it still runs after an earlier failure: ids 3,5 where 3 fails still try 5,
	 * then report Profile Not Removed. An empty list also reports Profile Not Removed.
	 */
	public static void removeProfile (HttpServletRequest request) {
		String devicename = request.getParameter("devicename");
		String selectedProfiles = request.getParameter("profiles");
		StringTokenizer tokenizer = new StringTokenizer(selectedProfiles,",");
		boolean flag = tokenizer.hasMoreTokens();
		while(tokenizer.hasMoreTokens()){
			String selectedProfile = tokenizer.nextToken();
			flag = IPSLADBUtil.getInstance().deleteAssociatedProfile(Integer.parseInt(selectedProfile), devicename) && flag;
		}
		if(flag){
			request.setAttribute("msg", "Profile Removed");
		} else{
			request.setAttribute("msg", "Profile Not Removed");
		}
	}

	/**
	 * Custom window with the default hours, 9 to 21, because no request is supplied.
	 */
	public static TimeObject getCustomPeriodTimeQuery(DynaValidatorForm reportConfigBean, String timeZone) {
			return getCustomPeriodTimeQuery(reportConfigBean, null, timeZone);
	}
    public static TimeObject getCustomPeriodTimeQuery(DynaValidatorForm reportConfigBean,
                                                      HttpServletRequest request, String timeZone) {
        // Hours default to 9 for the start and 21 for the end, and are replaced by non-empty
        // startHour and endHour parameters. The dates come from the form's startTime and endTime,
        // each combined with its hour in the given zone.
        String endHour = "21";
		String startHour = "9";
		if(request != null){
			if (request.getParameter("startHour") != null && !request.getParameter("startHour").equals(""))
			startHour = request.getParameter("startHour");
			if (request.getParameter("endHour") != null && !request.getParameter("endHour").equals(""))
			endHour = request.getParameter("endHour");
		}
        String startTime = (String) reportConfigBean.get("startTime");
        Date dt1 = parseAndSetDateWithHour(new Date(), startTime, startHour,timeZone);
        String endTime = (String) reportConfigBean.get("endTime");
        Date dt2 = parseAndSetDateWithHour(new Date(), endTime, endHour,timeZone);
        TimeObject tObj = new TimeObject(timeZone);
        tObj.startTime = new Timestamp(dt1.getTime());
        tObj.endTime = new Timestamp(dt2.getTime());
        return tObj;
    }

    /**
     * Skin from the session. It falls back to the defaultSkin context parameter, which is then
     * cached in the session.
     */
    private static String getSelectedSkin(HttpServletRequest request) {
        HttpSession session = request.getSession();
        String selectedSkin = (String) session.getAttribute("selectedskin");
        if (selectedSkin == null) {
            selectedSkin = session.getServletContext().getInitParameter("defaultSkin");
            session.setAttribute("selectedskin", selectedSkin);
        }
        return selectedSkin;
    }
    /**
     * Non-neutral lookup, as in the three-argument overload.
     */
    private static String getImagePath(HttpServletRequest request, String fileName) {
        return getImagePath(request, fileName, false);
    }

    /**
     * The returned path is always /netflow/images/ followed by fileName. When neutral is false,
     * the skin lookup still runs and may store the default skin in the session.
     */
    private static String getImagePath(HttpServletRequest request, String fileName, boolean neutral) {
        String infix = null;
        if (neutral) {
            infix = "";
        } else {
            infix = getSelectedSkin(request) + "/";
        }
        String path = "/netflow/images/" + fileName;
        return path;
    }

    /**
     * Parses a year-month-day string split on hyphens and sets hrVal as the hour, with minutes,
     * seconds and milliseconds zero, in the given zone. The month is converted to Calendar's
     * zero-based form, so 3 becomes 2. dt is modified in place and returned. Fewer than three
     * parts throw NoSuchElementException, and non-numeric parts throw NumberFormatException.
     */
    public static Date parseAndSetDateWithHour(Date dt, String str, String hrVal, String timeZone) {
        StringTokenizer tk1 = new StringTokenizer(str, "-");
        String yr = tk1.nextToken();
        String mon = tk1.nextToken();
        String date = tk1.nextToken();
		Calendar cal = Calendar.getInstance();
        cal.setTimeZone(TimeZone.getTimeZone(timeZone));
        // The lenient Calendar accepts hour 24, which becomes 00:00 of the following day.
        cal.set(Integer.parseInt(yr), Integer.parseInt(mon) - 1, Integer.parseInt(date), Integer.parseInt(hrVal), 0, 0);
		cal.set(Calendar.MILLISECOND, 0);
        dt.setTime(cal.getTimeInMillis());
        System.out.println("B4 return de parseAndSetDateWithHour.." + dt);
        return dt;
    }

	/**
	 * Returns null for a null device name or on any failure; otherwise returns the profiles
	 * associated with the device.
	 */
	public Vector getAssignedProfiles (String devicename){
        try{
        	if(devicename == null){
        		return null;
        	}
        	return IPSLADBUtil.getInstance().getAssociatedProfile(devicename);
        }catch(Exception e){
        	e.printStackTrace();
        	return null;
        }
	 }

}
