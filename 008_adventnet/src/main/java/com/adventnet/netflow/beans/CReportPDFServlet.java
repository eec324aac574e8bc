/*
 * Serves a report as a PDF, or as a CSV when a scheduled path ends in .csv, but only when the
 * request carries pdf=true. It picks a locale-specific XML template: plain, IP-group or alert. It
 * then either has PDFGenerator write into a fresh temp file under webapps/netflow/html, or reuses
 * a scheduled file named by schFilePath or remembered in the session. The file is streamed back
 * only if isAllowedReport accepts it. The temp file is deleted in finally on every path.
 */
package com.adventnet.netflow.beans;

import com.adventnet.netflow.flow.util.NetFlowUtil;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.net.URLDecoder;
import java.net.URLEncoder;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

public class CReportPDFServlet extends HttpServlet
{

    public CReportPDFServlet()
    {
    }

    public void init()
        throws ServletException
    {
    }

    public void service(HttpServletRequest request, HttpServletResponse response)
        throws ServletException, IOException
    {
        HttpSession session = request.getSession();
        // Any value other than "true" (case-insensitive), or no value, returns an empty response
        // with nothing generated; the session is still created first.
        if(request.getParameter("pdf") == null || !request.getParameter("pdf").equalsIgnoreCase("true"))
            return;
        PDFGenerator pdfG = new PDFGenerator();
        NetFlowUtil.getInstance();
        String Locale = NetFlowUtil.Localevalue;
        // Template names are built as locale + suffix, so "zh" gives zh_CN_conReport.xml.
        if(Locale.equalsIgnoreCase("zh"))
            Locale = "zh_CN";
        String inputFile = System.getProperty("server.home") + "/webapps/netflow/html/" + Locale + "_conReport.xml";
        if(request.getParameter("ipgroup") != null && !request.getParameter("ipgroup").equals(""))
            inputFile = System.getProperty("server.home") + "/webapps/netflow/html/" + Locale + "_conReportIP.xml";
        // Checked after ipgroup, so when both parameters are set the alert template wins.
        if(request.getParameter("alert") != null && !request.getParameter("alert").equals(""))
            inputFile = System.getProperty("server.home") + "/webapps/netflow/html/" + Locale + "_alertReport.xml";
        // createTempFile already creates an empty file, so the exists() branch normally deletes it
        // and generatePDF writes the file afresh.
        String outputFile = File.createTempFile(Locale + "_conReport", ".pdf", new File(System.getProperty("server.home") + "/webapps/netflow/html")).getPath();
        File pdfFile = new File(outputFile);
        if(pdfFile.exists())
            pdfFile.delete();
        else
            System.out.println("CReportPdf got generated in FirstTime");
        BufferedInputStream bis = null;
        BufferedOutputStream bos = null;

        try
        {
          if(request.getParameter("schFilePath") != null && !request.getParameter("schFilePath").equals(""))
          {
              // With a scheduled path no PDF is generated; pdfFile still points at the temp name
              // and is the only file removed in finally.
              outputFile = request.getParameter("schFilePath");
              File tempFile = new File(outputFile);
              // A path that exists as given is remembered under "schFile" in the session for later
              // requests.
              if(tempFile.exists())
                  session.setAttribute("schFile",outputFile);
              else
              {
                  // Retries with the parameter passed through URLEncoder and back through
                  // URLDecoder as UTF-8.
                  outputFile = URLDecoder.decode(new String(URLEncoder.encode(request.getParameter("schFilePath")).getBytes("UTF-8")),"UTF-8");
                  tempFile = new File(outputFile);
                  // The retried path is used only when reqFrm is "CServ"; otherwise the session's
                  // schFile is used, and if that is null, new File(null) throws and the catch
                  // sends a 500.
                  if("CServ".equalsIgnoreCase(request.getParameter("reqFrm")) && tempFile.exists())
                      session.setAttribute("schFile",outputFile);
                  else
                      outputFile = (String) session.getAttribute("schFile");
              }
          }
          else
              pdfG.generatePDF(inputFile, outputFile, session, request);
          File file = new File(outputFile);
          // A file that is missing or rejected leaves the response empty with the default status.
          if(file.exists() && isAllowedReport(file))
          {
              bis = new BufferedInputStream(new FileInputStream(file));
              response.resetBuffer();
              if(outputFile.endsWith(".csv"))
                  response.setContentType("application/force-download");
              else
                  response.setContentType("application/pdf");
              response.setHeader("Cache-Control","no-cache");
              // setHeader replaces the earlier value, so only must-revalidate is sent as
              // Cache-Control.
              response.setHeader("Cache-Control","must-revalidate");
              response.setDateHeader("Expires", 0L);
              response.setHeader("Content-Length", String.valueOf(file.length()));
              bos = new BufferedOutputStream(response.getOutputStream());
              // Copies in 1 KB chunks until read returns -1.
              byte input[] = new byte[1024];
              boolean eof = false;
              while(!eof)
              {
                  int length = bis.read(input);
                  if(length == -1)
                      eof = true;
                  else
                      bos.write(input, 0, length);
              }
          }
        }
        catch(Exception ee)
        {
          ee.printStackTrace();
          // sendError is attempted only before the response is committed, since after streaming
          // has begun it would throw.
          if(!response.isCommitted())
              response.sendError(HttpServletResponse.SC_INTERNAL_SERVER_ERROR);
         }
         finally
         {
          try
          {
             if(bis != null)
                 bis.close();
             if(bos != null)
                 bos.close();
            }
            catch(Exception ee)
            {
            }
            pdfFile.delete();
         }
    }

    /**
     * Canonical paths resolve ".." and symbolic links before the check. The trailing separator
     * keeps sibling directories out: with server.home /opt/nf, /opt/nf/a.PDF passes but
     * /opt/nf2/a.pdf fails. The extension match is case-insensitive. CSVServlet relies on this
     * check too.
     */
    static boolean isAllowedReport(File file)
        throws IOException
    {
        String base = new File(System.getProperty("server.home")).getCanonicalPath() + File.separator;
        String name = file.getCanonicalPath();
        String lower = name.toLowerCase();
        return name.startsWith(base) && (lower.endsWith(".pdf") || lower.endsWith(".csv"));
    }
}
