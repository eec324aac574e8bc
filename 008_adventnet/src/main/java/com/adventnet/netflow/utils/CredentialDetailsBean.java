/*
 * An immutable carrier: all eight values are passed to the constructor and only read back through
 * getters. Nothing here checks them or fills defaults, so a null or empty argument is returned as
 * given.
 */
package com.adventnet.netflow.utils;

/**
 * One SNMPv3 credential as entered or received: name, description, user, context, and the
 * authentication and privacy protocol names (MD5/SHA, DES/AES or none) with their passwords.
 * CredentialUtil writes it to CredentialDetails.
 */
public class CredentialDetailsBean {

    private String credentialName;
    private String credentialDesc;
    private String userName;
    private String contextName;
    private String authProtocol;
    private String authPassword;
    private String encryptProtocol;
    private String encryptPassword;

    /**
     * Eight String parameters in a fixed order (name, description, user, context, auth protocol,
     * auth password, privacy protocol, privacy password). The compiler cannot catch two swapped
     * arguments, so callers must keep this order.
     */
    public CredentialDetailsBean(String credentialName, String credentialDesc, String userName, String contextName,
            String authProtocol, String authPassword, String encryptProtocol, String encryptPassword) {
        this.credentialName = credentialName;
        this.credentialDesc = credentialDesc;
        this.userName = userName;
        this.contextName = contextName;
        this.authProtocol = authProtocol;
        this.authPassword = authPassword;
        this.encryptProtocol = encryptProtocol;
        this.encryptPassword = encryptPassword;
    }

    public String getCredentialName() {
        return credentialName;
    }

    /**
     * Returns the description, the second constructor argument; callers use this spelling of the
     * name.
     */
    public String getCrdentialDesc() {
        return credentialDesc;
    }

    public String getUserName() {
        return userName;
    }

    public String getContextName() {
        return contextName;
    }

    public String getAuthProtocol() {
        return authProtocol;
    }

    /**
     * Returns the authentication password, the sixth constructor argument, exactly as passed in.
     */
    public String getAuthPasssword() {
        return authPassword;
    }

    public String getEncryptProtocol() {
        return encryptProtocol;
    }

    /**
     * The privacy password pairs with getEncryptProtocol; nothing here checks that the two agree.
     */
    public String getEncryptPassword() {
        return encryptPassword;
    }
}
