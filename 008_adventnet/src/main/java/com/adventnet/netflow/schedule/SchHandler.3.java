package com.adventnet.netflow.schedule;
import com.adventnet.netflow.beans.GenerateQuery;
import com.adventnet.netflow.beans.ReportDetailsBean;
import com.adventnet.netflow.beans.ReportDetailsUtil;
import com.adventnet.netflow.flow.util.NetFlowUtil;
import com.adventnet.netflow.ipgroup.IPGroupConfiguration;
import com.adventnet.netflow.ipsla.TimeObject;
import com.adventnet.netflow.ipsla.reports.ChartUtil;
import com.adventnet.netflow.ipsla.reports.IpslaReportsAction;
import com.adventnet.netflow.profile.GlobalReports;
import java.io.File;
import java.io.PrintWriter;
import java.sql.Timestamp;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.ResourceBundle;
import java.util.TimeZone;
import java.util.Vector;

public class SchHandler {
    ResourceBundle bundle;

    ReportDetailsBean rBean=new ReportDetailsBean();
    GenerateQuery genQuery=GenerateQuery.getInstance();
    Hashtable sessionHash=new Hashtable();
    GlobalReports gloRep = new GlobalReports();
     Vector devVect = new Vector();
    private String schSource="";
    private String schName="";
    private String timeframe1="";
    private String stH="0";
    private String edH="0";
    private String schStH="0";
    private String schEdH="0";
    private String startingTime="";
    private String endingTime="";
    private String iIndex="";
    private String rName="";
    private String iName="";
    private String jbosshome=System.getProperty("server.home");
    private boolean isBuss=false;
    private long speed=1000000;
    private String fileName="";
    private LinkedHashMap linkINHash=new LinkedHashMap();
    private LinkedHashMap linkOUTHash=new LinkedHashMap();
    private Hashtable ht=new Hashtable();
    private DecimalFormat twoDigit=new DecimalFormat("0.00");
    private long startFull=0L;
    private long endFull=0L;
    private long[] timeFrame = new long[2];
    private String graphOption="speed";
    private int n_thres=0;
    private long endTime=0L;
    private int reportConstant;
    private boolean isIpGrp=false;
    String beanTZone = "";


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
           while(ifEnum.hasMoreElements()) {
               // For interfaces, devHash maps an index to a Vector of (router name, interface
               // name). For IP groups it maps the index to the group name, and the speed comes
               // from the header details.
               if(!isIpGrp){
                iIndex = (String)ifEnum.nextElement();
                // iIndex must be a numeric string here, otherwise the Integer conversion throws.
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

               // A reportConstant of 11 and these named periods use the fixed window in
               // timeFrame[0..1], given in milliseconds. Any other timeframe name is passed
               // through for the bean to resolve.
               if(reportConstant==11 || timeframe1.equals("Yesterday")  || timeframe1.equals("Last30Days")  || timeframe1.equals("Last7Days") || timeframe1.equals("Monthly") || timeframe1.equals("Weekly")){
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
                     // The lookup uses rName in both branches, but probe images are built only
                     // when isIpGrp is true and a probe exists. Only the first probe in the list
                     // is used.
                     List probeList=ipgConfig.getProbeId(rName);
                     if(isIpGrp && !probeList.isEmpty()){
                        TimeObject timeobj=new TimeObject(beanTZone);
                        ChartUtil.isFromTrafficPage=true;
                        // These unboxing casts throw if the result lacks "startTime" or "endTime".
                        // The outer catch then ends the whole loop, so no later interface gets a
                        // PDF and getPDFFiles is not called.
                        long endTimeFull=(Long)ht.get("endTime");
                        long startTimeFull=(Long)ht.get("startTime");
                        if(startTimeFull!=0 && endTimeFull!=0){
                            // Windows shorter than 2 hours and those between 2 and 25 hours both
                            // keep a time unit of 10; only windows longer than 25 hours drop to 5.
                            // For example, 6 hours gives 10 and 7 days gives 5.
                            int timeUnitSetter=10;
                            if((endTimeFull-startTimeFull) < 2*60*60*1000){
                               timeUnitSetter=10;
                            }else if((endTimeFull-startTimeFull) > 25*60*60*1000){
                               timeUnitSetter=5;
                            }
                            // The seconds are fixed at ":00" so the text has the yyyy-mm-dd
                            // hh:mm:ss form that Timestamp.valueOf requires. The wall-clock time
                            // is taken in beanTZone, and valueOf then reads it in the JVM's
                            // default zone.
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
                            probeID=(Long)probeList.get(0);
                            probeId=probeID.toString();
                            PrintWriter outer=null;
                            IpslaReportsAction repAct=new IpslaReportsAction();
                            dialsList=repAct.getDials(probeId,1,outer,timeobj,beanTZone);
                            // getDials returns the dial map at position 1, and getChartList
                            // returns the chart list at position 2, whose first map holds the
                            // image path.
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
                 // The out divisor defaults to the in divisor. Only the percentage option, and
                 // only when the result has "tableDivValueOut", gives it a separate value.
                 tabDivValueOut = tabDivValue;
                 oneMinDiv=genQuery.oneMinDiv;

                 if(graphOption.equalsIgnoreCase("percentage") && ht.containsKey("tableDivValueOut"))
                {
                        tabDivValueOut =(Long)ht.get("tableDivValueOut");
                }



                  // "-" is what the PDF shows when a 95th percentile is absent or zero.
                  String in95th =  "-";
                  String out95th =  "-";
                  if(ht.get("95thIN")!=null)
                        in95Val =  (Double)ht.get("95thIN");
                     if(ht.get("95thOUT")!=null)
                        out95Val =  (Double)ht.get("95thOUT");

                     // These volume-style defaults are replaced below when graphOption is speed or
                     // percentage.
                     sDeviationIn1=getUtil().getKiloMegaBytes(sDeviationIn);
                     sDeviationOut1=getUtil().getKiloMegaBytes(sDeviationOut);

                 if(graphOption.equalsIgnoreCase("speed")){
                     if(in95Val!=0)
                       in95th=getUtil().getKiloMegaBytesPS(((in95Val*oneMinDiv)/tabDivValue));
                     if(out95Val!=0)
                         out95th=getUtil().getKiloMegaBytesPS(((out95Val*oneMinDiv)/tabDivValue));

                      sDeviationIn1=getUtil().getKiloMegaBytesPS(((sDeviationIn*oneMinDiv)/tabDivValue));
                     sDeviationOut1=getUtil().getKiloMegaBytesPS(((sDeviationOut*oneMinDiv)/tabDivValue));


                 }else if(graphOption.equalsIgnoreCase("percentage")){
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
                         // Volume values are formatted unscaled, with no division by the table
                         // divisor.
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

                  // The traffic report shows the same speed for both directions.
                  String inSpeed=getUtil().getKiloMegaBytesPS(new Long(speed).doubleValue());
                  String outSpeed=inSpeed;

                    // sessionHash is a field shared by every interface in the loop and by later
                    // calls. Each put replaces the previous interface's value.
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
                    // For 1-minute data the table peak and min keys are not written at all.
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

                    // One PDF is generated per interface, keyed by its index. The PDFs are
                    // collected and mailed only once, after the loop.
                    generatePDF(sessionHash, dir, iIndex,"traffic");
         }
                getPDFFiles(devHash,dir,emailId);
    }catch(Exception e) {
    	e.printStackTrace();
    }
    }


    /**
     * Builds one comparison PDF covering several devices. The devices are either the top N by
     * matchCriteria or, when matchCriteria is -1, the keys of devHash.
     */
    public void getComp1Report(File dir,int repOpt,String emailId,String matchCriteria,Hashtable devHash,int stTime,int edTime) {
        try {
            int schSourceId = 0;
            String repType = "1";
            String customDev = "false";
            // These locals shadow the fields of the same names, so this method always queries with
            // isBuss false and with the graphOption set from repOpt.
            boolean isBuss = false;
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

            // A non-numeric matchCriteria throws here and is caught below, so no report is
            // produced.
            int matchCri = Integer.parseInt(matchCriteria);

            // Any source other than "interface" or "ipgroup" keeps id 0, the interface id.
            if(schSource.equalsIgnoreCase("interface")) {
                schSourceId = 0;
            } else if(schSource.equalsIgnoreCase("ipgroup")) {
                schSourceId = 1;
            }

            // repOpt 0 means percentage, 1 means speed, and any other value means volume. The same
            // repOpt also drives top-N ranking and "sortValue".
            if(repOpt == 0) {
                graphOption = "percentage";
            }else if(repOpt == 1) {
                    graphOption = "speed";
                 }else {
                        graphOption = "volume";
                     }
                Hashtable speedHash = gloRep.getSpeed(schSourceId,isBuss);
                Hashtable nameHash = gloRep.getNames(schSourceId);
                if(matchCri!=-1) {
                    devVect = gloRep.getTopNdevices(schSourceId,matchCri,repOpt,startFull,endFull);
                }else {
                        // devVect is a field, and this branch appends to it without clearing. The
                        // top-N branch instead replaces it.
                        Enumeration ifEnum = devHash.keys();
                        while(ifEnum.hasMoreElements()) {
                            devVect.add((String)ifEnum.nextElement());
                        }
                    }
                // This is a static field, so the device list is visible to every ReportDetailsBean
                // user.
                ReportDetailsBean.devVect = devVect;
                String starttime  = display.format(new Date(startFull));
                String endtime  = display.format(new Date(endFull));
                String topN = Integer.toString(matchCri);

            // This local table shadows the field, so each comparison report starts empty.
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
                 // These timeframes query by the absolute window startFull to endFull. All others
                 // pass the timeframe name and the stTime/edTime hours.
                 if (timeframe1.equals("Yesterday") || timeframe1.equals("Today") || timeframe1.equals("custom") || timeframe1.equals("6Hour")){
                    tFlag = "true";
                }
                else{
                        tFlag = "false";
                }
                 for(int i=0;i<devVect.size();i++){
                   iI=(String)devVect.get(i);
                   // Every device in devVect needs an entry in speedHash. Long.parseLong of null
                   // throws and ends the whole report.
                   speed=Long.parseLong((String)speedHash.get(iI));
                   displayName = (String)nameHash.get(iI);

                   String speedValue= reportDetailsU.getKiloMegaBytesPS(new Long(speed).doubleValue());
                   String outSpeed=speedValue;
                   // A separately known out speed overrides the displayed out speed. Otherwise
                   // outSpeed equals speedValue.
                   if(NetFlowUtil.ifOutSpeedHash.containsKey(new Integer(iI)))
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
                    // Each device's results are stored under its own id, next to the fixed keys.
                    sessionHash.put(iI,hasht);

                 }
                sessionHash.put("rName",schName);
                sessionHash.put("ipGroupName",schName);
                // schStH and schEdH must be numeric strings, or the Integer constructor throws.
                sessionHash.put("stTime",new Integer(schStH));
                sessionHash.put("edTime",new Integer(schEdH));
                // The comparison PDF is named after the schedule, not after a device.
                generatePDF(sessionHash, dir, schName,"comp1");

                getPDFFiles(devHash,dir,emailId);
            }
            catch(Exception e) {
            	e.printStackTrace();
            }
        }

}
