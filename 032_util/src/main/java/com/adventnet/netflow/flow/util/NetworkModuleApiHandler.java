/*
 * Serves the unified-data API request: it reads a time range and a DNS flag from request
 * parameters, has NetworkModuleUtil.parseTopHash fill a JSON array, and sends that array through
 * the response helper, logging the elapsed milliseconds.
 */
package com.adventnet.netflow.flow.util;

import com.adventnet.netflow.api.ApiRequestParams;
import com.adventnet.netflow.api.handler.DefaultApiHandler;

import java.sql.Timestamp;
import java.util.Date;
import java.util.logging.Logger;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.json.JSONArray;

public class NetworkModuleApiHandler extends DefaultApiHandler {
	public static final Logger NF_LOGGER = Logger.getLogger("com.adventnet.netflow");

	public NetworkModuleApiHandler() {
		super();
	}
	
	public void getUnifiedData(final ApiRequestParams apiRequestParams, final HttpServletRequest request, final HttpServletResponse response) {
		long start = System.currentTimeMillis();
                NF_LOGGER.info("GetUnifiedData Api Start Time " + new Timestamp(start));
                
        	// start_time and end_time are epoch milliseconds and must be present and numeric;
        	// otherwise NumberFormatException leaves this method before any response is sent.
        	long startTime = Long.parseLong(request.getParameter("start_time"));
        	long endTime = Long.parseLong(request.getParameter("end_time"));
        	// resolve_dns is true only for the text "true" in any letter case; a missing parameter
        	// means false.
        	boolean resolveDns = Boolean.parseBoolean(request.getParameter("resolve_dns"));
        	
        	NF_LOGGER.info("GetUnifiedData Api Params: startTime = " + new Date(startTime) + " endTime = " + new Date(endTime) + " isResolveDns= " + resolveDns);
                        
                JSONArray topHashArray = new JSONArray();
                NetworkModuleUtil.parseTopHash(topHashArray, startTime, endTime, resolveDns);
                                
                long end = System.currentTimeMillis();
                NF_LOGGER.info("GetUnifiedData Api End Time " + new Timestamp(end));
                NF_LOGGER.info("Total ms : " + (end - start));
                apiRequestParams.resp.sendResponse(response, topHashArray, request);
    }
}
