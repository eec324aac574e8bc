/*
 * Serves the NFG management API calls for listing NFGs, marking one deleted, reading or
 * regenerating the installation key and changing an NFG's listener port. Each public method runs
 * the same two guards first and stops after sending an APIError when either holds. It then reads
 * servlet parameters and calls NFGUtil to read or change stored state. It answers through
 * requestParams.resp as JSON, a list or a map. A listener port change is also copied into the
 * in-memory NFGDetails record, which the servlet reads when it answers NFG heartbeats.
 */
package com.adventnet.nfg.api;

import com.adventnet.netflow.api.APIError;
import com.adventnet.netflow.api.ApiRequestParams;
import com.adventnet.netflow.api.handler.DefaultApiHandler;
import com.adventnet.netflow.flow.util.NetFlowParamsHandler;
import com.adventnet.netflow.flow.util.NetFlowUtil;
import com.adventnet.nfaee.util.NFAEEUtil;
import com.adventnet.nfg.util.NFGDetails;
import com.adventnet.nfg.util.NFGUtil;
import com.me.opmanager.server.license.LicenseFrameWorkAPI;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;
import java.util.ResourceBundle;
import java.util.logging.Logger;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.json.JSONObject;

public class NFGAPIHandler extends DefaultApiHandler
{
	private static Logger nfgLogger = Logger.getLogger("com.adventnet.nfg");
	/**
	 * Both fields are per-instance and built at construction, so a later change to
	 * NetFlowUtil.Localevalue does not alter this handler's messages.
	 */
	Locale loc = new Locale(NetFlowUtil.Localevalue); 
        ResourceBundle bundle = ResourceBundle.getBundle("resources/ApplicationResources",loc);
	
	public void getNFGList(ApiRequestParams requestParams, HttpServletRequest request, HttpServletResponse response) throws Exception
	{
		// The internal-collection guard runs before the license guard, so its message is the one
		// sent when both conditions hold.
		if(NFAEEUtil.getInstance().allowForInternalColl()){
			APIError.getGeneralError(request, response, bundle.getString("nfa.cs.notAllowed"));
			return;
		}
		
		if("F".equalsIgnoreCase(LicenseFrameWorkAPI.getInstance().getUserType())){
			APIError.getGeneralError(request, response, bundle.getString("nfg.free.edition"));
                        return;    
                }	
			
	        String tZone = getTZone(request, response);
		// An absent nfgID becomes -1, which selects every NFG and a list response; a non-numeric
		// value makes parseInt throw out of the method.
		int nfgID = request.getParameter("nfgID")!=null?Integer.parseInt(request.getParameter("nfgID")):-1;
		
		ArrayList ret = NFGUtil.getInstance().getNfgInfo(nfgID, tZone);
		
		if(nfgID==-1)
		{	
			requestParams.resp.prop.put("data", ret);
			requestParams.resp.getListResponse(requestParams, request, response);
		}	
		else
		{
			// For a single ID only the first row of the result is returned, as a map response.
			HashMap map = (HashMap)ret.get(0);
			requestParams.resp.prop.put("data", map);
			requestParams.resp.getMapResponse(requestParams, request, response);
		}
		
	}
	
	public void updateNFGStatus(ApiRequestParams requestParams, HttpServletRequest request, HttpServletResponse response) throws Exception
	{
		if(NFAEEUtil.getInstance().allowForInternalColl()){
			APIError.getGeneralError(request, response, bundle.getString("nfa.cs.notAllowed"));
			return;
		}
		
		if("F".equalsIgnoreCase(LicenseFrameWorkAPI.getInstance().getUserType())){
			APIError.getGeneralError(request, response, bundle.getString("nfg.free.edition"));
                        return;    
                }
			
        	// nfgID is required here; without it parseInt throws before any lookup.
        	int nfgID = Integer.parseInt(request.getParameter("nfgID"));
		String task = request.getParameter("task");
					
		// NFGDetails returns null for an unknown ID, which is answered with a fixed, non-localized
		// error text.
		NFGDetails nfgDetails = NFGDetails.getNFGDetails(nfgID);
		if(nfgDetails == null)
		{
			APIError.getGeneralError(request, response, "NFG ID not valid");
			return;
		}
		
		JSONObject jObj = new JSONObject();
		
		// Only the task "delete", in any case, is handled, and it sets the state to nfgDeleted
		// rather than removing the record; any other task, including an absent one, gets the
		// failUpdate error.
		if("delete".equalsIgnoreCase(task))
		{
			// The response is sent only when the state update succeeded. On failure the failUpdate
			// error is sent instead.
			if(NFGUtil.getInstance().updateNFGState(nfgID, NFGDetails.nfgDeleted))
			{
				jObj.put("message", bundle.getString("runTime.msg1"));
				requestParams.resp.sendResponse(response, jObj);
			}
			else
				APIError.getGeneralError(request, response, bundle.getString("api.failUpdate"));
		}
		else
			APIError.getGeneralError(request, response, bundle.getString("api.failUpdate"));
	}
	
	public void getInstallKeyDetails(ApiRequestParams requestParams, HttpServletRequest request, HttpServletResponse response)
	{
		if(NFAEEUtil.getInstance().allowForInternalColl()){
			APIError.getGeneralError(request, response, bundle.getString("nfa.cs.notAllowed"));
			return;
		}
		
		if("F".equalsIgnoreCase(LicenseFrameWorkAPI.getInstance().getUserType())){
			APIError.getGeneralError(request, response, bundle.getString("nfg.free.edition"));
                        return;    
                }
		
		JSONObject jObj = new JSONObject();
		// Returns the key currently held in NFGUtil's static field without changing it.
		jObj.put("NFGInstallKey", NFGUtil.nfgInstallationKey);
		requestParams.resp.sendResponse(response, jObj);
	}
	
	public void regenerateInstallationKey(ApiRequestParams requestParams, HttpServletRequest request, HttpServletResponse response)
	{
		if(NFAEEUtil.getInstance().allowForInternalColl()){
			APIError.getGeneralError(request, response, bundle.getString("nfa.cs.notAllowed"));
			return;
		}
		if("F".equalsIgnoreCase(LicenseFrameWorkAPI.getInstance().getUserType())){
			APIError.getGeneralError(request, response, bundle.getString("nfg.free.edition"));
                        return;    
                }
		
		JSONObject jObj = new JSONObject();
				
		if(NFGUtil.getInstance().regenerateNFGKey())
		{
			jObj.put("message", bundle.getString("runTime.msg1"));
			// The key is read after regenerateNFGKey returns true, so it is whatever value that
			// call left in the static field.
			jObj.put("NFGInstallKey", NFGUtil.nfgInstallationKey);
			requestParams.resp.sendResponse(response, jObj);
		}
		else
			APIError.getGeneralError(request, response, bundle.getString("api.failUpdate"));
	}
	
	public void updateNFGListenerPort(ApiRequestParams requestParams, HttpServletRequest request, HttpServletResponse response)
	{
		if(NFAEEUtil.getInstance().allowForInternalColl()){
			APIError.getGeneralError(request, response, bundle.getString("nfa.cs.notAllowed"));
			return;
		}
		if("F".equalsIgnoreCase(LicenseFrameWorkAPI.getInstance().getUserType())){
			APIError.getGeneralError(request, response, bundle.getString("nfg.free.edition"));
                        return;    
                }
		
		int nfgID = Integer.parseInt(request.getParameter("nfgID"));
		String port = request.getParameter("ListenerPort");
		
		JSONObject jObj = new JSONObject();
		
		// The port is accepted only if it equals one of the comma-separated tokens of
		// NETFLOW_LISTENER_PORT, compared without trimming: with a setting of "2055, 9996", "9996"
		// matches no token because the second token is " 9996". A missing port never matches.
		String nfaPorts[] =  NetFlowParamsHandler.getInstance().getPort("NETFLOW_LISTENER_PORT").split(",");
		boolean isValidPort = false;
		for(int i=0; i<nfaPorts.length; i++)
		{
			if(nfaPorts[i].equalsIgnoreCase(port))
				isValidPort = true;
		}
		
		if(!isValidPort)
		{
			APIError.getGeneralError(request, response, bundle.getString("nfg.settings.port"));
			return;
		}
		
		// The stored property is written first, and the cached NFGDetails is changed only when
		// that write succeeds, so the next warmStart or statusCheck reply reports the new port.
		if(NFGUtil.getInstance().updateNFGProp(nfgID, "LISTENER_PORT", port))
		{
			NFGDetails.getNFGDetails(nfgID).setNfgListenerPort(port);
			jObj.put("message", bundle.getString("runTime.msg1"));
			requestParams.resp.sendResponse(response, jObj);
		}
		else
			APIError.getGeneralError(request, response, bundle.getString("api.failUpdate"));	
	}
}
