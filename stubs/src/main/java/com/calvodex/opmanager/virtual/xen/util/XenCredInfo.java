// Stand-in for the monitoring host's XenCredInfo: the login of a XenServer (user, password, protocol, port).
package com.calvodex.opmanager.virtual.xen.util;

public class XenCredInfo {

    private String userName;
    private String password;
    private String protocol = "https";
    private int port = 443;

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

    public String getProtocol() {
        return protocol;
    }

    public void setProtocol(String protocol) {
        this.protocol = protocol;
    }

    public int getPort() {
        return port;
    }

    public void setPort(int port) {
        this.port = port;
    }
}
