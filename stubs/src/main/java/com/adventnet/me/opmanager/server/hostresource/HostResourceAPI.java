// Stand-in for the monitoring host's HostResourceAPI: the resource-monitoring login of a device, from the
// HostResourceCredentials table (NAME, USERNAME, PASSWORD, PROMPT, LOGINPROMPT, PASSWORDPROMPT, PORT,
// PROTOCOL, SSHKEYFILE, CLITIMEOUT); null when the device has none.
package com.adventnet.me.opmanager.server.hostresource;

import com.adventnet.me.opmanager.server.util.OpManagerDBUtil;

import java.sql.SQLException;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.logging.Level;
import java.util.logging.Logger;

public class HostResourceAPI {

    private static final Logger LOGGER = Logger.getLogger(HostResourceAPI.class.getName());
    private static final HostResourceAPI INSTANCE = new HostResourceAPI();
    private static final String[][] KEYS = {{"USERNAME", "userName"}, {"PASSWORD", "passWord"}, {"PROMPT", "prompt"},
            {"LOGINPROMPT", "loginPrompt"}, {"PASSWORDPROMPT", "passWordPrompt"}, {"PORT", "port"}, {"PROTOCOL", "protocol"},
            {"SSHKEYFILE", "sshKeyFile"}, {"CLITIMEOUT", "cliTimeout"}};

    public static HostResourceAPI getInstance() {
        return INSTANCE;
    }

    public HRDetails getHRDetails(String moName) {
        try {
            List<Map<String, Object>> rows = OpManagerDBUtil.getInstance().queryRows(
                    "SELECT * FROM HostResourceCredentials WHERE NAME=?", moName);
            if (rows.isEmpty()) {
                return null;
            }
            Properties p = new Properties();
            for (String[] k : KEYS) {
                Object v = rows.get(0).get(k[0]);
                if (v != null) {
                    p.setProperty(k[1], v.toString());
                }
            }
            return new HRDetails(p);
        } catch (SQLException e) {
            LOGGER.log(Level.WARNING, "Cannot read the resource login of " + moName, e);
            return null;
        }
    }

    /** The same as getHRDetails; the device type does not change where the login is kept. */
    public HRDetails getObject(String moName, String deviceType) {
        return getHRDetails(moName);
    }
}
