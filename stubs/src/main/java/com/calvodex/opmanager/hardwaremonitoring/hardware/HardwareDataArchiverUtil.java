// Stand-in for the monitoring host's HardwareDataArchiverUtil: the table hardware statistics are written to
// now. Statistics are not split into archive tables here, so it is the table itself.
package com.calvodex.opmanager.hardwaremonitoring.hardware;

public class HardwareDataArchiverUtil {

    public static String getCurrentTable(String tableName) {
        return tableName;
    }
}
