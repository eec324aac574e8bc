// Stand-in for the monitoring host's IntfTemplatesDBUtil: sets an interface's status from its admin and
// oper status (admin down: 7 unmanaged-looking "down by admin"; oper up: 5 clear; else 1 critical) in the
// ManagedObject table.
package com.adventnet.me.opmanager.server.intfmonitoring;

import com.adventnet.me.opmanager.server.util.OpManagerDBUtil;
import com.adventnet.nms.topodb.TopoAPI;

import java.sql.SQLException;
import java.util.logging.Level;
import java.util.logging.Logger;

public class IntfTemplatesDBUtil {

    private static final Logger LOGGER = Logger.getLogger(IntfTemplatesDBUtil.class.getName());
    private static final IntfTemplatesDBUtil INSTANCE = new IntfTemplatesDBUtil();

    public static IntfTemplatesDBUtil getInstance() {
        return INSTANCE;
    }

    /** Status values as in IF-MIB: 1 up, 2 down. */
    public void checkAndUpdateSeverity(TopoAPI tApi, String interfaceName, int adminStatus, int operStatus) {
        int severity = adminStatus == 2 ? 7 : operStatus == 1 ? 5 : 1;
        try {
            OpManagerDBUtil.getInstance().update("UPDATE ManagedObject SET STATUS=? WHERE NAME=?", severity, interfaceName);
        } catch (SQLException e) {
            LOGGER.log(Level.WARNING, "Cannot update the status of " + interfaceName, e);
        }
    }
}
