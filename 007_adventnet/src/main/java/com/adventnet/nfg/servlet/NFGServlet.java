/*
 * Receives posts from NFG collectors and answers only through response headers, never a body. A
 * post is dropped when internal collection is allowed, and also when it is not an INSTALL and its
 * NFG_ID and UNIQUE_ID headers do not name a registered NFG. In the free edition every accepted
 * post gets isValid false and the deleted state. An INSTALL with a valid installation key
 * registers a new NFG and returns its new ID, unique key, listener port and flow count. A
 * warmStart or statusCheck returns the web port, listener port, flow count and state, then records
 * contact time, flow counts, router status and build number.
 */
package com.adventnet.nfg.servlet;

import com.adventnet.me.itom.framework.ITOMSecurityUtil;
import com.adventnet.netflow.flow.util.NetFlowParamsHandler;
import com.adventnet.nfaee.util.NFAEEUtil;
import com.adventnet.nfg.util.NFGDetails;
import com.adventnet.nfg.util.NFGUtil;
import com.me.opmanager.server.license.LicenseFrameWorkAPI;

import java.io.IOException;
import java.util.HashMap;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class NFGServlet extends HttpServlet
{
	private Logger logger = Logger.getLogger("com.adventnet.nfg");
	
	/**
	 * GET only logs and sets no headers.
	 */
	public void doGet(HttpServletRequest request, HttpServletResponse response) throws IOException, ServletException
	{
		logger.log(Level.INFO, "GET request received in NFGServlet");
	}
	
	public void doPost(HttpServletRequest request, HttpServletResponse response) throws IOException, ServletException
	{
		logger.log(Level.INFO, "Post req received!");
		try
		{
			if(NFAEEUtil.getInstance().allowForInternalColl())
			{
				// Returns without any headers, so the collector gets no isValid value at all.
				return;
			}
		
			/* apart from INSTALL, requests must come from a registered NFG */
			String id =  request.getHeader("NFG_ID");
			String unique_id = request.getHeader("UNIQUE_ID");
			String data_Reg=request.getParameter("DATA_REG");
			
			// INSTALL skips this check because a new NFG has no ID or unique key yet; every other
			// request must present both headers.
			if(!"INSTALL".equalsIgnoreCase(data_Reg) && !NFGServletUtil.getInstance().isValidNFG(id,unique_id))
			{
				Logger.getLogger(NFGUtil.class.getName()).log(Level.INFO," Incompatible collector request is orginated",new Object[]{id,unique_id});
				return;
			}
		
			logger.log(Level.INFO, " NFGServlet Data Reg====" + data_Reg);
			
			if("F".equalsIgnoreCase(LicenseFrameWorkAPI.getInstance().getUserType())){
				logger.log(Level.INFO, "NFG not supported in Free edition.");
				// Free edition: the collector is told it is invalid and deleted, with a flow count
				// of 2000; the listener port is added only when an NFG_ID header was sent.
				response.addHeader("isValid","false");
                                response.addIntHeader("FLOW_COUNT",2000);
                                if(id != null)
                                {
                                        response.addHeader("LISTENER_PORT",NFGDetails.getNFGDetails(Integer.valueOf(id)).getNfgListenerPort());
                                }
				response.addIntHeader("NFG_STATE", NFGDetails.nfgDeleted);
				return ;
			}
			
			if(data_Reg.equalsIgnoreCase("INSTALL"))
			{	
				String installKey= request.getHeader("NFG_INSTALLATION_KEY");	
				
				boolean isValid=NFGServletUtil.getInstance().isAuthenticatedReq(installKey);
				if(isValid)
				{
					response.addHeader("isValid","true");
					String nfgIP = request.getRemoteAddr();
					logger.log(Level.INFO, "nfgIP ====" + nfgIP);
					// When an NFG is already known at this IP, its old record is first marked
					// deleted, so only the record created below is enabled for that address.
					if( NFGUtil.isNFGDevice(nfgIP))
					{
						NFGUtil.getInstance().updateNFGState(nfgIP,NFGDetails.nfgDeleted);
					}
					String nfgName= request.getParameter("NFG_NAME");
					String buildno=request.getParameter("BUILD_NO");
						
					long time = System.currentTimeMillis();
					int nfgID = generateNFGID();
					// The unique key returned here is what the collector must send back as
					// UNIQUE_ID on later posts.
					String unqKey = ITOMSecurityUtil.getInstance().getSecureRandomKey();
					NFGServletUtil.getInstance().addNewNFG(nfgID,nfgIP,nfgName,unqKey,NFGDetails.nfgEnabled, buildno, time);
					response.addIntHeader("NFG_ID",nfgID);
					response.addHeader("UNIQUE_ID",unqKey);
					// Sends the raw NETFLOW_LISTENER_PORT setting, the same string the API handler
					// splits on commas.
					response.addHeader("LISTENER_PORT",NetFlowParamsHandler.getInstance().getPort("NETFLOW_LISTENER_PORT"));
					response.addIntHeader("FLOW_COUNT",2000);
				}
				else
				{
					response.addHeader("isValid","false");
				}
			
			}
			
			else if(data_Reg.equalsIgnoreCase("warmStart") || data_Reg.equalsIgnoreCase("statusCheck"))
			{
				HashMap port=NetFlowParamsHandler.getInstance().getWebServerPort();
				// HTTPS is reported whenever an HTTPS port is configured; for example
				// {HTTPS_PORT="8443"} gives IS_HTTPS true and WEB_PORT 8443.
				if(port.containsKey("HTTPS_PORT"))
				{
					response.addHeader("IS_HTTPS", "true");
					response.addIntHeader("WEB_PORT", Integer.parseInt((String)port.get("HTTPS_PORT")));
				}
				else
				{
					response.addHeader("IS_HTTPS", "false");
					response.addIntHeader("WEB_PORT", Integer.parseInt((String)port.get("HTTP_PORT")));
				}
				// These values come from the cached NFGDetails, so API changes to the listener
				// port or state are seen on the next heartbeat.
				response.addHeader("LISTENER_PORT",NFGDetails.getNFGDetails(Integer.valueOf(id)).getNfgListenerPort());
				response.addHeader("isValid","true");
				logger.log(Level.INFO, "Flow Count====" +NFGDetails.getNFGDetails((Integer.valueOf(id))).getFlowCount()+"==NFG_ID==="+id);
                                response.addIntHeader("FLOW_COUNT",NFGDetails.getNFGDetails(Integer.valueOf(id)).getFlowCount());
				logger.log(Level.INFO, "NFG STATE====" +NFGDetails.getNFGDetails((Integer.valueOf(id))).getState()+"==NFG_ID==="+id);
				response.addIntHeader("NFG_STATE",NFGDetails.getNFGDetails(Integer.valueOf(id)).getState());
				long time=System.currentTimeMillis();
				String buildno=request.getParameter("BUILD_NO");
				
				NFGServletUtil.getInstance().updateContactTime(id,time);
				// FLOW_DROP is read only when FLOW_SENT is present, and both must then be
				// integers.
				if( request.getParameter("FLOW_SENT")!= null )
				{
					int flowSent = Integer.valueOf(request.getParameter("FLOW_SENT"));
					int flowDrop = Integer.valueOf(request.getParameter("FLOW_DROP"));
					NFGServletUtil.getInstance().updateFlowCount(Integer.valueOf(id), time, flowSent, flowDrop);
				}
				NFGServletUtil.getInstance().checkRouterStatus(id,  request.getRemoteAddr());
				NFGServletUtil.getInstance().checkBuildNo(id,  buildno);
			}
		}
		catch(Exception e)
		{ 
			
			// The error is printed and logged, then rethrown so the servlet container handles the
			// failed request.
			e.printStackTrace();
			logger.log(Level.INFO, "exception in NFGServlet====" +e.getMessage());
			throw e;
		}
	}
		
	/**
	 * maxNfgID holds the next free ID: with 5 stored, this returns 5 and leaves 6. Synchronizing
	 * on the servlet makes concurrent INSTALL requests get distinct IDs, but only for callers that
	 * go through this method.
	 */
	private synchronized int generateNFGID()
	{
		int maxId = NFGUtil.maxNfgID;	
		NFGUtil.maxNfgID++;
		return maxId;
	}
}
