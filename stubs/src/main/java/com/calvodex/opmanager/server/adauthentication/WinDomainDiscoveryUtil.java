// Stand-in for the monitoring host's WinDomainDiscoveryUtil: checks a Windows domain login by binding to the
// domain's directory as user@domain (LDAP on port 389, handed on to the UnboundID LDAP SDK).
package com.calvodex.opmanager.server.adauthentication;

import com.unboundid.ldap.sdk.LDAPConnection;
import com.unboundid.ldap.sdk.LDAPException;

import java.util.logging.Level;
import java.util.logging.Logger;

public class WinDomainDiscoveryUtil {

    private static final Logger LOGGER = Logger.getLogger(WinDomainDiscoveryUtil.class.getName());
    private static final WinDomainDiscoveryUtil INSTANCE = new WinDomainDiscoveryUtil();

    public static WinDomainDiscoveryUtil getInstance() {
        return INSTANCE;
    }

    public boolean isAuthenticated(String domainName, String userName, String password) {
        if (password == null || password.isEmpty()) {
            return false;
        }
        try (LDAPConnection c = new LDAPConnection(domainName, 389)) {
            c.bind(userName + "@" + domainName, password);
            return true;
        } catch (LDAPException e) {
            LOGGER.log(Level.INFO, "Domain login of " + userName + " in " + domainName + " failed: " + e.getResultCode());
            return false;
        }
    }
}
