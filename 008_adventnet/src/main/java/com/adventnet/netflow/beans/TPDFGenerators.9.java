package com.adventnet.netflow.beans;
import com.lowagie.text.Font;
import com.lowagie.text.Phrase;
import com.lowagie.text.Rectangle;
import com.lowagie.text.pdf.PdfPCell;
import com.lowagie.text.pdf.PdfPTable;

import java.awt.Color;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Hashtable;
import java.util.Iterator;


/**
 * Static helpers that turn per-date traffic series held in a session hashtable into iText PDF
 * tables. The fonts are static, so every table built here shares them.
 */
public class TPDFGenerators {
	private static Font headerFont4;
	private static Font messageFont;

    /**
     * Builds a three-column table of date, in value and out value, merging the
     * link-in and link-out series in date order.
     */
    public static PdfPTable displaytable(Hashtable sessionHash, String graphOption) {
        long speed = 1000000;
        PdfPTable table = new PdfPTable(3);
        table.getDefaultCell().setBorder(Rectangle.BOTTOM);
        // This unboxing runs before the try, so a missing "speed" entry, or one that is not a
        // Long, escapes the method as an exception instead of producing a table.
        speed = ((Long) (sessionHash.get("speed"))).longValue();
        ReportDetailsUtil reportDetailsU = new ReportDetailsUtil();
        try {
            java.util.LinkedHashMap linkINHash = new java.util.LinkedHashMap();
            java.util.LinkedHashMap linkOUTHash = new java.util.LinkedHashMap();

            // The fresh maps are replaced by the session entries. Both keys must hold
            // LinkedHashMaps from Date to Double whose insertion order is ascending by date. The
            // merge below relies on that order and does no sorting. A missing key yields null, so
            // size() throws a NullPointerException; the catch below swallows it and an empty table
            // is returned.
            linkINHash = (java.util.LinkedHashMap) sessionHash.get("linkINHash");
            linkOUTHash = (java.util.LinkedHashMap) sessionHash.get("linkOUTHash");
            // The placeholder row appears only when both series are empty. One blank cell and two
            // "No data available" cells fill the three columns exactly. If just one series is
            // empty, the merge loop ends at once and the tail loop for the other series prints all
            // of its dates.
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
                // These dates are placeholders. Each is read only after a real key replaces it,
                // because a series is read only while its counter is below its size.
                Date dateIN = new Date();
                Date dateOUT = new Date();
                // The speed and percentage columns show value * oneMinDiv / divisor. For example,
                // a value of 1500 with oneMinDiv 2.0 and a divisor of 60 gives 50.00. The
                // arithmetic is done in double, so a divisor of zero gives Infinity or NaN rather
                // than throwing.
                double oneMinDiv = GenerateQuery.getInstance().oneMinDiv;
                // tabDivValue and tabDivValue1 both read the same required key. The speed column
                // divides by tabDivValue1 for both directions, and the inbound percentage divides
                // by tabDivValue. If the entry is missing, unboxing throws; the exception is
                // caught and the table keeps only the cells added so far.
                long tabDivValue=((Long) (sessionHash.get("tabDivValue"))).longValue();
                long tabDivValue1=((Long) (sessionHash.get("tabDivValue"))).longValue();
                long tabDivValueOut=tabDivValue;
                // This optional entry changes only the outbound percentage divisor; outbound speed
                // still divides by tabDivValue1.
                if(sessionHash.containsKey("tabDivValueOut")){
                	tabDivValueOut=((Long) (sessionHash.get("tabDivValueOut"))).longValue();
                }

                DecimalFormat twoDigit = new DecimalFormat("0.00");
                Iterator iterIN = linkINHash.keySet().iterator();
                Iterator iterOUT = linkOUTHash.keySet().iterator();
                int i = 0, j = 0, k = 0;
                // Prime each iterator with its first date. Calling next() on an empty map would
                // throw NoSuchElementException, hence the size guard.
                if (linkINHash.size() != 0) {
                    dateIN = (java.util.Date) iterIN.next();
                }
                if (linkOUTHash.size() != 0) {
                    dateOUT = (java.util.Date) iterOUT.next();
                }
                // Walk both date-ordered series together; a date present in only one series gets 0.00 for the other
                while ((linkINHash.size() != j) && (linkOUTHash.size() != k)) {
                // The default cell styles only cells added from text or phrases. Every cell in
                // this table is a prebuilt PdfPCell, and addCell uses each one with its own
                // settings.
                table.getDefaultCell().setGrayFill(0.9f);
                    // The earlier date is emitted first. A date present in both series shares one
                    // row through the equality branch.
                    if (dateIN.compareTo(dateOUT) < 0) {
                        // SimpleDateFormat uses the JVM default locale and time zone, so month
                        // names and hours follow the server settings. A new formatter per row
                        // means none is shared between threads.
                        SimpleDateFormat sdfIN = new SimpleDateFormat(
                                "MMM-dd-yy HH:mm");
                        String reqFormatIN = sdfIN.format(dateIN);
                        Double doubIN = ((Double) linkINHash.get(dateIN));
                        // A date whose inbound value is not positive prints no row, but j and i
                        // still advance below.
                        if (doubIN.doubleValue() > 0) {

                        	PdfPCell cell = new PdfPCell(new Phrase(reqFormatIN, headerFont4));
                            cell.setHorizontalAlignment(Rectangle.ALIGN_CENTER);
                        	cell.setVerticalAlignment(Rectangle.ALIGN_BOTTOM);
                        	cell.setBorderColor(new Color(72,145,198));
                        	cell.setBorder(Rectangle.LEFT|Rectangle.RIGHT);
                        	// i counts every date visited, including dates skipped for a
                        	// non-positive value. The alternate-row fill follows that count, not
                        	// the number of printed rows, so two printed rows can end up with the
                        	// same fill.
                        	TPDFGenerators.fillColorForAlternativeRows(i, cell);
                        	table.addCell(cell);
                            // graphOption is compared without regard to case, and any other value
                            // prints the raw double. graphOption is first used only once a
                            // positive value is reached, so a null option never fails when there
                            // is nothing to print.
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
                            // Placeholder for the out column. The literal is the same for every
                            // graphOption and carries no unit.
                            cell = new PdfPCell(new Phrase(" 0.00 ", headerFont4));
                        	cell.setHorizontalAlignment(Rectangle.ALIGN_CENTER);
                        	cell.setVerticalAlignment(Rectangle.ALIGN_BOTTOM);
                        	cell.setBorder(Rectangle.NO_BORDER);
                        	TPDFGenerators.fillColorForAlternativeRows(i, cell);
                        	table.addCell(cell);
                        }

                        // After the last key has been read, the date keeps its last value. Only j
                        // reaching the map size stops this series, so j must advance even when no
                        // row was printed.
                        if (iterIN.hasNext()) {
                            dateIN = (java.util.Date) iterIN.next();
                        }
                        j++;
                        i++;
                    } else if (dateIN.compareTo(dateOUT) > 0) {

                    	// For an outbound-only date, " 0.00 " goes in the middle column before the
                    	// out value, keeping the column order date, in, out.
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
                            	// The outbound percentage divides by tabDivValueOut, which equals
                            	// tabDivValue unless the session overrides it.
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
                        // A shared date prints if either side is positive. The zero side then goes
                        // through the same unit formatting as the other side, not through the "
                        // 0.00 " literal.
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
                        // This date is consumed from both series, so both iterators and both
                        // counters advance together.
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
                // At most one of the two tail loops has work left, because the merge loop stops as
                // soon as either series is exhausted. The dates still pending are printed in their
                // existing order, with " 0.00 " for the missing side.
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
                // Same rules as the inbound tail: non-positive values are skipped, yet k and i
                // still advance, and the date stays put after the last key.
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
            // The closing line spans all three columns at a 0.2 fixed height. It is added only
            // when nothing failed earlier, so a table returned after a caught exception has no
            // closing line.
            cell.setBackgroundColor(new Color(72,145,198));
            cell.setFixedHeight(0.2f);
            cell.setBorder(Rectangle.NO_BORDER);
            cell.setColspan(3);
            table.addCell(cell);
        } catch (Exception e) {
            // Failures are only printed. The caller always receives a table, possibly holding just
            // the cells added before the failure, including a row cut short mid-way.
            e.printStackTrace();
        }
        return table;
    }
 }
