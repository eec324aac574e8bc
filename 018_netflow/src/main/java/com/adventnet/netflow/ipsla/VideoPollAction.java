/*
 * Polls IP SLA video statistics from one device with SNMP bulk requests, in two phases. The first
 * phase requests one fixed OID, and the second requests the OIDs in the polled-data vector, paging
 * through each table until its columns end. setResult saves complete rows to an SLAPollingObject
 * and uses the last full row as the start of the next request. The sent and recieved counters
 * decide when a phase has ended, and the last phase releases the request server and dumps the
 * collected info. Both the video and the RTTMON MIB directories load while the shared first-time
 * flag is false.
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
import java.util.Arrays;
import java.util.Properties;
import java.util.Vector;
import java.util.logging.Logger;

public class VideoPollAction implements ResultListener{
	private SLAPollMgr pollMgr = null;
	
	private SLAPollingObject slaPollObj = null;
	private SnmpRequestServer requestSvr = null;
	private String community = null;
	private int port = 161;
	private String ip = null;
	private Vector polledDataVector = new Vector();
	private CollectedInfo collinfo = null;
	/**
	 * A phase ends only when these two counters match, so every send increments sent first.
	 */
	private int recieved = 0;
	private int sent = 0;
	private boolean isDataAvailable = false;
	/**
	 * The length of this list is the row width used to split interleaved bulk results into
	 * columns.
	 */
	private String[] videoOidList = null;
	protected boolean isLast =false;
	protected byte result = 0;
	private static Logger nfLogger = Logger.getLogger("com.adventnet.netflow");
	private SNMPV3Credential v3Credential;
	public VideoPollAction(Vector pdVec, SLAPollMgr pollMgr, Properties sourceMap){
		collinfo = new CollectedInfo();
		// The vector is kept by reference, so setVideoOidList removes entries from the caller's
		// Vector.
		this.polledDataVector = pdVec;
		this.pollMgr = pollMgr;
		ip = (String)sourceMap.get("ipAddress");
		community = (String)sourceMap.get("community");
		// A missing or non-numeric snmpport makes parseInt throw inside the constructor.
		port =  Integer.parseInt((String) sourceMap.get("snmpport"));
		if(sourceMap.get("v3Credential") != null)
		{
			this.v3Credential = (SNMPV3Credential)sourceMap.get("v3Credential");
		}
		collinfo.setAgent(ip);
		init();
	}

	private void init(){
		requestSvr = new SnmpRequestServer();
		try{
			// Only the MIB loading is inside the try. An exception from the settings below
			// propagates out of the constructor.
			if(!SLAPollingObject.getFirstTime()){
				String mibDir = "\""+System.getProperty("server.home")+File.separator+"troubleshooting"+File.separator+"CISCO-IPSLA-VIDEO-MIB"+"\"";
				String mibDir1 = "\""+System.getProperty("server.home")+File.separator+"troubleshooting"+File.separator+"CISCO-RTTMON-MIB"+"\"";
				requestSvr.loadMibs(mibDir);
				requestSvr.loadMibs(mibDir1);
				SLAPollingObject.setFirstTime(true);
			}
		}catch(Exception ee){
			ee.printStackTrace();
		}
		// v3 uses the credential's user and context name, and otherwise the server uses v1 with
		// the community.
		if (this.v3Credential != null) 
		{
			requestSvr.setV3DatabaseFlag(true);
			requestSvr.setSnmpVersion(3);
			requestSvr.setPrincipal(this.v3Credential.getUserName());
			requestSvr.setContextName(this.v3Credential.getContextName());
		}
		else{
			requestSvr.setCommunity(community);
			requestSvr.setSnmpVersion(1);
            } 
	    
		requestSvr.setTargetHost(ip);
		requestSvr.setTargetPort(port);
		// Timeouts arrive as failed ResultEvents, so they still count as received and reach the
		// completion check.
		requestSvr.setSendTimeoutEvents(true);
		requestSvr.setRetries(5);
		requestSvr.setTimeout(pollMgr.getTimeout());
		requestSvr.setMaxRepetitions(15);
		requestSvr.setNonRepeaters(0);
		requestSvr.addResultListener(this);
		requestSvr.setErrorFlagEnable(true);
		requestSvr.setSendTimeoutEvents(true);			
		slaPollObj = new SLAPollingObject();
	}

	/*
	* This method is called by the requestserver with the collected data
	* @param evt, contains the collected PDU
	*/
	public void setResult(ResultEvent evt){
		// This is counted before any check, so error and timeout responses also close out their
		// request.
		recieved++;
		Vector varbindVec = new Vector();
		if (!evt.isSuccess())
			nfLogger.finer("SnmpPoll: :Time out Error:"+evt.getErrorString());
		else {
			SnmpPDU pdu = (SnmpPDU)evt.getResponse();
			if(pdu != null){
				int errorCode = pdu.getErrstat();
				if(errorCode != 0){
					nfLogger.finer("SnmpPoll: Error :" + ErrorMessages.getErrorString(errorCode));
				}else{
					SnmpVar var = pdu.getVariable(0);
					// Only the first varbind's error status is examined, and an error there skips
					// the whole response.
					if(var.getError() == 0){
						try{
							varbindVec = pdu.getVariableBindings();
							if(varbindVec == null) //No Output
							{
								nfLogger.finer("Bulkget: varbind is null");
								// This exits before the completion check, so this response
								// triggers neither a follow-up request nor a dump.
								return;
							}
							int vecSize = varbindVec.size();
							// With 2 OIDs, 30 varbinds give remainder 0 and rootoid is the last
							// column. 29 varbinds give remainder 1 and rootoid is videoOidList[0],
							// the column of varbind 28.
							int remainder = vecSize % videoOidList.length;
							String rootoid = null;
							if(remainder != 0) rootoid = videoOidList[remainder-1];
							else rootoid = videoOidList[videoOidList.length - 1];
							SnmpVarBind vbind = (SnmpVarBind)varbindVec.lastElement();
							SnmpOID lastoid = vbind.getObjectID();
							String[] resendOID = new String[videoOidList.length];
							// The column is still running, so the trailing partial row is removed
							// first so that saveData gets only complete rows.
							if (isInSubTree(rootoid,lastoid.toString())) {
								if(remainder != 0){
									int last = vecSize-1;
									for (int i = 0; i < remainder;i++){
										varbindVec.removeElementAt(last--);
									}
								}
								vecSize = varbindVec.size();
								isDataAvailable = true;
								slaPollObj.saveData(collinfo,varbindVec);
								if(vecSize > 0){
									// The last full row supplies one OID per column for the next
									// page. collectData raises sent before the completion check
									// below, so the phase stays open.
									for(int i = videoOidList.length-1,j = vecSize-1; i >=0;i--,j--){
										resendOID[i] = (((SnmpVarBind)varbindVec.elementAt(j)).getObjectID()).toString();
									}
									requestSvr.setObjectIDList(resendOID);
									collectData();
								}
							} else {
								// The end of the table was passed, so varbinds are removed from
								// the end until the last remaining one falls inside the column its
								// position implies. That prefix is then saved.
								int last = vecSize-1;
								for(int i=0;i<vecSize;i++){
									varbindVec.removeElementAt(last--);
									int vecSize1 = varbindVec.size();
									// An empty vector after earlier saved pages sets isLast and
									// saves the empty vector, and the loop then keeps going.
									if(vecSize1 == 0){
										if (isDataAvailable == false){
											// Nothing was saved in this poll. Stop stripping and
											// go on to the completion check below.
											result = 1;
											break;
										} else {
											isLast = true;
											slaPollObj.saveData(collinfo,varbindVec);
										}
									}
									remainder = vecSize1 % videoOidList.length;
									if(remainder != 0) rootoid = videoOidList[remainder-1];
									else rootoid = videoOidList[videoOidList.length - 1];
									if(!varbindVec.isEmpty()) 
										vbind = (SnmpVarBind)varbindVec.lastElement();
									lastoid = vbind.getObjectID();
									if(isInSubTree(rootoid,lastoid.toString())){
										isLast = true;
										nfLogger.finer("video saving in collinfo ::"+varbindVec);
										slaPollObj.saveData(collinfo,varbindVec);
										break;
									}
								}
							}
						}catch(Throwable t){
							t.printStackTrace();
						}
					}else{
						nfLogger.finer("SnmpPoll: Error in varbind");
					}
				}
			}
		}
		//to check whether all the sent packets have been received
		if(recieved == sent){
			// The fixed OID remains only while the stats phase from collectStatsData runs. Ending
			// that phase starts the video phase, and ending any other phase stops and dumps.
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
	public void setNumericResult(long result) {
	}

	public void setStringResult(String result) {
	}

	public void collectVideoData(){
		sent++;
		setVideoOidList();
		requestSvr.sendGetBulkRequestList();
	}
	public void collectData(){
		sent++;
		requestSvr.sendGetBulkRequestList();
	}
	public void collectStatsData(){
		sent++;
		// A single OID makes every response one column, so remainder is always 0 in this phase.
		videoOidList = new String[]{".1.3.6.1.4.1.9.9.42.1.3.3.1.2"};
		requestSvr.setObjectIDList(videoOidList);
		requestSvr.sendGetBulkRequestList();
	}
	public void stop(){
		requestSvr.releaseResources();
	}
	private void setVideoOidList(){
		// This removes the fixed OID from the shared vector and sends the rest. An empty remainder
		// leaves videoOidList and the request list null.
		polledDataVector.remove(".1.3.6.1.4.1.9.9.42.1.3.3.1.2");
		String[] oids = null;
			int polledDataSize = polledDataVector.size();
			videoOidList = null;
			if(polledDataSize !=0){
				oids = new String[polledDataSize];
				videoOidList = new String[oids.length];
				for(int i =0;i<polledDataSize;i++){
					oids[i] = (String)polledDataVector.get(i);
				}
			}
			videoOidList = oids;
			requestSvr.setObjectIDList(oids);
	} 
	private static boolean isInSubTree(String rootoid,String oid){
        // Appending a dot means root .1.2 matches .1.2.4 but not .1.25.4.
        if(oid.equals(rootoid) || oid.startsWith(rootoid + "."))
            return true;
        return false;
	}
}
