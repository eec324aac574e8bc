// Stand-in for the monitoring host's XenCredentialUtil: tests a stored XenServer credential (CredentialManager:
// USERNAME, PASSWORD, PROTOCOL, PORT) on a device through XenSessionHandler; answers success and message.
// Passwords are kept as entered.
package com.calvodex.opmanager.virtual.xen.util;

import com.adventnet.me.opmanager.server.util.OpManagerDBUtil;
import com.calvodex.opmanager.virtual.xen.XenConnection;
import com.calvodex.opmanager.virtual.xen.XenSessionHandler;

import java.util.List;
import java.util.Map;
import java.util.Properties;

public class XenCredentialUtil {

    private static final XenCredentialUtil INSTANCE = new XenCredentialUtil();

    public static XenCredentialUtil getInstance() {
        return INSTANCE;
    }

    public static String decryptPassword(String password) {
        return password;
    }

    public Properties testCredential(String deviceName, String credentialName) {
        Properties p = new Properties();
        p.setProperty("success", "false");
        try {
            List<Map<String, Object>> rows = OpManagerDBUtil.getInstance().queryRows(
                    "SELECT USERNAME, PASSWORD, PROTOCOL, PORT FROM CredentialManager WHERE CREDENTIALNAME=?", credentialName);
            if (rows.isEmpty()) {
                p.setProperty("message", "No credential named " + credentialName);
                return p;
            }
            Map<String, Object> r = rows.get(0);
            XenCredInfo cred = new XenCredInfo();
            cred.setUserName((String) r.get("USERNAME"));
            cred.setPassword((String) r.get("PASSWORD"));
            if (r.get("PROTOCOL") != null) {
                cred.setProtocol(r.get("PROTOCOL").toString());
            }
            if (r.get("PORT") != null) {
                cred.setPort(((Number) r.get("PORT")).intValue());
            }
            XenConnection c = XenSessionHandler.getInstance().getXenConnectionInfo(deviceName, cred);
            try {
                if (c == null) {
                    p.setProperty("message", "Unable to establish session");
                } else if (c.isServerPoolMaster()) {
                    p.setProperty("success", "true");
                    p.setProperty("message", "Established connection with Pool " + c.getPoolName());
                } else if (c.getSlaveMasterIP() != null) {
                    p.setProperty("message", "Is a slave server in a pool; the master is " + c.getSlaveMasterIP());
                } else {
                    p.setProperty("message", "Only Pool Monitoring Supported");
                }
            } finally {
                XenSessionHandler.clearXenSessionConnectionInfo(c);
            }
        } catch (Exception e) {
            p.setProperty("message", "Cannot read the credential " + credentialName + ": " + e.getMessage());
        }
        return p;
    }
}
