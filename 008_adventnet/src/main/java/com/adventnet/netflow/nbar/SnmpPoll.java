/*
 * Polls one host over SNMP for every pair of interface and application in its PollData, sending
 * one get request with four counter OIDs per pair. Replies arrive in setResult, where each
 * successful reply with nonzero packet counts is stored in PollController's shared result table
 * under a key built from the interface ID and the application index. Once as many replies or
 * timeouts have come back as requests were sent, it hands itself to PollMgr.saveData. The
 * constructor sets up the request server, so collectData can be called right after construction.
 */
package com.adventnet.netflow.nbar;

import com.adventnet.netflow.utils.ConnectionResource;
import com.adventnet.netflow.utils.Snmpv3Credential;
import com.adventnet.snmp.beans.ErrorMessages;
import com.adventnet.snmp.beans.ResultEvent;
import com.adventnet.snmp.beans.ResultListener;
import com.adventnet.snmp.beans.SnmpRequestServer;
import com.adventnet.snmp.snmp2.SnmpCounter64;
import com.adventnet.snmp.snmp2.SnmpPDU;
import com.adventnet.snmp.snmp2.SnmpVar;
import com.adventnet.snmp.snmp2.SnmpVarBind;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;
import java.util.logging.Level;
import java.util.logging.Logger;

public  class SnmpPoll implements ResultListener
{
    private static Logger nfLogger = Logger.getLogger("com.adventnet.netflow");
    /**
     * Order matters: setResult reads varbinds 0 to 3 of each reply as in-packets, out-packets,
     * in-bytes and out-bytes.
     */
    private static String[] oid = {
                                     ".1.3.6.1.4.1.9.9.244.1.2.1.1.7",
                                     ".1.3.6.1.4.1.9.9.244.1.2.1.1.8",
                                     ".1.3.6.1.4.1.9.9.244.1.2.1.1.9",
                                     ".1.3.6.1.4.1.9.9.244.1.2.1.1.10",
                                  };
    private static String rootoid =  oid[oid.length - 1] ;
    private PollMgr pollMgr;
    private SnmpRequestServer requestSvr;
    private String[]     oidSend = new String[ oid.length];
    private String hostName = null;
    private String community = null;
    private int interfaces[] ;
    private int applications[] ;
    private int port = 161 ;
    private Hashtable protoHash = null;
    private Hashtable interHash = null;
    /**
     * received and sent together detect the end of a cycle; received counts both replies and
     * timeout events.
     */
    private int received = 0;
    private int sent ;
    /**
     * Calling getInstance() here creates the controller and starts its scheduler if that has not
     * happened yet.
     */
    private Hashtable  dataHash = PollController.getInstance().getDataHash();
    private Snmpv3Credential v3Credential = null;

    public    SnmpPoll(PollData pd,PollMgr pollMgr )
    {
        this.pollMgr = pollMgr;
        hostName = pd.getHostName();
        port = pd.getPort();
      
        // When a credential is present the community is never read, and init() chooses SNMPv3.
        if(pd.getSnmpv3Credential() !=null){
            v3Credential = pd.getSnmpv3Credential();
        }
        else{
            
            community = pd.getCommunity();
          
        }
        protoHash = pd.getProtoHash() ;
        interHash = pd.getInterHash() ;
        
       
        nfLogger.fine("SnmpPoll: protoHash :"+protoHash) ;
        nfLogger.fine("SnmpPoll: interHash :"+interHash) ;
 	// Flattens the table keys into arrays so collectData can walk every pair of interface and
 	// application by index.
 	Enumeration e1 = interHash.keys();
	interfaces = new int[interHash.size()];
	Integer key = null; int i = 0 ; 
	while(e1.hasMoreElements()){
  	    key = (Integer)e1.nextElement();
      	    interfaces[i++] = key.intValue() ;  
        }
	Enumeration e = protoHash.keys();
	applications = new int[protoHash.size()];
	i = 0;
	while(e.hasMoreElements()){
    	   key = (Integer)e.nextElement();
           applications[i++] = key.intValue() ;  
        }

       init();
    }

    private void init()
    {
    	
        requestSvr = new SnmpRequestServer(); 
        requestSvr.setTargetHost(hostName);
       
       
        if(v3Credential !=null){
           requestSvr.setSnmpVersion(3);
	   requestSvr.setV3DatabaseFlag(true);
           try {
	   		
			// JDBC settings come from positions 1 to 4 of the connection vector; a failure is only
			// printed, and setup goes on to set the principal anyway.
			ConnectionResource connection = ConnectionResource.getInstance();
			Vector vector = connection.getConnection();
			String dbDriver = (String) vector.get(2);
			String dbURL = (String) vector.get(1);
			String uName = (String) vector.get(3);
			String passwd = (String) vector.get(4);
            requestSvr.initJdbcParams(dbDriver,dbURL,uName,passwd);
	   } catch(Exception e) {
			e.printStackTrace();
	   }	
           requestSvr.setPrincipal(v3Credential.userName);
           requestSvr.setContextName(v3Credential.contextName);
        }
        else{
            requestSvr.setSnmpVersion(1);
            requestSvr.setCommunity(community);
        }
        requestSvr.setTargetPort(port);
        // Timeouts come back as failed events through setResult, so they still count towards
        // received and the cycle still ends.
        requestSvr.setSendTimeoutEvents(true);
        // Debug is switched on only when the logger level is exactly FINE, not for finer levels.
        if ((nfLogger.getLevel() != null) && (nfLogger.getLevel().equals(Level.FINE)))
        {
            requestSvr.setDebug(true);
        }
        requestSvr.setTimeout(pollMgr.getTimeout());
        requestSvr.addResultListener(this);
    }

    /**
     * Handles one reply per request, whether it succeeded or timed out. Failures, error statuses
     * and bad varbinds are only logged, yet every path ends at a received == sent check, so
     * saveData is still called once per cycle.
     */
    public void  setResult(ResultEvent evt)
    { 
	received++;
	if(!evt.isSuccess()) { /* on time out error */
        	nfLogger.fine("SnmpPoll: :Time out Error:"+evt.getErrorString());
	}   
	else { 
    		SnmpPDU pdu = (SnmpPDU) evt.getResponse(); 
    		if(pdu != null) {   	
			int errorCode = pdu.getErrstat() ;
			if(errorCode != 0)   {
                			nfLogger.fine("SnmpPoll: Error :"+ ErrorMessages.getErrorString(errorCode));
        		} else {
				SnmpVar var = pdu.getVariable(0);
				if((var).getError() == 0){
	  			    try {
					SnmpVarBind vbind = pdu.getVariableBinding(0);
					String oid = vbind.getObjectID().toString();
					// The reply OID starts with oid[0], 30 characters, plus a dot, so the rest
					// reads interface.application, for example "3.5".
					String temp = oid.substring(31, oid.length()) ;
					int dotIndex = temp.indexOf(".");
					String ifaceIndex = temp.substring(0, dotIndex);
					String appIndex = temp.substring(dotIndex + 1, temp.length());
   				 	Integer ifaceIDInt = (Integer)interHash.get(new Integer(ifaceIndex));
					// An interface index missing from interHash stops this reply early, but the
					// completion check is repeated first so saveData is not skipped.
					if(ifaceIDInt == null ){
				     	  nfLogger.fine("SnmpPoll: Due to agent's Error returning.");
				     	  if(received == sent){
				     	      nfLogger.fine("SnmpPoll: Calling pollMgr saveData.."+ hostName);
				     	      pollMgr.saveData(this);
				     	  }
				     	  return ;
					} else {
						int ifaceID = ifaceIDInt.intValue();
					 	// Packs the interface ID into the upper bits: ID 3 and application 5 give
					 	// (3 << 16) | 5 = 196613.
					 	int tempIfaceID = ifaceID << 16 ;
					 	String protoName = (String) protoHash.get(new Integer(appIndex));
					 	int key = (tempIfaceID | Integer.parseInt(appIndex)) ;
					 	nfLogger.fine("SnmpPoll: Key value is:ifaceid:"+ifaceID+":appindex:"+appIndex+":key:"+key);
					 	SnmpCounter64 inPkts = (SnmpCounter64) pdu.getVariable(0) ;
					 	SnmpCounter64 outPkts = (SnmpCounter64) pdu.getVariable(1) ;
					 	SnmpCounter64 inBytes = (SnmpCounter64) pdu.getVariable(2) ;
					 	SnmpCounter64 outBytes = (SnmpCounter64) pdu.getVariable(3) ;
	        		 	 
					 	// A pair with no packets either way is not stored; the byte counters are
					 	// not checked.
					 	if ((inPkts.toBigInteger().longValue() != 0) || (outPkts.toBigInteger().longValue() != 0)) {
   							CollectedData colData = (CollectedData)dataHash.get(new Integer(key));
						    // The first reply for a key creates its entry; later replies update it
						    // with this cycle's collection time.
						    if (colData == null) {
							nfLogger.fine("SnmpPoll: Coll data NULL - Call to constructor"); 
					    		dataHash.put( new Integer(key),(Object) new CollectedData(inPkts.toBigInteger() , outPkts.toBigInteger() , inBytes.toBigInteger() , outBytes.toBigInteger() ,pollMgr.getCollTime(),ifaceID,protoName));
						    } else {
					      	  nfLogger.fine("SnmpPoll: Coll data not NULL");
					       	  colData.setData(inPkts.toBigInteger() , outPkts.toBigInteger() , inBytes.toBigInteger() , outBytes.toBigInteger() ,pollMgr.getCollTime());
						   }
                  				   nfLogger.fine("SnmpPoll: Size of hashtable11  1:"+dataHash.size());
                 			}
			    	    }
	  		    } catch(Throwable t) {
				     t.printStackTrace();
			    }
	
	                  } else {
                  	      nfLogger.fine("SnmpPoll: error IN VARBIND..");
	          }
        	}
    		}
	} 
    	if(received == sent){ 
      	    nfLogger.fine("SnmpPoll: Calling pollMgr saveData.."+ hostName);
	 pollMgr.saveData(this);
	}
   }


     /**
      * Required by ResultListener; results arrive only through setResult.
      */
     public void  setNumericResult(long value)
     {
         return;
     }
     public void  setStringResult(String value)
     {
         return;
     }



    public void collectData()
    {
        
	// Set before any request goes out, so an early reply cannot match a partial count. With no
	// interfaces or no applications it stays 0, nothing is sent, and saveData is never reached
	// from here.
	sent = interfaces.length * applications.length ;
        for(int i = 0; i < interfaces.length ;i++){ 
	    for(int j = 0; j < applications.length ;j++){ 
            	// Adds ".interface.application" to each base OID, giving four OIDs per pair in the
            	// same order as oid.
            	for(int k = 0; k < oidSend.length; k++){
                     String temp = new String(oid[k]) ;
                     temp = temp.concat(".") ;
                     temp = temp.concat(""+interfaces[i]+".") ;
            	     temp = temp.concat(""+applications[j]) ;
                     oidSend[k] = temp ;
            	}
        	try {
            		// A 5 ms pause between requests spreads them out; an interrupt only prints a
            		// message and sending goes on.
            		Thread.sleep(5);
            		nfLogger.fine("SnmpPoll: sleeping ");
       		 } catch(Exception e) {
            		System.out.println("SnmpPoll: Exception while sleeping");   
        	}
        	requestSvr.setObjectIDList(oidSend);
        	requestSvr.sendGetRequestList();
	    }
	}
    }
     
    /**
     * Frees the request server's resources.
     */
    public void stop()
    {
        requestSvr.releaseResources();   
    }
       
}
