/*
 * Wraps one saved chart image into an A4 PDF, written to a temporary file, handed to
 * PDFServlet.sendPDF and then deleted.
 */
package com.adventnet.netflow.beans;

import com.lowagie.text.Document;
import com.lowagie.text.Image;
import com.lowagie.text.PageSize;
import com.lowagie.text.pdf.PdfWriter;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * A saved chart (the file "filename" in java.io.tmpdir, as the chart servlet serves it) as a one-page PDF,
 * sent under the chart's name with .pdf.
 */
public class DisplayChartPDFeeReqToPDF extends HttpServlet
{
    public void service(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException
    {
        String filename = request.getParameter("filename");
        // Names with "..", "/" or "\" are refused like a missing one, so only a file directly
        // inside java.io.tmpdir can be read.
        if (filename == null || filename.indexOf("..") != -1 || filename.indexOf('/') != -1 || filename.indexOf('\\') != -1)
        {
            throw new ServletException("Parameter 'filename' must be supplied");
        }
        File chart = new File(System.getProperty("java.io.tmpdir"), filename);
        if (!chart.exists())
        {
            throw new ServletException("File '" + chart.getAbsolutePath() + "' does not exist");
        }
        File pdf = File.createTempFile("chart", ".pdf");
        Document document = new Document(PageSize.A4);
        try
        {
            PdfWriter.getInstance(document, new FileOutputStream(pdf));
            document.open();
            Image image = Image.getInstance(chart.getAbsolutePath());
            // Shrinks the image, keeping its aspect ratio, to 72 points short of the page each
            // way; the A4 width of 595 points allows at most 523.
            image.scaleToFit(PageSize.A4.getWidth() - 72, PageSize.A4.getHeight() - 72);
            document.add(image);
        }
        catch (Exception e)
        {
            throw new ServletException(e);
        }
        finally
        {
            // Closing in finally finishes the document even when adding the image fails.
            document.close();
        }
        // Only a trailing .png is dropped: "traffic.png" is sent as "traffic.pdf", while "a.jpg"
        // becomes "a.jpg.pdf".
        PDFServlet.sendPDF(pdf, filename.replaceAll("\\.png$", "") + ".pdf", response);
        pdf.delete();
    }
}
