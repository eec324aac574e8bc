/*
 * Returns a pie chart image for the session's ReportDetailsBean ("repDetBean"). The bean writes
 * the image into java.io.tmpdir, and JFreeChart's ServletUtilities.sendTempFile sends it. Without
 * that bean the response is left empty.
 */
package com.adventnet.netflow.beans;

import java.io.File;
import java.io.IOException;
import java.util.Vector;
import java.util.logging.Logger;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import org.jfree.chart.servlet.ServletUtilities;

public class GeneratePieServlet extends HttpServlet
{
 private static Logger nfLogger = Logger.getLogger("com.adventnet.netflow");
 public GeneratePieServlet()
 {
 }
 public void init()throws ServletException
    {
    }

 public void service(HttpServletRequest request, HttpServletResponse response)throws ServletException, IOException
 {
    HttpSession session=request.getSession();
    String dataKey=request.getParameter("pieDataKey");
    String pieTitle=request.getParameter("pieTitle");
    String graphSize=request.getParameter("graphSize");
    String ipID = "";
    // "1" maps to small and "2" to large; any other value passes through unchanged.
    if(graphSize!=null && !graphSize.equals("") ) {
        if(graphSize.equals("1"))
            graphSize="small";
        if(graphSize.equals("2"))
            graphSize="large";
    }

    ReportDetailsBean rBean = (ReportDetailsBean)session.getAttribute("repDetBean");
    if(request.getParameter("ipID")!=null)
        ipID = request.getParameter("ipID");
    // A missing ipID becomes "", which is not "false", so the title is still replaced by the first
    // header entry.
    if(!ipID.equalsIgnoreCase("false") && rBean!=null) {
        Vector header = rBean.getHeaderDetailsIP(ipID);
        pieTitle=(String)header.get(0);
    }
    if(rBean!=null) {
        String fileName=rBean.generatePieChartHandler(dataKey,pieTitle,graphSize,session);
        String tempDirName = System.getProperty("java.io.tmpdir") + File.separator + fileName;
        File tempFile = new File(tempDirName);
        response.setHeader("Cache-Control", "no-cache");
        response.setHeader("Pragma", "no-cache");
        response.setDateHeader("Expires", 0);
        // No-cache headers are already set when a missing image raises the ServletException.
        if (!tempFile.exists()){
            throw new ServletException("Chart image not found");
        }
        ServletUtilities.sendTempFile(tempFile, response);
    }
 }
}
