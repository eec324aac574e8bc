package com.adventnet.netflow.beans;

import com.adventnet.netflow.flow.util.NetFlowUtil;
import com.adventnet.netflow.utils.CustomBean;
import com.lowagie.text.Element;
import com.lowagie.text.Font;
import com.lowagie.text.Phrase;
import com.lowagie.text.Rectangle;
import com.lowagie.text.pdf.PdfPCell;
import com.lowagie.text.pdf.PdfPTable;

import java.awt.Color;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Locale;
import java.util.ResourceBundle;

public class TPDFGenerators {

    /**
     * Read once when the class is initialized. Later changes to NetFlowUtil.Localevalue are not
     * seen by these methods.
     */
    private static String Locale1 = NetFlowUtil.Localevalue;
    private static Font headerFont2;
    private static Font whiteFont;
    private static Font whiteFont1;
    private static Font blueFont;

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
        ResourceBundle bundle = ResourceBundle.getBundle("WEB-INF/classes/resources/ApplicationResources", locale);
        PdfPTable table = new PdfPTable(4);
        ArrayList criteria = new ArrayList();
        criteria = (ArrayList) sessionHash.get("criteria");
        String criheading = (String) sessionHash.get("logicOp");
        // With exactly one criterion the operator does not matter, so a neutral heading is used.
        // With no criteria, or with more than one and an operator other than AND or OR, the raw
        // logicOp string becomes the heading. A null criteria list, or a null logicOp with two or
        // more criteria, throws here, before the try, and reaches the caller.
        if (criteria.size() == 1)
            criheading = bundle.getString("pdf.CriteriaList");
        else if (criteria.size() > 1 && criheading.equalsIgnoreCase("AND"))
            criheading = bundle.getString("pdf.CriteriaListMatchesall");
        else if (criteria.size() > 1 && criheading.equalsIgnoreCase("OR"))
            criheading = bundle.getString("pdf.CriteriaListMatchesany");
        // From here on, exceptions are only printed, including MissingResourceException for an
        // absent bundle key. The caller still gets the table, possibly with only some of the
        // criteria rows.
        try {
            //Header
            PdfPCell cell = new PdfPCell(new Phrase(criheading, whiteFont));
            cell.setHorizontalAlignment(Element.ALIGN_LEFT);
            cell.setVerticalAlignment(Element.ALIGN_TOP);
            // Spans all four columns so the heading forms a row of its own above the criteria.
            cell.setColspan(4);
            cell.setBackgroundColor(new Color(72, 145, 198));
            cell.setBorderColor(new Color(204, 204, 204));
            table.addCell(cell);

            //Criteria List
            String sel;
            // Every criterion must fill exactly the four table columns (1 + 3, 1 + 1 + 2 or 1 + 1
            // + 1 + 1). A row that adds fewer or more cells shifts every later criterion out of
            // its columns. A type that matches none of the branches adds no row at all.
            for (int i = 0; i < criteria.size(); i++) {
                // Every element must be a CustomBean with a non-null type. Anything else throws
                // inside the try and ends the loop early.
                CustomBean cb = (CustomBean) criteria.get(i);
                sel = cb.getType();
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
                    // NO_BORDER is 0, so this draws only the bottom edge. Only the last cell of
                    // each criterion row adds RIGHT, so no edge is drawn between cells of the same
                    // criterion.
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
                    // Renders as "From <low> to <high>" with both bounds taken unchanged from the
                    // bean.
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
                    // The value must parse as a decimal int. Otherwise a NumberFormatException
                    // leaves the loop through the catch below, and the table is returned with only
                    // the rows built so far.
                    int tosin = Integer.parseInt(cb.getValue1());
                    // Precedence comes from the top three bits, and each of the next four bits
                    // prints one letter, N when the bit is clear. Example: 184 (binary 10111000)
                    // gives 184 >>> 5 = 5; bit 16 is set, giving L; bit 8 is set, giving H; bits 4
                    // and 2 are clear, giving N and N. The result is "5   L   H   N   N".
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
                    // Same parse rule as the TOS branch: a non-numeric value stops the loop
                    // through the catch.
                    int flg = Integer.parseInt(cb.getValue1());
                    // Every flag keeps a fixed slot and a clear flag prints as a blank, so the
                    // string is always 11 characters and letters line up across rows. Example: 18
                    // (16 + 2) renders as "  A     S  ".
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
        // A single column. With the 100% width set below, the black fill of the middle row draws a
        // rule across the full width.
        PdfPTable table = new PdfPTable(1);
        PdfPCell cell = new PdfPCell(new Phrase(" ", headerFont2));  //spacing table
        cell.setHorizontalAlignment(Element.ALIGN_LEFT);
        cell.setVerticalAlignment(Element.ALIGN_BOTTOM);
        cell.setBorder(Rectangle.NO_BORDER);
        table.addCell(cell);
        // A fixed 0.5 height, a black background and no border turn this row into a thin line
        // between the two blank spacer rows.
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
        ResourceBundle bundle = ResourceBundle.getBundle("WEB-INF/classes/resources/ApplicationResources", locale);
        // A null type throws before the table exists. A null app throws inside the try, so an
        // empty header table is returned.
        String type = (String) sessionHash.get("type");
        String app = (String) sessionHash.get("app");
        // The column count must equal the number of header cells added below. That is 7 normally
        // and 8 for Conversation Details, which adds a separate percentage column. Adding or
        // removing a header cell means changing these numbers too.
        int sublength = 7;
        double appTotal = 0.0;
        ReportDetailsUtil reportDetailsU = new ReportDetailsUtil();
        if (type.equalsIgnoreCase("Conversation Details")) { //NO I18N
            sublength = 8;
            // Unboxed from the hash, so a missing appTotal throws NullPointerException here,
            // outside the try.
            appTotal = (Double) sessionHash.get("appTotal");
        }
        PdfPTable table = new PdfPTable(sublength);
        try {
            PdfPCell cell = new PdfPCell(new Phrase(bundle.getString("SourceIP"), whiteFont1));
            // For the network-level report types the first two columns hold networks rather than
            // single addresses. The address heading is replaced, not added, so the column count
            // stays the same.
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
            // TosIN and TosOUT reports label this column ToS; every other report shows DSCP.
            // Either way exactly one cell is added.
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
            if (type.equalsIgnoreCase("Conversation Details")) { //NO I18N
                // The total traffic for the report is shown in the heading, formatted by
                // getKiloMegaBytes from appTotal.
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
        // Set after the try, so even a partly built header table spans the full page width.
        table.setWidthPercentage(100f);
        return table;
    }

}
