/*
 * Carries the settings for one router: its ID, host, port, read and write communities, an array of
 * interface numbers and an optional SNMPv3 credential. Both constructors keep the caller's array,
 * and the credential stays null when the six-argument constructor is used.
 */
package com.adventnet.netflow.nbar;

import com.adventnet.netflow.utils.Snmpv3Credential;

public  class SetData 
{
    private String hostName;
    private String community;
    private String writeCommunity;	
    private int port ;
    private String rID;
    private int[] interfaces = null;
    private Snmpv3Credential v3Credential = null;

    /**
     * Builds an entry without a credential, so getSnmpv3Credential() returns null for it.
     */
    public SetData(String rID,String hostName, int port, String community,String writeCommunity, int[] interfaces)
    {
        this.rID = rID;
        this.hostName = hostName;
        this.port = port;
        this.interfaces = interfaces;
        this.community = community;
        this.writeCommunity = writeCommunity;	
    }
   
    public SetData(String rID, String hostName, int port, String community,String writeCommunity, int[] interfaces, Snmpv3Credential cred)
    {
         this.rID = rID;
         this.hostName = hostName;
         this.port = port;
         this.interfaces = interfaces;
         this.community = community;
         this.v3Credential = cred;
         this.writeCommunity = writeCommunity;
         
     }
  

    public  String getRouterID()
    {
        return rID;
    }

    public String getCommunity()
    {
        return community;
    }

    public String getWriteCommunity()
    {
        return writeCommunity;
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
     * Returns the same array given to the constructor, so changes through either reference are
     * shared.
     */
    public  int[] getInterfaces()
    {
        return interfaces ;
    }

    public Snmpv3Credential getSnmpv3Credential()
    {
        return v3Credential;
    }
 
  
}
