/*
 * Handles one IP SLA trap when run as a Runnable. It looks up the probe for the trap's agent and
 * operation ID, and when an echo probe reports an alarm it creates a path echo operation on the
 * device over SNMP and records it in the database. run calls triggerAction, which loads the host's
 * MO properties, SNMP target and probe details, then calls checkAndTriggerPathEcho. That method
 * reads the current path echo's life from the device and checks TriggerOperDetails for a trigger
 * in the last five minutes before calling triggerPathEcho. triggerPathEcho sends one SNMP set
 * list, then stores IpPathEcho and TriggerOperDetails rows and creates poll objects and a managed
 * object. The fields moProp and snmpTarget are set in triggerAction and read by the later methods,
 * so those methods depend on triggerAction having run first.
 */
package com.adventnet.netflow.ipsla;

import com.adventnet.db.api.RelationalAPI;
import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.Join;
import com.adventnet.ds.query.Query;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.Table;
import com.adventnet.persistence.DataAccess;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.adventnet.persistence.WritableDataObject;
import com.adventnet.snmp.beans.DataException;
import com.adventnet.snmp.beans.ErrorMessages;
import com.adventnet.snmp.beans.SnmpTarget;
import com.adventnet.snmp.snmp2.SnmpVar;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.Statement;
import java.sql.Timestamp;
import java.text.MessageFormat;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Properties;

/* Functionality of this program:
	* 1. It handles the cisco specific trigger action for CISCO
	* 2. Gather all the details which are required to trigger on path echo for the threshold crossed probeoperation
	* 3. Adds the path echo operation in the device and stores the trigger details
	* 4. Gather the pathechoid added in device and store the details in IpPathEcho
*/

public class IPSLATriggerAction implements Runnable{


	/**
	 * Trap properties read by this class: Agent, OperationID, Status, Trap, presentReactValue,
	 * actualFallingThreshold and actualRisingThreshold.
	 */
	private java.util.Properties trapProps;
	/**
	 * Severity picked in triggerAction: majorSeverity for status 1, and clearSeverity for status 2
	 * or any other value.
	 */
	private int clearSeverity;
	private int majorSeverity;

	/**
	 * TRAP_ID (as a decimal string) to TRAPTYPE text, loaded once in the constructor;
	 * getTrapMessage looks it up with the Trap property.
	 */
	private Properties trapMsgProps;
	/**
	 * MO properties of the trap's host, set in triggerAction; formatMessage reads "displayName"
	 * and triggerPathEcho reads "name".
	 */
	private Properties moProp;
	private ConfigureIPSLAMonitor configMon;
	/**
	 * Set in triggerAction and used by triggerPathEcho and getSysUpTime, rather than the target
	 * passed to them.
	 */
	private SnmpTarget snmpTarget;
	/**
	 * Written as the life value (values[8]) of each path echo operation this class creates.
	 */
	private int pathEchoLife = 10800;
	/**
	 * Trap type codes compared in getTrapMessage against the numeric Trap property to choose a
	 * message key and a threshold type.
	 */
	private int rtt = 3;
	private int jitter = 5;
	private int packetLoss = 4;
	private int latency = 7;
	private int mos = 6;
	private int connectionLoss = 1;
	private int timeOut = 2;


	/**
	 * Reads the whole TrapType table at construction, so an instance uses the trap type texts as
	 * they were when it was built.
	 */
	public  IPSLATriggerAction (Properties trapProperties)
	{
		this.trapProps = trapProperties;
		// get the trap messages from datastore for trap types
		trapMsgProps = getTrapTypes();
		this.configMon = new ConfigureIPSLAMonitor ();
		
	
	}

	@Override
	public void run()
	{
		// All work and error handling happen inside triggerAction; run itself never throws for the
		// failures caught there.
		triggerAction();
	}

	/* Implementation to trigger an action to take path echo for the threshold crossed probe operations */
	private void triggerAction()
	{

		// Taken once, before any lookups, and stored later as TRIGGERTIME, so the five-minute
		// duplicate check measures from when the trap was handled.
		long currTime = System.currentTimeMillis();

		String hostName = trapProps.getProperty ("Agent");
		String oprnId = trapProps.getProperty ("OperationID");

		String trapStatus = trapProps.getProperty ("Status");

		Long probeId;
		Long probeGroupID;

		try{
			// The MO properties and SNMP target are resolved first; with no target the method
			// returns before any probe lookup, and nothing is stored.
			moProp = configMon.getMOProps (hostName);
			snmpTarget = configMon.getSnmpTarget (moProp);
			if(snmpTarget == null)
			{
				System.out.println("Error: Could not trigger PathEcho operation for host - "+hostName);
				return;
			}

			// get the probe details required for trigger the path echo
			HashMap probeMap = getProbeDetails (oprnId,hostName);

			// getProbeDetails returns null when any lookup in it throws, for example when the
			// operation ID is not numeric.
			if (probeMap != null)
			{
			// Collector Type - 1 - Echo
			// Collector Type - 3 - pathEcho

				Integer type = (Integer)probeMap.get ("collectorType");

				// Only collector types 1 (echo) and 3 (path echo) go further; any other type, or a
				// missing type, ends handling silently.
				if (type != null && (type.intValue () == 1 || type.intValue () ==3 )) // for Echo and PathEcho probeType
				{
				
				probeId = (Long)probeMap.get ("ProbeID");
				probeGroupID = (Long)probeMap.get ("ProbeGroupID");

				String targetName = getTargetforProbeId (probeId);
				String trapType = trapProps.getProperty ("Trap");

				String trapmessage = getTrapMessage (targetName,probeId);

				// Integer.parseInt throws on a null or non-numeric Status; the outer catch then
				// logs it and nothing is triggered.
				int moStatus = clearSeverity;
				int trStatus = Integer.parseInt (trapStatus);

				if(trStatus == 1) // for alarm
					moStatus = majorSeverity;
				else
				if(trStatus == 2) // for clear
					moStatus = clearSeverity;

				// Only an echo probe with alarm status 1 triggers; type 3 probes and clears stop
				// here. moProp is put into probeMap so checkAndTriggerPathEcho can later take it
				// back out to delete old polled data.
				if(type.intValue () == 1 && trapStatus !=null && Integer.parseInt (trapStatus)==1) // for Echo and threshold crossed
				{
					// A missing or non-numeric Trap property throws here and is caught by the
					// outer catch.
					Integer trapId = new Integer(trapType);
					probeMap.put ("moProp",moProp);
					checkAndTriggerPathEcho (hostName,probeMap,snmpTarget,trapId,currTime);
				}
				}
			}
			else{
				System.out.println("Error: IPSLA Trap profile not configured for this operationId:"+oprnId+" and probeMap is : "+probeMap);
			}
		}
		catch (Exception e)
		{
			System.out.println ("Exception while triggering event for IPSLA Trap:"+e);
			e.printStackTrace ();
		}
	}


	/* Implementation to check the path echo life in the device and the recent entries in TriggerOperDetails and according trigger the path echo
 	  rttMonCtrlOperRttLife -1.3.6.1.4.1.9.9.42.1.2.9.1.9.<oprnId>
			 
	*/

	private void checkAndTriggerPathEcho (String hostName, HashMap probeMap, SnmpTarget snmpTarget, Integer trapId, long currTime) {
	// check the entries of probeid and operationId with the entries in IpPathEcho Table
		Long probeId = (Long)probeMap.get ("ProbeID");
		Long probeGroupID = (Long)probeMap.get ("ProbeGroupID");

		// get path echo details from the table - PathEchoDetails

		DataObject pathDetailsDo = getPathEchoDetails (probeId,probeGroupID);
		
		Long pathEchoId=null;
		
		try{
		// When getPathEchoDetails returned null or has no IpPathEcho value, the exception is
		// swallowed and pathEchoId stays null, which means no path echo is known for the probe.
		pathEchoId = (Long)pathDetailsDo.getFirstValue ("IpPathEcho","PATHECHO_ID");
		}
		catch(Exception e)
		{
			// do nothing
		}

		String rttLifeVal = null;
		Long pathEchoOprnId = null;
		String oprStateVal="";
		int error_code = -1;

		// For a known path echo, its operation ID is looked up and its life is read from the
		// device; the SNMP error code is kept so that code 22 can block a retrigger below.
		if(pathEchoId != null)
		{
					pathEchoOprnId = getPathEchoOperationId (pathEchoId);
					if ( pathEchoOprnId != null && !pathEchoOprnId.equals("null") )
					{
						String rttLife = ".1.3.6.1.4.1.9.9.42.1.2.9.1.9."+pathEchoOprnId;
						snmpTarget.setObjectID (rttLife);
						rttLifeVal = snmpTarget.snmpGet ();
						error_code = snmpTarget.getErrorCode();
					}

		}
		else
		{
			// With no stored path echo, the life counts as 0 and error_code stays -1, so only the
			// five-minute check can block the trigger.
			rttLifeVal = "0"; // no need to do snmp get if there is no pathecho Details configure in opm
		}

		// A failed snmpGet (null), or a skipped get because no operation ID was found, is also
		// treated as a life of 0.
		if(rttLifeVal == null || rttLifeVal.equalsIgnoreCase("null"))
		{
			rttLifeVal = "0";
		}

		// this check is  to not to retrigger the same path echo
		boolean alreadyOperCreated=isOperTriggeredAlready(probeId+"");
		

		// Triggers only when the life is 0, the get did not fail with code 22, and no trigger
		// exists in the last five minutes. Example: life "0", error 0, no recent row → triggers;
		// life "3600" → skipped. A non-numeric life makes parseInt throw, and triggerAction's
		// catch handles it.
		if ( Integer.parseInt (rttLifeVal) == 0 && error_code !=22 && !alreadyOperCreated)// error_code 22 for unavailable data
		{
			// path echo not configured already for this probe and then only
			// triggerThe path Echo
			triggerPathEcho (probeMap,probeId, pathDetailsDo, hostName, trapId, currTime);
			// delete the collective poll 
			Properties moProp  = (Properties)probeMap.remove ("moProp");
			if(moProp!=null && pathEchoOprnId != null)
			{
				try{
				configMon.deletePolledData(moProp,pathEchoOprnId,null,2 );
				}
				catch(Exception e)
				{
					System.out.println ("Error: Could not delete poll data for operation :"+pathEchoOprnId);
					e.printStackTrace ();
				}
			}
		}
	}


	private boolean isOperTriggeredAlready (String probeId) {

		// 5*60*1000 = 300000 ms, so any trigger in the last five minutes counts.
		long fiveMinBef = System.currentTimeMillis () -(5*60*1000);

		Timestamp fiveMinObj = new Timestamp (fiveMinBef);
		// Timestamp.toString gives the yyyy-mm-dd hh:mm:ss.fffffffff form used in the comparison
		// with triggertime.
		String qry = "select TRIGGER_ID from TriggerOperDetails where triggertime >= '" + fiveMinObj + "' and PROBE_ID = '"+probeId+"';";
		
		List list = IPSLADBUtil.executeQuery (qry);

		// A null result counts the same as no rows: not triggered.
		if(list != null && list.size() > 0)
		{
			return true;
		}

		return false;
	}

	/* Implementation to get the probe details to construct and trigger the action*/
	private HashMap getProbeDetails (String oprnId, String hostName) {

		HashMap probeMap = new HashMap();

		try{
		// Collector, ProbeGroup and Source data for the operation ID on this host, with -1 given
		// to IPSLAUtil.getNumber as the fallback.
		DataObject colDo = configMon.getCollectorDetailsForOprId (IPSLAUtil.getNumber (oprnId,-1),hostName);
		Long probeId = (Long)colDo.getFirstValue ("ProbeGroup", "PROBE_ID");
		String probeName = (String) colDo.getFirstValue ("Collector", "COLLECTORNAME");
		String description = (String) colDo.getFirstValue ("Collector", "DESCRIPTION");
		Long probeGroupID = (Long) colDo.getFirstValue ("Collector", "PROBEGROUP_ID");
		Long sourceId = (Long) colDo.getFirstValue ("Collector", "SOURCE_ID");
		Integer collectorType = (Integer) colDo.getFirstValue ("Collector", "COLLECTORTYPE_ID");
		Integer pollInt = (Integer) colDo.getFirstValue ("Collector", "POLLINTERVAL");
		Integer timeout = (Integer) colDo.getFirstValue ("Collector", "TIMEOUT");
		Integer maxColl = (Integer) colDo.getFirstValue ("Source", "MAXCOLLECTORS");
		String sourceName = (String) colDo.getFirstValue ("Source", "SOURCENAME");
		probeMap.put ("ProbeID", probeId);
		probeMap.put ("ProbeGroupID", probeGroupID);
		probeMap.put ("ProbeName", probeName);
		probeMap.put ("Description", description);
		probeMap.put ("SourceID", sourceId);
		// new Long throws NumberFormatException for a non-numeric operation ID, which sends
		// control to the catch and a null return.
		probeMap.put ("OperationID", new Long(oprnId));
		probeMap.put ("PollInterval", pollInt);
		probeMap.put ("Timeout", timeout);
		probeMap.put ("MaxCollectors", maxColl);
		probeMap.put ("SourceName", sourceName);
		probeMap.put ("collectorType", collectorType);
		return probeMap;
		}
		catch(Exception e)
		{
			System.out.println("Exception while getting probe details for probeOperation :"+oprnId+":");
		}
		return null;
	}



	private String getTrapMessage(String targetName, Long probeId)
	{
		String trapMsg = "";
		String str = "";
		String thresholdType = "";
		String msgKey = "";
		
		String trapType = trapProps.getProperty ("Trap");
		// The numeric trap type is compared against the rtt, jitter, packetLoss, latency, mos,
		// connectionLoss and timeOut codes.
		int type = IPSLAUtil.getInt (trapType);

		String trapStatus = trapProps.getProperty ("Status");
		String presentReactValue = trapProps.getProperty ("presentReactValue");

		try{
			// The TrapType text is used only to build the clear message at the end.
			trapMsg  = trapMsgProps.getProperty (trapType);

			 // msgKey is later used directly as a MessageFormat pattern, so these keys are the
			 // message texts that get formatted.
			 if(type == connectionLoss || type == timeOut)
			 {
				if(type == connectionLoss)
					msgKey = "Connection Loss";
				else
					 msgKey = "Time Out";
			 }
			 else
			 if(type ==rtt)
			 {
					 // An empty presentReactValue selects the "Older MIB" key. A null
					 // presentReactValue throws here, and the catch formats with "Unknown" and an
					 // empty threshold type.
					 msgKey = presentReactValue.equals("") ? "Older MIB for Rtt" : "Rtt";
					 thresholdType ="RTT";
					
			 }
			else 
			 if(type ==jitter)
			 {
				msgKey = presentReactValue.equals("") ? "Older MIB for Jitter" : "Alarm Jitter";
				thresholdType ="JITTER";
			 }
			else
			 if(type ==packetLoss)
			 {
				 msgKey = presentReactValue.equals("") ? "Older MIB for Packet loss" : "Packet loss";
				 thresholdType ="PACKETLOSS";
			 }
			else
			 if(type ==  latency)
			 {
				 msgKey = presentReactValue.equals("") ? "Older MIB for latency" : "Letency";
				 thresholdType ="LATENCY";
			 }
			else
			if(type ==  mos)
			{
				msgKey = presentReactValue.equals("") ? "Older MIB for MOS" : "MOS";
				thresholdType ="MOS";
			}
			else
				msgKey = "Unknom";
			
			
			
			str = formatMessage( probeId,   targetName,  msgKey,  thresholdType);

		}
		catch(Exception e)
		{
			msgKey = "Unknown";
			str = formatMessage( probeId,   targetName,  msgKey,  thresholdType);

		}

		int status = IPSLAUtil.getInt(trapStatus);

		trapMsg = (status == 1) ? str : trapMsg + " cleared for "+targetName+".";


		return trapMsg;
	}


	private String formatMessage(Long probeId, String targetName, String msgKey, String thresholdType) {

		String str = "";
		String msg= msgKey;
		// The key itself is the pattern; a key with no {n} placeholders formats to itself and the
		// arguments are ignored.
		MessageFormat form = new MessageFormat(msg);

		try{
			
			String actualFallingThreshold = trapProps.getProperty ("actualFallingThreshold");
			String actualRisingThreshold = trapProps.getProperty ("actualRisingThreshold");
			String presentReactValue = trapProps.getProperty ("presentReactValue");

			// The comparisons below use these ints, parsed before the MOS scaling changes the
			// strings.
			int presentvalue = IPSLAUtil.getInt(presentReactValue);
			int fallingValue = IPSLAUtil.getInt(actualFallingThreshold);
			int risingValue = IPSLAUtil.getInt(actualRisingThreshold);

			// MOS values are shown divided by 100, e.g. "450" becomes "4.5".
			if(thresholdType.equals("MOS"))
			{
				actualFallingThreshold = (IPSLAUtil.getDouble(actualFallingThreshold)/100)+"";
				actualRisingThreshold = (IPSLAUtil.getDouble(actualRisingThreshold)/100)+"";
				presentReactValue = (IPSLAUtil.getDouble(presentReactValue)/100)+"";
			}
			
			// Connection loss and timeout messages take only {displayName, target}.
			if(msgKey.equals("webclient.ipsla.alarm.unknown") || msgKey.equals("Time Out") || msgKey.equals("Connection Loss"))
			{
				 Object[] testArgs = {moProp.get ("displayName")+"",targetName};
				 str = form.format(testArgs);
			}
			else
			if(!presentReactValue.equals("") && !actualFallingThreshold.equals("")  && !actualRisingThreshold.equals("") )
			{
				if(presentvalue <= fallingValue)
				{
					 Object[] testArgs = {"< "+ actualFallingThreshold,(moProp.get ("displayName"))+"",targetName,presentReactValue};
					 str = form.format(testArgs);
				}
				else if(presentvalue >= risingValue)
				{
					 Object[] testArgs = {"> "+ actualRisingThreshold,(moProp.get ("displayName"))+"",targetName,presentReactValue};
					 str = form.format(testArgs);
				}
				else
				{
					 Object[] testArgs = {presentReactValue,(moProp.get ("displayName"))+"",targetName,presentReactValue};
					 str = form.format(testArgs);

				}
			}
			else
			{
				
				// Without the trap's threshold values, limits are read from ThresholdValues for
				// this probe and threshold type.
				Properties thrlimit =getThresholdlimitforProbeId(probeId,thresholdType);
				
				String fallingLimit = (String) thrlimit.get ("fallingLimit");
				String risingLimit = (String) thrlimit.get ("risingLimit");
				
				// No stored limits switch the pattern to "common" with {thresholdType,
				// displayName, target}.
				if(thrlimit.isEmpty())
				{
					Object[] testArgs = {thresholdType,(moProp.get ("displayName"))+"",targetName};
					msg = "common";
					form = new MessageFormat(msg); 
					str = form.format(testArgs);
				}
				else
				{
						if(thresholdType.equals("MOS"))
						{
							fallingLimit = (IPSLAUtil.getDouble(fallingLimit)/100)+"";
							risingLimit = (IPSLAUtil.getDouble(risingLimit)/100)+"";
						}

						
						// This branch passes its arguments in a different order: displayName,
						// target, falling limit, rising limit.
						Object[] testArgs = {(moProp.get ("displayName"))+"",targetName,fallingLimit,risingLimit};
						str = form.format(testArgs);
				}
			}
		}
		catch(Exception e)
		{
			// Any failure above, such as a null presentReactValue, falls back to the "common"
			// pattern.
			Object[] testArgs = {thresholdType,(moProp.get ("displayName"))+"",targetName};
			msg = "common";
			form = new MessageFormat(msg); 
			str = form.format(testArgs);

		}

		return str;
	}



	private void triggerPathEcho(HashMap probeMap, Long probeId, DataObject pathDetailsDo, String hostName, Integer trapId, long currTime)
	{
		try{
		// pathDetailsDo comes from getPathEchoDetails; if it is null, this throws and the catch
		// logs it without touching the device.
		String targetIp = (String) pathDetailsDo.getFirstValue ("Target", "TARGETNAME");
		Integer payLoad = (Integer) pathDetailsDo.getFirstValue ("PathEchoDetails", "PATHECHOPAYLOAD");
		Integer maxPaths = (Integer) pathDetailsDo.getFirstValue ("PathEchoDetails", "MAXPATHS");
		Integer maxHops = (Integer) pathDetailsDo.getFirstValue ("PathEchoDetails", "MAXHOPS");
		Long targetId = (Long) pathDetailsDo.getFirstValue ("Target", "TARGET_ID");
		Integer qos = (Integer) pathDetailsDo.getFirstValue ("PathEchoDetails", "QOS");
		Long probeGroupID = (Long) pathDetailsDo.getFirstValue ("PathEchoDetails", "PROBEGROUP_ID");

		// get SourceInterface from the table - SourceInterface
		String sourceInterface = getSourceInterface (probeGroupID);
		// now add path echo in device
		Long pathEchoOperId = addPathEchoOperation (targetIp,payLoad,qos,maxPaths,maxHops,snmpTarget,sourceInterface,probeMap);
		//update the path echp operatio id field in IPPathEcho Table for the probe
		Long pathEchoProbeId = addPathEcho (targetIp,targetId,payLoad,qos,maxPaths,maxHops,snmpTarget,probeMap,pathEchoOperId,trapId,currTime);

		// For New Collector Polled data
		String name = (String)moProp.get ("name");
		// Poll objects and the managed object are keyed by the new path echo probe ID, not by the
		// echo probe.
		configMon.createPollObjects (name, pathEchoProbeId, pathEchoOperId+"", configMon.getNameOidMap ());

		// Dynamic Monitor Specific
		String pathEchoName = (String)probeMap.get ("ProbeName") + "pathEcho" + pathEchoProbeId;
		configMon.createManagedObject (pathEchoName, pathEchoProbeId, hostName);

		}
		catch(Exception e)
		{
			System.out.println ("Exception while adding path echo in device:"+hostName);
			e.printStackTrace ();
		}
	}


	/**
	 * Filters SourceInterface by PROBEGROUP_ID equal to the argument and returns the first
	 * SOURCEINTERFACE, or null if the lookup throws.
	 */
	private String getSourceInterface (Long probeId) {

		String sourceInterface = null;

		try{
			SelectQuery colSQ = new SelectQueryImpl(new Table("SourceInterface"));
			colSQ.addSelectColumn(new Column ("SourceInterface", "*"));

			Criteria colCriteria = new Criteria(new Column("SourceInterface", "PROBEGROUP_ID"), probeId, 0);
			colSQ.setCriteria (colCriteria);
			DataObject colDo = DataAccess.get (colSQ);

		sourceInterface =  (String) colDo.getFirstValue ("SourceInterface", "SOURCEINTERFACE");

		}
		catch(Exception e)
		{
			System.out.println ("Exception while getting SourceInterface:"+e);
			e.printStackTrace ();
		}
		return sourceInterface;
	}



	private DataObject getPathEchoDetails(Long probeId, Long probeGroupID)
	{
		try{
			// Starts from ProbeGroup and joins PathEchoDetails and IpEcho on the probe group and
			// probe, IpPathEcho on PROBE_ID with a different join type, and Target on either
			// IpPathEcho's or IpEcho's TARGET_ID.
			SelectQuery pathEcho = new SelectQueryImpl(new Table("ProbeGroup"));
			pathEcho.addSelectColumn(new Column ("IpPathEcho", "*"));
			pathEcho.addSelectColumn(new Column ("IpEcho", "*"));
			pathEcho.addSelectColumn(new Column ("PathEchoDetails", "*"));
			pathEcho.addSelectColumn(new Column ("Target", "*"));
			 pathEcho.addSelectColumn(new Column ("ProbeGroup", "*"));

			// get path echo details for the configured probeId
			Criteria probeIdCriteria = new Criteria(new Column ("IpEcho", "PROBE_ID"), probeId,0);
			Criteria probeGroupCriteria = new Criteria(new Column ("PathEchoDetails", "PROBEGROUP_ID"), probeGroupID,0);

			pathEcho.addJoin(new Join ("ProbeGroup","PathEchoDetails", new String[] {"PROBEGROUP_ID"}, new String[]{"PROBEGROUP_ID"},2));

			pathEcho.addJoin(new Join ("ProbeGroup","IpPathEcho", new String[] {"PROBE_ID"}, new String[]{"PROBE_ID"},1));
			pathEcho.addJoin(new Join ("ProbeGroup","IpEcho", new String[] {"PROBE_ID"}, new String[]{"PROBE_ID"},2));

			Column col1 = new Column("Target", "TARGET_ID");
			Column col2 = new Column("IpPathEcho", "TARGET_ID");
			Column col3 = new Column("IpEcho", "TARGET_ID");

			Criteria crit1 = new Criteria(col1, col2, 0);
			Criteria crit2 = new Criteria(col1, col3, 0);

			pathEcho.addJoin(new Join ("IpPathEcho","Target", crit1.or(crit2), 2));

			pathEcho.setCriteria (probeIdCriteria.or(new Criteria(new Column ("IpEcho", "PROBE_ID"), probeId,0)));


			Criteria criteria = probeIdCriteria.and(probeGroupCriteria);
			// This criteria replaces the one set above: IpEcho.PROBE_ID must equal probeId and
			// PathEchoDetails.PROBEGROUP_ID must equal probeGroupID.
			pathEcho.setCriteria (criteria);


			 RelationalAPI relAPI = RelationalAPI.getInstance();
			 relAPI.getSelectSQL ((Query)pathEcho);
			 DataObject colDo = DataAccess.get (pathEcho);

			return colDo;

		}
		catch(Exception e)
		{
			System.out.println ("Exception while getting path echo details:"+e);
			e.printStackTrace ();
		}
		// Null on failure; checkAndTriggerPathEcho and triggerPathEcho both rely on catching what
		// follows from that.
		return null;
	}




	public String getTargetforProbeId(Long probeId)
	{
		String target = "";
		Connection conn = null;
		Statement stmt = null;
		ResultSet rs = null;
		try
		{
			conn = RelationalAPI.getInstance().getConnection();

			String qry = "select TARGETNAME from Target left join ProbeGroup on Target.TARGET_ID=ProbeGroup.TARGET_ID where ProbeGroup.PROBE_ID='"+probeId+"'";
			stmt = conn.createStatement();
			rs = stmt.executeQuery(qry);

			// With several rows, the last TARGETNAME read wins; with none, "" is returned.
			while(rs.next())
			{
				target = rs.getString ("TARGETNAME");
			}


		}
		catch(Exception ex)
		{
			ex.printStackTrace();
		}
		finally
		{
			try{
				if(rs != null)
					rs.close();
				if(stmt != null)
					stmt.close();
				if(conn != null)
					conn.close();
			}
			catch(Exception ee)
			{
				ee.printStackTrace();
			}
		}
		return target;
	}

	public Properties getThresholdlimitforProbeId(Long probeId,String type)
	{
		Connection conn = null;
		Statement statement = null;
		ResultSet rs = null;
		Properties thresholdlimit = new Properties();

		try 
		{
			conn = RelationalAPI.getInstance().getConnection();
			// Column names are built from the threshold type, e.g. "RTT" selects RISING_RTT and
			// FALLING_RTT.
			String qry = "select RISING_"+type+" ,FALLING_"+type+" from ThresholdValues left join ProbeGroup on ProbeGroup.PROBEGROUP_ID=ThresholdValues.PROBEGROUP_ID where PROBE_ID='"+probeId+"';";
			statement = conn.createStatement();
			rs = statement.executeQuery(qry);
			// The last row wins. A NULL column makes Properties.put throw, which ends the loop
			// through the catch and can leave only risingLimit set.
			while(rs.next())
			{
				thresholdlimit.put ("risingLimit",rs.getString ("RISING_"+type));
				thresholdlimit.put ("fallingLimit",rs.getString ("FALLING_"+type));
			}


		}
		catch (Exception ex)
		{
			ex.printStackTrace();
		}
		finally
		{
			try{
				if(rs != null)
					rs.close();
				if(statement != null)
					statement.close();
				if(conn != null)
					conn.close();
			}
			catch(Exception e){}
		}
		// An empty result (no row or an error) is what formatMessage checks with isEmpty.
		return thresholdlimit;
	}

	private Long addPathEchoOperation(String targetIp, Integer pathEchoPayLoad, Integer pathEchoQosSettings, Integer maxPaths, Integer maxHops,
			SnmpTarget snmpTarget, String sourceInterface, HashMap probeMap) throws DataException, IPSLAException{


		Integer maxColl = (Integer)probeMap.get ("MaxCollectors");
		Long sourceId = (Long)probeMap.get ("SourceID");

		String maxId = null;
		try{
		// If the lookup fails, null is passed on to getMaxIndex.
		maxId = configMon.getMaxOperationId (sourceId );
		}
		catch(Exception e){
		
			System.out.println("Exception while getting max operation id in addPathEchoOperation:"+e);
		}

		// The index is the row index on the device used in every OID below, and it is returned as
		// the operation ID.
		int maxIndex = configMon.getMaxIndex (snmpTarget,maxColl,maxId);
		String index = maxIndex+"";


		Long sysUpTime = getSysUpTime (snmpTarget);
		// sysUpTime counts hundredths of a second, so adding 6000 starts the operation 60 seconds
		// later; e.g. 100000 becomes "106000".
		String stimeStr = sysUpTime.longValue()+6000+"";

		// OIDs and values are paired by position in the set list, so values[i] is written to
		// oids[i]; both arrays must keep the same order.
		String[] oids = new String[16];

		oids[0] = ".1.3.6.1.4.1.9.9.42.1.2.1.1.9."+index;
		oids[1] = ".1.3.6.1.4.1.9.9.42.1.2.1.1.4."+index;
		oids[2] = ".1.3.6.1.4.1.9.9.42.1.2.2.1.1."+index;
		oids[3] = ".1.3.6.1.4.1.9.9.42.1.2.2.1.2."+index;
		oids[4] = ".1.3.6.1.4.1.9.9.42.1.2.2.1.6."+index;
		oids[5] = ".1.3.6.1.4.1.9.9.42.1.2.7.1.3."+index;
		oids[6] = ".1.3.6.1.4.1.9.9.42.1.2.7.1.2."+index;
		oids[7] = ".1.3.6.1.4.1.9.9.42.1.2.2.1.3."+index;
		oids[8] = ".1.3.6.1.4.1.9.9.42.1.2.5.1.1."+index;
		oids[9] = ".1.3.6.1.4.1.9.9.42.1.2.2.1.9."+index;
		oids[10] = ".1.3.6.1.4.1.9.9.42.1.2.1.1.2."+index;
		oids[11] = ".1.3.6.1.4.1.9.9.42.1.2.6.1.1."+index;
		oids[12] = ".1.3.6.1.4.1.9.9.42.1.2.6.1.2."+index;
		oids[13] = ".1.3.6.1.4.1.9.9.42.1.2.6.1.8."+index;
		oids[14] = ".1.3.6.1.4.1.9.9.42.1.2.5.1.2."+index;
		oids[15] = ".1.3.6.1.4.1.9.9.42.1.2.1.1.10."+index;

		snmpTarget.setObjectIDList (oids);

		String[] values = new String[16];
		values[0] = "4"; // create and go
		values[1] = "2"; // operation type
		values[2] = "2"; // source address type
		values[3] = configMon.getIpAddressAsOctetString (targetIp); // target address
		values[4] = configMon.getIpAddressAsOctetString (sourceInterface); // source
		values[5] = maxHops.toString(); // number of hops
		values[6] = maxPaths.toString(); // max paths
		values[7] = pathEchoPayLoad.toString(); // payload
		values[8] = pathEchoLife+""; // life
		values[9] = pathEchoQosSettings.toString(); // qos
		values[10] = "OpManager";
		values[11] = "false"; // snmp type
		values[12] = "false"; // http
		values[13] = "false"; // jitter
		values[14] = stimeStr; // start time
		values[15] = "1"; // confim oper
		
		snmpTarget.snmpSetList (values);
		int errorCode = snmpTarget.getErrorCode ();
		// A positive SNMP error throws IPSLAException with the library's error text, so nothing is
		// stored for a failed create.
		if(errorCode>0)
		{
			String errMsg = ErrorMessages.getErrorString (errorCode);
			throw new IPSLAException (errMsg);
		}
		System.out.println("Error code while adding path echo operation: " +errorCode);

		return new Long(index);
	}




	private Long addPathEcho (String targetIp, Long targetId, Integer payLoad, Integer qos, Integer maxPaths, Integer maxHops, SnmpTarget snmpTarget, HashMap probeMap, Long pathEchoOperId, Integer trapId, long currTime) throws DataException,IPSLAException
	{

		Long echoProbeId = (Long) probeMap.get ("ProbeID");
		try
		{
			// A fresh ID for the path echo probe; it becomes PATHECHO_ID, the TRIGGER_ID and the
			// key for poll objects.
			Long pathEchoProbeId = configMon.populateProbeId ();
			
			DataObject pathEchoDo = new WritableDataObject ();
			Map ipPathEchoMap = new HashMap();
			ipPathEchoMap.put ("PROBE_ID", echoProbeId);
			ipPathEchoMap.put ("PATHECHO_ID", pathEchoProbeId);
			ipPathEchoMap.put ("OPERATION_ID", pathEchoOperId);
			ipPathEchoMap.put ("TARGET_ID", targetId);

			DataObject colDo = DataAccess.get ("IpPathEcho", new Criteria(new Column("IpPathEcho","PROBE_ID"), echoProbeId, 0));

			// Keeps one IpPathEcho row per echo probe: insert when none exists, otherwise
			// overwrite PATHECHO_ID and OPERATION_ID of the first row while leaving TARGET_ID as
			// it was.
			if(colDo.isEmpty ())
			{
				Row ipPathEchoRow = new Row ("IpPathEcho");
				ipPathEchoRow.setAll (ipPathEchoMap);
				pathEchoDo.addRow (ipPathEchoRow);
				DataAccess.add (pathEchoDo);
			}
			else
			{
				Row colRow = colDo.getFirstRow ("IpPathEcho");
				colRow.set ("PATHECHO_ID",pathEchoProbeId);
				colRow.set ("OPERATION_ID",pathEchoOperId);
				colDo.updateRow(colRow);
				DataAccess.update (colDo);
			}
			// add trigger details
			addTriggerDetails (echoProbeId,pathEchoProbeId,pathEchoOperId,trapId,currTime);
			
			return pathEchoProbeId;
		}
		catch (Exception e){
			System.out.println ("Error: Could not store path echo details.");
			e.printStackTrace ();
			// Any failure is rethrown as IPSLAException, so triggerPathEcho skips the poll and
			// managed object creation.
			throw new IPSLAException (e.getMessage ());
		}
	}



	/**
	 * Sets PATHECHO_ID on the first IpPathEcho row for the probe; with no row, the failure is only
	 * logged.
	 */
	private void updatePathEchoDetails (Long probeId, Long pathEchoId)
	{
		try{
			DataObject colDo = DataAccess.get ("IpPathEcho", new Criteria(new Column("IpPathEcho","PROBE_ID"), probeId, 0));
			Row colRow = colDo.getFirstRow ("IpPathEcho");
			colRow.set ("PATHECHO_ID", pathEchoId);
			colDo.updateRow (colRow);
			DataAccess.update (colDo);
		}
		catch(Exception e)
		{
			System.out.println ("Exception while updating PathEchoDetails:"+e);
			e.printStackTrace ();
		}
	}

	/**
	 * Same as above but for the first PathEchoDetails row matched by PROBE_ID.
	 */
	private void updatePathDetails (Long probeId, Long pathEchoId)
	{
		try{
			DataObject colDo = DataAccess.get ("PathEchoDetails", new Criteria(new Column("PathEchoDetails","PROBE_ID"), probeId, 0));
			Row colRow = colDo.getFirstRow ("PathEchoDetails");
			colRow.set ("PATHECHO_ID", pathEchoId);
			colDo.updateRow (colRow);
			DataAccess.update (colDo);
		}
		catch(Exception e)
		{
			System.out.println ("Exception while updating PathEchoDetails:"+e);
			e.printStackTrace ();
		}
	}




	private Long getPathEchoOperationId (Long pathEchoId)
	{
	

		Long pathEchoOprnId = null;

		try{
			SelectQuery colSQ = new SelectQueryImpl(new Table("IpPathEcho"));
			colSQ.addSelectColumn(new Column ("IpPathEcho", "*"));

			Criteria colCriteria = new Criteria(new Column("IpPathEcho", "PATHECHO_ID"), pathEchoId,0);
			colSQ.setCriteria (colCriteria);

			DataObject colDo = DataAccess.get (colSQ);
			 RelationalAPI relAPI = RelationalAPI.getInstance();
			 relAPI.getSelectSQL ((Query)colSQ);

			 // Null if the query throws; the caller then skips the SNMP life check for the path
			 // echo.
			 pathEchoOprnId = (Long)colDo.getFirstValue ("IpPathEcho","OPERATION_ID");

			return pathEchoOprnId;
		}
		catch(Exception e)
		{
			System.out.println ("getting operation id for path echo:"+e);
		}

		return null;
	}

	private void addTriggerDetails (Long echoProbeId, Long pathEchoProbeId, Long pathEchoOprId, Integer trapId, long currTime) {

		try{
		DataObject trigDo =  new WritableDataObject();
		Row triggerOperDetailsRow = new Row("TriggerOperDetails");
		triggerOperDetailsRow.set ("PROBE_ID", echoProbeId);
		triggerOperDetailsRow.set ("OPERATION_ID", pathEchoOprId);
		// TRIGGER_ID holds the new path echo probe ID, the column isOperTriggeredAlready selects.
		triggerOperDetailsRow.set ("TRIGGER_ID", pathEchoProbeId);
		triggerOperDetailsRow.set ("TRIGGERTIME", new Timestamp (currTime));
		triggerOperDetailsRow.set ("TRAP_ID", trapId);
		trigDo.addRow (triggerOperDetailsRow);
		// A failed insert is only logged, so the five-minute check will not see this trigger.
		DataAccess.add (trigDo);
		}
		catch(Exception e)
		{
			System.out.println ("Exception while adding trigger details:"+e);
			e.printStackTrace ();
		}
	}

	private Long getSysUpTime(SnmpTarget target)
	{
		String sysUpTimeOid = ".1.3.6.1.2.1.1.3.0";
		target.setObjectID (sysUpTimeOid);
		SnmpVar sysUpTime = snmpTarget.snmpGetVariable();
		// The value is cast to Long; a failed get or another value type throws out through
		// addPathEchoOperation.
		return (Long)sysUpTime.toValue ();
	}

	private Properties getTrapTypes()
	{
		Properties trapProps = new Properties();
		try{
			SelectQuery colSQ = new SelectQueryImpl(new Table("TrapType"));
			colSQ.addSelectColumn(new Column ("TrapType", "*"));
			DataObject colDo = DataAccess.get (colSQ);

			Iterator it = colDo.getRows ("TrapType");

			while(it.hasNext())
			{
				Row tempRow = (Row)it.next();
				Integer trapId =  (Integer)tempRow.get ("TRAP_ID");
				String trapType = (String) tempRow.get ("TRAPTYPE");
				// Keys are decimal strings so the Trap property text matches them directly, e.g.
				// TRAP_ID 3 becomes "3". A failure leaves the map empty or partly filled.
				trapProps.put (trapId.intValue ()+"",trapType);
			}
		}
		catch(Exception e)
		{
			System.out.println ("Exception while getting trap types:"+e);
			e.printStackTrace ();
		}
		return trapProps;
	}
}
