// Stand-in for the monitoring host's SnmpNode: a managed device reached over SNMP, with its address and
// SNMP settings.
package com.adventnet.nms.topodb;

public class SnmpNode extends ManagedObject {

    protected String ipAddress;
    protected String netmask;
    protected int snmpport = 161;
    protected String community;
    protected String version;
    protected int snmpTimeout;
    protected int snmpRetries;
    protected String userName;
    protected String contextName;

    public String getIpAddress() { return ipAddress; }
    public String getNetmask() { return netmask; }
    public int getSnmpport() { return snmpport; }
    public String getCommunity() { return community; }
    public String getVersion() { return version; }
    public int getSnmpTimeout() { return snmpTimeout; }
    public int getSnmpRetries() { return snmpRetries; }
    public String getUserName() { return userName; }
    public String getContextName() { return contextName; }
}
