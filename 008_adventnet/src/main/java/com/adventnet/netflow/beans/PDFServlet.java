package com.adventnet.netflow.beans;

import com.adventnet.netflow.flow.util.NetFlowUtil;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * The PDF of the report values the report page left in the session ("sessHash"), laid out by the report
 * template html/<locale>_conReport.xml (_conReportIP.xml for an IP group, "ipgroup"); sent as MyReport.pdf.
 * Nothing is sent without pdf=true.
 */
public class PDFServlet extends HttpServlet
{
    public void service(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException
    {
        if (!"true".equalsIgnoreCase(request.getParameter("pdf")))
        {
            return;
        }
        String locale = NetFlowUtil.Localevalue.equalsIgnoreCase("zh") ? "zh_CN" : NetFlowUtil.Localevalue;
        String html = System.getProperty("server.home") + "/webapps/netflow/html/";
        String inputFile = html + locale + (request.getParameter("ipgroup") != null && !request.getParameter("ipgroup").equals("") ? "_conReportIP.xml" : "_conReport.xml");
        File pdf = new File(html + locale + "_report.pdf");
        synchronized (PDFServlet.class)
        {
            try
            {
                PDFGenerator.generatePDF(inputFile, pdf.getPath(), request.getSession(), request);
            }
            catch (Exception e)
            {
                e.printStackTrace();
                return;
            }
            sendPDF(pdf, "MyReport.pdf", response);
        }
    }

    /** Sends the file as a download under name; nothing when it was not written. */
    static void sendPDF(File pdf, String name, HttpServletResponse response) throws IOException
    {
        if (!pdf.exists())
        {
            return;
        }
        response.reset();
        response.setContentType("application/pdf");
        response.setHeader("Cache-Control", "must-revalidate");
        response.setDateHeader("Expires", 0);
        response.setHeader("Content-Length", String.valueOf(pdf.length()));
        response.setHeader("Content-Disposition", "attachment; filename=" + name);
        Files.copy(pdf.toPath(), response.getOutputStream());
    }
}
