// Stand-in for the monitoring host's WMIDataFetcherFS. This server has no WMI (DCOM) client: every read fails
// with an exception saying so.
package com.adventnet.me.opmanager.wmi;

import java.util.Properties;

import javax.swing.table.DefaultTableModel;

public class WMIDataFetcherFS implements WMIDataFetcherInterface {

    public DefaultTableModel getWMIDataAsTableModel(Properties props) throws Exception {
        throw new UnsupportedOperationException("WMI is not available on this server; "
                + props.getProperty("REMOTE_MACHINE_NAME") + " was not queried");
    }
}
