/*
 * Renders network-traffic report data into A4 PDF files with the iText (com.lowagie) library. The
 * data comes from Hashtables that the web layer or a scheduler filled. Each public generatePDF
 * overload finds the right Hashtable and dispatches on its "type" entry. The chosen branch builds
 * a sequence of PdfPTable blocks (heading, graph image, summary, criteria, column headers, data
 * rows) and adds them in order between document.open and document.close. All builders share the
 * static fonts, which are picked once per class load from NetFlowUtil.Localevalue, and they read
 * localized labels from the "resources/ApplicationResources" bundle for that locale. Images come
 * from the web application's images folder and from java.io.tmpdir. Most failures are printed and
 * swallowed, so a caller can get a partial file or none.
 */
package com.adventnet.netflow.beans;

import com.adventnet.netflow.flow.util.NetFlowUtil;
import com.adventnet.netflow.utils.CustomBean;
import com.lowagie.text.Document;
import com.lowagie.text.Element;
import com.lowagie.text.Font;
import com.lowagie.text.Image;
import com.lowagie.text.PageSize;
import com.lowagie.text.Phrase;
import com.lowagie.text.Rectangle;
import com.lowagie.text.pdf.BaseFont;
import com.lowagie.text.pdf.PdfPCell;
import com.lowagie.text.pdf.PdfPTable;
import com.lowagie.text.pdf.PdfWriter;

import java.awt.Color;
import java.io.File;
import java.io.FileOutputStream;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Locale;
import java.util.ResourceBundle;
import java.util.StringTokenizer;
import java.util.Vector;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

/**
 * Builds report PDFs for the traffic, conversation, application, DSCP,
 * troubleshoot and NBAR reports, plus the individual-graph report.
 */
public class TPDFGenerators {
	/**
	 * Locale code captured once, when the class is initialised. Every ResourceBundle lookup below
	 * builds its Locale from this copy, so a later change to NetFlowUtil.Localevalue does not
	 * reach this class until it is loaded again.
	 */
	private static String Locale1 = NetFlowUtil.Localevalue;
        /**
         * Base font that every Font field below is derived from. The static block sets it from the
         * same locale value, so labels in Chinese or Japanese bundles have glyphs to draw with.
         */
        private static BaseFont bf;
	/**
	 * Each Font field starts as a library-default Font, so no builder ever sees null even if the
	 * static block fails to create the base font. Resulting sizes once the block succeeds:
	 * headerFont and headerFont2 10 pt, headerFont1 12 pt, headerFont3 and headerFont4 8 pt.
	 */
	private static Font headerFont = new Font();
	private static Font headerFont1 = new Font();
	private static Font headerFont2 = new Font();
	private static Font headerFont3 = new Font();
	private static Font headerFont4 = new Font();
	/**
	 * cellFont is 7 pt and cellFont1 is 6 pt; cellFont1 is used for the address columns of the
	 * troubleshoot conversation table, which has ten columns and little room per cell.
	 */
	private static Font cellFont = new Font();
	private static Font cellFont1 = new Font();
	/**
	 * White text used on the blue header cells; whiteFont is 12 pt and whiteFont1 is 10 pt for the
	 * narrower multi-column headers.
	 */
	private static Font whiteFont = new Font();
	private static Font whiteFont1 = new Font();
	private static Font brownFont = new Font();
	/**
	 * Blue 12 pt text used for the label column of the criteria table.
	 */
	private static Font blueFont = new Font();
	private static Font grayFont = new Font();
	/**
	 * Orange 8 pt text used for the "No data available" message of the interval table.
	 */
	private static Font messageFont = new Font();
        static{
            // Chinese (exact code "zh_CN") and Japanese (exact code "ja") get CJK fonts with the
            // Unicode horizontal encodings; every other locale falls back to Helvetica with the
            // Cp1252 code page. The false argument asks iText not to embed the font. The CJK names
            // need iText's Asian font resources on the classpath; if they are absent, createFont
            // throws and the catch below leaves the default fonts in place.
            try{
                String Locale = NetFlowUtil.Localevalue;
                // The comparison is exact and case-sensitive, so codes such as "zh_TW" or "ja_JP"
                // take the Helvetica branch.
                if(Locale.equals("zh_CN")){
                    bf = BaseFont.createFont("STSong-Light", "UniGB-UCS2-H", false);
                }else if(Locale.equals("ja")){
                    bf = BaseFont.createFont("KozMinPro-Regular", "UniJIS-UCS2-H", false);
                } else{
                    bf = BaseFont.createFont("Helvetica", "Cp1252", false);
                }
                // All derived fonts share the same base font and differ only in point size and
                // colour; changing the base font changes every table at once.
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
							HttpServletRequest request, boolean con,boolean troubleshoot, boolean ipreport ) throws Exception{
		// Picks the troubleshoot hash ("sessHash2") or the regular one ("sessHash1") from the
		// session and passes every flag through unchanged. A missing attribute gives a null hash,
		// and the delegate then throws a NullPointerException to the caller before its own try
		// block.
		if (!(troubleshoot))
			generatePDF(pdfFileName,(Hashtable)session.getAttribute("sessHash1"),request,con,troubleshoot,ipreport);
		else
			generatePDF(pdfFileName,(Hashtable)session.getAttribute("sessHash2"),request,con,troubleshoot,ipreport);
	}

	/*
	 * The capacity planning report of the Reports page
	 */
	public static void generatePDF(String pdfFileName,HttpSession session,HttpServletRequest request) throws Exception{
		// The capacity planning report keeps its data under "sessHashCPReport" and is always
		// rendered with con, troubleshoot and ipreport false; the "type" entry inside that hash
		// still decides which layout is drawn.
		generatePDF(pdfFileName,(Hashtable)session.getAttribute("sessHashCPReport"),request,false,false,false);
	}

	/*
	 * The PDF of the report values in sessionHash1, as the Reports page or the scheduler gathered
	 * them; request may be null.
	 */
	public static void generatePDF(String pdfFileName,Hashtable sessionHash1,
							HttpServletRequest request, boolean con,boolean troubleshoot, boolean ipreport ) throws Exception{
		// type and showHideData are read before the try, so a null hash throws straight to the
		// caller; a null type throws inside the try at the first comparison and is only printed.
		String type =(String)sessionHash1.get("type");
		String showHideData =(String)sessionHash1.get("showHideData");		
		// A4 page with margins of 25 points left and right, 10 at the top and 2 at the bottom.
		Document document = new Document(PageSize.A4);
		document.setMargins(25, 25, 10,2);

		// Every branch creates the PdfWriter before document.open, because the writer must be
		// listening when the document opens and nothing can be added before that. If type matches
		// no branch, no writer is created and no file is written; the finally block still closes
		// the document.
		try{	
			// Traffic Report layout: banner heading, graph image, In/Out summary table, spacer,
			// then the interval table when showHideData is "true".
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
				// These casts unbox Long and Boolean values, so "sTimefull", "eTimefull",
				// "isBuss", "speed" and "tFlag" must be present. A missing entry throws a
				// NullPointerException, which the catch below prints; the writer has not been
				// created yet, so no file appears.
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

			// FileOutputStream truncates any existing file of the same name; document.close in the
			// finally block finishes the PDF through this writer.
			PdfWriter.getInstance(document, new FileOutputStream(pdfFileName));
			document.open();
			PdfPTable table = new PdfPTable(1);	
			// Blocks appear on the page in the order they are added: heading first, then the
			// single-column table holding the graph.
			document.add(gettopheadings(sessionHash1));
			// The graph table's default cell gets no border, so any cell added through it is
			// frameless; dynamicimage also clears these defaults itself.
			table.getDefaultCell().setBorderWidth(0);
		    dynamicimage(table,sessionHash1);
		    table.setWidthPercentage(100);
			document.add(table);
			document.add(getlowerheadings(sessionHash1));
			document.add(setSpacing());

			// showHideData must be non-null for this branch. A case-insensitive "true" adds the
			// column header block from fixedtable and then the time-ordered rows from
			// displaytable, both using the same graphOption.
			if (showHideData.equalsIgnoreCase("true")){
				document.add(fixedtable(sessionHash1,graphOption) );
				document.add(displaytable(sessionHash1,graphOption));
			}
			document.setMargins(5,5, 15,15);
				       
	    }else if ((type.equalsIgnoreCase("Conversation Report"))){
			PdfWriter.getInstance(document, new FileOutputStream(pdfFileName));
			document.open();
			PdfPTable table = new PdfPTable(1);	
		
			// A one-cell table holding a single space, with no border, serves as a vertical gap
			// between the heading and the data.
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
			String jbosshome =System.getProperty("jboss.home.dir", "");

			// These unboxings need "sTimefull", "eTimefull", "speed", "tSort", "showRows",
			// "repTime", "endTime", "n_thres" and "isBuss" in the hash. Any missing entry throws
			// before the writer exists and is printed below, leaving no file.
			startTimeFull = (Long)sessionHash1.get("sTimefull");
			endTimeFull = (Long) sessionHash1.get("eTimefull");
			speed = (Long)sessionHash1.get("speed");
			intVect = (Vector)sessionHash1.get("intVect");
			tSort = (Integer)sessionHash1.get("tSort");
			showRows = (Integer)sessionHash1.get("showRows");
	    	repTime = (Long)sessionHash1.get("repTime");
			endTime = (Long)sessionHash1.get("endTime");
		    n_thres =(Integer) sessionHash1.get("n_thres");
		   	// criteria must be non-null, because both sub-branches call size() on it.
		   	criteria =(ArrayList) sessionHash1.get("criteria");
		    logicOp =(String) sessionHash1.get("logicOp");
		    groupBy =(String)sessionHash1.get("groupBy");
			isBuss = (Boolean)sessionHash1.get("isBuss");
			sessionHash.put("jbossHome",jbosshome);

			// When con is false the lower headings take their troubleshoot layout from a copy whose
			// type is "troubleshoot"; the hashtable held in the session keeps its type for the
			// heading and later exports. Speed is put back as the Long read above.
			if(!con){
				Hashtable lowerHash = (Hashtable)sessionHash1.clone();
				lowerHash.put("type","troubleshoot");
				sessionHash1.put("speed", speed);
				PdfWriter.getInstance(document, new FileOutputStream(pdfFileName));
				document.open();
				PdfPTable table = new PdfPTable(1);		
				document.add(gettopheadings(sessionHash1) );
				// The criteria box is added only when at least one filter condition exists; an
				// empty list goes straight from heading to graph.
				if(criteria.size()!=0){
					document.add(displayCriteria(sessionHash1));
				}
				table.getDefaultCell().setBorderWidth(0);
		   		// The graph comes from the original hash; the summary below it comes from
		   		// lowerHash, whose "troubleshoot" type gives getlowerheadings its five-column
		   		// layout.
		   		dynamicimage(table,sessionHash1);
		    	table.setWidthPercentage(100);		
		    	document.add(table);
			    document.add(getlowerheadings(lowerHash));
			    document.add(setSpacing());
			    // Unlike the traffic branch, the interval header and rows are always added here,
			    // whatever showHideData holds.
			    document.add(fixedtable(sessionHash1,graphOption) );
				document.add(displaytable(sessionHash1,graphOption));
				document.setMargins(5,5, 15,15);				

			}else{
				// Conversation view: heading, optional criteria, then the ten-column table from
				// displaytroubleCon.
				PdfWriter.getInstance(document, new FileOutputStream(pdfFileName));
				document.open();
				PdfPTable table = new PdfPTable(1);	

				PdfPCell cell=new PdfPCell(new Phrase(" ",headerFont2));
				cell.setHorizontalAlignment(PdfPCell.ALIGN_LEFT);
				cell.setVerticalAlignment(PdfPCell.ALIGN_BOTTOM);
				cell.setBorder(  PdfPCell.NO_BORDER );
				table.addCell(cell);

				document.add(gettopheadings(sessionHash1));
				
				// When criteria exist, the same spacer table is added before and after the
				// criteria box, giving a gap on both sides; without criteria only one gap
				// separates heading and data.
				if(criteria.size()!=0){
					document.add(table);
					document.add(displayCriteria(sessionHash1));
				}
				document.add(table);
				// groupBy is passed explicitly; gettopheadings reads the same value from the hash
				// to choose the report title.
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
			// Exceptions are printed and not rethrown, so the caller cannot tell a complete PDF
			// from one cut short.
			e.printStackTrace();
		}finally{
			// Closing in finally writes out whatever was added if the document was opened; if no
			// branch opened it, nothing is written.
			document.close();
		}			
	}

	
	/*
	 * The PDF of a report profile: its header from mainHash (profile name, time frame, window)
	 * and the table of each of its reports, "res1", "res2", ... in retHash.
	 */
	public static void generatePDF(String pdfFileName, Hashtable retHash, Hashtable mainHash) {
		// Builds one PDF for a whole report profile: a two-line header from mainHash, then one
		// table per stored report, each preceded by a spacer.
		Document document = new Document(PageSize.A4);
		document.setMargins(25, 25, 10, 2);
		try {
			// A missing bundle key throws MissingResourceException, which the catch prints,
			// leaving a file with only the blocks added so far.
			ResourceBundle bundle = ResourceBundle.getBundle("resources/ApplicationResources", new Locale(Locale1));
			PdfWriter.getInstance(document, new FileOutputStream(pdfFileName));
			document.open();
			// The header's default cell has no border, and addCell with a Phrase uses that default
			// cell, so both header lines are frameless.
			PdfPTable header = new PdfPTable(1);
			header.getDefaultCell().setBorder(Rectangle.NO_BORDER);
			// Values are joined with string concatenation, so a missing mainHash entry prints as
			// the text "null" rather than failing.
			header.addCell(new Phrase(bundle.getString("reportfilter.profilename") + " : " + mainHash.get("profileName"), headerFont1));
			header.addCell(new Phrase(bundle.getString("TimeFrame") + " : " + mainHash.get("timeFrame") + "   " + bundle.getString("From") + " : " + mainHash.get("sTime") + "   " + bundle.getString("To") + " : " + mainHash.get("eTime"), cellFont));
			header.setWidthPercentage(100);
			document.add(header);
			// Reports are read as "res1", "res2", and so on until the first missing index. With
			// "res1" and "res3" but no "res2", only the first is printed; with no "res1", only the
			// header appears.
			for (int i = 1; retHash.get("res" + i) != null; i++) {
				// The report is copied so that the default "grp" put below does not change the
				// caller's Hashtable; the copy is shallow, so the result vectors are shared but
				// only read.
				Hashtable report = new Hashtable((Hashtable) retHash.get("res" + i));
				// displaytableCon needs "grp": an absent value would match none of its branches,
				// while the empty string selects its ungrouped layout, which shows every column.
				if (report.get("grp") == null) {
					report.put("grp", "");
				}
				// The spacer is a blank line, a thin black rule and another blank line, which
				// separates one report from the next.
				document.add(setSpacing());
				// "app" must be non-null. Values that begin with "Conv" (case-sensitive) go to the
				// conversation table, which carries no header row of its own; every other value
				// goes to displaytableApp, which writes its own header.
				if (((String) report.get("app")).startsWith("Conv")) {
					document.add(displaytableCon(report));
				} else {
					document.add(displaytableApp(report));
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			document.close();
		}
	}

    /*
	*This will Generates the PDF of Individual Graph
	*/
	public static void generateindgraphPDF(String pdfFileName,HttpSession session,
			HttpServletRequest request, boolean indivitualgraph)  throws Exception {	
		// The data comes from the session attribute "sesHash1" (one "s"), not "sessHash1", which
		// the report-page overload uses; the new Hashtable created first is replaced at once.
		Hashtable sessionHash1 = new Hashtable();		
		sessionHash1=(Hashtable)session.getAttribute("sesHash1");	
		Document document = new Document(PageSize.A4);
		document.setMargins(25, 25, 10,2);
	
		try {
			ReportDetailsBean reportB=new ReportDetailsBean();	
			String header="",app="",startingTime="",appGraphName="",graphOption="";
			String jbosshome = "";
			String type = "";
			// These reads are inside the try: a missing session attribute throws a
			// NullPointerException that is printed, and no writer is created, so no file is
			// written.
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
			// Layout: banner heading with times and graph option, the chart image from
			// "appGraphName", then the header and row tables chosen by type.
			document.add(gettopheadingsind(sessionHash1));
			table.getDefaultCell().setBorderWidth(0);
		   	dynamicimageind(table,sessionHash1);
		    table.setWidthPercentage(100);
		    document.add(table);
		    // Only "Application Report" (any case) takes the application tables; every other type,
		    // including the conversation ones, takes the conversation tables.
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

    /**
     * Builds the five-column heading of a single-graph PDF. Rows from top to bottom: banner image,
     * the "app" value as the title, a thin black rule, a row with the header value and start time,
     * a row with the end time, another rule, then the graph option. Every cell is borderless, and
     * columns are equal because no widths are set.
     */
    public static PdfPTable gettopheadingsind(Hashtable sessionHash) {
        PdfPTable table = new PdfPTable(5);
        Locale L = new Locale(Locale1);
        ResourceBundle bundle = ResourceBundle.getBundle(
                "resources/ApplicationResources", L);
        String jbosshome = System.getProperty("jboss.home.dir");

        // The banner is the web application's images/pdfbanner.jpg. If it cannot be read,
        // Image.getInstance throws, so no cells are added and an empty table is returned.
        String path1 = "file://" + System.getProperty("server.home") + File.separator + "webapps" + File.separator + "netflow"
                + File.separator + "images" + File.separator + "pdfbanner.jpg";

        String header = "";
        header = (String) sessionHash.get("header");

        String app = "";
        app = (String) sessionHash.get("app");

        String startingTime = "";
        String endingTime = "";
        String graphOption = "";
        startingTime = (String) sessionHash.get("startingTime");
        endingTime = (String) sessionHash.get("endingTime");
        graphOption = (String) sessionHash.get("graphOption");
        String cellWidth = "20,20,20,20,20";
        String device = "";
        try {
            float percent = 85f;
            Image img = Image.getInstance(path1);
            img.scalePercent(percent);
            // The second constructor argument fits the banner to the cell; the row height is fixed
            // at 43 points, and the cell spans all five columns.
            PdfPCell cell = new PdfPCell(img, true);
            float height = 43f;
            cell.setFixedHeight(height);
            cell.setBorder(PdfPCell.NO_BORDER);
            cell.setBorderWidth(0);
            cell.setNoWrap(true);
            cell.setColspan(5);
            table.addCell(cell);
            // The "app" value is the report title, in 12 pt across the full width.
            cell = new PdfPCell(new Phrase(app, headerFont1));
            cell.setHorizontalAlignment(PdfPCell.ALIGN_LEFT);
            cell.setVerticalAlignment(PdfPCell.ALIGN_BOTTOM);
            cell.setBorder(PdfPCell.NO_BORDER);
            cell.setColspan(5);
            table.addCell(cell);
            // A 0.5-point cell with a black background, no border and a five-column span draws a
            // horizontal rule; the same pattern closes the block further down.
            height = 0.5f;
            cell = new PdfPCell(new Phrase(""));
            cell.setBackgroundColor(Color.black);
            cell.setFixedHeight(height);
            cell.setBorder(PdfPCell.NO_BORDER);
            cell.setColspan(5);
            table.addCell(cell);
            // The five cells from here form one row: "Report For :", the header value, a blank,
            // the start-time label and the start time.
            cell = new PdfPCell(new Phrase("Report For :", headerFont));
            cell.setHorizontalAlignment(PdfPCell.ALIGN_RIGHT);
            cell.setVerticalAlignment(PdfPCell.ALIGN_BOTTOM);
            cell.setBorder(PdfPCell.NO_BORDER);
            table.addCell(cell);
            cell = new PdfPCell(new Phrase(header, headerFont3));
            cell.setHorizontalAlignment(PdfPCell.ALIGN_LEFT);
            cell.setVerticalAlignment(PdfPCell.ALIGN_BOTTOM);
            cell.setBorder(PdfPCell.NO_BORDER);
            table.addCell(cell);
            cell = new PdfPCell(new Phrase("", headerFont));
            cell.setHorizontalAlignment(PdfPCell.ALIGN_LEFT);
            cell.setVerticalAlignment(PdfPCell.ALIGN_BOTTOM);
            cell.setBorder(PdfPCell.NO_BORDER);
            table.addCell(cell);
            cell = new PdfPCell(new Phrase(bundle
                    .getString("pdf.ReportStartTime") +
                    ":", headerFont));
            cell.setHorizontalAlignment(PdfPCell.ALIGN_LEFT);
            cell.setVerticalAlignment(PdfPCell.ALIGN_BOTTOM);
            cell.setBorder(PdfPCell.NO_BORDER);
            table.addCell(cell);
            cell = new PdfPCell(new Phrase(startingTime, headerFont3));
            cell.setHorizontalAlignment(PdfPCell.ALIGN_LEFT);
            cell.setVerticalAlignment(PdfPCell.ALIGN_BOTTOM);
            cell.setBorder(PdfPCell.NO_BORDER);
            table.addCell(cell);
            // The second row begins with three blank cells, so the end-time label and value line
            // up under the start-time pair.
            cell = new PdfPCell(new Phrase("", headerFont));
            cell.setHorizontalAlignment(PdfPCell.ALIGN_LEFT);
            cell.setVerticalAlignment(PdfPCell.ALIGN_BOTTOM);
            cell.setBorder(PdfPCell.NO_BORDER);
            table.addCell(cell);
            cell = new PdfPCell(new Phrase("", headerFont2));
            cell.setHorizontalAlignment(PdfPCell.ALIGN_LEFT);
            cell.setVerticalAlignment(PdfPCell.ALIGN_BOTTOM);
            cell.setBorder(PdfPCell.NO_BORDER);
            table.addCell(cell);
            cell = new PdfPCell(new Phrase("", headerFont1));
            cell.setHorizontalAlignment(PdfPCell.ALIGN_LEFT);
            cell.setVerticalAlignment(PdfPCell.ALIGN_BOTTOM);
            cell.setBorder(PdfPCell.NO_BORDER);
            table.addCell(cell);
            cell = new PdfPCell(new Phrase(bundle.getString("pdf.ReportEndTime") +
                    ":", headerFont));
            cell.setHorizontalAlignment(PdfPCell.ALIGN_LEFT);
            cell.setVerticalAlignment(PdfPCell.ALIGN_BOTTOM);
            cell.setBorder(PdfPCell.NO_BORDER);
            table.addCell(cell);
            cell = new PdfPCell(new Phrase(endingTime, headerFont3));
            cell.setHorizontalAlignment(PdfPCell.ALIGN_LEFT);
            cell.setVerticalAlignment(PdfPCell.ALIGN_BOTTOM);
            cell.setBorder(PdfPCell.NO_BORDER);
            table.addCell(cell);
            height = 0.5f;
            cell = new PdfPCell(new Phrase(""));
            cell.setBackgroundColor(Color.black);
            cell.setFixedHeight(height);
            cell.setBorder(PdfPCell.NO_BORDER);
            cell.setColspan(5);
            table.addCell(cell);
            // The graph label and the "graphOption" value fill the first two columns of the row
            // after the closing rule.
            cell = new PdfPCell(new Phrase("Graph :", headerFont));
            cell.setHorizontalAlignment(PdfPCell.ALIGN_LEFT);
            cell.setVerticalAlignment(PdfPCell.ALIGN_BOTTOM);
            cell.setBorder(PdfPCell.NO_BORDER);
            table.addCell(cell);
            cell = new PdfPCell(new Phrase(graphOption, headerFont3));
            cell.setHorizontalAlignment(PdfPCell.ALIGN_LEFT);
            cell.setVerticalAlignment(PdfPCell.ALIGN_BOTTOM);
            cell.setBorder(PdfPCell.NO_BORDER);
            table.addCell(cell);
        }
        catch (Exception e) {
            e.printStackTrace();
        }
        table.setWidthPercentage(100f);
        return table;
    }

    /**
     * Builds the ten-column troubleshoot conversation table: source IP, destination IP,
     * application, source port, destination port, protocol, DSCP or TOS, TCP flags, traffic and
     * packet count. Each result row is decoded, some columns are replaced by "Any" according to
     * groupBy, and the row is shaded by its index. The table ends with a thin blue bar.
     */
    public static PdfPTable displaytroubleCon(Hashtable sessionHash,
                                              String groupBy) {
        Locale L = new Locale(Locale1);
        ResourceBundle bundle = ResourceBundle.getBundle(
                "resources/ApplicationResources", L);
        ReportDetailsUtil reportDetailsU = new ReportDetailsUtil();
        Vector resultVector = new Vector();
        resultVector = (Vector) sessionHash.get("resultVector");
        // "showTos" is unboxed before the try, so it must be present; a missing entry throws to
        // the caller. It selects both the column label and how the type-of-service value is
        // rendered.
        boolean showTos = ((Boolean) sessionHash.get("showTos")).booleanValue();
        PdfPTable table = new PdfPTable(10);
        String Any = "Any";
        try {
            PdfPCell cell;
            // Header cells are white text on blue with a lighter blue border; each header is
            // localized except DSCP/TOS and "TCP FLAGS".
            cell = new PdfPCell(new Phrase(bundle.getString("SourceIP"),
                    whiteFont1));
            cell.setHorizontalAlignment(Element.ALIGN_LEFT);
            cell.setVerticalAlignment(Element.ALIGN_BOTTOM);
            cell.setBorderColor(new java.awt.Color(72, 145, 198));
            cell.setBackgroundColor(new java.awt.Color(89, 145, 182));
            table.addCell(cell);
            cell = new PdfPCell(new Phrase(bundle.getString("DestinationIP"),
                    whiteFont1));
            cell.setHorizontalAlignment(Element.ALIGN_LEFT);
            cell.setVerticalAlignment(Element.ALIGN_BOTTOM);
            cell.setBorderColor(new java.awt.Color(72, 145, 198));
            cell.setBackgroundColor(new java.awt.Color(89, 145, 182));
            table.addCell(cell);
            cell = new PdfPCell(new Phrase(bundle.getString("Application"),
                    whiteFont1));
            cell.setHorizontalAlignment(Element.ALIGN_LEFT);
            cell.setVerticalAlignment(Element.ALIGN_BOTTOM);
            cell.setBorderColor(new java.awt.Color(72, 145, 198));
            cell.setBackgroundColor(new java.awt.Color(89, 145, 182));
            table.addCell(cell);
            cell = new PdfPCell(new Phrase(bundle.getString(
                    "showPorts.SourcePort"),
                    whiteFont1));
            cell.setHorizontalAlignment(Element.ALIGN_LEFT);
            cell.setVerticalAlignment(Element.ALIGN_BOTTOM);
            cell.setBorderColor(new java.awt.Color(72, 145, 198));
            cell.setBackgroundColor(new java.awt.Color(89, 145, 182));
            table.addCell(cell);
            cell = new PdfPCell(new Phrase(bundle.getString(
                    "showPorts.DestPort"),
                    whiteFont1));
            cell.setHorizontalAlignment(Element.ALIGN_LEFT);
            cell.setVerticalAlignment(Element.ALIGN_BOTTOM);
            cell.setBorderColor(new java.awt.Color(72, 145, 198));
            cell.setBackgroundColor(new java.awt.Color(89, 145, 182));
            table.addCell(cell);
            cell = new PdfPCell(new Phrase(bundle.getString("Protocol"),
                    whiteFont1));
            cell.setHorizontalAlignment(Element.ALIGN_LEFT);
            cell.setVerticalAlignment(Element.ALIGN_BOTTOM);
            cell.setBorderColor(new java.awt.Color(72, 145, 198));
            cell.setBackgroundColor(new java.awt.Color(89, 145, 182));
            table.addCell(cell);
            // The seventh header reads "DSCP" in DSCP mode and "TOS" when showTos is true,
            // matching the values written under it.
            if (!showTos) {
                cell = new PdfPCell(new Phrase("DSCP", whiteFont1));
                cell.setHorizontalAlignment(Element.ALIGN_LEFT);
                cell.setVerticalAlignment(Element.ALIGN_BOTTOM);
                cell.setBorderColor(new java.awt.Color(72, 145, 198));
                cell.setBackgroundColor(new java.awt.Color(89, 145, 182));
                table.addCell(cell);
            }
            else {
                cell = new PdfPCell(new Phrase("TOS", whiteFont1));
                cell.setHorizontalAlignment(Element.ALIGN_LEFT);
                cell.setVerticalAlignment(Element.ALIGN_BOTTOM);
                cell.setBorderColor(new java.awt.Color(72, 145, 198));
                cell.setBackgroundColor(new java.awt.Color(89, 145, 182));
                table.addCell(cell);
            }
            cell = new PdfPCell(new Phrase("TCP FLAGS", whiteFont1));
            cell.setHorizontalAlignment(Element.ALIGN_LEFT);
            cell.setVerticalAlignment(Element.ALIGN_BOTTOM);
            cell.setBorderColor(new java.awt.Color(72, 145, 198));
            cell.setBackgroundColor(new java.awt.Color(89, 145, 182));
            table.addCell(cell);
            cell = new PdfPCell(new Phrase(bundle.getString("Traffic"),
                    whiteFont1));
            cell.setHorizontalAlignment(Element.ALIGN_CENTER);
            cell.setVerticalAlignment(Element.ALIGN_BOTTOM);
            cell.setBorderColor(new java.awt.Color(72, 145, 198));
            cell.setBackgroundColor(new java.awt.Color(89, 145, 182));
            table.addCell(cell);
            cell = new PdfPCell(new Phrase(bundle.getString("NoofPackets"),
                    whiteFont1));
            cell.setHorizontalAlignment(Element.ALIGN_CENTER);
            cell.setVerticalAlignment(Element.ALIGN_BOTTOM);
            cell.setBorderColor(new java.awt.Color(72, 145, 198));
            cell.setBackgroundColor(new java.awt.Color(89, 145, 182));
            table.addCell(cell);

            // Each result row is a Vector of Strings laid out as: 0 source, 1 destination count, 2
            // destination, 3 source count, 4 application, 5 source port, 6 destination port, 7
            // protocol id, 8 type of service, 9 TCP flags, 10 traffic, 11 packets.
            for (int i = 0; i < resultVector.size(); i++) {
                Vector indVect1 = (Vector) resultVector.get(i);
                int vSize = indVect1.size();
                String tos = "";
                String tcpFlags = "";
                String protID = "";
                float traff = 0;
                int packts = 0;
                String dscptos = "";
                boolean oldRaw = false;
                String srcAddr = (String) indVect1.get(0);
                String dstAddrCount = (String) indVect1.get(1);
                String dstAddr = (String) indVect1.get(2);
                String srcAddrCount = (String) indVect1.get(3);
                String appName = (String) indVect1.get(4); // Application Name
                String srcPort = (String) indVect1.get(5);
                String dstPort = (String) indVect1.get(6);
                String showPort = srcPort;
                // Only a row with exactly 12 elements is read in the current layout. Any other
                // size is treated as the older layout: the type-of-service value and flags stay
                // empty, but indexes 7, 10 and 11 are still read. A row too short for those
                // indexes throws, and the catch ends the table at the previous row.
                if (vSize == 12) {
                    tos = (String) indVect1.get(8);
                    // In DSCP mode the numeric code is replaced by its name from dscpMapHash, and
                    // a code without a mapping stays numeric. In TOS mode the number is kept for
                    // the bit decoding further down.
                    if (!showTos &&
                        NetFlowUtil.dscpMapHash.containsKey(tos)) {
                        tos = (String) NetFlowUtil.dscpMapHash.get(tos);
                    }
                    tcpFlags = (String) indVect1.get(9);
                    // A source port of "-1" is shown as "*"; rows in the older layout show the
                    // port unchanged.
                    if (srcPort.equals("-1")) {
                        showPort = "*";
                    }
                    protID = (String) indVect1.get(7);
                    // Traffic is parsed as a float and packets as an int; a non-numeric value
                    // throws NumberFormatException and ends the table through the catch.
                    traff = Float.parseFloat((String) indVect1.get(10));
                    packts = Integer.parseInt((String) indVect1.get(11));
                }
                else {
                    oldRaw = true;
                    protID = (String) indVect1.get(7);
                    traff = Float.parseFloat((String) indVect1.get(10));
                    packts = Integer.parseInt((String) indVect1.get(11));
                }
                //protocol
                String protocolName = (String) ProtocolHashMap.getProtocolMap().
                        get(new Integer(protID));

                // Grouping collapses the columns that are not grouped into "Any". COLA, COLB and
                // COLC keep the source, destination and application respectively; COLF keeps the
                // type-of-service value and COLG keeps the TCP flags. A null groupBy skips all of
                // these replacements.
                if (groupBy != null) {
                    // Grouped by source, the destination column shows the count from index 1, for
                    // example "12 Unique Destinations", and every other column except the source
                    // reads "Any".
                    if (groupBy.equals("COLA")) {
                        dstAddr = dstAddrCount + " Unique Destinations";
                        appName = Any;
                        showPort = Any;
                        dstPort = Any;
                        protID = Any;
                        tos = Any;
                        tcpFlags = Any;
                        protocolName = Any;
                    }
                    // Grouped by destination, the source column shows the count from index 3, for
                    // example "4 Unique Sources", while the destination column keeps the address.
                    if (groupBy.equals("COLB")) {
                        srcAddr = srcAddrCount + " Unique Sources";
                        appName = Any;
                        showPort = Any;
                        dstPort = Any;
                        protID = Any;
                        tos = Any;
                        tcpFlags = Any;
                        protocolName = Any;
                    }
                    // Grouped by application, both addresses and every other column read "Any",
                    // and only the application name stays.
                    if (groupBy.equals("COLC")) {
                        dstAddr = Any;
                        srcAddr = Any;
                        showPort = Any;
                        dstPort = Any;
                        protID = Any;
                        tos = Any;
                        tcpFlags = Any;
                        protocolName = Any;
                    }
                    // COLF leaves tos untouched so the DSCP or TOS column can still be decoded
                    // below; all other columns become "Any".
                    if (groupBy.equals("COLF")) {
                        dstAddr = Any;
                        appName = Any;
                        srcAddr = Any;
                        showPort = Any;
                        dstPort = Any;
                        protID = Any;
                        tcpFlags = Any;
                        protocolName = Any;
                    }
                    // COLG leaves tcpFlags untouched for decoding below and sets tos to "Any", so
                    // the DSCP/TOS column prints "Any".
                    if (groupBy.equals("COLG")) {
                        dstAddr = Any;
                        srcAddr = Any;
                        appName = Any;
                        showPort = Any;
                        dstPort = Any;
                        protID = Any;
                        tos = Any;
                        protocolName = Any;
                    }
                }

                   // Only vertical borders are drawn: LEFT on the first column, LEFT|RIGHT on the
                   // middle ones and RIGHT on the last, so rows run together and the closing bar
                   // marks the bottom.
                   cell = new PdfPCell(new Phrase(srcAddr, cellFont1));
                    cell.setHorizontalAlignment(Element.ALIGN_LEFT);
                    cell.setVerticalAlignment(Element.ALIGN_BOTTOM);
                    cell.setBorder(PdfPCell.LEFT);
                    cell.setBorderColor(new java.awt.Color(72, 145, 198));
                    fillColorForAlternativeRows(i, cell);
                    table.addCell(cell);

                    cell = new PdfPCell(new Phrase(dstAddr, cellFont1));
                    cell.setHorizontalAlignment(Element.ALIGN_LEFT);
                    cell.setVerticalAlignment(Element.ALIGN_BOTTOM);
                    cell.setBorder(PdfPCell.LEFT | PdfPCell.RIGHT);
                    cell.setBorderColor(new java.awt.Color(72, 145, 198));
                    fillColorForAlternativeRows(i, cell);
                    table.addCell(cell);

                    cell = new PdfPCell(new Phrase(appName, headerFont4));

                    cell.setHorizontalAlignment(Element.ALIGN_LEFT);
                    cell.setVerticalAlignment(Element.ALIGN_BOTTOM);
                    cell.setBorder(PdfPCell.LEFT | PdfPCell.RIGHT);
                    cell.setBorderColor(new java.awt.Color(72, 145, 198));
                    fillColorForAlternativeRows(i, cell);
                    table.addCell(cell);

                    cell = new PdfPCell(new Phrase(showPort, headerFont4));

                    cell.setHorizontalAlignment(Element.ALIGN_LEFT);
                    cell.setVerticalAlignment(Element.ALIGN_BOTTOM);
                    cell.setBorder(PdfPCell.LEFT | PdfPCell.RIGHT);
                    cell.setBorderColor(new java.awt.Color(72, 145, 198));
                    fillColorForAlternativeRows(i, cell);
                    table.addCell(cell);
                    cell = new PdfPCell(new Phrase(dstPort, headerFont4));

                    cell.setHorizontalAlignment(Element.ALIGN_LEFT);
                    cell.setVerticalAlignment(Element.ALIGN_BOTTOM);
                    cell.setBorder(PdfPCell.LEFT | PdfPCell.RIGHT);
                    cell.setBorderColor(new java.awt.Color(72, 145, 198));
                    fillColorForAlternativeRows(i, cell);
                    table.addCell(cell);

                    cell = new PdfPCell(new Phrase(protocolName, headerFont4));

                    cell.setHorizontalAlignment(Element.ALIGN_CENTER);
                    cell.setVerticalAlignment(Element.ALIGN_BOTTOM);
                    cell.setBorder(PdfPCell.LEFT | PdfPCell.RIGHT);
                    cell.setBorderColor(new java.awt.Color(72, 145, 198));
                    fillColorForAlternativeRows(i, cell);
                    table.addCell(cell);

                    // TOS holds the bit-decoded text for TOS mode, while tos holds the DSCP text;
                    // which one is printed depends on showTos.
                    String TOS = "-";

                    // Decoding happens only for current-layout rows that are ungrouped ("None") or
                    // grouped by type of service (COLF). Other rows show "Any" when grouping put
                    // "Any" there, and "-" otherwise.
                    if ((!oldRaw) && (groupBy.equals("COLF") ||
                                      groupBy.equals("None"))) {
                        if (showTos) {
                            // For tosin 184, 184 >>> 5 is 5, bit 16 is set (L), bit 8 is set (H),
                            // and bits 4 and 2 are clear (N), giving "5 L H N N" with single
                            // spaces.
                            int tosin = Integer.parseInt(tos);
                            TOS = (tosin >>> 5) + " " +
                                  (((tosin & 16) == 16) ? "L" : "N") + " " +
                                  (((tosin & 8) == 8) ? "H" : "N") + " " +
                                  (((tosin & 4) == 4) ? "H" : "N") + " " +
                                  (((tosin & 2) == 2) ? "H" : "N");
                        }
                        else {
                            TOS = tos;
                        }
                    }
                    else {
                        if (tos.equals("Any")) {
                            tos = "Any";
                            TOS = "Any";
                        }
                        else {
                            tos = "-";
                            TOS = "-";
                        }
                    }
                    // In DSCP mode the column shows tos (the mapped name, the raw code, "Any" or
                    // "-"); in TOS mode it shows the decoded TOS string.
                    if (!showTos) {
                        cell = new PdfPCell(new Phrase(tos, headerFont4));

                        cell.setHorizontalAlignment(Element.ALIGN_CENTER);
                        cell.setVerticalAlignment(Element.ALIGN_BOTTOM);
                        cell.setBorder(PdfPCell.LEFT | PdfPCell.RIGHT);
                        cell.setBorderColor(new java.awt.Color(72, 145, 198));
                        fillColorForAlternativeRows(i, cell);
                        table.addCell(cell);
                    }
                    else {
                        cell = new PdfPCell(new Phrase(TOS, headerFont4));

                        cell.setHorizontalAlignment(Element.ALIGN_CENTER);
                        cell.setVerticalAlignment(Element.ALIGN_BOTTOM);
                        cell.setBorder(PdfPCell.LEFT | PdfPCell.RIGHT);
                        cell.setBorderColor(new java.awt.Color(72, 145, 198));
                        fillColorForAlternativeRows(i, cell);
                        table.addCell(cell);
                    }
                    String tcpflag = " ";
                    // Flags are decoded only for current-layout rows that are ungrouped or grouped
                    // by flags (COLG). For flg 18, bits 16 (A) and 2 (S) are set, giving " A   S
                    // ", because absent flags add nothing but their separators remain.
                    if ((!oldRaw) && (groupBy.equals("COLG") ||
                                      groupBy.equals("None"))) {
                        int flg = Integer.parseInt(tcpFlags);
                        tcpflag = (((flg & 32) == 32) ? "U" : "") + " "
                                  + (((flg & 16) == 16) ? "A" : "") + " "
                                  + (((flg & 8) == 8) ? "P" : "") + " "
                                  + (((flg & 4) == 4) ? "R" : "") + " "
                                  + (((flg & 2) == 2) ? "S" : "") + " "
                                  + (((flg & 1) == 1) ? "F" : "");

                    }
                    else {
                        // A grouped row whose flags were replaced shows "Any"; every other
                        // non-decoded row shows a single space.
                        if (tcpFlags.equals("Any")) {
                            tcpflag = "Any";
                        }
                    }
                    cell = new PdfPCell(new Phrase(tcpflag, headerFont4));
                    cell.setHorizontalAlignment(Element.ALIGN_CENTER);
                    cell.setVerticalAlignment(Element.ALIGN_BOTTOM);
                    cell.setBorder(PdfPCell.LEFT | PdfPCell.RIGHT);
                    cell.setBorderColor(new java.awt.Color(72, 145, 198));
                    fillColorForAlternativeRows(i, cell);
                    table.addCell(cell);
                    // The float traffic value is formatted by ReportDetailsUtil.getKiloMegaBytes;
                    // the packet count is printed as a plain integer.
                    cell = new PdfPCell(new Phrase(reportDetailsU.
                            getKiloMegaBytes(traff), headerFont4));

                    cell.setHorizontalAlignment(Element.ALIGN_CENTER);
                    cell.setVerticalAlignment(Element.ALIGN_BOTTOM);
                    cell.setBorder(PdfPCell.LEFT | PdfPCell.RIGHT);
                    cell.setBorderColor(new java.awt.Color(72, 145, 198));
                    fillColorForAlternativeRows(i, cell);
                    table.addCell(cell);

                    cell = new PdfPCell(new Phrase(Integer.toString(packts),
                            headerFont4));
                    cell.setHorizontalAlignment(Element.ALIGN_CENTER);
                    cell.setVerticalAlignment(Element.ALIGN_BOTTOM);
                    cell.setBorder(PdfPCell.RIGHT);
                    cell.setBorderColor(new java.awt.Color(72, 145, 198));
                    fillColorForAlternativeRows(i, cell);
                    table.addCell(cell);

            }

            // A 0.2-point blue cell spanning all ten columns closes the table under the last row.
            cell = new PdfPCell(new Phrase(" ", headerFont4));
            cell.setBackgroundColor(new java.awt.Color(72, 145, 198));
            float height = 0.2f;
            cell.setFixedHeight(height);
            cell.setBorder(PdfPCell.NO_BORDER);
            cell.setColspan(10);
            table.addCell(cell);
            table.setWidthPercentage(100f);
        }
        catch (Exception e) {
            e.printStackTrace();
        }
        return table;
    }

    /**
     * This method generates criteria PdfPTable which consists of criteria based on
     * the multiple filter conditions added to filter
     *
     * @param sessionHash the parameters are passed using a hash table
     * @return the criteria table
     */

    public static PdfPTable displayCriteria(Hashtable sessionHash) {
        // Get the resources based on the current locale
        Locale locale = new Locale(Locale1);
        // Bundle lookups happen before the try, so a missing key for the heading throws to the
        // caller rather than being printed.
        ResourceBundle bundle = ResourceBundle.getBundle("resources/ApplicationResources", locale);
        PdfPTable table = new PdfPTable(4);
        ArrayList criteria = new ArrayList();
        criteria = (ArrayList) sessionHash.get("criteria");
        String criheading = (String) sessionHash.get("logicOp");
        // criteria must be non-null. One condition uses the plain list heading. With several
        // conditions, "AND" gives the match-all heading and "OR" the match-any heading. Any other
        // case, including an empty list, leaves the raw logicOp text as the heading; logicOp must
        // then be non-null whenever there are two or more conditions.
        if (criteria.size() == 1)
            criheading = bundle.getString("pdf.CriteriaList");
        else if (criteria.size() > 1 && criheading.equalsIgnoreCase("AND"))
            criheading = bundle.getString("pdf.CriteriaListMatchesall");
        else if (criteria.size() > 1 && criheading.equalsIgnoreCase("OR"))
            criheading = bundle.getString("pdf.CriteriaListMatchesany");
        try {
            //Header
            PdfPCell cell = new PdfPCell(new Phrase(criheading, whiteFont));
            cell.setHorizontalAlignment(Element.ALIGN_LEFT);
            cell.setVerticalAlignment(Element.ALIGN_TOP);
            cell.setColspan(4);
            cell.setBackgroundColor(new Color(72, 145, 198));
            cell.setBorderColor(new Color(204, 204, 204));
            table.addCell(cell);

            //Criteria List
            String sel;
            // Each CustomBean contributes one row whose cells always add up to four columns, so
            // rows stay aligned. Types are matched case-insensitively, and a type that matches no
            // branch adds no cells at all.
            for (int i = 0; i < criteria.size(); i++) {
                CustomBean cb = (CustomBean) criteria.get(i);
                sel = cb.getType();
                // Address conditions put the label in the first column and value1 across the
                // remaining three.
                if (sel.equalsIgnoreCase("SrcAddr")) {
                    cell = new PdfPCell(new Phrase((bundle.getString("SourceAddress")), blueFont));//Row for SourceAddress
                    cell.setHorizontalAlignment(Element.ALIGN_CENTER);
                    cell.setVerticalAlignment(Element.ALIGN_BOTTOM);
                    cell.setColspan(1);
                    cell.setBorderColor(new Color(255, 255, 255));
                    cell.setBackgroundColor(new Color(239, 239, 239));
                    table.addCell(cell);  // Header Column
                    cell = new PdfPCell(new Phrase(cb.getValue1(), headerFont2));
                    cell.setHorizontalAlignment(Element.ALIGN_LEFT);
                    cell.setVerticalAlignment(Element.ALIGN_BOTTOM);
                    cell.setBorder(Rectangle.BOTTOM | Rectangle.RIGHT);
                    cell.setBorderColor(new Color(255, 255, 255));
                    cell.setBackgroundColor(new Color(239, 239, 239));
                    cell.setColspan(3);                 // Description Column
                    table.addCell(cell);
                } else if (sel.equalsIgnoreCase("DstAddr")) {
                    cell = new PdfPCell(new Phrase((bundle.getString("DestinationAddress")), blueFont));//Row for DestinationAddress
                    cell.setHorizontalAlignment(Element.ALIGN_CENTER);
                    cell.setVerticalAlignment(Element.ALIGN_BOTTOM);
                    cell.setColspan(1);
                    cell.setBorderColor(new Color(255, 255, 255));
                    cell.setBackgroundColor(new Color(239, 239, 239));
                    table.addCell(cell);  // Header Column
                    cell = new PdfPCell(new Phrase(cb.getValue1(), headerFont2));
                    cell.setHorizontalAlignment(Element.ALIGN_LEFT);
                    cell.setVerticalAlignment(Element.ALIGN_BOTTOM);
                    cell.setColspan(3);
                    cell.setBorder(Rectangle.BOTTOM | Rectangle.RIGHT);
                    cell.setBorderColor(new Color(255, 255, 255));
                    cell.setBackgroundColor(new Color(239, 239, 239));
                    table.addCell(cell);
                } else if (sel.equalsIgnoreCase("SrcEntNet")) {
                    cell = new PdfPCell(new Phrase((bundle.getString("SourceNetwork")), blueFont));//Row for SourceNetwork
                    cell.setHorizontalAlignment(Element.ALIGN_CENTER);
                    cell.setVerticalAlignment(Element.ALIGN_BOTTOM);
                    cell.setBorderColor(new Color(255, 255, 255));
                    cell.setBackgroundColor(new Color(239, 239, 239));
                    table.addCell(cell);

                    //Description
                    cell = new PdfPCell(new Phrase(bundle.getString("Network") + ": " + cb.getValue1(), headerFont2));
                    cell.setHorizontalAlignment(Element.ALIGN_LEFT);
                    cell.setVerticalAlignment(Element.ALIGN_BOTTOM);
                    cell.setColspan(1);
                    cell.setBorder(Rectangle.NO_BORDER | Rectangle.BOTTOM);
                    cell.setBorderColor(new Color(255, 255, 255));
                    cell.setBackgroundColor(new Color(239, 239, 239));
                    table.addCell(cell);
                    cell = new PdfPCell(new Phrase(bundle.getString("Netmask") + ": " + cb.getValue2(), headerFont2));
                    cell.setHorizontalAlignment(Element.ALIGN_LEFT);
                    cell.setVerticalAlignment(Element.ALIGN_BOTTOM);
                    cell.setColspan(2);
                    cell.setBorder(Rectangle.BOTTOM | Rectangle.RIGHT);
                    cell.setBorderColor(new Color(255, 255, 255));
                    cell.setBackgroundColor(new Color(239, 239, 239));
                    table.addCell(cell);

                } else if (sel.equalsIgnoreCase("DstEntNet")) {
                    cell = new PdfPCell(new Phrase((bundle.getString("DestinationNetwork")), blueFont));//Row for DestinationNetwork
                    cell.setHorizontalAlignment(Element.ALIGN_CENTER);
                    cell.setVerticalAlignment(Element.ALIGN_BOTTOM);
                    cell.setColspan(1);
                    cell.setBorderColor(new Color(255, 255, 255));
                    cell.setBackgroundColor(new Color(239, 239, 239));
                    table.addCell(cell);

                    //Description
                    cell = new PdfPCell(new Phrase(bundle.getString("Network") + ": " + cb.getValue1(), headerFont2));
                    cell.setHorizontalAlignment(Element.ALIGN_LEFT);
                    cell.setVerticalAlignment(Element.ALIGN_BOTTOM);
                    cell.setColspan(1);
                    cell.setBorder(Rectangle.NO_BORDER | Rectangle.BOTTOM);
                    cell.setBorderColor(new Color(255, 255, 255));
                    cell.setBackgroundColor(new Color(239, 239, 239));
                    table.addCell(cell);
                    cell = new PdfPCell(new Phrase(bundle.getString("Netmask") + ": " + cb.getValue2(), headerFont2));
                    cell.setHorizontalAlignment(Element.ALIGN_LEFT);
                    cell.setVerticalAlignment(Element.ALIGN_BOTTOM);
                    cell.setColspan(2);
                    cell.setBorder(Rectangle.BOTTOM | Rectangle.RIGHT);
                    cell.setBorderColor(new Color(255, 255, 255));
                    cell.setBackgroundColor(new Color(239, 239, 239));
                    table.addCell(cell);
                } else if (sel.equalsIgnoreCase("SrcSetNodes")) {
                    cell = new PdfPCell(new Phrase((bundle.getString("SourceNodes")), blueFont));//Row for SourceSelectedNodes
                    cell.setHorizontalAlignment(Element.ALIGN_CENTER);
                    cell.setVerticalAlignment(Element.ALIGN_BOTTOM);
                    cell.setBorderColor(new Color(255, 255, 255));
                    cell.setBackgroundColor(new Color(239, 239, 239));
                    table.addCell(cell);

                    //Description
                    cell = new PdfPCell(new Phrase(bundle.getString("Netmask") + ": " + cb.getValue1(), headerFont2));
                    cell.setHorizontalAlignment(Element.ALIGN_LEFT);
                    cell.setVerticalAlignment(Element.ALIGN_BOTTOM);
                    cell.setBorder(Rectangle.NO_BORDER | Rectangle.BOTTOM);
                    cell.setBorderColor(new Color(255, 255, 255));
                    cell.setBackgroundColor(new Color(239, 239, 239));
                    table.addCell(cell);
                    cell = new PdfPCell(new Phrase(bundle.getString("StartIP") + ": " + cb.getValue2(), headerFont2));
                    cell.setHorizontalAlignment(Element.ALIGN_LEFT);
                    cell.setVerticalAlignment(Element.ALIGN_BOTTOM);
                    cell.setBorder(Rectangle.NO_BORDER | Rectangle.BOTTOM);
                    cell.setBorderColor(new Color(255, 255, 255));
                    cell.setBackgroundColor(new Color(239, 239, 239));
                    table.addCell(cell);
                    cell = new PdfPCell(new Phrase(bundle.getString("EndIP") + ": " + cb.getValue3(), headerFont2));
                    cell.setHorizontalAlignment(Element.ALIGN_LEFT);
                    cell.setVerticalAlignment(Element.ALIGN_BOTTOM);
                    cell.setBorder(Rectangle.BOTTOM | Rectangle.RIGHT);
                    cell.setBorderColor(new Color(255, 255, 255));
                    cell.setBackgroundColor(new Color(239, 239, 239));
                    table.addCell(cell);

                } else if (sel.equalsIgnoreCase("DstSetNodes")) {
                    cell = new PdfPCell(new Phrase((bundle.getString("DestinationNodes")), blueFont));//Row for DestinationSelectedNodes
                    cell.setHorizontalAlignment(Element.ALIGN_CENTER);
                    cell.setVerticalAlignment(Element.ALIGN_BOTTOM);
                    cell.setBorderColor(new Color(255, 255, 255));
                    cell.setBackgroundColor(new Color(239, 239, 239));
                    table.addCell(cell);

                    //Description
                    cell = new PdfPCell(new Phrase(bundle.getString("Netmask") + ": " + cb.getValue1(), headerFont2));
                    cell.setHorizontalAlignment(Element.ALIGN_LEFT);
                    cell.setVerticalAlignment(Element.ALIGN_BOTTOM);
                    cell.setBorder(Rectangle.NO_BORDER | Rectangle.BOTTOM);
                    cell.setBorderColor(new Color(255, 255, 255));
                    cell.setBackgroundColor(new Color(239, 239, 239));
                    table.addCell(cell);
                    cell = new PdfPCell(new Phrase(bundle.getString("StartIP") + ": " + cb.getValue2(), headerFont2));
                    cell.setHorizontalAlignment(Element.ALIGN_LEFT);
                    cell.setVerticalAlignment(Element.ALIGN_BOTTOM);
                    cell.setBorder(Rectangle.NO_BORDER | Rectangle.BOTTOM);
                    cell.setBorderColor(new Color(255, 255, 255));
                    cell.setBackgroundColor(new Color(239, 239, 239));
                    table.addCell(cell);
                    cell = new PdfPCell(new Phrase(bundle.getString("EndIP") + ": " + cb.getValue3(), headerFont2));
                    cell.setHorizontalAlignment(Element.ALIGN_LEFT);
                    cell.setVerticalAlignment(Element.ALIGN_BOTTOM);
                    cell.setBorder(Rectangle.BOTTOM | Rectangle.RIGHT);
                    cell.setBorderColor(new Color(255, 255, 255));
                    cell.setBackgroundColor(new Color(239, 239, 239));
                    table.addCell(cell);

                } else if (sel.equalsIgnoreCase("Port")) {
                    cell = new PdfPCell(new Phrase((bundle.getString("Port")), blueFont)); //Row for Port
                    cell.setHorizontalAlignment(Element.ALIGN_CENTER);
                    cell.setVerticalAlignment(Element.ALIGN_BOTTOM);
                    cell.setColspan(1);
                    cell.setBorderColor(new Color(255, 255, 255));
                    cell.setBackgroundColor(new Color(239, 239, 239));
                    table.addCell(cell);  // Header Column
                    cell = new PdfPCell(new Phrase(cb.getValue1(), headerFont2));
                    cell.setHorizontalAlignment(Element.ALIGN_LEFT);
                    cell.setVerticalAlignment(Element.ALIGN_BOTTOM);
                    cell.setColspan(3);
                    cell.setBorder(Rectangle.BOTTOM | Rectangle.RIGHT);
                    cell.setBorderColor(new Color(255, 255, 255));
                    cell.setBackgroundColor(new Color(239, 239, 239));
                    table.addCell(cell);                    // Description Column
                } else if (sel.equalsIgnoreCase("PortRange")) {
                    cell = new PdfPCell(new Phrase((bundle.getString("PortRange")), blueFont));//Row for PortRange
                    cell.setHorizontalAlignment(Element.ALIGN_CENTER);
                    cell.setVerticalAlignment(Element.ALIGN_BOTTOM);
                    cell.setColspan(1);
                    cell.setBorderColor(new Color(255, 255, 255));
                    cell.setBackgroundColor(new Color(239, 239, 239));
                    table.addCell(cell); // Header Column
                    cell = new PdfPCell(new Phrase((bundle.getString("From")) + " " + cb.getValue1() + " " + (bundle.getString("applicationList.to")) + " " + cb.getValue2(), headerFont2));
                    cell.setHorizontalAlignment(Element.ALIGN_LEFT);
                    cell.setVerticalAlignment(Element.ALIGN_BOTTOM);
                    cell.setColspan(3);
                    cell.setBorder(Rectangle.BOTTOM | Rectangle.RIGHT);
                    cell.setBorderColor(new Color(255, 255, 255));
                    cell.setBackgroundColor(new Color(239, 239, 239)); // Description Column
                    table.addCell(cell);
                } else if (sel.equalsIgnoreCase("Application")) {
                    cell = new PdfPCell(new Phrase((bundle.getString("Application")), blueFont));//Row for Application
                    cell.setHorizontalAlignment(Element.ALIGN_CENTER);
                    cell.setVerticalAlignment(Element.ALIGN_BOTTOM);
                    cell.setColspan(1);
                    cell.setBorderColor(new Color(255, 255, 255));
                    cell.setBackgroundColor(new Color(239, 239, 239));

                    table.addCell(cell);  // Header Column
                    cell = new PdfPCell(new Phrase(cb.getValue1(), headerFont2));
                    cell.setHorizontalAlignment(Element.ALIGN_LEFT);
                    cell.setVerticalAlignment(Element.ALIGN_BOTTOM);
                    cell.setColspan(3);
                    cell.setBorder(Rectangle.BOTTOM | Rectangle.RIGHT);
                    cell.setBorderColor(new Color(255, 255, 255));
                    cell.setBackgroundColor(new Color(239, 239, 239));
                    table.addCell(cell);           // Description Column
                } else if (sel.equalsIgnoreCase("DSCP")) {
                    cell = new PdfPCell(new Phrase("DSCP ", blueFont));
                    cell.setHorizontalAlignment(Element.ALIGN_CENTER);
                    cell.setVerticalAlignment(Element.ALIGN_BOTTOM);
                    cell.setColspan(1);
                    cell.setBorderColor(new Color(255, 255, 255));
                    cell.setBackgroundColor(new Color(239, 239, 239));
                    table.addCell(cell);  // Header Column
                    cell = new PdfPCell(new Phrase(cb.getValue1(), headerFont2));
                    cell.setHorizontalAlignment(Element.ALIGN_LEFT);
                    cell.setVerticalAlignment(Element.ALIGN_BOTTOM);
                    cell.setColspan(3);
                    cell.setBorder(Rectangle.BOTTOM | Rectangle.RIGHT);
                    cell.setBorderColor(new Color(255, 255, 255));
                    cell.setBackgroundColor(new Color(239, 239, 239));
                    table.addCell(cell);
                } else if (sel.equalsIgnoreCase("TOS")) {
                    // value1 must be an integer string. It is decoded like the result tables but
                    // with three spaces between parts, so 184 becomes "5   L   H   N   N".
                    int tosin = Integer.parseInt(cb.getValue1());
                    String tos = (tosin >>> 5) + "   " +
                            (((tosin & 16) == 16) ? "L" : "N") + "   " +
                            (((tosin & 8) == 8) ? "H" : "N") + "   " +
                            (((tosin & 4) == 4) ? "H" : "N") + "   " +
                            (((tosin & 2) == 2) ? "H" : "N");
                    cell = new PdfPCell(new Phrase("TOS ", blueFont));
                    cell.setHorizontalAlignment(Element.ALIGN_CENTER);
                    cell.setVerticalAlignment(Element.ALIGN_BOTTOM);
                    cell.setColspan(1);
                    cell.setBorderColor(new Color(255, 255, 255));
                    cell.setBackgroundColor(new Color(239, 239, 239));
                    table.addCell(cell);  // Header Column
                    cell = new PdfPCell(new Phrase(tos, headerFont2));
                    cell.setHorizontalAlignment(Element.ALIGN_LEFT);
                    cell.setVerticalAlignment(Element.ALIGN_BOTTOM);
                    cell.setColspan(3);
                    cell.setBorder(Rectangle.BOTTOM | Rectangle.RIGHT);
                    cell.setBorderColor(new Color(255, 255, 255));
                    cell.setBackgroundColor(new Color(239, 239, 239));
                    table.addCell(cell);
                } else if (sel.equalsIgnoreCase("TCP_FLAGS")) {
                    // Absent flags are shown as a blank instead of being dropped, so each letter
                    // keeps a fixed position. For 18 the result is "  A     S  ", with A in the
                    // second slot and S in the fifth.
                    int flg = Integer.parseInt(cb.getValue1());
                    String tcp = (((flg & 32) == 32) ? "U" : " ") + " " +
                            (((flg & 16) == 16) ? "A" : " ") + " " +
                            (((flg & 8) == 8) ? "P" : " ") + " " +
                            (((flg & 4) == 4) ? "R" : " ") + " " +
                            (((flg & 2) == 2) ? "S" : " ") + " " +
                            (((flg & 1) == 1) ? "F" : " ");
                    cell = new PdfPCell(new Phrase("TOS ", blueFont));
                    cell.setHorizontalAlignment(Element.ALIGN_CENTER);
                    cell.setVerticalAlignment(Element.ALIGN_BOTTOM);
                    cell.setColspan(1);
                    cell.setBorderColor(new Color(255, 255, 255));
                    cell.setBackgroundColor(new Color(239, 239, 239));
                    table.addCell(cell);  // Header Column
                    cell = new PdfPCell(new Phrase(tcp, headerFont2));
                    cell.setHorizontalAlignment(Element.ALIGN_LEFT);
                    cell.setVerticalAlignment(Element.ALIGN_BOTTOM);
                    cell.setColspan(3);
                    cell.setBorder(Rectangle.BOTTOM | Rectangle.RIGHT);
                    cell.setBorderColor(new Color(255, 255, 255));
                    cell.setBackgroundColor(new Color(239, 239, 239));
                    table.addCell(cell);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return table;
    }

    /**
     * This method sets the spacing between the two different table blocks in pdf file
     *
     * @return the table
     */
    public static PdfPTable setSpacing() {
        // Returns a full-width one-column block: a blank 10 pt line, a 0.5-point black rule and
        // another blank line. Callers add it between major sections.
        PdfPTable table = new PdfPTable(1);
        PdfPCell cell = new PdfPCell(new Phrase(" ", headerFont2));  //spacing table
        cell.setHorizontalAlignment(Element.ALIGN_LEFT);
        cell.setVerticalAlignment(Element.ALIGN_BOTTOM);
        cell.setBorder(Rectangle.NO_BORDER);
        table.addCell(cell);
        cell = new PdfPCell(new Phrase(""));
        cell.setBackgroundColor(Color.black);
        cell.setFixedHeight(0.5f);
        cell.setBorder(Rectangle.NO_BORDER);
        table.addCell(cell);
        cell = new PdfPCell(new Phrase(" ", headerFont2));
        cell.setHorizontalAlignment(Element.ALIGN_LEFT);
        cell.setVerticalAlignment(Element.ALIGN_BOTTOM);
        cell.setBorder(Rectangle.NO_BORDER);
        table.addCell(cell);
        table.setWidthPercentage(100f);
        return table;
    }

    /**
     * This method generates the fixed column headers of report for various report types
     *
     * @param sessionHash with request attributes passed as hash
     * @return the header table
     */
    public static PdfPTable fixedtableCon(Hashtable sessionHash) {
        // Get the resources based on the current locale
        Locale locale = new Locale(Locale1);
        // Builds the column-header row for the conversation tables. "Conversation Details" gets 8
        // columns, which adds the traffic total and a percentage column; every other type gets 7,
        // matching displaytableCon.
        ResourceBundle bundle = ResourceBundle.getBundle("resources/ApplicationResources", locale);
        String type = (String) sessionHash.get("type");
        String app = (String) sessionHash.get("app");
        int sublength = 7;
        double appTotal = 0.0;
        ReportDetailsUtil reportDetailsU = new ReportDetailsUtil();
        // appTotal must be present as a Double when the type is Conversation Details, since it is
        // unboxed here before the try.
        if (type.equalsIgnoreCase("Conversation Details")) { //NO I18N
            sublength = 8;
            appTotal = (Double) sessionHash.get("appTotal");
        }
        PdfPTable table = new PdfPTable(sublength);
        try {
            PdfPCell cell = new PdfPCell(new Phrase(bundle.getString("SourceIP"), whiteFont1));
            // For network-level reports the two address headers are switched to the source and
            // destination network labels; the rows then show "address / mask".
            if (app.equalsIgnoreCase("SrcNetworkIN") || app.equalsIgnoreCase("SrcNetworkOUT") || //NO I18N
                    app.equalsIgnoreCase("DstNetworkIN") || app.equalsIgnoreCase("DstNetworkOUT") || //NO I18N
                    app.equalsIgnoreCase("ConvNetworkIN") || app.equalsIgnoreCase("ConvNetworkOUT")) { //NO I18N
                cell = new PdfPCell(new Phrase(bundle.getString("SourceNetwork"), whiteFont1));
            }
            cell.setHorizontalAlignment(Element.ALIGN_CENTER);
            cell.setVerticalAlignment(Element.ALIGN_BOTTOM);
            cell.setBorderColor(new Color(72, 145, 198));
            cell.setBackgroundColor(new Color(89, 145, 182));
            table.addCell(cell);      //Header
            cell = new PdfPCell(new Phrase(bundle.getString("DestinationIP"), whiteFont1));
            if (app.equalsIgnoreCase("SrcNetworkIN") || app.equalsIgnoreCase("SrcNetworkOUT") || //NO I18N
                    app.equalsIgnoreCase("DstNetworkIN") || app.equalsIgnoreCase("DstNetworkOUT") || //NO I18N
                    app.equalsIgnoreCase("ConvNetworkIN") || app.equalsIgnoreCase("ConvNetworkOUT")) { //NO I18N
                cell = new PdfPCell(new Phrase(bundle.getString("DestinationNetwork"), whiteFont1));
            }
            cell.setHorizontalAlignment(Element.ALIGN_CENTER);
            cell.setVerticalAlignment(Element.ALIGN_BOTTOM);
            cell.setBorderColor(new Color(72, 145, 198));
            cell.setBackgroundColor(new Color(89, 145, 182));
            table.addCell(cell);
            cell = new PdfPCell(new Phrase(bundle.getString("Application"), whiteFont1));
            cell.setHorizontalAlignment(Element.ALIGN_CENTER);
            cell.setVerticalAlignment(Element.ALIGN_BOTTOM);
            cell.setBorderColor(new Color(72, 145, 198));
            cell.setBackgroundColor(new Color(89, 145, 182));
            table.addCell(cell);
            cell = new PdfPCell(new Phrase(bundle.getString("Port"), whiteFont1));
            cell.setHorizontalAlignment(Element.ALIGN_CENTER);
            cell.setVerticalAlignment(Element.ALIGN_BOTTOM);
            cell.setBorderColor(new Color(72, 145, 198));
            cell.setBackgroundColor(new Color(89, 145, 182));
            table.addCell(cell);
            cell = new PdfPCell(new Phrase(bundle.getString("Protocol"), whiteFont1));
            cell.setHorizontalAlignment(Element.ALIGN_CENTER);
            cell.setVerticalAlignment(Element.ALIGN_BOTTOM);
            cell.setBorderColor(new Color(72, 145, 198));
            cell.setBackgroundColor(new Color(89, 145, 182));
            table.addCell(cell);
            // TOS reports label the column "ToS"; all other reports label it "DSCP".
            if (!app.equalsIgnoreCase("TosIN") && !app.equalsIgnoreCase("TosOUT")) { //NO I18N
                cell = new PdfPCell(new Phrase("DSCP", whiteFont1));
                cell.setHorizontalAlignment(Element.ALIGN_CENTER);
                cell.setVerticalAlignment(Element.ALIGN_BOTTOM);
                cell.setBorderColor(new Color(72, 145, 198));
                cell.setBackgroundColor(new Color(89, 145, 182));
                table.addCell(cell);
            } else {
                cell = new PdfPCell(new Phrase("ToS", whiteFont1));
                cell.setHorizontalAlignment(Element.ALIGN_CENTER);
                cell.setVerticalAlignment(Element.ALIGN_BOTTOM);
                cell.setBorderColor(new Color(72, 145, 198));
                cell.setBackgroundColor(new Color(89, 145, 182));
                table.addCell(cell);
            }
            // The traffic header carries the formatted total, for example "Traffic (<total>)", and
            // the extra "%Traffic" column fills the eighth position that displaytableCondetail
            // uses for its bar.
            if (type.equalsIgnoreCase("Conversation Details")) { //NO I18N
                cell = new PdfPCell(new Phrase(bundle.getString("Traffic") + " (" + reportDetailsU.getKiloMegaBytes(appTotal) + ")", whiteFont1));
                cell.setHorizontalAlignment(Element.ALIGN_CENTER);
                cell.setVerticalAlignment(Element.ALIGN_BOTTOM);
                cell.setBorderColor(new Color(72, 145, 198));
                cell.setBackgroundColor(new Color(89, 145, 182));
                table.addCell(cell);
                cell = new PdfPCell(new Phrase("%" + bundle.getString("Traffic"), whiteFont1));
                cell.setHorizontalAlignment(Element.ALIGN_CENTER);
                cell.setVerticalAlignment(Element.ALIGN_BOTTOM);
                cell.setBorderColor(new Color(72, 145, 198));
                cell.setBackgroundColor(new Color(89, 145, 182));
                table.addCell(cell);
            } else {
                cell = new PdfPCell(new Phrase(bundle.getString("Traffic"), whiteFont1));
                cell.setHorizontalAlignment(Element.ALIGN_CENTER);
                cell.setVerticalAlignment(Element.ALIGN_BOTTOM);
                cell.setBorderColor(new Color(72, 145, 198));
                cell.setBackgroundColor(new Color(89, 145, 182));
                table.addCell(cell);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
        table.setWidthPercentage(100f);
        return table;
    }

    /**
     * Builds the three-column PDF table (entity, traffic, percentage bar) for an application,
     * source, destination, network, DSCP or TOS report.
     */
    public static PdfPTable displaytableApp(Hashtable sessionHash) {
        // Bundle lookups happen before the try, so a missing key throws to the caller.
        Locale L = new Locale(Locale1);
        ResourceBundle bundle = ResourceBundle.getBundle("resources/ApplicationResources", L);

        PdfPTable table;
        PdfPCell cell;
        float tT = 0;
        // The total "tT" must be present as a Float; it is unboxed before the try and divides
        // every row's traffic below.
        tT = ((Float) sessionHash.get("tT")).floatValue();

        table = new PdfPTable(3);
        // Each result row is a Vector of Strings: index 0 traffic, index 1 entity, index 2 mask
        // (used only for network reports).
        Vector resVec = (Vector) sessionHash.get("resultVector");

        ReportDetailsUtil reportDetailsU = new ReportDetailsUtil();
        String app = (String) sessionHash.get("app");
        try {
            // The first header is chosen from "app"; only the application, source, source network,
            // destination, destination network, DSCP and TOS values (IN or OUT) get a label here.
            if (app.equalsIgnoreCase("ApplicationIN") || app.equalsIgnoreCase("ApplicationOUT")) {
                cell = new PdfPCell(new Phrase(bundle.getString("Application"), whiteFont));//NO18N
                cell.setHorizontalAlignment(Element.ALIGN_CENTER);
                cell.setVerticalAlignment(Element.ALIGN_BOTTOM);
                cell.setBorderColor(new Color(72, 145, 198));
                cell.setBackgroundColor(new Color(89, 145, 182));
                table.addCell(cell);
            } else if (app.equalsIgnoreCase("SourceIN") || app.equalsIgnoreCase("SourceOUT")) {//NO18N
                cell = new PdfPCell(new Phrase(bundle.getString("Source"), whiteFont));//NO18N
                cell.setHorizontalAlignment(Element.ALIGN_CENTER);
                cell.setVerticalAlignment(Element.ALIGN_BOTTOM);
                cell.setBorderColor(new Color(72, 145, 198));
                cell.setBackgroundColor(new Color(89, 145, 182));
                table.addCell(cell);
            } else if (app.equalsIgnoreCase("SrcNetworkIN") || app.equalsIgnoreCase("SrcNetworkOUT")) {//NO18N
                cell = new PdfPCell(new Phrase(bundle.getString("SourceNetwork"), whiteFont));//NO18N
                cell.setHorizontalAlignment(Element.ALIGN_CENTER);
                cell.setVerticalAlignment(Element.ALIGN_BOTTOM);
                cell.setBorderColor(new Color(72, 145, 198));
                cell.setBackgroundColor(new Color(89, 145, 182));
                table.addCell(cell);
            } else if (app.equalsIgnoreCase("DestinationIN") || app.equalsIgnoreCase("DestinationOUT")) {//NO18N
                cell = new PdfPCell(new Phrase(bundle.getString("Destination"), whiteFont));//NO18N
                cell.setHorizontalAlignment(Element.ALIGN_CENTER);
                cell.setVerticalAlignment(Element.ALIGN_BOTTOM);
                cell.setBorderColor(new Color(72, 145, 198));
                cell.setBackgroundColor(new Color(89, 145, 182));
                table.addCell(cell);
            } else if (app.equalsIgnoreCase("DstNetworkIN") || app.equalsIgnoreCase("DstNetworkOUT")) {//NO18N
                cell = new PdfPCell(new Phrase(bundle.getString("DestinationNetwork"), whiteFont));//NO18N
                cell.setHorizontalAlignment(Element.ALIGN_CENTER);
                cell.setVerticalAlignment(Element.ALIGN_BOTTOM);
                cell.setBorderColor(new Color(72, 145, 198));
                cell.setBackgroundColor(new Color(89, 145, 182));
                table.addCell(cell);
            } else if (app.equalsIgnoreCase("DscpIN") || app.equalsIgnoreCase("DscpOUT")) {//NO18N
                cell = new PdfPCell(new Phrase(bundle.getString("DSCP"), whiteFont));//NO18N
                cell.setHorizontalAlignment(Element.ALIGN_CENTER);
                cell.setVerticalAlignment(Element.ALIGN_BOTTOM);
                cell.setBorderColor(new Color(72, 145, 198));
                cell.setBackgroundColor(new Color(89, 145, 182));
                table.addCell(cell);
            } else if (app.equalsIgnoreCase("TosIN") || app.equalsIgnoreCase("TosOUT")) {//NO18N
                cell = new PdfPCell(new Phrase(bundle.getString("TOS"), whiteFont));//NO18N
                cell.setHorizontalAlignment(Element.ALIGN_CENTER);
                cell.setVerticalAlignment(Element.ALIGN_BOTTOM);
                cell.setBorderColor(new Color(72, 145, 198));
                cell.setBackgroundColor(new Color(89, 145, 182));
                table.addCell(cell);
            }

            // The traffic header shows the total formatted by getKiloMegaBytes next to the
            // localized "Traffic" label.
            cell = new PdfPCell(new Phrase(bundle.getString("Traffic") + " (" + reportDetailsU.getKiloMegaBytes(tT) + ")", whiteFont));//NO18N traffic bundleKey set
            cell.setHorizontalAlignment(Element.ALIGN_CENTER);
            cell.setVerticalAlignment(Element.ALIGN_BOTTOM);
            cell.setBorderColor(new Color(72, 145, 198));
            cell.setBackgroundColor(new Color(89, 145, 182));
            table.addCell(cell);

            cell = new PdfPCell(new Phrase(bundle.getString("Percentageoftotaltraffic"), whiteFont));//NO18N traffic percentage of total traffic bundleKey set
            cell.setHorizontalAlignment(Element.ALIGN_RIGHT);
            cell.setVerticalAlignment(Element.ALIGN_BOTTOM);
            cell.setBorder(Rectangle.NO_BORDER);
            cell.setBackgroundColor(new Color(89, 145, 182));
            table.addCell(cell);

            String appName;
            for (int i = 0; i < resVec.size(); i++) {
                Vector contentVec = ((Vector) resVec.get(i));
                String entity = (String) contentVec.get(1);
                String srcdstMask = (String) contentVec.get(2);
                float traff = Float.parseFloat((String) contentVec.get(0));
                // The share is rounded to a whole percent. For traff 420 and tT 1000: 42000 / 1000
                // = 42. For traff 3: 0.3 rounds to 0, which takes the "<1%" branch below.
                int utilize = Math.round((traff * 100) / tT);
                PdfPTable table1 = new PdfPTable(2), table2 = new PdfPTable(2);
                float cellLength[] = new float[2];

                appName = "";
                // A DSCP entity is shown by its mapped name; a code with no mapping prints as
                // empty text, and "Others" prints as "Unaccounted".
                if (app.equalsIgnoreCase("DscpIN") || app.equalsIgnoreCase("DscpOUT")) {//NO18N
                    if (!entity.equalsIgnoreCase("Others")) {
                        if (NetFlowUtil.dscpMapHash.containsKey(entity)) {
                            appName = (String) NetFlowUtil.dscpMapHash.get(entity);
                        }
                    } else {
                        appName = "Unaccounted";
                    }
                    cell = new PdfPCell(new Phrase(appName, headerFont4));
                } else if (app.equalsIgnoreCase("TosIN") || app.equalsIgnoreCase("TosOUT")) {//NO18N
                    // The TOS entity "-883" prints as "NA", "Others" as "Unaccounted", and any
                    // other value must be numeric for the bit decoding.
                    if (entity.equalsIgnoreCase("-883")) {//NO18N
                        appName = "NA";
                    } else if (!entity.equalsIgnoreCase("Others")) {
                        // precedence, then the delay, throughput, reliability and cost bits
                        int tosin = Integer.parseInt(entity);
                        appName = (tosin >>> 5) + "   " + (((tosin & 16) == 16) ? "L" : "N") + "   " + (((tosin & 8) == 8) ? "H" : "N") + "   " + (((tosin & 4) == 4) ? "H" : "N") + "   " + (((tosin & 2) == 2) ? "H" : "N");
                    } else {
                        appName = "Unaccounted";
                    }
                    cell = new PdfPCell(new Phrase(appName, headerFont4));
                } else if ((app.equalsIgnoreCase("SrcNetworkIN") || app.equalsIgnoreCase("SrcNetworkOUT") || app.equalsIgnoreCase("DstNetworkIN") || app.equalsIgnoreCase("DstNetworkOUT")) && !entity.equalsIgnoreCase("Others")) {//NO18N
                    cell = new PdfPCell(new Phrase(entity + " / " + srcdstMask, headerFont4));//NO18N
                } else {
                    if (entity.equalsIgnoreCase("Others")) {//NO18N
                        entity = "Unaccounted";// NO I18N
                    }
                    cell = new PdfPCell(new Phrase(entity, headerFont4));
                }
                cell.setHorizontalAlignment(Element.ALIGN_CENTER);
                cell.setVerticalAlignment(Element.ALIGN_BOTTOM);
                cell.setBorder(Rectangle.LEFT);
                cell.setBorderColor(new Color(72, 145, 198));

                fillColorForAlternativeRows(i, cell);
                table.addCell(cell);

                cell = new PdfPCell(new Phrase(reportDetailsU.getKiloMegaBytes(traff), headerFont4));
                cell.setHorizontalAlignment(Element.ALIGN_CENTER);
                cell.setVerticalAlignment(Element.ALIGN_BOTTOM);
                cell.setBorder(Rectangle.LEFT | Rectangle.RIGHT);
                cell.setBorderColor(new Color(72, 145, 198));

                fillColorForAlternativeRows(i, cell);
                table.addCell(cell);


                // A share that rounds to 0 prints "<1%" and a green sliver. The bar table's widths
                // 2 and 99 are relative weights, so the coloured cell takes about 2 % of the bar.
                if (utilize == 0) {

                    cellLength[0] = 2.0f;
                    cellLength[1] = 99.0f;
                    table1.getDefaultCell().setBorder(PdfPCell.NO_BORDER);
                    table1.getDefaultCell().setBorderWidth(0.0f);
                    String cellWidth = "30,70";
                    int widths[] = tokenizeInt(cellWidth);
                    table1.setWidths(widths);

                    cell = new PdfPCell(new Phrase("<1% ", headerFont4));
                    cell.setHorizontalAlignment(Element.ALIGN_CENTER);
                    cell.setVerticalAlignment(Element.ALIGN_BOTTOM);
                    cell.setBorder(Rectangle.NO_BORDER);
                    table1.addCell(cell);

                    table2.setWidths(cellLength);
                    cell = new PdfPCell(new Phrase("", headerFont4));
                    cell.setHorizontalAlignment(Element.ALIGN_LEFT);
                    cell.setVerticalAlignment(Element.ALIGN_BOTTOM);
                    cell.setBackgroundColor(new Color(0, 255, 0));
                    cell.setBorderColor(new Color(204, 204, 204));
                    table2.addCell(cell);

                    cell = new PdfPCell(new Phrase("", headerFont4));
                    cell.setHorizontalAlignment(Element.ALIGN_LEFT);
                    cell.setVerticalAlignment(Element.ALIGN_BOTTOM);
                    cell.setBackgroundColor(new Color(255, 255, 255));
                    cell.setBorderColor(new Color(204, 204, 204));
                    table2.addCell(cell);

                    // The bar is two nested tables: table1 splits 30:70 between the percentage
                    // text and table2, and table2 splits its width between the coloured and white
                    // cells.
                    table1.addCell(table2);

                    cell = new PdfPCell(table1);
                    cell.setHorizontalAlignment(Element.ALIGN_CENTER);
                    cell.setVerticalAlignment(Element.ALIGN_BOTTOM);
                    cell.setBorder(Rectangle.RIGHT);
                    cell.setBorderColor(new Color(72, 145, 198));
                    fillColorForAlternativeRows(i, cell);
                    table.addCell(cell);

                } else {
                    // Above 1 % the coloured cell takes exactly the share, so 42 % gives weights
                    // 42:58. Exactly 1 % uses 2:98, so the sliver stays visible.
                    if (utilize > 1) {
                        int remUtil = 100 - utilize;
                        cellLength[0] = (float) utilize;
                        cellLength[1] = (float) remUtil;
                    } else {
                        cellLength[0] = 2.0f;
                        cellLength[1] = 98.0f;
                    }
                    table1.getDefaultCell().setBorder(PdfPCell.NO_BORDER);
                    table1.getDefaultCell().setBorderWidth(0.0f);
                    String cellWidth = "30,70";
                    int widths[] = tokenizeInt(cellWidth);
                    table1.setWidths(widths);

                    cell = new PdfPCell(new Phrase(utilize + "%", headerFont4));
                    cell.setHorizontalAlignment(Element.ALIGN_CENTER);
                    cell.setVerticalAlignment(Element.ALIGN_BOTTOM);
                    cell.setBorder(Rectangle.NO_BORDER);
                    table1.addCell(cell);

                    table2.setWidths(cellLength);

                    cell = new PdfPCell(new Phrase("", headerFont4));
                    cell.setHorizontalAlignment(Element.ALIGN_LEFT);
                    cell.setVerticalAlignment(Element.ALIGN_BOTTOM);
                    // Red is the default and covers 75 % and above; 50–74 % is magenta, 25–49 %
                    // orange and under 25 % green. For 42 the orange branch applies.
                    cell.setBackgroundColor(new Color(255, 0, 0));
                    if (utilize < 75 && utilize >= 50) {
                        cell.setBackgroundColor(new Color(255, 0, 255));
                    } else if (utilize < 50 && utilize >= 25) {
                        cell.setBackgroundColor(new Color(255, 153, 51));
                    } else if (utilize < 25) {
                        cell.setBackgroundColor(new Color(0, 255, 0));
                    }
                    cell.setBorderColor(new Color(204, 204, 204));
                    table2.addCell(cell);

                    cell = new PdfPCell(new Phrase("", headerFont4));
                    cell.setHorizontalAlignment(Element.ALIGN_LEFT);
                    cell.setVerticalAlignment(Element.ALIGN_BOTTOM);
                    cell.setBackgroundColor(new Color(255, 255, 255));
                    cell.setBorderColor(new Color(204, 204, 204));
                    table2.addCell(cell);

                    table1.addCell(table2);

                    cell = new PdfPCell(table1);
                    cell.setHorizontalAlignment(Element.ALIGN_CENTER);
                    cell.setVerticalAlignment(Element.ALIGN_BOTTOM);
                    cell.setBorder(Rectangle.RIGHT);
                    cell.setBorderColor(new Color(72, 145, 198));
                    fillColorForAlternativeRows(i, cell);
                    table.addCell(cell);
                }
            }

            // A thin blue bar closes the table.
            cell = new PdfPCell(new Phrase(" ", headerFont4));
            cell.setBackgroundColor(new Color(72, 145, 198));
            cell.setFixedHeight(0.2f);
            cell.setBorder(Rectangle.NO_BORDER);
            cell.setColspan(5);
            table.addCell(cell);

        } catch (Exception e) {
            e.printStackTrace();
        }
        return table;
    }


  /**
   * Builds the eight-column Conversation Details rows: source, destination, application, port or
   * range, protocol, DSCP or TOS, traffic, and a usage bar. "grp" decides which values come from
   * the row and which become "Any"; within each group, "app" decides which extra column survives.
   * The bar uses the same thresholds as displaytableApp, relative to appTotal.
   */
  public static PdfPTable displaytableCondetail(Hashtable sessionHash) {
    PdfPTable datatable = new PdfPTable(8);
    String entity1 = (String) sessionHash.get("grp");
    String grp = (String) sessionHash.get("grp");
    String app = (String) sessionHash.get("app");
    // A session without an agID entry reads as an empty one.
    String agID = (String) sessionHash.getOrDefault("agID", "");
    // Each result row holds: 0 source, 1 destination, 2 application, 3 port, 4 protocol id, 5
    // traffic, 6 and 7 port range start and end, 8 DSCP or TOS code, 9 and 10 source and
    // destination masks.
    Vector<Vector> resVec = (Vector) sessionHash.get("resultVector");
    // appTotal is unboxed before the try, so it must be present as a Double; it is the denominator
    // of every row's percentage.
    double appTotal = (Double) sessionHash.get("appTotal");
    String isNetwork = (String) sessionHash.get("isNetwork");
    PdfPCell cell, tempcell;
    PdfPTable table1, table2;
    float celllength[];
    String srcDstPort = "";
    String ipProtocol;
    ReportDetailsUtil reportDetailsU = new ReportDetailsUtil();
    try {
      int resVecsize = resVec.size();
      for (int i = 0; i < resVecsize; i++) {
        Vector contentVec = resVec.get(i);
        String source = "";
        String destination = "";
        String appln = "";
        ipProtocol = "";
        float traff = 0;
        String appPortStart = "";
        String appPortEnd = "";
        String appPortShow = "";
        String dsTos = "";
        String srcmask = "";
        String dstmask = "";
        int utilize = 0;
        String Any = "Any";


        // Ungrouped rows (grp "") show every column: the protocol id is turned into a name, and
        // the port range starts as the first port.
        if ((grp != null) && (grp.equals(""))) {
          source = (String) contentVec.get(0);
                destination = (String) contentVec.get(1);
                appln = (String) contentVec.get(2);
                srcDstPort = (String) contentVec.get(3);
                ipProtocol = reportDetailsU.getProtNameFromProtID(Integer.parseInt((String) contentVec.get(4)));
                appPortStart = (String) contentVec.get(6);
                appPortEnd = (String) contentVec.get(7);
                appPortShow = appPortStart;
                String tem = (String) contentVec.get(8);
                dsTos =tem;
                // The DSCP code is mapped to its name first; for TOS reports that text is then
                // replaced by the decoded bits, or by "NA" for "-883", while "Others" keeps the
                // mapped or raw text.
                if(NetFlowUtil.dscpMapHash.containsKey(tem)){
                    dsTos = (String)NetFlowUtil.dscpMapHash.get(tem);
                } 
                if(app.equalsIgnoreCase("TosIN") || app.equalsIgnoreCase("TosOUT"))
                    {
                        if((tem.equalsIgnoreCase("-883"))){
                            dsTos ="NA";
                        }
                        else if(!tem.equalsIgnoreCase("Others")){      
                            int tosin = Integer.parseInt(tem);
                            dsTos = (tosin>>>5)+"   "+(((tosin & 16)==16)?"L":"N")+"   "+(((tosin & 8)==8)?"H":"N")+"   "+(((tosin & 4)==4)?"H":"N")+"   "+(((tosin & 2)==2)?"H":"N");
                        }
                    } 
        }
		else {
            // Grouped by source: the source is kept, and the application, destination or DSCP/TOS
            // column is kept only when it matches the report's subject; the rest read "Any".
            if ((grp != null) && (grp.equals("COLA"))) {
              source = (String) contentVec.get(0);
              if(app.equalsIgnoreCase("ApplicationIN") || app.equalsIgnoreCase("ApplicationOUT")){
                destination=Any;
                appln =(String) contentVec.get(2);
                dsTos =Any;
              }
              else if(app.equalsIgnoreCase("DestinationIN") || app.equalsIgnoreCase("DestinationOUT") || app.equalsIgnoreCase("DstNetworkIN") || app.equalsIgnoreCase("DstNetworkOUT")){
                destination=(String) contentVec.get(1);
                appln =Any;
                dsTos =Any;
              }
              else if(app.equalsIgnoreCase("DscpIN") || app.equalsIgnoreCase("DscpOUT")){
                String tem = (String) contentVec.get(8);
                dsTos =tem;
                destination =Any;
                appln =Any;
                if(NetFlowUtil.dscpMapHash.containsKey(tem)){
                  dsTos = (String)NetFlowUtil.dscpMapHash.get(tem);
                }
              }
              else if(app.equalsIgnoreCase("TosIN") || app.equalsIgnoreCase("TosOUT")){
                String tem = (String) contentVec.get(8);
                dsTos =tem;
                destination =Any;
                appln =Any;
                if((tem.equalsIgnoreCase("-883"))){
                  dsTos ="NA";
                }
                else if(!tem.equalsIgnoreCase("Others")){      
                  int tosin = Integer.parseInt(tem);
                  dsTos = (tosin>>>5)+"   "+(((tosin & 16)==16)?"L":"N")+"   "+(((tosin & 8)==8)?"H":"N")+"   "+(((tosin & 4)==4)?"H":"N")+"   "+(((tosin & 2)==2)?"H":"N");
                }
              }

              srcDstPort = Any;
              ipProtocol =Any;
              appPortShow = Any;
            }
            else { 
                  // Grouped by destination: the destination is kept, plus the source, application
                  // or DSCP/TOS column that matches "app".
                  if ((grp != null) && (grp.equals("COLB"))) {
                    destination = (String) contentVec.get(1);
                              if(app.equalsIgnoreCase("ApplicationIN") || app.equalsIgnoreCase("ApplicationOUT") ){
                                source=Any;
                                appln =(String) contentVec.get(2);
                                dsTos =Any;
                              }
                              else if(app.equalsIgnoreCase("SourceIN") || app.equalsIgnoreCase("SourceOUT") || app.equalsIgnoreCase("SrcNetworkIN") || app.equalsIgnoreCase("SrcNetworkOUT")){
                                source=(String) contentVec.get(0);
                                appln =Any;
                                dsTos =Any;
                              }
                              else if(app.equalsIgnoreCase("DscpIN") || app.equalsIgnoreCase("DscpOUT")){
                                source =Any;
                                appln =Any;
                                String tem = (String) contentVec.get(8);
                                dsTos =tem;
                                if(NetFlowUtil.dscpMapHash.containsKey(tem)){
                                  dsTos = (String)NetFlowUtil.dscpMapHash.get(tem);
                                }
                              }
                              else if(app.equalsIgnoreCase("TosIN") || app.equalsIgnoreCase("TosOUT")){
                                source =Any;
                                appln =Any;
                                String tem = (String) contentVec.get(8);
                                dsTos =tem;
                                if((tem.equalsIgnoreCase("-883"))){
                                  dsTos ="NA";
                                }
                                else if(!tem.equalsIgnoreCase("Others")){      
                                  int tosin = Integer.parseInt(tem);
                                  dsTos = (tosin>>>5)+"   "+(((tosin & 16)==16)?"L":"N")+"   "+(((tosin & 8)==8)?"H":"N")+"   "+(((tosin & 4)==4)?"H":"N")+"   "+(((tosin & 2)==2)?"H":"N");
                                }
                              }
                              srcDstPort = Any;
                              ipProtocol =Any;
                              appPortShow = Any;
                  }
                  else { //For COLC
                        // Grouped by application: the application is kept, plus the one address or
                        // DSCP/TOS column that matches "app".
                        if ((grp != null) && (grp.equals("COLC"))) {
                          appln = (String) contentVec.get(2);
                              if(app.equalsIgnoreCase("SourceIN") || app.equalsIgnoreCase("SourceOUT") || app.equalsIgnoreCase("SrcNetworkIN") || app.equalsIgnoreCase("SrcNetworkOUT") ){
                                source=(String) contentVec.get(0);
                                destination =Any;
                                dsTos =Any;
                              }
                              else if(app.equalsIgnoreCase("DestinationIN") || app.equalsIgnoreCase("DestinationOUT") || app.equalsIgnoreCase("DstNetworkIN") || app.equalsIgnoreCase("DstNetworkOUT")){
                                source=Any;
                                destination =(String) contentVec.get(1);
                                dsTos =Any;
                              }
                              else if((agID != null || agID.equalsIgnoreCase("")) && (app.equalsIgnoreCase("ApplicationIN") || app.equalsIgnoreCase("ApplicationOUT"))){
                                source=Any;
                                destination =Any;
                                dsTos =Any;
                              }
                              else if(app.equalsIgnoreCase("DscpIN") || app.equalsIgnoreCase("DscpOUT")){
                                source=Any;
                                destination =Any;
                                String tem = (String) contentVec.get(8);
                                dsTos =tem;
                                if(NetFlowUtil.dscpMapHash.containsKey(tem)){
                                  dsTos = (String)NetFlowUtil.dscpMapHash.get(tem);
                                }
                              }
                              else if(app.equalsIgnoreCase("TosIN") || app.equalsIgnoreCase("TosOUT")){
                                source=Any;
                                destination =Any;
                                String tem = (String) contentVec.get(8);
                                dsTos =tem;
                                if((tem.equalsIgnoreCase("-883"))){
                                  dsTos ="NA";
                                }
                                else if(!tem.equalsIgnoreCase("Others")){      
                                  int tosin = Integer.parseInt(tem);
                                  dsTos = (tosin>>>5)+"   "+(((tosin & 16)==16)?"L":"N")+"   "+(((tosin & 8)==8)?"H":"N")+"   "+(((tosin & 4)==4)?"H":"N")+"   "+(((tosin & 2)==2)?"H":"N");
                                }
                              }
                              srcDstPort = Any;
                              ipProtocol =Any;
                              appPortShow = Any;
                        }else { 
                              // COLAB keeps both addresses; the application is kept only for
                              // application reports, and the DSCP/TOS column only for DSCP and TOS
                              // reports.
                              if ((grp != null) && (grp.equals("COLAB"))) {    
                                source = (String) contentVec.get(0);
                                destination = (String) contentVec.get(1);  

                                    if(app.equalsIgnoreCase("ApplicationIN") || app.equalsIgnoreCase("ApplicationOUT")){
                                      appln =(String) contentVec.get(2);
                                      dsTos =Any;
                                    }
                                    else if(app.equalsIgnoreCase("SourceIN") || app.equalsIgnoreCase("SourceOUT") ||app.equalsIgnoreCase("DestinationIN") || app.equalsIgnoreCase("DestinationOUT") || app.equalsIgnoreCase("SrcNetworkIN") || app.equalsIgnoreCase("SrcNetworkOUT") || app.equalsIgnoreCase("DstNetworkIN") || app.equalsIgnoreCase("DstNetworkOUT")){
                                      appln =Any;
                                      dsTos =Any;
                                    }
                                    else if(app.equalsIgnoreCase("DscpIN") || app.equalsIgnoreCase("DscpOUT")){
                                      appln =Any;
                                      String tem = (String) contentVec.get(8);
                                      dsTos =tem;
                                      if(NetFlowUtil.dscpMapHash.containsKey(tem)){
                                        dsTos = (String)NetFlowUtil.dscpMapHash.get(tem);
                                      }
                                    }
                                    else if(app.equalsIgnoreCase("TosIN") || app.equalsIgnoreCase("TosOUT")){
                                      appln =Any;
                                      String tem = (String) contentVec.get(8);
                                      dsTos =tem;
                                      if((tem.equalsIgnoreCase("-883"))){
                                        dsTos ="NA";
                                      }
                                      else if(!tem.equalsIgnoreCase("Others")){      
                                        int tosin = Integer.parseInt(tem);
                                        dsTos = (tosin>>>5)+"   "+(((tosin & 16)==16)?"L":"N")+"   "+(((tosin & 8)==8)?"H":"N")+"   "+(((tosin & 4)==4)?"H":"N")+"   "+(((tosin & 2)==2)?"H":"N");
                                      }
                                    }
                                    srcDstPort = Any;
                                    ipProtocol =Any;
                                    appPortShow = Any;

                              } else { //For COLH
                                    // COLH always keeps the mapped DSCP text and adds whichever of
                                    // source, destination or application matches "app".
                                    if((grp != null) && (grp.equals("COLH"))) {
                                          String tem = (String) contentVec.get(8);
                                          dsTos =tem;
                                          if(NetFlowUtil.dscpMapHash.containsKey(tem)){
                                            dsTos = (String)NetFlowUtil.dscpMapHash.get(tem);
                                          }
                                          if(app.equalsIgnoreCase("ApplicationIN") || app.equalsIgnoreCase("ApplicationOUT")){
                                            source =Any;
                                            appln =(String) contentVec.get(2);
                                            destination =Any;
                                          }
                                          else if(app.equalsIgnoreCase("SourceIN") || app.equalsIgnoreCase("SourceOUT") || app.equalsIgnoreCase("SrcNetworkIN") || app.equalsIgnoreCase("SrcNetworkOUT")){
                                            source =(String) contentVec.get(0);
                                            appln =Any;
                                            destination =Any;
                                          }
                                          else if (app.equalsIgnoreCase("DestinationIN") || app.equalsIgnoreCase("DestinationOUT") || app.equalsIgnoreCase("DstNetworkIN") || app.equalsIgnoreCase("DstNetworkOUT")){
                                            source =Any;
                                            appln =Any;
                                            destination =(String) contentVec.get(1);
                                          }
                                          else if((agID != null || !agID.equalsIgnoreCase("")) && (app.equalsIgnoreCase("DscpIN") || app.equalsIgnoreCase("DscpOUT"))){
                                            source =Any;
                                            appln =Any;
                                            destination =Any;
                                          }
                                          srcDstPort = Any;
                                          ipProtocol =Any;                                   
                                          appPortShow = Any;
                                    }
                              }
                      }
                }
       }
        }

        // Traffic always comes from index 5, whatever the grouping. For traff 250 and appTotal
        // 1000 the row shows 25 %, with an orange bar weighted 25:75.
        traff = Float.parseFloat((String) contentVec.get(5));
        utilize = Math.round((traff * 100) / (float) appTotal);
        table1 = new PdfPTable(2);
        table2 = new PdfPTable(2);
        celllength = new float[2];

        cell = new PdfPCell(new Phrase(source, headerFont4));
         
        // "isNetwork" must be non-null. When it is "true", real addresses get " / mask" from index
        // 9 or 10, while "Any" cells are left as they are.
        if (isNetwork.equalsIgnoreCase("true") && !source.equalsIgnoreCase("Any")) {
          srcmask = (String) contentVec.get(9);
          cell = new PdfPCell(new Phrase(source + " / "+srcmask, headerFont4));
        }
        cell.setHorizontalAlignment(cell.ALIGN_CENTER);
        cell.setVerticalAlignment(cell.ALIGN_BOTTOM);
        cell.setBorder(cell.LEFT | cell.RIGHT);
        cell.setBorderColor(new Color(0x48, 0x91, 0xC6));
        fillColorForAlternativeRows(i, cell);
        datatable.addCell(cell);

        cell = new PdfPCell(new Phrase(destination, headerFont4));
        if (isNetwork.equalsIgnoreCase("true") && !destination.equalsIgnoreCase("Any")) {
          dstmask = (String) contentVec.get(10);
          cell = new PdfPCell(new Phrase(destination + " / "+dstmask, headerFont4));
        }
        cell.setHorizontalAlignment(cell.ALIGN_CENTER);
        cell.setVerticalAlignment(cell.ALIGN_BOTTOM);
        cell.setBorder(cell.RIGHT);
        cell.setBorderColor(new Color(0x48, 0x91, 0xC6));
        fillColorForAlternativeRows(i, cell);
        datatable.addCell(cell);

        cell = new PdfPCell(new Phrase(appln, headerFont4));
        cell.setHorizontalAlignment(cell.ALIGN_CENTER);
        cell.setVerticalAlignment(cell.ALIGN_BOTTOM);
        cell.setBorder(cell.RIGHT);
        cell.setBorderColor(new Color(0x48, 0x91, 0xC6));
        fillColorForAlternativeRows(i, cell);
        datatable.addCell(cell);

        // A null start or end, or "-1" in either, shows "*". Different start and end values show
        // "start - end", for example "1024 - 2048". Grouped rows have empty start and end, which
        // are equal, so they keep "Any".
        if ((appPortStart == null) || (appPortEnd == null) || (appPortStart.equals("-1")) || (appPortEnd.equals("-1"))) {
           appPortShow = "*";
        } 
        else {
          if (!(appPortStart.equals(appPortEnd))) {
             appPortShow = appPortStart+" - "+appPortEnd;
          } 
        }
        cell = new PdfPCell(new Phrase(appPortShow, headerFont4));
        cell.setHorizontalAlignment(cell.ALIGN_CENTER);
        cell.setVerticalAlignment(cell.ALIGN_BOTTOM);
        cell.setBorder(cell.RIGHT);
        cell.setBorderColor(new Color(0x48, 0x91, 0xC6));
        fillColorForAlternativeRows(i, cell);
        datatable.addCell(cell);

        cell = new PdfPCell(new Phrase(ipProtocol, headerFont4));
        cell.setHorizontalAlignment(cell.ALIGN_CENTER);
        cell.setVerticalAlignment(cell.ALIGN_BOTTOM);
        cell.setBorder(cell.RIGHT);
        cell.setBorderColor(new Color(0x48, 0x91, 0xC6));
        fillColorForAlternativeRows(i, cell);
        datatable.addCell(cell);

        
        cell = new PdfPCell(new Phrase(dsTos, headerFont4));
        cell.setHorizontalAlignment(cell.ALIGN_CENTER);
        cell.setVerticalAlignment(cell.ALIGN_BOTTOM);
        cell.setBorder(cell.RIGHT);
        cell.setBorderColor(new Color(0x48, 0x91, 0xC6));
        fillColorForAlternativeRows(i, cell);
        datatable.addCell(cell);

        cell = new PdfPCell(new Phrase(reportDetailsU.getKiloMegaBytes(new Double(traff).doubleValue()), headerFont4));
        cell.setHorizontalAlignment(cell.ALIGN_CENTER);
        cell.setVerticalAlignment(cell.ALIGN_BOTTOM);
        cell.setBorder(cell.RIGHT);
        cell.setBorderColor(new Color(0x48, 0x91, 0xC6));
        fillColorForAlternativeRows(i, cell);
        datatable.addCell(cell);

        // The bar follows the same rules as displaytableApp: "<1%" for 0, weights 2:98 for exactly
        // 1, otherwise the share and its remainder.
        if (utilize == 0) {
          celllength[0] = 2;
          celllength[1] = 99;
          table1.getDefaultCell().setBorder(PdfPCell.NO_BORDER);
          table1.getDefaultCell().setBorderWidth(0);
          String cellWidth = "30,70";
          table1.setWidths(tokenizeInt(cellWidth));
          tempcell = new PdfPCell(new Phrase("<1% ", headerFont4));
          tempcell.setHorizontalAlignment(tempcell.ALIGN_CENTER);
          tempcell.setVerticalAlignment(tempcell.ALIGN_BOTTOM);
          tempcell.setBorder(tempcell.NO_BORDER);
          table1.addCell(tempcell);
          table2.setWidths(celllength);
          tempcell = new PdfPCell(new Phrase("", headerFont4));
          tempcell.setHorizontalAlignment(tempcell.ALIGN_LEFT);
          tempcell.setVerticalAlignment(tempcell.ALIGN_BOTTOM);
          tempcell.setBackgroundColor(new Color(0, 255, 0));
          tempcell.setBorderColor(new Color(204, 204, 204));
          table2.addCell(tempcell);
          tempcell = new PdfPCell(new Phrase("", headerFont4));
          tempcell.setHorizontalAlignment(tempcell.ALIGN_LEFT);
          tempcell.setVerticalAlignment(tempcell.ALIGN_BOTTOM);
          tempcell.setBackgroundColor(new Color(255, 255, 255));
          tempcell.setBorderColor(new Color(204, 204, 204));
          table2.addCell(tempcell);
          table1.addCell(table2);

          cell = new PdfPCell(table1);
          cell.setHorizontalAlignment(cell.ALIGN_CENTER);
          cell.setVerticalAlignment(cell.ALIGN_BOTTOM);
          cell.setBorder(cell.RIGHT);
          cell.setBorderColor(new Color(0x48, 0x91, 0xC6));

          fillColorForAlternativeRows(i, cell);
          datatable.addCell(cell);
        } else {
          if (utilize > 1) {
            int remUtil = 100 - utilize;
            celllength[0] = utilize;
            celllength[1] = remUtil;
          } else {
            celllength[0] = 2;
            celllength[1] = 98;
          }
          table1.getDefaultCell().setBorder(PdfPCell.NO_BORDER);
          table1.getDefaultCell().setBorderWidth(0);
          String cellWidth = "30,70";
          table1.setWidths(tokenizeInt(cellWidth));
          tempcell = new PdfPCell(new Phrase(utilize + "%", headerFont4));
          tempcell.setHorizontalAlignment(tempcell.ALIGN_CENTER);
          tempcell.setVerticalAlignment(tempcell.ALIGN_BOTTOM);
          tempcell.setBorder(tempcell.NO_BORDER);
          table1.addCell(tempcell);
          table2.setWidths(celllength);
          tempcell = new PdfPCell(new Phrase("", headerFont4));
          tempcell.setHorizontalAlignment(tempcell.ALIGN_LEFT);
          tempcell.setVerticalAlignment(tempcell.ALIGN_BOTTOM);
          tempcell.setBackgroundColor(new Color(255, 0, 0));
          if ((utilize < 75) && (utilize >= 50)) {
            tempcell.setBackgroundColor(new Color(255, 0, 255));
          } else if ((utilize < 50) && (utilize >= 25)) {
            tempcell.setBackgroundColor(new Color(255, 153, 51));
          } else if (utilize < 25) {
            tempcell.setBackgroundColor(new Color(0, 255, 0));
          }

          tempcell.setBorderColor(new Color(204, 204, 204));
          table2.addCell(tempcell);
          tempcell = new PdfPCell(new Phrase("", headerFont4));
          tempcell.setHorizontalAlignment(tempcell.ALIGN_LEFT);
          tempcell.setVerticalAlignment(tempcell.ALIGN_BOTTOM);
          tempcell.setBackgroundColor(new Color(255, 255, 255));
          tempcell.setBorderColor(new Color(204, 204, 204));
          table2.addCell(tempcell);
          table1.addCell(table2);

          cell = new PdfPCell(table1);
          cell.setHorizontalAlignment(cell.ALIGN_CENTER);
          cell.setVerticalAlignment(cell.ALIGN_BOTTOM);
          cell.setBorder(cell.RIGHT);
          cell.setBorderColor(new Color(0x48, 0x91, 0xC6));

          fillColorForAlternativeRows(i, cell);
          datatable.addCell(cell);
        }
      }
      // A 0.2-point blue bar spanning all eight columns closes the table.
      cell = new PdfPCell(new Phrase(" ", headerFont4));
      cell.setBackgroundColor(new Color(0x48, 0x91, 0xC6));
      cell.setFixedHeight(0.2F);
      cell.setBorder(cell.NO_BORDER);
      cell.setColspan(8);
      datatable.addCell(cell);

    } catch (Exception e) {
      e.printStackTrace();
    }
    datatable.setWidthPercentage(100);
    return datatable;
  }
    /**
     * Builds the seven-column conversation rows: source, destination, application, port, protocol,
     * DSCP and traffic, with no usage bar. It is used by the Conversation Report and by the
     * profile PDF; the header comes separately from fixedtableCon.
     */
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
                                        
				    // Ungrouped rows read every field. The DSCP column shows only a mapped name,
				    // so a code without a mapping leaves the cell empty.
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
	        			// Network conversation reports append " / mask" from index 9 or 10 to real
	        			// addresses; "Any" cells are left unchanged.
	        			if((app.equalsIgnoreCase("ConvNetworkIN") || app.equalsIgnoreCase("ConvNetworkOUT")) && !source.equalsIgnoreCase("Any")){
	                            String srcmask = (String)contentVec.get(9); 
	        				cell = new PdfPCell(new Phrase(source+" / "+srcmask,headerFont4));
	        			}
	        			cell.setHorizontalAlignment(Element.ALIGN_CENTER);
	        			cell.setVerticalAlignment(Element.ALIGN_BOTTOM);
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
	        			// Ungrouped rows show "*" for "-1" ports, and a range for differing ends;
	        			// grouped rows have empty, equal ends and keep "Any".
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
    			// A thin blue bar spanning seven columns closes the table.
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
     * Sets the background of the table's default cell instead of a given cell, so it affects only
     * cells added afterwards through addCell with text or a Phrase.
     */
    private static void fillColorForAlternativeRows(int i, PdfPTable datatable){
	    if(i%2==0){
		    datatable.getDefaultCell().setBackgroundColor(new Color(245,245,245));
	    }else{
		    datatable.getDefaultCell().setBackgroundColor(new Color(255,255,255));
	    }
    }

/**
 * Adds the main graph to a one-column table. The image file named by "fileName" is resolved under
 * java.io.tmpdir and passed to handleImageAddition, which adds the caption, image and utilization
 * note.
 */
public static void dynamicimage(PdfPTable insertReport,Hashtable sessionHash){
	    insertReport.getDefaultCell().setBorder(0);
	    insertReport.getDefaultCell().setBorderWidth(0);

		    String imgName = (String)sessionHash.get("fileName");
		    String filename="";
		    // "fileName" must be present: java.io.File throws NullPointerException for a null
		    // child name, and this line runs before the try, so the exception reaches the caller.
		    File f = new File(System.getProperty("java.io.tmpdir"), imgName);
		    filename=f.getAbsolutePath();
		    
		    try{
		    	// A missing or unreadable image is printed and leaves the table without the graph
		    	// cells, so the PDF continues without the chart.
		    	handleImageAddition(sessionHash,filename,insertReport);
		    	
		    }catch(Exception e){
		    	e.printStackTrace();
		    }

    }

/**
 * Same as dynamicimage, but for the individual-graph PDF, whose chart file name is stored under
 * "appGraphName".
 */
public static void dynamicimageind(PdfPTable insertReport,Hashtable sessionHash){ 
	    insertReport.getDefaultCell().setBorder(0);
	    insertReport.getDefaultCell().setBorderWidth(0);
	    
		  String imgName = (String)sessionHash.get("appGraphName");
		  String type = (String) sessionHash.get("type");
		  String filename="";
		    File f = new File(System.getProperty("java.io.tmpdir"), imgName);
		    filename=f.getAbsolutePath();
		    
		    try{
		    	handleImageAddition(sessionHash,filename,insertReport);
		    	
		    }catch(Exception e){
		    	e.printStackTrace();
		    }
	
    }

    /**
     * Adds up to three cells to a one-column table: a "Graph : <option>" caption, the chart image
     * fitted into a 170-point-high cell, and, for percentage graphs with a known speed, a centred
     * utilization line. Failures propagate to the dynamicimage callers.
     */
    private static void handleImageAddition(Hashtable sessionHash,String path,PdfPTable insertReport) throws Exception{
		    ReportDetailsUtil reportDetailsU = new ReportDetailsUtil();
		    
		    Locale locale = new Locale(Locale1);
		    ResourceBundle bundle=ResourceBundle.getBundle("resources/ApplicationResources",locale);
		    String graphOption = (String) sessionHash.get("graphOption");
		    String type = (String) sessionHash.get("type");
		    float percent = 85f;
		    
		    // The image is loaded before any cell is added, so an unreadable file throws and
		    // leaves the caller's table unchanged.
		    Image img = Image.getInstance(path);
		    img.scalePercent(percent);
		    // The caption is built from the "graphOption" value with a fixed English prefix.
		    PdfPCell iconline1 = new PdfPCell(new Phrase("Graph : "+graphOption,headerFont));
		    iconline1.setBorder(0);
		    insertReport.addCell(iconline1);
		    PdfPCell cell=null;
		    // The second constructor argument fits the image to the cell; the 170-point fixed
		    // height sets the chart's row height on the page.
		    cell = new PdfPCell(img, true);
		    float height = 170f;
		    cell.setFixedHeight(height);
		    cell.setBorder(0);
		    cell.setBorderWidth(0);
		    cell.setNoWrap(true);
		    cell.setColspan(1);
		    insertReport.addCell(cell);
		    Phrase p;
		    // "outSpeedValue" is optional and defaults to the in-speed, so a single value prints
		    // unless the two speeds differ.
		    String speedvalue = (String) sessionHash.get("speedValue");
		    String outSpeedvalue = speedvalue;
		    if(sessionHash.containsKey("outSpeedValue")){
		   	 outSpeedvalue = (String) sessionHash.get("outSpeedValue");
		    }
		    // The note appears only when a speed value exists and the graph shows percentages.
		    // Equal speeds print once; different ones print as "<in>(in),<out>(out)".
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

    /**
     * Builds the five-column report heading used by most layouts: banner, a title chosen from the
     * report type, a rule, two label/value rows (device or group name, start or criteria,
     * interface or device, end or event time), and a closing rule.
     */
    public static PdfPTable gettopheadings(Hashtable sessionHash){
	    PdfPTable topheading;
	    topheading = new PdfPTable(5);
	    Locale locale = new Locale(Locale1);
	    ResourceBundle bundle=ResourceBundle.getBundle("resources/ApplicationResources",locale);
	    String jbosshome = System.getProperty("jboss.home.dir");
	    String path1 = "file://" + System.getProperty("server.home") + File.separator + "webapps" + File.separator + "netflow"
	    					+File.separator+"images"+File.separator+"pdfbanner.jpg";
		// "isBuss" is unboxed and "ipgroup" is compared outside the try, so both must be present;
		// a missing one throws to the caller.
		boolean isBuss= (Boolean)sessionHash.get("isBuss");
		String ipGroupName= (String)sessionHash.get("ipGroupName");
		String ipgroup = (String)sessionHash.get("ipgroup");
		String graphheading = (String) sessionHash.get("type");
		    String alert = "false";
		// Application, Conversation Details and DSCP reports use the "app" value plus " Report" as
		// their title, for example "ApplicationIN Report".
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
			    // For grouped troubleshoot reports, "inOut" must be non-null; "IN" or "OUT"
			    // appends the localized direction suffix to the title.
			    if(inOut.equalsIgnoreCase("IN"))
				graphheading = graphheading + bundle.getString("pdf.INDetails");
			    else if(inOut.equalsIgnoreCase("OUT"))
				 graphheading = graphheading + bundle.getString("pdf.OUTDetails");
				
		    }
		 }else if(graphheading.equalsIgnoreCase("NBAR Report")){
		    String app = (String) sessionHash.get("app");
			if(app.equalsIgnoreCase("ApplicationIN"))
			     graphheading = bundle.getString("pdf.NBARApplicationInReport");
			else
			     graphheading = bundle.getString("pdf.NBARApplicationOUTReport");
			     
		 }else if(graphheading.equalsIgnoreCase("Conversation Report")){
		    String app = (String) sessionHash.get("app");
			     graphheading = bundle.getString("TopConversationINReport");
			    if(app.equalsIgnoreCase("ConversationOUT")){
				 graphheading = bundle.getString("TopConversationOUTReport");			
			    }    
		 }else if(graphheading.equalsIgnoreCase("Traffic report")){
		     alert = (String) sessionHash.get("alert");
			 if(alert.equalsIgnoreCase("true")){
				graphheading = "Alert Report";
			 }		    
		 }
		// The first label goes through four steps, each overriding the last: router name by
		// default, the interface-group label for business views, the IP-group label for IP groups
		// that are neither business views nor alerts, and "Alert Name" for any alert.
		String routername = bundle.getString("RouterName")+" :";
		String interfacename = bundle.getString("InterfaceName")+" :";
		if(isBuss) 
			routername = bundle.getString("InterfaceGrp")+" :";
		if(ipgroup.equals("true") && !isBuss && !alert.equalsIgnoreCase("true")) routername = bundle.getString("describeIPgrp.IPGroupName")+" :";
		if(alert.equalsIgnoreCase("true")) routername = "Alert Name";
		String cellWidth = "20,20,20,20,20";
	    try{
	
		    float percent = 85f;
		    // The banner comes from the web application's images folder under "server.home"; if it
		    // cannot be read, nothing is added and an empty heading table is returned.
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
		    
		    // First row: label, value, a blank spacer, then the start-time pair (or "Criteria : -"
		    // for alerts).
		    cell = new PdfPCell(new Phrase(routername,headerFont));
			cell.setHorizontalAlignment(Element.ALIGN_LEFT);
		    cell.setVerticalAlignment(Element.ALIGN_BOTTOM);
	    	cell.setBorder(0);
		    topheading.addCell(cell);
		    String paramValue;
		    // The value is "rName" for plain router reports, "alertName" for alerts that are an IP
		    // group or business view, and "ipGroupName" otherwise.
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
                  // Alert reports replace the start-time pair with a "Criteria :" label and a
                  // dash.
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
		    // Second row, first pair: interface name for plain router reports, "Device Name :"
		    // with the group name for IP-group alerts, otherwise two blank cells so the end-time
		    // pair keeps its columns.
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
		 // Alert reports show "Event time :" with the "eventTime" value; all others show the
		 // end-time label with "eTime".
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
	   
                   // A 0.5-point black rule across all five columns closes the heading.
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

    /**
     * To get the top heading details for Traffic with ApplicationGroup Report
     */

    public static PdfPTable gettopheadingsappgroup(Hashtable sessionHash)
    {
       // Builds the heading for application and DSCP group reports: banner, the raw "type" as
       // title, a rule, router and start-time row, interface and end-time row, and a closing rule.
       // Unlike gettopheadings, the labels never change with IP groups or alerts.
       PdfPTable table = new PdfPTable(5);
                Locale L = new Locale(Locale1);
                ResourceBundle bundle = ResourceBundle.getBundle("resources/ApplicationResources", L);
                Image img = null;
                PdfPCell cell;
                String paramValue;
                float percent;
                float height;
                String jbosshome=System.getProperty("jboss.home.dir");
                // A banner that cannot be read makes Image.getInstance fail inside the try.
                String path1="file://" + System.getProperty("server.home") + File.separator + "webapps" + File.separator + "netflow"+File.separator+"images"+File.separator+"pdfbanner.jpg";
                ((Boolean) sessionHash.get("isBuss")).booleanValue();
                // The type string is printed unchanged as the title, for example "Top
                // ApplicationGroup IN".
                String graphheading = (String) sessionHash.get("type");
                String routername = bundle.getString("RouterName") + " :";
                String interfacename = bundle.getString("InterfaceName") + " :";

                try {
                    percent = 85;
                    img = Image.getInstance(path1);
                    img.scalePercent(percent);

                    cell = new PdfPCell(img, true);
                    height = 43;
                    cell.setFixedHeight(height);
                    cell.setBorder(Rectangle.NO_BORDER);
                    cell.setBorderWidth(0);
                    cell.setNoWrap(true);
                    cell.setColspan(5);
                    table.addCell(cell);

                    // graph heading

                    cell = new PdfPCell(new Phrase(graphheading, headerFont1));
                    cell.setHorizontalAlignment(Element.ALIGN_LEFT);
                    cell.setVerticalAlignment(Element.ALIGN_BOTTOM);
                    cell.setBorder(Rectangle.NO_BORDER);
                    cell.setColspan(5);
                    table.addCell(cell);

                    // space
                    height = 0.5f;
                    cell = new PdfPCell(new Phrase(""));
                    cell.setBackgroundColor(Color.black);
                    cell.setFixedHeight(height);
                    cell.setBorder(Rectangle.NO_BORDER);
                    cell.setColspan(5);
                    table.addCell(cell);

                    // router name cell

                    cell = new PdfPCell(new Phrase(routername, headerFont));
                    cell.setHorizontalAlignment(Element.ALIGN_LEFT);
                    cell.setVerticalAlignment(Element.ALIGN_BOTTOM);
                    cell.setBorder(Rectangle.NO_BORDER);
                    table.addCell(cell);

                    paramValue = (String) sessionHash.get("rName");
                    cell = new PdfPCell(new Phrase(paramValue, headerFont2));
                    cell.setHorizontalAlignment(Element.ALIGN_LEFT);
                    cell.setVerticalAlignment(Element.ALIGN_BOTTOM);
                    cell.setBorder(Rectangle.NO_BORDER);
                    table.addCell(cell);

                    // blank cell
                    cell = new PdfPCell(new Phrase("", headerFont));
                    cell.setHorizontalAlignment(Element.ALIGN_LEFT);
                    cell.setVerticalAlignment(Element.ALIGN_BOTTOM);
                    cell.setBorder(Rectangle.NO_BORDER);
                    table.addCell(cell);

                    // report start time cell

                    cell = new PdfPCell(new Phrase(bundle.getString("pdf.ReportStartTime") + ":", headerFont));
                    cell.setHorizontalAlignment(Element.ALIGN_LEFT);
                    cell.setVerticalAlignment(Element.ALIGN_BOTTOM);
                    cell.setBorder(Rectangle.NO_BORDER);
                    table.addCell(cell);

                    paramValue = (String) sessionHash.get("sTime");
                    cell = new PdfPCell(new Phrase(paramValue, headerFont2));
                    cell.setHorizontalAlignment(Element.ALIGN_LEFT);
                    cell.setVerticalAlignment(Element.ALIGN_BOTTOM);
                    cell.setBorder(Rectangle.NO_BORDER);
                    table.addCell(cell);

                    // interface name cell

                    cell = new PdfPCell(new Phrase(interfacename, headerFont));
                    cell.setHorizontalAlignment(Element.ALIGN_LEFT);
                    cell.setVerticalAlignment(Element.ALIGN_BOTTOM);
                    cell.setBorder(Rectangle.NO_BORDER);
                    table.addCell(cell);

                    paramValue = (String) sessionHash.get("iName");
                    cell = new PdfPCell(new Phrase(paramValue, headerFont2));
                    cell.setHorizontalAlignment(Element.ALIGN_LEFT);
                    cell.setVerticalAlignment(Element.ALIGN_BOTTOM);
                    cell.setBorder(Rectangle.NO_BORDER);
                    table.addCell(cell);

                    // blank cell
                    cell = new PdfPCell(new Phrase("", headerFont1));
                    cell.setHorizontalAlignment(Element.ALIGN_LEFT);
                    cell.setVerticalAlignment(Element.ALIGN_BOTTOM);
                    cell.setBorder(Rectangle.NO_BORDER);
                    table.addCell(cell);

                    // report end time cell

                    cell = new PdfPCell(new Phrase(bundle.getString("pdf.ReportEndTime") + ":", headerFont));
                    cell.setHorizontalAlignment(Element.ALIGN_LEFT);
                    cell.setVerticalAlignment(Element.ALIGN_BOTTOM);
                    cell.setBorder(Rectangle.NO_BORDER);
                    table.addCell(cell);

                    paramValue = (String) sessionHash.get("eTime");
                    cell = new PdfPCell(new Phrase(paramValue, headerFont2));
                    cell.setHorizontalAlignment(Element.ALIGN_LEFT);
                    cell.setVerticalAlignment(Element.ALIGN_BOTTOM);
                    cell.setBorder(Rectangle.NO_BORDER);
                    table.addCell(cell);

                    // space
                    height = 0.5f;
                    cell = new PdfPCell(new Phrase(""));
                    cell.setBackgroundColor(Color.black);
                    cell.setFixedHeight(height);
                    cell.setBorder(Rectangle.NO_BORDER);
                    cell.setColspan(5);
                    table.addCell(cell);

                } catch (Exception e) {
                    e.printStackTrace();
                }

                percent = 100;
                table.setWidthPercentage(percent);

        return table;
    }

    /**
     * To get the lower headings details for Traffic with Application Report
     */
    public static PdfPTable getlowerheadings(Hashtable sessionHash1) {
        // Builds the In/Out summary table under the graph. The column count comes from the report
        // type: traffic reports with "1Min" data points get 6 columns, other traffic reports get 8
        // (Max and Min split into 1-minute and data-point columns), and the "troubleshoot" type
        // gets 5, with no percentile.
        Locale L = new Locale(Locale1);
        ResourceBundle bundle = ResourceBundle.getBundle("resources/ApplicationResources", L);
        Image img = null;
        PdfPCell cell, cell1;

        float height, percent;
        percent = 85;
        int length = 0;
        String type = (String) sessionHash1.get("type");
        String datapoints = "";

       // Both comparisons ignore case, and "datapoints" must be non-null for traffic reports. For
       // "5Min" the table has 8 columns, for "1Min" 6.
       if (type.equalsIgnoreCase("traffic report")) {
            datapoints = (String) sessionHash1.get("datapoints");
            if (datapoints.equalsIgnoreCase("1Min"))
                length = 6;
            else
                length = 8;
        } else if (type.equalsIgnoreCase("troubleshoot")) {
            length = 5;
        }

        PdfPTable table = new PdfPTable(length);
        try {

            // headings cell

            cell = new PdfPCell(new Phrase(bundle.getString("Category"), headerFont2));
            cell.setHorizontalAlignment(Element.ALIGN_CENTER);
            cell.setVerticalAlignment(Element.ALIGN_MIDDLE);
            cell.setBackgroundColor(new Color(204, 204, 204));
            cell.setBorderColor(new Color(245, 245, 245));
            cell.setBorder(Rectangle.LEFT|Rectangle.RIGHT|Rectangle.TOP);
            table.addCell(cell);

            cell = new PdfPCell(new Phrase(bundle.getString("Total"), headerFont2));
            cell.setHorizontalAlignment(Element.ALIGN_CENTER);
            cell.setVerticalAlignment(Element.ALIGN_MIDDLE);
            cell.setBackgroundColor(new Color(204, 204, 204));
            cell.setBorderColor(new Color(245, 245, 245));
            cell.setBorder(Rectangle.LEFT|Rectangle.RIGHT|Rectangle.TOP);
            table.addCell(cell);

            cell = new PdfPCell(new Phrase(bundle.getString("Max"), headerFont2));
            cell.setHorizontalAlignment(Element.ALIGN_CENTER);
            cell.setVerticalAlignment(Element.ALIGN_MIDDLE);
            cell.setBackgroundColor(new Color(204, 204, 204));
            cell.setBorderColor(new Color(245, 245, 245));
            // In the 8-column layout, Max and Min span two columns each, so the first header row
            // adds up to 1+1+2+2+1+1 = 8.
            if (type.equalsIgnoreCase("traffic report") && !datapoints.equalsIgnoreCase("1Min"))
                cell.setColspan(2);
            table.addCell(cell);

            cell = new PdfPCell(new Phrase(bundle.getString("Min"), headerFont2));
            cell.setHorizontalAlignment(Element.ALIGN_CENTER);
            cell.setVerticalAlignment(Element.ALIGN_MIDDLE);
            cell.setBackgroundColor(new Color(204, 204, 204));
            cell.setBorderColor(new Color(245, 245, 245));
            if (type.equalsIgnoreCase("traffic report") && !datapoints.equalsIgnoreCase("1Min"))
                cell.setColspan(2);

            table.addCell(cell);

            cell = new PdfPCell(new Phrase(bundle.getString("Avg"), headerFont2));
            cell.setHorizontalAlignment(Element.ALIGN_CENTER);
            cell.setVerticalAlignment(Element.ALIGN_MIDDLE);
            cell.setBackgroundColor(new Color(204, 204, 204));
            cell.setBorderColor(new Color(245, 245, 245));
            cell.setBorder(Rectangle.LEFT|Rectangle.RIGHT);
            table.addCell(cell);

            // Only traffic reports get a percentile column, which holds the "in95th" and "out95th"
            // values.
            if (type.equalsIgnoreCase("traffic report")) {
                cell = new PdfPCell(new Phrase(bundle.getString("Percentile"), headerFont2));
                cell.setHorizontalAlignment(Element.ALIGN_CENTER);
                cell.setVerticalAlignment(Element.ALIGN_MIDDLE);
                cell.setBackgroundColor(new Color(204, 204, 204));
                cell.setBorderColor(new Color(245, 245, 245));
                cell.setBorder(Rectangle.LEFT|Rectangle.RIGHT);
                table.addCell(cell);
            }

             // The sub-header row exists only in the 8-column layout: blanks under Category and
             // Total, "1 Min" and the data-point label under Max and under Min, then blanks under
             // Avg and Percentile.
             if (type.equalsIgnoreCase("traffic report") && !datapoints.equalsIgnoreCase("1Min")) {

                 cell = new PdfPCell(new Phrase(" ", headerFont2));
                 cell.setHorizontalAlignment(Element.ALIGN_CENTER);
                 cell.setVerticalAlignment(Element.ALIGN_MIDDLE);
                 cell.setBackgroundColor(new Color(204, 204, 204));
                 cell.setBorderColor(new Color(245, 245, 245));
                 cell.setBorder(Rectangle.RIGHT|Rectangle.BOTTOM);
                 table.addCell(cell);

                 cell = new PdfPCell(new Phrase(" ", headerFont2));
                 cell.setHorizontalAlignment(Element.ALIGN_CENTER);
                 cell.setVerticalAlignment(Element.ALIGN_MIDDLE);
                 cell.setBackgroundColor(new Color(204, 204, 204));
                 cell.setBorderColor(new Color(245, 245, 245));
                 cell.setBorder(Rectangle.RIGHT|Rectangle.BOTTOM);
                 table.addCell(cell);

                 cell = new PdfPCell(new Phrase("1 Min", headerFont2));
                 cell.setHorizontalAlignment(Element.ALIGN_CENTER);
                 cell.setVerticalAlignment(Element.ALIGN_MIDDLE);
                 cell.setBackgroundColor(new Color(204, 204, 204));
                 cell.setBorderColor(new Color(245, 245, 245));
                 cell.setBorder(Rectangle.LEFT|Rectangle.RIGHT);
                 table.addCell(cell);

                 cell = new PdfPCell(new Phrase(datapoints, headerFont2));
                 cell.setHorizontalAlignment(Element.ALIGN_CENTER);
                 cell.setVerticalAlignment(Element.ALIGN_MIDDLE);
                 cell.setBackgroundColor(new Color(204, 204, 204));
                 cell.setBorderColor(new Color(245, 245, 245));
                 cell.setBorder(Rectangle.LEFT|Rectangle.RIGHT);
                 table.addCell(cell);

                 cell = new PdfPCell(new Phrase("1 Min", headerFont2));
                 cell.setHorizontalAlignment(Element.ALIGN_CENTER);
                 cell.setVerticalAlignment(Element.ALIGN_MIDDLE);
                 cell.setBackgroundColor(new Color(204, 204, 204));
                 cell.setBorderColor(new Color(245, 245, 245));
                 cell.setBorder(Rectangle.LEFT|Rectangle.RIGHT);
                 table.addCell(cell);

                 cell = new PdfPCell(new Phrase(datapoints, headerFont2));
                 cell.setHorizontalAlignment(Element.ALIGN_CENTER);
                 cell.setVerticalAlignment(Element.ALIGN_MIDDLE);
                 cell.setBackgroundColor(new Color(204, 204, 204));
                 cell.setBorderColor(new Color(245, 245, 245));
                 cell.setBorder(Rectangle.LEFT|Rectangle.RIGHT);
                 table.addCell(cell);

                 cell = new PdfPCell(new Phrase(" ", headerFont2));
                 cell.setHorizontalAlignment(Element.ALIGN_CENTER);
                 cell.setVerticalAlignment(Element.ALIGN_MIDDLE);
                 cell.setBackgroundColor(new Color(204, 204, 204));
                 cell.setBorderColor(new Color(245, 245, 245));
                 cell.setBorder(Rectangle.RIGHT|Rectangle.BOTTOM);
                 table.addCell(cell);

                 cell = new PdfPCell(new Phrase(" ", headerFont2));
                 cell.setHorizontalAlignment(Element.ALIGN_CENTER);
                 cell.setVerticalAlignment(Element.ALIGN_MIDDLE);
                 cell.setBackgroundColor(new Color(204, 204, 204));
                 cell.setBorderColor(new Color(245, 245, 245));
                 cell.setBorder(Rectangle.RIGHT|Rectangle.BOTTOM);

                  table.addCell(cell);

            }

            // 1 row

            PdfPTable table1 = new PdfPTable(2);
            // The category cell is a nested two-column table (30:70) holding the traffic-in icon
            // and the localized label, with a 2-point spacer row below.
            height = 2;
            percent = 85;
            table1.getDefaultCell().setBorder(Rectangle.NO_BORDER);
            table1.getDefaultCell().setBorderWidth(0);
            String cellWidth = "30,70";
            int widths[] = tokenizeInt(cellWidth);
            table1.setWidths(widths);
            String jbosshome = System.getProperty("jboss.home.dir");
            // The icon is loaded from the images folder; if it cannot be read, the catch ends the
            // table after the header rows.
            String path = "file://" + System.getProperty("server.home") + File.separator + "webapps" + File.separator + "netflow" + File.separator + "images" + File.separator + "pdftrfIn1.gif";
            img = Image.getInstance(path);
            cell1 = new PdfPCell(img);
            cell1.setHorizontalAlignment(Element.ALIGN_CENTER);
            cell1.setVerticalAlignment(Element.ALIGN_BOTTOM);
            cell1.setBackgroundColor(new Color(245, 245, 245));
            cell1.setBorder(Rectangle.NO_BORDER);
            cell1.setBorderWidth(0);
            cell1.setNoWrap(true);
            cell1.setColspan(1);
            table1.addCell(cell1);

            cell1 = new PdfPCell(new Phrase(bundle.getString("TrafficIN"), headerFont2));
            cell1.setHorizontalAlignment(Element.ALIGN_LEFT);
            cell1.setVerticalAlignment(Element.ALIGN_TOP);
            cell1.setBackgroundColor(new Color(245, 245, 245));
            cell1.setBorder(Rectangle.NO_BORDER);
            table1.addCell(cell1);

            cell1 = new PdfPCell(new Phrase(" ", headerFont2));
            cell1.setHorizontalAlignment(Element.ALIGN_LEFT);
            cell1.setVerticalAlignment(Element.ALIGN_TOP);
            cell1.setBackgroundColor(new Color(245, 245, 245));
            cell1.setFixedHeight(height);
            cell1.setBorder(Rectangle.NO_BORDER);
            cell1.setColspan(2);
            table1.addCell(cell1);

            cell = new PdfPCell(table1);
            cell.setHorizontalAlignment(Element.ALIGN_CENTER);
            cell.setVerticalAlignment(Element.ALIGN_TOP);
            cell.setBorderColor(new Color(204, 204, 204));
            table.addCell(cell);

            // All summary values are strings prepared by the caller and printed unchanged, in the
            // order total, peak, interval peak, minimum, interval minimum, average, 95th.
            String trafficINTotal = (String) sessionHash1.get("totalIn");
            cell = new PdfPCell(new Phrase(trafficINTotal, headerFont4));
            cell.setHorizontalAlignment(Element.ALIGN_CENTER);
            cell.setVerticalAlignment(Element.ALIGN_TOP);
            cell.setBackgroundColor(new Color(245, 245, 245));
            cell.setBorderColor(new Color(204, 204, 204));
            table.addCell(cell);

            String trafficInPeak = (String) sessionHash1.get("peakIn");
            cell = new PdfPCell(new Phrase(trafficInPeak, headerFont4));
            cell.setHorizontalAlignment(Element.ALIGN_CENTER);
            cell.setVerticalAlignment(Element.ALIGN_TOP);
            cell.setBackgroundColor(new Color(245, 245, 245));
            cell.setBorderColor(new Color(204, 204, 204));
            table.addCell(cell);

            // The interval columns ("TablepeakIn", "TableminIn") appear only in the 8-column
            // traffic layout, under the data-point sub-headers.
            if (!datapoints.equalsIgnoreCase("1Min") && type.equalsIgnoreCase("traffic report")) {
                String trafficINTablePeak = (String) sessionHash1.get("TablepeakIn");
                cell = new PdfPCell(new Phrase(trafficINTablePeak, headerFont4));
                cell.setHorizontalAlignment(Element.ALIGN_CENTER);
                cell.setVerticalAlignment(Element.ALIGN_TOP);
                cell.setBackgroundColor(new Color(245, 245, 245));
                cell.setBorderColor(new Color(204, 204, 204));
                table.addCell(cell);
            }

            String trafficINMin = (String) sessionHash1.get("minIn");
            cell = new PdfPCell(new Phrase(trafficINMin, headerFont4));
            cell.setHorizontalAlignment(Element.ALIGN_CENTER);
            cell.setVerticalAlignment(Element.ALIGN_TOP);
            cell.setBackgroundColor(new Color(245, 245, 245));
            cell.setBorderColor(new Color(204, 204, 204));
            table.addCell(cell);

            if (!datapoints.equalsIgnoreCase("1Min") && type.equalsIgnoreCase("traffic report")) {
                String trafficINTableMin = (String) sessionHash1.get("TableminIn");
                cell = new PdfPCell(new Phrase(trafficINTableMin, headerFont4));
                cell.setHorizontalAlignment(Element.ALIGN_CENTER);
                cell.setVerticalAlignment(Element.ALIGN_TOP);
                cell.setBackgroundColor(new Color(245, 245, 245));
                cell.setBorderColor(new Color(204, 204, 204));
                table.addCell(cell);
            }

            String trafficINAvg = (String) sessionHash1.get("averageIn");
            cell = new PdfPCell(new Phrase(trafficINAvg, headerFont4));
            cell.setHorizontalAlignment(Element.ALIGN_CENTER);
            cell.setVerticalAlignment(Element.ALIGN_TOP);
            cell.setBackgroundColor(new Color(245, 245, 245));
            cell.setBorderColor(new Color(204, 204, 204));
            table.addCell(cell);

            // The 95th-percentile value appears only for traffic reports, matching the Percentile
            // header.
            if (type.equalsIgnoreCase("traffic report")) {
                String nfIN = (String) sessionHash1.get("in95th");
                cell = new PdfPCell(new Phrase(nfIN, headerFont4));
                cell.setHorizontalAlignment(Element.ALIGN_CENTER);
                cell.setVerticalAlignment(Element.ALIGN_TOP);
                cell.setBackgroundColor(new Color(245, 245, 245));
                cell.setBorderColor(new Color(204, 204, 204));
                table.addCell(cell);
            }

            // 2nd row

            PdfPTable table2 = new PdfPTable(2);
            // The Out row repeats the In row with the traffic-out icon, a white label background
            // and the "*Out" values.
            table2.getDefaultCell().setBorder(Rectangle.NO_BORDER);
            table2.getDefaultCell().setBorderWidth(0);
            cellWidth = "30,70";
            widths = tokenizeInt(cellWidth);
            table2.setWidths(widths);
            jbosshome = System.getProperty("jboss.home.dir");
            path = "file://" + System.getProperty("server.home") + File.separator + "webapps" + File.separator + "netflow" + File.separator + "images" + File.separator + "pdftrfOut1.gif";
            img = Image.getInstance(path);
            cell1 = new PdfPCell(img);
            cell1.setHorizontalAlignment(Element.ALIGN_CENTER);
            cell1.setVerticalAlignment(Element.ALIGN_BOTTOM);
            cell1.setBackgroundColor(new Color(255, 255, 255));
            cell1.setBorder(Rectangle.NO_BORDER);
            cell1.setBorderWidth(0);
            cell1.setNoWrap(true);
            cell1.setColspan(1);
            table2.addCell(cell1);

            cell1 = new PdfPCell(new Phrase(bundle.getString("TrafficOUT"), headerFont2));
            cell1.setHorizontalAlignment(Element.ALIGN_LEFT);
            cell1.setVerticalAlignment(Element.ALIGN_TOP);
            cell1.setBackgroundColor(new Color(255, 255, 255));
            cell1.setBorder(Rectangle.NO_BORDER);
            table2.addCell(cell1);

            cell1 = new PdfPCell(new Phrase(" ", headerFont2));
            cell1.setHorizontalAlignment(Element.ALIGN_LEFT);
            cell1.setVerticalAlignment(Element.ALIGN_TOP);
            cell1.setBackgroundColor(new Color(245, 245, 245));
            cell1.setFixedHeight(height);
            cell1.setBorder(Rectangle.NO_BORDER);
            cell1.setColspan(2);
            table2.addCell(cell1);

            cell = new PdfPCell(table2);
            cell.setHorizontalAlignment(Element.ALIGN_CENTER);
            cell.setVerticalAlignment(Element.ALIGN_TOP);
            cell.setBorderColor(new Color(204, 204, 204));
            table.addCell(cell);

            String trafficOUTTotal = (String) sessionHash1.get("totalOut");
            cell = new PdfPCell(new Phrase(trafficOUTTotal, headerFont4));
            cell.setHorizontalAlignment(Element.ALIGN_CENTER);
            cell.setVerticalAlignment(Element.ALIGN_TOP);
            cell.setBackgroundColor(new Color(245, 245, 245));
            cell.setBorderColor(new Color(204, 204, 204));
            table.addCell(cell);

            String trafficOUTPeak = (String) sessionHash1.get("peakOut");
            cell = new PdfPCell(new Phrase(trafficOUTPeak, headerFont4));
            cell.setHorizontalAlignment(Element.ALIGN_CENTER);
            cell.setVerticalAlignment(Element.ALIGN_TOP);
            cell.setBackgroundColor(new Color(245, 245, 245));
            cell.setBorderColor(new Color(204, 204, 204));
            table.addCell(cell);

            if (!datapoints.equalsIgnoreCase("1Min") && type.equalsIgnoreCase("traffic report")) {
                String trafficOUTTablePeak = (String) sessionHash1.get("TablepeakOut");
                cell = new PdfPCell(new Phrase(trafficOUTTablePeak, headerFont4));
                cell.setHorizontalAlignment(Element.ALIGN_CENTER);
                cell.setVerticalAlignment(Element.ALIGN_TOP);
                cell.setBackgroundColor(new Color(245, 245, 245));
                cell.setBorderColor(new Color(204, 204, 204));
                table.addCell(cell);
            }

            String trafficOUTMin = (String) sessionHash1.get("minOut");
            cell = new PdfPCell(new Phrase(trafficOUTMin, headerFont4));
            cell.setHorizontalAlignment(Element.ALIGN_CENTER);
            cell.setVerticalAlignment(Element.ALIGN_TOP);
            cell.setBackgroundColor(new Color(245, 245, 245));
            cell.setBorderColor(new Color(204, 204, 204));
            table.addCell(cell);

            if (!datapoints.equalsIgnoreCase("1Min") && type.equalsIgnoreCase("traffic report")) {
                String trafficOUTTableMin = (String) sessionHash1.get("TableminOut");
                cell = new PdfPCell(new Phrase(trafficOUTTableMin, headerFont4));
                cell.setHorizontalAlignment(Element.ALIGN_CENTER);
                cell.setVerticalAlignment(Element.ALIGN_TOP);
                cell.setBackgroundColor(new Color(245, 245, 245));
                cell.setBorderColor(new Color(204, 204, 204));
                table.addCell(cell);
            }

            String trafficOUTAvg = (String) sessionHash1.get("averageOut");
            cell = new PdfPCell(new Phrase(trafficOUTAvg, headerFont4));
            cell.setHorizontalAlignment(Element.ALIGN_CENTER);
            cell.setVerticalAlignment(Element.ALIGN_TOP);
            cell.setBackgroundColor(new Color(245, 245, 245));
            cell.setBorderColor(new Color(204, 204, 204));
            table.addCell(cell);

            if (type.equalsIgnoreCase("traffic report")) {
                String nfOUT = (String) sessionHash1.get("out95th");
                cell = new PdfPCell(new Phrase(nfOUT, headerFont4));
                cell.setHorizontalAlignment(Element.ALIGN_CENTER);
                cell.setVerticalAlignment(Element.ALIGN_TOP);
                cell.setBackgroundColor(new Color(245, 245, 245));
                cell.setBorderColor(new Color(204, 204, 204));
                table.addCell(cell);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
        // "datapoints" is read only for traffic reports, so for the troubleshoot layout it stays
        // empty and this test passes; the table therefore ends up at full width in every layout
        // built here.
        if (!datapoints.equalsIgnoreCase("1Min") || !type.equalsIgnoreCase("troubleshoot")) {
            percent = 100;
            table.setWidthPercentage(percent);
        }

        return table;

    }

	/**
	 * Builds the two-row header for the interval table: a blank corner and the In and Out titles,
	 * then "Time" and two unit labels chosen by graphOption. The labels are Volume for "volume",
	 * bits per second for "speed", "Utilization %" for "percentage", and "No. of Packets" for
	 * anything else.
	 */
	public static PdfPTable fixedtable(Hashtable sessionHash, String graphOption) {
		Locale L = new Locale(Locale1);
		java.util.ResourceBundle bundle = java.util.ResourceBundle.getBundle("resources/ApplicationResources", L);
		PdfPTable table2 = new PdfPTable(3);
		PdfPTable table3 = new PdfPTable(3);
		PdfPTable table4 = new PdfPTable(3);
		PdfPTable table5 = new PdfPTable(3);
		// graphOption must be non-null; the comparisons ignore case and match the options
		// displaytable uses to format its values.
		if (graphOption.equalsIgnoreCase("volume")) {
			PdfPCell cell;
			cell = new PdfPCell(new Phrase("", headerFont1));
			cell.setHorizontalAlignment(Element.ALIGN_LEFT); // set Horizontal Alignment
			cell.setVerticalAlignment(Element.ALIGN_BOTTOM); // set Vertical Alignment
			cell.setBorderColor(new Color(72, 145, 198));
			cell.setBackgroundColor(new Color(89, 145, 182));
			cell.setColspan(1);
			table2.addCell(cell);
			
			cell = new PdfPCell(new Phrase(bundle.getString("pdf.TrafficINDetails"), whiteFont));
			cell.setHorizontalAlignment(Element.ALIGN_CENTER); // set Horizontal Alignment
			cell.setVerticalAlignment(Element.ALIGN_BOTTOM); // set Vertical Alignment
			cell.setBorderColor(new Color(72, 145, 198));
			cell.setBackgroundColor(new Color(89, 145, 182));
			cell.setColspan(1);
			table2.addCell(cell);
			
			cell = new PdfPCell(new Phrase(bundle.getString("pdf.TrafficOUTDetails"), whiteFont));
			cell.setHorizontalAlignment(Element.ALIGN_CENTER); // set Horizontal Alignment
			cell.setVerticalAlignment(Element.ALIGN_BOTTOM); // set Vertical Alignment
			cell.setBorderColor(new Color(72, 145, 198));
			cell.setBackgroundColor(new Color(89, 145, 182));
			cell.setColspan(1);
			table2.addCell(cell);

			cell = new PdfPCell(new Phrase(bundle.getString("Time"), headerFont2));
			cell.setHorizontalAlignment(Element.ALIGN_CENTER); // set Horizontal Alignment
			cell.setVerticalAlignment(Element.ALIGN_BOTTOM); // set Vertical Alignment
			cell.setBorderColor(new Color(72, 145, 198));
			cell.setBackgroundColor(new Color(189, 217, 238));
			table2.addCell(cell);
			
			cell = new PdfPCell(new Phrase(bundle.getString("Volume"), headerFont2));
			cell.setHorizontalAlignment(Element.ALIGN_CENTER); // set Horizontal Alignment
			cell.setVerticalAlignment(Element.ALIGN_BOTTOM); // set Vertical Alignment
			cell.setBorderColor(new Color(72, 145, 198));
			cell.setBackgroundColor(new Color(189, 217, 238));
			table2.addCell(cell);

			cell = new PdfPCell(new Phrase(bundle.getString("Volume"), headerFont2));
			cell.setHorizontalAlignment(Element.ALIGN_CENTER); // set Horizontal Alignment
			cell.setVerticalAlignment(Element.ALIGN_BOTTOM); // set Vertical Alignment
			cell.setBorderColor(new Color(72, 145, 198));
			cell.setBackgroundColor(new Color(189, 217, 238));
			table2.addCell(cell);
			return table2;
		} else if (graphOption.equalsIgnoreCase("speed")) {
			PdfPCell cell;
			cell = new PdfPCell(new Phrase("", headerFont1));
			cell.setHorizontalAlignment(Element.ALIGN_LEFT); // set Horizontal Alignment
			cell.setVerticalAlignment(Element.ALIGN_BOTTOM); // set Vertical Alignment
			cell.setBorderColor(new Color(72, 145, 198));
			cell.setBackgroundColor(new Color(89, 145, 182));
			cell.setColspan(1);
			table3.addCell(cell);
			
			cell = new PdfPCell(new Phrase(bundle.getString("pdf.TrafficINDetails"), whiteFont));
			cell.setHorizontalAlignment(Element.ALIGN_CENTER); // set Horizontal Alignment
			cell.setVerticalAlignment(Element.ALIGN_BOTTOM); // set Vertical Alignment
			cell.setBorderColor(new Color(72, 145, 198));
			cell.setBackgroundColor(new Color(89, 145, 182));
			cell.setColspan(1);
			table3.addCell(cell);
			
			cell = new PdfPCell(new Phrase(bundle.getString("pdf.TrafficOUTDetails"), whiteFont));
			cell.setHorizontalAlignment(Element.ALIGN_CENTER); // set Horizontal Alignment
			cell.setVerticalAlignment(Element.ALIGN_BOTTOM); // set Vertical Alignment
			cell.setBorderColor(new Color(72, 145, 198));
			cell.setBackgroundColor(new Color(89, 145, 182));
			cell.setColspan(1);
			table3.addCell(cell);

			cell = new PdfPCell(new Phrase(bundle.getString("Time"), headerFont2));
			cell.setHorizontalAlignment(Element.ALIGN_CENTER); // set Horizontal Alignment
			cell.setVerticalAlignment(Element.ALIGN_BOTTOM); // set Vertical Alignment
			cell.setBorderColor(new Color(72, 145, 198));
			cell.setBackgroundColor(new Color(189, 217, 238));
			table3.addCell(cell);
			
			cell = new PdfPCell(new Phrase(bundle.getString("pdf.Speedinbps"), headerFont2));
			cell.setHorizontalAlignment(Element.ALIGN_CENTER); // set Horizontal Alignment
			cell.setVerticalAlignment(Element.ALIGN_BOTTOM); // set Vertical Alignment
			cell.setBorderColor(new Color(72, 145, 198));
			cell.setBackgroundColor(new Color(189, 217, 238));
			table3.addCell(cell);

			cell = new PdfPCell(new Phrase(bundle.getString("pdf.Speedinbps"), headerFont2));
			cell.setHorizontalAlignment(Element.ALIGN_CENTER); // set Horizontal Alignment
			cell.setVerticalAlignment(Element.ALIGN_BOTTOM); // set Vertical Alignment
			cell.setBorderColor(new Color(72, 145, 198));
			cell.setBackgroundColor(new Color(189, 217, 238));
			table3.addCell(cell);
			return table3;
		} else if (graphOption.equalsIgnoreCase("percentage")) {
			PdfPCell cell;
			cell = new PdfPCell(new Phrase("", headerFont1));
			cell.setHorizontalAlignment(Element.ALIGN_LEFT); // set Horizontal Alignment
			cell.setVerticalAlignment(Element.ALIGN_BOTTOM); // set Vertical Alignment
			cell.setBorderColor(new Color(72, 145, 198));
			cell.setBackgroundColor(new Color(89, 145, 182));
			cell.setColspan(1);
			table4.addCell(cell);
			
			cell = new PdfPCell(new Phrase(bundle.getString("pdf.TrafficINDetails"), whiteFont));
			cell.setHorizontalAlignment(Element.ALIGN_CENTER); // set Horizontal Alignment
			cell.setVerticalAlignment(Element.ALIGN_BOTTOM); // set Vertical Alignment
			cell.setBorderColor(new Color(72, 145, 198));
			cell.setBackgroundColor(new Color(89, 145, 182));
			cell.setColspan(1);
			table4.addCell(cell);
			
			cell = new PdfPCell(new Phrase(bundle.getString("pdf.TrafficOUTDetails"), whiteFont));
			cell.setHorizontalAlignment(Element.ALIGN_CENTER); // set Horizontal Alignment
			cell.setVerticalAlignment(Element.ALIGN_BOTTOM); // set Vertical Alignment
			cell.setBorderColor(new Color(72, 145, 198));
			cell.setBackgroundColor(new Color(89, 145, 182));
			cell.setColspan(1);
			table4.addCell(cell);
			cell = new PdfPCell(new Phrase(bundle.getString("Time"), headerFont2));
			cell.setHorizontalAlignment(Element.ALIGN_CENTER); // set Horizontal Alignment
			cell.setVerticalAlignment(Element.ALIGN_BOTTOM); // set Vertical Alignment
			cell.setBorderColor(new Color(72, 145, 198));
			cell.setBackgroundColor(new Color(189, 217, 238));
			table4.addCell(cell);
			cell = new PdfPCell(new Phrase(bundle.getString("Utilization") + " %", headerFont2));
			cell.setHorizontalAlignment(Element.ALIGN_CENTER); // set Horizontal Alignment
			cell.setVerticalAlignment(Element.ALIGN_BOTTOM); // set Vertical Alignment
			cell.setBorderColor(new Color(72, 145, 198));
			cell.setBackgroundColor(new Color(189, 217, 238));
			table4.addCell(cell);

			cell = new PdfPCell(new Phrase(bundle.getString("Utilization") + " %", headerFont2));
			cell.setHorizontalAlignment(Element.ALIGN_CENTER); // set Horizontal Alignment
			cell.setVerticalAlignment(Element.ALIGN_BOTTOM); // set Vertical Alignment
			cell.setBorderColor(new Color(72, 145, 198));
			cell.setBackgroundColor(new Color(189, 217, 238));
			table4.addCell(cell);
			return table4;
		} else {
			PdfPCell cell;
			cell = new PdfPCell(new Phrase("", headerFont1));
			cell.setHorizontalAlignment(Element.ALIGN_LEFT); // set Horizontal Alignment
			cell.setVerticalAlignment(Element.ALIGN_BOTTOM); // set Vertical Alignment
			cell.setBorderColor(new Color(72, 145, 198));
			cell.setBackgroundColor(new Color(89, 145, 182));
			cell.setColspan(1);
			table5.addCell(cell);
			
			cell = new PdfPCell(new Phrase(bundle.getString("pdf.TrafficINDetails"), whiteFont));
			cell.setHorizontalAlignment(Element.ALIGN_CENTER); // set Horizontal Alignment
			cell.setVerticalAlignment(Element.ALIGN_BOTTOM); // set Vertical Alignment
			cell.setBorderColor(new Color(72, 145, 198));
			cell.setBackgroundColor(new Color(89, 145, 182));
			cell.setColspan(1);
			table5.addCell(cell);
			cell = new PdfPCell(new Phrase(bundle.getString("pdf.TrafficOUTDetails"), whiteFont));
			cell.setHorizontalAlignment(Element.ALIGN_CENTER); // set Horizontal Alignment
			cell.setVerticalAlignment(Element.ALIGN_BOTTOM); // set Vertical Alignment
			cell.setBorderColor(new Color(72, 145, 198));
			cell.setBackgroundColor(new Color(89, 145, 182));
			cell.setColspan(1);
			table5.addCell(cell);
			
			cell = new PdfPCell(new Phrase(bundle.getString("Time"), headerFont2));
			cell.setHorizontalAlignment(Element.ALIGN_CENTER); // set Horizontal Alignment
			cell.setVerticalAlignment(Element.ALIGN_BOTTOM); // set Vertical Alignment
			cell.setBorderColor(new Color(72, 145, 198));
			cell.setBackgroundColor(new Color(189, 217, 238));
			table5.addCell(cell);
			
			cell = new PdfPCell(new Phrase("No. of Packets", headerFont2));
			cell.setHorizontalAlignment(Element.ALIGN_CENTER); // set Horizontal Alignment
			cell.setVerticalAlignment(Element.ALIGN_BOTTOM); // set Vertical Alignment
			cell.setBorderColor(new Color(72, 145, 198));
			cell.setBackgroundColor(new Color(189, 217, 238));
			table5.addCell(cell);
			cell = new PdfPCell(new Phrase("No. of Packets", headerFont2));
			cell.setHorizontalAlignment(Element.ALIGN_CENTER); // set Horizontal Alignment
			cell.setVerticalAlignment(Element.ALIGN_BOTTOM); // set Vertical Alignment
			cell.setBorderColor(new Color(72, 145, 198));
			cell.setBackgroundColor(new Color(189, 217, 238));
			table5.addCell(cell);
			return table5;
		}
	}

	/**
	 * Three-column header for the individual application graph: the "app" value, a fixed "Traffic"
	 * label and the localized percentage-of-total label.
	 */
	public static PdfPTable fixedtableindgraphPDF(Hashtable sessionHash, String app) {
		Locale L = new Locale(Locale1);
		java.util.ResourceBundle bundle = java.util.ResourceBundle.getBundle("resources/ApplicationResources", L);
		PdfPTable table6 = new PdfPTable(3);
		PdfPCell cell;
		cell = new PdfPCell(new Phrase(app, whiteFont));
		cell.setHorizontalAlignment(Element.ALIGN_CENTER); // set Horizontal Alignment
		cell.setVerticalAlignment(Element.ALIGN_BOTTOM); // set Vertical Alignment
		cell.setBorderColor(new Color(72, 145, 198));
		cell.setBackgroundColor(new Color(89, 145, 182));
		cell.setColspan(1);
		table6.addCell(cell);
		cell = new PdfPCell(new Phrase("Traffic", whiteFont));
		cell.setHorizontalAlignment(Element.ALIGN_CENTER); // set Horizontal Alignment
		cell.setVerticalAlignment(Element.ALIGN_BOTTOM); // set Vertical Alignment
		cell.setBorderColor(new Color(72, 145, 198));
		cell.setBackgroundColor(new Color(89, 145, 182));
		cell.setColspan(1);
		table6.addCell(cell);
		cell = new PdfPCell(new Phrase(bundle.getString("Percentageoftotaltraffic"), whiteFont));
		cell.setHorizontalAlignment(Element.ALIGN_CENTER); // set Horizontal Alignment
		cell.setVerticalAlignment(Element.ALIGN_BOTTOM); // set Vertical Alignment
		cell.setBorderColor(new Color(72, 145, 198));
		cell.setBackgroundColor(new Color(89, 145, 182));
		cell.setColspan(1);
		table6.addCell(cell);
		return table6;
	}

	/**
	 * Header for the individual conversation graph: Source, Destination, Application and Traffic.
	 * "Conversation report" (any case) adds a TOS or DSCP column before Traffic, making 5 columns,
	 * to match displaytablecongraphPDF.
	 */
	public static PdfPTable fixedtablecongraphPDF(Hashtable sessionHash, String app) {
		Locale L=new Locale(Locale1);
		java.util.ResourceBundle.getBundle("resources/ApplicationResources", L);
	        String types=(String) sessionHash.get("type");
		int l=4;
		String Application = (String) sessionHash.get("app");
		// "type" must be non-null; "app" matters only when the extra column is added, where
		// "TosIN" or "TosOUT" picks the "TOS" label.
		if(types.equalsIgnoreCase("Conversation report")){
			l=5;}
		PdfPTable table6 = new PdfPTable(l);
		PdfPCell cell;
		
		cell = new PdfPCell(new Phrase("Source", whiteFont));
		cell.setHorizontalAlignment(Element.ALIGN_CENTER); // set Horizontal Alignment
		cell.setVerticalAlignment(Element.ALIGN_BOTTOM); // set Vertical Alignment
                cell.setBorderColor(new Color(72, 145, 198));
                cell.setBackgroundColor(new Color(89, 145, 182));
		cell.setColspan(1);
		
		table6.addCell(cell);
		cell = new PdfPCell(new Phrase("Destination", whiteFont));
		cell.setHorizontalAlignment(Element.ALIGN_CENTER); // set Horizontal Alignment
		cell.setVerticalAlignment(Element.ALIGN_BOTTOM); // set Vertical Alignment
                cell.setBorderColor(new Color(72, 145, 198));
                cell.setBackgroundColor(new Color(89, 145, 182));
		cell.setColspan(1);
		
		table6.addCell(cell);
		cell = new PdfPCell(new Phrase("Application", whiteFont));
		cell.setHorizontalAlignment(Element.ALIGN_CENTER); // set Horizontal Alignment
		cell.setVerticalAlignment(Element.ALIGN_BOTTOM); // set Vertical Alignment
                cell.setBorderColor(new Color(72, 145, 198));
                cell.setBackgroundColor(new Color(89, 145, 182));
		cell.setColspan(1);
		table6.addCell(cell);
		if(types.equalsIgnoreCase("Conversation report")){
			if(Application.equalsIgnoreCase("TosIN") || Application.equalsIgnoreCase("TosOUT"))
		         cell = new PdfPCell(new Phrase("TOS", whiteFont));
	        	else
		         cell = new PdfPCell(new Phrase("DSCP", whiteFont));
			cell.setHorizontalAlignment(Element.ALIGN_CENTER); // set Horizontal Alignment
			cell.setVerticalAlignment(Element.ALIGN_BOTTOM); // set Vertical Alignment
	                cell.setBorderColor(new Color(72, 145, 198));
	                cell.setBackgroundColor(new Color(89, 145, 182));
			cell.setColspan(1);
			table6.addCell(cell);
		}
		cell = new PdfPCell(new Phrase("Traffic", whiteFont));
		cell.setHorizontalAlignment(Element.ALIGN_CENTER); // set Horizontal Alignment
		cell.setVerticalAlignment(Element.ALIGN_BOTTOM); // set Vertical Alignment
                cell.setBorderColor(new Color(72, 145, 198));
                cell.setBackgroundColor(new Color(89, 145, 182));
		cell.setColspan(1);
		
		table6.addCell(cell);
		return table6;
	}

    /**
     * Builds a three-column table of date, in value and out value, merging the
     * link-in and link-out series in date order.
     */
    public static PdfPTable displaytable(Hashtable sessionHash, String graphOption) {
        // Builds the time-ordered interval rows from two maps keyed by Date: In values in
        // "linkINHash" and Out values in "linkOUTHash". Each value is formatted according to
        // graphOption, and a date present in only one map gets " 0.00 " in the other column.
        long speed = 1000000;
        PdfPTable table = new PdfPTable(3);
        table.getDefaultCell().setBorder(Rectangle.BOTTOM);
        // "speed" is unboxed before the try, so it must be present as a Long; a missing entry
        // throws to the caller.
        speed = ((Long) (sessionHash.get("speed"))).longValue();
        ReportDetailsUtil reportDetailsU = new ReportDetailsUtil();
        try {
            java.util.LinkedHashMap linkINHash = new java.util.LinkedHashMap();
            java.util.LinkedHashMap linkOUTHash = new java.util.LinkedHashMap();

            linkINHash = (java.util.LinkedHashMap) sessionHash.get("linkINHash");
            linkOUTHash = (java.util.LinkedHashMap) sessionHash.get("linkOUTHash");
            // When both maps are empty, a single row with a blank date and "No data available" in
            // both value columns is written instead.
            if ((linkINHash.size() == 0) && (linkOUTHash.size() == 0)) {
            	PdfPCell cell = new PdfPCell(new Phrase("", headerFont4));
            	cell.setHorizontalAlignment(Rectangle.ALIGN_CENTER);
            	cell.setVerticalAlignment(Rectangle.ALIGN_BOTTOM);
            	cell.setBorderColor(new Color(72,145,198));
            	cell.setBackgroundColor(new Color(245, 245, 245));
            	cell.setBorder(Rectangle.LEFT);
            	cell.setColspan(1);
            	table.addCell(cell);
               cell = new PdfPCell(new Phrase("No data available", messageFont));
            	cell.setHorizontalAlignment(Rectangle.ALIGN_CENTER);
            	cell.setVerticalAlignment(Rectangle.ALIGN_BOTTOM);
            	cell.setBorderColor(new Color(72,145,198));
            	cell.setBackgroundColor(new Color(245, 245, 245));
            	cell.setBorder(Rectangle.RIGHT);
            	cell.setColspan(1);
            	table.addCell(cell);
            	cell = new PdfPCell(new Phrase("No data available", messageFont));
            	cell.setHorizontalAlignment(Rectangle.ALIGN_CENTER);
            	cell.setVerticalAlignment(Rectangle.ALIGN_BOTTOM);
            	cell.setBorderColor(new Color(72,145,198));
            	cell.setBackgroundColor(new Color(245, 245, 245));
            	cell.setBorder(Rectangle.RIGHT);
            	cell.setColspan(1);
            	table.addCell(cell);
            } else {
                Date dateIN = new Date();
                Date dateOUT = new Date();
                // oneMinDiv comes from the GenerateQuery singleton. "tabDivValue" must be a Long;
                // "tabDivValueOut" is optional and defaults to the same value, so a percentage Out
                // column can use a different divisor.
                double oneMinDiv = GenerateQuery.getInstance().oneMinDiv;
                long tabDivValue=((Long) (sessionHash.get("tabDivValue"))).longValue();
                long tabDivValue1=((Long) (sessionHash.get("tabDivValue"))).longValue();
                long tabDivValueOut=tabDivValue;
                if(sessionHash.containsKey("tabDivValueOut")){
                	tabDivValueOut=((Long) (sessionHash.get("tabDivValueOut"))).longValue();
                }

                DecimalFormat twoDigit = new DecimalFormat("0.00");
                // LinkedHashMap iterates in insertion order, and the merge below compares keys, so
                // both maps must have been filled in ascending date order.
                Iterator iterIN = linkINHash.keySet().iterator();
                Iterator iterOUT = linkOUTHash.keySet().iterator();
                int i = 0, j = 0, k = 0;
                // Each walk starts from the first key of its map; an empty map leaves its date at
                // the current time, but its loop condition keeps that date from being used.
                if (linkINHash.size() != 0) {
                    dateIN = (java.util.Date) iterIN.next();
                }
                if (linkOUTHash.size() != 0) {
                    dateOUT = (java.util.Date) iterOUT.next();
                }
                // Walk both date-ordered series together; a date present in only one series gets 0.00 for the other
                while ((linkINHash.size() != j) && (linkOUTHash.size() != k)) {
                table.getDefaultCell().setGrayFill(0.9f);
                    // Example: In dates 10:00 and 10:01, Out dates 10:01 and 10:02. 10:00 is
                    // earlier, so it gets an In-only row. 10:01 is in both, so it gets one row
                    // with both values. The In map is then done, and the tail loop prints 10:02 as
                    // an Out-only row.
                    if (dateIN.compareTo(dateOUT) < 0) {
                        SimpleDateFormat sdfIN = new SimpleDateFormat(
                                "MMM-dd-yy HH:mm");
                        String reqFormatIN = sdfIN.format(dateIN);
                        Double doubIN = ((Double) linkINHash.get(dateIN));
                        // Entries whose value is 0 or less are skipped, but i still advances, so
                        // row shading follows the entry count rather than the printed rows.
                        if (doubIN.doubleValue() > 0) {

                        	PdfPCell cell = new PdfPCell(new Phrase(reqFormatIN, headerFont4));
                            cell.setHorizontalAlignment(Rectangle.ALIGN_CENTER);
                        	cell.setVerticalAlignment(Rectangle.ALIGN_BOTTOM);
                        	cell.setBorderColor(new Color(72,145,198));
                        	cell.setBorder(Rectangle.LEFT|Rectangle.RIGHT);
                        	TPDFGenerators.fillColorForAlternativeRows(i, cell);
                        	table.addCell(cell);
                            // Volume values are formatted by getKiloMegaBytes. Speed and
                            // percentage scale the value by oneMinDiv / tabDivValue. For example,
                            // with a value of 1200, oneMinDiv 1 and a divisor of 60, percentage
                            // prints "20.00". Any other option prints the raw double.
                            if (graphOption.equalsIgnoreCase("volume")) {
                            	cell = new PdfPCell(new Phrase(reportDetailsU.getKiloMegaBytes(doubIN.doubleValue()), headerFont4));
                            	cell.setHorizontalAlignment(Rectangle.ALIGN_CENTER);
                            	cell.setVerticalAlignment(Rectangle.ALIGN_BOTTOM);
                            	cell.setBorder(Rectangle.NO_BORDER);
                            	cell.setBorderColor(new Color(72,145,198));
                            	cell.setBorder(Rectangle.RIGHT);
                            	TPDFGenerators.fillColorForAlternativeRows(i, cell);
                            	table.addCell(cell);
                            } else if (graphOption.equalsIgnoreCase("speed")){
                            	cell = new PdfPCell(new Phrase(reportDetailsU.getKiloMegaBytesPS(doubIN.doubleValue()*oneMinDiv/tabDivValue1), headerFont4));
                            	cell.setHorizontalAlignment(Rectangle.ALIGN_CENTER);
                            	cell.setVerticalAlignment(Rectangle.ALIGN_BOTTOM);
                            	cell.setBorderColor(new Color(72,145,198));
                            	cell.setBorder(Rectangle.RIGHT);
                            	TPDFGenerators.fillColorForAlternativeRows(i, cell);
                            	table.addCell(cell);
                            } else if(graphOption.equalsIgnoreCase("percentage")){
                            	cell = new PdfPCell(new Phrase(twoDigit.format(doubIN.doubleValue()*oneMinDiv/tabDivValue), headerFont4));
                            	cell.setHorizontalAlignment(Rectangle.ALIGN_CENTER);
                            	cell.setVerticalAlignment(Rectangle.ALIGN_BOTTOM);
                            	cell.setBorderColor(new Color(72,145,198));
                            	cell.setBorder(Rectangle.RIGHT);
                            	TPDFGenerators.fillColorForAlternativeRows(i, cell);
                            	table.addCell(cell);
                            } else {
                            	cell = new PdfPCell(new Phrase(Double.toString(doubIN.doubleValue()), headerFont4));
                            	cell.setHorizontalAlignment(Rectangle.ALIGN_CENTER);
                            	cell.setVerticalAlignment(Rectangle.ALIGN_BOTTOM);
                            	cell.setBorderColor(new Color(72,145,198));
                            	cell.setBorder(Rectangle.RIGHT);
                            	TPDFGenerators.fillColorForAlternativeRows(i, cell);
                            	table.addCell(cell);
                            }
                            // An In-only row puts " 0.00 " in the Out column.
                            cell = new PdfPCell(new Phrase(" 0.00 ", headerFont4));
                        	cell.setHorizontalAlignment(Rectangle.ALIGN_CENTER);
                        	cell.setVerticalAlignment(Rectangle.ALIGN_BOTTOM);
                        	cell.setBorder(Rectangle.NO_BORDER);
                        	TPDFGenerators.fillColorForAlternativeRows(i, cell);
                        	table.addCell(cell);
                        }

                        // When the iterator is exhausted, dateIN keeps its last key; j then equals
                        // the map size, so the loop condition stops further use of it.
                        if (iterIN.hasNext()) {
                            dateIN = (java.util.Date) iterIN.next();
                        }
                        j++;
                        i++;
                    } else if (dateIN.compareTo(dateOUT) > 0) {

                    	// An Out-only date puts " 0.00 " in the In column before the formatted Out
                    	// value, keeping In left and Out right.
                    	SimpleDateFormat sdfOUT = new SimpleDateFormat(
                    	"MMM-dd-yy HH:mm");
                    	String reqFormatOUT = sdfOUT.format(dateOUT);
                    	Double doubOUT = ((Double) linkOUTHash.get(dateOUT));
                    	if (doubOUT.doubleValue() > 0) {
                    		PdfPCell cell = new PdfPCell(new Phrase(reqFormatOUT, headerFont4));
                                cell.setHorizontalAlignment(Rectangle.ALIGN_CENTER);
                            	cell.setVerticalAlignment(Rectangle.ALIGN_BOTTOM);
                            	cell.setBorderColor(new Color(72,145,198));
                            	cell.setBorder(Rectangle.LEFT | Rectangle.RIGHT);
                            	TPDFGenerators.fillColorForAlternativeRows(i, cell);
                            	table.addCell(cell);
                            	cell = new PdfPCell(new Phrase(" 0.00 ", headerFont4));
                            	cell.setHorizontalAlignment(Rectangle.ALIGN_CENTER);
                        	cell.setVerticalAlignment(Rectangle.ALIGN_BOTTOM);
                        	cell.setBorderColor(new Color(72,145,198));
                        	cell.setBorder(Rectangle.RIGHT);
                        	TPDFGenerators.fillColorForAlternativeRows(i, cell);
                        	table.addCell(cell);
                            if (graphOption
                                    .equalsIgnoreCase("volume")) {
                            	cell = new PdfPCell(new Phrase(reportDetailsU.getKiloMegaBytes(doubOUT.doubleValue()), headerFont4));
                            	cell.setHorizontalAlignment(Rectangle.ALIGN_CENTER);
                            	cell.setVerticalAlignment(Rectangle.ALIGN_BOTTOM);
                            	cell.setBorderColor(new Color(72,145,198));
                            	cell.setBorder(Rectangle.NO_BORDER);
                            	TPDFGenerators.fillColorForAlternativeRows(i, cell);
                            	table.addCell(cell);
                            } else if (graphOption
                                    .equalsIgnoreCase("speed")) {
                            	cell = new PdfPCell(new Phrase(reportDetailsU.getKiloMegaBytesPS(doubOUT.doubleValue()*oneMinDiv/tabDivValue1), headerFont4));
                            	cell.setHorizontalAlignment(Rectangle.ALIGN_CENTER);
                            	cell.setVerticalAlignment(Rectangle.ALIGN_BOTTOM);
                            	cell.setBorderColor(new Color(72,145,198));
                            	cell.setBorder(Rectangle.RIGHT);
                            	TPDFGenerators.fillColorForAlternativeRows(i, cell);
                            	table.addCell(cell);
                            } else if (graphOption.equalsIgnoreCase("percentage")) {
                            	cell = new PdfPCell(new Phrase(twoDigit.format(doubOUT.doubleValue()*oneMinDiv/tabDivValueOut), headerFont4));
                            	cell.setHorizontalAlignment(Rectangle.ALIGN_CENTER);
                            	cell.setVerticalAlignment(Rectangle.ALIGN_BOTTOM);
                            	cell.setBorderColor(new Color(72,145,198));
                            	cell.setBorder(Rectangle.RIGHT);
                            	TPDFGenerators.fillColorForAlternativeRows(i, cell);
                            	table.addCell(cell);
                            } else {
                            	cell = new PdfPCell(new Phrase(Double.toString(doubOUT.doubleValue()), headerFont4));
                            	cell.setHorizontalAlignment(Rectangle.ALIGN_CENTER);
                            	cell.setVerticalAlignment(Rectangle.ALIGN_BOTTOM);
                            	cell.setBorderColor(new Color(72,145,198));
                            	cell.setBorder(Rectangle.RIGHT);
                            	TPDFGenerators.fillColorForAlternativeRows(i, cell);
                            	table.addCell(cell);
                            }
                    	}
                    	if (iterOUT.hasNext()) {
                    		dateOUT = (java.util.Date) iterOUT
                    		.next();
                    	}
                    	k++;
                    	i++;
                    } else if (dateIN.compareTo(dateOUT) == 0) {
                        SimpleDateFormat sdfIN = new SimpleDateFormat(
                                "MMM-dd-yy HH:mm");
                        String reqFormatIN = sdfIN.format(dateIN);
                        Double doubIN = ((Double) linkINHash.get(dateIN));
                        Double doubOUT = ((Double) linkOUTHash.get(dateOUT));
                        if ((doubIN.doubleValue() > 0)
                                || (doubOUT.doubleValue() > 0)) {
                            PdfPCell cell = new PdfPCell(new Phrase(reqFormatIN, headerFont4));
                            cell.setHorizontalAlignment(Rectangle.ALIGN_CENTER);
                        	cell.setVerticalAlignment(Rectangle.ALIGN_BOTTOM);
                        	cell.setBorderColor(new Color(72,145,198));
                        	cell.setBorder(Rectangle.LEFT|Rectangle.RIGHT);
                        	TPDFGenerators.fillColorForAlternativeRows(i, cell);
                        	table.addCell(cell);
                            if (graphOption
                                    .equalsIgnoreCase("volume")) {
                            	cell = new PdfPCell(new Phrase(reportDetailsU.getKiloMegaBytes(doubIN.doubleValue()), headerFont4));
                            	cell.setHorizontalAlignment(Rectangle.ALIGN_CENTER);
                            	cell.setVerticalAlignment(Rectangle.ALIGN_BOTTOM);
                            	cell.setBorder(Rectangle.NO_BORDER);
                            	cell.setBorderColor(new Color(72,145,198));
                            	cell.setBorder(Rectangle.RIGHT);
                            	TPDFGenerators.fillColorForAlternativeRows(i, cell);
                            	table.addCell(cell);
                            } else if (graphOption
                                    .equalsIgnoreCase("speed")) {
                            	cell = new PdfPCell(new Phrase(reportDetailsU.getKiloMegaBytesPS(doubIN.doubleValue()*oneMinDiv/tabDivValue1), headerFont4));
                            	cell.setHorizontalAlignment(Rectangle.ALIGN_CENTER);
                            	cell.setVerticalAlignment(Rectangle.ALIGN_BOTTOM);
                            	cell.setBorderColor(new Color(72,145,198));
                            	cell.setBorder(Rectangle.RIGHT);
                            	TPDFGenerators.fillColorForAlternativeRows(i, cell);
                            	table.addCell(cell);
                            } else if (graphOption.equalsIgnoreCase("percentage")) {
                            	cell = new PdfPCell(new Phrase(twoDigit.format(doubIN.doubleValue()*oneMinDiv/tabDivValue), headerFont4));
                            	cell.setHorizontalAlignment(Rectangle.ALIGN_CENTER);
                            	cell.setVerticalAlignment(Rectangle.ALIGN_BOTTOM);
                            	cell.setBorderColor(new Color(72,145,198));
                            	cell.setBorder(Rectangle.RIGHT);
                            	TPDFGenerators.fillColorForAlternativeRows(i, cell);
                            	table.addCell(cell);
                            } else {
                            	cell = new PdfPCell(new Phrase(Double.toString(doubIN.doubleValue()), headerFont4));
                            	cell.setHorizontalAlignment(Rectangle.ALIGN_CENTER);
                            	cell.setVerticalAlignment(Rectangle.ALIGN_BOTTOM);
                            	cell.setBorderColor(new Color(72,145,198));
                            	cell.setBorder(Rectangle.RIGHT);
                            	TPDFGenerators.fillColorForAlternativeRows(i, cell);
                            	table.addCell(cell);
                            }
                            if (graphOption
                                    .equalsIgnoreCase("volume")) {
                            	cell = new PdfPCell(new Phrase(reportDetailsU.getKiloMegaBytes(doubOUT.doubleValue()), headerFont4));
                            	cell.setHorizontalAlignment(Rectangle.ALIGN_CENTER);
                            	cell.setVerticalAlignment(Rectangle.ALIGN_BOTTOM);
                            	cell.setBorder(Rectangle.NO_BORDER);
                            	cell.setBorderColor(new Color(72,145,198));
                            	cell.setBorder(Rectangle.RIGHT);
                            	TPDFGenerators.fillColorForAlternativeRows(i, cell);
                            	table.addCell(cell);
                            } else if (graphOption
                                    .equalsIgnoreCase("speed")) {
                            	cell = new PdfPCell(new Phrase(reportDetailsU.getKiloMegaBytesPS(doubOUT.doubleValue()*oneMinDiv/tabDivValue1), headerFont4));
                            	cell.setHorizontalAlignment(Rectangle.ALIGN_CENTER);
                            	cell.setVerticalAlignment(Rectangle.ALIGN_BOTTOM);
                            	cell.setBorderColor(new Color(72,145,198));
                            	cell.setBorder(Rectangle.RIGHT);
                            	TPDFGenerators.fillColorForAlternativeRows(i, cell);
                            	table.addCell(cell);
                            } else if (graphOption.equalsIgnoreCase("percentage")) {
                            	cell = new PdfPCell(new Phrase(twoDigit.format(doubOUT.doubleValue()*oneMinDiv/tabDivValueOut), headerFont4));
                            	cell.setHorizontalAlignment(Rectangle.ALIGN_CENTER);
                            	cell.setVerticalAlignment(Rectangle.ALIGN_BOTTOM);
                            	cell.setBorderColor(new Color(72,145,198));
                            	cell.setBorder(Rectangle.RIGHT);
                            	TPDFGenerators.fillColorForAlternativeRows(i, cell);
                            	table.addCell(cell);
                            } else {
                            	cell = new PdfPCell(new Phrase(Double.toString(doubOUT.doubleValue()), headerFont4));
                            	cell.setHorizontalAlignment(Rectangle.ALIGN_CENTER);
                            	cell.setVerticalAlignment(Rectangle.ALIGN_BOTTOM);
                            	cell.setBorderColor(new Color(72,145,198));
                            	cell.setBorder(Rectangle.RIGHT);
                            	TPDFGenerators.fillColorForAlternativeRows(i, cell);
                            	table.addCell(cell);
                            }

                        }
                        if (iterIN.hasNext()) {
                            dateIN = (java.util.Date) iterIN
                                    .next();
                        }
                        if (iterOUT.hasNext()) {
                            dateOUT = (java.util.Date) iterOUT
                                    .next();
                        }
                        j++;
                        k++;
                        i++;
                    }
                }
                // After the merge, whichever map still has entries is printed alone, with zeros in
                // the other column; at most one of these two loops runs.
                while (linkINHash.size() != j) {

                    SimpleDateFormat sdfIN = new SimpleDateFormat(
                            "MMM-dd-yy HH:mm");
                    String reqFormatIN = sdfIN.format(dateIN);
                    Double doubIN = ((Double) linkINHash.get(dateIN));

                    if (doubIN.doubleValue() > 0) {
                    	PdfPCell cell = new PdfPCell(new Phrase(reqFormatIN, headerFont4));
                        cell.setHorizontalAlignment(Rectangle.ALIGN_CENTER);
                    	cell.setVerticalAlignment(Rectangle.ALIGN_BOTTOM);
                    	cell.setBorderColor(new Color(72,145,198));
                    	cell.setBorder(Rectangle.LEFT|Rectangle.RIGHT);
                    	TPDFGenerators.fillColorForAlternativeRows(i, cell);
                    	table.addCell(cell);
                        if (graphOption
                                .equalsIgnoreCase("volume")) {
                        	cell = new PdfPCell(new Phrase(reportDetailsU
                                    .getKiloMegaBytes(doubIN.doubleValue()), headerFont4));
                        	cell.setHorizontalAlignment(Rectangle.ALIGN_CENTER);
                        	cell.setVerticalAlignment(Rectangle.ALIGN_BOTTOM);
                        	cell.setBorder(Rectangle.NO_BORDER);
                        	cell.setBorderColor(new Color(72,145,198));
                        	cell.setBorder(Rectangle.RIGHT);
                        	TPDFGenerators.fillColorForAlternativeRows(i, cell);
                        	table.addCell(cell);
                        } else if (graphOption.equalsIgnoreCase("speed")){
                        	cell = new PdfPCell(new Phrase(reportDetailsU
                                    .getKiloMegaBytesPS(doubIN.doubleValue()*oneMinDiv/tabDivValue1), headerFont4));
                        	cell.setHorizontalAlignment(Rectangle.ALIGN_CENTER);
                        	cell.setVerticalAlignment(Rectangle.ALIGN_BOTTOM);
                        	cell.setBorderColor(new Color(72,145,198));
                        	cell.setBorder(Rectangle.RIGHT);
                        	TPDFGenerators.fillColorForAlternativeRows(i, cell);
                        	table.addCell(cell);
                        } else if(graphOption.equalsIgnoreCase("percentage")){
                        	cell = new PdfPCell(new Phrase(twoDigit.format(doubIN.doubleValue()*oneMinDiv/tabDivValue), headerFont4));
                        	cell.setHorizontalAlignment(Rectangle.ALIGN_CENTER);
                        	cell.setVerticalAlignment(Rectangle.ALIGN_BOTTOM);
                        	cell.setBorderColor(new Color(72,145,198));
                        	cell.setBorder(Rectangle.RIGHT);
                        	TPDFGenerators.fillColorForAlternativeRows(i, cell);
                        	table.addCell(cell);
                        } else {
                        	cell = new PdfPCell(new Phrase(Double.toString(doubIN.doubleValue()), headerFont4));
                        	cell.setHorizontalAlignment(Rectangle.ALIGN_CENTER);
                        	cell.setVerticalAlignment(Rectangle.ALIGN_BOTTOM);
                        	cell.setBorderColor(new Color(72,145,198));
                        	cell.setBorder(Rectangle.RIGHT);
                        	TPDFGenerators.fillColorForAlternativeRows(i, cell);
                        	table.addCell(cell);
                        }
                        cell = new PdfPCell(new Phrase(" 0.00 ", headerFont4));
                    	cell.setHorizontalAlignment(Rectangle.ALIGN_CENTER);
                    	cell.setVerticalAlignment(Rectangle.ALIGN_BOTTOM);
                    	cell.setBorderColor(new Color(72,145,198));
                    	cell.setBorder(Rectangle.RIGHT);
                    	TPDFGenerators.fillColorForAlternativeRows(i, cell);
                    	table.addCell(cell);
                    }

                    if (iterIN.hasNext()) {
                        dateIN = (java.util.Date) iterIN.next();
                    }
                    j++;
                    i++;
                }
                // Out-only tail: the dates after the last In date, each with " 0.00 " in the In
                // column.
                while (linkOUTHash.size() != k) {
                	SimpleDateFormat sdfOUT = new SimpleDateFormat(
                    "MMM-dd-yy HH:mm");
                	String reqFormatOUT = sdfOUT.format(dateOUT);
                	Double doubOUT = ((Double) linkOUTHash.get(dateOUT));
                	if (doubOUT.doubleValue() > 0) {

                		PdfPCell cell = new PdfPCell(new Phrase(reqFormatOUT, headerFont4));
                            cell.setHorizontalAlignment(Rectangle.ALIGN_CENTER);
                        	cell.setVerticalAlignment(Rectangle.ALIGN_BOTTOM);
                        	cell.setBorderColor(new Color(72,145,198));
                        	cell.setBorder(Rectangle.LEFT|Rectangle.RIGHT);
                        	TPDFGenerators.fillColorForAlternativeRows(i, cell);
                        	table.addCell(cell);
                        	cell = new PdfPCell(new Phrase(" 0.00 ", headerFont4));
                        	cell.setHorizontalAlignment(Rectangle.ALIGN_CENTER);
                    	cell.setVerticalAlignment(Rectangle.ALIGN_BOTTOM);
                    	cell.setBorderColor(new Color(72,145,198));
                    	cell.setBorder(Rectangle.RIGHT);
                    	TPDFGenerators.fillColorForAlternativeRows(i, cell);
                    	table.addCell(cell);
                        if (graphOption.equalsIgnoreCase("volume")) {
                        	cell = new PdfPCell(new Phrase(reportDetailsU.getKiloMegaBytes(doubOUT.doubleValue()), headerFont4));
                        	cell.setHorizontalAlignment(Rectangle.ALIGN_CENTER);
                        	cell.setVerticalAlignment(Rectangle.ALIGN_BOTTOM);
                        	cell.setBorder(Rectangle.NO_BORDER);
                        	cell.setBorderColor(new Color(72,145,198));
                        	cell.setBorder(Rectangle.RIGHT);
                        	TPDFGenerators.fillColorForAlternativeRows(i, cell);
                        	table.addCell(cell);
                        } else if (graphOption.equalsIgnoreCase("speed")){
                        	cell = new PdfPCell(new Phrase(reportDetailsU.getKiloMegaBytesPS(doubOUT
                                    .doubleValue()*oneMinDiv/tabDivValue1), headerFont4));
                        	cell.setHorizontalAlignment(Rectangle.ALIGN_CENTER);
                        	cell.setVerticalAlignment(Rectangle.ALIGN_BOTTOM);
                        	cell.setBorderColor(new Color(72,145,198));
                        	cell.setBorder(Rectangle.RIGHT);
                        	TPDFGenerators.fillColorForAlternativeRows(i, cell);
                        	table.addCell(cell);
                        } else if (graphOption.equalsIgnoreCase("percentage")) {
                        	cell = new PdfPCell(new Phrase(twoDigit.format(doubOUT
                                    .doubleValue()*oneMinDiv/tabDivValueOut), headerFont4));
                        	cell.setHorizontalAlignment(Rectangle.ALIGN_CENTER);
                        	cell.setVerticalAlignment(Rectangle.ALIGN_BOTTOM);
                        	cell.setBorderColor(new Color(72,145,198));
                        	cell.setBorder(Rectangle.RIGHT);
                        	TPDFGenerators.fillColorForAlternativeRows(i, cell);
                        	table.addCell(cell);
                        } else {
                        	cell = new PdfPCell(new Phrase(Double.toString(doubOUT
                                    .doubleValue()), headerFont4));
                        	cell.setHorizontalAlignment(Rectangle.ALIGN_CENTER);
                        	cell.setVerticalAlignment(Rectangle.ALIGN_BOTTOM);
                        	cell.setBorderColor(new Color(72,145,198));
                        	cell.setBorder(Rectangle.RIGHT);
                        	TPDFGenerators.fillColorForAlternativeRows(i, cell);
                        	table.addCell(cell);
                        }
                	}
                	if (iterOUT.hasNext()) {
                		dateOUT = (java.util.Date) iterOUT.next();
                	}
                	k++;
                	i++;
                }
            }
            // Thin coloured line closing the table
            PdfPCell cell = new PdfPCell(new Phrase(" ", headerFont4));
            cell.setBackgroundColor(new Color(72,145,198));
            cell.setFixedHeight(0.2f);
            cell.setBorder(Rectangle.NO_BORDER);
            cell.setColspan(3);
            table.addCell(cell);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return table;
    }

	/**
	 * Builds the rows for the individual application graph PDF. With "showall" "false", one row
	 * comes from the "entity", "tr" and "utilize" strings; otherwise there is one row per name in
	 * "appNameList", with traffic and percentage from the matching Vector in "appNameList1". Both
	 * modes draw the same colour bar as displaytableApp.
	 */
	public static PdfPTable displaytableindgraphPDF(Hashtable sessionHash)
	{

		PdfPTable table = new PdfPTable(3);
		ReportDetailsUtil reportDetailsU = new ReportDetailsUtil();
		table.getDefaultCell().setBorder(Rectangle.BOTTOM);
		try
		{
			String app = (String) sessionHash.get("app");
			String type = (String) sessionHash.get("type");
			String tr = (String) sessionHash.get("tr");
			String utilize = (String) sessionHash.get("utilize");
			String entity = (String) sessionHash.get("entity");
			Vector appNameList1 =  (Vector) sessionHash.get("appNameList1") ;
			String showall =  (String) sessionHash.get("showall") ;
			Vector appNameList =  (Vector) sessionHash.get("appNameList");
			Vector retrievVect = new Vector();
               
			int appcount=0;
                  // "appNameList" is sized before the mode test, so it must be non-null even in
                  // single-row mode; a null throws and the catch returns an empty table.
                  appcount= appNameList.size();
			String appName="";
			float traffic=0.0F;
			int uti =0;
			String traff ="";
                    String elements ="";
                    PdfPTable table1 = null;
                    PdfPTable table2 = null;
                    float[] celllength = new float[2];
                    PdfPCell cell;
                    table.getDefaultCell().setGrayFill(0.9f);
                    // "showall" must be non-null. In single-row mode, "utilize" must be an integer
                    // string, because it is parsed for every comparison below.
                    if(showall.equalsIgnoreCase("false"))
			{    table1 = new PdfPTable(2);
                        table2 = new PdfPTable(2);	
			    cell = new PdfPCell(new Phrase("",headerFont4));
                         if (app.equalsIgnoreCase("DscpIn") || app.equalsIgnoreCase("DscpOut"))
                              {    appName = entity;
                                   if (NetFlowUtil.dscpMapHash.containsKey(entity))
                                          appName = (String) NetFlowUtil.dscpMapHash.get(entity);
                                   cell = new PdfPCell(new Phrase(appName,headerFont4));
                              }
                         else if (app.equalsIgnoreCase("TosIN") || app.equalsIgnoreCase("TosOUT"))
                              {    int tosin = Integer.parseInt(entity);
                                   appName = (tosin >>>5) +"   " +((tosin &0x10)==0x10?"L":"N") +"   " +((tosin &0x08)==0x8?"H":"N") +"   " +((tosin &0x04)==0x4?"H":"N") +"   " +((tosin &0x02)==0x2?"H":"N");
                                   cell = new PdfPCell(new Phrase(appName,headerFont4));  
                              }
                         else
                              cell = new PdfPCell(new Phrase(entity,headerFont4));
			          cell.setHorizontalAlignment(Element.ALIGN_CENTER);
                              cell.setVerticalAlignment(Element.ALIGN_BOTTOM);
                              cell.setBorderColor(new Color(72,145,198));
                              // Border 12 is LEFT (4) plus RIGHT (8); border 8, used on the
                              // traffic and bar cells, is RIGHT alone.
                              cell.setBorder(12);
                              cell.setColspan(1);
                              table.addCell(cell);
                              cell = new PdfPCell(new Phrase(tr,headerFont4));
			          cell.setHorizontalAlignment(Element.ALIGN_CENTER);
                              cell.setVerticalAlignment(Element.ALIGN_BOTTOM);
                              cell.setBorderColor(new Color(72,145,198));
                              cell.setBorder(12);
                              cell.setColspan(1);
                              table.addCell(cell);
						if(Integer.parseInt(utilize) == 0)
						{
                                   celllength[0] = 2f;
                                   celllength[1] = 99f;
						     table1.getDefaultCell().setBorder(Rectangle.NO_BORDER);
                                   table1.getDefaultCell().setBorderWidth(0f);
						     String cellWidth = "30,70";
                                   table1.setWidths(tokenizeInt(cellWidth));
                                   cell = new PdfPCell(new Phrase("<1% ",headerFont4));
			                    cell.setHorizontalAlignment(Element.ALIGN_CENTER);
                                   cell.setVerticalAlignment(Element.ALIGN_BOTTOM);
						     cell.setBorder(0);
                                   table1.addCell(cell);
						     table2.setWidths(celllength);
                                   cell = new PdfPCell(new Phrase("",headerFont4));
			                    cell.setHorizontalAlignment(Element.ALIGN_LEFT);
                                   cell.setVerticalAlignment(Element.ALIGN_BOTTOM);
                                   cell.setBackgroundColor(new Color(0,255,0));
                                   cell.setBorderColor(new Color(204,204,204));
						     table2.addCell(cell);							
						     cell = new PdfPCell(new Phrase("",headerFont4));
			                    cell.setHorizontalAlignment(Element.ALIGN_LEFT);
                                   cell.setVerticalAlignment(Element.ALIGN_BOTTOM);
						     cell.setBackgroundColor(new Color(255,255,255));
                                   cell.setBorderColor(new Color(204,204,204));
						     table2.addCell(cell);
						     table1.addCell(table2);
						     cell = new PdfPCell(table1);	 		
			                    cell.setHorizontalAlignment(Element.ALIGN_CENTER);
                                   cell.setVerticalAlignment(Element.ALIGN_BOTTOM);
                                   cell.setBorder(8);
				               cell.setBorderColor(new Color(72,145,198));
                                   table.addCell(cell);
						}
						else
						{
							if(Integer.parseInt(utilize) >1)
							{
                                        int remUtil = 100 - Integer.parseInt(utilize);
                                        celllength[0] = Integer.parseInt(utilize);
                                        celllength[1] = remUtil;
							}
							else{
							    celllength[0] = 2f;
                                   celllength[1] = 98f;
							}
							table1.getDefaultCell().setBorder(Rectangle.NO_BORDER);
                                   table1.getDefaultCell().setBorderWidth(0f);
						     String cellWidth = "30,70";
                                   table1.setWidths(tokenizeInt(cellWidth));
                                   cell = new PdfPCell(new Phrase(utilize+"%",headerFont4));
			                    cell.setHorizontalAlignment(Element.ALIGN_CENTER);
                                   cell.setVerticalAlignment(Element.ALIGN_BOTTOM);
                                   cell.setBorder(0);
						     table1.addCell(cell);
                                   table2.setWidths(celllength);
						     cell = new PdfPCell(new Phrase("",headerFont4));
			                    cell.setHorizontalAlignment(Element.ALIGN_LEFT);
                                   cell.setVerticalAlignment(Element.ALIGN_BOTTOM);
                                   cell.setBackgroundColor(new Color(255,0,0));
							if((Integer.parseInt(utilize)<75) && (Integer.parseInt(utilize) >= 50))
						     cell.setBackgroundColor(new Color(255,0,255));
							else if((Integer.parseInt(utilize)<50) && (Integer.parseInt(utilize) >= 25))
			                    cell.setBackgroundColor(new Color(255,153,51));
							else if((Integer.parseInt(utilize)<25))
			                    cell.setBackgroundColor(new Color(0,255,0));
                                   cell.setBorderColor(new Color(204,204,204));
						     table2.addCell(cell);
						     cell = new PdfPCell(new Phrase("",headerFont4));
			                    cell.setHorizontalAlignment(Element.ALIGN_LEFT);
                                   cell.setVerticalAlignment(Element.ALIGN_BOTTOM);
			                    cell.setBackgroundColor(new Color(255,255,255));
                                   cell.setBorderColor(new Color(204,204,204));
			                    table2.addCell(cell);
						     table1.addCell(table2);
                                   cell = new PdfPCell(table1);	 		
			                    cell.setHorizontalAlignment(Element.ALIGN_CENTER);
                                   cell.setVerticalAlignment(Element.ALIGN_BOTTOM);
                                   cell.setBorder(8);
				               cell.setBorderColor(new Color(72,145,198));
                                   table.addCell(cell);
						}
			}
                    else
			{
                         // List mode: appNameList and appNameList1 are parallel, so element i of
                         // each describes the same row, and appNameList1 must be at least as long.
                         for(int i=0;i<appcount ;i++)
			          { table1 = new PdfPTable(2);
                           table2 = new PdfPTable(2);
                           appName = (String) appNameList.get(i);
                           cell = new PdfPCell(new Phrase("",headerFont4));
                           if (app.equalsIgnoreCase("DscpIn") || app.equalsIgnoreCase("DscpOut"))
                              {    elements = appName;
                                   // A DSCP name is mapped first; "Others", whether mapped or raw,
                                   // is shown as "Unaccounted".
                                   if (NetFlowUtil.dscpMapHash.containsKey(appName))
                                          elements = (String) NetFlowUtil.dscpMapHash.get(appName);
                                   if(elements.equalsIgnoreCase("Others"))
                                   {
							    elements = "Unaccounted";						                    }
                                   cell = new PdfPCell(new Phrase(elements,headerFont4));
                              }
                         else if (app.equalsIgnoreCase("TosIN") || app.equalsIgnoreCase("TosOUT"))
					          {
						         if (appName.equalsIgnoreCase("-883"))
						         {
								elements = "NA";
                                             }
                                             else if (!appName.equalsIgnoreCase("Others"))
						         {
								int tosin = Integer.parseInt(appName);
                                        elements = (tosin >>>5) +"   " +((tosin &0x10)==0x10?"L":"N") +"   " +((tosin &0x08)==0x8?"H":"N") +"   " +((tosin &0x04)==0x4?"H":"N") +"   " +((tosin &0x02)==0x2?"H":"N");
						         }
						         else
						         {
							        elements = "Unaccounted";
                                        }
                                 cell = new PdfPCell(new Phrase(elements,headerFont4));
						        }
						     else
						    {
				               if(appName.equalsIgnoreCase("Others"))
                                    appName = "Unaccounted";
                               cell = new PdfPCell(new Phrase(appName,headerFont4));
					
						    } 
			          cell.setHorizontalAlignment(Element.ALIGN_CENTER);
                              cell.setVerticalAlignment(Element.ALIGN_BOTTOM);
                              cell.setBorderColor(new Color(72,145,198));
                              cell.setBorder(12);
                              cell.setColspan(1);
						fillColorForAlternativeRows(i,cell);
                              table.addCell(cell);
					        // Each Vector in appNameList1 holds a Float traffic value at index 0
					        // and an Integer percentage at index 1; other types fail the casts and
					        // end the table.
					        retrievVect =  (Vector)appNameList1.get(i);
						 
						    traffic = (Float)retrievVect.get(0);
                        traff = reportDetailsU.getKiloMegaBytes(traffic);
                        uti = ((Integer)retrievVect.get(1)).intValue();
                        cell = new PdfPCell(new Phrase(traff,headerFont4));
			          cell.setHorizontalAlignment(Element.ALIGN_CENTER);
                              cell.setVerticalAlignment(Element.ALIGN_BOTTOM);
                              cell.setBorderColor(new Color(72,145,198));
                              cell.setBorder(8);
                              cell.setColspan(1);
						fillColorForAlternativeRows(i,cell);
					      table.addCell(cell);
					      // The bar uses the same weights and colours as elsewhere: 0 gives "<1%"
					      // green, 1 gives 2:98, and higher values use the share and its
					      // remainder.
					      if(uti == 0)
						{
                                    celllength[0] = 2f;
                                    celllength[1] = 99f;
						      table1.getDefaultCell().setBorder(Rectangle.NO_BORDER);
                                    table1.getDefaultCell().setBorderWidth(0f);
						      String cellWidth = "30,70";
                                    table1.setWidths(tokenizeInt(cellWidth));
                                    cell = new PdfPCell(new Phrase("<1% ",headerFont4));
			                     cell.setHorizontalAlignment(Element.ALIGN_CENTER);
                                    cell.setVerticalAlignment(Element.ALIGN_BOTTOM);
						      cell.setBorder(0);
                                    table1.addCell(cell);
						      table2.setWidths(celllength);
                                    cell = new PdfPCell(new Phrase("",headerFont4));
			                     cell.setHorizontalAlignment(Element.ALIGN_LEFT);
                                    cell.setVerticalAlignment(Element.ALIGN_BOTTOM);
                                    cell.setBackgroundColor(new Color(0,255,0));
                                    cell.setBorderColor(new Color(204,204,204));
						      table2.addCell(cell);							
						      cell = new PdfPCell(new Phrase("",headerFont4));
			                     cell.setHorizontalAlignment(Element.ALIGN_LEFT);
                                    cell.setVerticalAlignment(Element.ALIGN_BOTTOM);
						      cell.setBackgroundColor(new Color(255,255,255));
                                    cell.setBorderColor(new Color(204,204,204));
						      table2.addCell(cell);
						      table1.addCell(table2);
						      cell = new PdfPCell(table1);	 		
			                     cell.setHorizontalAlignment(Element.ALIGN_CENTER);
                                    cell.setVerticalAlignment(Element.ALIGN_BOTTOM);
                                    cell.setBorder(8);
				                cell.setBorderColor(new Color(72,145,198));
						      fillColorForAlternativeRows(i,cell);
                                    table.addCell(cell);
						}
						else
						{
							if(uti >1)
							{
                                         int remUtil = 100 - uti;
							    celllength[0] = uti;
							    celllength[1] = remUtil;
							}
							else{
							     celllength[0] = 2f;
                                        celllength[1] = 98f;
							}
							table1.getDefaultCell().setBorder(Rectangle.NO_BORDER);
                                   table1.getDefaultCell().setBorderWidth(0f);
						     String cellWidth = "30,70";
                                   table1.setWidths(tokenizeInt(cellWidth));
                                   cell = new PdfPCell(new Phrase(uti+"%",headerFont4));
			                    cell.setHorizontalAlignment(Element.ALIGN_CENTER);
                                   cell.setVerticalAlignment(Element.ALIGN_BOTTOM);
                                   cell.setBorder(0);
						     table1.addCell(cell);
                                   table2.setWidths(celllength);
						     cell = new PdfPCell(new Phrase("",headerFont4));
			                    cell.setHorizontalAlignment(Element.ALIGN_LEFT);
                                   cell.setVerticalAlignment(Element.ALIGN_BOTTOM);
                                   cell.setBackgroundColor(new Color(255,0,0));
							if((uti<75) && (uti >= 50))
						     cell.setBackgroundColor(new Color(255,0,255));
							else if((uti<50) && (uti >= 25))
			                    cell.setBackgroundColor(new Color(255,153,51));
							else if((uti<25))
			                    cell.setBackgroundColor(new Color(0,255,0));
                                   cell.setBorderColor(new Color(204,204,204));
						     table2.addCell(cell);
						     cell = new PdfPCell(new Phrase("",headerFont4));
			                    cell.setHorizontalAlignment(Element.ALIGN_LEFT);
                                   cell.setVerticalAlignment(Element.ALIGN_BOTTOM);
			                    cell.setBackgroundColor(new Color(255,255,255));
                                   cell.setBorderColor(new Color(204,204,204));
			                    table2.addCell(cell);
						     table1.addCell(table2);
                                   cell = new PdfPCell(table1);	 		
			                    cell.setHorizontalAlignment(Element.ALIGN_CENTER);
                                   cell.setVerticalAlignment(Element.ALIGN_BOTTOM);
                                   cell.setBorder(8);
				               cell.setBorderColor(new Color(72,145,198));
						     fillColorForAlternativeRows(i,cell);
                                   table.addCell(cell);
						}
		          }
                              }
                    cell = new PdfPCell(new Phrase(" ",headerFont4));
                    cell.setBackgroundColor(new Color(72,145,198));
                    cell.setFixedHeight(.2f);
				cell.setBorder(0);
                    cell.setColspan(3);
                    table.addCell(cell);
                    
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
		return table;
	}
   
	
	/**
	 * Builds the three-column group table: group name, traffic, and percentage bar. The first
	 * header is derived from the report type, and each row's share is computed against "tT".
	 */
	public static PdfPTable displaytableappgroup(Hashtable sessionHash)
	{
		Locale L = new Locale(Locale1);
		ResourceBundle bundle = ResourceBundle.getBundle("resources/ApplicationResources",L);
		PdfPTable table = new PdfPTable(3);
		Vector resVec = (Vector) sessionHash.get("resultVector");
               ReportDetailsUtil reportDetailsU = new ReportDetailsUtil();
		String type = (String) sessionHash.get("type");
		float tT = 0;
               // "tT" must be present as a Float, since it is unboxed before the try; it divides
               // every row's traffic.
               tT =((Float) sessionHash.get("tT")).floatValue();
		String entity = "";
		// The two application-group types and "Top DSCP Group IN" map to their own labels; any
		// other type, including "Top DSCP Group OUT", becomes "DSCPGroupOUT".
		if(type.equalsIgnoreCase("Top ApplicationGroup OUT"))
			type = "ApplicationGroupOUT";
		else if(type.equalsIgnoreCase("Top ApplicationGroup IN"))
			type = "ApplicationGroupIN";
		else if(type.equalsIgnoreCase("Top DSCP Group IN"))
			type = "DSCPGroupIN";
		else
			type = "DSCPGroupOUT";
		try
		{

		PdfPCell cell = new PdfPCell(new Phrase(type,whiteFont));
		cell.setHorizontalAlignment(Element.ALIGN_CENTER);
            cell.setVerticalAlignment(Element.ALIGN_BOTTOM);
            cell.setBorderColor(new Color(72,145,198));
            cell.setBackgroundColor(new Color(89,145,182));
            table.addCell(cell);
            cell = new PdfPCell(new Phrase(bundle.getString("Traffic")+" ("+reportDetailsU.getKiloMegaBytes(tT)+")",whiteFont));
		cell.setHorizontalAlignment(Element.ALIGN_CENTER);
            cell.setVerticalAlignment(Element.ALIGN_BOTTOM);
            cell.setBorderColor(new Color(72,145,198));
            cell.setBackgroundColor(new Color(89,145,182));
            table.addCell(cell);
		cell = new PdfPCell(new Phrase(bundle.getString("Percentageoftotaltraffic"),whiteFont));
            cell.setHorizontalAlignment(Element.ALIGN_RIGHT);
            cell.setVerticalAlignment(Element.ALIGN_BOTTOM);
            cell.setBorder(0);
		cell.setBackgroundColor(new Color(89,145,182));
            table.addCell(cell);
		for(int i=0; i< resVec.size() ;i++)
		{
		Vector contentVec =  (Vector)resVec.get(i);
		entity =  (String)contentVec.get(1);
		float traff = Float.parseFloat(((String) contentVec.get(0)));
		// For traff 600 and tT 800 the share is round(75.0) = 75, which keeps the default red bar
		// with weights 75:25.
		int utilize = Math.round(traff*100/tT);
		PdfPTable table1 = new PdfPTable(2);
		PdfPTable table2 = new PdfPTable(2);	
		float[] celllength = new float[2];
		cell = new PdfPCell(new Phrase(entity,headerFont4));
		cell.setHorizontalAlignment(Element.ALIGN_CENTER);
            cell.setVerticalAlignment(Element.ALIGN_BOTTOM);
            // Border 4 is LEFT only, for the first column; the traffic cell uses 12 (LEFT and
            // RIGHT).
            cell.setBorder(4);
            cell.setBorderColor(new Color(72,145,198));
            
			fillColorForAlternativeRows(i,cell);
            
		table.addCell(cell);
		cell = new PdfPCell(new Phrase(reportDetailsU.getKiloMegaBytes(traff),headerFont4));
		cell.setHorizontalAlignment(Element.ALIGN_CENTER);
            cell.setVerticalAlignment(Element.ALIGN_BOTTOM);
            cell.setBorder(12);
            cell.setBorderColor(new Color(72,145,198));
			
			fillColorForAlternativeRows(i,cell);
            
			table.addCell(cell);
				if(utilize == 0)
					{
                              celllength[0] = 2f;
	                       celllength[1] = 99f;
				     	table1.getDefaultCell().setBorder(Rectangle.NO_BORDER);
                              table1.getDefaultCell().setBorderWidth(0f);
					     String cellWidth = "30,70";
                              table1.setWidths(tokenizeInt(cellWidth));
                              cell = new PdfPCell(new Phrase("<1% ",headerFont4));
                              cell.setHorizontalAlignment(Element.ALIGN_CENTER);
                              cell.setVerticalAlignment(Element.ALIGN_BOTTOM);
				     	cell.setBorder(0);
                              table1.addCell(cell);
				     	table2.setWidths(celllength);
                              cell = new PdfPCell(new Phrase("",headerFont4));
                              cell.setHorizontalAlignment(Element.ALIGN_LEFT);
                              cell.setVerticalAlignment(Element.ALIGN_BOTTOM);
                              cell.setBackgroundColor(new Color(0,255,0));
                              cell.setBorderColor(new Color(204,204,204));
				     	table2.addCell(cell);							
					    	cell = new PdfPCell(new Phrase("",headerFont4));
                              cell.setHorizontalAlignment(Element.ALIGN_LEFT);
                              cell.setVerticalAlignment(Element.ALIGN_BOTTOM);
						cell.setBackgroundColor(new Color(255,255,255));
                              cell.setBorderColor(new Color(204,204,204));
				     	table2.addCell(cell);
				     	table1.addCell(table2);
				     	cell = new PdfPCell(table1);	 		
                              cell.setHorizontalAlignment(Element.ALIGN_CENTER);
                              cell.setVerticalAlignment(Element.ALIGN_BOTTOM);
                              cell.setBorder(8);
			               	cell.setBorderColor(new Color(72,145,198));
			
			fillColorForAlternativeRows(i,cell);

                              table.addCell(cell);
	
					}
				else
					{
						if(utilize >1)
							{
                                       int remUtil = 100 - utilize;
						     	celllength[0] = utilize;
						     	celllength[1] = remUtil;
							}
						else{
						      celllength[0] = 2f;
                                    celllength[1] = 98f;
							}
						table1.getDefaultCell().setBorder(Rectangle.NO_BORDER);
                              table1.getDefaultCell().setBorderWidth(0f);
				     		String cellWidth = "30,70";
                              table1.setWidths(tokenizeInt(cellWidth));
                              cell = new PdfPCell(new Phrase(utilize+"%",headerFont4));
                              cell.setHorizontalAlignment(Element.ALIGN_CENTER);
                              cell.setVerticalAlignment(Element.ALIGN_BOTTOM);
				      	cell.setBorder(0);
				      	table1.addCell(cell);
                              table2.setWidths(celllength);
                              cell = new PdfPCell(new Phrase("",headerFont4));
                              cell.setHorizontalAlignment(Element.ALIGN_LEFT);
                              cell.setVerticalAlignment(Element.ALIGN_BOTTOM);
                              cell.setBackgroundColor(new Color(255,0,0));
						if((utilize<75) && (utilize >= 50))
								cell.setBackgroundColor(new Color(255,0,255));
						else if((utilize<50) && (utilize >= 25))
							cell.setBackgroundColor(new Color(255,153,51));
						else if((utilize<25))
							cell.setBackgroundColor(new Color(0,255,0));
                              cell.setBorderColor(new Color(204,204,204));
				      	table2.addCell(cell);
					    cell = new PdfPCell(new Phrase("",headerFont4));
                              cell.setHorizontalAlignment(Element.ALIGN_LEFT);
                              cell.setVerticalAlignment(Element.ALIGN_BOTTOM);
                              cell.setBackgroundColor(new Color(255,255,255));
                              cell.setBorderColor(new Color(204,204,204));
				      	table2.addCell(cell);
				     	table1.addCell(table2);
                              cell = new PdfPCell(table1);	 		
                              cell.setHorizontalAlignment(Element.ALIGN_CENTER);
                              cell.setVerticalAlignment(Element.ALIGN_BOTTOM);
                              cell.setBorder(8);
			               	cell.setBorderColor(new Color(72,145,198));
						
						fillColorForAlternativeRows(i,cell);

                              table.addCell(cell);
					}
		}
		cell = new PdfPCell(new Phrase(" ",headerFont4));
            cell.setBackgroundColor(new Color(72,145,198));
            cell.setFixedHeight(.2f);
		cell.setBorder(0);
            cell.setColspan(5);
            table.addCell(cell);
		}
		catch(Exception e)
			{
				e.printStackTrace();
			}
		return table;
		}

    	/**
    	 * Builds the single data row of the individual conversation graph PDF from the "source",
    	 * "destination", "appln", "traff" and "dscp" strings; "Conversation Report" adds the DSCP
    	 * column to match the 5-column header.
    	 */
    	public static PdfPTable displaytablecongraphPDF (Hashtable sessionHash){
    	String type = (String) sessionHash.get("type");
        int length = 4;
        if(type.equalsIgnoreCase("Conversation Report")){
        	length = 5;
        }
        PdfPTable table = new PdfPTable(length);
        ReportDetailsUtil reportDetailsU = new ReportDetailsUtil();
    
    	
        table.getDefaultCell().setBorder(Rectangle.BOTTOM);
        
        try{
     	String app=(String) sessionHash.get("app");
     	String source=(String)sessionHash.get("source");
		String destination=(String) sessionHash.get("destination");
		String appln = (String) sessionHash.get("appln");
		String traff = (String) sessionHash.get("traff");
		String dscp = (String) sessionHash.get("dscp");
		
		
		table.getDefaultCell().setGrayFill(0.9f);
		
		PdfPCell cell = new PdfPCell(new Phrase(source, TPDFGenerators.headerFont4));
		cell.setHorizontalAlignment(Element.ALIGN_CENTER);
		cell.setVerticalAlignment(Element.ALIGN_BOTTOM);
		cell.setBorderColor(new Color(72, 145, 198));
		cell.setBorder(Rectangle.LEFT | Rectangle.RIGHT);
		cell.setColspan(1);
		table.addCell(cell);
		
		cell = new PdfPCell(new Phrase(destination, TPDFGenerators.headerFont4));
		cell.setHorizontalAlignment(Element.ALIGN_CENTER);
		cell.setVerticalAlignment(Element.ALIGN_BOTTOM);
		cell.setBorderColor(new Color(72, 145, 198));
		cell.setBorder(Rectangle.LEFT | Rectangle.RIGHT);
		cell.setColspan(1);
		table.addCell(cell);
		
		cell = new PdfPCell(new Phrase(appln, TPDFGenerators.headerFont4));
		cell.setHorizontalAlignment(Element.ALIGN_CENTER);
		cell.setVerticalAlignment(Element.ALIGN_BOTTOM);
		cell.setBorderColor(new Color(72, 145, 198));
		cell.setBorder(Rectangle.LEFT | Rectangle.RIGHT);
		cell.setColspan(1);
		table.addCell(cell);
		
		if(type.equalsIgnoreCase("Conversation Report")){
			 cell = new PdfPCell(new Phrase(dscp, TPDFGenerators.headerFont4));
			cell.setHorizontalAlignment(Element.ALIGN_CENTER);
			cell.setVerticalAlignment(Element.ALIGN_BOTTOM);
			cell.setBorderColor(new Color(72, 145, 198));
			cell.setBorder(Rectangle.LEFT | Rectangle.RIGHT);
			cell.setColspan(1);
			table.addCell(cell);
		}
		
		 // "traff" must be a numeric string; new Double throws NumberFormatException otherwise,
		 // and the catch returns the table without the traffic cell.
		 cell = new PdfPCell(new Phrase(reportDetailsU.getKiloMegaBytes(new Double(traff).doubleValue()), TPDFGenerators.headerFont4));
		cell.setHorizontalAlignment(Element.ALIGN_CENTER);
		cell.setVerticalAlignment(Element.ALIGN_BOTTOM);
		cell.setBorderColor(new Color(72, 145, 198));
		cell.setBorder(Rectangle.LEFT | Rectangle.RIGHT);
		
		cell.setBorder(Rectangle.RIGHT);
		cell.setColspan(1);
		
		table.addCell(cell);
		
		
		cell = new PdfPCell(new Phrase(" ", TPDFGenerators.headerFont4));
		cell.setBackgroundColor(new Color(72, 145, 198));
		cell.setFixedHeight(0.2f);
		cell.setBorder(Rectangle.NO_BORDER);
		cell.setColspan(5);
		table.addCell(cell);

		
        }
	catch(Exception e){
	e.printStackTrace();}
        return table;
}
    	
        /**
         * Splits a comma-separated string into its tokens; StringTokenizer drops empty tokens, so
         * "a,,b" gives two elements, and an empty string gives an empty array.
         */
        private static String[] tokenizeString (String str)
        {
             StringTokenizer token = new StringTokenizer (str, ",");
             int length = token.countTokens ();

             String[] s = new String [length];
	     for (int i = 0; i < length; i++)
			s[i] = token.nextToken ();

	     return s;
        }

        /**
         * Turns a comma-separated list into int widths, so "30,70" becomes {30, 70}. Tokens are
         * not trimmed, so "30, 70" throws NumberFormatException on " 70"; callers pass only the
         * fixed "30,70" literal.
         */
        private static int[] tokenizeInt (String str)
        {
            StringTokenizer token = new StringTokenizer (str, ",");
            int length = token.countTokens ();

            int[] flt = new int[length];
            for (int i = 0; i < length; i++)
            {
                    String s = token.nextToken ();
                    flt[i] = Integer.parseInt (s);
            }
            return flt;
        }
	

}
