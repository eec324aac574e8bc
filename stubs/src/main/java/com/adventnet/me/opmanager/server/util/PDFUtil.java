// Stand-in for the monitoring host's PDFUtil: the credential test report as a PDF table (handed on to
// iText).
package com.adventnet.me.opmanager.server.util;

import com.lowagie.text.Document;
import com.lowagie.text.Element;
import com.lowagie.text.Font;
import com.lowagie.text.FontFactory;
import com.lowagie.text.Paragraph;
import com.lowagie.text.pdf.PdfPTable;
import com.lowagie.text.pdf.PdfWriter;

import java.io.File;
import java.io.FileOutputStream;
import java.util.List;
import java.util.Properties;

public class PDFUtil {

    /** Row keys of a credential test result, in the order of the report's columns. */
    private static final String[] CREDENTIAL_KEYS = {"displayName", "protocol", "result", "reason"};

    public void getCredentialCheckReportsPDF(String fileName, List<Properties> rows, String[] fieldHeader, String title) throws Exception {
        File f = new File(fileName);
        if (f.getParentFile() != null) {
            f.getParentFile().mkdirs();
        }
        Document doc = new Document();
        try (FileOutputStream out = new FileOutputStream(f)) {
            PdfWriter.getInstance(doc, out);
            doc.open();
            Paragraph heading = new Paragraph(title, FontFactory.getFont(FontFactory.HELVETICA_BOLD, 14));
            heading.setAlignment(Element.ALIGN_CENTER);
            doc.add(heading);
            doc.add(new Paragraph(" "));
            PdfPTable table = new PdfPTable(fieldHeader.length);
            table.setWidthPercentage(100);
            Font bold = FontFactory.getFont(FontFactory.HELVETICA_BOLD, 10);
            Font normal = FontFactory.getFont(FontFactory.HELVETICA, 10);
            for (String h : fieldHeader) {
                table.addCell(new Paragraph(h, bold));
            }
            for (Properties p : rows) {
                for (int i = 0; i < fieldHeader.length; i++) {
                    String v = i < CREDENTIAL_KEYS.length ? p.getProperty(CREDENTIAL_KEYS[i]) : null;
                    table.addCell(new Paragraph(v == null ? "" : v, normal));
                }
            }
            doc.add(table);
            doc.close();
        } finally {
            if (doc.isOpen()) {
                doc.close();
            }
        }
    }
}
