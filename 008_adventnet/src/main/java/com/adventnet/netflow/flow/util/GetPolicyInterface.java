/*
 * Uses SNMP to list a device's interfaces and to record the device, chosen interfaces and their IP
 * addresses in the NetFlow store. Calls must follow an order: set the target, run getInterface to
 * fill interfaceList, then call addRouterToDB with indices taken from that list. addRouterToDB
 * finishes by calling populateInterfaceIp, which walks the standard ipAddrTable and stores each
 * address against its ifIndex for the registered router. An SNMPv3 credential, when set, takes
 * precedence over the community string, and its security data is read from the database named by
 * ConnectionResource.
 */
package com.adventnet.netflow.flow.util;

import com.adventnet.netflow.utils.ConnectionResource;
import com.adventnet.netflow.utils.Snmpv3Credential;
import com.adventnet.snmp.beans.SnmpTarget;

import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Vector;
import java.util.logging.Logger;

public class GetPolicyInterface {
	
	private String ip;
	private int port;
	
	private Logger nfLogger = Logger.getLogger("com.adventnet.netflow");

	/**
	 * Maps each interface index string to its description; it stays null until getInterface runs.
	 */
	Hashtable interfaceList = null;
	private Snmpv3Credential v3Credential = null;
		
    /**
     * Maps an ifIndex (Integer) to an address; it is static, so it is shared by all instances and
     * rebuilt by each populateInterfaceIp call.
     */
    public static HashMap ipIndexMap = null;
    private String community ="public";
		
	public GetPolicyInterface(){
		ip = null;
		// 161 is the standard SNMP agent port.
		port = 161;	
	}
		
	public GetPolicyInterface(String ip, int port) {
		this.ip = ip;
		this.port = port;
	}
	public void setTarget(String ip, int port) {
		this.ip = ip;
		this.port = port;
	}
   public void setTarget(String ip, int port, Snmpv3Credential v3Credential)
   {
		this.ip = ip;
		this.port = port;
      this.v3Credential = v3Credential;
	}

   /**
    * A credential set earlier is not cleared here, so a target once given SNMPv3 credentials keeps
    * using version 3.
    */
   public void setTarget(String ip, int port, String community)
   {
		this.ip = ip;
		this.port = port;
      this.community = community;
	}

	public Hashtable getInterface(String ifDisp, String target_oid){
	nfLogger.fine("getting policy interface...");
	try{
		SnmpTarget target = new SnmpTarget();
		target.setTargetHost(ip);
		target.setTargetPort(port);
      if(v3Credential != null)
      {
         try
         {
            // Slots 2, 1, 3 and 4 of the connection vector supply driver, URL, user and password;
            // if this setup fails, the error is printed and the walk continues with the target as
            // configured so far.
            target.setSnmpVersion(3);
            target.setV3DatabaseFlag(true);
            ConnectionResource connection = ConnectionResource.getInstance();
            Vector vector = connection.getConnection();
            String driverName=(String)vector.get(2);
            String dbURL=(String)vector.get(1);
            String user=(String)vector.get(3);
            String password=(String)vector.get(4);
            target.initJdbcParams(driverName,dbURL,user,password);
            target.setPrincipal(v3Credential.userName);
            target.setContextName(v3Credential.contextName);
         }
         catch(Exception e)
         {
            e.printStackTrace();
         }
      }
      else
      {
         target.setCommunity(community);
      }
		// Recreated on each call; an exception thrown before this line returns the previous table,
		// or null.
		interfaceList = new Hashtable();
		target.setObjectID(target_oid);
		
		// The first column of each row is used as the interface index and appended directly to
		// ifDisp, so ifDisp needs its trailing dot.
		String indices[][] = target.snmpGetAllList();
		if(indices != null){
			for(int i=0; i<indices.length; i++) {
				// An index seen twice is queried only once.
				if(!interfaceList.containsKey(indices[i][0])){
					String oid = ifDisp +  indices[i][0];
					target.setObjectID(oid);							
					String snmp_descr = target.snmpGet();
					// A missing or blank description becomes "ifIndex" plus the index, e.g. "ifIndex3".
					if(snmp_descr == null || snmp_descr.trim().equals("")){
						snmp_descr = "ifIndex" + indices[i][0];
					}
					interfaceList.put(indices[i][0], snmp_descr);//adding interface information in hashtable
				}
			}
		}
		}
		catch(Exception er){
			nfLogger.severe("Exception in getting policy interface.."  + er);
		}	
		return interfaceList;
	}

	/**
	 * Valid only after getInterface has filled interfaceList.
	 */
	public int getPolicyInterfaceCount(){
		return interfaceList.size();
	}

	/**
	 * Registers the router, then each requested interface using the names already in
	 * interfaceList, and records ifIndex to interface id in router.ifHash.
	 */
	public void addRouterToDB(String[] ifID, String community){
		nfLogger.fine("adding router to DB...");
		try{
			NetFlowUtil nUtil = NetFlowUtil.getInstance();
			Router router = nUtil.addRouterToDB(ip,community,port,0);
			nfLogger.fine("Router obj created" );
   		    if(router != null){
				// One timestamp, a second ahead, is shared by every interface added in this call.
				long time = System.currentTimeMillis() + 1000;
		 		for(int i=0; i<ifID.length; i++){
					int interfaceIndex = Integer.parseInt(ifID[i]);
					String interfaceName = (String)interfaceList.get(ifID[i]);
					if(interfaceName == null)
					{
						// Aborts the remaining indices; interfaces already added stay in the
						// store, and the catch only logs.
						throw new Exception("Error in retrieving interface name");
					}
			    	int interfaceId = nUtil.addIfToDB(router, interfaceIndex, interfaceName, time);
    	    		nfLogger.fine("interface " + interfaceId +"  added " );
					router.ifHash.put(interfaceIndex, interfaceId);
				}
				
			}
			nfLogger.fine("device added sucessfully..");
   		}
		catch(Exception er){
		   nfLogger.severe("Exception in add router to db .. " + er);
			return;
		}
      finally
      {
         String ipOid = ".1.3.6.1.2.1.4.20.1.1" ;
         populateInterfaceIp(ipOid,ip,community,port) ;
      }

	}

/**
 * Same sequence as the community-only version, with the credential passed to both router creation
 * and address population.
 */
public void addRouterToDB(String[] ifID, String community,Snmpv3Credential v3Credential){
		nfLogger.fine("adding router to DB...");
		try{
			NetFlowUtil nUtil = NetFlowUtil.getInstance();
			Router router = nUtil.addRouterToDB(ip,community,port,0,v3Credential);
			nfLogger.fine("Router obj created With SnmpV3Credential" );
   		    if(router != null){
				long time = System.currentTimeMillis() + 1000;
		 		for(int i=0; i<ifID.length; i++){
					int interfaceIndex = Integer.parseInt(ifID[i]);
					String interfaceName = (String)interfaceList.get(ifID[i]);
					if(interfaceName == null)
					{
						throw new Exception("Error in retrieving interface name");
					}
			    	int interfaceId = nUtil.addIfToDB(router, interfaceIndex, interfaceName, time);
    	    		nfLogger.fine("interface " + interfaceId +"  added " );
					router.ifHash.put(interfaceIndex, interfaceId);
				}

			}
			nfLogger.fine("device added sucessfully..");
   		}
		catch(Exception er){
		   nfLogger.severe("Exception in add router to db .. " + er);
			return;
		}
      finally
      {
         String ipOid = ".1.3.6.1.2.1.4.20.1.1" ;
         populateInterfaceIp(ipOid,ip,community,port,v3Credential) ;
      }

	}
	
	/**
	 * To populate the ipaddress and iftable index
	 */

	public void populateInterfaceIp(String ipOid,String rIP, String community, int port) {
		populateInterfaceIp(ipOid, rIP, community, port, null);
	}

	/**
	 * Walks ipAdEntAddr to get each address, then reads ipAdEntIfIndex with the address as the OID
	 * suffix, e.g. ".1.3.6.1.2.1.4.20.1.2.10.0.0.1"; two addresses on one interface keep only the
	 * last seen.
	 */
	private void populateInterfaceIp(String ipOid,String rIP, String community, int port, Snmpv3Credential v3Credential) {
		 SnmpTarget target = new SnmpTarget();

		target.setTargetHost(rIP);
      if(v3Credential != null)
      {
         try
         {
            target.setSnmpVersion(3);
            target.setV3DatabaseFlag(true);
            Vector vector = ConnectionResource.getInstance().getConnection();
            target.initJdbcParams((String)vector.get(2),(String)vector.get(1),(String)vector.get(3),(String)vector.get(4));
            target.setPrincipal(v3Credential.userName);
            target.setContextName(v3Credential.contextName);
         }
         catch(Exception e)
         {
            nfLogger.severe("Exception in setting SNMPv3 parameters .. " + e);
         }
      }
      else
      {
		target.setCommunity(community);
      }
		target.setTargetPort(port);
        // Replaced before the walk, so a failed walk leaves it empty and nothing is stored.
        ipIndexMap = new HashMap();
		target.setObjectID(ipOid);
		String ip[][] = target.snmpGetAllList();

		if (ip != null)
		{
			for (int i = 0; i < ip.length; i++)
			{
				String ipaddress = ip[i][0];
				String ifIndexOid = ".1.3.6.1.2.1.4.20.1.2." + ipaddress;
				target.setObjectID(ifIndexOid);
				String ifIndex = target.snmpGet();
				/******** if index is not null or blank string then add 
				   in the hashtable */
				if (ifIndex != null && !ifIndex.equalsIgnoreCase(""))
				{
					ipIndexMap.put(new Integer(ifIndex), ipaddress);
				}
			}
		}
		//When got error value in instances
		else{
				String error =  target.getErrorString();
                       System.out.println("error string is : " + error);
		}
		Hashtable routerHash = NetFlowUtil.getInstance().getRouterHash() ;
		// Addresses are stored only when the router is in the router hash under this
		// host.
		Router router = (Router) routerHash.get(target.getTargetHost());

		// The router check sits in the loop condition, so a host missing from the router hash
		// stores nothing.
		Iterator itr = ipIndexMap.keySet().iterator();
		while(router != null && itr.hasNext())
         {
			int iIndex = ((Integer)itr.next()).intValue();
			// The int index is autoboxed to Integer, matching the map's key type.
			String ipaddress = (String)ipIndexMap.get(iIndex);
			NetFlowUtil.getInstance().addIndexIpToDB(iIndex, ipaddress, router.id);
		}
	}
		
}
