// Stand-in for the monitoring host's HyperVHostObject: what Hyper-V discovery found about a host.
package com.calvodex.opmanager.virtual.hyperv.etypes;

import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class HyperVHostObject extends HyperVEntityObject {

    private Long hostId;
    private Long hostMoid;
    private String hostName;
    private String dnsName;
    private String uuid;
    private String hostType;
    private String vendorName;
    private String version;
    private String buildNumber;
    private String hardwareVendor;
    private int powerState;
    private String cpuModel;
    private int numOfCPU;
    private int numOfLogicalProcessors;
    private int cpuSpeed;
    private long memCapacityInMb;
    private Timestamp lastSysUpTime;
    private Timestamp lastUpdatedTime;
    private final List<String> cpuProps = new ArrayList<String>();
    private final Map<String, Object> diskProps = new LinkedHashMap<String, Object>();
    private final Map<String, Object> nicProps = new LinkedHashMap<String, Object>();

    public String getEntityName() {
        return hostName;
    }

    public String getEntityType() {
        return "HyperV-Host";
    }

    public Long getHostId() {
        return hostId;
    }

    public void setHostId(Long hostId) {
        this.hostId = hostId;
    }

    public Long getHostMoid() {
        return hostMoid;
    }

    public void setHostMoid(Long hostMoid) {
        this.hostMoid = hostMoid;
    }

    public String getHostName() {
        return hostName;
    }

    public void setHostName(String hostName) {
        this.hostName = hostName;
    }

    public String getDnsName() {
        return dnsName;
    }

    public void setDnsName(String dnsName) {
        this.dnsName = dnsName;
    }

    public String getUUID() {
        return uuid;
    }

    public void setUUID(String uuid) {
        this.uuid = uuid;
    }

    public String getHostType() {
        return hostType;
    }

    public void setHostType(String hostType) {
        this.hostType = hostType;
    }

    public String getVendorName() {
        return vendorName;
    }

    public void setVendorName(String vendorName) {
        this.vendorName = vendorName;
    }

    public String getVersion() {
        return version;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    public String getBuildNumber() {
        return buildNumber;
    }

    public void setBuildNumber(String buildNumber) {
        this.buildNumber = buildNumber;
    }

    public String getHardwareVendor() {
        return hardwareVendor;
    }

    public void setHardwareVendor(String hardwareVendor) {
        this.hardwareVendor = hardwareVendor;
    }

    public int getPowerState() {
        return powerState;
    }

    public void setPowerState(int powerState) {
        this.powerState = powerState;
    }

    public String getCPUModel() {
        return cpuModel;
    }

    public void setCPUModel(String cpuModel) {
        this.cpuModel = cpuModel;
    }

    public int getNumOfCPU() {
        return numOfCPU;
    }

    public void setNumOfCPU(int numOfCPU) {
        this.numOfCPU = numOfCPU;
    }

    public int getNumOfLogicalProcessors() {
        return numOfLogicalProcessors;
    }

    public void setNumOfLogicalProcessor(int n) {
        this.numOfLogicalProcessors = n;
    }

    public int getCPUSpeed() {
        return cpuSpeed;
    }

    public void setCPUSpeed(int cpuSpeed) {
        this.cpuSpeed = cpuSpeed;
    }

    public long getMemCapacityInMb() {
        return memCapacityInMb;
    }

    public void setMemCapacity(long memCapacityInMb) {
        this.memCapacityInMb = memCapacityInMb;
    }

    public int getNumOfNICs() {
        return nicProps.size();
    }

    public Timestamp getLastSysUpTime() {
        return lastSysUpTime;
    }

    public void setLastSysUpTime(Timestamp lastSysUpTime) {
        this.lastSysUpTime = lastSysUpTime;
    }

    public Timestamp getLastUpdatedTime() {
        return lastUpdatedTime;
    }

    public void setLastUpdatedTime(Timestamp lastUpdatedTime) {
        this.lastUpdatedTime = lastUpdatedTime;
    }

    public List<String> getCPUProps() {
        return cpuProps;
    }

    public void addCPUProp(String cpuName) {
        if (!cpuProps.contains(cpuName)) {
            cpuProps.add(cpuName);
        }
    }

    /** Disk name to its properties (diskName, capacityInMB, freeSpaceInMB). */
    public Map<String, Object> getDiskProps() {
        return diskProps;
    }

    public void addDiskProps(String name, Map<String, Object> props) {
        diskProps.put(name, props);
    }

    /** NIC name to its properties (nicName, macAddress, vendorDesc, driverName). */
    public Map<String, Object> getNicProps() {
        return nicProps;
    }

    public void addNicProp(String name, Map<String, Object> props) {
        nicProps.put(name, props);
    }

    public String print() {
        return "host " + hostName + " (id " + hostId + ", moid " + hostMoid + ", dns " + dnsName + ", type " + hostType + ", cpus "
                + numOfCPU + ", memory " + memCapacityInMb + " MB, disks " + diskProps.keySet() + ", nics " + nicProps.keySet() + ")";
    }
}
