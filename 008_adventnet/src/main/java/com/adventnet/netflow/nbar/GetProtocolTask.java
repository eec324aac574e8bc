/*
 * Walks one SNMP table subtree on a router with repeated GetBulk requests and records each row's
 * protocol index and name. run calls collect, which sends a request asynchronously. The listener
 * built in init stores each response's varbinds in the shared ht table and resends from the last
 * returned OID while that OID stays under the root. When a response leaves the subtree, saveData
 * stops at the first foreign varbind and calls updateDB. updateDB inserts the gathered protocols
 * into Router_NBAR_Protocols only if the router has no rows there yet, and every ending path calls
 * stop.
 */
package com.adventnet.netflow.nbar;

import com.adventnet.db.api.RelationalAPI;
import com.adventnet.netflow.flow.util.NetFlowPersistenceRemote;
import com.adventnet.netflow.flow.util.NetFlowUtil;
import com.adventnet.netflow.flow.util.Router;
import com.adventnet.netflow.utils.ConnectionResource;
import com.adventnet.netflow.utils.Snmpv3Credential;
import com.adventnet.persistence.DataAccess;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.adventnet.snmp.beans.ErrorMessages;
import com.adventnet.snmp.beans.ResultEvent;
import com.adventnet.snmp.beans.ResultListener;
import com.adventnet.snmp.beans.SnmpRequestServer;
import com.adventnet.snmp.snmp2.SnmpOID;
import com.adventnet.snmp.snmp2.SnmpPDU;
import com.adventnet.snmp.snmp2.SnmpString;
import com.adventnet.snmp.snmp2.SnmpVarBind;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.StringTokenizer;
import java.util.Vector;
import java.util.logging.Level;
import java.util.logging.Logger;

public class GetProtocolTask implements java.lang.Runnable{

	private static Logger nfLogger = Logger.getLogger("com.adventnet.netflow");

    /**
     * Root of the table being walked. Both the first request and the listener's subtree test use
     * it.
     */
    private static String oid=".1.3.6.1.4.1.9.9.244.1.8.1.1.2";
    private SnmpRequestServer requestSvr;
    private String hostName=null;

    private String community = null;
    private int port = 161;
    /**
     * Maps each protocol index string to its protocol name. It is filled across all responses of
     * one walk and read by updateDB.
     */
    private Hashtable ht = null;

    private Snmpv3Credential v3Credential =  null;

    public GetProtocolTask(String hostName, int port, String community)
    {
        this.hostName = hostName;
        this.port = port;
        this.community = community;
        init();
        nfLogger.fine("GPTask: hostName:"+this.hostName);
        nfLogger.fine("GPTask: port:"+this.port);
    }

    public GetProtocolTask(String hostName, int port, String community,Snmpv3Credential v3Cred)
    {
        this.hostName = hostName;
        this.port = port;
        this.community = community;
        // The credential must be set before init, because init chooses between community and v3
        // setup based on it.
        this.v3Credential =  v3Cred;
        init();
        nfLogger.fine("GPTask: hostName:"+this.hostName);
        nfLogger.fine("GPTask: port:"+this.port);
    }


    private void init()
    {
        ht = new Hashtable();
    	requestSvr = new SnmpRequestServer();
        requestSvr.setTargetHost(hostName);
        // Without a v3 credential the community string is used. With one, the principal and
        // context come from the credential, and the JDBC parameters go to the library's v3
        // database.
        if (v3Credential == null)
        {
    	  requestSvr.setCommunity(community);
          requestSvr.setSnmpVersion(1);
        }
        else
        {
        
        	try
            {
            	requestSvr.setSnmpVersion(3);
        	requestSvr.setV3DatabaseFlag(true);
                ConnectionResource connRes = ConnectionResource.getInstance();
                 // The connection vector is read by position: 1 is the URL, 2 the driver, 3 the
                 // user and 4 the password.
                 Vector connParms = connRes.getConnection();
                 String driverName = (String)connParms.get(2);
                 String dbURL = (String)connParms.get(1);
                 String user = (String)connParms.get(3);
                 String password = (String)connParms.get(4);
            	requestSvr.initJdbcParams(driverName, dbURL,user,password);
                requestSvr.setPrincipal(v3Credential.userName );
                requestSvr.setContextName(v3Credential.contextName );
            }
            catch(Exception ee)
            {
            	// A failure here is only printed. Setup then continues with the port and OID, so
            	// the request is still sent with whatever v3 settings were applied.
            	ee.printStackTrace();
            }
        }
        requestSvr.setTargetPort(port);
    	String[] oidList = new String[1];
    	oidList[0] = oid;
        requestSvr.setObjectIDList(oidList);
        requestSvr.setSendTimeoutEvents(true);
        // Each bulk request asks for up to 25 following rows of the single OID, with no
        // non-repeating variables.
        requestSvr.setMaxRepetitions(25);
        requestSvr.setNonRepeaters(0);


        // Debug output is switched on only when this logger's own level is exactly FINE. An
        // inherited level makes getLevel return null.
        if(nfLogger.getLevel()!=null && nfLogger.getLevel().equals(Level.FINE) )
            requestSvr.setDebug(true);
        
        
        ResultListener listener = new ResultListener()
        {
        	public void setResult(ResultEvent evt)
        	{
			nfLogger.fine("GPTask: Inside listener.");
        		if (!evt.isSuccess())
        		{
                		nfLogger.fine("GPTask:request time out for" + hostName);
                		nfLogger.fine("GPTask:" + evt.getErrorString());
                		stop();
                		return;
        		}
            	SnmpPDU pdu = (SnmpPDU) evt.getResponse();

            	if(pdu!=null )
            	{
            		int errorCode = pdu.getErrstat();
                	nfLogger.fine("GPTask: Error :" + ErrorMessages.getErrorString(errorCode));
            	}

                // A missing PDU or any non-zero error status ends the walk without writing to the
                // database.
                if ((pdu != null) && (pdu.getErrstat() == 0))
            	{
                	Vector varbindVec = pdu.getVariableBindings();
                	if (varbindVec == null)
                	{
                		nfLogger.fine("GPTask: Varbind is null for " + hostName);
                    return;
                	}
			            // The last varbind decides whether to continue. The next request starts
			            // from its OID, so the agent returns the rows that follow it.
			            SnmpVarBind vbind = (SnmpVarBind) varbindVec.lastElement();
                	SnmpOID lastoid = vbind.getObjectID();
                	nfLogger.fine("last oid string:" + lastoid.toString());
 			            String[] resendOID = new String[1];

                	// keep walking the table while the response is still inside the subtree
                	if (isInSubTree(oid, lastoid.toString()))
                	{
                        	saveData(varbindVec, false);
                    	nfLogger.fine("GPTask: Inside subtree... for " + hostName);
                    	resendOID[0] = lastoid.toString();
                    	requestSvr.setObjectIDList(resendOID);
			                collect();
                	}
                	else
                	{
                    	nfLogger.fine("GPTask: Out of Subtree ..for " + hostName+
                        ". saving data");
                    	// With isPartial true, saveData stores varbinds up to the first one
                    	// outside the subtree and then writes the table.
                    	saveData(varbindVec,true);
                	}
            	}
            	else
            	{
                	nfLogger.fine ("GPTask: Error: returning..");
                	stop();
            	}
        }
        public void setNumericResult(long result) {}
        public void setStringResult(String result) {}

        };
        requestSvr.addResultListener(listener);
	}

   /**
    * The request is sent asynchronously. Results arrive in the listener, which calls collect again
    * to fetch the next batch.
    */
   public void collect()
   {
   	requestSvr.sendGetBulkRequestList();
   }

   public void stop()
   {
	requestSvr.releaseResources();
   }


   private boolean isInSubTree(String rootoid, String oid)
   {
	   if (oid.startsWith(rootoid))
        return true;

	   return false;
   }
   private void updateDB()
   {
   	//Let's update the DB and stop.
	   	NetFlowUtil nfu = NetFlowUtil.getInstance();
	   	Hashtable routerHash=nfu.getRouterHash();
	   	Router router = (Router)routerHash.get(hostName);
	   	int routerID=router.id;
        // executeQueryForSingleValue returns an empty string on failure, which is not "0". A
        // failed count therefore also skips the insert and just stops.
        String query = "select count(*) from Router_NBAR_Protocols where "+
        "ROUTER_ID="+routerID;
        String value = executeQueryForSingleValue(query);
        if(! value.equals("0"))
        {
            stop();
            return;
        }
      try
	   	{
            DataObject dataObj = DataAccess.constructDataObject();

			    Row protoRow=null;
            // One row is built per collected protocol. PROTOCOL_INDEX is parsed from the string
            // key, so each key must be a decimal integer.
            Enumeration e = ht.keys();
            String index = null;
            while(e.hasMoreElements())
            {
                    protoRow=new Row("Router_NBAR_Protocols");
                    protoRow.set("ROUTER_ID",new Integer(routerID));
                    index=(String)e.nextElement();
                    protoRow.set("PROTOCOL_INDEX",new Integer(index));
                    protoRow.set("PROTOCOL_NAME",(String)ht.get(index));
                    dataObj.addRow(protoRow);
            }

            // All rows go to persistence in one add call. Any exception is logged, and the server
            // is still released below.
            NetFlowPersistenceRemote.getPersistence().add(dataObj);
	   	}
	   	catch(Exception exc)
	   	{
        nfLogger.fine("GPTask: Exception while updating all protocols table");
	    	exc.printStackTrace();
	   	}
        stop();
   }
   private void saveData(Vector data, boolean isPartial)
   {
   	boolean updateDBFlag = false;
   	SnmpVarBind varbind=null;
    String protoName=null;
    String protoId=null;
    String oidString = null;
    StringTokenizer stoken = null;
    SnmpString var = null;
    int len = 0;
    int i = 0;

    Enumeration e = data.elements();
    while (e.hasMoreElements())
    {
            varbind = (SnmpVarBind) e.nextElement();

			oidString = varbind.getObjectID().toString();

   			// In a final batch the loop stops at the first varbind outside the subtree, so rows
   			// from the next table are not stored.
   			if (isPartial && !isInSubTree(oid, oidString))
   			{
     				updateDBFlag = true;
     				break;
   			}
            // the protocol id is the last component of the OID
            stoken = new StringTokenizer(oidString, ".");
            len = stoken.countTokens();
            for (i = 0; i < (len - 1); i++)
            {
                 stoken.nextElement();
            }
            protoId = (String) stoken.nextElement();
    			nfLogger.fine ("GPTask: Protocol id:" + protoId);

            var = (SnmpString) varbind.getVariable();
            protoName = var.toString();
    			nfLogger.fine ("GPTask: Protocol name:" + protoName);
            ht.put(protoId,protoName);
    }
   	if(updateDBFlag)
   		updateDB();
   }
   /**
    * Returns the first column of the first row as text. It returns an empty string when there is
    * no row or when any step throws. A null connection from getConnection fails at createStatement
    * and lands in the same catch.
    */
   public String executeQueryForSingleValue(String query)
   {
   	String result = "";
	   	ResultSet rs = null;
	   Connection conn = null;
	   Statement stmt = null;
	   try
	   {
	       conn = getConnection();
			 stmt = conn.createStatement();
			 rs = stmt.executeQuery(query);
			if(rs.next())
		   		result = rs.getString(1);
	   }
	   catch(Exception e){ e.printStackTrace();}
	   finally{
	   	try	{
			if(rs != null)
			rs.close();
		if(stmt != null)
			stmt.close();
		if(conn != null)
				conn.close();
	   	}	catch(Exception e){	}
	   }
		return result;
   }
   private Connection getConnection()
	{
			Connection conn = null;
			try
	   		{
			   conn= RelationalAPI.getInstance().getConnection();
		   } catch (Exception e)
		   {
		  	nfLogger.severe("Exception in DBQueryUtil is " + e.getMessage());
		}
        return conn;
    }

   public void run()
   {
   	collect();
   }
}
