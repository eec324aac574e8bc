/*
 * Holds one router's settings and its runtime flow state: SNMP port and communities, optional
 * SNMPv3 credentials, interface, AS and access-point tables, and packet and sequence counters. All
 * three constructors fill in the same base fields and differ only in the extra value they store.
 */
package com.adventnet.netflow.flow.util;

import com.adventnet.netflow.utils.Snmpv3Credential;

import java.util.Hashtable;

public class  Router {

	public String ipAddress;
	public int id;
	public String community;
        public String writeCommunity;
	public int snmpPort;
	public Hashtable ifHash = null;
	public Hashtable asHash = null;
	/** Access points behind this wireless controller, by AP MAC. */
	public Hashtable apHash = new Hashtable();
	public boolean snmpSupported = false;
        public int nbarSupported = 2;
	public int flowType = 0;
        public long packetCounter;
        public long startSeq = 0;
        public long currentSeq = 0;
        public boolean seqInitializer = true;
        public boolean isFlowBased=true;
        public long noOfFlowsInLastPkt = 0;

        // SNMPv3 credentials
        public Snmpv3Credential v3Credential =null ;
        /**
         * Constructors.
         */

	public Router(String ipaddr,int rid,String comm,int port,int snmp) {
		ipAddress = ipaddr;
		id = rid;
		community = comm;
		snmpPort = port;
		packetCounter=0;
		// Each constructor creates the interface and AS tables, and apHash is created where it is
		// declared, so none of the three tables is null after construction.
		ifHash = new Hashtable();
		asHash = new Hashtable();
                // An snmp argument of 0 marks SNMP as supported; any other value leaves the flag
                // false.
                if(snmp==0)
                    snmpSupported = true;
        System.out.println(" Formed router obj in memory with"+ipaddr+" : "+id+":"+snmpPort+":"+snmpSupported);
	}



   public Router(String ipaddr,int rid,String comm,int port,int snmp,Snmpv3Credential v3Credential) {
		ipAddress = ipaddr;
		id = rid;
		community = comm;
		snmpPort = port;
		packetCounter=0;
		ifHash = new Hashtable();
		asHash = new Hashtable();
		if(snmp==0)
		snmpSupported = true;
		this.v3Credential = v3Credential;
		 System.out.println(" Formed router obj in memory with v3Credential"+ipaddr+" : "+id+":"+snmpPort+":"+snmpSupported);
	}


	 public Router(String ipaddr,int rid,String comm,int port,int snmp, String wComm) {
		ipAddress = ipaddr;
		id = rid;
		community = comm;
		snmpPort = port;
		packetCounter=0;
		ifHash = new Hashtable();
		asHash = new Hashtable();
                // The write community is set only by this constructor and is null otherwise.
                writeCommunity = wComm;
                if(snmp==0)
                    snmpSupported = true;
        System.out.println(" Formed router obj in memory with"+ipaddr+" : "+id+":"+snmpPort+":"+snmpSupported);
	}

}
