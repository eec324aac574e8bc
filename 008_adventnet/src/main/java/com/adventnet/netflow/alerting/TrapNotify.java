/*
 * Builds and sends SNMP trap notifications for NetFlow alerts to one configured receiver. notify
 * gathers an alert's router, interface, criteria and threshold details through getDetails, and
 * notifyForAggregatedAlert fills the same varbind keys from an aggregated profile. Both hand the
 * resulting Hashtable to sendTrap. That map mixes session settings (hostname, port, community,
 * mib, enterprise, agent-addr, GT, ST, time) with eleven OID keys, and sendTrap reads both kinds
 * back by those exact strings. The receiver host, port and community come from instance state set
 * by the constructor or the setters, so they must be set before either notify method runs.
 */
package com.adventnet.netflow.alerting;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.Join;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.Table;
import com.adventnet.me.opmanager.server.util.OpManagerUtil;
import com.adventnet.netflow.api.ApiDBUtil;
import com.adventnet.netflow.flow.util.NetFlowCacheMgr;
import com.adventnet.netflow.flow.util.NetFlowPersistenceRemote;
import com.adventnet.netflow.flow.util.NetFlowUtil;
import com.adventnet.persistence.DataObject;
import com.adventnet.snmp.mibs.MibNode;
import com.adventnet.snmp.mibs.MibOperations;
import com.adventnet.snmp.snmp2.SnmpAPI;
import com.adventnet.snmp.snmp2.SnmpException;
import com.adventnet.snmp.snmp2.SnmpOID;
import com.adventnet.snmp.snmp2.SnmpPDU;
import com.adventnet.snmp.snmp2.SnmpSession;
import com.adventnet.snmp.snmp2.SnmpVar;
import com.adventnet.snmp.snmp2.SnmpVarBind;
import com.adventnet.snmp.snmp2.UDPProtocolOptions;

import java.io.IOException;
import java.net.InetAddress;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.logging.Level;
import java.util.logging.Logger;

public class TrapNotify
{
	/**
	 * Receiver host, port and community, copied into every trap map. With the no-argument
	 * constructor they stay null and 0 until the setters run.
	 */
	private String serverName;
	private int serverPort;
	private String serverComm;
	private static Logger LOGGER = Logger.getLogger("com.adventnet.netflow");
	
	public TrapNotify(String host,int port,String comm)
	{
		this.serverName=host;
		this.serverPort=port;
		this.serverComm=comm;
	}

	public TrapNotify()
	{
	}
	
	public void setServerName(String host)
	{
		this.serverName=host;
	}
	
	public String getServerName()
	{
		return this.serverName;
	}
	
	
	public void setServerPort(int port)
	{
		this.serverPort=port;
	}
	
	public int getServerPort()
	{
		return this.serverPort;
	}
	
	
	public void setServerComm(String comm)
	{
		this.serverComm=comm;
	}
	
	public String getServerComm()
	{
		return this.serverComm;
	}
	
	/**
	 * Sends trap by getting details like routerID,interfaceID and threshold details.
	 */
	public void notify(AlertChecker ac,ThresholdChecker th,int ifID,float minUtil,Timestamp stim,Timestamp tim)
	{
		try{
			// getDetails finishes before sendTrap starts. Any exception while building the map
			// skips sending and only prints the message; this includes a NullPointerException from
			// putting a null value into the Hashtable.
			sendTrap(getDetails(ac,th,ifID,minUtil,stim,tim));
			LOGGER.log(Level.FINER,"Trap was sent successfully.");
		}catch(Exception ee)
		{
			System.out.println("Error sending Trap: "+ee.getMessage());
		}
	}

	/**
	 * Sends the trap of an aggregated alert: the same varbinds as a threshold alert, filled with
	 * the device, the profile, the cycle's traffic totals and its start and alert times.
	 */
	public void notifyForAggregatedAlert(AggregatedAlertProfile profile,int deviceType,int deviceID,long startTime,long alertTime,long inTraffic,long outTraffic,long inPacket,long outPacket)
	{
		try{
			Hashtable hash =new Hashtable();
			hash.put("hostname",this.serverName);
			hash.put("port",this.serverPort+"");
			hash.put("community",this.serverComm);
			hash.put("mib",System.getProperty("server.home")+"/lib/ADVENTNET-NETFLOWANALYZER-MIB");
			hash.put("enterprise",".1.3.6.1.4.1.2162.100.2");
			// A host name, not an address; sendTrap resolves it back with InetAddress.getByName
			// for the PDU's agent address.
			hash.put("agent-addr",InetAddress.getLocalHost().getHostName());
			hash.put("GT","6");
			hash.put("ST","1");
			hash.put("time","1000");

			String devName = ApiDBUtil.getInstance().getDeviceDisplayNameForID(deviceType, deviceID);
			// Trap severities as for threshold alerts: "3" critical, "2" attention, "1" trouble.
			String subj = profile.severity == OpManagerUtil.getInstance().getCriticalSeverity() ? "3" : profile.severity == OpManagerUtil.getInstance().getAttentionSeverity() ? "2" : "1";
			// The display name may be null, so the ID stands in for it. Without this the Hashtable
			// put would throw and the trap would not be sent.
			hash.put(".1.3.6.1.4.1.2162.100.2.1.1.1.0",devName != null ? devName : String.valueOf(deviceID));
			hash.put(".1.3.6.1.4.1.2162.100.2.1.1.2.0",profile.profileName);
			hash.put(".1.3.6.1.4.1.2162.100.2.1.1.3.0",String.valueOf(deviceID));
			hash.put(".1.3.6.1.4.1.2162.100.2.1.1.4.0",profile.profileDesc != null ? profile.profileDesc : profile.profileName);
			hash.put(".1.3.6.1.4.1.2162.100.2.1.1.5.0","IN and OUT");
			hash.put(".1.3.6.1.4.1.2162.100.2.1.1.6.0","IN traffic="+inTraffic+", OUT traffic="+outTraffic+", IN packet="+inPacket+", OUT packet="+outPacket);
			hash.put(".1.3.6.1.4.1.2162.100.2.1.1.7.0","1");
			// Divides the profile period by 60000 before sending, so 300000 is sent as "5".
			hash.put(".1.3.6.1.4.1.2162.100.2.1.1.8.0",String.valueOf(profile.timePeriod/60000));
			hash.put(".1.3.6.1.4.1.2162.100.2.1.1.9.0",subj);
			// Timestamp.toString gives the JDBC escape form, such as "2020-01-01 10:00:00.0".
			hash.put(".1.3.6.1.4.1.2162.100.2.1.1.10.0",new Timestamp(startTime).toString());
			hash.put(".1.3.6.1.4.1.2162.100.2.1.1.11.0",new Timestamp(alertTime).toString());
			sendTrap(hash);
			LOGGER.log(Level.FINER,"Trap was sent successfully.");
		}catch(Exception ee)
		{
			System.out.println("Error sending Trap: "+ee.getMessage());
		}
	}

	/**
	 * returns the hash of OIDs with values
	 */

	public Hashtable getDetails(AlertChecker ac,ThresholdChecker th,int ifID,float minUtil,Timestamp stim,Timestamp tim) throws IOException
	{
		// Hashtable rejects null keys and values. Every value put below must be non-null, or the
		// put throws and the exception leaves getDetails.
		Hashtable hash =new Hashtable();

		java.net.InetAddress In = java.net.InetAddress.getLocalHost();
		hash.put("hostname",this.serverName);
		hash.put("port",this.serverPort+"");
		hash.put("community",this.serverComm);
		// sendTrap needs this MIB to resolve the varbind OIDs.
		hash.put("mib",System.getProperty("server.home")+"/lib/ADVENTNET-NETFLOWANALYZER-MIB");
		hash.put("enterprise",".1.3.6.1.4.1.2162.100.2");
		hash.put("agent-addr",In.getHostName());
		hash.put("GT","6");
		hash.put("ST","1");
		hash.put("time","1000");
	
		//For OIDs
		Hashtable RRT=NetFlowCacheMgr.getSingletonInstance().getInterfaceHash();
		((Integer)RRT.get(new Integer(ifID))).intValue();
		
		// Any of these still null when it is put into the map makes that put throw.
		String routername=null,intfcnam = null,ifindex = null,appport="All",traffic=null,uti = null , nooftimes = null , inmin = null,stime=null,etime=null;
		
		try{
			//Retriving router name
			Column rIDColumn = new Column("NetFlow_Router","ROUTER_ID");
			Column routerDisplayNameCol = new Column("NetFlow_Router","ROUTER_DISPLAYNAME");
			Column intrfcID = new Column("NetFlow_Interface","INTERFACE_ID");
			Column intrfcRoutid = new Column("NetFlow_Interface","ROUTER_ID");
			Column intrfcname = new Column("NetFlow_Interface","LINK_NAME");
			Column intrfcindex = new Column("NetFlow_Interface","INTERFACE_INDEX");
			
			// The query joins router to interface on router ID and keeps only the interface whose
			// ID is ifID. This yields one router display name plus that interface's link name and
			// index.
			Criteria joincrit = new Criteria(rIDColumn,intrfcRoutid,0);
			Criteria intrcrit = new Criteria(intrfcID,new Integer(ifID),0);
			Criteria bothcrit = joincrit.and(intrcrit);

			Table netflowRouterTable = new Table("NetFlow_Router");
			new Table("NetFlow_Interface");
			
			Join routintr = new Join("NetFlow_Router","NetFlow_Interface",bothcrit,2);
	
			SelectQueryImpl selectRProps = new SelectQueryImpl(netflowRouterTable);
			selectRProps.addJoin(routintr);
			selectRProps.addSelectColumn(rIDColumn);
			selectRProps.addSelectColumn(routerDisplayNameCol);
			selectRProps.addSelectColumn(intrfcID);
			selectRProps.addSelectColumn(intrfcRoutid);
			selectRProps.addSelectColumn(intrfcname);
			selectRProps.addSelectColumn(intrfcindex);
			
			DataObject dObject = NetFlowPersistenceRemote.getPersistence().get(selectRProps);
			LOGGER.finest("Query for Router name : "+selectRProps);

			// getFirstValue reads the first matching row. If any read throws, the catch only
			// prints the trace, and names not yet assigned stay null and then fail at the puts
			// below.
			routername =(String) dObject.getFirstValue("NetFlow_Router","ROUTER_DISPLAYNAME");
			intfcnam = (String)dObject.getFirstValue("NetFlow_Interface","LINK_NAME");
			ifindex = (dObject.getFirstValue("NetFlow_Interface","INTERFACE_INDEX")).toString();
		}catch(Exception ee)
		{
			ee.printStackTrace();
		}
		
		hash.put(".1.3.6.1.4.1.2162.100.2.1.1.1.0",routername);
		hash.put(".1.3.6.1.4.1.2162.100.2.1.1.2.0",intfcnam);
		hash.put(".1.3.6.1.4.1.2162.100.2.1.1.3.0",ifindex);

		
		String subj=null;
		// A severity other than the three listed codes leaves subj null, so the put for the .9 OID
		// throws.
		switch(th.getSeverity())
		{
			case 61 : subj = "2" ;						
							break;
			case 62 : subj = "1" ;						
							break;
			case 63 : subj = "3" ;						
							break;
			default : break;
		}
	
		HashMap prot=NetFlowCacheMgr.getSingletonInstance().getProtIdHash();
		ArrayList protList = ac.getCriteriaPort();
		// Collects a newline-separated description from four criteria lists in this order: port
		// protocols, DSCP codes, IP criteria, then applications. A protocol ID missing from the
		// cached map appends "null\n", because concatenating a null String yields "null".
		String dispName="";
		if(protList != null && protList.size() > 0)
		{
			for(int i=0; i<protList.size();i++)
		  	{
		  		AlertPortProtocolCriteria apport = (AlertPortProtocolCriteria)protList.get(i);
		  		int protID = apport.getProtocolID();
		  		String pName=(String)prot.get(new Integer(protID));
		  		dispName += pName+"\n";
			}
		}
		
		ArrayList dscpList = ac.getCriteriaDscp();
		if(dscpList != null && dscpList.size() > 0)
		{
			for(int i=0; i<dscpList.size();i++)
			{
				DSCPCriteria apDscp= (DSCPCriteria) dscpList.get(i);
				int dscpPoint=apDscp.getDscpCode();
				// dscpMapHash is keyed by the code as a String, so code 46 is looked up as "46".
				String dscpName = (String)NetFlowUtil.dscpMapHash.get(Integer.toString(dscpPoint));
				dispName += dscpName+"\n";
			}
		}
		
		ArrayList ipList = ac.getCriteriaIP();
		if(ipList != null && ipList.size() > 0)
		{
			for(int i=0; i<ipList.size();i++)
			{
				IPCriteria ipCrit= (IPCriteria) ipList.get(i);
				int ip_type=ipCrit.getIpType();
				// An IP criterion whose type matches none of the three branches adds nothing to
				// the description.
				if(ip_type == AlertConstants.IP_ADDRESS)
				{
					String sIP=ipCrit.getStartIP();
					dispName += "IP Address - "+sIP+"\n";
				}
				else if(ip_type == AlertConstants.IP_RANGE)
			        {
					String sIP=ipCrit.getStartIP();
					String eIP=ipCrit.getEndIP();
					dispName += "IP Range - From "+sIP+" to - "+eIP+"\n";
				}
				else if(ip_type == AlertConstants.IP_NETWORK)
				{
					String sIP=ipCrit.getStartIP();
					String ipM = ipCrit.getIpMask();
					dispName += "IP Network - "+sIP+" ( "+ipM+" )\n";
				}
			}
		}
		
		ArrayList appList = ac.getCriteriaApp();
		if(appList != null && appList.size() > 0)
		{
			for(int i=0; i<appList.size();i++)
			{
				String appName= (String)appList.get(i);
		                dispName += appName+"\n";
			}
		}	

		// A traffic type outside the three cases leaves traffic null, and the put for the .5 OID
		// then throws.
		switch(ac.getTrafficType())
		{	
			case 40 : traffic = "IN" ;
							break;
			case 41: traffic = "OUT" ;						
							break;
			case 42 : traffic = "IN and OUT" ;						
							break;
			default : break;
		}
		hash.put(".1.3.6.1.4.1.2162.100.2.1.1.4.0", dispName); 
		hash.put(".1.3.6.1.4.1.2162.100.2.1.1.5.0", traffic); 
	
		// The threshold is sent as text with a percent sign, so 80 becomes "80%".
		uti = th.getThresholdValue()+"%";
		nooftimes = th.getThresholdCount()+"";
		// Sent exactly as the threshold returns it, with no unit conversion, unlike the aggregated
		// path.
		inmin = th.getTimePeriod()+"";
		stime = stim.toString();
		etime = tim.toString();

		hash.put(".1.3.6.1.4.1.2162.100.2.1.1.6.0", uti); 
		hash.put(".1.3.6.1.4.1.2162.100.2.1.1.7.0", nooftimes); 
		hash.put(".1.3.6.1.4.1.2162.100.2.1.1.8.0", inmin); 
		hash.put(".1.3.6.1.4.1.2162.100.2.1.1.9.0", subj);
		hash.put(".1.3.6.1.4.1.2162.100.2.1.1.10.0",stime);
		hash.put(".1.3.6.1.4.1.2162.100.2.1.1.11.0",etime);

		return hash;
	}


	/**
	 * Sends trap using the details from getDetails()
	 */
	public void sendTrap(Hashtable hash)
	{
		// The API is created outside the try so the finally block can always close it.
		SnmpAPI api = new SnmpAPI();
		SnmpSession session = null;
		try {
		UDPProtocolOptions udpOpt=null;

		try {
		        // Port 162 is used only when the map has no "port" entry. If parsing the port
		        // fails, the error is printed and udpOpt stays null for the session.
		        if((String)hash.get("port") != null)
			{
				udpOpt= new UDPProtocolOptions((String)hash.get("hostname"),Integer.parseInt((String)hash.get("port")));
			}
		        else
			{
				udpOpt= new UDPProtocolOptions((String)hash.get("hostname"),162);
			}
		} catch(Exception exp)
		{
			System.err.println("Invalid port: "+(String)hash.get("port"));
		}

		MibOperations mibOps = new MibOperations();
		mibOps.setLoadFromCompiledMibs(true);

		// A failed MIB load is only printed, and processing continues with the OIDs that can still
		// be resolved.
		if((String)hash.get("mib") != null)
		{
			try {
				System.err.println("Loading MIBs: "+(String)hash.get("mib"));
				mibOps.loadMibModules((String)hash.get("mib"));
			} catch(Exception ex)
			{
				System.err.println("Error loading MIBs: "+ex.getMessage());
			}
		}
	
		session = new SnmpSession(api);
		session.setProtocolOptions(udpOpt);
		if((String)hash.get("community") != null)
		{
			session.setCommunity((String)hash.get("community"));
		}

		SnmpPDU pdu=new SnmpPDU();
		// 0xa4 is the SNMPv1 trap PDU type. That is why the enterprise OID, agent address, generic
		// and specific trap types and uptime are set next.
		pdu.setCommand((byte) 0xa4);
		// A failure in these fields is only printed. The PDU is still sent with whatever fields
		// were set before the failure.
		try {
			pdu.setEnterprise(mibOps.getSnmpOID((String)hash.get("enterprise")));
			pdu.setAgentAddress(InetAddress.getByName((String)hash.get("agent-addr")));
			pdu.setTrapType(Integer.parseInt((String)hash.get("GT")));
			pdu.setSpecificType(Integer.parseInt((String)hash.get("ST")));
			pdu.setUpTime(Integer.parseInt((String)hash.get("time")));
		} catch(Exception ex)
		{
			System.err.println("error in one or more required fields: "+ex);
		}

		// This array fixes the order of the varbinds in the trap. Each entry must match a key put
		// by getDetails or notifyForAggregatedAlert, since the value is fetched by the same
		// string.
		String[] oids=
		{
			".1.3.6.1.4.1.2162.100.2.1.1.1.0",".1.3.6.1.4.1.2162.100.2.1.1.2.0",
			".1.3.6.1.4.1.2162.100.2.1.1.3.0",".1.3.6.1.4.1.2162.100.2.1.1.4.0",
			".1.3.6.1.4.1.2162.100.2.1.1.5.0",".1.3.6.1.4.1.2162.100.2.1.1.6.0",
			".1.3.6.1.4.1.2162.100.2.1.1.7.0",".1.3.6.1.4.1.2162.100.2.1.1.8.0",
			".1.3.6.1.4.1.2162.100.2.1.1.9.0",".1.3.6.1.4.1.2162.100.2.1.1.10.0",
			".1.3.6.1.4.1.2162.100.2.1.1.11.0"
		};
		// Each OID is resolved through the loaded MIB. It is skipped if it is unknown, is not a
		// leaf, or has a value its syntax rejects, and the trap still goes out with the remaining
		// varbinds.
		for (int i=0; i< oids.length; i++)
		{
			SnmpOID oid=mibOps.getSnmpOID(oids[i]);
			if(oid != null )
			{
				MibNode node=mibOps.getMibNode(oid);
				if(node == null)
				{
					System.err.println("Failed. MIB node unavailable for OID:"+oid);
				}
				else if (node.getSyntax() == null)
				{
					System.err.println("Failed. OID not a leaf node .");
				}
				else
				{
					SnmpVarBind varbind =null;
					try {
						// createVariable parses the string according to the leaf's MIB syntax.
						// Text that the syntax cannot accept, such as letters for an integer leaf,
						// throws SnmpException and drops only this varbind.
						SnmpVar var=node.getSyntax().createVariable((String)hash.get(oids[i]));
						varbind=new SnmpVarBind(oid, var);
					} catch(SnmpException ex )
					{
						System.err.println("Error creating variable.");
					}
					if(varbind != null)
					{
						pdu.addVariableBinding(varbind);
					}
				}
			}
		}
		
		try {
			// The session must be opened before send. A send failure is printed and not rethrown,
			// so notify still logs success.
			session.open();
			session.send(pdu);
			System.out.println("PDU length----------"+pdu.getData().length);
		} catch(SnmpException e)
		{
			System.err.println("Sending PDU : "+ e.getMessage());
		}
		}
		finally
		{
			// session is null if an exception occurred before it was created. The finally block
			// closes the session when present and always closes the API.
			if(session != null)
			{
				session.close();
			}
			api.close();
		}
	}
}
