package com.calvodex.opmanager.server.adauthentication;

import com.adventnet.me.opmanager.utils.OpManagerLogger;
import com.unboundid.ldap.sdk.LDAPConnection;
import com.unboundid.ldap.sdk.RootDSE;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;

import javax.naming.Context;
import javax.naming.NamingEnumeration;
import javax.naming.directory.Attributes;
import javax.naming.directory.DirContext;
import javax.naming.directory.InitialDirContext;
import javax.naming.directory.SearchControls;
import javax.naming.directory.SearchResult;
import javax.net.ssl.SSLSocketFactory;

import jespa.util.SID;

public class LDAPAuthenticationUtil {

    private static LDAPAuthenticationUtil util = null;

    private LDAPAuthenticationUtil(){}

    public static synchronized LDAPAuthenticationUtil getInstance() throws Exception {
        if(util == null){
            util = new LDAPAuthenticationUtil();
        }
        return util;
    }

    public String[] getMembers(String machineName, String domainName, String userName, String passWord, boolean isSSL) {

        Hashtable ldap = new Hashtable();
        DirContext dir = null;
        String objectSID = "";
        SSLSocketFactory socketFactory = null;
        String protocol = isSSL ? "ldaps://" : "ldap://";
        String port = isSSL ? ":636" : ":389";
        ldap.put(Context.INITIAL_CONTEXT_FACTORY, "com.sun.jndi.ldap.LdapCtxFactory");
        ldap.put(Context.PROVIDER_URL, protocol + machineName + port);
        ldap.put(Context.SECURITY_AUTHENTICATION, "simple");
        ldap.put(Context.SECURITY_PRINCIPAL, (userName + "@" + domainName)); //NO I18N
        ldap.put(Context.SECURITY_CREDENTIALS, passWord);
        ldap.put("java.naming.ldap.attributes.binary", "objectSID");
        String usersContainer = "cn=users";
        int portNum = Integer.parseInt(port.replaceAll(":", ""));
        String[] membersStr = null;
        if (isSSL) {
            socketFactory = new LDAPSocketFactory().socketFactory;
            ldap.put(Context.SECURITY_PROTOCOL, "ssl");
            ldap.put("java.naming.ldap.factory.socket", "com.calvodex.opmanager.server.adauthentication.LDAPSocketFactory");
            System.setProperty("com.sun.jndi.ldap.object.disableEndpointIdentification", "false");//NO I18N
        }
        try {
            dir = new InitialDirContext(ldap);
            SearchControls ctls = new SearchControls();
            String[] returnAttribute = {"memberOf", "objectSID", "sAMAccountName", "primaryGroupID"};//NO I18N
            ctls.setReturningAttributes(returnAttribute);
            ctls.setSearchScope(SearchControls.SUBTREE_SCOPE);
            byte[] SID = {};
            LDAPConnection ldapConnection = new LDAPConnection(socketFactory,machineName,portNum);
            RootDSE rootDSE;
            try {
                rootDSE = ldapConnection.getRootDSE();
            } finally {
                ldapConnection.close();
            }
            String[] DNs = rootDSE.getNamingContextDNs();
            if(DNs != null) {
                usersContainer = usersContainer + "," + DNs[0];
            }
            NamingEnumeration answer = dir.search(usersContainer, "(&(objectCategory=person)(objectclass=user)(sAMAccountName=" + escapeFilterValue(userName) + "))", ctls);//NO I18N
            List<String> members = new ArrayList<String>();
            while (answer.hasMore()) {
                SearchResult rslt = (SearchResult) answer.next();
                Attributes attrs = rslt.getAttributes();
                String groups = attrs.get("memberOf").toString();
                SID = (byte[]) attrs.get("objectSID").get();//NO I18N
                groups = groups.substring(groups.indexOf(":") + 2);//NO I18N
                String[] groupnames = groups.split(", ");//NO I18N
                for(String groupName : groupnames) {
                    String name = groupName.substring(groupName.indexOf("=") + 1, groupName.indexOf(","));//NO I18N
                    members.add(name);
                }
            }
            String primaryGroupId = "";
            if (SID != null && SID.length != 0) {
                objectSID = decodeSID(SID);
                OpManagerLogger.printLog(4, "Authentication Log Message : Retrived all groups");//NO I18N
                primaryGroupId = getResult(dir, usersContainer, "(&(objectCategory=person)(objectsid=" + objectSID + "))", ctls, "primaryGroupID");//NO I18N
                OpManagerLogger.printLog(4, "Authentication Log Message : Obtained primary group Id");//NO I18N
            }
            int lastIndex = primaryGroupId.lastIndexOf(" ");//NO I18N
            if(lastIndex != -1) {
                objectSID = objectSID.substring(0, objectSID.lastIndexOf('-')+1)+primaryGroupId.substring(lastIndex+1);
                String primaryGroup = "";
                primaryGroup = getResult(dir, usersContainer, "(&(objectclass=group)(objectsid=" + objectSID + "))", ctls, "sAMAccountName");//NO I18N
                primaryGroup = primaryGroup.substring(primaryGroup.lastIndexOf(": ")+2).trim();//NO I18N
                OpManagerLogger.printLog(4, "Authentication Log Message : Retrived Primary group name : "+primaryGroup);//NO I18N
                members.add(primaryGroup);
            }

            membersStr = members.toArray(new String[0]);


        } catch (Exception ex) {

            ex.printStackTrace();

        } finally {
            System.clearProperty("com.sun.jndi.ldap.object.disableEndpointIdentification");
            if (dir != null) {
                try {
                    dir.close();
                } catch (Exception ex) {
                    OpManagerLogger.printLog(4, "Authentication Log Message : Unable to close the connection with directory");//NO I18N
                }
            }
        }

        return membersStr;
    }

    // Escapes the characters that carry meaning inside an LDAP search filter value
    private static String escapeFilterValue(String value) {
        if (value == null) {
            return null;
        }
        StringBuilder sb = new StringBuilder();
        for (char c : value.toCharArray()) {
            switch (c) {
                case '\\': sb.append("\\5c"); break;
                case '*': sb.append("\\2a"); break;
                case '(': sb.append("\\28"); break;
                case ')': sb.append("\\29"); break;
                case '\u0000': sb.append("\\00"); break;
                default: sb.append(c);
            }
        }
        return sb.toString();
    }

    public boolean authenticateUser(String machineName, String domainName, String userName, String passWord, boolean isSSL) {
        Hashtable ldap = new Hashtable();
        DirContext dir = null;
        boolean ret = false;
        String protocol = isSSL ? "ldaps://" : "ldap://";
        String port = isSSL ? ":636" : ":389";
        OpManagerLogger.printLog(4, "Authentication Log Message : Authenticating "+userName+" in the domain "+domainName);//NO I18N
        if (passWord == null || passWord.isEmpty()) {
            // a simple bind with an empty password is accepted as an unauthenticated bind
            OpManagerLogger.printLog(4, "Authentication Log Message : Authentication failed for the user "+userName);//NO I18N
            return false;
        }
        ldap.put(Context.INITIAL_CONTEXT_FACTORY, "com.sun.jndi.ldap.LdapCtxFactory");
        ldap.put(Context.PROVIDER_URL, protocol + machineName + port);
        ldap.put(Context.SECURITY_AUTHENTICATION, "simple");
        ldap.put(Context.SECURITY_PRINCIPAL, (userName + "@" + domainName)); //NO I18N
        ldap.put(Context.SECURITY_CREDENTIALS, passWord);
        if (isSSL) {
            ldap.put(Context.SECURITY_PROTOCOL, "ssl");
            ldap.put("java.naming.ldap.factory.socket", "com.calvodex.opmanager.server.adauthentication.LDAPSocketFactory");
            System.setProperty("com.sun.jndi.ldap.object.disableEndpointIdentification", "false");//NO I18N
        }
        try {
            dir = new InitialDirContext(ldap);
            ret = true;
            OpManagerLogger.printLog(4, "Authentication Log Message : Authentication succeeded for "+userName);//NO I18N
        } catch (Exception ex) {
            ret = false;
            ex.printStackTrace();
            OpManagerLogger.printLog(4, "Authentication Log Message : Authentication failed for the user "+userName);//NO I18N

        } finally {
            System.clearProperty("com.sun.jndi.ldap.object.disableEndpointIdentification");
            if (dir != null) {
                try {
                    dir.close();
                } catch (Exception ex) {
                    OpManagerLogger.printLog(4, "Authentication Log Message : Unable to close the connection with directory");//NO I18N
                }
            }
        }
        return ret;
    }

    public String getResult(DirContext dir, String usersContainer, String searchQuery, SearchControls ctls, String searchAttr) throws Exception {

        String result = "";
        NamingEnumeration answer = dir.search(usersContainer, searchQuery, ctls);
        while (answer.hasMore()) {
            SearchResult rslt = (SearchResult) answer.next();
            Attributes attrs = rslt.getAttributes();
            result = attrs.get(searchAttr).toString();
        }
        return result;
    }

    public String decodeSID(byte[] sid) {
        return (new SID(sid, 0)).toString();
    }

    public boolean checkConnection(String machineName, boolean isSSL) {
        Hashtable ldap = new Hashtable();
        DirContext dir = null;
        boolean ret = false;
        String protocol = isSSL ? "ldaps://" : "ldap://";
        String port = isSSL ? ":636" : ":389";
        OpManagerLogger.printLog(4, "Connection check Log Message : Connecting to the domain controller "+machineName);//NO I18N
        ldap.put(Context.INITIAL_CONTEXT_FACTORY, "com.sun.jndi.ldap.LdapCtxFactory");
        ldap.put(Context.PROVIDER_URL, protocol + machineName + port);
        if (isSSL) {
            ldap.put(Context.SECURITY_PROTOCOL, "ssl");
            ldap.put("java.naming.ldap.factory.socket", "com.calvodex.opmanager.server.adauthentication.LDAPSocketFactory");
            System.setProperty("com.sun.jndi.ldap.object.disableEndpointIdentification", "false"); //NO I18N
        }
        try {
            dir = new InitialDirContext(ldap);
            ret = true;
            OpManagerLogger.printLog(4, "Connection Log Message : Connection succeeded");//NO I18N
        } catch (Exception ex) {
            ret = false;
            ex.printStackTrace();
            OpManagerLogger.printLog(4, "Connection Log Message : Connection failed for the user");//NO I18N

        } finally {
            System.clearProperty("com.sun.jndi.ldap.object.disableEndpointIdentification");
            if (dir != null) {
                try {
                    dir.close();
                } catch (Exception ex) {
                    OpManagerLogger.printLog(4, "Connection Log Message : Unable to close the connection with directory");//NO I18N
                }
            }
        }
        return ret;
    }


}
