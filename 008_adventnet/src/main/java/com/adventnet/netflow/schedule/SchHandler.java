package com.adventnet.netflow.schedule;
import com.adventnet.netflow.beans.CBQosReporting;
import com.adventnet.netflow.beans.GenerateQuery;
import com.adventnet.netflow.beans.NBARReporting;
import com.adventnet.netflow.beans.QosResult;
import com.adventnet.netflow.beans.ReportDetailsBean;
import com.adventnet.netflow.beans.ReportDetailsUtil;
import com.adventnet.netflow.beans.TPDFGenerators;
import com.adventnet.netflow.flow.util.NetFlowUtil;
import com.adventnet.netflow.flow.util.TimeZoneUtil;
import com.adventnet.netflow.medianet.GenerateMediaNetReports;
import com.adventnet.netflow.profile.GlobalReports;
import com.adventnet.netflow.utils.GenerateQueryHandler;

import java.awt.Color;
import java.io.File;
import java.sql.Timestamp;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.Hashtable;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.ResourceBundle;
import java.util.Vector;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * This class houses the methods for getting the reports for each
 * schedule & generating the pdf report for each schedule
 */

public class SchHandler {

    private static String localeValue1;
     ResourceBundle bundle;
    
    private String defaultCharset = "UTF-8";
    public static String encoding;
    
    private static String locale1 = com.adventnet.netflow.flow.util.NetFlowUtil.Localevalue;

    /**
     * Picks the PDF text encoding from the locale: any "zh" locale gets GBK, "ja" gets SJIS, and
     * exactly "KO" gets EUC_KR. Every other locale uses getEncoding(). The result is stored in the
     * static field encoding, so it applies to every instance.
     */
    public SchHandler() {
		super();
                localeValue1=NetFlowUtil.getLocalevalue();
                Locale L= new Locale(localeValue1);
               bundle = ResourceBundle.getBundle("resources/ApplicationResources",L);
                if(localeValue1.indexOf("zh")!=-1)
                {
                    encoding="GBK";
                }
                else if(localeValue1.equals("ja"))
                {
                    encoding="SJIS";
                }
                else if(localeValue1.equals("KO"))
                {
                    encoding="EUC_KR";
                }
                else
                    encoding=getEncoding();
	}

    Logger nfLogger = Logger.getLogger("com.adventnet.netflow");

    private GenerateQuery getQuery() {

        return GenerateQuery.getInstance();
    }

    ReportDetailsBean rBean = new ReportDetailsBean();

    GenerateMediaNetReports genMediaRep = new GenerateMediaNetReports();

    com.adventnet.netflow.beans.TPDFGenerators pdfobject = new com.adventnet.netflow.beans.TPDFGenerators();

    GenerateQuery genQuery = GenerateQuery.getInstance();

    NBARReporting nbarrep = new NBARReporting();

    QosResult qosResult = new QosResult();

    CBQosReporting cbqos = new CBQosReporting();

    Hashtable sessionHash = new Hashtable();
    
    GlobalReports gloRep = new GlobalReports();

    Vector devVect = new Vector();
  

    private ReportDetailsUtil getUtil() {

        return ReportDetailsUtil.getInstance();
    }

    /**
     * The local is always null at the check, so each call returns a new handler.
     */
    private GenerateQueryHandler genQueryHandle() {
        GenerateQueryHandler handle = null;
        if (handle == null) {
            handle = new GenerateQueryHandler();
        }
        return handle;
    }    
    
    private Color inColor = new Color(50, 80, 183);

    private Color outColor = new Color(0, 255, 0);

    private long schID = 0;

    private String schSource = "";

    private String schName = "";

    private String schDesc = "";

    private String timeframe1 = "";

    private String stH = "0"; //start hour

    private String edH = "0"; //end hour

    private String schStH = "0";

    private String schEdH = "0";

    private String startingTime = "";

    private String endingTime = "";

    private SimpleDateFormat displayIN = new SimpleDateFormat("yyyy-MM-dd HH:mm"); 

    private String iIndex = "";

    private String rName = "";

    private String iName = "";

    private String jbosshome = System.getProperty("server.home");

    private boolean isBuss = false;

    private long speed = 1000000;

    private String fileName = "";

    private String getWhat = "dnsname";

    private String app = "TosIN";

    private LinkedHashMap linkINHash = new LinkedHashMap();

    private LinkedHashMap linkOUTHash = new LinkedHashMap();

    private Vector header = new Vector();

    private Hashtable ht = new Hashtable();

    private String showHideData = "true";

    private DecimalFormat twoDigit = new DecimalFormat("0.00");

    private String reportType;

    private long startFull = 0;

    private long endFull = 0;

    private long[] timeFrame = new long[2];

    private String graphOption = "speed";

    private int n_thres = 0;

    private long endTime = 0;

    private int reportConstant;

    private boolean isIpGrp = false;

    private int showRows = 100;

    private int pageCount = 1;

    private float tT = 0;

    private int selectedTab = 3;

    private String profileId = "-1";

    private String emailSubject = null;

    public int repGenType = 1;

    // Keeps track of the time zone in which the reports appears
    String beanTZone = "";
    /**
     * Builds and stores the reports for one schedule: it sets the report window, clears old output
     * folders, creates this run's folder and hands off to the generator for the report type.
     * Errors inside the try block are only printed. An hour value that is not a number fails in
     * Integer.parseInt before the try block and reaches the caller.
     */
    public  void handleBean(ScheduleBean sBean) throws Exception{
       

        //sets the comman variables
        schID = sBean.getScheduleID();
        schName = sBean.getScheduleName();
        schSource = sBean.getScheduleSrc();
        schDesc = sBean.getScheduleDesc();
        reportType = sBean.getReportType();
        repGenType = sBean.getRepGenType();
        emailSubject = sBean.getEmailSubject();
        beanTZone = sBean.getTimeZone();

        String rep_startTime = "";

        String rep_endTime = "";

        Vector schcriteria = null;

        Vector schppcriteria = null;
        
        String criteriaApp = null;

        boolean weekFlag = false;

        int repOpt = 0;
    
        displayIN.setTimeZone(TimeZoneUtil.getTimeZone(beanTZone));
        //Sets the utilization for current report
        if (com.adventnet.netflow.flow.util.NetFlowUtil.speedUtil == 0) {
            graphOption = "percentage";
        }
        if (com.adventnet.netflow.flow.util.NetFlowUtil.speedUtil == 1) {
            repOpt = 1;
        }
        if (com.adventnet.netflow.flow.util.NetFlowUtil.ipaddDns == 0) {
            getWhat = "ipaddress";
        }
        // This must come after the percentage check. For cbqos it replaces percentage with volume
        // and opens tab 1.
        if (reportType.equals("cbqos") && (com.adventnet.netflow.flow.util.NetFlowUtil.speedUtil == 0 || com.adventnet.netflow.flow.util.NetFlowUtil.speedUtil == 2)) {
            selectedTab = 1;
            graphOption = "volume";
        } 
        if (com.adventnet.netflow.flow.util.NetFlowUtil.speedUtil == 2) {
            graphOption = "volume";
            repOpt = 2;
        }

        boolean queryFlag = false;
        Hashtable devHash = null;
        // This local hides the field devVect; the device list read below never reaches the field.
        Vector devVect = new Vector();

        String report_schedule = sBean.getReportSchedule();
       Timestamp repGenTime = sBean.getRepGenTime();
        reportConstant = sBean.getReportConstant();
        rep_startTime = sBean.getStartTime();
        rep_endTime = sBean.getEndTime();
        sBean.getRepDay();
        String rep_date = sBean.getRepDate();
        Object[] params = new Object[]{repGenTime,reportConstant,rep_startTime,rep_endTime,rep_date,beanTZone,reportType,report_schedule};
        nfLogger.log(Level.INFO, " SchHandler.handler repGenTime : {0} reportConstant :{1} rep_startTime : {2} rep_endTime :{3} rep_date :{4} BeanTimeZone : {5} reportType :{6} report_schedule: {7}", params);
        String matchCriteria = sBean.getMatCriteria();
        if (reportType.equalsIgnoreCase("prof")) {
            profileId = matchCriteria;
        }
        String emailId = sBean.getEmailId();

        devVect = sBean.getSource();
        weekFlag = sBean.getWeekDay();
          int stTime = 0;

        int edTime = 0;
      // When reportConstant is 11, the hours are not parsed and stTime and edTime stay 0. The hour
      // filter below is then skipped, and schStH and schEdH keep their earlier values.
      if (reportConstant != 11) {
            stTime = Integer.parseInt(rep_startTime);
            edTime = Integer.parseInt(rep_endTime);
            schStH = rep_startTime;
            schEdH = rep_endTime;
        } 
          
        // Hour filters are given in the schedule's time zone and are converted to the system zone
        // only when one of them is set. A 0-0 pair means no hour filter.
        if (stTime != 0 || edTime != 0) {
            stTime = TimeZoneUtil.convertFilterToSysZone(stTime,beanTZone);
            edTime = TimeZoneUtil.convertFilterToSysZone(edTime,beanTZone);
            nfLogger.log(Level.FINER, " SchHandler.handleBean convert time to sys time : for Schedule ID {0}stTime : {1} edTine : {2}", new Object[]{schID, stTime, edTime});
        }     
            nfLogger.log(Level.FINER, 
                    "schedule source is{0}", schSource);
            
            int dirToDelete = 1;

            try {
                if (report_schedule.equalsIgnoreCase("daily")) {
                    dirToDelete = NetFlowUtil.retainDailySch;
                } else if (report_schedule.equalsIgnoreCase("weekly")) {
                    // Weekly and monthly schedules with the weekday flag set turn on queryFlag for
                    // the report generator. A "once" schedule keeps dirToDelete at 1, so all
                    // earlier folders are removed.
                    if(weekFlag) queryFlag = true;
                    dirToDelete = NetFlowUtil.retainWeeklySch;
                } else if (report_schedule.equalsIgnoreCase("monthly")) {
                    if(weekFlag) queryFlag = true;
                    dirToDelete = NetFlowUtil.retainMonthlySch;
                } else if (report_schedule.equalsIgnoreCase("once")) {
                }
                // comp2 skips determineTimeFrame. startFull and endFull then take whatever
                // timeFrame holds until the comp2 block below sets them.
                if (!reportType.equalsIgnoreCase("comp2")) {
                    timeFrame = determineTimeFrame(reportConstant, rep_startTime, rep_endTime, stTime, edTime);
                }
                startFull = timeFrame[0];
                endFull = timeFrame[1];
                 /**
				 * Time frame for comp2 report generation.
				 */

				if (reportType.equalsIgnoreCase("comp2")) {
					Date timeNow = new Date(System.currentTimeMillis());
					java.util.Date datestart = new java.util.Date(timeNow
							.getYear(), timeNow.getMonth(), timeNow.getDate(),
							timeNow.getHours(), timeNow.getMinutes(), timeNow
									.getSeconds());
					datestart.getTime();
					
					Calendar calendar = new GregorianCalendar();
                                        calendar.setTimeZone(TimeZoneUtil.getTimeZone(beanTZone));
                                        calendar.setTime(timeNow);

					if (report_schedule.equalsIgnoreCase("daily")) {
						// The window runs from midnight reportConstant-1 days back to 23:59:59
						// today, in the schedule's zone. For example, reportConstant 7 covers six
						// past days plus today. Milliseconds are not reset.
						int temp = calendar.get(Calendar.DAY_OF_YEAR);
						calendar.set(Calendar.DAY_OF_YEAR,
								temp - (reportConstant - 1));
						// HOUR is cleared and HOUR_OF_DAY is set, so the 24-hour value decides the
						// time whatever the AM/PM field holds.
						calendar.clear(Calendar.HOUR);
						calendar.set(Calendar.HOUR_OF_DAY, 0);
						calendar.set(Calendar.MINUTE, 0);
						calendar.set(Calendar.SECOND, 0);
						startFull = calendar.getTimeInMillis();

						calendar.set(Calendar.DAY_OF_YEAR, temp);

						calendar.clear(Calendar.HOUR);
						calendar.set(Calendar.HOUR_OF_DAY, 23);
						calendar.set(Calendar.MINUTE, 59);
						calendar.set(Calendar.SECOND, 59);
						endFull = calendar.getTimeInMillis();
					} else if (report_schedule.equalsIgnoreCase("weekly")) {
						// The start is the Sunday at 00:00:00 of the week reportConstant-1 weeks
						// back. The end is 23:59:59 today.
						int temp = calendar.get(Calendar.WEEK_OF_YEAR);
						calendar.set(Calendar.WEEK_OF_YEAR,
								temp - (reportConstant - 1));
						calendar.set(Calendar.DAY_OF_WEEK,
								Calendar.SUNDAY);
						calendar.clear(Calendar.HOUR);
						calendar.set(Calendar.HOUR_OF_DAY, 0);
						calendar.set(Calendar.MINUTE, 0);
						calendar.set(Calendar.SECOND, 0);
						startFull = calendar.getTimeInMillis();

						calendar.setTime(timeNow);

						calendar.clear(Calendar.HOUR);
						calendar.set(Calendar.HOUR_OF_DAY, 23);
						calendar.set(Calendar.MINUTE, 59);
						calendar.set(Calendar.SECOND, 59);
						endFull = calendar.getTimeInMillis();

					} else if (report_schedule.equalsIgnoreCase("monthly")) {
						// The start is the first of the month reportConstant-1 months back. The
						// end is 23:59:59 today.
						int temp = calendar.get(Calendar.MONTH);
						calendar.set(Calendar.MONTH, temp
								- (reportConstant - 1));
						calendar.set(Calendar.DAY_OF_MONTH, 1);
						calendar.clear(Calendar.HOUR);
						calendar.set(Calendar.HOUR_OF_DAY, 0);
						calendar.set(Calendar.MINUTE, 0);
						calendar.set(Calendar.SECOND, 0);
						startFull = calendar.getTimeInMillis();

						calendar.setTime(timeNow);

						calendar.clear(Calendar.HOUR);
						calendar.set(Calendar.HOUR_OF_DAY, 23);
						calendar.set(Calendar.MINUTE, 59);
						calendar.set(Calendar.SECOND, 59);
						endFull = calendar.getTimeInMillis();
					}
				}

                String path = System.getProperty("server.home") + File.separator + "reports";
                nfLogger.finer("path is" + path);
                // The schedule name is cleaned before use, because it becomes a folder name.
                schName = removeSplChars(schName);
                 java.text.SimpleDateFormat df = new java.text.SimpleDateFormat("yyyyMMddHHmmss");
                df.setTimeZone(TimeZoneUtil.getTimeZone(beanTZone));
                // The folder name is the window's start and end as yyyyMMddHHmmss in the
                // schedule's zone, then the zone name. A rerun over the same window reuses the
                // same folder.
                String dirName = df.format(Long.valueOf(startFull)) + "_" + df.format(Long.valueOf(endFull)) + "_"+ removeSplChars(beanTZone) ;
                File dir = new File(path + File.separator + schName);
                if (dir.exists()) {
                    Vector sortedDir = getSortedDirectories(dir);
                    int subDirLength = sortedDir.size();
                    ScheduleUtil sUtil = new ScheduleUtil();
                    // This deletes from the last index down to dirToDelete-1 and keeps the first
                    // dirToDelete-1 entries in the order getSortedDirectories returns. With the
                    // new folder added, that makes dirToDelete folders. For example, retention 3
                    // with 5 folders deletes indexes 4, 3 and 2.
                    for (int i = subDirLength - 1; i >= dirToDelete - 1; i--) {
                        String dirNameToDel = (String) sortedDir.get(i);
                        File sub = new File(dir, dirNameToDel);
                        sUtil.deleteSchDir(sub);
                    }
            } else {
                // mkdir creates only one level, so the reports folder must already exist.
                dir.mkdir();
            }
            dir = new File(path + File.separator + schName + File.separator + dirName);
            if (!dir.exists()) {
                dir.mkdir();
            }

            String chart = System.getProperty("server.home") + File.separator + "reports" + File.separator + "charts";
            File chartDir = new File(chart);
            if (!chartDir.exists()) {
                chartDir.mkdir();
            }

            // Profile reports load no devices, so devHash stays null for them.
            if (!reportType.equalsIgnoreCase("prof")) {
                devHash = loadManagedInterfaces(devVect);

                // An ipgroup source replaces the interface table with IP groups. It also sets
                // isIpGrp, and this method never sets it back to false.
                if (schSource.equalsIgnoreCase("ipgroup")) {
                    isIpGrp = true;
                    devHash = loadIpGroups(devVect);
                }
            }
            

    // The default in and out colours are set before any generator runs.
    rBean.setColor(new Color(0, 0, 255), new Color(0, 255, 0));
    if (reportType.equalsIgnoreCase("cons")) {
    	getConsolidatedReport(startFull, endFull, devHash, graphOption,
                    stTime, edTime, isIpGrp, dir, emailId, queryFlag);
    } else if (reportType.equalsIgnoreCase("cust")) {
        ArrayList criteria = sBean.getCriteriaList();
        getCustomReport(startFull, endFull, devHash, graphOption, stTime, edTime, isIpGrp, criteria, dir, emailId, matchCriteria, queryFlag);

    } else if (reportType.equalsIgnoreCase("traf")) {
        getTrafficReport(devHash, dir, emailId, queryFlag);
    } else if (reportType.equalsIgnoreCase("appl") || reportType.equalsIgnoreCase("srce") || reportType.equalsIgnoreCase("dest") || reportType.equalsIgnoreCase("srceN") || reportType.equalsIgnoreCase("destN")) {

        getApplicationSrcDestReport(devHash, dir, emailId, queryFlag);
    } else if (reportType.equalsIgnoreCase("qos")) {
        getQosReport(devHash, dir, emailId, queryFlag);
    } else if (reportType.equalsIgnoreCase("conv") || reportType.equalsIgnoreCase("convN")) {

        getConversationReport(devHash, dir, emailId, queryFlag);
    } else if (reportType.equalsIgnoreCase("nbar")) {
        getNbarReport(devHash, dir, emailId, queryFlag);
    } else if (reportType.equalsIgnoreCase("cbqos")) {
        getCbqosReport(devHash, dir, emailId, queryFlag);
    } else if (reportType.equalsIgnoreCase("prof")) {
        getReportProfile(profileId, dir, emailId);
    } else if (reportType.equalsIgnoreCase("comp1")) {
        getComp1Report(dir, repOpt, emailId, matchCriteria, devHash, stTime, edTime);
      } else if (reportType.equalsIgnoreCase("comp2")) {
       getComp2Report(dir, devHash, repOpt, emailId, report_schedule);
    } else if (reportType.equalsIgnoreCase("multicast")) {

        getMulticastReport(devHash, dir, emailId, queryFlag, stTime, edTime);
    } else if (reportType.equalsIgnoreCase("media")) {
        getMedianetReport(devHash, dir, emailId, queryFlag, stTime, edTime);
    } else if (reportType.equalsIgnoreCase("capla")) {
        getCapacityPlanningReport(devHash, dir, emailId, queryFlag);
    } 
} catch (Exception e) {
    e.printStackTrace();
  }
}
    
   
}
