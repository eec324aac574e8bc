/*
 * Walks a set of SNMP table columns on one device with repeated GetBulk requests and hands each
 * batch of rows to an SLAPollingObject. The constructor reads the target and credentials from a
 * Properties map and configures one SnmpRequestServer that reports back to this object.
 * collectStatsData sends the first request for the OIDs in the polled-data vector. setResult saves
 * each response's complete rows, then either requests the rows after the last complete one or
 * trims rows that ran past the table and ends the walk. Once every sent request has been answered,
 * resources are released and the collected data is dumped.
 */
package com.adventnet.netflow.ipsla;

import com.adventnet.snmp.beans.ErrorMessages;
import com.adventnet.snmp.beans.ResultEvent;
import com.adventnet.snmp.beans.ResultListener;
import com.adventnet.snmp.beans.SnmpRequestServer;
import com.adventnet.snmp.snmp2.SnmpOID;
import com.adventnet.snmp.snmp2.SnmpPDU;
import com.adventnet.snmp.snmp2.SnmpVar;
import com.adventnet.snmp.snmp2.SnmpVarBind;
import com.calvodex.opmanager.server.util.SNMPV3Credential;

import java.io.File;
import java.util.Properties;
import java.util.Vector;

public class WANPollAction implements ResultListener {

    private SLAPollMgr pollMgr;
    private SLAPollingObject slaPollObj;
    private SnmpRequestServer requestSvr;
    private String hostName, community;
    private int port = 161;
    private String ip;
    private Vector polledDataVector = new Vector();
    private CollectedInfo collinfo = null;
    /**
     * Counts responses handled and requests issued. setResult stops and dumps only when the two
     * match, and a follow-up request raises sent before that check, so the walk is not closed
     * while a reply is still due.
     */
    private int recieved = 0;
    private int sent = 0;
    /**
     * Set once any response has yielded rows; it decides whether a batch that trimming empties
     * sets result to 1 or is saved as the final batch.
     */
    private boolean isDataAvailable = false;
    private String[] jitterOidList;
    private String[] rttMonOidList;
    protected boolean isLast = false;
    protected byte result = 0;

    private SNMPV3Credential v3Credential;

    public WANPollAction(Vector pdVec, SLAPollMgr pollMgr, Properties sourceMap, CollectedInfo collinfo) {
        this.collinfo = collinfo;
        this.polledDataVector = pdVec;
        this.pollMgr = pollMgr;
        this.ip = (String) sourceMap.get("ipAddress");
        hostName = (String) sourceMap.get("name");
        community = (String) sourceMap.get("community");
        // snmpport must be present and numeric; otherwise Integer.parseInt throws
        // NumberFormatException and init never runs.
        port = Integer.parseInt((String) sourceMap.get("snmpport"));

        // A v3Credential entry makes init use SNMPv3 with its user and context name; without it,
        // SNMPv1 with the community string is used.
        if (sourceMap.get("v3Credential") != null) {
            this.v3Credential = (SNMPV3Credential) sourceMap.get("v3Credential");
        }

        collinfo.setAgent(ip);                
        init();
    }

    private void init() {
        requestSvr = new SnmpRequestServer();
        try {
            // MIBs load only while the shared flag on SLAPollingObject is false. The flag is set
            // only after loadMibs returns, so if loading throws, the flag stays unset, the
            // exception is printed and setup continues.
            if (!SLAPollingObject.getFirstTime()) {
                String mibDir = "\"" + System.getProperty("server.home") + File.separator + "troubleshooting" + File.separator + "CISCO-RTTMON-MIB\"";
                requestSvr.loadMibs(mibDir);
                SLAPollingObject.setFirstTime(true);
            }
        } catch (Exception ee) {
            ee.printStackTrace();
        }

        if (v3Credential != null) {
            requestSvr.setV3DatabaseFlag(true);
            requestSvr.setSnmpVersion(3);
            requestSvr.setPrincipal(v3Credential.getUserName());
            requestSvr.setContextName(v3Credential.getContextName());
        } else {
            requestSvr.setCommunity(community);
            requestSvr.setSnmpVersion(1);
        }
        
        requestSvr.setTargetHost(ip);
        requestSvr.setTargetPort(port);
        // With timeout events on, an unanswered request still reaches setResult as a failed event
        // and is counted in recieved.
        requestSvr.setSendTimeoutEvents(true);
        requestSvr.setTimeout(pollMgr.getTimeout());
        requestSvr.addResultListener(this);
        // With no non-repeaters, every listed OID gets up to 15 successors, so a full response
        // holds 15 rows of N interleaved columns. An agent may return fewer, and such a response
        // can end mid-row.
        requestSvr.setMaxRepetitions(15);
        requestSvr.setNonRepeaters(0);
        requestSvr.setErrorFlagEnable(true);
        requestSvr.setSendTimeoutEvents(true);
        slaPollObj = new SLAPollingObject();
    }

    public void setResult(ResultEvent evt) {
   
        // Counted before any branch, so failed and erroneous responses also count toward the
        // completion check.
        recieved++;
        Vector varbindVec = new Vector();
        if (!evt.isSuccess()) {
            System.out.println("SnmpPoll: :Time out Error11:" + evt.getErrorString());
        } else {
            SnmpPDU pdu = (SnmpPDU) evt.getResponse();
            if (pdu != null) {
                // A non-zero PDU error status, or an error on the first varbind, skips all data
                // handling; the response is only logged.
                int errorCode = pdu.getErrstat();
                if (errorCode != 0) {
                    System.out.println("SnmpPoll: Error :" + ErrorMessages.getErrorString(errorCode));
                } else {  
                    SnmpVar var = pdu.getVariable(0);
                    if (var.getError() == 0) {
                        try {
                            varbindVec = pdu.getVariableBindings();
                            if (varbindVec == null) {
                                System.out.println("BulkGet: Varbind is null");
                                return;
                            }

                            int vecSize = varbindVec.size();
                            // Varbind k belongs to column k % N, where N is the number of polled
                            // OIDs. For N = 3 and 14 varbinds the remainder is 2 and the last
                            // varbind (index 13) is in column 1, so rootoid is rttMonOidList[1]. A
                            // remainder of 0 means the last varbind is in the final column.
                            int remainder = vecSize % rttMonOidList.length;

                            String rootoid = null;
                            if (remainder != 0) {
                                rootoid = rttMonOidList[remainder - 1];
                            } else {
                                rootoid = rttMonOidList[rttMonOidList.length - 1];
                            }
                            SnmpVarBind vbind;
                            vbind = (SnmpVarBind) varbindVec.lastElement();

                            SnmpOID lastoid = vbind.getObjectID();

                            String[] resendOID = new String[rttMonOidList.length];

                            // If the last varbind is still inside its column's subtree, the table
                            // is not exhausted. The partial trailing row (2 varbinds in the
                            // example) is dropped, leaving 12 varbinds, which are 4 complete rows
                            // to save.
                            if (isInSubTree(rootoid, lastoid.toString())) {
                                if (remainder != 0) {
                                    int last = vecSize - 1;
                                    for (int i = 0; i < remainder; i++) {
                                        varbindVec.removeElementAt(last--);
                                    }
                                }
                                vecSize = varbindVec.size();
                                isDataAvailable = true;
                                slaPollObj.saveDataWan(collinfo, varbindVec);

                                if (vecSize > 0) {
                                    // continue the walk from the last OIDs received for each column
                                    for (int i = rttMonOidList.length - 1, j = vecSize - 1; i >= 0; i--, j--) {
                                        // The last N varbinds form the final complete row; with 12
                                        // varbinds and N = 3 these are indices 9, 10 and 11, which
                                        // become the starting OIDs of the next GetBulk.
                                        resendOID[i] = ((SnmpVarBind) varbindVec.elementAt(j)).getObjectID().toString();
                                    }
                                    for (int i = 0; i < rttMonOidList.length; i++) {
                                    }
                                    requestSvr.setObjectIDList(resendOID);
                                    // collectData raises sent before this response reaches the
                                    // completion check, so recieved stays one behind and the walk
                                    // stays open.
                                    collectData();
                                }
                            } else {
                                // trim trailing varbinds until the last one lies within its column's subtree
                                int last = vecSize - 1;                                
                                // Each removal recomputes which column owns the new last varbind
                                // from the reduced size. However the loop stops, no further
                                // request is sent, so the walk ends with this response.
                                for (int i = 0; i < vecSize; i++) {
                                    varbindVec.removeElementAt(last--);                                    
                                    int vecSize1 = varbindVec.size();
                                    // If trimming empties the batch after earlier responses did
                                    // yield data, the empty batch is still saved as the final one
                                    // with isLast set.
                                    if (vecSize1 == 0) {
                                        if (!isDataAvailable) {
                                            // No data in this or any earlier response: result
                                            // becomes 1, and the walk goes on to the completion
                                            // check at the end.
                                            result = 1;
                                            break;
                                        }
                                        isLast = true;
                                        slaPollObj.saveDataWan(collinfo, varbindVec);                                        
                                        break;
                                    }
                                     remainder = vecSize1 % rttMonOidList.length;
                                    if (remainder != 0) {
                                        rootoid = rttMonOidList[remainder - 1];
                                    } else {
                                        rootoid = rttMonOidList[rttMonOidList.length - 1];
                                    }
                                    vbind = (SnmpVarBind) varbindVec.lastElement();
                                    lastoid = vbind.getObjectID();
                                    if (isInSubTree(rootoid, lastoid.toString())) {
                                        isLast = true;
                                        slaPollObj.saveDataWan(collinfo, varbindVec);
                                        break;
                                    }
                                }
                            }

                        } catch (Throwable t) {
                            // Any Throwable from the batch handling is printed, and control falls
                            // through to the completion check.
                            t.printStackTrace();
                        }
                    } else {
                        System.out.println("SnmpPoll: error IN VARBIND..");
                    }
                }
            }
        }
        if (recieved == sent ) {            
            stop();
            slaPollObj.dumpDataForWan(collinfo);
        }
    }

    public void setNumericResult(long result) {
    }

    public void setStringResult(String result) {
    }

    /**
     * Starts a walk: it counts the request, loads the current polled OIDs as the column list and
     * sends the first GetBulk. It must run before any response arrives, because setResult divides
     * by the length of rttMonOidList.
     */
    public void collectJitterData() {
        sent++;
        setRttMonOidList();
        requestSvr.sendGetBulkRequestList();
    }

    public void collectData() {
        sent++;
        requestSvr.sendGetBulkRequestList();
    }

    public void collectStatsData() {               
        collectJitterData();     
    }

    public void stop() {        
        requestSvr.releaseResources();
    }

    private void setJitterOidList() {
        polledDataVector.remove(".1.3.6.1.4.1.9.9.42.1.3.3.1.2");
        String oids[] = null;
        int polledDataSize = polledDataVector.size();
        jitterOidList = null;
        if (polledDataSize != 0) {
            oids = new String[polledDataSize];
            jitterOidList = new String[oids.length];
            for (int i = 0; i < polledDataSize; i++) {
                oids[i] = (String) polledDataVector.get(i);
            }
        }
        jitterOidList = oids;
        requestSvr.setObjectIDList(oids);
    }

    /**
     * An empty polled-data vector leaves rttMonOidList null and sets a null request list.
     */
    private void setRttMonOidList() {
        String oids[] = null;
        int polledDataSize = polledDataVector.size();
        rttMonOidList = null;
        if (polledDataSize != 0) {
            oids = new String[polledDataSize];
            rttMonOidList = new String[oids.length];
            for (int i = 0; i < polledDataSize; i++) {
                oids[i] = (String) polledDataVector.get(i);
            }
        }
        rttMonOidList = oids;
        requestSvr.setObjectIDList(oids);
    }

    /**
     * Prefix test on whole sub-identifiers. For example, rootoid .1.3.6.1 matches oid .1.3.6.1.4.1.
     */
    private static boolean isInSubTree(String rootoid, String oid) {
        // Because the dot after rootoid is required, root .1.3.6.1.4 does not match .1.3.6.1.40.
        if (oid.equals(rootoid) || oid.startsWith(rootoid + ".")) {
            return true;
        }
        return false;
    }
}
