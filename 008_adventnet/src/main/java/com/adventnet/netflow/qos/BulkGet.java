/*
 * Walks SNMP tables with asynchronous GetBulk requests. init() configures one request server and
 * registers a listener, collect() sends a request, and each response arrives in the listener's
 * setResult(). A response is trimmed to whole rows of the requested columns and passed to
 * processData(). While the last varbind is inside its root OID, the last OID of each column starts
 * the next request, so the walk continues until a column leaves its subtree, when the final batch
 * is delivered with isLast set. Timeouts and errors call processError() and set result and the
 * status strings; subclasses override the two hooks.
 */
package com.adventnet.netflow.qos;

import com.adventnet.netflow.flow.util.Router;
import com.adventnet.netflow.utils.ConnectionResource;
import com.adventnet.netflow.utils.Snmpv3Credential;
import com.adventnet.snmp.beans.ErrorMessages;
import com.adventnet.snmp.beans.ResultEvent;
import com.adventnet.snmp.beans.ResultListener;
import com.adventnet.snmp.beans.SnmpRequestServer;
import com.adventnet.snmp.snmp2.SnmpOID;
import com.adventnet.snmp.snmp2.SnmpPDU;
import com.adventnet.snmp.snmp2.SnmpVarBind;

import java.util.Vector;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * <code>BulkGet</code> sends the snmp GetBulk request to the
 * specified group of variables.<br>
 * While the last variable of a response is inside the subtree of its root
 * oid, the request is sent again starting from the last received oids.
 * Extend this class and override the processData()
 * and processError() methods.
 */
public class BulkGet
{
   private static Logger nfLogger =  Logger.getLogger("com.adventnet.netflow");
   private SnmpRequestServer requestSvr;
   /**
    * Root OIDs of the columns; the listener uses this array, not the server's current list, to
    * find each varbind's root and to size the next request.
    */
   private String[] oid = null;
   private String hostName = null;
   private String community = null;
   private int port = 161;
   /**
    * init() passes these values to the request server during construction; the setters below
    * change only the fields afterwards.
    */
   private int timeout = 10;
   private int maxRepetations = 30;
   private int nonRepeaters = 0;
   private int retries = 3;
   protected int routerID;
   /**
    * Set just before the final processData() call, once a column has left its subtree or trimming
    * emptied a batch after earlier data.
    */
   protected boolean isLast = false;
   protected boolean forceStop = false;
   /**
    * Stays 0 while responses are good; a response with a nonzero error status returns without
    * changing it.
    */
   protected byte result = 0 ;  // result of the operation: 2 if Timed Out, 1 on error.
   protected Router router = null;
   /**
    * True once any batch was delivered; it separates an empty table, reported as an error, from a
    * walk whose end fell right after the previous batch.
    */
   private boolean isDataAvailable = false;
   private Snmpv3Credential v3Credential = null;
   /**
    * Poll status becomes "TimeOut" on a timeout or error event; community status becomes "clear"
    * at the first response without an error status and is not reset here.
    */
   private String statusOfLatestPoll = "Success";
   private String statusOfCommunity  = "failure";

    /**
     *  A Constructor to be used to give the community and port.
     */
    public BulkGet(Router router, String [] oid, String community, int port)
    {

        // This constructor never sets v3Credential, so init() always configures a community
        // request.
        this.router = router; 
        this.hostName = router.ipAddress;
        this.port = port;
        this.community = community;
        this.oid = oid;
        routerID = router.id;
        init();
    }
    
    /**
     *  Extracts hostname,port and community
     *  from the provided instance of the router
     */
    public BulkGet(Router router, String [] oid)
    {
    	this.router = router;
        hostName = router.ipAddress;
        port     = router.snmpPort; 
        // A router with a v3 credential uses it and leaves community null; otherwise the router's
        // community is used.
        if(router.v3Credential != null){
        	v3Credential = router.v3Credential;
        }
        else
        	community = router.community;		
        this.oid = oid;
        routerID = router.id;
        init();
    }

    public BulkGet(Router router, String[] oid,String community, int port,Snmpv3Credential v3Credential)
    {

        this.router = router;

        this.hostName = router.ipAddress;
        this.port = port;
        if(v3Credential  != null){
        	this.v3Credential = v3Credential;
        } 
        else 
        	this.community = community;
        	
        this.oid = oid;
        routerID = router.id;
        init();
    }
    
    /**
     * Only the field changes, because init() already gave the timeout to the request server during
     * construction; the same holds for the two setters below.
     */
    public void setTimeout(int timeout) {
        this.timeout = timeout;
    }
    
    public void setMaxRepetations(int maxRepetations) {
        this.maxRepetations = maxRepetations;
    }
    
    public void setRetries(int retries) {
        this.retries = retries;
    }
    /**
     * The listener computes roots and the resend size from this array, but the request server
     * keeps the list it got in init() or from the last resend.
     */
    public void setOIDList(String [] oid) {
        this.oid = oid;
    }
    /**
     * Runs once from each constructor and fixes host, version, credentials, port, OIDs, retries
     * and bulk sizes on the request server, then attaches the listener; every later collect()
     * reuses this setup.
     */
    private void init()
    {
        requestSvr = new SnmpRequestServer();
        requestSvr.setTargetHost(hostName);
        nfLogger.fine(" BulkGet: hostName :" + hostName);
        nfLogger.fine(" BulkGet: community :" + (community != null ? "****" : "null"));
        nfLogger.fine(" BulkGet: port :" + port);
        nfLogger.fine("BulkGet IMPORTANT  VALUE 1: Timeout >>>>>>>>>>>>>> " + timeout);
        nfLogger.fine("BulkGet IMPORTANT  VALUE 2: MaxRepetations >>>>>>>" + maxRepetations);
        nfLogger.fine("BulkGet IMPORTANT  VALUE 3: Retries >>>>>>>>>>>>>>" + retries);
        requestSvr.setTimeout(timeout);


        // Errors while loading the v3 database settings are printed, and the server keeps whatever
        // was set before the failure.
        if(v3Credential != null){
            try{
                requestSvr.setV3DatabaseFlag(true);//The SnmpTarget object uses database values for for snmpv3.
                ConnectionResource conRes = ConnectionResource.getInstance(); //Getting an instance of Connection Resource
                Vector v1 = conRes.getConnection(); //Getting the connection parameters
                String jdbcDriver=(String)v1.get(2);
                String jdbcURL=(String)v1.get(1);
                String dbUsername=(String)v1.get(3);
                String dbPassword=(String)v1.get(4);
                requestSvr.initJdbcParams(jdbcDriver,jdbcURL,dbUsername,dbPassword);
                requestSvr.setSnmpVersion(3);
                requestSvr.setPrincipal(v3Credential.userName);
                requestSvr.setContextName(v3Credential.contextName);}
            catch(Exception e){
                e.printStackTrace();
            }
            nfLogger.fine(" BulkGet: port :" + requestSvr.isV3DatabaseFlag());
        }else{
            requestSvr.setSnmpVersion(1);
            requestSvr.setCommunity(community);
        }
        requestSvr.setTargetPort(port);
        requestSvr.setObjectIDList(oid);
        requestSvr.setSendTimeoutEvents(true);
        requestSvr.setRetries(retries); 
        requestSvr.setMaxRepetitions(maxRepetations);
        requestSvr.setNonRepeaters(nonRepeaters);
        if(nfLogger.getLevel() !=null
           && nfLogger.getLevel().equals(Level.FINE)){
            requestSvr.setDebug(true);
        }
        requestSvr.setErrorFlagEnable(true);
        // adds a result listener , for processing the incoming response.
        ResultListener listener = new ResultListener()
        {

        public void setNumericResult(long result)
        {
        }
        public void setStringResult(String result)
        {
        }


        // Every response, including resends, comes back here; result below is BulkGet's field,
        // since this method's parameter is evt.
        public void setResult(ResultEvent evt)
        {
            // timed out.
            nfLogger.fine("Step 4 BulkGet :  SetResult Arrived with Success status " + evt.isSuccess());
            nfLogger.fine("BulkGet: Inside setResult ..." + router.ipAddress);
            // A failed event counts as a timeout: result 2, processError(), and the poll status
            // set to "TimeOut".
            if (!evt.isSuccess()) {
                nfLogger.fine("BulkGet: Timeout" + evt.getErrorString());
                result =2;
                processError();
                setStatusOfPoll("TimeOut");
                CBQOSOnDemand.setLatestQosStatusOfPerformance(Integer.toString(routerID), CBQOSOnDemand.timeout);

                CBQOSOnDemand.setLatestQosStatusOfPerformance(Integer.toString(routerID), CBQOSOnDemand.timeout);
                return;
            }
            // An error event gives result 1 and records the event's error string as the latest
            // status.
            if (evt.isError()){
                nfLogger.fine("BulkGet: Error"+evt.getErrorString());
                result = 1 ;
                processError();
                setStatusOfPoll("TimeOut");
                CBQOSOnDemand.setLatestQosStatusOfPerformance(Integer.toString(routerID), evt.getErrorString());
                CBQOSOnDemand.setLatestQosStatusOfPerformance(Integer.toString(routerID), evt.getErrorString());
                return;
            }

            SnmpPDU pdu = (SnmpPDU)evt.getResponse();
            int error=pdu.getErrstat();
            // A nonzero error status only records the message; it returns without processError(),
            // leaving result unchanged and sending no further request.
            if(error != 0) {
               nfLogger.fine("BulkGet: Error :"+ErrorMessages.getErrorString(error));
               CBQOSOnDemand.setLatestQosStatusOfPerformance(Integer.toString(routerID), ErrorMessages.getErrorString(error));
               CBQOSOnDemand.setLatestQosStatusOfPerformance(Integer.toString(routerID), ErrorMessages.getErrorString(error));
                return;
            }else{
               setStatusOfCommunity("clear");
               CBQOSOnDemand.setLatestQosStatusOfPerformance(Integer.toString(routerID), CBQOSOnDemand.active);
               CBQOSOnDemand.setLatestQosStatusOfPerformance(Integer.toString(routerID), CBQOSOnDemand.active);
            }

            Vector varbindVec = pdu.getVariableBindings();
            if (varbindVec == null) {
                nfLogger.fine("BulkGet: Varbind is null");
                return;
            }
            int vecSize = varbindVec.size();
            nfLogger.fine("BulkGet: Vector size :"+vecSize);

            // code to find oid to ckeck
            int remainder = vecSize % oid.length;
            // Varbinds come back column by column for each repetition, so the remainder tells
            // which column the last one belongs to: with 3 OIDs and 7 varbinds the remainder is 1,
            // so it is oid[0]; a remainder of 0 means the last column.
            nfLogger.fine("BulkGet: Remainder :"+remainder);
            String rootoid = null;
            if (remainder != 0){
                rootoid = oid[remainder-1];
            }
            else {
                rootoid = oid[oid.length-1];
            }
            nfLogger.fine("BulkGet:  root oid :"+rootoid);

            SnmpVarBind vbind = (SnmpVarBind)varbindVec.lastElement();
            SnmpOID lastoid = vbind.getObjectID();
            nfLogger.fine("BulkGet: oid string:"+lastoid.toString());

            String [] resendOID = new String[oid.length];


            // The subtree test is a prefix comparison of whole sub-identifiers of the dotted strings.
            if (isInSubTree(rootoid,lastoid.toString()) == false) {

                // Out of Subtree.
                // delete variables from the last until the last one is in its subtree.
                nfLogger.fine("BulkGet:  Out of Subtree ..");
                // Drops varbinds from the end one at a time and recomputes the root for the new
                // last one, delivering the rest as the final batch once that varbind is inside its
                // root; for example, with 2 OIDs and 5 varbinds, removing the fifth leaves 4,
                // whose last belongs to oid[1].
                int last = vecSize - 1;
                for(int i=0;i<vecSize;i++){
                    varbindVec.removeElementAt(last--);
                    int vecSize1 = varbindVec.size();
                    // An empty vector means no trailing varbind of this response stayed in its
                    // subtree; that is an error only if no earlier batch delivered data.
                    if (vecSize1 == 0 ) {
                        if ( isDataAvailable == false ) {
                            nfLogger.fine("BulkGet: vector size is zero. No policy available");
                            result = 1;
                            processError();
                            return;
                        }else {
                            nfLogger.fine("vector size is zero but data is already available");
                            isLast = true;
                            processData(varbindVec);
                            return;
                        }
                    }
                    remainder = vecSize1 % oid.length;
                    if (remainder != 0){
                        rootoid = oid[remainder-1];
                    }
                    else {
                        rootoid = oid[oid.length-1];
                    }
                    vbind = (SnmpVarBind)varbindVec.lastElement();
                    lastoid = vbind.getObjectID();
                    if (isInSubTree(rootoid,lastoid.toString())) {
                        isLast=true;
                        processData(varbindVec);
                        return;
                    }
                }

            }else {
                // inside subtree.
                // check if remiander is not equal to zero, unwanted vector
                // elements from last to remainder.

                if (remainder != 0) {
                    // Dropping the trailing partial row keeps whole rows: with 3 OIDs and 7
                    // varbinds one is removed, leaving 6 in two full rows.
                    int last = vecSize -1 ;
                    for (int i=0;i<remainder; i++){
                        varbindVec.removeElementAt(last--);
                    }
                }
                vecSize = varbindVec.size();
                if (vecSize == 0) {
                    if (isDataAvailable == false) {
                        result = 1;
                        processError();
                    } else {
                        isLast = true;
                        processData(varbindVec);
                    }
                    return;
                }
                isDataAvailable = true;
                processData(varbindVec);

                // set to new oids
                nfLogger.fine("BulkGet: Inside subtree...");
                // The last oid.length varbinds hold one OID per column, in column order; with 3
                // OIDs and 6 varbinds, elements 5, 4 and 3 become resendOID[2], [1] and [0].
                for(int i=oid.length-1, j=vecSize-1; i>=0; i--, j--){
                    SnmpVarBind varb= (SnmpVarBind)varbindVec.elementAt(j);
                    resendOID[i] =varb.getObjectID().toString();
                    nfLogger.fine("BulkGet: resendoid index:"+i +"value:"+resendOID[i]);
                }
                nfLogger.fine("BulkGet:  Resend oids:");
                for (int i=0;i<resendOID.length;i++){
                    nfLogger.fine("..:"+resendOID[i]);
                }
                // Each column continues after its last received OID, and the response returns to
                // this same listener.
                requestSvr.setObjectIDList(resendOID);

                // call the collect method to send the snmpRequest to resend;
                collect();
            }

        }// setResult()

        };// listener

        requestSvr.addResultListener(listener);

    }// init()


    /**
     * Sends the request and returns at once; the response arrives later in setResult(), which
     * calls this again for each following page.
     */
    public  void collect(){
        requestSvr.sendGetBulkRequestList();
        nfLogger.fine("Step 3 BulkGet :  After request sent..Waiting for setResult");
    }


    /**
     * Releases the resources of the request server.
     */
    public void release() {
        requestSvr.releaseResources();
    }


    // finds whether oid comes under the root oid provied in the rootoid.
    private static boolean isInSubTree(String rootoid,String oid){
        // A prefix match on whole sub-identifiers, so an oid equal to the root also counts as inside.
        if (oid.equals(rootoid) || oid.startsWith(rootoid + ".")){
            return true;
        }
        return false;
    }


    /*
     * Override this method in your application.
     * @param data the vector returned by the server.
     */
    protected void processData(Vector data) {
        // Default hook only logs; a walk may deliver several batches, and the final one, marked by
        // isLast, can be empty.
        nfLogger.fine("BulkGet: Data in Vector:"+data);
    }

    /**
     * processError() - This method is called by the BulkGet
     * when the request times out or fails.
     */

    protected void processError() {
        // Default hook only logs; result is already 1 or 2 when this runs.
        nfLogger.fine("BulkGet: Timed OUT");
    }

        public void setStatusOfPoll(String msg)
        {
            statusOfLatestPoll = msg;
        }
        public String getStatusOfPoll()
        {
            return statusOfLatestPoll;
        }

        public void setStatusOfCommunity(String msg)
        {
            statusOfCommunity = msg;
        }
        public String getStatusOfCommunity()
        {
            return statusOfCommunity;
        }

        public String getHostName()
        { 
            return hostName;
        }
    
        /**
         * Returns 0 until a timeout (2) or an error (1) is recorded; nothing shown resets it to 0.
         */
        public int getresult()
        { 
            return  result;
        }
    
       
}// class
