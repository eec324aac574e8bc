/*
 * Sends form-encoded POST requests to an APM server through AppMonitoringHttpMethodBuilder, using
 * the shared HTTP client from ApmService. Both request methods are static and send the API key
 * with format=json. Any failure is printed and rethrown as an AppMonitoringException carrying
 * APM_COMMON_ERROR_CODE. The timeout override from system property NFA_APM_Timeout is read only
 * inside getInstance, so getApmMonitorList uses the default until getInstance has run once.
 */
package com.adventnet.netflow.appmonitoring.api;

import com.adventnet.netflow.appmonitoring.ApmConstants;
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
     * The default is 4 * 60 * 1000 = 240000 milliseconds. It is static, so a value set by
     * getInstance applies to every later call of getApmMonitorList.
     */
    private static int timeout = 4 * 60 * 1000;

    /**
     * The property is checked on the first creation only. StringUtils.isNumeric accepts digits
     * only, so "-1" or "1.5" keeps the default. A digit string too large for an int makes
     * Integer.parseInt throw a NumberFormatException out of this method.
     */
    public static ApmAPIHandler getInstance(){
        if(instance != null){
            return instance;
        }
        synchronized(ApmAPIHandler.class){
            if(instance == null){
                String timeoutTemp = System.getProperty("NFA_APM_Timeout");
                if(StringUtils.isNotEmpty(timeoutTemp) && StringUtils.isNumeric(timeoutTemp))
                    timeout = Integer.parseInt(timeoutTemp);
                instance = new ApmAPIHandler();
            }
        }
        return instance;
    }
    
    /**
     * Posts apikey, format=json and type=all to the ListMonitor path and returns the response
     * wrapper without checking its status. The configurable timeout is the first argument to
     * setTimeout, and the other two are fixed at 80000.
     */
    public static AppMonitoringResponse getApmMonitorList(String serverUrl, String apiKey) throws AppMonitoringException{
        AppMonitoringResponse response = null;
        try{
            String api = serverUrl+"/"+ApmConstants.APM_GET_ALL_MONITORS_API;
            Header[] headerList = new Header[]{new BasicHeader("Content-Type","application/x-www-form-urlencoded;charset=utf-8")};
            List<NameValuePair> postParameters= new ArrayList<NameValuePair>();
            postParameters.add(new BasicNameValuePair("apikey", apiKey));
            postParameters.add(new BasicNameValuePair("format", "json"));
            postParameters.add(new BasicNameValuePair("type", "all"));
            response = new AppMonitoringHttpMethodBuilder(ApmService.getInstance().getHttpClient(), api)
                    .setTimeout(timeout, 80000, 80000)
                    .createPost()
                    .setHeaders(headerList)
                    .setPostParams(postParameters)
                    .execute();
            return response;
        }catch(Exception e){
            e.printStackTrace();
            // Every exception, including one from the builder chain, keeps only its message in the
            // wrapper.
            throw new AppMonitoringException(e.getMessage(), ApmConstants.APM_COMMON_ERROR_CODE);
        }
    }

    /**
     * Posts apikey and format=json to the ListDashboards path and returns the raw response body,
     * leaving success to be judged by the caller. setTimeout is not called here, so the configured
     * timeout does not apply to this request.
     */
    public static String canConnectApmfromOPM(JSONObject object,String serverUrl, String key, String productName) throws AppMonitoringException{
        String responseString = new String();
        AppMonitoringResponse response = null;
        try{
            String api = serverUrl+"/"+ApmConstants.APM_LISTDASHBOARD_API;
            Header[] headerList = new Header[]{new BasicHeader("Content-Type","application/x-www-form-urlencoded; charset=utf-8")};
            List<NameValuePair> postParameters= new ArrayList<NameValuePair>();
            postParameters.add(new BasicNameValuePair("apikey", key));
            postParameters.add(new BasicNameValuePair("format", "json"));
            response = new AppMonitoringHttpMethodBuilder(ApmService.getInstance().getHttpClient(),api)
                    .createPost()
                    .setHeaders(headerList)
                    .setPostParams(postParameters)
                    .execute();
            responseString = response.getContent();
            return responseString;
        }catch(Exception e){
            e.printStackTrace();
            throw new AppMonitoringException(e.getMessage(), ApmConstants.APM_COMMON_ERROR_CODE);
        }
    }
}
