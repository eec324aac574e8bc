/*
 * Polls IP SLA statistics from one device with SNMP bulk requests and hands the returned rows to
 * an SLAPollingObject. The constructor reads the address, port, community and optional v3
 * credential from the source map, and init sets up one SnmpRequestServer that reports every
 * response to setResult, timeouts included. A poll starts with collectStatsData on a single fixed
 * OID. Each response is saved, and while a table column is unfinished, setResult requests the next
 * page starting from the last row returned. When every sent request has been answered, the stats
 * phase moves on to the OIDs in the polled-data vector, and the end of that phase releases the
 * server and dumps the collected info.
 */
package com.adventnet.netflow.ipsla;

import com.adventnet.netflow.utils.ConnectionResource;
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

public class VOIPPollAction implements ResultListener{
	private SLAPollMgr pollMgr = null;
	
	private SLAPollingObject slaPollObj = null;
	private SnmpRequestServer requestSvr = null;
	private String hostName = null;
	private String community = null;
	private int port = 161;
	private String ip = null;
	private Vector polledDataVector = new Vector();
	private CollectedInfo collinfo = null;
	/**
	 * recieved and sent count responses and requests. setResult ends a phase only when the two are
	 * equal, so every send goes through a method that increments sent.
	 */
	private int recieved = 0;
	private int sent = 0;
	private boolean isDataAvailable = false;
	/**
	 * This is the OID list for the current bulk request. Its length is the row width used to split
	 * a bulk response into columns.
	 */
	private String[] jitterOidList = null;
	private String[] rttMonOidList = null;
	protected boolean isLast =false;
	protected byte result = 0;
	private SNMPV3Credential v3Credential;
	public VOIPPollAction(Vector pdVec, SLAPollMgr pollMgr, Properties sourceMap){
		collinfo = new CollectedInfo();
		// The vector is kept by reference, so the removal in setJitterOidList also changes the
		// caller's Vector.
		this.polledDataVector = pdVec;
		this.pollMgr = pollMgr;
		ip = (String)sourceMap.get("ipAddress");
		hostName = (String)sourceMap.get("name");
		community = (String)sourceMap.get("community");
		// parseInt throws NumberFormatException when snmpport is missing or not numeric, so the
		// map must carry the port as a numeric string.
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
			// MIBs load only while the static flag on SLAPollingObject is false. If loadMibs
			// throws, the flag stays false and a later action tries again.
			if(!SLAPollingObject.getFirstTime()){
				String mibDir = "\""+System.getProperty("server.home")+File.separator+"troubleshooting"+File.separator+"CISCO-RTTMON-MIB"+"\"";
				requestSvr.loadMibs(mibDir);
				SLAPollingObject.setFirstTime(true);
			}
			
			// SNMPv3 takes JDBC settings read by position from the ConnectionResource vector (1
			// URL, 2 driver, 3 user, 4 password) plus the credential's user and context. Otherwise
			// the server uses v1 with the community.
			if (this.v3Credential != null) 
			{
				requestSvr.setV3DatabaseFlag(true); 
				ConnectionResource  connection = ConnectionResource.getInstance();
				Vector vector                  = connection.getConnection();
				String driverName              = (String) vector.get(2);
				String dbURL                   = (String) vector.get(1);
				String user                    = (String) vector.get(3);
				String password                = (String) vector.get(4);
				
				requestSvr.initJdbcParams(driverName, dbURL, user, password);
				requestSvr.setSnmpVersion(3);
				
				requestSvr.setPrincipal(this.v3Credential.getUserName());
				requestSvr.setContextName(this.v3Credential.getContextName());
			}
			else
			{
				  requestSvr.setCommunity(community);
				  requestSvr.setSnmpVersion(1);
            }
            
			requestSvr.setTargetHost(ip);
			requestSvr.setTargetPort(port);
			// Timeouts come back as failed ResultEvents, so they still increment recieved and let
			// the completion check run.
			requestSvr.setSendTimeoutEvents(true);
			requestSvr.setRetries(5);
			requestSvr.setTimeout(pollMgr.getTimeout());
			// An agent may return up to 15 repetitions for each OID per bulk request, and no OIDs
			// are non-repeaters.
			requestSvr.setMaxRepetitions(15);
			requestSvr.setNonRepeaters(0);
			requestSvr.addResultListener(this);
			requestSvr.setErrorFlagEnable(true);
			requestSvr.setSendTimeoutEvents(true);			
			slaPollObj = new SLAPollingObject();
		}catch(Exception ee){
			ee.printStackTrace();
		}
	}

	/*
	* This method is called by the requestserver with the collected data
	* @param evt, contains the collected PDU
	*/
	public void setResult(ResultEvent evt){
		// This is counted first, so the completion check at the end sees this response whatever
		// its outcome.
		recieved++;
		Vector varbindVec = new Vector();
		if (!evt.isSuccess())
			System.out.println("SnmpPoll: :Time out Error:"+evt.getErrorString());
		else {
			SnmpPDU pdu = (SnmpPDU)evt.getResponse();
			if(pdu != null){
				int errorCode = pdu.getErrstat();
				if(errorCode != 0){
					System.out.println("SnmpPoll: Error :" + ErrorMessages.getErrorString(errorCode));
				}else{
					SnmpVar var = pdu.getVariable(0);
					// Only the first varbind's error is checked, and an error there drops the
					// whole response.
					if(var.getError() == 0){
						try{
							varbindVec = pdu.getVariableBindings();
							if(varbindVec == null) //No Output
							{
								System.out.println("BulkGet: Varbind is null");
								// This returns before the completion check, so this response
								// starts no further request and no dump.
								return;
							}
							int vecSize = varbindVec.size();
							// Bulk results are interleaved by row, so the last varbind sits in
							// column (vecSize-1) % n. That is remainder-1, or the last column when
							// remainder is 0. With 3 OIDs and 44 varbinds, remainder is 2 and
							// rootoid is jitterOidList[1].
							int remainder = vecSize % jitterOidList.length;
							String rootoid = null;
							// usually the varbindVec size modulus cnt(number of oids) is zero
							// so rootoid is equal to the last oid of jitteroidlist
							if(remainder != 0) rootoid = jitterOidList[remainder-1];
							else rootoid = jitterOidList[jitterOidList.length - 1];
							SnmpVarBind vbind = (SnmpVarBind)varbindVec.lastElement();
							SnmpOID lastoid = vbind.getObjectID();
							String[] resendOID = new String[jitterOidList.length];
							// If the last varbind is still inside its column, the walk is
							// unfinished. The partial trailing row is dropped so only whole rows
							// are saved: with 3 OIDs and 44 varbinds, 2 are removed and 42 are
							// saved.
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
									// resendOID holds the OIDs of the last full row, one per
									// column, so the next bulk request continues each column from
									// where this one stopped. collectData bumps sent before the
									// completion check below, which keeps the phase open.
									for(int i = jitterOidList.length-1,j = vecSize-1; i >=0;i--,j--){
										resendOID[i] = (((SnmpVarBind)varbindVec.elementAt(j)).getObjectID()).toString();
									}
									for(int i=0;i<jitterOidList.length;i++){
									}
									requestSvr.setObjectIDList(resendOID);
									collectData();
								}
							} else {
								// If the last varbind has left its column, varbinds are stripped
								// from the end one at a time. This stops once the new last varbind
								// lies inside the column its position maps to, and that prefix is
								// saved as the final rows.
								int last = vecSize-1;
								for(int i=0;i<vecSize;i++){
									varbindVec.removeElementAt(last--);
									int vecSize1 = varbindVec.size();
									// If the vector becomes empty and earlier pages were saved,
									// isLast is set and the empty vector is saved before the loop
									// continues.
									if(vecSize1 == 0){
										if (isDataAvailable == false){
											result = 1;
											// Nothing was saved in this poll. Stop stripping and
											// go on to the completion check below.
											break;
										} else {
											isLast = true;
											slaPollObj.saveData(collinfo,varbindVec);
										}
									}
									remainder = vecSize1 % jitterOidList.length;
									if(remainder != 0) rootoid = jitterOidList[remainder-1];
									else rootoid = jitterOidList[jitterOidList.length - 1];
									if(!varbindVec.isEmpty()) 
										vbind = (SnmpVarBind)varbindVec.lastElement();
									lastoid = vbind.getObjectID();
									if(isInSubTree(rootoid,lastoid.toString())){
										isLast = true;
										slaPollObj.saveData(collinfo,varbindVec);
										break;
									}
								}
							}
						}catch(Throwable t){
							t.printStackTrace();
						}
					}else{
						System.out.println("SnmpPoll: :"+"error IN VARBIND..");
					}
				}
			}
		}
		//to check whether all the sent packets have been received
		if(recieved == sent){
			// The fixed OID is in the list only during the stats phase started by
			// collectStatsData. A finished stats phase therefore moves on to the polled OIDs, and
			// any later finished phase ends the poll.
			if(Arrays.asList(jitterOidList).contains(".1.3.6.1.4.1.9.9.42.1.3.3.1.2")){
				collectJitterData();
			}
			else{
				stop();
				slaPollObj.dumpData(collinfo);
			}
		}
	} 
	public void setNumericResult(long result) {
	}

	public void setStringResult(String result) {
	}

	/**
	 * sent is incremented before sending, so recieved equals sent again only after the matching
	 * response.
	 */
	public void collectJitterData(){
		sent++;
		setJitterOidList();
		requestSvr.sendGetBulkRequestList();
	}
	public void collectData(){
		sent++;
		requestSvr.sendGetBulkRequestList();
	}
	public void collectStatsData(){
		sent++;
		// This is a one-OID list, so each bulk response is a single column and remainder is always
		// 0.
		jitterOidList = new String[]{".1.3.6.1.4.1.9.9.42.1.3.3.1.2"};
		requestSvr.setObjectIDList(jitterOidList);
		requestSvr.sendGetBulkRequestList();
	}
	public void stop(){
		requestSvr.releaseResources();
	}
	private void setJitterOidList(){
		// This drops the fixed stats OID from the shared vector, and the remaining entries become
		// the next request list. If none remain, both jitterOidList and the request list are null.
		polledDataVector.remove(".1.3.6.1.4.1.9.9.42.1.3.3.1.2");
		String[] oids = null;
			int polledDataSize = polledDataVector.size();
			jitterOidList = null;
			if(polledDataSize !=0){
				oids = new String[polledDataSize];
				jitterOidList = new String[oids.length];
				for(int i =0;i<polledDataSize;i++){
					oids[i] = (String)polledDataVector.get(i);
				}
			}
			jitterOidList = oids;
			requestSvr.setObjectIDList(oids);
	} 	
	/**
	 * This builds the request list from SLAPollingObject's static RttMon list instead of the
	 * polled-data vector, but still removes the fixed OID from that vector.
	 */
	private void setRttMonOidList(){
		polledDataVector.remove(".1.3.6.1.4.1.9.9.42.1.3.3.1.2");
		String[] oids = null;
			int polledDataSize = SLAPollingObject.getRttMonObject().size();
			if(polledDataSize !=0){
				oids = new String[polledDataSize];
				for(int i =0;i<polledDataSize;i++){
					oids[i] = (String)SLAPollingObject.getRttMonObject().get(i);
				}
			}
			rttMonOidList = oids;
			requestSvr.setObjectIDList(rttMonOidList);
	}

	/**
	 * True when oid is rootoid or lies under it.
	 */
	private static boolean isInSubTree(String rootoid,String oid){
        // The added dot keeps a sibling from matching: root .1.2 matches .1.2.7 but not .1.20.7.
        if(oid.equals(rootoid) || oid.startsWith(rootoid + "."))
            return true;
        return false;
	}
}
