package com.adventnet.netflow.beans;

import com.adventnet.netflow.flow.util.NetFlowUtil;

import java.io.File;
import java.io.IOException;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * The PDF of a bill (BillingPDFGenerator, over the session's "bDetailsHash"): the device devName, the bill
 * table tableName and the graph imageName the billing page gave; sent as MyReport.pdf. Nothing is sent
 * without pdf=true.
 */
public class BillingPDFServlet extends HttpServlet
{
    public void service(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException
    {
        if (!"true".equalsIgnoreCase(request.getParameter("pdf")))
        {
            return;
        }
        String locale = NetFlowUtil.Localevalue.equalsIgnoreCase("zh") ? "zh_CN" : NetFlowUtil.Localevalue;
        File pdf = new File(System.getProperty("server.home") + "/webapps/netflow/html/" + locale + "_billReport.pdf");
        synchronized (BillingPDFServlet.class)
        {
            pdf.delete();
            try
            {
                new BillingPDFGenerator().generatePDF(pdf.getPath(), request.getSession(), request, request.getParameter("devName"),
                        request.getParameter("tableName"), request.getParameter("imageName"));
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }
            PDFServlet.sendPDF(pdf, "MyReport.pdf", response);
        }
    }
}
