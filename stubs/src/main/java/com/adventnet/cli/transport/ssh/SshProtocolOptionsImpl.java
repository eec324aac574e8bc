// Stand-in for the CLI library's SshProtocolOptionsImpl: SSH login settings (password or private key file).
package com.adventnet.cli.transport.ssh;

import com.adventnet.cli.transport.CLIProtocolOptions;

import java.io.File;

public class SshProtocolOptionsImpl implements CLIProtocolOptions {

    private String remoteHost;
    private int remotePort = 22;
    private String loginName;
    private String password;
    private String prompt;
    private int loginTimeout;
    private File privateKeyFile;
    private boolean opmSession;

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

    public int getLoginTimeout() {
        return loginTimeout;
    }

    public void setLoginTimeout(int loginTimeout) {
        this.loginTimeout = loginTimeout;
    }

    public File getPrivateKeyFile() {
        return privateKeyFile;
    }

    public void setPrivateKeyFile(File privateKeyFile) {
        this.privateKeyFile = privateKeyFile;
    }

    public boolean isOPMSession() {
        return opmSession;
    }

    public void setOPMSession(boolean opmSession) {
        this.opmSession = opmSession;
    }
}
