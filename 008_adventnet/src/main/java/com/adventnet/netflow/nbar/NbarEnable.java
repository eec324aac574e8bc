/*
 * Turns NBAR on or off for the chosen interfaces of one router, then reads back what the router
 * now holds. The constructor copies the connection data from SetData and, through init, builds an
 * SNMP SET for each interface. setData stores the manager and sends that SET. setResult handles
 * each reply: when the agent rejects one varbind of several, it drops that varbind and sends the
 * rest again. Every other outcome leads to updateResult, which sends a GET for the same OIDs and
 * passes a value table and a match table to the manager.
 */
package com.adventnet.netflow.nbar;

import com.adventnet.netflow.utils.ConnectionResource;
import com.adventnet.netflow.utils.Snmpv3Credential;
import com.adventnet.snmp.beans.ResultEvent;
import com.adventnet.snmp.beans.ResultListener;
import com.adventnet.snmp.beans.SnmpRequestServer;
import com.adventnet.snmp.snmp2.SnmpInt;
import com.adventnet.snmp.snmp2.SnmpPDU;
import com.adventnet.snmp.snmp2.SnmpVar;

import java.util.Hashtable;
import java.util.Vector;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * This class is used to set NbarEnable/Disable option in SNMPOID MIB's
 * by the way we fire SNMP SET request for each interface of the routers
 */

public class NbarEnable implements ResultListener{
	
	private static Logger nfLogger = Logger.getLogger("com.adventnet.netflow");
	
	 /**
	  * Base OID for each interface; interface index 3, for example, gives this string plus ".3".
	  */
	 private static String enableOID = ".1.3.6.1.4.1.9.9.244.1.1.1.1.1";
	
	private SnmpRequestServer requestSvr; 
	private NbarEnableMgr enableMgr;
	
	private Hashtable ht = null;
	private String hostName = null;
	private String rID = null;
	/**
	 * Read community, used only by the GET in updateResult; the SET uses writeCommunity. Both stay
	 * null when a v3 credential is given.
	 */
	private String community= null;
	private String writeCommunity= null;
	/**
	 * oid holds every interface OID for the read-back; preOID holds the OIDs still being SET and
	 * shrinks after each rejected varbind. var stays parallel to preOID.
	 */
	private String[] oid = null;
	private String[] preOID = null;
	private SnmpVar[] var = null;
	private boolean command;
	private int port = 161;
	private int[] ifaces = null;
	private Snmpv3Credential v3Credential = null;
	
	/**
	 * init runs last because it needs ifaces, the host, the port and the credentials already in
	 * place; ifaces must be non-null.
	 */
	public NbarEnable(SetData sd, boolean command) {
		
		rID = sd.getRouterID();
		hostName = sd.getHostName();
		port = sd.getPort();		
		if(sd.getSnmpv3Credential() != null) {
			v3Credential = sd.getSnmpv3Credential();
		} else {
			community = sd.getCommunity();
			writeCommunity = sd.getWriteCommunity();
		}
		ifaces = sd.getInterfaces();
		this.command = command;
		init();
		nfLogger.fine("ENABLE: hostName:"+hostName);
		nfLogger.fine("ENABLE: port:"+port);
		nfLogger.fine("ENABLE: command:"+this.command);
	}
	
	public String getRouterID() {
		return rID;
	}
		
	private void init() {
		ht = new Hashtable();		
		requestSvr = new SnmpRequestServer();			
		requestSvr.setTargetHost(hostName);
		requestSvr.setTimeout(5);
		if(v3Credential != null) {
			try {
				requestSvr.setSnmpVersion(3);
				requestSvr.setV3DatabaseFlag(true);
				
				ConnectionResource connection = ConnectionResource.getInstance();
				Vector vector = connection.getConnection();
				// Takes the JDBC settings by position from the shared connection vector: URL at 1,
				// driver at 2, user at 3, password at 4. If this block throws, the trace is
				// printed and init goes on with version 3 still set.
				String driverName = (String)vector.get(2);
				String dbURL = (String)vector.get(1);
				String user = (String)vector.get(3);
				String password = (String)vector.get(4);
				requestSvr.initJdbcParams(driverName,dbURL,user,password);
				
				requestSvr.setPrincipal(v3Credential.userName);
				requestSvr.setContextName(v3Credential.contextName);				
			}catch(Exception e) {
				e.printStackTrace();
			}
		}
		else {
			requestSvr.setSnmpVersion(1);
			requestSvr.setCommunity(writeCommunity);
		}
		requestSvr.setTargetPort(port);		
		StringBuffer sb = null;
		oid = new String[ifaces.length];
		var = new SnmpVar[ifaces.length];
		for(int i=0; i< ifaces.length; i++) {
			sb = new StringBuffer(enableOID);		
			sb = sb.append("."+ifaces[i]);
			oid[i] = new String(sb);
			try {
				// A true command writes 1 and a false one writes 2. If creating the variable
				// throws, var[i] stays null.
				if(command)
					var[i] = SnmpVar.createVariable("1",(byte)2);
				else
					var[i] = SnmpVar.createVariable("2",(byte)2);
			}catch(Exception e) {
				nfLogger.fine("ENABLE: Exception while creating SnnmpVar.");
				e.printStackTrace();
			}
		}		
		// Gives preOID its own array, so that shrinking it after an error leaves oid whole for the
		// read-back.
		preOID = oid.clone();	
		requestSvr.setObjectIDList(preOID);
		requestSvr.setSendTimeoutEvents(true);
		// Turns on debug only when the logger level is exactly FINE, not a finer level.
		if(nfLogger.getLevel() != null && nfLogger.getLevel().equals(Level.FINE))
		{
			requestSvr.setDebug(true);
		}
		requestSvr.addResultListener(this);
	}
		
	public void setResult( ResultEvent evt ){
		nfLogger.fine("ENABLE: inside listener..");	
		if ( !evt.isSuccess() )	{    
			nfLogger.fine("ENABLE: SET response error.");
            nfLogger.fine( "ENABLE Error:" + evt.getErrorString() ); 
			// Marks the router in the manager's setSuccessHash; updateDB then does not store the
			// write community for it.
			enableMgr.updateSetSuccessHash(rID);
			updateResult();
			return;
		}
        SnmpPDU pdu = ( SnmpPDU ) evt.getResponse();       
        // A null response counts as a timeout, and the read-back still runs.
        if( pdu == null ) {		
            nfLogger.fine ( "ENABLE: Request Time out");	
			updateResult();
        }
        else if( pdu.getErrstat() != 0 ){
			int totalVarBind = pdu.getVariableBindings().size();			
			if(totalVarBind > 1) {
				// resend the SET without the varbind the agent rejected
				int errIndex = pdu.getErrindex();
				String[] oid_resend = new String[totalVarBind - 1];
				SnmpVar[] var_resend = new SnmpVar[totalVarBind - 1];
				int i = 0, j = 0;
				while(j < totalVarBind-1) {
					if(errIndex-1 == i){
						i++;
						continue;
					}
					oid_resend[j] = preOID[i];				
					var_resend[j++] = var[i++];					
				}
				preOID = new String[oid_resend.length];
				preOID = oid_resend;
				var = new SnmpVar[var_resend.length];
				var = var_resend;
				try {
					requestSvr.setObjectIDList(preOID);
					// The reply to this resend comes back into setResult, so the trimming repeats
					// until the SET succeeds, one varbind is left, or the send fails.
					requestSvr.sendSetRequestVariables(var);
				}catch(Exception e) {
					e.printStackTrace();
					updateResult();
				}
			}
			else {
				nfLogger.fine("ENABLE: Set request error-but last varbind.. :");
				updateResult();
			}			
        }else {
			nfLogger.fine("ENABLE: Set request success..:");
			updateResult();
		}       
    }   
	public void setNumericResult( long result ){
	}
	
	public void setStringResult( String result ){
	}
	public String getHostName() {
		return hostName;
	}
	/**
	 * Called by the manager once this router's result is stored; it frees the SET server only.
	 */
	public void close(){
		requestSvr.releaseResources();		
	}
	
	/**
	 * Uses a new request server for the read-back. Each path out of it, including a failed send,
	 * ends in enableMgr.setResult.
	 */
	private void updateResult() {
		//get current value of nbar Enable for given interfaces...
		nfLogger.fine("ENABLE: updating result ..");		
		Hashtable updateht = new Hashtable();
		final Hashtable statusInterHt = new Hashtable();
		
		SnmpRequestServer reqSvr = new SnmpRequestServer();		
		for(int i=0; i<ifaces.length; i++)
		{
			// Every interface starts at 0, so any interface that is not confirmed reports 0.
			statusInterHt.put(new Integer(ifaces[i]),new Integer(0));
		}
		reqSvr.setTargetHost(hostName);
		reqSvr.setTimeout(5);
		if(v3Credential != null) {
			reqSvr.setSnmpVersion(3);
			reqSvr.setPrincipal(v3Credential.userName);
			reqSvr.setContextName(v3Credential.contextName);			
		}
		else {
			reqSvr.setSnmpVersion(1);
			reqSvr.setCommunity(community);
		}
		reqSvr.setTargetPort(port);			
		reqSvr.setObjectIDList(oid);
		reqSvr.setSendTimeoutEvents(true);
		if(nfLogger.getLevel() != null && nfLogger.getLevel().equals(Level.FINE))
		{
			reqSvr.setDebug(true);
		}
		reqSvr.addResultListener(new ResultListener() {
			public void setResult( ResultEvent evt ){
				nfLogger.fine("ENABLE: inside update listener ..");			
				if ( !evt.isSuccess() ){				
					nfLogger.fine ( "ENABLE: update Request Time out");	
					reqSvr.releaseResources();
					enableMgr.setResult(NbarEnable.this,updateht,statusInterHt);
					return;
				}
				SnmpPDU pdu = ( SnmpPDU ) evt.getResponse();       
				if( pdu == null ) {
					nfLogger.fine ( "ENABLE: Request Time out");	
					reqSvr.releaseResources();
					enableMgr.setResult(NbarEnable.this,updateht,statusInterHt);				
				}
				else {					
					// On an error, the tables go to the manager as they are: an empty value table
					// and all zeros.
					if(pdu.getErrindex()!=0) {
						nfLogger.fine ( "ENABLE: error: "+pdu.getErrindex());	
						reqSvr.releaseResources();
						enableMgr.setResult(NbarEnable.this,updateht,statusInterHt);
						return;
					}
					int totalVarBind = pdu.getVariableBindings().size();		
					// Varbind i is matched to ifaces[i] because the GET list oid was built in
					// ifaces order.
					for(int i=0; i<totalVarBind; i++) {					
						SnmpVar var =  pdu.getVariable(i);						
						// A "NULL" varbind means the router gave no value for that interface, and
						// it is recorded as "-1".
						if(!var.toString().equals("NULL")) {							
							nfLogger.fine("ENABLE: success");
							SnmpInt res = (SnmpInt)var;						
							updateht.put(Integer.toString(ifaces[i]),res.toString());
							// With a true command, a value of 1 sets the interface's flag to 1 and
							// a value of 2 leaves it at 0. With a false command it is the other
							// way round.
							if((res.intValue()==1 && command) || (res.intValue()==2 && !command))
							{							
								statusInterHt.put(new Integer(ifaces[i]),new Integer(1));								
							}
						}
						else {
							nfLogger.fine("ENABLE: update v2c error");	
							updateht.put(Integer.toString(ifaces[i]),new String("-1"));								
						}	
					}
					reqSvr.releaseResources();
					enableMgr.setResult(NbarEnable.this,updateht,statusInterHt);					
				}
			}    
			public void setNumericResult( long result ){
			}
			public void setStringResult( String result ){
			}
		});
		try {
			reqSvr.sendGetRequestList();
		}catch(Exception e) {
			e.printStackTrace();
			reqSvr.releaseResources();
			enableMgr.setResult(this,updateht,statusInterHt);
		}		
	}

	/**
	 * Must be called once after construction. The manager is stored before the send so that
	 * replies can reach it. A failed send goes straight to the read-back.
	 */
	public void setData(NbarEnableMgr enableMgr) {
		this.enableMgr = enableMgr;
		try {
			requestSvr.sendSetRequestVariables(var);
		}catch(Exception e) {
			e.printStackTrace();
			updateResult();
		}
	}

}
