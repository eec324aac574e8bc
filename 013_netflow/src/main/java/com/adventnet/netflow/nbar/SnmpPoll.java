/*
 * Polls per-interface, per-application packet and byte counters over SNMP and merges them into the
 * shared collection table. The constructor snapshots the interface and application indexes and
 * builds a configured SnmpRequestServer. collectData then sends one GET per (interface,
 * application) pair. Each response arrives asynchronously in setResult, which decodes the pair
 * from the returned OID and stores or updates a CollectedData entry. Once the number of responses
 * equals the number sent, it hands itself to PollMgr.saveData.
 */
package com.adventnet.netflow.nbar;

import com.adventnet.netflow.flow.util.NetFlowExtendedUtil;
import com.adventnet.netflow.flow.util.NetFlowUtil;
import com.adventnet.netflow.utils.ConnectionResource;
import com.adventnet.snmp.beans.ErrorMessages;
import com.adventnet.snmp.beans.ResultEvent;
import com.adventnet.snmp.beans.ResultListener;
import com.adventnet.snmp.beans.SnmpRequestServer;
import com.adventnet.snmp.snmp2.SnmpCounter64;
import com.adventnet.snmp.snmp2.SnmpPDU;
import com.adventnet.snmp.snmp2.SnmpVar;
import com.adventnet.snmp.snmp2.SnmpVarBind;
import com.adventnet.netflow.utils.Snmpv3Credential;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;
import java.util.logging.Level;
import java.util.logging.Logger;

public class SnmpPoll implements ResultListener{

	private static Logger nfLogger = Logger.getLogger("com.adventnet.netflow");
	/**
	 * The four counter columns are requested in this order, and setResult reads the response
	 * variables 0 to 3 in the same order as in-packets, out-packets, in-bytes and out-bytes.
	 */
	private static String[] oid = { ".1.3.6.1.4.1.9.9.244.1.2.1.1.7",
			".1.3.6.1.4.1.9.9.244.1.2.1.1.8", ".1.3.6.1.4.1.9.9.244.1.2.1.1.9",
			".1.3.6.1.4.1.9.9.244.1.2.1.1.10" };
	private static String rootoid = oid[oid.length - 1];
	private PollMgr pollMgr;
	private SnmpRequestServer requestSvr;
	/**
	 * Reused for every request: each pair overwrites all four slots before the request is sent.
	 */
	private String oidSend[] = new String[oid.length];
	private String hostName = null;
	private String community = null;
	private int[] interfaces;
	private int[] applications;
	private int port = 161;
	private Hashtable protoHash = null;
	private Hashtable interHash = null;
	/**
	 * Compared with sent after every result; saveData runs only when the two are equal.
	 */
	private int received = 0;
	private int sent; // no of requests sent
	/**
	 * Shared with the PollController singleton, so entries written here persist across SnmpPoll
	 * instances and are updated in place on later polls.
	 */
	private Hashtable dataHash = PollController.getInstance().getDataHash();

	private Snmpv3Credential v3Credential = null;

	public SnmpPoll(PollData pd, PollMgr pollMgr) {
		this.pollMgr = pollMgr;
		hostName = pd.getHostName();
		port = pd.getPort();
		if(pd.getSnmpv3Credential() != null){
			v3Credential = pd.getSnmpv3Credential();
		}else{
			community = pd.getCommunity();
		}
		protoHash = pd.getProtoHash();
		interHash = pd.getInterHash();
		nfLogger.finest("SnmpPoll: protoHash :"+protoHash);
		nfLogger.finest("SnmpPoll: interHash :"+interHash);
		// interHash keys are the interface indexes used in the OIDs and its values are the
		// interface IDs. protoHash keys are the application indexes and its values are the
		// protocol names.
		Enumeration e1 = interHash.keys();
		Integer key = null;
		int i = 0;

		interfaces = new int[interHash.size()];
		while (e1.hasMoreElements()) {
			key = (Integer) e1.nextElement();
			interfaces[i++] = key.intValue();
		}

		Enumeration e = protoHash.keys();

		applications = new int[protoHash.size()];
		i = 0;
		while (e.hasMoreElements()) {
			key = (Integer) e.nextElement();
			applications[i++] = key.intValue();
		}
		init(); // init the SnmpRequestServer
	}

	/**
	 * With a v3 credential, the server uses version 3 with the principal and context from the
	 * credential and database-backed v3 settings. Otherwise it uses version 1 with the community
	 * string.
	 */
	private void init() {

		requestSvr = new SnmpRequestServer();
		// The target address is resolved in two steps: hostName to an ID through
		// NetFlowUtil.ipVsId, then that ID through NetFlowExtendedUtil.ridVsmip.
		requestSvr.setTargetHost(NetFlowExtendedUtil.ridVsmip.get(NetFlowUtil.ipVsId.get(hostName)));
		if(v3Credential!=null){
			requestSvr.setSnmpVersion(3);
			requestSvr.setV3DatabaseFlag(true);
			try
			{
				// The connection vector is read by position: 1 is the URL, 2 the driver, 3 the
				// user and 4 the password. On failure the stack trace is printed and setup
				// continues without JDBC parameters.
				ConnectionResource connection = ConnectionResource.getInstance();
				Vector vector = connection.getConnection();
				String _dbDriver = (String) vector.get(2);
				String dbURL = (String) vector.get(1);
				String _userName = (String) vector.get(3);
				String _password = (String) vector.get(4);
 				requestSvr.initJdbcParams(_dbDriver, dbURL, _userName, _password);
			}
			catch(Exception e)
			{
				e.printStackTrace();
			}
			requestSvr.setPrincipal(v3Credential.getUserName());
			requestSvr.setContextName(v3Credential.getContextName());
		}else{
			requestSvr.setSnmpVersion(1);
			requestSvr.setCommunity(community);
		}
		requestSvr.setTargetPort(port);
		// Timeouts arrive in setResult as unsuccessful events, so they still count toward received
		// and let it reach sent.
		requestSvr.setSendTimeoutEvents(true);
		// getLevel is null when the level is inherited, so debug output is on only if FINEST is
		// set directly on this logger.
		if(nfLogger.getLevel()!= null && nfLogger.getLevel().equals(Level.FINEST)){
			requestSvr.setDebug(true);
		}
		requestSvr.setTimeout(pollMgr.getTimeout());
		requestSvr.addResultListener(this);
	}

	public void setResult(ResultEvent evt) {
		received++;

		if (!evt.isSuccess()) {
			nfLogger.finest("SnmpPoll: :Time out Error:" + evt.getErrorString());
		} else {
			int errorCode;
			SnmpPDU pdu;
			SnmpVar var;
			SnmpVarBind vbind;
			CollectedData colData;
			String str, temp;
			int dotIndex;
			String ifaceIndex, appIndex, protoName;
			Integer ifaceIDInt;
			int ifaceID, tempIfaceID, key;

			if ((pdu = (SnmpPDU) evt.getResponse()) != null) {
				if ((errorCode = pdu.getErrstat()) != 0) {
					nfLogger.finest("SnmpPoll: Error :" + ErrorMessages.getErrorString(errorCode));
				} else {
					// check the error of the first var
					if ((var = pdu.getVariable(0)).getError() != 0) {
						nfLogger.finest("SnmpPoll: error IN VARBIND..");
					} else {
						try {

							vbind = pdu.getVariableBinding(0);
							str = vbind.getObjectID().toString();
							// The fixed 31-character prefix is dropped, leaving
							// "<interfaceIndex>.<appIndex>". For example, a remainder of "5.12"
							// gives interface index 5 and app index 12.
							temp = str.substring(31, str.length());
							dotIndex = temp.indexOf(".");
							ifaceIndex = temp.substring(0, dotIndex);
							appIndex = temp.substring(dotIndex + 1, temp
									.length());
							ifaceIDInt = (Integer) interHash.get(Integer
									.valueOf(ifaceIndex));
							// This path returns early and skips the final completion check, so it
							// repeats that check to avoid losing the saveData call.
							if (ifaceIDInt == null) { // unknown interface index returned by the agent
								nfLogger.finest("SnmpPoll: Due to agent's Error returning." );
								if (received == sent) {
									pollMgr.saveData(this);
								}
								return;
							}
							ifaceID = ifaceIDInt.intValue();
							// The key packs the interface ID into the high bits and the app index
							// into the low 16 bits. For interface ID 3 and app 12: 3<<16 = 196608,
							// and 196608|12 = 196620.
							tempIfaceID = ifaceID << 16;
							protoName = (String) protoHash
									.get(Integer.valueOf(appIndex));
							key = (tempIfaceID | Integer.parseInt(appIndex));
							nfLogger.finest("SnmpPoll: Key value is:ifaceid:"
									+ ifaceID + ":appindex:" + appIndex
									+ ":key:" + key);
							SnmpCounter64 inPkts = (SnmpCounter64) pdu
									.getVariable(0);
							SnmpCounter64 outPkts = (SnmpCounter64) pdu
									.getVariable(1);
							SnmpCounter64 inBytes = (SnmpCounter64) pdu
									.getVariable(2);
							SnmpCounter64 outBytes = (SnmpCounter64) pdu
									.getVariable(3);

							// Pairs with zero packets in both directions are not stored or
							// updated.
							if (!((inPkts.toBigInteger()).longValue() == 0 && (outPkts
									.toBigInteger()).longValue() == 0)) {

								colData = (CollectedData) dataHash.get(key);

								if (colData == null) {
									nfLogger.finest("SnmpPoll: Coll data NULL - Call to constructor");
									dataHash.put(key, new CollectedData(
											inPkts.toBigInteger(), outPkts
													.toBigInteger(), inBytes
													.toBigInteger(), outBytes
													.toBigInteger(), pollMgr
													.getCollTime(), ifaceID,
											protoName));
								} else {
									nfLogger.finest("SnmpPoll: Coll data not NULL");
									colData.setData(inPkts.toBigInteger(),
											outPkts.toBigInteger(), inBytes
													.toBigInteger(), outBytes
													.toBigInteger(), pollMgr
													.getCollTime());
								}
								nfLogger.finest("SnmpPoll: Size of hashtable11  1:"+ dataHash.size());

							}
						} //End of try
						catch (Throwable t) {
							t.printStackTrace();
						}
					} // end of else
				} // end of error check else
			} // end of pdu null check
		} // end of error else

		if (received == sent) {

			nfLogger.finest("SnmpPoll: Calling pollMgr saveData.."+ hostName);
			pollMgr.saveData(this);

		}
	}

	public void setNumericResult(long result) {
	}

	public void setStringResult(String result) {
	}

	/**
	 * Sets sent to interfaces times applications before sending. If either array is empty, nothing
	 * is sent, setResult never runs and saveData is never called. A 5 ms pause precedes each
	 * request.
	 */
	public void collectData() {
		int i, j, k;
		String temp;

		// send the requests
		sent = interfaces.length * applications.length;
		for (i = 0; i < interfaces.length; i++) {
			for (j = 0; j < applications.length; j++) {
				for (k = 0; k < oidSend.length; k++) {
					temp = new String(oid[k]);

					temp = temp.concat(".");
					temp = temp.concat("" + interfaces[i] + ".");
					temp = temp.concat("" + applications[j]);
					oidSend[k] = temp;
				} // end of k for loop

				try {
					Thread.sleep(5);
					nfLogger.finest("SnmpPoll: sleeping ");
				} catch (Exception e) {
					System.out.println("SnmpPoll: Exception while sleeping");
				}
				requestSvr.setObjectIDList(oidSend);
				requestSvr.sendGetRequestList();

			} // end of j for loop
		} // end of i for loop
	}

	/**
	 * Releases the SNMP server's resources. No further requests or results should be expected
	 * afterward.
	 */
	public void stop(){
		requestSvr.releaseResources();
	}
}
