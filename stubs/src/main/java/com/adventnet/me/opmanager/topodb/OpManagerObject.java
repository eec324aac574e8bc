// Stand-in for the monitoring host's OpManagerObject: a device as the monitoring host keeps it, an SnmpNode
// with the host's own fields (category, vendor, DNS name, character encoding of its traps, debounce count,
// polling address, virtualization type, probe).
package com.adventnet.me.opmanager.topodb;

import com.adventnet.nms.topodb.SnmpNode;

public class OpManagerObject extends SnmpNode {

    private String category = "Unknown";
    private Long vendorID = -1L;
    private String dnsName;
    private String encoding = "UTF-8";
    private int debounceCount;
    private String pollUsingIPAddress;
    private String virtualType = "";
    private int probeID = -1;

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

    /** The address the device is polled through; its own address when none is set. */
    public String getPollUsingIPAddress() {
        return pollUsingIPAddress != null ? pollUsingIPAddress : getIpAddress();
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
