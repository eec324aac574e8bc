// Stand-in for the monitoring host's NutanixCredential: the Prism login of a cluster.
package com.calvodex.opmanager.nutanix;

public class NutanixCredential {

    private String userName;
    private String password;
    private int port = 9440;
    private int timeout = 30;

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

    /** Seconds. */
    public int getTimeout() {
        return timeout;
    }

    public void setTimeout(int timeout) {
        this.timeout = timeout;
    }
}
