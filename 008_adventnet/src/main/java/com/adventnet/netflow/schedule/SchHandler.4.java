package com.adventnet.netflow.schedule;

import com.adventnet.netflow.beans.ReportDetailsBean;
import com.adventnet.netflow.beans.ReportDetailsUtil;
import com.adventnet.netflow.flow.util.NetFlowUtil;
import com.adventnet.netflow.flow.util.TimeZoneUtil;
import com.adventnet.netflow.profile.GlobalReports;
import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Enumeration;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.ResourceBundle;
import java.util.TimeZone;
import java.util.Vector;

public class SchHandler {
    ResourceBundle bundle;

    ReportDetailsBean rBean = new ReportDetailsBean();
    Hashtable sessionHash = new Hashtable();

    GlobalReports gloRep = new GlobalReports();

    private String schSource = "";
    private String schName = "";
    private String stH = "0";
    private String edH = "0";
    private String schStH = "0";
    private String schEdH = "0";
    private String startingTime = "";
    private String endingTime = "";
    private String iIndex = "";

    private String rName = "";
    private String iName = "";

    private String jbosshome = System.getProperty("server.home");

    private boolean isBuss = false;
    private long speed = 1000000;
    private String getWhat = "dnsname";
    private String app = "TosIN";
    private String reportType;
    private long startFull = 0L;
    private long endFull = 0L;
    private String graphOption = "speed";
    private int reportConstant;
    private boolean isIpGrp = false;
    private int showRows = 100;
    private int pageCount = 1;
    private float tT = 0;

    public int repGenType = 1;

    String beanTZone = "";

    public void getComp2Report(File dir, Hashtable devHash, int repOpt,
            String emailId, String report_schedule) {
        try {
            int schSourceId = 0;
            String iIndex = "";
            // These locals shadow the fields of the same name. startFull, endFull, beanTZone,
            // schSource, schName and reportConstant are read from the fields.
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

            // Only the last key the enumeration yields is kept. Hashtable gives no order, so with
            // more than one key in devHash, which one is reported is not fixed.
            while (ifEnum.hasMoreElements()) {
                if (!isIpGrp) {
                    iIndex = (String) ifEnum.nextElement();
                } else {
                    iIndex = (String) ifEnum.nextElement();
                }
            }
            // Any other source value leaves schSourceId at 0, the interface lists.
            if (schSource.equalsIgnoreCase("interface")) {
                schSourceId = 0;
            } else if (schSource.equalsIgnoreCase("ipgroup")) {
                schSourceId = 1;
            }
            Hashtable nameHash = gloRep.getNames(schSourceId);

            // If speedHash has no entry for iIndex, parseLong throws and the whole report is
            // abandoned by the catch below.
            Hashtable speedHash = gloRep.getSpeed(schSourceId, isBuss); // false
                                                                        // for
                                                                        // all
                                                                        // interfaces
            long speed = Long.parseLong((String) speedHash.get(iIndex));
            displayName = (String) nameHash.get(iIndex);
            String speedValue = reportDetailsU.getKiloMegaBytesPS(new Long(
                    speed).doubleValue());
            String outSpeed = speedValue;
            // iIndex must parse as an integer here, or the report is abandoned.
            if (NetFlowUtil.ifOutSpeedHash.containsKey(new Integer(iIndex))) {
                tempSpeed = ((Long) NetFlowUtil.ifOutSpeedHash.get(new Integer(
                        iIndex))).longValue();
                outSpeed = reportDetailsU.getKiloMegaBytesPS(new Long(tempSpeed)
                        .doubleValue());
            }
            SimpleDateFormat display = new SimpleDateFormat("yyyy-MM-dd HH:mm");
            // An empty or unknown zone ID gives GMT.
            display.setTimeZone(TimeZone.getTimeZone(beanTZone));
            String stT = display.format(new Date(startFull));
            String enT = display.format(new Date(endFull));
            // An unmatched schedule leaves time at "day".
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
            // reportConstant always decides how many periods are built. The schedule above only
            // picks time, and the counts 7, 4 and 12 are overwritten here.
            entry = reportConstant;

            Hashtable sessionHash1 = new Hashtable();
            sessionHash1.put("dashBoard", "false");
            sessionHash1.put("displayName", displayName);
            sessionHash1.put("reptype", "2");
            sessionHash1.put("startingtime", "stime");
            sessionHash1.put("endingtime", "etime");
            sessionHash1.put("TimeZone", "beanTZone");
            sessionHash1.put("timeframe", time);
            sessionHash1.put("entry", entry);
            sessionHash1.put("compareSessionHash", sessionHash);
            if (time.equalsIgnoreCase("day")) {
                Vector mytime = TimeZoneUtil.getToday(beanTZone);
                Date timeNow = (Date) mytime.remove(0);
                Date dateStart = (Date) mytime.remove(0);

                // Truncates to a whole minute, so 10:15:42.500 becomes 10:15:00.000.
                long dayStart = dateStart.getTime() / (1000 * 60) * (1000 * 60);
                int j = 1;
                for (int i = 0; i < entry; i++) {
                    // The int products must stay below 2,147,483,647. Twenty-four days is
                    // 2,073,600,000 ms, but 25 days would overflow, so past i = 24 the offset is
                    // split into a fixed 24 days plus j days. For example, i = 25 gives 24 + 1 =
                    // 25 days back. The j term itself stays within int only while j ≤ 24, that is,
                    // entry ≤ 49.
                    if (i <= 24) {
                        startTimeFull = dayStart - 24 * i * 60 * 60 * 1000;
                    } else {
                        startTimeFull = dayStart - (24 * 24 * 60 * 60 * 1000)
                                - 24 * j * 60 * 60 * 1000;
                        j++;
                    }
                    // One day minus one minute: a start at 00:00 ends at 23:59 the same day.
                    endTimeFull = startTimeFull + 1000 * 60 * 60 * 24 - 60
                            * 1000;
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
                    // This key is overwritten on every pass, so after the loop it holds the last,
                    // oldest period. Every period is also kept in the compare map under its start
                    // time.
                    sessionHash1.put(iIndex, hasht);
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
                for (int i = 0; i < entry; i++) {
                    int temp = calendar.get(Calendar.WEEK_OF_YEAR);
                    // Week 1 minus one rolls into the last week of the previous year under the
                    // lenient calendar. DAY_OF_WEEK 1 is Sunday, so each period runs Sunday 00:00
                    // to Saturday 23:59. The first pass yields the week before the current one.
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
                for (int i = 0; i < entry; i++) {
                    int temp = calendar.get(Calendar.MONTH);
                    // January minus one gives -1, which the lenient calendar resolves to December
                    // of the previous year.
                    calendar.set(Calendar.MONTH, temp - 1);
                    // DATE is set to 1 before any field is read back. Otherwise a date such as 31
                    // March would roll into early March when the month becomes February.
                    calendar.set(Calendar.DATE, 1);
                    calendar.clear(Calendar.HOUR);
                    calendar.set(Calendar.HOUR_OF_DAY, 0);
                    calendar.set(Calendar.MINUTE, 0);
                    calendar.set(Calendar.SECOND, 0);

                    startTimeFull = calendar.getTimeInMillis();
                    // The end bound is written into the same calendar. The next pass reads MONTH
                    // from it, so each pass steps one month further back, starting with the month
                    // before the current one.
                    calendar.set(
                            Calendar.DATE,
                            (int) calendar
                                    .getActualMaximum(Calendar.DAY_OF_MONTH));
                    calendar.clear(Calendar.HOUR);
                    calendar.set(Calendar.HOUR_OF_DAY, 23);
                    calendar.set(Calendar.MINUTE, 59);
                    calendar.set(Calendar.SECOND, 59);

                    endTimeFull = (long) calendar.getTimeInMillis();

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
            generatePDF(sessionHash1, dir, schName, "comp2");
            getPDFFiles(devHash, dir, emailId);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Builds one PDF per key in devHash, each with an IN pass and an OUT pass of the top-N query.
     * getPDFFiles is called once, after all keys are processed.
     */
    public void getApplicationSrcDestReport(Hashtable devHash, File dir,
            String emailId, boolean queryFlag) {
        try {
            String ipgrpname = "";

            String ipGrp = "false";
            Enumeration ifEnum = devHash.keys();
            Vector ifVect = null;
            while (ifEnum.hasMoreElements()) {
                // A fresh vector per key. getAppCsvDataVect gets both directions of this key only.
                Vector csvDataVect = new Vector();
                // In interface mode each value must be a Vector holding rName at 0 and iName at 1.
                // In IP group mode each value must be the group name as a String. The wrong shape
                // throws ClassCastException and ends the whole loop.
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
                // reportType must be non-null. An unmatched type keeps app from the previous key,
                // or "TosIN" at first, and the OUT pass then leaves it unchanged.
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
                // Pass 0 uses the IN name chosen above. Pass 1 switches it to the matching OUT
                // name.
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
                    // stH and edH must be numeric. A parse failure aborts all remaining keys and
                    // the getPDFFiles call.
                    tT = rBean.getTopTenResult(app, startFull, endFull,
                            iIndex, resVect, showRows, getWhat, true, isIpGrp,
                            pageCount, false, null, false, false, false,
                            Integer.parseInt(stH), Integer.parseInt(edH),
                            queryFlag, false, false, beanTZone, "false");
                    pieChartLoc = rBean.generatePieChartHandler(resVect,
                            dataKey, pieTitle, null, app);
                    float subTotal = ReportDetailsUtil.getInstance()
                            .getSubTotal(resVect, 0);
                    float prevSubTotal = subTotal;
                    // When the query total exceeds the sum of the rows returned, the remainder is
                    // appended as an "Others" row so the slices add up to the total. For example,
                    // tT 500 and subTotal 420 give an "Others" row of 80.0. When the rows sum to
                    // more than tT, tT is raised to that sum so shares never pass 100%.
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

                    // The continue also skips the storage below. sessionHash is a field that is
                    // never cleared between keys, so resultVector1, app1, tT1 and pieChartLoc1
                    // keep whatever an earlier key or call left.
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
                    // Pass 0 fills the plain keys and pass 1 fills the keys ending in 1.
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
                // bundle must be set before this method runs, or this call throws and no further
                // PDFs are produced.
                sessionHash.put("topHeadings", bundle.getString("ApplicationReport"));
                // Mirrors the OUT skip above: IP group source and destination reports show one
                // direction.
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

}
