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
 * Static helpers that build iText PdfPTable blocks for the PDF report: a header block and a
 * flow-detail table. Cells fill a table row by row, left to right, so the number and order of
 * addCell calls decide the layout.
 */
public class TPDFGenerators {

    /**
     * Read once when the class loads, so a later change to NetFlowUtil.Localevalue is not seen by
     * these methods.
     */
    private static String Locale1 = NetFlowUtil.Localevalue;

    private static Font headerFont;

    private static Font headerFont1;

    private static Font headerFont2;

    private static Font headerFont3;

    private static Font headerFont4;

    private static Font cellFont1;

    private static Font whiteFont1;

    /**
     * Builds the 5-column report header from the "header", "app", "startingTime", "endingTime" and
     * "graphOption" entries of sessionHash. Any exception is printed and the table built so far is
     * returned.
     */
    public static PdfPTable gettopheadingsind(Hashtable sessionHash) {
        PdfPTable table = new PdfPTable(5);
        Locale L = new Locale(Locale1);
        ResourceBundle bundle = ResourceBundle.getBundle(
                "WEB-INF/classes/resources/ApplicationResources", L);
        String jbosshome = System.getProperty("jboss.home.dir");

        // The banner path is built from the jboss.home.dir system property. If the property is
        // unset, the path contains "null" and Image.getInstance throws, so no cells are added and
        // an empty table is returned.
        String path1 = "file://" + jbosshome + File.separator + "applications"
                + File.separator + "extracted"
                + File.separator + "NetFlowAnalyzer.eear" + File.separator
                + "NetFlowAnalyzer.ear" + File.separator + "NetFlowClient.war"
                + File.separator + "images" + File.separator + "pdfbanner.jpg";

        // The "" initial values are always overwritten by the Hashtable lookups, so a missing key
        // leaves the variable null.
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
            // The banner is added first, so an image failure skips every later cell as well.
            Image img = Image.getInstance(path1);
            img.scalePercent(percent);
            // Passing true fits the image to the cell, and the fixed height caps the banner row at
            // 43 points.
            PdfPCell cell = new PdfPCell(img, true);
            float height = 43f;
            cell.setFixedHeight(height);
            cell.setBorder(PdfPCell.NO_BORDER);
            cell.setBorderWidth(0);
            cell.setNoWrap(true);
            // A colspan of 5 makes the banner take a whole row of the 5-column table.
            cell.setColspan(5);
            table.addCell(cell);
            cell = new PdfPCell(new Phrase(app, headerFont1));
            cell.setHorizontalAlignment(PdfPCell.ALIGN_LEFT);
            cell.setVerticalAlignment(PdfPCell.ALIGN_BOTTOM);
            cell.setBorder(PdfPCell.NO_BORDER);
            cell.setColspan(5);
            table.addCell(cell);
            // A 0.5-point black cell spanning all 5 columns draws a horizontal rule under the
            // application name.
            height = 0.5f;
            cell = new PdfPCell(new Phrase(""));
            cell.setBackgroundColor(Color.black);
            cell.setFixedHeight(height);
            cell.setBorder(PdfPCell.NO_BORDER);
            cell.setColspan(5);
            table.addCell(cell);
            // The next five cells make one row: the "Report For :" label, the header value, a
            // blank cell, the start-time label and the start-time value.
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
            // This blank cell starts the next row. Three blanks place the end-time label and value
            // under the start-time pair.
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
            // Second full-width rule, closing the time block.
            height = 0.5f;
            cell = new PdfPCell(new Phrase(""));
            cell.setBackgroundColor(Color.black);
            cell.setFixedHeight(height);
            cell.setBorder(PdfPCell.NO_BORDER);
            cell.setColspan(5);
            table.addCell(cell);
            // The graph label and value are the last two cells added to this table.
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
        // Set after the try, so the full page width applies even when cell building failed.
        table.setWidthPercentage(100f);
        return table;
    }

    /**
     * Builds the 10-column flow table: one header row, then one row per entry of sessionHash
     * "resultVector". Every row must add exactly 10 cells, or later cells shift into the wrong
     * columns. groupBy replaces grouped-away columns with "Any".
     */
    public static PdfPTable displaytroubleCon(Hashtable sessionHash,
                                              String groupBy) {
        Locale L = new Locale(Locale1);
        ResourceBundle bundle = ResourceBundle.getBundle(
                "WEB-INF/classes/resources/ApplicationResources", L);
        ReportDetailsUtil reportDetailsU = new ReportDetailsUtil();
        Vector resultVector = new Vector();
        resultVector = (Vector) sessionHash.get("resultVector");
        // showTos is unboxed outside the try, so a missing "showTos" entry throws to the caller
        // instead of returning a partial table.
        boolean showTos = ((Boolean) sessionHash.get("showTos")).booleanValue();
        PdfPTable table = new PdfPTable(10);
        String Any = "Any";
        try {
            PdfPCell cell;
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
            // Column 7's heading follows showTos. The body cell at the same position shows either
            // the decoded TOS string or the DSCP value.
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

            // Expected row layout: 0 source, 1 destination count, 2 destination, 3 source count, 4
            // application, 5 source port, 6 destination port, 7 protocol id, 8 TOS, 9 TCP flags,
            // 10 traffic, 11 packets.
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
                // Only 12-element rows supply TOS and flags. Other sizes are treated as old raw
                // rows, whose TOS and flags stay "", but indices 7, 10 and 11 are still read.
                if (vSize == 12) {
                    tos = (String) indVect1.get(8);
                    // In DSCP mode, a TOS value found in dscpMapHash is replaced by its mapped
                    // text. Values not in the map are shown as they are.
                    if (!showTos &&
                        NetFlowUtil.dscpMapHash.containsKey(tos)) {
                        tos = (String) NetFlowUtil.dscpMapHash.get(tos);
                    }
                    tcpFlags = (String) indVect1.get(9);
                    // A source port of "-1" is shown as "*", but only for 12-element rows.
                    if (srcPort.equals("-1")) {
                        showPort = "*";
                    }
                    protID = (String) indVect1.get(7);
                    // Non-numeric traffic or packet strings throw NumberFormatException. The catch
                    // then stops all remaining rows and the bottom rule.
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

                // The groupBy values are distinct strings, so at most one block below applies.
                // COLA and COLB put counts in the address columns. COLC keeps the addresses'
                // application only. COLF keeps TOS, and COLG keeps TCP flags.
                if (groupBy != null) {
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

                   // Outer cells carry only their outside border and middle cells both side
                   // borders, so each row reads as one framed band. The row index i is passed for
                   // the row fill.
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

                    String TOS = "-";

                    // TOS is decoded only for full rows whose TOS column survives grouping (COLF
                    // or None). Example: 184 (binary 10111000) gives 184 >>> 5 = 5, bit 16 set as
                    // L, bit 8 set as H, bits 4 and 2 clear as N, so the result is "5 L H N N".
                    if ((!oldRaw) && (groupBy.equals("COLF") ||
                                      groupBy.equals("None"))) {
                        if (showTos) {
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
                        // In every other case the column shows "Any" when grouping replaced it,
                        // and "-" otherwise. In DSCP mode this also overwrites tos, so the mapped
                        // DSCP text appears only in the decoded case.
                        if (tos.equals("Any")) {
                            tos = "Any";
                            TOS = "Any";
                        }
                        else {
                            tos = "-";
                            TOS = "-";
                        }
                    }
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
                    // The single space is the default when flags are neither decoded nor "Any".
                    String tcpflag = " ";
                    // Flags are decoded only for full rows under COLG or None, as bits 32 U, 16 A,
                    // 8 P, 4 R, 2 S, 1 F. Unset bits give "" but keep their separating space.
                    // Example: 18 gives " A   S ".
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

            // A 0.2-point cell spanning all 10 columns draws the closing rule. It is skipped if
            // any row threw.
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

}
