package com.adventnet.netflow.schedule;
import com.adventnet.netflow.beans.ReportDetailsBean;
import com.adventnet.netflow.flow.util.NetFlowCacheMgr;
import com.adventnet.netflow.flow.util.NetFlowUtil;
import com.adventnet.netflow.flow.util.TimeZoneUtil;
import com.adventnet.netflow.medianet.GenerateMediaNetReports;
import com.adventnet.netflow.reportfilter.ReportFilterUtil;
import com.adventnet.netflow.reportfilter.ReportProfile;
import com.adventnet.netflow.utils.DBQueryUtil;
import com.adventnet.persistence.DataObject;
import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Locale;
import java.util.ResourceBundle;
import java.util.TimeZone;
import java.util.Vector;
import javax.servlet.http.HttpSession;

/**
 * Builds scheduled reports (profile, medianet and multicast) into a directory and can mail them.
 * The fields are shared state, so the per-interface loops overwrite them on each pass. One
 * instance should not run two reports at once.
 */
public class SchHandler
{
    
    ResourceBundle bundle;
    private static String locale1 = NetFlowUtil.Localevalue;
    private long startFull = 0;
    private long endFull = 0;
    private long endTime = 0;

    ReportDetailsBean rBean = new ReportDetailsBean();
    String beanTZone = "";

    Hashtable sessionHash = new Hashtable();

    private String schName = "";
    private String startingTime = "";
    private String endingTime = "";
    private String iIndex = "";
    private String rName = "";
    private String iName = "";

    private boolean isBuss = false;
    private long speed = 1000000L;

    /**
     * Writes one report for a profile into dir and mails it unless emailId is "-1". The first row
     * supplies the name, period and hours, and every row adds one report id. An empty result, or a
     * period outside 1..11, throws here; the catch below only prints it.
     */
    public void getReportProfile(String profID, java.io.File dir, String emailId) {
        try {
            Locale L = new Locale(locale1);

            // This local bundle hides the field of the same name. The medianet and multicast
            // methods read the field, not this one.
            ResourceBundle bundle = ResourceBundle.getBundle("resources/ApplicationResources", L);
            String repFor[] = { bundle.getString("LastHour"), bundle.getString("Last6HourReport"), bundle.getString("Today"), bundle.getString("Last24Hours"), bundle.getString("PreviousDay"), bundle.getString("Last7Days"), bundle.getString("PreviousWeek"), bundle.getString("Last30days"), bundle.getString("PreviousMonth"), bundle.getString("lastquarter"), bundle.getString("Custom") };
            int repFor_val[] = { 1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11 };
            long timeFrame1[] = new long[2];
            // profile ids are numeric; parsing keeps arbitrary text out of the query
            String qry = "select REPORT_ID,PROFILE_NAME,TIMEPERIOD,REPORT_START_TIME,REPORT_END_TIME from ReportProfileDetails,ProfileToReportsMap where ProfileToReportsMap.PROFILE_ID=ReportProfileDetails.PROFILE_ID and ProfileToReportsMap.PROFILE_ID =" + Long.parseLong(profID.trim());

            Vector reportsVect = DBQueryUtil.getInstance().getResult(qry,5);
            ArrayList totReports = new ArrayList();

            String profileName = (String) ((Vector) reportsVect.get(0)).get(1);

            int timePeriod = Integer.parseInt((String) ((Vector) reportsVect.get(0)).get(2));
            // Stored periods are 1-based: 3 maps to "Today" and 11 to "Custom".
            String timePeriodName = repFor[timePeriod - 1];
            String sThour = "0";
            String eThour = "0";
            ReportDetailsBean reportDetailsB = new ReportDetailsBean();
            if (timePeriod != 11) {
                timeFrame1 = ReportFilterUtil.getInstance().getTimeMillis(timePeriod, beanTZone);
                sThour = (String) ((Vector) reportsVect.get(0)).get(3);
                eThour = (String) ((Vector) reportsVect.get(0)).get(4);
                // A stored "00" becomes "0", the same value used when no hours apply, as in the
                // custom branch.
                if (sThour.equals("00")) {
                    sThour = "0";
                }
                if (eThour.equals("00")) {
                    eThour = "0";
                }
            }
            else {
                String startTime = (String) ((Vector) reportsVect.get(0)).get(3);
                String endTime = (String) ((Vector) reportsVect.get(0)).get(4);
                Vector custTimeVect = TimeZoneUtil.getCustomStartEndTime(startTime, endTime, beanTZone);
                // These locals hide the startFull and endFull fields, which this method leaves
                // unchanged.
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

            // This writes a static field on ReportProfile, so it affects every report built after
            // it, not just this one. Any value other than 1 gives pdf.
            if (repGenType == 1) {
                ReportProfile.reportType = "csv";
            }
            else {
                ReportProfile.reportType = "pdf";
            }
            // Requests page 1 with up to 100 rows. A null result means no file, no mail and no
            // status update.
            Hashtable retHash = reportDetailsB.getTopTenResultFromMemoryTable(profID, timeFrame1[0], timeFrame1[1], 1, 100, totReports, profileName, timePeriodName, beanTZone);

            if (retHash != null) {
                Hashtable criteriaList = reportDetailsB.getCriteriaList(profID);
                SimpleDateFormat display = new SimpleDateFormat("yyyy-MM-dd HH:mm");
                // TimeZone.getTimeZone falls back to GMT for an ID it does not recognise.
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
                repProf.setHashDetails(retHash, mainHash);

                generatePDF(retHash, dir, profileName, "prof");

                if (!emailId.equals("-1")) {
                    Vector zipPdfFiles = new Vector();
                    // If zipPdf is 0 the files are zipped into one attachment; otherwise each pdf
                    // is sent on its own.
                    if (NetFlowUtil.zipPdf==0) {
                        zipPdfFiles = readFilesAndZip(dir);
                    }
                    else{
                        zipPdfFiles = readPdfFiles(dir);
                    }
                    DataObject mailDO = loadMailServerSettings();
                    sendMail(zipPdfFiles, mailDO, emailId, null);
                }
                // Files are deleted only after sendMail returns, so the attachments are read
                // before they are removed.
                deleteFiles(dir, schName);
                updateStatusTable();
            }
        }
        catch (Exception e) {
            e.printStackTrace();
        }
    }


    public int repGenType = 1;// 1: csv 0:pdf

   

    private String reportType;

    GenerateMediaNetReports genMediaRep = new GenerateMediaNetReports();

    private boolean isIpGrp = false;
    private String schStH = "0";
    private String schEdH = "0";

    private String app = "TosIN";

    private String getWhat = "dnsname";

    private Hashtable ht = new Hashtable();

    private int showRows = 100;
    private int pageCount = 1;


    /**
     * Writes one file per devHash key, each holding an IN pass and an OUT pass. For interfaces the
     * value is a Vector of router name and interface name; for IP groups it is the group name. An
     * exception stops the remaining keys, and getPDFFiles is then never called.
     */
    public void getMedianetReport(Hashtable devHash, java.io.File dir, String emailId, boolean queryFlag, int stTime, int edTime) {
        try {
            String ipgrpname = "";

            String ipGrp = "false";

            String showIN = "true";

            Enumeration ifEnum = devHash.keys();

            Vector ifVect1 = null;

            boolean isNetwork = true;

                // sessionHash is reused for every key. Each key re-puts the same entries, so
                // nothing from the previous interface shows up in its file.
                while (ifEnum.hasMoreElements()) {
                    //csvDataVect is vector for CSV data
                    Vector csvDataVect = new Vector();

                    // app is reset to the IN variant for each key because the OUT pass switches
                    // it. A reportType other than "media" or "mediaN" keeps whatever app already
                    // holds, which starts as "TosIN".
                    if (reportType.equalsIgnoreCase("media")) {
                        isNetwork = false;
                        app = "MediaNetIN";
                    }
                    else if (reportType.equalsIgnoreCase("mediaN")) {
                        isNetwork = true;
                        app = "MediaNetNetworkIN";
                    }

                    // Both branches call nextElement exactly once per loop, keeping the loop in
                    // step with hasMoreElements.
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

                    Vector ifVect = new Vector();
                    ifVect.add(iIndex);

                    long rid = 0;

                    // rid stays 0 for IP groups and when isBuss is set.
                    if (!isIpGrp && !isBuss) {
                        rid = NetFlowCacheMgr.getSingletonInstance().getRouterID(new Integer(iIndex)).intValue();

                    }

                    // j == 0 is the IN pass and j == 1 is the OUT pass. The OUT pass stores its
                    // results under the same keys with a "1" suffix.
                    for (int j = 0; j < 2; j++) {

                        // Only the two IN apps switch to OUT. Any other app runs the same query
                        // twice.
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
                        String aa = "";
                        String bb = "";
                        float totalMediaOctets = 0;
                        float totalFlowOctets = 0;

                        Vector octetVec = new Vector();

                        HttpSession session = null;
                        Hashtable chartInstancePoll = new Hashtable();
                        Vector allmediaRows = new Vector();

                        String pieGraphFile = "";

                        // RGB triples: two colours for the pie chart and ten series colours for
                        // the volume chart.
                        int colsForPie[][] = { { 55, 149, 212 }, { 55, 212, 112 } };

                        int cols[][] = { { 55, 149, 212 }, { 78, 168, 62 }, { 232, 218, 21 }, { 214, 137, 186 }, { 224, 20, 71 }, { 0, 51, 51 }, { 102, 0, 102 }, { 0, 102, 255 }, { 102, 51, 0 }, { 255, 153, 0 } };

                        octetVec = genMediaRep.getAllMediaReports(app, rid, ifVect, allmediaRows, chartInstancePoll, startFull, endFull, getWhat, pageCount, showRows, showIN, orderByField, groupByField, isBuss, stTime, edTime, queryFlag, beanTZone);

                        // Element 0 holds the media octets and element 1 the total flow octets,
                        // both as strings. When the vector is empty both totals stay 0, and a
                        // non-numeric string throws NumberFormatException.
                        if (!octetVec.isEmpty()) {
                            aa = (String) octetVec.get(0);
                            bb = (String) octetVec.get(1);
                            totalMediaOctets = Float.valueOf(aa);
                            totalFlowOctets = Float.valueOf(bb);
                        }

                        String graphFile = rBean.medianetChart(chartInstancePoll, session, startFull, endFull, cols, true, 750, 270, orderByField, groupByField, false, beanTZone);
                        pieGraphFile = rBean.mediaPieChartForTotal(octetVec, session, 250, 250, colsForPie);


                        sessionHash.put("TimeZone", beanTZone);
                        sessionHash.put("rName", rName);
                        sessionHash.put("iName", iName);
                        sessionHash.put("sTime", startingTime);
                        sessionHash.put("eTime", endingTime);
                        // Always stored as false, whatever the isBuss field holds.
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

                            // Puts app and showIN back to their IN values so the next key starts
                            // with the IN pass.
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
                    // Runs once per key after both passes, so the file named by iIndex sees both
                    // the IN and the OUT entries.
                    generatePDF(sessionHash, dir, iIndex, "medianet");  //Here an invoking generatePDF method for MediaNet report.
                }
            // Runs only after every key has produced its file.
            getPDFFiles(devHash, dir, emailId);
        }
        catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Same layout as the medianet report. A file is written only for keys whose router passes
     * isMulticastRouters; other keys produce nothing.
     */
    public void getMulticastReport(Hashtable devHash, java.io.File dir, String emailId, boolean queryFlag, int stTime, int edTime) {
        try {
            String ipgrpname = "";

            String ipGrp = "false";

            String showIN = "true";

            Enumeration ifEnum = devHash.keys();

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
                // For IP groups or when isBuss is set, routerip stays "0" and that value goes to
                // isMulticastRouters.
                if (!isIpGrp && !isBuss) {
                    rid = NetFlowCacheMgr.getSingletonInstance().getRouterID(new Integer(iIndex)).intValue();
                    int ridint=(int)rid;
                    // routerDetails is looked up with an int boxed as Integer, and element 0 of
                    // its entry is the router IP. A router with no entry throws
                    // NullPointerException, which ends the whole run.
                    Vector routerDetailVect=(Vector)routerDetails.get(ridint);
                    routerip = (String) routerDetailVect.get(0);
                }
                
                if(NetFlowUtil.isMulticastRouters(routerip)) {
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



                    // The medianet report orders by "All"; this one orders by "volume".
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

                    String graphFile = "nodataimage.gif";

                   // This local ht hides the field ht. When it is null the graph stays
                   // "nodataimage.gif", the totals stay 0 and the strings stay empty.
                   Hashtable ht = rBean.getMulticastGraphPageResults(app, allmulticastRows, ifVect, rid, session, groupByField, orderByField, isBuss, startFull, endFull, getWhat, pageCount, showRows, showIN,speed, false, "", "", stTime, edTime, queryFlag, beanTZone);

                    if(ht!=null){
                        graphFile=(String)ht.get("graphLoc");
                        // Unboxing throws NullPointerException if the result lacks either total.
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
                // Inside the multicast-router check, so skipped keys leave no file and no CSV
                // data.
                sessionHash.put("csvDataVect", csvDataVect);
                generatePDF(sessionHash, dir, iIndex, "multicast");   //Here an invoking generatePDF method for Multicast report.
            } 
            }

            // Called once, after all keys have run.
            getPDFFiles(devHash, dir, emailId);
        }
        catch (Exception e) {
            e.printStackTrace();
        }
    }


    

}
