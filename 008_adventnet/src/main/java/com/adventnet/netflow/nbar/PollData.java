/*
 * Holds one host's SNMP poll settings: address, port, either a community string or an SNMPv3
 * credential, an interface table and an application table. SnmpPoll reads these to build its
 * requests, and PollController calls remove(Vector) to shrink the interface table when interfaces
 * are taken out of polling.
 */
package com.adventnet.netflow.nbar;

import com.adventnet.netflow.utils.Snmpv3Credential;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;
import java.util.logging.Logger;

public  class PollData
{
    private static Logger nfLogger = Logger.getLogger("com.adventnet.netflow");
    private String hostName;
    private String community;
    private int port ;
    private int routerID;
    /**
     * Application index (Integer) to protocol name; SnmpPoll stores the name with each result.
     */
    private Hashtable protoHash;
    /**
     * Interface index (Integer) to interface ID (Integer); SnmpPoll builds requests from the keys
     * and maps replies back through the values.
     */
    private Hashtable interHash;
    private int totalApp;
    private Snmpv3Credential v3Credential = null;

   
    public PollData(String hostName, int port ,String community,Hashtable interHash,Hashtable protoHash)
        {
            this.hostName = hostName;
            this.port = port;
            this.community = community;
            this.protoHash = protoHash ;
            this.interHash = interHash ;
        }

     /**
      * The community is stored even when a credential is given, but SnmpPoll uses only the
      * credential when it is non-null.
      */
     public PollData(String hostName, int port, String community, Hashtable interHash,Hashtable protoHash,Snmpv3Credential cred)
     {
         this.hostName = hostName;
         this.port = port;
         this.community = community;
         this.v3Credential = cred;
         this.protoHash = protoHash;
         this.interHash = interHash;
      }
 

    /**
     * Each string is parsed to an Integer, so a non-numeric entry throws NumberFormatException.
     * The match is against interHash values, the interface IDs, and the break removes at most one
     * entry per ID. The result is true once no interfaces remain, which tells PollController to
     * drop the host.
     */
    public  boolean remove(Vector vec)	
    {
        Enumeration e = vec.elements();
        while(e.hasMoreElements()){
           Integer ifaceId = Integer.valueOf((String)e.nextElement());
           Enumeration e1 = interHash.keys();
           while(e1.hasMoreElements()){
                Integer key = (Integer)e1.nextElement();
		Integer value = (Integer)interHash.get(key);
                if(value.equals(ifaceId)){
                    	interHash.remove(key);
			break;
		}
            }
        }
	if(interHash.size() == 0) return true ;
	else return false  ;
    }
 
    public String getCommunity()
    {
        return community;
    }

    public String getHostName()
    {
        return hostName;
    }

    public int getPort()
    {
        return port;
    }

    /**
     * Returns the live table, so remove(Vector) changes what SnmpPoll later sees.
     */
    public  Hashtable getInterHash()
    {
        return interHash ;
    }

    public Hashtable getProtoHash()
    {
	    	return protoHash ;
   
    }
    public Snmpv3Credential getSnmpv3Credential()
    {
        return v3Credential;
    }

}
