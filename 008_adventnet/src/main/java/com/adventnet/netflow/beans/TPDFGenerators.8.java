package com.adventnet.netflow.beans;

import com.adventnet.netflow.flow.util.NetFlowUtil;
import com.lowagie.text.Element;
import com.lowagie.text.Font;
import com.lowagie.text.Phrase;
import com.lowagie.text.pdf.PdfPCell;
import com.lowagie.text.pdf.PdfPTable;

import java.awt.Color;
import java.util.Hashtable;
import java.util.Locale;
import java.util.ResourceBundle;

/**
 * Builds the header tables used for the PDF graph reports: the fixed tables
 * for each graph option, the per-application table, and the conversation/report table.
 */
public class TPDFGenerators {

	/**
	 * Read once when the class loads, so every table built later uses this locale even if
	 * NetFlowUtil.Localevalue changes afterwards.
	 */
	private static String Locale1 = NetFlowUtil.Localevalue;
	private static Font headerFont1;
	private static Font headerFont2;
	private static Font whiteFont;

	/**
	 * Builds a 3-column, two-row header for the IN/OUT graph report. Row one holds a blank corner
	 * cell, then the IN and OUT titles. Row two holds "Time", then the same metric heading under
	 * IN and under OUT. graphOption is matched ignoring case and must not be null. Any value other
	 * than volume, speed or percentage gets the packet-count headings.
	 */
	public static PdfPTable fixedtable(Hashtable sessionHash, String graphOption) {
		Locale L = new Locale(Locale1);
		// getString throws MissingResourceException if a key is absent for this locale or its
		// fallbacks, so every key used below must exist in the bundle.
		java.util.ResourceBundle bundle = java.util.ResourceBundle.getBundle("WEB-INF/classes/resources/ApplicationResources", L);
		PdfPTable table2 = new PdfPTable(3);
		PdfPTable table3 = new PdfPTable(3);
		PdfPTable table4 = new PdfPTable(3);
		PdfPTable table5 = new PdfPTable(3);
		if (graphOption.equalsIgnoreCase("volume")) {
			PdfPCell cell;
			// Cells fill the 3-column table from left to right, and a new row starts after every
			// third cell. The order of addCell calls therefore fixes where each heading lands. The
			// six calls in each branch make exactly two full rows.
			cell = new PdfPCell(new Phrase("", headerFont1));
			cell.setHorizontalAlignment(Element.ALIGN_LEFT); // set Horizontal Alignment
			cell.setVerticalAlignment(Element.ALIGN_BOTTOM); // set Vertical Alignment
			cell.setBorderColor(new Color(72, 145, 198));
			// The darker fill marks the first heading row. The lighter fill used from the "Time"
			// cell on marks the second row. Every branch keeps this split so all graph reports
			// look alike.
			cell.setBackgroundColor(new Color(89, 145, 182));
			// Each cell takes one column. Widening any of them would push the following headings
			// out of line with the IN and OUT columns beneath.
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

			// This is a second identical heading, under the OUT column. The data rows carry IN
			// then OUT values in this order.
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
			// The percent sign is added after the lookup, so the bundle entry for "Utilization"
			// must not already contain it.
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
	 * Builds one 3-column heading row for a single application's table. The cells are the
	 * application name, "Traffic" and the percentage-of-total heading. Callers add data rows in
	 * the same three-column order.
	 */
	public static PdfPTable fixedtableindgraphPDF(Hashtable sessionHash, String app) {
		Locale L = new Locale(Locale1);
		java.util.ResourceBundle bundle = java.util.ResourceBundle.getBundle("WEB-INF/classes/resources/ApplicationResources", L);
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
	 * Builds the heading row for the conversation and report tables. Its column count must equal
	 * the number of heading cells added below. Otherwise the headings wrap into a second row or
	 * leave the row short.
	 */
	public static PdfPTable fixedtablecongraphPDF(Hashtable sessionHash, String app) {
		Locale L=new Locale(Locale1);
		java.util.ResourceBundle.getBundle("WEB-INF/classes/resources/ApplicationResources", L);
	        // sessionHash must hold a non-null "type", because it is dereferenced unconditionally.
	        // "app" is dereferenced only for a conversation report, so it may be absent for other
	        // report types.
	        String types=(String) sessionHash.get("type");
		// The default 4 columns are Source, Destination, Application and Traffic. A conversation
		// report adds a fifth column for TOS/DSCP.
		int l=4;
		String Application = (String) sessionHash.get("app");
		// This test must match the one guarding the extra heading cell further down. Otherwise the
		// column count and the number of cells drift apart.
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
		// The extra column is placed between Application and Traffic, so the data rows for a
		// conversation report must supply their values in that same position.
		if(types.equalsIgnoreCase("Conversation report")){
			// Only TosIN and TosOUT, matched ignoring case, are labelled TOS. Every other
			// application value gets DSCP.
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
		// Traffic is always the last heading, whether the table has 4 or 5 columns.
		cell = new PdfPCell(new Phrase("Traffic", whiteFont));
		cell.setHorizontalAlignment(Element.ALIGN_CENTER); // set Horizontal Alignment
		cell.setVerticalAlignment(Element.ALIGN_BOTTOM); // set Vertical Alignment
                cell.setBorderColor(new Color(72, 145, 198));
                cell.setBackgroundColor(new Color(89, 145, 182));
		cell.setColspan(1);
		
		table6.addCell(cell);
		return table6;
	}

}
