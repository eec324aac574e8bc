/*
 * Enables or disables NBAR on several routers at once and stores the outcome. init creates one
 * NbarEnable for each SetData in hostVec and records each router's SNMP settings. Each NbarEnable
 * reports back through the synchronized setResult, which counts replies. When every router has
 * replied, updateDB writes router flags, SNMP connection settings and per-interface NBAR and poll
 * states in one persistence update, and schedules protocol fetches. The per-interface status is
 * then published in the session. Interface ids come from the session attribute "idHash", read in
 * the constructor.
 */
package com.adventnet.netflow.nbar;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.Join;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.Table;
import com.adventnet.netflow.dbutils.Encrypt;
import com.adventnet.netflow.flow.util.NetFlowPersistenceRemote;
import com.adventnet.netflow.nbar.scheduler.Scheduler;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;
import java.util.logging.Logger;

import javax.servlet.http.HttpSession;

/**
* This class starts an NbarEnable per router and writes the collected results to the database.
*/

public class NbarEnableMgr {
	
	/**
	 * Lifecycle: status is -1 before init, 0 while requests are outstanding, 1 once every
	 * router has reported and the database is updated, and 2 once every router has reported but
	 * the database update failed. With an empty host vector no result ever arrives, so status
	 * stays 0.
	 */
	private static Logger nfLogger = Logger.getLogger("com.adventnet.netflow");
	
	/**
	 * Holds SetData items, one for each router.
	 */
	private Vector hostVec;
	/**
	 * Maps router id to a Vector of read community, write community and port string; updateDB
	 * reads them by position 0, 1 and 2.
	 */
	private Hashtable snmpMap;
	private boolean command;	
	private HttpSession session;
	/**
	 * Maps router id to a table of interface index string and value string from the read-back,
	 * where "-1" means no value.
	 */
	private Hashtable allResult = new Hashtable();
	private Hashtable allStatusResult = new Hashtable();
	/**
	 * Maps router id to a table of interface index string and interface id string.
	 */
	private Hashtable allIdHash;
	/**
	 * Holds 0 per router at start and 1 once its SET returned a failed event.
	 */
	private Hashtable setSuccessHash;
	private int send=0, receive=0;
	private int status = -1;

	public NbarEnableMgr(Vector v, HttpSession ses, boolean command) {		
		this.command = command;
		hostVec = v;
		session = ses;					
		allIdHash = (Hashtable)ses.getAttribute("idHash");
	}
		
	public void init() {
		// The expected reply count is fixed before any request is sent.
		send = hostVec.size();		
		snmpMap = new Hashtable();
		setSuccessHash = new Hashtable();
		Enumeration e = hostVec.elements();
		while(e.hasMoreElements())
		{
			SetData sd = (SetData)e.nextElement();
			NbarEnable en = new NbarEnable(sd,command);
			en.setData(this);
			Vector v = new Vector();
			v.add(sd.getCommunity());
			v.add(sd.getWriteCommunity());	
			v.add(Integer.toString(sd.getPort()));
			snmpMap.put(sd.getRouterID(),v);		
			setSuccessHash.put(sd.getRouterID(),new Integer(0));			
		}
		status = 0;
	}
	
	public Hashtable getResult() {		
		return allResult;
	}
	
	public int getStatus() {
		return status;
	}
	public void updateSetSuccessHash(String rID) {
		setSuccessHash.put(rID,new Integer(1));		
	}
	
	/**
	* updates the v2c value to the db
	* If no interface of a router returned a value, only the
	* router table is updated for that router.
	*/
	private boolean updateDB() {
		nfLogger.fine("ENABLE MGR: updateDB..");
		String routerTable						= "NetFlow_Router";
		String snmpMapTable						= "Router_Snmp_Map";	
		String snmpConnTable					= "Snmp_Connection";
		String interfaceTable					= "NetFlow_Interface";
		// Loads the router rows joined with their SNMP map, connection and interface rows, keeping
		// only interfaces whose STATE is 0. All updates below are made on this one DataObject.
		SelectQuery s							= new SelectQueryImpl(new Table(routerTable));
		
		s.addJoin(new Join(routerTable,routerTable,snmpMapTable,snmpMapTable,new Criteria(new Column(routerTable,"ROUTER_ID"), new Column(snmpMapTable,"ROUTER_ID"),0),2));
		s.addJoin(new Join(snmpMapTable,snmpMapTable,snmpConnTable,snmpConnTable,new Criteria(new Column(snmpMapTable,"SNMP_ID"), new Column(snmpConnTable,"SNMP_ID"),0),2));
		s.addJoin(new Join(routerTable,routerTable,interfaceTable,interfaceTable,new Criteria(new Column(routerTable,"ROUTER_ID"), new Column(interfaceTable,"ROUTER_ID"),0),2));
		s.setCriteria(new Criteria(new Column(interfaceTable,"STATE"),new Integer(0),0));

		s.addSelectColumn(new Column(routerTable,"ROUTER_ID"));
		s.addSelectColumn(new Column(routerTable,"SNMP_SUPPORTED"));
		s.addSelectColumn(new Column(routerTable,"ROUTER_IP"));
		s.addSelectColumn(new Column(routerTable,"NBAR_SUPPORTED"));

		s.addSelectColumn(new Column(snmpMapTable,"ROUTER_ID"));
		s.addSelectColumn(new Column(snmpMapTable,"SNMP_ID"));

		s.addSelectColumn(new Column(snmpConnTable,"SNMP_ID"));
		s.addSelectColumn(new Column(snmpConnTable,"COMMUNITY"));
		s.addSelectColumn(new Column(snmpConnTable,"WRITECOMMUNITY"));
		s.addSelectColumn(new Column(snmpConnTable,"SNMP_PORT"));

		s.addSelectColumn(new Column(interfaceTable,"INTERFACE_ID"));
		s.addSelectColumn(new Column(interfaceTable,"INTERFACE_INDEX"));
		s.addSelectColumn(new Column(interfaceTable,"NBAR_STATE"));
		s.addSelectColumn(new Column(interfaceTable,"POLL_STATE"));
		
		try {
            DataObject queryDataObj = NetFlowPersistenceRemote.getPersistence().get(s); 
			Row row;
			Row resultRow = null;
			Enumeration e = allResult.keys();
			int ihashSize = 0;
			String ifaceID = null;
			int pollStatus = -1;
						
			while(e.hasMoreElements()) {
				boolean stopFlag=false;
				Vector stopVec = new Vector();		
				boolean updateFlag=false;							
				String rID = (String)e.nextElement();
				Hashtable interfaceHash = (Hashtable)allResult.get(rID);
				Hashtable idHash = (Hashtable)allIdHash.get(rID);
				ihashSize = interfaceHash.size();
				// A router with no read-back values is skipped entirely, and its rows are left
				// unchanged.
				if(ihashSize==0) continue;
				Enumeration enu = interfaceHash.keys();
				while(enu.hasMoreElements()) {
					String key = (String)enu.nextElement();
					if(!((String) interfaceHash.get(key)).equals("-1")) {
						updateFlag=true;
					}
				}
				if(!updateFlag) {
					//update only router table - not supported
					nfLogger.fine("ENABLE MGR: All rquests have v2c error - update only routertable(Not supported)");
				}
				Vector vec = (Vector)snmpMap.get(rID);
				row = new Row(routerTable);				
				// Looks up the router row by key, so rID must be a numeric string.
				row.set(1,new Integer(Integer.parseInt(rID)));		
				resultRow = queryDataObj.getFirstRow(routerTable,row);
				String routerIP = (String)resultRow.get("ROUTER_IP");
				nfLogger.fine("ENABLE MGR: updating DB routerIP---- "+routerIP); 
				resultRow.set("SNMP_SUPPORTED", new Integer(0));
				int nbarSupported = ((Integer)resultRow.get("NBAR_SUPPORTED")).intValue();
				// NBAR_SUPPORTED 2 with no values becomes 1. Any other non-zero value becomes 0
				// and schedules a protocol fetch. A value of 0 is left as it is.
				if(nbarSupported==2 && !updateFlag){								
					nfLogger.fine("ENABLE MGR: nbar not supported ");				
					resultRow.set("NBAR_SUPPORTED", new Integer(1));
				}
				else if(nbarSupported!=0) {				
					nfLogger.fine("ENABLE MGR: nbar supported - going to send request for protocol table.");					
					resultRow.set("NBAR_SUPPORTED", new Integer(0));
					Scheduler sch = Scheduler.getScheduler("NBAR_Protocols");
					// The "NBAR_Protocols" scheduler is created and started only on first use,
					// then reused.
					if(sch == null) {
						sch = Scheduler.createScheduler("NBAR_Protocols",4);
						sch.start();
					}
					// The task gets the router IP, the port and the read community from snmpMap,
					// and runs about one second later.
					GetProtocolTask gpt = new GetProtocolTask(routerIP,Integer.parseInt((String)vec.get(2)),(String)vec.get(0));						
					long time = System.currentTimeMillis() + 1000;
					sch.scheduleTask(gpt,time);				
				}					
				queryDataObj.updateRow(resultRow);
				if(updateFlag) {
					row = new Row(snmpMapTable);				
					row.set(1,new Integer(Integer.parseInt(rID)));									
					resultRow = queryDataObj.getFirstRow(snmpMapTable,row);
					row = queryDataObj.getFirstRow(snmpConnTable,resultRow);								
					row.set("COMMUNITY",(String)vec.get(0));
					// Stores the write community encrypted only if the router's SET had no failed
					// event and a write community was given.
					if(((Integer)setSuccessHash.get(rID)).intValue()==0 && vec.get(1) != null) {						
						row.set("WRITECOMMUNITY",Encrypt.encrypt((String)vec.get(1)));
					}
					row.set("SNMP_PORT",new Integer((String)vec.get(2)));
					queryDataObj.updateRow(row);
					Enumeration iface = interfaceHash.keys();
					while(iface.hasMoreElements()) {
						String ifaceIndex = (String)iface.nextElement();						
						row = new Row(interfaceTable);
						ifaceID = (String)idHash.get(ifaceIndex);
						row.set(1,new Integer(ifaceID));
						resultRow = queryDataObj.getFirstRow(interfaceTable,row);
						pollStatus = ((Integer)resultRow.get("POLL_STATE")).intValue();
						// A value of 1 sets NBAR_STATE to 0. A value of 2 sets it to 1 and, when
						// POLL_STATE is 0, sets POLL_STATE to 2 and queues the interface for
						// removal from polling. Any other value, including -1, sets it to 2.
						int result = Integer.parseInt((String) interfaceHash.get(ifaceIndex));
						if(result==1) {											
							resultRow.set("NBAR_STATE", new Integer(0));
						}
						else if(result==2){																			
							resultRow.set("NBAR_STATE", new Integer(1));
							if(pollStatus == 0){
								resultRow.set("POLL_STATE", new Integer(2));
								stopVec.add(ifaceID);	
								stopFlag=true;
							}									
						}
						else{									
							resultRow.set("NBAR_STATE", new Integer(2));								
						}
						queryDataObj.updateRow(resultRow);									
					}		
					if(stopFlag) {
						nfLogger.fine("ENABLE MGR: disabled interfaces remove from poll list:"+routerIP);						
						PollController.getInstance().remove(routerIP,stopVec);									
					}
				}					
			}
			// All row changes are saved by this single call. An exception earlier skips it, but
			// protocol tasks and poll-list removals already made in the loop still stand.
			NetFlowPersistenceRemote.getPersistence().update(queryDataObj); 				
			return true;
		}catch(Exception e) {
			nfLogger.fine("ENABLE MGR: Exception while updating DB");			
			e.printStackTrace();
			return false;
		}		
	}
	/**
	 * Synchronized so that the count and the tables change for one reply at a time. Each reply
	 * stores its tables and closes that router's SET server. The reply that brings receive up to
	 * send runs updateDB.
	 */
	public synchronized void setResult(NbarEnable nbarEnable,Hashtable res,Hashtable statusInterHt) {
		receive++;		
		allResult.put(nbarEnable.getRouterID(),res);
		allStatusResult.put(nbarEnable.getRouterID(),statusInterHt);
		nbarEnable.close();
		if( send == receive ) {
			//all data received ...update db			
			boolean updated = updateDB();			
			// The status table is published before status becomes 1 or 2, so a caller that sees
			// either can read it.
			session.setAttribute("statusResult",allStatusResult);
			nfLogger.fine("ENABLE MGR: All data received ..");
			status = updated ? 1 : 2;
		}
	}
}
