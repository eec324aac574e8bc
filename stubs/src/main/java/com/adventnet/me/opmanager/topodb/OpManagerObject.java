// Stand-in for the monitoring host's OpManagerObject: a device as the monitoring host keeps it, an SnmpNode
// with the host's own fields (category, vendor, DNS name, character encoding of its traps, debounce count,
// polling by address or DNS name, virtualization type, probe). It also sets the ManagedObject and SnmpNode
// values the host's callers set on it (name, id, type, address, status, polling settings).
package com.adventnet.me.opmanager.topodb;

import com.adventnet.nms.topodb.SnmpNode;

import java.util.Properties;

public class OpManagerObject extends SnmpNode {

    private String category = "Unknown";
    private Long vendorID = -1L;
    private String dnsName;
    private String encoding = "UTF-8";
    private int debounceCount;
    private String pollUsingIPAddress = "true";
    private String virtualType = "";
    private int probeID = -1;
    private int status = 5;
    private boolean managed = true;
    private boolean statusPollEnabled = true;
    private String classname = "OpManagerObject";
    private String uClass;
    private int pollInterval = 300;
    private int failureThreshold = 1;

    public void setMoID(Long moID) {
        this.moID = moID == null ? -1 : moID;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setDisplayName(String displayName) {
        this.displayName = displayName;
    }

    public void setType(String type) {
        this.type = type;
    }

    public void setIpAddress(String ipAddress) {
        this.ipAddress = ipAddress;
    }

    public void setProperties(Properties p) {
        properties.putAll(p);
    }

    /** The severity of the object (1 critical ... 5 clear). */
    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public boolean isManaged() {
        return managed;
    }

    public void setManaged(boolean managed) {
        this.managed = managed;
    }

    public boolean isStatusPollEnabled() {
        return statusPollEnabled;
    }

    public void setStatusPollEnabled(boolean statusPollEnabled) {
        this.statusPollEnabled = statusPollEnabled;
    }

    public String getClassname() {
        return classname;
    }

    public void setClassname(String classname) {
        this.classname = classname;
    }

    /** The class that polls the object's status. */
    public String getUClass() {
        return uClass;
    }

    public void setUClass(String uClass) {
        this.uClass = uClass;
    }

    /** Seconds between polls. */
    public int getPollInterval() {
        return pollInterval;
    }

    public void setPollInterval(int pollInterval) {
        this.pollInterval = pollInterval;
    }

    public int getFailureThreshold() {
        return failureThreshold;
    }

    public void setFailureThreshold(int failureThreshold) {
        this.failureThreshold = failureThreshold;
    }

    public String getCategory() {
        return category;
    }

    public void setCategory(String category) {
        this.category = category;
    }

    public Long getVendorID() {
        return vendorID;
    }

    public void setVendorID(Long vendorID) {
        this.vendorID = vendorID;
    }

    public String getDnsName() {
        return dnsName;
    }

    public void setDnsName(String dnsName) {
        this.dnsName = dnsName;
    }

    /** The character set the device's text values are sent in. */
    public String getEncoding() {
        return encoding;
    }

    public void setEncoding(String encoding) {
        this.encoding = encoding;
    }

    public int getDebounceCount() {
        return debounceCount;
    }

    public void setDebounceCount(int debounceCount) {
        this.debounceCount = debounceCount;
    }

    /** "true" when the device is polled by its IP address, "false" when by its DNS name. */
    public String getPollUsingIPAddress() {
        return pollUsingIPAddress;
    }

    public void setPollUsingIPAddress(String pollUsingIPAddress) {
        this.pollUsingIPAddress = pollUsingIPAddress;
    }

    public String getVirtualType() {
        return virtualType;
    }

    public void setVirtualType(String virtualType) {
        this.virtualType = virtualType;
    }

    public int getProbeID() {
        return probeID;
    }

    public void setProbeID(int probeID) {
        this.probeID = probeID;
    }
}
