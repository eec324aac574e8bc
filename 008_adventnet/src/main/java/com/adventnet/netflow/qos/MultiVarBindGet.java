/*
 * Sends SNMP GET requests for a list of OIDs to one router, splitting the list into PDUs of at
 * most six OIDs. It hands each response to processData or processError, which subclasses override.
 * collect() configures an SnmpRequestServer from the router's address, port, and either v3
 * credentials or community, registers a listener, then sends every PDU. Responses arrive through
 * that listener, and counting received against sent PDUs sets isLast on the final one, after which
 * the request server's resources are released.
 */
package com.adventnet.netflow.qos;

import com.adventnet.netflow.flow.util.Router;
import com.adventnet.netflow.utils.Snmpv3Credential;
import com.adventnet.snmp.beans.ErrorMessages;
import com.adventnet.snmp.beans.ResultEvent;
import com.adventnet.snmp.beans.ResultListener;
import com.adventnet.snmp.beans.SnmpRequestServer;
import com.adventnet.snmp.snmp2.SnmpPDU;

import java.util.Vector;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 *            Class to perform an GetRequest of multiple OIDs in a PDU.
  */

public class MultiVarBindGet {
   
    private static Logger nfLogger = Logger.getLogger("com.adventnet.netflow");

    private SnmpRequestServer requestSvr;
    private String oid[] = null;
    private String hostName = null;
    private String community = null;
    private int port = 161;
    protected int routerID;
    /**
     * Number of PDUs expected. It is fixed before the first request is sent, so it already holds
     * the full count when the listener compares against it.
     */
    private int totalSend = 0;
    private int totalReceived =0;
    /**
     * Maximum OIDs per GET PDU, and the batch size collect() uses.
     */
    private int multiVarBindCount = 6;
    /**
     * Set true by the listener when the received count reaches totalSend; subclasses read it in
     * processData to decide when to send their final notification.
     */
    protected boolean isLast=false;
    protected Router router = null;
    private Snmpv3Credential v3Credential = null;

    public MultiVarBindGet(){
    }

    public MultiVarBindGet(Router router, String oid[]){
        this.router = router;
        this.hostName = router.ipAddress;
        this.port = router.snmpPort;
        this.oid = oid;
        // A router with v3 credentials uses SNMPv3, and its community is never stored.
        if(router.v3Credential != null){
            this.v3Credential = router.v3Credential;
        }else{
           this.community = router.community;
        }
        this.routerID = router.id;
    }
    public void collect(){
        nfLogger.fine("MultiVarBindGet: collect:"+router.ipAddress);
        requestSvr = new SnmpRequestServer();
        requestSvr.setTargetHost( hostName );
        requestSvr.setTimeout( 10 );
        if(v3Credential != null ){
            requestSvr.setSnmpVersion(3);
            requestSvr.setPrincipal(v3Credential.userName);
            requestSvr.setContextName(v3Credential.contextName);
        }else{
            requestSvr.setSnmpVersion(1);
            requestSvr.setCommunity( community );
        }
        requestSvr.setTargetPort( port );
        requestSvr.setSendTimeoutEvents( true );
        // getLevel() returns null when the logger inherits its level, so request-server debugging
        // is on only when this logger is set explicitly to FINE.
        if(nfLogger.getLevel() != null){
            if(nfLogger.getLevel().equals(Level.FINE)){
                requestSvr.setDebug(true);
            }
        }
       ResultListener listener = new ResultListener() {
           public void setResult( ResultEvent evt){
               nfLogger.fine("MultiVarbindGet: router.ipAddress.."+router.ipAddress);
               nfLogger.fine("MultiVarBindGet: total Send ..:" + totalSend);
               // The counter is updated before the error checks, so isLast is already true when
               // processError or processData runs for the final response, whether it succeeded or
               // failed.
               totalReceived++;
               nfLogger.fine("MultiVarBindGet:total received ..:" + totalReceived);
               if(totalSend == totalReceived){
                   nfLogger.fine("MultiVarBindGet:islast true.");
                   isLast = true;
               }
               if( evt.isSuccess() == false) {
                   nfLogger.fine(evt.getErrorString());
                   processError();
                   if(isLast){
                       release();
                   }
                   return;
               }
               SnmpPDU pdu = (SnmpPDU)evt.getResponse();
               if(pdu != null){
                    int errorCode = pdu.getErrstat();
                    nfLogger.fine("MultiVarBindGet: Error :" + ErrorMessages.getErrorString(errorCode));
               }
               // A response with a nonzero error status is passed to processError; processData is
               // not called for it.
               if(pdu != null && pdu.getErrstat() == 0) {
                   Vector varbindVec = pdu.getVariableBindings();
                   if(varbindVec == null){
                       nfLogger.fine("MultiVarBindGet: Varbind is null");
                       processError();
                       return;
                   }
                   processData(varbindVec);
               }else{
                  nfLogger.fine("MultiVarBindGet:Error 3:");
                  processError();
               }
                if(isLast){
                    release();
                }
            }
            public void setStringResult( String result) {}
            public void setNumericResult( long result) {}
       };
       requestSvr.addResultListener( listener);
        int length = oid.length;
        // Example: 14 OIDs give loop = 2 and remainder = 2, so totalSend = 3. The router then gets
        // PDUs of 6, 6 and 2 OIDs, with sent walking oid[0] to oid[13] in order.
        if(length <=multiVarBindCount){
            requestSvr.setObjectIDList(oid);
            totalSend++;
            requestSvr.sendGetRequestList();
        }else{
            int loop = length/multiVarBindCount;
            int remainder = length % multiVarBindCount;
            totalSend = loop;
            if(remainder != 0){
                totalSend++;
            }
            int sent =0;

            for(int i=1;i<=loop;i++){
            String oidList[] = new String[multiVarBindCount];
                for(int j=0;j<multiVarBindCount ;j++){
                    oidList[j]=oid[sent++];
                }
                if(oidList.length ==1)
                requestSvr.setObjectID(oidList[0]);
                else
                requestSvr.setObjectIDList(oidList);
                requestSvr.sendGetRequestList();
            }
            if(remainder !=0){
                String oidList[] = new String[remainder];
                for(int i=0;i<remainder ;i++){
                    oidList[i]=oid[sent++];
                }
                requestSvr.setObjectIDList(oidList);
                requestSvr.sendGetRequestList();
            }
        }
    }

    /**
     * Frees the request server; only valid after collect() has created it.
     */
    public void release() {
        requestSvr.releaseResources();
    }

    private static boolean isInSubTree( String rootoid, String oid)
    {
        if(oid.startsWith(rootoid))return true;
        return false;
    }
    /**
     * The default handlers only log; subclasses override them to store results and notify.
     */
    protected void processError() {
        nfLogger.fine("MultiVarBindGet: Timed OUT");
    }

    protected void processData( Vector data) {
            nfLogger.fine("MultiVarBindGet: Data in Vector:" + data);
    }
}
