/*
 * Walks RTT monitoring tables on one agent with GETBULK requests and stores the rows, through
 * SLAPollingObject's WAN methods, in a CollectedInfo the caller passes in. collectStatsData or
 * collectJitterData takes the columns from the polled-data vector and sends the first request.
 * setResult drops a partial trailing row from each response, saves the full rows and, while the
 * walk stays in its columns, resends from the last row's OIDs. The sent and recieved counters
 * track outstanding requests, and once they match the server is released and dumpDataForWan writes
 * the data.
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
import java.util.Properties;
import java.util.Vector;

public class WANPollAction implements ResultListener{

    private SLAPollMgr pollMgr;
    private SLAPollingObject slaPollObj;
    private SnmpRequestServer requestSvr;
    private String hostName;
    private String community;
    private int port = 161;
    private String ip;
    private Vector polledDataVector = new Vector();
    /**
     * Belongs to the caller; the constructor overwrites its agent with this target's address.
     */
    private CollectedInfo collinfo = null;

    /**
     * sent rises before each send, so a resend issued inside setResult keeps the counts unequal
     * until its response arrives.
     */
    private int recieved = 0;
    private int sent = 0;
    private boolean isDataAvailable = false;
    private String[] jitterOidList;
    /**
     * Columns being walked; their count is the width of one row in a response.
     */
    private String[] rttMonOidList ;
    protected boolean isLast = false;
    protected byte result = 0;

    private Snmpv3Credential v3Credential;

	/**
	 * Throws NumberFormatException when "snmpport" is missing or not numeric, and
	 * NullPointerException when info is null.
	 */
	public WANPollAction(Vector pdVec, SLAPollMgr pollMgr,Properties sourceMap,CollectedInfo info) {

        collinfo = info;
        this.polledDataVector = pdVec;
        this.pollMgr = pollMgr;
        this.ip = (String)sourceMap.get("ipAddress");
        this.hostName = (String)sourceMap.get("name");
        this.community = (String)sourceMap.get("community");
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
			// MIB loading happens only while the shared flag is unset; setting it makes later
			// instances skip the load, and a failure is printed.
			if(!SLAPollingObject.getFirstTime()){
				String mibDir = "\""+System.getProperty("server.home")+File.separator+"troubleshooting"+File.separator+"CISCO-RTTMON-MIB"+"\"" ;
				requestSvr.loadMibs(mibDir);

				SLAPollingObject.setFirstTime(true);
			}
		}catch(Exception ee){
			ee.printStackTrace();
		}
		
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
	    // Timeout events are requested so an unanswered request still reaches setResult and is
	    // counted there.
	    requestSvr.setTargetHost(ip);
	    requestSvr.setTargetPort(port);
	    requestSvr.setSendTimeoutEvents(true);
		requestSvr.setTimeout(pollMgr.getTimeout());
	    requestSvr.addResultListener(this);
	    // Up to 15 successors per OID and no non-repeaters, so responses hold whole rows of
	    // rttMonOidList.length varbinds, column after column.
	    requestSvr.setMaxRepetitions(15);
	    requestSvr.setNonRepeaters(0);
	    requestSvr.setErrorFlagEnable(true);
	    requestSvr.setSendTimeoutEvents(true);
        slaPollObj = new SLAPollingObject();

	}

	public void setResult(ResultEvent evt) {
		recieved++;
		int remainder = 0,i=0, last, vecSize;
		Vector varbindVec = new Vector();
        if(!evt.isSuccess()){
			System.out.println("SnmpPoll: :Time out Error11:"+evt.getErrorString());
	    }
		else{
			SnmpPDU pdu = (SnmpPDU)evt.getResponse();
			if (pdu != null) {
              int errorCode = pdu.getErrstat();
              if (errorCode != 0) {
					System.out.println("SnmpPoll: Error :"+ErrorMessages.getErrorString(errorCode));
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
							System.out.println("BulkGet: Varbind is null");
							return;
						}
						vecSize = varbindVec.size();
						// Index k of a response belongs to column k % n. With 2 OIDs and 9
						// varbinds, remainder 1 picks column 0, which is the column of index 8.
						remainder = vecSize % rttMonOidList.length;
						if(remainder != 0){
							rootoid = rttMonOidList[remainder-1];
						}else{
							rootoid = rttMonOidList[rttMonOidList.length -1];
						}
						vbind = (SnmpVarBind)varbindVec.lastElement();
						lastoid = vbind.getObjectID();
						String[] resendOID = new String[rttMonOidList.length];
						// The walk is still inside its columns. With 2 OIDs and 9 varbinds, one
						// varbind is dropped, eight are saved, and the OIDs of entries 6 and 7
						// start the next request.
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
                            slaPollObj.saveDataWan(collinfo, varbindVec);
							if(vecSize > 0){
								int count, vecCount;
								count = rttMonOidList.length-1;
								vecCount = vecSize-1;
								while(count >= 0){

									resendOID[count]  =((SnmpVarBind)varbindVec.elementAt(vecCount)).getObjectID().toString();
									count--;
									vecCount--;
								}
								for(int j = 0;j < rttMonOidList.length; j++){

								}

								requestSvr.setObjectIDList(resendOID);
								collectData();

							}
						}
						else{
							// The walk passed its columns, so varbinds are removed from the end
							// until the last one lies in its expected column, and that rest is
							// saved with isLast set. If the list empties, result is 1 when nothing
							// was saved before; otherwise the empty list is saved. The loop stops
							// in both cases.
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
										slaPollObj.saveDataWan(collinfo, varbindVec);
										break;
									}
								}
								remainder = vecSize1 % rttMonOidList.length;
								if(remainder != 0)
									rootoid = rttMonOidList[remainder-1];
								else
									rootoid = rttMonOidList[rttMonOidList.length -1];
								vbind = (SnmpVarBind)varbindVec.lastElement();

								lastoid = vbind.getObjectID();
								if(isInSubTree(rootoid, lastoid.toString())){
									isLast = true;
                                    slaPollObj.saveDataWan(collinfo, varbindVec);
									break;
								}
							}
						}
					}
					catch (Throwable t) { t.printStackTrace(); }
				}
				else{
						System.out.println("SnmpPoll: error IN VARBIND..");
					}
				}
			}
		}
		// Runs after every event, including errors and timeouts; polling ends only once no request
		// is outstanding.
		if(recieved == sent)
        {   stop();
            slaPollObj.dumpDataForWan(collinfo);
        }
	}
	
	// ResultListener callbacks, not used here
	public void setNumericResult(long result) {
	}
	
	public void setStringResult(String result) {
		
	}
	
	
	/**
	 * Takes the columns from the whole polled-data vector without removing any OID, then sends the
	 * first request.
	 */
	public void collectJitterData(){

        sent++;
        setRttMonOidList();
	    requestSvr.sendGetBulkRequestList();
    }

    public void collectData() {
        sent++;
        requestSvr.sendGetBulkRequestList();
    }

	public void collectStatsData(){
        collectJitterData();
    }


    public void stop() {

        this.requestSvr.releaseResources();
	}
    /**
     * Removes the stats OID from the caller's vector and builds jitterOidList and the request OIDs
     * from what is left; both are null when nothing remains.
     */
    private void setJitterOidList(){
        polledDataVector.remove(".1.3.6.1.4.1.9.9.42.1.3.3.1.2");
  		String[] rttSRTTName = null;
  		int polledDataSize = polledDataVector.size();
  		jitterOidList = null;
        if(polledDataSize != 0){
            rttSRTTName = new String[polledDataSize];
            jitterOidList = new String[rttSRTTName.length];
            for(int i=0;i<polledDataSize;i++){
                rttSRTTName[i] = (String)polledDataVector.get(i);
            }
        }
  		jitterOidList = rttSRTTName ;
          requestSvr.setObjectIDList(rttSRTTName);
    }

	/**
	 * Copies the vector into rttMonOidList and the request OIDs; both are null when the vector is
	 * empty.
	 */
	private void setRttMonOidList(){
  		String[] rttSRTTName = null;
        int polledDataSize = polledDataVector.size();
  		rttMonOidList = null;
        if(polledDataSize != 0){
            rttSRTTName = new String[polledDataSize];
            rttMonOidList = new String[rttSRTTName.length];
            for(int i=0;i<polledDataSize;i++){
                rttSRTTName[i] = (String)polledDataVector.get(i);
            }
        }
  		rttMonOidList = rttSRTTName ;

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
