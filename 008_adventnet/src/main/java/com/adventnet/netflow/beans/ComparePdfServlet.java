package com.adventnet.netflow.beans;

import com.adventnet.netflow.flow.util.NetFlowUtil;

import java.io.File;
import java.io.IOException;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * The PDF of a comparison report over the devices of ReportDetailsBean.devVect: ComparePdfGenerator's first
 * form over the session's "sessionHash", or with compare2 its second form over "sessHash"; sent as
 * MyReport.pdf. Nothing is sent without pdf=true.
 */
public class ComparePdfServlet extends HttpServlet
{
    public void service(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException
    {
        if (!"true".equalsIgnoreCase(request.getParameter("pdf")))
        {
            return;
        }
        String locale = NetFlowUtil.Localevalue.equalsIgnoreCase("zh") ? "zh_CN" : NetFlowUtil.Localevalue;
        File pdf = new File(System.getProperty("server.home") + "/webapps/netflow/html/" + locale + "_compareReport.pdf");
        synchronized (ComparePdfServlet.class)
        {
            pdf.delete();
            if (request.getParameter("compare2") != null && !request.getParameter("compare2").equals(""))
            {
                ComparePdfGenerator.generatePDFCompare2(pdf.getPath(), request.getSession(), request, ReportDetailsBean.devVect);
            }
            else
            {
                ComparePdfGenerator.generatePDFCompare(pdf.getPath(), request.getSession(), request, ReportDetailsBean.devVect);
            }
            PDFServlet.sendPDF(pdf, "MyReport.pdf", response);
        }
    }
}
