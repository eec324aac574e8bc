// Stand-in for the monitoring host's WMIDataFetcherInterface: reads a WMI class of a Windows machine as a
// table.
package com.adventnet.me.opmanager.wmi;

import java.util.Properties;

import javax.swing.table.DefaultTableModel;

public interface WMIDataFetcherInterface {

    /** Keys: REMOTE_MACHINE_NAME, USER_NAME, PASSWORD, NAME_SPACE, TABLE_NAME, COLUMNS (a List). */
    DefaultTableModel getWMIDataAsTableModel(Properties props) throws Exception;
}
