// Stand-in for the CLI library's TelnetProtocolOptionsImpl: Telnet login settings, with the login and
// password prompts the session waits for.
package com.adventnet.cli.transport;

public class TelnetProtocolOptionsImpl implements CLIProtocolOptions {

    private String remoteHost;
    private int remotePort = 23;
    private String loginName;
    private String password;
    private String prompt;
    private String loginPrompt;
    private String passwdPrompt;
    private int loginTimeout;

    public String getRemoteHost() {
        return remoteHost;
    }

    public void setRemoteHost(String remoteHost) {
        this.remoteHost = remoteHost;
    }

    public int getRemotePort() {
        return remotePort;
    }

    public void setRemotePort(int remotePort) {
        this.remotePort = remotePort;
    }

    public String getLoginName() {
        return loginName;
    }

    public void setLoginName(String loginName) {
        this.loginName = loginName;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public String getPrompt() {
        return prompt;
    }

    public void setPrompt(String prompt) {
        this.prompt = prompt;
    }

    public String getLoginPrompt() {
        return loginPrompt;
    }

    public void setLoginPrompt(String loginPrompt) {
        this.loginPrompt = loginPrompt;
    }

    public String getPasswdPrompt() {
        return passwdPrompt;
    }

    public void setPasswdPrompt(String passwdPrompt) {
        this.passwdPrompt = passwdPrompt;
    }

    public int getLoginTimeout() {
        return loginTimeout;
    }

    public void setLoginTimeout(int loginTimeout) {
        this.loginTimeout = loginTimeout;
    }
}
