package com.adventnet.netflow.beans;

import com.adventnet.netflow.flow.util.NetFlowUtil;
import com.lowagie.text.Element;
import com.lowagie.text.Font;
import com.lowagie.text.Image;
import com.lowagie.text.Phrase;
import com.lowagie.text.pdf.PdfPCell;
import com.lowagie.text.pdf.PdfPTable;

import java.awt.Color;
import java.io.File;
import java.util.Hashtable;
import java.util.Locale;
import java.util.ResourceBundle;
import java.util.Vector;

/**
 * Static helpers that build iText tables for the NetFlow PDF reports from values passed in a
 * session Hashtable.
 */
public class TPDFGenerators {
	private static Font headerFont;
	private static Font headerFont1;
	private static Font headerFont2;
	private static Font headerFont4;
	/**
	 * Read once from NetFlowUtil.Localevalue when the class loads, and used as the language for
	 * the resource bundle.
	 */
	private static String Locale1 = NetFlowUtil.Localevalue;
    public static PdfPTable displaytableCon(Hashtable sessionHash){
		    
		    PdfPTable displaytable;
		    displaytable = new PdfPTable(7);
		    Vector resVec;
		    ReportDetailsUtil reportDetailsU;
		    Vector contentVec;
		    String grp = (String)sessionHash.get("grp");
		    String app = (String)sessionHash.get("app");
		    resVec = (Vector)sessionHash.get("resultVector");
		    String temp=null;
		    reportDetailsU=new ReportDetailsUtil();
		    try{
			    // Each row must add exactly seven cells, one per column of the seven-column table,
			    // or every later row shifts. Row fields by index: 0 source, 1 destination, 2
			    // application, 3 port, 4 protocol id, 5 traffic, 6 and 7 app port range, 8 DSCP
			    // key, 9 and 10 masks.
			    for(int i=0;i<resVec.size();i++){
				    contentVec=(Vector)resVec.get(i);
				    String source="";
	        			String destination="";
	        			String appln="";
	        			String srcDstPort="";
	        			String ProtocolName = "";
	        			float traff=0;
	        			String appPortStart = "";
	        			String appPortEnd = "";
	        			String appPortShow = "";
	        			String Any = "Any";
	        			String dscp = "";
	        			String dscpTitleString ="";
                                        
				    // grp "" is the ungrouped view that reads every field; the COL* values
				    // collapse the grouped-out columns to "Any". A null or unknown grp leaves
				    // every text field "" and traffic 0, yet still emits a row.
				    if(grp!=null && grp.equals("")){
	        			source=((String)contentVec.get(0));
	        			destination=((String)contentVec.get(1));
	        			appln=((String)contentVec.get(2));
	        			srcDstPort=((String)contentVec.get(3));
	        			ProtocolName = reportDetailsU.getProtNameFromProtID(Integer.parseInt((String)contentVec.get(4)));
	        			traff=Float.parseFloat((String)contentVec.get(5));
		    				appPortStart=(String)contentVec.get(6);
		    				appPortEnd=(String)contentVec.get(7);
		    				appPortShow = appPortStart;
                                                temp=(String)contentVec.get(8);
                                                dscpTitleString = temp;
                                                // A key absent from dscpMapHash leaves the DSCP
                                                // column empty rather than showing the raw key.
                                                if(NetFlowUtil.dscpMapHash.containsKey(temp)){
                                                     dscp=(String)NetFlowUtil.dscpMapHash.get(temp);
                                                }
					}else if(grp!=null && grp.equals("COLA")){
	        				source=((String)contentVec.get(0));
	        				destination = Any;
	        				appln = Any;
	        				srcDstPort = Any;
	        				ProtocolName = Any;
	        				traff=Float.parseFloat((String)contentVec.get(5));
	        				appPortShow = Any;
                                                dscp=Any;
					}else if(grp!=null && grp.equals("COLB")){
	        				source = Any;
	        				destination=((String)contentVec.get(1));
	        				appln = Any;
	        				srcDstPort = Any;
	        				ProtocolName = Any;
	        				traff=Float.parseFloat((String)contentVec.get(5));
	        				appPortShow = Any;
                                                dscp=Any;
					}else if(grp!=null && grp.equals("COLC")){
	        				source =Any ;
	        				destination=Any;
	        				appln=((String)contentVec.get(2));
	        				srcDstPort=Any;
	        				ProtocolName = Any;
	        				traff=Float.parseFloat((String)contentVec.get(5));
	        				appPortShow = Any;
                                                dscp=Any;
					}else if(grp!=null && grp.equals("COLAB")){
	        				source=((String)contentVec.get(0));
	        				destination=((String)contentVec.get(1));
	        				appln = Any;
	        				srcDstPort = Any;
	        				ProtocolName = Any;
	        				traff=Float.parseFloat((String)contentVec.get(5));
	        				appPortShow = Any;
                                                dscp=Any;
					}else if(grp!=null && grp.equals("COLH")){
	        				source =Any ;
	        				destination=Any ;
	        				appln=Any ;
	        				srcDstPort=Any ;
	        				ProtocolName = Any ;
	        				traff=Float.parseFloat((String)contentVec.get(5));
	        				appPortShow = Any ;
	        				temp=(String)contentVec.get(8);
                                                if(NetFlowUtil.dscpMapHash.containsKey(temp)){
                                                 dscp=(String)NetFlowUtil.dscpMapHash.get(temp);
                                                }
	        				
					} 
	        			PdfPCell cell = new PdfPCell(new Phrase(source,headerFont4));
	        			// Masks are appended only for the two network conversation apps, and only
	        			// when the column holds a value other than "Any" (compared ignoring case).
	        			// Rows of those apps therefore need indexes 9 and 10.
	        			if((app.equalsIgnoreCase("ConvNetworkIN") || app.equalsIgnoreCase("ConvNetworkOUT")) && !source.equalsIgnoreCase("Any")){
	                            String srcmask = (String)contentVec.get(9); 
	        				cell = new PdfPCell(new Phrase(source+" / "+srcmask,headerFont4));
	        			}
	        			cell.setHorizontalAlignment(Element.ALIGN_CENTER);
	        			cell.setVerticalAlignment(Element.ALIGN_BOTTOM);
	                     // Only the first cell draws a left border and only the last a right one,
	                     // so each row is framed on the outside; inner cells draw both.
	                     cell.setBorder(PdfPCell.LEFT);
	                     cell.setBorderColor(new Color(72,145,198));
	                     fillColorForAlternativeRows(i,cell);
	        			displaytable.addCell(cell);
	        			cell = new PdfPCell(new Phrase(destination,headerFont4));
	        			if((app.equalsIgnoreCase("ConvNetworkIN") || app.equalsIgnoreCase("ConvNetworkOUT")) && !destination.equalsIgnoreCase("Any")){
	                            String dstmask = (String)contentVec.get(10); 
	        				cell = new PdfPCell(new Phrase(destination+" / "+dstmask,headerFont4));
	        			}
	        			cell.setHorizontalAlignment(Element.ALIGN_CENTER);
	        			cell.setVerticalAlignment(Element.ALIGN_BOTTOM);
	                     cell.setBorder(PdfPCell.LEFT|PdfPCell.RIGHT);
	                     cell.setBorderColor(new Color(72,145,198));
	                     fillColorForAlternativeRows(i,cell);
	        			displaytable.addCell(cell);
	        			cell = new PdfPCell(new Phrase(appln,headerFont4));
	        			cell.setHorizontalAlignment(Element.ALIGN_CENTER);
	        			cell.setVerticalAlignment(Element.ALIGN_BOTTOM);
	        			cell.setBorder(PdfPCell.LEFT|PdfPCell.RIGHT);
	        			cell.setBorderColor(new Color(72,145,198));
	        			fillColorForAlternativeRows(i,cell);
	        			displaytable.addCell(cell);
	        			// In the grouped modes both port fields stay "", which passes this test
	        			// and, being equal, keeps appPortShow as "Any". Only the ungrouped mode
	        			// reaches the range form: "1024" and "2048" give "1024 - 2048", equal ends
	        			// show the start alone, and "-1" or null on either end shows "*".
	        			if(appPortStart!=null && appPortEnd!=null && !appPortStart.equals("-1") && !appPortEnd.equals("-1")){
	        				if(!appPortStart.equals(appPortEnd))
	            					appPortShow = appPortStart+" - "+appPortEnd;
	        			}else{
	        				appPortShow = "*";
	        			}
	        			cell = new PdfPCell(new Phrase(appPortShow,headerFont4));
	        			cell.setHorizontalAlignment(Element.ALIGN_CENTER);
	        			cell.setVerticalAlignment(Element.ALIGN_BOTTOM);
	        			cell.setBorder(PdfPCell.LEFT|PdfPCell.RIGHT);
	        			cell.setBorderColor(new Color(72,145,198));
	        			fillColorForAlternativeRows(i,cell);
	        			displaytable.addCell(cell);
	        			cell = new PdfPCell(new Phrase(ProtocolName,headerFont4));
	        			cell.setHorizontalAlignment(Element.ALIGN_CENTER);
	        			cell.setVerticalAlignment(Element.ALIGN_BOTTOM);
	        			cell.setBorder(PdfPCell.LEFT|PdfPCell.RIGHT);
	        			cell.setBorderColor(new Color(72,145,198));
	        			fillColorForAlternativeRows(i,cell);
	        			displaytable.addCell(cell);
	        			cell = new PdfPCell(new Phrase(dscp,headerFont4));
	        			cell.setHorizontalAlignment(Element.ALIGN_CENTER);
	        			cell.setVerticalAlignment(Element.ALIGN_BOTTOM);
	        			cell.setBorder(PdfPCell.LEFT|PdfPCell.RIGHT);
	        			cell.setBorderColor(new Color(72,145,198));
	        			fillColorForAlternativeRows(i,cell);
	        			displaytable.addCell(cell);
	        			cell = new PdfPCell(new Phrase(reportDetailsU.getKiloMegaBytes(new Double(traff).doubleValue()),headerFont4));
	        			cell.setHorizontalAlignment(Element.ALIGN_CENTER);
	        			cell.setVerticalAlignment(Element.ALIGN_BOTTOM);
	        			cell.setBorder(PdfPCell.RIGHT);
	        			cell.setBorderColor(new Color(72,145,198));
	        			fillColorForAlternativeRows(i,cell);
	        			displaytable.addCell(cell);
	        		}
    			// A 0.2-point cell spanning all seven columns, filled in the border colour, closes
    			// the table as a thin line.
    			PdfPCell cell = new PdfPCell(new Phrase(" ",headerFont4));
    			cell.setBackgroundColor(new Color(72,145,198));
    			cell.setFixedHeight(0.2f);
    			cell.setBorder(PdfPCell.NO_BORDER);
    			cell.setColspan(7);
    			displaytable.addCell(cell);
    			}catch(Exception e){
			    	e.printStackTrace();
			    }
		   displaytable.setWidthPercentage(100f);
	 	   return(displaytable);
     	
    }

    // Even rows get a light grey background, odd rows white.
    private static void fillColorForAlternativeRows(int i, PdfPCell cell){
	    if(i%2==0){
		    cell.setBackgroundColor(new Color(245,245,245));
	    }else{
		    cell.setBackgroundColor(new Color(255,255,255));
	    }
    }

    /**
     * This changes the default cell, so it only colours cells added afterwards through the table's
     * default cell, not cells already added.
     */
    private static void fillColorForAlternativeRows(int i, PdfPTable datatable){
	    if(i%2==0){
		    datatable.getDefaultCell().setBackgroundColor(new Color(245,245,245));
	    }else{
		    datatable.getDefaultCell().setBackgroundColor(new Color(255,255,255));
	    }
    }

public static void dynamicimage(PdfPTable insertReport,Hashtable sessionHash){
	    insertReport.getDefaultCell().setBorder(0);
	    insertReport.getDefaultCell().setBorderWidth(0);

		    String imgName = (String)sessionHash.get("fileName");
		    String filename="";
		    // This is outside the try, so a missing fileName throws NullPointerException from the
		    // File constructor to the caller.
		    File f = new File(System.getProperty("java.io.tmpdir"), imgName);
		    filename=f.getAbsolutePath();
		    
		    try{
		    	handleImageAddition(sessionHash,filename,insertReport);
		    	
		    }catch(Exception e){
		    	e.printStackTrace();
		    }

    }

public static void dynamicimageind(PdfPTable insertReport,Hashtable sessionHash){ 
	    insertReport.getDefaultCell().setBorder(0);
	    insertReport.getDefaultCell().setBorderWidth(0);
	    
		  String imgName = (String)sessionHash.get("appGraphName");
		  String type = (String) sessionHash.get("type");
		  String filename="";
		    // This is outside the try, so a missing appGraphName throws NullPointerException from
		    // the File constructor to the caller.
		    File f = new File(System.getProperty("java.io.tmpdir"), imgName);
		    filename=f.getAbsolutePath();
		    
		    try{
		    	handleImageAddition(sessionHash,filename,insertReport);
		    	
		    }catch(Exception e){
		    	e.printStackTrace();
		    }
	
    }

    /**
     * The image is loaded before any cell is added, so a missing or unreadable file throws out
     * with the table untouched. Otherwise this adds a caption cell, the image cell and, for
     * percentage graphs with a speed, a utilization cell; the caller's column count decides how
     * these wrap.
     */
    private static void handleImageAddition(Hashtable sessionHash,String path,PdfPTable insertReport) throws Exception{
		    ReportDetailsUtil reportDetailsU = new ReportDetailsUtil();
		    
		    Locale locale = new Locale(Locale1);
		    ResourceBundle bundle=ResourceBundle.getBundle("WEB-INF/classes/resources/ApplicationResources",locale);
		    String graphOption = (String) sessionHash.get("graphOption");
		    String type = (String) sessionHash.get("type");
		    float percent = 85f;
		    
		    Image img = Image.getInstance(path);
		    img.scalePercent(percent);
		    PdfPCell iconline1 = new PdfPCell(new Phrase("Graph : "+graphOption,headerFont));
		    iconline1.setBorder(0);
		    insertReport.addCell(iconline1);
		    PdfPCell cell=null;
		    cell = new PdfPCell(img, true);
		    float height = 170f;
		    cell.setFixedHeight(height);
		    cell.setBorder(0);
		    cell.setBorderWidth(0);
		    cell.setNoWrap(true);
		    cell.setColspan(1);
		    insertReport.addCell(cell);
		    Phrase p;
		    String speedvalue = (String) sessionHash.get("speedValue");
		    String outSpeedvalue = speedvalue;
		    // The outbound speed defaults to the inbound one, so a single speed is shown unless
		    // the two differ. For example, "10 Mbps" in and "2 Mbps" out print "10 Mbps(in),2
		    // Mbps(out)" after the label.
		    if(sessionHash.containsKey("outSpeedValue")){
		   	 outSpeedvalue = (String) sessionHash.get("outSpeedValue");
		    }
		    // speedValue is tested first, so graphOption is read only when a speed is present.
		    if(speedvalue != null && graphOption.equalsIgnoreCase("percentage")){
			    if(speedvalue.equalsIgnoreCase(outSpeedvalue))
		    	  p = new Phrase(bundle.getString("UtilizationIs")+" "+speedvalue,headerFont);
			    
			    else
			    	p = new Phrase(bundle.getString("UtilizationIs")+" "+speedvalue+"(in),"+outSpeedvalue+"(out)",headerFont);
			    	
		      cell = new PdfPCell(p);
		      cell.setHorizontalAlignment(Element.ALIGN_CENTER);
		      cell.setVerticalAlignment(Element.ALIGN_CENTER);
		      cell.setBorder(PdfPCell.NO_BORDER);
		      insertReport.addCell(cell);
		    }
    }

    public static PdfPTable gettopheadings(Hashtable sessionHash){
	    PdfPTable topheading;
	    // Five columns: the banner, the heading and both rules span all five.
	    topheading = new PdfPTable(5);
	    Locale locale = new Locale(Locale1);
	    ResourceBundle bundle=ResourceBundle.getBundle("WEB-INF/classes/resources/ApplicationResources",locale);
	    String jbosshome = System.getProperty("jboss.home.dir");
	    String path1 = "file://"+jbosshome+File.separator+"applications"+File.separator+"extracted"+File.separator+
	    					"NetFlowAnalyzer.eear"+File.separator+"NetFlowAnalyzer.ear"+File.separator+"NetFlowClient.war"
	    					+File.separator+"images"+File.separator+"pdfbanner.jpg";
		// isBuss, ipgroup and type are read outside the try and must be present; isBuss is unboxed
		// from a Boolean.
		boolean isBuss= (Boolean)sessionHash.get("isBuss");
		String ipGroupName= (String)sessionHash.get("ipGroupName");
		String ipgroup = (String)sessionHash.get("ipgroup");
		String graphheading = (String) sessionHash.get("type");
		    String alert = "false";
		if(graphheading.equalsIgnoreCase("Application Report") || graphheading.equalsIgnoreCase("Conversation Details") || graphheading.equalsIgnoreCase("DSCP Report")){
			String app = (String) sessionHash.get("app");
			 graphheading = app+" Report";
		 }else if(graphheading.equalsIgnoreCase("Troubleshoot Report")){
		    String groupBy = (String) sessionHash.get("groupBy");
                      boolean showTos = ((Boolean)sessionHash.get("showTos")).booleanValue();
		    String inOut = (String) sessionHash.get("inOut");
		    groupBy.trim();
		    if(groupBy.equals("")){ 
			 graphheading = bundle.getString("pdf.TroubleshootReportTraffic");
		    }else{
			    if(groupBy.equalsIgnoreCase("COLA")) 
				 graphheading = bundle.getString("pdf.TroubleshootReportSource");
			    else if(groupBy.equalsIgnoreCase("COLB"))
				 graphheading = bundle.getString("pdf.TroubleshootReportDestination");
			    else if(groupBy.equalsIgnoreCase("COLC"))
				 graphheading = bundle.getString("pdf.TroublesootReportApplication");
			    else if(groupBy.equalsIgnoreCase("COLF"))
                            {
                                if(!showTos)
                                 graphheading = bundle.getString("pdf.TroubleshootReportDSCP");
                               else                        
				 graphheading = bundle.getString("pdf.TroubleshootReportTOS");
                            }
			    else if(groupBy.equalsIgnoreCase("COLG"))
				 graphheading = bundle.getString("pdf.TroubleshootReportTCPFLAGS");
			    else if(groupBy.equalsIgnoreCase("None"))
				 graphheading = bundle.getString("pdf.TroubleshootReportConversation");
			    // The IN/OUT suffix is added for any non-empty groupBy, including an unmatched one
			    // that leaves the heading as "Troubleshoot Report".
			    if(inOut.equalsIgnoreCase("IN"))
				graphheading = graphheading + bundle.getString("pdf.INDetails");
			    else if(inOut.equalsIgnoreCase("OUT"))
				 graphheading = graphheading + bundle.getString("pdf.OUTDetails");
				
		    }
		 }else if(graphheading.equalsIgnoreCase("NBAR Report")){
		    String app = (String) sessionHash.get("app");
			// Any app other than ApplicationIN gets the OUT heading.
			if(app.equalsIgnoreCase("ApplicationIN"))
			     graphheading = bundle.getString("pdf.NBARApplicationInReport");
			else
			     graphheading = bundle.getString("pdf.NBARApplicationOUTReport");
			     
		 }else if(graphheading.equalsIgnoreCase("Conversation Report")){
		    String app = (String) sessionHash.get("app");
			     // Defaults to the IN heading; only app "ConversationOUT" switches it.
			     graphheading = bundle.getString("TopConversationINReport");
			    if(app.equalsIgnoreCase("ConversationOUT")){
				 graphheading = bundle.getString("TopConversationOUTReport");			
			    }    
		 }else if(graphheading.equalsIgnoreCase("Traffic report")){
		     // alert stays "false" for every other type; here it must be present in the hash.
		     alert = (String) sessionHash.get("alert");
			 if(alert.equalsIgnoreCase("true")){
				graphheading = "Alert Report";
			 }		    
		 }
		String routername = bundle.getString("RouterName")+" :";
		String interfacename = bundle.getString("InterfaceName")+" :";
		// Later assignments win. The alert label overrides the IP group label, which overrides the
		// isBuss label, which overrides the router label.
		if(isBuss) 
			routername = bundle.getString("InterfaceGrp")+" :";
		if(ipgroup.equals("true") && !isBuss && !alert.equalsIgnoreCase("true")) routername = bundle.getString("describeIPgrp.IPGroupName")+" :";
		if(alert.equalsIgnoreCase("true")) routername = "Alert Name";
		String cellWidth = "20,20,20,20,20";
	    try{
	
		    float percent = 85f;
		    // If the banner image fails to load, no cell has been added yet and the table comes
		    // back empty.
		    Image img = Image.getInstance(path1);
		    img.scalePercent(percent);
		    PdfPCell cell = new PdfPCell(img, true);
		    float height = 43f;
		    cell.setFixedHeight(height);
		    cell.setBorder(0);
		    cell.setBorderWidth(0);
		    cell.setNoWrap(true);
		    cell.setColspan(5);
		    topheading.addCell(cell);
	
		    cell = new PdfPCell(new Phrase(graphheading,headerFont1));
		    cell.setHorizontalAlignment(Element.ALIGN_LEFT);
		    cell.setVerticalAlignment(Element.ALIGN_BOTTOM);
		    cell.setBorder(0);
		    cell.setColspan(5);
		    topheading.addCell(cell);
		      
		    height = 0.5f;
		    cell = new PdfPCell(new Phrase(""));
			cell.setBackgroundColor (Color.black); 
			cell.setFixedHeight(height);
			cell.setBorder(0);
			cell.setColspan(5);
			topheading.addCell(cell);
		    
		    // Below the rule come two five-cell rows: label, value, spacer, time label, time
		    // value. Each branch must add exactly two cells for its label and value so the time
		    // columns stay aligned.
		    cell = new PdfPCell(new Phrase(routername,headerFont));
			cell.setHorizontalAlignment(Element.ALIGN_LEFT);
		    cell.setVerticalAlignment(Element.ALIGN_BOTTOM);
	    	cell.setBorder(0);
		    topheading.addCell(cell);
		    String paramValue;
		    // The value is rName when neither ipgroup nor isBuss is set, even for an alert.
		    // Otherwise it is alertName for alerts and ipGroupName for the rest, including isBuss.
		    if(!ipgroup.equals("true") && !isBuss){
		    	paramValue = (String)sessionHash.get("rName");
		    	 cell = new PdfPCell(new Phrase(paramValue,headerFont2));
				    cell.setHorizontalAlignment(Element.ALIGN_LEFT);
			    cell.setVerticalAlignment(Element.ALIGN_BOTTOM);
			    cell.setBorder(0);
		    }
		    else if(alert.equalsIgnoreCase("true")){
                        paramValue = (String)sessionHash.get("alertName");
			    cell = new PdfPCell(new Phrase(paramValue,headerFont2));
				    cell.setHorizontalAlignment(Element.ALIGN_LEFT);
			    cell.setVerticalAlignment(Element.ALIGN_BOTTOM);
			    cell.setBorder(0);
		    	
		    }
		    else{
				paramValue = (String)sessionHash.get("ipGroupName");
				cell = new PdfPCell(new Phrase(paramValue,headerFont2));
				cell.setHorizontalAlignment(Element.ALIGN_LEFT);
				cell.setVerticalAlignment(Element.ALIGN_BOTTOM); 
				cell.setBorder(0);
						    	
		    }
			topheading.addCell(cell);
		    cell = new PdfPCell(new Phrase("",headerFont));
		    cell.setHorizontalAlignment(Element.ALIGN_LEFT);
		    cell.setVerticalAlignment(Element.ALIGN_BOTTOM);
		    cell.setBorder(0);
			topheading.addCell(cell);
                  if(!alert.equalsIgnoreCase("true")){  
		    cell = new PdfPCell(new Phrase(bundle.getString("pdf.ReportStartTime")+":",headerFont));
		    cell.setHorizontalAlignment(Element.ALIGN_LEFT);
		    cell.setVerticalAlignment(Element.ALIGN_BOTTOM);
		    cell.setBorder(0);
		    topheading.addCell(cell);
		    paramValue = (String)sessionHash.get("sTime");
		    cell = new PdfPCell(new Phrase(paramValue,headerFont2));
		    cell.setHorizontalAlignment(Element.ALIGN_LEFT);
		    cell.setVerticalAlignment(Element.ALIGN_BOTTOM);
	    	cell.setBorder(0);
		   topheading.addCell(cell);      		      
              }else{
			cell = new PdfPCell(new Phrase("Criteria :",headerFont));
		    cell.setHorizontalAlignment(Element.ALIGN_LEFT);
		    cell.setVerticalAlignment(Element.ALIGN_BOTTOM);
		    cell.setBorder(0);
		    topheading.addCell(cell);
		    cell = new PdfPCell(new Phrase(" -",headerFont2));
		    cell.setHorizontalAlignment(Element.ALIGN_LEFT);
		    cell.setVerticalAlignment(Element.ALIGN_BOTTOM);
	    	cell.setBorder(0);
		   topheading.addCell(cell);   
        } 	
		    if(!ipgroup.equals("true") && !isBuss){    
		    cell = new PdfPCell(new Phrase(interfacename,headerFont));
            cell.setHorizontalAlignment(Element.ALIGN_LEFT);
            cell.setVerticalAlignment(Element.ALIGN_BOTTOM);
            cell.setBorder(0);
			topheading.addCell(cell);	
		    paramValue = (String)sessionHash.get("iName");
		    cell = new PdfPCell(new Phrase(paramValue,headerFont2));
		    cell.setHorizontalAlignment(Element.ALIGN_LEFT);
		    cell.setVerticalAlignment(Element.ALIGN_BOTTOM);
		    cell.setBorder(0);
		    topheading.addCell(cell);
			}
		    	else if(ipgroup.equals("true") && alert.equalsIgnoreCase("true")){
                     cell = new PdfPCell(new Phrase("Device Name :",headerFont1));
		    cell.setHorizontalAlignment(Element.ALIGN_LEFT);
		    cell.setVerticalAlignment(Element.ALIGN_BOTTOM);
		    cell.setBorder(0);
		    topheading.addCell(cell);
		    paramValue = (String)sessionHash.get("ipGroupName");
		    cell = new PdfPCell(new Phrase(paramValue,headerFont2));
		    cell.setHorizontalAlignment(Element.ALIGN_LEFT);
		    cell.setVerticalAlignment(Element.ALIGN_BOTTOM);
	    	cell.setBorder(0);
		   topheading.addCell(cell);   
		    }else{
		    		cell = new PdfPCell(new Phrase("",headerFont1));
		    		cell.setHorizontalAlignment(Element.ALIGN_LEFT);
		    	    cell.setVerticalAlignment(Element.ALIGN_BOTTOM);
		    		cell.setBorder(0);
		    		topheading.addCell(cell);
		    		cell = new PdfPCell(new Phrase("",headerFont1));
		            cell.setHorizontalAlignment(Element.ALIGN_LEFT);
		    		cell.setVerticalAlignment(Element.ALIGN_BOTTOM);
		    		cell.setBorder(0);
		    		topheading.addCell(cell);
		    		}	    		
		    cell = new PdfPCell(new Phrase("",headerFont1));
		    cell.setHorizontalAlignment(Element.ALIGN_LEFT);
		    cell.setVerticalAlignment(Element.ALIGN_BOTTOM);
		    cell.setBorder(0);
			topheading.addCell(cell); 
		 if(!alert.equalsIgnoreCase("true")){   
		    cell = new PdfPCell(new Phrase(bundle.getString("pdf.ReportEndTime")+":",headerFont));
		    cell.setHorizontalAlignment(Element.ALIGN_LEFT);
		    cell.setVerticalAlignment(Element.ALIGN_BOTTOM);
		    cell.setBorder(0);
		    topheading.addCell(cell);
		    paramValue = (String)sessionHash.get("eTime");
		    cell = new PdfPCell(new Phrase(paramValue,headerFont2));
		    cell.setHorizontalAlignment(Element.ALIGN_LEFT);
		    cell.setVerticalAlignment(Element.ALIGN_BOTTOM);
	    	cell.setBorder(0);
		   topheading.addCell(cell);
               }else{
			cell = new PdfPCell(new Phrase("Event time :",headerFont));
		    cell.setHorizontalAlignment(Element.ALIGN_LEFT);
		    cell.setVerticalAlignment(Element.ALIGN_BOTTOM);
		    cell.setBorder(0);
		    topheading.addCell(cell);	
		   paramValue = (String)sessionHash.get("eventTime");
		    cell = new PdfPCell(new Phrase(paramValue,headerFont2));
		    cell.setHorizontalAlignment(Element.ALIGN_LEFT);
		    cell.setVerticalAlignment(Element.ALIGN_BOTTOM);
	    	cell.setBorder(0);
		   topheading.addCell(cell);     	
                  
	     }
	   
                   height = 0.5f;
	    	   cell = new PdfPCell(new Phrase(""));
		    	cell.setBackgroundColor (Color.black); 
				cell.setFixedHeight(height);
				cell.setBorder(0);
				cell.setColspan(5);
				topheading.addCell(cell);
	    }catch(Exception e){
	    		e.printStackTrace();
	    	    }
	   topheading.setWidthPercentage(100f);
	   return(topheading);
	   
	}

}
