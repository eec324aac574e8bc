package com.adventnet.netflow.schedule;
import com.adventnet.netflow.beans.CSVGenerator;
import com.adventnet.netflow.beans.ComparePdfGenerator;
import com.adventnet.netflow.beans.GenerateQuery;
import com.adventnet.netflow.beans.PDFGenerator;
import com.adventnet.netflow.beans.ReportDetailsBean;
import com.adventnet.netflow.beans.TPDFGenerators;
import com.adventnet.netflow.flow.util.NetFlowUtil;
import com.adventnet.netflow.reportfilter.ReportProfile;
import com.adventnet.persistence.DataObject;
import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.TimeZone;
import java.util.Vector;
import java.util.logging.Logger;
import org.jfree.chart.ChartRenderingInfo;
import org.jfree.chart.JFreeChart;
import org.jfree.chart.axis.DateAxis;
import org.jfree.chart.entity.StandardEntityCollection;
import org.jfree.chart.servlet.ServletUtilities;
import org.jfree.data.time.TimeTableXYDataset;

/**
 * Builds one custom report file per interface or IP group, then mails the files and clears the
 * schedule directory.
 */
public class SchHandler {
    Logger nfLogger = Logger.getLogger("com.adventnet.netflow");

    ReportDetailsBean rBean = new ReportDetailsBean();
    TPDFGenerators pdfobject = new TPDFGenerators();
    GenerateQuery genQuery = GenerateQuery.getInstance();
    
    Vector devVect = new Vector();
    private String schSource = "";
    private String schName = "";
    private String jbosshome = System.getProperty("server.home");
    private boolean isBuss = false;
    private String fileName = "";
    private String getWhat = "dnsname";
    private DecimalFormat twoDigit = new DecimalFormat("0.00");
    public int repGenType = 1; 
    String beanTZone = "";
    
    /**
     * In interface mode devHash maps an interface id to a Vector of router name then interface
     * name; in IP-group mode it maps a group id to the group name.
     */
    public void getCustomReport(long sTime, long eTime, Hashtable devHash, String gOption,int stH,int edH, boolean isIPGroup, ArrayList cri, File dir, String emailId, String logicOp, boolean queryFlag)throws Exception{
        SimpleDateFormat display = new SimpleDateFormat ("yyyy-MM-dd HH:mm" );                             
        // TimeZone.getTimeZone falls back to GMT for an ID it does not recognise.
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
            Hashtable toPDFGenerator = new Hashtable();
            if(!isIPGroup){
                ifId = (String)ifEnum.nextElement();
                // Keys must be numeric strings; a NumberFormatException here reaches the outer
                // catch and abandons every remaining entry, the mail and the cleanup.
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
            // The query fills dataset as a side effect; the graph is drawn from it even when
            // result is empty.
            result = getQuery().getSchedule_CustomTraffic(sTime, eTime,ifId, dataset, gOption, ifSpeed, isIPGroup, 1, cri, logicOp, queryFlag, stH, edH, beanTZone);
            String yAxisUnit = (String) result.get("yaxis");
            dp = (String) result.get("datapoints");
            DateAxis xAxis = new DateAxis("Time");
             // This local shadows the fileName field.
             String fileName =generateGraphTimeSeries(dataset, xAxis, yAxisUnit, gOption, sTime, eTime, schName, ifName, null, dp);
            nfLogger.finer("image file name"+fileName);      
            // The statistics are read only when the query returned something; the casts expect
            // every key to be present.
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
                // Outbound figures are scaled with the same divisor as inbound.
                tabDivValueOut = tabDivValue;
                oneMinDiv =GenerateQuery.oneMinDiv;
                if(gOption.equalsIgnoreCase("speed")){
                    // Double division: a tabDivValue of zero gives Infinity or NaN rather than an
                    // exception. Example: deviation 600, oneMinDiv 60, divisor 300 give 120 before
                    // unit formatting.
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
                // An IP group has no router name, so generatePDF falls back to iName for the
                // directory.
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
                // In the IP-group branch the group id is also parsed as an Integer here, so group
                // ids must be numeric too.
                if(NetFlowUtil.ifOutSpeedHash.containsKey(new Integer(ifId))){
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
                // Both 95th-percentile values are always "-" in this method.
                toPDFGenerator.put("inNFth", in95th);
                toPDFGenerator.put("outNFth", out95th);
                toPDFGenerator.put("schname",schName);        
                toPDFGenerator.put("heading","Custom Report");
                toPDFGenerator.put("speedValue",speedValue);
                toPDFGenerator.put("outSpeedValue",outSpeed);
                toPDFGenerator.put("sDeviationIn", sDeviationIn1);
                toPDFGenerator.put("sDeviationOut", sDeviationOut1);
            for(int j=0;j<6;j++){
                Vector topTenVect=new Vector();
                getQuery().getCustomTopTen(queryParam[j], sTime, eTime, ifId, 10, topTenVect, false, isIPGroup, 1, false, cri, logicOp, queryFlag, stH, edH, beanTZone);
                // Index 0 and 1 are the application queries, so the order of queryParam decides
                // which lists get IP-to-DNS replacement.
                if((j>1) && (NetFlowUtil.ipaddDns == 1)){
                    int colNos[]={1};
                    topTenVect = getUtil().replaceIpWithDns(topTenVect,colNos);
                }
                // IN queries are measured against the inbound total, the rest against the outbound
                // total.
                if(queryParam[j].equalsIgnoreCase("ApplicationIN") || queryParam[j].equalsIgnoreCase("SourceIN") || queryParam[j].equalsIgnoreCase("DestinationIN")){
                    grandTotal=trafficInFloat;
                }else{
                    grandTotal=trafficOutFloat; 
                }
                
                 Vector tempVect = null;
            
                if(topTenVect!=null && topTenVect.size()>0){                    
                    // A result of exactly eleven rows is cut back to ten before the subtotal is
                    // taken, so the pie and tables show at most ten named rows plus "Others".
                    if(topTenVect.size()==11){
                        topTenVect.removeElementAt(10);
                    }
                    float subTotal = getUtil().getSubTotal(topTenVect,0);
                     // The remainder becomes an "Others" row, e.g. grand total 500 and subtotal
                     // 420 give "80.0". If the rows sum above the total, the total is raised to
                     // the subtotal instead.
                     if((grandTotal - subTotal) > 0){
                        tempVect = new Vector();
                            // The row keeps the four-column shape of the query rows, with the
                            // value as a string in column 0.
                            tempVect.add(0,new Float(grandTotal - subTotal).toString());
                            tempVect.add(1,"Others");
                            tempVect.add(2,"Others");
                            tempVect.add(3,"Others");                        
                        
                        topTenVect.add(topTenVect.size(),tempVect);
                    }else if(grandTotal < subTotal){
                        grandTotal = subTotal;
                    }
                }
                // Pie charts are drawn only for the two application queries.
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
                    // Eleven colours, one per possible slice: at most ten top-ten rows plus the
                    // "Others" row.
                    int[][] cols = {{252,180,36},{68,124,28},{180,228,100},{220,244,188},{252,252,56},{175,233,255},{128,205,234},{63,178,220},{244,204,132},{220,124,68},{164,60,60}};
            String filePNGName="";
            try
            {
                JFreeChart chart = rBean.getDashboardPieChart(topTenVect,dataKey,pieHeader,null,queryParam[j],sTime,eTime,ifId,strIsBuss,strIsIpGroup,grandTotal,getWhat,cols);
                long currTime = System.currentTimeMillis();      
                String filenamePrefix = "pieChart" + String.valueOf(currTime);
                // The prefix is a static JFreeChart setting, so it applies to every chart saved
                // afterwards in this JVM, not only to this one.
                ServletUtilities.setTempFilePrefix(filenamePrefix);
                ChartRenderingInfo info = new ChartRenderingInfo(new StandardEntityCollection());
            // Failure here is only printed; the report is then built without that pie key.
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
                // Totals are stored under the query name plus "totalTraffic", e.g.
                // "ApplicationINtotalTraffic".
                appliTotal = queryParam[j] + "totalTraffic";                
                toPDFGenerator.put(appliTotal,new Float(grandTotal));
                    
            }
            nfLogger.finer("PDF hash table data"+toPDFGenerator);
            generatePDF(toPDFGenerator,dir,ifId,"cust");
        }             
        // Mailing and cleanup run once, after every entry; an empty hash skips both.
        if(devHash != null && devHash.size()>0){
            // "-1" means no recipient; the files are still deleted below.
            if(!emailId.equals("-1")){
                Vector zipPdfFiles = new Vector();
                // zipPdf 0 sends one archive, any other value sends the files individually.
                if(NetFlowUtil.zipPdf == 0){
                  zipPdfFiles = readFilesAndZip(dir);
                }else{
                 zipPdfFiles = readPdfFiles(dir);    
                }
                DataObject mailDO = loadMailServerSettings();            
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
     * Writes one report under dir/<router or interface name>; profile reports use ifId for both
     * the folder and file name.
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
        if(type.equalsIgnoreCase("prof")){
            rName = ifId;
        }
        rName = removeSplChars(rName);
        ifName = removeSplChars(ifName);
        String schDirPath = dir.getPath();
        String outputFile = "";
        String inputFile ="";
        nfLogger.finer("Schedule dir path"+schDirPath);
        // With no router name, as for IP groups, the interface name names the folder.
        if(rName == null || rName.equals("")) rName = ifName;
        File routerDir = new File(schDirPath+File.separator+rName);
        if(!routerDir.exists()){
            // mkdir creates one level only, so dir must already exist.
            routerDir.mkdir();
        }        
        String routDirPath = routerDir.getPath();
        nfLogger.finer("Schedule router dir path"+routDirPath);
        PDFGenerator pdfObj = new PDFGenerator();
        ComparePdfGenerator cObj = new ComparePdfGenerator();
        NetFlowUtil nfu = NetFlowUtil.getInstance();
        // The Chinese template file is named with "zh_CN".
        String Locale = NetFlowUtil.Localevalue;
        if(Locale.equalsIgnoreCase("zh"))
                   Locale = "zh_CN";
        if(!schSource.equalsIgnoreCase("ipgroup")){
            // Relative template paths resolve against the process working directory.
            inputFile ="../webapps/netflow/html/"+Locale+"_conReport.xml";
        }else{
            inputFile ="../webapps/netflow/html/"+Locale+"_conReportIP.xml";
        }
        String fileType = "pdf";
        // The extension depends only on repGenType; the generator is chosen by type below.
        if(repGenType == 1) fileType = "csv";
        if(!schSource.equalsIgnoreCase("ipgroup")){
           // Example: router "R1", interface "eth0", id "5" and CSV give R1_eth0_5.csv.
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
              // Whether the file was written is only logged.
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
}
