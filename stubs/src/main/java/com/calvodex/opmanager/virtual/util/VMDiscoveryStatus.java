// Stand-in for the monitoring host's VMDiscoveryStatus: per host (by DNS name), whether a virtualization
// discovery is running, the credentials it uses and the devices it found; released when it ends.
package com.calvodex.opmanager.virtual.util;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class VMDiscoveryStatus {

    private static final VMDiscoveryStatus INSTANCE = new VMDiscoveryStatus();

    private final Map<String, String> status = new ConcurrentHashMap<String, String>();
    private final Map<String, String[]> credentials = new ConcurrentHashMap<String, String[]>();
    private final Map<String, List<String>> discovered = new ConcurrentHashMap<String, List<String>>();

    public static VMDiscoveryStatus getInstance() {
        return INSTANCE;
    }

    public String getStatus(String host) {
        return host == null ? null : status.get(host);
    }

    public void setStatus(String host, String value) {
        status.put(host, value);
    }

    public String[] getCredentialArray(String host) {
        return host == null ? null : credentials.get(host);
    }

    public void setCredentialArray(String host, String[] creds) {
        if (creds != null) {
            credentials.put(host, creds);
        }
    }

    public void setDiscoveredDevicesList(String host, List<String> devices) {
        if (devices != null) {
            discovered.put(host, devices);
        }
    }

    public List<String> getDiscoveredDevicesList(String host) {
        return discovered.get(host);
    }

    public void releaseResources(String host) {
        if (host == null) {
            return;
        }
        status.remove(host);
        credentials.remove(host);
        discovered.remove(host);
    }
}
