/*
 * Runs one scheduled report job from start to finish. handleBean copies a ScheduleBean into
 * instance fields and computes the report window, through determineTimeFrame or its own comp2
 * calendar logic. It then trims old run folders, loads the interfaces or IP groups to cover, and
 * calls the report method that matches reportType. Most report methods build a Hashtable per
 * device and call generatePDF, which writes a PDF or CSV into a per-router folder. The output is
 * then zipped or listed, mailed unless emailId is "-1", deleted, and the run is stamped in
 * SchStatus. Report methods read the window, device and label state from shared fields, so
 * handleBean must run first, and one instance serves one run at a time.
 */
package com.adventnet.netflow.schedule;
import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.Join;
import com.adventnet.ds.query.QueryConstants;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.Table;
import com.adventnet.ds.query.UpdateQueryImpl;
import com.adventnet.netflow.alerting.HTMLFileReader;
import com.adventnet.netflow.alerting.MailServerSettings;
import com.adventnet.netflow.beans.CBQosReporting;
import com.adventnet.netflow.beans.CSVGenerator;
import com.adventnet.netflow.beans.ComparePdfGenerator;
import com.adventnet.netflow.beans.GenerateQuery;
import com.adventnet.netflow.beans.NBARReporting;
import com.adventnet.netflow.beans.NetworkSnapshot;
import com.adventnet.netflow.beans.PDFGenerator;
import com.adventnet.netflow.beans.PolicyBean;
import com.adventnet.netflow.beans.QosClassBean;
import com.adventnet.netflow.beans.QosResult;
import com.adventnet.netflow.beans.ReportDetailsBean;
import com.adventnet.netflow.beans.ReportDetailsUtil;
import com.adventnet.netflow.beans.TPDFGenerators;
import com.adventnet.netflow.flow.util.NetFlowCacheMgr;
import com.adventnet.netflow.flow.util.NetFlowPersistenceRemote;
import com.adventnet.netflow.flow.util.NetFlowUtil;
import com.adventnet.netflow.flow.util.TimeZoneUtil;
import com.adventnet.netflow.ipgroup.IPGroupConfiguration;
import com.adventnet.netflow.ipsla.TimeObject;
import com.adventnet.netflow.ipsla.reports.ChartUtil;
import com.adventnet.netflow.ipsla.reports.IpslaReportsAction;
import com.adventnet.netflow.medianet.GenerateMediaNetReports;
import com.adventnet.netflow.profile.GlobalReports;
import com.adventnet.netflow.reportfilter.ReportFilterUtil;
import com.adventnet.netflow.reportfilter.ReportProfile;
import com.adventnet.netflow.utils.CustomBean;
import com.adventnet.netflow.utils.DBQueryUtil;
import com.adventnet.netflow.utils.GenerateQueryHandler;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;

import java.awt.Color;
import java.awt.Font;
import java.awt.Insets;
import java.awt.Paint;
import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.PrintWriter;
import java.sql.Timestamp;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.Enumeration;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Properties;
import java.util.ResourceBundle;
import java.util.Set;
import java.util.TimeZone;
import java.util.Vector;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.activation.DataHandler;
import javax.activation.FileDataSource;
import javax.mail.Message;
import javax.mail.Multipart;
import javax.mail.Session;
import javax.mail.internet.InternetAddress;
import javax.mail.internet.MimeBodyPart;
import javax.mail.internet.MimeMessage;
import javax.mail.internet.MimeMultipart;
import javax.mail.internet.MimeUtility;
import javax.servlet.http.HttpSession;

import org.apache.tools.zip.ZipEntry;
import org.apache.tools.zip.ZipOutputStream;
import org.jfree.chart.ChartRenderingInfo;
import org.jfree.chart.ChartUtilities;
import org.jfree.chart.JFreeChart;
import org.jfree.chart.annotations.XYPointerAnnotation;
import org.jfree.chart.axis.DateAxis;
import org.jfree.chart.axis.NumberAxis;
import org.jfree.chart.entity.StandardEntityCollection;
import org.jfree.chart.labels.StandardXYToolTipGenerator;
import org.jfree.chart.plot.DatasetRenderingOrder;
import org.jfree.chart.plot.Marker;
import org.jfree.chart.plot.ValueMarker;
import org.jfree.chart.plot.XYPlot;
import org.jfree.chart.renderer.xy.StandardXYItemRenderer;
import org.jfree.chart.renderer.xy.XYAreaRenderer;
import org.jfree.chart.renderer.xy.XYItemRenderer;
import org.jfree.chart.servlet.ServletUtilities;
import org.jfree.chart.title.TextTitle;
import org.jfree.data.time.Millisecond;
import org.jfree.data.time.RegularTimePeriod;
import org.jfree.data.time.TimeTableXYDataset;
import org.jfree.data.xy.TableXYDataset;
import org.jfree.data.xy.XYDataset;

/**
 * This class houses the methods for getting the reports for each
 * schedule & generating the pdf report for each schedule
 */

public class SchHandler {

    /**
     * Locale code read from NetFlowUtil on each construction. The field is static, so every
     * instance sees the value set by the most recent constructor call.
     */
    private static String localeValue1;
     /**
      * Resource bundle for the locale in localeValue1. It supplies the localized labels written
      * into report hashes, CSV headers, graph titles and mail text.
      */
     ResourceBundle bundle;
    
    /**
     * Charset that sendMail passes to MimeMessage.setSubject for the schedule's subject line.
     */
    private String defaultCharset = "UTF-8";
    /**
     * Charset for entry names in the archives built by readFilesAndZip. It is static and every
     * constructor reassigns it, so all instances share the most recent choice.
     */
    public static String encoding;
    
    /**
     * Locale captured once, when the class is initialized, from NetFlowUtil.Localevalue.
     * getReportProfile builds its own bundle from it instead of using the per-instance bundle.
     */
    private static String locale1 = com.adventnet.netflow.flow.util.NetFlowUtil.Localevalue;

    /**
     * Loads the localized bundle and picks the encoding for zip entry names from the locale code.
     * Any code containing "zh" gets GBK and exactly "ja" gets SJIS. Exactly "KO" gets EUC_KR; the
     * comparison is case-sensitive, so "ko" does not match. Every other code falls back to the
     * Encoding key of nfa.properties, read by getEncoding.
     */
    public SchHandler() {
		super();
                localeValue1=NetFlowUtil.getLocalevalue();
                Locale L= new Locale(localeValue1);
               // ResourceBundle.getBundle throws MissingResourceException when no
               // ApplicationResources bundle can be found for the locale, and construction fails
               // with it.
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

    /**
     * Logger shared by every method; most diagnostic output here is written at FINER level.
     */
    Logger nfLogger = Logger.getLogger("com.adventnet.netflow");

    /**
     * Returns the GenerateQuery singleton used by the consolidated and custom report queries.
     */
    private GenerateQuery getQuery() {

        return GenerateQuery.getInstance();
    }

    /**
     * Shared data and chart helper used by most report types; handleBean sets its chart colours
     * before dispatching.
     */
    ReportDetailsBean rBean = new ReportDetailsBean();

    /**
     * Source of the media report's rows, octet totals and chart data.
     */
    GenerateMediaNetReports genMediaRep = new GenerateMediaNetReports();

    com.adventnet.netflow.beans.TPDFGenerators pdfobject = new com.adventnet.netflow.beans.TPDFGenerators();

    /**
     * The same GenerateQuery singleton that getQuery returns; getTrafficReport reads oneMinDiv
     * through it.
     */
    GenerateQuery genQuery = GenerateQuery.getInstance();

    /**
     * Fetches the per-direction application lists for the NBAR report.
     */
    NBARReporting nbarrep = new NBARReporting();

    /**
     * Holds the most recent class-based QoS result; getCbqosReport reassigns it for each device
     * and direction.
     */
    QosResult qosResult = new QosResult();

    /**
     * Fetches QoS class lists, by volume or by speed, for the class-based QoS report.
     */
    CBQosReporting cbqos = new CBQosReporting();

    /**
     * Report data that the traffic, application, QoS, conversation, NBAR, class-based QoS, media
     * and multicast reports hand to generatePDF. Entries are overwritten but the table is never
     * cleared. A key written for one device therefore stays present when the next device's file is
     * generated, unless it is written again.
     */
    Hashtable sessionHash = new Hashtable();
    
    /**
     * Supplies per-device speeds, display names and top-N device lists to the compare reports.
     */
    GlobalReports gloRep = new GlobalReports();

    /**
     * Device ids for the compare-by-devices report. getComp1Report either replaces this list with
     * a top-N list or appends the scheduled ids to it, then publishes it through
     * ReportDetailsBean.devVect.
     */
    Vector devVect = new Vector();
  

    /**
     * Returns the ReportDetailsUtil singleton used for unit formatting, subtotals, name checks and
     * DNS replacement.
     */
    private ReportDetailsUtil getUtil() {

        return ReportDetailsUtil.getInstance();
    }

    /**
     * Returns a new GenerateQueryHandler on every call, because the local variable starts out null
     * each time.
     */
    private GenerateQueryHandler genQueryHandle() {
        GenerateQueryHandler handle = null;
        if (handle == null) {
            handle = new GenerateQueryHandler();
        }
        return handle;
    }    
    
    /**
     * Blue. generateGraphTimeSeries uses it for series 0 of the second renderer, which draws the
     * OUT dataset as a line.
     */
    private Color inColor = new Color(50, 80, 183);

    /**
     * Green. generateGraphTimeSeries uses it to fill the area series drawn from the IN dataset.
     */
    private Color outColor = new Color(0, 255, 0);

    /**
     * Schedule id; updateStatusTable uses it as the key of the SchStatus row it stamps.
     */
    private long schID = 0;

    /**
     * Schedule source, "interface" or "ipgroup". It picks the PDF template and the output file
     * naming in generatePDF, the source id in the compare reports and the source label in the
     * mail.
     */
    private String schSource = "";

    /**
     * Schedule name. handleBean strips its punctuation so it can serve as the folder name under
     * reports and under reports/charts.
     */
    private String schName = "";

    /**
     * Schedule description, repeated in the mail body and in the HTML mail map under "sd".
     */
    private String schDesc = "";

    /**
     * Label of the chosen window set by determineTimeFrame, such as "Yesterday", "Daily",
     * "PrevWeek" or "custom". Report methods test it to choose between the query overloads that
     * take absolute milliseconds and those that take the label.
     */
    private String timeframe1 = "";

    /**
     * Start hour of the business-hour filter as a string, after conversion to the system zone;
     * report methods parse it back with Integer.parseInt.
     */
    private String stH = "0"; //start hour

    /**
     * End hour of the business-hour filter as a string, after conversion to the system zone; "0"
     * together with a start of "0" means no filter.
     */
    private String edH = "0"; //end hour

    /**
     * Start hour as entered for the schedule, before zone conversion; written into the report
     * hashes as sThour and into the compare reports as stTime.
     */
    private String schStH = "0";

    /**
     * End hour as entered for the schedule, before zone conversion; written as eThour.
     */
    private String schEdH = "0";

    /**
     * Window start formatted by displayIN, used as the sTime heading of the per-device reports.
     */
    private String startingTime = "";

    /**
     * Window end formatted by displayIN, used as the eTime heading of the per-device reports.
     */
    private String endingTime = "";

    /**
     * Minute-precision display format. handleBean switches it to the schedule's time zone before
     * any window is formatted.
     */
    private SimpleDateFormat displayIN = new SimpleDateFormat("yyyy-MM-dd HH:mm"); 

    /**
     * Id of the interface or IP group being processed. The report loops rewrite it for each
     * device, and it ends up in output file names and chart keys.
     */
    private String iIndex = "";

    /**
     * Router display name of the current interface, or the group name for IP-group schedules.
     */
    private String rName = "";

    /**
     * Link name of the current interface; IP-group branches do not change it.
     */
    private String iName = "";

    /**
     * Value of the server.home system property; passed to the generators under the jbossHome key.
     */
    private String jbosshome = System.getProperty("server.home");

    /**
     * Business-view flag. No statement in this class sets the field to true, so every query here
     * receives false for it.
     */
    private boolean isBuss = false;

    /**
     * Link speed of the current device. It starts at 1000000 and is overwritten per device from
     * the database, the IP group header details or a speed table.
     */
    private long speed = 1000000;

    /**
     * Graph location taken from the traffic result under fileLoc and written to the hash as
     * fileName.
     */
    private String fileName = "";

    /**
     * Chooses whether address columns are requested as DNS names or, when NetFlowUtil.ipaddDns is
     * 0, as IP addresses.
     */
    private String getWhat = "dnsname";

    /**
     * Query key for the current top-N request, such as "ApplicationIN". Report methods switch it
     * to the matching OUT key for the second pass and back to an IN key for the next device.
     */
    private String app = "TosIN";

    /**
     * Time-keyed IN values from the latest graph result; passed on to the report hash as
     * linkINHash.
     */
    private LinkedHashMap linkINHash = new LinkedHashMap();

    /**
     * Time-keyed OUT values from the latest graph result; passed on to the report hash as
     * linkOUTHash.
     */
    private LinkedHashMap linkOUTHash = new LinkedHashMap();

    private Vector header = new Vector();

    /**
     * Result of the latest getGraphPageResults call. getCapacityPlanningReport also hands it to
     * the daily-average call and then reads its statistics.
     */
    private Hashtable ht = new Hashtable();

    private String showHideData = "true";

    /**
     * Formats ratios with two decimals, for example 3.14159 becomes "3.14"; used for percentages
     * and packet counts.
     */
    private DecimalFormat twoDigit = new DecimalFormat("0.00");

    /**
     * Report type code from the schedule, such as "cons", "traf" or "comp2". It selects the report
     * method in handleBean and the type label in sendMail.
     */
    private String reportType;

    /**
     * Start of the report window in epoch milliseconds, set by determineTimeFrame or, for comp2,
     * by the calendar logic in handleBean.
     */
    private long startFull = 0;

    /**
     * End of the report window in epoch milliseconds; it is inclusive in the ranges built here,
     * such as 23:59:59 for whole days.
     */
    private long endFull = 0;

    /**
     * Array returned by determineTimeFrame. That method fills and returns this very object, so the
     * caller's result and the field are the same array.
     */
    private long[] timeFrame = new long[2];

    /**
     * Unit of the traffic figures. It is "speed" by default, and handleBean switches it to
     * "percentage" or "volume" from NetFlowUtil.speedUtil.
     */
    private String graphOption = "speed";

    /**
     * Threshold argument forwarded to getGraphPageResults; no statement in this class changes it
     * from 0.
     */
    private int n_thres = 0;

    /**
     * End-time argument forwarded to getGraphPageResults; no statement in this class changes it
     * from 0.
     */
    private long endTime = 0;

    /**
     * ScheduleConstants code of the chosen window; the comp2 report also uses it as the number of
     * periods to compare.
     */
    private int reportConstant;

    /**
     * True when the schedule source is "ipgroup". devHash values are then group-name strings
     * rather than router/link vectors, which is why each report method branches on it.
     */
    private boolean isIpGrp = false;

    /**
     * Row limit for top-N queries; getQosReport removes the element at this index when more rows
     * come back.
     */
    private int showRows = 100;

    /**
     * Page number passed to the paged top-N and conversation queries.
     */
    private int pageCount = 1;

    /**
     * Total traffic returned by the latest top-N query; it serves as the 100 percent base for the
     * shares in the CSV rows.
     */
    private float tT = 0;

    /**
     * Tab index passed to getClassList; handleBean sets it to 1 for class-based QoS reports that
     * are shown by volume.
     */
    private int selectedTab = 3;

    /**
     * Profile id for "prof" schedules, copied from the schedule's match criteria.
     */
    private String profileId = "-1";

    /**
     * Subject line for report mails, taken from the schedule.
     */
    private String emailSubject = null;

    /**
     * Output format: 1 produces CSV files, any other value produces PDF files.
     */
    public int repGenType = 1;

    // Keeps track of the time zone in which the reports appears
    String beanTZone = "";
    /**
     * Runs a schedule. It copies the settings into fields, derives the window and the
     * business-hour filter, prepares the output folders, loads the devices and calls the report
     * method for reportType. Exceptions inside the main try block are printed and not rethrown. A
     * malformed start or end hour throws before that block and does propagate to the caller.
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
    
        // From here on, every heading formatted through displayIN uses the schedule's zone.
        displayIN.setTimeZone(TimeZoneUtil.getTimeZone(beanTZone));
        //Sets the utilization for current report
        if (com.adventnet.netflow.flow.util.NetFlowUtil.speedUtil == 0) {
            // speedUtil 0 selects percentage with repOpt 0. speedUtil 1 keeps speed with repOpt 1.
            // speedUtil 2 selects volume with repOpt 2 below. repOpt decides the unit of the
            // compare reports.
            graphOption = "percentage";
        }
        if (com.adventnet.netflow.flow.util.NetFlowUtil.speedUtil == 1) {
            repOpt = 1;
        }
        if (com.adventnet.netflow.flow.util.NetFlowUtil.ipaddDns == 0) {
            getWhat = "ipaddress";
        }
        // The class-based QoS report does not use percentage. For speedUtil 0 or 2 it is shown by
        // volume on tab 1, so its graphOption ends up as either volume or speed.
        if (reportType.equals("cbqos") && (com.adventnet.netflow.flow.util.NetFlowUtil.speedUtil == 0 || com.adventnet.netflow.flow.util.NetFlowUtil.speedUtil == 2)) {
            selectedTab = 1;
            graphOption = "volume";
        } 
        if (com.adventnet.netflow.flow.util.NetFlowUtil.speedUtil == 2) {
            graphOption = "volume";
            repOpt = 2;
        }

        // queryFlag is forwarded to every data query. It becomes true only for weekly or monthly
        // schedules whose week-day flag is set.
        boolean queryFlag = false;
        Hashtable devHash = null;
        // Local list that shadows the devVect field; it receives the ids of the interfaces or IP
        // groups chosen in the schedule.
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
        // For profile schedules the match-criteria field carries the profile id instead of a
        // device criterion.
        if (reportType.equalsIgnoreCase("prof")) {
            profileId = matchCriteria;
        }
        String emailId = sBean.getEmailId();

        // An empty list means "all active devices" to loadManagedInterfaces and loadIpGroups.
        devVect = sBean.getSource();
        weekFlag = sBean.getWeekDay();
          int stTime = 0;

        int edTime = 0;
      // For windows other than CUSTOM, the start and end fields hold whole hours, such as "9" and
      // "17". For CUSTOM they hold date-time strings, so stTime and edTime stay 0 and no hour
      // filter applies.
      if (reportConstant != ScheduleConstants.CUSTOM) {
            // Integer.parseInt throws NumberFormatException on a malformed hour; this runs before
            // the try block, so the exception leaves handleBean.
            stTime = Integer.parseInt(rep_startTime);
            edTime = Integer.parseInt(rep_endTime);
            schStH = rep_startTime;
            schEdH = rep_endTime;
        } 
          
        // Hours are converted from the schedule's zone to the system zone only when a filter is
        // set; 0 and 0 mean the whole day and need no conversion.
        if (stTime != 0 || edTime != 0) {
            stTime = TimeZoneUtil.convertFilterToSysZone(stTime,beanTZone);
            edTime = TimeZoneUtil.convertFilterToSysZone(edTime,beanTZone);
            nfLogger.log(Level.FINER, " SchHandler.handleBean convert time to sys time : for Schedule ID {0}stTime : {1} edTine : {2}", new Object[]{schID, stTime, edTime});
        }     
            nfLogger.log(Level.FINER, 
                    "schedule source is{0}", schSource);
            
            // Number of run folders to keep for this schedule, counting the new one; "once" and
            // unknown frequencies keep the default of 1.
            int dirToDelete = 1;

            try {
                if (report_schedule.equalsIgnoreCase("daily")) {
                    dirToDelete = NetFlowUtil.retainDailySch;
                } else if (report_schedule.equalsIgnoreCase("weekly")) {
                    // Weekly and monthly schedules with the week-day flag set run their queries
                    // with queryFlag true.
                    if(weekFlag) queryFlag = true;
                    dirToDelete = NetFlowUtil.retainWeeklySch;
                } else if (report_schedule.equalsIgnoreCase("monthly")) {
                    if(weekFlag) queryFlag = true;
                    dirToDelete = NetFlowUtil.retainMonthlySch;
                } else if (report_schedule.equalsIgnoreCase("once")) {
                }
                // comp2 skips determineTimeFrame. startFull and endFull first take timeFrame's
                // current values, which are zeros on a new instance, and the calendar logic below
                // then replaces them. A comp2 schedule of frequency "once" keeps those values.
                if (!reportType.equalsIgnoreCase("comp2")) {
                    timeFrame = determineTimeFrame(reportConstant, rep_startTime, rep_endTime, stTime, edTime);
                }
                // Report methods read the window from these fields, not from the array.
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
					
					// Calendar in the schedule's zone, set to the current moment. Each comp2
					// window computed below ends on the current day at 23:59:59.
					Calendar calendar = new GregorianCalendar();
                                        calendar.setTimeZone(TimeZoneUtil.getTimeZone(beanTZone));
                                        calendar.setTime(timeNow);

					// Daily: from midnight reportConstant-1 days back to 23:59:59 today, so
					// reportConstant 7 on day 100 of the year covers days 94 to 100. Milliseconds
					// are not cleared, so both ends keep the current millisecond.
					if (report_schedule.equalsIgnoreCase("daily")) {
						int temp = calendar.get(Calendar.DAY_OF_YEAR);
						calendar.set(Calendar.DAY_OF_YEAR,
								temp - (reportConstant - 1));
						// HOUR is cleared before HOUR_OF_DAY is set, so a stale 12-hour value
						// cannot compete with the 24-hour field; the same pattern recurs in every
						// calendar block of this class.
						calendar.clear(Calendar.HOUR);
						calendar.set(Calendar.HOUR_OF_DAY, 0);
						calendar.set(Calendar.MINUTE, 0);
						calendar.set(Calendar.SECOND, 0);
						startFull = calendar.getTimeInMillis();

						// Returns the calendar to today for the end of the window.
						calendar.set(Calendar.DAY_OF_YEAR, temp);

						calendar.clear(Calendar.HOUR);
						calendar.set(Calendar.HOUR_OF_DAY, 23);
						calendar.set(Calendar.MINUTE, 59);
						calendar.set(Calendar.SECOND, 59);
						endFull = calendar.getTimeInMillis();
					} else if (report_schedule.equalsIgnoreCase("weekly")) {
						// Weekly: Sunday 00:00:00 of the week reportConstant-1 weeks before the
						// current one, through 23:59:59 today. reportConstant 4 gives the current
						// week plus the three weeks before it.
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
						// Monthly: the first day of the month reportConstant-1 months back,
						// through today. Calendar normalizes negative months: in February (MONTH
						// 1), reportConstant 4 gives MONTH -2, which becomes November of the
						// previous year.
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

                // Run output goes under server.home/reports/<schedule name>/<window folder>.
                String path = System.getProperty("server.home") + File.separator + "reports";
                nfLogger.finer("path is" + path);
                // Punctuation is removed so the name can serve as a folder name, for example
                // "Daily-Rep!" becomes "DailyRep".
                schName = removeSplChars(schName);
                 java.text.SimpleDateFormat df = new java.text.SimpleDateFormat("yyyyMMddHHmmss");
                df.setTimeZone(TimeZoneUtil.getTimeZone(beanTZone));
                // Run folder name: the window start and end as 14-digit yyyyMMddHHmmss stamps in
                // the schedule's zone, plus the zone id without punctuation, joined by
                // underscores. getSortedDirectories later parses the first stamp back.
                String dirName = df.format(Long.valueOf(startFull)) + "_" + df.format(Long.valueOf(endFull)) + "_"+ removeSplChars(beanTZone) ;
                File dir = new File(path + File.separator + schName);
                // Retention: the existing runs are ordered by getSortedDirectories, and every
                // entry from position dirToDelete-1 onward is deleted. With dirToDelete 3 and five
                // old runs, positions 4, 3 and 2 are removed, two remain, and the new run makes
                // three.
                if (dir.exists()) {
                    Vector sortedDir = getSortedDirectories(dir);
                    int subDirLength = sortedDir.size();
                    ScheduleUtil sUtil = new ScheduleUtil();
                    for (int i = subDirLength - 1; i >= dirToDelete - 1; i--) {
                        String dirNameToDel = (String) sortedDir.get(i);
                        File sub = new File(dir, dirNameToDel);
                        sUtil.deleteSchDir(sub);
                    }
            } else {
                // mkdir creates only the last path element, so server.home/reports must already
                // exist for the schedule folder to be created.
                dir.mkdir();
            }
            // Folder for this window; an existing folder with the same window name is reused.
            dir = new File(path + File.separator + schName + File.separator + dirName);
            if (!dir.exists()) {
                dir.mkdir();
            }

            // Shared parent of the per-schedule chart folders that generateGraphTimeSeries creates
            // and deleteFiles removes.
            String chart = System.getProperty("server.home") + File.separator + "reports" + File.separator + "charts";
            File chartDir = new File(chart);
            if (!chartDir.exists()) {
                chartDir.mkdir();
            }

            // Profile reports load their own data, so devHash stays null for them.
            if (!reportType.equalsIgnoreCase("prof")) {
                devHash = loadManagedInterfaces(devVect);

                // For IP-group schedules the interface map is replaced by a map from group id to
                // group name. The two maps carry different value types, which is why every report
                // method branches on isIpGrp.
                if (schSource.equalsIgnoreCase("ipgroup")) {
                    isIpGrp = true;
                    devHash = loadIpGroups(devVect);
                }
            }
            

    // Sets the two chart colours rBean uses for this run.
    rBean.setColor(new Color(0, 0, 255), new Color(0, 255, 0));
    // Dispatch on the report type code. An unrecognized code writes no report, sends no mail and
    // leaves SchStatus untouched.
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
    // Any failure while building, writing or mailing is printed and ends the run here.
    e.printStackTrace();
  }
}
	/**
	 * Works out the start and end time of the report's time frame.
	 *
	 * @param reportConstant is to find the corresponding timeframe
	 * @return timeFrame
	 */
	public long[] determineTimeFrame(int reportConstant, String rep_startTime, String rep_endTime ,int stTime, int edTime)
	{
		// Sets startFull, endFull, startingTime, endingTime, timeframe1, stH and edH for
		// reportConstant, and returns the shared timeFrame array. An if/else-if chain covers the
		// windows common to all types and the consolidated/custom variants. Three trailing ifs
		// give PREVIOUS_DAY, LAST_7_DAYS and LAST_30_DAYS their own handling for the other report
		// types. A code that matches no branch leaves the previous startFull and endFull in place.
		Date timeNow= new Date(System.currentTimeMillis());

		// Current time with milliseconds dropped, built through the deprecated Date constructor in
		// the JVM's default zone. Despite the name dayStart, the value is not midnight.
		Date datestart=new Date(timeNow.getYear(),timeNow.getMonth(),timeNow.getDate(),timeNow.getHours(),timeNow.getMinutes(),timeNow.getSeconds());
		nfLogger.finer("today date"+datestart);
		long dayStart = datestart.getTime();

		nfLogger.finer("time is millis"+dayStart);

		// Used only to resolve CUSTOM windows.
		ReportDetailsBean reportDetailsB = new ReportDetailsBean();

		Date time1=new Date();
		Date time2=new Date();
		// Converted hours stored as strings; the report methods parse them back to int.
		stH=Integer.toString(stTime);
		edH=Integer.toString(edTime);

			// Consolidated yesterday report
		if( (reportConstant==ScheduleConstants.PREVIOUS_DAY) &&(reportType.equals("cons") || reportType.equals("cust"))){

			// Only the second element of the vector from TimeZoneUtil.getToday is used. Cut to the
			// minute, it serves as the start of today for this window.
			Vector mytime = TimeZoneUtil.getToday(beanTZone);

			Date timeNow1 = (Date) mytime.remove(0);
			Date dateStart = (Date) mytime.remove(0);

			dayStart = dateStart.getTime() / 60000*60000;

			// If that value is midnight, the window runs from 00:00 to 23:59 of the previous day:
			// 86400000 ms is one day and 60000 ms is one minute.
			startFull=dayStart-86400000;
			endFull=dayStart-60000;

			startingTime=displayIN.format(new Date(startFull));
			endingTime=displayIN.format(new Date(endFull));
		
			timeframe1="Yesterday";
		      }else if(reportConstant==ScheduleConstants.LAST_24_HOURS){
		    	  //24 hours

		    	  startFull=dayStart-86400000;
		    	  // LAST_24_HOURS ends at the current second; the start is 86400000 ms earlier.
		    	  endFull=dayStart;
		    	  time1=new Date(startFull);
		    	  time2=new Date(endFull);

		    	  // Each display string is rebuilt with seconds zeroed through the deprecated Date
		    	  // constructor in the JVM's zone, then formatted in the schedule's zone by
		    	  // displayIN; every branch repeats this pattern.
		    	  startingTime=displayIN.format(new Date(time1.getYear(),time1.getMonth(),time1.getDate(),time1.getHours(),time1.getMinutes(),0));
		    	  endingTime=displayIN.format(new Date(time2.getYear(),time2.getMonth(),time2.getDate(),time2.getHours(),time2.getMinutes(),0));
		    	  timeframe1="Daily";

		      }else if(reportConstant==ScheduleConstants.LAST_HOUR){
		    	  //1 hour

		    	  startFull=dayStart-3600000;

		    	  // One hour: the start is 3600000 ms before the current second.
		    	  endFull=dayStart;
		    	  time1=new Date(startFull);
		    	  time2=new Date(endFull);

		    	  startingTime=displayIN.format(new Date(time1.getYear(),time1.getMonth(),time1.getDate(),time1.getHours(),time1.getMinutes(),0));
		    	  endingTime=displayIN.format(new Date(time2.getYear(),time2.getMonth(),time2.getDate(),time2.getHours(),time2.getMinutes(),0));
		    	  timeframe1="hourly";

		      }else if(reportConstant==ScheduleConstants.LAST_6_HOURS){
		    	  //6 hours

		    	  startFull=dayStart-21600000;

		    	  // Six hours: the start is 21600000 ms, that is 6 × 3600000, before the current
		    	  // second.
		    	  endFull=dayStart;
		    	  time1=new Date(startFull);
		    	  time2=new Date(endFull);

		    	  startingTime=displayIN.format(new Date(time1.getYear(),time1.getMonth(),time1.getDate(),time1.getHours(),time1.getMinutes(),0));
		    	  endingTime=displayIN.format(new Date(time2.getYear(),time2.getMonth(),time2.getDate(),time2.getHours(),time2.getMinutes(),0));
		    	  timeframe1="6Hour";
		    	  }

			else if(reportConstant==ScheduleConstants.TODAY){ 

				// TODAY runs from the start value returned by getToday, cut to the minute, up to
				// the current moment.
				Vector mytime = TimeZoneUtil.getToday(beanTZone);

				Date timeNow1 = (Date) mytime.remove(0);
				Date dateStart = (Date) mytime.remove(0);

				dayStart = dateStart.getTime() / 60000*60000;

				startFull=dayStart;

				// The end is the exact current millisecond rather than a rounded minute.
				endFull=System.currentTimeMillis();
				time1=new Date(startFull);
				time2=new Date(endFull);

				startingTime=displayIN.format(new Date(time1.getYear(),time1.getMonth(),time1.getDate(),time1.getHours(),time1.getMinutes(),0));
				endingTime=displayIN.format(new Date(time2.getYear(),time2.getMonth(),time2.getDate(),time2.getHours(),time2.getMinutes(),0));
				timeframe1="Today";

			} else if(reportConstant==ScheduleConstants.PREVIOUS_WEEK){

				//prev week
				Calendar calendar = new GregorianCalendar();
				// The previous week is worked out on a calendar in the schedule's zone: the week
				// before the current one, starting Sunday 00:00:00.
				calendar.setTimeZone(TimeZone.getTimeZone(beanTZone));

				int temp=calendar.get(Calendar.WEEK_OF_YEAR);
			calendar.set(Calendar.WEEK_OF_YEAR,temp-1);
			calendar.set(Calendar.DAY_OF_WEEK,Calendar.SUNDAY);
			calendar.clear(Calendar.HOUR);
			calendar.set(Calendar.HOUR_OF_DAY,00);
			calendar.set(Calendar.MINUTE,00);
			calendar.set(Calendar.SECOND,00);


			startFull=calendar.getTimeInMillis();
			// The end is the start plus 7 days less one second (604800000 - 1000 ms), which is
			// Saturday 23:59:59. The millisecond field is not cleared, so both ends carry the
			// current millisecond.
			endFull=calendar.getTimeInMillis()+(7*24*60*60*1000)-1000;

			time1=new Date(startFull);
			time2=new Date(endFull);

			startingTime=displayIN.format(new Date(time1.getYear(),time1.getMonth(),time1.getDate(),time1.getHours(),time1.getMinutes(),0));
			endingTime=displayIN.format(new Date(time2.getYear(),time2.getMonth(),time2.getDate(),time2.getHours(),time2.getMinutes(),0));
			timeframe1="PrevWeek";

			} else if(reportConstant==ScheduleConstants.LAST_7_DAYS && ( reportType.equals("cons") || reportType.equals("cust") )){
				//Consolidated Last 7 days report

			startFull=dayStart-7*24*60*60*1000;

				// Seven days back from the current second; 7*24*60*60*1000 = 604800000 still fits
				// in int arithmetic.
				endFull=dayStart;
				time1=new Date(startFull);
				time2=new Date(endFull);

				startingTime=displayIN.format(new Date(time1.getYear(),time1.getMonth(),time1.getDate(),time1.getHours(),time1.getMinutes(),0));
			endingTime=displayIN.format(new Date(time2.getYear(),time2.getMonth(),time2.getDate(),time2.getHours(),time2.getMinutes(),0));
			timeframe1="Weekly";

			}

				// previous month
			else if(reportConstant==ScheduleConstants.PREVIOUS_MONTH){
				Calendar calendar = new GregorianCalendar();
				calendar.setTimeZone(TimeZone.getTimeZone(beanTZone));

			// Previous month in the schedule's zone: MONTH-1, where January wraps to December of
			// the previous year, from day 1 at 00:00:00.000 to the last day from getActualMaximum
			// at 23:59:59.000. In March of a leap year that is February 1 to February 29.
			int temp=calendar.get(Calendar.MONTH);
			calendar.set(Calendar.MONTH,temp-1);
			calendar.set(Calendar.DATE,1);//firstDate of Prev month
			calendar.clear(Calendar.HOUR);
			calendar.set(Calendar.HOUR_OF_DAY,00);
			calendar.set(Calendar.MINUTE,00);
			calendar.set(Calendar.SECOND,00);
			calendar.set(Calendar.MILLISECOND,00);

			startFull=calendar.getTimeInMillis();
			calendar.set(calendar.DATE,calendar.getActualMaximum(calendar.DATE));//lastDate of Prev month
			calendar.clear(Calendar.HOUR);
			calendar.set(Calendar.HOUR_OF_DAY,23);
			calendar.set(Calendar.MINUTE,59);
			calendar.set(Calendar.SECOND,59);
			calendar.set(Calendar.MILLISECOND,00);
			endFull=calendar.getTimeInMillis();

			time1=new Date(startFull);
			time2=new Date(endFull);

			startingTime=displayIN.format(new Date(time1.getYear(),time1.getMonth(),time1.getDate(),time1.getHours(),time1.getMinutes(),0));
			endingTime=displayIN.format(new Date(time2.getYear(),time2.getMonth(),time2.getDate(),time2.getHours(),time2.getMinutes(),0));
			timeframe1="PrevMonth";

				}else if(reportConstant==ScheduleConstants.LAST_30_DAYS && ( reportType.equals("cons") || reportType.equals("cust") )){
				//Consolidated Last 30 days report

			startFull=dayStart-30L*24*60*60*1000;

			// The 30L literal forces long arithmetic: 30*24*60*60*1000 is 2592000000, which would
			// overflow int.
			endFull=dayStart;
			time1=new Date(startFull);
			time2=new Date(endFull);

			startingTime=displayIN.format(new Date(time1.getYear(),time1.getMonth(),time1.getDate(),time1.getHours(),time1.getMinutes(),0));
			endingTime=displayIN.format(new Date(time2.getYear(),time2.getMonth(),time2.getDate(),time2.getHours(),time2.getMinutes(),0));
			timeframe1="Monthly";

			// custom start and end time
			} else if(reportConstant==ScheduleConstants.CUSTOM){

				// CUSTOM: ReportDetailsBean converts the schedule's start and end strings, read in
				// the schedule's zone, into millisecond strings at positions 0 and 1.
				Vector custTimeVect = reportDetailsB.getCustomStartEndTime(rep_startTime, rep_endTime ,beanTZone);

				startFull=Long.parseLong((String) custTimeVect.get(0));
				endFull=Long.parseLong((String)custTimeVect.get(1));

				time1=new Date(startFull);
				time2=new Date(endFull);

				startingTime=displayIN.format(new Date(time1.getYear(),time1.getMonth(),time1.getDate(),time1.getHours(),time1.getMinutes(),0));
				endingTime=displayIN.format(new Date(time2.getYear(),time2.getMonth(),time2.getDate(),time2.getHours(),time2.getMinutes(),0));
				timeframe1="custom";

			}//end of else if


				//Quaterly Report

				else if(reportConstant==ScheduleConstants.LAST_QUARTER){

					// LAST_QUARTER is the 90 days up to now, not a calendar quarter; 90L again
					// keeps the product in long range.
					startFull=dayStart-90L*24*60*60*1000;

					endFull=dayStart;
					time1=new Date(startFull);
					time2=new Date(endFull);

					startingTime=displayIN.format(new Date(time1.getYear(),time1.getMonth(),time1.getDate(),time1.getHours(),time1.getMinutes(),0));
					endingTime=displayIN.format(new Date(time2.getYear(),time2.getMonth(),time2.getDate(),time2.getHours(),time2.getMinutes(),0));
					timeframe1="Quarterly";
				}

					//UnConsolidated Yesterday Calculation
			if( (reportConstant==ScheduleConstants.PREVIOUS_DAY) && ( !reportType.equals("cons") && !reportType.equals("cust") )){
				//Yesterday for unconsolidated report

				Date dateStart = null;
				Date dateEnd = null;

				// PREVIOUS_DAY for the other report types uses the same getToday-based window as
				// the consolidated branch. It is a separate if because the chain above matches
				// PREVIOUS_DAY only for "cons" and "cust".
				Vector mytime = TimeZoneUtil.getToday(beanTZone);

				Date timeNow1 = (Date) mytime.remove(0);
				dateStart = (Date) mytime.remove(0);

				dayStart = dateStart.getTime() / 60000*60000;

				startFull=dayStart-86400000;
				endFull=dayStart-60000;
				time1=new Date(startFull);
				time2=new Date(endFull);


				startingTime=displayIN.format(new Date(time1.getYear(),time1.getMonth(),time1.getDate(),time1.getHours(),time1.getMinutes(),0));
				endingTime=displayIN.format(new Date(time2.getYear(),time2.getMonth(),time2.getDate(),time2.getHours(),time2.getMinutes(),0));
				timeframe1="Yesterday";
			}

					///UnConsolidated Last 7 days Report

			if( (reportConstant==ScheduleConstants.LAST_7_DAYS) && (!reportType.equals("cons") && !reportType.equals("cust"))){

				// LAST_7_DAYS for the other types takes the first element of getToday, cuts it to
				// the minute with the JVM-zone Date constructor, and goes 7 days back.
				Vector last7DayVect = TimeZoneUtil.getToday(beanTZone);

				timeNow = (Date) last7DayVect.remove(0);



				Date dateStart = new Date(timeNow.getYear(),timeNow.getMonth(),timeNow.getDate(),timeNow.getHours(),timeNow.getMinutes(),0);

				dayStart = dateStart.getTime();

				startFull=dayStart-7*24*60*60*1000;
				endFull=dayStart;
				time1=new Date(startFull);
				time2=new Date(endFull);
				startingTime=displayIN.format(new Date(time1.getYear(),time1.getMonth(),time1.getDate(),time1.getHours(),time1.getMinutes(),0));
				endingTime=displayIN.format(new Date(time2.getYear(),time2.getMonth(),time2.getDate(),time2.getHours(),time2.getMinutes(),0));
				timeframe1="Weekly";
			}//end of if

				//UnConsolidated Last 30 days Report
			if( (reportConstant==ScheduleConstants.LAST_30_DAYS) && (!reportType.equals("cons") && !reportType.equals("cust"))){
				// LAST_30_DAYS for the other types counts 30 days back from the system clock, cut
				// to the minute.
				timeNow= new Date(System.currentTimeMillis());
				Date dateStart = new Date(timeNow.getYear(),timeNow.getMonth(),timeNow.getDate(),timeNow.getHours(),timeNow.getMinutes(),0);
				dayStart = dateStart.getTime();
				startFull=dayStart-30L*24*60*60*1000;
				endFull=dayStart;
				time1=new Date(startFull);
				time2=new Date(endFull);
				startingTime=displayIN.format(new Date(time1.getYear(),time1.getMonth(),time1.getDate(),time1.getHours(),time1.getMinutes(),0));
				endingTime=displayIN.format(new Date(time2.getYear(),time2.getMonth(),time2.getDate(),time2.getHours(),time2.getMinutes(),0));
				timeframe1="Monthly";

			}
			// The field array is filled and returned, so the caller's result and timeFrame are the
			// same object.
			timeFrame[0]=startFull;
			timeFrame[1]=endFull;
		return timeFrame;
	}


    /**
     * Builds one traffic report per device in devHash. It fetches graph data and statistics,
     * formats the 95th percentile and standard deviation in the current unit, and adds IP SLA dial
     * and RTT images for IP groups that have a probe. It then fills sessionHash and writes the
     * file through generatePDF; getPDFFiles mails and cleans up once, after all devices. Errors
     * are printed and end the loop.
     */
    public void getTrafficReport(Hashtable devHash,File dir,String emailId,boolean queryFlag) {
       try {
           String ipgrpname = "";
           String ipGrp = "false";
           String totalIn =  "";
           String peakIn =  "";
           String minIn =  "";
           String averageIn =  "";
           String totalOut =  "";
           String peakOut =  "";
           String minOut =  "";
           String averageOut =  "";
           // These values are not reset per device, so a device whose result lacks 95thIN or
           // 95thOUT reuses the previous device's value.
           double in95Val =  0.0;
           double out95Val =  0.0;
           String TablepeakIn =  "";
           String TableminIn =  "";
           long tabDivValue = 0L;
           long tabDivValueOut =0L ;
           double oneMinDiv=0.0;
           String datapoints="";
           Enumeration ifEnum = devHash.keys();
           Vector ifVect=null;
           double sDeviationIn=0.0;
           double sDeviationOut=0.0;

            String sDeviationIn1="";
            String sDeviationOut1="";
           Long probeID=0L;
           // Interfaces take their speed from the database and their names from the devHash
           // vector. IP groups take their speed from the second element of their header details
           // and use the group name as rName.
           while(ifEnum.hasMoreElements()) {
               if(!isIpGrp){
                iIndex = (String)ifEnum.nextElement();
                speed = NetFlowUtil.getInstance().getInterfaceSpeedDB(new Integer(iIndex));
                ifVect = (Vector)devHash.get(iIndex);
                rName = (String)ifVect.get(0);
                iName = (String)ifVect.get(1);
               }
             else{
                iIndex=(String)ifEnum.nextElement();
                Vector vec = rBean.getHeaderDetailsIP(iIndex);
                speed = Long.parseLong((String)vec.get(1));
                ipgrpname = (String)devHash.get(iIndex);
                rName = ipgrpname;
                ipGrp = "true";
               }

               // CUSTOM and the Yesterday, Weekly and Monthly labels pass the absolute window.
               // Other labels, such as Daily, hourly, 6Hour, Today, PrevWeek or PrevMonth, go to
               // the overload that takes the label.
               if(reportConstant==ScheduleConstants.CUSTOM || timeframe1.equals("Yesterday")  || timeframe1.equals("Last30Days")  || timeframe1.equals("Last7Days") || timeframe1.equals("Monthly") || timeframe1.equals("Weekly")){
                  ht=rBean.getGraphPageResults(timeFrame[0],timeFrame[1],iIndex,null,graphOption,speed,stH,edH,isBuss,n_thres,endTime,queryFlag,beanTZone);
		}
	        else{
                    ht=rBean.getGraphPageResults(timeframe1,iIndex,null,graphOption,speed,stH,edH,isBuss,n_thres,endTime,queryFlag,beanTZone);

               }


                //IPSLA dial and RTT chart images for an IP group that has a probe
                   IPGroupConfiguration ipgConfig = new IPGroupConfiguration();
                   String dialImagePath="";
                   List dialsList;
                   HashMap dials;
                   String probeId;
                   String chartImagePath="";
                     // The probe lookup runs for every device, keyed by rName, but only IP groups
                     // with at least one probe get dial and RTT images.
                     List probeList=ipgConfig.getProbeId(rName);
                     if(isIpGrp && !probeList.isEmpty()){
                        TimeObject timeobj=new TimeObject(beanTZone);
                        ChartUtil.isFromTrafficPage=true;
                        // ht must carry startTime and endTime as Long values; a missing key fails
                        // when it is unboxed.
                        long endTimeFull=(Long)ht.get("endTime");
                        long startTimeFull=(Long)ht.get("startTime");
                        if(startTimeFull!=0 && endTimeFull!=0){
                            // Chart time unit: 10 by default and 5 for windows longer than 25
                            // hours. A 24-hour window keeps 10 and a 7-day window gets 5.
                            int timeUnitSetter=10;
                            if((endTimeFull-startTimeFull) < 2*60*60*1000){
                               timeUnitSetter=10;
                            }else if((endTimeFull-startTimeFull) > 25*60*60*1000){
                               timeUnitSetter=5;
                            }
                            // The pattern writes literal ":00" seconds so that Timestamp.valueOf
                            // can parse the yyyy-mm-dd hh:mm:ss text. valueOf reads that text in
                            // the JVM's default zone, although it was formatted in the schedule's
                            // zone.
                            SimpleDateFormat display1 = new SimpleDateFormat("yyyy-MM-dd HH:mm:00");
                            display1.setTimeZone(TimeZone.getTimeZone(beanTZone));
                            String stTime = display1.format(new Date(startTimeFull));
                            String enTime = display1.format(new Date(endTimeFull));

                            Timestamp startTime1 = java.sql.Timestamp.valueOf(stTime);
                            Timestamp endTime1 = java.sql.Timestamp.valueOf(enTime);
                            timeobj.startTime = startTime1;
                            timeobj.endTime = endTime1;
                            timeobj.put("timeUnit",timeUnitSetter);
                            }
                         if(!probeList.isEmpty()){
                            // Only the first probe of the group is charted.
                            probeID=(Long)probeList.get(0);
                            probeId=probeID.toString();
                            PrintWriter outer=null;
                            IpslaReportsAction repAct=new IpslaReportsAction();
                            // The dial image path comes from the map at index 1 of the returned
                            // list. The RTT trend image comes from the first map inside the list
                            // at index 2. A null PrintWriter is passed to both calls.
                            dialsList=repAct.getDials(probeId,1,outer,timeobj,beanTZone);
                            dials=(HashMap)dialsList.get(1);
                            dialImagePath=(String)dials.get("imagePath");
                            List rttTrendChart=repAct.getChartList(timeobj,probeId,1, null,outer,beanTZone);
                            ArrayList rttChart=(ArrayList) rttTrendChart.get(2);
                            HashMap charts=(HashMap)rttChart.get(0);

                            chartImagePath=(String)charts.get("imagePath");

                            }
              }

                  fileName =(String)ht.get("fileLoc");
                  linkINHash =(LinkedHashMap)ht.get("TrafficINData");
                  linkOUTHash =(LinkedHashMap)ht.get("TrafficOUTData");
                  averageIn =(String)ht.get("TrafficINAvg");
                  peakIn =(String)ht.get("TrafficINPeak");
                  minIn =(String)ht.get("TrafficINMin");
                  TablepeakIn =(String)ht.get("TrafficINTablePeak");
                  TableminIn =(String) ht.get("TrafficINTableMin");
                  datapoints = (String)ht.get("datapoints");
                  totalIn =  (String)ht.get("TrafficINTotal");
                  sDeviationIn=(Double)ht.get("TrafficINstandrdDeviation");
                  sDeviationOut=(Double)ht.get("TrafficOUTstandrdDeviation");
                 tabDivValue= (Long)ht.get("tableDivValue");
                 tabDivValueOut = tabDivValue;
                 // oneMinDiv comes from GenerateQuery; together with tabDivValue it turns the raw
                 // 95th and deviation values into the chosen unit.
                 oneMinDiv=genQuery.oneMinDiv;

                 // Percentage mode uses a separate OUT divisor when the result carries
                 // tableDivValueOut; otherwise IN and OUT share tabDivValue.
                 if(graphOption.equalsIgnoreCase("percentage") && ht.containsKey("tableDivValueOut"))
                {
                        tabDivValueOut =(Long)ht.get("tableDivValueOut");
                }



                  String in95th =  "-";
                  String out95th =  "-";
                  if(ht.get("95thIN")!=null)
                        in95Val =  (Double)ht.get("95thIN");
                     if(ht.get("95thOUT")!=null)
                        out95Val =  (Double)ht.get("95thOUT");

                     sDeviationIn1=getUtil().getKiloMegaBytes(sDeviationIn);
                     sDeviationOut1=getUtil().getKiloMegaBytes(sDeviationOut);

                 // Speed: the value is multiplied by oneMinDiv and divided by tabDivValue. With
                 // in95Val 6000000, oneMinDiv 8 and tabDivValue 60 that gives 800000, which
                 // getKiloMegaBytesPS then formats. A 95th value of exactly 0 keeps the
                 // placeholder "-".
                 if(graphOption.equalsIgnoreCase("speed")){
                     if(in95Val!=0)
                       in95th=getUtil().getKiloMegaBytesPS(((in95Val*oneMinDiv)/tabDivValue));
                     if(out95Val!=0)
                         out95th=getUtil().getKiloMegaBytesPS(((out95Val*oneMinDiv)/tabDivValue));

                      sDeviationIn1=getUtil().getKiloMegaBytesPS(((sDeviationIn*oneMinDiv)/tabDivValue));
                     sDeviationOut1=getUtil().getKiloMegaBytesPS(((sDeviationOut*oneMinDiv)/tabDivValue));


                 }else if(graphOption.equalsIgnoreCase("percentage")){
                         // Percentage: the IN 95th divides by tabDivValue and the OUT 95th by
                         // tabDivValueOut, while both deviations use tabDivValueOut; each
                         // percentile gets a "%" suffix.
                         if(in95Val!=0){
                                  in95th = twoDigit.format((in95Val*oneMinDiv)/tabDivValue);
                                  in95th = in95th + "%";
                          }
                         if(out95Val!=0){
                                  out95th = twoDigit.format((out95Val*oneMinDiv)/tabDivValueOut);
                                  out95th = out95th + "%";
                         }
                            sDeviationIn1=twoDigit.format((sDeviationIn*oneMinDiv)/tabDivValueOut);
                               sDeviationOut1=twoDigit.format((sDeviationOut*oneMinDiv)/tabDivValueOut);

                    }
                  else if(graphOption.equalsIgnoreCase("volume")){
                         // Volume: the values are formatted directly, with no scaling.
                         if(in95Val!=0)
                                  in95th =  getUtil().getKiloMegaBytes(in95Val);
                         if(out95Val!=0)
                                  out95th =  getUtil().getKiloMegaBytes(out95Val);

                         sDeviationIn1=getUtil().getKiloMegaBytes(sDeviationIn);
                               sDeviationOut1=getUtil().getKiloMegaBytes(sDeviationOut);

                  }

                  averageOut =  (String)ht.get("TrafficOUTAvg");
                  peakOut =  (String)ht.get("TrafficOUTPeak");
                  minOut =  (String)ht.get("TrafficOUTMin");
                  String TablepeakOut =  (String)ht.get("TrafficOUTTablePeak");
                  String TableminOut =  (String)ht.get("TrafficOUTTableMin");
                  totalOut =  (String)ht.get("TrafficOUTTotal");

                  boolean tFlag = false;
                  String alert ="false";

                  // Both speed labels show the inbound speed; unlike the other reports, this one
                  // does not look up ifOutSpeedHash.
                  String inSpeed=getUtil().getKiloMegaBytesPS(new Long(speed).doubleValue());
                  String outSpeed=inSpeed;

                    sessionHash.put("TimeZone",beanTZone);
                    sessionHash.put("routerName",rName);
                    sessionHash.put("interfaceName",iName);
                    sessionHash.put("rName",rName);
                    sessionHash.put("iName",iName);
                    sessionHash.put("totalIn",totalIn);
                    sessionHash.put("peakIn",peakIn);
                    sessionHash.put("minIn",minIn);
                    sessionHash.put("averageIn",averageIn);
                    sessionHash.put("in95th",in95th);
                    sessionHash.put("totalOut",totalOut);
                    sessionHash.put("peakOut",peakOut);
                    sessionHash.put("minOut",minOut);
                    sessionHash.put("averageOut",averageOut);
                    sessionHash.put("out95th",out95th);
                    sessionHash.put("sTime",startingTime);
                    sessionHash.put("eTime",endingTime);
                    sessionHash.put("timeFrame",timeframe1);
                    sessionHash.put("sTimefull",startFull);
                    sessionHash.put("eTimefull",endFull);
                    sessionHash.put("isBuss",isBuss);
                    sessionHash.put("sThour",schStH);
                    sessionHash.put("eThour",schEdH);
                    sessionHash.put("speed",speed);
                    sessionHash.put("iIndex",iIndex);
                    sessionHash.put("jbossHome",jbosshome);
                    sessionHash.put("graphOption",graphOption);
                    sessionHash.put("type","Traffic Report");
                    sessionHash.put("topHeadings",bundle.getString("TrafficReport"));
                    sessionHash.put("tFlag",tFlag);
                    sessionHash.put("alert",alert);
                    sessionHash.put("ipgroup",ipGrp);
                    sessionHash.put("ipGroupName",ipgrpname);
                    sessionHash.put("dialImagePath",dialImagePath);
                    sessionHash.put("chartImagePath",chartImagePath);
                    sessionHash.put("fileName",fileName);
                    sessionHash.put("datapoints",datapoints);
                    sessionHash.put("showHideData","true");
                    sessionHash.put("linkINHash",linkINHash);
                    sessionHash.put("linkOUTHash",linkOUTHash);
                    sessionHash.put("tabDivValue",tabDivValue);
                    sessionHash.put("tabDivValueOut",tabDivValueOut);
                    sessionHash.put("showtype","");
                    // Table peak and minimum are written only when the data points are not
                    // one-minute samples. Otherwise those keys keep whatever an earlier device
                    // left in sessionHash.
                    if(!datapoints.equalsIgnoreCase("1Min")){
                        sessionHash.put("TablepeakIn",TablepeakIn);
                        sessionHash.put("TableminIn",TableminIn);
                        sessionHash.put("TablepeakOut",TablepeakOut);
                        sessionHash.put("TableminOut",TableminOut);
                    }
                    sessionHash.put("sDeviationIn",sDeviationIn1);
                      sessionHash.put("sDeviationOut",sDeviationOut1);
                      sessionHash.put("speedValue",inSpeed);
                      sessionHash.put("outSpeedValue",outSpeed);
                     sessionHash.put("app", "Traffic");

                    // One file per device, named with iIndex.
                    generatePDF(sessionHash, dir, iIndex,"traffic");
         }
                // Mailing, file cleanup and the status update happen once, after all devices.
                getPDFFiles(devHash,dir,emailId);
    }catch(Exception e) {
    	e.printStackTrace();
    }
    }


    /**
     * Builds a single report that compares devices. When matchCriteria is a count it picks the top
     * N devices by repOpt; when it is -1 it uses the scheduled devices. Each device's graph
     * results are stored under its id in one hash, and generatePDF turns that hash into one file
     * named after the schedule.
     */
    public void getComp1Report(File dir,int repOpt,String emailId,String matchCriteria,Hashtable devHash,int stTime,int edTime) {
        try {
            int schSourceId = 0;
            String repType = "1";
            String customDev = "false";
            boolean isBuss = false;
            // Granularity argument passed to every getGraphPageResultsSync call.
            int granulrty = 1;
            long tempSpeed=1000000;
            String iI = "";
            String graphOption = "percentage";
            String displayName = null;
            String tFlag = "false";
            ReportDetailsUtil reportDetailsU = new ReportDetailsUtil();
            Hashtable hasht=new Hashtable();
            SimpleDateFormat display = new SimpleDateFormat("yyyy-MM-dd HH:mm");
            display.setTimeZone(TimeZone.getTimeZone(beanTZone));

            // matchCriteria must be numeric; any other value throws, the catch below prints it,
            // and no report is written.
            int matchCri = Integer.parseInt(matchCriteria);

            if(schSource.equalsIgnoreCase("interface")) {
                schSourceId = 0;
            } else if(schSource.equalsIgnoreCase("ipgroup")) {
                schSourceId = 1;
            }

            // Same repOpt mapping as handleBean: 0 means percentage, 1 means speed, and any other
            // value means volume.
            if(repOpt == 0) {
                graphOption = "percentage";
            }else if(repOpt == 1) {
                    graphOption = "speed";
                 }else {
                        graphOption = "volume";
                     }
                // Speed and name tables keyed by the device id string, for the source kind: 0 for
                // interfaces, 1 for IP groups.
                Hashtable speedHash = gloRep.getSpeed(schSourceId,isBuss);
                Hashtable nameHash = gloRep.getNames(schSourceId);
                if(matchCri!=-1) {
                    // The top-N branch replaces the field list. The else branch appends the
                    // scheduled ids to the field list instead of replacing it.
                    devVect = gloRep.getTopNdevices(schSourceId,matchCri,repOpt,startFull,endFull);
                }else {
                        Enumeration ifEnum = devHash.keys();
                        while(ifEnum.hasMoreElements()) {
                            devVect.add((String)ifEnum.nextElement());
                        }
                    }
                // The list is published through a static field that generatePDF reads back for
                // comp1 and comp2, so every instance shares it.
                ReportDetailsBean.devVect = devVect;
                String starttime  = display.format(new Date(startFull));
                String endtime  = display.format(new Date(endFull));
                String topN = Integer.toString(matchCri);

            Hashtable sessionHash = new Hashtable();
            sessionHash.put("dashBoard","false");
            sessionHash.put("deviceVect",devVect);
            sessionHash.put("topN",topN);
            sessionHash.put("reptype",repType);
            sessionHash.put("sortValue",repOpt);
            sessionHash.put("customDev",customDev);
            sessionHash.put("devType",schSourceId);
            sessionHash.put("startingtime",starttime);
            sessionHash.put("endingtime",endtime);
            sessionHash.put("timeframe",timeframe1);
            sessionHash.put("TimeZone",beanTZone);

            String startingTime= display.format(new Date(startFull));
             String endingTime= display.format(new Date(endFull));
                 // Short windows (Yesterday, Today, custom, 6Hour) use the overload that takes
                 // absolute milliseconds; the rest pass the label.
                 if (timeframe1.equals("Yesterday") || timeframe1.equals("Today") || timeframe1.equals("custom") || timeframe1.equals("6Hour")){
                    tFlag = "true";
                }
                else{
                        tFlag = "false";
                }
                 // Every listed device gets its own result map. The window, unit and speed keys
                 // are repeated inside each map for the compare generator.
                 for(int i=0;i<devVect.size();i++){
                   iI=(String)devVect.get(i);
                   // A device missing from speedHash fails here. speed is the instance field, so
                   // the last device's speed remains in it afterwards.
                   speed=Long.parseLong((String)speedHash.get(iI));
                   displayName = (String)nameHash.get(iI);

                   String speedValue= reportDetailsU.getKiloMegaBytesPS(new Long(speed).doubleValue());
                   String outSpeed=speedValue;
                   // Interfaces with an entry in ifOutSpeedHash show a separate outbound speed.
                   // Otherwise tempSpeed keeps its value from the previous device, starting at
                   // 1000000.
                   if(!isIpGrp && NetFlowUtil.ifOutSpeedHash.containsKey(new Integer(iI)))
                   {
                        tempSpeed=(Long)NetFlowUtil.ifOutSpeedHash.get(new Integer(iI));
                        outSpeed= reportDetailsU.getKiloMegaBytesPS(new Long(tempSpeed).doubleValue());
                        }
                    if(tFlag.equalsIgnoreCase("false")){
                        hasht = rBean.getGraphPageResultsSync(timeframe1,iI,null,graphOption,speed,Integer.toString(stTime),Integer.toString(edTime),isBuss,granulrty,beanTZone);
                        hasht.put("displayname",displayName);
                        hasht.put("timeframe",timeframe1);
                        hasht.put("graphOption",graphOption);
                        hasht.put("isBuss",isBuss);
                        hasht.put("tFlag",tFlag);
                        hasht.put("startingTime",starttime);
                        hasht.put("endingTime",endingTime);
                        hasht.put("speed",speed);
                        hasht.put("tempSpeed",tempSpeed);
                        hasht.put("speedValue",speedValue);
                        hasht.put("outSpeed",outSpeed);

                        }
                     else{
                        hasht = rBean.getGraphPageResultsSync(startFull,endFull,iI,null,graphOption,speed,Integer.toString(stTime),Integer.toString(edTime),isBuss,granulrty,beanTZone);
                        hasht.put("graphOption",graphOption);
                        hasht.put("timeframe",timeframe1);
                        hasht.put("displayname",displayName);
                        hasht.put("isBuss",isBuss);
                        hasht.put("startTimeFull",startFull);
                        hasht.put("endTimeFull",endFull);
                        hasht.put("startingTime",starttime);
                        hasht.put("endingTime",endtime);
                        hasht.put("tFlag",tFlag);
                        hasht.put("speed",speed);
                        hasht.put("speedValue",speedValue);
                        hasht.put("tempSpeed",tempSpeed);
                        hasht.put("outSpeed",outSpeed);
                        }
                    // Each device's map is stored under its id, next to the shared keys.
                    sessionHash.put(iI,hasht);

                 }
                sessionHash.put("rName",schName);
                sessionHash.put("ipGroupName",schName);
                // Hours as entered for the schedule, boxed as Integer; both are "0", and so 0, for
                // CUSTOM windows.
                sessionHash.put("stTime",new Integer(schStH));
                sessionHash.put("edTime",new Integer(schEdH));
                generatePDF(sessionHash, dir, schName,"comp1");

                getPDFFiles(devHash,dir,emailId);
            }
            catch(Exception e) {
            	e.printStackTrace();
            }
        }

    /**
     * Builds a compare-over-time report for one device. For each of reportConstant consecutive
     * days, weeks or months it fetches graph results and stores them in compareSessionHash, keyed
     * by the period start. It then writes one file named after the schedule.
     */
    public void getComp2Report(File dir, Hashtable devHash, int repOpt,
            String emailId, String report_schedule) {
        try {
            int schSourceId = 0;
            String iIndex = "";
            boolean isBuss = false;
            boolean tFlag = true;
            int granulrty = 1;
            String graphOption = "percentage";
            long startTimeFull = 0;
            long endTimeFull = 0;
            long tempSpeed = 1000000;
            String displayName = null;
            Hashtable hasht = new Hashtable();
            HashMap sessionHash = new HashMap();
            String time = "day";
            Vector devVect = new Vector();
            ReportDetailsUtil reportDetailsU = new ReportDetailsUtil();
            Enumeration ifEnum = devHash.keys();
            int entry = 7;
            if (repOpt == 0) {
                graphOption = "percentage";
            } else if (repOpt == 1) {
                graphOption = "speed";
            } else {
                graphOption = "volume";
            }

            // Only the last key enumerated survives the loop, so one device is reported. With
            // several devices, which one is chosen follows Hashtable enumeration order.
            while (ifEnum.hasMoreElements()) {
                if (!isIpGrp) {
                    iIndex = (String) ifEnum.nextElement();
                } else {
                    iIndex = (String) ifEnum.nextElement();
                }
            }
            if (schSource.equalsIgnoreCase("interface")) {
                schSourceId = 0;
            } else if (schSource.equalsIgnoreCase("ipgroup")) {
                schSourceId = 1;
            }
            Hashtable nameHash = gloRep.getNames(schSourceId);

            Hashtable speedHash = gloRep.getSpeed(schSourceId, isBuss); // false
                                                                        // for
                                                                        // all
                                                                        // interfaces
            long speed = Long.parseLong((String) speedHash.get(iIndex));
            // The name and speed come from GlobalReports; a device absent from speedHash fails in
            // the line above.
            displayName = (String) nameHash.get(iIndex);
            String speedValue = reportDetailsU.getKiloMegaBytesPS(new Long(
                    speed).doubleValue());
            String outSpeed = speedValue;
            if (!isIpGrp && NetFlowUtil.ifOutSpeedHash.containsKey(new Integer(iIndex))) {
                tempSpeed = ((Long) NetFlowUtil.ifOutSpeedHash.get(new Integer(
                        iIndex))).longValue();
                outSpeed = reportDetailsU.getKiloMegaBytesPS(new Long(tempSpeed)
                        .doubleValue());
            }
            SimpleDateFormat display = new SimpleDateFormat("yyyy-MM-dd HH:mm");
            display.setTimeZone(TimeZone.getTimeZone(beanTZone));
            String stT = display.format(new Date(startFull));
            String enT = display.format(new Date(endFull));
            if (report_schedule.equalsIgnoreCase("daily")) {
                time = "day";
                entry = 7;
            }
            if (report_schedule.equalsIgnoreCase("weekly")) {
                time = "week";
                entry = 4;
            }
            if (report_schedule.equalsIgnoreCase("monthly")) {
                time = "month";
                entry = 12;
            }
            // The per-frequency defaults above are overridden: the number of periods always equals
            // reportConstant.
            entry = reportConstant;

            Hashtable sessionHash1 = new Hashtable();
            sessionHash1.put("dashBoard", "false");
            sessionHash1.put("displayName", displayName);
            sessionHash1.put("reptype", "2");
            sessionHash1.put("startingtime", stT);
            sessionHash1.put("endingtime", enT);
            sessionHash1.put("TimeZone", beanTZone);
            sessionHash1.put("timeframe", time);
            sessionHash1.put("entry", entry);
            sessionHash1.put("compareSessionHash", sessionHash);
            if (time.equalsIgnoreCase("day")) {
                // Daily periods count back from today's start, as returned by getToday and cut to
                // the minute: period i starts i days earlier.
                Vector mytime = TimeZoneUtil.getToday(beanTZone);
                Date timeNow = (Date) mytime.remove(0);
                Date dateStart = (Date) mytime.remove(0);

                long dayStart = dateStart.getTime() / (1000 * 60) * (1000 * 60);
                int j = 1;
                for (int i = 0; i < entry; i++) {
                    // 24*i*60*60*1000 is int arithmetic. At i = 24 it is 2073600000, still below
                    // the int maximum of 2147483647, but at i = 25 it would overflow. Later
                    // periods therefore subtract 24 days and then j days, so i = 25 with j = 1
                    // gives 25 days back.
                    if (i <= 24) {
                        startTimeFull = dayStart - 24 * i * 60 * 60 * 1000;
                    } else {
                        startTimeFull = dayStart - (24 * 24 * 60 * 60 * 1000)
                                - 24 * j * 60 * 60 * 1000;
                        j++;
                    }
                    // Each day ends one minute before the next one begins: start + 86400000 -
                    // 60000.
                    endTimeFull = startTimeFull + 1000 * 60 * 60 * 24 - 60
                            * 1000;
                    // An hour filter of "0","0" means the whole day is counted.
                    hasht = rBean.getGraphPageResultsSync(startTimeFull,
                            endTimeFull, iIndex, null, graphOption, speed, "0",
                            "0", isBuss, granulrty, beanTZone);
                    String st = display.format(new Date(startTimeFull));
                    String et = display.format(new Date(endTimeFull));
                    hasht.put("graphOption", graphOption);
                    hasht.put("displayname", displayName);
                    hasht.put("isBuss", isBuss);
                    hasht.put("startTimeFull", startTimeFull);
                    hasht.put("endTimeFull", endTimeFull);
                    hasht.put("startingTime", st);
                    hasht.put("endingTime", et);
                    hasht.put("tFlag", tFlag);
                    hasht.put("speed", speed);
                    hasht.put("speedValue", speedValue);
                    hasht.put("tempSpeed", tempSpeed);
                    hasht.put("outSpeed", outSpeed);
                    // The per-device key is overwritten for each period, so it ends up holding the
                    // last period's result.
                    sessionHash1.put(iIndex, hasht);
                    // compareSessionHash is the sessionHash map itself; it is read back and the
                    // period's result is added under its start in milliseconds.
                    sessionHash = (HashMap) sessionHash1
                            .get("compareSessionHash");
                    if (sessionHash != null) {
                        sessionHash.put(startTimeFull, hasht);
                    }
                }
            }
            if (time.equalsIgnoreCase("week")) {

                Calendar calendar = new GregorianCalendar();

                calendar.setTimeZone(TimeZone.getTimeZone(beanTZone));
                // Each pass moves the calendar back one more week, so the first period is the
                // previous week, not the current one. DAY_OF_WEEK 1 is Sunday, and each period
                // ends 7 days minus one minute later, on Saturday at 23:59.
                for (int i = 0; i < entry; i++) {
                    int temp = calendar.get(Calendar.WEEK_OF_YEAR);
                    calendar.set(Calendar.WEEK_OF_YEAR, temp - 1);
                    calendar.set(Calendar.DAY_OF_WEEK, 1);
                    calendar.clear(Calendar.HOUR);
                    calendar.set(Calendar.HOUR_OF_DAY, 0);
                    calendar.set(Calendar.MINUTE, 0);
                    calendar.set(Calendar.SECOND, 0);

                    startTimeFull = calendar.getTimeInMillis();
                    endTimeFull = calendar.getTimeInMillis() + 24 * 60 * 60
                            * 1000 * 7 - 60 * 1000;

                    hasht = rBean.getGraphPageResultsSync(startTimeFull,
                            endTimeFull, iIndex, null, graphOption, speed, "0",
                            "0", isBuss, granulrty, beanTZone);
                    String st = display.format(new Date(startTimeFull));
                    String et = display.format(new Date(endTimeFull));
                    hasht.put("graphOption", graphOption);
                    hasht.put("displayname", displayName);
                    hasht.put("isBuss", isBuss);
                    hasht.put("startTimeFull", startTimeFull);
                    hasht.put("endTimeFull", endTimeFull);
                    hasht.put("startingTime", st);
                    hasht.put("endingTime", et);
                    hasht.put("tFlag", tFlag);
                    hasht.put("speed", speed);
                    hasht.put("speedValue", speedValue);
                    hasht.put("tempSpeed", tempSpeed);
                    hasht.put("outSpeed", outSpeed);
                    sessionHash1.put(iIndex, hasht);
                    sessionHash = (HashMap) sessionHash1
                            .get("compareSessionHash");
                    if (sessionHash != null) {
                        sessionHash.put(startTimeFull, hasht);
                    }

                }
            }
            if (time.equalsIgnoreCase("month")) {
                Calendar calendar = new GregorianCalendar();

                calendar.setTimeZone(TimeZone.getTimeZone(beanTZone));
                // Each pass moves the calendar back one more month, so the first period is last
                // month. A period runs from day 1 at 00:00:00 to its last day at 23:59:59, with
                // getActualMaximum giving 28 to 31 days.
                for (int i = 0; i < entry; i++) {
                    int temp = calendar.get(Calendar.MONTH);
                    calendar.set(Calendar.MONTH, temp - 1);
                    calendar.set(Calendar.DATE, 1);
                    calendar.clear(Calendar.HOUR);
                    calendar.set(Calendar.HOUR_OF_DAY, 0);
                    calendar.set(Calendar.MINUTE, 0);
                    calendar.set(Calendar.SECOND, 0);

                    startTimeFull = calendar.getTimeInMillis();
                    calendar.set(
                            Calendar.DATE,
                            calendar
                                    .getActualMaximum(Calendar.DAY_OF_MONTH));
                    calendar.clear(Calendar.HOUR);
                    calendar.set(Calendar.HOUR_OF_DAY, 23);
                    calendar.set(Calendar.MINUTE, 59);
                    calendar.set(Calendar.SECOND, 59);

                    endTimeFull = calendar.getTimeInMillis();

                    hasht = rBean.getGraphPageResultsSync(startTimeFull,
                            endTimeFull, iIndex, null, graphOption, speed, "0",
                            "0", isBuss, granulrty, beanTZone);
                    String st = display.format(new Date(startTimeFull));
                    String et = display.format(new Date(endTimeFull));
                    hasht.put("graphOption", graphOption);
                    hasht.put("displayname", displayName);
                    hasht.put("isBuss", isBuss);
                    hasht.put("startTimeFull", startTimeFull);
                    hasht.put("endTimeFull", endTimeFull);
                    hasht.put("startingTime", st);
                    hasht.put("endingTime", et);
                    hasht.put("tFlag", tFlag);
                    hasht.put("speed", speed);
                    hasht.put("speedValue", speedValue);
                    hasht.put("tempSpeed", tempSpeed);
                    hasht.put("outSpeed", outSpeed);
                    sessionHash1.put(iIndex, hasht);
                    sessionHash = (HashMap) sessionHash1
                            .get("compareSessionHash");
                    if (sessionHash != null) {
                        sessionHash.put(startTimeFull, hasht);
                    }
                }
            }

            sessionHash1.put("rName", schName);
            sessionHash1.put("ipGroupName", schName);
            // One file for the whole comparison, named after the schedule.
            generatePDF(sessionHash1, dir, schName, "comp2");
            getPDFFiles(devHash, dir, emailId);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Builds the application, source, destination or network reports. For each device it queries
     * the IN and OUT top-N lists, adds an Others row for traffic outside the list, draws a pie per
     * direction and writes one file. CSV rows are gathered when repGenType is 1.
     */
    public void getApplicationSrcDestReport(Hashtable devHash, File dir,
            String emailId, boolean queryFlag) {
        try {
            String ipgrpname = "";

            String ipGrp = "false";
            Enumeration ifEnum = devHash.keys();
            Vector ifVect = null;
            while (ifEnum.hasMoreElements()) {
                Vector csvDataVect = new Vector();
                if (!isIpGrp) {
                    iIndex = (String) ifEnum.nextElement();
                    speed = NetFlowUtil.getInstance().getInterfaceSpeedDB(
                            new Integer(iIndex));
                    ifVect = (Vector) devHash.get(iIndex);
                    rName = (String) ifVect.get(0);
                    iName = (String) ifVect.get(1);
                } else {
                    iIndex = (String) ifEnum.nextElement();
                    Vector vec = rBean.getHeaderDetailsIP(iIndex);

                    speed = Long.parseLong((String) vec.get(1));
                    ipgrpname = (String) devHash.get(iIndex);
                    rName = ipgrpname;
                    ipGrp = "true";
                }
                // The IN key is chosen from the report type; the second pass below swaps it for
                // the matching OUT key.
                if (reportType.equalsIgnoreCase("appl")) {
                    app = "ApplicationIN";
                } else if (reportType.equalsIgnoreCase("srce")) {
                    app = "SourceIN";
                } else if (reportType.equalsIgnoreCase("dest")) {
                    app = "DestinationIN";
                }

                else if (reportType.equalsIgnoreCase("srceN")) {
                    app = "SrcNetworkIN";
                } else if (reportType.equalsIgnoreCase("destN")) {
                    app = "DstNetworkIN";
                }
                // Two passes per device: pass 0 queries the IN key, and pass 1 switches app to the
                // matching OUT key.
                for (int i = 0; i < 2; i++) {
                    if (i != 0) {
                        if (app.equals("ApplicationIN")) {
                            app = "ApplicationOUT";
                        } else if (app.equals("SourceIN")) {
                            app = "SourceOUT";
                        } else if (app.equals("DestinationIN")) {
                            app = "DestinationOUT";
                        } else if (app.equals("SrcNetworkIN")) {
                            app = "SrcNetworkOUT";
                        } else if (app.equals("DstNetworkIN")) {
                            app = "DstNetworkOUT";
                        }

                    }
                    Vector resVect = new Vector();
                    String dataKey = iIndex + app;
                    String pieTitle = iName;
                    String pieChartLoc = "";
                    // Fills resVect with rows whose element 0 is the traffic and element 1 the
                    // entity, and returns the total traffic for the direction.
                    tT = rBean.getTopTenResult(app, startFull, endFull,
                            iIndex, resVect, showRows, getWhat, true, isIpGrp,
                            pageCount, false, null, false, false, false,
                            Integer.parseInt(stH), Integer.parseInt(edH),
                            queryFlag, false, false, beanTZone, "false");
                    pieChartLoc = rBean.generatePieChartHandler(resVect,
                            dataKey, pieTitle, null, app);
                    // When the total exceeds the listed rows, the difference becomes an Others
                    // row: a tT of 1000 with rows summing to 850 adds "150.0". A zero total is
                    // replaced by the subtotal, and a total below the subtotal is raised to it.
                    float subTotal = ReportDetailsUtil.getInstance()
                            .getSubTotal(resVect, 0);
                    float prevSubTotal = subTotal;
                    if (tT == 0) {
                        tT = subTotal;
                    } else if ((tT - prevSubTotal) > 0) {
                        String diff = (new Float(tT - prevSubTotal)).toString();
                        Vector vector = new Vector();
                        vector.add(0, diff);
                        vector.add(1, "Others");
                        vector.add(2, "Others");
                        vector.add(3, "Others");
                        resVect.add(resVect.size(), vector);
                    } else if (tT < subTotal) {
                        tT = subTotal;
                    }

                    // In CSV mode, IP groups have no OUT list for the source, destination or
                    // network reports. The continue also skips the OUT entries of sessionHash for
                    // that pass.
                    if (repGenType == 1) {
                        // IP groups have no OUT direction for source/destination reports
                        if (isIpGrp
                                && (app.equalsIgnoreCase("SourceOUT")
                                        || app.equalsIgnoreCase("DestinationOUT")
                                        || app.equalsIgnoreCase("SrcNetworkOUT") || app
                                            .equalsIgnoreCase("DstNetworkOUT"))) {
                            continue;
                        }
                        csvDataVect = getAppCsvDataVect(resVect, tT, app,
                                csvDataVect);
                    }
                    // IN results go under the plain keys, OUT results under the keys ending in 1.
                    if (i == 0) {
                        sessionHash.put("resultVector", resVect);
                        sessionHash.put("app", app);
                        sessionHash.put("tT", tT);
                        sessionHash.put("pieChartLoc", pieChartLoc);
                    } else {
                        sessionHash.put("resultVector1", resVect);
                        sessionHash.put("app1", app);
                        sessionHash.put("tT1", tT);
                        sessionHash.put("pieChartLoc1", pieChartLoc);
                    }
                }
                sessionHash.put("TimeZone", beanTZone);
                sessionHash.put("isSch", true);
                sessionHash.put("csvDataVect", csvDataVect);
                sessionHash.put("rName", rName);
                sessionHash.put("iName", iName);
                sessionHash.put("sTime", startingTime);
                sessionHash.put("eTime", endingTime);
                sessionHash.put("sThour", schStH);
                sessionHash.put("eThour", schEdH);
                sessionHash.put("isBuss", false);
                sessionHash.put("ipGroupName", ipgrpname);
                sessionHash.put("jbossHome", jbosshome);
                sessionHash.put("ipgroup", ipGrp);
                sessionHash.put("type", "Application Report");
                sessionHash.put("topHeadings", bundle.getString("ApplicationReport"));
                // IP-group source, destination and network reports show only the IN side.
                if ((reportType.equalsIgnoreCase("srceN")
                        || reportType.equalsIgnoreCase("destN")
                        || reportType.equalsIgnoreCase("dest") || reportType
                            .equalsIgnoreCase("srce")) && isIpGrp) {
                    sessionHash.put("showtype", "");
                } else {
                    sessionHash.put("showtype", "IN&OUT");
                }

                generatePDF(sessionHash, dir, iIndex, "application");
            }
            getPDFFiles(devHash, dir, emailId);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

	/**
	 * Builds DSCP or TOS reports per device, IN then OUT, the same way as the application report.
	 * The top-N rows are trimmed to showRows, an Others row takes the remainder, and each
	 * direction gets a pie; one file is written per device.
	 */
	public void getQosReport(Hashtable devHash , File dir , String emailId, boolean queryFlag ){
		try {
			String ipgrpname="";
			String ipGrp = "false";
	
			Enumeration ifEnum = devHash.keys();
			Vector ifVect = null;

			while(ifEnum.hasMoreElements()){
				Vector csvDataVect = new Vector();
				// With qosOption 0 the DSCP keys are used. Otherwise app keeps its current value,
				// which is "TosIN" on a new instance and is what the end of each OUT pass
				// restores.
				if(NetFlowUtil.qosOption == 0) {
					app = "DscpIN";
				}
				if(!isIpGrp){
					iIndex = (String) ifEnum.nextElement();
					speed = NetFlowUtil.getInstance().getInterfaceSpeedDB(new Integer(iIndex));					
					ifVect = (Vector) devHash.get(iIndex);
					rName = (String) ifVect.get(0);
					iName = (String) ifVect.get(1);
				}
				else{
					iIndex = (String) ifEnum.nextElement();
					Vector vec = rBean.getHeaderDetailsIP(iIndex);
					speed = Long.parseLong((String) vec.get(1));
					ipgrpname = (String) devHash.get(iIndex);
					rName = ipgrpname;
					ipGrp = "true";
				}

				// Pass 0 is IN and pass 1 is OUT; the switch only maps the DSCP and TOS IN keys to
				// their OUT keys.
				for(int i=0;i<2;i++){
                                        String entity = "";
					String pieChartLoc="";
					Vector resVect = new Vector();
					// dataKey is computed again after the direction switch, so the OUT pie gets
					// its own key.
					String dataKey= iIndex + app;
					String pieTitle = iName;
					if(i != 0) {
						if(app.equals("DscpIN")){
							app = "DscpOUT";
						}
						if(app.equals("TosIN")){
							app = "TosOUT";
						}
					}
					dataKey= iIndex + app;
					tT = rBean.getTopTenResult(app, startFull, endFull, iIndex, resVect, showRows, getWhat, true, isIpGrp, pageCount, false, null, false, false, false,Integer.parseInt(stH), Integer.parseInt(edH), queryFlag,false,false,beanTZone,"false");
					
					pieChartLoc = rBean.generatePieChartHandler(resVect, dataKey, pieTitle, null, app);
					int addRows = resVect.size();					
					// When more than showRows rows come back, the row at index showRows is
					// removed, so 101 rows become 100.
					if(resVect!=null && resVect.size()>showRows){
						resVect.removeElementAt(showRows);
						addRows--;
					}
					float subTotal = getUtil().getSubTotal(resVect,0);
					float prevSubTotal = subTotal;
					if(tT == 0) {
						tT = subTotal;
					}
					else if(tT - prevSubTotal > 0) {
						String diff = new Float(tT-prevSubTotal).toString();
						Vector vector =  new Vector();
						vector.add(0, diff);
						vector.add(1, "Others");
						vector.add(2, "Others"); //NO I18N 
						vector.add(3, "Others");

						resVect.add(resVect.size(), vector); 
					} else if(tT<subTotal) {
						tT = subTotal;
					}
					sessionHash.put("isSch", true);
					sessionHash.put("rName", rName);
					sessionHash.put("iName",iName);
					sessionHash.put("sTime",startingTime);
					sessionHash.put("eTime",endingTime);
					sessionHash.put("isBuss", false);
					sessionHash.put("ipGroupName",ipgrpname);
					sessionHash.put("jbossHome",jbosshome);
					if(repGenType == 1){
						csvDataVect = getAppCsvDataVect(resVect,tT,app,csvDataVect);
					}
						if(i==0){

						sessionHash.put("resultVector", resVect);
						sessionHash.put("app", app);
						sessionHash.put("tT", tT);
						sessionHash.put("pieChartLoc", pieChartLoc);
						sessionHash.put("entity", entity);
						}
						else{
						sessionHash.put("resultVector1", resVect);
						sessionHash.put("app1", app);
						sessionHash.put("tT1", tT);
						sessionHash.put("pieChartLoc1", pieChartLoc);
						sessionHash.put("entity1", entity);
						// Resets the key for the next device.
						if(NetFlowUtil.qosOption == 0) {
							app = "DscpIN";
						} else {
							app = "TosIN";
						}
						}
						sessionHash.put("TimeZone",beanTZone);
						sessionHash.put("ipgroup", ipGrp);
						// The heading is the DSCP one for both DSCP and TOS data.
						sessionHash.put("type","DSCP Report");
						sessionHash.put("topHeadings",bundle.getString("AddSchedule.DSCPReport"));
						sessionHash.put("showtype","IN&OUT");
						sessionHash.put("showApp","false");
						sessionHash.put("isReportFilter",false);
					sessionHash.put("sThour", schStH);
					sessionHash.put("eThour", schEdH);
					
				}
			sessionHash.put("csvDataVect",csvDataVect);
			generatePDF(sessionHash,dir,iIndex,"qos"); //NO I18N
		}
			getPDFFiles(devHash, dir, emailId);
		} catch(Exception e) { 
			e.printStackTrace();
		}

	}

	/**
	 * Builds host or network conversation reports per device, for both directions. Each result
	 * carries its rows and the name of the table they came from, and the table name decides the
	 * CSV columns.
	 */
	public void getConversationReport(Hashtable devHash , File dir , String emailId, boolean queryFlag) {
		try {
			String ipgrpname="";
			String ipGrp = "false";

			boolean isNetwork = true;
			Enumeration ifEnum = devHash.keys();
			Vector ifVect = null;

			while(ifEnum.hasMoreElements()){
				Vector csvDataVect = new Vector();
				// "conv" queries host conversations; "convN" queries network conversations, which
				// carry masks.
				if(reportType.equalsIgnoreCase("conv")){
					isNetwork = false;
					app = "ConversationIN";
				}
				else if(reportType.equalsIgnoreCase("convN")){
					isNetwork = true;
					app = "ConvNetworkIN";
				}
				if(!isIpGrp){
					iIndex = (String) ifEnum.nextElement();
					speed = NetFlowUtil.getInstance().getInterfaceSpeedDB(new Integer(iIndex));					
					ifVect = (Vector) devHash.get(iIndex);
					rName = (String) ifVect.get(0);
					iName = (String) ifVect.get(1);
				}
				else{
					iIndex = (String) ifEnum.nextElement();
					Vector vec = rBean.getHeaderDetailsIP(iIndex);
					speed = Long.parseLong((String) vec.get(1));
					ipgrpname = (String) devHash.get(iIndex);
					rName = ipgrpname;
					ipGrp = "true";
				}
				// j 0 is IN and j 1 is OUT; the OUT pass restores the IN key at its end for the
				// next device.
				for(int j=0;j<2;j++){
					if (j == 1){
						if(app.equals("ConversationIN")){
							app = "ConversationOUT";
						}
						else if(app.equals("ConvNetworkIN")){
							app = "ConvNetworkOUT";	
						}
					}
					String pieTitle = rName + "[" + iName + "]";
					String srcmask = "";
					String dstmask = "";
					String tblN = "";
					// Returns resultVector and tableName; pieTitle combines the router and link
					// names.
					Hashtable resHash = rBean.getConversation(app, null, startFull, endFull, iIndex, getWhat, pieTitle, null, showRows, "", isIpGrp, pageCount, false, isNetwork, false, false, Integer.parseInt(stH), Integer.parseInt(edH), queryFlag,false,beanTZone,"false");
					Vector resVec = (Vector) resHash.get("resultVector");
					tblN = (String) resHash.get("tableName");
					sessionHash.put("isSch", true);
					sessionHash.put("rName", rName);
					sessionHash.put("iName",iName);
					sessionHash.put("sTime",startingTime);
					sessionHash.put("eTime",endingTime);
					sessionHash.put("isBuss", false);
					sessionHash.put("ipGroupName",ipgrpname);
					sessionHash.put("ipgroup", ipGrp);	
					// tableName is overwritten by the OUT pass, so the generated file sees the OUT
					// table's name.
					sessionHash.put("tableName",tblN);
					if(j==0){
						sessionHash.put("app", app);
						sessionHash.put("resultVector", resVec);
					}
					else{
						sessionHash.put("app1", app);
						sessionHash.put("resultVector1", resVec);
						if(reportType.equalsIgnoreCase("conv")){
							isNetwork = false;
							app = "ConversationIN";
						}
						else if(reportType.equalsIgnoreCase("convN")){
							isNetwork = true;
							app = "ConvNetworkIN";
						}
					}
					sessionHash.put("TimeZone",beanTZone);
                                        sessionHash.put("grp", "");
					sessionHash.put("type","Conversation Report");
					sessionHash.put("topHeadings",bundle.getString("ConvReport"));
					sessionHash.put("showHideData","true");
					sessionHash.put("showtype","IN&OUT");
					sessionHash.put("sThour", schStH);
					sessionHash.put("eThour", schEdH);
					// Each direction gets a title row before its column header and data rows; the
					// ConversationIN and ConversationOUT titles are used for convN too.
					if(repGenType == 1){
						if(j==1){
							Vector tempColumnVect = new Vector();
							tempColumnVect.add(bundle.getString("ConversationOUT"));
							csvDataVect.add(tempColumnVect);
						}
						else{
							Vector tempColumnVect = new Vector();
							tempColumnVect.add(bundle.getString("ConversationIN"));
							csvDataVect.add(tempColumnVect);
						}
						csvDataVect = getConvCsvDataVect(resVec,tblN,app,csvDataVect);
					}
				}
				sessionHash.put("csvDataVect",csvDataVect);
				generatePDF(sessionHash,dir,iIndex,"conversation"); //NO I18N
			}
			getPDFFiles(devHash, dir, emailId);
		} catch(Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * Builds NBAR application reports, IN and OUT, for each interface. It reads devHash values as
	 * router/link vectors and has no IP-group branch, so it expects an interface schedule.
	 */
	public void getNbarReport(Hashtable devHash , File dir , String emailId, boolean queryFlag) {
		try {
			String ipgrpname="";
			String ipGrp = "false";

			Enumeration ifEnum = devHash.keys();
			Vector ifVect = null;
			app = "ApplicationIN";

			while(ifEnum.hasMoreElements()){
				Vector csvDataVect = new Vector();
				iIndex = (String) ifEnum.nextElement();
				speed = NetFlowUtil.getInstance().getInterfaceSpeedDB(new Integer(iIndex));					
				ifVect = (Vector) devHash.get(iIndex);
				rName = (String) ifVect.get(0);
				iName = (String) ifVect.get(1);
				// The key is set explicitly in each pass, so nothing needs resetting between
				// devices.
				for(int j=0;j<2;j++){
					if (j == 0){
						app = "ApplicationIN";
					}
					else {
						app = "ApplicationOUT";
					}
					Vector resVect = new Vector();
					// Fills resVect and returns the direction total, expressed in graphOption's
					// unit.
					tT = nbarrep.getAppList(app, startFull, endFull, iIndex, showRows, resVect, true, pageCount, graphOption, Integer.parseInt(stH), Integer.parseInt(edH), queryFlag,beanTZone);
					sessionHash.put("rName", rName);
					sessionHash.put("iName",iName);
					sessionHash.put("sTime",startingTime);
					sessionHash.put("eTime",endingTime);
					if(j==0){
						sessionHash.put("resultVector", resVect);
						sessionHash.put("app", app);
						sessionHash.put("tT", tT);
					}
					else{
						sessionHash.put("resultVector1", resVect);
						sessionHash.put("app1", app);
						sessionHash.put("tT1", tT);
					}
					if(repGenType == 1){
						csvDataVect = getAppCsvDataVect(resVect,tT,app,csvDataVect);
					}
					sessionHash.put("TimeZone",beanTZone);
					sessionHash.put("isSch", true);
					sessionHash.put("isBuss", false);
					sessionHash.put("ipGroupName",ipgrpname);
					sessionHash.put("ipgroup", ipGrp);
					sessionHash.put("type","NBAR Report");
					sessionHash.put("topHeadings",bundle.getString("NBARReport"));
					sessionHash.put("showtype","IN&OUT");
					sessionHash.put("sThour", schStH);
					sessionHash.put("eThour", schEdH);
				}
					sessionHash.put("csvDataVect",csvDataVect);
				generatePDF(sessionHash,dir,iIndex,"nbar"); //NO I18N
			}
			getPDFFiles(devHash, dir, emailId);
		} catch(Exception e) {
			e.printStackTrace();
		}

	}
	/**
	 * Builds class-based QoS reports per interface, IN then OUT; it reads devHash as router/link
	 * vectors and has no IP-group branch. Volume mode uses the class list with pie data and
	 * selectedTab; speed mode uses the class speed list.
	 */
	public void getCbqosReport(Hashtable devHash , File dir , String emailId, boolean queryFlag) {
		try {
			String ipgrpname="";
			String ipGrp = "false";

			Enumeration ifEnum = devHash.keys();
			Vector ifVect = null;
			app = "qosIN";

			while(ifEnum.hasMoreElements()){
				iIndex = (String) ifEnum.nextElement();
				speed = NetFlowUtil.getInstance().getInterfaceSpeedDB(new Integer(iIndex));					
				ifVect = (Vector) devHash.get(iIndex);
				rName = (String) ifVect.get(0);
				iName = (String) ifVect.get(1);
				// The direction is set explicitly in each pass; "IN" or "OUT" is then passed to
				// the class query.
				for(int j=0;j<2;j++){
					if (j == 0){
						app = "qosIN";
					}
					else {
						app = "qosOUT";
					}
					int typeOfGraph = 1;
					int pieType = 1;
					// graphOption is volume or speed here, as handleBean sets it for this report
					// type.
					if(graphOption.equals("volume")) {
						if(app.equals("qosIN")){
							qosResult = cbqos.getClassList("IN", null, startFull, endFull, iIndex, pieType, typeOfGraph, selectedTab, Integer.parseInt(stH), Integer.parseInt(edH), queryFlag,beanTZone);
						}
						else{
							qosResult = cbqos.getClassList("OUT", null, startFull, endFull, iIndex, pieType, typeOfGraph, selectedTab, Integer.parseInt(stH), Integer.parseInt(edH), queryFlag,beanTZone);
						}					
					}
					else if(graphOption.equals("speed")) {
						if(app.equals("qosIN")){
						qosResult = cbqos.getClassSpeedList("IN", null, startFull, endFull, iIndex, typeOfGraph, Integer.parseInt(stH), Integer.parseInt(edH), queryFlag,beanTZone);
						}
						else{
						qosResult = cbqos.getClassSpeedList("OUT", null, startFull, endFull, iIndex, typeOfGraph, Integer.parseInt(stH), Integer.parseInt(edH), queryFlag,beanTZone);
						}
					}
					Map<String,ArrayList<Integer>> colorMap = null;
					Map<String,PolicyBean> resMap = null;
					// A null result skips every hash entry for that direction.
					if(qosResult!=null){
						colorMap = qosResult.getColorMap();
						resMap = qosResult.getMap();
						Set<String> policyNames = null;
						Iterator<String> itr = null;
						StringBuffer policyName = new StringBuffer(""); //NO I18N
						Set<String> classNams = null;
						// Joins the policy names with commas, for example "P1,P2".
						if(resMap.size()!=0){
							policyNames = resMap.keySet();
							itr = policyNames.iterator();
							int i = 0;
							while(itr.hasNext()){
								if (i != 0){
									policyName = policyName.append(",");
								} 
								String s = itr.next();          
								policyName = policyName.append(s);
								i++;
							}
						}
						classNams = colorMap.keySet();
						Iterator<String> itr2 = classNams.iterator();
						String classNam = null;
						List<Integer> colList = null;
						int red = 0,green = 0,blue = 0,tempSize = 0;
						while(itr2.hasNext()){
							classNam = itr2.next();
							colList = colorMap.get(classNam);
							red = colList.get(0);
							green = colList.get(1);
							blue = colList.get(2);
							String classNamDisp = classNam;
							// Class names longer than 18 characters are cut to 15 characters plus
							// "...", so a 20-character name becomes 18 characters. tempSize adds
							// up the display lengths and restarts at 108.
							if(classNamDisp.length()>18){
								classNamDisp = classNamDisp.substring(0,15)+"...";
							}
							tempSize = tempSize + classNamDisp.length();
							if(tempSize>=108){
								tempSize = 0;
							}
						}
						// Window length in whole seconds. A window shorter than one second makes
						// it 0, and the long divisions below would then throw ArithmeticException.
						long timeDiff = (endFull-startFull)/1000;
						policyNames = resMap.keySet();
						itr = policyNames.iterator();
						while(itr.hasNext()){
							String policyName1 = itr.next();	
							PolicyBean policyBean = resMap.get(policyName1);		
							getUtil().getKiloMegaBytesPS(new Long(policyBean.getTotalPre()/timeDiff).doubleValue());
							getUtil().getKiloMegaBytesPS(new Long(policyBean.getTotalPost()/timeDiff).doubleValue());
							getUtil().getKiloMegaBytesPS(new Long(policyBean.getTotalDropped()/timeDiff).doubleValue());
							DecimalFormat df = new DecimalFormat("0.00"); //NO I18N
							Map<String,QosClassBean> classHash = policyBean.getClassHash();
							Set<String> classNames = classHash.keySet();
							classNames.iterator();
						}
						String preImage = "";
						String postImage = "";
						String dropImage = "";
						String pieImage = "";
						if(qosResult != null) {
							preImage = qosResult.getPreImage();
							postImage = qosResult.getPostImage();
							dropImage = qosResult.getDropImage();
							pieImage = qosResult.getPieImage();
						}
						sessionHash.put("rName", rName);
						sessionHash.put("iName",iName);
						sessionHash.put("sTime",startingTime);
						sessionHash.put("eTime",endingTime);
						sessionHash.put("endTimeFull",endFull);
						sessionHash.put("startTimeFull",startFull);
						sessionHash.put("isBuss", false);
						sessionHash.put("ipgroup", ipGrp);
						sessionHash.put("graphOption",graphOption);
						// The first pass stores its maps without checks. The OUT pass checks each
						// one for null first, because Hashtable.put throws NullPointerException on
						// a null value.
						if(j==0){
							sessionHash.put("app", app);
							sessionHash.put("preImage", preImage);
							sessionHash.put("postImage", postImage);
							sessionHash.put("dropImage", dropImage);
							if(graphOption.equals("volume")) {
								sessionHash.put("pieImage", pieImage);	
							}
							sessionHash.put("colorMap", colorMap);
							sessionHash.put("resMap", resMap);
							sessionHash.put("policyNames", policyNames);
							sessionHash.put("classNams", classNams);
						}
						else{
							sessionHash.put("app1", app);
							sessionHash.put("preImage1", preImage);
							sessionHash.put("postImage1", postImage);
							sessionHash.put("dropImage1", dropImage);
							if(graphOption.equals("volume")) {
								sessionHash.put("pieImage1", pieImage);
							}
							if(colorMap!=null){
								sessionHash.put("colorMap1", colorMap);
							}
							if(resMap!= null){
								sessionHash.put("resMap1", resMap);	
							}
							if(policyNames!=null){
								sessionHash.put("policyNames1", policyNames);
							}
							if(classNams!=null){
								sessionHash.put("classNams1", classNams);	
							}
						}
						// The type key tells the generator whether to use the speed layout or the
						// volume layout.
						if(graphOption.equals("speed")) {
							sessionHash.put("type","QosSpeed Report");
						}
						else if(graphOption.equals("volume")) {
							sessionHash.put("type","Qos Report");
						}
						sessionHash.put("showtype","IN&OUT");
						sessionHash.put("sThour", schStH);
						sessionHash.put("eThour",schEdH);
						
					}
				}
				generatePDF(sessionHash,dir,iIndex,"cbqos"); //NO I18N
			}
			getPDFFiles(devHash, dir, emailId);
		} catch(Exception e) {
			e.printStackTrace();
		}
	}

    /**
     * Generates a report profile. It reads the profile's reports and time period, works out the
     * window, fetches every report's top-ten data for that window and writes one file named after
     * the profile. It then mails the file, deletes the output and stamps the status table.
     */
    public void getReportProfile(String profID, java.io.File dir, String emailId) {
        try {
            Locale L = new Locale(locale1);

            // Bundle built from locale1, used here for the time-period labels.
            ResourceBundle bundle = ResourceBundle.getBundle("resources/ApplicationResources", L);
            // Labels for TIMEPERIOD codes 1 to 11, indexed by timePeriod-1, so code 5 gives the
            // PreviousDay label and code 11 gives Custom.
            String repFor[] = { bundle.getString("LastHour"), bundle.getString("Last6HourReport"), bundle.getString("Today"), bundle.getString("Last24Hours"), bundle.getString("PreviousDay"), bundle.getString("Last7Days"), bundle.getString("PreviousWeek"), bundle.getString("Last30days"), bundle.getString("PreviousMonth"), bundle.getString("lastquarter"), bundle.getString("Custom") };
            int repFor_val[] = { 1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11 };
            long timeFrame1[] = new long[2];
            // profile ids are numeric; parsing keeps arbitrary text out of the query
            String qry = "select REPORT_ID,PROFILE_NAME,TIMEPERIOD,REPORT_START_TIME,REPORT_END_TIME from ReportProfileDetails,ProfileToReportsMap where ProfileToReportsMap.PROFILE_ID=ReportProfileDetails.PROFILE_ID and ProfileToReportsMap.PROFILE_ID =" + Long.parseLong(profID.trim());

            // One row per report in the profile, each with five string columns: report id, profile
            // name, time period, start and end. An empty result fails at get(0), and the catch
            // below prints it.
            Vector reportsVect = DBQueryUtil.getInstance().getResult(qry,5);
            ArrayList totReports = new ArrayList();

            String profileName = (String) ((Vector) reportsVect.get(0)).get(1);

            int timePeriod = Integer.parseInt((String) ((Vector) reportsVect.get(0)).get(2));
            String timePeriodName = repFor[timePeriod - 1];
            String sThour = "0";
            String eThour = "0";
            ReportDetailsBean reportDetailsB = new ReportDetailsBean();
            // Codes other than 11 get their window from ReportFilterUtil and their hours from the
            // start and end columns, with "00" normalized to "0".
            if (timePeriod != 11) {
                timeFrame1 = ReportFilterUtil.getInstance().getTimeMillis(timePeriod, beanTZone);
                sThour = (String) ((Vector) reportsVect.get(0)).get(3);
                eThour = (String) ((Vector) reportsVect.get(0)).get(4);
                if (sThour.equals("00")) {
                    sThour = "0";
                }
                if (eThour.equals("00")) {
                    eThour = "0";
                }
            }
            else {
                // Code 11 is the custom window: the start and end columns hold date-time strings,
                // converted in the schedule's zone.
                String startTime = (String) ((Vector) reportsVect.get(0)).get(3);
                String endTime = (String) ((Vector) reportsVect.get(0)).get(4);
                Vector custTimeVect = TimeZoneUtil.getCustomStartEndTime(startTime, endTime, beanTZone);
                long startFull = Long.parseLong((String) custTimeVect.get(0));
                long endFull = Long.parseLong((String) custTimeVect.get(1));
                timeFrame1[0] = startFull;
                timeFrame1[1] = endFull;
            }
            for (int ct = 0; ct < reportsVect.size(); ct++) {
                Vector temp = (Vector) reportsVect.get(ct);
                totReports.add(Integer.parseInt((String) temp.get(0)));
            }

            ReportProfile repProf = new ReportProfile();

            // The output format is set through a static field of ReportProfile, which the profile
            // generators read.
            if (repGenType == 1) {
                ReportProfile.reportType = "csv";
            }
            else {
                ReportProfile.reportType = "pdf";
            }
            // Page 1 with 100 rows per report; a null result skips file creation and mailing.
            Hashtable retHash = reportDetailsB.getTopTenResultFromMemoryTable(profID, timeFrame1[0], timeFrame1[1], 1, 100, totReports, profileName, timePeriodName, beanTZone);

            if (retHash != null) {
                Hashtable criteriaList = reportDetailsB.getCriteriaList(profID);
                SimpleDateFormat display = new SimpleDateFormat("yyyy-MM-dd HH:mm");
                display.setTimeZone(TimeZone.getTimeZone(beanTZone));
                String sTime = display.format(new Date(timeFrame1[0]));
                String eTime = display.format(new Date(timeFrame1[1]));
                Hashtable mainHash = new Hashtable();
                mainHash.put("profileName", profileName); 
                mainHash.put("timeFrame", timePeriodName);
                mainHash.put("sTime", sTime);
                mainHash.put("eTime", eTime);
                mainHash.put("criteria", criteriaList);
                mainHash.put("sThour", sThour);
                mainHash.put("eThour", eThour);
                // Stores both hashes in ReportProfile; generatePDF reads ReportProfile.mainHash
                // back for the prof type.
                repProf.setHashDetails(retHash, mainHash);

                generatePDF(retHash, dir, profileName, "prof");

                // The same mail, delete and status sequence as getPDFFiles, done inline because
                // getPDFFiles does nothing when devHash is null, as it is for profiles.
                if (!emailId.equals("-1")) {
                    Vector zipPdfFiles = new Vector();
                    if (NetFlowUtil.zipPdf==0) {
                        zipPdfFiles = readFilesAndZip(dir);
                    }
                    else{
                        zipPdfFiles = readPdfFiles(dir);
                    }
                    DataObject mailDO = loadMailServerSettings();
                    sendMail(zipPdfFiles, mailDO, emailId, null);
                }
                deleteFiles(dir, schName);
                updateStatusTable();
            }
        }
        catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Builds media reports per device, IN then OUT. Rows, totals and chart data come from
     * GenerateMediaNetReports; rBean draws a volume chart and a total pie. CSV rows are added when
     * repGenType is 1.
     */
    public void getMedianetReport(Hashtable devHash, java.io.File dir, String emailId, boolean queryFlag, int stTime, int edTime) {
        try {
            String ipgrpname = "";

            String ipGrp = "false";

            String showIN = "true";

            Enumeration ifEnum = devHash.keys();

            Vector ifVect1 = null;

            boolean isNetwork = true;

                while (ifEnum.hasMoreElements()) {
                    //csvDataVect is vector for CSV data
                    Vector csvDataVect = new Vector();

                    // handleBean dispatches only "media" to this method, which selects host-level
                    // rows; the "mediaN" branch selects network rows.
                    if (reportType.equalsIgnoreCase("media")) {
                        isNetwork = false;
                        app = "MediaNetIN";
                    }
                    else if (reportType.equalsIgnoreCase("mediaN")) {
                        isNetwork = true;
                        app = "MediaNetNetworkIN";
                    }

                    if (!isIpGrp) {//(report for Router)
                        iIndex = (String) ifEnum.nextElement();
                        speed = NetFlowUtil.getInstance().getInterfaceSpeedDB(new Integer(iIndex));
                        ifVect1 = (Vector) devHash.get(iIndex);
                        rName = (String) ifVect1.get(0);
                        iName = (String) ifVect1.get(1);
                    }
                    else {
                        iIndex = (String) ifEnum.nextElement();
                        Vector vec = rBean.getHeaderDetailsIP(iIndex);
                        speed = Long.parseLong((String) vec.get(1));
                        ipgrpname = (String) devHash.get(iIndex);
                        rName = ipgrpname;
                        ipGrp = "true";
                    }

                    // The media query takes a list of device ids; here the list holds only the
                    // current device.
                    Vector ifVect = new Vector();
                    ifVect.add(iIndex);

                    long rid = 0;

                    // Router id for plain interfaces; IP groups and business views pass 0.
                    if (!isIpGrp && !isBuss) {
                        rid = NetFlowCacheMgr.getSingletonInstance().getRouterID(new Integer(iIndex)).intValue();

                    }

                    // j 0 reads IN and j 1 reads OUT; showIN tells the media query which side to
                    // return.
                    for (int j = 0; j < 2; j++) {

                        if (j == 1)
                        {
                            if (app.equals("MediaNetIN")) {
                                showIN = "false";
                                app = "MediaNetOUT";
                            }
                            else if (app.equals("MediaNetNetworkIN")) {
                                app = "MediaNetNetworkOUT";
                                showIN = "false";
                            }
                        }



                        String orderByField = "All";
                        String groupByField = "none";

                        String srcmask = "";
                        String dstmask = "";
                        String tblN = "";
                        String mediaOctetsStr = "";
                        String flowOctetsStr = "";
                        float totalMediaOctets = 0;
                        float totalFlowOctets = 0;

                        Vector octetVec = new Vector();

                        HttpSession session = null;
                        Hashtable chartInstancePoll = new Hashtable();
                        Vector allmediaRows = new Vector();

                        String pieGraphFile = "";

                        // RGB triples: two for the total pie and ten for the series of the volume
                        // chart.
                        int colsForPie[][] = { { 55, 149, 212 }, { 55, 212, 112 } };

                        int cols[][] = { { 55, 149, 212 }, { 78, 168, 62 }, { 232, 218, 21 }, { 214, 137, 186 }, { 224, 20, 71 }, { 0, 51, 51 }, { 102, 0, 102 }, { 0, 102, 255 }, { 102, 51, 0 }, { 255, 153, 0 } };

                        // Returns total media octets and total flow octets as strings at positions
                        // 0 and 1, and fills allmediaRows and chartInstancePoll. An empty vector
                        // leaves both totals at 0.
                        octetVec = genMediaRep.getAllMediaReports(app, rid, ifVect, allmediaRows, chartInstancePoll, startFull, endFull, getWhat, pageCount, showRows, showIN, orderByField, groupByField, isBuss, stTime, edTime, queryFlag, beanTZone);

                        if (!octetVec.isEmpty()) {
                            mediaOctetsStr = (String) octetVec.get(0);
                            flowOctetsStr = (String) octetVec.get(1);
                            totalMediaOctets = Float.valueOf(mediaOctetsStr);
                            totalFlowOctets = Float.valueOf(flowOctetsStr);
                        }

                        // session is null here; 750×270 and 250×250 are the chart and pie sizes in
                        // pixels.
                        String graphFile = rBean.medianetChart(chartInstancePoll, session, startFull, endFull, cols, true, 750, 270, orderByField, groupByField, false, beanTZone);
                        pieGraphFile = rBean.mediaPieChartForTotal(octetVec, session, 250, 250, colsForPie);


                        sessionHash.put("TimeZone", beanTZone);
                        sessionHash.put("rName", rName);
                        sessionHash.put("iName", iName);
                        sessionHash.put("sTime", startingTime);
                        sessionHash.put("eTime", endingTime);
                        sessionHash.put("isBuss", false);
                        sessionHash.put("ipGroupName", ipgrpname);
                        sessionHash.put("ipgroup", ipGrp);
                        sessionHash.put("tableName", tblN);
                        sessionHash.put("totalTraff", totalMediaOctets);

                        if (j == 0) {
                            sessionHash.put("app", app);
                            sessionHash.put("resultVector", allmediaRows);
                            sessionHash.put("volgrphfile", graphFile);  // sessionHash is the hash for PDF data.
                            sessionHash.put("piegrphfile", pieGraphFile);
                        }
                        else {
                            sessionHash.put("app1", app);
                            sessionHash.put("resultVector1", allmediaRows);
                            sessionHash.put("volgrphfile1", graphFile);
                            sessionHash.put("piegrphfile1", pieGraphFile);

                            // Restores the IN key and showIN for the next device.
                            if (reportType.equalsIgnoreCase("media")) {
                                isNetwork = false;
                                app = "MediaNetIN";
                                showIN = "true";
                            }
                            else if (reportType.equalsIgnoreCase("mediaN")) {
                                isNetwork = true;
                                app = "MediaNetNetworkIN";
                                showIN = "true";
                            }
                        }

                        sessionHash.put("grp", "");
                        sessionHash.put("showHideData", "true");
                        sessionHash.put("showtype", "IN&OUT");
                        sessionHash.put("sThour", schStH);
                        sessionHash.put("eThour", schEdH);
                        sessionHash.put("showtype", "IN&OUT");
                        sessionHash.put("graphOption", "media");

                        sessionHash.put("isMediaDetail", false);
                        sessionHash.put("orderByField", orderByField);
                        sessionHash.put("groupByField", groupByField);
                        sessionHash.put("getWhat", getWhat);
                        sessionHash.put("isMediaNet", true);

                        sessionHash.put("type", "Medianet Report");

                        // Adding CSV data into the vector for CSV report.
                        if (repGenType == 1) {
                            // Each direction gets a title row, then the header and data rows from
                            // getMediaCsvDataVect.
                            if (j == 1) {
                                Vector tempColumnVect = new Vector();
                                tempColumnVect.add(bundle.getString("medianet.Out"));
                                csvDataVect.add(tempColumnVect);
                            }
                            else {
                                Vector tempColumnVect = new Vector();
                                tempColumnVect.add(bundle.getString("medianet.IN"));
                                csvDataVect.add(tempColumnVect);
                            }
                            csvDataVect = getMediaCsvDataVect(allmediaRows, app, csvDataVect);
                        }
                    }
                    sessionHash.put("csvDataVect", csvDataVect);
                    generatePDF(sessionHash, dir, iIndex, "medianet");  //Here an invoking generatePDF method for MediaNet report.
                }
            getPDFFiles(devHash, dir, emailId);
        }
        catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Builds multicast reports per device, IN then OUT, but only for devices whose router address
     * passes NetFlowUtil.isMulticastRouters; the other devices produce no file.
     */
    public void getMulticastReport(Hashtable devHash, java.io.File dir, String emailId, boolean queryFlag, int stTime, int edTime) {
        try {
            String ipgrpname = "";

            String ipGrp = "false";

            String showIN = "true";

            Enumeration ifEnum = devHash.keys();

            // Router details keyed by router id; element 0 of each entry is the router address.
            Hashtable routerDetails = NetFlowUtil.getInstance().getRouterDetails();

            Vector ifVect1 = null;

            boolean isNetwork = true;

            while (ifEnum.hasMoreElements()) {

                //csvDataVect is vector for CSV data
                Vector csvDataVect = new Vector();

                if (reportType.equalsIgnoreCase("multicast")) {
                    isNetwork = false;
                     app = "multicastIN";
                }
                else if (reportType.equalsIgnoreCase("multicastN")) {
                    isNetwork = true;
                    app = "multicastNetworkIN";
                }

                if (!isIpGrp) {
                    iIndex = (String) ifEnum.nextElement();
                    speed = NetFlowUtil.getInstance().getInterfaceSpeedDB(new Integer(iIndex));
                    ifVect1 = (Vector) devHash.get(iIndex);
                    rName = (String) ifVect1.get(0);
                    iName = (String) ifVect1.get(1);
                }
                else {
                    iIndex = (String) ifEnum.nextElement();
                    Vector vec = rBean.getHeaderDetailsIP(iIndex);
                    speed = Long.parseLong((String) vec.get(1));
                    ipgrpname = (String) devHash.get(iIndex);
                    rName = ipgrpname;
                    ipGrp = "true";
                }

                Vector ifVect = new Vector();
                ifVect.add(iIndex);

                long rid = 0;
                String routerip = "0";
                // IP groups keep routerip "0", so whether they are reported depends on what
                // isMulticastRouters returns for "0".
                if (!isIpGrp && !isBuss) {
                    rid = NetFlowCacheMgr.getSingletonInstance().getRouterID(new Integer(iIndex)).intValue();
                    // The id is narrowed to int, so the lookup uses a boxed Integer key.
                    int ridint=(int)rid;
                    Vector routerDetailVect=(Vector)routerDetails.get(ridint);
                    routerip = (String) routerDetailVect.get(0);
                }
                
                if(NetFlowUtil.isMulticastRouters(routerip)) {
                // j 0 reads IN and j 1 reads OUT, as in the media report.
                for (int j = 0; j < 2; j++) {

                    if (j == 1)
                    {
                        if (app.equals("multicastIN")) {
                            showIN = "false";
                            app = "multicastOUT";
                        }
                        else if (app.equals("multicastNetworkIN")) {
                            app = "multicastNetworkOUT";
                            showIN = "false";
                        }
                    }



                    String orderByField = "volume";
                    String groupByField = "none";
                    String tblN = "";

                    HttpSession session = null;
                    
                    Vector allmulticastRows = new Vector();
                    long totalNrmTrf=0;
                    long totalMulticastTrf=0;

                    String avgTrfStr="";
                    String avgMultiTrfStr="";
                    String totalNrmTrfStr="";
                    String totalMulticastTrfStr="";

                    // Default image name, used when the query returns no result.
                    String graphFile = "nodataimage.gif";

                   // Returns the graph location and the normal and multicast totals, raw and
                   // formatted, and fills allmulticastRows.
                   Hashtable ht = rBean.getMulticastGraphPageResults(app, allmulticastRows, ifVect, rid, session, groupByField, orderByField, isBuss, startFull, endFull, getWhat, pageCount, showRows, showIN,speed, false, "", "", stTime, edTime, queryFlag, beanTZone);

                    if(ht!=null){
                        graphFile=(String)ht.get("graphLoc");
                        // The raw totals must be Long values; totalMulticastTrf also feeds the
                        // utilization column of the CSV.
                        totalNrmTrf=(Long)ht.get("totalNrmTrf");
                        totalMulticastTrf=(Long)ht.get("totalMulticastTrf");
                        avgTrfStr=(String)ht.get("avgNormalTraffStr");
                        avgMultiTrfStr=(String)ht.get("avgMultiTraffStr");
                        totalNrmTrfStr=(String)ht.get("totalNrmTrfStr");
                        totalMulticastTrfStr=(String)ht.get("totalMulticastTrfStr");
                    }

                    sessionHash.put("rName", rName);
                    sessionHash.put("iName", iName);
                    sessionHash.put("sTime", startingTime);
                    sessionHash.put("eTime", endingTime);
                    sessionHash.put("isBuss", false);
                    sessionHash.put("ipGroupName", ipgrpname);
                    sessionHash.put("ipgroup", ipGrp);
                    sessionHash.put("tableName", tblN);
                    
                    if (j == 0) {
                        sessionHash.put("app", app);
                        sessionHash.put("resultVector", allmulticastRows);
                        sessionHash.put("volgrphfile", graphFile);  // sessionHash is the hash for PDF data.
                        sessionHash.put("totalMulticastTrfStr",totalMulticastTrfStr);
                        sessionHash.put("totalNrmTrfStr",totalNrmTrfStr);
                        sessionHash.put("avgMultiTrfStr",avgMultiTrfStr);
                        sessionHash.put("avgTrfStr",avgTrfStr);
                        sessionHash.put("totalMulticastTrf", totalMulticastTrf);
                    }
                    else {
                        sessionHash.put("app1", app);
                        sessionHash.put("resultVector1", allmulticastRows);
                        sessionHash.put("volgrphfile1", graphFile);
                        sessionHash.put("totalMulticastTrfStr1",totalMulticastTrfStr);
                        sessionHash.put("totalNrmTrfStr1",totalNrmTrfStr);
                        sessionHash.put("avgMultiTrfStr1",avgMultiTrfStr);
                        sessionHash.put("avgTrfStr1",avgTrfStr);
                        sessionHash.put("totalMulticastTrf1", totalMulticastTrf);

                        if (reportType.equalsIgnoreCase("multicast")) {
                            isNetwork = false;
                             app = "multicastIN";
                             showIN = "true";
                        }
                        else if (reportType.equalsIgnoreCase("multicastN")) {
                            isNetwork = true;
                            app = "multicastNetworkIN";
                            showIN = "true";
                        }
                    }

                    sessionHash.put("grp", "");
                    sessionHash.put("showHideData", "true");
                    sessionHash.put("showtype", "IN&OUT");
                    sessionHash.put("sThour", schStH);
                    sessionHash.put("eThour", schEdH);
                    sessionHash.put("showtype", "IN&OUT");
                    sessionHash.put("graphOption", "multicast");

                    sessionHash.put("orderByField", orderByField);
                    sessionHash.put("groupByField", groupByField);
                    sessionHash.put("getWhat", getWhat);
                    sessionHash.put("is-multicast", true);
                    sessionHash.put("type", "Multicast Report");
                    
                    // Adding CSV data into the vector for CSV report.
                    if (repGenType == 1) {
                        // Each direction gets a title row, then the header and data rows from
                        // getMulticastCsvDataVect.
                        if (j == 1) {
                            Vector tempColumnVect = new Vector();
                            tempColumnVect.add(bundle.getString("multicast.OUT"));
                            csvDataVect.add(tempColumnVect);
                        }
                        else {
                            Vector tempColumnVect = new Vector();
                            tempColumnVect.add(bundle.getString("multicast.IN"));
                            csvDataVect.add(tempColumnVect);
                        }
                        csvDataVect = getMulticastCsvDataVect(totalMulticastTrf, allmulticastRows, app, csvDataVect);
                    }
                }
                sessionHash.put("csvDataVect", csvDataVect);
                generatePDF(sessionHash, dir, iIndex, "multicast");   //Here an invoking generatePDF method for Multicast report.
            } 
            }

            getPDFFiles(devHash, dir, emailId);
        }
        catch (Exception e) {
            e.printStackTrace();
        }
    }

	// Builds the capacity planning report for each entry of devHash (interface index or IP group) and generates its PDF
	public void getCapacityPlanningReport(Hashtable devHash, File dir, String emailId, boolean queryFlag) throws Exception{
		// For each device it fetches graph results and daily averages and formats the 95th
		// percentile and deviation. It builds CSV rows of daily minimum, maximum and average per
		// direction, the top ten applications per direction with pies, and application growth per
		// time bucket. It then writes one file per device. Unlike the other report methods it does
		// not catch exceptions, so a failure ends the run in handleBean's catch.
		Vector ifVect = null;
		String ipgrpname = "";
		String ipGrp = "false";
		Hashtable ht1 = null;

		String totalIn = "";
		String peakIn = "";
		String minIn = "";
		String averageIn = "";
		String totalOut = "";
		String peakOut = "";
		String minOut = "";
		String averageOut = "";
		double in95Val=0.0;
		double out95Val=0.0;
		String TablepeakIn = "";
		String TableminIn = "";
		long tabDivValue=0;
		long tabDivValueOut=0;

		double oneMinDiv = 0.0;
		String datapoints = "";
		Enumeration ifEnum = devHash.keys();
		double sDeviationIn= 0.0;
		double  sDeviationOut= 0.0;
		String sDeviationIn1= "";
		String sDeviationOut1= "";
		while(ifEnum.hasMoreElements()){
			iIndex = (String)ifEnum.nextElement();
			if(isIpGrp){
				Vector vec = rBean.getHeaderDetailsIP(iIndex);
				speed = Long.parseLong((String)vec.get(1));
				ipgrpname = (String) devHash.get(iIndex);
				rName = ipgrpname;
				ipGrp = "true";
			}
			else{
				// Interfaces take their speed from the third element of the devHash vector filled
				// by loadManagedInterfaces, not from a fresh database read.
				if(!isBuss){
					ifVect = (Vector)devHash.get(iIndex);
					rName = (String)ifVect.get(0);
					iName = (String)ifVect.get(1);
					speed = ((Long)ifVect.get(2)).longValue();
				}
			}

			String inSpeed = getUtil().getKiloMegaBytesPS(new Long(speed).doubleValue());

			String outSpeed = inSpeed;
			long tempSpeed = speed;
			// A separate outbound speed is used when ifOutSpeedHash has the interface.
			if(!isIpGrp && NetFlowUtil.ifOutSpeedHash.containsKey(new Integer(this.iIndex))) {
				tempSpeed = ((Long) NetFlowUtil.ifOutSpeedHash.get(new Integer(this.iIndex))).longValue();
				outSpeed = getUtil().getKiloMegaBytesPS(new Long(tempSpeed).doubleValue());
			}

			// CUSTOM passes the absolute window and other windows pass the label, each with an
			// extra argument of 25. The daily-average call takes ht and returns per-day minimum,
			// maximum, totals, series and extra graph files.
			if(reportConstant == ScheduleConstants.CUSTOM){
				ht = rBean.getGraphPageResults(startFull, endFull, iIndex, null, graphOption, speed, stH, edH, isBuss, n_thres, endTime, 25, queryFlag,beanTZone);
				ht1 = rBean.getGraphPageResultsDailyAvg(ht, startFull, endFull, stH, edH, speed, iIndex, graphOption, null,beanTZone);
			}
			else{
				ht = rBean.getGraphPageResults(timeframe1, iIndex, null, graphOption, speed, stH, edH ,isBuss,n_thres,endTime,25, queryFlag,beanTZone);
				ht1 = rBean.getGraphPageResultsDailyAvg(ht, timeframe1, stH, edH, speed, iIndex, graphOption, null,beanTZone);
			}
			// CSV rows for this device, in order: the average-usage title, IN daily rows, OUT
			// daily rows, top applications in each direction, then the growth tables.
			Vector csvDataVect = new Vector();
			String fileName = (String) ht.get("fileLoc");
			String fileName1 = (String) ht1.get("fileLoc");
			String fileName2 = (String) ht1.get("fileLoc2");
			linkINHash = (LinkedHashMap) ht1.get("TrafficINData");
			linkOUTHash = (LinkedHashMap) ht1.get("TrafficOUTData");
			HashMap minMaxHashIn = (HashMap) ht1.get("minMaxHashIn");
			HashMap minMaxHashOut = (HashMap) ht1.get("minMaxHashOut");
			HashMap totalHashIn = (HashMap) ht1.get("totalInHash");
			HashMap totalHashOut = (HashMap) ht1.get("totalOutHash");
			averageIn = (String) ht.get("TrafficINAvg");
			peakIn = (String) ht.get("TrafficINPeak");
			minIn = (String) ht.get("TrafficINMin");
			TablepeakIn = (String) ht.get("TrafficINTablePeak");
			TableminIn = (String) ht.get("TrafficINTableMin");
			datapoints = (String) ht.get("datapoints");
			totalIn = (String) ht.get("TrafficINTotal");
			sDeviationIn = ((Double) ht.get("TrafficINstandrdDeviation")).doubleValue();
			sDeviationOut = ((Double) ht.get("TrafficOUTstandrdDeviation")).doubleValue();
			tabDivValue = ((Long)ht.get("tableDivValue")).longValue();
			tabDivValueOut= tabDivValue;
			// This report scales with a fixed 10.0 instead of GenerateQuery.oneMinDiv.
			oneMinDiv = 10.0;
			if(graphOption.equalsIgnoreCase("percentage") &&ht.containsKey("tableDivValueOut")){
				tabDivValueOut= ((Long)ht.get("tableDivValueOut")).longValue();
			}

			// The 95th values are reset for each device here.
			in95Val=0.0;
			out95Val=0.0;
			if(ht.get("95thIN") != null){
				in95Val=((Double) ht.get("95thIN")).doubleValue();
			}
			if(ht.get("95thOUT") != null){
				out95Val=((Double) ht.get("95thOUT")).doubleValue();
			}
			String in95th = "-";
			String out95th = "-";
			 sDeviationIn1= "-";
			 sDeviationOut1= "-";
			if(graphOption.equalsIgnoreCase("speed")) {
				if(in95Val!=0.0){
					in95th = getUtil().getKiloMegaBytesPS((in95Val*oneMinDiv)/tabDivValue);
				}
				if(out95Val!=0.0){
					out95th = getUtil().getKiloMegaBytesPS((out95Val*oneMinDiv)/tabDivValue);
				}
				sDeviationIn1= getUtil().getKiloMegaBytesPS((sDeviationIn*oneMinDiv)/tabDivValue);
				sDeviationOut1= getUtil().getKiloMegaBytesPS((sDeviationOut*oneMinDiv)/tabDivValue);

			} else if(graphOption.equalsIgnoreCase("volume")) {
				if(in95Val!=0.0){
					in95th = getUtil().getKiloMegaBytes(in95Val);
				}
				if(out95Val!=0.0){
					out95th = getUtil().getKiloMegaBytes(out95Val);
				}
				 sDeviationIn1 = getUtil().getKiloMegaBytes(sDeviationIn);
				 sDeviationOut1 = getUtil().getKiloMegaBytes(sDeviationOut);
			} else if(graphOption.equalsIgnoreCase("percentage")) {
				if(in95Val!=0.0){
							in95th = twoDigit.format((in95Val*oneMinDiv)/tabDivValue);
							in95th = in95th + "%";
				}
				if(out95Val!=0.0){
							out95th = twoDigit.format((out95Val*oneMinDiv)/tabDivValueOut);
							out95th = out95th + "%";
				}
				 sDeviationIn1 = twoDigit.format((sDeviationIn*oneMinDiv)/tabDivValueOut);
				 sDeviationOut1 = twoDigit.format((sDeviationOut*oneMinDiv)/tabDivValueOut);

			}else if(graphOption.equalsIgnoreCase("packets")) {
				 sDeviationIn1 = Integer.toString((int)sDeviationIn);
				 sDeviationOut1= Integer.toString((int)sDeviationOut);
			}

			averageOut = (String) ht.get("TrafficOUTAvg");
			peakOut = (String) ht.get("TrafficOUTPeak");
			minOut = (String) ht.get("TrafficOUTMin");

			String TablepeakOut = (String) ht.get("TrafficOUTTablePeak");
			String TableminOut = (String) ht.get("TrafficOUTTableMin");

			totalOut = (String) ht.get("TrafficOUTTotal");

			// Windows longer than 2592000000 ms (30 days) get monthly labels. LAST_QUARTER's 90
			// days qualifies; LAST_30_DAYS, at exactly 30 days, does not.
			long timeDiff=endFull-startFull;
			boolean mnthly=false;
			if(timeDiff > 2592000000L){
				mnthly=true;
			}
			//put all in the session bean
			Hashtable sessionHash = new Hashtable();
			// A local hash per device, so nothing carries over from the previous device.
			sessionHash.put("TimeZone", beanTZone);
			sessionHash.put("rName", rName);
			sessionHash.put("iName", iName);
			sessionHash.put("sTime", startingTime);
			sessionHash.put("eTime", endingTime);
			sessionHash.put("totalIn", totalIn);
			sessionHash.put("peakIn", peakIn);
			sessionHash.put("minIn", minIn);
			sessionHash.put("averageIn", averageIn);
			sessionHash.put("in95th", in95th);
			sessionHash.put("totalOut", totalOut);
			sessionHash.put("peakOut", peakOut);
			sessionHash.put("minOut", minOut);
			sessionHash.put("averageOut", averageOut);
			sessionHash.put("out95th", out95th);
			sessionHash.put("iIndex", iIndex);
			sessionHash.put("ipGroupName", ipgrpname);
			sessionHash.put("datapoints", datapoints);
			sessionHash.put("graphOption", graphOption);
			sessionHash.put("type", "CapacityPlanning Report");
			sessionHash.put("sTimefull", startFull);
			sessionHash.put("eTimefull", endFull);
			sessionHash.put("sThour", schStH);
			sessionHash.put("eThour", schEdH);
			sessionHash.put("isBuss", isBuss);
			sessionHash.put("speed", speed);
			sessionHash.put("timeFrame", this.timeframe1);
			sessionHash.put("ipgroup", ipGrp);
			sessionHash.put("jbossHome", jbosshome);
			sessionHash.put("fileName", fileName);
			sessionHash.put("fileName1", fileName1);
			if(fileName2 != null) {
				sessionHash.put("fileName2", fileName2);
			}
			sessionHash.put("minMaxHashIn", minMaxHashIn);
			sessionHash.put("minMaxHashOut", minMaxHashOut);
			sessionHash.put("totalHashIn", totalHashIn);
			sessionHash.put("totalHashOut", totalHashOut);
			sessionHash.put("linkINHash",linkINHash);
			sessionHash.put("linkOUTHash",linkOUTHash);
			sessionHash.put("tabDivValue",tabDivValue);
			sessionHash.put("tabDivValueOut",tabDivValueOut);
			sessionHash.put("sDeviationIn",sDeviationIn1);
			sessionHash.put("sDeviationOut",sDeviationOut1);
			sessionHash.put("timeDiff",timeDiff);
			sessionHash.put("qFlag",Boolean.valueOf(queryFlag).toString());
			// table peak and min values are added unless the data points are 1, 5 or 15 minutes
			if(!(datapoints.equalsIgnoreCase("1Min") || datapoints.equalsIgnoreCase("5Min") || datapoints.equalsIgnoreCase("15Min"))){
				sessionHash.put("TablepeakIn", TablepeakIn);
				sessionHash.put("TableminIn", TableminIn);
				sessionHash.put("TablepeakOut", TablepeakOut);
				sessionHash.put("TableminOut", TableminOut);
			}

			sessionHash.put("speedValue",inSpeed);
			sessionHash.put("outSpeedValue", outSpeed);

			sessionHash.put("app","CapacityPlanning");
			sessionHash.put("tFlag",false);
			sessionHash.put("showHideData","false");
			//create columns
			Vector tempColumnVect = new Vector();
			// The first CSV row is the average-usage title, in its monthly form for windows over
			// 30 days. The CSV rows are built whatever repGenType is, and they travel to the
			// generator inside the hash.
			if(mnthly){
				tempColumnVect.add(bundle.getString("cpReport.averageusagemnthly"));
			}
			else{
				tempColumnVect.add(bundle.getString("cpReport.averageusage"));
			}
			csvDataVect.add(tempColumnVect);
			tempColumnVect = new Vector();
			tempColumnVect.add(bundle.getString("pdf.TrafficINDetails"));
			tempColumnVect.add("");
			if(graphOption.equalsIgnoreCase("percentage"))
				tempColumnVect.add(bundle.getString("Utilization"));
			else if(graphOption.equalsIgnoreCase("Packets"))
				tempColumnVect.add(bundle.getString("Packets"));
			else if(graphOption.equalsIgnoreCase("Volume"))
				tempColumnVect.add(bundle.getString("Volume"));
			else
				tempColumnVect.add(bundle.getString("Speed"));
			csvDataVect.add(tempColumnVect);
			tempColumnVect = new Vector();
			tempColumnVect.add(bundle.getString("Time"));//Time
			tempColumnVect.add(bundle.getString("Min"));//min
			tempColumnVect.add(bundle.getString("Max"));//Max
			tempColumnVect.add(bundle.getString("Avg"));//average
			csvDataVect.add(tempColumnVect);

			//add values
			int in_zeroDispCount = 0;

			// Dates are walked in reverse insertion order. Zero averages are counted and skipped,
			// and a date missing from minMaxHashIn shows a minimum and maximum of 0.
			if( !(linkINHash == null || linkINHash.size() == 0) ) {
				List keyList = Arrays.asList(linkINHash.keySet().toArray());
				Collections.reverse(keyList);
				Iterator iterIN = keyList.iterator();
				SimpleDateFormat sdfIN = new SimpleDateFormat("MMM-dd-yy");
				if(mnthly){
					sdfIN=new SimpleDateFormat("MMM-yy");
				}

				sdfIN.setTimeZone(TimeZone.getTimeZone(beanTZone));
				while( iterIN.hasNext() ) {
					java.util.Date dateIN = (Date) iterIN.next();
					String reqFormatIN = sdfIN.format(dateIN);
					Double doubIN = (Double) linkINHash.get( dateIN );
					if(doubIN.doubleValue() == 0.0){
						in_zeroDispCount++;
						continue;
					}
					Vector vect = (Vector)minMaxHashIn.get(dateIN);
					Double dailyminIn = new Double("0.0");
					Double dailymaxIn = new Double("0.0");
					if(vect != null){
						dailyminIn = (Double)vect.get(0);
						dailymaxIn = (Double)vect.get(1);
					}
					Vector tempDataVect = new Vector();
					tempDataVect.add(reqFormatIN);
					if(graphOption.equalsIgnoreCase("volume")) {
						tempDataVect.add(getUtil().getKiloMegaBytes(dailyminIn.doubleValue()));
						tempDataVect.add(getUtil().getKiloMegaBytes(dailymaxIn.doubleValue()));
						tempDataVect.add(getUtil().getKiloMegaBytes(doubIN.doubleValue()));
					} else if(graphOption.equalsIgnoreCase("speed")) {
						// Speed rows scale by oneMinDiv / tabDivValue: an average of 600 with a
						// divisor of 60 gives 600 × 10 / 60 = 100.
						tempDataVect.add(getUtil().getKiloMegaBytesPS(dailyminIn.doubleValue()*oneMinDiv/tabDivValue));
						tempDataVect.add(getUtil().getKiloMegaBytesPS(dailymaxIn.doubleValue()*oneMinDiv/tabDivValue));
						tempDataVect.add(getUtil().getKiloMegaBytesPS(doubIN.doubleValue()*oneMinDiv/tabDivValue));
					} else if(graphOption.equalsIgnoreCase("percentage")) {
						// Percentage IN rows divide by tabDivValue; the OUT rows further down
						// divide by tabDivValueOut.
						tempDataVect.add(twoDigit.format(dailyminIn.doubleValue()*oneMinDiv/tabDivValue));
						tempDataVect.add(twoDigit.format(dailymaxIn.doubleValue()*oneMinDiv/tabDivValue));
						tempDataVect.add(twoDigit.format(doubIN.doubleValue()*oneMinDiv/tabDivValue));
					} else if(graphOption.equalsIgnoreCase("packets")) {
						// Packet values are truncated to int before formatting, so 1234.9 prints
						// as "1234.00".
						tempDataVect.add(twoDigit.format(dailyminIn.intValue()));
						tempDataVect.add(twoDigit.format(dailymaxIn.intValue()));
						tempDataVect.add(twoDigit.format(doubIN.intValue()));
					}
					csvDataVect.add(tempDataVect);
				}
			}
			tempColumnVect = new Vector();
			tempColumnVect.add((""));
			csvDataVect.add(tempColumnVect);
			tempColumnVect = new Vector();
			tempColumnVect.add(bundle.getString("pdf.TrafficOUTDetails"));
			csvDataVect.add(tempColumnVect);
			tempColumnVect = new Vector();
			tempColumnVect.add(bundle.getString("Time"));//Time
			tempColumnVect.add(bundle.getString("Min"));//min
			tempColumnVect.add(bundle.getString("Max"));//Max
			tempColumnVect.add(bundle.getString("Avg"));//average
			csvDataVect.add(tempColumnVect);

			int out_zeroDispCount = 0;
			if( !(linkOUTHash == null || linkOUTHash.size() == 0) ) {
				List keyList = Arrays.asList(linkOUTHash.keySet().toArray());
				Collections.reverse(keyList);
				Iterator iterOUT = keyList.iterator();
				while( iterOUT.hasNext() ) {
					java.util.Date dateOUT = (Date) iterOUT.next();
					SimpleDateFormat sdfOUT = new SimpleDateFormat("MMM-dd-yy");
					if(mnthly){
						sdfOUT=new SimpleDateFormat("MMM-yy");
					}
					sdfOUT.setTimeZone(TimeZone.getTimeZone(beanTZone));
					String reqFormatOUT = sdfOUT.format(dateOUT);
					Double doubOUT = (Double) linkOUTHash.get( dateOUT );
					if(doubOUT.doubleValue() == 0.0){
						out_zeroDispCount++;
						continue;
					}
					Vector vect = (Vector)minMaxHashOut.get(dateOUT);
					Double dailyminOut = new Double("0.0");
					Double dailymaxOut = new Double("0.0");
					if(vect != null){
						dailyminOut = (Double)vect.get(0);
						dailymaxOut = (Double)vect.get(1);
					}
					Vector tempDataVect = new Vector();
					tempDataVect.add(reqFormatOUT);
					if(graphOption.equalsIgnoreCase("volume")) {
						tempDataVect.add(getUtil().getKiloMegaBytes(dailyminOut.doubleValue()));
						tempDataVect.add(getUtil().getKiloMegaBytes(dailymaxOut.doubleValue()));
						tempDataVect.add(getUtil().getKiloMegaBytes(doubOUT.doubleValue()));
					} else if(graphOption.equalsIgnoreCase("speed")) {
						tempDataVect.add(getUtil().getKiloMegaBytesPS(dailyminOut.doubleValue()*oneMinDiv/tabDivValue));
						tempDataVect.add(getUtil().getKiloMegaBytesPS(dailymaxOut.doubleValue()*oneMinDiv/tabDivValue));
						tempDataVect.add(getUtil().getKiloMegaBytesPS(doubOUT.doubleValue()*oneMinDiv/tabDivValue));
					} else if(graphOption.equalsIgnoreCase("percentage")) {
						tempDataVect.add(twoDigit.format(dailyminOut.doubleValue()*oneMinDiv/tabDivValueOut));
						tempDataVect.add(twoDigit.format(dailymaxOut.doubleValue()*oneMinDiv/tabDivValueOut));
						tempDataVect.add(twoDigit.format(doubOUT.doubleValue()*oneMinDiv/tabDivValueOut));
					} else if(graphOption.equalsIgnoreCase("packets")) {
						tempDataVect.add(twoDigit.format(dailyminOut.intValue()));
						tempDataVect.add(twoDigit.format(dailymaxOut.intValue()));
						tempDataVect.add(twoDigit.format(doubOUT.intValue()));

					}
					csvDataVect.add(tempDataVect);
				}
			}

			// Section of top inbound applications: title row, then column header.
			Vector appNameListIN = new Vector();
			tempColumnVect = new Vector();
			tempColumnVect.add("");
			csvDataVect.add(tempColumnVect);
			tempColumnVect = new Vector();
			tempColumnVect.add(bundle.getString("TopApplicationIN"));
			csvDataVect.add(tempColumnVect);
			tempColumnVect = new Vector();
			tempColumnVect.add(bundle.getString("Application"));//application
			tempColumnVect.add(bundle.getString("Traffic"));
			tempColumnVect.add(bundle.getString("application.pertraffic"));
			csvDataVect.add(tempColumnVect);

			Vector resVect = new Vector();
			// Top ten inbound applications for the window; fills resVect and returns the inbound
			// total.
			float tT=rBean.getTopTenResult("ApplicationIN", this.startFull, this.endFull, this.iIndex,resVect, 10, "", true, this.isIpGrp, 1, false, null,this.isBuss,false,false,Integer.parseInt(stH),Integer.parseInt(edH), queryFlag, false, true, beanTZone, "false");

			String pieHeader="";
			String dataKey=iIndex+"ApplicationIN";
			// RGB triples for the eleven pie slices.
			int[][] cols= {{252,180,36},{68,124,28},{180,228,100},{220,244,188},{252,252,56},{175,233,255},{128,205,234},{63,178,220},{244,204,132},{220,124,68},{164,60,60}};
			String filePNGName = "";
			JFreeChart chart = null;
			try{
				// The pie is saved through ServletUtilities into its temporary folder, with a file
				// prefix of "pieChart" plus the current millis; setTempFilePrefix is a static
				// setting of that library. A failure is printed and leaves the file name empty.
				chart = rBean.getDashboardPieChart(resVect,dataKey,pieHeader,null,"ApplicationIN", this.startFull, this.endFull,this.iIndex,Boolean.valueOf(this.isBuss).toString(),Boolean.valueOf(this.isIpGrp).toString(),tT,"",cols);

				long currTime=System.currentTimeMillis();
				String filenamePrefix = "pieChart"+String.valueOf(currTime);
				ServletUtilities.setTempFilePrefix(filenamePrefix);
				ChartRenderingInfo info = new ChartRenderingInfo(new StandardEntityCollection());
				filePNGName = ServletUtilities.saveChartAsPNG(chart, 350, 200, info, null);
			} catch (Exception ee) {
				ee.printStackTrace();
			}

			// No Others row is added here; the total is only raised to the subtotal when it is
			// zero or smaller than the subtotal.
			if(resVect!=null && resVect.size()>0)
			{
				getUtil();
				float subTotal=ReportDetailsUtil.getInstance().getSubTotal(resVect, 0);
	    		float prevSubTotal=subTotal;
	    		if(tT == 0)
	    		{
	    			tT=subTotal;
	    		}
	    		else if(tT < subTotal)
	    		{
	    			tT=subTotal;
	    		}
	    		int utilize=0;
				for(int i=0;i<resVect.size();i++)
				{
					Vector contentVec = (Vector) resVect.get(i);
					String entity = (String)contentVec.get(1);
					float traff = Float.parseFloat((String)contentVec.get(0));
					// Share rounded to a whole percent: 250 out of 1000 gives 25.
					utilize=(Math.round(traff * (100)/tT));
					// Names other than Others feed the application growth query below.
					if(!entity.equalsIgnoreCase("others"))
						appNameListIN.add(entity);

					// Numeric ids are turned into application names through the cache.
					if(!getUtil().isName(entity)) {
						entity = NetFlowCacheMgr.getSingletonInstance().getAppName(Integer.valueOf(entity));
					}

					Vector tempDataVect = new Vector();
					tempDataVect.add(entity);
					tempDataVect.add(getUtil().getKiloMegaBytes(traff));
					tempDataVect.add(String.valueOf(utilize));
					csvDataVect.add(tempDataVect);
				}
			}

			// Returns appht, which maps each application to a table of bucket Timestamp to octets,
			// and divVal for scaling to speed.
			Hashtable growthappIN = rBean.getAppData("ApplicationIn", startFull, endFull, iIndex, isIpGrp, queryFlag, 		Integer.parseInt(stH), Integer.parseInt(edH),appNameListIN,null,graphOption, beanTZone);
			sessionHash.put("growthappIN",growthappIN);
			Hashtable appht = (Hashtable)growthappIN.get("appht");
			Long divVal = (Long) growthappIN.get("divVal");

			// Section of top outbound applications, built the same way as the inbound one.
			Vector appNameListOUT = new Vector();
			tempColumnVect = new Vector();
			tempColumnVect.add((""));
			csvDataVect.add(tempColumnVect);
			tempColumnVect = new Vector();
			tempColumnVect.add(bundle.getString("TopApplicationOUT"));
			csvDataVect.add(tempColumnVect);
			tempColumnVect = new Vector();
			tempColumnVect.add(bundle.getString("Application"));//application
			tempColumnVect.add(bundle.getString("Traffic"));
			tempColumnVect.add(bundle.getString("application.pertraffic"));
			csvDataVect.add(tempColumnVect);

			Vector resVect1 = new Vector();
			float tT1=rBean.getTopTenResult("ApplicationOUT", this.startFull, this.endFull, this.iIndex,resVect1, 10, "", true, this.isIpGrp, 1, false, null,this.isBuss,false,false,Integer.parseInt(stH),Integer.parseInt(edH), queryFlag, false, true, beanTZone, "false");

			String pieHeader1="";
			String dataKey1=iIndex+"ApplicationOUT";
			String filePNGName1 = "";
			try{
				chart = rBean.getDashboardPieChart(resVect1,dataKey1,pieHeader1,null,"ApplicationOUT", this.startFull, this.endFull,this.iIndex,Boolean.valueOf(this.isBuss).toString(),Boolean.valueOf(this.isIpGrp).toString(),tT1,"",cols);

				long currTime=System.currentTimeMillis();
				String filenamePrefix = "pieChart"+String.valueOf(currTime);
				ServletUtilities.setTempFilePrefix(filenamePrefix);
				ChartRenderingInfo info = new ChartRenderingInfo(new StandardEntityCollection());
				filePNGName1 = ServletUtilities.saveChartAsPNG(chart, 350, 200, info, null);
			} catch (Exception ee) {
				ee.printStackTrace();
			}
			sessionHash.put("pieApp",filePNGName);
			sessionHash.put("pieApp1",filePNGName1);
			sessionHash.put("resultVector", resVect);
			sessionHash.put("resultVector1", resVect1);
			sessionHash.put("tT",tT);
			sessionHash.put("tT1",tT1);
			sessionHash.put("showtype", "");

			if(resVect1!=null && resVect1.size()>0)
			{
				getUtil();
				float subTotal=ReportDetailsUtil.getInstance().getSubTotal(resVect1, 0);
	    		float prevSubTotal=subTotal;
	    		if(tT1 == 0)
	    		{
	    			tT1=subTotal;
	    		}
	    		else if(tT1 < subTotal)
	    		{
	    			tT1=subTotal;
	    		}

	    		int utilize=0;
				for(int i=0;i<resVect1.size();i++)
				{
					Vector contentVec = (Vector) resVect1.get(i);
					String entity = (String)contentVec.get(1);
					float traff = Float.parseFloat((String)contentVec.get(0));
					utilize=(Math.round(traff * (100)/tT1));
					if(!entity.equalsIgnoreCase("others"))
						appNameListOUT.add(entity);

					if(!getUtil().isName(entity)) {
						entity = NetFlowCacheMgr.getSingletonInstance().getAppName(Integer.valueOf(entity));
					}

					Vector tempDataVect = new Vector();
					tempDataVect.add(entity);
					tempDataVect.add(getUtil().getKiloMegaBytes(traff));
					tempDataVect.add(String.valueOf(utilize));
					csvDataVect.add(tempDataVect);
				}
			}

			sessionHash.put("csvDataVect",csvDataVect);

			Hashtable growthappOUT = rBean.getAppData("ApplicationOUT", startFull, endFull, iIndex, isIpGrp, queryFlag, 		Integer.parseInt(stH), Integer.parseInt(edH),appNameListOUT,null,graphOption, beanTZone);
			sessionHash.put("growthappOUT",growthappOUT);
			Hashtable apphtOUT = (Hashtable)growthappOUT.get("appht");

			// Growth tables are built only for windows longer than one hour.
			long differ=endFull-startFull;
			if(differ > 3600000){
				long addTime = 3600 * 1000L;
				Timestamp ts = null;
				TimeZone zone = TimeZone.getTimeZone(beanTZone);
				Calendar calendar = new GregorianCalendar(zone);
				calendar.setTimeZone(zone);
	    		// The first bucket start is aligned to the top of the hour, in the schedule's
	    		// zone.
	    		calendar.setTimeInMillis(startFull);
	    		int date1 = calendar.get(Calendar.DATE);
				calendar.set(Calendar.DATE, date1);
				int hour = calendar.get(Calendar.HOUR_OF_DAY);
				calendar.clear(Calendar.HOUR);
				calendar.clear(Calendar.HOUR_OF_DAY);
    			calendar.set(Calendar.HOUR_OF_DAY, hour);
    			calendar.set(Calendar.MINUTE, 0);
    			calendar.set(Calendar.SECOND, 0);
    			calendar.set(Calendar.MILLISECOND, 0);
				ts = new Timestamp((calendar.getTimeInMillis()));
				SimpleDateFormat sdf = new SimpleDateFormat("HH:mm");

				// Bucket size by window length: hourly up to 12 hours, every 2 hours up to a day,
				// daily from midnight up to 15 days, every 5 days up to 31 days, and calendar
				// months beyond that. 3600000*24*15 (1296000000) still fits in int, but
				// 3600000*24*31 would be 2678400000, hence the long literal.
				if(differ <= 3600000){   // 1 hour
	    			addTime = 1;
	    		}
	    		else if(differ <= 3600000*12){  // 12 hours
	    			addTime = 3600 * 1000L;
	    		}
	    		else if(differ <= 3600000*24){  //1 day
	    			addTime = 3600 * 2 * 1000L;
	    		}
	    		else if(differ <= 3600000*24*15){  //15 days
	    			calendar.setTimeInMillis(startFull);
	    			date1 = calendar.get(Calendar.DATE);
					calendar.set(Calendar.DATE, date1);
					calendar.clear(Calendar.HOUR);
					calendar.clear(Calendar.HOUR_OF_DAY);
	    			calendar.set(Calendar.HOUR_OF_DAY, 0);
	    			calendar.set(Calendar.MINUTE, 0);
	    			calendar.set(Calendar.SECOND, 0);
	    			calendar.set(Calendar.MILLISECOND, 0);
					ts = new Timestamp((calendar.getTimeInMillis()));
					sdf = new SimpleDateFormat("MMM dd");
					addTime = (24 * 60 * 60 * 1000L);
	    		}

	    		else if(differ <= 3600000L*24*31){  //31 days
	    			calendar.setTimeInMillis(startFull);
	    			calendar.clear(Calendar.HOUR);
					calendar.clear(Calendar.HOUR_OF_DAY);
	    			calendar.set(Calendar.HOUR_OF_DAY, 0);
	    			calendar.set(Calendar.MINUTE, 0);
	    			calendar.set(Calendar.SECOND, 0);
	    			calendar.set(Calendar.MILLISECOND, 0);
	    			ts = new Timestamp((calendar.getTimeInMillis()));
	    			sdf = new SimpleDateFormat("MMM dd");
	    			addTime = 5 * (24 * 60 * 60 * 1000L);
	    		}

	    		else if(3600000L*24*31 < differ){  //monthly
	    			calendar.setTimeInMillis(startFull);
	    			calendar.set(Calendar.DATE, 1);
	    			calendar.clear(Calendar.HOUR);
					calendar.clear(Calendar.HOUR_OF_DAY);
	    			calendar.set(Calendar.HOUR_OF_DAY, 0);
	    			calendar.set(Calendar.MINUTE, 0);
	    			calendar.set(Calendar.SECOND, 0);
	    			calendar.set(Calendar.MILLISECOND, 0);
	    			ts = new Timestamp((calendar.getTimeInMillis()));
	    			sdf = new SimpleDateFormat("MMM yyyy");
	    			int daysinmnth = calendar.getActualMaximum(Calendar.DAY_OF_MONTH);
					addTime = (daysinmnth * (24 * 60 * 60 * 1000L));
	    		}
	    		long sttime = ts.getTime();

	    		// Room for 31 bucket starts. A 12-hour window gives 13 hourly starts, a one-day
	    		// window 13 two-hour starts, and a 15-day window up to 16 daily starts.
	    		long arr[] = new long[31];
	    		int counter = 0;
	    		while(sttime <= endFull){
	    			arr[counter] = sttime;
	    			// Monthly buckets advance by the length of the month containing sttime, for
	    			// example 29 days for a leap-year February.
	    			if(differ > 3600000L*24*31) {
	    				calendar.setTimeInMillis(sttime);
		    			calendar.set(Calendar.DATE, 1);
		    			calendar.clear(Calendar.HOUR);
						calendar.clear(Calendar.HOUR_OF_DAY);
		    			calendar.set(Calendar.HOUR_OF_DAY, 0);
		    			calendar.set(Calendar.MINUTE, 0);
		    			calendar.set(Calendar.SECOND, 0);
		    			calendar.set(Calendar.MILLISECOND, 0);

		    			int daysinmnth = calendar.getActualMaximum(Calendar.DAY_OF_MONTH);
						addTime = (daysinmnth * (24 * 60 * 60 * 1000L));
						sttime = sttime + addTime;
	    			}
	    			else if(addTime == 86400000L){
	    				calendar.setTimeInMillis(sttime+addTime);
	    				calendar.clear(Calendar.HOUR);
						calendar.clear(Calendar.HOUR_OF_DAY);
		    			calendar.set(Calendar.HOUR_OF_DAY, 0);
		    			calendar.set(Calendar.MINUTE, 0);
		    			calendar.set(Calendar.SECOND, 0);
		    			calendar.set(Calendar.MILLISECOND, 0);
	        			sttime = calendar.getTimeInMillis();
	        		}
	        		else if(addTime == 5*(24 * 60 * 60 * 1000L)){
	        			calendar.setTimeInMillis(sttime+addTime);
	        			calendar.clear(Calendar.HOUR);
						calendar.clear(Calendar.HOUR_OF_DAY);
		    			calendar.set(Calendar.HOUR_OF_DAY, 0);
		    			calendar.set(Calendar.MINUTE, 0);
		    			calendar.set(Calendar.SECOND, 0);
		    			calendar.set(Calendar.MILLISECOND, 0);
		    			sttime = calendar.getTimeInMillis();
	        		}
	        		else {
	        			sttime = sttime + addTime;
	        		}
					counter++;
	    		}
				// The label format gets the schedule's zone before any label is produced.
				sdf.setTimeZone(TimeZone.getTimeZone(beanTZone));
				sessionHash.put("TimeZone", beanTZone);
				sessionHash.put("addTime", addTime);
				sessionHash.put("sdf", sdf);
				sessionHash.put("counter", counter);
				sessionHash.put("arr",arr);

				// add values to csv
				tempColumnVect = new Vector();
				tempColumnVect.add("");
				csvDataVect.add(tempColumnVect);
				tempColumnVect = new Vector();
				tempColumnVect.add(bundle.getString("cpReport_AppGrowth_In"));
				csvDataVect.add(tempColumnVect);
				tempColumnVect = new Vector();
				tempColumnVect.add(bundle.getString("Application"));
				// Header row: "Application" followed by one formatted label per bucket start.
				for(int i=0; i< counter;i++){
					tempColumnVect.add(sdf.format(new java.util.Date(arr[i])));
				}
				csvDataVect.add(tempColumnVect);

				// Each application row holds one cell per bucket, looked up by a Timestamp equal
				// to the bucket start; missing buckets show "-". Speed divides by divVal, and the
				// other units are also formatted through getKiloMegaBytesPS.
				Iterator itr = appht.keySet().iterator();
				while(itr.hasNext()){
					Vector tempDataVect = new Vector();
					String appN = (String)itr.next();
					Hashtable tmpHash = (Hashtable)appht.get(appN);

					if(!getUtil().isName(appN)) {
						appN = NetFlowCacheMgr.getSingletonInstance().getAppName(Integer.valueOf(appN));
					}
					tempDataVect.add(appN);
					for(int i=0; i< counter;i++){
						if(tmpHash.get(new Timestamp(arr[i])) != null){
							double octets = ((Double)tmpHash.get(new Timestamp(arr[i]))).doubleValue();
							if(graphOption.equalsIgnoreCase("speed")) {
								tempDataVect.add(getUtil().getKiloMegaBytesPS(octets/divVal.longValue()));
							}
							else{
								tempDataVect.add(getUtil().getKiloMegaBytesPS(octets));
							}
						}
						else{
							tempDataVect.add("-");
						}
					}
					csvDataVect.add(tempDataVect);
				}

		 		tempColumnVect = new Vector();
		 		tempColumnVect.add("");
		 		csvDataVect.add(tempColumnVect);
		 		tempColumnVect = new Vector();
		 		tempColumnVect.add(bundle.getString("cpReport_AppGrowth_Out"));
		 		csvDataVect.add(tempColumnVect);

				// OUT buckets are computed again into arr1 by the same steps as the IN ones. The
				// header below is formatted from arr, which holds the same starts.
				addTime = 3600 * 1000L;
				calendar.setTimeInMillis(startFull);
				calendar.set(Calendar.MINUTE, 0);
				calendar.set(Calendar.SECOND, 0);
				calendar.set(Calendar.MILLISECOND, 0);
				ts = new Timestamp((calendar.getTimeInMillis()));
				sdf = new SimpleDateFormat("HH:mm");

				if(differ <= 3600000){   // 1 hour
	    			addTime = 1;
	    		}
	    		else if(differ <= 3600000*12){  // 12 hours
	    			addTime = 3600 * 1000L;
	    		}
	    		else if(differ <= 3600000*24){  //1 day
	    			addTime = 3600 * 2 * 1000L;
	    		}
	    		else if(differ <= 3600000*24*15){  //15 days
	    			calendar.setTimeInMillis(startFull);
	    			calendar.clear(Calendar.HOUR);
					calendar.clear(Calendar.HOUR_OF_DAY);
	    			calendar.set(Calendar.HOUR_OF_DAY, 0);
	    			calendar.set(Calendar.MINUTE, 0);
	    			calendar.set(Calendar.SECOND, 0);
	    			calendar.set(Calendar.MILLISECOND, 0);
	    			ts = new Timestamp((calendar.getTimeInMillis()));
	    			sdf = new SimpleDateFormat("MMM dd");
	    			addTime = (24 * 60 * 60 * 1000L);
	    		}
	    		else if(differ <= 3600000L*24*31){  //31 days
	    			calendar.setTimeInMillis(startFull);
	    			calendar.clear(Calendar.HOUR);
					calendar.clear(Calendar.HOUR_OF_DAY);
	    			calendar.set(Calendar.HOUR_OF_DAY, 0);
	    			calendar.set(Calendar.MINUTE, 0);
	    			calendar.set(Calendar.SECOND, 0);
	    			calendar.set(Calendar.MILLISECOND, 0);
	    			ts = new Timestamp((calendar.getTimeInMillis()));
	    			sdf = new SimpleDateFormat("MMM dd");
	    			addTime = 5 * (24 * 60 * 60 * 1000L);
	    		}
	    		else if(3600000L*24*31 < differ){  //monthly
	    			calendar.setTimeInMillis(startFull);
	    			calendar.set(Calendar.DATE, 1);
	    			calendar.clear(Calendar.HOUR);
					calendar.clear(Calendar.HOUR_OF_DAY);
	    			calendar.set(Calendar.HOUR_OF_DAY, 0);
	    			calendar.set(Calendar.MINUTE, 0);
	    			calendar.set(Calendar.SECOND, 0);
	    			calendar.set(Calendar.MILLISECOND, 0);
	    			ts = new Timestamp((calendar.getTimeInMillis()));
	    			sdf = new SimpleDateFormat("MMM yyyy");
	    			int daysinmnth = calendar.getActualMaximum(Calendar.DAY_OF_MONTH);
					addTime = (daysinmnth * (24 * 60 * 60 * 1000L));
	    		}
	    		sdf.setTimeZone(TimeZone.getTimeZone(beanTZone));
	    		sttime = ts.getTime();

	    		long arr1[] = new long[31];
	    		counter = 0;

	    		while(sttime <= endFull){
	    			arr1[counter] = sttime;
	    			if(differ > 3600000L*24*31) {
	    				calendar.setTimeInMillis(sttime);
		    			calendar.set(Calendar.DATE, 1);
		    			calendar.clear(Calendar.HOUR);
						calendar.clear(Calendar.HOUR_OF_DAY);
		    			calendar.set(Calendar.HOUR_OF_DAY, 0);
		    			calendar.set(Calendar.MINUTE, 0);
		    			calendar.set(Calendar.SECOND, 0);
		    			calendar.set(Calendar.MILLISECOND, 0);

		    			int daysinmnth = calendar.getActualMaximum(Calendar.DAY_OF_MONTH);
						addTime = (daysinmnth * (24 * 60 * 60 * 1000L));
						sttime = sttime + addTime;
	    			}
	    			else if(addTime == 86400000L){
	    				calendar.setTimeInMillis(sttime+addTime);
	    				calendar.clear(Calendar.HOUR);
						calendar.clear(Calendar.HOUR_OF_DAY);
		    			calendar.set(Calendar.HOUR_OF_DAY, 0);
		    			calendar.set(Calendar.MINUTE, 0);
		    			calendar.set(Calendar.SECOND, 0);
		    			calendar.set(Calendar.MILLISECOND, 0);
	        			sttime = calendar.getTimeInMillis();
	        		}
	        		else if(addTime == 5*(24 * 60 * 60 * 1000L)){
	        			calendar.setTimeInMillis(sttime+addTime);
	        			calendar.clear(Calendar.HOUR);
						calendar.clear(Calendar.HOUR_OF_DAY);
		    			calendar.set(Calendar.HOUR_OF_DAY, 0);
		    			calendar.set(Calendar.MINUTE, 0);
		    			calendar.set(Calendar.SECOND, 0);
		    			calendar.set(Calendar.MILLISECOND, 0);
		    			sttime = calendar.getTimeInMillis();
	        		}
	        		else {
						sttime = sttime + addTime;
	        		}
					counter++;
	    		}

	    		tempColumnVect = new Vector();
				tempColumnVect.add(bundle.getString("Application"));
				for(int i=0; i< counter;i++){
					tempColumnVect.add(sdf.format(new java.util.Date(arr[i])));
				}
				csvDataVect.add(tempColumnVect);
				Iterator itr1 = apphtOUT.keySet().iterator();
				while(itr1.hasNext()){
					Vector tempDataVect = new Vector();
					String appN = (String)itr1.next();
					Hashtable tmpHash = (Hashtable)apphtOUT.get(appN);

					if(!getUtil().isName(appN)) {
						appN = NetFlowCacheMgr.getSingletonInstance().getAppName(Integer.valueOf(appN));
					}
					tempDataVect.add(appN);
					for(int i=0; i< counter;i++){
						if(tmpHash.get(new Timestamp(arr1[i])) != null){
							double octets = ((Double)tmpHash.get(new Timestamp(arr1[i]))).doubleValue();
							if(graphOption.equalsIgnoreCase("speed")) {
								tempDataVect.add(getUtil().getKiloMegaBytesPS(octets/divVal.longValue()));
							}
							else{
								tempDataVect.add(getUtil().getKiloMegaBytesPS(octets));
							}
						}
						else{
							tempDataVect.add("-");
						}
					}
					csvDataVect.add(tempDataVect);
				}
			}
			// One file per device, named with iIndex.
			generatePDF(sessionHash, dir, iIndex, "capacityPlanning");
		}
		// Mailing, deletion and the status update happen once, after all devices.
		getPDFFiles(devHash, dir, emailId);
	}



	/**
	 * Sends and cleans up a finished run. When devHash has entries, it zips the run folder (zipPdf
	 * 0) or lists its files, mails them unless emailId is "-1", deletes the outputs and records
	 * the run in SchStatus. A null or empty devHash does none of this.
	 */
	public void getPDFFiles(Hashtable devHash,File dir,String emailId) {
		try {
			if (devHash!=null && devHash.size()>0) {
			if(!emailId.equals("-1")){
				Vector zipPdfFiles=new Vector();
				if(NetFlowUtil.zipPdf==0) {
					zipPdfFiles=readFilesAndZip(dir);
				} else {
					zipPdfFiles=readPdfFiles(dir);
				}
				DataObject mailDO=loadMailServerSettings();
				sendMail(zipPdfFiles,mailDO,emailId,null);
			}
			deleteFiles(dir,schName);
			updateStatusTable();
			}
		}catch(Exception e) {
			e.printStackTrace();
		}
	}



	/**
	 * Builds a consolidated PDF report for each interface or IP group in devHash,
	 * then mails the generated files (unless emailId is "-1") and cleans up.
	 */
	public void getConsolidatedReport(long sTime,long eTime,Hashtable devHash,String gOption,int stH,int edH,boolean isIPGroup,File dir,String emailId,boolean queryFlag)throws Exception {
	 	// For each device it fills a dataset with the IN/OUT series, draws the traffic graph, and
	 	// formats totals, peaks, the 95th percentile and the deviation. It adds top-ten lists with
	 	// an Others row and application pies, then writes the file with the consolidated XML
	 	// template.
	 	Hashtable toPDFGenerator;
	 	SimpleDateFormat display = new SimpleDateFormat("yyyy-MM-dd HH:mm");
	    display.setTimeZone(TimeZone.getTimeZone(beanTZone));
	    String stDispTime = display.format(new Date(sTime));
        String edDispTime = display.format(new Date(eTime));
		// Six top-ten lists per interface; IP groups get four, set below.
		String[] queryParam = {"ApplicationIN","ApplicationOUT","SourceIN","SourceOUT","DestinationIN","DestinationOUT"};
		String ipParam = "ipaddress";
		String ifId="";
	 	Vector ifVect=null;
	 	String ifName="";
	 	String ipId="";
	 	String ipGroupName="";
	 	String rName="";
	 	float grandTotal=0.0f;
	 	int noOfParam=6;
		long ifSpeed=0;
		Hashtable ipSpeedHash = null;
		
		if(isIPGroup){
			// For IP groups the inbound views are ApplicationIN and DestinationIN, and the
			// outbound views are ApplicationOUT and SourceOUT.
			queryParam = new String[]{"ApplicationIN","ApplicationOUT","DestinationIN","SourceOUT"};
			noOfParam=4;
			// Speeds of active IP groups, as strings keyed by group id.
			String qry = "Select IP_GROUP_ID, IP_GROUP_SPEED from IPGroups where IP_GROUP_STATE=0";			
			ipSpeedHash = DBQueryUtil.getInstance().execForTwoCols(qry);					
		}
		try {
			Enumeration ifEnum = devHash.keys();

		while(ifEnum.hasMoreElements())
		{
			// A new hash per device, unlike the sessionHash field used by the other report
			// methods.
			toPDFGenerator = new Hashtable();
			if(!isIPGroup){
				ifId = (String)ifEnum.nextElement();

				 ifSpeed = NetFlowUtil.getInstance().getInterfaceSpeedDB(new Integer(ifId));

				 ifVect=(Vector)devHash.get(ifId);
			 	 rName=(String)ifVect.get(0);
			 	 ifName=(String)ifVect.get(1);
			}else{
				ipId = (String)ifEnum.nextElement();
				// A group missing from the speed table keeps the previous ifSpeed, which is 0 for
				// the first group.
				if(ipSpeedHash!=null && ipSpeedHash.containsKey(ipId)){
					ifSpeed=new Long((String)ipSpeedHash.get(ipId)).longValue();
				}
			 ifId=ipId;
			 ipGroupName=(String)devHash.get(ipId);
			 rName=ipGroupName;
			}
			// A fresh dataset per device, filled by populateDatasetCReport.
			TimeTableXYDataset dataset = new TimeTableXYDataset();

		 	Hashtable result  = getQuery().populateDatasetCReport(sTime,eTime,ifId,dataset,gOption,ifSpeed,stH,edH,false,queryFlag,true,1,beanTZone);

		 	String yAxisUnit = (String)result.get("yaxis");
		 	DateAxis xAxis = new DateAxis("Time");
	   	 	double[] percentile = new double[2];
	   	 	String dp = (String) result.get("datapoints");
	   	 	// The _GRP percentiles position the graph markers; 95thIN and 95thOUT below feed the
	   	 	// table.
	   	 	if(result.get("95thIN_GRP") != null)
	   	 		percentile[0] = (Double)result.get("95thIN_GRP");
	   	 	if(result.get("95thOUT_GRP") != null)
	   	 		percentile[1] = (Double)result.get("95thOUT_GRP");
		  	// Returns only the PNG file name; the image itself lies in reports/charts/<schName>.
		  	String fileName = generateGraphTimeSeries(dataset,xAxis,yAxisUnit,gOption,sTime,eTime,schName,ifName,percentile,dp);
		   	float trafficInFloat = ((Double) result.get("TrafficINDoubleTotal")).floatValue();
		 	float trafficOutFloat = ((Double) result.get("TrafficOUTDoubleTotal")).floatValue();
		 	String trafficInPeak = "";
		 	String trafficInMin ="";
		 	String trafficOutPeak ="" ;
		 	String trafficOutMin ="";
	   	 	// Fine samples (1, 5 or 15 minutes) report the graph peak and minimum; coarser ones
	   	 	// use the table peak and minimum.
	   	 	if (dp != null && (dp.equalsIgnoreCase("1Min") || dp.equalsIgnoreCase("5Min") || dp.equalsIgnoreCase("15Min"))) {
		      	 trafficInPeak = (String)result.get("TrafficINPeak");
				trafficInMin = (String)result.get("TrafficINMin");
				trafficOutPeak = (String)result.get("TrafficOUTPeak");
				trafficOutMin = (String)result.get("TrafficOUTMin");
		 	}else {
		 	    trafficInPeak = (String)result.get("TrafficINTablePeak");
				trafficInMin = (String)result.get("TrafficINTableMin");
				trafficOutPeak = (String)result.get("TrafficOUTTablePeak");
				trafficOutMin = (String)result.get("TrafficOUTTableMin");
		 	}
			String trafficInTot = (String)result.get("TrafficINTotal");
			String trafficInAvg = (String)result.get("TrafficINAvg");
			String trafficOutTot = (String)result.get("TrafficOUTTotal");
			String trafficOutAvg = (String)result.get("TrafficOUTAvg");
			double sDeviationIn = (Double)result.get("TrafficINstandrdDeviation");
			double sDeviationOut = (Double)result.get("TrafficOUTstandrdDeviation");
			
			long tabDivValue = (Long)result.get("tableDivValue");
			
			double oneMinDiv = getQuery().oneMinDiv;
			long tabDivValueOut = tabDivValue;
		 	if(gOption.equalsIgnoreCase("percentage") && result.containsKey("tableDivValueOut")){
		 		tabDivValueOut = (Long)result.get("tableDivValueOut");
		 	}
		 	
			double in95Val = 0,out95Val = 0;
			String speedValue = getUtil().getKiloMegaBytesPS((new Long(ifSpeed)).doubleValue());
			long tempSpeed = ifSpeed;
			String outSpeed=speedValue;
			if(!isIPGroup && NetFlowUtil.ifOutSpeedHash.containsKey(new Integer(ifId))){
				tempSpeed = ((Long)NetFlowUtil.ifOutSpeedHash.get(new Integer(ifId))).longValue();
				outSpeed = getUtil().getKiloMegaBytesPS((new Long(tempSpeed)).doubleValue());
			 }
		   	 if(result.get("95thIN") != null)
		   	 	in95Val = (Double)result.get("95thIN");
		   	 if(result.get("95thOUT") != null)
		   	 	out95Val = (Double)result.get("95thOUT");
		   	 
		   	 String in95th = "-";
			 String out95th = "-";
			 String sDeviationIn1 = "-";
			 String sDeviationOut1 = "-";
		   	 DecimalFormat twoDigit = new DecimalFormat("0.00");
		   	 // A zero 95th value keeps "-". OUT speed divides by tabDivValue, while OUT percentage
		   	 // divides by tabDivValueOut.
		   	 if(in95Val != 0){
		   	 	if(gOption.equalsIgnoreCase("percentage")) {
		   	 		in95th = twoDigit.format((in95Val*oneMinDiv)/tabDivValue);
		   	 		in95th = in95th+"%";
		   	 	} else if (gOption.equalsIgnoreCase("speed")) {
		   	 		in95th = getUtil().getKiloMegaBytesPS((in95Val*oneMinDiv)/tabDivValue);
		   	 	} else if (gOption.equalsIgnoreCase("volume")) {
		   	 		in95th = getUtil().getKiloMegaBytes(in95Val);
		   	 	}
		   	 }
		   	 if(out95Val != 0){
		   	 	if(gOption.equalsIgnoreCase("percentage")) {
		   	 		out95th = twoDigit.format((out95Val*oneMinDiv)/tabDivValueOut);
		   	 		out95th = out95th +"%";
		   	 	} else if (gOption.equalsIgnoreCase("speed")) {
		   	 		out95th = getUtil().getKiloMegaBytesPS((out95Val*oneMinDiv)/tabDivValue);
		   	 	} else if (gOption.equalsIgnoreCase("volume")) {
		   	 		out95th = getUtil().getKiloMegaBytes(out95Val);
		   	 	}
		   	 }
			if(gOption.equalsIgnoreCase("speed")){
				sDeviationIn1 = getUtil().getKiloMegaBytesPS((sDeviationIn*oneMinDiv)/tabDivValue);
				sDeviationOut1 = getUtil().getKiloMegaBytesPS((sDeviationOut*oneMinDiv)/tabDivValue);
			} else if(gOption.equalsIgnoreCase("volume")){
				sDeviationIn1 = getUtil().getKiloMegaBytes(sDeviationIn);
				sDeviationOut1 = getUtil().getKiloMegaBytes(sDeviationOut);
			} else if(gOption.equalsIgnoreCase("percentage")){
				sDeviationIn1 = twoDigit.format((sDeviationIn*oneMinDiv)/tabDivValueOut);
				sDeviationOut1 = twoDigit.format((sDeviationOut*oneMinDiv)/tabDivValueOut);
			}
			if(isIPGroup){
				toPDFGenerator.put("rName","");
				toPDFGenerator.put("iName",ipGroupName);
				toPDFGenerator.put("ipGroupName",ipGroupName);
		 	}else{
			 	toPDFGenerator.put("rName",rName);
			 	toPDFGenerator.put("iName",ifName);
			}
		 	toPDFGenerator.put("TimeZone",beanTZone);
		 	toPDFGenerator.put("sTime",stDispTime);
	   	 	toPDFGenerator.put("eTime",edDispTime);
	   	 	toPDFGenerator.put("trGraph",fileName);
		 	toPDFGenerator.put("graphOption",gOption);
		 	toPDFGenerator.put("jbossHome",jbosshome);
		 	toPDFGenerator.put("trafficIN",new Float(trafficInFloat));
		 	toPDFGenerator.put("trafficOUT",new Float(trafficOutFloat));
		 	toPDFGenerator.put("inMin",trafficInMin);
		 	toPDFGenerator.put("inMax",trafficInPeak);
		 	toPDFGenerator.put("inAvg",trafficInAvg);
		 	toPDFGenerator.put("outMin",trafficOutMin);
		 	toPDFGenerator.put("outMax",trafficOutPeak);
		 	toPDFGenerator.put("outAvg",trafficOutAvg);
		 	toPDFGenerator.put("inNFth",in95th);
		 	toPDFGenerator.put("outNFth",out95th);
		 	toPDFGenerator.put("schname",schName);
		 	toPDFGenerator.put("heading","Consolidated Report");
		 	toPDFGenerator.put("speedValue",speedValue);
		 	toPDFGenerator.put("outSpeedValue",outSpeed);
		 	toPDFGenerator.put("sDeviationIn",sDeviationIn1);
		 	toPDFGenerator.put("sDeviationOut",sDeviationOut1);
		 	
		 	

		   	for(int j=0;j < noOfParam;j++)
		 	{


		 		Vector topTenVect=new Vector();
		 		// Queries up to ten rows; an eleventh row, if one is returned, is removed before
		 		// the Others row is built.
		 		getQuery().getTopTenCrunch(queryParam[j],sTime,eTime,ifId,10,topTenVect,false,isIPGroup,1,false,null,false,queryFlag,stH,edH,false,beanTZone,"false");
		 		// Lists from position 2 onward are source or destination lists; with ipaddDns 1,
		 		// their column-1 addresses are replaced by DNS names.
		 		if(j > 1){
		 			if(NetFlowUtil.ipaddDns == 1) {
		 			int[] colNos = {1};
		 			topTenVect = getUtil().replaceIpWithDns(topTenVect,colNos);
		 			}
		 		}
		 		// The 100 percent base is the direction total: IN lists use trafficInFloat and OUT
		 		// lists use trafficOutFloat.
		 		if(!isIPGroup){
		 			if(queryParam[j].equalsIgnoreCase("ApplicationIN") || queryParam[j].equalsIgnoreCase("SourceIN") || queryParam[j].equalsIgnoreCase("DestinationIN")){
		 				grandTotal=trafficInFloat;
		 			}else{
			 			grandTotal=trafficOutFloat;
		 			}
		 		}else{
		 			if(queryParam[j].equalsIgnoreCase("ApplicationIN") || queryParam[j].equalsIgnoreCase("DestinationIN")){
		 				grandTotal=trafficInFloat;
		 			}else{
			 			grandTotal=trafficOutFloat;
		 			 }
			 	}
				if(topTenVect!=null && topTenVect.size()>0){
					if(topTenVect.size() == 11) {
						topTenVect.removeElementAt(10);
					}
					float subTotal=getUtil().getSubTotal(topTenVect,0);
					// Remainder row: a grand total of 1000 with listed rows summing to 900 adds
					// "100.0" as Others. A subtotal above the total raises the total instead.
					if(grandTotal-subTotal > 0){
						Vector tempVect = new Vector();
						tempVect.add(0,(new Float(grandTotal-subTotal)).toString());
						tempVect.add(1,"Others");
						tempVect.add(2,"Others");
						tempVect.add(3,"Others");
						topTenVect.add(topTenVect.size(),tempVect);
					}else if(grandTotal < subTotal){
						grandTotal=subTotal;
					}
				}

				//code to draw the applicationPieChart.
				if(queryParam[j].equalsIgnoreCase("ApplicationIN") || queryParam[j].equalsIgnoreCase("ApplicationOUT")) {
					String pieHeader = "";
					String dataKey = "";
					String strIsBuss = "true";
					String strIsIpGroup = "true";
					if(!isIPGroup) strIsIpGroup = "false";
					if(!isBuss) strIsBuss = "false";
					if(!isIPGroup) {
						dataKey = ifId + queryParam[j];
					}
					else {
						ifId = ipId;
						dataKey = ifId + queryParam[j];
					}
					
					int cols[][]={{252,180,36},{68,124,28},{180,228,100},{220,244,188},{252,252,56},{175,233,255},{128,205,234},{63,178,220},{244,204,132},{220,124,68},{164,60,60}};

					String filePNGName = "";
					try {
						JFreeChart chart = rBean.getDashboardPieChart(topTenVect,dataKey,pieHeader,null,queryParam[j],sTime,eTime,ifId,strIsBuss,strIsIpGroup,grandTotal,getWhat,cols);
						long currTime = System.currentTimeMillis();
						String filenamePrefix = "pieChart" +String.valueOf(currTime);
						ServletUtilities.setTempFilePrefix(filenamePrefix);
						ChartRenderingInfo info = new ChartRenderingInfo(new StandardEntityCollection());
						filePNGName = ServletUtilities.saveChartAsPNG(chart,350,200,info,null);
						
						if(queryParam[j].equalsIgnoreCase("ApplicationIN")) {
							toPDFGenerator.put("pieAppIN",filePNGName);
						}
						else {
							toPDFGenerator.put("pieAppOUT",filePNGName);
						}
						
						
					}
					catch(Exception ee) {
						ee.printStackTrace();
					}
				}		 		
			 	// Each list is stored under its query key and its total under the key plus
			 	// "totalTraffic", for example "ApplicationINtotalTraffic".
			 	toPDFGenerator.put(queryParam[j],topTenVect);
			 	String appliTotal=queryParam[j]+"totalTraffic";
			 	toPDFGenerator.put(appliTotal,new Float(grandTotal));

		 }
		 	nfLogger.finer("PDF hash table data"+toPDFGenerator);
		 	generatePDF(toPDFGenerator,dir,ifId,"cons");
		}

			// The same mail, delete and status steps as getPDFFiles.
			if (devHash!=null && devHash.size()>0) {
			if(!emailId.equals("-1")){
				Vector zipPdfFiles=new Vector();
				if(NetFlowUtil.zipPdf==0) {
					zipPdfFiles=readFilesAndZip(dir);
				} else {
					zipPdfFiles=readPdfFiles(dir);
				}
				DataObject mailDO=loadMailServerSettings();
				sendMail(zipPdfFiles,mailDO,emailId,null);
			}
			deleteFiles(dir,schName);
			updateStatusTable();
			}
		}catch(Exception e) {
			e.printStackTrace();
		}
	}
    
    /**
     * Works like the consolidated report, with three differences: every query applies the criteria
     * list cri combined by logicOp, the 95th percentile stays "-", and IP groups also get all six
     * lists. The criteria are listed in the mail.
     */
    public void getCustomReport(long sTime, long eTime, Hashtable devHash, String gOption,int stH,int edH, boolean isIPGroup, ArrayList cri, File dir, String emailId, String logicOp, boolean queryFlag)throws Exception{
        SimpleDateFormat display = new SimpleDateFormat ("yyyy-MM-dd HH:mm" );                             
        display.setTimeZone(TimeZone.getTimeZone(beanTZone));                                                                                                         
        String stDispTime = display.format(new Date(sTime));                                                                                                          
        String edDispTime = display.format(new Date(eTime));                                                                                
        
        String[] queryParam = {"ApplicationIN","ApplicationOUT","SourceIN","SourceOUT","DestinationIN","DestinationOUT"};
        String    ipParam = "ipaddress";
        String ifId = "";
        Vector ifVect=null;
        String ifName = "";
        String ipId = "";
        String ipGroupName = "";
        String rName = "";
        long ifSpeed = 0;
        float grandTotal = 0;
        String appliTotal = "";
        // These figures are declared outside the loop, so a device whose result is empty is
        // written with the values left by the previous device.
        float    trafficInFloat=0, trafficOutFloat=0;
        String trafficInTot= "-", trafficInPeak = "-", trafficInMin = "-", trafficInAvg = "-";
        String trafficOutTot= "-", trafficOutPeak = "-", trafficOutMin = "-", trafficOutAvg = "-";
        String in95th = "-", out95th = "-";
        double sDeviationIn=0, sDeviationOut=0;
        String sDeviationIn1="", sDeviationOut1="";
        long    tabDivValue=0, tabDivValueOut=0;
        double oneMinDiv =0;
        try {                        
            Enumeration ifEnum = devHash.keys();
        while(ifEnum.hasMoreElements()){
            Hashtable result;
            // A new hash per device, passed to generatePDF with type "cust".
            Hashtable toPDFGenerator = new Hashtable();
            if(!isIPGroup){
                ifId = (String)ifEnum.nextElement();
                ifSpeed = NetFlowUtil.getInstance().getInterfaceSpeedDB(new Integer(ifId));
                ifVect = (Vector)devHash.get(ifId);                 
                rName =(String) ifVect.get(0);
                ifName = (String) ifVect.get(1);
            }else{
                ipId=(String)ifEnum.nextElement();
                ifId=ipId;
                ipGroupName = (String) (devHash.get(ipId));
                rName = ipGroupName;
            }
            String dp = "";
            TimeTableXYDataset dataset = new TimeTableXYDataset();
            // Traffic series and statistics restricted to the flows matching the criteria.
            result = getQuery().getSchedule_CustomTraffic(sTime, eTime,ifId, dataset, gOption, ifSpeed, isIPGroup, 1, cri, logicOp, queryFlag, stH, edH, beanTZone);
            String yAxisUnit = (String) result.get("yaxis");
            dp = (String) result.get("datapoints");
            DateAxis xAxis = new DateAxis("Time");
             // Custom reports draw no percentile markers.
             String fileName =generateGraphTimeSeries(dataset, xAxis, yAxisUnit, gOption, sTime, eTime, schName, ifName, null, dp);
            nfLogger.finer("image file name"+fileName);      
            if(result.size()>0){
                trafficInFloat = ((Double)result.get("TrafficINDoubleTotal")).floatValue();
                trafficOutFloat = ((Double)result.get("TrafficOUTDoubleTotal")).floatValue();
                trafficInTot = (String)result.get("TrafficINTotal");
                trafficInPeak = (String)result.get("TrafficINPeak");
                trafficInMin = (String)result.get("TrafficINMin");
                trafficInAvg = (String)result.get("TrafficINAvg");
                trafficOutTot = (String)result.get("TrafficOUTTotal");
                trafficOutPeak = (String)result.get("TrafficOUTPeak");
                trafficOutMin = (String)result.get("TrafficOUTMin");
                trafficOutAvg = (String)result.get("TrafficOUTAvg");
                sDeviationIn =(Double)result.get("TrafficINstandrdDeviation") ;
                sDeviationOut=(Double)result.get("TrafficOUTstandrdDeviation") ;
                tabDivValue = (Long)result.get("tableDivValue") ;
                tabDivValueOut = tabDivValue;
                // Read statically here; it is the same value getTrafficReport reads through the
                // instance.
                oneMinDiv =GenerateQuery.oneMinDiv;
                if(gOption.equalsIgnoreCase("speed")){
                    sDeviationIn1=getUtil().getKiloMegaBytesPS(sDeviationIn*oneMinDiv/tabDivValue) ;
            sDeviationOut1=getUtil().getKiloMegaBytesPS(sDeviationOut*oneMinDiv/tabDivValue);
                }else if(gOption.equalsIgnoreCase("volume")){
            sDeviationIn1=getUtil().getKiloMegaBytes(sDeviationIn) ;
            sDeviationOut1=getUtil().getKiloMegaBytes(sDeviationOut) ;
                }else if(gOption.equalsIgnoreCase("percentage")){
            sDeviationIn1=twoDigit.format(sDeviationIn*oneMinDiv/tabDivValueOut) ;
            sDeviationOut1=twoDigit.format(sDeviationOut*oneMinDiv/tabDivValueOut) ;
                }
            }
            // setting hash table           
            if(isIPGroup){
                toPDFGenerator.put("rName", "");
                toPDFGenerator.put("iName",ipGroupName);
                toPDFGenerator.put("ipGroupName",ipGroupName);
            }else{
                toPDFGenerator.put("rName", rName);
                toPDFGenerator.put("iName", ifName);
            }
            String speedValue = getUtil().getKiloMegaBytesPS(new Long(ifSpeed).doubleValue());
                long tempSpeed = ifSpeed;
                String outSpeed = speedValue;
                if(!isIPGroup && NetFlowUtil.ifOutSpeedHash.containsKey(new Integer(ifId))){
                    tempSpeed = ((Long)NetFlowUtil.ifOutSpeedHash.get(new Integer(ifId))).longValue();
                    outSpeed = getUtil().getKiloMegaBytesPS(new Long(tempSpeed).doubleValue());
                }
                toPDFGenerator.put("TimeZone",beanTZone);
                toPDFGenerator.put("sTime",stDispTime);
                toPDFGenerator.put("eTime",edDispTime);
                toPDFGenerator.put("trGraph",fileName);
                toPDFGenerator.put("graphOption",gOption);
                toPDFGenerator.put("jbossHome", jbosshome);
                toPDFGenerator.put("trafficIN", new Float(trafficInFloat));
                toPDFGenerator.put("trafficOUT", new Float(trafficOutFloat));
                toPDFGenerator.put("inMin", trafficInMin);
                toPDFGenerator.put("inMax", trafficInPeak);
                toPDFGenerator.put("inAvg", trafficInAvg);
                toPDFGenerator.put("outMin", trafficOutMin);
                toPDFGenerator.put("outMax", trafficOutPeak);
                toPDFGenerator.put("outAvg", trafficOutAvg);
                toPDFGenerator.put("inNFth", in95th);
                toPDFGenerator.put("outNFth", out95th);
                toPDFGenerator.put("schname",schName);        
                toPDFGenerator.put("heading","Custom Report");
                toPDFGenerator.put("speedValue",speedValue);
                toPDFGenerator.put("outSpeedValue",outSpeed);
                toPDFGenerator.put("sDeviationIn", sDeviationIn1);
                toPDFGenerator.put("sDeviationOut", sDeviationOut1);
            // All six lists run for IP groups too, unlike the consolidated report.
            for(int j=0;j<6;j++){
                Vector topTenVect=new Vector();
                getQuery().getCustomTopTen(queryParam[j], sTime, eTime, ifId, 10, topTenVect, false, isIPGroup, 1, false, cri, logicOp, queryFlag, stH, edH, beanTZone);
                if((j>1) && (NetFlowUtil.ipaddDns == 1)){
                    int colNos[]={1};
                    topTenVect = getUtil().replaceIpWithDns(topTenVect,colNos);
                }
                if(queryParam[j].equalsIgnoreCase("ApplicationIN") || queryParam[j].equalsIgnoreCase("SourceIN") || queryParam[j].equalsIgnoreCase("DestinationIN")){
                    grandTotal=trafficInFloat;
                }else{
                    grandTotal=trafficOutFloat; 
                }
                
                 Vector tempVect = null;
            
                if(topTenVect!=null && topTenVect.size()>0){                    
                    if(topTenVect.size()==11){
                        topTenVect.removeElementAt(10);
                    }
                    float subTotal = getUtil().getSubTotal(topTenVect,0);
                     if((grandTotal - subTotal) > 0){
                        tempVect = new Vector();
                            tempVect.add(0,new Float(grandTotal - subTotal).toString());
                            tempVect.add(1,"Others");
                            tempVect.add(2,"Others");
                            tempVect.add(3,"Others");                        
                        
                        topTenVect.add(topTenVect.size(),tempVect);
                    }else if(grandTotal < subTotal){
                        grandTotal = subTotal;
                    }
                }
                if(queryParam[j].equalsIgnoreCase("ApplicationIN") || queryParam[j].equalsIgnoreCase("ApplicationOUT")){
                    String pieHeader= "";
                    String dataKey = "";                    
                    String strIsBuss = "true";                    
                    String strIsIpGroup ="true";
                    
                    if(!isIPGroup)
                    {
                        strIsIpGroup = "false";
                    }
                    if(!isBuss)
                    {
                        strIsBuss = "false";
                    }
                    if(!isIPGroup){
                        dataKey = ifId + queryParam[j];
                    }
                    else{
                        ifId = ipId;
                        dataKey = ifId + queryParam[j];
                    }
                    int[][] cols = {{252,180,36},{68,124,28},{180,228,100},{220,244,188},{252,252,56},{175,233,255},{128,205,234},{63,178,220},{244,204,132},{220,124,68},{164,60,60}};
            String filePNGName="";
            try
            {
                JFreeChart chart = rBean.getDashboardPieChart(topTenVect,dataKey,pieHeader,null,queryParam[j],sTime,eTime,ifId,strIsBuss,strIsIpGroup,grandTotal,getWhat,cols);
                long currTime = System.currentTimeMillis();      
                String filenamePrefix = "pieChart" + String.valueOf(currTime);
                ServletUtilities.setTempFilePrefix(filenamePrefix);
                ChartRenderingInfo info = new ChartRenderingInfo(new StandardEntityCollection());
            filePNGName = ServletUtilities.saveChartAsPNG(chart,350,200,info,null);
            if(queryParam[j].equalsIgnoreCase("ApplicationIN"))
                    toPDFGenerator.put("pieAppIN",filePNGName);
            else
                    toPDFGenerator.put("pieAppOUT",filePNGName);
            }
            catch(Exception ee)
            {
            ee.printStackTrace();
            }
                    
                }                
                toPDFGenerator.put(queryParam[j], topTenVect);
                appliTotal = queryParam[j] + "totalTraffic";                
                toPDFGenerator.put(appliTotal,new Float(grandTotal));
                    
            }
            nfLogger.finer("PDF hash table data"+toPDFGenerator);
            generatePDF(toPDFGenerator,dir,ifId,"cust");
        }             
        if(devHash != null && devHash.size()>0){
            if(!emailId.equals("-1")){
                Vector zipPdfFiles = new Vector();
                if(NetFlowUtil.zipPdf == 0){
                  zipPdfFiles = readFilesAndZip(dir);
                }else{
                 zipPdfFiles = readPdfFiles(dir);    
                }
                DataObject mailDO = loadMailServerSettings();            
                // Passes the criteria so that the mail can list them.
                sendMail(zipPdfFiles,mailDO,emailId,cri);
                }
            deleteFiles(dir,schName);
            updateStatusTable();
        }
        
        }catch(Exception e){
            e.printStackTrace();
        }        
    }
        
   
    /**
     * Writes one report file under <run folder>/<router or name>/. The cons and cust types use the
     * XML template generator, comp1 and comp2 use the compare generators, and every other type
     * uses CSVGenerator when repGenType is 1 or TPDFGenerators otherwise. Errors are printed and
     * not rethrown, so the caller moves on to mailing.
     */
    public void generatePDF (Hashtable pdfdataHash,File dir,String ifId,String type) throws Exception{
        String rName ="";
        if(pdfdataHash.get("rName") != null){
            rName = (String) pdfdataHash.get("rName");
        }
        String ifName = "";
        if(pdfdataHash.get("iName") != null) {
            ifName = (String) pdfdataHash.get("iName");
        }
        String ipgrpname = "";
        if(pdfdataHash.get("ipGroupName") != null) {
            ipgrpname =(String) pdfdataHash.get("ipGroupName");
        }
        // For profiles, the folder and the file use the profile name passed in as ifId.
        if(type.equalsIgnoreCase("prof")){
            rName = ifId;
        }
        // Punctuation is removed from both names so they can be used in paths.
        rName = removeSplChars(rName);
        ifName = removeSplChars(ifName);
        String schDirPath = dir.getPath();
        String outputFile = "";
        String inputFile ="";
        nfLogger.finer("Schedule dir path"+schDirPath);
        // An empty router name falls back to the link name. IP-group consolidated reports set
        // rName to "" and iName to the group name, so their folder is named after the group.
        if(rName == null || rName.equals("")) rName = ifName;
        File routerDir = new File(schDirPath+File.separator+rName);
        if(!routerDir.exists()){
            routerDir.mkdir();
        }        
        String routDirPath = routerDir.getPath();
        nfLogger.finer("Schedule router dir path"+routDirPath);
        PDFGenerator pdfObj = new PDFGenerator();
        ComparePdfGenerator cObj = new ComparePdfGenerator();
        NetFlowUtil nfu = NetFlowUtil.getInstance();
        // Template file name prefix: "zh" becomes "zh_CN". The template is used only by the cons
        // and cust branch.
        String Locale = NetFlowUtil.Localevalue;
        if(Locale.equalsIgnoreCase("zh"))
                   Locale = "zh_CN";
        if(!schSource.equalsIgnoreCase("ipgroup")){
            inputFile =System.getProperty("server.home")+"/webapps/netflow/html/"+Locale+"_conReport.xml";
        }else{
            inputFile =System.getProperty("server.home")+"/webapps/netflow/html/"+Locale+"_conReportIP.xml";
        }
        String fileType = "pdf";
        // The extension follows repGenType for every type, while only the last branch chooses
        // between CSVGenerator and a PDF generator.
        if(repGenType == 1) fileType = "csv";
        if(!schSource.equalsIgnoreCase("ipgroup")){
           // File names: <router>_<link>_<id> for interfaces, <group>_<id> for IP groups, and
           // <name>_<name> for profiles, each with the chosen extension.
           outputFile = routDirPath+File.separator+rName+"_"+ifName+"_"+ifId+"."+ fileType; 
        }
        else { 
            outputFile = routDirPath+File.separator+ipgrpname+"_"+ifId+"."+fileType;
        }
        if(type.equalsIgnoreCase("prof")){
            outputFile = routDirPath+File.separator+ifId+"_"+ifId +"."+ fileType;
        }
        BufferedInputStream bis = null;
        BufferedOutputStream bos = null;
        try{
        if(type != null && ((type.equalsIgnoreCase("cons") || type.equalsIgnoreCase("cust")))){
            PDFGenerator.generatePDF(inputFile,outputFile,pdfdataHash);
        }else if(type.equals("comp1")){
            // Device list published by getComp1Report through a static field.
            Vector devVect = rBean.devVect;
            ComparePdfGenerator.generatePDFCompare(outputFile,pdfdataHash,devVect);
        }else if(type.equals("comp2")){
            Vector devVect = rBean.devVect;
            cObj.generatePDFCompare2(outputFile,pdfdataHash,devVect);
        }else{            
            TPDFGenerators pdfobject = new TPDFGenerators();            
            CSVGenerator tobj = new CSVGenerator();
            if(repGenType == 1) {
                if(type.equalsIgnoreCase("prof")){
                    tobj.generateCSV(outputFile,pdfdataHash,ReportProfile.mainHash);
                }else{
                    tobj.generateCSV(outputFile,pdfdataHash);
                }
            }
            else {
                if(type.equalsIgnoreCase("prof")){
                    pdfobject.generatePDF(outputFile, pdfdataHash,ReportProfile.mainHash);
                } 
            else {
            TPDFGenerators.generatePDF(outputFile, pdfdataHash, null,false,false,false); 
                }
            }
        }
              // Whether the file exists is only logged.
              File file1 = new File(outputFile);
        if(file1.exists()){
            nfLogger.finer("file exist"+file1);
          }else{
            nfLogger.finer("file not exist");
          }
        }catch(Throwable t){
            t.printStackTrace();
        }finally{
            if(bis!=null)
            bis.close();
            if(bos!=null)
            bos.close();
        }
    }     
    
	/**
	 * Loads the active interfaces together with their router.
	 * If devVect is empty all interfaces are loaded, otherwise only the interface IDs it contains.
	 * @return Hashtable where key is the interface ID and value is a Vector of
	 * router display name, link name and speed.
	 */
	public Hashtable loadManagedInterfaces(Vector devVect) {
		Hashtable devHash= new Hashtable();
		String routerTable = "NetFlow_Router";
		String interfaceTable = "NetFlow_Interface";
		String ifID = null,ifName = null,routName = null;
		Long  speed = null;
		String[] col1 = {"ROUTER_ID"};
		// One query joins routers to their interfaces, limited to interfaces with STATE 0 and a
		// non-zero INTERFACE_INDEX.
		SelectQuery ifInfo = new SelectQueryImpl(new Table(routerTable));
		ifInfo.addSelectColumn(new Column(null, "*"));
		ifInfo.addJoin(new Join(routerTable,interfaceTable,col1,col1,Join.LEFT_JOIN));
		ifInfo.setCriteria(new Criteria(new Column(interfaceTable,"STATE"),new Integer(0),QueryConstants.EQUAL).and(new Column(interfaceTable,"INTERFACE_INDEX"),new Integer(0),QueryConstants.NOT_EQUAL));
		try 
		{
			DataObject queryDataObj = NetFlowPersistenceRemote.getPersistence().get(ifInfo);		       
			nfLogger.finer("queryDataObj is "+queryDataObj);
			if(devVect.size() == 0)
			{	
				Iterator ifItr = queryDataObj.getRows(interfaceTable);
				while(ifItr.hasNext())
				{
					Vector ifVect = new Vector();
					Row ifRow = (Row)ifItr.next();
					// The map key is the interface id as a string, the same form the schedule's
					// ids use.
					ifID = ( (Integer) ifRow.get("INTERFACE_ID")).toString();
					ifName = (String) ifRow.get("LINK_NAME");
					speed =  (Long) ifRow.get("SPEED");
					// Router row joined to this interface, read for its display name.
					Row routRow = queryDataObj.getRow(routerTable,ifRow);
					routName = (String) routRow.get("ROUTER_DISPLAYNAME") ;
					ifVect.add(0,routName);
					ifVect.add(1,ifName);
					ifVect.add(2,speed);
					devHash.put(ifID, ifVect);
				}					
				return devHash;	
			}
			else
			{	
				nfLogger.finer("query do size"+queryDataObj.size(interfaceTable));
				nfLogger.finer("query do is"+queryDataObj);
				// Only requested ids found in the result are added; unknown ids are skipped, and
				// when the result has no interface rows the map stays empty.
				if(queryDataObj.size(interfaceTable) > 0)
				{
					for(int i=0; i < devVect.size(); i++)
					{
						Vector ifVect = new Vector();
						ifID = (String)devVect.get(i);
						// A non-numeric id throws, and the catch below returns the partially
						// filled map.
						int interfaceId = Integer.parseInt(ifID);
						Iterator itrRow= queryDataObj.getRows(interfaceTable,new Criteria( new Column( interfaceTable,"INTERFACE_ID"),new Integer(interfaceId),QueryConstants.EQUAL));
						if(itrRow.hasNext())
						{	
							Row ifRow = (Row)itrRow.next();
							ifName = (String) ifRow.get("LINK_NAME");
							speed =  (Long) ifRow.get("SPEED");
							Row routRow = queryDataObj.getRow(routerTable,ifRow);
							routName = (String) routRow.get("ROUTER_DISPLAYNAME") ;
							ifVect.add(0,routName);
							ifVect.add(1,ifName);
							ifVect.add(2,speed);
							devHash.put(ifID, ifVect);
						}	
					}
					return devHash;	
				}
			}
		}
		catch (Exception e) 
		{
			nfLogger.severe("Exception retrieving Schedule Information");
			e.printStackTrace();
		}
		return devHash;	
	}
	
	/* 
	 * @param Vector of Strings which are IP Group IDs.
	 * @return Hashtable where key is IP Group ID and Value is IP Group Name.
	 * The hashtable may be empty, if no IP Groups found with given IP Group IDs, 
	 * or may contain more then one entry when IP Group Schedules are run for
	 * Multiple IP Groups.
	 */
	public Hashtable loadIpGroups(Vector devVect){
		// Queries only active groups (IP_GROUP_STATE 0); a requested id that matches no active
		// group is skipped.
		Hashtable devHash= new Hashtable();
		String ipGroupsTable = "IPGroups";
		SelectQuery ipgroup = new SelectQueryImpl(new Table(ipGroupsTable));
		ipgroup.addSelectColumn(new Column(ipGroupsTable,"IP_GROUP_ID"));
		ipgroup.addSelectColumn(new Column(ipGroupsTable,"IP_GROUP_NAME"));
		ipgroup.addSelectColumn(new Column(ipGroupsTable,"IP_GROUP_STATE"));
		ipgroup.setCriteria(new Criteria(new Column(ipGroupsTable,"IP_GROUP_STATE"),new Integer(0),QueryConstants.EQUAL));	
		
		try {
			DataObject queryDataObj = NetFlowPersistenceRemote.getPersistence().get(ipgroup);		       
			nfLogger.finer("queryDataObj is "+queryDataObj);
			if(devVect.size() == 0)
			{	
				Iterator ipgResult = queryDataObj.getRows(ipGroupsTable);
				while(ipgResult.hasNext())
				{
					Row groupRow = (Row)ipgResult.next();
					String ipGroupID = ( (Integer) groupRow.get("IP_GROUP_ID")).toString();
					String ipGroupName = (String) groupRow.get("IP_GROUP_NAME");
					devHash.put(ipGroupID, ipGroupName);
				}
			}
			else
			{
				for(int i=0; i<devVect.size(); i++)
				{					
					String id = (String)devVect.get(i);
					int ipGroupID = Integer.parseInt(id);
					String ipGroupName = "";
					Row groupRow = queryDataObj.getRow(ipGroupsTable,new Criteria(new Column(ipGroupsTable,"IP_GROUP_ID"),new Integer(ipGroupID),QueryConstants.EQUAL));
					if(groupRow != null)
					{	
						ipGroupName = (String) groupRow.get("IP_GROUP_NAME");
						devHash.put(id, ipGroupName);
					}
				}
			}
		} catch (Exception e) {
			nfLogger.severe("Exception retrieving IPGroup Information");
			e.printStackTrace();
		}
		return devHash;	
	}
    
    /**
	 * Generates the IN/OUT traffic time series graph and saves it as a PNG file.
	 * @param dataset
	 * @param xAxis
	 * @param yAUnit
	 * @param graphOption
	 * @param stTime
	 * @param edTime
	 * @param schName
	 * @param ifName
	 * @param percentile
	 * @param stitle
	 * @return String file name
	 */
	public String generateGraphTimeSeries(TableXYDataset dataset, DateAxis xAxis, String yAUnit, String graphOption, long stTime, long edTime, String schName, String ifName,double[] percentile,String stitle)throws Exception{
		// Chart file name: the punctuation-free link name plus the current time in millis and
		// ".png"; an empty link name leaves just the millis.
		ifName = removeSplChars(ifName);
		String filenamePrefix = ifName+System.currentTimeMillis()+".png";
		nfLogger.finer("file name with if"+filenamePrefix);
		// Per-schedule chart folder; deleteFiles removes it after the run.
		File chartDir = new File(System.getProperty("server.home")+File.separator+"reports"+File.separator+"charts"+File.separator+schName);
		if(!chartDir.exists())
		{
			chartDir.mkdir();
		}
		String saveas = chartDir.getPath()+File.separator+filenamePrefix;

		try{
			//dataset is split into two parts containing inDataset and outDataset
			Hashtable myHash = splitTimeTableXYDataset(dataset);

			XYDataset dataset1 = null;
			XYDataset dataset2 = null;
			// Both datasets are present, because splitTimeTableXYDataset puts IN and OUT every
			// time, even when they are empty.
			if(myHash != null && myHash.containsKey("IN"))
			{
				dataset1 = (TimeTableXYDataset)myHash.get("IN");
			}
			if(myHash != null && myHash.containsKey("OUT"))
			{
				dataset2 = (TimeTableXYDataset)myHash.get("OUT");
			}

			StandardXYToolTipGenerator labelGenerator = new StandardXYToolTipGenerator("{0}: ({1}, {2})", new SimpleDateFormat("dd-MMM-yyyy",Locale.UK), new DecimalFormat());

			String yAxisUnit = "Traffic ("+yAUnit+")";
			NumberAxis yAxis = new NumberAxis(yAxisUnit);
			yAxis.setAutoRangeIncludesZero (true);
			yAxis.setLabelAngle(50.25);
			// Percentage axes are fixed to the range 0 to 100.
			if (graphOption.equalsIgnoreCase("percentage"))
			{
				yAxis.setMinimumAxisValue(0.0);
				yAxis.setMaximumAxisValue(100.0);
			}
			
			XYAreaRenderer renderer = new XYAreaRenderer(4, labelGenerator, null);
			renderer.setSeriesPaint(0,outColor);
			// The tick label format depends on the window length and is shown in the schedule's
			// zone.
			SimpleDateFormat sdformat = TimeZoneUtil.getAppropriateDateFormat(edTime - stTime);
			sdformat.setTimeZone(TimeZone.getTimeZone(beanTZone));
			xAxis.setDateFormatOverride(sdformat);
			
			// Dataset 0 (IN) is drawn as a filled area; dataset 1 (OUT) is drawn as a line by the
			// second renderer.
			XYPlot plot = new XYPlot(dataset1,xAxis,yAxis,renderer);
			XYItemRenderer renderer2 = new StandardXYItemRenderer();
			renderer2.setSeriesPaint(0,inColor);
			renderer2.setToolTipGenerator(new StandardXYToolTipGenerator("{0}: ({1}, {2})", new SimpleDateFormat("d-MMM-yyyy"), new DecimalFormat("0.00")));
			plot.setDataset(1,dataset2);
			plot.setRenderer(1,renderer2);
			plot.setInsets(new Insets(3, 25, 10, 25));
			double in=0,out=0;

			if(percentile != null)
			{
				in = percentile[0];
			    out = percentile[1];			
			    // Packet graphs get no percentile markers.
			    if (!graphOption.equalsIgnoreCase("packets"))
			    {
				   Marker marker = new ValueMarker(in);
				   Paint paint = new Color(0xFE,0x03,0x03);
				   marker.setPaint(paint);
				   plot.addRangeMarker(marker);

				   marker = new ValueMarker(out);
				   paint = new Color(0xFE, 0xA0, 0x46);
				   marker.setPaint(paint);
				   plot.addRangeMarker(marker);
				   
				   double angle = 110;
				   String label = bundle.getString("IN95thPercentile");  //No I18N
				   // Annotations sit at a quarter and at three quarters of the window: for a
				   // window from 0 to 4 hours, mid is at 2 h, IN points at 1 h and OUT at 3 h.
				   // They appear only for values above 1.
				   long mid = (stTime + edTime) / 2;
				   //For IN percentile
				   //Display the annotation only when the value is greater than 1
				   if(in != 0 & in > 1)
				   {
					   XYPointerAnnotation pointer = new XYPointerAnnotation( label, (stTime+mid)/2,in , angle);
					   pointer.setArrowLength(5);
					   pointer.setLabelOffset(5);
					   plot.addAnnotation(pointer);
				   }

				   //For OUT percentile
				   if((out != 0 ) & (out > 1))
				   {   
					   label = bundle.getString("OUT95thPercentile"); //No I18N
					   XYPointerAnnotation pointer = new XYPointerAnnotation( label, (mid+edTime)/2, out, angle);
					   pointer.setArrowLength(5);
					   pointer.setLabelOffset(5);
					   plot.addAnnotation(pointer);
				   }
			   }
		   }
			
			// set the range , so that the  domain axis would not start with 0
			// set the tick unit according to the time span
			DateAxis dateAxis = (DateAxis)plot.getDomainAxis();
		    // The domain is pinned to the report window so the axis does not start at 0, and the
		    // tick unit also follows the window length.
		    dateAxis.setRange(new Date(stTime),new Date(edTime));
		    dateAxis.setTickUnit(getUtil().setAppropriateTickUnit(edTime-stTime));
		    
		    int seriesCount1 = dataset1.getSeriesCount();
			int seriesCount2 = dataset2.getSeriesCount();
			String graphTitle = "";
			if(dataset1.getItemCount(seriesCount1) < 1 && dataset2.getItemCount(seriesCount2) < 1)
			{
                // With no points in either dataset, a localized no-data message is shown and the
                // title stays empty.
                plot.setNoDataMessage(bundle.getString("nopointstoplot"));//No I18N		    	
		    	graphTitle = "";//No I18N
		    }
		    else if( stitle!= null)
		    {
		    	 // The title comes from the data-point granularity; any label not listed is
		    	 // treated as weekly.
		    	 if( stitle.equalsIgnoreCase("1Min")){
		    	  graphTitle = bundle.getString("traffic.1minavg"); 
		    	 }
		    	 else if(stitle.equalsIgnoreCase("10Min")){
		    	  graphTitle = bundle.getString("traffic.10minavg"); 
		    	 }
		    	 else if(stitle.equalsIgnoreCase("Hourly")){
		    	  graphTitle = bundle.getString("traffic.hourlyavg"); 
		    	 }
		    	 else if(stitle.equalsIgnoreCase("6Hour")){
		    	  graphTitle = bundle.getString("traffic.6houravg");
		    	 }
		    	 else if(stitle.equalsIgnoreCase("24Hour")){
		    	  graphTitle = bundle.getString("traffic.dailyavg");
		    	 }
		    	 else
		    	 { 
		    		graphTitle = bundle.getString("traffic.weeklyavg");
		    	 }
		    }
			plot.setDatasetRenderingOrder(DatasetRenderingOrder.REVERSE);
			Font font = new Font("hai",Font.BOLD,10);
			JFreeChart chart = new JFreeChart("   ",font,plot,false);
			chart.setBackgroundPaint(new Color(255,255,255));
			chart.addSubtitle(new TextTitle(graphTitle,new Font("Helvitica",Font.BOLD,11)));
			
			String filePNGName = null;
			
			 // Saved at 617×190 pixels with alpha encoding and compression level 0. Only the bare
			 // file name is returned, and callers store it in the hash as trGraph.
			 ChartUtilities.saveChartAsPNG(new File(saveas),chart, 617, 190, null, true, 0);
			 nfLogger.finer("PNG file Name in generateGraphTimeSeries() :"+filePNGName);
			 nfLogger.finer("file saved"+saveas);


		}catch(Throwable t)	{
			// Errors are printed and the name is still returned, whether or not the file was
			// written.
			t.printStackTrace();
		}
		return filenamePrefix;
	}
		
	
	
	//splitTimeTableXYDataset method is used to split the given TimeTableXYDataset into 2 different datasets

	private Hashtable splitTimeTableXYDataset(TableXYDataset dataset){

		// Copies each item into the IN or the OUT dataset according to its series name, skipping
		// items whose x is null or 0 and reading x as a Long millisecond value. Both keys are
		// always in the result.
		Hashtable split = new Hashtable();
		TimeTableXYDataset inTime = new TimeTableXYDataset();
		TimeTableXYDataset outTime = new TimeTableXYDataset();

			for(int i =0;i<dataset.getSeriesCount();i++)
			{
				for(int j =0;j<dataset.getItemCount();){
					long xValue= 0 ;
					double yValue = 0.0;
					
					if(dataset.getX(i,j) != null)
					{
						xValue= (Long)dataset.getX(i,j);
					}
					
					if(dataset.getY(i,j) != null){
						yValue= (Double)dataset.getYValue(i,j);
					}
					
					String inOut = dataset.getSeriesName(i);

					// Holds the lock on RegularTimePeriod.WORKING_CALENDAR, the library's shared
					// static calendar, while periods are created and added; the loop index is
					// advanced inside the lock.
					synchronized(RegularTimePeriod.WORKING_CALENDAR)
					{
						if(xValue != 0 && (inOut != null) && inOut.equals("IN"))
						{
							inTime.add(new Millisecond(new Date(xValue)),yValue,"IN");
						}
						else if(xValue != 0 && (inOut != null) && inOut.equals("OUT"))
						{
							outTime.add(new Millisecond(new Date(xValue)),yValue,"OUT");
						}
						j++;
					}
				}
			}	

		split.put("IN",inTime);
		split.put("OUT",outTime);
		
		return split;
	}
	
	/**
	 * This method reads the files from each sub directory of the given report directory
	 * and zips them, starting a new zip file after every 50 entries.
	 * @param path of a particular report
	 * @return Vector containing the zipped file paths
	 */

	private Vector readFilesAndZip(File path) throws Exception
	{
		// Archives are named <run folder>/<name>_N.zip: 120 files give _1 and _2 with 50 entries
		// each and _3 with 20. Files lying directly in the run folder are not included, because
		// listFiles returns null for plain files.
		String schDir = path.getPath();
		nfLogger.finer("dir value is"+schDir);
		String name = path.getName();
		nfLogger.finer("name is"+name); 
		String[] routDirs = null;
		FileOutputStream fos = null;
		ZipOutputStream zip = null;
		FileInputStream fis = null;
		Vector zipFiles = new Vector();
		int thresholdCount = 50;
		int dirCount = 1;
		int count = 0;
		String zipFile = null;
		try
		{
			if(path.isDirectory()){  

				// The folder is listed before the first archive is created, so the archive does
				// not appear among the entries.
				routDirs = path.list();
				nfLogger.finer("router dirs"+routDirs);
				zipFile = schDir+File.separator+name+"_"+dirCount+".zip";
				fos = new FileOutputStream(zipFile);
				zip = new ZipOutputStream(fos);
				// Entry names use the encoding chosen by the constructor.
				zip.setEncoding(encoding);
				
				nfLogger.finer("rout dirs length"+routDirs.length);
				// Top folder inside the archives: the run folder name plus the time from
				// getTimeString.
				String namezip = name+'_'+getTimeString();       
				for(int i = 0; i < routDirs.length; i++)
				{
					File dir = new File(schDir+File.separator+routDirs[i]);
					if(dir.listFiles() != null)
					{			    

						File[] repFiles = dir.listFiles();
						nfLogger.finer("files array length"+repFiles.length);

						for(int j = 0; j < repFiles.length; j++)
						{
							nfLogger.finer("j val "+j);
							// Rollover: the finished archive is closed and recorded, a new one is
							// opened, and the count restarts.
							if(count > 0 && count % thresholdCount == 0){
								dirCount++;
								nfLogger.finer("dircount"+dirCount);
								zip.closeEntry();
								zip.close();
								fis.close();
								fos.close();

								nfLogger.finer("zip inner going to add"+zipFile);
								zipFiles.add(zipFile);
								zipFile = schDir+File.separator+name+"_"+dirCount+".zip";

								fos = new FileOutputStream(zipFile);
								zip = new ZipOutputStream(fos);
								zip.setEncoding(encoding);
								count = 0;
							}
							// Maximum compression with the deflate method.
							zip.setLevel(9);
							zip.setMethod(ZipOutputStream.DEFLATED);
							nfLogger.finer("zip file path"+repFiles[j].getName());
							org.apache.tools.zip.ZipEntry entry = new org.apache.tools.zip.ZipEntry(namezip+File.separator+routDirs[i]+File.separator+ repFiles[j].getName()); 
							entry.setTime(repFiles[j].lastModified());
							// The file is read into a buffer of its own length with a single read
							// call.
							int fileLength = (int)repFiles[j].length();
							fis = new FileInputStream(repFiles[j]);
							byte[] wholeFile = new byte[fileLength];
							int bytesRead = fis.read(wholeFile,0,fileLength); 
							nfLogger.finer("bytes read is"+bytesRead);
							fis.close();
							zip.putNextEntry(entry);
							zip.write(wholeFile,0,fileLength);
							count++;

						}//j loop closed
					}
				}//i loop closed

				if(zip != null)
				{
					zip.closeEntry();
					zip.close();
				}
				if(fis != null)
					fis.close();
				if(fos != null)
					fos.close();	

				//String contains last zip file path			
				nfLogger.finer("Populating zip files vector to send"+zipFile);
				// The last archive, full or not, is added after the loop.
				zipFiles.add(zipFile);
			}
		}
		catch(Throwable t)
		{
			t.printStackTrace();
		}
		finally
		{
			if(fis != null)
				fis.close();
			if(fos != null)
				fos.close();
		}
		return zipFiles;
	}  
	

	/**
	 * Lists the absolute paths of every file in the run folder's subfolders, whatever their
	 * extension; sendMail attaches them without zipping.
	 */
	private Vector readPdfFiles(File path)throws Exception
	{
		String schDir = path.getPath();
		nfLogger.finer("dir value is"+schDir);
		String name = path.getName();
		nfLogger.finer("name is"+name); 
		String[] routDirs = null;
		Vector pdfFiles = new Vector();

		try
		{
			if(path.isDirectory())
			{  
				routDirs = path.list();
				for(int i = 0; i < routDirs.length; i++)
				{
					File dir = new File(schDir+File.separator+routDirs[i]);
					if(dir.listFiles() != null)
					{			    
						File[] repFiles = dir.listFiles(); 
						nfLogger.finer("files array length"+repFiles.length);
						for(int j = 0; j < repFiles.length; j++)
						{
							String pdfFileName = repFiles[j].getAbsolutePath();
							pdfFiles.add(pdfFileName);							
						}
					}
				}
			}
		}			
		catch(Throwable t)
		{
			t.printStackTrace();
		}		
		
		return pdfFiles;
	}		

    /**
     * This method is used in sending the mail along with the attachments
     *
     * @exception Exception if the report mail could not be sent
     */
    private void sendMail(Vector zipFiles, DataObject dobj, String mailID, ArrayList criList)
        throws Exception {
        // With zipPdf 1, each mail carries up to NetFlowUtil.entry files: with entry 10 and 25
        // files, the mails carry files 0-9, 10-19 and 20-24. With any other zipPdf value, each
        // file goes in its own mail. The body is the HTML SCHEDULE_MAIL template filled from map.
        // If a send fails, a plain notice goes out and an exception stops the remaining mails.
        HashMap map = new HashMap();
        String returnString = "";

        String smtpMailHost = "";
        String smtpMailPort = "";
        String smtpUserName = "";
        String smtpPassword = "";
        String frmAddress = "NetflowAnalyzer@localdomain.sys";
        String authFlag = "false";
        String fAdd = null;
        String encryptProtocol = "none";
        zipFiles.size();
        int fileCount = 0;

        int criCount = 1;

        // The host and port are put into the JVM-wide system properties, so they are visible to
        // the whole process.
        Properties props = System.getProperties();
        // Without a settings table in the DataObject, smtpMailPort stays "" and new Long("") below
        // throws NumberFormatException.
        if (dobj.containsTable("MailServerSettings")) {
            smtpMailHost = (String) dobj.getFirstValue("MailServerSettings", "SMTPSERVER");
            smtpMailPort = ((Long) dobj.getFirstValue("MailServerSettings", "SMTPSERVERPORT"))
                                   .toString();
            smtpUserName = (String) dobj.getFirstValue("MailServerSettings", "USERNAME");
            smtpPassword = (String) dobj.getFirstValue("MailServerSettings", "PASSWORD");
            authFlag = (String) dobj.getFirstValue("MailServerSettings", "AUTH_ON_EVERY_LOGIN");
            fAdd = (String) dobj.getFirstValue("MailServerSettings", "DEFAULT_FROM_ADDR");
            encryptProtocol = (String) dobj.getFirstValue("MailServerSettings", "ENCRYPTPROT");
        }

        Long mPort = new Long(smtpMailPort);
        if (smtpMailHost != null) {
            props.put("mail.smtp.host", smtpMailHost);
        }

        // Port 0 leaves mail.smtp.port as it is.
        if (mPort.longValue() != 0) {
            props.put("mail.smtp.port", String.valueOf(mPort));
        }
        // Adds the SSL or TLS properties for encryptProtocol and the port.
        MailServerSettings.getInstance().getSSLTLSProperty(props, encryptProtocol, String.valueOf(mPort));

        Session session = Session.getInstance(props, MailServerSettings.getInstance().getSMTPAuthenticator());

        // Exclusive upper bound of the current attachment batch; it grows by entry after each full
        // batch.
        int noofPdf = NetFlowUtil.entry;
        int i = 0;
        for (i = 0; i < zipFiles.size(); i++) {
            // A fresh Mailer per mail; it receives the prepared MimeMessage at send time.
            Mailer mailer = new Mailer();
            mailer.setMailHost(smtpMailHost);

            MimeMessage msg = new MimeMessage(session);


            // The configured from address replaces the default when it is set.
            if ((fAdd != null) && !fAdd.equals("")) {
                frmAddress = fAdd;
            }

            mailer.setFromAddress(frmAddress);
            msg.setFrom(new InternetAddress(frmAddress));

            if (authFlag.equalsIgnoreCase("true")) {
                if (smtpUserName != null) {
                    mailer.setUserName(smtpUserName);
                }

                if (smtpPassword != null) {
                    mailer.setPassword(smtpPassword);
                }
            }

            msg.setRecipients(Message.RecipientType.TO, InternetAddress.parse(mailID, false));

            // The MIME subject is the schedule's email subject in UTF-8; the Mailer subject set
            // below is separate.
            msg.setSubject(emailSubject, defaultCharset);
            msg.setSentDate(new Date());
            mailer.setToAddress(mailID);
            mailer.initialize();
            mailer.setMailSubject("Report From NetFlow Analyzer - " + schName);

            StringBuffer messageA = new StringBuffer();
            StringBuffer messageB = new StringBuffer();
            StringBuffer messageC = new StringBuffer();
            StringBuffer messageD = new StringBuffer();
            StringBuffer comMessage = new StringBuffer();
            StringBuffer critHtml = new StringBuffer();

            // The plain-text builders reach the recipient only through the failure notice, which
            // uses messageA and messageC. map, with the keys sn, ss, sd, rt, rc and rgt, fills the
            // HTML template.
            messageA.append(bundle.getString("Schedulemail.body1"));
            map.put("sn", schName);
            messageB.append(messageA.toString());

            nfLogger.finer("vector size" + zipFiles.size());

            String filePath = (String) zipFiles.get(i);
            nfLogger.finer("filePath is" + filePath);

            int index = filePath.lastIndexOf(File.separator);

            filePath.substring(index + 1);
            fileCount++;

            messageB.append("\n");
            messageB.append(comMessage.toString());
            messageB.append("\n\n");
            messageB.append(
               "***************************************************************************************\n");
            messageB.append(bundle.getString("Schedulemail.body6") + "          :\t" + schName
                            + "\n");
            messageB.append(bundle.getString("Schedulemail.body7") + "        :\t");

            if (!reportType.equals("prof")) {
                if (schSource.equalsIgnoreCase("interface")) {
                    messageB.append(bundle.getString("interface") + "\n");
                    map.put("ss", bundle.getString("interface"));
                } else {
                    messageB.append(bundle.getString("ipgroup") + "\n");
                    map.put("ss", bundle.getString("ipgroup"));
                }
            } else {
                messageB.append(bundle.getString("ProfileReport") + "\n");
                map.put("ss", bundle.getString("ProfileReport"));
            }

            messageB.append(bundle.getString("Schedulemail.body8") + "  :\t" + schDesc + "\n");
            map.put("sd", schDesc);

            // Custom reports list each criterion, numbered by criCount. The counter lives outside
            // the mail loop, so a second mail continues the numbering; criList must not be null
            // for this type.
            if (reportType.equals("cust")) {
                messageC.append(bundle.getString("ScheduleType") + ": \t");
                messageC.append(bundle.getString("CustomReport") + "\n");
                messageC.append(bundle.getString("ReportCriteria") + ":\n");
                map.put("rt", bundle.getString("CustomReport"));

                for (int ii = 0; ii < criList.size(); ii++) {
                    CustomBean cb = (CustomBean) criList.get(ii);
                    String criStr = formatCriteria(cb);
                    critHtml.append(criCount + ". " + criStr + "<br>");
                    map.put("rc", critHtml);
                    messageC.append(criCount + ". " + criStr + "\n");
                    criCount++;
                }
            } else if (reportType.equals("cons")) {
                messageC.append(bundle.getString("ScheduleType") + "   \t:");
                messageC.append(bundle.getString("ConsolidatedReport") + "\n");
                map.put("rt", bundle.getString("ConsolidatedReport"));
                map.put("rc", bundle.getString("ScheduleCriteria"));
            } else if (reportType.equals("traf")) {
                messageC.append(bundle.getString("ScheduleType") + "   \t:");
                messageC.append(bundle.getString("TrafficReport") + "\n");
                map.put("rt", bundle.getString("TrafficReport"));
                map.put("rc", bundle.getString("ScheduleCriteria"));
            } else if (reportType.equals("appl")) {
                messageC.append(bundle.getString("ScheduleType") + "   \t:");
                messageC.append(bundle.getString("ApplicationReport") + "\n");
                map.put("rt", bundle.getString("ApplicationReport"));
                map.put("rc", bundle.getString("ScheduleCriteria"));
            } else if (reportType.equals("srce")) {
                messageC.append(bundle.getString("ScheduleType") + "   \t:");
                messageC.append(bundle.getString("SourceReport") + "\n");
                map.put("rt", bundle.getString("SourceReport"));
                map.put("rc", bundle.getString("ScheduleCriteria"));
            } else if (reportType.equals("srceN")) {
                messageC.append(bundle.getString("ScheduleType") + "   \t:");
                messageC.append(bundle.getString("schedule.SourceNetworkReport") + "\n");
                map.put("rt", bundle.getString("schedule.SourceNetworkReport"));
                map.put("rc", bundle.getString("ScheduleCriteria"));
            } else if (reportType.equals("dest")) {
                messageC.append(bundle.getString("ScheduleType") + "   \t:");
                messageC.append(bundle.getString("DestinationReport") + "\n");
                map.put("rt", bundle.getString("DestinationReport"));
                map.put("rc", bundle.getString("ScheduleCriteria"));
            } else if (reportType.equals("destN")) {
                messageC.append(bundle.getString("ScheduleType") + "   \t:");
                messageC.append(bundle.getString("schedule.DestinationNetworkReport") + "\n");
                map.put("rt", bundle.getString("schedule.DestinationNetworkReport"));
                map.put("rc", bundle.getString("ScheduleCriteria"));
            } else if (reportType.equals("qos")) {
                messageC.append(bundle.getString("ScheduleType") + "   \t:");
                messageC.append(bundle.getString("schedule.QosReport") + "\n");
                map.put("rt", bundle.getString("schedule.QosReport"));
                map.put("rc", bundle.getString("ScheduleCriteria"));
            } else if (reportType.equals("conv")) {
                messageC.append(bundle.getString("ScheduleType") + "   \t:");
                messageC.append(bundle.getString("schedule.ConversationReport") + "\n");
                map.put("rt", bundle.getString("schedule.ConversationReport"));
                map.put("rc", bundle.getString("ScheduleCriteria"));
            } else if (reportType.equals("convN")) {
                messageC.append(bundle.getString("ScheduleType") + "   \t:");
                messageC.append(bundle.getString("schedule.ConversationNetworkReport") + "\n");
                map.put("rt", bundle.getString("schedule.ConversationNetworkReport"));
                map.put("rc", bundle.getString("ScheduleCriteria"));
            } else if (reportType.equals("nbar")) {
                messageC.append(bundle.getString("ScheduleType") + "   \t:");
                messageC.append(bundle.getString("schedule.NbarReport") + "\n");
                map.put("rt", bundle.getString("schedule.NbarReport"));
                map.put("rc", bundle.getString("ScheduleCriteria"));
            } else if (reportType.equals("cbqos")) {
                messageC.append(bundle.getString("ScheduleType") + "   \t:");
                messageC.append(bundle.getString("schedule.CbqosReport") + "\n");
                map.put("rt", bundle.getString("schedule.CbqosReport"));
                map.put("rc", bundle.getString("ScheduleCriteria"));
            } else if (reportType.equals("comp1")) {
                messageC.append(bundle.getString("ScheduleType") + "   \t:");
                messageC.append(bundle.getString("pdf.CompareReport") + "\n");
                map.put("rt", bundle.getString("pdf.CompareReport"));
                map.put("rc", bundle.getString("ScheduleCriteria"));
            } else if (reportType.equals("comp2")) {
                messageC.append(bundle.getString("ScheduleType") + "   \t:");
                messageC.append(bundle.getString("pdf.CompareReport") + "\n");
                map.put("rt", bundle.getString("pdf.CompareReport"));
                map.put("rc", bundle.getString("ScheduleCriteria"));
            } else if (reportType.equals("prof")) {
                messageC.append(bundle.getString("ScheduleType") + "   \t:");
                messageC.append(bundle.getString("ProfileReport") + "\n");
                map.put("rt", bundle.getString("ProfileReport"));
                map.put("rc", bundle.getString("ScheduleCriteria"));
            } else if (reportType.equals("capla")) {
                messageC.append(bundle.getString("ScheduleType") + "   \t:");
                messageC.append(bundle.getString("traff.CapacityPlanRep") + "\n");
                map.put("rt", bundle.getString("traff.CapacityPlanRep"));
                map.put("rc", bundle.getString("ScheduleCriteria"));
            } else if (reportType.equals("media")) {
                messageC.append(bundle.getString("ScheduleType") + "   \t:");
                messageC.append(bundle.getString("medianet.report") + "\n");
                map.put("rt", bundle.getString("medianet.report"));
                map.put("rc", bundle.getString("ScheduleCriteria"));
            }

            Date dt = new Date();

            // Generation time, shown in the schedule's zone.
            String dtStr = TimeZoneUtil.format(dt, "EEE, d MMM yyyy HH:mm:ss z",
                    TimeZone.getTimeZone(beanTZone));
            map.put("rgt", dtStr);
            messageC.append(bundle.getString("Schedulemail.body9") + ":\t" + dtStr + "\n");
            messageC.append(
               "***************************************************************************************\n\n\n");

            messageC.append("\n\n " + bundle.getString("Schedulemail.body10") + ", \n ");
            messageC.append("NetFlow Analyzer");
            messageD.append(messageB.toString());
            messageD.append(messageC.toString());

            returnString = HTMLFileReader.getMailContent(HTMLFileReader.SCHEDULE_MAIL, map);

            MimeBodyPart messageBodyPart = new MimeBodyPart();
            messageBodyPart.setContent(returnString, "text/html;charset=utf-8");

            Multipart multipart = new MimeMultipart();
            multipart.addBodyPart(messageBodyPart);

            //Attachment Portion
            boolean breakLoop = true;

            // Batch mode attaches files i up to noofPdf-1. On reaching the batch end it sets i to
            // j, so the loop's i++ starts the next batch, and breakLoop false lets the loop
            // continue. If the files run out first, breakLoop stays true and the loop stops after
            // this mail.
            if (NetFlowUtil.zipPdf == 1) {
                for (int j = i; j < zipFiles.size(); j++) {
                    if (j < noofPdf) {
                        filePath = (String) zipFiles.get(j);

                        File atf = new File(filePath);
                        FileDataSource fds = new FileDataSource(atf);
                        DataHandler dh = new DataHandler(fds);
                        MimeBodyPart mbpa = new MimeBodyPart();
                        mbpa.setDisposition("attachment");
                        mbpa.setDataHandler(dh);

                        // The file name is Base64-encoded in UTF-8 so non-ASCII names survive in
                        // the header.
                        String fname = MimeUtility.encodeText(atf.getName(), "UTF-8", "B");

                        mbpa.setFileName(fname);
                        multipart.addBodyPart(mbpa);

                        if (j == (noofPdf - 1)) {
                            i = j;
                            noofPdf += NetFlowUtil.entry;
                            breakLoop = false;

                            break;
                        }
                    }
                }
            } else {
                File atf = new File(filePath);
                FileDataSource fds = new FileDataSource(atf);
                DataHandler dh = new DataHandler(fds);
                MimeBodyPart mbpa = new MimeBodyPart();
                mbpa.setDisposition("attachment");
                mbpa.setDataHandler(dh);

                String fname = MimeUtility.encodeText(atf.getName(), "UTF-8", "B");

                mbpa.setFileName(fname);
                multipart.addBodyPart(mbpa);

            }

            //MultiPart done
            msg.setContent(multipart);

            // Nothing is sent for an empty address.
            if ((mailID != null) && !"".equals(mailID)) {
                mailer.constructMessage();

                boolean result = mailer.sendIt(msg);

                // On failure, a notice with the report details is sent through a fresh Mailer. The
                // exception then ends the remaining mails and reaches the caller's catch.
                if (!result) {
                    String msg1 = "Report Scheduler: Unable to send Report for Profile " + schName
                                  + " with mailID " + mailID;

                    Mailer mailer2 = new Mailer();

                    if (authFlag.equalsIgnoreCase("true")) {
                        mailer2.setUserName(smtpUserName);
                        mailer2.setPassword(smtpPassword);
                    }

                    mailer2.setMailHost(smtpMailHost);
                    mailer2.setFromAddress(frmAddress);
                    mailer2.setToAddress(mailID);
                    mailer2.initialize();
                    mailer2.setMailSubject("NetFlow Analyzer Reports - " + schName);

                    StringBuffer failMessage = new StringBuffer();
                    failMessage.append(messageA.toString());
                    failMessage.append(" \nProblem while sending the report.[");

                    failMessage.append(comMessage.toString());
                    failMessage.append(" Problem could be of large File size");
                    failMessage.append(" \n\nReport details:");
                    failMessage.append(messageC.toString());

                    mailer2.setAutoReplyText(failMessage.toString());
                    mailer2.constructMessage();
                    mailer2.sendIt();

                    throw new Exception(msg1);
                }
            }

            if ((NetFlowUtil.zipPdf == 1) && breakLoop) {
                break;
            }
        }
    }

    /**
     * This method is used to get the details of the SMTP Server
     *
     * @return DataObject   this will return the data object of SMTP Server Details in the table "MailServerSettings"
     */
    public DataObject loadMailServerSettings() {
        // Reads the settings row with MAILSERVERID 1. On error it returns null, and sendMail would
        // then fail on its first call to the DataObject.
        DataObject mailResult = null;

        try {
            SelectQuery selectquery = (SelectQuery) new SelectQueryImpl(new Table(
                        "MailServerSettings"));
            Criteria cri = new Criteria(new Column("MailServerSettings", "MAILSERVERID"),
                                        new Integer(1), QueryConstants.EQUAL);
            Column col = new Column("MailServerSettings", "*");
            selectquery.addSelectColumn(col);
            selectquery.setCriteria(cri);
            mailResult = NetFlowPersistenceRemote.getPersistence().get(selectquery);
        } catch (Exception exc) {
            exc.printStackTrace();
        }

        return mailResult;
    }

    /**
     * It is used to delete files after generating the report
     *
     * @param path  path of the generated files
     * @param schName Name of the Summary profile
     */
    public void deleteFiles(File path, String schName) {
        path.getPath();
        // Deletes the direct children of the run folder, namely the archives and the per-router
        // folders. File.delete removes only files and empty folders, so a folder that still holds
        // report files stays. listFiles returns null when path is not a folder.
        File[] zipFiles = path.listFiles();

        for (int i = 0; i < zipFiles.length; i++) {
            nfLogger.finer("going to delete" + zipFiles[i].toString());

            if (zipFiles[i].exists()) {
                zipFiles[i].delete();
            }
        }

        // Then removes the schedule's chart folder and every file in it.
        File f = new File(System.getProperty("server.home") + File.separator + "reports"
                          + File.separator + "charts" + File.separator + schName);
        nfLogger.finer("file name" + f.getPath());

        if (f.exists()) {
            File[] charts = f.listFiles();

            for (int i = 0; i < charts.length; i++) {
                charts[i].delete();
            }

            f.delete();
        }
    }

    /**
     * This method updates the status table with the time of last execution of the schedule
     */
    public void updateStatusTable() {
        // Sets LAST_EXEC_TIME to the current time on the SchStatus row of schID; a failure is
        // printed and not rethrown.
        String tableName = "SchStatus";
        nfLogger.finer("update sid is" + schID);

        UpdateQueryImpl updateStatus = new UpdateQueryImpl(tableName);
        updateStatus.setCriteria(new Criteria(new Column(tableName, "SCHEDULE_ID"),
                                              new Long(schID), QueryConstants.EQUAL));
        updateStatus.setUpdateColumn("LAST_EXEC_TIME", new Timestamp(System.currentTimeMillis()));
        nfLogger.finer("query is" + updateStatus.toString());

        try {
            NetFlowPersistenceRemote.getPersistence().update(updateStatus);
        } catch (Throwable t) {
            t.printStackTrace();
        }
    }

	public String formatCriteria(CustomBean cb) {

		// Turns one criterion into a localized line: type SrcAddr gives the Source and IPAddress
		// labels followed by value1. Network types add IPNetwork and Netmask with value1 and
		// value2, node ranges add value1 to value3, and an unknown type gives an empty string.
		StringBuffer toStr = new StringBuffer();

		String type = cb.getType();

		nfLogger.finer("get type" + cb.getType());
		nfLogger.finer("get 1" + cb.getValue1());
		nfLogger.finer("get 2" + cb.getValue2());
		nfLogger.finer("get 3" + cb.getValue3());
		if (type.equalsIgnoreCase("SrcAddr")) {

			toStr.append(bundle.getString("Source") + " "
					+ bundle.getString("IPAddress") + " :");
			toStr.append(cb.getValue1());

		} else if (type.equalsIgnoreCase("DstAddr")) {

			toStr.append(bundle.getString("Destination") + " "
					+ bundle.getString("IPAddress") + " :");
			toStr.append(cb.getValue1());

		} else if (type.equalsIgnoreCase("DstEntNet")) {

			toStr.append(bundle.getString("Destination") + " "
					+ bundle.getString("IPNetwork") + " :");
			toStr.append(bundle.getString("IPNetwork") + " :" + cb.getValue1());
			toStr.append(bundle.getString("Netmask") + " :" + cb.getValue2());

		} else if (type.equalsIgnoreCase("SrcEntNet")) {

			toStr.append(bundle.getString("Source") + " "
					+ bundle.getString("IPNetwork") + " :");
			toStr.append(bundle.getString("IPNetwork") + " :" + cb.getValue1());
			toStr.append(bundle.getString("Netmask") + " :" + cb.getValue2());

		} else if (type.equalsIgnoreCase("SrcSetNodes")) {

			toStr.append(bundle.getString("SourceNodes") + " :");
			toStr.append(bundle.getString("Schedulemail.body11") + " :"
					+ cb.getValue1());
			toStr.append(" " + bundle.getString("StartIP") + ":"
					+ cb.getValue2());
			toStr.append(" " + bundle.getString("EndIP") + ":" + cb.getValue3());

		} else if (type.equalsIgnoreCase("DstSetNodes")) {

			toStr.append(bundle.getString("SourceNodes") + " :");
			toStr.append(bundle.getString("Schedulemail.body11") + " :"
					+ cb.getValue1());
			toStr.append(" " + bundle.getString("StartIP") + ":"
					+ cb.getValue2());
			toStr.append(" " + bundle.getString("EndIP") + ":" + cb.getValue3());

		} else if (type.equalsIgnoreCase("Application")) {
			toStr.append(bundle.getString("Application") + " :");
			toStr.append(cb.getValue1());
		} 

		return toStr.toString();

	}
	/**
	 * Removes every ASCII punctuation character matched by \p{Punct}, underscores included, then
	 * trims: " Daily_Rep-1 " becomes "DailyRep1". A null argument throws NullPointerException.
	 */
	public String removeSplChars(String str) throws Exception {
		String retStr = str.replaceAll("\\p{Punct}", "");
		nfLogger.finer("ret string" + retStr);
		return retStr.trim();
	}

	/**
	 * Current time in the JVM's default zone, formatted as day_Mon_year_hour_minute with no zero
	 * padding, so minute 7 appears as "7". readFilesAndZip uses it for the top folder inside the
	 * archives.
	 */
	public String getTimeString() {

		String[] Months = { "Jan", "Feb", "Mar", "Apr", "May", "Jun", "Jul",
				"Aug", "Sep", "Oct", "Nov", "Dec" };
		Calendar rightNow = Calendar.getInstance();
		String uniqueTimeStr = rightNow.get(Calendar.DATE) + "_"
				+ Months[rightNow.get(Calendar.MONTH)] + "_"
				+ rightNow.get(Calendar.YEAR) + "_"
				+ rightNow.get(Calendar.HOUR_OF_DAY) + "_"
				+ rightNow.get(Calendar.MINUTE);
		return uniqueTimeStr;
	}

	/**
	 * Orders run folders by the start stamp at the front of their names. Only the first 12 digits
	 * (yyyyMMddHHmm) are read, in the JVM's default zone, and a name without an underscore or with
	 * too few digits throws. The list is the sortEntries result read from last to first.
	 */
	public Vector getSortedDirectories(File schDir) {
		Map<String, Double> dirMap = new HashMap<String, Double>();
		String[] subDirs = schDir.list();
		int length = subDirs.length;
		for (int i = 0; i < length; i++) {
			String dirName = subDirs[i];
			File dirFile = new File(schDir, dirName);
			String repStartTime = dirName.substring(0, dirName.indexOf("_"));
			String repEndTime = dirName.substring(dirName.indexOf("_") + 1, dirName.length());
			int startingYear = Integer.parseInt(repStartTime.substring(0, 4));
			int startingMonth = Integer.parseInt(repStartTime.substring(4, 6));
			int startingDate = Integer.parseInt(repStartTime.substring(6, 8));
			int startingHour = Integer.parseInt(repStartTime.substring(8, 10));
			int startingMinute = Integer.parseInt(repStartTime.substring(10, 12));
			Date sDate = new Date(startingYear - 1900, startingMonth - 1,
					startingDate, startingHour, startingMinute);
			long time = sDate.getTime();
			dirMap.put(dirName, new Double(time));
		}
		Map.Entry[] entries = NetworkSnapshot.sortEntries(dirMap);
		Vector dirVect = new Vector();
		for (int i = entries.length - 1; i >= 0; i--) {
			dirVect.add(entries[i].getKey());
		}
		return dirVect;
	}

	/*
	 * Method to populate the resultant data vector to CSV data vector for
	 * Application report
	 */
	public Vector getAppCsvDataVect(Vector resVect, float tT, String app,
			Vector csvDataVect) {
		// Appends a header row (key, traffic, percentage) and one row per result entry, and
		// returns the same vector it was given.
		Vector tempColumnVect = new Vector();
		tempColumnVect.add(app);
		tempColumnVect.add(bundle.getString("pdf.Trafinbytes"));
		tempColumnVect.add(bundle.getString("Percentageoftotaltraffic"));
		csvDataVect.add(tempColumnVect);
		ReportDetailsUtil reportDetailsU = new ReportDetailsUtil();
		for (int k = 0; k < resVect.size(); k++) {
			Vector tempDataVect = new Vector();
			Vector contentVec = (Vector) resVect.get(k);
			String entity = (String) contentVec.get(1);
			// Application ids that are not already names are resolved through the cache.
			if (app.equalsIgnoreCase("ApplicationIN")
					|| app.equalsIgnoreCase("ApplicationOUT")) {
				if (!reportDetailsU.isName(entity)) {
					entity = NetFlowCacheMgr.getSingletonInstance().getAppName(
							Integer.valueOf(entity));
				}
			}

			String srcdstMask = "";

			// Network lists append the mask from column 2, so an entity with mask 24 becomes
			// "<entity>/24".
			if (app.equalsIgnoreCase("SrcNetworkIN")
					|| app.equalsIgnoreCase("SrcNetworkOUT")
					|| app.equalsIgnoreCase("DstNetworkIN")
					|| app.equalsIgnoreCase("DstNetworkOUT")) {
				srcdstMask = (String) contentVec.get(2);
				entity = entity + "/" + srcdstMask;
			}
			// DSCP codes are replaced by their mapped names when dscpMapHash has them.
			if (app.equals("DscpIN") || app.equals("DscpOUT")) {
				if (NetFlowUtil.dscpMapHash.containsKey(entity)) {
					entity = (String) NetFlowUtil.dscpMapHash.get(entity);
				}
			} else if (app.equalsIgnoreCase("TosIN")
					|| app.equals("TosOUT")) {
				// The literal -883 is shown as "NA". Other values except Others are split into the
				// top three bits and four flag bits: 184 gives 5 followed by L, H, N and N.
				if ((entity.equalsIgnoreCase("-883"))) {
					entity = "NA";
				} else if (!entity.equalsIgnoreCase("Others")) {
					int tosin = Integer.parseInt(entity);
					entity = (tosin >>> 5)
							+ "   "
							+ (((tosin & 16) == 16) ? "L" : "N")
							+ "   "
							+ (((tosin & 8) == 8) ? "H" : "N")
							+ "   "
							+ (((tosin & 4) == 4) ? "H" : "N")
							+ "   "
							+ (((tosin & 2) == 2) ? "H" : "N");
				}
			}

			float traff = Float.parseFloat((String) contentVec.get(0));
			// Share of the total rounded to a whole percent: 150 out of 1000 gives 15. With tT at
			// 0, the float division gives Infinity or NaN, which Math.round turns into
			// Integer.MAX_VALUE or 0.
			int utilize = Math.round(traff * 100 / tT);

			tempDataVect.add(entity);
			tempDataVect.add(String.valueOf(traff));
			tempDataVect.add(String.valueOf(utilize));

			csvDataVect.add(tempDataVect);

		}

		return csvDataVect;
	}

	/*
	 * Method to populate the resultant data vector to CSV data vector for
	 * Conversation Report
	 */
	public Vector getConvCsvDataVect(Vector resVec, String tblN, String app,
			Vector csvDataVect) {
		// Header: source, destination, application, two port columns, protocol and DSCP, then four
		// translated address columns for raw tables when asaChk is set, then traffic.
		Vector tempColumnVect = new Vector();
		tempColumnVect.add(bundle.getString("Source"));
		tempColumnVect.add(bundle.getString("Destination"));
		tempColumnVect.add(bundle.getString("Application"));
		tempColumnVect.add(bundle.getString("pdf.SrcPort"));
		tempColumnVect.add(bundle.getString("pdf.DstPort"));
		tempColumnVect.add(bundle.getString("Protocol"));
		tempColumnVect.add(bundle.getString("DSCP"));

		if (tblN.indexOf("raw") != -1 && NetFlowUtil.asaChk) {
			tempColumnVect.add(bundle.getString("pdf.SrcIP"));
			tempColumnVect.add(bundle.getString("pdf.DstIP"));
			tempColumnVect.add(bundle.getString("pdf.SrcPort"));
			tempColumnVect.add(bundle.getString("pdf.DstPort"));
		}

		tempColumnVect.add(bundle.getString("pdf.Trafinbytes"));
		csvDataVect.add(tempColumnVect);

		for (int k = 0; k < resVec.size(); k++) {
			int m = 9;// Column index where the translated address columns start

			Vector contentVec = (Vector) resVec.get(k);

			// Row layout read here: 0 source, 1 destination, 2 application, 4 protocol, 5 traffic,
			// 6 and 7 the values shown under the two port headers, and 8 DSCP.
			String source = (String) contentVec.get(0);
			String destination = (String) contentVec.get(1);
			String appln = (String) contentVec.get(2);
			String srcDstPort = (String) contentVec.get(3);
			float traff = Float.parseFloat((String) contentVec.get(5));
			String appPortStart = (String) contentVec.get(6);
			String appPortEnd = (String) contentVec.get(7);
			String temp = (String) contentVec.get(8);
			String ProtocolName = "";

			String srcAddMask = source;
			String dstAddMask = destination;

			String dscp = temp;

			// Raw tables carry the protocol as is, converted only when it is not already a name;
			// other tables carry a numeric protocol id.
			if (tblN.indexOf("raw") != -1) {
				ProtocolName = (String) contentVec.get(4);
			} else {
				ProtocolName = getUtil()
						.getProtNameFromProtID(Integer
								.parseInt((String) contentVec.get(4)));
			}

			if (!(ReportDetailsUtil.getInstance()).isName(appln))
				appln = NetFlowCacheMgr.getSingletonInstance().getAppName(
						Integer.valueOf(appln));
			if (!(ReportDetailsUtil.getInstance()).isName(ProtocolName))
				ProtocolName = getUtil()
						.getProtNameFromProtID(Integer.parseInt(ProtocolName));

			// Network conversations carry masks at positions 9 and 10, so the translated columns
			// shift to start at 11, and addresses are shown as "address / mask".
			if (app.equalsIgnoreCase("ConvNetworkIN")
					|| app.equalsIgnoreCase("ConvNetworkOUT")) {

				String srcmask = (String) contentVec.get(9);
				String dstmask = (String) contentVec.get(10);
				m = m + 2;
				srcAddMask = source + " / " + srcmask;
				dstAddMask = destination + " / " + dstmask;

			}

			String xlatedSrcIP = "";
			String xlatedDstIP = "";
			String xlatedSrcPort = "";
			String xlatedDstPort = "";

			// Translated IP and port columns are read from m to m+3, only for raw tables with
			// asaChk set.
			if (tblN.indexOf("raw") != -1 && NetFlowUtil.asaChk) {

				xlatedSrcIP = (String) contentVec.get(m);
				xlatedDstIP = (String) contentVec.get(m + 1);
				xlatedSrcPort = (String) contentVec.get(m + 2);
				xlatedDstPort = (String) contentVec.get(m + 3);

			}

			if (NetFlowUtil.dscpMapHash.containsKey(temp)) {
				dscp = (String) NetFlowUtil.dscpMapHash.get(temp);
			}

			Vector tempDataVect = new Vector();

			tempDataVect.add(srcAddMask);
			tempDataVect.add(dstAddMask);
			tempDataVect.add(appln);
			tempDataVect.add(appPortStart);
			tempDataVect.add(appPortEnd);
			tempDataVect.add(ProtocolName);
			tempDataVect.add(dscp);

			if (tblN.indexOf("raw") != -1 && NetFlowUtil.asaChk) {
				tempDataVect.add(xlatedSrcIP);
				tempDataVect.add(xlatedDstIP);
				tempDataVect.add(xlatedSrcPort);
				tempDataVect.add(xlatedDstPort);
			}

			tempDataVect.add(String.valueOf(traff));
			csvDataVect.add(tempDataVect);
		}
		return csvDataVect;
	}

	/*
	 * Method to populate the resultant data vector to CSV data vector for Media Report
	 */
	public Vector getMediaCsvDataVect(Vector resVec, String app,
			Vector csvDataVect) {
		
		// Header of eleven columns, followed by one row per media result.
		Vector tempColumnVect = new Vector();
		tempColumnVect.add(bundle.getString("Source"));
		tempColumnVect.add(bundle.getString("Destination"));
		tempColumnVect.add(bundle.getString("Application"));
		tempColumnVect.add(bundle.getString("medianet.mediapackets"));
		tempColumnVect.add(bundle.getString("medianet.Octect"));
		tempColumnVect.add(bundle.getString("ipsla.Rtt"));
		tempColumnVect.add(bundle.getString("medianet.JitterMax"));
		tempColumnVect.add(bundle.getString("medianet.JitterMin"));
		tempColumnVect.add(bundle.getString("medianet.jitteravg"));
		tempColumnVect.add(bundle.getString("medianet.packetlost"));
		tempColumnVect.add(bundle.getString("medianet.packetlostrate"));
		int rownumber = 0;

		// On mssql the rows carry a leading extra column, so every read shifts by one; a missing
		// dbType property throws here.
		String dbType = System.getProperty("dbType");
		if (dbType.equals("mssql")) {
			rownumber = 1;
		}
		csvDataVect.add(tempColumnVect);

		for (int k = 0; k < resVec.size(); k++) {
			int m = 9;

			Vector contentVec = (Vector) resVec.get(k);

			String source = (String) contentVec.get(rownumber + 0);
			String destination = (String) contentVec.get(rownumber + 1);
			String appln = (String) contentVec.get(rownumber + 2);
			if (!(ReportDetailsUtil.getInstance()).isName(appln)) {
				appln = NetFlowCacheMgr.getSingletonInstance().getAppName(
						Integer.valueOf(appln));
			}

			String mediaPktCount = (String) contentVec.get(rownumber + 3);
			String mediaOctectCount = (String) contentVec.get(rownumber + 4);
			String rtt = (String) contentVec.get(rownumber + 5);
			String jitterMax = (String) contentVec.get(rownumber + 6);
			String jitterMin = (String) contentVec.get(rownumber + 7);
			String jitterAvg = (String) contentVec.get(rownumber + 8);
			String pktLost = "NA";
			// Packet loss stays "NA" unless the column has a value other than "NA", which is then
			// formatted as a packet count.
			if (contentVec.get(rownumber + 9) != null
					&& !contentVec.get(rownumber + 9).equals("NA")) {
				pktLost = (String) contentVec.get(rownumber + 9);
				pktLost = (ReportDetailsUtil.getInstance())
						.getKiloMegaPackets(Double.parseDouble(pktLost));
			}
			String pktLostRate = (String) contentVec.get(rownumber + 10);
			// The loss rate is divided by 100 and suffixed with " %", so "250" becomes "2.5 %"; a
			// null column leaves null in the row.
			if (contentVec.get(rownumber + 10) != null) {
				pktLostRate = (String) contentVec.get(rownumber + 10);
				double aDouble = Double.parseDouble(pktLostRate);
				aDouble = aDouble / 100;
				pktLostRate = Double.toString(aDouble) + " %";
			}
			Vector tempDataVect = new Vector();

			tempDataVect.add(source);
			tempDataVect.add(destination);
			tempDataVect.add(appln);
			tempDataVect
					.add((ReportDetailsUtil.getInstance())
							.getKiloMegaPackets(Double.parseDouble(mediaPktCount)));
			tempDataVect
					.add((ReportDetailsUtil.getInstance())
							.getKiloMegaBytes(Double.parseDouble(mediaOctectCount)));
			tempDataVect.add(rtt);
			tempDataVect.add(jitterMax);
			tempDataVect.add(jitterMin);
			tempDataVect.add(jitterAvg);
			tempDataVect.add(pktLost);
			tempDataVect.add(pktLostRate);

			csvDataVect.add(tempDataVect);
		}
		return csvDataVect;
	}
	/*
	 * Method to populate the resultant data vector to CSV data vector for
	 * Multicast Report
	 */
	public Vector getMulticastCsvDataVect(long totalMulticastTrf, Vector resVec,
			String app, Vector csvDataVect) {

		// Header of six columns, followed by one row per multicast result.
		Vector tempColumnVect = new Vector();

		Long utilize = 0L;
		tempColumnVect.add(bundle.getString("Source"));
		tempColumnVect.add(bundle.getString("Destination"));
		tempColumnVect.add(bundle.getString("Application"));
		tempColumnVect.add(bundle.getString("Volume"));
		tempColumnVect.add(bundle.getString("Packets"));
		tempColumnVect.add(bundle.getString("Utilization"));
		int rownumber = 0;

		String dbType = System.getProperty("dbType");
		// On mssql and postgres the rows carry a leading extra column, so every read shifts by
		// one.
		if (dbType.equals("mssql") || "postgres".equals(dbType)) {
			rownumber = 1;
		}
		csvDataVect.add(tempColumnVect);

		for (int k = 0; k < resVec.size(); k++) {
			Vector contentVec = (Vector) resVec.get(k);

			String source = (String) contentVec.get(rownumber + 0);
			String destination = (String) contentVec.get(rownumber + 1);
			String appln = (String) contentVec.get(rownumber + 2);
			if (!(ReportDetailsUtil.getInstance()).isName(appln)) {
				appln = NetFlowCacheMgr.getSingletonInstance().getAppName(
						Integer.valueOf(appln));
			}
			String octectCount = (String) contentVec.get(rownumber + 3);
			String pktCount = (String) contentVec.get(rownumber + 4);

			// Utilization is an integer percent of the total multicast octets: 2500 out of 10000
			// gives 25. With a zero total it is not computed and keeps the previous row's value, 0
			// for the first row.
			if (totalMulticastTrf != 0) {
				utilize = Long.parseLong(octectCount) * 100
						/ totalMulticastTrf;
			}
			Vector tempDataVect = new Vector();

			tempDataVect.add(source);
			tempDataVect.add(destination);
			tempDataVect.add(appln);
			tempDataVect.add((ReportDetailsUtil.getInstance())
					.getKiloMegaBytes(Double.parseDouble(octectCount)));
			tempDataVect.add(pktCount);
			tempDataVect.add(utilize.toString());

			csvDataVect.add(tempDataVect);
		}
		return csvDataVect;
	}

	/*
	 * Method to obtain the encoding from the nfa properties
	 */
	public String getEncoding() {
		// Reads the Encoding key of server.home/conf/netflow/nfa.properties. A missing file, a
		// read error or an absent key leaves "8859_1". try-with-resources closes the stream.
		String fname = System.getProperty("server.home") + File.separator
				+ "conf" + File.separator + "netflow" + File.separator
				+ "nfa.properties";
		String encoding = "8859_1";
		try {
			File propFile = new File(fname);
			Properties p = new Properties();
			try (FileInputStream in = new FileInputStream(propFile)) {
				p.load(in);
			}
			if (p.getProperty("Encoding") != null) {
				encoding = p.getProperty("Encoding");
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return encoding;
	}
    
   
}
