// Stand-in for the authentication library's LDAPAuthenticator: checks an Active Directory user's password
// by a simple LDAP bind as user@domain through JNDI (ldaps:// when SSL is asked for).
package com.zoho.authentication.lm;

import java.util.Hashtable;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.naming.AuthenticationException;
import javax.naming.Context;
import javax.naming.directory.InitialDirContext;

public class LDAPAuthenticator {

    private static final Logger LOGGER = Logger.getLogger(LDAPAuthenticator.class.getName());

    /**
     * True when the directory at machineName:port accepts userName@domainName with passWord; false when it
     * refuses the credentials. An empty password is refused here, since LDAP would take it as an
     * unauthenticated bind. Other failures (server unreachable) are thrown.
     */
    public boolean authenticateUser(String machineName, String domainName, String userName, String passWord, boolean isSSL, int port) throws Exception {
        if (userName == null || userName.isEmpty() || passWord == null || passWord.isEmpty()) {
            return false;
        }
        Hashtable<String, String> env = new Hashtable<>();
        env.put(Context.INITIAL_CONTEXT_FACTORY, "com.sun.jndi.ldap.LdapCtxFactory");
        env.put(Context.PROVIDER_URL, (isSSL ? "ldaps://" : "ldap://") + machineName + ":" + port);
        env.put(Context.SECURITY_AUTHENTICATION, "simple");
        env.put(Context.SECURITY_PRINCIPAL, userName + "@" + domainName);
        env.put(Context.SECURITY_CREDENTIALS, passWord);
        try {
            new InitialDirContext(env).close();
            return true;
        } catch (AuthenticationException e) {
            LOGGER.log(Level.INFO, "LDAP bind refused for {0}: {1}", new Object[]{userName, e.getMessage()});
            return false;
        }
    }
}
