package com.adventnet.netflow.schedule;
import com.adventnet.netflow.beans.ReportDetailsBean;
import com.adventnet.netflow.beans.ReportDetailsUtil;
import com.adventnet.netflow.flow.util.NetFlowCacheMgr;
import com.adventnet.netflow.flow.util.NetFlowUtil;
import java.io.File;
import java.sql.Timestamp;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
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
import java.util.ResourceBundle;
import java.util.TimeZone;
import java.util.Vector;
import org.jfree.chart.ChartRenderingInfo;
import org.jfree.chart.JFreeChart;
import org.jfree.chart.entity.StandardEntityCollection;
import org.jfree.chart.servlet.ServletUtilities;

public class SchHandler {
	ResourceBundle bundle;

	ReportDetailsBean rBean = new ReportDetailsBean();
	Hashtable sessionHash = new Hashtable();
	private String timeframe1 = "";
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
	private String fileName = "";
	private LinkedHashMap linkINHash = new LinkedHashMap();
	private LinkedHashMap linkOUTHash = new LinkedHashMap();
	private Hashtable ht = new Hashtable();
	private DecimalFormat twoDigit = new DecimalFormat("0.00");
	private long startFull = 0;
	private long endFull = 0;
	private String graphOption = "speed";
	private int n_thres = 0;
	private long endTime = 0;
	private int reportConstant;
	private boolean isIpGrp = false;
	private float tT =0;
	String beanTZone="";

	// Builds the capacity planning report for each entry of devHash (interface index or IP group) and generates its PDF
	public void getCapacityPlanningReport(Hashtable devHash, File dir, String emailId, boolean queryFlag) throws Exception{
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
		// Each key produces its own report. The fields iIndex, rName, iName and speed are
		// overwritten on every pass, so they always describe the current key.
		while(ifEnum.hasMoreElements()){
			iIndex = (String)ifEnum.nextElement();
			// For an IP group, the speed is element 1 of the header vector, parsed as a long, and
			// the devHash value is the group name.
			if(isIpGrp){
				Vector vec = rBean.getHeaderDetailsIP(iIndex);
				speed = Long.parseLong((String)vec.get(1));
				ipgrpname = (String) devHash.get(iIndex);
				rName = ipgrpname;
				ipGrp = "true";
			}
			else{
				// When isBuss is set and this is not an IP group, rName, iName and speed are not
				// assigned here and keep their existing values.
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
			// An outbound speed override is looked up by the interface index as an Integer. The
			// index must be numeric, or new Integer throws NumberFormatException.
			if(NetFlowUtil.ifOutSpeedHash.containsKey(new Integer(this.iIndex))) {
				tempSpeed = ((Long) NetFlowUtil.ifOutSpeedHash.get(new Integer(this.iIndex))).longValue();
				outSpeed = getUtil().getKiloMegaBytesPS(new Long(tempSpeed).doubleValue());
			}

			// When reportConstant is 11, the explicit start and end milliseconds are used;
			// otherwise the timeframe string sets the range.
			if(reportConstant == 11){
				ht = rBean.getGraphPageResults(startFull, endFull, iIndex, null, graphOption, speed, stH, edH, isBuss, n_thres, endTime, 25, queryFlag,beanTZone);
				ht1 = rBean.getGraphPageResultsDailyAvg(ht, startFull, endFull, stH, edH, speed, iIndex, graphOption, null,beanTZone);
			}
			else{
				ht = rBean.getGraphPageResults(timeframe1, iIndex, null, graphOption, speed, stH, edH ,isBuss,n_thres,endTime,25, queryFlag,beanTZone);
				ht1 = rBean.getGraphPageResultsDailyAvg(ht, timeframe1, stH, edH, speed, iIndex, graphOption, null,beanTZone);
			}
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
			// The casts assume the result always carries a Long divisor and Double deviations. A
			// missing key fails with a NullPointerException.
			tabDivValue = ((Long)ht.get("tableDivValue")).longValue();
			tabDivValueOut= tabDivValue;
			// A fixed factor of 10 with tableDivValue as divisor converts stored values to rates.
			// For example, a 95th value of 500 with tableDivValue 50 gives 500 × 10 / 50 = 100
			// passed to getKiloMegaBytesPS.
			oneMinDiv = 10.0;
			// Only percentage mode uses a separate OUT divisor, and only when the result supplies
			// one; otherwise OUT shares the IN divisor.
			if(graphOption.equalsIgnoreCase("percentage") &&ht.containsKey("tableDivValueOut")){
				tabDivValueOut= ((Long)ht.get("tableDivValueOut")).longValue();
			}

			// These are reset for every device, so a value from the previous entry cannot appear
			// when the result lacks a 95th key.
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
				// A 95th value of exactly zero is treated as no data and left as "-".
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

			// A span longer than 2,592,000,000 ms (30 × 24 × 3600 × 1000) switches the average
			// table to month labels.
			long timeDiff=endFull-startFull;
			boolean mnthly=false;
			if(timeDiff > 2592000000L){
				mnthly=true;
			}
			//put all in the session bean
			Hashtable sessionHash = new Hashtable();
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
			// Hashtable rejects null values with a NullPointerException, so the second file name
			// is stored only when present.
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

			// Dates are listed in reverse of the map's insertion order. Days whose average is
			// exactly zero are counted and omitted from the table.
			if( !(linkINHash == null || linkINHash.size() == 0) ) {
				List keyList = Arrays.asList(linkINHash.keySet().toArray());
				Collections.reverse(keyList);
				Iterator iterIN = keyList.iterator();
				// Labels are formatted in the report's time zone, so day boundaries match the ones
				// used when the data was grouped.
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
					// Without a min/max entry for the date, both columns show 0.0.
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
						tempDataVect.add(getUtil().getKiloMegaBytesPS(dailyminIn.doubleValue()*oneMinDiv/tabDivValue));
						tempDataVect.add(getUtil().getKiloMegaBytesPS(dailymaxIn.doubleValue()*oneMinDiv/tabDivValue));
						tempDataVect.add(getUtil().getKiloMegaBytesPS(doubIN.doubleValue()*oneMinDiv/tabDivValue));
					} else if(graphOption.equalsIgnoreCase("percentage")) {
						tempDataVect.add(twoDigit.format(dailyminIn.doubleValue()*oneMinDiv/tabDivValue));
						tempDataVect.add(twoDigit.format(dailymaxIn.doubleValue()*oneMinDiv/tabDivValue));
						tempDataVect.add(twoDigit.format(doubIN.doubleValue()*oneMinDiv/tabDivValue));
					} else if(graphOption.equalsIgnoreCase("packets")) {
						// Packet counts are truncated to int before being formatted with two
						// decimals.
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
						tempDataVect.add(twoDigit.format(dailyminOut.doubleValue()*oneMinDiv/tabDivValue));
						tempDataVect.add(twoDigit.format(dailymaxOut.doubleValue()*oneMinDiv/tabDivValue));
						tempDataVect.add(twoDigit.format(doubOUT.doubleValue()*oneMinDiv/tabDivValue));
					} else if(graphOption.equalsIgnoreCase("packets")) {
						tempDataVect.add(twoDigit.format(dailyminOut.intValue()));
						tempDataVect.add(twoDigit.format(dailymaxOut.intValue()));
						tempDataVect.add(twoDigit.format(doubOUT.intValue()));

					}
					csvDataVect.add(tempDataVect);
				}
			}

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
			// The call fills resVect with rows of traffic and name, and returns the total used for
			// the shares.
			float tT=rBean.getTopTenResult("ApplicationIN", this.startFull, this.endFull, this.iIndex,resVect, 10, "", true, this.isIpGrp, 1, false, null,this.isBuss,false,false,Integer.parseInt(stH),Integer.parseInt(edH), queryFlag, false, true, beanTZone, "false");

			String pieHeader="";
			String dataKey=iIndex+"ApplicationIN";
			int[][] cols= {{252,180,36},{68,124,28},{180,228,100},{220,244,188},{252,252,56},{175,233,255},{128,205,234},{63,178,220},{244,204,132},{220,124,68},{164,60,60}};
			String filePNGName = "";
			JFreeChart chart = null;
			// If chart creation or saving fails, the trace is printed, the PNG name stays empty,
			// and the report continues without that pie.
			try{
				chart = rBean.getDashboardPieChart(resVect,dataKey,pieHeader,null,"ApplicationIN", this.startFull, this.endFull,this.iIndex,Boolean.valueOf(this.isBuss).toString(),Boolean.valueOf(this.isIpGrp).toString(),tT,"",cols);

				// setTempFilePrefix is static on JFreeChart's ServletUtilities, so the prefix
				// applies to every chart saved afterwards. The current millisecond is added to
				// keep the IN and OUT pie file names apart.
				long currTime=System.currentTimeMillis();
				String filenamePrefix = "pieChart"+String.valueOf(currTime);
				ServletUtilities.setTempFilePrefix(filenamePrefix);
				ChartRenderingInfo info = new ChartRenderingInfo(new StandardEntityCollection());
				filePNGName = ServletUtilities.saveChartAsPNG(chart, 350, 200, info, null);
			} catch (Exception ee) {
				ee.printStackTrace();
			}

			// The total is raised to at least the sum of the rows, so each share stays at or below
			// 100. For example, traffic 250 against a total of 1000 gives 25.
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
					// Math.round on a float returns an int, so shares are whole percentages.
					utilize=(Math.round(traff * (100)/tT));
					// "others" is left out of the name list, so getAppData builds growth rows only
					// for named applications.
					if(!entity.equalsIgnoreCase("others"))
						appNameListIN.add(entity);

					// Numeric entries are application ids mapped to names through the cache.
					// Integer.valueOf throws NumberFormatException if such an entry is not
					// numeric.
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

			// The growth data covers only the listed IN applications. Its divVal is reused for
			// speed conversion in both growth tables.
			Hashtable growthappIN = rBean.getAppData("ApplicationIn", startFull, endFull, iIndex, isIpGrp, queryFlag, 		Integer.parseInt(stH), Integer.parseInt(edH),appNameListIN,null,graphOption, beanTZone);
			sessionHash.put("growthappIN",growthappIN);
			Hashtable appht = (Hashtable)growthappIN.get("appht");
			Long divVal = (Long) growthappIN.get("divVal");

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
				chart = rBean.getDashboardPieChart(resVect1,dataKey1,pieHeader1,null,"ApplicationIN", this.startFull, this.endFull,this.iIndex,Boolean.valueOf(this.isBuss).toString(),Boolean.valueOf(this.isIpGrp).toString(),tT,"",cols);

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

			// Growth tables are built only for spans over one hour. Bucket width grows with the
			// span: hourly up to 12 hours, 2-hourly up to a day, daily up to 15 days, 5-day up to
			// 31 days, and calendar months beyond that.
			long differ=endFull-startFull;
			if(differ > 3600000){
				long addTime = 3600 * 1000L;
				Timestamp ts = null;
				TimeZone zone = TimeZone.getTimeZone(beanTZone);
				Calendar calendar = new GregorianCalendar(zone);
				calendar.setTimeZone(zone);
	    		calendar.setTimeInMillis(startFull);
	    		// The first bucket starts at the top of the start hour in the report's time zone.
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

	    		// This array holds at most 31 bucket starts. The spans chosen above give, for
	    		// example, 13 starts for 12 hours hourly, 16 for 15 days daily, and 7 for 31 days
	    		// in 5-day steps.
	    		long arr[] = new long[31];
	    		int counter = 0;
	    		while(sttime <= endFull){
	    			arr[counter] = sttime;
	    			// In the monthly case the step is recomputed from the month that contains
	    			// sttime. Since sttime starts on the 1st, adding that month's day count lands
	    			// on the next 1st. For example, a start on the 1st of a 30-day month advances
	    			// by 30 × 86,400,000 ms.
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
				// The zone is set on the formatter only for labelling; the bucket instants above
				// are already computed in the same zone.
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
				for(int i=0; i< counter;i++){
					tempColumnVect.add(sdf.format(new java.util.Date(arr[i])));
				}
				csvDataVect.add(tempColumnVect);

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
						// Cells are found by a Timestamp equal to the bucket start, so the keys in
						// appht must be exactly these instants. An absent key shows as "-".
						if(tmpHash.get(new Timestamp(arr[i])) != null){
							double octets = ((Double)tmpHash.get(new Timestamp(arr[i]))).doubleValue();
							// In speed mode the value is divided by divVal from the IN growth
							// data; other modes pass it on as returned.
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

				// The OUT growth table recomputes its bucket starts from startFull with the same
				// span rules, into a separate array.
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
			// One PDF is written per device from that device's own session table.
			generatePDF(sessionHash, dir, iIndex, "capacityPlanning");
		}
		// This runs after every key has been processed, to gather the generated PDFs for the given
		// address.
		getPDFFiles(devHash, dir, emailId);
	}
}
