/*
 * Builds and caches the reporting-server endpoint URLs that the collector calls, all taken from
 * shared settings in NFAEEConstants: the scheme flag, server IP, port, build number and collector
 * details. One instance is created eagerly when the class loads. Each getter calls load() only
 * while its own field is still null. reinit() rebuilds all seven URLs from the current settings.
 * load() assigns the fields in sequence, so a failure partway through leaves the earlier fields
 * updated and the later ones as they were.
 */
package com.adventnet.nfaee.meta;

import com.adventnet.nfaee.util.NFAEEConstants;

import java.net.URLEncoder;
import java.util.logging.Level;
import java.util.logging.Logger;

public class URLCatalog {

    private String basicconfURL = null;
    private String acrossProbeConfURL = null;
    private String buildcheckURL = null;
    private String probetoCsUrl = null;
    private String runtimeconfUrl = null;
    private String criticalDataUrl = null;
    private String licenseConfURL = null;
    /**
     * The explicit null runs before the static block below, which comes later in textual order, so
     * the block's instance is the one that stays.
     */
    private static URLCatalog urlctlgOne = null;
    public static URLCatalog getInstance(){
        return urlctlgOne;
    }
    private URLCatalog(){
    }

    /**
     * Getters never refresh a URL that is already non-null, so changes to the server IP, port or
     * collector details take effect only through this call.
     */
    public void reinit(){
        load();
    }
    private void load(){
        try {
            LOGGER.log(Level.INFO, " Loading all the URLS ");
            // isHttp chooses only the scheme; httpsPort is used as the port in both cases.
            String httpstr = NFAEEConstants.isHttp?"http://":"https://";
            // The collector IP and name are URL-encoded (the name as UTF-8) so reserved characters
            // cannot break the query string; IDs and the build number are appended as they are. An
            // encoding failure jumps to the catch before any field is assigned.
            basicconfURL = httpstr+NFAEEConstants.serverIP+":"+NFAEEConstants.httpsPort+"/netflow/servlet/ConfServlet?COLL_BUILD_NUMBER="+NFAEEConstants.buildNumber+"&WEB_PORT="+NFAEEConstants.collDetails.getWebPort()+"&IS_HTTP="+NFAEEConstants.collDetails.getISHttp()+"&COLLECTOR_IP="+URLEncoder.encode(NFAEEConstants.collDetails.getCollectorIP())+"&COLLECTOR_NAME="+URLEncoder.encode(NFAEEConstants.collDetails.getCollectorName(),"UTF-8");
            acrossProbeConfURL = httpstr+NFAEEConstants.serverIP+":"+NFAEEConstants.httpsPort+"/netflow/servlet/ConfServlet?DATA_REG=DEFAULT_CONFIG&COLLECTOR_ID="+NFAEEConstants.collDetails.getCollID();
            buildcheckURL = httpstr+NFAEEConstants.serverIP+":"+NFAEEConstants.httpsPort+"/netflow/servlet/BuildNoServlet?COLL_BUILD_NUMBER="+NFAEEConstants.buildNumber+"&COLLECTOR_ID="+NFAEEConstants.collDetails.getCollID()+"&UNIQUE_ID="+NFAEEConstants.collDetails.getUniqueID();
            probetoCsUrl = httpstr+NFAEEConstants.serverIP+":"+NFAEEConstants.httpsPort+"/netflow/servlet/CollectorConfInfoServlet?&COLLECTOR_ID="+NFAEEConstants.collDetails.getCollID();
            runtimeconfUrl = httpstr+NFAEEConstants.serverIP+":"+NFAEEConstants.httpsPort+"/netflow/servlet/ConfServlet?DATA_REG=RUN_TIME_CONFIG"+"&COLLECTOR_ID="+NFAEEConstants.collDetails.getCollID();
            criticalDataUrl = httpstr+NFAEEConstants.serverIP+":"+NFAEEConstants.httpsPort+"/netflow/servlet/CriticalDataServlet"+"?COLLECTOR_ID="+NFAEEConstants.collDetails.getCollID();
            licenseConfURL = httpstr+NFAEEConstants.serverIP+":"+NFAEEConstants.httpsPort+"/netflow/servlet/ConfServlet?DATA_REG=LICENSE&COLLECTOR_ID="+NFAEEConstants.collDetails.getCollID();
            // The {0}..{6} placeholders are filled in the array's order, and only at FINER level.
            LOGGER.log(Level.FINER, " URL DETAILS ARE "+ " basicconfURL : {0} "+
                                                       " acrossProbeConfURL : {1}  " +
                                                       " buildcheckURL : {2} " +
                                                       " probetoCsUrl : {3}  " +
                                                       " runtimeconfUrl : {4} "+
                                                       " criticalDataUrl : {5} " +
                                                       " licenseConfURL : {6} ", new Object[]{basicconfURL, acrossProbeConfURL, buildcheckURL, probetoCsUrl, runtimeconfUrl, criticalDataUrl, licenseConfURL});
		} catch (Exception ex) {
            // The failure is logged and not rethrown, so getters return the field's previous
            // value, which is null on a first load.
            ex.printStackTrace();
            LOGGER.log(Level.SEVERE, " Unable to load the URL");
		}

    }

    /**
     * Every getter follows this pattern: it returns the cached string, or runs load() once and
     * returns the field, which can still be null if load failed. Because load() rebuilds all seven
     * URLs, a miss on one getter refreshes the others too.
     */
    public String getBasicConfURL(){
        if(basicconfURL != null){
            return basicconfURL;
        }
        load();
        return basicconfURL;
    }
    public String getAcrossProbeConfURL(){
       if(acrossProbeConfURL != null){
            return acrossProbeConfURL;
        }
        load();
        return acrossProbeConfURL;
    }
    public String getBuildNoCheckURL(){
      if(buildcheckURL != null){
            return buildcheckURL;
        }
        load();
        return buildcheckURL;
    }

    public String getProbeTOCSURL(){
      if(probetoCsUrl != null){
            return probetoCsUrl;
        }
        load();
        return probetoCsUrl;
    }

    public String getRunTimeConfURL(){
      if(runtimeconfUrl != null){
            return runtimeconfUrl;
        }
        load();
        return runtimeconfUrl;
    }
    public String getCriticalDataURL(){

        if(criticalDataUrl != null){
            return criticalDataUrl;
        }
        load();
        return criticalDataUrl;
    }
    public String getLicenseURL(){
        if(licenseConfURL != null){
            return licenseConfURL;
        }
        load();
        return licenseConfURL;
    }

    static {
        // Creating the instance eagerly means getInstance() returns this object as soon as the
        // class has loaded.
        urlctlgOne = new URLCatalog();
    }
    private static final Logger LOGGER = Logger.getLogger("com.adventnet.nfaee");
}
