// Stand-in for the monitoring host's HRDetails: the login a device's resources are read with (WMI or CLI):
// userName, passWord, prompt, loginPrompt, passWordPrompt, port, protocol, sshKeyFile, cliTimeout.
package com.adventnet.me.opmanager.server.hostresource;

import java.util.Properties;

public class HRDetails {

    private final Properties properties;

    public HRDetails(Properties properties) {
        this.properties = properties;
    }

    public Properties getProperties() {
        return properties;
    }

    public String getUserName() {
        return properties.getProperty("userName");
    }

    public String getPassWord() {
        return properties.getProperty("passWord");
    }
}
