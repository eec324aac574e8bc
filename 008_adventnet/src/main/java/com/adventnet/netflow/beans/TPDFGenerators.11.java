package com.adventnet.netflow.beans;
import com.lowagie.text.Element;
import com.lowagie.text.Font;
import com.lowagie.text.Phrase;
import com.lowagie.text.Rectangle;
import com.lowagie.text.pdf.PdfPCell;
import com.lowagie.text.pdf.PdfPTable;

import java.awt.Color;
import java.util.Hashtable;
import java.util.StringTokenizer;

// Builds the PDF table for the congraph report and provides helpers that split
// comma-separated text into strings and ints.
public class TPDFGenerators{
        private static Font headerFont4;

    	public static PdfPTable displaytablecongraphPDF (Hashtable sessionHash){
    	String type = (String) sessionHash.get("type");
        int length = 4;
        // The "type" key must be present: this lookup runs before the try, so a missing type
        // throws instead of returning a table.
        if(type.equalsIgnoreCase("Conversation Report")){
        	length = 5;
        }
        // Conversation Reports get a fifth column for the dscp value; other types show four.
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
		
		 // A missing or non-numeric "traff" throws here; the catch below then returns the table
		 // holding only the cells added before it.
		 cell = new PdfPCell(new Phrase(reportDetailsU.getKiloMegaBytes(new Double(traff).doubleValue()), TPDFGenerators.headerFont4));
		cell.setHorizontalAlignment(Element.ALIGN_CENTER);
		cell.setVerticalAlignment(Element.ALIGN_BOTTOM);
		cell.setBorderColor(new Color(72, 145, 198));
		cell.setBorder(Rectangle.LEFT | Rectangle.RIGHT);
		
		// This replaces the left-and-right border set just above, so the traffic column keeps only
		// its right edge.
		cell.setBorder(Rectangle.RIGHT);
		cell.setColspan(1);
		
		table.addCell(cell);
		
		
		cell = new PdfPCell(new Phrase(" ", TPDFGenerators.headerFont4));
		cell.setBackgroundColor(new Color(72, 145, 198));
		// The 0.2 height with a filled background draws a thin colored rule under the data row.
		cell.setFixedHeight(0.2f);
		cell.setBorder(Rectangle.NO_BORDER);
		cell.setColspan(5);
		table.addCell(cell);

		
        }
	catch(Exception e){
	e.printStackTrace();}
        return table;
}
    	
        private static String[] tokenizeString (String str)
        {
             // Empty fields are skipped, so "a,,b" yields two strings, and an empty string yields
             // an empty array.
             StringTokenizer token = new StringTokenizer (str, ",");
             int length = token.countTokens ();

             String[] s = new String [length];
	     for (int i = 0; i < length; i++)
			s[i] = token.nextToken ();

	     return s;
        }

        private static int[] tokenizeInt (String str)
        {
            StringTokenizer token = new StringTokenizer (str, ",");
            int length = token.countTokens ();

            int[] flt = new int[length];
            for (int i = 0; i < length; i++)
            {
                    String s = (String) token.nextToken ();
                    // Fields are not trimmed, so "1, 2" throws NumberFormatException on " 2".
                    flt[i] = Integer.parseInt (s);
            }
            return flt;
        }

}
