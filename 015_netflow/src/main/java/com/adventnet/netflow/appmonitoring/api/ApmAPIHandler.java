/*
 * Sends form-encoded POST requests to an application monitoring server, always with the API key
 * and format=json, through the HTTP client held by ApmService. It returns either the response
 * object or its body text. getInstance creates one shared handler and, only then, reads the
 * NFA_APM_Timeout system property into the static timeout. The static request methods read that
 * timeout without calling getInstance, so the property applies only if getInstance ran first. Any
 * failure is rethrown as AppMonitoringException with code 6500.
 */
package com.adventnet.netflow.appmonitoring.api;

import com.adventnet.netflow.appmonitoring.exceptions.AppMonitoringException;
import com.adventnet.netflow.appmonitoring.httpclient.AppMonitoringHttpMethodBuilder;
import com.adventnet.netflow.appmonitoring.model.AppMonitoringResponse;
import com.adventnet.netflow.appmonitoring.service.ApmService;

import java.util.ArrayList;
import java.util.List;
import java.util.logging.Logger;

import org.apache.commons.lang.StringUtils;
import org.apache.http.Header;
import org.apache.http.NameValuePair;
import org.apache.http.message.BasicHeader;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

public class ApmAPIHandler {

	private static final Logger LOGGER = Logger.getLogger(ApmAPIHandler.class.getName());
	
	private static ApmAPIHandler instance = null;
	/**
	 * Default first argument to setTimeout in getApmMonitorList; it is replaced only when
	 * getInstance builds the handler.
	 */
	private static long timeout = 240000;
	
	public static ApmAPIHandler getInstance() {
		if (instance != null) {
			return instance;
		}
		// The null check is repeated under the class lock so that two threads arriving together
		// build the handler and read the property only once.
		synchronized (ApmAPIHandler.class) {
			if (instance == null) {
				String timeoutTemp = System.getProperty("NFA_APM_Timeout");
				// isNumeric accepts digits only, so "300000" sets timeout to 300000, while "-1" or
				// "5m" is ignored and 240000 stays; a digit string too long for a long makes
				// parseLong throw.
				if (StringUtils.isNotEmpty(timeoutTemp) && StringUtils.isNumeric(timeoutTemp)) {
					timeout = Long.parseLong(timeoutTemp);
				}
				instance = new ApmAPIHandler();
			}
		}
		return instance;
	}
	
	public static AppMonitoringResponse getApmMonitorList(String serverUrl, String apiKey)throws AppMonitoringException
	{
		AppMonitoringResponse response = null;
		try
		{
			String api = new StringBuilder().append(serverUrl).append("/")
					.append("/AppManager/json/ListMonitor").toString();
	
			Header[] headerList = { new BasicHeader("Content-Type",
					"application/x-www-form-urlencoded;charset=utf-8")};
	
			List<NameValuePair> postParameters = new ArrayList<>();
			postParameters.add(new BasicNameValuePair("apikey", apiKey));
			postParameters.add(new BasicNameValuePair("format", "json"));
			postParameters.add(new BasicNameValuePair("type", "all"));
			
			// The configured timeout goes in as the first argument beside two fixed values of
			// 80000; the list request also sends type=all.
			response = new AppMonitoringHttpMethodBuilder(ApmService
					.getInstance().getHttpClient(), api)
					.setTimeout(timeout,80000,80000)
					.createPost().setHeaders(headerList)
					.setPostParams(postParameters).execute();
			
			return response;
		}
		catch(Exception e)
		{
			// Every exception, including one thrown by the HTTP call, is printed and rethrown as
			// AppMonitoringException carrying only its message and code 6500, so callers lose the
			// original type.
			e.printStackTrace();
			throw new AppMonitoringException(e.getMessage(), 6500L);
		}
	}
	
	public static String canConnectApmfromOPM(JSONObject object, String serverUrl, String key, String productName) throws AppMonitoringException 
	{
		String responseString = new String();
		AppMonitoringResponse response = null;
		try
		{
			String api = new StringBuilder().append(serverUrl).append("/")
					.append("/AppManager/json/ListDashboards").toString();
	
			Header[] headerList = { new BasicHeader("Content-Type",
					"application/x-www-form-urlencoded; charset=utf-8") };
	
			List<NameValuePair> postParameters = new ArrayList<>();
			postParameters.add(new BasicNameValuePair("apikey", key));
			postParameters.add(new BasicNameValuePair("format", "json"));
			
			// Unlike getApmMonitorList, this request sets no timeouts, so the static timeout has
			// no effect here.
			response = new AppMonitoringHttpMethodBuilder(ApmService
					.getInstance().getHttpClient(), api).createPost()
					.setHeaders(headerList).setPostParams(postParameters)
					.execute();
			
			// The body text is returned unparsed; callers must read the dashboard list from it
			// themselves.
			responseString = response.getContent();
			return responseString;
		}
		catch(Exception e)
		{
			e.printStackTrace();
			throw new AppMonitoringException(e.getMessage(), 6500L);
		}			
	}
}
