// Stand-in for the monitoring host's DeviceCache: the addresses of a device: IP address, DNS name, and
// whether it is polled by IP address ("true") or DNS name ("false").
package com.me.opmanager.server.cache;

public class DeviceCache {

    private final String ipAddress;
    private final String dnsName;
    private final String pollUsingIPAddress;

    public DeviceCache(String ipAddress, String dnsName, String pollUsingIPAddress) {
        this.ipAddress = ipAddress;
        this.dnsName = dnsName;
        this.pollUsingIPAddress = pollUsingIPAddress;
    }

    public String getIpAddress() {
        return ipAddress;
    }

    public String getDnsName() {
        return dnsName;
    }

    public String getPollUsingIPAddress() {
        return pollUsingIPAddress;
    }
}
