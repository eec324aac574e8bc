package com.adventnet.netflow.beans;

import com.adventnet.netflow.flow.util.NetFlowUtil;
import com.lowagie.text.Document;
import com.lowagie.text.Font;
import com.lowagie.text.PageSize;
import com.lowagie.text.Phrase;
import com.lowagie.text.pdf.BaseFont;
import com.lowagie.text.pdf.PdfPCell;
import com.lowagie.text.pdf.PdfPTable;
import com.lowagie.text.pdf.PdfWriter;

import java.awt.Color;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Locale;
import java.util.Vector;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

/**
 * Builds report PDFs for the traffic, conversation, application, DSCP,
 * troubleshoot and NBAR reports, plus the individual-graph report.
 */
public class TPDFGenerators {
	private static String Locale1 = NetFlowUtil.Localevalue;
        private static BaseFont bf;
	/**
	 * Each font starts as a default Font, so if font creation fails in the static block the fields
	 * are still non-null and PDFs render with the default font.
	 */
	private static Font headerFont = new Font();
	private static Font headerFont1 = new Font();
	private static Font headerFont2 = new Font();
	private static Font headerFont3 = new Font();
	private static Font headerFont4 = new Font();
	private static Font cellFont = new Font();
	private static Font cellFont1 = new Font();
	private static Font whiteFont = new Font();
	private static Font whiteFont1 = new Font();
	private static Font brownFont = new Font();
	private static Font blueFont = new Font();
	private static Font grayFont = new Font();
	private static Font messageFont = new Font();
        static{
            try{
                // The locale is read once at class load, so a later change to
                // NetFlowUtil.Localevalue does not change the fonts. A null locale throws here and
                // is caught, which keeps the default fonts.
                String Locale = NetFlowUtil.Localevalue;
                if(Locale.equals("zh_CN")){
                    // Only the exact values "zh_CN" and "ja" get CJK fonts. Every other locale
                    // uses Helvetica with Cp1252, which has no CJK glyphs. The false argument
                    // means the font is not embedded in the PDF.
                    bf = BaseFont.createFont("STSong-Light", "UniGB-UCS2-H", false);
                }else if(Locale.equals("ja")){
                    bf = BaseFont.createFont("KozMinPro-Regular", "UniJIS-UCS2-H", false);
                } else{
                    bf = BaseFont.createFont("Helvetica", "Cp1252", false);
                }
                headerFont = new Font(bf, 10, Font.NORMAL);    
                headerFont1 = new Font(bf, 12, Font.NORMAL);
                headerFont2 = new Font(bf, 10, Font.NORMAL);
                headerFont3 = new Font(bf, 8, Font.NORMAL);
                headerFont4 = new Font(bf, 8, Font.NORMAL);
                cellFont = new Font(bf, 7, Font.NORMAL);
                cellFont1= new Font(bf, 6, Font.NORMAL);
                whiteFont=new Font(bf, 12, Font.NORMAL,new Color(255,255,255));
                whiteFont1=new Font(bf, 10, Font.NORMAL,new Color(255,255,255));
                brownFont=new Font(bf, 14, Font.NORMAL,new Color(190,99,1));
                blueFont=new Font(bf, 12, Font.NORMAL,new Color(51,103,153));
                grayFont=new Font(bf, 14, Font.NORMAL,new Color(204,204,204));
                messageFont=new Font(bf,8,Font.NORMAL,new Color(234,102,30));
            }catch(Exception e){
		e.printStackTrace();
            }
            
        }

	/*
	 * This will generate the PDF for Reports Page
	 */
	public static void generatePDF(String pdfFileName,HttpSession session,
							HttpServletRequest request, boolean con,boolean troubleshoot ) throws Exception{
		Hashtable sessionHash1 = new Hashtable();
		
		Hashtable sessionHashCon =  new Hashtable();
				
		// The troubleshoot flag selects which session attribute is read: "sessHash2" for
		// troubleshoot, otherwise "sessHash1". If the attribute is absent, the lookup of type
		// below throws before the try, so the exception reaches the caller and no file is created.
		if (!(troubleshoot))
			sessionHash1=(Hashtable)session.getAttribute("sessHash1");
		else
			sessionHash1=(Hashtable)session.getAttribute("sessHash2");

		// Type and showHideData are read outside the try, so failures here propagate. Failures
		// inside the try are only printed, and the caller cannot tell that the PDF is partial or
		// missing.
		String type =(String)sessionHash1.get("type");
		String showHideData =(String)sessionHash1.get("showHideData");		
		// The margins are in points in the order left, right, top, bottom: 25, 25, 10 and 2 on an
		// A4 page.
		Document document = new Document(PageSize.A4);
		document.setMargins(25, 25, 10,2);

		try{	
			// Type is matched case-insensitively against fixed report names. If no branch matches,
			// no PdfWriter or FileOutputStream is ever created, so closing the document in finally
			// writes no file.
			if ((type.equalsIgnoreCase("Traffic Report"))){
				ReportDetailsBean reportB=new ReportDetailsBean();	
				Hashtable sessHash = new Hashtable();			
				String iIndex = "",rName = "",iName = "",sTime = "",eTime = "";
				String totalIn = "",peakIn = "",minIn = "";
				String averageIn = "",in95th = "",totalOut = "",peakOut = "";
				String minOut = "",averageOut = "",out95th = "";
				String stH = "",edH = "";
				long startTimeFull = 0,endTimeFull = 0,speed = 1000000;
				boolean isBuss = false, tFlag = false;
				String graphOption = "";
				double in95Val = 0;
				double out95Val = 0;
				String in95thVal = "-",out95thVal = "-";
				String in95thspeed = "-",out95thspeed ="-";
				String timeFrame = "";
				String jbosshome="";

				/*Getting parameters for Traffic Report*/
				totalIn = (String)sessionHash1.get("totalIn");
				peakIn = (String)sessionHash1.get("peakIn");
				minIn = (String)sessionHash1.get("minIn");
				averageIn = (String)sessionHash1.get("averageIn");
				in95th = (String)sessionHash1.get("in95th");
				totalOut = (String)sessionHash1.get("totalOut");
				peakOut = (String)sessionHash1.get("peakOut");
				minOut = (String)sessionHash1.get("minOut");
				averageOut = (String)sessionHash1.get("averageOut");
				out95th = (String)sessionHash1.get("out95th");
				sTime = (String)sessionHash1.get("sTime");
				eTime = (String)sessionHash1.get("eTime");
				iName =(String)sessionHash1.get("interfaceName");		
				rName =(String)sessionHash1.get("routerName");
				timeFrame =(String)sessionHash1.get("timeFrame");
				// These casts unbox, so a missing sTimefull, eTimefull, isBuss, speed or tFlag
				// entry throws a NullPointerException. All reads come before the output file is
				// opened, so such a failure leaves no file behind.
				startTimeFull =(Long)sessionHash1.get("sTimefull");
				endTimeFull =(Long) sessionHash1.get("eTimefull");
				isBuss = (Boolean)sessionHash1.get("isBuss");
				stH =(String)sessionHash1.get("sThour");
				edH = (String)sessionHash1.get("eThour");	
				speed = (Long)sessionHash1.get("speed");
				iIndex=(String)sessionHash1.get("iIndex");
				tFlag=(Boolean)sessionHash1.get("tFlag");
				jbosshome =(String)sessionHash1.get("jbossHome");
	
				graphOption = (String)sessionHash1.get("graphOption");
		    	reportB.setColor(new Color(0,0,255), new Color(0,255,0));

			PdfWriter.getInstance(document, new FileOutputStream(pdfFileName));
			document.open();
			PdfPTable table = new PdfPTable(1);	
			document.add(gettopheadings(sessionHash1));
			table.getDefaultCell().setBorderWidth(0);
		    dynamicimage(table,sessionHash1);
		    table.setWidthPercentage(100);
			document.add(table);
			document.add(getlowerheadings(sessionHash1));
			document.add(setSpacing());

			// The showHideData value must be present for Traffic Report. A null here throws after
			// the file has been opened, which leaves a document with only the graph section.
			if (showHideData.equalsIgnoreCase("true")){
				document.add(fixedtable(sessionHash1,graphOption) );
				document.add(displaytable(sessionHash1,graphOption));
			}
			document.setMargins(5,5, 15,15);
				       
	    }else if ((type.equalsIgnoreCase("Conversation Report"))){
			PdfWriter.getInstance(document, new FileOutputStream(pdfFileName));
			document.open();
			PdfPTable table = new PdfPTable(1);	
		
			// A single borderless blank cell serves as a vertical spacer between the headings and
			// the data tables.
			PdfPCell cell=new PdfPCell(new Phrase(" ",headerFont2));
			cell.setHorizontalAlignment(PdfPCell.ALIGN_LEFT);
			cell.setVerticalAlignment(PdfPCell.ALIGN_BOTTOM);
			cell.setBorder(  PdfPCell.NO_BORDER );
			table.addCell(cell);
			document.add(gettopheadings(sessionHash1) );
			table.getDefaultCell().setBorderWidth(0);
			document.add(table);
			document.add(fixedtableCon(sessionHash1));
			document.add(displaytableCon(sessionHash1));
			table.setWidthPercentage(100);
			document.setMargins(5,5, 15,15);

		}else if ((type.equalsIgnoreCase("Application Report"))){
			PdfWriter.getInstance(document, new FileOutputStream(pdfFileName));
			document.open();
			PdfPTable table = new PdfPTable(1);	
		
			PdfPCell cell=new PdfPCell(new Phrase(" ",headerFont2));
			cell.setHorizontalAlignment(PdfPCell.ALIGN_LEFT);
			cell.setVerticalAlignment(PdfPCell.ALIGN_BOTTOM);
			cell.setBorder(  PdfPCell.NO_BORDER );
			table.addCell(cell);

			document.add(gettopheadings(sessionHash1) );
			table.getDefaultCell().setBorderWidth(0);
			document.add(table);
			document.add(displaytableApp(sessionHash1));		
			table.setWidthPercentage(100);
			document.setMargins(5,5, 15,15);

    	}else if ((type.equalsIgnoreCase("DSCP Report"))){
			PdfWriter.getInstance(document, new FileOutputStream(pdfFileName));
			document.open();
			PdfPTable table = new PdfPTable(1);	
		
			PdfPCell cell=new PdfPCell(new Phrase(" ",headerFont2));
			cell.setHorizontalAlignment(PdfPCell.ALIGN_LEFT);
			cell.setVerticalAlignment(PdfPCell.ALIGN_BOTTOM);
			cell.setBorder(  PdfPCell.NO_BORDER );
			table.addCell(cell);

			document.add(gettopheadings(sessionHash1) );
			table.getDefaultCell().setBorderWidth(0);
			document.add(table);
			document.add(displaytableApp(sessionHash1));		
			table.setWidthPercentage(100);
			document.setMargins(5,5, 15,15);
		}else if((type.equalsIgnoreCase("Top ApplicationGroup IN"))|| (type.equalsIgnoreCase("Top ApplicationGroup OUT"))){
			PdfWriter.getInstance(document, new FileOutputStream(pdfFileName));
			document.open();
			PdfPTable table = new PdfPTable(1);	
			PdfPCell cell=new PdfPCell(new Phrase(" ",headerFont2));
			cell.setHorizontalAlignment(PdfPCell.ALIGN_LEFT);
			cell.setVerticalAlignment(PdfPCell.ALIGN_BOTTOM);
			cell.setBorder(  PdfPCell.NO_BORDER );
			table.addCell(cell);
			document.add(gettopheadingsappgroup(sessionHash1) );
			table.getDefaultCell().setBorderWidth(0);
			document.add(table);
			document.add(displaytableappgroup(sessionHash1));		
			table.setWidthPercentage(100);
			document.setMargins(5,5, 15,15);

		}else if((type.equalsIgnoreCase("Top DSCP Group IN"))|| (type.equalsIgnoreCase("Top DSCP Group OUT"))){
			PdfWriter.getInstance(document, new FileOutputStream(pdfFileName));
			document.open();
			PdfPTable table = new PdfPTable(1);

			PdfPCell cell=new PdfPCell(new Phrase(" ",headerFont2));
			cell.setHorizontalAlignment(PdfPCell.ALIGN_LEFT);
			cell.setVerticalAlignment(PdfPCell.ALIGN_BOTTOM);
			cell.setBorder(  PdfPCell.NO_BORDER );
			table.addCell(cell);
			document.add(gettopheadingsappgroup(sessionHash1) );
			table.getDefaultCell().setBorderWidth(0);
			document.add(table);
			document.add(displaytableappgroup(sessionHash1));
			table.setWidthPercentage(100);
			document.setMargins(5,5, 15,15);

    	}else if((type.equalsIgnoreCase("Conversation Details"))){
			PdfWriter.getInstance(document, new FileOutputStream(pdfFileName));
			document.open();
			PdfPTable table = new PdfPTable(1);	
		
			PdfPCell cell=new PdfPCell(new Phrase(" ",headerFont2));
			cell.setHorizontalAlignment(PdfPCell.ALIGN_LEFT);
			cell.setVerticalAlignment(PdfPCell.ALIGN_BOTTOM);
			cell.setBorder(  PdfPCell.NO_BORDER );
			table.addCell(cell);

			document.add(gettopheadings(sessionHash1));
			table.getDefaultCell().setBorderWidth(0);
			document.add(table);
			document.add(fixedtableCon(sessionHash1));
			document.add(displaytableCondetail(sessionHash1));
			table.setWidthPercentage(100);
			document.setMargins(5,5, 15,15);

		}else if((type.equalsIgnoreCase("Troubleshoot Report"))){
			ReportDetailsBean reportB=new ReportDetailsBean();	
			Hashtable sessionHash = new Hashtable();
			Vector intVect= new Vector();
		    ArrayList criteria = new ArrayList();
		    String graphOption = (String)sessionHash1.get("graphOption");
		    String graphOption1 = "All";
			boolean isBuss = false;
			long startTimeFull = 0,endTimeFull = 0, speed = 1000000;	
			String logicOp = "OR";
			int tSort = 0;
			long repTime = System.currentTimeMillis(), endTime = 0;
			int showRows = 10;
			String groupBy = "";
			int n_thres = 0;
			String jbosshome =System.getProperty("jboss.home.dir");

			startTimeFull = (Long)sessionHash1.get("sTimefull");
			endTimeFull = (Long) sessionHash1.get("eTimefull");
			speed = (Long)sessionHash1.get("speed");
			intVect = (Vector)sessionHash1.get("intVect");
			tSort = (Integer)sessionHash1.get("tSort");
			showRows = (Integer)sessionHash1.get("showRows");
	    	repTime = (Long)sessionHash1.get("repTime");
			endTime = (Long)sessionHash1.get("endTime");
		    n_thres =(Integer) sessionHash1.get("n_thres");
		   	criteria =(ArrayList) sessionHash1.get("criteria");
		    logicOp =(String) sessionHash1.get("logicOp");
		    groupBy =(String)sessionHash1.get("groupBy");
			isBuss = (Boolean)sessionHash1.get("isBuss");
			sessionHash.put("jbossHome",jbosshome);

			// When con is false this writes into the hashtable held in the session, so the stored
			// type stays "troubleshoot" after this call and the helpers below receive the changed
			// type. Speed is put back as the Long read above.
			if(!con){
				sessionHash1.put("type","troubleshoot");
				sessionHash1.put("speed", speed);
				PdfWriter.getInstance(document, new FileOutputStream(pdfFileName));
				document.open();
				PdfPTable table = new PdfPTable(1);		
				document.add(gettopheadings(sessionHash1) );
				// The criteria list must be non-null. An empty list skips the criteria section
				// entirely.
				if(criteria.size()!=0){
					document.add(displayCriteria(sessionHash1));
				}
				table.getDefaultCell().setBorderWidth(0);
		   		dynamicimage(table,sessionHash1);
		    	table.setWidthPercentage(100);		
		    	document.add(table);
			    document.add(getlowerheadings(sessionHash1));
			    document.add(setSpacing());
			    document.add(fixedtable(sessionHash1,graphOption) );
				document.add(displaytable(sessionHash1,graphOption));
				document.setMargins(5,5, 15,15);				

			}else{
				PdfWriter.getInstance(document, new FileOutputStream(pdfFileName));
				document.open();
				PdfPTable table = new PdfPTable(1);	

				PdfPCell cell=new PdfPCell(new Phrase(" ",headerFont2));
				cell.setHorizontalAlignment(PdfPCell.ALIGN_LEFT);
				cell.setVerticalAlignment(PdfPCell.ALIGN_BOTTOM);
				cell.setBorder(  PdfPCell.NO_BORDER );
				table.addCell(cell);

				document.add(gettopheadings(sessionHash1));
				
				// When criteria exist, the blank spacer table is added before the criteria block
				// and again after it, giving a gap on both sides.
				if(criteria.size()!=0){
					document.add(table);
					document.add(displayCriteria(sessionHash1));
				}
				document.add(table);
				document.add(displaytroubleCon(sessionHash1,groupBy));
				table.setWidthPercentage(100);
				document.setMargins(5,5, 15,15);

			}

		}else if ((type.equalsIgnoreCase("NBAR Report"))){
			PdfWriter.getInstance(document, new FileOutputStream(pdfFileName));
			document.open();
			PdfPTable table = new PdfPTable(1);	

			PdfPCell cell=new PdfPCell(new Phrase(" ",headerFont2));
			cell.setHorizontalAlignment(PdfPCell.ALIGN_LEFT);
			cell.setVerticalAlignment(PdfPCell.ALIGN_BOTTOM);
			cell.setBorder(  PdfPCell.NO_BORDER );
			table.addCell(cell);

			document.add(gettopheadings(sessionHash1) );
			table.getDefaultCell().setBorderWidth(0);
			document.add(table);
			document.add(displaytableApp(sessionHash1));		
			table.setWidthPercentage(100);
			document.setMargins(5,5, 15,15);
		}		
		}catch (Exception e) {
			e.printStackTrace();
		}finally{
			// Closing the document in every path is what finishes the PDF written so far and
			// releases the output stream the writer holds.
			document.close();
		}			
	}

	
    /*
	*This will Generates the PDF of Individual Graph
	*/
	public static void generateindgraphPDF(String pdfFileName,HttpSession session,
			HttpServletRequest request, boolean indivitualgraph)  throws Exception {	
		Hashtable sessionHash1 = new Hashtable();		
		// The individual-graph report reads the session attribute "sesHash1", which is separate
		// from "sessHash1" used for the reports page. Its jboss home key is "jbosshome", not
		// "jbossHome".
		sessionHash1=(Hashtable)session.getAttribute("sesHash1");	
		Document document = new Document(PageSize.A4);
		document.setMargins(25, 25, 10,2);
	
		try {
			ReportDetailsBean reportB=new ReportDetailsBean();	
			String header="",app="",startingTime="",appGraphName="",graphOption="";
			String jbosshome = "";
			String type = "";
			// If the attribute is missing, this line throws inside the try, before the file is
			// opened, so the error is only printed and no file is written.
			type = (String)sessionHash1.get("type");
			header = (String)sessionHash1.get("header");
			app = (String)sessionHash1.get("app");
			startingTime = (String)sessionHash1.get("startingTime");
			appGraphName = (String)sessionHash1.get("appGraphName");
			graphOption = (String)sessionHash1.get("graphOption");
			jbosshome = (String)sessionHash1.get("jbosshome");

		  	reportB.setColor(new Color(0,0,255), new Color(0,255,0));
			PdfWriter.getInstance(document, new FileOutputStream(pdfFileName));
			document.open();
			PdfPTable table = new PdfPTable(1);	
			document.add(gettopheadingsind(sessionHash1));
			table.getDefaultCell().setBorderWidth(0);
		   	dynamicimageind(table,sessionHash1);
		    table.setWidthPercentage(100);
		    document.add(table);
		    // Only "Application Report" gets the application tables. Every other type, including
		    // null-free unknown values, falls through to the conversation graph tables.
		    if (type.equalsIgnoreCase("Application Report"))
		    {
		     document.add(fixedtableindgraphPDF(sessionHash1,app));
			 document.add(displaytableindgraphPDF(sessionHash1));
		    }else
		    {
		     document.add(fixedtablecongraphPDF(sessionHash1,app));
			 document.add(displaytablecongraphPDF(sessionHash1));

		    }
		    document.setMargins(5,5, 15,15);

		} catch (Exception e) {
	      
       	e.printStackTrace();
        }
		finally{
			document.close();
		}
			
	}
	

}
