package com.adventnet.netflow.beans;

import com.adventnet.netflow.flow.util.NetFlowUtil;
import com.lowagie.text.Element;
import com.lowagie.text.Font;
import com.lowagie.text.Phrase;
import com.lowagie.text.Rectangle;
import com.lowagie.text.pdf.PdfPCell;
import com.lowagie.text.pdf.PdfPTable;

import java.awt.Color;
import java.util.Hashtable;
import java.util.Locale;
import java.util.ResourceBundle;
import java.util.Vector;

public class TPDFGenerators {

    /**
     * This is read once when the class initializes. Later changes to NetFlowUtil.Localevalue do
     * not reach this class.
     */
    private static String Locale1 = NetFlowUtil.Localevalue;

    private static Font headerFont4;
    private static Font whiteFont;

    /**
     * Builds the three-column PDF table (entity, traffic, percentage bar) for an application,
     * source, destination, network, DSCP or TOS report.
     */
    public static PdfPTable displaytableApp(Hashtable sessionHash) {
        Locale L = new Locale(Locale1);
        // The bundle is looked up with the stored locale on every call. A missing key throws
        // MissingResourceException, which the catch below swallows.
        ResourceBundle bundle = ResourceBundle.getBundle("WEB-INF/classes/resources/ApplicationResources", L);

        PdfPTable table;
        PdfPCell cell;
        float tT = 0;
        // tT must be stored as a Float. This read sits outside the try, so a missing key or a
        // different type throws to the caller instead of returning a table.
        tT = ((Float) sessionHash.get("tT")).floatValue();

        table = new PdfPTable(3);
        Vector resVec = (Vector) sessionHash.get("resultVector");

        ReportDetailsUtil reportDetailsU = new ReportDetailsUtil();
        String app = (String) sessionHash.get("app");
        try {
            // Only these report keys add the first header cell. With any other value the header
            // row gets just two cells, and the traffic header falls into the first column.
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
                // Each row vector holds the traffic as a numeric string at index 0, the entity at
                // index 1 and the network mask at index 2.
                Vector contentVec = ((Vector) resVec.get(i));
                String entity = (String) contentVec.get(1);
                String srcdstMask = (String) contentVec.get(2);
                float traff = Float.parseFloat((String) contentVec.get(0));
                // Share of the total, rounded to a whole percent. For example, traff 250 and tT
                // 1000 give 25. Anything under 0.5% rounds to 0 and takes the "<1%" branch. If tT
                // is 0, the division gives Infinity, or NaN when traff is also 0, which Math.round
                // turns into Integer.MAX_VALUE or 0.
                int utilize = Math.round((traff * 100) / tT);
                // A fresh pair of nested tables is built for every row, because each is added into
                // that row's cell.
                PdfPTable table1 = new PdfPTable(2), table2 = new PdfPTable(2);
                float cellLength[] = new float[2];

                appName = "";
                if (app.equalsIgnoreCase("DscpIN") || app.equalsIgnoreCase("DscpOUT")) {//NO18N
                    // A DSCP code not found in dscpMapHash leaves appName empty, so the cell shows
                    // blank text. Only "Others" is shown as "Unaccounted".
                    if (!entity.equalsIgnoreCase("Others")) {
                        if (NetFlowUtil.dscpMapHash.containsKey(entity)) {
                            appName = (String) NetFlowUtil.dscpMapHash.get(entity);
                        }
                    } else {
                        appName = "Unaccounted";
                    }
                    cell = new PdfPCell(new Phrase(appName, headerFont4));
                } else if (app.equalsIgnoreCase("TosIN") || app.equalsIgnoreCase("TosOUT")) {//NO18N
                    // "-883" is matched before Integer.parseInt, so it is shown as NA and never
                    // decoded into bits.
                    if (entity.equalsIgnoreCase("-883")) {//NO18N
                        appName = "NA";
                    } else if (!entity.equalsIgnoreCase("Others")) {
                        // precedence, then the delay, throughput, reliability and cost bits
                        int tosin = Integer.parseInt(entity);
                        // Example: entity 184 has binary 10111000, so precedence 184 >>> 5 = 5,
                        // bit 16 set gives L, bit 8 set gives H, bits 4 and 2 clear give N, and
                        // the text is "5   L   H   N   N". Integer.parseInt throws on non-numeric
                        // text, which ends the loop through the catch below.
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

                // Shading is chosen by row index i, so all three cells of a row get the same
                // colour.
                fillColorForAlternativeRows(i, cell);
                table.addCell(cell);

                cell = new PdfPCell(new Phrase(reportDetailsU.getKiloMegaBytes(traff), headerFont4));
                cell.setHorizontalAlignment(Element.ALIGN_CENTER);
                cell.setVerticalAlignment(Element.ALIGN_BOTTOM);
                cell.setBorder(Rectangle.LEFT | Rectangle.RIGHT);
                cell.setBorderColor(new Color(72, 145, 198));

                fillColorForAlternativeRows(i, cell);
                table.addCell(cell);


                // A rounded share of 0 shows the text "<1%" with a thin green sliver, using the
                // fixed 2/99 widths.
                if (utilize == 0) {

                    cellLength[0] = 2.0f;
                    cellLength[1] = 99.0f;
                    table1.getDefaultCell().setBorder((int) PdfPCell.NO_BORDER);
                    table1.getDefaultCell().setBorderWidth(0.0f);
                    // The inner table gives the percentage text 30 parts and the bar 70 parts of
                    // the third column.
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

                    table1.addCell(table2);

                    cell = new PdfPCell(table1);
                    cell.setHorizontalAlignment(Element.ALIGN_CENTER);
                    cell.setVerticalAlignment(Element.ALIGN_BOTTOM);
                    cell.setBorder(Rectangle.RIGHT);
                    cell.setBorderColor(new Color(72, 145, 198));
                    fillColorForAlternativeRows(i, cell);
                    table.addCell(cell);

                } else {
                    // setWidths takes relative widths, so 30% gives a 30/70 split of filled bar
                    // and white remainder. At exactly 1% the fixed 2/98 split is used instead, so
                    // the bar stays visible.
                    if (utilize > 1) {
                        int remUtil = 100 - utilize;
                        cellLength[0] = (float) utilize;
                        cellLength[1] = (float) remUtil;
                    } else {
                        cellLength[0] = 2.0f;
                        cellLength[1] = 98.0f;
                    }
                    table1.getDefaultCell().setBorder((int) PdfPCell.NO_BORDER);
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
                    cell.setBackgroundColor(new Color(255, 0, 0));
                    // The bar is red from 75% up, magenta from 50 to 74, orange from 25 to 49 and
                    // green below 25.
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

}
