// Stand-in for the monitoring host's PolledData: the definition of one poll (what is collected from which
// agent, how often, and how to reach it).
package com.adventnet.nms.poll;

import java.io.Serializable;

/**
 * Plain holder of a poll's settings; several setters have no matching getter, so those values are
 * stored but never read back in this stub. getKey joins name and agent with a tab, so two polls
 * with the same name and agent share a key, and a null part becomes the text null.
 */
public class PolledData implements Serializable {

    private long id;
    private String name;
    private String agent;
    private String community;
    private String oid;
    private String protocol;
    private String parentObj;
    private String reportingServer;
    private String dnsName;
    private String policyName;
    private String ownerName;
    private String webNMS;
    private String statsDataTableName;
    private String snmpVersion;
    private String userName;
    private String contextName;
    private int period;
    private int port;
    private int failureThreshold;
    private int snmpTimeout;
    private int snmpRetries;
    private int numericType;
    private boolean active;
    private boolean save;
    private boolean statsEnabled;
    private long timeVal;
    private long scheduleTime;

    /** Identifies the poll: its name on its agent. */
    public String getKey() {
        return name + "\t" + agent;
    }

    public long getId() { return id; }
    public void setId(long id) { this.id = id; }
    public String getName() { return name; }
    public void setName(String name) { this.name = name; }
    public String getAgent() { return agent; }
    public void setAgent(String agent) { this.agent = agent; }
    public String getCommunity() { return community; }
    public void setCommunity(String community) { this.community = community; }
    public String getOid() { return oid; }
    public void setOid(String oid) { this.oid = oid; }
    public String getProtocol() { return protocol; }
    public void setProtocol(String protocol) { this.protocol = protocol; }
    public String getParentObj() { return parentObj; }
    public void setParentObj(String parentObj) { this.parentObj = parentObj; }
    public String getReportingServer() { return reportingServer; }
    public void setReportingServer(String reportingServer) { this.reportingServer = reportingServer; }
    public void setDnsName(String dnsName) { this.dnsName = dnsName; }
    public void setPolicyName(String policyName) { this.policyName = policyName; }
    public void setOwnerName(String ownerName) { this.ownerName = ownerName; }
    public void setWebNMS(String webNMS) { this.webNMS = webNMS; }
    public void setStatsDataTableName(String statsDataTableName) { this.statsDataTableName = statsDataTableName; }
    public void setSnmpVersion(String snmpVersion) { this.snmpVersion = snmpVersion; }
    public void setUserName(String userName) { this.userName = userName; }
    public void setContextName(String contextName) { this.contextName = contextName; }
    public int getPeriod() { return period; }
    public void setPeriod(int period) { this.period = period; }
    public void setPort(int port) { this.port = port; }
    public void setFailureThreshold(int failureThreshold) { this.failureThreshold = failureThreshold; }
    public void setSnmpTimeout(int snmpTimeout) { this.snmpTimeout = snmpTimeout; }
    public void setSnmpRetries(int snmpRetries) { this.snmpRetries = snmpRetries; }
    public int getNumericType() { return numericType; }
    public void setActive(boolean active) { this.active = active; }
    public void setSave(boolean save) { this.save = save; }
    public boolean isStatsEnabled() { return statsEnabled; }
    public void setTimeVal(long timeVal) { this.timeVal = timeVal; }
    public long getScheduleTime() { return scheduleTime; }

    public String toString() {
        return "PolledData[" + getKey() + "]";
    }
}
