// Stand-in for the monitoring host's DBParamsParser: the settings of a database_params.conf file (url,
// username, password, drivername).
package com.adventnet.opm.util;

import com.adventnet.persistence.PersistenceInitializer;

import java.io.File;
import java.io.IOException;
import java.util.Properties;

public class DBParamsParser {

    private final Properties props;

    private DBParamsParser(Properties props) {
        this.props = props;
    }

    public static DBParamsParser getInstance(File file) throws IOException {
        return new DBParamsParser(PersistenceInitializer.getDBProps(file.getPath()));
    }

    public String getURL() {
        String url = props.getProperty("url");
        return url == null ? null : url.trim();
    }

    public String getUserName() {
        return props.getProperty("username", "").trim();
    }

    public String getPassword() {
        return props.getProperty("password", "");
    }

    public String getDriverName() {
        return props.getProperty("drivername", "").trim();
    }
}
