/*
 * Reads interface descriptions and speeds from a device over SNMP, then stores the device and its
 * chosen interfaces through NetFlowUtil. A caller first sets the target with a constructor or
 * setTarget, then calls getInterface. That call fills interfaceList (index to description) and
 * interfaceSpeedList (index to speed) on this instance. addRouterToDB maps each chosen description
 * back to its index through interfaceList and saves it with its speed, so getInterface must run
 * first on the same instance. Every addRouterToDB call ends by walking interface addresses into
 * the static ipIndexMap and saving them for the router.
 */
package com.adventnet.netflow.flow.util;

import com.adventnet.me.opmanager.server.snmp.OPMSNMPUtils;
import com.adventnet.netflow.api.ApiDBUtil;
import com.adventnet.snmp.beans.SnmpTarget;
import com.adventnet.netflow.utils.Snmpv3Credential;

import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.ConcurrentHashMap;
import java.util.logging.Logger;

public class GetPolicyInterface
{

    private String ip;
    private long port;
    private Logger nfLogger = Logger.getLogger("com.adventnet.netflow");
    /**
     * Index-to-description table filled by getInterface; it stays null until then, so
     * getPolicyInterfaceCount and addRouterToDB rely on an earlier getInterface call.
     */
    Hashtable interfaceList = null;
    private Snmpv3Credential v3Credential = null;
    /**
     * Shared by all instances and replaced with a new map on every populateInterfaceIp call, so it
     * holds only the address table of the last device walked.
     */
    public static HashMap ipIndexMap = null;
    /**
     * Index-to-speed table built alongside interfaceList; each value is a Long, and it is -1 when
     * no speed could be read.
     */
    Hashtable interfaceSpeedList = null;
	private String community = "public";

    public GetPolicyInterface()
    {
        this.ip = null;
        this.port = 161;
    }

    public GetPolicyInterface(String ip, long port)
    {
        this.ip = ip;
        this.port = port;


    }

    public void setTarget(String ip, long port)
    {
        this.ip = ip;
        this.port = port;
    }

    /**
     * A non-null credential switches getInterface to SNMP version 3 and to the v3 credential
     * lookup; the other setTarget overloads do not clear a credential set earlier.
     */
    public void setTarget(String ip, long port, Snmpv3Credential v3Credential)
    {
        this.ip = ip;
        this.port = port;
        this.v3Credential = v3Credential;
    }
    
    public void setTarget(String ip, long port, String community)
    {
        this.ip = ip;
        this.port = port;
        this.community=community;
    }


    /**
     * Walks target_oid and, for each distinct index in the first column, reads the description at
     * ifDisp plus the index, and a speed. Both tables are rebuilt from scratch on each call. Any
     * exception is logged and the table is returned as it stands: partly filled if the walk failed
     * midway, or the previous table if the failure came before the tables were recreated.
     */
    public Hashtable getInterface(String ifDisp, String target_oid,String credName)
    {
        nfLogger.fine("getting policy interface...");
        try
        {
            SnmpTarget target = OPMSNMPUtils.getSNMPTargetInstance();

            target.setTargetHost(ip);
            target.setTargetPort((int) port);
            
            // The credential name is looked up as v3 or v1 depending on whether a v3 credential
            // was set; timeout and retries default to 5 and 1 when the properties lack them.
            Properties credProps = (v3Credential != null) ? 
                ApiDBUtil.getInstance().getv3CredDetails(credName) : 
                ApiDBUtil.getInstance().getv1CredDetails(credName);

        target.setTimeout(Integer.parseInt(credProps.getOrDefault("timeout", "5").toString()));
        target.setRetries(Integer.parseInt(credProps.getOrDefault("retries","1").toString()));
            if (v3Credential != null)
            {
                try
                {
                    target.setSnmpVersion(3);
                    target.setPrincipal(v3Credential.getUserName());
                    target.setContextName(v3Credential.getContextName());
                }
                catch (Exception e)
                {
                    e.printStackTrace();
                }
            }
            else {
    			target.setCommunity(community);

			}

            interfaceList = new Hashtable();
            interfaceSpeedList = new Hashtable();
            target.setObjectID(target_oid);
            String[][] indices = (String[][]) target.snmpGetAllList();
            
            String snmp_descr = null;
                        
            String ifSpeedStr64 = ".1.3.6.1.2.1.31.1.1.1.15.";
            String ifSpeedStr32 = ".1.3.6.1.2.1.2.2.1.5.";



            if (indices != null)
            {
                for (int i = 0; i < indices.length; i++)
                {

                    // Rows that repeat an index already read are skipped, so each index is queried
                    // only once.
                    if (!interfaceList.containsKey(indices[i][0]))
                    {


                        String oid = ifDisp+indices[i][0];

                        target.setObjectID(oid);
                        snmp_descr = target.snmpGet();


                        String ifspeedOid = ifSpeedStr64 + indices[i][0];
                        long intfSpeed = -1;
                        
                        target.setObjectID(ifspeedOid);
                        String speedVal = target.snmpGet();
                        
                        

                        // The ifSpeedStr64 value is tried first; if it is null or blank, the
                        // ifSpeedStr32 value is read instead, and if that is blank too the speed
                        // stays -1.
                        if(speedVal == null || speedVal.trim().equals("")){
                            
                            nfLogger.info(" GetPolicy Intf Speed 32bit :"+speedVal);
                            ifspeedOid = ifSpeedStr32 + indices[i][0];

                            target.setObjectID(ifspeedOid);
                            speedVal = target.snmpGet();
                            if(speedVal != null && !speedVal.trim().equals("")){
                                intfSpeed = Long.parseLong(speedVal);
                                
                            }
                            
                        }
                        else{
                            nfLogger.info(" GetPolicy Intf Speed 64bit :"+speedVal);
                           // The ifSpeedStr64 reading is multiplied by one million, so 100 is
                           // stored as 100000000; the ifSpeedStr32 reading above is stored
                           // unscaled.
                           intfSpeed = Long.parseLong(speedVal) * 1000 * 1000;
                        }

                        // A missing or blank description becomes "ifIndex" plus the index. For
                        // example, index 3 gives "ifIndex3".
                        if (snmp_descr == null || snmp_descr.trim().equals(""))
                        {
                            snmp_descr = "ifIndex" + indices[i][0];
                        }

                        interfaceList.put(indices[i][0], snmp_descr);
                        interfaceSpeedList.put(indices[i][0], intfSpeed );


                    }
                }
            }


        } catch (Exception er)
        {
            nfLogger.severe("Exception in getting policy interface.." + er);

        }
        return interfaceList;
    }

    /**
     * Throws NullPointerException if getInterface has never run on this instance.
     */
    public long getPolicyInterfaceCount()
    {

        return interfaceList.size();
    }

    public void addRouterToDB(String[] ifID, String community)
    {
        this.addRouterToDB(ifID, community, null);
    }

	/**
	 * Adds the device through NetFlowUtil, using the v3 form when a credential is given and the
	 * community form otherwise. It then adds each named interface with its index and speed, and
	 * records index to interface id in router.ifHash. A null name, or a name not found in
	 * interfaceList, throws; the exception is logged and the loop stops, so later names are not
	 * added. No interfaces are added when NetFlowUtil returns no router.
	 */
	public void addRouterToDB(String[] ifID, String community, Snmpv3Credential v3Credential)
	{
		nfLogger.fine("adding router to DB...");
		try
		{
			NetFlowUtil nUtil = NetFlowUtil.getInstance();
			Router router = (v3Credential != null) ? nUtil.addRouterToDB(ip, community, port, 0, v3Credential) : nUtil.addRouterToDB(ip, community, port, 0, true, false);
			nfLogger.fine("Router obj created With SnmpV3Credential");
			if (router != null)
			{
				// One timestamp, one second ahead of now, is shared by every interface added in
				// this call.
				long time = System.currentTimeMillis()+1000;
				for (int i = 0; i < ifID.length; i++)
				{
					String interfaceName = ifID[i];
					if(interfaceName == null)
						throw new Exception("Error in retrieving interface name");
					String interfaceIndex = getIndexId(ifID[i]);
					if(interfaceIndex == null || "".equals(interfaceIndex))
						throw new Exception("Error in retrieving interface Index");
					
					// The speed comes from the table built by getInterface; an index missing there
					// gives null.
					Long intfSpeed =(Long) interfaceSpeedList.get(interfaceIndex);
                                        long interfaceId = nUtil.addIfToDB(router, Long.parseLong(interfaceIndex), interfaceName,time,intfSpeed);
					nfLogger.fine("interface " + interfaceId + "  added ");
					// The index must parse as a long, both for the database call and for the
					// ifHash key.
					router.ifHash.put(Long.parseLong(interfaceIndex), interfaceId);
				}
			}
			nfLogger.fine("device added sucessfully..");
		}
		catch (Exception er)
		{
			nfLogger.severe("Exception in add router to db .. " + er);
		}
		finally
		{
			// Runs whether or not the add succeeded, and uses the credential passed to this method
			// rather than the instance field.
			String ipOid = ".1.3.6.1.2.1.4.20.1.1";
			populateInterfaceIp(ipOid, ip, community, port, v3Credential);
		}
	}

    public void populateInterfaceIp(String ipOid, String rIP, String community, long port)
    {
        populateInterfaceIp(ipOid, rIP, community, port, null);
    }

    /**
     * Walks ipOid on the device and treats each row's first column as an address. It reads the
     * interface index for that address and saves every index-address pair against the router found
     * under the target host in NetFlowUtil's router hash. When the walk returns nothing, the
     * target's error string is logged and no pairs are saved; when no router matches the host,
     * nothing is saved either.
     */
    private void populateInterfaceIp(String ipOid, String rIP, String community, long port, Snmpv3Credential v3Credential)
    {
        final SnmpTarget target = new SnmpTarget();
        // The host is not rIP itself; it is found by looking rIP up in NetFlowUtil.ipVsId and that
        // result in NetFlowExtendedUtil.ridVsmip.
        target.setTargetHost(NetFlowExtendedUtil.ridVsmip.get(NetFlowUtil.ipVsId.get(rIP)));
        if (v3Credential != null)
        {
            try
            {
                target.setSnmpVersion(3);
                target.setPrincipal(v3Credential.getUserName());
                target.setContextName(v3Credential.getContextName());
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }
        }
        else
        {
            target.setCommunity(community);
        }
        target.setTargetPort((int) port);
        ipIndexMap = new HashMap<Long,String>();

        target.setObjectID(ipOid);
        String[][] ip = target.snmpGetAllList();
        if (ip != null)
        {
            for (int i = 0; i < ip.length; i++)
            {
                String ipaddress = ip[i][0];

                final String ifIndexOid = ".1.3.6.1.2.1.4.20.1.2." + ipaddress;
                target.setObjectID(ifIndexOid);
                String ifIndex = target.snmpGet();
                // Addresses with no readable index are left out; a present index must parse as a
                // long.
                if ((ifIndex != null) && (!ifIndex.equalsIgnoreCase("")))
                {
                    ipIndexMap.put(Long.parseLong(ifIndex), ipaddress);
                }
            }
        }
        else
        {
            String error = target.getErrorString();

            nfLogger.severe("error string is : " + error);

        }
        ConcurrentHashMap<String, Router> routerHash = NetFlowUtil.getInstance().getRouterHash();
        // The router is looked up by the host set above, so the mapped host must match a router
        // hash key.
        final Router router = (Router) routerHash.get(target.getTargetHost());
        Iterator itr = ipIndexMap.keySet().iterator();
        while(router != null && itr.hasNext())
        {
            long iIndex = (Long) itr.next();
            String ipaddress = (String) ipIndexMap.get(iIndex);
            NetFlowUtil.getInstance().addIndexIpToDB(iIndex, ipaddress, router.id);
        }

    }
    /**
     * Scans interfaceList linearly; if several indexes share the description, the last one reached
     * by the iteration wins, and an empty string means no match.
     */
    private String getIndexId(String intfName)
    {
    	String index = "";
    	java.util.Iterator it = interfaceList.entrySet().iterator();
		 while (it.hasNext())
	        {
	            Map.Entry map = (Map.Entry) it.next();
	            if (map.getValue().equals(intfName))
	            {
	            	index= (String) map.getKey();
	           
	            }
	        }
		 return index;
    }
}
