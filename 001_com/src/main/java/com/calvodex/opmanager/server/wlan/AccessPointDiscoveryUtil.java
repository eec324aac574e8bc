/*
 * Discovers wireless access points under a controller, adds them to the topology, and records the
 * associated users' MAC addresses. A single instance, created under a lock, first fills the static
 * wlcDevices map (controller name to MOID) from the APObject table. discoverArubaAccessPoints
 * creates one unmanaged topology object and default interface per access point, then registers the
 * controller. It then starts a background thread that stores user-to-MAC rows for the controller
 * held in moObj. removeAPs deletes a controller's access points on its own thread and then drops
 * the controller from wlcDevices.
 */
package com.calvodex.opmanager.server.wlan;

import com.adventnet.me.opmanager.discovery.WLANDiscovery;
import com.adventnet.me.opmanager.server.api.APIUtil;
import com.adventnet.me.opmanager.server.util.OpManagerDBUtil;
import com.adventnet.me.opmanager.topodb.OpManagerObject;
import com.adventnet.me.opmanager.utils.OpManagerLogger;
import com.adventnet.nms.topodb.ManagedObject;
import com.adventnet.nms.topodb.SnmpNode;
import com.adventnet.nms.topodb.TopoAPI;
import com.adventnet.nms.util.NmsUtil;
import com.adventnet.persistence.DataAccess;
import com.adventnet.persistence.DataAccessException;
import com.adventnet.persistence.Row;
import com.adventnet.persistence.WritableDataObject;
import com.adventnet.snmp.snmp2.SnmpString;
import com.calvodex.opmanager.agent.utils.AgentDetailsUtil;

import java.net.InetAddress;
import java.net.UnknownHostException;
import java.sql.ResultSet;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;

public class AccessPointDiscoveryUtil
{
	/**
	 * Because the constructor fills wlcDevices, the first getInstance call loads the known
	 * controllers from the database.
	 */
	private AccessPointDiscoveryUtil()
	{
		mapWLCDevices();
	}

	private static AccessPointDiscoveryUtil aputil = null;
	private ManagedObject moObj;
	/**
	 * Shared by all callers and threads; it is synchronized per call, but a sequence of calls is
	 * not atomic.
	 */
	public static Map<String,Long> wlcDevices = Collections.synchronizedMap(new HashMap<String,Long>()); 

	public static synchronized AccessPointDiscoveryUtil getInstance()
	{
		if (aputil == null)
		{
			aputil = new AccessPointDiscoveryUtil();
		}
		return aputil;
	}

	private void mapWLCDevices()
	{
		ResultSet rs = null;
		try
		{
			// Lists each managed object that is the parent of at least one APObject row; if two
			// such rows share a name, the later row's MOID overwrites the earlier one.
			String qry = "select distinct mo.moid,mo.name from ManagedObject mo inner join APObject ap on mo.moid=ap.parentmoid";
			rs = NmsUtil.relapi.executeQuery(NmsUtil.relapi.getPreparedStatement(qry));
			while(rs.next())
			{
				System.err.println("******* wlan device exists");
				wlcDevices.put(rs.getString(2), rs.getLong(1));
			}
		}
		catch (Exception e)
		{
			OpManagerLogger.printErr(1,"Exception occurred while mapping WLC devices :: ", e);
		}
		finally
		{
			try
			{
				if (rs != null)
					rs.close();
			}
			catch (Exception e) {}
		}
	}
	
	/**
	 * Expects obj to be both an OpManagerObject and an SnmpNode, since it is cast to each. Each
	 * access point is handled in its own try block, so one bad entry is printed and skipped while
	 * the rest are still added.
	 */
	public void discoverArubaAccessPoints(ManagedObject obj,TopoAPI tapi)
	{
		List<Map<String, Object>> apList = WLANDiscovery.getInstance().getArubaAccessPoints(obj);
		if(apList!=null)
		{
			Long vendorID = ((OpManagerObject)obj).getVendorID();
			for (Map<String, Object> apMap : apList)
			{
				try
				{
					// adding a MANAGEDOBJECTID row generates the MOID for the new access point
					WritableDataObject wDO = new WritableDataObject();
					Row row = new Row("MANAGEDOBJECTID");
					wDO.addRow(row);
					DataAccess.add(wDO);
					// The MOID is read from the row after DataAccess.add has stored it; if a later
					// step for this access point throws, that MOID stays allocated but unused.
					Long moID = (Long) row.get("MOID");

					APObject apObj = new APObject();
					apObj.setMoID(moID);
					apObj.setParentMoID(obj.getMoID());
                    // A missing map key makes toString throw a NullPointerException, and the whole
                    // access point is skipped.
                    String ipAddress = apMap.get("wlanAPIpAddress").toString();
					apObj.setIpAddress(ipAddress);
					apObj.setMacAddress(apMap.get("instance").toString());
					// Single quotes become spaces, so O'Hare AP is stored as O Hare AP; the same
					// name is used for displayName and the default interface.
					String apName = apMap.get("wlanAPName").toString().replaceAll("'"," ");
					apObj.setName(apName);
					apObj.setGroupName(apMap.get("wlanAPGroupName").toString());
					apObj.setModel(apMap.get("wlanAPModel").toString());
					apObj.setSerialNumber(apMap.get("wlanAPSerialNumber").toString());
					apObj.setLocation(apMap.get("wlanAPLocation").toString());
					// Integer.valueOf throws NumberFormatException on non-numeric text, and the
					// access point is then skipped.
					apObj.setbuilding((Integer.valueOf(apMap.get("wlanAPBuilding").toString())));
					apObj.setFloor(Integer.valueOf(apMap.get("wlanAPFloor").toString()));
					apObj.setAPLoc(Integer.valueOf(apMap.get("wlanAPLoc").toString()));
					apObj.setNumberOfRadios(Integer.valueOf(apMap.get("wlanAPNumRadios").toString()));
					apObj.setLongitude(apMap.get("wlanAPLongitude").toString());
					apObj.setLatitude(apMap.get("wlanAPLattitude").toString());
					apObj.setAltitude(apMap.get("wlanAPAltitude").toString());
					String dnsName = null;
					try
					{
						// For an IP literal, getByName does no lookup and getHostAddress returns
						// the same address text; an unresolvable name falls back to the raw value.
						dnsName = InetAddress.getByName(apMap.get("wlanAPIpAddress").toString()).getHostAddress();  
					}
					catch (UnknownHostException e)
					{
						dnsName = apMap.get("wlanAPIpAddress").toString();
					}
					((OpManagerObject)apObj).setDnsName(dnsName);
					((OpManagerObject) apObj).setVendorID(vendorID);
					// The access point is added unmanaged, with status polling off.
					apObj.setManaged(false);
					apObj.setStatusPollEnabled(false);
					apObj.setCategory("Wireless");
					apObj.setClassname("OpManagerObject");
					apObj.setType("Unknown");
					Properties moProps = new Properties();
					moProps.setProperty("displayName", apName);
					moProps.setProperty("tester","usertest");
					moProps.setProperty("uClass","com.adventnet.me.opmanager.statuspoll.OpManagerStatusPoller");
					apObj.setProperties(moProps);
					tapi.addObject(apObj);
					// The controller's netmask is used for the access point's default interface;
					// this runs after tapi.addObject, so if it fails, the object stays in the
					// topology without that interface.
					String netMask = ((SnmpNode)obj).getNetmask();
					OpManagerDBUtil.getInstance().addDefaultInterface(apName,ipAddress,netMask);
				}
				catch(Exception e)
				{
					e.printStackTrace();
				}
			}
			// The controller is registered when the discovered list is non-empty, even if every
			// entry failed to be added.
			if(!apList.isEmpty())
			{
				wlcDevices.put(obj.getName(), obj.getMoID());
			}
			// The user-detail thread takes moObj when it is started.
			moObj=obj;
			addArubaUserDetails();
		}
	}

	/**
	 * Sets the shared moObj and then starts the user-detail thread for that device.
	 */
	public void addArubaUserDetails(ManagedObject mo)
	{
		this.moObj = mo;
		addArubaUserDetails();
	}
	
	private void addArubaUserDetails() 
	{
		// Copied into a final local before the thread starts, so a later change to moObj by
		// another call does not change which device this thread queries.
		final ManagedObject mo = moObj;
		try
    	{
			new Thread()
			{
				public void run()
				{
					List<Map<String, Object>> userList = WLANDiscovery.getInstance().getArubaUserDetails(mo);
					for (Map<String, Object> userMap : userList)
					{
						try
						{
							String userName = userMap.get("userName").toString();
							WritableDataObject wDO = new WritableDataObject();
							Row row = new Row("UserMACAssociation");
							// A blank or whitespace-only user name is left unset, so only the MAC
							// address is written for that row.
							if (userName != null && !"".equals(userName.trim()))
								row.set("USERNAME", userName);
							row.set("MACADDRESS", ((SnmpString) userMap.get("userPhyAddress")).toByteString());
							wDO.addRow(row);
							// Each user is written in its own add call; a DataAccessException is
							// logged and the loop goes on with the next user.
							DataAccess.add(wDO);
						}
						catch (DataAccessException e)
						{
							OpManagerLogger.printErr(4, "Exception occurred while adding MAC address :: ", e);
						} 
						catch (Exception e)
						{
							e.printStackTrace();
						}
					}
				}
			}.start();
    	}
    	catch(Exception e)
    	{
    		e.printStackTrace();
    	}
	
		
	}
	
	/**
	 * Returns at once while deletion runs on a new thread; a null controller name makes the thread
	 * do nothing.
	 */
	public void removeAPs(String wlcName)
	{
		new Thread()
		{
			public void run()
			{
				if(wlcName!=null)
				{
					// escape quotes so the controller name cannot break out of the SQL literal
					String delQry = "select name from APObject where parentmoid=(select moid from ManagedObject where name='"+wlcName.replace("'", "''")+"')";
					ResultSet rs = null;
					try
					{
						rs = NmsUtil.relapi.executeQuery(NmsUtil.relapi.getPreparedStatement(delQry));
						TopoAPI topoAPI = (TopoAPI)NmsUtil.getAPI("TopoAPI");
						while(rs.next())
						{
							String name = rs.getString(1);
							String moid = AgentDetailsUtil.getMOIDFromDeviceName(name);
							if(NmsUtil.leeEnabled)
							{
								// The dials map entry is removed only when leeEnabled is set.
								APIUtil.dialsMap.remove(name);
							}
							topoAPI.deleteObjectAndSubElements(name);
							AgentDetailsUtil.removeDeviceMapping(moid);
						}
						// Reached only when every access point was deleted without an exception;
						// otherwise, the controller stays in wlcDevices.
						wlcDevices.remove(wlcName);
					}
					catch (Exception e)
					{
						OpManagerLogger.printErr(1, "Exception occurred while deleting Access Points ", e);
					}
					finally
					{
						try
						{
							if(rs!=null)
								rs.close();	
						}
						catch(Exception e){}
						
					}
				}
			}
		}.start();
	}
}
