package com.adventnet.netflow.beans;

import com.adventnet.netflow.flow.util.NetFlowUtil;
import com.adventnet.netflow.npm.NfToOpManPortUpdate;
import com.lowagie.text.Document;
import com.lowagie.text.Element;
import com.lowagie.text.Font;
import com.lowagie.text.Phrase;
import com.lowagie.text.pdf.BaseFont;
import com.lowagie.text.pdf.PdfPCell;
import com.lowagie.text.pdf.PdfPTable;

import java.awt.Color;
import java.util.Hashtable;
import java.util.Locale;
import java.util.ResourceBundle;
import java.util.Vector;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

public class ComparePdfGenerator {

    private static String localeval = NetFlowUtil.Localevalue;

    private static BaseFont bf = null;
    private static Font headerFont = new Font();
    private static Font headerFont1 = new Font();
    private static Font headerFont2 = new Font();
    private static Font headerFont3 = new Font();
    private static Font headerFont4 = new Font();

    /**
     * Evaluated once, when the class loads.
     */
    private static boolean fromOpm = NfToOpManPortUpdate.getInstance()
            .isOpManagerInstalled();
    public static Color cellBackColor = new Color(206, 206, 206);
    public static Color cellValBackColor = new Color(247, 247, 247);
    static {
        try {
            String localeval = NetFlowUtil.Localevalue;
            // "zh" is matched anywhere in the locale value, while "ja" and "ko" need an exact
            // match. Any other value falls back to Helvetica with Cp1252.
            if (localeval.indexOf("zh") != -1) {
                bf = BaseFont.createFont("STSong-Light", "UniGB-UCS2-H", false);
            } else if (localeval.equals("ja")) {
                bf = BaseFont.createFont("KozMinPro-Regular", "UniJIS-UCS2-H",
                        false);
            } else if (localeval.equals("ko")) {
                bf = BaseFont.createFont("HYGoThic-Medium", "UniKS-UCS2-H",
                        false);
            } else {
                bf = BaseFont.createFont("Helvetica", "Cp1252", false);
            }
            headerFont = new Font(bf, 10, Font.NORMAL, Color.black);
            headerFont3 = new Font(bf, 6, Font.NORMAL, Color.black);
            headerFont4 = new Font(bf, 8, Font.BOLD, Color.black);


        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void writeSpeed(Document document, Hashtable speedData) {
        try {
            // The bundle locale comes from the value read when the class loaded, not from the
            // request.
            Locale locale = new Locale(localeval);
            ResourceBundle bundle = ResourceBundle.getBundle(
                    "resources/ApplicationResources", locale);
            String graphOption = (String) speedData.get("graphOption");
            // Only the percentage option writes a row. Any other option leaves the document
            // unchanged. A missing option or speed value throws, and the catch below drops it.
            if (graphOption.equalsIgnoreCase("percentage")) {
                long speed = (Long) speedData.get("speed");
                long tempSpeed = (Long) speedData.get("tempSpeed");
                String speedValue = (String) speedData.get("speedValue");
                String outSpeed = (String) speedData.get("outSpeed");
                PdfPTable table = new PdfPTable(1);
                PdfPCell cell = null;

                // Differing speeds list the in and out rates separately. Equal speeds show a
                // single value.
                if (speed != tempSpeed) {
                    cell = new PdfPCell(new Phrase(
                            bundle.getString("Utilization") + " "
                                    + bundle.getString("Globalreport.msg12")
                                    + " " + speedValue + " " + "(in)" + " "
                                    + outSpeed + " " + "(out)", headerFont3));

                } else {
                    cell = new PdfPCell(new Phrase(
                            bundle.getString("Utilization") + " "
                                    + bundle.getString("Globalreport.msg12")
                                    + " " + speedValue, headerFont3));
                }
                cell.setHorizontalAlignment(Element.ALIGN_LEFT);
                cell.setBackgroundColor(Color.white);
                cell.setBorderColor(Color.white);
                cell.setFixedHeight(15f);
                table.addCell(cell);
                document.add(table);
            }
        } catch (Exception e) {
            System.out.println(e.getCause());
        }
    }

    public static void generatePDFCompare2(String pdfFileName,
            HttpSession session, HttpServletRequest request,
            Vector interfaceVector) {
        try {
            // The session argument is always replaced by the request's session, which getSession()
            // creates if none exists.
            session = request.getSession();
            Hashtable sessHash1 = (Hashtable) session.getAttribute("sessHash");
            // The sessHash attribute is passed on even when it is null.
            generatePDFCompare2(pdfFileName, sessHash1, interfaceVector);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


}
