/*
 * Walks SNMP tables on one agent with GETBULK requests and stores the rows in a CollectedInfo
 * through SLAPollingObject. collectStatsData starts a walk of a single column. Each response
 * reaches setResult, which drops a partial trailing row, saves the full rows and, while the walk
 * stays in its columns, resends from the last row's OIDs through collectData. The sent and
 * recieved counters track outstanding requests. When they match after the stats walk,
 * collectVideoData walks the other polled OIDs; when they match after that walk, the server is
 * released and the data dumped.
 */
package com.adventnet.netflow.ipsla;

import com.adventnet.netflow.utils.Snmpv3Credential;
import com.adventnet.snmp.beans.ErrorMessages;
import com.adventnet.snmp.beans.ResultEvent;
import com.adventnet.snmp.beans.ResultListener;
import com.adventnet.snmp.beans.SnmpRequestServer;
import com.adventnet.snmp.snmp2.SnmpOID;
import com.adventnet.snmp.snmp2.SnmpPDU;
import com.adventnet.snmp.snmp2.SnmpVar;
import com.adventnet.snmp.snmp2.SnmpVarBind;

import java.io.File;
import java.util.Arrays;
import java.util.Properties;
import java.util.Vector;
import java.util.logging.Logger;

public class VideoPollAction implements ResultListener{

    private SLAPollMgr pollMgr;
    private SLAPollingObject slaPollObj;
    private SnmpRequestServer requestSvr;
    private String community;
    private int port = 161;
    private String ip;
    /**
     * Column OIDs supplied by the caller; setVideoOidList removes the stats OID from this same
     * vector, so the caller's vector changes as well.
     */
    private Vector polledDataVector = new Vector();
    private CollectedInfo collinfo = null;

    /**
     * sent is raised before each send, so a resend issued inside setResult keeps the two counts
     * unequal until that resend's own response arrives.
     */
    private int recieved = 0;
	private int sent = 0;
	private boolean isDataAvailable = false;
    /**
     * Columns of the walk in progress; their count is the width of one row in a GETBULK response.
     */
    private String[] videoOidList;
    protected boolean isLast = false;
    protected byte result = 0;
    private static Logger nfLogger = Logger.getLogger("com.adventnet.netflow");

    private Snmpv3Credential v3Credential;

	public VideoPollAction(Vector pdVec, SLAPollMgr pollMgr,Properties sourceMap) {

		collinfo = new CollectedInfo();
        this.polledDataVector = pdVec;
        this.pollMgr = pollMgr;
        this.ip = (String)sourceMap.get("ipAddress");
        this.community = (String)sourceMap.get("community");
		// Integer.parseInt throws NumberFormatException when "snmpport" is missing or not numeric,
		// so no instance is built.
		this.port = (Integer.parseInt((String)sourceMap.get("snmpport")));

		if(sourceMap.get("v3Credential") != null)
        {
            v3Credential = (Snmpv3Credential)sourceMap.get("v3Credential");
        }
        collinfo.setAgent(ip);
        init();
		
	}

    private void init() {

		requestSvr = new SnmpRequestServer();
		try{
			// MIBs load only while the shared flag is unset, and setting it makes later instances
			// skip loading; a failure is printed and setup goes on.
			if(!SLAPollingObject.getFirstTime()){
				String mibDir = "\""+System.getProperty("server.home")+File.separator+"troubleshooting"+File.separator+"CISCO-IPSLA-VIDEO-MIB"+"\"" ;
				String mibDir1 = "\""+System.getProperty("server.home")+File.separator+"troubleshooting"+File.separator+"CISCO-RTTMON-MIB"+"\"" ;
				requestSvr.loadMibs(mibDir);
				requestSvr.loadMibs(mibDir1);

				SLAPollingObject.setFirstTime(true);
			}
		}catch(Exception ee){
			ee.printStackTrace();
		}
		
        // A v3 credential in the source map takes precedence over the community string.
        if(v3Credential != null)
        {
            requestSvr.setV3DatabaseFlag(true);
            requestSvr.setSnmpVersion(3);
            requestSvr.setPrincipal(v3Credential.userName);
			requestSvr.setContextName(v3Credential.contextName);
        }
        else
        {
            requestSvr.setCommunity(community);
            requestSvr.setSnmpVersion(1);
        }

	    requestSvr.setTargetHost(ip);
	    requestSvr.setTargetPort(port);
	    // Timeout events are requested so an unanswered request still calls setResult, where it is
	    // counted and the completion check can run.
	    requestSvr.setSendTimeoutEvents(true);
	    requestSvr.setRetries(5);
	    requestSvr.setTimeout(pollMgr.getTimeout());
	    // Up to 15 successors per OID and no non-repeaters, so a response holds rows of
	    // videoOidList.length varbinds, one per column.
	    requestSvr.setMaxRepetitions(15);
	    requestSvr.setNonRepeaters(0);
	    requestSvr.addResultListener(this);
	    requestSvr.setErrorFlagEnable(true);
	    requestSvr.setSendTimeoutEvents(true);
        slaPollObj = new SLAPollingObject();

	}

	public void setResult(ResultEvent evt) {
		recieved++;
		int remainder = 0,i=0, last, vecSize;
		Vector varbindVec = new Vector();
        if(!evt.isSuccess()){
			nfLogger.finer("SnmpPoll: :Time out Error:"+evt.getErrorString());
	    }
		else{
			SnmpPDU pdu = (SnmpPDU)evt.getResponse();
			if (pdu != null) {
              int errorCode = pdu.getErrstat();
              if (errorCode != 0) {
					nfLogger.finer("SnmpPoll: Error :"+ErrorMessages.getErrorString(errorCode));
                  }
				else{
                SnmpVar var = pdu.getVariable(0);
                if(var.getError() == 0)  {
					try {
						SnmpVarBind vbind;
						SnmpOID lastoid;
						String rootoid = null;
						varbindVec = pdu.getVariableBindings();
						if(varbindVec == null){
							nfLogger.finer("Bulkget: varbind is null");
							// Returning here skips the completion check below, so this event
							// starts no next phase and no dump.
							return;
						}
						vecSize = varbindVec.size();
						// Responses interleave columns, so index k belongs to column k % n. With 3
						// OIDs and 16 varbinds, remainder 1 picks column 0, the column of index
						// 15; with 15 varbinds, remainder 0 picks the last column.
						remainder = vecSize % videoOidList.length;
						if(remainder != 0){
							rootoid = videoOidList[remainder-1];
						}else{
							rootoid = videoOidList[videoOidList.length -1];
						}
						vbind = (SnmpVarBind)varbindVec.lastElement();
						lastoid = vbind.getObjectID();
						String[] resendOID = new String[videoOidList.length];
						// The last varbind is still in its column, so the walk goes on. With 3
						// OIDs and 16 varbinds, one varbind is dropped, rows 0 to 14 are saved and
						// the OIDs of entries 12 to 14 start the next request.
						if(isInSubTree(rootoid, lastoid.toString())){
							if(remainder != 0){
								last = vecSize-1;
								while(i<remainder){
									varbindVec.removeElementAt(last--);
									i++;
								}
							}
							vecSize = varbindVec.size();
							isDataAvailable = true;
							slaPollObj.saveData(collinfo, varbindVec);
							if(vecSize > 0){
								int count, vecCount;
								count = videoOidList.length-1;
								vecCount = vecSize-1;
								while(count >= 0){
									resendOID[count]  =((SnmpVarBind)varbindVec.elementAt(vecCount)).getObjectID().toString();
									count--;
									vecCount--;
								}
								requestSvr.setObjectIDList(resendOID);
								collectData();

							}
						}
						else{
							last = vecSize-1;
							for(int i1 = 0;i1 < vecSize; i1++){
								varbindVec.removeElementAt(last--);
		                        int vecSize1 = varbindVec.size();
								if(vecSize1 == 0){
									if(!isDataAvailable){
										result = 1;
										break;
									}else{
										isLast = true;
										slaPollObj.saveData(collinfo, varbindVec);
									}
								}
								remainder = vecSize1 % videoOidList.length;
								if(remainder != 0)
									rootoid = videoOidList[remainder-1];
								else
									rootoid = videoOidList[videoOidList.length -1];
		                        if(!varbindVec.isEmpty())
		                            vbind = (SnmpVarBind)varbindVec.lastElement();
								lastoid = vbind.getObjectID();
								if(isInSubTree(rootoid, lastoid.toString())){
									isLast = true;
                                    nfLogger.finer("video saving in collinfo ::"+varbindVec);
									slaPollObj.saveData(collinfo, varbindVec);
									break;
								}
							}
						}
					}
					catch (Throwable t) { t.printStackTrace(); }
				}
				else{
						nfLogger.finer("SnmpPoll: Error in varbind");
					}
				}
			}
		}

        // After the stats walk, its OID is still in videoOidList, so the video walk starts; after
        // any other walk, the server is released and the collected data dumped.
        if(recieved == sent){
            if(Arrays.asList(videoOidList).contains(".1.3.6.1.4.1.9.9.42.1.3.3.1.2")){
                collectVideoData();
            }
            else{
                stop();
            nfLogger.finer("video dumping data ::"+collinfo);
            slaPollObj.dumpData(collinfo);
            }
            }
	}
	
	// ResultListener callbacks, not used here
	public void setNumericResult(long result) {
		
	}
	
	public void setStringResult(String result) {
		
	}
	
	
	public void collectVideoData()
	{
        sent++;
        setVideoOidList();
	    requestSvr.sendGetBulkRequestList();
    }

    public void collectData()
    {
        sent++;
        requestSvr.sendGetBulkRequestList();
    }

	public void collectStatsData()
	{
        sent++;
        // setResult starts the video walk only on seeing this single OID, so the stats walk must
        // be the first one sent.
        videoOidList = new String[]{".1.3.6.1.4.1.9.9.42.1.3.3.1.2"};
        requestSvr.setObjectIDList(videoOidList);
	    requestSvr.sendGetBulkRequestList();
    }


	public void stop() {

        this.requestSvr.releaseResources();
	}
	private void setVideoOidList(){
        // Removing the stats OID keeps it out of the second walk, so setResult ends polling once
        // that walk completes; an empty vector leaves the OID list null.
        polledDataVector.remove(".1.3.6.1.4.1.9.9.42.1.3.3.1.2");
  		String[] rttSRTTName = null;
  		int polledDataSize = polledDataVector.size();
  		videoOidList = null;
        if(polledDataSize != 0){
            rttSRTTName = new String[polledDataSize];
            videoOidList = new String[rttSRTTName.length];
            for(int i=0;i<polledDataSize;i++){
                rttSRTTName[i] = (String)polledDataVector.get(i);
            }
        }
  		videoOidList = rttSRTTName ;
          requestSvr.setObjectIDList(rttSRTTName);
    }

	/**
	 * Prefix test on whole sub-identifiers of dotted OIDs.
	 */
	private static boolean isInSubTree(String rootoid, String oid){

		// Compares whole sub-identifiers: with root ".1.2.3", ".1.2.3.4" matches but ".1.2.34"
		// does not.
		if(oid.equals(rootoid) || oid.startsWith(rootoid + ".")){
			return true;
		}
		return false;
	}
}
