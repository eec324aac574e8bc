package com.adventnet.netflow.utils;

/**
 * The SNMPv3 credential a router is polled with, as read from CredentialDetails: its ID, user,
 * context, authentication and privacy protocols and passwords, and the security level they give.
 * The fields are read directly by the pollers.
 */
public class Snmpv3Credential {

    public int v3CredentialID;
    public String userName;
    public String contextName;
    public int authProtocol;
    public String authPassword;
    public int privProtocol;
    public String privPassword;
    public byte securityLevel;

    public Snmpv3Credential(int v3CredentialID, String userName, String contextName, int authProtocol,
            String authPassword, int privProtocol, String privPassword, byte securityLevel) {
        this.v3CredentialID = v3CredentialID;
        this.userName = userName;
        this.contextName = contextName;
        this.authProtocol = authProtocol;
        this.authPassword = authPassword;
        this.privProtocol = privProtocol;
        this.privPassword = privPassword;
        this.securityLevel = securityLevel;
    }

    public String getUserName() {
        return userName;
    }

    public String getContextName() {
        return contextName;
    }
}
