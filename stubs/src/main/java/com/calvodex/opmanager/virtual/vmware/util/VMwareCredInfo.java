// Stand-in for the monitoring host's VMwareCredInfo: the login of a VMware web service (user, password,
// protocol, port).
package com.calvodex.opmanager.virtual.vmware.util;

public class VMwareCredInfo {

    private String userName;
    private String password;
    private int port = 443;
    private String protocol = "https";

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public int getPort() {
        return port;
    }

    public void setPort(int port) {
        this.port = port;
    }

    public String getProtocol() {
        return protocol;
    }

    public void setProtocol(String protocol) {
        this.protocol = protocol;
    }
}
