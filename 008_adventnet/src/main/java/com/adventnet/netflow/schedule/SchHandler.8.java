package com.adventnet.netflow.schedule;
import com.adventnet.netflow.beans.ReportDetailsBean;
import com.adventnet.netflow.flow.util.NetFlowUtil;
import com.adventnet.netflow.utils.DBQueryUtil;
import com.adventnet.persistence.DataObject;
import java.io.File;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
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
 * Builds scheduled NetFlow PDF reports, mails them, then deletes the generated files and updates
 * the status table.
 */
public class SchHandler {

	 Logger nfLogger = Logger.getLogger("com.adventnet.netflow");
	 ReportDetailsBean rBean=new ReportDetailsBean();
	 private  String schName="";                 // Holds schedule name
	 private String jbosshome=System.getProperty("server.home");
	 private boolean isBuss=false;
	 private String fileName="";
	 private String getWhat="dnsname";
	 private DecimalFormat twoDigit=new DecimalFormat("0.00");
	 String beanTZone = "";



	/**
	 * Mails the PDFs already in dir unless emailId is "-1", then always deletes them and updates
	 * status; a null or empty devHash skips all of it.
	 */
	public void getPDFFiles(Hashtable devHash,File dir,String emailId) {
		try {
			if (devHash!=null && devHash.size()>0) {
			if(!emailId.equals("-1")){
				Vector zipPdfFiles=new Vector();
				// A zipPdf value of 0 sends one zip; any other value sends the PDF files
				// individually.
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
	 	Hashtable toPDFGenerator;
	 	SimpleDateFormat display = new SimpleDateFormat("yyyy-MM-dd HH:mm");
	    // An unrecognised time zone ID makes TimeZone fall back to GMT, so the report's start and
	    // end labels would then be in GMT.
	    display.setTimeZone(TimeZone.getTimeZone(beanTZone));
	    String stDispTime = display.format(new Date(sTime));
        String edDispTime = display.format(new Date(eTime));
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
			// IP groups report only four directions; noOfParam must stay equal to the length of
			// queryParam, or the loop below goes out of bounds.
			queryParam = new String[]{"ApplicationIN","ApplicationOUT","DestinationIN","SourceOUT"};
			noOfParam=4;
			String qry = "Select IP_GROUP_ID, IP_GROUP_SPEED from IPGroups where IP_GROUP_STATE=0";			
			ipSpeedHash = DBQueryUtil.getInstance().execForTwoCols(qry);					
		}
		try {
			Enumeration ifEnum = devHash.keys();

		while(ifEnum.hasMoreElements())
		{
			toPDFGenerator = new Hashtable();
			if(!isIPGroup){
				ifId = (String)ifEnum.nextElement();

				 // Interface keys must be numeric strings; a non-numeric key throws here, and the
				 // outer catch then also stops mailing and cleanup.
				 ifSpeed = NetFlowUtil.getInstance().getInterfaceSpeedDB(new Integer(ifId));

				 ifVect=(Vector)devHash.get(ifId);
			 	 rName=(String)ifVect.get(0);
			 	 ifName=(String)ifVect.get(1);
			}else{
				ipId = (String)ifEnum.nextElement();
				if(ipSpeedHash!=null && ipSpeedHash.containsKey(ipId)){
					ifSpeed=new Long((String)ipSpeedHash.get(ipId)).longValue();
				}
			 // The code below uses ifId for both modes, so it is set to the group id here.
			 ifId=ipId;
			 ipGroupName=(String)devHash.get(ipId);
			 rName=ipGroupName;
			}
			TimeTableXYDataset dataset = new TimeTableXYDataset();

		 	Hashtable result  = getQuery().populateDatasetCReport(sTime,eTime,ifId,dataset,gOption,ifSpeed,stH,edH,false,queryFlag,true,1,beanTZone);

		 	String yAxisUnit = (String)result.get("yaxis");
		 	DateAxis xAxis = new DateAxis("Time");
	   	 	// A missing group 95th value stays 0.0 in the graph.
	   	 	double[] percentile = new double[2];
	   	 	String dp = (String) result.get("datapoints");
	   	 	if(result.get("95thIN_GRP") != null)
	   	 		percentile[0] = (Double)result.get("95thIN_GRP");
	   	 	if(result.get("95thOUT_GRP") != null)
	   	 		percentile[1] = (Double)result.get("95thOUT_GRP");
		  	// This local fileName hides the field of the same name.
		  	String fileName = generateGraphTimeSeries(dataset,xAxis,yAxisUnit,gOption,sTime,eTime,schName,ifName,percentile,dp);
		   	float trafficInFloat = ((Double) result.get("TrafficINDoubleTotal")).floatValue();
		 	float trafficOutFloat = ((Double) result.get("TrafficOUTDoubleTotal")).floatValue();
		 	String trafficInPeak = "";
		 	String trafficInMin ="";
		 	String trafficOutPeak ="" ;
		 	String trafficOutMin ="";
	   	 	// 1Min, 5Min and 15Min datapoints read the raw peak and min values; any other
	   	 	// resolution reads the table variants.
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
		 	// Percentage output uses a separate OUT divisor only when the query supplied one.
		 	if(gOption.equalsIgnoreCase("percentage") && result.containsKey("tableDivValueOut")){
		 		tabDivValueOut = (Long)result.get("tableDivValueOut");
		 	}
		 	
			double in95Val = 0,out95Val = 0;
			String speedValue = getUtil().getKiloMegaBytesPS((new Long(ifSpeed)).doubleValue());
			long tempSpeed = ifSpeed;
			String outSpeed=speedValue;
			// A per-interface OUT speed overrides the OUT speed label; otherwise IN and OUT show
			// the same speed.
			if(NetFlowUtil.ifOutSpeedHash.containsKey(new Integer(ifId))){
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
		   	 // A 95th value of exactly 0 is shown as "-".
		   	 if(in95Val != 0){
		   	 	if(gOption.equalsIgnoreCase("percentage")) {
		   	 		// For example, in95Val 500, oneMinDiv 60 and tabDivValue 1000 give 30.00%.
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
		 		getQuery().getTopTenCrunch(queryParam[j],sTime,eTime,ifId,10,topTenVect,false,isIPGroup,1,false,null,false,queryFlag,stH,edH,false,beanTZone,"false");
		 		// Indices 2 and up are the Source and Destination lists; their column 1 holds
		 		// addresses that can be swapped for DNS names.
		 		if(j > 1){
		 			if(NetFlowUtil.ipaddDns == 1) {
		 			int[] colNos = {1};
		 			topTenVect = getUtil().replaceIpWithDns(topTenVect,colNos);
		 			}
		 		}
		 		// Each list is compared with the IN or OUT total that matches its direction.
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
					// Only the first 10 rows are kept, so an 11th row is dropped before the
					// subtotal is taken.
					if(topTenVect.size() == 11) {
						topTenVect.removeElementAt(10);
					}
					float subTotal=getUtil().getSubTotal(topTenVect,0);
					// The remainder becomes an "Others" row in the same four-column shape, with
					// the amount in column 0. If the listed rows add up to more than the total,
					// the total is raised to their sum instead.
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
					
					// Eleven colours cover up to 10 rows plus the "Others" row.
					int cols[][]={{252,180,36},{68,124,28},{180,228,100},{220,244,188},{252,252,56},{175,233,255},{128,205,234},{63,178,220},{244,204,132},{220,124,68},{164,60,60}};

					String filePNGName = "";
					try {
						JFreeChart chart = rBean.getDashboardPieChart(topTenVect,dataKey,pieHeader,null,queryParam[j],sTime,eTime,ifId,strIsBuss,strIsIpGroup,grandTotal,getWhat,cols);
						long currTime = System.currentTimeMillis();
						// The current-time prefix keeps PNG names from colliding. ServletUtilities
						// holds this prefix as a static setting, so it applies to every later
						// chart saved through it.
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
			 	toPDFGenerator.put(queryParam[j],topTenVect);
			 	String appliTotal=queryParam[j]+"totalTraffic";
			 	// The total stored here may have been raised to the row subtotal above.
			 	toPDFGenerator.put(appliTotal,new Float(grandTotal));

		 }
		 	nfLogger.finer("PDF hash table data"+toPDFGenerator);
		 	// One PDF per interface or group is written into dir, named using ifId.
		 	generatePDF(toPDFGenerator,dir,ifId,"cons");
		}

			// This runs only after every entry has its PDF. Files are deleted even when emailId is
			// "-1" and nothing is sent.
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
	
	}
