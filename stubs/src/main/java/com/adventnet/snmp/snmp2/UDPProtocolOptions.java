// Stand-in for the SNMP library's UDPProtocolOptions: the remote host and UDP port a PDU or session
// goes to.
package com.adventnet.snmp.snmp2;

public class UDPProtocolOptions {

    private String remoteHost;
    private int remotePort = 161;

    public UDPProtocolOptions() {
    }

    public UDPProtocolOptions(String remoteHost, int remotePort) {
        this.remoteHost = remoteHost;
        this.remotePort = remotePort;
    }

    public void setRemoteHost(String remoteHost) {
        this.remoteHost = remoteHost;
    }

    public String getRemoteHost() {
        return remoteHost;
    }

    public void setRemotePort(int remotePort) {
        this.remotePort = remotePort;
    }

    public int getRemotePort() {
        return remotePort;
    }
}
