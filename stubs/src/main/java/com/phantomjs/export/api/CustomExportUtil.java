// Stand-in for the page-export library's CustomExportUtil. The original renders the page in a headless
// browser; this stand-in renders no page: it writes the PDF file asked for (page size and margins from
// the PDFConfig) with iText, holding the page's address and the data handed to its drawing script.
package com.phantomjs.export.api;

import com.lowagie.text.Document;
import com.lowagie.text.Paragraph;
import com.lowagie.text.Rectangle;
import com.lowagie.text.pdf.PdfWriter;

import java.io.FileOutputStream;
import java.io.OutputStream;

public class CustomExportUtil {

    public static void exportFromPhantomjs(CustomExport export) throws Exception {
        if (export.outType != null && !"pdf".equalsIgnoreCase(export.outType)) {
            throw new IllegalArgumentException("Only PDF export is supported: " + export.outType);
        }
        PDFConfig c = export.pdfConfig != null ? export.pdfConfig : new PDFConfig(8.27, 11.69);
        Document doc = new Document(new Rectangle((float) (c.width * 72), (float) (c.height * 72)), 36, 36, (float) (c.headerHeight * 72), (float) (c.footerHeight * 72));
        try (OutputStream out = new FileOutputStream(export.fileName)) {
            PdfWriter.getInstance(doc, out);
            doc.open();
            doc.add(new Paragraph(export.url));
            if (export.script != null) {
                doc.add(new Paragraph(export.script));
            }
            doc.close();
        }
    }
}
