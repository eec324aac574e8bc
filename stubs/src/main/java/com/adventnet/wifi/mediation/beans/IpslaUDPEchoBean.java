// Stand-in for the device-configuration (mediation) library's IpslaUDPEchoBean: an echo operation from a
// source to a target; protocol-specific values live in the IpslaMonitorEchoAdminTable row.
package com.adventnet.wifi.mediation.beans;

import com.adventnet.wifi.mediation.relational.Row;

public class IpslaUDPEchoBean extends IpslaMonitorBean {

    /** rttType echo: the callers store and poll this operation as collector type 1 */
    public static final int UDP_ECHO_TYPE = 1;

    protected Row ipslaMonEchoTable = new Row("IpslaMonitorEchoAdminTable");

    private String sourceHost;
    private String targetHost;
    private long sourcePort;
    private long targetPort;
    private Integer tos;
    private int requestDataSize;
    private int risingThreshold;

    public IpslaUDPEchoBean() {
        data.addRow(ipslaMonEchoTable);
    }

    public int getIpslaOperationType() {
        return UDP_ECHO_TYPE;
    }

    public String getSourceHost() {
        return sourceHost;
    }

    public void setSourceHost(String sourceHost) {
        this.sourceHost = sourceHost;
    }

    public String getTargetHost() {
        return targetHost;
    }

    public void setTargetHost(String targetHost) {
        this.targetHost = targetHost;
    }

    public Long getSourcePort() {
        return sourcePort;
    }

    public void setSourcePort(long sourcePort) {
        this.sourcePort = sourcePort;
    }

    public Long getTargetPort() {
        return targetPort;
    }

    public void setTargetPort(long targetPort) {
        this.targetPort = targetPort;
    }

    public Integer getTOS() {
        return tos;
    }

    public void setTOS(int tos) {
        this.tos = tos;
    }

    public int getRequestDataSize() {
        return requestDataSize;
    }

    public void setRequestDataSize(int requestDataSize) {
        this.requestDataSize = requestDataSize;
    }

    public int getRisingThreshold() {
        return risingThreshold;
    }

    public void setRisingThreshold(int risingThreshold) {
        this.risingThreshold = risingThreshold;
    }
}
