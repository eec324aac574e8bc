// Stand-in for the monitoring host's HyperVVMObject: what Hyper-V discovery found about a virtual machine.
package com.calvodex.opmanager.virtual.hyperv.etypes;

import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class HyperVVMObject extends HyperVEntityObject {

    private Long vmId;
    private String vmName;
    private String uuid;
    private String powerState;
    private String osName;
    private String osType;
    private String vhdFilePath;
    private long maxCPUAllocation;
    private long maxMemAllocation;
    private long memCapacityInMb;
    private long cpuLimit;
    private long cpuReservation;
    private long memLimit;
    private long memReservation;
    private Timestamp lastSysUpTime;
    private Timestamp lastUpdatedTime;
    private final List<String> cpuProps = new ArrayList<String>();
    private final Map<String, Object> diskProps = new LinkedHashMap<String, Object>();
    private final Map<String, Object> nicProps = new LinkedHashMap<String, Object>();

    public String getEntityName() {
        return vmName;
    }

    public String getEntityType() {
        return "HyperV-VM";
    }

    public Long getVmId() {
        return vmId;
    }

    public void setVmId(Long vmId) {
        this.vmId = vmId;
    }

    public String getVmName() {
        return vmName;
    }

    public void setVmName(String vmName) {
        this.vmName = vmName;
    }

    public String getUUID() {
        return uuid;
    }

    public void setUUID(String uuid) {
        this.uuid = uuid;
    }

    public String getPowerState() {
        return powerState;
    }

    public void setPowerState(String powerState) {
        this.powerState = powerState;
    }

    public String getOsName() {
        return osName;
    }

    public void setOsName(String osName) {
        this.osName = osName;
    }

    public String getOsType() {
        return osType;
    }

    public void setOsType(String osType) {
        this.osType = osType;
    }

    public String getVhdFilePath() {
        return vhdFilePath;
    }

    public void setVhdFilePath(String vhdFilePath) {
        this.vhdFilePath = vhdFilePath;
    }

    public long getMaxCPUAllocation() {
        return maxCPUAllocation;
    }

    public void setMaxCPUAllocation(long maxCPUAllocation) {
        this.maxCPUAllocation = maxCPUAllocation;
    }

    public long getMaxMemAllocation() {
        return maxMemAllocation;
    }

    public void setMaxMemAllocation(long maxMemAllocation) {
        this.maxMemAllocation = maxMemAllocation;
    }

    public long getMemCapacityInMb() {
        return memCapacityInMb;
    }

    public void setMemCapacity(long memCapacityInMb) {
        this.memCapacityInMb = memCapacityInMb;
    }

    public long getCPULimit() {
        return cpuLimit;
    }

    public void setCPULimit(long cpuLimit) {
        this.cpuLimit = cpuLimit;
    }

    public long getCPUReservation() {
        return cpuReservation;
    }

    public void setCPUReservation(long cpuReservation) {
        this.cpuReservation = cpuReservation;
    }

    public long getMemLimit() {
        return memLimit;
    }

    public void setMemLimit(long memLimit) {
        this.memLimit = memLimit;
    }

    public long getMemReservation() {
        return memReservation;
    }

    public void setMemReservation(long memReservation) {
        this.memReservation = memReservation;
    }

    public int getNumOfCPU() {
        return cpuProps.size();
    }

    public int getNumOfDisks() {
        return diskProps.size();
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

    public Map<String, Object> getDiskProps() {
        return diskProps;
    }

    public void addDiskProps(String name, Object props) {
        diskProps.put(name, props);
    }

    public Map<String, Object> getNicProps() {
        return nicProps;
    }

    public void addNicProp(String name, Object props) {
        nicProps.put(name, props);
    }

    public String print() {
        return "vm " + vmName + " (id " + vmId + ", uuid " + uuid + ", power " + powerState + ", os " + osName + ", memory "
                + memCapacityInMb + " MB, cpus " + cpuProps.size() + ", disks " + diskProps.keySet() + ", nics " + nicProps.keySet() + ")";
    }
}
