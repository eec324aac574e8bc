/*
 * Gives one shared, lazily created instance that checks a user's credentials against a directory
 * server by delegating to LDAPAuthenticator, and writes level-4 log lines with a fixed prefix.
 */
package com.calvodex.opmanager.server.adauthentication;

import com.adventnet.me.opmanager.utils.OpManagerLogger;
import com.zoho.authentication.lm.LDAPAuthenticator;

public class ADAuthenticationUtil {

    private static final String DOMAININFOTABLE = "ActiveDirectoryInfo";
    private LDAPAuthenticator ldapAuth = new LDAPAuthenticator();
    private static ADAuthenticationUtil util = null;

    ADAuthenticationUtil() {
    }

    /**
     * Synchronized so that concurrent first calls create only one instance.
     */
    public static synchronized ADAuthenticationUtil getInstance() throws Exception {
        if (util == null) {
            util = new ADAuthenticationUtil();
        }
        return util;
    }

    public boolean authenticateUser(String machineName, String domainName, String userName, String passWord, boolean isSSL) throws Exception {
        // SSL selects LDAPS port 636, otherwise plain LDAP port 389; the caller cannot choose any
        // other port.
        int port = isSSL?636:389;
        return ldapAuth.authenticateUser(machineName,domainName,userName,passWord,isSSL,port);
    }

    public void nativeLog(String message) {
        OpManagerLogger.printLog(4, "Authentication Log Message :" + message); //NO I18N
    }

    public static void main(String args[]) throws Exception{
        ADAuthenticationUtil util = new ADAuthenticationUtil();
    }
}
