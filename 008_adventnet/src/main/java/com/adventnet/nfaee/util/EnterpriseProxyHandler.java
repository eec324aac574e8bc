package com.adventnet.nfaee.util;

import HTTPClient.AuthorizationInfo;
import HTTPClient.AuthorizationPrompter;
import HTTPClient.NVPair;

/**
 * Answers the proxy's authentication challenge of HTTPClient connections with the configured proxy
 * user and password.
 */
public class EnterpriseProxyHandler implements AuthorizationPrompter {

    private static final EnterpriseProxyHandler INSTANCE = new EnterpriseProxyHandler();
    private String userName = null;
    private String password = null;

    public static EnterpriseProxyHandler getInstance() {
        return INSTANCE;
    }

    public synchronized void setProxyInfo(String userName, String password) {
        this.userName = userName;
        this.password = password;
    }

    /** The proxy user and password for a proxy's challenge; none for a server's own challenge. */
    public synchronized NVPair getUsernamePassword(AuthorizationInfo challenge, boolean forProxy) {
        if (!forProxy || userName == null) {
            return null;
        }
        return new NVPair(userName, password == null ? "" : password);
    }
}
