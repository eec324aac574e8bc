/*
 * Turns rows of collected Hyper-V data, each a map of property name to value, into fields on the
 * host object hostObj and on VM objects kept in vmObjMap under the VM's Name value. updateHostData
 * and updateVmData look up the collect-data name and call one handler per kind, logging rather
 * than rethrowing any exception. Handlers for dependent rows find their target by host name, VM
 * key or substring, so the HostSystem and VirtualSystem rows must be stored first. Threads enforce
 * this order through acquireLock, which waits on the shared locks map until the base data is set;
 * releaseLock and releaseAllLocks wake them.
 */
package com.calvodex.opmanager.virtual.hyperv.discovery;

import com.calvodex.opmanager.virtual.hyperv.etypes.HyperVHostObject;
import com.calvodex.opmanager.virtual.hyperv.etypes.HyperVVMObject;
import com.calvodex.opmanager.virtual.hyperv.util.HyperVConstants;
import com.calvodex.opmanager.virtual.util.VirtualLogger;

import java.sql.Timestamp;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

public class HyperVDiscoveryStoreData extends HyperVDiscoveryPersistence {

	private Integer discoveryMode;	
	/**
	 * Outer key is "HyperV-Host" or "HyperV-VM"; the inner map holds collect-data name to
	 * StoreLock. Each waiting StoreLock puts a new one-entry map for its kind, so only the latest
	 * waiter of a kind can be found by name. The map is also the monitor every waiter and notifier
	 * synchronizes on.
	 */
	private Map<String, Map<String, StoreLock>> locks = new HashMap<>();
	/**
	 * VM waiters block until this is true; it changes only through virtualSystemDone(boolean).
	 */
	private boolean virtualSystemDone = false;

	protected HyperVDiscoveryStoreData(Integer discoveryMode) {
		this.discoveryMode = discoveryMode;
	}

	protected void updateHostData(Map valuesMap, String collectDataName, Properties props) {
		// An unknown name makes the switch run on null, which throws NullPointerException; the
		// catch below logs it and nothing is stored.
		HyperVConstants.HostCollectData collectDataEnum = HyperVConstants.HOST_COLLECTDATA_ENUM.get(collectDataName);
		try {
			switch (collectDataEnum) {
			case HyperVHostSystem:
				updateHyperVHostSystem(valuesMap, props);
				// Once the host name is set, every thread waiting in StoreLock.lock is woken so it
				// can re-check getHostName and go on.
				releaseAllLocks(true);
				break;
			case HyperVHostSystem1:
				updateHyperVHostSystem1(valuesMap, props);
				break;
			case HyperVHostSystem2:
				updateHyperVHostSystem2(valuesMap, props);
				break;
			case HyperVHostSystem4:
				updateHyperVHostSystem4(valuesMap, props);
				break;
			case HyperVHostSystem5:
				updateHyperVHostSystem5(valuesMap, props);
				break;
			case HyperVHostSystem6:
				updateHyperVHostSystem6(valuesMap, props);
				break;
			case HyperVHostSystem7:
				updateHyperVHostSystem7(valuesMap, props);
				break;
			default:
				break;
			}
			VirtualLogger.logHyperVOut(4, "Host data updated for " + collectDataName + " for valuesMap::::"+valuesMap);
		} catch (Exception ex) {
			VirtualLogger.logHyperVError(1,"Exception while updateHostData of "+collectDataName + " for valuesMap::::"+valuesMap,ex);
		}
	}

	/**
	 * Base host row: the name set here is what the other host handlers compare rows against, and
	 * hyperVType and hostMoid come from props rather than from the row.
	 */
	private void updateHyperVHostSystem(Map valuesMap, Properties props) throws Exception {
		String name = (String)valuesMap.get("Name");
		hostObj.setHostName(name);
		String dnsName =(String)valuesMap.get("DNSHostName");
		dnsName = HyperVDiscoveryUtil.getInstance().getDnsName(dnsName);
		hostObj.setDnsName(dnsName);
		hostObj.setHardwareVendor((String)valuesMap.get("Manufacturer"));

		// Appending "" turns a missing value into "null", which parseInt rejects; the handler
		// stops there, fields already set stay set, and updateHostData logs the error.
		int powerState = getIntegerValue(valuesMap.get("PowerState")+"");
		hostObj.setPowerState(powerState);

		int numOfProcessors = getIntegerValue(valuesMap.get("NumberOfProcessors")+"");
		hostObj.setNumOfCPU(numOfProcessors);

		hostObj.setNumOfLogicalProcessor(getIntegerValue(valuesMap.get("NumberOfLogicalProcessors")));
		// Bytes to whole megabytes, rounded down: 17179869184 becomes 16384.
		hostObj.setMemCapacity(convertToMB((String)valuesMap.get("TotalPhysicalMemory")));
		hostObj.setHostType((String)props.get("hyperVType"));
		hostObj.setHostMoid((Long)props.get("hostMoid"));
	}

	private void updateHyperVHostSystem1(Map valuesMap, Properties props) throws Exception {
		String hostName = hostObj.getHostName();
		String name = (String)valuesMap.get("CSName");

		// Rows naming another system are ignored. Without a stored host name this equals call
		// throws, so the row is logged and dropped.
		if (hostName.equals(name)) {
			hostObj.setVendorName((String)valuesMap.get("Manufacturer"));
			hostObj.setBuildNumber((String)valuesMap.get("BuildNumber"));
			hostObj.setVersion((String)valuesMap.get("Version"));
			// Only the first 14 characters are parsed as yyyyMMddHHmmss; a shorter or unparseable
			// value stores null.
			hostObj.setLastSysUpTime(convertToTimestamp((String)valuesMap.get("LastBootUpTime")));
			hostObj.setLastUpdatedTime(new Timestamp(System.currentTimeMillis()));
		}
	}

	private void updateHyperVHostSystem2(Map valuesMap, Properties props) throws Exception {
		String hostName = hostObj.getHostName();
		String name = (String)valuesMap.get("SystemName");

		if (hostName.equals(name)) {
			hostObj.setCPUModel((String)valuesMap.get("Name"));
			hostObj.setCPUSpeed(getIntegerValue((String)valuesMap.get("MaxClockSpeed")));
		}
	}

	/**
	 * One CPU name per row, added to the host's CPU list.
	 */
	private void updateHyperVHostSystem4(Map valuesMap, Properties props) throws Exception {
		String name = (String)valuesMap.get("Name");
		hostObj.addCPUProp(name);
	}

	private void updateHyperVHostSystem5(Map valuesMap, Properties props) throws Exception {
		Map<String, Object> diskProps = new HashMap<>();
		String name = (String)valuesMap.get("Name");
		diskProps.put("diskName",name);

		// Size and FreeSpace arrive in bytes; a missing value throws before the disk is added.
		long capcityInMB = convertToMB((String)valuesMap.get("Size"));
		diskProps.put("capacityInMB",capcityInMB);

		long freeSpaceInMB = convertToMB((String)valuesMap.get("FreeSpace"));
		diskProps.put("freeSpaceInMB",freeSpaceInMB);
		hostObj.addDiskProps(name,diskProps);
	}

	private void updateHyperVHostSystem6(Map valuesMap, Properties props) throws Exception {
		Map<String, Object> netProps = new HashMap<>();
		String name = (String)valuesMap.get("Name");
		netProps.put("nicName",name);
		netProps.put("macAddress",valuesMap.get("MACAddress"));
		netProps.put("vendorDesc",valuesMap.get("Manufacturer"));
		netProps.put("driverName",valuesMap.get("ServiceName"));
		hostObj.addNicProp(name,netProps);
	}

	private void updateHyperVHostSystem7(Map valuesMap, Properties props) throws Exception {
		String uuid = (String)valuesMap.get("UUID");
		hostObj.setUUID(uuid);
	}

	protected void setHyperVHostObject(HyperVHostObject hostObj) {
		this.hostObj = hostObj;
	}

	protected HyperVHostObject getHyperVHostObject() {
		return hostObj;
	}

	/**
	 * Same dispatch and null-name behavior as updateHostData, without the success log.
	 */
	protected void updateVmData(Map valuesMap, String collectDataName, Properties props) {
		HyperVConstants.VmCollectData collectDataEnum = HyperVConstants.VM_COLLECTDATA_ENUM.get(collectDataName);
		try {
			switch (collectDataEnum) {
			case HyperVVirtualSystem:
				updateHyperVVirtualSystem(valuesMap, props);
				break;
			case HyperVVirtualSystem1:
				updateHyperVVirtualSystem1(valuesMap, props);
				break;
			case HyperVVirtualSystem2:
				updateHyperVVirtualSystem2(valuesMap, props);
				break;
			case HyperVVirtualSystem3:
				updateHyperVVirtualSystem3(valuesMap, props);
				break;
			case HyperVVirtualSystem4:
				updateHyperVVirtualSystem4(valuesMap, props);
				break;
			case HyperVVirtualSystem5:
				updateHyperVVirtualSystem5(valuesMap, props);
				break;
			case HyperVVirtualSystem6:
				updateHyperVVirtualSystem6(valuesMap, props);
				break;
			default:
				break;
			}
		} catch (Exception ex) {
			VirtualLogger.logHyperVError(1,"Exception while updateVmData of "+collectDataName + " for valuesMap::::"+valuesMap,ex);
		}
	}

	private void updateHyperVVirtualSystem(Map valuesMap, Properties props) throws Exception {
		// discard the host entry 
		String name = (String)valuesMap.get("Name");
		// A Name already registered keeps its first object; repeated rows are ignored.
		if(vmObjMap.containsKey(name)) {
			return;
		}	
		String elementName = (String)valuesMap.get("ElementName");
		if (elementName != null) { // The name property hold the GUID value
			if(elementName.equalsIgnoreCase(hostObj.getHostName())){
				return;
			} else if (name.equalsIgnoreCase(elementName)) { // Host entry may also come with Name and ElementName equal
				return;
			}
		}

		HyperVVMObject vmObj = new HyperVVMObject();
		
		vmObj.setVmName(elementName);
		vmObj.setUUID(name);

		int powerState = Integer.parseInt((String)valuesMap.get("EnabledState"));
		vmObj.setPowerState(getPowerState(powerState));

		// Boot time is now minus time on: a VM on for 3600000 ms gets a timestamp one hour before
		// the current time.
		long upTime = System.currentTimeMillis() - Long.parseLong( (String)valuesMap.get("OnTimeInMilliseconds"));
		vmObj.setLastSysUpTime(new Timestamp(upTime));
		vmObj.setLastUpdatedTime(new Timestamp(System.currentTimeMillis()));
		// Keyed by Name, which the processor and memory handlers match exactly and the allocation
		// handlers match as a substring of InstanceID.
		vmObjMap.put(name,vmObj);
	}

	/**
	 * Processor row, applied only when SystemName equals a registered VM key.
	 */
	private void updateHyperVVirtualSystem1(Map valuesMap, Properties props) throws Exception {
		String name = (String)valuesMap.get("SystemName");
		if(!vmObjMap.containsKey(name)) {
			return;
		}
		HyperVVMObject vmObj = vmObjMap.get(name);
		vmObj.setMaxCPUAllocation(Long.parseLong((String)valuesMap.get("ExternalBusClockSpeed")));
		String deviceID = (String)valuesMap.get("DeviceID");
		// Keeps the text after the last backslash: "A\\B\\2" gives "2"; with no backslash,
		// lastIndexOf returns -1 and the whole DeviceID is kept.
		String cpuName = deviceID.substring(deviceID.lastIndexOf("\\")+1);
		vmObj.addCPUProp(cpuName);
	}

	private void updateHyperVVirtualSystem2(Map valuesMap, Properties props) throws Exception {
		String name = (String)valuesMap.get("Name");
		if(!vmObjMap.containsKey(name)) {
			return;
		}
		HyperVVMObject vmObj = vmObjMap.get(name);

		String elementName = (String)valuesMap.get("ElementName");
		if (elementName != null) { // The name property hold the GUID value
			if(elementName.equalsIgnoreCase(hostObj.getHostName())){
				return;
			} else if (name.equalsIgnoreCase(elementName)) { // Host entry may also come with Name and ElementName equal
				return;
			}
		}
		// Memory is block count times block size in bytes: 4096 blocks of 1048576 give 4096 MB
		// after convertToMB.
		long numBlocks = Long.parseLong((String)valuesMap.get("NumberOfBlocks"));
		long blockSize = Long.parseLong((String)valuesMap.get("BlockSize"));

		long memInMB = convertToMB( (numBlocks*blockSize)+"");
		vmObj.setMaxMemAllocation(memInMB);
		// The same megabyte value serves as both maximum allocation and capacity.
		vmObj.setMemCapacity(memInMB);
	}

	/**
	 * A disk goes to the first VM, in the map's iteration order, whose name appears inside the
	 * disk's Name; if no VM name matches, the row is dropped.
	 */
	private void updateHyperVVirtualSystem3(Map valuesMap, Properties props) throws Exception {
		String name = (String)valuesMap.get("Name");

		for (Map.Entry<String,HyperVVMObject> vmObjEntry : vmObjMap.entrySet()){
			String uuid = vmObjEntry.getKey();
			HyperVVMObject vmObj = vmObjMap.get(uuid);
			String vmName = vmObj.getVmName();
			if(name.indexOf(vmName) != -1) {
				// The disk name serves as both key and value.
				vmObj.addDiskProps(name,name);
				break;
			}
		}
	}

	/**
	 * Matches NICs to VMs the same way disks are matched.
	 */
	private void updateHyperVVirtualSystem4(Map valuesMap, Properties props) throws Exception {
		String name = (String)valuesMap.get("Name");
		for (Map.Entry<String,HyperVVMObject> vmObjEntry : vmObjMap.entrySet()){
			String uuid = vmObjEntry.getKey();
			HyperVVMObject vmObj = vmObjMap.get(uuid);
			String vmName = vmObj.getVmName();
			if(name.indexOf(vmName) != -1) {
				vmObj.addNicProp(name,name);
				break;
			}
		}
	}

	/**
	 * CPU allocation row: applied to the first VM whose key appears inside InstanceID, with
	 * missing or unparseable Limit and Reservation stored as -1.
	 */
	private void updateHyperVVirtualSystem5(Map valuesMap, Properties props) throws Exception {
		String instanceID = (String)valuesMap.get("InstanceID");

		for (Map.Entry<String,HyperVVMObject> vmObjEntry : vmObjMap.entrySet()){
			String uuid = vmObjEntry.getKey();
			if(instanceID.indexOf(uuid) != -1) {
				HyperVVMObject vmObj = vmObjMap.get(uuid);
				vmObj.setCPULimit(getLong((String)valuesMap.get("Limit")));
				vmObj.setCPUReservation(getLong((String)valuesMap.get("Reservation")));
				break;
			}
		}
	}

	/**
	 * Memory allocation row, matched and parsed like the CPU allocation row.
	 */
	private void updateHyperVVirtualSystem6(Map valuesMap, Properties props) throws Exception {
		String instanceID = (String)valuesMap.get("InstanceID");

		for (Map.Entry<String,HyperVVMObject> vmObjEntry : vmObjMap.entrySet()){
			String uuid = vmObjEntry.getKey();
			if(instanceID.indexOf(uuid) != -1) {
				HyperVVMObject vmObj = vmObjMap.get(uuid);
				vmObj.setMemLimit(getLong((String)valuesMap.get("Limit")));
				vmObj.setMemReservation(getLong((String)valuesMap.get("Reservation")));
				break;
			}
		}
	}

	/**
	 * Any object is parsed through its string form, so null becomes "null" and throws
	 * NumberFormatException.
	 */
	private int getIntegerValue(Object value) {
		return Integer.parseInt(value+"");
	}

	private long convertToMB(String value) {
		long byteValue = Long.parseLong(value);
		byteValue = byteValue/(1024 * 1024);
		return byteValue;
	}

	/**
	 * Returns null, after printing the stack trace, for input shorter than 14 characters or not in
	 * yyyyMMddHHmmss form.
	 */
	private Timestamp convertToTimestamp(String strDate) {
		try {
			String time = strDate.substring(0, 14);
			SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmss");
			Date dd = sdf.parse(time);
			return new Timestamp(dd.getTime());
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		return null;
	}

	/**
	 * Maps EnabledState codes: 2 is On, 3 is Off, 32768 is Pause, anything else Unknown.
	 */
	private String getPowerState(int pwrstate) {
		String value =  "Unknown"; 
		if(pwrstate == 2) {
			value = "On";	
		} else if (pwrstate == 3) {
			value = "Off";	
		} else if (pwrstate == 32768) {
			value = "Pause";	
		}

		return value;
	}

	/**
	 * -1 marks a missing or non-numeric value.
	 */
	private long getLong(String value) {
		try{
			return Long.parseLong(value);
		}catch(Exception ex) {
			return -1;
		}
	}

	/**
	 * 2 gives Windows, 3 gives Linux, any other code null.
	 */
	private String getOSType(int osTypeInt) {
		String osType = null;
		switch(osTypeInt){
		case 2: osType = "Windows";
				break;
		case 3: osType = "Linux";
				break;
		}

		return osType;
	}

	
	/**
	 * Blocks the calling thread until the base data of its kind is stored; it returns at once for
	 * the base names themselves or when that data is already present.
	 */
	protected void acquireLock(String collectDataName,boolean isHost) {
		StoreLock lock = new StoreLock(collectDataName,isHost);
		lock.lock();
	}

	/**
	 * Any thread may release: the unlock wakes every waiting StoreLock, and each goes on once its
	 * data is in place.
	 */
	protected void releaseLock(boolean isHost,String collectDataName) {
		// Every StoreLock's unlock does the same notifyAll on locks, so the name only decides
		// whether a notify happens; if no lock is registered for the kind or name, nothing
		// happens.
		String key = isHost ? "HyperV-Host" : "HyperV-VM";
		Map<String,StoreLock> lockMap = locks.get(key);
		if(lockMap == null) {
			return;
		}
		StoreLock sLock = lockMap.get(collectDataName);
		if(sLock != null) {
			sLock.unlock();
		}
	} 

	protected void releaseAllLocks(boolean isHost) {
		String key = isHost ? "HyperV-Host" : "HyperV-VM";
		// releaseLock re-enters this same monitor through unlock, which Java's reentrant monitors
		// allow; the inner map has at most one entry, so one notifyAll is sent.
		synchronized(locks) {
			Map<String,StoreLock> lockMap = locks.get(key);
			if(lockMap != null) {
				for(Map.Entry<String,StoreLock> entry : lockMap.entrySet()) {
					String collectDataName = entry.getKey();
					releaseLock(isHost,collectDataName);
				}
			}
		}
	} 
	
	/**
	 * Sets the flag without notifying; VM waiters see it only after a later releaseLock or
	 * releaseAllLocks(false).
	 */
	protected void virtualSystemDone(boolean virtualSystemDone){
		this.virtualSystemDone = virtualSystemDone;
	}
	
	/**
	 * Inner, non-static class: its condition reads hostObj and virtualSystemDone of the enclosing
	 * instance.
	 */
	private class StoreLock {
		String collectDataName;
		Map<String,StoreLock> sDataMap;
		boolean isHost;

		StoreLock(String collectDataName,boolean isHost) {
			this.collectDataName = collectDataName;
			this.isHost = isHost;
		}

		void lock() {

			/** Skip locking for "HyperV.HostSystem" and "HyperV.VirtualSystem" themselves,
			  * and once the host / virtual system data is already in place.
			 **/

			if(isHost ) {
				if("HyperV.HostSystem".equals(collectDataName) || hostObj.getHostName() != null) return;	
			} else {
				if("HyperV.VirtualSystem".equals(collectDataName) || virtualSystemDone == true) return;
			} 

			String key = isHost ? "HyperV-Host" : "HyperV-VM";
			// Registered before waiting, so releaseLock can find it by kind and name. Every
			// StoreLock waits on locks, which the thread storing HostSystem / VirtualSystem
			// notifies, until that data is in place.
			sDataMap = new HashMap<>(1);
			sDataMap.put(collectDataName,this);
			synchronized(locks) {
				locks.put(key,sDataMap);
				try {
					// The condition is re-checked after each wakeup, so a notify meant for the
					// other kind, or one sent before the data is set, sends the thread back to
					// wait.
					while(isHost ? hostObj.getHostName() == null : !virtualSystemDone) {
						locks.wait();
					}
				} catch(InterruptedException ex) {
					// On interrupt the flag is restored and lock returns without the data being in
					// place.
					Thread.currentThread().interrupt();
				}
			}
		}

		/**
		 * Wakes all waiters of both kinds; each goes on only if its own condition now holds.
		 */
		void unlock() {
			synchronized(locks) {
				locks.notifyAll();
			}
		} 
	}
}
