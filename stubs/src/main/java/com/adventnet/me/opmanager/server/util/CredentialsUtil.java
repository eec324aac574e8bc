// Stand-in for the monitoring host's CredentialsUtil: the SNMP credential associated with a device
// (SNMPCredentialMap MOID to CredentialManager CREDENTIALID); null when there is none.
package com.adventnet.me.opmanager.server.util;

public class CredentialsUtil {

    private static final CredentialsUtil INSTANCE = new CredentialsUtil();

    public static CredentialsUtil getInstance() {
        return INSTANCE;
    }

    public String getSnmpCredentialName(long moId) {
        Object n = OpManagerDBUtil.getInstance().queryValue("SELECT CredentialManager.CREDENTIALNAME FROM SNMPCredentialMap"
                + " INNER JOIN CredentialManager ON SNMPCredentialMap.CREDENTIALID=CredentialManager.CREDENTIALID"
                + " WHERE SNMPCredentialMap.MOID=?", moId);
        return n == null ? null : n.toString();
    }
}
