package com.adventnet.netflow.schedule;

import com.adventnet.netflow.beans.CBQosReporting;
import com.adventnet.netflow.beans.NBARReporting;
import com.adventnet.netflow.beans.PolicyBean;
import com.adventnet.netflow.beans.QosClassBean;
import com.adventnet.netflow.beans.QosResult;
import com.adventnet.netflow.beans.ReportDetailsBean;
import com.adventnet.netflow.flow.util.NetFlowUtil;
import java.io.File;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.ResourceBundle;
import java.util.Set;
import java.util.Vector;

/**
 * Scheduled report generators for QoS, conversation, NBAR and CBQoS data.
 * Each one fills a session table per interface and then builds PDF output.
 */
public class SchHandler {

	ResourceBundle bundle;	
	
	ReportDetailsBean rBean = new ReportDetailsBean();
	NBARReporting nbarrep = new NBARReporting();
	QosResult qosResult = new QosResult();
	CBQosReporting cbqos = new CBQosReporting();
	Hashtable sessionHash = new Hashtable();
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
	private long speed = 1000000;
	private String getWhat = "dnsname"; //NO I18N
	private String app = "TosIN"; //NO I18N
	private String reportType;
	private long startFull = 0;
	private long endFull = 0;
	private String graphOption = "speed"; //NO I18N
	private boolean isIpGrp = false;
	private int showRows = 100;
	private int pageCount = 1;
	private float tT = 0;
	private int selectedTab = 3;
	/**
	 * A value of 1 turns on the CSV data built alongside each PDF.
	 */
	public int repGenType = 1;
	String beanTZone = "";

	/**
	 * Builds an IN and an OUT DSCP or ToS table for each interface or IP group in devHash, writes
	 * one PDF per entry, then mails them. Shared fields such as app, tT and sessionHash carry
	 * state from one pass to the next.
	 */
	public void getQosReport(Hashtable devHash , File dir , String emailId, boolean queryFlag ){
		try {
			String ipgrpname="";
			String ipGrp = "false";
	
			Enumeration ifEnum = devHash.keys();
			Vector ifVect = null;

			while(ifEnum.hasMoreElements()){
				// A fresh vector per interface, so each CSV holds only that entry's IN rows
				// followed by its OUT rows.
				Vector csvDataVect = new Vector();
				// When qosOption is nonzero, app keeps its current value, which is TosIN on a new
				// handler.
				if(NetFlowUtil.qosOption == 0) {
					app = "DscpIN";
				}
				// For IP groups, the devHash value is the group name string rather than a Vector.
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
					// The header details carry the group speed as a string at index 1.
					speed = Long.parseLong((String) vec.get(1));
					ipgrpname = (String) devHash.get(iIndex);
					rName = ipgrpname;
					ipGrp = "true";
				}

				for(int i=0;i<2;i++){
                                        String entity = "";
					String pieChartLoc="";
					Vector resVect = new Vector();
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
					// The hour strings are parsed on every pass, so a non-numeric value throws and
					// ends the run.
					tT = rBean.getTopTenResult(app, startFull, endFull, iIndex, resVect, showRows, getWhat, true, isIpGrp, pageCount, false, null, false, false, false,Integer.parseInt(stH), Integer.parseInt(edH), queryFlag,false,false,beanTZone,"false");
					
					pieChartLoc = rBean.generatePieChartHandler(resVect, dataKey, pieTitle, null, app);
					int addRows = resVect.size();					
					// Only one row is removed, at index showRows, so the table holds at most
					// showRows rows when the query returns one extra row.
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
					// Hashtable.put throws on a null value, so the server.home property must be
					// set or every interface fails here.
					sessionHash.put("jbossHome",jbosshome);
					if(repGenType == 1){
						csvDataVect = getAppCsvDataVect(resVect,tT,app,csvDataVect);
					}
						// Pass 0 fills the plain keys and pass 1 fills the same keys with a "1"
						// suffix. The PDF reads both from one table.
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
						// Resets app to the IN name after the OUT pass, so the next interface's
						// first pass again reads inbound data.
						if(NetFlowUtil.qosOption == 0) {
							app = "DscpIN";
						} else {
							app = "TosIN";
						}
						}
						sessionHash.put("TimeZone",beanTZone);
						sessionHash.put("ipgroup", ipGrp);
						sessionHash.put("type","DSCP Report");
						sessionHash.put("topHeadings",bundle.getString("AddSchedule.DSCPReport"));
						sessionHash.put("showtype","IN&OUT");
						sessionHash.put("showApp","false");
						sessionHash.put("isReportFilter",false);
					sessionHash.put("sThour", schStH);
					sessionHash.put("eThour", schEdH);
					
				}
			sessionHash.put("csvDataVect",csvDataVect);
			// Called once per entry, after both directions are in sessionHash.
			generatePDF(sessionHash,dir,iIndex,"qos"); //NO I18N
		}
			// Runs only after every entry has its PDF.
			getPDFFiles(devHash, dir, emailId);
		} catch(Exception e) { 
			e.printStackTrace();
		}

	}

	/**
	 * Same per-interface IN and OUT layout as the QoS report, using host-level or network-level
	 * conversations depending on reportType.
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
				// reportType must be set before this call; a null value throws and is caught
				// below. Values other than "conv" and "convN" leave app and isNetwork as they
				// were.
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
					// Each direction's CSV rows are preceded by a single-cell heading row.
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
	 * NBAR application report. Each devHash value must be a Vector holding the router name at
	 * index 0 and the interface name at index 1.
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
				for(int j=0;j<2;j++){
					if (j == 0){
						app = "ApplicationIN";
					}
					else {
						app = "ApplicationOUT";
					}
					Vector resVect = new Vector();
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
	 * CBQoS class report. Images and maps for both directions are stored before one PDF is written
	 * per interface.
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
				for(int j=0;j<2;j++){
					if (j == 0){
						app = "qosIN";
					}
					else {
						app = "qosOUT";
					}
					int typeOfGraph = 1;
					int pieType = 1;
					// Only "volume" and "speed" fetch new data. Any other value leaves qosResult
					// as it was from the previous pass, interface or call.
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
					// With no result, this direction adds no keys. The PDF for this interface is
					// still generated from whatever sessionHash already holds.
					if(qosResult!=null){
						colorMap = qosResult.getColorMap();
						resMap = qosResult.getMap();
						Set<String> policyNames = null;
						Iterator<String> itr = null;
						StringBuffer policyName = new StringBuffer(""); //NO I18N
						Set<String> classNams = null;
						if(resMap.size()!=0){
							policyNames = resMap.keySet();
							itr = policyNames.iterator();
							int i = 0;
							while(itr.hasNext()){
								if (i != 0){
									policyName = policyName.append(",");
								} 
								String s = (String)itr.next();          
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
							if(classNamDisp.length()>18){
								classNamDisp = classNamDisp.substring(0,15)+"...";
							}
							tempSize = tempSize + classNamDisp.length();
							if(tempSize>=108){
								tempSize = 0;
							}
						}
						// Span in whole seconds. A range under 1000 ms gives 0, so the long
						// divisions below throw ArithmeticException and the catch ends the run for
						// every remaining interface.
						long timeDiff = (endFull-startFull)/1000;
						policyNames = resMap.keySet();
						itr = policyNames.iterator();
						while(itr.hasNext()){
							String policyName1 = (String)itr.next();	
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
							// Hashtable rejects null values with a NullPointerException, so each
							// entry for the OUT pass is stored only when present. A skipped key
							// keeps the value left by an earlier interface.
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

}
