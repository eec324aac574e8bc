// Stand-in for the monitoring host's XenConnection: what logging in to a XenServer found: a pool master
// (with its pool name), a pool member (with its master's address) or a host without a named pool.
package com.calvodex.opmanager.virtual.xen;

public class XenConnection {

    private final String url;
    private final String session;
    private final String poolName;
    private final String slaveMasterIP;
    private final String connectedDevice;

    public XenConnection(String url, String session, String poolName, String slaveMasterIP, String connectedDevice) {
        this.url = url;
        this.session = session;
        this.poolName = poolName;
        this.slaveMasterIP = slaveMasterIP;
        this.connectedDevice = connectedDevice;
    }

    public String getUrl() {
        return url;
    }

    public String getSession() {
        return session;
    }

    public boolean isServerPoolMaster() {
        return session != null && poolName != null && !poolName.isEmpty();
    }

    public String getPoolName() {
        return poolName;
    }

    public String getSlaveMasterIP() {
        return slaveMasterIP;
    }

    public String getConnectedDevice() {
        return connectedDevice;
    }
}
