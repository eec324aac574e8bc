/*
 * Builds a PDF report from an XML layout file, filling in values, chart images and traffic tables
 * from a Hashtable of report data. A generatePDF overload parses the XML with external entities
 * turned off and passes the root element to convertXML2PDF. convertXML2PDF turns each ROW element
 * into a nested table whose cells come from addCell, one call per COLUMN, chosen by the TYPE
 * attribute. addCell delegates to handleImageAddition, parseDisplayTable, parseFixedTable and
 * setCellAttributes, and parseDisplayTable fills its data rows through handleVectorProperties. All
 * text uses fonts built once in the static block from the locale in NetFlowUtil.Localevalue.
 */
package com.adventnet.netflow.beans;

import com.adventnet.netflow.flow.util.NetFlowCacheMgr;
import com.adventnet.netflow.flow.util.NetFlowUtil;
import com.lowagie.text.Font;
import com.lowagie.text.Image;
import com.lowagie.text.PageSize;
import com.lowagie.text.Phrase;
import com.lowagie.text.pdf.BaseFont;
import com.lowagie.text.pdf.PdfPCell;
import com.lowagie.text.pdf.PdfPTable;
import com.lowagie.text.pdf.PdfWriter;

import java.awt.Color;
import java.io.File;
import java.io.FileOutputStream;
import java.util.Hashtable;
import java.util.Locale;
import java.util.ResourceBundle;
import java.util.StringTokenizer;
import java.util.Vector;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;
import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * 
 * 
 * This file generate the PDF
 * 
 */
public class PDFGenerator {
	/**
	 * Base font shared by every Font below; it is chosen once per class load, from the locale
	 * value at that moment.
	 */
	private static BaseFont bf;
	private static Font headerFont = new Font();
	private static Font headerFont1 = new Font();
	private static Font headerFont2 = new Font();
	private static Font headerFont3 = new Font();
	private static Font headerFont4 = new Font();
	/**
	 * These default fonts stay in use only if font creation in the static block throws.
	 */
	private static Font cellFont = new Font();
	static {
		// Creating a base font & Location Specific Font for PDF File
		// Difference in Font creation for Chinese,Japanese and Korean.

		try {
			String Locale = NetFlowUtil.Localevalue;
			// "zh" is matched anywhere in the locale string, so values such as "zh_CN" take this
			// branch, while "ja" and "ko" must match exactly.
			if (Locale.indexOf("zh") != -1)// Chineese
			{
				bf = BaseFont.createFont("STSong-Light", "UniGB-UCS2-H", false);
			} else if (Locale.equals("ja")) // Japanese
			{
				bf = BaseFont.createFont("KozMinPro-Regular", "UniJIS-UCS2-H",
						false);
			} else if (Locale.equals("ko")) // Korian
			{
				bf = BaseFont
						.createFont("HYGoThic-Medium", "UniKS-UCS2-H", false);
			} else {
				// Any other locale gets Times Roman with the Cp1252 encoding, which covers Western
				// European text.
				bf = BaseFont.createFont(BaseFont.TIMES_ROMAN, "Cp1252", false);
			}
			headerFont = new Font(bf, 10, Font.NORMAL);
			headerFont1 = new Font(bf, 12, Font.NORMAL);
			headerFont2 = new Font(bf, 10, Font.NORMAL);
			headerFont3 = new Font(bf, 8, Font.NORMAL);
			headerFont4 = new Font(bf, 8, Font.NORMAL);
			cellFont = new Font(bf, 7, Font.NORMAL);
		}
		catch (Exception e) {
			// The failure is only printed, so the class still loads and keeps the default fonts.
			e.printStackTrace();
		}
	}// end of static

	/**
	 * Parse the given input XML file and generate a PDF file
	 * 
	 */
	public static void generatePDF(String inputXML, String pdfFileName,
			HttpSession session, HttpServletRequest request) throws Exception {
		DocumentBuilderFactory docBuilderFactory = DocumentBuilderFactory
				.newInstance();
		// External entities are not resolved
		docBuilderFactory.setFeature("http://xml.org/sax/features/external-general-entities", false);
		docBuilderFactory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
		DocumentBuilder docBuilder = docBuilderFactory.newDocumentBuilder();
		Document doc = docBuilder.parse(new File(inputXML));
		Element rootElement = doc.getDocumentElement();
		// The report data is read from the session attribute "sessHash", and schFlag false makes
		// every DYNAMIC_IMAGE chart load from java.io.tmpdir.
		Hashtable sessionHash = (Hashtable) session.getAttribute("sessHash");
		convertXML2PDF(rootElement, pdfFileName, sessionHash, false);
	}

	/**
	 * Variant for callers without a session, which pass the report data directly; schFlag true
	 * makes most DYNAMIC_IMAGE charts load from the schedule's chart folder under server.home.
	 */
	public static void generatePDF(String inputXML, String pdfFileName,
			Hashtable sessionHash) throws Exception {
		DocumentBuilderFactory docBuilderFactory = DocumentBuilderFactory
				.newInstance();
		// External entities are not resolved
		docBuilderFactory.setFeature("http://xml.org/sax/features/external-general-entities", false);
		docBuilderFactory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
		DocumentBuilder docBuilder = docBuilderFactory.newDocumentBuilder();
		Document doc = docBuilder.parse(new File(inputXML));
		Element rootElement = doc.getDocumentElement();
		convertXML2PDF(rootElement, pdfFileName, sessionHash, true);
	}

	/**
	 * XML to PDF
	 * 
	 */
	public static void convertXML2PDF(Element element, String fileName,
			Hashtable sessionHash, boolean schFlag) throws Exception {
		// A null root produces no file at all, not an empty PDF.
		if (element == null) {
			return;
		}
		com.lowagie.text.Document document = new com.lowagie.text.Document(
				PageSize.A4);
		document.setMargins(25f, 25f, 10f, 2f);
		try {
			PdfWriter.getInstance(document, new FileOutputStream(fileName));
			document.open();
			// getElementsByTagName searches all descendants in document order, so ROW elements
			// nested at any depth are each rendered once.
			NodeList nodeList = (element.getElementsByTagName("ROW"));
			int rowlength = nodeList.getLength();

			// One-column outer table: every ROW becomes one full-width cell, so rows stack
			// vertically while each keeps its own column count.
			PdfPTable table = new PdfPTable(1);
			table.getDefaultCell().setBorderWidth(0);

			for (int i = 0; i < rowlength; i++) {
				Node node = nodeList.item(i);
				String cellWidth = ((Element) node).getAttribute("CELLWIDTHS");
				NodeList subList = ((Element) node)
						.getElementsByTagName("COLUMN");
				int subLength = subList.getLength();
				// The column count equals the number of COLUMN elements in this ROW, which addCell
				// fills in order.
				PdfPTable stable = new PdfPTable(subLength);

				for (int j = 0; j < subLength; j++) {
					Node nde = subList.item(j);
					Element elmt = (Element) nde;
					addCell(elmt, stable, sessionHash, schFlag);
				}
				// CELLWIDTHS holds relative widths; for example, "30,70" gives the first column
				// 30% and the second 70% of the row. The list needs one entry per COLUMN, or
				// setWidths throws.
				if (cellWidth != null && !cellWidth.equals("")) {
					stable.setWidths(tokenizeInt(cellWidth));
				}
				stable.setWidthPercentage(100f);
				table.addCell(stable);
			}
			table.setWidthPercentage(100f);

			document.setMargins(5f, 5f, 15f, 15f);
			document.add(table);

		} catch (Exception e) {
			// The exception is printed and then rethrown so callers still see the failure; the
			// finally block closes the document in both cases.
			e.printStackTrace();
			throw e;
		} finally {
			document.close();
		}

	}

	/**
	 * Add individual cell
	 * 
	 */
	private static void addCell(Element elmt, PdfPTable table, Hashtable sessionHash, boolean schFlag) throws Exception {
		// TYPE selects how this COLUMN is rendered; a TYPE that matches none of the branches adds
		// no cell.
		String type = elmt.getAttribute("TYPE");

		table.getDefaultCell().setBorder(0);
		table.getDefaultCell().setBorderWidth(0);
		//Added for Asian language
		String Locale1 =  NetFlowUtil.Localevalue;
		Locale L = new Locale(Locale1);
		// The bundle is looked up on each call and supplies the localized utilization caption and
		// report titles.
		ResourceBundle bundle = ResourceBundle.getBundle("resources/ApplicationResources", L); 
		
		if (type.equals("DYNAMIC_IMAGE")) {
			String param = elmt.getAttribute("KEY");
			if (sessionHash.get(param) != null) {
				String imgName = (String) sessionHash.get(param);
				String filename = "";
				File file = null;
				// Scheduled reports read charts from server.home/reports/charts/<schname>. The
				// pieAppIN and pieAppOUT pies are the exception and, like all session-based
				// charts, come from java.io.tmpdir.
				if(schFlag == true && !param.equalsIgnoreCase("pieAppIN") && !param.equalsIgnoreCase("pieAppOUT")){
					String schName = (String) sessionHash.get("schname");
					file = new File(System.getProperty("server.home") + java.io.File.separator + "reports" + java.io.File.separator + "charts" + java.io.File.separator + schName, imgName);
                    filename = file.getAbsolutePath();
				} else {
					file = new File(System.getProperty("java.io.tmpdir"), imgName);
                    filename = file.getAbsolutePath();
				}
				
				
				
				String graphOption = null;
				String speedvalue = null;
				String outSpeedvalue = null;
				// Only the trGraph chart carries speed details; outSpeedvalue falls back to the
				// inbound speed when no separate outbound speed is stored.
				if(param.equalsIgnoreCase("trGraph")){
					graphOption = (String) sessionHash.get("graphOption");
					speedvalue = (String) sessionHash.get("speedValue");
					outSpeedvalue = speedvalue;
					if(sessionHash.containsKey("outSpeedValue")) {
						outSpeedvalue = (String) sessionHash.get("outSpeedValue");
					} 
				}
				

				handleImageAddition(filename, elmt, table);
				// The utilization caption follows the chart only in percentage mode with a known
				// speed. It shows one speed when inbound and outbound are equal. For example,
				// speedValue "10" with outSpeedValue "20" gives the label followed by "
				// 10(in),20(out)".
				if(speedvalue != null && param.equalsIgnoreCase("trGraph") && graphOption.equalsIgnoreCase("percentage") ) {

					Phrase phrase;
					
					if(speedvalue.equalsIgnoreCase(outSpeedvalue) ) {
						phrase = new Phrase(bundle.getString("UtilizationIs")+" "+speedvalue,headerFont1);
					} else {
						phrase = new Phrase(bundle.getString("UtilizationIs")+" "+speedvalue+"(in)," + outSpeedvalue + "(out)",headerFont1);

					}
					PdfPCell cell = new PdfPCell(phrase);
					cell.setHorizontalAlignment(com.lowagie.text.Element.ALIGN_CENTER);
					cell.setVerticalAlignment(com.lowagie.text.Element.ALIGN_MIDDLE);
					cell.setBorder(0);
					table.addCell(cell);
				}
			} else {
				// A missing chart key still adds an empty cell, so the row keeps one cell per
				// COLUMN.
				PdfPCell cell = new PdfPCell(new Phrase("", headerFont2));
				setCellAttributes(elmt, cell);
				table.addCell(cell);
			}
		}
		// This chain is checked separately from the DYNAMIC_IMAGE branch above; a DYNAMIC_IMAGE
		// cell matches none of its branches.
		if (type.equals("IMAGE")) {
			String imgName = elmt.getAttribute("KEY");
			
			// Static images are resolved under jbossHome/webapps/netflow/images, using KEY as the
			// file name.
			String jbosshome = (String) sessionHash.get("jbossHome");
			
			String path = jbosshome + java.io.File.separator + "webapps"
			+ java.io.File.separator + "netflow"
			+ java.io.File.separator + "images"
			+ java.io.File.separator + imgName;
			handleImageAddition(path, elmt, table);
	
		} else if (type.equals("TEXT")) {
			Phrase phrase = new Phrase(elmt.getAttribute("VALUE"), cellFont);
			PdfPCell cell = new PdfPCell(phrase);
			setCellAttributes(elmt, cell);
			table.addCell(cell);
		} else if (type.equals("TOPHEADING1")) {
			// Any heading other than the consolidated or custom report text, compared ignoring
			// case, is shown as the localized alert report title.
			String ReportValue=(String) sessionHash.get("heading");
			//Added for Asian language(Report heading)
			if (ReportValue.equalsIgnoreCase("Consolidated Report")) {
				ReportValue = bundle.getString("ConsolidatedReport");
		        }
				else if (ReportValue.equalsIgnoreCase("Custom Report")) {
					ReportValue = bundle.getString("CustomReport");
				}
				else {
					ReportValue = bundle.getString("AlertReport");
				}	
			PdfPCell cell = new PdfPCell(new Phrase(ReportValue, headerFont1));
			setCellAttributes(elmt, cell);
			table.addCell(cell);
		} else if (type.equals("HEADING1")) {
			PdfPCell cell = new PdfPCell(new Phrase(elmt.getAttribute("VALUE"),
					headerFont1));
			setCellAttributes(elmt, cell);

			table.addCell(cell);

		} else if (type.equals("HEADING2")) {
			PdfPCell cell = new PdfPCell(new Phrase(elmt.getAttribute("VALUE"),
					headerFont2));
			setCellAttributes(elmt, cell);
			table.addCell(cell);
		}

		else if (type.equals("HEADING3")) {
			String param = elmt.getAttribute("KEY");
			// HEADING3 and HEADING5 print the report value stored under KEY instead of a literal
			// VALUE; they differ only in font size, 10 against 8.
			String paramValue = (String) sessionHash.get(param);
			PdfPCell cell = new PdfPCell(new Phrase(paramValue, headerFont2));
			setCellAttributes(elmt, cell);
			table.addCell(cell);
		} 
		else if (type.equals("HEADING4")) {
			PdfPCell cell = new PdfPCell(new Phrase(elmt.getAttribute("VALUE"),
					headerFont3));
			setCellAttributes(elmt, cell);
			table.addCell(cell);
		}
		else if (type.equals("HEADING5")) {
			String param = elmt.getAttribute("KEY");
			String paramValue = (String) sessionHash.get(param);
			PdfPCell cell = new PdfPCell(new Phrase(paramValue, headerFont4));
			setCellAttributes(elmt, cell);
			table.addCell(cell);
		} 
		else if (type.equals("DISPLAY_TABLE")) {
			String column_names = elmt.getAttribute("COLUMN_NAMES");
			String column_keys = elmt.getAttribute("COLUMN_KEYS");
			String column_widths = elmt.getAttribute("COLUMN_WIDTHS");
			String param = elmt.getAttribute("KEY");
			PdfPTable tbl = parseDisplayTable(elmt, column_names, column_keys,
					param, column_widths, sessionHash);
			table.addCell(tbl);
		}

		else if (type.equals("LINE")) {
			
			// A LINE is an empty black-filled cell, and its thickness comes from the HEIGHT
			// attribute through setCellAttributes.
			PdfPCell cell = new PdfPCell(new Phrase(""));
			cell.setBackgroundColor(Color.black);
			setCellAttributes(elmt, cell);
			table.addCell(cell);
		}

		else if (type.equals("FIXED_TABLE")) {
			// ROWS must parse as an integer; a missing or non-numeric value throws
			// NumberFormatException out of addCell.
			int rowCount = Integer.parseInt(elmt.getAttribute("ROWS"));
			String column_names = elmt.getAttribute("COLUMN_NAMES");
			String column_widths = elmt.getAttribute("COLUMN_WIDTHS");
			String values = elmt.getAttribute("VALUES");
			PdfPTable tbl = parseFixedTable(elmt, rowCount, column_widths,
					column_names, sessionHash, values);
			table.addCell(tbl);
		}
	}

	/**
	 * Builds a table with one column per COLUMN_NAMES entry and writes those names as its single
	 * row in headerFont, styled by the element's attributes.
	 */
	private static PdfPTable parseFixedTable(Element elmt, int rowCount,
			String columnWidth, String colNames, Hashtable sessionHash,
			String val) {
		String columnNames[] = tokenizeString(colNames);
		int length = columnNames.length;
		PdfPTable datatable = new PdfPTable(length);
		String value[] = tokenizeString(val);
		// A malformed width list is printed and ignored, which leaves equal column widths.
		if (columnWidth != null && !columnWidth.equals("")) {
			try {
				int colWidths[] = tokenizeInt(columnWidth);
				datatable.setWidths(colWidths);
				datatable.setWidthPercentage(100f);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		PdfPCell cell = datatable.getDefaultCell();
		cell.setBorder(0);
		cell.setBorderWidth(0);
		// Styling the default cell makes every Phrase added below inherit the element's height,
		// border and alignment.
		setCellAttributes(elmt, cell);
		for (int i = 0; i < length; i++) {
			datatable.addCell(new Phrase(columnNames[i], headerFont));
		}

		return datatable;
	}

	/**
	 * The column count is taken from COLUMN_NAMES, and the names and keys are passed on to
	 * handleVectorProperties. Cells are added only when OBJECTTYPE is VECTOR_PROPERTIES; otherwise
	 * the table has columns but no cells.
	 */
	public static PdfPTable parseDisplayTable(Element elmt, String colNames,
			String colKeys, String param, String columnWidths,
			Hashtable sessionHash) throws Exception {
		String columnNames[] = tokenizeString(colNames);
		String columnKeys[] = tokenizeString(colKeys);
		int length = columnNames.length;
		PdfPTable datatable = new PdfPTable(length);
		datatable.setSkipFirstHeader(false);
		if (columnWidths != null && !columnWidths.equals("")) {
			try {
				int colWidths[] = tokenizeInt(columnWidths);
				datatable.setWidths(colWidths);
				datatable.setWidthPercentage(100f);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		PdfPCell cell = datatable.getDefaultCell();
		// Styles the default cell, so the Phrase cells added by handleVectorProperties take these
		// attributes.
		setCellAttributes(elmt, cell);
		String objType = elmt.getAttribute("OBJECTTYPE");
		 if (objType.equals("VECTOR_PROPERTIES")) {
			handleVectorProperties(param, sessionHash, datatable, 
						columnKeys, columnNames);
			}
    
		return datatable;

	}

	/**
	 * Loads the image from path and scales it by PERCENT, which defaults to 100; for example, "50"
	 * halves it. It then wraps the image in a cell that fits the image to the cell.
	 */
	private static void handleImageAddition(String path, Element elmt,
			PdfPTable table) throws Exception {
		Image img = null;
		float percent = 100f;
		img = Image.getInstance(path);
		String sPercent = elmt.getAttribute("PERCENT");
		if (sPercent != null && !sPercent.equals("")) {
			percent = Float.parseFloat(sPercent);
		}
		img.scalePercent(percent);
		PdfPCell cell = new PdfPCell(img, true);
		setCellAttributes(elmt, cell);
		table.addCell(cell);

	}

	/**
	 * Applies the layout attributes shared by the cell types. Borders are cleared first, so a cell
	 * has a border only when BORDER is a non-zero integer, which serves as both the iText border
	 * mask and the width. For example, "15" sets all four sides at width 15.
	 */
	private static void setCellAttributes(Element elmt, PdfPCell cell) {
		int tempInt;
		String str = elmt.getAttribute("HEIGHT");
		if (str != null && !str.equals("")) {
			float height = Float.parseFloat(str);
			cell.setFixedHeight(height);
		}
		cell.setBorder(0);
		cell.setBorderWidth(0);
		str = elmt.getAttribute("BORDER");
		if (str != null && !str.equals("") && !str.equals("0")) {
			tempInt = Integer.parseInt(str);
			cell.setBorder(tempInt); // use border
			cell.setBorderWidth(tempInt);
		}
		str = elmt.getAttribute("HORIZONTAL_ALIGNMENT");
		// Alignment words other than the three listed leave the cell's current alignment
		// unchanged.
		if (str != null && !str.equals("")) {
			if (str.equals("CENTER")) {
				cell.setHorizontalAlignment(com.lowagie.text.Element.ALIGN_CENTER);
			} else if (str.equals("LEFT")) {
				cell.setHorizontalAlignment(com.lowagie.text.Element.ALIGN_LEFT);
			} else if (str.equals("RIGHT")) {
				cell.setHorizontalAlignment(com.lowagie.text.Element.ALIGN_RIGHT);
			}
		}
		str = elmt.getAttribute("VERTICAL_ALIGNMENT");
		if (str != null && !str.equals("")) {
			if (str.equals("MIDDLE")) {
				cell.setVerticalAlignment(com.lowagie.text.Element.ALIGN_MIDDLE);
			} else if (str.equals("TOP")) {
				cell.setVerticalAlignment(com.lowagie.text.Element.ALIGN_TOP);
			} else if (str.equals("BOTTOM")) {
				cell.setVerticalAlignment(com.lowagie.text.Element.ALIGN_BOTTOM);
			}
		}
		// Wrapping is turned off and colspan forced to one for every cell styled here.
		cell.setNoWrap(true);
		cell.setColspan(1);
	}

	/**
	 * Fills a three-column table from the Vector stored under param. Each entry is a Vector
	 * holding the traffic amount as a string at index 0 and an application name or numeric id at
	 * index 1. Each row shows the name, the formatted traffic and its share of the total stored
	 * under param + "totalTraffic", and a Total row follows.
	 */
	private static void handleVectorProperties(String param,
			Hashtable sessionHash, PdfPTable datatable, String[] columnKeys,
			String[] columnNames) throws Exception {
		  	//Added for Asian language 
		String LocaleValue1 =  NetFlowUtil.Localevalue;
		Locale L = new Locale(LocaleValue1);
		ResourceBundle bundle = ResourceBundle.getBundle("resources/ApplicationResources", L); 
		Vector v = (Vector) sessionHash.get(param);
		// With no data, one row of three empty cells is added so the table still renders.
		if (v == null) {
			datatable.addCell(new Phrase("", cellFont));
			datatable.addCell(new Phrase("", cellFont));
			datatable.addCell(new Phrase("", cellFont));
			return;
		}
		
	        float trafficTotal = 1;
	        String appliTotal = param + "totalTraffic";

	        // The total must be present as a Float whenever the vector exists; it is the
	        // denominator for every percentage below.
	        trafficTotal = ((Float) sessionHash.get(appliTotal)).floatValue();
	               
		ReportDetailsUtil rUtil = new ReportDetailsUtil();
		
		int max = v.size();
		int[][] cols=null;
		// Thirteen or more rows use the 22-colour palette and fewer rows use the 12-colour one;
		// row i takes colour i for its swatch.
		if (max >= 13) {
			int[][] cols1 = { {255, 144, 0}, {235, 199, 61}, {223, 93, 42}, {177, 54, 61}, {150, 38, 45},
					 {49, 125, 127}, {0, 152, 210}, {0, 175, 220}, {123, 198, 234}, {97, 162, 223}, {127, 185, 230},
					 {39, 127, 18}, {110, 218, 0}, {157, 234, 86}, {204, 239, 148}, 
				   {250, 255, 142},{250, 205, 124}, {252, 229, 169},{251, 252, 52},{255, 205, 89}, {255, 180, 0}, {164, 0, 6} };
			
			cols = cols1;
		}
		else{
			int[][] cols1 = { { 252, 180, 36 }, { 68, 124, 28 }, { 180, 228, 100 },
					{ 220, 244, 188 }, { 252, 252, 56 }, { 175, 233, 255 },
					{ 128, 205, 234 }, { 63, 178, 220 }, { 244, 204, 132 },
					{ 220, 124, 68 }, { 164, 60, 60 }, { 184, 70, 60 }
			};
			cols = cols1;
		}
			
		for (int i = 0; i < max; i++) {
			
			Color bgColor = new Color(cols[i][0], cols[i][1], cols[i][2]);		
			int red = bgColor.getRed();
			int green = bgColor.getGreen();
			int blue = bgColor.getBlue();
			String background = red + "," + green + "," +blue;
			// The shading is set on the default cell before this row's cells are added, so the
			// row's cells pick it up.
			fillColorForAlternativeRows(i, datatable);
			float[] celllength= new float[2];
			Vector rowVector = (Vector) v.get(i);			
			float traff = Float.parseFloat((String) rowVector.get(0));
			
			String appName = (String) rowVector.get(1);
			// Values that isName rejects are treated as numeric ids and resolved through the
			// application cache; a non-numeric value there throws NumberFormatException.
			boolean isName= rUtil.isName(appName);
				if(isName==false)
				{
					appName=NetFlowCacheMgr.getSingletonInstance().getAppName(Integer.valueOf(appName));
				}
			
			celllength[0]=7;
			celllength[1]=93;
			// Only ApplicationIN and ApplicationOUT rows get a colour swatch, and not their
			// "Others" row. The swatch is a nested two-column table at 7:93 width, with the
			// coloured cell beside the name.
			if((appName.equalsIgnoreCase("Others")) || ( !param.equalsIgnoreCase("ApplicationIN") && !param.equalsIgnoreCase("ApplicationOUT") )){
				datatable.addCell(new Phrase(appName, cellFont));
			}
			else {
				PdfPTable apptable = new PdfPTable(2);
				PdfPCell appcell = new PdfPCell(new Phrase("",cellFont));
				appcell.setBackgroundColor(bgColor);
				apptable.addCell(appcell);
				appcell= new PdfPCell(new Phrase(appName, cellFont));
				appcell.setBorder(0);
				apptable.addCell(appcell);
				apptable.setWidths(celllength);
				datatable.addCell(apptable);
			}
			
			String traffValue = rUtil.getKiloMegaBytes(traff);
			datatable.addCell(new Phrase(traffValue,cellFont));
			// The percentage is rounded to the nearest integer. For example, traffic 250 of a 1000
			// total gives 25%, while 3 of 1000 rounds to 0 and is shown as "<1%".
			int utilize=Math.round((traff*100)/trafficTotal);
			String utilPercent = utilize+"%";
			if(utilize == 0){
	        	utilPercent="<1%";
			}
			datatable.addCell(new Phrase(utilPercent,cellFont));
		}
		
		if (v.size() >= 1) {
			// The Total row continues the alternation with index max and always shows 100%.
			fillColorForAlternativeRows(max, datatable);
			//Added for Asian language(Total)
	        datatable.addCell(new Phrase(bundle.getString("Total"), cellFont));
	        datatable.addCell(new Phrase(rUtil.getKiloMegaBytes(trafficTotal), cellFont));
	        datatable.addCell(new Phrase("100%", cellFont));	       
		}
	}

	private static void fillColorForAlternativeRows(int i, PdfPTable datatable) {
		// Alternates the default cell's fill by row index: even rows get 0.9 gray and odd rows the
		// other fill.
		if (i % 2 == 0) {
			datatable.getDefaultCell().setGrayFill(0.9f);
		} else {
			datatable.getDefaultCell().setGrayFill(15f); // white;
		}
	}

	/**
	 * Splits on commas. StringTokenizer drops empty tokens, so "a,,b" gives two entries and an
	 * empty string gives an empty array.
	 */
	private static String[] tokenizeString(String str) {
		StringTokenizer token = new StringTokenizer(str, ",");
		int length = token.countTokens();
		String[] s = new String[length];
		for (int i = 0; i < length; i++) {
			s[i] = token.nextToken();
		}
		return s;
	}

	/**
	 * Splits the same way as tokenizeString but parses each part as an int; spaces are not
	 * trimmed, so "30, 70" throws NumberFormatException.
	 */
	private static int[] tokenizeInt(String str) {
		StringTokenizer token = new StringTokenizer(str, ",");
		int length = token.countTokens();
		int[] flt = new int[length];
		for (int i = 0; i < length; i++) {
			String s = token.nextToken();
			flt[i] = Integer.parseInt(s);
		}
		return flt;
	}

}// End of Class
