// Stand-in for the monitoring host's VICredentialUtil: the VMware login stored for a host
// (VICredentialMap to CredentialManager: USERNAME, PASSWORD, PROTOCOL, PORT) and its test, handed on to
// VMwareCredentialUtil.
package com.calvodex.opmanager.vservers.util;

import com.adventnet.me.opmanager.server.util.OpManagerDBUtil;
import com.calvodex.opmanager.virtual.vmware.util.VMwareCredentialUtil;
import com.calvodex.opmanager.vservers.poll.vmware.VMwareHostCredInfo;

import java.sql.SQLException;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

public class VICredentialUtil {

    private static final Logger LOGGER = Logger.getLogger(VICredentialUtil.class.getName());
    private static final VICredentialUtil INSTANCE = new VICredentialUtil();

    public static VICredentialUtil getInstance() {
        return INSTANCE;
    }

    /** The stored login of a host, null when it has none. */
    public VMwareHostCredInfo getVMwareHostCredUsingMOName(String moName) {
        try {
            List<Map<String, Object>> rows = OpManagerDBUtil.getInstance().queryRows(
                    "SELECT CredentialManager.USERNAME, CredentialManager.PASSWORD, CredentialManager.PROTOCOL, CredentialManager.PORT"
                    + " FROM ManagedObject INNER JOIN VICredentialMap ON ManagedObject.MOID=VICredentialMap.MOID"
                    + " INNER JOIN CredentialManager ON VICredentialMap.CREDENTIALID=CredentialManager.CREDENTIALID"
                    + " WHERE ManagedObject.NAME=?", moName);
            if (rows.isEmpty()) {
                return null;
            }
            Map<String, Object> r = rows.get(0);
            VMwareHostCredInfo cred = new VMwareHostCredInfo();
            cred.setUserName((String) r.get("USERNAME"));
            cred.setPassword((String) r.get("PASSWORD"));
            if (r.get("PROTOCOL") != null) {
                cred.setProtocol(r.get("PROTOCOL").toString());
            }
            if (r.get("PORT") != null) {
                cred.setPort(((Number) r.get("PORT")).intValue());
            }
            return cred;
        } catch (SQLException e) {
            LOGGER.log(Level.WARNING, "Cannot read the VMware login of " + moName, e);
            return null;
        }
    }

    public static String checkWebService(String host, VMwareHostCredInfo cred, boolean updateCredential, boolean newCredential) {
        return VMwareCredentialUtil.checkWebService(host, cred, updateCredential, newCredential);
    }

    public String getErrorMessage(String code) {
        return VMwareCredentialUtil.getInstance().getErrorMessage(code);
    }
}
