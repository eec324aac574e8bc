package com.adventnet.netflow.beans;

import com.adventnet.netflow.flow.util.NetFlowUtil;
import com.lowagie.text.Element;
import com.lowagie.text.Font;
import com.lowagie.text.Image;
import com.lowagie.text.Phrase;
import com.lowagie.text.Rectangle;
import com.lowagie.text.pdf.PdfPCell;
import com.lowagie.text.pdf.PdfPTable;

import java.awt.Color;
import java.io.File;
import java.util.Hashtable;
import java.util.Locale;
import java.util.ResourceBundle;

/**
 * Static builders for the header tables of NetFlow PDF reports. Each call builds a new PdfPTable
 * from values held in a session Hashtable.
 */
public class TPDFGenerators {
    /**
     * Read once when the class is loaded. Later changes to NetFlowUtil.Localevalue do not reach
     * this class.
     */
    private static String Locale1 = NetFlowUtil.Localevalue;
    private static Font headerFont;
    private static Font headerFont1;
    private static Font headerFont2;
    private static Font headerFont4;

    /**
     * To get the top heading details for Traffic with ApplicationGroup Report
     */

    public static PdfPTable gettopheadingsappgroup(Hashtable sessionHash)
    {
       // Five columns. The banner, title and rule rows span all five. Each detail row is label,
       // value, blank, label, value, and a closing rule follows.
       PdfPTable table = new PdfPTable(5);
                Locale L = new Locale(Locale1);
                // The locale string is used as a language code. A missing bundle throws here,
                // before the try.
                ResourceBundle bundle = ResourceBundle.getBundle("WEB-INF/classes/resources/ApplicationResources", L);
                Image img = null;
                PdfPCell cell;
                String paramValue;
                float percent;
                float height;
                String jbosshome=System.getProperty("jboss.home.dir");
                // If jboss.home.dir is unset, the concatenation puts the text "null" in the path,
                // and Image.getInstance then fails inside the try.
                String path1="file://"+jbosshome+File.separator+"applications"+File.separator+"extracted"+File.separator+"NetFlowAnalyzer.eear"+File.separator+"NetFlowAnalyzer.ear"+File.separator+"NetFlowClient.war"+File.separator+"images"+File.separator+"pdfbanner.jpg";
                ((Boolean) sessionHash.get("isBuss")).booleanValue();
                String graphheading = (String) sessionHash.get("type");
                // These two lookups sit outside the try, so a missing key throws
                // MissingResourceException to the caller. The start and end time keys are read
                // inside it.
                String routername = bundle.getString("RouterName") + " :";
                String interfacename = bundle.getString("InterfaceName") + " :";

                // Any failure in here, such as a missing image file, stops adding cells and is
                // only printed. The caller still gets the table with whatever rows were added
                // before the failure, widened below.
                try {
                    percent = 85;
                    img = Image.getInstance(path1);
                    img.scalePercent(percent);

                    // With fit set to true the image is scaled to the cell, so the fixed height of
                    // 43 points bounds the banner whatever scalePercent left.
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
                    // An empty cell with a 0.5-point fixed height and a black background draws a
                    // thin line across all five columns.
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

                // Applied even when the try failed partway, so a partial table still spans the
                // full width.
                percent = 100;
                table.setWidthPercentage(percent);

        return table;
    }

    /**
     * To get the lower headings details for Traffic with Application Report
     */
    public static PdfPTable getlowerheadings(Hashtable sessionHash1) {
        Locale L = new Locale(Locale1);
        ResourceBundle bundle = ResourceBundle.getBundle("WEB-INF/classes/resources/ApplicationResources", L);
        Image img = null;
        PdfPCell cell, cell1;

        float height, percent;
        percent = 85;
        int length = 0;
        String type = (String) sessionHash1.get("type");
        // Left empty unless type is a traffic report, so every later "1Min" test is false for
        // troubleshoot. The extra columns are kept out of that layout by the paired type check.
        String datapoints = "";

       // type must be non-null, and a traffic report must carry a non-null "datapoints" entry.
       // Otherwise equalsIgnoreCase throws before any table exists. Any other type leaves length
       // at 0.
       if (type.equalsIgnoreCase("traffic report")) {
            datapoints = (String) sessionHash1.get("datapoints");
            if (datapoints.equalsIgnoreCase("1Min"))
                length = 6;
            else
                length = 8;
        } else if (type.equalsIgnoreCase("troubleshoot")) {
            length = 5;
        }

        // Every row added below must fill exactly this many columns. That is 8 for a traffic
        // report whose datapoints is not "1Min", 6 for a 1Min traffic report and 5 for
        // troubleshoot. Adding or dropping a cell in one branch shifts every later cell into the
        // wrong column.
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
            // Max and Min span two columns only in the 8-column layout, so the first header row
            // counts 1+1+2+2+1+1 = 8. In the 6- and 5-column layouts each takes one column.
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

            // Without this heading a 1Min traffic report would have 5 headings for 6 columns.
            if (type.equalsIgnoreCase("traffic report")) {
                cell = new PdfPCell(new Phrase(bundle.getString("Percentile"), headerFont2));
                cell.setHorizontalAlignment(Element.ALIGN_CENTER);
                cell.setVerticalAlignment(Element.ALIGN_MIDDLE);
                cell.setBackgroundColor(new Color(204, 204, 204));
                cell.setBorderColor(new Color(245, 245, 245));
                cell.setBorder(Rectangle.LEFT|Rectangle.RIGHT);
                table.addCell(cell);
            }

             // This second header row exists only in the 8-column layout. It puts blanks under
             // Category and Total, then "1 Min" and the datapoints label under each of Max and
             // Min, then blanks under Avg and Percentile, giving 2+2+2+2 = 8 cells. The blanks use
             // RIGHT|BOTTOM borders so they close the TOP-bordered cells above into one visual
             // block.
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
            height = 2;
            percent = 85;
            table1.getDefaultCell().setBorder(Rectangle.NO_BORDER);
            table1.getDefaultCell().setBorderWidth(0);
            // Two relative widths, one for each of the two columns of table1.
            String cellWidth = "30,70";
            int widths[] = tokenizeInt(cellWidth);
            table1.setWidths(widths);
            String jbosshome = System.getProperty("jboss.home.dir");
            String path = "file://" + jbosshome + File.separator + "applications" + File.separator + "extracted" + File.separator + "NetFlowAnalyzer.eear" + File.separator + "NetFlowAnalyzer.ear" + File.separator + "NetFlowClient.war" + File.separator + "images" + File.separator + "pdftrfIn1.gif";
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
            // Spans both columns so the spacer forms its own row beneath the icon and label.
            cell1.setColspan(2);
            table1.addCell(cell1);

            cell = new PdfPCell(table1);
            cell.setHorizontalAlignment(Element.ALIGN_CENTER);
            cell.setVerticalAlignment(Element.ALIGN_TOP);
            cell.setBorderColor(new Color(204, 204, 204));
            table.addCell(cell);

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

            // The "1 Min" peak comes first and this datapoints-level peak second, matching the
            // order of the sub-headings under Max. In the 8-column layout the row is label, total,
            // peak, table peak, min, table min, avg and percentile, which is 8 cells.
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

            // Same order under Min: the 1-minute minimum first, then the datapoints-level minimum.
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

            // Percentile appears in both traffic layouts but not for troubleshoot, matching the
            // heading added only for traffic reports.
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
            table2.getDefaultCell().setBorder(Rectangle.NO_BORDER);
            table2.getDefaultCell().setBorderWidth(0);
            cellWidth = "30,70";
            widths = tokenizeInt(cellWidth);
            table2.setWidths(widths);
            jbosshome = System.getProperty("jboss.home.dir");
            path = "file://" + jbosshome + File.separator + "applications" + File.separator + "extracted" + File.separator + "NetFlowAnalyzer.eear" + File.separator + "NetFlowAnalyzer.ear" + File.separator + "NetFlowClient.war" + File.separator + "images" + File.separator + "pdftrfOut1.gif";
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
            // height is still 2 from the first row, so both label cells get the same spacer.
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
        // datapoints is only read for traffic reports. For troubleshoot it stays empty, so this
        // test is true on every path and the table is always widened to 100%.
        if (!datapoints.equalsIgnoreCase("1Min") || !type.equalsIgnoreCase("troubleshoot")) {
            percent = 100;
            table.setWidthPercentage(percent);
        }

        return table;

    }
}
