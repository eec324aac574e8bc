/*
 * Keeps a local collector's web application in step with configuration pushed from a central
 * server. A background thread waits for the local server to start, logs in to the local web UI,
 * applies a pending license file, and then polls the central server once a minute. Each poll posts
 * the serialized router data, reads headers that carry restart state and managed counts, and
 * receives a key-ordered map of configurations. Each configuration is filtered for this collector
 * and replayed as a form GET or POST against the local web UI. A login page seen in a response
 * triggers a fresh login and a single repeat of the request.
 */
package com.adventnet.nfaee.service;

import HTTPClient.Codecs;
import HTTPClient.HTTPResponse;
import HTTPClient.NVPair;

import com.adventnet.db.api.RelationalAPI;
import com.adventnet.mfw.Starter;
import com.adventnet.netflow.alerting.MailServerSettings;
import com.adventnet.netflow.flow.util.NetFlowUtil;
import com.adventnet.nfaee.meta.URLCatalog;
import com.adventnet.nfaee.util.ConfigurationObject;
import com.adventnet.nfaee.util.EnterpriseException;
import com.adventnet.nfaee.util.HTTPUtil;
import com.adventnet.nfaee.util.NFAEEConstants;
import com.adventnet.nfaee.util.NFAEEUtil;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.InputStreamReader;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.net.ConnectException;
import java.net.NoRouteToHostException;
import java.net.URL;
import java.net.URLDecoder;
import java.net.UnknownHostException;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.TreeMap;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.regex.Pattern;

import java.net.HttpURLConnection;

public class UpdateFormData extends Thread{
    private static final Logger LOGGER = Logger.getLogger(UpdateFormData.class.getName());

    /**
     * Context name passed to every HTTPUtil request in this class.
     */
    private final String contxt = "NFAEECOL";

    /**
     * Highest configuration ID applied so far; it is sent as Last_Conf_ID on each poll and
     * advanced after every configuration is handled.
     */
    public static long lastConfID = 0;

    public static String localHostURL = null;

    private static String loginURL = null;

    /**
     * Starts true so that the first loop pass in run checks build compatibility before any poll;
     * each poll then overwrites it from the IS_RESTARTED header.
     */
    private boolean isRestarted = true;

    private boolean isColdStart = false;

    /**
     * Set in run only after the first login attempt; applyLicense does nothing until it is true.
     */
    private boolean isupdateStarted = false;

    /**
     * Lock held for the whole of each getDetails call in run, so other code that synchronizes on
     * it cannot overlap a poll.
     */
    public static Object updateMonitor = new Object();
    
    public UpdateFormData(boolean isColdStart) {
	this.isColdStart = isColdStart;
	// The base URL has to be set first because setLoginUrl builds on it; reversing these calls
	// would yield a login URL that starts with "null".
	setBaseURL();
	setLoginUrl();
    }

    /**
     * Failures are logged and swallowed, so getDetails still advances lastConfID past a
     * configuration whose submission threw. The id must be non-null because it is printed in the
     * log message.
     */
    public void UpdateConfiguration(ConfigurationObject conf, Long id) throws Exception {

	try {
	    doSubmit(conf);
	} catch (Exception ex) {
	    ex.printStackTrace();
	    LOGGER.log(Level.SEVERE, "Unable to load the Configuration id {0} Conf Details are {1}", new Object[] {
	    id.toString(), conf.toString() });
	}

    }

    public void updateUser() {
	NFAEEUtil.getInstance().handleUserAccount();
    }

    public void run() {
	try {
	    // Startup phase: poll Starter.isStarted every 10 seconds, wait a further 20 seconds, then
	    // log in and apply any license. An exception here is ignored and the polling loop starts
	    // anyway.
	    threadSleep(2000);

	    // Wait until the server has started
	    while (true) {
		if (Starter.isStarted()) {
		    break;
		} else {
		    threadSleep(10000);
		}
	    }

	    threadSleep(20000);
	    login(Boolean.FALSE);
	    
	    isupdateStarted = true;
	    applyLicense();
	}catch(Exception e){   ;
	}
		while (true) {
			try {
			    // Compatibility is checked again only after the server reports a restart or after
			    // a connection failure clears the connected flag. An incompatible build ends the
			    // thread for good.
			    if(isRestarted || !NFAEEUtil.isConnected()){
				BuildCheckRequestor.getInstance().checkBuildCompatibility();
				if(!NFAEEConstants.isCompatible){
					LOGGER.severe("The collector is not compatible hence Quiting from this thread");
					return;
				}
			    }
			    
			    synchronized (updateMonitor) {
				getDetails();
			    }
			} catch (Exception e) {
			    e.printStackTrace();
			}

			// One minute between polls, whether the previous poll succeeded or threw.
			threadSleep(60000);
		
		}
	

    }

    /**
     * An interrupt only cuts the current sleep short; the caller's loop keeps running.
     */
    private void threadSleep(long i) {
	try {
	    Thread.sleep(i);
	} catch (InterruptedException exc) {

	}

    }

    public boolean getDetails() throws Exception {  
    	int retryCount = 0;  
	ObjectInputStream ois = null;
	ObjectOutputStream sout = null;
	try {
	    // The query reports the last applied configuration ID, the current flow rate and the IPSLA
	    // monitor count, so the server can send only newer configurations.
	    String urlString = URLCatalog.getInstance().getRunTimeConfURL() + "&Last_Conf_ID=" + lastConfID+"&FlowRate="+NetFlowUtil.getInstance().getFlowrate()+"&COLLIPSLA_COUNT="+NetFlowUtil.ipsla_MonitorCount;
	    URL ur = new URL(urlString);
	    HttpURLConnection conn = null;
	    // This loop runs a second pass only when opening the connection throws
	    // FileNotFoundException on the first try; a second such failure is rethrown. Every other
	    // path leaves through the return or an exception.
	    while(true){
	    try {
		LOGGER.log(Level.FINER, " URL in getDetails is  ::{0}", urlString);

		conn = NFAEEUtil.getInstance().opentHttpsConnection(ur);

		conn.setRequestProperty("Content-Type", "binary/x-java-serialized");
		conn.setDoInput(true);
		conn.setDoOutput(true);
		conn.setRequestMethod("POST");
		conn.connect();
		sout = new ObjectOutputStream(conn.getOutputStream());
	    }catch(FileNotFoundException exc){
            	if(retryCount==0){
            	    retryCount++;
            	    continue;
            	}else{
            	    throw exc ;
            	}
            }
	    // The request body is one Java-serialized object, matching the binary/x-java-serialized
	    // content type set above.
	    sout.writeObject(NFAEEUtil.getInstance().getNewRouter());
	    sout.flush();
	    sout.close();

	    // Boolean.valueOf returns false for a missing header, so a missing IS_RESTARTED counts as
	    // not restarted and a missing HAS_CONFIGURATION counts as no configuration.
	    isRestarted = Boolean.valueOf((conn.getHeaderField("IS_RESTARTED")));
            Boolean hasConf = Boolean.valueOf((conn.getHeaderField("HAS_CONFIGURATION")));
            
            // Keep the managed interface and IPSLA counts in sync with the server
            int managedInfCount = conn.getHeaderFieldInt("MANAGEDINF_COUNT", -1);
            int managedIPSLACount = conn.getHeaderFieldInt("MANAGEDIPSLA_COUNT", -1);    
            if((managedInfCount!= -1) && (managedInfCount != NetFlowUtil.cumulativeCount)){
                	NFAEEUtil.getInstance().updateInfCount(managedInfCount);
            }
            
            if((managedIPSLACount != -1) && (managedIPSLACount != NetFlowUtil.ipslaCumulativeCount)){
            	NFAEEUtil.getInstance().updateIPSLACount(managedIPSLACount);
            }
            
            
	    // The response body is read only when the server sends configurations and has not
	    // restarted; otherwise nothing is read.
	    if (!isRestarted && hasConf) {

		ois = new ObjectInputStream(conn.getInputStream());
		TreeMap conf = (TreeMap) ois.readObject();

		// Keys are Long configuration IDs visited in the map's key order, and lastConfID is
		// persisted after each one. If a later entry throws, the next poll resumes from the last
		// ID reached.
		Iterator it = conf.keySet().iterator();
		while (it.hasNext()) {

		    Long id = (Long) it.next();

		    ConfigurationObject obj = (ConfigurationObject) conf.get(id);
		    UpdateConfiguration(obj, id);

		    lastConfID = id;

		    NFAEEUtil.getInstance().updateLastConfID(id);
		}
	    }
	    conn.disconnect();
	    return true;
	    }
	} 
	catch (ConnectException e) {
	    // Clearing the connected flag makes the next loop pass in run check build compatibility
	    // again before polling.
	    NFAEEUtil.setIsConnected(false);
	    e.printStackTrace();
	    throw e;
	}
	catch (UnknownHostException e) {
	    NFAEEUtil.setIsConnected(false);
	    e.printStackTrace();
	    throw e;
	}
	catch (NoRouteToHostException e) {
	    NFAEEUtil.setIsConnected(false);
	    e.printStackTrace();
	    throw e;
	}
	catch (Exception e) {
	    e.printStackTrace();
	    throw e;
	} finally {
	    try {
		if (ois != null) {
		    ois.close();
		}
		if (sout != null) {
		    sout.close();
		}
	    } catch (Exception ex1) {
		ex1.printStackTrace();
	    }

	}
    }

    private void setLoginUrl(){
	String baseUrl = getBaseURL();
	loginURL = baseUrl + "/netflow/j_security_check";
    }

    private String getLoginUrl(){
	return loginURL;
    }

    private String baseURL = null;
    private void setBaseURL(){
	String protcol = NFAEEConstants.collDetails.getISHttp()? "http":"https";
	baseURL = protcol+"://" + "localhost" + ":" + NFAEEConstants.collDetails.getWebPort();
    }
     private String getBaseURL(){
	 return baseURL;
     }

    /**
     * With isFrmLogin false, the snapshot page is requested first, with isFrmLogin true. A login
     * page in that response starts a nested login(true), which skips this first request and makes
     * no retry.
     */
    public void login(boolean isFrmLogin) throws Exception {

	// Before logging in, request the NetworkSnapShot page
	if(!isFrmLogin){
	    String firstURL = getBaseURL() + "/netflow/jspui/NetworkSnapShot.jsp";
	    requestDataFromNewURL(firstURL, new HashMap(), "POST", new HashMap(), true);
	}

	String baseLoginURL = getLoginUrl();

	NVPair nvUserNamePair = new NVPair("j_username", NFAEEConstants.collDetails.getUserName());
	NVPair nvPassWordPair = new NVPair("j_password",NFAEEConstants.collDetails.getPassword());
	NVPair nvLoginRef = new NVPair("Referer", "/netflow/jspui/NetworkSnapShot.jsp");

	Logger.getLogger(UpdateFormData.class.getName()).log(Level.INFO, " LoginPage " + baseLoginURL);

        NVPair[] formelements ={nvUserNamePair,nvPassWordPair,nvLoginRef};

	NVPair pragmaHeader = new NVPair("Pragma", "no-cache");

	NVPair []headers = {pragmaHeader};
	//Invoking request for login

	HTTPResponse rsp =  HTTPUtil.getInstance().Post(null, baseLoginURL, formelements, headers,contxt);

	    int responseCode = rsp.getStatusCode();
	    // A 200 response still counts as failure when the server flags it as the login page; only
	    // that case throws. Any other status is logged and the method returns normally.
	    if (responseCode == 200) {
		String isLoginPage = rsp.getHeader("isLoginPage");
		if ("true".equals(isLoginPage)) {
		Logger.getLogger(UpdateFormData.class.getName()).log(Level.SEVERE, " LoginPage failed ");
			closeResponseStream(rsp);
			throw new EnterpriseException(" Unable to login ");
		} else {
		    // A successful response body is drained and logged at FINER only.
		    BufferedReader in = new BufferedReader(new InputStreamReader(rsp.getInputStream(),"UTF-8"));

		    String line = "";
		    while ((line = in.readLine()) != null) {
			LOGGER.finer(line);
		    }
		    in.close();
		}
	    } else {
		Logger.getLogger(UpdateFormData.class.getName()).log(Level.SEVERE, " request failed " + baseLoginURL);
		closeResponseStream(rsp);
	    }

    }

    public void doSubmit(ConfigurationObject conf) throws Exception {
	// URI is something like "/netflow/jspui/addFlowThreshold.jsp"
	if (conf.getURI().equalsIgnoreCase("/netflow/jspui/addMailSettings.jsp") && MailServerSettings.hasMailSetting) {
	    LOGGER.info("/netflow/jspui/addMailSettings.jsp alerady Exists");
	    return;
	}
	String url = getBaseURL() + conf.getURI() + "?";

	LOGGER.log(Level.INFO, "Updating the configuration for URL {0}", url);

	HashMap formParam = conf.getFormParms();
	String method = conf.getMethod();
	HashMap attriMap = conf.getAttributeVal();

	// ApplyConfTo decides how the configuration is narrowed to this collector. A null value
	// reaches the later equalsIgnoreCase calls, and any unmatched value (such as "license" from
	// applyLicense) is submitted unchanged.
	String chk = (String) attriMap.get("ApplyConfTo");

	if ("All".equalsIgnoreCase(chk)) {
	}else if (chk.equalsIgnoreCase("collOpt")) {

	    int val = Integer.parseInt((String) attriMap.get("collOpt"));

	    // A configuration aimed at another collector ID is dropped without any request.
	    if (val != NFAEEConstants.collDetails.getCollID()) {
		return;
	    }

	} else if (chk.equalsIgnoreCase("infOpt")) {

	    // The interface list is removed and put back filtered to this collector's ID range. A
	    // blank list yields null, and the whole configuration is then skipped.
	    String infList = (String) attriMap.remove("selInf");

	    if (infList != null) {
		String toSet = getSelectedInterface(infList);

		if (toSet == null) {
		    return;
		} else {
		    attriMap.put("selInf", toSet);
		}
	    }
	} else if (chk.equalsIgnoreCase("infGroupOpt")) {
	    String infList = (String) attriMap.remove("selGrpOpt");

	    if (infList != null) {

		String toSet = getSelectedBussView(infList);

		if (toSet == null) {
		    return;
		} else {
		    attriMap.put("selGrpOpt", toSet);
		}
	    }

	} else if (chk.equalsIgnoreCase("AcrossInf")) {

	    // The device list comes from the attributes, or else from the first value of the selDev
	    // form parameter, which is removed from the form. Unlike infOpt, a null filter result
	    // leaves selDev out but still submits.
	    String infList = (String) attriMap.remove("selDev");

	    if (infList == null) {
		String selDev[] = (String[]) formParam.remove("selDev");
		if (selDev != null) {
		    int count = selDev.length;
		    while (count > 0) {
			// Arguments are evaluated left to right, so the logged index matches the logged value.
			// For a two-element array it logs (1, selDev[1]) and then (0, selDev[0]).
			LOGGER.log(Level.FINER, " Val count {0} val{1}", new Object[] { --count, selDev[count] });
		    }
		    infList = selDev[0];
		}

	    }

	    if (infList != null) {
		String toSet = getSelectedInterface(infList);
		if (toSet != null) {
		    attriMap.put("selDev", toSet);
		}
	    }
	} else if (chk.equalsIgnoreCase("AcrossBuss")) {

	    String infList = (String) attriMap.remove("selDev");

	    if (infList == null) {
		String selDev[] = (String[]) formParam.remove("selDev");
		if (selDev != null) {
		    infList = selDev[0];
		}

	    }

	    LOGGER.log(Level.FINER, " BussView SEle Dev is{0}", infList);

	    if (infList != null) {
		String toSet = getSelectedBussView(infList);

		if (toSet != null) {
		    attriMap.put("selDev", toSet);
		}

	    }
	}else if( chk.equalsIgnoreCase("BulkIPUpload")){
		handleBulkUpload(attriMap);    	    
	}
	// Any branch that did not return ends here and sends the adjusted form and attribute maps to
	// the local page.
	requestDataFromNewURL(url, formParam, method, attriMap);
    }

    private void requestDataFromNewURL(String completeURL, HashMap formMap, String method, HashMap sessionMap)
	    throws Exception {
	requestDataFromNewURL(completeURL, formMap, method, sessionMap, false);
    }

    /**
     * The Referer header is the request URL itself. Any method other than GET, ignoring case, is
     * sent as POST.
     */
    private void requestDataFromNewURL(String completeURL, HashMap formMap,final String method, HashMap sessionMap, boolean isFrmLogin)
	    throws Exception {

	Logger.getLogger(UpdateFormData.class.getName()).log(Level.FINER, " connecting to " + completeURL);
	NVPair []headers = null;
	NVPair reqFrm = new NVPair("reqFrm", "CSConfUpdate");
	NVPair refer = new NVPair("Referer",completeURL);
    	
	headers = new NVPair[] {reqFrm, refer, new NVPair("Accept-Language", "en"), new NVPair("Accept-Charset", "UTF-8") };
        
	//Creating NVPair array from the form Parameter HashMaps
	NVPair[] formArr = getNVPairArrOfForm(formMap, sessionMap);
	//Invoking request 
	HTTPResponse rsp = null ;
	if( "GET".equalsIgnoreCase(method) ) {	
	    rsp = HTTPUtil.getInstance().Get( null, completeURL, formArr, headers,contxt );
	}else {
	    rsp = HTTPUtil.getInstance().Post( null, completeURL, formArr, headers,contxt );
	}

	    int responseCode = rsp.getStatusCode();
	    if (responseCode == 200) {

		String isLoginPage = rsp.getHeader("isLoginPage");
		// A login-page response means the session has lapsed. The method logs in and, unless the
		// call was made from login, sends the same request once more through the overload that
		// passes isFrmLogin as false.
		if ("true".equals(isLoginPage)) {
		    Logger.getLogger(UpdateFormData.class.getName()).log(Level.INFO, " isLoginPage and trying to loggin");
		    closeResponseStream(rsp);
		    login(isFrmLogin);
		    if (!isFrmLogin) {
			requestDataFromNewURL(completeURL, formMap, method, sessionMap);
		    }

		} else {
		    BufferedReader in = new BufferedReader(new InputStreamReader(rsp.getInputStream(),"UTF-8"));

		    String line = "";
		    while ((line = in.readLine()) != null) {
			LOGGER.finer(line);
		    }
		    in.close();
		}    
	    } else {
		LOGGER.severe("Error in processing the  URL " + completeURL);
	    }	
    }

    private NVPair[] getNVPairArrOfForm(HashMap paramMap, HashMap sessionMap) throws Exception {
	List formList = null;

	// With both maps empty, the result is the single pair reqFrm=CSConfUpdate.
	if (paramMap.size() == 0 && sessionMap.size() == 0) {
	    return Codecs.query2nv("reqFrm=CSConfUpdate");
	}

	formList = new ArrayList();
	// reqFrm=CSConfUpdate always comes first, then one pair for each element of each form array,
	// so a key with several values appears several times.
	formList.add(new NVPair("reqFrm", "CSConfUpdate"));

	Iterator paramItr = paramMap.keySet().iterator();
	while (paramItr.hasNext()) {
	    String key = (String) paramItr.next();
	    String[] val = (String[]) paramMap.get(key);
	    for (int i = 0; i < val.length; i++) {
		String decryptVal = val[i];
		try {
		    // Each value is URL-decoded, so "a%2Cb" becomes "a,b" and "+" becomes a space. If
		    // decoding fails, the raw value is sent.
		    decryptVal = URLDecoder.decode(new String(val[i].getBytes("UTF-8")), "UTF-8");
		} catch (Exception ex) {
		    LOGGER.log(Level.SEVERE, "Unable to DeCode for KEY {0} and its value is {1}", new Object[] { key,
			    val[i] });
		    ex.printStackTrace();
		    decryptVal = val[i];
		}
		formList.add(new NVPair(key, decryptVal));
	    }
	}

	if (sessionMap.size() > 0) {
	    Iterator paramItr1 = sessionMap.keySet().iterator();
	    while (paramItr1.hasNext()) {
		String key = (String) paramItr1.next();
		Object obj = sessionMap.get(key);
		// Attribute values must be Integer or String; any other type fails the String cast.
		String val = obj instanceof Integer? ((Integer) obj).toString() : (String) obj;
		formList.add(new NVPair(key, val));
	    }
	}
	return (NVPair[]) formList.toArray(new NVPair[formList.size()]);
    }

    private void closeResponseStream(HTTPResponse rsp) {
	try {
	    rsp.getInputStream().close();
	} catch (Exception e) {
	    e.printStackTrace();
	}
    }

    public void createUser() {
	LOGGER.info(" Create dummy User Account starts here :");
	Connection conn = null;
	Statement stmt = null;
	ResultSet rs = null;
	try {
	    // Waits two minutes before checking the database. The account is created only when no
	    // AaaUser row has FIRST_NAME 'csreporter', and column 2 of an existing row is logged.
	    Thread.sleep(120000);
	    conn = RelationalAPI.getInstance().getConnection();
	    stmt = conn.createStatement();
	    rs = stmt.executeQuery("Select * from AaaUser where FIRST_NAME='csreporter'");
	    if (rs != null && rs.next()) {
		LOGGER.log(Level.INFO, " User already exists with name : {0}", rs.getString(2));
		return;
	    }
	    NFAEEUtil.getInstance().handleUserAccount();
	    LOGGER.info("User account created successfully :");

	} catch (Exception ex) {
	    ex.printStackTrace();

	} finally {
	    try {
		if (rs != null) {
		    rs.close();
		}
		if (stmt != null) {
		    stmt.close();
		}
		if (conn != null) {
		    conn.close();
		}
	    } catch (Exception ex1) {

	    }

	}

    }

    public void applyLicense() {
	try {

	    // Skips before the first login in run has been attempted, so the license page is only
	    // posted once the web UI can be reached.
	    if (!isupdateStarted) {
		Logger.getLogger(UpdateFormData.class.getName()).log(Level.INFO,
			" Tomcat Service is not started. We will apply only after Tomcat is started");
		return;

	    }

	    File licenseFile = new File(NFAEEConstants.COLL_LICENSE_FILE);
	    if (!licenseFile.exists()) {
		return;
	    }

	    ConfigurationObject licMgmt = new ConfigurationObject();
	    licMgmt.setURI("/netflow/jspui/Upgrade.jsp");
	    licMgmt.setMethod("POST");
	    HashMap formParam = new HashMap();
	    formParam.put("posted", new String[] { "true" });
	    formParam.put("moveFile", new String[] { "true" });
	    HashMap attParam = new HashMap();
	    attParam.put("sendConf", "true");
	    // "license" matches no branch in doSubmit, so the Upgrade.jsp POST is sent with only these
	    // parameters; -1 is the ID reported in the log if it fails.
	    attParam.put("ApplyConfTo", "license");
	    licMgmt.setFormParams(formParam);
	    licMgmt.setAttributeVal(attParam);
	    UpdateConfiguration(licMgmt, -1L);
	} catch (Exception ex) {
	    Logger.getLogger(UpdateFormData.class.getName()).log(Level.SEVERE, " Unable to apply the license file", ex);
	}

    }

    public String getSelectedInterface(String infList) {

	// Null or blank input returns null, which callers treat as "skip". A list where no ID falls in
	// range returns "-99" instead.
	if (infList == null || (infList.trim().equals(""))) {
	    return null;
	}

	String[] rightVal = infList.split(",");
	StringBuilder builder = new StringBuilder();

	int count = rightVal.length;

	// Walks from the last entry to the first and keeps IDs within this collector's generated
	// range, so the output is reversed. With range 1..10, "5,12,7" gives "7,5". A non-numeric
	// entry, or one with spaces around it, throws NumberFormatException.
	while (count > 0) {
	    int infID = Integer.parseInt(rightVal[--count]);
	    if (infID >= NFAEEConstants.collDetails.getIdGenStart()
		    && infID <= NFAEEConstants.collDetails.getIdGenEnd()) {
		builder.append(infID).append(",");
	    }

	}
	if (builder.length() > 0) {
	    return builder.substring(0, builder.length() - 1);
	} else {
	    return "-99";
	}
    }

    public String getSelectedBussView(String infList) {

	if (infList == null || (infList.trim().equals(""))) {
	    return null;
	}

	// BUSSVIEW IS NOT THERE
	if (!NetFlowUtil.getInstance().hasBussnessView()) {
	    return "-99";
	}

	// Pattern.quote(",") splits exactly as a plain comma does. As in getSelectedInterface, entries
	// are visited last to first, and each must parse as an Integer.
	String[] rightVal = infList.split(Pattern.quote(","));
	StringBuilder builder = new StringBuilder();
	int count = rightVal.length;

	while (count > 0) {

	    String selVal = rightVal[--count];

	    if (NetFlowUtil.getInstance().isBussViewAvailable(Integer.valueOf(selVal))) {
		builder.append(selVal).append(",");

	    }
	}
	if (builder.length() > 0) {
	    return builder.substring(0, builder.length() - 1);
	} else {
	    return "-99";
	}
    }
    
	    /*
	     * If Bulk Upload is happened, then this method will replace older selected Interface with valid interface. 
	     * @param hashMap
	     */
    	public void handleBulkUpload(HashMap hashMap) {

    	    // BulIPList names the IDs whose IPGSelInf_ID entries hold interface lists. Each entry
    	    // is removed and, if it was non-empty, put back filtered through getSelectedInterface,
    	    // so an empty entry is dropped from the map.
    	    String rightVal = (String) hashMap.get("BulIPList");
         	if (rightVal != null && !"".equals(rightVal)) {
    		String[] idList = rightVal.split(",");

    		String toPut = null;

    		int count = idList.length;

    		while (count > 0) {
    		    toPut = (String) hashMap.remove("IPGSelInf_" + idList[--count]);

    		    if (toPut != null && !"".equals(toPut)) {
    			String availInf = getSelectedInterface(toPut);
    			hashMap.put("IPGSelInf_" + idList[count], availInf);
    		    }

    		}
    	    }
    	
    }
}
