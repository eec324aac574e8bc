/*
 * Wraps HTTPBaseUtil with request helpers for the HTTPClient library. Each request opens a new
 * HTTPConnection for the full URL, sets its context, and sends to the URL's file part. It wraps
 * every failure in EnterpriseException, printing the stack trace except for socket errors. It also
 * handles form login, logout under a short timeout, and extraction of a server stack trace that
 * the server marks in its error responses.
 */
package com.adventnet.nfaee.util;

import HTTPClient.HTTPConnection;
import HTTPClient.HTTPResponse;
import HTTPClient.HttpOutputStream;
import HTTPClient.NVPair;

import java.io.BufferedReader;
import java.net.SocketException;
import java.net.URL;
import java.util.Properties;

public class HTTPUtil{
	
    private  static HTTPUtil util=null;
    private HTTPBaseUtil  baseUtil=null;
    
    private HTTPUtil() {
    	baseUtil = HTTPBaseUtil.getInstance();
    }
    
    /**
     * Lazily creates the single instance, which shares HTTPBaseUtil's singleton.
     */
    public static HTTPUtil getInstance(){
        if (util == null) {
            util = new HTTPUtil();
        }
        return util;
    }
    
    public void init(Properties prop) {
        baseUtil.setProxyToHttpConnection(prop);
    }

    public void setDontProxyFor(String host){
        baseUtil.setDontProxyFor(host);
    }
    
    public void setTimeout(int timeoutMillis){
    	baseUtil.setTimeout(timeoutMillis);
    }

    public HTTPResponse Post(Long cid, String completeURL, HttpOutputStream outStream, NVPair[] headers,String context)throws EnterpriseException{
        HTTPConnection conn = getHTTPConnection(completeURL);
        HTTPResponse rsp = null;
        try{
    		conn.setContext(context);
            rsp = conn.Post(new URL(completeURL).getFile(), outStream, headers);
            return rsp;
    	}catch (SocketException s){
            throw new EnterpriseException(s.getMessage(),s);
        }catch (Exception io) {
            io.printStackTrace();
            throw new EnterpriseException(io.getMessage(),io);
        }
    }
    
    
    public HTTPResponse Post(Long cid, String completeURL, NVPair[] forms, NVPair[] headers,String context)throws EnterpriseException{
        HTTPConnection conn = getHTTPConnection(completeURL);
        HTTPResponse rsp = null;
        try{
    		conn.setContext(context);
        	rsp = conn.Post(new URL(completeURL).getFile(), forms, headers);
            return rsp;
    	}catch (SocketException s){
            throw new EnterpriseException(s.getMessage(),s);
        }catch (Exception io) {
            io.printStackTrace();
            throw new EnterpriseException(io.getMessage(),io);
        }
    }
    
    public HTTPResponse Get(Long cid, String completeURL, NVPair[] forms, NVPair[] headers,String context)throws EnterpriseException{
        HTTPConnection conn = getHTTPConnection(completeURL);
        HTTPResponse rsp = null;
        try{
    		conn.setContext(context);
        	rsp = conn.Get(new URL(completeURL).getFile(), forms, headers);
            return rsp;
    	}catch (SocketException s){
            throw new EnterpriseException(s.getMessage(),s);
        }catch (Exception io) {
            io.printStackTrace();
        	throw new EnterpriseException(io.getMessage(),io);
        }
    }
    
    public HTTPResponse login(Long cid,String baseURL , String username, String accessKey,String context)throws Exception{
        String baseLoginURL = baseURL+"/j_security_check";
        NVPair nvpair2 = new NVPair("j_username", username);
        NVPair nvpair3 = new NVPair("j_password", accessKey);
        NVPair[] formelements = new NVPair[]{nvpair2, nvpair3};
        NVPair nvpair1 = new NVPair("Pragma", "no-cache");
        NVPair[] headers = {nvpair1};
        return Post(cid, baseLoginURL, formelements, headers,context);
    }
    
    /**
     * Treats a response as an error only when its "status" header is exactly "error", and then
     * reports the server's trace through processError.
     */
    public  boolean isErrorCondition(HTTPResponse rsp, BufferedReader br, Long cid)throws Exception{
    	 boolean toReturn = false;    	
        String status=rsp.getHeader("status");
        if("error".equals(status)){
        	processError(cid,br);
        	toReturn = true;
        }
        return toReturn;
    }
    
    
    private HTTPConnection getHTTPConnection(String completeURL){
        return baseUtil.getHTTPConnection(completeURL);
    }
    
    /**
     * Joins the lines between the stackTrace=Start and stackTrace=Completed markers without
     * separators and prints them to standard error. Nothing is printed if the end marker never
     * arrives.
     */
    public  void processError(Long cid, BufferedReader reader){
        try {
            String line = null;
            String start = "stackTrace=Start";
            String end = "stackTrace=Completed";
            boolean startRecoding = false;
            StringBuffer sb = new StringBuffer();
            while((line=reader.readLine()) != null)   {
                if(startRecoding && !end.equals(line)){
                    sb.append(line);
                }else if(start.equals(line)){
                    startRecoding=true;
                }else{
                    if(end.equals(line)){
                        System.err.println(sb.toString());
                        return;
                    }
                }
            }
        }catch(Exception exp){
            exp.printStackTrace();
        }
    }
    
	public HTTPResponse PostFile(String completeURL, byte[] forms, NVPair[] headers, String context)throws EnterpriseException{
			HTTPConnection conn = getHTTPConnection(completeURL);
			HTTPResponse rsp = null;
			try{
				conn.setContext(context);
				rsp = conn.Post(new URL(completeURL).getFile(), forms, headers);
				return rsp;
			}catch (Exception io) {
				io.printStackTrace();
				throw new EnterpriseException(io.getMessage(),io);
        }
	}
	
	/**
	 * Logs out with a 20-second default timeout. The finally block restores the timeout from
	 * conn_timeout, or from HTTPBaseUtil.timeOut, even when the post throws.
	 */
	public void logoutSessionForCollector(String baseUrl, String contxt) throws EnterpriseException{
		try{
			String completeURL = baseUrl + "/netflow/Logout.jsp";
			NVPair nvpair1 = new NVPair("Pragma", "no-cache");
			NVPair[] headers = {nvpair1};
			setTimeout(20000);
			Post(null, completeURL , headers , headers, contxt);
		}finally{
			if(System.getProperty("conn_timeout")!=null)
			   {
			    HTTPBaseUtil.timeOut =Integer.parseInt(System.getProperty("conn_timeout"))*1000;
			   }
			  setTimeout(HTTPBaseUtil.timeOut);
		}
	}
}
