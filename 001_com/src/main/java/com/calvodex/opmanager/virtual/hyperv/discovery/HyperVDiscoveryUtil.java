/*
 * Checks over WMI whether a host runs HyperV, discovers HyperV hosts and their VMs as network
 * devices, turns their managed objects into HyperV hosts or VMs with matching polled data, and
 * reverts that work when a host or VM object is deleted. Discovery goes from
 * checkAndDiscoverDevice or discoveryAllVMs through name resolution, where getResolvedAddrList
 * runs the lookups on a thread pool, then a database check for addresses already present, then the
 * platform's network discovery. Managed objects are changed by checking them out through TopoAPI,
 * saving them and unlocking them in finally blocks. The single instance shares the WMI fetcher,
 * TopoAPI and PollAPI handles gathered once in its constructor, and many methods log their own
 * exceptions rather than throw.
 */
package com.calvodex.opmanager.virtual.hyperv.discovery;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.Join;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.SortColumn;
import com.adventnet.ds.query.Table;
import com.adventnet.me.opmanager.server.devicetype.DevicePackageHandler;
import com.adventnet.me.opmanager.server.discovery.Discovery;
import com.adventnet.me.opmanager.server.discovery.DiscoveryUtil;
import com.adventnet.me.opmanager.server.discovery.NetworkDiscovery;
import com.adventnet.me.opmanager.server.discovery.OSFinder;
import com.adventnet.me.opmanager.server.util.DiscoverySettingsApi;
import com.adventnet.me.opmanager.server.util.MODBUtil;
import com.adventnet.me.opmanager.server.util.OpManagerDBUtil;
import com.adventnet.me.opmanager.topodb.OpManagerObject;
import com.adventnet.me.opmanager.wmi.WMIDataFetcherInterface;
import com.adventnet.me.opmanager.wmi.WMIDataFetcherUtil;
import com.adventnet.nms.poll.PollAPI;
import com.adventnet.nms.poll.PolledData;
import com.adventnet.nms.topodb.ManagedObject;
import com.adventnet.nms.topodb.TopoAPI;
import com.adventnet.nms.util.NmsUtil;
import com.adventnet.nms.util.PureServerUtils;
import com.adventnet.nms.util.WatchUtil;
import com.adventnet.persistence.DataAccess;
import com.adventnet.persistence.DataAccessException;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.calvodex.opmanager.nutanix.NutanixConstants;
import com.calvodex.opmanager.virtual.hyperv.etypes.HyperVHostObject;
import com.calvodex.opmanager.virtual.hyperv.etypes.HyperVVMObject;
import com.calvodex.opmanager.virtual.hyperv.events.HyperVEventMonitor;
import com.calvodex.opmanager.virtual.hyperv.util.HyperVTables;
import com.calvodex.opmanager.virtual.util.VMDiscoveryStatus;
import com.calvodex.opmanager.virtual.util.VirtualLogger;
import com.calvodex.opmanager.virtual.util.VirtualizationUtil;
import com.calvodex.opmanager.vservers.util.VIEntityUtil;
import com.me.opmanager.extranet.remote.communication.fw.MonitorNotifier;

import java.net.InetAddress;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Vector;
import java.util.concurrent.Callable;
import java.util.concurrent.CompletionService;
import java.util.concurrent.ExecutorCompletionService;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.atomic.AtomicInteger;

import javax.swing.table.DefaultTableModel;

public class HyperVDiscoveryUtil {
	/**
	 * Created lazily; volatile so the double-checked read in getInstance never sees a partly built
	 * object.
	 */
	private static volatile HyperVDiscoveryUtil util = null;
	
	/**
	 * WMI fetcher that isHyperVMachine and getHyperVType use to run WMI class queries against a
	 * remote host.
	 */
	private WMIDataFetcherInterface df;
	
	/**
	 * Topology and poll handles are looked up by name from NmsUtil once, in the constructor, and
	 * shared by every later call on the instance.
	 */
	private TopoAPI topoAPI = null;
	private PollAPI pollAPI = null;
	
	/**
	 * Double-checked locking: the unsynchronized null test keeps later calls lock-free, and the
	 * second test inside the lock stops two threads that both saw null from each building an
	 * instance.
	 */
	public static HyperVDiscoveryUtil getInstance(){
		if(util == null){
			synchronized (HyperVDiscoveryUtil.class) {
				util = util == null ? new HyperVDiscoveryUtil() : util;
			}
		}
		return util;
	}
	
	private HyperVDiscoveryUtil() {
		pollAPI = (PollAPI)NmsUtil.getAPI("PollAPI");
		df = WMIDataFetcherUtil.getWMIDataFetcherInterface();
		topoAPI = (TopoAPI)NmsUtil.getAPI("TopoAPI");
	}
	
	/**
	 * Loads the credential rows whose names are in credentialName and whose TYPE is Windows,
	 * joined on CREDENTIALID to their CommonCredential rows; isHyperVConnectable reads USERNAME
	 * and PASSWORD from those. Database errors are thrown to the caller.
	 */
	public DataObject getWMICredentialDO(String [] credentialName) throws DataAccessException{
		SelectQuery sq = new SelectQueryImpl(new Table("CredentialManager"));
        sq.addSelectColumn(new Column("CredentialManager", "*"));
        sq.addSelectColumn(new Column("CommonCredential", "*"));
        sq.addJoin(new Join("CredentialManager", "CommonCredential", new String[] {"CREDENTIALID"}, 
           	 new String[] {"CREDENTIALID"}, 2));
        
        Criteria criteria = new Criteria(new Column("CredentialManager", "CREDENTIALNAME"), credentialName,8);
        criteria = criteria.and(new Criteria(new Column("CredentialManager", "TYPE"), "Windows", 0));
     	sq.setCriteria(criteria);
     	
     	return DataAccess.get(sq);
	}
	
	/**
	 * Passes a null type so the three-argument form looks the HyperV type up itself.
	 */
	public boolean isHyperVMachine(String ipAddress,Properties props){
		return isHyperVMachine(ipAddress,props,null);
	}
	/**
	 * Returns true only when a WMI query for Msvm_ComputerSystem.Description returns and its first
	 * row can be read. A failed connection, an empty result or a missing column all end in the
	 * catch and give false.
	 */
	public boolean isHyperVMachine(String ipAddress,Properties props,String type){
		boolean isHyperV = false;
		ArrayList<String> variableColumns = new ArrayList<String>();
		variableColumns.add("Description");
		Properties dataFetchProps = WMIDataFetcherUtil.getDataFetcherProps(ipAddress,props ,"Msvm_ComputerSystem",variableColumns);
		
		DefaultTableModel wmiOpTableModel = null;
        try {
        	// A caller that already knows the type skips the extra build-number query.
        	if(type==null) {
        		type = getHyperVType(ipAddress,  props);
        		VirtualLogger.logHyperVOut(1, "HyperV Server type for host " + ipAddress + " is " + type);
        	}
			// HYPERV2 queries the V2 namespace; any other type string, HYPERV1 included, uses
			// ROOT\\VIRTUALIZATION.
			if(type.equals("HYPERV2")){
				dataFetchProps.setProperty("NAME_SPACE", "ROOT\\VIRTUALIZATION\\V2");
			}else{
				dataFetchProps.setProperty("NAME_SPACE", "ROOT\\VIRTUALIZATION");
			}
			wmiOpTableModel = df.getWMIDataAsTableModel(dataFetchProps);
	        // getValueAt throws for row 0 of an empty result, and findColumn returns -1 for an
	        // absent column, which also throws, so both cases land in the catch.
	        String description=wmiOpTableModel.getValueAt(0, wmiOpTableModel.findColumn("Description")).toString();
	        VirtualLogger.logHyperVOut(1, "HyperV Server description for host " + ipAddress + " is " + description);
	        isHyperV = true;
		}catch(Exception ex){
			VirtualLogger.logHyperVError(1, "Exception while validating HyperV Server.", ex);
		}
		
		
        return isHyperV;
	}
	/**
	 * Picks HYPERV2 or HYPERV1 from the Win32_OperatingSystem build number read in ROOT\\CIMV2.
	 * Example: build 14393 or 9600 gives HYPERV2, 9200 gives HYPERV1. Any failure, a non-numeric
	 * build string included, leaves the flag false, so the result falls back to HYPERV1 and is
	 * never null.
	 */
	public String getHyperVType(String ipAddress,Properties props){
		boolean isHyperV2 = false;
		try{
			ArrayList<String> variableColumns = new ArrayList<String>();
			variableColumns.add("BuildNumber");
			Properties dataFetchProps = WMIDataFetcherUtil.getDataFetcherProps(ipAddress,props ,"Win32_OperatingSystem",variableColumns);
			dataFetchProps.setProperty("NAME_SPACE", "ROOT\\CIMV2");
			DefaultTableModel wmiOpTableModel = df.getWMIDataAsTableModel(dataFetchProps);
	        String buildNumber=wmiOpTableModel.getValueAt(0, wmiOpTableModel.findColumn("BuildNumber")).toString();
	        
	        if(Integer.valueOf(buildNumber) >= 9600){
	        	isHyperV2 = true;
	        }
	        VirtualLogger.logHyperVOut(1, "HyperV Server buildNumber HyperVType for host " + ipAddress
	        		+ " is " + buildNumber);
		}catch(Exception ex){
			VirtualLogger.logHyperVError(1, "Exception while finding HyperV Server type.", ex);
		}
		String hyperVType = isHyperV2 ? "HYPERV2" : "HYPERV1";
		VirtualLogger.logHyperVOut(1, "HyperV Discovery hyperVType for " + ipAddress + " is " + hyperVType);
		return hyperVType;
	}
	
	/**
	 * Delegates with forceDiscover false, so a device not yet in the database is only looked up,
	 * never discovered.
	 */
	public Map<String, Object> checkAndDiscoverDevice(String deviceName, String ipAddress, String netMask, String[] credentials,
			Map<String, Object> props,boolean isVM) throws Exception{
		return checkAndDiscoverDevice( deviceName,  ipAddress,  netMask,  credentials,props, isVM,Boolean.FALSE);
	}
	
   /**
    * Delegates with isRediscovery false, so the name is resolved and checked against existing
    * nodes first.
    */
   public Map<String, Object> checkAndDiscoverDevice(String deviceName, String ipAddress, String netMask, String[] credentials,
   		Map<String, Object> props,boolean isVM,boolean forceDiscover) throws Exception{
   	return checkAndDiscoverDevice( deviceName,  ipAddress,  netMask,  credentials, props, isVM, forceDiscover,false);
   }
   /**
    * Returns isDeviceDiscovered, isDeviceExists, moName and moId, plus message when discovery ran
    * or an existing node was found. moId starts at -4 and keeps that value unless
    * getManagedObjectProps finds a managed object for the DNS name.
    */
   public Map<String, Object> checkAndDiscoverDevice(String deviceName, String ipAddress, String netMask, String[] credentials,
   		Map<String, Object> props,boolean isVM,boolean forceDiscover,boolean isRediscovery) throws Exception{
	   	boolean isDeviceDiscovered = false;
	   	boolean isDeviceExists = false;
	   	String message = null;
	   	
	   	Map<String, Object> valuesMap = new HashMap<String, Object>(3);
	   	valuesMap.put("moId", -4L);
	   	
   		String resolvedIp = null;
   		// On rediscovery both flags are set true up front, which also keeps the forced discovery
   		// branch below from running.
   		if(!isRediscovery){
   			resolvedIp = WatchUtil.getIP(deviceName);
	   		// The existence check runs only for addresses DiscoverySettingsApi.checkIP accepts;
	   		// otherwise isDeviceExists stays false and forced discovery may still be tried.
	   		if(DiscoverySettingsApi.getHandle().checkIP(resolvedIp)){
		   		// checkDeviceExists never puts a message key, so message is null here and a null
		   		// is stored under message.
		   		Map<String, String> valMap = checkDeviceExists(deviceName);
		   		String moName = valMap.get("moName");
		   		message = valMap.get("message");
		   		
		   		isDeviceExists = moName != null;
		   		// These values are written again below; only the message entry survives as set
		   		// here.
		   		if(isDeviceExists){
		   			valuesMap.put("isDeviceExists", isDeviceExists);
		   			valuesMap.put("isDeviceDiscovered", isDeviceDiscovered);
		   			valuesMap.put("message", message);
		   		}
	   		}
   		}else{
   			isDeviceDiscovered = true;
   			isDeviceExists = true;
   		}
   		
   		// The canonical name is taken before discovery and again after a successful forced
   		// discovery; the MO lookup below uses whichever name is current.
   		String dnsName = getDnsName(deviceName);
   		
   		// Forced discovery runs only when forceDiscover is set and the device is neither known nor
   		// flagged discovered. Example: a new host with forceDiscover true goes through
   		// discoverDevice, while the same call on rediscovery skips it.
   		if((!isDeviceExists && !isDeviceDiscovered)  && forceDiscover)  {
   			VirtualLogger.logHyperVOut(4, "HyperV device not exists and not discovered and trying force discovery::::");
   			Map<String, Object>  discoverMap = discoverDevice(deviceName,credentials,netMask,isVM);
	   		VirtualLogger.logHyperVOut(4, "HyperV discovery discoverMap::::" + discoverMap);
	   		// discoverDevice always stores a Boolean under this key, so the unboxing never sees
	   		// null.
	   		isDeviceDiscovered = (Boolean)discoverMap.get("isDeviceDiscovered");
	   		dnsName = isDeviceDiscovered ? getDnsName(deviceName) : dnsName;
	   		valuesMap.put("message", discoverMap.get("message"));
   		}
   		
	   	// The MO is looked up by DNS name whether or not discovery ran, so an already managed
	   	// device still returns its moName and moId.
	   	Map<String, Object> moProps =  getManagedObjectProps(dnsName);
	   	VirtualLogger.logHyperVOut(4, "HyperV moProps for dnsName " + dnsName +  " is ::::" + moProps);
	   	String moName = (String)moProps.get("moName");
	   	Long moId = (Long)moProps.get("moId");
	   	moId= moId!=null ? moId: -4L;
	   	
	   	
	   	valuesMap.put("isDeviceDiscovered", isDeviceDiscovered);
	   	valuesMap.put("isDeviceExists", isDeviceExists);
	   	valuesMap.put("moName",moName);
	   	valuesMap.put("moId", moId);
	   	
	   	return valuesMap;
   }
   
   /**
    * Starts network discovery for the VMs of one host that are not yet linked to a managed object
    * and whose addresses are not already in TopoObject. Each VM name from vmObjMap is swapped for
    * its entry in discoverVMMap when one exists. Errors are logged, not thrown, and the result set
    * is closed in finally.
    */
   public void discoveryAllVMs(HyperVHostObject hostObj,Map<String, HyperVVMObject> vmObjMap, Map<String, String> discoverVMMap,
			String[] credentialList) {
		Long hostID = hostObj.getHostId();
		String hostDnsName = hostObj.getDnsName();
		ResultSet rs=null;
		try {			
			List<String> vmstoBeDiscoverd = new ArrayList<String>();
			// Without a positive host ID nothing is excluded, so every VM in vmObjMap becomes a
			// candidate.
			if (hostID != null && hostID > 0) {
				// Lists VMs of this host whose map row has a MOID other than -4; with the LEFT
				// JOIN, a VM with no map row has a NULL MOID, which fails the != test, so it is
				// not listed and remains a candidate.
				String query = "select HypervVMProps.VMNAME from HypervVMProps INNER JOIN HypervHostProps ON HypervVMProps.HOSTID = HypervHostProps.HOSTID "
						+ "LEFT JOIN HyperVEntityMOMap ON HypervVMProps.VMID = HyperVEntityMOMap.ENTITYID  WHERE HypervHostProps.HOSTID ="
						+ hostID + " AND HyperVEntityMOMap.MOID != -4";
				 rs = NmsUtil.relapi.query(query);
	
				if (rs != null) {
					while (rs.next()) {
						vmstoBeDiscoverd.add(rs.getString("VMNAME"));
					}
				}
			}
			
			List<String> vms = new ArrayList<String>();
			for (Map.Entry<String, HyperVVMObject> vmObjEntry : vmObjMap.entrySet()) {
				HyperVVMObject vmObj = vmObjEntry.getValue();
				String vmName = vmObj.getVmName();
				// The exclusion test uses the VM name before any swap to a discovery name, so it
				// compares getVmName against VMNAME.
				if (!vmstoBeDiscoverd.contains(vmName)) {
					if (discoverVMMap.containsKey(vmName)) {
						vms.add(discoverVMMap.get(vmName));
					} else {
						vms.add(vmName);
					}
				}
			}
			
			// Names that do not resolve drop out here; the two returned lists are filled together,
			// so names and addresses share indexes.
			Map<String, java.util.List<String>> vmList = getResolvedAddrList(vms);
			List<String> vmIpList = vmList.get("resolvedAddrs");
			List<String> vmNameList  = vmList.get("resolvedVms");
			VirtualLogger.logHyperVOut(4, "HyperV resolved vmIpList " + vmIpList);
			VirtualLogger.logHyperVOut(4, "HyperV resolved vmNameList " + vmNameList);
			List<String> existIpList = getExistingIPLists(vmIpList);
			// The status tracker receives every resolved VM name, including those whose address is
			// filtered out next.
			VMDiscoveryStatus.getInstance().setDiscoveredDevicesList(hostDnsName,vmNameList);
			if (existIpList != null) {
				// getExistingIPLists can return vmIpList itself, so a copy is iterated to avoid a
				// ConcurrentModificationException; in that case every address is removed and no
				// discovery starts.
				for (String existingIp : new ArrayList<String>(existIpList)) {
					if (vmIpList.contains(existingIp)) {
						vmIpList.remove(existingIp);
					}
				}
			}
			VirtualLogger.logHyperVOut(4, "HyperV Network discovery initiated for vms host " + hostDnsName);
			if(vmIpList.size() > 0){
				VirtualLogger.logHyperVOut(4, "HyperV Network discovery initiated with vms " + vmIpList);
				NetworkDiscovery.getInstance().startDevicesDiscovery(vmIpList, credentialList, "255.255.255.0");
			}else{
				VirtualLogger.logHyperVOut(4, "HyperV Network discovery not initiated as vms count is zero ");
			}

		} catch (Exception ex) {
			VirtualLogger.logHyperVError(1, "HyperV Discovery Error occurred while adding VMs ", ex);
		}
		finally{
			OpManagerDBUtil.getInstance().closeResultSetAndStmt(rs,null);
		}
	}
   /**
    * Runs an Nmap discovery for one device and adds it through DiscoverySettingsApi, returning
    * message and isDeviceDiscovered. A result containing success or Node already exists in the
    * database counts as discovered and is replaced by the matching localized text; any other
    * result is kept raw with the flag false, an empty scan leaves message null, and an exception
    * gives the not-reachable text.
    */
   public Map<String, Object>  discoverDevice(String deviceName,String[] credentials,String netMask,boolean isVM){
   	 	String message = null;
   		boolean isDeviceDiscovered =false;
   		Map<String, Object>  discoverMap = new HashMap<String, Object> ();
   		
   		try{
   		Discovery disc = new Discovery();
   		// A null or blank mask defaults to 255.255.255.0.
   		netMask = (VirtualizationUtil.isNullOrBlank(netMask)) ? "255.255.255.0" : netMask;
   		// Credentials are not passed for VM Manager Plus
   		if(NmsUtil.isVMManagerPlus){
   			credentials = null;
   		}
   		HashMap masterMap = disc.performNmapDiscoveryForADevice(deviceName, netMask,credentials);
   		if(masterMap != null && !masterMap.isEmpty()){
	   		// The network ID is read from the same Discovery instance after the scan and passed to
	   		// addDevice as the range ID.
	   		long rangeID = disc.getNetworkID();
	   		Properties resProp = DiscoverySettingsApi.getHandle().addDevice(masterMap,deviceName,
	   				  credentials,rangeID);
	   		if(resProp != null && !resProp.isEmpty()) {
	   			message = resProp.getProperty("result");
	   			if(!VirtualizationUtil.isNullOrBlank(message) && (message.contains("success") || message.contains("Node already exists in the database"))) {
	   				// success is tested first, so a result containing both strings is reported as
	   				// a new device.
	   				if(message.contains("success")) {
	   					message = NmsUtil.GetString("webclient.vimonitor.devices.vm.discovery.newdevice");
	   				}
	   				else if(message.contains("Node already exists in the database")){
	   					message = NmsUtil.GetString("webclient.vimonitor.devices.vm.discovery.existingdevice");
	   				}
	   				isDeviceDiscovered = Boolean.TRUE;
	   			}
	   		}
   		}
   	}catch(Exception ex){
   		message = NmsUtil.GetString("webclient.admin.addnode.error.notreachable");
   		VirtualLogger.logHyperVError(1, "Exception while discoverting HyperV device " + deviceName
   				+ " and isVM "+isVM, ex);
   	}
   		discoverMap.put("message", message);
   		discoverMap.put("isDeviceDiscovered", isDeviceDiscovered);
   		return discoverMap;
   }
   /**
    * Returns moName for the first node whose IP equals the resolved address, or an empty map. The
    * lookup runs only when the name is a present managed object or DiscoverySettingsApi treats it
    * as a DNS name; an unresolvable name throws from InetAddress.getByName to the caller.
    */
   public Map<String, String> checkDeviceExists(String deviceName) throws Exception{
   	  Map<String, String> deviceProps = new HashMap<String, String>(2);
   	  if(topoAPI.isManagedObjectPresent(deviceName) || DiscoverySettingsApi.getHandle().isItDNSName(deviceName)) {
   		  String ipAddress = InetAddress.getByName(deviceName).getHostAddress();
   		  Properties criteria = new Properties();
       	  criteria.put("ipAddress", ipAddress);
        	  criteria.put("isNode","true");
        	  Vector devicesInDB = topoAPI.getObjectNamesWithProps(criteria);
        	  int size = devicesInDB.size();
        	  if(size > 0) {
        		  String objectName = (String) devicesInDB.elementAt(0);
    		      deviceProps.put("moName", objectName);
        	  }
        }
   	  return deviceProps;
   }
   
   /**
    * Returns the textual address for a host name or literal IP, or null when resolution fails; a
    * failure is logged once without and once with the exception.
    */
   public String getIpAddress(String deviceName){
   	   String ipAddress = null;
   	   try{
		   InetAddress inetAddr = InetAddress.getByName(deviceName);
		   ipAddress = inetAddr.getHostAddress();
	   }catch(Exception ex){
		   VirtualLogger.logHyperVError(1, "Exception while getting ipaddress for "+deviceName );
		   VirtualLogger.logHyperVError( 4, "Exception while getting ipaddress for "+deviceName, ex );
	   }
	   return ipAddress;
   }
   /**
    * Returns the canonical host name, which is the literal address when reverse lookup finds no
    * name; a failed forward lookup returns deviceName unchanged. getResolvedVMsforDiscover relies
    * on this by comparing the result with its input.
    */
   public String getDnsName(String deviceName){
   	   String dnsName = deviceName;
	   try{
		   InetAddress inetAddr = InetAddress.getByName(deviceName);
		   dnsName = inetAddr.getCanonicalHostName();
	   }catch(Exception ex){
		   VirtualLogger.logHyperVError(1, "Exception while getting dnsname for "+deviceName );
		   VirtualLogger.logHyperVError( 4, "Exception while getting dnsname for "+deviceName, ex );
	   }
	   return dnsName;
   }
  
   /**
    * Returns moName and moId of the managed object whose node DNS name matches name, or an empty
    * map when none matches or the query fails. Only the first row is read, and on PostgreSQL ilike
    * makes the match ignore case.
    */
   public Map<String, Object> getManagedObjectProps(String name){
		Map<String, Object> moProps = new HashMap<String, Object>();
		String dbType = PureServerUtils.getDatabaseName();
		String like = "POSTGRESQL".equals(dbType)?"ilike":"like";
		// Quotes are doubled so the name stays inside the SQL literal
		String escapedName = name == null ? null : name.replace("'", "''");
		String query = "select ManagedObject.NAME,ManagedObject.MOID from ManagedObject, Node WHERE ManagedObject.NAME=Node.NAME and Node.DNSNAME "+like+" '" + escapedName + "'";		
		ResultSet rs = null;
		try{
			rs = NmsUtil.relapi.query(query);
			if(rs.next()){
				moProps.put("moName", rs.getString("NAME"));
				moProps.put("moId",rs.getLong("MOID"));
			}
		}catch(Exception ex){
			VirtualLogger.logHyperVError(1, "HyperV Discovery Error while getting ManagedObjectProperies for "+name,ex);
		}finally{
            OpManagerDBUtil.getInstance().closeResultSetAndStmt(rs,null);
		}
		
		return moProps;
	}
	
	/**
	 * Turns a discovered node into a HyperV host: fills an Unknown category and type, sets vendor,
	 * status poller class and virtual type, saves and unlocks it, removes host-level VIWMI polled
	 * data, and applies the HyperV-Host template when applyPd is set. Nothing changes when the
	 * object is missing or already has the HyperV-Host virtual type.
	 */
	public void updateHyperVHostMO(String hostName,boolean applyPd) {
		OpManagerObject opmObj=null;
		try{
			
			// checkOut locks the object, and every path that gets a non-null object reaches an
			// unlock in a finally block.
			opmObj = (OpManagerObject) topoAPI.checkOut(hostName, 5);
			VirtualLogger.logHyperVOut(1, "HyperV Discovery apply motype for host "+hostName );
			if (opmObj == null) {
				return;
			}
			
			if(!opmObj.getVirtualType().equals("HyperV-Host")){
				opmObj.getDnsName();
				String moName = opmObj.getName();
				VirtualLogger.logHyperVOut(1, "HyperV Discovery appy moType for moName "+moName);
				opmObj.setDisplayName(opmObj.getDisplayName());
	
				if (opmObj.getCategory().equalsIgnoreCase("Unknown")) {
					opmObj.setCategory("Server");
				}
				if (opmObj.getType().equalsIgnoreCase("Unknown")) {
					opmObj.setType("HyperV-Host");
				}
	
				// A null vendor lookup is stored as -1.
				Long vendorID = DevicePackageHandler.getInstance().getVendorID("Microsoft");
				if (vendorID == null)
					vendorID = -1L;
				
				opmObj.setVendorID(vendorID);
	
				opmObj.setUClass("com.adventnet.me.opmanager.statuspoll.OpManagerStatusPoller");
				opmObj.setStatusPollEnabled(Boolean.FALSE);
				
				
				// An object whose virtual type is the NutanixConstants host type keeps it, though
				// its other fields are still rewritten.
				if(!opmObj.getVirtualType().equals(NutanixConstants.nutanix_HOST)){
					opmObj.setVirtualType("HyperV-Host");
				}
				
				
				// The save has its own try so a failed update still unlocks the object and the
				// polled-data cleanup below still runs.
				try {
					topoAPI.updateObject(opmObj, false, true);
				}catch(Exception ex){
					VirtualLogger.logHyperVError(1, "HyperV Discovery Error while updating mo type for host "+hostName,ex);
				}finally {
					if(opmObj != null) {
						topoAPI.unlock(opmObj);
					}
				}
				
				// Match criteria for the polled data removed: VIWMI entries parented by this MO,
				// with an empty report server and the community from the HostSystem entry of
				// vmcomprop.
				Properties match = new Properties();
				match.setProperty("reportServer", "");
				match.setProperty("protocol", "VIWMI");
				match.setProperty("parentObj", moName);
				match.setProperty("community", VirtualizationUtil.vmcomprop.getProperty("HostSystem"));
				VIEntityUtil.removePolledDatas(match);
	
								
				if(applyPd){
					VirtualizationUtil.applyMOType(moName, "HyperV-Host");
					VirtualLogger.logHyperVOut(1, "HyperV Discovery moType applied successfully for "+hostName);
				}
			}
		}catch(Exception ex){
			VirtualLogger.logHyperVError(1, "HyperV Discovery Error while updating mo type for host "+hostName,ex);
		}finally {
			if(opmObj != null) {
				try{
					topoAPI.unlock(opmObj);
				}catch(Exception ex){
					
				}
			}
		}
	}
	
	/**
	 * Marks a discovered node as a HyperV VM, then aligns its polled data with the host given by
	 * hostMoid. A VM already typed HyperV-VM is left as it is, polled data included.
	 */
	public void updateHyperVVMMO(String vmName,Long hostMoid) {
		OpManagerObject opmObj=null;
		try{
			opmObj = (OpManagerObject) topoAPI.checkOut(vmName, 5);
			VirtualLogger.logHyperVOut(1, "HyperV Discovery apply motype for vm "+vmName );
			if (opmObj == null) {
				return;
			}
			String moName = null;
			if(!opmObj.getVirtualType().equals("HyperV-VM")){
				moName = opmObj.getName();
				VirtualLogger.logHyperVOut(1, "HyperV Discovery moType applied successfully for moName "+moName);
				opmObj.setDisplayName(opmObj.getDisplayName());
	
				if (opmObj.getCategory().equalsIgnoreCase("Unknown")) {
					opmObj.setCategory("Server");
				}
				
				opmObj.setUClass("com.adventnet.me.opmanager.statuspoll.OpManagerStatusPoller");
				opmObj.setStatusPollEnabled(Boolean.FALSE);
				opmObj.setVendorID(opmObj.getVendorID());
				opmObj.setVirtualType("HyperV-VM");
				
				try {
					topoAPI.updateObject(opmObj, false, true);
				}catch(Exception ex){
					VirtualLogger.logHyperVError(1, "HyperV Discovery Error while updating mo type for vm "+vmName + ": mo :" + moName,ex);
				}finally {
					if(opmObj != null) {
						topoAPI.unlock(opmObj);
					}
				}
				VirtualLogger.logHyperVOut(1, "HyperV Discovery mo Type applied successfully for vm "+moName);
			}
			// moName is set only inside the branch above, so polled data is checked only after a
			// type change.
			if(moName!=null){
				checkAndUpdatePolledData(moName, "HyperV-VM", hostMoid);
			}
			
		}catch(Exception ex){
			VirtualLogger.logHyperVError(1, "HyperV discovery Error while updating mo type for "+vmName,ex);
		}finally {
			if(opmObj != null) {
				try{
					topoAPI.unlock(opmObj);
				}catch(Exception ex){
					
				}
			}
		}
	}
	
	/**
	 * For an MO with VIWMI polled data, removes entries whose name lacks HyperV-vm and points the
	 * rest at the host MO as reporting server; with no such data it applies the given template
	 * instead. Example: an entry already reporting through the host's MO name is skipped, while
	 * one reporting through another server gets a null owner and the host name. Single remove or
	 * modify failures are ignored so the loop goes on.
	 */
	private void checkAndUpdatePolledData(String moName, String moVirtualTemplateType, Long hostMoid) {
		try {
			Properties matchProps=new Properties();
			matchProps.setProperty("protocol", "VIWMI");
			matchProps.setProperty("parentObj", moName);
			Vector<PolledData> existPDs = VirtualizationUtil.getVirtualEntityPolledData(matchProps);
			
			if (existPDs != null && existPDs.size() != 0) {
				String hostMO = MODBUtil.getInstance().getMONameForId(hostMoid);
				for (PolledData pd : existPDs) {
					String checkRServer = pd.getReportingServer();
					if(pd.getName().indexOf("HyperV-vm") == -1){
						try {
							pollAPI.removePoll(pd.getKey());
						} catch(Exception e) {}
						continue;
					}
					// A blank reporting server is always reassigned; only a non-blank one equal to
					// the host name is skipped.
					if(checkRServer != null && !"".equals(checkRServer)) {
						if(hostMO.equals(checkRServer)) {
							continue;
						}
					}
					pd.setOwnerName(null);
					pd.setReportingServer(hostMO);
					try {
						pollAPI.modifyPoll(pd);
					} catch(Exception e) {}
				}
			} else {
				VirtualizationUtil.applyMOType(moName, moVirtualTemplateType);
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}
	
	
	
	/**
	 * Returns COLLECTDATANAME values of WMIPolledData matched against collectDataPrefix with *
	 * appended, sorted ascending. On error it logs and returns the names gathered so far.
	 */
	public List<String> getCollectDataNames(String collectDataPrefix) {
		List<String> collectDataList = new ArrayList<String>();
		try {
			SelectQuery sq = new SelectQueryImpl(new Table("WMIPolledData"));
			sq.addSelectColumn(new Column("WMIPolledData", "*"));
			Column sortCol = new Column("WMIPolledData", "COLLECTDATANAME");
			sq.addSortColumn(new SortColumn(sortCol, true));
			Criteria criteria = new Criteria(new Column("WMIPolledData", "COLLECTDATANAME"), collectDataPrefix + "*", 2);
			sq.setCriteria(criteria);
			DataObject dObj = DataAccess.get(sq);
			Iterator<Row> itr = dObj.getRows("WMIPolledData");
			while (itr.hasNext()) {
				Row collectDataRow = itr.next();
				collectDataList.add((String) collectDataRow.get("COLLECTDATANAME"));
			}
		} catch (Exception ex) {
			VirtualLogger.logHyperVError(1, "Exception while getting collectData", ex);
		}

		return collectDataList;
	}

	/**
	 * Fetches the WMIClass and WMIPolledData rows for one collect data name, or logs and returns
	 * null when the fetch fails.
	 */
	public DataObject getCollectDataDO(String collectDataName) {
		try {
			List<String> tableList=new ArrayList<String>();
			tableList.add("WMIClass");
			tableList.add("WMIPolledData");
			return DataAccess.get(tableList,new Criteria(new Column("WMIPolledData", "COLLECTDATANAME"), collectDataName, 0));
		} catch (Exception ex) {
			VirtualLogger.logHyperVError(1, "Exception while getting collectData for prefix name" + collectDataName, ex);
		}
		return null;

	}
	
	

	/**
	 * For each MO name in the map values, removes the VIWMI polled data whose agent is that name.
	 * An exception while fetching for one MO ends the loop, so later MOs keep their data.
	 */
	public void deleteHyperVPolledData(Map<Long, Object> moMap) {
		try {
			for (Map.Entry<Long, Object> moVm : moMap.entrySet()) {
				Long moId = moVm.getKey();
				String moName = (String)moVm.getValue();
				Properties matchProp = new Properties();
				matchProp.setProperty("agent", moName);
				matchProp.setProperty("protocol", "VIWMI");
				deletePolledData(matchProp);
			}
		} catch (Exception ex) {
			VirtualLogger.logHyperVError(1, "Exception while deleting HyperV polledData for moMap::::" + moMap, ex);
		}
	}

	/**
	 * A null result from getObjects means nothing to delete; single removePoll failures are logged
	 * and skipped so the rest are still removed.
	 */
	private void deletePolledData(Properties matchProp) throws Exception {
		PollAPI pollAPI = (PollAPI) NmsUtil.getAPI("PollAPI");
		Vector<PolledData> pdKeyVector = pollAPI.getObjects("PolledData", matchProp);
		if (pdKeyVector == null) {
			return;
		}

		for (PolledData pd : pdKeyVector) {
			try {
				pollAPI.removePoll(pd.getKey());
			} catch (Exception ex) {
				VirtualLogger.logHyperVError(1, "Exception while deleting polledData for ::::" +matchProp, ex);
			}
		}
	}
	/**
	 * Deletes the HyperVEntityMOMap rows for this MOID and, when the server role is 2, sends the
	 * same criteria through MonitorNotifier. Database errors are thrown to the caller.
	 */
	public void deleteEntityMOMap(Long moId) throws Exception {
		DataAccess.delete(HyperVTables.HYPERVENTITYMOMAP.NAME(), new Criteria(new Column(HyperVTables.HYPERVENTITYMOMAP.NAME(),"MOID"),moId,0));
		if(NmsUtil.getServerRole() == 2) {
			MonitorNotifier.sendDeleteCriteria(new Criteria(new Column(HyperVTables.HYPERVENTITYMOMAP.NAME(), "MOID"), moId, 0),
			 318);
		}
		
	}
	private String getCommaSeparatedForWhereClause(List<String>whereList) {
		try {
			if(whereList == null || whereList.size() == 0) {
				return null;
			}
			StringBuffer toRet = new StringBuffer();
			for(int k=0;k<whereList.size();k++) {
				if(k != 0) {
					toRet.append(",");
				}
				String value = whereList.get(k);
				toRet.append(" '");
				// Quotes are doubled so the value stays inside the SQL literal
				toRet.append(value == null ? null : value.replace("'", "''"));
				toRet.append("' ");
			}
			return toRet.toString();
		}catch(Exception e) {
			e.printStackTrace();
			return null;
		}
	}
	/**
	 * Returns the entries of checkIPLists already stored as IPADDRESS in TopoObject. A null or
	 * empty input, or a failed query, returns checkIPLists itself rather than a new list.
	 */
	public List<String> getExistingIPLists(List<String> checkIPLists) {
		String whereClause = getCommaSeparatedForWhereClause(checkIPLists);
		if(whereClause == null) {
			return checkIPLists;
		}
		String query = "SELECT IPADDRESS FROM TopoObject WHERE IPADDRESS IN ("+whereClause+")";
		ResultSet rs = null;
		List<String> toRet = new ArrayList<String>();
		try {
			rs = NmsUtil.relapi.executeQuery(NmsUtil.relapi
					.getPreparedStatement(query));
			while (rs.next()) {
				toRet.add(rs.getString(1));
			}
		}catch(Exception ex) {
			ex.printStackTrace();
			return checkIPLists;
		}finally {
			try {
				if(rs != null) {
					rs.close();
					rs = null;
				}
			}catch(Exception e) {
				
			}
		}
		return toRet;
	}
	public Map<String, List<String>> getResolvedAddrList(List<String> vms){
		List<Future<Map<String, Object>>> 	futures = new ArrayList<Future<Map<String, Object>>>();
		List<String> resolvedAddrs = new ArrayList<String>();
		List<String> resolvedVms = new ArrayList<String>();
		ExecutorService inetAddrExecutor = null;
		Map<String, List<String>> vmList = new HashMap<String, List<String>>();
		
		try{
			int numOfVms = vms.size();
			int executorCount = DiscoveryUtil.getInstance().getThreadCount(numOfVms, 5, 10);
			AtomicInteger remAddrToResolve = new AtomicInteger(0);
			inetAddrExecutor = Executors.newFixedThreadPool(executorCount);
			CompletionService<Map<String, Object>> ecs = new ExecutorCompletionService<Map<String, Object>>(inetAddrExecutor);
			for (String vm : vms) {
				Future<Map<String, Object>> future = ecs.submit(new ResolveInetAddr(vm));
				remAddrToResolve.incrementAndGet();
				futures.add(future);
			}
			
			// Exactly one result is taken per submitted task, so take never waits for a task that
			// was not submitted.
			for (int i = 0; i < numOfVms; i++) {
				Map<String, Object> resolvedAddr = null;
				try {
					// A failed task is printed and skipped, as is the null result of a name that
					// did not resolve.
					resolvedAddr = ecs.take().get();
				} catch (Exception ex) {
					ex.printStackTrace();
				}
				if (resolvedAddr != null) {
					resolvedVms.add((String) resolvedAddr.get("name"));
					resolvedAddrs.add((String) resolvedAddr.get("address"));
				}
			}
			vmList.put("resolvedVms", resolvedVms);
			vmList.put("resolvedAddrs", resolvedAddrs);
		}catch(Exception ex) {
			VirtualLogger.logHyperVError(1, "Exception while resolving vms", ex);
		}finally {
			// Cancelling every future does nothing to finished tasks and interrupts any still
			// running after an early exit; shutdown then lets the pool threads end.
			for (Future<Map<String, Object>> future : futures) {
				future.cancel(true);
			}
			if (inetAddrExecutor != null) {
				inetAddrExecutor.shutdown();
			}
		}
		return vmList;
	}
	
	/**
	 * Resolves one name and returns a map of name and address, or null when resolution fails,
	 * which getResolvedAddrList treats as unresolved.
	 */
	class ResolveInetAddr implements Callable<Map<String, Object>> {
		String devName;

		ResolveInetAddr(String devName) {
			this.devName = devName;
		}

		@Override
		public Map<String, Object> call() {
			Map<String, Object> deviceToAdd =null;
			try {
				InetAddress inAddr = InetAddress.getByName(devName);
				String address = inAddr.getHostAddress();
				deviceToAdd = new HashMap<String, Object>(2);
				deviceToAdd.put("name", devName);
				deviceToAdd.put("address", address);
			} catch (Exception ex) {
				VirtualLogger.logHyperVError(1, "Exception while resolving ::::" + devName, null);
			}
			return deviceToAdd;
		}
	}
	/**
	 * Reverts HyperV data when a managed object is deleted: a host also loses its event monitor
	 * task and its discovery-status resources, both keyed by DNS name, while a VM only has its map
	 * row handled. Other virtual types are ignored.
	 */
	public void deleteVirtualEntity(ManagedObject mObj) {
		try {
			Properties moProps = mObj.getProperties();
			OpManagerObject opmObj = ((OpManagerObject) mObj);
			String virtualType = opmObj.getVirtualType();
			if (virtualType.equals("HyperV-Host")) {
				handleHostEntity(moProps);
				HyperVEventMonitor.deleteEventMonitorTask(opmObj.getDnsName());
				VMDiscoveryStatus.getInstance().releaseResources(opmObj.getDnsName());
			} else if (virtualType.equals("HyperV-VM")) {
				handleVmEntity(moProps);
			}
		} catch (Exception ex) {
			VirtualLogger.logHyperVError(1, "Exception while deleting virtual entity", ex);
		}
	}

	/**
	 * Finds the host's ENTITYID from its map row, collects the managed objects of all VMs with
	 * that HOSTID, deletes their VIWMI polled data and resets them to plain devices, then deletes
	 * the host's map rows and removes its future task. Returns early when the host has no map row.
	 */
	private void handleHostEntity(Properties moProps) throws Exception {
		Long moId = Long.parseLong(moProps.getProperty("moID"));
		String hostMOName =(String)moProps.get("name"); 
		SelectQuery sq = new SelectQueryImpl(new Table(HyperVTables.HYPERVENTITYMOMAP.NAME()));
		Criteria criteria = new Criteria(new Column(HyperVTables.HYPERVENTITYMOMAP.NAME(), "MOID"), moId, 0);
		sq.addSelectColumn(new Column(HyperVTables.HYPERVENTITYMOMAP.NAME(), "*"));
		sq.setCriteria(criteria);
		
		DataObject dObj = DataAccess.get(sq);
		if (dObj.isEmpty())
			return;
		
		// Only the first map row for this MOID is used.
		Row moMapRow = dObj.getRow(HyperVTables.HYPERVENTITYMOMAP.NAME());
		Long hostId =(Long)moMapRow.get("ENTITYID");
		Long hostMO =(Long)moMapRow.get("MOID");

		sq = new SelectQueryImpl(new Table(HyperVTables.HYPERVENTITYMOMAP.NAME()));
		sq.addSelectColumn(new Column(HyperVTables.HYPERVENTITYMOMAP.NAME(), "*"));
		sq.addSelectColumn(new Column(HyperVTables.HYPERVVMPROPS.NAME(), "*"));
		sq.addSelectColumn(new Column("ManagedObject", "*"));
		sq.addJoin(new Join(HyperVTables.HYPERVENTITYMOMAP.NAME(), HyperVTables.HYPERVVMPROPS.NAME(), new String[] { "ENTITYID" },
				new String[] { "VMID" }, 2));
		sq.addJoin(new Join(HyperVTables.HYPERVENTITYMOMAP.NAME(), "ManagedObject", new String[] { "MOID" }, new String[] { "MOID" }, 2));

		criteria = new Criteria(new Column(HyperVTables.HYPERVVMPROPS.NAME(), "HOSTID"), hostId, 0);
		sq.setCriteria(criteria);
		DataObject moMapDO = DataAccess.get(sq);
		Map<Long, Object> moMap = new HashMap<Long, Object>();
		Iterator<Row> itr = moMapDO.getRows("ManagedObject");
		while (itr.hasNext()) {
			Row moRow = itr.next();
			Long id = (Long) moRow.get("MOID");
			String name =(String)moRow.get("NAME");
			moMap.put(id, name);
		}
		// The VM list is read before the host's map rows are deleted, and those rows are deleted
		// only after the VMs are reset.
		deleteHyperVPolledData(moMap);
		updateNonVirtualObject(moMap);
		deleteEntityMOMap(hostMO);
		HyperVDiscoveryHandler.getInstance().removeFutureTask(hostMOName);
		
	}

	/**
	 * A VM flagged MARKFORDELETE loses its map rows by ENTITYID; otherwise its row stays with MOID
	 * set to -5. Either change is sent through MonitorNotifier when the server role is 2.
	 */
	private void handleVmEntity(Properties moProps) throws Exception {
		Long moId = Long.parseLong(moProps.getProperty("moID"));
		SelectQuery sq = new SelectQueryImpl(new Table(HyperVTables.HYPERVENTITYMOMAP.NAME()));
		Criteria criteria = new Criteria(new Column(HyperVTables.HYPERVENTITYMOMAP.NAME(), "MOID"), moId, 0);
		sq.addSelectColumn(new Column(HyperVTables.HYPERVENTITYMOMAP.NAME(), "*"));
		sq.addSelectColumn(new Column("ManagedObject", "*"));
		sq.addSelectColumn(new Column(HyperVTables.HYPERVVMPROPS.NAME(), "*"));
		
		sq.addJoin(new Join(HyperVTables.HYPERVENTITYMOMAP.NAME(), HyperVTables.HYPERVVMPROPS.NAME(), new String[] { "ENTITYID" },
				new String[] { "VMID" }, 2));
		sq.addJoin(new Join(HyperVTables.HYPERVENTITYMOMAP.NAME(), "ManagedObject", new String[] { "MOID" }, new String[] { "MOID" }, 2));
		sq.setCriteria(criteria);

		DataObject dObj = DataAccess.get(sq);
		if (dObj.isEmpty()) {
			return;
		}
		Row moMapRow = dObj.getRow(HyperVTables.HYPERVENTITYMOMAP.NAME());
		// The VM properties row is the one joined to this map row.
		Row vmpropsRow = dObj.getRow(HyperVTables.HYPERVVMPROPS.NAME(),moMapRow);
		boolean markedForDel = (Boolean) vmpropsRow.get("MARKFORDELETE");
		if (markedForDel) {
			DataAccess.delete(new Criteria(new Column(HyperVTables.HYPERVENTITYMOMAP.NAME(), "ENTITYID"),
					(Long) moMapRow.get("ENTITYID"), 0));
			if(NmsUtil.getServerRole() == 2) {
				MonitorNotifier.sendDeleteCriteria(new Criteria(new Column(HyperVTables.HYPERVENTITYMOMAP.NAME(), "ENTITYID"),
						(Long) moMapRow.get("ENTITYID"), 0), 318);
			}
		} else {
			moMapRow.set("MOID", -5L);
			dObj.updateRow(moMapRow);
			// The clone is taken after updateRow and before DataAccess.update, and that copy is
			// what MonitorNotifier receives.
			DataObject dObjClone = (DataObject) dObj.clone();
			DataAccess.update(dObj);
			if(NmsUtil.getServerRole() == 2) {
				MonitorNotifier.updateData(dObjClone, 318);
			}
		}
	}
	
	/**
	 * Resets every MO named in the map values to a plain device.
	 */
	public void updateNonVirtualObject(Map<Long, Object> moMap) {
		for (Map.Entry<Long, Object> moVm : moMap.entrySet()) {
			Long moId = moVm.getKey();
			String moName = (String)moVm.getValue();
			updateNonVirtualObject(moName);
		}
	}

	/**
	 * Checks out the MO, changes category VirtualDevice to Server, sets virtual type OPM-DEVICE
	 * and saves it; other categories are kept. A checked-out object is unlocked in finally, and an
	 * unlock failure is logged.
	 */
	private void updateNonVirtualObject(String moName) {
		OpManagerObject opmObj=null;
		try{
			opmObj = (OpManagerObject)topoAPI.checkOut(moName, 5);
			if(opmObj==null){
				return;
			}
			String oldCategory = opmObj.getCategory();
			if ("VirtualDevice".equals(oldCategory)) {
			      opmObj.setCategory("Server");
			}
			opmObj.setVirtualType("OPM-DEVICE");
			topoAPI.updateObject(opmObj,false,true);
		}catch(Exception ex){
			VirtualLogger.logHyperVError(1, "HyperV Discovery Error while updating mo type for vms after removing host" +moName,ex);
		}finally{
			if(opmObj!=null){
				try{
					topoAPI.unlock(opmObj);
				}catch(Exception ex){
					VirtualLogger.logHyperVError(1, "Exception while unlock topoAPI after removing host::::" +moName,ex);
				}
	    	}
		}
		
	}
   /**
    * For each VM name, chooses the name to discover it by, in this order: the first resolved
    * address whose reverse lookup gives a host name, the only resolvable address, the first
    * resolved address when dnsName is absent, then dnsName, then the VM name. Any exception falls
    * back to the VM name. Example: two resolvable addresses with no reverse name and dnsName set
    * give dnsName; the same without dnsName gives the first resolved address.
    */
   public Map<String, String> getResolvedVMsforDiscover(Map<String, Object> vmInfo) {
		Map<String, String> discoverVMMap = new HashMap<String, String>();
		for (Map.Entry<String, Object> vmPropEntry : vmInfo.entrySet()) {
			String vmDiscName = null;
			String vmName = vmPropEntry.getKey();
			
			try {
				Properties vmProps = (Properties) vmPropEntry.getValue();
				String vmIps = null;
				boolean ipBasedDisc = Boolean.FALSE;
				String vmDns = vmProps.getProperty("dnsName");

				vmIps = vmProps.getProperty("vmIpAddresses");
				if (!(vmIps == null || vmIps.trim().equals(""))) {
					
					List<String> currVMIpList = new ArrayList<String>();
					currVMIpList.addAll(Arrays.asList(vmIps.split(",")));
					// Addresses come back in completion order, so first here means the first
					// lookup to finish, not the first listed.
					List<String> vmResolIpList = HyperVDiscoveryUtil.getInstance()
							.getResolvedAddrList(currVMIpList).get("resolvedAddrs");
					if (!(vmResolIpList.isEmpty())) {
						ipBasedDisc = Boolean.TRUE;
						if (vmResolIpList.size() > 1) {

							boolean dnsResolved = Boolean.FALSE;
							for (String vmIP : vmResolIpList) {
								// getDnsName returns the address itself when no reverse name
								// exists, so a differing result marks an address with a host name.
								if (!(vmIP.equals(HyperVDiscoveryUtil.getInstance().getDnsName(vmIP)))) {
									vmDiscName = vmIP;
									dnsResolved = Boolean.TRUE;
									break;
								}
							}
							if (!dnsResolved) {
								// No address resolves to a DNS name: use the first address unless a DNS name is known
								if (vmDns == null) {
									vmDiscName = vmResolIpList.get(0);
								} else {
									ipBasedDisc = Boolean.FALSE;
								}
							}
						} else {
							// Single address
							vmDiscName = vmResolIpList.get(0);
						}
					}
				}
				//DNS-Based Discovery if available or else use VM Name
				if (!ipBasedDisc) {
					if (vmDns != null) {
						vmDiscName = vmDns;
					} else {
						vmDiscName = vmName;
					}
				}
			} catch (Exception ex) {
				vmDiscName = vmName;
				VirtualLogger.logHyperVError(1, "Exception Occured while resolving Vm " + vmName + " for Network Discovery", ex);
			}
			discoverVMMap.put(vmName, vmDiscName);
		}
		return discoverVMMap;
	}
   /**
    * Tries each Windows credential named in credentials against the device through OSFinder and
    * returns true once one yields a type other than Unknown. No matching credential rows, every
    * attempt giving null or Unknown, or any exception gives false.
    */
   public boolean  isHyperVConnectable(String devName,String[] credentials){
	   String deviceType = null;
	   Properties props = new Properties();
	   try{
		   DataObject dObj = getWMICredentialDO(credentials);
		   if(!dObj.isEmpty()) {
			   Iterator itr = dObj.getRows("CommonCredential");
			   while (itr.hasNext()) {
				    Row credentialRow = (Row)itr.next();
		         	String userName = (String)credentialRow.get("USERNAME");
		         	String password = (String)credentialRow.get("PASSWORD");
		         	props = new Properties();
		         	props.setProperty("userName", userName);
		         	props.setProperty("password", password);
		         	Properties osProps = OSFinder.getInstance().getTypeUsingWMI(devName,props);
		         	deviceType = osProps.getProperty("TYPE");
		         	
		         	// Stops at the first credential that identifies the device; otherwise
		         	// deviceType holds the last attempt's value.
		         	if (deviceType != null && !deviceType.equalsIgnoreCase("Unknown")) {
		         		break;
		         	}
			   }
		   }
	   }catch(Exception he) {
      	   VirtualLogger.logHyperVError(1, "Exception while checking credential for the HyperV Device "+devName);
      	   return Boolean.FALSE;
	    }
	   if (deviceType == null || deviceType.equalsIgnoreCase("Unknown")) {
		    VirtualLogger.logHyperVError(1, "Invalid credential for the HyperV Device "+devName);
			return Boolean.FALSE;
		}
	   VirtualLogger.logHyperVOut(1, "HyperV credential passed for the device "+devName);
	   return Boolean.TRUE;
   }
}
