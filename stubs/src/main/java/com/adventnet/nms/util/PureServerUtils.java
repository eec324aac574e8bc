// Stand-in for the monitoring host's PureServerUtils: the kind of database in use (POSTGRESQL, MYSQL or
// MSSQL), from the JDBC url in conf/database_params.conf (as com.adventnet.db.api.RelationalAPI reads it).
package com.adventnet.nms.util;

import com.adventnet.db.api.RelationalAPI;

public final class PureServerUtils {

    private PureServerUtils() {
    }

    public static String getDatabaseName() {
        String url;
        try {
            url = RelationalAPI.getInstance().getDBProps().getProperty("url", "");
        } catch (java.sql.SQLException e) {
            return null;
        }
        String[] parts = url.trim().split(":");
        if (parts.length < 2) {
            return null;
        }
        String kind = parts[1].toUpperCase();
        return kind.equals("SQLSERVER") || kind.equals("JTDS") ? "MSSQL" : kind;
    }
}
