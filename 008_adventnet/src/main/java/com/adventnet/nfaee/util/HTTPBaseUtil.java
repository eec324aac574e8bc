/*
 * Holds process-wide settings for the HTTPClient library and runs a reachability check against an
 * admin server. The constructor clears the cookie policy handler, sets the JSSE default SSL socket
 * factory and sets the default connection timeout. Proxy host, port and credentials come from a
 * Properties object, with the password Base64-decoded. main builds those properties from its
 * arguments and exits 0 only when the admin server answers with status 200.
 */
package com.adventnet.nfaee.util;

import HTTPClient.CookieModule;
import HTTPClient.DefaultAuthHandler;
import HTTPClient.HTTPConnection;
import HTTPClient.HTTPResponse;

import javax.net.ssl.SSLContext;

import java.io.IOException;
import java.net.URL;
import java.security.SecureRandom;
import java.util.Properties;
import java.util.logging.Level;
import java.util.logging.Logger;

import java.util.Base64;

public class HTTPBaseUtil{
	
    private  static HTTPBaseUtil util=null;
    
    /**
     * conn_timeout is in seconds; for example, 30 becomes 30000 ms, and without it the one-hour
     * default in timeOut is used.
     */
    private HTTPBaseUtil() {
    	CookieModule.setCookiePolicyHandler(null);
    	initSSLFactory();
        if(System.getProperty("conn_timeout")!=null)
        {
        	timeOut =Integer.parseInt(System.getProperty("conn_timeout"))*1000;
        }
    	setTimeout(timeOut);
    }
    
    public static synchronized HTTPBaseUtil getInstance(){
        if (util == null) {
            util = new HTTPBaseUtil();
        }
        return util;
    }
    
    public void init(Properties prop) {
        setProxyToHttpConnection(prop);
    }
    
    /**
     * A proxy is set only when both ProxyServer and ProxyPort are present. ProxyPass is expected
     * Base64-encoded, and the decoded text is passed to EnterpriseProxyHandler along with
     * ProxyUser for proxy authorization prompts.
     */
    public void setProxyToHttpConnection(Properties prop) {
        String proxyHost=prop.getProperty("ProxyServer");
        String proxyPort=prop.getProperty("ProxyPort");
        String proxyUserName=prop.getProperty("ProxyUser");
        String proxyPassword=prop.getProperty("ProxyPass");
        Logger.getLogger("com.adventnet.nfaee").fine("ProxyServer = "+proxyHost+" ,ProxyPort =  "+proxyPort+" ,ProxyUser =  "+proxyUserName+" ,ProxyPass ="+(prop.getProperty("ProxyPass")==null ? "null" : "*****")+" and proxyPassword = "+(proxyPassword==null ? "null" : "*****"));
        if(prop != null && prop.size() != 0 && prop.containsKey("ProxyServer")&& prop.containsKey("ProxyPort")){
		    try {
                        if(prop.getProperty("ProxyPass")!=null){
        			Base64.Decoder decoder = Base64.getMimeDecoder();
                        byte[] decodedUserByte = decoder.decode(prop.getProperty("ProxyPass"));
                        proxyPassword= new String(decodedUserByte);
                    }else
                       proxyPassword=null;
                    } catch (IllegalArgumentException ex) {
                        Logger.getLogger(HTTPBaseUtil.class.getName()).log(Level.SEVERE, null, ex);
                    }

		    //setting the Proxy for the HTTP Connection
        	HTTPConnection.setProxyServer(proxyHost,Integer.parseInt(proxyPort));
        	//setting the Proxy Auth Handler for the HTTP Connection
        	EnterpriseProxyHandler handler = EnterpriseProxyHandler.getInstance();
        	handler.setProxyInfo(proxyUserName,proxyPassword);
        	DefaultAuthHandler.setAuthorizationPrompter(handler);
        }else {
                    Logger.getLogger(HTTPBaseUtil.class.getName()).log(Level.SEVERE, "unable to initialize the Proxy setting");
            }
        return;
    }
    
    public void setDontProxyFor(String host){
        try{
            HTTPConnection.dontProxyFor(host);
            Logger.getLogger(HTTPBaseUtil.class.getName()).log(Level.INFO, " Excluding  the Proxy  for "+host);
        }catch(Exception e){
            e.printStackTrace();
        }
    }
    
    /**
     * HTTPClient's default timeout is static, so this affects connections created afterwards
     * anywhere in the process.
     */
    public void setTimeout(int timeoutMillis){
        HTTPConnection.setDefaultTimeout(timeoutMillis);
    }
    
    /**
     * Milliseconds; HTTPUtil.logoutSessionForCollector also resets it.
     */
    public static int timeOut=3600000;
    
    /**
     * Passing null key and trust managers makes the context use the JVM's default ones.
     */
    private void initSSLFactory() {
        try {
            SSLContext sc = SSLContext.getInstance("SSL");
            sc.init(null, null, new java.security.SecureRandom());
            // The served HTTPClient (0.3-3) has no SSL factory setter; set the process-wide JSSE default instead.
            javax.net.ssl.HttpsURLConnection.setDefaultSSLSocketFactory(sc.getSocketFactory());
        }catch(Exception e){
            e.printStackTrace();
        }
        return;
    }
    
    /**
     * Returns null when the URL cannot be parsed or the connection cannot be built.
     */
    public HTTPConnection getHTTPConnection(String completeURL){
        URL requestedURL = null;
        HTTPConnection conn = null;
        try{
            requestedURL = new URL( completeURL);
            conn = new HTTPConnection(requestedURL);
        }catch (Exception e) {
            e.printStackTrace();
        }
        return conn;
    }
    
    /**
     * Protocol and port default to http and 8500, so in practice only a missing hostname returns
     * false before any request. Any exception, or a status other than 200, also gives false.
     */
    private boolean validateAdminServerDetails(Properties prop) {
        boolean toReturn = true;
        String adminServerHost = prop.getProperty("adminserver.hostname");
        String adminServerProtocol = prop.getProperty("adminserver.webserver.protocol","http");
        String adminServerPort = prop.getProperty("adminserver.webserver.port","8500");
        if(adminServerHost == null || adminServerProtocol == null || adminServerPort == null) {
            return false;
        }
        try {
            // A new instance re-runs the constructor's global setup, so the proxy set by init
            // applies to the connection opened below.
            HTTPBaseUtil baseUtil = new HTTPBaseUtil();
            String proxyHost = prop.getProperty("ProxyServer");
            if(proxyHost != null && !"".equals(proxyHost)) {
                baseUtil.init(prop);
            }
            String urlToCheck = adminServerProtocol+"://"+adminServerHost+":"+adminServerPort;
            HTTPConnection conn2Validate = getHTTPConnection(urlToCheck);
            // Allows two minutes for this check, separate from the default timeout.
            conn2Validate.setTimeout(120000);
            HTTPResponse resp = conn2Validate.Get(new URL(urlToCheck).getFile());
            int responseCode = resp != null ? resp.getStatusCode() : -1;

            if(responseCode == 200) {
                toReturn = true;
            } else {
                toReturn = false;
            }
        }catch(Exception exp) {
            toReturn = false;
        }
        return toReturn;
    }
    
    public static void main(String[] args) {
        if(args.length < 3) {
            Logger.getLogger(HTTPBaseUtil.class.getName()).log(Level.SEVERE, " Usage: java HTTPBaseUtil <protocol> <hostname> <port> <proxy host> <proxy port> <proxy username> <proxy password>");
            System.exit(-1);
        }
        HTTPBaseUtil base = new HTTPBaseUtil();
        Properties prop = new Properties();
        prop.put("adminserver.webserver.protocol",args[0]);
        prop.put("adminserver.hostname",args[1]);
        prop.put("adminserver.webserver.port",args[2]);
        if(args.length == 7) {
            prop.put("ProxyServer",args[3]);
            prop.put("ProxyPort",args[4]);
            prop.put("ProxyUser",args[5]);
            // Encodes the password because setProxyToHttpConnection decodes ProxyPass as Base64.
            prop.put("ProxyPass",Base64.getEncoder().encodeToString(args[6].getBytes()));
        }
        boolean validAdminServerDetails = base.validateAdminServerDetails(prop);
        int SUCCESS_RETURN_CODE = 0;
        int FAILURE_RETURN_CODE = 1;
        int exitValue = SUCCESS_RETURN_CODE;
        if (! validAdminServerDetails){
            exitValue = FAILURE_RETURN_CODE;
        }
        System.exit(exitValue);
    }
    
    
     public static final int NO_PROBLEM = 0;
     public static final int UNABLE_TO_COMMUNICATE = 1;
}
