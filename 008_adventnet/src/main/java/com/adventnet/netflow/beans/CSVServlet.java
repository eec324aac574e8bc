/*
 * Exports a report as a CSV download built into a temp file under webapps/netflow/html.
 * fromWidgetView is checked first; otherwise topSites, then schFilePath, then the general case
 * decide the source. Widget view merges per-app session hashes through SchHandler. Top sites are
 * built with ReportDetailsBean.getAllSubApp from session data. A scheduled file named by
 * schFilePath is reused. The general session report goes through CSVGenerator, after a criteria
 * refresh in tabbed view. The result is streamed only if CReportPDFServlet.isAllowedReport accepts
 * it, and the temp file is deleted in finally. Failures before commit send a 500.
 */
package com.adventnet.netflow.beans;

import com.adventnet.netflow.schedule.SchHandler;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.Hashtable;
import java.util.Vector;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

public class CSVServlet extends HttpServlet
{

    public CSVServlet()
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
        // createTempFile creates an empty file, so the branch below normally deletes it before a
        // generator writes it again.
        String outputFile = File.createTempFile("Report", ".csv", new File(System.getProperty("server.home") + "/webapps/netflow/html")).getPath();
        String topSites = "";
        boolean fromWidgetView = false;
        boolean fromTabedView = false;
        if(request.getParameter("fromWidgetView") != null && request.getParameter("fromWidgetView").equalsIgnoreCase("true"))
            fromWidgetView = true;
        if(request.getParameter("fromTabedView") != null && request.getParameter("fromTabedView").equalsIgnoreCase("true"))
            fromTabedView = true;
        // Unlike the two flags above, topSites is later compared case-sensitively with "true".
        if(request.getParameter("topSites") != null)
            topSites = request.getParameter("topSites");
        File csvFile = new File(outputFile);
        if(csvFile.exists())
            csvFile.delete();
        else
            System.out.println("csvFile got generated in FirstTime");
        BufferedInputStream bis = null;
        BufferedOutputStream bos = null;
        try
        {
            boolean capacityPlanning = false;
            if(request.getParameter("fname") != null && request.getParameter("fname").equals("CapacityPlanning"))
                capacityPlanning = true;
            // Widget view takes precedence over topSites and schFilePath.
            if(!fromWidgetView)
            {
                if(topSites.equals("true"))
                {
                    // Missing session attributes are replaced with empty collections so
                    // getAllSubApp never receives null.
                    Hashtable topAppHash = new Hashtable();
                    if(session.getAttribute("topapphash") != null)
                        topAppHash = (Hashtable)session.getAttribute("topapphash");
                    Vector showed_Apps = new Vector();
                    if(session.getAttribute("dispApps") != null)
                        showed_Apps = (Vector)session.getAttribute("dispApps");
                    Hashtable finalHash = new Hashtable();
                    if(session.getAttribute("finalHash") != null)
                        finalHash = (Hashtable)session.getAttribute("finalHash");
                    ReportDetailsBean reportDetailsB = new ReportDetailsBean();
                    Hashtable resHash = reportDetailsB.getAllSubApp(topAppHash, showed_Apps, finalHash, (String)session.getAttribute("userTimeZone"));
                    // The generator finds its output path in the result hash under "csvfile".
                    resHash.put("csvfile", outputFile);
                    CSVGenerator.generateCSV(resHash);
                } else
                if(request.getParameter("schFilePath") != null && !request.getParameter("schFilePath").equals(""))
                {
                    outputFile = request.getParameter("schFilePath");
                    File tempFile = new File(outputFile);
                    // The encode/decode retry runs only when the file is missing and reqFrm is
                    // "CServ"; unlike the PDF servlet there is no session fallback.
                    if(!tempFile.exists() && "CServ".equalsIgnoreCase(request.getParameter("reqFrm")))
                        outputFile = URLDecoder.decode(new String(URLEncoder.encode(request.getParameter("schFilePath")).getBytes("UTF-8")),"UTF-8");
                } else
                {
                    if(fromTabedView)
                    {
                        // Requires sessHash1 with a "profID" entry; if either is missing, the
                        // NullPointerException is caught and becomes a 500. The refreshed criteria
                        // are stored back in the session before generation.
                        Hashtable sessionHash = (Hashtable)session.getAttribute("sessHash1");
                        ReportDetailsBean reportDetailsB1 = new ReportDetailsBean();
                        Hashtable criteriaList = reportDetailsB1.getCriteriaList((String)sessionHash.get("profID"));
                        sessionHash.put("criteria", criteriaList);
                        session.setAttribute("sessHash1", sessionHash);
                    }
                    CSVGenerator.generateCSV(outputFile, session, capacityPlanning);
                }
            } else
            {
                ReportDetailsBean reportDetailsB2 = new ReportDetailsBean();
                Hashtable mainHash = (Hashtable)session.getAttribute("profileHash");
                // In this hash profID is a Long, whereas sessHash1 holds it as a String.
                Hashtable criteriaList = reportDetailsB2.getCriteriaList(((Long)mainHash.get("profID")).toString());
                mainHash.put("criteria", criteriaList);
                // reportDet lists session attribute names. Each one names a Hashtable with
                // resultVector, app, an optional Float "tT" (0 when absent) and an optional
                // tableName ("" when absent).
                Vector repVec = (Vector)mainHash.get("reportDet");
                Hashtable retHash = new Hashtable();
                Vector csvDataVect = new Vector();
                for(int i = 0; i < repVec.size(); i++)
                {
                    String app = (String)repVec.get(i);
                    Hashtable tempHash = (Hashtable)session.getAttribute(app);
                    Vector resVect = (Vector)tempHash.get("resultVector");
                    float tT = 0.0F;
                    if(tempHash.get("tT") != null)
                        tT = ((Float)tempHash.get("tT")).floatValue();
                    String app1 = (String)tempHash.get("app");
                    String tblN = "";
                    if(tempHash.get("tableName") != null)
                        tblN = (String)tempHash.get("tableName");
                    // Per-report hashes are keyed from 1: res1, res2 and so on.
                    retHash.put("res" + (i + 1), tempHash);
                    // Names starting with "Conv" are turned into rows by getConvCsvDataVect using
                    // the table name; the others use getAppCsvDataVect with tT. Both append to the
                    // shared csvDataVect.
                    if(!app.startsWith("Conv"))
                        (new SchHandler()).getAppCsvDataVect(resVect, tT, app1, csvDataVect);
                    else
                        (new SchHandler()).getConvCsvDataVect(resVect, tblN, app1, csvDataVect);
                }

                retHash.put("csvDataVect", csvDataVect);
                CSVGenerator.generateCSV(outputFile, retHash, mainHash);
            }
            File file = new File(outputFile);
            if(file.exists() && CReportPDFServlet.isAllowedReport(file))
            {
                bis = new BufferedInputStream(new FileInputStream(file));
                // The download name comes from fname, so fname=CapacityPlanning gives
                // CapacityPlanning.csv; it defaults to Report.csv.
                String name = "Report.csv";
                if(request.getParameter("fname") != null && !request.getParameter("fname").equals(""))
                    name = request.getParameter("fname") + ".csv";
                response.resetBuffer();
                response.setContentType("application/force-download");
                response.setHeader("Cache-Control", "no-cache");
                response.setDateHeader("Expires", 0L);
                response.setHeader("Content-Length", String.valueOf(file.length()));
                // This replaces the earlier no-cache Cache-Control value.
                response.setHeader("Cache-Control", "must-revalidate");
                response.setHeader("Content-disposition", "attachment; filename=" + name);
                bos = new BufferedOutputStream(response.getOutputStream());
                byte input[] = new byte[1024];
                boolean eof = false;
                // Reads 1 KB at a time; eof is set when read returns -1 and stops the loop on the
                // next pass.
                do
                {
                    if(eof)
                        break;
                    int length = bis.read(input);
                    if(length == -1)
                        eof = true;
                    else
                        bos.write(input, 0, length);
                } while(true);
            }
        }
        catch(Exception ee)
        {
            ee.printStackTrace();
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
            catch(Exception ee) { }
            // Only the temp name is deleted; a scheduled file served from schFilePath stays on
            // disk.
            csvFile.delete();
        }
    }
}
