// Stand-in for the monitoring host's IntfDataPollHandler: interfaces with traffic again leave the idle list
// (IdleInterfaces table, MOID).
package com.adventnet.me.opmanager.server.intfmonitoring;

import com.adventnet.me.opmanager.server.util.OpManagerDBUtil;

import java.sql.SQLException;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

public class IntfDataPollHandler {

    private static final Logger LOGGER = Logger.getLogger(IntfDataPollHandler.class.getName());
    private static final IntfDataPollHandler INSTANCE = new IntfDataPollHandler();

    public static IntfDataPollHandler getInstance() {
        return INSTANCE;
    }

    /** Interface MOID to name. */
    public void updateIdleIntfs(Map<Long, String> interfaces) {
        for (Long moid : interfaces.keySet()) {
            try {
                OpManagerDBUtil.getInstance().update("DELETE FROM IdleInterfaces WHERE MOID=?", moid);
            } catch (SQLException e) {
                LOGGER.log(Level.WARNING, "Cannot update idle interface " + interfaces.get(moid), e);
            }
        }
    }
}
