// Stand-in for the monitoring host's RelationalMailServer: a mail server's settings from the program's
// MailServerSettings table (the password decrypted), under the host's property names.
package com.adventnet.me.opmanager.server.util;

import com.adventnet.ds.query.SQLWriter;

import java.sql.SQLException;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.logging.Level;
import java.util.logging.Logger;

public class RelationalMailServer {

    private static final Logger LOGGER = Logger.getLogger(RelationalMailServer.class.getName());
    private static final RelationalMailServer INSTANCE = new RelationalMailServer();

    public static RelationalMailServer getInstance() {
        return INSTANCE;
    }

    /** The settings of mail server id, or null when it is not configured. */
    public Properties getMailServerSettings(int id) {
        try {
            List<Map<String, Object>> rows = OpManagerDBUtil.getInstance().queryRows(
                    "SELECT *, " + SQLWriter.read("MailServerSettings", "PASSWORD", "PASSWORD") + " FROM MailServerSettings WHERE MAILSERVERID=?", (long) id);
            if (rows.isEmpty()) {
                return null;
            }
            Map<String, Object> r = rows.get(0);
            Properties p = new Properties();
            put(p, "mailservername", r.get("SMTPSERVER"));
            put(p, "mailserverport", r.get("SMTPSERVERPORT"));
            put(p, "mailusername", r.get("USERNAME"));
            put(p, "mailpassword", r.get("PASSWORD"));
            put(p, "fromemailid", r.get("DEFAULT_FROM_ADDR"));
            put(p, "emailid", r.get("DEFAULT_EMAIL_ADDR"));
            Object enc = r.get("ENCRYPTPROT");
            p.setProperty("securemode", String.valueOf(enc != null && !enc.toString().trim().isEmpty()
                    && !"none".equalsIgnoreCase(enc.toString().trim())));
            return p;
        } catch (SQLException e) {
            LOGGER.log(Level.WARNING, "Cannot read the mail server settings", e);
            return null;
        }
    }

    private static void put(Properties p, String key, Object v) {
        if (v != null) {
            p.setProperty(key, v.toString());
        }
    }
}
