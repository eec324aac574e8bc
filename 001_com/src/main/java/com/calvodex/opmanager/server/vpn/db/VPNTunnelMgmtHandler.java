/*
 * Reads the latest VPN tunnel counter samples for a device and lists which agents are polled for
 * VPN tunnel counters. A single lazily created handler holds a concurrent set of agent names that
 * loadAssociatedDevices rebuilds from PolledData on each reload. getVPNTunnelDetails resolves the
 * probe's raw stats table for today, and getInstanceAndData joins it with PolledData and
 * InstanceData. The rows are then grouped into one map per tunnel instance. Database errors are
 * printed and produce empty or partial results rather than exceptions.
 */
package com.calvodex.opmanager.server.vpn.db;

import com.adventnet.me.opmanager.server.api.APIDBUtil;
import com.adventnet.me.opmanager.server.api.APIUtil;
import com.adventnet.me.opmanager.server.report.ReportUtil;
import com.adventnet.me.opmanager.topodb.OpManagerObject;

import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class VPNTunnelMgmtHandler
{
	/**
	 * Used as a set: each agent name is stored as both key and value.
	 */
	private Map<String, String> monitorAssociatedDevices = new ConcurrentHashMap<String, String>();
	private static VPNTunnelMgmtHandler vpnTunnelMgmtHandler = null;

	private VPNTunnelMgmtHandler()
	{
	}

	/**
	 * Builds the handler on the first call; later calls return that same object.
	 */
	public static VPNTunnelMgmtHandler getInstance()
	{
		if (vpnTunnelMgmtHandler == null)
		{
			vpnTunnelMgmtHandler = new VPNTunnelMgmtHandler();
		}

		return vpnTunnelMgmtHandler;
	}

	/**
	 * Returns one map per tunnel instance, in no fixed order; the list is empty when no rows match
	 * or when the query fails.
	 */
	public List<Map<String, String>> getVPNTunnelDetails(final OpManagerObject opmObject, APIUtil apiUtil)
	{
		String statsTableName = ReportUtil.getInstance().getTodayRawTableName(opmObject.getProbeID());

		Map<String, Map<String, String>> returnMap = getInstanceAndData(opmObject.getName(), statsTableName);

		return new ArrayList<Map<String, String>>(returnMap.values());
	}

	public void reloadVPNMonitorAssociatedDevices()
	{
		loadAssociatedDevices();
	}

	private void loadAssociatedDevices()
	{
		ResultSet statsDataValuesRS = null;
		// Cleared before the query, so agents that no longer have VPN tunnel monitors drop out; if
		// the query fails, the set stays empty.
		monitorAssociatedDevices.clear();

		try
		{
			String query = "SELECT distinct(PolledData.AGENT) FROM PolledData WHERE PolledData.NAME IN ";
			query = query + "('VPNTunnelInOctet','VPNTunnelOutOctet','VPNTunnelInPackets','VPNTunnelOutPackets','VPNTunnelInDropPackets','VPNTunnelOutDropPackets')";

			statsDataValuesRS = APIDBUtil.getInstance().getResultSet(query);

			while (statsDataValuesRS.next())
			{
				// Concatenating with an empty string turns a null column value into the text
				// "null" instead of failing.
				String agentName = statsDataValuesRS.getObject(1)+"";

				monitorAssociatedDevices.put(agentName, agentName);
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		finally
		{
			try
			{
				if (statsDataValuesRS != null)
				{
					statsDataValuesRS.close();
				}
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}
		}
	}

	/**
	 * Groups the rows by instance. For example, rows (VPNTunnelInOctet, tun1, 10) and
	 * (VPNTunnelOutOctet, tun1, 20) give {tun1={vpnTunnelName=tun1, VPNTunnelInOctet=10,
	 * VPNTunnelOutOctet=20}}.
	 */
	private Map<String, Map<String, String>> getInstanceAndData(String deviceName, String statsTableName)
	{
		Map<String, Map<String, String>> lastValues = new HashMap<String, Map<String, String>>();

		ResultSet statsDataValuesRS = null;

		try
		{
			// escape quotes so the device name cannot break out of the SQL literal
			String escapedDeviceName = (deviceName != null) ? deviceName.replace("'", "''") : null;

			// A.POLLID links each raw sample to its PolledData row; InstanceData, matched on both
			// instance and poll id, supplies the tunnel instance name that becomes the grouping
			// key.
			String query = "SELECT PolledData.NAME, insdata.VALUE , A.VAL FROM PolledData INNER JOIN "+statsTableName+" A ON A.POLLID=PolledData.ID  INNER JOIN InstanceData insdata on A.INSTANCE=insdata.instance and A.POLLID = insdata.pollid  ";
			
			// TTIME >= LASTTIMEVALUE keeps only samples at or after the time recorded in
			// PolledData. A null device name is concatenated as the text null, so it matches only
			// an agent with that literal name.
			query += "WHERE A.TTIME>=PolledData.LASTTIMEVALUE  and PolledData.NAME IN ('VPNTunnelInOctet','VPNTunnelOutOctet','VPNTunnelInPackets','VPNTunnelOutPackets','VPNTunnelInDropPackets','VPNTunnelOutDropPackets') and PolledData.AGENT='"+ escapedDeviceName +"'";

			statsDataValuesRS = APIDBUtil.getInstance().getResultSet(query);
			while(statsDataValuesRS.next())
			{
				String monitorName = statsDataValuesRS.getObject(1)+"";
				String instanceName = statsDataValuesRS.getObject(2)+"";
				String monitorValue = statsDataValuesRS.getObject(3)+"";

				Map<String, String> instanceData =  lastValues.get(instanceName);
				if(instanceData == null)
				{
					instanceData = new HashMap<String, String>();
					instanceData.put("vpnTunnelName", instanceName);
					lastValues.put(instanceName, instanceData);
				}
				// There is no ORDER BY, so if several rows share a monitor and instance, whichever
				// row comes last overwrites the others.
				instanceData.put(monitorName,monitorValue);

			}	 
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		finally
		{
			try
			{
				if (statsDataValuesRS != null)
				{
					statsDataValuesRS.close();
				}
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}
		}

		// If an exception occurs partway through, the rows grouped before it are still returned.
		return lastValues;
	}

}
