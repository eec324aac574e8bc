// Stand-in for the monitoring host's WMIDataFetcherUtil: the WMI reader of this server and the request
// properties for one WMI class.
package com.adventnet.me.opmanager.wmi;

import java.util.List;
import java.util.Properties;

public class WMIDataFetcherUtil {

    public static WMIDataFetcherInterface getWMIDataFetcherInterface() {
        return new WMIDataFetcherFS();
    }

    /** credentials carry userName and password. */
    public static Properties getDataFetcherProps(String host, Properties credentials, String wmiClass, List<String> columns) {
        Properties p = new Properties();
        p.setProperty("REMOTE_MACHINE_NAME", host);
        p.setProperty("USER_NAME", credentials.getProperty("userName", ""));
        p.setProperty("PASSWORD", credentials.getProperty("password", ""));
        p.setProperty("NAME_SPACE", "ROOT\\CIMV2");
        p.setProperty("TABLE_NAME", wmiClass);
        p.put("COLUMNS", columns);
        return p;
    }
}
