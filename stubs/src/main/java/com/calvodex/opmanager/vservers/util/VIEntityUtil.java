// Stand-in for the monitoring host's VIEntityUtil: the VMware entity of a device (VIEntity: ENTITYID,
// MONAME, DNSNAME) and removal of polled data by its properties (PolledData table columns).
package com.calvodex.opmanager.vservers.util;

import com.adventnet.me.opmanager.server.util.OpManagerDBUtil;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.logging.Level;
import java.util.logging.Logger;

public class VIEntityUtil {

    private static final Logger LOGGER = Logger.getLogger(VIEntityUtil.class.getName());

    public static Long getEntityIDFromMOName(String moName) {
        Object id = OpManagerDBUtil.getInstance().queryValue("SELECT ENTITYID FROM VIEntity WHERE MONAME=?", moName);
        return id == null ? null : ((Number) id).longValue();
    }

    /** VHOST_DNS_NAME of the host entity of a device; empty when there is none. */
    public static Map getVHostPropsFromMOName(String moName) {
        Map m = new HashMap();
        Object dns = OpManagerDBUtil.getInstance().queryValue("SELECT DNSNAME FROM VIEntity WHERE MONAME=?", moName);
        if (dns != null) {
            m.put("VHOST_DNS_NAME", dns.toString());
        }
        return m;
    }

    /** Deletes the polled data whose columns equal all the given properties (column names are checked as identifiers). */
    public static void removePolledDatas(Properties match) {
        if (match == null || match.isEmpty()) {
            return;
        }
        StringBuilder sql = new StringBuilder("DELETE FROM PolledData WHERE ");
        List<Object> values = new ArrayList<Object>();
        for (String key : match.stringPropertyNames()) {
            if (!key.matches("[A-Za-z_][A-Za-z0-9_]*")) {
                throw new IllegalArgumentException("Not a column name: " + key);
            }
            sql.append(values.isEmpty() ? "" : " AND ").append(key.toUpperCase()).append("=?");
            values.add(match.getProperty(key));
        }
        try {
            OpManagerDBUtil.getInstance().update(sql.toString(), values.toArray());
        } catch (SQLException e) {
            LOGGER.log(Level.WARNING, "Cannot remove the polled data of " + match, e);
        }
    }
}
