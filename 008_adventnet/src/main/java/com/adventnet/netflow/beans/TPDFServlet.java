/*
 * Handles a PDF report export request when the pdf parameter is "true", and otherwise does
 * nothing. It reads the request flags and creates an empty temporary file under
 * server.home/webapps/netflow/html, named after the locale. A TPDFGenerators call chosen by those
 * flags writes the report into that file. The file is then streamed back as an attachment and
 * deleted. Session attributes sessHash1 and profileHash supply the profile and the report data,
 * and a criteria list is added to them before generation.
 */
package com.adventnet.netflow.beans;

import com.adventnet.netflow.flow.util.NetFlowUtil;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.Hashtable;
import java.util.Vector;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

public class TPDFServlet extends HttpServlet 
{	

    public TPDFServlet() {
    }

    public void init() throws ServletException {
       
    }

    public void service(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
        HttpSession session = request.getSession();
		boolean con = false;
		boolean troubleshoot = false;
		boolean indivitualgraph = false;
		boolean ipreport = false;
		boolean fromWidgetView = false;
		boolean fromTabedView = false;
		boolean capacityPlanning = false;
        // If pdf is missing or has any other value, nothing is written to the response.
        if (request.getParameter("pdf") != null && request.getParameter("pdf").equalsIgnoreCase("true")) {
        	TPDFGenerators tpdfObject = new TPDFGenerators();
			
			// the locale "zh" is used as "zh_CN" in the output file name
			String Locale = NetFlowUtil.getInstance().Localevalue;
			// The flags con, troubleshoot, indivitualgraph, ipreport and CapacityPlanning are set
			// by any non-empty value, whatever its text.
			if(request.getParameter("con") != null && !request.getParameter("con").equals(""))
			{
				con = true;
			}
			if(request.getParameter("troubleshoot") != null && !request.getParameter("troubleshoot").equals(""))
			{
				troubleshoot = true;
			}
			// A non-empty indivitualgraph or conversationgraph parameter sets the same flag; &&
			// binds tighter than ||, so each null check stays paired with its own emptiness check.
			if(request.getParameter("indivitualgraph") != null && !request.getParameter("indivitualgraph").equals("")||request.getParameter("conversationgraph") != null && !request.getParameter("conversationgraph").equals(""))
			{
				
				indivitualgraph = true;
			}
			if(request.getParameter("ipreport") != null && !request.getParameter("ipreport").equals(""))
			{
				
				ipreport = true;
			}
			if(request.getParameter("CapacityPlanning") != null && !request.getParameter("CapacityPlanning").equals(""))
			{
				
				capacityPlanning = true;
			}
			// The fromWidgetView and fromTabedView flags need the value "true", in any case, not
			// just a non-empty value.
			if(request.getParameter("fromWidgetView") != null && request.getParameter("fromWidgetView").equalsIgnoreCase("true"))
			{
				fromWidgetView = true;
			}
			if(request.getParameter("fromTabedView") != null && request.getParameter("fromTabedView").equalsIgnoreCase("true"))
			{
				fromTabedView = true;
			}
			if(Locale.equalsIgnoreCase("zh")) {
				Locale = "zh_CN";
			}
			
			// createTempFile puts a generated unique part between the prefix and ".pdf", for
			// example zh_CN_conReport…pdf. It throws IOException outside the try if the directory
			// is unusable, and that exception propagates out of service.
			String outputFile = File.createTempFile(Locale+"_conReport", ".pdf", new File(System.getProperty("server.home") + "/webapps/netflow/html")).getPath(); 
	        File file = new File(outputFile);
	        // the file of an earlier request must not go out when this one writes none
	        file.delete();
	        BufferedInputStream bis = null;
	        BufferedOutputStream bos = null;
	        try {
	            // Branch order: the widget view wins first. Otherwise capacity planning wins over
	            // the individual graph, and only the plain report receives the con, troubleshoot
	            // and ipreport flags.
	            if ( !fromWidgetView ){
					
	            	if ( capacityPlanning ) {
	            		tpdfObject.generatePDF(outputFile , session, request);
	            	}
					else if ( !indivitualgraph ) {
						if (fromTabedView) {
							// sessHash1 holds profID as a String; the criteria list is put into
							// the same hash, and the attribute is set again so that the session
							// carries it into generatePDF.
							Hashtable sessionHash = (Hashtable)session.getAttribute("sessHash1");
							String profID = (String)sessionHash.get("profID");
							ReportDetailsBean mb = new ReportDetailsBean();
							Hashtable criteriaList = mb.getCriteriaList(profID);
							sessionHash.put("criteria",criteriaList);
							session.setAttribute("sessHash1", sessionHash);
						}
						tpdfObject.generatePDF(outputFile , session, request,con,troubleshoot,ipreport);
					}
					else {
						tpdfObject.generateindgraphPDF(outputFile , session, request, indivitualgraph);
	            	}
	            }
	            else	{
	            	// profileHash holds profID as a Long and reportDet as a Vector of session
	            	// attribute names. Each present attribute is stored under res plus its 1-based
	            	// position, so an absent one leaves a gap: names [a, b, c] with b missing give
	            	// res1 and res3.
	            	Hashtable mainHash = (Hashtable) session.getAttribute("profileHash");
					ReportDetailsBean mb = new ReportDetailsBean();
					Hashtable criteriaList = mb.getCriteriaList(((Long)mainHash.get("profID")).toString());
					mainHash.put("criteria",criteriaList);
					Vector repVec = (Vector)mainHash.get("reportDet");
					Hashtable retHash = new Hashtable();
					for (int i = 0; i < repVec.size(); i++) {
						if (session.getAttribute((String)repVec.get(i)) != null) {
							Hashtable tempHash = (Hashtable)session.getAttribute((String)repVec.get(i));
							retHash.put("res"+(i+1),tempHash);
						}	
					}
	            	tpdfObject.generatePDF(outputFile , retHash,mainHash);
	            }
						
	            // Only a file that exists after generation is streamed; otherwise the response is
	            // left untouched.
	            file = new File(outputFile);
	            if (file.exists()) {	            	
	                bis = new BufferedInputStream(new FileInputStream(file));
					// reset clears any buffered body and headers before the download headers are
					// set.
					response.reset();
	                // No caching
	                response.setContentType("application/download");
	                response.setHeader("Cache-Control", "must-revalidate, post-check=0, pre-check=0");
	                response.setHeader("Pragma", "public");
	                response.setDateHeader("Expires", 0);
	                // The length is taken from the finished file before streaming starts.
	                response.setHeader("Content-Length", String.valueOf(file.length()));
	                // The client always sees the name MyReport.pdf, whatever the temporary name
	                // was.
	                response.setHeader("Content-Disposition", "attachment; filename=MyReport.pdf");
	                bos = new BufferedOutputStream(response.getOutputStream());
	                byte[] input = new byte[1024];
	                boolean eof = false;
	                // Copies the file in 1024-byte chunks until read returns -1, flushing after
	                // each chunk.
	                while (!eof) {
	                    int length = bis.read(input);
	                    if (length == -1) {
	                        eof = true;
	                    } else {
	                        bos.write(input, 0, length);
	                        bos.flush();
	                    }
	                }	                
	            }
	        } catch (Exception ee) {
	            // Any failure, such as a missing session hash or a failed generation, is only
	            // printed, so the client gets whatever was written up to that point.
	            ee.printStackTrace();
	        } finally {
	            try {
	                if (bis != null) {
	                    bis.close();
	                }
	                if (bos != null) {
	                    bos.close();
	                }
	                // The temporary file is removed after every request that got this far, whether
	                // or not streaming succeeded.
	                file.delete();
	            } catch (Exception ee) {
	                
	            }
	        }
	    }
	}
	
}
